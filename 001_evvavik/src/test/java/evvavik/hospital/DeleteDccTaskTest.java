/*
 * Runs DeleteDccTask's lifecycle steps directly on the test thread against three stored DdcRecord
 * rows and the selection state shared in ProductRef. Setup saves one InsuranceCard and three
 * records one minute apart, puts them in ProductRef.resultDataAdpter, and clears the tick map and
 * the stop flag. The run helper then calls onPreExecute, doInBackground and onPostExecute in that
 * order, without an executor.
 */
package evvavik.hospital;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.InsuranceCard;

@RunWith(RobolectricTestRunner.class)
public class DeleteDccTaskTest {
    private Context context;

    /** Three records listed newest first, as the hospital history lists them. */
    @Before
    public void listThreeRecords() {
        context = RuntimeEnvironment.getApplication();
        InsuranceCard card = new InsuranceCard("A123456789", "Wang", "000012345678", "1980-3-5").save(context);
        for (int i = 0; i < 3; i++) {
            // Times are 60 000 ms apart, so the order is fixed: newest first puts SN2, SN1 and SN0
            // at positions 0, 1 and 2.
            new DdcRecord(card.getId(), DdcRecord.TYPE_INSURANCE_CARD, "SN" + i, new Date(1700000000000L + i * 60000L)).save(context);
        }
        ProductRef.resultDataAdpter = new ArrayAdapter<DdcRecord>(context, android.R.layout.simple_list_item_1,
                DdcRecord.findAll(context));
        // Keys are adapter positions; a new map per test keeps ticks in this static field from
        // carrying over.
        ProductRef.isSelected = new SparseBooleanArray();
        ProductRef.stopDelete = false;
    }

    private void run() {
        DeleteDccTask task = new DeleteDccTask(context);
        task.onPreExecute();
        task.doInBackground();
        task.onPostExecute(null);
    }

    /** Only the ticked rows go; the list is reloaded with no row left ticked. */
    @Test
    public void deletesTickedRecordsOnly() {
        // Ticking positions 0 and 2 removes SN2 and SN0, which leaves only SN1.
        ProductRef.isSelected.put(0, true);
        ProductRef.isSelected.put(2, true);
        run();

        List<DdcRecord> left = DdcRecord.findAll(context);
        assertEquals(1, left.size());
        assertEquals("SN1", left.get(0).getDccSn());
        // Afterwards the task has emptied the tick map and raised refashScreen.
        assertEquals(0, ProductRef.isSelected.size());
        assertEquals(true, ProductRef.refashScreen);
    }

    /** Stopping from the progress dialog ends the task after the row in hand. */
    @Test
    public void stopsAfterTheCurrentRow() {
        for (int i = 0; i < 3; i++)
            ProductRef.isSelected.put(i, true);
        // All three rows are ticked and the flag is set before the run, so exactly one row goes: 3
        // - 1 = 2 remain.
        ProductRef.stopDelete = true;
        run();

        assertEquals(2, DdcRecord.findAll(context).size());
    }
}
