/*
 * Drives the app in Robolectric the way a user does. settingTab starts ADMainActivity and clicks
 * the Setting tab. next builds whichever screen was started last, from its Intent, so extras reach
 * it. press and find locate views by their visible text, and type fills EditTexts. awaitHud keeps
 * the last ProgressHUD it waited for in a static field, so each call needs a newer spinner. logIn
 * chains all of these from the Setting tab through the profile and login screens and back to the
 * profile.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynovia.spinningbike.views.ProgressHUD;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.MemberServer;

/** How a user moves through the app's screens in the tests. */
final class Screens {
    private Screens() {}

    /** The app from its start, on the Setting tab. */
    static ADMainActivity settingTab() {
        // setup() takes the activity through create, start and resume, so its tabs exist and can
        // be clicked.
        ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Matches the tab by its localized Setting string, so this works under any locale
        // qualifier; if no title matches, nothing is clicked and the assertion below fails.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(R.string.setting).contentEquals(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText())) {
                tabs.getChildTabViewAt(i).performClick();
            }
        }
        // buttonProfile only counts as shown when the Setting tab's content is the visible one,
        // which proves the click switched tabs.
        assertTrue(main.findViewById(R.id.buttonProfile).isShown());
        return main;
    }

    /** The screen the app started last, brought up. */
    static <T extends Activity> T next(Class<T> cls) throws Exception {
        // The start may happen asynchronously, so this waits; peek leaves the Intent queued, so
        // the get below takes that same Intent.
        assertTrue("started " + cls.getSimpleName(), AppHost.until(10000,
                () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        // Fails here if a different screen was started, instead of building the wrong activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Presses the view that shows this text. */
    static void press(Activity a, int textId) {
        // Searches the whole decor view tree, so a button anywhere in the layout can match.
        View v = find(a.getWindow().getDecorView(), a.getString(textId));
        assertNotNull(a.getString(textId), v);
        v.performClick();
    }

    /**
     * Depth-first search that returns the first shown TextView (buttons included, being TextViews)
     * whose text equals the given one, or null; isShown also requires every ancestor to be
     * visible.
     */
    static View find(View v, CharSequence text) {
        if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Static, so it keeps its value from one awaitHud call to the next, across tests in the same
     * JVM too.
     */
    private static Dialog lastHud;

    /**
     * Keeps the last ProgressHUD in ShadowDialog's shown list, or null when none was shown.
     */
    private static Dialog newestHud() {
        Dialog newest = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressHUD) {
                newest = d;
            }
        }
        return newest;
    }

    /** Waits for the request behind the spinner: a new spinner was shown for it and goes when it is done. */
    static void awaitHud() throws Exception {
        // A dialog that is the same object as lastHud does not count, so a spinner left over from
        // an earlier request cannot satisfy this wait.
        assertTrue("spinner shown", AppHost.until(10000, () -> newestHud() != null && newestHud() != lastHud));
        Dialog hud = newestHud();
        lastHud = hud;
        assertTrue("request done", AppHost.until(10000, () -> !hud.isShowing()));
    }

    /**
     * Registers the account on AppHost's member server under its email, so a later logIn with the
     * same email and password finds it.
     */
    static MemberServer.Account account(String email, String password) throws Exception {
        MemberServer.Account account = new MemberServer.Account("7", email, password);
        AppHost.server().members.accounts.put(email, account);
        return account;
    }

    /** Logs in from the Setting tab with email and password; returns the profile it comes back to. */
    static ADProfileActivity logIn(String email, String password) throws Exception {
        // Each next call below consumes one started Intent, so these steps must run in this order.
        settingTab().findViewById(R.id.buttonProfile).performClick();
        next(ADProfileActivity.class).findViewById(R.id.buttonLogin).performClick();
        ADProfileLoginActivity login = next(ADProfileLoginActivity.class);
        type(login, R.id.editTextAccount, email);
        type(login, R.id.editTextPassword, password);
        press(login, R.string.login);
        return next(ADProfileActivity.class);
    }
}
