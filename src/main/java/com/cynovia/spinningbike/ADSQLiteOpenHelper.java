/*
 * One shared helper, built lazily on the application context, creates the History table from
 * ADHistoryEntry's statement on first open; every version change drops that table and creates it
 * again, so its rows do not survive an upgrade.
 */
package com.cynovia.spinningbike;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynovia.spinningbike.baidu.ADHistoryEntry;

/**
 * The app's database "app-device.db" (the file that ui/ADDatabaseAdapter opens too), holding the
 * History table with its Duration column.
 */
public class ADSQLiteOpenHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "app-device.db";
	
	public static final int DATABASE_VERSION = 2;
	
	private static ADSQLiteOpenHelper mInstance = null;
	
	public ADSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static synchronized ADSQLiteOpenHelper getInstance(Context context) {
		// Checked under the class lock so that callers on different threads get the same instance.
		if (mInstance == null) {
			mInstance = new ADSQLiteOpenHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ADHistoryEntry.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ADHistoryEntry.DROP_SQL);
		onCreate(db);
	}
}
