/*
 * Uploads the current account's History rows that are not yet marked uploaded, and marks them once
 * the server reports success. push posts a runnable that reads the rows in start-time order. It
 * turns each row into a JSON object of string values plus the client and meter ids from
 * ADSpinningBikeController, and sends them all in one call. The start times actually sent are
 * remembered, so the later update touches only those rows and not rows added meanwhile. No
 * callback is offered; the result shows only in the Uploaded column.
 */
package com.cynovia.spinningbike.adapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.cynovia.spinningbike.ADSQLiteOpenHelper;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.api.ADSpinningBikeController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADPushWorkoutToIConsole {
    private static ADPushWorkoutToIConsole SHARED_INSTANCE = null;

    Context mContext = null;

    public ADPushWorkoutToIConsole(Context context) {
        mContext = context;
    }

    public static ADPushWorkoutToIConsole sharedSession(Context ctx) {
        synchronized (ctx) {
            if (SHARED_INSTANCE == null) {
                SHARED_INSTANCE = new ADPushWorkoutToIConsole(ctx);
            }
        }

        return SHARED_INSTANCE;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the query and request start later on
     * that thread, which must have one.
     */
    public synchronized void push() {
        Handler h = new Handler();
        h.post(mPushRunnable);
    }

    private Runnable mPushRunnable = new Runnable() {
        @Override
        public void run() {

            ADSQLiteOpenHelper dbHelper = new ADSQLiteOpenHelper(mContext);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Uploaded = 0 selects rows never pushed or whose upload was not confirmed by a
            // success response.
            String sqlToSelectSportDatas = "SELECT Distance, StartTime, EndTime, Calories, AverageSpeed, MachineType FROM History WHERE Account = ? AND Uploaded = 0 ORDER BY StartTime";
            Cursor c = db.rawQuery(sqlToSelectSportDatas, new String[] { ADSettings.getInstance().getAccount() } );

            JSONArray sportDatas = new JSONArray();
            // Bind arguments for the final UPDATE: the account first, then one start time for each
            // row that made it into the JSON array.
            final List<Object> sentRows = new ArrayList<Object>();
            sentRows.add(ADSettings.getInstance().getAccount());


            //app的唯一标识
            String appName = mContext.getString(R.string.app_name_for_api);
            while ( c.moveToNext() ) {
                float distance = c.getFloat(0); //总距离
                long startTime = c.getLong(1);  //开始时间
                long endTime = c.getLong(2); //结束事件
                int calories = c.getInt(3); //使用的卡路里
                float avgSpeed = c.getFloat(4); //平均速度
                int machineType = c.getInt(5); //机器类型

                // Tran from timestamp to startTime
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // GMT keeps the string in the same form the pull side parses.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String startTimeString = sdf.format(new Date(startTime));

                // Truncates to whole seconds: 90500 ms between start and end gives 90.
                int durationSecond = (int)((endTime-startTime)/1000);
                JSONObject sportData = new JSONObject();
                try {
                    //每条信息数据的MAP对象
                    sportData.put("app", appName);
                    // put mache_type key
                    sportData.put("mType", String.valueOf(machineType));
                    // put start_time key
                    sportData.put("startTime", startTimeString);
                    // put durationSecond key
                    sportData.put("durationSecond", String.valueOf(durationSecond));
                    // put distance key
                    sportData.put("distance", String.valueOf(distance));
                    // put calories key
                    sportData.put("calories", String.valueOf(calories));
                    // put avgSpeed key
                    sportData.put("avgSpeed", String.valueOf(avgSpeed));

                    //自己数据封装
                    sportData.put("ClientID", ADSpinningBikeController.getInstance().getmClientId());
                    sportData.put("MeterID", ADSpinningBikeController.getInstance().getmMeterId());
                    sportData.put("iApp", "5");

                    //组装成一整个list数据
                    sportDatas.put(sportData);
                    // Added only after the object is in the array, so a row whose JSON failed is
                    // neither sent nor marked.
                    sentRows.add(startTime);
                } catch (JSONException e) {

                }
            }
            c.close();
            db.close();

            // With nothing pending, no request is made.
            if ( sportDatas.length() == 0 ) {
                return;
            }

            ADSession.sharedSession(mContext).pushSportData(sportDatas, new ADSession.ResponseCallback() {
                @Override
                public void call(ADSession session, JSONObject response) {
                    // A null response reaches the generic catch below and leaves the rows
                    // unmarked, so a later push sends them again.
                    try {
                        // Update Uploaded field if response callback is true
                        boolean success = response.getBoolean("success");
                        if ( success ) {
                            ADSQLiteOpenHelper dbHelper = new ADSQLiteOpenHelper(mContext);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // The placeholder count is sentRows.size() - 1 because the first entry
                            // is the account. Two sent rows give IN ( ?,? ) with the arguments
                            // account, t1, t2.
                            String sql = String.format("UPDATE History SET Uploaded = 1 WHERE Account = ? AND StartTime IN ( %s )"
                                    , TextUtils.join(",", Collections.nCopies(sentRows.size() - 1, "?")));
                            db.execSQL(sql, sentRows.toArray());
                            db.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };



}
