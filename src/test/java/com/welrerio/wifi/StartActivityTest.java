/*
 * Drives StartActivity under Robolectric through its first-launch consent dialog and checks both
 * answers: the negative button must finish the activity with the "agreePolicy" flag left false,
 * and the positive button must set it and start ActivityMain. Each test builds the activity with
 * setup(), takes the newest AlertDialog, clicks one button and then idles the main looper so that
 * posted work has run before the assertions. Each test destroys its controller at the end.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.liteWRX.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** On first launch the policy must be accepted; disagreeing closes the app without storing consent. */
    /** Each test starts as a first launch: the app's preference singleton is dropped. */
    @Before
    public void firstLaunch() throws Exception {
        app.db.FreshDb.reset();
    }

    @Test
    public void firstLaunchShowsPolicyDialogAndDisagreeCloses() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        // getLatestDialog returns the last dialog Robolectric saw shown, so the policy dialog must
        // be the newest one opened during setup().
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView agreement = dialog.findViewById(R.id.btn_user_agreement);
        TextView privacy = dialog.findViewById(R.id.btn_privacy_policy);
        // The expected texts come from the activity's own resources, not literals, so a change to
        // the wording does not break the check.
        assertEquals(activity.getString(R.string.str_tvcheckbox1), agreement.getText().toString());
        assertEquals(activity.getString(R.string.str_tvcheckbox3), privacy.getText().toString());
        assertEquals(activity.getString(R.string.str_agree), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Work the click handler posts only runs once the looper is idled, so isFinishing and the
        // stored flag are read after this.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        // The default of false means a missing key also counts as not agreed.
        assertFalse(AppPrefs.getInstance().getBoolean("agreePolicy", false));
        controller.pause().stop().destroy();
    }

    /** Agreeing stores the consent, initialises the app and moves on to the main screen. */
    @Test
    public void agreeStoresConsentAndOpensMain() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AppPrefs.getInstance().getBoolean("agreePolicy", false));
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so it is read
        // once and kept.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
