/*
 * Defines the message shapes and interfaces for device control between native Android code and
 * Flutter, all carried over BasicMessageChannel with StandardMessageCodec. Each bean flattens to a
 * HashMap keyed by field name through toMap and is rebuilt from one through fromMap, so those key
 * strings must match what the Flutter side reads and writes. NativeDeviceControlCallbackApi pushes
 * device updates and device responses out to Flutter. FlutterDeviceControlApi and Result describe
 * the native handlers that answer Flutter's requests: each handler receives a decoded bean and
 * answers through result.success. wrapError turns an exception caught while serving a request into
 * the error map sent back in place of a result.
 */
package com.welrerio.wifi.flutter.plugin.send_command.generate;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Generated class from Pigeon. */
public class ControlMessages {

  /**
   * Builds the error payload for a failed call: "message" holds the exception's toString and
   * "code" holds its simple class name, so a NullPointerException gives the code
   * "NullPointerException".
   */
  static HashMap wrapError(Exception exception) {
    HashMap errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // details is always null, so Flutter gets no stack trace or extra data, but the key is still
    // present in the map.
    errorMap.put(
        "details", null
    );
    return errorMap;
  }

  /** Sends device updates and device responses from the native side to Flutter. */
  public static class NativeDeviceControlCallbackApi {
    /**
     * Shared by both outgoing methods; each call builds a fresh channel on it, so the instance
     * holds no other state.
     */
    private final BinaryMessenger binaryMessenger;

    public NativeDeviceControlCallbackApi(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /**
     * Invoked once Flutter has answered; both methods here pass null because they return nothing.
     */
    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * deviceUpdate must be non-null, because toMap is called on it before anything is sent.
     */
    public void onDeviceUpdate(DeviceStateUpdateAgreementBean deviceUpdate, Reply<Void> callback) {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.NativeDeviceControlCallbackApi.onDeviceUpdate",
              new io.flutter.plugin.common.StandardMessageCodec());
      // send is asynchronous, so this method returns before Flutter answers and callback runs
      // later, when the reply arrives.
      channel.send(
          deviceUpdate.toMap(),
          channelReply -> {
            // Whatever Flutter replies is discarded; the callback only signals that the message
            // was handled.
            callback.reply(null);
          });
    }

    /**
     * Same pattern as onDeviceUpdate on its own channel name; deviceResponse must likewise be
     * non-null.
     */
    public void onReceiveDeviceResponse(
        DeviceResponseAgreementBean deviceResponse, Reply<Void> callback) {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.NativeDeviceControlCallbackApi.onReceiveDeviceResponse",
              new io.flutter.plugin.common.StandardMessageCodec());
      channel.send(
          deviceResponse.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface FlutterDeviceControlApi {

    /**
     * Each method gets a bean decoded from Flutter's message and answers by calling
     * result.success; it may do so later, from another callback, because the reply goes out only
     * when success is called.
     */
    void requestDeviceInfo(RequestDeviceInfoAgreementBean request, Result<DeviceAgreementBean> result);

    void requestGroupInfo(RequestGroupInfoAgreementBean request, Result<GroupAgreementBean> result);

    void pushCommand(CommInfo request, Result<PushCommandResult> result);

    void pushCommandList(CommandList request, Result<PushCommandResult> result);
  }

  /**
   * Only a success path exists; Flutter sees a failure only when the api method throws before
   * returning, which the channel handlers turn into an error map with wrapError.
   */
  public interface Result<T> {
    void success(T result);
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class DeviceAgreementBean {
    private String id;

    public String getId() {
      return id;
    }

    public void setId(String setterArg) {
      this.id = setterArg;
    }

    private String entityType;

    public String getEntityType() {
      return entityType;
    }

    public void setEntityType(String setterArg) {
      this.entityType = setterArg;
    }

    private Long productId;

    public Long getProductId() {
      return productId;
    }

    public void setProductId(Long setterArg) {
      this.productId = setterArg;
    }

    private Long deviceType;

    public Long getDeviceType() {
      return deviceType;
    }

    public void setDeviceType(Long setterArg) {
      this.deviceType = setterArg;
    }

    private String macAddress;

    public String getMacAddress() {
      return macAddress;
    }

    public void setMacAddress(String setterArg) {
      this.macAddress = setterArg;
    }

    private Long version;

    public Long getVersion() {
      return version;
    }

    public void setVersion(Long setterArg) {
      this.version = setterArg;
    }

    private String name;

    public String getName() {
      return name;
    }

    public void setName(String setterArg) {
      this.name = setterArg;
    }

    /**
     * Raw bytes travel through the codec as a byte array, and fromMap stores the decoded byte[] by
     * reference without copying it.
     */
    private byte[] stateData;

    public byte[] getStateData() {
      return stateData;
    }

    public void setStateData(byte[] setterArg) {
      this.stateData = setterArg;
    }

    /**
     * Raw ArrayList, so element types are not checked here and whatever the codec decoded is kept
     * as is.
     */
    private ArrayList localCommunicationChannels;

    public ArrayList getLocalCommunicationChannels() {
      return localCommunicationChannels;
    }

    public void setLocalCommunicationChannels(ArrayList setterArg) {
      this.localCommunicationChannels = setterArg;
    }

    private ArrayList remoteCommunicationChannels;

    public ArrayList getRemoteCommunicationChannels() {
      return remoteCommunicationChannels;
    }

    public void setRemoteCommunicationChannels(ArrayList setterArg) {
      this.remoteCommunicationChannels = setterArg;
    }

    /**
     * property and attributes are raw maps that toMap and fromMap pass through unchanged.
     */
    private HashMap property;

    public HashMap getProperty() {
      return property;
    }

    public void setProperty(HashMap setterArg) {
      this.property = setterArg;
    }

    private HashMap attributes;

    public HashMap getAttributes() {
      return attributes;
    }

    public void setAttributes(HashMap setterArg) {
      this.attributes = setterArg;
    }

    /**
     * Puts every field under its own name, null values included, so Flutter always receives all
     * twelve keys.
     */
    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("id", id);
      toMapResult.put("entityType", entityType);
      toMapResult.put("productId", productId);
      toMapResult.put("deviceType", deviceType);
      toMapResult.put("macAddress", macAddress);
      toMapResult.put("version", version);
      toMapResult.put("name", name);
      toMapResult.put("stateData", stateData);
      toMapResult.put("localCommunicationChannels", localCommunicationChannels);
      toMapResult.put("remoteCommunicationChannels", remoteCommunicationChannels);
      toMapResult.put("property", property);
      toMapResult.put("attributes", attributes);
      return toMapResult;
    }

    /**
     * A key missing from map leaves that field null, a value of the wrong type throws
     * ClassCastException, and a null map throws NullPointerException.
     */
    static DeviceAgreementBean fromMap(HashMap map) {
      DeviceAgreementBean pigeonResult = new DeviceAgreementBean();
      pigeonResult.setId((String) map.get("id"));
      pigeonResult.setEntityType((String) map.get("entityType"));
      // The codec decodes small Dart ints as Integer and larger ones as Long, so both are
      // accepted; the conditional's numeric promotion widens an Integer such as 42 to long and
      // boxes it, storing Long 42.
      pigeonResult.setProductId(
          (map.get("productId") == null)
              ? null
              : ((map.get("productId") instanceof Integer)
                  ? (Integer) map.get("productId")
                  : (Long) map.get("productId")));
      pigeonResult.setDeviceType(
          (map.get("deviceType") == null)
              ? null
              : ((map.get("deviceType") instanceof Integer)
                  ? (Integer) map.get("deviceType")
                  : (Long) map.get("deviceType")));
      pigeonResult.setMacAddress((String) map.get("macAddress"));
      pigeonResult.setVersion(
          (map.get("version") == null)
              ? null
              : ((map.get("version") instanceof Integer)
                  ? (Integer) map.get("version")
                  : (Long) map.get("version")));
      pigeonResult.setName((String) map.get("name"));
      pigeonResult.setStateData((byte[]) map.get("stateData"));
      pigeonResult.setLocalCommunicationChannels((ArrayList) map.get("localCommunicationChannels"));
      pigeonResult.setRemoteCommunicationChannels(
          (ArrayList) map.get("remoteCommunicationChannels"));
      pigeonResult.setProperty((HashMap) map.get("property"));
      pigeonResult.setAttributes((HashMap) map.get("attributes"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class RequestDeviceInfoAgreementBean {
    private String devId;

    public String getDevId() {
      return devId;
    }

    public void setDevId(String setterArg) {
      this.devId = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("devId", devId);
      return toMapResult;
    }

    /**
     * A map without "devId" gives a bean whose devId is null; nothing here rejects it.
     */
    static RequestDeviceInfoAgreementBean fromMap(HashMap map) {
      RequestDeviceInfoAgreementBean pigeonResult = new RequestDeviceInfoAgreementBean();
      pigeonResult.setDevId((String) map.get("devId"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class RequestGroupInfoAgreementBean {
    private String groupId;

    public String getGroupId() {
      return groupId;
    }

    public void setGroupId(String setterArg) {
      this.groupId = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("groupId", groupId);
      return toMapResult;
    }

    static RequestGroupInfoAgreementBean fromMap(HashMap map) {
      RequestGroupInfoAgreementBean pigeonResult = new RequestGroupInfoAgreementBean();
      pigeonResult.setGroupId((String) map.get("groupId"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class GroupAgreementBean {
    private String id;

    public String getId() {
      return id;
    }

    public void setId(String setterArg) {
      this.id = setterArg;
    }

    private String entityType;

    public String getEntityType() {
      return entityType;
    }

    public void setEntityType(String setterArg) {
      this.entityType = setterArg;
    }

    private String name;

    public String getName() {
      return name;
    }

    public void setName(String setterArg) {
      this.name = setterArg;
    }

    /**
     * fromMap stores whatever list the message held, without checking its elements.
     */
    private ArrayList groupDeviceIds;

    public ArrayList getGroupDeviceIds() {
      return groupDeviceIds;
    }

    public void setGroupDeviceIds(ArrayList setterArg) {
      this.groupDeviceIds = setterArg;
    }

    private HashMap property;

    public HashMap getProperty() {
      return property;
    }

    public void setProperty(HashMap setterArg) {
      this.property = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("id", id);
      toMapResult.put("entityType", entityType);
      toMapResult.put("name", name);
      toMapResult.put("groupDeviceIds", groupDeviceIds);
      toMapResult.put("property", property);
      return toMapResult;
    }

    /**
     * Unlike DeviceAgreementBean, no field here is numeric, so every value is a plain cast.
     */
    static GroupAgreementBean fromMap(HashMap map) {
      GroupAgreementBean pigeonResult = new GroupAgreementBean();
      pigeonResult.setId((String) map.get("id"));
      pigeonResult.setEntityType((String) map.get("entityType"));
      pigeonResult.setName((String) map.get("name"));
      pigeonResult.setGroupDeviceIds((ArrayList) map.get("groupDeviceIds"));
      pigeonResult.setProperty((HashMap) map.get("property"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class DeviceStateUpdateAgreementBean {
    /**
     * The list goes into the map as is, so its elements must be types StandardMessageCodec can
     * encode when the toMap output is sent.
     */
    private ArrayList devices;

    public ArrayList getDevices() {
      return devices;
    }

    public void setDevices(ArrayList setterArg) {
      this.devices = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("devices", devices);
      return toMapResult;
    }

    static DeviceStateUpdateAgreementBean fromMap(HashMap map) {
      DeviceStateUpdateAgreementBean pigeonResult = new DeviceStateUpdateAgreementBean();
      pigeonResult.setDevices((ArrayList) map.get("devices"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class DeviceResponseAgreementBean {
    private String communicationChannel;

    public String getCommunicationChannel() {
      return communicationChannel;
    }

    public void setCommunicationChannel(String setterArg) {
      this.communicationChannel = setterArg;
    }

    private String devId;

    public String getDevId() {
      return devId;
    }

    public void setDevId(String setterArg) {
      this.devId = setterArg;
    }

    /**
     * Sent as a nested map, so the codec's encoding rules apply to its keys and values as well.
     */
    private HashMap responseData;

    public HashMap getResponseData() {
      return responseData;
    }

    public void setResponseData(HashMap setterArg) {
      this.responseData = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("communicationChannel", communicationChannel);
      toMapResult.put("devId", devId);
      toMapResult.put("responseData", responseData);
      return toMapResult;
    }

    static DeviceResponseAgreementBean fromMap(HashMap map) {
      DeviceResponseAgreementBean pigeonResult = new DeviceResponseAgreementBean();
      pigeonResult.setCommunicationChannel((String) map.get("communicationChannel"));
      pigeonResult.setDevId((String) map.get("devId"));
      pigeonResult.setResponseData((HashMap) map.get("responseData"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class CommInfo {
    private String controlId;

    public String getControlId() {
      return controlId;
    }

    public void setControlId(String setterArg) {
      this.controlId = setterArg;
    }

    private String exeType;

    public String getExeType() {
      return exeType;
    }

    public void setExeType(String setterArg) {
      this.exeType = setterArg;
    }

    /**
     * Boxed Boolean, so an absent value stays null rather than defaulting to false, and callers
     * that unbox it must check for null first.
     */
    private Boolean isImmediately;

    public Boolean getIsImmediately() {
      return isImmediately;
    }

    public void setIsImmediately(Boolean setterArg) {
      this.isImmediately = setterArg;
    }

    private String communicationChannel;

    public String getCommunicationChannel() {
      return communicationChannel;
    }

    public void setCommunicationChannel(String setterArg) {
      this.communicationChannel = setterArg;
    }

    private ArrayList devIds;

    public ArrayList getDevIds() {
      return devIds;
    }

    public void setDevIds(ArrayList setterArg) {
      this.devIds = setterArg;
    }

    private HashMap cmd;

    public HashMap getCmd() {
      return cmd;
    }

    public void setCmd(HashMap setterArg) {
      this.cmd = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("controlId", controlId);
      toMapResult.put("exeType", exeType);
      toMapResult.put("isImmediately", isImmediately);
      toMapResult.put("communicationChannel", communicationChannel);
      toMapResult.put("devIds", devIds);
      toMapResult.put("cmd", cmd);
      return toMapResult;
    }

    static CommInfo fromMap(HashMap map) {
      CommInfo pigeonResult = new CommInfo();
      pigeonResult.setControlId((String) map.get("controlId"));
      pigeonResult.setExeType((String) map.get("exeType"));
      // A missing "isImmediately" key gives null here, not false.
      pigeonResult.setIsImmediately((Boolean) map.get("isImmediately"));
      pigeonResult.setCommunicationChannel((String) map.get("communicationChannel"));
      pigeonResult.setDevIds((ArrayList) map.get("devIds"));
      pigeonResult.setCmd((HashMap) map.get("cmd"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class CommandList {
    /**
     * fromMap does not turn the elements into CommInfo objects; they stay as whatever the codec
     * decoded, such as maps.
     */
    private ArrayList commands;

    public ArrayList getCommands() {
      return commands;
    }

    public void setCommands(ArrayList setterArg) {
      this.commands = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("commands", commands);
      return toMapResult;
    }

    static CommandList fromMap(HashMap map) {
      CommandList pigeonResult = new CommandList();
      pigeonResult.setCommands((ArrayList) map.get("commands"));
      return pigeonResult;
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class PushCommandResult {

    /**
     * Boxed Long, so a missing code stays null.
     */
    private Long resultCode;

    public Long getResultCode() {
      return resultCode;
    }

    public void setResultCode(Long setterArg) {
      this.resultCode = setterArg;
    }

    private String msg;

    public String getMsg() {
      return msg;
    }

    public void setMsg(String setterArg) {
      this.msg = setterArg;
    }

    HashMap toMap() {
      HashMap<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("resultCode", resultCode);
      toMapResult.put("msg", msg);
      return toMapResult;
    }

    static PushCommandResult fromMap(HashMap map) {
      PushCommandResult pigeonResult = new PushCommandResult();
      // Same Integer-or-Long handling as DeviceAgreementBean.fromMap: a result code of 0 arrives
      // as Integer 0 and is stored as Long 0.
      pigeonResult.setResultCode(
          (map.get("resultCode") == null)
              ? null
              : ((map.get("resultCode") instanceof Integer)
                  ? (Integer) map.get("resultCode")
                  : (Long) map.get("resultCode")));
      pigeonResult.setMsg((String) map.get("msg"));
      return pigeonResult;
    }
  }
}
