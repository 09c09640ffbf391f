/*
 * Parses a reader frame of at least 13 bytes that starts with 0x00 into five temperatures,
 * converting and range-checking each one. The object records whether the frame passed and exposes
 * every value through a getter and a setter.
 */
package evvavik.data.fromat;

import android.util.Log;

import evvavik.com.nfc.Helper;

public class Kd1290Format {
	private static final String TAG = "Kd1290Format";

	private boolean isVailed;

	private int mRealTemp;
	private int mHighTemp;
	private int mLowTemp;
	private int mHistoryHighTemp;
	private int mHistoryLowTemp;

	public Kd1290Format(byte[] data) {
		isVailed = false;

		Log.i(TAG, Helper.getHexStr(data));
		// index 0 must be 0x00, total length shall be 13 at least
		if (null == data || data[0] != 0x00 || data.length < 0x0d) {
			setVailed(false);
			return;
		}

		// Bytes are widened to unsigned so values of 0x80 and above do not turn negative.
		int tempByte[] = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			tempByte[i] = data[i] & 0xff;
		}

		// Each big-endian pair r becomes (r * 9 / 5 + 3200) * 10 in integer arithmetic, e.g. bytes
		// 0x0E, 0x74 give 3700, then 6660 + 3200 = 9860, then 98600. Bytes 11 and 12 are required
		// by the length check but not read.
		mRealTemp = ((tempByte[1] << 8) + tempByte[2]) * 9 / 5 + 3200;
		mRealTemp *= 10;

		mHighTemp = ((tempByte[3] << 8) + tempByte[4]) * 9 / 5 + 3200;
		mHighTemp *= 10;

		mLowTemp = ((tempByte[5] << 8) + tempByte[6]) * 9 / 5 + 3200;
		mLowTemp *= 10;

		mHistoryHighTemp = ((tempByte[7] << 8) + tempByte[8]) * 9 / 5 + 3200;
		mHistoryHighTemp *= 10;

		mHistoryLowTemp = ((tempByte[9] << 8) + tempByte[10]) * 9 / 5 + 3200;
		mHistoryLowTemp *= 10;

		// Every value must lie in 49000 to 123000, which holds for raw pairs 945 to 5056;
		// otherwise the frame stays invalid, though the fields keep the converted values.
		if (mRealTemp > 123000 || mRealTemp < 49000 ||
				mHighTemp > 123000 || mHighTemp < 49000 ||
				mHistoryHighTemp > 123000 || mHistoryHighTemp < 49000 ||
				mLowTemp > 123000 || mLowTemp < 49000 ||
				mHistoryLowTemp > 123000 || mHistoryLowTemp < 49000) {
			return;
		}
		setVailed(true);
	}

	public boolean isVailed() {
		return isVailed;
	}

	public void setVailed(boolean vailed) {
		this.isVailed = vailed;
	}

	public int getLowTemp() {
		return mLowTemp;
	}

	public void setLowTemp(int _temp) {
		this.mLowTemp = _temp;
	}

	public int getHighTemp() {
		return mHighTemp;
	}

	public void setHighTemp(int _temp) {
		this.mHighTemp = _temp;
	}

	public int getRealTemp() {
		return mRealTemp;
	}

	public void setRealTemp(int _temp) {
		this.mRealTemp = _temp;
	}

	public int getHistoryLowTemp() {
		return mHistoryLowTemp;
	}

	public void setHistoryLowTemp(int _temp) {
		this.mHistoryLowTemp = _temp;
	}

	public int getHistoryHighTemp() {
		return mHistoryHighTemp;
	}

	public void setHistoryHighTemp(int _temp) {
		this.mHistoryHighTemp = _temp;
	}

}
