/*
 * Sends a sign-up request as a multipart POST through a static AsyncHttpClient shared by all
 * instances. The request carries fixed action and method fields, the params object as a JSON
 * string and an optional photo, and the result goes to the caller's handler.
 */
package com.cynovia.spinningbike.adapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class ADRegister {

	static private AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();

	@SuppressWarnings("unused")
	private ADRegister mSelf = null;

	public ADRegister() {
		mSelf = this;
	}

	public void apply(JSONObject params, File photo, JsonHttpResponseHandler handler) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("action", "login");
		requestParams.put("method", "singup");

		// A photo file that cannot be found is swallowed, so the request still goes out without
		// the photo.
		if ( photo != null ) {
			try {
				requestParams.put("photo", photo);
			} catch (FileNotFoundException e) {
			}
		}

		requestParams.put("params", params.toString());

		mAsynHttpClient.post("https://service.example/api/svs", requestParams, handler);
	}
}
