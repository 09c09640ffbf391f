/*
 * MAT_MESSENGER reads rows from the "history" table into a ListView, the first child of its
 * content view, newest first, and lists only rows that carry a message. The activity raises
 * SharedPrefsUtil.isInMessenger while it is resumed and lowers it on pause.
 */
package evvavik.com.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MatMessengerTest {

    /**
     * Writes a row with the same three columns a pushed message gets: its time, its text and its
     * sender id.
     */
    private static void save(MAT_MESSENGER context, String time, String from, String msg) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", time);
        cv.put("msg", msg);
        cv.put("Fid", from);
        DBConnection.saveDb(context, cv, "history", "history");
    }

    /** Messages saved as the push service saves them are listed newest first; a new one shows on redraw. */
    @Test
    public void savedPushMessagesAreListedNewestFirst() {
        ActivityController<MAT_MESSENGER> controller = Robolectric.buildActivity(MAT_MESSENGER.class).create();
        MAT_MESSENGER screen = controller.get();
        save(screen, "2024-05-01 08:00:00", "Mom", "Low Battery");
        // This row has only a name and no message; the count of two below shows that it is not
        // listed.
        ContentValues pairing = new ContentValues();
        pairing.put("name", "Grandma");
        DBConnection.saveDb(screen, pairing, "history", "history");
        controller.start().resume();
        assertTrue(SharedPrefsUtil.isInMessenger);

        save(screen, "2024-05-01 09:00:00", "Mom", "Movement is too small.");
        // drawBody is static and rebuilds the list from the table, so the row saved after resume
        // appears without restarting the activity.
        MAT_MESSENGER.drawBody();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        ListAdapter rows = ((ListView) content.getChildAt(0)).getAdapter();
        assertEquals(2, rows.getCount());
        // Each row reads as the time, two spaces, the sender, a newline, then the text.
        assertEquals("2024-05-01 09:00:00  Mom\nMovement is too small.", rows.getItem(0));

        controller.pause();
        assertFalse(SharedPrefsUtil.isInMessenger);
    }
}
