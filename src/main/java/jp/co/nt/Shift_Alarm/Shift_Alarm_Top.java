/*
 * Main screen of the alarm app: it shows today's date and whether the stored alarm is on or off,
 * reading the runflg column of alarmtbl through a shared database helper singleton. onCreate makes
 * the helper if none exists before dispOnOff first reads it, and onDestroy releases it again.
 * Tapping the settings button opens the settings screen, and a RESULT_OK return re-reads the flag.
 * A long press asks for confirmation, then sends a "delete" action to the service, empties the
 * table and refreshes the labels. The activity also binds to the service so the stop button can
 * call stopPlayer through the binder.
 */
package jp.co.nt.Shift_Alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class Shift_Alarm_Top extends Activity
{
	// OFF表示
	TextView off;
	// ON表示
	TextView on;
	// 日付表示用TextView
	TextView tv;
	// サービスへのバインド
	private ISA_BindService binder = null;
	// サービスとのコネクション
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = ISA_BindService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		on = (TextView) findViewById(R.id.tvON);
		off = (TextView) findViewById(R.id.tvOFF);
		// 今日の日付を表示する
		tv = (TextView) findViewById(R.id.tvYMD);
		// tv must already be assigned here, because setToday writes into it.
		setToday();

		// DBヘルパの生成(シングルトン)
		if(Shift_Alarm_Helper.getInstance() == null)
			Shift_Alarm_Helper.createInstance(this);

		// オン・オフを表示する
		dispOnOff();
		// SettingボタンをタッチしたときにアラームのSetting画面を表示する
		Button btn = (Button) findViewById(R.id.btnSET);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// インテントからサブ画面を起動する
				Intent intent = new Intent(Shift_Alarm_Top.this, Shift_Alarm_Setting.class);
				// Request code 0 is never checked on return, and only the result code decides
				// whether the labels are refreshed.
				startActivityForResult(intent, 0);
			}
		});
		// Settingボタンロングクリックでアラーム設定初期化
		final AlertDialog dialog =
			new AlertDialog.Builder(this)
				.setTitle("設定を初期化します")
				.setPositiveButton("実行", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// サービスにアラームをキャンセルする
						Intent intent = new Intent(Shift_Alarm_Top.this, Shift_Alarm_Service.class);
						intent.setAction("delete");
						// The "delete" action is sent before the rows are removed, and dispOnOff
						// runs after deleteTbl, so both labels end up hidden on the emptied table.
						startService(intent);
						// テーブルの設定値を削除する
						deleteTbl();
						// ON・OFFを再表示
						dispOnOff();
						Toast.makeText(Shift_Alarm_Top.this, "設定を初期化しました。", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				})
				.create();

		btn.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				dialog.show();
				// Returning true consumes the long press, so the click does not also open the settings screen.
				return true;
			}
		});

		// サービスとバインドする
		Intent intent = new Intent(ISA_BindService.class.getName());
		// Android 5 and later refuse an implicit service intent, so the app's own package is named.
		intent.setPackage(getPackageName());
		// Binding is asynchronous, so binder stays null until onServiceConnected runs.
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);

		// プレイヤーを停止するボタン(デバグ用とも言える)
		Button btn1 = (Button) findViewById(R.id.btnStop);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// サービス未接続なら何もしない
				if (binder == null) {
					// A tap before the connection exists, or after a disconnect, is ignored rather
					// than dereferencing a null binder.
					return;
				}
				try {
					binder.stopPlayer();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 設定画面より受け取る
		if(resultCode == Activity.RESULT_OK) {
			dispOnOff();
		}
	}

	/**
	 * DBよりON・OFF情報を取得して表示する
	 */
	private void dispOnOff()
	{
		// DBより設定情報を取得する
		Shift_Alarm_Helper alm_hlp = Shift_Alarm_Helper.getInstance();
		// Each call opens the database and closes it at the end, so the helper must already have
		// been created in onCreate.
		SQLiteDatabase sdb = alm_hlp.getWritableDatabase();
		String sql = "SELECT runflg FROM alarmtbl";
		Cursor c = sdb.rawQuery(sql, null);

		if(c.getCount() > 0)
		{
			c.moveToFirst();			// 最初の1件で固定
			// Only the first row counts, and a runflg other than 0 or 1 leaves both labels as they
			// were.
			switch(c.getInt(0))
			{
			case 0:
				on.setVisibility(View.INVISIBLE);
				off.setVisibility(View.VISIBLE);
				break;
			case 1:
				on.setVisibility(View.VISIBLE);
				off.setVisibility(View.INVISIBLE);
				break;
			}
		}
		else
		{
			// データがなければ何も表示しない
			if(c.getCount() == 0)
			{
				on.setVisibility(View.INVISIBLE);
				off.setVisibility(View.INVISIBLE);
			}
		}
		c.close();
		// DBクローズ
		sdb.close();
	}

	/*
	 * 設定ロングクリック時にテーブルを初期化する
	 * レコードをすべて削除する
	 */
	private void deleteTbl()
	{
		// DBより設定情報を取得する
		Shift_Alarm_Helper alm_hlp = Shift_Alarm_Helper.getInstance();
		SQLiteDatabase sdb = alm_hlp.getWritableDatabase();
		String sql = "DELETE FROM alarmtbl";
		sdb.execSQL(sql);
		// DBクローズ
		sdb.close();
	}

	/**
	 * 日付を表示する
	 */
	private void setToday()
	{
		// 今日の日付を表示する
		final Calendar today = Calendar.getInstance();
		final int y = today.get(Calendar.YEAR);
		final int m = today.get(Calendar.MONTH);
		final int d = today.get(Calendar.DAY_OF_MONTH);
		// MONTH is zero-based, so 11 is shown as 12; no zero padding is added to month or day.
		tv.setText(y + "/" + (m + 1) + "/" + d);
	}

	@Override
	protected void onDestroy()
	{
		// The stop button can no longer be used once the activity is unbound. A later onCreate
		// will make a new helper, because releaseInstance empties the singleton.
		super.onDestroy();
		// アンバインドする
		unbindService(conn);
		// DBヘルパの破棄(シングルトン)
		Shift_Alarm_Helper.releaseInstance();
	}
}
