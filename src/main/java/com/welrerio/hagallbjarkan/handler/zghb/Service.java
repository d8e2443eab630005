/*
 * GATT UUIDs: a main service with a write and a read characteristic, plus an OTA service with its
 * own write and read pair.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

import java.util.UUID;

public class Service {
    /**
     * All six UUIDs use the Bluetooth base UUID, so each differs only in its 16-bit short id.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000FFFF-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_UUID = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");
    public static final UUID READ_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805F9B34FB");
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("0000FE00-0000-1000-8000-00805F9B34FB");
    public static final UUID OTA_WRITE_UUID = UUID.fromString("0000FF11-0000-1000-8000-00805F9B34FB");
    public static final UUID OTA_READ_UUID = UUID.fromString("0000FF22-0000-1000-8000-00805F9B34FB");
}
