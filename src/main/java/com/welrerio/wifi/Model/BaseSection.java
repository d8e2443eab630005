/*
 * The constructor fixes the row kind: the value constructor always makes a non-header entry with a
 * null header, the header constructor leaves t null.
 */
package com.welrerio.wifi.Model;

import com.chad.library.adapter.base.entity.JSectionEntity;

/** A row of a sectioned list: either a header with a title or an entry carrying its value in t. */
public abstract class BaseSection<T> extends JSectionEntity {
    public final boolean isHeader;
    public final T t;
    public final String header;

    public BaseSection(T t) {
        this.isHeader = false;
        this.t = t;
        this.header = null;
    }

    /**
     * isHeader comes from the caller, so false yields a row with neither a value nor a row kind of
     * header.
     */
    public BaseSection(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.t = null;
        this.header = header;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
