/*
 * Splits a command into chunks no larger than the connection's MTU and writes them to a GATT write
 * characteristic, either in one pass or with a per-chunk acknowledgement wait and resend. The
 * device type picks the framing version, and that version picks both the chunk size cap and the V1
 * or legacy lower-layer encoder. Chunks go out in encoder order, and each write is awaited with
 * join before the next one starts. writeOTA sends one prebuilt packet to the OTA characteristic
 * without chunking.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

import android.util.Log;

import com.welrerio.hagallbjarkan.gatt.HBConnection;
import com.welrerio.hagallbjarkan.gatt.ReceiveCallback;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerDecoder;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerEncoder;
import com.welrerio.hagallbjarkan.protocol.zgble.OTAProtocol;
import com.welrerio.hagallbjarkan.protocol.zgble.UpperTransportLayer;
import com.welrerio.hagallbjarkan.utils.ByteUtil;
import com.welrerio.hagallbjarkan.utils.ResultFuture;

import java.util.UUID;

public class ZGHBWriteUtils {
    public static final int BLE_WRITE_V1 = 1;
    private static final String TAG = "com.welrerio.hagallbjarkan.handler.zghb.ZGHBWriteUtils";

    public static final int MAX_PACKAGE_LENGTH_V1 = 512;
    public static final int MAX_PACKAGE_LENGTH = 255;

    /**
     * Device types from 0x08 upward get version BLE_WRITE_V1 and lower ones get 0; for example
     * 0x07 gives 0 and 0x0A gives 1.
     */
    public static int getWriteVersion(int deviceType) {
        if (deviceType >= 0x08) {
            return BLE_WRITE_V1;
        }

        return 0;
    }

    public static int getTransportMaxLength(HBConnection hbConnection, int writeVersion) {
        int maxLength = MAX_PACKAGE_LENGTH;
        if (writeVersion == BLE_WRITE_V1) {
            maxLength = MAX_PACKAGE_LENGTH_V1;
        }
        // The chunk size is the lower of the MTU and the version cap: an MTU of 185 with V1 gives
        // 185, and an MTU of 517 with version 0 gives 255.
        return Math.min(hbConnection.getMtu(), maxLength);
    }

    /**
     * Here i is the write version and b is passed through as the final flag of each connection
     * write. The method returns false at the first chunk whose write resolves to null or false, so
     * later chunks are never sent.
     */
    public static boolean write(byte cmd, byte data, byte[] param, HBConnection hbConnection, boolean b, int i) {

        UpperTransportLayer generatorData = UpperTransportLayer.createUpper(false, false, cmd, data, param);
        byte[][] transports;
        int packageMaxLength = ZGHBWriteUtils.getTransportMaxLength(hbConnection, i);
        if (i == BLE_WRITE_V1) {
            transports = LowerTransportLayerEncoder.generatorV1(generatorData, packageMaxLength);
        } else {
            transports = LowerTransportLayerEncoder.generator(generatorData, packageMaxLength);
        }
        for (byte[] trans : transports) {
            Boolean result = (Boolean) hbConnection.write(Service.SERVICE_UUID, Service.WRITE_UUID, trans, b).join();
            Log.i(TAG, " write " + result);
            if (result == null || !result) {
                return false;
            }
        }

        return true;
    }


    /**
     * Each chunk is rewritten until the connection reports success, or returns false once the
     * connection has dropped. A reply of transport type 2 completes the wait, which is bounded at
     * 500 ms. Exceptions are only logged.
     */
    public static boolean writeAck(byte cmd, byte data, byte[] param, HBConnection hbConnection, int i) {
        // The first flag to createUpper is true here, while write passes false; everything else
        // about building the frame matches write.
        UpperTransportLayer generatorData = UpperTransportLayer.createUpper(true, false, cmd, data, param);
        int packageMaxLength = ZGHBWriteUtils.getTransportMaxLength(hbConnection, i);
        byte[][] transports;
        if (i == BLE_WRITE_V1) {
            transports = LowerTransportLayerEncoder.generatorV1(generatorData, packageMaxLength);
        } else {
            transports = LowerTransportLayerEncoder.generator(generatorData, packageMaxLength);
        }
        // Each chunk gets its own future, decoder and callback, so a reply to an earlier chunk
        // cannot complete the wait for a later one.
        for (byte[] trans : transports) {
            ReceiveCallback receiveCallback = null;
            try{
                ResultFuture<Boolean> resultFuture = new ResultFuture<>();
                LowerTransportLayerDecoder decoder = new LowerTransportLayerDecoder();
                receiveCallback = new ReceiveCallback() {
                    @Override
                    public void onCharacteristicChanged(UUID characteristic, byte[] data) {
                        UpperTransportLayer transport = decoder.getTransport(data);
                        if (transport != null && transport.getType() == 2) {
                            resultFuture.setValue(true);
                        }
                    }

                    @Override
                    public void onCharacteristicRead(UUID characteristic, byte[] data) {

                    }
                };
                // The callback is registered before the write, so a reply that arrives right after
                // the write is already seen.
                hbConnection.addReceiveCallback(receiveCallback);

                Boolean result;
                do {
                    result = (Boolean) hbConnection.write(Service.SERVICE_UUID, Service.WRITE_UUID, trans, false).join();
                    resultFuture.getValue(500);
                    if (result == null || !result) {
                        // Before the chunk is resent, the high bit of its first byte is set in
                        // place, and it stays set through any further retries.
                        trans[0] |= (byte) 0x80;
                        Log.i(TAG, "write failed not ack, retry : "+ ByteUtil.bytesToHexString(trans));
                    } else {
                        Log.i(TAG, "write succeed.");
                    }
                }while ((result == null||!result) && hbConnection.isConnected());
                if (result == null || !result) {
                    return false;
                }

            }catch (Throwable e){
                Log.e(TAG, e.getMessage());
            }finally {
                // This runs on every exit from the try, including the early return false, so no
                // per-chunk callback stays registered.
                hbConnection.removeCallback(receiveCallback);
            }
        }

        return true;
    }

    /**
     * deviceType is compared with BLE_WRITE_V1, so only the value 1 selects createV1. A null write
     * result counts as failure.
     */
    public static boolean writeOTA(int type, byte[] param, HBConnection hbConnection, int deviceType) {
        byte[] transports;
        if (deviceType == BLE_WRITE_V1) {
            transports = OTAProtocol.createV1(type, param);
        } else {
            transports = OTAProtocol.create(type, param);
        }
        Boolean result = (Boolean) hbConnection.write(Service.OTA_SERVICE_UUID, Service.OTA_WRITE_UUID, transports, false).join();
        return result != null && result;
    }
}
