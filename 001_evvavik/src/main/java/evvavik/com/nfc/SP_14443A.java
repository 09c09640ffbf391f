/*
 * Sends lock commands to an NFC tag and reads measurement records from it, using SP_NFCCommand
 * block reads and writes on the given Tag. The constructor reads blocks 18–19 into KeyInfo, reads
 * the phone's device id and sets ProductRef.cmd2Lock from the "lock_set" preference. paulsLock and
 * result4lock then run two handshakes that use block 26 as a mailbox, and result4lock also puts
 * its command payload in block 21. readDatafromDevice and readAllTypeDevice read record areas,
 * save valid records through SaveResult and can zero a user slot in block 27. Results go to the UI
 * through static ProductRef fields and through publishProgress, which forwards to a static task
 * that every instance shares.
 */
package evvavik.com.nfc;

import android.content.ContentValues;
import android.content.Context;
import android.nfc.Tag;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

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
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.ou21010518.EPromInfo;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;

public class SP_14443A
{
    /**
     * Log tag for the android.util.Log calls below.
     */
    public static final String TAG = SP_14443A.class.getSimpleName();

    /**
     * Filled only by paulsLock, from a two-block read starting at block 48, and compared there
     * with this phone's IMEINumber.
     */
    IMEIInfo imeiInfo;

    /**
     * Each of these holds only the last record parsed, because every read loop overwrites it;
     * lists in the read methods keep the full sets.
     */
    CardFormat cardInfo;
    KdFormat kdResult;
    KpFromat kpResult;
    KgFormat kgResult;
    Kd168Format kd168Result;

    Messenger mServiceMessenger = null;

    /**
     * Used for preferences, the database query, system services and SaveResult, so it must stay
     * valid for as long as this object is in use.
     */
    EvvaVikActivity context;
    Tag dataDevice;

    String IMEINumber;

    /**
     * Static because publishProgress is static: constructing any new instance sends progress from
     * every instance to the newest task.
     */
    static NFCAReadTask task;

    /**
     * Built from blocks 18–19 in the constructor; result4lock replaces it after sending a command
     * so that its success and error flags reflect the tag's reply.
     */
    KeyInfo key_info;

    TptFormat temperature;

    /**
     * Set only by setPointer4KI8186 and read by the continuous-mode branch of readDatafromDevice,
     * so that call must come first.
     */
    int start, max, amount;

    public SP_14443A(NFCAReadTask _task, EvvaVikActivity _context, Messenger _service, Tag _dataDevice)
    {
        context = _context;
        dataDevice = _dataDevice;
        task = _task;
        mServiceMessenger = _service;

        // Reads two blocks from block 18 and publishes the key serial at once, before any lock
        // exchange starts.
        key_info = new KeyInfo(SP_NFCCommand.ReadBlock(18, 2, dataDevice));
        ProductRef.key_serial = key_info.getSeria1String();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and throws SecurityException without it;
        // the value is later matched against the IMEI stored on the tag and is also put into the
        // command payload through key_info.
        IMEINumber = tm.getDeviceId();
        System.out.println("IMEINumber : " + IMEINumber);
        key_info.setIMEINumber(IMEINumber);

        // The stored preference picks OPEN or CLOSE, and that ordinal is the byte later written to
        // the tag.
        if (SharedPrefsUtil.getValue(_context, "lock_set", false))
        {
            ProductRef.cmd2Lock = LOCK_CMDSET.OPEN.ordinal();
        }
        else
        {
            ProductRef.cmd2Lock = LOCK_CMDSET.CLOSE.ordinal();
        }
        ProductRef.refashScreen = true;
    }

    /**
     * Runs the block-26 command exchange: serial checks, an optional reset, an IMEI check and then
     * a write-and-poll step whose outcome is reported with publishProgress.
     */
    public void paulsLock()
    {
        System.out.println("paulsLock");

        int i = 0, j = 0;
        byte[] data_result;
        byte[] clear_cmd = new byte[]{0, 0, 0, 0};

        // Four copies of the command ordinal; for example ordinal 3 gives {3,3,3,3}, which is
        // written to blocks 26 and 31.
        byte[] content = new byte[]{(byte) ProductRef.cmd2Lock, (byte) ProductRef.cmd2Lock, (byte) ProductRef.cmd2Lock, (byte) ProductRef.cmd2Lock};

        byte[] startCMD = new byte[]{(byte) 0x80, 0, 0, 0};

        ContentValues query_value = new ContentValues();

        query_value.put("ksySN", key_info.getSeria1String());


        // An empty serial means no key data was read, so nothing is written to the tag.
        if (key_info.getSeria1String().equals(""))
        {
            return;
        }

        // The serial must already exist in the "result_data_db_key" table; otherwise the user is
        // asked for a password and the method returns before any write.
        if (!DBConnection4Lock.queryDb(context, query_value, "result_data_db_key"))
        {
            publishProgress((byte) NFCV.KEY_SET_PASSWORD.ordinal());
            ProductRef.refashScreen = true;
            return;
        }


        // reset lock function
        if (SharedPrefsUtil.getValue(context, "lock_reset", false))
        {
            // Pauses 200 ms and reads block 26 (the result is discarded), then zeroes block 18;
            // clearing the preference makes the reset happen once per setting.
            SystemClock.sleep(200);
            SP_NFCCommand.ReadBlock(26, 1, dataDevice);

            SP_NFCCommand.WriteBlock(18, clear_cmd, dataDevice);
            SharedPrefsUtil.putValue(context, "lock_reset", false);
            ProductRef.refashScreen = true;
        }


        // A key status of 0 is reported as KEY_INIT_OK and no command is sent.
        if (key_info.getSataus() == 0)
        {
            System.out.println("~~~~~~~~~~~~");
            publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
            return;
        }

        // Up to three reads of the stored IMEI, stopping early on a match, so i ends between 1 and
        // 3.
        do {
            // get imei
            imeiInfo = new IMEIInfo(SP_NFCCommand.ReadBlock(48, 2, dataDevice));
            i++;
        } while (!IMEINumber.equals(imeiInfo.getIMEI_Str()) && i < 3);

        // Byte 0 of each read is treated as a status byte (0 for success), and bytes 3 and 4 act
        // as the lock's flags here.
        data_result = SP_NFCCommand.ReadBlock(26, 1, dataDevice);


        // A command is written only when the tag holds this phone's IMEI and bytes 3 and 4 of
        // block 26 are both zero.
        if (IMEINumber.equals(imeiInfo.getIMEI_Str()) && data_result[4] == 0 && data_result[3] == 0)
        {
            System.out.println("ProductRef.VoiceTaskStop " + ProductRef.VoiceTaskStop);
            try
            {
                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_DIDADI.ordinal()));
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
            // set cmd
            i = 0;
            boolean written;
            // Each write attempt comes after a 300 ms pause, with up to five tries; written keeps
            // the result of the last try.
            do {
                SystemClock.sleep(300);
                i++;
            } while (!(written = SP_NFCCommand.WriteBlock(26, content, dataDevice)) && i < 5);
            System.out.println("////// " + i);

            if (written)
            {
                System.out.println("////// " + LOCK_CMDSET.values()[ProductRef.cmd2Lock].toString());
                // For ENU2SETTING, CLOSE and ENU1SETTING the write itself ends the exchange and no
                // progress is published; every other command waits for an acknowledgement.
                switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock])
                {
                    case ENU2SETTING:
                    case CLOSE:
                    case ENU1SETTING:
                        break;
                    default:
                        // The command in both nibbles; for example ordinal 3 gives 3 | 48 = 51,
                        // the value the lock is expected to put into byte 3.
                        int cmd = ProductRef.cmd2Lock | ProductRef.cmd2Lock << 4;
                        i = 0;
                        j = 0;
                        // Each round reads block 26, rewrites the command to block 31 and waits
                        // 200 ms; a failed read adds to j, and a good read adds to i and resets j,
                        // so the loop ends on a match, on three failed reads in a row, or after 15
                        // good reads.
                        do {
                            data_result = SP_NFCCommand.ReadBlock(26, 1, dataDevice);
                            SP_NFCCommand.WriteBlock(31, content, dataDevice);
                            SystemClock.sleep(200);
                            System.out.println("read flag-3 == " + data_result[3] + "read flag-4 == " + data_result[4] + "  retry== " + j);


                            if (data_result[0] != 0)
                                j++;
                            else
                            {
                                i++;
                                j = 0;
                            }

                        } while (data_result[3] != cmd && j < 3 && i < 15);

                        System.out.println("counter " + i);
                        // Both a match and 15 good reads without one take the success path; only
                        // the three-failed-reads exit reports KEY_SET_FAIL.
                        if (data_result[3] == cmd || i > 14)
                        {
                            ProductRef.VoiceTaskStop = false;
                            try
                            {
                                publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
                                // The 75 ms pause after reporting comes before block 26 is
                                // cleared, and the beep is sent after that.
                                SystemClock.sleep(75);
                                SP_NFCCommand.WriteBlock(26, clear_cmd, dataDevice);
                                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_BEEP.ordinal()));

                            } catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());

                        }

                        break;
                }
            }
            else
            {
                publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
            }
            // Reached on every outcome of the IMEI-matched branch, so the voice flag is always
            // reset there.
            ProductRef.VoiceTaskStop = false;
        }
        else if (data_result[3] == 68)
        {
            try
            {

                SystemClock.sleep(100);
                SP_NFCCommand.WriteBlock(26, clear_cmd, dataDevice);
                publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_BEEP.ordinal()));
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            // id invalid
            publishProgress((byte) NFCV.KEY_SPID_ERR.ordinal());
            SP_NFCCommand.WriteBlock(26, clear_cmd, dataDevice);
        }


    }


    /**
     * Runs the block-21/26 exchange: it writes the scrambled command, waits for the device to echo
     * 10 in byte 2, waits for byte 3 to leave 10, then re-reads block 18 to decide which result to
     * publish.
     */
    public void result4lock()
    {
        int i = 0, j = 0;
        byte[] data_result = new byte[4];
        byte[] ack_data;

        System.out.println("into result4lock");

        // reset lock function
        if (SharedPrefsUtil.getValue(context, "lock_reset", false))
        {
            byte[] rest_data = new byte[4];
            // Reads block 18 and copies bytes 1–4 (skipping the status byte), zeroes the first
            // data byte and writes the block back; this path returns before any serial or database
            // check.
            byte[] lock_data = SP_NFCCommand.ReadBlock(18, 1, dataDevice);
            System.arraycopy(lock_data, 1, rest_data, 0, 4);
            rest_data[0] = 0;

            SP_NFCCommand.WriteBlock(18, rest_data, dataDevice);
            SharedPrefsUtil.putValue(context, "lock_reset", false);
            ProductRef.refashScreen = true;
            publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
            return;
        }


        if (!key_info.getSeria1String().equals(""))
        {

            ContentValues query_value = new ContentValues();

            query_value.put("ksySN", key_info.getSeria1String());

            if (!DBConnection4Lock.queryDb(context, query_value, "result_data_db_key"))
            {
                publishProgress((byte) NFCV.KEY_SET_PASSWORD.ordinal());
            }
            else
            {
                // The exchange runs only while pre_cmd2Lock is 0; because it is set to cmd2Lock
                // below, later calls skip everything unless pre_cmd2Lock is set back to 0.
                if (ProductRef.pre_cmd2Lock == 0)
                {

                    // An initialized key needs a command ordinal of at least INITIALIZE, while a
                    // key that is not yet initialized is always sent INITIALIZE, whatever was
                    // chosen.
                    if (key_info.isHadInitialize())
                    {
                        // 有初始化無指令
                        if (ProductRef.cmd2Lock < LOCK_CMDSET.INITIALIZE.ordinal())
                        {
                            publishProgress((byte) NFCV.KEY_NO_CMD.ordinal());
                            return;
                        }
                        // A manual password is used once: it is copied into password and cleared,
                        // so the next manual command asks for it again.
                        if (ProductRef.isMenual)
                        {
                            if (ProductRef.password_menual.equals(""))
                            {
                                System.out.println("no password");
                                publishProgress((byte) NFCV.KEY_MENUAL_PASSWORD.ordinal());
                                return;
                            }
                            else
                            {
                                ProductRef.password = ProductRef.password_menual;
                                ProductRef.password_menual = "";
                            }

                        }
                    }
                    else
                        ProductRef.cmd2Lock = LOCK_CMDSET.INITIALIZE.ordinal();


                    ProductRef.pre_cmd2Lock = ProductRef.cmd2Lock;
                    // The payload combines the key serial number, the password, the fixed "0000",
                    // the IMEI stored in key_info by the constructor, and the command ordinal.
                    final KeyCmdFormat key_format = new KeyCmdFormat(key_info.getSeria1Number(), ProductRef.password, "0000", key_info.getIMEINumber(), ProductRef.cmd2Lock);

                    ack_data = new byte[]{10, 10, 10, 10};

                    // The payload goes to block 21 before the ack pattern goes to block 26, with
                    // 50 ms pauses between the steps.
                    SP_NFCCommand.WriteBlock(21, key_format.getScrambleData(), dataDevice);
                    SystemClock.sleep(50);
                    SP_NFCCommand.WriteBlock(26, ack_data, dataDevice);
                    SystemClock.sleep(50);
                    System.out.println("==========  " + LOCK_CMDSET.values()[ProductRef.cmd2Lock].toString() + "   Waitting for mcu wakeup " + ProductRef.password);

                    // Wake-up wait of up to 15 reads, 20 ms apart, for byte 2 to become 10; if i
                    // reaches 15, the command phase is skipped and status is judged from the last
                    // read.
                    do {
                        data_result = SP_NFCCommand.ReadBlock(26, 1, dataDevice);
                        SystemClock.sleep(20);
                        i++;
                    } while (data_result[2] != 10 && i < 15);

                    if (i < 15 && data_result[0] == 0)
                    {
                        System.out.println("======= Mcu wakeup ========== " + i);
                        i = j = 0;
                        // Polls while reads succeed and byte 3 is still 10, for up to 100 rounds;
                        // a failed read starts an inner retry loop whose counter j is never reset,
                        // so all retries in this phase share one limit of 100.
                        do {
                            data_result = SP_NFCCommand.ReadBlock(26, 1, dataDevice);
                            SystemClock.sleep(20);

                            System.out.println(String.format("1. 0x%02x 0x%02x", data_result[0], data_result[3]));

                            if (data_result[0] != 0)
                            {
                                do {
                                    data_result = SP_NFCCommand.ReadBlock(26, 1, dataDevice);
                                    SystemClock.sleep(20);
                                    System.out.println(String.format("2 --- retry 0x%02x 0x%02x", data_result[0], data_result[3]));
                                    j++;
                                } while (j < 100 && data_result[0] != 0);
                            }

                            i++;

                        } while (data_result[0] == 0 && data_result[3] == 10 && i < 100);

                        // A byte 3 of 0 after polling means the device finished the command; the
                        // switch below only logs or beeps.
                        if (data_result[3] == 0)
                        {
                            System.out.println("======  cmd ok ============ " + i);

                            // values()[n].ordinal() is n itself, so x equals cmd2Lock.
                            int x = LOCK_CMDSET.values()[ProductRef.cmd2Lock].ordinal();

                            switch (x)
                            {
                                case 2: // initialize
                                    // Logged as OK only when the last read succeeded within fewer
                                    // than three polling rounds.
                                    if (data_result[0] == 0 && i < 3)
                                    {
                                        System.out.println("============  INITIALIZE ok ===================== " + i);
                                    }
                                    else
                                    {
                                        System.out.println("============  INITIALIZE fail ===================== ");
                                    }
                                    break;

                                case 5:
                                    System.out.println("CLOSE == " + i);
                                    break;
                                case 4:
                                    try
                                    {
                                        // Beeps, then waits 14 × 20 ms; i is reused here, so the
                                        // status log below prints 14.
                                        SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.LOCK_BEEP.ordinal()));
                                    } catch (RemoteException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    i = 0;
                                    do {
                                        SystemClock.sleep(20);
                                        i++;
                                    } while (i < 14);

                                    System.out.println("============  10sec ok ===================== " + i);

                                    break;

                            }
                        }
                        else
                        {
                            System.out.println("========= cmd fail ========= " + i);
                        }
                    }

                    System.out.println("============  Show status ===================== " + i);

                    // Uses the status byte of the last read, which comes from the wake-up loop if
                    // that loop timed out.
                    if (data_result[0] != 0)
                    {
                        publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
                        System.out.println("KEY_SET_FAIL");
                    }
                    else
                    {
                        // Re-reads the key block so its flags show the result; for ordinals other
                        // than 2, 4 and 5, a success publishes nothing.
                        key_info = new KeyInfo(SP_NFCCommand.ReadBlock(18, 2, dataDevice));

                        if (key_info.isCmdSuccess())
                        {
                            int x = LOCK_CMDSET.values()[ProductRef.cmd2Lock].ordinal();
                            switch (x)
                            {
                                case 2:
                                    publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
                                    break;

                                case 5:
                                case 4:
                                    publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
                                    break;
                            }
                        }
                        else if (key_info.isSPID_ERR())
                        {
                            publishProgress((byte) NFCV.KEY_SPID_ERR.ordinal());
                            System.out.println("KEY_SPID_ERR");
                        }
                        else
                        {
                            publishProgress((byte) NFCV.KEY_OTHER_ERR.ordinal());
                            System.out.println("KEY_OTHER_ERR");
                        }
                    }
                }
            }
        }
        else
        {
            // Without a serial only a log line is written, and no progress is published.
            System.out.println("SN_ERR");
        }
    }

    /**
     * Writes the InitFormat block to block 21 and returns whether the write succeeded; InitFormat
     * is static and shared with loadInitData2Device and setInitData2Device, so its data is
     * whatever they last stored.
     */
    public boolean sendCmd2Device(EPromInfo prodInfo, boolean initData)
    {
        byte cmd;
        // Command byte: write-initial with initData set and either last-memory mode or the
        // clear_mem preference gives 0x99, other write-initial cases give 0x88, last-memory mode
        // alone gives 0xAA, and anything else gives 0x77.
        if (prodInfo.isWriteInitial())
        {
            if (initData && (prodInfo.isLastMemoryMode() || SharedPrefsUtil.getValue(context, "clear_mem" + prodInfo.getCurPID().ordinal(), false)))
            {
                cmd = (byte) 0x99;
            }
            else
                cmd = (byte) 0x88;
        }
        else if (prodInfo.isLastMemoryMode())
            cmd = (byte) 0xAA;
        else
            cmd = (byte) 0x77;

        System.out.printf("command 0x%2x \n", cmd);
        // For the NFC product or a BATH device type, the chosen byte is not stored, so InitFormat
        // keeps its previous command byte.
        if (KdRef.getProduct() != KdRef.PRODUCT.NFC && KdRef.MODE.BATH != KdRef.MODE.values()[prodInfo.getDevice_type()])
            InitFormat.setCmd(cmd);

        return SP_NFCCommand.WriteBlock(21, InitFormat.getData(), dataDevice);
    }

    /**
     * Reads the init block from the device, retrying up to three times, and stores it in InitFormat.
     */
    public boolean loadInitData2Device()
    {
        byte[] initData;
        for (int i = 0; i < 3; i++)
        {
            if (i != 0)
                SystemClock.sleep(100);

            // Six blocks from block 21; a non-zero status byte leads to another try after 100 ms,
            // and after three failures InitFormat is left unchanged.
            initData = SP_NFCCommand.ReadBlock(21, 6, dataDevice);
            Log.i(TAG, "loadInitData2Device    00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21");
            Log.i(TAG, "loadInitData2Device " + Helper.getHexStr(initData));
            if (initData[0] == 0)
            {
                byte[] DateBlock = new byte[initData.length - 1];// strip error code
                System.arraycopy(initData, 1, DateBlock, 0, DateBlock.length);
                InitFormat.setData(DateBlock);
                return true;
            }
        }
        return false;
    }

    public void setInitData2Device(EPromInfo prodInfo)
    {
        Log.i(TAG, "setInitData2Device " + prodInfo.isWriteInitial());
        if (!prodInfo.isWriteInitial())
            return;

        // Only runs for write-initial devices; it stamps the current time and the current PID into
        // the shared InitFormat before sendCmd2Device writes it.
        InitFormat.setDate(new Date());
        InitFormat.setDevice(prodInfo.getCurPID());
        switch (prodInfo.getCurPID())
        {
            default:
                break;
        }
    }

    /**
     * Callers cast ordinals to byte, which widens back to the same int for ordinals below 128; the
     * call goes to the static task of the most recently built instance.
     */
    public static void publishProgress(int result)
    {
        task.doProgress(result);
    }

    /**
     * Reads the stored measurements of the current user from the device.
     */
    public ReadDataResult readDatafromDevice(EPromInfo eprodInfo, LastMemFormat lastMemInfo)
    {
        ReadDataResult readDataInfo = new ReadDataResult();

        // Converts the byte address to a block index (4 bytes per block); each record takes two
        // blocks, so for example max memory 50 and user 3 give an offset of 50 × 2 × 2 = 200
        // blocks.
        int addr = eprodInfo.getMem_start_adr() / 4, memoryOffset = eprodInfo.getMax_memory() * (eprodInfo.getCurUser() - 1) * 2;
        byte[] data, tempData;

        switch (eprodInfo.getCurPID())
        {
            // Only KI is handled; any other PID returns a ReadDataResult with nothing set.
            case KI:
                ArrayList<KdFormat> results = new ArrayList<>();
                if (eprodInfo.getOperationMode() == 0)//standard mode:
                {
                    // Set to -1 first so the screen shows no value unless a record is accepted.
                    ProductRef.Systolic = -1;
                    ProductRef.Diastolic = -1;
                    ProductRef.Pulse = -1;

                    boolean isContinue = true;
                    data = SP_NFCCommand.ReadBlock(10, 5, dataDevice);
                    cardInfo = new CardFormat(data);
                    System.out.println("-- " + cardInfo.getCard_id());

                    System.out.println("Stander mode " + lastMemInfo.getPointer() + "  " + eprodInfo.getMax_memory());
                    System.out.println("Multiple Memory");
                    // No records are read when the pointer is larger than the maximum memory, and
                    // that case ends as NO_DATA.
                    for (int i = 0; i < lastMemInfo.getPointer() && lastMemInfo.getPointer() <= eprodInfo.getMax_memory(); i++)
                    {
                        int j = 0;
                        do {
                            data = SP_NFCCommand.ReadBlock(i * 2 + addr + memoryOffset, 2, dataDevice);
                            kdResult = new KdFormat(data);
                            j++;
                        } while (!kdResult.isValided() && j < 3);

                        if (kdResult.isValided())
                        {
                            System.out.println(kdResult.getTemperature());

                            // Only temperatures strictly between 3200 and 4400 are kept; valid
                            // records outside that range are skipped without stopping the read.
                            if (kdResult.getTemperature() < 4400 && kdResult.getTemperature() > 3200)
                                results.add(kdResult);
                        }
                        else
                        {
                            // One record that stays invalid after three reads stops the loop, and
                            // nothing from this read is saved; the result becomes RETRAY.
                            isContinue = false;
                            break;
                        }
                    }

                    for (int k = 0; k < results.size() && isContinue; k++)
                    {
                        new SaveResult(context).Data(results.get(k));
                    }

                    if (isContinue)
                    {
                        if (results.size() > 0)
                        {
                            ProductRef.select_type = PID.KI.ordinal();
                            ProductRef.prorcol_id = 0;
                            readDataInfo.setResult(NFCV.GET_DATA.ordinal());

                            // The current user's slot in block 27 is cleared only after all
                            // records were read and saved and the clear_mem preference is on.
                            if (SharedPrefsUtil.getValue(context, "clear_mem" + eprodInfo.getCurPID().ordinal(), false))
                            {
                                lastMemInfo.clearUserData(eprodInfo.getCurUser());
                                SP_NFCCommand.WriteBlock(27, lastMemInfo.getData(), dataDevice);
                            }
                        }
                        else
                        {
                            readDataInfo.setResult(NFCV.NO_DATA.ordinal());
                        }
                    }
                    else
                    {
                        readDataInfo.setResult(NFCV.RETRAY.ordinal());
                    }

                    if (results.size() > 0 && isContinue)
                    {
                        // The last record read is shown; for example a temperature of 3650 gives
                        // Systolic 365, and Diastolic is the same value after KiFunc.TempC2F2,
                        // divided by 10.
                        ProductRef.Scale = results.get(results.size() - 1).isUnitC();
                        SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);
                        ProductRef.Systolic = results.get(results.size() - 1).getTemperature() / 10;
                        ProductRef.Diastolic = KiFunc.TempC2F2(results.get(results.size() - 1).getTemperature()) / 10;

                        Log.v(TAG, "KdRef.getProduct()" + KdRef.getProduct());
                        Log.v(TAG, "ProductRef.Scale" + ProductRef.Scale);
                        Log.v(TAG, "ProductRef.Systolic" + ProductRef.Systolic);
                        Log.v(TAG, "ProductRef.Diastolic" + ProductRef.Diastolic);

                        readDataInfo.setSpeak(true);
                    }
                }
                else// continuous mode
                {
                    // Byte 3 of the read is placed at index 2, because setPointer4KI8186 drops the
                    // first byte and reads the header from the next-but-one position.
                    data = SP_NFCCommand.ReadBlock(2, 4, dataDevice);
                    tempData = new byte[3];
                    System.arraycopy(data, 3, tempData, 2, 1);
                    if (!setPointer4KI8186(tempData))
                        return null;

                    ProductRef.Systolic = -1;
                    ProductRef.Diastolic = -1;
                    ProductRef.Pulse = -1;
                    publishProgress((byte) NFCV.GET_DATA.ordinal());
                    data = SP_NFCCommand.ReadBlock(20, 20, dataDevice);
                    // reorder the ring buffer so that the oldest record comes first
                    tempData = new byte[20];
                    // Ten two-byte records start at index 2 of the read; with start = 3, records
                    // 3–9 (14 bytes) are copied first and then records 0–2 (6 bytes).
                    System.arraycopy(data, 2 + start * 2, tempData, 0, (10 - start) * 2);
                    System.arraycopy(data, 2, tempData, (10 - start) * 2, start * 2);

                    boolean isContinue = true;
                    for (int i = 0; i < amount; i++)
                    {
                        byte[] tempData1 = new byte[2];
                        System.arraycopy(tempData, i * 2, tempData1, 0, 2);
                        int j = 0;
                        do {
                            kdResult = new KdFormat(tempData1, 8186);
                            j++;
                        } while (!kdResult.isValided() && j < 3);

                        if (kdResult.isValided() && j < 3)
                            results.add(kdResult);
                        else
                        {
                            isContinue = false;
                            break;
                        }
                    }
                    // Unlike standard mode, records collected before an invalid one are still
                    // saved; this branch sets no result code and no speak flag.
                    for (int k = 0; k < results.size(); k++)
                    {
                        new SaveResult(context).Data(results.get(k));
                    }

                    if (results.size() > 0 && isContinue)
                    {
                        ProductRef.Systolic = results.get(results.size() - 1).getTemperature() / 10;
                        ProductRef.Diastolic = KiFunc.TempC2F2(results.get(results.size() - 1).getTemperature()) / 10;
                    }
                }
                break;

        }
        return readDataInfo;


    }

    /**
     * Reads the KP, KD, KI and KG memory areas of the device and saves the valid records.
     */
    public void readAllTypeDevice(EPromInfo eprodInfo, LastMemFormat lastMemInfo)
    {

        // Four areas lie 500 blocks apart: KP at addr, KD at addr + 500, KI at addr + 1000 (only
        // cleared, never read) and KG at addr + 1500.
        int addr = eprodInfo.getMem_start_adr() / 4;
        byte[] data;
        // KP multiple mode
        ArrayList<KpFromat> kpResults = new ArrayList<>();
        boolean kpComplete = true;
        System.out.println("KP Multiple Mode " + lastMemInfo.getPointer4KP() + " " + addr);
        // An area whose pointer is above 250 is skipped entirely, and its complete flag stays
        // true.
        for (int i = 0; i < lastMemInfo.getPointer4KP() && lastMemInfo.getPointer4KP() <= 250; i++)
        {

            int j = 0;

            do {
                if (j != 0)
                    SystemClock.sleep(100);
                // Up to three reads per record, with 100 ms between retries; a record still
                // invalid after that is dropped and marks KP as incomplete.
                kpResult = new KpFromat(SP_NFCCommand.ReadBlock(i * 2 + addr, 2, dataDevice));
                j++;
            } while (!kpResult.isValided() && j < 3);

            if (kpResult.isValided())
                kpResults.add(kpResult);
            else
                kpComplete = false;
        }

        // When every KP record was read, the KP slot (user 1) on the device is cleared before the
        // KP records are saved locally; until then they are held only in kpResults.
        if (kpComplete && SharedPrefsUtil.getValue(context, "clear_mem" + eprodInfo.getCurPID().ordinal(), false))
        {
            lastMemInfo.clearUserData(1);
            SP_NFCCommand.WriteBlock(27, lastMemInfo.getData(), dataDevice);
        }

        for (int k = 0; k < kpResults.size(); k++)
        {
            new SaveResult(context).Data(kpResults.get(k));
        }

        addr = addr + 500;

        // KD multiple mode
        System.out.println("KD Multiple Mode " + lastMemInfo.getPointer4KD() + " " + addr);
        boolean kdComplete = true;
        for (int i = 0; i < lastMemInfo.getPointer4KD() && lastMemInfo.getPointer4KD() <= 250; i++)
        {
            // Each KD record is one block read at offset 1 within its two-block slot, and it is
            // saved inside the retry loop as soon as it parses as valid.
            int j = 0, offset = 1;
            do {
                data = SP_NFCCommand.ReadBlock(i * 2 + addr + offset, 1, dataDevice);
                kd168Result = new Kd168Format(data, offset);
                j++;
                if (kd168Result.isValided())
                {
                    ProductRef.Systolic = kd168Result.getTemperature_c() / 10;
                    kd168Result.setType(2);
                    // Saved only when temperature / 10 lies strictly between 320 and 440; this
                    // also overwrites ProductRef.Systolic until KP results replace it below.
                    if (ProductRef.Systolic < 440 && ProductRef.Systolic > 320)
                        new SaveResult(context).Data(kd168Result);
                }
            } while (!kd168Result.isValided() && j < 3);
            if (!kd168Result.isValided())
                kdComplete = false;
        }

        if (kdComplete && SharedPrefsUtil.getValue(context, "clear_mem" + eprodInfo.getCurPID().ordinal(), false))
        {
            // Slot numbers here are fixed: 7 for KD, 8 for KI and 9 for KG, while KP uses 1.
            lastMemInfo.clearUserData(7);
            SP_NFCCommand.WriteBlock(27, lastMemInfo.getData(), dataDevice);
        }

        addr = addr + 500;

        // KI multiple mode
        System.out.println("KI Multiple Mode " + lastMemInfo.getPointer4KI() + " " + addr);
        // The KI slot is cleared whenever the preference is on, because no KI records are read to
        // prove completeness.
        if (SharedPrefsUtil.getValue(context, "clear_mem" + eprodInfo.getCurPID().ordinal(), false))
        {
            lastMemInfo.clearUserData(8);
            SP_NFCCommand.WriteBlock(27, lastMemInfo.getData(), dataDevice);
        }

        addr = addr + 500;

        // KG multiple mode
        System.out.println("KG Multiple Mode " + lastMemInfo.getPointer4KG() + " " + addr);
        ArrayList<KgFormat> kgResults = new ArrayList<>();
        boolean kgComplete = true;
        for (int i = 0; i < lastMemInfo.getPointer4KG() && lastMemInfo.getPointer4KG() <= 250; i++)
        {

            int j = 0;

            do {
                kgResult = new KgFormat(SP_NFCCommand.ReadBlock(i * 2 + addr, 2, dataDevice));
                j++;
            } while (!kgResult.isValided() && j < 3);

            if (kgResult.isValided())
                kgResults.add(kgResult);
            else
                kgComplete = false;
        }

        if (kgComplete && SharedPrefsUtil.getValue(context, "clear_mem" + eprodInfo.getCurPID().ordinal(), false))
        {
            lastMemInfo.clearUserData(9);
            SP_NFCCommand.WriteBlock(27, lastMemInfo.getData(), dataDevice);
        }

        for (int k = 0; k < kgResults.size(); k++)
        {
            new SaveResult(context).Data(kgResults.get(k));
        }

        // The newest KP record sets the displayed values and the voice output; with no KP records,
        // KEY_SET_OK is published, even if KD or KG records were saved.
        if (kpResults.size() > 0)
        {
            ProductRef.Systolic = kpResults.get(kpResults.size() - 1).getSystolic();
            ProductRef.Diastolic = kpResults.get(kpResults.size() - 1).getDiastolic();
            ProductRef.Pulse = kpResults.get(kpResults.size() - 1).getPulse();
            ProductRef.IPD = kpResults.get(kpResults.size() - 1).isIPD();
            ProductRef.select_type = PID.KD.ordinal();
            publishProgress((byte) NFCV.GET_DATA.ordinal());
            try
            {
                new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            publishProgress((byte) NFCV.KEY_SET_OK.ordinal());

        }

    }

    /**
     * Derives the ring-buffer start position and the record count for KI 8186 continuous mode
     * from the header byte (the first byte of the given array is skipped).
     */
    public boolean setPointer4KI8186(byte[] _tempData)
    {
        // After dropping the first byte, data[1] is the header byte; for example 0x83 has bit 7
        // set, giving max 10, start 9 − 3 = 6 and amount 10.
        byte[] data;
        data = new byte[_tempData.length - 1];
        System.arraycopy(_tempData, 1, data, 0, data.length);
        max = ((data[1] >> 7) & 0x1) * 10;
        // Without bit 7, max is 0, start is 9 and amount is 9, whatever the low nibble holds; the
        // method always returns true.
        start = (max == 10 ? (9 - (data[1] & 0xf)) : 9);
        amount = (max == 10 ? max : start);
        return true;
    }


}
