/*
 * Reads one device, either over NFC through a Tag or through a USB reader connection, on a
 * background thread and turns the outcome into screen changes, saved results and dialogs.
 * onPreExecute clears the SPW41004B receive buffers, saves any user being edited and shows a
 * progress dialog. doInBackground reads the chip id and branches on it: it may read a measurement,
 * write a user uid, read a health card, or run a polling loop over IsoDep in which
 * responds_Decoder advances a command sequence held in the activity's NFC_CMD_BUFFER and
 * CMD_LENTH. Each outcome is sent as a publishProgress code that onProgressUpdate handles on the
 * UI thread. onPostExecute then resets the static ProductRef flags that the whole run shares.
 */
package evvavik.com.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;
import android.text.format.DateUtils;

import com.evvavik.dev.R;

import java.util.Arrays;
import java.util.Date;

import nfc.com.NfcATagFn;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.cloud.GetCardInfoTask;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.HealthCardFormat;
import evvavik.data.fromat.Kd1290Format;
import evvavik.data.fromat.Kd1471Format;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.Ki8186Format;
import evvavik.data.fromat.KpFormat_sp;
import evvavik.data.fromat.LastMemFormat;
import evvavik.dialog.CmdResultDialogFragment;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_INIT_DATA;
import evvavik.kp.KP_Interface;
import evvavik.kp.KpRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.EPromInfo;
import evvavik.ou21010518.RFCInfo;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.DialogSwitch;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.pub.User;

/**
 * doInBackground returns null on each of its paths, so onPostExecute always receives null and acts
 * only on the fields and statics the run left behind. The three interfaces supply the constant
 * command arrays (READ_NFC_PID, readata, alarm, time, SET_MEM_INDEX and others) and the NFC_STATUS
 * states that the polling loop and responds_Decoder switch on.
 */
public class NFCAReadTask extends AsyncTask<Void, Integer, SPW41004B> implements NFC_Interface, KP_Interface, KP_INIT_DATA {

    private static final String TAG = NFCAReadTask.class.getSimpleName();
    EvvaVikActivity context;
    /**
     * Status word that responds_Decoder derived from the last FPGA poll reply. 0x9000 and 0x6A00
     * get their own branches; any other value is published as a progress code.
     */
    int respondErr = 0;
    Tag tag;
    /**
     * First chip id byte, masked to 0..255, that picks the branch in doInBackground.
     */
    private int nfcA_Mode;
    CardFormat cardInfo;
    EPromInfo device;
    EPromInfo name;
    RFCInfo rfcDevice;
    /**
     * Set once pollTagBegin returns an IsoDep; onPostExecute then clears value_pressure.
     */
    boolean findTag = false;
    /**
     * Set when pollTag returns a full frame; on the next loop pass the polling ends with
     * pollTagEnd and the task returns.
     */
    boolean matured = false;
    /**
     * Per-product preference "read_mem" plus the PID ordinal, default true; it decides whether
     * device memory is read before init commands are sent.
     */
    boolean isReadMem = false;
    /**
     * Counts NOT_READY reports in onProgressUpdate; on the second one stillReading turns false,
     * which ends the KP real-time loop. responds_Decoder has its own local of the same name.
     */
    int err = 0;
    /**
     * Last block read in the KP real-time loop; the fall-through cases of that switch share it.
     */
    byte[] data = null;
    /**
     * The user saved in onPreExecute whose uid this tap should write to the device; null when no
     * user is being edited.
     */
    private User mEditingUser = null;
    private boolean mIsSaveUserSuccess = false;
    Messenger mServiceMessenger;
    /**
     * NDEF messages taken from the launching intent by the second constructor.
     */
    private Parcelable[] rawMsgs;
    /**
     * USB reader connection; null for the Tag constructors, so it may be used only while
     * isUsbReadMode is true.
     */
    private UsbReader.OUReaderConnection usbOUReader;

    /**
     * Two-byte scratch for REAL_DATA_READ: element 0 takes integers[2] and element 1 takes
     * integers[1] before Helper converts them to an int.
     */
    private byte[] ArrayToConvert = new byte[2];

    /**
     * NFC constructor. The tag must not be null, because toString is called on it for the log.
     * Clearing isReadNFCA makes onProgressUpdate use the NFC_STATUS branch until a chip branch
     * sets it true.
     */
    public NFCAReadTask(EvvaVikActivity context, Messenger mServiceMessenger, Tag tag) {

        this.context = context;
        this.tag = tag;
        this.respondErr = 0;
        this.findTag = false;
        this.matured = false;
        this.mServiceMessenger = mServiceMessenger;
        ProductRef.isReadNFCA = false;
        ProductRef.isUsbReadMode = false;
        Log.d(TAG, "tag = " + tag.toString());
    }

    /**
     * Same as the first constructor, and it also keeps the intent's NDEF messages; the intent must
     * not be null. Unlike the first constructor, it does not log the tag.
     */
    public NFCAReadTask(EvvaVikActivity context, Messenger mServiceMessenger, Tag tag, Intent intent) {
        this.context = context;
        this.tag = tag;
        this.respondErr = 0;
        this.findTag = false;
        this.matured = false;
        this.mServiceMessenger = mServiceMessenger;
        ProductRef.isReadNFCA = false;
        ProductRef.isUsbReadMode = false;
        // Parse the intent
        rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
    }

    /**
     * USB mode has no Tag. The activity and the service messenger come from EvvaVikActivity
     * statics, which must be set before this runs. isUsbReadMode is read again by doInBackground
     * and onPostExecute.
     */
    public NFCAReadTask(UsbReader.OUReaderConnection usbOUReader) {
        this.context = EvvaVikActivity.activity;
        this.respondErr = 0;
        this.findTag = false;
        this.matured = false;
        this.mServiceMessenger = EvvaVikActivity.mServiceMessenger;
        ProductRef.isReadNFCA = false;
        this.usbOUReader = usbOUReader;
        ProductRef.isUsbReadMode = true;
    }

    /**
     * Runs on the UI thread before doInBackground, so the statics below are reset before the
     * background thread reads them.
     */
    @Override
    protected void onPreExecute() {
        User editingUser = ProductRef.editingUser;
        // A tag tapped while a user is being edited saves that user and then takes its id.
        if (editingUser != null && MyDialog.getEditingUser(editingUser).save(context)) {
            mEditingUser = editingUser;
            mIsSaveUserSuccess = true;
        }
        // The SPW41004B receive state is static and shared between tasks, so it gets fresh arrays
        // and counters here and no bytes from an earlier tap can leak into this read.
        findTag = false;
        MyDialog.cancel();
        SPW41004B.sum = new int[9];
        SPW41004B.getByte = new int[10];
        SPW41004B.ReceiveTimes = 6;
        SPW41004B.btt_sum = new int[60];
        SPW41004B.ReceiveBytes = 0;
        SPW41004B.highByteCheck = false;
        SPW41004B.lowByteCheck = false;
        SPW41004B.hightByte = new int[9];
        SPW41004B.lowhtByte = new int[9];
        SPW41004B.preBitFull = false;
        ProductRef.autoSwitchScreen = true;
        // isReadISODEP stays true for the whole run and is cleared again in onPostExecute.
        ProductRef.isReadISODEP = true;
        // Opens the progress dialog; onPostExecute cancels it only if errCode still names this
        // dialog, so an error dialog opened during the run stays up.
        context.errDialog(POP.NFC_PROGRESS_BAR.ordinal());
    }

    /**
     * Runs off the UI thread: every UI effect goes through publishProgress, and the branch is
     * chosen from nfcA_Mode. Chip ids 0x60 and 0x62, and 0x82 and 0x83, each get a case; any other
     * id leaves the switch and runs the IsoDep polling loop after it.
     */
    @Override
    protected SPW41004B doInBackground(Void... params) {

        // A user edit that failed to save stops the task before any tag access, so no uid is
        // written to the device for an unsaved user.
        if (ProductRef.editingUser != null && !mIsSaveUserSuccess)
            return null;

        Log.i("14443A", "doInBackground == ");
        NfcATagFn fn = new NfcATagFn(context);

        // Bytes are signed in Java, so the mask is needed for the case labels to match; for
        // example a raw byte of 0x82 is -126 and becomes 130 only after & 0xFF.
        if (ProductRef.isUsbReadMode)
            nfcA_Mode = usbOUReader.getNfcATag().getChipId() & 0xFF;
        else
            nfcA_Mode = (fn.ChipID(tag)[0]) & 0xFF;


        byte[] fileHints = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00};
        ProductRef.KdRfcType = -1;

        Log.i("14443A", "nfcA_Mode == " + String.format("%02x", nfcA_Mode));
        // Each case returns, so only chip ids without a case reach the polling code after the
        // switch.
        switch (nfcA_Mode) {
            case 0x62:
            case 0x60:
                // Marks the run as a KD read of the NFC body type, and isReadNFCA makes
                // onProgressUpdate read later codes as NFCV values.
                ProductRef.select_type = PID.KD.ordinal();
                KdRef.setProduct(KdRef.PRODUCT.NFC);
                KdRef.setType(KdRef.TYPE.BODY);
                ProductRef.isReadNFCA = true;
                // On the product picker screen the UI switches to KD right away; the product is
                // then set to CBT as well.
                if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                    KdRef.setProduct(KdRef.PRODUCT.CBT);
                    context.productSwitch(PID.KD, false);
                }
                isReadMem = SharedPrefsUtil.getValue(context, "read_mem" + PID.KD.ordinal(), true);
                // A pending user write skips the measurement read, so one tap either writes a uid
                // or reads a result, never both.
                if (isReadMem && mEditingUser == null) {
                    // Clears the shown values first, so a failed read does not leave the previous
                    // result on screen.
                    ProductRef.INFO = 0;
                    ProductRef.Systolic = -1;
                    ProductRef.Diastolic = -1;
                    ProductRef.Pulse = -1;
                    ProductRef.uidInDevice = "";
                    Kd1471Format data;
                    if(!ProductRef.isUsbReadMode) {
                        data = null;
                        byte[] idtData = null;
                        // Each pass sleeps 200 ms and then reads; passes i = 0 to 5 give six
                        // reads, and on i = 6 the task reports RETRAY and ends.
                        for (int i = 0; ; i++) {
                            if (i>5) {
                                Log.e(TAG,"Read data from nfca fail, fail count " + (i+1));
                                publishProgress(NFCV.RETRAY.ordinal());
                                return null;
                            }
                            SystemClock.sleep(200);
                            try {
                                idtData = fn.getIDT(tag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // keep the last IDT bytes that were read successfully
                                if (idtData != null)
                                    data = new Kd1471Format(idtData);
                            }
                            // Only a valid record of type 1 ends the retries; any other record
                            // counts as a failed pass.
                            if (data != null && data.isValided() && data.getType() == 1)
                                break;
                        }
                    } else {
                        // The USB path reads once, with no retry, and a bad record ends the task
                        // at once.
                        data = new Kd1471Format(usbOUReader.getNfcATag().getD62().getIDT());
                        if(!data.isValided() || data.getType() != 1){
                            publishProgress(NFCV.RETRAY.ordinal());
                            return null;
                        }
                    }
                    KdRef.setProduct(KdRef.PRODUCT.CBT);
                    // Maps the uid stored on the device to a local user slot and fills
                    // uidInDevice.
                    parseUidBytes(data.getUidBytes());
                    ProductRef.resultDate = data.getDateStr();
                    ProductRef.resultTime = data.getTimeStr();
                    ProductRef.Scale = data.getUnit() == 1;
                    SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);

                    // Unit 1 puts the reading in Systolic and its KdFunc.TempC2F conversion in
                    // Diastolic; unit 0 does the reverse with TempF2C. The raw value is divided by
                    // 10 as an integer, so 3655 becomes 365. Any other unit leaves both at -1.
                    if (data.getUnit() == 1) {
                        ProductRef.Systolic = data.getTemperature() / 10;
                        ProductRef.Diastolic = KdFunc.TempC2F(data.getTemperature() / 10);
                    } else if (data.getUnit() == 0) {
                        ProductRef.Diastolic = data.getTemperature() / 10;
                        ProductRef.Systolic = KdFunc.TempF2C(data.getTemperature() / 10);
                    }
                    // The result is saved before GET_DATA is published, so the page that
                    // onProgressUpdate switches to can show it.
                    new SaveResult(context).Data(data);
                    publishProgress(NFCV.GET_DATA.ordinal());
                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                    try {
                        new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                String isUserExist = "";
                isUserExist += "isUserExist: " + (mEditingUser != null) + "\n";
                /* >>>>> new user add for NFC product */
                if(mEditingUser != null) {
                    // Only chip 0x62 takes a uid write; with chip 0x60 a pending user just leads
                    // to the one-second pause and a null return.
                    if (nfcA_Mode == 0x62) {
                        // Each pass writes the uid with putIDT and reads the IDT back. Success
                        // needs status bytes 0x90 0x00 and the 12 bytes after the first read-back
                        // byte to equal the user's uid. The finally block runs at the end of every
                        // pass, so once i reaches 3 it publishes WRITE_UID_FAIL and returns; that
                        // allows at most four putIDT calls. Exceptions from either call only count
                        // as a failed pass.
                        for (int i = 0; ; i++) {
                            if(i > 0) SystemClock.sleep(100);
                            try {
                                byte[] returnValue = fn.putIDT(tag, mEditingUser.getUidBytes());
                                // The comparison holds only when the user's uid is exactly 12
                                // bytes long.
                                byte[] temp = new byte[12];
                                isUserExist += "putIDT: "+ Helper.getHexStr(returnValue) +"\n";
                                System.arraycopy(fn.getIDT(tag), 1, temp, 0, temp.length);

                                if (Arrays.equals(returnValue, new byte[]{(byte)0x90,0x00}) && Arrays.equals(mEditingUser.getUidBytes(), temp)) {
                                    // After a confirmed write, this user becomes the current user
                                    // and is saved under "userid", and the screen is flagged for
                                    // refresh.
                                    ProductRef.userId = mEditingUser.getPosition();
                                    SharedPrefsUtil.putValue(context, "userid", mEditingUser.getPosition());
                                    ProductRef.refashScreen = true;
                                    Log.i(TAG, "Write Uid Success; retry " + i);
                                    publishProgress(NFCV.WRITE_UID.ordinal());
                                    isUserExist += "Write Uid Success; retry " + i + "\n";
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (i > 2) {
                                    Log.w(TAG, "Write Uid Fail; retry " + (i + 1));
                                    publishProgress(NFCV.WRITE_UID_FAIL.ordinal());
                                    isUserExist += "Write Uid Fail; retry " +  (i + 1) + "\n";
                                    SystemClock.sleep(1000);
                                    return null;
                                }
                            }
                        }
                    }
                }
                /* <<<<<< new user add for NFC product */

                SystemClock.sleep(1000);
                return null;

            case 0x82:
            case 0x83:
                // Chip 0x82 or 0x83: this branch first tries the RFC layout through a single PI
                // byte and falls back to the EEPROM layout when the PI never validates.
                ProductRef.Systolic = -1;
                ProductRef.Diastolic = -1;
                rfcDevice = new RFCInfo();
                int tryCount = 0;
                // Up to five tries to get a valid PI byte, over NFC command 4 or from the USB
                // reader; a null reply keeps the previous RFCInfo, so the check below sees the
                // last valid parse or the empty default.
                do {
                    tryCount++;
                    byte[] returnVale;
                    if(ProductRef.isUsbReadMode)
                        returnVale = new byte[] {usbOUReader.getNfcATag().getD83().getPI()};
                    else
                        returnVale = (SP_NFCCommand.SendCommandSingleByte(tag, (byte) 4));
                    if (returnVale != null){
                        rfcDevice = new RFCInfo(returnVale[0]);
                    }
                } while (tryCount < 5 && !rfcDevice.isValided());
                if(rfcDevice.isValided()) {
                    ProductRef.prorcol_id = 0;
                    // The product page type is checked here instead of the device type, and a
                    // rejected PID reports RETRAY.
                    if(!checkPid(rfcDevice.getCurPID(), rfcDevice.getProductPageType())) {
                        publishProgress(NFCV.RETRAY.ordinal());
                        return null;
                    }
                    ProductRef.isReadNFCA = true;
                    if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal())
                        context.productSwitch(rfcDevice.getCurPID(), false);
                    KdFormatRFC data = new KdFormatRFC();
                    // Room for ten block replies; successful reads fill them in order.
                    byte[][] returnVale_4 = new byte[10][];
                    // i: next block index, j: consecutive read failures
                    int i = 0;
                    int j = 0;
                    // Each NFC command 16 that replies moves i on and resets the failure count j;
                    // a null reply raises j. The loop ends after ten blocks or five failures in a
                    // row. For example, three replies followed by five nulls leave i at 3, with
                    // slots 3 to 9 still null.
                    if(!ProductRef.isUsbReadMode) {
                        while (true) {
                            if (j != 0) SystemClock.sleep(50);

                            if (j > 5){
                                publishProgress(NFCV.RETRAY.ordinal());
                                return null;
                            }
                            returnVale_4[i] = SP_NFCCommand.SendCommandSingleByte(tag, (byte) 16);
                            if (returnVale_4[i] == null) {
                                j++;
                            } else {
                                i++;
                                j = 0;
                            }
                            if (j >= 5 || i >= returnVale_4.length) {
                                Log.d(TAG, String.format("i: %s, Retry: %s", i, j));
                                break;
                            }
                        }
                    } else {
                         returnVale_4 = usbOUReader.getNfcATag().getD83().getREADT();
                    }

                    ReadDataResult result = new ReadDataResult();
                    // The parse uses whatever blocks arrived; validity is decided by KdFormatRFC
                    // itself.
                    if(returnVale_4 != null) {
                        data = new KdFormatRFC(returnVale_4, rfcDevice.getDevice_type());
                    }
                    if(data != null && data.isValid()) {
                        new SaveResult(context).Data(data);
                        result.setSpeak(data.isSpeak());
                        result.setResult(NFCV.GET_DATA.ordinal());
                    } else {
                        result.setResult(NFCV.RETRAY.ordinal());
                    }
                    Log.d(TAG, String.format("isSpeak: %s, MS: %s, Temp: %s", data.isSpeak(), data.getMeasurementState().toString(), data.getTemperature()));

                    // Turns the recorded outcome into progress codes; GET_DATA also sets
                    // VoiceTaskStop before the UI is told.
                    switch (NFCV.values()[result.getResult()]) {
                        case GET_DATA:
                            ProductRef.VoiceTaskStop = true;
                            publishProgress(NFCV.GET_DATA.ordinal());
                            break;
                        case RETRAY:
                            publishProgress(NFCV.RETRAY.ordinal());
                            break;
                        default:
                            break;
                    }
                    if(result.isSpeak()){
                        try {
                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // CLOSE_DIALOG follows whichever code came before it, so the progress dialog
                    // is dismissed even after GET_DATA or RETRAY.
                    publishProgress(NFCV.CLOSE_DIALOG.ordinal());
                    return null;
                }

                // EEPROM fallback: reads 3 blocks from block 32 into EPromInfo, with 100 ms
                // between tries. It stops early on a valid parse and stops after the fifth read (i
                // = 4) in any case, keeping what was read for checkPid to judge.
                for (int i = 0; ; i++) {
                    if (i != 0) SystemClock.sleep(100);
                    if (i>5) {
                        Log.e(TAG, "new EPromInfo fail; retry count" + (i+1));
                        publishProgress(NFCV.RETRAY.ordinal());
                        return null;
                    }
                    device = new EPromInfo(SP_NFCCommand.ReadBlock(32, 3, tag));
                    if (device.isValided() || i + 1 >= 5)
                        break;
                }

                // A PID that checkPid rejects ends the task without a progress code, so the
                // progress dialog stays until onPostExecute.
                if(!checkPid(device.getCurPID(), device.getDevice_type())) {
                    return null;
                }
                // Health cards carry user data instead of a measurement and take their own path.
                if(PID.HEALTH_CARD == device.getCurPID()) {
                    readHealthCard();
                    SystemClock.sleep(1000);
                    return null;
                }
                // Writes the uid to block 18. The limit check comes first in each pass, so passes
                // i = 0 to 3 make four writes, and a fifth pass reports WRITE_UID_FAIL. Each retry
                // waits 100 ms.
                if(mEditingUser != null) {
                    int i = 0;
                    boolean isWritten;
                    do {
                        if (i>3) {
                            Log.w(TAG, "Write Uid Fail; retry " + i);
                            publishProgress(NFCV.WRITE_UID_FAIL.ordinal());
                            return null;
                        }
                        if(i> 0 ) SystemClock.sleep(100);
                        isWritten = SP_NFCCommand.WriteBlock(18, mEditingUser.getUidBytes(), tag);
                        i++;
                    } while (!isWritten);
                    ProductRef.userId = mEditingUser.getPosition();
                    SharedPrefsUtil.putValue(context, "userid", mEditingUser.getPosition());
                    ProductRef.refashScreen = true;
                    Log.i(TAG, "Write Uid Success; retry " + i);
                    publishProgress(NFCV.WRITE_UID.ordinal());
                    SystemClock.sleep(1000);
                    return null;
                }

                // Helper that shares this task, the activity, the messenger and the tag for the
                // memory reads and init commands below.
                SP_14443A stA = new SP_14443A(this, context, mServiceMessenger, tag);

                if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                    context.productSwitch(device.getCurPID(), false);
                }
                isReadMem = SharedPrefsUtil.getValue(context, "read_mem" + device.getCurPID().ordinal(), true);
                Log.v(TAG, "isReadMem" + isReadMem);
                // Stays null when memory reading is off; the report below then depends only on the
                // init command result.
                ReadDataResult result = null;
                if (isReadMem) {

                    byte[] lastMemData = null;

                    // Reads 5 blocks from block 27 until the first byte is 0. Passes i = 0 to 5
                    // give six reads, 100 ms apart, and the seventh pass reports RETRAY and logs
                    // the last reply.
                    for (int i = 0; ; i++) {
                        if(i> 0 ) SystemClock.sleep(100);
                        if (i>5){
                            Log.e(TAG, "Read LastMemFormat fail; retry count" + (i+1));
                            publishProgress(NFCV.RETRAY.ordinal());
                            if (lastMemData != null){
                                Log.e(TAG, Helper.ConvertHexByteArrayToString(lastMemData));
                            }
                            return null;
                        }
                        lastMemData = SP_NFCCommand.ReadBlock(27, 5, tag);
                        if (lastMemData[0] == 0)
                            break;
                    }
                    LastMemFormat lastMemFormat = new LastMemFormat(lastMemData, device);

                    // For OUWATCH this read comes on top of the branch below; it does not replace
                    // it.
                    if (PID.OUWATCH == device.getCurPID()) {
                        stA.readAllTypeDevice(device, lastMemFormat);
                    }
                    // KD bath devices keep their last record at block 48. It is read up to three
                    // times, saved, and then the historical high and low are fetched.
                    if (PID.KD.ordinal() == ProductRef.select_type &&
                            KdRef.PRODUCT.NFC == KdRef.getProduct() &&
                            KdRef.TYPE.BATH == KdRef.getType()) {
                        ProductRef.prorcol_id = 0;
                        result = new ReadDataResult();
                        Kd1290Format lastData = null;
                        for (int i = 0; i < 3; i++) {
                            lastData = new Kd1290Format(SP_NFCCommand.ReadBlock(48, 3, tag));
                            if(lastData.isVailed()) break;
                        }
                        if(lastData != null && lastData.isVailed()) {
                            new SaveResult(context).Data(lastData);
                            KdRef.fetchHistoricalHighLowTemperature();
                            ProductRef.INFO = 0;
                            result.setSpeak(true);
                            result.setResult(NFCV.GET_DATA.ordinal());
                        } else {
                            result.setResult(NFCV.RETRAY.ordinal());
                        }
                    } else {
                        Log.v(TAG, "Pointer " + lastMemFormat.getPointer());
                        Log.v(TAG, "MaxMemory " + device.getMax_memory());
                        // A memory pointer beyond the device's max memory means the header cannot
                        // be used, so the read is abandoned with RETRAY.
                        if (lastMemFormat.getPointer() > device.getMax_memory()) {
                            publishProgress(NFCV.RETRAY.ordinal());
                            return null;
                        }
                        result = stA.readDatafromDevice(device, lastMemFormat);
                    }
                }
                boolean sendCmd2DeviceResult = false;
                // Init data is sent only when loadInitData2Device allows it, with up to three
                // sendCmd2Device tries 100 ms apart; the loop stops on the first success.
                if (stA.loadInitData2Device()) {
                    stA.setInitData2Device(device);
                    for (int i = 0; i < 3 && !sendCmd2DeviceResult; i++) {
                        if (i != 0) {
                            SystemClock.sleep(100);
                        }
                        sendCmd2DeviceResult = stA.sendCmd2Device(device, isReadMem);
                    }
                }else{
                    sendCmd2DeviceResult = false;
                }

                // With no memory result, the UI sees SUCCESS or RETRAY based on the init command
                // alone.
                if(result == null) {
                    publishProgress(sendCmd2DeviceResult ? NFCV.SUCCESS.ordinal() : NFCV.RETRAY.ordinal());
                } else {

                    // Combines the memory outcome with the command outcome. GET_DATA with a failed
                    // command still switches page but reports RETRAY, while NO_DATA and
                    // NO_DATA_TO_MAIN publish the same code whether or not the command succeeded.
                    switch (NFCV.values()[result.getResult()]) {
                        case GET_DATA:
                            if(sendCmd2DeviceResult)
                                publishProgress(NFCV.GET_DATA.ordinal());
                            else
                            {
                                Evvavik.switchPage();
                                publishProgress(NFCV.RETRAY.ordinal());
                            }
                            break;
                        case RETRAY:
                            publishProgress(NFCV.RETRAY.ordinal());
                            break;
                        case NO_DATA:
                            if(sendCmd2DeviceResult){
                                System.out.println("這這這這這這這這這這這這");
                                publishProgress(NFCV.NO_DATA.ordinal());
                            }else{
                                publishProgress(result.getResult());
                            }
                            break;
                        case NO_DATA_TO_MAIN:
                            if(sendCmd2DeviceResult)
                                publishProgress(NFCV.NO_DATA_TO_MAIN.ordinal());
                            else
                            {
                                publishProgress(result.getResult());
                            }
                            break;
                        default:
                            publishProgress(sendCmd2DeviceResult ? NFCV.SUCCESS.ordinal() : NFCV.RETRAY.ordinal());
                            break;
                    }

                    if(result.isSpeak()){
                        try {
                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The progress dialog closes after the outcome code, then a one-second pause keeps
                // the task from ending at once.
                publishProgress(NFCV.CLOSE_DIALOG.ordinal());
                SystemClock.sleep(1000);
                return null;
        }


        try {

            // From here on it polls an IsoDep chip. The SPW41004B response state is reset first,
            // and the tag's history is collected before polling starts.
            SPW41004B.resetResponse();
            SPW41004B.collectHistory(tag);
            IsoDep isodep = null;
            matured = false;

            // Taking the IsoDep marks that a tag was found. Voice output is stopped, and a KP
            // measure screen falls back to main before commands start.
            if ((isodep = SPW41004B.pollTagBegin(tag)) != null) {
                long timeTookBegin = System.currentTimeMillis();
                findTag = true;
                ProductRef.value_pressure = 111;
                SystemClock.sleep(500);

                try{
                    SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                    context.isSpeaking = false;
                }catch(Exception e)
                {

                }

                try{
                    if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() && ProductRef.select_type == PID.KP.ordinal()) {
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                    }
                }catch(Exception e)
                {
                    return null;
                }

            }

            boolean patten = true;
            int[] destionPoll;

            try {
                // The command sequence always starts with the PID query; responds_Decoder then
                // picks each next command from the reply.
                context.NFC_CMD_BUFFER = READ_NFC_PID;
            } catch (Exception e) {
                return null;
            }

            // One command and one reply per pass. In command mode (patten) the reply to
            // NFC_CMD_BUFFER is decoded and the next command is set. After a 0x6A00 reply the loop
            // only polls for data frames. Any exception inside a pass ends the task.
            while (true) {

                try {

                    if (matured) {
                        SPW41004B.pollTagEnd(isodep);
                        return null;
                    }

                    if (patten) {

                        // responds_Decoder both returns the status for the switch below and sets
                        // the command for the next pass, so the two calls must stay in this order.
                        destionPoll = SPW41004B.pollFpgaTag(tag, isodep, context.NFC_CMD_BUFFER);

                        respondErr = responds_Decoder(destionPoll);

                        // A status of 0x9000 leads to reading the EEPROM header. Values from
                        // responds_Decoder that are not status words, such as progress percentages
                        // or a measurement error value, fall to the default case and are published
                        // as they are.
                        switch (respondErr) {
                            case 0x9000:
                                Log.i("14443A", "---TEST ST EEPROM FORMATE----");
                                try {
                                    int i = 0;
                                    // Up to five header reads, each after a 100 ms sleep, stopping
                                    // at the first valid one.
                                    do {
                                        SystemClock.sleep(100);
                                        device = new EPromInfo(SP_NFCCommand.ReadBlock(32, 3, tag));
                                        i++;
                                    } while (!device.isValided() && i < 5);
                                    Log.i("14443A", "device.isValided() = " + device.isValided());
                                    if (device.isValided()) {
                                        Log.i("14443A", "IS ST FORMATE OK!! PID =  " + device.getCurPID());
                                        ProductRef.isReadNFCA = true;
                                        try {
                                            if (!checkPid(device.getCurPID(), device.getDevice_type())) return null;


                                            SP_14443A stA = new SP_14443A(this, context, mServiceMessenger, tag);

                                            // A KL device opens the lock setup screen; keyType
                                            // keeps the top three bits of the device type, and bit
                                            // 0 picks paulsLock or result4lock. The break leaves
                                            // the status switch, so the polling loop goes on.
                                            if (device.getCurPID() == PID.KL) {

                                                ProductRef.screen_type = SCREEN_TYPE.SET_ACPC.ordinal();
                                                ProductRef.select_type = PID.KL.ordinal();
                                                ProductRef.INFO = device.getDevice_type();
                                                ProductRef.keyType = ProductRef.INFO & 0xE0;
                                                if ((device.getDevice_type() & 0x01) == 1)
                                                    stA.paulsLock();
                                                else
                                                    stA.result4lock();
                                                break;
                                            }

                                            // Outside the measure screen, a tap reads memory and
                                            // then sends init data, once and without retries.
                                            if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {

                                                System.out.println("user isValided " + device.getCurPID());

                                                if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                                                    context.productSwitch(device.getCurPID(), false);
                                                }

                                                LastMemFormat lastMemFormat = new LastMemFormat(SP_NFCCommand.ReadBlock(27, 5, tag), device);

                                                isReadMem = SharedPrefsUtil.getValue(context, "read_mem" + device.getCurPID().ordinal(), true);

                                                if (isReadMem) {
                                                    // && binds tighter than ||, so the whole-device read
                                                    // is used for KP with bit 0x08 of the device type
                                                    // clear, or for any OUWATCH; every other device goes
                                                    // through the pointer check and readDatafromDevice.
                                                    if ((device.getDevice_type() & 0x08) == 0 && device.getCurPID() == PID.KP || device.getCurPID() == PID.OUWATCH) {
                                                        stA.readAllTypeDevice(device, lastMemFormat);
                                                    } else {
                                                        System.out.println(lastMemFormat.getPointer() + " user isValided " + device.getMax_memory());
                                                        if (lastMemFormat.getPointer() > device.getMax_memory())
                                                            return null;

                                                        stA.readDatafromDevice(device, lastMemFormat);
                                                    }
                                                }

                                                stA.setInitData2Device(device);

                                                stA.sendCmd2Device(device, isReadMem);
                                            }

                                            err = 0;
                                            // Real-time devices stay connected. For KP, the loop
                                            // below runs a state machine on
                                            // ProductRef.nfcCmdStatus, which onProgressUpdate also
                                            // changes from the UI thread: GET_RESULT leads to
                                            // STOP_WAIT or STOP_MEASURE, REAL_DATA_READ leads to
                                            // GET_RESULT, and NOT_READY can end the loop.
                                            if (device.isRealTime()) {
                                                System.out.println("~~~~~~~~~isRealTime");
                                                ProductRef.curPID = device.getCurPID();
                                                switch (device.getCurPID()) {
                                                    case KP:
                                                        ProductRef.stillReading = true;
                                                        int t = 0;
                                                        int retry = 0;
                                                        // On the measure screen, t starts at 9 so that the
                                                        // first NFC_WAIT pass lifts it to 10, which is more
                                                        // than 8, and moves straight on to reading the
                                                        // pressure buffer.
                                                        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                                                            t = 9;
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                                        } else {
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                        }

                                                        while (true) {
                                                            try {

                                                                Log.i("14443A", "" + NFC_STATUS.values()[ProductRef.nfcCmdStatus]);
                                                                switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                                                    // Counts passes after a result; after t passes 20,
                                                                    // STOP_MEASURE is requested. Until then curPID is
                                                                    // cleared and the pass falls through to the idle
                                                                    // read.
                                                                    case STOP_WAIT:
                                                                        t++;
                                                                        System.out.println(t + " STOP_WAIT ..." + device.isCardMode());
                                                                        if (t > 20) {
                                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
                                                                        } else {
                                                                            ProductRef.curPID = PID.NULL;
                                                                            SystemClock.sleep(5);
                                                                        }
                                                                        // the idle check also runs after STOP_WAIT
                                                                    case IDEL:
                                                                        // Idle check of block 20: a first byte of 0 means
                                                                        // the read worked, and byte 2 then gives curPID as
                                                                        // NULL for 0 or KP for 0x55. retry is not cleared
                                                                        // here, so failed idle reads add up until
                                                                        // READ_P_BUFFER resets the count; the eleventh one
                                                                        // ends the loop.
                                                                        data = SP_NFCCommand.ReadBlock(20, 1, tag);
                                                                        Log.i("14443A", "---" + data[0] + "  " + data[2]);
                                                                        if (data[0] == 0) {
                                                                            switch (data[2]) {
                                                                                case 0:
                                                                                    ProductRef.curPID = PID.NULL;
                                                                                    break;
                                                                                case 0x55:
                                                                                    ProductRef.curPID = PID.KP;
                                                                                    break;
                                                                            }
                                                                            err = 0;

                                                                        } else {
                                                                            retry++;
                                                                            if (retry > 10){
                                                                                ProductRef.curPID = PID.NULL;
                                                                                ProductRef.stillReading = false;
                                                                                return null;
                                                                            }

                                                                            System.out.println("idel test unit err");
                                                                            publishProgress(NFCV.NOT_READY.ordinal());
                                                                        }
                                                                        break;
                                                                    // Waits eight passes before reading the pressure
                                                                    // buffer, then falls through to read it in the same
                                                                    // pass.
                                                                    case NFC_WAIT:
                                                                        t++;
                                                                        if (t > 8) {
                                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                                                                        }
                                                                    case READ_P_BUFFER:
                                                                        // Each good read of block 20 publishes its three
                                                                        // bytes, masked to 0..255, and resets retry; eleven
                                                                        // failed reads in a row end the real-time loop.
                                                                        data = SP_NFCCommand.ReadBlock(20, 1, tag);
                                                                        if (data[0] == 0) {
                                                                            if (t > 8 & data[1] != 0xFF) {
                                                                                publishProgress(
                                                                                        (int) (data[0] & 0xff),
                                                                                        (int) (data[1] & 0xff),
                                                                                        (int) (data[2] & 0xff));
                                                                            }
                                                                            retry = 0;
                                                                        } else {
                                                                            retry++;
                                                                            if (retry > 10){
                                                                                ProductRef.curPID = PID.NULL;
                                                                                ProductRef.stillReading = false;
                                                                                return null;
                                                                            }
                                                                        }
                                                                        break;

                                                                    // Result block 19; card mode waits 500 ms first. In
                                                                    // card mode an invalid CardFormat from blocks 10 to
                                                                    // 14 only breaks out, and the state stays
                                                                    // GET_RESULT, so the next pass tries again. Bytes 1
                                                                    // to 4 are published after the GET_RESULT code.
                                                                    case GET_RESULT:

                                                                        if (device.isCardMode())
                                                                            SystemClock.sleep(500);
                                                                        data = SP_NFCCommand.ReadBlock(19, 1, tag);

                                                                        if (data[0] == 0) {
                                                                            if (device.isCardMode()) {
                                                                                System.out.println(" in CardMode ...");
                                                                                cardInfo = new CardFormat(SP_NFCCommand.ReadBlock(10, 5, tag));
                                                                                if (!cardInfo.isValided())
                                                                                    break;
                                                                                ProductRef.CardID = cardInfo.getCard_id();
                                                                                ProductRef.CardName = cardInfo.getName();
                                                                                System.out.println("CardMode ..." + ProductRef.CardID + " " + ProductRef.CardName);
                                                                            } else {
                                                                                ProductRef.CardID = null;
                                                                                ProductRef.CardName = null;
                                                                            }

                                                                            ProductRef.isCardMode = device.isCardMode();
                                                                            Log.i("14443A", (data[1] & 0xff) + "  " + (data[2] & 0xff) + "  " + (data[3] & 0xff) + " " + (data[4] & 0xff));
                                                                            t = 0;
                                                                            publishProgress(NFCV.GET_RESULT.ordinal(),
                                                                                    (int) (data[1] & 0xff),
                                                                                    (int) (data[2] & 0xff),
                                                                                    (int) (data[3] & 0xff),
                                                                                    (int) (data[4] & 0xff));

                                                                            break;
                                                                        } else {
                                                                            retry++;
                                                                            if (retry > 10) {
                                                                                ProductRef.curPID = PID.NULL;
                                                                                ProductRef.stillReading = false;
                                                                                return null;
                                                                            }
                                                                            break;
                                                                        }
                                                                    // Clears block 20 and writes the start command to
                                                                    // block 25, then reads it back. An echo of 0x32 with
                                                                    // status 0 moves to NFC_WAIT, zeroes the pressure
                                                                    // and mutes the ringer. Any failed step raises
                                                                    // retry, and the fourth failure resets to IDEL and
                                                                    // ends the loop.
                                                                    case START_MEASRUE:

                                                                        Log.i("14443A", "START_MEASRUE");
                                                                        if (SP_NFCCommand.WriteBlock(20, ST.CLEAR_BMP, tag)) {
                                                                            if (SP_NFCCommand.WriteBlock(25, ST.START_BMP, tag)) {
                                                                                data = SP_NFCCommand.ReadBlock(25, 1, tag);
                                                                                Log.i("14443A", "1.START_MEASRUE");
                                                                                if (data[1] == (byte) 0x32 && data[0] == 0) {
                                                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                                                                    ProductRef.value_pressure = 0;
                                                                                    t = 0;
                                                                                    APP.SetRingMute(context);
                                                                                } else {
                                                                                    retry++;
                                                                                    if (retry > 3) {
                                                                                        ProductRef.curPID = PID.NULL;
                                                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                        ProductRef.stillReading = false;
                                                                                        return null;
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                retry++;
                                                                                Log.i("14443A", "1.START_MEASRUE ERR");
                                                                                if (retry > 3) {
                                                                                    ProductRef.curPID = PID.NULL;
                                                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                    ProductRef.stillReading = false;
                                                                                    return null;
                                                                                }
                                                                            }
                                                                        } else {
                                                                            retry++;
                                                                            if (retry > 3) {
                                                                                ProductRef.curPID = PID.NULL;
                                                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                ProductRef.stillReading = false;
                                                                                return null;
                                                                            }
                                                                        }
                                                                        break;
                                                                    // Stop sequence that mirrors the start: an echo of
                                                                    // 0x31 restores KP as curPID, goes back to IDEL and
                                                                    // restores the ring volume. Four failures end the
                                                                    // loop.
                                                                    case STOP_MEASURE:

                                                                        System.out.println("STOP_MEASURE --- ");
                                                                        if (SP_NFCCommand.WriteBlock(20, ST.CLEAR_BMP, tag)) {
                                                                            System.out.println("STOP_MEASURE CLEAR_BMP");
                                                                            if (SP_NFCCommand.WriteBlock(25, ST.STOP_BMP, tag)) {
                                                                                System.out.println("STOP_MEASURE STOP_BMP");
                                                                                data = SP_NFCCommand.ReadBlock(25, 1, tag);
                                                                                if (data[1] == (byte) 0x31 && data[0] == 0) {
                                                                                    ProductRef.curPID = PID.KP;
                                                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                    APP.RestoreRingVolume(context);
                                                                                } else {
                                                                                    retry++;
                                                                                    if (retry > 3) {
                                                                                        ProductRef.curPID = PID.NULL;
                                                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                        ProductRef.stillReading = false;
                                                                                        return null;
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                retry++;
                                                                                if (retry > 3) {
                                                                                    ProductRef.curPID = PID.NULL;
                                                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                    ProductRef.stillReading = false;
                                                                                    return null;
                                                                                }
                                                                            }
                                                                        } else {
                                                                            retry++;
                                                                            if (retry > 3) {
                                                                                ProductRef.curPID = PID.NULL;
                                                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                                                ProductRef.stillReading = false;
                                                                                return null;
                                                                            }
                                                                        }
                                                                        break;

                                                                    default:
                                                                        break;
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                            // The only normal way out of the real-time loop;
                                                            // stillReading is cleared by the retry limits here
                                                            // or by NOT_READY in onProgressUpdate.
                                                            if (!ProductRef.stillReading) {
                                                                break;
                                                            }
                                                        }

                                                }
                                            }

                                        } catch (Exception e) {
                                            return null;
                                        }

                                    } else {
                                        Log.i("14443A", "Fail");
                                    }
                                } catch (Exception ee) {
                                    return null;
                                }
                                break;
                            case 0x6A00:
                                // switch to polling the tag data directly
                                ProductRef.Systolic = -1;
                                ProductRef.Diastolic = -1;
                                ProductRef.Pulse = -1;
                                patten = false;
                                break;
                            default:
                                // Any other status zeroes the values and hands respondErr to
                                // onProgressUpdate as its code.
                                ProductRef.Pulse = 0;
                                ProductRef.Diastolic = 0;
                                ProductRef.Systolic = 0;
                                publishProgress(respondErr);
                                break;
                        }
                    } else {
                        // In data mode, a null frame keeps the loop going while the screen is
                        // prepared from prorcol_id: 4 means KP, -1 means nothing yet, and anything
                        // else means KD.
                        destionPoll = SPW41004B.pollTag(tag, isodep);
                        if (destionPoll == null) {
                            if (ProductRef.curPID == PID.NULL) {
                                switch (ProductRef.prorcol_id) {
                                    case -1:
                                        break;
                                    case 4:
                                        ProductRef.curPID = PID.KP;
                                        break;
                                    default:
                                        ProductRef.curPID = PID.KD;
                                        break;
                                }
                                // If the product selected in the UI differs from the one detected,
                                // the product is switched; otherwise the NFC product view is shown
                                // and the screen is chosen by protocol, where 8191 opens the KD
                                // measure screen.
                                if (ProductRef.select_type != ProductRef.curPID.ordinal()) {
                                    switch (ProductRef.prorcol_id) {
                                        case -1:
                                            break;
                                        case 4:
                                            ProductRef.curPID = PID.KP;
                                            context.productSwitch(PID.KP, true);
                                            break;
                                        default:
                                            ProductRef.curPID = PID.KD;
                                            context.productSwitch(PID.KD, true);
                                            break;
                                    }
                                } else {
                                    ProductRef.isNFC = true;
                                    Evvavik.isNFC_Product(context, ProductRef.curPID);
                                    Evvavik.setRotate(context);
                                    switch (ProductRef.prorcol_id) {
                                        case -1:
                                            break;
                                        case 4:
                                            ProductRef.curPID = PID.KP;
                                            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                            break;
                                        case 8191:
                                            ProductRef.select_type = PID.KD.ordinal();
                                            ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                                            break;
                                        default:
                                            ProductRef.select_type = PID.KD.ordinal();
                                            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                            break;
                                    }
                                }
                            } else if (ProductRef.prorcol_id == 8191 && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                                ProductRef.Systolic = (int) (SPW41004B.curAvgTemp * 10.0F);
                            }
                        } else {
                            // A full frame ends polling on the next pass, since matured is checked
                            // first.
                            matured = true;
                            Date date = new Date();
                            switch (ProductRef.prorcol_id) {
                                case -1:
                                    break;
                                case 3:
                                    ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                                    ProductRef.select_type = PID.KD.ordinal();
                                    // Little-endian 16-bit value in frame bytes 1 and 2, for
                                    // example 0x2C and 0x01 give 44 + 256 = 300. If bit 7 of byte
                                    // 4 is set, 3200 is added and Scale is false. Otherwise the
                                    // value is scaled by 5/9 in integer arithmetic before rint, so
                                    // 300 becomes 166.
                                    ProductRef.value_pressure = destionPoll[1] + destionPoll[2] * 256;
                                    if ((destionPoll[4] & 0x80) == 0x80) {
                                        ProductRef.value_pressure += 3200;
                                        ProductRef.Scale = false;
                                    } else {
                                        ProductRef.value_pressure = (int) Math.rint(ProductRef.value_pressure * 5 / 9);
                                        ProductRef.Scale = true;
                                    }
                                    // Date.setYear counts from 1900, hence the offset of 100; the
                                    // month is the low 7 bits of byte 4, and setMonth is
                                    // zero-based, hence the minus 1.
                                    ProductRef.YEAR = destionPoll[3] + 100;
                                    ProductRef.MONTH = destionPoll[4] & 0x7F;
                                    ProductRef.DAY = destionPoll[5];
                                    ProductRef.HOURS = destionPoll[6];
                                    ProductRef.MINS = destionPoll[7];
                                    // Setting day 1 first keeps a month change from rolling over
                                    // when today's day does not exist in the new month.
                                    date.setDate(1);
                                    date.setYear(ProductRef.YEAR);
                                    date.setMonth(ProductRef.MONTH - 1);
                                    date.setDate(ProductRef.DAY);
                                    date.setHours(ProductRef.HOURS);
                                    date.setMinutes(ProductRef.MINS);
                                    SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
                                    break;
                                case 4:
                                    // A KP frame becomes a result when KpFormat_sp validates it,
                                    // and the history screen otherwise. Both paths spin while the
                                    // product screen is rotating, so the screen change is not
                                    // overwritten.
                                    KpFormat_sp kpResult = new KpFormat_sp(destionPoll);
                                    if (kpResult.isValided()) {
                                        while (ProductRef.isProductRot && ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal())
                                            ;
                                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                        ProductRef.select_type = PID.KP.ordinal();
                                        ProductRef.Systolic = kpResult.getSystolic();
                                        ProductRef.Diastolic = kpResult.getDiastolic();
                                        ProductRef.Pulse = kpResult.getPulse();
                                        ProductRef.IPD = kpResult.isIPD();
                                        if (!ProductRef.IPD)
                                            ProductRef.INFO = 0;
                                        else
                                            ProductRef.INFO = 1;

                                        // The result is saved with the device's own date, and the
                                        // voice plays only if the save reports true.
                                        if (new SaveResult(context).withDate(kpResult.getDate()))
                                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                                    } else {
                                        while (ProductRef.isProductRot && ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal())
                                            ;
                                        ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                        ProductRef.select_type = PID.KP.ordinal();
                                    }
                                    break;
                                default:
                                    while (ProductRef.isProductRot && ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal())
                                        ;
                                    KdRef.SelectMode = KdRef.MODE.ORAL.ordinal();
                                    SharedPrefsUtil.putValue(
                                            context,
                                            "kd_type",
                                            KdRef.SelectMode
                                    );
                                    // Frame byte 3 above 5 selects Scale true, and the choice is
                                    // saved as "kdunit".
                                    ProductRef.Scale = (destionPoll[3] > 5);
                                    SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
                                    // If byte 8 is below 10, bytes 4 to 8 are read as five decimal
                                    // digits (0,0,3,6,5 gives 365) into Systolic or Diastolic by
                                    // Scale, leaving the other value as it was. Otherwise bytes 4
                                    // to 7 form four digits, and the other value comes from KiFunc
                                    // conversion. In both cases date is still the current time
                                    // here.
                                    if (destionPoll[8] < 10) {
                                        if (ProductRef.Scale)
                                            ProductRef.Systolic = destionPoll[4] * 10000 + destionPoll[5] * 1000 + destionPoll[6] * 100 + destionPoll[7] * 10 + destionPoll[8];
                                        else
                                            ProductRef.Diastolic = destionPoll[4] * 10000 + destionPoll[5] * 1000 + destionPoll[6] * 100 + destionPoll[7] * 10 + destionPoll[8];

                                        ProductRef.select_type = PID.KD.ordinal();
                                        if (new SaveResult(context).withDate(date))
                                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                                    } else {
                                        if (ProductRef.Scale) {
                                            ProductRef.Systolic = destionPoll[4] * 1000 + destionPoll[5] * 100 + destionPoll[6] * 10 + destionPoll[7];
                                            ProductRef.Diastolic = KiFunc.TempC2F(ProductRef.Systolic);
                                        } else {
                                            ProductRef.Diastolic = destionPoll[4] * 1000 + destionPoll[5] * 100 + destionPoll[6] * 10 + destionPoll[7];
                                            ProductRef.Systolic = KiFunc.TempF2C(ProductRef.Diastolic);
                                        }
                                        ProductRef.select_type = PID.KD.ordinal();
                                        if (new SaveResult(context).withDate(date))
                                            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                                    }
                                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                    break;
                            }
                            ProductRef.refashScreen = true;
                        }
                    }
                    Log.i("14443A", "EXIT....");
                } catch (Exception e) {
                    return null;
                }


            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Runs on the UI thread for each publishProgress. Codes 1910 and 1911 are handled first; after
     * that, isReadNFCA decides whether integers[0] is an NFCV ordinal or whether the current
     * NFC_STATUS state chooses the reaction.
     */
    @Override
    protected void onProgressUpdate(Integer... integers) {

        if (integers[0] == 1910 || integers[0] == 1911) {
            switch (integers[0]) {
                case 1910:
                    Toast.makeText(context, "Set UID successfully !! ", Toast.LENGTH_LONG).show();
                    break;
                case 1911:
                    Toast.makeText(context, "ROC ID error !! ", Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            if (ProductRef.isReadNFCA) {
                switch (NFCV.values()[integers[0]]) {
                    case NO_DATA:
                        Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                        MyDialog.cancel();
                        ProductRef.isInitFinished = true;
                        break;
                    // Outside the measure screen, it goes to the result screen, or to main for
                    // real-time devices. Automatic screen switching is then turned off for this
                    // run.
                    case NO_DATA_TO_MAIN:
                        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                            if (!device.isRealTime()) {
                                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                            } else {
                                ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                            }
                            ProductRef.refashScreen = true;
                            ProductRef.autoSwitchScreen = false;
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                        MyDialog.cancel();
                        ProductRef.isInitFinished = true;
                        break;
                    case GET_DATA:
                        Evvavik.switchPage();
                        Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
                        MyDialog.cancel();
                        break;
                    case RETRAY:
                        Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
                        MyDialog.cancel();
                        ProductRef.isInitFinished = true;
                        break;
                    case WRITE_UID_FAIL:
                        CmdResultDialogFragment fragment = CmdResultDialogFragment
                                .newInstance(R.drawable.ic_fail, null);
                        fragment.show(context.getFragmentManager(), CmdResultDialogFragment.TAG);
                        MyDialog.cancel();
                        break;
                    case WRITE_UID:
                        CmdResultDialogFragment fragment2 = CmdResultDialogFragment
                                .newInstance(R.drawable.ic_success, null);
                        fragment2.show(context.getFragmentManager(), CmdResultDialogFragment.TAG);
                        MyDialog.cancel();
                        break;
                    // integers[1] to [4] are the flag byte, systolic, diastolic and pulse from
                    // block 19; the codes are acted on only while a KP measurement is still
                    // running on the measure screen.
                    case GET_RESULT:

                        System.out.println("GET_RESULT");
                        if (ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                            APP.RestoreRingVolume(context);

                            ProductRef.Systolic = integers[2] & 0xff;
                            // Systolic values below 46 are read as 256 plus the byte, so a byte of
                            // 10 gives 266.
                            ProductRef.Systolic = ProductRef.Systolic < 46 ? ProductRef.Systolic + 256 : ProductRef.Systolic;
                            ProductRef.Diastolic = integers[3] & 0xff;
                            ProductRef.Pulse = integers[4] & 0xff;

                            ProductRef.IPD = (integers[1] & 0x80) == 0x80;

                            // Three equal raw values below 21 are an error code, not a reading;
                            // for example 3,3,3 opens P_ERR. The dialog is shown only if no error
                            // message is up, and STOP_MEASURE is then requested. A code with no
                            // dialog, such as 5, still stops the measurement.
                            if (integers[2] == integers[3] && integers[3] == integers[4] && integers[4] < 21) {

                                if (!ProductRef.errMessage) {
                                    switch (integers[2]) {
                                        case 1:
                                            context.errDialog(POP.LL_ERR.ordinal());
                                            break;
                                        case 2:
                                            context.errDialog(POP.UU_ERR.ordinal());
                                            break;
                                        case 3:
                                            context.errDialog(POP.P_ERR.ordinal());
                                            break;
                                        case 4:
                                            context.errDialog(POP.RR_ERR.ordinal());
                                            break;
                                        case 19:
                                            context.errDialog(POP.HI_ERR.ordinal());
                                            break;
                                        case 20:
                                            context.errDialog(POP.LOW_BETTERY.ordinal());
                                            break;
                                    }
                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
                                }


                                return;

                            }


                            // Accepts a reading only if systolic is at least diastolic + 15,
                            // diastolic is above 20 and pulse is at least 20. For example
                            // 120/80/70 passes, but 90/80 fails since 90 < 95. STOP_WAIT then lets
                            // the background loop count down to STOP_MEASURE.
                            if (ProductRef.Systolic >= (ProductRef.Diastolic + 15) && ProductRef.Diastolic > 20 && ProductRef.Pulse >= 20) {
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_WAIT.ordinal();
                                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                try {
                                    context.resultSpeaker(STATUS.VOICE_RESULT);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        break;
                    case REAL_DATA_READ:
                        err = 0;
                        // Pressure frames count only while the background loop is in
                        // READ_P_BUFFER.
                        if (ProductRef.nfcCmdStatus != NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal())
                            return;

                        // 0xAA in byte 2 signals that the result is ready; otherwise bytes 2 and 1
                        // form the pressure, which is kept only below 300.
                        if (integers[2] == 0xAA & ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.GET_RESULT.ordinal();
                        } else {
                            ArrayToConvert[0] = (byte) (integers[2] & 0xFF);
                            ArrayToConvert[1] = (byte) (integers[1] & 0xFF);

                            if (Helper.Convert2bytesHexaFormatToInt(ArrayToConvert) < 300)
                                ProductRef.value_pressure = Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);

                        }
                        break;
                    case KEY_SET_PASSWORD:
                        MyDialog.cancel();
                        context.errDialog(POP.PASSWORD_INPUT.ordinal());
                        break;
                    case KEY_SET_FAIL:
                        MyDialog.cancel();
                        context.errDialog(POP.UNPLUG.ordinal());
                        break;
                    case KEY_MENUAL_PASSWORD:
                        MyDialog.cancel();
                        context.errDialog(POP.MENUAL_PASSWORD_INPUT.ordinal());
                        break;
                    case KEY_SPID_ERR:
                        MyDialog.cancel();
                        context.errDialog(POP.NFC_KEY_ERR.ordinal());
                        break;
                    case KEY_OTHER_ERR:
                        MyDialog.cancel();
                        context.errDialog(POP.NFC_KEY_ERR.ordinal());
                        break;
                    case KEY_NO_CMD:
                        MyDialog.cancel();
                        context.errDialog(POP.NFC_KEY_NO_CMD.ordinal());
                        break;
                    case KEY_SET_OK:
                        MyDialog.cancel();
                        context.errDialog(POP.NFC_KEY_CMD_OK.ordinal());
                        break;
                    case KEY_INIT_OK:
                        MyDialog.cancel();
                        context.errDialog(POP.NFC_KEY_INIT_OK.ordinal());
                        break;
                    case CLOSE_DIALOG:
                        MyDialog.cancel();
                        break;
                    case SUCCESS:
                        Toast.makeText(context, "Successfully !!", Toast.LENGTH_SHORT).show();
                        MyDialog.cancel();
                        break;
                    case SHOW_ADD_USER_DIALOG:
                        MyDialog.cancel();
                        context.errDialog(POP.USERID_SETTING.ordinal());
                        break;
                    // The second NOT_READY ends stillReading, and the background KP loop exits on
                    // its next check.
                    case NOT_READY:
                        err++;
                        System.out.println(err + " ---- " + err);
                        if (err > 1) {
                            ProductRef.stillReading = false;
                        }
                        break;
                }
            } else{
                // Without isReadNFCA the code is read by command state: in the init states it is a
                // progress percentage from responds_Decoder; memory reading opens or updates its
                // dialogs; in the other states it is a raw error code 1 to 4 or 19.
                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                    case INIT_SETTING_ALARM:
                    case INIT_SETTING_TIME:
                        System.out.println(integers[0]+"");
                        MyDialog.setProgressPercent(integers[0]);
                        MyDialog.btnCancel.setText("<");
                        break;

                    case SET_MEM_INDEX:
                        MyDialog.cancel();
                        // The memory-read dialog opens only when the device reported at least one
                        // saved record.
                        if(KpRef.maxDataSize > 0) DialogSwitch.info(context,POP.MEM_READ.ordinal());
                        break;
                    case READ_MEMORY:
                        DialogSwitch.updateProgress();
                        break;
                    default:
                        switch (integers[0]) {
                            case 1:
                                context.errDialog(POP.LL_ERR.ordinal());
                                break;
                            case 2:
                                context.errDialog(POP.UU_ERR.ordinal());
                                break;
                            case 3:
                                context.errDialog(POP.P_ERR.ordinal());
                                break;
                            case 4:
                                context.errDialog(POP.RR_ERR.ordinal());
                                break;
                            case 19:
                                context.errDialog(POP.HI_ERR.ordinal());
                                break;
                        }
                        break;
                }
            }

        }
    }

    /**
     * Clears the shared flags so the next tap starts clean; curPID goes back to NULL.
     */
    @Override
    protected void onPostExecute(SPW41004B s) {

        if (findTag) {
            ProductRef.value_pressure = 0;
        }
        ProductRef.isNFC = false;
        ProductRef.curPID = PID.NULL;
        findTag = false;
        ProductRef.isReadISODEP = false;
        System.out.println("exit Tag");
        // A run that ends on the measure screen, except in protocol 8191, goes back to main and
        // shows the UNPLUG dialog.
        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() && ProductRef.prorcol_id != 8191) {
            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
            DialogSwitch.info(context, POP.UNPLUG.ordinal());
        }

        if (ProductRef.errCode == POP.NFC_PROGRESS_BAR.ordinal()) {
            MyDialog.cancel();
        }
        // In USB mode the reader is told that the 14443A task is done, and USB mode is turned off.
        if(ProductRef.isUsbReadMode) {
            usbOUReader.setStatus(UsbReader.USB_STATUS.TASK_FINISHED_14443A);
            ProductRef.isUsbReadMode = false;
        }

    }

    /**
     * Decodes one FPGA reply and sets the next command in context.NFC_CMD_BUFFER. The status is
     * the sum of the last two ints shifted left 8 bits: 0x90 and 0x00 give 0x9000, and 0x6A and
     * 0x00 give 0x6A00. Only 0x9000 replies are parsed further, and responds[0] selects the
     * handling. Some states return a progress percentage or a measurement value instead of the
     * status. The caller must pass at least two elements.
     */
    private int responds_Decoder(int[] responds) throws RemoteException {

        int err = (responds[responds.length - 1] + responds[responds.length - 2]) << 8;
        Log.d("Jorvel", String.format(" 0x%4x ", err) + " " + responds[0] + " context.CMD_LENTH " + context.CMD_LENTH);
        if (err == 0x9000) {//ok

            Log.d("Jorvel", String.format(" 0x%2x ", responds[0]));

            switch (responds[0]) {
                // Reply code 0 means a KP device, and protocol id 0x1F41 is set. If the selected
                // product differs, it switches to KP and resets Evvavik.count; otherwise it marks
                // NFC mode and sets STOP_NFC_BMP as the next command.
                case 0:
                    ProductRef.curPID = PID.KP;
                    ProductRef.prorcol_id = 0x1F41;

                    if (ProductRef.select_type != ProductRef.curPID.ordinal()) {
                        switch (PID.values()[ProductRef.select_type]) {
                            case KP:
                                if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal())
                                    ProductRef.autoSwitchScreen = true;
                                break;
                            default:
                                context.productSwitch(PID.KP, true);
                                Evvavik.count = 0;
                                break;
                        }
                    } else {
                        ProductRef.isNFC = true;
                        context.NFC_CMD_BUFFER = STOP_NFC_BMP;
                        Evvavik.isNFC_Product(context, ProductRef.curPID);
                        Evvavik.setRotate(context);
                    }
                    if (ProductRef.errCode == POP.NFC_PROGRESS_BAR.ordinal()) {
                        MyDialog.cancel();

                    }
                    break;

                // Code 65 with a four-int reply carries pressure in responds[1], where 0 and 0xFE
                // are ignored. Each 0xAA counts toward result_count, and on the 31st the result
                // read starts at readata[0]. A pressure above 160, other than 170, sets pumpOver.
                case 65:
                    switch (responds.length) {
                        case 4:
                            if ((responds[1] > 0) && (responds[1] != 0xFE)) {
                                if (responds[1] == 0xAA) {
                                    context.isSpeaking = false;
                                    context.result_count++;
                                    if (context.result_count > 30) {
                                        context.CMD_LENTH = 0;
                                        context.NFC_CMD_BUFFER = readata[context.CMD_LENTH];
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.GET_RESULT.ordinal();

                                        context.result_count = 0;
                                    }
                                } else
                                {
                                    ProductRef.value_pressure = responds[1];

                                    context.result_count = 0;
                                    if (ProductRef.value_pressure > 160 && ProductRef.value_pressure != 170) {
                                        ProductRef.pumpOver = true;
                                    }
                                }

                            }


                            break;
                        // Any other reply length moves a pending buffer reset into reading
                        // pressure.
                        default:
                            if (ProductRef.nfcCmdStatus == NFC_STATUS.RESET_P_BUFFER.ordinal()) {
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                                context.NFC_CMD_BUFFER = READ_NFC_PRESURE_DATA;
                            }

                    }
                    break;

                // Code 98 acknowledges the current step, and the state decides the next one. Alarm
                // setup moves to time setup and returns 0 × 100 / 69 = 0. Starting a memory or uid
                // read waits 1.3 s and begins the readata sequence. By default the command just
                // sent picks the next: byte 49 resets the pressure buffer, and byte 50 reads
                // pressure.
                case 98:
                    switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                        case INIT_SETTING_ALARM:
                            //Set Time
                            context.CMD_LENTH = 0;
                            context.result_count = 0;
                            context.NFC_CMD_BUFFER = NFC_NULL;
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.INIT_SETTING_TIME.ordinal();
                            return context.CMD_LENTH * 100 / 69;

                        case INIT_SETTING_TIME:
                            context.NFC_CMD_BUFFER = READ_NFC_PRESURE_DATA;
                            context.CMD_LENTH = 0;
                            break;
                        case START_READ_MEM:
                            SystemClock.sleep(1300);
                            context.CMD_LENTH = 0;
                            context.NFC_CMD_BUFFER = readata[context.CMD_LENTH];
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_MEMORY.ordinal();
                            return 1;
                        case START_SET_UID:
                            SystemClock.sleep(1300);
                            context.CMD_LENTH = 0;
                            context.NFC_CMD_BUFFER = readata[context.CMD_LENTH];
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_BLOCK.ordinal();
                            break;
                        case READ_BLOCK:
                            context.CMD_LENTH = 0;
                            context.NFC_CMD_BUFFER = readata[context.CMD_LENTH];
                            break;
                        default:
                            ProductRef.pumpOver = false;
                            switch (context.NFC_CMD_BUFFER[1]) {
                                case 49:
                                    ProductRef.value_pressure = 0;
                                    ProductRef.pumpOver = false;
                                    context.NFC_CMD_BUFFER = RSSET_NFC_PRESURE_DATA;
                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.RESET_P_BUFFER.ordinal();
                                    break;
                                case 50:
                                    context.NFC_CMD_BUFFER = READ_NFC_PRESURE_DATA;
                                    break;

                            }
                            break;
                    }
                    break;

                // Code 511 while setting time waits: each reply adds to result_count and returns
                // (count + 10) × 100 / 69, so count 5 gives 21. After 50 replies the first time
                // command is sent again.
                case 511:
                    switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                        case INIT_SETTING_TIME:
                            // Retry
                            context.CMD_LENTH = 0;
                            context.result_count++;
                            if (context.result_count > 50) {
                                context.NFC_CMD_BUFFER = time[context.CMD_LENTH];
                                context.result_count = 0;
                            } else {
                                return ((context.result_count + 10) * 100 / 69);
                            }
                            break;
                        default:

                            break;
                    }
                    break;

                default:
                    if (responds[0] >= 90 && responds[0] <= 99) {
                        // command accepted: send the next command of the running sequence
                        switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                            case INIT_SETTING_ALARM:

                                // Steps through the alarm commands and returns a percentage, for
                                // example CMD_LENTH 23 gives 23 × 100 / 69 = 33. After the last
                                // one the dialog closes.
                                if (context.CMD_LENTH < alarm.length - 1) {
                                    context.CMD_LENTH++;
                                    context.NFC_CMD_BUFFER = alarm[context.CMD_LENTH];
                                    return (context.CMD_LENTH * 100 / 69);
                                } else {
                                    MyDialog.cancel();
                                    context.CMD_LENTH = 0;
                                }

                                break;
                            case INIT_SETTING_TIME:
                                // Time steps follow the alarm steps in the same percentage scale,
                                // offset by 60: CMD_LENTH 9 gives 69 × 100 / 69 = 100.
                                if (context.CMD_LENTH < time.length - 1) {
                                    context.CMD_LENTH++;
                                    context.NFC_CMD_BUFFER = time[context.CMD_LENTH];
                                    return ((context.CMD_LENTH + 60) * 100 / 69);
                                }
                                MyDialog.cancel();
                                context.CMD_LENTH = 0;
                                break;
                            case SET_MEM_INDEX:
                                context.NFC_CMD_BUFFER = SET_MEM_READ_START;
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.START_READ_MEM.ordinal();
                                context.CMD_LENTH = 0;
                                break;
                            case READ_BLOCK:
                                if (context.CMD_LENTH < readata.length - 1) {
                                    context.CMD_LENTH++;
                                    context.NFC_CMD_BUFFER = readata[context.CMD_LENTH];
                                }
                                break;
                            case SET_UID:
                                SystemClock.sleep(300);
                                context.NFC_CMD_BUFFER = SET_USER_ID_START;
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.START_SET_UID.ordinal();
                                context.CMD_LENTH = 0;
                                break;
                        }
                    } else if (responds[0] >= 80 && responds[0] <= 89) {
                        // data value: responds[0] tells the field, responds[1] holds the value
                        boolean nextCmd = true;
                        switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                            // During a result read, fields 81, 82 and 84 arrive before 88. At 88,
                            // three equal values stop the measurement and return that value as an
                            // error code. A plausible reading, by the same rule as
                            // onProgressUpdate, opens the result screen, stops and speaks.
                            case GET_RESULT:
                                switch (responds[0]) {
                                    case 81:
                                        ProductRef.Systolic = responds[1];
                                        break;
                                    case 82:
                                        ProductRef.Diastolic = responds[1];
                                        break;
                                    case 84:
                                        ProductRef.Pulse = responds[1];
                                        break;
                                    case 88:
                                        switch (responds[1]) {
                                            case 75:
                                                ProductRef.IPD = false;
                                                break;
                                            case 76:
                                                ProductRef.IPD = true;
                                                break;
                                            default:
                                                System.out.println("IPD ??");
                                                break;
                                        }
                                        if (ProductRef.Systolic == ProductRef.Diastolic
                                                && ProductRef.Diastolic == ProductRef.Pulse) {
                                            context.NFC_CMD_BUFFER = STOP_NFC_BMP;
                                            return ProductRef.Systolic;
                                        }
                                        if (ProductRef.Systolic >= ProductRef.Diastolic + 15
                                                && ProductRef.Diastolic > 20 && ProductRef.Pulse >= 20) {
                                            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                            context.NFC_CMD_BUFFER = STOP_NFC_BMP;
                                            context.resultSpeaker(STATUS.VOICE_RESULT);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case READ_MEMORY:
                                // A memory record arrives one field per reply. Markers 80 and 86
                                // must carry 45 and 65; any other value sets nextCmd false, and
                                // the sequence restarts from readata[0].
                                switch (responds[0]) {
                                    case 80:
                                        nextCmd = responds[1] == 45;
                                        break;
                                    case 81:
                                        ProductRef.Systolic = responds[1];
                                        break;
                                    case 82:
                                        ProductRef.Diastolic = responds[1];
                                        break;
                                    case 83:
                                        ProductRef.DAY = responds[1];
                                        break;
                                    case 84:
                                        ProductRef.Pulse = responds[1];
                                        break;
                                    case 85:
                                        ProductRef.HOURS = responds[1];
                                        break;
                                    case 86:
                                        nextCmd = responds[1] == 65;
                                        break;
                                    case 87:
                                        ProductRef.MINS = responds[1];
                                        break;
                                    case 88:
                                        switch (responds[1]) {
                                            case 75:
                                                ProductRef.IPD = false;
                                                break;
                                            case 76:
                                                ProductRef.IPD = true;
                                                break;
                                            default:
                                                System.out.println("IPD ??");
                                                break;
                                        }
                                        break;
                                    case 89:
                                        ProductRef.MONTH = responds[1];
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case READ_BLOCK:
                                switch (responds[0]) {
                                    case 80:
                                        nextCmd = responds[1] == 45;
                                        break;
                                    case 81:
                                        System.out.println("MEM_BE_SAVE = " + responds[1]);
                                        // Field 81 of the block read is the number of saved
                                        // records, and it seeds both the countdown and
                                        // maxDataSize.
                                        KpRef.bmpDataTatalData = responds[1];
                                        KpRef.maxDataSize = responds[1];
                                        break;
                                    case 82:
                                        System.out.println("MEM_MAX = " + responds[1]);
                                        break;
                                    case 84:
                                        System.out.println("MAX_USER_NUMGER = " + responds[1]);
                                        // Field 84 sets the user count and fills beReadID with 0
                                        // to n-1.
                                        KpRef.max_user = responds[1];
                                        KpRef.beReadID = new int[KpRef.max_user];
                                        for (int i = 0; i < KpRef.beReadID.length; i++) {
                                            KpRef.beReadID[i] = i;
                                        }
                                        break;
                                    case 86:
                                        nextCmd = responds[1] == 65;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }

                        // Moves to the next readata command, or back to the first after a marker
                        // mismatch; once the last command is reached the step is complete.
                        if (context.CMD_LENTH < readata.length - 1) {
                            if (nextCmd)
                                context.CMD_LENTH++;
                            else
                                context.CMD_LENTH = 0;
                            context.NFC_CMD_BUFFER = readata[context.CMD_LENTH];
                        } else {
                            switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                case READ_MEMORY:
                                    // One record is done. If records remain, the next index (count
                                    // - 1) is requested and the record just read is saved; for
                                    // example a count of 5 becomes 4 and requests index 3.
                                    // NFC_CMD_BUFFER then refers to the SET_MEM_INDEX array
                                    // itself, so writing element 1 changes that shared array.
                                    KpRef.bmpDataTatalData--;
                                    if (KpRef.bmpDataTatalData >= 0) {
                                        context.NFC_CMD_BUFFER = SET_MEM_INDEX;
                                        context.NFC_CMD_BUFFER[1] = KpRef.bmpDataTatalData - 1;
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.SET_MEM_INDEX.ordinal();
                                        context.CMD_LENTH = 0;

                                        // The Date starts at the current time, so seconds are
                                        // those of now, and the year too unless the date would lie
                                        // more than a day ahead. Only month, day, hour and minute come from the device.
                                        Date date = new Date();
                                        // Setting day 1 first keeps the month change from rolling
                                        // over a day that the target month lacks.
                                        date.setDate(1);
                                        date.setMonth(ProductRef.MONTH - 1);
                                        date.setDate(ProductRef.DAY);
                                        date.setHours(ProductRef.HOURS);
                                        date.setMinutes(ProductRef.MINS);
                                        if (date.getTime() > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
                                            date.setYear(date.getYear() - 1);

                                        new SaveResult(context).withDate(date);
                                    } else if (KpRef.SelectMode == 0) {
                                        context.NFC_CMD_BUFFER = SET_MEM_DEL_ALL;
                                        MyDialog.cancel();
                                        ProductRef.refashScreen = true;


                                    } else {
                                        KpRef.be_read_user++;
                                        if (KpRef.be_read_user < KpRef.max_user) {
                                            context.CMD_LENTH = 0;
                                            context.NFC_CMD_BUFFER = SET_USER_ID;
                                            context.NFC_CMD_BUFFER[1] = KpRef.be_read_user;
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.SET_UID.ordinal();
                                        } else {
                                            context.NFC_CMD_BUFFER = READ_NFC_PID;
                                            MyDialog.cancel();
                                            ProductRef.refashScreen = true;
                                        }

                                    }
                                    break;
                                // After the block read, memory reading starts at the last record
                                // index and returns 1.
                                case READ_BLOCK:
                                    context.NFC_CMD_BUFFER = SET_MEM_INDEX;
                                    context.NFC_CMD_BUFFER[1] = KpRef.bmpDataTatalData - 1;
                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.SET_MEM_INDEX.ordinal();
                                    context.CMD_LENTH = 0;

                                    return 1;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
        // A reply handled without an early return gives back its status word, so the polling
        // switch sees 0x9000 or the raw error.
        return err;

    }

    /**
     * Makes the protected publishProgress callable by other classes while the task runs.
     */
    public void doProgress(int percentage) {
        publishProgress(percentage);
    }


    /**
     * Only KI, OUWATCH, and HEALTH_CARD on a user-id screen pass; every other PID is refused, and
     * deviceType is not consulted.
     */
    public boolean checkPid(PID pid, int deviceType) {
        boolean r = true;
        switch (pid) {
            case KN:
                r = false;
                break;
            case KG:
                r = false;
                break;
            case KI:
                r = true;
                break;
            case KD:
                r = false;
                break;
            case KE:
                r = false;
                break;
            case KL:
                r = false;
                break;
            case KP:
                r = false;
                break;
            case OUWATCH:
                r = true;
                break;
            case HEALTH_CARD:
                if (SCREEN_TYPE.TOP_USERID.ordinal() != ProductRef.screen_type &&
                        SCREEN_TYPE.USERID.ordinal() != ProductRef.screen_type)
                    r = false;
                break;
            default:
                r = false;
                break;
        }
        return r;
    }

    /**
     * Reads the card in four steps, and any step that fails after its retries ends the method
     * silently. The user is matched by uid; an unknown uid is saved in the first empty slot. The
     * matched or new slot becomes the current user, and the add-user dialog is requested.
     */
    public void readHealthCard() {

        /* card id */
        HealthCardFormat healthCardData = readCardId(new HealthCardFormat());
        if (healthCardData == null) return;

        /* name */
        healthCardData = readName(healthCardData);
        if (healthCardData == null) return;

        /* gender and height */
        healthCardData = readGenderAndHeight(healthCardData);
        if (healthCardData == null) return;

        /* birthday */
        healthCardData = readBirthday(healthCardData);
        if (healthCardData == null) return;
        Log.e(TAG, healthCardData.toString());
        User user = User.load(healthCardData);

        int uidPosition = User.getSameUidPosition(context, user.getUidBytes());
        if (uidPosition == -1) {
            uidPosition = User.getFirstEmptyUser(context).getPosition();
            user.setPosition(uidPosition);
            user.save(context);
        }
        ProductRef.userId = uidPosition;
        SharedPrefsUtil.putValue(context, "userid", uidPosition);
        ProductRef.refashScreen = true;
        ProductRef.pos = uidPosition;
        // show user add dialog
        publishProgress(NFCV.SHOW_ADD_USER_DIALOG.ordinal());

    }

    /**
     * Card id is in 3 blocks from block 0. Like the three readers below, it tries six times (i = 0
     * to 5), 100 ms apart, and returns null when the setter never accepts the bytes.
     */
    public HealthCardFormat readCardId(HealthCardFormat data) {

        for (int i = 0; ; i++) {
            // retry
            if (i != 0) {
                SystemClock.sleep(100);
            }
            if (i > 5) {
                Log.e(TAG, "Read NFC card ID fail; retry count" + (i + 1));
                return null;
            }
            if (data.setCardId(SP_NFCCommand.ReadBlock(0, 3, tag))) {
                return data;
            }
        }
    }

    /**
     * The name fills 10 blocks from block 3.
     */
    public HealthCardFormat readName(HealthCardFormat data) {

        for (int i = 0; ; i++) {
            // retry
            if (i != 0) {
                SystemClock.sleep(100);
            }
            if (i > 5) {
                Log.e(TAG, "Read Name fail; retry count" + (i + 1));
                return null;
            }
            if (data.setName(SP_NFCCommand.ReadBlock(3, 10, tag))) {
                return data;
            }
        }
    }

    /**
     * Gender and height are in block 13.
     */
    public HealthCardFormat readGenderAndHeight(HealthCardFormat data) {

        for (int i = 0; ; i++) {
            // retry
            if (i != 0) {
                SystemClock.sleep(100);
            }
            if (i > 5) {
                Log.e(TAG, "Read Gender and Height fail; retry count" + (i + 1));
                return null;
            }
            if (data.setGenderAndHeight(SP_NFCCommand.ReadBlock(13, 1, tag))) {
                return data;
            }
        }
    }

    /**
     * The birthday is in block 17.
     */
    public HealthCardFormat readBirthday(HealthCardFormat data) {

        for (int i = 0; ; i++) {
            // retry
            if (i != 0) {
                SystemClock.sleep(100);
            }
            if (i > 5) {
                Log.e(TAG, "Read Birthday fail; retry count" + (i + 1));
                return null;
            }
            if (data.setBirthday(SP_NFCCommand.ReadBlock(17, 1, tag))) {
                return data;
            }
        }
    }

    /**
     * Finds the stored slot with the same uid, or saves the user to the first empty slot with type
     * value 2. For type 3 the stored record is reloaded, and if its name, gender or height is
     * missing, GetCardInfoTask fetches them on the thread pool. Bytes that User.load turns into
     * null change nothing.
     */
    private void parseUidBytes(byte[] uidBytes) {
        User user = User.load(uidBytes);
        if (user != null) {
            user.setPosition(User.getSameUidPosition(context, uidBytes));
            if (user.getPosition() == -1) {
                user.setPosition(User.getFirstEmptyUser(context).getPosition());
                user.save(context, 2);
            }
            if (3 == user.getType()) {
                user = User.load(context, user.getPosition());
                if (user.getFirstName() == null || user.getFirstName().isEmpty()
                        || user.getLastName() == null || user.getLastName().isEmpty()
                        || user.getGender() == 0
                        || user.getHeight() == -1.0F) {
                    new GetCardInfoTask(context)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
                }
            }
            ProductRef.userId = user.getPosition();
            SharedPrefsUtil.putValue(context, "userid", ProductRef.userId);
            ProductRef.uidInDevice = User.load(context, user.getPosition()).getUserInfo();

        }
    }

    /**
     * Reads stored KI records. If bit 7 of byte 4 of the 2-block setting read is set, the count is
     * 10; otherwise it is the low nibble, capped at 10. The records come from 20 blocks at block
     * 64: the first byte is a status byte and each record takes 8 bytes, so record 2 is at bytes
     * 17 to 24.
     */
    private boolean ki8186ReadBack() {

        int maxMem = 10;

        byte[] destionPoll;
        byte[] cmds = new byte[8];
        byte[] memSetting = SP_NFCCommand.ReadBlock(2, 2, tag);

        if ((memSetting[4] & 0x80) != 0)
            maxMem = 10;
        else
            maxMem = (memSetting[4] & 0x0F);

        if (maxMem > 10) maxMem = 10;

        int memIndex = 0;

        if ((memSetting[4] & 0x80) != 0)
            memIndex = (memSetting[4] & 0xE);
        else
            memIndex = memSetting[4] & 0x80;

        if (memIndex < 0)
            memIndex = 9;

        destionPoll = SP_NFCCommand.ReadBlock(64, 20, tag);

        int behindCount = 0;

        // Saves one record per pass while the status byte is 0; an invalid record returns false,
        // and reaching maxMem returns true.
        while (destionPoll[0] == 0) {

            System.arraycopy(destionPoll, 8 * behindCount + 1, cmds, 0, cmds.length);

            Ki8186Format ki = new Ki8186Format(cmds);

            if (!ki.isVailed())
                return false;

            ProductRef.INFO = 0;

            ProductRef.Systolic = ki.getTemperatureC();
            ProductRef.Diastolic = KiFunc.TempC2F(ProductRef.Systolic);

            // Records have no seconds field, so the record index mod 60 stands in to give them
            // different save times.
            ki.setSecond(behindCount % 60);

            new SaveResult(context).Data(ki);

            if (memIndex == 0)
                memIndex = 9;
            else
                memIndex --;

            behindCount++;

            if (behindCount == maxMem)
                return true;
        }

        return destionPoll[0] == 0;

    }


}
