/*
 * Defines the records, the host interface and one outgoing notifier for configuration and
 * permission handling. The records follow the toMap/fromMap pattern, keyed by field name.
 * ConfigPlugin lists the calls the native side serves, and syncDevicesAndGroups,
 * getDependenciesPermissions and requestPermission answer through Result. PermissionStateNotify
 * works in the other direction: it pushes an AppDependenciesPermission to the Flutter side over a
 * named message channel and calls back when a reply arrives.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

@SuppressWarnings("unused")
public class BleAppConfigMessages {
  public interface Result<T> {
    @SuppressWarnings("UnknownNullness")
    void success(T result);
  }

  @SuppressWarnings("unused")
  static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details", null);
    return errorMap;
  }

  /**
   * Pairs a permission string with a boxed grant flag, which is null when the "isGrant" key is
   * missing.
   */
  public static class AppDependenciesPermission {
    private String permission;

    public String getPermission() {
      return permission;
    }

    public void setPermission(String setterArg) {
      this.permission = setterArg;
    }

    private Boolean isGrant;

    public Boolean getIsGrant() {
      return isGrant;
    }

    public void setIsGrant(Boolean setterArg) {
      this.isGrant = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("permission", permission);
      toMapResult.put("isGrant", isGrant);
      return toMapResult;
    }

    static AppDependenciesPermission fromMap(Map<String, Object> map) {
      AppDependenciesPermission pigeonResult = new AppDependenciesPermission();
      Object permission = map.get("permission");
      pigeonResult.setPermission((String) permission);
      Object isGrant = map.get("isGrant");
      pigeonResult.setIsGrant((Boolean) isGrant);
      return pigeonResult;
    }
  }

  /**
   * jsons is an untyped list. Its elements keep whatever types the codec decoded, so code reading
   * them must cast each one.
   */
  public static class AppDependenciesPermissionList {
    private List<Object> jsons;

    public List<Object> getJsons() {
      return jsons;
    }

    public void setJsons(List<Object> setterArg) {
      this.jsons = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("jsons", jsons);
      return toMapResult;
    }

    static AppDependenciesPermissionList fromMap(Map<String, Object> map) {
      AppDependenciesPermissionList pigeonResult = new AppDependenciesPermissionList();
      Object jsons = map.get("jsons");
      // This unchecked cast fails here only if the value is not a List. A wrong element type shows
      // up later, where that element is used.
      pigeonResult.setJsons((List<Object>) jsons);
      return pigeonResult;
    }
  }

  /**
   * Carries devices and groups as a single JSON string, and no parsing happens in this class.
   */
  public static class BleDevicesAndGroupsJson {
    private String json;

    public String getJson() {
      return json;
    }

    public void setJson(String setterArg) {
      this.json = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("json", json);
      return toMapResult;
    }

    static BleDevicesAndGroupsJson fromMap(Map<String, Object> map) {
      BleDevicesAndGroupsJson pigeonResult = new BleDevicesAndGroupsJson();
      Object json = map.get("json");
      pigeonResult.setJson((String) json);
      return pigeonResult;
    }
  }

  public static class StopHandlerParams {
    private String withAction;

    public String getWithAction() {
      return withAction;
    }

    public void setWithAction(String setterArg) {
      this.withAction = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("withAction", withAction);
      return toMapResult;
    }

    static StopHandlerParams fromMap(Map<String, Object> map) {
      StopHandlerParams pigeonResult = new StopHandlerParams();
      Object withAction = map.get("withAction");
      pigeonResult.setWithAction((String) withAction);
      return pigeonResult;
    }
  }

  /**
   * syncDevicesAndGroups and requestPermission reply with Result<Void>, so success(null) is the
   * only answer they can give. startHandler and stopHandler return nothing.
   */
  public interface ConfigPlugin {
    void startHandler();

    void syncDevicesAndGroups(
        BleDevicesAndGroupsJson arg, Result<Void> result);
    void getDependenciesPermissions(
        Result<AppDependenciesPermissionList> result);
    void stopHandler(StopHandlerParams arg);
    void requestPermission(
        AppDependenciesPermission arg, Result<Void> result);
  }

  /**
   * Keeps the messenger given at construction and uses it for every send.
   */
  public static class PermissionStateNotify {
    private final BinaryMessenger binaryMessenger;

    public PermissionStateNotify(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      @SuppressWarnings("UnknownNullness")
      void reply(T reply);
    }

    /**
     * Builds a new channel on a fixed name for each call, and that name must match the one the
     * Flutter side listens on. arg must not be null, because toMap is called on it.
     */
    public void onPermissionStateChange(AppDependenciesPermission arg, Reply<Void> callback) {
      final String channelName =
          "dev.flutter.pigeon.PermissionStateNotify.onPermissionStateChange";
      BasicMessageChannel<Object> cc = new BasicMessageChannel<>(binaryMessenger, channelName, new StandardMessageCodec());
      // The reply payload is ignored and callback always gets null. It therefore signals only that
      // a reply came back, not what the reply held.
      cc.send(arg.toMap(), channelReply -> {
        callback.reply(null);
      });
    }
  }
}
