package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.com.nfc.ST;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.Kd2220Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.Kp7800MakerFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.data.fromat.TimeSetFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kw.KwRef;
import evvavik.misc.RayCRC;
import evvavik.misc.SaveResult;
import evvavik.misc.SetAge;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou8001an.R;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;

/**
 * The Byte progress type carries small frames: values[0] is an NFCV ordinal chosen in the
 * background code and the remaining bytes are its payload, such as a GET_RESULT frame of flag,
 * systolic, diastolic and pulse. NFC_STATUS, whose ordinals live in ProductRef.nfcCmdStatus, is
 * reached through the implemented interfaces.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, Void> implements NFC_Interface ,KP_Interface{

    /**
     * Used as the Android Context for resources, preferences and toasts, and as the page that
     * opens popups through errDialog, speaks results and holds isSpeaking.
     */
    UiListFrame context;
    CardFormat cardInfo;
    TptFormat temperature;
    ArrayList<KpFromat>	kpSaveData;
    ArrayList<KdFormat>	kdSaveData;
    ArrayList<KgFormat>	kgSaveData;
    KpFromat kpResult;
    KdFormat kdResult;
    KgFormat kgResult;
    /**
     * Header parsed from address 128 on the I2C path; it stays null on the scale and UART paths.
     */
    EPromInfoBLE device=null;
    /**
     * When 0, both sendCmd2Device methods replace whatever command they chose with 0x66.
     */
    int type_mode;

    /**
     * Progress text such as "3/10" (records read out of records expected), written in the
     * background before each BLE_DATA_READ publish and shown when that code reaches the UI thread.
     */
    String readMSg;
    static Vector<Byte>	busData;
    /**
     * Never reassigned in this class, so every call that passes it to sendCmd2Device passes true;
     * readDatafromDevice and readAllTypeDevice use their own local flag of the same name.
     */
    boolean isReadMem=true;
    /**
     * Set when the last-memory header cannot be read or is invalid, just before the task returns
     * early.
     */
    boolean isTaskErr=false;
    /**
     * Most recent 4-byte status reply from address 80, or result reply from address 76, in the I2C
     * polling loops.
     */
    byte [] data=null;
    /**
     * Counts NOT_READY reports on the UI thread; two in a row stop the session. REAL_DATA_READ and
     * a ready idle reply set it back to 0, and the KP loop zeroes it on entry.
     */
    int	err=0;
    /**
     * Channel to the service that owns the Bluetooth link; every VscaleCmd, UartCmd, I2CCmd and
     * BLE4CardMaker call in this class passes it.
     */
    Messenger mServiceMessenger;
    BluetoothDevice bleDevice;
    /**
     * Wall-clock time before which the idle UART probe does not read again, which limits probing
     * to one read per second.
     */
    long nextMili=0;
    /**
     * Reused two-byte buffer: values[2] then values[1] of a REAL_DATA_READ frame, handed to
     * Helper.Convert2bytesHexaFormatToInt.
     */
    byte [] ArrayToConvert = new byte[2];
    /**
     * NFCV ordinal of the last progress value handled. MAKE_CARD_NEAR and MAKE_CARD_WRITE compare
     * against it so that a repeated report does not reopen the same dialog.
     */
    byte dialogShow=0;
    /**
     * Card-station record for the patient whose card is in, in the version-1 layout. read_DDC_data
     * fills it field by field across polls, and it is replaced with an empty one when the card is
     * taken out.
     */
    Kp7800Format hospitalData;
    /**
     * Same role for status version 2, filled by read_DDC_data_V2.
     */
    Kp7800FormatV2 hospitalDataV2;

    /**
     * Runs on the thread that creates the task, before doInBackground, so the flags it sets
     * (transfer and reading on, BLE off, interface reset to 0) are in place when the loops start;
     * it also blocks that thread for 500 ms.
     */
    public BLE4STRealtimeTask1(UiListFrame context, Messenger mService, BluetoothDevice bleDevice, int type_mode) {

        mServiceMessenger = mService;
        this.bleDevice = bleDevice;
        this.context = context;
        this.type_mode = type_mode;
        // isTransfer is cleared again by the cancel buttons of the scan dialogs in
        // onProgressUpdate.
        ProductRef.isTransfer = true;
        isTaskErr = false;
        ProductRef.stillReading = true;
        ProductRef.isBLE = false;
        // Device names listed in the kb_device_name resource mark scales.
        List<String> asList = Arrays.asList(context.getResources().getStringArray(R.array.kb_device_name));

        hospitalData = new Kp7800Format();
        hospitalDataV2 = new Kp7800FormatV2();
        ProductRef.bleInterface = 0;  // I2C init
        SystemClock.sleep(500L);
        // 檢查是否為KB
        try {
            // A listed name switches curPID to KB, which sends doInBackground down the scale path;
            // for any other name curPID keeps the value it already had.
            if (asList.contains(bleDevice.getName())) {
                ProductRef.curPID = PID.KB;
            }
        }
        catch (Exception e){

        }


    }


    /**
     * Every path returns null. The loops end when stillReading turns false or on the early returns
     * below, and only paths that reach the end pause 3 s before onPostExecute runs.
     */
    @Override
    protected Void doInBackground(Void... arg0){
        // Shared miss counter: the UART probe and the I2C idle loop each end the session after
        // three misses in a row.
        int retry=0;
        // Default used when the stored birth date cannot be parsed.
        int age=30;
        // Counts polls without a card after one was seen; removal is accepted on the second such
        // poll.
        int diubleCheck=0;
        // Profile values are stored per profile index ProductRef.pos; a missing birth date falls
        // back to a fixed default string.
        SetAge Age = new SetAge(SharedPrefsUtil.getValue(context,""+SharedPrefsUtil.DOB+ProductRef.pos,"1970-09-09"));
        try {
            Age.setAge();
            age=Age.getAge();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        int heigh= Integer.parseInt(SharedPrefsUtil.getValue(context,SharedPrefsUtil.HEIGHT+ProductRef.pos,"170"));
        int sex= SharedPrefsUtil.getValue(context,SharedPrefsUtil.SEX+ProductRef.pos,0);
        Log.i("BLE4STRealtimeTask1", "age = " + age+";  heigh = " +heigh+"; sex = "+ sex);



        //OPEN DEVICE
        if (ProductRef.curPID == PID.KB) {
            // The name checked here uses a 5-byte profile frame written on request; every other
            // scale name uses a 6-byte frame written once and then a repeated poll byte.
            if (bleDevice.getName().equals("VScale")) {
                byte[] tempbyte= new byte[5];

                tempbyte[0] = 16;
                tempbyte[1] = 1;
                // Bytes 3 and 4 get fixed values here but are overwritten by age and height just
                // below. For sex 1, age 30 and height 170 the frame is 16, 1, 1, 30, 0xAA, since
                // (byte)170 is -86.
                tempbyte[3] = (byte) 0x27;
                tempbyte[4] = (byte) -84;

                tempbyte[2] = (byte)sex;
                tempbyte[3] = (byte)age;
                tempbyte[4] = (byte)heigh;
                // State machine driven by ProductRef.vscaleStatus. Status 0 requests a read every
                // 250 ms. Status 1 writes the profile, waits 1.38 s and falls back to 0, so each
                // switch to 1 yields one write. Any other value sends nothing.
                while (true) {

                    switch (ProductRef.vscaleStatus) {
                        case 0:   //Read
                        {
                            VscaleCmd.Read(mServiceMessenger);
                            SystemClock.sleep(250L);
                            break;
                        }
                        case 1:   //Write
                        {
                            VscaleCmd.WriteNoRespond(mServiceMessenger, tempbyte);
                            SystemClock.sleep(1380L);
                            ProductRef.vscaleStatus = 0;
                            break;
                        }

                    }

                    // stillReading is the loop's only exit.
                    if (!ProductRef.stillReading) {
                        break;
                    }

                }
            }
            else
            {
                // Six-byte open frame: 0x21, 0x10, 1, then sex, age and height. The fixed values
                // placed in bytes 4 and 5 are overwritten below, so with sex 0, age 45 and height
                // 160 the frame is 21 10 01 00 2D A0.
                byte[] tempbyte = new byte[6];
                tempbyte[0] = 0x21;
                tempbyte[1] = 0x10;
                tempbyte[2] = 1;
                tempbyte[4] = (byte) 0x27;
                tempbyte[5] = (byte) -84;

                // One-byte poll, 0x20, sent over and over once the open frame has been accepted.
                byte[] rebyte = new byte[1];
                rebyte[0] = 0x20;

                tempbyte[3] = (byte)sex;
                tempbyte[4] = (byte)age;
                tempbyte[5] = (byte)heigh;

                Log.i("devlog1", String.format("%2x %2x %2x", tempbyte[3], tempbyte[4],tempbyte[5]) );
                //Open Device
                if (VscaleCmd.Write(mServiceMessenger, tempbyte)) {

                    // The write is both the poll and the loop test: polling continues while the
                    // service reports success and the session is on, and ends at the first failed
                    // write.
                    while (ProductRef.stillReading && VscaleCmd.Write(mServiceMessenger, rebyte)) {
                    }
                }
            }
        }
        else
        {
        //if UART_interface
        if (UartCmd.CheckInterface(mServiceMessenger)) {
            Log.i("devlog", "UART MODE");
            ProductRef.bleInterface=1;
            ProductRef.curPID = PID.KP;
            ProductRef.isBLE = true;
            // Passes through the idle branch since the last result, which times the wind-down
            // after a measurement.
            int measure_finish_delay=0;
            // True from the first good result frame until the wind-down ends, so one measurement
            // publishes GET_RESULT once.
            boolean getResult=false;
            // Bytes left after the last full frame in the previous chunk. They are put in front of
            // the next 20-byte chunk so that a frame split between chunks is still found.
            byte[] preBuf=null;
            // Consecutive reads that left bleRecData null.
            int read_retry=0;
            Date mDate = new Date();

            // The time command template comes from resources. Slots 1–7 are overwritten with the
            // current clock and the alarm flag before RayCRC frames it. getYear counts from 1900,
            // so the year slot (year - 1999) for 2024 is 124 - 99 = 25; getMonth is zero-based,
            // hence the +1.
            int [] mCommand=context.getResources().getIntArray(R.array.UartSetTimeCmd);
            mCommand[1]=mDate.getYear()-99;
            mCommand[2]=mDate.getMonth()+1;
            mCommand[3]=mDate.getDate();
            mCommand[4]=mDate.getHours();
            mCommand[5]=mDate.getMinutes();
            mCommand[6]=mDate.getSeconds();
            mCommand[7] = ProductRef.ALARM_ON_OFF;
            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, mCommand).getCmd());//set time and alarm switch
            Log.i("Hospital 2","------");


            do {
                // nfcCmdStatus is a shared ordinal read fresh on each pass. Both this thread and
                // onProgressUpdate change it, so it must always be a valid NFC_STATUS index.
                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                    // When fresh data is flagged through getUARTData, the chunk is parsed;
                    // otherwise a 20-byte read is requested and the thread waits 160 ms for it.
                    case READ_P_BUFFER:
                    {
                        if (ProductRef.getUARTData) {
                            measure_finish_delay = 0;

                            byte[] bleBuf = null;

                            // Carry-over joins the new chunk, so 7 leftover bytes give a 27-byte
                            // buffer. If bleRecData is null or shorter than 20 bytes, the copy
                            // throws, the error is logged and the rest of the buffer stays zero.
                            if (preBuf != null) {
                                byte[] temp = new byte[preBuf.length + 20];
                                try {
                                    System.arraycopy(preBuf, 0, temp, 0, preBuf.length);
                                    System.arraycopy(ProductRef.bleRecData, 0, temp, preBuf.length, 20);

                                } catch (Exception e) {
                                    Log.i("BLE UART", "2");
                                }
                                StringBuilder sb = new StringBuilder();
                                for (int j = 0; j < temp.length; j++) {
                                    sb.append(String.format("%2x ", temp[j]));
                                }
                                Log.i("BLE UART", sb.toString());
                                bleBuf = temp;
                            } else {
                                byte[] temp = new byte[20];
                                try {
                                    System.arraycopy(ProductRef.bleRecData, 0, temp, 0, 20);
                                } catch (Exception e) {
                                    Log.i("BLE UART", "ERROR 1");
                                }
                                bleBuf = temp;
                            }

                            // Start of the unparsed tail; it advances past each frame consumed.
                            int sendIndex = 0;
                            for (int i = 0; (i < bleBuf.length); i++) {
                                // Pressure frame: 0xfe, low byte, a high byte below 2, and a low
                                // byte that is not 0xfe. With a high byte of 0 the mask is 255, so
                                // fe 78 00 yields 120; a high byte of 1 makes the mask 510.
                                if ((bleBuf[i] == (byte) 0xfe) && (i + 2 < bleBuf.length) && (bleBuf[i + 2] < 2) && (bleBuf[i + 1] != (byte) 0xfe)) {
                                    int temp = bleBuf[i + 1] & ((bleBuf[i + 2] & 0xff) * 255 + 255);
                                    // Spike filter: the first value is kept only if it is below
                                    // 301, and later values only if they are also within 20 of the
                                    // current value. Starting from 120, a reading of 135 is kept
                                    // and then 160 is dropped, since 160 - 135 = 25.
                                    if (ProductRef.value_pressure == 0) {
                                        if (temp < 301) {
                                            ProductRef.value_pressure = temp;
                                        }
                                    } else {
                                        if ((Math.abs(ProductRef.value_pressure - temp) < 20) && (temp < 301)) {
                                            ProductRef.value_pressure = temp;
                                        }
                                    }

                                    // i is set to the frame's last byte and the loop's i++ moves
                                    // past it, so the 3-byte frame is not scanned again.
                                    sendIndex = i + 2;
                                    i = sendIndex;
                                } else if ((bleBuf[i] == (byte) 45) && (i + 10 < bleBuf.length) && (bleBuf[i + 6] == (byte) 65)) {
                                    //check sum
                                    int Checksum = 0;
                                    // The eleven bytes must sum to a multiple of 256. If the first
                                    // ten sum to 0x1F3, the last must be 0x0D to give 0x200, whose
                                    // low byte is 0.
                                    for (int j = 0; j < 11; j++) {
                                        Checksum += bleBuf[i + j] & 0xff;
                                    }
                                    Log.i("BLE UART", "Checksum == " + Checksum);
                                    if (((Checksum & 0xff) == 0)) {
                                        // Payload offsets: 1 systolic, 2 diastolic, 4 pulse, and
                                        // an 'L' at 8 sets the IPD flag.
                                        ProductRef.Systolic = (int) (bleBuf[i + 1] & 0xff);
                                        ProductRef.Diastolic = (int) (bleBuf[i + 2] & 0xff);
                                        ProductRef.Pulse = (int) (bleBuf[i + 4] & 0xff);
                                        ProductRef.IPD = (bleBuf[i + 8] == (byte) 'L');
                                        Log.i("BLE UART", "Checksum OK " + getResult);
                                        if (getResult == false) {
                                            Log.i("BLE UART", "INTO GetRESULT ");
                                            // Laid out for the GET_RESULT handler: values[1]
                                            // carries the IPD flag as 0x80, followed by systolic,
                                            // diastolic and pulse.
                                            publishProgress((byte) NFCV.GET_RESULT.ordinal(), ProductRef.IPD ? (byte) 0x80 : (byte) 0x00, bleBuf[i + 1], bleBuf[i + 2], bleBuf[i + 4]);
                                        }
                                        getResult = true;
                                        // Switching to IDEL hands the following passes to the
                                        // wind-down in the default branch.
                                        ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                    } else {
                                        Log.i("BLE UART", "Checksum ERR");
                                    }
                                    sendIndex = i + 8;
                                    i = sendIndex;
                                    measure_finish_delay = 0;
                                }
                            }

                            // The tail is dropped when nothing is left or when it exceeds 80
                            // bytes, which bounds the carry-over; otherwise it is kept. For a
                            // 27-byte buffer whose last frame ended at index 20, the 7 bytes from
                            // index 20 on carry over.
                            if (((bleBuf.length - sendIndex) == 0) || ((bleBuf.length - sendIndex) > 80)) {
                                preBuf = null;
                            } else {
                                byte[] temp = new byte[bleBuf.length - sendIndex];
                                System.arraycopy(bleBuf, sendIndex, temp, 0, temp.length);
                                preBuf = temp;
                            }
                            // Cleared so that the next pass requests new data instead of parsing
                            // this chunk again.
                            ProductRef.getUARTData = false;
                        } else {
                            UartCmd.Read(mServiceMessenger, 20);
                            SystemClock.sleep(160L);
                            // After more than ten empty reads in a row, the UART is reset, the app
                            // returns to the main screen and idle probing takes over.
                            if (ProductRef.bleRecData == null) {
                                read_retry++;
                                if (read_retry > 10) {
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.testUARTBus = true;
                                }
                            } else {
                                read_retry = 0;
                            }
                        }
                    }
                    break;
                    // The start sequence runs in this order: stop realtime twice, 200 ms apart;
                    // reset the UART; then send the start command. value_pressure is zeroed so the
                    // spike filter takes the first new reading as it comes, and probing is turned
                    // off while measuring.
                    case START_MEASRUE: {
                        ProductRef.value_pressure = 0;
                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());//STOP REALTIME
                        SystemClock.sleep(200L);
                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());//STOP REALTIME
                        SystemClock.sleep(200L);

                        Log.i("BLE UART", "---reset uart cmdsend");
                        UartCmd.Reset(mServiceMessenger);
                        SystemClock.sleep(10L);
                        Log.i("BLE UART", "---uart cmdsend");
                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStartCmd)).getCmd());//Start Realtime
                        Log.i("BLE UART", "uart cmdsend");
                        ProductRef.testUARTBus = false;
                        ProductRef.nfcCmdStatus = NFC_STATUS.READ_P_BUFFER.ordinal();
                        break;
                    }
                    // Stop, reset, go idle, and let the idle branch resume probing for the device.
                    case STOP_MEASURE:
                    {
                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                        UartCmd.Reset(mServiceMessenger);
                        ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                        ProductRef.testUARTBus=true;
                        break;
                    }
                    // Covers IDEL and every other state this loop does not name.
                    default: {
                        // Wind-down after a result, counted in passes. Passes 1–19 keep draining
                        // 20-byte reads every 160 ms (about 3 s), passes 20–49 sleep 100 ms each
                        // (about 3 s), passes 50 and 51 reset the UART with a 500 ms wait, and the
                        // 52nd pass clears getResult and turns probing back on. curPID is NULL
                        // throughout.
                        if (getResult) {
                            measure_finish_delay += 1;
                            if (measure_finish_delay < 20) {
                                ProductRef.curPID = PID.NULL;
                                UartCmd.Read(mServiceMessenger, 20);
                                SystemClock.sleep(160L);
                            } else if (measure_finish_delay < 50) {
                                ProductRef.curPID = PID.NULL;
                                SystemClock.sleep(100L);
                            } else if (measure_finish_delay < 52) {
                                ProductRef.curPID = PID.NULL;
                                UartCmd.Reset(mServiceMessenger);
                                SystemClock.sleep(500L);
                            } else {
                                getResult = false;
                                ProductRef.testUARTBus = true;
                            }
                        }
                        else {
                            // Idle probing, at most once a second. A reply marks the device as a
                            // connected KP; a pressure frame (0xfe, low, high, 0xfe) under 301 in
                            // that reply moves the app to the measuring screen and to
                            // READ_P_BUFFER.
                            if (ProductRef.testUARTBus) {
                                // Carry-over is dropped while idle so stale bytes never join the
                                // first chunk of a new measurement.
                                preBuf=null;
                                long currentMili = System.currentTimeMillis();
                                if (currentMili>nextMili) {
                                    nextMili = System.currentTimeMillis() + 1000L;
                                    if (UartCmd.Read(mServiceMessenger, 20, 0) != null) {
                                        Log.i("BLE UART", "connect");

                                        ProductRef.curPID = PID.KP;
                                        retry = 0;
                                        SystemClock.sleep(100L);
                                        try {
                                            byte[] temp = new byte[20];
                                            System.arraycopy(ProductRef.bleRecData, 0, temp, 0, 20);
                                            for (int i = 0; i < (temp.length - 2); i++) {
                                                if ((temp[i] == (byte) 0xfe) && (temp[i + 3] == (byte) 0xfe)) {
                                                    int value = temp[i + 1] & ((temp[i + 2] & 0xff) * 255 + 255);
                                                    if (value < 301) {
                                                        ProductRef.value_pressure = value;
                                                        ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                                                        ProductRef.nfcCmdStatus = NFC_STATUS.READ_P_BUFFER.ordinal();
                                                        getResult = false;
                                                        context.isSpeaking=false;
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        // Three probes in a row with no reply end the session; a
                                        // reply sets the count back to 0.
                                        retry++;
                                        if (retry > 2) {
                                            Log.i("BLE UART", "dis_connect");
                                            ProductRef.curPID = PID.NULL;
                                            ProductRef.stillReading = false;
                                        }
                                    }
                                }
                            }

                        }
                    }
                        break;
                    }
                } while (ProductRef.stillReading);
        }
        else
        {
            //Use IIC Mode
            Log.i("devlog","IIC MODE");
            // Powered on for the I2C session; the matching power-off comes after the product
            // switch below.
            I2CCmd.setPowerOn(mServiceMessenger, true);

            // The connected device's name picks a fixed handler; any other name reads the header.
            switch (bleDevice.getName()) {
                case "KD-2220": {
                    Log.i("KD-2220", "IN kd2220");
                    // Reads 12 bytes at 0x50 every 5 s while the session lasts. The Kd2220Format
                    // built from them is not kept, so any effect is inside its constructor.
                    do {
                        new Kd2220Format(I2CCmd.Read(mServiceMessenger, 0x50, 12));
                        SystemClock.sleep(5000L);
                    } while (ProductRef.stillReading);
                }
                break;
                default: {
                    // The 12-byte header at address 128 identifies the product; an invalid header
                    // ends the task after a 3 s wait.
                    device = new EPromInfoBLE(I2CCmd.Read(mServiceMessenger, 128, 12));
                    System.out.println(device.isValided() + " retry " + retry);
                    if (!device.isValided()) {

                        SystemClock.sleep(3000L);
                        return null;
                    }
                }

                System.out.println("PID " + device.getCurPID());

                // OUWATCH and HOSPITAL continue as BLE links; every other product ID ends the task
                // here.
                if (device.getCurPID() == PID.OUWATCH) {
                    ProductRef.isBLE = true;

                } else {
                    switch (device.getCurPID()) {
                        case HOSPITAL: {
                            // 蓝芽设备
                            ProductRef.isBLE = true;
                        }
                        break;
                        default:
                            return null;
                    }
                }


                // Last-memory header built from 12 bytes at 108 and 8 bytes at 120, together with
                // the device header. A failed read or an invalid result marks the task as failed
                // and ends it.
                LastMemFormat memory = null;
                try {
                    System.out.println("Read memory");
                    memory = new LastMemFormat(I2CCmd.Read(mServiceMessenger, (byte) 108, 12), I2CCmd.Read(mServiceMessenger, (byte) 120, 8), device);
                    System.out.println("Read end");
                } catch (Exception e) {
                    isTaskErr = true;
                    return null;
                }
                if (!memory.isValided()) {
                    isTaskErr = true;
                    return null;
                }
                System.out.println("Read end 11 ");
                ProductRef.curPID = device.getCurPID();


                // Read again the same way; this copy is the one passed to readDatafromDevice.
                LastMemFormat memory1 = null;
                try {
                    System.out.println("Read memory");
                    memory1 = new LastMemFormat(I2CCmd.Read(mServiceMessenger, (byte) 108, 12), I2CCmd.Read(mServiceMessenger, (byte) 120, 8), device);
                    System.out.println("Read end");
                } catch (Exception e) {
                    isTaskErr = true;
                    return null;
                }
                if (!memory1.isValided()) {
                    isTaskErr = true;
                    return null;
                }
                System.out.println("Read end 11 ");
                ProductRef.curPID = device.getCurPID();

                switch (device.getCurPID()) {
                    case OUWATCH: {
                        System.out.println("device.getCurPID() " + device.getCurPID());

                        // The watch loop acts only on BLE_READ_MEMORY, BLE_SET_DEVICE and
                        // BLE_CARD_MAKER. It starts idle, each action returns the status to IDEL,
                        // and other states do nothing.
                        ProductRef.stillReading = true;
                        ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                        while (ProductRef.stillReading) {
                            switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                case BLE_READ_MEMORY: {
                                    publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                                    // The header is read again for each request so the per-product
                                    // record pointers are current.
                                    LastMemFormat memory2 = new LastMemFormat(I2CCmd.Read(mServiceMessenger, (byte) 108, 12), I2CCmd.Read(mServiceMessenger, (byte) 120, 8), device);
                                    // The type to read comes from the page, not from the device:
                                    // with no product selected for the watch nothing is read.
                                    PID readPid = watchProduct();
                                    if (readPid != null) {
                                        // Order matters: records are read (and the pointer cleared
                                        // if that is set), the date is stamped into InitFormat,
                                        // and then the command frame is written to address 84.
                                        readAllTypeDevice(memory2, readPid);
                                        setInitData2Device(readPid);
                                        sendCmd2Device(readPid, isReadMem);
                                    }
                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                }
                                break;
                                case BLE_SET_DEVICE: {
                                    publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                                    PID setPid = watchProduct();
                                    // With no product chosen, the watch's own clear-memory setting
                                    // picks the command.
                                    if (setPid == null)
                                        setPid = PID.OUWATCH;
                                    setInitData2Device(setPid);
                                    sendCmd2Device(setPid, isReadMem);
                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                }
                                break;
                                case BLE_CARD_MAKER: {
                                    // Card making: the data in ProductRef.cardinfo is checked,
                                    // written to address 8000, and then BLE4CardMaker writes the
                                    // card. The outcome is published, and MAKE_CARD_OK clears
                                    // cardinfo on the UI thread. Data that fails setCardBytes is
                                    // reported as MAKE_CARD_INFO_ERR without any write.
                                    BLE4CardMaker.InitMode(mServiceMessenger, this);
                                    Kp7800MakerFormat cardMakerinfo = new Kp7800MakerFormat();

                                    if (cardMakerinfo.setCardBytes(ProductRef.cardinfo)) {
                                        I2CCmd.Write(mServiceMessenger, 8000, cardMakerinfo.getCardBytes());

                                        if (BLE4CardMaker.Write(mServiceMessenger, this))
                                            publishProgress((byte) NFCV.MAKE_CARD_OK.ordinal());
                                        else
                                            publishProgress((byte) NFCV.MAKE_CARD_FAIL.ordinal());


                                    } else
                                        publishProgress((byte) NFCV.MAKE_CARD_INFO_ERR.ordinal());//Error Display
                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                }
                                break;
                            }
                        }
                    }
                    break;


                    case HOSPITAL: {

                        // Repeats the init write at address 84 until status byte 2 has bit 0x20
                        // set, or until the session ends; a failed status read is tried again.
                        // That bit is then cleared with 0xdf, and bytes 1–4 of the status reply
                        // are written back to block 128.
                        while (ProductRef.stillReading) {
                            // A new timestamp is taken for every attempt.
                            InitFormat.setDate(new Date());
                            InitFormat.setCmd((byte) 0x99);
                            System.out.println("--------------");
                            I2CCmd.Write(mServiceMessenger, (byte) 84, InitFormat.getData());

                            System.out.println("-------------- Exit");


                            byte[] status = null;
                            status = I2CCmd.Read(mServiceMessenger, 128, 12);
                            // continue goes back to the loop test, so a cleared stillReading ends
                            // the handshake.
                            if (status == null || !ProductRef.stillReading)
                                continue;

                            Log.i("Hospital 2",String.format("%2x",status[2]));
                            if ((status[2] & 0x20) != 0) {
                                status[2] &= 0xdf;
                                byte[] temp = new byte[4];
                                System.arraycopy(status, 1, temp, 0, 4);
                                I2CCmd.Write(mServiceMessenger, 128, temp);
                                break ;
                            }
                        }

                      // Last card state seen: 0 means none, 0x80 card data present, 0x40 sync in
                      // progress. Leaving 0x80 or 0x40 triggers saving or resetting.
                      int preStatus=0;



                        // Shown only when the handshake finished, not when the session was
                        // stopped.
                        if (ProductRef.stillReading)
                            publishProgress((byte) NFCV.DDC_CONNECT.ordinal());
                        SystemClock.sleep(500L);

                        // Consecutive failed status reads; the third ends the session.
                        int fail_count=0;

                        // Polling loop, one pass every 500 ms: serve a pending card-maker request,
                        // read the status at 128, and branch on the version in its low nibble.
                        // Exceptions from any step are swallowed and the next pass tries again.
                        do {
                            switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                case BLE_CARD_MAKER: {
                                    BLE4CardMaker.InitMode(mServiceMessenger, this);
                                    Kp7800MakerFormat cardMakerinfo = new Kp7800MakerFormat();

                                    if (cardMakerinfo.setCardBytes(ProductRef.cardinfo)) {
                                        I2CCmd.Write(mServiceMessenger, 8000, cardMakerinfo.getCardBytes());

                                        if (BLE4CardMaker.Write(mServiceMessenger, this))
                                            publishProgress((byte) NFCV.MAKE_CARD_OK.ordinal());
                                        else
                                            publishProgress((byte) NFCV.MAKE_CARD_FAIL.ordinal());


                                    } else
                                        publishProgress((byte) NFCV.MAKE_CARD_INFO_ERR.ordinal());//Error Display
                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                }
                                break;
                            }


                            // status1 holds bytes 1–4 of the status reply. The low nibble of its
                            // byte 0 is the layout version, and its byte 1 carries the flags: 0x80
                            // card data, 0x40 sync request, and the per-measurement bits that
                            // read_DDC_data checks.
                            byte[] status1 = new byte[4];
                            byte[] status2 = new byte[4];
                            try {
                                byte[] tempStatus = I2CCmd.Read(mServiceMessenger, 128, 4);
                                if (tempStatus != null) {
                                    fail_count=0;
                                    System.arraycopy(I2CCmd.Read(mServiceMessenger, 128, 4), 1, status1, 0, 4);
                                }
                                else
                                {
                                    fail_count++;
                                    if (fail_count>2) {
                                        Log.i("devlog","disConnect ==  ");
                                        ProductRef.stillReading=false;
                                    }
                                    Log.i("devlog","fail_count "+fail_count);
                                }

                                // After a failed read status1 is still all zero, so the version is
                                // 0, no case matches, and the pass only waits.
                                int ddc_status= (status1[1]&0xff);

                                int version=(status1[0]&0xf);
                                Log.i("KP-7800", "ddc_status ---- " + (status1[0]&0xff)+" "+(status1[1]&0xff)+" "+(status1[2]&0xff));

                                switch (version) {


                                    case 1: {
                                        Log.i("Hospital 2", "Version 1");
                                        if (tempStatus != null) {
                                            // Card data present: READ_CARD is shown only on the
                                            // first such poll. The record index comes from the 108
                                            // block, and records sit 15 blocks apart from block
                                            // 48, so index 2 gives block 78 (byte address 312).
                                            // diubleCheck restarts so that a later removal needs
                                            // two empty polls.
                                            if ((ddc_status & 0x80) == 0x80) {
                                                if (preStatus == 0)
                                                    publishProgress((byte) NFCV.READ_CARD.ordinal());


                                                int offset = I2CCmd.Read(mServiceMessenger, (byte) 108, 4)[4] & 0xff;

                                                preStatus = 0x80;
                                                diubleCheck = 0;
                                                read_DDC_data((48 + 15 * offset), status1);
                                            } else {
                                                // Sync request: status2[3] gives the record count,
                                                // and records at blocks 48, 63, 78 … are read and
                                                // saved, skipping entries without a card id. Then
                                                // the count is zeroed at 108 and the flag byte at
                                                // 128, in that order, before SYNC_FINISH.
                                                if ((ddc_status & 0x40) == 0x40) {
                                                    preStatus = 0x40;
                                                    int memSize = 0;
                                                    ArrayList<evvavik.data.fromat.Kp7800Format> kp7800SaveData;
                                                    publishProgress((byte) NFCV.SYNC_WAIT.ordinal());
                                                    System.arraycopy(I2CCmd.Read(mServiceMessenger, (byte) 108, 4), 1, status2, 0, 4);
                                                    memSize = status2[3] & 0xff;
                                                    Log.i("KP-7800", " === read data from ddc === " + memSize);
                                                    kp7800SaveData = new ArrayList<>();

                                                    for (int i = 0; i < memSize; i++) {


                                                        evvavik.data.fromat.Kp7800Format tempData = read_DDC_data_Block(48 + 15 * i);
                                                        if (tempData != null)
                                                            kp7800SaveData.add(tempData);
                                                    }
                                                    System.out.println(" ===------------------------------------=== ");
                                                    if (kp7800SaveData.size() > 0) { //save All_result
                                                        for (int i = 0; i < kp7800SaveData.size(); i++)
                                                            new SaveResult(context).Data(kp7800SaveData.get(i));
                                                    }

                                                    status2[3] = 0;
                                                    I2CCmd.Write(mServiceMessenger, 108, status2);
                                                    status1[1] = 0;
                                                    I2CCmd.Write(mServiceMessenger, 128, status1);
                                                    publishProgress((byte) NFCV.SYNC_FINISH.ordinal());

                                                } else {
                                                    // Neither flag is set, so the branch acts on the
                                                    // state seen before.
                                                    NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                                                    switch (preStatus) {
                                                        // End of a sync: drop any reading left over, clear
                                                        // the patient, and ask for a card.
                                                        case 0x40:
                                                            preStatus = 0;
                                                            if (((ProductRef.Systolic != 0) | (ProductRef.Temperature != 0) | (ProductRef.Weight != 0)) | (ProductRef.Blood_data != 0)) {
                                                                ProductRef.Systolic = 0;
                                                                ProductRef.Diastolic = 0;
                                                                ProductRef.Pulse = 0;
                                                                ProductRef.Temperature = 0;
                                                                ProductRef.Weight = 0;
                                                                ProductRef.Blood_data = 0;


                                                                ProductRef.userName = "";
                                                                ProductRef.userIdstr = "123";
                                                                ProductRef.refashScreen = true;
                                                                hospitalData = new Kp7800Format();
                                                            }

                                                            publishProgress((byte) NFCV.PLS_INSERT_CARD.ordinal());
                                                            Log.i("KP-7800", " === PLS_INSERT_CARD === " + preStatus);
                                                            break;
                                                        case 0x80:

                                                            // The first empty poll after a card only counts; the
                                                            // second, 500 ms later, confirms removal.
                                                            if (diubleCheck < 1) {
                                                                diubleCheck++;
                                                                Log.i("Hospital", "card exit " + diubleCheck);
                                                            } else {

                                                                // Once removal is confirmed, any reading taken for a
                                                                // holder with a name is saved with ACPC and BMI
                                                                // attached. It is sent to
                                                                // the cloud when a network is connected, and all
                                                                // per-patient fields are reset for the next card.
                                                                preStatus = 0;
                                                                diubleCheck = 0;
                                                                if ((ProductRef.userName != null) && !ProductRef.userName.equals("")) {
                                                                    if (((ProductRef.Systolic != 0) | (ProductRef.Temperature != 0) | (ProductRef.Weight != 0)) | (ProductRef.Blood_data != 0)) {
                                                                        hospitalData.setKgACPC(ProductRef.ACPC);
                                                                        hospitalData.setKs_bmi(ProductRef.Bmi);
                                                                        evvavik.com.sqlite.DdcRecord savedRecord = new SaveResult(context).Data(hospitalData);
                                                                        HospitalRef.setResultToDccMeasureCaller(context, savedRecord);
                                                                        if ((ni != null) && (ni.isConnected())) {
                                                                            new DDCToCloudTask(ProductRef.cur_activity, Arrays.asList(savedRecord)).execute();
                                                                            publishProgress((byte) NFCV.NET_ERROR.ordinal());
                                                                        } else {
                                                                            publishProgress((byte) NFCV.NET_ERROR.ordinal());
                                                                        }
                                                                    } else {
                                                                        publishProgress((byte) NFCV.PLS_INSERT_CARD.ordinal());
                                                                    }
                                                                }
                                                                // The reset happens whether or not anything was
                                                                // saved.
                                                                ProductRef.Systolic = 0;
                                                                ProductRef.Diastolic = 0;
                                                                ProductRef.Pulse = 0;
                                                                ProductRef.Temperature = 0;
                                                                ProductRef.Weight = 0;
                                                                ProductRef.Blood_data = 0;


                                                                ProductRef.userName = "";
                                                                ProductRef.userIdstr = "123";
                                                                ProductRef.refashScreen = true;
                                                                hospitalData = new Kp7800Format();
                                                            }


                                                            break;
                                                    }//Switch
                                                }

                                            }
                                        }
                                    }

                                    break;

                                    // Version 2 follows version 1 step for step, but records are
                                    // 22 blocks apart (index 2 gives block 92) and are read with
                                    // the V2 layout into hospitalDataV2.
                                    case 2:
                                    {
                                        Log.i("Hospital 2", "Version 2");
                                        if (tempStatus != null) {
                                            if ((ddc_status & 0x80) == 0x80) {
                                                if (preStatus == 0)
                                                    publishProgress((byte) NFCV.READ_CARD.ordinal());


                                                int offset = I2CCmd.Read(mServiceMessenger, (byte) 108, 4)[4] & 0xff;

                                                preStatus = 0x80;
                                                diubleCheck = 0;
                                                Log.i("Hospital 2", "offset "+offset );
                                                read_DDC_data_V2((48 + 22 * offset), status1);
                                            } else {
                                                if ((ddc_status & 0x40) == 0x40) {
                                                    preStatus = 0x40;
                                                    int memSize = 0;
                                                    ArrayList<Kp7800FormatV2> kp7800SaveData;
                                                    publishProgress((byte) NFCV.SYNC_WAIT.ordinal());
                                                    System.arraycopy(I2CCmd.Read(mServiceMessenger, (byte) 108, 4), 1, status2, 0, 4);
                                                    memSize = status2[3] & 0xff;
                                                    Log.i("KP-7800", " === read data from ddc === " + memSize);
                                                    kp7800SaveData = new ArrayList<>();

                                                    for (int i = 0; i < memSize; i++) {


                                                        Kp7800FormatV2 tempData = read_DDC_data_BlockV2(48 + 22 * i);
                                                        if (tempData != null)
                                                            kp7800SaveData.add(tempData);
                                                    }
                                                    System.out.println(" ===------------------------------------=== ");
                                                    if (kp7800SaveData.size() > 0) { //save All_result
                                                        for (int i = 0; i < kp7800SaveData.size(); i++)
                                                            new SaveResult(context).Data(kp7800SaveData.get(i));
                                                    }

                                                    status2[3] = 0;
                                                    I2CCmd.Write(mServiceMessenger, 108, status2);
                                                    status1[1] = 0;
                                                    I2CCmd.Write(mServiceMessenger, 128, status1);
                                                    publishProgress((byte) NFCV.SYNC_FINISH.ordinal());

                                                } else {
                                                    NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                                                    switch (preStatus) {
                                                        case 0x40:
                                                            preStatus = 0;
                                                            if (((ProductRef.Systolic != 0) | (ProductRef.Temperature != 0) | (ProductRef.Weight != 0)) | (ProductRef.Blood_data != 0)) {
                                                                ProductRef.Systolic = 0;
                                                                ProductRef.Diastolic = 0;
                                                                ProductRef.Pulse = 0;
                                                                ProductRef.Temperature = 0;
                                                                ProductRef.Weight = 0;
                                                                ProductRef.Blood_data = 0;


                                                                ProductRef.userName = "";
                                                                ProductRef.userIdstr = "123";
                                                                ProductRef.refashScreen = true;
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                            }

                                                            publishProgress((byte) NFCV.PLS_INSERT_CARD.ordinal());
                                                            Log.i("KP-7800", " === PLS_INSERT_CARD === " + preStatus);
                                                            break;
                                                        case 0x80:

                                                            if (diubleCheck < 1) {
                                                                diubleCheck++;
                                                                Log.i("Hospital", "card exit " + diubleCheck);
                                                            } else {

                                                                preStatus = 0;
                                                                diubleCheck = 0;
                                                                if ((ProductRef.userName != null) && !ProductRef.userName.equals("")) {
                                                                    if (((ProductRef.Systolic != 0) | (ProductRef.Temperature != 0) | (ProductRef.Weight != 0)) | (ProductRef.Blood_data != 0)) {
                                                                        hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                                        hospitalDataV2.setKs_bmi(ProductRef.Bmi);

                                                                        evvavik.com.sqlite.DdcRecord savedRecord = new SaveResult(context).Data(hospitalDataV2);
                                                                        HospitalRef.setResultToDccMeasureCaller(context, savedRecord);
                                                                        if ((ni != null) && (ni.isConnected())) {
                                                                            new DDCToCloudTask(ProductRef.cur_activity, Arrays.asList(savedRecord)).execute();
                                                                            publishProgress((byte) NFCV.NET_ERROR.ordinal());
                                                                        } else {
                                                                            publishProgress((byte) NFCV.NET_ERROR.ordinal());
                                                                        }
                                                                    } else {
                                                                        publishProgress((byte) NFCV.PLS_INSERT_CARD.ordinal());
                                                                    }
                                                                }
                                                                ProductRef.Systolic = 0;
                                                                ProductRef.Diastolic = 0;
                                                                ProductRef.Pulse = 0;
                                                                ProductRef.Temperature = 0;
                                                                ProductRef.Weight = 0;
                                                                ProductRef.Blood_data = 0;


                                                                ProductRef.userName = "";
                                                                ProductRef.userIdstr = "123";
                                                                ProductRef.refashScreen = true;
                                                                 hospitalDataV2 = new Kp7800FormatV2();
                                                            }


                                                            break;
                                                    }//Switch
                                                }

                                            }
                                        }


                                    }

                                    break;
                                }
                            } catch (Exception e) {
                                //wait again
                            }
                            // Sets the 500 ms pace of the polling loop, including passes that
                            // ended in an exception.
                            SystemClock.sleep(500L);
                        } while (ProductRef.stillReading);
                    }
                    break;


                    // For other product IDs, KP gets the interactive measurement loop, and every
                    // other product gets the idle loop with name-based extras.
                    default: {
                        System.out.println(isReadMem + " " + type_mode + " " + device.getCurPID());

                        int nfc_wait=0;
                        int read_err=0;

                        err=0;

                        System.out.println("~~~~~~~~~isRealTime "+ProductRef.curPID);
                        ProductRef.curPID = device.getCurPID();
                        switch (device.getCurPID()) {
                            case KP:
                            {

                                Log.i("KD2070", "wite 66 cmd");
                                // Before polling, the 0x66 command is written through
                                // TimeSetFormat to address 84 and the device gets 1.5 s.
                                TimeSetFormat.setCmd((byte) 0x66);
                                I2CCmd.Write(mServiceMessenger, (byte) 84, TimeSetFormat.getData());
                                SystemClock.sleep(1500L);


                                // The starting state depends on the screen. On the measuring
                                // screen, polling starts in NFC_WAIT with nfc_wait already 9, past
                                // the threshold of 4, so readings are published at once. On the
                                // init-setting and history screens the status is left as it is; on
                                // any other screen it is IDEL.
                                if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                                    if ((ProductRef.screen_type != SCREEN_TYPE.INIT_SETTING.ordinal()) && (ProductRef.screen_type != SCREEN_TYPE.HISTORY.ordinal())) {
                                        ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                    }
                                } else {
                                    ProductRef.nfcCmdStatus = NFC_STATUS.NFC_WAIT.ordinal();
                                    nfc_wait = 9;

                                }
                                // Each pass dispatches on the shared status, which
                                // onProgressUpdate moves on (READ_P_BUFFER to GET_RESULT, then
                                // STOP_WAIT or STOP_MEASURE). An exception ends only the current
                                // pass.
                                do {
                                    try {
                                        System.out.println("?? == = " + NFC_STATUS.values()[ProductRef.nfcCmdStatus]);

                                        switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {


                                            case STOP_WAIT:   // falls through to IDEL
                                                // STOP_WAIT is set after a valid result. Each pass
                                                // adds one and also does an idle poll, and after 21
                                                // passes the loop returns to IDEL.
                                                nfc_wait += 1;
                                                System.out.println("" + nfc_wait + " STOP_WAIT ..." + device.isCardMode());
                                                if (nfc_wait > 20) {

                                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                                } else
                                                    SystemClock.sleep(5L);
                                            case IDEL:
                                                // Idle poll at address 80; no reply ends the
                                                // session. A first byte of 2 means ready, and a
                                                // third byte of 0x55 then marks a KP with pressure
                                                // cleared. Any other first byte reports NOT_READY,
                                                // and two such reports stop the session on the UI
                                                // thread.
                                                data = I2CCmd.Read(mServiceMessenger, (byte) 80, 4);
                                                if (data == null) {
                                                    ProductRef.curPID = PID.NULL;
                                                    ProductRef.stillReading = false;
                                                } else {
                                                    System.out.println(data.length + " IDEL " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);
                                                    if (data[0] == (byte) 2) {


                                                        switch (data[2]) {
                                                            case (byte) 0x55:
                                                                ProductRef.curPID = PID.KP;
                                                                ProductRef.value_pressure = 0;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        err = 0;
                                                    } else {
                                                        System.out.println("idel test unit err");
                                                        publishProgress((byte) NFCV.NOT_READY.ordinal());
                                                    }
                                                    SystemClock.sleep(200L);
                                                }
                                                break;
                                            case NFC_WAIT: {
                                                // Counts passes after a start; from the fifth pass
                                                // on, the status moves to READ_P_BUFFER. The case
                                                // falls through, so this pass reads the buffer too.
                                                nfc_wait += 1;
                                                if (nfc_wait > 4) {
                                                    ProductRef.nfcCmdStatus = NFC_STATUS.READ_P_BUFFER.ordinal();
                                                }
                                                System.out.println("+++++++++++NFC_WAIT " + nfc_wait);
                                            }
                                            case READ_P_BUFFER:
                                                // When read_err passes 1 on a missing reply (two
                                                // misses without a ready reply between them), the
                                                // task ends at once and the app returns to the main
                                                // screen.
                                                data = I2CCmd.Read(mServiceMessenger, (byte) 80, 4);
                                                if (data == null) {
                                                    read_err++;
                                                    if (read_err > 1) {
                                                        System.out.println("Time out");
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.stillReading = false;
                                                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                                        return null;
                                                    }
                                                } else
                                                    System.out.println(data.length + " READ_P_BUFFER " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);

                                                // A ready reply after the wait is published with its
                                                // first byte set to 0 as the progress code and bytes
                                                // 1 and 2 as payload; onProgressUpdate uses those
                                                // two bytes as a marker or a pressure value.
                                                if (data[0] == (byte) 2) {

                                                    if ((nfc_wait > 4) & (data[1] != 255)) {
                                                        data[0] = 0;
                                                        publishProgress((byte) (data[0]), data[1], data[2]);
                                                    }
                                                    read_err = 0;
                                                }
                                                break;

                                            case GET_RESULT:
                                                // Card mode gives the device 500 ms more before the
                                                // result is read from address 76.
                                                if(device.isCardMode())
                                                    SystemClock.sleep(500L);
                                                data = I2CCmd.Read(mServiceMessenger, (byte) 76, 4);
                                                if (data != null)
                                                    System.out.println(data.length + " GET_RESULT " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);

                                                if (data != null && data[0] == (byte) 2) {

                                                    if (device.isCardMode()) {
                                                        System.out.println(" in CardMode ...");
                                                        // In card mode the 20 bytes at address 40 must form
                                                        // a valid card. If they do not, continue skips the
                                                        // publish and the loop tries again on its next pass.
                                                        cardInfo = new CardFormat(I2CCmd.Read(mServiceMessenger, (byte) 40, 20));

                                                        if (!cardInfo.isValided()) {
                                                            continue;
                                                        }
                                                        ProductRef.CardID = cardInfo.getCard_id();
                                                        ProductRef.CardName = cardInfo.getName();
                                                        System.out.println("CardMode ..." + ProductRef.CardID + " " + ProductRef.CardName);

                                                    } else {
                                                        // Without card mode, the card id and name are
                                                        // cleared so that a previous card's values are not
                                                        // reported with this result.
                                                        ProductRef.CardID = null;
                                                        ProductRef.CardName = null;
                                                    }
                                                    ProductRef.isCardMode = device.isCardMode();

                                                    nfc_wait = 0;
                                                    // A GET_RESULT frame made from bytes 1–4 of the
                                                    // reply; nfc_wait is reset first.
                                                    publishProgress((byte) NFCV.GET_RESULT.ordinal(), data[1], data[2], data[3], data[4]);
                                                } else {
                                                    read_err++;
                                                    // Eleven bad or missing result replies in a row end the task.
                                                    if (read_err > 10) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.stillReading = false;
                                                        return null;
                                                    }

                                                }
                                                break;
                                            case STOP_MEASURE:
                                                System.out.println("STOP_MEASURE ");
                                                // Stop: writing ST.STOP_BMP to address 100 returns
                                                // to IDEL and restores the ring volume; after four
                                                // failed writes the loop goes idle anyway. read_err
                                                // is shared with the read cases.
                                                if (I2CCmd.Write(mServiceMessenger, (byte) 100, ST.STOP_BMP)) {
                                                    ProductRef.curPID = PID.NULL;
                                                    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                                    ProductRef.value_pressure = 0;

                                                    APP.RestoreRingVolume(context);
                                                } else {
                                                    read_err++;
                                                    if (read_err > 3) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                                    }
                                                }
                                                break;
                                            case START_MEASRUE:
                                                System.out.println("START_MEASRUE");
                                                // Start: writing ST.START_BMP to address 100 enters
                                                // NFC_WAIT with nfc_wait at 0, so four waiting
                                                // passes go by before readings are published. The
                                                // ringer stays muted until the result or the stop
                                                // restores it.
                                                if (I2CCmd.Write(mServiceMessenger, (byte) 100, ST.START_BMP)) {
                                                    ProductRef.nfcCmdStatus = NFC_STATUS.NFC_WAIT.ordinal();
                                                    ProductRef.value_pressure = 0;
                                                    nfc_wait = 0;
                                                    APP.SetRingMute(context);
                                                } else {
                                                    read_err++;
                                                    if (read_err > 3) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                                    }
                                                }
                                                break;
                                            case BLE_READ_MEMORY: {
                                                publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                                                // Reads stored records using the header read at
                                                // connect time, then stamps and sends the command
                                                // frame.
                                                readDatafromDevice(device, memory1);
                                                setInitData2Device(device);
                                                sendCmd2Device(device, isReadMem);
                                                ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                            }
                                            break;
                                            case BLE_SET_DEVICE: {
                                                publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                                                setInitData2Device(device);
                                                sendCmd2Device(device, isReadMem);
                                                ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                            }
                                            break;


                                        }//switch

                                    } catch (Exception e) {

                                    }
                                } while (ProductRef.stillReading);
                            }
                            break;
                            default: {
                                // The first named model gets the TimeSetFormat frame as it stands;
                                // the second sets its command to 0x66 first. Both then wait 1.5 s.
                                switch (bleDevice.getName()) {

                                    case "KD-2070": {
                                        I2CCmd.Write(mServiceMessenger, (byte) 84, TimeSetFormat.getData());
                                        SystemClock.sleep(1500L);
                                    }
                                    break;
                                    case "KD-2072": {
                                        Log.i("KD2070", "wite 66 cmd");
                                        TimeSetFormat.setCmd((byte) 0x66);
                                        I2CCmd.Write(mServiceMessenger, (byte) 84, TimeSetFormat.getData());
                                        SystemClock.sleep(1500L);
                                    }
                                    break;
                                    default:
                                        break;
                                }

                                while (true) {
                                    switch (NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                        // Idle loop, one pass per second. Three missed replies in
                                        // a row, or any reply not starting with 2, ends the
                                        // session.
                                        case IDEL:
                                            data = I2CCmd.Read(mServiceMessenger, (byte) 80, 4);
                                            if ((data == null)) {
                                                retry++;
                                                if (retry > 2) {
                                                    ProductRef.curPID = PID.NULL;
                                                    ProductRef.stillReading = false;
                                                }
                                            } else {
                                                if (data[0] != (byte) 2) {
                                                    ProductRef.curPID = PID.NULL;
                                                    ProductRef.stillReading = false;
                                                    // This break leaves only the switch; the
                                                    // stillReading test below then ends the loop.
                                                    break;
                                                }
                                                retry = 0;
                                            }
                                            SystemClock.sleep(1000L);
                                            break;
                                        case BLE_READ_MEMORY: {
                                            publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                                            readDatafromDevice(device, memory1);

                                            // After the records are read, the first named model
                                            // gets the TimeSetFormat frame instead of the command
                                            // frame, the second gets nothing, and any other name
                                            // gets the initial data and command.
                                            switch (bleDevice.getName()) {

                                                case "KD-2070": {
                                                    I2CCmd.Write(mServiceMessenger, (byte) 84, TimeSetFormat.getData());
                                                }
                                                break;
                                                case "KD-2072": {
                                                }
                                                break;
                                                default: {
                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                }

                                            }

                                            ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                        }
                                        break;
                                        case BLE_SET_DEVICE: {
                                            publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                                            setInitData2Device(device);
                                            sendCmd2Device(device, isReadMem);
                                            ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                                        }


                                        break;
                                    }


                                    if (!ProductRef.stillReading)
                                        break;
                                }

                            }
                            break;

                        }
                    }
                    break;
                }


            }

            // Powers the bus off once the product handling returns normally.
            I2CCmd.setPowerOn(mServiceMessenger, false);

        }

        }

        Log.i("devlog","delay 5 Secs");
        // Pause before onPostExecute disconnects.
        SystemClock.sleep(3000L);

        return null;
    }

    /**
     * Reads one stored version-2 record starting at block baseAdr; byte addresses are blocks × 4.
     * Layout: +0 member id (8 bytes), +2 card id (12), +5 name length then name, +15 birthday, +16
     * measure day, and +17 to +20 the KP, KD, KS and KG readings, each read only when the record
     * says it has one. A null card id returns null. The values also go into ProductRef, so after a
     * sync the shared fields hold the last record read.
     */
    private Kp7800FormatV2 read_DDC_data_BlockV2(int baseAdr) {
        Kp7800FormatV2 hospitalData=new Kp7800FormatV2();

            System.out.println("Read ROC "+baseAdr);
        hospitalData.setMemberId(I2CCmd.Read(mServiceMessenger,baseAdr*4,8),8);
        hospitalData.setCardId(I2CCmd.Read(mServiceMessenger,(baseAdr+2)*4,12),12);
        if(hospitalData.getCardId()==null){
            hospitalData=null;
        }
        else
        {
            // The member id becomes userIdstr as soon as the card id is known.
            ProductRef.userIdstr=hospitalData.getMemberId();
            // The name length is read first; the name is then read from the same address with that
            // length.
            hospitalData.setNameLenth(I2CCmd.Read(mServiceMessenger,(baseAdr+5)*4,4));
            hospitalData.setName(I2CCmd.Read(mServiceMessenger,(baseAdr+5)*4,hospitalData.getNameLenth()));

            ProductRef.userName=hospitalData.getName();

            hospitalData.setBirthday(I2CCmd.Read(mServiceMessenger,(baseAdr+15)*4,8));
            hospitalData.setMeasureday(I2CCmd.Read(mServiceMessenger,(baseAdr+16)*4,4));

            // Each optional reading is also skipped once the session stops.
            if(hospitalData.isHad_kp() & ProductRef.stillReading){
                System.out.println("Read KP "+baseAdr);
                hospitalData.setKpData(I2CCmd.Read(mServiceMessenger,(baseAdr+17)*4,8),8);
                ProductRef.Systolic=hospitalData.getKp_sys();
                ProductRef.Diastolic=hospitalData.getKp_dia();
                ProductRef.Pulse=hospitalData.getKp_pulse();
                ProductRef.IPD=(hospitalData.getKp_ipd()==1)?true:false;
            }
            if(hospitalData.isHad_kd() & ProductRef.stillReading){
                System.out.println("Read KD");
                hospitalData.setKdData(I2CCmd.Read(mServiceMessenger,(baseAdr+18)*4,8),8);
                ProductRef.Temperature=hospitalData.getKd_data();

            }
            if(hospitalData.isHad_ks() & ProductRef.stillReading){
                System.out.println("Read BMI");
                hospitalData.setKsData(I2CCmd.Read(mServiceMessenger,(baseAdr+19)*4,8),8);
                ProductRef.Weight=hospitalData.getKs_data();

            }
            if(hospitalData.isHad_kg() & ProductRef.stillReading){
                System.out.println("Read KG");
                    hospitalData.setKgData(I2CCmd.Read(mServiceMessenger,(baseAdr+20)*4,8),8);

                    ProductRef.Blood_data=hospitalData.getKg_data();
                    ProductRef.ACPC=hospitalData.getKgACPC();
            }
        }
        return hospitalData;
    }


    /**
     * The product the page's commands act as. The OUWATCH page acts as the product the watch
     * stands for (KwRef, as SendResult reads a watch reading), null while none is selected; its
     * clear-memory setting is that product's (AllTransfer).
     */
    private static PID watchProduct() {
        // select_type must be a valid PID ordinal; values() throws for anything out of range.
        PID pid = PID.values()[ProductRef.select_type];
        return pid == PID.OUWATCH ? KwRef.getCurPid() : pid;
    }

    /**
     * The command depends on the product: clear_mem plus the ordinal, true by default, picks 0x99,
     * otherwise 0x88, and type_mode 0 overrides both with 0x66. The frame is written to address 84
     * between BLE_WRITE and BLE_SUCCESS, followed by a 1.5 s wait.
     */
    private void sendCmd2Device(PID curPID,boolean isReadMem) {
        byte cmd=(byte)0xff;
        if(SharedPrefsUtil.getValue(context,"clear_mem"+curPID.ordinal(), true ))
        {
            cmd=(byte)0x99;
        }
        else
        {
            cmd=(byte)0x88;
        }

        if(type_mode==0)
        {
            cmd=(byte)0x66;
        }

        System.out.printf("----command 0x%2x \n",cmd);
        InitFormat.setCmd(cmd);
        publishProgress((byte) NFCV.BLE_WRITE.ordinal());
        I2CCmd.Write(mServiceMessenger,(byte)84,InitFormat.getData());



        publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
        SystemClock.sleep(1500L);
    }

    /**
     * Stamps the current date into InitFormat. It must run before sendCmd2Device, which writes
     * InitFormat.getData().
     */
    private void setInitData2Device(PID curPID) {
        Date mDate=new Date();

        InitFormat.setDate(mDate);
        System.out.println("Write Initial");
        switch(curPID) {
            case KP:
                break;
            case KD:
                break;
        }
    }

    /**
     * Runs on the UI thread after doInBackground returns. It tells the service to drop the link,
     * closes any dialog, and clears the session flags, including RealtimeTaskRun.
     */
    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        try {

            // A failed send is only logged; the flags below are reset either way.
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal()));

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        MyDialog.cancel();

        ProductRef.isBLE = false;
        ProductRef.stillReading =false;
        ProductRef.bleConnected = false;
        ProductRef.curPID = PID.NULL;
        ProductRef.RealtimeTaskRun = false;
        Log.i("devlog","END　===== BLE4STRealtimeTask1");
    }


    /**
     * Exposes the protected publishProgress to code outside the task, such as the helpers this
     * task is passed to.
     */
    public void publishMassage(byte msg)
    {
        publishProgress(msg);
    }

    /**
     * Runs on the UI thread for each publishProgress; values[0] is an NFCV ordinal, remembered in
     * dialogShow after handling.
     */
    @Override
    protected void onProgressUpdate(Byte... values) {
        super.onProgressUpdate(values);
        switch (NFCV.values()[values[0]]) {
            case	REAL_DATA_READ:
            {
                // A live frame shows the device is answering, so the NOT_READY count starts over.
                err=0;
                // Readings are taken only while the loop is in READ_P_BUFFER. A marker of 0xaa in
                // values[2] asks for the result when the measuring screen is up; 0x55 is an
                // emergency stop with an error popup; any other pair becomes the live pressure if
                // the converted value is under 300.
                if(ProductRef.nfcCmdStatus==NFC_STATUS.READ_P_BUFFER.ordinal()) {
                    System.out.println(String.format("READ_P_BUFFER ---- %2x %2x",values[2],values[1]));
                    switch (values[2]) {
                        case ((byte) 0xaa):
                            if (ProductRef.stillReading&(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal())) {
                                ProductRef.nfcCmdStatus = NFC_STATUS.GET_RESULT.ordinal();
                            }
                            break;
                        case ((byte) 0x55):
                            ProductRef.nfcCmdStatus = NFC_STATUS.STOP_MEASURE.ordinal();
                            ProductRef.curPID = PID.NULL;
                            context.errDialog(POP.EMERGENCY_STOP.ordinal());
                            break;
                        default:
                        {
                            ArrayToConvert[0]=values[2];ArrayToConvert[1]=values[1];
                            if (Helper.Convert2bytesHexaFormatToInt(ArrayToConvert)<300){
                                ProductRef.value_pressure = Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);
                            }
                            break;
                        }
                    }
                }
            }
            break;
            case	NO_DATA:
                // NO_DATA and RETRAY mark init as finished; GET_DATA instead moves to the result
                // screen.
                Toast.makeText(context,context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                MyDialog.cancel();
                ProductRef.isInitFinished=true;
                break;
            case	GET_DATA:
                ProductRef.screen_type=SCREEN_TYPE.RESULT.ordinal();
                Toast.makeText(context,context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
                MyDialog.cancel();
                break;
            case	RETRAY:
                Toast.makeText(context," Retry again !!", Toast.LENGTH_SHORT).show();
                MyDialog.cancel();
                ProductRef.isInitFinished=true;
                break;
            case NO_DATA_TO_MAIN:
                // Off the measuring screen, the app goes to the main screen for realtime devices
                // and to the result screen otherwise. This uses the header held in device.
                if(ProductRef.screen_type!=SCREEN_TYPE.MEASURE.ordinal()) {
                    if(device.isRealTime()){
                        ProductRef.screen_type=SCREEN_TYPE.MAIN.ordinal();
                    }
                    else{
                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                        System.out.println("**************RESULT 3");
                    }
                    ProductRef.refashScreen = true;
                    ProductRef.autoSwitchScreen = false;
                }
                Toast.makeText(context,context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                MyDialog.cancel();
                ProductRef.isInitFinished = true;
                break;
            case	GET_RESULT:
                System.out.println("GET_RESULT");
                Log.i("BLE UART ","GET RESULT");
                // Ignored unless a session is running and the measuring screen is up.
                if (ProductRef.stillReading&(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal())) {
                    APP.RestoreRingVolume(context);
                    ProductRef.Systolic=(int)(values[2].byteValue() & 0xFF);
                    // Byte values under 46 get 256 added, so 0x0A gives 10 + 256 = 266.
                    ProductRef.Systolic = ProductRef.Systolic < 46 ? ProductRef.Systolic + 256 : ProductRef.Systolic;
                    ProductRef.Diastolic=(int)(values[3].byteValue() & 0xFF);
                    ProductRef.Pulse=(int)(values[4].byteValue() & 0xFF);
                    ProductRef.IPD = (values[1] & (byte)0x80)==(byte)0x80; // 0 , 0x80

                    // Equal systolic, diastolic and pulse bytes under 21 are an error code, not a
                    // reading. Code 0 resets the UART and returns to the main screen; codes 1–4,
                    // 19 and 20 open popups; other codes show nothing. The loop is then sent to
                    // STOP_MEASURE. With errMessage set, nothing happens.
                    if((values[2]==values[3])&(values[3]==values[4])&(values[4]<21)) {
                        if (!ProductRef.errMessage) {
                            switch (((int) values[2])) {
                                case 0:
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.screen_type=SCREEN_TYPE.MAIN.ordinal();
                                    break;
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
                            ProductRef.nfcCmdStatus=NFC_STATUS.STOP_MEASURE.ordinal();
                        }
                    }
                    else if ((ProductRef.Systolic >= (ProductRef.Diastolic + 15)) && (ProductRef.Diastolic > 20) && (ProductRef.Pulse >= 20)){
                        ProductRef.nfcCmdStatus = NFC_STATUS.STOP_WAIT.ordinal(); // valid result: Sys >= Dia+15, Dia > 20 and Pulse >= 20
                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                        System.out.println("**************RESULT 2");
                        try {
                            //Send Speaking Result.Vioce Command here
                            context.resultSpeaker(STATUS.VOICE_RESULT);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // A reading that fails both tests, such as 90/80 with pulse 70 (90 < 80 + 15),
                    // changes no status; curPID is cleared in every case.
                    ProductRef.curPID = PID.NULL;
                }
                break;

            case	NOT_READY:
                // NOT_READY comes from the KP idle poll; two counted reports stop the session
                // through stillReading.
                err++;
                System.out.println(err+" ---- "+err);
                if(err>1){
                    ProductRef.stillReading=false;
                }

                break;
            // Key-programming outcomes each close the progress dialog and open the matching popup;
            // the SPID error and other key errors share one popup.
            case KEY_SET_PASSWORD:
                MyDialog.cancel();
                context.errDialog(POP.PASSWORD_INPUT.ordinal());
                break;
            case KEY_MENUAL_PASSWORD:
                MyDialog.cancel();
                context.errDialog(POP.MENUAL_PASSWORD_INPUT.ordinal());
                break;
            case	KEY_SET_FAIL:
                MyDialog.cancel();
                context.errDialog(POP.UNPLUG.ordinal());
                break;
            case	KEY_SET_OK:
                MyDialog.cancel();
                context.errDialog(POP.NFC_KEY_CMD_OK.ordinal());
                break;
            case	KEY_SPID_ERR:
                MyDialog.cancel();
                context.errDialog(POP.NFC_KEY_ERR.ordinal());
                break;
            case	KEY_OTHER_ERR:
                MyDialog.cancel();
                context.errDialog(POP.NFC_KEY_ERR.ordinal());
                break;
            case	KEY_INIT_OK:
                MyDialog.cancel();
                context.errDialog(POP.NFC_KEY_INIT_OK.ordinal());
                break;
            case	KEY_NO_CMD:
                MyDialog.cancel();
                context.errDialog(POP.NFC_KEY_NO_CMD.ordinal());
                break;
            case BLE_SCAN:
                context.errDialog(POP.PROGRESS_BAR.ordinal());
                MyDialog.setProgressPercent("Scanning ...");
                // Cancel only clears isTransfer and closes the dialog; nothing here stops the
                // background loop.
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer=false;
                        MyDialog.cancel();
                    }
                });
                break;
            case BLE_SCAN1:
                context.errDialog(POP.PROGRESS_BAR1.ordinal());
                MyDialog.setProgressPercent("Scan...");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer=false;
                        MyDialog.cancel();
                    }
                });
                break;
            case	BLE_DATA_READ:
                MyDialog.setProgressPercent("Read...\n"+readMSg);
                break;
            case	BLE_CONNECT:
                MyDialog.setProgressPercent("Connect...");
                break;
            case	BLE_WRITE:
                MyDialog.setProgressPercent("Write...\n");
                break;
            case	BLE_SUCCESS:
                MyDialog.setProgressPercent("Successfully!!\n");
                // The message stays up for 3 s without holding the UI thread; the dialog then
                // closes unless another one has replaced it.
                final android.app.Dialog shown = MyDialog.dialog;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MyDialog.dialog == shown)
                            MyDialog.cancel();
                    }
                }, 3000L);
                break;
            // The INTERNET_ERR popup is used as a general message box here; its title and text are
            // set right after errDialog opens it.
            case DDC_CONNECT:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("連結成功");
                MyDialog.msgTxt.setText("裝置已連結\n請插入健保卡 !");
                break;


            case PLS_INSERT_CARD:
                ProductRef.refashScreen=true;
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.msgTxt.setText("請插入健保卡");
                break;
            case SYNC_WAIT:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("資料同步");
                MyDialog.msgTxt.setText("請稍後...");
                break;
            case SYNC_FINISH:
                MyDialog.cancel();
                MyDialog.typeTxt.setText("資料同步");
                MyDialog.msgTxt.setText("完成 !");
                break;
            case READ_CARD:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("讀取健保卡");
                MyDialog.msgTxt.setText("請稍後...");
                break;
            case  READ_CARD_FINISH:
                MyDialog.cancel();
                break;

            case NET_ERROR:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                break;
            case INPUT_HIGHT:
                MyDialog.cancel();
                context.errDialog(POP.SET_HIGHT_VALUE.ordinal());
                MyDialog.typeTxt.setText("請輸入身高");
                break;


            case MAKE_CARD_OK:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("卡片製作");
                MyDialog.msgTxt.setText("成功 !");
                // cardinfo starts over empty after a card is made, and the screen is marked for
                // refresh.
                ProductRef.cardinfo=new MakeCardFormat();
                ProductRef.refashScreen=true;
                break;
            case MAKE_CARD_FAIL:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("卡片製作");
                MyDialog.msgTxt.setText("失敗 !");
                break;
            case MAKE_CARD_PREPARE:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("卡片製作");
                MyDialog.msgTxt.setText("請稍後...");
                break;
            case MAKE_CARD_NEAR:
                // Repeated NEAR or WRITE reports keep the open dialog instead of recreating it.
                if(dialogShow!=values[0]) {
                    MyDialog.cancel();
                    context.errDialog(POP.INTERNET_ERR.ordinal());
                    MyDialog.typeTxt.setText("卡片製作");
                    MyDialog.msgTxt.setText("請將卡靠近");
                }
                break;
            case MAKE_CARD_WRITE:
                if(dialogShow!=values[0])  {
                    MyDialog.cancel();
                    context.errDialog(POP.INTERNET_ERR.ordinal());
                    MyDialog.typeTxt.setText("卡片製作");
                    MyDialog.msgTxt.setText("寫入中");
                }
                break;
            case MAKE_CARD_INFO_ERR:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText("卡片製作");
                MyDialog.msgTxt.setText("資料錯誤");
                break;

        }
        // Recorded after every code, including codes without a case.
        dialogShow = values[0].byteValue();
    }



    /**
     * Reads the stored KP records for the device's current user and saves them; other products do
     * nothing. User areas sit max_memory × 2 blocks apart, starting from mem_start_adr / 4. With
     * start 512, max 100 and user 2 this gives 128 + 200 = block 328, and record i is read from
     * byte address (i × 2 + 328) × 4. The header itself is read fresh from 108 and 120.
     */
    public void readDatafromDevice(EPromInfoBLE device,LastMemFormat cmemory) {
        boolean isReadMem=true;
            int offsetBlock=device.getMem_start_adr()/4+(device.getMax_memory()*(device.getCurUser()-1)*2);
            int retry=0;
        LastMemFormat memory1 = new LastMemFormat(I2CCmd.Read(mServiceMessenger, (byte) 108, 12), I2CCmd.Read(mServiceMessenger, (byte) 120, 8), device);

            switch(device.getCurPID()) {

                case KP:
                    // -1 marks the result fields as empty until a record is loaded.
                    ProductRef.Systolic=-1;
                    ProductRef.Diastolic=-1;
                    ProductRef.Pulse=-1;

                    kpSaveData=new ArrayList<KpFromat>();
                    ProductRef.select_type=PID.KP.ordinal();
                        System.out.println("memory.getPointer() "+memory1.getPointer()+" "+device.getMax_memory());
                        if(!device.isLastMemoryMode()){
                            System.out.println("Multiple Memory");
                            readMSg = "0/" + memory1.getPointer();
                            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                            // Multi-memory: records 0 to pointer - 1 are read in order, each with
                            // up to three tries. The first record that stays invalid stops the
                            // loop and marks the read as failed, which skips the save and reports
                            // RETRAY. A pointer above max_memory reads nothing.
                            for (int i = 0; (i < memory1.getPointer()) & (memory1.getPointer() <= device.getMax_memory()) & isReadMem; i++) {
                                retry=0;
                                do {
                                    kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, ((i * 2) + offsetBlock) * 4, 8),true);
                                    retry++;
                                }while(!kpResult.isValided()&(retry<3));
                                if(kpResult.isValided() & retry<3)
                                    kpSaveData.add(kpResult);
                                else {
                                    isReadMem = false;
                                    break;
                                }
                                readMSg = i+1 + "/" + memory1.getPointer();
                                publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                            }
                            // Only after a full read: if clear_mem for the product is set (default
                            // true), the user's pointer is cleared and the header rewritten at
                            // 108, and then every record is saved.
                            if (isReadMem) {
                                if(SharedPrefsUtil.getValue(context,"clear_mem"+device.getCurPID().ordinal(), true ))
                                   {
                                    if (!device.isLastMemoryMode()) {
                                        memory1.clearUserData(device.getCurUser());
                                    }
                                    I2CCmd.Write(mServiceMessenger, 108, memory1.getData());
                                }

                                for (int i = 0; (i < kpSaveData.size())&isReadMem; i++) {
                                    new SaveResult(context).Data(kpSaveData.get(i));
                                }
                            }
                        }
                        else
                        {
                            // Last-memory mode keeps one record, at pointer - 1; a pointer of 0
                            // reads nothing.
                            System.out.println("Last Memory");
                            retry=0;
                        if(memory1.getPointer()>0) {
                            do {
                                kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, (((memory1.getPointer() - 1) * 2) + offsetBlock) * 4, 8),true);
                                retry++;
                            } while (!kpResult.isValided() & (retry < 3));
                            if (kpResult.isValided() & retry < 3) {
                                kpSaveData.add(kpResult);
                                if (isReadMem) {
                                    new SaveResult(context).Data(kpSaveData.get(0));
                                }
                            } else
                                break;
                        }
                        }
                    ProductRef.select_type=device.getCurPID().ordinal();
                    // Outcome: GET_DATA when there are records, NO_DATA_TO_MAIN when there are
                    // none, RETRAY after a failed read. The newest record then fills the result
                    // fields and is spoken.
                    if(isReadMem) {
                        if (kpSaveData.size() > 0) {

                            publishProgress((byte) NFCV.GET_DATA.ordinal());
                        } else
                            publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
                    }else
                        publishProgress((byte) NFCV.RETRAY.ordinal());
                    if(kpSaveData.size()>0 & isReadMem)
                    {
                        ProductRef.Systolic=kpSaveData.get(kpSaveData.size()-1).getSystolic();
                        ProductRef.Diastolic=kpSaveData.get(kpSaveData.size()-1).getDiastolic();
                        ProductRef.Pulse=kpSaveData.get(kpSaveData.size()-1).getPulse();
                        ProductRef.IPD=kpSaveData.get(kpSaveData.size()-1).isIPD();

                        try {
                            new SpeakVoice(context).send(mServiceMessenger,STATUS.VOICE_RESULT);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
    }
    /**
     * Stamps the date into InitFormat only for devices that take initial data.
     */
    public void setInitData2Device(EPromInfoBLE device){
        if(device.isWriteInitial()){
            Date mDate=new Date();
            InitFormat.setDate(mDate);
            System.out.println("Write Initial");
            switch(device.getCurPID()) {
                case KP:
                    break;
                case KD:
                    break;
            }
        }
    }
    /**
     * Command table. Devices that take initial data get 0x88 when nothing was read; otherwise they
     * get 0x99 in last-memory mode or when clear_mem is on, and 0x88 if not. Other devices get
     * 0xaa in last-memory mode and 0x77 otherwise. type_mode 0 forces 0x66. The frame goes to
     * address 84.
     */
    public void sendCmd2Device(EPromInfoBLE device,boolean isReadMem){
        byte cmd;

        if(device.isWriteInitial()){
            if(!isReadMem){
                cmd=(byte)0x88;
            }
            else
            {
                if (device.isLastMemoryMode())
                    cmd = (byte) 0x99;
                else if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), true))
                {
                    cmd = (byte) 0x99;
                } else {
                    cmd = (byte) 0x88;
                }
            }

        }
        else
        {
            if(device.isLastMemoryMode())
                cmd=(byte)0xaa;
            else
                cmd=(byte)0x77;
        }

        if(type_mode==0)
        {
            cmd=(byte)0x66;
        }
        System.out.printf("----command 0x%2x \n",cmd);
        InitFormat.setCmd(cmd);
        publishProgress((byte) NFCV.BLE_WRITE.ordinal());
        I2CCmd.Write(mServiceMessenger,(byte)84,InitFormat.getData());
        publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
        SystemClock.sleep(1500L);
    }
    /**
     * Reads one product's memory area from a device that holds several products. KP records start
     * at mem_start_adr / 4, KD 500 blocks later, KI 1000 and KG 1500, each record taking two
     * blocks. Only the chosen product's area is read and saved, its pointer cleared when clear_mem
     * is set, and its newest reading shown. The KD progress count is published whatever the
     * product.
     */
    public void readAllTypeDevice(LastMemFormat memory1,PID curPID) {

        boolean isReadMem=true;
        int offsetBlock=device.getMem_start_adr()/4;
        int retry=0;



            System.out.println("KP Multiple Mode "+memory1.getPointer4KP()+" "+offsetBlock);

            if(curPID==PID.KP) {
                readMSg="0/"+memory1.getPointer();
                publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                ArrayList<KpFromat> kpSaveData = new ArrayList<KpFromat>();
                // Reads up to getPointer4KP records, and none if that exceeds 250. A record still
                // invalid after three reads is skipped, and the remaining records are still read.
                for (int i = 0; (i < memory1.getPointer4KP()) & (memory1.getPointer4KP() <= 250) & isReadMem; i++) {
                    retry = 0;
                    do {
                        kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, ((i * 2) + offsetBlock) * 4, 8), true);
                        retry++;
                    } while (!kpResult.isValided() & retry < 3);
                    if (kpResult.isValided() & retry < 3) {
                        kpSaveData.add(kpResult);
                        readMSg=i+1+"/"+memory1.getPointer();
                        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                    }

                }


                if (isReadMem) {
                    // KP clearing uses user slot 1 and the KP clear_mem key.
                    if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), true)) {
                        //clear_mem
                        memory1.clearUserData(1);
                        I2CCmd.Write(mServiceMessenger, 108, memory1.getData());
                    }

                    for (int i = 0; (i < kpSaveData.size()) & isReadMem; i++) {
                        new SaveResult(context).Data(kpSaveData.get(i));
                    }

                }
                // Published whether or not the save ran.
                if (kpSaveData.size() > 0) {
                    publishProgress((byte) NFCV.GET_DATA.ordinal());
                } else
                    publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
                if (kpSaveData.size() > 0 & isReadMem) {
                    ProductRef.Systolic = kpSaveData.get(kpSaveData.size() - 1).getSystolic();
                    ProductRef.Diastolic = kpSaveData.get(kpSaveData.size() - 1).getDiastolic();
                    ProductRef.Pulse = kpSaveData.get(kpSaveData.size() - 1).getPulse();
                    ProductRef.IPD = kpSaveData.get(kpSaveData.size() - 1).isIPD();
                    try {
                        new SpeakVoice(context).send(mServiceMessenger,STATUS.VOICE_RESULT);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            offsetBlock+=500;
            System.out.println("KD Multiple Mode "+memory1.getPointer4KD()+" "+offsetBlock);
            readMSg="0/"+memory1.getPointer4KD();
            ArrayList<KdFormat> kdSaveData = new ArrayList<KdFormat>();
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            if(curPID==PID.KD) {
                for (int i = 0; (i < memory1.getPointer4KD()) & (memory1.getPointer4KD() <= 250) & isReadMem; i++) {
                    retry = 0;
                    do {
                        kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, ((i * 2) + offsetBlock) * 4, 8), true);
                        retry++;
                    } while (!kdResult.isValided() & retry < 3);
                    if (kdResult.isValided() & retry < 3) {
                        kdSaveData.add(kdResult);
                        readMSg=i+1+"/"+memory1.getPointer4KD();
                        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());

                    }

                }

                if (isReadMem) {
                    if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KD.ordinal(), true)) {
                        //clear_mem
                        memory1.clearUserData(7);
                        I2CCmd.Write(mServiceMessenger, 108, memory1.getData());
                    }

                    for (int i = 0; (i < kdSaveData.size()) & isReadMem; i++) {
                        new SaveResult(context).Data(kdSaveData.get(i));
                    }

                }
                if (kdSaveData.size() > 0) {
                    publishProgress((byte) NFCV.GET_DATA.ordinal());

                } else{
                    // With no KD records, the result fields are set to -1.
                    ProductRef.Systolic=-1;
                    ProductRef.Diastolic=-1;
                    publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
                }
                if (kdSaveData.size() > 0 & isReadMem) {
                    // The unit flag of the newest record is kept in ProductRef and saved under
                    // kdunit.
                    ProductRef.Scale = kdSaveData.get(kdSaveData.size() - 1).isUnitC();
                    SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);

                    // The KdRef mode decides how the newest temperature fills the result fields.
                    // For a stored value of 3650, BASAL gives round(36500 / 18.0) = 2028 and 3650
                    // + 3200 = 6850; other modes give 365 and KiFunc.TempC2F2(3650) / 10.
                    switch (KdRef.MODE.values()[KdRef.SelectMode]) {
                        case BASAL:
                            ProductRef.Systolic=(int)Math.round((kdSaveData.get(kdSaveData.size() - 1).getTemperature()*10)/18.0);
                            ProductRef.Diastolic=kdSaveData.get(kdSaveData.size() - 1).getTemperature()+3200;
                            break;
                        default:
                            ProductRef.Systolic = kdSaveData.get(kdSaveData.size() - 1).getTemperature()/10;
                            ProductRef.Diastolic = KiFunc.TempC2F2(kdSaveData.get(kdSaveData.size() - 1).getTemperature())/10;
                            break;

                    }

                    try {
                        new SpeakVoice(context).send(mServiceMessenger,STATUS.VOICE_RESULT);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }



        //----------------------------------------------------------------------------------------------------------
        offsetBlock+=500;
        System.out.println("KI Multiple Mode "+memory1.getPointer4KI()+" "+offsetBlock);
        //----------------------------------------------------------------------------------------------------------


        //Clear KI memory Index
        if(curPID==PID.KI & isReadMem) {
            // KI only has its pointer cleared; no KI records are read. The clear_mem key here
            // comes from the header's product, not from curPID.
            if(SharedPrefsUtil.getValue(context,"clear_mem"+device.getCurPID().ordinal(), true))
            {
                //clear_mem
                memory1.clearUserData(8); // 8
                I2CCmd.Write(mServiceMessenger, 108, memory1.getData());
            }
        }
        offsetBlock+=500;
        System.out.println("KG Multiple Mode "+memory1.getPointer4KG()+" "+offsetBlock);
            if(curPID==PID.KG) {
                ArrayList<KgFormat> kgSaveData = new ArrayList<KgFormat>();
                // KG records are read, retried and saved like the others but without the isReadMem
                // checks, and no progress or result fields are set for them.
                for (int i = 0; (i < memory1.getPointer4KG()) & (memory1.getPointer4KG() <= 250); i++) {
                    retry = 0;
                    do {
                        kgResult = new KgFormat(I2CCmd.Read(mServiceMessenger, ((i * 2) + offsetBlock) * 4, 8));
                        retry++;
                    } while (!kgResult.isValided() & retry < 3);
                    if (kgResult.isValided() & retry < 3)
                        kgSaveData.add(kgResult);
                }

                if (isReadMem) {
                    if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), true))
                    {//clear_mem
                        memory1.clearUserData(9);
                        I2CCmd.Write(mServiceMessenger, 108, memory1.getData());
                    }

                    for (int i = 0; i < kgSaveData.size(); i++) {
                        new SaveResult(context).Data(kgSaveData.get(i));
                    }
                }
            }

    }

    /**
     * Reads the version-2 patient record at block baseAdr as the station flags each part, possibly
     * over several polls. Bit 0x80 of status[1] gates everything; 0x10 card data, 0x08 KP, 0x04
     * KD, 0x02 KS and 0x01 KG each trigger a read. After each part its bit is cleared and all four
     * status bytes go back to address 128, so that part is not read again: 0x9C becomes 0x8C after
     * the card, 0x84 after KP and 0x80 after KD.
     */
    void read_DDC_data_V2(int baseAdr, byte[] status) throws RemoteException {
        Log.i("Hospital 2","read_DDC_data_V2 " + baseAdr);
        if((status[1]&0x80)==0x80 &ProductRef.stillReading) {//Data present in the bellow area
            if ((status[1] & 0x10) == 0x10 & ProductRef.stillReading) {
                System.out.println("Read ROC " + baseAdr);
                hospitalDataV2.setMemberId(I2CCmd.Read(mServiceMessenger, (baseAdr) * 4, 8), 8);
                hospitalDataV2.setNameLenth(I2CCmd.Read(mServiceMessenger, (baseAdr + 5) * 4, 4));
                // V2 names come through LongRead, using the length read just before.
                hospitalDataV2.setName(I2CCmd.LongRead(mServiceMessenger,(baseAdr+5)*4,hospitalDataV2.getNameLenth()));
                hospitalDataV2.setCardId(I2CCmd.Read(mServiceMessenger, (baseAdr + 2) * 4, 12), 12);

                ProductRef.userIdstr = hospitalDataV2.getMemberId();
                ProductRef.userName = hospitalDataV2.getName();

                hospitalDataV2.setBirthday(I2CCmd.Read(mServiceMessenger, (baseAdr + 15) * 4, 4));
                hospitalDataV2.setMeasureday(I2CCmd.Read(mServiceMessenger, (baseAdr + 16) * 4, 4));



                status[1] &= 0xef;
                I2CCmd.Write(mServiceMessenger, 128, status);
                publishProgress((byte) NFCV.READ_CARD_FINISH.ordinal());
            }
            if ((status[1] & 0x8) == 0x8 & ProductRef.stillReading) {
                System.out.println("Read KP " + baseAdr);
                // Byte address is block × 4, so with base 92 the KP data is read from (92 + 17) ×
                // 4 = 436.
                hospitalDataV2.setKpData(I2CCmd.Read(mServiceMessenger, (baseAdr + 17) * 4, 8), 8);

                ProductRef.Systolic = hospitalDataV2.getKp_sys();
                ProductRef.Diastolic = hospitalDataV2.getKp_dia();
                ProductRef.Pulse = hospitalDataV2.getKp_pulse();
                ProductRef.IPD = (hospitalDataV2.getKp_ipd() == 1) ? true : false;

                status[1] &= 0xf7;
                I2CCmd.Write(mServiceMessenger, 128, status);
                new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
            }
            if ((status[1] & 0x4) == 0x4 & ProductRef.stillReading) {
                System.out.println("Read KD");
                hospitalDataV2.setKdData(I2CCmd.Read(mServiceMessenger, (baseAdr + 18) * 4, 8), 8);
                ProductRef.Temperature = hospitalDataV2.getKd_data();

                status[1] &= 0xfb;
                I2CCmd.Write(mServiceMessenger, 128, status);
                // Temperature is announced only from 322 to 433 inclusive.
                if ((ProductRef.Temperature >= 322) & (ProductRef.Temperature <= 433))
                    new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
            }
            if ((status[1] & 0x2) == 0x2 & ProductRef.stillReading) {
                System.out.println("Read BMI");
                hospitalDataV2.setKsData(I2CCmd.Read(mServiceMessenger, (baseAdr + 19) * 4, 8), 8);
                ProductRef.Weight = hospitalDataV2.getKs_data();

                status[1] &= 0xfd;
                I2CCmd.Write(mServiceMessenger, 128, status);
                new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());

                // After a weight reading, the UI asks for the height.
                publishProgress((byte) NFCV.INPUT_HIGHT.ordinal());
            }

            if ((status[1] & 0x1) == 0x1 & ProductRef.stillReading) {
                System.out.println("Read KG");
                hospitalDataV2.setKgData(I2CCmd.Read(mServiceMessenger, (baseAdr + 20) * 4, 8), 8);

                ProductRef.Blood_data = hospitalDataV2.getKg_data();
                ProductRef.ACPC = hospitalDataV2.getKgACPC();

                status[1] &= 0xfe;
                I2CCmd.Write(mServiceMessenger, 128, status);
                // Blood values are announced only from 20 to 600 inclusive.
                if ((ProductRef.Blood_data >= 20) & (ProductRef.Blood_data <= 600))
                    new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
            }
        }
    }

    /**
     * Same flag handling as read_DDC_data_V2, for the version-1 layout: +0 ROC id, +2 card id, +5
     * name (8 bytes), +7 birthday, +9 measure day, and +10 to +13 for KP, KD, KS and KG. The card
     * id is also parsed as an int into userId; a non-numeric id throws out to the polling loop,
     * which tries again on the next pass.
     */
    void read_DDC_data(int baseAdr,byte[] status) throws RemoteException {
        if((status[1]&0x80)==0x80 &ProductRef.stillReading){//Data present in the bellow area
            if((status[1]&0x10)==0x10 &ProductRef.stillReading){
                System.out.println("Read ROC "+baseAdr);
                hospitalData.setRocId(I2CCmd.Read(mServiceMessenger,(baseAdr)*4,8),8);
                hospitalData.setName(I2CCmd.Read(mServiceMessenger,(baseAdr+5)*4,8),8);
                hospitalData.setCardId(I2CCmd.Read(mServiceMessenger,(baseAdr+2)*4,12),12);
                ProductRef.userId=Integer.parseInt(hospitalData.getCardId());
                ProductRef.userIdstr=hospitalData.getRocId();
                ProductRef.userName=hospitalData.getName();
                hospitalData.setBirthday(I2CCmd.Read(mServiceMessenger,(baseAdr+7)*4,8),8);
                hospitalData.setMeasureday(I2CCmd.Read(mServiceMessenger,(baseAdr+9)*4,4),4);
                status[1]&=0xef;
                I2CCmd.Write(mServiceMessenger,128,status);
                publishProgress((byte) NFCV.READ_CARD_FINISH.ordinal());
            }
            if((status[1]&0x8)==0x8 &ProductRef.stillReading){
                System.out.println("Read KP "+baseAdr);
                hospitalData.setKpData(I2CCmd.Read(mServiceMessenger,(baseAdr+10)*4,8),8);
                ProductRef.Systolic=hospitalData.getKp_sys();
                ProductRef.Diastolic=hospitalData.getKp_dia();
                ProductRef.Pulse=hospitalData.getKp_pulse();
                ProductRef.IPD=(hospitalData.getKp_ipd()==1)?true:false;
                status[1]&=0xf7;
                I2CCmd.Write(mServiceMessenger,128,status);
                new SpeakVoice(context).sendWithDDC(mServiceMessenger,STATUS.VOICE_RESULT,PID.KP.ordinal());
            }
            if((status[1]&0x4)==0x4 &ProductRef.stillReading){
                System.out.println("Read KD");
                hospitalData.setKdData(I2CCmd.Read(mServiceMessenger,(baseAdr+11)*4,8),8);
                ProductRef.Temperature=hospitalData.getKd_data();
                status[1]&=0xfb;
                I2CCmd.Write(mServiceMessenger,128,status);
                if((ProductRef.Temperature>=322)&(ProductRef.Temperature<=433))
                    new SpeakVoice(context).sendWithDDC(mServiceMessenger,STATUS.VOICE_RESULT,PID.KD.ordinal());
            }
            if((status[1]&0x2)==0x2 &ProductRef.stillReading){
                System.out.println("Read BMI");
                hospitalData.setKsData(I2CCmd.Read(mServiceMessenger,(baseAdr+12)*4,8),8);
                ProductRef.Weight=hospitalData.getKs_data();
                status[1]&=0xfd;
                I2CCmd.Write(mServiceMessenger,128,status);
                new SpeakVoice(context).sendWithDDC(mServiceMessenger,STATUS.VOICE_RESULT,PID.KB.ordinal());

                publishProgress((byte) NFCV.INPUT_HIGHT.ordinal());
            }

            if((status[1]&0x1)==0x1 &ProductRef.stillReading){
                System.out.println("Read KG");
                hospitalData.setKgData(I2CCmd.Read(mServiceMessenger,(baseAdr+13)*4,8),8);

                ProductRef.Blood_data=hospitalData.getKg_data();
                ProductRef.ACPC=hospitalData.getKgACPC();
                status[1]&=0xfe;
                I2CCmd.Write(mServiceMessenger,128,status);
                if((ProductRef.Blood_data>=20)&(ProductRef.Blood_data<=600)) {
                    new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
                }

            }
        }


    }

/**
 * Reads one stored version-1 record at block baseAdr for a sync, with the offsets read_DDC_data
 * uses; the record's own flags decide which readings are read. A null card id returns null so the
 * caller skips the record. A non-numeric card id throws NumberFormatException, caught by the
 * polling loop; that sync pass is abandoned and tried again on the next poll, since the count and
 * flags are still set.
 */
Kp7800Format read_DDC_data_Block(int baseAdr) {
    Kp7800Format hospitalData=new Kp7800Format();

        System.out.println("Read ROC "+baseAdr);
        hospitalData.setRocId(I2CCmd.Read(mServiceMessenger,baseAdr*4,8),8);
        hospitalData.setCardId(I2CCmd.Read(mServiceMessenger,(baseAdr+2)*4,12),12);
        if(hospitalData.getCardId()==null){
            hospitalData=null;
        }
        else
        {
            ProductRef.userId=Integer.parseInt(hospitalData.getCardId());
            ProductRef.userIdstr=hospitalData.getRocId();
            hospitalData.setName(I2CCmd.Read(mServiceMessenger,(baseAdr+5)*4,8),8);
            ProductRef.userName=hospitalData.getName();

            hospitalData.setBirthday(I2CCmd.Read(mServiceMessenger,(baseAdr+7)*4,8),8);
            hospitalData.setMeasureday(I2CCmd.Read(mServiceMessenger,(baseAdr+9)*4,4),4);

            if(hospitalData.isHad_kp() & ProductRef.stillReading){
                System.out.println("Read KP "+baseAdr);
                hospitalData.setKpData(I2CCmd.Read(mServiceMessenger,(baseAdr+10)*4,8),8);
                ProductRef.Systolic=hospitalData.getKp_sys();
                ProductRef.Diastolic=hospitalData.getKp_dia();
                ProductRef.Pulse=hospitalData.getKp_pulse();
                ProductRef.IPD=(hospitalData.getKp_ipd()==1)?true:false;
            }
            if(hospitalData.isHad_kd() & ProductRef.stillReading){
                System.out.println("Read KD");
                hospitalData.setKdData(I2CCmd.Read(mServiceMessenger,(baseAdr+11)*4,8),8);
                ProductRef.Temperature=hospitalData.getKd_data();

            }
            if(hospitalData.isHad_ks() & ProductRef.stillReading){
                System.out.println("Read BMI");
                hospitalData.setKsData(I2CCmd.Read(mServiceMessenger,(baseAdr+12)*4,8),8);
                ProductRef.Weight=hospitalData.getKs_data();

            }
            if(hospitalData.isHad_kg() & ProductRef.stillReading){
                System.out.println("Read KG");
                hospitalData.setKgData(I2CCmd.Read(mServiceMessenger,(baseAdr+13)*4,8),8);
                ProductRef.Blood_data=hospitalData.getKg_data();
                ProductRef.ACPC=hospitalData.getKgACPC();
            }
        }
        return hospitalData;
    }

}
