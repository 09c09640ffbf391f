/*
 * Builds the KG_ACPC page in a plain Activity and checks the round trip from a radio tap to a
 * command sent to the meter. Tapping PC clears KgFunc.acpc and sets ProductRef.cmd_status to
 * SET_ACPC. A later KgFunc.busIdelFunction tick, with curPID set to KG, sends one SET_ACPC message
 * whose obj is 1 and moves the status to WAKE_UP.
 */
package evvavik.kg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;

@RunWith(RobolectricTestRunner.class)
public class KG_ACPCTest {

    /**
     * Depth-first search for a RadioButton by its exact label; returns null if none is found.
     */
    private static RadioButton find(View v, String text) {
        if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(text))
            return (RadioButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }

    /** Picking PC on the page makes the meter's next idle tick send SET_ACPC with 1. */
    @Test
    public void pickingPcSendsAcpcToTheMeter() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Set before setView, because the page reads it to choose which button starts checked.
        KgFunc.acpc = true;
        View page = KG_ACPC.setView(activity, 400, 300, new int[]{0, 0, 400, 300});
        assertTrue(find(page, "AC").isChecked());

        find(page, "PC").performClick();
        assertEquals(false, KgFunc.acpc);
        assertEquals(CMD_STATUS.SET_ACPC, ProductRef.cmd_status);

        final List<Message> sent = new ArrayList<>();
        Messenger meter = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Message.obtain(m) keeps a copy, since the looper recycles the original once
                // handleMessage returns.
                sent.add(Message.obtain(m));
            }
        });
        ProductRef.curPID = PID.KG;
        KgFunc.code = 850;
        // The send is posted to the main looper, so the looper is idled before the messages are
        // counted.
        KgFunc.busIdelFunction(activity, meter, Message.obtain(null, 0, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertEquals(COMMAND.SET_ACPC.ordinal(), sent.get(0).arg1);
        // The value 1 goes out for the PC choice made above.
        assertEquals(1, sent.get(0).obj);
        assertEquals(CMD_STATUS.WAKE_UP, ProductRef.cmd_status);
    }
}
