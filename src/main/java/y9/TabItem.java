/*
 * Fixed at construction: pairs a tab's fragment with its title string id and icon drawable id, and
 * returns the same fragment instance on every call.
 */
package y9;

import androidx.fragment.app.Fragment;

/**
 * One tab of a device control screen: the fragment it shows and the string and drawable ids of
 * its title and icon.
 */
public class TabItem {
    private final Fragment fragment;
    private final int titleRes;
    private final int iconRes;

    public TabItem(Fragment fragment, int titleRes, int iconRes) {
        this.fragment = fragment;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
