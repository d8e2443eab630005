/*
 * A colour effect preset: a mode, a list of colour stops that each carry an index, a colour and a
 * position from 0 to 1, a gradient flag, a speed and a direction, identified by an id string.
 * createDefaultList builds the fixed set of presets. toPointColor turns a preset into a chosen
 * number of evenly spaced colours by calling getPointColor once per sample, which blends
 * neighbouring stops when gradient is on and picks a single stop otherwise. The Parcel constructor
 * and writeToParcel share one field order, and clone rebuilds the stop list so a copy can be
 * edited on its own. equals and hashCode leave direction out.
 */
package com.welrerio.wifi.Model.colorful;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

@Keep
public class StaticColorful implements Parcelable, Cloneable {
    /**
     * Filled with a random UUID by the boolean constructor and by createDefaultList; because
     * equals compares it, two presets with identical settings but different ids are not equal.
     */
    private String id;
    private StaticColorfulMode mode;
    /**
     * Gradient sampling assumes the stops are sorted by ascending position and that each stop's
     * index is one more than the previous stop's, which holds for every list built in this class.
     */
    private List<StaticColorfulColor> colors;
    private boolean isGradient;
    private int speed;
    /**
     * Presets here use 1 or 0; the value is parcelled and readable but is neither compared by
     * equals nor hashed.
     */
    private int direction;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Mode arrives as an ordinal, so
     * reordering the enum constants changes which mode an existing parcel decodes to, and an
     * ordinal past the end throws ArrayIndexOutOfBoundsException.
     */
    protected StaticColorful(Parcel in) {
        id = in.readString();
        mode = StaticColorfulMode.values()[in.readInt()];
        colors = in.createTypedArrayList(StaticColorfulColor.CREATOR);
        isGradient = in.readByte() != 0;
        speed = in.readInt();
        direction = in.readInt();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show up in
     * this preset.
     */
    public StaticColorful(String id, StaticColorfulMode mode, List<StaticColorfulColor> colors, boolean isGradient, int speed,int direction) {
        this.id = id;
        this.mode = mode;
        this.colors = colors;
        this.isGradient = isGradient;
        this.speed = speed;
        this.direction = direction;
    }

    /**
     * Builds a single red stop at 0 in Static mode, or, when isGradient is true, adds a blue stop
     * at 1 as well; speed is 100 and direction is 1 in both cases.
     */
    public StaticColorful(boolean isGradient) {
        this.id = UUID.randomUUID().toString();
        this.isGradient = isGradient;
        this.mode = StaticColorfulMode.Static;
        this.colors = new ArrayList<>();
        colors.add(new StaticColorfulColor(0, Color.RED, 0f));
        if (isGradient) {
            colors.add(new StaticColorfulColor(1, Color.BLUE, 1f));
        }
        speed = 100;
        direction = 1;
    }

    /**
     * Factory that Parcel readers use to rebuild single instances and arrays of this type.
     */
    public static final Creator<StaticColorful> CREATOR = new Creator<StaticColorful>() {
        @Override
        public StaticColorful createFromParcel(Parcel in) {
            return new StaticColorful(in);
        }

        @Override
        public StaticColorful[] newArray(int size) {
            return new StaticColorful[size];
        }
    };

    /**
     * Returns fifteen new presets in a fixed order: five non-gradient ones with command types 1 to
     * 5 and direction 1, then five gradient ones with command types 1 to 5 and direction 1, then
     * five gradient Static ones with direction 0. Each call makes fresh UUIDs, so the presets from
     * two calls are never equal to each other. In every block a stop's index is its array slot, so
     * colour i pairs with pos[i], and the two arrays must have the same length.
     */
    public static List<StaticColorful> createDefaultList() {
        List<StaticColorful> list = new ArrayList<>();
        {
            int[] colors = new int[]{
                    Color.parseColor("#00FF6A"),
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#A200FF"),
                    Color.parseColor("#E5FF00"),
                    Color.parseColor("#FF0015"),
                    Color.parseColor("#004EFF"),
                    Color.parseColor("#FF9D00"),
            };
            // Without gradient these positions only mark where each colour starts; because
            // getPointColor uses a strict comparison in that mode, a sample at exactly 0.06 still
            // gets the first colour.
            float[] pos = new float[]{0f, 0.06f, 0.31f, 0.37f, 0.63f, 0.69f, 0.94f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, false, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF002E"),
                    Color.parseColor("#CE00E8"),
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#F39700"),
                    Color.parseColor("#00FF6E"),
                    Color.parseColor("#004EFF")
            };
            float[] pos = new float[]{0f, 0.30f, 0.50f, 0.68f, 0.83f, 0.94f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(2), colorsList, false, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#00FF1E"),
                    Color.parseColor("#FF009D"),
                    Color.parseColor("#0000FF"),
                    Color.parseColor("#FFA100"),
                    Color.parseColor("#0073FF")
            };
            float[] pos = new float[]{0f, 0.30f, 0.38f, 0.48f, 0.83f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(3), colorsList, false, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF0022"),
                    Color.parseColor("#0000FF"),
                    Color.parseColor("#22FF00"),
                    Color.parseColor("#FFFF00"),
                    Color.parseColor("#FF0099")
            };
            float[] pos = new float[]{0f, 0.30f, 0.36f, 0.45f, 0.85f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(4), colorsList, false, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF0000"),
                    Color.parseColor("#FFFF00"),
                    Color.parseColor("#00FF00"),
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#0000FF"),
                    Color.parseColor("#FF00FF"),
                    Color.parseColor("#FF0000")
            };
            // The last stop repeats the first colour at 0.86, so the final stretch of the strip
            // goes back to red.
            float[] pos = new float[]{0.00f, 0.14f, 0.28f, 0.43f, 0.57f, 0.71f, 0.86f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(5), colorsList, false, 100, 1));
        }

        {
            int[] colors = new int[]{
                    Color.parseColor("#FF0000"),
                    Color.parseColor("#FFFF00"),
                    Color.parseColor("#00FF00"),
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#0000FF"),
                    Color.parseColor("#FF00FF"),
                    Color.parseColor("#FF0000")
            };
            // Here the stops reach 1.00, so gradient sampling at offset 1.0 lands exactly on the
            // last stop and returns its colour without blending.
            float[] pos = new float[]{0.00f, 0.16f, 0.33f, 0.50f, 0.66f, 0.83f, 1.00f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, true, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF0015"),
                    Color.parseColor("#FFD500"),
                    Color.parseColor("#00FF77"),
                    Color.parseColor("#D900FF"),
                    Color.parseColor("#05EAF8"),
                    Color.parseColor("#FF9000")
            };
            // The first stop sits at 0.06, so gradient samples below it take the colour of the
            // lowest-position stop. Samples above 0.94 keep the last stop's colour, because no
            // stop has the next index.
            float[] pos = new float[]{0.06f, 0.20f, 0.35f, 0.54f, 0.76f, 0.94f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(2), colorsList, true, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#006EFF"),
                    Color.parseColor("#5500FF"),
                    Color.parseColor("#FF007B"),
                    Color.parseColor("#FFC400"),
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#26FF00")
            };
            float[] pos = new float[]{0.0f, 0.14f, 0.38f, 0.61f, 0.8f, 1.0f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(3), colorsList, true, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#FF00AE"),
                    Color.parseColor("#FF8C00"),
                    Color.parseColor("#00FF3B"),
                    Color.parseColor("#D500FF"),
            };
            float[] pos = new float[]{0.0f, 0.25f, 0.51f, 0.88f, 1.0f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(4), colorsList, true, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF0000"),
                    Color.parseColor("#FFE600"),
                    Color.parseColor("#009DFF"),
                    Color.parseColor("#FF00FF")
            };
            float[] pos = new float[]{0.0f, 0.27f, 0.6f, 1.0f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(5), colorsList, true, 100, 1));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#6A00FF"),
                    Color.parseColor("#9C09FF"),
                    Color.parseColor("#FF00F3"),
                    Color.parseColor("#FFEF03"),
            };
            float[] pos = new float[]{0.0f, 0.25f, 0.59f, 1.0f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, true, 100, 0));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF00FF"),
                    Color.parseColor("#00FFFF"),
            };
            // Both stops are inset from the ends, so gradient samples before 0.09 and after 0.86
            // each hold a flat colour.
            float[] pos = new float[]{0.09f, 0.86f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, true, 100, 0));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#37FF00"),
                    Color.parseColor("#FFF000"),
                    Color.parseColor("#FF0400"),
            };
            float[] pos = new float[]{0f, 0.5f, 1f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, true, 100, 0));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#E5FF00"),
                    Color.parseColor("#00FFFF"),
                    Color.parseColor("#5900FF"),
            };
            float[] pos = new float[]{0.00f, 0.55f, 1f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, true, 100, 0));
        }
        {
            int[] colors = new int[]{
                    Color.parseColor("#FF037D"),
                    Color.parseColor("#FF8000"),
                    Color.parseColor("#03FFFF"),
            };
            float[] pos = new float[]{0.00f, 0.5f, 1f};
            List<StaticColorfulColor> colorsList = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorsList.add(new StaticColorfulColor(i, colors[i], pos[i]));
            }
            list.add(new StaticColorful(UUID.randomUUID().toString(), StaticColorfulMode.valueFromCommandType(1), colorsList, true, 100, 0));
        }
        return list;
    }

    /**
     * In gradient mode, walks the stops in list order to find the last one at or before offset,
     * looks up the next stop by index rather than by list position, and blends linearly between
     * the two. For a red stop at 0 and a blue stop at 1, offset 0.25 gives a factor of (0.25 - 0)
     * / (1 - 0) = 0.25 for ColorUtils.blend. findColorByIndex searches the field, not this
     * parameter; toPointColor passes the field, so the two agree. An empty list throws in both
     * branches.
     */
    private int getPointColor(List<StaticColorfulColor> colors, float offset) {
        if (isGradient) {
            StaticColorfulColor before = null;
            for (StaticColorfulColor c : colors) {
                // Breaks at the first stop past offset, which finds the correct stop only when the
                // list is sorted by position.
                if (c.getPosition() <= offset) {
                    before = c;
                } else {
                    break;
                }
            }
            // Reached when offset lies before every stop, as with offset 0 on a list whose first
            // stop sits at 0.06; a NaN offset also lands here, because every comparison with NaN
            // is false.
            if (before == null) {
                StaticColorfulColor min = Collections.min(colors, new Comparator<StaticColorfulColor>() {
                    @Override
                    public int compare(StaticColorfulColor o1, StaticColorfulColor o2) {
                        return Float.compare(o1.getPosition(), o2.getPosition());
                    }
                });
                return min.getColor();
            }
            // An exact hit returns the stop's colour directly, which also covers offset 1.0 on a
            // stop at 1.0, where no next stop exists.
            if (before.getPosition() == offset) {
                return before.getColor();
            }
            StaticColorfulColor after = findColorByIndex(before.getIndex() + 1);
            // A missing next index means offset is past the last stop, so its colour is held.
            // Equal positions would make the divisor below zero, so that case also keeps the
            // earlier colour.
            if (after == null || before.getPosition() == after.getPosition()) {
                return before.getColor();
            }
            float blendFactor = (offset - before.getPosition() * 1f) / (after.getPosition() - before.getPosition() * 1f);
            return ColorUtils.blend(before.getColor(), after.getColor(), blendFactor);
        } else {
            // Without gradient, scans from the end for the last stop strictly below offset; with
            // stops at 0 and 0.5, offset 0.5 picks the stop at 0, and offset 0.51 picks the one at
            // 0.5.
            StaticColorfulColor before = null;
            for (int i = colors.size() - 1; i >= 0; i--) {
                if (colors.get(i).getPosition() < offset) {
                    before = colors.get(i);
                    break;
                }
            }
            // Reached when offset is at or below every position, for example offset 0 with a first
            // stop at 0.
            if (before == null) {
                return colors.get(0).getColor();
            }
            return before.getColor();
        }
    }

    /**
     * super.clone copies fields shallowly, so the stop list is rebuilt from clones of each stop;
     * edits to the copy's stops then do not reach the original. The copy keeps the same id.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        StaticColorful colorful = (StaticColorful) super.clone();
        if (colorful != null) {
            List<StaticColorfulColor> colorList = new ArrayList<>();
            for (StaticColorfulColor c : colorful.getColors()) {
                colorList.add((StaticColorfulColor) c.clone());
            }
            colorful.setColors(colorList);
        }
        return colorful;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares id, mode, gradient flag, speed and stops, but not direction. StaticColorfulColor
     * does not override equals, so two stop lists match only when they hold the same stop objects;
     * a clone therefore compares unequal to its original unless both have no stops.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StaticColorful that = (StaticColorful) o;
        return isGradient == that.isGradient &&
                speed == that.speed &&
                Objects.equals(id, that.id) &&
                mode == that.mode &&
                Objects.equals(colors, that.colors);
    }

    /**
     * Linear search on the stop's index field that returns the first match, or null if there is
     * none; getPointColor relies on that null to detect the last stop.
     */
    public StaticColorfulColor findColorByIndex(int index) {
        for (StaticColorfulColor color : colors) {
            if (color.getIndex() == index) {
                return color;
            }
        }
        return null;
    }

    public List<StaticColorfulColor> getColors() {
        return colors;
    }

    public int getDirection() {
        return direction;
    }

    public String getId() {
        return id;
    }

    public StaticColorfulMode getMode() {
        return mode;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Hashes the same fields that equals compares, direction excluded.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, mode, colors, isGradient, speed);
    }

    public boolean isGradient() {
        return isGradient;
    }

    /**
     * Stores the list reference as given, as the full constructor does.
     */
    public void setColors(List<StaticColorfulColor> colors) {
        this.colors = colors;
    }

    public void setGradient(boolean gradient) {
        isGradient = gradient;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMode(StaticColorfulMode mode) {
        this.mode = mode;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Samples count evenly spaced offsets from 0 to 1 inclusive, at i / (count - 1); count 5 gives
     * 0, 0.25, 0.5, 0.75 and 1. Count 0 returns an empty list. Count 1 divides 0 by 0 and samples
     * at NaN, which yields the lowest-position stop with gradient on and the first stop without
     * it. A negative count throws from the ArrayList constructor.
     */
    public List<Integer> toPointColor(int count) {
        List<Integer> list = new ArrayList<>(count);
        for (int i = 0; i <= count - 1; i++) {
            list.add(getPointColor(colors, (i * 1f) / (count - 1)));
        }
        return list;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; mode is written as its
     * ordinal, not as its command type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(mode.ordinal());
        dest.writeTypedList(colors);
        dest.writeByte((byte) (isGradient ? 1 : 0));
        dest.writeInt(speed);
        dest.writeInt(direction);
    }
}
