/*
 * Routes device commands coming from Flutter to TCP, BLE, MQTT or HTTP, and passes device replies
 * to an optional ResponseListener. send splits a batch into immediate items, which sendImmediately
 * dispatches at once, and queued items, which are grouped into one package per queue. When a
 * package is due, its queue's callback feeds it back through sendImmediately with no result
 * callback. sendImmediately picks the transport from an explicit channel or, when none is set,
 * from the device's connection status. The listener and the lazily created MQTT receiver are
 * shared by all calls; destroy detaches the receiver and stops the queues.
 */
package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.DeviceProtocol;
import com.welrerio.wifi.COMM.DeviceTransport;
import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.COMM.ProtocolFactory;
import com.welrerio.wifi.COMM.QueuedCommandSender;
import com.welrerio.wifi.COMM.Transport;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;

import app.mqtt2.MqttControl;
import app.scene.WebServiceClient;
import app.service.ServiceManager;
import app.util.ZLog;

import util.HexUtils;

import async.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.List;

import ble.BleDeviceHelper;
import ble.BleDeviceProtocol;
import ble.BleTransport;

import io.reactivex.Observable;
import io.reactivex.Observer;

import r2.SimpleObserver;

import io.reactivex.disposables.Disposable;

import androidx.core.util.Pair;

public class DefaultFlutterCommandSender implements FlutterCommandSender {
    /**
     * Created on the first MQTT send and then reused; only that first publish registers it as a
     * callback.
     */
    private FlutterMqttDeviceResponseReceiver deviceResponseReceiver = null;
    /**
     * Null when the no-argument constructor is used, and then every reply path skips reporting.
     */
    private ResponseListener listener;
    /**
     * Each of the three queues casts a due package back to FlutterQueueCommandPackage, which is
     * the only type send enqueues, and sends it with a null result, so no caller is told when
     * queued items go out.
     */
    QueuedCommandSender mqttQueueManager = new QueuedCommandSender() {
        @Override
        public void TimeToSendCommandPackageBase(CommandPackage cmdPackageBase) {
            sendImmediately(((FlutterQueueCommandPackage) cmdPackageBase).getFlutterCommandWraps(), null);
        }
    };
    QueuedCommandSender httpQueueManager = new QueuedCommandSender() {
        @Override
        public void TimeToSendCommandPackageBase(CommandPackage cmdPackageBase) {
            sendImmediately(((FlutterQueueCommandPackage) cmdPackageBase).getFlutterCommandWraps(), null);
        }
    };

    /**
     * Receives TCP, BLE and any other item that send did not route to HTTP or MQTT.
     */
    QueuedCommandSender packageBaseQueueManager = new QueuedCommandSender() {
        @Override
        public void TimeToSendCommandPackageBase(CommandPackage cmdPackageBase) {
            sendImmediately(((FlutterQueueCommandPackage) cmdPackageBase).getFlutterCommandWraps(), null);
        }
    };

    /**
     * Starts three queues with different timing arguments: 80/4 for local packages, 800/2 for
     * HTTP, 300/4 for MQTT. All three are stopped in destroy.
     */
    public DefaultFlutterCommandSender() {
        packageBaseQueueManager.StartSendQuery(80, 4);
        httpQueueManager.StartSendQuery(800, 2);
        mqttQueueManager.StartSendQuery(300, 4);
    }

    /**
     * Stores the listener after the no-argument constructor has started the queues.
     */
    public DefaultFlutterCommandSender(ResponseListener listener) {
        this();
        this.listener = listener;
    }

    /**
     * Packs every fire-and-forget HTTP item, as device MAC plus hex data, into one
     * sendCommandBatch call. Any error becomes false, so the merge in sendCommandByHttp still
     * completes.
     */
    private Observable<Boolean> createHttpNoResponseObserver(List<FlutterCommandWrap> commandItems) {
        return Observable.fromIterable(commandItems).map(commandItem -> {
            SODataCommandItem item = new SODataCommandItem();
            item.macAddress = commandItem.getDeviceInfo().getMacAddress();
            item.hexData = HexUtils.bytesToHex(commandItem.getData());
            return item;
        }).toList().toObservable().flatMap(WebServiceClient::sendCommandBatch).onErrorReturnItem(false);
    }

    /**
     * Emits a single list holding one request observable per item, each pairing its reply string
     * with the device MAC. A failed request yields a (null, null) pair instead of an error, and
     * sendCommandByHttp skips that pair.
     */
    private Observable<List<Observable<Pair<String, String>>>> createHttpResponseObserver(List<FlutterCommandWrap> commandItems) {
        return Observable.fromIterable(commandItems).map(commandItem -> WebServiceClient.sendRequestCommand(commandItem.getDeviceInfo().getMacAddress(), commandItem.getData(), commandItem.getResponseCount()).map(o -> new Pair<>(commandItem.getDeviceInfo().getMacAddress(), o)).onErrorReturnItem(new Pair<>(null, null))).toList().toObservable();
    }

    /**
     * Connects with the given timeout, sends once passing responseSN and emits the reply if it is
     * not null. A thrown send error is printed and counts as no reply, and a failed connect
     * completes with nothing. A reply goes to the listener tagged BLE for BleDeviceProtocol, else
     * TCP. doFinally closes the protocol in every case.
     */
    private void getQueryCommandData(DeviceProtocol deviceProtocol, byte[] data, int responseSN, int time_out, String deviceMac) {
        AsyncTaskRunner.run(Observable.create(emitter -> {
            if (deviceProtocol.connectWithTimeout(5577, time_out)) {
                byte[] result = null;
                try {
                    result = deviceProtocol.sendAndReceive(data, time_out, responseSN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    emitter.onNext(result);
                }
            }
            emitter.onComplete();
        })).doFinally(() -> {
            deviceProtocol.close();
        }).doOnNext(o -> {
            if (listener != null) {
                String channel = deviceProtocol instanceof BleDeviceProtocol ? CommunicationChannels.BLE.name() : CommunicationChannels.TCP.name();
                listener.onDeviceResponse(channel, deviceMac, (byte[]) o);
            }
        }).subscribe();
    }

    /**
     * Forwards each reply to the listener, tagged BLE for BleTransport and TCP otherwise; onError
     * does nothing, so a failed request produces no callback.
     */
    private void getQueryCommandDataStandard(Transport transport, byte[] data, String deviceMac) {
        transport.send(1, data, 3000, 1).subscribe(new SimpleObserver<byte[]>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(byte[] bytes) {
                if (listener != null) {
                    String channel = transport instanceof BleTransport ? CommunicationChannels.BLE.name() : CommunicationChannels.TCP.name();
                    listener.onDeviceResponse(channel, deviceMac, bytes);
                }
            }
        });
    }

    private boolean isUseHttpSend(FlutterCommandWrap commandWrap) {
        return commandWrap.getChannel() == CommunicationChannels.HTTP || (commandWrap.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly && commandWrap.getChannel() == null) && !ConnectionManager.getCurrent().isMqttControlEnable();
    }

    /**
     * responseSN is the wrap's responseCount, and a value above zero means a reply is awaited.
     * Devices reporting isVersion7Plus use the Transport API and framed data. Older ones use
     * BleDeviceProtocol with a 5000 timeout and raw bytes. Example: responseCount 0 on a 7+ device
     * sends DeviceTransport.frame(data) with no reply path.
     */
    private void sendCommandByBLE(BaseDeviceInfo deviceInfo, byte[] data, int responseSN) {
        boolean isNeedResponse = responseSN > 0;

        if (isNeedResponse) {
            if (deviceInfo.isVersion7Plus()) {
                BleTransport bleTransport = new BleTransport(deviceInfo);
                getQueryCommandDataStandard(bleTransport, data, deviceInfo.getMacAddress());
            } else {
                BleDeviceProtocol bleDeviceProtocol = new BleDeviceProtocol(deviceInfo);
                getQueryCommandData(bleDeviceProtocol, data, responseSN, 5000, deviceInfo.getMacAddress());
            }
        } else {
            if (deviceInfo.isVersion7Plus()) {
                BleDeviceHelper.sendData(deviceInfo.getMacAddress(), DeviceTransport.frame(data));
            } else {
                BleDeviceHelper.sendData(deviceInfo.getMacAddress(), data);
            }
        }
    }

    /**
     * Merges the per-item request observables with the optional batch observable, and calls
     * result.onSuccess only once all of them complete. If commandItems is empty, only the batch
     * runs. onNext receives both Pair replies and the batch's Boolean; only pairs whose MAC and
     * hex are both non-null are decoded and reported as HTTP.
     */
    private void sendCommandByHttp(List<FlutterCommandWrap> commandItems, List<FlutterCommandWrap> noResponseCommandItems, SendCommandResult result) {
        createHttpResponseObserver(commandItems).flatMap(observables -> {
            List<Observable<?>> list = new ArrayList<>(observables);
            if (!noResponseCommandItems.isEmpty()) {
                list.add(createHttpNoResponseObserver(noResponseCommandItems));
            }
            return Observable.merge(list);
        }).subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {
                if (result != null) {
                    result.onSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Object item) {
                if (item instanceof Pair) {
                    Pair<String, String> pair = (Pair<String, String>) item;
                    String sn = pair.first;
                    String hex = pair.second;
                    if (sn != null && hex != null && listener != null) {
                        listener.onDeviceResponse(CommunicationChannels.HTTP.name(), sn, HexUtils.hexToBytes(hex));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    /**
     * Builds one MqttCommand per item from its MAC and hex data and publishes them together. The
     * first call creates the receiver, binds the current listener and publishes with it as
     * callback; later calls use plain publish.
     */
    private void sendCommandByMqtt(List<FlutterCommandWrap> commandItems) {
        Observable.fromIterable(commandItems).map(commandItem -> new MqttCommand(commandItem.getDeviceInfo().getMacAddress(), HexUtils.bytesToHex(commandItem.getData()))).toList().subscribe(mqttCommands -> {
            if (deviceResponseReceiver == null) {
                deviceResponseReceiver = new FlutterMqttDeviceResponseReceiver();
                deviceResponseReceiver.setFlutterCallback(listener);
                ServiceManager.getInstance().getService(MqttControl.class).publishWithCallback(mqttCommands, deviceResponseReceiver);
            } else {
                ServiceManager.getInstance().getService(MqttControl.class).publish(mqttCommands);
            }
        });
    }

    /**
     * Devices without a client from ConnectionManager are skipped with no log. A positive
     * responseSN goes through a DeviceProtocol built from the client with a 5000 timeout;
     * otherwise the bytes are written straight to the client.
     */
    private void sendCommandByTCP(BaseDeviceInfo deviceInfo, byte[] data, int responseSN) {
        boolean isNeedResponse = responseSN > 0;
        LedControllerClient client = ConnectionManager.getCurrent().getClient(deviceInfo);
        if (client == null) {
            return;
        }
        if (isNeedResponse) {
            DeviceProtocol protocol = ProtocolFactory.create(client);
            getQueryCommandData(protocol, data, responseSN, 5000, deviceInfo.getMacAddress());
        } else {
            client.sendData(data);
        }
    }

    /**
     * Items with null data are logged and dropped. Without a channel, a local Wi-Fi device goes to
     * TCP and a local BLE device to BLE. A remote-only device goes to MQTT when MQTT control is
     * enabled, else HTTP. Any other status is dropped silently, and so is an explicit
     * BROADCAST_BLUETOOTH channel, since no branch matches it.
     */
    private void sendImmediately(List<FlutterCommandWrap> commandWraps, SendCommandResult result) {
        List<FlutterCommandWrap> tcpCommandItems = new ArrayList<>();
        List<FlutterCommandWrap> httpCommandItems = new ArrayList<>();
        List<FlutterCommandWrap> mqttCommandItems = new ArrayList<>();
        List<FlutterCommandWrap> bleCommandItems = new ArrayList<>();
        // 归类
        for (FlutterCommandWrap commandItem : commandWraps) {
            if (commandItem.getData() == null) {
                ZLog.e("DefaultFlutterCommandSender", commandItem.getDeviceInfo().getMacAddress() + "flutter command is null");
                continue;
            }
            if (commandItem.getChannel() == null) {
                if (commandItem.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
                    tcpCommandItems.add(commandItem);
                } else if (commandItem.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
                    bleCommandItems.add(commandItem);
                } else if (commandItem.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                    if (ConnectionManager.getCurrent().isMqttControlEnable()) {
                        mqttCommandItems.add(commandItem);
                    } else {
                        httpCommandItems.add(commandItem);
                    }
                }
            } else {
                if (commandItem.getChannel() == CommunicationChannels.BLE) {
                    bleCommandItems.add(commandItem);
                } else if (commandItem.getChannel() == CommunicationChannels.TCP) {
                    tcpCommandItems.add(commandItem);
                } else if (commandItem.getChannel() == CommunicationChannels.MQTT) {
                    mqttCommandItems.add(commandItem);
                } else if (commandItem.getChannel() == CommunicationChannels.HTTP) {
                    httpCommandItems.add(commandItem);
                }
            }
        }
        // 发送命令
        for (FlutterCommandWrap commandItem : tcpCommandItems) {
            sendCommandByTCP(commandItem.getDeviceInfo(), commandItem.getData(), commandItem.getResponseCount());
        }

        for (FlutterCommandWrap commandItem : bleCommandItems) {
            sendCommandByBLE(commandItem.getDeviceInfo(), commandItem.getData(), commandItem.getResponseCount());
        }

        // All MQTT items go out as a single batch publish.
        if (!mqttCommandItems.isEmpty()) {
            sendCommandByMqtt(mqttCommandItems);
        }
        // http 需要在全部回调后回调 result.onSuccess();
        if (httpCommandItems.isEmpty()) {
            // With no HTTP items, success is reported right after dispatch; the TCP, BLE and MQTT
            // sends are not awaited.
            if (result != null) {
                result.onSuccess();
            }
        } else {
            // HTTP items with responseCount above zero get one request each; the rest share one
            // batch call.
            List<FlutterCommandWrap> hasCallback = new ArrayList<>();
            List<FlutterCommandWrap> noCallback = new ArrayList<>();

            for (FlutterCommandWrap commandItem : httpCommandItems) {
                if (commandItem.getResponseCount() > 0) {
                    hasCallback.add(commandItem);
                } else {
                    noCallback.add(commandItem);
                }
            }

            sendCommandByHttp(hasCallback, noCallback, result);
        }

    }

    /**
     * All three queues are stopped.
     */
    @Override
    public void destroy() {
        // After this, MQTT replies are no longer forwarded, though the receiver stays stored in
        // the field.
        if (deviceResponseReceiver != null) {
            deviceResponseReceiver.removeFlutterCallback();
        }
        packageBaseQueueManager.stop();
        httpQueueManager.stop();
        mqttQueueManager.stop();
    }

    /**
     * Only the immediate part receives result, so if every item is queued, result is never called.
     * Queued items are sorted only into MQTT, HTTP or the package queue; sendImmediately then
     * picks between TCP and BLE when a package is due.
     */
    @Override
    public void send(List<FlutterCommandWrap> list, SendCommandResult result) {
        List<FlutterCommandWrap> immediatelyCommandItems = new ArrayList<>();

        // 有需要队列发送的
        List<FlutterCommandWrap> needQueueCommandItems = new ArrayList<>();
        // 立即发送的
        for (FlutterCommandWrap commandItem : list) {
            if (commandItem.isImmediately()) {
                immediatelyCommandItems.add(commandItem);
            } else {
                needQueueCommandItems.add(commandItem);
            }
        }

        if (!needQueueCommandItems.isEmpty()) {
            List<FlutterCommandWrap> httpCommandItems = new ArrayList<>();
            List<FlutterCommandWrap> mqttCommandItems = new ArrayList<>();
            List<FlutterCommandWrap> packageControlItems = new ArrayList<>();

            for (FlutterCommandWrap commandItem : needQueueCommandItems) {
                if (commandItem.getChannel() == null) {
                    // Remote-only status is turned into MQTT or HTTP here, when the item is
                    // queued; other statuses are checked only when the package is sent.
                    if (commandItem.getDeviceInfo().getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                        if (ConnectionManager.getCurrent().isMqttControlEnable()) {
                            mqttCommandItems.add(commandItem);
                        } else {
                            httpCommandItems.add(commandItem);
                        }
                    } else {
                        packageControlItems.add(commandItem);
                    }
                } else {
                    if (commandItem.getChannel() == CommunicationChannels.MQTT) {
                        mqttCommandItems.add(commandItem);
                    } else if (commandItem.getChannel() == CommunicationChannels.HTTP) {
                        httpCommandItems.add(commandItem);
                    } else {
                        packageControlItems.add(commandItem);
                    }
                }
            }
            // One package is added to each queue on every call, even when its list is empty;
            // sendImmediately sends nothing for an empty list.
            packageBaseQueueManager.addCommandPackageToQuery(new FlutterQueueCommandPackage(packageControlItems));
            httpQueueManager.addCommandPackageToQuery(new FlutterQueueCommandPackage(httpCommandItems));
            mqttQueueManager.addCommandPackageToQuery(new FlutterQueueCommandPackage(mqttCommandItems));
        }

        if (!immediatelyCommandItems.isEmpty()) {
            sendImmediately(immediatelyCommandItems, result);
        }
    }

    /**
     * Decodes each MQTT reply's hex and hands it to the listener on the main thread through
     * App.getMainHandler.
     */
    private static class FlutterMqttDeviceResponseReceiver implements MqttControl.ResponseCallback {

        /**
         * volatile so a clear made by removeFlutterCallback is seen by filter and by tasks already
         * posted to the main thread.
         */
        private volatile ResponseListener listener;

        /**
         * Every response is posted. The return value is true only if no listener is set when
         * filter runs. The posted task checks the listener again, so a reply that runs after
         * destroy is dropped.
         */
        @Override
        public boolean filter(MqttDeviceResponse mqttDeviceResponse) {
            App.getMainHandler().post(() -> {
                byte[] data = HexUtils.hexToBytes(mqttDeviceResponse.getHex());
                if (listener != null) {
                    listener.onDeviceResponse(CommunicationChannels.MQTT.name(), mqttDeviceResponse.getDeviceMac(), data);
                }
            });
            return listener == null;
        }

        @Override
        public void onReceiveFinish() {

        }

        @Override
        public void onTimeOut() {

        }

        public void removeFlutterCallback() {
            listener = null;
        }

        public void setFlutterCallback(ResponseListener listener) {
            this.listener = listener;
        }
    }
}
