/*
 * Holds fixed integer resource ids for layouts as compile-time constants.
 */
package app.resources;

/**
 * Wrapper for resource Ids.
 *
 */
public final class LayoutIds {
    public static final int layoutMain = 2131493200;
    public static final int layoutList = 2131493201;
    public static final int layoutDetail = 2131493202;
    public static final int layoutDialog = 2131493206;
}
