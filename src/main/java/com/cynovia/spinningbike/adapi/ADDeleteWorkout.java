/*
 * Deletes selected workouts on the server and then locally. delete stores the start times and
 * callback and posts a runnable. The runnable formats each time as a GMT string and asks ADSession
 * to delete them. On a success response it removes the matching History rows for the current
 * account before passing the response on. One instance is shared through sharedSession, so the
 * pending list and callback belong to whoever called delete last.
 */
package com.cynovia.spinningbike.adapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.cynovia.spinningbike.ADSQLiteOpenHelper;
import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDeleteWorkout {



    private static ADDeleteWorkout SHARED_INSTANCE = null;

    /**
     * Start times in epoch milliseconds. The runnable reads them to build the request, and the
     * server callback reads them again to build the local delete.
     */
    private List<Long> mDeleteItems = new ArrayList<Long>();

    private ADSession.ResponseCallback mCallback = null;

    Context mContext = null;

    public ADDeleteWorkout(Context context) {
        mContext = context;
    }

    /**
     * Locks on the passed context, so callers with different contexts do not share the lock. Later
     * calls ignore ctx and return the instance built with the first caller's context.
     */
    public static ADDeleteWorkout sharedSession(Context ctx) {
        synchronized (ctx) {
            if (SHARED_INSTANCE == null) {
                SHARED_INSTANCE = new ADDeleteWorkout(ctx);
            }
        }

        return SHARED_INSTANCE;
    }

    /**
     * A new call before the posted runnable runs replaces the list and callback, so the earlier
     * request's items are not sent. new Handler() binds to the calling thread's Looper, so this
     * must be called from a thread that has one.
     */
    public synchronized void delete(Collection<Long> startTimes, ADSession.ResponseCallback callback) {
        mCallback = callback;
        mDeleteItems.clear();
        mDeleteItems.addAll(startTimes);
        Handler h = new Handler();
        h.post(mDeleteRunnable);
    }

    private Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {

            String appName = mContext.getString(R.string.app_name_for_api);
            JSONArray sportDatas = new JSONArray();
            for (Long item : mDeleteItems) {
                JSONObject sportData = new JSONObject();
                try {
                    // Tran from timestamp to startTime
                    sportData.put("app", appName);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Formatting in GMT gives the same string form the pull side parses; for
                    // example 0 becomes 1970-01-01 00:00:00.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    String startTime = sdf.format(new Date(item));
                    sportData.put("startTime", startTime);

                    sportDatas.put(sportData);
                } catch (JSONException e) {
                }
            }


            // With nothing to send, no request is made and the callback gets success true with a
            // message, so callers can treat it as a finished delete.
            if (sportDatas.length() == 0) {
                if ( mCallback != null ) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("success", true);
                        response.put("message", mContext.getString(R.string.no_items_selected_));
                    } catch (JSONException e) {

                    }

                    mCallback.call(ADSession.sharedSession(mContext), response);
                }
                return;
            }

            ADSession.sharedSession(mContext).deleteSportData(sportDatas, new ADSession.ResponseCallback() {
                @Override
                public void call(ADSession session, JSONObject response) {
                    // A null response skips the local delete but is still passed to the callback
                    // below.
                    if ( response != null ) {
                        try {
                            boolean success = response.getBoolean("success");
                            if ( success ) {

                                // 成功時將 SQLite 內的資料一併清除。
                                ADSQLiteOpenHelper dbHelper = new ADSQLiteOpenHelper(mContext);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();

                                // Each start time is written straight into the list, so 1000 and
                                // 2000 give IN ( 1000,2000 ); only the account is a bound
                                // argument.
                                String sql = String.format("Delete FROM History WHERE Account = ? AND StartTime IN ( %s )"
                                        , TextUtils.join(",", mDeleteItems)
                                        );
                                db.execSQL(sql, new Object[] { ADSettings.getInstance().getAccount() });

                                db.close();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if ( mCallback != null ) {
                        mCallback.call(session, response);
                    }
                }
            });
        }
    };



}
