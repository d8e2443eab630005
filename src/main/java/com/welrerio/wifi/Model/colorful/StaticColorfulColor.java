/*
 * One colour stop of a StaticColorful preset: an index that orders it among its neighbours, a
 * packed colour int, a position (0 to 1 in every stop built here, with no range check) and a
 * needUpdate flag. It is parcelled field by field and cloned shallowly. It does not override
 * equals, so two stops compare equal only when they are the same object.
 */
package com.welrerio.wifi.Model.colorful;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class StaticColorfulColor implements Parcelable, Cloneable {

    private int index;
    private int color;
    private float position;
    /**
     * Set to true by the three-argument constructor and left false by the no-argument one; it is
     * stored, parcelled and reached only through its getter and setter.
     */
    private boolean needUpdate;

    public StaticColorfulColor() {
    }

    public StaticColorfulColor(int index, int color, float position) {
        this.index = index;
        this.color = color;
        this.position = position;
        this.needUpdate = true;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, with the flag as one byte where
     * any nonzero value means true.
     */
    protected StaticColorfulColor(Parcel in) {
        index = in.readInt();
        color = in.readInt();
        position = in.readFloat();
        needUpdate = in.readByte() != 0;
    }

    public static final Creator<StaticColorfulColor> CREATOR = new Creator<StaticColorfulColor>() {
        @Override
        public StaticColorfulColor createFromParcel(Parcel in) {
            return new StaticColorfulColor(in);
        }

        @Override
        public StaticColorfulColor[] newArray(int size) {
            return new StaticColorfulColor[size];
        }
    };

    /**
     * A shallow copy is enough here, because every field is a primitive.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }

    public float getPosition() {
        return position;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(color);
        dest.writeFloat(position);
        dest.writeByte((byte) (needUpdate ? 1 : 0));
    }
}
