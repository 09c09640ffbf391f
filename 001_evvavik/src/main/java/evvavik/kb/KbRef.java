package evvavik.kb;

import android.content.Context;

import evvavik.PID;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * State of the body scale (KB).
 */
public class KbRef {

	private static Context mContext;

	/**
	 * Must run before getHeightUnit.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * 0 for centimetres, 1 for feet and inches. Heights follow the scale's weight unit (stored
	 * under "wei_unit" + the KB ordinal, an index into Kg, lb, st): Kg gives 0, lb and st give 1.
	 */
	public static int getHeightUnit() {
		return SharedPrefsUtil.getValue(mContext, "wei_unit" + PID.KB.ordinal(), 0) == 0 ? 0 : 1;
	}
}
