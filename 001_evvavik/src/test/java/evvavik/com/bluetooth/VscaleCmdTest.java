package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.WorkerThread;

/**
 * The VScale's readings: a live weight goes to the measure screen, and one final reading per
 * weighing is saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class VscaleCmdTest {
    private final WorkerThread scaleThread = new WorkerThread("scale");
    private byte[] reading;

    @After
    public void tearDown() {
        scaleThread.quit();
    }

    /** 16 bytes: header, weight 65.3 kg, no body values, BMI 22.1. */
    private static byte[] reading(int header) {
        byte[] r = new byte[16];
        java.util.Arrays.fill(r, (byte) 0xFF);
        r[0] = (byte) header;
        r[1] = 0x02;
        r[2] = (byte) 0x8D;
        r[14] = 0;
        r[15] = (byte) 221;
        return r;
    }

    /** The scale answers a read of its characteristic with the current reading. */
    private Messenger scale() {
        return new Messenger(new Handler(scaleThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == STATUS.BLE_READ.ordinal()) {
                    ProductRef.bleRecData = reading;
                    ProductRef.bleCmdFinished = true;
                }
            }
        });
    }

    @Test
    public void oneFinalReadingIsSavedPerWeighing() {
        ProductRef.cur_activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
        Messenger scale = scale();

        reading = reading(0xA0);
        VscaleCmd.Read(scale);
        assertEquals(653, ProductRef.value_pressure);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);

        reading = reading(0xA1);
        VscaleCmd.Read(scale);
        long saved = ProductRef.RESULT_ID;
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
        assertEquals(653, ProductRef.SayWeight);
        assertEquals(221, ProductRef.value_pressureBmi_result);

        // The scale keeps showing the same result: it is not saved again.
        VscaleCmd.Read(scale);
        assertEquals(saved, ProductRef.RESULT_ID);

        // The next weighing starts with a live weight.
        reading = reading(0xA0);
        VscaleCmd.Read(scale);
        reading = reading(0xA1);
        VscaleCmd.Read(scale);
        assertNotEquals(saved, ProductRef.RESULT_ID);
    }
}
