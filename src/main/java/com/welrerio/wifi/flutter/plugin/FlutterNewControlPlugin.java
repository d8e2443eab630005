/*
 * Bridges Flutter's device-control channel to the native device layer. Dart pushes single or
 * batched commands, which are matched to concrete devices by MAC address or through the cached
 * group list and handed to a command sender, whose outcome returns as a result code. Device
 * responses and state updates travel the other way through the Dart callback API. Attaching to the
 * engine registers the plugin on the Flutter event bus, which feeds the group cache and device
 * updates; detaching unregisters it and destroys the sender. Device and group info requests return
 * a converted bean or throw when the id is unknown.
 */
package com.welrerio.wifi.flutter.plugin;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.LwlEventBus.ThreadMode;
import com.welrerio.wifi.flutter.bean.DefaultFlutterCommandSender;
import com.welrerio.wifi.flutter.bean.FlutterCommandSender;
import com.welrerio.wifi.flutter.bean.FlutterCommandWrap;
import com.welrerio.wifi.flutter.data.DataTransformationToFlutter;
import com.welrerio.wifi.flutter.event.DeviceStateUpdateEvent;
import com.welrerio.wifi.flutter.event.GroupUpdateEvent;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;
import com.welrerio.wifi.flutter.plugin.send_command.generate.FlutterDeviceControlApiChannels;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import util.HexUtils;

import com.welrerio.wifi.LwlEventBus.Subscribe;

import json.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.reactivex.rxjava3.core.Observable;

import app.scene2.DeviceGroup;

public class FlutterNewControlPlugin implements FlutterPlugin, ControlMessages.FlutterDeviceControlApi, FlutterCommandSender.ResponseListener {

    private static final String TAG = "FlutterNewControlPlugin";
    private static final String EXE_TYPE_GROUP = "GROUP";
    private static final String EXE_TYPE_DEVICE = "DEVICE";

    /**
     * Negative codes mark failures detected here, and 0 marks success; other failure codes come
     * unchanged from the sender's onError.
     */
    private static final int PUSH_COMMAND_FAILED_CODE_UNKNOWN_EXE_TYPE = -1;
    private static final int PUSH_COMMAND_FAILED_CODE_GROUP_INFO_NOT_FOUND = -2;
    private static final int PUSH_COMMAND_FAILED_CODE_DEVICE_INFO_NOT_FOUND = -3;
    private static final int PUSH_COMMAND_FAILED_CODE_PARAM_MISS = -4;

    /**
     * Replaced whole by each GroupUpdateEvent and read by group commands and requestGroupInfo; it
     * starts empty, so group lookups find nothing until the first event arrives.
     */
    List<DeviceGroup> mGroupInfos = new ArrayList<>();

    /**
     * The sender gets this plugin, which implements ResponseListener, so device replies come back
     * through onDeviceResponse.
     */
    private FlutterCommandSender sender = new DefaultFlutterCommandSender(this);

    /**
     * Set in onAttachedToEngine; onDeviceResponse and accept depend on attach having run first.
     */
    private ControlMessages.NativeDeviceControlCallbackApi flutterCallback;

    /**
     * Failures are still delivered through result.success, so Dart reads the outcome from the code
     * and does not receive a channel error.
     */
    private ControlMessages.PushCommandResult createFailedResult(int error, String msg) {
        ControlMessages.PushCommandResult result = new ControlMessages.PushCommandResult();
        result.setResultCode((long) error);
        result.setMsg(msg);
        return result;
    }

    private ControlMessages.PushCommandResult createSuccessResult() {
        ControlMessages.PushCommandResult result = new ControlMessages.PushCommandResult();
        result.setResultCode(0L);
        return result;
    }

    /**
     * Wraps a list of {@link ControlMessages.CommInfo} as device control commands.
     */
    private List<FlutterCommandWrap> wrapDeviceCommands(List<ControlMessages.CommInfo> commands) {
        // Each command goes to at most one device, the first connected device whose MAC equals the
        // controlId; a command with no match adds nothing.
        List<FlutterCommandWrap> fcws = new ArrayList<>();
        for (ControlMessages.CommInfo comm : commands) {
            for (BaseDeviceInfo deviceInfo : ConnectionManager.getCurrent().getAllDeviceModules()) {
                if (deviceInfo.getMacAddress().equals(comm.getControlId())) {
                    fcws.add(new FlutterCommandWrap(deviceInfo, comm));
                    break;
                }
            }
        }
        return fcws;
    }

    /**
     * A command with null devIds expands to every device of the cached group whose uniId equals
     * the controlId, so a group of 3 gives 3 wraps. With devIds present, the controlId is ignored
     * and each connected device whose MAC is in the list is used.
     */
    private List<FlutterCommandWrap> wrapGroupCommands(List<ControlMessages.CommInfo> commands) {
        List<FlutterCommandWrap> fcws = new ArrayList<>();
        for (ControlMessages.CommInfo comm : commands) {
            if (comm.getDevIds() == null) {
                for (DeviceGroup deviceGroup : mGroupInfos) {
                    if (comm.getControlId().equals(deviceGroup.getUniId())) {
                        for (BaseDeviceInfo baseDeviceInfo : deviceGroup.getDevices()) {
                            fcws.add(new FlutterCommandWrap(baseDeviceInfo, comm));
                        }
                        // Only the first group with a matching id is expanded.
                        break;
                    }
                }
            } else {
                for (BaseDeviceInfo baseDeviceInfo : ConnectionManager.getCurrent().getAllDeviceModules()) {
                    if (comm.getDevIds().contains(baseDeviceInfo.getMacAddress())) {
                        fcws.add(new FlutterCommandWrap(baseDeviceInfo, comm));
                    }
                }

            }
        }
        return fcws;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Registration lets the @Subscribe methods below receive device and group updates.
        FlutterUtil.getFlutterEventBus().register(this);

        // Only the first attach creates the callback; later attaches reuse it.
        if (flutterCallback == null) {
            flutterCallback = new ControlMessages.NativeDeviceControlCallbackApi(flutterPluginBinding.getBinaryMessenger());
        }
        FlutterDeviceControlApiChannels.setUp(flutterPluginBinding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Unregistering keeps events from reaching a detached plugin, and the sender is released
        // with it.
        FlutterUtil.getFlutterEventBus().unregister(this);
        sender.destroy();
    }


    @Override
    public void onDeviceResponse(String communicationChannel, String deviceId, byte[] response) {
        ControlMessages.DeviceResponseAgreementBean agreementBean = new ControlMessages.DeviceResponseAgreementBean();
        agreementBean.setDevId(deviceId);
        agreementBean.setCommunicationChannel(communicationChannel);
        HashMap data = new HashMap<>();
        // Raw reply bytes reach Dart as a hex string under the key "hex"; Dart's acknowledgement
        // is ignored.
        data.put("hex", HexUtils.bytesToHex(response));
        agreementBean.setResponseData(data);
        flutterCallback.onReceiveDeviceResponse(agreementBean, result -> {
            //nothing
        });
    }

    @Subscribe(thread = ThreadMode.MAIN_THREAD)
    public void onDeviceUpdate(DeviceStateUpdateEvent event){
        // fromIterable and toList emit a single list once every bean has been turned into JSON, so
        // Dart gets one update per event, even when the list is empty.
        Observable.fromIterable(event.getUpdateDevices()).map(GsonHelper.getInstance()::toJson).toList().subscribe(this::accept);
    }

    private void accept(List<String> deviceStateUpdateAgreementBeans) {
        ControlMessages.DeviceStateUpdateAgreementBean agreementBean = new ControlMessages.DeviceStateUpdateAgreementBean();
        agreementBean.setDevices(new ArrayList<>(deviceStateUpdateAgreementBeans));
        flutterCallback.onDeviceUpdate(agreementBean, result -> {//do nothing

        });
    }

    @Subscribe
    public void onGroupsUpdate(GroupUpdateEvent groups){
        // Clearing before addAll swaps the cache wholesale, so a group missing from the new list
        // stops resolving at once.
        mGroupInfos.clear();
        mGroupInfos.addAll(groups.getUpdateGroups());
    }

    @Override
    public void pushCommand(ControlMessages.CommInfo command, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        String uniId = command.getControlId();
        String exeType = command.getExeType();
        // Both fields are required; either missing returns -4 before any lookup is done.
        if (uniId == null || exeType == null) {
            result.success(createFailedResult(PUSH_COMMAND_FAILED_CODE_PARAM_MISS, "param miss!!"));
            return;
        }
        List<FlutterCommandWrap> fcws = null;
        // For example, exeType "GROUP" with null devIds and a known group of 2 devices gives 2
        // wraps. An unknown group id gives none, which ends in -3.
        if (EXE_TYPE_GROUP.equals(exeType)) {
            fcws = wrapGroupCommands(Collections.singletonList(command));
        } else if (EXE_TYPE_DEVICE.equals(exeType)) {
            fcws = wrapDeviceCommands(Collections.singletonList(command));
        } else {
            result.success(createFailedResult(PUSH_COMMAND_FAILED_CODE_UNKNOWN_EXE_TYPE, exeType + " Unknown"));
            return;
        }
        // Fails with -3 when the command resolved to no device.
        if (!fcws.isEmpty()) {
            sender.send(fcws, new FlutterCommandSender.SendCommandResult() {
                @Override
                public void onError(int errorType, String info) {
                    result.success(createFailedResult(errorType, info));
                }

                @Override
                public void onSuccess() {
                    result.success(createSuccessResult());
                }
            });
        } else {
            result.success(createFailedResult(PUSH_COMMAND_FAILED_CODE_DEVICE_INFO_NOT_FOUND, "Cannot find a device that can send the command"));
        }
    }

    @Override
    public void pushCommandList(ControlMessages.CommandList commandList, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        List<ControlMessages.CommInfo> deviceCommands = new ArrayList<>();
        List<ControlMessages.CommInfo> groupCommands = new ArrayList<>();
        // Each entry is cast to String and parsed as a JSON CommInfo; entries whose exeType is
        // neither GROUP nor DEVICE are dropped silently.
        for (Object o : commandList.getCommands()) {
            ControlMessages.CommInfo info = GsonHelper.getInstance().fromJson((String) o, ControlMessages.CommInfo.class);
            if (EXE_TYPE_GROUP.equals(info.getExeType())) {
                groupCommands.add(info);
            } else if (EXE_TYPE_DEVICE.equals(info.getExeType())) {
                deviceCommands.add(info);
            }
        }

        // Device commands are wrapped before group commands, whatever order they had in the list,
        // and all of them go to the sender in one send call.
        List<FlutterCommandWrap> fcws = new ArrayList<>();
        if (!deviceCommands.isEmpty()) {
            fcws.addAll(wrapDeviceCommands(deviceCommands));
        }
        if (!groupCommands.isEmpty()) {
            fcws.addAll(wrapGroupCommands(groupCommands));
        }
        // The whole batch gets a single result, and -3 only when no command found a device.
        if (!fcws.isEmpty()) {
            sender.send(fcws, new FlutterCommandSender.SendCommandResult() {
                @Override
                public void onError(int errorType, String info) {
                    result.success(createFailedResult(errorType, info));
                }

                @Override
                public void onSuccess() {
                    result.success(createSuccessResult());
                }
            });
        } else {
            result.success(createFailedResult(PUSH_COMMAND_FAILED_CODE_DEVICE_INFO_NOT_FOUND, "Cannot find a device that can send the command"));
        }
    }

    @Override
    public void requestDeviceInfo(ControlMessages.RequestDeviceInfoAgreementBean info, ControlMessages.Result<ControlMessages.DeviceAgreementBean> result) {
        // The device is found by an exact MAC match among the connected modules.
        String devId = info.getDevId();
        BaseDeviceInfo baseDeviceInfo = null;
        for (BaseDeviceInfo deviceInfo : ConnectionManager.getCurrent().getAllDeviceModules()) {
            if (devId.equals(deviceInfo.getMacAddress())) {
                baseDeviceInfo = deviceInfo;
                break;
            }
        }
        // An unknown id throws, and result is never completed.
        if (baseDeviceInfo == null) {
            throw new RuntimeException(devId + " not found!!");
        }
        result.success(DataTransformationToFlutter.transFormationFromBaseDevice(baseDeviceInfo));
    }

    @Override
    public void requestGroupInfo(ControlMessages.RequestGroupInfoAgreementBean info, ControlMessages.Result<ControlMessages.GroupAgreementBean> result) {
        // The lookup uses only the cached groups, not the connection layer.
        String groupId = info.getGroupId();
        DeviceGroup groupInfo = null;
        for (DeviceGroup deviceGroup : mGroupInfos) {
            if (deviceGroup.getUniId().equals(groupId)) {
                groupInfo = deviceGroup;
                break;
            }
        }
        if (groupInfo == null){
            throw new RuntimeException(groupId + " not found!!");
        }
        result.success(DataTransformationToFlutter.transFormationFromGroupInfo(groupInfo));
    }

}
