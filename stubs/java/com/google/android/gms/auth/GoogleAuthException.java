/*
 * Stand-in for Google auth's exception (Play services are not served).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
