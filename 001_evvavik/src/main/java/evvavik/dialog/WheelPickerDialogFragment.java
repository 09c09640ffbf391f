/*
 * Subclasses supply getTitle, addWheels and onPick. onCreateDialog builds the title, passes an
 * empty horizontal row to addWheels, then adds the buttons. The OK button calls onPick before
 * dismissing, so the subclass reads its wheels while they still show the pick. mParentDialog is
 * package-visible so subclass factories can set it, and onDismiss shows it again however the
 * picker closes.
 */
package evvavik.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvavik.com.wheel.AbstractWheelTextAdapter;
import evvavik.com.wheel.WheelView;

/**
 * Base of the wheel pickers: a title, a row of wheels from addWheels, and the cancel and OK
 * buttons. OK calls onPick and closes; cancel only closes. A parent dialog, when given, is shown
 * again once the picker closes.
 */
abstract class WheelPickerDialogFragment extends DialogFragment {

	/**
	 * The OK button shows "<" and the cancel button ">", both drawn in the digital font loaded
	 * below.
	 */
	private static final String OK_str = "<";
	private static final String NO_str = ">";

	Dialog mParentDialog;

	/** Builds the wheels into row. */
	abstract void addWheels(Context context, LinearLayout row);

	/** Hands the wheels' value to the listener. */
	abstract void onPick();

	abstract String getTitle(Context context);

	/**
	 * Width 0 with weight 1 makes the wheels of a row share its width equally. The wheel is
	 * returned so the subclass can set its start item and label.
	 */
	static WheelView addWheel(Context context, LinearLayout row, AbstractWheelTextAdapter adapter) {
		WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(adapter);
		row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		Dialog dialog = new Dialog(context);
		// Has to be requested before setContentView, which comes last here.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(24, 16, 24, 16);

		TextView title = new TextView(context);
		title.setText(getTitle(context));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.argb(255, 14, 14, 14));
		title.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		// Subclass wheel fields are assigned here, on each build of the dialog, and onPick reads
		// those fields later.
		addWheels(context, row);
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Loaded from the app's assets each time the dialog is built, and Typeface.createFromAsset
		// throws if the file is absent.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "mydigitalfont.ttf");
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(NO_str);
		cancel.setTypeface(font);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText(OK_str);
		ok.setTypeface(font);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onPick runs before dismiss, so the listener has the value before the parent
				// dialog is shown again.
				onPick();
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The parent is shown only after the fragment's own dismiss handling has run.
		super.onDismiss(dialog);
		if (mParentDialog != null)
			mParentDialog.show();
	}
}
