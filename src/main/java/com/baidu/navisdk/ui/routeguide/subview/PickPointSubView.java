/*
 * Shows a point-picking overlay during route guidance: a title bar with back and confirm buttons,
 * plus a map marker widget. While shown, a registered map observer turns each single tap into a
 * map point, marks it with a popup whose text depends on RGCacheStatus.sPickPointType, and sets
 * pointPicked. handlePickPointResult, called directly or through handlePendingPick, hides the
 * marker and passes its point to PickPointResultManager as a via point or an end point. show
 * registers the observer, and destroy removes both it and the root view.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideModeManager;
import com.baidu.navisdk.ui.routeguide.control.PickPointResultManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideActionManager;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointWidget;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class PickPointSubView extends BaseSubView implements View.OnClickListener {
	
	private ViewGroup container;
	
	private RelativeLayout titleLayout;
	private ImageButton backButton;
	
	private ImageButton confirmButton;
	private TextView titleText;
	
	private View rootView;
	
	private PickPointWidget pickPointWidget;
	
	private Activity activity;

	/**
	 * Inflates the layout without a parent, then adds it and then the widget to container. The
	 * title and buttons are looked up through container, so their ids must be inside the layout
	 * added just before.
	 */
	public PickPointSubView(Activity activity, ViewGroup container, PickPointListener pickPointListener) {
		this.activity = activity;
		this.listener = pickPointListener;
		this.container = container;
		rootView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(rootView);
		
		pickPointWidget = new PickPointWidget(activity);
		pickPointWidget.setEnabled(false);
		pickPointWidget.setMapController(BNMapController.getInstance().getMapController());
		container.addView(pickPointWidget.getView());
		
		titleLayout  = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		backButton = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new BackClickListener(this));
		confirmButton = (ImageButton) container.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}
	
	@Override
	protected void show() {
		super.show();
		
		// Tap handling starts only here. The observer exists from construction but gets no events
		// until it is added.
		BNMapController.getInstance().addObserver(mapObserver);
		
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}
		// Sets the guide mode to 4 on show; hide sets it to 3.
		RouteGuideModeManager.getInstance().updateMode(4);
	}
	
	@Override
	protected void hide() {
		super.hide();
		
		// INVISIBLE keeps the layout's space, unlike GONE. The marker widget is not touched here;
		// only a result or a back press hides it.
		if (rootView != null) {
			rootView.setVisibility(View.INVISIBLE);
		}
		RouteGuideModeManager.getInstance().updateMode(3);
	}
	
	/**
	 * Removes the root view at most once. Once rootView is null, later calls skip removal but
	 * still unregister the observer.
	 */
	public void destroy() {
		if (container != null && rootView != null) {
			container.removeView(rootView);
			rootView = null;
		}
		
		BNMapController.getInstance().deleteObserver(mapObserver);
	}
	
	/**
	 * Field initializers run before the constructor body, so the observer is ready before show can
	 * register it.
	 */
	private BNMapObserver mapObserver = new PickPointMapObserver(this);
	
	/**
	 * Set by each tap and read by handlePendingPick.
	 */
	private boolean pointPicked = false;

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Returns without change if any of the four views is null. Day uses text colour 0xFF333333
	 * with the selector backgrounds, and night uses 0xFFB2BDC1 with the night card background.
	 */
	public void updateStyle(boolean isDay) { 
		if (backButton == null || confirmButton == null) {
			return;
		}
		
		if (titleLayout == null || titleText == null) {
			return;
		}
		
		titleText.setTextColor(isDay ? 0xFF333333 : 0xFFB2BDC1);
		
		backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector :
			R.drawable.nsdk_drawable_common_bg_prj_card_night));
		backButton.setImageDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_ic_map_back :
			R.drawable.nsdk_drawable_common_ic_map_back_night));
		
		confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector :
			R.drawable.nsdk_drawable_common_bg_prj_card_night));
		
		titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector :
			R.drawable.nsdk_drawable_common_bg_prj_card_night));
	}
	
	/**
	 * The tap's float screen position is truncated to int before lookup. For example, a tap at
	 * (120.7, 300.2) is looked up at (120, 300).
	 */
	private void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");

		// 获取点的坐标
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int) e.getX(), (int) e.getY());

		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
		// Sets the route plan's point-select node source to 4 before the marker is shown.
		routePlanModel.getPointSelectNode().setFrom(4);

		// 显示点在地图上
		String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		// Type 1 uses the via-point text and type 2 the end-point text. Any other value keeps the
		// general pick-point text.
		if (RGCacheStatus.sPickPointType == 1) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if (pickPointWidget != null) {
			pickPointWidget.show(geoPt, strPopupText, null, 0, true, null);
		}
		pointPicked = true;
	}
	
	/**
	 * Acts only while the marker is showing, so a call after it is hidden does nothing. Type 1
	 * appends a via point and type 2 sets the end point. Any other type hides the marker and
	 * records nothing.
	 */
	final void handlePickPointResult() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		if (pickPointWidget != null && pickPointWidget.isShowing()) {
			pickPointWidget.hide();
			
			GeoPoint geoPos = pickPointWidget.getGeoPoint();
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				PickPointResultManager.getInstance().addViaPoint(geoPos);
				LogUtil.e("RouteGuide", "PICK_VIA_POINT");
				break;
			case 2:
				PickPointResultManager.getInstance().setEndPoint(geoPos);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			}
		}
	}
	
	/**
	 * Completes a pick only if a tap has marked a point; with no tap, handlePickPointResult is
	 * never reached.
	 */
	final void handlePendingPick() {
		if (pointPicked) {
			handlePickPointResult();
		}
	}
	
	/**
	 * Runs the state machine's back event first, then exits picking and restores the navigation
	 * view. The marker is hidden last and no point is recorded.
	 */
	public void onBackPressed() {
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		
		RouteGuideActionManager.getInstance().exitPickPoint();
		RouteGuideActionManager.getInstance().restoreNaviView();
		
		if (pickPointWidget != null && pickPointWidget.isShowing()) {
			pickPointWidget.hide();
		}
	}
	
	/**
	 * Hands a single tap on the navigation map to handleSingleClick, which picks the point.
	 */
	static class PickPointMapObserver implements BNMapObserver {
		private final PickPointSubView subView;

		PickPointMapObserver(PickPointSubView subView) {
			this.subView = subView;
		}

		/**
		 * Ignores every other type and event. For a single tap, arg is cast to MotionEvent, so
		 * that event must carry one.
		 */
		@Override
		public void update(BNMapController controller, int type, int event, Object arg) {
			if (type == BNMapObserver.TYPE_GESTURE && event == BNMapObserver.EVENT_SINGLE_TAP) {
				subView.handleSingleClick((MotionEvent) arg);
			}
		}
	}
	
}
