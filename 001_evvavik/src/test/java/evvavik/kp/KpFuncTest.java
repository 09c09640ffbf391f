/*
 * Exercises KpFunc and the KpMeasure page through static shared state, using a Messenger on the
 * main looper that records each outgoing message as what, arg1 and arg2. Setup resets curPID,
 * cmd_status, screen_type, cmdTaskisAlive and the wave loop, so each test starts unlinked, idle
 * and on the result screen. The tests cover whole-degree unit conversion, the LINK handshake that
 * follows a plug-in, the switch to the measure screen when a cuff-pressure frame arrives, and the
 * checksum that keeps a bad frame from giving a result.
 */
package evvavik.kp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.measure.KpMeasure;

@RunWith(RobolectricTestRunner.class)
public class KpFuncTest {
    /**
     * Filled on the main looper, so tests idle it before reading sizes.
     */
    private final List<int[]> sent = new ArrayList<>();
    private Messenger service;
    private android.app.Activity activity;

    @Before
    public void setUp() {
        service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Only what, arg1 and arg2 are kept; obj is not checked.
                sent.add(new int[]{m.what, m.arg1, m.arg2});
            }
        });
        activity = Robolectric.buildActivity(android.app.Activity.class).get();
        ProductRef.curPID = PID.NULL;
        ProductRef.cmd_status = CMD_STATUS.IDEL;
        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        ProductRef.cmdTaskisAlive = false;
        WaveMoveTask.waveLoop = false;
    }

    /** KP temperatures are whole degrees; 0..50 C is the 32..122 F input range. */
    @Test
    public void convertsWholeDegrees() {
        // 37 x 9/5 + 32 = 98.6 rounds to 99, and 50 gives exactly 122; (99 - 32) x 5/9 = 37.2
        // comes back as 37.
        assertEquals(99, KpFunc.TempC2F(37));
        assertEquals(122, KpFunc.TempC2F(50));
        assertEquals(37, KpFunc.TempF2C(99));
        assertEquals(0, KpFunc.TempF2C(32));
    }

    /** Plug in, LINK goes out on the idle tick, the monitor's 0 answer fixes the device as KP. */
    @Test
    public void plugInLinksTheMonitor() {
        // HandsetFunction with obj true is the plug-in event that the next idle tick acts on.
        KpFunc.HandsetFunction(activity, service, Message.obtain(null, 0, true));
        // While nothing is linked, this idle tick sends one SEND_COMMAND carrying LINK.
        KpFunc.busIdelFunction(activity, service, Message.obtain(null, 0, 60, 0, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertEquals(STATUS.SEND_COMMAND.ordinal(), sent.get(0)[0]);
        assertEquals(COMMAND.LINK.ordinal(), sent.get(0)[1]);

        // A DATA_0 frame with 0 in arg2 is the monitor's answer: it fixes curPID to KP and returns
        // the status to IDEL.
        KpFunc.DCodeFunc(activity, service, Message.obtain(null, 0, DTYPE.DATA_0.ordinal(), 0));
        assertEquals(PID.KP, ProductRef.curPID);
        assertEquals(CMD_STATUS.IDEL, ProductRef.cmd_status);

        // linked: no more LINK commands
        KpFunc.busIdelFunction(activity, service, Message.obtain(null, 0, 60, 0, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one, because once linked the tick sends nothing new.
        assertEquals(1, sent.size());
    }

    /** A cuff pressure started on the monitor opens the measure screen; a value above 255 does not. */
    @Test
    public void pressureFrameOpensMeasureScreen() {
        // 300 is above 255, so the frame is ignored and the screen stays RESULT.
        KpFunc.DCodeFunc(activity, service, Message.obtain(null, 0, DTYPE.DATA_0.ordinal(), 300));
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);

        // 42 is in range, so the screen switches, the pressure is stored, the status moves to
        // receiving, the wave loop starts and the frame is queued.
        KpFunc.DCodeFunc(activity, service, Message.obtain(null, 0, DTYPE.DATA_0.ordinal(), 42));
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
        assertEquals(42, ProductRef.value_pressure);
        assertEquals(CMD_STATUS.RECEVICE_DATA, ProductRef.cmd_status);
        assertTrue(WaveMoveTask.waveLoop);
        assertEquals(1, KpRef.receviveList.size());
    }

    /** A checksum that does not match the confirmed values drops them: the ERROR packets after it give no result. */
    @Test
    public void badChecksumDropsTheConfirmedValues() throws Exception {
        // The page needs the app's main activity; KpFunc first puts the shared state into
        // measuring, as in the test above.
        EvvaVikActivity ea = Robolectric.buildActivity(EvvaVikActivity.class).get();
        KpMeasure page = new KpMeasure(ea);
        KpFunc.DCodeFunc(activity, service, Message.obtain(null, 0, DTYPE.DATA_0.ordinal(), 42));
        page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.DATA_0.ordinal(), 42));
        // Each value goes out twice, once per pass, as DATA_1, DATA_2 and DATA_3.
        for (int i = 0; i < 2; i++) {
            page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.DATA_1.ordinal(), 120));
            page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.DATA_2.ordinal(), 80));
            page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.DATA_3.ordinal(), 70));
        }
        // 0 is not the checksum of 120/80/70 with any code (0, 0x0F or 0x24) folded in
        page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.CHECKSUM.ordinal(), 0));
        // After the failed checksum, two ERROR frames carrying 0x0F produce no result, so Systolic
        // stays 0 and the screen stays MEASURE.
        page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.ERROR.ordinal(), 0x0F));
        page.dataEncoderFunction(ea, service, Message.obtain(null, 0, DTYPE.ERROR.ordinal(), 0x0F));
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
        assertEquals(0, ProductRef.Systolic);
    }
}
