/*
 * A Robolectric test that stores one BBT reading with the mode set to ORAL and runs
 * KdBbtFilterHistory.initData with a date filter covering all of March 2024. It then checks both
 * the value shown in the list row and the e-mail text built from the same record. KdRef.SelectMode
 * is static, so the @After method sets it back to 0.
 */
package evvavik.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.ContentValues;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class KdBbtFilterHistoryTest {

    @After
    public void basalAgain() {
        // The test changes this static mode; setting it back keeps later tests from starting in
        // ORAL.
        KdRef.SelectMode = 0;
    }

    /** Outside BASAL the BBT database holds tenths: the e-mail tells 36.5 ℃ as the list does. */
    @Test
    public void oralReadingIsMailedAsListed() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        KdRef.init(activity);
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        KdRef.SelectMode = KdRef.MODE.ORAL.ordinal();
        ProductRef.userId = 0;
        ProductRef.Scale = true;
        ProductRef.showFilterResult = false;
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", "2024-03-10 07:00");
        cv.put("systonic", 365);
        // 977 is the same reading in Fahrenheit tenths: 365*9/5+320 = 657+320 = 977.
        cv.put("diastonic", 977);
        DBConnection.saveDb(activity, cv, KdRef.getDatabaseName());
        // The filter runs from 2024-03-01 00:00 to 2024-03-31 23:59, which brackets the stored
        // 2024-03-10 07:00 reading.
        ProductRef.YEAR_S = ProductRef.YEAR = 2024;
        ProductRef.MONTH_S = ProductRef.MONTH = 3;
        ProductRef.DAY_S = 1;
        ProductRef.DAY = 31;
        ProductRef.HOURS_S = ProductRef.MINS_S = 0;
        ProductRef.HOURS = 23;
        ProductRef.MINS = 59;

        new KdBbtFilterHistory(activity).initData();

        // Building row 0 with a fresh parent gives the text the list shows; 365 tenths reads
        // "36.5".
        View row = ProductRef.resultDataAdpter.getView(0, null, new FrameLayout(activity));
        assertEquals("36.5", ((TextView) row.findViewById(R.id.textViewSys)).getText().toString());
        // The e-mail gives two decimals, "36.50 ". The message is passed as the assertion text, so
        // a failure prints it.
        assertTrue(ProductRef.email_message, ProductRef.email_message.contains("36.50 "));
    }
}
