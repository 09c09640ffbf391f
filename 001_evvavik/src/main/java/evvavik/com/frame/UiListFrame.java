package evvavik.com.frame;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvavik.dev.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import evvavik.HTTP_CMD;
import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TRENDMODE;
import evvavik.bar.InductTitle;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BLE4STRealtimeTask1;
import evvavik.com.bluetooth.SampleGattAttributes;
import evvavik.com.calendar.Cell;
import evvavik.com.calendar.CalendarView;
import evvavik.com.cloud.DataToCloudTask;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.misc.DataEdit;
import evvavik.misc.SendResult;
import evvavik.misc.SimCardCheck;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.AdCarouselTask;
import evvavik.pub.DialogSwitch;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.GenerateXML;
import evvavik.pub.POP;
import evvavik.pub.RegHttpTask;
import evvavik.pub.User;
import evvavik.ui.language.DownloadTask;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.trend.TrendPage;
import evvavik.misc.SaveResult;

/**
 * The frame between the main activity and the drawing surface: title bar, the five function
 * buttons under it, the main-page buttons, the bottom bar, the list and its title row, and the
 * screen-level actions behind the buttons (screen changes, sharing, speaking, going back).
 *
 * Every view built here is added at the front of layoutFrame with viewIndex++, so the next
 * changContext removes it; the list (@android:id/list) is layoutFrame's last child and stays.
 * Positions come from the design tables (480x800 portrait, 800x480 landscape) scaled by scaleX and
 * scaleY; sizes by scaleMin so icons keep their shape.
 */
public abstract class UiListFrame extends SurfaceDrawActivity {

    /** Height of a list title row in design pixels. */
    private static final int LEBEL_HEIGHT = 48;
    /** Side of a trend switch, the voice button and the dentist buttons, in design pixels. */
    private static final int SMALL_BUTTON = 60;

    /** Height of the list title row (listTitleView); the list starts this far lower. */
    public static int lebelH = LEBEL_HEIGHT;
    /** Set while a result is being spoken, so a repeated result is not spoken twice. */
    public static boolean isSpeaking = false;

    /**
     * Pause of the draw thread after each frame, per screen. Screens drawn on the canvas (measure
     * waves, results, the WHO chart, the BLE settings picture) are redrawn often; screens made of
     * views and lists only need the refresh pass that updates clock, user line and icons.
     */
    public static class SleepTime {

        public static int getDelay(int screenType) {
            if (screenType < 0 || screenType >= SCREEN_TYPE.values().length) {
                return 300;
            }
            switch (SCREEN_TYPE.values()[screenType]) {
                case PRODUCT:
                    return 5;
                case MEASURE:
                    return 30;
                case RESULT:
                case RESULT_AVG:
                case HISTORY_TO_RESULT:
                case TREND_WHO:
                case BLE_SETTING:
                case NOTIFICATIONS:
                    return 100;
                default:
                    return 300;
            }
        }
    }

    protected View titleBar;
    protected View listTitleView;
    protected ListView langList;
    protected View mChartView;
    protected CalendarView mCalendarView;

    /** Main-page buttons in mainViewGroup order; item 0 is the measure button. */
    protected ImageView[] mainViewImg = new ImageView[5];
    /** Bottom bar buttons; item 0 is the measure button. */
    protected ImageView[] mainBarViewImg = new ImageView[5];
    /** The confirm button of the privacy and registration pages. */
    protected ImageView mainImgButton;

    protected TextView userNameTextview, timeTextview, dateTextview;

    protected DataDevice dataDevice;

    /** Address of the DCC unit last linked in hospital mode; only it is linked again. */
    protected String mPreviousDdcDeviceAddress = null;

    public Handler btConnectHandler = new Handler();

    private View lowBatView;
    private ImageView trendModeView;
    private CameraSurface cameraSurface;
    private long lastDoubleCheckDown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        langList = getListView();
        // the title and the sent texts name the selected user (whose id the start has read) as
        // the user tab does
        ProductRef.userName = User.load(this, ProductRef.userId).getDisplayName();
        // The carousel's ad: once it has come, the carousel shows it (drawBarView). The fragment
        // is there at once, for a rebuild already waiting clears refashScreen.
        new AdCarouselTask() {
            @Override
            protected void onPostExecute(Void result) {
                if (ProductRef.IMAGE_URL != null && !isFinishing()) {
                    getFragmentManager().beginTransaction().add(EvvaVikActivity.AdDialog.newInstance(),
                            EvvaVikActivity.AdDialog.TAG).commitAllowingStateLoss();
                    getFragmentManager().executePendingTransactions();
                    ProductRef.refashScreen = true;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPrefsUtil.isBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPrefsUtil.isBackground = true;
        stopCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        lebelH = (int) (LEBEL_HEIGHT * scaleY);
        langList = getListView();
    }

    // ------------------------------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------------------------------

    /**
     * One step back: from a sub-page to the page it was opened from, from a product page to its
     * main page, from the main page to the product carousel, and on the carousel the exit dialog.
     */
    public void backFunction() {
        stopCamera();
        SCREEN_TYPE screen = SCREEN_TYPE.values()[ProductRef.screen_type];
        SCREEN_TYPE back;
        switch (screen) {
            case PRODUCT:
                errDialog(POP.EXIT_APP.ordinal());
                return;
            case MAIN:
                back = SCREEN_TYPE.PRODUCT;
                break;
            case HISTORY_TO_RESULT:
                // History pages note where they were opened from.
                back = isHistoryScreen(ProductRef.back_screen_type)
                        ? SCREEN_TYPE.values()[ProductRef.back_screen_type] : SCREEN_TYPE.HISTORY;
                break;
            case RESULT_TO_SMS:
            case RESULT_TO_EMAIL:
            case RESULT_AVG:
                back = SCREEN_TYPE.RESULT;
                break;
            case DELETE:
            case SAVE:
            case FILTER:
            case DATA_TO_SERVER:
            case CALENDAR_PAGE:
            case HISTORY1:
            case HISTORY2:
            case HISTORY3:
            case HISTORY4:
            case HISTORY_DAY:
                back = SCREEN_TYPE.HISTORY;
                break;
            case FILTER_HISTORY:
                back = SCREEN_TYPE.FILTER;
                break;
            case TREND_WHO:
            case TREND_BAR:
            case TREND_LINE_BMI:
            case TREND_LINE_FAT:
            case TREND_LINE_VISFAT:
                back = SCREEN_TYPE.TREND_LINE;
                break;
            case OTHER_LANG:
                back = SCREEN_TYPE.LANGUAGE;
                break;
            case INIT_TO_USERID:
            case INIT_SETTING_INSIDE:
            case SET_ACPC:
            case SET_CODE:
                back = SCREEN_TYPE.INIT_SETTING;
                break;
            case SCAN_QR_CODE:
                back = SCREEN_TYPE.TOP_USERID;
                break;
            case WEB_WECHAT:
                back = SCREEN_TYPE.WECHAT;
                break;
            case WEB_LINE:
                back = SCREEN_TYPE.LINE;
                break;
            case DENTIST:
            case KIDENY:
                back = SCREEN_TYPE.KP_M;
                break;
            default:
                back = SCREEN_TYPE.MAIN;
                break;
        }
        ProductRef.screen_type = back.ordinal();
    }

    private static boolean isHistoryScreen(int screen) {
        if (screen < 0 || screen >= SCREEN_TYPE.values().length) {
            return false;
        }
        switch (SCREEN_TYPE.values()[screen]) {
            case HISTORY:
            case HISTORY1:
            case HISTORY2:
            case HISTORY3:
            case HISTORY4:
            case FILTER_HISTORY:
            case HISTORY_DAY:
                return true;
            default:
                return false;
        }
    }

    private void goScreen(SCREEN_TYPE screen) {
        ProductRef.screen_type = screen.ordinal();
    }

    /** Measure; the coming result is a new one to speak. */
    @Override
    public void function_0() {
        isSpeaking = false;
        goScreen(SCREEN_TYPE.MEASURE);
    }

    /** History. */
    @Override
    public void function_1() {
        goScreen(SCREEN_TYPE.HISTORY);
    }

    /** Data: the trend chart; the glucose meter opens on its bar chart. */
    @Override
    public void function_2() {
        if (ProductRef.select_type == PID.KG.ordinal()) {
            goScreen(SCREEN_TYPE.TREND_BAR);
        } else {
            goScreen(SCREEN_TYPE.TREND_LINE);
        }
    }

    /** Settings: the language page, first of the settings tabs. */
    @Override
    public void function_3() {
        goScreen(SCREEN_TYPE.LANGUAGE);
    }

    /** Device settings. */
    @Override
    public void function_4() {
        goScreen(SCREEN_TYPE.INIT_SETTING);
    }

    /** Back (the headset's back key lands here too). */
    @Override
    public void function_5() {
        backFunction();
    }

    /** Previous: the month before on the calendar, else the previous pair of body values. */
    @Override
    public void function_6() {
        if (ProductRef.screen_type == SCREEN_TYPE.CALENDAR_PAGE.ordinal()) {
            if (mCalendarView != null) {
                mCalendarView.previousMonth();
            }
        } else {
            ProductRef.bmi_history_switch = (ProductRef.bmi_history_switch + 3) % 4;
            ProductRef.refashScreen = true;
        }
    }

    /** Next: the month after on the calendar, else the next pair of body values. */
    @Override
    public void function_7() {
        if (ProductRef.screen_type == SCREEN_TYPE.CALENDAR_PAGE.ordinal()) {
            if (mCalendarView != null) {
                mCalendarView.nextMonth();
            }
        } else {
            ProductRef.bmi_history_switch = (ProductRef.bmi_history_switch + 1) % 4;
            ProductRef.refashScreen = true;
        }
    }

    /**
     * Confirm: on the privacy page it goes on to the registration form, on the registration form
     * it sends the registration, on the save page it stores the entry. The filter page opens the
     * history of the picked range with its count dialog, as that dialog goes on from the filter
     * page; the product selector saves the ticked products.
     */
    @Override
    public void function_8() {
        if (ProductRef.screen_type == SCREEN_TYPE.PRIVACY_PAGE.ordinal()) {
            if (ProductRef.RegAgree) {
                goScreen(SCREEN_TYPE.REG_PAGE);
            }
        } else if (ProductRef.screen_type == SCREEN_TYPE.REG_PAGE.ordinal()) {
            new RegHttpTask(this, HTTP_CMD.REGISTER).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    GenerateXML.getXmlString("registration", "customer"));
        } else if (ProductRef.screen_type == SCREEN_TYPE.SAVE.ordinal()) {
            saveManualEntry();
        } else if (ProductRef.screen_type == SCREEN_TYPE.FILTER.ordinal()) {
            ProductRef.showFilterResult = true;
            goScreen(SCREEN_TYPE.FILTER_HISTORY);
        } else if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT_SELECTOR.ordinal()) {
            ProductSelectorPage.save(this);
        }
    }

    /**
     * The save page's OK: the entry made on the page is stored at the picked moment
     * (ProductRef.calendar) through SaveResult, then the history shows it. KP's page keeps its
     * entry in the EDIT_ fields, which become the reading first; KB's page its moment in YEAR to
     * MINS, which becomes the picked moment.
     */
    protected void saveManualEntry() {
        if (ProductRef.select_type == PID.KP.ordinal()) {
            ProductRef.Systolic = ProductRef.EDIT_SYS;
            ProductRef.Diastolic = ProductRef.EDIT_DIA;
            ProductRef.Pulse = ProductRef.EDIT_PULSE;
            ProductRef.IPD = ProductRef.EDIT_IPD;
            ProductRef.temperatureF = ProductRef.EDIT_TEMP;
            ProductRef.haveTemp = ProductRef.EDIT_TEMP != 0;
        } else if (ProductRef.select_type == PID.KB.ordinal()) {
            ProductRef.calendar = new GregorianCalendar(ProductRef.YEAR, ProductRef.MONTH - 1, ProductRef.DAY,
                    ProductRef.HOURS, ProductRef.MINS);
        }
        Date when = ProductRef.calendar != null ? ProductRef.calendar.getTime() : new Date();
        if (new SaveResult(this).withDate(when)) {
            goScreen(SCREEN_TYPE.HISTORY);
        }
    }

    /**
     * Registration of the Lite version, from its language page: first the privacy text is
     * fetched and its page shown, which leads to the form (function_8); once a registration has
     * been sent, the server is asked whether its e-mail is confirmed (RegHttpTask REG_CONFIRM).
     */
    private void register() {
        if (SharedPrefsUtil.getValue(this, SharedPrefsUtil.REG_BIRTH_BE_SET, (String) null) == null) {
            new DownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    System.getProperty("evvavik.reg.url", getString(R.string.SERVER_URI)) + "/privacy.txt");
        } else {
            GenerateXML.vData = RegisterPage.formData(this);
            new RegHttpTask(this, HTTP_CMD.REG_CONFIRM).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    GenerateXML.getXmlString("registration", "customer"));
        }
    }

    /** Product icon of the title bar: change device, or the product carousel. */
    @Override
    public void function_9() {
        switch (PID.values()[ProductRef.select_type]) {
            case KP:
            case KD:
            case KI:
            case KE:
            case KG:
                errDialog(POP.SELECT_PRODUCT.ordinal());
                break;
            default:
                goScreen(SCREEN_TYPE.PRODUCT);
                break;
        }
    }

    /**
     * Buttons carry their drawable id (FuncBtnHandler and the bars set it), so the id says what
     * was pressed.
     */
    public View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBarClick(v.getId());
        }
    };

    void onBarClick(int id) {
        SCREEN_TYPE screen = SCREEN_TYPE.values()[ProductRef.screen_type];
        if (id == R.drawable.view_measure || id == R.drawable.function_8170) {
            function_0();
        } else if (id == R.drawable.view_history) {
            function_1();
        } else if (id == R.drawable.view_data) {
            function_2();
        } else if (id == R.drawable.view_setting) {
            function_3();
        } else if (id == R.drawable.kp_init || id == R.drawable.view_data_set || id == R.drawable.device) {
            function_4();
        } else if (id == R.drawable.prev) {
            function_6();
        } else if (id == R.drawable.next) {
            function_7();
        } else if (id == R.drawable.ok) {
            function_8();
        } else if (id == R.drawable.function_email_send) {
            sendResultByEmail(0);
        } else if (id == R.drawable.function_sms_send) {
            sendResultBySms();
        } else if (id == R.drawable.language) {
            goScreen(SCREEN_TYPE.LANGUAGE);
        } else if (id == R.drawable.view_list_user) {
            goScreen(SCREEN_TYPE.USERID);
        } else if (id == R.drawable.view_list_email) {
            goScreen(SCREEN_TYPE.EMAIL);
        } else if (id == R.drawable.view_list_sms) {
            goScreen(SCREEN_TYPE.SMS);
        } else if (id == R.drawable.view_connect) {
            goScreen(SCREEN_TYPE.BLE_SETTING);
        } else if (id == R.drawable.camerareaduser) {
            goScreen(SCREEN_TYPE.SCAN_QR_CODE);
        } else if (id == R.drawable.view_list_date) {
            goScreen(SCREEN_TYPE.FILTER);
        } else if (id == R.drawable.transfer_in) {
            if (ProductRef.select_type == PID.KB.ordinal()) {
                // KB's page (KsSave) shows the moment, and its DATE and TIME dialogs pick it, in
                // ProductRef.YEAR to MINS; it starts where the other pages start
                if (ProductRef.calendar == null)
                    ProductRef.calendar = new GregorianCalendar();
                ProductRef.YEAR = ProductRef.calendar.get(Calendar.YEAR);
                ProductRef.MONTH = ProductRef.calendar.get(Calendar.MONTH) + 1;
                ProductRef.DAY = ProductRef.calendar.get(Calendar.DAY_OF_MONTH);
                ProductRef.HOURS = ProductRef.calendar.get(Calendar.HOUR_OF_DAY);
                ProductRef.MINS = ProductRef.calendar.get(Calendar.MINUTE);
            }
            goScreen(SCREEN_TYPE.SAVE);
        } else if (id == R.drawable.view_day) {
            goScreen(SCREEN_TYPE.CALENDAR_PAGE);
        } else if (id == R.drawable.delete) {
            // The hospital's records are deleted from the history page itself.
            if (screen == SCREEN_TYPE.DELETE || screen == SCREEN_TYPE.HISTORY_TO_RESULT
                    || ProductRef.select_type == PID.HOSPITAL.ordinal()) {
                errDialog(POP.DELETE.ordinal());
            } else {
                goScreen(SCREEN_TYPE.DELETE);
            }
        } else if (id == R.drawable.updatetocloud) {
            if (screen == SCREEN_TYPE.DATA_TO_SERVER) {
                new DataToCloudTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            } else {
                goScreen(SCREEN_TYPE.DATA_TO_SERVER);
            }
        } else if (id == R.drawable.title_user) {
            goScreen(SCREEN_TYPE.TOP_USERID);
        } else if (id == R.drawable.btn_back) {
            function_5();
        } else if (id == R.drawable.maker_id) {
            register();
        }
    }

    /**
     * Pressed buttons are shown half transparent. While the measure icon is held, the refresh
     * pass leaves its brightness alone.
     */
    public View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean measure = v.getId() == R.drawable.view_measure;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    if (measure) {
                        SharedPrefsUtil.isTouchingViewMeasureIcon = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    if (measure) {
                        SharedPrefsUtil.isTouchingViewMeasureIcon = false;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // ------------------------------------------------------------------------------------------
    // Title bar, list, bars
    // ------------------------------------------------------------------------------------------

    private int frameWidth() {
        return (int) ((isPortrait ? 480 : 800) * scaleX);
    }

    private static void textSizePx(TextView tv, float px) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    private AbsoluteLayout.LayoutParams scaledRect(int[] rect) {
        return new AbsoluteLayout.LayoutParams((int) (rect[2] * scaleMin), (int) (rect[3] * scaleMin),
                (int) (rect[0] * scaleX), (int) (rect[1] * scaleY));
    }

    /**
     * Builds the title bar: user icon and user line (which open the user list), product icon
     * (change device), date and time. The user line is written the way the refresh pass writes it,
     * so an unchanged user does not rebuild the screen.
     */
    public void setTitleBar() {
        int o = orientation;
        int titleH = bgPos[1][1];
        AbsoluteLayout bar = new AbsoluteLayout(this);
        bar.setLayoutParams(new AbsoluteLayout.LayoutParams(frameWidth(), titleH, 0, 0));

        ImageView userIcon = new ImageView(this);
        userIcon.setImageResource(R.drawable.title_user);
        userIcon.setId(R.drawable.title_user);
        userIcon.setOnClickListener(myOnClickListener);
        bar.addView(userIcon, scaledRect(APP.userIcon[o]));

        userNameTextview = new TextView(this);
        userNameTextview.setId(R.drawable.title_user);
        userNameTextview.setTextColor(Color.BLACK);
        userNameTextview.setGravity(Gravity.CENTER_VERTICAL);
        textSizePx(userNameTextview, 16 * scaleMin);
        if (ProductRef.select_type == PID.HOSPITAL.ordinal()) {
            userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
        } else {
            userNameTextview.setText("(" + (ProductRef.userId + 1) + ") " + ProductRef.userName);
            userNameTextview.setOnClickListener(myOnClickListener);
        }
        int[] name = APP.namePOS[o];
        bar.addView(userNameTextview, new AbsoluteLayout.LayoutParams((int) (name[2] * scaleX),
                (int) (name[3] * scaleY), (int) (name[0] * scaleX), (int) (name[1] * scaleY)));

        ImageView product = new ImageView(this);
        product.setImageResource(titleIcon());
        product.setScaleType(ImageView.ScaleType.FIT_CENTER);
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function_9();
            }
        });
        int iconW = ProductRef.titleImg[0] > 0 ? ProductRef.titleImg[0] : (int) (APP.titleImg[0] * scaleX);
        int iconH = Math.min(ProductRef.titleImg[1] > 0 ? ProductRef.titleImg[1] : (int) (APP.titleImg[1] * scaleX), titleH);
        bar.addView(product, new AbsoluteLayout.LayoutParams(iconW, iconH,
                (int) (APP.logoPOS[o][0] * scaleX), (titleH - iconH) / 2));

        Date now = new Date();
        float clockSize = 18 * scaleMin;
        int clockW = (int) (160 * scaleX);
        dateTextview = new TextView(this);
        timeTextview = new TextView(this);
        TextView[] clock = {dateTextview, timeTextview};
        int[][] clockPos = {APP.datePOS[o], APP.timePOS[o]};
        for (int i = 0; i < 2; i++) {
            clock[i].setTextColor(Color.BLACK);
            clock[i].setGravity(Gravity.RIGHT);
            clock[i].setSingleLine(true);
            textSizePx(clock[i], clockSize);
            // The table gives the right end and the baseline of each line.
            bar.addView(clock[i], new AbsoluteLayout.LayoutParams(clockW, (int) (clockSize * 1.4f),
                    (int) (clockPos[i][0] * scaleX) - clockW, (int) (clockPos[i][1] * scaleY - clockSize * 1.1f)));
        }
        if (ProductRef.myFmtDate != null && ProductRef.myFmtTime != null) {
            dateTextview.setText(ProductRef.myFmtDate.format(now));
            timeTextview.setText(ProductRef.myFmtTime.format(now));
        }
        titleBar = bar;
    }

    private int titleIcon() {
        switch (PID.values()[ProductRef.select_type]) {
            case KP:
                return R.drawable.main_kp;
            case KD:
                return KdRef.getProduct() == KdRef.PRODUCT.DTT ? R.drawable.main_dtt : R.drawable.main_kd;
            case KG:
                return R.drawable.main_kg;
            case KN:
                return R.drawable.main_kn;
            case KI:
                return R.drawable.main_ki;
            case KE:
                return R.drawable.main_ki_8160;
            case OUWATCH:
                return R.drawable.ouwatch;
            case HOSPITAL:
                return R.drawable.ddc_kp;
            default:
                return R.drawable.main_empty;
        }
    }

    /**
     * Applies the stored voice language of the current user (or of hospital mode) to the texts,
     * and notes the date of each downloaded voice pack.
     */
    public void chickLang() {
        String[] packKeys = {"ENGLISH", "CHINESE", "ES", "DE", "FR"};
        android.content.SharedPreferences data = getSharedPreferences("data", MODE_PRIVATE);
        for (int i = 0; i < packKeys.length; i++) {
            SharedPrefsUtil.download_date[i] = data.getString(packKeys[i], null);
        }
        int lang;
        if (ProductRef.hospitalMode) {
            lang = SharedPrefsUtil.getValue(this, "hospital_language", LANGUAGE.ENIGISH.ordinal());
        } else {
            lang = SharedPrefsUtil.getValue(this, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        }
        Locale locale = null;
        if (lang == LANGUAGE.ENIGISH.ordinal()) {
            locale = Locale.ENGLISH;
        } else if (lang == LANGUAGE.CHINESE.ordinal()) {
            locale = Locale.TAIWAN;
        } else if (lang == LANGUAGE.DEUTSCH.ordinal()) {
            locale = Locale.GERMAN;
        } else if (lang == LANGUAGE.OTHER.ordinal()) {
            if ("台語".equals(SharedPrefsUtil.languageOther)) {
                locale = Locale.TAIWAN;
            } else if ("English".equals(SharedPrefsUtil.languageOther)) {
                locale = Locale.ENGLISH;
            }
        }
        if (locale != null && !locale.equals(getResources().getConfiguration().locale)) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Inflates a list title row; it sits at the top of the content area, lebelH high, and the
     * caller adds it.
     */
    public void setTitleView(int layoutId) {
        listTitleView = LayoutInflater.from(this).inflate(layoutId, null);
        listTitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(listLength, lebelH, bgPos[2][0], bgPos[2][1]));
    }

    /** Places the list over the content area, offset pixels below its top. */
    public void setListView(int offset) {
        langList = getListView();
        listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight - offset, bgPos[2][0], bgPos[2][1] + offset);
        langList.setLayoutParams(listViewLP);
    }

    /**
     * The calendar page: the weekday row, then the month grid with the first reading of each
     * day of the current product and user. The bar's previous and next buttons turn the month;
     * a long press on a day shows its reading.
     */
    public void setCalendarView(int layoutId) {
        setTitleView(layoutId);
        layoutFrame.addView(listTitleView, viewIndex++);

        int h = listHight - lebelH;
        mCalendarView = new CalendarView(this);
        mCalendarView.setBound(listLength, h);
        mCalendarView.setDataBase(new DBConnection(this, calendarDatabase()));
        mCalendarView.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {
            @Override
            public void onTouch(Cell cell) {
                if (cell.getId() == 0 || cell.getDateStr() == null) {
                    return;
                }
                float divider = (ProductRef.select_type == PID.KD.ordinal()
                        && KdRef.getProduct() == KdRef.PRODUCT.BBT) ? 100f : 10f;
                Toast.makeText(UiListFrame.this, cell.getDateStr() + " " + cell.getTimeStr() + "  "
                        + String.format(Locale.US, divider == 100f ? "%.2f" : "%.1f", cell.getBaseTemp() / divider)
                        + (ProductRef.Scale ? " \u2103" : " \u2109"), Toast.LENGTH_SHORT).show();
            }
        });
        layoutFrame.addView(mCalendarView, viewIndex++,
                new AbsoluteLayout.LayoutParams(listLength, h, bgPos[2][0], bgPos[2][1] + lebelH));
    }

    private String calendarDatabase() {
        switch (PID.values()[ProductRef.select_type]) {
            case KD:
                return KdRef.getDatabaseName() + ProductRef.userId;
            case KI:
                return "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString() + ProductRef.userId;
            default:
                return "result_data_db_" + ProductRef.userId;
        }
    }

    /**
     * Function button slot (0 to 4) from an {drawable, FuncBtnHandler type} entry; pages change
     * the buttons later through FuncBtnHandler.
     */
    public void drawFunctionGroup(int slot, int[] entry) {
        ImageView button = new ImageView(this);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FuncBtnHandler.initBtn(slot, button);
        FuncBtnHandler.setBtn(slot, entry[0], entry[1]);
        layoutFrame.addView(button, viewIndex++, new AbsoluteLayout.LayoutParams(functionGroupWidth,
                functionGroupHeight, functionPos[slot][0], functionPos[slot][1]));
    }

    /**
     * An {drawable, state} button: state 1 is pressable, 0 is shown dimmed (the page shown, or
     * one the product does not have).
     */
    private ImageView barButton(int[] item) {
        ImageView button = new ImageView(this);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(item[0]);
        button.setId(item[0]);
        if (item.length > 1 && item[1] == 1) {
            button.setOnClickListener(myOnClickListener);
            button.setOnTouchListener(myOnTouchListener);
            button.getDrawable().setAlpha(255);
        } else {
            button.getDrawable().setAlpha(100);
        }
        return button;
    }

    /** The main page's buttons at the places BasicAPP.mainViewPos gives for that many items. */
    public void drawMainView(int[][] items) {
        mainViewImg = new ImageView[Math.max(items.length, 1)];
        if (items.length == 0) {
            return;
        }
        int[][] pos = APP.mainViewPos[orientation][items.length];
        for (int i = 0; i < items.length; i++) {
            ImageView button = barButton(items[i]);
            mainViewImg[i] = button;
            layoutFrame.addView(button, viewIndex++, scaledRect(pos[i]));
        }
    }

    /**
     * The bottom bar (the right column in landscape). The privacy and registration pages get
     * their confirm button in the middle instead; on the Lite version's language page the
     * registration button covers the settings button, and the carousel shows its ad in the
     * title's logo place under the carousel.
     */
    public void drawBarView(int[][] items) {
        mainBarViewImg = new ImageView[5];
        // a button the product's main page dims has no page behind it: the bar dims it too
        int[][] main = ViewFunction.mainViewGroup[2][ProductRef.select_type];
        for (int i = 0; i < items.length && i < 5; i++) {
            ImageView button = barButton(i < main.length && main[i][1] == 0 ? new int[]{items[i][0], 0} : items[i]);
            mainBarViewImg[i] = button;
            layoutFrame.addView(button, viewIndex++, new AbsoluteLayout.LayoutParams(functionGroupWidth,
                    functionGroupHeight, mainPos[i][0], mainPos[i][1]));
        }
        mainImgButton = null;
        if (ProductRef.screen_type == SCREEN_TYPE.PRIVACY_PAGE.ordinal()
                || ProductRef.screen_type == SCREEN_TYPE.REG_PAGE.ordinal()) {
            mainImgButton = new ImageView(this);
            mainImgButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mainImgButton.setImageResource(R.drawable.ok);
            mainImgButton.setId(R.drawable.ok);
            mainImgButton.setOnClickListener(myOnClickListener);
            mainImgButton.getDrawable().setAlpha(100);
            mainImgButton.setClickable(false);
            layoutFrame.addView(mainImgButton, viewIndex++, new AbsoluteLayout.LayoutParams(functionGroupWidth,
                    functionGroupHeight, mainPos[2][0], mainPos[2][1]));
        }
        if (ProductRef.isLiteVersion && ProductRef.screen_type == SCREEN_TYPE.LANGUAGE.ordinal()) {
            layoutFrame.addView(barButton(new int[]{R.drawable.maker_id, 1}), viewIndex++,
                    new AbsoluteLayout.LayoutParams(functionGroupWidth, functionGroupHeight, mainPos[3][0], mainPos[3][1]));
        }
        Fragment ad = getFragmentManager().findFragmentByTag(EvvaVikActivity.AdDialog.TAG);
        if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal() && ad != null && ad.getView() != null) {
            int[] logo = InductTitle.walgreensLogoPOS;
            layoutFrame.addView(ad.getView(), viewIndex++,
                    new AbsoluteLayout.LayoutParams(logo[2], logo[3], logo[0], logo[1]));
        }
    }

    private AbsoluteLayout.LayoutParams trendSlot(int k) {
        return scaledRect(APP.trendPos[orientation][k]);
    }

    private ImageView trendButton(int k, int drawable, View.OnClickListener click) {
        ImageView button = new ImageView(this);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(drawable);
        button.setOnClickListener(click);
        layoutFrame.addView(button, viewIndex++, trendSlot(k));
        return button;
    }

    /**
     * Trend switches under the chart: how readings are grouped (every reading, per day, per
     * hour), line or bar chart, and the product's other charts (WHO chart for blood pressure,
     * BMI / fat / visceral fat for the scale). Drawn once per rebuild.
     */
    public void drawTrendModeSwitch() {
        if (trendModeView != null && trendModeView.getParent() == layoutFrame) {
            return;
        }
        int modeIcon;
        switch (TRENDMODE.values()[ProductRef.modeShow % TRENDMODE.values().length]) {
            case DAY:
                modeIcon = R.drawable.view_list_date;
                break;
            case HOUR:
                modeIcon = R.drawable.view_day;
                break;
            default:
                modeIcon = R.drawable.view_list_clock;
                break;
        }
        trendModeView = trendButton(0, modeIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductRef.modeShow = (ProductRef.modeShow + 1) % TRENDMODE.values().length;
                ProductRef.refashScreen = true;
            }
        });
        trendButton(1, ProductRef.screen_type == SCREEN_TYPE.TREND_BAR.ordinal() ? R.drawable.view_data
                : R.drawable.view_list_mode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goScreen(ProductRef.screen_type == SCREEN_TYPE.TREND_BAR.ordinal()
                        ? SCREEN_TYPE.TREND_LINE : SCREEN_TYPE.TREND_BAR);
            }
        });
        if (ProductRef.select_type == PID.KP.ordinal()) {
            trendButton(2, R.drawable.who_green, screenClick(SCREEN_TYPE.TREND_WHO));
        } else if (ProductRef.select_type == PID.KB.ordinal()) {
            trendButton(2, R.drawable.view_bmi, screenClick(SCREEN_TYPE.TREND_LINE_BMI));
            trendButton(3, R.drawable.view_fat, screenClick(SCREEN_TYPE.TREND_LINE_FAT));
            trendButton(4, R.drawable.view_visfat, screenClick(SCREEN_TYPE.TREND_LINE_VISFAT));
        }
    }

    private View.OnClickListener screenClick(final SCREEN_TYPE screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goScreen(screen);
            }
        };
    }

    /**
     * The reading-site selector of the multi-site thermometer on the trend page: each press turns
     * to the next site (all sites, room, armpit, forehead, liquid, animal) and redraws the chart.
     */
    public void drawTrendSelectionType65() {
        final ImageView view = new ImageView(this);
        view.setImageResource(KdRef.getKdRfcTypeDrawableRes(false));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setImageResource(KdRef.getKdRfcTypeDrawableRes(true));
                ProductRef.refashScreen = true;
            }
        });
        layoutFrame.addView(view, viewIndex++, new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2],
                TrendPage.typePOS[3], TrendPage.typePOS[0], TrendPage.typePOS[1]));
    }

    private AbsoluteLayout.LayoutParams contentCorner(int k) {
        int side = (int) (SMALL_BUTTON * scaleMin);
        int margin = (int) (8 * scaleMin);
        return new AbsoluteLayout.LayoutParams(side, side,
                bgPos[2][0] + listLength - (side + margin) * (k + 1), bgPos[2][1] + margin);
    }

    /** The main page's voice switch: speaking of results on or off, kept per user. */
    public void newBotton() {
        final ImageView voice = new ImageView(this);
        voice.setImageResource(ProductRef.voiceStatus ? R.drawable.view_voice_on : R.drawable.view_voice_off);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductRef.voiceStatus = !ProductRef.voiceStatus;
                SharedPrefsUtil.putValue(UiListFrame.this, SharedPrefsUtil.MUTE + ProductRef.userId, ProductRef.voiceStatus);
                voice.setImageResource(ProductRef.voiceStatus ? R.drawable.view_voice_on : R.drawable.view_voice_off);
                if (!ProductRef.voiceStatus) {
                    stopVoice();
                }
            }
        });
        layoutFrame.addView(voice, viewIndex++, contentCorner(0));
    }

    private void stopVoice() {
        try {
            if (mServiceMessenger != null) {
                mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        isSpeaking = false;
    }

    /** Notes the phone's screen size in pixels for the pages that lay out on it. */
    public void PhoneWH() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SharedPrefsUtil.PHONE_WIHGT = dm.widthPixels;
        SharedPrefsUtil.PHONE_HIGH = dm.heightPixels;
    }

    /** The blood-pressure meter's menu page for the dentist setup: dentist timer and kidney id. */
    public void drawKpm() {
        int w = listLength / 2;
        int h = (int) (160 * scaleMin);
        int top = bgPos[2][1] + (listHight - h) / 2;
        int[] icons = {R.drawable.view_list_clock, R.drawable.view_list_kp};
        SCREEN_TYPE[] screens = {SCREEN_TYPE.DENTIST, SCREEN_TYPE.KIDENY};
        for (int i = 0; i < 2; i++) {
            ImageView button = new ImageView(this);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setImageResource(icons[i]);
            button.setOnClickListener(screenClick(screens[i]));
            layoutFrame.addView(button, viewIndex++, new AbsoluteLayout.LayoutParams(w, h, bgPos[2][0] + w * i, top));
        }
    }

    /** On the blood-pressure main page of the dentist setup: the button to its menu page. */
    public void drawDentist() {
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.view_list_mode);
        button.setOnClickListener(screenClick(SCREEN_TYPE.KP_M));
        layoutFrame.addView(button, viewIndex++, contentCorner(1));
    }

    /** Low-battery mark of the mat, once per rebuild while the mat reports a low battery. */
    public void drawKsLowBat() {
        if (lowBatView != null && lowBatView.getParent() == layoutFrame) {
            return;
        }
        ImageView mark = new ImageView(this);
        mark.setImageResource(R.drawable.low_battery);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errDialog(POP.BAT_ERR.ordinal());
            }
        });
        lowBatView = mark;
        layoutFrame.addView(mark, viewIndex++, contentCorner(2));
    }

    /**
     * On the hospital result page a double tap on the result opens the manual weight entry;
     * single taps go on to the page.
     */
    public void drawDoubleChickKg() {
        View area = new View(this);
        area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                long now = SystemClock.uptimeMillis();
                if (now - lastDoubleCheckDown <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastDoubleCheckDown = 0;
                    errDialog(POP.HOSPITAL_DOUBLECLICK.ordinal());
                    return true;
                }
                lastDoubleCheckDown = now;
                return false;
            }
        });
        layoutFrame.addView(area, viewIndex++, new AbsoluteLayout.LayoutParams(listLength, listHight,
                bgPos[2][0], bgPos[2][1]));
    }

    /** The WeChat binding page of the chosen entry (ProductRef.pos). */
    public void webWechatView() {
        showWebPage(ProductRef.URL_PREFIX + "/wechat/bind");
    }

    /** The LINE binding page of the chosen entry (ProductRef.pos). */
    public void webLineView() {
        showWebPage(ProductRef.URL_PREFIX + "/line/bind");
    }

    private void showWebPage(String page) {
        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(Uri.parse(page).buildUpon()
                .appendQueryParameter("slot", String.valueOf(ProductRef.pos))
                .appendQueryParameter("user", String.valueOf(ProductRef.userId))
                .build().toString());
        layoutFrame.addView(web, viewIndex++, new AbsoluteLayout.LayoutParams(listLength, listHight,
                bgPos[2][0], bgPos[2][1]));
    }

    // ------------------------------------------------------------------------------------------
    // QR / barcode scan
    // ------------------------------------------------------------------------------------------

    /**
     * The scan page: the camera picture over the content area; the first code read becomes the
     * new user's id in the user dialog.
     */
    public void setCameraView() {
        stopCamera();
        cameraSurface = new CameraSurface();
        layoutFrame.addView(cameraSurface, viewIndex++, new AbsoluteLayout.LayoutParams(listLength, listHight,
                bgPos[2][0], bgPos[2][1]));
    }

    private void stopCamera() {
        if (cameraSurface != null) {
            cameraSurface.release();
            cameraSurface = null;
        }
    }

    void onCodeScanned(String code) {
        stopCamera();
        ProductRef.strFromBarcode = code;
        errDialog(POP.USERID_SETTING.ordinal());
    }

    private class CameraSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
        private Camera camera;
        private final ImageScanner scanner = new ImageScanner();
        private boolean found = false;

        CameraSurface() {
            super(UiListFrame.this);
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
            getHolder().addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                camera = null;
            }
            if (camera == null) {
                Toast.makeText(UiListFrame.this, R.string.camera_cannot_use, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "camera preview", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            release();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (found) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            Image image = new Image(size.width, size.height, "Y800");
            image.setData(data);
            if (scanner.scanImage(image) == 0) {
                return;
            }
            for (Symbol symbol : scanner.getResults()) {
                if (symbol.getData() != null && symbol.getData().length() > 0) {
                    found = true;
                    final String code = symbol.getData();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onCodeScanned(code);
                        }
                    });
                    return;
                }
            }
        }

        void release() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Sharing, speaking, dialogs
    // ------------------------------------------------------------------------------------------

    /** Checked contacts of the current user: the address of every slot whose box is ticked. */
    private ArrayList<String> checkedContacts(String[] select, String[] items) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < select.length && i < items.length; i++) {
            if (SharedPrefsUtil.getValue(this, select[i] + ProductRef.userId, false)) {
                String address = SharedPrefsUtil.getValue(this, items[i] + ProductRef.userId, null);
                if (address != null && address.trim().length() > 0) {
                    list.add(address.trim());
                }
            }
        }
        return list;
    }

    /**
     * Sends the shown result by SMS to the checked numbers, after the message is shown for
     * confirmation. Without a ready SIM card it says so; with no number checked it opens the SMS
     * list to pick some.
     */
    public void sendResultBySms() {
        if (!"Ready".equals(new SimCardCheck(this).getStatus())) {
            errDialog(POP.SIM_CARD_ERR.ordinal());
            return;
        }
        ProductRef.smsAdress = checkedContacts(SharedPrefsUtil.sms_select, SharedPrefsUtil.sms_items);
        if (ProductRef.smsAdress.isEmpty()) {
            goScreen(SCREEN_TYPE.RESULT_TO_SMS);
            return;
        }
        errDialog(POP.SEND_SMS.ordinal());
    }

    /**
     * Sends by e-mail to the checked addresses: type 0 the shown result as text (and marks the
     * record as mailed), type 1 a picture of the filtered trend. With no address checked it opens
     * the e-mail list to pick some.
     */
    public void sendResultByEmail(int type) {
        ArrayList<String> addresses = checkedContacts(SharedPrefsUtil.email_select, SharedPrefsUtil.email_items);
        if (addresses.isEmpty()) {
            goScreen(type == 0 ? SCREEN_TYPE.RESULT_TO_EMAIL : SCREEN_TYPE.EMAIL);
            return;
        }
        ProductRef.emailAdr = android.text.TextUtils.join(",", addresses);
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (type == 0) {
            ProductRef.email_message = new SendResult().getSmsString();
            mail.setType("text/plain");
            mail.putExtra(Intent.EXTRA_TEXT, ProductRef.email_message);
            ProductRef.INFO |= 0x02;
            new DataEdit(this).changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
        } else {
            ProductRef.email_message = "[" + ProductRef.userName + "]\n" + "EvvaVik wishes you the best of health.";
            mail.putExtra(Intent.EXTRA_TEXT, ProductRef.email_message);
            String picture = null;
            try {
                Bitmap shot = EvvaVikActivity.takeScreenShot(this);
                picture = MediaStore.Images.Media.insertImage(getContentResolver(), shot, "EvvaVik", ProductRef.userName);
            } catch (Exception e) {
                Log.e(TAG, "trend picture", e);
            }
            if (picture != null) {
                mail.setType("image/png");
                mail.putExtra(Intent.EXTRA_STREAM, Uri.parse(picture));
            } else {
                mail.setType("text/plain");
            }
        }
        if (mail.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(mail, getString(R.string.app_name)));
        } else {
            Toast.makeText(this, "No e-mail application", Toast.LENGTH_SHORT).show();
        }
    }

    /** Waits the given milliseconds on the calling thread. */
    public void delay(int ms) {
        if (ms > 0) {
            SystemClock.sleep(ms);
        }
    }

    /**
     * Speaks the current result (status VOICE_RESULT, or VOICE_RESULT_AGO for a stored one)
     * through the service, once per result: a new measurement, going back or opening the history
     * clears isSpeaking again. The wording is built on the worker thread, since it waits for the
     * previous voice to stop.
     */
    public void resultSpeaker(final STATUS status) throws RemoteException {
        if (isSpeaking) {
            return;
        }
        isSpeaking = true;
        final Messenger messenger = mServiceMessenger;
        Runnable speak = new Runnable() {
            @Override
            public void run() {
                try {
                    new SpeakVoice(UiListFrame.this).send(messenger, status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    isSpeaking = false;
                }
            }
        };
        if (mWorkerHandler != null) {
            mWorkerHandler.post(speak);
        } else {
            speak.run();
        }
    }

    /** Shows the POP dialog of that ordinal. */
    @Override
    public void errDialog(int err) {
        DialogSwitch.info((EvvaVikActivity) this, err);
    }

    // ------------------------------------------------------------------------------------------
    // BLE link watch
    // ------------------------------------------------------------------------------------------

    /**
     * The linked device's services are known: its characteristics are picked (the VScale's own,
     * else the bridge's) and its realtime task starts. type_mode 1 keeps the product's own
     * read/clear command (0 would force 0x66).
     */
    @Override
    protected void findBleFunction(Messenger serviceMgs, Message msg) throws RemoteException {
        if (serviceMgs == null || ProductRef.bleDevice == null || ProductRef.RealtimeTaskRun) {
            return;
        }
        serviceMgs.send(Message.obtain(null, STATUS.BLE_SET_RW_CHAR.ordinal(),
                "VScale".equals(ProductRef.bleDevice.getName()) ? SampleGattAttributes.VSCALE_CHARACTERISTIC_CONFIG
                        : SampleGattAttributes.EvvaVik_CHARACTERISTIC_CONFIG));
        ProductRef.RealtimeTaskRun = true;
        new BLE4STRealtimeTask1(this, serviceMgs, ProductRef.bleDevice, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Run 8 s after a link was started. If the device never came up the link is dropped, so the
     * next scan can try again, and a waiting dialog reports the failure; in hospital mode a link
     * that came up fixes the DCC unit to link with from now on.
     */
    protected Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            boolean up = ProductRef.BLEDeviceInit || ProductRef.RealtimeTaskRun;
            if (!up) {
                ProductRef.bleConnected = false;
                try {
                    if (mServiceMessenger != null) {
                        mServiceMessenger.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal()));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                btConnectHandler.post(EvvaVikActivity.btConnectErr);
            } else if (ProductRef.select_type == PID.HOSPITAL.ordinal() && ProductRef.bleDevice != null) {
                mPreviousDdcDeviceAddress = ProductRef.bleDevice.getAddress();
            }
        }
    };
}
