/*
 * Builds and immediately shows an untitled dialog from the time_dialog layout, holding two wheels,
 * a message text, an image and two buttons drawn in a digital font. The views are stored in static
 * fields, so the static getters return the views of the most recently constructed dialog. Both
 * buttons only cancel the dialog.
 */
package evvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.WheelView;

public class BiWheel extends Dialog {

	/**
	 * Static: every instance shares these fields, and each new dialog overwrites the previous
	 * one's views.
	 */
	private static TextView textMsg;
	private static WheelView wheel1;
	private static WheelView wheel2;
	private static ImageView imgMsg;
	private static Button btnCancel;
	private static Button btnOK;

	private static String NO_str = ">";
	private static String OK_str = "<";

	public BiWheel(Context context) {
		super(context);

		// Loaded from the app's assets on every construction; createFromAsset throws if the file
		// is absent.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "mydigitalfont.ttf");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before the findViewById calls, which find nothing until the layout is set.
		setContentView(R.layout.time_dialog);

		setImgMsg((ImageView) findViewById(R.id.imageViewType));
		setWheel1((WheelView) findViewById(R.id.date1));
		setWheel2((WheelView) findViewById(R.id.date2));
		setBtnCancel((Button) findViewById(R.id.buttonNo));
		setTextMsg((TextView) findViewById(R.id.textViewMsg));

		btnCancel.setText(NO_str);
		btnCancel.setTextSize(ProductRef.wheelTextSize);
		btnCancel.setTypeface(font);

		btnOK = (Button) findViewById(R.id.buttonYes);
		btnOK.setText(OK_str);
		btnOK.setTextSize(ProductRef.wheelTextSize);
		btnOK.setTypeface(font);

		// OK and cancel both call cancel(), so a cancel listener can't tell which button closed
		// the dialog.
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancel();
			}
		});
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancel();
			}
		});
		// Called inside the constructor, so the dialog is visible as soon as it is created.
		show();
	}

	public static TextView getTextMsg() {
		return textMsg;
	}

	public static void setTextMsg(TextView textMsg) {
		BiWheel.textMsg = textMsg;
	}

	public static WheelView getWheel1() {
		return wheel1;
	}

	public static void setWheel1(WheelView wheel1) {
		BiWheel.wheel1 = wheel1;
	}

	public static WheelView getWheel2() {
		return wheel2;
	}

	public static void setWheel2(WheelView wheel2) {
		BiWheel.wheel2 = wheel2;
	}

	public static ImageView getImgMsg() {
		return imgMsg;
	}

	public static void setImgMsg(ImageView imgMsg) {
		BiWheel.imgMsg = imgMsg;
	}

	public static Button getBtnCancel() {
		return btnCancel;
	}

	public static void setBtnCancel(Button btnCancel) {
		BiWheel.btnCancel = btnCancel;
	}

	public static Button getBtnOK() {
		return btnOK;
	}

	public static void setBtnOK(Button btnOK) {
		BiWheel.btnOK = btnOK;
	}

	public void setOnWheelDraw(Wheeldraw wheeldraw) {

	}

	public interface Wheeldraw {
		public void onWheeldraw(int position, int selected, int value);
	}
}
