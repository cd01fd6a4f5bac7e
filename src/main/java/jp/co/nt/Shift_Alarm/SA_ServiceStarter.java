/*
 * After the device finishes booting, this receiver starts the alarm service with the restart
 * action when the first alarmtbl row has runflg 1, so the alarm cleared by the reboot is scheduled
 * again.
 */
package jp.co.nt.Shift_Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SA_ServiceStarter extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
	if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
		if(Shift_Alarm_Helper.getInstance()==null){
			Shift_Alarm_Helper.createInstance(context);
		}
		if(getRunFlg() == 1){
			Intent serviceIntent = new Intent(context, Shift_Alarm_Service.class);
			serviceIntent.setAction("restart");
			context.startService(serviceIntent);
			Log.v("Starter","BOOT");
		}
	} 
}

private int getRunFlg(){
	int run = 0;
	
	Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
	SQLiteDatabase db=helper.getWritableDatabase();
	
	String sql="SELECT runflg FROM alarmtbl";
	Cursor cursor = db.rawQuery(sql,null);
	
	// An empty table leaves run at 0, so nothing starts before any alarm has been saved.
	if (cursor.getCount() > 0){
		cursor.moveToFirst();
		run = cursor.getInt(0);
	}
	cursor.close();
	db.close();
	
	return run;
}

}
