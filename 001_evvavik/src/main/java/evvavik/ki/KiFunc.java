/*
 * Turns decoded replies from a connected thermometer into measurement state and outgoing commands.
 * HandsetFunction records whether the handset is plugged in and sets cmd_status. busIdelFunction
 * then sends the command that matches cmd_status. DCodeFunc receives each decoded reply and
 * switches to the KI8260 handlers once a DATA_0 reply of 0 has set is8260. A reading is accepted
 * only after the same value arrives twice in a row; it is then stored in ProductRef, saved with
 * the current date, and cmd_status returns to IDEL. All state is static and shared through
 * ProductRef, KiRef and the fields here.
 */
package evvavik.ki;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KiFunc {

	/**
	 * Readings are taken only while this is true; low battery, unplugging and init_measure all
	 * clear it.
	 */
	public static boolean isMeasure = false;
	/**
	 * When true, an accepted forehead reading on the 8260 path either switches to the history
	 * result screen or shows Empty if it is out of range; it is cleared after one such reading.
	 */
	public static boolean isMemory = false;
	/**
	 * KI8260Offset checks this after isMeasure, so when both are set cmd_status ends at
	 * KI_SETTING.
	 */
	public static boolean isSetting = false;
	public static boolean lowBetarry = false;
	private static final String TAG = "KiFunc";
	/**
	 * Index 0 holds the last object (DATA_1) reading and index 1 the last forehead (DATA_2)
	 * reading after KiRef.Offset_c is added; low battery and init_measure reset both to 0.
	 */
	public static int[] tempRam = {0, 0};
	public static int testCont = 5;
	/**
	 * Last value seen on DATA_1 or DATA_2. Both share it. It is cleared when a reading is
	 * accepted, when the handset is unplugged and by init_measure, so it does not carry over
	 * between measurements.
	 */
	private static int temp = Integer.MIN_VALUE;


	/**
	 * Converts Celsius to Fahrenheit in tenths of a degree: 365 gives rint(657.0) + 320 = 977, so
	 * 36.5 C becomes 97.7 F. Math.rint rounds halves to even.
	 */
	public static int TempC2F(int mTempC) {
		return (int) (320 + Math.rint(mTempC * 9 / 5.0));

	}

	/**
	 * Inverse of TempC2F on the same tenths scale: 977 gives rint((977 - 320) * 5 / 9.0) = 365.
	 */
	public static int TempF2C(int mTempF) {
		return (int) Math.rint((mTempF - 320) * 5 / 9.0);

	}

	/**
	 * Same conversion with a 3200 offset, so values are in hundredths: 3650 gives 6570 + 3200 =
	 * 9770.
	 */
	public static int TempC2F2(int mTempC) {
		return (int) (3200 + Math.rint(mTempC * 9 / 5.0));

	}

	/**
	 * Inverse of TempC2F2: 9770 gives rint(6570 * 5 / 9.0) = 3650.
	 */
	public static int TempF2C2(int mTempF) {
		return (int) Math.rint((mTempF - 3200) * 5 / 9.0);

	}

	/**
	 * Clears readings, the pending match value and the result flags before a new measurement, so
	 * neither a half-matched value nor an earlier result carries over.
	 */
	public static void init_measure() {
		tempRam[0] = 0;
		tempRam[1] = 0;
		testCont = 5;
		temp = Integer.MIN_VALUE;
		isMeasure = false;
		ProductRef.GET_TEMPER = false;
		KpRef.resultIPD = 0;

	}

	/**
	 * msg.obj must be a Boolean, or the cast throws. Plugging in sets KI_FIRST_LINK, so
	 * busIdelFunction sends the first-link probe. Unplugging stops any measurement and clears
	 * is8260, so the model is detected again on the next link.
	 */
	public static void HandsetFunction(final Activity activity, final Messenger mConnectedThread, final Message msg) {
		ProductRef.isHandsetIn = (boolean) msg.obj;
		if ((boolean) msg.obj) {
			ProductRef.cmd_status = CMD_STATUS.KI_FIRST_LINK;
		} else {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			isMeasure = false;
			temp = Integer.MIN_VALUE;
			ProductRef.is8260 = false;

		}

	}

	/**
	 * Handles 8260 replies whenever cmd_status is not measure, setting or memory. A self-detection
	 * value of 10 counts as success: the command stops and cmd_status goes to KI_MEASURE or
	 * KI_SETTING if those flags are set, otherwise to IDEL. Any other value asks the user to retry
	 * and leaves cmd_status unchanged.
	 */
	public static void KI8260Offset(final Activity activity, final Messenger mConnectedThread, final Message msg) {

		DTYPE type = DTYPE.values()[msg.arg1];
		int value = msg.arg2;

		Log.v("ROB", "offset");
		Log.e(TAG, "is8260Offset type" + type + " value" + value);

		switch (type) {
			case SELF_DETECTION:
				SystemClock.sleep(500);
				if (value == 10) {
					stopCommand(mConnectedThread);
					ProductRef.cmd_status = CMD_STATUS.IDEL;

					Log.v(TAG, "is8260 ismeasure " + isMeasure + " issetting " + isSetting);
					if (isMeasure == true) {
						ProductRef.cmd_status = CMD_STATUS.KI_MEASURE;

						Log.v("ROB", "is8260measure" + ProductRef.cmd_status);

					}
					if (isSetting == true) {
						ProductRef.cmd_status = CMD_STATUS.KI_SETTING;

						Log.v("ROB", "is8260setting" + ProductRef.cmd_status);
					}

				} else {
					Toast.makeText(activity, "Retry again", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ends the alarm-setting command on the first self-detection reply. cmd_status always returns
	 * to IDEL, and only a value other than 10 shows a retry notice.
	 */
	public static void KI8260Setting(final Activity activity, final Messenger mConnectedThread, final Message msg) {

		DTYPE type = DTYPE.values()[msg.arg1];
		int value = msg.arg2;

		Log.v("ROB", "setting");
		Log.e(TAG, "is8260Setting type" + type + " value" + value);
		switch (type) {
			case SELF_DETECTION:

				stopCommand(mConnectedThread);
				SystemClock.sleep(500);
				if (value == 10) {
					Log.v(TAG, "is8260 1");
					ProductRef.cmd_status = CMD_STATUS.IDEL;

				} else {
					Log.v(TAG, "is8260 2");
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					Toast.makeText(activity, "Retry again", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles measurement and memory replies on the 8260 path. For self detection, value 1 means
	 * low battery and aborts the measurement with a dialog, 5 shows a sensor error, and 10 is only
	 * logged. activity must be an EvvaVikActivity for the dialog cast.
	 */
	public static void KI8260Func(final Activity activity, final Messenger mConnectedThread, final Message msg) {

		Log.v("ROB", "func");
		DTYPE type = DTYPE.values()[msg.arg1];
		int value = msg.arg2;

		Log.e(TAG, "is8260Func type" + type + " value" + value);
		Log.i(TAG, "msg:" + msg.arg1);
		switch (type) {
			case SELF_DETECTION:

				stopCommand(mConnectedThread);
				SystemClock.sleep(500);
				if (value == 1) {
					ProductRef.lowBettary = true;
					isMeasure = false;
					tempRam[0] = 0;
					tempRam[1] = 0;
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					DialogSwitch.info(((EvvaVikActivity) activity), POP.LOW_BETTERY.ordinal());
				}

				if (value == 5) {
					Toast.makeText(activity, "Senser error!!", Toast.LENGTH_SHORT).show();
					ProductRef.cmd_status = CMD_STATUS.IDEL;

				}

				if (value == 10) {
					Log.v(TAG, "is8260 3");
				}
				break;

			case DATA_2:

				// Only forehead mode with an active, non-idle measurement takes the value.
				if (KiRef.MODE.FOREHEAD.ordinal() == KiRef.SelectMode && isMeasure == true && ProductRef.cmd_status != CMD_STATUS.IDEL) {

					// a reading is accepted once the same value arrives twice in a row
					if (temp == value) {
						temp = Integer.MIN_VALUE;
						stopCommand(mConnectedThread);
						SystemClock.sleep(500);
						beep(mConnectedThread);
						ProductRef.cmd_status = CMD_STATUS.IDEL;

						// The calibration offset is added before the range check. For example,
						// value 365 with Offset_c 3 stores 368, which lies between 322 and 433 and
						// is saved; Systolic holds Celsius and Diastolic Fahrenheit.
						tempRam[1] = value + KiRef.Offset_c;
						if (tempRam[1] <= KiRef.MAX_TEMP_C && tempRam[1] >= KiRef.MIN_TEMP_C) {
							ProductRef.Systolic = tempRam[1];
							ProductRef.Diastolic = TempC2F(tempRam[1]);
							new SaveResult(activity).withDate(new Date());
							ProductRef.GET_TEMPER = true;

						} else {
							if (isMemory) {
								Toast.makeText(activity, "Empty", Toast.LENGTH_SHORT).show();
								isMemory = false;
							}
						}
						if (isMemory) {
							if (tempRam[1] != 0) {
								ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
							}
							isMemory = false;
						}

					} else {
						// A first or changed value is held here until the next reply matches it.
						temp = value;

					}
				}

				break;

			default:
				break;

		}

	}

	/**
	 * Entry point for each decoded reply: msg.arg1 is a DTYPE ordinal and msg.arg2 its value. Once
	 * is8260 is set, routing depends only on cmd_status and the code below is skipped.
	 */
	public static void DCodeFunc(final Activity activity, final Messenger mConnectedThread, final Message msg) {


		if (ProductRef.is8260) {
			if (ProductRef.cmd_status == CMD_STATUS.KI_MEASURE) {
				KI8260Func(activity, mConnectedThread, msg);
			} else if (ProductRef.cmd_status == CMD_STATUS.KI_SETTING) {
				SystemClock.sleep(500);
				KI8260Setting(activity, mConnectedThread, msg);

			} else if (ProductRef.cmd_status == CMD_STATUS.KI_GET_LAST_MEMO) {
				KI8260Func(activity, mConnectedThread, msg);

			} else {

				KI8260Offset(activity, mConnectedThread, msg);
			}

			return;
		}
		DTYPE type = DTYPE.values()[msg.arg1];
		int value = msg.arg2;

		Log.e(TAG, "DCodeFunc type " + type + " value " + value);
		switch (type) {
			case SELF_DETECTION:
				// Acts only during a measurement and before low battery has been flagged, so a
				// repeated reply does not reopen the dialog.
				if (ProductRef.lowBettary == false && isMeasure == true) {

					stopCommand(mConnectedThread);
					SystemClock.sleep(500);
					beep(mConnectedThread);
					if (value == 1) {
						ProductRef.lowBettary = true;
						isMeasure = false;
						tempRam[0] = 0;
						tempRam[1] = 0;
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						DialogSwitch.info(((EvvaVikActivity) activity), POP.LOW_BETTERY.ordinal());
					}
					if (value == 5) {
						Toast.makeText(activity, "senser error", Toast.LENGTH_SHORT).show();

					}

				}

				break;
			// Any MONTH reply during a measurement is treated as low battery, whatever its value.
			case MONTH:
				if (ProductRef.lowBettary == false && isMeasure == true) {
					stopCommand(mConnectedThread);
					SystemClock.sleep(500);
					beep(mConnectedThread);

					ProductRef.lowBettary = true;
					isMeasure = false;
					tempRam[0] = 0;
					tempRam[1] = 0;
					ProductRef.cmd_status = CMD_STATUS.IDEL;

					DialogSwitch.info(((EvvaVikActivity) activity), POP.LOW_BETTERY.ordinal());
				}
				break;

			case DATA_2:

				// Uses the same double-match rule as the 8260 path but also speaks the result. An
				// out-of-range value is dropped without notice, and isMemory is not consulted.
				if (KiRef.MODE.FOREHEAD.ordinal() == KiRef.SelectMode && isMeasure == true && ProductRef.cmd_status != CMD_STATUS.IDEL) {

					if (temp == value) {
						temp = Integer.MIN_VALUE;
						stopCommand(mConnectedThread);
						SystemClock.sleep(500);
						beep(mConnectedThread);

						ProductRef.cmd_status = CMD_STATUS.IDEL;

						tempRam[1] = value + KiRef.Offset_c;
						if (tempRam[1] <= KiRef.MAX_TEMP_C && tempRam[1] >= KiRef.MIN_TEMP_C) {
							ProductRef.Systolic = tempRam[1];
							ProductRef.Diastolic = TempC2F(tempRam[1]);
							new SaveResult(activity).withDate(new Date());
							ProductRef.GET_TEMPER = true;
							try {
								new SpeakVoice(activity).send(mConnectedThread, STATUS.VOICE_RESULT);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					} else {
						temp = value;

					}
				}

				break;

			case DATA_1:

				// Object mode stores the raw value with no offset and no range check.
				if (KiRef.MODE.OBJECT.ordinal() == KiRef.SelectMode && isMeasure == true && CMD_STATUS.IDEL != ProductRef.cmd_status) {
					if (temp == value) {
						temp = Integer.MIN_VALUE;
						stopCommand(mConnectedThread);
						SystemClock.sleep(500);
						beep(mConnectedThread);
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						tempRam[0] = value;
						ProductRef.Systolic = tempRam[0];
						ProductRef.Diastolic = TempC2F(tempRam[0]);
						new SaveResult(activity).withDate(new Date());
						ProductRef.GET_TEMPER = true;
					} else {
						temp = value;
					}
				}

				break;
			case DATA_0:

				// A value of 0 marks the device as the 8260 model, resets the mode to forehead and
				// asks for a screen refresh; from then on DCodeFunc routes through the KI8260
				// handlers. Any other value clears the flag.
				if (value == 0) {
					stopCommand(mConnectedThread);

					ProductRef.is8260 = true;
					KiRef.SelectMode = 0;
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					ProductRef.refashScreen = true;

					Log.i(TAG, "is8260" + ProductRef.is8260);
					return;
				} else {
					ProductRef.is8260 = false;
				}
				break;
			default:
				break;

		}

	}

	/**
	 * Sends the command for the current cmd_status only when no command task is alive, so a
	 * running command is not doubled, and counts each send in cmdWait. The first-link probe is
	 * skipped once the 8260 model is known.
	 */
	public static void busIdelFunction(final Activity activity, final Messenger mConnectedThread, final Message msg) {

		Log.i(TAG, "is8260 : " + ProductRef.cmd_status);
		switch (ProductRef.cmd_status) {

			case KI_FIRST_LINK:

				if (!ProductRef.cmdTaskisAlive && !ProductRef.is8260) {
					sendCommand(mConnectedThread, COMMAND.KI8260_FIRST_LINK, 1);
					ProductRef.cmdWait++;
				}
				break;

			case KI_MEASURE:

				if (!ProductRef.cmdTaskisAlive) {

					sendCommand(mConnectedThread, COMMAND.KI_START, 20);
					ProductRef.cmdWait++;
				}
				break;

			case KI_SETTING:
				if (!ProductRef.cmdTaskisAlive) {
					sendCommand(mConnectedThread, COMMAND.KI8260_ALARM, 60);
					ProductRef.cmdWait++;
				}
				break;


			case KI_GET_LAST_MEMO:
				if (!ProductRef.cmdTaskisAlive) {
					sendCommand(mConnectedThread, COMMAND.KI8260_MEMORY, 20);
					ProductRef.cmdWait++;
				}
				break;

			case KI_OFFSET:
				if (!ProductRef.cmdTaskisAlive) {
					sendCommand(mConnectedThread, COMMAND.KI8260_OFFSET, 20);
					ProductRef.cmdWait++;
				}
				break;

			default:
				break;

		}

	}

	/**
	 * Puts the command ordinal in arg1 and times in arg2 of a SEND_COMMAND message; a failed send
	 * is only printed.
	 */
	private static void sendCommand(Messenger mConnectedThread, COMMAND command, int times) {
		try {
			mConnectedThread.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), command.ordinal(), times));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private static void stopCommand(Messenger mConnectedThread) {
		try {
			mConnectedThread.send(Message.obtain(null, STATUS.STOP_COMMAND.ordinal()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * As with sendCommand and stopCommand, a failed send is printed and otherwise ignored.
	 */
	private static void beep(Messenger mConnectedThread) {
		try {
			mConnectedThread.send(Message.obtain(null, STATUS.VOICE_BEEP.ordinal()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
