/*
 * Handles push intents: it wraps the "message" extra and parses it as JSON with Type, Title, Url,
 * BigImage, Content and Subject fields, then posts a notification whose tap opens
 * MotionPlanningActivity with the url and title. A Type of "1" adds a big picture downloaded from
 * the BigImage address; any other Type gives a plain text notification. After handling, the intent
 * is passed to GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.cynovia.spinningbike;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this single ID, so a new push replaces the previous one instead of
	 * adding another.
	 */
	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			try {
				// putOpt leaves out the key when the extra is null, so getString then throws a
				// JSONException and no notification is posted.
				JSONObject jobject = new JSONObject().putOpt("message", extras.getString("message"));
				sendNotification(jobject.getString("message"));
				Log.e("message", jobject.toString());
				
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void sendNotification(String msg) {
		String title=null;
		String contentText=null;
		String url=null;
		String BigImage = null;
		String Subject = null;
		Log.e("msg",msg);
		try{
			// Every field is read with getString, so one missing field throws, and the whole
			// notification is skipped.
			JSONObject content = new JSONObject(msg);
			String Type=content.getString("Type");
			title = content.getString("Title");
			url = content.getString("Url");
			BigImage = content.getString("BigImage");
			contentText = content.getString("Content");
			Subject = content.getString("Subject");
			
			Intent notificationIntent = new Intent(this,
					MotionPlanningActivity.class);
			notificationIntent.putExtra("url", url);
			notificationIntent.putExtra("title", title);
			// The "subject" extra carries the Content text; MotionPlanningActivity checks only
			// whether it is present.
			notificationIntent.putExtra("subject", contentText);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras with the newest url and title.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Log.e("url", url);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setTicker("iBiking");
			mBuilder.setContentTitle(Subject);
			mBuilder.setContentText(contentText);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			if(!"0".equals(Type)){
				if("1".equals(Type)){
					NotificationCompat.BigPictureStyle bigpictureStyle = new NotificationCompat.BigPictureStyle();
					bigpictureStyle.bigPicture(getBitmapFromURL(BigImage));
					mBuilder.setStyle(bigpictureStyle);
				}
			}
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
		catch(JSONException e){
			e.printStackTrace();
			Log.e("msg",e.toString());
		}

	}
	/**
	 * Downloads and decodes on the calling thread, which here is the IntentService worker thread.
	 * It returns null on any IOException, and BitmapFactory also returns null when the data cannot
	 * be decoded.
	 */
	static public Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        
	        return myBitmap;
	    } catch (IOException e) {
	        return null;
	    }
	}
}
