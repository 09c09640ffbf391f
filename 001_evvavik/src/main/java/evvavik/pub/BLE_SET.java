/*
 * Builds and draws a settings panel whose single check box turns Bluetooth on or off, keeping the
 * activity, messenger and check box in static fields shared by all callers. setView inflates the
 * layout and wires the listener. Checking the box asks the user to enable the adapter, while
 * unchecking it disables the adapter and clears the device list on a worker thread, then
 * re-enables the box through mHandler. POSInit has to run before doDraw or modeBtnRccts, which
 * read the scaled icon position it fills; until then all four values are zero.
 */
package evvavik.pub;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;

public class BLE_SET {


	public static final int REQUEST_ENABLE_BT = 1;
	private static CheckBox acCheckBox;
	private static int typeIconPOS[] = new int[4];
	private static Activity curActivity;
	static Messenger ServiceMessenger;
	/**
	 * POSInit's set argument selects a row; the last two values are used as the icon's width and
	 * height.
	 */
	private static final int[][] typeIconPos = {
			// X Y OutX OutY
			{ 0x10, 0xC0, 0x7D, 0x71 },
			{ 0x6C, 0x58, 0x7B, 0x71 }
	};




	static CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener(){
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (ProductRef.BLEsupport == true) {
				if (isChecked) {
					if (!MyServiceWithBle.mBluetoothAdapter.isEnabled() && !MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
						// Request user to enable it
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Checking the box does not enable the adapter itself; it starts the
						// system prompt, whose answer comes back to curActivity under
						// REQUEST_ENABLE_BT.
						ProductRef.bleTEST = true;
						curActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

					}
				}else{
					// The box stays disabled until the worker thread posts to mHandler, so it
					// cannot be toggled again while the adapter is shutting down.
					acCheckBox.setEnabled(false);
					new Thread(new Runnable() {

						@Override
						public void run() {
							ProductRef.stillReading = false;
							MyServiceWithBle.setmBluetoothDeviceAddress1("null");
							MyServiceWithBle.mBluetoothAdapter.disable();
							try {
								// Any exception from clearing the device list is ignored, so the
								// message below is still sent and the box is re-enabled.
								MyServiceWithBle.mLeDevices.clear();
							} catch (Exception e) {
							}

							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
							Log.i("dev2", "  ble off");
						}
					}).start();
					// Runs right away on the calling thread, without waiting for the worker thread
					// to finish.
					if (ProductRef.RealtimeTaskRun == true) ProductRef.curPID = PID.NULL;
				}
			}
		}
		};

	public static void POSInit(int set, float hScale, float vScale, int w, int h) {

		// The smaller scale keeps the icon's proportions: hScale 1.5 and vScale 2.0 give 1.5, and
		// each table value is multiplied by it and truncated to int.
		float factor = (hScale < vScale) ? hScale : vScale;
		typeIconPOS[0] = (int) (typeIconPos[set][0] * factor);
		typeIconPOS[1] = (int) (typeIconPos[set][1] * factor);
		typeIconPOS[2] = (int) (typeIconPos[set][2] * factor);
		typeIconPOS[3] = (int) (typeIconPos[set][3] * factor);

	}

	public static View setView(Activity activity, Messenger messenger, int w, int h, int leftMargin, int topMargin) {

		View view;
		curActivity = activity;
		ServiceMessenger = messenger;
		AbsoluteLayout.LayoutParams param1 = new AbsoluteLayout.LayoutParams(w, h, leftMargin, topMargin);
		LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
		view = mLayoutInflater.inflate(R.layout.ble_setting, null);
		view.setLayoutParams(param1);

		acCheckBox = (CheckBox) view.findViewById(R.id.checkBoxAC);
		if (ProductRef.BLEsupport == true) {
			// An enabled box mirrors the adapter's current state; a disabled one shows the saved
			// ble_set preference, defaulting to false.
			if (acCheckBox.isEnabled())
				acCheckBox.setChecked(MyServiceWithBle.mBluetoothAdapter.isEnabled());
			else
				acCheckBox.setChecked(SharedPrefsUtil.getValue(curActivity, "ble_set", false));

			acCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
		} else {
			acCheckBox.setChecked(false);
			acCheckBox.setEnabled(false);
		}
		acCheckBox.setLayoutParams(new TableRow.LayoutParams(w, h));

		return view;
	}
	private static Paint paintLCD = new Paint();
	private static Paint paintSmallLCD = new Paint();
	private static Paint paintIcon = new Paint();
	public static void doDraw(Activity activity, Canvas canvas) {

		Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.function_empty, typeIconPOS[2], typeIconPOS[3]);

		canvas.drawBitmap(bitmap, typeIconPOS[0],typeIconPOS[1], paintIcon);
	}
	public static void paintInit(Typeface tface) {

		paintLCD = new Paint();
		paintLCD.setColor(Color.argb(0xFF, 104, 77, 0));
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(tface);
		paintLCD.setTextAlign(Paint.Align.RIGHT);

		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(0xFF, 104, 77, 0));
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(tface);
		paintSmallLCD.setTextAlign(Paint.Align.RIGHT);

		paintIcon = new Paint();
		Paint p = new Paint();
	}
	/**
	 * Handler() binds to the looper of the thread that first initializes this class, so the box is
	 * re-enabled there rather than on the worker thread.
	 */
	static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("dev2","  ble off");
			acCheckBox.setEnabled(true);
		}
	};
	/**
	 * Covers the same area that doDraw paints the icon into.
	 */
	public static Rect modeBtnRccts() {
		Rect rec= new Rect(typeIconPOS[0], typeIconPOS[1], typeIconPOS[0] + typeIconPOS[2], typeIconPOS[1] + typeIconPOS[3]);

		return rec;
	}

}
