/*
 * Drives the BLE settings view against a simulated UART bridge peer. Unticking the checkbox turns
 * the shadow Bluetooth adapter off. After the adapter is switched back on, a BLE_CONNECT request
 * must open a new GATT connection while the previous one is closed. The PeerLink owns the peer and
 * its messenger, and it is closed in the finally block.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import com.evvavik.dev.R;

import evvavik.STATUS;
import evvavik.com.bluetooth.PeerLink;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.BlePeer;
import evvavik.ou21010518.MyServiceWithBle;

/** The BLE setting's switch: turning Bluetooth off forgets the link, so the next connect opens a new one. */
@RunWith(RobolectricTestRunner.class)
public class BLE_SETTest {

    @Test
    public void switchingBluetoothOffMakesTheNextConnectOpenANewLink() throws Exception {
        PeerLink link = new PeerLink(new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE"));
        try {
            ProductRef.BLEsupport = true;
            EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
            CheckBox box = BLE_SET.setView(activity, link.messenger, 100, 50, 0, 0).findViewById(R.id.checkBoxAC);
            assertTrue(box.isChecked());
            box.setChecked(false);
            // The switch stays disabled until the adapter is off.
            PeerLink.waitFor(() -> {
                ShadowLooper.idleMainLooper();
                return box.isEnabled();
            });
            assertFalse(MyServiceWithBle.mBluetoothAdapter.isEnabled());

            // The adapter is turned back on through its shadow rather than the checkbox, so the
            // reconnect can proceed.
            shadowOf(MyServiceWithBle.mBluetoothAdapter).setEnabled(true);
            List<BluetoothGatt> gatts = shadowOf(link.device).getBluetoothGatts();
            // The GATT count is recorded first, so the wait below can detect the single new
            // connection that BLE_CONNECT opens.
            final int before = gatts.size();
            link.send(STATUS.BLE_CONNECT, link.device);
            PeerLink.waitFor(() -> shadowOf(link.device).getBluetoothGatts().size() > before);
            assertEquals(before + 1, shadowOf(link.device).getBluetoothGatts().size());
            // The last GATT from before, at index before - 1, must be closed: the old link was
            // dropped, not reused.
            assertTrue(shadowOf(gatts.get(before - 1)).isClosed());
        } finally {
            link.close();
        }
    }
}
