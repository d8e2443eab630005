/*
 * Models a BLE light for Robolectric's Bluetooth shadows. advertising and broadcast build scan
 * results to feed the app's scanner, and heard decodes what the app advertises back. Connecting to
 * the device runs onConnect, which adds the main and OTA services and wraps the app's GATT
 * callback so connection changes and write confirmations come from the single air thread. Each
 * confirmed write then goes to received, which joins chunks into messages and answers them, or to
 * ota, which collects firmware chunks; replies and acknowledgements go out as notifications
 * through notify, which locks against onConnect's field swap.
 */
package com.welrerio.hagallbjarkan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.welrerio.hagallbjarkan.handler.zghb.Service;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ADVModel;
import com.welrerio.hagallbjarkan.protocol.nonconnect.ProtocolAnalyser;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerDecoder;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerEncoder;
import com.welrerio.hagallbjarkan.protocol.zgble.UpperTransportLayer;
import com.welrerio.hagallbjarkan.utils.CrcUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A BLE light as the tests' Bluetooth shadows show it: its advertising records, and a GATT
 * responder that answers the app's writes as the light's firmware would (main service messages,
 * network info, the OTA service), delivering write confirmations and notifications from its own
 * thread like a Bluetooth stack.
 */
class BleLight {
    /**
     * The standard Client Characteristic Configuration descriptor, added to each notify
     * characteristic so the app can enable notifications.
     */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The network id the tests give a broadcast light before it is moved to another network.
     */
    static final int PROVISION_NETWORK = 0x323447;

    final String address;
    final int bleVersion;
    final BluetoothDevice device;
    /** Raw chunks written to the main service, and the messages they joined into. */
    final List<byte[]> chunks = new CopyOnWriteArrayList<>();
    final List<UpperTransportLayer> messages = new CopyOnWriteArrayList<>();
    /** Reply payload per command id; a command without one gets no reply. */
    final Map<Integer, UnaryOperator<byte[]>> answers = new ConcurrentHashMap<>();
    /** Seconds since the light last reached the router, as its network info tells. */
    volatile int networkInfoAge = 12;
    /** When set, the light stops acknowledging firmware chunks. */
    volatile boolean otaSilent;
    /**
     * Null until a CRC check arrives, then whether the received CRC matched the image assembled so
     * far.
     */
    volatile Boolean otaCrcOk;
    /**
     * Chunk payloads keyed by chunk number, so image() joins them in number order whatever order
     * they came in; a repeated number replaces the earlier payload.
     */
    final TreeMap<Integer, byte[]> otaChunks = new TreeMap<>();
    /**
     * gatt is the latest connection; connections counts how often the app connected.
     */
    volatile BluetoothGatt gatt;
    volatile int connections;

    /**
     * A single thread delivers all deferred callbacks in the order they were queued.
     */
    private final ExecutorService air = Executors.newSingleThreadExecutor();
    /**
     * getTransport returns null until a chunk completes a message, so one decoder is shared across
     * all writes to the main service.
     */
    private final LowerTransportLayerDecoder decoder = new LowerTransportLayerDecoder();
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCharacteristic otaNotify;

    BleLight(String address, int bleVersion) {
        this.address = address;
        this.bleVersion = bleVersion;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("LEDnetWF");
        // The interceptor makes every GATT connection to this address run onConnect.
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    String mac() {
        // The MAC without colons, the form the app's device list and replies use.
        return address.replace(":", "");
    }

    /** The connectable light's advertising: manufacturer data (29 bytes) and its name. */
    ScanResult advertising() {
        // Byte 3 carries the BLE version, bytes 4 to 9 the address, byte 11 the product id and
        // byte 16 the first state byte, as the scan test reads them back; the rest are constants.
        byte[] m = new byte[29];
        m[1] = 0x5A;
        m[2] = 0x53;
        m[3] = (byte) bleVersion;
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) m[4 + i] = (byte) Integer.parseInt(parts[i], 16);
        m[10] = 0x00;
        m[11] = 0x33;
        m[12] = 0x0A;
        m[13] = 0x01;
        m[16] = 0x23;
        byte[] name = "LEDnetWF".getBytes(StandardCharsets.US_ASCII);
        // An advertising record is a series of length-type-data structures whose length byte
        // counts the type byte: 0xFF marks manufacturer data and 0x09 the complete local name.
        byte[] record = new byte[2 + m.length + 2 + name.length];
        record[0] = (byte) (m.length + 1);
        record[1] = (byte) 0xFF;
        System.arraycopy(m, 0, record, 2, m.length);
        record[m.length + 2] = (byte) (name.length + 1);
        record[m.length + 3] = 0x09;
        System.arraycopy(name, 0, record, m.length + 4, name.length);
        return scanResult(record);
    }

    /** A broadcast-only light's record: six 32-bit service UUIDs carrying the bit-packed model. */
    ScanResult broadcast(int networkId, int meshAddress, int opCode, byte[] params) {
        // The product id 0x0A2 and firmware id set here are what the tests expect back for a
        // single light.
        ADVModel model = new ADVModel();
        model.setNetworkId(networkId);
        model.setMacAddress(meshAddress);
        model.setProductId(0x0A2);
        model.setFirmwareId(3);
        model.setSn(1);
        model.setOpCode((byte) opCode);
        model.setParam(params);
        byte[][] words = ProtocolAnalyser.encoderAdvModel(model);
        // One structure of 24 data bytes plus its type byte, hence length 25; type 0x05 is the
        // complete list of 32-bit service UUIDs.
        byte[] record = new byte[2 + 24];
        record[0] = 25;
        record[1] = 0x05;
        for (int i = 0; i < 6; i++) {
            // Each 4-byte word is written in reverse, low byte first, as UUIDs appear in
            // advertising data; heard undoes this.
            for (int j = 0; j < 4; j++) record[2 + i * 4 + j] = words[i][3 - j];
        }
        return scanResult(record);
    }

    private ScanResult scanResult(byte[] record) {
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
    }

    /** Reads an advertisement the app sent back into its model, as a light on the network would. */
    static ADVModel heard(android.bluetooth.le.AdvertiseData data, int networkId) {
        byte[] record = new byte[2 + 24];
        record[0] = 25;
        record[1] = 0x05;
        for (int i = 0; i < 6; i++) {
            // A 32-bit UUID sits in the top 32 bits of the most significant half, so shifting by
            // 32 recovers the word, whose bytes are then written low first as broadcast does.
            long word = data.getServiceUuids().get(i).getUuid().getMostSignificantBits() >>> 32;
            for (int j = 0; j < 4; j++) record[2 + i * 4 + j] = (byte) (word >> (8 * j));
        }
        // Decoding is done against the single network id given.
        return ProtocolAnalyser.decoderAdvModel(record, java.util.Collections.singletonList(networkId));
    }

    private static BluetoothGattService service(UUID id, UUID write, BluetoothGattCharacteristic notify) {
        BluetoothGattService service = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic allows both write types, so the app may use either.
        service.addCharacteristic(new BluetoothGattCharacteristic(write,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(notify);
        return service;
    }

    /**
     * Services and notify characteristics are made anew on every connection, and the fields are
     * swapped under the lock that notify also takes, so a notification never mixes one
     * connection's GATT with another's callback.
     */
    private void onConnect(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        notify = new BluetoothGattCharacteristic(Service.READ_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        otaNotify = new BluetoothGattCharacteristic(Service.OTA_READ_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        s.addDiscoverableService(service(Service.SERVICE_UUID, Service.WRITE_UUID, notify));
        s.addDiscoverableService(service(Service.OTA_SERVICE_UUID, Service.OTA_WRITE_UUID, otaNotify));
        s.allowCharacteristicNotification(notify);
        s.allowCharacteristicNotification(otaNotify);
        // The app's callback is kept and a wrapper put in its place, so the shadow's events pass
        // through here first.
        BluetoothGattCallback appCallback = s.getGattCallback();
        s.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int newState) {
                // the stack reports state changes later, and nothing once the client closed
                air.execute(() -> {
                    if (!s.isClosed()) appCallback.onConnectionStateChange(gt, status, newState);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                // Discovery and MTU results are passed straight through on the calling thread.
                appCallback.onServicesDiscovered(gt, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gt, int mtu, int status) {
                appCallback.onMtuChanged(gt, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                // The value is copied before deferring, since the characteristic may hold the
                // app's next write by the time the air thread runs.
                byte[] value = c.getValue().clone();
                air.execute(() -> {
                    // The confirmation goes first and the light's handling second, so the app sees
                    // its write complete before any reply arrives.
                    appCallback.onCharacteristicWrite(gt, c, status);
                    received(c.getUuid(), value);
                });
            }
        });
        synchronized (this) {
            gatt = g;
            app = appCallback;
            connections++;
        }
        // The connection is reported on the air thread after the fields above are set, so the
        // app's first writes find this connection ready.
        air.execute(() -> s.notifyConnection(address));
    }

    private void received(UUID characteristic, byte[] value) {
        // Writes to the OTA characteristic never reach the message decoder.
        if (Service.OTA_WRITE_UUID.equals(characteristic)) {
            ota(value);
            return;
        }
        chunks.add(value);
        UpperTransportLayer message = decoder.getTransport(value);
        if (message == null) return;
        messages.add(message);
        // Command 0x07 always gets a JSON reply with the MAC and networkInfoAge; any other command
        // is answered only if the test put a function for its id in answers.
        if (message.getCmdId() == 0x07) {
            reply(message.getSeq(), 0x07, ("{\"code\":0,\"payload\":{\"MAC\":\"" + mac() + "\",\"MID\":\"ZG-BL\",\"MACID\":\"" + mac()
                    + "\",\"lver\":\"1.2\",\"LANcode\":0,\"WANcode\":0,\"time\":" + networkInfoAge + "}}").getBytes(StandardCharsets.UTF_8));
        } else if (answers.containsKey(message.getCmdId())) {
            reply(message.getSeq(), message.getCmdId(), answers.get(message.getCmdId()).apply(message.getPayload()));
        }
    }

    private void reply(byte seq, int cmdId, byte[] payload) {
        // The reply reuses the request's sequence number.
        UpperTransportLayer upper = new UpperTransportLayer(UpperTransportLayer.TYPE_DATA, false, seq, (byte) cmdId, payload);
        // Version 8 and later use generatorV1 with 508-byte chunks, earlier versions generator
        // with 182, the same split the tests check on the app's writes.
        byte[][] out = bleVersion >= 8 ? LowerTransportLayerEncoder.generatorV1(upper, 508) : LowerTransportLayerEncoder.generator(upper, 182);
        for (byte[] chunk : out) notify(notify, chunk);
    }

    private synchronized void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Setting the value and calling back happen under one lock, so notifications from
        // different threads cannot swap values.
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** The OTA service: 1 starts, 2 carries a numbered chunk (acknowledged by number), 3 checks the CRC. */
    private void ota(byte[] b) {
        // Framing: byte 0 is the step, then a payload length of one byte before version 8 or two
        // bytes big-endian from version 8; for version 5, {2, 4, 0, 1, x, y} has payload {0, 1, x,
        // y}.
        boolean v1 = bleVersion >= 8;
        int offset = v1 ? 3 : 2;
        int length = v1 ? ((b[1] & 0xFF) << 8) | (b[2] & 0xFF) : b[1] & 0xFF;
        byte[] p = Arrays.copyOfRange(b, offset, offset + length);
        switch (b[0]) {
            case 1:
                notify(otaNotify, new byte[]{0, 1, 0});
                break;
            case 2:
                // A silent light returns before storing, so the chunk is neither kept nor
                // acknowledged.
                if (otaSilent) return;
                // The first two payload bytes are the big-endian chunk number and the rest is
                // image data; for {0, 1, x, y} chunk 1 holds {x, y}.
                otaChunks.put(((p[0] & 0xFF) << 8) | (p[1] & 0xFF), Arrays.copyOfRange(p, 2, p.length));
                // The acknowledgement echoes the chunk number in its last two bytes.
                notify(otaNotify, new byte[]{0, 2, 0, 2, p[0], p[1]});
                break;
            case 3:
                // The CRC arrives big-endian in the first four payload bytes and is compared with
                // CrcUtils.generateCRC over the chunks joined so far.
                int crc = ((p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                otaCrcOk = crc == CrcUtils.generateCRC(image(), 0);
                // The answer's first byte is 0 on a match and 1 otherwise.
                notify(otaNotify, new byte[]{(byte) (otaCrcOk ? 0 : 1), 3, 0});
                break;
            default:
        }
    }

    /**
     * Concatenates the stored chunks in ascending chunk number.
     */
    byte[] image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : otaChunks.values()) out.write(chunk, 0, chunk.length);
        return out.toByteArray();
    }
}
