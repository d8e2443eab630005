/*
 * Holds a header title; the constant type 0 keeps headers apart from icon rows, which report 1.
 */
package app.icon;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A section title of the icon list (view type 0). */
public class IconHeader implements MultiItemEntity {
    public String title;

    public IconHeader(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
