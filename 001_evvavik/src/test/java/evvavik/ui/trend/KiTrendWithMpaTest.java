/*
 * Checks KiTrendWithMpa's line chart built from two forehead readings. The test covers the point
 * order, the statistics-based axis range, and the Fahrenheit conversion chosen by the "ki_unit"
 * preference. @Before stores the rows in tenths of a degree, newer first, so that any ordering
 * must come from the chart's query.
 */
package evvavik.ui.trend;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class KiTrendWithMpaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void saveTwoReadings() {
        ProductRef.userId = 0;
        ProductRef.modeShow = TRENDMODE.TIME.ordinal();
        KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
        // The newer reading is stored first, so oldest-first output shows that the rows are
        // sorted.
        save("2024-03-02 08:00:00", 375);
        save("2024-03-01 08:00:00", 365);
    }

    private void save(String when, int tenths) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", tenths);
        // The table suffix is the FOREHEAD mode's name, matching the SelectMode set above.
        DBConnection.saveDb(context, cv, "ki_result_data_db_" + KiRef.MODE.FOREHEAD);
    }

    private LineDataSet line(LineChart chart) {
        return chart.getData().getDataSetByIndex(0);
    }

    /** Rows come oldest first, and the axis spans three deviations around the mean. */
    @Test
    public void chartFromSavedRowsWithStatistics() {
        LineChart chart = (LineChart) new KiTrendWithMpa().getView(context, 480, 600);

        // 365 tenths becomes 36.5, and it comes first even though it was saved second.
        assertEquals(36.5f, line(chart).getYVals().get(0).getVal(), 1e-4);
        assertEquals(37.5f, line(chart).getYVals().get(1).getVal(), 1e-4);
        assertEquals(4, chart.getData().getXValCount());
        // The mean of 36.5 and 37.5 is 37.0 and the standard deviation is 0.5, so three deviations
        // give 38.5 above and 35.5 below.
        assertEquals(38.5f, chart.getAxisLeft().getAxisMaxValue(), 1e-4);
        assertEquals(35.5f, chart.getAxisLeft().getAxisMinValue(), 1e-4);
    }

    @Test
    public void fahrenheitPreferenceConvertsReadings() {
        // Writing false to the unit preference switches the chart to Fahrenheit.
        SharedPrefsUtil.putValue(context, "ki_unit", false);
        LineChart chart = (LineChart) new KiTrendWithMpa().getView(context, 480, 600);

        // 36.5 × 9/5 + 32 = 97.7.
        assertEquals(97.7f, line(chart).getYVals().get(0).getVal(), 1e-3);
        assertEquals("Temperature(\u2109)", line(chart).getLabel());
    }
}
