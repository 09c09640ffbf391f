package evvavik.kp;

import android.app.Activity;

import evvavik.LANGUAGE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Messages kept as string arrays with one entry per language, in LANGUAGE order.
 */
public class MassageStr {

	/**
	 * Returns the entry for the current user's language (stored under "language" + userId). A
	 * language the array has no entry for gets the first (English) entry.
	 */
	public static String infoMsg(Activity activity, int arrayResId) {
		String[] msgs = activity.getResources().getStringArray(arrayResId);
		int lang = SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId,
				LANGUAGE.ENIGISH.ordinal());
		if (lang < 0 || lang >= msgs.length)
			lang = 0;
		return msgs[lang];
	}
}
