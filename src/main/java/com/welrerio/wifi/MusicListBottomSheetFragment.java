/*
 * Shows a bottom sheet of music tracks backed by a MusicViewModel that lives in the host
 * activity's store. onCreateView binds the views, fetches the view model, builds the adapter and
 * then observes the track list, the play mode and the current track. Row actions and header
 * buttons write back to the view model, and its observers then refresh the list. Local picks from
 * the add menu go to addMusic directly. Cloud picks come back through onActivityResult as JSON and
 * are turned into Music objects with their durations on an IO thread, then added on the main
 * thread.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.MusicListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.flutter.bean.CloudImportMusicPickerParams;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import json.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.popup.ActionSheetPopup;
import popup.MusicPickerDialog;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.viewmodel.MusicViewModel;

public class MusicListBottomSheetFragment extends BottomSheetDialogFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_music_model)
    TextView musicModelTextView;
    @BindView(R.id.music_play_model)
    ImageView playModelImageView;

    private MusicViewModel viewModel;
    private MusicListAdapter adapter;
    private Unbinder unbinder;

    public static MusicListBottomSheetFragment newInstance() {
        return new MusicListBottomSheetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottomsheet_music_list, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views and click listeners.
        unbinder = ButterKnife.bind(this, view);

        // Using the activity's ViewModelStore rather than the fragment's means this sheet and its
        // host activity share one MusicViewModel, and its state outlives the sheet being
        // dismissed.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
        ViewModelProvider provider = new ViewModelProvider(getActivity()
                .getViewModelStore(), factory);
        viewModel = provider.get(MusicViewModel.class);

        // setupAdapter must run first: the method references in observeViewModel are bound to
        // adapter when they are created, and a null adapter would throw at that point.
        setupAdapter();
        observeViewModel();

        return view;
    }

    private void observeViewModel() {
        // Observing with the view lifecycle owner removes these observers when the sheet's view is
        // destroyed, so they never touch unbound views.
        viewModel.musicList.observe(getViewLifecycleOwner(), adapter::setMusicList);
        viewModel.playModel.observe(getViewLifecycleOwner(), this::updatePlayModeView);
        viewModel.currentMusic.observe(getViewLifecycleOwner(), adapter::selectMusic);
    }

    private void setupAdapter() {
        adapter = new MusicListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MusicListAdapter.MusicActionListener() {
            @Override
            public void onDelete(Music music) {
                viewModel.removeMusic(music);
            }

            @Override
            public void onPlay(Music music) {
                // The flag is set before currentMusic changes, so anything that reacts to that
                // change can already read it.
                viewModel.fallbackSelected = true;
                viewModel.currentMusic.setValue(music);
            }
        });
    }

    /**
     * The Integer is unboxed by the switch, so a null mode would throw. Mode 2 shows random play,
     * mode 3 shows single cycle, and any other value shows list loop.
     */
    private void updatePlayModeView(Integer model) {
        switch (model) {
            default:
                playModelImageView.setImageResource(R.drawable.music_list_cycle_blue);
                musicModelTextView.setText(R.string.str_list_loop);
                break;
            case 2:
                playModelImageView.setImageResource(R.drawable.music_list_random_blue);
                musicModelTextView.setText(R.string.str_random_play);
                break;
            case 3:
                playModelImageView.setImageResource(R.drawable.music_sing_cycle_blue);
                musicModelTextView.setText(R.string.str_single_cycle);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet is resized on each start to half the screen height. For example, a 2400 px
        // tall display gives a 1200 px sheet and a 1200 px peek height, and the sheet is then
        // opened fully.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();

        FrameLayout bottomSheet = (FrameLayout) dialog.getDelegate().findViewById(R.id.design_bottom_sheet);

        // If the Material sheet container is not found, the dialog keeps its default size and
        // behaviour.
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            DisplayMetrics display = requireContext().getResources().getDisplayMetrics();
            int screenHeight = display.heightPixels;
            int displayHeight = screenHeight/2;
            layoutParams.height = displayHeight;
            bottomSheet.setLayoutParams(layoutParams);


            BottomSheetBehavior bsBehaviour = BottomSheetBehavior.from(bottomSheet);

            bsBehaviour.setPeekHeight(displayHeight);
            bsBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    /**
     * All four header buttons share this handler, so it dispatches on the id of the clicked view.
     */
    @OnClick({R.id.music_play_model, R.id.btn_close, R.id.btn_music_add, R.id.music_delete_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_play_model:
                viewModel.cycleRepeatMode();
                break;
            case R.id.btn_close:
                this.dismiss();
                break;
            case R.id.btn_music_add:
                // Item 0 opens the local music picker, whose selection goes straight to the view
                // model. Item 1 opens the Flutter cloud-library picker, whose result arrives in
                // onActivityResult.
                ActionSheetPopup actionSheetPopup = new ActionSheetPopup(this.requireActivity()) {
                    @Override
                    public void onItemSelected(int index, ListValueItem item) {
                        if (index == 0) {
                            new MusicPickerDialog(MusicListBottomSheetFragment.this
                                    .requireActivity(), musicList -> addMusics(musicList), false).show();
                        } else if (index == 1) {
                            CloudImportMusicPickerParams params = new CloudImportMusicPickerParams(Collections.emptyList());
                            Intent intent = FlutterUtil.createFlutterPickerIntent(MusicListBottomSheetFragment.this.requireActivity(),
                                    FlutterUtil.ROUTE_CLOUD_IMPORT_MUSIC_PICK, params);
                            // Request code 5 must match the check in onActivityResult, or the
                            // cloud picks are ignored.
                            MusicListBottomSheetFragment.this.startActivityForResult(intent, 5);
                        }

                    }

                    private void addMusics(ArrayList<Music> musicList) {
                        MusicListBottomSheetFragment.this.viewModel.addMusic(musicList);
                    }
                };
                ArrayList<ListValueItem> items = new ArrayList<>();
                items.add(new ListValueItem(0, getString(R.string.str_music_select_local)));
                items.add(new ListValueItem(1, getString(R.string.str_music_select_cloud_lib)));
                actionSheetPopup.setItems(items);
                actionSheetPopup.showAnchored(recyclerView);
                break;
            case R.id.music_delete_all:
                // On confirm the user list is cleared first, then the confirm dialog and the whole
                // sheet are dismissed. Cancel only closes the confirm dialog.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    viewModel.clearUserMusic();
                    dialog.dismiss();
                    this.dismiss();
                };
                DialogInterface.OnClickListener listener2 = (dialog, which) -> {
                    dialog.dismiss();
                };
                new AlertDialog.Builder(requireActivity()).setMessage(R.string.str_sure_clear_music_list)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(R.string.str_cancel, listener2).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 5 is handled. The extra "content" is expected to be
        // JSON whose "musics" entry is a list of maps.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String classedJson = data.getStringExtra("content");

            Map map = GsonHelper.getInstance().fromJson(classedJson, Map.class);
            Object musics = map.get("musics");
            // Converts each raw JSON map into a Music on an IO thread, because every duration
            // lookup may read over the network, then adds the result on the main thread.
            MusicViewModel musicViewModel = viewModel;
            // toList gathers every converted track into one list, so addMusic runs once with the
            // whole batch. A conversion that throws, such as a map missing a key, goes to
            // printStackTrace, and none of that batch is added.
            Observable.fromIterable((List<Map>) musics)
                    .map(item -> createMusicFromMap(item))
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .subscribe(musics1 -> new Handler(Looper.getMainLooper())
                                    .post(() -> musicViewModel.addMusic(new ArrayList<>(musics1))),
                            Throwable::printStackTrace);
        }
    }

    /**
     * Copies uid into the title, along with name and url, and marks the source as the cloud
     * library. Each key must be present, since toString on a missing key's null value throws. If
     * reading the duration fails, the error is logged and the time is left unset. The retriever is
     * released in every case.
     */
    private static Music createMusicFromMap(Map mp) {
        Music music = new Music();
        music.setTitle(mp.get("uid").toString());
        music.setName(mp.get("name").toString());
        music.setUrl(mp.get("url").toString());
        music.setSourceFrom(Music.SourceFrom.CLOUD_LIB);
        //Music拿到时长
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header-map overload of setDataSource treats the string as a network URL; here it
            // is given an empty set of request headers.
            retriever.setDataSource(music.getUrl(), new HashMap<String, String>());
            music.setTime(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return music;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound fields and detaches the click listeners; calling it a second
        // time throws IllegalStateException.
        unbinder.unbind();
    }
}
