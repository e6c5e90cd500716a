/*
 * Checks the login screen on its own: its fields and labels at launch, refusal of an empty user
 * name before any request goes out, and the screen finishing when the phone-state permission is
 * refused.
 */
package com.dalnenex.app.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnenex.app.R;
import com.dalnenex.app.TestSupport;
import com.dalnenex.app.classes.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        // Clears the static user name so an earlier sign-in cannot pre-fill the field.
        Globals.username = "";
        Activity login = TestSupport.launch().get();
        assertTrue(login instanceof LoginActivity);
        assertEquals("Destiny Mobile", ((TextView) login.findViewById(R.id.tvActionBar_Title)).getText().toString());
        assertEquals("Login", ((Button) login.findViewById(R.id.btnActionBar_Left)).getText().toString());
        assertEquals("Cancel", ((Button) login.findViewById(R.id.btnActionBar_Right)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edt_user_name)).getText().toString());
        assertFalse(((TextView) login.findViewById(R.id.tv_device_id)).getText().toString().isEmpty());
        // The version must read as non-space text, a dot, then digits, for example "2.14".
        assertTrue(((TextView) login.findViewById(R.id.tv_version_value)).getText().toString().matches("\\S+\\.\\d+"));
    }

    @Test
    public void emptyUserNameIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = TestSupport.launch().get();
        // A null result means no next screen was started.
        assertNull(TestSupport.signIn(login, "", "secret", "acme", false));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Invalid auth format"));
        // No dialog at all shows that no request was begun.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedPhoneStateIsNoticedBesideGrantedNotifications() throws Exception {
        LoginActivity login = (LoginActivity) TestSupport.launch().get();
        // The results pair with LoginActivity.permissions() by index: the first is granted, and
        // the denial in the second slot is enough to finish the screen.
        login.onRequestPermissionsResult(login.PERM_READ_PHONE_STATE, LoginActivity.permissions(), new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        assertTrue(login.isFinishing());
    }
}
