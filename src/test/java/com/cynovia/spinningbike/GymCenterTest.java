/*
 * Walks the gym center screens through the IRoute helpers in an en-GB configuration, so literal
 * English texts match the resources. The store list and the purchased list each show two routes
 * that are already purchased. Opening a route leads to ADGymiRouteActivity, whose buttons depend
 * on a connected bike, an app login and, for the MapMyFitness button, an Mmdk sign-in. A missing
 * bike or login shows a dialog and leaves the route buttons off.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mapmyfitness.mmdk.Mmdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class GymCenterTest {
    @Before
    public void up() throws Exception {
        AppHost.up();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Reads the text of a row's view by id; that view must be a TextView, or the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeAndPurchasedListsShowBothRoutesAsPurchasedAndOpenIRoute() {
        ADMainActivity main = IRoute.gymCenter();
        ListView store = IRoute.storeList(main);
        assertEquals(2, store.getChildCount());
        assertEquals("iRoute", text(store.getChildAt(0), R.id.textView_name));
        assertEquals(main.getString(R.string.baidu_title), text(store.getChildAt(1), R.id.textView_name));
        // Both price buttons read "purchased" and are disabled, so nothing can be bought again.
        for (int i = 0; i < 2; i++) {
            Button price = store.getChildAt(i).findViewById(R.id.button_price);
            assertEquals(main.getString(R.string.purchased), price.getText().toString());
            assertFalse(price.isEnabled());
        }

        // On the purchased tab the store tab button is shown, so the user can switch back.
        main.findViewById(R.id.button_purchased).performClick();
        IRoute.frames();
        ListView purchased = IRoute.storeList(main);
        assertTrue(main.findViewById(R.id.button_store).isShown());
        assertEquals(2, purchased.getChildCount());
        assertEquals(main.getString(R.string.iroute_list_small_text_universal), text(purchased.getChildAt(0), R.id.textView_name2));

        // Tapping the first purchased row finishes the main screen and opens the route screen.
        IRoute.tapRow(purchased, 0);
        assertTrue(main.isFinishing());
        IRoute.next(main, ADGymiRouteActivity.class);
    }

    @Test
    public void iRouteWantsABikeThenALoginAndMmfWantsItsOwnLogin() throws Exception {
        // no bike: every route button is off and the only way is back to the main screen
        ADMainActivity main = IRoute.gymCenter();
        IRoute.tapRow(IRoute.storeList(main), 0);
        ADGymiRouteActivity iroute = IRoute.next(main, ADGymiRouteActivity.class).get();
        // Without a bike the latest dialog asks for a device, and all three route buttons are off.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(iroute.getString(R.string.please_connect_a_device), shadowOf(dialog).getMessage().toString());
        assertFalse(iroute.findViewById(R.id.button_plan_route).isEnabled());
        assertFalse(iroute.findViewById(R.id.button_favorite).isEnabled());
        assertFalse(iroute.findViewById(R.id.button_mmf).isEnabled());
        // The dialog's neutral button is the way back to the main screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        IRoute.next(iroute, ADMainActivity.class);

        // a bike but no login: Plan Route is off, with the login dialog
        IRoute.connectBike();
        // The route screen is opened again so it sees the bike that was just connected; now the
        // dialog asks for a login instead.
        iroute = IRoute.next(IRoute.gymCenterRow(), ADGymiRouteActivity.class).get();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(iroute.getString(R.string.please_log_in_to_active_iroute), shadowOf(dialog).getMessage().toString());
        assertFalse(iroute.findViewById(R.id.button_plan_route).isEnabled());
        assertFalse(iroute.findViewById(R.id.button_mmf).isEnabled());
    }

    @Test
    public void loggedInTheRoutesOpenAndMapMyFitnessOnlyWithItsLogin() throws Exception {
        IRoute.loggedIn();
        IRoute.connectBike();
        ADGymiRouteActivity iroute = IRoute.next(IRoute.gymCenterRow(), ADGymiRouteActivity.class).get();
        assertTrue(iroute.findViewById(R.id.button_plan_route).isEnabled());
        assertTrue(iroute.findViewById(R.id.button_favorite).isEnabled());
        // A login alone turns on Plan Route and Favorite, but not the MapMyFitness button.
        assertFalse(iroute.findViewById(R.id.button_mmf).isEnabled());

        Mmdk.signIn();
        // The screen is reopened after Mmdk.signIn so its buttons are set again. Clicking the
        // MapMyFitness button opens the map screen and sets the training mode to the MMF route
        // mode.
        iroute = IRoute.next(IRoute.gymCenterRow(), ADGymiRouteActivity.class).get();
        assertTrue(iroute.findViewById(R.id.button_mmf).isEnabled());
        iroute.findViewById(R.id.button_mmf).performClick();
        IRoute.next(iroute, ADGymCenterMapActivity.class);
        assertEquals(ADApplication.TrainingModeRouteMMF, ADApplication.TrainingMode);
    }
}
