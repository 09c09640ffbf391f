/*
 * Runs in the background to watch for a wired headset and to exchange Messenger messages with a
 * bound activity, driving audio recording, spoken results, sounds, SMS and server uploads.
 * onCreate starts a worker thread whose handler takes the activity's requests one at a time, plus
 * a pool task that polls the headset every 500 ms. Binding starts an 800 ms timer that reports the
 * idle countdown and starts a recording task once a headset is in; after unbinding the timer runs
 * for up to two more ticks before stopping. Outgoing messages go through sendMessageToActivity,
 * which buffers them until an activity registers its reply messenger. Much of the shared state is
 * in ProductRef static flags that the tasks poll to start and stop one another.
 */
package evvavik.ou21010518;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Log;

import com.evvavik.dev.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import evvavik.DTYPE;
import evvavik.FRAME;
import evvavik.LANGUAGE;
import evvavik.MSG;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpRef;
import evvavik.lang.decode.ArType;
import evvavik.lang.decode.DeType;
import evvavik.lang.decode.En;
import evvavik.lang.decode.EnType;
import evvavik.lang.decode.EsType;
import evvavik.lang.decode.FrType;
import evvavik.lang.decode.IdType;
import evvavik.lang.decode.ItType;
import evvavik.lang.decode.KoType;
import evvavik.lang.decode.LangCountry;
import evvavik.lang.decode.PtType;
import evvavik.lang.decode.RuType;
import evvavik.lang.decode.ThType;
import evvavik.lang.decode.TrType;
import evvavik.lang.decode.TwType;
import evvavik.lang.decode.VnType;
import evvavik.lang.decode.ZhType;
import evvavik.pub.AudioCmdTask;
import evvavik.pub.AudioRecTaskGrad;
import evvavik.pub.RollbarSetup;
import evvavik.pub.ServerTask;
import evvavik.pub.VoiceTask;
import evvavik.util.NotificationUtils;

public class MyService extends Service {
    private final String TAG = "MyService";

    /**
     * Bound to mWorkerThread's looper in onCreate, so every activity request runs on that one
     * thread and a slow case delays all later messages.
     */
    private Handler mServiceHandler = null;
    private WorkerThread mWorkerThread = null;
    /**
     * Static. mMessenger is what onBind hands out; mActivityMessenger is the reply channel set by
     * REGISTER_ACTIVITY and cleared in onUnbind.
     */
    private static Messenger mMessenger, mActivityMessenger;
    private static Resources res;
    /**
     * Last headset state reported to the activity; a DETECT message goes out only when curStatus
     * differs from it.
     */
    private boolean preStatus;
    private boolean handSetDetect = false;
    /**
     * True only while a wired headset is plugged in and the activity is running; HandSetTask
     * rewrites it every 500 ms.
     */
    private boolean curStatus = false;
    /**
     * Copied from audioRecTaskGrad on each timer tick, and true when no task exists; SEND_COMMAND
     * is ignored while it is true.
     */
    private boolean isRecStop = true;

    /**
     * Replaced by a new Timer each time onBind or onRebind starts ticking, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer mTimer = new Timer(true);
    private TimerTask mTimerTask = null;
    /**
     * busBusy counts 800 ms ticks since the device was last seen busy, restSec is the idle limit
     * sent by the activity (-1 until then), and rec_length is the frame slot the decoder fills
     * next, with 0 meaning no frame is open.
     */
    private int busBusy = 0, restSec = -1, rec_length = 0;
    private AudioManager amAudioManager;
    /**
     * Holds messages produced while no activity messenger is registered; guarded by the MyService
     * monitor and flushed by REGISTER_ACTIVITY.
     */
    private List<Message> mMessagesBuffer = new ArrayList<>();
    /**
     * playlist holds raw resource ids for English speech and str_playlist holds file paths for
     * other languages; both are cleared and refilled before each spoken result.
     */
    int[] resultShow ,  playlist = new int[20] ;
    String[] str_playlist = new String[20] ;
    LANGUAGE language ;
    protected static int protocolType;
    private Handler mHandler;
    public String smsAddress;
    /**
     * Set by onUnbind and cleared by onBind and onRebind; while it is set, the timer counts
     * actPauseCount and stops itself on its second tick.
     */
    private  static  boolean isActPause ;
    private static int actPauseCount ;
    /**
     * Scanning Bluetooth
     **/
    private static final long SCAN_PERIOD = 10000;
    static public BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    /***
     * recording
     * **/
    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    AudioRecTaskGrad audioRecTaskGrad ;
    /**
     * GRAD
     * **/
    private int m_in_buf_size;
    /**
     * 16-bit PCM samples, half as many entries as m_in_buf_size has bytes.
     */
    private short[] m_in_bytes; // 方式一
    /**
     * Nonzero samples since the last counted sign change; shared by the decoder methods of
     * AudioRecTask.
     */
    private int byteCount = 0;
    private android.media.AudioRecord m_in_rec = null;
    ArrayList<Double> receviveList = new ArrayList<>();
    final  int  learnningSize = 50 ;
    private MediaPlayer mPlayer ;

    /**
     * English encoder, looked up by LANGUAGE ordinal in the ENIGISH branches.
     */
    LangCountry [] countryLanguage = new LangCountry[]{new En()};
    /**
     * Encoders for downloaded voice packs, indexed by the stored download_language value; ZhType
     * sits at both index 1 and index 11.
     */
    LangCountry [] otherCountryLanguage = new LangCountry[]{new EnType(),new ZhType() , new DeType() ,new FrType(), new ArType() , new PtType() , new EsType() , new ItType(),
                                                      new IdType() ,new VnType(),new ThType() ,new ZhType(),new TrType(),new RuType(), new KoType(),new TwType()};


    /**
     * The worker thread must exist before mMessenger, because the messenger wraps a handler on its
     * looper. The current music volume is kept in ProductRef.MediaVolume. HandSetTask, started
     * last, keeps running on the pool until onDestroy clears handSetDetect.
     */
    public void onCreate() {
        super.onCreate();
        NotificationUtils.getInstance(this).createChannel2StartService(this);
        RollbarSetup.init(this);
        amAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mWorkerThread = new WorkerThread("Service Worker");
        mServiceHandler = new ServiceHandler(mWorkerThread.getLooper());
        mMessenger = new Messenger(mServiceHandler);
        res = MyService.this.getResources();
        ProductRef.MediaVolume = amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        new HandSetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Only builds the task; the caller schedules it on a fresh Timer. Each tick sends restSec -
     * busBusy as arg1 of TIMER and then increments busBusy, so with restSec 60 and busBusy 0 the
     * activity sees 60, 59, 58 and so on.
     */
    private void timerTaskStart() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (ProductRef.isActRunning) {
                    sendMessageToActivity(Message.obtain(null, MSG.TIMER.ordinal(), restSec - busBusy, 0, curStatus));
                    busBusy++;
                    // With no task created yet, this reads as stopped.
                    isRecStop =  audioRecTaskGrad != null ? audioRecTaskGrad.isRecStop() : true ;

                    // A new recording task starts only when a headset is present, the previous
                    // task has finished, voice playback has stopped, no AudioRecTask loop runs,
                    // and an activity can receive its messages. This re-arms recording on the
                    // first tick after it ends.
                    if (curStatus && isRecStop && ProductRef.VoiceTaskStop && !ProductRef.m_keep_running && mActivityMessenger != null){
                        audioRecTaskGrad = new AudioRecTaskGrad(getApplicationContext(),mActivityMessenger);
                        audioRecTaskGrad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // Grace period after onUnbind: the first paused tick only raises actPauseCount
                    // to 1, and the second cancels the timer and marks the activity as not
                    // running. A rebind before then resets the count and keeps the same timer.
                    if (isActPause) { // 给背景 BIND 一定时间.
                        if (actPauseCount > 0) {
                            mTimer.cancel();
                            ProductRef.isActRunning = false;
                            isActPause = false;
                            actPauseCount = 0;
                        }
                        actPauseCount++;
                    }
                }
            }
        };


    }


    /**
     * Clears the ProductRef flags first so that the recording and command loops polling them end,
     * then cancels the timer and task. handSetDetect = false ends HandSetTask at its next 500 ms
     * check.
     */
    public void onDestroy() {
        stopForeground(true);
        ProductRef.m_keep_running = false;
        ProductRef.isActRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mWorkerThread.quit();
        if (ProductRef.cmdTaskisAlive)
            ProductRef.keepRunCmdTask = false;
        handSetDetect = false;
        super.onDestroy();
    }


    /**
     * Headset polling loop on the thread pool, running from onCreate until handSetDetect is
     * cleared.
     */
    private class HandSetTask extends AsyncTask<Void, Integer, Void> {
        int out_Count = 0;

        /**
         * Runs on the main thread before the loop, so both states start as disconnected and the
         * first plugged-in poll counts as a change.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            preStatus = false;
            curStatus = false;
            handSetDetect = true;
        }


        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("HandSetTask");

            while (handSetDetect) {
                if (amAudioManager.isWiredHeadsetOn()) {
                    // A plugged headset counts only while the activity is running; otherwise it
                    // reads as disconnected.
                    curStatus = ProductRef.isActRunning ? true : false;
                } else {
                    curStatus = false;
                }
                // preStatus only advances when a report is sent, so a change made while no
                // activity runs is reported later only if the state still differs once one does.
                if (ProductRef.isActRunning && preStatus != curStatus) {
                    preStatus = curStatus;
                    sendMessageToActivity(Message.obtain(null, MSG.DETECT.ordinal(), curStatus));
                    if (curStatus) {
                        // Plugging in restarts the idle count.
                        busBusy = 0;
                    }
                }
                // On every poll without a headset, the decoder frame is dropped, the AudioRecTask
                // read loop is told to end, and any running command task is told to stop.
                if(!curStatus){
                    rec_length = 0 ;
                    ProductRef.m_keep_running = false;
                    if (ProductRef.cmdTaskisAlive)
                        ProductRef.keepRunCmdTask = false;
                }
                SystemClock.sleep(500);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    /**
     * Starts the ticking only if no activity is marked running, with an 800 ms first delay and
     * period; a bind during the pause grace period just clears the pause.
     */
    @Override
    public IBinder onBind(Intent intent) {
        actPauseCount = 0;
        if (!ProductRef.isActRunning) {
            ProductRef.isActRunning = true;
            timerTaskStart();
            mTimer = new Timer(true);
            mTimer.schedule(mTimerTask, 800, 800);
        }
        isActPause = false ;
        return mMessenger.getBinder();
    }

    /**
     * Returning true makes the system call onRebind rather than onBind when an activity binds
     * again; with the messenger cleared, later messages go to the buffer.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        actPauseCount = 0;
        isActPause = true ;
        mActivityMessenger = null;
        return true;
    }

    /**
     * Same as onBind, but with a 10 ms first delay so that the countdown resumes almost at once.
     */
    @Override
    public void onRebind(Intent intent) {
        actPauseCount = 0;
        if (!ProductRef.isActRunning) {
            ProductRef.isActRunning = true;
            timerTaskStart();
            mTimer = new Timer(true);
            mTimer.schedule(mTimerTask, 10, 800);
        }
        isActPause = false ;
        super.onRebind(intent);
    }








    /**
     * Records the microphone and decodes a signal whose symbols are carried in the lengths of its
     * sign runs, turning them into frames of a type and a three-digit value that go to the
     * activity as ECODER messages. Recording runs until ProductRef.m_keep_running is cleared, for
     * example by HandSetTask when the headset is unplugged.
     */
    private class AudioRecTask extends AsyncTask<Void, Integer, Void> {
        /**
         * isHigh is the sign of the current run, preStatus is the isHigh value at the last counted
         * edge, and preCount is the length of the previous run.
         */
        private boolean isHigh = false, preStatus = false;
        private int preCount = 0;
        private ArrayList<Short> recBuf = new ArrayList<Short>();
        /**
         * Holds one frame's values, indexed by rec_length; END reads the digits from indices 2 to
         * 4.
         */
        int[] rec_tmp_buffer = new int[9];
        public int max_presure_data, rec_data, type;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RecAudioInit();
            ProductRef.m_keep_running = true;
            max_presure_data = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {

            m_in_rec.startRecording();
            // If recording did not start, the loop flag is cleared and AUDIO with 0 tells the
            // activity; 1 means recording began.
            if (m_in_rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                ProductRef.m_keep_running = false;
                if (ProductRef.isActRunning)
                    sendMessageToActivity(Message.obtain(null, MSG.AUDIO.ordinal(), 0));

                return null;
            } else {
                if(ProductRef.isActRunning)
                    sendMessageToActivity(Message.obtain(null, MSG.AUDIO.ordinal(), 1));
            }

            // Blocking reads of a full buffer. m_keep_running is also checked for each sample in
            // readAudioData_new, so a stop takes effect partway through a buffer.
            while (ProductRef.m_keep_running) {
                m_in_rec.read(m_in_bytes, 0, m_in_bytes.length);
                readAudioData_new(m_in_bytes);
            }

            return null;
        }



        /**
         * Uses 35200 bytes when the platform minimum is below 17600, otherwise twice the minimum:
         * a minimum of 8000 gives 35200 and 20000 gives 40000. That is at least 17600 samples,
         * about 0.4 s of mono audio at 44100 Hz.
         */
        private void RecAudioInit() {
            m_in_buf_size = android.media.AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
            if (m_in_buf_size < 17600) {
                m_in_buf_size = 35200;
            } else {
                m_in_buf_size = m_in_buf_size * 2;
            }

            m_in_rec = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, m_in_buf_size);
            // Two bytes per 16-bit sample, so 35200 bytes give 17600 shorts.
            m_in_bytes = new short[m_in_buf_size / 2]; // 方式一
            amAudioManager.setMode(AudioManager.MODE_NORMAL);
            amAudioManager.setSpeakerphoneOn(false);
        }


        /**
         * Called at a counted edge, when preCount + byteCount is the length in samples of the two
         * runs just ended. A pair of 38 to 41 samples acts as a marker that turns the runs
         * collected in recBuf since the last marker into one symbol. Any other run longer than 36
         * samples is collected; a run shorter than the previous one by more than 38, or a run over
         * 105, discards the collection.
         */
        private void decodeWave_new() {


            if (preCount + byteCount > 37 && preCount + byteCount < 42) {
                if (recBuf.size() >= 4) {
                    int meanVal = 0, _bit = 0;

                    for (Short rec : recBuf) {
                        meanVal += rec;
                    }
                    // The symbol is the sum of the collected lengths divided by the mean of
                    // entries 2 and 3, then rounded: eight entries of 40 give 320 / 40 = 8.
                    meanVal = (int) Math.rint((double) meanVal / ((recBuf.get(2) + recBuf.get(3)) / 2.0));
                    _bit = meanVal;


                    // Symbols above 5 carry data (value minus 6) and open a frame if none is open;
                    // exactly 5 restarts the frame at slot 1; smaller symbols are dropped.
                    if (_bit > 5 ) {
                        rec_length = (rec_length != 0) ? rec_length : 1;
                        recTempData(_bit);
                    } else if (_bit == 5) {
                        rec_length = 1;
                    }



                }
                recBuf.clear();
            } else if (byteCount > 36) {

                if (preCount - byteCount > 38) {
                    recBuf.clear();
                }

                recBuf.add((short) byteCount);
                if (byteCount > 105) {
                    recBuf.clear();
                }
            }
        }

        /*
 *  模拟Thread s
 *  wave data
 * */
        private synchronized void readAudioData_new(short[] inArray) {
            // Zero samples are skipped without being counted. A sign change counts as an edge only
            // after more than five nonzero samples, so shorter runs merge into the next one.
            // decodeWave_new runs only when preStatus shows the previous counted edge went the
            // other way. byteCount restarts at 1 because the current sample already belongs to the
            // new run.
            for (int i = 0; i < inArray.length; i++) {
                if (!ProductRef.m_keep_running) {
                    break;
                }
                if (inArray[i] == 0)
                    continue;

                byteCount++;

                if (inArray[i] > 0) {
                    if (!isHigh && byteCount > 5) {
                        if (preStatus) { // - 結束時 byteCount 清空
                            decodeWave_new();
                        }
                        preCount = byteCount;
                        byteCount = 1;
                        preStatus = isHigh; // 存檔給結束時判斷.
                    }
                    isHigh = true;
                } else if (inArray[i] < 0) {
                    if (isHigh && byteCount > 5) {
                        if (!preStatus) { // - 開始時 byteCount 清空
                            decodeWave_new();
                        }
                        preCount = byteCount;
                        byteCount = 1;
                        preStatus = isHigh; // 存檔給結束時判斷.
                    }
                    isHigh = false;
                }
            }
        }


        /**
         * The FRAME constant at ordinal rec_length decides the check: TYPE accepts 0 to 10 and the
         * digit slots 0 to 9, and a larger value drops the frame by resetting rec_length to 0. At
         * END only 0 completes the frame; any other value leaves it waiting at END.
         */
        private void recTempData(int _bit) {
            int bitData = _bit - 6;
            switch (FRAME.values()[rec_length]) {
                case TYPE:
                    if (bitData < 11) {
                        rec_tmp_buffer[rec_length] = bitData;
                        type = bitData;
                        rec_length++;
                    } else {
                        rec_length = 0;
                    }
                    break;
                case DATA_1:
                case DATA_10:
                case DATA_100:
                    if (bitData < 10) {
                        rec_tmp_buffer[rec_length] = (bitData % 10);
                        rec_length++;
                    } else {
                        rec_length = 0;
                    }
                    break;
                case END:
                    if (bitData == 0) {
                        // hundreds, tens and units digits of the frame
                        rec_data = rec_tmp_buffer[2] * 100 + rec_tmp_buffer[3] * 10
                                + rec_tmp_buffer[4];
                        // For type 0 the largest value so far is kept, and a value more than 35
                        // below it (110 after a peak of 150, since 145 < 150) also sends an ECODER
                        // HEARTBEAT message with arg2 1.
                        if (type == 0) {
                            max_presure_data = rec_data > max_presure_data ? rec_data : max_presure_data;
                            if (rec_data + 35 < max_presure_data && ProductRef.isActRunning) {
                                sendMessageToActivity(Message.obtain(null, MSG.ECODER.ordinal(), DTYPE.HEARTBEAT.ordinal(), 1));
                            }
                            busBusy = 0; // 量測氣囊中，就當裝置使用中.
                        }
                        if (ProductRef.isActRunning)
                            sendMessageToActivity(Message.obtain(null, MSG.ECODER.ordinal(), type, rec_data));
                        rec_length = 0;
                    }

                    break;
            }


        }


        /**
         * Runs on the main thread after the loop ends, including the early return when recording
         * never started, and releases the recorder so that a later task can create its own.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            m_in_rec.stop();
            m_in_rec.release();
            m_in_rec = null;
            m_in_bytes = null;

        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, passing a null
     * intent; the intent is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    /**
     * Handles the activity's requests on the worker thread, chosen by STATUS ordinal in msg.what;
     * a case that sleeps or loops holds up every later request.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (STATUS.values()[msg.what]) {
                case REGISTER_ACTIVITY:
                    // The activity sends its reply messenger, with an Integer protocol type in
                    // obj.
                    mActivityMessenger = msg.replyTo;
                    protocolType = (int) msg.obj;
                    // Uses the same monitor as sendMessageToActivity, so no other thread can add
                    // to the buffer while it is drained and replaced.
                    synchronized (MyService.this) {
                        for (Message m : mMessagesBuffer) {
                            Log.i(TAG, "Pop mMessagesBuffer " + m);
                            sendMessageToActivity(m);
                        }
                        mMessagesBuffer = new ArrayList<Message>();
                    }
                    if (ProductRef.isActRunning) {
                        sendMessageToActivity(Message.obtain(null, MSG.REG.ordinal()));
                    }
                    break;
                case HANDSET_QUERY:
                    // Both values feed the countdown: restSec - busBusy is what the next TIMER
                    // message reports.
                    restSec = msg.arg1;
                    busBusy = msg.arg2;
                    if (ProductRef.isActRunning)
                        sendMessageToActivity(Message.obtain(null, MSG.DETECT.ordinal(), curStatus));
                    break;
                case AUDIO_IDEL_TIME:
                    restSec = msg.arg1;
                    busBusy = msg.arg2;
                    break;

                case VOICE_RESULT: // SEND Complete Voice
                    // obj is the int[] of result values, arg1 selects the product by PID ordinal
                    // and arg2 the language; the chosen builder fills playlist or str_playlist
                    // before VoiceTask plays them.
                    resultShow = (int[]) msg.obj;
                    PID _pid =  PID.values()[msg.arg1];
                    language = LANGUAGE.values()[msg.arg2];
                  switch (_pid){
                      case KP:
                          kpResultVoice(language , 0);
                          break;
                      case KI:
                      case KE:
                      case KD:
                          kiResultVoice(language);
                          break;  
                        case KG:
                            kgResultVoice(language);
                            break;
                  }

                    VoiceTask _task = new VoiceTask(getApplicationContext(),playlist,str_playlist);
                   _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,300);
                   break;
                case VOICE_RESULT_AGO: // SEND 31
                    resultShow = (int[]) msg.obj;
                    language = LANGUAGE.values()[msg.arg2];
                   // Like VOICE_RESULT for KP, but with offset 3, so the encoder gets codes 4 to 6
                   // instead of 1 to 3.
                   kpResultVoice(language,3);
                    VoiceTask _taskago = new VoiceTask(getApplicationContext(),playlist,str_playlist);
                    _taskago.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1200);
                    break;
                case VOICE_BEEP:
                    // Blocks the worker thread until the beep ends, then for 100 ms more.
                    ringtone(getApplicationContext(),R.raw.beep);
                    SystemClock.sleep(100);
                    break;
                case VOICE_STOP:
                    ProductRef.VoiceTaskStop = true ;
                    break;
                case LOCK_DIDADI:
                    // Replays the sound on the worker thread, busy-waiting while it plays and
                    // pausing 500 ms after each start. The loop leaves at the first check that
                    // finds ProductRef.VoiceTaskStop false, and any exception just ends the case.
                    try {
                        Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.didadi);
                        Ringtone mRingtonePlayer = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        while (true){
                            if(mRingtonePlayer.isPlaying())
                                continue;
                            mRingtonePlayer.play();
                            SystemClock.sleep(500);
                            if(!ProductRef.VoiceTaskStop){
                                ProductRef.VoiceTaskStop = false;
                                break;
                            }

                        }
                    }catch (Exception e){
                    }
                    break;

                case LOCK_BEEP:
                    try {
                        Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.beep);
                        Ringtone mRingtonePlayer = RingtoneManager.getRingtone(getApplicationContext(), notification);

                        // Spins while this new Ringtone reports playing, then starts it once
                        // without waiting for it to end.
                        while(mRingtonePlayer.isPlaying()){

                        }
                        mRingtonePlayer.play();
                    }catch (Exception e){
                    }
                    break;
                case STOP_COMMAND:
                    if (ProductRef.cmdTaskisAlive)
                        ProductRef.keepRunCmdTask = false;
                    break;

                case SEND_COMMAND:
                    // Commands are accepted only while the recording task runs, as last sampled by
                    // the timer.
                    if(isRecStop) return;

                    // Only one command task runs at a time. The same command again is ignored; a
                    // different one only asks the running task to stop and must be sent again once
                    // it has ended.
                    if (ProductRef.cmdTaskisAlive){
                        if(ProductRef.preCmd == msg.arg1){
                            return;
                        }else{
                            ProductRef.keepRunCmdTask = false;
                        }
                        break;
                    }
                    AudioCmdTask cmdTask = new AudioCmdTask(getApplicationContext(), res, amAudioManager);
                    // arg1, arg2 and the Integer in obj are passed to the task in that order.
                    cmdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.arg1, msg.arg2, (Integer) msg.obj);
                    break;

                case SET_SMS:
                    smsAddress = (String) msg.obj;
                    break;
                case SEND_SMS:
                    // SEND_SMS is dropped until SET_SMS has supplied an address.
                    if(smsAddress !=null)
                    sendSMSByIntent(smsAddress , (String)msg.obj);

                    break;


                case VOICE_LANG_SET:
                    // Clears both lists so that only the sample clip set below is played.
                    for(int i = 0 ; i < playlist.length ; i ++ ) {
                        playlist[i] = 0;
                        str_playlist[i]= null;
                    }
                    switch (LANGUAGE.values()[msg.arg1]){ // 0 設定統一只存英語語音檔案
                        case ENIGISH:
                            TypedArray _ta =    getResources().obtainTypedArray(R.array.DEFAULT_VOICE);
                            // Indexes DEFAULT_VOICE by arg1, which in this branch is the ENIGISH
                            // ordinal.
                            playlist[0] = _ta.getResourceId(msg.arg1 , 0);
                            _ta.recycle();
                            ProductRef.voiceMode = false ;
                            break;
                        default:
                            // Other languages play 999.mp3 from the language's numbered folder, so
                            // arg1 3 gives rawFileDir + "/3/999.mp3".
                            str_playlist[0] = ProductRef.rawFileDir +"/"+msg.arg1 +"/"+ "999.mp3";
                            ProductRef.voiceMode = true ;
                            System.out.println(str_playlist[0]);
                            break;
                    }

                    // Ends any AudioRecTask read loop and clears the voice stop flag before the
                    // sample clip plays.
                    ProductRef.m_keep_running = false ;
                    ProductRef.VoiceTaskStop = false;
                    VoiceTask _testTask = new VoiceTask(getApplicationContext(),playlist,str_playlist);
                    _testTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,9);
                    break;
                case SET_PROTOCOL:
                    protocolType = msg.arg1;
                    break;
                case SEND_TO_SERVER:
                    ConnectivityManager connMgrkp = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfokp = connMgrkp.getActiveNetworkInfo();

                    // Outcomes go back as NETWORK arg1: 0 for no usable network, 1 for no selected
                    // server slot, 3 for a selected slot whose address is not an http or https
                    // URL.
                    if (networkInfokp != null && networkInfokp.isAvailable()) {
                        int uploadCount = 0;
                        // Checks five server slots. Each selected slot counts toward uploadCount
                        // even when its URL is rejected, and each valid slot gets its own
                        // ServerTask with the URL, the value stored under server_names[i] and the
                        // XML body.
                        for(int i = 0 ; i < 5 ; i ++) {
                            if (SharedPrefsUtil.getValue(getApplicationContext(),SharedPrefsUtil.server_select[i],false)) {
                                String servername = SharedPrefsUtil.getValue(getApplicationContext(),SharedPrefsUtil.server_items[i],null) ;
                                String getPasswd = SharedPrefsUtil.getValue(getApplicationContext(),SharedPrefsUtil.server_names[i],null);

                                if (validateHTTP_URI(servername)) {
                                    new ServerTask(mActivityMessenger).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, servername, getPasswd, KpXmlStr());
                                } else {
                                    if (ProductRef.isActRunning)
                                        sendMessageToActivity(Message.obtain(null, MSG.NETWORK.ordinal(), 3, 0));
                                }
                                uploadCount++ ;
                            }
                        }
                        if(uploadCount == 0)
                            if (ProductRef.isActRunning)
                                sendMessageToActivity(Message.obtain(null, MSG.NETWORK.ordinal(), 1, 0));

                    } else {
                        if (ProductRef.isActRunning)
                            sendMessageToActivity(Message.obtain(null, MSG.NETWORK.ordinal(), 0, 0));
                    }
                    break;
            }
        }
    }


    /**
     * Called from the timer, HandSetTask, recording and handler threads, so it is synchronized
     * with the buffer drain in REGISTER_ACTIVITY. With no messenger the message waits for the next
     * registration; on a RemoteException the error is only printed and that message is lost.
     */
    private synchronized void sendMessageToActivity(Message msg) {
        try {
            if (mActivityMessenger != null) {
                mActivityMessenger.send(msg);
            } else {
                mMessagesBuffer.add(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static boolean validateHTTP_URI(String uri) {
        URL url;
        try {
            url = new URL(uri);
        } catch (Exception e1) {
            return false;
        }
        return "https".equals(url.getProtocol()) || "http".equals(url.getProtocol());
    }


    /**
     * Builds the upload body from the latest results in KpRef and ProductRef. Ipd becomes true or
     * false from resultIPD == 1, and MeasureDate joins the date and the time zone with a space.
     */
    private String KpXmlStr() {
        return "<Request><Body>" +
                "<Username> Guest </Username>" +
                "<HisId>" + ProductRef.NHIStr + "</HisId>" +
                "<Birthday>" + ProductRef.BirthStr + "</Birthday>" +
                "<Gender>1</Gender>" +
                "<Systolic>" + KpRef.resultSystonic + "</Systolic>" +
                "<Diastolic>" + KpRef.resultDiastonic + "</Diastolic>" +
                "<Pulse>" + KpRef.resultHeartrate + "</Pulse>" +
                "<Ipd>" + (KpRef.resultIPD == 1) + "</Ipd>" +
                "<MeasureDate>" + ProductRef.resultDate + " " + KpRef.resultTimeZone + "</MeasureDate>" +
                "<DeviceType>Bmp</DeviceType>" +
                "<DeviceId>1</DeviceId>" +
                "</Body></Request>";
    }

    /**
     * Codes kp_p+1 to kp_p+3 announce resultShow[0] to resultShow[2]. Each encoder call starts at
     * the index returned by the previous one, so the clips queue in order in one list. English
     * writes resource ids to playlist and ends with the per-minute clip; other languages write
     * paths to str_playlist with the downloaded pack's encoder.
     */
    private void kpResultVoice(LANGUAGE lang ,int kp_p){
        int p  = 0 ;
        for(int i = 0 ; i< playlist.length ; i ++ ) {
          playlist[i] = 0;
          str_playlist[i]= null;
        }
        switch (lang){
            case ENIGISH:
                LangCountry cvarGx = countryLanguage[lang.ordinal()];

                if(ProductRef.is_mmHg){
                    p = cvarGx.encoder(kp_p+1, resultShow[0], 0 ,playlist) ;
                    p = cvarGx.encoder(kp_p+2, resultShow[1], p  , playlist) ;
                }else{
                    // Without mmHg the first two values are divided by 7.5 as floats, so 120
                    // becomes 16.0 and 125 about 16.67; the third value is spoken unchanged.
                    p  = cvarGx.encoder(kp_p+1, (float)(resultShow[0]/7.5), p  , playlist) ;
                    p = cvarGx.encoder(kp_p+2, (float)(resultShow[1]/7.5), p  , playlist) ;
                }
                p = cvarGx.encoder(kp_p+3, resultShow[2], p  , playlist) ;


                switch (lang){
                    case ENIGISH:
                        playlist[p] = R.raw.english_per_minute ;
                        break;

                    default:
                        break;
                }
                break;
            default:
                int default_language = ProductRef.hospitalMode ? SharedPrefsUtil.getValue(getApplicationContext(),"hospital_language",0):
                        SharedPrefsUtil.getValue(getApplicationContext(),"language"+ ProductRef.userId,0);
                // The chosen language is recorded in ProductRef before encoding.
                ProductRef.select_other_language = lang.ordinal();
                int beSelect = SharedPrefsUtil.getValue(getApplicationContext(),"download_language"+lang.ordinal(),0);
                // A stored value outside the encoder array falls back to index 0.
                if(beSelect > (otherCountryLanguage.length-1) || beSelect < 0 ) beSelect = 0 ;
                LangCountry cvar_other = otherCountryLanguage[beSelect];

                if(ProductRef.is_mmHg){
                    p = cvar_other.encoder(kp_p+1, resultShow[0], 0 ,str_playlist) ;
                    p = cvar_other.encoder(kp_p+2, resultShow[1], p  , str_playlist) ;
                }else{
                    p  = cvar_other.encoder(kp_p+1, (float)(resultShow[0]/7.5), p  , str_playlist) ;
                    p = cvar_other.encoder(kp_p+2, (float)(resultShow[1]/7.5), p  , str_playlist) ;
                }
                p = cvar_other.encoder(kp_p+3, resultShow[2], p  , str_playlist) ;
                // The closing clip depends on the pack: packs 1 and 11 add none, pack 12 adds code
                // 12 only for the offset-3 request, and every other pack adds code 7.
                switch (beSelect) {
                    case 1:
                        break;
                    case 11:
                        break;
                    case 12:
                        if(kp_p == 3)
                            p = cvar_other.encoder(12,0, p,str_playlist);
                        break;
                    default:
                        p = cvar_other.encoder(7,0, p,str_playlist);
                        break;
                }

                break;
        }


    }

    /**
     * Speaks resultShow[0] as tenths, followed by a unit. With KGUNIT the value is divided by 10
     * in integer math, so 1234 is spoken as 123; otherwise it is divided as a float and becomes
     * 123.4. English ends with the milligram or millimole clip. Other packs encode the value with
     * code 9, then a unit code (11 with KGUNIT, 10 without) starting where the value ended.
     */
    private void kgResultVoice(LANGUAGE lang){
        int p  = 0 ;
        System.out.println("Kg kgResultVoice");
        for(int i = 0 ; i< playlist.length ; i ++ ) {
            playlist[i] = 0;
            str_playlist[i]= null;
        }

        switch (lang){
            case ENIGISH:
                LangCountry cvar = countryLanguage[lang.ordinal()];
                if (ProductRef.KGUNIT) {
                    p = cvar.encoder(10, resultShow[0]/10, 0, playlist);
                } else {
                    p = cvar.encoder(10, (float) (resultShow[0]/10.0), 0, playlist);
                }

                switch (lang){
                    case ENIGISH:
                        playlist[p] = ProductRef.KGUNIT ?  R.raw.english_mili_gram :  R.raw.english_mili_mole  ;
                        break;

                    default:
                        break;
                }
                break;
            default:
                int default_language = ProductRef.hospitalMode ? SharedPrefsUtil.getValue(getApplicationContext(),"hospital_language",0):
                        SharedPrefsUtil.getValue(getApplicationContext(),"language"+ ProductRef.userId,0);
                ProductRef.select_other_language = lang.ordinal();
                int beSelect = SharedPrefsUtil.getValue(getApplicationContext(),"download_language"+lang.ordinal(),0);
                System.out.println("beSelect "+beSelect);
                LangCountry cvarOther = otherCountryLanguage[beSelect];

                    if(ProductRef.KGUNIT){
                        p = cvarOther.encoder(11, 0, cvarOther.encoder(9, resultShow[0]/10 , 0  , str_playlist) , str_playlist) ; // 语音代号 - 10: mmo/L  11:kg ，
                    }else{
                        p = cvarOther.encoder(10, 0, cvarOther.encoder(9, (float) (resultShow[0]/10.0) , 0  , str_playlist) , str_playlist) ; // 语音代号 - 10: mmo/L  11:kg ，
                    }

                break;
        }
    }


    /**
     * Used for KI, KE and KD results: the whole resultShow array goes to the language encoder,
     * which writes into the cleared list itself.
     */
    private void kiResultVoice(LANGUAGE lang){
        for(int i = 0 ; i< playlist.length ; i ++ ) {
            playlist[i] = 0;
            str_playlist[i]= null;
        }
        switch (lang){
            case ENIGISH:
                LangCountry cvarGx = countryLanguage[lang.ordinal()];
                cvarGx.encoder(resultShow , playlist);
                break;
            default:
                int default_language = ProductRef.hospitalMode ? SharedPrefsUtil.getValue(getApplicationContext(),"hospital_language",0) :
                        SharedPrefsUtil.getValue(getApplicationContext(),"language"+ ProductRef.userId, 0);
                ProductRef.select_other_language = lang.ordinal();
                int beSelect = SharedPrefsUtil.getValue(getApplicationContext(),"download_language"+lang.ordinal(),0);
                System.out.println("beSelect "+beSelect);
                LangCountry cvarOther = otherCountryLanguage[beSelect];
                cvarOther.encoder(resultShow ,str_playlist );
                break;
        }
    }


    /**
     * Sends directly through SmsManager with PendingIntents that broadcast SMS_SENT and
     * SMS_DELIVERED; the receivers registered here switch on the result code but take no action in
     * any branch.
     */
    @Deprecated
    private void  sendSMS(String phoneNo, String msg) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(MyService.this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(MyService.this, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNo, null, msg, sentPI, deliveredPI);


    }


    /**
     * Hands the text to whatever messaging app handles smsto: rather than sending it.
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service, and the
     * resolveActivity check skips the launch when no app can take the intent.
     */
    private void sendSMSByIntent(String phoneNumber, String message) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
        smsIntent.putExtra("sms_body", message);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (smsIntent.resolveActivity(getPackageManager()) != null)
            startActivity(smsIntent);
    }


    /**
     * Plays a raw resource through an android.resource URI built from its entry name and polls
     * every millisecond until playback stops, so the calling thread is blocked for the length of
     * the sound; a null Ringtone is skipped.
     */
    private void ringtone(Context context, int sound) {
        Ringtone playRt = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
                + context.getResources().getResourceEntryName(sound)));
        if (playRt != null) {
            playRt.play();
            while (playRt.isPlaying()) {
                SystemClock.sleep(1);
            }
        }
    }

}
