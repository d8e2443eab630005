/*
 * Tracks advertising-only BLE devices from a list of allowed addresses and sends opcode packets to
 * them by advertising. onFilter decodes each scan's data against the configured network ids,
 * caches the device per address, marks it online and posts it to both event buses and to opcode
 * subscribers. deviceStatus marks devices that have been silent for at least ten seconds as
 * offline. A read-write lock lets filtering run concurrently, while pause, start, address changes
 * and shutdown hold it exclusively. write builds an advertisement model and broadcasts it, taking
 * firmware and product ids from the cached device unless the target has the broadcast bit set.
 */
package com.welrerio.hagallbjarkan.handler.nonconnect;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.welrerio.hagallbjarkan.annotation.PeriodCheck;
import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.handler.BaseHandler;
import com.welrerio.hagallbjarkan.handler.CapsuleConsumer;
import com.welrerio.hagallbjarkan.handler.TimeCapsuleUtils;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ADVModel;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ProtocolAnalyser;
import com.welrerio.hagallbjarkan.utils.AdvertiseUtils;
import com.welrerio.hagallbjarkan.utils.CompareUtils;
import com.welrerio.hagallbjarkan.utils.LockUtils;
import com.welrerio.hagallbjarkan.utils.SequenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZGNonConnectHBHandler extends BaseHandler {

    private final static String TAG = ZGNonConnectHBHandler.class.getName();
    private final Context context;
    private final List<Integer> networkId;
    private boolean isPause = false;
    /**
     * Devices by address; entries untouched for 10000 ms count as idle for deviceStatus.
     */
    private final TimeCapsuleUtils<String, NonConnectHBDevice> devices = new TimeCapsuleUtils<String, NonConnectHBDevice>(10000);
    /**
     * Sequence numbers for outgoing packets, drawn per network id.
     */
    private final SequenceUtils<Integer> sequenceUtils = new SequenceUtils<>();
    /**
     * onFilter accepts scans only from these addresses.
     */
    private final Set<String> macAddresses = new HashSet<>();
    private final LockUtils lockUtils = new LockUtils();


    public ZGNonConnectHBHandler(Context context, List<Integer> networkId, List<String> macAddresses) {
        this.context = context;
        this.networkId = networkId;
        // A null list leaves the set empty, so no device passes onFilter until addMacAddress or
        // updateMacList adds one.
        if (macAddresses != null) {
            this.macAddresses.addAll(macAddresses);
        }
    }

    @PeriodCheck(milliseconds = 15000)
    public void deviceStatus() {
        // Idle entries are not removed, so each run posts them as OFFLINE again until a new
        // advertisement refreshes them.
        devices.forEach((s, nonConnectHBDeviceTimeCapsule) -> {
            nonConnectHBDeviceTimeCapsule.getObj().setStatus(Status.OFFLINE);
            postEvent(nonConnectHBDeviceTimeCapsule.getObj());
        });
    }


    @Override
    public void onAdd() {
        Log.i(TAG, toString() + " onAdd ");
    }

    @Override
    public boolean onFilter(byte[] data, ScanResult result) {
        if (isPause) {
            return false;
        }
        final ADVModel model = ProtocolAnalyser.decoderAdvModel(data, networkId);
        // A null model rejects the scan before any lock is taken.
        if (model == null) {
            return false;
        }
        // The read lock lets scans run together while writers are kept out; the device map has its
        // own lock, which serializes the updates below.
        return (Boolean) lockUtils.readLock(() -> {
            if (!macAddresses.contains(result.getDevice().getAddress())) {
                return Boolean.FALSE;
            }
            Log.i(TAG, " advModel " + model.toString());
            // A known address keeps its device object and only gets a fresh status, model and
            // timestamp; an unknown one gets a new online device.
            NonConnectHBDevice newDevice = devices.putAndUpdate(result.getDevice().getAddress(),
                    new CapsuleConsumer<NonConnectHBDevice>() {
                        @Override
                        public NonConnectHBDevice get() {
                            NonConnectHBDevice device = new NonConnectHBDevice(result, model);
                            device.setStatus(Status.ONLINE);
                            return device;
                        }

                        @Override
                        public void accept(NonConnectHBDevice device) {
                            device.setStatus(Status.ONLINE);
                            device.setAdvModel(result, model);
                        }
                    });
            Log.i(TAG, " new device " + newDevice.toString() +" mac " + newDevice.getMacAddress());
            postEvent(newDevice);
            // Subscribers are looked up by the opcode carried in this advertisement.
            postSubscriber(newDevice.getOpCode(), newDevice.getParams(), newDevice);
            return Boolean.TRUE;
        });
    }

    @Override
    public void onRemove() {
        Log.i(TAG, toString() + " onRemove ");
    }

    @Override
    public void onShutdown() {
        // Holding the write lock keeps onFilter from adding devices while they are marked offline,
        // posted and cleared.
        lockUtils.writeLock(() -> {
            devices.forEachAll((address, nonConnectHBDeviceTimeCapsule) -> {
                nonConnectHBDeviceTimeCapsule.getObj().setStatus(Status.OFFLINE);
                postEvent(nonConnectHBDeviceTimeCapsule.getObj());
            });
            devices.clear();
            sequenceUtils.clear();
            Log.i(TAG, toString() + " shutdown. ");
        });
    }

    public void pause() {
        lockUtils.writeLock(() -> {
            this.isPause = true;
        });
    }

    public void start() {
        lockUtils.writeLock(() -> {
            this.isPause = false;
        });
    }


    /**
     * Also drops the cached device, so write can no longer target it by this address.
     */
    public void removeMacAddress(String address) {
        lockUtils.writeLock(() -> {
            this.macAddresses.remove(address);
            this.devices.remove(address);
        });
    }

    public void addMacAddress(String address) {
        lockUtils.writeLock(() -> {
            this.macAddresses.add(address);
        });
    }

    public void updateMacList(List<String> macList) {
        lockUtils.writeLock(() -> {
            // The comparison gets a copy, so the callbacks below can change macAddresses without
            // altering the list being compared.
            List<String> oldList = new ArrayList<>(this.macAddresses.size());
            oldList.addAll(this.macAddresses);
            CompareUtils.compareList(oldList, macList)
                    .filter(String::equals)
                    .newList(macAddresses::add)
                    .remove(s -> {
                        this.macAddresses.remove(s);
                        this.devices.remove(s);
                    }).execute();
        });
    }


    /**
     * macAddress only selects the cached device; the int mac is what goes into the packet.
     */
    public void write(int networkId, String macAddress, int mac, byte opcode, byte[] params) {
        if (HandlerStatus.SHUTDOWN == this.handlerStatus) {
            return;
        }
        AdvertiseData data;
        Byte sn = sequenceUtils.nextByteSeq(networkId);
        // For example, mac 0x80000001 has the top bit set and takes this branch, which needs no
        // cached device and uses fixed firmware and product ids.
        if ((mac & 0x80000000) == 0x80000000) { //广播地址构造mac地址
            ADVModel model = new ADVModel();
            model.setSn(sn);
            model.setNetworkId(networkId);
            model.setMacAddress(mac);
            model.setFirmwareId(15);
            model.setProductId(4095);
            model.setOpCode(opcode);
            model.setParam(params);
            model.setCrc(new byte[]{0x00, 0x00});
            data = AdvertiseUtils.createAdvertiseData(ProtocolAnalyser.encoderAdvModel(model));
        } else {
            // An address with no cached device sends nothing and reports no error.
            NonConnectHBDevice device = this.devices.fetch(macAddress);
            if (device == null) {
                return;
            }
            ADVModel model = new ADVModel();
            model.setSn(sn);
            model.setNetworkId(networkId);
            model.setMacAddress(mac);
            model.setFirmwareId(device.getFirmwareId());
            model.setProductId(device.getProductId());
            model.setOpCode(opcode);
            model.setParam(params);
            model.setCrc(new byte[]{0x00, 0x00});
            data = AdvertiseUtils.createAdvertiseData(ProtocolAnalyser.encoderAdvModel(model));
        }
        AdvertiseUtils.advertiseData(this.context, data);
    }
}
