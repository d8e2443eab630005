/*
 * Holds one timer entry as public fields: a date and time, a byte of repeat-day bits, a duration,
 * five param bytes, and enabled and active flags. A timer with no repeat days is one-shot and
 * keeps a full date, stored as the year minus 2000 and a 1-based month. Any repeat day zeroes the
 * date and keeps only hour and minute; setTimeAndDays writes this split and isInFuture reads it.
 * Identity rests only on the random uuid, which equals, hashCode and the parcel round trip all
 * keep.
 */
package com.welrerio.wifi.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.UUID;

public class TimerDetailItem implements Parcelable {
    /**
     * Starts true and only travels through the parcel; no method here changes it.
     */
    public boolean enabled = true;

    /**
     * For one-shot timers, year holds the calendar year minus 2000 and month runs 1 to 12. For
     * repeating timers, setTimeAndDays sets all three date fields to 0.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int minute = 0;
    public int second = 0;
    /**
     * Weekday bits as packDays writes them: flag index 0 is bit 7 (128), and indexes 1 to 6 are
     * bits 1 to 6. Bit 0 is never read. With none of these bits set, the timer is one-shot.
     */
    public byte repeatDays = 0;
    public int duration = 0;
    public byte param1 = 0;
    public byte param2 = 0;
    public byte param3 = 0;
    public byte param4 = 0;
    public byte param5 = 0;
    public byte reserved1 = 0;
    public byte reserved2 = 0;
    public byte reserved3 = 0;
    public boolean active = false;

    /**
     * Both helpers return true for an empty array.
     */
    public static boolean allTrue(boolean[] array) {
        for (boolean b : array) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    public static boolean allFalse(boolean[] array) {
        for (boolean b : array) {
            if (b) {
                return false;
            }
        }
        return true;
    }

    /**
     * The constructor replaces this with a random UUID, so every new item, including those from
     * the factories, gets its own identity. CREATOR then overwrites it with the parceled value.
     */
    public String uuid = "";

    public TimerDetailItem() {
        uuid = UUID.randomUUID().toString();
    }

    // create by minutes
    public static TimerDetailItem createAfterMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        TimerDetailItem item = new TimerDetailItem();
        item.year = currentYear - 2000;
        item.month = currentMonth;
        item.day = currentDay;
        item.hour = currentHour;
        item.minute = currentMinute;
        item.second = 0;
        item.repeatDays = 0;
        item.duration = 0;

        item.active = false;

        return item;
    }

    // same as createAfterMinutes, but with a duration of 15
    public static TimerDetailItem createAfterMinutesDefault(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        TimerDetailItem item = new TimerDetailItem();
        item.year = currentYear - 2000;
        item.month = currentMonth;
        item.day = currentDay;
        item.hour = currentHour;
        item.minute = currentMinute;
        item.second = 0;
        item.repeatDays = 0;
        item.duration = 15;

        item.active = false;

        return item;
    }



    public void setExtrasDirect(int duration, byte param1, byte param2, byte param3, byte param4, byte param5)
    {
        this.duration = duration;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
    }

    /**
     * Turning a timer off also zeroes duration and param1 to param4. param5 and the date, time and
     * day fields keep their values. Turning it on changes only the flag.
     */
    public void setActive(boolean active) {
        this.active = active;

        if (!active) {
            this.active = false;
            this.duration = 0;
            this.param1 = 0;
            this.param2 = 0;
            this.param3 = 0;
            this.param4 = 0;
        }
    }

    /**
     * Keeps the current repeat days and recomputes the rest, so a one-shot timer gets a fresh
     * next-occurrence date instead of its old one.
     */
    public void setTime(int hour, int minute) {
        setTimeAndDays(hour, minute, getDayFlags());
    }

    /**
     * Inverse of getDayFlags. Each set flag adds its own bit once, so the additions act like OR,
     * and index 0 adds 128, which overflows a signed byte. For example, flags set only at 0 and 6
     * give 128 + 64 = 192, stored as byte -64. The array needs at least seven elements, or it
     * throws ArrayIndexOutOfBoundsException.
     */
    private byte packDays(boolean[] dayValues) {
        byte days = 0;
        if (dayValues[1]) {
            days = (byte) (days + 2);
        }
        if (dayValues[0]) {
            days = (byte) (days + 128);
        }
        if (dayValues[6]) {
            days = (byte) (days + 64);
        }
        if (dayValues[5]) {
            days = (byte) (days + 32);
        }
        if (dayValues[4]) {
            days = (byte) (days + 16);
        }
        if (dayValues[3]) {
            days = (byte) (days + 8);
        }
        if (dayValues[2]) {
            days = (byte) (days + 4);
        }
        return days;
    }

    /**
     * Returns seven flags in packDays order. Math.pow cast to byte turns the bit 7 mask into -128.
     * Both sides widen to int with sign extension, so repeatDays -64 & -128 gives -128 and index 0
     * reads true, while any non-negative repeatDays gives 0 there.
     */
    public boolean[] getDayFlags() {
        boolean[] dayValues = new boolean[7];
        dayValues[1] = (repeatDays & (byte) (Math.pow(2.0d, 1.0d))) == (byte) (Math.pow(2.0d, 1.0d));
        dayValues[2] = (repeatDays & (byte) (Math.pow(2.0d, 2.0d))) == (byte) (Math.pow(2.0d, 2.0d));
        dayValues[3] = (repeatDays & (byte) (Math.pow(2.0d, 3.0d))) == (byte) (Math.pow(2.0d, 3.0d));
        dayValues[4] = (repeatDays & (byte) (Math.pow(2.0d, 4.0d))) == (byte) (Math.pow(2.0d, 4.0d));
        dayValues[5] = (repeatDays & (byte) (Math.pow(2.0d, 5.0d))) == (byte) (Math.pow(2.0d, 5.0d));
        dayValues[6] = (repeatDays & (byte) (Math.pow(2.0d, 6.0d))) == (byte) (Math.pow(2.0d, 6.0d));
        dayValues[0] = (repeatDays & (byte) (Math.pow(2.0d, 7.0d))) == (byte) (Math.pow(2.0d, 7.0d));
        return dayValues;
    }

    // 是不是在将来的才有效(如果时间没指定日期,或者指定后还在将来)
    public boolean isInFuture() {
        boolean inFuture = true;
        if (allFalse(getDayFlags())) {
            Calendar now = Calendar.getInstance();
            Calendar timer = Calendar.getInstance();
            timer.set(Calendar.YEAR, year + 2000);
            timer.set(Calendar.MONTH, month - 1);
            timer.set(Calendar.DAY_OF_MONTH, day);
            timer.set(Calendar.HOUR_OF_DAY, hour);
            timer.set(Calendar.MINUTE, minute);
            timer.set(Calendar.SECOND, second);
            if (timer.getTimeInMillis() <= now.getTimeInMillis()) {
                inFuture = false;
            }
        }
        return inFuture;
    }

    public void setTimeAndDays(int hour, int minute, boolean[] dayFlags) {
        // all false
        if (allFalse(dayFlags)) {
            Calendar now = Calendar.getInstance();
            Calendar timer = Calendar.getInstance();
            timer.set(Calendar.HOUR_OF_DAY, hour);
            timer.set(Calendar.MINUTE, minute);
            timer.set(Calendar.SECOND, 0);
            // 如果小于推后一天
            if (timer.getTimeInMillis() <= now.getTimeInMillis()) {
                // set day ahead
                timer.add(Calendar.DAY_OF_MONTH, 1);
            }

            this.year = timer.get(Calendar.YEAR) - 2000;
            this.month = timer.get(Calendar.MONTH) + 1;
            this.day = timer.get(Calendar.DAY_OF_MONTH);
            this.hour = timer.get(Calendar.HOUR_OF_DAY);
            this.minute = timer.get(Calendar.MINUTE);
            this.second = timer.get(Calendar.SECOND);
        } else if (allTrue(dayFlags)) { // all week
            this.year = 0;
            this.month = 0;
            this.day = 0;
            this.hour = hour;
            this.minute = minute;
            this.second = 0;
        } else { // true && false
            // keep
            this.year = 0;
            this.month = 0;
            this.day = 0;
            this.hour = hour;
            this.minute = minute;
            this.second = 0;
        }

        this.repeatDays = packDays(dayFlags);
    }

    /**
     * Masking runSeconds with 255 keeps duration between 0 and 255, so byte -1 stores 255. status
     * goes to param1, and red, g, b and w go to param2 through param5.
     */
    public void setExtras(byte runSeconds, byte status, byte red, byte g, byte b, byte w) {
        this.duration = runSeconds & 255;
        this.param1 = status;
        this.param2 = red;
        this.param3 = g;
        this.param4 = b;
        this.param5 = w;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The random uuid from new
     * TimerDetailItem() is overwritten by the parceled one, so the copy equals its source.
     */
    public static final Parcelable.Creator<TimerDetailItem> CREATOR = new Parcelable.Creator<TimerDetailItem>() {

        public TimerDetailItem createFromParcel(Parcel source) {
            TimerDetailItem item = new TimerDetailItem();
            boolean z = false;
            item.enabled = source.readByte() != 0;
            item.year = source.readInt();
            item.month = source.readInt();
            item.day = source.readInt();
            item.hour = source.readInt();
            item.minute = source.readInt();
            item.second = source.readInt();
            item.repeatDays = source.readByte();
            item.duration = source.readInt();
            item.param1 = source.readByte();
            item.param2 = source.readByte();
            item.param3 = source.readByte();
            item.param4 = source.readByte();
            item.param5 = source.readByte();
            item.reserved1 = source.readByte();
            item.reserved2 = source.readByte();
            item.reserved3 = source.readByte();
            if (source.readByte() != 0) {
                z = true;
            }
            item.active = z;
            item.uuid = source.readString();
            return item;
        }

        @Override
        public TimerDetailItem[] newArray(int size) {
            return new TimerDetailItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Equality and hash use only uuid, so two timers with identical settings but different uuids
     * differ, while a parcel copy equals its source.
     */
    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TimerDetailItem obj2 = (TimerDetailItem) obj;

        if (!TextUtils.equals(this.uuid, obj2.uuid)) {
            return false;
        }

        return true;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(enabled ? 1 : 0));
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
        dest.writeByte(repeatDays);
        dest.writeInt(duration);
        dest.writeByte(param1);
        dest.writeByte(param2);
        dest.writeByte(param3);
        dest.writeByte(param4);
        dest.writeByte(param5);
        dest.writeByte(reserved1);
        dest.writeByte(reserved2);
        dest.writeByte(reserved3);
        dest.writeByte((byte)(active ? 1 : 0));
        dest.writeString(uuid);
    }
}
