package evvavik.com.mainpage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;
import com.evvavik.dev.R;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvavik.Brightness;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.NameMask;
import evvavik.misc.RocID;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.NFC_Interface;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.KbDelete;
import evvavik.ui.delete.KdDelete;
import evvavik.ui.delete.KeDelete;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.delete.KpDelete;
import evvavik.ui.delete.KwDelete;
import evvavik.ui.history.DdcHistory;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbHistory;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KeHistory;
import evvavik.ui.history.KgHistory;
import evvavik.ui.history.KiHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KpHistory;
import evvavik.ui.history.KwHistory;
import evvavik.ui.measure.KbMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.KeMeasure;
import evvavik.ui.measure.KgMeasure;
import evvavik.ui.measure.KiMeasure;
import evvavik.ui.measure.KpMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.HospitalResult;
import evvavik.ui.result.KdResult;
import evvavik.ui.result.KeResult;
import evvavik.ui.result.KgResult;
import evvavik.ui.result.KiResult;
import evvavik.ui.result.KpResult;
import evvavik.ui.result.KsResult;
import evvavik.ui.result.ResultPage;
import evvavik.ui.save.KdSave;
import evvavik.ui.save.KeSave;
import evvavik.ui.save.KgSave;
import evvavik.ui.save.KiSave;
import evvavik.ui.save.KpSave;
import evvavik.ui.save.KsSave;
import evvavik.ui.save.SavePage;
import evvavik.ui.save.hospitalSave;
import evvavik.ui.transfer.AllTransfer;
import evvavik.ui.transfer.CardMakerTransfer;
import evvavik.ui.transfer.KbTransfer;
import evvavik.ui.transfer.KdBbtTransfer;
import evvavik.ui.transfer.KdCbtTransfer;
import evvavik.ui.transfer.KdTransfer;
import evvavik.ui.transfer.KeTransfer;
import evvavik.ui.transfer.KgTransfer;
import evvavik.ui.transfer.KiTransfer;
import evvavik.ui.transfer.KpTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.KbTrendWithMpa;
import evvavik.ui.trend.KdTrend;
import evvavik.ui.trend.KeTrend;
import evvavik.ui.trend.KgTrendWithMpa;
import evvavik.ui.trend.KiTrendWithMpa;
import evvavik.ui.trend.KpTrendWithMpa;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

/**
 * The main activity. It switches between the measure, result, history, trend, save, delete,
 * transfer and register pages and refreshes icons, user line and clock from backGroundHandler.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {

    private int background_id = 0;

    public static EvvaVikActivity activity;
    public static ViewPager historyVp;

    int strID, resID;
    private static Toast toast = null;

    private static AudioCmdTaskGrad mAudioCmdTaskGrad = null;

    public static final int READING_MODE_PEAKHOLD_4SEC = 0;
    public static final int READING_MODE_CLINICAL_2MIN = 1;

    private static long onStartAt;

    Tag tagFromIntent;
    private static long onDestroyAt;

    Intent intent;

    private CheckBox selectAll;
    private boolean selectAllValue;
    private ImageView adImage;
    private Timer matTimer;
    static SharedPreferences sharedPreferences;

    private static boolean dialogLowBAT = true;
    private static int nfc_value_pressure=0;

    static int preOrientation = -100;
    static int curOrientation = -100;

    private static final int REQUEST_CODE_PERMISSION = 300;

    private Rect avgRcct, stopRcct, modeRcct, emailRcct, smsRcct;
    private Rect result_Bt1, result_Bt2, result_Bt3;
    /**
     * A cached pool creates threads on demand and reuses idle ones. It is static and shared by all
     * instances.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    /**
     * If Bluetooth is off, any open dialog is cancelled and nothing else happens. Otherwise the
     * failure alert is shown only when a dialog is already open and no BLE link exists.
     */
    public static Runnable btConnectErr = new Runnable() {
        @Override
        public void run() {
            if (!MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
                MyDialog.cancel();
                return;
            }
            if (!ProductRef.bleConnected) {
                if (MyDialog.dialog == null) {
                    return;
                }
                // The alert touches views, so it is run through the activity's UI thread. This
                // relies on the static activity field having been set.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 0);
                    }
                });
            }
        }
    };

    /**
     * Starts automatic measuring once the BLE link is up.
     */
    public static Runnable btConnectSuccess = new Runnable() {
        public void run() {
            MATAutomaticallyMeasuring();
        }
    };

    // 1 while the dentist layout is shown on the KP main page
    int j = 0;
    int sleepCount = 0;
    int close = 0;
    int memorycount = 0;

    Brightness bright = new Brightness(this);

    boolean chickLangDate = false;
    boolean fityRestart = false;


    public MediaPlayer mediaPlayer = new MediaPlayer();

    private Context context = this;
    private Handler handler2 = new Handler();

    private Handler handler = new Handler();
    private Handler handler_matd = new Handler();
    private Handler handler_mat_bat = new Handler();
    private Handler handler_mat_bt_err = new Handler();

    int NFC_CMD = 0;

    public int result_count = 0;

    private boolean doDrawing = false;
    // Refreshes the screen; the measure icon is dimmed (alpha 100) while its device is not available
    private Handler backGroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Permission is requested on every refresh while a USB device is attached and no
            // connection is in progress.
            if (UsbRef.isUsbDeviceAttached) {
                if (!UsbRef.isConnecting) {
                    UsbRef.requestPermission();
                }
            }

            // Layout is rebuilt only when the screen type changed or a refresh was requested, or
            // when the product screen shows a background other than main_bg. If changContext
            // returns false the handler returns before pre_screen_type and refashScreen are
            // updated, so the next message tries again.
            if ((ProductRef.pre_screen_type == ProductRef.screen_type) && !ProductRef.refashScreen) {
                if ((ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) && (background_id != R.drawable.main_bg)) {
                    if (false == changContext(ProductRef.screen_type)) {
                        return;
                    }
                    ProductRef.pre_screen_type = ProductRef.screen_type;
                }
            } else {
                setTitleBar();

                if (false == changContext(ProductRef.screen_type)) {
                    return;
                }
                ProductRef.pre_screen_type = ProductRef.screen_type;
            }

            try {
                // An out-of-range select_type throws here and is swallowed by the catch below.
                // prePID is then not updated for this pass.
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                        if(SharedPrefsUtil.LOWBAT){
                            drawKsLowBat();
                        }

                        if(ProductRef.curPID == PID.KP){

                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){

                                if(SharedPrefsUtil.KPCID2.equals("dentist") || SharedPrefsUtil.KPCID2.equals("Jiamei")){

                                    // drawDentist runs once per visit to the main page. j goes
                                    // back to 0 when another screen is shown, so the dentist
                                    // layout is redrawn on return.
                                    if(j == 0){
                                        changContext(ProductRef.screen_type);
                                        drawDentist();
                                        j = 1;
                                    }
                                }

                                // This branch only brightens the icon. Dimming for KP happens in
                                // the else branch, when KP is not the current device.
                                if(!SharedPrefsUtil.isTouchingViewMeasureIcon && ProductRef.bleConnected){
                                    mainViewImg[0].getDrawable().setAlpha(255);
                                    mainViewImg[0].invalidate();
                                }
                            }else{
                                j = 0;

                                if((ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) && ProductRef.bleConnected){
                                    mainBarViewImg[0].getDrawable().setAlpha(255);
                                    mainBarViewImg[0].invalidate();
                                }
                            }
                        }else{
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){
                                // Once KP is no longer the current device, the dentist layout is
                                // torn down. KPCID2 is set to a single space so the
                                // "dentist"/"Jiamei" checks fail until it is set again.
                                if(j == 1){
                                    j = 0;
                                    SharedPrefsUtil.KPCID2 = " ";
                                    changContext(ProductRef.screen_type);
                                }
                                // The icons are dimmed unless a BLE device is connected and curPID
                                // is set. They are left alone while the measure icon is being
                                // touched.
                                if(!SharedPrefsUtil.isTouchingViewMeasureIcon && !(ProductRef.bleConnected && ProductRef.curPID != PID.NULL)) {
                                    mainViewImg[0].getDrawable().setAlpha(100);
                                    mainViewImg[0].invalidate();
                                    mainBarViewImg[0].getDrawable().setAlpha(100);
                                    mainBarViewImg[0].invalidate();
                                }
                            }else{
                                mainBarViewImg[0].getDrawable().setAlpha(100);
                                mainBarViewImg[0].invalidate();
                            }
                        }
                        break;
                    case KB:

                        if(ProductRef.curPID == PID.KB){
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){
                                mainViewImg[0].getDrawable().setAlpha(255);
                                mainViewImg[0].invalidate();
                            }else {
                                mainBarViewImg[0].getDrawable().setAlpha(255);
                                mainBarViewImg[0].invalidate();
                            }
                        }else{
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){
                                mainViewImg[0].getDrawable().setAlpha(100);
                                mainViewImg[0].invalidate();
                            }else{
                                mainBarViewImg[0].getDrawable().setAlpha(100);
                                mainBarViewImg[0].invalidate();
                            }
                        }

                        break;
                    case KI:

                        if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                            // A plugged headset alone is enough to enable the KI icon, even with
                            // no current device.
                            if(ProductRef.headsetPlugged || ProductRef.curPID == PID.KI){
                                mainViewImg[0].getDrawable().setAlpha(255);
                                mainViewImg[0].invalidate();
                            }else{
                                mainViewImg[0].getDrawable().setAlpha(100);
                                mainViewImg[0].invalidate();
                            }
                        }else{
                            if(!ProductRef.headsetPlugged && ProductRef.curPID != PID.KI) {
                                mainBarViewImg[0].getDrawable().setAlpha(100);
                                mainBarViewImg[0].invalidate();
                            }else{
                                mainBarViewImg[0].getDrawable().setAlpha(255);
                                mainBarViewImg[0].invalidate();
                            }
                        }
                        break;
                    case KD:

                        // The KD icon is full only for DTT or CBT products, with a headset plugged
                        // or KD current, and a known device name. Every other combination dims it.
                        if ((KdRef.PRODUCT.DTT == KdRef.getProduct() || KdRef.PRODUCT.CBT == KdRef.getProduct())
                                && (ProductRef.headsetPlugged || ProductRef.curPID == PID.KD)
                                && ProductRef.deviceName != null) {
                            if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(255);
                                mainViewImg[0].invalidate();
                            } else {
                                mainBarViewImg[0].getDrawable().setAlpha(255);
                                mainBarViewImg[0].invalidate();
                            }
                        } else {
                            if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(100);
                                mainViewImg[0].invalidate();
                            } else {
                                mainBarViewImg[0].getDrawable().setAlpha(100);
                                mainBarViewImg[0].invalidate();
                            }
                        }

                        break;
                    case OUWATCH:
                        if(ProductRef.curPID == PID.OUWATCH){
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){
                                mainViewImg[0].getDrawable().setAlpha(255);
                                mainViewImg[0].invalidate();
                            }else{
                                mainBarViewImg[0].getDrawable().setAlpha(255);
                                mainBarViewImg[0].invalidate();
                            }
                        }else{
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){
                                mainViewImg[0].getDrawable().setAlpha(100);
                                mainViewImg[0].invalidate();
                            }else{
                                mainBarViewImg[0].getDrawable().setAlpha(100);
                                mainBarViewImg[0].invalidate();
                            }
                        }
                        break;

                    default:
                        break;
                }

                // Recorded after the icon update so the next pass can compare against it.
                ProductRef.prePID = ProductRef.curPID;
            } catch (Exception e) {

            }

            try {
                if (ProductRef.select_type == PID.HOSPITAL.ordinal()) {
                    // IDs of six characters or fewer leave the name line unchanged.
                    if (ProductRef.userIdstr.length() > 6) {
                        int version;
                        // The history-to-result screen uses the version stored with the data.
                        // Every other screen uses the current version.
                        if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type)
                            version = HospitalRef.getDataVersion();
                        else
                            version = HospitalRef.getVersion();
                        // Version 1, or card type 1 under version 3, shows a masked name and ID.
                        // Version 2, or card type 2 under version 3, shows both as stored. Any
                        // other version leaves the text as it was.
                        if (version == 1 || ((HospitalRef.getVersion() == 3) && (HospitalRef.getCardType() == 1))) {
                            userNameTextview.setText(new NameMask(ProductRef.userName).toString() + "\n" + new RocID(ProductRef.userIdstr).MaskString());
                        } else if (version == 2 || ((HospitalRef.getVersion() == 3) && (HospitalRef.getCardType() == 2))) {
                            userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
                        }
                        userNameTextview.invalidate();
                    }
                } else {
                    if (userNameTextview != null) {
                        // userId is zero-based and shown one-based, so userId 0 with name "Ann"
                        // gives "(1) Ann".
                        String name = "(" + (ProductRef.userId + 1) + ") " + ProductRef.userName;

                        // Layout and language are reapplied only when the shown user line differs,
                        // not on every refresh.
                        if (!userNameTextview.getText().equals(name)) {

                            changContext(ProductRef.screen_type);
                            chickLang();

                            userNameTextview.setText(name);
                            userNameTextview.invalidate();
                        }
                    }
                }
            } catch (Exception e) {

            }

            Date date = new Date();

            if (timeTextview != null) {
                // The text is set only when the formatted time differs, so repeated messages
                // within the same minute or second do not redraw it.
                if (!timeTextview.getText().equals(ProductRef.myFmtTime.format(date))) {
                    timeTextview.setText(ProductRef.myFmtTime.format(date));
                    timeTextview.invalidate();
                }
            }
            if (dateTextview != null) {
                if (!dateTextview.getText().equals(ProductRef.myFmtDate.format(date))) {
                    dateTextview.setText(ProductRef.myFmtDate.format(date));
                    dateTextview.invalidate();
                }
            }

            if (ProductRef.screen_type == SCREEN_TYPE.REG_PAGE.ordinal()) {

                if (ProductRef.getRegAcount) {
                    // Indices 0 to 4 stand for first name, last name, country, product model and
                    // purchase. The button is enabled only when all five are stored and the
                    // account flag is set.
                    boolean[] checkRegStatus = new boolean[5];
                    checkRegStatus[0] = SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_FIRST_NAME, null) != null;
                    checkRegStatus[1] = SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_LAST_NAME, null) != null;
                    checkRegStatus[2] = SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_COUNTRY, null) != null;
                    checkRegStatus[3] = SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_PRODUCT_MODEL, null) != null;
                    checkRegStatus[4] = SharedPrefsUtil.getValue(getApplicationContext(), SharedPrefsUtil.REG_PURCHASE, null) != null;

                    if (checkRegStatus[0] & checkRegStatus[1] & checkRegStatus[2] & checkRegStatus[3] & checkRegStatus[4]) {
                        mainImgButton.getDrawable().setAlpha(255);
                        mainImgButton.setClickable(true);
                    } else {
                        mainImgButton.getDrawable().setAlpha(100);
                        mainImgButton.setClickable(false);
                    }
                } else {
                    mainImgButton.getDrawable().setAlpha(100);
                    mainImgButton.setClickable(false);
                }
                mainImgButton.invalidate();

            } else if (ProductRef.screen_type == SCREEN_TYPE.PRIVACY_PAGE.ordinal()) {
                // On the privacy page the button stays disabled and dimmed until agreement is
                // recorded.
                if (ProductRef.RegAgree) {
                    mainImgButton.getDrawable().setAlpha(255);
                    mainImgButton.setClickable(true);
                } else {
                    mainImgButton.getDrawable().setAlpha(100);
                    mainImgButton.setClickable(false);
                }
                mainImgButton.invalidate();
            }

            // Reached only when the handler runs to the end. An early return keeps refashScreen
            // set, so the forced refresh is repeated.
            ProductRef.refashScreen = false;
        }
    };

    private DeletePage deletePage = null;
    /**
     * Pages are chosen by position. A null entry marks a position with no delete page.
     */
    private final DeletePage[] Page_delete = {
            new KpDelete(this),
            new KdDelete(this),
            new KgDelete(this),
            null,
            new KiDelete(this),
            new KeDelete(this),
            null,
            new KbDelete(this),
            new KwDelete(this), };

    private SavePage savePage = null;
    /**
     * Position 9 holds the hospital save page. Positions 3, 6 and 8 have none.
     */
    private final SavePage[] Page_save = {
            new KpSave(this),
            new KdSave(this),
            new KgSave(this),
            null,
            new KiSave(this),
            new KeSave(this),
            null,
            new KsSave(this),
            null,
            new hospitalSave(this), };

    private TrendPage trendPage = null;
    private final TrendPage[] Page_trend = {
            new KpTrendWithMpa(),
            new KdTrend(),
            new KgTrendWithMpa(),
            null,
            new KiTrendWithMpa(),
            new KeTrend(),
            null,
            new KbTrendWithMpa(),
            new KwTrend(), };

    private RegisterPage registerPage = null;

    private TransferPage transferPage = null;
    /**
     * Position 8 transfers all data and position 9 is the card maker. Positions 3 and 6 have no
     * transfer page.
     */
    private final TransferPage[] Page_transfer = {
            new KpTransfer(),
            new KdTransfer(),
            new KgTransfer(),
            null,
            new KiTransfer(),
            new KeTransfer(),
            null,
            new KbTransfer(),
            new AllTransfer(),
            new CardMakerTransfer(), };

    /**
     * All ten positions map to a KD transfer page. Only position 2 (CBT) and position 9 (BBT)
     * differ from the plain one.
     */
    private final TransferPage[] KD_Page_transfer = {
            new KdTransfer(),
            new KdTransfer(),
            new KdCbtTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdTransfer(),
            new KdBbtTransfer(), };

    private MeasurePage measurePage = null;
    /**
     * Only eight entries exist, so positions 8 and 9 lie outside this array.
     */
    private final MeasurePage[] Page_measure = {
            new KpMeasure(this),
            new KdMeasure(this),
            new KgMeasure(this),
            null,
            new KiMeasure(this),
            new KeMeasure(this),
            null,
            new KbMeasure(this), };

    private ResultPage resultPage = null;
    /**
     * Positions 6 and 8 reuse the KP and KD result pages. Position 3 has none.
     */
    private final ResultPage[] Page_result = {
            new KpResult(this),
            new KdResult(this),
            new KgResult(this),
            null,
            new KiResult(this),
            new KeResult(this),
            new KpResult(this),
            new KsResult(this),
            new KdResult(this) ,
            new HospitalResult(this), };

    private HistoryPage historyPage = null;
    /**
     * Position 6 has a history page but no delete, trend or measure page. Position 9 holds
     * DdcHistory.
     */
    private final HistoryPage[] Page_history = {
            new KpHistory(this),
            new KdHistory(this),
            new KgHistory(this),
            null,
            new KiHistory(this),
            new KeHistory(this),
            new KlHistory(this),
            new KbHistory(this),
            new KwHistory(this),
            new DdcHistory(this), };

}
