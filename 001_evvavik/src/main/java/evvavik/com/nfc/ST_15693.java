/*
 * Runs NFC-V exchanges with a lock key and with measuring devices, using ST block reads and
 * writes. The constructor builds key info from `ST.ReadBlock(18, 2)`, records a phone identifier
 * when permission allows, and picks the lock command from a stored preference. `paulsLock` and
 * `result4lock` write command bytes and poll the bytes from `ST.ReadBlock(26, 1)` until status
 * bytes change, then report through `publishProgress`. The other methods fill `InitFormat` blocks
 * or read stored measurement records, retrying each read up to three times. State is shared
 * through static `ProductRef` fields, `SharedPrefsUtil` preferences and the static `task`.
 */
package evvavik.com.nfc;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import evvavik.LOCK_CMDSET;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.Kd168Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.Ki8271Format;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.ki.KiFunc;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.EPromInfo;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;

/**
 * One instance serves one tag session, and most public methods need the key info and `dataDevice`
 * set by the constructor.
 */
public class ST_15693 {
    private static final String TAG = ST_15693.class.getSimpleName();
    TptFormat temperature;
    Messenger mServiceMessenger;
    CardFormat cardInfo;
    /**
     * Scratch slots that `readAllTypeDevice` overwrites on every retry, so they only hold the last
     * record it parsed.
     */
    Kd168Format kd168Result;
    KpFromat kpResult;
    KdFormat kdResult;
    KgFormat kgResult;
    /**
     * Starts from the constructor's read and is replaced in `result4lock` after a command
     * finishes, so later calls see the new status.
     */
    KeyInfo key_info;
    IMEIInfo imeiInfo;
    EvvaVikActivity context;
    DataDevice dataDevice;
    String IMEINumber;
    /**
     * Static, so every instance shares it, and each constructor call replaces it, even when the
     * key read that follows throws.
     */
    static NFCVReadTask task;

    /**
     * Stores the collaborators first and then reads key info, so `UnexpectedNfcException` from the
     * read leaves `task` already replaced. It always ends by asking for a screen refresh.
     */
    public ST_15693(NFCVReadTask task, EvvaVikActivity context, Messenger mServiceMessenger, DataDevice dataDevice) throws UnexpectedNfcException {
        this.context = context;
        this.dataDevice = dataDevice;
        this.mServiceMessenger = mServiceMessenger;
        this.task = task;
        this.key_info = new KeyInfo(ST.ReadBlock(18, 2, dataDevice));
        // Published globally, so other screens can show the serial of the key just read.
        ProductRef.key_serial = key_info.getSeria1String();
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Stays null when `READ_PHONE_STATE` is not granted or the phone gives no identifier.
        // `paulsLock` then treats the stored identifier as never matching.
        this.IMEINumber = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // getMeid is used from API 26, with getImei when it has none, and getDeviceId below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.IMEINumber = telephonyManager.getMeid();
                if (this.IMEINumber == null)
                    this.IMEINumber = telephonyManager.getImei();
            } else
                this.IMEINumber = telephonyManager.getDeviceId();
        }
        System.out.println("IMEINumber : " + IMEINumber);
        // Only a non-null identifier is copied into `key_info`, so otherwise `key_info` keeps
        // whatever it held after construction.
        if (IMEINumber != null) {
            key_info.setIMEINumber(IMEINumber);
        }
        // The choice is kept as a `LOCK_CMDSET` ordinal, because later code uses it both as a byte
        // sent to the key and as an index into `LOCK_CMDSET.values()`.
        if (SharedPrefsUtil.getValue(context, "lock_set", false)) {
            ProductRef.cmd2Lock = LOCK_CMDSET.OPEN.ordinal();
        } else
            ProductRef.cmd2Lock = LOCK_CMDSET.CLOSE.ordinal();
        ProductRef.refashScreen = true;
    }

    /**
     * Only runs for a serial registered in the local key table. It then either initialises a blank
     * key (status 0) or, once the stored identifier matches this phone, sends `cmd2Lock` and waits
     * for it to be echoed. Every outcome is reported as an `NFCV` code through `publishProgress`.
     */
    public void paulsLock() throws UnexpectedNfcException {
        System.out.println("paulsLock");
        int counter = 0;
        // The command ordinal is repeated across all four bytes. For example, an ordinal of 1
        // gives {1,1,1,1}.
        byte[] cmd = new byte[]{(byte) ProductRef.cmd2Lock, (byte) ProductRef.cmd2Lock, (byte) ProductRef.cmd2Lock, (byte) ProductRef.cmd2Lock};
        byte[] initcmd = new byte[]{(byte) 0x80, (byte) 0, (byte) 0, (byte) 0};
        // All-zero block written back to block 26 (and to 18 on reset) to clear a pending command.
        byte[] defaultcmd = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
        byte[] bytes;
        ContentValues cv = new ContentValues();
        cv.put("ksySN", key_info.getSeria1String());
        // An empty serial returns before any progress is published, so the task gets no result for
        // this pass.
        if (key_info.getSeria1String().equals("")) {
            return;
        } else if (DBConnection4Lock.queryDb(context, cv, "result_data_db_key")) {
            // The reset flag is cleared and a refresh is requested whether or not the zero write
            // to block 18 succeeded.
            if (SharedPrefsUtil.getValue(context, "lock_reset", false)) {
                SystemClock.sleep(200);
                bytes = ST.ReadBlock(26, 1, dataDevice);
                if (!ST.WriteBlock(18, defaultcmd, dataDevice)) {
                    byte pwdLen = bytes[1];
                }
                SharedPrefsUtil.putValue(context, "lock_reset", false);
                ProductRef.refashScreen = true;
            }
            // Status 0 takes the initialise path. Both writes must succeed in the same pass, and
            // `||` skips the block 18 write when the block 48 write fails.
            if (key_info.getSataus() == 0) {
                System.out.println("~~~~~~~~~~~~");
                do {
                    SystemClock.sleep(200);
                } while (((!ST.WriteBlock(48, key_info.getIMEINumber(), dataDevice) || !ST.WriteBlock(18, initcmd, dataDevice)) && (++counter < 5)));
                if (counter < 5)
                    publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
                else
                    publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
            } else {
                // Re-reads the stored identifier up to three times until it equals this phone's. A
                // null `IMEINumber` always uses all three reads.
                counter = 0;
                do {
                    imeiInfo = new IMEIInfo(ST.ReadBlock(48, 2, dataDevice));
                    counter += 1;
                } while ((IMEINumber == null || !IMEINumber.equals(imeiInfo.getIMEI_Str())) && counter < 3);
                bytes = ST.ReadBlock(26, 1, dataDevice);
                // The command is sent only when the identifiers match and bytes 3 and 4 of block
                // 26 are both zero, meaning no earlier command or status is pending there.
                if (IMEINumber != null && IMEINumber.equals(imeiInfo.getIMEI_Str()) && bytes[4] == 0 && bytes[3] == 0) {
                    System.out.println("ProductRef.VoiceTaskStop " + ProductRef.VoiceTaskStop);
                    try {
                        // Uses the static messenger on `SurfaceDrawActivity`, not this instance's
                        // `mServiceMessenger`.
                        SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_DIDADI.ordinal()));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    counter = 0;
                    do {
                        SystemClock.sleep(300);
                    } while (!ST.WriteBlock(26, cmd, dataDevice) && ++counter < 5);
                    System.out.println("////// " + counter);
                    if (counter < 5) {
                        System.out.println("////// " + LOCK_CMDSET.values()[ProductRef.cmd2Lock].toString());
                        // These three commands finish right after the write, with no echo polling
                        // and no progress code here.
                        switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock]) {
                            case CLOSE:
                            case ENU1SETTING:
                            case ENU2SETTING:

                                break;
                            default:
                                // Expected echo, with the ordinal in both nibbles. For example, an
                                // ordinal of 1 gives 0x11.
                                int flag = ProductRef.cmd2Lock | (ProductRef.cmd2Lock << 4);
                                int counter2 = 0;
                                int condition = 0;
                                // Each pass first reads block 26 and then rewrites the command to
                                // block 31, so a pass tests the state from before its own write. A
                                // zero `bytes[0]` adds to `counter2` and clears `condition`. A
                                // non-zero one adds to `condition`, so three non-zero reads in a
                                // row end the loop.
                                do {
                                    bytes = ST.ReadBlock(26, 1, dataDevice);
                                    ST.WriteBlock(31, cmd, dataDevice);
                                    SystemClock.sleep(200);
                                    System.out.println("read flag-3 == " + (int) bytes[3] + "read flag-4 == " + (int) bytes[4] + "  retry== " + condition);
                                    if (bytes[0] == 0) {
                                        counter2++;
                                        condition = 0;
                                    } else
                                        condition++;
                                } while (!(bytes[3] == flag || (condition >= 3) || counter2 >= 15));
                                System.out.println("counter " + counter2);
                                // Reaching 15 zero readings (`counter2 > 14`) is also accepted as
                                // success, even without the echo.
                                if ((bytes[3] == flag) || (counter2 > 14)) {
                                    ProductRef.VoiceTaskStop = false;
                                    try {
                                        // Success is published before the 75 ms pause and the
                                        // clearing of block 26. The catch only covers the
                                        // messenger send.
                                        publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
                                        SystemClock.sleep(75);
                                        ST.WriteBlock(26, defaultcmd, dataDevice);
                                        SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_BEEP.ordinal()));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
                                break;
                        }
                    } else
                        publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
                    ProductRef.VoiceTaskStop = false;
                } else if (bytes[3] == (byte) 0x44) {
                    try {
                        SystemClock.sleep(100);
                        if (!ProductRef.isIC16)
                            ST.setD0config((byte) 0x08, dataDevice);
                        SystemClock.sleep(100);
                        ST.WriteBlock(26, defaultcmd, dataDevice);
                        publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
                        SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_BEEP.ordinal()));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    publishProgress((byte) NFCV.KEY_SPID_ERR.ordinal());
                    ST.WriteBlock(26, defaultcmd, dataDevice);
                }
            }
        } else {
            // Unregistered serials are asked for a password instead of being sent anything.
            publishProgress((byte) NFCV.KEY_SET_PASSWORD.ordinal());
            ProductRef.refashScreen = true;
        }
    }

    /**
     * Two-stage command protocol. It writes a scrambled command to block 21 and the wake marker
     * 0x0A×4 to block 26. It then waits for `bytes[2]` of block 26 to echo 10, and waits again for
     * `bytes[3]` to leave 10. Finally it re-reads key info to choose the result code. On non-IC16
     * keys the D0 config is set to 0 before polling and to 0x08 at the end, and no return lies
     * between the two calls.
     */
    public void result4lock() throws UnexpectedNfcException {
        System.out.println("into result4lock");
        if (SharedPrefsUtil.getValue(context, "lock_reset", false)) {
            byte[] mainData = new byte[4];
            byte[] bytes = ST.ReadBlock(18, 1, dataDevice);
            // Shifts bytes 1..4 of the read into the four-byte block and then zeroes the first
            // one. A read of {b0,b1,b2,b3,b4,…} writes back {0,b2,b3,b4}. This needs at least five
            // bytes from the read.
            System.arraycopy(bytes, 1, mainData, 0, 4);
            mainData[0] = 0;
            ST.WriteBlock(18, mainData, dataDevice);
            SharedPrefsUtil.putValue(context, "lock_reset", false);
            ProductRef.refashScreen = true;
            publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
            return;
        }
        // An empty serial is only logged, and nothing is published.
        if (key_info.getSeria1String().equals("")) {
            System.out.println("SN_ERR");
        } else {
            ContentValues cv = new ContentValues();
            cv.put("ksySN", key_info.getSeria1String());
            if (!DBConnection4Lock.queryDb(context, cv, "result_data_db_key")) {
                publishProgress((byte) NFCV.KEY_SET_PASSWORD.ordinal());
                ST.ResetEHenable(dataDevice);
            } else {
                // Acts as a guard against a second command. `pre_cmd2Lock` is set at the next
                // assignment below and is not cleared in this method, so later calls return here
                // until it is set back to 0.
                if (ProductRef.pre_cmd2Lock != 0)
                    return;
                int counter;
                byte[] bytes;
                if (key_info.isHadInitialize()) {
                    // An initialised key rejects ordinals below `INITIALIZE`. An uninitialised key
                    // is forced to `INITIALIZE` whatever the user chose.
                    if (ProductRef.cmd2Lock < LOCK_CMDSET.INITIALIZE.ordinal()) {
                        publishProgress((byte) NFCV.KEY_NO_CMD.ordinal());
                        return;
                    } else {
                        // A manual password is used once and then emptied, so the next manual
                        // command must prompt again.
                        if (ProductRef.isMenual) {
                            if (ProductRef.password_menual.equals("")) {
                                System.out.println("no password");
                                publishProgress((byte) NFCV.KEY_MENUAL_PASSWORD.ordinal());
                                return;
                            }
                            ProductRef.password = ProductRef.password_menual;
                            ProductRef.password_menual = "";
                        }
                    }
                } else
                    ProductRef.cmd2Lock = LOCK_CMDSET.INITIALIZE.ordinal();
                ProductRef.pre_cmd2Lock = ProductRef.cmd2Lock;
                KeyCmdFormat keyCmd = new KeyCmdFormat(
                        key_info.getSeria1Number(),
                        ProductRef.password,
                        "0000",
                        key_info.getIMEINumber(),
                        ProductRef.cmd2Lock
                );
                // Every byte is 10. The wake loop below watches for this same value coming back in
                // `bytes[2]`.
                byte[] cmd = new byte[]{(byte) 0x0A, (byte) 0x0A, (byte) 0x0A, (byte) 0x0A};
                ST.WriteBlock(21, keyCmd.getScrambleData(), dataDevice);
                SystemClock.sleep(50);
                ST.WriteBlock(26, cmd, dataDevice);
                SystemClock.sleep(50);
                System.out.println("==========  " + LOCK_CMDSET.values()[ProductRef.cmd2Lock].toString() + "   Waitting for mcu wakeup " + ProductRef.password);
                if (!ProductRef.isIC16)
                    ST.setD0config((byte) 0, dataDevice);
                counter = 0;
                // Polls at most 15 times, 20 ms apart.
                do {
                    bytes = ST.ReadBlock(26, 1, dataDevice);
                    SystemClock.sleep(20);
                    counter++;
                } while ((bytes[2] != (byte) 10) && (counter < 15));

                // `counter < 15` means the echo appeared within the first 14 reads. For example, a
                // match on the fourth read leaves 4. A match on exactly the fifteenth read leaves
                // 15 and counts as no wake-up.
                if (counter < 15 && bytes[0] == 0) {
                    System.out.println("======= Mcu wakeup ========== " + counter);
                    int condition = 0;
                    counter = 0;
                    // The outer loop keeps polling while the status stays zero and `bytes[3]` is
                    // still 10, for up to 100 passes. When `bytes[0]` turns non-zero, the inner
                    // loop re-reads until it is zero again. That loop's `condition` budget of 100
                    // is shared across all outer passes and is never reset.
                    do {
                        bytes = ST.ReadBlock(26, 1, dataDevice);
                        SystemClock.sleep(20);
                        System.out.println(String.format("1. 0x%02x 0x%02x", bytes[0], bytes[3]));
                        if (bytes[0] != 0) {
                            do {
                                bytes = ST.ReadBlock(26, 1, dataDevice);
                                SystemClock.sleep(20);
                                System.out.println(String.format("2 --- retry 0x%02x 0x%02x", bytes[0], bytes[3]));
                            } while ((++condition < 100) && (bytes[0] != 0));
                        }
                        counter++;
                    } while ((bytes[0] == 0) && (bytes[3] == (byte) 10) && (counter < 100));

                    // A zero `bytes[3]` means the command was taken. The switch compares raw
                    // ordinals, and `LOCK_CMDSET.values()[x].ordinal()` is just `x`.
                    if (bytes[3] == (byte) 0) {
                        System.out.println("======  cmd ok ============ " + counter);
                        switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock].ordinal()) {
                            case 2:
                                if (bytes[0] != 0 || counter >= 3)
                                    System.out.println("============  INITIALIZE fail ===================== ");
                                else
                                    System.out.println("============  INITIALIZE ok ===================== " + counter);
                                break;
                            case 5:
                                System.out.println("CLOSE == " + counter);
                                break;
                            case 4:
                                try {
                                    SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_BEEP.ordinal()));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // Calls `SetEHenable` 14 times, 20 ms apart, because `++counter <
                                // 14` stops after counter reaches 14.
                                counter = 0;
                                do {
                                    ST.SetEHenable(dataDevice);
                                    SystemClock.sleep(20);
                                } while (++counter < 14);
                                System.out.println("============  10sec ok ===================== " + counter);
                                break;
                        }
                    } else {
                        System.out.println("========= cmd fail ========= " + counter);
                    }
                }

                System.out.println("============  Show status ===================== " + counter);
                // `bytes` is from the last poll of whichever loop ran last, so a failed wake-up is
                // judged by its final read.
                if (bytes[0] != 0) {
                    publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
                    System.out.println("KEY_SET_FAIL");
                } else {
                    // Fresh key info decides the result. Ordinal 2 reports `KEY_INIT_OK`, and
                    // ordinals 4 and 5 report `KEY_SET_OK`. A successful command with any other
                    // ordinal publishes nothing.
                    key_info = new KeyInfo(ST.ReadBlock(18, 2, dataDevice));
                    if (key_info.isCmdSuccess()) {
                        switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock].ordinal()) {
                            case 2:
                                publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
                                break;
                            case 4:
                            case 5:
                                publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
                                break;
                        }
                    } else if (key_info.isSPID_ERR()) {
                        publishProgress((byte) NFCV.KEY_SPID_ERR.ordinal());
                        System.out.println("KEY_SPID_ERR");
                    } else {
                        publishProgress((byte) NFCV.KEY_OTHER_ERR.ordinal());
                        System.out.println("KEY_OTHER_ERR");
                    }
                }
                // IC16 keys skip restoring D0, matching the skipped `setD0config(0)` above.
                if (ProductRef.isIC16)
                    return;
                ST.setD0config((byte) 0x08, dataDevice);
            }
        }
    }

    /**
     * Chooses the command byte and writes `InitFormat`'s command block to block 25, returning that
     * write's result. It uses 0x88 for a write-initial device unless auto upload is on and the
     * `"clear_mem"+PID-ordinal` preference (for example `"clear_mem3"`) is set, in which case it
     * uses 0x99. Other devices get 0xAA in last-memory mode and 0x77 otherwise.
     */
    public boolean sendCmd2Device(EPromInfo device, boolean auto_upload_flag) {
        boolean result = true;
        byte cmd = (byte) 0x88;
        if (device.isWriteInitial()) {
            if (auto_upload_flag)
                if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false))
                    cmd = (byte) 0x99;// clear memory
        } else {
            if (device.isLastMemoryMode())
                cmd = (byte) 0xAA;
            else
                cmd = (byte) 0x77;
        }
        // `InitFormat` is used through static methods, so the command set here remains for the
        // next `getCmdBlock` or `getData` call.
        InitFormat.setCmd(cmd);
        Log.i(TAG, "Cmd Block " + Helper.getHexStr(InitFormat.getCmdBlock()));
        result = ST.WriteBlock(25, InitFormat.getCmdBlock(), dataDevice);
        return result;
    }

    /**
     * Writes to block 21 only for write-initial devices, and otherwise returns true without
     * touching the tag. KI gets the temperature scale, and KG gets the user, four alarms, the
     * on/off mask and the unit.
     */
    public boolean setInitData2Device(EPromInfo device) {
        Log.i(TAG, "setInitData2Device " + device.isWriteInitial());
        boolean result = true;
        if (device.isWriteInitial()) {
            InitFormat.setDate(new Date());
            InitFormat.setDevice(device.getCurPID());
            switch (device.getCurPID()) {
                case KI:
                    InitFormat.setTempUnit(ProductRef.Scale);
                    break;
                case KG:
                    InitFormat.setCurent_user(device.getCurUser());
                    InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);
                    InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);
                    InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);
                    InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);
                    InitFormat.setStatus(ProductRef.ALARM_ON_OFF);
                    // Rotate is on only when both the 0x40 and 0x20 bits are set. For example,
                    // 0x60 or 0x7F gives true, and 0x40 gives false.
                    InitFormat.setRotate(((ProductRef.ALARM_ON_OFF & 0x60) == 0x60)?true:false);
                    InitFormat.setUnit(ProductRef.KGUNIT);
                    break;
                default:
                    break;
            }
            // Zeroes the command kept in `InitFormat` so this data block does not carry one left
            // by an earlier `setCmd` call.
            InitFormat.setCmd((byte) 0x00);// reset Cmd
            result = ST.WriteBlock(21, InitFormat.getData(), dataDevice);
        }
        return result;
    }


    /**
     * Static, so it forwards to the task of the most recently constructed instance, whichever
     * instance calls it.
     */
    public static void publishProgress(Byte result) {
        task.doProgress(result);
    }

    /**
     * Only KI devices are read, and any other PID returns a result with nothing set. The record
     * base is `mem_start_adr/4` plus two blocks per `max_memory` entry for each earlier user. For
     * example, start 64, max 100 and user 2 give 16 + 200 = 216.
     */
    public ReadDataResult readDatafromDevice(evvavik.ou21010518.EPromInfo device, LastMemFormat memory) throws UnexpectedNfcException {
        ReadDataResult result = new ReadDataResult();
        int offsetBlock = device.getMem_start_adr() / 4 +
                device.getMax_memory() * (device.getCurUser() - 1) * 2;
        byte[] blocks;
            switch (device.getCurPID()) {
            case KI:
                String ki_name = "";
                ProductRef.select_type = PID.KI.ordinal();
                // The -1 values mark the display fields as empty until a valid record fills them.
                ProductRef.Systolic = (int) -1;
                ProductRef.Diastolic = (int) -1;
                ProductRef.Pulse = (int) -1;
                Log.v(TAG, "device.getOperationMode " + device.getOperationMode());
                Log.v(TAG, "device.isLastMemoryMode " + device.isLastMemoryMode());
                Log.v(TAG, "memory.getPointer " + memory.getPointer());
                Log.v(TAG, "device.getMax_memory " + device.getMax_memory());
                Log.v(TAG, "offsetBlock " + offsetBlock);
                Log.i("NFCV", "Multiple Memory");

                blocks = ST.ReadBlock(11, 3, dataDevice);
            byte[] bytes = new byte[7];
                // The model name is the seven bytes from index 4 of the three-block read at 11. A
                // read whose bytes 4..10 spell "KI-8271" selects the `Ki8271Format` path below.
                System.arraycopy(blocks, 4, bytes, 0, bytes.length);
                try {
                    System.out.println("========== ndefName " + new String(bytes, "US-ASCII"));
                    ProductRef.ndefName = new String(bytes, "US-ASCII");
                    ki_name = ProductRef.ndefName;

                    switch (ki_name) {
                        case "KI-8190":
                        case "KI-8280":
                        case "KI-8270":
                        case "KI-8271":
                        case "KI-8130":
                        case "KI-8192":
                            // Pointer 0 means no stored record. Otherwise the newest record is at
                            // `(pointer-1)*2 + offsetBlock`. For example, pointer 5 with offset
                            // 216 reads from 224.
                            if (memory.getPointer() == 0) {
                                result.setResult(NFCV.NO_DATA.ordinal());
                                break;
                            }
                            int ki8271_readCounter = 0;
                            Ki8271Format ki8271;
                            do {
                                ki8271 = new Ki8271Format(
                                        ST.ReadBlock(    //share the same structure
                                                (memory.getPointer() - 1) * 2 + offsetBlock, 2, dataDevice)
                                        , ST.ReadBlock(17, 1, dataDevice));
                                ki8271_readCounter += 1;
                            } while (!ki8271.isValided() && ki8271_readCounter < 3);
                            if (ki8271.isValided()) {
                                ProductRef.Scale = ki8271.getUnit();
                                SharedPrefsUtil.putValue(context, "ki_unit", ProductRef.Scale);

                                switch (ki_name) {
                                    case "KI-8190":
                                        // Rounds to the nearest tenth, while the default branch
                                        // truncates. For example, a raw value of 3675 gives
                                        // (3680)/10 = 368 and (6615+3200+5)/10 = 982 here, against
                                        // 367 and 981 in the default branch. The 3200 is
                                        // Fahrenheit's +32 at the same scale of 100.
                                        ProductRef.Systolic = (ki8271.getTemperature() + 5) / 10;
                                        ProductRef.Diastolic = (ki8271.getTemperature() * 9 / 5 + 3200 + 5) / 10;
                                        break;
                                    case "KI-8270":
                                    case "KI-8271":
                                        // Falls through into the default conversion after setting
                                        // a static flag that this method only ever sets to true.
                                        SharedPrefsUtil.isShowDataFromKi8271 = true;
                                    default:
                                        ProductRef.Systolic = ki8271.getTemperature() / 10;
                                        ProductRef.Diastolic = (ki8271.getTemperature() * 9 / 5 + 3200) / 10;
                                        break;
                                }
                                result.setResult(NFCV.GET_DATA.ordinal());
                                new SaveResult(context).Data(ki8271);
                                // When the flag is set, a reading between 220 and 433 exclusive is
                                // spoken. The `break` leaves the model switch and skips the
                                // narrower check below.
                                if (SharedPrefsUtil.isShowDataFromKi8271 && ((ProductRef.Systolic < 433) && (ProductRef.Systolic > 220))) {
                                    result.setSpeak(true);
                                    break;
                                }
                                // Otherwise speech requires 322 < value < 433 and a non-null
                                // service messenger.
                                if ((ProductRef.Systolic < 433) && (ProductRef.Systolic > 322) && mServiceMessenger != null)
                                    result.setSpeak(true);
                            } else
                                result.setResult(NFCV.RETRAY.ordinal());
                            break;
                        default:
                            int readCounter4 = 0;
                            KiFormat kiFormat;
                            do {
                                kiFormat = new KiFormat(ST.ReadBlock((memory.getPointer() - 1) * 2 + offsetBlock, 2, dataDevice));
                                readCounter4 += 1;
                            } while (!kiFormat.isValided() && readCounter4 < 3);
                            if (kiFormat.isValided()) {
                                ProductRef.Systolic = kiFormat.getTemperature();
                                // Unlike the 8271 path, the raw temperature is used unscaled and
                                // converted by `KiFunc`.
                                ProductRef.Diastolic = KiFunc.TempC2F(ProductRef.Systolic);
                                result.setResult(NFCV.GET_DATA.ordinal());
                                new SaveResult(context).Data(kiFormat);
                                if ((ProductRef.Systolic < 433) && (ProductRef.Systolic > 322) && mServiceMessenger != null)
                                    result.setSpeak(true);
                            } else {
                                System.out.println("asdoaskdakdpqaowed4");
                                result.setResult(NFCV.RETRAY.ordinal());
                            }
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Drains four consecutive 500-block regions that start at `mem_start_adr/4`, in the order KP,
     * KD, KI and KG. For example, start 64 gives 16, 516, 1016 and 1516. Each region holds up to
     * 250 two-block records, and a pointer above 250 skips that region's reads entirely. The last
     * valid KP record is shown and spoken, and if no KP record is valid, `KEY_SET_OK` is
     * published.
     */
    public void readAllTypeDevice(EPromInfo device, LastMemFormat memory) throws UnexpectedNfcException {
        ArrayList<KpFromat> KTListKP = new ArrayList<KpFromat>();
        ArrayList<KgFormat> KTListKG = new ArrayList<KgFormat>();
        int counter = 0;
        int offsetBlock = device.getMem_start_adr() / 4;
        // KP mode, Upload data first
        System.out.println("KP Multiple Mode " + memory.getPointer4KP() + " " + offsetBlock);
        for (int cycle_counter = 0; cycle_counter < memory.getPointer4KP() && memory.getPointer4KP() <= 250; cycle_counter++) {
            counter = 0;
            do {
                // Pauses 100 ms only before a retry, not before the first read.
                if (counter != 0)
                    SystemClock.sleep(100);
                kpResult = new KpFromat(ST.ReadBlock(cycle_counter * 2 + offsetBlock, 2, dataDevice));
                counter += 1;
            } while (!kpResult.isValided() && counter < 3);
            if (kpResult.isValided())
                KTListKP.add(kpResult);
        }
        // Memory is cleared on the tag before the KP records are saved, but after they have been
        // read into the list. The same preference key gates all four clears.
        if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {       // Clear KP Memory
            memory.clearUserData(1);
            ST.WriteBlock(27, memory.getData(), dataDevice);
        }
        for (int upload_counter = 0; upload_counter < KTListKP.size(); upload_counter++)
            new SaveResult(context).Data(KTListKP.get(upload_counter));

        // KD mode, Upload data first
        offsetBlock += 500;//500 = KP memory size
        System.out.println("KD Multiple Mode " + memory.getPointer4KD() + " " + offsetBlock);
        for (int cycle_counter = 0; cycle_counter < memory.getPointer4KD() && memory.getPointer4KD() <= 250; cycle_counter++) {
            counter = 0;
            do {
                // Reads only the second block of each KD record pair. Valid records are saved
                // inside the retry loop when 320 < value/10 < 440, for example 3670 becomes 367.
                // They are never added to a list, so they do not affect the final display.
                kd168Result = new Kd168Format(ST.ReadBlock(cycle_counter * 2 + offsetBlock + 1, 1, dataDevice), 1);
                counter += 1;

                //Filter out the current result
                if (kd168Result.isValided()) {
                    ProductRef.Systolic = kd168Result.getTemperature_c() / 10;
                    kd168Result.setType(2);
                    if ((ProductRef.Systolic < 440) && (ProductRef.Systolic > 320))
                        new SaveResult(context).Data(kd168Result);
                }
            } while (!kd168Result.isValided() && counter < 3);
        }
        if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {       // Clear KD Memory
            memory.clearUserData(7);
            ST.WriteBlock(27, memory.getData(), dataDevice);
        }

        // KI mode, Upload data
        offsetBlock += 500;//500 = KD memory size
        System.out.println("KI Multiple Mode " + memory.getPointer4KI() + " " + offsetBlock);
        if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {       // Clear KI Memory
            memory.clearUserData(8);
            ST.WriteBlock(27, memory.getData(), dataDevice);
        }

        // KG mode, Upload data
        offsetBlock += 500;//500 = KI memory size
        System.out.println("KG Multiple Mode " + memory.getPointer4KG() + " " + offsetBlock);
        for (int cycle_counter = 0; cycle_counter < memory.getPointer4KG() && memory.getPointer4KG() <= 250; cycle_counter++) {
            counter = 0;
            do {
                kgResult = new KgFormat(ST.ReadBlock(cycle_counter * 2 + offsetBlock, 2, dataDevice));
                counter += 1;
            } while (!kgResult.isValided() && counter < 3);
            if (kgResult.isValided())
                KTListKG.add(kgResult);
        }
        if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {
            memory.clearUserData(9);
            ST.WriteBlock(27, memory.getData(), dataDevice);
        }
        for (int upload_counter = 0; upload_counter < KTListKG.size(); upload_counter++)
            new SaveResult(context).Data(KTListKG.get(upload_counter));

        // The last element is the highest-indexed valid KP record, whose values fill the display
        // fields before `GET_DATA` and the voice message.
        if (KTListKP.size() > 0) {
            ProductRef.Systolic = KTListKP.get(KTListKP.size() - 1).getSystolic();
            ProductRef.Diastolic = KTListKP.get(KTListKP.size() - 1).getDiastolic();
            ProductRef.Pulse = KTListKP.get(KTListKP.size() - 1).getPulse();
            ProductRef.IPD = KTListKP.get(KTListKP.size() - 1).isIPD();
            ProductRef.select_type = PID.KP.ordinal();
            publishProgress((byte) NFCV.GET_DATA.ordinal());
            try {
                (new SpeakVoice(context)).send(mServiceMessenger, STATUS.VOICE_RESULT);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
        }
    }

}
