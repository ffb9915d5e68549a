/*
 * Robolectric tests for the member rules: sign-up validation, a failed login and an expired login
 * key, metric storage of weight and height whatever the display unit, and profile sync that keeps
 * whichever side has the newer lastUpdateTime. Each test runs between AppHost.up() and
 * AppHost.down(). State is checked on screen, in ADSession and ADSettings, in the app's shared
 * preferences and in the server's member maps.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.MemberServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class MemberRulesTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Message of the most recent AlertDialog, read through its shadow.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the single wheel of the latest dialog and presses OK.
     */
    private static void pick(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheelView)).setCurrentItem(item);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * Formats millis as "yyyy-MM-dd HH:mm:ss" in GMT, the form of the server's lastUpdateTime; for
     * example 0 gives "1970-01-01 00:00:00".
     */
    private static String gmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    @Test
    public void signUpRefusesEmptyFieldsUnmatchedPasswordsAndAUsedEmail() throws Exception {
        MemberServer.Account used = Screens.account("used@mail.example", "first");
        // Builds the create-account screen directly, since only its checks are tested here.
        ADProfileCreateAccountActivity create = Robolectric.buildActivity(ADProfileCreateAccountActivity.class).setup().get();
        Screens.type(create, R.id.editTextAccount, "new@mail.example");
        Screens.type(create, R.id.editTextPassword, "pedal");
        // The confirm field is still empty, which gives the empty-field message even though
        // account and password are filled.
        Screens.press(create, R.string.sign_up);
        assertEquals(create.getString(R.string.account_and_password_should_not_be_empty), alertMessage());

        Screens.type(create, R.id.editTextConfirmPassword, "pedals");
        Screens.press(create, R.string.sign_up);
        assertEquals(create.getString(R.string.passwords_are_not_match), alertMessage());
        // A mismatch is caught locally: no ProgressHUD is shown, so no request was sent.
        assertNull(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof com.cynovia.spinningbike.views.ProgressHUD)
                .findAny().orElse(null));

        Screens.type(create, R.id.editTextAccount, "used@mail.example");
        Screens.type(create, R.id.editTextConfirmPassword, "pedal");
        Screens.press(create, R.string.sign_up);
        // With matching passwords the request goes to the server, which refuses the used email.
        Screens.awaitHud();
        assertEquals(create.getString(R.string.this_email_has_been_used), alertMessage());
        // The refused sign-up left the existing account's password and the account count
        // unchanged.
        assertEquals("first", used.password);
        assertEquals(1, AppHost.server().members.accounts.size());
    }

    @Test
    public void aWrongPasswordFailsTheLoginAndAnExpiredKeyClosesTheSession() throws Exception {
        Screens.account("rider@mail.example", "pedal");
        Screens.settingTab().findViewById(R.id.buttonProfile).performClick();
        Screens.next(ADProfileActivity.class).findViewById(R.id.buttonLogin).performClick();
        ADProfileLoginActivity login = Screens.next(ADProfileLoginActivity.class);
        Screens.type(login, R.id.editTextAccount, "rider@mail.example");
        // "pedals" differs from the stored "pedal".
        Screens.type(login, R.id.editTextPassword, "pedals");
        Screens.press(login, R.string.login);
        Screens.awaitHud();
        ADSession session = ADSession.sharedSession(AppHost.app());
        assertEquals(ADSessionState.CLOSED_LOGIN_FAILED, session.getSessionState());
        // After the failed login the app runs for 200 ms with no activity started, so the login
        // screen stays.
        AppHost.run(200);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(AppHost.server().members.loginKeys.isEmpty());

        Screens.type(login, R.id.editTextPassword, "pedal");
        Screens.press(login, R.string.login);
        ADProfileActivity profile = Screens.next(ADProfileActivity.class);
        assertEquals(ADSessionState.OPENED, session.getSessionState());

        // Clearing the server's keys makes the app's key unknown, so the next profile save ends
        // with the session EXPIRED.
        AppHost.server().members.loginKeys.clear();
        Screens.press(profile, R.string.edit);
        Screens.type(profile, R.id.textViewNameContext, "Ann Rider");
        Screens.press(profile, R.string.done);
        assertTrue(AppHost.until(10000, () -> session.getSessionState() == ADSessionState.EXPIRED));
        // the next start finds no session
        ReflectionHelpers.setStaticField(ADSession.class, "SHARED_SESSION_INSTANCE", null);
        // With the static instance reset, sharedSession builds a new session in state CREATED.
        assertEquals(ADSessionState.CREATED, ADSession.sharedSession(AppHost.app()).getSessionState());
    }

    @Test
    public void weightAndHeightAreKeptInKilogramsAndCentimetresWhateverTheUnit() throws Exception {
        ADMainActivity main = Screens.settingTab();
        // The unit toggle switches the display to pounds and feet-and-inches.
        main.findViewById(R.id.toggleButtonUnit).performClick();
        main.findViewById(R.id.buttonProfile).performClick();
        ADProfileActivity profile = Screens.next(ADProfileActivity.class);
        Screens.press(profile, R.string.edit);
        profile.findViewById(R.id.textViewWeightContext).performClick();
        // The pound wheel starts at 43, so item 111 is 154 lb.
        pick(154 - 43);
        assertEquals("154 lb", text(profile, R.id.textViewWeightContext));
        profile.findViewById(R.id.textViewHeightContext).performClick();
        // The height wheel counts inches from 39, so item 31 is 70 in, shown as 5'10".
        pick(70 - 39);
        assertEquals("5'10\"", text(profile, R.id.textViewHeightContext));
        Screens.press(profile, R.string.done);
        SharedPreferences stored = profile.getSharedPreferences("com.cynovia.spinningbike.preference", 0);
        // Stored in metric: 154 lb x 0.45359 = 69.853 kg, and 70 in x 2.54 = 177.8 cm.
        assertEquals(69.853, stored.getFloat("mWeight", 0), 0.001);
        assertEquals(177.8, stored.getFloat("mHeight", 0), 0.001);

        // the wheels open on the stored values
        profile.findViewById(R.id.textViewHeightContext).performClick();
        // Reopening the wheel converts 177.8 cm back to 70 in, which is item 31.
        assertEquals(31, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView)).getCurrentItem());
        // Dismissed without OK, so the stored height stays as it is.
        ShadowDialog.getLatestDialog().dismiss();

        profile.onBackPressed();
        ADMainActivity back = Screens.next(ADMainActivity.class);
        // Toggling back sets distance unit 0, the metric display.
        back.findViewById(R.id.toggleButtonUnit).performClick();
        assertEquals(0, ADSettings.getInstance().getDistanceUnit());
        back.findViewById(R.id.buttonProfile).performClick();
        profile = Screens.next(ADProfileActivity.class);
        // The stored 69.853 kg and 177.8 cm are shown rounded to 70 kg and 178 cm.
        assertEquals("70 kg", text(profile, R.id.textViewWeightContext));
        assertEquals("178 cm.", text(profile, R.id.textViewHeightContext));
    }

    @Test
    public void syncKeepsTheNewerProfileOnBothSides() throws Exception {
        MemberServer.Account account = Screens.account("rider@mail.example", "pedal");
        // The server's profile is dated one hour ago, in GMT.
        account.profile.put("name", "Ann Rider").put("lastUpdateTime", gmt(System.currentTimeMillis() - 3600000L));
        ADProfileActivity profile = Screens.logIn("rider@mail.example", "pedal");
        // Logging in pulls the server's name into ADSettings.
        assertEquals("Ann Rider", ADSettings.getInstance().getName());

        // an edit saved here goes up with the time it was saved
        Screens.press(profile, R.string.edit);
        Screens.type(profile, R.id.textViewNameContext, "Ann");
        Screens.press(profile, R.string.done);
        assertTrue(AppHost.until(10000, () -> "Ann".equals(account.profile.getString("name"))));
        // The time sent to the server is the local mLastUpdateTimeMilliseconds formatted in GMT.
        assertEquals(gmt(AppHost.app().getSharedPreferences("com.cynovia.spinningbike.preference", 0)
                .getLong("mLastUpdateTimeMilliseconds", 0)), account.profile.getString("lastUpdateTime"));

        // another phone changed the profile later: the next start takes it
        account.profile.put("name", "Ann R.").put("weight", 61.5).put("lastUpdateTime", gmt(System.currentTimeMillis() + 3600000L));
        // Opening the settings tab again is the next start, which runs the sync.
        Screens.settingTab();
        assertTrue(AppHost.until(10000, () -> "Ann R.".equals(ADSettings.getInstance().getName())));
        assertEquals(61.5f, ADSettings.getInstance().getWeight(), 0.001f);

        // the server holds an older profile: the next start sends this phone's
        account.profile.put("name", "Old name").put("lastUpdateTime", "2001-01-01 00:00:00");
        Screens.settingTab();
        assertTrue(AppHost.until(10000, () -> "Ann R.".equals(account.profile.getString("name"))));
        assertEquals("Ann R.", ADSettings.getInstance().getName());
    }
}
