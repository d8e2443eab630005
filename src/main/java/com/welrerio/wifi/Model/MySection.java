/*
 * Ties BaseSection to ucPopupSymphonySetting.ListItemValue, passing either one item or a header
 * flag with its header text to the base constructors.
 */
package com.welrerio.wifi.Model;


import com.welrerio.wifi.UserControl.ucPopupSymphonySetting;

public class MySection extends BaseSection<ucPopupSymphonySetting.ListItemValue> {
    public MySection(ucPopupSymphonySetting.ListItemValue t) {
        super(t);
    }

    public MySection(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
