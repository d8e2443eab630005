/*
 * Bound service that turns live microphone input into a color, a brightness fraction and a
 * 128-byte spectrum for a listener. onCreate starts a VolumeMeter, a ColorCycler and an 8-second
 * reset timer, then goes foreground. Each volume reading arrives on the main thread and is clamped
 * to -0.3..1.2. It widens the running minLevel/maxLevel range and is mapped through ColorUtils
 * into a percent that sets the brightness of the cycler's current color. It is then sent together
 * with the spectrum of the same samples. Clients steer it through RecordBinder, and onUnbind stops
 * everything and drops the listener.
 */
package com.welrerio.wifi.Record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabBase;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;

import app.util.ZLog;
import math.Complex;
import util.ColorUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends Service {

    private RecordBinder binder;

    private SpectrumListener spectrumListener;

    private ColorCycler recorder;

    private VolumeMeter volumeMeter;

    Timer timer;

    /**
     * These start inverted (min at the top of the clamp range, max at the bottom) so the first
     * clamped reading sets both; setSensitivity and the reset timer restore these values.
     */
    float minLevel = 1.2F;
    float maxLevel = -0.3F;

    //绑定服务的方法，简化应用层对服务进行操作
    public class RecordBinder extends Binder {
        public void setSensitivity(int value) {
            RecordService.this.setSensitivity(value);
        }
        public void setColors(int[] colors){
            RecordService.this.recorder.colors=colors;
        }

        public void setListener(SpectrumListener listener) {
            spectrumListener=listener;
        }
    }

    /**
     * Called on the main thread once per audio frame; spectrum is null when the frame is too short
     * or the transform fails.
     */
    public interface SpectrumListener{
        void onSpectrum(final int color, final float percent, final byte[] spectrum);
    }

    /**
     * 快速傅立叶变换
     */
    public static Complex[] fft(Complex[] x) {

        // Recursive radix-2 transform: it splits the input into even and odd samples, transforms
        // each half, then combines them with the twiddle factor e^(-2πik/N). q is reused for the
        // odd half because fft(q) has already returned its result in a new array. Lengths must
        // halve evenly down to 1, e.g. 512 → 256 → … → 1 works, while any odd length above 1
        // throws.
        int N = x.length;
        if(N == 1){
            return new Complex[]{x[0]};

        }
        // 一定要2的n次方,才能做分治
        if (N % 2 != 0) {
            throw new IllegalArgumentException("n is not a power of 2");
        }


        // fft of even terms
        Complex[] q = new Complex[N/2];
        for(int k = 0; k < N/2; k++){
            q[k] = x[2*k];
        }
        Complex[] qt = fft(q);

        // fft of odd terms
        for(int k = 0; k < N/2; ++k){
            q[k] = x[2*k + 1];
        }
        Complex[] rt = fft(q);

        // combine
        Complex[] y = new Complex[N];
        for(int k = 0; k < N/2; ++k){
            double kth = -2 * k * Math.PI / N;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth));

            y[k] =  qt[k].plus(wk.times(rt[k]));
            y[k + N/2] = qt[k].minus(wk.times(rt[k]));
        }
        return y;
    }

    /**
     * 频谱
     * @param in 输入数据 双精度
     */

    public static double[] computeSpectrum(double[] in,int Mag) {
        // Returns the first n/2 magnitudes of the transform, each scaled as |X[k]| / n × 2 × Mag,
        // so 512 input samples give 256 bins; a single sample is returned unchanged.
        if (in.length == 1) return in;
        //快速傅立叶变换
        Complex[] fft=new Complex[in.length];
        for(int i=0;i<in.length;i++){
            fft[i]=new Complex(in[i],0);
        }
        int fftlen=fft.length/2;
        //频谱
        double[] power=new double[fftlen];
        fft=fft(fft);
        for(int i=0;i<fftlen;i++){
            double x=Math.pow(fft[i].re(),2);
            double y=Math.pow(fft[i].im(),2);
            double P=Math.sqrt(x + y)/ in.length*2;
            power[i]=P*Mag;
        }
        return power;
    }


    private double maxValue(double[] valueArr){
        double result=0;
        for(int i=0;i<valueArr.length;i++){
            if(valueArr[i]>result){
                result=valueArr[i];
            }
        }
        return result;
    }

    private byte[] toSpectrumBytes(short[] audioData) {
        if (audioData.length < 1024) return null;
        try {
            double[] dstArea = computeSpectrum(toDoubles(audioData),62);
            double[] valueSpectrum = new double[128];

            // Copies bins 16 to 143 into 128 slots. At 44100 Hz over 512 samples each bin spans
            // about 86 Hz, so slot 0 starts near 1.4 kHz. Low bins are damped (16–23 ×0.2, 24–35
            // ×0.4, 36–47 ×0.6), and any result below 1280 is cut by a further 0.6, e.g. bin 20 at
            // 5000 gives 1000, then 600.
            for (int i = 16; i < 144; i++) {
                if(i<24){
                    valueSpectrum[i-16] = dstArea[i] * 0.2;
                }else if(i<36){
                    valueSpectrum[i-16] = dstArea[i] * 0.4;
                }else if(i<48){
                    valueSpectrum[i-16] = dstArea[i] * 0.6;
                }else{
                    valueSpectrum[i-16] = dstArea[i];
                }
                if (valueSpectrum[i-16]<1280.0){
                    valueSpectrum[i-16] = valueSpectrum[i-16]*0.6;
                }
            }

            byte[] targetArea = new byte[128];
            double max = maxValue(valueSpectrum);
            // The divisor is 128 unless the peak tops 16384; then it is peak/128 + 2, so the peak
            // lands just under 128. For example, peak 32000 gives dip 252 and 126.98, stored as
            // 126. Values are non-negative magnitudes, so only the 127 clamp can apply.
            int dip=128;
            if (max > 16384) {
                dip=(int)(max/128.0)+2;
            }
            for (int i = 0; i < 128; ++i) {
                double value = valueSpectrum[i*1]/dip;
                if(value > 127.0) {
                    targetArea[i] = (byte)127;
                } else if(value < -128.0) {
                    targetArea[i] = (byte)-127;
                } else {
                    targetArea[i] = (byte)value;
                }
            }
            return targetArea;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private double[] toDoubles(short[] source) {
        // Only the first 512 samples are used, a length the fft accepts, so the source must hold
        // at least 512.
        double[] res = new double[512];
        for (int i = 0; i < 512; ++i) {
            res[i] = (double) source[i];
        }
        return res;
    }

    public void setSensitivity(int value) {
        //每次都重置最小最大值
        minLevel = 1.2F;
        maxLevel = -0.3F;
        if (volumeMeter != null) {
            volumeMeter.setSensitivity(value);
        }
    }

    public void startResetTimer() {
        if(timer != null) {
            timer.cancel();
            timer=null;
        }
        //每隔8秒重置一次
        timer=new Timer();
        // Runs immediately and then every 8 seconds, restoring the inverted min/max so brightness
        // follows recent loudness rather than all history; this timer thread writes the floats the
        // main thread reads.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                minLevel = 1.2F;
                maxLevel = -0.3F;
            }
        },0, 8000);
    }

    public void stopResetTimer(){
        if(timer != null) {
            timer.cancel();
            timer=null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new RecordBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //添加日志
        ZLog.logVerboseTag("aaa", "录音服务onCreate");
        volumeMeter = new VolumeMeter();
        volumeMeter.setListener(new VolumeMeter.VolumeListener() {
            @Override
            public void onVolume(VolumeMeter volumeMeter, float level, short[] audioData) {
                // Readings that arrive after onUnbind has cleared recorder are dropped.
                if (recorder == null) return;

                if (level < -0.3F) {
                    level = -0.3F;
                }
                if (level > 1.2F) {
                    level = 1.2F;
                }
                // Example: readings 0.2 then 0.8 make the range 0.2–0.8, and both bounds only
                // widen until the next reset.
                if(minLevel>level) {
                    minLevel=level;
                }
                if(maxLevel<level){
                    maxLevel=level;
                }
                float percent= ColorUtils.mapRange(minLevel,maxLevel,0.0F,1.0F,level);

                int color = ColorUtils.applyBrightness(recorder.getCurrentColor(), percent);

                if (spectrumListener!=null){
                    spectrumListener.onSpectrum(color, percent,toSpectrumBytes(audioData));
                }
            }
        });

        recorder = new ColorCycler();
        recorder.start();

        volumeMeter.start();

        startResetTimer();

        // startForeground is attempted only on Jelly Bean and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showNotification();
        }
    }

    private void showNotification() {
        // The tap target follows App's sessionCounter: 1 opens the bulb tabs, 2 the RGB tabs,
        // otherwise the base tabs.
        Intent actIntent = new Intent(this.getApplicationContext(), ActivityTabBase.class);
        if (App.getInstance().sessionCounter == 1) {
            actIntent = new Intent(this.getApplicationContext(), ActivityTabForBulb.class);
        } else if (App.getInstance().sessionCounter == 2) {
            actIntent = new Intent(this.getApplicationContext(), ActivityTabForRGB.class);
        }
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setContentIntent(PendingIntent.getActivity(this, 0, actIntent, PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(App.getResourceString(R.string.mic_service_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(App.getResourceString(R.string.mic_service_content)).setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = App.getResourceString(R.string.mic_service_mode);
            NotificationChannel channel = new NotificationChannel("com.welrerio.wifi.Record.channel", name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Without a NotificationManager the method returns before startForeground, so the
            // service does not go foreground.
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("com.welrerio.wifi.Record.channel");
        }

        Notification notify = builder.build();
        notify.defaults = Notification.DEFAULT_SOUND;

        // Id 999 keeps this apart from the other services' notifications.
        startForeground(999, notify);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Stops both timers and the microphone and clears the references; returning true asks the
        // system to call onRebind when a client binds again.
        stopResetTimer();
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }

        if (volumeMeter != null) {
            volumeMeter.stop();
            volumeMeter = null;
        }

        //清理监听
        spectrumListener=null;

        return true;
    }


}
