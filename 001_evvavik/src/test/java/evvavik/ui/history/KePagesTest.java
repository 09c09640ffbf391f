/*
 * A Robolectric test of the KE pages. Two frames built by the frame helper are saved through
 * SaveResult. KeHistory then lists only the readings of the current KeRef.SelectMode. KeDelete and
 * DeleteTask remove the rows ticked in ProductRef.isSelected. Setup resets the selection map, the
 * delete flag and the mode, because these live in static ProductRef and KeRef fields shared across
 * tests.
 */
package evvavik.ui.history;

import static org.junit.Assert.assertEquals;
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

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.TptFormat;
import evvavik.ke.KeRef;
import evvavik.misc.SaveResult;
import evvavik.ui.delete.DeleteTask;
import evvavik.ui.delete.KeDelete;

@RunWith(RobolectricTestRunner.class)
public class KePagesTest {
    private ListActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.userId = 0;
        ProductRef.select_type = PID.KE.ordinal();
        ProductRef.isSelected = new SparseBooleanArray();
        ProductRef.stopDelete = false;
        KeRef.SelectMode = KeRef.MODE.FOREHEAD.ordinal();
    }

    private static TptFormat frame(int mode, int tenthsC) {
        // Nine bytes, with the mode in byte 6 and the temperature in the last two as a big-endian
        // 16-bit count of tenths: 365 gives 0x01 then 0x6D, the cast keeping the low eight bits.
        return new TptFormat(new byte[]{0, 24, 3, 1, 8, 30, (byte) mode, (byte) (tenthsC >> 8), (byte) tenthsC});
    }

    private String shown(int position) {
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        // trim drops any spaces around the row text before comparing.
        return ((TextView) row.findViewById(R.id.textViewSys)).getText().toString().trim();
    }

    /** Each reading goes to its mode's list, shown in ℃ or ℉; a ticked row is deleted. */
    @Test
    public void readingsListedByModeAndDeleted() throws Exception {
        new SaveResult(activity).Data(frame(KeRef.MODE.FOREHEAD.ordinal(), 365));
        new SaveResult(activity).Data(frame(KeRef.MODE.OBJECT.ordinal(), 215));

        ProductRef.Scale = true;
        new KeHistory(activity).initData();
        // Only the FOREHEAD reading is listed, since SelectMode is FOREHEAD; the OBJECT reading is
        // kept apart.
        assertEquals(1, activity.getListAdapter().getCount());
        assertEquals("36.5", shown(0));
        ProductRef.Scale = false;
        // Scale is read when the row is drawn, so the same adapter now shows 36.5 ℃ as 97.7 ℉:
        // 36.5*9/5+32 = 97.7.
        assertEquals("97.7", shown(0));

        KeDelete delete = new KeDelete(activity);
        delete.initData();
        // Ticking position 0 marks the single FOREHEAD row that KeDelete listed.
        ProductRef.isSelected.put(0, true);
        DeleteTask task = new DeleteTask();
        task.execute(activity);
        // get waits for the background deletion, and idling the main looper then runs whatever the
        // task posts back.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        new KeHistory(activity).initData();
        assertEquals(0, activity.getListAdapter().getCount());
        KeRef.SelectMode = KeRef.MODE.OBJECT.ordinal();
        new KeHistory(activity).initData();
        // The OBJECT reading is still there, so only the ticked row was deleted.
        assertEquals(1, activity.getListAdapter().getCount());
    }
}
