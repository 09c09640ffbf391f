/*
 * Keeps a single app-wide error dialog in static fields. setContext must supply the activity
 * before showErrMsgStrAlert builds and shows the dialog, and cancel tears the dialog down and
 * clears the error state in ProductRef. Its one button closes the dialog and then ends the
 * process. The view fields are public and static, so they keep pointing at the latest dialog's
 * views until the next call replaces them.
 */
package norveto.main.main.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

public class MyDialog {
	public static Button btn001, btn002, btn003, btnCancel, btnOK;
	public static CheckBox checkBox;
	public static EditText editText;
	public static TextView percentText;
	public static TextView msgTxt;
	public static TextView typeTxt;
	public static ImageView typeView;
	public static Dialog dialog;
	public static ProgressBar percentBar;

	/**
	 * The activity used to build dialogs and load the font asset; setContext sets it, and
	 * showErrMsgStrAlert needs it set first.
	 */
	private static Activity context;
	private static String OK_str = "<";
	private static String NO_str = ">";
	private static String STOP_str = "=";

	private static final String TAG = "MyDialog";
	static ImageView imgMsg;
	
	
	public static void setContext(Activity context_) {
		context = context_;
	}



	public static void showErrMsgStrAlert(String typeStr, String msgStr,int textSize) {
		dialog = new Dialog(context);

		Typeface font = Typeface.createFromAsset(context.getAssets(), "mydigitalfont.ttf");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.string_dialog);

		btnCancel = (Button) dialog.findViewById(R.id.buttonOK);
		typeView = (ImageView) dialog.findViewById(R.id.imageView1);
		typeTxt = (TextView) dialog.findViewById(R.id.textViewType);
		typeTxt.setTextColor(Color.argb(255,  14,  14, 14));
		// Sizes up to 38 shrink to 40 percent, truncated: 30 becomes 12, giving type text of 9.6
		// and message text of 7.8. Sizes above 38 are held at 38, giving 30.4 and 24.7.
		if (textSize <= 38)
			textSize = (int)((double)textSize * 0.4);
		else
			textSize = 38;
		typeTxt.setTextSize( (float) ((double)textSize*0.8));

		typeTxt.setText(typeStr);

		msgTxt = (TextView) dialog.findViewById(R.id.textViewMsg);
		msgTxt.setTextColor(Color.argb(255, 14, 14, 14));
		msgTxt.setTextSize((float)((double)textSize * 0.65));
		
		msgTxt.setText(msgStr);

		btnCancel.setText(OK_str);
	    btnCancel.setTextSize(18.0f);
	    btnCancel.setTypeface(font);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
				// The dialog is torn down first, and then System.exit ends the whole process.
				System.exit(0);
			}
		});
		// Showing a dialog over a finishing activity fails, so the dialog is not shown in that
		// case.
		if (!context.isFinishing())
			dialog.show();
	}

	public static void cancel() {
		if (dialog != null) {
			ProductRef.errMessage = false;
			ProductRef.errCode = 0;
			try {
				// Any exception from dismiss or cancel is only logged, and the finally block nulls
				// the field so that later calls do nothing.
				dialog.dismiss();
				dialog.cancel();
			} catch (Exception e) {
				Log.w(TAG, "Cancel Dialog " + e.getMessage());
			} finally {
				dialog = null;
			}
		}
	}
	
	public static void dismissDialogFragment() {
		// Uses the platform fragment manager of ProductRef.cur_activity, so it finds only a
		// platform DialogFragment added under the tag dialog.
		Fragment prev = ProductRef.cur_activity.getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			DialogFragment dialogFmt = (DialogFragment) prev;
			dialogFmt.dismiss();
		}
	}

}
