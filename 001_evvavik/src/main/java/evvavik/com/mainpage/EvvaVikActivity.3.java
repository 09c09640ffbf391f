package evvavik.com.mainpage;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvavik.dev.R;

import nfc.com.NfcATagFn;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.nfc.NDEFReadTask;
import evvavik.com.nfc.NFCAReadTask;
import evvavik.com.nfc.NFCVReadTask;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.ST_NFCCommand;
import evvavik.com.usb.UsbReader;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawThread;
import evvavik.pub.BLE_SET;
import evvavik.pub.NFC_Interface;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.result.ResultPage;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {

	private static long onStartAt;
	private CheckBox selectAll;
	private boolean selectAllValue;
	private Handler handler2 = new Handler();
	private boolean doDrawing = false;

	private MeasurePage measurePage = null;
	private ResultPage resultPage = null;
	private TrendPage trendPage = null;

	/* NFC */

	private NfcAdapter mAdapter;

	private class waitRecord extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			ConnectServerN.ouChick(SharedPrefsUtil.ID, SharedPrefsUtil.secret);
			if (!SharedPrefsUtil.READY) {
				// Picks success only when T is exactly "YES"; any other value posts failure.
				final boolean b = SharedPrefsUtil.T.equals("YES");
				// Removing the runnable before posting it leaves at most one pending copy on the
				// handler.
				EvvaVikActivity.this.handler.removeCallbacks(b ? success : failure);
				EvvaVikActivity.this.handler.postDelayed(b ? success : failure, 100);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
		}
	}

	private void ndefIntent(int[] DIG) {
		Log.i("kavor", "May be Ndef");
		NDEFReadTask task = new NDEFReadTask(this, DIG);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	Tag tagFromIntent;

	private void nfcvIntent(Intent intent) {

		Log.i("kavor", "May be NfcV");
		MyDialog.cancel();
		tagFromIntent = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		dataDevice = ((DataDevice) getApplication());
		dataDevice.setCurrentTag(tagFromIntent);
		int _c = 0;
		ST.GetSystemInfoAnswer = null;
		do {
			ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);
			_c++;
		} while (ST.GetSystemInfoAnswer[0] != 0 && _c < 5);
		if (ST.DecodeGetSystemInfoResponse(dataDevice) && _c < 5) {
			if (!ProductRef.isReadNFCV) {

				try {
					// Voice output is stopped before a read starts; any send failure is ignored so
					// the read still runs.
					mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
					isSpeaking = false;
				} catch (final Exception e) {
				}

				Log.i("kavor", "May be NfcV4");

				new NFCVReadTask(this, mServiceMessenger, dataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	public void nfcvIntent(byte[] resoult) {

		Log.i("kavor", "May be NfcV");
		MyDialog.cancel();

		// A nonzero first byte means no usable answer, so return before the USB read flag is
		// touched.
		if (resoult[0] != 0)
			return;
		// Set before the read starts, and cleared again below if decoding fails or an NFC-V read
		// is already under way.
		ProductRef.isUsbReadMode = true;
		dataDevice = ((DataDevice) getApplication());
		ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);

		if (ST.DecodeGetSystemInfoResponse(dataDevice) && !ProductRef.isReadNFCV) {
			try {
				mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
				isSpeaking = false;
			} catch (final Exception e) {
			}
			Log.i("kavor", "May be NfcV4");

			new NFCVReadTask(this, mServiceMessenger, dataDevice, UsbReader.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ProductRef.isUsbReadMode = false;
		}
	}

	public void productSwitch(final PID PID, boolean product) {
		ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
		ProductRef.select_type = PID.ordinal();
		ProductRef.curPID = PID;

		// Blocks the calling thread for 500 ms before NFC mode is switched on.
		SystemClock.sleep(500);
		ProductRef.isNFC = true;

		Evvavik.isNFC_Product(this, PID);
		Evvavik.setRotate(this);
		ProductRef.autoSwitchScreen = product;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ProductRef.deviceWithNFC) {
			if (mAdapter == null) {
				mAdapter = NfcAdapter.getDefaultAdapter(this);
			}
			if (mAdapter != null) {
				if (mAdapter.isEnabled()) {
					// Foreground dispatch is turned off only when an adapter exists and NFC is
					// enabled.
					mAdapter.disableForegroundDispatch(this);
				}
			}
		} else {
			System.out.println("Phone without NFC");
		}
	}

	@Override
	public void backFunction() {
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
		case TREND_LINE:
			// On the trend line screen, a KwTrend that restores its multi-trend view consumes the
			// back press.
			if (trendPage instanceof KwTrend && ((KwTrend) trendPage).restoreMutiTrend()) {
				return;
			}
			break;

		default:
			break;
		}
		super.backFunction();
	}

	private void isodepIntent(Intent intent) {
		Log.i("kavor", "May be NfcA");
		Bundle bundle = intent.getExtras();
		NfcATagFn ou = new NfcATagFn(this);
		ProductRef.mTag = ou.OpenTag(intent);
		try {
			Tag extra = (Tag) bundle.getParcelable(NfcAdapter.EXTRA_TAG);
			byte[] retID = ou.ChipID(extra);
			// Masking with 0xff reads the signed first ID byte as 0..255; IDs 0x6A and 0x64 also
			// hand the intent to the read task.
			int id = 0x0ff & retID[0];

			if (id == 0x6A || id == 0x64) {
				NFCAReadTask task = new NFCAReadTask(this, mServiceMessenger, extra, intent);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				NFCAReadTask task = new NFCAReadTask(this, mServiceMessenger, extra);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (final Exception e) {
		}
	}

	public void languageSpeaker(int tts) throws RemoteException {
		// The hospital language setting is one shared key, while the others are stored per user
		// ID; -1 is used when nothing is stored.
		switch (PID.values()[ProductRef.select_type]) {
		case HOSPITAL:
			mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), tts, SharedPrefsUtil.getValue(this, "hospital_language", -1)));
			break;
		default:
			mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), tts, SharedPrefsUtil.getValue(this, "other_language" + ProductRef.userId, -1)));
			break;
		}
	}

	@Override
	public synchronized void doDraw(Canvas c) {
		// The doDrawing flag, together with synchronized, keeps a second draw from starting while
		// one is still running; it is set only after the base frame has drawn.
		if (!ProductRef.isActRunning || doDrawing)
			return;
		super.doDraw(c);

		doDrawing = true;
		Message msg = backGroundHandler.obtainMessage();
		msg.arg1 = ProductRef.screen_type;
		drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
		backGroundHandler.sendMessage(msg);

		// Page content is drawn only once the screen type has settled, when the previous and
		// current types match; on the frame of a switch only the base frame and background message
		// run.
		if (ProductRef.pre_screen_type == ProductRef.screen_type) {
			switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case PRODUCT:
				// The product screen overrides the per-screen delay set a few lines above with a
				// fixed value of 5.
				drawThread.setProcessTime(5);
				if (c != null) {
					Evvavik.doDraw(this, c, isPortrait);
					InductTitle.doDraw(this, c);
				}
				break;
			case RESULT:
				if (ProductRef.select_type == PID.KB.ordinal()) {
					measurePage.doDraw(this, c);
					break;
				}
				// otherwise draw the result page like the other result screens
			case RESULT_AVG:
			case HISTORY_TO_RESULT:
				resultPage.doDraw(c, isPortrait);
				break;
			case NOTIFICATIONS:
				if (SharedPrefsUtil.WATEREBACK) {
					new waitRecord().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// Cleared right after starting the task so each set of the flag starts only
					// one background check.
					SharedPrefsUtil.WATEREBACK = false;
					handler2.removeCallbacks(waitReaback);
					handler2.postDelayed(waitReaback, 100);
				}
				break;
			case TREND_WHO:
				KP_Who.doDraw(this, c);
				break;
			case BLE_SETTING:
				BLE_SET.doDraw(this, c);
				break;
			case MEASURE:
				measurePage.doDraw(this, c);
				break;
			}
		}
		doDrawing = false;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public void surfaceChanged(SurfaceHolder scholder, int format, int width, int height) {
		Log.i("ph", "surfaceChanged");
		super.surfaceChanged(scholder, format, width, height);

		Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Paint paint = new Paint();

		layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);

		if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
			layoutFrame.setBackgroundResource(R.drawable.main_bg);
		} else if (isPortrait) {
			layoutFrame.setBackgroundResource(R.drawable.port_bg);
		} else {
			layoutFrame.setBackgroundResource(R.drawable.land_bg);
		}

		// Five main and function positions are scaled from the tables for the current orientation.
		for (int i = 0; i < 5; i++) {
			mainPos[i][0] = (int) (APP.mainPos[orientation][i][0] * scaleX);
			mainPos[i][1] = (int) (APP.mainPos[orientation][i][1] * scaleY);
			functionPos[i][0] = (int) (APP.functionPos[orientation][i][0] * scaleX);
			functionPos[i][1] = (int) (APP.functionPos[orientation][i][1] * scaleY);
		}
		Log.d("changContext", "974");
		changContext(ProductRef.screen_type);

		drawThread = new SurfaceDrawThread(this, scholder);
		drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
		if (!drawThread.isAlive()) {
			drawThread.start();
		}
	}

	public void checkSelectAll() {
		selectAllValue = true;
		// Stops at the first unselected row; with no rows the box ends up checked.
		for (int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++) {
			selectAllValue = (selectAllValue && ProductRef.isSelected.get(i));
			if (!selectAllValue) {
				break;
			}
		}
		selectAll.setChecked(selectAllValue);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= 26) {
			onStartAt = System.currentTimeMillis();
		}

		// Analytics start is reported only when the screen type has changed.
		if (ProductRef.pre_screen_type != ProductRef.screen_type) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// No stop is reported while the previous screen type is still -1.
		if (ProductRef.pre_screen_type != -1) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
