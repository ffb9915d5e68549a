/*
 * Stand-in for the Facebook SDK's Session (the SDK is not served): signs in with the Facebook
 * account on the phone (an AccountManager account of type ACCOUNT_TYPE, named by the user's
 * Facebook id) and hands the app that id and an access token.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

public class Session {
	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	private static Session sActiveSession;

	private SessionState mState = SessionState.CLOSED;
	private String mUserId;
	private String mAccessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback,
			List<String> permissions) {
		Session session = new Session();
		sActiveSession = session;
		Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
		Exception exception = null;
		if (accounts.length > 0) {
			session.mUserId = accounts[0].name;
			session.mAccessToken = UUID.nameUUIDFromBytes((accounts[0].name + permissions).getBytes()).toString();
			session.mState = SessionState.OPENED;
		} else {
			session.mState = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("no Facebook account on this phone");
		}
		callback.call(session, session.mState, exception);
		return session;
	}

	String getUserId() {
		return mUserId;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return !mState.isOpened();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		mState = SessionState.CLOSED;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
