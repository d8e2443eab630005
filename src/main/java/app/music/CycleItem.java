package app.music;

/** One cycle timer slot of a switch: start date and time, the action, its period and the action after it. */
public class CycleItem {
    public boolean enabled;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int action;
    public int periodHour;
    public int periodMinute;
    public int afterAction;
    public int afterHour;
    public int afterMinute;

    public CycleItem() {
    }

    /** Takes every value of the other item, so views bound to this one keep it. */
    public void set(CycleItem other) {
        enabled = other.enabled;
        year = other.year;
        month = other.month;
        day = other.day;
        hour = other.hour;
        minute = other.minute;
        second = other.second;
        action = other.action;
        periodHour = other.periodHour;
        periodMinute = other.periodMinute;
        afterAction = other.afterAction;
        afterHour = other.afterHour;
        afterMinute = other.afterMinute;
    }

    /** A separate item with the same values. */
    public CycleItem copy() {
        CycleItem item = new CycleItem();
        item.set(this);
        return item;
    }
}
