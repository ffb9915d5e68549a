/*
 * Posts a password-reset request for an email to the shared session's base URL and hands the JSON
 * reply, or the error reply on failure, to the optional callback. Unlike the session's own
 * requests, it checks neither login state nor connectivity first.
 */
package com.cynovia.spinningbike.adapi;

import com.cynovia.spinningbike.ADApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Used for resetting the password.
 * 
 */
public class ResetPassword
{
	public static void request(final String email, final ADSession.ResponseCallback callback)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "login");
		map.put("method", "reSetPassword");
		map.put("email", email);
		map.put("autoreset", "false");

		RequestParams params = new RequestParams(map);
		// Creates the shared session if none exists yet, which loads any saved login.
		final ADSession session = ADSession.sharedSession(ADApplication.getAppContext());
		session.post(ADSession.BaseUrl, params, new JsonHttpResponseHandler()
		{

			// normal handler
			@Override
			public void onSuccess(JSONObject response)
			{

				// call back for action handler
				if (callback != null)
				{
					callback.call(session, response);
				}

			}

			// A null callback means the outcome is silently dropped.
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				// call back for action handler
				if (callback != null)
				{
					callback.call(session, errorResponse);
				}
			}
		});
	}
}
