/*
 * While a BLE auto-connect runs in the background, screens based on ActivityTabBase have their
 * toolbar menu gated and a toast shown on tab changes. Registered as application-wide lifecycle
 * callbacks, it creates one delegate per such activity when the activity starts and keeps it in a
 * map keyed by the activity instance. Starting an activity installs the hooks, stopping it removes
 * the tab listener, and destroying it also drops the map entry. Each hook reads the
 * background-connecting flag from BleDataSource when a click or tab selection happens, not when
 * the hook is installed.
 */
package com.welrerio.wifi.flutter.plugin.ble_app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabBase;
import com.welrerio.wifi.flutter.bean.ble.BleDataSource;

import java.util.HashMap;
import java.util.Map;

public class AutoConnectingChecker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The tab listener is detached first and then the entry is removed, so the map does not
        // keep destroyed activities alive.
        HookActivityTabBaseDelegate delegate = activityTabBaseDelegates.get(activity);
        if (delegate != null) {
            delegate.stopHook(activity);
        }
        activityTabBaseDelegates.remove(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only ActivityTabBase screens are hooked; for other activities the stop and destroy
        // lookups return null and do nothing.
        if (activity instanceof ActivityTabBase) {
            // The delegate is reused across restarts, so the same listener instance that stopHook
            // removed is the one added again.
            HookActivityTabBaseDelegate delegate = activityTabBaseDelegates.get(activity);
            if (delegate == null) {
                delegate = new HookActivityTabBaseDelegate();
                activityTabBaseDelegates.put(activity, delegate);
            }
            delegate.startHook(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        HookActivityTabBaseDelegate delegate = activityTabBaseDelegates.get(activity);
        if (delegate != null) {
            delegate.stopHook(activity);
        }
    }

    //region hook activity

    Map<Activity, HookActivityTabBaseDelegate> activityTabBaseDelegates = new HashMap<>();

    /**
     * Owns the listeners for one activity; startHook and stopHook are called in pairs from the
     * start and stop callbacks.
     */
    static class HookActivityTabBaseDelegate {
        /**
         * Created on the first startHook and kept for the delegate's lifetime, so
         * removeOnTabSelectedListener can find the exact instance that was added.
         */
        TabLayout.OnTabSelectedListener tabSelectedListener;

        public void startHook(Activity activity) {
            // A screen without this toolbar simply gets no menu gating.
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setOnMenuItemClickListener(item -> {
                    boolean isBackgroundConnecting = BleDataSource.getInstance().isBackgroundConnecting();
                    // The Up/home item always goes through to the activity. Any other item goes
                    // through only when no background connect is running; otherwise only the toast
                    // appears and the item is not forwarded. The click counts as handled either
                    // way.
                    if (item.getItemId() == android.R.id.home || !isBackgroundConnecting) {
                        activity.onOptionsItemSelected(item);
                    } else {
                        Toast.makeText(activity, R.string.auto_connect_background_connecting, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                });
            }


            // Built once per delegate; it captures the activity passed on that first startHook.
            if (tabSelectedListener == null) {
                tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        boolean isBackgroundConnecting = BleDataSource.getInstance().isBackgroundConnecting();
                        // The toast is informational only: the listener cannot veto the change, so
                        // the tab still switches.
                        if (isBackgroundConnecting) {
                            Toast.makeText(activity, R.string.auto_connect_background_connecting, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                };
            }
            ((TabLayout) activity.findViewById(R.id.a_command_tabLayout)).addOnTabSelectedListener(tabSelectedListener);

        }

        public void stopHook(Activity activity) {
            // Only the tab listener is detached here; the toolbar click listener stays set and is
            // replaced on the next startHook.
            TabLayout tabLayout = activity.findViewById(R.id.a_command_tabLayout);
            if (tabLayout != null) {
                if (tabSelectedListener != null) {
                    tabLayout.removeOnTabSelectedListener(tabSelectedListener);
                }
            }
        }
    }


    //endregion

}
