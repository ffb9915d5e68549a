/*
 * Names the History table and its columns and builds the SQL to create and drop it. Implementing
 * BaseColumns adds the inherited _ID and _COUNT name constants.
 */
package com.cynovia.spinningbike.baidu;

import android.provider.BaseColumns;

public abstract class ADHistoryEntry implements BaseColumns {
	public static final String TABLE_NAME = "History";
	public static final String COLUMN_NAME_ACCOUNT = "Account";
	public static final String COLUMN_NAME_DISTANCE = "Distance";

	public static final String COLUMN_NAME_START_TIME = "StartTime";
	public static final String COLUMN_NAME_END_TIME = "EndTime";
	public static final String COLUMN_NAME_DURATION = "Duration";
	public static final String COLUMN_NAME_CALORIES = "Calories";
	public static final String COLUMN_NAME_AVERAGE_SPEED = "AverageSpeed";
	public static final String COLUMN_NAME_MACHINE_TYPE = "MachineType";

	public static final String COLUMN_NAME_UPLOADED = "Uploaded";

	/**
	 * The key spans Account, StartTime and EndTime, so one account may hold many rows only if
	 * their time pairs differ. IF NOT EXISTS makes this do nothing on an existing table, so a
	 * schema change needs DROP_SQL run first.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COLUMN_NAME_ACCOUNT
			+ " VARCHAR NOT NULL , "
			+ COLUMN_NAME_DISTANCE
			+ " FLOAT NOT NULL , "
			+ COLUMN_NAME_START_TIME
			+ " DOUBLE NOT NULL ,"
			+ COLUMN_NAME_END_TIME
			+ " DOUBLE NOT NULL , "
			+ COLUMN_NAME_DURATION
			+ " INTEGER NOT NULL, "
			+ COLUMN_NAME_CALORIES
			+ " INTEGER NOT NULL , "
			+ COLUMN_NAME_AVERAGE_SPEED
			+ " FLOAT NOT NULL , "
			+ COLUMN_NAME_MACHINE_TYPE
			+ " INTEGER NOT NULL , "
			+ COLUMN_NAME_UPLOADED
			+ " BOOL NOT NULL ,"
			+ "PRIMARY KEY ("
			+ COLUMN_NAME_ACCOUNT
			+ ", "
			+ COLUMN_NAME_START_TIME + ", " + COLUMN_NAME_END_TIME + "))";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
