/*
 * Holds the rider profile as one shared instance, mirrored in a private SharedPreferences file and
 * kept in step with the remote user record through ADSession. load fills the fields from
 * preferences, and saveToLocalSpace writes them back with a last-update timestamp cut to whole
 * seconds. save stores the profile locally and then pushes the profile and photo to the server.
 * sync fetches the server record and compares timestamps: a newer server copy replaces the local
 * fields through replaceWithElement, while a newer local copy is pushed. Weight and height are
 * kept in metric units and converted on get and set when the distance unit is not Km.
 */
package com.cynovia.spinningbike;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSettings {
	
	/**
	 * Created lazily by getInstance; every ADSettingsSyncCallback call in this class receives this
	 * instance.
	 */
	private static ADSettings mInstance = null;
	
	private SharedPreferences mSettings = null;
	
	private String mAccount = null;
	private String mName = null;
	private Date mBirthday = null;
	private int mMachineType;
	private int mHeartRateSensorType;
	private Bitmap mPhoto = null;
	private int mGender;
	/**
	 * Doubles as the unit-system switch: getWeight, setWeight, getHeight and setHeight convert
	 * only when this is not ADDistanceUnit.Km.
	 */
	private int mDistanceUnit;
	private float mGearRatio;
	/**
	 * Kept in kilograms whatever the display unit; setWeight converts incoming pounds.
	 */
	private float mWeight;
	/**
	 * Kept in centimetres; setHeight converts incoming feet.
	 */
	private float mHeight;
	/**
	 * Null until a timestamp is stored, and sync then treats the record as never saved and lets
	 * the server copy win. Values are whole seconds so they match the second-precision GMT strings
	 * exchanged with the server.
	 */
	private Date mLastUpdateTime=null;
	
	/**
	 * Loading at construction means the first getInstance call already returns the stored profile.
	 */
	private ADSettings(){
		mSettings = ADApplication.getAppContext().getSharedPreferences("com.cynovia.spinningbike.preference", Context.MODE_PRIVATE);
		load();
	}

	/**
	 * The outer null test skips the lock once the instance exists; the inner test stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static ADSettings getInstance(){
		if(mInstance == null){
			synchronized (ADSettings.class) {
				if(mInstance == null){
					mInstance = new ADSettings();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Clearing the file and then calling load resets every field to its default: empty account and
	 * name, null birthday, photo and update time, zero numbers, Km units and a gear ratio of 1.
	 */
	public void resetData(){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.clear();
		editor.commit();
		load();
	}
	
	/**
	 * Reads every field from preferences, falling back to the defaults given here when a key is
	 * missing, so it discards any unsaved changes made through the setters.
	 */
	public void load(){
		
		// account
		mAccount = mSettings.getString("mAccount", "");
		
		// name
		mName = mSettings.getString("mName", "");
		
		// birthday
		mBirthday = null;
		String birthdayString = mSettings.getString("mBirthday", "");
		// An empty stored string means no birthday; a string that fails yyyy-MM-dd parsing also
		// leaves it null.
		if(birthdayString != null && birthdayString.length() > 0){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				mBirthday = format.parse(birthdayString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// weight
		mWeight = mSettings.getFloat("mWeight", 0);
		
		// height
		mHeight = mSettings.getFloat("mHeight", 0);
		
		// gender
		mGender = mSettings.getInt("mGender", 0);
		
		// distance unit
		mDistanceUnit = mSettings.getInt("mDistanceUnit", ADDistanceUnit.Km);
		
		// gear ratio
		mGearRatio = mSettings.getFloat("mGearRatio", 1);
		
		// photo
		mPhoto = null;
		String photoString = mSettings.getString("mPhoto", "");
		if(photoString != null && photoString.length() > 0){
			// The photo is stored as Base64 text of PNG bytes; decodeByteArray gives null if the
			// bytes are not an image.
			byte[] data = Base64.decode(photoString, Base64.DEFAULT);
			if(data.length > 0){
				mPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		
		// machine type
		mMachineType = mSettings.getInt("mMachineType", 0);
		
		// heart rate sensor type
		mHeartRateSensorType = mSettings.getInt("mHeartRateSensorType", 0);
		
		// last update time
		long milliseconds = mSettings.getLong("mLastUpdateTimeMilliseconds", 0);
		// Zero marks a record never stamped. The remainder drop cuts to whole seconds, e.g.
		// 1234567 ms becomes 1234000.
		if(milliseconds != 0){
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.setTimeInMillis(milliseconds - milliseconds%1000);
			mLastUpdateTime = calendar.getTime();
		}else{
			mLastUpdateTime = null;
		}
	}
	
	/**
	 * The timestamp is read back after the write so the pushed lastUpdateTime equals the stored
	 * value exactly; the push only happens with an open session and reports to no callback.
	 */
	public void save(Context context){
		saveToLocalSpace(null);
		mLastUpdateTime = new Date(mSettings.getLong("mLastUpdateTimeMilliseconds", 0));
		pushToServer(context, null);
	}
	
	/**
	 * A null lastUpdateTime stamps the record with the current time; replaceWithElement passes the
	 * server time instead so both sides can end up holding the same value.
	 */
	private void saveToLocalSpace(Date lastUpdateTime){
		
		SharedPreferences.Editor editor = mSettings.edit();
		
		// account
		editor.putString("mAccount", mAccount);
		
		// name
		editor.putString("mName", mName);
		
		// birthday
		if(mBirthday != null){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String birthdayString = simpleDateFormat.format(mBirthday);
			editor.putString("mBirthday", birthdayString);
		}else{
			editor.putString("mBirthday", "");
		}
		
		// weight
		editor.putFloat("mWeight", mWeight);
		
		// height
		editor.putFloat("mHeight", mHeight);
		
		// gender
		editor.putInt("mGender", mGender);
		
		// distance unit
		editor.putInt("mDistanceUnit", mDistanceUnit);
		
		// gear ratio
		editor.putFloat("mGearRatio", mGearRatio);
		
		// photo
		if(mPhoto != null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			mPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] byteArray = out.toByteArray();
			String photoString = Base64.encodeToString(byteArray, Base64.DEFAULT);
			editor.putString("mPhoto", photoString);
		}else{
			editor.putString("mPhoto", "");
		}
		
		// machine type
		editor.putInt("mMachineType", mMachineType);
		
		// heart rate sensor type
		editor.putInt("mHeartRateSensorType", mHeartRateSensorType);
		
		// last update time
		Date theLastUpdateTime;
		if(lastUpdateTime != null){
			theLastUpdateTime = lastUpdateTime;
		}else{
			theLastUpdateTime = new Date();
		}
		long milliseconds = theLastUpdateTime.getTime();
		// Dropping milliseconds keeps the stored value within what the server's "yyyy-MM-dd
		// HH:mm:ss" strings can express, so sync's before/after test does not see a difference of
		// a few hundred milliseconds.
		milliseconds = milliseconds - milliseconds%1000;
		editor.putLong("mLastUpdateTimeMilliseconds", milliseconds);
		
		editor.commit();
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		this.mAccount = account;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public Date getBirthday() {
		return mBirthday;
	}

	public void setBirthday(Date birthday) {
		this.mBirthday = birthday;
	}

	public int getMachineType() {
		return mMachineType;
	}

	public void setMachineType(int machineType) {
		this.mMachineType = machineType;
	}

	public int getHeartRateSensorType() {
		return mHeartRateSensorType;
	}

	public void setHeartRateSensorType(int heartRateSensorType) {
		this.mHeartRateSensorType = heartRateSensorType;
	}

	public Bitmap getPhoto() {
		return mPhoto;
	}

	public void setPhoto(Bitmap photo) {
		this.mPhoto = photo;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	public void setDistanceUnit(int distanceUnit) {
		this.mDistanceUnit = distanceUnit;
	}
	
	public float getGearRatio() {
		return mGearRatio;
	}
	
	public void setGearRatio(float gearRatio) {
		this.mGearRatio = gearRatio;
	}
	
	public String getAgeString() {
		String ageString = "";
		if (mBirthday != null) {
			int age = age(mBirthday);
			ageString = String.valueOf(age);
		}
		return ageString;
	}
	
	/**
	 * Subtracts the birth year from the current year and takes one off when this year's birthday
	 * has not come yet, meaning an earlier month or the same month with an earlier day. Example:
	 * born on the 20th of a month, checked on the 10th of that same month with a year difference
	 * of 30, gives 29.
	 */
	private int age(Date dateOfBirth) {
		Calendar today = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();
		birthDate.setTime(dateOfBirth);

		if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
			return today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR) - 1;
		} else {
			if (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH)) {
				return today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR) - 1;
			} else {
				return today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
			}
		}
	}
	
	/**
	 * Returns kilograms for Km, otherwise pounds rounded to a whole number: 70 kg × 2.2046225 =
	 * 154.32, shown as 154.
	 */
	public float getWeight() {
		float displayWeight = 0.0f;
		if (mDistanceUnit == ADDistanceUnit.Km) {
			displayWeight = mWeight;
		} else {
			// kg to lb, rounded
			displayWeight = Math.round(mWeight * 2.2046225f);
		}
		return displayWeight;
	}
	
	/**
	 * The value is read in the current display unit, so the distance unit must be set first; 154
	 * lb becomes 154 × 0.45359236 ≈ 69.85 kg.
	 */
	public void setWeight(float weight) {
		if (mDistanceUnit == ADDistanceUnit.Km) {
			mWeight = weight;
		} else {
			// lb to kg
			this.mWeight = weight * 0.45359236f;
		}
	}
	
	/**
	 * Not rounded: 180 cm × 0.0328084 ≈ 5.91 ft.
	 */
	public float getHeight() {
		float displayHeight = 0.0f;
		if (mDistanceUnit == ADDistanceUnit.Km) {
			displayHeight = mHeight;
		} else {
			// cm to ft
			displayHeight = mHeight *0.0328084f;
		}
		return displayHeight;
	}

	/**
	 * 6 ft × 30.48 stores 182.88 cm.
	 */
	public void setHeight(float height) {
		if (mDistanceUnit == ADDistanceUnit.Km) {
			this.mHeight = height;
		} else {
			// ft to cm
			this.mHeight =height *30.48f; 
		}
		return;
	}
	
	/**
	 * Builds the body sent by updateUserData: name and dates are left out when null, weight and
	 * height go in their metric storage units, and any JSONException makes the whole result null.
	 */
	private JSONObject getProfileJsonObject(){
		JSONObject jsonObject  = new JSONObject();
		try {
			if(mName != null){
				jsonObject.put("name", mName);
			}
			if(mBirthday != null){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = format.format(mBirthday);
				jsonObject.put("birth", dateString);
			}
			if(mLastUpdateTime != null){
				// GMT with second precision, the same format getDateFromGMTString parses on the
				// way back.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				String dateString = format.format(mLastUpdateTime);
				jsonObject.put("lastUpdateTime", dateString);
			}
			jsonObject.put("weight", mWeight);
			jsonObject.put("height", mHeight);
			jsonObject.put("gender", mGender);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Runs only with an open session and otherwise reports completion at once. The photo is sent
	 * as a PNG file in the cache directory next to the JSON, and the callback runs when the server
	 * responds, whatever the response holds.
	 */
	private void pushToServer(Context context, final ADSettingsSyncCallback settingsSyncCallback){
		ADSession session = ADSession.sharedSession(context);
		if(session.getSessionState() == ADSessionState.OPENED){
			JSONObject jsonObject = getProfileJsonObject();
			File photoFile = null;
			if(mPhoto != null){
				try {
					File cacheDir = context.getCacheDir();
					photoFile = new File(cacheDir, "photo.dat");
					FileOutputStream out = new FileOutputStream(photoFile);
					mPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			session.updateUserData(jsonObject, photoFile, new ADSession.ResponseCallback() {
				@Override
				public void call(ADSession session, JSONObject response) {
					if(settingsSyncCallback != null){
						settingsSyncCallback.callOnFinish(mInstance);
					}
				}
			});
		}else{
			if(settingsSyncCallback != null){
				settingsSyncCallback.callOnFinish(mInstance);
			}
		}
	}
	
	/**
	 * Null input or an unparseable string gives null, which sync treats as having no server time.
	 */
	private Date getDateFromGMTString(String gmtString){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date dateTime = null;
		if(gmtString != null){
			try {
				dateTime = format.parse(gmtString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dateTime;
	}
	
	/**
	 * A null context ends at once with the callback. With an open session it fetches the user
	 * record and the response handler picks replace, push or no change; with any other session
	 * state no request is made and the callback is not called.
	 */
	public void sync(final Context context, final ADSettingsSyncCallback settingsSyncCallback){
		if(context == null){
			if(settingsSyncCallback != null){
				settingsSyncCallback.callOnFinish(mInstance);
			}
			return;
		}
		
		final ADSession session = ADSession.sharedSession(context);
		if(session.getSessionState() == ADSessionState.OPENED){
			session.getUserData(new ADSession.ResponseCallback() {
				@Override
				public void call(ADSession session, JSONObject response) {
					if(response != null){
						try {
							JSONObject result = response.getJSONObject("result");
							if(result != null){
								JSONArray elements = result.getJSONArray("elements");
								if(elements != null && elements.length() > 0){
									// Only the first element of result.elements is used.
									JSONObject elementJsonObject = elements.getJSONObject(0);
									boolean needReplace = false;
									Date lastUpdateTime = null;
									if(elementJsonObject != null){
										// getString throws when the key is absent; the catch below
										// then falls through to the plain completion callback.
										String lastUpdateTimeString = elementJsonObject.getString("lastUpdateTime");
										lastUpdateTime = getDateFromGMTString(lastUpdateTimeString);
									}
									// the newer side wins: server data replaces local, local data is pushed
									if(mLastUpdateTime == null || mAccount == null || mAccount.length() == 0){
										needReplace = true;
									}else{
										if(lastUpdateTime != null){
											if(lastUpdateTime.after(mLastUpdateTime)){
												needReplace = true;
											}else if(lastUpdateTime.before(mLastUpdateTime)){
												// Returning here leaves the callback to
												// pushToServer, which calls it after the upload.
												pushToServer(context, settingsSyncCallback);
												return;
											}
										}
									}
									
									// Equal times, or a missing server time with a stamped local
									// record, leave both sides as they are and fall through to the
									// callback.
									if(needReplace){
										replaceWithElement(elementJsonObject, lastUpdateTime, settingsSyncCallback);
										return;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(settingsSyncCallback != null){
						settingsSyncCallback.callOnFinish(mInstance);
					}
				}
			});
		}
	}
	
	/**
	 * Overwrites the profile fields the server sends and resets absent ones to defaults, while
	 * distance unit, gear ratio, machine type and heart rate sensor type keep their values. It
	 * then stores everything with the server's time and reloads.
	 */
	private void replaceWithElement(JSONObject elementJsonObject, Date lastUpdateTime, final ADSettingsSyncCallback settingsSyncCallback){
		boolean needNotfy = true;
		if(elementJsonObject != null){
			try {
				
				// account
				if(elementJsonObject.has("email")){
					// The server's email becomes the local account.
					mAccount = elementJsonObject.getString("email");
				}else{
					mAccount = "";
				}
				
				// name
				if(elementJsonObject.has("name")){
					mName = elementJsonObject.getString("name");
				}else{
					mName = "";
				}
				
				// birthday
				if(elementJsonObject.has("birth")){
					String birthdayString = elementJsonObject.getString("birth");
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						mBirthday = simpleDateFormat.parse(birthdayString);
					} catch (ParseException e) {
						mBirthday = null;
						e.printStackTrace();
					}
				}else{
					mBirthday = null;
				}
				
				// weight
				if(elementJsonObject.has("weight")){
					mWeight = (float) elementJsonObject.getDouble("weight");
				}else{
					mWeight = 0;
				}
				
				//gender
				if(elementJsonObject.has("gender")){
					mGender = elementJsonObject.getInt("gender");
				}else{
					mGender = 0;
				}

				// height
				if(elementJsonObject.has("height")){
					mHeight = (float) elementJsonObject.getDouble("height");
				}else{
					mHeight = 0;
				}

				// photo
				mPhoto = null;
				if(elementJsonObject.has("photo")){
					String photoUrlString = elementJsonObject.getString("photo");
					if(photoUrlString != null && photoUrlString.length() > 0){
						// The completion callback moves into the download handler so it fires
						// after the photo is stored, not before.
						needNotfy = false;
						AsyncHttpClient asynHttpClient = new AsyncHttpClient();
						asynHttpClient.get(photoUrlString, new ADBinaryHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
								mPhoto = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
								
								// save the downloaded photo
								SharedPreferences.Editor editor = mSettings.edit();
								if(mPhoto != null){
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									mPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
									byte[] byteArray = out.toByteArray();
									String photoString = Base64.encodeToString(byteArray, Base64.DEFAULT);
									editor.putString("mPhoto", photoString);
								}else{
									editor.putString("mPhoto", "");
								}
								editor.commit();
								
								if(settingsSyncCallback != null){
									settingsSyncCallback.callOnFinish(mInstance);
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
								if(settingsSyncCallback != null){
									settingsSyncCallback.callOnFinish(mInstance);
								}
								
							}
							
						});
					}
				}
				
				// save
				mLastUpdateTime = lastUpdateTime;
				saveToLocalSpace(mLastUpdateTime);
				
				// Reloading replaces the in-memory values with the stored ones, including the
				// timestamp cut to whole seconds.
				load();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Skipped when the download handler owns the callback.
			if(needNotfy && settingsSyncCallback != null){
				settingsSyncCallback.callOnFinish(mInstance);
			}
		}
	}
	
	/**
	 * Called once a sync or push finishes, with the shared instance.
	 */
	public interface ADSettingsSyncCallback{
		public void callOnFinish(ADSettings adSettings);
	}
}
