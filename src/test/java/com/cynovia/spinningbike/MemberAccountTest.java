/*
 * Robolectric tests that drive the member screens from the settings tab against the member server
 * reached through AppHost.server(): sign-up then login, editing and saving the profile, a password
 * reset and logout, and Facebook and Google sign-in with MapMyFitness linking. Each test starts
 * with AppHost.up() and ends with AppHost.down(). Screens.next takes the next started activity of
 * the given class, Screens.press and Screens.type act on the screen, and Screens.awaitHud is
 * called after each server request before its result is checked. Results are checked on the screen
 * and in the server's accounts, loginKeys and signIns maps.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.facebook.Session;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.MmdkSignInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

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

    /**
     * Creates an account through the UI, answers the success alert, then logs in with the same
     * credentials and checks the session, the profile screen and the server's login keys.
     */
    @Test
    public void newUserCreatesAnAccountLogsInAndGetsTheProfileFromTheServer() throws Exception {
        // Reaches the login screen the way a user does: Profile on the settings tab, then Login on
        // the profile screen.
        Screens.settingTab().findViewById(R.id.buttonProfile).performClick();
        Screens.next(ADProfileActivity.class).findViewById(R.id.buttonLogin).performClick();
        Screens.press(Screens.next(ADProfileLoginActivity.class), R.string.create_account);
        ADProfileCreateAccountActivity create = Screens.next(ADProfileCreateAccountActivity.class);
        Screens.type(create, R.id.editTextAccount, "rider@mail.example");
        Screens.type(create, R.id.editTextPassword, "pedal");
        Screens.type(create, R.id.editTextConfirmPassword, "pedal");
        Screens.press(create, R.string.sign_up);
        Screens.awaitHud();
        // The server keys accounts by email and holds the password exactly as typed.
        MemberServer.Account account = AppHost.server().members.accounts.get("rider@mail.example");
        assertEquals("pedal", account.password);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(create.getString(R.string.success_to_sign_up), shadowOf(done).getMessage().toString());
        // The neutral button of the success alert is what leads on to the login screen that next()
        // takes below.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        ADProfileLoginActivity login = Screens.next(ADProfileLoginActivity.class);
        Screens.type(login, R.id.editTextAccount, "rider@mail.example");
        Screens.type(login, R.id.editTextPassword, "pedal");
        Screens.press(login, R.string.login);
        Screens.awaitHud();
        ADProfileActivity profile = Screens.next(ADProfileActivity.class);
        // ADSession.sharedSession returns one session per app, so the same object is checked here
        // and by later tests.
        assertEquals(ADSessionState.OPENED, ADSession.sharedSession(AppHost.app()).getSessionState());
        assertEquals("rider@mail.example", ((TextView) profile.findViewById(R.id.textViewAccountContext)).getText().toString());
        // After login the logout button is visible and the login button is hidden, so the profile
        // screen shows the logged-in layout.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonLogout).getVisibility());
        assertFalse(profile.findViewById(R.id.buttonLogin).isShown());
        // loginKeys maps each issued key to its account; a value equal to this account proves a
        // key was handed out at login.
        assertTrue(AppHost.server().members.loginKeys.containsValue(account));
    }

    /**
     * Reads a TextView's text by id; the view must be a TextView or the cast fails.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the wheels of the dialog on screen to these items and presses OK. */
    private static void pick(int[] wheels, int... items) {
        // The wheels array and the items array are read in parallel, so items needs at least as
        // many entries as wheels.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < wheels.length; i++) {
            ((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        dialog.findViewById(R.id.buttonOk).performClick();
        // OK must close the picker; a dialog left open would make the next getLatestDialog() call
        // find the wrong dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Logs in, edits every profile field and the photo, presses Done, then checks the profile on
     * the server and in ADSettings.
     */
    @Test
    public void editsTheProfileAndDoneSavesItHereAndOnTheServer() throws Exception {
        MemberServer.Account account = Screens.account("rider@mail.example", "pedal");
        ADProfileActivity profile = Screens.logIn("rider@mail.example", "pedal");
        // The camera button stays disabled until Edit is pressed, and it is disabled again after
        // Done.
        assertFalse(profile.findViewById(R.id.buttonCamera).isEnabled());
        Screens.press(profile, R.string.edit);
        Screens.type(profile, R.id.textViewNameContext, "Ann Rider");
        profile.findViewById(R.id.textViewBirthdayContext).performClick();
        // Wheel items are offsets. Item 85 of the year wheel is 1985, and the month wheel counts
        // from zero, so 2 is March. Day item 13 is the 14th, which gives 1985-03-14.
        pick(new int[] {R.id.wheelView1, R.id.wheelView2, R.id.wheelView3}, 1985 - 1900, 2, 13);
        assertEquals("1985-03-14", text(profile, R.id.textViewBirthdayContext));
        Calendar today = Calendar.getInstance();
        // Expected age: years since 1985, minus one if today is still before 14 March.
        // Calendar.MONTH is zero-based, so 2 is March. On 13 March 2025 this gives 2025 - 1985 - 1
        // = 39, and from 14 March it gives 40.
        int age = today.get(Calendar.YEAR) - 1985
                - (today.get(Calendar.MONTH) < 2 || today.get(Calendar.MONTH) == 2 && today.get(Calendar.DAY_OF_MONTH) < 14 ? 1 : 0);
        assertEquals(String.valueOf(age), text(profile, R.id.textViewAge));
        profile.findViewById(R.id.textViewWeightContext).performClick();
        // The weight wheel starts at 20 kg, so item 50 is 70 kg.
        pick(new int[] {R.id.wheelView}, 70 - 20);
        assertEquals("70 kg", text(profile, R.id.textViewWeightContext));
        profile.findViewById(R.id.textViewHeightContext).performClick();
        // The height wheel starts at 100 cm, so item 75 is 175 cm.
        pick(new int[] {R.id.wheelView}, 175 - 100);
        assertEquals("175 cm.", text(profile, R.id.textViewHeightContext));
        // One press of the gender toggle shows the male button, hides the female one, and saves
        // gender 1 on the server.
        profile.findViewById(R.id.toggleButtonGender).performClick();
        assertTrue(profile.findViewById(R.id.toggleButtonMale).isShown());
        assertFalse(profile.findViewById(R.id.toggleButtonFemale).isShown());

        // a photo picked from the gallery shows upright at its size; one that can't be opened leaves it
        File png = new File(profile.getCacheDir(), "picked.png");
        // Writes a real 300x400 PNG into the cache dir so the gallery result points at a file that
        // can be decoded.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first round picks the real file. The second picks a file that was never written, and
        // the same 300x400 bitmap must still be shown after it.
        for (File picked : new File[] {png, new File(profile.getCacheDir(), "gone.png")}) {
            Screens.press(profile, R.string.photo);
            // Menu item 1 of the photo menu starts the gallery pick; the started intent is taken
            // and answered with the file's Uri.
            shadowOf(profile).clickMenuItem(1);
            Intent pick = shadowOf(AppHost.app()).getNextStartedActivityForResult().intent;
            shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
            assertEquals(400, shown.getHeight());
            assertEquals(300, shown.getWidth());
        }

        Screens.press(profile, R.string.photo);
        // Menu item 0 starts the camera; its result carries the bitmap in the "data" extra, not a
        // Uri.
        shadowOf(profile).clickMenuItem(0);
        Intent camera = shadowOf(AppHost.app()).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap shot = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
        // The 600x800 shot is shown at 335x447, about 0.56 of its size on both sides, so the 3:4
        // shape is kept.
        assertEquals(447, shown.getHeight());
        assertEquals(335, shown.getWidth());

        Screens.press(profile, R.string.done);
        assertFalse(profile.findViewById(R.id.buttonCamera).isEnabled());
        // The upload to the server is polled for up to 10000 ms; the photo arriving is the sign
        // that the whole save reached the server.
        assertTrue("saved on the server", AppHost.until(10000, () -> account.photo != null));
        // Profile fields are checked under the JSON keys the server stores: name, birth, weight,
        // height and gender.
        JSONObject saved = account.profile;
        assertEquals("Ann Rider", saved.getString("name"));
        assertEquals("1985-03-14", saved.getString("birth"));
        assertEquals(70.0, saved.getDouble("weight"), 0.001);
        assertEquals(175.0, saved.getDouble("height"), 0.001);
        assertEquals(1, saved.getInt("gender"));

        // load() re-reads the settings before the checks, so they see the stored values rather
        // than whatever is held in memory.
        ADSettings.getInstance().load();
        assertEquals("Ann Rider", ADSettings.getInstance().getName());
        assertEquals(70f, ADSettings.getInstance().getWeight(), 0.001f);
        // The stored photo is the scaled camera shot, 447 high, not the 800-high original.
        assertEquals(447, ADSettings.getInstance().getPhoto().getHeight());
    }

    /**
     * Requests a password reset from the login screen, logs in, adds a ride, logs out, and checks
     * that the session, account, stored password and ride history are all cleared.
     */
    @Test
    public void forgotPasswordSendsTheResetAndLogOutClearsSessionProfileAndWorkouts() throws Exception {
        // Screens.account registers the account on the server and returns the server-side record,
        // so its counters can be checked later.
        MemberServer.Account account = Screens.account("rider@mail.example", "pedal");
        Screens.settingTab().findViewById(R.id.buttonProfile).performClick();
        Screens.next(ADProfileActivity.class).findViewById(R.id.buttonLogin).performClick();
        ADProfileLoginActivity login = Screens.next(ADProfileLoginActivity.class);
        Screens.press(login, R.string.forgot_password);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("rider@mail.example");
        // The positive button sends the reset request for the email typed into the alert's
        // EditText.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitHud();
        // Exactly one reset mail must be counted; a second request on a single press would fail
        // this.
        assertEquals(1, account.resetMails);
        assertEquals(login.getString(R.string.reset_link_has_been_sent), ShadowToast.getTextOfLatestToast());

        Screens.type(login, R.id.editTextAccount, "rider@mail.example");
        Screens.type(login, R.id.editTextPassword, "pedal");
        // No awaitHud here: next() must find the profile screen, which proves the login went
        // through.
        Screens.press(login, R.string.login);
        ADProfileActivity profile = Screens.next(ADProfileActivity.class);
        // A ride row for this account goes straight into the History table, so logout has
        // something to delete.
        ContentValues ride = new ContentValues();
        ride.put("Account", "rider@mail.example");
        ride.put("Distance", 12.5f);
        ride.put("StartTime", 1000.0);
        ride.put("EndTime", 4600.0);
        ride.put("Duration", 3600);
        ride.put("Calories", 400);
        ride.put("AverageSpeed", 12.5f);
        ride.put("MachineType", 0);
        ride.put("Uploaded", true);
        ADSQLiteOpenHelper.getInstance(profile).getWritableDatabase().insert("History", null, ride);

        // Logout is checked on the server (no keys left), on screen, in ADSettings, in the
        // "GiantIB" preferences and in the database.
        Screens.press(profile, R.string.logout);
        ADSession session = ADSession.sharedSession(AppHost.app());
        // The session closes asynchronously, so its state is polled for up to 10000 ms.
        assertTrue(AppHost.until(10000, () -> session.getSessionState().isClosed()));
        assertTrue(AppHost.server().members.loginKeys.isEmpty());
        assertEquals("", text(profile, R.id.textViewAccountContext));
        assertEquals("", ADSettings.getInstance().getAccount());
        assertTrue(profile.findViewById(R.id.buttonLogin).isShown());
        // The stored password must be the empty string, not removed: with the key missing,
        // getString would return the null default and fail.
        assertEquals("", profile.getSharedPreferences("GiantIB", 0).getString("psw_str", null));
        try (Cursor rides = ADSQLiteOpenHelper.getInstance(profile).getReadableDatabase().rawQuery("SELECT * FROM History", null)) {
            assertEquals(0, rides.getCount());
        }
    }

    /**
     * Signs in with Facebook, links and unlinks MapMyFitness through login and logout, then signs
     * in with Google through the add-account and consent screens.
     */
    @Test
    public void logsInWithFacebookThenGoogleAndLinksMapMyFitness() throws Exception {
        AccountManager phone = AccountManager.get(AppHost.app());
        // A Facebook-type device account named "100001" is what the server later records under
        // "facebook:100001".
        shadowOf(phone).addAccount(new Account("100001", Session.ACCOUNT_TYPE));
        Screens.settingTab().findViewById(R.id.buttonProfile).performClick();
        Screens.next(ADProfileActivity.class).findViewById(R.id.buttonLogin).performClick();
        Screens.press(Screens.next(ADProfileLoginActivity.class), R.string.login_with_facebook);
        Screens.awaitHud();
        ADProfileActivity profile = Screens.next(ADProfileActivity.class);
        ADSession session = ADSession.sharedSession(AppHost.app());
        assertEquals(ADSessionState.OPENED, session.getSessionState());
        assertTrue(AppHost.server().members.loginKeys.containsValue(AppHost.server().members.signIns.get("facebook:100001")));

        ImageView mmf = profile.findViewById(R.id.profile_mmf_btn);
        // Before linking, the MapMyFitness button shows profile_mmf; after linking it shows
        // profile_mmf_authed.
        assertEquals(R.drawable.profile_mmf, shadowOf(mmf.getDrawable()).getCreatedFromResId());
        mmf.performClick();
        Intent signIn = shadowOf(AppHost.app()).getNextStartedActivityForResult().intent;
        // Runs the sign-in activity on the intent the app started, so Mmdk records a logged-in
        // user before the result reaches the profile.
        Robolectric.buildActivity(MmdkSignInActivity.class, signIn).setup();
        shadowOf(profile).receiveResult(signIn, Activity.RESULT_OK, null);
        assertTrue(Mmdk.isUserLoggedIn());
        assertEquals(R.drawable.profile_mmf_authed, shadowOf(mmf.getDrawable()).getCreatedFromResId());

        Screens.press(profile, R.string.logout);
        assertTrue(AppHost.until(10000, () -> session.getSessionState().isClosed()));
        // Logout also signs the user out of MapMyFitness.
        assertFalse(Mmdk.isUserLoggedIn());

        // no Google account on the phone yet: the sign-in asks the user to add one
        profile.findViewById(R.id.buttonLogin).performClick();
        ADProfileLoginActivity login = Screens.next(ADProfileLoginActivity.class);
        // with no network the sign-in fails at once, and the spinner goes
        ConnectivityManager net = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back after the offline attempt.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        Screens.press(login, R.string.login_with_google);
        Screens.awaitHud();
        shadowOf(net).setActiveNetworkInfo(online);
        Screens.press(login, R.string.login_with_google);
        // peek does not consume the started intent, so the get on the next line still returns it.
        assertTrue(AppHost.until(10000, () -> shadowOf(AppHost.app()).peekNextStartedActivityForResult() != null));
        Intent addAccount = shadowOf(AppHost.app()).getNextStartedActivityForResult().intent;
        // With no Google account on the device, the first started activity is the system
        // add-account screen.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.getAction());
        Account ann = new Account("ann@gmail.example", "com.google");
        shadowOf(phone).addAccount(ann);
        // the first token for this app asks the user to allow the access
        phone.setUserData(ann, "consent", "asked");
        // Returning RESULT_OK to the login screen makes the sign-in carry on with the account just
        // added.
        shadowOf(login).receiveResult(addAccount, Activity.RESULT_OK, null);
        // the consent is the next start for a result that asks for it (earlier starts come first)
        Intent[] consent = new Intent[1];
        // Each poll takes one started intent off the queue until the consent action appears. The
        // one-element array lets the lambda hand the matching intent out.
        assertTrue(AppHost.until(10000, () -> {
            var next = shadowOf(AppHost.app()).getNextStartedActivityForResult();
            consent[0] = next == null ? null : next.intent;
            return consent[0] != null && "com.google.android.gms.auth.CONSENT".equals(consent[0].getAction());
        }));
        // Clears the consent flag set above before the consent screen is answered.
        phone.setUserData(ann, "consent", null);
        shadowOf(login).receiveResult(consent[0], Activity.RESULT_OK, null);
        // Waits for a start with an explicit component, the profile screen that next() then takes.
        assertTrue(AppHost.until(10000, () -> shadowOf(AppHost.app()).peekNextStartedActivity().getComponent() != null));
        Screens.next(ADProfileActivity.class);
        assertEquals(ADSessionState.OPENED, session.getSessionState());
        // The Google sign-in is keyed "google:" plus an id; findAny().get() throws if the server
        // has no such entry.
        MemberServer.Account google = AppHost.server().members.signIns.entrySet().stream()
                .filter(e -> e.getKey().startsWith("google:")).findAny().get().getValue();
        assertTrue(AppHost.server().members.loginKeys.containsValue(google));
    }
}
