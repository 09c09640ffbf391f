/*
 * Checks AlarmDataBase.alarmString for both clock formats: hour 20 gives 20:05 or 08:05 PM, hour 0
 * gives 12:00 AM, and an alarm built without a time gives an empty string.
 */
package evvavik.com.frame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmDataBaseTest {

	/** An alarm row's {hour, minute} in the 24-hour and the 12-hour form. */
	@Test
	public void alarmStringFollowsThe12Or24HourSetting() {
		assertEquals("20:05", new AlarmDataBase(0, new int[]{20, 5}, true).alarmString(true));
		assertEquals("08:05 PM", new AlarmDataBase(0, new int[]{20, 5}, true).alarmString(false));
		assertEquals("12:00 AM", new AlarmDataBase(0, new int[]{0, 0}).alarmString(false));
		assertEquals("", new AlarmDataBase(0).alarmString(true));
	}
}
