package evvavik.com.bluetooth;

import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import evvavik.NFCV;
import evvavik.com.mainpage.ProductRef;

/**
 * Card making on an I2C device (KP-7800, OU-WATCH): the task writes the card bytes at 8000, then
 * Write asks the device to put them on the next card held to it and follows its state byte.
 * The device's register is not known from the code; the one here is shared with the device
 * stand-in: one byte at CARD_MAKER_ADDRESS, just below the card bytes, written by the app
 * (MODE_ON, WRITE_CARD, IDLE) and then set by the device (CARD_WAIT, CARD_WRITING, CARD_DONE,
 * CARD_FAIL).
 */
public class BLE4CardMaker {
    private static final String TAG = "BLE4CardMaker";
    public static final int CARD_MAKER_ADDRESS = 7996;
    public static final byte IDLE = 0x00;
    public static final byte MODE_ON = 0x01;
    public static final byte WRITE_CARD = 0x02;
    public static final byte CARD_WAIT = 0x03;
    public static final byte CARD_WRITING = 0x04;
    public static final byte CARD_DONE = 0x05;
    public static final byte CARD_FAIL = 0x06;
    private static final long CARD_TIMEOUT = 30000;
    private static final long POLL_TIME = 500;

    /**
     * Shows the prepare message and puts the device in card maker mode.
     */
    public static boolean InitMode(Messenger outMessenger, BLE4STRealtimeTask1 task) {
        task.publishMassage((byte) NFCV.MAKE_CARD_PREPARE.ordinal());
        return I2CCmd.writeRetry(outMessenger, CARD_MAKER_ADDRESS, MODE_ON);
    }

    /**
     * Starts the card write and waits up to 30 s for its end, showing "hold the card near" and
     * "writing" as the device reports them. The device is set back to IDLE afterwards.
     *
     * @return true when the device reports the card written
     */
    public static boolean Write(Messenger outMessenger, BLE4STRealtimeTask1 task) {
        if (!I2CCmd.writeRetry(outMessenger, CARD_MAKER_ADDRESS, WRITE_CARD)) {
            return false;
        }
        boolean done = false;
        long timeOut = System.currentTimeMillis() + CARD_TIMEOUT;
        while (ProductRef.stillReading && System.currentTimeMillis() < timeOut) {
            SystemClock.sleep(POLL_TIME);
            byte[] state = I2CCmd.readNew(outMessenger, CARD_MAKER_ADDRESS, 1);
            if (state == null) {
                continue;
            }
            Log.i(TAG, "state " + state[0]);
            if (state[0] == CARD_WAIT) {
                task.publishMassage((byte) NFCV.MAKE_CARD_NEAR.ordinal());
            } else if (state[0] == CARD_WRITING) {
                task.publishMassage((byte) NFCV.MAKE_CARD_WRITE.ordinal());
            } else if (state[0] == CARD_DONE) {
                done = true;
                break;
            } else if (state[0] == CARD_FAIL) {
                break;
            }
        }
        I2CCmd.writeRetry(outMessenger, CARD_MAKER_ADDRESS, IDLE);
        return done;
    }
}
