/*
 * Builds the page as a vertical column, the meal-mark icon above two radio buttons, and returns it
 * for the caller to add; the buttons show KgFunc.acpc when built and write it back when the user
 * changes the choice.
 */
package evvavik.kg;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvavik.dev.R;

import evvavik.CMD_STATUS;
import evvavik.com.mainpage.ProductRef;

/**
 * Page that sets the glucose meter's meal mark: AC (before a meal) or PC (after). A choice is kept
 * in KgFunc.acpc and sets SET_ACPC, so the next idle tick sends it to the meter.
 */
public class KG_ACPC {

	/**
	 * Fixed view ids of the two buttons; group.check and the listener both compare against these.
	 */
	private static final int AC_ID = 1;
	private static final int PC_ID = 2;

	public static View setView(Activity activity, int sx, int sy, int[] pos) {
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		// AbsoluteLayout params place the page at x pos[0], y pos[1] with width sx and height sy.
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(sx, sy, pos[0], pos[1]));

		ImageView icon = new ImageView(activity);
		icon.setImageResource(R.drawable.view_list_acpc);
		view.addView(icon, new LinearLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]));

		RadioGroup group = new RadioGroup(activity);
		group.addView(button(activity, AC_ID, "AC"));
		group.addView(button(activity, PC_ID, "PC"));
		// Checked before the listener is attached, so showing the current mark does not set
		// SET_ACPC.
		group.check(KgFunc.acpc ? AC_ID : PC_ID);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than AC_ID counts as PC.
				KgFunc.acpc = (checkedId == AC_ID);
				ProductRef.cmd_status = CMD_STATUS.SET_ACPC;
			}
		});
		view.addView(group);
		return view;
	}

	private static RadioButton button(Activity activity, int id, String text) {
		RadioButton b = new RadioButton(activity);
		// Without this id, group.check and checkedId would not match AC_ID or PC_ID.
		b.setId(id);
		b.setText(text);
		b.setTextColor(Color.argb(0XFF, 0X68, 0X4D, 0X00));
		b.setTextSize(ProductRef.litTitleSize);
		return b;
	}
}
