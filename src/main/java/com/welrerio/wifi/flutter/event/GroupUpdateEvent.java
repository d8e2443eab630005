/*
 * Carries the group list that FlutterNewControlPlugin copies into its cache for group commands and
 * group lookups.
 */
package com.welrerio.wifi.flutter.event;

import java.util.List;

import app.scene2.DeviceGroup;

public class GroupUpdateEvent {

    private List<DeviceGroup> updateGroups;

    public GroupUpdateEvent(List<DeviceGroup> updateGroups) {
        this.updateGroups = updateGroups;
    }

    public List<DeviceGroup> getUpdateGroups() {
        return updateGroups;
    }
}
