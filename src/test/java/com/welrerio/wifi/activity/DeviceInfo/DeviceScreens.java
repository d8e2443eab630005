/*
 * Shared UI steps for the device screens' Robolectric tests: reaching a screen through the intent
 * that started it, picking from the action sheet, reading text views and answering dialogs. Each
 * step that triggers work ends with StartAppRun.idle, so the main looper has run the click's
 * effects before the caller asserts. openFromDeviceList chains the other steps, from the drawer
 * menu through the device list to the sheet and the screen it starts.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.ActivitySettingRouter;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.StartAppRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInDevice;

/** Steps the device screens' tests share: the device list, its action sheet, dialogs. */
final class DeviceScreens {
    /**
     * Holds only static steps, so it is never instantiated.
     */
    private DeviceScreens() {
    }

    /** Opens the screen of the given type that was started last (started intents are kept app-wide, so others are passed over). */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next;
        do {
            // Each getNextStartedActivity call removes the intent it returns, so intents for other
            // types are dropped as the loop walks forward. Running out of intents fails the assert
            // with the type's name.
            next = shadowOf(from).getNextStartedActivity();
            assertNotNull(type.getName() + " not started", next);
        } while (!type.getName().equals(next.getComponent().getClassName()));
        T a = Robolectric.buildActivity(type, next).setup().get();
        StartAppRun.idle();
        return a;
    }

    static void pickSheetItem(int position) {
        // The sheet must be the most recent popup the application has shown; a popup opened after
        // it would be taken instead.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) sheet.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(position);
        StartAppRun.idle();
    }

    /** Opens the device list from the drawer, taps the device, picks the sheet's item and opens the screen it starts (type null: none). */
    static Activity openFromDeviceList(ActivityMain main, StandInDevice led, int sheetItem, Class<? extends Activity> type) {
        ((NavigationView) main.findViewById(R.id.a_main_nav_view)).getMenu().performIdentifierAction(R.id.menu_nav_main_device, 0);
        StartAppRun.idle();
        ActivitySettingRouter list = open(main, ActivitySettingRouter.class);
        ListView rows = list.findViewById(R.id.a_setting_router_listView);
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by MAC rather than by position, and the last matching row is kept.
            if (((BaseDeviceInfo) rows.getAdapter().getItem(i)).getMacAddress().equals(led.mac)) at = i;
        }
        shadowOf(rows).performItemClick(at);
        pickSheetItem(sheetItem);
        return type == null ? null : open(list, type);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void answer(int button, String input) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // When input is given, the dialog's custom view must be an EditText, and it is filled
        // before the button is clicked.
        if (input != null) ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(button).performClick();
        StartAppRun.idle();
    }

}
