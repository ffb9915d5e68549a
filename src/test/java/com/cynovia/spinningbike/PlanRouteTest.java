/*
 * Robolectric tests for the route-planning map. Setup logs in, connects the bike, registers one
 * place with the geocoder shadow and opens the map from the plan-route button in route training
 * mode. The tests work through the test map's markers, polylines, camera and long-press or drag
 * calls, and through AppHost.console for the bike. They cover searching, planning and riding a
 * route to its end and storing it, the marker rules, and the screens shown when the bike link is
 * lost.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteBrief;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB", shadows = PlaceGeocoderShadow.class)
public class PlanRouteTest {
    // about 152 m apart along the parallel
    private static final LatLng START = new LatLng(51.50270, -0.15270);
    /**
     * Same latitude as START, so a straight ride keeps the runner on this latitude.
     */
    private static final LatLng END = new LatLng(51.50270, -0.15050);

    private ADGymCenterMapActivity a;
    private GoogleMap map;

    @Before
    public void up() throws Exception {
        AppHost.up();
        IRoute.loggedIn();
        IRoute.connectBike();
        // Registered under START's coordinates, so the search below must move the camera exactly
        // onto START.
        PlaceGeocoderShadow.places.put("Hyde Park Corner, London", new double[] {51.50270, -0.15270});
        a = IRoute.openMap(R.id.button_plan_route).get();
        map = IRoute.map(a);
        assertEquals(ADApplication.TrainingModeRoute, ADApplication.TrainingMode);
    }

    @After
    public void down() {
        PlaceGeocoderShadow.places.clear();
        AppHost.down();
    }

    private Polyline route() {
        // The planned route is the polyline drawn at zIndex 5; null until it is drawn.
        return map.polylines.stream().filter(p -> p.zIndex == 5.0f).findFirst().orElse(null);
    }

    private void routeDrawn() throws Exception {
        assertTrue("route drawn", AppHost.until(5000, () -> route() != null));
    }

    private Marker marker(String title) {
        return map.markers.stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private List<Marker> pathPoints() {
        // Markers 0 to 2 are the runner, start and end, so path points begin at index 3.
        return map.markers.subList(3, map.markers.size());
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void searchPlanAndRideTheRouteToItsEnd() throws Exception {
        EditText search = a.findViewById(R.id.editTextSearch);
        search.setText("hyde park");
        // The search action geocodes the text; the camera must end on the found place at zoom 15.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("moved to the place", AppHost.until(5000, () -> START.equals(map.cameraTarget)));
        assertEquals(15f, map.cameraZoom, 0f);

        // Start stays disabled until a route exists.
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
        map.longPress(START);
        map.longPress(END);
        routeDrawn();
        assertEquals(START, route().points.get(0));
        assertEquals(END, route().points.get(route().points.size() - 1));
        // Ridden over target distance: the 152 m route shows as 0.2 km.
        assertEquals("0.0/0.2 km", ((TextView) a.findViewById(R.id.textViewTargetDistance)).getText().toString());
        assertTrue(a.findViewById(R.id.buttonStart).isEnabled());

        // map styles: hybrid, then street view over it; the sport data panel
        click(R.id.buttonMapStyle);
        click(R.id.buttonMapStyleHybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        click(R.id.buttonMapStyle);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutMapStyleDashboard).getVisibility());
        click(R.id.buttonMapStyleStreetView);
        ImageView street = a.findViewById(R.id.imageViewStreet);
        assertEquals(View.VISIBLE, street.getVisibility());
        click(R.id.buttonSportData);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutSportDataDashboard).getVisibility());

        int storedBefore = PathUtil.getRouteBriefs().size(); // the routes preloaded at the first start
        AppHost.console.flywheelRpm = 2900; // about 180 km/h: the route takes some 3 s
        click(R.id.buttonStart);
        // Status 1 means riding; 0, checked at the end, means stopped.
        assertTrue("riding", AppHost.until(5000, () -> ADSpinningBikeController.getInstance().getSpinningBikeStatus() == 1));
        // Marker 0 is the runner moving along the route.
        Marker runner = map.markers.get(0);
        assertTrue("runner on the way", AppHost.until(10000, () -> runner.isVisible()
                && runner.getPosition().longitude > START.longitude && runner.getPosition().longitude < END.longitude));
        assertEquals(START.latitude, runner.getPosition().latitude, 1e-6);
        assertTrue("street view at the runner", AppHost.until(5000, () -> street.getDrawable() != null));
        // The end marker cannot be dragged while riding.
        assertFalse(marker(a.getString(R.string.end)).isDraggable());

        // Reaching the end finishes the map activity and opens the summary.
        assertTrue("stopped at the end, into the summary", AppHost.until(15000, () -> a.isFinishing()));
        assertEquals(0, ADSpinningBikeController.getInstance().getSpinningBikeStatus());
        IRoute.next(a, ADWorkSummaryActivity.class);
        List<RouteBrief> stored = PathUtil.getRouteBriefs();
        assertEquals(storedBefore + 1, stored.size());
        RouteBrief ridden = stored.get(stored.size() - 1);
        // The stored distance must be within 2 m of 152 m.
        assertEquals(152, ridden.getTotalDistance(), 2);
        // The stored point at the route's last index equals END, so the stored path keeps the
        // drawn points.
        assertEquals(END, new LatLng(ridden.toRouteFavorite().getPoints().get(route().points.size() - 1)[0],
                ridden.toRouteFavorite().getPoints().get(route().points.size() - 1)[1]));
    }

    @Test
    public void longPressesSetStartEndThenUpToEightPathPointsThatATapRemoves() throws Exception {
        map.longPress(START);
        assertEquals(a.getString(R.string.start), map.markers.get(1).getTitle());
        map.longPress(END);
        assertEquals(a.getString(R.string.end), map.markers.get(2).getTitle());
        routeDrawn();

        LatLng north = new LatLng(51.50400, -0.15160);
        // A third long press adds a path point, and the route is redrawn through it.
        map.longPress(north);
        routeDrawn();
        assertTrue("route through the path point", route().points.contains(north));
        // Nine path-point presses in all, yet only eight markers are kept after runner, start and
        // end.
        for (int i = 1; i <= 8; i++) {
            map.longPress(new LatLng(51.50400 + i * 0.0001, -0.15160));
        }
        assertEquals("runner, start, end and 8 path points", 11, map.markers.size());

        // a tap on start keeps it; a tap on a path point removes it and the route leaves it
        map.clickMarker(marker(a.getString(R.string.start)));
        assertEquals(11, map.markers.size());
        // The first path point is the north one, so the redrawn route no longer passes it.
        map.clickMarker(pathPoints().get(0));
        assertEquals(10, map.markers.size());
        routeDrawn();
        assertFalse(route().points.contains(north));

        // dragging the end gives the route a new end
        LatLng newEnd = new LatLng(51.50100, -0.15050);
        // Dragging the end redraws the route to the new end and moves marker 2 there.
        map.dragMarker(marker(a.getString(R.string.end)), newEnd);
        routeDrawn();
        assertEquals(newEnd, route().points.get(route().points.size() - 1));
        assertEquals(newEnd, map.markers.get(2).getPosition());
    }

    @Test
    public void aLostBikeShowsTheDialogAndANotificationThatReopensTheMap() throws Exception {
        // Powering off the console breaks the bike link, which brings up the disconnected alert.
        AppHost.console.powerOff();
        assertTrue("link lost", AppHost.until(10000, () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.bluetooth_disconnected), shadowOf(dialog).getMessage().toString());

        // the app is not the top task here, so the disconnect also comes as a notification
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 10 is the disconnect notification; tapping it opens
        // ADGymCenterMapActivity.
        Notification n = shadowOf(nm).getNotification(10);
        assertNotNull(n);
        assertEquals(ADGymCenterMapActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The positive button leaves the map for the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IRoute.next(a, ADMainActivity.class);
    }
}
