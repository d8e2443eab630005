/*
 * Runs the music tab. It binds the track controls and the colour list, builds a MusicPlayer in
 * initListeners, and mirrors a fragment-scoped MusicViewModel into the views through observers
 * that are registered once the player exists. A main-thread handler loop picks a random colour
 * from the view model's colour list and reschedules itself with a delay chosen by the music style,
 * while the tab is visible. Play, add and cloud-import actions pass through runtime permission
 * checks whose results re-enter the same methods. onStop hands a playing session to MusicService,
 * and onStart and onDestroyView stop it.
 */
package com.welrerio.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.MusicStyle;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;
import com.welrerio.wifi.Record.MusicService;
import com.welrerio.wifi.flutter.bean.CloudImportMusicPickerParams;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import app.popup.ActionSheetPopup;
import app.popup.ColorPickerDialog;
import popup.MusicPickerDialog;
import app.ui.list.MusicColorAdapter;
import app.util.ZLog;
import app.viewmodel.MusicViewModel;

import util.TimeUtils;

import da.MusicPlayer;

import json.GsonHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Music tab fragment: shows the colour list and track controls, drives a MusicPlayer,
 * and cycles colours on a timer while the tab is visible.
 */
public class FragmentMusic2 extends BaseFragment {

    /**
     * Returned by ButterKnife.bind in onCreateView; unbind in onDestroyView releases the bound
     * views, so no view field may be used after that call.
     */
    private Unbinder unbinder;

    /**
     * Package-private; MusicStyleMenu and PlayModeMenu write style and mode through this field. It
     * is created in onCreateView and scoped to this fragment's own ViewModelStore.
     */
    MusicViewModel musicViewModel;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.btn_add_music)
    Button addMusicButton;

    @BindView(R.id.control_root_view)
    View controlRootView;

    @BindView(R.id.music_instruction_textview)
    TextView musicInstructionTextView;


    @BindView(R.id.btn_music_play_model)
    ImageView playModelImageView;

    @BindView(R.id.btn_music_state)
    ImageView playStateButton;

    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;

    @BindView(R.id.maxTime_textview)
    TextView maxTimeTextView;

    @BindView(R.id.currentTime_textview)
    TextView currentTimeTextView;

    @BindView(R.id.music_n_textview)
    TextView musicNameTextView;


    @BindView(R.id.music_style_btn)
    Button musicStyleButton;

    @BindView(R.id.play_mode_btn)
    Button musicModeButton;


    @BindView(R.id.ll_unable)
    LinearLayout llUnable;
    @BindView(R.id.tv_unable)
    TextView tvUnable;

    /**
     * Last value passed to setUserVisibleHint; applyPlayMode sends the mode to the device only
     * while it is true.
     */
    private boolean userVisible2 = false;
    /**
     * Set once the views are bound, so setUserVisibleHint touches the view model only after
     * onCreateView has created it.
     */
    private boolean viewCreated = false;

    private MusicColorAdapter musicListAdapter;
    /**
     * Created in initListeners and set to null after release in onDestroyView, which is why the
     * delayed play-mode callbacks check it for null.
     */
    private MusicPlayer musicPlayer;

    private Random random = new Random();

    /**
     * Kept in a field because currentMusic is observed with observeForever, and the same instance
     * must be passed to removeObserver in onDestroyView.
     */
    private Observer<Music> musicObserver = music -> {
        onMusicChanged(music);
    };

    /**
     * Bound to the looper of the thread that constructs the fragment (requireNonNull throws if
     * that thread has none). It handles only message 4, the colour-switch tick.
     */
    private Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                MusicStyle musicStyle = musicViewModel.musicStyle.getValue();
                List<MusicColor> dataSource = musicViewModel.colorList.getValue();
                // A missing or empty list skips the colour change but still reschedules below, so
                // the loop keeps running and resumes once colours exist.
                if (dataSource != null && !dataSource.isEmpty()) {
                    Log.i("FragmentMusic2", "handleMessage: " + dataSource.size());
                    int index = random.nextInt(dataSource.size());
                    MusicColor color = dataSource.get(index);
                    int randomColor = color.getRGB();
                    // The RGB value, not the list index, is written to playingIndex. For example,
                    // with three colours and nextInt returning 2, the third colour's RGB is
                    // published.
                    musicViewModel.playingIndex.setValue(randomColor);

                }

                // Delay in seconds: 2 when all lights are on; otherwise ROCK gives 0 or 1, DEFAULT
                // gives 0 to 4, and any other style gives 0 to 9. A 0 queues the next tick for the
                // next loop turn, so ROCK can switch on consecutive turns.
                int time = (getTabActivity().isAllOn()) ? 2:
                (musicStyle == MusicStyle.ROCK ? random.nextInt(2) :
                        (musicStyle == MusicStyle.DEFAULT ? random.nextInt(5) : random.nextInt(10)));

                // scheduleAutoSwitch clears every pending message first, so this tick leaves
                // exactly one switch queued.
                scheduleAutoSwitch(time*1000);
            }
        }
    };

    /**
     * Gate for adding music. On API 33 and above it needs both RECORD_AUDIO and READ_MEDIA_AUDIO;
     * on 23 to 32 it needs WRITE_EXTERNAL_STORAGE. With them granted it opens the source menu;
     * otherwise it asks with request code 1.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            String[] p = new String[2];
            p[0] = Manifest.permission.RECORD_AUDIO;
            p[1] = Manifest.permission.READ_MEDIA_AUDIO;

            int rmab = activity.checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO);
            int rab = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            if (rmab != PackageManager.PERMISSION_GRANTED || rab != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 makes onRequestPermissionsResult call this method again after a
                // grant, which then takes the showMusicSourceMenu branch.
                requestPermissions(p, 1);
            } else {
                showMusicSourceMenu();
            }

        } else if (Build.VERSION.SDK_INT >= 23) {

            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] p = new String[1];
            p[0] = permission;
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(p, 1);
            } else {
                showMusicSourceMenu();
            }
        }


    }

    /**
     * Observers are tied to getViewLifecycleOwner() except currentMusic, which is observed forever and must be removed
     * in onDestroyView.
     */
    private void observeViewModel() {
        musicViewModel.colorList.observe(getViewLifecycleOwner(), this::onMusicListChanged);
        musicViewModel.musicList.observe(getViewLifecycleOwner(), this::onMusicListEmptyChanged);
        // observeForever dispatches any existing value at once, which calls playMusic and
        // musicPlayer.setMusic, so the player must already be built by initListeners.
        musicViewModel.currentMusic.observeForever(musicObserver);
        musicViewModel.musicStyle.observe(getViewLifecycleOwner(), this::onMusicStyleChanged);
        musicViewModel.playMode.observe(getViewLifecycleOwner(), this::onPlayModeChanged);
        musicViewModel.playModel.observe(getViewLifecycleOwner(), this::onPlayModelImageChanged);
        musicViewModel.musicTitle.observe(getViewLifecycleOwner(), musicInstructionTextView::setText);
    }

    /**
     * Builds the adapter, the seek bar listener, the MusicPlayer and the menu buttons. It must run
     * before observeViewModel because the colour and current-music observers call into
     * musicPlayer.
     */
    private void initListeners() {
        musicListAdapter = new MusicColorAdapter();
        mRecyclerView.setAdapter(musicListAdapter);
        musicListAdapter.setOnColorActionListener(new MusicColorAdapter.ColorActionListener() {
            @Override
            public void onAddClick() {
                // The picked colour becomes a new MusicColor saved through the view model; the
                // colorList update then refreshes the adapter and the player through
                // onMusicListChanged.
                ColorPickerDialog dialog = new ColorPickerDialog(activity) {
                    @Override
                    public void onColorSelected(int r, int g, int b) {
                        MusicColor color = new MusicColor();
                        color.red = r;
                        color.green = g;
                        color.blue = b;
                        musicViewModel.saveColor(color);
                    }
                };
                // 8 is the value of View.GONE, passed to the dialog's setLightVisibility.
                dialog.setLightVisibility(8);
                dialog.show2(mRecyclerView);
            }

            @Override
            public void onColorClick(int position) {
                ColorPickerDialog dialog = new ColorPickerDialog(activity) {
                    @Override
                    public void onColorSelected(int r, int g, int b) {
                        musicViewModel.updateColor(position, r, g, b);
                    }
                };
                // Preloads the picker with the tapped colour; position comes from the adapter, so
                // it is expected to index the current colorList value.
                dialog.setColor(musicViewModel.colorList.getValue().get(position).getRGB());
                dialog.setLightVisibility(8);
                dialog.show2(mRecyclerView);
            }

            @Override
            public void onColorLongClick(MusicColor color) {
                // A long press offers a single Delete entry at position 0, which removes that
                // colour object through the view model.
                ActionSheetPopup popup = new ActionSheetPopup(activity) {
                    @Override
                    public void onItemSelected(int position, ListValueItem value) {
                        switch (position) {
                            case 0:
                                musicViewModel.deleteColor(color);
                                break;
                        }
                    }
                };
                ArrayList<ListValueItem> items = new ArrayList<>();
                items.add(new ListValueItem(0, getString(R.string.txt_delete)));
                popup.setItems(items);
                popup.show2(mRecyclerView);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek is issued only when the drag ends, not for every progress change during the
            // drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicPlayer.seekTo(seekBar.getProgress());
            }
        });
        // The all-on flag is read once here, so the player keeps the value it had when the view
        // was created.
        musicPlayer = new MusicPlayer(getTabActivity(), musicViewModel,getTabActivity().isAllOn());
        musicPlayer.setListener(new MusicPlayer.PlaybackListener() {
            @Override
            public void onProgress(int progress, int max) {
                // Progress and max come from the player in the units that TimeUtils.formatDuration
                // formats and that seekTo receives back.
                mSeekBar.setProgress(progress);
                mSeekBar.setMax(max);
                maxTimeTextView.setText(TimeUtils.formatDuration(max));
                currentTimeTextView.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStateChange(int state) {
                // State 1 marks the play button selected, which onClick treats as playing and
                // answers with pause. States 2 and 4 clear it, and state 3 shows an error toast.
                switch (state) {
                    case 2:
                        playStateButton.setSelected(false);
                        break;
                    case 1:
                        playStateButton.setSelected(true);
                        break;

                    case 3:
                        activity.showToastRes(R.string.str_play_music_error);
                        break;

                    // State 5 advances to the next track with fallbackSelected set, so playMusic
                    // starts playback of the new track once currentMusic changes.
                    case 5:
                        musicViewModel.fallbackSelected = true;
                        musicViewModel.playNext();
                        break;
                    case 4:
                        playStateButton.setSelected(false);
                        break;
                    default:
                        break;
                }


            }
        });
        musicStyleButton.setOnClickListener(view -> showMusicStyleMenu(view));
        musicModeButton.setOnClickListener(v -> showPlayModeMenu(v));

        // In all-on mode the style button is hidden and any queued colour switch is cancelled
        // here.
        boolean allOn = getTabActivity().isAllOn();
        if(allOn){
            musicStyleButton.setVisibility(View.INVISIBLE);
            musicModeButton.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
        }

        //远程设备给出提示
        List<BaseDeviceInfo> mDevices = getTabActivity().getDevices();
        // One remote-only device is enough to show the unavailable banner; the loop stops at the
        // first match.
        for (BaseDeviceInfo info : mDevices) {
            if (info.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                tvUnable.setOnClickListener(this::openFaqPage);
                llUnable.setOnClickListener(FragmentMusic2::onUnableLayoutClick);
                llUnable.setVisibility(View.VISIBLE);
                break;
            }
        }


    }

    /**
     * Fed by colorList; the same list goes to the adapter for display and to the player.
     */
    private void onMusicListChanged(List<MusicColor> colors) {
        musicListAdapter.setMusicList(colors);
        musicPlayer.setColors(colors);
    }

    /**
     * An empty track list shows only the add button; any tracks show the playback controls
     * instead.
     */
    private void onMusicListEmptyChanged(ArrayList<Music> list) {
        addMusicButton.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        controlRootView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Queues a colour tick one second out without clearing earlier ones. The first tick handled
     * calls scheduleAutoSwitch, which drops the extras.
     */
    private void onMusicStyleChanged(MusicStyle musicStyle) {

        handler.sendEmptyMessageDelayed(4, 1000);

        if (musicStyle == MusicStyle.CLASSICAL) {
            musicStyleButton.setText(R.string.music_classical);
        } else if (musicStyle == MusicStyle.DEFAULT) {
            musicStyleButton.setText(R.string.music_normal);
        } else if (musicStyle == MusicStyle.ROCK) {
            musicStyleButton.setText(R.string.music_rock);
        }
    }

    /**
     * Value 2 shows the shuffle icon and 3 the single-repeat icon; 1 or any other value shows the
     * list-repeat icon.
     */
    private void onPlayModelImageChanged(Integer value) {

        switch (value) {
            case 2:
                playModelImageView.setImageResource(R.drawable.music_list_random);
                break;
            case 3:
                playModelImageView.setImageResource(R.drawable.music_sing_cycle);
                break;
            case 1:
                playModelImageView.setImageResource(R.drawable.music_list_cycle);
                break;
            default:
                playModelImageView.setImageResource(R.drawable.music_list_cycle);
                break;
        }
    }

    /**
     * Updates the label for modes 0 to 3. If the player exists, it then turns the visualizer off,
     * applies the mode after 200 ms and turns the visualizer back on after 300 ms, so the mode is
     * set before the visualizer is re-enabled.
     */
    private void onPlayModeChanged(Integer value) {

        switch (value) {
            case 3:
                musicModeButton.setText(R.string.txt_Strobe);
                break;
            case 2:
                musicModeButton.setText(R.string.txt_transition);
                break;

            case 1:
                musicModeButton.setText(R.string.txt_gradual);
                break;
            case 0:
                musicModeButton.setText(R.string.txt_breathe);
                break;

        }

        if (musicPlayer == null) return;

        musicPlayer.setVisualizerEnabled(false);
        // Both delayed tasks can run after onDestroyView has released the player, which is why
        // applyPlayMode and enablePlayer check for null.
        App.getMainHandler().postDelayed(() -> {
            applyPlayMode(value);
        }, 200);

        App.getMainHandler().postDelayed(() -> {
            enablePlayer();
        }, 300);
    }

    /**
     * Sends the mode to the device only while the tab is visible; the player's effect mode is
     * updated either way.
     */
    private void applyPlayMode(@Nullable Integer value) {
        if (musicPlayer == null) {
            return;
        }

        if (userVisible2) {
            getTabActivity().sendPValue(value, false);
        }

        musicPlayer.setEffectMode(value);
    }

    private void enablePlayer() {

        if (musicPlayer == null) {
            return;
        }

        musicPlayer.setVisualizerEnabled(true);
    }

    /**
     * Opens the offline help page in the tab activity; reached from the remote-only banner text.
     */
    private void openFaqPage(View view) {
        String url = "http://help.example:8089/wifi/faqLocalOffline?webType=Android&appFrom=SampleApp";
        getTabActivity().openUrl(url);
    }

    private static void onUnableLayoutClick(View view) {
    }

    /**
     * Item positions 0, 1 and 2 must stay in the order CLASSICAL, DEFAULT, ROCK, which is how
     * MusicStyleMenu maps them.
     */
    private void showMusicStyleMenu(View view) {
        ActionSheetPopup popup = new MusicStyleMenu(this, activity);
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.music_classical)));
        items.add(new ListValueItem(1, getString(R.string.music_normal)));
        items.add(new ListValueItem(2, getString(R.string.music_rock)));
        popup.setItems(items);
        popup.show2(mRecyclerView);
    }


    /**
     * Positions 0 to 3 are passed straight on as the play mode value, matching the labels set in
     * onPlayModeChanged.
     */
    private void showPlayModeMenu(View view) {
        ActionSheetPopup menu = new PlayModeMenu(this, activity);
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.txt_breathe)));
        items.add(new ListValueItem(1, getString(R.string.txt_gradual)));
        items.add(new ListValueItem(2, getString(R.string.txt_transition)));
        items.add(new ListValueItem(3, getString(R.string.txt_Strobe)));
        menu.setItems(items);
        menu.show2(mRecyclerView);
    }

    /**
     * Called by the forever observer for every currentMusic value, including null.
     */
    private void onMusicChanged(@Nullable Music music) {
        playMusic(music);
    }

    /**
     * Maps one cloud entry on an io thread: uid becomes the title, name and url are copied, and
     * the duration is read from the remote file's metadata.
     */
    private static Music buildCloudMusic(Map music) {
        Music item = new Music();
        // A missing key throws here. Inside the import stream that ends the stream, the error
        // consumer only prints it, and no track from that batch is added.
        item.setTitle(music.get("uid").toString());
        item.setName(music.get("name").toString());
        item.setUrl(music.get("url").toString());
        item.setSourceFrom(Music.SourceFrom.CLOUD_LIB);

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(item.getUrl(), new HashMap<String, String>());
            // extractMetadata may give null or a non-number; parseLong then throws, the catch logs
            // it, and setTime is not called for that track.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            item.setTime(Long.parseLong(duration));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release is attempted even after a failed read, and its own exception is ignored so
            // the item is still returned.
            try {
                metaRetriever.release();
            } catch (Exception e) {

            }
        }

        return item;
    }

    /**
     * Each of the three result handlers opens this app's system settings page only when the user
     * confirms the dialog.
     */
    private void onRecordAudioPermissionResult(boolean confirmed) {
        if (confirmed) {
            Uri packageUri = Uri.parse("package:" + App.getInstance().getAppPackageName());
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
    }

    private void onMediaAudioPermissionResult(boolean confirmed) {
        if (confirmed) {
            Uri packageUri = Uri.parse("package:" + App.getInstance().getAppPackageName());
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
    }

    private void onStoragePermissionResult(boolean confirmed) {
        if (confirmed) {
            Uri packageUri = Uri.parse("package:" + App.getInstance().getAppPackageName());
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
    }

    /**
     * Play gate. It needs RECORD_AUDIO plus READ_MEDIA_AUDIO on API 33 and above, or RECORD_AUDIO
     * plus WRITE_EXTERNAL_STORAGE on 23 to 32. Request code 110 brings a full grant back here to
     * call play.
     */
    private void startPlayback() {
        if (Build.VERSION.SDK_INT >= 33) {
            String[] p = new String[2];
            p[0] = Manifest.permission.RECORD_AUDIO;
            p[1] = Manifest.permission.READ_MEDIA_AUDIO;

            int rmab = activity.checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO);
            int rab = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            if (rmab != PackageManager.PERMISSION_GRANTED || rab != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(p, 110);
            } else {
                musicPlayer.play();
            }

        } else if (Build.VERSION.SDK_INT >= 23) {

            String[] p = new String[2];
            p[0] = Manifest.permission.RECORD_AUDIO;
            p[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            int recordPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int storagePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (recordPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(p, 110);
            } else {
                musicPlayer.play();
            }

        }
    }

    /**
     * Clearing every callback and message keeps at most one colour tick pending; passing 0 queues
     * the tick for the next loop turn.
     */
    private void scheduleAutoSwitch(int millis) {

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(4, millis);
    }

    /**
     * A null track shows the no-music text and is still passed to setMusic.
     */
    private void playMusic(Music music) {
        if (music == null) {
            musicNameTextView.setText(R.string.str_no_add_music);
        } else {
            musicNameTextView.setText(music.getName());
        }
        musicPlayer.setMusic(music);

        // fallbackSelected is set by next, previous and the player's state 5. It is consumed here,
        // so only those track changes start playback, and it is cleared afterwards.
        if (musicViewModel.fallbackSelected) {
            Log.i("FragmentMusic2", "playMusic");
            startPlayback();
            musicViewModel.fallbackSelected = false;
        }
    }


    /**
     * Shown with the child fragment manager so the sheet belongs to this fragment; the tag is the
     * sheet's class name.
     */
    private void showMusicListSheet() {
        DialogFragment sheet = MusicListBottomSheetFragment.newInstance();
        sheet.show(getChildFragmentManager(), sheet.getClass().getSimpleName());
    }

    /**
     * Position 0 opens the local picker, whose selection is added directly. Position 1 launches
     * the Flutter cloud picker with nothing preselected; its result returns through
     * onActivityResult with request code 5.
     */
    private void showMusicSourceMenu() {
        ActionSheetPopup menu = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int position, ListValueItem value) {
                if (position == 0) {
                    MusicPickerDialog picker = new MusicPickerDialog(activity, patches -> {
                        addMusic(patches);
                    }, false);
                    picker.show();
                } else if (position == 1) {
                    CloudImportMusicPickerParams params = new CloudImportMusicPickerParams(Collections.emptyList());
                    Intent intent = FlutterUtil.createFlutterPickerIntent(
                            requireActivity(),
                            FlutterUtil.ROUTE_CLOUD_IMPORT_MUSIC_PICK,
                            params
                    );
                    startActivityForResult(intent, 5);
                }
            }

            private void addMusic(ArrayList<Music> patches) {
                musicViewModel.addMusic(patches);
            }
        };
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.str_music_select_local)));
        items.add(new ListValueItem(1, getString(R.string.str_music_select_cloud_lib)));

        menu.setItems(items);
        menu.show2(mRecyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful cloud-picker result is handled. data is expected to carry a JSON
        // "content" string whose "musics" entry is a list of maps.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("content");

            // buildCloudMusic runs on an io thread, including the network duration read for each
            // track; the result is added on the main thread.
            Observable.fromIterable((List<Map>) GsonHelper.getInstance().fromJson(content, Map.class).get("musics"))
                    .map(FragmentMusic2::buildCloudMusic)
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .subscribe(musicList -> App.getMainHandler().post(() ->
                                    musicViewModel.addMusic(new ArrayList<>(musicList))),
                            Throwable::printStackTrace);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ZLog.logVerboseLine("FragmentMusic2", "  onCreateView");
        View view = inflater.inflate(R.layout.fragment_music2, container, false);
        // Views are bound before initListeners and observeViewModel, which both use the view
        // fields.
        unbinder = ButterKnife.bind(this, view);
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
        // Scoped to this fragment's own store, so the model's lifetime follows this fragment
        // rather than the activity.
        musicViewModel = new ViewModelProvider(getViewModelStore(), factory).get(MusicViewModel.class);
        viewCreated = true;
        initListeners();
        observeViewModel();
        // Loaded after the observers are attached, so the restored values reach the views and the
        // player.
        musicViewModel.loadState();
        return view;
    }


    @Override
    public void onDestroyView() {

        // The forever observer is removed first; left attached, it would call playMusic on a
        // released player and unbound views.
        musicViewModel.currentMusic.removeObserver(musicObserver);
        ZLog.logVerboseLine("FragmentMusic2", "  onDestroyView");
        // Drops pending colour ticks so none reads the view model after the view is gone.
        handler.removeCallbacksAndMessages(null);

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        unbinder.unbind();
        // Also stops MusicService, so a handed-off session does not outlive the view.
        Intent appMusicService = new Intent(App.getInstance(), MusicService.class);
        App.getInstance().stopService(appMusicService);

        super.onDestroyView();
    }

    /**
     * Hiding the tab cancels colour ticks and pauses the player when its level is 1. Showing it
     * re-sends the current play mode to the device, restarts ticks after one second and clears the
     * activity's stop-query flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("FragmentMusic2", "setUserVisibleHint: " + (isVisibleToUser ? "true" : "false"));
        userVisible2 = isVisibleToUser;
        if (!isVisibleToUser) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (musicPlayer != null && musicPlayer.getCurrentLevel() == 1) {
                musicPlayer.pause();
            }

        } else {
            if (viewCreated) {
                if (musicViewModel.playMode.getValue() == null) {
                    return;
                }
                getTabActivity().sendPValue(musicViewModel.playMode.getValue(), false);
            }

            if (handler != null) {
                scheduleAutoSwitch(1000);
            }

            if (getTabActivity() != null) {
                getTabActivity().setStopQueryOnStop(false);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    @OnClick({
            R.id.btn_music_previous,
            R.id.btn_music_state,
            R.id.btn_music_next,
            R.id.btn_music_list,
            R.id.btn_add_music,
            R.id.btn_music_play_model
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_music_play_model:
                musicViewModel.cycleRepeatMode();


                break;
            case R.id.btn_add_music:
                requestStoragePermission();
                break;
            case R.id.btn_music_list:
                showMusicListSheet();
                break;
            // Next and previous set fallbackSelected before moving, so the resulting currentMusic
            // change starts playback in playMusic.
            case R.id.btn_music_next:
                musicViewModel.fallbackSelected = true;
                musicViewModel.playNext();
                break;
            case R.id.btn_music_state:

                // The selected state mirrors the player's state callbacks: unselected means not
                // playing, so a tap goes through the permission-checked startPlayback.
                if (!v.isSelected()) {
                    startPlayback();
                } else {
                    musicPlayer.pause();
                }
                break;
            case R.id.btn_music_previous:
                musicViewModel.fallbackSelected = true;
                musicViewModel.playPrevious();
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("FragmentMusic2", "onStart: ");


        // On return to the foreground this stops MusicService, which onStop starts when playback
        // is active.
        getTabActivity().setStopQueryOnStop(false);

        App.getInstance().stopService(new Intent(App.getInstance(), MusicService.class));
    }


    @Override
    public void onStop() {
        super.onStop();

        // Level 1 is the same level that setUserVisibleHint pauses on. Only then is the session
        // handed to MusicService, with sessionCounter set to 1 for the bulb tab activity and 2 for
        // the RGB one.
        if (musicPlayer.getCurrentLevel() == 1) {

            if (activity instanceof ActivityTabForBulb) {
                App.getInstance().sessionCounter = 1;
            } else if (activity instanceof ActivityTabForRGB) {
                App.getInstance().sessionCounter = 2;
            }

            Intent intent = new Intent(App.getInstance(), MusicService.class);
            intent.putExtra("INTENT_FLAG_KEY", "INTENT_START_APP_CONTROL");
            App.getInstance().startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 re-enters requestStoragePermission and code 110 re-enters startPlayback when the
        // checked grants all succeed; anything else falls through to the denial handling below.
        boolean handle = false;


        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT >= 33) {
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        handle = true;
                        requestStoragePermission();
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        handle = true;
                        requestStoragePermission();
                    }
                }

                break;
            case 110:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    handle = true;
                    startPlayback();
                }

                break;
        }

        if (!handle) {

            // Looks for a denied RECORD_AUDIO. grantResults is indexed in step with permissions,
            // and an empty result from a cancelled request skips the loop.
            boolean record = false;
            for (int i = 0; i < permissions.length; ++i) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) &&
                        grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    record = true;
                    break;
                }
            }

            if (record) {
                // When the system says a rationale should be shown, nothing more happens;
                // otherwise the dialog offers to open the app's settings page through
                // onRecordAudioPermissionResult.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    return;
                }

                activity.showYesNoDialog(getString(R.string.permission_apply),
                        getString(R.string.apply_permission_message),
                        this::onRecordAudioPermissionResult
                );
            } else {
                // When RECORD_AUDIO was not denied, a request containing media-audio or storage
                // permission gets the storage message instead, with the same rationale check.
                if (Arrays.asList(permissions).contains(Manifest.permission.READ_MEDIA_AUDIO)) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)) {
                        return;
                    }

                    activity.showYesNoDialog(getString(R.string.permission_apply),
                            getString(R.string.apply_permission_store),
                            this::onMediaAudioPermissionResult
                    );

                } else if (Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return;
                    }

                    activity.showYesNoDialog(getString(R.string.permission_apply),
                            getString(R.string.apply_permission_store),
                            this::onStoragePermissionResult
                    );
                }
            }
        }
    }
}
