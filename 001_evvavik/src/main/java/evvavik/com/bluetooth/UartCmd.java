package evvavik.com.bluetooth;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;

/**
 * Commands to a device behind the BLE module's UART bridge. Each one is written with BLE_WRITE and
 * waits for the next reply in ProductRef.bleRecData, flagged by ProductRef.bleCmdFinished; a
 * timeout leaves bleRecData null. Only one command may be outstanding at a time.
 */
public class UartCmd {
    private static final String TAG = "UartCmd";
    private static final long WRITE_TIMEOUT = 500;
    // a read waits as long as I2CCmd's block reads do
    private static final long READ_TIMEOUT = 800;
    private static final int CHECK_RETRY = 3;
    /** The bridge acknowledges a command it took with '!'. */
    private static final byte ACK = '!';
    /** Resets the bridge's UART data stream. */
    private static final byte[] RESET_CMD = {0x09, 0x00, 0x00, 0x00};

    /**
     * @return true when the bridge acknowledged with '!'
     */
    public static boolean Write(Messenger outMessenger, byte[] cmd) {
        byte[] respond = Write(outMessenger, cmd, WRITE_TIMEOUT);
        return respond != null && respond.length > 0 && respond[0] == ACK;
    }

    /**
     * @return the reply, or null when none came within timeOut ms
     */
    public static byte[] Write(Messenger outMessenger, byte[] cmd, long timeOut) {
        return exchange(outMessenger, cmd, timeOut);
    }

    /**
     * Asks for numBytes of the UART data (0x02, count, 0, 0).
     */
    public static byte[] Read(Messenger outMessenger, int numBytes) {
        return exchange(outMessenger, new byte[]{0x02, (byte) numBytes, 0x00, 0x00}, READ_TIMEOUT);
    }

    /**
     * Asks for numBytes of the bridge's buffer from offset (0x10, count, offset).
     */
    public static byte[] Read(Messenger outMessenger, int numBytes, int offset) {
        return exchange(outMessenger, new byte[]{0x10, (byte) numBytes, (byte) offset}, READ_TIMEOUT);
    }

    public static boolean Reset(Messenger outMessenger) {
        return Write(outMessenger, RESET_CMD);
    }

    /**
     * A UART bridge acknowledges the reset; an I2C module does not. Up to three tries.
     */
    public static boolean CheckInterface(Messenger outMessenger) {
        for (int i = 0; i < CHECK_RETRY; i++) {
            if (Reset(outMessenger)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] exchange(Messenger outMessenger, byte[] cmd, long timeOut) {
        ProductRef.bleCmdFinished = false;
        try {
            outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), cmd));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        long timeOutTrigger = System.currentTimeMillis() + timeOut;
        while (!ProductRef.bleCmdFinished) {
            if (System.currentTimeMillis() > timeOutTrigger) {
                ProductRef.bleRecData = null;
                Log.i(TAG, "timeOut " + Helper.getHexStr(cmd));
                return null;
            }
            SystemClock.sleep(1);
        }
        return ProductRef.bleRecData;
    }
}
