/*
 * Checks that tapping KeTransfer's unit row flips ProductRef's Celsius setting and writes the new
 * value under the "keunit" preference key.
 */
package evvavik.ui.transfer;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class KeTransferTest {
    /** The unit row toggles KE's scale and stores it under the key the activity reads for KE. */
    @Test
    public void unitRowStoresKeScale() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.Scale = true;
        // A fresh selection array keeps state left by other tests out of the page.
        ProductRef.isSelected = new android.util.SparseBooleanArray();
        KeTransfer page = new KeTransfer();
        page.initData(activity, 100f);
        // The list and clicked view are null; only the position of the UNIT row is used by the
        // handler here.
        page.onListItemClick(null, null, KeTransfer.INIT_ITEM.UNIT.ordinal(), 0);
        // The read uses true as its default, so false can only come from the value the click
        // wrote.
        assertEquals(false, SharedPrefsUtil.getValue(activity, "keunit", true));
    }
}
