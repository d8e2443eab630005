/*
 * Listener that receives a characteristic's UUID and bytes, either from a notification or from a
 * read.
 */
package com.welrerio.hagallbjarkan.gatt;

import java.util.UUID;

public interface ReceiveCallback {

        void onCharacteristicChanged(UUID uuid, byte[] bytes);
        void onCharacteristicRead(UUID uuid, byte[] bytes);

}
