/*
 * Opens the work summary in two ways and checks what it shows and what the History table holds,
 * counted by historyRows or read by query. Given time, distance and calorie extras, the summary
 * formats them and adds no row. Built with no extras after a ride run straight on the bike
 * controller, its time must match the saved row. That test also checks the logged-in push and the
 * stored route.
 */
package com.cynovia.spinningbike;

import static com.cynovia.spinningbike.TrainingApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cynovia.spinningbike.adapi.ADPushWorkoutToIConsole;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteFavorite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 6: the work summary shows a finished workout; saved, pushed when logged in, with the route ridden. */
@RunWith(RobolectricTestRunner.class)
public class WorkSummaryTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    private static long historyRows() {
        return DatabaseUtils.queryNumEntries(ADSQLiteOpenHelper.getInstance(AppHost.app()).getReadableDatabase(), "History");
    }

    @Test
    public void withTheMapScreensExtrasItOnlyShowsThem() {
        // The average speed is worked out from the extras: 4.2 km over 12 min 5 s, which is 0.2014
        // h, gives 20.86 and shows as "20.9 km/h". Distance shows with two decimals.
        Intent intent = new Intent(AppHost.app(), ADWorkSummaryActivity.class)
                .putExtra("Time_Minute", 12).putExtra("Time_Second", 5)
                .putExtra("Distance", 4.2).putExtra("Calories", 88);
        ADWorkSummaryActivity s = Robolectric.buildActivity(ADWorkSummaryActivity.class, intent).setup().get();
        assertEquals("12:05", text(s, R.id.summary_time));
        assertEquals("4.20 km", text(s, R.id.summary_distance));
        assertEquals("88 kcal", text(s, R.id.summary_calories));
        assertEquals("20.9 km/h", text(s, R.id.summary_average_speed));
        assertEquals("nothing saved again", 0, historyRows());
    }

    @Test
    public void loggedInRideIsSavedPushedAndItsRouteStored() throws Exception {
        // A stored account, the reloaded settings and an OPENED session make the rider logged in.
        // The route favorite is set on the application before the ride.
        AppHost.app().getSharedPreferences("com.cynovia.spinningbike.preference", 0).edit()
                .putString("mAccount", "rider@example.com").commit();
        ADSettings.getInstance().load();
        ADSession.sharedSession(AppHost.app()).mSessionState = ADSessionState.OPENED;
        RouteFavorite route = new RouteFavorite();
        route.setName("Evening loop");
        route.setTotalDistance(1500);
        route.setPoints(List.of(new double[] {25.0330, 121.5654}, new double[] {25.0465, 121.5654}));
        ADApplication.setRouteFavorite(route);

        // Connects the controller directly, with no screen involved, and waits up to 15 s for
        // status 2. It then rides 1.5 s at 500 flywheel rpm and stops.
        TrainingApp.bonded();
        TrainingApp.bike().connectSpinningBike(AppHost.app(), AppHost.device(AppHost.CONSOLE_ADDRESS));
        assertTrue(AppHost.until(15000, () -> TrainingApp.bike().getSpinningBikeConnectionStatus() == 2));
        AppHost.console.flywheelRpm = 500;
        TrainingApp.bike().quickStartWithDistanceUnit(0, 1f);
        AppHost.run(1500);
        TrainingApp.bike().stop();
        AppHost.run(100);

        // Unlike the first test, the summary is built without extras, and the row is read after it
        // is built. The row holds the account, and its Duration formatted as "00:ss" must equal
        // the shown time, which assumes a ride under a minute.
        ADWorkSummaryActivity s = Robolectric.buildActivity(ADWorkSummaryActivity.class).setup().get();
        try (Cursor c = ADSQLiteOpenHelper.getInstance(s).getReadableDatabase()
                .rawQuery("SELECT Account, Duration FROM History", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("rider@example.com", c.getString(0));
            assertEquals(text(s, R.id.summary_time), String.format("00:%02d", c.getInt(1)));
        }
        // This time the push object exists, and the first route brief is the favorite with its
        // 1500 distance.
        assertNotNull("pushed", ReflectionHelpers.getStaticField(ADPushWorkoutToIConsole.class, "SHARED_INSTANCE"));
        assertEquals("Evening loop", PathUtil.getRouteBriefs().get(0).getName());
        assertEquals(1500, PathUtil.getRouteBriefs().get(0).getTotalDistance(), 0.01);
    }
}
