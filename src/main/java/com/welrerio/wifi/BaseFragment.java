/*
 * Base fragment that caches its host activity as an ActivityBase in onCreate, sets a created flag
 * at that point and records the last visibility hint it was given. The tab-screen getters cast the
 * current host to ActivityTabBase again on every call.
 */
package com.welrerio.wifi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    BaseFragment self = this;
    protected ActivityBase activity = null;
    protected boolean created = false;
    protected boolean userVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must extend ActivityBase or this cast throws ClassCastException; until onCreate
        // runs, activity stays null and created stays false.
        this.activity = (ActivityBase) this.getActivity();
        this.created = true;
    }
    public ActivityTabBase getTabActivity() {
        return (ActivityTabBase) this.getActivity();
    }

    /** The host tab screen, under the name some fragments use. */
    public ActivityTabBase getBaseActivity() {
        return getTabActivity();
    }
}
