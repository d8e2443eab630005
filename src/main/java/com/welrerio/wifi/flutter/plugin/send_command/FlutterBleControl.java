/*
 * Bridges Flutter and the BLE layer for device control. Flutter's pushCommand, pushCommandList,
 * requestDeviceInfo and requestGroupInfo arrive here. Commands go to one device, either a
 * connected "BLE" entity through request or write with cmdId and resultId, or a "BROADCAST_BLUE"
 * entity by network and mesh address, or to a group. Results return as PushCommandResult with code
 * 0 on success or a negative code. The other way, LiveData observers forward device state to
 * Flutter through flutterCallback. A MAC-keyed cache filters out unchanged updates and is cleared
 * on pause, data refresh and activity changes. flutterCallback is created in onAttachedToEngine,
 * and the observers are added in onAttachedToActivity and removed in onDetachedFromActivity.
 */
package com.welrerio.wifi.flutter.plugin.send_command;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.flutter.bean.ble.BleAppConnectionManager;
import com.welrerio.wifi.flutter.bean.ble.BleDataSource;
import com.welrerio.wifi.flutter.bean.ble.BleDevice;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData;
import com.welrerio.wifi.flutter.bean.ble.FlutterBleWorker;
import com.welrerio.wifi.flutter.bean.ble.command_callback.BleStateUploadCallback;
import com.welrerio.wifi.flutter.bean.ble.command_callback.SendCommandNoResultCallback;
import com.welrerio.wifi.flutter.bean.ble.command_callback.SendCommandWithResultCallback;
import com.welrerio.wifi.flutter.data.DataTransformationToFlutter;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;
import com.welrerio.wifi.flutter.plugin.send_command.generate.FlutterDeviceControlApiChannels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import util.HexUtils;

import json.GsonHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import androidx.core.util.Pair;

public class FlutterBleControl
        implements FlutterPlugin, ControlMessages.FlutterDeviceControlApi, ActivityAware {
    /**
     * Keys read from commInfo.getCmd(). "hex" holds the payload as a hex string. The values are
     * read through toString, so numbers may arrive as text such as "2.0".
     */
    private static final String PARAM_CMD_HEX = "hex";
    private static final String PARAM_CMD_RESPONSE_COUNT = "responseCount";
    private static final String PARAM_CMD_OPCODE = "opcode";
    private static final String PARAM_WAIT_GATT_RESPONSE = "waitGattResponse";
    /**
     * Values of commInfo.getExeType() that pick device or group dispatch in pushCommand; any other
     * value ends with code -9.
     */
    private static final String EXE_TYPE_DEVICE = "DEVICE";
    private static final String EXE_TYPE_GROUP = "GROUP";
    private ActivityPluginBinding activityPluginBinding;
    /**
     * Set in onAttachedToEngine and used by onDeviceUpdate and onDisBoardPause to push states to
     * Flutter.
     */
    public ControlMessages.NativeDeviceControlCallbackApi flutterCallback;

    /**
     * The observers are kept as fields so the very same instances can be passed to removeObserver
     * in onDetachedFromActivity; a fresh lambda there would not match.
     */
    private final Observer<BaseDevice> deviceUpdateObserver = this::onDeviceUpdate;
    private final Observer<FlutterBleWorker.DisBoardState> disBoardStateObserver =
            disBoardState -> {
                // Only Pause acts. The cache is cleared before the full push, so each device's
                // next individual update is forwarded even if its state did not change.
                if (disBoardState == FlutterBleWorker.DisBoardState.Pause) {
                    // 暂停时清除状态缓存
                    clearCacheState();
                    // 将全部设备数据推送给Flutter
                    onDisBoardPause();
                }
            };
    /**
     * 当数据需要更新的时候，清理掉缓存
     */
    private final Observer<Object> syncDataObserver =
            unused -> clearCacheState();

    private final static String TAG = "FlutterBleControl";

    /**
     * 按Mac地址缓存设备的连接状态和数据，用于过滤重复的更新
     */
    private final Map<String, Pair<Status, byte[]>> cacheBroadcastState = new HashMap<>();

    /**
     * 检测蓝牙设备的状态是否需要更新
     *
     * @param baseDevice 数据
     *
     * @return 是否需要通知更新
     */
    @SuppressWarnings("unchecked")
    private boolean checkNeedNotifyUpdate(BaseDevice baseDevice) {
        // state stays null for device types other than the two checked. For them only the status
        // comparison decides, since Arrays.equals(null, null) is true.
        byte[] state = null;
        if (baseDevice instanceof NonConnectHBDevice) {
            state = ((NonConnectHBDevice) baseDevice).getParams();
        } else {
            if (baseDevice instanceof ZGHBDevice) {
                state = ((ZGHBDevice) baseDevice).getState();
                // A connected ZGHBDevice skips the cache check, so every one of its updates is
                // forwarded.
                if (baseDevice.isStatus() == Status.CONNECTED) {
                    // 已经收到蓝牙连接成功消息，因此直接通知更新，不进行缓存判断
                    return true;
                }
            }
        }
        // 先判断状态是否一致
        Pair<Status, byte[]> cacheCondition = cacheBroadcastState.get(baseDevice.getMacAddress());
        // Example: the cache holds (same status, [1,2]). An update with [1,2] returns false and is
        // dropped; one with [1,3] or a different status returns true. No entry, meaning first
        // sight or after clearCacheState, returns true.
        return cacheCondition == null ||
                cacheCondition.first != baseDevice.isStatus() ||
                !Arrays.equals(cacheCondition.second, state);
    }

    /**
     * 清除当前蓝牙设备数据更新状态的缓存
     */
    public void clearCacheState() {
        // After this, the next update from every device passes checkNeedNotifyUpdate once.
        cacheBroadcastState.clear();
    }

    public ControlMessages.PushCommandResult createSuccessResult() {
        ControlMessages.PushCommandResult pushCommandResult =
                new ControlMessages.PushCommandResult();
        // resultCode 0 is the success value. Failures in this class use negative codes, reported
        // through success() rather than an error.
        pushCommandResult.setResultCode(0L);
        return pushCommandResult;
    }

    public ControlMessages.PushCommandResult createFailedResult(int resultCode, String msg) {
        ControlMessages.PushCommandResult pushCommandResult =
                new ControlMessages.PushCommandResult();
        // Codes used in this class: -1 group stream error, -9 unknown exeType, -10 no broadcast
        // network id, -11 unknown device or group, -12 group member not found, -13 group without
        // address, -14 background connecting.
        pushCommandResult.setResultCode((long) resultCode);
        pushCommandResult.setMsg(msg);
        return pushCommandResult;
    }

    /**
     * 将全部设备数据推送给Flutter
     */
    private void onDisBoardPause() {
        // With no app data nothing is pushed.
        FlutterAppData flutterAppData = BleDataSource.getInstance().getFlutterAppData();
        if (flutterAppData != null) {
            // Every device is wrapped in a BleDevice, converted and serialized to JSON. toList
            // then gathers them, so Flutter gets all devices in one onDeviceUpdate call; an empty
            // device list still sends one call with an empty list.
            Observable.fromIterable(flutterAppData.getDevices())
                    .map(
                            device -> GsonHelper.getGson().toJson(
                                    DataTransformationToFlutter.transFormationBleDevice(new BleDevice(device, null)))
                    )
                    .toList()
                    .subscribe(
                            list -> {
                                ControlMessages.DeviceStateUpdateAgreementBean updateAgreementBean =
                                        new ControlMessages.DeviceStateUpdateAgreementBean();
                                updateAgreementBean.setDevices(new ArrayList<>(list));
                                // Flutter's reply is ignored.
                                flutterCallback.onDeviceUpdate(
                                        updateAgreementBean,
                                        v -> {
                                        }
                                );
                            }
                    );
        }
    }

    /**
     * 处理直接发给设备的命令
     *
     * @param bleDevice    设备
     * @param commInfo     命令参数
     * @param commCallback 命令结果回调
     */
    private void sendCommandByDevice(
            BleDevice bleDevice,
            ControlMessages.CommInfo commInfo,
            ControlMessages.Result<ControlMessages.PushCommandResult> commCallback
    ) {
        // 后台连接中，不发送命令
        if (BleDataSource.getInstance().isBackgroundConnecting()) {
            // Rejected before the command is parsed; the caller gets code -14 through success().
            commCallback.success(createFailedResult(-14, "BackgroundConnecting unable send command"));
            return;
        }
        // 获取命令数据段（目前为Hex16进制字符串）
        byte[] rawData = HexUtils.hexToBytes(commInfo.getCmd().get(PARAM_CMD_HEX).toString());
        // hexToBytes may return null, for example for input it cannot parse; an empty array is
        // used instead, so the Command's data is never null here.
        if (rawData == null) {
            rawData = new byte[]{};
        }
        boolean needResponse = false;
        FlutterBleWorker.Command cmdObject = new FlutterBleWorker.Command();
        cmdObject.data = rawData;
        // The entity type decides how the command is addressed. Types other than "BLE" and
        // "BROADCAST_BLUE" null out cmdObject, which ends with code -11.
        if (Objects.equals(bleDevice.getFlutterDevice().getEntityType(), "BLE")) {
            // BLE类型设备（请求Gatt的类型）
            Object cmdResponseCount = commInfo.getCmd().get(PARAM_CMD_RESPONSE_COUNT);
            // Parsed through double so "2.0" and "2" both give 2. An absent value gives 0, meaning
            // no response is expected.
            int bleCmdResponseCount = cmdResponseCount == null ?
                    0 : (int) Double.parseDouble(cmdResponseCount.toString());
            Object cmdIdObj = commInfo.getCmd().get("cmdId");
            // 未指定cmdId时：需要应答为10，否则为11
            int cmdId = cmdIdObj == null ?
                    (bleCmdResponseCount > 0 ? 10 : 11) :
                    Integer.parseInt(cmdIdObj.toString());
            // Example: responseCount "2.0" with no cmdId gives cmdId 10 and a request; with no
            // resultId, resultId is also 10. No responseCount and no cmdId gives cmdId 11 and a
            // plain write.
            cmdObject.cmdId = cmdId;
            if (bleCmdResponseCount > 0) {
                // 需要Response的类型
                needResponse = true;
                Object resultIdObj = commInfo.getCmd().get("resultId");

                // The default resultId is cmdId narrowed to a byte, so a cmdId above 127 wraps
                // (300 gives 44).
                cmdObject.resultId = resultIdObj == null ?
                        (byte) cmdId :
                        Byte.parseByte(commInfo.getCmd().get("resultId").toString());
            }
        } else if (Objects.equals(bleDevice.getFlutterDevice().getEntityType(), "BROADCAST_BLUE")) {
            // 如果为广播蓝牙类型
            Long networkId = BleDataSource.getInstance().getFlutterAppData().getBroadcastBluetoothNetwork();
            if (networkId == null) {
                commCallback.success(createFailedResult(-10, "NetworkId not found!"));
                return;
            }
            // Parsed through double and then cast, so "3.0" gives 3; values above 127 wrap when
            // cast to byte.
            byte opcodeValue = (byte) Double.parseDouble(commInfo.getCmd().get(PARAM_CMD_OPCODE).toString());
            // The library device of a "BROADCAST_BLUE" entity is cast to NonConnectHBDevice to
            // read its mesh address; any other type makes the cast throw ClassCastException.
            NonConnectHBDevice nonConnectHBDevice = (NonConnectHBDevice) bleDevice.getLibDevice();
            cmdObject.networkId = networkId.intValue();
            cmdObject.meshAddress = nonConnectHBDevice.getMeshAddress();
            cmdObject.opcode = opcodeValue;
        } else {
            cmdObject = null;
        }
        if (cmdObject != null) {
            // Do Send Command
            FlutterBleWorker bleWorker = BleDataSource.getInstance().getBleWorker();
            String entityType = bleDevice.getFlutterDevice().getEntityType();
            String mac = bleDevice.getFlutterDevice().getMac();
            // True only when the key is present and its text parses as "true", in any letter case;
            // absent means false.
            boolean waitGattResponse = commInfo.getCmd().get(PARAM_WAIT_GATT_RESPONSE) != null
                    && Boolean.parseBoolean(
                    commInfo.getCmd().get(PARAM_WAIT_GATT_RESPONSE)
                            .toString());
            SendCommandWithResultCallback flutterBleRequestCallback;
            // A non-BLE entity, or a hex not starting with "81", with cmdId not 0xFFFF, gets a
            // SendCommandWithResultCallback keyed on cmdId. The fourth argument is true when
            // Flutter gave no cmdId. Otherwise the command is rewritten to 0x000A and always sent
            // as a request. Example: a BLE hex "81..." becomes cmdId 0x000A with needResponse
            // true, even with no responseCount.
            if ((!Objects.equals(entityType, "BLE") ||
                    !commInfo.getCmd().get(PARAM_CMD_HEX).toString().startsWith("81"))
                    && cmdObject.cmdId != 0xFFFF) {
                flutterBleRequestCallback = new SendCommandWithResultCallback(
                        cmdObject.cmdId,
                        mac,
                        this,
                        commInfo.getCmd().get("cmdId") == null,
                        commCallback);
            } else {
                // BLE设备81开头的指令或cmdId为0xFFFF时，按0x000A请求状态上报应答
                cmdObject.cmdId = 0x000A;
                cmdObject.resultId = 0x000A;
                flutterBleRequestCallback = new BleStateUploadCallback(0x000A, mac, this, commCallback);
                needResponse = true;
            }
            // request is used when a reply is expected, so the matching callback can report the
            // result; otherwise the write path reports through SendCommandNoResultCallback.
            if (needResponse) {
                bleWorker.request(
                        entityType,
                        mac,
                        cmdObject,
                        waitGattResponse,
                        flutterBleRequestCallback
                );
            } else {
                bleWorker.write(
                        entityType,
                        mac,
                        cmdObject,
                        waitGattResponse,
                        new SendCommandNoResultCallback(commCallback, this) // 不需要回包的数据直接转发
                );
            }
            // 重置后台断开连接的计时器
            final ConnectionManager connectionManager = ConnectionManager.getCurrent();
            // Runs after the command is handed to the worker. The background disconnect timer for
            // this product and MAC is reset only when the current manager is a
            // BleAppConnectionManager.
            if (connectionManager instanceof BleAppConnectionManager) {
                ((BleAppConnectionManager) connectionManager).disconnectBackgroundTimerReset(
                        bleDevice.getFlutterDevice().getProductId(),
                        bleDevice.getFlutterDevice().getMac()
                );
            }

        } else {
            // Reached for entity types other than "BLE" and "BROADCAST_BLUE".
            commCallback.success(createFailedResult(-11, "Unknown device"));
        }
    }

    private void sendCommandByGroup(
            FlutterAppData.FlutterGroup group,
            ControlMessages.CommInfo commInfo,
            ControlMessages.Result<ControlMessages.PushCommandResult> commCallback) {
        // Each member MAC maps to an inner observable. flatMap(Observable::merge) subscribes to
        // them all, so the sends start together. doOnComplete reports success once every inner
        // observable has completed. Per-device results, including -12, are discarded by the empty
        // onNext; -1 is sent only if the stream errors. Example: 3 members with one unknown MAC
        // gives two sends and final code 0. An empty group completes at once with success.
        if (Objects.equals(group.getEntityType(), "BLE")) {
            // 普通蓝牙分组，通过分组内设备逐一发命令的方式
            Observable.fromIterable(group.getGroupDevices())
                    .map(
                            mac -> {
                                BleDevice bleDevice =
                                        BleDataSource.getInstance().getBleDevice(mac);
                                // A missing member yields a -12 result in the stream without
                                // stopping the other members.
                                if (bleDevice == null) {
                                    return Observable.just(
                                            createFailedResult(-12, "Device: " + mac + " message " +
                                                    "not found!"));
                                } else {
                                    // 发送完成后才发出结果
                                    return Observable.create(new ObservableOnSubscribe<ControlMessages.PushCommandResult>() {
                                        // sendCommandByDevice runs only when merge subscribes.
                                        // This inner observable emits once, when that device's
                                        // callback fires.
                                        @Override
                                        public void subscribe(@NonNull ObservableEmitter<ControlMessages.PushCommandResult> emitter) {
                                            sendCommandByDevice(
                                                    bleDevice,
                                                    commInfo,
                                                    result -> {
                                                        emitter.onNext(result);
                                                        // Completion is what lets merge, and so
                                                        // doOnComplete, finish. A device whose callback
                                                        // never fires keeps the group result pending.
                                                        emitter.onComplete();
                                                    }
                                            );
                                        }
                                    }
                                    );
                                }
                            })
                    .toList()
                    .toObservable()
                    .flatMap(Observable::merge)
                    .doOnComplete(
                            () -> commCallback.success(createSuccessResult())
                    )
                    .subscribe(
                            result -> {
                                // 空处理
                            },
                            throwable -> commCallback.success(createFailedResult(-1, "Unknown " +
                                    "error"))
                    );
        } else if (Objects.equals(group.getEntityType(),
                "BROADCAST_BLUE")) {
            // Broadcast groups are addressed by group address, so one is required.
            if (group.getGroupAddress() == null) {
                commCallback.success(createFailedResult(-13, "Unknown groupAddress!"));
                return;
            }
            // 广播蓝牙分组控制，通过广播地址发
            final Long networkId = BleDataSource.getInstance().getFlutterAppData().getBroadcastBluetoothNetwork();
            if (networkId == null) {
                commCallback.success(createFailedResult(-10, "NetworkId not found!"));
                return;
            }
            // Parsed through double and then cast, as in the single-device path, so "3.0" gives
            // opcode 3.
            byte opcodeValue = (byte) Double.parseDouble(commInfo.getCmd().get(PARAM_CMD_OPCODE).toString());
            byte[] rawData = HexUtils.hexToBytes(commInfo.getCmd().get(PARAM_CMD_HEX).toString());
            // The group address is read from its decimal text form.
            int address = Integer.parseInt(group.getGroupAddress().toString());
            // 分组地址需置最高位
            address = 0x80000000 | address;
            FlutterBleWorker.Command cmdObj = new FlutterBleWorker.Command();
            cmdObj.opcode = opcodeValue;
            cmdObj.data = rawData;
            // Example: group address 5 becomes 0x80000005, which is the negative int -2147483643
            // when stored in meshAddress.
            cmdObj.meshAddress = address;
            cmdObj.networkId = networkId.intValue();
            // The MAC is null because the mesh address selects the receivers. This overload takes
            // no waitGattResponse flag.
            BleDataSource.getInstance().getBleWorker().write(
                    group.getEntityType(),
                    null,
                    cmdObj,
                    new SendCommandNoResultCallback(commCallback, this)
            );
        }
    }


    /**
     * 设备数据状态更新的回调，通知Flutter
     *
     * @param baseDevice 数据
     */
    public void onDeviceUpdate(BaseDevice baseDevice) {
        // 状态未变化则不通知
        if (!checkNeedNotifyUpdate(baseDevice)) {
            // Unchanged state: no cache write, no data refresh, nothing sent to Flutter.
            return;
        }
        // The cache is written before refreshLibData and the lookup below, so an update later
        // dropped for missing data still counts as seen. Device types other than these two are
        // never cached, so their updates always pass the check.
        if (baseDevice instanceof ZGHBDevice) {
            cacheBroadcastState.put(
                    baseDevice.getMacAddress(),
                    Pair.create(
                            baseDevice.isStatus(),
                            ((ZGHBDevice) baseDevice).getState()
                    )
            );
        } else if (baseDevice instanceof NonConnectHBDevice) {
            cacheBroadcastState.put(
                    baseDevice.getMacAddress(),
                    Pair.create(
                            baseDevice.isStatus(),
                            ((NonConnectHBDevice) baseDevice).getParams()
                    )
            );
        }

        // 同步更新数据
        BleDataSource.getInstance().refreshLibData(baseDevice);
        // Looked up after refreshLibData, so the converted data includes this update.
        BleDevice bleDevice = BleDataSource.getInstance()
                .getBleDevice(baseDevice.getMacAddress());
        if (bleDevice == null || !bleDevice.haveDevice()) {
            // 没有对应数据则不做处理
            return;
        }

        // 通过接口将数据传回Flutter端
        ControlMessages.DeviceStateUpdateAgreementBean updateAgreementBean = new ControlMessages.DeviceStateUpdateAgreementBean();
        // A single-element list in the same bean that onDisBoardPause fills with all devices.
        ArrayList<String> devices = new ArrayList<>();
        devices.add(
                GsonHelper.getGson()
                        .toJson(DataTransformationToFlutter.transFormationBleDevice(bleDevice))
        );
        updateAgreementBean.setDevices(devices);
        // Needs flutterCallback, which is set in onAttachedToEngine. Flutter's reply is ignored.
        flutterCallback.onDeviceUpdate(
                updateAgreementBean,
                v -> {
                }
        );
    }


    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityPluginBinding = binding;
        // observeForever is not tied to a lifecycle, so these registrations last until
        // onDetachedFromActivity removes them.
        BleDataSource.getInstance().getBleWorker().disBoardStateLiveData.observeForever(disBoardStateObserver);
        BleDataSource.getInstance().getBleWorker().updateDevice.observeForever(deviceUpdateObserver);
        BleDataSource.getInstance().refreshLiveData.observeForever(syncDataObserver);
    }

    /**
     * The observers stay registered across configuration changes. Only the cache is cleared, so
     * each device's next update is sent again.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // 清理缓存数据
        cacheBroadcastState.clear();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // 清理缓存数据
        cacheBroadcastState.clear();
    }

    @Override
    public void onDetachedFromActivity() {
        // Removes the same observer instances that onAttachedToActivity registered.
        BleDataSource.getInstance().getBleWorker().disBoardStateLiveData.removeObserver(disBoardStateObserver);
        BleDataSource.getInstance().getBleWorker().updateDevice.removeObserver(deviceUpdateObserver);
        BleDataSource.getInstance().refreshLiveData.removeObserver(syncDataObserver);
        activityPluginBinding = null;
        // 清理缓存数据
        cacheBroadcastState.clear();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Kept if already set, so a later attach reuses the first callback object, while handlers
        // are still set up on the new messenger below.
        if (flutterCallback == null) {
            flutterCallback =
                    new ControlMessages.NativeDeviceControlCallbackApi(binding.getBinaryMessenger());
        }
        // Registers this object to handle the Flutter calls pushCommand, pushCommandList,
        // requestDeviceInfo and requestGroupInfo.
        FlutterDeviceControlApiChannels.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void pushCommand(
            ControlMessages.CommInfo commInfo,
            ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        // For DEVICE, controlId is the key for getBleDevice; for GROUP it is compared with each
        // group's groupId.
        if (Objects.equals(commInfo.getExeType(), EXE_TYPE_DEVICE)) {
            BleDevice bleDevice = BleDataSource.getInstance().getBleDevice(commInfo.getControlId());
            if (bleDevice != null) {
                sendCommandByDevice(bleDevice, commInfo, result);
            } else {
                // result is a no-op when called from pushCommandList, so failures in a batch are
                // silently dropped.
                if (result != null) {
                    result.success(createFailedResult(-11, "Not found device: " + commInfo.getControlId()));
                }
            }
        } else if (Objects.equals(commInfo.getExeType(), EXE_TYPE_GROUP)) {
            FlutterAppData.FlutterGroup group = null;
            // Linear search; the first group whose id matches wins.
            for (FlutterAppData.FlutterGroup g : BleDataSource.getInstance().getFlutterAppData().getGroups()) {
                if (Objects.equals(g.getGroupId(), commInfo.getControlId())) {
                    group = g;
                    break;
                }
            }
            if (group != null) {
                sendCommandByGroup(group, commInfo, result);
            } else {
                if (result != null) {
                    result.success(createFailedResult(-11, "Not found group: " + commInfo.getControlId()));
                }
            }
        } else {
            if (result != null) {
                result.success(createFailedResult(-9, "Unknown exeType: " + commInfo.getExeType()));
            }
        }
    }

    @Override
    public void pushCommandList(
            ControlMessages.CommandList commandList,
            ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        // Each entry is a JSON string decoded into CommInfo and dispatched in order. success is
        // sent once all entries are dispatched, without waiting for their callbacks.
        for (Object cmdValue : commandList.getCommands()) {
            ControlMessages.CommInfo commInfo =
                    GsonHelper.getGson().fromJson((String) cmdValue, ControlMessages.CommInfo.class);
            pushCommand(commInfo, r -> {
            });
        }
        result.success(createSuccessResult());
    }

    @Override
    public void requestDeviceInfo(
            ControlMessages.RequestDeviceInfoAgreementBean requestDeviceInfoAgreementBean,
            ControlMessages.Result<ControlMessages.DeviceAgreementBean> result) {
        BleDevice bleDevice = BleDataSource.getInstance().getBleDevice(requestDeviceInfoAgreementBean.getDevId());
        if (bleDevice == null) {
            // An unknown devId throws instead of replying through result.
            throw new RuntimeException("Not found device: " + requestDeviceInfoAgreementBean.getDevId());
        } else {
            result.success(
                    DataTransformationToFlutter.transFormationBleDevice(bleDevice)
            );
        }
    }

    @Override
    public void requestGroupInfo(
            ControlMessages.RequestGroupInfoAgreementBean param,
            ControlMessages.Result<ControlMessages.GroupAgreementBean> result) {
        FlutterAppData.FlutterGroup group = null;
        // Same linear search by groupId as in pushCommand.
        for (FlutterAppData.FlutterGroup g : BleDataSource.getInstance().getFlutterAppData().getGroups()) {
            if (Objects.equals(g.getGroupId(), param.getGroupId())) {
                group = g;
                break;
            }
        }
        if (group == null) {
            // An unknown group id throws instead of replying through result.
            throw new RuntimeException("Not found group : " + param.getGroupId());
        } else {
            result.success(DataTransformationToFlutter.transFormationFlutterGroup(group));
        }
    }
}
