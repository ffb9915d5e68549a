package com.cynovia.spinningbike.adapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide access to the ADAPI services.
 * 
 * 
 */
public class ADSession
{
	private static ADSession SHARED_SESSION_INSTANCE = null;
	/**
	 * Base URL for accessing ADAPI services.
	 */
	public static final String BaseUrl = "https://bike-service.example/service/svs";

	//全局的http 请求类

	private static AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();

	private ADSession mSelf = this;



	/**
	 * The user ID for the current session.
	 */
	private String mUid = "";
	/**
	 * The loginKey for the current session.
	 */
	private String mSessionKey = "";
	/**
	 * Used for persisting state.
	 */
	private android.content.SharedPreferences mPreference = null;

	/**
	 * The state of current session.
	 */
	public ADSessionState mSessionState = ADSessionState.CREATED;
	/**
	 * The application context to be used for accessing network and saving/loading
	 * persistent data.
	 */
	private Context mContext = null;

	/**
	 * Login Handler.
	 * 
	 */
	private class LoginHttpResponseHandler extends JsonHttpResponseHandler
	{
		private ResponseCallback mResponseCallback = null;

		public LoginHttpResponseHandler(ResponseCallback responsecallback)
		{
			this.mResponseCallback = responsecallback;
		}

		// when the data is succeed
		public void onSuccess(JSONObject response)
		{
			handleLoginResponse(response);
			if (mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, response);
			}
		}

		// called when the request fails
		public void onFailure(Throwable e, JSONObject errorResponse)
		{
			mSessionState = ADSessionState.CLOSED_LOGIN_FAILED;
			if (mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, errorResponse);
			}
		}
	}

	/**
	 * Http Handler.
	 * 
	 */
	private class NormalHttpResponseHandler extends JsonHttpResponseHandler
	{
		private ResponseCallback mResponseCallback = null;

		public NormalHttpResponseHandler(ResponseCallback responsecallback)
		{
			this.mResponseCallback = responsecallback;
		}

		// when the data is succeed
		public void onSuccess(JSONObject response)
		{
			if (null != response)
			{
				try
				{
					String message = response.getString("message");
					if (null != message && message.equalsIgnoreCase("loginkey expired"))
					{
						resetSessionData();
						mSessionState = ADSessionState.EXPIRED;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, response);
			}
		}

		// called when the request fails
		public void onFailure(Throwable e, JSONObject errorResponse)
		{
			if (mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, errorResponse);
			}
		}
	}

	/**
	 * Used for discriminating results.
	 * 
	 */
	public interface ResponseCallback
	{
		void call(ADSession session, JSONObject result);
	}

	/**
	 * Constructs an ADSession with a specified context. LoadSessionData if exists.
	 * 
	 * @param context
	 *        The application context to be used for accessing network and storing persistent data.
	 */
	private ADSession(Context context)
	{
		// construct
		mContext = context;
		String preferenceName = "2131230746comappdeviceadapipreference";
		this.mPreference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		loadSessionData();
	}

	/**
	 * Returns a singleton ADSession instance.
	 * 
	 * @param context
	 *        The application context to be used for accessing network and storing persistent data.
	 * @return The singleton ADSession instance.
	 */
	public static ADSession sharedSession(Context context)
	{
		synchronized (context)
		{
			if (SHARED_SESSION_INSTANCE == null)
			{
				SHARED_SESSION_INSTANCE = new ADSession(context);
			}
		}

		return SHARED_SESSION_INSTANCE;
	}

	/**
	 * Load Session Data.
	 */
	private void loadSessionData()
	{
		this.mUid = mPreference.getString("mUid", "");
		this.mSessionKey = mPreference.getString("mSessionKey", "");

		if (this.mUid != null && this.mUid.length() > 0 && this.mSessionKey != null && this.mSessionKey.length() > 0)
		{
			this.mSessionState = ADSessionState.OPENED;
		}
	}

	/**
	 * Save Session Data.
	 */
	@SuppressLint("NewApi")
	private void saveSessionData()
	{
		SharedPreferences.Editor editor = mPreference.edit();

		editor.putString("mUid", this.mUid);
		editor.putString("mSessionKey", this.mSessionKey);
		editor.apply();
	}

	/**
	 * Reset Session Data.
	 */
	private void resetSessionData()
	{
		this.mUid = "";
		this.mSessionKey = "";
		this.mSessionState = ADSessionState.CREATED;
		saveSessionData();
	}

	/**
	 * Returns the current state of the session.
	 * 
	 * @return The current state of the session.
	 */
	public ADSessionState getSessionState() { return this.mSessionState; }

	/**
	 * Whether the Internet is now available.
	 * 
	 * @return true if the Internet is now available; false otherwise.
	 */
	public boolean isConnectionAvailable()
	{
		boolean result = false;
		if (mContext != null)
		{
			ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null)
			{
				NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
				if ((netWorkInfo != null) && netWorkInfo.isConnected())
				{
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Handle the login response.
	 * Check the null of the mUid and mSessionKey. if null, loadSessionData.
	 * 
	 * @param responseJson
	 *        The login response.
	 */
	private void handleLoginResponse(JSONObject responseJson)
	{
		try
		{
			Log.e("123","handleLoginResponse");
			boolean b_success = responseJson.getBoolean("success");
			if (b_success)
			{
				JSONObject result = responseJson.getJSONObject("result");

				if (result != null)
				{
					this.mUid = result.getString("id");
					this.mSessionKey = result.getString("loginKey");

					if (this.mUid != null && this.mUid.length() > 0 && this.mSessionKey != null && this.mSessionKey.length() > 0)
					{
						// saveSessionData
						Log.e("123","saveSessionData()");
						this.saveSessionData();
						this.mSessionState = ADSessionState.OPENED;
						return;
					}
					else
					{
						this.loadSessionData();
						return;
					}
				}
			}
			this.mSessionState = ADSessionState.CLOSED_LOGIN_FAILED;
		}
		catch (JSONException e)
		{
		}
		catch(Exception e){

		}
	}

	/**
	 * if the state is ADSessionState.OPENED, report "already logged." to the callback and return true.
	 * 
	 * @param callback
	 *        The callback.
	 * @return true if the state is ADSessionState.OPENED; false otherwise.
	 */
	private boolean ifAlreadyLogged(ResponseCallback callback)
	{
		boolean bLogged = false;
		// if already opend
		if (this.mSessionState == ADSessionState.OPENED)
		{
			bLogged = true;
			JSONObject resultJson = new JSONObject();
			try
			{
				resultJson.put("success", true);
				resultJson.put("message", "already logged.");
			}
			catch (JSONException e)
			{
			}
			callback.call(mSelf, resultJson);
		}
		return bLogged;
	}

	/**
	 * if it's ready for login by account and password.
	 * Checks that the account and password are not empty; otherwise reports it to the callback.
	 * 
	 * @param account
	 *        The account.
	 * @param password
	 *        The password.
	 * @param callback
	 *        The callback.
	 * @return true if ready; false otherwise.
	 */
	private boolean isReadyForiConsolelogin(String account, String password, ResponseCallback callback)
	{
		boolean bReady = false;
		if (account != null && account.length() > 0 && password != null && password.length() > 0)
		{
			bReady = true;
		}
		else
		{
			JSONObject resultJson = new JSONObject();
			try
			{
				resultJson.put("success", false);
				resultJson.put("message", "Account and Password should not be empty.");
			}
			catch (JSONException e)
			{
			}
			callback.call(mSelf, resultJson);
		}
		return bReady;
	}

	/**
	 * login with account and password.
	 * 
	 * @param account
	 *        The account.
	 * @param password
	 *        The password.
	 * @param callback
	 *        The callback.
	 */
	public void trySilenceLogin(String account, String password, ResponseCallback callback)
	{
		Log.e("123","AA");
		if (isReadyForiConsolelogin(account, password, callback))
		{
			Log.e("123","BB");
			if (ifAlreadyLogged(callback) == false && checkConnectionAvailable(callback))
			{
				Log.e("123","CC");
				RequestParams params = new RequestParams();
				params.put("action", "login");
				params.put("method", "login");
				params.put("email", account);
				params.put("pswd", password);
				params.put("ClientID", ADSpinningBikeController.getInstance().getmClientId());
				params.put("MeterID", ADSpinningBikeController.getInstance().getmMeterId());

				params.put("iApp", "5");
				mAsynHttpClient.post(BaseUrl, params, new LoginHttpResponseHandler(callback));
			}
		}
	}



	/**
	 * login by Facebook.
	 * 
	 * @param uid
	 *        The Facebook user id.
	 * @param token
	 *        The Facebook token.
	 * @param callback
	 *        The callback.
	 */
	public void tryFacebookLogin(String uid, String token, ResponseCallback callback)
	{
		if (ifAlreadyLogged(callback) == false && checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("token", token);
			params.put("ClientID", ADSpinningBikeController.getInstance().getmClientId());
			params.put("MeterID", ADSpinningBikeController.getInstance().getmMeterId());
			params.put("iApp", "5");
			mAsynHttpClient.post("https://bike-service.example/service/login/fblogin", params, new LoginHttpResponseHandler(callback));
		}
	}

	/**
	 * login by Google.
	 * 
	 * @param token
	 *        The Google token.
	 * @param callback
	 *        The callback.
	 */
	public void tryGoogleLogin(String token, ResponseCallback callback)
	{
		if (ifAlreadyLogged(callback) == false && checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("ClientID", ADSpinningBikeController.getInstance().getmClientId());
			params.put("MeterID", ADSpinningBikeController.getInstance().getmMeterId());
			params.put("iApp", "5");
			mAsynHttpClient.post("https://bike-service.example/service/login/gologin", params, new LoginHttpResponseHandler(callback));
		}
	}

	/**
	 * check if the connection is available or not.
	 * 
	 * @param callback
	 *        The call back.
	 * @return true if The network is good; false otherwise.
	 */
	private boolean checkConnectionAvailable(ResponseCallback callback)
	{
		boolean bIsConnectoinAvail = false;
		// check if connection is available
		if (!isConnectionAvailable())
		{
			if (callback != null)
			{
				JSONObject resultJson = new JSONObject();
				try
				{
					resultJson.put("success", false);
					resultJson.put("message", "Connection is unavailable.");
				}
				catch (JSONException e)
				{
				}
				callback.call(mSelf, resultJson);
			}
		}
		else
		{
			bIsConnectoinAvail = true;
		}
		return bIsConnectoinAvail;
	}

	/**
	 * check if the state is ADSessionState.OPENED or not.
	 * 
	 * @param callback
	 *        The call back.
	 * @return true if the state is not ADSessionState.OPENED and a callback was given; false otherwise.
	 */
	private boolean ifResponseCallbackSessionNotOpen(ResponseCallback callback)
	{
		boolean bSessionNotOpened = false;
		if (!(ADSessionState.OPENED == mSessionState))
		{
			if (callback != null)
			{
				JSONObject resultJson = new JSONObject();
				try
				{
					resultJson.put("success", false);
					resultJson.put("message", "not login.");
				}
				catch (JSONException e)
				{
				}
				callback.call(mSelf, resultJson);
				bSessionNotOpened = true;
			}
		}
		return bSessionNotOpened;
	}

	/**
	 * sAccount logout.
	 * @param callback
	 *        The call back.
	 */
	public void logout(final ResponseCallback callback)
	{
		if(ifResponseCallbackSessionNotOpen(callback)==false&&checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("action", "user");
			params.put("method", "logout");
			params.put("id", this.mUid);
			params.put("loginKey", this.mSessionKey);
			mAsynHttpClient.post(BaseUrl, params,new JsonHttpResponseHandler()  {
				 
				// normal handler
				@Override
				public void onSuccess(JSONObject response)
				{
					resetSessionData();
					mSessionState = ADSessionState.CLOSED;
					// call back for action handler
					if (callback != null)
					{
						callback.call(mSelf, response);
					}

				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse)
				{
					resetSessionData();
					mSessionState = ADSessionState.CLOSED;
					// call back for action handler
					if (callback != null)
					{
						callback.call(mSelf, errorResponse);
					}
				}
			});
		}

	}

	/**
	 * update user data.
	 * 
	 * @param userData
	 *        The user data
	 * @param image
	 *        The image file.
	 * @param callback
	 *        The call back.
	 */
	public void updateUserData(JSONObject userData, File image, final ResponseCallback callback)
	{
		if(ifResponseCallbackSessionNotOpen(callback)==false&&checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("id", this.mUid);
			params.put("loginKey", this.mSessionKey);
			params.put("action", "user");
			params.put("method", "update");
			params.put("params", userData.toString());

			if (image != null && image.exists())
			{
				try
				{
					params.put("photo", image);
				}
				catch (FileNotFoundException e)
				{
				}
			}
			mAsynHttpClient.post(BaseUrl, params,new NormalHttpResponseHandler(callback));
		}

	}

	/**
	 * get user data.
	 * 
	 * @param callback
	 *        The call back.
	 */
	public void getUserData(final ResponseCallback callback)
	{
		if(ifResponseCallbackSessionNotOpen(callback)==false&&checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("id", this.mUid);
			params.put("loginKey", this.mSessionKey);
			params.put("action", "user");
			params.put("method", "select");
			JSONObject kindCondition = new JSONObject();
			try
			{
				kindCondition.put("kind", "one");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			params.put("params", kindCondition.toString());
			
			mAsynHttpClient.post(BaseUrl, params,new NormalHttpResponseHandler(callback));
		}

	}
	//推送运动数据
	public void pushSportData(JSONArray sportData, final ResponseCallback callback)
	{
		if(ifResponseCallbackSessionNotOpen(callback)==false&&checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("id", this.mUid);
			params.put("loginKey", this.mSessionKey);
			params.put("action", "rundata");
			params.put("method", "insert");
			params.put("params", sportData.toString());
			mAsynHttpClient.post(BaseUrl, params,new NormalHttpResponseHandler(callback));
		}


	}
/**
 * pull rundata. The condition sent is a JSONObject like
 *		{
 *			"kind":"condition",
 *			"createTime_s":"yyyy-MM-dd HH:mm:ss"
 *		}
 *
 * @param app
 *        The app name, or null/empty for none.
 * @param nowPage
 *        The page index; ignored if negative.
 * @param pageSize
 *        The page size; ignored if not positive.
 * @param createTime
 *        The create time (sent in GMT), or null.
 * @param callback
 *        The call back.
 */
	public void pulllSportData(String app, int nowPage, int pageSize, Date createTime, final ResponseCallback callback)
	{
		if(ifResponseCallbackSessionNotOpen(callback)==false&&checkConnectionAvailable(callback))
		{
			RequestParams params = new RequestParams();
			params.put("id", this.mUid);
			params.put("loginKey", this.mSessionKey);
			params.put("action", "rundata");
			params.put("method", "select");

			JSONObject condition = new JSONObject();
		
			try {
				condition.put("kind", "condition");
					if(app != null&&app.length() > 0) condition.put("app", app);
					if(nowPage >= 0) condition.put("nowPage", nowPage);
					if(pageSize > 0) condition.put("pageSize", pageSize);
					if (createTime != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						String formatedDate = sdf.format(createTime);
						condition.put("createTime_s", formatedDate);
					}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			params.put("params", condition.toString());

			
			mAsynHttpClient.post(BaseUrl, params,new NormalHttpResponseHandler(callback));
		}

	}

	/**
	 * delete rundata.
	 *
	 * @param sportDatas
	 *        The sport data to delete.
	 * @param callback
	 *        The call back.
	 */
		public void deleteSportData(JSONArray sportDatas, final ResponseCallback callback)
		{
			if(ifResponseCallbackSessionNotOpen(callback)==false&&checkConnectionAvailable(callback))
			{
				RequestParams params = new RequestParams();
				params.put("id", this.mUid);
				params.put("loginKey", this.mSessionKey);
				params.put("action", "rundata");
				params.put("method", "delete");
				params.put("params", sportDatas.toString());


				mAsynHttpClient.post(BaseUrl, params,new NormalHttpResponseHandler(callback));
			}


		}

	/**
	 * Wrap the post method for convenience.
	 * 
	 * @param url
	 *        The post url.
	 * @param params
	 *        The post params.
	 * @param handler
	 *        The post handler.
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler)
	{
		mAsynHttpClient.post(url, params, handler);
	}

	/**
	 * @param url
	 *        The post url.
	 * @param params
	 *        The post params.
	 * @param handler
	 *        The post handler.
	 */
	public void post(String url, RequestParams params, JsonHttpResponseHandler handler)
	{
		mAsynHttpClient.post(url, params, handler);
	}



}
