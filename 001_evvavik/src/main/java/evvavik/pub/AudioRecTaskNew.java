/*
 * Captures microphone audio at 44100 Hz in a background AsyncTask and decodes two kinds of data
 * signal carried in the sound. doInBackground reads buffers in a loop while
 * ProductRef.m_keep_running is set. It feeds each buffer to readAudioData, which measures wave
 * periods and builds digit frames sent to the activity through a Messenger, and to ajtDemo, which
 * turns sign runs into Manchester half-bits, finds an 11-bit preamble and checks a 33-bit frame of
 * three 11-bit bytes. Checked frames either update command state or yield a temperature written to
 * shared ProductRef fields, with screen changes passed through publishProgress so onProgressUpdate
 * applies them on the UI thread. Decoder run and position state lives in fields kept between
 * buffers, so a frame may span two reads.
 */
package evvavik.pub;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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

/**
 * Takes no parameters, reports progress as AJTSTATUS codes and returns nothing; all results leave
 * through ProductRef fields or Messenger messages.
 */
public class AudioRecTaskNew extends AsyncTask<Void, AudioRecTaskNew.AJTSTATUS, Void> {
    private static final String TAG = AudioRecTaskNew.class.getSimpleName();

    /**
     * Progress codes handled by onProgressUpdate; NONEWDATA reaches the default branch there and
     * changes nothing.
     */
    enum AJTSTATUS {
        TOMEASURE,
        TORESULT,
        MEASUREING,
        NONEWDATA
    }

    public static final String ARG_REC_DATA = "recData";
    private final static int RECORDER_SAMPLERATE = 44100;
    private final static int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private final static int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Byte size handed to AudioRecord, and also used as the element count of the short read
     * buffer.
     */
    private int mInBufSize;
    private short[] mInBytes;
    private AudioRecord mInRec;

    /**
     * Counts the non-zero samples in the current same-sign run; zero samples are skipped and not
     * counted.
     */
    private int mByteCount = 0;
    /**
     * Slots of the frame being built by recTempData or recTempDataDtt, indexed by recLength.
     */
    private int[] mRecTmpBuffer = new int[12];
    /**
     * Highest three-digit value seen in type 0 frames since onPreExecute reset it to 0.
     */
    private int mMaxPresureData;
    private int mType;

    /**
     * Half-bit levels (0 or 1) built by ajtDemo; dataLength counts the filled entries and cleared
     * slots hold -1.
     */
    private int[] dataArray = new int[500];
    /**
     * Run length in samples recorded beside each entry of dataArray.
     */
    private int[] positionArray = new int[500];
    /**
     * One decoded bit per half-bit pair: the first half when the halves differ, 3 when they are
     * equal, -1 when unfilled.
     */
    private int[] finalDataArray = new int[50];

    /**
     * 33 bits make three 11-bit bytes: start bit, eight data bits least significant first, parity
     * bit, stop bit.
     */
    private int[] frameBits = new int[33];

    /**
     * Index of the next slot in mRecTmpBuffer; 0 means no frame is in progress and 1 follows a
     * marker symbol of 5.
     */
    private int recLength = 0;
    /**
     * Length in samples of the current run of one sign, read by getSampleLength to size a
     * half-bit.
     */
    private int countTwenty = 0;
    private int dataLength = 0;
    private int sample = 0;
    private int lastSample = 0;
    private int finalArrayPosition = 0;
    private int oriPosition = 0;
    private int iCount = 0;
    private int step = 0;

    /**
     * lastValue, startTime and timeDuration form a stability timer in dataFormat; timeDuration
     * keeps its starting 4 until a kdbalance setting of 0, 1 or 2 replaces it.
     */
    private int lastValue = 0;
    private Long startTime;
    private long timeDuration = 4;

    private Context mContext;
    private AudioManager mAudioManager;
    private android.os.Messenger mActivityMessenger;

    /**
     * The messenger receives MSG.AUDIO on recorder start and MSG.ECODER for decoded frames; the
     * audio manager is needed by RecAudioInit.
     */
    public AudioRecTaskNew(Context activityContext, Messenger activityMessenger) {
        mContext = activityContext;
        mAudioManager = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
        mActivityMessenger = activityMessenger;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the recorder and buffer exist and the
        // loop flag is set before the read loop starts.
        Log.i(TAG, "onPreExecute");
        RecAudioInit();
        ProductRef.m_keep_running = true;
        mMaxPresureData = 0;
    }

    @Override
    protected Void doInBackground(Void... arg) {
        Log.i(TAG, "doInBackground");
        Thread.currentThread().setName(TAG);
        // A failed start is only logged; the recording-state check below decides whether to go on.
        try {
            mInRec.startRecording();
        } catch (IllegalStateException e) {
            Log.d(TAG, "startRecording failed", e);
        }
        // The activity is told the outcome with an object of 0 (mic unavailable) or 1 (recording),
        // only while ProductRef.isActRunning is set.
        if (mInRec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            ProductRef.m_keep_running = false;
            Log.d(TAG, "Can't open Mic");
            if (ProductRef.isActRunning) {
                sendMessageToActivity(Message.obtain(null, MSG.AUDIO.ordinal(), 0));
            }
            return null;
        } else {
            if (ProductRef.isActRunning) {
                sendMessageToActivity(Message.obtain(null, MSG.AUDIO.ordinal(), 1));
            }
        }

        // Ends only when m_keep_running is cleared; each pass reads up to mInBytes.length samples
        // and runs both decoders on the same buffer, ajtDemo with an amplitude threshold of 5.
        while (ProductRef.m_keep_running) {
            mInRec.read(mInBytes, 0, mInBytes.length);
            readAudioData(mInBytes);
            ajtDemo(mInBytes, 5);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs after doInBackground returns, including the early return when the mic could not
        // start, so the recorder is released in every case; afterwards isRecStop reports true.
        Log.i(TAG, "onPostExecute");
        if (mInRec.getState() == AudioRecord.STATE_INITIALIZED) {
            mInRec.stop();
        }
        mInRec.release();
        mInRec = null;
        mInBytes = null;
    }

    @Override
    protected void onProgressUpdate(AJTSTATUS... status) {
        // Runs on the UI thread, so the 500 ms sleep in the TORESULT branch holds the UI thread
        // while it waits.
        super.onProgressUpdate(status);
        switch (status[0]) {
            case TOMEASURE:
                // Resets the reading fields only when entering the measure screen, so repeated
                // TOMEASURE codes leave a running measurement alone.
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
                // The first TORESULT on the measure screen saves the result and switches to the
                // result screen; any later TORESULT then sees another screen and only sets
                // AJT_STOP, so one measurement is saved once.
                if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                    ProductRef.cmd_status = CMD_STATUS.AJT_STOP;

                    SaveResult saveResult = new SaveResult(mContext);
                    saveResult.withDate(new Date(System.currentTimeMillis()));

                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();

                    try {
                        SystemClock.sleep(500);
                        ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                        SpeakVoice voice = new SpeakVoice(mContext);
                        voice.send(SurfaceDrawActivity.mServiceMessenger, STATUS.VOICE_RESULT);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                }
                break;
            case MEASUREING:
                // A received reading keeps the command state on reading real-time temperature.
                ProductRef.cmd_status = CMD_STATUS.AJT_READ_REALTIME_TEMP;
                break;
            default:
                break;
        }
    }

    /**
     * Accumulates half-bits across buffers and decodes one frame once at least 95 are held. Each
     * run of one sign is sized by getSampleLength and appended once or twice at its end; the
     * stored level is that of the sample ending the run, so 20 positive samples followed by a
     * negative one append a single 1.
     */
    private void ajtDemo(short[] pin, int delayTime) {
        int i = 0;
        int delay = delayTime;
        for (i = 0; i < pin.length; i++) {
            // Samples below the threshold are skipped without ending the current run.
            if (Math.abs(pin[i]) >= delay) {
                sample = pin[i] < 0 ? 1 : 0;
                if (sample == lastSample) {
                    countTwenty++;
                } else {
                    lastSample = sample;
                    // A run of 28 to 39 samples counts as two half-bits, 10 to 27 as one, and any
                    // other length adds nothing, though the counter still restarts.
                    if (getSampleLength() == 2) {
                        // 499 leaves room for both entries, so the 500-slot arrays never overflow;
                        // later half-bits are dropped until the buffer is cleared.
                        if (dataLength < 499) {
                            if (sample == 0) {
                                positionArray[dataLength] = countTwenty;
                                dataArray[dataLength++] = 0;
                                positionArray[dataLength] = countTwenty;
                                dataArray[dataLength++] = 0;
                            } else {
                                positionArray[dataLength] = countTwenty;
                                dataArray[dataLength++] = 1;
                                positionArray[dataLength] = countTwenty;
                                dataArray[dataLength++] = 1;
                            }
                        }
                    } else if (getSampleLength() == 1) {
                        if (dataLength < 500) {
                            if (sample == 0) {
                                positionArray[dataLength] = countTwenty;
                                dataArray[dataLength++] = 0;
                            } else {
                                positionArray[dataLength] = countTwenty;
                                dataArray[dataLength++] = 1;
                            }
                        }
                    }
                    countTwenty = 0;
                }
            }
        }
        // 95 half-bits is more than the 88 one preamble and frame need, so the search waits for a
        // fuller buffer before scanning.
        if (dataLength < 95) {
            return;
        }
        int j = 0;
        iCount = 0;
        finalArrayPosition = 0;
        Arrays.fill(finalDataArray, -1);

        //以20個單位尋找起始位元計數, dataLength - 33 不從此數字往後面找，避免index out of bounds
        for (j = 0; j < dataLength - 33; j++) {
            // A preamble is 11 pairs of (1,0), 22 half-bits, followed by a 0 at j+22; iCount
            // returns to 0 at the first failing pair.
            for (i = 0; i < 11; i = i + 1) {
                if (dataArray[j + i * 2] == 1 && dataArray[j + i * 2 + 1] == 0) {
                    iCount++;
                } else {
                    iCount = 0;
                    break;
                }
            }
            int count = iCount;
            Log.i("pop", "count:" + count + " dataarray:" + dataArray[j + 22]);
            if (count == 11 && dataArray[j + 22] == 0) {
                // The preamble and frame need 88 half-bits; keep an incomplete one for the next read.
                if (j + 88 > dataLength) {
                    System.arraycopy(dataArray, j, dataArray, 0, dataLength - j);
                    Arrays.fill(dataArray, dataLength - j, dataArray.length, -1);
                    dataLength = dataLength - j;
                    return;
                }
                // Pairs from j become bits, so the 11 preamble pairs fill finalDataArray 0 to 10
                // and the copy below takes the 33 frame bits from index 11; pairs (1,0), (0,1) and
                // (1,1) give 1, 0 and 3.
                oriPosition = j;
                while (finalArrayPosition < finalDataArray.length && oriPosition < dataArray.length - 1) {
                    if (dataArray[oriPosition] == dataArray[oriPosition + 1]) {
                        finalDataArray[finalArrayPosition++] = 3;
                    } else {
                        finalDataArray[finalArrayPosition++] = dataArray[oriPosition];
                    }
                    oriPosition = oriPosition + 2;
                }

                //取得需要解碼的資料bit
                System.arraycopy(finalDataArray, 11, frameBits, 0, 33);
                Log.i("robsunRec", "final: " + Arrays.toString(finalDataArray));
                Log.i("rob456", "Max j: " + dataLength);
                // A frame reaches dataFormat only when all three bytes pass framing and parity,
                // the response check reports data, and the command state is reading real-time
                // temperature.
                if (checkChenBoData(frameBits)) {
                    if (checkCommandResponse(frameBits)) {
                        if (ProductRef.cmd_status == CMD_STATUS.AJT_READ_REALTIME_TEMP) {
                            dataFormat(frameBits);
                        }
                    }
                }
                // Only the first preamble found is decoded per call.
                break;
            }
        }

        // After a decode, or when no preamble starts within the buffer, every held half-bit is
        // dropped and collection restarts empty.
        Arrays.fill(dataArray, -1);
        dataLength = 0;
    }

    /**
     * Reads byte 2 (bits 23 to 30) as the command type and adds the byte 0 and byte 1 values as
     * the response, then returns false for frames it handles as command replies and true for
     * frames to read as data.
     */
    private boolean checkCommandResponse(int[] str) {
        //驗證cmd status byte與cmd response byte是否正確
        int type = 0, response = 0;

        // Nibbles are rebuilt from single bits, high bits weighted 8, 4, 2, 1; type bits 1010 0000
        // give 0xa0.
        type = str[30] * 8 + str[29] * 4 + str[28] * 2 + str[27];
        type = type * 16 + str[26] * 8 + str[25] * 4 + str[24] * 2 + str[23];
        // The nibble sums equal byte0 + byte1; byte0 0x90 with byte1 0x00 gives 0x90, matching the
        // acknowledged-response check below.
        response = str[16] + str[17] * 2 + str[18] * 4 + str[19] * 8;
        response = (response + str[5] + str[6] * 2 + str[7] * 4 + str[8] * 8) * 16;
        response = response + str[12] + str[13] * 2 + str[14] * 4 + str[15] * 8
                + str[1] + str[2] * 2 + str[3] * 4 + str[4] * 8;
        if (Integer.toHexString(response).equals("90")) {
            Log.i("cmd", "type:" + Integer.toHexString(type));
            Log.i("cmd", "response:" + Integer.toHexString(response));
            /*
            a3:00: ajt_memo_Start
            a2:00: ajt_memo_Stop
            a1:00: ajt_memo_Close
            a0:00: ajt_memo_Open
            A4:00: ajt_unit_Conver_fah
            A5:XX: ajt_unit_Conver_cel_x1 (XX=temp_x1);
            A6:XX: ajt_unit_Conver_cel_x10 (XX=temp_x10);
            A7:00: ajt_bt_PIng
            A9:00: ajt_read_Temp
            AA:00: ajt_read_RealTimeTemp   => 無啟動ajt_mem_Open，response為0x90後，沒實施此命令
            a9:00: ajt_close_Power
            */
            switch (Integer.toHexString(type)) {
                case "a0":
                    ProductRef.cmd_status = CMD_STATUS.AJT_READ_REALTIME_TEMP;
                    // Sleeps 500 ms on the decoding thread before asking the UI thread to enter
                    // the measure screen, and no audio is read meanwhile.
                    SystemClock.sleep(500);
                    publishProgress(AJTSTATUS.TOMEASURE);
                    break;
                case "a1": //ajt_memo_Close，關閉體溫計電源，90回應表示有關閉過，才能再往下執行
                    ProductRef.cmd_status = CMD_STATUS.IDEL;
                    break;
                case "a2":
                case "a3":
                    if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) { // 量測斜波中斷後回到IDEL才被改，數值沒歸零 且 繼續量測
                        ProductRef.cmd_status = CMD_STATUS.AJT_START;
                    } else {
                        ProductRef.cmd_status = CMD_STATUS.AJT_STOP;
                    }
                    break;
                case "a4":
                case "a5":
                case "a6":
                    // The next unit command follows the current ProductRef.Scale setting.
                    ProductRef.cmd_status = ProductRef.Scale ? CMD_STATUS.AJT_UNITC : CMD_STATUS.AJT_UNITF;
                    break;
                case "a7":
                case "a8":
                    break;
                case "a9":
                    break;
                case "aa":

                    break;
                case "00": {
                    Log.i("cmd", "cmd0");
                }
                break;
                // Unlisted types are only logged; both this path and the listed ones return false.
                default:
                    Log.i("robsuncmd", "0type:" + Integer.toHexString(type));
                    return false;
            }
            // an acknowledged command response carries no measurement data
            return false;
        } else if (Integer.toHexString(response).equals("6a82")) {
            Log.i("cmd", "response:" + Integer.toHexString(response));
            Log.i("cmd", "type:" + Integer.toHexString(type) + " fail");
            return false;
        }
        // Any other response value, including a plain temperature frame, lets the caller go on to
        // dataFormat.
        return true;
    }

    /**
     * Builds a four-digit reading from frame bits, runs the stability timer, stores the reading in
     * both units and may end the measurement. The timer window comes from the kdbalance
     * preference: 0, 1 and 2 give 4000, 8000 and 16000 ms, and other values keep the last one.
     */
    private void dataFormat(int[] str) { //攝氏度 感測模組出fahrenheit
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
        }
        Log.i("rob456", "Data:" + Arrays.toString(str));
        int value;

        // Digits come from byte 1 high nibble, byte 1 low nibble and byte 0 high nibble, with bit
        // 23 adding 1000; bit 23 of 0 with nibbles 3, 6 and 5 gives 365.
        int temp10 = str[16] + str[17] * 2 + str[18] * 4 + str[19] * 8;
        int temp01 = str[12] + str[13] * 2 + str[14] * 4 + str[15] * 8;
        int temp001 = str[5] + str[6] * 2 + str[7] * 4 + str[8] * 8;
        value = (str[23] * 1000 + temp10 * 100 + temp01 * 10 + temp001);
        int cs1 = str[30];
        int cs2 = str[29];
        int cs3 = str[28];
        int cs4 = str[27];
        int cs5 = str[26];
        int cs6 = str[25];
        int cs7 = str[24];
        int cs8 = str[23];
        Log.i("cmd", "data:" + str[30] + "" + str[29] + "" + str[28] + "" + str[27] + "" + str[26] + "" + str[25] + "" + str[24] + "" + str[23]);
        if (lastValue == value && startTime == null)//第一次最末次
        {
            startTime = System.currentTimeMillis();
        } else if (lastValue == value && System.currentTimeMillis() > startTime + timeDuration) {
            publishProgress(AJTSTATUS.TORESULT);
        }

        if (lastValue != value) {
            startTime = null;
        }

        // These two values return after the timer check but before lastValue and the shared
        // reading fields change, so they are not shown.
        if (value == 708 || value == 1708) {
            return;
        }
        Log.i("rob789", "value: " + value + "    10:" + temp10 + " dig:" + temp01 + " dec:" + temp001 + " scale:" + str[24]);
        // Bit 24 chooses how the value is filed: 1 puts it in Systolic with KdFunc.TempC2F(value)
        // in Diastolic, 0 puts it in Diastolic with KdFunc.TempF2C(value) in Systolic.
        lastValue = value;
        ProductRef.Scale = str[24] == 1;     //資料解算數值正確
        if (ProductRef.Scale)
        {
            ProductRef.Systolic = value;  //temperature format convert
            ProductRef.Diastolic = KdFunc.TempC2F(value);
        } else {
            ProductRef.Diastolic = value;  //temperature format convert
            ProductRef.Systolic = KdFunc.TempF2C(value);
        }
        // The chosen unit is saved under kdunit so it persists outside this task.
        SharedPrefsUtil.putValue(mContext, "kdunit", ProductRef.Scale);
        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) { // 若有接收到資料，就執行動畫，前一個條件畫面不能移到背景
            publishProgress(AJTSTATUS.MEASUREING);
        }

        Log.i("cmd", "finish:" + str[26]);
        Log.i("cmd", "finish:" + Arrays.toString(str));
        // Bit 26 set ends the measurement at once, without waiting for the stability timer.
        if (str[26] == 1) {
            publishProgress(AJTSTATUS.TORESULT);
        }
    }

    /**
     * A streaming variant of the half-bit decoder that decodes as runs arrive rather than from a
     * filled buffer, using the same run fields and arrays as ajtDemo. Step 0 counts single-length
     * runs ended by a 1 and enters step 1 on a double-length run after exactly 11 of them ending
     * in a 0; step 1 turns each pair of half-bits into one bit.
     */
    private void BRReadChenBoCmd(short[] pin, int delayTime) {
        int i = 0;
        int delay = delayTime;
        for (i = 0; i < pin.length; i++) {
            if (Math.abs(pin[i]) >= delay) {
                sample = pin[i] < 0 ? 1 : 0;
                if (sample == lastSample) {
                    countTwenty++;
                } else {
                    lastSample = sample;
                    Log.i("BR789", String.format("counttwenty: %3d sample %d", countTwenty, sample));
                    switch (step) {
                        case 0:
                            // A single-length run ended by a 0 leaves iCount unchanged, and any
                            // double-length run resets it whether or not step 1 starts.
                            if (getSampleLength() == 1 && sample == 1) {
                                iCount++;
                            } else if (getSampleLength() == 2) {
                                // The double run closing the preamble already gives the first half
                                // of the first start bit, so dataArray[0] is 0 and writing
                                // continues at index 1.
                                if (iCount == 11 && sample == 0) {
                                    step = 1;
                                    dataArray[0] = 0;
                                    oriPosition = 1;
                                    finalArrayPosition = 0;
                                    Log.i("BR789", "go to step1");
                                }
                                iCount = 0;
                            }
                            break;
                        case 1:
                            // At most two half-bits are added before a pair is consumed, so
                            // oriPosition stays at 3 or below.
                            if (getSampleLength() == 1) {
                                dataArray[oriPosition++] = sample;
                            } else if (getSampleLength() == 2) {
                                if (sample == 0) {
                                    dataArray[oriPosition++] = 0;
                                    dataArray[oriPosition++] = 0;
                                } else {
                                    dataArray[oriPosition++] = 1;
                                    dataArray[oriPosition++] = 1;
                                }
                            }

                            // Pairs (0,1) and (1,0) give 0 and 1; equal halves abandon the frame
                            // and return to preamble search.
                            if (oriPosition >= 2) {
                                if (dataArray[0] == 0 && dataArray[1] == 1) {
                                    finalDataArray[finalArrayPosition++] = 0;
                                } else if (dataArray[0] == 1 && dataArray[1] == 0) {
                                    finalDataArray[finalArrayPosition++] = 1;
                                } else {
                                    Log.i("BR789", "波形解讀錯誤 finalArrayPosition: " + finalArrayPosition + " counttwenty: " + countTwenty);
                                    step = 0;
                                    Arrays.fill(finalDataArray, -1);
                                }
                                // A leftover third half-bit moves to the front so it starts the
                                // next pair.
                                dataArray[0] = dataArray[2];
                                oriPosition -= 2;

                                // Every 33 bits the frame is checked by checkChenBoData, with no
                                // result kept, and the search for a preamble begins again.
                                if (finalArrayPosition % 33 == 0) {
                                    System.arraycopy(finalDataArray, 0, frameBits, 0, 33);
                                    Log.i("BR789", "final: " + Arrays.toString(finalDataArray));
                                    checkChenBoData(frameBits);
                                    step = 0;
                                }
                            }
                            break;
                    }
                    countTwenty = 0;
                }
            }
        }
    }

    /**
     * Builds the mono 16-bit recorder; getMinBufferSize can return a negative error code, which
     * also falls below 17600 and gets the fixed 35200.
     */
    private void RecAudioInit() {
        mInBufSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING);
        if (mInBufSize < 17600) {
            mInBufSize = 35200;
        } else {
            mInBufSize *= 2;
        }
        mInRec = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, mInBufSize);
        // The read buffer holds as many samples as the recorder buffer has bytes: 35200 samples is
        // about 0.8 s at 44100 Hz.
        mInBytes = new short[mInBufSize];

        // Normal audio mode with the speakerphone off is set before recording starts.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * isHigh is the current sign, preStatus the sign of the last closed run, preCount that run's
     * length, and recBuf the long half-period lengths gathered since the last start bit.
     */
    private boolean isHigh = false;
    private boolean preStatus = false;
    private int preCount = 0;
    private ArrayList<Short> recBuf = new ArrayList<Short>();

    /**
     * Splits the signal into runs of one sign and hands each full period (the previous run plus
     * the one just ended) to decodeWave. A sign change only closes a run after more than 5
     * samples, so shorter glitches flip isHigh yet keep extending the current count.
     */
    private synchronized void readAudioData(short[] data) {
        for (int i = 0; i < data.length && ProductRef.m_keep_running; i++) {
            if (data[i] != 0) {
                mByteCount++;
                if (data[i] > 0) {
                    if (!isHigh && mByteCount > 5) {
                        // decodeWave runs only when the run closed before this one had the
                        // opposite sign, so both lengths it adds belong to one period.
                        if (preStatus)
                            decodeWave();
                        preCount = mByteCount;
                        mByteCount = 1;
                        preStatus = isHigh;
                    }
                    isHigh = true;
                } else if (data[i] < 0) {
                    if (isHigh && mByteCount > 5) {
                        if (!preStatus)
                            decodeWave();
                        preCount = mByteCount;
                        mByteCount = 1;
                        preStatus = isHigh;
                    }
                    isHigh = false;
                }
            }
        }
    }

    /**
     * Treats a period of 38 to 41 samples (about 1.1 kHz) as a start bit that closes a symbol, and
     * collects longer half-periods into recBuf between start bits. The symbol value is the summed
     * half-period length divided by one bit length and rounded; 5 marks a frame start and values
     * above 5 carry data.
     */
    private void decodeWave() {
        if (preCount + mByteCount > 37 && preCount + mByteCount < 42) { // startbit
            // Fewer than four lengths cannot give entries 2 and 3 for the bit length, so such a
            // symbol is dropped.
            if (recBuf.size() >= 4) {
                short bitNum = 0;
                for (Short a : recBuf) {
                    bitNum += a;
                }
                // Example: eight stored lengths of 80 sum to 640 with a bit length of 80, giving
                // 8, which reaches the frame handlers as 2 after they subtract 6.
                double bitLen = (recBuf.get(2) + recBuf.get(3)) / 2.0;
                double bits = bitNum / bitLen;
                int value = (int) Math.rint(bits);

                // For the KD product of type DTT, data symbols count only after a start marker and
                // any symbol below 5 drops the frame; other products start a frame on the first
                // data symbol as well.
                if (ProductRef.select_type == PID.KD.ordinal()
                        && KdRef.getProduct() == KdRef.PRODUCT.DTT) {
                    if (value > 5 && recLength >= 1)
                        recTempDataDtt(value);
                    else if (value == 5) {
                        recLength = 1;
                    } else {
                        recLength = 0;
                    }
                } else {
                    if (value > 5) {
                        if (recLength == 0)
                            recLength = 1;
                        recTempData(value);
                    } else if (value == 5) {
                        recLength = 1;
                    }
                }
            }
            recBuf.clear();
        } else if (mByteCount > 36) {
            if (preCount - mByteCount > 38) {
                recBuf.clear();
            }
            recBuf.add((short) mByteCount);
            if (mByteCount > 105) {
                recBuf.clear();
            }
        }
    }

    /**
     * Stores each symbol minus 6 in the slot named by recLength and checks its range: LCD digits
     * up to 9, INFO up to 7, LCD_HI up to 15, END exactly 0; an out-of-range symbol drops the
     * frame.
     */
    private void recTempDataDtt(int value) {
        value -= 6;
        mRecTmpBuffer[recLength] = value;
        switch (RecFrameDtt.values()[recLength++]) {
            case TYPE:
                mType = value;
                break;
            case LCD_1:
            case LCD_2:
            case LCD_3:
            case LCD_4:
                if (value > 9) {
                    recLength = 0;
                    return;
                }
                break;
            case INFO:
                if (value > 7) {
                    recLength = 0;
                    return;
                }
                break;
            case LCD_HI:
                if (value > 15) {
                    recLength = 0;
                    return;
                }
                break;
            case END:
                if (value != 0) {
                    recLength = 0;
                    return;
                }
                Log.i(TAG, Helper.getIntArrStr(mRecTmpBuffer));
                // A complete frame is sent only when slots 2, 3 and 4 are 1, 0 and 0, with mType
                // as arg1.
                if (ProductRef.isActRunning && mRecTmpBuffer[2] == 1 && mRecTmpBuffer[3] == 0
                        && mRecTmpBuffer[4] == 0) {
                    Message msg = Message.obtain(null, MSG.ECODER.ordinal(), mType, 0);
                    Bundle bundle = new Bundle();
                    // The message carries slots 0 and 1 and slots 5 to 11, nine values that leave
                    // the shared buffer.
                    int[] recData = new int[9];
                    System.arraycopy(mRecTmpBuffer, 0, recData, 0, 2);
                    System.arraycopy(mRecTmpBuffer, 5, recData, 2, 7);
                    bundle.putIntArray(ARG_REC_DATA, recData.clone());
                    msg.setData(bundle);
                    sendMessageToActivity(msg);
                }
                // Each completed END slot returns to the no-frame state, whether the frame was
                // sent or not.
                recLength = 0;
                break;
        }
    }

    /**
     * Fills type and three digit slots from successive symbols minus 6; a type of 13 or more or a
     * digit of 10 or more restarts the frame.
     */
    private void recTempData(int value) {
        value -= 6;
        FRAME frm = FRAME.values()[recLength];
        switch (frm) {
            case TYPE:
                if (value < 13) {
                    mRecTmpBuffer[recLength] = value;
                    mType = value;
                    recLength++;
                } else {
                    recLength = 0;
                }
                break;
            case DATA_100:
            case DATA_10:
            case DATA_1:
                if (value < 10) {
                    mRecTmpBuffer[recLength] = (value % 10);
                    recLength++;
                } else {
                    recLength = 0;
                }
                break;
            case END:
                Log.i(TAG, Helper.getIntArrStr(mRecTmpBuffer));
                // A non-zero END symbol leaves recLength on the END slot, so the next symbol is
                // tested as END again.
                if (value != 0)
                    break;

                // Slots 2 to 4 form a three-digit number; 1, 2 and 0 give 120.
                int data = mRecTmpBuffer[2] * 100 + mRecTmpBuffer[3] * 10 + mRecTmpBuffer[4];

                if (mType == 0) { //Armpit Temperature
                    mMaxPresureData = Math.max(mMaxPresureData, data);

                    // For type 0 frames a drop of more than 35 below the highest value sends an
                    // extra HEARTBEAT message with arg2 of 1; with a maximum of 120, a value of 80
                    // triggers it because 115 is below 120.
                    if ((data + 35) < mMaxPresureData) {
                        if (ProductRef.isActRunning)
                            sendMessageToActivity(Message.obtain(null, MSG.ECODER.ordinal(),
                                    DTYPE.HEARTBEAT.ordinal(), 1));
                    }
                }
                if (ProductRef.isActRunning) {
                    // Every complete frame is also sent with mType as arg1 and the number as arg2.
                    sendMessageToActivity(Message.obtain(null, MSG.ECODER.ordinal(), mType, data));
                }
                recLength = 0;
                break;
        }
    }

    private void sendMessageToActivity(Message msg) {
        try {
            mActivityMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true before any recorder exists, after onPostExecute releases it, or while its
     * recording state is AudioRecord.RECORDSTATE_STOPPED, whose value is 1.
     */
    public boolean isRecStop() {
        if (mInRec == null)
            return true;
        return mInRec.getRecordingState() == 1;
    }

    /**
     * Sizes the current run: 10 to 27 samples is one half-bit, 28 to 39 two, and anything else 0,
     * which the callers ignore.
     */
    private int getSampleLength() {
        Log.i("robdebug", String.format("counttwenty: %3d bytesPkg %d j = %3d", countTwenty, sample, dataLength));
        if (countTwenty > 9 && countTwenty < 28) {
            return 1;
        }
        else if (countTwenty >= 28 && countTwenty < 40) {
            return 2;
        }
        return 0;
    }

    /**
     * Splits the frame into groups of 11 and checks each for a 0 start bit, a 1 stop bit and bit 9
     * equal to the sum of bits 1 to 8 modulo 2; a 3 from an unequal pair can fail these checks.
     */
    private boolean checkChenBoData(int[] chenbostr) {
        int oneFrameLength = 11;
        int frameBits[] = new int[oneFrameLength];

        boolean flag = true;
        //拆解成11個為一組，驗證是否都正確
        for (int i = 0; i < chenbostr.length / 11; i++) {
            // All groups are checked and logged even after an earlier failure; the result is false
            // if any check failed.
            System.arraycopy(chenbostr, (i * 11), frameBits, 0, 11);
            if (frameBits[0] != 0) {
                Log.i("BR789", String.format("error %d start is not 0", i));
                flag = false;
            }
            if (frameBits[10] != 1) {
                Log.i("BR789", String.format("error %d end is not 1", i));
                flag = false;
            }
            if (frameBits[9] != (frameBits[1] + frameBits[2] + frameBits[3] + frameBits[4] + frameBits[5] + frameBits[6] + frameBits[7] + frameBits[8]) % 2) {
                Log.i("BR789", String.format("error %d checkSum is not %d", i, frameBits[9] == 1 ? 0 : 1));
                flag = false;
            }
        }
        return flag;
    }
}
