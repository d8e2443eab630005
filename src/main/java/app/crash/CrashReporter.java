/*
 * Sends a non-fatal add-device error to the crash-reporting SDK. It first puts the bean's SSID,
 * IP, capability, module and device-log details as user data on the context, then posts a
 * ConnectAddDeviceException built from the message and writes a debug log line. The bean must be
 * non-null because its fields are read directly.
 */
package app.crash;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.bug.ConnectAddDeviceException;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;

import app.util.ZLog;
import json.GsonHelper;

public class CrashReporter {

    public static void reportAddDeviceError(Context context, boolean localMode,String msg, ConnectRemoteErrorBean bean) {
        CrashReport.putUserData(context, "successSSID", bean.lastSuccessSsid);
        CrashReport.putUserData(context, "recentlySSID", bean.recentlySsid + ",ip = " + bean.recentlyIp);
        CrashReport.putUserData(context, "toSSID", bean.ssid + ", capabilities = " + bean.capabilities);
        CrashReport.putUserData(context, "deviceSSID", bean.deviceSsid + ",ip = " + bean.address);
        CrashReport.putUserData(context, "module", GsonHelper.getInstance().toJson(bean.module));

        // A log longer than 150 characters is split across two keys: a 200-character log puts
        // characters 0–149 in deviceLog and 150–199 in deviceLog2. An empty or null log adds
        // neither key.
        if (!TextUtils.isEmpty(bean.deviceLog)) {
            int len = bean.deviceLog.length();
            if (len > 150) {
                CrashReport.putUserData(context, "deviceLog", bean.deviceLog.substring(0, 150));
                CrashReport.putUserData(context, "deviceLog2", bean.deviceLog.substring(150, len));
            } else {
                CrashReport.putUserData(context, "deviceLog", bean.deviceLog);
            }
        }

        msg = (localMode?"本地模式-":"") + msg;
        ConnectAddDeviceException exception = new ConnectAddDeviceException(msg);
        CrashReport.postCatchedException(exception);
        ZLog.logDebug("postAddDeviceError:"+msg);
    }
}
