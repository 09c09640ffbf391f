/*
 * Runs one read session with a tag-equipped measuring device on a background thread through
 * Android's AsyncTask, using the ST helper calls to read and write tag blocks. onPreExecute raises
 * shared ProductRef flags and a progress dialog, doInBackground identifies the tag and its device
 * header, and onPostExecute clears those flags again. Depending on screen and device, the
 * background work writes a hospital user ID to the card, or uses ST_15693 to pull stored readings
 * and push settings and a command, and for real-time devices it can stay in a polling loop steered
 * by ProductRef.nfcCmdStatus. Every outcome travels as an NFCV ordinal through publishProgress to
 * onProgressUpdate, which shows toasts and dialogs on the UI thread, filters live pressure and
 * final readings, and writes nfcCmdStatus back, so both threads drive the loop through
 * ProductRef's static fields.
 */
package evvavik.com.nfc;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.UnsupportedEncodingException;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.Kd168Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.kp.KP_Interface;
import evvavik.misc.RocID;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection4User;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.EPromInfo;
import evvavik.ou21010518.MemoryIndex;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;

/**
 * Progress values are Byte arrays whose first element is an NFCV ordinal; any further elements are
 * raw bytes copied from a tag block for onProgressUpdate to decode. As with any AsyncTask, an
 * instance can be executed only once, so each tag contact needs a new task.
 */
public class NFCVReadTask extends AsyncTask<Void, Byte, Void> implements NFC_Interface, KP_Interface {

    private static final String TAG = "NFCVReadTask";

    EvvaVikActivity context;
    DataDevice dataDevice;
    Messenger mServiceMessenger;
    private UsbReader.OUReaderConnection usbOUReader;

    /**
     * Constructor for a read through the phone's own NFC; it clears isUsbReadMode, so
     * doInBackground must pass ST.checkDevice before reading and onPostExecute skips the USB
     * notification.
     */
    public NFCVReadTask(EvvaVikActivity context, Messenger mServiceMessenger, DataDevice DataDevice) {
        this.context = context;
        this.dataDevice = DataDevice;
        this.mServiceMessenger = mServiceMessenger;
        ProductRef.isUsbReadMode = false;
    }

    /**
     * Constructor for a read through a USB reader; it leaves isUsbReadMode as the caller set it,
     * and usbOUReader is touched only in onPostExecute when that flag is true.
     */
    public NFCVReadTask(EvvaVikActivity context, Messenger mServiceMessenger, DataDevice DataDevice, UsbReader.OUReaderConnection usbOUReader) {
        this.context = context;
        this.dataDevice = DataDevice;
        this.mServiceMessenger = mServiceMessenger;
        this.usbOUReader = usbOUReader;
    }

    /**
     * Earliest System.currentTimeMillis() value at which the IDEL state may poll the tag again;
     * starting at 0 lets the first poll happen at once.
     */
    long nextMili = 0;
    /**
     * Counts consecutive IDEL polls whose third status byte was zero; after three in a row the
     * loop drops ProductRef.curPID to NULL.
     */
    int check_err = 0;
    boolean isReadMem = false;
    byte[] data = null;
    EPromInfo dev_info, device;
    TptFormat temperature;
    CardFormat cardInfo;
    KgFormat kgResult;
    Kd168Format kd168Result;
    KdFormat kdResult;
    KpFromat kpResult;
    MemoryIndex index;

    /**
     * Shared by both threads: the background loop resets it on a good IDEL read, and
     * onProgressUpdate increments it on NOT_READY or on its own exceptions and stops reading once
     * it passes its limit.
     */
    int err = 0;
    /**
     * Reused two-byte buffer that onProgressUpdate fills to turn a live pressure sample into an
     * int.
     */
    byte[] ArrayToConvert = new byte[2];
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProductRef.isReadNFCV = true;
        ProductRef.isInitFinished = false;
        // On the measuring screen the progress dialog is not shown, since the live pressure view
        // is already on screen.
        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
            context.errDialog(POP.NFC_PROGRESS_BAR.ordinal());
        }
        data = null;
        System.out.println("into NFCVReadTask");
    }

    @Override
    protected Void doInBackground(Void... params) {
        ProductRef.KdRfcType = -1;
        // Tags reporting ST25DV16K or ST25DV04K are marked isIC16; any other product gets D0
        // config 7 first, and later steps skip further setD0config calls only when isIC16 is set.
        switch (dataDevice.getProductName()) {
            case "ST25DV16K":
            case "ST25DV04K":
                Log.d(TAG, "The latest product (with ic16) will run this case.");
                ProductRef.isIC16 = true;
                break;
            default:
                Log.d(TAG, "The old product (with ic4) will run this line.");
                ST.setD0config((byte) 7, dataDevice);
                break;
        }
        SystemClock.sleep(100);
        // In USB mode the device check is skipped; otherwise a failed check ends the task with
        // RETRAY.
        if (ProductRef.isUsbReadMode || ST.checkDevice(1, dataDevice)) {
            int count = 0;
            // The -1 values mark that no blood pressure reading has been taken in this session
            // yet.
            ProductRef.Systolic = -1;
            ProductRef.Diastolic = -1;
            ProductRef.Pulse = -1;
            // Reads the tag identity and the device header up to five times, 100 ms apart, until
            // EPromInfo reports a valid header.
            do {
                SystemClock.sleep(100);
                try {
                    byte[] ndefAreaBlock = ST.ReadBlock( 0, 6, dataDevice);
                    // A null first read ends the task without any RETRAY update, so the user sees
                    // no retry toast in that case.
                    if (ndefAreaBlock == null) {
                        return null;
                    }
                    // The second byte is read unsigned and kept as decimal text, so a byte 0xE1
                    // becomes "225" rather than "-31".
                    ProductRef.ndef = "" + (ndefAreaBlock[1] & 0xff);    //將熊號轉成10進位十輸出
                    Log.d(TAG, "測試=====" + ProductRef.ndef);

                    // Only tags whose byte gives "225" carry a name field; every other tag keeps
                    // ndefClearData true.
                    if (ProductRef.ndef.equals("225")) { //10進位
                        byte[] nameArray = ST.ReadBlock(11, 3, dataDevice);
                        byte[] nameArrayValue = new byte[7];//Name區域
                        // The seven name bytes start at offset 4 of the three-block read and are
                        // compared exactly, so a model string padded or truncated differently
                        // falls into the default branch.
                        System.arraycopy(nameArray, 4, nameArrayValue, 0, nameArrayValue.length);
                        try {
                            System.out.println("========== ndefName " + new String(nameArrayValue, "US-ASCII"));
                            ProductRef.ndefName = new String(nameArrayValue, "US-ASCII");
                            // The listed KD models set ndefClearData false; any other name, or a
                            // tag without a name field, sets it true.
                            switch (ProductRef.ndefName) {
                                case "KD-1540":
                                case "KD-1340":
                                case "KD-1300":
                                case "KD-1481":
                                case "KD-2181":
                                case "KD-1501":
                                    ProductRef.ndefClearData = false;
                                    break;
                                default:
                                    ProductRef.ndefClearData = true;
                                    break;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ProductRef.ndefClearData = true;
                    }

                    // Blocks 32 to 34 hold the device header whose validity ends the retry loop
                    // and whose PID picks the branch below.
                    device = new EPromInfo(ST.ReadBlock(32, 3, dataDevice));
                } catch (UnexpectedNfcException | NullPointerException e) {
                    e.printStackTrace();
                    Log.d(TAG, "RETRAY1");
                    publishProgress((byte) NFCV.RETRAY.ordinal());
                    return null;
                }
                count++;
            } while (!device.isValided() && count < 5);
            SystemClock.sleep(7);
            SystemClock.sleep(200);
            // Building this log line calls ST.TsetUnitReady, which talks to the tag, so removing
            // the log also removes that call.
            Log.d(TAG, "retry " + count + " device.isValided() " + device.isValided() + "  ST.TsetUnitReady(dataDevice) " + ST.TsetUnitReady(dataDevice));
            Log.d(TAG, "curPID = " + device.getCurPID());
            if (device.isValided()) {
                // In hospital mode on the user-ID screen the task only writes an ID to the card
                // and never reads measurements.
                if (ProductRef.hospitalMode && ProductRef.screen_type == SCREEN_TYPE.USERID.ordinal()) {
                    try {
                        // The saved preference index picks the user row from the result adapter,
                        // defaulting to the first entry when nothing is stored.
                        DataBank dataBank = (DataBank) ProductRef.resultDataAdpter.getItem(SharedPrefsUtil.getValue(context, "hostital_userid", 0));
                        Log.d(TAG, "Write card id" + dataBank.getUserName());
                        // The user name is turned into an int by RocID and written to block 10;
                        // only a successful write deletes that user's row from resultdata and
                        // flags a screen refresh.
                        int intValue = new RocID(dataBank.getUserName()).toInt();
                        if (ST.WriteBlock( 10, intValue, dataDevice)) {
                            DBConnection4User resultdata = new DBConnection4User(context, "userinfo");
                            SQLiteDatabase resultDB = resultdata.getReadableDatabase();
                            resultDB.delete("resultdata", "id ="+dataBank.getId(), null);
                            resultDB.close();
                            ProductRef.refashScreen = true;
                        }

                    } catch (Exception e) {
                        // a failed card write is ignored
                    }
                    // The hospital path ends here whether the write worked or not, and it
                    // publishes nothing, so no toast reports the outcome.
                    return null;
                }
                switch (device.getCurPID()) {
                    case HOSPITAL:
                    case KI:
                    case OUWATCH: {
                        ST_15693 st15693;
                        try {
                            // ST_15693 gets this task, the activity, the messenger and the device;
                            // any failure while building it ends the session with RETRAY.
                            st15693 = new ST_15693(this, context, mServiceMessenger, dataDevice);
                        } catch (UnexpectedNfcException | NullPointerException e) {
                            e.printStackTrace();
                            Log.d(TAG, "RETRAY2");
                            publishProgress((byte) NFCV.RETRAY.ordinal());
                            return null;
                        }
                        switch (device.getCurPID()) {
                            case KL:
                                ProductRef.screen_type = SCREEN_TYPE.SET_ACPC.ordinal();
                                ProductRef.select_type = PID.KL.ordinal();
                                ProductRef.INFO = device.getDevice_type();
                                ProductRef.keyType = ProductRef.INFO & 0xE0;
                                try {
                                    // The lowest bit of the device type selects paulsLock when set
                                    // and result4lock when clear.
                                    if ((device.getDevice_type() & 0x01) == 0X01) {
                                        st15693.paulsLock();
                                    } else {
                                        st15693.result4lock();
                                    }
                                } catch (UnexpectedNfcException | NullPointerException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "RETRAY3");
                                    publishProgress((byte) NFCV.RETRAY.ordinal());
                                    return null;
                                }
                                break;
                            case HOSPITAL:
                                break;
                            // Reads stored measurements, then pushes initial settings and a
                            // command to the device, and finally tells the UI what happened.
                            default: {
                                Log.d(TAG, "user isValided " + device.getCurPID());
                                // On the product screen the activity is switched to the detected
                                // PID before memory is read.
                                if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                                    context.productSwitch(device.getCurPID(), false);
                                }
                                LastMemFormat lastMem;
                                try {
                                    // Blocks 27 to 31 hold the last-memory record whose pointer
                                    // says how many readings are stored.
                                    lastMem = new LastMemFormat(ST.ReadBlock(27, 5, dataDevice), device);
                                } catch (UnexpectedNfcException | NullPointerException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "RETRAY4");
                                    publishProgress((byte) NFCV.RETRAY.ordinal());
                                    return null;
                                }
                                // Memory reading is switched per PID through a preference keyed by
                                // the PID ordinal, and is on when no preference exists.
                                isReadMem = SharedPrefsUtil.getValue(context, "read_mem" + device.getCurPID().ordinal(), true);
                                ReadDataResult result;
                                try {
                                    if (isReadMem) {
                                        if (device.getCurPID() != PID.OUWATCH) {
                                            Log.d(TAG, lastMem.getPointer() + " user isValided " + device.getMax_memory());
                                            // A pointer above the device's maximum memory count is
                                            // treated as a bad read, so nothing is read or written
                                            // and RETRAY is published.
                                            if (lastMem.getPointer() > device.getMax_memory()) {
                                                Log.d(TAG, "RETRAY5");
                                                publishProgress((byte) NFCV.RETRAY.ordinal());
                                                return null;
                                            }
                                            result = st15693.readDatafromDevice(device, lastMem);
                                        } else {
                                            // OUWATCH devices go through readAllTypeDevice, which
                                            // returns no result, so the command outcome alone
                                            // decides the status sent later.
                                            st15693.readAllTypeDevice(device, lastMem);
                                            result = null;
                                        }
                                    } else {
                                        result = null;
                                    }
                                } catch (UnexpectedNfcException | NullPointerException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "RETRAY6");
                                    publishProgress((byte) NFCV.RETRAY.ordinal());
                                    return null;
                                }
                                boolean success = false;
                                // Initial settings are written up to three times with 10 ms
                                // between tries, stopping at the first success.
                                for (int retry = 0; retry < 3 && !success; retry++) {
                                    if (retry != 0) {
                                        Log.w(TAG, "Init setting retry " + retry);
                                        SystemClock.sleep(10);
                                    }
                                    success = st15693.setInitData2Device(device);
                                }
                                // The command is sent only after settings succeeded, again up to
                                // three tries; if settings failed, success stays false and the
                                // command is never sent.
                                if (success) {
                                    success = false;
                                    for (int retry = 0; retry < 3 && !success; retry++) {
                                        if (retry != 0) {
                                            Log.w(TAG, "Write Cmd retry " + retry);
                                            SystemClock.sleep(10);
                                        }
                                        success = st15693.sendCmd2Device(device, isReadMem);
                                    }
                                }
                                SystemClock.sleep(100);
                                // Older tags get D0 config 8 once the session's writes are done.
                                if (!ProductRef.isIC16) {
                                    ST.setD0config((byte) 8, dataDevice);
                                }
                                // Without a read result, the status is SUCCESS if settings and
                                // command both worked and RETRAY otherwise.
                                if (result == null) {
                                    Log.d(TAG, success ? "SUCCESS" : "RETRAY7-1");
                                    publishProgress((byte) (success ? NFCV.SUCCESS : NFCV.RETRAY).ordinal());
                                } else {
                                    // The result code is an NFCV ordinal; for NO_DATA and
                                    // NO_DATA_TO_MAIN the same status reaches the UI whether or
                                    // not the commands succeeded.
                                    switch (NFCV.values()[result.getResult()]) {
                                        case GET_DATA:
                                            if (success) {
                                                publishProgress((byte) NFCV.GET_DATA.ordinal());
                                                break;
                                            }
                                            // If data was read but the settings or command failed,
                                            // the page is switched here and RETRAY is published.
                                            Evvavik.switchPage();
                                            Log.d(TAG, "RETRAY7-2");
                                            publishProgress((byte) NFCV.RETRAY.ordinal());
                                            break;
                                        case NO_DATA:
                                            if (success) {
                                                publishProgress((byte) NFCV.NO_DATA.ordinal());
                                                break;
                                            }
                                            publishProgress((byte) result.getResult());
                                            break;
                                        case NO_DATA_TO_MAIN:
                                            if (success) {
                                                publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
                                                break;
                                            }
                                            publishProgress((byte) result.getResult());
                                            break;
                                        case RETRAY:
                                            Log.d(TAG, "RETRAY8");
                                            publishProgress((byte) NFCV.RETRAY.ordinal());
                                            break;
                                        default:
                                            break;
                                    }
                                    // The result can ask for a spoken announcement, which is sent
                                    // as a VOICE_RESULT message through the service messenger.
                                    if (result.isSpeak()) {
                                        try {
                                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // CLOSE_DIALOG is queued after every outcome of this branch;
                                // updates run in order, so the dialog closes after the status
                                // toast.
                                publishProgress((byte) NFCV.CLOSE_DIALOG.ordinal());
                                break;
                            }
                        }
                        // Devices not flagged real-time end the session here; the rest enter live
                        // measurement handling.
                        if (!device.isRealTime()) {
                            return null;
                        }
                        err = 0;
                        // Energy harvesting is enabled on the tag before live polling starts.
                        ST.SetEHenable(dataDevice);
                        Log.i(TAG, "------------------- Realtime -------------------");
                        ProductRef.curPID = device.getCurPID();
                        // Only a KP device continues into the polling loop; ProductRef.curPID has
                        // already been set for every real-time device.
                        if (device.getCurPID() != PID.KP) {
                            return null;
                        }
                        ProductRef.stillReading = true;
                        int waitCount;
                        // Away from the measuring screen the loop starts idle with waitCount 0; on
                        // the measuring screen it starts in NFC_WAIT with waitCount 9, so the
                        // first pass already passes the limit of 8 and moves to READ_P_BUFFER.
                        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                            waitCount = 0;
                        } else {
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                            waitCount = 9;
                        }
                        int errorCount = 0;
                        // Each pass reads ProductRef.nfcCmdStatus, which onProgressUpdate also
                        // changes, and sleeps 100 ms at the end; the loop ends when stillReading
                        // turns false or an error limit is reached.
                        while (ProductRef.stillReading) {
                            try {
                                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                    // Entered after a valid result; each pass bumps waitCount, and
                                    // on the 21st pass the state becomes STOP_MEASURE, which with
                                    // the 100 ms loop sleep gives about two seconds of idle
                                    // polling before the device is told to stop.
                                    case STOP_WAIT:
                                        Log.i(TAG, waitCount + " STOP_WAIT " + device.isCardMode());
                                        if (++waitCount > 20) {
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
                                        } else {
                                            ProductRef.curPID = PID.NULL;
                                            SystemClock.sleep(5);
                                        }
                                        // fall through: poll the device state
                                    case IDEL:
                                        // Polls only once nextMili has passed; when the third byte
                                        // is nonzero but not 0x55, nextMili is left unchanged and
                                        // the next pass polls again.
                                        if (System.currentTimeMillis() >= nextMili) {
                                            data = ST.ReadBlock(20, 1, dataDevice);
                                            Log.i(TAG, "IDEL " + Helper.getHexStr(data));
                                            // A first byte of zero is taken as a good read; 0x55
                                            // in the third byte marks the device present as KP and
                                            // sets the next poll 500 ms later.
                                            if (data[0] == 0) {
                                                if (data[2] != 0) {
                                                    if (data[2] == 0x55) {
                                                        ProductRef.curPID = PID.KP;
                                                        nextMili = System.currentTimeMillis() + 500;
                                                        check_err = 0;
                                                    }
                                                } else {
                                                    // Three consecutive zero status bytes, at least 600
                                                    // ms apart, drop curPID to NULL.
                                                    check_err++;
                                                    if (check_err > 2) {
                                                        ProductRef.curPID = PID.NULL;
                                                    }
                                                    nextMili = System.currentTimeMillis() + 600;
                                                }
                                                err = 0;
                                            } else {
                                                Log.w(TAG, "IDEL ERR");
                                                nextMili = System.currentTimeMillis() + 600;
                                                publishProgress((byte) NFCV.NOT_READY.ordinal());
                                            }
                                        }
                                        break;
                                    case NFC_WAIT:
                                        Log.i(TAG, "NFC_WAIT " + waitCount);
                                        // waitCount counts NFC_WAIT passes; after START_MEASRUE
                                        // resets it, the ninth pass switches to READ_P_BUFFER, and
                                        // every pass still falls through to read the buffer.
                                        if (++waitCount > 8) {
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                                        }
                                        // fall through: read the pressure buffer
                                    case READ_P_BUFFER:
                                        data = ST.ReadBlock(20, 1, dataDevice);
                                        Log.i(TAG, "READ_P_BUFFER " + Helper.getHexStr(data));
                                        if (data[0] == 0) {
                                            // Samples are published only once waitCount is above
                                            // 8, so the reads made during NFC_WAIT are discarded;
                                            // bytes 1 and 2 of the block go to onProgressUpdate as
                                            // the live sample.
                                            if ((waitCount > 8) & (data[1] != 255)) {
                                                publishProgress((byte) NFCV.REAL_DATA_READ.ordinal(), data[1], data[2]);
                                            }
                                            errorCount = 0;
                                            break;
                                        }
                                        // Each good read resets errorCount; eleven failed reads in
                                        // a row end the task.
                                        if (++errorCount > 10) {
                                            Log.w(TAG, "READ_P_BUFFER ERR");
                                            ProductRef.curPID = PID.NULL;
                                            ProductRef.stillReading = false;
                                            return null;
                                        }
                                        break;
                                    case GET_RESULT:
                                        // In card mode the loop waits 500 ms before reading the
                                        // result block, adding to the normal 100 ms sleep.
                                        if (device.isCardMode()) {
                                            SystemClock.sleep(500);
                                        }
                                        data = ST.ReadBlock(19, 1, dataDevice);
                                        // On a good read in card mode the card record from blocks
                                        // 10 to 14 is read too; an invalid card record skips
                                        // publishing, so the next pass tries again.
                                        if (data[0] == 0) {
                                            if (device.isCardMode()) {
                                                Log.i(TAG, " in CardMode");
                                                cardInfo = new CardFormat(ST.ReadBlock(10, 5, dataDevice));
                                                if (!cardInfo.isValided()) {
                                                    break;
                                                }
                                                ProductRef.CardID = cardInfo.getCard_id();
                                                ProductRef.CardName = cardInfo.getName();
                                                Log.i(TAG, "CardMode ..." + ProductRef.CardID + " " + ProductRef.CardName);
                                            } else {
                                                ProductRef.CardID = null;
                                                ProductRef.CardName = null;
                                            }
                                            ProductRef.isCardMode = device.isCardMode();
                                            // Bytes 1 to 4 of the result block go to
                                            // onProgressUpdate; the state stays GET_RESULT, so the
                                            // result is republished every pass until
                                            // onProgressUpdate moves the state on.
                                            publishProgress((byte) NFCV.GET_RESULT.ordinal(), data[1], data[2], data[3], data[4]);
                                            waitCount = 0;
                                            errorCount = 0;
                                            break;
                                        }
                                        // Eleven consecutive failed result reads end the task.
                                        if (++errorCount > 10) {
                                            Log.w(TAG, "GET_RESULT ERR");
                                            ProductRef.curPID = PID.NULL;
                                            ProductRef.stillReading = false;
                                            return null;
                                        }
                                        break;
                                    case START_MEASRUE:
                                        Log.i(TAG, "START_MEASRUE");
                                        // The conditions short-circuit, so a failed device check
                                        // or buffer clear skips the later writes; the start is
                                        // accepted only when block 25 reads back with 50 in its
                                        // second byte.
                                        if (ST.checkDevice(1, dataDevice)
                                                && ST.WriteBlock(20, ST.CLEAR_BMP, dataDevice)
                                                && ST.WriteBlock(25, ST.START_BMP, dataDevice)) {
                                            data = ST.ReadBlock(25, 1, dataDevice);
                                            // A confirmed start moves to NFC_WAIT, zeroes the
                                            // shown pressure, mutes the ringer and resets both
                                            // counters.
                                            if (data[0] == 0 && data[1] == 50) {
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                                ProductRef.value_pressure = 0;
                                                APP.SetRingMute(context);
                                                waitCount = 0;
                                                errorCount = 0;
                                                break;
                                            }
                                        }
                                        // Four failed start attempts in a row return the state to
                                        // IDEL and end the task.
                                        if (++errorCount > 3) {
                                            Log.w(TAG, "START_MEASRUE ERR");
                                            ProductRef.curPID = PID.NULL;
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            ProductRef.stillReading = false;
                                            return null;
                                        }
                                        break;
                                    case STOP_MEASURE:
                                        Log.i(TAG, "STOP_MEASURE");
                                        // Stopping uses the same clear-then-write order, and is
                                        // confirmed only when block 25 reads back with 49 in its
                                        // second byte.
                                        if (ST.checkDevice(1, dataDevice)
                                                && ST.WriteBlock(20, ST.CLEAR_BMP, dataDevice)
                                                && ST.WriteBlock(25, ST.STOP_BMP, dataDevice)) {
                                            data = ST.ReadBlock(25, 1, dataDevice);
                                            // A confirmed stop returns to IDEL with curPID KP and
                                            // restores the ring volume.
                                            if (data[0] == 0 && data[1] == 49) {
                                                ProductRef.curPID = PID.KP;
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                APP.RestoreRingVolume(context);
                                                errorCount = 0;
                                                break;
                                            }
                                        }
                                        // Four failed stop attempts in a row reset the state to
                                        // IDEL and end the task.
                                        if (++errorCount > 3) {
                                            Log.w(TAG, "STOP_MEASURE ERR");
                                            ProductRef.curPID = PID.NULL;
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            ProductRef.stillReading = false;
                                            return null;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } catch (UnexpectedNfcException | NullPointerException e) {
                                e.printStackTrace();
                                ProductRef.curPID = PID.NULL;
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                ProductRef.stillReading = false;
                                return null;
                            }
                            SystemClock.sleep(100);
                        }
                        return null;
                    }
                    case KD:
                        return null;
                    case KL:
                        return null;
                    case KE:
                        return null;
                    case KG:
                        return null;
                    case KN:
                        return null;
                    case KP:
                        // For KP taken directly from the header, older tags get D0 config 0 before
                        // the task ends.
                        if (!ProductRef.isIC16) {
                            ST.setD0config((byte) 0, dataDevice);
                        }
                        return null;
                    default:
                        return null;
                }
            } else {
                Log.d(TAG, "RETRAY10");
                publishProgress((byte) NFCV.RETRAY.ordinal());
            }
        } else {
            Log.d(TAG, "RETRAY9");
            publishProgress((byte) NFCV.RETRAY.ordinal());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Byte... progress) {
        super.onProgressUpdate(progress);
        try {
            // An out-of-range ordinal or a missing extra byte throws here and is counted by the
            // catch below.
            switch (NFCV.values()[progress[0]]) {
                case RETRAY:
                    // The flag makes a single RETRAY show "Empty" instead of the retry text and is
                    // cleared right away, so later retries show the normal message.
                    if (SharedPrefsUtil.isNoDataFromKi8271) {
                        SharedPrefsUtil.isNoDataFromKi8271 = false;
                        Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
                    }
                    MyDialog.cancel();
                    ProductRef.isInitFinished = true;
                    break;
                case GET_DATA:
                    Evvavik.switchPage();
                    Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
                    MyDialog.cancel();
                    break;
                case NO_DATA_TO_MAIN:
                    // Outside the measuring screen a non-real-time device goes to the result
                    // screen and a real-time one to the main screen, and automatic screen
                    // switching is turned off.
                    if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                        if (!device.isRealTime())
                            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                        else
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        ProductRef.refashScreen = true;
                        ProductRef.autoSwitchScreen = false;
                    }
                    Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                    MyDialog.cancel();
                    ProductRef.isInitFinished = true;
                    break;
                case NO_DATA:
                    Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                    MyDialog.cancel();
                    ProductRef.isInitFinished = true;
                    break;
                case REAL_DATA_READ:
                    err = 0;
                    // Samples are used only while the loop is still reading the pressure buffer; a
                    // sample arriving after the state changed is ignored.
                    if (ProductRef.nfcCmdStatus == NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal()) {
                        // A high byte of 0xAA on the measuring screen means the sample is not a
                        // pressure, and the loop is moved to GET_RESULT.
                        if (((progress[2] == (byte) 0xAA)) & ProductRef.stillReading) {
                            if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.GET_RESULT.ordinal();
                                break;
                            }
                        }

                        // The tag's second data byte goes first in the buffer, so the two bytes
                        // are swapped before conversion.
                        ArrayToConvert[0] =progress[2] ;
                        ArrayToConvert[1] =progress[1] ;
                        int value=Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);
                        // Values of 300 or more are dropped; the first accepted value is taken as
                        // is, later ones only if within 30 of the shown value, so from 120 a
                        // sample of 145 is taken but 160 is dropped.
                        if (value < 300) {
                            if (ProductRef.value_pressure == 0) {
                                ProductRef.value_pressure = value;
                            } else {
                                if (Math.abs(ProductRef.value_pressure - value) < 30)
                                    ProductRef.value_pressure = value;
                            }
                        }

                    }
                    break;
                case GET_RESULT:
                    System.out.println("GET_RESULT");

                    // A result is used only while reading continues on the measuring screen; it is
                    // republished every loop pass, so this code must leave the state as soon as it
                    // accepts one.
                    if ((ProductRef.stillReading) &
                            (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())) {
                        APP.RestoreRingVolume(context);
                        ProductRef.Systolic = progress[2] & 0x00FF;
                        // A systolic byte below 46 is read as 256 more, so byte 10 gives 266 and
                        // the byte range covers values up to 301.
                        ProductRef.Systolic = (ProductRef.Systolic < 46) ? (ProductRef.Systolic + 256) : ProductRef.Systolic;
                        ProductRef.Diastolic = progress[3] & 0x00FF;
                        ProductRef.Pulse = progress[4] & 0x00FF;
                        // The top bit of the first result byte sets IPD.
                        ProductRef.IPD = (progress[1] & 0x80) == 0x80;
                        //如果收縮壓、舒張壓、脈搏三個是相同數值
                        if ((progress[2] == progress[3]) & (progress[3] == progress[4])) {

                            // Three equal values below 21 are read as an error code: the matching
                            // dialog is shown unless an error message is already up, and the loop
                            // is sent to STOP_MEASURE.
                            if (progress[4] < 21) {
                                if (!ProductRef.errMessage) {
                                    switch (progress[2]) {
                                        case 0x14:
                                            context.errDialog(POP.LOW_BETTERY.ordinal());
                                            break;
                                        case 0x01:
                                            context.errDialog(POP.LL_ERR.ordinal());
                                            break;
                                        case 0x03:
                                            context.errDialog(POP.P_ERR.ordinal());
                                            break;
                                        case 0x02:
                                            context.errDialog(POP.UU_ERR.ordinal());
                                            break;
                                        case 0x13:
                                            context.errDialog(POP.HI_ERR.ordinal());
                                            break;
                                        case 0x04:
                                            context.errDialog(POP.RR_ERR.ordinal());
                                            break;
                                    }
                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
                                }
                                break;
                            }
                        }

                        // A reading is accepted only if systolic is at least diastolic plus 15,
                        // diastolic is above 20 and pulse at least 20, so 120/80/70 passes since
                        // 120 is at least 95; acceptance moves the loop to STOP_WAIT, shows the
                        // result screen and speaks it.
                        if ((ProductRef.Systolic >= ProductRef.Diastolic + 15)
                                & (ProductRef.Diastolic > 20)
                                & (ProductRef.Pulse >= 20)) {
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_WAIT.ordinal();
                            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                            context.resultSpeaker(STATUS.VOICE_RESULT);
                        }
                    }
                    break;
                case SUCCESS:
                    Toast.makeText(context, "Successfully !!", Toast.LENGTH_SHORT).show();
                    MyDialog.cancel();
                    break;
                case CLOSE_DIALOG:
                    MyDialog.cancel();
                    break;
                // Two NOT_READY updates without a reset of err stop the polling loop.
                case NOT_READY:
                    err++;
                    System.out.println(err + " ---- " + err);
                    if (err > 1) {
                        ProductRef.stillReading = false;
                    }
                    break;
                // The KEY cases each close the progress dialog and then show a dialog matching the
                // key status.
                case KEY_MENUAL_PASSWORD:
                    MyDialog.cancel();
                    context.errDialog(POP.MENUAL_PASSWORD_INPUT.ordinal());
                    break;
                case KEY_SET_PASSWORD:
                    MyDialog.cancel();
                    context.errDialog(POP.PASSWORD_INPUT.ordinal());
                    break;
                case KEY_SET_FAIL:
                    MyDialog.cancel();
                    context.errDialog(POP.UNPLUG.ordinal());
                    break;
                case KEY_SET_OK:
                    MyDialog.cancel();
                    context.errDialog(POP.NFC_KEY_CMD_OK.ordinal());
                    break;
                case KEY_NO_CMD:
                    MyDialog.cancel();
                    context.errDialog(POP.NFC_KEY_NO_CMD.ordinal());
                    break;
                case KEY_SPID_ERR:
                    MyDialog.cancel();
                    context.errDialog(POP.NFC_KEY_ERR.ordinal());
                    break;
                case KEY_OTHER_ERR:
                    MyDialog.cancel();
                    context.errDialog(POP.NFC_KEY_ERR.ordinal());
                    break;
                case KEY_INIT_OK:
                    MyDialog.cancel();
                    context.errDialog(POP.NFC_KEY_INIT_OK.ordinal());
                    break;
            }

        } catch (Exception e) {
            // Exceptions while handling an update are counted in the same err field, and reading
            // stops after the third one.
            err++;
            System.out.println(err + " ---- " + err);
            if (err > 2) {
                ProductRef.stillReading = false;
            }
            return;
        }
    }

    /**
     * Makes the protected publishProgress available to code holding this task, so a status posted
     * from the background thread reaches onProgressUpdate.
     */
    public void doProgress(Byte value) {
        publishProgress(value);
    }

    public void doProgress(Byte value, Byte[] data) {
        publishProgress(value);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        System.out.println("~~~~~~~~~~~~~~~~~~ exit nfc process");
        // Only the progress dialog is closed here, so an error dialog opened during the session
        // stays on screen.
        if (ProductRef.errCode == POP.NFC_PROGRESS_BAR.ordinal())
            MyDialog.cancel();
        ProductRef.isReadNFCV = false;
        ProductRef.isInitFinished = false;
        ProductRef.isNFC = false;
        ProductRef.curPID = PID.NULL;
        // In USB mode the reader is told the read session finished, and the USB flag is cleared so
        // the next task goes through the device check.
        if (ProductRef.isUsbReadMode) {
            usbOUReader.setStatus(UsbReader.USB_STATUS.TASK_FINISHED_15693);
            ProductRef.isUsbReadMode = false;
        }

    }
}
