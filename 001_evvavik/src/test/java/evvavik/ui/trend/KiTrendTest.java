/*
 * Checks the axis bounds that KiTrend's AChartEngine renderer takes from saved forehead readings.
 * Two rows in tenths of a degree are stored in the forehead table, and initData then builds the
 * dataset and the renderer from them.
 */
package evvavik.ui.trend;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.ContentValues;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class KiTrendTest {

    /** The renderer shows the first eight points and keeps five degrees above and below. */
    @Test
    public void rendererBoundsFollowSavedReadings() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.userId = 0;
        ProductRef.Scale = true;
        ProductRef.modeShow = TRENDMODE.TIME.ordinal();
        // The selected mode picks the table, so it must match the table suffix used in the save
        // below.
        KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
        for (String[] row : new String[][] {{"2024-03-01 08:00", "361"}, {"2024-03-02 08:00", "372"}}) {
            ContentValues cv = new ContentValues();
            cv.put("mydatetime", row[0]);
            cv.put("systonic", Integer.parseInt(row[1]));
            // The table name ends with the FOREHEAD mode's name, the same table that SelectMode
            // points KiTrend at.
            DBConnection.saveDb(activity, cv, "ki_result_data_db_" + KiRef.MODE.FOREHEAD);
        }

        KiTrend trend = new KiTrend();
        trend.initData(activity);
        // Both saved rows become points of the single series.
        assertEquals(2, trend.getChartDataset().getSeriesAt(0).getItemCount());
        XYMultipleSeriesRenderer renderer = trend.getRenderer();

        // 0.5 to 8.5 leaves room for eight slots centred on x = 1 through 8.
        assertEquals(0.5, renderer.getXAxisMin(), 0);
        assertEquals(8.5, renderer.getXAxisMax(), 0);
        // The lowest reading 36.1 minus 5 gives 31.1, and the highest 37.2 plus 5 gives 42.2; the
        // asserted bounds are the whole degrees 31 and 42.
        assertEquals(31, renderer.getYAxisMin(), 0);
        assertEquals(42, renderer.getYAxisMax(), 0);
        assertEquals(1, renderer.getSeriesRendererCount());
    }
}
