/*
 * Checks KpTrendWithMpa's bar chart of daily blood pressure averages. The three rows saved to the
 * result table hold systolic, diastolic and pulse in mmHg and beats. With is_mmHg false the
 * pressures are shown in kPa, while the pulse keeps its own scale.
 */
package evvavik.ui.trend;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.TREND_TYPE;
import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class KpTrendWithMpaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void save(String when, int sys, int dia, int pulse) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", sys);
        cv.put("diastonic", dia);
        cv.put("heartrate", pulse);
        DBConnection.saveDb(context, cv, "result_data_db_");
    }

    /** Bars of each day's averages; pressures in kPa (mmHg / 7.5), the pulse as it is. */
    @Test
    public void dailyAveragesAsKpaBars() {
        ProductRef.userId = 0;
        ProductRef.is_mmHg = false;
        // Day mode turns the two readings of the first day into one averaged bar.
        ProductRef.modeShow = TRENDMODE.DAY.ordinal();
        save("2024-03-01 08:00", 120, 80, 60);
        save("2024-03-01 20:00", 150, 90, 70);
        save("2024-03-02 08:00", 135, 75, 66);

        KpTrendWithMpa page = new KpTrendWithMpa();
        // The trend type must be set before getView, which then returns a BarChart instead of a
        // line chart.
        page.setTrendType(TREND_TYPE.BAR);
        BarChart chart = (BarChart) page.getView(context, 480, 600);
        // The static unit flag is set back to true once the chart is built, so later tests do not
        // start in kPa.
        ProductRef.is_mmHg = true;

        BarDataSet sys = chart.getData().getDataSetByIndex(0);
        assertEquals(2, sys.getEntryCount());
        // The first day's systolic values 120 and 150 average to 135 mmHg; 135 / 7.5 = 18.0 kPa.
        assertEquals(18.0f, sys.getYVals().get(0).getVal(), 1e-4);
        assertEquals("SYS(kPa)", sys.getLabel());
        // Data set 2 is the pulse: 60 and 70 average to 65, with no unit conversion.
        assertEquals(65.0f, chart.getData().getDataSetByIndex(2).getYVals().get(0).getVal(), 1e-4);
    }
}
