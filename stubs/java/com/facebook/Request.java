/*
 * Stand-in for the Facebook SDK's graph requests (the SDK is not served): the /me request answers,
 * on the main looper, with the signed-in user's id.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = null;
				if (session.isOpened()) {
					final Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", session.getUserId());
					user = new GraphUser() {
						public Map<String, Object> asMap() {
							return map;
						}
					};
				}
				callback.onCompleted(user, new Response());
			}
		});
	}
}
