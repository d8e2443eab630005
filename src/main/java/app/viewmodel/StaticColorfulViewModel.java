/*
 * Holds one StaticColorful in colorful and derives every screen value from it through
 * MediatorLiveData sources, so each setValue on colorful refreshes the rows, flags, mode, speed
 * and gradient preview. Edits change the stop objects inside the held pattern in place; commit
 * then sets that same object again on colorful and colorfulToSend. Positions are fractions from 0
 * to 1, converted to bead numbers by multiplying by beadsCount. The stops are kept sorted by
 * position. The first stop, and a gradient's last stop, can be neither moved nor removed.
 */
package app.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.welrerio.wifi.Model.colorful.IndexedColor;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import com.welrerio.wifi.Model.colorful.StaticColorfulMode;
import com.welrerio.wifi.view.GradientSettingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tuple.ValuePair;

/**
 * Edits one static colourful pattern: its colour stops (positions as fractions of the bead strip,
 * shown as bead numbers 0..beadsCount), its mode and speed. Every committed change is published in
 * colorfulToSend so the screen can preview it on the lights.
 */
public class StaticColorfulViewModel extends ViewModel {

    /** Row kinds of colorItems: a stop the user can move, and a stop pinned to an end of the strip. */
    public static final int ITEM_MOVABLE = -1;
    public static final int ITEM_FIXED = -2;

    /**
     * The single source of truth. Its value is changed in place and then set again, and that
     * second set is what notifies every mediator below.
     */
    public final MutableLiveData<StaticColorful> colorful = new MutableLiveData<>();
    public final MediatorLiveData<List<IndexedColor>> colorItems = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> copyEnabled = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> averageEnabled = new MediatorLiveData<>();
    /**
     * Set only by addColor, with the number of stops at the moment no free gap was found.
     */
    public final MutableLiveData<Integer> gradualFail = new MutableLiveData<>();
    public final MediatorLiveData<StaticColorfulMode> mode = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> speedVisible = new MediatorLiveData<>();
    public final MediatorLiveData<Integer> speed = new MediatorLiveData<>();
    public final MediatorLiveData<List<GradientSettingView.GradientColor>> gradientColors = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> gradientMode = new MediatorLiveData<>();
    /**
     * Set by commit and commitSpeed but not by setPosition or setSpeed, so a drag sends nothing
     * until the edit is committed.
     */
    public final MutableLiveData<StaticColorful> colorfulToSend = new MutableLiveData<>();

    /**
     * Number of beads on the strip; toBead maps a position to a bead from 0 to beadsCount.
     */
    private final int beadsCount;

    /**
     * Hands the initial pattern and the bead count to the view model, which has no no-argument
     * constructor.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final StaticColorful colorful;
        private final int beadsCount;

        public Factory(StaticColorful colorful, int beadsCount) {
            this.colorful = colorful;
            this.beadsCount = beadsCount;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> aClass) {
            // The cast is unchecked; this factory always builds a StaticColorfulViewModel,
            // whatever class is requested.
            return (T) new StaticColorfulViewModel(colorful, beadsCount);
        }
    }

    public StaticColorfulViewModel(StaticColorful initial, int beadsCount) {
        this.beadsCount = beadsCount;
        // The sources are added before the first setValue, so each mediator picks up the initial
        // pattern once it is observed.
        colorItems.addSource(colorful, c -> colorItems.setValue(buildItems(c)));
        copyEnabled.addSource(colorful, c -> copyEnabled.setValue(canCopy(c)));
        // Averaging needs at least two stops, which matches the early return in averageColors.
        averageEnabled.addSource(colorful, c -> averageEnabled.setValue(c.getColors().size() >= 2));
        mode.addSource(colorful, c -> mode.setValue(c.getMode()));
        speedVisible.addSource(colorful, c -> speedVisible.setValue(c.getMode() != StaticColorfulMode.Static));
        speed.addSource(colorful, c -> speed.setValue(c.getSpeed()));
        gradientColors.addSource(colorful, c -> gradientColors.setValue(buildGradient(c)));
        gradientMode.addSource(colorful, c -> gradientMode.setValue(c.isGradient()));
        // A null initial pattern is replaced by a new StaticColorful built with false.
        StaticColorful start = initial != null ? initial : new StaticColorful(false);
        // Sorting first makes list order equal to position order, which getRange, addColor and
        // isFixed all rely on.
        sortStops(start);
        colorful.setValue(start);
    }

    /** Bead range (inclusive) the stop with this colour index may move in, between its neighbours. */
    public ValuePair<Integer, Integer> getRange(int colorIndex) {
        // The stop is found by its colour index, not by its list position, because that index
        // stays the same across re-sorts.
        List<StaticColorfulColor> stops = colorful.getValue().getColors();
        int at = indexOfStop(stops, colorIndex);
        // An unknown index or a pinned stop gets a one-bead range at its own bead (bead 0 when it
        // is not found), so it cannot move.
        if (at < 0 || isFixed(colorful.getValue(), at)) {
            int pinned = at < 0 ? 0 : toBead(stops.get(at).getPosition());
            return new ValuePair<>(pinned, pinned);
        }
        // The neighbours' beads are excluded. With 20 beads and stops at 0, 0.25 and 0.5 (beads 0,
        // 5 and 10), the middle stop may move from bead 1 to bead 9.
        int min = at == 0 ? 0 : toBead(stops.get(at - 1).getPosition()) + 1;
        // An unpinned last stop may reach bead beadsCount - 1. Math.max below keeps max from
        // falling under min when the neighbours sit on adjacent beads.
        int max = at == stops.size() - 1 ? beadsCount - 1 : toBead(stops.get(at + 1).getPosition()) - 1;
        return new ValuePair<>(min, Math.max(min, max));
    }

    /** Moves a stop while it is dragged; the row already shows it, so it is not redrawn. Call commit after. */
    public void setPosition(IndexedColor item, int bead) {
        StaticColorfulColor stop = colorful.getValue().findColorByIndex(item.getColor().getIndex());
        // With no beads there is no fraction to compute, so the move is ignored.
        if (stop == null || beadsCount <= 0) {
            return;
        }
        // Bead 5 of 20 is stored as 0.25. The list is not re-sorted here; the limits from getRange
        // keep the stop between its neighbours.
        stop.setPosition(bead / (float) beadsCount);
        stop.setNeedUpdate(false);
        // Only the gradient preview is refreshed, so colorItems and colorfulToSend keep their old
        // values until commit.
        gradientColors.setValue(buildGradient(colorful.getValue()));
    }

    public void setColor(IndexedColor item, int color) {
        StaticColorfulColor stop = colorful.getValue().findColorByIndex(item.getColor().getIndex());
        if (stop == null) {
            return;
        }
        stop.setColor(color);
        // needUpdate true asks the row to redraw with the new colour; commit publishes the change
        // right away.
        stop.setNeedUpdate(true);
        commit();
    }

    /** Removes a stop; the last remaining one and the pinned ends stay. */
    public void removeColor(IndexedColor item) {
        StaticColorful current = colorful.getValue();
        List<StaticColorfulColor> stops = current.getColors();
        int at = indexOfStop(stops, item.getColor().getIndex());
        // Pinned stops and a lone remaining stop are kept, so this method never leaves the pattern
        // empty.
        if (at < 0 || stops.size() <= 1 || isFixed(current, at)) {
            return;
        }
        stops.remove(at);
        commit();
    }

    /**
     * Adds a white stop in the middle of the widest gap between stops. When no bead is free
     * between any two stops, gradualFail tells how many stops the strip already holds.
     */
    public void addColor() {
        StaticColorful current = colorful.getValue();
        List<StaticColorfulColor> stops = current.getColors();
        int bestStart = -1;
        // bestGap starts at 1, so only gaps of two beads or more count; adjacent stops leave no
        // bead between them.
        int bestGap = 1;
        // The gap after the last stop runs to end + 1, which is beadsCount + 1 for a gradient and
        // beadsCount otherwise. Example without a gradient: 10 beads with stops at beads 0 and 4
        // give gaps of 4 and 6, so the widest gap starts at bead 4.
        int end = current.isGradient() ? beadsCount : beadsCount - 1;
        for (int i = 0; i < stops.size(); i++) {
            int from = toBead(stops.get(i).getPosition());
            int to = i + 1 < stops.size() ? toBead(stops.get(i + 1).getPosition()) : end + 1;
            if (to - from > bestGap) {
                bestGap = to - from;
                bestStart = from;
            }
        }
        if (bestStart < 0 || beadsCount <= 0) {
            gradualFail.setValue(stops.size());
            return;
        }
        // The new index is one above the largest index in use, so indexes stay unique even after
        // removals.
        int nextIndex = 0;
        for (StaticColorfulColor stop : stops) {
            nextIndex = Math.max(nextIndex, stop.getIndex() + 1);
        }
        // Continuing the example: 4 + 6 / 2 puts the new stop at bead 7, stored as 0.7.
        int bead = bestStart + bestGap / 2;
        stops.add(new StaticColorfulColor(nextIndex, 0xFFFFFFFF, bead / (float) beadsCount));
        // Re-sorting moves the new stop between its neighbours before the rows are rebuilt.
        sortStops(current);
        commit();
    }

    /** Spreads the stops evenly over the strip (a gradient keeps its last stop on the end). */
    public void averageColors() {
        StaticColorful current = colorful.getValue();
        List<StaticColorfulColor> stops = current.getColors();
        int count = stops.size();
        if (count < 2) {
            return;
        }
        // With four stops, a gradient uses three parts and gets 0, 1/3, 2/3 and 1; otherwise four
        // parts give 0, 0.25, 0.5 and 0.75.
        int parts = current.isGradient() ? count - 1 : count;
        for (int i = 0; i < count; i++) {
            stops.get(i).setPosition(i / (float) parts);
            // Every stop is flagged for redraw because any of their positions may have changed.
            stops.get(i).setNeedUpdate(true);
        }
        commit();
    }

    public void setMode(StaticColorfulMode newMode) {
        // A mode change is committed at once, unlike a speed change.
        colorful.getValue().setMode(newMode);
        commit();
    }

    /**
     * Only speed is updated; colorful is not set again and nothing is sent until commitSpeed, so a
     * run of speed changes goes out once.
     */
    public void setSpeed(int newSpeed) {
        colorful.getValue().setSpeed(newSpeed);
        speed.setValue(newSpeed);
    }

    public void commitSpeed() {
        // Sends the pattern without setting colorful again, since speed already shows the new
        // value.
        colorfulToSend.setValue(colorful.getValue());
    }

    /** Publishes the edited pattern to the screen and for sending. */
    public void commit() {
        StaticColorful current = colorful.getValue();
        // Setting the same object again is what notifies the mediators, because the edits changed
        // it in place.
        colorful.setValue(current);
        colorfulToSend.setValue(current);
    }

    private int toBead(float position) {
        // Rounds to the nearest bead: position 0.26 on 20 beads is 5.2, which gives bead 5.
        return Math.round(position * beadsCount);
    }

    /** The first stop starts the strip; a gradient's last stop ends it. */
    private static boolean isFixed(StaticColorful c, int at) {
        // Pinning depends on list position, so the sort order decides which stops are pinned.
        return at == 0 || (c.isGradient() && at == c.getColors().size() - 1);
    }

    /**
     * Linear search by colour index; returns -1 when no stop has that index.
     */
    private static int indexOfStop(List<StaticColorfulColor> stops, int colorIndex) {
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getIndex() == colorIndex) {
                return i;
            }
        }
        return -1;
    }

    private static void sortStops(StaticColorful c) {
        // Sorts the pattern's own list in place; the sort is stable, so stops at equal positions
        // keep their order.
        Collections.sort(c.getColors(), (a, b) -> Float.compare(a.getPosition(), b.getPosition()));
    }

    /** Copying the first part of the strip needs two stops or more, all in its first half. */
    private static boolean canCopy(StaticColorful c) {
        List<StaticColorfulColor> stops = c.getColors();
        // Checking the last stop is enough because the list is sorted: stops at 0 and 0.4 allow
        // copying, while stops at 0 and 0.5 do not.
        return stops.size() >= 2 && stops.get(stops.size() - 1).getPosition() < 0.5f;
    }

    /** Rows hold copies, so the list adapter can tell a changed stop from the one it shows. */
    private static List<IndexedColor> buildItems(StaticColorful c) {
        List<IndexedColor> items = new ArrayList<>();
        List<StaticColorfulColor> stops = c.getColors();
        for (int i = 0; i < stops.size(); i++) {
            StaticColorfulColor stop = stops.get(i);
            StaticColorfulColor copy = new StaticColorfulColor(stop.getIndex(), stop.getColor(), stop.getPosition());
            copy.setNeedUpdate(stop.isNeedUpdate());
            // The fixed or movable kind comes from the list position at build time, by the same
            // rule as isFixed.
            items.add(new IndexedColor(isFixed(c, i) ? ITEM_FIXED : ITEM_MOVABLE, copy));
        }
        return items;
    }

    /**
     * Built from the live stops, so setPosition can refresh the preview while the rows stay
     * unchanged.
     */
    private static List<GradientSettingView.GradientColor> buildGradient(StaticColorful c) {
        List<GradientSettingView.GradientColor> list = new ArrayList<>();
        for (StaticColorfulColor stop : c.getColors()) {
            list.add(new GradientSettingView.GradientColor(stop.getColor(), stop.getPosition()));
        }
        return list;
    }
}
