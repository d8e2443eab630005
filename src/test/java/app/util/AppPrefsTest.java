/*
 * Checks that AppPrefs keeps a saved login response and a saved theme value across FreshDb.reset,
 * which the tests treat as a restart. The login test saves, resets, reads back, lets App restore
 * the server URL from the stored response, then clears it.
 */
package app.util;

import static org.junit.Assert.*;

import app.db.FreshDb;
import app.light.ServerUrls;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts after a reset, so the theme test's first read expects only the default.
        FreshDb.reset();
    }

    /** The login response survives a restart and App.restoreServerUrls applies its servers. */
    @Test
    public void loginResponseIsRestoredAfterRestart() throws Exception {
        LoginResponse resp = new LoginResponse();
        resp.userUniID = "u1";
        resp.userName = "me@home";
        resp.userEmail = resp.userName;
        resp.webApi = "127.0.0.1:1";
        AppPrefs.getInstance().saveLoginResponse(resp);
        AppPrefs.getInstance().saveString("Auth_Token", "t0");

        FreshDb.reset();                                   // a new process reads the stored copy
        LoginResponse back = AppPrefs.getInstance().getLoginResponse();
        assertEquals("u1", back.userUniID);
        assertTrue(AppPrefs.getInstance().isSessionValid());
        App.getInstance().restoreServerUrls();
        assertEquals("https://127.0.0.1:1/", ServerUrls.baseUrl);

        AppPrefs.getInstance().saveLoginResponse(null);    // as App.login on an error
        // Saving null clears the stored response, so it reads back as null and the user counts as
        // logged out.
        assertNull(AppPrefs.getInstance().getLoginResponse());
        assertFalse(AppPrefs.getInstance().isUserLoggedIn());
    }

    @Test
    public void themeChoiceIsRestoredAfterRestart() throws Exception {
        assertEquals(1, AppPrefs.getInstance().getInt("AppTheme", 1));
        AppPrefs.getInstance().saveInt("AppTheme", 3);     // as ActivityMain's theme menu
        FreshDb.reset();
        // The default 1 is passed again, so reading 3 shows that the saved value survived the
        // reset.
        assertEquals(3, AppPrefs.getInstance().getInt("AppTheme", 1));
    }
}
