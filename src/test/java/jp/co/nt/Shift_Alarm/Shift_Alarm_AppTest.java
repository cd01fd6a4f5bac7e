package jp.co.nt.Shift_Alarm;

import static org.hamcrest.CoreMatchers.endsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What the app does after launch, each run from the screens as its user runs it, then the scheduling
 * rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class Shift_Alarm_AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Shift_Alarm_Top top;
	private Intent settingIntent;

	@Before
	public void setUp() {
		// The helper is a process-wide singleton: point it at this test's fresh database.
		Shift_Alarm_Helper.createInstance(app);
	}

	/** Leaves alarmtbl's one row as an earlier run of the app would; the exec date is 1/1. */
	private void seed(int baseH, int baseM, int shift, int direction, int run, int execH, int execM) {
		// Deleting first keeps alarmtbl at one row at most, so the row() helper and the reads
		// after it see only this row.
		Shift_Alarm_Helper.getInstance().getWritableDatabase().execSQL("DELETE FROM alarmtbl");
		Shift_Alarm_Helper.getInstance().getWritableDatabase().execSQL("INSERT INTO alarmtbl VALUES (?,?,?,?,?,?,?,?)",
				new Object[]{baseH, baseM, shift, direction, run, "1/1", execH, execM});
	}

	/** alarmtbl's row, its columns joined by commas; empty when there is none. */
	private String row() {
		Cursor c = Shift_Alarm_Helper.getInstance().getWritableDatabase().rawQuery("SELECT * FROM alarmtbl", null);
		String s = "";
		if (c.moveToFirst()) {
			// All eight columns are read as text, so a NULL column shows as "null", as in
			// startAlarm's expected row.
			for (int i = 0; i < 8; i++) s += (i > 0 ? "," : "") + c.getString(i);
		}
		c.close();
		return s;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on the view past the long press timeout, then lifts it. */
	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Both events carry the same down time so the view treats them as one gesture; the
		// one-second wait lets the posted long press run before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Taps Setting on a new top screen and opens the screen that it asks for. */
	private ActivityController<Shift_Alarm_Setting> openSetting() {
		top = Robolectric.setupActivity(Shift_Alarm_Top.class);
		top.findViewById(R.id.btnSET).performClick();
		// Taking the request from the shadow keeps it, so returnResult can send the result back
		// under the same intent.
		settingIntent = shadowOf(top).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Shift_Alarm_Setting.class, settingIntent).setup();
	}

	/** Hands the settings screen's result back to the top screen. */
	private void returnResult(Shift_Alarm_Setting setting) {
		shadowOf(top).receiveResult(settingIntent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
	}

	private Shift_Alarm_Service run(Intent intent) {
		// Flags 0 and start id 1 stand for a plain first start.
		Shift_Alarm_Service service = Robolectric.buildService(Shift_Alarm_Service.class, intent).create().startCommand(0, 1).get();
		// Lets work the service posted to the main looper finish before the test checks anything.
		idle();
		return service;
	}

	private Shift_Alarm_Service run(String action) {
		return run(new Intent(app, Shift_Alarm_Service.class).setAction(action));
	}

	/** The next service intent that the app started, past the top screen's bind; null when none. */
	private Intent nextStarted() {
		Intent intent;
		// The top screen's bind shows up among the started services, so it is skipped.
		do intent = shadowOf(app).getNextStartedService();
		while (intent != null && ISA_BindService.class.getName().equals(intent.getAction()));
		return intent;
	}

	/** Runs the service with the next intent that the app started. */
	private void runStarted(String action) {
		Intent intent = nextStarted();
		assertEquals(action, intent.getAction());
		run(intent);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	/** Schedules from the stored exec time, then fires that alarm as the system would. */
	private Shift_Alarm_Service ring() {
		// The shadow player fails on a data source it has no media info for, so the alarm sound is
		// registered before anything is scheduled.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm1),
				new ShadowMediaPlayer.MediaInfo());
		run("restart");
		// The pending intent's saved intent is what the system would deliver when the alarm fires.
		return run(shadowOf(alarm().operation).getSavedIntent());
	}

	/** Now, moved by the given minutes, at the start of its minute. */
	private static Calendar minutesFromNow(int minutes) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** The alarm is set at that minute, and alarmtbl holds it with runflg 1. */
	private void assertScheduled(Calendar expected) {
		// Cutting the trigger time to whole seconds drops its milliseconds, e.g. 1700000000789
		// becomes 1700000000000, so only the date and time are compared.
		assertEquals(expected.getTime().toString(), new Date(alarm().triggerAtTime / 1000 * 1000).toString());
		// Month, day, hour and minute are stored unpadded: 7:05 on 3/9 ends the row as
		// ",1,3/9,7,5".
		assertThat(row(), endsWith(",1," + (expected.get(Calendar.MONTH) + 1) + "/" + expected.get(Calendar.DATE)
				+ "," + expected.get(Calendar.HOUR_OF_DAY) + "," + expected.get(Calendar.MINUTE)));
	}

	/** What the top screen shows: ON, OFF or neither. */
	private String onOff() {
		return (top.findViewById(R.id.tvON).getVisibility() == View.VISIBLE ? "ON" : "")
				+ (top.findViewById(R.id.tvOFF).getVisibility() == View.VISIBLE ? "OFF" : "");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void openSettingScreen() {
		seed(9, 30, 10, 1, 1, 6, 5);
		Shift_Alarm_Setting setting = openSetting().get();
		TimePicker base = setting.findViewById(R.id.tpBase);
		assertEquals("9:30", base.getCurrentHour() + ":" + base.getCurrentMinute());
		assertEquals("10", text(setting, R.id.etShift));
		assertEquals(R.id.rdoLose, ((RadioGroup) setting.findViewById(R.id.rdoGrDirection)).getCheckedRadioButtonId());
		// A stored runflg of 1 leaves only Stop enabled.
		assertFalse(setting.findViewById(R.id.btnStart).isEnabled());
		assertTrue(setting.findViewById(R.id.btnStop).isEnabled());
		assertEquals("1/1 6:05", text(setting, R.id.tvExecDate) + " " + text(setting, R.id.tvExecHH) + ":" + text(setting, R.id.tvExecMM));
	}

	@Test
	public void keepShiftAtMost60() {
		EditText shift = openSetting().get().findViewById(R.id.etShift);
		shift.requestFocus();
		shift.setText("75");
		// The shift is clamped when focus leaves the field; an empty field is left empty.
		shift.clearFocus();
		assertEquals("60", shift.getText().toString());
		shift.requestFocus();
		shift.setText("");
		shift.clearFocus();
		assertEquals("", shift.getText().toString());
	}

	@Test
	public void startAlarm() {
		Calendar base = minutesFromNow(0);
		Shift_Alarm_Setting setting = openSetting().get();
		TimePicker picker = setting.findViewById(R.id.tpBase);
		picker.setCurrentHour(base.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(base.get(Calendar.MINUTE));
		((EditText) setting.findViewById(R.id.etShift)).setText("10");
		setting.findViewById(R.id.rdoLose).performClick();
		setting.findViewById(R.id.btnStart).performClick();
		assertTrue(setting.isFinishing());
		// Pressing Start stores only base, shift and direction; runflg and the exec columns stay
		// NULL until the service runs.
		assertEquals(base.get(Calendar.HOUR_OF_DAY) + "," + base.get(Calendar.MINUTE) + ",10,1,null,null,null,null", row());
		runStarted("start");
		// A base time that is now counts as past: tomorrow.
		base.add(Calendar.DATE, 1);
		assertScheduled(base);
		returnResult(setting);
		assertEquals("ON", onOff());
	}

	@Test
	public void stopAlarm() {
		seed(7, 0, 10, 1, 1, 7, 0);
		run("restart");
		Shift_Alarm_Setting setting = openSetting().get();
		setting.findViewById(R.id.btnStop).performClick();
		assertTrue(setting.isFinishing());
		runStarted("stop");
		assertNull(alarm());
		// Column 4 is runflg.
		assertEquals("0", row().split(",")[4]);
		returnResult(setting);
		assertEquals("OFF", onOff());
	}

	@Test
	public void leaveSettingsUnchanged() {
		seed(7, 0, 10, 1, 0, 7, 0);
		String before = row();
		Shift_Alarm_Setting setting = openSetting().get();
		((EditText) setting.findViewById(R.id.etShift)).setText("30");
		setting.findViewById(R.id.btnBack).performClick();
		assertTrue(setting.isFinishing());
		assertNull(nextStarted());
		assertEquals(before, row());
	}

	@Test
	public void resetAllSettings() {
		seed(7, 0, 10, 1, 1, 7, 0);
		run("restart");
		String before = row();
		top = Robolectric.setupActivity(Shift_Alarm_Top.class);
		longPress(top.findViewById(R.id.btnSET));
		// The long press opens only the dialog, not the settings screen too.
		assertNull(shadowOf(top).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(nextStarted());
		assertEquals(before, row());
		assertEquals("ON", onOff());

		// This time the long click goes straight to the listener, and only the positive button
		// resets.
		top.findViewById(R.id.btnSET).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		runStarted("delete");
		assertNull(alarm());
		assertEquals("", row());
		assertEquals("", onOff());
		assertEquals("設定を初期化しました。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringAndMoveToNextDay() {
		seed(7, 0, 10, 1, 1, 7, 0);
		Shift_Alarm_Service service = ring();
		assertTrue(service.player.isPlaying());
		assertEquals(R.raw.alarm1, shadowOf(service.player).getSourceResId());
		// Lose: the next day at 7:00 plus 10 minutes.
		Calendar next = minutesFromNow(0);
		next.add(Calendar.DATE, 1);
		next.set(Calendar.HOUR_OF_DAY, 7);
		next.set(Calendar.MINUTE, 10);
		assertScheduled(next);

		// A sticky restart brings no intent (here, one without an action): no crash, and the alarm stays.
		run((Intent) null);
		assertScheduled(next);
	}

	@Test
	public void silenceRingingSound() {
		seed(7, 0, 10, 1, 1, 7, 0);
		Shift_Alarm_Service service = ring();
		// With no bound service, Stop does nothing.
		Robolectric.setupActivity(Shift_Alarm_Top.class).findViewById(R.id.btnStop).performClick();
		assertTrue(service.player.isPlaying());

		// Lets the top screen's bind reach this running service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ISA_BindService.class.getName()).setPackage(app.getPackageName()),
				new ComponentName(app, Shift_Alarm_Service.class), service.onBind(null));
		top = Robolectric.setupActivity(Shift_Alarm_Top.class);
		// Delivers the connection to the top screen before Stop is pressed.
		idle();
		top.findViewById(R.id.btnStop).performClick();
		assertFalse(service.player.isPlaying());
	}

	@Test
	public void rearmAfterReboot() {
		seed(7, 0, 10, 1, 0, 7, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(nextStarted());

		// runflg 1, and the stored exec time is now: it counts as past, so tomorrow.
		Calendar exec = minutesFromNow(0);
		seed(7, 0, 10, 1, 1, exec.get(Calendar.HOUR_OF_DAY), exec.get(Calendar.MINUTE));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		runStarted("restart");
		exec.add(Calendar.DATE, 1);
		assertScheduled(exec);
	}

	@Test
	public void refreshOpenSettingScreen() {
		seed(7, 5, 10, 1, 0, 6, 0);
		ActivityController<Shift_Alarm_Setting> controller = openSetting();
		Shift_Alarm_Setting screen = controller.get();
		run("start");
		String[] stored = row().split(",");
		// The screen pads the minute to two digits, while the stored row keeps 5.
		assertEquals(stored[5] + " 7:05", text(screen, R.id.tvExecDate) + " " + text(screen, R.id.tvExecHH) + ":" + text(screen, R.id.tvExecMM));

		// Once the screen is closed, activityflg is 0 and nothing is written.
		controller.pause().stop().destroy();
		seed(8, 9, 10, 1, 0, 6, 0);
		run("start");
		// The closed screen still shows its earlier minute, not the newly seeded 9.
		assertEquals("05", text(screen, R.id.tvExecMM));
	}

	@Test
	public void scheduleTodayWhileTimeIsAhead() {
		Calendar ahead = minutesFromNow(2);
		// Two minutes ahead, so the time is still ahead if the clock passes into the next minute
		// while the test runs.
		seed(ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE), 10, 1, 0, 7, 0);
		run("start");
		assertScheduled(ahead);
		seed(7, 0, 10, 1, 1, ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE));
		run("restart");
		assertScheduled(ahead);
	}

	@Test
	public void shiftCrossesMidnight() {
		// Gain 10 from 0:05 the next day gives 23:55 today.
		seed(0, 5, 10, -1, 1, 0, 5);
		ring();
		Calendar next = minutesFromNow(0);
		next.set(Calendar.HOUR_OF_DAY, 23);
		next.set(Calendar.MINUTE, 55);
		assertScheduled(next);
	}
}
