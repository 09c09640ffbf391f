/*
 * Builds spoken-result requests for the latest measurement and sends them through a Messenger as
 * Message objects. The Message's arg1 is a product ordinal, arg2 is a language ordinal and obj is
 * an int array of digits or readings. Both entry points read shared static state from ProductRef
 * (readings, Scale, voiceStatus, hospitalMode, userId). Each one first tells the receiver to stop,
 * waits half a second, and then sends at most one new result. The product comes from
 * ProductRef.select_type in send and from the caller's type argument in sendWithDDC.
 */
package evvavik.misc;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class SpeakVoice
{
	private static final String TAG = SpeakVoice.class.getSimpleName();

	Context con;

	/**
	 * The context is kept only for reading the stored language preference.
	 */
	public SpeakVoice(Context context)
	{
		con = context;
	}

	public void send(Messenger messenger, STATUS status) throws RemoteException
	{
		if (messenger == null)
			return;
		// The stored preference is an index into LANGUAGE.values(). Hospital mode uses one shared
		// key, and otherwise the key is per user, such as "language7" for userId 7.
		LANGUAGE lang = null;
		if (ProductRef.hospitalMode)
			lang = LANGUAGE.values()[SharedPrefsUtil.getValue(con, "hospital_language", LANGUAGE.ENIGISH.ordinal())];
		else
			lang = LANGUAGE.values()[SharedPrefsUtil.getValue(con, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal())];
		// The stop is sent even when voice is off, so any current speech is halted before the
		// voiceStatus check returns.
		try
		{
			messenger.send(Message.obtain(null, STATUS.STOP_COMMAND.ordinal()));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		// Blocks the calling thread for 500 ms before any new result is sent.
		SystemClock.sleep(500);
		if (!ProductRef.voiceStatus)
			return;
		PID pid = PID.values()[ProductRef.select_type];

		// A watch selection is resolved to the product it currently reports for, and nothing is
		// sent when there is none.
		if (pid == PID.OUWATCH)
			pid = KwRef.getCurPid();
		if (pid == null)
			return;
		// The first element of each digit array is this flag: 0 when ProductRef.Scale is set and 1
		// otherwise.
		int select = 0;
		if (ProductRef.Scale == false)
			select = 1;
		switch (pid)
		{
			case KD:
				// BBT readings carry one more decimal digit, so the default range bounds are
				// multiplied by 10 (3190 to 4400 instead of 319 to 440).
				int backValue = 1;
				if (KdRef.PRODUCT.BBT == KdRef.getProduct())
					backValue = 10;

				int value = 0;
				boolean inRange = false;
				switch (KdRef.getProduct())
				{
					case DTT:
						if (ProductRef.Scale)
						{
							value = ProductRef.Systolic;
							if (value > 350 && value < 420)
								inRange = true;
						}
						else
						{
							value = ProductRef.Diastolic;
							if (value > 950 && value < 1076)
								inRange = true;
						}
						break;
					// A non-bath NFC falls through to the CBT case, and a CBT with KdRfcType of 0
					// or less falls through to the default range check.
					case NFC:
						if (KdRef.TYPE.BATH == KdRef.getType())
						{
							if (ProductRef.Scale)
							{
								// Pulse holds Fahrenheit x1000; convert to Celsius
								value = (ProductRef.Pulse - 32000) * 5 / 9;
							}
							else
							{
								value = ProductRef.Pulse;
							}
							System.out.println("test上KD=NFC");
							inRange = true;
							break;
						}
					case CBT:
						if (ProductRef.KdRfcType > 0)
						{
							if (ProductRef.Scale)
								value = ProductRef.Systolic;
							else
								value = ProductRef.Diastolic;
							inRange = true;
							break;
						}
					default:
						if (ProductRef.Scale)
						{
							value = ProductRef.Systolic;
							if (value > 319 * backValue && value < 440 * backValue)
								inRange = true;
						}
						else
						{
							value = ProductRef.Diastolic;
							if (value > 896 * backValue && value < 1111 * backValue)
								inRange = true;
						}
						break;
				}

				// Readings outside the accepted band produce no announcement, though the stop was
				// already sent.
				if (!inRange)
					return;

				int values[] = null;
				switch (KdRef.getProduct())
				{
					case NFC:
						// Bath NFC example: 37000 gives {select, 37, 0}, which is whole degrees
						// and tenths. Other NFC types fall through to the DTT split.
						values = new int[3];
						if (KdRef.TYPE.BATH == KdRef.getType())
						{
							values[0] = select;
							values[1] = value / 1000;
							values[2] = value % 1000 / 100;
							break;
						}
					case DTT:
						// Example: 365 gives {select, 36, 5}.
						values = new int[] { select, value / 10, value % 10 };
						break;
					case BBT:
						// Example: 3652 gives {select, 36, 5, 2}.
						values = new int[] { select, value / 100, value % 100 / 10, value % 10 };
						break;
					case CBT:
						values = new int[] { select, value / 10, value % 10 };
						break;
					default:
						values = new int[] { select, value / 10, value % 10 };
						break;
				}
				// Every KD variant is announced under PID.KD with the VOICE_RESULT code, not the
				// caller's status.
				messenger.send(Message.obtain(null, STATUS.VOICE_RESULT.ordinal(), PID.KD.ordinal(), lang.ordinal(), values));
				break;
			case KI:
				value = ProductRef.Diastolic;
				if (ProductRef.Scale)
					value = ProductRef.Systolic;
				inRange = false;
				if (ProductRef.Scale && value > 220 && value < 433)
					inRange = true;
				else if (!ProductRef.Scale && value > 716 && value < 1099)
					inRange = true;
				if (!inRange)
					return;

				values = new int[] { select, value / 10, value % 10 };
				messenger.send(Message.obtain(null, STATUS.VOICE_RESULT.ordinal(), pid.ordinal(), lang.ordinal(), values));
				break;
			case KE:
				value = ProductRef.Systolic;
				if (!ProductRef.Scale)
					value = ProductRef.Diastolic;
				inRange = false;
				if (ProductRef.Scale && value > 320 && value < 439)
					inRange = true;
				else if (!ProductRef.Scale && value > 896 && value < 1111)
					inRange = true;
				if (!inRange)
					return;
				values = new int[] { select, value / 10, value % 10 };
				messenger.send(Message.obtain(null, STATUS.VOICE_RESULT.ordinal(), pid.ordinal(), lang.ordinal(), values));
				break;
			case KP:
				// Pressure and scale results are sent raw under the caller's status code, with no
				// range check.
				values = new int[] { ProductRef.Systolic, ProductRef.Diastolic, ProductRef.Pulse };
				messenger.send(Message.obtain(null, status.ordinal(), PID.KP.ordinal(), lang.ordinal(), values));
				break;
			case KB:
				values = new int[] { ProductRef.getWeight(ProductRef.SayWeight) };
				messenger.send(Message.obtain(null, status.ordinal(), PID.KB.ordinal(), lang.ordinal(), values));
				break;
			case KG:
				values = new int[] { ProductRef.Systolic };
				messenger.send(Message.obtain(null, STATUS.VOICE_RESULT.ordinal(), PID.KG.ordinal(), lang.ordinal(), values));
				break;
			default:
				// A Systolic value from 2 to 249 is treated as a pressure reading and sent under
				// HOSPITAL with all three values.
				if (ProductRef.Systolic < 250 && ProductRef.Systolic > 1)
				{
					values = new int[] { ProductRef.Systolic, ProductRef.Diastolic, ProductRef.Pulse };
					messenger.send(Message.obtain(null, status.ordinal(), PID.HOSPITAL.ordinal(), lang.ordinal(), values));
					break;
				}
				if (!ProductRef.Scale)
					return;
				value = ProductRef.Systolic;
				inRange = false;
				if (ProductRef.Scale && (value > 320 || (value > 3190 && value < 439) || value < 4400))
					inRange = true;
				else if (!ProductRef.Scale && (value > 896 || (value > 8960 && value < 1111) || value < 11110))
					inRange = true;
				if (!inRange)
					return;

				// Values from 321 to 438 are announced as KI and values from 3191 to 4399 as KD.
				// Anything else sends nothing.
				if (value > 320 && value < 439)
				{
					// KI
					values = new int[] { select, value / 10, value % 10 };
					messenger.send(Message.obtain(null, STATUS.VOICE_RESULT.ordinal(), PID.KI.ordinal(), lang.ordinal(), values));
				}
				else if (value > 3190 && value < 4400)
				{
					// KD
					values = new int[] { select, value / 10, value % 10 };
					messenger.send(Message.obtain(null, STATUS.VOICE_RESULT.ordinal(), PID.KD.ordinal(), lang.ordinal(), values));
				}
				break;
		}
	}

	/**
	 * Announces a result for the product given by the type ordinal. The sequence is VOICE_STOP,
	 * then STOP_COMMAND, then a 500 ms sleep, and then one message under the caller's status.
	 */
	public void sendWithDDC(Messenger messenger, STATUS status, int type) throws RemoteException
	{
		try
		{
			messenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		LANGUAGE lang = null;

		// The default here is ordinal 0, while send defaults to the English ordinal.
		if (ProductRef.hospitalMode)
		{
			lang = LANGUAGE.values()[SharedPrefsUtil.getValue(con, "hospital_language", 0)];
			Log.i("lang", "11111");
		}
		else
		{
			lang = LANGUAGE.values()[SharedPrefsUtil.getValue(con, "language" + ProductRef.userId, 0)];
			Log.i("lang", "22222");
		}
		Log.i("lang", ProductRef.hospitalMode + "  lang mode    " + lang.ordinal());

		try
		{
			messenger.send(Message.obtain(null, STATUS.STOP_COMMAND.ordinal()));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		SystemClock.sleep(500);
		int select = 0;
		if (ProductRef.Scale == false)
			select = 1;
		if (!ProductRef.voiceStatus)
			return;
		switch (PID.values()[type])
		{
			case KD:
				Log.i("rob", "temper:" + ProductRef.Temperature + " scale:" + ProductRef.Scale);
				// Temperature is in tenths of a degree Celsius, so it is voiced in Celsius whatever
				// unit ProductRef.Scale holds.
				select = 0;
				// The range is exclusive, so 365 gives {0, 36, 5}, and 320 or 439 sends nothing.
				if (ProductRef.Temperature > 320 && ProductRef.Temperature < 439)
				{
					int values[] = { select, ProductRef.Temperature / 10, ProductRef.Temperature % 10 };
					messenger.send(Message.obtain(null, status.ordinal(), PID.KD.ordinal(), lang.ordinal(), values));
				}
				break;
			case KP:
				int values[] = { ProductRef.Systolic, ProductRef.Diastolic, ProductRef.Pulse };
				messenger.send(Message.obtain(null, status.ordinal(), PID.KP.ordinal(), lang.ordinal(), values));
				break;
			case KB:
				values = new int[] { (int) ProductRef.Weight };
				messenger.send(Message.obtain(null, status.ordinal(), PID.KB.ordinal(), lang.ordinal(), values));
				break;
			case KG:
				// The stored value is scaled by 10 before sending, so 56 becomes 560.
				values = new int[] { ProductRef.Blood_data * 10 };
				messenger.send(Message.obtain(null, status.ordinal(), PID.KG.ordinal(), lang.ordinal(), values));
				break;
			default:
				break;
		}

	}
}
