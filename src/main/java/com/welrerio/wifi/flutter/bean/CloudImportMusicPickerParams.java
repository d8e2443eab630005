/*
 * Picker parameters carrying the IDs of already checked items.
 */
package com.welrerio.wifi.flutter.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CloudImportMusicPickerParams extends PickerParams {
    private final List<String> checkItemIds;


    /**
     * The list is stored by reference in a final field, so changes the caller makes to it later
     * show through getCheckItemIds.
     */
    public CloudImportMusicPickerParams(List<String> checkItemIds) {
        this.checkItemIds = checkItemIds;
    }

    public List<String> getCheckItemIds() {
        return checkItemIds;
    }

}
