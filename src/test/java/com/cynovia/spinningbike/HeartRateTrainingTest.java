/*
 * Tests heart-rate training end to end. The test stores an age, connects the bike, opens the
 * heart-rate setting screen from the main screen, keys in a target pulse and a time, then changes
 * the console's pulse and watches the training screen. The bell animation, the warning image and
 * the activity's MediaPlayer show how the app rates the pulse against the target. The controller's
 * bike status reads 1 during a ride and 0 before it starts or after it stops. Instead of riding
 * for minutes, the test moves the controller's over-target start time back through reflection.
 */
package com.cynovia.spinningbike;

import static com.cynovia.spinningbike.TrainingApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.ChestBelt;

/** Job 4: heart-rate training from the Training tab, with its rules (bands, the 300 s stop, pulse against age). */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTrainingTest {
    private ActivityController<ADMainActivity> main;

    @Before
    public void up() throws Exception {
        AppHost.up();
        // the phone plays the app's alert sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + AppHost.app().getPackageName()
                + "/" + R.raw.alert), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void down() {
        AppHost.down();
    }

    /** The profile's birthday, as the Setting tab stores it. */
    private static void age(int years) {
        // Goes back the given number of years and one day more, so the birthday has just passed
        // and the age comes out as exactly that number. commit writes synchronously, so load then
        // reads the new birthday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -1);
        AppHost.app().getSharedPreferences("com.cynovia.spinningbike.preference", Context.MODE_PRIVATE).edit()
                .putString("mBirthday", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())).commit();
        ADSettings.getInstance().load();
    }

    private ADHeartRateSettingActivity openHeartRate() throws Exception {
        main = TrainingApp.start();
        TrainingApp.connectClassic(main.get());
        // The heart-rate button is checked only after connectClassic, because training needs a
        // connected bike.
        assertTrue(main.get().findViewById(R.id.buttonHeartRate).isEnabled());
        main.get().findViewById(R.id.buttonHeartRate).performClick();
        return TrainingApp.follow(main.get(), ADHeartRateSettingActivity.class).get();
    }

    private static void enterPulse(ADHeartRateSettingActivity s, String pulse) {
        // Starts on the first page, keys each digit of the target, then checks that the display
        // shows exactly that text.
        TrainingApp.page(s, 0);
        TrainingApp.key(s, "200");
        for (char c : pulse.toCharArray()) {
            TrainingApp.key(s, String.valueOf(c));
        }
        assertEquals(pulse, text(s, R.id.textViewHeartRate));
    }

    private static Drawable bell(ADTrainingMainActivity t) {
        return ((ImageView) t.findViewById(R.id.imageViewBell)).getBackground();
    }

    private static boolean ringing(ADTrainingMainActivity t) {
        // Ringing means the bell's background is a running AnimationDrawable; any other drawable
        // counts as silent.
        return bell(t) instanceof AnimationDrawable && ((AnimationDrawable) bell(t)).isRunning();
    }

    private static boolean warning(ADTrainingMainActivity t) {
        return t.findViewById(R.id.imageViewHeartRateWarning).getVisibility() == View.VISIBLE;
    }

    /** Moves the time the pulse reached the target back, instead of riding for minutes. */
    private static void overTargetSince(long millis) {
        // The controller times the stay at or over the target from this Date, so moving it back by
        // n ms counts as n ms already spent over the target.
        ReflectionHelpers.setField(TrainingApp.bike(), "mHrStepTwoRemindedTime", new Date(millis));
    }

    @Test
    public void heartRateRideRemindsNearAndOverTheTargetAndStopsAfter300sOver() throws Exception {
        age(40);
        ADHeartRateSettingActivity s = openHeartRate();
        assertEquals("110", text(s, R.id.textViewHeartRate)); // 65 % of 210 - 40
        // With age 40 the default reminder is 210 - 40 = 170.
        assertEquals("170", text(s, R.id.textViewHeartRateReminder));
        enterPulse(s, "150");
        TrainingApp.page(s, 1);
        TrainingApp.key(s, "1");
        TrainingApp.key(s, "0");
        assertEquals("10", text(s, R.id.textViewTime));
        // These are the values the console reports; a pulse of 120 is more than 10 under the 150
        // target, so the bell stays still.
        AppHost.console.flywheelRpm = 300;
        AppHost.console.pulse = 120;
        TrainingApp.done(s);
        TrainingApp.awaitNext(s);
        ADTrainingMainActivity t = TrainingApp.follow(s, ADTrainingMainActivity.class).get();
        assertEquals(View.VISIBLE, t.findViewById(R.id.imageViewBell).getVisibility());
        assertEquals("150", text(t, R.id.textViewReminderHeartRate));
        assertTrue(AppHost.until(5000, () -> text(t, R.id.textViewHeartRate).equals("120")));
        // A time starting with 09:5 shows the countdown from the 10 just keyed in has begun.
        assertTrue(text(t, R.id.textViewTime).startsWith("09:5"));
        assertFalse(ringing(t));

        AppHost.console.pulse = 145; // within 10 of the target
        // Near the target the bell rings and the alert plays once, without looping, and the
        // warning image stays hidden.
        assertTrue("bell near the target", AppHost.until(5000, () -> ringing(t)));
        assertTrue("alert sound", lastPlayer(t).isPlaying());
        assertFalse(lastPlayer(t).isLooping());
        assertFalse(warning(t));

        AppHost.console.pulse = 155; // over the target
        // Over the target the warning image appears and the alert sound loops.
        assertTrue("warning over the target", AppHost.until(5000, () -> warning(t)));
        assertTrue(lastPlayer(t).isLooping());
        assertTrue(lastPlayer(t).isPlaying());
        assertTrue(ringing(t));

        // 298 s over the target, then straight to below target - 10
        overTargetSince(System.currentTimeMillis() - 298000);
        // Dropping straight to 100, below 150 - 10, must silence the bell, the warning and the
        // sound, and stop the over-target timer.
        AppHost.console.pulse = 100;
        assertTrue("quiet again", AppHost.until(5000, () -> !warning(t) && !ringing(t)));
        assertFalse(lastPlayer(t).isPlaying());
        // If the timer were still running, 298 s plus these 3 s would pass 300 s and end the ride,
        // so status 1 shows it stopped.
        AppHost.run(3000);
        assertEquals("the 300 s timer stopped with the pulse", 1, TrainingApp.bike().getSpinningBikeStatus());

        AppHost.console.pulse = 160;
        assertTrue(AppHost.until(5000, () -> warning(t)));
        // 300 s at or over the target
        overTargetSince(System.currentTimeMillis() - 300000);
        // With the over-target time moved back the full 300 s, the ride ends: the status is 0 and
        // the work summary screen starts next.
        TrainingApp.awaitNext(t);
        assertEquals(0, TrainingApp.bike().getSpinningBikeStatus());
        assertEquals(ADWorkSummaryActivity.class.getName(),
                shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    private static android.media.MediaPlayer lastPlayer(ADTrainingMainActivity t) {
        // Reads the activity's private mMediaPlayer on each call, so each assertion sees the
        // player the activity holds at that moment.
        return ReflectionHelpers.getField(t, "mMediaPlayer");
    }

    @Test
    public void pulseTargetMustBeBetween31And210MinusAge() throws Exception {
        age(40);
        ADHeartRateSettingActivity s = openHeartRate();
        // For age 40 the allowed range is 31 to 210 - 40 = 170; 30 and 171 are the nearest values
        // outside it, and 170 is its top value.
        for (String wrong : new String[] {"30", "171"}) {
            enterPulse(s, wrong);
            TrainingApp.done(s);
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(wrong, "The heart rate reminder must be between 31 and 170 bpm.",
                    shadowOf(alert).getMessage().toString());
            alert.dismiss();
            AppHost.run(300);
            // After each refusal the bike must still be stopped.
            assertEquals(0, TrainingApp.bike().getSpinningBikeStatus());
        }
        enterPulse(s, "170");
        TrainingApp.done(s);
        // The top value 170 is accepted, starts the ride and becomes the controller's target
        // pulse.
        assertTrue(AppHost.until(3000, () -> TrainingApp.bike().getSpinningBikeStatus() == 1));
        assertEquals(170, TrainingApp.bike().getTarget().getPulse());
    }

    @Test
    public void withoutAnAgeDoneLeadsToTheProfile() throws Exception {
        ADHeartRateSettingActivity s = openHeartRate();
        // With no birthday stored the screen shows 80, and Done asks for the profile instead of
        // starting a ride.
        assertEquals("80", text(s, R.id.textViewHeartRate));
        TrainingApp.done(s);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(s.getString(R.string.unable_to_calculate_your_max_hr_due_to_age_is_not_available_at_your_personal_profile),
                shadowOf(alert).getMessage().toString());
        // The positive button opens the profile activity, and the bike stays stopped.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertEquals("com.cynovia.spinningbike.ADProfileActivity",
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TrainingApp.bike().getSpinningBikeStatus());
    }

    @Test
    public void chestBeltSensorGivesThePulse() throws Exception {
        age(40);
        ChestBelt belt = new ChestBelt();
        belt.beatsPerMinute = 90;
        AppHost.jack = belt;
        // The belt reading relies on sensor type 1, the wired headset reported as on, and a
        // headset plug broadcast with state 1 sent once the setting screen is open.
        ADSettings.getInstance().setHeartRateSensorType(1);
        ((AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        AppHost.console.pulse = 150; // the console's hand pulse is not read with the belt
        ADHeartRateSettingActivity s = openHeartRate();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHost.run(200);
        TrainingApp.done(s);
        TrainingApp.awaitNext(s);
        ADTrainingMainActivity t = TrainingApp.follow(s, ADTrainingMainActivity.class).get();
        // The belt's 90 bpm may read one off, so a difference of up to 1 is allowed; a reading
        // near 150 would mean the console's pulse was used.
        assertTrue("belt pulse", AppHost.until(10000, () -> Math.abs(Integer.parseInt(text(t, R.id.textViewHeartRate)) - 90) <= 1));
        // the stop ends the belt reader
        t.findViewById(R.id.buttonStop).performClick();
        assertTrue(AppHost.until(3000, () -> TrainingApp.bike().getSpinningBikeStatus() == 0));
    }
}
