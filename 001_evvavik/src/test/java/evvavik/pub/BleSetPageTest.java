/*
 * Walks the running app from its start to the BLE settings screen with Nav, and checks that
 * unticking the Bluetooth box turns the default adapter off. The package manager is made to report
 * Bluetooth LE, and the adapter is enabled before the app starts. Nav.stop in the @After method
 * closes the app between tests.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.widget.CheckBox;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BleSetPageTest {

    @After
    public void closeApp() {
        Nav.stop();
    }

    /** Settings -> BLE tab: the box shows Bluetooth on, unticking it turns Bluetooth off. */
    @Test
    public void bleTabTurnsBluetoothOff() throws Exception {
        // a phone with Bluetooth LE, switched on
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The adapter has to be on before the app starts, so the box comes up ticked.
        BluetoothAdapter.getDefaultAdapter().enable();
        EvvaVikActivity activity = Nav.start(PID.KP);
        Nav.press(activity, R.drawable.view_setting);
        Nav.press(activity, R.drawable.view_connect);
        assertEquals(SCREEN_TYPE.BLE_SETTING, Nav.screen());
        CheckBox box = (CheckBox) activity.findViewById(R.id.checkBoxAC);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // The adapter does not switch off at once. The host therefore runs in 100 ms steps, at
        // most 20 of them (about two seconds), and stops as soon as the adapter reports off.
        for (int i = 0; i < 20 && BluetoothAdapter.getDefaultAdapter().isEnabled(); i++) Host.run(100);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
