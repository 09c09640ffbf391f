/*
 * Checks that a simulated gen2 BLE peer holding one blood-pressure record sets the gen2 flag, and
 * that a memory read over the link returns that record decoded. The peer and its PeerLink are
 * built first. An activity then supplies the resources and the context for the UART read. The
 * finally block resets the shared ProductRef flag and closes the link, so later tests start clean.
 */
package evvavik.ou21010518;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evvavik.dev.R;

import evvavik.com.bluetooth.BLE4UartTask;
import evvavik.com.bluetooth.PeerLink;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KpFormat_uart;
import evvavik.devices.BlePeer;

/**
 * BLE_SET_RW_CHAR reads the module's firmware revision: a gen2 module gets the F3 write
 * characteristic and the one-step 14-byte command form, over which a stored KP record comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceWithBleTest {

    @Test
    public void gen2ModuleIsDrivenOverTheF3Characteristic() throws Exception {
        BlePeer kp = new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE");
        kp.setGen2(true);
        // Of these values, 131 and 72 are the ones checked below, as systolic and pulse.
        kp.addRecord(2026, 5, 14, 8, 30, false, 131, 85, 72);
        PeerLink link = new PeerLink(kp);
        try {
            // Creating the link must already have set this static flag, and it is checked before
            // any read is made.
            assertTrue(ProductRef.isGen2BTModule);
            EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
            int[] read = activity.getResources().getIntArray(R.array.UartReadMemCmd);
            // Index 1 of the resource command is overwritten with 0 before sending. The record is
            // then parsed from offset 0 of the reply.
            read[1] = 0;
            KpFormat_uart record = new KpFormat_uart(new BLE4UartTask(activity, link.messenger).ReadDataByUart(read, 10), 0);
            assertTrue(record.isValided());
            assertEquals(131, record.getSystolic());
            assertEquals(72, record.getPulse());
        } finally {
            // The flag is static and shared between tests, so it is reset even when an assertion
            // fails.
            ProductRef.isGen2BTModule = false;
            link.close();
        }
    }
}
