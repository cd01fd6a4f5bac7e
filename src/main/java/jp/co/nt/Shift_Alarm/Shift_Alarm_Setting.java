/*
 * Screen where the user sets the base time, the shift minutes and the direction, and starts or
 * stops the alarm. On creation it sets activitytbl's flag to 1 and loads alarmtbl's first row into
 * the widgets, enabling only Start or only Stop according to runflg; onDestroy sets the flag back
 * to 0. Start replaces the saved settings and sends the start action to the service, Stop sends
 * stop, and both finish with RESULT_OK. The next-run views are static so that a broadcast receiver
 * can update them while this screen is open.
 */
package jp.co.nt.Shift_Alarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

public class Shift_Alarm_Setting extends Activity{
	
	private static TimePicker baseTime;
	private static EditText shiftTime;
	private static RadioGroup shiftDirection;
	private static Button start,stop;
	public static TextView execDate,execTimeHH,execTimeMM;
	
	
@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.operation);
	
	baseTime = (TimePicker)findViewById(R.id.tpBase);
	shiftTime = (EditText)findViewById(R.id.etShift);
	shiftDirection = (RadioGroup)findViewById(R.id.rdoGrDirection);
	start = (Button)findViewById(R.id.btnStart);
	stop = (Button)findViewById(R.id.btnStop);
	
	execDate = (TextView)findViewById(R.id.tvExecDate);
	execTimeHH = (TextView)findViewById(R.id.tvExecHH);
	execTimeMM = (TextView)findViewById(R.id.tvExecMM);
	
	baseTime.setIs24HourView(true);
	
	dispSetting();

	shiftTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When focus leaves the shift field, values above 60 are set to 60; an empty field is
			// left as it is.
			if(hasFocus==false){
				String text = shiftTime.getText().toString();
				if(text.length() > 0 && Integer.parseInt(text) > 60){
					shiftTime.setText("60");
				}
			}
		}
	});
	
	start.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Saving must come first, because the service reads these settings from alarmtbl when
			// it handles start.
			saveDB();
			
			// Schedule the alarm
			Intent intent = new Intent(Shift_Alarm_Setting.this,Shift_Alarm_Service.class);
			intent.setAction("start");
			startService(intent);		
			
			Intent intentBack = new Intent();
			setResult(RESULT_OK,intentBack);
			finish();
		}
	});
	
	stop.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
	
			Intent intent = new Intent(Shift_Alarm_Setting.this,Shift_Alarm_Service.class);
			intent.setAction("stop");
			startService(intent);
			
			Intent intentBack = new Intent();
			setResult(RESULT_OK,intentBack);
			finish();
			
		}
	});
	
	Button back = (Button)findViewById(R.id.btnBack);
	back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
}

private void dispSetting(){
	// Calls getInstance without creating the helper, so it must already exist when this screen
	// opens.
	Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
	SQLiteDatabase db=helper.getWritableDatabase();
	
	Cursor cursor = db.rawQuery("SELECT activityflg FROM activitytbl",null);
	
	// Inserts the single flag row on first use; otherwise sets the flag to 1.
	if(cursor.getCount() > 0){
		db.execSQL("UPDATE activitytbl SET activityflg = 1;");
	}
	else if(cursor.getCount() == 0){
		db.execSQL("INSERT INTO activitytbl (activityflg) VALUES (1);");
	}
	
	String sql="SELECT "+Shift_Alarm_Helper.COLUMN_BASE_H+","
			+Shift_Alarm_Helper.COLUMN_BASE_M+","
			+Shift_Alarm_Helper.COLUMN_SHIFT+","
			+Shift_Alarm_Helper.COLUMN_DIRECTION;
			sql+=","+Shift_Alarm_Helper.COLUMN_RUNFLG+","
			+Shift_Alarm_Helper.COLUMN_EXEC_MD;
			sql+=","+Shift_Alarm_Helper.COLUMN_EXEC_HH+","
			+Shift_Alarm_Helper.COLUMN_EXEC_MM;
	sql+=" FROM "+Shift_Alarm_Helper.TABLE_NAME;

	cursor.close();
	cursor = db.rawQuery(sql,null);
	
	if (cursor.getCount() > 0){

		cursor.moveToFirst();
		baseTime.setCurrentHour(cursor.getInt(0));
		baseTime.setCurrentMinute(cursor.getInt(1));
		shiftTime.setText(String.valueOf(cursor.getInt(2)));

		// Direction -1 checks Gain and 1 checks Lose; any other value leaves the radio group
		// unchanged.
		switch(cursor.getInt(3)){
		case -1:
			shiftDirection.check(R.id.rdoGain);
			break;
		case 1:
			shiftDirection.check(R.id.rdoLose);			
			break;
		}
		
		// A stored runflg of 1 means an alarm is scheduled, so only Stop is usable; 0 allows only
		// Start.
		switch(cursor.getInt(4)){
		case 0:
			start.setEnabled(true);
			stop.setEnabled(false);			
			break;
		case 1:
			start.setEnabled(false);
			stop.setEnabled(true);			
			break;
		}

		execDate.setText(cursor.getString(5));
		execTimeHH.setText(String.valueOf(cursor.getInt(6)));
		execTimeMM.setText(String.format("%1$02d", cursor.getInt(7)));
		
	}
	
	cursor.close();
	db.close();
}

private void saveDB(){
	Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
	SQLiteDatabase db=helper.getWritableDatabase();
	
	// Deleting first keeps alarmtbl at one row. The new row has null runflg and run-time columns
	// until the service writes them.
	db.execSQL("DELETE FROM "+Shift_Alarm_Helper.TABLE_NAME);
	String sql="INSERT INTO "+Shift_Alarm_Helper.TABLE_NAME+" (";
	sql+=Shift_Alarm_Helper.COLUMN_BASE_H+","
			+Shift_Alarm_Helper.COLUMN_BASE_M+","
			+Shift_Alarm_Helper.COLUMN_SHIFT+","
			+Shift_Alarm_Helper.COLUMN_DIRECTION+") VALUES (";
	sql+=baseTime.getCurrentHour();
	sql+=", "+baseTime.getCurrentMinute();
	// The shift time is user input, so it is bound rather than concatenated
	sql+=", ?";
	// Gain stores -1 so that the daily shift makes the alarm earlier; Lose stores 1 so that it
	// makes it later.
	switch (shiftDirection.getCheckedRadioButtonId()){
	case R.id.rdoGain:
		sql+=", -1";
		break;
	case R.id.rdoLose:
		sql+=", 1";
		break;
	}
	sql+=");";

	db.execSQL(sql, new Object[]{shiftTime.getText().toString()});
	db.close();
}

@Override
public void onDestroy() {
	super.onDestroy();
	Shift_Alarm_Helper helper = Shift_Alarm_Helper.getInstance();
	SQLiteDatabase db=helper.getWritableDatabase();
	
	// Clearing the flag stops the information receiver from writing into this screen's views once
	// the screen is gone.
	db.execSQL("UPDATE activitytbl SET activityflg = 0;");
	
	db.close();
	
}
}
