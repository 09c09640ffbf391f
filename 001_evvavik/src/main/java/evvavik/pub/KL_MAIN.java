package evvavik.pub;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The key lock (KL) page: what the next touch of the key does. "lock_set" makes it open the lock
 * (else close it), "lock_reset" clears the key's password on the next touch, and the manual mode
 * asks for the password before each command. The NFC tasks read these when a key is touched.
 */
public class KL_MAIN {

	public static View setView(final Activity activity, int width, int height, int[] position) {
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, position[0], position[1]);

		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(params);

		CheckBox open = newCheckBox(activity, R.string.KL_LOCK_OPEN,
				SharedPrefsUtil.getValue(activity, SharedPrefsUtil.LOCK_STATUS, false));
		open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPrefsUtil.putValue(activity, SharedPrefsUtil.LOCK_STATUS, isChecked);
				ProductRef.refashScreen = true;
			}
		});
		view.addView(open);

		CheckBox reset = newCheckBox(activity, R.string.KL_LOCK_RESET,
				SharedPrefsUtil.getValue(activity, SharedPrefsUtil.RESET_LOCK_STATUS, false));
		reset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPrefsUtil.putValue(activity, SharedPrefsUtil.RESET_LOCK_STATUS, isChecked);
				ProductRef.refashScreen = true;
			}
		});
		view.addView(reset);

		CheckBox manual = newCheckBox(activity, R.string.KL_MANUAL_PASSWORD, ProductRef.isMenual);
		manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ProductRef.isMenual = isChecked;
				ProductRef.refashScreen = true;
			}
		});
		view.addView(manual);
		return view;
	}

	private static CheckBox newCheckBox(Activity activity, int textId, boolean checked) {
		CheckBox checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setTextSize(ProductRef.listTeatSize);
		checkBox.setText(textId);
		checkBox.setChecked(checked);
		return checkBox;
	}
}
