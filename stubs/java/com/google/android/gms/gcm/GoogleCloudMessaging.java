/*
 * Stand-in for Google Cloud Messaging (push is a sign-in/push service that is not rebuilt): register
 * gives this app a registration id made from the sender and the package, as a push service would
 * hand out one id per app and sender.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return "gcm-" + Integer.toHexString((mContext.getPackageName() + "/" + senderIds[0]).hashCode());
	}
}
