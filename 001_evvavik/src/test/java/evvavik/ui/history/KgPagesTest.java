/*
 * Robolectric tests of the KG pages. A record is either a meter frame parsed by KgFormat or a hand
 * entry set up through KgSave, and SaveResult stores it. KgHistory then lists it with its meal
 * mark, in the unit chosen by the static KGUNIT. KgDelete ticks a row through its own
 * onListItemClick into ProductRef.isSelected, and DeleteTask removes it. ProductRef keeps the
 * selection, unit and edit values between calls, so each test sets the fields it relies on.
 */
package evvavik.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KgFormat;
import evvavik.misc.SaveResult;
import evvavik.ui.delete.DeleteTask;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.save.KgSave;

@RunWith(RobolectricTestRunner.class)
public class KgPagesTest {
    private ListActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.userId = 0;
        ProductRef.select_type = PID.KG.ordinal();
        ProductRef.isSelected = new SparseBooleanArray();
        ProductRef.stopDelete = false;
    }

    /**
     * Each call builds a fresh row view, so it reflects the static unit flag as it is at that
     * moment.
     */
    private String rowText(int position, int id) {
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /** A meter record (310 mg/dL before a meal) is saved, listed in either unit, then deleted. */
    @Test
    public void recordSavedListedAndDeleted() throws Exception {
        // header 0, 2024-03-01 08:30, AC, 0x0136 = 310 mg/dL
        KgFormat record = new KgFormat(new byte[]{0, 24, 3, 1, 8, 30, 0, 0x01, 0x36});
        // The frame must pass isValided before it is saved, which shows these bytes are accepted
        // by KgFormat.
        assertTrue(record.isValided());
        new SaveResult(activity).Data(record);

        ProductRef.KGUNIT = true;
        new KgHistory(activity).initData();
        assertEquals(1, activity.getListAdapter().getCount());
        // With KGUNIT true, the value shows in mg/dL as stored: 310.
        assertEquals("310", rowText(0, R.id.textViewSys));
        assertEquals("AC", rowText(0, R.id.textViewPulse));
        ProductRef.KGUNIT = false;
        // With KGUNIT false, the same 310 mg/dL shows in mmol/L with one decimal, 17.2; the unit
        // is read when the row is drawn.
        assertEquals("17.2", rowText(0, R.id.textViewSys));

        KgDelete delete = new KgDelete(activity);
        delete.initData();
        View row = activity.getListAdapter().getView(0, null, activity.getListView());
        // The tick is set through the delete page's own click handler, as a tap would set it, and
        // the assertion below confirms it.
        delete.onListItemClick(activity.getListView(), row, 0, 0);
        assertTrue(ProductRef.isSelected.get(0));
        DeleteTask task = new DeleteTask();
        task.execute(activity);
        task.get();
        // get waits for the background deletion, and idling the main looper runs what the task
        // posts back.
        shadowOf(Looper.getMainLooper()).idle();

        new KgHistory(activity).initData();
        // An empty list after the task shows the record left the database.
        assertEquals(0, activity.getListAdapter().getCount());
    }

    /** A hand entry (17.2 mmol/L after the dialog, marked AC on the page) is stored as entered. */
    @Test
    public void handEntrySavedWithMealMark() {
        ProductRef.KGUNIT = false;
        // The dialog's values come in both units as tenths: 172 for 17.2 mmol/L and 3096 for 309.6
        // mg/dL, with EDIT_ACPC false.
        ProductRef.EDIT_MMOL = 172;
        ProductRef.EDIT_MG = 3096;
        ProductRef.EDIT_ACPC = false;
        ProductRef.cur_activity = activity;
        KgSave save = new KgSave(activity);
        save.initData(1f);
        // The click on the ACPC item is what makes the stored mark AC, even though EDIT_ACPC
        // started false.
        save.onListItemClick(activity.getListView(), null, KgSave.ITEM.ACPC.ordinal(), 0);
        for (int i = 0; i < activity.getListAdapter().getCount(); i++)
            activity.getListAdapter().getView(i, null, activity.getListView());
        // withDate stores the edited values at the current time, so this record is the newest and
        // lists at position 0.
        new SaveResult(activity).withDate(new Date());

        new KgHistory(activity).initData();
        assertEquals("17.2", rowText(0, R.id.textViewSys));
        assertEquals("AC", rowText(0, R.id.textViewPulse));
        ProductRef.KGUNIT = true;
        // In mg/dL the stored 3096 tenths read 309, with the fraction cut rather than rounded up
        // to 310.
        assertEquals("309", rowText(0, R.id.textViewSys));
    }
}
