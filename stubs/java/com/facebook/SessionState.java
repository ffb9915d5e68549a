/*
 * Stand-in for the Facebook SDK's session states (the SDK is not served).
 */
package com.facebook;

public enum SessionState {
	CLOSED_LOGIN_FAILED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
