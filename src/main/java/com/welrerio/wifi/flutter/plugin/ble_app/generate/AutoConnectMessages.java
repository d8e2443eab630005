/*
 * Defines the records and the host-side interface for connecting to and disconnecting from a
 * device by MAC address, as exchanged with Flutter. Each record turns itself into a string-keyed
 * map with toMap and rebuilds itself from such a map with fromMap. Both methods use the field
 * names as keys, so they must stay in step with each other and with the key names the other side
 * uses. AutoConnectPlugin is the contract an implementation fulfils. Its connect and
 * getCurrentConnectingInfo methods answer later through Result, and the other methods return
 * nothing.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class AutoConnectMessages {
  /**
   * Answers an asynchronous request with a value. The interface has no failure method, so errors
   * cannot be reported through it.
   */
  public interface Result<T> {
    @SuppressWarnings("UnknownNullness")
    void success(T result);
  }
  /**
   * Turns any throwable into a three-entry map: message is toString(), code is the simple class
   * name, and details is always null. For example, new IllegalStateException("busy") gives message
   * "java.lang.IllegalStateException: busy" and code "IllegalStateException".
   */
  static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details", null);
    return errorMap;
  }

  /**
   * Carries the MAC address that both connect and disconnect take.
   */
  public static class ConnectParams {
    private String mac;

    public String getMac() {
      return mac;
    }

    public void setMac(String setterArg) {
      this.mac = setterArg;
    }

    /**
     * A null mac is stored as a null value under "mac", not left out of the map.
     */
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("mac", mac);
      return toMapResult;
    }

    /**
     * A missing "mac" key leaves mac null, and a non-String value fails the cast with
     * ClassCastException. A null map throws NullPointerException.
     */
    static ConnectParams fromMap(Map<String, Object> map) {
      ConnectParams pigeonResult = new ConnectParams();
      Object mac = map.get("mac");
      pigeonResult.setMac((String) mac);
      return pigeonResult;
    }
  }

  /**
   * success is a boxed Boolean, so it can be null as well as true or false. Code that unboxes it
   * must check for null first.
   */
  public static class ConnectResult {
    private Boolean success;

    public Boolean getSuccess() {
      return success;
    }

    public void setSuccess(Boolean setterArg) {
      this.success = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      return toMapResult;
    }

    static ConnectResult fromMap(Map<String, Object> map) {
      ConnectResult pigeonResult = new ConnectResult();
      Object success = map.get("success");
      pigeonResult.setSuccess((Boolean) success);
      return pigeonResult;
    }
  }

  public static class ConnectInfo {
    private String mac;

    public String getMac() {
      return mac;
    }

    public void setMac(String setterArg) {
      this.mac = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("mac", mac);
      return toMapResult;
    }

    static ConnectInfo fromMap(Map<String, Object> map) {
      ConnectInfo pigeonResult = new ConnectInfo();
      Object mac = map.get("mac");
      pigeonResult.setMac((String) mac);
      return pigeonResult;
    }
  }

  /**
   * Each field is read only from its own key, so any absent key leaves just that field null.
   */
  public static class SetIsBackgroundConnectingParams {
    private Boolean isConnecting;

    public Boolean getIsConnecting() {
      return isConnecting;
    }

    public void setIsConnecting(Boolean setterArg) {
      this.isConnecting = setterArg;
    }

    private String id;

    public String getId() {
      return id;
    }

    public void setId(String setterArg) {
      this.id = setterArg;
    }

    private String type;

    public String getType() {
      return type;
    }

    public void setType(String setterArg) {
      this.type = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("isConnecting", isConnecting);
      toMapResult.put("id", id);
      toMapResult.put("type", type);
      return toMapResult;
    }

    static SetIsBackgroundConnectingParams fromMap(Map<String, Object> map) {
      SetIsBackgroundConnectingParams pigeonResult = new SetIsBackgroundConnectingParams();
      Object isConnecting = map.get("isConnecting");
      pigeonResult.setIsConnecting((Boolean) isConnecting);
      Object id = map.get("id");
      pigeonResult.setId((String) id);
      Object type = map.get("type");
      pigeonResult.setType((String) type);
      return pigeonResult;
    }
  }

  public static class AutoConnectCacheData {
    private String id;

    public String getId() {
      return id;
    }

    public void setId(String setterArg) {
      this.id = setterArg;
    }

    private Long version;

    public Long getVersion() {
      return version;
    }

    public void setVersion(Long setterArg) {
      this.version = setterArg;
    }

    private String stateHex;

    public String getStateHex() {
      return stateHex;
    }

    public void setStateHex(String setterArg) {
      this.stateHex = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("id", id);
      toMapResult.put("version", version);
      toMapResult.put("stateHex", stateHex);
      return toMapResult;
    }

    static AutoConnectCacheData fromMap(Map<String, Object> map) {
      AutoConnectCacheData pigeonResult = new AutoConnectCacheData();
      Object id = map.get("id");
      pigeonResult.setId((String) id);
      // Both branches of the ternary below are unboxed and widened to long before being boxed as
      // Long, so an Integer 42 becomes Long 42. Any other type, such as Double, fails with
      // ClassCastException.
      Object version = map.get("version");
      // The codec may deliver small numbers as Integer and large ones as Long.
      pigeonResult.setVersion(
          (version == null)
              ? null
              : ((version instanceof Integer) ? (Integer) version : (Long) version));
      // stateHex is passed through as text, and no hex parsing or checking happens here.
      Object stateHex = map.get("stateHex");
      pigeonResult.setStateHex((String) stateHex);
      return pigeonResult;
    }
  }

  /**
   * connect and getCurrentConnectingInfo reply through a Result callback. disconnect,
   * setIsBackgroundConnecting, setAutoConnectCacheData and cancelConnect give nothing back to the
   * caller.
   */
  public interface AutoConnectPlugin {
    void connect(ConnectParams arg, Result<ConnectResult> result);
    void disconnect(ConnectParams arg);
    void getCurrentConnectingInfo(Result<ConnectInfo> result);

    void setIsBackgroundConnecting(SetIsBackgroundConnectingParams arg);
    void setAutoConnectCacheData(AutoConnectCacheData arg);
    void cancelConnect();
  }
}
