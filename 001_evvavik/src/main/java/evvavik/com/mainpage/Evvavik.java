/*
 * Draws a ring of product icons around a central circle on the main page, turns the ring to bring
 * a chosen icon to the front, and picks the current product from touches, NFC flags and messages
 * from a bound service. All state is static and shared. POSInit must run first to compute the
 * scaled geometry, InitScreenIcon fills the icon order, and doDraw runs once per frame: it
 * advances count until the step ends, then commits the turn or starts the next one. setRotate and
 * rotate build the target order in tmplItem and set the per-frame angle; setRotateFinished copies
 * that order back into modelItem and derives ProductRef.select_type. busIdelFunction sends the
 * next command for ProductRef.cmd_status, while dataEncoderFunction collects reply fields, checks
 * a checksum and selects the product, which switchPage maps to a screen type.
 */
package evvavik.com.mainpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.InductTitle;
import evvavik.kd.KdRef;
import evvavik.kg.KgFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;

public class Evvavik {
	public static Paint paintCircle = new Paint();
	public static Paint paintCircleIn = new Paint();
	public static Paint paintProduct = new Paint();
	private static AudioCmdTaskGrad mAudioCmdTaskGrad;
	/**
	 * Two base layouts, picked by hw in POSInit; each row holds centre x, centre y, outer radius
	 * and inner radius before scaling.
	 */
	private static final int[][] centerPos = { { 240, 400, 106, 92 },{ 533, 240, 106, 92 } };
	/**
	 * Scaled copy of one centerPos row: the centre is scaled per axis, and both radii by the
	 * smaller factor so the circles stay round.
	 */
	private static int[] centerPOS = new int[4];
	/**
	 * Entries 2 and 3 are the icon bitmap size, and entries 0 and 1 are half of it, used to centre
	 * a bitmap on its point on the ring.
	 */
	private static int[] mainItemPOS = new int[4];
	private static int rLength, lenghtPlus, centextOffset;
	private static int centerH;
	private static double alphaPi, intervalPi;
	private static int alphaPiInt;
	/**
	 * Fixed when the class loads, so every slot array and the angle step intervalPi depend on the
	 * length of APP.iconItem_1.
	 */
	private static final int MAXITEM = APP.iconItem_1.length;
	/**
	 * Drawable IDs in display order; index 0 is the front slot, the one touchCurrentIcon and
	 * setRotateFinished act on.
	 */
	public static int[] modelItem = new int[MAXITEM];
	/**
	 * Order the ring will have once the current turn ends; setRotateFinished copies it into
	 * modelItem.
	 */
	public static int[] tmplItem = new int[MAXITEM];
	/**
	 * An angle of pi/2 puts slot 0 directly below the centre, because canvas y grows downward.
	 */
	private static double startPi = Math.PI / 2.0;
	/**
	 * piDiv is the frame count of a step, movePi the angle added per frame, and count the frame
	 * counter that doDraw multiplies by movePi.
	 */
	public static int piDiv = 40;
	public static double movePi = 0;
	public static int count = 0;
	/**
	 * While nonzero, each finished step makes doDraw start a zero-offset turn and decrement this;
	 * it is cleared in InitScreenIcon.
	 */
	public static int rotateTimes=0;
	/**
	 * Set after such a queued turn; the next finished step then turns toward modelItem[2] rather
	 * than committing.
	 */
	public static boolean isFirstRotate=false;
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Touch rectangles filled by initbuttomRccts; while this is null, onTouchEvent ignores all
	 * touches.
	 */
	static Rect[] buttomRcct;
	static Rect modeRcct;

	/**
	 * Must run before doDraw; the caption size 23 is multiplied by sscale, so 1.5 gives 34.5.
	 */
	public static void paintInit(Typeface tf, float sscale) {
		paintCircle.setColor(Color.argb(80, 31, 138, 154));
		paintCircle.setAntiAlias(true);

		paintCircleIn.setColor(Color.argb(255, 255, 255, 255));
		paintCircleIn.setAntiAlias(true);
		paintCircleIn.setTextAlign(Paint.Align.CENTER);
		paintCircleIn.setTextSize(23 * sscale);
	}

	public static void POSInit(int hw, float xscale, float yscale, int display_Width) {
		// Example: xscale 1.5 and yscale 2 give fscale 1.5, so centerH is 318 and the icon size is
		// 243 with a half-size of 121.
		float fscale = Math.min(xscale, yscale);
		centerPOS[0] = (int) (centerPos[hw][0] * xscale);
		centerPOS[1] = (int) (centerPos[hw][1] * yscale);
		centerPOS[2] = (int) (centerPos[hw][2] * fscale);
		centerPOS[3] = (int) (centerPos[hw][3] * fscale);
		centerH = (int) (212 * fscale);

		lenghtPlus = (int) (26 * fscale);
		centextOffset = (int) (10 * yscale);
		intervalPi = 2 * Math.PI / MAXITEM;

		mainItemPOS[2] = (int) (162 * fscale);
		mainItemPOS[3] = (int) (162 * fscale);
		mainItemPOS[0] = mainItemPOS[2] / 2;
		mainItemPOS[1] = mainItemPOS[3] / 2;
		// Ring radius, from the same example: (318 + 243) / 2 - 39 = 280 - 39 = 241.
		rLength = (centerH + mainItemPOS[3]) / 2 - lenghtPlus;

		// Makes tmplItem match the current order, so a commit with no turn pending leaves the ring
		// unchanged.
		System.arraycopy(modelItem, 0, tmplItem, 0, MAXITEM);

		// The scale is capped at 1.2 before scaling the step: 40 * sqrt(1.2) + 1 = 44.8, truncated
		// to 44 frames.
		fscale = fscale > 1.2f ? 1.2f : fscale;
		piDiv = (int) (piDiv * Math.sqrt(fscale) + 1);
		// After doDraw's increment, count is piDiv + 1, so the finishing branch runs on the first
		// frame.
		count = piDiv;
	}

	/**
	 * The selected product's string and drawable; setRotate searches modelItem for modelResID.
	 */
	static int modelStrID = R.string.ki;
	static int modelResID = R.drawable.main_ki;

	public static void InitScreenIcon(EvvaVikActivity ouActivity) {
		// modelItem is filled only while slot 0 is still zero, so later calls keep the order the
		// user has turned to.
		if (modelItem[0] == 0)
			System.arraycopy(APP.iconItem_1, 0, modelItem, 0, APP.iconItem_1.length);
		ProductRef.modelName = getModelName(ouActivity, modelItem[0]);
		rotateTimes=0;
	}

	private static String getModelName(Context ouActivity, int modelItem) {
		// Maps an icon drawable ID to its display string; any unlisted ID yields an empty name.
		switch (modelItem) {
			case R.drawable.ouwatch:
				return ouActivity.getString(R.string.kw);
			case R.drawable.main_ki:
				return ouActivity.getString(R.string.ki);
			case R.drawable.main_kd:
				return ouActivity.getString(R.string.kd_bbt);
			case R.drawable.main_kn:
				return ouActivity.getString(R.string.kn);
			case R.drawable.main_dtt:
				return ouActivity.getString(R.string.dtt);
			case R.drawable.main_kp:
				return ouActivity.getString(R.string.kp);
			case R.drawable.main_ki_8160:
				return ouActivity.getString(R.string.ki_8160);
			case R.drawable.main_kd122:
				return ouActivity.getString(R.string.kd_cbt);
			case R.drawable.main_kg:
				return ouActivity.getString(R.string.kg);
			case R.drawable.icon_ks4310_green_oled:
				return ouActivity.getString(R.string.mat);
			default:
				return "";
		}
	}

	static void doDraw(Activity ouActivity, Canvas canvas, boolean poweroff) {
		canvas.drawCircle(centerPOS[0], centerPOS[1], centerPOS[2], paintCircle);
		canvas.drawCircle(centerPOS[0], centerPOS[1], centerPOS[3], paintCircle);

		canvas.drawText("ALL You Care", centerPOS[0], centerPOS[1] - centextOffset, paintCircleIn);
		canvas.drawText("Health Center", centerPOS[0], centerPOS[1] + 2*centextOffset, paintCircleIn);


		for (int ix = 0; ix < MAXITEM; ix++) {
			// With movePi at 0 every icon rests on its slot; during a turn every icon moves by
			// movePi * count radians.
			double angle = startPi + ix * intervalPi + (double) movePi * count;
			alphaPi = startPi - angle;
			// alphaPi is zero only when this icon sits exactly on the front angle, which happens
			// for slot 0 with no motion; alphaPiInt is then reused to hold the paint alpha.
			alphaPiInt = (int) (alphaPi / Math.PI);
			// only the resting front icon is drawn opaque
			if(alphaPiInt==0 && alphaPi==0 &&rotateTimes==0)
			{
				alphaPiInt=255;
			}else {
				alphaPiInt=125;
			}
			paintProduct.setAlpha(alphaPiInt);

			// The bitmap is scaled to the icon size, and its top-left corner is offset by the
			// half-size so the icon is centred on its ring point.
			Bitmap mb=AsyncBitmapLoader.loadZoomDrawableByCatch(ouActivity,modelItem[ix],mainItemPOS[2],mainItemPOS[3]);
			canvas.drawBitmap(mb,
					centerPOS[0] + (int) (rLength * Math.cos(angle)) - mainItemPOS[0],
					centerPOS[1] + (int) (rLength * Math.sin(angle)) - mainItemPOS[1], paintProduct);
		}
		count = count + 1;

		// rotation step finished (or no rotation running)
		if (count > piDiv || movePi == 0.0f) {
			// At the end of a step: with no queued turns, either start a turn to modelItem[2] or
			// commit the turn; otherwise run rotate(0), a full revolution of 2 * pi / (pi / 30) =
			// 60 frames with the order unchanged.
			if(rotateTimes==0) {
				if(isFirstRotate==true && rotateTimes==0)
				{
					modelResID = modelItem[2];
					setRotate(ouActivity);

				}
				else {
					setRotateFinished();
				}

			} else {
				rotate(0);
				rotateTimes--;
				isFirstRotate=true;
			}
			// An NFC detection with auto-switch takes select_type from curPID and changes page;
			// protocol 8000 also clears the NFC state, so this happens only once.
			if (ProductRef.isNFC && ProductRef.autoSwitchScreen) {

				ProductRef.select_type = ProductRef.curPID.ordinal();
				if (ProductRef.prorcol_id == 8000) {
					ProductRef.isNFC = false;
					ProductRef.curPID = PID.NULL;
				}
				switchPage();
			}

			// Caps count while idle, since doDraw keeps incrementing it on every frame.
			if (count > piDiv * 2) {
				count = piDiv * 2;
			}
		}
	}

	/**
	 * Returns new rectangles at the rest slots, ignoring any turn in progress; each is a square of
	 * twice the half-size, centred on its slot.
	 */
	public static Rect[] procBtnRccts() {
		Rect[] buttomRcct = new Rect[MAXITEM];
		for (int ix = 0; ix < MAXITEM; ix++) {
			buttomRcct[ix] = new Rect(
					centerPOS[0] + (int) (rLength * Math.cos(startPi + ix * intervalPi)) - mainItemPOS[0],
					centerPOS[1] + (int) (rLength * Math.sin(startPi + ix * intervalPi)) - mainItemPOS[1],
					centerPOS[0] + (int) (rLength * Math.cos(startPi + ix * intervalPi)) + mainItemPOS[0],
					centerPOS[1] + (int) (rLength * Math.sin(startPi + ix * intervalPi)) + mainItemPOS[1]);
		}
		return buttomRcct;
	}

	public static Rect modBtnRcct() {
		// Converts InductTitle.hospitalPOS, given as x, y, width and height, into a Rect of left,
		// top, right and bottom.
		return new Rect(
				InductTitle.hospitalPOS[0],
				InductTitle.hospitalPOS[1],
				InductTitle.hospitalPOS[0] + InductTitle.hospitalPOS[2],
				InductTitle.hospitalPOS[1] + InductTitle.hospitalPOS[3]);
	}

	public static void setRotate(Activity ouActivity) {
		// isProductRot blocks touches until setRotateFinished clears it.
		ProductRef.isProductRot = true;
		int idx = 0;
		for (; idx < MAXITEM; idx++) {
			if (modelResID == modelItem[idx]) {
				break;
			}
		}
		// not found: no rotation
		if (idx >= MAXITEM)
			idx = 0;
		if (idx == 0)
			movePi = 0.0f;
		else {
			rotate(idx);
		}

		count = 0;
		ProductRef.modelName = getModelName(ouActivity, modelResID);
		isFirstRotate=false;
	}
	/**
	 * Same steps as the other overload, but the parameter shadows the field, so the stored
	 * modelResID is left unchanged.
	 */
	public static void setRotate(Activity ouActivity,int modelResID) {
		ProductRef.isProductRot = true;
		int idx = 0;
		for (; idx < MAXITEM; idx++) {
			if (modelResID == modelItem[idx]) {
				break;
			}
		}
		// not found: no rotation
		if (idx >= MAXITEM)
			idx = 0;
		if (idx == 0)
			movePi = 0.0f;
		else {
			rotate(idx);
		}
		count = 0;
		ProductRef.modelName = getModelName(ouActivity, modelResID);
		isFirstRotate=false;
	}
	public static void setRotateFinished() {
		if (ProductRef.select_type != PID.HOSPITAL.ordinal()) {
			// Reads modelItem[0] before tmplItem is copied in below, so the product comes from the
			// order that was in effect during the step just drawn.
			switch (modelItem[0]) {
				case R.drawable.main_kd:
					KdRef.setProduct(KdRef.PRODUCT.BBT);
					ProductRef.select_type = PID.KD.ordinal();
					break;
				case R.drawable.main_kd122:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					ProductRef.select_type = PID.KD.ordinal();
					break;
				case R.drawable.main_dtt:
					KdRef.setProduct(KdRef.PRODUCT.DTT);
					ProductRef.select_type = PID.KD.ordinal();
					break;
				case R.drawable.main_ki:
					ProductRef.select_type = PID.KI.ordinal();
					break;
				case R.drawable.main_ki_8160:
					ProductRef.select_type = PID.KI.ordinal();
					break;
				case R.drawable.main_kg:
					ProductRef.select_type = PID.KG.ordinal();
					break;
				case R.drawable.main_kn:
					ProductRef.select_type = PID.KB.ordinal();
					break;
			}
		}
		movePi = 0.0f;
		System.arraycopy(tmplItem, 0, modelItem, 0, modelItem.length);
		ProductRef.isProductRot = false;
		isFirstRotate=false;
		// A known device name overrides the icon mapping by its first two letters, unless its part
		// from index 3 on is 7800 or 2206; for example KD-2070 gives KD with the CBT product.
		if (ProductRef.deviceName != null)
			if (!ProductRef.deviceName.substring(3).equals("7800") && !ProductRef.deviceName.substring(3).equals("2206")) {
				Log.i("PRODUCT_INFO", "ProductRef.deviceName.subString(0, 2) = " + ProductRef.deviceName.substring(0, 2));
				switch (ProductRef.deviceName.substring(0, 2)) {
					case "KP":
						ProductRef.select_type = PID.KP.ordinal();
						break;
					case "KD":
						ProductRef.select_type = PID.KD.ordinal();
						switch (ProductRef.deviceName.substring(3)) {
							case "2070":
							case "2202":
							case "2203":
								KdRef.setProduct(KdRef.PRODUCT.CBT);
								break;
							case "2072":
							case "2161":
								KdRef.setProduct(KdRef.PRODUCT.BBT);
								break;
							case "2206":
								KdRef.setProduct(KdRef.PRODUCT.DTT);
								break;
						}
						break;
					case "KI":
						ProductRef.select_type = PID.KI.ordinal();
						break;
				}
				// Requests a redraw of the main screen for the product taken from the device name.
				ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
				ProductRef.refashScreen = true;
			}
	}

	/**
	 * Stores the same rest-slot rectangles that procBtnRccts returns, and must run after POSInit.
	 */
	public static void initbuttomRccts() {
		buttomRcct = new Rect[MAXITEM];
		for (int ix = 0; ix < MAXITEM; ix++) {
			buttomRcct[ix] = new Rect(
					centerPOS[0] + (int) (rLength * Math.cos(startPi + ix * intervalPi)) - mainItemPOS[0],
					centerPOS[1] + (int) (rLength * Math.sin(startPi + ix * intervalPi)) - mainItemPOS[1],
					centerPOS[0] + (int) (rLength * Math.cos(startPi + ix * intervalPi)) + mainItemPOS[0],
					centerPOS[1] + (int) (rLength * Math.sin(startPi + ix * intervalPi)) + mainItemPOS[1]);
		}
	}

	public static void onTouchEvent(Activity ActivityContext, MotionEvent event) {
		event.getX();
		event.getY();
		// A release on an icon: the front icon opens its product, another one turns the carousel
		// to the front; nothing while a turn runs. Icons overlap and later ones are drawn on top,
		// so the last rect holding the point wins.
		if (event.getAction() != MotionEvent.ACTION_UP || buttomRcct == null || ProductRef.isProductRot)
			return;
		for (int ix = MAXITEM - 1; ix >= 0; ix--) {
			if (buttomRcct[ix].contains((int) event.getX(), (int) event.getY())) {
				if (ix == 0) {
					touchCurrentIcon(ActivityContext);
				} else {
					// Storing the touched icon's drawable lets setRotate find its index and turn
					// it to slot 0.
					modelResID = modelItem[ix];
					setRotate(ActivityContext);
				}
				return;
			}
		}
	}

	private static void rotate(int id) {
		// Rotates the order left by id; with 6 items and id 2, tmplItem becomes m2, m3, m4, m5,
		// m0, m1.
		System.arraycopy(modelItem, id, tmplItem, 0, MAXITEM - id);
		System.arraycopy(modelItem, 0, tmplItem, MAXITEM - id, id);

		// rotation step per frame (pi / 30)
		movePi = 0.10471975511965977;
		// number of frames needed to bring the selected icon to the front
		piDiv = (int) ((2 * Math.PI - intervalPi*id)/movePi);

		// Angles are computed from count, so restarting it starts the turn from the rest slots.
		count = 0;
	}

	/**
	 * 处理图标按点
	 */
	public static void touchCurrentIcon(Context context) {
		// Acts on the front icon: three icon types switch to the main screen with a product
		// selected, and every other icon shows a message instead.
		switch (modelItem[0]) {
			case R.drawable.main_ki:
				count = 0;
				ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
				ProductRef.select_type = PID.KI.ordinal();
				// The view mode, unit and offsets are read from preferences, with defaults of 0,
				// true, 0 and 0.
				KiRef.SelectMode = SharedPrefsUtil.getValue(context, "temper_view_mode", 0);
				ProductRef.Scale = SharedPrefsUtil.getValue(context, "ki_unit", true);
				KiRef.Offset_c = SharedPrefsUtil.getValue(context, "ki_offset_c", 0);
				KiRef.Offset_f = SharedPrefsUtil.getValue(context, "ki_offset_f", 0);
				break;
			case R.drawable.main_kn:
				count = 0;
				ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
				ProductRef.select_type = PID.KB.ordinal();
				break;
			case R.drawable.ouwatch:
				count = 0;
				ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
				ProductRef.select_type = PID.OUWATCH.ordinal();
				break;

			case R.drawable.main_ki_8160:
			default:
				Toast.makeText(context, "Not available", Toast.LENGTH_SHORT).show();//暂时不可用
				break;
		}
	}

	public static void isNFC_Product(Activity ActivityContext, PID uid) {
		// Only sets the product's string and drawable without starting a turn; for KD the drawable
		// follows KdRef.getProduct, with CBT as the default, and any unlisted PID leaves both
		// fields unchanged.
		switch (uid) {
			default:
				break;
			case KP:
				modelStrID = R.string.kp;
				modelResID = R.drawable.main_kp;
				break;
			case KI:
				modelStrID = R.string.ki;
				modelResID = R.drawable.main_ki;
				break;
			case KN:
			case KB:
				modelStrID = R.string.kn;
				modelResID = R.drawable.main_kn;
				break;
			case OUWATCH:
				modelStrID = R.string.kw;
				modelResID = R.drawable.ouwatch;
				break;

			case KE:
				modelStrID = R.string.ki_8160;
				modelResID = R.drawable.main_ki_8160;

				break;
			case KG:
				modelStrID = R.string.kg;
				modelResID = R.drawable.main_kg;

				break;
			case KD:
				switch (KdRef.getProduct()) {
					default:
						modelStrID = R.string.kd_cbt;
						modelResID = R.drawable.main_kd122;
						break;
					case BBT:
						modelStrID = R.string.kd_bbt;
						modelResID = R.drawable.main_kd;
						break;
					case DTT:
						modelStrID = R.string.dtt;
						modelResID = R.drawable.main_dtt;
						break;
				}
				break;
		}
	}

	public static void busIdelFunction(Activity ActivityContext, Messenger mService, Message msg) throws RemoteException {
		// This branch acts only once the current step has ended (count > piDiv); msg.obj must hold
		// a Boolean for the cast to work.
		if (msg.arg1 < -1)
		{
			if (count > piDiv) {
				APP.RestoreStreamVolume(ActivityContext);

				ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
				ProductRef.select_type = PID.KI.ordinal();
				KiRef.SelectMode = SharedPrefsUtil.getValue(ActivityContext, "temper_view_mode", 0);

				KiRef.Offset_c = SharedPrefsUtil.getValue(ActivityContext, "ki_offset_c", 0);
				KiRef.Offset_f = SharedPrefsUtil.getValue(ActivityContext, "ki_offset_f", 0);

				if ((boolean) msg.obj) {
					ProductRef.curPID = PID.KI;
				}
			}
		}
		// For KI or KD the status becomes IDEL and a stop is sent, so the switch below then does
		// nothing.
		if (ProductRef.curPID == PID.KI) {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			mService.send(Message.obtain(null, STATUS.STOP_COMMAND.ordinal()));
		} else if (ProductRef.curPID == PID.KD) {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			mService.send(Message.obtain(null, STATUS.STOP_COMMAND.ordinal()));
		}
		// Sends at most one command per call, chosen by the current status.
		switch (ProductRef.cmd_status) {
			default:
				break;
			case GET_CURENT_USER:
				// The first call in this state only counts; GET_DEVICE_INFO is sent from the
				// second call onward.
				if (cmdTestTime > 0) {
					mService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_DEVICE_INFO.ordinal(), 2));
				}
				cmdTestTime++;
				break;
			case CHECK_LINK:
				if (ProductRef.curPID == PID.NULL) {
					mService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.LINK.ordinal(), 2));
				}
				break;
			case READ_DEVICE_INFO:
				mService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_DEVICE_INFO.ordinal(), 100));
				break;
			case SET_DEVICE_STOP:
				// For KI the status is only reset to IDEL; any other product gets a STOP command.
				if (ProductRef.curPID == PID.KI) {
					ProductRef.cmd_status = CMD_STATUS.IDEL;
				} else
					mService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.STOP.ordinal(), 2));
				break;
		}
	}

	public static void handsetDetectFunction(Messenger mService, Message msg) {
		// msg.obj must hold a Boolean; false clears every collected reply field and the command
		// state.
		if ((boolean) msg.obj) {
			cmdTestTime = 0;
			ProductRef.curPID = PID.KI;
			KI_Test_Cnt = 0;
		} else {
			uid = 0;
			pid = 0;
			point = 0;
			time_update = 0;
			checkSum = 0;
			cmdTestTime = 0;
			ProductRef.curPID = PID.NULL;
			ProductRef.cmd_status = CMD_STATUS.IDEL;
		}

	}

	/**
	 * The reply fields below are filled by separate message types and combined when a CHECKSUM
	 * message arrives.
	 */
	private static int cmdTestTime = 0;
	/**
	 * When true, point is reduced by one, but not below 0, before the checksum is computed.
	 */
	static Boolean readMemStatus = false;
	private static int uid = 0;
	private static int pid = 0;
	private static int point = 0;
	private static int time_update = 0;
	private static int checkSum = 0;
	/**
	 * Counts DATA_1 messages in a row; every other message type that is handled, except DATA_2,
	 * resets it.
	 */
	private static int KI_Test_Cnt = 0;
	/**
	 * Synchronized so that calls from different threads do not interleave updates to the shared
	 * reply fields; msg.arg1 must be a valid DTYPE ordinal.
	 */
	public static synchronized void dataEncoderFunction(final Activity ActivityContext, Messenger mService, Message msg) {
		DTYPE type = DTYPE.values()[msg.arg1];
		if (readMemStatus) {
			if (type == DTYPE.CHECKSUM) {
				point = point > 0 ? point - 1 : 0;
			}
		}
		switch (type) {
			default:
				break;
			case DATA:
				KI_Test_Cnt = 0;
				switch (ProductRef.cmd_status) {
					default:
						break;
					case GET_CURENT_USER:
						ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
						break;
				}
				break;
			case DATA_0:
				KI_Test_Cnt = 0;
				switch (ProductRef.cmd_status) {
					default:
						break;
					case CHECK_LINK:
						if (msg.arg2 == 0) {
							ProductRef.cmd_status = CMD_STATUS.IDEL;
						}
						break;
				}
				Bundle bundle = msg.getData();
				int[] data = bundle.getIntArray("recData");

				// A first value of 172, 88 or 91 selects the DTT icon, APP.iconItem_1[5], and
				// turns the ring to it; any other value selects CBT without a turn.
				if ((data[0] == 172 || data[0] == 88 || data[0] == 91)) {
					modelStrID = R.string.dtt;
					modelResID = APP.iconItem_1[5];
					setRotate(ActivityContext);
					// The Handler uses the calling thread's looper, and the posted task sets the
					// DTT state and switches page 1.5 seconds later, even after an immediate
					// switch below.
					Handler handler = new Handler();
					Runnable run = new Runnable() {
						@Override
						public void run() {
							ProductRef.isDtt = true;
							ProductRef.select_type = PID.KD.ordinal();
							KdRef.setProduct(KdRef.PRODUCT.DTT);
							switchPage();
						}
					};
					handler.postDelayed(run, 1500);
					// switch immediately only when no rotation is running
					if (count > piDiv || movePi == 0.0f) {
						ProductRef.isDtt = true;
						ProductRef.select_type = PID.KD.ordinal();
						KdRef.setProduct(KdRef.PRODUCT.DTT);
						switchPage();
					}

				} else {
					ProductRef.isDtt = false;
					modelStrID = R.string.kd_cbt;
					modelResID = R.drawable.main_kd122;
					ProductRef.select_type = PID.KD.ordinal();
					KdRef.setProduct(KdRef.PRODUCT.CBT);
				}
				break;
			case DATA_3:
				KI_Test_Cnt = 0;
				pid = msg.arg2;
				break;
			case DATA_1:
				// Fires on the third DATA_1 in a row (counter values 0 and 1 come first), then the
				// counter goes to 3, so a fourth one does not fire again.
				if(KI_Test_Cnt==2) {
					ProductRef.curPID = PID.KI;
					modelStrID = R.string.ki;
					modelResID = APP.iconItem_1[ProductRef.func.id.KI.ordinal()];
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					setRotate(ActivityContext);
				}
				KI_Test_Cnt++;
				uid = msg.arg2;
				break;
			case DATA_2:
				point = msg.arg2;
				break;
			case ERROR:
				KI_Test_Cnt = 0;
				time_update = msg.arg2;
				break;
			case CHECKSUM:
				KI_Test_Cnt = 0;
				// The sum's low byte is negated modulo 256; for example 3 + 4 + 10 + 200 = 217
				// gives 39, and a low byte of 0 gives 256 & 0xFF = 0.
				checkSum = uid + pid + point + time_update;
				checkSum &= 0xFF;
				checkSum = 256 - checkSum;
				checkSum &= 0xFF;
				KI_Test_Cnt = 0;
				if (checkSum == msg.arg2) {
					switch (ProductRef.cmd_status) {
						case GET_CURENT_USER:
						case READ_DEVICE_INFO:
							try {
								// If pid is not a valid PID ordinal, the break leaves curPID and
								// the status unchanged.
								ProductRef.curPID = PID.values()[pid];
							}catch(Exception e){
								break;
							}
							KgFunc.code = 0;
							ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;

							// Maps the product by ordinal; KP stores uid as max_user, and KG
							// stores uid + 800 as its code, so uid 5 gives 805.
							switch (ProductRef.curPID.ordinal()) {
								default:
									break;
								case 0:
									modelStrID = R.string.kp;
									modelResID = APP.iconItem_1[ProductRef.func.id.KP.ordinal()];
									SharedPrefsUtil.putValue(ActivityContext, "max_user", uid);
									break;
								case 4:
									modelStrID = R.string.ki;
									modelResID = APP.iconItem_1[ProductRef.func.id.KI.ordinal()];
									break;
								case 3:
									modelStrID = R.string.kn;
									modelResID = APP.iconItem_1[ProductRef.func.id.KN.ordinal()];
									break;
								case 2:
									modelStrID = R.string.kg;
									modelResID = APP.iconItem_1[ProductRef.func.id.KG.ordinal()];
									KgFunc.code = uid+800;
									SharedPrefsUtil.putValue(ActivityContext, "kg_code", uid + 800);
									break;
								case 1:
									modelStrID = R.string.kd_bbt;
									modelResID = APP.iconItem_1[ProductRef.func.id.BBT.ordinal()];
									break;
							}
							// Turns the ring to the icon just chosen.
							setRotate(ActivityContext);
						default:
							break;
					}
				}
				break;
		}
	}

	public static void switchPage() {
		ProductRef.INFO = 0;
		// select_type must be a valid PID ordinal; any product not listed keeps its screen type.
		switch (PID.values()[ProductRef.select_type]) {
			default:
				break;
			case KP:
				switch (ProductRef.prorcol_id) {
					default:
						ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
						break;
					case 8001:
						ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
						break;
				}
				break;
			case KI:
			case KE:
				ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
				break;
			case KG:
				ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
				break;
			case KD:
				// For KD, protocol -1 keeps the current screen and 8191 opens the measure screen;
				// after that, an ndef of 225 forces the result screen and isDtt forces the main
				// screen with DTT.
				switch (ProductRef.prorcol_id) {
					case -1:
						break;
					case 8191:
						ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
						break;
					default:
						ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
						break;
				}
				if (ProductRef.ndef.equals("225")) {
					ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
				} else if (ProductRef.isDtt) {
					KdRef.setProduct(KdRef.PRODUCT.DTT);
					ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
				} else {
					KdRef.getProduct();
				}
				break;
		}
		// Clearing autoSwitchScreen stops the NFC branch in doDraw from switching again.
		ProductRef.refashScreen = true;
		ProductRef.autoSwitchScreen = false;
	}
}
