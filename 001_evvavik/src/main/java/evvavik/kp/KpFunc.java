package evvavik.kp;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;

/**
 * Handlers for blood-pressure (KP) messages on the screens that have no KP page of their own
 * (the measure and history pages handle theirs). State is kept in ProductRef and KpRef.
 */
public class KpFunc {

	/**
	 * KP temperatures are whole degrees: 37 C gives 99 F (98.6 rounded), 0 gives 32 and 50 gives
	 * 122, the two ends of the input range.
	 */
	public static int TempC2F(int mTempC) {
		return (int) Math.rint(mTempC * 9 / 5.0 + 32);
	}

	/**
	 * Inverse in whole degrees: 99 F gives 37 C (37.2 rounded).
	 */
	public static int TempF2C(int mTempF) {
		return (int) Math.rint((mTempF - 32) * 5 / 9.0);
	}

	/**
	 * msg.obj is the plug state. Plugging in starts the link check; unplugging forgets the device.
	 */
	public static void HandsetFunction(Activity activity, Messenger mMessenger, Message msg) {
		ProductRef.isHandsetIn = (Boolean) msg.obj;
		if ((Boolean) msg.obj) {
			ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
		} else {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			ProductRef.curPID = PID.NULL;
		}
	}

	/**
	 * arg1 is a DTYPE ordinal and arg2 its value. A DATA_0 of 0 during the link check is the
	 * monitor's answer to LINK. A DATA_0 of 1 to 255 is the cuff pressure of a measurement started
	 * on the monitor, which opens the measure screen; the measure page takes the following frames.
	 */
	public static void DCodeFunc(Activity activity, Messenger mMessenger, Message msg) {
		DTYPE type = DTYPE.values()[msg.arg1];
		switch (type) {
			case DATA_0:
				if (msg.arg2 == 0) {
					if (ProductRef.cmd_status == CMD_STATUS.CHECK_LINK) {
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						ProductRef.curPID = PID.KP;
					}
				} else if (msg.arg2 <= 255) {
					toMeasure(msg.arg2);
				}
				break;
			default:
				break;
		}
	}

	private static void toMeasure(int pressure) {
		ProductRef.curPID = PID.KP;
		ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
		ProductRef.Systolic = 0;
		ProductRef.Diastolic = 0;
		ProductRef.Pulse = 0;
		ProductRef.pumpOver = false;
		ProductRef.errMessage = false;
		ProductRef.value_pressure = pressure;
		KpRef.receviveList = new ArrayList<>();
		KpRef.receviveList.add((double) pressure);
		ProductRef.noDataTime = 0;
		WaveMoveTask.waveLoop = true;
		ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
		ProductRef.refashScreen = true;
	}

	/**
	 * Runs on each idle tick; msg.obj is the plug state. Sends the command the current state calls
	 * for: LINK until a monitor answers, START (which opens the measure screen; the first pressure
	 * frame there ends START_BPM), STOP after a stop request. A false obj forgets the device.
	 */
	public static void busIdelFunction(Activity activity, Messenger mMessenger, Message msg) {
		if (!(Boolean) msg.obj) {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			ProductRef.curPID = PID.NULL;
			return;
		}
		switch (ProductRef.cmd_status) {
			case CHECK_LINK:
				if (ProductRef.curPID == PID.NULL)
					sendCommand(mMessenger, COMMAND.LINK, 2);
				break;
			case START_BPM:
				if (!ProductRef.cmdTaskisAlive) {
					sendCommand(mMessenger, COMMAND.START, 4);
					WaveMoveTask.waveLoop = true;
					ProductRef.noDataTime = 0;
					ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
				}
				break;
			case STOP_BPM:
				sendCommand(mMessenger, COMMAND.STOP, 2);
				break;
			case SET_DEVICE_STOP:
				sendCommand(mMessenger, COMMAND.STOP, 4);
				ProductRef.cmd_status = CMD_STATUS.IDEL;
				break;
			default:
				break;
		}
	}

	/**
	 * arg1 is the COMMAND ordinal, arg2 the repeat count. A RemoteException is printed and dropped.
	 */
	private static void sendCommand(Messenger mMessenger, COMMAND command, int times) {
		try {
			mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), command.ordinal(), times));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
