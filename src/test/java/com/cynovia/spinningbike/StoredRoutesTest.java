/*
 * Robolectric tests of the route map screen. One test uses stored favorites: it filters them,
 * swipe-deletes with undo, and rides one. The other rides a MapMyFitness route found near a
 * geocoded place. Setup logs in and connects the bike through IRoute. Each test opens the map with
 * IRoute.openMap and sets the fields a and map, which rideAndStop and route read. The ride ends on
 * the work summary screen. Teardown clears PlaceGeocoderShadow.places, a static map, so places put
 * by one test do not leak into the next.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.spinningbike.util.PathUtil;
import com.cynovia.spinningbike.util.RouteBrief;
import com.cynovia.spinningbike.util.RouteFavorite;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.route.MmdkRoute;

import de.timroes.android.listview.EnhancedListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Riding a stored favorite (mode 102) and a MapMyFitness route (mode 103). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB", shadows = PlaceGeocoderShadow.class)
public class StoredRoutesTest {
    /**
     * Set by each test before the helpers that read them run.
     */
    private ADGymCenterMapActivity a;
    private GoogleMap map;

    @Before
    public void up() throws Exception {
        AppHost.up();
        IRoute.loggedIn();
        IRoute.connectBike();
    }

    @After
    public void down() {
        PlaceGeocoderShadow.places.clear();
        AppHost.down();
    }

    /**
     * Pairs consecutive values into points: four values give two points, and an odd count throws
     * on the last pair; the distance of 1000 shows as 1.0 in the km column.
     */
    private static RouteFavorite favorite(String name, double... latLngs) {
        RouteFavorite f = new RouteFavorite();
        f.setName(name);
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < latLngs.length; i += 2) {
            points.add(new double[] {latLngs[i], latLngs[i + 1]});
        }
        f.setPoints(points);
        f.setTotalDistance(1000);
        return f;
    }

    /**
     * Builds each row from the adapter with no view to reuse and joins name and distance with a
     * space, e.g. "Thames Loop 1.0".
     */
    private List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.route_name)).getText() + " " + ((TextView) row.findViewById(R.id.route_distance)).getText());
        }
        return names;
    }

    /**
     * Names of the stored route briefs, in PathUtil's order.
     */
    private static List<String> stored() {
        return PathUtil.getRouteBriefs().stream().map(RouteBrief::getName).collect(Collectors.toList());
    }

    /**
     * The drawn route is the polyline at zIndex 5; this is null until it is drawn.
     */
    private Polyline route() {
        return map.polylines.stream().filter(p -> p.zIndex == 5.0f).findFirst().orElse(null);
    }

    /** Draws the route, starts the ride and sees the runner move on it, then stops. */
    private void rideAndStop(LatLng start, LatLng stop) throws Exception {
        assertTrue("route drawn", AppHost.until(5000, () -> route() != null));
        // Relies on marker order: index 0 is the runner, 1 the start and 2 the stop.
        assertEquals(start, map.markers.get(1).getPosition());
        assertEquals(stop, map.markers.get(2).getPosition());
        assertEquals(a.getString(R.string.stop), map.markers.get(2).getTitle());
        // Gives the console a flywheel speed, so the runner has motion to follow once started.
        AppHost.console.flywheelRpm = 2900;
        a.findViewById(R.id.buttonStart).performClick();
        Marker runner = map.markers.get(0);
        // Passes once the runner is visible and has left the start point.
        assertTrue("runner on the way", AppHost.until(10000, () -> runner.isVisible() && !runner.getPosition().equals(start)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iroute_favorite_block).getVisibility());
        a.findViewById(R.id.buttonStop).performClick();
        // Stop finishes this activity; IRoute.next then follows the started summary screen.
        assertTrue("stopped into the summary", AppHost.until(5000, () -> a.isFinishing()));
        IRoute.next(a, ADWorkSummaryActivity.class);
    }

    @Test
    public void favoritesAreFilteredSwipedAwayWithUndoAndRidden() throws Exception {
        // the preloaded routes and one ridden earlier
        PathUtil.storeRouteFavorite(favorite("Thames Loop", 51.5007, -0.1246, 51.5033, -0.1196, 51.5055, -0.1160));
        PathUtil.storeRouteFavorite(favorite("Hyde Park Ride", 51.5073, -0.1657, 51.5080, -0.1600));
        PathUtil.storeRouteFavorite(favorite("Regent's Canal", 51.5353, -0.1540, 51.5362, -0.1420));
        a = IRoute.openMap(R.id.button_favorite).get();
        map = IRoute.map(a);
        EnhancedListView list = a.findViewById(R.id.iroute_favorite_listview);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iroute_favorite_block).getVisibility());
        assertEquals("Dist(km)", ((TextView) a.findViewById(R.id.favorite_listview_header_distance)).getText().toString());
        // Rows appear in storage order, each 1000 m favorite showing 1.0.
        assertEquals(List.of("Thames Loop 1.0", "Hyde Park Ride 1.0", "Regent's Canal 1.0"), rows(list));

        // the search text filters; long-presses plan nothing here
        EditText search = a.findViewById(R.id.editTextSearch);
        // Upper-case RIDE still matches Hyde Park Ride, so the filter ignores case.
        search.setText("RIDE");
        assertEquals(List.of("Hyde Park Ride 1.0"), rows(list));
        map.longPress(new LatLng(51.5, -0.1));
        // Only the runner marker is present, so the long-press added nothing.
        assertEquals(1, map.markers.size());

        // swiped away from the filtered list, then undone: back in its place
        assertTrue(list.delete(0));
        assertEquals(List.of(), rows(list));
        assertEquals(List.of("Thames Loop", "Regent's Canal"), stored());
        // Undo puts it back in its old middle place, and the filter still shows only it.
        assertTrue(list.undo());
        assertEquals(List.of("Thames Loop", "Hyde Park Ride", "Regent's Canal"), stored());
        assertEquals(List.of("Hyde Park Ride 1.0"), rows(list));
        search.setText("");
        // With the filter cleared, row 2 is Regent's Canal.
        assertTrue(list.delete(2));
        assertEquals(List.of("Thames Loop", "Hyde Park Ride"), stored());

        // Row 0 is Thames Loop; its first and last points become the start and stop, and all three
        // of its points are drawn.
        list.performItemClick(null, 0, 0);
        rideAndStop(new LatLng(51.5007, -0.1246), new LatLng(51.5055, -0.1160));
        assertEquals(3, route().points.size());
        assertEquals("a ridden favorite is not stored again", List.of("Thames Loop", "Hyde Park Ride"), stored());
    }

    @Test
    public void mapMyFitnessRoutesNearAPlaceAreListedAndRidden() throws Exception {
        // Signs in to the Mmdk SDK first, so its route manager can serve searches.
        Mmdk.signIn();
        a = IRoute.openMap(R.id.button_mmf).get();
        map = IRoute.map(a);
        // The key "Hyde Park, London" is still found by the search text "hyde park", so the
        // geocoder lookup does not need the exact key.
        PlaceGeocoderShadow.places.put("Hyde Park, London", new double[] {51.5073, -0.1657});
        MmdkRoute lap = Mmdk.getFactory().getRouteManager().putRoute("Serpentine Lap", true,
                new double[] {51.5050, -0.1700}, new double[] {51.5080, -0.1600}, new double[] {51.5040, -0.1550});
        Mmdk.getFactory().getRouteManager().putRoute("Too short", true, new double[] {51.5073, -0.1657}, new double[] {51.5075, -0.1650});
        Mmdk.getFactory().getRouteManager().putRoute("Not saved", false, new double[] {51.5073, -0.1657}, new double[] {51.5173, -0.1657});
        Mmdk.getFactory().getRouteManager().putRoute("Brighton Seafront", true, new double[] {50.8198, -0.1560}, new double[] {50.8225, -0.1000});

        EditText search = a.findViewById(R.id.editTextSearch);
        // atlantis has no place entry, so the search ends in the no-place toast with the loading
        // dialog closed.
        search.setText("atlantis");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertTrue("no place found", AppHost.until(5000,
                () -> a.getString(R.string.no_place_found).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        search.setText("hyde park");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        EnhancedListView list = a.findViewById(R.id.iroute_favorite_listview);
        assertTrue("routes found", AppHost.until(5000, () -> list.getAdapter().getCount() > 0));
        // Of the four routes put, only Serpentine Lap is listed; its distance in metres is divided
        // by 1000 and shown with one decimal and "km".
        assertEquals(List.of("Serpentine Lap " + String.format("%.1f km", lap.getDistance() / 1000)), rows(list));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iroute_favorite_block).getVisibility());
        // delete returns false, so these rows cannot be swiped away.
        assertTrue("no swiping here", !list.delete(0));

        PlaceGeocoderShadow.places.put("Oxford", new double[] {51.7520, -1.2577});
        search.setText("oxford");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        // Oxford geocodes but has no routes near it, so the list empties; searching again refills
        // it with the one route.
        assertTrue("no routes near Oxford: the list empties", AppHost.until(5000, () -> list.getCount() == 0));
        search.setText("hyde park");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertTrue(AppHost.until(5000, () -> list.getCount() == 1));

        int storedBefore = stored().size();
        list.performItemClick(null, 0, 0);
        rideAndStop(new LatLng(51.5050, -0.1700), new LatLng(51.5040, -0.1550));
        // Unlike a favorite, a ridden MapMyFitness route adds one stored route.
        assertEquals("a ridden MapMyFitness route is stored", storedBefore + 1, stored().size());
    }
}
