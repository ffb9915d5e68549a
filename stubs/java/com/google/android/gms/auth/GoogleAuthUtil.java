/*
 * Stand-in for Google auth's GoogleAuthUtil (Play services are not served): gives a token for a
 * Google account on the phone and the scope asked, the same token each time. An account whose
 * user data "consent" is "asked" first needs the user to allow the access (the activity in the
 * exception); the user allowing it clears that mark.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				if ("asked".equals(AccountManager.get(context).getUserData(account, "consent"))) {
					throw new UserRecoverableAuthException("NeedPermission",
							new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", accountName));
				}
				return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("UTF-8")).toString();
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
