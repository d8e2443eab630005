package com.welrerio.wifi;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;

/**
 * ActivityMain variant that hooks up the bottom TabLayout of the new layout
 * when that layout is present.
 */
public abstract class ActivityMainNewDesign extends ActivityMain implements TabLayout.OnTabSelectedListener {

    /** TabLayout found in the inflated layout, or null if the new design is not active. */
    protected TabLayout tabLayout;

    /** Returns the bottom TabLayout of the new design (tagged "new_design_bottom_tab"), or null if not present. */
    private TabLayout findBottomTabLayout(View root) {
        // Depth-first search: the first tab layout carrying this exact tag wins, so a second
        // tagged tab layout further down the tree is never reached.
        if (root instanceof TabLayout && "new_design_bottom_tab".equals(root.getTag())) {
            return (TabLayout) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabLayout found = findBottomTabLayout(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = getWindow().getDecorView();
        // The search starts at the decor view, so it runs after super.onCreate has inflated the
        // layout; a null result leaves the old design untouched.
        tabLayout = findBottomTabLayout(rootView);
        if (tabLayout != null) {
            setupNewDesign();
        }
    }

    /**
     * Hook for subclasses that keep the navigation drawer usable. Defaults to
     * off, which locks the drawer and removes the toolbar navigation.
     */
    protected boolean isDrawerEnabled() {
        return false;
    }

    private void setupNewDesign() {
        // Registers this activity as the tab listener; the three tab callbacks below are empty
        // here and meant to be overridden.
        tabLayout.addOnTabSelectedListener(this);
        if (!isDrawerEnabled()) {
            // No drawer in this design: remove the toolbar's navigation icon and
            // keep the drawer locked closed.
            Toolbar toolbar = (Toolbar) findViewById(R.id.a_main_toolbar);
            toolbar.setNavigationOnClickListener(null);
            toolbar.setNavigationIcon(null);
            // Both views are cast without a null check, so a layout that has the tagged tab bar
            // must also hold this toolbar and drawer.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.a_main_drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
