/*
 * Opens the app's SQLite database and creates its two tables: alarmtbl for the alarm settings and
 * next run time, and activitytbl for a single flag. The helper is kept as a process-wide
 * singleton. getInstance returns null until createInstance is called, so each receiver and the
 * service create it when it is null before use, and releaseInstance clears it.
 */
package jp.co.nt.Shift_Alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Shift_Alarm_Helper extends SQLiteOpenHelper{
	
	private static final String DB_NAME = "alarmdb";
	private static final int DB_VERSION = 1;

	public static final String TABLE_NAME = "alarmtbl";
	public static final String COLUMN_BASE_H = "basetime_h";
	public static final String COLUMN_BASE_M = "basetime_m";
	public static final String COLUMN_SHIFT = "shifttime";
	public static final String COLUMN_DIRECTION = "shiftdirection";
	public static final String COLUMN_RUNFLG = "runflg";
	public static final String COLUMN_EXEC_MD = "execdate";
	public static final String COLUMN_EXEC_HH = "exectime_hh";
	public static final String COLUMN_EXEC_MM = "exectime_mm";
	
	private static final String CREATE_TABLE_SQL= 
	"create table " + TABLE_NAME + " ("
	+ COLUMN_BASE_H +" integer, "
	+ COLUMN_BASE_M +" integer,"
	+ COLUMN_SHIFT +" integer,"
	+ COLUMN_DIRECTION +" integer,"
	+ COLUMN_RUNFLG +" integer,"
	+ COLUMN_EXEC_MD +" text,"
	+ COLUMN_EXEC_HH +" integer,"
	+ COLUMN_EXEC_MM +" integer"
	+ ");";
	
	private static final String CREATE_TABLE_SQL2=
	" create table activitytbl (activityflg integer);";
	
	private static Shift_Alarm_Helper instance=null;

	private Shift_Alarm_Helper(Context context){
		super(context,DB_NAME,null,DB_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// Runs only when the database file does not exist yet, so both tables are created
		// together.
		db.execSQL(CREATE_TABLE_SQL);
		db.execSQL(CREATE_TABLE_SQL2);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		
	}
	
	public static Shift_Alarm_Helper getInstance(){
		return instance;
	}
	
	/**
	 * Replaces any existing instance rather than reusing it.
	 */
	public static void createInstance(Context contex){
		instance = new Shift_Alarm_Helper(contex);
	}
	
	public static void releaseInstance(){
		instance = null;
	}
}
