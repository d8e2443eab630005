/*
 * Defines the records for scanning and provisioning devices, the host interface that serves those
 * requests, and a notifier that pushes results back to Flutter. The records serialize with toMap
 * and rebuild with fromMap, keyed by field name. Whole-number fields are held as Long, and fromMap
 * accepts either Integer or Long for them. DeviceProvisionPlugin takes scan and provisioning
 * requests. ScanResultNotify sends scanResult and onTimeout messages over two separate channel
 * names through one messenger.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

@SuppressWarnings("unused")
public class DeviceProvisionMessages {
  /**
   * Success-only callback; provisionDevice and getSearchDeviceInfo answer through it, and it has
   * no error path.
   */
  public interface Result<T> {
    @SuppressWarnings("UnknownNullness")
    void success(T result);
  }
  /**
   * Builds the error map: message from toString(), code from the simple class name, and details
   * null.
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
   * timeout and type are both optional, and nothing here checks the range or unit of timeout.
   */
  public static class ScanParam {
    private Long timeout;

    public Long getTimeout() {
      return timeout;
    }

    public void setTimeout(Long setterArg) {
      this.timeout = setterArg;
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
      toMapResult.put("timeout", timeout);
      toMapResult.put("type", type);
      return toMapResult;
    }

    static ScanParam fromMap(Map<String, Object> map) {
      ScanParam pigeonResult = new ScanParam();
      Object timeout = map.get("timeout");
      // The ternary widens both branches to long, so an Integer 3000 from the codec becomes Long
      // 3000. A null or missing value stays null rather than becoming zero.
      pigeonResult.setTimeout(
          (timeout == null) ? null : ((timeout instanceof Integer) ? (Integer) timeout : (Long) timeout));
      Object type = map.get("type");
      pigeonResult.setType((String) type);
      return pigeonResult;
    }
  }

  /**
   * The entries of json stay exactly as decoded; fromMap does not turn them into
   * NativeSearchDevice objects.
   */
  public static class NativeSearchDevices {
    private List<Object> json;

    public List<Object> getJson() {
      return json;
    }

    public void setJson(List<Object> setterArg) {
      this.json = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("json", json);
      return toMapResult;
    }

    static NativeSearchDevices fromMap(Map<String, Object> map) {
      NativeSearchDevices pigeonResult = new NativeSearchDevices();
      Object json = map.get("json");
      pigeonResult.setJson((List<Object>) json);
      return pigeonResult;
    }
  }

  /**
   * Describes one found device. detail is a free-form map with untyped keys and values.
   */
  public static class NativeSearchDevice {
    private String macAddress;

    public String getMacAddress() {
      return macAddress;
    }

    public void setMacAddress(String setterArg) {
      this.macAddress = setterArg;
    }

    private Long productId;

    public Long getProductId() {
      return productId;
    }

    public void setProductId(Long setterArg) {
      this.productId = setterArg;
    }

    private Long firmwareVer;

    public Long getFirmwareVer() {
      return firmwareVer;
    }

    public void setFirmwareVer(Long setterArg) {
      this.firmwareVer = setterArg;
    }

    private String name;

    public String getName() {
      return name;
    }

    public void setName(String setterArg) {
      this.name = setterArg;
    }

    private String entityType;

    public String getEntityType() {
      return entityType;
    }

    public void setEntityType(String setterArg) {
      this.entityType = setterArg;
    }

    private Map<Object, Object> detail;

    public Map<Object, Object> getDetail() {
      return detail;
    }

    public void setDetail(Map<Object, Object> setterArg) {
      this.detail = setterArg;
    }

    /**
     * Every field is written, including null ones, so the result always has six keys.
     */
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("macAddress", macAddress);
      toMapResult.put("productId", productId);
      toMapResult.put("firmwareVer", firmwareVer);
      toMapResult.put("name", name);
      toMapResult.put("entityType", entityType);
      toMapResult.put("detail", detail);
      return toMapResult;
    }

    static NativeSearchDevice fromMap(Map<String, Object> map) {
      NativeSearchDevice pigeonResult = new NativeSearchDevice();
      Object macAddress = map.get("macAddress");
      pigeonResult.setMacAddress((String) macAddress);
      Object productId = map.get("productId");
      // productId and firmwareVer get the same Integer-or-Long widening: an Integer 5 becomes Long
      // 5, while a Double would throw ClassCastException.
      pigeonResult.setProductId(
          (productId == null) ? null : ((productId instanceof Integer) ? (Integer) productId : (Long) productId));
      Object firmwareVer = map.get("firmwareVer");
      pigeonResult.setFirmwareVer(
          (firmwareVer == null) ? null : ((firmwareVer instanceof Integer) ? (Integer) firmwareVer : (Long) firmwareVer));
      Object name = map.get("name");
      pigeonResult.setName((String) name);
      Object entityType = map.get("entityType");
      pigeonResult.setEntityType((String) entityType);
      Object detail = map.get("detail");
      // This is an unchecked cast: only a value that is not a Map fails here, and the types of its
      // keys and values are never checked.
      pigeonResult.setDetail((Map<Object, Object>) detail);
      return pigeonResult;
    }
  }

  /**
   * Sent with onTimeout and carries only a type string.
   */
  public static class TimeoutParam {
    private String type;

    public String getType() {
      return type;
    }

    public void setType(String setterArg) {
      this.type = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("type", type);
      return toMapResult;
    }

    static TimeoutParam fromMap(Map<String, Object> map) {
      TimeoutParam pigeonResult = new TimeoutParam();
      Object type = map.get("type");
      pigeonResult.setType((String) type);
      return pigeonResult;
    }
  }

  /**
   * provisionData is an untyped map, stored and written back as the same reference.
   */
  public static class ProvisionParam {
    private String deviceMac;

    public String getDeviceMac() {
      return deviceMac;
    }

    public void setDeviceMac(String setterArg) {
      this.deviceMac = setterArg;
    }

    private Map<Object, Object> provisionData;

    public Map<Object, Object> getProvisionData() {
      return provisionData;
    }

    public void setProvisionData(Map<Object, Object> setterArg) {
      this.provisionData = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("deviceMac", deviceMac);
      toMapResult.put("provisionData", provisionData);
      return toMapResult;
    }

    static ProvisionParam fromMap(Map<String, Object> map) {
      ProvisionParam pigeonResult = new ProvisionParam();
      Object deviceMac = map.get("deviceMac");
      pigeonResult.setDeviceMac((String) deviceMac);
      Object provisionData = map.get("provisionData");
      pigeonResult.setProvisionData((Map<Object, Object>) provisionData);
      return pigeonResult;
    }
  }

  /**
   * code is a Long rebuilt from either Integer or Long, and msg is free text. Neither is checked
   * against any set of values.
   */
  public static class ProvisionDeviceResult {
    private Long code;

    public Long getCode() {
      return code;
    }

    public void setCode(Long setterArg) {
      this.code = setterArg;
    }

    private String msg;

    public String getMsg() {
      return msg;
    }

    public void setMsg(String setterArg) {
      this.msg = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("code", code);
      toMapResult.put("msg", msg);
      return toMapResult;
    }

    static ProvisionDeviceResult fromMap(Map<String, Object> map) {
      ProvisionDeviceResult pigeonResult = new ProvisionDeviceResult();
      Object code = map.get("code");
      pigeonResult.setCode(
          (code == null) ? null : ((code instanceof Integer) ? (Integer) code : (Long) code));
      Object msg = map.get("msg");
      pigeonResult.setMsg((String) msg);
      return pigeonResult;
    }
  }

  /**
   * Asks for one scanned device by MAC; getSearchDeviceInfo answers with a NativeSearchDevice.
   */
  public static class GetSearchDeviceParam {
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

    static GetSearchDeviceParam fromMap(Map<String, Object> map) {
      GetSearchDeviceParam pigeonResult = new GetSearchDeviceParam();
      Object mac = map.get("mac");
      pigeonResult.setMac((String) mac);
      return pigeonResult;
    }
  }

  /**
   * startScan, stopScan and stopProvisionDevice return nothing. provisionDevice and
   * getSearchDeviceInfo reply later through Result.
   */
  public interface DeviceProvisionPlugin {
    void startScan(ScanParam arg);
    void stopScan();
    void stopProvisionDevice();
    void provisionDevice(
        ProvisionParam arg, Result<ProvisionDeviceResult> result);
    void getSearchDeviceInfo(
        GetSearchDeviceParam arg, Result<NativeSearchDevice> result);
  }

  /**
   * Uses one messenger for both outgoing messages; each message is told apart by its channel name.
   */
  public static class ScanResultNotify {
    private final BinaryMessenger binaryMessenger;

    public ScanResultNotify(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      @SuppressWarnings("UnknownNullness")
      void reply(T reply);
    }

    /**
     * Creates a new channel object on each call and sends arg.toMap(), so arg must not be null.
     */
    public void scanResult(NativeSearchDevices arg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.ScanResultNotify.scanResult";
      BasicMessageChannel<Object> cc = new BasicMessageChannel<>(binaryMessenger, channelName, new StandardMessageCodec());
      // The reply content is dropped and callback always receives null.
      cc.send(arg.toMap(), channelReply -> {
        callback.reply(null);
      });
    }

    /**
     * Uses the same send pattern as scanResult but a different channel name, so the two messages
     * reach different handlers.
     */
    public void onTimeout(TimeoutParam arg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.ScanResultNotify.onTimeout";
      BasicMessageChannel<Object> cc = new BasicMessageChannel<>(binaryMessenger, channelName, new StandardMessageCodec());
      cc.send(arg.toMap(), channelReply -> {
        callback.reply(null);
      });
    }
  }
}
