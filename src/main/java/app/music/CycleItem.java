/*
 * Mutable record of one cycle timer slot; the fields are public and start as false or zero until
 * the caller fills them.
 */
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
}
