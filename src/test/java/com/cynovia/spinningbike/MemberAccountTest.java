package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MemberServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class MemberAccountTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    @Test
    public void newUserCreatesAnAccountLogsInAndGetsTheProfileFromTheServer() throws Exception {
        Screens.settingTab().findViewById(R.id.buttonProfile).performClick();
        Screens.next(ADProfileActivity.class).findViewById(R.id.buttonLogin).performClick();
        Screens.press(Screens.next(ADProfileLoginActivity.class), R.string.create_account);
        ADProfileCreateAccountActivity create = Screens.next(ADProfileCreateAccountActivity.class);
        Screens.type(create, R.id.editTextAccount, "rider@mail.example");
        Screens.type(create, R.id.editTextPassword, "pedal");
        Screens.type(create, R.id.editTextConfirmPassword, "pedal");
        Screens.press(create, R.string.sign_up);
        Screens.awaitHud();
        MemberServer.Account account = AppHost.server().members.accounts.get("rider@mail.example");
        assertEquals("pedal", account.password);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(create.getString(R.string.success_to_sign_up), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        ADProfileLoginActivity login = Screens.next(ADProfileLoginActivity.class);
        Screens.type(login, R.id.editTextAccount, "rider@mail.example");
        Screens.type(login, R.id.editTextPassword, "pedal");
        Screens.press(login, R.string.login);
        Screens.awaitHud();
        ADProfileActivity profile = Screens.next(ADProfileActivity.class);
        assertEquals(ADSessionState.OPENED, ADSession.sharedSession(AppHost.app()).getSessionState());
        assertEquals("rider@mail.example", ((TextView) profile.findViewById(R.id.textViewAccountContext)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonLogout).getVisibility());
        assertFalse(profile.findViewById(R.id.buttonLogin).isShown());
        assertTrue(AppHost.server().members.loginKeys.containsValue(account));
    }
}
