/*
 * Runs a microphone-driven light show. It binds to RecordService, receives color, volume and
 * spectrum bytes for each frame, and draws the spectrum through a GlRenderer on a TextureView.
 * While updates are enabled, it also turns each frame into a color or temperature command sent
 * through the tab activity; which command depends on whether all devices are on and whether the
 * fragment is in CCT mode. A user-edited color palette and a mode index 0–3 live in MicViewModel.
 * Palette changes go to the adapter and the service, and mode changes relabel the mode button and
 * are sent to the device after a delay, with color sending paused. Becoming visible asks for the
 * record-audio permission and then binds the service; hiding the fragment or destroying its view
 * unbinds it and turns music mode off.
 */
package com.welrerio.wifi;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;
import com.welrerio.wifi.Record.RecordService;

import app.popup.ActionSheetPopup;
import app.popup.ColorPickerDialog;
import app.ui.list.MusicColorAdapter;
import app.util.AppPrefs;
import app.util.ZLog;
import viewmodel.MicViewModel;

import util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import visualizer.GlRenderer;
import visualizer.RendererCallback;
import visualizer.SpectrumData;
import visualizer.SurfaceSize;

public class FragmentNewMic extends BaseFragment {
    private static final String FAQ_URL = "http://faq.vendor.example:8089/wifi/faqLocalOffline?webType=Android&appFrom=SampleApp";

    @BindView(R.id.gl_view)
    TextureView glView;
    @BindView(R.id.ll_unable)
    LinearLayout llUnable;
    private Unbinder unbinder;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.f_mic_seekBarCorrection)
    SeekBar seekBarCorrection;
    @BindView(R.id.button_music_mode)
    Button buttonMusicMode;
    @BindView(R.id.tv_unable)
    TextView tvUnable;
    @BindView(R.id.f_mic_tvNote)
    TextView tvNote;
    MicViewModel viewModel;
    /**
     * Gates every color command sent from onSpectrum; scheduleModeSwitch clears it for about a
     * second around a mode change, while spectrum drawing continues.
     */
    private boolean colorUpdatesEnabled;
    private float lastLevel;
    /**
     * Mirrors the last setUserVisibleHint value; onViewCreated and updateModeLabel read it to
     * decide whether to start recording or resend the mode.
     */
    private boolean visibleToUser;
    /**
     * Set in onCreateView, so that setUserVisibleHint starts recording only once the views exist.
     */
    private boolean viewCreated;
    private ServiceConnection serviceConnection;
    private RecordService.RecordBinder recordBinder;
    private RecordService.SpectrumListener audioCallback;
    private boolean cctMode;
    private GlRenderer glRenderer;
    /**
     * RGB values of the palette, rebuilt on every colors update; modes 1 to 3 pick from it at
     * random, so it must hold at least one entry by then.
     */
    private int[] colorPalette;
    private MusicColorAdapter colorAdapter;

    public FragmentNewMic() {
        colorUpdatesEnabled = false;
        lastLevel = 0.0F;
        visibleToUser = false;
        viewCreated = false;
        serviceConnection = null;
        recordBinder = null;
        // Called by the service with each frame. The color part is sent to the devices only while
        // updates are enabled, but the spectrum part is drawn on every frame.
        audioCallback = new RecordService.SpectrumListener() {
            @Override
            public void onSpectrum(int color, float volume, byte[] bytes) {
                float offset = 0.5F;
                if (FragmentNewMic.this.colorUpdatesEnabled) {
                    if (FragmentNewMic.this.getTabActivity() == null) {
                        return;
                    }
                    // With all devices on, CCT mode sends a ratio and brightness triple and color
                    // mode sends a mode-dependent color; otherwise the frame color is sent as a
                    // scene index.
                    if (FragmentNewMic.this.getTabActivity().isAllOn()) {
                        if (FragmentNewMic.this.cctMode) {
                            FragmentNewMic.this.applyVolumeLevel(volume);
                        } else {
                            FragmentNewMic.this.sendDynamicColor(color, volume);
                        }
                    } else {
                        FragmentNewMic.this.sendStaticColor(color);
                    }
                }

                // Sensitivity factor: the seek bar value divided by 45, plus 0.5 once the result
                // exceeds 1. For example, 45 gives 1.0, 90 gives 2.5 and 20 gives about 0.44.
                float progress = ((float) FragmentNewMic.this.seekBarCorrection.getProgress()) / 45.0F;
                if (progress <= 1.0F) {
                    offset = 0.0F;
                }
                progress += offset;
                if (bytes != null) {
                    for (int i = 0; i < bytes.length; i++) {
                        // Each byte is read as unsigned 0–255, scaled, and capped at 127 so it
                        // fits a signed byte again; with a factor of 1.0, an input of 200 becomes
                        // 127 and 100 stays 100.
                        int value = (int) ((float) (bytes[i] & 0xff) * progress);
                        if (value > 127) {
                            value = 127;
                        } else if (value < -128) {
                            value = -127;
                        }
                        bytes[i] = (byte) value;
                    }

                    FragmentNewMic.this.glRenderer.pushSpectrum(new SpectrumData(bytes, 0, bytes.length / 2));
                }
            }
        };
    }

    /**
     * Computes cct = round(128·v), brightness = round(127·v) and ratio =
     * brightness·100/(cct+brightness), with 0 when both are zero. At v = 0.5 both are 64, so (50,
     * 50, 20) is sent. At v = 1.0 the ratio is 12700/255, truncated to 49.
     */
    private void applyVolumeLevel(float volume) {
        int cct = Math.round(128.0F * volume);
        int brightness = Math.round(127.0F * volume);
        int sum = cct + brightness;
        int ratio = sum == 0 ? 0 : brightness * 100 / sum;
        int mode = this.viewModel.modeLiveData.getValue().intValue();
        // Modes 0 and 2 send every frame, mode 1 needs a volume of at least 0.2, mode 3 needs at
        // least 0.5, and any other mode sends nothing.
        if (mode == 0 || (mode != 1 ? mode == 2 || mode == 3 && volume >= 0.5 : volume >= 0.2)) {
            this.getTabActivity().sendTripleValue(ratio, (int) (volume * 100.0F), 20);
        }
    }

    /**
     * Rebuilding the color from its three channels drops the alpha byte; the color is then sent as
     * a scene index only if no channel equals one of the listed values.
     */
    private void sendStaticColor(int rgb) {
        int color = Color.rgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        if (Color.red(color) != 221 && Color.green(color) != 221 && Color.blue(color) != 221 && Color.red(color) != 204 && Color.green(color) != 204 && Color.blue(color) != 204 && Color.red(color) != 187 && Color.green(color) != 187 && Color.blue(color) != 187 && Color.red(color) != 153 && Color.green(color) != 153 && Color.blue(color) != 153 && Color.red(color) != 136 && Color.green(color) != 136 && Color.blue(color) != 136 && Color.red(color) != 86 && Color.green(color) != 86 && Color.blue(color) != 86) {
            if (this.getTabActivity() == null) {
                return;
            }

            this.getTabActivity().sendSceneIndex(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        }

    }

    /**
     * In mode 0 the service's color is sent as is. Modes 1 and 2 send a random palette color
     * dimmed by applyBrightness with the level, mode 3 sends a random palette color unchanged, and
     * all three skip frames whose level is below 0.5. Random.nextInt throws on a zero bound, so
     * modes 1 to 3 need a non-empty palette.
     */
    private void sendDynamicColor(int color, float level) {
        // Skip colors that have any channel at one of the excluded levels
        if (Color.red(color) != 221 && Color.green(color) != 221 && Color.blue(color) != 221 && Color.red(color) != 204 && Color.green(color) != 204 && Color.blue(color) != 204 && Color.red(color) != 187 && Color.green(color) != 187 && Color.blue(color) != 187 && Color.red(color) != 153 && Color.green(color) != 153 && Color.blue(color) != 153 && Color.red(color) != 136 && Color.green(color) != 136 && Color.blue(color) != 136 && Color.red(color) != 86 && Color.green(color) != 86 && Color.blue(color) != 86) {
            int rgb = color;
            int mode = this.viewModel.modeLiveData.getValue().intValue();
            if (mode != 0) {
                if (mode == 1) {
                    if (!(level >= 0.5)) {
                        return;
                    }
                    rgb = ColorUtils.applyBrightness(this.colorPalette[(new Random()).nextInt(this.colorPalette.length)], level);
                } else if (mode == 2) {
                    rgb = ColorUtils.applyBrightness(this.colorPalette[(new Random()).nextInt(this.colorPalette.length)], level);
                    if (!(level >= 0.5)) {
                        return;
                    }
                } else if (mode == 3) {
                    rgb = this.colorPalette[(new Random()).nextInt(this.colorPalette.length)];
                    if (!(level >= 0.5)) {
                        return;
                    }
                } else {
                    return;
                }
            }

            this.getTabActivity().sendPairValue(rgb, 20);
        }
    }

    /**
     * On API 23 and above, a missing grant triggers a request with code 110, and the answer
     * arrives in onRequestPermissionsResult; playback starts here only when the permission is
     * already held or the API level is below 23.
     */
    @TargetApi(23)
    private void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
            int currentState = this.activity.checkSelfPermission("android.permission.RECORD_AUDIO");
            if (currentState != 0) {
                this.requestPermissions(permissions, 110);
                return;
            }
        }

        this.startMusicPlayback();
    }

    /**
     * Undoes startMusicPlayback: it turns music mode off, sets the stop-query flag, unbinds the
     * service and detaches the frame listener. The unbind and detach steps clear their fields, so
     * later calls from hiding, remote-only setup or onDestroyView skip them.
     */
    private void stopMusicMode() {
        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().changeMusicMode(false);
        }

        if (this.getTabActivity() != null) {
            this.getTabActivity().setStopQueryOnStop(true);
        }

        if (this.serviceConnection != null) {
            this.requireActivity().unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }

        if (this.recordBinder != null) {
            this.recordBinder.setListener(null);
            this.recordBinder = null;
        }

    }

    private void observeViewModel() {
        // Earlier observers are removed first because this runs on every service connection, and a
        // second connection would otherwise deliver each update twice. Observing again also hands
        // each observer the current value once the view is started, which refreshes the label and
        // the palette on connect.
        this.viewModel.modeLiveData.removeObservers(this.getViewLifecycleOwner());
        this.viewModel.colorsLiveData.removeObservers(this.getViewLifecycleOwner());
        this.viewModel.modeLiveData.observe(this.getViewLifecycleOwner(), integer -> updateModeLabel(integer));
        this.viewModel.colorsLiveData.observe(this.getViewLifecycleOwner(), list -> onColorListChanged(list));
    }

    /**
     * Turns music mode on and binds RecordService with BIND_AUTO_CREATE (flag 1). The frame
     * listener is attached later, in MicServiceConnection.onServiceConnected. The connection
     * object is created once and reused until stopMusicMode clears it.
     */
    private void startMusicPlayback() {
        ZLog.logDebug("FragmentMic initPlay");
        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().changeMusicMode(true);
        }

        Intent intent = new Intent(this.activity, RecordService.class);
        if (this.serviceConnection == null) {
            this.serviceConnection = this.new MicServiceConnection();
        }

        // Stores which kind of tab activity started the session in the application-wide counter;
        // other activity types leave it unchanged.
        if (this.activity instanceof ActivityTabForBulb) {
            App.getInstance().sessionCounter = 1;
        } else if (this.activity instanceof ActivityTabForRGB) {
            App.getInstance().sessionCounter = 2;
        }

        this.getTabActivity().bindService(intent, this.serviceConnection, 1);
    }

    private void setupViews() {
        // The capture size is the platform maximum capped at 512, and the renderer gets half of
        // it; a maximum of 1024 gives 512 and 256.
        int captureSize = Math.min(Visualizer.getCaptureSizeRange()[1], 512);
        glRenderer = new GlRenderer(this.getTabActivity(), captureSize / 2);
        this.glView.setSurfaceTextureListener(this.glRenderer);
        this.glView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onGlViewLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        this.glView.requestLayout();
        // A stored -1 means no saved sensitivity. The saved value is restored before the change
        // listener is attached, so it reaches the service only through onServiceConnected.
        int savedSeek = AppPrefs.getInstance().getInt("MicphoneCorrection", -1);
        if (savedSeek != -1) {
            this.seekBarCorrection.setProgress(savedSeek);
        }

        this.glRenderer.setCallback(new RendererCallback() {
            @Override
            public void onRendererReady(Context context, int width, int height) {
                this.onSurfaceEvent(new SurfaceSize(context, width, height));
            }
        });
        // Sensitivity goes to the service on every change, but it is saved to preferences only
        // when the user lets go of the bar.
        this.seekBarCorrection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (FragmentNewMic.this.recordBinder != null) {
                    FragmentNewMic.this.recordBinder.setSensitivity(value);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppPrefs.getInstance().saveInt("MicphoneCorrection", seekBar.getProgress());
            }
        });
        this.colorAdapter = new MusicColorAdapter();
        this.recyclerView.setAdapter(this.colorAdapter);
        this.tvNote.setText(R.string.mic_note);
        // Adding and editing colors go through a color picker into the view model. A long click
        // offers deletion unless only one color is left, which keeps the palette non-empty for
        // sendDynamicColor.
        this.colorAdapter.setOnColorActionListener(new MusicColorAdapter.ColorActionListener() {
            @Override
            public void onAddClick() {
                ColorPickerDialog dlg = new ColorPickerDialog(FragmentNewMic.this.activity) {
                    @Override
                    public void onColorPicked(int r, int g, int b) {
                        MusicColor color = new MusicColor();
                        color.red = r;
                        color.green = g;
                        color.blue = b;
                        FragmentNewMic.this.viewModel.addColor(color);
                    }
                };
                dlg.setLightVisibility(8);
                dlg.showAt(FragmentNewMic.this.recyclerView);
            }

            @Override
            public void onColorClick(final int position) {
                ColorPickerDialog dlg = new ColorPickerDialog(FragmentNewMic.this.activity) {
                    @Override
                    public void onColorPicked(int r, int g, int b) {
                        FragmentNewMic.this.viewModel.updateColor(position, r, g, b);
                    }
                };
                dlg.setColor(FragmentNewMic.this.viewModel.colorsLiveData.getValue().get(position).getRGB());
                dlg.setLightVisibility(8);
                dlg.showAt(FragmentNewMic.this.recyclerView);
            }

            @Override
            public void onColorLongClick(final MusicColor color) {
                if (FragmentNewMic.this.viewModel.colorsLiveData.getValue().size() <= 1) {
                    Toast.makeText(FragmentNewMic.this.requireContext(), R.string.str_cannot_delete, 1).show();
                } else {
                    ActionSheetPopup menu = new ActionSheetPopup(FragmentNewMic.this.activity) {
                        @Override
                        public void onItemSelected(int pos, ListValueItem item) {
                            if (pos == 0) {
                                FragmentNewMic.this.viewModel.removeColor(color);
                            }

                        }
                    };
                    ArrayList<ListValueItem> items = new ArrayList<>();
                    items.add(new ListValueItem(0, FragmentNewMic.this.getString(R.string.txt_delete)));
                    menu.setItems(items);
                    menu.showAt(FragmentNewMic.this.recyclerView);
                }

            }
        });
        this.buttonMusicMode.setOnClickListener(view -> showModeMenu(view));
        // CCT mode hides the color list. The mode button is hidden unless all devices are on,
        // which matches the onSpectrum branches that use the mode.
        if (this.cctMode) {
            this.recyclerView.setVisibility(View.GONE);
        }

        if (!this.getTabActivity().isAllOn()) {
            this.buttonMusicMode.setVisibility(View.GONE);
        }

        // The first device that is online only remotely shows the overlay, whose text opens the
        // FAQ page while its other clicks are swallowed, and music mode is stopped; the loop ends
        // there.
        for (BaseDeviceInfo device : this.getTabActivity().getDevices()) {
            if (device.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                continue;
            }
            tvUnable.setOnClickListener(view -> openFaqPage(view));
            llUnable.setOnClickListener(view -> ignoreClick(view));
            llUnable.setVisibility(View.VISIBLE);
            stopMusicMode();
            break;
        }

    }

    /**
     * Values outside 0–3 leave the label unchanged, but they are still passed to
     * scheduleModeSwitch while the fragment is visible.
     */
    private void updateModeLabel(Integer data) {
        int mode = data;
        if (mode == 0) {
            buttonMusicMode.setText(R.string.txt_breathe);
        } else if (mode == 1) {
            buttonMusicMode.setText(R.string.txt_gradual);
        } else if (mode == 2) {
            buttonMusicMode.setText(R.string.txt_transition);
        } else if (mode == 3) {
            buttonMusicMode.setText(R.string.txt_Strobe);
        }

        if (this.visibleToUser) {
            this.scheduleModeSwitch(data);
        }

    }

    /**
     * Rebuilds the RGB palette in list order, shows the list, and hands the same array to the
     * service if it is bound.
     */
    private void onColorListChanged(List<MusicColor> colors) {
        colorPalette = new int[colors.size()];

        for(int i = 0; i < colors.size(); ++i) {
            colorPalette[i] = colors.get(i).getRGB();
        }

        colorAdapter.setData(colors);
        if (recordBinder != null) {
            recordBinder.setColors(colorPalette);
        }

    }

    private void onGlViewLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Any layout change of the texture view, not only a size change, passes its current width
        // and height to the renderer.
        glRenderer.onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
    }

    private void showModeMenu(View view) {
        // Items are added in index order, so the row position that MusicModeMenu receives equals
        // the mode number.
        ActionSheetPopup menu = new MusicModeMenu(this, activity);
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.txt_breathe)));
        items.add(new ListValueItem(1, getString(R.string.txt_gradual)));
        items.add(new ListValueItem(2, getString(R.string.txt_transition)));
        items.add(new ListValueItem(3, getString(R.string.txt_Strobe)));
        menu.setItems(items);
        menu.showAt(recyclerView);
    }

    private void openFaqPage(View v) {
        this.getTabActivity().openUrl(FAQ_URL);
    }

    // Swallows clicks so they do not reach the views below the overlay
    private static void ignoreClick(View v) {}

    private void sendModeToDevice(int modeIndex) {
        getTabActivity().sendPValue(modeIndex, false);
    }

    private void enableColorUpdates() {
        colorUpdatesEnabled = true;
    }

    /**
     * The flag is stored under KEY_IS_CCT and read back into cctMode in onViewCreated.
     */
    public static FragmentNewMic newInstance(boolean isCCT) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_CCT", isCCT);
        FragmentNewMic fragment = new FragmentNewMic();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pauses color commands, sends the mode to the device after 500 ms and resumes color commands
     * after 1000 ms, so no spectrum-driven color is sent for about a second around the switch.
     */
    private void scheduleModeSwitch(int mode) {
        colorUpdatesEnabled = false;
        App.getMainHandler().postDelayed(() -> sendModeToDevice(mode), 500L);
        App.getMainHandler().postDelayed(this::enableColorUpdates, 1000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121 && Build.VERSION.SDK_INT >= 23 && this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            this.startMusicPlayback();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_mic, container, false);
        unbinder = ButterKnife.bind(FragmentNewMic.this, view);
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Music mode is stopped and the service unbound before ButterKnife clears the bound views.
        this.stopMusicMode();
        this.unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hiding always stops music mode. Showing starts recording and resends the current mode
        // only once the view exists. Before that point, onViewCreated requests the permission
        // based on visibleToUser, and the mode is sent when the observers fire.
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (!isVisibleToUser) {
            stopMusicMode();
        } else {
            if (viewCreated) {
                requestRecordPermission();
                scheduleModeSwitch(viewModel.modeLiveData.getValue().intValue());
            }

            if (getTabActivity() != null) {
                getTabActivity().setStopQueryOnStop(false);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the stop-query flag that stopMusicMode sets while hidden.
        this.getTabActivity().setStopQueryOnStop(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant starts playback. A denial with no rationale to show, as after the user chose not
        // to be asked again, offers to open the app's details screen; code 121 then brings control
        // back through onActivityResult. A denial that still allows a rationale does nothing.
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startMusicPlayback();
            } else if (!this.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                String title = this.getString(R.string.permission_apply);
                String message = this.getString(R.string.apply_permission_message);
                this.activity.showYesNoDialog(title, message, new ActivityBase.BooleanCallback() {
                    @Override
                    public void onResult(boolean yes) {
                        if (yes) {
                            Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                            FragmentNewMic.this.startActivity(intent);
                            FragmentNewMic.this.startActivityForResult(intent, 121);
                        }

                    }
                });
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment's own store, so it lives as long as the
        // fragment rather than the activity.
        ViewModelProvider.AndroidViewModelFactory viewModelProvider = ViewModelProvider.AndroidViewModelFactory.getInstance(this.requireActivity().getApplication());
        this.viewModel = new ViewModelProvider(this.getViewModelStore(), viewModelProvider).get(MicViewModel.class);
        // Read before setupViews, which hides the color list in CCT mode.
        this.cctMode = this.getArguments().getBoolean("KEY_IS_CCT", false);
        if (this.visibleToUser) {
            this.requestRecordPermission();
        }

        this.setupViews();
        // Loading after setupViews means the adapter exists. The loaded data reaches the views
        // through the observers that observeViewModel registers once the service connects.
        viewModel.loadData();
    }

    /**
     * Attaches the frame listener and the current sensitivity to the bound service before it
     * starts observing the view model, so the first palette update is also delivered to the
     * binder.
     */
    class MicServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                recordBinder = (RecordService.RecordBinder) service;
                if (audioCallback != null) {
                    recordBinder.setListener(FragmentNewMic.this.audioCallback);
                }

                recordBinder.setSensitivity(FragmentNewMic.this.seekBarCorrection.getProgress());
                FragmentNewMic.this.observeViewModel();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
