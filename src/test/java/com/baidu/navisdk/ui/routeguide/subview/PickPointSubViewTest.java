/*
 * Runs PickPointSubView on a FrameLayout added to a started ADMainActivity under Robolectric. The
 * map controller is set to a 480 by 800 view centred at 31.23, 121.474 at zoom 15. Each test sets
 * RGCacheStatus.sPickPointType, taps the map, reads the popup text and presses confirm, then
 * checks what PickPointResultManager recorded: a via point for type 1, the end point for type 2
 * and nothing for type 0. The back button is checked to end picking, show the navigation view and
 * hide the pick view.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.control.PickPointResultManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideActionManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideModeManager;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.cynovia.spinningbike.ADMainActivity;
import com.cynovia.spinningbike.AppHost;
import com.cynovia.spinningbike.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navigation's pick-point view inside the running app: tap, confirm by pick type, back. */
@RunWith(RobolectricTestRunner.class)
public class PickPointSubViewTest {
    private ADMainActivity main;
    private FrameLayout container;
    private PickPointSubView view;

    @Before
    public void up() throws Exception {
        // This has to come before the activity is built, because it resets the app singletons the
        // activity reads.
        AppHost.up();
        // Pick results are held across tests, so they are emptied before each one.
        PickPointResultManager.getInstance().clear();
        main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        container = new FrameLayout(main);
        main.addContentView(container, new FrameLayout.LayoutParams(480, 800));
        // The tap coordinates below rely on this status. A tap at 240, 400 is the exact centre of
        // a 480 by 800 view, so it maps to 31.23, 121.474.
        BNMapController.getInstance().setMapStatus(480, 800, 31.23, 121.474, 15);
        view = new PickPointSubView(main, container, null);
        view.show();
    }

    @After
    public void down() {
        view.destroy();
        AppHost.down();
    }

    private String popup() {
        // The popup is taken as the container's second child, with the pick view at index 0, so a
        // change in the order the view adds its children breaks this helper.
        TextView popup = (TextView) container.getChildAt(1);
        // null means the popup is not visible, which the tests use to see that confirm closed it.
        return popup.getVisibility() == View.VISIBLE ? popup.getText().toString() : null;
    }

    @Test
    public void aTapPicksAViaPointThatConfirmAddsAndBackLeaves() {
        // The mode manager reports 4 while the pick view shows and 3 after back.
        assertEquals(4, RouteGuideModeManager.getInstance().getMode());
        RGCacheStatus.sPickPointType = 1;
        BNMapController.getInstance().singleTap(240, 400);
        assertEquals(main.getString(R.string.nsdk_string_rg_pick_via_point), popup());
        container.findViewById(R.id.btn_confirm_pickpoint).performClick();
        GeoPoint via = PickPointResultManager.getInstance().getViaPoints().get(0);
        // E6 values are degrees times one million: 31.23 gives 31230000.
        assertEquals("the centre of the map", 31230000, via.getLatitudeE6());
        assertEquals(121474000, via.getLongitudeE6());
        assertNull("the popup closes", popup());

        // The view is shown again so that back is pressed while picking.
        view.show();
        container.findViewById(R.id.btn_pickpoint_back).performClick();
        assertFalse(RouteGuideActionManager.getInstance().isPicking());
        assertTrue(RouteGuideActionManager.getInstance().isNaviViewShown());
        assertEquals("the view is hidden", View.INVISIBLE, container.getChildAt(0).getVisibility());
        assertEquals(3, RouteGuideModeManager.getInstance().getMode());
    }

    @Test
    public void thePickTypeDecidesWhatConfirmDoes() {
        RGCacheStatus.sPickPointType = 2;
        // This is 100 pixels right of the centre, so the picked longitude has to be larger than
        // 121.474.
        BNMapController.getInstance().singleTap(340, 400);
        assertEquals(main.getString(R.string.nsdk_string_rg_pick_end_point), popup());
        container.findViewById(R.id.btn_confirm_pickpoint).performClick();
        GeoPoint end = PickPointResultManager.getInstance().getEndPoint();
        assertTrue("east of the centre", end.getLongitudeE6() > 121474000);
        assertTrue(PickPointResultManager.getInstance().getViaPoints().isEmpty());

        view.show();
        // With type 0 the popup still shows, with the generic pick text.
        RGCacheStatus.sPickPointType = 0;
        BNMapController.getInstance().singleTap(100, 100);
        assertEquals(main.getString(R.string.nsdk_string_rg_pick_point), popup());
        container.findViewById(R.id.btn_confirm_pickpoint).performClick();
        // The end point from the type 2 pick has to survive a type 0 confirm unchanged.
        assertEquals("neither via nor end", end, PickPointResultManager.getInstance().getEndPoint());
        assertTrue(PickPointResultManager.getInstance().getViaPoints().isEmpty());
    }
}
