/*
 * Builds the fixed, ordered catalogue of lighting modes, numbered 1 through 100, that a picker can
 * show. Each entry is a ListValueItem that pairs an integer mode value with a label built from
 * localized Android string resources. buildModeList creates the whole list from scratch on every
 * call, and findModeByValue rebuilds that list and scans it. Nothing is cached or kept between
 * calls, so each call reads every string resource again. A valid Context is needed whenever either
 * public method runs.
 */
package app.christmas;

import android.content.Context;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

/**
 * Holds no fields and has only static methods, so it is never instantiated. The mode numbers and
 * their order live only in the hard-coded sequence inside buildModeList.
 */
public class ChristmasModes {

    // Label is "<mode> <name> <colors joined with commas>"
    private static ListValueItem createItem(Context context, int mode, String name, String... colors) {
        // Joins the colors with commas by checking whether the text built so far is still empty,
        // not by checking the position. With colors "Red" and "Green" it becomes "Red" and then
        // "Red,Green". If the first color is itself an empty string, the second color therefore
        // starts without a leading comma. If no colors are given, the summary stays empty.
        String colorSummary = "";
        for (String color : colors) {
            colorSummary = colorSummary.isEmpty() ? color : colorSummary + "," + color;
        }
        // The numeric mode is both the item's value and the first word of its label. Mode 3 with
        // name "Fill" and colors "Red,Green" gives the label "3 Fill Red,Green". With no colors
        // the label still ends in the space before the empty summary.
        return new ListValueItem(mode, mode + " " + name + " " + colorSummary);
    }

    /**
     * Finds an entry by a linear scan of a freshly built list and returns the first item whose
     * value matches. Values run from 1 to 100 with no repeats, so at most one item can match. Any
     * other number, such as 0, a negative value or 101, falls through and returns null, so callers
     * must check for null before using the result.
     */
    public static ListValueItem findModeByValue(int mode, Context context) {
        // Each lookup rebuilds all one hundred entries and every resource string they use. Calling
        // this in a loop repeats that work each time.
        for (ListValueItem item : buildModeList(context)) {
            // Matches on the integer value field only. The label text plays no part, so a change
            // of locale does not affect the lookup.
            if (item.value == mode) {
                return item;
            }
        }
        // Reached only when no entry carries the requested value.
        return null;
    }

    /**
     * Returns a new mutable ArrayList with one entry per mode, added in strictly ascending order
     * from 1 to 100. This means the item at index i has value i + 1 and mode 37 sits at index 36.
     * Inserting, removing or reordering lines here breaks that index-to-value link for any caller
     * that relies on it. Because each call returns a separate list, a caller can change its copy
     * without affecting later calls.
     */
    public static ArrayList<ListValueItem> buildModeList(Context context) {
        ArrayList<ListValueItem> list = new ArrayList<>();
        // Modes 1 and 2 skip createItem and build their labels directly as the number, a space and
        // the name. Their labels have no color part and no trailing space.
        list.add(new ListValueItem(1, "1 " + context.getString(R.string.christmas_mode_name_random_jump_ansy)));
        list.add(new ListValueItem(2, "2 " + context.getString(R.string.christmas_mode_name_random_gradual_ansy)));
        // Modes 3 to 8 share one name, and each takes a pair of colors. The second color of each
        // pair becomes the first color of the next pair, so the chain runs red, green, blue,
        // yellow, cyan, white and back to red at mode 8.
        list.add(createItem(context, 3, context.getString(R.string.christmas_mode_name_fill), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 4, context.getString(R.string.christmas_mode_name_fill), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 5, context.getString(R.string.christmas_mode_name_fill), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 6, context.getString(R.string.christmas_mode_name_fill), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 7, context.getString(R.string.christmas_mode_name_fill), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 8, context.getString(R.string.christmas_mode_name_fill), context.getString(R.string.str_color_white), context.getString(R.string.str_color_red)));
        // Modes 9 to 15 use one name with a single color each: red, green, yellow, blue, purple,
        // cyan and white, in that order.
        list.add(createItem(context, 9, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_red)));
        list.add(createItem(context, 10, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 11, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 12, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 13, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 14, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 15, context.getString(R.string.christmas_mode_name_stars_twinkle), context.getString(R.string.str_color_white)));
        // Mode 16 lists three colors, while modes 17 to 22 list two. From mode 17 on, pairs chain
        // the same way as above: red-green, green-blue, blue-yellow, yellow-cyan, cyan-purple and
        // purple-white.
        list.add(createItem(context, 16, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 17, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 18, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 19, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 20, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 21, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 22, context.getString(R.string.christmas_mode_name_two_flash), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        // Modes 23 and 24 pass one resource that names a group of colors rather than a single
        // color, so each of their labels has a one-item summary. Modes 25 to 31 then take single
        // colors.
        list.add(createItem(context, 23, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_7colors)));
        list.add(createItem(context, 24, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_rgb)));
        list.add(createItem(context, 25, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_red)));
        list.add(createItem(context, 26, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 27, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 28, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 29, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 30, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 31, context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.str_color_white)));
        // Modes 32 to 43 follow the same grouping under another name. Two group-color entries come
        // first, then three two-color pairs at 34 to 36, then seven single colors at 37 to 43.
        list.add(createItem(context, 32, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_7colors)));
        list.add(createItem(context, 33, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_rgb)));
        list.add(createItem(context, 34, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 35, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_red), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 36, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 37, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_red)));
        list.add(createItem(context, 38, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 39, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 40, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 41, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 42, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 43, context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.str_color_white)));
        // Modes 44 to 49 chain two-color pairs starting at red-green. Modes 50 to 53 then each
        // list four colors, for a four-item summary such as "Red,Green,Blue,Yellow".
        list.add(createItem(context, 44, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 45, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 46, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 47, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 48, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 49, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 50, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 51, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_red), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_green), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 52, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_white), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 53, context.getString(R.string.christmas_mode_name_full_back), context.getString(R.string.str_color_white), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_green)));
        // Modes 54 to 60 each list seven colors. Mode 54 sets the base order, and each later mode
        // swaps the first color of that order with the one at the next position in turn. Mode 55
        // swaps the first and second, and mode 60 swaps the first and seventh, giving white first
        // and red last.
        list.add(createItem(context, 54, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 55, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_green), context.getString(R.string.str_color_red), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 56, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_green), context.getString(R.string.str_color_red), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 57, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_red), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 58, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_red), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 59, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_red), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 60, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_white), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_red)));
        // Modes 61 to 66 repeat the chained two-color pairs from red-green through purple-white
        // under the strobe name.
        list.add(createItem(context, 61, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 62, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 63, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 64, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_yellow), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 65, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 66, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        // Mode 67 ends the strobe block with the only pair that starts with the black color
        // resource.
        list.add(createItem(context, 67, context.getString(R.string.christmas_mode_name_strobe), context.getString(R.string.str_color_black), context.getString(R.string.str_color_white)));
        // Modes 68 to 75 start with two group-color entries followed by six single colors. This
        // block has no single white entry, unlike the earlier single-color runs.
        list.add(createItem(context, 68, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_7colors)));
        list.add(createItem(context, 69, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_rgb)));
        list.add(createItem(context, 70, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_red)));
        list.add(createItem(context, 71, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 72, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 73, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 74, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 75, context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.str_color_cyan)));
        // Modes 76 to 83 use the same color sequence as 68 to 75 under a different name, so the
        // two blocks line up one to one at an offset of 8.
        list.add(createItem(context, 76, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_7colors)));
        list.add(createItem(context, 77, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_rgb)));
        list.add(createItem(context, 78, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_red)));
        list.add(createItem(context, 79, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_green)));
        list.add(createItem(context, 80, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_yellow)));
        list.add(createItem(context, 81, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 82, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 83, context.getString(R.string.christmas_mode_name_jump_sync), context.getString(R.string.str_color_cyan)));
        // Modes 84 to 90 pass the arguments to createItem the other way round: a color resource
        // fills the name slot and mode-name resources fill the color list. Mode 84's label is
        // therefore the number, the red string, then four mode names joined by commas. This block
        // uses the plain flash and jump name resources, not the sync variants.
        list.add(createItem(context, 84, context.getString(R.string.str_color_red), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        list.add(createItem(context, 85, context.getString(R.string.str_color_green), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        list.add(createItem(context, 86, context.getString(R.string.str_color_blue), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        list.add(createItem(context, 87, context.getString(R.string.str_color_yellow), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        list.add(createItem(context, 88, context.getString(R.string.str_color_cyan), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        list.add(createItem(context, 89, context.getString(R.string.str_color_purple), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        list.add(createItem(context, 90, context.getString(R.string.str_color_white), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash), context.getString(R.string.christmas_mode_name_jump)));
        // Modes 91 to 94 keep the reversed argument order with the group-color resource as the
        // name. They list two, two, two and then four of the sync-style mode names as the
        // comma-joined part.
        list.add(createItem(context, 91, context.getString(R.string.str_color_7colors), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync)));
        list.add(createItem(context, 92, context.getString(R.string.str_color_7colors), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash_sync)));
        list.add(createItem(context, 93, context.getString(R.string.str_color_7colors), context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.christmas_mode_name_jump_sync)));
        list.add(createItem(context, 94, context.getString(R.string.str_color_7colors), context.getString(R.string.christmas_mode_name_wave), context.getString(R.string.christmas_mode_name_breathing_sync), context.getString(R.string.christmas_mode_name_flash_sync), context.getString(R.string.christmas_mode_name_jump_sync)));
        // Modes 95 to 100 use the overlap name. Most take three colors, each sliding one step
        // along green, blue, cyan, purple and white, while mode 96 lists six colors.
        list.add(createItem(context, 95, context.getString(R.string.christmas_mode_name_overlap), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue)));
        list.add(createItem(context, 96, context.getString(R.string.christmas_mode_name_overlap), context.getString(R.string.str_color_red), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        list.add(createItem(context, 97, context.getString(R.string.christmas_mode_name_overlap), context.getString(R.string.str_color_green), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_cyan)));
        list.add(createItem(context, 98, context.getString(R.string.christmas_mode_name_overlap), context.getString(R.string.str_color_blue), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple)));
        list.add(createItem(context, 99, context.getString(R.string.christmas_mode_name_overlap), context.getString(R.string.str_color_cyan), context.getString(R.string.str_color_purple), context.getString(R.string.str_color_white)));
        // Mode 100 is the last entry, so the list holds exactly one hundred items. Any mode added
        // after it must keep the next number, 101, for the index-to-value link to stay true.
        list.add(createItem(context, 100, context.getString(R.string.christmas_mode_name_overlap), context.getString(R.string.str_color_white), context.getString(R.string.str_color_black), context.getString(R.string.str_color_red)));
        // The caller receives the only reference to this list, since nothing in the class keeps a
        // copy.
        return list;
    }
}
