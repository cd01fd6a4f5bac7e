/*
 * Launches the top screen the way the launcher would, then checks that it shows today's date as
 * year/month/day and that both the ON and OFF labels are hidden.
 */
package jp.co.nt.Shift_Alarm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the launcher opens Shift_Alarm_Top.
 */
@RunWith(RobolectricTestRunner.class)
public class Shift_Alarm_TopTest {

	@Test
	public void launchTopScreen() {
		Shift_Alarm_Top top = Robolectric.setupActivity(Shift_Alarm_Top.class);
		Calendar today = Calendar.getInstance();
		// Calendar months count from zero, so one is added, and no part is zero-padded; for
		// example, MONTH 2 with day 5 ends in "/3/5".
		String ymd = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
		TextView tvYMD = (TextView) top.findViewById(R.id.tvYMD);
		System.out.println("Shift_Alarm_Top shows " + tvYMD.getText());
		assertEquals(ymd, tvYMD.getText().toString());
		// INVISIBLE is asserted exactly, so a label that is GONE also fails.
		assertEquals(View.INVISIBLE, top.findViewById(R.id.tvON).getVisibility());
		assertEquals(View.INVISIBLE, top.findViewById(R.id.tvOFF).getVisibility());
	}
}
