/*
 * Background service that schedules the daily alarm, plays its sound and stores the next run time.
 * Each start intent carries an action. The start, restart and interval actions reload the settings
 * from alarmtbl and compute the next firing time. They set a one-shot RTC_WAKEUP alarm whose
 * PendingIntent starts this service again with interval, save that time with runflg 1, and
 * broadcast so the screen can refresh. The stop action cancels the alarm and clears runflg; delete
 * only cancels. Binding returns a stub whose stopPlayer stops the current sound.
 */
package jp.co.nt.Shift_Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import java.util.Calendar;

public class Shift_Alarm_Service extends Service {
	
	PendingIntent pi;
	AlarmManager alarmManager;
	MediaPlayer player;
	int soundId;
	
	int base_h,base_m,shift_t,shift_d,exec_h,exec_m;
	
	/**
	 * Any exception from stop is swallowed, including a null player before the first alarm has
	 * played.
	 */
	private ISA_BindService.Stub binder = new ISA_BindService.Stub(){
		@Override
		public void stopPlayer() throws RemoteException {
			try{
			player.stop();
			}catch (Exception e) {
			
			}
		}
	};
	
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		// A sticky restart after the process was killed brings no intent; the alarm set earlier stands.
		if(intent == null || intent.getAction() == null) return;

		// The wake lock turns the screen on while playback begins and is released as soon as start
		// returns.
		if(intent.getAction().equals("interval")){
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);			
			PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP 
					, "Shift_Alarm_Service");
			wl.acquire();
			
			// Play the alarm sound, releasing the previous day's player first
			if(player != null) player.release();
			player = MediaPlayer.create(this,R.raw.alarm1);
			player.start();
			
			wl.release();
		}
		
		if (Shift_Alarm_Helper.getInstance() == null){
			Shift_Alarm_Helper.createInstance(this);
		}
		
		Intent i = new Intent();
		i.setClassName("jp.co.nt.Shift_Alarm", "jp.co.nt.Shift_Alarm.Shift_Alarm_Service");

		i.setAction("interval");
		// Request code 0 and an identical intent give back the same PendingIntent on every call,
		// which lets stop and delete cancel the alarm set by an earlier call.
		pi = PendingIntent.getService(this,0,i,0);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);				

		if((intent.getAction().equals("start")) || (intent.getAction().equals("restart"))
				|| (intent.getAction().equals("interval"))) {
			getSetting();

			Calendar cal = Calendar.getInstance();
			if(intent.getAction().equals("start")){
				// Times are compared as HHMM numbers. With base 7:30 and the time now 8:00, 730 <=
				// 800, so the alarm moves to 7:30 tomorrow; an equal time also goes to tomorrow.
				if(base_h*100+base_m <= cal.get(Calendar.HOUR_OF_DAY)*100+cal.get(Calendar.MINUTE)){
					cal.add(Calendar.DAY_OF_MONTH,1);
				}
				cal.set(Calendar.HOUR_OF_DAY,base_h);
				cal.set(Calendar.MINUTE,base_m);
			}
			else if(intent.getAction().equals("restart")){
				// A restart after boot reuses the saved run time exec_h:exec_m without applying
				// the shift again.
				if(exec_h*100+exec_m <= cal.get(Calendar.HOUR_OF_DAY)*100+cal.get(Calendar.MINUTE)){
					cal.add(Calendar.DAY_OF_MONTH,1);
				}
				cal.set(Calendar.HOUR_OF_DAY,exec_h);
				cal.set(Calendar.MINUTE,exec_m);
			}
			else if(intent.getAction().equals("interval")){
				// Each interval firing moves one day ahead from the saved run time, shifted by
				// shift_t times shift_d minutes. With 7:00, shift 10 and direction -1, the next
				// alarm is 6:50 tomorrow.
				cal.add(Calendar.DAY_OF_MONTH,1);
				cal.set(Calendar.HOUR_OF_DAY,exec_h);
				cal.set(Calendar.MINUTE,exec_m);
				cal.add(Calendar.MINUTE,shift_t * shift_d);
			}
			cal.set(Calendar.SECOND,0);

			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			setDBExecTime(cal);
			
			Intent intentInfo = new Intent("jp.co.nt.Shift_Alarm.InfomationReceiver");
			sendBroadcast(intentInfo);
		}
		else if(intent.getAction().equals("stop")){
			alarmManager.cancel(pi);
			changeFlg();
		}
		else if(intent.getAction().equals("delete")){
			alarmManager.cancel(pi);
		}
}
	
	private void getSetting(){
		Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
		SQLiteDatabase db=helper.getWritableDatabase();
		
		String sql="SELECT "+Shift_Alarm_Helper.COLUMN_BASE_H+","
				+Shift_Alarm_Helper.COLUMN_BASE_M+","
				+Shift_Alarm_Helper.COLUMN_SHIFT;
		sql+=","+Shift_Alarm_Helper.COLUMN_DIRECTION+","
				+Shift_Alarm_Helper.COLUMN_EXEC_HH+","
				+Shift_Alarm_Helper.COLUMN_EXEC_MM;
		sql+=" FROM "+Shift_Alarm_Helper.TABLE_NAME+";";

		Cursor cursor = db.rawQuery(sql,null);

			cursor.moveToFirst();
				base_h=cursor.getInt(0);
				base_m=cursor.getInt(1);
				shift_t=cursor.getInt(2);
				shift_d=cursor.getInt(3);
				exec_h=cursor.getInt(4);
				exec_m=cursor.getInt(5);

		cursor.close();
		db.close();
	}
	
	private void setDBExecTime(Calendar cal){
		Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
		SQLiteDatabase db=helper.getWritableDatabase();
 
		String sql="UPDATE "+Shift_Alarm_Helper.TABLE_NAME+" SET ";
		sql+=Shift_Alarm_Helper.COLUMN_EXEC_HH+" = "+cal.get(Calendar.HOUR_OF_DAY);
		sql+=","+Shift_Alarm_Helper.COLUMN_EXEC_MM+" = "+cal.get(Calendar.MINUTE);
		// The date is stored as month/day without padding, for example 3/5. Because the UPDATE has
		// no WHERE clause, every row's runflg becomes 1.
		sql+=","+Shift_Alarm_Helper.COLUMN_EXEC_MD+" = '"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DATE)+"'";
		sql+=","+Shift_Alarm_Helper.COLUMN_RUNFLG+" = 1;";
		db.execSQL(sql);

		db.close();
		
	}

	@Override
	public IBinder onBind(Intent intent) {

		   return binder;
	}
	
	private void changeFlg(){
		Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
		SQLiteDatabase db=helper.getWritableDatabase();
		 
		String sql="UPDATE "+Shift_Alarm_Helper.TABLE_NAME+" SET ";
		sql+=Shift_Alarm_Helper.COLUMN_RUNFLG+" = 0;";
		db.execSQL(sql);

		db.close();
	}	
}
