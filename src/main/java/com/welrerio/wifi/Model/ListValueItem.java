/*
 * Serializable pair of an int value and a label, optionally with any data object and a checked
 * flag. No constructor sets order, so it stays zero unless assigned.
 */
package com.welrerio.wifi.Model;

import java.io.Serializable;

public class ListValueItem implements Serializable {
    public ListValueItem(int _value, String _label)
    {
        value = _value;
        label = _label;
    }

    /**
     * Masking with 255 reads the byte as unsigned, so (byte) 0xFF stores 255 rather than -1.
     */
    public ListValueItem(byte _value, String _label)
    {
        value = _value & 255;
        label = _label;
    }

    public ListValueItem(int _value, String _label,Object _data)
    {
        value = _value;
        label = _label;
        data = _data;
    }

    public ListValueItem(int _value, String _label,boolean _checked)
    {
        this.checked = _checked;
        value = _value;
        label = _label;
    }

    public boolean getChecked()
    {
        return this.checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public int value;
    public String label;
    public Object data;
    public int order;

    public boolean checked = false;
}
