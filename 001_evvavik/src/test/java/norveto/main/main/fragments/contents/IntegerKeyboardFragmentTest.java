package norveto.main.main.fragments.contents;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntegerKeyboardFragmentTest {
    /** The keypad appends each digit button's own label, deletes the last digit, and stops at three digits. */
    @Test
    public void keypadBuildsAtMostThreeDigitsFromButtonLabels() {
        View root = new IntegerKeyboardFragment().onCreateView(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
        TextView number = (TextView) root.findViewById(R.id.tv_number);

        root.findViewById(R.id.btn_number_4).performClick();
        root.findViewById(R.id.btn_number_2).performClick();
        root.findViewById(R.id.btn_del).performClick();
        root.findViewById(R.id.btn_number_7).performClick();
        root.findViewById(R.id.btn_number_0).performClick();
        root.findViewById(R.id.btn_number_9).performClick();

        assertEquals("470", number.getText().toString());
    }
}
