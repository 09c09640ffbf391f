package evvavik.com.bluetooth;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.data.fromat.KfFormat;
import evvavik.kb.VscaleFormat;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;

/**
 * Commands to a BLE body scale (KB). The VScale is polled with BLE_READ of its read
 * characteristic; the other KB scale answers each BLE_WRITE. A reply of 16 bytes or more is a
 * reading in the KfFormat/VscaleFormat layout whose header byte tells its kind (the scale's own
 * codes are not known from the code; these are the ones shared with the device stand-in):
 * READING_LIVE carries the weight while it settles, READING_FINAL the whole result. Any other
 * reply only acknowledges the command.
 */
public class VscaleCmd {
    private static final String TAG = "VscaleCmd";
    private static final long READ_TIMEOUT = 200;
    private static final long WRITE_TIMEOUT = 1000;
    private static final int READING_LENGTH = 16;
    public static final byte READING_LIVE = (byte) 0xA0;
    public static final byte READING_FINAL = (byte) 0xA1;

    /** One final reading is saved per weighing; the next live reading starts a new one. */
    private static boolean resultTaken;

    /**
     * Reads the VScale's reading characteristic and takes the reading it holds.
     *
     * @return the reply, or null when none came in time
     */
    public static byte[] Read(Messenger outMessenger) {
        byte[] respond = exchange(outMessenger, Message.obtain(null, STATUS.BLE_READ.ordinal()), READ_TIMEOUT);
        if (respond != null) {
            takeReading(outMessenger, respond, true);
        }
        return respond;
    }

    public static void WriteNoRespond(Messenger outMessenger, byte[] data) {
        try {
            outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), data));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes data and takes the reading the scale answers with.
     *
     * @return false when the scale did not answer in time
     */
    public static boolean Write(Messenger outMessenger, byte[] data) {
        byte[] respond = exchange(outMessenger, Message.obtain(null, STATUS.BLE_WRITE.ordinal(), data), WRITE_TIMEOUT);
        if (respond == null) {
            return false;
        }
        takeReading(outMessenger, respond, false);
        return true;
    }

    private static byte[] exchange(Messenger outMessenger, Message msg, long timeOut) {
        ProductRef.bleCmdFinished = false;
        try {
            outMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        long timeOutTrigger = System.currentTimeMillis() + timeOut;
        while (!ProductRef.bleCmdFinished) {
            if (System.currentTimeMillis() > timeOutTrigger) {
                ProductRef.bleRecData = null;
                return null;
            }
            SystemClock.sleep(1);
        }
        return ProductRef.bleRecData;
    }

    /**
     * A live weight goes to the measure screen; the first final reading is saved for the current
     * user, shown on the result screen and spoken.
     */
    private static void takeReading(Messenger outMessenger, byte[] respond, boolean isVscale) {
        if (respond.length < READING_LENGTH) {
            return;
        }
        Log.i(TAG, "reading " + Helper.getHexStr(respond));
        if (respond[0] == READING_LIVE) {
            resultTaken = false;
            ProductRef.value_pressure = (respond[1] & 0xff) * 256 + (respond[2] & 0xff);
            ProductRef.value_pressureBmi = -1;
            ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
        } else if (respond[0] == READING_FINAL && !resultTaken) {
            resultTaken = true;
            Context context = ProductRef.cur_activity;
            SaveResult save = new SaveResult(context);
            if (isVscale) {
                save.KbData(new Date(), new VscaleFormat(respond));
            } else {
                save.KbData(new Date(), new KfFormat(respond));
            }
            ProductRef.SayWeight = (int) ProductRef.Weight;
            ProductRef.value_pressure = ProductRef.SayWeight;
            ProductRef.value_pressureBmi = ProductRef.Bmi;
            ProductRef.value_pressureBmi_result = ProductRef.Bmi;
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            try {
                new SpeakVoice(context).send(outMessenger, STATUS.VOICE_RESULT);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
