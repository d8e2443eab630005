/*
 * Drives a music-reactive screen where the user picks the phone microphone or the device's own
 * microphone, starts or stops playback, sets a correction level and, on capable devices, a music
 * mode and a colour palette. While the phone microphone plays, a bound RecordService feeds
 * spectrum callbacks that both push colours to the device and draw bars on a TextureView
 * visualizer. Showing the tab fetches the device state, over the web service for remote-only
 * devices and otherwise by a background query, and parseState loads mode, correction and palette
 * from it. Most outgoing commands are posted to the main handler with short delays, and
 * colorAutoUpdate pauses spectrum-driven colour sends around mode and palette changes.
 */
package com.welrerio.wifi;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.DelayedPowerCommand;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Record.RecordService;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.popup.ActionSheetPopup;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import async.AsyncTaskRunner;
import callback.RequestErrorCallback;

import result.Result2;

import app.scene.WebServiceClient;

import util.ColorUtils;
import util.HexUtils;

import app.util.AppPrefs;
import app.util.ZLog;

import visualizer.AudioFrame;
import visualizer.VisualizerCallback;
import visualizer.VisualizerEvent;
import visualizer.VisualizerSurfaceListener;

public class MicFragment extends BaseFragment {
   private static final String TAG = MicFragment.class.getSimpleName();
   /**
    * Set once onViewCreated has built the views and cleared in onDestroyView; setUserVisibleHint
    * only fetches state while it is true.
    */
   private boolean viewCreated = false;
   /**
    * Last visibility hint, kept so onViewCreated can fetch state when the tab was shown before its
    * view existed.
    */
   private boolean userVisible = false;
   private TextView appMicLabel;
   private TextView deviceMicLabel;
   private TextView noteText;
   private Button musicModeButton;
   private SeekBar correctionSeekBar;
   private TextureView textureView;
   private ImageView playButton;
   private ImageView appMicIcon;
   private ImageView deviceMicIcon;
   /**
    * Binder from RecordService while it is bound, null otherwise; slider changes are only
    * forwarded as sensitivity while it is set.
    */
   private RecordService.RecordBinder recordBinder;
   private boolean breatheMode = true;
   private boolean strobeMode;
   /**
    * While true, each spectrum callback sends a colour; setMusicMode and the colour board clear it
    * for one second so their own sends are not mixed with spectrum colours. Package-visible so
    * ColorBoardDialog can clear it.
    */
   boolean colorAutoUpdate = true;
   /**
    * Play state flipped by the play button; both the device-microphone command and phone capture
    * depend on it.
    */
   private boolean micPlaying = false;
   /**
    * True when the phone microphone is chosen, false for the device microphone.
    */
   private boolean appMicSelected = false;
   /**
    * True only when every listed device reports LED version 2 or higher; it gates mode and palette
    * parsing and the mode and colour controls.
    */
   private boolean remoteCapable = false;
   /**
    * Current music mode 0 to 3, or -1 until one is known; sendRandomEffect sends nothing while it
    * is -1 or any other value outside 0 to 3.
    */
   private int mode = -1;
   /**
    * Palette used for random effects. It holds one zero entry until parseState or the colour board
    * replaces it; parseState leaves it empty when the device reports no colours.
    */
   int[] colors;
   private ServiceConnection serviceConnection;
   private VisualizerSurfaceListener surfaceListener;
   private RecordService.SpectrumListener recordCallback;

   /**
    * Builds the one-element palette and the spectrum listener once, so the same listener is handed
    * to every RecordService binding.
    */
   public MicFragment() {
    this.colors = new int[1];
    this.recordCallback = new RecordService.SpectrumListener() {
         @Override
         public void onSpectrum(int rgb, float brightness, byte[] spectrum) {
            // With all devices on, a palette colour is picked at random; otherwise the spectrum
            // colour itself is sent.
            if(MicFragment.this.colorAutoUpdate) {
               if(MicFragment.this.getTabActivity() == null) {
                  return;
               }

               if(MicFragment.this.getTabActivity().isAllOn()) {
                  MicFragment.this.sendRandomEffect(rgb, brightness);
               } else {
                  MicFragment.this.sendRgb(rgb);
               }
            }

            // Frames without spectrum data still send colours above but draw nothing.
            if(spectrum == null) {
               return;
            }

            // Scale the spectrum by the correction slider before drawing it
            float ratio = (float)MicFragment.this.correctionSeekBar.getProgress() / 45.0F;
            // Example: progress 90 gives 2.0, bumped to 2.5; progress 45 gives exactly 1.0 and is
            // left as is, so only settings above 45 get the extra boost.
            if(ratio > 1.0F) {
               ratio += 0.5F;
            }

            for(int i = 0; i < spectrum.length; ++i) {
               // Each byte is read unsigned (0 to 255), scaled, then capped at 127; for example
               // 0x40 (64) at ratio 2.5 gives 160, which is stored as 127.
               int val = (int)((float)(spectrum[i] & 255) * ratio);
               if(val > 127) {
                  val = 127;
               } else if(val < -128) {
                  val = -127;
               }

               spectrum[i] = (byte)val;
            }

            // The scaled values overwrite the listener's own array before it is wrapped in the
            // frame.
            AudioFrame frame = new AudioFrame(spectrum, 0, spectrum.length / 2);
            MicFragment.this.surfaceListener.submitFrame(frame);
         }
      };
   }

   /**
    * Used when not all devices are on. Color.rgb rebuilds the value with full alpha, so a
    * half-transparent 0x80FF0000 goes out as 0xFFFF0000.
    */
   private void sendRgb(int rgb) {
      int r = Color.red(rgb);
      int g = Color.green(rgb);
      int b = Color.blue(rgb);
      // Colours with any channel on one of these grey levels are skipped
      if(r != 221 && g != 221 && b != 221 && r != 204 && g != 204 && b != 204 && r != 187 && g != 187 && b != 187 && r != 153 && g != 153 && b != 153 && r != 136 && g != 136 && b != 136 && r != 86 && g != 86 && b != 86 && this.getTabActivity() != null) {
         this.getTabActivity().sendSceneIndex(Color.rgb(r, g, b));
      }

   }

   /**
    * Used when all devices are on: it picks a random palette entry and sends it with
    * sendPairValue(..., 20). Modes 0, 1 and 2 scale the pick by the intensity through
    * ColorUtils.applyBrightness and mode 3 sends it unscaled; every mode sends only when intensity
    * is at least 0.5, so quieter frames produce nothing. The caller has already checked
    * getTabActivity for null.
    */
   private void sendRandomEffect(int rgb, float intensity) {
      // An empty palette (the device reported only black slots) has nothing to pick from.
      if(this.colors.length == 0) {
         return;
      }
      int r = Color.red(rgb);
      int g = Color.green(rgb);
      int b = Color.blue(rgb);
      // Colours with any channel on one of these grey levels are skipped
      if(r != 221 && g != 221 && b != 221 && r != 204 && g != 204 && b != 204 && r != 187 && g != 187 && b != 187 && r != 153 && g != 153 && b != 153 && r != 136 && g != 136 && b != 136 && r != 86 && g != 86 && b != 86) {
         int targetColor;
         switch(this.mode) {
         case -1:
         default:
            return;
         case 0:
            if(intensity >= 0.5D) {
               // nextInt needs a positive bound, which the empty-palette return above guarantees.
               targetColor = this.colors[(new Random()).nextInt(this.colors.length)];
               rgb = ColorUtils.applyBrightness(targetColor, intensity);
               this.getTabActivity().sendPairValue(rgb, 20);
            }
            break;
         case 1:
            if(intensity >= 0.5D) {
               targetColor = this.colors[(new Random()).nextInt(this.colors.length)];
               rgb = ColorUtils.applyBrightness(targetColor, intensity);
               this.getTabActivity().sendPairValue(rgb, 20);
            }
            break;
         case 2:
            rgb = ColorUtils.applyBrightness(this.colors[(new Random()).nextInt(this.colors.length)], intensity);
            if(intensity >= 0.5D) {
               this.getTabActivity().sendPairValue(rgb, 20);
               return;
            }
            break;
         case 3:
            // Unlike modes 0 to 2, the palette colour goes out at full strength.
            rgb = this.colors[(new Random()).nextInt(this.colors.length)];
            if(intensity >= 0.5D) {
               this.getTabActivity().sendPairValue(rgb, 20);
               return;
            }
         }

      }
   }

   /**
    * Applies a music mode on screen and on the device. Auto colour is paused, the mode is sent 500
    * ms later and auto colour resumes at 1000 ms, which gives the mode command a window free of
    * spectrum colour sends. An unknown value shows the breathe label but is still stored and sent
    * as is: 7 leaves mode at 7, so sendRandomEffect stays silent.
    */
   final void setMusicMode(int mode) {
      Log.i(TAG, "changeMode: " + mode);
      this.colorAutoUpdate = false;
      switch(this.mode = mode) {
      case 0:
      default:
         this.musicModeButton.setText(R.string.txt_breathe);
         this.strobeMode = false;
         this.breatheMode = true;
         break;
      case 1:
         this.musicModeButton.setText(R.string.txt_gradual);
         this.strobeMode = false;
         this.breatheMode = false;
         break;
      case 2:
         this.musicModeButton.setText(R.string.txt_transition);
         this.strobeMode = false;
         this.breatheMode = false;
         break;
      case 3:
         this.musicModeButton.setText(R.string.txt_Strobe);
         this.strobeMode = true;
         this.breatheMode = false;
      }

      App.getMainHandler().postDelayed(() -> {
         this.sendMode(mode);
      }, 500L);
      App.getMainHandler().postDelayed(() -> {
         this.enableColorUpdate();
      }, 1000L);
   }

   /**
    * On API 23 and later, an ungranted RECORD_AUDIO (checkSelfPermission not 0, which is
    * PERMISSION_GRANTED) triggers a request with code 110 and returns; onRequestPermissionsResult
    * then starts the service if it is granted. Earlier versions start the service directly.
    */
   @TargetApi(23)
   private void checkMicPermission() {
      if(Build.VERSION.SDK_INT >= 23) {
         String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
         if(this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            this.requestPermissions(permissions, 110);
            return;
         }
      }

      this.startRecordService();
   }

   /**
    * Ends phone-microphone capture: it turns music mode off on the current connection, drops the
    * binder and unbinds. The connection is nulled after unbinding, so repeated calls from hiding,
    * destroying or switching microphones do not unbind twice. 50 ms later a zero frame is drawn so
    * the visualizer does not keep the last bars.
    */
   private void stopMic() {
      ZLog.logDebug("FragmentMic close");
      if(ConnectionManager.getCurrent() != null) {
         ConnectionManager.getCurrent().changeMusicMode(false);
      }

      if(this.recordBinder != null) {
         this.recordBinder = null;
      }

      if(this.getTabActivity() != null) {
         this.getTabActivity().setStopQueryOnStop(true);
         if(this.serviceConnection != null) {
            this.getTabActivity().unbindService(this.serviceConnection);
            this.serviceConnection = null;
         }
      }

      App.getMainHandler().postDelayed(() -> {
         this.sendBlankFrame();
      }, 50L);
   }

   /**
    * Loads the device state and hands it to parseState, showing the loading indicator until a
    * result or error arrives. With no online device it returns without a request.
    */
   private void fetchState() {
      Log.i(TAG, "getState: ");
      BaseDeviceInfo device = this.getTabActivity().getOnlineDevice();
      if(device == null) {
         return;
      }

      Observable worker;
      Consumer onSuccess;
      Consumer onFailure;
      // Remote-only devices are queried through the web service, and the command and its code (66
      // or 5) depend on remoteCapable. The reply is a hex string decoded in onDataReceived;
      // failures fall back to restoreState.
      if(device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
         this.getTabActivity().showLoading();
         byte[] cmd = CommandBuilder.buildSceneToggle(true, this.remoteCapable);
         worker = WebServiceClient.sendRequestCommand(device.getMacAddress(), cmd, this.remoteCapable?66:5);
         onSuccess = (data) -> {
            this.onDataReceived((String)data);
         };
         onFailure = new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
               MicFragment.this.getTabActivity().dismissLoading();
               MicFragment.this.restoreState();
            }
         };
         worker.subscribe(onSuccess, onFailure);
      } else {
         // Other devices are queried on a background thread through AsyncTaskRunner; onResponse
         // receives a Result2, and onError falls back to restoreState.
         this.getTabActivity().showLoading();
         worker = Observable.create((emitter) -> {
            this.emitDeviceInfo(emitter);
         });
         worker = AsyncTaskRunner.run(worker);
         onSuccess = (response) -> {
            this.onResponse(response);
         };
         onFailure = (e) -> {
            this.onError((Throwable)e);
         };
         worker.subscribe(onSuccess, onFailure);
      }

   }

   /**
    * Switches the connection into music mode and binds RecordService with flag 1
    * (Context.BIND_AUTO_CREATE), which creates the service if needed. The connection object is
    * made once and reused, and stopMic uses it to unbind.
    */
   private void startRecordService() {
      if(ConnectionManager.getCurrent() != null) {
         ConnectionManager.getCurrent().changeMusicMode(true);
      }

      Intent serviceIntent = new Intent(this.activity, RecordService.class);
      if(this.serviceConnection == null) {
         this.serviceConnection = new MicServiceConnection();
      }

      // Records which tab kind started the session in App.sessionCounter: 1 for the bulb activity,
      // 2 for the RGB activity, and unchanged for any other.
      if(this.activity instanceof ActivityTabForBulb) {
         App.getInstance().sessionCounter = 1;
      } else if(this.activity instanceof ActivityTabForRGB) {
         App.getInstance().sessionCounter = 2;
      }

      this.getTabActivity().bindService(serviceIntent, this.serviceConnection, 1);
   }

   /**
    * Finds the views, sets up the visualizer and wires every control; onViewCreated calls it
    * before any state is fetched.
    */
   private void initViews(View view) {
      // remoteCapable becomes false as soon as one device has LED version below 2, and true if all
      // have 2 or more; with no devices it keeps its previous value.
      for(BaseDeviceInfo device : this.getTabActivity().getDevices()) {
         if(device.getDeviceInfo().getLedVersion() < 2) {
            this.remoteCapable = false;
            break;
         }

         this.remoteCapable = true;
      }

      this.appMicSelected = false;
      this.micPlaying = false;
      this.correctionSeekBar = (SeekBar)view.findViewById(R.id.f_mic_seekBarCorrection);
      this.textureView = (TextureView)view.findViewById(R.id.gl_view);
      this.playButton = (ImageView)view.findViewById(R.id.iv_play);
      this.appMicIcon = (ImageView)view.findViewById(R.id.iv_app_mic);
      this.deviceMicIcon = (ImageView)view.findViewById(R.id.iv_device_mic);
      this.appMicLabel = (TextView)view.findViewById(R.id.tv_app_mic);
      this.deviceMicLabel = (TextView)view.findViewById(R.id.tv_device_mic);
      this.noteText = (TextView)view.findViewById(R.id.tv_note);
      this.musicModeButton = (Button)view.findViewById(R.id.button_music_mode);
      this.textureView = (TextureView)view.findViewById(R.id.gl_view);
      // The visualizer size is half the largest capture size, capped at 512: a maximum of 1024
      // gives 512 and then 256, and a maximum of 256 gives 128.
      int[] range = Visualizer.getCaptureSizeRange();
      int captureSize = range[1];
      int maxSize = captureSize > 512?512:captureSize;
      this.surfaceListener = new VisualizerSurfaceListener(this.getTabActivity(), maxSize / 2);
      this.textureView.setSurfaceTextureListener(this.surfaceListener);
      this.textureView.addOnLayoutChangeListener((v, left, top1, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
         this.onLayoutChanged(v, left, top1, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
      });
      this.textureView.requestLayout();
      // Starts on the device microphone without scheduling a send.
      this.selectMic(false, false);
      // A stored value of -1 means no correction has been saved, so the slider keeps its layout
      // default.
      int micCorrection = AppPrefs.getInstance().getInt("MicphoneCorrection", -1);
      if(micCorrection != -1) {
         this.correctionSeekBar.setProgress(micCorrection);
      }

      this.surfaceListener.setCallback(new VisualizerCallback() {
         @Override
         public void onSurfaceAvailable(Context context, int width, int height) {
            this.dispatch(new VisualizerEvent(context, width, height));
         }
      });
      this.playButton.setOnClickListener((v) -> {
         this.onPlayClicked(v);
      });
      view.findViewById(R.id.ll_app_mic).setOnClickListener((v) -> {
         this.onAppMicClicked(v);
      });
      view.findViewById(R.id.ll_device_mic).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MicFragment.this.selectMic(false, true);
         }
      });
      view.findViewById(R.id.color_board).setOnClickListener((v) -> {
         this.showColorBoard(view, v);
      });
      this.correctionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(MicFragment.this.recordBinder != null) {
               MicFragment.this.recordBinder.setSensitivity(progress);
            }

         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the value is persisted and, with the device microphone chosen, a send is
            // scheduled so the new correction reaches the device command.
            AppPrefs.getInstance().saveInt("MicphoneCorrection", seekBar.getProgress());
            if(!MicFragment.this.appMicSelected) {
               MicFragment.this.scheduleSend();
            }

         }
      });
      // Devices without remote capability hide the mode button and the colour board (8 is
      // View.GONE).
      if(!this.remoteCapable) {
         this.musicModeButton.setVisibility(8);
         view.findViewById(R.id.color_board).setVisibility(8);
      }

      this.musicModeButton.setOnClickListener((v) -> {
         this.showModeMenu(view, v);
      });
   }

   private void sendMode(int mode) {
      this.getTabActivity().sendPValue(mode, true);
   }

   private void enableColorUpdate() {
      this.colorAutoUpdate = true;
   }

   /**
    * Draws silence: 128 zero bytes are submitted the same way as a spectrum frame. The null check
    * matters because stopMic can run from a visibility change before initViews has created the
    * listener.
    */
   private void sendBlankFrame() {
      if(this.surfaceListener != null) {
         byte[] data = new byte[128];

         for(int i = 0; i < data.length; ++i) {
            data[i] = 0;
         }

         AudioFrame frame = new AudioFrame(data, 0, data.length / 2);
         this.surfaceListener.submitFrame(frame);
      }

   }

   /**
    * Success on the remote path: clears loading, decodes the hex reply to bytes and parses it.
    */
   private void onDataReceived(String data) {
      this.getTabActivity().dismissLoading();
      byte[] bytes = HexUtils.hexToBytes(data);
      this.parseState(bytes);
   }

   private void emitDeviceInfo(ObservableEmitter emitter) {
      emitter.onNext(DeviceQueries.getBytesByFlags(this.getTabActivity().getOnlineDevice(), 3000, false, this.remoteCapable));
   }

   /**
    * Result on the local path: a non-zero code or missing data falls back to restoreState instead
    * of parsing, and the loading indicator is dismissed either way.
    */
   private void onResponse(Object response) {
      Result2 msg = (Result2)response;
      byte[] data = (byte[])msg.getData();
      if(msg.getCode() != 0 || data == null) {
         this.restoreState();
      } else {
         this.parseState(data);
      }

      this.getTabActivity().dismissLoading();
   }

   private void onError(Throwable e) {
      this.getTabActivity().dismissLoading();
      this.restoreState();
   }

   /**
    * Passes the view's new size to the visualizer on each layout change, with null as the
    * SurfaceTexture argument.
    */
   private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      this.surfaceListener.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
   }

   private void onPlayClicked(View v) {
      this.togglePlay();
   }

   /**
    * The phone microphone cannot be chosen while any remote device is present; a toast is shown
    * instead.
    */
   private void onAppMicClicked(View v) {
      if(this.getTabActivity().getRemoteDevices().size() > 0) {
         this.getTabActivity().showToastRes(R.string.str_mic_remote);
      } else {
         this.selectMic(true, true);
      }

   }

   /**
    * Opens the colour board seeded with the current palette; confirming replaces colors and sends
    * the new palette.
    */
   private void showColorBoard(View view, View v) {
      (new ColorBoardDialog(this, this.getContext(), this.colors)).show2(view);
   }

   /**
    * Lists the four modes as values 0 to 3. ModeSelectDialog passes the chosen row index to
    * setMusicMode, so the order here must match the mode numbers.
    */
   private void showModeMenu(View view, View v) {
      ActionSheetPopup actionSheetPopup = new ModeSelectDialog(this, this.activity);
      ArrayList<ListValueItem> stringList = new ArrayList<>();
      stringList.add(new ListValueItem(0, this.getString(R.string.txt_breathe)));
      stringList.add(new ListValueItem(1, this.getString(R.string.txt_gradual)));
      stringList.add(new ListValueItem(2, this.getString(R.string.txt_transition)));
      stringList.add(new ListValueItem(3, this.getString(R.string.txt_Strobe)));
      actionSheetPopup.setItems(stringList);
      actionSheetPopup.show2(view);
   }

   /**
    * Pushes the whole microphone setup: the palette first, then one command for local devices and,
    * only when remote devices exist, one for them. The on flag is true only when the device
    * microphone is chosen and playing, so selecting the phone microphone turns device-side
    * listening off. Afterwards every local and remote device is marked with LED status 98.
    */
   private void sendMicState() {
      this.getTabActivity().sendIntArray(this.colors, true);
      ArrayList<BaseDeviceInfo> localDevices = this.getTabActivity().getLocalDevices();
      ArrayList<BaseDeviceInfo> remoteDevices = this.getTabActivity().getRemoteDevices();
      DelayedPowerCommand localCommand = new DelayedPowerCommand(localDevices, !this.appMicSelected && this.micPlaying, this.correctionSeekBar.getProgress(), false);
      DelayedPowerCommand remoteCommand = remoteDevices.size() > 0?new DelayedPowerCommand(remoteDevices, !this.appMicSelected && this.micPlaying, this.correctionSeekBar.getProgress(), true):null;
      this.getTabActivity().sendDelayedCommands(localCommand, remoteCommand, false);

      for(BaseDeviceInfo device : localDevices) {
         device.setLedStatus((byte)98);
      }

      for(BaseDeviceInfo device : remoteDevices) {
         device.setLedStatus((byte)98);
      }

   }

   /**
    * Starts phone capture after the permission check, or stops it; every caller passes
    * appMicSelected && micPlaying.
    */
   private void setMicActive(boolean audio) {
      if(audio) {
         this.checkMicPermission();
      } else {
         this.stopMic();
      }

   }

   /**
    * Flips the play state, updates the icon, schedules the device command and starts or stops
    * phone capture to match.
    */
   private void togglePlay() {
      this.micPlaying = !this.micPlaying;
      this.playButton.setImageResource(this.micPlaying?R.drawable.play:R.drawable.stop);
      this.scheduleSend();
      this.setMicActive(this.appMicSelected && this.micPlaying);
   }

   /**
    * Sends the current state again without flipping it; used after state loading and by
    * restoreState.
    */
   private void play() {
      this.scheduleSend();
      this.setMicActive(this.appMicSelected && this.micPlaying);
   }

   /**
    * Fallback after a failed fetch: on capable devices it applies the last known mode again and,
    * if playing, sends the state again, so the device matches the screen.
    */
   private void restoreState() {
      if(this.remoteCapable && this.mode != -1) {
         this.setMusicMode(this.mode);
      }

      if(this.micPlaying) {
         this.play();
      }

   }

   /**
    * Posts sendMicState 500 ms later; each call posts its own send, so quick repeats are not
    * merged.
    */
   private void scheduleSend() {
      App.getMainHandler().postDelayed(() -> {
         this.sendMicState();
      }, 500L);
   }

   /**
    * An app value of true selects the phone microphone. The icons and labels swap, a send is
    * scheduled only when asked for, and phone capture runs only if the phone microphone is
    * selected and playing.
    */
   private void selectMic(boolean app, boolean send) {
      this.appMicSelected = app;
      this.appMicIcon.setImageResource(app?R.drawable.microphone_blue:R.drawable.microphone_grey);
      this.deviceMicIcon.setImageResource(app?R.drawable.microphone_grey:R.drawable.microphone_blue);
      // -16396299 (ARGB) is the selected highlight; the unselected label is grey.
      this.appMicLabel.setTextColor(app?-16396299:Color.GRAY);
      this.deviceMicLabel.setTextColor(app?Color.GRAY:-16396299);
      this.noteText.setText(this.getString(app?R.string.str_app_mic:R.string.str_device_mic));
      if(send) {
         this.scheduleSend();
      }

      this.setMicActive(app && this.micPlaying);
   }

   /**
    * Reads the state reply: byte 3 is the correction (unsigned), and on capable devices byte 4 is
    * the mode and bytes 5 to 64 hold 20 RGB triplets. It therefore needs at least 65 bytes when
    * remoteCapable and 4 otherwise. Without remote capability the palette is left as it was.
    */
   private void parseState(byte[] data) {
      byte thirdByte = data[2];
      int progress = data[3] & 255;
      int[] result = new int[20];
      if(this.remoteCapable) {
         int mode = data[4] & 255;
         // The first reply adopts the device's mode; later replies keep the locally chosen mode
         // and send it back to the device.
         if(this.mode == -1) {
            this.setMusicMode(mode);
         } else {
            this.setMusicMode(this.mode);
         }

         // Up to 20 RGB triplets follow; black entries are left out
         int colorCount = 0;

         // Example: triplets (255,0,0), (0,0,0), (0,0,255) followed by 17 black ones give colors
         // of length 2, red then blue.
         for(int i = 0; i < 60; i += 3) {
            int rgb = Color.rgb(data[5 + i] & 255, data[6 + i] & 255, data[7 + i] & 255);
            // Opaque black marks an unused slot. If all 20 slots are black,
            // colors becomes empty.
            if(rgb != Color.BLACK) {
               result[colorCount++] = rgb;
            }
         }

         this.colors = Arrays.copyOfRange(result, 0, colorCount);
      }

      this.correctionSeekBar.setProgress(progress);
      // A playing session is sent again so the device gets the freshly loaded values.
      if(this.micPlaying) {
         this.play();
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 121 is the code used when sending the user to the app settings screen; on return the
      // permission is checked again and the service starts if it is now granted.
      if(requestCode == 121) {
         if(Build.VERSION.SDK_INT >= 23 && this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
            this.startRecordService();
         }

      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_double_mic, null);
   }

   @Override
   public void onDestroyView() {
      // Cleared first so a later visible hint does not fetch into a torn-down view; stopMic then
      // releases the service.
      this.viewCreated = false;
      this.stopMic();
      super.onDestroyView();
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      ZLog.logVerboseTag("aaa", "setUserVisibleHint");
      this.userVisible = isVisibleToUser;
      // Hiding the tab stops phone capture. Showing it fetches state again, but only once the view
      // exists; otherwise onViewCreated does it.
      if(!isVisibleToUser) {
         this.stopMic();
      } else if(this.viewCreated) {
         this.fetchState();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // While a service connection exists, the activity is told not to stop its query on stop;
      // stopMic sets the opposite when capture ends.
      if(this.serviceConnection != null) {
         this.getTabActivity().setStopQueryOnStop(false);
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // 110 matches the request made in checkMicPermission.
      if(requestCode == 110) {
         if(grantResults.length > 0 && grantResults[0] == 0) {
            this.startRecordService();
         } else if(!this.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
            String title = this.getString(R.string.permission_apply);
            String message = this.getString(R.string.apply_permission_message);
            this.activity.showYesNoDialog(title, message, new ActivityBase.BooleanCallback() {
               @Override
               public void onResult(boolean result) {
                  if(result) {
                     Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
                     Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                     MicFragment.this.startActivity(intent);
                     // Request code 121 brings the result back to onActivityResult.
                     MicFragment.this.startActivityForResult(intent, 121);
                  }

               }
            });
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Views are wired before fetchState so parseState can set the slider and mode button;
      // viewCreated is set last.
      this.initViews(view);
      if(this.userVisible) {
         this.fetchState();
      }

      this.viewCreated = true;
   }

   /**
    * Connects RecordService to this fragment: on connect it stores the binder, installs the
    * spectrum listener that drives onSpectrum and applies the current slider value as sensitivity.
    * Disconnection leaves the binder as it is.
    */
   class MicServiceConnection implements ServiceConnection {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder binder) {
         if(binder != null) {
            MicFragment.this.recordBinder = (RecordService.RecordBinder)binder;
            if(MicFragment.this.recordCallback != null) {
               MicFragment.this.recordBinder.setListener(MicFragment.this.recordCallback);
            }

            MicFragment.this.recordBinder.setSensitivity(MicFragment.this.correctionSeekBar.getProgress());
         }

      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
      }
   }
}
