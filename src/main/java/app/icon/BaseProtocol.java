/*
 * Plain holder for one icon row; the fixed item type 1 lets a multi-type list adapter choose the
 * icon layout, while headers report 0.
 */
package app.icon;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** One scene icon of the icon list (view type 1): the icon's file name on the server and its label. */
public class BaseProtocol implements MultiItemEntity {
    public String iconName;
    public String label;

    public BaseProtocol(String iconName, String label) {
        this.iconName = iconName;
        this.label = label;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
