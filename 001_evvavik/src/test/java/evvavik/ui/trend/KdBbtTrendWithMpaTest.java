/*
 * Builds KdBbtTrendWithMpa's line chart from rows saved into the BBT database and checks the
 * day-mode points. In that mode the systonic column holds hundredths of a degree, and each day is
 * reduced to its earliest reading.
 */
package evvavik.ui.trend;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class KdBbtTrendWithMpaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void save(String when, int celsius) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", celsius);
        // The table name comes from KdRef for the BBT product, the same name the chart reads from.
        DBConnection.saveDb(context, cv, KdRef.getDatabaseName(KdRef.PRODUCT.BBT));
    }

    /** A day's point is its first (waking) reading, in hundredths of a degree. */
    @Test
    public void dayModeTakesFirstReadingOfDay() {
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        ProductRef.userId = 0;
        ProductRef.modeShow = TRENDMODE.DAY.ordinal();
        // The evening reading of the first day is saved before its morning reading. The point must
        // therefore be picked by time, not by insertion order.
        save("2024-03-01 21:00", 3710);
        save("2024-03-01 06:30", 3652);
        save("2024-03-02 06:40", 3668);

        LineChart chart = (LineChart) new KdBbtTrendWithMpa().getView(context, 480, 600);

        LineDataSet set = chart.getData().getDataSetByIndex(0);
        assertEquals(2, set.getEntryCount());
        // 3652 hundredths becomes 36.52; the evening 37.10 of the same day is not used.
        assertEquals(36.52f, set.getYVals().get(0).getVal(), 1e-4);
        // The second day has a single reading, 3668, which becomes 36.68.
        assertEquals(36.68f, set.getYVals().get(1).getVal(), 1e-4);
    }
}
