/*
 * Builds each of the app's popups from one integer code. `info` turns the code into a POP constant
 * and asks MyDialog to show the matching layout. It then attaches click listeners that copy the
 * entered values into static ProductRef fields, SharedPrefsUtil preferences or background tasks,
 * and most set ProductRef.refashScreen so the screen redraws. saveTimeSetting, saveDateSetting and
 * getWheelSetting read the static MyDialog wheels that the time or date dialogs filled, so they
 * are only meaningful from those dialogs' OK handlers. Each call of `info` ends by recording the
 * code in ProductRef.errCode and setting ProductRef.errMessage.
 */
package evvavik.pub;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Pattern;

import evvavik.CMD_STATUS;
import evvavik.HTTP_CMD;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.cloud.BackupDownloadTask;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.OnWheelChangedListener;
import evvavik.com.wheel.WheelView;
import evvavik.dialog.DatepickerDialogFragment;
import evvavik.dialog.HeightPickerDialogFragment;
import evvavik.dialog.TriWheel;
import evvavik.hospital.DeleteDccTask;
import evvavik.kb.KbRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KpRef;
import evvavik.kp.MassageStr;
import evvavik.misc.DataEdit;
import evvavik.misc.EmailCheck;
import evvavik.misc.FeetInch;
import evvavik.misc.RocID;
import evvavik.misc.SendResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.ui.delete.DeleteTask;
import evvavik.ui.history.KpHistory;
import evvavik.ui.language.LangDownloadTask;
import evvavik.ui.language.Language_Other;

/**
 * Every member is static; callers pass the activity into info for each dialog instead of creating
 * an instance, and all dialog state lives in MyDialog and ProductRef statics that these methods
 * share.
 */
public class DialogSwitch implements NFC_Interface {

    private static final String TAG = "DialogSwitch";

    /**
     * Title and body text for the five measurement error popups; kept in static fields, so they
     * stay set between calls, and MAT_ERR also overwrites both.
     */
    private static String errString;
    private static String errInfoString;
    /**
     * Code of the most recent info call, written before anything else, so the date case can read
     * it and see the same value as the type parameter while the dialog is built.
     */
    public static int curType;
    /**
     * Reassigned from the private "data" preferences file on every info call; saveTimeSetting and
     * several click listeners write through it, so info must have run at least once before they
     * are used, or the field is still null.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Record count shown by the NO_DATA popup; it is read once when that dialog is built and again
     * when its cancel button is pressed, so callers set it before calling info with NO_DATA.
     */
    public static int dataCount = 0;
    /**
     * Text size passed to every string alert built here; the height prompt uses a third of it,
     * which with integer division of 80 gives 26.
     */
    private static int titleTxtSize = 80;

    /**
     * Shows the dialog for one POP ordinal and wires its buttons; the listeners capture activity
     * and type, so they act on the values that were current when the dialog was built.
     */
    public static void info(final EvvaVikActivity activity, int type) {
        // POP.values()[type] needs a valid ordinal; an out-of-range type throws
        // ArrayIndexOutOfBoundsException here, before any field is changed.
        Log.i(TAG, "Dialog.info " + POP.values()[type]);
        curType = type;
        // hour, min and imgRes are filled per case and passed to the time dialogs; cases that do
        // not set them pass 0 for hour and min.
        int imgRes;
        int hour = 0;
        int min = 0;
        // Step unit for the temperature dialog; it stays 100 only for a KD BBT product and is
        // lowered to 10 in every other SET_TEMP_VALUE branch, matching the finer scale BBT values
        // use.
        int mim_unit = 100;

        // MyDialog needs the activity as its context before any of the show calls below build a
        // view.
        MyDialog.setContext(activity);
        sharedPreferences = activity.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        // Each case asks MyDialog to build one layout and then replaces listeners on MyDialog's
        // shared btnOK and btnCancel; cases that wire no listener leave those buttons with
        // whatever MyDialog itself set.
        switch (POP.values()[type]) {
            case LL_ERR:
            case UU_ERR:
            case P_ERR:
            case RR_ERR:
            case HI_ERR:
                // The five error codes share one dialog and one cancel handler; this inner switch
                // only picks the title and body string resources.
                switch (POP.values()[type]) {
                    case LL_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_LL);
                        errInfoString = activity.getResources().getString(R.string.LL_ERR);
                        break;
                    case UU_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_UU);
                        errInfoString = activity.getResources().getString(R.string.UU_ERR);
                        break;
                    case P_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_P);
                        errInfoString = activity.getResources().getString(R.string.P_ERR);
                        break;
                    case RR_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_RR);
                        errInfoString = activity.getResources().getString(R.string.RR_ERR);
                        break;
                    case HI_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_HI);
                        errInfoString = activity.getResources().getString(R.string.HI_ERR);
                        break;
                    default:
                        break;
                }
                MyDialog.showErrMsgStrAlert(errString, errInfoString, titleTxtSize);
                // Closing any measurement error sends the app back to the main screen before the
                // dialog closes.
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        MyDialog.cancel();
                    }
                });
                break;
            // Edits the shared ProductRef.cardinfo object in place; nothing is persisted here, and
            // the OK handler only flags the screen for redraw.
            case USER_INFO_INPUT:
                MyDialog.showEditUserInfoAlert(R.drawable.maker_id);

                MyDialog.firstNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.lastNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.maleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.femaleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.birthdayEdit.setTextSize(ProductRef.listTeatSize);

                MyDialog.firstNameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.lastNameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // The birthday field takes no focus or cursor, so no keyboard opens; a date can
                // only be entered through birthdayOcl's picker, which writes the formatted text
                // back.
                MyDialog.birthdayEdit.setCursorVisible(false);
                MyDialog.birthdayEdit.setFocusable(false);
                MyDialog.birthdayEdit.setFocusableInTouchMode(false);

                // Null names leave the fields empty instead of showing text.
                if (ProductRef.cardinfo.getFirstName() != null)
                    MyDialog.firstNameEdit.setText(ProductRef.cardinfo.getFirstName());
                if (ProductRef.cardinfo.getLastName() != null)
                    MyDialog.lastNameEdit.setText(ProductRef.cardinfo.getLastName());

                // Sex: 1 = male, 2 = female
                if (1 == ProductRef.cardinfo.getSex())
                    MyDialog.maleRadioButton.setChecked(true);
                else if (2 == ProductRef.cardinfo
                        .getSex())
                    MyDialog.femaleRadioButton.setChecked(true);

                // GregorianCalendar counts months from zero, so a stored month "3" becomes 2
                // (March). Integer.parseInt throws NumberFormatException on null or non-numeric
                // text, so a partial or bad date is caught and the field stays blank.
                if (ProductRef.cardinfo.getYaer() != null) {
                    try {
                        GregorianCalendar c = new GregorianCalendar(Integer
                                .parseInt(ProductRef.cardinfo.getYaer()),
                                Integer.parseInt(ProductRef.cardinfo.getMonth()) - 1,
                                Integer.parseInt(ProductRef.cardinfo.getDay()));
                        // The same locale medium date format parses the text in the OK handler, so
                        // the displayed text round-trips back into year, month and day.
                        MyDialog.birthdayEdit.setText(DateFormat
                                .getMediumDateFormat(activity).format(
                                        c.getTime()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // The shared birthday listener opens the date picker and dismisses this dialog; it
                // relies on the show listener below having stored the Dialog in MyDialog.dialog.
                MyDialog.birthdayEdit.setOnClickListener(birthdayOcl);


                MyDialog.lastNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both names are stored trimmed, so surrounding spaces typed by the user
                        // are dropped.
                        ProductRef.cardinfo.setFirstName(MyDialog.firstNameEdit.getText().toString().trim());
                        ProductRef.cardinfo.setLastName(MyDialog.lastNameEdit.getText().toString().trim());

                        String dateString = MyDialog.birthdayEdit.getText().toString().trim();
                        java.text.DateFormat fmt = DateFormat.getMediumDateFormat(activity);
                        Date d;

                        try {
                            // An empty or unparsable field throws ParseException, and the catch
                            // clears all three birthday fields, so blanking the field removes the
                            // stored birthday.
                            d = fmt.parse(dateString);
                            GregorianCalendar c = new GregorianCalendar();
                            c.setTime(d);

                            ProductRef.cardinfo.setYaer(String.valueOf(c.get(Calendar.YEAR)));
                            // Calendar.MONTH is zero-based, so 1 is added back to match the
                            // one-based month read when the dialog opened.
                            ProductRef.cardinfo.setMonth(String.valueOf(c.get(Calendar.MONTH) + 1));
                            ProductRef.cardinfo.setDay(String.valueOf(c.get(Calendar.DATE)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            ProductRef.cardinfo.setYaer(null);
                            ProductRef.cardinfo.setMonth(null);
                            ProductRef.cardinfo.setDay(null);
                        }

                        // If neither radio button is checked, the stored sex value is left
                        // unchanged.
                        if (MyDialog.maleRadioButton.isChecked()) {
                            ProductRef.cardinfo.setSex(1);
                        } else if (MyDialog.femaleRadioButton.isChecked()) {
                            ProductRef.cardinfo.setSex(2);
                        }

                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });

                // Stores the shown Dialog into MyDialog.dialog so that birthdayOcl can pass it to
                // the picker and then dismiss it.
                MyDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        MyDialog.dialog = (Dialog) dialog;
                    }
                });
                break;
            // Saves group, serial and country into cardinfo from the widgets of MyDialog's card
            // info layout.
            case CARD_INFO_INPUT:
                MyDialog.showEditCardInfoAlert(R.drawable.maker_number);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The layout's yearEdit holds the group and heightEdit holds the serial;
                        // the country name is looked up in MyDialog.Country at index iSelectSex_,
                        // so that index must stay within the array.
                        ProductRef.cardinfo.setGroup(MyDialog.yearEdit.getText().toString().trim());
                        ProductRef.cardinfo.setSn(MyDialog.heightEdit.getText().toString().trim());
                        ProductRef.cardinfo.setCountry(MyDialog.Country[MyDialog.iSelectSex_]);
                        ProductRef.cardinfo.setCountryIndex(MyDialog.iSelectSex_);
                        // The "---" entry is stored as an empty country name, while its index is
                        // still saved, so the same row can be selected again later.
                        if (ProductRef.cardinfo.getCountry().equals("---"))
                            ProductRef.cardinfo.setCountry("");

                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Edits the phone prefix, phone number and e-mail of cardinfo; the number fields use
            // the phone keypad.
            case EMAIL_PHONE_SETTING:
                MyDialog.showEmailPhoneEditAlert(R.drawable.view_list_email);
                MyDialog.prefixEdit.setHint("+");
                MyDialog.prefixEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                MyDialog.phoneEdit.setHint("Phone Number");
                MyDialog.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                MyDialog.emailEdit.setHint("E-Mail Address");
                MyDialog.emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                MyDialog.prefixEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.phoneEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);

                // The prefix is prefilled from the "country_prefix_phone" preference, with a fixed
                // fallback when the preference is absent.
                MyDialog.prefixEdit.setText(SharedPrefsUtil.getValue(activity,
                                "country_prefix_phone", "886"));
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Validation runs on the untrimmed text, but the stored value is trimmed,
                        // so an address with leading or trailing spaces fails the check and goes
                        // to the branches below.
                        boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(MyDialog.emailEdit.getText().toString()).matches();
                        if (isEmailValid) {
                            ProductRef.cardinfo.setEmail(MyDialog.emailEdit.getText().toString().trim());
                        } else if (MyDialog.emailEdit.getText().toString().trim().equals("")) {
                            switch(ConnectServer.getClientId()){
                                case "tyvh":
                                case "lichi":
                                case "beauty":
                                case "chiayi":
                                case "tree":
                                case "Loving":
                                    ProductRef.cardinfo.setEmail("sample.account+" + ProductRef.cardinfo.getSn() + "@gmail.com");
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // An address with a bad format only shows a toast; the stored e-mail
                            // stays unchanged, but the dialog still closes and the phone fields
                            // below are still saved.
                            Toast.makeText(activity, activity.getString(R.string.incorrect_email_format), Toast.LENGTH_SHORT).show();
                            Log.v("emailcheck", "error");
                        }

                        // Prefix and phone are saved whatever the e-mail check decided.
                        ProductRef.cardinfo.setPhonePrefix(MyDialog.prefixEdit.getText().toString().trim());
                        ProductRef.cardinfo.setPhone(MyDialog.phoneEdit.getText().toString().trim());
                        Log.v("email", "emailD" + MyDialog.emailEdit.getText().toString().trim());
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // The five reminder cases differ only in which ProductRef alarm pair seeds the wheels
            // and which preference keys saveTimeSetting writes when OK is pressed.
            case REMINDER:
                hour = ProductRef.ALARM_HR;
                min = ProductRef.ALARM_MIN;
                imgRes = R.drawable.view_list_alarm;
                // timeAler builds the hour, minute and, in 12-hour mode, AM/PM wheels that
                // getWheelSetting and saveTimeSetting read back.
                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // type is captured by the listener, so saveTimeSetting is told which alarm
                        // to update even if curType changes before OK is pressed.
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });

                break;
            // Same flow as REMINDER, seeded from and saved to ALARM1_HR and ALARM1_MIN under the
            // "al1h" and "al1m" keys.
            case REMINDER1:
                hour = ProductRef.ALARM1_HR;
                min = ProductRef.ALARM1_MIN;
                imgRes = R.drawable.view_list_alarm;
                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Same flow as REMINDER, using ALARM2 and the "al2h" and "al2m" keys.
            case REMINDER2:
                hour = ProductRef.ALARM2_HR;
                min = ProductRef.ALARM2_MIN;
                imgRes = R.drawable.view_list_alarm;
                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Same flow as REMINDER, using ALARM3 and the "al3h" and "al3m" keys.
            case REMINDER3:
                hour = ProductRef.ALARM3_HR;
                min = ProductRef.ALARM3_MIN;
                imgRes = R.drawable.view_list_alarm;
                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });

                break;
            // Same flow as REMINDER, using ALARM4 and the "al4h" and "al4m" keys.
            case REMINDER4:
                hour = ProductRef.ALARM4_HR;
                min = ProductRef.ALARM4_MIN;
                imgRes = R.drawable.view_list_alarm;
                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // A two-wheel picker seeded with 50 and 0; saveTimeSetting combines the wheels as tens
            // and units into a weight, and this OK handler does not set refashScreen.
            case HOSPITAL_DOUBLECLICK:
                imgRes = R.drawable.view_weight;
                MyDialog.HospitalTimeAler(imgRes, 50, min, null);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        MyDialog.cancel();
                    }
                });
                break;
            case DENTIST_TIME:
                imgRes = R.drawable.view_list_clock;
                // The stored minute value maps to a wheel row: 2 or 3 map to rows 0 or 1, and any
                // other value m maps to m / 5 + 1. For example, 10 gives row 3, and
                // saveTimeSetting turns row 3 back into (3 - 1) * 5 = 10.
                switch (sharedPreferences.getInt("ALARM6_MIN", ProductRef.ALARM6_MIN)) {
                    case 2:
                    case 3:
                        min = sharedPreferences.getInt("ALARM6_MIN", ProductRef.ALARM6_MIN) - 2;

                        break;
                    default:
                        min = (sharedPreferences.getInt("ALARM6_MIN",
                                ProductRef.ALARM6_MIN) / 5) + 1;
                        break;

                }
                // hour stays 0 here; only the minute wheel carries a value for this dialog.
                MyDialog.dentistTimeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // The three date codes share one year/month/day wheel dialog; the OK handler decides
            // where the chosen date goes.
            case FILTER_START_DATE:
            case PURCHASE_DATE:
            case DATE:
                int curYear1 = 0;
                int curMonth1 = 0;
                int curDay1 = 0;
                // ProductRef.DATE_FORMAT is passed through, so the wheel order follows the app's
                // date format setting.
                String time_format = ProductRef.DATE_FORMAT;
                // For FILTER_START_DATE the wheels start from startCalendar, with the month passed
                // zero-based. The other date types start from today.
                switch (POP.values()[curType]) {
                    case FILTER_START_DATE:
                        curYear1 = ProductRef.startCalendar.get(Calendar.YEAR);
                        curMonth1 = ProductRef.startCalendar.get(Calendar.MONTH);
                        curDay1 = ProductRef.startCalendar.get(Calendar.DAY_OF_MONTH);
                        break;
                    default:
                        Calendar c = Calendar.getInstance();
                        curYear1 = c.get(Calendar.YEAR);
                        curMonth1 = c.get(Calendar.MONTH);
                        curDay1 = c.get(Calendar.DAY_OF_MONTH);
                        break;
                }
                // The handlers read the year wheel relative to MyDialog.curYear, with row 0
                // meaning curYear - 5, so the wheel covers years from five before curYear.
                MyDialog.dateAler(R.drawable.view_list_date, curYear1, curMonth1,
                        curDay1, time_format);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                        // DATE and FILTER_START_DATE go through saveDateSetting; PURCHASE_DATE is
                        // instead stored as text in the REG_PURCHASE preference.
                        if (POP.DATE.ordinal() == type
                                || POP.FILTER_START_DATE.ordinal() == type) {
                            saveDateSetting(POP.values()[type]);
                        } else {
                            // Year row 5, month row 2 and day row 6 give curYear + "-3-7"; month
                            // and day are not zero-padded.
                            String time = (MyDialog.wheel1.getCurrentItem()
                                    + MyDialog.curYear - 5)
                                    + "-"
                                    + (MyDialog.wheel2.getCurrentItem() + 1)
                                    + "-"
                                    + (MyDialog.wheel3.getCurrentItem() + 1);
                            SharedPrefsUtil.putValue(activity,
                                    SharedPrefsUtil.REG_PURCHASE, time);

                        }
                    }
                });
                break;
            // Starts the wheels at the current wall-clock time, and OK stores the chosen time as a
            // manual time.
            case TIME:
                Calendar now = Calendar.getInstance();
                hour = now.get(Calendar.HOUR_OF_DAY);
                min = now.get(Calendar.MINUTE);
                imgRes = R.drawable.view_list_clock;

                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Starts from the filter's start calendar, so reopening the dialog shows the time last
            // chosen.
            case FILTER_START_TIME:
                imgRes = R.drawable.view_list_clock;
                hour = ProductRef.startCalendar.get(Calendar.HOUR_OF_DAY);
                min = ProductRef.startCalendar.get(Calendar.MINUTE);

                MyDialog.timeAler(imgRes, hour, min, null);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Name and address are stored per slot and per user, under keys made of
            // email_names[pos] or email_items[pos] followed by userId, so each slot of each user
            // has its own pair.
            case EMAIL_SETTING:
                MyDialog.NameStr = SharedPrefsUtil
                        .getValue(activity, SharedPrefsUtil.email_names[ProductRef.pos]
                                + ProductRef.userId, null);
                MyDialog.EmailStr = SharedPrefsUtil
                        .getValue(activity, SharedPrefsUtil.email_items[ProductRef.pos]
                                + ProductRef.userId, null);

                // NameStr and EmailStr are static MyDialog fields that hold the prefill values
                // while the layout is built.
                MyDialog.showEditAlert(R.drawable.view_list_email);

                MyDialog.nameEdit.setHint("Name");
                MyDialog.nameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.setHint("E-Mail Address");
                MyDialog.emailEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                    Log.v("email", "email:" + MyDialog.NameStr);
                }

                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                    Log.v("email", "email:" + MyDialog.EmailStr);
                }
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String NameStr = MyDialog.nameEdit.getText().toString();
                        String EmailStr = MyDialog.emailEdit.getText()
                                .toString();
                        System.out.println("NameStr " + NameStr + " EmailStr "
                                + EmailStr);
                        // Nothing is stored unless EmailCheck accepts the address and the name is
                        // non-empty; otherwise the dialog still closes and the old pair stays.
                        if (new EmailCheck(EmailStr).isValid()) {
                            if (NameStr != null && NameStr.length() != 0) {
                                SharedPrefsUtil
                                        .putValue(activity, SharedPrefsUtil.email_names[ProductRef.pos]
                                                + ProductRef.userId, NameStr);
                                SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_items[ProductRef.pos]
                                        + ProductRef.userId, EmailStr);
                            }
                        }
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();

                        ProductRef.cardinfo.getEmail();
                        ProductRef.cardinfo.getPhone();

                        MyDialog.cancel();
                    }
                });
                break;
            // Reuses the two-field name/e-mail layout for device model and serial, with different
            // hints and preference keys.
            case PRODUCT_SETTING:
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity,
                        SharedPrefsUtil.REG_PRODUCT_MODEL, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity,
                        SharedPrefsUtil.REG_PRODUCT_SN, null);

                MyDialog.showEditAlert(R.drawable.function_empty);

                MyDialog.nameEdit.setHint(activity.getResources().getString(
                        R.string.DEVICE_MODEL));
                MyDialog.nameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // The model field is read-only and focus moves to the serial field, the only one
                // meant to be edited.
                MyDialog.nameEdit.setEnabled(false);
                MyDialog.emailEdit.setHint(activity.getResources().getString(
                        R.string.DEVICE_SN));
                MyDialog.emailEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.requestFocus();

                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);

                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }

                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.NameStr = MyDialog.nameEdit.getText()
                                .toString();
                        MyDialog.EmailStr = MyDialog.emailEdit.getText()
                                .toString();

                        // The model text is always written back; the serial is written only when
                        // non-empty, so clearing the field keeps the previous serial.
                        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL,
                                MyDialog.NameStr);
                        if (!MyDialog.EmailStr.equals("")) {
                            SharedPrefsUtil.putValue(activity,
                                    SharedPrefsUtil.REG_PRODUCT_SN, MyDialog.EmailStr);
                        }
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Reuses the same two-field layout for first and last name; both are written on OK
            // even when empty.
            case NAME_SETTING:
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity,
                        SharedPrefsUtil.REG_FIRST_NAME, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity,
                        SharedPrefsUtil.REG_LAST_NAME, null);

                MyDialog.showEditAlert(R.drawable.function_empty);

                MyDialog.nameEdit.setHint(activity.getResources().getString(
                        R.string.FIRST_NAME));
                MyDialog.nameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.setHint(activity.getResources().getString(
                        R.string.LAST_NAME));
                MyDialog.emailEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }

                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.NameStr = MyDialog.nameEdit.getText()
                                .toString();
                        MyDialog.EmailStr = MyDialog.emailEdit.getText()
                                .toString();

                        SharedPrefsUtil.putValue(activity,
                                SharedPrefsUtil.REG_FIRST_NAME, MyDialog.NameStr);
                        SharedPrefsUtil.putValue(activity,
                                SharedPrefsUtil.REG_LAST_NAME, MyDialog.EmailStr);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Field one holds the registration e-mail and field two the birth year, both kept in
            // SharedPrefsUtil registration keys.
            case EMAIL_AGE_SETTING:
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity,
                        SharedPrefsUtil.REG_EMAIL, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity,
                        SharedPrefsUtil.REG_BIRTH, null);

                MyDialog.showEditAlert(R.drawable.function_empty);

                MyDialog.nameEdit.setHint(activity.getResources().getString(
                        R.string.EMAIL));
                MyDialog.nameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                Date date = new Date();
                // Date.getYear counts from 1900, so adding 1900 gives the current year for the
                // hint's upper bound.
                MyDialog.emailEdit.setHint("1913~" + (date.getYear() + 1900));
                MyDialog.emailEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);

                // The birth year field accepts at most four characters.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(4);
                MyDialog.emailEdit.setFilters(FilterArray);

                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }

                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.NameStr = MyDialog.nameEdit.getText()
                                .toString();
                        MyDialog.EmailStr = MyDialog.emailEdit.getText()
                                .toString();

                        // Each field is saved on its own when it passes its check, so a valid
                        // e-mail is kept even if the year is rejected.
                        if (new EmailCheck(MyDialog.NameStr).isValid())
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_EMAIL,
                                    MyDialog.NameStr);
                        if (isYEARValid(MyDialog.EmailStr))
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_BIRTH,
                                    MyDialog.EmailStr);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();

                        // The registration query goes out only when both values are valid; vData
                        // is replaced by two "key$value" entries that GenerateXML turns into the
                        // request body.
                        if (new EmailCheck(MyDialog.NameStr).isValid() && isYEARValid(MyDialog.EmailStr)) {
                            GenerateXML.vData = new Vector<String>();
                            GenerateXML.vData.addElement(SharedPrefsUtil.REG_EMAIL + "$"
                                    + MyDialog.NameStr);
                            GenerateXML.vData.addElement(SharedPrefsUtil.REG_BIRTH + "$"
                                    + MyDialog.EmailStr);
                            // RegHttpTask runs on the thread pool with the XML built from vData,
                            // so vData must be filled before this line.
                            RegHttpTask taskUp = new RegHttpTask(activity,
                                    HTTP_CMD.QUERY);
                            taskUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    GenerateXML.getXmlString("registration",
                                            "customer"));
                        }
                    }
                });
                break;
            // Same per-slot, per-user storage as EMAIL_SETTING, using the sms_names and sms_items
            // key arrays and a phone keypad.
            case SMS_SETTING:
                MyDialog.NameStr = SharedPrefsUtil
                        .getValue(activity, SharedPrefsUtil.sms_names[ProductRef.pos]
                                + ProductRef.userId, null);
                MyDialog.EmailStr = SharedPrefsUtil
                        .getValue(activity, SharedPrefsUtil.sms_items[ProductRef.pos]
                                + ProductRef.userId, null);

                MyDialog.showEditAlert(R.drawable.view_list_sms);

                MyDialog.nameEdit.setHint("Name");
                MyDialog.nameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.setHint("Phone number");
                MyDialog.emailEdit.setInputType(InputType.TYPE_CLASS_PHONE);

                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);

                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }

                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String NameStr = MyDialog.nameEdit.getText().toString();
                        String EmailStr = MyDialog.emailEdit.getText()
                                .toString();
                        if (NameStr == "")
                            NameStr = null;
                        if (EmailStr == "")
                            EmailStr = null;

                        // A contact is saved only when both name and number are non-empty;
                        // otherwise the dialog closes without changes.
                        if (NameStr != null && NameStr.length() > 0
                                && EmailStr != null && EmailStr.length() > 0) {
                            SharedPrefsUtil
                                    .putValue(activity, SharedPrefsUtil.sms_names[ProductRef.pos]
                                            + ProductRef.userId, NameStr);
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.sms_items[ProductRef.pos]
                                    + ProductRef.userId, EmailStr);
                        }
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Offers two user choices as wheel rows; the chosen row becomes KpRef.SelectMode,
            // which later picks the icon of the MEM_READ and USER_PROGRESS dialogs.
            case SELECT_USER:
                int[] itemImage = new int[]{R.drawable.title_user,
                        R.drawable.view_list_user,};

                MyDialog.devUserIdAler(R.drawable.view_list_kp, itemImage);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Only a connected KP device continues to the user read; any other product
                        // replaces this dialog with the UNPLUG popup.
                        if (ProductRef.curPID == PID.KP) {
                            KpRef.SelectMode = MyDialog.wheel1.getCurrentItem();
                            if (ProductRef.isNFC) {
                                // The command buffer is pointed at the SET_USER_ID array itself,
                                // so writing index 1 changes that array; the user byte is reset to
                                // 0 and nfcCmdStatus tells the NFC flow to send the set-user
                                // command.
                                activity.CMD_LENTH = 0;
                                activity.NFC_CMD_BUFFER = SET_USER_ID;
                                KpRef.be_read_user = 0;
                                activity.NFC_CMD_BUFFER[1] = KpRef.be_read_user;
                                ProductRef.nfcCmdStatus = NFC_STATUS.SET_UID.ordinal();
                            } else {
                                MyDialog.cancel();
                                // Without NFC, 255 is stored as the data total read from the
                                // device.
                                KpRef.bmpDataTatalData = 255;
                            }
                            // Calls info again to show the USER_PROGRESS popup, which also sets
                            // cmd_status to start the record-status request.
                            info(activity, POP.USER_PROGRESS.ordinal());
                        } else {
                            info(activity, POP.UNPLUG.ordinal());
                        }
                    }
                });
                break;
            // The product picker shows five wheel rows whose order must match the mapping just
            // below and the cases in the OK handler.
            case SELECT_PRODUCT:
                int selectIndex = 0;
                int newRes[] = new int[]{R.drawable.main_kp, R.drawable.main_kd,
                        R.drawable.main_ki, R.drawable.main_ki_8160,
                        R.drawable.main_kg,};

                MyDialog.devUserIdAler(R.drawable.change_device, newRes);

                // Maps the selected product to its wheel row: KP 0, KD 1, KI 2, KE 3, KG 4; any
                // other product leaves row 0 selected.
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                        selectIndex = 0;
                        break;
                    case KD:
                        selectIndex = 1;
                        break;
                    case KI:
                        selectIndex = 2;
                        break;
                    case KE:
                        selectIndex = 3;
                        break;
                    case KG:
                        selectIndex = 4;
                        break;
                    default:
                        break;
                }

                MyDialog.wheel1.setCurrentItem(selectIndex);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Each row acts only when it changes the selected product. It moves away
                        // from screens the new product does not have, leaves every unlisted screen
                        // as it is, and then asks for a redraw.
                        switch (MyDialog.wheel1.getCurrentItem()) {
                            case 0:
                                // Switching to KP sends set-up and measure screens to MAIN and a
                                // result screen to HISTORY.
                                if (ProductRef.select_type != PID.KP
                                        .ordinal()) {
                                    ProductRef.select_type = PID.KP.ordinal();
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case SET_ACPC:
                                        case SET_CODE:
                                        case MEASURE:
                                            ProductRef.screen_type = SCREEN_TYPE.MAIN
                                                    .ordinal();
                                            break;
                                        case RESULT:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY
                                                    .ordinal();
                                            break;
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                            case 1:
                                // Switching to KD also leaves MAIN for HISTORY, and both trend
                                // views become TREND_LINE.
                                if (ProductRef.select_type != PID.KD
                                        .ordinal()) {
                                    ProductRef.select_type = PID.KD.ordinal();
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case SET_ACPC:
                                        case SET_CODE:
                                        case MEASURE:
                                        case MAIN:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY
                                                    .ordinal();
                                            break;
                                        case RESULT:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        case TREND_WHO:
                                        case TREND_BAR:
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
                                            break;
                                    }
                                    ProductRef.refashScreen = true;

                                }
                                break;
                            case 2:
                                // Switching to KI keeps MAIN and MEASURE, leaves set-up screens
                                // for MAIN, a result for HISTORY, and the trend views for
                                // TREND_LINE.
                                if (ProductRef.select_type != PID.KI
                                        .ordinal()) {
                                    ProductRef.select_type = PID.KI.ordinal();
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case SET_ACPC:
                                        case SET_CODE:
                                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                            break;
                                        case RESULT:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        case TREND_WHO:
                                        case TREND_BAR:
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
                                            break;
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                            case 3:
                                // Switching to KE uses the same screen mapping as KD.
                                if (ProductRef.select_type != PID.KE
                                        .ordinal()) {
                                    ProductRef.select_type = PID.KE.ordinal();
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case SET_ACPC:
                                        case SET_CODE:
                                        case MEASURE:
                                        case MAIN:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY
                                                    .ordinal();
                                            break;
                                        case RESULT:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        case TREND_WHO:
                                        case TREND_BAR:
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
                                            break;
                                    }
                                    ProductRef.refashScreen = true;

                                }
                                break;
                            case 4:
                                // Switching to KG keeps MAIN and the set-up screens and turns
                                // TREND_WHO into TREND_BAR; TREND_BAR and TREND_LINE are left
                                // unchanged.
                                if (ProductRef.select_type != PID.KG
                                        .ordinal()) {
                                    ProductRef.select_type = PID.KG.ordinal();
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case MEASURE:
                                            ProductRef.screen_type = SCREEN_TYPE.MAIN
                                                    .ordinal();
                                            break;
                                        case RESULT:
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY
                                                    .ordinal();
                                            break;
                                        case TREND_WHO:
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_BAR.ordinal();
                                            break;
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                        }
                    }
                });
                break;
            // Stops the running blood pressure measurement at once and clears the cached ID, sex
            // and birth strings, so the next measurement does not reuse them.
            case EMERGENCY_STOP:
                ProductRef.cmd_status = CMD_STATUS.STOP_BPM;
                ProductRef.NHIStr = null;
                ProductRef.SexStr = null;
                ProductRef.BirthStr = null;
                MyDialog.showErrAlert(R.drawable.dialog_stop, false);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Closing the popup returns the command loop to link checking and the UI
                        // to the main screen.
                        ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                    }
                });
                break;
            // Progress dialog for reading device memory; the icon follows KpRef.SelectMode as
            // chosen in SELECT_USER.
            case MEM_READ:
                if (KpRef.SelectMode == 0) {
                    MyDialog.showDataProgressAlert(R.drawable.title_user);
                } else {
                    MyDialog.showDataProgressAlert(R.drawable.view_list_user);
                }
                // Shows the user count and the ID of the user being read, taken from beReadID at
                // index be_read_user.
                MyDialog.setUser(KpRef.max_user,
                        KpRef.beReadID[KpRef.be_read_user]);
                MyDialog.percentBar.setMax(KpRef.maxDataSize);
                // errMessage is set true at the end of every info call, so it is true here
                // whenever an earlier popup was shown and nothing cleared it since. In that case
                // the bar resumes from the current count instead of starting at zero.
                if (ProductRef.errMessage) {
                    KpHistory.isResume = true;
                    try {
                        // Any exception while restoring progress is discarded, so the dialog still
                        // opens with whatever progress was set.
                        updateProgress();
                    } catch (Exception e) {
                    }
                } else {
                    KpHistory.isResume = false;
                    MyDialog.percentText.setText("0/" + KpRef.maxDataSize);
                    MyDialog.percentBar.setProgress(0);
                }
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel asks the command loop to skip the rest of the memory read rather
                        // than stop the device.
                        ProductRef.cmd_status = CMD_STATUS.READ_MEM_SKIP;
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Progress dialog shown while the user is set on the device; its only button is
            // relabelled and stops the device.
            case USER_PROGRESS:
                if (KpRef.SelectMode == 0) {
                    MyDialog.showProgressAlert(activity,
                            R.drawable.title_user);
                } else {
                    MyDialog.showProgressAlert(activity,
                            R.drawable.view_list_user);
                }

                MyDialog.btnCancel.setEnabled(true);
                MyDialog.btnCancel.setText("=");
                MyDialog.percentText.setVisibility(View.INVISIBLE);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.cmd_status = CMD_STATUS.SET_DEVICE_STOP;
                        MyDialog.cancel();
                    }
                });
                // The record-status command is requested after the dialog and listener are in
                // place, so the stop button is ready before the device starts responding.
                ProductRef.cmd_status = CMD_STATUS.START_REC_STARUS;
                break;
            // The low-battery drawable is stored in DIALOG_MSG, which MAT_ERR also uses as its
            // icon, so a later MAT_ERR shows whichever drawable was stored last.
            case BAT_ERR:
                SharedPrefsUtil.DIALOG_MSG = R.drawable.low_battery;
                MyDialog.showErrMsgMATAlertStackable(SharedPrefsUtil.DIALOG_MSG,
                        "Low Battery", false);
                break;
            // Builds the mat alert text from the AFT, AFM and AFH flags in SharedPrefsUtil.
            case MAT_ERR:
                errString = "";

                // errInfoString changes only when NOTIFY is set and is not shown by this dialog;
                // with NOTIFY off it keeps its earlier value.
                if (SharedPrefsUtil.NETWORK) {
                    if (ProductRef.NOTIFY)
                        errInfoString = "Uploaded getResultSuccessfully";
                } else {
                    if (ProductRef.NOTIFY)
                        errInfoString = "Uploaded fail";
                }

                String msg = "";

                // With temperature and movement alerts both on, the temperature line picks high or
                // low from AFT_H_ON alone. For example, AFT_H_ON false gives the too-low line
                // followed by the movement line.
                if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.AFM_ON) {
                    msg = (SharedPrefsUtil.AFT_H_ON ? "Temperature variation is too high."
                            : "Temperature variation is too low.")
                            + "\n" + "Movement is too small.";
                } else {
                    // With at most one of the two alerts on, the high flag is checked before the
                    // low flag, and the movement line is used only when no temperature line
                    // applies.
                    if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.AFT_H_ON) {
                        msg = "Temperature variation is too high.";
                    } else if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.AFT_L_ON) {
                        msg = "Temperature variation is too low.";
                    } else if (SharedPrefsUtil.AFM_ON) {
                        msg = "Movement is too small.";
                    }
                }

                // The diaper line stands alone or is added on a new line after the other messages.
                if (SharedPrefsUtil.AFH_ON) {
                    if (msg.equals(""))
                        msg = "You should renew the diaper.";
                    else
                        msg += "\nYou should renew the diaper.";
                }

                // The composed text is kept in MATPreviousMsg[0] so other code can show the last
                // mat message again.
                SharedPrefsUtil.MATPreviousMsg[0] = msg;

                MyDialog.showErrMsgAlert(SharedPrefsUtil.DIALOG_MSG, msg, 1);
                break;
            // Edits or creates a stored User; most rows of the barcode layout are hidden below, so
            // only the name field stays visible.
            case USERID_SETTING:

                MyDialog.showEditbarcodeAlert(R.drawable.title_user);

                MyDialog.firstNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.lastNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.uidEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.birthdayEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.maleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.femaleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.heightEdit.setTextSize(ProductRef.listTeatSize);

                MyDialog.birthdayEdit.setCursorVisible(false);
                MyDialog.birthdayEdit.setFocusable(false);
                MyDialog.birthdayEdit.setFocusableInTouchMode(false);

                MyDialog.heightEdit.setCursorVisible(false);
                MyDialog.heightEdit.setFocusable(false);
                MyDialog.heightEdit.setFocusableInTouchMode(false);

                MyDialog.uidEdit.setHint("UID");
                MyDialog.firstNameEdit.setHint("First Name");
                MyDialog.lastNameEdit.setHint("Last Name");
                MyDialog.firstNameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.lastNameEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                // The user at ProductRef.pos is loaded; an empty slot is replaced by the first
                // empty user, so saving fills a free position.
                User loadedUser = User.load(activity, ProductRef.pos);
                final User user = loadedUser.isEmpty() ? User.getFirstEmptyUser(activity) : loadedUser;

                // ProductRef.editingUser points at the user being edited while the dialog is open,
                // and the show and dismiss listeners below set and clear it.
                ProductRef.editingUser = user;

                // A barcode string that RocID accepts becomes the user's first name and sets the
                // user type to 4.
                if (ProductRef.strFromBarcode != null) {
                    RocID rid = new RocID(ProductRef.strFromBarcode);
                    if (rid.isValid()) {
                        user.setFirstName(ProductRef.strFromBarcode);
                        user.setType(4);
                        // Barcode string is consumed once.
                        ProductRef.strFromBarcode = null;
                    }
                }

                // Type 3 users are read-only.
                if (3 == user.getType()) {
                    MyDialog.firstNameEdit.setCursorVisible(false);
                    MyDialog.firstNameEdit.setFocusable(false);
                    MyDialog.firstNameEdit.setFocusableInTouchMode(false);
                    MyDialog.lastNameEdit.setCursorVisible(false);
                    MyDialog.lastNameEdit.setFocusable(false);
                    MyDialog.lastNameEdit.setFocusableInTouchMode(false);
                    MyDialog.birthdayEdit.setClickable(false);
                    MyDialog.birthdayEdit.setEnabled(false);
                    MyDialog.heightEdit.setClickable(false);
                    MyDialog.heightEdit.setEnabled(false);
                    for (View vi : MyDialog.genderRadioGroup.getTouchables())
                        vi.setEnabled(false);
                }

                // Only the name field is left visible: the last name, birthday, gender and height
                // rows and the uid group are hidden, although they are still filled in below.
                MyDialog.firstNameEdit.setHint("Name");
                MyDialog.lastNameEdit.setVisibility(View.GONE);
                MyDialog.dialog.findViewById(R.id.ll_birthday_label).setVisibility(View.GONE);
                MyDialog.dialog.findViewById(R.id.ll_birthday).setVisibility(View.GONE);
                MyDialog.dialog.findViewById(R.id.ll_gender_and_height).setVisibility(View.GONE);
                MyDialog.dialog.findViewById(R.id.uidGroup).setVisibility(View.GONE);

                // For type 6 users the position is remembered in editingUserId and the uid field
                // is hidden.
                if (6 == user.getType()) {
                    ProductRef.editingUserId = user.getPosition();
                    MyDialog.uidEdit.setVisibility(View.GONE);
                }

                if (user.getFirstName() != null)
                    MyDialog.firstNameEdit.setText(user.getFirstName());
                if (user.getLastName() != null)
                    MyDialog.lastNameEdit.setText(user.getLastName());
                if (user.getUid() != null)
                    MyDialog.uidEdit.setText(user.getUid());

                // When first and last name together are exactly ten characters, their
                // concatenation (last name first) is shown as the UID and stored in CARDID; for
                // example, a last name of 3 characters with a first name of 7 qualifies.
                if (user.getFirstName() != null && user.getLastName() != null && user.getFirstName().length() + user.getLastName().length() == 10) {
                    MyDialog.uidEdit.setText(user.getLastName() + user.getFirstName());
                    SharedPrefsUtil.CARDID = user.getLastName() + user.getFirstName();
                }

                // A height of -1 means none is stored; imperial display is used when the scale's
                // height unit is 1 or the app uses imperial units.
                if (-1.0F != user.getHeight()) {
                    if (1 == KbRef.getHeightUnit() || ProductRef.isImperialUnits)
                        MyDialog.heightEdit.setText(new FeetInch(user.getHeight()).toString());
                    else
                        MyDialog.heightEdit.setText(String.valueOf(user.getHeight()) + " cm");
                }

                // Same parsing as the card birthday: the month is made zero-based, and a null or
                // non-numeric part leaves the field blank.
                if (user.getYearOfBirth() != null) {
                    try {
                        GregorianCalendar c = new GregorianCalendar(Integer
                                .parseInt(user.getYearOfBirth()),
                                Integer.parseInt(user.getMonthOfBirth()) - 1,
                                Integer.parseInt(user.getDayOfBirth()));
                        MyDialog.birthdayEdit.setText(DateFormat
                                .getMediumDateFormat(activity).format(
                                        c.getTime()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (1 == user.getGender())
                    MyDialog.maleRadioButton.setChecked(true);
                else if (2 == user.getGender()) {
                    MyDialog.femaleRadioButton.setChecked(true);
                }

                MyDialog.birthdayEdit.setOnClickListener(birthdayOcl);

                // Tapping the height field opens a picker fragment in cm or feet/inches and writes
                // the result back as text.
                MyDialog.heightEdit
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                HeightPickerDialogFragment.OnPickHeightListener o = new HeightPickerDialogFragment.OnPickHeightListener() {

                                    @Override
                                    public void onPickHeight(float height) {
                                        // Multiples of 10 show without decimals: 170.0 gives "170
                                        // cm", 172.5 gives "172.5 cm" and 172.0 gives "172.0 cm".
                                        MyDialog.heightEdit.setText(
                                                new StringBuilder()
                                                        .append(height % 10 == 0 ? String.valueOf((int) height) : String.valueOf(height))
                                                        .append(" cm")
                                                        .toString());
                                    }

                                    @Override
                                    public void onPickHeight(FeetInch feetInch) {
                                        MyDialog.heightEdit.setText(feetInch.toString());
                                    }
                                };
                                // The picker starts from the height that
                                // HeightPickerDialogFragment.getHeight returns, not from the text
                                // in the field.
                                float height = HeightPickerDialogFragment.getHeight();
                                HeightPickerDialogFragment dialogFragment;
                                // The same unit rule as the display above chooses between the
                                // feet/inch and the centimetre picker.
                                if (1 == KbRef.getHeightUnit() || ProductRef.isImperialUnits)
                                    dialogFragment = HeightPickerDialogFragment.newInstance(
                                            MyDialog.dialog, new FeetInch(height), o);
                                else
                                    dialogFragment = HeightPickerDialogFragment.newInstance(
                                            MyDialog.dialog, height, o);
                                dialogFragment.show(ProductRef.cur_activity
                                        .getFragmentManager(), "dialog");
                                // The fragment has been given the current dialog, and only then is
                                // that dialog dismissed and the MyDialog reference cleared.
                                if (MyDialog.dialog != null) {
                                    MyDialog.dialog.dismiss();
                                    MyDialog.dialog = null;
                                }
                            }
                        });

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Cancelling while the QR scan screen is active also steps back out of
                        // that screen.
                        if (ProductRef.screen_type == SCREEN_TYPE.SCAN_QR_CODE.ordinal()) {
                            activity.backFunction();
                        }
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // MyDialog.getEditingUser copies the field values into the user; the
                        // dialog closes only if save succeeds, so a failed save leaves it open for
                        // correction.
                        User editingUser = MyDialog.getEditingUser(user);
                        if (editingUser.save(activity)) {
                            ProductRef.userId = editingUser.getPosition();
                            // The "userid" preference written here is the one the DELETE dialog
                            // reads to pick the per-user result database.
                            SharedPrefsUtil.putValue(activity, "userid", editingUser.getPosition());
                            ProductRef.refashScreen = true;
                            MyDialog.cancel();
                        }
                    }
                });

                // Each time the dialog is shown, its Dialog and the edited user are stored again;
                // the dismiss listener below clears the user.
                MyDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        MyDialog.dialog = (Dialog) dialog;
                        ProductRef.editingUser = user;
                    }
                });

                // Reset editing user.
                MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ProductRef.editingUser = null;
                    }
                });
                break;
            // The mat day picker is built and wired entirely inside MyDialog.
            case MATDATE_TEEND:
                MyDialog.MatDayPicker();
                break;
            // The entered code is passed to NetworkConnect, which calls the server off the UI
            // thread; the dialog closes without waiting for the result.
            case ENTER_SIX_PEN:
                MyDialog.enterSixPen();
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new NetworkConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                MyDialog.editText.getText().toString());
                        MyDialog.cancel();
                    }
                });
                break;
            // Confirms sending the filtered results by e-mail; OK hands off to the activity with
            // argument 1.
            case SEND_FILTER_BY_EMAIL:
                MyDialog.checkMsgAler(R.drawable.dialog_email);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        MyDialog.cancel();
                        activity.sendResultByEmail(1);
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });

                break;
            // Tells the user how many records matched the filter, using dataCount.
            case NO_DATA:
                MyDialog.showFilterMsgAlert(R.drawable.dialog_empty_data,
                        dataCount);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPrefsUtil.EMAIL_SENT_IMG = 0;
                        // With no matching records, closing switches between the filter screen and
                        // the filtered history screen, and skips the history view when it would be
                        // empty.
                        if (dataCount == 0) {
                            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                case FILTER_HISTORY:
                                    ProductRef.screen_type = SCREEN_TYPE.FILTER.ordinal();
                                    break;
                                case FILTER:
                                    ProductRef.showFilterResult = true;
                                    ProductRef.screen_type = SCREEN_TYPE.FILTER_HISTORY.ordinal();
                                    break;
                            }
                        }
                        // Every way of closing the popup, including the dismiss listener below,
                        // ends with showFilterResult false.
                        ProductRef.showFilterResult = false;
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The image button leads to the trend line chart, but only from the
                        // filtered history screen, and it marks EMAIL_SENT_IMG as 1.
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case FILTER_HISTORY:
                                SharedPrefsUtil.EMAIL_SENT_IMG = 1;
                                if (SharedPrefsUtil.EMAIL_SENT_IMG == 1)
                                    ProductRef.screen_type = SCREEN_TYPE.TREND_LINE
                                            .ordinal();
                                break;
                        }
                        ProductRef.showFilterResult = false;
                        MyDialog.cancel();
                    }
                });
                MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ProductRef.showFilterResult = false;
                    }
                });
                break;
            // The Bluetooth error popups leave the measure screen for MAIN and clear pre_cmd2Lock
            // so that new commands are accepted.
            case BLE_NOT_SUPPORT:
                MyDialog.showErrMsgAlert1(R.drawable.not_compiable, true);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE
                                .ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            // Same handling as BLE_NOT_SUPPORT, with the not-found image.
            case BLE_NOT_FOUND:
                MyDialog.showErrMsgAlert1(R.drawable.not_found, true);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE
                                .ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            // Shows the model name text from ProductRef.modelName_str; only the cancel button is
            // wired here.
            case DEVICE_MODEL:
                MyDialog.deviceModelAler(R.drawable.function_empty,
                        ProductRef.modelName_str);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case UNPLUG:
                // Any open dialog is closed first, and the current product is cleared so the rest
                // of the app treats the device as disconnected.
                MyDialog.cancel();
                ProductRef.curPID = PID.NULL;
                MyDialog.showErrAlert(R.drawable.dialog_unlink, true);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            // Shown while a Bluetooth connection is in progress; the dialog already open is closed
            // first.
            case BLE_CON:
                MyDialog.cancel();
                MyDialog.showErrAlert(R.drawable.view_connect, true);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                        // Cancelling starts the mat's automatic measuring and removes the pending
                        // btConnectSuccess callback from the handler, so it no longer runs.
                        EvvaVikActivity.MATAutomaticallyMeasuring();
                        EvvaVikActivity.activity.btConnectHandler.removeCallbacks(EvvaVikActivity.btConnectSuccess);
                    }
                });
                break;
            // Only a KP product returns to the main screen; for every product the low-battery flag
            // is cleared.
            case LOW_BETTERY:
                MyDialog.showErrAlert(R.drawable.dialog_low_battery, true);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.select_type == PID.KP.ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.lowBettary = false;
                        MyDialog.cancel();
                    }
                });
                break;
            // The country list is built and handled inside MyDialog; only the cancel button is
            // wired here.
            case SELECT_COUNTRY:
                MyDialog.countryAler(R.drawable.function_empty);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            // Transfer progress dialogs set isTransfer while shown. Back cannot cancel them, and
            // their single "=" button clears isTransfer so the transfer code can see the user
            // stopped it.
            case PROGRESS_BAR:
                ProductRef.isTransfer = true;
                MyDialog.showProgressAlert(activity, R.drawable.transfer_in_1);
                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setText("=");
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;
            // Same as PROGRESS_BAR, with a different icon.
            case PROGRESS_BAR1:
                ProductRef.isTransfer = true;
                MyDialog.showProgressAlert(activity, R.drawable.transfer);
                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setText("=");
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;
            // Mat transfer progress with a waiting text; no button is wired here, so isTransfer is
            // cleared by code outside this dialog.
            case PROGRESS_BAR2:
                ProductRef.isTransfer = true;
                MyDialog.showMATProgressAlert(activity, R.drawable.transfer, "Waiting...");
                break;
            // Delete progress; its button sets stopDelete, which the delete tasks started from
            // DELETE can check to stop early.
            case DEL_PROGRESS_BAR:
                MyDialog.showProgressAlert(activity, R.drawable.delete);
                MyDialog.btnCancel.setText("=");
                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.stopDelete = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Language download progress with the same isTransfer handling as PROGRESS_BAR.
            case DOWN_PROGRESS_BAR:
                ProductRef.isTransfer = true;
                MyDialog.showProgressAlert(activity, R.drawable.language);
                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setText("=");
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;
            // Confirms a language download; the item to fetch depends on the current screen.
            case DOWNLOAD_LANG:
                MyDialog.checkMsgAler(R.drawable.dialog_download);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            // From the language screen, the activity's itemLanguage is downloaded.
                            case LANGUAGE:
                                LangDownloadTask task = new LangDownloadTask(
                                        activity);
                                task.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        activity.itemLanguage);
                                break;
                            case OTHER_LANG:
                                // From the other-language screen, a download starts only when a
                                // language has been selected.
                                if (Language_Other.seclect != null) {
                                    LangDownloadTask task1 = new LangDownloadTask(
                                            activity);
                                    task1.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            Language_Other.seclect);
                                }
                                break;
                        }
                    }
                });

                break;
            // Asks, with a fixed prompt string, whether to download a voice package; MyDialog
            // handles both buttons.
            case DOWNLOAD_TW:
                MyDialog.checkDownload("請問是否下載中文語音包？", activity);
                break;
            // Confirms deleting data; what is deleted depends on the current screen and product.
            case DELETE:
                MyDialog.checkMsgAler(R.drawable.dialog_delete);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // The user index from the "userid" preference, default 0, is part of each
                        // result database name.
                        int user = SharedPrefsUtil.getValue(activity, "userid", 0);
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case HISTORY:
                                // On the history screen only the hospital product deletes, through
                                // DeleteDccTask behind the delete progress popup; any other
                                // product closes the dialog without deleting anything.
                                if (PID.HOSPITAL.ordinal() == ProductRef.select_type) {
                                    ProductRef.stopDelete = false;
                                    info(activity, POP.DEL_PROGRESS_BAR.ordinal());
                                    DeleteDccTask task = new DeleteDccTask(activity);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                break;
                            // stopDelete is reset before the progress popup and task start, so an
                            // earlier stop request does not end this run.
                            case DELETE:
                                ProductRef.stopDelete = false;
                                info(activity, POP.DEL_PROGRESS_BAR.ordinal());
                                DeleteTask task = new DeleteTask();
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                                break;
                            // Deletes the one result row whose id is RESULT_ID from the product's
                            // database for this user; for example, KP with user 2 opens
                            // "result_data_db_2".
                            case HISTORY_TO_RESULT:
                                switch (PID.values()[ProductRef.select_type]) {
                                    case KP:
                                        SQLiteDatabase db = new DBConnection(
                                                activity, "result_data_db_" + user)
                                                .getReadableDatabase();
                                        db.delete("resultdata", "id =" + ProductRef.RESULT_ID,
                                                null);
                                        db.close();
                                        break;
                                    // KI and KE database names also include the current mode's
                                    // name, so each mode has its own result store.
                                    case KI:
                                        SQLiteDatabase ki_db = new DBConnection(
                                                activity, "ki_result_data_db_"
                                                + KiRef.MODE.values()[KiRef.SelectMode]
                                                .toString() + user)
                                                .getReadableDatabase();
                                        ki_db.delete("resultdata", "id ="
                                                + ProductRef.RESULT_ID, null);
                                        ki_db.close();
                                        break;
                                    case KD:
                                        SQLiteDatabase kd_db = new DBConnection(
                                                activity, KdRef.getDatabaseName() + user)
                                                .getReadableDatabase();
                                        kd_db.delete("resultdata", "id =" + ProductRef.RESULT_ID,
                                                null);
                                        kd_db.close();
                                        break;
                                    case KE:
                                        SQLiteDatabase ke_db = new DBConnection(
                                                activity, "ke_result_data_db_"
                                                + KeRef.MODE.values()[KeRef.SelectMode]
                                                .toString() + user)
                                                .getReadableDatabase();
                                        ke_db.delete("resultdata",
                                                "id =" + ProductRef.RESULT_ID, null);
                                        ke_db.close();
                                        break;
                                    case KB:
                                        SQLiteDatabase kb_db = new DBConnection(
                                                activity, "kb_result_data_db_" + user)
                                                .getReadableDatabase();
                                        kb_db.delete("resultdata", "id =" + ProductRef.RESULT_ID,
                                                null);
                                        kb_db.close();
                                        break;
                                    case KG:
                                        SQLiteDatabase kg_db = new DBConnection(
                                                activity, "kg_result_data_db_" + user).getReadableDatabase();
                                        kg_db.delete("resultdata", "id =" + ProductRef.RESULT_ID,
                                                null);
                                        kg_db.close();
                                        break;
                                    // OUWATCH results live in the database named by
                                    // ProductRef.resultDbName rather than a per-user name built
                                    // here.
                                    case OUWATCH:
                                        SQLiteDatabase ouwatch_db = new DBConnection(
                                                activity, ProductRef.resultDbName).getReadableDatabase();
                                        ouwatch_db.delete("resultdata", "id =" + ProductRef.RESULT_ID,
                                                null);
                                        ouwatch_db.close();
                                        break;
                                }
                                // After the delete the app returns to history, including for
                                // products with no branch above, where nothing was deleted.
                                ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();

                                break;


                        }

                    }
                });
                break;
            // Shows a prompt to hold the phone near the device; no button is wired here.
            case NFC_PROGRESS_BAR:
                MyDialog.showProgress1Alert(activity, R.string.NEAR_PHONE);
                break;
            case EXIT_APP:
                MyDialog.checkMsgAler(R.drawable.exit);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only sets exitApp; another part of the app has to act on the flag.
                        ProductRef.exitApp = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // The NFC key result popups share one shape: a text message and a close button that
            // clears pre_cmd2Lock so new commands can be sent.
            case NFC_KEY_ERR:
                MyDialog.showErrMsgStrAlert("", "Smartphone or Password error!!", titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            case NFC_KEY_CMD_OK:
                // On success the close button also sets refashScreen, so the screen is redrawn.
                MyDialog.showErrMsgStrAlert("", activity.getResources().getString(R.string.SUCCESS), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0;
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            case NFC_KEY_NO_CMD:
                MyDialog.showErrMsgStrAlert("", "Open or Close ?!!", titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            case NFC_KEY_INIT_OK:
                MyDialog.showErrMsgStrAlert("", "You may start now!", titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            // Edits a stored record's label, shown with its date, together with a checkbox flag.
            case NFC_KEY_RENAME:
                MyDialog.showKeyEditMsgStrAlert(ProductRef.resultDate, ProductRef.resultTime, titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.pre_cmd2Lock = 0;
                        // The checkbox controls bit 0 of INFO: checked sets it, unchecked clears
                        // it. For example, 0x05 unchecked becomes 0x04. The new label and INFO are
                        // then written back through DataEdit.
                        ProductRef.INFO = (MyDialog.checkBox.isChecked()) ? ProductRef.INFO | (byte) 0x01 : ProductRef.INFO & 0xfe;
                        ProductRef.resultTime = MyDialog.editText.getText().toString();
                        new DataEdit(activity).changeTo(ProductRef.INFO, ProductRef.resultTime);
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;

            // The lite version shows a single string resource; the full version builds the message
            // from a string array through MassageStr.
            case DATA_INVALID:
                if (ProductRef.isLiteVersion) {
                    MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.INPUT_ERR), titleTxtSize);
                } else {
                    MyDialog.showErrMsgStrAlert(" ", MassageStr.infoMsg(activity, R.array.INPUT_ERR), titleTxtSize);
                }
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case INTERNET_ERR:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.CHECK_NET), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;

            // Same network message as INTERNET_ERR, built by the alert variant that has no button
            // wiring here.
            case UPDATA_NO_BUTTON:
                MyDialog.showErrMsgStrAlert2(" ", activity.getResources().getString(R.string.CHECK_NET), titleTxtSize);
                break;

            case UPDATA_OK:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.UPDATA_OK), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case SIM_CARD_ERR:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.SIM_ERR), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            // Previews the SMS text from SendResult; OK sends it to each stored address through
            // the service messenger.
            case SEND_SMS:
                MyDialog.showSMSMsgStrAlert(new SendResult().getSmsString());
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For each address, the target is set first and then the send is
                        // requested. A RemoteException is logged and the loop goes on to the next
                        // address.
                        for (int i = 0; i < ProductRef.smsAdress.size(); i++) {
                            try {
                                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null,
                                        STATUS.SET_SMS.ordinal(),
                                        ProductRef.smsAdress.get(i)));
                                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null,
                                        STATUS.SEND_SMS.ordinal(), new SendResult().getSmsString()));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Bit 2 of INFO marks the result as sent, so 0x01 becomes 0x05, and the
                        // change is saved for the current record.
                        ProductRef.INFO |= (byte) 0x04;
                        new DataEdit(activity).changeTo(ProductRef.select_type,
                                ProductRef.RESULT_ID, ProductRef.INFO);
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            // Reuses the SMS confirmation layout with the resend text and a blank icon, then
            // reposts the registration XML with the RESEND command.
            case RESEND_EMAIL:
                MyDialog.showSMSMsgStrAlert(new SendResult().getSmsString());
                MyDialog.msgTxt
                        .setText(activity.getResources().getString(R.string.RESEND_EMAIL));
                MyDialog.typeView.setImageResource(R.drawable.function_empty);
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("http resent");
                        MyDialog.cancel();
                        RegHttpTask taskReg = new RegHttpTask(activity,
                                HTTP_CMD.RESEND);
                        taskReg.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                GenerateXML.getXmlString("registration", "customer"));
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            // The three password prompts are built and handled entirely by MyDialog; they differ
            // only in label and helper.
            case UID_INPUT:
                MyDialog.passwordAlert1("UID");
                break;
            case PASSWORD_INPUT:
                MyDialog.passwordAlert(
                        activity.getResources().getString(R.string.NEW_LOCK));
                break;
            case MENUAL_PASSWORD_INPUT:
                MyDialog.passwordAlert1(
                        activity.getResources().getString(R.string.NEW_LOCK));
                break;

            // Edits the KIDENY_RID value; the field is prefilled from the in-memory copy in
            // SharedPrefsUtil.
            case KIDENY_RID:
                MyDialog.kideny_RID(R.drawable.title_user);
                MyDialog.editText.setTextSize(ProductRef.listTeatSize);
                MyDialog.editText
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                if (MyDialog.editText.getText() != null) {
                    MyDialog.editText
                            .setText(SharedPrefsUtil.KIDENY_RID);
                }
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The value is kept both in the static SharedPrefsUtil field and in the
                        // "data" preferences, so it survives a restart.
                        SharedPrefsUtil.KIDENY_RID = MyDialog.editText
                                .getText().toString();
                        sharedPreferences.edit()
                                .putString("KIDENY_RID", SharedPrefsUtil.KIDENY_RID)
                                .apply();

                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Picks the KI measuring mode from the wheel rows listed in KiRef.itemResid, starting
            // at the current mode.
            case SET_IRT_MODE:
                MyDialog.devUserIdAler(R.drawable.function_empty,
                        KiRef.itemResid);
                MyDialog.wheel1.setCurrentItem(KiRef.SelectMode);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KiRef.SelectMode = MyDialog.wheel1.getCurrentItem();
                        // When the mode differs from the stored "ki_mode", the new mode is stored
                        // and the last temperature, result id and both tempRam entries are reset,
                        // so readings from the old mode are not carried over.
                        if (KiRef.SelectMode != SharedPrefsUtil.getValue(activity, "ki_mode", 0)) { // clear data
                            SharedPrefsUtil.putValue(activity, "ki_mode", KiRef.SelectMode);
                            ProductRef.GET_TEMPER = false;
                            ProductRef.RESULT_ID = 0;
                            KiFunc.tempRam[0] = 0;
                            KiFunc.tempRam[1] = 0;
                        }

                        switch (KiRef.MODE.values()[KiRef.SelectMode]) {
                            case OBJECT:
                                KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
                                break;
                            case FOREHEAD:
                                KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
                                break;
                        }
                        // The same mode is also stored as "temper_view_mode".
                        SharedPrefsUtil.putValue(activity, "temper_view_mode",
                                KiRef.SelectMode);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Height entry on a three-digit wheel dialog: hundreds 0 to 2 and tens and units 0 to
            // 9, so the largest value is 299 cm.
            case SET_HIGHT_VALUE:
                final TriWheel hightDialog = new TriWheel(activity);
                LinearLayout.LayoutParams locp = new LinearLayout.LayoutParams(
                        ProductRef.titleImg[0], ProductRef.titleImg[1]);
                TriWheel.getImgMsg().setLayoutParams(locp);
                TriWheel.getImgMsg().setImageResource(R.drawable.view_height);
                TriWheel.getWheel1().setViewAdapter(
                        new NumericWheelAdapter(activity, 0, 2));
                TriWheel.getWheel2().setViewAdapter(
                        new NumericWheelAdapter(activity, 0, 9));
                TriWheel.getWheel3().setViewAdapter(
                        new NumericWheelAdapter(activity, 0, 9));
                TriWheel.getWheel3().setLabel("cm");

                // The stored value is split into digits; for example, 175 sets the wheels to 1, 7
                // and 5.
                TriWheel.getWheel1().setCurrentItem(
                        TriWheel.getWheelData() / 100);
                TriWheel.getWheel2().setCurrentItem(
                        TriWheel.getWheelData() % 100 / 10);
                TriWheel.getWheel3().setCurrentItem(
                        TriWheel.getWheelData() % 10);
                TriWheel.getTextMsg().setText(
                        activity.getString(R.string.please_enter_your_height));
                TriWheel.getTextMsg().setTextSize(titleTxtSize / 3);
                TriWheel.getBtnOK().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OK stores the combined wheel value as the card's height text and asks
                        // for a redraw.
                        hightDialog.cancel();
                        Log.i("devlog", TriWheel.getWheelData() + "");
                        // Setting Height
                        ProductRef.cardinfo.setHeight(String.valueOf((TriWheel.getWheelData())));
                        ProductRef.refashScreen = true;
                        Log.v("Height", "height" + ProductRef.cardinfo.getHeight());

                    }
                });
                TriWheel.getBtnCancel().setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                hightDialog.cancel();
                                // Cancel also resets ProductRef.Bmi to 0.
                                ProductRef.Bmi = 0;
                            }
                        });
                // Every wheel change rebuilds the value from the digits, so rows 1, 7 and 5 give 1
                // * 100 + 7 * 10 + 5 = 175 before OK is pressed.
                OnWheelChangedListener h = new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue,
                                          int newValue) {

                        TriWheel.setWheelData(TriWheel.getWheel1()
                                .getCurrentItem() * 100
                                + TriWheel.getWheel2().getCurrentItem() * 10
                                + TriWheel.getWheel3().getCurrentItem());
                    }
                };
                TriWheel.getWheel1().addChangingListener(h);
                TriWheel.getWheel2().addChangingListener(h);
                TriWheel.getWheel3().addChangingListener(h);
                break;
            // Edits a stored temperature. The preference key depends on product, screen and unit:
            // ProductRef.Scale true means Celsius keys and false means Fahrenheit keys with "_f".
            case SET_TEMP_VALUE:
                String key = null;
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        if (ProductRef.Scale) {
                            key = "ki_save_temper";
                            mim_unit = 10;
                        } else {
                            mim_unit = 10;
                            key = "ki_save_temper_f";
                        }
                        break;
                    case KD:
                        // Only a KD BBT product keeps the step at 100; every other KD product uses
                        // 10.
                        switch (KdRef.getProduct()) {
                            case BBT:
                                break;
                            default:
                                mim_unit = 10;
                        }
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case INIT_SETTING:
                                if (ProductRef.Scale) {
                                    // For a CBT product, a pending KdRfcDialogSwitchRequest
                                    // chooses one of three reminder keys; otherwise the fever
                                    // alarm key is used.
                                    if (ProductRef.KdRfcDialogSwitchRequest != null && KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                        switch (ProductRef.KdRfcDialogSwitchRequest) {
                                            case "REMINDER_TEMPERATURE":
                                                key = "reminder_temperature";
                                                break;
                                            case "REMINDER_MAKING":
                                                key = "reminder_making";
                                                break;
                                            case "REMINDER_SERVING":
                                                key = "reminder_serving";
                                                break;
                                        }
                                    } else {
                                        key = "faver_alarm";
                                    }
                                } else {
                                    if (ProductRef.KdRfcDialogSwitchRequest != null && KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                        switch (ProductRef.KdRfcDialogSwitchRequest) {
                                            case "REMINDER_TEMPERATURE":
                                                key = "reminder_temperature_f";
                                                break;
                                            case "REMINDER_MAKING":
                                                key = "reminder_making_f";
                                                break;
                                            case "REMINDER_SERVING":
                                                key = "reminder_serving_f";
                                                break;
                                        }
                                    } else {
                                        key = "faver_alarm_f";
                                    }
                                }
                                break;
                            default:
                                if (ProductRef.Scale) {
                                    key = "kd122_save_temper";
                                    break;
                                } else {
                                    key = "kd122_save_temper_f";
                                    break;
                                }
                        }
                        // Unless a CBT reminder key was chosen, the product name is appended, so
                        // each KD product keeps its own value.
                        if (ProductRef.KdRfcDialogSwitchRequest == null || KdRef.getProduct() != KdRef.PRODUCT.CBT)
                            key += KdRef.getProduct();
                        break;
                    case KE:
                        if (ProductRef.Scale) {
                            key = "ke_save_temper";
                            mim_unit = 10;
                        } else {
                            mim_unit = 10;
                            key = "ke_save_temper_f";
                        }
                        break;
                    // Other products keep key null and use step 10; the dialog then starts from
                    // whatever getValue returns for a null key.
                    default:
                        mim_unit = 10;
                        break;
                }
                // The dialog runs between ProductRef.mintmp and maxtmp and starts from the stored
                // value, or from defaultTmp when the key has none.
                MyDialog.temperatureAler(activity, ProductRef.maxtmp,
                        ProductRef.mintmp,
                        SharedPrefsUtil.getValue(activity, key, ProductRef.defaultTmp),
                        R.drawable.view_list_therm, mim_unit, false);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // The pending request is cleared on both cancel and OK, so the next
                        // temperature dialog falls back to the default keys.
                        ProductRef.KdRfcDialogSwitchRequest = null;
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // OK works out a Celsius and a Fahrenheit key and writes both, storing the
                        // entered value under one and a converted value under the other.
                        String keyC = null;
                        String keyF = null;
                        switch (PID.values()[ProductRef.select_type]) {
                            case KI:
                                keyC = "ki_save_temper";
                                keyF = "ki_save_temper_f";
                                break;
                            case KD:
                                switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                    case INIT_SETTING:
                                        if (ProductRef.KdRfcDialogSwitchRequest != null && KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                            switch (ProductRef.KdRfcDialogSwitchRequest) {
                                                case "REMINDER_TEMPERATURE":
                                                    keyC = "reminder_temperature";
                                                    keyF = "reminder_temperature_f";
                                                    break;
                                                case "REMINDER_MAKING":
                                                    keyC = "reminder_making";
                                                    keyF = "reminder_making_f";
                                                    break;
                                                case "REMINDER_SERVING":
                                                    keyC = "reminder_serving";
                                                    keyF = "reminder_serving_f";
                                                    break;
                                            }
                                        } else {
                                            // Fever alarm and saved-temperature keys carry the
                                            // product suffix, as the display keys above do when no
                                            // CBT reminder is pending.
                                            keyC = "faver_alarm" + KdRef.getProduct();
                                            keyF = "faver_alarm_f" + KdRef.getProduct();
                                        }
                                        break;
                                    default:
                                        keyC = "kd122_save_temper" + KdRef.getProduct();
                                        keyF = "kd122_save_temper_f" + KdRef.getProduct();
                                        break;
                                }
                                break;
                            case KE:
                                // For KE on the initial setting screen the value is saved under
                                // the fever alarm keys, while other screens use the KE
                                // saved-temperature keys.
                                switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                    case INIT_SETTING:
                                        keyC = "faver_alarm";
                                        keyF = "faver_alarm_f";
                                        break;
                                    default:
                                        keyC = "ke_save_temper";
                                        keyF = "ke_save_temper_f";
                                        break;
                                }
                                break;
                        }

                        // Values are stored in hundredths (BBT) or tenths of a degree.
                        if (PID.KD.ordinal() == ProductRef.select_type && KdRef.PRODUCT.BBT == KdRef.getProduct()) {
                            if (ProductRef.Scale) {
                                SharedPrefsUtil.putValue(activity, keyC, MyDialog.celsiusTemper);
                                SharedPrefsUtil.putValue(activity, keyF, (int) (MyDialog.celsiusTemper * 1.8 + 3200.0));
                            } else {
                                SharedPrefsUtil.putValue(activity, keyF, MyDialog.celsiusTemper);
                                SharedPrefsUtil.putValue(activity, keyC, (int) ((MyDialog.celsiusTemper - 3200) / 1.8));
                            }
                        } else {
                            // Other products use an offset of 320, so 370 becomes 370 * 1.8 + 320
                            // = 986.
                            if (ProductRef.Scale) {
                                SharedPrefsUtil.putValue(activity, keyC, MyDialog.celsiusTemper);
                                SharedPrefsUtil.putValue(activity, keyF, (int) (MyDialog.celsiusTemper * 1.8 + 320.0));
                            } else {
                                SharedPrefsUtil.putValue(activity, keyF, MyDialog.celsiusTemper);
                                SharedPrefsUtil.putValue(activity, keyC, (int) ((MyDialog.celsiusTemper - 320) / 1.8));
                            }
                        }

                        ProductRef.KdRfcDialogSwitchRequest = null;
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            // Sets the mat temperature offset: 0 to 50 on the Celsius scale or 0 to 100 on the
            // Fahrenheit scale, in steps of 10, starting from the stored offset for the active
            // scale.
            case MAT_SET_TEMP_OFFSET:
                MyDialog.temperatureAler(activity, ProductRef.Scale ? 50 : 100,
                        0, ProductRef.Scale ? (SharedPrefsUtil.getValue(activity,
                                "ki_offset_c",
                                KiRef.Offset_c)) : (SharedPrefsUtil.getValue(
                                activity, "ki_offset_f",
                                KiRef.Offset_f)), R.drawable.sensitivity, 10,
                        true);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the offset of the active scale is updated; the other keeps its
                        // previous value.
                        if (ProductRef.Scale) {
                            KiRef.Offset_c = MyDialog.celsiusTemper;
                        } else
                            KiRef.Offset_f = MyDialog.celsiusTemper;

                        // Both offsets are written to the "data" file as "timeUp" and "timeUpF"
                        // and again below under the ki_offset keys, so both stores stay in step.
                        sharedPreferences.edit()
                                .putInt("timeUp", KiRef.Offset_c)
                                .apply();
                        sharedPreferences.edit()
                                .putInt("timeUpF", KiRef.Offset_f)
                                .apply();

                        SharedPrefsUtil.putValue(activity,
                                "ki_offset_c", KiRef.Offset_c);
                        SharedPrefsUtil.putValue(activity,
                                "ki_offset_f", KiRef.Offset_f);
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            // Sets the KI offset; both modes allow 0 to 10 in Celsius and 0 to 19 in Fahrenheit.
            case SET_TEMP_OFFSET:
                int maxValue;
                switch (KiRef.MODE.values()[KiRef.SelectMode]) {
                    case OBJECT:
                        maxValue = ProductRef.Scale ? 10 : 19;
                        break;
                    case FOREHEAD:
                        maxValue = ProductRef.Scale ? 10 : 19;
                        break;
                    default:
                        maxValue = 10;
                        break;
                }

                MyDialog.temperatureAler(activity, maxValue,
                        0,
                        ProductRef.Scale ? (SharedPrefsUtil.getValue(activity,
                                "ki_offset_c",
                                KiRef.Offset_c)) : (SharedPrefsUtil.getValue(
                                activity, "ki_offset_f",
                                KiRef.Offset_f)), R.drawable.view_list_balance,
                        10, true);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offsets are differences, so no 32 shift is applied, and integer
                        // arithmetic truncates: Celsius 5 gives Fahrenheit 5 * 9 / 5 = 9, and
                        // Fahrenheit 19 gives Celsius 95 / 9 = 10.
                        if (ProductRef.Scale) {
                            KiRef.Offset_c = MyDialog.celsiusTemper;
                            KiRef.Offset_f = MyDialog.celsiusTemper * 9 / 5;
                        } else {
                            KiRef.Offset_f = MyDialog.celsiusTemper;
                            KiRef.Offset_c = MyDialog.celsiusTemper * 5 / 9;
                        }

                        SharedPrefsUtil.putValue(activity,
                                "ki_offset_c", KiRef.Offset_c);
                        SharedPrefsUtil.putValue(activity,
                                "ki_offset_f", KiRef.Offset_f);
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });

                break;
            // Glucose entry: with KGUNIT the range is 20 to 600 on the mg scale, otherwise 11 to
            // 333 on the mmol scale. The start is the last edited value or a fixed default.
            case SET_CLUCOSE_VALUE:
                if (ProductRef.KGUNIT) {
                    ProductRef.maxtmp = 600;
                    ProductRef.mintmp = 20;
                    if (ProductRef.EDIT_MMOL != 0) {
                        ProductRef.defaultTmp = ProductRef.EDIT_MG / 10;
                    } else {
                        ProductRef.defaultTmp = 310;
                    }
                } else {
                    ProductRef.maxtmp = 333;
                    ProductRef.mintmp = 11;
                    if (ProductRef.EDIT_MMOL != 0) {
                        ProductRef.defaultTmp = ProductRef.EDIT_MMOL;
                    } else {
                        ProductRef.defaultTmp = 172;
                    }
                }

                MyDialog.glucoseAler(activity, ProductRef.maxtmp,
                        ProductRef.mintmp,
                        ProductRef.defaultTmp,
                        R.drawable.view_list_blood, 10, false);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.KGUNIT) {
                            // The values are recomputed only when the entry changed. For example,
                            // 120 on the mg scale gives EDIT_MG 1200 and EDIT_MMOL = 1200 / 18 =
                            // 66 in integer arithmetic.
                            if (ProductRef.EDIT_MG != MyDialog.celsiusTemper * 10) {
                                ProductRef.EDIT_MMOL = (int) Math.rint(MyDialog.celsiusTemper * 10 / 18);
                                ProductRef.EDIT_MG = (int) Math.rint(MyDialog.celsiusTemper) * 10;
                            }
                        } else {
                            // On the mmol scale, 55 gives EDIT_MG 55 * 18 = 990 and EDIT_MMOL 55.
                            if (ProductRef.EDIT_MMOL != MyDialog.celsiusTemper) {
                                ProductRef.EDIT_MG = (int) Math.rint(MyDialog.celsiusTemper * 18);
                                ProductRef.EDIT_MMOL = (int) Math.rint(MyDialog.celsiusTemper);
                            }
                        }
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            // NULL only closes the current dialog; the end of info still records it as the last
            // code.
            case NULL:
                MyDialog.cancel();
                break;
            case BACKUP_SUCCESS:
                MyDialog.showBackupSuccess(" ", activity.getResources().getString(R.string.CHECK_NET), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            // Asks for the backup ID and password, with a smaller text size of 60 for this layout.
            case BACKUP_DOWNLOAD:
                MyDialog.showBackupDownload(" ", activity.getResources().getString(R.string.CHECK_NET), 60);
                MyDialog.idEt.setHint("ID");
                MyDialog.passwordEt.setHint("password");
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A download starts only if both fields are non-empty before trimming; the
                        // values are stored trimmed, and the dialog closes either way.
                        if (!MyDialog.idEt.getText().toString().isEmpty() && !MyDialog.passwordEt.getText().toString().isEmpty()) {
                            ProductRef.backupPassword = MyDialog.passwordEt.getText().toString().trim();
                            ProductRef.backupId = MyDialog.idEt.getText().toString().trim();
                            BackupDownloadTask task = new BackupDownloadTask(activity);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        MyDialog.cancel();
                    }
                });
                break;
            // Confirms writing the UID: the message shows the UID read from the device and the
            // first name of the user at ProductRef.userId as the UID to write.
            case WRITE_UID_TO_DEVICE:
                MyDialog.showSMSMsgStrAlert(String.format("Current UID is %s.\n\nAre you sure to write UID '%s' to the KS-4310 device?",
                        ProductRef.uidInDevice, User.load(activity, ProductRef.userId).getFirstName()));
                MyDialog.typeView.setImageResource(R.drawable.mat_function_messaging);

                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK only queues the write through nfcCmdStatus and does not close the
                        // dialog; the NFC flow handles the write.
                        ProductRef.nfcCmdStatus = NFC_STATUS.WRITE_UID_TO_DEVICE.ordinal();
                    }
                });

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;

            // Closing this notice also switches to the language screen.
            case CHECK_EMAIL:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.EMAIL_COMFIRM), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.screen_type = SCREEN_TYPE.LANGUAGE.ordinal();
                    }
                });
                break;
            case CHECK_EVVAVIK:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.CHECK_EVVAVIK), titleTxtSize);

                Pattern.compile("service@vendor.example");
                // Linkify turns any e-mail address in the message text into a tappable link.
                Linkify.addLinks(MyDialog.msgTxt, Linkify.EMAIL_ADDRESSES);

                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.screen_type = SCREEN_TYPE.LANGUAGE.ordinal();
                        // Closing also clears had_show_server_errmsg, so the server error message
                        // can be shown again.
                        ProductRef.had_show_server_errmsg = false;
                    }
                });
                break;
            case CANT_BUY:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.GOOGLE_ERR), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            // When a dialog is already open this popup is skipped, but the code is still recorded
            // as errCode at the end of info.
            case TURN_ON_DEVICE_LOCATION:
                if (MyDialog.dialog != null)
                    break;
                MyDialog.showDeviceLocationStrAlert();
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system location settings so the user can turn location on.
                        activity.startActivity(new Intent().setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        MyDialog.cancel();
                    }
                });
                break;
            case TURN_ON_BLUETOOTH:
                MyDialog.btStrAlert();
                MyDialog.btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the system to enable Bluetooth with request code 1; the button does
                        // not close this dialog itself.
                        Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        activity.startActivityForResult(turnOn, 1);
                    }
                });
                break;
            case TURN_ON_NFC:
                // The lite and full versions take the NFC prompt from different resources, as
                // DATA_INVALID does.
                if (ProductRef.isLiteVersion) {
                    MyDialog.nfcStrAlert(activity.getResources().getString(R.string.TURN_ON_NFC), activity);
                } else {
                    MyDialog.nfcStrAlert(MassageStr.infoMsg(activity, R.array.TURN_ON_NFC), activity);
                }
                break;
            default:
                break;
        }

        // Runs after every case, including NULL and the skipped location popup, so errCode always
        // holds the last code passed to info.
        ProductRef.errMessage = true;
        ProductRef.errCode = type;
    }

    /**
     * Turns the hour wheel into a 24-hour value. In 12-hour mode wheel3 row 0 maps rows 0 to 10 to
     * hours 1 to 11 and row 11 to 0; any other wheel3 row maps them to 13 to 23 and row 11 to 12.
     * For example, row 2 gives 3 or 15.
     */
    static int getWheelSetting() {
        return ProductRef.is24Hour ? MyDialog.wheel1.getCurrentItem()
                : (MyDialog.wheel3.getCurrentItem() == 0) ? ((MyDialog.wheel1
                .getCurrentItem() < 11) ? MyDialog.wheel1.getCurrentItem() + 1
                : 0) : ((MyDialog.wheel1.getCurrentItem() < 11) ? MyDialog.wheel1
                .getCurrentItem() + 13 : 12);
    }

    /**
     * Reads the wheels of the time dialog that info built for the given type and stores the chosen
     * value in ProductRef and, for alarms, in preferences; the wheels must still hold the user's
     * choice when this runs.
     */
    static void saveTimeSetting(EvvaVikActivity activity, POP type) {
        int val[] = {0, 0};
        // The dentist dialog has only a minute wheel, the hospital dialog reads its two wheels as
        // plain digits, and every other type converts the hour through getWheelSetting.
        if (type == POP.DENTIST_TIME) {
            val[0] = 0;
            val[1] = MyDialog.wheel2.getCurrentItem();
        } else if (type == POP.HOSPITAL_DOUBLECLICK) {
            val[0] = MyDialog.wheel1.getCurrentItem();
            val[1] = MyDialog.wheel2.getCurrentItem();
        } else {
            val[0] = getWheelSetting();
            val[1] = MyDialog.wheel2.getCurrentItem();
        }

        // Types without a case here, such as the date codes, store nothing.
        switch (POP.values()[type.ordinal()]) {
            case DENTIST_TIME:
                // Rows 0 and 1 give 2 and 3 minutes, and each later row r gives (r - 1) * 5, so
                // row 4 gives 15; this reverses the mapping in the DENTIST_TIME case of info.
                switch (val[1]) { // ALARM6_MIN
                    case 0:
                    case 1:
                        ProductRef.ALARM6_MIN = val[1] + 2;
                        break;
                    default:
                        ProductRef.ALARM6_MIN = (val[1] - 1) * 5;
                        break;
                }
                // Written both to the "data" file and as "al6m" through SharedPrefsUtil; the
                // DENTIST_TIME case reads the "data" copy when it opens.
                sharedPreferences.edit().putInt("ALARM6_MIN", ProductRef.ALARM6_MIN).apply();
                SharedPrefsUtil.putValue(activity, "al6m", ProductRef.ALARM6_MIN);
                break;
            case REMINDER:
                ProductRef.ALARM_HR = val[0];
                ProductRef.ALARM_MIN = val[1];

                SharedPrefsUtil.putValue(activity, "alh", ProductRef.ALARM_HR);
                SharedPrefsUtil.putValue(activity, "alm", ProductRef.ALARM_MIN);
                break;
            // The manual time is kept only in memory, and SYSTEM_TIME false makes the app use it
            // instead of the system clock.
            case TIME:
                ProductRef.HOURS = val[0];
                ProductRef.MINS = val[1];
                ProductRef.SYSTEM_TIME = false;
                break;
            // The filter start time is set on the shared startCalendar and is not persisted.
            case FILTER_START_TIME:
                ProductRef.startCalendar.set(Calendar.HOUR_OF_DAY, val[0]);
                ProductRef.startCalendar.set(Calendar.MINUTE, val[1]);
                break;
            case REMINDER1:
                ProductRef.ALARM1_HR = val[0];
                ProductRef.ALARM1_MIN = val[1];

                SharedPrefsUtil.putValue(activity, "al1h", ProductRef.ALARM1_HR);
                SharedPrefsUtil.putValue(activity, "al1m", ProductRef.ALARM1_MIN);
                break;
            case REMINDER2:
                ProductRef.ALARM2_HR = val[0];
                ProductRef.ALARM2_MIN = val[1];

                SharedPrefsUtil.putValue(activity, "al2h", ProductRef.ALARM2_HR);
                SharedPrefsUtil.putValue(activity, "al2m", ProductRef.ALARM2_MIN);
                break;
            case REMINDER3:
                ProductRef.ALARM3_HR = val[0];
                ProductRef.ALARM3_MIN = val[1];

                SharedPrefsUtil.putValue(activity, "al3h", ProductRef.ALARM3_HR);
                SharedPrefsUtil.putValue(activity, "al3m", ProductRef.ALARM3_MIN);
                break;
            case REMINDER4:
                ProductRef.ALARM4_HR = val[0];
                ProductRef.ALARM4_MIN = val[1];

                SharedPrefsUtil.putValue(activity, "al4h", ProductRef.ALARM4_HR);
                SharedPrefsUtil.putValue(activity, "al4m", ProductRef.ALARM4_MIN);
                break;
            // The wheels are tens and units, so rows 6 and 5 give a weight of 65, stored in both
            // ProductRef.Weight and KP_7800_KG_MANUAL.
            case HOSPITAL_DOUBLECLICK:
                ProductRef.Weight = val[0] * 10 + val[1];
                SharedPrefsUtil.KP_7800_KG_MANUAL = val[0] * 10 + val[1];
                break;
        }
    }

    /**
     * Reads the date wheels. Year row 0 is MyDialog.curYear - 5 and day row 0 is day 1; the month
     * row is used as is for Calendar, which counts months from zero, and as row + 1 for
     * ProductRef.MONTH.
     */
    static void saveDateSetting(POP type) {
        int ymd[] = {(MyDialog.wheel1.getCurrentItem() + MyDialog.curYear - 5),
                (MyDialog.wheel2.getCurrentItem() + 1),
                (MyDialog.wheel3.getCurrentItem() + 1)};

        switch (POP.values()[type.ordinal()]) {
            // The filter start date updates startCalendar field by field and leaves its time of
            // day unchanged.
            case FILTER_START_DATE:
                ProductRef.startCalendar.set(Calendar.YEAR,
                        MyDialog.wheel1.getCurrentItem() + MyDialog.curYear - 5);
                ProductRef.startCalendar
                        .set(Calendar.MONTH, MyDialog.wheel2.getCurrentItem());
                ProductRef.startCalendar.set(Calendar.DATE,
                        MyDialog.wheel3.getCurrentItem() + 1);
                break;
            // Any other date becomes the manual date, and SYSTEM_DATE false makes the app use it
            // instead of the system date.
            default:
                ProductRef.YEAR = MyDialog.wheel1.getCurrentItem()
                        + MyDialog.curYear - 5;
                ProductRef.MONTH = MyDialog.wheel2.getCurrentItem() + 1;
                ProductRef.DAY = MyDialog.wheel3.getCurrentItem() + 1;
                ProductRef.SYSTEM_DATE = false;
                break;
        }
    }

    /**
     * Shared by both birthday fields: it opens a date picker seeded from the field's current text
     * and writes the chosen date back in the same medium format.
     */
    private static final OnClickListener birthdayOcl = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Starts as today, so an empty or unparsable field opens the picker at the current
            // date.
            GregorianCalendar dstd = new GregorianCalendar();
            String dateString = MyDialog.birthdayEdit.getText().toString().trim();
            Date d;

            try {
                java.text.DateFormat fmt = DateFormat.getMediumDateFormat(ProductRef.cur_activity);
                d = fmt.parse(dateString);
                dstd = new GregorianCalendar();
                dstd.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // The finally block opens the picker whether or not parsing succeeded.
                Calendar cal = new GregorianCalendar();
                // The allowed range runs from 120 years ago to today, so future birthdays cannot
                // be picked.
                GregorianCalendar b = new GregorianCalendar(cal.get(Calendar.YEAR) - 120, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                GregorianCalendar n = new GregorianCalendar(cal.get(Calendar.YEAR) + 0,  cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                DatepickerDialogFragment.OnPickDateListener o = new DatepickerDialogFragment.OnPickDateListener() {
                    @Override
                    public void onPickDate(Calendar cal) {
                        MyDialog.birthdayEdit.setText(DateFormat.getMediumDateFormat(ProductRef.cur_activity).format(cal.getTime()));
                    }
                };
                // The picker receives the current dialog before it is dismissed below.
                DatepickerDialogFragment pickBirthdayDialog = DatepickerDialogFragment.newInstance(MyDialog.dialog, dstd, b, n, o);
                pickBirthdayDialog.show(ProductRef.cur_activity.getFragmentManager(), "dialog");
            }
            // The birthday dialog is dismissed and its reference cleared after the picker is
            // shown; this needs MyDialog.dialog set, as the show listeners in info do.
            MyDialog.dialog.dismiss();
            MyDialog.dialog = null;
        }
    };

    /**
     * Accepts birth years from 1913 to the current year, inclusive, which matches the hint of the
     * EMAIL_AGE_SETTING field.
     */
    public static boolean isYEARValid(String year) {
        boolean valid;
        Date date = new Date();
        try {
            int m = Integer.parseInt(year);
            // "1980" passes, "1900" and any year after the current one fail, and text that is
            // empty or not a number fails through the caught NumberFormatException.
            valid = m >= 1913 && m <= (date.getYear() + 1900) ;
        } catch (NumberFormatException e) {
            valid = false;
        }
        return valid;
    }


    /**
     * Runs the two server calls off the UI thread, with the entered code as its parameter. The result
     * is always null and is not used.
     */
    private static class NetworkConnect extends
            AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // The entered code is sent first on its own and then with the device and model values
            // from SharedPrefsUtil; the two calls run one after the other on the worker thread.
            ConnectServerN.getConnentDevics(params[0]);
            ConnectServerN.setConnectDevice(
                    params[0], SharedPrefsUtil.device,
                    SharedPrefsUtil.model);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Shows read progress as maxDataSize - bmpDataTatalData + 1 over maxDataSize. The bar is
     * updated only while that count does not exceed the maximum, that is, while bmpDataTatalData
     * is at least 1. For example, a maximum of 100 with 40 left shows 61/100.
     */
    public static void updateProgress() {
        if (KpRef.maxDataSize >= (KpRef.maxDataSize - KpRef.bmpDataTatalData) + 1) {
            MyDialog.percentText.setText(((KpRef.maxDataSize - KpRef.bmpDataTatalData) + 1)
                    + "/" + KpRef.maxDataSize);
            MyDialog.percentBar.setProgress((KpRef.maxDataSize - KpRef.bmpDataTatalData) + 1);
        }
    }
}
