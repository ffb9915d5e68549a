/*
 * Builds a two-leg route from A through W to B with ADMapUtility. It checks the route's reported
 * length in km and miles, and where the runner sits for a given ridden distance. The listener
 * copies what the utility reports into the test's fields, and route polls told to learn that the
 * direction path has arrived.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The route rules of ADMapUtility: its length in the user's unit and the runner's place on it. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilityRulesTest {
    private static final LatLng A = new LatLng(51.50000, -0.15000);
    private static final LatLng W = new LatLng(51.50900, -0.15000); // about 1 km north of A
    private static final LatLng B = new LatLng(51.50900, -0.13560); // about 1 km east of W

    private final List<LatLng> path = new ArrayList<>();
    /**
     * -1 means no path has been reported yet; route polls until told is 0 or more.
     */
    private double told = -1;
    private LatLng runner;
    private List<LatLng> ridden;

    private final ADMapUtilityListener listener = new ADMapUtilityListener() {
        public void onMapUtilityGetDirectionPath(double totalDistance, Iterable<LatLng> points) {
            told = totalDistance;
            points.forEach(path::add);
        }

        public void onMapUtilityGetLocation(LatLng location, List<LatLng> streetPoints) {
            runner = location;
            ridden = streetPoints;
        }

        // This one-argument report clears ridden, so a test can tell a move without a new line
        // apart from one with it.
        public void onMapUtilityGetLocation(LatLng location) {
            runner = location;
            ridden = null;
        }

        public void onMapUtilityGetStreetView(Bitmap streetBitmap) {}

        public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop) {}
    };

    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    private static double meters(LatLng p, LatLng q) {
        float[] r = new float[1];
        Location.distanceBetween(p.latitude, p.longitude, q.latitude, q.longitude, r);
        return r[0];
    }

    /**
     * Unit 0 reports kilometres and unit 1 miles, as the checks show: the miles length is the km
     * length divided by 1.609344.
     */
    private ADMapUtility route(int unit) throws Exception {
        ADMapUtility u = new ADMapUtility(listener, 300, 200, unit);
        u.getDirection(AppHost.app(), A, B, List.of(W));
        assertTrue("route", AppHost.until(5000, () -> told >= 0));
        return u;
    }

    @Test
    public void theRouteRunsThroughItsPointsWithItsLengthInTheUsersUnit() throws Exception {
        // The expected length is the sum of both legs' distances, about 2 km.
        double km = (meters(A, W) + meters(W, B)) / 1000;
        ADMapUtility u = route(0);
        assertEquals(km, told, 0.002);
        assertEquals(km, u.getTotalDistance(), 0.002);
        assertEquals(A, path.get(0));
        assertTrue(path.contains(W));
        assertEquals(B, path.get(path.size() - 1));
        // The packed path holds its length in metres, so it is checked against km times 1000
        // within 2 m.
        assertEquals(km * 1000, u.packCurrentPath().getTotalDistance(), 2);

        // Reset so that route waits for the new report instead of passing on the old value.
        told = -1;
        path.clear();
        assertEquals(km / 1.609344, route(1).getTotalDistance(), 0.002);
    }

    @Test
    public void theRunnerIsWhereTheRiddenDistanceTakesItAlongThePath() throws Exception {
        ADMapUtility u = route(0);
        double first = meters(A, W) / 1000;

        u.updateCurrentDistance(first / 2); // halfway up the first leg, with the line ridden so far
        assertEquals((A.latitude + W.latitude) / 2, runner.latitude, 1e-5);
        assertEquals(A.longitude, runner.longitude, 1e-9);
        assertEquals(A, ridden.get(0));
        assertEquals(runner, ridden.get(ridden.size() - 1));

        u.updateCurrentDistance(first / 2 + 0.010); // 10 m on: the runner moves, no new line yet
        assertNull(ridden);
        assertTrue(runner.latitude > (A.latitude + W.latitude) / 2);

        // The second leg is about 1 km, so 0.5 km past W puts the runner midway from W to B.
        u.updateCurrentDistance(first + 0.5); // half way along the second leg
        assertEquals(W.latitude, runner.latitude, 1e-5);
        assertEquals((W.longitude + B.longitude) / 2, runner.longitude, 1e-4);
        assertTrue("the line turns at W", ridden.contains(W));

        u.updateCurrentDistance(5.0); // past the end: at the end
        assertEquals(B, runner);

        // A miles utility given the packed path places the runner by a distance in miles: first /
        // 2 km converted to miles lands on the same midpoint.
        ADMapUtility miles = new ADMapUtility(listener, 300, 200, 1);
        miles.applyFavoriteRoute(u.packCurrentPath());
        miles.updateCurrentDistance(first / 2 / 1.609344);
        assertEquals((A.latitude + W.latitude) / 2, runner.latitude, 1e-5);
    }
}
