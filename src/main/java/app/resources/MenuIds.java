/*
 * Holds fixed integer resource ids for menus as compile-time constants.
 */
package app.resources;

/**
 * Wrapper for resource Ids.
 *
 */
public final class MenuIds {
    public static final int menuMain = 2131821991;
    public static final int menuList = 2131821992;
    public static final int menuDetail = 2131821993;
    public static final int menuSettings = 2131821995;
}
