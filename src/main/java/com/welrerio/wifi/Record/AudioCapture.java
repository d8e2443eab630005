/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on its own thread and hands each buffer,
 * converted to shorts, to an AudioFrameListener. start2 launches the thread, run creates and
 * drives the AudioRecord while running is true, and stop clears the flag and joins the thread;
 * release also frees a recorder that is still held. The running flag and audioRecord are shared
 * between the caller's thread and the capture thread.
 */
package com.welrerio.wifi.Record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.util.Log;

public class AudioCapture implements Runnable {
    private final AudioCapture.AudioFrameListener listener;
    int totalBytesRead = 0;
    private Thread thread;

    private Visualizer visualizer;

    private AudioRecord audioRecord = null;

    private int bufferSize = 0;

    public boolean isRecording() {
        return running;
    }

    private boolean running;

    public AudioCapture(AudioFrameListener listener) {
        super();
        this.listener = listener;
        //初始化录音
        this.bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_CONFIGURATION_MONO);
    }

    public void release() {
        stop();
        if (audioRecord != null) {
            audioRecord.release();
        }
    }

    public static short[] toShortArray(byte[] source) {
        // Little-endian: the low byte comes first, e.g. bytes 0x34, 0x12 give 0x1234; an odd
        // trailing byte is dropped by the shift.
        short[] ret = new short[source.length >> 1];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = (short) ((255 & source[i * 2]) | ((255 & source[i * 2 + 1]) << 8));
        }
        return ret;
    }

    public void start2() {
        // The guard keeps a second call from starting another capture thread while one runs.
        if (!running) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        Log.i("Welrerio", "stop: ");
        try {
            if (visualizer != null) {
                visualizer.release();
            }
            // Stops the recorder first, then clears running and waits for run to leave its loop,
            // so the listener gets no more frames once stop returns.
            if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }

            if (running) {
                running = false;
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        final byte[] realBuffer = new byte[this.bufferSize];
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            audioRecord.startRecording();

            while(running) {
                int bytesRead = audioRecord.read(realBuffer, 0, this.bufferSize);

                totalBytesRead += bytesRead;
                // The whole buffer is converted on every pass, and the listener runs on this
                // capture thread.
                listener.processAudioFrame(toShortArray(realBuffer));
            }

            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        } catch(Throwable t) {
            // On any failure the flag is cleared so isRecording reports false and start2 can start
            // again, and the recorder is released.
            Log.e("Welrerio", "capture failed", t);
            running = false;
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    /**
     * 监听音频
     */
    public static interface  AudioFrameListener {
        void processAudioFrame(short[] tt);
    }
}
