package evvavik.com.mainpage;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvavik.dev.R;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import evvavik.LANGUAGE;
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
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.LangIndexDownloadTask;
import evvavik.ui.language.Language;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;

public class EvvaVikActivity extends UiListFrame implements  SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {
	public static EvvaVikActivity activity;
	int strID, resID;
	private static int nfc_value_pressure = 0;
	static SharedPreferences sharedPreferences;
	private SavePage savePage = null;
	private DeletePage deletePage = null;
	private RegisterPage registerPage = null;
	private TransferPage transferPage = null;
	private MeasurePage measurePage = null;
	private HistoryPage historyPage = null;
	

	public OtherLangItem itemLanguage = new OtherLangItem();
	@Override
	public void busIdelFunction(Messenger ServiceMessenger, Message msg) throws RemoteException {
		super.busIdelFunction(ServiceMessenger, msg);
		// No screen handling runs while an NFC-V read is in progress after init has finished. The
		// BLE and exit handling below still runs.
		if (ProductRef.isReadNFCV && ProductRef.isInitFinished) {
			// nothing to do while an NFC-V read is running
		}else{
			// cases are SCREEN_TYPE ordinals
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
				case 0: 
					Evvavik.busIdelFunction(this, ServiceMessenger, msg);
					break;
				case 6:
					if (measurePage != null) {
						measurePage.busIdelFunction(this, ServiceMessenger, msg);
					}
					switch (PID.values()[ProductRef.select_type]) {
						case KP:
							if (ProductRef.isNFC) {
								// nfc_value_pressure is static, so it keeps the pressure seen on
								// the previous idle call.
								if (nfc_value_pressure != ProductRef.value_pressure || ProductRef.value_pressure == 170) {// 壓力改變或是170持續做
									ProductRef.noDataTime = 0;
								}
								nfc_value_pressure = ProductRef.value_pressure;
								// With zero pressure the session ends after noDataTime passes 10;
								// with any other pressure it ends after 3.
								if(ProductRef.value_pressure==0) {
									if(ProductRef.noDataTime > 10){
										// The stop command is written three times, 300 ms apart,
										// so this idle call blocks for about 0.9 s before
										// returning to the main screen.
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										WaveMoveTask.waveLoop = false;
										ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
									}
								}else{
									if(ProductRef.noDataTime > 3 ) {
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										WaveMoveTask.waveLoop = false;
										ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
									}
								}
							}
							break;
						case KD:
							KdFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
						default:
							break;
					}
					break;
				case 5:
					if (transferPage != null) {
						switch (PID.values()[ProductRef.select_type]) {
							case KI:
								// Only KI transfers are forwarded, each after a 500 ms blocking
								// wait.
								SystemClock.sleep(500);
								transferPage.busIdelFunction(this, ServiceMessenger, msg);
								break;
						}
					}
					break;
	
				case 2:
				case 29:
				case 30:
				case 35:
				case 36:
					if (historyPage != null) {
						historyPage.busIdelFunction(ServiceMessenger, msg);
						// Each idle call on a history screen re-sends the NFC stop for KP.
						if (ProductRef.isNFC && ProductRef.select_type == PID.KP.ordinal()) {
							NFC_CMD_BUFFER = STOP_NFC_BMP;
						}
					}
					break;
				default:
					// cases are PID ordinals
					switch (PID.values()[ProductRef.select_type].ordinal()) {
						case 0:
							KpFunc.busIdelFunction(this, ServiceMessenger, msg);
							if (ProductRef.isNFC && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
								NFC_CMD_BUFFER = STOP_NFC_BMP;
							}
							break;
						case 1:
							KdFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
						case 2:
							KgFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
						case 4:
							KiFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
					}
					break;
			}

		}

		// System.exit ends the process, so both services are stopped before it and nothing after
		// it runs.
		if (ProductRef.exitApp) {
			APP.RestoreStreamVolume(this);
			if (ProductRef.BLEsupport) {
				bleServiceIntent = new Intent(this, MyServiceWithBle.class);
			} else {
				bleServiceIntent = new Intent(this, MyService.class);
			}
			stopService(bleServiceIntent);
			stopService(networkConnectChangedIntent);
			System.exit(0);

		} else {
			try {
				if (ProductRef.BLEsupport && MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
					if (!ProductRef.isReadNFCV && !ProductRef.isReadNFCA) {
						// Scanning is stopped while a realtime task runs and restarted otherwise,
						// on every idle call.
						if (ProductRef.RealtimeTaskRun) {
							ServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_STOP.ordinal()));
						} else {
							ServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_START.ordinal()));
						}
						String[] devices_arr = {};
						// ouwatch_mode replaces the product list for every product except
						// HOSPITAL.
						if (SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false) && ProductRef.select_type != PID.HOSPITAL.ordinal()) {
							devices_arr = getResources().getStringArray(R.array.ouwatch_device_name);
						} else {
							switch (PID.values()[ProductRef.select_type]) {
								case HOSPITAL:
									devices_arr = getResources().getStringArray(R.array.ddc_device_name);
									break;
								case KP:
									devices_arr = getResources().getStringArray(R.array.kp_device_name);
									break;
								case KI:
									devices_arr = getResources().getStringArray(R.array.ki_device_name);
									break;
								case KB:
									devices_arr = getResources().getStringArray(R.array.kb_device_name);
									break;
								case KD:
									switch (KdRef.getProduct()) {
										case DTT:
											devices_arr = getResources().getStringArray(R.array.kd_dtt_device_name);
											break;
										default:
											devices_arr = getResources().getStringArray(R.array.kd_device_name);
									}
									break;
								case OUWATCH:
									devices_arr = getResources().getStringArray(R.array.ouwatch_device_name);
									break;
								default:
									// Products without a device list return here, which also skips
									// the restTime decrement below.
									return;

							}
						}

						// On the product screen, every known device name matches, replacing the
						// list chosen above.
						if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
							devices_arr = getResources().getStringArray(R.array.all_device_name);
						}
						List<String> connectDeviceList = Arrays.asList(devices_arr);
						if (MyServiceWithBle.mBluetoothAdapter.isEnabled() && !ProductRef.RealtimeTaskRun) {
							synchronized (MyServiceWithBle.mLeDevices) {
								connectAvaiableDevice(connectDeviceList);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// restTime drops by one per idle call, unless the call returned early or the app exited.
		ProductRef.restTime--;
	}

	@Override
	protected void audioErrFunction(Messenger ServiceMessenger, Message msg) {
		super.audioErrFunction(ServiceMessenger, msg);
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case MEASURE:
				if (measurePage != null) {
					measurePage.audioErrFunction(this, ServiceMessenger, msg);
				}
				break;
		}
	}

	/**
	 * The scan runs from the end of the list. The first unbonded device whose name is in the list
	 * connects, then the method returns, so at most one connection starts per call. While
	 * bleConnected is true, the loop runs but connects nothing.
	 */
	private void connectAvaiableDevice(List<String> connectDeviceList) {
		for (int index = MyServiceWithBle.mLeDevices.size() - 1; index >= 0; index--) {
			BluetoothDevice device = MyServiceWithBle.mLeDevices.get(index);
			String deviceAddress = device.getAddress();
			String deviceName = device.getName();
			int deviceStatus = device.getBondState();
			// In HOSPITAL mode, once a previous address is known, only that address is considered.
			if ((PID.HOSPITAL.ordinal() == ProductRef.select_type) && (mPreviousDdcDeviceAddress != null)
					&& (!mPreviousDdcDeviceAddress.equals(deviceAddress))) {
				Log.i(TAG, "Not preivous 7800 device " + deviceName + " : " + deviceAddress);
				continue;
			}
			// Devices that are bonded or bonding never match.
			if (connectDeviceList.contains(deviceName) && deviceStatus == BluetoothDevice.BOND_NONE) {
				Log.i(TAG, "Try to connect " + deviceName);
				Log.i(TAG, "ProductRef.bleConnected "+ProductRef.bleConnected);
				// connect ble device
				if(!ProductRef.bleConnected){
					connect2GattSever(device);
				return;
				}
			}
		}
	}

	@Override
	public void errDialog(int err) {
		DialogSwitch.info(this, err);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		// cases are SCREEN_TYPE ordinals
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
		case 46:
			ProductRef.pos = pos;
			break;
		case 2:
		case 29:
		case 30:
		case 35:
		case 36:
			historyPage.onListItemClick(l, v, pos, id);
			break;
		case 8:
		case 31:
			System.out.println("savePage.onListItemClick ");
			if (savePage != null) {
				savePage.onListItemClick(l, v, pos, id);
			}
			
			break;
		case 11:
		case 37:
			deletePage.onListItemClick(l, v, pos, id);
			break;
		case 4: {
			// pos is used as an index into LANGUAGE and into the three country arrays. The
			// tatal_lang check keeps it below that count.
			ProductRef.select_other_language = pos;
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// A network that is present but not connected does nothing. Only a missing network
			// shows the error dialog.
			if (networkInfo != null && networkInfo.isConnected()) {
				switch (LANGUAGE.values()[pos]) {
					case ENIGISH:
					case CHINESE:
					case DEUTSCH:
					case FRANCE:
					case SPANISH:
						if (Language.tatal_lang > pos) {
							String[] arr1 = getResources().getStringArray(R.array.CONTRTY_URI);
							String[] arr2 = getResources().getStringArray(R.array.CONTRTY_NAME);
							int[] arr3 = getResources().getIntArray(R.array.CONTRTY_ID);
							itemLanguage.setLanguage(arr2[pos]);
							itemLanguage.setUrl(arr1[pos]);
							itemLanguage.setLangType(arr3[pos]);
							errDialog(POP.DOWNLOAD_LANG.ordinal());
						}
						break;
					// OTHER falls through to default, which does nothing more.
					case OTHER:
						new LangIndexDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
					default:

						break;
				}
			} else if (networkInfo == null) {
				DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
			}
		}

			break;
		case 5:
		case 34:
		case 44:
		case 45:
			transferPage.onListItemClick(l, v, pos, id);
			break;
		case 22:
			ProductSelectorPage.onListItemClick(l, v, pos, id);
			break;
		case 25:
			registerPage.onListItemClick(l, v, pos, id);
			break;
		case 9:
		case 15: {
			// The position is stored so the dialog opened next can use it.
			ProductRef.pos = pos;
			errDialog(POP.EMAIL_SETTING.ordinal());
		}
			break;
		case 10:
		case 14: {
			ProductRef.pos = pos;
			errDialog(POP.SMS_SETTING.ordinal());
		}
			break;
		case 48:
			Log.d("rob", "onListItemClick: WECHAT");
			ProductRef.pos = pos;

			ProductRef.screen_type = SCREEN_TYPE.WEB_WECHAT.ordinal();


			break;
		case 42:
			Log.d("rob", "onListItemClick: LINE");
			ProductRef.pos = pos;

			ProductRef.screen_type = SCREEN_TYPE.WEB_LINE.ordinal();

			break;
		case 7:
		case 18:
		case 21: {
			ProductRef.pos = pos;
			if (!ProductRef.hospitalMode) {
				errDialog(POP.USERID_SETTING.ordinal());
			}
		}
			break;
		default:
			break;
		}
	}

	private void connect2GattSever(BluetoothDevice device) {
		mHandler.postDelayed(mConnectTimeout, TimeUnit.SECONDS.toMillis(8));
		// bleConnected is set before the connect message is sent, so later idle calls will not
		// start a second connection. The 8 s timeout is posted first so it always runs.
		ProductRef.bleConnected = true;
		ProductRef.bleDevice = device;
		ProductRef.connectbleDevice = ProductRef.bleDevice;
		try {
			mServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_STOP.ordinal()));
			mServiceMessenger.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(),ProductRef.bleDevice));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		bleTracker(this, device.getName());
		ProductRef.deviceName = device.getName();
		// This needs ProductRef.deviceName, so it must stay after the assignment above.
		bleConnectRotate();
		SystemClock.sleep(500);
	}

	/**
	 * The name must be at least 3 characters. The first two give the family, the character at
	 * index 2 is skipped, and the rest is the model, so "KD-2280" gives family "KD" and model
	 * "2280". The name passed the device-list match before connecting, so it is not null here.
	 */
	private void bleConnectRotate() {
		Log.i("rob", "ProductRef.deviceName:" + ProductRef.deviceName);
		Log.i("rob", "product:" + ProductRef.deviceName.substring(0, 2) + "   " + ProductRef.deviceName.substring(3));
		// Model "7800" skips product selection and rotation entirely.
		if (!ProductRef.deviceName.substring(3).equals("7800")) {
			Log.i("rob", "not 7800");

			// first two characters of the device name give the product family
			switch (ProductRef.deviceName.substring(0, 2)) {
				case "KP":
					strID = R.string.kp;
					resID = R.drawable.main_kp;
					ProductRef.select_type = PID.KP.ordinal();
					break;
				case "KD":
					ProductRef.select_type = PID.KD.ordinal();
					// model number follows the family prefix
					switch (ProductRef.deviceName.substring(3)) {
						case "2070":
						case "2202":
						case "2203":
							strID = R.string.kd_cbt;
							resID = R.drawable.main_kd122;
							Log.i("rob", "resid:" + resID);
							KdRef.setProduct(KdRef.PRODUCT.CBT);
							break;
						case "2072":
						case "2161":
							strID = R.string.kd_bbt;
							resID = R.drawable.main_kd;
							KdRef.setProduct(KdRef.PRODUCT.BBT);
							break;
						case "2280":
							strID = R.string.dtt;
							resID = R.drawable.main_dtt;
							KdRef.setProduct(KdRef.PRODUCT.DTT);
							break;
					}
					break;
				case "KS":

					break;
				case "KI":
					strID = R.string.ki;
					resID = R.drawable.main_ki;
					ProductRef.select_type = PID.KI.ordinal();
					break;
				case "KF":

					break;
				case "VS":

					break;

			}

			Evvavik.setRotate(this, resID);
			Log.i("rob", "ProductRef.select_type:" + ProductRef.select_type + " resID:" + resID);
		}
	}

	/**
	 * This relies on the static activity being set. It switches to MEASURE only when not already
	 * there and a BLE link is up. The screen switches even if the voice message fails to send.
	 */
	public static void MATAutomaticallyMeasuring() {
		if(ProductRef.screen_type  != SCREEN_TYPE.MEASURE.ordinal()){		
			if(ProductRef.bleConnected &&  MyServiceWithBle.mBluetoothAdapter.isEnabled()){
				MyDialog.cancel();
				sharedPreferences = activity.getSharedPreferences("data", MODE_PRIVATE);
				
				try {
					if(SharedPrefsUtil.KPCID2.equals("lichi")){
						// The language is stored per user, defaulting to English. It is sent as
						// arg1, with English as arg2.
						LANGUAGE mlanguage=LANGUAGE.values()[SharedPrefsUtil.getValue(activity,"language"+ProductRef.userId,LANGUAGE.ENIGISH.ordinal())];
						mServiceMessenger.send(Message.obtain(null,STATUS.VOICE_RELAX.ordinal(),mlanguage.ordinal(),LANGUAGE.ENIGISH.ordinal()));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				ProductRef.screen_type=SCREEN_TYPE.MEASURE.ordinal();
			}
		}
	}

	public void initTracker(Activity activity, String prtType, String screenName) {
		Tracker t = ((DataDevice) activity.getApplication()).getTracker(
				DataDevice.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true); // google AD
		t.setScreenName(prtType + "_" + screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
		t.enableAdvertisingIdCollection(true); // google AD
		Log.v(TAG, "GA screen: " + screenName);
	}
	   public static void bleTracker(Activity activity,String name) {
	        Tracker t = ((DataDevice) activity.getApplication()).getTracker(DataDevice.TrackerName.APP_TRACKER);
	        t.send(new HitBuilders.EventBuilder().setCategory("BLE").setAction("connect").setLabel(name).build());
		 Log.i(TAG,"GA ble connect device name:"+name);
	    }

	public static Bitmap takeScreenShot(Activity activity){
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		
		// 获取状态栏高度
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height. With a 1920 px screen
		// and top 72, the bitmap starts at y=72 and is 1848 px tall.
		int statusBarHeight = frame.top;
		Log.d("jiangqq", "狀態欄的高度為:" + statusBarHeight);
		
		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
		
		return b;
	}
	
	private static boolean savePic(Bitmap b, String strFileName) {
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			// PNG is lossless, so the quality value 90 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is reached only when opening or writing the file failed.
		return false;
	}

}
