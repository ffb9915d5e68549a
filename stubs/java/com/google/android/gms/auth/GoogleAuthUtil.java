/*
 * Stand-in for Google auth's GoogleAuthUtil (Play services are not served): gives a token for a
 * Google account on the phone and the scope asked, the same token each time.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("UTF-8")).toString();
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
