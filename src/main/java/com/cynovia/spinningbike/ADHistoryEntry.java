/*
 * Holds the History table's name, its column names, and the SQL that creates and drops it. The
 * history adapters build their queries from these names.
 */
package com.cynovia.spinningbike;

import android.provider.BaseColumns;

public abstract class ADHistoryEntry implements BaseColumns {
	public static final String TABLE_NAME = "History";
	public static final String COLUMN_NAME_ACCOUNT = "Account";
	public static final String COLUMN_NAME_DISTANCE = "Distance";
	public static final String COLUMN_NAME_START_TIME = "StartTime";
	public static final String COLUMN_NAME_END_TIME = "EndTime";
	public static final String COLUMN_NAME_CALORIES = "Calories";
	public static final String COLUMN_NAME_AVERAGE_SPEED = "AverageSpeed";
	public static final String COLUMN_NAME_MACHINE_TYPE = "MachineType";
	public static final String COLUMN_NAME_UPLOADED = "Uploaded";

	/**
	 * A ride is keyed by account, start time and end time together, so inserting the same ride
	 * twice for one account violates the key. Times are declared DOUBLE, while the adapters read
	 * them with getLong.
	 */
	public static final String CREATE_SQL = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
					+ COLUMN_NAME_ACCOUNT + " VARCHAR NOT NULL , "
					+ COLUMN_NAME_DISTANCE + " FLOAT NOT NULL , "
					+ COLUMN_NAME_START_TIME + " DOUBLE NOT NULL ,"
					+ COLUMN_NAME_END_TIME + " DOUBLE NOT NULL , "
					+ COLUMN_NAME_CALORIES + " INTEGER NOT NULL , "
					+ COLUMN_NAME_AVERAGE_SPEED + " FLOAT NOT NULL , "
					+ COLUMN_NAME_MACHINE_TYPE + " INTEGER NOT NULL , "
					+ COLUMN_NAME_UPLOADED + " BOOL NOT NULL ,"
					+ "PRIMARY KEY " + "(" + COLUMN_NAME_ACCOUNT + ", "
					+ COLUMN_NAME_START_TIME + ", " + COLUMN_NAME_END_TIME
					+ ")" + ")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;
}
