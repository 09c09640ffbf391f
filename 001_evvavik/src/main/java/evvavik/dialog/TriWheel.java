/*
 * Builds a three-wheel dialog and shows it from inside its constructor, so a caller first
 * constructs it and only then fills the wheels, text, image and button listeners through the
 * static getters. The dialog itself never reads the wheels or wheelData; whatever they mean is up
 * to that caller.
 */
package evvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.WheelView;

/**
 * Three-wheel dialog, built in code: image, message, three wheels side by side, then the cancel
 * and OK buttons. As in BiWheel its views sit in static fields, so the static getters return the
 * views of the most recently built instance; wheelData is a value the caller keeps with it.
 */
public class TriWheel extends Dialog {

	private static TextView textMsg;
	private static WheelView wheel1;
	private static WheelView wheel2;
	private static WheelView wheel3;
	private static ImageView imgMsg;
	private static Button btnCancel;
	private static Button btnOK;
	/**
	 * Only setWheelData writes this, and the constructor does not reset it, so a value set for one
	 * dialog is still there when the next one is built.
	 */
	private static int wheelData;

	/**
	 * Captions for the cancel and OK buttons, drawn in the asset font loaded below; they are
	 * static and not final, so a change affects only dialogs built afterwards.
	 */
	private static String NO_str = ">";
	private static String OK_str = "<";

	public TriWheel(Context context) {
		super(context);

		// Loaded again for each dialog and set only on the two buttons; the message text keeps the
		// default face.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "mydigitalfont.ttf");

		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(24, 16, 24, 16);

		imgMsg = new ImageView(context);
		imgMsg.setAdjustViewBounds(true);
		root.addView(imgMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		textMsg = new TextView(context);
		textMsg.setGravity(Gravity.CENTER);
		textMsg.setTextColor(Color.argb(255, 14, 14, 14));
		root.addView(textMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setGravity(Gravity.CENTER);
		wheel1 = new WheelView(context);
		wheel2 = new WheelView(context);
		wheel3 = new WheelView(context);
		// Zero width with weight 1 splits the row into equal thirds, whatever each wheel's adapter
		// holds.
		for (WheelView w : new WheelView[]{wheel1, wheel2, wheel3})
			wheels.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		btnCancel = new Button(context);
		btnCancel.setText(NO_str);
		btnCancel.setTextSize(ProductRef.wheelTextSize);
		btnCancel.setTypeface(font);
		btnOK = new Button(context);
		btnOK.setText(OK_str);
		btnOK.setTextSize(ProductRef.wheelTextSize);
		btnOK.setTypeface(font);
		// Same weighting as the wheels, so the two buttons take equal halves.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(btnOK, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);

		// Until the caller sets its own, both buttons only cancel the dialog.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog.cancel notifies any OnCancelListener and then dismisses, so both default
				// buttons act like the back key.
				cancel();
			}
		};
		btnOK.setOnClickListener(close);
		btnCancel.setOnClickListener(close);
		// From here on the dialog is on screen, so anything the caller sets afterwards changes a
		// visible dialog.
		show();
	}

	public static TextView getTextMsg() {
		return textMsg;
	}

	public static WheelView getWheel1() {
		return wheel1;
	}

	public static WheelView getWheel2() {
		return wheel2;
	}

	public static WheelView getWheel3() {
		return wheel3;
	}

	public static ImageView getImgMsg() {
		return imgMsg;
	}

	public static Button getBtnCancel() {
		return btnCancel;
	}

	public static Button getBtnOK() {
		return btnOK;
	}

	public static int getWheelData() {
		return wheelData;
	}

	public static void setWheelData(int wheelData) {
		TriWheel.wheelData = wheelData;
	}
}
