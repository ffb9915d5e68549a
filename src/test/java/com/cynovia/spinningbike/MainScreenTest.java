/*
 * Starts the main activity under British and US English locales and checks the tab titles each one
 * shows. In the British run it also waits for the push registration id to reach the server's
 * member phone records, then checks that back brings up the exit dialog.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Collects the tab titles in order, each from its tab's title view.
     */
    private static List<String> tabs(ADMainActivity a) {
        TabWidget w = a.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < w.getTabCount(); i++) {
            titles.add(((TextView) w.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void startsToTheFourTabsAndRegistersForPush() throws Exception {
        ADMainActivity a = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        assertEquals(List.of("Training", "Gym Center", "Setting", "Information"), tabs(a));
        // Passes once any phone record sent to the server has an mpDeviceID equal to the app's
        // registration id, within 10 s.
        assertTrue("push id sent to the member server", AppHost.until(10000, () -> AppHost.server().memberPhones
                .stream().anyMatch(m -> ADMainActivity.regid != null && ADMainActivity.regid.equals(m.get("mpDeviceID")))));

        // Back on the main screen asks first: the latest dialog must be showing and must carry the
        // exit_application message.
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(a.getString(R.string.exit_application), shadowOf(exit).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void leavesTheGymCenterOutInTheUs() {
        ADMainActivity a = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        assertEquals(List.of("Training", "Setting", "Information"), tabs(a));
    }
}
