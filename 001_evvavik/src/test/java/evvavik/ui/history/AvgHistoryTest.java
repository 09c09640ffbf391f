/*
 * Robolectric tests of AvgHistory's grouping of readings. Setup points KdRef at the DTT product
 * and stores three readings over two days through DBConnection. Each test sets kd_Avg_mode before
 * initData fills the static ProductRef.resultDataAdpter. Day mode gives one row per day, and a tap
 * copies that day's maximum and minimum into ProductRef and switches the screen. Week mode folds
 * both days into a single row.
 */
package evvavik.ui.history;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

@RunWith(RobolectricTestRunner.class)
public class AvgHistoryTest {
    private ListActivity activity;

    @Before
    public void saveReadingsOfTwoDays() {
        // A bare ListActivity is enough as the context that KdRef, the page and the database calls
        // take.
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        KdRef.init(activity);
        KdRef.setProduct(KdRef.PRODUCT.DTT);
        ProductRef.userId = 0;
        // userId and Scale are static ProductRef state that other tests change, so setup sets them
        // again before every test.
        ProductRef.Scale = true;
        // Wednesday and Thursday of one week, tenths of a degree
        save("2024-03-06 08:00", 250);
        save("2024-03-06 12:00", 290);
        save("2024-03-07 08:00", 270);
    }

    private void save(String when, int celsius) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", celsius);
        // The second column holds the same reading in Fahrenheit tenths: 250 gives 250*9/5+320 =
        // 770, that is 77.0 °F for 25.0 °C.
        cv.put("diastonic", celsius * 9 / 5 + 320);
        DBConnection.saveDb(activity, cv, KdRef.getDatabaseName());
    }

    /** One row a day, newest first; a tap shows that day's maximum and minimum. */
    @Test
    public void dayRowsOpenAverageResult() {
        ProductRef.kd_Avg_mode = 0;
        AvgHistory page = new AvgHistory(activity);
        page.initData();

        assertEquals(2, ProductRef.resultDataAdpter.getCount());
        // Rows are newest first, so position 1 is 2024-03-06; its readings 250 and 290 give 290 as
        // Systolic and 250 as Diastolic.
        page.onListItemClick(null, null, 1, 1);
        assertEquals(290, ProductRef.Systolic);
        assertEquals(250, ProductRef.Diastolic);
        assertEquals(SCREEN_TYPE.RESULT_AVG.ordinal(), ProductRef.screen_type);
    }

    /** In week mode both days fall into one row spanning them. */
    @Test
    public void weekModeGroupsTheWeek() {
        ProductRef.kd_Avg_mode = 1;
        new AvgHistory(activity).initData();

        assertEquals(1, ProductRef.resultDataAdpter.getCount());
        DataBank week = (DataBank) ProductRef.resultDataAdpter.getItem(0);
        // The week row's diastonic is 250, the lowest of the three readings, and its date and time
        // fields hold the first and last day of the span.
        assertEquals(250, week.getDiastonic());
        assertEquals("2024-03-06", week.getDate());
        assertEquals("2024-03-07", week.getTime());
    }
}
