/*
 * Captures 16-bit PCM from the microphone at 44100 Hz on a background thread and hands each buffer
 * to a listener, along with FFT data computed from it. start spawns the thread that runs the read
 * loop, which continues while the volatile mRunning flag is set. stop clears the flag and joins
 * that thread, and release also frees the recorder. The listener is called on the capture thread
 * once per read.
 */
package com.welrerio.welrerio_microphone.plugin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.welrerio.welrerio_microphone.plugin.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class MicrophoneInput implements Runnable {
    private static final String TAG = "Welrerio";
    // Listener
    private final MicrophoneInputListener mListener;
    // Audio Constants
    private static final int RECORDER_AUDIO_ENCONDING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_CHANNELS = 2;
    private static final int RECORDER_SAMPLERATE = 44100;
    private volatile boolean mRunning;
    private Thread mThread;
    private AudioRecord recorder = null;
    // Minimum recording buffer size
    private int bufferSize = 0;
    // Total number of samples read from the start
    int mTotalSamples = 0;

    private FftFactory fftFactory;

    public MicrophoneInput(MicrophoneInputListener listener) {
        fftFactory = new FftFactory();
        mListener = listener;
        // bufferSize is the platform minimum, in bytes, and it sizes both the recorder and each
        // read in run.
        bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,RECORDER_CHANNELS, RECORDER_AUDIO_ENCONDING);
    }

    private void notifyData(byte[] byteBuffer, byte[] data) {
        // The FFT is computed from the sample bytes, while the listener also receives the raw read
        // buffer unchanged.
        List fftData = fftFactory.makeFftData(data);//fft
        mListener.processAudioFrame(byteBuffer, fftData);
    }


    public boolean isRunning() {
        return mRunning;
    }

    public void release() {
        stop();
        if (recorder != null) {
            recorder.release();
        }
    }

    // Main loop
    @Override
    public void run() {
        byte[] byteBuffer = new byte[bufferSize];
        short[] shortBuffer = new short[bufferSize];
        int nRead;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,RECORDER_SAMPLERATE,RECORDER_CHANNELS, RECORDER_AUDIO_ENCONDING, bufferSize);
            recorder.startRecording();
            while (mRunning) {
                nRead = recorder.read(byteBuffer, 0, bufferSize);
                // A negative error code from read counts as zero bytes, and an odd byte count
                // drops its last byte: reading 3529 bytes gives 1764 samples.
                int nShorts = Math.max(nRead, 0) / 2;
                // The bytes are read as shorts in the device's native order, and only the first
                // nShorts are copied. The rest of shortBuffer keeps earlier data, which the copyOf
                // below leaves out.
                ByteBuffer.wrap(byteBuffer, 0, nShorts * 2).order(ByteOrder.nativeOrder()).asShortBuffer().get(shortBuffer, 0, nShorts);
                // Accumulates the value returned by the byte read.
                mTotalSamples += nRead;
                byte[] shortByteView = ByteUtils.toBytes(Arrays.copyOf(shortBuffer, nShorts));
                notifyData(byteBuffer, shortByteView);
            }
            // This is reached only after stop clears mRunning. recorder is set to null so that
            // release does not release it a second time.
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Throwable x) {
            Log.i("mic", "error: "+x.getMessage());
            mRunning = false;
        }
    }

    public void setTotalSamples(int mTotalSamples) {
        this.mTotalSamples = mTotalSamples;
    }

    // Start microphone listening loop
    public void start() {
        // The flag check prevents a second capture thread from starting when start is called while
        // one is already running.
        if(!mRunning) {
            mRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    // Stops from running
    public void stop() {
        Log.i(TAG, "stop: ");

        try {
            if (recorder != null && recorder.getRecordingState() == 3){
                recorder.stop();
            }
            // Joining makes stop wait until run has left its loop and freed the recorder, so a
            // release that follows sees recorder as null unless run failed.
            if(mRunning){
                mRunning = false;
                this.mThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Get total number of samples read
    public int totalSamples() {
        return mTotalSamples;
    }

    // Listener
    public interface MicrophoneInputListener {
        void processAudioFrame(byte[] byteBuffer, List fftData);
    }
}
