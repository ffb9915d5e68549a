/*
 * Wraps a SQLite file of workout records behind one SQLiteOpenHelper that is shared by the whole
 * process. open() must run before any insert or query, because they all use mDatabase; close()
 * releases it and open() must run again before further use. Each query filters by the account
 * currently held in ADSettings and by start time, which is turned into "YYYY/MM/DD HH:MM:SS" text
 * and compared as text. The aggregate methods return one row holding average speed, total
 * distance, total calories and total duration; the list methods return one row for each workout.
 */
package ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynovia.spinningbike.ADSettings;

public class ADDatabaseAdapter {

	/**
	 * Database creation SQL statement
	 */
	private static final String DATABASE_CREATE =
			"create table sportdata ("
			+ "id integer primary key autoincrement, "
			+ "machine_type text, "
			+ "date text, "
			+ "start_time text,"
			+ "end_time text,"
			+ "time_minute text,"
			+ "time_second text,"
			+ "distance float,"
			+ "calories integer,"
			+ "avg_speed float, "
			+ "uploaded integer"
			+ ");";

	// If you change the database schema, you must increment the database
	// version.
	private static final int DATABASE_VERSION = 2;

	/**
	 * Insert and query statements use these as column names, so each one must exist in the History
	 * table or SQLite raises an error when the statement runs.
	 */
	public static String KEY_MACHINE_TYPE = "MachineType";
	public static String KEY_DATE = "date";
	public static String KEY_START_TIME = "StartTime";
	public static String KEY_END_TIME = "EndTime";
	public static String KEY_TIME_MINUTE = "time_minute";
	public static String KEY_TIME_SECOND = "time_second";
	public static String KEY_DISTANCE = "Distance";
	public static String KEY_CALORIES = "Calories";
	public static String KEY_AVG_SPEED = "AverageSpeed";
	public static String KEY_ACCOUNT = "Account";
	public static String KEY_UPLOADED = "Uploaded";

	public static String DATABASE_NAME = "app-device.db"; // database name

	/**
	 * Table used by every insert and query in this class.
	 */
	private static String DATABASE_TABLE = "History"; // table name

	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper helper;

		/**
		 * Synchronized lazy creation means every adapter shares one helper, built with the Context
		 * of the first caller.
		 */
		public static synchronized DatabaseHelper getInstance(Context context) {
			if (helper == null)
				helper = new DatabaseHelper(context);
			return helper;
		}

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet; the table definition comes from
			// ADHistoryEntry.CREATE_SQL.
			db.execSQL(com.cynovia.spinningbike.baidu.ADHistoryEntry.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}

	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 */
	public ADDatabaseAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Open the database, creating it if needed.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public synchronized ADDatabaseAdapter open() throws SQLException {
		mDatabaseHelper = DatabaseHelper.getInstance(mCtx);
		// Creates the file on first use, which triggers onCreate, and throws SQLiteException if
		// the database cannot be opened for writing.
		mDatabase = mDatabaseHelper.getWritableDatabase();
		return this;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Close the database.
	 */
	public void close() {
		if (mDatabase != null) {
			mDatabase.close();
		}
		// After this, any query throws NullPointerException until open() is called again.
		mDatabase = null;
	}

	public long createSportData(String machine_type, String date,
			String start_time, String end_time, String time_minute,
			String time_second, float distance, int calories, float avg_speed) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MACHINE_TYPE, machine_type);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_START_TIME, start_time);
		initialValues.put(KEY_END_TIME, end_time);
		initialValues.put(KEY_TIME_MINUTE, time_minute);
		initialValues.put(KEY_TIME_SECOND, time_second);
		initialValues.put(KEY_DISTANCE, distance);
		initialValues.put(KEY_CALORIES, calories);
		initialValues.put(KEY_AVG_SPEED, avg_speed);

		// insert returns the new row id, or -1 when the insert fails.
		return mDatabase.insert(DATABASE_TABLE, null, initialValues);
	}

	public Cursor getAllSportData() {

		return mDatabase.query(DATABASE_TABLE, new String[] { KEY_ACCOUNT,
				KEY_MACHINE_TYPE, KEY_DATE, KEY_START_TIME, KEY_END_TIME,
				KEY_TIME_MINUTE, KEY_TIME_SECOND, KEY_DISTANCE, KEY_CALORIES,
				KEY_AVG_SPEED, KEY_UPLOADED }, null,
				null, null, null, "date asc, start_time asc");
	}

	public Cursor getMonthData(String yearText, String monthText) {

		// The next month is computed but the query keeps the given month
		int nextMonth = Integer.parseInt(monthText);
		nextMonth++;
		// Integer.parseInt throws NumberFormatException unless both arguments are plain digits,
		// even though the query only uses them as text.
		int year = Integer.parseInt(yearText);

		if (nextMonth > 12) {
			// 年 +1
			int nextYear = year + 1;
		}

		// The inner select turns StartTime, taken as milliseconds, into UTC text (e.g.
		// 1000000000000 gives 2001/09/09 01:46:40) and names EndTime-StartTime time_minute, so the
		// outer SUM totals that difference in StartTime's units rather than reading a stored
		// column.
		String sqlstr = "SELECT AVG(" + KEY_AVG_SPEED + ")," + "SUM("
		+ KEY_DISTANCE + ")," + "SUM(" + KEY_CALORIES + ")," + "SUM("
		+ KEY_TIME_MINUTE + ") " + "FROM (SELECT " + KEY_AVG_SPEED
		+ "," + KEY_DISTANCE + "," + KEY_CALORIES + "," + KEY_ACCOUNT
		+ ",(EndTime-StartTime) as  time_minute"
		+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA from "
		+ DATABASE_TABLE + " WHERE " + " " + KEY_ACCOUNT + " = ?"
		+ " AND (  StartTimeA BETWEEN ?"
		+ " AND ?" + ")   )";

		Log.e("sqlstr", sqlstr);

		// Bounds compare as text, so monthText must be zero-padded: "2024/03/01" sorts before
		// "2024/03/01 00:00:00", so midnight is included, and "/31 23:59:59" also closes shorter
		// months because no later date in that month exists. A null account binds as the text
		// "null".
		return mDatabase.rawQuery(sqlstr, new String[] {
				String.valueOf(ADSettings.getInstance().getAccount()),
				yearText + "/" + monthText + "/01",
				yearText + "/" + monthText + "/31 23:59:59" });
	}
	
	public Cursor getMonthDataList(String yearText, String monthText) {
		
		// The next month is computed but the query keeps the given month
		int nextMonth = Integer.parseInt(monthText);
		nextMonth++;
		int year = Integer.parseInt(yearText);
		
		if (nextMonth > 12) {
			// 年 +1
			int nextYear = year + 1;
		}
		
		
		// Gives the same filter as getMonthData but returns the matching rows themselves; no ORDER
		// BY is given, so row order is whatever SQLite produces.
		String sqlstr = "SELECT " + KEY_ACCOUNT + "," + KEY_MACHINE_TYPE + "," + KEY_START_TIME + "," + KEY_END_TIME + "," +
				"(EndTime-StartTime) as  time_minute"  + "," + KEY_CALORIES + "," + KEY_DISTANCE + "," + KEY_CALORIES + "," + KEY_AVG_SPEED 
				+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
				+ " from " + DATABASE_TABLE + " WHERE " + " " + KEY_ACCOUNT + " = ?"
				+ " AND (  StartTimeA BETWEEN ?" 
				 + " AND ?" + ")   ";
		
		Log.e("sqlstr", sqlstr);
		
		return mDatabase.rawQuery(sqlstr, new String[] {
				String.valueOf(ADSettings.getInstance().getAccount()),
				yearText + "/" + monthText + "/01",
				yearText + "/" + monthText + "/31 23:59:59" });
	}

	public Cursor getWeekData(String startDate, String endDate) {
		String sqlstr = "SELECT AVG(" + KEY_AVG_SPEED + ")," + "SUM("
		+ KEY_DISTANCE + ")," + "SUM(" + KEY_CALORIES + ")," + "SUM("
		+ KEY_TIME_MINUTE + ") " + "FROM (SELECT " + KEY_AVG_SPEED
		+ "," + KEY_DISTANCE + "," + KEY_CALORIES + "," + KEY_ACCOUNT
		+ ",(EndTime-StartTime) as  time_minute"
		+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA from "
		+ DATABASE_TABLE + " WHERE " + " " + KEY_ACCOUNT + " = ?"
		+ " AND (  StartTimeA BETWEEN ?"
		+ " AND ?" + ")   )";

		Log.e("sqlstr", sqlstr);

		// Dates must be "yyyy/MM/dd" to compare as text; endDate is stretched to its last second,
		// e.g. "2024/03/04" to "2024/03/10 23:59:59" covers seven whole days.
		return mDatabase.rawQuery(sqlstr, new String[] {
				String.valueOf(ADSettings.getInstance().getAccount()),
				String.valueOf(startDate), endDate + " 23:59:59" });

		}

	public Cursor getWeekDatalist(String startDate, String endDate) {
		String sqlstr = "SELECT " + KEY_ACCOUNT + "," + KEY_MACHINE_TYPE + "," + KEY_START_TIME + "," + KEY_END_TIME + "," +
				"(EndTime-StartTime) as  time_minute"  + "," + KEY_CALORIES + "," + KEY_DISTANCE + "," + KEY_CALORIES + "," + KEY_AVG_SPEED 
				+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
				+ " from " + DATABASE_TABLE + " WHERE " + " " + KEY_ACCOUNT + " = ?"
				+ " AND (  StartTimeA BETWEEN ?" 
				 + " AND ?" + ")   ";
		
		Log.e("sqlstr", sqlstr);
		
		// Takes the same bounds as getWeekData and returns the individual rows instead of totals.
		return mDatabase.rawQuery(sqlstr, new String[] {
				String.valueOf(ADSettings.getInstance().getAccount()),
				String.valueOf(startDate), endDate + " 23:59:59" });
	}
	
	public Cursor getDayData(String startDate, String endDate) {
		String sqlstr = "SELECT AVG(" + KEY_AVG_SPEED + ")," + "SUM("
		+ KEY_DISTANCE + ")," + "SUM(" + KEY_CALORIES + ")," + "SUM("
		+ KEY_TIME_MINUTE + ") " + "FROM (SELECT " + KEY_AVG_SPEED
		+ "," + KEY_DISTANCE + "," + KEY_CALORIES + "," + KEY_ACCOUNT
		+ ",(EndTime-StartTime) as  time_minute"
		+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA from "
		+ DATABASE_TABLE + " WHERE " + " " + KEY_ACCOUNT + " = ?"
		+ " AND (  StartTimeA BETWEEN ?"
		+ " AND ?" + ")   )";

		Log.e("sqlstr", sqlstr);

		// Both bounds come from startDate, e.g. "2024/03/05" to "2024/03/05 23:59:59", so the
		// result covers that single day whatever endDate is.
		return mDatabase.rawQuery(sqlstr, new String[] {
				String.valueOf(ADSettings.getInstance().getAccount()),
				String.valueOf(startDate), startDate + " 23:59:59" });
		}

	public Cursor getDayDatalist(String startDate, String endDate) {
			String sqlstr = "SELECT " + KEY_ACCOUNT + "," + KEY_MACHINE_TYPE + "," + KEY_START_TIME + "," + KEY_END_TIME + "," +
					"(EndTime-StartTime) as  time_minute"  + "," + KEY_CALORIES + "," + KEY_DISTANCE + "," + KEY_CALORIES + "," + KEY_AVG_SPEED 
					+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
					+ " from " + DATABASE_TABLE + " WHERE " + " " + KEY_ACCOUNT + " = ?"
					+ " AND (  StartTimeA BETWEEN ?" 
					 + " AND ?" + ")   ";
			
			Log.e("sqlstr", sqlstr);
			
			// Uses the same single-day bounds as getDayData and returns one row for each workout
			// that started on startDate.
			return mDatabase.rawQuery(sqlstr, new String[] {
					String.valueOf(ADSettings.getInstance().getAccount()),
					String.valueOf(startDate), startDate + " 23:59:59" });
	}

}
