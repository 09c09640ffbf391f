/*
 * Records 16-bit mono microphone audio at 44100 Hz on a background thread and decodes the
 * pulse-coded signal in it into readings and frames that reach the UI through a Messenger.
 * onPreExecute builds the AudioRecord. doInBackground then reads one buffer per pass while
 * ProductRef.m_keep_running is true and hands it to a decoder. For KI products that is
 * readAudioData, which measures half-cycles into symbols for recTempData or recTempDataDtt;
 * otherwise it is GradDemo, which slices samples into levels, pairs level cells into bits and
 * packs bits into bytes and frames. Results leave as MSG.AUDIO and MSG.ECODER messages, while
 * frame handling and onProgressUpdate write screen, command and reading state into static
 * ProductRef and SharedPrefsUtil fields shared with other code. onPostExecute stops and releases
 * the recorder, after which isRecStop reports true.
 */
package evvavik.pub;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvavik.CMD_STATUS;
import evvavik.DTYPE;
import evvavik.FRAME;
import evvavik.MSG;
import evvavik.PID;
import evvavik.RecFrameDtt;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.ui.measure.KdDttMeasure;

/**
 * Progress values are AJTSTATUS constants published from the decoding thread and handled on the UI
 * thread in onProgressUpdate; the task takes no parameters and returns nothing.
 */
public class AudioRecTaskGrad extends AsyncTask<Void, AudioRecTaskGrad.AJTSTATUS, Void> {
    private static final String TAG = "AudioRecTaskGrad";
    /**
     * Every sample count used by the decoders below (run lengths, half-cycle lengths) is measured
     * at this rate.
     */
    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private Context mContext;
    private AudioManager mAudioManager;
    private AudioRecord mInRec;
    /**
     * Holds mInBufSize samples, while the recorder's buffer is mInBufSize bytes; with 35200 each
     * read covers 35200 samples, about 0.8 s at 44100 Hz.
     */
    private short[] mInBytes;
    private int mInBufSize;

    private int mType;
    /**
     * Highest type-0 value decoded by recTempData since onPreExecute; it is the reference for the
     * HEARTBEAT check.
     */
    private int mMaxPresureData;


    /**
     * Both keys are the same string, so a bundle written under one can be read with the other.
     */
    public static final String ARG_REC_DATA = "recData";
    public static final String GRAD_REC_DATA = "recData";
    private Messenger mActivityMessenger;
    /**
     * Position of the next symbol in a KI frame; 0 means no frame is open and a start symbol is
     * awaited.
     */
    private int recLength = 0;
    private int mByteCount = 0;
    /**
     * Symbol values of the current KI frame, indexed by recLength; it is never cleared between
     * frames, so positions not yet rewritten keep older values.
     */
    private int[] mRecTmpBuffer = new int[12];

    enum AJTSTATUS {TOMEASURE, TORESULT, MEASUREING, NONEWDATA}

    /**
     * The messenger receives every message this task sends; the audio manager is only used by
     * RecAudioInit.
     */
    public AudioRecTaskGrad(Context context, Messenger messenger) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mActivityMessenger = messenger;
    }

    /**
     * RecAudioInit must run here, before doInBackground, which uses mInRec with no null check. The
     * keep-running flag is set before the loop can test it.
     */
    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute");
        RecAudioInit();
        ProductRef.m_keep_running = true;
        mMaxPresureData = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "doInBackground");
        Thread.currentThread().setName(TAG);
        // A failed start is only logged; the recording-state check below decides what happens
        // next.
        try {
            mInRec.startRecording();
        } catch (IllegalStateException e) {
            Log.d(TAG, "startRecording failed", e);
        }
        // Message.obtain with three arguments picks the Handler, what, Object overload, so obj
        // carries Integer 0 on failure and Integer 1 on success. Either message is sent only while
        // ProductRef.isActRunning is set.
        if (mInRec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            ProductRef.m_keep_running = false;
            Log.d(TAG, "Can't open Mic");
            if (ProductRef.isActRunning)
                sendMessageToActivity(Message.obtain(null, MSG.AUDIO.ordinal(), 0));

        } else {
            if (ProductRef.isActRunning)
                sendMessageToActivity(Message.obtain(null, MSG.AUDIO.ordinal(), 1));
            // Loops until ProductRef.m_keep_running is cleared; readAudioData also checks the flag
            // for each sample, so a stop takes effect inside a buffer.
            while (ProductRef.m_keep_running) {
                // Each pass decodes the whole array of mInBufSize samples.
                mInRec.read(mInBytes, 0, mInBytes.length);
                // select_type is read again on every pass, so changing it switches decoders from
                // the next buffer on; the other decoder's fields keep their state.
                switch (PID.values()[ProductRef.select_type]){
                    case KI:
                        readAudioData(mInBytes);
                        break;
                    default:
                        GradDemo(mInBytes,SharedPrefsUtil.Threshold);
                        // With RESAVE at 1, cells and partial bits left at the end of a buffer are
                        // dropped, so the bits of one byte never span two buffers.
                        if(SharedPrefsUtil.RESAVE == 1)
                        {
                            grad = 0;
                            finalArrayPosition = 0;
                        }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread once the loop ends; stop is called only if the recorder initialised,
     * and release always. Nulling the fields makes isRecStop return true.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i(TAG, "onPostExecute");
        if (mInRec.getState() == AudioRecord.STATE_INITIALIZED) {
            mInRec.stop();
        }
        mInRec.release();
        mInRec = null;
        mInBytes = null;
    }

    /**
     * Runs on the UI thread. TOMEASURE clears the previous reading and asks for a redraw only when
     * the measure screen is not already shown, so repeated requests don't wipe a measurement in
     * progress.
     */
    @Override
    protected void onProgressUpdate(AJTSTATUS... values) {
        super.onProgressUpdate(values);
        switch (values[0]) {
            case TOMEASURE:
                if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                    ProductRef.Systolic = 0;
                    ProductRef.Diastolic = 0;
                    ProductRef.GET_TEMPER = false;
                    ProductRef.lowBettary = false;
                    ProductRef.value_pressure = 0;
                    ProductRef.RESULT_ID = 0;
                    ProductRef.INFO = 0;
                    ProductRef.cmdWait = 0;
                    ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                    ProductRef.refashScreen = true;
                }
                break;
            case TORESULT:
                // The first TORESULT on the measure screen saves the result with the current time
                // and switches to the result screen; later ones, arriving off that screen, only
                // keep cmd_status at AJT_STOP. The 500 ms sleep blocks the UI thread before the
                // voice prompt is sent.
                if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                    ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                    new SaveResult(mContext).withDate(new Date(System.currentTimeMillis()));
                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                    try {
                        SystemClock.sleep(500);
                        ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                        new SpeakVoice(mContext).send(SurfaceDrawActivity.mServiceMessenger, STATUS.VOICE_RESULT);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else {
                    ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                }
                break;
            // AJT_READ_REALTIME_TEMP is the status ajtDemo requires before it passes a frame to
            // dataFormat.
            case MEASUREING:
                ProductRef.cmd_status = CMD_STATUS.AJT_READ_REALTIME_TEMP;
                break;
            default:
                break;
        }
    }

    /**
     * Reference level for the SMG slicer: the running peak while the level is 0 and the running
     * trough while it is 1. It is assigned nowhere else, so it carries over between frames.
     */
    int hiBit = 0;
    /**
     * Decodes one buffer for non-KI products in three stages. A per-phone slicer turns each sample
     * into a level, 1 meaning below the slicing level, or skips it. Each level change turns the
     * finished run into one to three cells in dataArray, and cell pairs become bits. Every eight
     * bits form a byte appended to readData, and a header-driven parser assembles the bytes into
     * frames. All stage state lives in fields, so a byte or frame can continue into the next
     * buffer.
     */
    private void GradDemo(short[] data, int dataRange) {
        for (int i = 0; i < data.length; i++) {
            switch (SharedPrefsUtil.PHONENAME) {
                case "HTC_U-1u":
                    SharedPrefsUtil.MEMORYRANGE = 10;
                    // The dead-band test reduces to -150 < data < 150; such samples are skipped.
                    // Others give 1 below 12000 and 0 otherwise, e.g. 5000 gives 1 and 13000 gives
                    // 0. MEMORYRANGE is forced to 10 here, which moves the cell limits in
                    // getGradSampleLength.
                    if (!((data[i]-12000)<-11850&&(data[i]-12000)>-12150)){
                      sample = ((data[i]-12000) < 0) ? 1 : 0;
                    }else
                        continue;
                    break;
                case "SM-C900Y":
                    if (Math.abs(data[i]) < 600)
                        continue;
                    // A sample above 28000 before any byte of the frame has arrived starts the
                    // threshold schedule. Once a byte arrives the threshold drops to 0 and the
                    // schedule stops; lineCount counts only samples that passed the magnitude
                    // test.
                    if(readDataindex ==0&&data[i]>28000&&start==0){
                        start=1;
                    }
                    if(readDataindex !=0){
                        lineC9Y=0;
                        start=0;
                    }
                    // the threshold steps down while the first frame is being received
                    if(start==1){
                        lineCount+=1;
                        if(lineCount>=46&&lineCount<80){
                            lineC9Y=-5000;
                        }
                        if(lineCount>=80&&lineCount<110){
                            lineC9Y=-10000;
                        }
                        if(lineCount>=110){
                            lineC9Y=0;
                        }
                    }
                    // Before a start the threshold keeps its reset value of 5000; after lineCount
                    // reaches 110 it is 0.
                    sample = (data[i]) < lineC9Y ? 1 : 0;
                    break;
                case "SMG":
                    if (Math.abs(data[i]) < 50)
                        continue;
                    // While at most one byte of the frame is in, the level follows swings rather
                    // than sign: a move of more than 16000 away from hiBit flips it. Example:
                    // level 0 with a peak of 12000, then a sample of -5000, gives 12000 > 11000,
                    // so the level becomes 1.
                    if(readDataindex <=1){
                        if(bitCount >= 2) {
                            saveBitCount[0] = saveBitCount[1];
                            bitCount = 1;
                        }
                        // saveBitCount keeps the last two accepted samples, and index bitCount-1
                        // is always the current one after this store.
                        saveBitCount[bitCount++] = data[i];
                        if(bitCount >= 2 && hiBit < saveBitCount[bitCount - 1] && sample == 0)
                            hiBit = saveBitCount[bitCount - 1];
                        if(bitCount >= 2 && saveBitCount[bitCount - 1] < hiBit && sample == 1)
                            hiBit = saveBitCount[bitCount - 1];
                        if(hiBit > saveBitCount[bitCount - 1] + 16000 && sample == 0)
                            sample = 1;
                        if(hiBit < saveBitCount[bitCount - 1] - 16000 && sample == 1)
                            sample = 0;
                    }else{
                        // Past the first byte, plain sign slicing is used and the two-sample
                        // history restarts; hiBit keeps its value.
                        bitCount = 0;
                        sample = (data[i]) < 0 ? 1 : 0;
                    }
                    break;
                default:
                    // The default slicer skips samples whose magnitude is below the stored
                    // Threshold and gives 1 for negative samples.
                    if (Math.abs(data[i]) < dataRange)
                        continue;
                    sample = (data[i]) < 0 ? 1 : 0;
                    break;
            }
            // Only a level change ends a run. Skipped samples neither end a run nor lengthen it,
            // because the continue statements bypass the countTwenty update at the bottom.
            if (sample != lastSample) {
                lastSample = sample;
                // getGradSampleLength is evaluated again in each else-if test, and its gap
                // branches reset countTwenty, grad and lastSample as a side effect, so a later
                // test can see a count of 0 instead of the gap length. A run fitting no range adds
                // no cells, but the steps below still run on the cells already held.
                if (getGradSampleLength() == 1) {
                    grad = (grad < 0) ? 0 : grad;
                    dataArray[grad++] = sample;
                } else if (getGradSampleLength() == 2) {
                    grad = (grad < 0) ? 0 : grad;
                    dataArray[grad++] = sample;
                    dataArray[grad++] = sample;
                }
                else if (getGradSampleLength() == 3) {
                    grad = (grad < 0) ? 0 : grad;
                    dataArray[grad++] = sample;
                    dataArray[grad++] = sample;
                    dataArray[grad++] = sample;
                }
                // After a byte completes, the next level change drops a leading 0 cell by shifting
                // cells 1 to 3 down one place and reducing grad, which realigns the window on a
                // bit boundary.
                if (isException) {
                    isException = false;
                    if (dataArray[0] == 0) {
                        dataArray[0] = dataArray[1];
                        dataArray[1] = dataArray[2];
                        dataArray[2] = dataArray[3];
                        grad -= 1;
                    }
                }
                // Only differing pairs decode, so two equal leading cells mean the window is off
                // by one; dropping one cell fixes it. Example: cells 1,1,0 become 1,0, which then
                // gives bit 0.
                if (grad >= 2 && dataArray[0] == dataArray[1]) {
                    dataArray[0] = dataArray[1];
                    dataArray[1] = dataArray[2];
                    dataArray[2] = dataArray[3];
                    grad -= 1;
                }
                // Cells 1,0 give bit 0 and 0,1 give bit 1. The pair leaves the window either way,
                // shifting cells 2 and 3 down, so an equal pair that survived the step above is
                // consumed without adding a bit.
                if (grad >= 2) {
                    if (dataArray[0] == 1 && dataArray[1] == 0) {
                        finalDataArray[finalArrayPosition++] = 0;
                    } else if (dataArray[0] == 0 && dataArray[1] == 1) {
                        finalDataArray[finalArrayPosition++] = 1;
                    }
                    dataArray[0] = dataArray[2];
                    dataArray[1] = dataArray[3];
                    grad -= 2;
                }
                // Bits are stored most significant first: 0,1,0,1 then 1,0,0,0 give 5*16+8 = 88,
                // hex 58. The finished byte is appended to readData, and isException arms the
                // realignment for the next level change.
                if (finalArrayPosition >= 8) {
                    isException = true;
                    System.out.println(finalDataArray[0]+" "+finalDataArray[1]+" "+finalDataArray[2]+" "+finalDataArray[3]+" "+finalDataArray[4]
                            +" "+finalDataArray[5]+" "+finalDataArray[6]+" "+finalDataArray[7]);
                    readData[readDataindex++] = ((finalDataArray[0]*8)+(finalDataArray[1]*4)+(finalDataArray[2]*2)+(finalDataArray[3]))*16+
                            ((finalDataArray[4]*8)+(finalDataArray[5]*4)+(finalDataArray[6]*2)+(finalDataArray[7]));
                    // Dispatch is on readData[0], the frame's first byte, not on the byte just
                    // received. The same case therefore runs once per byte while a frame fills,
                    // repeating its side effects and, for every header but 0x56, sending the
                    // partial frame through sentMessage each time. toHexString gives lowercase
                    // digits, hence the lowercase cases.
                    switch (Integer.toHexString(readData[0])){
                        case "5b":
                        case "ac":
                        case "58":
                            // These headers record the device name and set WAIT50, so the next
                            // 0x50 or 0x57 header sets FIRST50 once and clears WAIT50.
                            SharedPrefsUtil.FIRST54=0;
                            SharedPrefsUtil.WAIT50=1;
                            SharedPrefsUtil.FIND58=1;
                            ProductRef.deviceName = "KD-2206";
                            sentMessage();
                            length = 3;
                            Log.d(TAG,"0x58");
                            break;
                        case "50":
                        case "57":
                            if (SharedPrefsUtil.WAIT50 == 1) {
                                SharedPrefsUtil.FIRST50 = 1;
                                SharedPrefsUtil.WAIT50 = 0;
                            }
                            Log.d(TAG,"0x50 Start");
                            sentMessage();
                            length = 1;
                            break;
                        case "51":
                            Log.d(TAG,"0x51 Cool Down");
                            sentMessage();
                            length = 1;
                            break;
                        case "56":
                            Log.d(TAG,"0x56 Error code");
                            length = 8;
                            if (readData[1] != 07) {
                                int memoryIndex = readData[2];
                                int allMemoryCount = SharedPrefsUtil.ALLMEMORY;
                            }
                            break;
                        case "55":
                            Log.d(TAG,"0x55 Error code");
                            sentMessage();
                            length = 3;
                            break;
                        case "54":
                            // Byte 3 is tested only after four bytes are held. Byte 2 between 1
                            // and 9 becomes allMemory, the number of slots the 0x50 handling
                            // walks.
                            if(readDataindex > 3 && readData[3]==0){
                                SharedPrefsUtil.FIRST54=1;
                            }
                            sentMessage();
                            if(readData[2]!=0&& readData[2]<10){
                                allMemory = readData[2];
                                SharedPrefsUtil.ALLMEMORY = allMemory;
                                System.out.println("mm "+allMemory);
                            }
                            if(ProductRef.screen_type ==SCREEN_TYPE.HISTORY.ordinal() ||ProductRef.screen_type == SCREEN_TYPE.INIT_SETTING.ordinal() ){
                                if(readData[3] ==1){
                                    SharedPrefsUtil.MEMORYFILELENGHT =4 ;
                                }
                            }
                            Log.d(TAG,"0x54 Setting");
                            length = 3;
                            break;
                        case "52":
                            Log.d(TAG,"0x52 Result");
                            sentMessage();
                            length = 3;
                            break;
                        case "53":
                            // The measure screen and DTT running mode are set only if another
                            // screen is shown, so repeated 0x53 bytes don't repeat the switch.
                            if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                                KdDttMeasure.setMode(KdDttMeasure.Mode.DTT_RUNNING, false);
                                ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                            }
                            sentMessage();
                            length = 1;
                            break;
                        case "5f":
                            Log.d(TAG,"0x5f Sleep");
                            sentMessage();
                            // A sleep header clears the device name and CON, in addition to
                            // passing the frame on.
                            ProductRef.deviceName = null;
                            SharedPrefsUtil.CON = 0;
                            length = 1;
                            break;
                        default:
                            // An unknown first byte is dropped by stepping the index back, so the
                            // next byte is tried as a header; this is how the parser finds the
                            // start of a frame.
                            readDataindex -= 1;
                            break;
                    }
                    // A frame is complete when length+1 bytes are held, the header plus length
                    // more. A 0x52 frame with length 3 completes at four bytes, a 0x56 frame with
                    // length 8 at nine.
                    if(readDataindex >length) {
                        Log.d(TAG,"syssaveData :"+readData[0]+" "+readData[1]+" "+readData[2]+" "+readData[3]+" "+readData[4]+" "
                                +readData[5]+" "+readData[6]+" "+readData[7]+" "+readData[8]+" "+readData[9]);
                        // On the history screen each 0x52 frame's first four bytes are kept in
                        // arrival order, and historyState 1 marks that a 0x56 frame may now be
                        // paired with it.
                        if(ProductRef.screen_type ==SCREEN_TYPE.HISTORY.ordinal() &&readData[0]==0x52){
                            for(int i1=0;i1<4;i1++){
                                saveData[catchcount][i1]=readData[i1];
                            }
                            historyState =1;
                            catchcount++;
                        }
                        if(ProductRef.screen_type ==SCREEN_TYPE.HISTORY.ordinal() && readData[0]==0x56&&historyState ==2){
                            catchcount++;
                        }
                        // A 0x56 frame that follows a 0x52 carries its memory slot in byte 2, and
                        // slots 0 to 9 fit the 10-row tables. Both frames are filed under that
                        // slot, the slot is marked received and its LOSTMEMORY entry cleared, and
                        // state 2 makes further 0x56 frames only advance catchcount.
                        if (ProductRef.screen_type ==SCREEN_TYPE.HISTORY.ordinal() && readData[0]==0x56&&readData[3]<10&&readData[4]<13&&historyState ==1){
                            int numcheck=readData[2];
                            if(numcheck<10) {
                                for (int i1 = 0; i1 < 9; i1++) {
                                    save56[numcheck][i1] = readData[i1];
                                    save52[numcheck][i1] = saveData[catchcount - 1][i1];
                                }
                                memoryLost[readData[2]] = 1;
                                if (numcheck > 0) SharedPrefsUtil.LOSTMEMORY[numcheck - 1] = 0;
                                SharedPrefsUtil.READDTT += 1;
                            }
                            historyState =2;
                        }
                        // A 0x50 frame with second byte 0 closes a history read, but only if a
                        // 0x52 was seen (historyState not 0). Slots 1 to allMemory without a 0x56
                        // are listed in LOSTMEMORY unless READBACKLOST is set; received slots are
                        // converted and saved. The history tables are then reset.
                        if(readData[0]==0x50&&readData[1]==0) {
                            for (int x = 0; x < allMemory; x++) {
                                if(historyState !=0) {
                                    if (memoryLost[x + 1] == 0 && SharedPrefsUtil.READBACKLOST == 0) {          //not do back lost
                                        System.out.println("LOST:" + (x + 1));
                                        SharedPrefsUtil.LOSTMEMORY[x] = x + 1;
                                    }
                                }
                                if(historyState !=0){
                                    if(memoryLost[x+1]==1){
                                        System.out.println("memoryLost[X]: "+(x+1)+" "+save52[x+1][0]+"-"+save52[x+1][1]+"-"+save52[x+1][2]+"-"+save52[x+1][3]);
                                        // Bytes 3 and 2 of the stored 0x52 frame are joined as hex
                                        // text, byte 3 high; a byte 2 under 16 gets a leading 0 so
                                        // it keeps two hex digits. Example: 0x0E and 0x05 give
                                        // "e05", parsed as 3589, the same as 14*256+5.
                                        String tempdata = "" +Integer.toHexString(save52[x+1][3])+ Integer.toHexString(save52[x+1][2]);
                                        if (save52[x+1][2]<16) tempdata = Integer.toHexString(save52[x+1][3])+"0"+ Integer.toHexString(save52[x+1][2]);
                                        int temp1 = Integer.parseInt(tempdata,16);
                                        int   one,two,three,four;
                                        // temp1*9/5+3200 converts temp1, handled as Celsius
                                        // hundredths, to Fahrenheit hundredths. With Scale set,
                                        // two is Fahrenheit rounded to tenths, and one, three,
                                        // four are Celsius tens, units and tenths, rounded half up
                                        // with carries. Example: 3695 gives 9851, so two is 985,
                                        // and digits 3,6,9 round to 3,7,0.
                                        if(ProductRef.Scale) {
                                            int temp = temp1 * 9 / 5 + 3200; //F
                                            if (temp % 10 >= 5) two = temp / 10 + 1;
                                            else two = temp / 10;
                                            one = temp1 / 1000;                     //千
                                            three = temp1 % 1000 / 100;              //百
                                            four = temp1 % 100 / 10;               //10
                                            if (temp1 % 10 >= 5) {
                                                four += 1;
                                                if (four == 10) {
                                                    three += 1;
                                                    four = 0;
                                                    if (three == 10) {
                                                        one += 1;
                                                        three = 0;
                                                    }
                                                }
                                            }
                                        }else{
                                            // Without Scale the roles swap: two is Celsius rounded
                                            // to tenths and the digits come from Fahrenheit.
                                            // Example: 3800 gives two 380 and temp 10040; one
                                            // becomes 10, which lcdCharTable renders as "10", so
                                            // the string is "1004".
                                            if (temp1 % 10 >= 5) two = temp1 / 10 + 1;
                                            else two = temp1 / 10;
                                            int temp = temp1 * 9 / 5 + 3200; //f
                                            one = temp / 1000;                     //千
                                            three = temp % 1000 / 100;              //百
                                            four = temp % 100 / 10;               //10
                                            if (temp % 10 >= 5) {
                                                four += 1;
                                                if (four == 10) {
                                                    three += 1;
                                                    four = 0;
                                                    if (three == 10) {
                                                        one += 1;
                                                        three = 0;
                                                    }
                                                }
                                            }
                                        }
                                        // Passing 20 as the fourth code appends an empty string,
                                        // so only the three digit codes form the text.
                                        String f =getLcdStr(one,three,four,20);
                                        // Only an all-digit string is used. In both branches
                                        // Systolic ends up holding Celsius tenths and Diastolic
                                        // Fahrenheit tenths.
                                        if(f.matches("^\\d+$")){
                                            SharedPrefsUtil.putValue(ProductRef.cur_activity,"kdunit",ProductRef.Scale);
                                            if (ProductRef.Scale) {
                                                ProductRef.Systolic = Integer.valueOf(f);
                                                ProductRef.Diastolic = two;

                                            } else {
                                                ProductRef.Diastolic = Integer.valueOf(f);
                                                ProductRef.Systolic = two;
                                            }
                                            // Only readings from 320 to 450 Celsius tenths whose
                                            // 0x56 month byte is below 13 are saved, each dated
                                            // from that slot's 0x56 bytes.
                                            if(ProductRef.Systolic >=320&&ProductRef.Systolic<=450&&save56[x+1][4]<13){
                                                System.out.println("------"+save56[x+1][2]+" "+save56[x+1][3]+"-"+save56[x+1][4]+"-"+save56[x+1][5]+" "+save56[x+1][6]+":"+save56[x+1][7]+":"+save56[x+1][8]);
                                                new ContentValues();
                                                int year=save56[x+1][3]%10+117;
                                                Date msaveResultDate =new Date();
                                                // The day is set to 1 first because java.util.Date
                                                // normalises out-of-range fields: on the 31st,
                                                // switching to a 30-day month would roll into the
                                                // next month. setYear counts from 1900 and setMonth
                                                // from 0, hence the offset and the minus one. The
                                                // seconds field takes byte 2, the slot number.
                                                msaveResultDate.setDate(1);
                                                msaveResultDate.setYear(year);
                                                msaveResultDate.setMonth(save56[x+1][4]-1);
                                                msaveResultDate.setDate(save56[x+1][5]);
                                                msaveResultDate.setHours(save56[x+1][6]);
                                                msaveResultDate.setMinutes(save56[x+1][7]);
                                                msaveResultDate.setSeconds(save56[x+1][2]);
                                                new SaveResult(mContext).withDate(msaveResultDate);
                                            }
                                        }
                                    }
                                }
                            }
                            catchcount=0;
                            historyState=0;
                            Arrays.fill(memoryLost, 0);
                        }
                        // Every completed frame, used for history or not, clears the parser and
                        // restores the SM-C900Y slicer state and length to their starting values
                        // before the next header.
                        readDataindex = 0;
                        firstLow = 0;
                        start = 0;
                        lineCount = 0;
                        line = 15000;
                        lineC9Y=5000;
                        length=1;
                        Arrays.fill(readData, 0);
                    }
                    // Each level change decodes at most one bit, so the position reaches exactly 8
                    // and returns to 0 here.
                    finalArrayPosition -= 8;
                }
                // countTwenty restarts at 1 on the sample that changed level and counts only
                // samples that passed the slicer.
                countTwenty = 1;
            } else countTwenty++;
        }
    }

    /**
     * Decodes level cells collected across calls into three 11-bit frames. Unlike GradDemo,
     * countTwenty restarts at 0 on a change, so a run counts only the later same-level samples.
     * Cells accumulate in dataArray until at least 95 exist; then the cells are searched for an
     * eleven-pair preamble, and the pairs after it become bits.
     */
    private void ajtDemo(short[] data, int dataRange) {
        int bytesPkg;
        for (int i = 0; i < data.length; i++) {
            bytesPkg = Math.abs(data[i]);
            if (bytesPkg >= dataRange) {
                if (data[i] < 0) {
                    sample = 1;
                } else {
                    sample = 0;
                }
                if (sample == lastSample) {
                    countTwenty++;
                } else {
                    lastSample = sample;

                    // getSampleLength gives one cell for runs of 6 to 9 and two for 10 to 15;
                    // other lengths store nothing. The 499 limit leaves room for the second write,
                    // and positionArray keeps each cell's run length.
                    if (getSampleLength() == 2) {
                        if (dataCount < 499) {
                            if (sample == 0) {
                                positionArray[dataCount] = countTwenty;
                                dataArray[dataCount++] = 0;
                                positionArray[dataCount] = countTwenty;
                                dataArray[dataCount++] = 0;
                            } else {
                                positionArray[dataCount] = countTwenty;
                                dataArray[dataCount++] = 1;
                                positionArray[dataCount] = countTwenty;
                                dataArray[dataCount++] = 1;
                            }
                        }
                    } else if (getSampleLength() == 1) {
                        if (dataCount < 500) {
                            if (sample == 0) {
                                positionArray[dataCount] = countTwenty;
                                dataArray[dataCount++] = 0;
                            } else {
                                positionArray[dataCount] = countTwenty;
                                dataArray[dataCount++] = 1;
                            }
                        }
                    }
                    countTwenty = 0;
                }
            }
        }
        // With fewer than 95 cells, the method returns without clearing, so cells from the next
        // buffer are appended.
        if(dataCount < 95) {
            return;
        }

        iCount = 0;
        finalArrayPosition = 0;
        Arrays.fill(finalDataArray, -1);
        // Stopping 33 cells short of the end keeps the preamble test, which reads up to i+22,
        // within the cells written.
        for (int i = 0; i < (dataCount - 33); i++) {
            // look for a preamble of eleven "1,0" pairs followed by a 0
            for (int j = 0; j < 11; j++) {
                if ((dataArray[i + j * 2] == 1) && (dataArray[i + j * 2 + 1] == 0)) iCount++;
                else {
                    iCount = 0;
                    break;
                }

            }
            Log.i("pop", "count:" + iCount + " dataarray:" + dataArray[i + 22]);
            if ((iCount == 11) && (dataArray[i + 22] == 0)) {
                oriPosition = i;
                // From the preamble start each cell pair becomes one bit, the first cell if the
                // two differ or 3 if equal, until all 50 slots are full. Entries 0 to 10 hold the
                // preamble, so the 33 bits after it are copied into frameBits.
                while (finalArrayPosition < finalDataArray.length && oriPosition < (dataArray.length -1)) {
                    if (dataArray[oriPosition] == dataArray[oriPosition + 1]) {
                        finalDataArray[finalArrayPosition++] = 3;
                    } else {
                        finalDataArray[finalArrayPosition++] = dataArray[oriPosition];
                    }
                    oriPosition += 2;
                }
                System.arraycopy(finalDataArray, 11, frameBits, 0, 33);
                Log.i("robsunRec", "final: " + Arrays.toString(finalDataArray));
                Log.i("rob456", "Max j: " + dataCount);
                // dataFormat runs only if all three frames pass framing and parity, the frame is
                // not a command acknowledgement and cmd_status is AJT_READ_REALTIME_TEMP. The
                // search stops at the first preamble either way.
                if (checkChenBoData(frameBits) && checkCommandResponse(frameBits) && ProductRef.cmd_status == CMD_STATUS.AJT_READ_REALTIME_TEMP) {
                    dataFormat(frameBits);
                }
                break;
            }

        }
        // After a search, whether a frame was found or not, all cells are discarded.
        Arrays.fill(dataArray, -1);
        dataCount = 0;
    }

    /**
     * Checks each 11-bit frame as a 0 start bit, eight data bits, an even-parity bit and a 1 stop
     * bit. Every frame is checked and logged rather than stopping at the first failure. Example:
     * data bits 1,0,1,1,0,0,0,0 sum to 3, so bit 9 must be 1.
     */
    private boolean checkChenBoData(int[] finalDataArray) {
        int[] frame = new int[11];
        boolean isPass = true;
        for (int i = 0; i < finalDataArray.length / 11; i++) {
            System.arraycopy(finalDataArray, i * 11, frame, 0, 11);
            if (frame[0] != 0) {
                Log.i("BR789", String.format("error %d start is not 0", i));
                isPass = false;
            }
            if (frame[10] != 1) {
                Log.i("BR789", String.format("error %d end is not 1", i));
                isPass = false;
            }

            if (frame[9] != (frame[1] + frame[2] + frame[3] + frame[4] + frame[5] + frame[6] + frame[7] + frame[8]) % 2) {
                Log.i("BR789", String.format("error %d checkSum is not %d", i, (frame[9] == 1) ? 0 : 1));
                isPass = false;
            }
        }
        return isPass;
    }

    /**
     * Frame-parser state for GradDemo: allMemory is the slot count from the last 0x54 frame, grad
     * the number of cells held in dataArray, and readDataindex the number of bytes held in
     * readData.
     */
    int allMemory;
    BufferedWriter bw;
    int grad;
    int readDataindex;
    Boolean isException = false;
    int firstLow = 0;
    int bitCount=0;
    int[] finalArray = new int[9];
    int catchcount=0;
    /**
     * 0 when idle, 1 after a 0x52 frame on the history screen, 2 after the 0x56 frame paired with
     * it.
     */
    int historyState =0;
    /**
     * Bytes of the current frame, header at index 0; each completed frame clears it back to zeros.
     */
    private int[] readData = new int[11];
    /**
     * History tables indexed by slot 0 to 9: save56 holds a slot's 0x56 frame, save52 the 0x52
     * frame that preceded it, saveData the 0x52 frames in arrival order, and memoryLost marks the
     * slots received.
     */
    int[][] save56 = new int[10][10];
    int[][] save52 = new int[10][10];
    private int[][] saveData = new int[10][10];
    int[] memoryLost = new int[10];
    int fail=0;
    int line=20000;
    /**
     * Slicing level for SM-C900Y; start and lineCount drive its schedule and are reset with it
     * after each frame.
     */
    int lineC9Y=5000;
    int start=0;
    int lineCount=0;

    /**
     * Maps countTwenty to cell counts: from MEMORYRANGE3 up to below MEMORYRANGE gives one,
     * MEMORYRANGE to 18 gives two, and 19 to 25 gives three. Example with MEMORYRANGE 10: a run of
     * 14 gives two cells, a run of 22 gives three. Runs over 25 are gaps handled below.
     */
    private int getGradSampleLength() {
        if (countTwenty >= SharedPrefsUtil.MEMORYRANGE3&& countTwenty < SharedPrefsUtil.MEMORYRANGE)
        {
            return 1;
        } else if (countTwenty >= SharedPrefsUtil.MEMORYRANGE&& countTwenty <= 18)
        {
            return 2;
        }else if(countTwenty>18&&countTwenty<= 25)
        {
            return 3;
        }else if (countTwenty > 25&& grad==0 && SharedPrefsUtil.PHONENAME.equals("SMG"))
        {
            sample =1;
            isException=false;
            lastSample = 0;
            countTwenty = 0;
            return 1;
        }else if (countTwenty > 25&& sample ==0 && finalArrayPosition==0)
        {
            grad =0;
            isException=false;
            lastSample = 0;
            countTwenty = 0;
        }
        return 0;
    }
    int[] saveBitCount = new int[2];
    private int finalArrayPosition = 0;
    /**
     * dataArray serves both decoders: GradDemo uses only its first cells as a short window counted
     * by grad, while ajtDemo uses the whole array counted by dataCount and fills it with -1 after
     * each search.
     */
    private int[] dataArray = new int[500];
    private int[] positionArray = new int[500];
    /**
     * Holds GradDemo's bits of the current byte in entries 0 to 7, or ajtDemo's 50 decoded bits.
     */
    private int[] finalDataArray = new int[50];
    private int[] frameBits = new int[33];
    /**
     * Run length in samples since the last level change, shared by both decoders with different
     * starting values; sample and lastSample are the current and previous levels.
     */
    private int countTwenty = 0;
    private int dataCount = 0;
    private int sample = 0;
    private int lastSample = 0;
    private int oriPosition = 0;
    private int iCount = 0;
    private int step = 0;
    private int lastTemp = 0;
    /**
     * Stable-reading time in milliseconds, compared with currentTimeMillis; dataFormat replaces
     * the initial value whenever the preference is 0, 1 or 2.
     */
    private long timeDuration = 4;
    private Long startTime;
    /**
     * Number of bytes expected after the header of the frame in readData; set by the header's case
     * and reset to 1 after each frame.
     */
    int length = 1;


    /**
     * Frames 1, 2 and 3 occupy bits 0 to 10, 11 to 21 and 22 to 32, with data least significant
     * first. command is frame 3's data byte. Because (a_hi+b_hi)*16 + a_lo+b_lo equals a+b,
     * response is the sum of the data bytes of frames 1 and 2; 0x40 plus 0x50 gives 0x90.
     */
    private boolean checkCommandResponse(int[] finalDataArray) {
        int command = finalDataArray[30] * 8 + finalDataArray[29] * 4 + finalDataArray[28] * 2 + finalDataArray[27];
        command = command * 16 + (finalDataArray[26] * 8 + finalDataArray[25] * 4 + finalDataArray[24] * 2 + finalDataArray[23]);
        int response0 = finalDataArray[16] + finalDataArray[17] * 2 + finalDataArray[18] * 4 + finalDataArray[19] * 8;
        int response1 = finalDataArray[12] + finalDataArray[13] * 2 + finalDataArray[14] * 4 + finalDataArray[15] * 8;
        int response = (response0 + (finalDataArray[5] + finalDataArray[6] * 2 + finalDataArray[7] * 4 + finalDataArray[8] * 8)) * 16
                + response1 + (finalDataArray[1] + finalDataArray[2] * 2 + finalDataArray[3] * 4 + finalDataArray[4] * 8);

        // a 0x90 response acknowledges a command; it carries no measurement data
        if (Integer.toHexString(response).equals("90")) {
            Log.i("cmd", "type:" + Integer.toHexString(command));
            Log.i("cmd", "response:" + Integer.toHexString(response));
            // Every acknowledgement returns false, so acknowledged frames never reach dataFormat;
            // only the cmd_status change for the command remains.
            switch (Integer.toHexString(command)) {
                // The 500 ms sleep runs on the decoding thread, so no audio is processed until
                // TOMEASURE is published.
                case "a0":
                    ProductRef.cmd_status = CMD_STATUS.AJT_READ_REALTIME_TEMP;
                    SystemClock.sleep(500);
                    publishProgress(AJTSTATUS.TOMEASURE);
                    return false;
                case "a1":
                    ProductRef.cmd_status = CMD_STATUS.IDEL;
                    return false;
                case "a2":
                case "a3":
                    if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
                        ProductRef.cmd_status = CMD_STATUS.AJT_START;
                    else
                        ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                    return false;
                case "a4":
                case "a5":
                case "a6":
                    // Sets AJT_UNITC when Scale is set and AJT_UNITF otherwise.
                    ProductRef.cmd_status = ProductRef.Scale ? CMD_STATUS.AJT_UNITC : CMD_STATUS.AJT_UNITF;
                    return false;
                case "a7":
                case "a8":
                case "a9":
                case "aa":
                    return false;
                case "00":
                    Log.i("cmd", "cmd0");
                    return false;
                default:
                    Log.i("robsuncmd", "0type:" + Integer.toHexString(command));
                    return false;
            }
        } else if (Integer.toHexString(response).equals("6a82")) {
            Log.i("cmd", "response:" + Integer.toHexString(response));
            Log.i("cmd", "type:" + Integer.toHexString(command) + " fail");
            return false;
        }
        return true;
    }

    /**
     * Turns a checked 33-bit frame into a reading, updates the shared reading and unit, and
     * decides when the measurement ends. A reading ends either by staying unchanged for
     * timeDuration or by a finish bit. The kdbalance preference sets timeDuration: 0, 1 and 2 give
     * 4000, 8000 and 16000 ms, and other values keep the previous setting.
     */
    private void dataFormat(int[] data) {
        switch (SharedPrefsUtil.getValue(mContext, "kdbalance", 0)) {
            case 0:
                timeDuration = 4000;
                break;
            case 1:
                timeDuration = 8000;
                break;
            case 2:
                timeDuration = 16000;
                break;
            default:
                break;
        }
        Log.i("rob456", "Data:" + Arrays.toString(data));
        int ten_bit = data[16] + data[17] * 2 + data[18] * 4 + data[19] * 8;
        int dig_bit = data[12] + data[13] * 2 + data[14] * 4 + data[15] * 8;
        int dec_bit = data[5] + data[6] * 2 + data[7] * 4 + data[8] * 8;
        // The reading is built from nibbles: frame 2's high nibble weighs 100, its low nibble 10,
        // frame 1's high nibble 1, and bit 23 adds 1000. Example: nibbles 3, 6 and 8 with bit 23
        // clear give 368.
        int value = ten_bit * 100 + dig_bit * 10 + dec_bit + data[23] * 1000;
        int command = data[30] * 8 + data[29] * 4 + data[28] * 2 + data[27];
        command = command * 16 + (data[26] * 8 + data[25] * 4 + data[24] * 2 + data[23]);
        Log.i("cmd", "data:" + data[30] + data[29] + data[28] + data[27] + data[26] + data[25] + data[24] + data[23]);
        // a value that stays unchanged for timeDuration is taken as the result
        if(lastTemp == value && startTime == null){
            startTime = System.currentTimeMillis();
        }else if(lastTemp == value && System.currentTimeMillis() > startTime + timeDuration){
            publishProgress(AJTSTATUS.TORESULT);
        }
        // A changed value clears the timer. The tests above compare with lastTemp, the previous
        // frame's value, because it is only updated further down. Once the stable time has passed,
        // each further equal frame publishes TORESULT again.
        if(lastTemp != value){
            startTime = null;
        }
        // 708 and 1708 are dropped after the timer step but before lastTemp, Scale and the shown
        // values change.
        if(value == 708 || value == 1708)
            return;
        Log.i("rob789", "value: " + value + "    10:" + ten_bit + " dig:" + dig_bit + " dec:" + dec_bit + " scale:" + data[24]);
        lastTemp = value;
        // Bit 24 decides the unit. When set, the value goes to Systolic and its TempC2F conversion
        // to Diastolic; when clear, the value goes to Diastolic and its TempF2C conversion to
        // Systolic.
        ProductRef.Scale = data[24] == 1;
        if (ProductRef.Scale) {
            ProductRef.Systolic = value;
            ProductRef.Diastolic = KdFunc.TempC2F(value);
        } else {
            ProductRef.Diastolic = value;
            ProductRef.Systolic = KdFunc.TempF2C(value);
        }
        SharedPrefsUtil.putValue(mContext, "kdunit", ProductRef.Scale);
        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
            publishProgress(AJTSTATUS.MEASUREING);
        }
        Log.i("cmd", "finish:" + data[26]);
        Log.i("cmd", "finish:" + Arrays.toString(data));
        // Bit 26 set publishes TORESULT at once, without waiting for the stable time.
        if (data[26] == 1) {
            publishProgress(AJTSTATUS.TORESULT);
        }
    }

    /**
     * Sizes the recorder buffer in bytes: any platform minimum under 17600 is replaced by 35200,
     * and larger minimums are doubled. Example: a minimum of 3584 gives 35200, while 20000 gives
     * 40000. Normal mode and speakerphone off are set before recording starts.
     */
    private void RecAudioInit() {
        mInBufSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        if (mInBufSize < 17600) mInBufSize = 35200;
        else mInBufSize *= 2;
        mInRec = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, mInBufSize);
        mInBytes = new short[mInBufSize];
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
    }


    /**
     * Half-cycle tracker for KI decoding: isHigh is the sign of the latest sample, preStatus and
     * preCount are the level and length of the last closed half, and recBuf collects the long
     * halves of the current symbol.
     */
    private boolean isHigh = false;
    private boolean preStatus = false;
    private int preCount = 0;
    private ArrayList<Short> recBuf = new ArrayList<>();

    /**
     * mByteCount counts nonzero samples since the last accepted sign change. A change is accepted
     * only after more than five samples, so shorter runs are absorbed into the count. When an
     * accepted change closes a half opposite to the previous one, decodeWave sees preCount plus
     * mByteCount as one full cycle, and the count restarts at 1 for the sample that changed sign.
     */
    private synchronized void readAudioData(short[] inBytes) {
        for (int i = 0; i < inBytes.length; i++) {
            if (!ProductRef.m_keep_running)
                break;

            // Exact zeros are skipped entirely and lengthen no half-cycle.
            if (inBytes[i] == 0)
                continue;

            mByteCount++;
            if (inBytes[i] > 0) {
                if (!isHigh) {
                    if (mByteCount > 5) {
                        if (preStatus)
                            decodeWave();

                        preCount = mByteCount;
                        mByteCount = 1;
                        preStatus = isHigh;
                    }
                }
                isHigh = true;
            } else if (inBytes[i] < 0) {
                if (isHigh) {
                    if (mByteCount > 5) {
                        if (!preStatus)
                            decodeWave();
                        preCount = mByteCount;
                        mByteCount = 1;
                        preStatus = isHigh;
                    }
                }
                isHigh = false;
            }
        }

    }

    /**
     * A full cycle of 38 to 41 samples ends a symbol made of the long halves in recBuf. The symbol
     * value h is their sum divided by the mean of the third and fourth halves, rounded. Example:
     * eight halves of 50 sum to 400; divided by 50 this gives h = 8, stored later as 8-6 = 2.
     */
    private void decodeWave() {
        if ((preCount + mByteCount) > 37 && ((preCount + mByteCount) < 42)) {
            if (recBuf.size() >= 4) {
                short g = 0;
                for (short value : recBuf)
                    g += value;
                int h = (int) Math.rint(g / ((recBuf.get(2) + recBuf.get(3)) / 2.0));

                // For DTT products, h = 5 opens a frame, data symbols count only while a frame is
                // open, and anything below 5 closes it. Otherwise h = 5 opens a frame, a data
                // symbol with no frame open starts at position 1, and lower values are ignored.
                if ((ProductRef.select_type == PID.KD.ordinal()) && (KdRef.getProduct() == KdRef.PRODUCT.DTT)) {
                    if (h > 5 && recLength >= 1) {
                        recTempDataDtt(h);
                    } else if (h == 5) {
                        recLength = 1;
                    } else {
                        recLength = 0;
                    }
                } else {
                    if (h > 5) {
                        recLength = (recLength != 0) ? recLength : 1;
                        recTempData(h);
                    } else if (h == 5)
                        recLength = 1;
                }

            }

            recBuf.clear();
        } else if (mByteCount > 36) {
            if (preCount - mByteCount > 38)
                recBuf.clear();

            recBuf.add((short) mByteCount);
            if (mByteCount > 105)
                recBuf.clear();

        }
    }

    /**
     * Stores the symbol value minus 6 at position recLength before checking it against the
     * RecFrameDtt field at that position. A failed check resets recLength to 0, so the next frame
     * needs a new start symbol; a passed check advances it.
     */
    private void recTempDataDtt(int val) {
        int h = val - 6;
        mRecTmpBuffer[recLength] = h;
        boolean mError = false;

        switch (RecFrameDtt.values()[recLength]) {
            case LCD_1:
            case LCD_2:
            case LCD_3:
            case LCD_4:
                if (h > 9) {
                    mError = true;
                }
                break;
            case LCD_HI:
                if (h > 15) {
                    mError = true;
                }
                break;
            case TYPE:
                mType = h;
                break;
            case INFO:
                if (h > 7)
                    mError = true;
                break;
            case END:
                if (h != 0) {
                    mError = true;
                    break;
                }
                Log.i(TAG, Helper.getIntArrStr(mRecTmpBuffer));
                // At END the frame is forwarded only if positions 2, 3 and 4 hold 1, 0, 0. The
                // message has arg1 = mType and a 9-int bundle of positions 0 to 1 followed by 5 to
                // 11. END always resets recLength, forwarded or not.
                if (ProductRef.isActRunning && (mRecTmpBuffer[2] == 0x01) && (mRecTmpBuffer[3] == 0x00) && (mRecTmpBuffer[4] == 0x00)) {
                    Message msgToPassActivity = Message.obtain(null, MSG.ECODER.ordinal(), mType, 0);
                    Bundle bundle = new Bundle();
                    int[] mRecTmpBuffer1 =new int[9];
                    System.arraycopy(mRecTmpBuffer, 0, mRecTmpBuffer1, 0, 2);
                    System.arraycopy(mRecTmpBuffer, 0+5, mRecTmpBuffer1, 2, 7);
                    bundle.putIntArray(ARG_REC_DATA, mRecTmpBuffer1.clone());
                    msgToPassActivity.setData(bundle);
                    sendMessageToActivity(msgToPassActivity);
                }
                mError = true;
                break;
        }

        if (mError) {
            recLength = 0;
            return;
        }
        recLength++;

    }

    /**
     * TYPE values under 13 and digits under 10 are stored by FRAME position, and positions 2, 3
     * and 4 form data as hundreds, tens and units, e.g. 1, 2, 0 gives 120. A nonzero END symbol,
     * or a position with no case, returns without resetting, so the next symbol is checked at the
     * same position.
     */
    private void recTempData(int val) {
        int h = val - 6;
        boolean mError = false;
        FRAME frame = FRAME.values()[recLength];

        switch (frame) {
            case TYPE:
                if (h < 13) {
                    mRecTmpBuffer[recLength] = h;
                    mType = h;
                } else {
                    mError = true;
                }
                break;
            case DATA_1:
            case DATA_10:
            case DATA_100:
                if (h < 10)
                    mRecTmpBuffer[recLength] = h % 10;
                else
                    mError = true;
                break;
            case END:
                int data;
                Log.i(TAG, Helper.getIntArrStr(mRecTmpBuffer));
                if (h != 0) {
                    return;
                }
                data = mRecTmpBuffer[2] * 100 + mRecTmpBuffer[3] * 10 + mRecTmpBuffer[4];
                // For type 0 a running maximum is kept. A value more than 35 below it sends an
                // extra HEARTBEAT message with arg2 = 1; e.g. with a maximum of 150, data 110
                // gives 145 < 150. Each completed frame then sends arg1 = mType and arg2 = data,
                // and resets.
                if (mType == 0) {
                    mMaxPresureData = Math.max(mMaxPresureData, data);
                    if (data + 35 < mMaxPresureData && ProductRef.isActRunning)
                        sendMessageToActivity(Message.obtain(null, MSG.ECODER.ordinal(), DTYPE.HEARTBEAT.ordinal(), 1));
                }
                if (ProductRef.isActRunning)
                    sendMessageToActivity(Message.obtain(null, MSG.ECODER.ordinal(), mType, data));
                mError = true;
                break;
            default:
                return;
        }

        if (mError) {
            recLength = 0;
            return;
        }
        recLength++;

    }

    /**
     * Delivery failures are printed and dropped; decoding continues.
     */
    private void sendMessageToActivity(Message msgToPassActivity) {
        try {
            mActivityMessenger.send(msgToPassActivity);
        } catch (android.os.RemoteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True before RecAudioInit, after onPostExecute has nulled the recorder, or while the recorder
     * is stopped.
     */
    public boolean isRecStop() {
        return ((mInRec == null) ? true : mInRec.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
    }


    /**
     * Run-length limits for ajtDemo; every call is logged.
     */
    private int getSampleLength() {
        Log.i("robdebug", String.format("counttwenty: %3d bytesPkg %d j = %3d", countTwenty, sample, dataCount));
        if (countTwenty > 5 && countTwenty < 10) {
            return 1;
        } else if (countTwenty >= 10 && countTwenty < 16) {
            return 2;
        }
        return 0;
    }

    /**
     * Concatenates the lcdCharTable text of four codes; code 20 contributes nothing, which the
     * history path uses to build a three-digit string.
     */
    public String getLcdStr(int t1, int t2,int t3,int t4){
        String lcdStr = lcdCharTable(t1) + lcdCharTable(t2)+lcdCharTable(t3)+lcdCharTable(t4);
        return lcdStr;
    }
    /**
     * Sends the frame GradDemo is assembling: the first nine readData bytes under ARG_REC_DATA,
     * with arg2 = 0 and arg1 = mType, which only the KI decoders set. Positions not yet filled are
     * 0, since readData is cleared after each frame.
     */
    public void sentMessage(){
        Message msgToPassActivity = Message.obtain(null, MSG.ECODER.ordinal(), mType, 0);
        Bundle bundle = new Bundle();
        int[] mRecTmpBuffer1 =new int[9];
        System.arraycopy(readData, 0, mRecTmpBuffer1, 0, 9);
        bundle.putIntArray(ARG_REC_DATA, mRecTmpBuffer1.clone());
        msgToPassActivity.setData(bundle);
        sendMessageToActivity(msgToPassActivity);
    }

    /**
     * Codes 0 to 9 give their digit, 10 gives the two characters "10", 11 to 19 give letters, and
     * 20 or any other code gives an empty string.
     */
    public String lcdCharTable(int i) {
        switch (i) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            case 7:
                return "7";
            case 8:
                return "8";
            case 9:
                return "9";
            case 10:
                return "10";
            case 11:
                return "C";
            case 12:
                return "d";
            case 13:
                return "E";
            case 14:
                return "F";
            case 15:
                return "H";
            case 16:
                return "L";
            case 17:
                return "n";
            case 18:
                return "o";
            case 19:
                return "r";
            case 20:
                return "";
        }
        return "";
    }
}
