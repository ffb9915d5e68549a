package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The user's way to the iRoute screens, from the app's start. */
final class IRoute {
    private IRoute() {}

    /** The user logged in to the member server earlier: the session is kept. */
    static void loggedIn() throws Exception {
        AppHost.server().members.loginKeys.put("k-17", new standin.MemberServer.Account("17", "rider@example.com", "pw"));
        AppHost.app().getSharedPreferences("2131230746comappdeviceadapipreference", Context.MODE_PRIVATE).edit()
                .putString("mUid", "17").putString("mSessionKey", "k-17").commit();
    }

    static void connectBike() throws Exception {
        ADSpinningBikeController.getInstance().connectSpinningBike(AppHost.app(), AppHost.device(AppHost.CONSOLE_ADDRESS));
        assertTrue("handshake", AppHost.until(15000, () -> ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() == 2));
    }

    /** The app's start, on the Gym Center tab. */
    static ADMainActivity gymCenter() {
        ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        frames();
        return main;
    }

    /** The app's start, then the Gym Center's iRoute row: the activity that opens it. */
    static ADMainActivity gymCenterRow() {
        ADMainActivity main = gymCenter();
        tapRow(storeList(main), 0);
        return main;
    }

    /** Lets the screen lay out and draw. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ListView storeList(Activity main) {
        return (ListView) main.findViewById(R.id.tabGymCenter).findViewById(R.id.listView);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The activity that from started, shown as Android would show it (with window focus). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        frames();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        c.windowFocusChanged(true);
        return c;
    }

    /** From the app's start: Gym Center, the iRoute row, then one of the iRoute screen's buttons. */
    static ActivityController<ADGymCenterMapActivity> openMap(int buttonId) {
        ADGymiRouteActivity iroute = next(gymCenterRow(), ADGymiRouteActivity.class).get();
        View button = iroute.findViewById(buttonId);
        assertTrue(button.isEnabled());
        button.performClick();
        return next(iroute, ADGymCenterMapActivity.class);
    }

    static GoogleMap map(Activity a) {
        return ((SupportMapFragment) ((ADGymCenterMapActivity) a).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}
