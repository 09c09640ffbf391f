package evvavik.ui.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ListActivity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class KdCbtTransferTest {
    private ListActivity activity;
    /** The axillary list: date, time, unit, then the reminder row. */
    private static final int REMINDER_ROW = 3;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ProductRef.KdRfcType = KdRef.MODE.AXILLARY.ordinal();
        KdRef.SelectMode = 0;
    }

    private View draw(View row) {
        return activity.getListAdapter().getView(REMINDER_ROW, row, activity.getListView());
    }

    /** An unticked reminder box stays unticked, and saved so, when its row is drawn again. */
    @Test
    public void untickedReminderStaysUntickedOnRedraw() {
        ProductRef.Scale = true;
        new KdCbtTransfer().initData(activity, 1f);
        View row = draw(null);
        ((CheckBox) row.findViewById(REMINDER_ROW)).setChecked(false);   // the box's id is its row
        draw(row);
        assertFalse(SharedPrefsUtil.getValue(activity, "reminder_temperature_checked", true));
    }

    /** In mode 0 the Fahrenheit reminder is limited to 89.6..111.0 °F, as Celsius is to 32.0..43.9. */
    @Test
    public void modeZeroFahrenheitReminderLimits() {
        ProductRef.Scale = false;
        new KdCbtTransfer().initData(activity, 1f);
        draw(null);
        assertEquals(1110, ProductRef.maxtmp);
        assertEquals(896, ProductRef.mintmp);
    }
}
