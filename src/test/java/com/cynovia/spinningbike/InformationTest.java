/*
 * Drives the Information tab's screens from the app's start: the workout history list, its
 * calendar, the charts, the two web pages and push notifications. Each test first fills the test
 * server directly, with an account in its accounts map and rides in that account's workout list.
 * It then logs in through ADSession and clicks through the activities, following each started
 * intent with next. Progress is checked by polling with AppHost.until on up to three places at
 * once: a list adapter, the server's workout count and the local History table. Every test runs
 * between AppHost.up and AppHost.down.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.squareup.timessquare.MonthView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import standin.MemberServer;
import ui.ADCPage02;
import ui.ADCPage03;
import ui.ADPageInfo02;

/** The Information tab's jobs, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    /**
     * One email ties the tests together: it keys the server account, goes into the saved
     * credentials and the session login, is set as the settings account, and filters the History
     * rows that localRides counts.
     */
    static final String EMAIL = "rider@example.com";

    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /** An account on the server, logged in as the log-in screen does it. */
    static MemberServer.Account logIn() throws Exception {
        // The same email and password go into the server map, the saved preferences and the login
        // call below, so all three agree.
        MemberServer.Account account = new MemberServer.Account("7", EMAIL, "secret");
        AppHost.server().members.accounts.put(EMAIL, account);
        AppHost.app().getSharedPreferences("GiantIB", 0).edit()
                .putString("acc_str", EMAIL).putString("psw_str", "secret").commit();
        ADSession session = ADSession.sharedSession(AppHost.app());
        // The callback does nothing; success is judged only by polling the session state, which
        // must reach OPENED within 10 s or the assertion fails.
        session.trySilenceLogin(EMAIL, "secret", (s, r) -> { });
        assertTrue(AppHost.until(10000, () -> session.getSessionState() == ADSessionState.OPENED));
        // The settings account is set only after the session has opened.
        ADSettings.getInstance().setAccount(EMAIL);
        return account;
    }

    /** A ride on the server as the app uploads it: every value a string, start time in GMT. */
    static JSONObject ride(MemberServer.Account account, Date start, int seconds, double km, String createTime)
            throws Exception {
        // Start times are written in GMT, while at builds them in the local zone: at(-1, 9) on a
        // device at GMT+1 is sent as yesterday's "08:00:00".
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Values the tests check later: calories are km times 30 cut to an int, so 20 km gives
        // 600; avgSpeed is km per hour, so 20 km in 3600 s gives "20.0"; distance goes through
        // String.valueOf(double), so 20 becomes "20.0".
        JSONObject w = new JSONObject().put("app", "SpinningBike").put("mType", "1")
                .put("startTime", gmt.format(start)).put("durationSecond", String.valueOf(seconds))
                .put("distance", String.valueOf(km)).put("calories", String.valueOf((int) (km * 30)))
                .put("avgSpeed", String.valueOf(km * 3600 / seconds)).put("createTime", createTime);
        // The workout list is changed here and read in serverRides, both under the server's
        // members lock.
        synchronized (AppHost.server().members) {
            account.workouts.add(w);
        }
        return w;
    }

    /**
     * Local time on the day daysFromToday away from now, at hour:00:00.000; at(0, 0) is today's
     * midnight and at(-3, 9) is three days ago at 9:00.
     */
    static Date at(int daysFromToday, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static int serverRides(MemberServer.Account account) throws Exception {
        synchronized (AppHost.server().members) {
            return account.workouts.size();
        }
    }

    /**
     * Counts this account's rows in the app's History table. It opens and closes its own helper,
     * cursor and database on each call, because it is polled over and over inside AppHost.until.
     */
    static int localRides() {
        SQLiteDatabase db = new ADSQLiteOpenHelper(AppHost.app()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM History WHERE Account = ?", new String[] { EMAIL });
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /**
     * Takes the next intent that from started off the shadow's queue, checks that it targets cls,
     * and builds that activity through setup so it is created, started, resumed and visible. If
     * nothing was started, intent is null and getComponent throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's start, on the Information tab. */
    static ADMainActivity informationTab() {
        ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Information is the last tab in both tab sets MainScreenTest checks, so its index is the
        // tab count minus one: 3 with four tabs, 2 with three.
        tabs.setCurrentTab(tabs.getTabWidget().getTabCount() - 1);
        return main;
    }

    /**
     * Opens the history list from the Information tab's buttonIconsole. It waits until the list
     * adapter and the local table both hold exactly rides rows, so the rows are in place before
     * the test reads them.
     */
    static ADWorkoutHistoryActivity history(int rides) throws Exception {
        ADMainActivity main = informationTab();
        main.findViewById(R.id.buttonIconsole).performClick();
        ADWorkoutHistoryActivity history = next(main, ADWorkoutHistoryActivity.class);
        ListView list = history.findViewById(R.id.listViewHistory);
        assertTrue(AppHost.until(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rides
                && localRides() == rides));
        return history;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The rides are added out of date order (three, one and two days ago), so the row order shows
     * that the list sorts newest first rather than by insertion.
     */
    @Test
    public void historyPullsTheAccountsRidesNewestFirstAndDeletesTheChosenOnes() throws Exception {
        MemberServer.Account account = logIn();
        ride(account, at(-3, 9), 1800, 10, "2026-01-01 00:00:00");
        ride(account, at(-1, 9), 3600, 20, "2026-01-01 00:00:00");
        ride(account, at(-2, 9), 2700, 15, "2026-01-01 00:00:00");

        ADWorkoutHistoryActivity history = history(3);
        ListView list = history.findViewById(R.id.listViewHistory);
        ListAdapter adapter = list.getAdapter();
        assertEquals("20.0", text(adapter.getView(0, null, list), R.id.textViewDistance));
        // 3600 seconds show as "1:0:0", hours, minutes and seconds without zero padding.
        assertEquals("1:0:0", text(adapter.getView(0, null, list), R.id.textViewTime));
        assertEquals("15.0", text(adapter.getView(1, null, list), R.id.textViewDistance));
        assertEquals("10.0", text(adapter.getView(2, null, list), R.id.textViewDistance));

        // delete mode: choose the middle ride
        history.findViewById(R.id.buttonDelete).performClick();
        // getView with a null convertView builds a fresh row, here for the middle ride. Its select
        // toggle is expected to be visible once buttonDelete has put the list in delete mode.
        View row = adapter.getView(1, null, list);
        ToggleButton select = row.findViewById(R.id.toggleButtonSelect);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        history.findViewById(R.id.buttonDeleteConfirm).performClick();
        // A delete has to reach both the server and the local table; the wait passes only when
        // both hold the two remaining rides.
        assertTrue(AppHost.until(10000, () -> serverRides(account) == 2 && localRides() == 2));
        // The same adapter object is read again; it now shows the 20 km and 10 km rides in their
        // earlier order.
        assertEquals("20.0", text(adapter.getView(0, null, list), R.id.textViewDistance));
        assertEquals("10.0", text(adapter.getView(1, null, list), R.id.textViewDistance));

        // select all deletes the rest
        history.findViewById(R.id.buttonDelete).performClick();
        // Delete mode is entered again before select all marks both remaining rows for the
        // confirm.
        history.findViewById(R.id.buttonSelectAll).performClick();
        history.findViewById(R.id.buttonDeleteConfirm).performClick();
        assertTrue(AppHost.until(10000, () -> serverRides(account) == 0 && localRides() == 0));
        // Here the adapter is fetched from the list again rather than reused.
        assertEquals(0, list.getAdapter().getCount());

        // Even with no rides left, the calendar button starts the calendar activity; next asserts
        // its class.
        history.findViewById(R.id.buttonCalendar).performClick();
        next(history, ADWorkoutHistoryCalendarActivity.class);
    }

    /**
     * Walks the view tree depth first and collects each view whose tag is a Date, cast to
     * TextView; these are the month view's day cells.
     */
    static List<TextView> dayCells(ViewGroup group, List<TextView> cells) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v.getTag() instanceof Date) {
                cells.add((TextView) v);
            } else if (v instanceof ViewGroup) {
                dayCells((ViewGroup) v, cells);
            }
        }
        return cells;
    }

    /**
     * Matches on the yyyyMMdd form, so the time of day in the tags and in day makes no difference.
     * Returns null if the month view holds no cell for that day.
     */
    static TextView dayCell(MonthView month, Date day) {
        SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
        for (TextView cell : dayCells(month, new ArrayList<>())) {
            if (d.format((Date) cell.getTag()).equals(d.format(day))) {
                return cell;
            }
        }
        return null;
    }

    /**
     * A marked day is one whose background is a ColorDrawable; an unmarked cell has another
     * background or none.
     */
    static boolean marked(TextView cell) {
        return cell.getBackground() instanceof ColorDrawable;
    }

    /**
     * rideDay is the first of this month at the current time of day, and emptyDay is the second.
     * Both rides, at 8:00 and 18:00, go on the first.
     */
    @Test
    public void calendarMarksTheDaysWithRidesAndListsTheTappedDaysRides() throws Exception {
        MemberServer.Account account = logIn();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Date rideDay = first.getTime();
        first.add(Calendar.DATE, 1);
        Date emptyDay = first.getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(rideDay);
        c.set(Calendar.HOUR_OF_DAY, 8);
        ride(account, c.getTime(), 1200, 8, "2026-01-01 00:00:00");
        c.set(Calendar.HOUR_OF_DAY, 18);
        ride(account, c.getTime(), 1800, 12, "2026-01-01 00:00:00");

        ADWorkoutHistoryActivity history = history(2);
        history.findViewById(R.id.buttonCalendar).performClick();
        ADWorkoutHistoryCalendarActivity calendar = next(history, ADWorkoutHistoryCalendarActivity.class);
        MonthView month = calendar.findViewById(R.id.month_view);
        ListView list = calendar.findViewById(R.id.listViewHistory);

        TextView rideCell = dayCell(month, rideDay);
        TextView emptyCell = dayCell(month, emptyDay);
        assertTrue(marked(rideCell));
        assertFalse(marked(emptyCell));

        rideCell.performClick();
        // Tapping the ride day lists both of its rides, with the 18:00 ride of 12 km first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("12.0", text(list.getAdapter().getView(0, null, list), R.id.textViewDistance));
        emptyCell.performClick();
        // An empty day sets the adapter to null rather than to an empty one.
        assertNull(list.getAdapter());
    }

    /**
     * Reads the text of chart column index 0 to 6; a column holds its values on separate lines.
     */
    static String column(ADCPage02 page, int index) {
        int[] ids = { R.id.TextViewtitlenc01, R.id.TextViewtitlenc02, R.id.TextViewtitlenc03, R.id.TextViewtitlenc04,
                R.id.TextViewtitlenc05, R.id.TextViewtitlenc06, R.id.TextViewtitlenc07 };
        return ((TextView) page.findViewById(ids[index])).getText().toString();
    }

    /**
     * Reads the label under chart column index 0 to 6.
     */
    static String label(ADCPage02 page, int index) {
        int[] ids = { R.id.TextViewdate1, R.id.TextViewdate2, R.id.TextViewdate3, R.id.TextViewdate4,
                R.id.TextViewdate5, R.id.TextViewdate6, R.id.TextViewdate7 };
        return ((TextView) page.findViewById(ids[index])).getText().toString();
    }

    /**
     * Distance unit 1 is set before the ride is shown, so the ride list later reports miles. The
     * single ride is one hour and 20 km long, starting at midnight today.
     */
    @Test
    public void chartsShowMonthDayAndWeekColumnsAndAColumnsRidesCanBeDeleted() throws Exception {
        MemberServer.Account account = logIn();
        ADSettings.getInstance().setDistanceUnit(1);
        ride(account, at(0, 0), 3600, 20, "2026-01-01 00:00:00");

        ADWorkoutHistoryActivity history = history(1);
        history.findViewById(R.id.tochat).performClick();
        ADCPage02 charts = next(history, ADCPage02.class);
        Calendar now = Calendar.getInstance();
        // Month columns cover half a year, so a month's column index is its month number mod 6:
        // August (MONTH 7) is column 1. That column reads 1.0 for the 3600 seconds, 20.0 km, and
        // the 600.0 calories that ride stored.
        int month = now.get(Calendar.MONTH) % 6;
        // time, distance and calories of this month's column
        assertEquals("1.0\n20.0\n600.0", column(charts, month));

        // Each press of buttondatechamge steps the view: from months to Day, then to Week, then
        // back to months.
        charts.findViewById(R.id.buttondatechamge).performClick();
        assertEquals("Day", ((TextView) charts.findViewById(R.id.buttondatechamge)).getText().toString());
        // The day view has seven columns starting on Sunday: DAY_OF_WEEK 1 (Sunday) becomes index
        // 0, so on a Wednesday the check reads column 3 and expects its label to end in "Wed".
        int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
        assertTrue(label(charts, weekday).endsWith(new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" }[weekday]));
        assertEquals("1.0\n20.0\n600.0", column(charts, weekday));

        charts.findViewById(R.id.buttondatechamge).performClick();
        assertEquals("Week", ((TextView) charts.findViewById(R.id.buttondatechamge)).getText().toString());
        // Clicks the series buttons, ending on buttonboo01. Afterwards one of the six week columns
        // must read just "1.0", the first value of the three-line column on its own; if none does,
        // the failure message lists all six.
        charts.findViewById(R.id.buttonboo02).performClick();
        charts.findViewById(R.id.buttonboo03).performClick();
        charts.findViewById(R.id.buttonboo01).performClick();
        List<String> weeks = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            weeks.add(column(charts, i));
        }
        assertTrue(weeks.toString(), weeks.contains("1.0"));

        // back to months; the other half-year keeps its own month names after a series button
        charts.findViewById(R.id.buttondatechamge).performClick();
        charts.findViewById(now.get(Calendar.MONTH) < 6 ? R.id.buttonnext : R.id.buttonprevious).performClick();
        charts.findViewById(R.id.buttonboo01).performClick();
        String[] names = now.get(Calendar.MONTH) < 6 ? new String[] { "Jul", "Dec" } : new String[] { "Jan", "Jun" };
        assertEquals(names[0], label(charts, 0));
        assertEquals(names[1], label(charts, 5));
        charts.findViewById(now.get(Calendar.MONTH) < 6 ? R.id.buttonprevious : R.id.buttonnext).performClick();

        // this month's column lists its ride, in the unit the settings hold
        int[] buttons = { R.id.Buttonbbbd01, R.id.Buttonbbbd02, R.id.Buttonbbbd03, R.id.Buttonbbbd04, R.id.Buttonbbbd05,
                R.id.Buttonbbbd06 };
        // buttons[month] is the bar of this month's column; pressing it opens the list of that
        // column's rides.
        charts.findViewById(buttons[month]).performClick();
        ADPageInfo02 rides = next(charts, ADPageInfo02.class);
        ListView list = rides.findViewById(R.id.listView1);
        assertTrue(AppHost.until(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        // 20 km in miles is 20 / 1.609344, about 12.43, shown to one decimal as "12.4" with the
        // "mi" unit because the unit was set to 1.
        assertEquals("12.4", text(row, R.id.distance_textView));
        assertEquals("mi", text(row, R.id.distance_unit_textView));

        // Delete, select all and confirm must remove the ride from the server, the local table and
        // the list. Afterwards the delete button is visible again.
        rides.findViewById(R.id.activities_btn_delete).performClick();
        rides.findViewById(R.id.activities_btn_select_all).performClick();
        rides.findViewById(R.id.activities_btn_delete_confirm).performClick();
        assertTrue(AppHost.until(10000, () -> serverRides(account) == 0 && localRides() == 0
                && list.getAdapter().getCount() == 0));
        assertEquals(View.VISIBLE, rides.findViewById(R.id.activities_btn_delete).getVisibility());
    }

    @Test
    public void webPagesLoadTheirUrlsWithTheUsersParametersOnlyWhenLoggedIn() throws Exception {
        // While logged out, each web button only shows the placc toast and starts no activity.
        ADMainActivity main = informationTab();
        main.findViewById(R.id.buttonndb2).performClick();
        main.findViewById(R.id.buttonndb1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.placc), ShadowToast.getTextOfLatestToast());

        logIn();
        // The push registration id is awaited because it goes into the query as mpDeviceID.
        assertTrue(AppHost.until(10000, () -> ADMainActivity.regid != null && ADMainActivity.regid.length() > 0));
        // The device id is fixed on the telephony shadow so that mpIMEI has a known value, and
        // mpUnit is stored as "1".
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        AppHost.app().getSharedPreferences("mpUnit", 0).edit().putString("mpUnit", "1").commit();
        // The expected query holds the user's parameters in this order, with the email's @ encoded
        // as %40; both pages share it.
        String user = "os=Android&mpIMEI=356938035643809&mpPhoneType=" + Build.MODEL + "&mpDeviceID="
                + ADMainActivity.regid + "&iApp=5&Lang=en&Email=" + EMAIL.replace("@", "%40") + "&mpMID=5&mpUnit=1";

        main.findViewById(R.id.buttonndb2).performClick();
        ADCPage03 page = next(main, ADCPage03.class);
        WebView web = page.findViewById(R.id.webViewadcp3);
        assertEquals("https://app.fitness-vendor.example/mobile/history.asp?" + user, shadowOf(web).getLastLoadedUrl());
        // On this page, activities_btn_select_all switches the same WebView to the chart page with
        // the same parameters.
        page.findViewById(R.id.activities_btn_select_all).performClick();
        assertEquals("https://app.fitness-vendor.example/mobile/ChartView.asp?" + user, shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.buttonndb1).performClick();
        MotionPlanningActivity planning = next(main, MotionPlanningActivity.class);
        assertEquals("Motion Planning", ((TextView) planning.findViewById(R.id.textView1)).getText().toString());
        assertEquals("https://app.fitness-portal.example/mobile/mpt.asp?" + user,
                shadowOf((WebView) planning.findViewById(R.id.webview)).getLastLoadedUrl());
        // buttonbksw1 finishes the planning page when it was opened from the app.
        planning.findViewById(R.id.buttonbksw1).performClick();
        assertTrue(planning.isFinishing());
    }

    /**
     * Only the back key finishes either page; volume up leaves it open. The class name in the
     * message shows which page failed.
     */
    @Test
    public void webPagesCloseOnBackButNotOnOtherKeys() throws Exception {
        ADMainActivity main = informationTab();
        logIn();
        main.findViewById(R.id.buttonndb2).performClick();
        ADCPage03 page = next(main, ADCPage03.class);
        main.findViewById(R.id.buttonndb1).performClick();
        MotionPlanningActivity planning = next(main, MotionPlanningActivity.class);
        for (Activity a : new Activity[] { page, planning }) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(a.isFinishing());
        }
    }

    /**
     * Sends a push in the GCM receive broadcast form, with the message as JSON in the "message"
     * extra, then waits up to 10 s for a notification under GcmIntentService.NOTIFICATION_ID.
     */
    static Notification push(String type) throws Exception {
        JSONObject message = new JSONObject().put("Type", type).put("Title", "Spring ride")
                .put("Url", "http://app.fitness-portal.example/mobile/news.asp?id=3&Lang=en")
                .put("BigImage", "http://bike-service.example/service/photo/7").put("Content", "Join us on Sunday")
                .put("Subject", "Spring ride on Sunday");
        AppHost.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.cynovia.spinningbike").putExtra("message", message.toString())
                .putExtra("from", "1234567890").putExtra("google.message_id", "0:1413%7f"));
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.until(10000, () -> shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID) != null));
        Notification n = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        // Cancelling clears that id, so the next push call waits for its own notification instead
        // of finding this one.
        manager.cancelAll();
        return n;
    }

    @Test
    public void pushMessagesShowANotificationThatOpensMotionPlanning() throws Exception {
        MemberServer.Account account = logIn();
        // The account gets the launcher PNG's bytes as its photo before the pushes; the path is
        // relative to the working directory.
        account.photo = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));

        // Type "1" gives a big-picture notification with Subject as its title and Content as its
        // text; type "0" gives the same title with no style template.
        Notification picture = push("1");
        assertEquals("Spring ride on Sunday", picture.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Join us on Sunday", picture.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));

        Notification plain = push("0");
        assertEquals("Spring ride on Sunday", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));

        // The plain notification's content intent, as the shadow saved it, opens planning with the
        // message's Title as its heading and its Url loaded.
        MotionPlanningActivity planning = Robolectric.buildActivity(MotionPlanningActivity.class,
                shadowOf(plain.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Spring ride", ((TextView) planning.findViewById(R.id.textView1)).getText().toString());
        assertEquals("http://app.fitness-portal.example/mobile/news.asp?id=3&Lang=en",
                shadowOf((WebView) planning.findViewById(R.id.webview)).getLastLoadedUrl());
        // opened from a message, back leads to the app's start
        planning.findViewById(R.id.buttonbksw1).performClick();
        assertEquals(ADMainActivity.class.getName(), shadowOf(planning).getNextStartedActivity().getComponent().getClassName());
    }
}
