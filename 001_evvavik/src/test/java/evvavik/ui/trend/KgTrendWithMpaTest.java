/*
 * Checks KgTrendWithMpa's line chart for glucose rows, read from the kg result table.
 * ProductRef.KGUNIT chooses between the mg/dL column (systonic) and the mmol/L column (diastonic),
 * and each column stores its value times 10. ProductRef.modeShow chooses between one point per
 * reading and one point per day.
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
import evvavik.ou21010518.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class KgTrendWithMpaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void saveThreeReadings() {
        ProductRef.userId = 0;
        // Rows as SaveResult stores them: mg/dL and mmol/L, both times 10.
        save("2024-03-01 08:00", 900, 50);
        // Two readings fall on the first day, so day mode has something to reduce.
        save("2024-03-01 19:00", 1800, 100);
        save("2024-03-02 08:00", 1260, 70);
    }

    private void save(String when, int mg, int mmol) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", mg);
        cv.put("diastonic", mmol);
        // The table name must match the one KgTrendWithMpa queries.
        DBConnection.saveDb(context, cv, "kg_result_data_db_");
    }

    private LineDataSet line() {
        // Each call builds a new chart from the database, so it picks up the current KGUNIT and
        // modeShow.
        LineChart chart = (LineChart) new KgTrendWithMpa().getView(context, 480, 600);
        return chart.getData().getDataSetByIndex(0);
    }

    /** Each reading in the chosen unit, oldest first; the day view keeps each day's highest. */
    @Test
    public void readingsInChosenUnitAndDailyHighest() {
        ProductRef.KGUNIT = true;
        ProductRef.modeShow = TRENDMODE.TIME.ordinal();
        LineDataSet mg = line();
        assertEquals("Glucose(mg/dL)", mg.getLabel());
        assertEquals(3, mg.getEntryCount());
        // The oldest row, 900, is divided by 10 to give 90 mg/dL.
        assertEquals(90f, mg.getYVals().get(0).getVal(), 1e-4);

        ProductRef.KGUNIT = false;
        ProductRef.modeShow = TRENDMODE.DAY.ordinal();
        LineDataSet day = line();
        assertEquals(2, day.getEntryCount());
        // On the first day the mmol/L values are 50 and 100; the higher one, 100, becomes 10.0.
        assertEquals(10.0f, day.getYVals().get(0).getVal(), 1e-4);
        // The second day's only value, 70, becomes 7.0.
        assertEquals(7.0f, day.getYVals().get(1).getVal(), 1e-4);
    }
}
