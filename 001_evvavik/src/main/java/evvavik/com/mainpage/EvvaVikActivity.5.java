package evvavik.com.mainpage;

import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.ChartFactory;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.misc.DataEdit;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.Email;
import evvavik.pub.LINE;
import evvavik.pub.NFC_Interface;
import evvavik.pub.Notification;
import evvavik.pub.POP;
import evvavik.pub.SMS;
import evvavik.pub.UserId;
import evvavik.pub.WECHAT;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.Language;
import evvavik.ui.language.Language_Other;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame implements
		SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {
	/**
	 * Shared by every read-memory task; a cached pool creates threads on demand and reuses idle
	 * ones.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	int close = 0;
	private Handler handler2 = new Handler();
	
	private DeletePage deletePage = null;
	private SavePage savePage = null;
	private TrendPage trendPage = null;
	private RegisterPage registerPage = null;
	private TransferPage transferPage = null;
	private MeasurePage measurePage = null;
	private HistoryPage historyPage = null;

	private Rect avgRcct;

	private Rect result_Bt1, result_Bt2, result_Bt3;

	private Rect emailRcct, smsRcct;
	private Rect stopRcct, modeRcct;
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;
	@Override
	public void initData() {
		// cases are SCREEN_TYPE ordinals
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 11:
			case 37:
				deletePage.initData();
				break;
			case 4:
				Language.initData(this);
				break;
			case 3:
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					KP_Who.initData(this);
					break;
				default:
					break;
				}
				break;
			
			case 8:
			case 31:
				System.out.println("savePage.initData ");
				if (savePage != null)
					savePage.initData(scaleX);
				else
					ProductRef.refashScreen = true;
				break;
			case 16:
			case 17:
			case 38:
			case 39:
			case 40:
				trendPage.initData(this);
				listViewLP = new AbsoluteLayout.LayoutParams(listLength,
						listHight,
						bgPos[2][0],
						bgPos[2][1]);
				switch (PID.values()[ProductRef.select_type]){
					case KD:
						Log.v(TAG, "KdRef.MODE "+KdRef.SelectMode+",  PRODUCT "+KdRef.getProduct().toString());
						// AMBIENT never shows the mode switch, BASAL shows it only for the CBT
						// product, and every other mode always shows it.
						switch(KdRef.MODE.values()[KdRef.SelectMode]){
							case AMBIENT:
								break;
							case BASAL:
								if(KdRef.getProduct() == KdRef.PRODUCT.CBT){
									Log.d(TAG, "KdRef.MODE drawTrendModeSwitch");
									drawTrendModeSwitch();
								}
								break;
							default:
								drawTrendModeSwitch();
								break;
						}
						break;
					case KE:
						String[] lineType = trendPage.lineType;
						mChartView = ChartFactory.getCombinedXYChartView(this,
								trendPage.getBarChartDataset(),
								trendPage.getRenderer(), 
								lineType);
						
						// viewIndex is advanced after each added view so the next one stacks above
						// it.
						layoutFrame.addView(mChartView, viewIndex++, listViewLP);
						drawTrendModeSwitch();//MODE switch button
						ImageView iv = new ImageView(this);
						iv.setImageResource(KeRef.itemResid[KeRef.SelectMode]);
						// typePOS holds x, y, width and height at indices 0 to 3, reordered here
						// into the width, height, x, y order the constructor expects.
						listViewLP = new AbsoluteLayout.LayoutParams(trendPage.typePOS[2],
								trendPage.typePOS[3], trendPage.typePOS[0],trendPage.typePOS[1]
								);
						layoutFrame.addView(iv, viewIndex++, listViewLP);
						break;
					default:
						break;
				}
				
				break;
			case 2:
			case 29:
			case 30:
			case 32:
			case 35:
			case 36:
			case 47:
				if(historyPage != null)historyPage.initData();
				break;
			case 23:
				Language_Other.initData(this);
				break;
			case 7:
			case 18:
			case 21:
				UserId.initData(this);
				break;
			case 5:
			case 34:
			case 44:
			case 45:
				transferPage.initData(this, scaleX);
				break;
			case 25:
				registerPage.initData(this);
				break;
			case 9:
			case 15:
				Email.initData(this);
				break;
			case 10:
			case 14:
				SMS.initData(this);
				break;
			case 48:
				Log.d("rob","initData: WECHAT");
				WECHAT.initData(this);
				break;
			case 42:
				Log.d("rob","initData: LINE");
				LINE.initData(this);
				break;
			case 46:
				Notification.initData(this);
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xPosi, yPosi;
		xPosi = (int) event.getX();
		yPosi = (int) event.getY();
		// cases are SCREEN_TYPE ordinals
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
		case 1:
			break;
		case 6:
			switch (PID.values()[ProductRef.select_type]) {
			case KP:
				// An action of 1 is MotionEvent.ACTION_UP, so buttons fire on release, not on
				// press.
				if (1 == event.getAction() && stopRcct != null)
					if (stopRcct.contains(xPosi, yPosi)) {
						if(ProductRef.isReadNFCV){
							System.out.println("nfc V start");
							ProductRef.nfcCmdStatus =  NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
						}else if (ProductRef.isNFC || ProductRef.isBLE) {
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							ProductRef.nfcCmdStatus =  NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
							// curPID is cleared unless the link is BLE with a Gen2 module, which
							// keeps its PID after the stop.
							if(!ProductRef.isBLE || !ProductRef.isGen2BTModule){
								ProductRef.curPID = PID.NULL;
							}
						} else {
							ProductRef.curPID = PID.NULL;
							ProductRef.cmd_status = CMD_STATUS.STOP_BPM;
						}
						WaveMoveTask.waveLoop = false;
					}
				break;
			case KB:
				if (1 == event.getAction() && measurePage != null)
					measurePage.onTouchEvent(event);
				break;
			case KI:
				if (1 == event.getAction() && stopRcct != null && stopRcct.contains(xPosi, yPosi)
						&& !KiFunc.isMeasure) {
					if (ProductRef.headsetPlugged) {
						try {
							mServiceMessenger.send(Message.obtain(null,
									STATUS.VOICE_STOP.ordinal()));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						KiFunc.isMeasure = true;
						KiFunc.isSetting = false;
						KiFunc.isMemory = false;
						ProductRef.GET_TEMPER = false;
						ProductRef.value_pressure = 0;
						ProductRef.RESULT_ID = 0;
						ProductRef.INFO = 0;
						ProductRef.cmdWait = 0;
						ProductRef.lowBettary = false;
						KiFunc.testCont = 0;
						ProductRef.cmd_status = CMD_STATUS.KI_OFFSET;
						KiFunc.tempRam[0] = 0;
						KiFunc.tempRam[1] = 0;
					}
				} else if (1 == event.getAction() && modeRcct != null && modeRcct.contains(xPosi, yPosi)
						&& (!KiFunc.isMeasure || 0 != KiFunc.tempRam[0] || 0 != KiFunc.tempRam[1])) {
					KiFunc.isMeasure = false;
					ProductRef.GET_TEMPER = false;
					ProductRef.RESULT_ID = 0;
					KiFunc.tempRam[0] = 0;
					KiFunc.tempRam[1] = 0;

					switch (KiRef.MODE.values()[KiRef.SelectMode]) {
					case OBJECT:
						KiRef.SelectMode = KiRef.MODE.FOREHEAD
								.ordinal();
						break;
					case FOREHEAD:
						KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
						break;
					default:
						break;
					}
					// Persists the new mode so it survives a restart.
					SharedPrefsUtil.putValue(getApplicationContext(),
							"temper_view_mode", KiRef.SelectMode);
					ProductRef.refashScreen = true;
				} else if (1 == event.getAction() && smsRcct != null && smsRcct.contains(xPosi, yPosi)
						&& ProductRef.GET_TEMPER) {
					sendResultBySms();
				} else if (1 == event.getAction() && emailRcct != null && emailRcct.contains(xPosi, yPosi)
						&& ProductRef.GET_TEMPER) {
					sendResultByEmail(0);
				}
				break;
			default:
				break;
			}
			break;
		case 0:
			drawThread.setProcessTime(5);
			Evvavik.onTouchEvent(this, event);
			break;
		case 12:
		case 13:
			// cases are PID ordinals
			switch (PID.values()[ProductRef.select_type].ordinal()) {
			case 9:
				if (1 == event.getAction() && result_Bt3 != null && result_Bt3.contains(xPosi, yPosi)) {
					// Alternates ACPC between 0 and 1 on each release inside result_Bt3.
					ProductRef.ACPC = (ProductRef.ACPC + 1) % 2;
				}
				break;
			case 8:
				if (PID.KD != KwRef.getCurPid())
					break;
			case 1:
				if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
					if (1 == event.getAction() && result_Bt1 != null && result_Bt1.contains(xPosi, yPosi)) {
						// Flips bit 0x10 and keeps the other bits, e.g. INFO 0x18 becomes 0x08 and
						// 0x08 becomes 0x18, then writes the new flags back to the stored record
						// RESULT_ID.
						ProductRef.INFO = (ProductRef.INFO & 0x10) == 0x10 ? ProductRef.INFO & 0xEF
								: ProductRef.INFO | 0x10;
						new DataEdit(getApplicationContext())
								.changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
					}
					if (1 == event.getAction() && result_Bt2 != null && result_Bt2.contains(xPosi, yPosi)) {
						// Flips bit 0x08 the same way, e.g. 0x18 becomes 0x10, and saves it to the
						// same record.
						ProductRef.INFO = (ProductRef.INFO & 0x08) == 0x08 ? ProductRef.INFO & 0xF7
								: ProductRef.INFO | 0x08;
						new DataEdit(getApplicationContext())
								.changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
					}
				}
				break;
			default:
				break;
			}
			break;
		case 27:
			if (PID.values()[ProductRef.select_type] == PID.KD && 1 == event.getAction() && avgRcct != null
					&& avgRcct.contains(xPosi, yPosi)) {
				// Cycles kd_Avg_mode 0, 1, 2, 0, so it never leaves that range.
				ProductRef.kd_Avg_mode = (ProductRef.kd_Avg_mode + 1) % 3;
			}
			break;
		default:
			break;
		}

		// Every touch is passed on to the superclass after screen-specific handling.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// app 按鍵處理
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
				// isSpeaking is cleared only if the stop message was sent.
				isSpeaking = false;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			backFunction();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys are swallowed while a command is running; when idle, this case falls
			// through to default and the system handles them.
			if (ProductRef.cmd_status != CMD_STATUS.IDEL){
				return true;
			}

		default:
			return super.onKeyDown(keyCode, keyEvent);

		}

		// Back is always consumed here and never reaches the superclass.
		return true;
	}

	@Override
	public void handsetDetectFunction(Messenger mService, Message theCMD) throws RemoteException {
		// 裝置狀態處理
		if (!ProductRef.isNFC && !(ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			// cases are SCREEN_TYPE ordinals
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 6:
				if (measurePage != null)
					measurePage.handsetDetectFunction(this, mService, theCMD);
				break;
			case 0:
				break;
			case 2:
			case 29:
			case 30:
			case 35:
			case 36:
				if (historyPage != null)
					historyPage.handsetDetectFunction(mService, theCMD);
				break;
			default:
				// cases are PID ordinals
				switch (PID.values()[ProductRef.select_type].ordinal()) {
				case 0:
					KpFunc.HandsetFunction(this, mService, theCMD);
					break;
				case 4:
					KiFunc.HandsetFunction(this, mService, theCMD);
					break;
				case 2:
					KgFunc.HandsetFunction(this, mService, theCMD);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public synchronized void dataEncoderFunction(Messenger mService, Message theCMD) throws RemoteException {
		// 量測資料處理
		if (!ProductRef.isNFC & !(ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			int con[] = theCMD.getData().getIntArray("recData");
			readTime();
			// cases are SCREEN_TYPE ordinals
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 6:
				if (measurePage != null)
					measurePage.dataEncoderFunction(this, mService, theCMD);
				break;
			case 1:
				break;
			case 0:
				Evvavik.dataEncoderFunction(this, mService, theCMD);
				break;
			case 5:
				if (SharedPrefsUtil.CF == 1) {
					if (SharedPrefsUtil.DialogOpen == 1) {
						errDialog(POP.PROGRESS_BAR1.ordinal());
						 MyDialog.setProgressPercent("Setting...");
						SharedPrefsUtil.DialogOpen = 0;
						long endTime_ = System.currentTimeMillis() + 5 * 1000;// 5 sec.
						if (System.currentTimeMillis() > endTime_) {
							SharedPrefsUtil.CF = 0;
							 MyDialog.cancel();
						}
					}
					// A reply with 0x54 in the first word and 0 in the fourth clears CF and closes
					// the progress dialog.
					if (con[0] == 0x54 && con[3] == 0) {
						SharedPrefsUtil.CF = 0;
						makeTextAndShow(this, "Successfully!!", 1000);
						 MyDialog.cancel();
					}
				}
				break;
			case 2:
			case 29:
			case 30:
			case 35:
			case 36:
				if (SharedPrefsUtil.DialogOpen == 1) {
					SharedPrefsUtil.DialogOpen = 0;
					close = 0;
					// Resends the read-memory command until READDTT turns nonzero; each pass first
					// waits up to 2 s for FIRST50.
					while (SharedPrefsUtil.READDTT == 0) {
						SharedPrefsUtil.WAIT50 = 1;
						long endTime_ = System.currentTimeMillis() + 2 * 1000;// 2 sec.
						while (SharedPrefsUtil.FIRST50 == 0 && System.currentTimeMillis() <= endTime_) {
							if (SharedPrefsUtil.FIRST50 == 1)
								break;
						}

						// FIRST50 is reset before each send so the next wait looks for a fresh
						// signal.
						SharedPrefsUtil.FIRST50 = 0;
						ProductRef.cmd_status = CMD_STATUS.READMEMORY;
						COMMAND theCMD1 = COMMAND.READMEMORY;

						AudioManager am_aud;
						am_aud = (AudioManager) getSystemService(AUDIO_SERVICE);
						mAudioCmdTaskGrad = new AudioCmdTaskGrad(this, getResources(), 
								am_aud, theCMD1);
						mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR);
					}

					long TTEnd = System.currentTimeMillis();
					long TTFirst = System.currentTimeMillis();
					if (SharedPrefsUtil.READDTT != 0) {
						SharedPrefsUtil.RESAVE = 0;
						// Any pending update is dropped first, so at most one is queued 100 ms
						// ahead.
						handler2.removeCallbacks(update);
						handler2.postDelayed(update, 100);
					}
				}
				// The history page still decodes the message whether or not the dialog branch ran.
				if (historyPage != null)
					historyPage.dataEncoderFunction(mService, theCMD);
				break;
			default:
				// cases are PID ordinals
				switch (PID.values()[ProductRef.select_type].ordinal()) {
				case 0:
					KpFunc.DCodeFunc(this, mService, theCMD);
					break;
				case 4:
					KiFunc.DCodeFunc(this, mService, theCMD);
					break;
				case 2:
					KgFunc.DCodeFunc(this, mService, theCMD);
					break;
				case 1:
					KdFunc.DCodeFunc(this, mService, theCMD);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

}
