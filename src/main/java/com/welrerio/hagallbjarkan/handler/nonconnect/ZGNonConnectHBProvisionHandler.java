/*
 * Discovers and provisions devices that communicate only through BLE advertisements. Incoming scan
 * records reach onFilter. With no provisioning pending, records decoded under NETWORK_ID are
 * cached per mac address and posted as events and to subscribers, unless their BLE address is in
 * the excluded set. provisionDevice registers a ProvisionFuture keyed by BLE address, advertises a
 * command carrying the target network id, and blocks until onFilter sees the device answer and
 * completes the future through notifyFuture. During that wait, onFilter decodes with the pending
 * futures' network ids. Locking on this guards the futures, the mac set and the device cache.
 */
package com.welrerio.hagallbjarkan.handler.nonconnect;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.handler.BaseHandler;
import com.welrerio.hagallbjarkan.handler.CapsuleConsumer;
import com.welrerio.hagallbjarkan.handler.ProvisionHandler;
import com.welrerio.hagallbjarkan.handler.TimeCapsuleUtils;
import com.welrerio.hagallbjarkan.handler.zghb.ProvisionException;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ADVModel;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ProtocolAnalyser;
import com.welrerio.hagallbjarkan.utils.AdvertiseUtils;
import com.welrerio.hagallbjarkan.utils.CompareUtils;
import com.welrerio.hagallbjarkan.utils.ResultFuture;
import com.welrerio.hagallbjarkan.utils.RxJavaUtils;
import com.welrerio.hagallbjarkan.utils.SequenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.core.Observable;

public class ZGNonConnectHBProvisionHandler extends ProvisionHandler {
    private static final String TAG = ZGNonConnectHBProvisionHandler.class.getName();
    private static final int NETWORK_ID = 0x323447;
    private static final List<Integer> networkId = Collections.singletonList(NETWORK_ID);
    /**
     * Cache of advertising devices keyed by the mac address decoded from the advertisement, not by
     * the BLE address.
     */
    private final TimeCapsuleUtils<Integer, NonConnectHBDevice> devices = new TimeCapsuleUtils<>(0);
    /**
     * Per-network counter that supplies the sn byte of each outgoing provisioning advertisement.
     */
    private final SequenceUtils<Integer> sequenceUtils = new SequenceUtils<>();
    /**
     * Pending attempts keyed by the device's BLE mac address; a second attempt on the same address
     * replaces the entry of the first.
     */
    private final Map<String, ProvisionFuture> provisionFutureMap = new ConcurrentHashMap<>();
    /**
     * BLE addresses whose broadcasts onFilter skips while nothing is pending; guarded by
     * synchronized(this) everywhere except the constructor.
     */
    private final Set<String> macAddresses = new HashSet<>();

    public ZGNonConnectHBProvisionHandler(List<String> macList) {
        macAddresses.addAll(macList);
    }

    private void addFuture(ProvisionFuture provisionFuture) {
        synchronized (this) {
            if (provisionFuture != null)
                provisionFutureMap.put(provisionFuture.device.getMacAddress(), provisionFuture);
        }
    }

    /**
     * Completes a pending attempt only when the record comes from its BLE address and the decoded
     * mac address equals the device's mesh address; any other record leaves the future waiting. It
     * is called only from onFilter, which already holds the lock.
     */
    private void notifyFuture(ScanResult result, ADVModel advModel) {
        ProvisionFuture provisionFuture;
        provisionFuture = provisionFutureMap.get(result.getDevice().getAddress());
        if (provisionFuture == null) return;
        if (provisionFuture.device.getMeshAddress() != advModel.getMacAddress()) return;
        Log.i(TAG, " advModel " + advModel.toString());
        provisionFuture.device.setAdvModel(result, advModel);
        provisionFuture.future.setValue(provisionFuture.device);
        removeFuture(provisionFuture);
    }

    /**
     * Collects the distinct network ids of the pending attempts. For example, futures for networks
     * 5, 7 and 5 give the two entries 5 and 7. An empty list tells onFilter that nothing is being
     * provisioned.
     */
    private List<Integer> obtainNetworkIds() {
        Set<Map.Entry<String, ProvisionFuture>> entrys = provisionFutureMap.entrySet();
        List<Integer> data = new ArrayList<>();
        for (Map.Entry<String, ProvisionFuture> entry : entrys) {
            boolean find = false;
            for (Integer networkId : data) {
                if (networkId == entry.getValue().networkId) {
                    find = true;
                    break;
                }
            }
            if (!find) data.add(entry.getValue().networkId);
        }
        return data;
    }

    private void removeFuture(ProvisionFuture provisionFuture) {
        synchronized (this) {
            if (provisionFuture != null)
                provisionFutureMap.remove(provisionFuture.device.getMacAddress());
        }
    }

    public void addMacAddress(String mac) {
        synchronized (this) {
            macAddresses.add(mac);
        }
    }

    @Override
    public void onAdd() {
        Log.i(TAG, toString() + " onAdd ");
    }

    @Override
    public void onException(Throwable throwable) {

    }

    @Override
    public boolean onFilter(byte[] result, ScanResult scanResult) {
        synchronized (this) {
            List<Integer> networkIds = obtainNetworkIds();
            // While any attempt is pending, records are decoded only against the pending networks
            // and used only to complete futures, so discovery events pause.
            if (networkIds.size() > 0) {
                ADVModel advModel = ProtocolAnalyser.decoderAdvModel(result, networkIds);
                if (advModel == null) return false;
                notifyFuture(scanResult, advModel);
            } else {
                ADVModel advModel = ProtocolAnalyser.decoderAdvModel(result, this.networkId);
                if (advModel == null) return false;
                // An excluded address still returns false after decoding, so it counts as not
                // matched.
                if (macAddresses.contains(scanResult.getDevice().getAddress())) return false;
                // get supplies a new ONLINE device and accept refreshes the one passed in with
                // this advertisement; the device returned is the one posted below.
                NonConnectHBDevice device = devices.putAndUpdate(advModel.getMacAddress(), new CapsuleConsumer<NonConnectHBDevice>() {
                    @Override
                    public NonConnectHBDevice get() {
                        NonConnectHBDevice device = new NonConnectHBDevice(scanResult, advModel);
                        device.setStatus(Status.ONLINE);
                        return device;
                    }

                    @Override
                    public void accept(NonConnectHBDevice device) {
                        device.setStatus(Status.ONLINE);
                        device.setAdvModel(scanResult, advModel);
                    }
                });
                Log.i(TAG, " broadcast device " + device.toString());
                // Events go out only while isStartAndCancel holds, but subscribers receive every
                // decoded broadcast.
                if (isStartAndCancel()) {
                    postEvent(device);
                }
                postSubscriber(device.getOpCode(), device.getParams(), device);
            }

            return true;
        }
    }

    @Override
    public void onRemove() {
        Log.i(TAG, toString() + " onRemove ");
    }

    @Override
    public void onShutdown() {
        synchronized (this) {
            devices.clear();
            Log.i(TAG, toString() + " shutdown. ");
        }
    }

    /**
     * A device already on the target network, or on a network other than NETWORK_ID, is emitted
     * unchanged and nothing is advertised.
     */
    public Observable<NonConnectHBDevice> provisionDevice(Context context, int networkId, NonConnectHBDevice device) {

        return RxJavaUtils.create(emitter -> {
            if (handlerStatus == BaseHandler.HandlerStatus.SHUTDOWN) {
                emitter.onError(new RuntimeException("handler shutdown..."));
                emitter.onComplete();
                return;
            }
            if (device.getNetworkId() != NETWORK_ID || networkId == device.getNetworkId()) {
                emitter.onNext(device);
                emitter.onComplete();
                return;
            }
            ProvisionFuture future = null;
            try {
                // The future is registered before advertising, so an answer that arrives
                // immediately still finds it.
                Byte sn = sequenceUtils.nextByteSeq(networkId);
                future = new ProvisionFuture(networkId, device, new ResultFuture<>());
                addFuture(future);
                ADVModel provisionADV = new ADVModel();
                provisionADV.setSn(sn);
                provisionADV.setNetworkId(NETWORK_ID);
                provisionADV.setMacAddress(device.getMeshAddress());
                provisionADV.setFirmwareId(device.getFirmwareId());
                provisionADV.setProductId(device.getProductId());
                provisionADV.setOpCode((byte) 0x0A);
                // Packs the low three bytes of networkId big-endian: 0x123456 gives 0x12, 0x34,
                // 0x56, and any higher byte is dropped.
                byte[] bytes = {(byte) ((networkId & 0xff0000) >> 16), (byte) ((networkId & 0xff00) >> 8), (byte) (networkId & 0xFF)};
                provisionADV.setParam(bytes);
                provisionADV.setCrc(new byte[]{0x00, 0x00});
                AdvertiseUtils.advertiseData(context, AdvertiseUtils.createAdvertiseData(ProtocolAnalyser.encoderAdvModel(provisionADV)));
                // Blocks the subscribing thread, with a timeout argument of 25000, until
                // notifyFuture supplies the updated device.
                NonConnectHBDevice netDevice = future.future.getValue(25000);
                emitter.onNext(netDevice);
            } catch (Throwable throwable) {
                Log.i(TAG, String.valueOf(throwable.getMessage()));
                // Any throwable from sequencing, advertising or the wait is reported as
                // ProvisionException(4).
                emitter.onError(new ProvisionException(4));
            } finally {
                // Removes the attempt on success and on failure, so a late answer finds no future;
                // removeFuture accepts the null left when setup threw before the future was
                // created.
                removeFuture(future);
                emitter.onComplete();
            }
        });
    }

    public void removeMacAddress(String mac) {
        synchronized (this) {
            macAddresses.remove(mac);
        }
    }

    /**
     * Compares a copy of the current set with macList by string equality; the copy keeps the
     * comparison input apart from the set that the add and remove callbacks change.
     */
    public void updateMacList(List<String> macList) {
        synchronized (this) {
            List<String> oldList = new ArrayList<>(macAddresses.size());
            oldList.addAll(macAddresses);
            CompareUtils.compareList(oldList, macList).filter(String::equals)
                    .newList(macAddresses::add)
                    .remove(macAddresses::remove)
                    .execute();
        }
    }

    /**
     * Pairs a target network id with the device and the future that notifyFuture completes.
     */
    private static class ProvisionFuture {
        private final int networkId;
        private final NonConnectHBDevice device;
        private final ResultFuture<NonConnectHBDevice> future;

        public ProvisionFuture(int networkId, NonConnectHBDevice device, ResultFuture<NonConnectHBDevice> future) {
            this.networkId = networkId;
            this.device = device;
            this.future = future;
        }
    }
}
