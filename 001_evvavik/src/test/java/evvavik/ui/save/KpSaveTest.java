/*
 * Drives KpSave's list rows as a user would. The tests pick a date through the
 * DatepickerDialogFragment and type into row EditTexts, closing each entry with the Done action.
 * The results land in static ProductRef fields: calendar, EDIT_SYS, EDIT_DIA and EDIT_TEMP.
 * Because DATE_FORMAT and Scale are static too, @Before sets them and @After restores the date
 * format for other test classes.
 */
package evvavik.ui.save;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DatepickerDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class KpSaveTest {
    private ListActivity activity;
    private KpSave page;
    /**
     * One holder slot per ITEM entry, filled in row order by bindRows.
     */
    private final KpSave.ListAdapter.ViewHolder[] rows = new KpSave.ListAdapter.ViewHolder[KpSave.ITEM.values().length];

    @After
    public void restoreFormat() {
        // The format is static and is changed in open(), so it is put back to keep other tests on
        // the year-first format.
        ProductRef.DATE_FORMAT = "yyyy-MM-dd";
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.cur_activity = activity;
        // Clearing the calendar lets initData set it from scratch; the tests then clone
        // ProductRef.calendar, so it must be non-null after initData.
        ProductRef.calendar = null;
        ProductRef.Scale = true;
        page = new KpSave(activity);
        // The format is set after construction but before initData, so the date row shown by this
        // test uses day-month-year.
        ProductRef.DATE_FORMAT = "dd-MM-yyyy";
        page.initData(1f);
        bindRows();
    }

    private void bindRows() {
        // Every call inflates a fresh row with a null convertView, so holders taken after an edit
        // reflect the redrawn rows.
        for (int i = 0; i < rows.length; i++) {
            View v = activity.getListAdapter().getView(i, null, activity.getListView());
            rows[i] = (KpSave.ListAdapter.ViewHolder) v.getTag();
        }
    }

    private void pickDate(Calendar c) {
        // The date row is opened through the page's own click handler; the list view argument is
        // real, the clicked view is null.
        page.onListItemClick(activity.getListView(), null, KpSave.ITEM.DATE.ordinal(), 0);
        activity.getFragmentManager().executePendingTransactions();
        DatepickerDialogFragment picker =
                (DatepickerDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        picker.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private void enter(KpSave.ITEM item, String text) {
        rows[item.ordinal()].inputEditText.setText(text);
        // The Done action triggers the field's editor-action listener, which is where the typed
        // value is taken over.
        rows[item.ordinal()].inputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void editedDateAndValuesAreStored() {
        Calendar day = (Calendar) ProductRef.calendar.clone();
        // Three days before the page's current date keeps the pick inside the allowed window.
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(day);
        enter(KpSave.ITEM.SYS_EDIT, "135");
        enter(KpSave.ITEM.DIA_EDIT, "85");
        // The rows are rebuilt so the date text is read from a redraw, not from the view that was
        // edited.
        bindRows();

        // Comparing the day of the year is enough here: the picked day and the stored calendar
        // come from the same clone.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), ProductRef.calendar.get(Calendar.DAY_OF_YEAR));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()),
                rows[KpSave.ITEM.DATE.ordinal()].textViewAlarmTime.getText().toString());
        assertEquals(135, ProductRef.EDIT_SYS);
        assertEquals(85, ProductRef.EDIT_DIA);
    }

    /** A Celsius entry is kept in Fahrenheit: 37 becomes 99. */
    @Test
    public void celsiusTemperatureIsStoredInFahrenheit() {
        enter(KpSave.ITEM.TEMP_EDIT, "37");
        // 37 ℃ × 9/5 + 32 = 98.6 ℉, which is stored rounded as 99.
        assertEquals(99, ProductRef.EDIT_TEMP);
    }

    /** A redrawn Celsius field shows 37 again, so losing focus keeps 99 °F. */
    @Test
    public void redrawnCelsiusTemperatureIsNotConvertedTwice() {
        enter(KpSave.ITEM.TEMP_EDIT, "37");
        bindRows();
        View field = rows[KpSave.ITEM.TEMP_EDIT.ordinal()].inputEditText;
        // After the redraw the field shows 37 again, and losing focus converts that to 99 once
        // more rather than treating 99 as Celsius.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        assertEquals(99, ProductRef.EDIT_TEMP);
    }

    @Test
    public void dateMoreThanFiveYearsBackIsRaisedToTheLimit() {
        // Six years before mMaxCalendar lies past the five-year window, so the pick is raised to
        // exactly mMinCalendar.
        Calendar old = (Calendar) KpSave.mMaxCalendar.clone();
        old.add(Calendar.YEAR, -6);
        pickDate(old);
        assertEquals(KpSave.mMinCalendar.getTimeInMillis(), ProductRef.calendar.getTimeInMillis());
    }
}
