/*
 * Pairs a Calendar time with a list of timer detail items.
 */
package app.music;

import com.welrerio.wifi.Model.TimerDetailItem;

import java.util.ArrayList;
import java.util.Calendar;

public class TimerSetting {

    public Calendar time;
    public ArrayList<TimerDetailItem> items;
}
