package evvavik.kd;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Date;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;

/**
 * Conversions and audio-jack handlers of the KD thermometers. Temperatures are in tenths of a
 * degree, Systolic holding Celsius and Diastolic Fahrenheit.
 */
public class KdFunc {

	/**
	 * Tenths of a degree: 365 (36.5 C) gives 320 + 657 = 977 (97.7 F).
	 */
	public static int TempC2F(int mTempC) {
		return (int) (320 + Math.rint(mTempC * 9 / 5.0));
	}

	/**
	 * Inverse in tenths: 977 gives rint(657 * 5 / 9.0) = 365.
	 */
	public static int TempF2C(int mTempF) {
		return (int) Math.rint((mTempF - 320) * 5 / 9.0);
	}

	/**
	 * Frames of the temple thermometer (DTT) that arrive while its measure page is not shown. The
	 * recorder itself opens that page on the running frame (0x53), so only a result frame (0x52)
	 * is left to handle here: it is saved, spoken and shown. Bytes 3 and 2 hold the reading in
	 * hundredths of a degree Celsius, high byte first.
	 */
	public static void DCodeFunc(Activity activity, Messenger mMessenger, Message msg) {
		int[] recData = msg.getData().getIntArray("recData");
		if (recData == null || recData[0] != 0x52 || recData[3] == 0)
			return;
		int hundredthsC = recData[3] * 256 + recData[2];
		int hundredthsF = hundredthsC * 9 / 5 + 3200;
		// Halves round up: 3695 gives 370 and 9851 gives 985.
		ProductRef.Systolic = (hundredthsC + 5) / 10;
		ProductRef.Diastolic = (hundredthsF + 5) / 10;
		new SaveResult(activity).withDate(new Date());
		ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
		ProductRef.refashScreen = true;
		try {
			new SpeakVoice(activity).send(mMessenger, STATUS.VOICE_RESULT);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on each idle tick; msg.obj is the plug state. The clinical thermometer (CBT) replies to
	 * every command with an acknowledgement that sets the next AJT_ state (see the recorder's
	 * checkCommandResponse); this sends the command of the current state once no command task is
	 * playing. A false obj returns to idle.
	 */
	public static void busIdelFunction(Activity activity, Messenger mMessenger, Message msg) {
		if (!(Boolean) msg.obj) {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			return;
		}
		if (ProductRef.cmdTaskisAlive)
			return;
		switch (ProductRef.cmd_status) {
			case AJT_START:
				sendCommand(mMessenger, COMMAND.START);
				break;
			case AJT_STOP:
				sendCommand(mMessenger, COMMAND.STOP);
				break;
			case AJT_UNITC:
				sendCommand(mMessenger, COMMAND.AJT_UNITC);
				break;
			case AJT_UNITF:
				sendCommand(mMessenger, COMMAND.AJT_UNITF);
				break;
			case AJT_READ_REALTIME_TEMP:
				sendCommand(mMessenger, COMMAND.AJT_READ_REALTIME_TEMP);
				break;
			default:
				break;
		}
	}

	private static void sendCommand(Messenger mMessenger, COMMAND command) {
		try {
			mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), command.ordinal(), 1));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
