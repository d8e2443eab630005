/*
 * Takes over the default uncaught-exception handler to record crashes, and init must run before it
 * can act. init keeps the application context, saves the previous handler and installs this one.
 * On a crash, device details go into a shared Properties object, and a timestamped log holding
 * them and the stack traces is appended on external storage. Then either a crash dialog is shown
 * and the process exits, or the crash goes to the saved handler.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.CrashDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	
	/**
	 * Set only by init. When false, handleException returns false, so the crash goes to the saved
	 * handler if there is one.
	 */
	private boolean showCrashDialog = false;
	private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
	private static CrashHandler instance; // CrashHandler实例
	/**
	 * Kept across calls, and entries are overwritten rather than cleared.
	 */
	private Properties crashInfo = new Properties();
	private CrashHandler() {
	}
	
	private boolean ensureDirectory(String path) {
	    File file = new File(path);

	    if (!file.exists()) {
	    	return file.mkdirs();
	    }
	    
	    return true;
	}

	public static void exitProcess(int status) {
	    Process.killProcess(Process.myPid());
	    System.exit(status);
	}
	
	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	private boolean handleException(Throwable ex) {
		if (ex == null)
			return false;
		
		// 收集设备参数信息
		collectDeviceInfo(context);
		// 保存日志文件
		saveCrashLog(ex);
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		
		if (showCrashDialog) {
			CrashDialogActivity.show(writer.toString());
			exitProcess(0);
			return true;
		}
		return false;
	}
    private String saveCrashLog(Throwable ex) {
    	final Writer crashInfoLogWriter = new StringWriter();
		final PrintWriter logWriter = new PrintWriter(crashInfoLogWriter);
		final Throwable cause = ex;
		cause.printStackTrace(logWriter);
		logWriter.println();
		// After the full trace, each cause down the chain is printed again on its own.
		Throwable tmpCause = cause.getCause();
		while (tmpCause != null) {
			tmpCause.printStackTrace(logWriter);
		    tmpCause = tmpCause.getCause();
		}		
		final String dumps = crashInfoLogWriter.toString();
		logWriter.close();
		// The localized message is preferred; when both messages are null, no EXEPTION entry is
		// set for this crash.
		if(ex.getLocalizedMessage() != null) {
			crashInfo.put("EXEPTION", ex.getLocalizedMessage());
		}
		else if (ex.getMessage() != null) {
			crashInfo.put("EXEPTION", ex.getMessage());
		}
    	
    	try {
    		String path = Environment.getExternalStorageDirectory().getPath() + "/MagicHome/";
    		Log.e("收集错误", "收集错误,path = " + path);
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
    		String timestamp = formatter.format(new Date());
            
    		ensureDirectory(path);
    		
    		// A timestamp down to the millisecond keeps file names apart. Any failure here, such
    		// as a storage error, is swallowed and null is returned.
    		String fileName = "crash-" + timestamp + ".log";
    		File file = new File(path, fileName);
    		FileOutputStream trace = new FileOutputStream(file,true);
    		// The properties are written first as key=value lines after a comment header, then the
    		// raw trace text.
    		crashInfo.store(trace, "");
    		
    		trace.write(dumps.getBytes());
    		trace.flush();
    		trace.close();
    		return fileName;
    	} catch (Exception e1) {
    		
    	}
    	return null;
    }
	
	public void collectDeviceInfo(Context ctx) {
		App currentApp = App.getInstance();
		crashInfo.put("versionName", currentApp.getVersionName());
		crashInfo.put("phoneMODEL", currentApp.deviceModel);
		crashInfo.put("androidOSVer", currentApp.osVersion);
	}
	
	public void init(Context context,boolean showCrashDialog) {
		this.context = context.getApplicationContext();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.showCrashDialog = showCrashDialog;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The else branch runs when the crash was handled or when no previous handler exists; it
		// waits three seconds and then exits with status 10.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}
}
