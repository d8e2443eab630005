/*
 * Copies logcat output for one tag into a file on external storage. The single shared instance
 * fixes the directory and a timestamped file name when it is built. start does nothing unless the
 * static enabled flag is true; otherwise it launches a thread that clears logcat, writes a device
 * header and appends every line from a filtered logcat process.
 */
package app.util;

import android.os.Environment;

import com.welrerio.wifi.Common.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLogger {
    static Object lock = new Object();
    static DebugLogger instance;
    static boolean enabled = false;
    Thread logThread;
    /**
     * Used only in the constructor, so every start on one instance appends to the same file.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
    String logDir, logFileName;
    /**
     * Set by the thread started in start and read by release, so a release before that thread has
     * launched logcat has nothing to destroy.
     */
    Process logcatProcess = null;

    public DebugLogger() {
        logDir = Environment.getExternalStorageDirectory().getPath() + "/Magic Home Debug/";
        ensureDir(logDir);
        logFileName = "log-" + dateFormat.format(new Date()) + ".log";
    }
    public static DebugLogger getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new DebugLogger();
            return instance;
        }
    }
    private static boolean ensureDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdirs())
                return false;
        }
        return true;
    }
    public void start() {
        if (!enabled)
            return;
        logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears earlier buffered lines so the file holds only this session; a failure
                    // here is ignored.
                    Runtime.getRuntime().exec("logcat -c");
                } catch (Exception ex) {}
                try {
                    App current = App.getInstance();
                    File f1 = new File(logDir, logFileName);
                    FileOutputStream fos = new FileOutputStream(f1, true);
                    fos.write(("androidOSVer:" + current.osVersion + "\r\n").getBytes());
                    fos.write(("phoneMODEL:" + current.deviceModel + "\r\n").getBytes());
                    fos.write(("AppVerName:" + current.getVersionName() + "\r\n").getBytes());
                    fos.flush();
                    fos.close();
                    // -v time adds timestamps, and -s keeps only the tag that ZLog's logError and
                    // logDebug write under, silencing every other tag.
                    String[] cmd = { "logcat", "-v", "time", "-s", "Lumora" };
                    logcatProcess = Runtime.getRuntime().exec(cmd);
                    BufferedReader br = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
                    String line;
                    // The file is reopened in append mode for each line, so each line reaches disk
                    // before the next read. readLine blocks until logcat prints and returns null
                    // once the process ends.
                    while ((line = br.readLine()) != null) {
                        File f = new File(logDir, logFileName);
                        FileOutputStream fos1 = new FileOutputStream(f, true);
                        fos1.write((line + "\r\n").getBytes());
                        fos1.flush();
                        fos1.close();
                    }
                    File f = new File(logDir, logFileName);
                    FileOutputStream fos1 = new FileOutputStream(f, true);
                    fos1.write("Log Stop\r\n".getBytes());
                    fos1.flush();
                    fos1.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        logThread.start();
    }

    /** Stops capturing: ends the logcat process, which lets the reading thread write "Log Stop" and finish. */
    public void release() {
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
    }
}
