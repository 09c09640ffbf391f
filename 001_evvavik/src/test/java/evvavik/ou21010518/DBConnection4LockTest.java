/*
 * Checks DBConnection4Lock's saveDb and queryDb against the result_data_db_key table, using
 * ContentValues keyed by ksySN.
 */
package evvavik.ou21010518;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBConnection4LockTest {
    /** A key counts as known (password set) only once its own serial is stored. */
    @Test
    public void onlyStoredSerialIsKnown() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues key = new ContentValues();
        key.put("ksySN", "15900102");
        // On a fresh store the serial is not found yet.
        assertFalse(DBConnection4Lock.queryDb(context, key, "result_data_db_key"));

        DBConnection4Lock.saveDb(context, key, "result_data_db_key");
        // After saveDb, the same values are found.
        assertTrue(DBConnection4Lock.queryDb(context, key, "result_data_db_key"));
        ContentValues other = new ContentValues();
        other.put("ksySN", "15900103");
        // A serial that differs only in its last digit stays unknown, so the query matches the
        // exact value.
        assertFalse(DBConnection4Lock.queryDb(context, other, "result_data_db_key"));
    }
}
