/*
 * Robolectric tests of the Setting tab. They cover the unit and heart-rate toggles, the gear-ratio
 * keypad with its 1 to 12 limit and locale decimal separator, the machine-type wheel, and Motion
 * Planning, which opens only for a logged-in user. Each test runs between AppHost.up and
 * AppHost.down and starts from Screens.settingTab. Results are checked three ways: on screen, in
 * ADSettings, and in what a fresh ADSettings reads back.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeController;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class SettingsTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Taps keypad keys by view tag in the given order; as the tests type them, tag 200 comes first
     * and 300 puts the decimal separator, so 200, 3, 300, 5 shows 3.5.
     */
    static void keys(ADGearRatioSettingActivity a, String... tags) {
        for (String tag : tags) {
            a.getWindow().getDecorView().findViewWithTag(tag).performClick();
        }
    }

    @Test
    public void togglesTheUnitAndHeartRateSensorAndSetsTheGearRatio() throws Exception {
        ADMainActivity main = Screens.settingTab();
        // One tap sets the distance unit to 1, shows the imperial toggle and stores "1" under the
        // mpUnit preference.
        main.findViewById(R.id.toggleButtonUnit).performClick();
        assertEquals(1, ADSettings.getInstance().getDistanceUnit());
        assertTrue(main.findViewById(R.id.toggleButtonUnitImperial).isShown());
        assertEquals("1", main.getSharedPreferences("mpUnit", 0).getString("mpUnit", null));

        main.findViewById(R.id.toggleButtonHeartSetting).performClick();
        assertEquals(1, ADSettings.getInstance().getHeartRateSensorType());
        // Reads the controller's private field by reflection, proving the toggle reached the bike
        // controller as well as ADSettings.
        assertEquals(1, (int) ReflectionHelpers.getField(ADSpinningBikeController.getInstance(), "mHeartRateSensorType"));
        // The toast is compared in English because the class runs with the en-rGB qualifier.
        assertEquals("Please plug in audio jack HR dongle.", ShadowToast.getTextOfLatestToast());

        // The gear button's label carries a trailing space after the ratio.
        assertEquals("1.0 ", ((Button) main.findViewById(R.id.buttonGearRatio)).getText().toString());
        main.findViewById(R.id.buttonGearRatio).performClick();
        ADGearRatioSettingActivity gear = Screens.next(ADGearRatioSettingActivity.class);
        keys(gear, "200", "3", "300", "5");
        assertEquals("3.5", ((TextView) gear.findViewById(R.id.textViewGearRatio)).getText().toString());
        Screens.press(gear, R.string.done);
        // Done starts ADMainActivity again, so the updated label is read from that new instance.
        ADMainActivity back = Screens.next(ADMainActivity.class);
        assertEquals("3.5 ", ((Button) back.findViewById(R.id.buttonGearRatio)).getText().toString());

        // a new process reads what was saved
        ReflectionHelpers.setStaticField(ADSettings.class, "mInstance", null);
        // Clearing mInstance forces getInstance to build a new ADSettings, which must read all
        // three values back from storage.
        assertEquals(3.5f, ADSettings.getInstance().getGearRatio(), 0.0001f);
        assertEquals(1, ADSettings.getInstance().getDistanceUnit());
        assertEquals(1, ADSettings.getInstance().getHeartRateSensorType());
    }

    @Test
    public void picksTheMachineTypeOnItsWheelFromTheSettingTab() throws Exception {
        Screens.settingTab().findViewById(R.id.buttonMachineType).performClick();
        ADMachineTypeSettingActivity a = Screens.next(ADMachineTypeSettingActivity.class);
        WheelView wheel = a.findViewById(R.id.wheelViewMachineType);
        // The wheel starts on item 0; choosing item 1 and pressing OK must set machine type 1.
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(1);
        Screens.press(a, R.string.ok);
        assertEquals(1, ADSettings.getInstance().getMachineType());
        assertTrue(Screens.next(ADMainActivity.class).findViewById(R.id.buttonMachineType).isShown());
    }

    @Test
    public void motionPlanningOpensForALoggedInUserOnly() throws Exception {
        ADMainActivity main = Screens.settingTab();
        main.findViewById(R.id.buttonMotionPlanning).performClick();
        // Without a login, a toast with the placc string appears and no screen is started.
        assertEquals(main.getString(R.string.placc), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        Screens.account("rider@mail.example", "pedal");
        // Pressing back on the profile returns to a new ADMainActivity, which next picks up.
        Screens.logIn("rider@mail.example", "pedal").onBackPressed();
        main = Screens.next(ADMainActivity.class);
        // Toggling the unit first makes the URL end in mpUnit=1.
        main.findViewById(R.id.toggleButtonUnit).performClick();
        main.findViewById(R.id.buttonMotionPlanning).performClick();
        MotionPlanningActivity planning = Screens.next(MotionPlanningActivity.class);
        String url = shadowOf(planning.webViewwb1).getLastLoadedUrl();
        // Only the prefix and suffix are checked, so the mpIMEI value in between may be anything;
        // the email's @ appears percent-encoded as %40.
        assertTrue(url, url.startsWith("https://app.fitness-portal.example/mobile/mp.asp?os=Android&mpIMEI="));
        assertTrue(url, url.endsWith("&iApp=5&Lang=en&Email=rider%40mail.example&mpMID=5&mpUnit=1"));
        assertEquals(main.getString(R.string.wmanager), planning.textView1.getText().toString());
    }

    @Test
    public void gearRatioIsRefusedOutsideOneToTwelve() throws Exception {
        Screens.settingTab().findViewById(R.id.buttonGearRatio).performClick();
        ADGearRatioSettingActivity gear = Screens.next(ADGearRatioSettingActivity.class);
        // Three inputs are refused: nothing after 200, 13, and the value typed as 200, 300, 5,
        // which is below 1.
        for (String[] typed : new String[][] {{"200"}, {"200", "1", "3"}, {"200", "300", "5"}}) {
            keys(gear, typed);
            Screens.press(gear, R.string.done);
            assertEquals(gear.getString(R.string.gear_ratio_must_be_between_1_12),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // getNextStartedActivity consumes the queue, so each round checks afresh that Done
            // started nothing.
            assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
            // The ratio stays at its starting value of 1 after each refusal.
            assertEquals(1f, ADSettings.getInstance().getGearRatio(), 0f);
        }
        // 12 is accepted, so the upper bound is inclusive.
        keys(gear, "200", "1", "2");
        Screens.press(gear, R.string.done);
        Screens.next(ADMainActivity.class);
        assertEquals(12f, ADSettings.getInstance().getGearRatio(), 0f);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void gearRatioTakesTheLocalesDecimalComma() throws Exception {
        Screens.settingTab().findViewById(R.id.buttonGearRatio).performClick();
        ADGearRatioSettingActivity gear = Screens.next(ADGearRatioSettingActivity.class);
        // The starting ratio 1 is shown with the French decimal comma.
        assertEquals("1,0", ((TextView) gear.findViewById(R.id.textViewGearRatio)).getText().toString());
        assertEquals(R.drawable.target_setting_dot_fr_button,
                shadowOf(gear.findViewById(R.id.buttonDecimalSeparator).getBackground()).getCreatedFromResId());
        // Tapping the separator key twice still yields a single comma, giving 3,5.
        keys(gear, "200", "3", "300", "300", "5");
        assertEquals("3,5", ((TextView) gear.findViewById(R.id.textViewGearRatio)).getText().toString());
        Screens.press(gear, R.string.done);
        ADMainActivity back = Screens.next(ADMainActivity.class);
        // The comma-typed 3,5 is stored as the float 3.5, and the button shows it again with a
        // comma.
        assertEquals(3.5f, ADSettings.getInstance().getGearRatio(), 0f);
        assertEquals("3,5 ", ((Button) back.findViewById(R.id.buttonGearRatio)).getText().toString());
    }
}
