/*
 * Robolectric tests of the NFC bath history page. Setup stores two records in the bath database
 * through DBConnection; each record has five values. Each test sets the static Scale before
 * initData fills ProductRef.resultDataAdpter. Rows are checked by building each view and reading
 * one TextView. A tap hands the record's values to ProductRef fields and switches the screen.
 */
package evvavik.ui.history;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.ContentValues;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class KdNfcBathHistoryTest {
    private ListActivity activity;

    @Before
    public void saveTwoBathReadings() {
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        KdRef.init(activity);
        KdRef.setProduct(KdRef.PRODUCT.NFC);
        // getDatabaseName is read in save only after both product and type are set, so the records
        // go to the bath database.
        KdRef.setType(KdRef.TYPE.BATH);
        ProductRef.userId = 0;
        // thousandths of a degree Fahrenheit: low, high, real time, history low and high
        save("2024-03-01 20:00", 40000, 122000, 98600, 96000, 104000);
        save("2024-03-02 20:00", 97000, 99500, 98000, 95000, 103000);
    }

    private void save(String when, int low, int high, int real, int histLow, int histHigh) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", low);
        cv.put("diastonic", high);
        // The real-time value goes in heartrate, and the history low and high go into the year and
        // month columns.
        cv.put("heartrate", real);
        cv.put("year", histLow);
        cv.put("month", histHigh);
        DBConnection.saveDb(activity, cv, KdRef.getDatabaseName());
    }

    private String text(int row, int id) {
        // A null convertView and a new FrameLayout parent make the adapter build a fresh row on
        // each call.
        View v = ProductRef.resultDataAdpter.getView(row, null, new FrameLayout(activity));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Newest first; a tap puts the record and its history low and high where the result reads them. */
    @Test
    public void listsBathDatabaseAndOpensTappedRecord() {
        ProductRef.Scale = false;
        new KdNfcBathHistory(activity).initData();

        assertEquals(2, ProductRef.resultDataAdpter.getCount());
        // Row 0 is the newer 2024-03-02 record; with Scale false, its low of 97000 reads 97.0 ℉.
        assertEquals("97.0", text(0, R.id.tv_record1));
        // A second page instance is enough for the tap, because the listed rows live in the static
        // ProductRef adapter.
        new KdNfcBathHistory(activity).onListItemClick(null, null, 1, 1);
        // Position 1 is the 2024-03-01 record: real time 98600 goes to Pulse, history low 96000 to
        // YEAR and history high 104000 to MONTH.
        assertEquals(98600, ProductRef.Pulse);
        assertEquals(96000, ProductRef.YEAR);
        assertEquals(104000, ProductRef.MONTH);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
    }

    /** Below 50.000 ℉ is L, from 122.000 ℉ H, and ℃ is cut to tenths: 98.600 ℉ is 37.0 ℃. */
    @Test
    public void rangeMarksAndCelsius() {
        ProductRef.Scale = true;
        new KdNfcBathHistory(activity).initData();

        assertEquals(" L/ ", text(1, R.id.tv_record1));
        assertEquals(" H/ ", text(1, R.id.tv_record2));
        // 98.600 ℉ gives (98.6-32)*5/9 = 37.0 ℃.
        assertEquals("37.0", text(1, R.id.tv_record3));
    }
}
