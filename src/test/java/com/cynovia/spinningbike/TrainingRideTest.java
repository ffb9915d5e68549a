/*
 * Rides workouts against the simulated console in AppHost.console. Tests set its flywheel rpm,
 * crank rpm and pulse before riding. Each ride is checked on the training screen, in the work
 * summary and in the saved History row. Screens are followed as the app starts them:
 * TrainingApp.awaitNext on the current screen, then TrainingApp.follow to build the next one. Some
 * tests call start on the bike controller directly and set its mStartTime by reflection to shorten
 * a target. Each test begins with AppHost.up() and a new main activity and ends with
 * AppHost.down().
 */
package com.cynovia.spinningbike;

import static com.cynovia.spinningbike.TrainingApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SeekBar;

import com.cynovia.spinningbike.adapi.ADPushWorkoutToIConsole;
import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteBrief;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

/** Jobs 2, 3, 5, 7 and 8 from the Training tab, and the target rules. */
@RunWith(RobolectricTestRunner.class)
public class TrainingRideTest {
    private ActivityController<ADMainActivity> main;

    @Before
    public void up() throws Exception {
        AppHost.up();
        main = TrainingApp.start();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Calls TrainingApp.awaitNext on the given screen, then builds the ADTrainingMainActivity
     * through TrainingApp.follow and returns it. It is used after quick start and after finishing
     * the target setting.
     */
    private ADTrainingMainActivity training(android.app.Activity from) throws Exception {
        TrainingApp.awaitNext(from);
        return TrainingApp.follow(from, ADTrainingMainActivity.class).get();
    }

    @Test
    public void quickStartRidesWithLiveDataThenStopShowsAndSavesTheSummary() throws Exception {
        TrainingApp.connectClassic(main.get());
        AppHost.console.flywheelRpm = 1000;
        AppHost.console.crankRpm = 60;
        AppHost.console.pulse = 120;
        main.get().findViewById(R.id.buttonQuickStart).performClick();
        ADTrainingMainActivity t = training(main.get());
        // Quick start opens the training screen and finishes the main one.
        assertTrue(main.get().isFinishing());

        // Live data counts as in once calories are past "0" and the clock has left "00:00", within
        // 10 s. The speed checked after this comes from the wheel's circumference times its turns:
        // π × 26 × 0.0254 m ≈ 2.075 m, × 1000 a minute ≈ 2075 m/min ≈ 124.5 km/h.
        assertTrue("live data", AppHost.until(10000, () -> !text(t, R.id.textViewCalories).equals("0")
                && !text(t, R.id.textViewTime).equals("00:00")));
        // 1000 wheel rpm on a 26.0 inch wheel with gear ratio 1
        assertEquals("124.5", text(t, R.id.textViewSpeed));
        // The rpm field shows the flywheel value of 1000, and the heart rate field shows the
        // console's pulse of 120.
        assertEquals("1000", text(t, R.id.textViewRpm));
        assertEquals("120", text(t, R.id.textViewHeartRate));
        assertFalse(text(t, R.id.textViewDistance).equals("0.0"));
        assertEquals("km", text(t, R.id.textViewDistanceUnit));
        // A quick start has no time target, so the time bar is gone, and start stays disabled
        // while riding.
        assertEquals(View.GONE, t.findViewById(R.id.seekBarTime).getVisibility());
        assertFalse(t.findViewById(R.id.buttonStart).isEnabled());

        // Pausing swaps which of start and pause is enabled, and starting again swaps them back,
        // each within 2 s.
        t.findViewById(R.id.buttonPause).performClick();
        assertTrue("paused", AppHost.until(2000, () -> t.findViewById(R.id.buttonStart).isEnabled()));
        assertFalse(t.findViewById(R.id.buttonPause).isEnabled());
        t.findViewById(R.id.buttonStart).performClick();
        assertTrue("riding again", AppHost.until(2000, () -> t.findViewById(R.id.buttonPause).isEnabled()));
        // The extra 1200 ms of riding keeps the total above zero seconds, so the summary time
        // falls in 00:01 to 00:09.
        AppHost.run(1200);
        t.findViewById(R.id.buttonStop).performClick();

        TrainingApp.awaitNext(t);
        assertTrue(t.isFinishing());
        ADWorkSummaryActivity s = TrainingApp.follow(t, ADWorkSummaryActivity.class).get();
        String time = text(s, R.id.summary_time);
        assertTrue(time, time.matches("00:0[1-9]"));
        assertTrue(text(s, R.id.summary_distance).endsWith(" km"));
        // substring(3) takes the seconds after "00:", so "00:04" gives 4, which must equal the
        // History row's Duration.
        int seconds = Integer.parseInt(time.substring(3));
        try (Cursor c = ADSQLiteOpenHelper.getInstance(s).getReadableDatabase()
                .rawQuery("SELECT Duration, Calories, Distance, Uploaded FROM History", null)) {
            // Exactly one row is saved. Its Calories read as "N kcal" must match the summary, its
            // Distance must be positive and its Uploaded must be 0.
            assertEquals("one History row", 1, c.getCount());
            c.moveToFirst();
            assertEquals(seconds, c.getInt(0));
            assertEquals(text(s, R.id.summary_calories), c.getInt(1) + " kcal");
            assertTrue(c.getFloat(2) > 0);
            assertEquals(0, c.getInt(3));
        }
        // With no account logged in, the push class's static SHARED_INSTANCE, read by reflection,
        // is still null.
        assertEquals("not logged in: nothing pushed", null,
                ReflectionHelpers.getStaticField(ADPushWorkoutToIConsole.class, "SHARED_INSTANCE"));
    }

    @Test
    public void targetCountsEachTargetDownWithItsBarAndStopsAtZero() throws Exception {
        TrainingApp.connectClassic(main.get());
        main.get().findViewById(R.id.buttonTarget).performClick();
        ADTargetSettingActivity setting = TrainingApp.follow(main.get(), ADTargetSettingActivity.class).get();
        // Each key goes to the page shown. "1" on the first page sets time to 1, "1" on page 1
        // shows distance as "1.0", and "2" on page 2 sets calories to 2.
        TrainingApp.key(setting, "1");
        TrainingApp.page(setting, 1);
        TrainingApp.key(setting, "1");
        TrainingApp.page(setting, 2);
        TrainingApp.key(setting, "2");
        assertEquals("1", text(setting, R.id.textViewTime));
        assertEquals("1.0", text(setting, R.id.textViewDistance));
        assertEquals("2", text(setting, R.id.textViewCalories));

        AppHost.console.flywheelRpm = 1000;
        TrainingApp.done(setting);
        ADTrainingMainActivity t = training(setting);
        SeekBar time = t.findViewById(R.id.seekBarTime);
        SeekBar distance = t.findViewById(R.id.seekBarDistance);
        SeekBar calories = t.findViewById(R.id.seekBarCalories);
        // Each bar's maximum follows its target. One minute gives 60 steps, a distance of 1.0
        // gives 10 and 2 kcal gives 2.
        assertEquals(60, time.getMax());
        assertEquals(10, distance.getMax());
        assertEquals(2, calories.getMax());
        assertEquals(View.VISIBLE, calories.getVisibility());

        // The bars show what is left. Once the clock shows 00:5x and calories show 1, the time bar
        // is between 50 and 60, the calorie bar is at 1 of 2 and the distance bar is below 10.
        assertTrue("counting down", AppHost.until(5000, () -> text(t, R.id.textViewTime).startsWith("00:5")
                && text(t, R.id.textViewCalories).equals("1")));
        assertTrue(time.getProgress() < 60 && time.getProgress() > 50);
        assertEquals(1, calories.getProgress());
        assertTrue(distance.getProgress() < 10);

        // 2 kcal at 124.5 km/h take about three seconds: the ride stops when calories reach zero
        TrainingApp.awaitNext(t);
        // The bike status reads 0 once the calorie target ends the ride, the same value the time
        // and distance tests wait for.
        assertEquals(0, TrainingApp.bike().getSpinningBikeStatus());
        ADWorkSummaryActivity s = TrainingApp.follow(t, ADWorkSummaryActivity.class).get();
        assertEquals("2 kcal", text(s, R.id.summary_calories));
    }

    @Test
    public void timeAndDistanceTargetsStopTheRideAtZero() throws Exception {
        TrainingApp.connectClassic(main.get());
        // one minute, with 58 s already ridden
        TrainingApp.bike().start(1, 0f, 0, 0, 1f);
        // Backdating mStartTime by 58 s leaves 2 s of the one-minute target, well inside the 5 s
        // wait.
        ReflectionHelpers.setField(TrainingApp.bike(), "mStartTime", new Date(System.currentTimeMillis() - 58000));
        assertTrue("time target reached", AppHost.until(5000, () -> TrainingApp.bike().getSpinningBikeStatus() == 0));
        // The workout summary reads exactly 1 min 0 s.
        assertEquals(1, TrainingApp.bike().mWorkoutSummary.getMinute());
        assertEquals(0, TrainingApp.bike().mWorkoutSummary.getSecond());

        // A second start on the same connection sets a distance target of 1 and no time target.
        // The high rpm keeps the ride within the 15 s wait, and the distance reached must be at
        // least the target.
        AppHost.console.flywheelRpm = 9999;
        TrainingApp.bike().start(0, 1f, 0, 0, 1f);
        assertTrue("distance target reached", AppHost.until(15000, () -> TrainingApp.bike().getSpinningBikeStatus() == 0));
        assertTrue(TrainingApp.bike().mWorkoutSummary.getDistance() >= 1f);
    }

    @Test
    public void aboutHeartRateOpensFromItsText() {
        // The about page opens from a tap on its text. Its heart-rate formula is in the first
        // TextView of the content frame's first child.
        main.get().findViewById(R.id.textViewAboutHeartRate).performClick();
        ADAboutHeartRateActivity about = TrainingApp.follow(main.get(), ADAboutHeartRateActivity.class).get();
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((android.widget.TextView) page.getChildAt(0)).getText().toString().contains("210 minus your age"));
    }

    @Test
    public void firstRunStoresThePreloadedRoutesOnce() throws Exception {
        // The preloaded routes appear as three briefs within 5 s; the first is the riverside path
        // at 3743.8 within 0.1.
        assertTrue(AppHost.until(5000, () -> PathUtil.getRouteBriefs().size() == 3));
        List<RouteBrief> briefs = PathUtil.getRouteBriefs();
        assertEquals("Tamsui River Riverside Path", briefs.get(0).getName());
        assertEquals(3743.8, briefs.get(0).getTotalDistance(), 0.1);
        // A second TrainingApp.start and 500 ms more leave the count at 3, so the routes are
        // stored once, not on every start.
        TrainingApp.start();
        AppHost.run(500);
        assertEquals(3, PathUtil.getRouteBriefs().size());
    }

    @Test
    public void backgroundDisconnectNotificationReopensTheTrainingScreen() throws Exception {
        android.bluetooth.BluetoothDevice le = TrainingApp.connectLe(main);
        main.get().findViewById(R.id.buttonQuickStart).performClick();
        TrainingApp.awaitNext(main.get());
        ActivityController<ADTrainingMainActivity> t = TrainingApp.follow(main.get(), ADTrainingMainActivity.class);
        // Pausing and stopping the training screen puts it in the background before the LE link is
        // dropped.
        t.pause().stop();

        AppHost.leService().disconnect(le);
        NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The drop must post the notification with id 10 within 5 s, and its text must be
        // bluetooth_disconnected.
        assertTrue("notification", AppHost.until(5000, () -> shadowOf(nm).getNotification(10) != null));
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals(main.get().getString(R.string.bluetooth_disconnected), shadowOf(n).getContentText().toString());
        // Sending the notification's content intent must start the training screen, read as the
        // application's next started activity.
        n.contentIntent.send();
        AppHost.run(100);
        assertEquals(ADTrainingMainActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
