/*
 * Checks the rules the history screens rely on, against the app's SQLite History table and the
 * member server behind AppHost. Rides are either inserted directly with ride, or created on the
 * server through InformationTest and brought in by ADPullWorkoutFromIConsole. local reads them
 * back in start-time order. Pull, delete and push run asynchronously and report through callbacks
 * or table changes, so each test waits with AppHost.until for up to 10 s.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.cynovia.spinningbike.adapi.ADDeleteWorkout;
import com.cynovia.spinningbike.adapi.ADPullWorkoutFromIConsole;
import com.cynovia.spinningbike.adapi.ADPushWorkoutToIConsole;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.MemberServer;
import ui.ADCPage02;
import ui.ADDatabaseAdapter;

/** The rules the history rests on: chart ranges, incremental pull, delete on server and locally. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    static void ride(SQLiteDatabase db, String utc, float km) throws Exception {
        // Times are read as UTC. Each ride lasts 30 minutes (1,800,000 ms, Duration 1800 s), so km
        // * 2 is the speed in km per hour. insert returns -1 on failure, hence the check.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = f.parse(utc).getTime();
        ContentValues row = new ContentValues();
        row.put("Account", InformationTest.EMAIL);
        row.put("Distance", km);
        row.put("StartTime", start);
        row.put("EndTime", start + 1800000);
        row.put("Duration", 1800);
        row.put("Calories", 100);
        row.put("AverageSpeed", km * 2);
        row.put("MachineType", 1);
        row.put("Uploaded", true);
        assertTrue(db.insert("History", null, row) >= 0);
    }

    static double distance(Cursor c) {
        c.moveToFirst();
        // Looks the column up by its literal name SUM(Distance) and closes the cursor, so each
        // call needs a fresh query.
        double d = c.getDouble(c.getColumnIndexOrThrow("SUM(Distance)"));
        c.close();
        return d;
    }

    static int rows(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void dayWeekAndMonthRangesTakeInTheirWholeLastDay() throws Exception {
        ADSettings.getInstance().setAccount(InformationTest.EMAIL);
        // the charts' adapter opens the app's database first and finds the History table there
        ADDatabaseAdapter charts = new ADDatabaseAdapter(AppHost.app()).open();
        SQLiteDatabase db = charts.getDatabase();
        ride(db, "2026/11/29 08:00", 1);  // Sunday, first day of the week
        ride(db, "2026/12/05 22:00", 2);  // Saturday, last day of the week
        ride(db, "2026/12/06 00:30", 4);  // the next week
        ride(db, "2026/12/31 23:00", 8);  // last day of the month
        ride(db, "2027/01/01 00:10", 16); // the next month

        // Day 2026/12/05 holds only the 2 km ride. The week 11/29 to 12/05 holds 1 + 2 = 3 km in 2
        // rides. December holds 2 + 4 + 8 = 14 km in 3 rides. The rides late on each last day
        // count, and those just after midnight do not.
        assertEquals(2, distance(charts.getDayData("2026/12/05", "2026/12/05")), 0.001);
        assertEquals(1, rows(charts.getDayDatalist("2026/12/05", "2026/12/05")));
        assertEquals(3, distance(charts.getWeekData("2026/11/29", "2026/12/05")), 0.001);
        assertEquals(2, rows(charts.getWeekDatalist("2026/11/29", "2026/12/05")));
        assertEquals(14, distance(charts.getMonthData("2026", "12")), 0.001);
        assertEquals(3, rows(charts.getMonthDataList("2026", "12")));
        charts.close();
        // All five rides landed in the app's own database, the one the charts adapter opened.
        assertEquals(5, InformationTest.localRides());
    }

    static boolean pull() throws Exception {
        // A one-element array lets the callback lambda set the flag; the result says whether the
        // pull finished within 10 s.
        boolean[] done = { false };
        ADPullWorkoutFromIConsole.sharedSession(AppHost.app()).pull((s, r) -> done[0] = true);
        return AppHost.until(10000, () -> done[0]);
    }

    static List<String> local(String column) {
        // Opens its own helper and database on each call and closes both, returning the values as
        // strings in start-time order.
        SQLiteDatabase db = new ADSQLiteOpenHelper(AppHost.app()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + column + " FROM History ORDER BY StartTime", null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        db.close();
        return values;
    }

    @Test
    public void pullFetchesOnlyRidesCreatedSinceTheLastAndKeepsTheirDuration() throws Exception {
        MemberServer.Account account = InformationTest.logIn();
        // The last argument is the ride's createTime on the server; the first pull takes both
        // rides with their durations.
        InformationTest.ride(account, InformationTest.at(-5, 9), 1800, 10, "2026-03-01 10:00:00");
        InformationTest.ride(account, InformationTest.at(-4, 9), 2400, 12, "2026-03-02 10:00:00");
        assertTrue(pull());
        assertEquals(List.of("1800", "2400"), local("Duration"));

        // one created since, and one with an older createTime that an incremental pull passes by
        InformationTest.ride(account, InformationTest.at(-3, 9), 3000, 14, "2026-03-03 10:00:00");
        InformationTest.ride(account, InformationTest.at(-2, 9), 3600, 16, "2026-02-01 10:00:00");
        // The second pull takes only the ride created after the last one pulled. The ride created
        // 2026-02-01 is passed by, even though it started later.
        assertTrue(pull());
        assertEquals(List.of("1800", "2400", "3000"), local("Duration"));
    }

    @Test
    public void deleteKeepsTheLocalRidesWhenTheServerRefuses() throws Exception {
        MemberServer.Account account = InformationTest.logIn();
        InformationTest.ride(account, InformationTest.at(-5, 9), 1800, 10, "2026-03-01 10:00:00");
        InformationTest.ride(account, InformationTest.at(-4, 9), 2400, 12, "2026-03-02 10:00:00");
        assertTrue(pull());
        List<Long> starts = new ArrayList<>();
        for (String s : local("CAST(StartTime AS INTEGER)")) {
            starts.add(Long.valueOf(s));
        }

        // the login key has expired on the server
        synchronized (AppHost.server().members) {
            // Clearing the keys under the members lock makes the server refuse the login key the
            // app holds.
            AppHost.server().members.loginKeys.clear();
        }
        boolean[] answered = { false };
        // Deleting the first ride must still call back, while the server and the local table both
        // keep 2 rides.
        ADDeleteWorkout.sharedSession(AppHost.app()).delete(starts.subList(0, 1), (s, r) -> answered[0] = true);
        assertTrue("the screen hears of the refusal", AppHost.until(10000, () -> answered[0]));
        assertEquals(2, InformationTest.serverRides(account));
        assertEquals(2, InformationTest.localRides());
    }

    @Test
    public void pushMarksUploadedOnlyTheRidesItSent() throws Exception {
        MemberServer.Account account = InformationTest.logIn();
        SQLiteDatabase db = new ADSQLiteOpenHelper(AppHost.app()).getWritableDatabase();
        ride(db, "2026/03/01 09:00", 10);
        db.execSQL("UPDATE History SET Uploaded = 0");
        ADPushWorkoutToIConsole.sharedSession(AppHost.app()).push();
        // Runs the main looper's pending tasks so the push is under way before the second ride is
        // inserted.
        shadowOf(Looper.getMainLooper()).idle();
        // a ride saved while the upload is on its way waits for the next push
        ride(db, "2026/03/02 09:00", 12);
        db.execSQL("UPDATE History SET Uploaded = 0 WHERE Distance = 12");
        db.close();
        // Waits until the first ride is marked. In start-time order the sent ride reads 1 and the
        // later one 0, and the server holds only one ride.
        assertTrue(AppHost.until(10000, () -> local("Uploaded").contains("1")));
        assertEquals(1, InformationTest.serverRides(account));
        assertEquals(List.of("1", "0"), local("Uploaded"));
    }

    @Test
    public void weekViewOfJanuaryEndsWithTheWeekOfItsLastDay() throws Exception {
        ADCPage02 charts = Robolectric.buildActivity(ADCPage02.class).setup().get();
        charts.findViewById(R.id.buttondatechamge).performClick();
        charts.findViewById(R.id.buttondatechamge).performClick();
        // Calendar.MONTH counts from 0, so the loop makes that many previous clicks; in May (4),
        // four clicks reach January.
        for (int i = Calendar.getInstance().get(Calendar.MONTH); i > 0; i--) {
            charts.findViewById(R.id.buttonprevious).performClick();
        }
        Calendar last = Calendar.getInstance();
        last.set(Calendar.MONTH, Calendar.JANUARY);
        last.set(Calendar.DAY_OF_MONTH, 31);
        // Moves January 31 back to the Sunday of its week, since DAY_OF_WEEK counts Sunday as 1;
        // if the 31st is a Wednesday (4), it goes back 3 days to the 28th.
        last.add(Calendar.DATE, 1 - last.get(Calendar.DAY_OF_WEEK));
        String lastWeek = new SimpleDateFormat("MM/dd").format(last.getTime());
        // The chart shows four bars unless the fifth, and then the sixth, is visible; the last
        // visible bar's label must hold that week's date on a line of its own.
        int shown = 4;
        if (charts.findViewById(R.id.LLRLayoutHistogramViewchart05).getVisibility() == View.VISIBLE) {
            shown = charts.findViewById(R.id.LLRLayoutHistogramViewchart06).getVisibility() == View.VISIBLE ? 6 : 5;
        }
        String label = InformationTest.label(charts, shown - 1);
        assertTrue(label, label.contains("\n" + lastWeek + "\n"));
    }
}
