/*
 * Runs as a long-lived Android service that talks to a bound activity through Messengers and to a
 * measuring device over Bluetooth LE and the microphone. Commands arrive as STATUS messages on
 * ServiceHandler, which runs on the looper of mWorkerThread, and replies go back through
 * sendMessageToActivity, which buffers them until REGISTER_ACTIVITY supplies a reply messenger.
 * While an activity is bound, an 800 ms timer sends countdown ticks and starts an
 * AudioRecTaskGrad; HandSetTask polls the wired headset every 500 ms. Measurement results are
 * turned into voice playlists per language and played by VoiceTask. BLE_SET_RW_CHAR must run
 * before BLE_WRITE, BLE_READ or BLE_RESET, because it picks the characteristics they use.
 */
package evvavik.ou21010518;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.util.DisplayMetrics;
import android.util.Log;

import com.evvavik.dev.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import evvavik.DTYPE;
import evvavik.FRAME;
import evvavik.LANGUAGE;
import evvavik.MSG;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.bluetooth.BluetoothLeService;
import evvavik.com.bluetooth.SampleGattAttributes;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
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
import evvavik.pub.POP;
import evvavik.pub.ServerTask;
import evvavik.pub.VoiceTask;
import evvavik.util.NotificationUtils;

/**
 * Extends BluetoothLeService, whose connect, disconnect, readCharacteristic, writeCharacteristic
 * and setCharacteristicNotification the handler calls directly. Much of the state lives in static
 * ProductRef flags that other classes read and write.
 */
public class MyServiceWithBle extends BluetoothLeService {
	/* input */
	private static final int RECORDER_SAMPLERATE = 44100;
	/**
	 * Mono 16-bit PCM at 44100 Hz, used only when AudioRecTask.RecAudioInit builds the
	 * AudioRecord.
	 */
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/* 10 seconds */
	private static final long SCAN_PERIOD = 10000;
	/* data buffer */
	private short[] m_in_bytes;
	/**
	 * Size in bytes; m_in_bytes holds half as many 16-bit samples.
	 */
	private int m_in_buf_size;
	private AudioRecord m_in_rec = null;
	public static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Static and synchronized because the scan callback adds devices while the handler's
	 * BLE_DISCONNECT and scanLeDevice clear the list, and other classes can read it.
	 */
	public static List<BluetoothDevice> mLeDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
	/* Bluetooth GATT service and characterization */
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BluetoothGattCharacteristic mReadCharacteristic;
	public String smsAddress;
	private Handler mHandler;
	private MediaPlayer mPlayer;
	/**
	 * Set from msg.obj by REGISTER_ACTIVITY and from msg.arg1 by SET_PROTOCOL.
	 */
	protected static int protocolType = 0;
	/**
	 * Wraps mServiceHandler; onBind returns its binder, so every message from the activity lands
	 * in ServiceHandler.handleMessage.
	 */
	private static Messenger mMessenger;
	/**
	 * Reply-to messenger from REGISTER_ACTIVITY. onUnbind sets it to null, and while it is null
	 * sendMessageToActivity queues messages in mMessagesBuffer.
	 */
	private static Messenger mActivityMessenger;
	private Handler mServiceHandler = null;
	/**
	 * Unbind handshake with the timer task: onUnbind sets it, and the timer cancels itself on the
	 * second tick after that.
	 */
	private static boolean isActPause = false;
	private static int actPauseCount = 0;
	private WorkerThread mWorkerThread = null;
	/**
	 * Loop flag for HandSetTask. onDestroy clears it, so the poll loop ends within one 500 ms
	 * sleep.
	 */
	private boolean handSetDetect = false;
	private static Resources res;
	private boolean preStatus;
	/**
	 * True only while a wired headset is plugged in and ProductRef.isActRunning is true. preStatus
	 * keeps the last value reported, so DETECT is sent only when the state changes.
	 */
	private boolean curStatus = false;
	private AudioManager amAudioManager;
	AudioRecTaskGrad audioRecTaskGrad;
	/**
	 * Refreshed on every timer tick from audioRecTaskGrad. While it is true, SEND_COMMAND messages
	 * are dropped.
	 */
	private boolean isRecStop = true;
	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask = null;
	/**
	 * Counts timer ticks since the last reset. Each TIMER message carries restSec - busBusy, so
	 * restSec 60 with busBusy 5 reports 55.
	 */
	private int busBusy = 0;
	private int restSec = -1;
	int[] resultShow;
	/**
	 * Index into FRAME for the frame being decoded. HandSetTask resets it to 0 whenever no headset
	 * is present.
	 */
	private int rec_length = 0;
	/**
	 * Holds messages sent while no activity messenger is registered. REGISTER_ACTIVITY replays
	 * them in order.
	 */
	private List<android.os.Message> mMessagesBuffer = new ArrayList<>();
	/**
	 * Two parallel 20-slot playlists: playlist holds raw resource ids for the built-in English
	 * voice, and str_playlist holds file paths for downloaded languages. Every builder clears both
	 * before filling them.
	 */
	int[] playlist = new int[20];
	String[] str_playlist = new String[20];
	/**
	 * Number of non-zero samples in the current half wave. AudioRecTask resets it at each accepted
	 * sign change.
	 */
	private int byteCount = 0;
	ArrayList<Double> receviveList = new ArrayList<Double>();
	final int learnningSize = 50; 
	int scanDelayTime = 2000;
	long dtMili = System.currentTimeMillis() + scanDelayTime;
	LANGUAGE language;
	private final String TAG = "MyServiceWithBle";

	/* Start */
	@Override
	public void onCreate() {
		// BluetoothLeService setup must run before this service uses its GATT helpers.
		super.onCreate();
		/* Init Foreground service */
		final NotificationUtils mNotificationUtils = NotificationUtils.getInstance(this);
		// Creates the notification channel used to start the service in the foreground.
		mNotificationUtils.createChannel2StartService(this);

		amAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Handler work runs on this worker thread rather than the main thread, so handler cases
		// that sleep or loop on sounds block only later service messages.
		mWorkerThread = new WorkerThread("Service Worker");
		mServiceHandler = new ServiceHandler(mWorkerThread.getLooper());
		mMessenger = new Messenger(mServiceHandler);
		res =this.getResources();
		// Records the current music stream volume once, when the service is created.
		ProductRef.MediaVolume = amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Runs on the thread pool rather than the serial AsyncTask executor, because its loop only
		// ends when onDestroy clears handSetDetect.
		new HandSetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// BLE
		mHandler = new Handler();
		// Without BLE support, mBluetoothAdapter stays unset and bleStatus is left as it was.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// Checks if Bluetooth is supported on the device.
			if (mBluetoothAdapter == null) {
				EvvaVikActivity activity = new EvvaVikActivity();
				activity.errDialog(POP.BLE_NOT_SUPPORT.ordinal());
				System.out.println("not support BLE");
				ProductRef.bleStatus = false;

			} else {
				System.out.println("support BLE");
				// Starts each service instance with an empty device list.
				mLeDevices.clear();
				
				// bleStatus reflects whether the adapter was enabled at creation time only; this
				// method does not update it later.
				if (mBluetoothAdapter.isEnabled()) {
					ProductRef.bleStatus = true;
				} else {
					ProductRef.bleStatus = false;
				} 
			}
		}

	}
       


	/**
	 * Builds a fresh TimerTask every time, because a TimerTask that has already been scheduled
	 * cannot be scheduled again. onBind and onRebind also create a new Timer, since a cancelled
	 * Timer cannot be reused.
	 */
	private void timerTaskStart() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (ProductRef.isActRunning) {
					// TIMER carries the remaining count in arg1 and the headset state in obj.
					sendMessageToActivity(Message.obtain(null, MSG.TIMER.ordinal(), restSec - busBusy, 0, curStatus));
					busBusy++;
					// With no AudioRecTaskGrad started yet, recording counts as stopped.
					isRecStop = audioRecTaskGrad != null? audioRecTaskGrad.isRecStop() : true;
					// Starts a new recording task only when all of these hold: the headset is
					// present, the previous recording has finished, voice playback is stopped, no
					// legacy recording loop is running, and a reply messenger is known.
					if (curStatus && isRecStop	&& ProductRef.VoiceTaskStop && !ProductRef.m_keep_running && mActivityMessenger != null ) {
						audioRecTaskGrad = new AudioRecTaskGrad(getApplicationContext(), mActivityMessenger);
						audioRecTaskGrad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					// stop the timer one tick after the activity has unbound
					if (isActPause) {
						// Trace after onUnbind, with the count at 0: the first tick raises it to
						// 1, and the second tick cancels the timer and clears isActRunning. The
						// next bind can then start a new timer.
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

	@Override
	public void onDestroy() {
		// Clears the loop flags before stopping the timers, so the recording loop exits and
		// HandSetTask stops restarting work.
		stopForeground(true);/* Remove foreground service */
		ProductRef.m_keep_running = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Lowering isActRunning lets a later onBind schedule a new timer.
		ProductRef.isActRunning = false;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Ends the handler's looper, so messages still queued on mMessenger are not handled after
		// this.
		mWorkerThread.quit();
		if (ProductRef.cmdTaskisAlive)
			ProductRef.keepRunCmdTask = false;
		handSetDetect = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Resets the unbind countdown, so a pending cancel from an earlier unbind is dropped.
		actPauseCount = 0;
		// Only one timer runs at a time: a bind while isActRunning is already true keeps the
		// existing timer.
		if (!ProductRef.isActRunning) {
			ProductRef.isActRunning = true;
			timerTaskStart();
			mTimer = new Timer(true);
			// The first tick comes 800 ms after binding. Only one timer runs, because isActRunning
			// stays true until the unbind logic or onDestroy cancels it.
			mTimer.schedule(mTimerTask, 800, 800);
		}
		isActPause = false;
		// The activity sends STATUS messages to this binder and must then send REGISTER_ACTIVITY
		// to receive replies.
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind, not onBind, on the next bind. The null
		// messenger sends replies to the buffer until the activity registers again.
		actPauseCount = 0;
		isActPause = true;
		mActivityMessenger = null;
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		// Same as onBind, except that the first tick comes after 10 ms instead of 800 ms.
		actPauseCount = 0;
		if (!ProductRef.isActRunning) {
			ProductRef.isActRunning = true;
			timerTaskStart();
			mTimer = new Timer(true);
			mTimer.schedule(mTimerTask, 10, 800);
		}
		isActPause = false;
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not used.
		return START_STICKY;
	}

	/**
	 * Polls the wired-headset state every 500 ms until handSetDetect is cleared, and shares
	 * preStatus, curStatus, busBusy and rec_length with the timer and the recording code.
	 */
	private class HandSetTask extends AsyncTask<Void, Integer, Void> {
		int out_Count = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts from "no headset", so the first poll that finds one reports a change.
			preStatus = false;
			curStatus = false;
			handSetDetect = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName("HandSetTask");
			while (handSetDetect) {
				if (amAudioManager.isWiredHeadsetOn()) {
					curStatus = ProductRef.isActRunning;
				} else {
					curStatus = false;
				}

				if (ProductRef.isActRunning) {
					// Sends DETECT only on a change. A newly detected headset also restarts the
					// countdown by zeroing busBusy.
					if (preStatus != curStatus) {
						preStatus = curStatus;
						sendMessageToActivity(Message.obtain(null, MSG.DETECT.ordinal(), curStatus));
						if (curStatus)
							busBusy = 0;
					}
				}
				// With no headset, the legacy recording loop and any command task are told to
				// stop, and frame decoding starts over.
				if (!curStatus) {
					rec_length = 0;
					ProductRef.m_keep_running = false;
					if (ProductRef.cmdTaskisAlive)
						ProductRef.keepRunCmdTask = false;
				}
				SystemClock.sleep(500);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	private class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int location;
			boolean isGen2Mode = false;
			// msg.what must be a STATUS ordinal; a value outside that range throws before any case
			// runs.
			switch (STATUS.values()[msg.what]) {
			case REGISTER_ACTIVITY:
				// Uses the same monitor as the synchronized sendMessageToActivity, so no message
				// can be added to the buffer between the replay and its replacement.
				synchronized (MyServiceWithBle.this) {
					mActivityMessenger = msg.replyTo;
					// msg.obj must hold an Integer here; a null obj throws when it is unboxed.
					protocolType = (int) msg.obj;
					for (android.os.Message item : mMessagesBuffer) {
						Log.i(TAG, "Pop mMessagesBuffer " + MSG.values()[item.what]);
						sendMessageToActivity(item);
					}
					// Replaced with a new list rather than cleared, because the replay loop
					// iterates over the old one.
					mMessagesBuffer = new ArrayList<>();
				}
				// REG acknowledges the registration, but only while the activity is marked as
				// running.
				if (ProductRef.isActRunning) {
					sendMessageToActivity(Message.obtain(null, MSG.REG.ordinal()));
				}
				break;
			case HANDSET_QUERY:
				// Sets a new countdown base and offset. The current headset state is sent back
				// immediately, so the activity does not have to wait for the next change.
				restSec = msg.arg1;
				busBusy = msg.arg2;
				if (ProductRef.isActRunning) {
					sendMessageToActivity(Message.obtain(null, MSG.DETECT.ordinal(), curStatus));
				}
				break;
			case AUDIO_IDEL_TIME:
				restSec = msg.arg1;
				busBusy = msg.arg2;
				break;
			case VOICE_RESULT:
				// msg.obj is the int[] of results, arg1 is a PID ordinal that picks the builder,
				// and arg2 is a LANGUAGE ordinal.
				resultShow = (int[]) msg.obj;
				location = msg.arg1;
				PID protocol = PID.values()[location];
				language = LANGUAGE.values()[msg.arg2];
				switch (protocol) {
				case KP:
					kpResultVoice(language, 0);
					break;
				case KB:
					kbResultVoice(language);
					break;
				case KI:
				case KD:
				case KE:
					kiResultVoice(language);
					break;
				case KG:
					kgResultVoice(language);
					break;
				default:
					break;
				}
				// Plays whichever playlist the builder filled. For a PID with no builder, the
				// playlists from the previous request are played again.
				new VoiceTask(getApplicationContext(), playlist, str_playlist)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 300);
				break;
			case VOICE_RESULT_AGO:
				resultShow = (int[]) msg.obj;
				System.out.println("------------- "+msg.arg2);
				language = LANGUAGE.values()[msg.arg2];
				System.out.println("------------- "+language.ordinal());
				// Location 3 moves the encoder keys from 1–3 to 4–6, so the same readings use a
				// different set of clips.
				kpResultVoice(language, 3);
				new VoiceTask(getApplicationContext(), playlist, str_playlist)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1200);
				break;
			case VOICE_BEEP:
				// Blocks the worker thread for 100 ms, which delays every message queued behind
				// it.
				SystemClock.sleep(100);
				break;
			case VOICE_STOP:
				ProductRef.VoiceTaskStop = true;
				break;
			case LOCK_DIDADI:
				try {
					Uri notification;
					notification = Uri.parse(
							"android.resource://" + MyServiceWithBle.this.getApplicationContext().getPackageName() + "/" + R.raw.didadi);
					Ringtone didadi = RingtoneManager.getRingtone(MyServiceWithBle.this.getApplicationContext(), notification);
					// The loop replays the sound every 500 ms while VoiceTaskStop is true. This
					// handler thread is busy the whole time, so only another thread can clear the
					// flag and end the loop; afterwards the flag is forced to false.
					do {
						while (didadi.isPlaying()) {
						}
						didadi.play(); // didadi sound
						SystemClock.sleep(500);
					} while (ProductRef.VoiceTaskStop); // loop while VoiceTaskStop == true
					ProductRef.VoiceTaskStop = false;
				} catch (Exception e) {
				}
				break;
			case LOCK_BEEP:
				try {
					Uri notification;
					notification = Uri.parse(
							"android.resource://" + MyServiceWithBle.this.getApplicationContext().getPackageName() + "/" + R.raw.beep);
					Ringtone beep = RingtoneManager.getRingtone(MyServiceWithBle.this.getApplicationContext(), notification);
					// Waits for any earlier play of this Ringtone object to finish, then plays
					// once without waiting for it to end.
					while (beep.isPlaying()) {
					}
					beep.play(); // beep lock sound
				} catch (Exception e) {
				}
				break;
			case STOP_COMMAND:
				if (ProductRef.cmdTaskisAlive)
					ProductRef.keepRunCmdTask = false;
				break;
			case SEND_COMMAND:
				// Commands are ignored while no recording runs. A running command task gets the
				// same command ignored; a different command only asks the task to stop and does
				// not start the new one, so the sender has to send it again.
				if (isRecStop)
					return;
				if (ProductRef.cmdTaskisAlive) {
					if (ProductRef.preCmd == msg.arg1)
						return;
					else
						ProductRef.keepRunCmdTask = false;
				} else {
					// A new AudioCmdTask receives arg1, arg2 and msg.obj (as an Integer) as its
					// three parameters.
					new AudioCmdTask(getApplicationContext(), res, amAudioManager).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, msg.arg1, msg.arg2, (Integer) msg.obj);
				}
				break;
			case SET_SMS:
				smsAddress = (String) msg.obj;
				break;
			case SEND_SMS:
				// SEND_SMS does nothing until SET_SMS has stored a number.
				if (smsAddress != null) {
					sendSMSByIntent(smsAddress, (String) msg.obj);
				}
				break;
			case VOICE_RELAX:
				for (int i = 0; i < playlist.length; i++) {
					playlist[i] = 0;
					str_playlist[i] = null;
				}
				// The clip path is built from the language folder number, so arg1 2 gives
				// rawFileDir + "/2/Relax.mp3".
				str_playlist[0] = ProductRef.rawFileDir + "/" + msg.arg1 + "/" + "Relax.mp3";
				System.out.println(str_playlist[0]);
				new VoiceTask(getApplicationContext(), playlist, str_playlist).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,9);
				break;
			case VOICE_ERR:
				for (int i = 0; i < playlist.length; i++) {
					playlist[i] = 0;
					str_playlist[i] = null;
				}
				location = msg.arg1;
				str_playlist[0] = ProductRef.rawFileDir + "/" + location + "/" + "Measure_fail.mp3";
				System.out.println(str_playlist[0]);
				new VoiceTask(getApplicationContext(), playlist, str_playlist).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 9);
				break;
			case VOICE_LANG_SET:
				for (int i = 0; i < playlist.length; i++) {
					playlist[i] = 0;
					str_playlist[i] = null;
				}

				// *************** Language Setting ************ /
				switch (LANGUAGE.values()[msg.arg1]) {
				case ENIGISH: // english
					TypedArray defaultVoice = getResources().obtainTypedArray(R.array.DEFAULT_VOICE);
					playlist[0] = defaultVoice.getResourceId(msg.arg1, 0);
					defaultVoice.recycle();
					setLang(Locale.ENGLISH);
					ProductRef.voiceMode = false;
					break;
				default: // other country
					str_playlist[0] = ProductRef.rawFileDir + "/" + msg.arg1 + "/" + "999.mp3";
					ProductRef.voiceMode = true;
					langText(msg.arg1);
					System.out.println(str_playlist[0]);
					break;
				}
				// Clears both flags before playback, which also ends the legacy recording loop.
				ProductRef.m_keep_running = false;
				ProductRef.VoiceTaskStop = false;
				new VoiceTask(getApplicationContext(), playlist, str_playlist).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 9);
				break;
			case SET_PROTOCOL:
				protocolType = msg.arg1;
				break;
			case BLE_SCAN_START:
				// Starts a scan only when none is running and the adapter is enabled. Scans stop
				// on BLE_SCAN_STOP or after SCAN_PERIOD.
				if (!mScanning && mBluetoothAdapter.isEnabled()) {
					scanLeDevice(true);
				}
				break;
			case BLE_SCAN_STOP:
				if (mScanning) {
					scanLeDevice(false);
				}
				break;
			case BLE_SET_RW_CHAR:
				try {
					// Walks the discovered services. A service that has the firmware-revision
					// characteristic decides isGen2Mode, and the service whose UUID equals msg.obj
					// supplies the characteristics. isGen2Mode affects the write characteristic
					// only if the firmware service comes first in the list.
					for (BluetoothGattService gattService : getSupportedGattServices()) {
						BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_FIRMWARE_REVISION_STRING));
						if(gattCharacteristic!=null) {
							readCharacteristic(gattCharacteristic);
							// Waits 200 ms so that the value read back is compared, not a stale
							// one.
							SystemClock.sleep(200);
							isGen2Mode = Helper.getHexStr(gattCharacteristic.getValue()).equals(SampleGattAttributes.UUID2A26_VALUE_GEN2);
					    }else if(gattService.getUuid().toString().equals((String) msg.obj)){
							if (((String) msg.obj).equals(SampleGattAttributes.EvvaVik_CHARACTERISTIC_CONFIG)) {
								mNotifyCharacteristic = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_READ));
								setCharacteristicNotification(mNotifyCharacteristic,true);
								SystemClock.sleep(50);
								// Generation-2 modules get the F3 write characteristic and all
								// others get the default one. The result is stored in
								// ProductRef.isGen2BTModule.
								mWriteCharacteristic = gattService.getCharacteristic(UUID.fromString(isGen2Mode?SampleGattAttributes.EvvaVik_CHARACTERISTIC_WRITE_F3:SampleGattAttributes.EvvaVik_CHARACTERISTIC_WRITE));
								SystemClock.sleep(200);
								ProductRef.isGen2BTModule = isGen2Mode;
								Log.i("kavor", "BLE_SET_RW_CHAR " + (ProductRef.isGen2BTModule ? "GEN2 Module" : "GEN1 Module"));
							} else if (((String) msg.obj).equals(SampleGattAttributes.VSCALE_CHARACTERISTIC_CONFIG)) {
								System.out.println("VSCALE_CHARACTERISTIC_CONFIG");
								mNotifyCharacteristic = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.VSCALE_CHARACTERISTIC_READ));
								setCharacteristicNotification(mNotifyCharacteristic,true);
								mWriteCharacteristic = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.VSCALE_CHARACTERISTIC_WRITE));
								// Only the VSCALE branch sets mReadCharacteristic, so BLE_READ
								// needs a VSCALE configuration first.
								mReadCharacteristic = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.VSCALE_CHARACTERISTIC_READ));
								SystemClock.sleep(200);
						 	} else if (((String) msg.obj).equals(SampleGattAttributes.HEART_RATE_MEASUREMENT)) {
							}
						}
						// Set inside the loop, so it becomes true as soon as any service is
						// listed, whether or not msg.obj matched one.
						ProductRef.BLEDeviceInit = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "BLE_SET_RW_CHAR failed", e);
				}
				break;
			case BLE_WRITE:
				// msg.obj must be the byte[] payload. mWriteCharacteristic comes from the last
				// BLE_SET_RW_CHAR.
				writeCharacteristic(mWriteCharacteristic, (byte[]) msg.obj);
				break;
			case BLE_READ:
				readCharacteristic(mReadCharacteristic);
				break;
			case BLE_RESET:
				// Writes this fixed three-byte frame through the same write characteristic as
				// BLE_WRITE.
				writeCharacteristic(mWriteCharacteristic, new byte[] { (byte) 0x30, (byte) 0x01, (byte) 0xff });
				break;
			case BLE_CONNECT:
				Log.i("BLE Server", "servervice BLE_CONNECT");
				try {
					// msg.obj must be a BluetoothDevice. Any failure while initializing or
					// connecting is caught, and no reply is sent.
					initialize();
					bleDevice = (BluetoothDevice) msg.obj;
					connect(bleDevice.getAddress());
					
				} catch (Exception e) {
				}
				break;
			case BLE_DISCONNECT:
				System.out.println("service disconnect -== = == == = == ");
				// Also clears the scanned list and the shared connection fields, so a later
				// reconnect has to scan and pick a device again.
				disconnect();
				mLeDevices.clear();
				ProductRef.tryConnect = false;
				ProductRef.connectbleDevice = null;
				ProductRef.deviceName = null;
				break;
			case SEND_TO_SERVER:
				// NETWORK codes sent in arg1: 0 means no usable network, 3 means a selected slot
				// holds no http or https URL, and 1 means no slot is selected.
				ConnectivityManager conMgr = (ConnectivityManager) MyServiceWithBle.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				if (netInfo == null || !netInfo.isAvailable()) {
					if (ProductRef.isActRunning)
						sendMessageToActivity(android.os.Message.obtain(null, MSG.NETWORK.ordinal(), 0, 0));
					break;
				}
				int count = 0;
				for (int x = 0; x < 5; x++) {
					if ((boolean) SharedPrefsUtil.getValue(MyServiceWithBle.this.getApplicationContext(),
							SharedPrefsUtil.server_select[x], false)) {
						String item = (String) SharedPrefsUtil.getValue(MyServiceWithBle.this.getApplicationContext(),
								SharedPrefsUtil.server_items[x], null);
						String name = (String) SharedPrefsUtil.getValue(MyServiceWithBle.this.getApplicationContext(),
								SharedPrefsUtil.server_names[x], null);
						if (validateHTTP_URI(item))
							new ServerTask(mActivityMessenger).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item,
									name, KpXmlStr());
						else if (ProductRef.isActRunning)
							sendMessageToActivity(android.os.Message.obtain(null, MSG.NETWORK.ordinal(), 3, 0));
						count++;
					}
				}
				if (count == 0 && ProductRef.isActRunning)
					sendMessageToActivity(android.os.Message.obtain(null, MSG.NETWORK.ordinal(), 1, 0));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Instance-synchronized, so it shares the lock with REGISTER_ACTIVITY's replay. When the send
	 * throws RemoteException, the stack trace is printed and the message is neither delivered nor
	 * buffered.
	 */
	private synchronized void sendMessageToActivity(android.os.Message msg) {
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
		URL u = null;
		try {
			u = new URL(uri);
		} catch (Exception e) {
			return false;
		}
		return "https".equals(u.getProtocol()) || "http".equals(u.getProtocol());
	}

	/**
	 * Builds the request body from the static KpRef and ProductRef results at call time. Username,
	 * Gender and DeviceId are fixed, and Ipd is written as true only when resultIPD is 1.
	 */
	private String KpXmlStr() {
		return "<Request>" + 
			      "<Body>" +
				      "<Username> Guest </Username>" +
				      "<HisId>" + ProductRef.NHIStr + "</HisId>" +
				      "<Birthday>" + ProductRef.BirthStr + "</Birthday>" +
				      "<Gender>" + 1 + "</Gender>" +
				      "<Systolic>" + KpRef.resultSystonic  + "</Systolic>" +
				      "<Diastolic>" + KpRef.resultDiastonic + "</Diastolic>" +
				      "<Pulse>" + KpRef.resultHeartrate + "</Pulse>" +
				      "<Ipd>" + (KpRef.resultIPD == 1) + "</Ipd>" +
				      "<MeasureDate>" + ProductRef.resultDate + " " + KpRef.resultTimeZone + "</MeasureDate>" + 
				      "<DeviceType>Bmp</DeviceType>" +
				      "<DeviceId>" + 1 + "</DeviceId>" +
			      "</Body>" +
			    "</Request>";		
	}

	/**
	 * Records the microphone and decodes a tone signal: readAudioData_new measures half-wave
	 * lengths, decodeWave_new turns groups of them into symbols, and recTempData assembles symbols
	 * into TYPE, three digits and END, then reports each value. The recording and the reading loop
	 * run while ProductRef.m_keep_running stays true.
	 */
	private class AudioRecTask extends AsyncTask<Void, Integer, Void> {
		private boolean isHigh = false;
		private boolean preStatus = false;
		private int preCount = 0;
		private ArrayList<Short> recBuf = new ArrayList<>();
		int[] rec_tmp_buffer = new int[9];
		public int rec_data;
		public int type;
		public int max_presure_data;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RecAudioInit();
			// Set on the main thread before doInBackground starts, so the read loop does not see a
			// stale false.
			ProductRef.m_keep_running = true;
			max_presure_data = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			m_in_rec.startRecording();
			// If the recorder did not start, AUDIO 0 is reported and the task ends. Otherwise
			// AUDIO 1 is reported before reading begins.
			if (m_in_rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				ProductRef.m_keep_running = false;
				if (ProductRef.isActRunning) {
					sendMessageToActivity(android.os.Message.obtain(null, MSG.AUDIO.ordinal(), 0));
				}
				return null;
			} else {
				if (ProductRef.isActRunning) {
					sendMessageToActivity(android.os.Message.obtain(null, MSG.AUDIO.ordinal(), 1));
				}
			}
			while (ProductRef.m_keep_running) {
				// Each read fills the sample buffer; readAudioData_new then scans it and stops
				// partway if m_keep_running is cleared.
				m_in_rec.read(m_in_bytes, 0, m_in_bytes.length);
                readAudioData_new(m_in_bytes);
			}
			return null;
		}

		/**
		 * Doubles the minimum buffer size but never goes below 35200 bytes. A minimum of 3584
		 * gives 35200, and 20000 gives 40000, or 20000 samples.
		 */
		private void RecAudioInit() {
			m_in_buf_size = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
					RECORDER_AUDIO_ENCODING);
			if (m_in_buf_size < 17600) {
				m_in_buf_size = 17600 * 2;
			} else {
				m_in_buf_size = m_in_buf_size * 2;
			}
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
					RECORDER_AUDIO_ENCODING, m_in_buf_size);
			m_in_bytes = new short[m_in_buf_size / 2];
			amAudioManager.setMode(AudioManager.MODE_NORMAL);
			amAudioManager.setSpeakerphoneOn(false);
		}

		// turns the lengths of consecutive half waves into frame symbols
		private void decodeWave_new(){
			if(preCount+byteCount > 37 && preCount+byteCount < 42){
				if(recBuf.size() >= 4){
					short rec_data = 0;
					for(Short i: recBuf){
						rec_data += i;
					}
					int mid_pos = recBuf.get(2)+recBuf.get(3);
					mid_pos = (int) Math.rint(rec_data/(mid_pos/2.0));
					if(mid_pos > 5){
						rec_length = rec_length != 0? rec_length:1;
						recTempData(mid_pos);
					}else if(mid_pos == 5){
						rec_length = 1;
					}
				}
				recBuf.clear();
			}else if(byteCount > 36){
				if(preCount - byteCount > 38){
					recBuf.clear();
				}
				recBuf.add((short) byteCount);

				if(byteCount > 105){
					recBuf.clear();
				}
			}
		}

		/**
		 * Zero samples are skipped and not counted. A sign change ends a half wave only after more
		 * than 5 counted samples, so shorter glitches are merged into the current half.
		 */
		private synchronized void readAudioData_new(short[] bs) {
			for (int i = 0; i < bs.length && ProductRef.m_keep_running; i++) {
				if (bs[i] == 0) continue;
				byteCount++;
				if (bs[i] > 0) { // positive
					if (!isHigh) {
						if (byteCount > 5) { // filtering low freq
							// Decodes only when the half that just ended has the opposite polarity
							// of the one before. Two same-polarity halves joined across a merged
							// glitch are therefore not decoded.
							if(preStatus){
								decodeWave_new();
							}
							preCount = byteCount;
							byteCount = 1;
							preStatus = isHigh;
						}
					}
					isHigh = true;
				} else if (bs[i] < 0) { // negative
					if (isHigh) {
						if (byteCount > 5) { // filtering low freq
							if(!preStatus){
								decodeWave_new();
							}
							preCount = byteCount;
							byteCount = 1;
							preStatus = isHigh;
						}
					}
					isHigh = false;
				}
			}
		}

		/**
		 * A symbol is mid_pos - 6. Each frame position accepts a limited range: TYPE takes 0–10,
		 * each digit 0–9, and END only 0. Any other value drops the frame by resetting rec_length
		 * to 0.
		 */
		private void recTempData(int rec){
		rec = rec - 6;
		switch (FRAME.values()[rec_length]) {
			case TYPE:
				if (rec < 11) {
					rec_tmp_buffer[rec_length] = rec;
					type = rec;
					rec_length++;
				} else {
					rec_length = 0;
				}
				break;
			case DATA_100:
			case DATA_10:
			case DATA_1:
				if (rec < 10) {
					rec_tmp_buffer[rec_length] = rec % 10;
					rec_length++;
				} else {
					rec_length = 0;
				}
				break;
			case END:
				if (rec == 0) {
					rec_length = 0;
					// Digits stored at slots 2, 3 and 4 form the value, so 1, 2, 0 gives 120.
					rec_data = (rec_tmp_buffer[2] * 100) + (rec_tmp_buffer[3] * 10) + rec_tmp_buffer[4];
					if (type == 0) {
						// For type 0, the peak value is tracked. A value more than 35 below the
						// peak sends HEARTBEAT: with a peak of 150, 110 triggers it because 110 +
						// 35 = 145 < 150.
						max_presure_data = rec_data > max_presure_data ? rec_data : max_presure_data;
                        if (rec_data + 35 < max_presure_data && ProductRef.isActRunning) {
							sendMessageToActivity(android.os.Message.obtain(null, MSG.ECODER.ordinal(),
									DTYPE.HEARTBEAT.ordinal(), 1));
						}
						busBusy = 0;
					}
					if (ProductRef.isActRunning) {
						sendMessageToActivity(android.os.Message.obtain(null, MSG.ECODER.ordinal(), type, rec_data));
					}
				}
				break;
			default:
				break;
		}
	}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the loop exits and frees the recorder. Its buffer is
			// released with it, so a new run needs RecAudioInit again.
			m_in_rec.stop();
			m_in_rec.release();
			m_in_rec = null;
			m_in_bytes = null;
		}

	}

	/**
	 * Changes the app resource locale only when the selected product type is KP; for any other
	 * type the call has no effect.
	 */
	private void setLang(Locale locale) {
		if (ProductRef.select_type == PID.KP.ordinal()) {
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = locale;
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * Maps a language number to a locale: 1 gives TAIWAN and 3 gives GERMAN. For 5 the choice
	 * depends on SharedPrefsUtil.languageOther, and for any other number the locale is left as it
	 * is.
	 */
	private void langText(int value) {
		System.out.println("LangText:" + value);
		switch (value) {
		case 1:
			setLang(Locale.TAIWAN);
			break;
		case 3:
			setLang(Locale.GERMAN);
			break;
		case 5:
			if (SharedPrefsUtil.languageOther.equals("台語")) { // Taiwan
				setLang(Locale.TAIWAN);
			} else if (SharedPrefsUtil.languageOther.equals("English")) { // English
				setLang(Locale.ENGLISH);
			}
			break;
		default:
			break;
		}
	}

	private void kiResultVoice(LANGUAGE language ) {
		for (int i = 0; i < playlist.length; i++) {
			playlist[i] = 0;
			str_playlist[i] = null;
		}
		switch (language) {
		case ENIGISH:
			// countryLanguage has a single entry, so indexing it by the language ordinal works
			// only while ENIGISH's ordinal is 0.
			countryLanguage[language.ordinal()].encoder(resultShow, playlist);
			break;
		default:
			if (ProductRef.hospitalMode) {
				SharedPrefsUtil.getValue(getApplicationContext(), "hospital_language", 0); // Get saved language setting
			} else {
				SharedPrefsUtil.getValue(getApplicationContext(), "language" + ProductRef.userId, 0); // Get saved language setting
			}
			ProductRef.select_other_language = language.ordinal(); // get language ID
			// The "download_language" preference for this language picks the entry in
			// otherCountryLanguage, with 0 as the default.
			int beSelect = (int) SharedPrefsUtil.getValue(getApplicationContext(),
					"download_language"+language.ordinal(), 0); // get the device of language number
			System.out.println("beSelect "+beSelect);
			otherCountryLanguage[beSelect].encoder(resultShow, str_playlist); // input parameter of the language setting
			break;
		}
	}

	/**
	 * Each encoder call writes clips from the given start slot and returns the next free slot,
	 * which chains systolic, diastolic and pulse into one playlist. location shifts the clip keys:
	 * 0 uses keys 1–3 and 3 uses keys 4–6.
	 */
	private void kpResultVoice(LANGUAGE language, int location) { // convert numeric values into speech
		for (int i = 0; i < playlist.length; i++) {
			playlist[i] = 0;
			str_playlist[i] = null;
		}
		switch (language) {
		case ENIGISH:
			LangCountry lang = countryLanguage[language.ordinal()]; // only get ENGLISH language
			int lastNum = 0;
			if (ProductRef.is_mmHg) {
				lastNum = lang.encoder(location + 1, resultShow[0], 0, playlist);
				lastNum = lang.encoder(location + 2, resultShow[1], lastNum, playlist);
			} else {
				// Without mmHg the two pressures are divided by 7.5 before encoding, so 120 is
				// spoken as 16.0.
				lastNum = lang.encoder(location + 1, (float) (resultShow[0] / 7.5), 0, playlist);
				lastNum = lang.encoder(location + 2, (float) (resultShow[1] / 7.5), lastNum, playlist);
			}
			lastNum = lang.encoder(location + 3, resultShow[2], lastNum, playlist);
			switch (language) {
			case ENIGISH:
				// The per-minute clip goes into the first free slot after the pulse.
				playlist[lastNum] = R.raw.english_per_minute;
				break;
			default:
				break;
			}
			break;
		default: // for download other country language
			if (ProductRef.hospitalMode) {
				SharedPrefsUtil.getValue(getApplicationContext(), "hospital_language", 0);
			} else {
				SharedPrefsUtil.getValue(getApplicationContext(), "language" + ProductRef.userId, 0);
			}
			ProductRef.select_other_language = language.ordinal(); // get language ID
			int beSelect = (int) SharedPrefsUtil.getValue(getApplicationContext(),
					"download_language" + language.ordinal(), 0);
			// Out-of-range selections fall back to entry 0, so indexing otherCountryLanguage
			// cannot fail here. The chosen index is also stored in SharedPrefsUtil.Language.
			if (beSelect > otherCountryLanguage.length - 1 || beSelect < 0) {
				beSelect = 0;
			}
			SharedPrefsUtil.Language = beSelect;
			LangCountry downLanguage = otherCountryLanguage[beSelect]; // get Language
			int lastNumber = 0; // count how much number in array
			if (ProductRef.is_mmHg) { // Systolic / Diastolic
				lastNumber = downLanguage.encoder(location + 1, resultShow[0], 0, str_playlist);
				lastNumber = downLanguage.encoder(location + 2, resultShow[1], lastNumber, str_playlist);
			} else {
				lastNumber = downLanguage.encoder(location + 1, (float) (resultShow[0] / 7.5), 0, str_playlist);
				lastNumber = downLanguage.encoder(location + 2, (float) (resultShow[1] / 7.5), lastNumber, str_playlist);
			}
			lastNumber = downLanguage.encoder(location + 3, resultShow[2], lastNumber, str_playlist); // PULSE
			// The closing clip depends on the downloaded language: 1 and 11 add nothing, 12 adds
			// key 12 only when location is 3, 14 adds key 17 on the result screen and 18
			// elsewhere, and every other language adds key 7.
			switch (beSelect) {
			case 1:
				break;
			case 11:
				break;
			case 12:
				if (location == 3)
					lastNumber = downLanguage.encoder(12, 0, lastNumber, str_playlist);
				break;
			case 14:
				if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
					lastNumber = downLanguage.encoder(17, 0, lastNumber, str_playlist);
				} else {
					lastNumber = downLanguage.encoder(18, 0, lastNumber, str_playlist);
				}
				break;
			default:
				lastNumber = downLanguage.encoder(7, 0, lastNumber, str_playlist);
				break;
			}
			break;				
		}
	}

	private void kgResultVoice(LANGUAGE language) {
		System.out.println("Kg kgResultVoice");
		for (int i = 0; i < playlist.length; i++) {
			playlist[i] = 0;
			str_playlist[i] = null;
		}
		switch (language) { // for english
		case ENIGISH:
			int numberofTotal = 0;
			LangCountry lang = countryLanguage[language.ordinal()]; // get English because only use english
			if (ProductRef.KGUNIT) { // mg
				// The mg path divides as integers and the mmol path as decimals, so a stored 1055
				// is spoken as 105 and 105.5 respectively. The unit clip follows in the next free
				// slot.
				numberofTotal = lang.encoder(10, resultShow[0] / 10, 0, playlist); // VOICE "MG"
				if (language == LANGUAGE.ENIGISH) {
					playlist[numberofTotal] = R.raw.english_mili_gram;
				}
			} else { // mmol
				numberofTotal = lang.encoder(10, (float) (resultShow[0] / 10.0), 0, playlist); // VOICE "MMOL"
				if (language == LANGUAGE.ENIGISH) {
					playlist[numberofTotal] = R.raw.english_mili_mole;
				}
			}
			break;
		default:
			if (ProductRef.hospitalMode) {
				SharedPrefsUtil.getValue(getApplicationContext(), "hospital_language", 0); // Get saved language setting
			} else {
				SharedPrefsUtil.getValue(getApplicationContext(), "language" + ProductRef.userId,
						0); // Get saved language setting
			}
			ProductRef.select_other_language = language.ordinal(); // get language ID
			int beSelect = (int) SharedPrefsUtil.getValue(getApplicationContext(), "download_language"+language.ordinal(), 0);
			System.out.println("beSelect " + beSelect);
			LangCountry downLanguage = otherCountryLanguage[beSelect]; // get Language
			int lastNumber = 0; // count how much number in array
			// The downloaded-voice path always speaks resultShow[0] / 10.0 and then adds unit key
			// 11 for KGUNIT or 10 otherwise. Language 14 also appends key 18.
			lastNumber = downLanguage.encoder(9, (float) (resultShow[0] / 10.0), 0, str_playlist); // INPUT numberic value
			if (ProductRef.KGUNIT) {
				lastNumber = downLanguage.encoder(11, 0, lastNumber, str_playlist);
			} else {
				lastNumber = downLanguage.encoder(10, 0, lastNumber, str_playlist);
			}
			switch (beSelect) {
			case 1:
				break;
			case 11:
				break;
			case 12:
				break;
			case 14:
				lastNumber = downLanguage.encoder(18, 0, lastNumber, str_playlist);
				break;
			default:
				break;
			}
			break;		
		}
	}

	private void kbResultVoice(LANGUAGE language ) {
		System.out.println("kbResultVoice");
		for (int i = 0; i < playlist.length; i++) {
			playlist[i] = 0;
			str_playlist[i] = null;
		}
		switch (language) {case ENIGISH:
			LangCountry lang = countryLanguage[language.ordinal()];	
			int numberofTotal = lang.encoder(12, (float) (resultShow[0] / 10.0), 0, playlist);

				// Kilograms is the default unit clip; iWeiUnitShow 1 replaces it with pounds and 2
				// with stone.
				playlist[numberofTotal] = R.raw.english_kilograms;
				if (ProductRef.iWeiUnitShow == 1) {
					playlist[numberofTotal] = R.raw.english_pounds;
				} 
				if (ProductRef.iWeiUnitShow == 2) {
					playlist[numberofTotal] = R.raw.english_stone;
				}
            break;
		default:
			
			ProductRef.select_other_language = language.ordinal(); // get language ID
			int beSelect = (int) SharedPrefsUtil.getValue(getApplicationContext(), "download_language"+language.ordinal(), 0);
			System.out.println("beSelect " + beSelect);
			LangCountry downLanguage = otherCountryLanguage[beSelect]; // get Language
			int lastNumber = 0; // count how much number in array
			// The value uses key 16 and the unit keys 13, 14 and 15 follow iWeiUnitShow 0, 1 and
			// 2.
			lastNumber = downLanguage.encoder(16, (float) (resultShow[0] / 10.0), 0, str_playlist);
		
			if(ProductRef.iWeiUnitShow== 0){
				lastNumber = downLanguage.encoder(13, 0, lastNumber, str_playlist);
			}
			
			if(ProductRef.iWeiUnitShow== 1){
				lastNumber = downLanguage.encoder(14, 0, lastNumber, str_playlist);
			}
			if(ProductRef.iWeiUnitShow== 2){
				lastNumber = downLanguage.encoder(15, 0, lastNumber, str_playlist);
				
			}
			 // Skips one slot, which stays null from the clearing loop, before language 14's
			 // closing key 17.
			 lastNumber = lastNumber+1;
			switch (beSelect) {
			case 1:
				break;
			case 11:
				break;
			case 12:
				break;
			case 14:
				lastNumber = downLanguage.encoder(17, 0, lastNumber, str_playlist);
				break;
			default:
				break;
			}
			break;
		}
	}

	// ********* SEND SMS ***********//
	@Deprecated
	private void sendSMS(String no, String msg) {
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);

		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				int code = getResultCode();
				switch (code) {
				case android.app.Activity.RESULT_OK:
					break;
				default:
					break;
				}
			}
		}, new IntentFilter("SMS_SENT"));
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				int code = getResultCode();
				switch (code) {
				case android.app.Activity.RESULT_OK:
					break;
				default:
					break;
				}
			}
		}, new IntentFilter("SMS_DELIVERED"));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(no, null, msg, sentPI, deliveredPI);
	}

	/* Open the SMS app with the message filled in */
	private void sendSMSByIntent(String phoneNumber, String message) {
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. The intent
		// is started only when some app can handle smsto.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
		smsIntent.putExtra("sms_body", message);
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (smsIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(smsIntent);
		}
	}

	BluetoothManager bluetoothManager;
	private BluetoothDevice bleDevice;

	private boolean mScanning;

	private void scanLeDevice(final boolean enable) {
		Log.i(TAG, "scanLeDevice " + enable);
		if (enable) {
			// Removes an earlier pending timeout first, so a restarted scan always gets the full
			// SCAN_PERIOD.
			mHandler.removeCallbacksAndMessages(null);
			// mHandler was created in onCreate, so the timeout runs on that thread and stops the
			// scan after 10 seconds.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "scanLeDevice timeout");
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mLeDevices.clear();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i(TAG, "Scaned device " + device.getName() + " rssi " + rssi);
			// Keeps each device once and only when its RSSI is strictly between -90 and -5. A
			// device at -60 is added, and one at -95 is ignored.
			if (!mLeDevices.contains(device)) {
				if (rssi > -90 && rssi < -5) {
					mLeDevices.add(device);
				}
			}

		}
	};

	/**
	 * Builds the URI from the resource entry name and blocks the caller, checking every
	 * millisecond, until playback ends. If no Ringtone is returned, nothing plays.
	 */
	private void ringtone(Context context, int srcId) {
		Uri ringtoneUri = Uri
				.parse("android.resource://" + context.getPackageName() + "/raw/" + context.getResources().getResourceEntryName(srcId));
		Ringtone mRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
		if (mRingtone != null) {
			mRingtone.play();
			while (mRingtone.isPlaying()) {
				SystemClock.sleep(1);
			}
		}
	}
	
	// ------------for other language -----------------------//
		LangCountry[] countryLanguage = { // ------store single play language 
				new En(),
		};
		/**
		 * Sixteen voice encoders for downloaded languages, indexed 0–15 by the "download_language"
		 * preference. ZhType appears at both index 1 and index 11.
		 */
		LangCountry[] otherCountryLanguage = { // ------download other language
				new EnType(), new ZhType(), new DeType(), //123
				new FrType(), new ArType(), new PtType(),//456
				new EsType(), new ItType(), new IdType(),//789
				new VnType(), new ThType(), new ZhType(),//10 11 12
				new TrType(), new RuType(), new KoType(), new TwType()
		};
		// ------------for other language end-------------//
}
