/*
 * Exercises FilterPgae's start/end date rows through the real list adapter and the
 * DatepickerDialogFragment that a row click opens. The chosen range lives in the static
 * ProductRef.startCalendar and endCalendar, so the range outlives the page. A second FilterPgae
 * built on the same activity must read it back.
 */
package evvavik.ui.save;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DatepickerDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class FilterPgaeTest {
    private ListActivity activity;

    @Before
    public void open() {
        // FilterPgae reads ProductRef.cur_activity, so it is pointed at this activity before the
        // page is built.
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.cur_activity = activity;
        // Both calendars are cleared so that each test starts with no range kept from a previous
        // test.
        ProductRef.startCalendar = null;
        ProductRef.endCalendar = null;
        new FilterPgae(activity).initData(1f);
    }

    private void pickDate(FilterPgae.ITEM row, Calendar c) {
        // A new row view is inflated for the row's position; its tag holds the ViewHolder whose
        // date text opens the picker.
        View v = activity.getListAdapter().getView(row.ordinal(), null, activity.getListView());
        ((FilterPgae.ListAdapter.ViewHolder) v.getTag()).dataTextView.performClick();
        // The dialog is shown through a fragment transaction, so the transaction is run now,
        // before the lookup by tag.
        activity.getFragmentManager().executePendingTransactions();
        DatepickerDialogFragment picker =
                (DatepickerDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // Calendar.MONTH is zero-based, the same as the month that onDateSet receives, so it is
        // passed through unchanged.
        picker.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The picker is removed at once, so the next pickDate cannot find this stale fragment
        // under the same tag.
        activity.getFragmentManager().beginTransaction().remove(picker).commitNow();
    }

    private static Calendar daysAgo(int days) {
        // Dates are relative to the current clock, so the start-after-end case holds on any run
        // date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** A start picked after the end moves the end with it, and the start is kept for next time. */
    @Test
    public void startAfterEndPushesEndAndIsRestored() {
        pickDate(FilterPgae.ITEM.END, daysAgo(10));
        // A start 5 days ago is later than the end 10 days ago; the page must move the end up to
        // the start, which makes their millisecond values equal.
        pickDate(FilterPgae.ITEM.START, daysAgo(5));

        assertEquals(ProductRef.startCalendar.getTimeInMillis(), ProductRef.endCalendar.getTimeInMillis());
        long start = ProductRef.startCalendar.getTimeInMillis();

        new FilterPgae(activity).initData(1f);
        assertEquals(start, ProductRef.startCalendar.getTimeInMillis());
    }
}
