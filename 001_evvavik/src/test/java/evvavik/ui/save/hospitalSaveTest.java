package evvavik.ui.save;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;

@RunWith(RobolectricTestRunner.class)
public class hospitalSaveTest {

    /**
     * One row per reading; the temperature is typed in degrees and kept in tenths, and text that
     * is no number leaves the kept value.
     */
    @Test
    public void temperatureIsKeptInTenths() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        new hospitalSave(activity).initData(1f);
        ListAdapter adapter = activity.getListAdapter();
        assertEquals(hospitalSave.ITEM.values().length, adapter.getCount());

        int temp = hospitalSave.ITEM.TEMP_EDIT.ordinal();
        // The page gives each input its row position as id.
        EditText input = (EditText) adapter.getView(temp, null, new FrameLayout(activity)).findViewById(temp);
        input.setText("36.5");
        input.getOnFocusChangeListener().onFocusChange(input, false);
        assertEquals(365, ProductRef.EDIT_TEMP);

        input.setText("abc");
        input.getOnFocusChangeListener().onFocusChange(input, false);
        assertEquals(365, ProductRef.EDIT_TEMP);
    }

    /** A weight typed with a decimal is kept, rounded to whole units. */
    @Test
    public void decimalWeightIsRounded() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        new hospitalSave(activity).initData(1f);
        int weight = hospitalSave.ITEM.WEIGHT_EDIT.ordinal();
        EditText input = (EditText) activity.getListAdapter().getView(weight, null, new FrameLayout(activity)).findViewById(weight);
        input.setText("70.5");
        input.getOnFocusChangeListener().onFocusChange(input, false);
        assertEquals(71, ProductRef.WEIGHT_EDIT);
    }
}
