package evvavik.com.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.AbstractWheelTextAdapter;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.OnWheelChangedListener;
import evvavik.com.wheel.ProductAdapter;
import evvavik.com.wheel.WheelView;
import evvavik.misc.FeetInch;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

/**
 * The app's one dialog at a time. Each show method builds a plain Dialog in code, closes the one
 * shown before (without the bookkeeping of cancel), keeps the new one in dialog and its widgets
 * in the static fields below, and shows it. Callers then attach their own listeners to btnOK and
 * btnCancel; until they do, both buttons close the dialog. setContext must be called before the
 * show methods that take no activity.
 */
public class MyDialog {

	private static final String TAG = "MyDialog";

	public static Dialog dialog;
	public static Button btnOK, btnCancel;
	public static ImageView btnImg;
	public static ImageView typeView;
	public static TextView typeTxt, msgTxt, percentText;
	public static ProgressBar percentBar;
	public static CheckBox checkBox;
	public static EditText editText;
	public static EditText nameEdit, emailEdit;
	public static EditText firstNameEdit, lastNameEdit, birthdayEdit, heightEdit, uidEdit;
	public static EditText yearEdit, prefixEdit, phoneEdit;
	public static EditText idEt, passwordEt;
	public static RadioGroup genderRadioGroup;
	public static RadioButton maleRadioButton, femaleRadioButton;
	public static WheelView wheel1, wheel2, wheel3;

	/** Text the caller puts into, and reads back from, the two fields of showEditAlert. */
	public static String NameStr, EmailStr;
	/** The value picked by temperatureAler / glucoseAler, in the units the caller passed. */
	public static int celsiusTemper;
	/** The year at item 5 of dateAler's year wheel, which starts five years earlier. */
	public static int curYear;
	/** Index into Country picked in the card dialog or by countryAler. */
	public static int iSelectSex_ = 0;
	/** Countries offered for a card; "---" is the empty entry. */
	public static String[] Country = {"---", "Taiwan", "China", "Hong Kong", "Macau", "Japan",
			"Korea", "Singapore", "Malaysia", "Thailand", "Vietnam", "Philippines", "Indonesia",
			"India", "USA", "Canada", "UK", "Germany", "France", "Italy", "Spain", "Australia",
			"New Zealand", "Other"};

	private static Activity context;
	private static Typeface font;
	private static final int TEXT_COLOR = Color.argb(255, 14, 14, 14);

	// Drawn in the digital font, where these characters are the OK, cancel and stop symbols.
	private static final String OK_str = "<";
	private static final String NO_str = ">";

	/** Values of the dentist timer's minute wheel, in minutes: items 0 and 1, then every 5. */
	private static final int DENTIST_MAX_MINUTES = 60;

	public static void setContext(Activity context_) {
		context = context_;
	}

	// ----------------------------------------------------------------- closing

	/**
	 * Closes the dialog and clears ProductRef's error state. Does nothing when none is held.
	 */
	public static void cancel() {
		if (dialog != null) {
			ProductRef.errMessage = false;
			ProductRef.errCode = 0;
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.w(TAG, "Cancel Dialog " + e.getMessage());
			} finally {
				dialog = null;
			}
		}
	}

	/**
	 * cancel() run on the activity's UI thread, for callers on other threads.
	 */
	public static void cancel(Activity activity) {
		if (activity == null || Looper.myLooper() == Looper.getMainLooper()) {
			cancel();
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancel();
				}
			});
		}
	}

	public static void setOnShowListener(DialogInterface.OnShowListener listener) {
		if (dialog != null)
			dialog.setOnShowListener(listener);
	}

	public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (dialog != null)
			dialog.setOnDismissListener(listener);
	}

	// ----------------------------------------------------------------- building blocks

	private static Typeface font(Context ctx) {
		if (font == null) {
			try {
				font = Typeface.createFromAsset(ctx.getAssets(), "mydigitalfont.ttf");
			} catch (RuntimeException e) {
				Log.w(TAG, "mydigitalfont.ttf " + e.getMessage());
				font = Typeface.DEFAULT_BOLD;
			}
		}
		return font;
	}

	private static int dp(float v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static float textSize() {
		return ProductRef.listTeatSize > 0 ? ProductRef.listTeatSize : 18;
	}

	/**
	 * Starts a dialog on activity: closes the previous one, and lays out the header image (when
	 * imgRes is not 0), typeTxt and msgTxt. Returns the column the body goes into.
	 */
	private static LinearLayout begin(Activity activity, int imgRes) {
		if (activity != null)
			context = activity;
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.w(TAG, "Replace Dialog " + e.getMessage());
			}
			dialog = null;
		}
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside touches go through cancel(), so the error state is cleared as well.
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				if (dialog == d)
					cancel();
			}
		});
		dialog = d;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(dp(16), dp(12), dp(16), dp(12));
		root.setBackgroundColor(Color.WHITE);

		typeView = new ImageView(context);
		typeView.setAdjustViewBounds(true);
		if (imgRes != 0)
			typeView.setImageResource(imgRes);
		else
			typeView.setVisibility(View.GONE);
		LinearLayout imgRow = new LinearLayout(context);
		imgRow.setGravity(Gravity.CENTER);
		imgRow.addView(typeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(imgRow, matchWrap());

		typeTxt = text("");
		typeTxt.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(typeTxt, matchWrap());
		msgTxt = text("");
		root.addView(msgTxt, matchWrap());
		return root;
	}

	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static TextView text(String s) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(TEXT_COLOR);
		t.setTextSize(textSize());
		return t;
	}

	private static EditText edit(LinearLayout parent, String hint) {
		EditText e = newEdit();
		e.setHint(hint);
		parent.addView(e, matchWrap());
		return e;
	}

	// Dark text and grey hints on the dialog's white, whatever the theme's colours.
	private static EditText newEdit() {
		EditText e = new EditText(context);
		e.setSingleLine(true);
		e.setTextSize(textSize());
		e.setTextColor(TEXT_COLOR);
		e.setHintTextColor(Color.GRAY);
		return e;
	}

	private static Button button(String label) {
		Button b = new Button(context);
		b.setText(label);
		b.setTextSize(18.0f);
		b.setTypeface(font(context));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		return b;
	}

	/** Adds the button row: btnCancel always, btnOK when withOk. */
	private static void buttons(LinearLayout root, boolean withOk, String cancelLabel) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		btnCancel = button(cancelLabel);
		row.addView(btnCancel, lp);
		if (withOk) {
			btnOK = button(OK_str);
			row.addView(btnOK, new LinearLayout.LayoutParams(lp));
		}
		root.addView(row, matchWrap());
	}

	private static void show(LinearLayout root) {
		dialog.setContentView(root);
		// Skips showing on a finishing activity, where adding the window would fail.
		if (!context.isFinishing())
			dialog.show();
	}

	private static LinearLayout wheelRow(LinearLayout root) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		root.addView(row, matchWrap());
		return row;
	}

	private static WheelView wheel(LinearLayout row, AbstractWheelTextAdapter adapter) {
		WheelView w = new WheelView(context);
		w.setViewAdapter(adapter);
		row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return w;
	}

	/** A wheel adapter over fixed texts. */
	private static class TextAdapter extends AbstractWheelTextAdapter {
		private final String[] items;

		TextAdapter(Context ctx, String[] items) {
			super(ctx);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items[index];
		}
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	// ----------------------------------------------------------------- messages

	/**
	 * A title and a message with one button, btnCancel. Sizes up to 38 shrink to 40% (30 gives
	 * 12); larger ones count as 38. The title takes 80% of that, the message 65%.
	 */
	public static void showErrMsgStrAlert(String typeStr, String msgStr, int textSize) {
		LinearLayout root = strAlert(typeStr, msgStr, textSize);
		buttons(root, false, OK_str);
		show(root);
	}

	/** showErrMsgStrAlert without a button: closed by the code that opened it, or by back. */
	public static void showErrMsgStrAlert2(String typeStr, String msgStr, int textSize) {
		show(strAlert(typeStr, msgStr, textSize));
	}

	public static void showBackupSuccess(String typeStr, String msgStr, int textSize) {
		showErrMsgStrAlert(typeStr, msgStr, textSize);
	}

	/** ID and password fields (idEt, passwordEt) under a title and message. */
	public static void showBackupDownload(String typeStr, String msgStr, int textSize) {
		LinearLayout root = strAlert(typeStr, msgStr, textSize);
		idEt = edit(root, "");
		passwordEt = edit(root, "");
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		buttons(root, true, NO_str);
		show(root);
	}

	private static LinearLayout strAlert(String typeStr, String msgStr, int textSize) {
		LinearLayout root = begin(null, 0);
		if (textSize <= 38)
			textSize = (int) ((double) textSize * 0.4);
		else
			textSize = 38;
		typeTxt.setTextSize((float) ((double) textSize * 0.8));
		typeTxt.setText(typeStr);
		msgTxt.setTextSize((float) ((double) textSize * 0.65));
		msgTxt.setText(msgStr);
		return root;
	}

	/** A result message with one button that closes it. */
	public static void getResultSuccessfully(String msg) {
		LinearLayout root = begin(null, 0);
		msgTxt.setText(msg);
		buttons(root, false, OK_str);
		show(root);
	}

	/** An image with one button, btnCancel. Back closes it only when cancelable. */
	public static void showErrAlert(int imgRes, boolean cancelable) {
		imageAlert(null, imgRes, null, cancelable);
	}

	public static void showErrMsgAlert1(int imgRes, boolean cancelable) {
		imageAlert(null, imgRes, null, cancelable);
	}

	/** An image and a message with one button; a nonzero cancelable lets back close it. */
	public static void showErrMsgAlert(int imgRes, String msg, int cancelable) {
		imageAlert(null, imgRes, msg, cancelable != 0);
	}

	public static void showErrMsgMATAlertForMessenger(Activity activity, int imgRes, String msg) {
		imageAlert(activity, imgRes, msg, true);
	}

	private static void imageAlert(Activity activity, int imgRes, String msg, boolean cancelable) {
		LinearLayout root = begin(activity, imgRes);
		if (msg != null)
			msgTxt.setText(msg);
		buttons(root, false, OK_str);
		dialog.setCancelable(cancelable);
		show(root);
	}

	/**
	 * Shown over the current dialog instead of replacing it: its widgets and dialog stay in
	 * place, and this one closes only by its own button (or back when cancelable).
	 */
	public static void showErrMsgMATAlertStackable(int imgRes, String msg, boolean cancelable) {
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(cancelable);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(dp(16), dp(12), dp(16), dp(12));
		root.setBackgroundColor(Color.WHITE);
		ImageView img = new ImageView(context);
		if (imgRes != 0)
			img.setImageResource(imgRes);
		root.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(text(msg), matchWrap());
		Button ok = new Button(context);
		ok.setText(OK_str);
		ok.setTypeface(font(context));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		d.setContentView(root);
		if (!context.isFinishing())
			d.show();
	}

	/** A question under an image: btnOK and btnCancel. */
	public static void checkMsgAler(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		buttons(root, true, NO_str);
		show(root);
	}

	/** The registered model names, one a line, under an image, with btnCancel. */
	public static void deviceModelAler(int imgRes, String[] modelNames) {
		LinearLayout root = begin(null, imgRes);
		msgTxt.setText(modelNames == null ? "" : TextUtils.join("\n", modelNames));
		buttons(root, false, OK_str);
		show(root);
	}

	/**
	 * The number of records found, btnImg (an image button leading to the trend) and btnCancel.
	 */
	public static void showFilterMsgAlert(int imgRes, int count) {
		LinearLayout root = begin(null, imgRes);
		msgTxt.setText(context.getString(R.string.dlg_records_found, count));
		btnImg = new ImageView(context);
		btnImg.setImageResource(R.drawable.view_data);
		btnImg.setClickable(true);
		LinearLayout row = wheelRow(root);
		row.addView(btnImg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttons(root, false, OK_str);
		show(root);
	}

	/** A text with btnOK and btnCancel, headed by the SMS image. */
	public static void showSMSMsgStrAlert(String msg) {
		LinearLayout root = begin(null, R.drawable.view_list_sms);
		msgTxt.setText(msg);
		buttons(root, true, NO_str);
		show(root);
	}

	/** Asks to turn on location; btnOK is the caller's, btnCancel closes. */
	public static void showDeviceLocationStrAlert() {
		LinearLayout root = begin(null, 0);
		msgTxt.setText(context.getString(R.string.dlg_turn_on_location));
		buttons(root, true, NO_str);
		show(root);
	}

	/** Asks to turn on Bluetooth; btnOK is the caller's, btnCancel closes. */
	public static void btStrAlert() {
		LinearLayout root = begin(null, 0);
		msgTxt.setText(context.getString(R.string.dlg_turn_on_bluetooth));
		buttons(root, true, NO_str);
		show(root);
	}

	/** Asks to turn on NFC; OK opens the NFC settings. */
	public static void nfcStrAlert(String msg, final Activity activity) {
		LinearLayout root = begin(activity, 0);
		msgTxt.setText(msg);
		buttons(root, true, NO_str);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			}
		});
		show(root);
	}

	/** A phone named name asks to pair with this one; btnOK and btnCancel are the caller's. */
	public static void connectPhone(String name, Activity activity) {
		LinearLayout root = begin(activity != null ? activity : ProductRef.cur_activity, R.drawable.mat_function_messaging);
		msgTxt.setText(context.getString(R.string.dlg_connect_request, name));
		buttons(root, true, NO_str);
		show(root);
	}

	/**
	 * Offers the voice pack download; OK leads to the language page, where the pack the
	 * activity has picked is downloaded.
	 */
	public static void checkDownload(String msg, Activity activity) {
		LinearLayout root = begin(activity, R.drawable.dialog_download);
		msgTxt.setText(msg);
		buttons(root, true, NO_str);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				ProductRef.screen_type = SCREEN_TYPE.LANGUAGE.ordinal();
				ProductRef.refashScreen = true;
			}
		});
		show(root);
	}

	// ----------------------------------------------------------------- progress

	/** A percent bar (percentBar, 0-100) with percentText and btnCancel. */
	public static void showProgressAlert(Activity activity, int imgRes) {
		LinearLayout root = progressAlert(activity, imgRes);
		percentText.setText("0%");
		buttons(root, false, NO_str);
		show(root);
	}

	/** A record counter: percentText, percentBar (max set by the caller) and btnCancel. */
	public static void showDataProgressAlert(int imgRes) {
		LinearLayout root = progressAlert(null, imgRes);
		buttons(root, false, NO_str);
		show(root);
	}

	/** A waiting message and percent bar with no button; the task that opened it closes it. */
	public static void showMATProgressAlert(Activity activity, int imgRes, String msg) {
		LinearLayout root = progressAlert(activity, imgRes);
		msgTxt.setText(msg);
		dialog.setCancelable(false);
		show(root);
	}

	/** A message (a string resource) over a spinning wheel; back closes it. */
	public static void showProgress1Alert(Activity activity, int msgRes) {
		LinearLayout root = begin(activity, 0);
		msgTxt.setText(context.getString(msgRes));
		percentBar = new ProgressBar(context);
		percentBar.setIndeterminate(true);
		LinearLayout row = wheelRow(root);
		row.addView(percentBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		show(root);
	}

	private static LinearLayout progressAlert(Activity activity, int imgRes) {
		LinearLayout root = begin(activity, imgRes);
		percentBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		percentBar.setMax(100);
		percentBar.setProgress(0);
		root.addView(percentBar, matchWrap());
		percentText = text("");
		root.addView(percentText, matchWrap());
		return root;
	}

	/** Percent into percentBar and percentText. */
	public static void setProgressPercent(int percent) {
		if (percentBar != null)
			percentBar.setProgress(percent);
		if (percentText != null)
			percentText.setText(percent + "%");
	}

	/** A step text (e.g. "Connect...") into percentText. */
	public static void setProgressPercent(String msg) {
		if (percentText != null)
			percentText.setText(msg);
	}

	/** Names the user whose records are read: "USER 2/3" for id 1 of 3. */
	public static void setUser(int maxUser, int userId) {
		if (typeTxt != null)
			typeTxt.setText("USER " + (userId + 1) + "/" + Math.max(maxUser, userId + 1));
	}

	// ----------------------------------------------------------------- text entry

	/** Two fields, nameEdit and emailEdit, filled and read by the caller. */
	public static void showEditAlert(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		nameEdit = edit(root, "");
		emailEdit = edit(root, "");
		buttons(root, true, NO_str);
		show(root);
	}

	/** Country prefix and phone on one line (prefixEdit, phoneEdit), then emailEdit. */
	public static void showEmailPhoneEditAlert(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		LinearLayout row = wheelRow(root);
		prefixEdit = newEdit();
		row.addView(prefixEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		phoneEdit = newEdit();
		row.addView(phoneEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
		emailEdit = edit(root, "");
		buttons(root, true, NO_str);
		show(root);
	}

	/** First and last name, sex and birthday of the card holder. */
	public static void showEditUserInfoAlert(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		firstNameEdit = edit(root, context.getString(R.string.FIRST_NAME));
		lastNameEdit = edit(root, context.getString(R.string.LAST_NAME));
		root.addView(genderGroup(), matchWrap());
		birthdayEdit = edit(root, context.getString(R.string.dlg_birthday));
		buttons(root, true, NO_str);
		show(root);
	}

	/** The card's group (yearEdit) and serial (heightEdit), and a country wheel (wheel1). */
	public static void showEditCardInfoAlert(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		yearEdit = edit(root, "Group");
		heightEdit = edit(root, "SN");
		wheel1 = wheel(wheelRow(root), new TextAdapter(context, Country));
		wheel1.setCurrentItem(clamp(iSelectSex_, 0, Country.length - 1));
		iSelectSex_ = wheel1.getCurrentItem();
		wheel1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				iSelectSex_ = newValue;
			}
		});
		buttons(root, true, NO_str);
		show(root);
	}

	/** A country wheel; OK keeps the pick in iSelectSex_. */
	public static void countryAler(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		wheel1 = wheel(wheelRow(root), new TextAdapter(context, Country));
		wheel1.setCurrentItem(clamp(iSelectSex_, 0, Country.length - 1));
		buttons(root, true, NO_str);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iSelectSex_ = wheel1.getCurrentItem();
				cancel();
			}
		});
		show(root);
	}

	/**
	 * The user editor: name (firstNameEdit, lastNameEdit), UID in uidGroup, birthday in
	 * ll_birthday_label / ll_birthday, and sex and height in ll_gender_and_height.
	 */
	public static void showEditbarcodeAlert(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		firstNameEdit = edit(root, context.getString(R.string.FIRST_NAME));
		lastNameEdit = edit(root, context.getString(R.string.LAST_NAME));

		LinearLayout uidGroup = new LinearLayout(context);
		uidGroup.setId(R.id.uidGroup);
		uidEdit = edit(uidGroup, "UID");
		root.addView(uidGroup, matchWrap());

		LinearLayout birthdayLabel = new LinearLayout(context);
		birthdayLabel.setId(R.id.ll_birthday_label);
		birthdayLabel.addView(text(context.getString(R.string.dlg_birthday)));
		root.addView(birthdayLabel, matchWrap());
		LinearLayout birthday = new LinearLayout(context);
		birthday.setId(R.id.ll_birthday);
		birthdayEdit = edit(birthday, context.getString(R.string.dlg_birthday));
		root.addView(birthday, matchWrap());

		LinearLayout genderAndHeight = new LinearLayout(context);
		genderAndHeight.setId(R.id.ll_gender_and_height);
		genderAndHeight.setOrientation(LinearLayout.VERTICAL);
		genderAndHeight.addView(genderGroup(), matchWrap());
		heightEdit = edit(genderAndHeight, context.getString(R.string.dlg_height));
		root.addView(genderAndHeight, matchWrap());

		buttons(root, true, NO_str);
		show(root);
	}

	private static RadioGroup genderGroup() {
		genderRadioGroup = new RadioGroup(context);
		genderRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		maleRadioButton = new RadioButton(context);
		maleRadioButton.setId(View.generateViewId());
		maleRadioButton.setText(R.string.dlg_male);
		maleRadioButton.setTextColor(TEXT_COLOR);
		femaleRadioButton = new RadioButton(context);
		femaleRadioButton.setId(View.generateViewId());
		femaleRadioButton.setText(R.string.dlg_female);
		femaleRadioButton.setTextColor(TEXT_COLOR);
		genderRadioGroup.addView(maleRadioButton);
		genderRadioGroup.addView(femaleRadioButton);
		return genderRadioGroup;
	}

	/**
	 * Writes showEditbarcodeAlert's fields into user and returns it: names, UID, birthday (read
	 * in the medium date format; unreadable or empty clears it), sex when a button is checked,
	 * and height from "172.5 cm" or 5'7" (empty clears it to -1).
	 */
	public static User getEditingUser(User user) {
		user.setFirstName(firstNameEdit.getText().toString().trim());
		user.setLastName(lastNameEdit.getText().toString().trim());
		String uid = uidEdit.getText().toString().trim();
		user.setUid(uid.isEmpty() ? null : uid);

		String birthday = birthdayEdit.getText().toString().trim();
		try {
			Date d = DateFormat.getMediumDateFormat(context).parse(birthday);
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(d);
			user.setYearOfBirth(String.valueOf(c.get(Calendar.YEAR)));
			user.setMonthOfBirth(String.valueOf(c.get(Calendar.MONTH) + 1));
			user.setDayOfBirth(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		} catch (ParseException e) {
			user.setYearOfBirth(null);
			user.setMonthOfBirth(null);
			user.setDayOfBirth(null);
		}

		if (maleRadioButton.isChecked())
			user.setGender(User.GENDER_MALE);
		else if (femaleRadioButton.isChecked())
			user.setGender(User.GENDER_FEMALE);

		user.setHeight(parseHeight(heightEdit.getText().toString()));
		return user;
	}

	private static float parseHeight(String text) {
		String t = text.trim();
		if (t.isEmpty())
			return -1.0F;
		FeetInch fi = FeetInch.parse(t);
		if (fi != null)
			return fi.getCm();
		try {
			return Float.parseFloat(t.replace("cm", "").trim());
		} catch (NumberFormatException e) {
			return -1.0F;
		}
	}

	/** A one-line editText under an image. */
	public static void kideny_RID(int imgRes) {
		LinearLayout root = begin(null, imgRes);
		editText = edit(root, "");
		buttons(root, true, NO_str);
		show(root);
	}

	/** The name of a paired phone in editText; btnOK is the caller's. */
	public static void changeName() {
		LinearLayout root = begin(null, R.drawable.icon_notify_connect);
		typeTxt.setText(context.getString(R.string.dlg_change_name));
		editText = edit(root, "");
		buttons(root, true, NO_str);
		show(root);
	}

	/** The six-digit pairing code of another phone in editText; btnOK is the caller's. */
	public static void enterSixPen() {
		LinearLayout root = begin(null, R.drawable.icon_notify_connect);
		typeTxt.setText(context.getString(R.string.dlg_enter_pairing_code));
		editText = edit(root, "000000");
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		buttons(root, true, NO_str);
		show(root);
	}

	/**
	 * A key record: its date in typeTxt, its name (editText, from time) and the checkBox for
	 * bit 0 of ProductRef.INFO. btnCancel is the caller's.
	 */
	public static void showKeyEditMsgStrAlert(String date, String time, int textSize) {
		LinearLayout root = strAlert(date, "", textSize);
		editText = edit(root, "");
		editText.setText(time);
		checkBox = new CheckBox(context);
		checkBox.setChecked((ProductRef.INFO & 0x01) == 0x01);
		root.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttons(root, false, OK_str);
		show(root);
	}

	/**
	 * A new four-digit lock password; OK keeps it as ProductRef.password for the next key
	 * command. Either button frees the key for a new command.
	 */
	public static void passwordAlert(String title) {
		passwordDialog(title, false);
	}

	/**
	 * A four-digit password for one key command, kept as ProductRef.password_menual (used once
	 * and cleared by the key task).
	 */
	public static void passwordAlert1(String title) {
		passwordDialog(title, true);
	}

	private static void passwordDialog(String title, final boolean once) {
		LinearLayout root = begin(null, 0);
		typeTxt.setText(title);
		editText = edit(root, "0000");
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		buttons(root, true, NO_str);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pw = editText.getText().toString();
				// The key takes the password as two packed decimal bytes.
				if (!pw.matches("\\d{4}")) {
					editText.setError("0000-9999");
					return;
				}
				if (once)
					ProductRef.password_menual = pw;
				else
					ProductRef.password = pw;
				ProductRef.pre_cmd2Lock = 0;
				cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductRef.pre_cmd2Lock = 0;
				cancel();
			}
		});
		final Dialog d = dialog;
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				ProductRef.pre_cmd2Lock = 0;
				if (dialog == d)
					cancel();
			}
		});
		show(root);
	}

	// ----------------------------------------------------------------- wheels

	/** A product or user picker: wheel1 shows the images of items. */
	public static void devUserIdAler(int imgRes, int[] items) {
		LinearLayout root = begin(null, imgRes);
		wheel1 = wheel(wheelRow(root), new ProductAdapter(context, items));
		buttons(root, true, NO_str);
		show(root);
	}

	/**
	 * Hour (wheel1) and minute (wheel2). In 24-hour mode wheel1's item is the hour. In 12-hour
	 * mode wheel1 shows 1..12 (item 11 is 12) and wheel3 AM/PM, so 15:00 is item 2 with PM.
	 */
	public static void timeAler(int imgRes, int hour, int min, String title) {
		LinearLayout root = begin(null, imgRes);
		if (title != null)
			typeTxt.setText(title);
		LinearLayout row = wheelRow(root);
		boolean is24 = ProductRef.is24Hour;
		if (is24) {
			wheel1 = wheel(row, new NumericWheelAdapter(context, 0, 23, "%02d"));
			wheel1.setCurrentItem(hour);
		} else {
			wheel1 = wheel(row, new NumericWheelAdapter(context, 1, 12));
			wheel1.setCurrentItem(hour % 12 == 0 ? 11 : hour % 12 - 1);
		}
		wheel2 = wheel(row, new NumericWheelAdapter(context, 0, 59, "%02d"));
		wheel2.setCurrentItem(min);
		wheel3 = wheel(row, new TextAdapter(context, new String[]{"AM", "PM"}));
		wheel3.setCurrentItem(hour < 12 ? 0 : 1);
		if (is24)
			wheel3.setVisibility(View.GONE);
		buttons(root, true, NO_str);
		show(root);
	}

	/**
	 * A weight: whole kg on wheel1 (0-180) and tenths on wheel2, starting at items kg and
	 * tenth.
	 */
	public static void HospitalTimeAler(int imgRes, int kg, int tenth, String title) {
		LinearLayout root = begin(null, imgRes);
		if (title != null)
			typeTxt.setText(title);
		LinearLayout row = wheelRow(root);
		wheel1 = wheel(row, new NumericWheelAdapter(context, 0, 180));
		wheel1.setCurrentItem(kg);
		wheel2 = wheel(row, new NumericWheelAdapter(context, 0, 9, ".%d"));
		wheel2.setCurrentItem(tenth);
		wheel2.setLabel("kg");
		buttons(root, true, NO_str);
		show(root);
	}

	/**
	 * The dentist timer: only wheel2, whose items are 2 and 3 minutes and then every 5 minutes
	 * from 5 (item 2) up to an hour. minItem is the starting item.
	 */
	public static void dentistTimeAler(int imgRes, int hour, int minItem, String title) {
		LinearLayout root = begin(null, imgRes);
		if (title != null)
			typeTxt.setText(title);
		String[] minutes = new String[2 + DENTIST_MAX_MINUTES / 5];
		minutes[0] = "2";
		minutes[1] = "3";
		for (int i = 2; i < minutes.length; i++)
			minutes[i] = String.valueOf((i - 1) * 5);
		wheel2 = wheel(wheelRow(root), new TextAdapter(context, minutes));
		wheel2.setCurrentItem(minItem);
		wheel2.setLabel("min");
		buttons(root, true, NO_str);
		show(root);
	}

	/**
	 * Year (wheel1, from year - 5 to year + 5, so item 5 is year), month (wheel2, item = the
	 * zero-based month) and day (wheel3, item = day - 1, limited to the month's days). The
	 * wheels stand in the order of y, M and d in format.
	 */
	public static void dateAler(int imgRes, int year, int month, int day, String format) {
		LinearLayout root = begin(null, imgRes);
		curYear = year;
		wheel1 = new WheelView(context);
		wheel1.setViewAdapter(new NumericWheelAdapter(context, year - 5, year + 5));
		wheel1.setCurrentItem(5);
		wheel2 = new WheelView(context);
		wheel2.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
		wheel2.setCurrentItem(month);
		wheel3 = new WheelView(context);
		updateDays();
		wheel3.setCurrentItem(day - 1);
		OnWheelChangedListener days = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wheel1.addChangingListener(days);
		wheel2.addChangingListener(days);

		LinearLayout row = wheelRow(root);
		String order = format == null ? "yMd" : format;
		int y = order.indexOf('y'), m = order.indexOf('M'), d = order.indexOf('d');
		WheelView[] sorted = {wheel1, wheel2, wheel3};
		int[] pos = {y < 0 ? 0 : y, m < 0 ? 1 : m, d < 0 ? 2 : d};
		for (int i = 0; i < 3; i++)
			for (int j = i + 1; j < 3; j++)
				if (pos[j] < pos[i]) {
					int p = pos[i]; pos[i] = pos[j]; pos[j] = p;
					WheelView w = sorted[i]; sorted[i] = sorted[j]; sorted[j] = w;
				}
		for (WheelView w : sorted)
			row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons(root, true, NO_str);
		show(root);
	}

	private static void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wheel1.getCurrentItem() + curYear - 5, wheel2.getCurrentItem(), 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		wheel3.setViewAdapter(new NumericWheelAdapter(context, 1, max, "%02d"));
	}

	/**
	 * Picks a day of the mat trend from SharedPrefsUtil.MATDATE_TREND; OK makes it TREND_POS.
	 */
	public static void MatDayPicker() {
		LinearLayout root = begin(null, R.drawable.view_day);
		String[] days = SharedPrefsUtil.MATDATE_TREND;
		if (days == null || days.length == 0 || days[0] == null)
			days = new String[]{"---"};
		wheel1 = wheel(wheelRow(root), new TextAdapter(context, days));
		wheel1.setCurrentItem(SharedPrefsUtil.TREND_POS);
		buttons(root, true, NO_str);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefsUtil.TREND_POS = wheel1.getCurrentItem();
				ProductRef.refashScreen = true;
				cancel();
			}
		});
		show(root);
	}

	/**
	 * A temperature or offset between min and max, all in 1/unit degrees (unit 10 or 100):
	 * whole degrees on wheel1, the fraction on wheel2, in ℃ or ℉ after ProductRef.Scale. An
	 * offset shows a sign. celsiusTemper follows the wheels, held within min..max: a pick past
	 * an end moves the wheels back to it.
	 */
	public static void temperatureAler(Activity activity, int max, int min, int value, int imgRes,
									   int unit, boolean offset) {
		numberAler(activity, max, min, value, imgRes, unit, ProductRef.Scale ? "℃" : "℉", offset);
	}

	/**
	 * A glucose value between min and max: whole mg/dL with ProductRef.KGUNIT, else mmol/L in
	 * 1/unit steps. The pick goes to celsiusTemper as in temperatureAler.
	 */
	public static void glucoseAler(Activity activity, int max, int min, int value, int imgRes,
								   int unit, boolean offset) {
		if (ProductRef.KGUNIT)
			numberAler(activity, max, min, value, imgRes, 1, "mg/dL", offset);
		else
			numberAler(activity, max, min, value, imgRes, unit, "mmol/L", offset);
	}

	private static void numberAler(Activity activity, final int max, final int min, int value,
								   int imgRes, final int unit, String label, boolean signed) {
		LinearLayout root = begin(activity, imgRes);
		LinearLayout row = wheelRow(root);
		celsiusTemper = clamp(value, min, max);
		final int first = min / unit;
		wheel1 = wheel(row, new NumericWheelAdapter(context, first, max / unit, signed ? "+%d" : null));
		wheel1.setCurrentItem(celsiusTemper / unit - first);
		if (unit > 1) {
			wheel2 = wheel(row, new NumericWheelAdapter(context, 0, unit - 1, unit > 10 ? ".%02d" : ".%d"));
			wheel2.setCurrentItem(celsiusTemper % unit);
			wheel2.setLabel(label);
		} else {
			wheel2 = null;
			wheel1.setLabel(label);
		}
		OnWheelChangedListener follow = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int v = (wheel1.getCurrentItem() + first) * unit
						+ (wheel2 != null ? wheel2.getCurrentItem() : 0);
				celsiusTemper = clamp(v, min, max);
				if (celsiusTemper != v) {
					wheel1.setCurrentItem(celsiusTemper / unit - first);
					if (wheel2 != null)
						wheel2.setCurrentItem(celsiusTemper % unit);
				}
			}
		};
		wheel1.addChangingListener(follow);
		if (wheel2 != null)
			wheel2.addChangingListener(follow);
		buttons(root, true, NO_str);
		show(root);
	}
}
