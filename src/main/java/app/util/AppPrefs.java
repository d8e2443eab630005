/*
 * Keeps the app's settings and session data in the default SharedPreferences of the application
 * context, reached through one lazily created instance. Typed save and get pairs share string
 * keys, some built by appending a device id or IP to a fixed prefix. Objects are stored either as
 * Gson JSON or as Base64 text of Java serialization. Bitmap helpers read and write PNG files in a
 * given directory rather than preferences.
 */
package app.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.WebService.Models.LoginResponse;

import json.GsonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class AppPrefs {
    private static AppPrefs instance;
    SharedPreferences prefs;
    private AppPrefs() {
        // App.getInstance() must already be non-null, so the first getInstance call has to come
        // after the application object exists.
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized(AppPrefs.class) {
                // The second test inside the lock keeps two threads that both passed the outer
                // check from building two instances.
                if (instance == null)
                    instance = new AppPrefs();
            }
        }
        return instance;
    }

    public static boolean enabled = false;

    public void saveFloat(String key, float value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putFloat(key, value);
        // commit writes to disk before returning, and every save method here except saveObject
        // does the same.
        e.commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(key, value);
        e.commit();
    }

    public void saveLastSuccessSsid(String ssid) {
        saveString("SSID_LAST_SUCCESS", ssid);
    }

    public void saveLoginResponse(LoginResponse resp) {
        // A null response is stored as an empty string, which getLoginResponse reads back as null,
        // so isUserLoggedIn and isSessionValid then return false.
        saveString("USER_LOGIN_INFO", resp == null ? "" : GsonHelper.getInstance().toJson(resp));
    }

    public void saveMqttInfo(String deviceIP, MQTTLoginInfo mqttInfo) {
        String json = GsonHelper.getInstance().toJson(mqttInfo);
        // There is one entry per device: the IP is appended to the prefix with no separator, and
        // getMqttInfo must build the identical key.
        saveString("SAVE_MQTT_INFO" + deviceIP, json);
    }

    public void saveRecentlyIp(String ip) {
        saveString("IP_RECENTLY", ip);
    }

    public void saveRecentlySsid(String ssid) {
        saveString("SSID_RECENTLY", ssid);
    }

    public void saveWifiInfo(WifiInfo wifiInfo) {
        // 创建一个本地字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 创建一个对象输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(wifiInfo);
            // 写入一个用Base64表示的字符
            String wifiInfo_base64 = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor e = prefs.edit();
            e.putString("RememberWifiInfo", wifiInfo_base64);
            e.commit();
        } catch (IOException e) {
        }
        ZLog.logDebug("存储成功");
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.commit();
    }

    public void saveAuthToken(String authToken) {
        saveString("Auth_Token", authToken);
    }

    public void saveLastNotFoundTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastNotFoundTimeMillis", time);
        editor.commit();
    }

    public void saveRecentlyNotFound(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RecentlyNotFound", count);
        editor.commit();
    }

    /**
     * Writes imageName plus .png under dir, creating dir if needed and deleting any old file
     * first. A null bitmap or null dir writes nothing. PNG is lossless, so the quality of 100 has
     * no effect.
     */
    public void saveBitmap(String imageName, Bitmap bitmap, File dir) {
        if (bitmap == null || dir == null)
            return;

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, imageName + ".png");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveBitmap and loadBitmap, this appends no .png, so imageName must be the full file
     * name. It returns false for a null dir or when delete fails, for example when the file is
     * absent.
     */
    public boolean deleteBitmap(String imageName, File dir) {
        if (dir == null)
            return false;

        File f = new File(dir, imageName);
        return f.delete();

    }

    /**
     * Reads what saveObject stored. The key is the class name plus addKey, so cls must be the
     * exact runtime class that was saved. A missing or empty entry, a stream error or an unknown
     * class all give null. The cast is unchecked, so a wrong type only fails where the caller uses
     * the result.
     */
    public <T> T loadObject(Class<T> cls, String addKey) {
        String key = cls.getName() + addKey;
        // 读取Base64字符串
        String base64 = prefs.getString(key, "");

        if (base64.equalsIgnoreCase("")) {
            return null;
        }

        // 解码
        byte[] bytes = Base64.decodeBase64(base64.getBytes());

        // 将字节写入本地输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        ObjectInputStream ois = null;
        try {
            // 将本地输入流复制到对象输入流
            ois = new ObjectInputStream(bais);

            // 返回反序列化得到的对象
            try {
                return (T) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isCeilingLightAssistOn(String deviceId) {
        // Defaults to on for a device id that has no stored value; isCctAble33 below defaults to
        // false instead.
        return getBoolean("CEILING_LIGHT_ASSIST_SWITCH" + deviceId, true);
    }

    public String getBitmapPath(String imageName) {
        // The path is built in App's pictures directory whether or not the file exists.
        File f = new File(App.getInstance().getPicturesDir(), imageName + ".png");
        return f.getAbsolutePath();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean isCctAble33(String deviceId) {
        return getBoolean("SAVE_CCT_ABLE_33_" + deviceId, false);
    }

    /**
     * Creates a random UUID on first use, or when the stored value is empty, and saves it. Later
     * calls return the same id until preferences are cleared.
     */
    public String getDeviceId() {
        String deviceId = getString("SAVE_Device_ID", null);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            saveString("SAVE_Device_ID", deviceId);
        }
        return deviceId;
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public boolean isAccountLoggedIn() {
        String userID = AppPrefs.getInstance().getString("AccountUserID", "");
        String userPwd = AppPrefs.getInstance().getString("AccountUserPwd", "");

        // Both the stored user id and the password must be non-empty; a missing entry reads as the
        // empty default.
        return !"".equals(userID) && !"".equals(userPwd);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLastNotFoundTime() {
        return prefs.getLong("LastNotFoundTimeMillis", 0);
    }

    public String getLastSuccessSsid() {
        // The default is the text "null", not a null reference, so callers test against that
        // string; getRecentlyIp and getRecentlySsid do the same.
        return getString("SSID_LAST_SUCCESS", "null");
    }

    public LoginResponse getLoginResponse() {
        String jsonStr = getString("USER_LOGIN_INFO", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return GsonHelper.getInstance().fromJson(jsonStr, LoginResponse.class);
    }

    public MQTTLoginInfo getMqttInfo(String ip) {
        String json = getString("SAVE_MQTT_INFO" + ip, "");
        if (TextUtils.isEmpty(json))
            return null;
        return GsonHelper.getInstance().fromJson(json, MQTTLoginInfo.class);
    }

    public String getRecentlyIp() {
        return getString("IP_RECENTLY", "null");
    }

    public int getRecentlyNotFound() {
        return prefs.getInt("RecentlyNotFound", 0);
    }

    public String getRecentlySsid() {
        return getString("SSID_RECENTLY", "null");
    }

    public Bitmap loadBitmap(String imageName, File dir) {
        if (dir == null) {
            return null;
        }

        String jpgName = dir.getPath() + "/" + imageName + ".png";
        File f = new File(jpgName);

        return BitmapFactory.decodeFile(f.getAbsolutePath());

    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getAuthToken() {
        return getString("Auth_Token", "");
    }

    public boolean isSessionValid() {
        LoginResponse loginResponse = getLoginResponse();
        String authToken = getAuthToken();
        // Needs both a non-empty auth token and a stored login response, whereas isUserLoggedIn
        // checks only the response.
        return !TextUtils.isEmpty(authToken) && loginResponse != null;
    }

    public boolean isUserLoggedIn() {
        return AppPrefs.getInstance().getLoginResponse() != null;
    }

    public void saveObject(Serializable object, String addkey) {

        // Uses the same key scheme as loadObject: the runtime class name plus addkey, so addkey
        // "_1" on an instance of a.B gives a.B_1.
        String key = object.getClass().getName() + addkey;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // 创建一个对象输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // 写入一个用Base64表示的字符
            String object_base64 = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor e = prefs.edit();
            e.putString(key, object_base64);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a following loadObject sees the value before it is persisted.
            e.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void saveCeilingLightAssist(String deviceId, boolean isOn) {
        saveBoolean("CEILING_LIGHT_ASSIST_SWITCH" + deviceId, isOn);
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        e.commit();
    }
}
