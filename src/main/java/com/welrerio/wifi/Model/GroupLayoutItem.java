/*
 * Grouped list section holding items of any type, a title, expanded and selected flags (selected
 * starts false) and a GroupLayoutType, whose getValue returns 0, 1 or 2.
 */
package com.welrerio.wifi.Model;

import java.util.List;

public class GroupLayoutItem<T> {
    public enum GroupLayoutType {
        GroupLayoutType_Devices(0),
        GroupLayoutType_Group(1),
        GroupLayoutType_Scenes(2),;

        private int value = 0;

        private GroupLayoutType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public List<T> items;
    public String title;
    public boolean expanded;
    public GroupLayoutType type;
    public boolean selected = false;
}
