/*
 * Broadcast receiver that refreshes the next-alarm date and time shown on the setting screen. It
 * reads activitytbl first. Only when that flag is 1, which the setting screen writes while it is
 * open, does it load the first alarmtbl row and write it into the screen's static text views.
 */
package jp.co.nt.Shift_Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SA_ServiceInfomation extends BroadcastReceiver {
	
int eTimeH = 0;
int eTimeM;
int actFlg = 0;
String eDate = "";

@Override
public void onReceive(Context context, Intent intent) {
	if(Shift_Alarm_Helper.getInstance()==null){
		Shift_Alarm_Helper.createInstance(context);
	}
	
	getActFlg();
	
	if(actFlg == 1){
		getDateTime();
		
		Shift_Alarm_Setting.execDate.setText(eDate);
		Shift_Alarm_Setting.execTimeHH.setText(String.valueOf(eTimeH));
		// Minutes are zero-padded to two digits, so 5 shows as 05; hours are not padded.
		Shift_Alarm_Setting.execTimeMM.setText(String.format("%1$02d",eTimeM));
	}
}

private void getActFlg(){
	Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
	SQLiteDatabase db=helper.getWritableDatabase();
	
	String sql="SELECT activityflg FROM activitytbl";
	Cursor cursor = db.rawQuery(sql,null);
	
	// With no rows, actFlg keeps its current value, which is 0 on a new receiver.
	if (cursor.getCount() > 0){
		cursor.moveToFirst();
		actFlg=cursor.getInt(0);
	}
	cursor.close();
	db.close();
}

private void getDateTime(){
	Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
	SQLiteDatabase db=helper.getWritableDatabase();
	
	String sql="SELECT execdate,exectime_hh,exectime_mm FROM alarmtbl";
	Cursor cursor = db.rawQuery(sql,null);
	
	if (cursor.getCount() > 0){
		cursor.moveToFirst();
		eDate = cursor.getString(0);
		eTimeH = cursor.getInt(1);
		eTimeM = cursor.getInt(2);
	}
	cursor.close();
	db.close();
}
}
