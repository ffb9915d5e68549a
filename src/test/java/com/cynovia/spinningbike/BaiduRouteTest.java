/*
 * Drives the Baidu route screens under Robolectric, from the app's start to a saved workout.
 * AppHost gives each test a fresh process with the bike console. The app starts, optionally signed
 * in, the bike connects, and the Gym Center's iRoute row leads to ADGymCenterBaiduMapActivity.
 * Routes are planned through the map's long-press hooks, and results are read back from overlays,
 * text views, the History table, started intents and the requests BaiduServices recorded. Expected
 * distances come from Location.distanceBetween, rounded the way the distance bar shows them.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.baidu.ADElevationChartView;
import com.cynovia.spinningbike.baidu.ADElevationPoint;
import com.cynovia.spinningbike.baidu.ADGymCenterBaiduMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.BaiduServices;

/** The Baidu iRoute screen and its China map: plan a route, search, layers, ride it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class BaiduRouteTest {
    // two points in Shanghai about 190 m apart, and one 120 m off their middle
    static final LatLng A = new LatLng(31.2300, 121.4740);
    static final LatLng B = new LatLng(31.2300, 121.4760);
    static final LatLng VIA = new LatLng(31.2311, 121.4750);

    private ADMainActivity main;
    /**
     * Kept so down() can cancel the screen's timer; only openMap sets it.
     */
    private ADGymCenterBaiduMapActivity mapScreen;
    /**
     * Kept so a test can take the screen through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<ADGymCenterBaiduMapActivity> mapController;

    @Before
    public void up() throws Exception {
        // up() comes first, since it resets the singletons the app reads when it starts.
        AppHost.up();
        // Search places are static, so places from an earlier test would show in this one's list.
        PoiSearch.PLACES.clear();
        ADApplication.clearRouteModeStatus();
    }

    @After
    public void down() {
        // the process ends here: the map screen's one-second ticks end with it
        if (mapScreen != null) {
            java.util.Timer ticks = org.robolectric.util.ReflectionHelpers.getField(mapScreen, "mRefreshUI");
            if (ticks != null) {
                ticks.cancel();
            }
        }
        // The geocoder's places are static and would carry over into the next test.
        PlaceGeocoderShadow.places.clear();
        AppHost.down();
    }

    /**
     * With loggedIn, the server gets an account under login key key7 and the app's preferences get
     * the matching uid and session key, so the app starts signed in without passing through a
     * login screen.
     */
    private void startApp(boolean loggedIn) throws Exception {
        if (loggedIn) {
            AppHost.server().members.loginKeys.put("key7", new standin.MemberServer.Account("7", "rider@example.com", "pw"));
            // The preference file name and keys have to match the ones the app reads.
            AppHost.app().getSharedPreferences("2131230746comappdeviceadapipreference", 0).edit()
                    .putString("mUid", "7").putString("mSessionKey", "key7").commit();
        }
        main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
    }

    /**
     * Connects over the classic address and waits up to 15 s of real time for status 2, which the
     * assertion calls the handshake.
     */
    private void connectBike() throws Exception {
        ADSpinningBikeController.getInstance().connectSpinningBike(AppHost.app(), AppHost.device(AppHost.CONSOLE_ADDRESS));
        assertTrue("handshake", AppHost.until(15000,
                () -> ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() == 2));
    }

    /** The Gym Center's second row, the Baidu iRoute. */
    private ADGymiRouteBaiduActivity openIRoute() {
        // IRoute's helpers open the Gym Center from a new main screen, which replaces main.
        main = IRoute.gymCenter();
        IRoute.tapRow(IRoute.storeList(main), 1);
        return IRoute.next(main, ADGymiRouteBaiduActivity.class).get();
    }

    /**
     * Each call takes one recorded start off the queue, so a second call gives the next start or
     * null.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** From the app's start, with the bike and a login: iRoute, Plan Route, the map. */
    private ADGymCenterBaiduMapActivity openMap() throws Exception {
        startApp(true);
        connectBike();
        ADGymiRouteBaiduActivity iroute = openIRoute();
        iroute.findViewById(R.id.button_plan_route).performClick();
        Intent intent = next(iroute);
        assertEquals(ADGymCenterBaiduMapActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent that Plan Route started, so it gets the same extras.
        mapController = Robolectric.buildActivity(ADGymCenterBaiduMapActivity.class, intent).setup().windowFocusChanged(true);
        mapScreen = mapController.get();
        return mapScreen;
    }

    /** Opens the map, plans a route east of A and starts a ride that the bike confirms. */
    private ADGymCenterBaiduMapActivity startRide() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        // The end is 0.026 degrees east of A at the same latitude, about 2.5 km, which the ride
        // tests below do not reach.
        plan(a, A, new LatLng(31.2300, 121.5000));
        AppHost.console.flywheelRpm = 100;
        a.findViewById(R.id.buttonStart).performClick();
        // The stop button turning enabled is taken as the bike's confirmation.
        assertTrue("the bike confirms the start", AppHost.until(15000, a.findViewById(R.id.buttonStop)::isEnabled));
        return a;
    }

    static BaiduMap map(Activity a) {
        // The map of the MapView with id map.
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    static List<Marker> markers(BaiduMap map) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // Hidden markers, such as the runner before a ride, are left out.
            if (o instanceof Marker && o.isVisible()) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    static List<Polyline> lines(BaiduMap map) {
        List<Polyline> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // Unlike markers, polylines count whether they are visible or not.
            if (o instanceof Polyline) {
                list.add((Polyline) o);
            }
        }
        return list;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Long-presses start and end and waits for the route to be planned. */
    static void plan(Activity a, LatLng start, LatLng end) throws Exception {
        // The first long press sets the start and the second the end. Planning is asynchronous, so
        // the start button is polled for up to 5 s.
        map(a).longPress(start);
        map(a).longPress(end);
        assertTrue("route planned", AppHost.until(5000, () -> a.findViewById(R.id.buttonStart).isEnabled()));
    }

    /**
     * Sums the leg lengths in metres between consecutive points with Android's geodesic distance;
     * fewer than two points give 0.
     */
    static double metres(LatLng... points) {
        double d = 0;
        float[] r = new float[1];
        for (int i = 0; i + 1 < points.length; i++) {
            Location.distanceBetween(points[i].latitude, points[i].longitude, points[i + 1].latitude, points[i + 1].longitude, r);
            d += r[0];
        }
        return d;
    }

    @Test
    public void iRouteWithoutBikeOrLoginShowsItsDialogs() throws Exception {
        // Without a login, the first iRoute has no bike either, so the device dialog is expected
        // first.
        startApp(false);
        ADGymiRouteBaiduActivity noBike = openIRoute();
        assertEquals(noBike.getString(R.string.baidu_title), text(noBike, R.id.textView_iRoute));
        assertFalse(noBike.findViewById(R.id.button_plan_route).isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(noBike.getString(R.string.please_connect_a_device), shadowOf(dialog).getMessage().toString());
        // The neutral button is expected to go back to the main screen and finish iRoute.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // run(0) makes one pass, so the work the click posted is handled.
        AppHost.run(0);
        assertEquals(ADMainActivity.class.getName(), next(noBike).getComponent().getClassName());
        assertTrue(noBike.isFinishing());

        // With the bike connected, the check moves on to the login, which is still missing.
        connectBike();
        ADGymiRouteBaiduActivity noLogin = openIRoute();
        assertFalse(noLogin.findViewById(R.id.button_plan_route).isEnabled());
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(noLogin.getString(R.string.please_log_in_to_active_iroute), shadowOf(dialog).getMessage().toString());
        // The positive button is expected to open the profile screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        assertEquals("com.cynovia.spinningbike.ADProfileActivity", next(noLogin).getComponent().getClassName());
    }

    @Test
    public void planRouteOpensTheMapInRouteMode() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        // Opening the map through Plan Route leaves TrainingMode at 101.
        assertEquals(101, ADApplication.TrainingMode);
        assertEquals("only the hidden runner", 0, markers(map(a)).size());
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
    }

    @Test
    public void areaMenuMovesTheMapAndSearchListsThatCitysPlaces() throws Exception {
        // Two parks in Shanghai and one in Beijing, so the search has to keep to the chosen city.
        PoiSearch.PLACES.add(place("人民公园", "上海市", 31.2317, 121.4690));
        PoiSearch.PLACES.add(place("复兴公园", "上海市", 31.2160, 121.4680));
        PoiSearch.PLACES.add(place("景山公园", "北京市", 39.9250, 116.3960));
        ADGymCenterBaiduMapActivity a = openMap();
        a.findViewById(R.id.area).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        MenuItem shanghai = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("上海市".equals(menu.getItem(i).getTitle().toString())) {
                shanghai = menu.getItem(i);
            }
        }
        // The popup's own listener is called with the Shanghai item, and it has to return true,
        // meaning the click was handled.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(shanghai));
        assertEquals("上海市", text(a, R.id.area));
        // Choosing the city moves the map to its centre at zoom 13.
        assertEquals(31.230, map(a).getMapStatus().target.latitude, 1e-9);
        assertEquals(121.474, map(a).getMapStatus().target.longitude, 1e-9);
        assertEquals(13f, map(a).getMapStatus().zoom, 0f);

        EditText search = a.findViewById(R.id.editTextSearch);
        // Typing alone starts the search, so the list is polled until it shows.
        search.setText("公园");
        ListView places = a.findViewById(R.id.listviewPlace);
        assertTrue(AppHost.until(2000, () -> places.getVisibility() == View.VISIBLE));
        assertEquals("Shanghai's two parks, not Beijing's", 2, places.getAdapter().getCount());
        // populateItems creates the rows so that an item can be clicked.
        shadowOf(places).populateItems();
        // Item 1 is 复兴公园, the second place added. Picking it hides the list and centres the map on
        // it at zoom 18.
        shadowOf(places).performItemClick(1);
        assertEquals(View.INVISIBLE, places.getVisibility());
        assertEquals(31.2160, map(a).getMapStatus().target.latitude, 1e-9);
        assertEquals(18f, map(a).getMapStatus().zoom, 0f);

        search.setText("景山");
        // No list shows for this search, so a fixed 200 ms run comes before the toast is read.
        AppHost.run(200);
        assertEquals("found only in another city: those cities are named",
                "在北京市,找到结果", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a search result whose address is the name followed by a fixed suffix.
     */
    static PoiInfo place(String name, String city, double lat, double lng) {
        PoiInfo p = new PoiInfo();
        p.name = name;
        p.city = city;
        p.address = name + "路1号";
        p.location = new LatLng(lat, lng);
        return p;
    }

    @Test
    public void longPressPlansTheRouteAndTheLayersAndPanelSwitch() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        BaiduMap map = map(a);
        plan(a, A, B);
        // Markers are listed in drawing order: the start first, then the end.
        assertEquals(List.of(A, B), List.of(markers(map).get(0).getPosition(), markers(map).get(1).getPosition()));
        assertFalse("the route is drawn", lines(map).isEmpty());
        // The bar shows ridden over target in km, with the target rounded to two decimals and
        // printed with one. Example: about 190 m gives round(19.0) = 19, so 0.19, shown as 0.2.
        assertEquals(String.format("0.0/%.1f KM", Math.round(metres(A, B) / 10) / 100.0), text(a, R.id.textViewDistance));
        // A planned route hides the search field.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.editTextSearch).getVisibility());

        // Each layer row sets the map type. Street view also shows an image view, which standard
        // hides again.
        a.findViewById(R.id.linearLayout_hybrid).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        a.findViewById(R.id.linearLayout_standars).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
        a.findViewById(R.id.linearLayout_street_view).performClick();
        ImageView street = a.findViewById(R.id.imageViewStreet);
        assertEquals(View.VISIBLE, street.getVisibility());
        assertTrue("street view image", AppHost.until(5000, () -> street.getDrawable() instanceof BitmapDrawable));
        // The street view image is expected to be 300 pixels wide.
        assertEquals(300, ((BitmapDrawable) street.getDrawable()).getBitmap().getWidth());
        a.findViewById(R.id.linearLayout_standars).performClick();
        assertEquals(View.INVISIBLE, street.getVisibility());

        a.findViewById(R.id.button_sportdata).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout_sportdata).getVisibility());
        a.findViewById(R.id.button_layer).performClick(); // the layer button lies on its own row
        // Then the layer row opens the layer list, which has to close the sport-data panel.
        a.findViewById(R.id.relativeLayout_layer).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout_layer).getVisibility());
        assertEquals("one panel at a time", View.INVISIBLE, a.findViewById(R.id.relativeLayout_sportdata).getVisibility());
    }

    /**
     * Returns null while the runner is hidden, because markers() skips hidden markers.
     */
    static Marker runner(BaiduMap map) {
        for (Marker m : markers(map)) {
            if ("Runner".equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** The History rows: Distance, Duration, StartTime, EndTime. */
    static List<double[]> history() {
        // Read straight from the app's database, through the helper singleton that up() resets.
        SQLiteDatabase db = ADSQLiteOpenHelper.getInstance(AppHost.app()).getReadableDatabase();
        List<double[]> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT Distance, Duration, StartTime, EndTime FROM History", null)) {
            while (c.moveToNext()) {
                // Duration is read as an int and the two times as longs, all widened into one
                // double array.
                rows.add(new double[] {c.getDouble(0), c.getInt(1), c.getLong(2), c.getLong(3)});
            }
        }
        return rows;
    }

    @Test
    public void startRidesTheRouteToItsEndAndShowsTheSavedWorkout() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        BaiduMap map = map(a);
        plan(a, A, B);
        // With these speeds, the 190 m route is expected to be ridden within the 60 s wait below.
        AppHost.console.flywheelRpm = 1500;
        AppHost.console.crankRpm = 90;
        a.findViewById(R.id.buttonStart).performClick();
        assertEquals("the runner starts at the start", A, runner(map).getPosition());
        assertTrue("the runner moves along the path", AppHost.until(30000,
                () -> runner(map).getPosition().longitude > A.longitude || a.isFinishing()));
        LatLng on = runner(map).getPosition();
        // Same latitude as A to within 1e-9, so the runner stays on the straight east-west leg.
        assertEquals("on the line from A to B", A.latitude, on.latitude, 1e-9);
        assertTrue(on.longitude < B.longitude);
        assertTrue("the sport-data panel follows the ride", text(a, R.id.textViewDistanceContext).endsWith(" km"));

        assertTrue("saved at the route's end", AppHost.until(60000, a::isFinishing));
        Intent summary = next(a);
        assertEquals(ADWorkSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The target as the bar rounds it, 0.19 km for this route. The summary may fall up to 0.05
        // km short of it, but the History row may not.
        double target = Math.round(metres(A, B) / 10) / 100.0;
        assertTrue(summary.getDoubleExtra("Distance", 0) >= target - 0.05);
        List<double[]> rows = history();
        assertEquals(1, rows.size());
        assertTrue("ridden to the end", rows.get(0)[0] >= target);
        // The History duration is in seconds and has to equal the summary's minutes and seconds.
        assertEquals(summary.getIntExtra("Time_Minute", -1) * 60 + summary.getIntExtra("Time_Second", -1), rows.get(0)[1], 0);
        standin.MemberServer.Account rider = AppHost.server().members.loginKeys.get("key7");
        // The push to the server follows the save, so it is polled.
        assertTrue("pushed while logged in", AppHost.until(5000, () -> InformationTest.serverRides(rider) == 1));
        ADWorkSummaryActivity shown = Robolectric.buildActivity(ADWorkSummaryActivity.class, summary).setup().get();
        // The summary screen prints the same minutes and seconds as mm:ss.
        assertEquals(String.format("%02d:%02d", summary.getIntExtra("Time_Minute", -1), summary.getIntExtra("Time_Second", -1)),
                text(shown, R.id.summary_time));
    }

    @Test
    public void stopSavesOneHistoryRowWithItsDuration() throws Exception {
        ADGymCenterBaiduMapActivity a = startRide();
        View stop = a.findViewById(R.id.buttonStop);
        Marker runner = runner(map(a));
        // During a ride a long press must neither add a via point nor replace the runner marker.
        map(a).longPress(VIA);
        // 2.5 s of riding, so the saved duration is at least 2 s.
        AppHost.run(2500);
        assertTrue("a long press mid-ride adds no via point", viaPoints(a).isEmpty());
        assertTrue("and keeps the runner", map(a).getOverlays().contains(runner));
        stop.performClick();
        stop.performClick(); // a second press saves nothing more
        assertTrue(a.isFinishing());
        Intent summary = next(a);
        int seconds = summary.getIntExtra("Time_Minute", -1) * 60 + summary.getIntExtra("Time_Second", -1);
        assertTrue("rode a while: " + seconds, seconds >= 2);
        List<double[]> rows = history();
        assertEquals(1, rows.size());
        assertEquals(seconds, rows.get(0)[1], 0);
        // The route is about 2.5 km, so a stop this early saves less than 2.4.
        assertTrue("short of the end", rows.get(0)[0] < 2.4);
        assertTrue("start before end", rows.get(0)[2] < rows.get(0)[3]);
    }

    @Test
    public void backDuringARideEndsTheScreensTicks() throws Exception {
        ADGymCenterBaiduMapActivity a = startRide();
        // After back, the screen's lifecycle is ended by hand through its controller.
        a.onBackPressed();
        mapController.pause().stop().destroy();
        // A short run lets work already posted finish before the time text is sampled.
        AppHost.run(100);
        String time = text(a, R.id.textViewTimeContext);
        AppHost.run(2500);
        // An unchanged time text after 2.5 s shows that the one-second ticks stopped with the
        // screen.
        assertEquals("no ticks after the screen is gone", time, text(a, R.id.textViewTimeContext));
    }

    /** The marker a tap at this position hits: the last one drawn there. */
    static Marker topMarkerAt(BaiduMap map, LatLng at) {
        // A later marker at the same position replaces the earlier match, so the last one drawn is
        // returned.
        Marker top = null;
        for (Marker m : markers(map)) {
            if (m.getPosition().equals(at)) {
                top = m;
            }
        }
        return top;
    }

    static java.util.Set<LatLng> viaPoints(Activity a) {
        java.util.Set<LatLng> via = new java.util.HashSet<>();
        for (Marker m : markers(map(a))) {
            // Via points are told apart from start and end by their icon resource.
            if (m.getIcon().getResourceId() == R.drawable.gym_center_plan_route_icon_path_point) {
                via.add(m.getPosition());
            }
        }
        return via;
    }

    static String barTarget(double metres) {
        // Same rounding as the distance bar. Example: 2470 m gives round(247.0) = 247, so 2.47,
        // shown as 2.5.
        return String.format("0.0/%.1f KM", Math.round(metres / 10) / 100.0);
    }

    /** The stand-in service's elevations of the last request's samples, origin and destination left out. */
    static List<Double> servedElevations() {
        // Each entry is parsed as lat,lng and its elevation computed again by BaiduServices, so
        // the expected values come from the same function that served them.
        String[] path = BaiduServices.lastElevationPath;
        List<Double> list = new ArrayList<>();
        for (int i = 1; i < path.length - 1; i++) {
            String[] ll = path[i].split(",");
            list.add((double) BaiduServices.elevation(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
        }
        return list;
    }

    static List<Double> elevations(List<ADElevationPoint> points) {
        List<Double> list = new ArrayList<>();
        for (ADElevationPoint p : points) {
            list.add(p.getElevation());
        }
        return list;
    }

    @Test
    public void aViaPointReplansTheRouteThroughItWithItsLengthAndElevation() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        // Cleared, so a non-null value later proves that a request was made.
        BaiduServices.lastElevationPath = null;
        plan(a, A, B);
        assertNotNull("elevation asked of the stand-in", BaiduServices.lastElevationPath);
        List<Double> served = servedElevations();
        // The screen keeps the served elevations, in the same order, in mElevationPoints.
        assertEquals("the service's elevations, in order", served, elevations(ReflectionHelpers.getField(a, "mElevationPoints")));
        a.findViewById(R.id.button_incline).performClick();
        ADElevationChartView chart = a.findViewById(R.id.elevation_chart);
        assertTrue("the incline panel shows the chart", chart.isShown());
        assertEquals(served, elevations(ReflectionHelpers.getField(chart, "mPoints")));
        // A plain Canvas lets ShadowCanvas record each line drawn.
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // n points give n - 1 segments.
        assertEquals("one line over the points", served.size() - 1, drawn.getLinePaintHistoryCount());
        for (int i = 0; i + 1 < served.size(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            // Screen y grows downward. Example: elevations 10 then 20 give served[i] - served[i+1]
            // = -10, sign -1, and the rising segment has stopY below startY, also sign -1.
            assertEquals("higher is drawn higher", Math.signum(served.get(i) - served.get(i + 1)), Math.signum(line.stopY - line.startY), 0);
            assertTrue("inside the panel", Math.max(line.startY, line.stopY) <= chart.getHeight() && Math.min(line.startY, line.stopY) >= 0);
        }

        BaiduServices.lastElevationPath = null;
        // A long press after planning adds a via point and plans the route again.
        map(a).longPress(VIA);
        assertTrue("re-planned", AppHost.until(5000, () -> BaiduServices.lastElevationPath != null));
        String[] path = BaiduServices.lastElevationPath;
        // The destination stays B, so the via point goes between the ends rather than after B.
        assertEquals("ends at the end", B.latitude + "," + B.longitude, path[path.length - 1]);
        // The chart's points are replaced after the request is recorded, so they are polled.
        assertTrue("a new plan replaces the points", AppHost.until(5000,
                () -> servedElevations().equals(elevations(ReflectionHelpers.getField(chart, "mPoints")))));
        // The target is now the A-VIA-B length, about 155 m per leg, so about 310 m, shown as 0.3.
        assertEquals(barTarget(metres(A, VIA, B)), text(a, R.id.textViewDistance));
        boolean through = false;
        for (Polyline line : lines(map(a))) {
            through |= line.getPoints().contains(VIA);
        }
        assertTrue("the drawn route goes through the via point", through);
    }

    @Test
    public void aRouteOver99point9KmIsRefused() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        // At this latitude, 1.06 degrees of longitude is over 100 km and 1.04 degrees about 99 km,
        // as the next line checks.
        LatLng far = new LatLng(A.latitude, A.longitude + 1.06);
        LatLng near = new LatLng(A.latitude, A.longitude + 1.04);
        assertTrue(metres(A, far) > 100000 && metres(A, near) < 99900);
        map(a).longPress(A);
        map(a).longPress(far);
        // A refused plan draws nothing, so a fixed wait comes before the toast is read.
        AppHost.run(1000);
        assertEquals("The distance limit is 99.9 km.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
        assertTrue("nothing drawn", lines(map(a)).isEmpty());

        // Dragging the end marker to the nearer point plans again from the same start.
        map(a).dragMarker(topMarkerAt(map(a), far), near);
        assertTrue("a shorter route is taken", AppHost.until(5000, () -> a.findViewById(R.id.buttonStart).isEnabled()));
        assertEquals(barTarget(metres(A, near)), text(a, R.id.textViewDistance));
    }

    @Test
    public void viaPointsAreAtMostEightAndATapRemovesOne() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        BaiduMap map = map(a);
        plan(a, A, B);
        for (int i = 1; i <= 9; i++) {
            // Nine presses 0.0005 degrees north of A, stepping east by 0.0002 degrees (about 19
            // m); the ninth lands at +0.0018.
            map.longPress(new LatLng(A.latitude + 0.0005, A.longitude + 0.0002 * i));
            // One pass after each press, so each is handled before the next one.
            AppHost.run(0);
        }
        assertEquals(8, viaPoints(a).size());
        assertFalse("the ninth is refused", viaPoints(a).contains(new LatLng(A.latitude + 0.0005, A.longitude + 0.0018)));

        LatLng first = new LatLng(A.latitude + 0.0005, A.longitude + 0.0002);
        assertFalse("via points stay where they are", topMarkerAt(map, first).isDraggable());
        // tapMarker returns true when the tap is handled, and here that removes the via point.
        assertTrue(map.tapMarker(topMarkerAt(map, first)));
        AppHost.run(0);
        assertEquals(7, viaPoints(a).size());
        assertFalse(viaPoints(a).contains(first));
        // The start marker does not handle taps and stays on the map.
        assertFalse("a tap leaves the start", map.tapMarker(topMarkerAt(map, A)));
        assertNotNull(topMarkerAt(map, A));
        assertTrue("start and end can be dragged", topMarkerAt(map, A).isDraggable() && topMarkerAt(map, B).isDraggable());
    }

    @Test
    public void aLoadedRouteGetsItsStartAndStopMarkersAtItsEnds() throws Exception {
        ADGymCenterBaiduMapActivity a = openMap();
        // A MapMyFitness route through A, VIA and B is registered with the route manager, then
        // loaded through ADMapUtility.
        com.mapmyfitness.mmdk.route.MmdkRoute route = com.mapmyfitness.mmdk.Mmdk.getFactory().getRouteManager()
                .putRoute("Bund", true, new double[] {A.latitude, A.longitude},
                        new double[] {VIA.latitude, VIA.longitude}, new double[] {B.latitude, B.longitude});
        new com.cynovia.spinningbike.baidu.ADMapUtility(a, 300, 500, 0).applyMmfRoute(a, route);
        // Loading is asynchronous, so the stop marker at B is polled for.
        assertTrue(AppHost.until(5000, () -> topMarkerAt(map(a), B) != null));
        assertEquals(A, topMarkerAt(map(a), A).getPosition());
        Marker stop = topMarkerAt(map(a), B);
        assertNotNull("the stop marker is at the route's end", stop);
        assertEquals("Stop", stop.getTitle());

        // A route object with id 99 that was never registered, so fetching it fails.
        com.mapmyfitness.mmdk.route.MmdkRoute gone = ReflectionHelpers.callConstructor(com.mapmyfitness.mmdk.route.MmdkRoute.class,
                ReflectionHelpers.ClassParameter.from(long.class, 99L), ReflectionHelpers.ClassParameter.from(String.class, "Gone"),
                ReflectionHelpers.ClassParameter.from(double.class, 0d));
        new com.cynovia.spinningbike.baidu.ADMapUtility(a, 300, 500, 0).applyMmfRoute(a, gone);
        assertTrue("a route that can't be fetched closes the loading dialog and says so",
                AppHost.until(5000, () -> !loadingShown() && "No route found".equals(ShadowToast.getTextOfLatestToast())));
    }

    static boolean loadingShown() {
        // Any ProgressDialog still showing counts as the loading dialog.
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    @Test
    public void aFavoriteRouteIsRiddenAlongItsPointsWithTheStreetViewFacingItsWay() throws Exception {
        // Built without an intent or a bike, so only ADMapUtility's part is exercised.
        ADGymCenterBaiduMapActivity a = Robolectric.buildActivity(ADGymCenterBaiduMapActivity.class).setup().get();
        com.cynovia.spinningbike.baidu.ADMapUtility u = new com.cynovia.spinningbike.baidu.ADMapUtility(a, 300, 500, 0);
        com.cynovia.spinningbike.util.RouteFavorite westward = new com.cynovia.spinningbike.util.RouteFavorite();
        // B first and A last, so the route runs west.
        westward.setPoints(List.of(new double[] {B.latitude, B.longitude}, new double[] {A.latitude, A.longitude}));
        westward.setTotalDistance(metres(B, A));
        u.applyFavoriteRoute(westward);
        // The stop marker goes at the last point, A.
        assertEquals("Stop", topMarkerAt(map(a), A).getTitle());
        u.setStreetViewEnable(true);
        // Cleared so that the heading read later comes from this move.
        BaiduServices.lastPanoramaHeading = null;
        // The distance is given in km: the route's metres divided by 2000 is half of it, about
        // 0.095.
        u.updateCurrentDistance(metres(B, A) / 2000);
        assertEquals("the runner half way", (A.longitude + B.longitude) / 2, map(a).getMapStatus().target.longitude, 1e-6);
        assertTrue(AppHost.until(5000, () -> BaiduServices.lastPanoramaHeading != null));
        // A heading of 270 degrees is west, with a tolerance of 1.
        assertEquals("the street view faces west", 270, BaiduServices.lastPanoramaHeading, 1);
    }

    @Test
    @Config(shadows = PlaceGeocoderShadow.class)
    public void aMapMyFitnessPlaceSearchListsTheRoutesNearItAndClosesItsDialog() throws Exception {
        // Set before building, so the screen starts in the mode this search belongs to.
        ADApplication.TrainingMode = 103;
        ADGymCenterBaiduMapActivity a = Robolectric.buildActivity(ADGymCenterBaiduMapActivity.class).setup().get();
        // The geocoder's places: "bund" and "beijing" below are expected to find these, and
        // "atlantis" to find nothing.
        PlaceGeocoderShadow.places.put("The Bund, Shanghai", new double[] {A.latitude, A.longitude});
        PlaceGeocoderShadow.places.put("Beijing", new double[] {39.9042, 116.4074});
        // One route starting at A and running 0.012 degrees east, about 1.1 km, to be found near
        // the Bund.
        com.mapmyfitness.mmdk.Mmdk.getFactory().getRouteManager().putRoute("Bund Loop", true,
                new double[] {A.latitude, A.longitude}, new double[] {A.latitude, A.longitude + 0.012});
        EditText search = a.findViewById(R.id.editTextSearch);
        ListView list = a.findViewById(R.id.iroute_favorite_listview);
        search.setText("atlantis");
        // IME_ACTION_GO starts the search, as pressing Go on the keyboard would.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertTrue("no place found", AppHost.until(5000, () -> ShadowToast.showedToast(a.getString(R.string.no_place_found))));
        assertFalse("the loading dialog is closed", loadingShown());

        search.setText("bund");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertTrue("the route near the place", AppHost.until(5000, () -> list.getCount() == 1));
        // The dialog may close after the list fills, so it is polled separately.
        assertTrue("the loading dialog is closed", AppHost.until(1000, () -> !loadingShown()));
        search.setText("beijing");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        // A place with no routes nearby empties the list instead of keeping the earlier row.
        assertTrue("none near Beijing: the list empties", AppHost.until(5000, () -> list.getCount() == 0));
    }
}
