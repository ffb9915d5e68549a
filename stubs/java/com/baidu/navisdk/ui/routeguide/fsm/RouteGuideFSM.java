/*
 * Stand-in for the Baidu navigation SDK's guidance state machine (the SDK can't be had): keeps the
 * events it was given.
 */
package com.baidu.navisdk.ui.routeguide.fsm;

import java.util.ArrayList;
import java.util.List;

public class RouteGuideFSM {
	private static final RouteGuideFSM sInstance = new RouteGuideFSM();
	private final List<String> mEvents = new ArrayList<String>();

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public void run(String event) {
		mEvents.add(event);
	}

	public List<String> getEvents() {
		return mEvents;
	}
}
