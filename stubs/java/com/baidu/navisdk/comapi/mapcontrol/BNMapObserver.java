/*
 * Stand-in for the Baidu navigation SDK's map observer (the SDK can't be had): told of the user's
 * gestures on the navigation map.
 */
package com.baidu.navisdk.comapi.mapcontrol;

public interface BNMapObserver {
	int TYPE_GESTURE = 2;
	int EVENT_SINGLE_TAP = 1;

	/** For a single tap the argument is the MotionEvent. */
	void update(BNMapController controller, int type, int event, Object arg);
}
