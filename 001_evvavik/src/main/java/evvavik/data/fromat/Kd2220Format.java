package evvavik.data.fromat;

import android.util.Log;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.ki.KiFunc;

/**
 * The live reading of a KD-2220, polled over I2C: the reply starts with the read opcode 0x02
 * and, as its sibling Kd2280Format, carries the temperature in hundredths of a degree C,
 * little-endian, in the first two data bytes (0x74 0x0E = 37.00). A valid reading is shown at
 * once: ProductRef.Systolic and Diastolic take it in tenths of a degree C and F and the screen
 * is redrawn.
 */
public class Kd2220Format {
	private static final String TAG = "Kd2220Format";

	public Kd2220Format(byte[] data) {
		Log.v(TAG, "Data " + Helper.getHexStr(data));
		if (data == null || data.length < 3 || data[0] != 0x02) {
			return;
		}
		int temperature = ((data[2] & 0xFF) << 8) + (data[1] & 0xFF);
		if (temperature != 0xFFFF) {
			ProductRef.Systolic = (temperature + 5) / 10;
			ProductRef.Diastolic = KiFunc.TempC2F(ProductRef.Systolic);
			ProductRef.refashScreen = true;
		}
	}

}
