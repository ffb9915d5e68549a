/*
 * Downloads workouts from the server into the local History table and tracks progress with a
 * create-time mark kept in shared preferences. pull stores the callback and posts a runnable. When
 * the mark is 0, the runnable first removes this account's uploaded rows and requests everything;
 * otherwise it requests records created since the mark. Each returned element at or after the mark
 * is inserted as an uploaded row and advances the mark, and the server response is then handed to
 * the callback. claerWorkout wipes History and resets the mark to 0, which makes the next pull a
 * full sync.
 */
package com.cynovia.spinningbike.adapi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.cynovia.spinningbike.ADApplication;
import com.cynovia.spinningbike.ADSQLiteOpenHelper;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADPullWorkoutFromIConsole {

    /**
     * Holds the create-time mark under key lastCreateTimeMilliseconds. The default of 0 means no
     * record has been stored yet or the mark was reset.
     */
    private SharedPreferences mSharedPreferences = null;

    private static ADPullWorkoutFromIConsole SHARED_INSTANCE = null;

    private ADSession.ResponseCallback mCallback = null;

    Context mContext = null;

    public ADPullWorkoutFromIConsole(Context context) {
        mContext = context;
        // The preferences come from the application context, so the mark survives across instances
        // and contexts.
        mSharedPreferences = ADApplication.getAppContext().getSharedPreferences("com.cynovia.spinningbike.preference.ADPullWorkoutFromIConsole", Context.MODE_PRIVATE);
    }

    public static ADPullWorkoutFromIConsole sharedSession(Context ctx) {
        synchronized (ctx) {
            if (SHARED_INSTANCE == null) {
                SHARED_INSTANCE = new ADPullWorkoutFromIConsole(ctx);
            }
        }

        return SHARED_INSTANCE;
    }

    private long getLastCreateTimeMilliseconds() {
        return mSharedPreferences.getLong("lastCreateTimeMilliseconds", 0);
    }

    /**
     * commit writes synchronously, so the mark is on disk before the next record is handled.
     */
    private void setLastCreateTimeMilliseconds(long time) {
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putLong("lastCreateTimeMilliseconds", time);
        e.commit();
    }

    /**
     * new Handler() ties the run to the calling thread's Looper, so the caller needs one. A second
     * call before the run replaces the callback.
     */
    public synchronized void pull(ADSession.ResponseCallback callback) {
        mCallback = callback;
        Handler h = new Handler();
        h.post(mPullRunnable);
    }

    private Runnable mPullRunnable = new Runnable() {
        @Override
        public void run() {

            // When offline, no request is made and the callback gets success false with a message.
            if ( ADSession.sharedSession(mContext).isConnectionAvailable() == false ) {
                if ( mCallback != null ) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("success", false);
                        response.put("message", "Connection is unavailable.");
                    } catch (JSONException e) {
                    }

                    mCallback.call(ADSession.sharedSession(mContext), response);
                }

                return;
            }

            long lastCreateTimeMillis = getLastCreateTimeMilliseconds();


            Date createdSince = null;
            // Removing only Uploaded = 1 rows keeps workouts still waiting to be pushed, while the
            // full download that follows brings the uploaded ones back.
            if ( lastCreateTimeMillis == 0 ) {
                // Full sync: delete the already uploaded records of this account from the local db.
                ADSQLiteOpenHelper dbHelper = new ADSQLiteOpenHelper(mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("DELETE FROM History WHERE Uploaded = 1 AND Account = ?", new String[] { ADSettings.getInstance().getAccount() });
                db.close();
            } else {
                createdSince = new Date(lastCreateTimeMillis);
            }


            Log.e("123", "123");

            String appName = mContext.getString(R.string.app_name_for_api);

            ADSession.sharedSession(mContext).pulllSportData(appName, -1, 0, createdSince, new ADSession.ResponseCallback() {

                @Override
                public void call(ADSession session, JSONObject response) {
                    Log.e("123","４５６");

                    try {
                        Log.e("123",response.toString());
                        boolean success = response.getBoolean("success");

                        //当返回成功的时候 把返回的数据加入到数据库 同时修改最后的添加时间
                        if (success) {

                            JSONObject result = response.getJSONObject("result");
                            if (result != null) {


                                JSONArray elements = result.getJSONArray("elements");
                                if ( elements.length() > 0 ) {

                                    ADSQLiteOpenHelper dbHelper = new ADSQLiteOpenHelper(mContext);
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                                    for (int i = 0; i < elements.length(); i++) {
                                        JSONObject element = elements.getJSONObject(i);
                                        if ( element != null ) {

                                            int machineType = element.getInt("mType"); //类型

                                            String startTimeStrig = element.getString("startTime"); //开始时间
                                            // An unparseable startTime makes getDateFromGMTString
                                            // return null, so getTime throws and the generic catch
                                            // below ends the loop. Rows already inserted, and the
                                            // mark they advanced, stay in place.
                                            long startTime = getDateFromGMTString(startTimeStrig).getTime();
                                            // durationSecond is in seconds, so 90 gives an end
                                            // time 90000 ms after the start.
                                            long endTime = startTime + (element.getInt("durationSecond")*1000); //结束时间
                                            float distance = (float)element.getDouble("distance"); //总共距离
                                            int calories = element.getInt("calories"); //总共使用的卡路里
                                            float avgSpeed = (float)element.getDouble("avgSpeed"); //平均速度


                                            String createTimeString = element.getString("createTime"); //创建时间
                                            long createTime = getDateFromGMTString(createTimeString).getTime();


                                            // Checks each record against the current mark. Because
                                            // the comparison is >=, a record created exactly at
                                            // the stored mark passes as well.
                                            if ( createTime >= getLastCreateTimeMilliseconds() ) {
                                                ADSettings settings = ADSettings.getInstance();

                                                ContentValues args = new ContentValues();
                                                args.put("Account", settings.getAccount());
                                                args.put("Distance", distance);
                                                args.put("StartTime", startTime);
                                                args.put("EndTime", endTime);
                                                args.put("Duration", element.getInt("durationSecond"));
                                                args.put("Calories", calories);
                                                args.put("AverageSpeed", avgSpeed);
                                                args.put("MachineType", machineType);
                                                // The row is marked uploaded because it came from
                                                // the server, so the push query, which selects
                                                // Uploaded = 0, will not send it back.
                                                args.put("Uploaded", true);

                                                db.insert("History", null, args);
                                                //每插入一条记录就将最后的插入时间更新 保证最新的更新时间将保留 防止异常导致添加失败
                                                setLastCreateTimeMilliseconds(createTime);

                                            }
                                        }
                                    }
                                    db.close();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached after success, failure or a caught exception, so callers get the raw
                    // server response whatever happened locally.
                    if ( mCallback != null ) {
                        mCallback.call(session, response);
                    }
                }
            });
        }
    };

    /**
     * Parses yyyy-MM-dd HH:mm:ss as GMT, matching the push format. Returns null for a null or
     * unparseable string instead of throwing.
     */
    private Date getDateFromGMTString(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 將時區設為 GMT
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        if ( dateString != null ) {
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }


    /**
     * Deletes every History row for all accounts, not just the current one, and resets the mark so
     * the next pull downloads everything.
     */
    public void claerWorkout() {
        ADSQLiteOpenHelper dbHelper = new ADSQLiteOpenHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM History" );
        db.close();
        setLastCreateTimeMilliseconds(0);
    }
}
