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
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import evvavik.COMMAND;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.com.cloud.ConnectServer;
import evvavik.kb.KbRef;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.misc.SaveFile;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.POP;
import evvavik.ui.history.KbFilterHistory;
import evvavik.ui.history.KdFilterHistory;
import evvavik.ui.history.KeFilterHistory;
import evvavik.ui.history.KgFilterHistory;
import evvavik.ui.history.KiFiltetHistory;
import evvavik.ui.history.KpFilterHistory;
import evvavik.ui.history.KwFilterHistory;
import evvavik.ui.language.OtherLangItem;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.AbsoluteLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import nfc.com.NfcATagFn;
import evvavik.STATUS;
import evvavik.bar.InductTitle;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.nfc.NDEFReadTask;
import evvavik.com.nfc.NFCAReadTask;
import evvavik.com.nfc.NFCVReadTask;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.ST_NFCCommand;
import evvavik.com.usb.UsbReader;
import evvavik.kp.KP_Who;
import evvavik.ou21010518.SurfaceDrawThread;
import evvavik.pub.BLE_SET;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import evvavik.TREND_TYPE;
import evvavik.bar.AutoTestMsg;
import evvavik.ke.KeRef;
import evvavik.kg.KG_ACPC;
import evvavik.kg.KG_Code;
import evvavik.ki.KiRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.KL_MAIN;
import evvavik.pub.Privacy;
import evvavik.ui.delete.KdNfcBathDelete;
import evvavik.ui.history.AvgHistory;
import evvavik.ui.history.KdBbtFilterHistory;
import evvavik.ui.history.KdBbtHistory;
import evvavik.ui.history.KdNfcBathFilterHistory;
import evvavik.ui.history.KdNfcBathHistory;
import evvavik.ui.history.MatHistoryDay;
import evvavik.ui.measure.KdDttMeasure;
import evvavik.ui.result.AvgResult;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.result.KdNfcBathResult;
import evvavik.ui.save.FilterPgae;
import evvavik.ui.transfer.KdDttTransfer;
import evvavik.ui.transfer.KdNfcModeTransfer;
import evvavik.ui.transfer.KdNfcTransfer;
import evvavik.ui.transfer.KpDentistTransfer;
import evvavik.ui.transfer.KpKidenyTransfer;
import evvavik.ui.trend.KdBbtTrendWithMpa;
import evvavik.ui.trend.KdCbtTrendWithMpa;
import evvavik.ui.trend.KdNfcBathTrendWithMpa;
import evvavik.ui.trend.KdRFCTrendWithMpa;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.achartengine.ChartFactory;
import evvavik.CMD_STATUS;
import evvavik.kd.KdFunc;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.kp.KpFunc;
import evvavik.misc.DataEdit;
import evvavik.pub.Email;
import evvavik.pub.LINE;
import evvavik.pub.Notification;
import evvavik.pub.SMS;
import evvavik.pub.UserId;
import evvavik.pub.WECHAT;
import evvavik.ui.language.Language;
import evvavik.ui.language.Language_Other;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import evvavik.LANGUAGE;
import evvavik.pub.DialogSwitch;
import evvavik.ui.language.LangIndexDownloadTask;
import android.app.Fragment;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import java.io.File;
import java.text.SimpleDateFormat;

/**
 * The main activity. It switches between the measure, result, history, trend, save, delete,
 * transfer and register pages and refreshes icons, user line and clock from backGroundHandler.
 *
 * One activity hosts every product screen; changContext tears down and rebuilds the views on each
 * switch.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {

    /**
     * Drawable that changContext last set as the frame background. When the screen type is
     * unchanged, backGroundHandler still rebuilds the PRODUCT screen if this is not main_bg.
     */
    private int background_id = 0;

    /**
     * Last instance created, set first thing in onCreate. The static runnables,
     * MATAutomaticallyMeasuring and the exit timer in onDestroy reach the activity through it, so
     * they act on whichever instance was created most recently.
     */
    public static EvvaVikActivity activity;
    /**
     * Pager for the HISTORY_DAY screen; changContext creates a new one and hands it the
     * MatHistoryDay page views each time that screen is built.
     */
    public static ViewPager historyVp;

    /**
     * String and drawable ids chosen by bleConnectRotate from the connected device's name. A name
     * whose prefix or model matches no case leaves both at their previous values, and resID is
     * then still handed to Evvavik.setRotate.
     */
    int strID, resID;
    /**
     * The one toast reused by makeTextAndShow, so a new message replaces the text of the toast on
     * screen instead of queueing another.
     */
    private static Toast toast = null;

    /**
     * Audio command task most recently started by update, dataEncoderFunction or readTime; each
     * send creates a new task and overwrites this field.
     */
    private static AudioCmdTaskGrad mAudioCmdTaskGrad = null;

    public static final int READING_MODE_PEAKHOLD_4SEC = 0;
    public static final int READING_MODE_CLINICAL_2MIN = 1;

    /**
     * Time of the last onStart on API 26 and later, compared with onDestroyAt by the exit timer
     * that onDestroy schedules 3 seconds ahead.
     */
    private static long onStartAt;

    /**
     * Tag from the last NFC-V intent; the byte[] overload of nfcvIntent, used for USB reads, sends
     * its system-info command to this stored tag.
     */
    Tag tagFromIntent;
    /**
     * Time of the last onDestroy on API 26 and later. With onStartAt 1000 and onDestroyAt 5000 the
     * difference is -4000, so the timer ends the process; a new onStart at 6000 gives +1000 and
     * keeps it alive.
     */
    private static long onDestroyAt;

    Intent intent;

    /**
     * Select-all checkbox of the current list title row; changContext finds it again each time it
     * inflates a title that has one.
     */
    private CheckBox selectAll;
    /**
     * Last select-all state applied. Listeners skip a change equal to it, so checkSelectAll can
     * set the box to match the rows without the listener then rewriting every row.
     */
    private boolean selectAllValue;
    private ImageView adImage;
    /**
     * Timer created in onCreate whose 1-second task feeds matSendTimeHandler; onDestroy cancels
     * it.
     */
    private Timer matTimer;
    /**
     * The "data" preferences file, opened in onCreate and again in MATAutomaticallyMeasuring. It
     * is static so the static sendUnNetworkMsg task can read the paired notification credentials.
     */
    static SharedPreferences sharedPreferences;

    private static boolean dialogLowBAT = true;
    /**
     * Pressure seen on the previous busIdelFunction call during a KP NFC measurement; a change
     * from it resets ProductRef.noDataTime.
     */
    private static int nfc_value_pressure=0;

    static int preOrientation = -100;
    static int curOrientation = -100;

    /**
     * Permission request code; onCreate passes the same value 300 as a literal.
     */
    private static final int REQUEST_CODE_PERMISSION = 300;

    /**
     * Touch areas returned by the measure, result and average pages in changContext. onTouchEvent
     * tests the touch point against them and checks for null first, since each stays null until
     * its screen has been built.
     */
    private Rect avgRcct, stopRcct, modeRcct, emailRcct, smsRcct;
    private Rect result_Bt1, result_Bt2, result_Bt3;
    /**
     * Cached thread pool for audio command tasks, so several commands can run at once instead of
     * waiting in line on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * NFC foreground-dispatch setup filled in onResume; onPause fetches the adapter again if it is
     * still null.
     */
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    /**
     * Reports a Bluetooth link failure. With the adapter off it only closes the dialog; with the
     * adapter on and no link it shows the link-fail alert, but only when a dialog is already open,
     * and posts it through runOnUiThread so it can be run from any thread.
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
     * Starts a measurement after a successful connection; all the checks live in
     * MATAutomaticallyMeasuring.
     */
    public static Runnable btConnectSuccess = new Runnable() {
        public void run() {
            MATAutomaticallyMeasuring();
        }
    };

    // 1 while the dentist layout is shown on the KP main page
    int j = 0;
    /**
     * changContext reapplies the stored screen brightness and sets this back to 0 when it equals
     * 30.
     */
    int sleepCount = 0;
    /**
     * Stop flag for the update runnable: 0 lets it keep reporting progress and re-reading lost
     * records, 1 ends that. dataEncoderFunction sets it to 0 when a memory read starts.
     */
    int close = 0;
    /**
     * Re-read commands sent by update, two per lost record. update halves it when judging whether
     * the read is complete, and resets it to 0 after the transfer ends.
     */
    int memorycount = 0;

    Brightness bright = new Brightness(this);

    boolean chickLangDate = false;
    boolean fityRestart = false;


    /**
     * Alarm player; isPlayMusic releases and replaces it on each call and onDestroy releases it.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();

    private Context context = this;
    /**
     * Main-thread handler that runs the memory progress runnable and the pairing polling
     * runnables.
     */
    private Handler handler2 = new Handler();

    /**
     * Receives the success or failure runnable posted from the waitRecord background task, which
     * moves the pairing outcome onto the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Shows the mat error dialog for Notify.
     */
    private Handler handler_matd = new Handler();
    private Handler handler_mat_bat = new Handler();
    private Handler handler_mat_bt_err = new Handler();

    int NFC_CMD = 0;

    public int result_count = 0;

    /**
     * Set while doDraw is inside its body; together with synchronized it makes an overlapping call
     * return at once.
     */
    private boolean doDrawing = false;
    // Refreshes the screen; the measure icon is dimmed (alpha 100) while its device is not available
    private Handler backGroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While a USB device is attached and no connection is in progress, permission is
            // requested again on every tick until the connection starts.
            if (UsbRef.isUsbDeviceAttached) {
                if (!UsbRef.isConnecting) {
                    UsbRef.requestPermission();
                }
            }

            // An unchanged screen with no refresh request rebuilds only the PRODUCT screen, and
            // only when the frame does not show main_bg. A changed screen or a pending refresh
            // rebuilds whatever screen is current.
            if ((ProductRef.pre_screen_type == ProductRef.screen_type) && !ProductRef.refashScreen) {
                if ((ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) && (background_id != R.drawable.main_bg)) {
                    // A false result means a layout table lookup failed and left refashScreen set;
                    // returning here skips the reset at the end of this method, so the next tick
                    // tries again.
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
                // Recorded only after a successful rebuild, so doDraw keeps skipping page drawing
                // until the views for this screen exist.
                ProductRef.pre_screen_type = ProductRef.screen_type;
            }

            try {
                // Icon brightness per product: 255 when that product's device can be used, 100
                // otherwise. Any exception here, such as icon views not built for this screen, is
                // ignored so the user line and clock below still refresh.
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                        // The low-battery overlay is redrawn on every tick while the flag is set.
                        if(SharedPrefsUtil.LOWBAT){
                            drawKsLowBat();
                        }

                        if(ProductRef.curPID == PID.KP){

                            // arg1 is the screen type doDraw captured when it posted this message;
                            // MAIN updates mainViewImg, every other screen updates mainBarViewImg.
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){

                                // The KPCID2 values "dentist" and "Jiamei" switch the KP main page
                                // to the dentist layout.
                                if(SharedPrefsUtil.KPCID2.equals("dentist") || SharedPrefsUtil.KPCID2.equals("Jiamei")){

                                    // Only the first MAIN tick rebuilds and draws the dentist
                                    // layout; later ticks see j equal to 1 and skip it.
                                    if(j == 0){
                                        changContext(ProductRef.screen_type);
                                        drawDentist();
                                        j = 1;
                                    }
                                }

                                // The icon is brightened only while the user is not touching it
                                // and a BLE link is up.
                                if(!SharedPrefsUtil.isTouchingViewMeasureIcon && ProductRef.bleConnected){
                                    mainViewImg[0].getDrawable().setAlpha(255);
                                    mainViewImg[0].invalidate();
                                }
                            }else{
                                // Leaving MAIN resets j, so the dentist layout is drawn again the
                                // next time MAIN is shown.
                                j = 0;

                                if((ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) && ProductRef.bleConnected){
                                    mainBarViewImg[0].getDrawable().setAlpha(255);
                                    mainBarViewImg[0].invalidate();
                                }
                            }
                        }else{
                            if(msg.arg1 == SCREEN_TYPE.MAIN.ordinal()){
                                // Another device took over while the dentist layout was shown, so
                                // KPCID2 is blanked and the screen rebuilt in the normal layout.
                                if(j == 1){
                                    j = 0;
                                    SharedPrefsUtil.KPCID2 = " ";
                                    changContext(ProductRef.screen_type);
                                }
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

                        // KB is bright only while the current product is KB.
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

                        // KI counts as available with a plugged headset or a KI connection; either
                        // one brightens the icon.
                        if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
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

                        // KD is bright only when all three hold: the product is DTT or CBT, a
                        // headset or KD connection exists, and a device name is known.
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

                // Records which product this tick saw.
                ProductRef.prePID = ProductRef.curPID;
            } catch (Exception e) {

            }

            try {
                // HOSPITAL shows the patient name and ID only once the ID string is longer than 6
                // characters.
                if (ProductRef.select_type == PID.HOSPITAL.ordinal()) {
                    if (ProductRef.userIdstr.length() > 6) {
                        int version;
                        // A record opened from history keeps the version stored with its data;
                        // every other screen uses the current version.
                        if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type)
                            version = HospitalRef.getDataVersion();
                        else
                            version = HospitalRef.getVersion();
                        // Version 1, or version 3 with card type 1, shows the name and ID masked;
                        // version 2, or version 3 with card type 2, shows them as stored. Both
                        // version 3 checks read the current version, even on HISTORY_TO_RESULT.
                        if (version == 1 || ((HospitalRef.getVersion() == 3) && (HospitalRef.getCardType() == 1))) {
                            userNameTextview.setText(new NameMask(ProductRef.userName).toString() + "\n" + new RocID(ProductRef.userIdstr).MaskString());
                        } else if (version == 2 || ((HospitalRef.getVersion() == 3) && (HospitalRef.getCardType() == 2))) {
                            userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
                        }
                        userNameTextview.invalidate();
                    }
                } else {
                    if (userNameTextview != null) {
                        // Users are numbered from 1 on screen, so userId 2 gives the prefix "(3)
                        // ".
                        String name = "(" + (ProductRef.userId + 1) + ") " + ProductRef.userName;

                        // A different user line means the user changed, so the screen is rebuilt
                        // and the language rechecked before the new line is written.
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

            // Time and date are rewritten only when their formatted text changes, so most ticks
            // skip the invalidate.
            Date date = new Date();

            if (timeTextview != null) {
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

            // On the register page the main button is enabled only when registration is allowed
            // and all five registration values are stored; any missing value dims it and makes it
            // unclickable.
            if (ProductRef.screen_type == SCREEN_TYPE.REG_PAGE.ordinal()) {

                if (ProductRef.getRegAcount) {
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
                // On the privacy page the main button follows the agreement flag.
                if (ProductRef.RegAgree) {
                    mainImgButton.getDrawable().setAlpha(255);
                    mainImgButton.setClickable(true);
                } else {
                    mainImgButton.getDrawable().setAlpha(100);
                    mainImgButton.setClickable(false);
                }
                mainImgButton.invalidate();
            }

            // Cleared only after a full pass; the early returns above leave a refresh request
            // standing for the next tick.
            ProductRef.refashScreen = false;
        }
    };

    /**
     * Current delete page; changContext takes it from Page_delete, or builds a KdNfcBathDelete for
     * the KD NFC bath product.
     */
    private DeletePage deletePage = null;
    /**
     * The page tables below are indexed by ProductRef.select_type, the PID ordinal. A null entry
     * means that product has no such page, and each table has its own length.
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
     * A null save page is caught in initData, which requests another rebuild instead of loading
     * data.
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
    /**
     * Used for products other than KD; changContext builds KD trend pages itself.
     */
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
     * Consulted for products without their own case in changContext, and for KIDENY and DENTIST
     * before those overwrite it.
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
     * One KD transfer page per slot; only the entries at index 2 and 9 use other classes.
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
     * Only the first eight PID ordinals have entries, and changContext replaces the KD entry with
     * a new page each time.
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
     * Entries 6 and 8 reuse the KP and KD result classes. For OUWATCH, changContext indexes this
     * table with the ordinal of the product KwRef reports.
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
     * Used on the HISTORY screens. FILTER_HISTORY uses Page_Filter_history, and KD ambient mode
     * and the KD BBT and NFC bath products get pages built in changContext.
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
    private final HistoryPage[] Page_Filter_history = new HistoryPage[]{
            new KpFilterHistory(this), new KdFilterHistory(this), new KgFilterHistory(this),
            null, new KiFiltetHistory(this), new KeFilterHistory(this), new KlHistory(this),
            new KbFilterHistory(this), new KwFilterHistory(this)};
    /**
     * Title and mode icons in pairs: bmi_history_switch n picks entries 2n and 2n+1. For example 1
     * gives view_fat and view_visfat and 3 gives view_muscle and view_bmr, so valid values are 0
     * to 3.
     */
    private final int[] bmi_history_icon = new int[]{
            R.drawable.view_weight, R.drawable.view_bmi, R.drawable.view_fat,
            R.drawable.view_visfat, R.drawable.view_bone, R.drawable.view_water,
            R.drawable.view_muscle, R.drawable.view_bmr};


    Boolean readMemStatus = false;

    /**
     * Language chosen for download; onListItemClick and getSDPath fill its name, URL and type
     * before opening the download dialog.
     */
    public OtherLangItem itemLanguage = new OtherLangItem();

    // Select or clear every row of the result list at once
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // A change equal to selectAllValue comes from checkSelectAll matching the box to the
            // rows, and is ignored.
            if (button.getId() == R.id.checkBoxAll && isChecked != selectAllValue) {
                selectAllValue = isChecked;
                for (int index = 0; index < ProductRef.resultDataAdpter.getCount(); index++) {
                    ProductRef.isSelected.put(index, isChecked);
                }
                // Setting the adapter again redraws the rows with the new selection.
                setListAdapter(ProductRef.resultDataAdpter);
            }
        }
    };

    /**
     * Stores the paired credentials under keys ending in slot and user. For example pos 2 and
     * userId 0 give "NOTIFI_ID20", the same keys sendNotifiMsg and sendUnNetworkMsg read.
     */
    private Runnable success = new Runnable() {
        @Override
        public void run() {
            sharedPreferences.edit()
                    .putString("NOTIFI_ID" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.ID)
                    .putString("NOTIFI_SECRET" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.secret)
                    .putString("NOTIFI_NAME" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.sourceName).apply();
            // The ID is cleared so the next pairing starts empty.
            SharedPrefsUtil.ID = "";
            MyDialog.getResultSuccessfully("Pairing\nSuccessful!");
        }
    };

    private Runnable failure = new Runnable() {
        @Override
        public void run() {
            MyDialog.getResultSuccessfully("Pairing\nFailed!");
        }
    };

    /**
     * Opens the progress dialog for a pairing read, then starts polling failNumber after 1 second.
     */
    private Runnable waitReaback = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.PROGRESS_BAR2.ordinal());
            handler2.removeCallbacks(waitReaback);
            handler2.postDelayed(failNumber, 1000L);
        }
    };

    // Polls every second until the server reports an unknown number
    private Runnable failNumber = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared for the next pairing, and polling ends here because nothing is
            // rescheduled.
            if (SharedPrefsUtil.status404) {
                SharedPrefsUtil.status404 = false;
                MyDialog.setProgressPercent("fail number!");
            } else {
                // Removing before posting keeps a single pending poll.
                handler2.removeCallbacks(failNumber);
                handler2.postDelayed(failNumber, 1000L);
            }
        }
    };

    // Shows memory read progress and re-requests records that were lost during transfer
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            // Keeps running while records remain and the read is not closed, rescheduling itself
            // every 100 ms.
            if (SharedPrefsUtil.READDTT <= SharedPrefsUtil.ALLMEMORY && close == 0) {
                MyDialog.setProgressPercent("Read..." + SharedPrefsUtil.READDTT + "/" + SharedPrefsUtil.ALLMEMORY);
                handler2.postDelayed(this, 100L);
                // LOSTMEMORY slots 0 to 8 hold records still to be re-read; slot 9 carries the
                // record number for the command being sent.
                for (int index = 0; index < 9; index++) {
                    if (SharedPrefsUtil.LOSTMEMORY[index] != 0) {
                        SharedPrefsUtil.READBACKLOST = 1;
                        // Each lost record is requested twice, each send first waiting up to 2 s
                        // for the previous reply and adding 1 to memorycount.
                        for (int attempt = 0; attempt < 2; attempt++) {
                            SharedPrefsUtil.WAIT50 = 1;
                            long deadline = System.currentTimeMillis() + 2000L;
                            // Wait up to 2 seconds for the previous response
                            while (SharedPrefsUtil.FIRST50 == 0 && System.currentTimeMillis() <= deadline) {}
                            SharedPrefsUtil.FIRST50 = 0;
                            COMMAND command = COMMAND.ReadspecificMemory;
                            SharedPrefsUtil.LOSTMEMORY[9] = SharedPrefsUtil.LOSTMEMORY[index];
                            mAudioCmdTaskGrad = new AudioCmdTaskGrad(context, getResources(),
                                    (AudioManager) getSystemService(Context.AUDIO_SERVICE), command);
                            mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);
                            memorycount++;
                        }
                        // Clearing the slot stops the next pass from requesting that record again.
                        SharedPrefsUtil.LOSTMEMORY[index] = 0;
                        // Each lost record adds 2 to memorycount, so halving it counts the record
                        // once. With ALLMEMORY 10, READDTT 9 and one record re-read, 9 + 2/2
                        // reaches 10: the data is marked for resaving, the error toast shows
                        // because READDTT is not 10, and the read closes.
                        if (SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + memorycount / 2) {
                            SharedPrefsUtil.RESAVE = 1;
                            if (SharedPrefsUtil.READDTT != SharedPrefsUtil.ALLMEMORY) {
                                makeTextAndShow(EvvaVikActivity.this, "Read-Memory Error occurred!!", 2000);
                            }
                            close = 1;
                        }
                    }
                }
            }
            // Finish check with the whole count. For example ALLMEMORY 10 with READDTT 10 and no
            // re-reads finishes at once, and removeCallbacks drops the 100 ms repost queued above.
            if (SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + memorycount) {
                close = 1;
                handler2.removeCallbacks(this);
                // After 2 seconds the transfer flag is cleared, the screen moves to HISTORY3, and
                // the counters reset for the next read.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProductRef.isTransfer = false;
                        ProductRef.screen_type = SCREEN_TYPE.HISTORY3.ordinal();
                        MyDialog.cancel();
                        SharedPrefsUtil.READDTT = 0;
                        memorycount = 0;
                    }
                }, 2000L);
            }
        }
    };

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Counts up once per run and stops after passing 21, so the last value reached is 22.
            if (SharedPrefsUtil.AFT_TIME <= 21) {
                SharedPrefsUtil.AFT_TIME++;
            }
        }
    };

    /**
     * Each of these tasks only raises a flag in SharedPrefsUtil when it runs.
     */
    private TimerTask fiveMin = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVEMIN = true;
        }
    };

    private TimerTask fivtySec = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVTYSEC = true;
        }
    };

    private TimerTask threeSec = new TimerTask() {
        @Override
        public void run() {
            // THREESEC is raised only while movement is flagged abnormal.
            if (SharedPrefsUtil.isMoveAbnormal) {
                SharedPrefsUtil.THREESEC = true;
            }
        }
    };

    /**
     * Posted through handler_matd by Notify.
     */
    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.MAT_ERR.ordinal());
        }
    };

    private Runnable matDialogLowbat = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.BAT_ERR.ordinal());
        }
    };

    /**
     * Click handler for the KD RFC type icon. It swaps the icon, reloads the delete or history
     * list, and relabels the header columns for the new type.
     */
    public View.OnClickListener KdRfcHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((ImageView) view).setImageResource(KdRef.getKdRfcTypeDrawableRes(true));
            // DELETE reloads the delete page; every other screen reloads historyPage.
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case DELETE:
                    deletePage.initData();
                    break;
                default:
                    historyPage.initData();
                    break;
            }
            // ANIMMAL type is labelled as moisture level; other types are labelled as records in
            // Celsius when Scale is true, otherwise Fahrenheit.
            if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText("Moisture");
                ((TextView) listTitleView.findViewById(R.id.textViewUnit)).setText("Level");
            } else {
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText("Record");
                ((TextView) listTitleView.findViewById(R.id.textViewUnit))
                        .setText(String.format("( %s )", ProductRef.Scale ? "\u2103" : "\u2109"));
            }
        }
    };

    // Counts the mat usage time as hours, minutes and seconds
    private Handler matSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 1 comes from the task that setTimerTask schedules once a second.
            if (message.what == 1) {
                ProductRef.matUseTimeSec++;
                // Seconds carry into minutes and minutes into hours: 0 h 59 min 59 s plus one
                // second becomes 1 h 0 min 0 s.
                if (ProductRef.matUseTimeSec > 59) {
                    ProductRef.matUseTimeSec = 0;
                    ProductRef.matUseTimeMin++;
                }
                if (ProductRef.matUseTimeMin > 59) {
                    ProductRef.matUseTimeMin = 0;
                    ProductRef.matUseTimeHr++;
                }
            }
        }
    };

    /**
     * Starts the usage timer, requests missing permissions, and starts the network and BLE
     * services. It then reads preferences, applies phone model tweaks and initialises the shared
     * reference classes.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before anything else, so static code that uses activity sees this instance.
        activity = this;
        List<String> permissionList = new ArrayList<>();
        matTimer = new Timer();
        setTimerTask();
        // Only the permissions not yet granted are requested, all in one request.
        String[] permissions = {
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,

                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, //檢查網路狀態
                Manifest.permission.NFC,

                Manifest.permission.ACCESS_WIFI_STATE,   //取WIFI資訊
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        if (permissionList.size() != 0) {
            String[] need_permission = new String[permissionList.size()];
            for (int index = 0; index < permissionList.size(); index++) {
                need_permission[index] = permissionList.get(index);
            }
            ActivityCompat.requestPermissions(this, need_permission, 300);
        }

            UsbRef.initial(this);

        SharedPrefsUtil.device = Build.DEVICE;
        SharedPrefsUtil.model = Build.MODEL;


        // On API 26 and later the service is started with startForegroundService, which obliges it
        // to call startForeground soon after; older versions use startService.
        networkConnectChangedIntent=new Intent(context,NetworkConnectChangedReceiver.class);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(networkConnectChangedIntent);
        } else {
            startService(networkConnectChangedIntent);
        }
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            super.onCreate(savedInstanceState);
            Log.d(TAG, "onCreate");

            // With a Chinese locale and display still 0, getSDPath offers the download for
            // language entry 1 when its file is missing.
            sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
            int display = sharedPreferences.getInt("display", 0);
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.equals("zh") && display == 0) {
                getSDPath();
            }
            // Label of the other-language entry, "Others" when nothing is saved.
            SharedPrefsUtil.languageOther = SharedPrefsUtil.getValue(context, "other_language_name5", "Others");
            chickLang();
            DataDevice.PROPERTY_ID = getString(R.string.ga_trackingId);
            // Model names are matched by characters 0, 1 and 3 only; character 2 is not checked.
            String phoneName = Build.MODEL;
            //只取出開頭所有與SMG相符的樣式
            if ((phoneName.charAt(0) == 'S' && phoneName.charAt(1) == 'M' && phoneName.charAt(3) == 'G')) {
                // Characters 4 and 5 being '9' and '5' also set SMN.
                if ((phoneName.charAt(4) == '9' && phoneName.charAt(5) == '5')) {
                    SharedPrefsUtil.SMN = 1;
                }
                // Every model in this family is stored as "SMG".
                SharedPrefsUtil.PHONENAME = "SMG";
            } else if ((phoneName.charAt(0) == 'S' && phoneName.charAt(1) == 'M' && phoneName.charAt(3) == 'N' && phoneName.charAt(4) == '9' && phoneName.charAt(5) == '0')) {
                // This branch and the next change SMN and Threshold without touching PHONENAME, so
                // the switch below then uses whatever PHONENAME already held.
                SharedPrefsUtil.SMN = 1;
                SharedPrefsUtil.Threshold = 600;
            } else if(phoneName.charAt(0) == 'G' && phoneName.charAt(1) == 'T' && phoneName.charAt(3) == 'I'){
                SharedPrefsUtil.Threshold = 600;
            }else {
                // Other models keep their full name, which the switch below compares with exact
                // model strings.
                SharedPrefsUtil.PHONENAME = phoneName;
            }
            switch (SharedPrefsUtil.PHONENAME) {
                case "SM-N910U":
                case "SM-N930F":
                case "SM-N930FD":
                case "SM-N5100":
                    SharedPrefsUtil.SMN = 1;
                    SharedPrefsUtil.Threshold = 600;
                    break;
                case "SM-N9208":
                    SharedPrefsUtil.MEMORYRANGE3 = 3;
                    break;
            }
            // No wave animation loop is left running from an earlier session.
            WaveMoveTask.waveLoop = false;
            // Preference defaults: isLiteVersion true, and KGUNIT true, which the list titles show
            // as mg/dL instead of mmol/L.
            ProductRef.isLiteVersion = SharedPrefsUtil.getValue(this, "Basic", true);
            ProductRef.KGUNIT = SharedPrefsUtil.getValue(getApplicationContext(), "kgunit", true);
            Evvavik.InitScreenIcon(this);

            // 啟動BLE Service
            if (ProductRef.BLEsupport) {
                // BLE-capable builds run MyServiceWithBle, others MyService; onDestroy and
                // busIdelFunction make the same choice when stopping it.
                bleServiceIntent = new Intent(this, MyServiceWithBle.class);
            } else {
                bleServiceIntent = new Intent(this, MyService.class);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(bleServiceIntent);
            } else {
                startService(bleServiceIntent);
            }
            // 初始化Ref
            SaveFile sf = new SaveFile(this);
            // Raw file folder path from SaveFile, kept in ProductRef for shared use.
            ProductRef.rawFileDir = sf.toRaw();

            // The voice setting is kept per user, under a key such as "voice_status0", and
            // defaults to on.
            ProductRef.voiceStatus = SharedPrefsUtil.getValue(getApplicationContext(), "voice_status" + ProductRef.userId, true);
            ProductRef.cur_activity = this;

            // The shared reference classes are initialised last, after both services have been
            // started.
            ConnectServer.init(getBaseContext());
            KwRef.init(getApplicationContext());
            KdRef.init(getApplicationContext());
            KbRef.init(getApplicationContext());
            HospitalRef.init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 1-second usage counter.
        matTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // On API 26 and later the process ends 3 s after destruction unless onStart ran again
        // since. onStartAt is later than onDestroyAt only in that case, because both stamps are
        // cleared after each check.
        if (Build.VERSION.SDK_INT >= 26) {
            onDestroyAt = System.currentTimeMillis();
            final Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if ((onStartAt - onDestroyAt) < 0) {
                        // Restores the stream volume and stops both services, then ends the
                        // process.
                        APP.RestoreStreamVolume(activity);
                        // 關閉BLE Service
                        if (ProductRef.BLEsupport) {
                            SurfaceDrawActivity.bleServiceIntent = new Intent(activity, MyServiceWithBle.class);
                        } else {
                            SurfaceDrawActivity.bleServiceIntent = new Intent(activity, MyService.class);
                        }
                        stopService(SurfaceDrawActivity.bleServiceIntent);
                        stopService(SurfaceDrawActivity.networkConnectChangedIntent);
                        System.exit(0);
                    }
                    // Clearing both stamps makes the next destroy compare fresh values.
                    onStartAt = 0;
                    onDestroyAt = 0;
                    exitTimer.cancel();
                }
            }, 3000);

        }
    }

    /**
     * Warns when location is off, enables NFC foreground dispatch when NFC is on, and handles a
     * launch that asks for DCC measure mode.
     */
    @Override
    protected void onResume() {

        super.onResume();

        PackageManager pm = getPackageManager();

        LocationManager service;
        service = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (service != null) {
            // The location warning appears on every resume while GPS is off.
            if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                errDialog(POP.TURN_ON_DEVICE_LOCATION.ordinal());
            }
        }

        // Devices without NFC skip all of this; deviceWithNFC also tells onPause whether to touch
        // the adapter.
        if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            ProductRef.deviceWithNFC = true;
            mAdapter = NfcAdapter.getDefaultAdapter(this);

            // Foreground dispatch sends matching tags to this activity while it is in front, and
            // the SINGLE_TOP flag delivers them to the running instance through onNewIntent.
            if (mAdapter != null && mAdapter.isEnabled()) {
                mPendingIntent = PendingIntent.getActivity(
                        this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                // Only ACTION_TECH_DISCOVERED is filtered; each inner tech array is one accepted
                // combination, so IsoDep alone or NfcV alone qualifies.
                mFilters = new IntentFilter[]{
                        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
                };
                // Setup a tech list for IsoDep and NfcV cards
                mTechLists = new String[][]{
                        new String[]{IsoDep.class.getName()},
                        new String[]{NfcV.class.getName()}
                };
                // The intent that started or resumed the activity may carry a tag; exceptions,
                // such as for an intent with none, are ignored.
                try {
                    resolveIntent(getIntent());
                } catch (Exception ex) {
                }
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
            } else {
                System.out.println("Trur on NFC");
                // The turn-on-NFC prompt is shown once, after which the flag stays cleared.
                if (ProductRef.check_turn_on_nfc) {
                    ProductRef.check_turn_on_nfc = false;
                    errDialog(POP.TURN_ON_NFC.ordinal());
                }
            }
        }
        // DCC measure mode is on only when the intent action is "com.evvavik.dcc.MEASURE".
        HospitalRef.setDccMeasureMode(getIntent() != null
                && getIntent().getAction() != null
                && getIntent().getAction().equals("com.evvavik.dcc.MEASURE"));
        if (HospitalRef.isDccMeasureMode()) {
            // That mode needs BLE support; without it the activity finishes.
            if (!ProductRef.BLEsupport) {
                finish();
                return;
            }

            // A disabled adapter triggers the system enable request with request code 1, which
            // onActivityResult does not act on.
            if (!((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
                //請求開啟 Bluetooth
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(intent, 1);
                ProductRef.bleTEST = true;
            }

            // Switches to the HOSPITAL result screen unless HOSPITAL is already selected on a
            // screen other than PRODUCT.
            if (ProductRef.select_type != PID.HOSPITAL.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                ProductRef.select_type = PID.HOSPITAL.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            }
        }

    }

    /**
     * New tag intents arrive here while the activity is in front; errors are ignored as in
     * onResume.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            resolveIntent(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses the read path for a tag, NfcV before IsoDep; nothing is read while a realtime task
     * runs.
     */
    private void resolveIntent(Intent intent) {
        //插入NFC或接觸訊號時
        Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A tag may support several technologies, and each get returns null for one it lacks.
        IsoDep isoDep = IsoDep.get(t);
        NfcV nfcV = NfcV.get(t);
        Ndef ndefTag = Ndef.get(t);

        // Protocol id is reset to -1 for every tag intent, before any read starts.
        ProductRef.prorcol_id = -1;

        if (!ProductRef.RealtimeTaskRun) {
            if (ndefTag != null)
                System.out.println("NDEF3");
            // An NfcV tag arriving while an NfcV read runs falls to the IsoDep branch, which reads
            // it only if it also supports IsoDep and no IsoDep read is running.
            if (nfcV != null && !ProductRef.isReadNFCV) {
                System.out.println("NDEF2");
                nfcvIntent(intent);
            } else {
                boolean readSuccess = isoDep != null;
                if (!ProductRef.isReadISODEP & readSuccess) {
                    System.out.println("NDEF1");
                    isodepIntent(intent);
                }
            }
        }
    }

	/**
	 * Checks pairing with the server off the main thread and posts the outcome to handler; once
	 * READY is set it posts nothing.
	 */
	private class waitRecord extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			ConnectServerN.ouChick(SharedPrefsUtil.ID, SharedPrefsUtil.secret);
			// When not ready, T equal to "YES" posts success and anything else failure; the
			// matching runnable is removed first, so only one is pending.
			if (!SharedPrefsUtil.READY) {
				final boolean b = SharedPrefsUtil.T.equals("YES");
				EvvaVikActivity.this.handler.removeCallbacks(b ? success : failure);
				EvvaVikActivity.this.handler.postDelayed(b ? success : failure, 100);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Starts an NDEF read task on the shared AsyncTask pool with the given values.
	 */
	private void ndefIntent(int[] DIG) {
		Log.i("kavor", "May be Ndef");
		NDEFReadTask task = new NDEFReadTask(this, DIG);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads an NFC-V tag. The system-info command is retried up to 5 times until its reply starts
	 * with 0, and a read task starts only when the reply decodes, still starts with 0, and no NfcV
	 * read is running.
	 */
	private void nfcvIntent(Intent intent) {

		Log.i("kavor", "May be NfcV");
		MyDialog.cancel();
		tagFromIntent = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		dataDevice = ((DataDevice) getApplication());
		dataDevice.setCurrentTag(tagFromIntent);
		int _c = 0;
		ST.GetSystemInfoAnswer = null;
		do {
			ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);
			_c++;
		} while (ST.GetSystemInfoAnswer[0] != 0 && _c < 5);
		if (ST.DecodeGetSystemInfoResponse(dataDevice) && ST.GetSystemInfoAnswer[0] == 0) {
			if (!ProductRef.isReadNFCV) {

				try {
					// Any voice prompt is stopped before the read; a failed send is ignored.
					mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
					isSpeaking = false;
				} catch (final Exception e) {
				}

				Log.i("kavor", "May be NfcV4");

				new NFCVReadTask(this, mServiceMessenger, dataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	/**
	 * USB variant: the reader's answer must start with 0, and the system-info command goes to
	 * tagFromIntent from the last NFC intent.
	 */
	public void nfcvIntent(byte[] resoult) {

		Log.i("kavor", "May be NfcV");
		MyDialog.cancel();

		if (resoult[0] != 0)
			return;
		// USB read mode is set before the read and cleared again when the reply does not decode or
		// an NfcV read is already running.
		ProductRef.isUsbReadMode = true;
		dataDevice = ((DataDevice) getApplication());
		ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);

		if (ST.DecodeGetSystemInfoResponse(dataDevice) && !ProductRef.isReadNFCV) {
			try {
				mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
				isSpeaking = false;
			} catch (final Exception e) {
			}
			Log.i("kavor", "May be NfcV4");

			new NFCVReadTask(this, mServiceMessenger, dataDevice, UsbReader.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ProductRef.isUsbReadMode = false;
		}
	}

	/**
	 * Selects a product found by NFC: sets the PRODUCT screen, product and current PID, waits 500
	 * ms on the calling thread, marks NFC use and rotates to the product. product becomes
	 * autoSwitchScreen, which the next changContext clears.
	 */
	public void productSwitch(final PID PID, boolean product) {
		ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
		ProductRef.select_type = PID.ordinal();
		ProductRef.curPID = PID;

		SystemClock.sleep(500);
		ProductRef.isNFC = true;

		Evvavik.isNFC_Product(this, PID);
		Evvavik.setRotate(this);
		ProductRef.autoSwitchScreen = product;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch has to be disabled before the activity leaves the foreground; the
		// adapter is fetched again if onResume never set it.
		if (ProductRef.deviceWithNFC) {
			if (mAdapter == null) {
				mAdapter = NfcAdapter.getDefaultAdapter(this);
			}
			if (mAdapter != null) {
				if (mAdapter.isEnabled()) {
					mAdapter.disableForegroundDispatch(this);
				}
			}
		} else {
			System.out.println("Phone without NFC");
		}
	}

	@Override
	public void backFunction() {
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
		case TREND_LINE:
			// On a KwTrend line screen, back first restores the multi-trend view; the normal back
			// handling runs only when that returns false.
			if (trendPage instanceof KwTrend && ((KwTrend) trendPage).restoreMutiTrend()) {
				return;
			}
			break;

		default:
			break;
		}
		super.backFunction();
	}

	/**
	 * IsoDep tag: reads the chip ID and starts an NFC-A read task; chips whose first ID byte is
	 * 0x6A or 0x64 also pass the intent to the task. Exceptions are ignored.
	 */
	private void isodepIntent(Intent intent) {
		Log.i("kavor", "May be NfcA");
		Bundle bundle = intent.getExtras();
		NfcATagFn ou = new NfcATagFn(this);
		ProductRef.mTag = ou.OpenTag(intent);
		try {
			Tag extra = (Tag) bundle.getParcelable(NfcAdapter.EXTRA_TAG);
			byte[] retID = ou.ChipID(extra);
			// Masking with 0xff turns the signed byte into 0 to 255, so the byte 0xEA reads as 234
			// and not -22.
			int id = 0x0ff & retID[0];

			if (id == 0x6A || id == 0x64) {
				NFCAReadTask task = new NFCAReadTask(this, mServiceMessenger, extra, intent);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				NFCAReadTask task = new NFCAReadTask(this, mServiceMessenger, extra);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Sends the voice language with tts as arg1 and the saved language as arg2, taken from
	 * "hospital_language" for HOSPITAL or "other_language" plus userId otherwise, -1 when unset.
	 */
	public void languageSpeaker(int tts) throws RemoteException {
		switch (PID.values()[ProductRef.select_type]) {
		case HOSPITAL:
			mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), tts, SharedPrefsUtil.getValue(this, "hospital_language", -1)));
			break;
		default:
			mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), tts, SharedPrefsUtil.getValue(this, "other_language" + ProductRef.userId, -1)));
			break;
		}
	}

	/**
	 * Each call posts the current screen type to backGroundHandler for the view refresh and sets
	 * the draw thread's delay for that screen. It paints page content onto c only once
	 * pre_screen_type matches screen_type.
	 */
	@Override
	public synchronized void doDraw(Canvas c) {
		// Nothing happens while the activity is not running.
		if (!ProductRef.isActRunning || doDrawing)
			return;
		super.doDraw(c);

		doDrawing = true;
		Message msg = backGroundHandler.obtainMessage();
		msg.arg1 = ProductRef.screen_type;
		// Delay per screen comes from SleepTime; PRODUCT shortens it to 5 below.
		drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
		backGroundHandler.sendMessage(msg);

		// A mismatch means backGroundHandler has not rebuilt the views for this screen yet, so
		// page drawing waits for a later call.
		if (ProductRef.pre_screen_type == ProductRef.screen_type) {
			switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case PRODUCT:
				drawThread.setProcessTime(5);
				if (c != null) {
					Evvavik.doDraw(this, c, isPortrait);
					InductTitle.doDraw(this, c);
				}
				break;
			case RESULT:
				// KB draws its result on the measure page, which changContext also prepares for KB
				// results.
				if (ProductRef.select_type == PID.KB.ordinal()) {
					measurePage.doDraw(this, c);
					break;
				}
				// otherwise draw the result page like the other result screens
			case RESULT_AVG:
			case HISTORY_TO_RESULT:
				resultPage.doDraw(c, isPortrait);
				break;
			case NOTIFICATIONS:
				// A pairing reply flag starts one waitRecord check and the progress dialog; the
				// flag is cleared so later frames start no second check.
				if (SharedPrefsUtil.WATEREBACK) {
					new waitRecord().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					SharedPrefsUtil.WATEREBACK = false;
					handler2.removeCallbacks(waitReaback);
					handler2.postDelayed(waitReaback, 100);
				}
				break;
			case TREND_WHO:
				KP_Who.doDraw(this, c);
				break;
			case BLE_SETTING:
				BLE_SET.doDraw(this, c);
				break;
			case MEASURE:
				measurePage.doDraw(this, c);
				break;
			}
		}
		doDrawing = false;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	/**
	 * Runs when the surface size changes: sets the background, scales the five main and function
	 * positions, rebuilds the screen, and starts a new draw thread.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder scholder, int format, int width, int height) {
		Log.i("ph", "surfaceChanged");
		super.surfaceChanged(scholder, format, width, height);

		Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Paint paint = new Paint();

		layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);

		if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
			layoutFrame.setBackgroundResource(R.drawable.main_bg);
		} else if (isPortrait) {
			layoutFrame.setBackgroundResource(R.drawable.port_bg);
		} else {
			layoutFrame.setBackgroundResource(R.drawable.land_bg);
		}

		// Positions from APP for the current orientation are scaled, so a base x of 100 with
		// scaleX 1.5 becomes 150.
		for (int i = 0; i < 5; i++) {
			mainPos[i][0] = (int) (APP.mainPos[orientation][i][0] * scaleX);
			mainPos[i][1] = (int) (APP.mainPos[orientation][i][1] * scaleY);
			functionPos[i][0] = (int) (APP.functionPos[orientation][i][0] * scaleX);
			functionPos[i][1] = (int) (APP.functionPos[orientation][i][1] * scaleY);
		}
		Log.d("changContext", "974");
		changContext(ProductRef.screen_type);

		// A new draw thread is created for every surface change.
		drawThread = new SurfaceDrawThread(this, scholder);
		drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
		if (!drawThread.isAlive()) {
			drawThread.start();
		}
	}

	/**
	 * Checks the box only when every row is selected. A row missing from isSelected counts as
	 * unselected, and an empty list leaves the box checked.
	 */
	public void checkSelectAll() {
		selectAllValue = true;
		for (int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++) {
			// The loop stops at the first unselected row.
			selectAllValue = (selectAllValue && ProductRef.isSelected.get(i));
			if (!selectAllValue) {
				break;
			}
		}
		// selectAllValue already holds this value, so the select-all listener ignores the change.
		selectAll.setChecked(selectAllValue);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= 26) {
			// Start time for the exit check in onDestroy.
			onStartAt = System.currentTimeMillis();
		}

		// The analytics start is reported only while a screen change is pending.
		if (ProductRef.pre_screen_type != ProductRef.screen_type) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A pre_screen_type of -1 skips the analytics stop report.
		if (ProductRef.pre_screen_type != -1) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

    /**
     * Rebuilds layoutFrame for screen type type. It applies units and background, removes the
     * views the last call added, draws the function, main and bar views from their tables, adds
     * the title bar, builds the page for the screen and product, and queues DataBaseInit. It
     * returns false when a function, main or bar lookup throws, leaving refashScreen set so
     * backGroundHandler retries; viewIndex counts added views so the next call removes exactly
     * those.
     */
    public boolean changContext(int type) {
        Log.d("changContext", "changContext: type = " + type);
        if(sleepCount == 30) {
            bright.getScreenBrightness();
            bright.setBrightness(EvvaVikActivity.this, Brightness.brightness);
            sleepCount = 0;
        }
        // Any pending automatic switch from productSwitch ends with a rebuild.
        ProductRef.autoSwitchScreen = false;

        // Configuration orientation is 1 for portrait and 2 for landscape, so this gives 0 or 1 as
        // the first index of APP's position tables.
        orientation = this.getResources().getConfiguration().orientation - 1;

        // Bath result paging starts over whenever the screen is changing.
        if ( ProductRef.pre_screen_type!=ProductRef.screen_type ) {
            KdNfcBathResult.resetPage();
            KdNfcBathResult.resetBtnIndex();
        }

        initTracker( this, PID.values()[ ProductRef.select_type ].toString(), SCREEN_TYPE.values()[ ProductRef.screen_type ].toString());
        // KI, KD and KE each keep their own Celsius choice, defaulting to true; other products
        // keep the last Scale.
        switch ( PID.values()[ ProductRef.select_type ] ) {
            case KI:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "ki_unit", true);
                break;
            case KD:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
                break;
            case KE:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "keunit", true);
                break;
            default:
                break;
        }

        switch( SCREEN_TYPE.values()[ type ] ) {
            // MAIN initialises the test-message paint, then falls into default for the usual
            // background.
            case MAIN:
                AutoTestMsg.paintInit(lcdFont);
            default:
                AsyncBitmapLoader.clearBuffer();
                if (isPortrait) {
                    layoutFrame.setBackgroundResource(R.drawable.port_bg);
                    background_id=R.drawable.port_bg;
                }
                else {
                    background_id=R.drawable.land_bg;
                    layoutFrame.setBackgroundResource(R.drawable.land_bg);
                }
                layoutFrame.invalidate();
                break;
            // PRODUCT leaves hospital mode and clears the current device and the previous DDC
            // address, so the next BLE connection is chosen from scratch.
            case PRODUCT:
                SharedPrefsUtil.putValue(this, "hospital", false);
                ProductRef.hospitalMode=false;
                InductTitle.POSInit(orientation, scaleX, scaleY);
                InductTitle.paintInit(lcdFont);
                Evvavik.POSInit(orientation, scaleX, scaleY, listLength);
                Evvavik.paintInit(lcdFont, scaleX);
                Evvavik.initbuttomRccts();

                background_id=R.drawable.main_bg;
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
                layoutFrame.invalidate();
                ProductRef.hospitalMode=false;

                ProductRef.stillReading = false;

                ProductRef.curPID = PID.NULL;
                mPreviousDdcDeviceAddress = null;

                Evvavik.setRotate(this);

                break;
        }
        // Removes the views this method added last time; views after them stay.
        layoutFrame.removeViews(0, viewIndex);
        viewIndex=0;
        // Function button handlers are set before the new buttons are drawn.
        FuncBtnHandler.init(myOnClickListener, myOnTouchListener);

        // The five function buttons come from funcBarGroup by product and screen; any failure
        // aborts the rebuild.
        for( int i=0;i< 5;i++ ) {
            try {
                drawFunctionGroup(i, funcBarGroup[ProductRef.select_type][ProductRef.screen_type][i]);
            } catch ( Exception err ) {
                ProductRef.refashScreen = true;
                System.out.println("err funcBarGroup");
                return false;
            }
        }

        if(SCREEN_TYPE.values()[ type ] == SCREEN_TYPE.MAIN) {
            try {
                // The main view uses row 2 of mainViewGroup for the selected product.
                drawMainView(mainViewGroup[2][ProductRef.select_type]);
            } catch (Exception err) {
                ProductRef.refashScreen = true;
                System.out.println("err mainViewGroup " + ProductRef.select_type);
                return false;
            }
        }

        try {
            drawBarView( mainBarGroup[0][ProductRef.select_type][ProductRef.screen_type] );
        } catch ( Exception err ) {
            ProductRef.refashScreen = true;
            System.out.println("err mainBarGroup");
            return false;
        }

        // Every screen except PRODUCT gets the title bar.
        if ( SCREEN_TYPE.values()[ type ] != SCREEN_TYPE.PRODUCT) {
            setTitleBar();
            layoutFrame.addView( titleBar, viewIndex++);
        }

        try {
            // The list is hidden here; DataBaseInit shows it again for list screens.
            langList.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        }

        System.out.println("changContext " + SCREEN_TYPE.values()[ type ] +";PID="+ PID.values()[ ProductRef.select_type ]);

        switch ( SCREEN_TYPE.values()[ type ] ) {
            case TREND_LINE:
            case TREND_BAR:
            case TREND_LINE_BMI:
            case TREND_LINE_FAT:
            case TREND_LINE_VISFAT:
                // KD trends depend on the product: NFC bath gets the bath trend, other NFC types
                // fall into the CBT case, BBT gets its own, and any other product the CBT trend.
                if ( ProductRef.select_type == PID.KD.ordinal()) {
                    switch (KdRef.getProduct()) {
                        case NFC:
                            if (KdRef.TYPE.BATH == KdRef.getType()) {
                                EvvaVikActivity.this.trendPage = new KdNfcBathTrendWithMpa();
                                break;
                            }

                        case CBT:
                            // CBT builds use the CBT trend, other builds the RFC trend
                            if (getPackageName().contains("CBT")) {
                                EvvaVikActivity.this.trendPage = new KdCbtTrendWithMpa();
                            } else {
                                this.trendPage = new KdRFCTrendWithMpa();
                            }
                            break;

                        case BBT:
                            EvvaVikActivity.this.trendPage = new KdBbtTrendWithMpa();
                            break;

                        default:
                            EvvaVikActivity.this.trendPage = new KdCbtTrendWithMpa();
                            break;

                    }
                } else
                    trendPage = Page_trend[ ProductRef.select_type ];

                // Only TREND_BAR draws bars; the other trend screens draw lines.
                if(SCREEN_TYPE.TREND_BAR.ordinal() == type)
                    trendPage.setTrendType(TREND_TYPE.BAR);
                else
                    trendPage.setTrendType(TREND_TYPE.LINE);

                trendPage.POSInit( orientation, scaleX, scaleY, listLength, listHight);
                trendPage.paintInit(lcdFont);

                // A solid backing panel fills the list area behind the trend view.
                View viewBorad = new View(this);
                viewBorad.setBackgroundColor(Color.argb(255,192, 224, 184));
                listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                layoutFrame.addView(viewBorad, viewIndex++, listViewLP);

                // OUWATCH's trend fills the whole list area; other products may shorten it below.
                if (ProductRef.select_type == PID.OUWATCH.ordinal()) {
                    listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                    layoutFrame.addView( trendPage.getView(this, listLength, listHight), viewIndex++, listViewLP );

                } else {
                    View view1 = trendPage.getView(this, listLength, listHight);
                    if (view1 != null) {
                        int H = listHight;
                        // For KI, KD, KP and KB the trend stops where the mode icon row starts, so
                        // typePOS[1] 900 and bgPos[2][1] 300 give a height of 600.
                        if(ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KD.ordinal()
                                || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KB.ordinal()) {

                            H =  TrendPage.typePOS[1] - bgPos[2][1];
                        }
                        listViewLP = new AbsoluteLayout.LayoutParams(listLength, H, bgPos[2][0], bgPos[2][1]);
                        layoutFrame.addView(view1, viewIndex++, listViewLP);
                    }
                }

                switch( PID.values()[ ProductRef.select_type ] ) {
                    case KD:
                        {
                            // KD CBT, NFC and DTT get the mode switch; CBT in a package whose name
                            // lacks "CBT" also gets the type selection and no product icon.
                            if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                    || KdRef.getProduct() == KdRef.PRODUCT.NFC
                            || KdRef.getProduct() == KdRef.PRODUCT.DTT) {
                                drawTrendModeSwitch();
                                if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                        && !getPackageName().contains("CBT")) {
                                    drawTrendSelectionType65();
                                    break;
                                }
                            }
                            // The product icon sits in the trend page's typePOS box.
                            ImageView view = new ImageView(this);
                            view.setImageResource(KdRef.getIconResId());
                            // The icon opens the send-by-email dialog only when EMAIL_SENT_IMG is
                            // 1.
                            if (SharedPrefsUtil.EMAIL_SENT_IMG == 1)
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        errDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
                                    }
                                });
                            listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2], TrendPage.typePOS[3],
                                    TrendPage.typePOS[0], TrendPage.typePOS[1]);
                            layoutFrame.addView(view, viewIndex++, listViewLP);
                        }
                        break;
                    case KP:
                    case KB:
                        drawTrendModeSwitch();
                        break;
                    case KI:
                        drawTrendModeSwitch();
                        ImageView view = new ImageView(this);
                        view.setImageResource(KiRef.itemResid[ KiRef.SelectMode ]);
                        // Tapping rotates the KI mode and requests a rebuild so the trend follows
                        // it.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KiRef.rotateMode(EvvaVikActivity.this);

                                ProductRef.refashScreen = true;
                            }
                        });
                        listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2], TrendPage.typePOS[3],
                                TrendPage.typePOS[0], TrendPage.typePOS[1]);
                        layoutFrame.addView(view, viewIndex++, listViewLP);
                        break;
                    default:
                        break;
                }

                break;
            case PRODUCT_SELECTOR:
                ProductSelectorPage.setView(this);
                break;
            case MAIN:
                newBotton();
                PhoneWH();
                // The weight unit is read per product, under "wei_unit" plus select_type, default
                // 0.
                ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(this, "wei_unit" + ProductRef.select_type, 0);
                break;
            case MEASURE:
                System.out.println("=======================ProductRef.select_type  "+ProductRef.select_type);
                // A null table entry leaves measurePage null and skips the setup below; KD always
                // gets a new page, DTT or regular.
                measurePage = Page_measure[ ProductRef.select_type ];
                switch (PID.values()[ ProductRef.select_type ]) {
                    case KD:
                        if (KdRef.getProduct() == KdRef.PRODUCT.DTT)
                            measurePage = new KdDttMeasure(this);
                        else
                            measurePage = new KdMeasure(this);
                        break;
                    case KP:
                        // Screen size is recalculated when the orientation differs from the last
                        // KP measure screen.
                        if (ProductRef.isPortrait != isPortrait) {
                            EvvaVikActivity.this.PhoneWH();
                        }
                        // Queues the NFC start command for the KP measurement.
                        NFC_CMD_BUFFER = START_NFC_BMP;
                        ProductRef.isPortrait = isPortrait;

                        break;
                    default:
                        break;
                }
                if(measurePage != null) {
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    // Button areas for onTouchEvent come from the page just set up.
                    stopRcct = measurePage.startStopBtnRccts();
                    modeRcct = measurePage.modeBtnRccts();
                    smsRcct  = measurePage.smsBtnRccts();
                    emailRcct= measurePage.emailBtnRccts();

                }
                break;

            case RESULT:
                // KB results are drawn on the measure page; other products fall through to the
                // result setup.
                if (ProductRef.select_type == PID.KB.ordinal()) {
                    measurePage = Page_measure[ ProductRef.select_type ];
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    break;
                }
            case HISTORY_TO_RESULT:
                // OUWATCH shows results for the product KwRef reports; a null product builds no
                // result page.
                PID pid = PID.values()[ ProductRef.select_type ];
                if(pid == PID.OUWATCH)
                    pid = KwRef.getCurPid();

                if( pid != null) {
                    // KD NFC bath and BBT get new pages; every other case uses Page_result.
                    if (PID.KD == pid)
                        switch (KdRef.getProduct()) {
                            case NFC:
                                if (KdRef.TYPE.BATH == KdRef.getType())
                                    resultPage = new KdNfcBathResult(this);
                                else
                                    resultPage = Page_result[ pid.ordinal() ];
                                break;
                            case BBT:
                                resultPage = new KdBbtResult(this);
                                break;
                            default:
                                resultPage = Page_result[ pid.ordinal() ];
                                break;
                        }
                    else
                        resultPage = Page_result[ pid.ordinal() ];
                    resultPage.POSInit(orientation, scaleX, scaleY, listLength);
                    resultPage.paintInit(lcdFont);
                    result_Bt1 = resultPage.Btn1Rccts();
                    result_Bt2 = resultPage.Btn2Rccts();
                    result_Bt3 = resultPage.Btn3Rccts();

                    // HOSPITAL's live result screen also draws the double-check control.
                    if( ProductRef.select_type  == PID.HOSPITAL.ordinal() && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() ) {

                        drawDoubleChickKg();
                    }
                }
                break;

            // RESULT_AVG always builds a new AvgResult and keeps its average-mode button area.
            case RESULT_AVG:
                resultPage = new AvgResult(this);
                resultPage.POSInit(orientation, scaleX, scaleY, listLength);
                resultPage.paintInit(lcdFont);
                avgRcct = resultPage.avgBtnRccts();
                break;

            case HISTORY:
            case HISTORY1:
            case HISTORY2:
            case HISTORY3:
            case HISTORY4:

            case FILTER_HISTORY:
                // KD ambient mode uses the average history; otherwise FILTER_HISTORY takes the
                // filter table and the other history screens the normal one.
                if ( ProductRef.select_type == PID.KD.ordinal() ) {
                    if ( KdRef.MODE.AMBIENT.ordinal() == KdRef.SelectMode)
                        historyPage = new AvgHistory(this);
                    else if ( SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                        historyPage = Page_Filter_history[ ProductRef.select_type ];
                    else
                        historyPage = Page_history[ ProductRef.select_type ];
                }
                else if (  SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                    historyPage = Page_Filter_history[ ProductRef.select_type ];
                else
                    historyPage = Page_history[ ProductRef.select_type ];

                switch (PID.values()[ProductRef.select_type]) {
                    // The HOSPITAL title has a working select-all box.
                    case HOSPITAL:
                        setTitleView(R.layout.list_item_title_hospital);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);

                        {
                            TextView s = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                            s.setTextSize(ProductRef.litTitleSize);
                            s = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                            s.setTextSize(ProductRef.litTitleSize);
                        }

                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);
                        break;

                    // KI, KD and KE share the ki title layout; KD BBT and NFC bath swap in their
                    // own pages, and NFC bath also its own three-column title.
                    case KI:
                    case KD:
                    case KE:
                        if (ProductRef.select_type == PID.KD.ordinal()) {
                            System.out.println("********************** 1 " + KdRef.getProduct());
                            switch (KdRef.getProduct()) {
                                case BBT:
                                    if ( SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                                        historyPage = new KdBbtFilterHistory(this);
                                    else
                                        historyPage = new KdBbtHistory(this);

                                    setTitleView(R.layout.list_item_del_title_ki);
                                    break;
                                case NFC:
                                    // NFC types other than bath fall into default.
                                    if (KdRef.TYPE.BATH == KdRef.getType()) {
                                        if ( SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                                            historyPage = new KdNfcBathFilterHistory(this);
                                        else
                                            historyPage = new KdNfcBathHistory(this);

                                        setTitleView(R.layout.list_item_del_title_bath);

                                        TextView tv_record1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record1);
                                        TextView tv_record2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record2);
                                        TextView tv_record3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record3);

                                        TextView tv_unit1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit1);
                                        TextView tv_unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit2);
                                        TextView tv_unit3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit3);

                                        tv_record1.setTextSize(ProductRef.litTitleSize);
                                        tv_record2.setTextSize(ProductRef.litTitleSize);
                                        tv_record3.setTextSize(ProductRef.litTitleSize);

                                        tv_unit1.setTextSize(ProductRef.litTitleSize);
                                        tv_unit2.setTextSize(ProductRef.litTitleSize);
                                        tv_unit3.setTextSize(ProductRef.litTitleSize);


                                        tv_record1.setText("Low");
                                        tv_record2.setText("High");
                                        tv_record3.setText("Real time");

                                        // All three bath columns use Celsius when Scale is true,
                                        // otherwise Fahrenheit.
                                        String unit = "(\u2109)";
                                        if (ProductRef.Scale)
                                            unit = "(\u2103)";

                                        tv_unit1.setText(unit);
                                        tv_unit2.setText(unit);
                                        tv_unit3.setText(unit);

                                        System.out.println("****************** 123");

                                        break;
                                    }
                                default:
                                    setTitleView(R.layout.list_item_del_title_ki);
                                    break;
                            }
                        } else
                            setTitleView(R.layout.list_item_del_title_ki);

                        final ImageView modeView = ((ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode));
                        switch (PID.values()[ProductRef.select_type]) {
                            case KD:
                                // CBT outside a "CBT" package shows the RFC type icon, with
                                // moisture-level headings at 85% title size in ANIMMAL type; other
                                // KD products show the product icon.
                                if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                        && !getPackageName().contains("CBT")
                                        ) {
                                    modeView.setImageResource( KdRef.getKdRfcTypeDrawableRes(false) );
                                    if ( ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                                        TextView unit0 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                                        unit0.setText("Moisture");
                                        unit0.setTextSize(ProductRef.litTitleSize * 0.85f);
                                        unit.setText("Level");
                                        unit.setTextSize(ProductRef.litTitleSize * 0.85f);
                                    }
                                } else
                                    modeView.setImageResource( KdRef.getIconResId() );

                                if( SharedPrefsUtil.EMAIL_SENT_IMG ==1 )
                                    modeView.setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            errDialog( POP.SEND_FILTER_BY_EMAIL.ordinal() );
                                        }
                                    } );

                                break;
                            case KI:
                                modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                // Tapping cycles the KI mode, updates the icon and reloads the
                                // history rows.
                                modeView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        KiRef.rotateMode(EvvaVikActivity.this);
                                        modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                        historyPage.initData();
                                    }
                                });
                                break;
                            case KE:
                                modeView.setImageResource( KeRef.itemResid[ KeRef.SelectMode ] );
                                break;
                            default:
                                break;
                        }

                        // History screens hide the select-all box; a title without one throws
                        // here, which is ignored.
                        try {
                            ((CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll)).setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }

                        try {
                            TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit1);
                            unit.setTextSize(ProductRef.litTitleSize);
                            if (unit != null) {
                                if ( ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
                                    if (ProductRef.Scale) {
                                        unit.setText("( \u2103 )");
                                    } else
                                        unit.setText("( \u2109 )");
                                }
                            }
                        } catch (Exception e) {
                        }

                        TextView weatherNotice = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.norticeTextView);
                        weatherNotice.setVisibility(View.VISIBLE);
                        weatherNotice.setTextSize(ProductRef.litTitleSize);

                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        if (unit != null) {
                            if ( ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
                                if (ProductRef.Scale) {
                                    unit.setText("( \u2103 )");
                                } else
                                    unit.setText("( \u2109 )");

                                unit.setTextSize(ProductRef.litTitleSize);
                            }
                        }

                        TextView sys = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                        if (sys != null)
                            sys.setTextSize(ProductRef.litTitleSize);

                        TextView date = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                        if (date != null)
                            date.setTextSize(ProductRef.litTitleSize);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;


                    case KP:
                        // Voice prompt state is cleared when the KP history opens.
                        isSpeaking = false;
                        setTitleView(R.layout.list_item_title_kp);
                        TextView unit1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewScale);
                        unit1.setTextSize(ProductRef.litTitleSize);
                        if (ProductRef.Scale) {
                            unit1.setText("(\u2103)");
                        } else
                            unit1.setText("(\u2109)");

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);


                        TextView sys1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                        TextView dia = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDia);
                        TextView pals = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewPulse);
                        TextView date1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                        sys1.setTextSize(ProductRef.litTitleSize);
                        dia.setTextSize(ProductRef.litTitleSize);
                        pals.setTextSize(ProductRef.litTitleSize);
                        date1.setTextSize(ProductRef.litTitleSize);

                        break;

                    case KG:
                        setTitleView(R.layout.list_item_title_kg);
                        TextView unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        // KGUNIT true shows mg/dL, false mmol/L; the unit text is 80% of the title
                        // size.
                        if (ProductRef.KGUNIT) {
                            unit2.setText("(mg/dL)");
                        } else {
                            unit2.setText("( mmol/L)");
                        }
                        unit2.setTextSize((float) (ProductRef.litTitleSize * 0.8));
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewPulse)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);

                        layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    case OUWATCH:
                        setTitleView(R.layout.kw_list_title_history);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.record)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.notice)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.date)).setTextSize(ProductRef.litTitleSize);

                        // OUWATCH history has no select-all box.
                        EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBox).setVisibility(View.GONE);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        break;

                    case KB:
                        setTitleView(R.layout.list_item_del_title_kb);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        ImageView prev = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.prev);
                        ImageView next = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.next);
                        ImageView TitelImg = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.titelImageView);
                        ImageView imageViewMode2 = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode2);

                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);
                        selectAll.setVisibility(View.INVISIBLE);

                        // Title icons follow bmi_history_switch, two icons per value.
                        TitelImg.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2]);
                        imageViewMode2.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2 + 1]);
                        // prev and next take the drawable ids as view ids, and the shared click
                        // listener receives them under these ids.
                        prev.setId(R.drawable.prev);
                        next.setId(R.drawable.next);

                        prev.setOnClickListener(EvvaVikActivity.this.myOnClickListener);
                        next.setOnClickListener(EvvaVikActivity.this.myOnClickListener);

                        break;

                    case KL:
                        setTitleView(R.layout.list_item_title_kl);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    default:
                        break;
                }
                break;
            case KP_M:
                drawKpm();
                break;
            // May be null for products without a save page; initData then requests a rebuild.
            case SAVE:
                savePage = Page_save[ ProductRef.select_type ];
                break;
            case DELETE:
            case DATA_TO_SERVER:
                // Delete and data-to-server screens share the delete page; KD NFC bath gets its
                // own.
                if ( PID.KD.ordinal() == ProductRef.select_type  && KdRef.PRODUCT.NFC == KdRef.getProduct() &&  KdRef.TYPE.BATH == KdRef.getType() )
                    deletePage = new KdNfcBathDelete(this);
                else
                    deletePage = Page_delete[ ProductRef.select_type ];

                switch (PID.values()[ ProductRef.select_type ]) {
                    case KP:
                        setTitleView(R.layout.list_item_del_title_kp);
                        TextView unit3 = ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewScale));
                        unit3.setTextSize(ProductRef.litTitleSize);

                        if (ProductRef.Scale)
                            unit3.setText("(\u2103)");
                        else
                            unit3.setText("(\u2109)");

                        selectAll = ((CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll));
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);
                        break;
                    case KG:
                        setTitleView(R.layout.list_item_del_title_kg);
                        selectAll = ((CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll));
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);

                        TextView unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        if (ProductRef.KGUNIT) {
                            unit2.setText("(mg/dL)");
                        } else {
                            unit2.setText("( mmol/L)");
                        }
                        unit2.setTextSize((float) (ProductRef.litTitleSize * 0.8));
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    case OUWATCH:
                        setTitleView(R.layout.kw_list_title_history);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.record)).setTextSize(ProductRef.litTitleSize);
                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBox);
                        // OUWATCH uses its own select-all listener, which notifies the adapter
                        // instead of setting it again.
                        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked == selectAllValue) {
                                    return;
                                }
                                selectAllValue = isChecked;
                                BaseAdapter adapter_item = ProductRef.resultDataAdpter;
                                for (int i = 0; i < adapter_item.getCount(); i++) {
                                    ProductRef.isSelected.put(i, isChecked);
                                }
                                adapter_item.notifyDataSetChanged();
                            }
                        });

                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.date)).setTextSize(ProductRef.litTitleSize);
                        EvvaVikActivity.this.listTitleView.findViewById(R.id.notice).setVisibility(View.GONE);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    case KB:
                        setTitleView(R.layout.list_item_del_title_kb);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        ImageView prev = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.prev);
                        ImageView next = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.next);
                        ImageView TitelImg = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.titelImageView);
                        ImageView imageViewMode2 = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode2);

                        TitelImg.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2]);
                        imageViewMode2.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2 + 1]);

                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);
                        prev.setId(R.drawable.prev);
                        next.setId(R.drawable.next);

                        prev.setOnClickListener(EvvaVikActivity.this.myOnClickListener);
                        next.setOnClickListener(EvvaVikActivity.this.myOnClickListener);
                        break;

                    case KI:
                    case KD:
                    case KE:
                        // KD NFC bath uses the three-column bath title without the notice column.
                        if (PID.KD.ordinal() == ProductRef.select_type  && KdRef.PRODUCT.NFC == KdRef.getProduct() &&  KdRef.TYPE.BATH == KdRef.getType() ) {
                            setTitleView(R.layout.list_item_del_title_bath);

                            TextView tv_record1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record1);
                            TextView tv_record2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record2);
                            TextView tv_record3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record3);

                            TextView tv_unit1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit1);
                            TextView tv_unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit2);
                            TextView tv_unit3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit3);

                            tv_record1.setTextSize(ProductRef.litTitleSize);
                            tv_record2.setTextSize(ProductRef.litTitleSize);
                            tv_record3.setTextSize(ProductRef.litTitleSize);

                            tv_unit1.setTextSize(ProductRef.litTitleSize);
                            tv_unit2.setTextSize(ProductRef.litTitleSize);
                            tv_unit3.setTextSize(ProductRef.litTitleSize);

                            tv_record1.setText("Low");
                            tv_record2.setText("High");
                            tv_record3.setText("Real time");

                            String unit = "(\u2109)";
                            if (ProductRef.Scale)
                                unit = "(\u2103)";

                            tv_unit1.setText(unit);
                            tv_unit2.setText(unit);
                            tv_unit3.setText(unit);

                            EvvaVikActivity.this.listTitleView.findViewById(R.id.norticeTextView).setVisibility(View.GONE);
                        } else
                            setTitleView(R.layout.list_item_del_title_ki);

                        final ImageView modeView = ((ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode));

                        switch (PID.values()[ ProductRef.select_type ]) {
                            case KD:
                                if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                        && !getPackageName().contains("CBT")
                                        ) {
                                    modeView.setImageResource( KdRef.getKdRfcTypeDrawableRes(false) );
                                    if ( ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                                        TextView unit0 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                                        unit0.setText("Moisture");
                                        unit0.setTextSize(ProductRef.litTitleSize * 0.85f);
                                        unit.setText("Level");
                                        unit.setTextSize(ProductRef.litTitleSize * 0.85f);
                                    }
                                } else
                                {
                                    modeView.setImageResource( KdRef.getIconResId() );
                                }

                                if( SharedPrefsUtil.EMAIL_SENT_IMG ==1 )
                                    modeView.setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            errDialog( POP.SEND_FILTER_BY_EMAIL.ordinal() );
                                        }
                                    } );

                                break;
                            case KI:
                                modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                modeView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        KiRef.rotateMode(EvvaVikActivity.this);
                                        modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                        deletePage.initData();
                                    }
                                });
                                break;
                            case KE:
                                modeView.setImageResource( KeRef.itemResid[ KeRef.SelectMode ]);
                                break;
                            default:
                                break;
                        }


                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        if (unit != null) {
                            if ( ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
                                if (ProductRef.Scale) {
                                    unit.setText("( \u2103 )");
                                } else
                                    unit.setText("( \u2109 )");

                                unit.setTextSize(ProductRef.litTitleSize);
                            }
                        }

                        TextView sys = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                        if (sys != null)
                            sys.setTextSize(ProductRef.litTitleSize);

                        TextView date = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                        if (date != null)
                            date.setTextSize(ProductRef.litTitleSize);

                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.norticeTextView)).setTextSize(ProductRef.litTitleSize);
                        // Delete titles wire select-all to myOnCheckedChangeListener.
                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        break;

                    default:
                        break;
                }
                // Brings the select-all box in line with the current row selection.
                checkSelectAll();
                break;
            case REG_PAGE:
                registerPage = new RegisterPage();
                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView( listTitleView, viewIndex++);
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText(getResources().getString(R.string.REGISTERATION));
                break;

            // Setting screens get a new transfer page for KP, KI and each KD product; other
            // products use Page_transfer.
            case INIT_SETTING:
            case INIT_SETTING_INSIDE:
                transferPage = Page_transfer[ ProductRef.select_type ];
                switch (PID.values()[ ProductRef.select_type ])
                {
                    case KP:
                        transferPage = new KpTransfer();
                        break;
                    case KI:
                        transferPage = new KiTransfer();
                        break;
                    case KD:
                        switch (KdRef.getProduct()) {
                            case NFC:
                                Log.v(TAG, "changContext " + SCREEN_TYPE.values()[type]);

                                // KD NFC: INIT_SETTING opens the mode page, INIT_SETTING_INSIDE
                                // the NFC page.
                                if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.INIT_SETTING)
                                    transferPage = new KdNfcModeTransfer();
                                else
                                    transferPage = new KdNfcTransfer();
                                break;
                            case BBT:
                                transferPage = new KdBbtTransfer();
                                break;
                            case CBT:
                                transferPage = new KdCbtTransfer();
                                break;
                            case DTT:
                                transferPage = new KdDttTransfer();
                                break;
                            default:
                                transferPage = new KdTransfer();
                                break;
                        }
                        break;
                    default:
                        transferPage = Page_transfer[ ProductRef.select_type ];
                        break;
                }
                break;

            case TREND_WHO:
                switch (PID.values()[ ProductRef.select_type ])
                {
                    case KP:
                        KP_Who.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                        KP_Who.paintInit(lcdFont);
                        break;
                    default:
                        break;
                }
                break;

            // The BLE settings view gets the service messenger and the list area, and its mode
            // button area is kept for touches.
            case BLE_SETTING:
                layoutFrame.addView( BLE_SET.setView( this, mServiceMessenger, listLength, listHight, bgPos[2][0], bgPos[2][1]), viewIndex++);
                BLE_SET.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                BLE_SET.paintInit(lcdFont);

                modeRcct = BLE_SET.modeBtnRccts();
                break;

            case WEB_WECHAT:
                webWechatView();
                break;

            case WEB_LINE:
                webLineView();
                break;

            // KIDENY and DENTIST always end with new KP pages of their own; the table lookup is
            // overwritten.
            case KIDENY:
                transferPage = Page_transfer[ ProductRef.select_type ];
                transferPage = new KpKidenyTransfer();
                break;

            case DENTIST:
                transferPage = Page_transfer[ ProductRef.select_type ];
                transferPage = new KpDentistTransfer();
                break;

            case FILTER:
                System.out.println("savePage = new FilterPgae(this) ");
                savePage = new FilterPgae(this);
                break;

            case SET_ACPC:
                // KL shows its own main view; every other product gets the ACPC view.
                if ( ProductRef.select_type == PID.KL.ordinal())
                    layoutFrame.addView( KL_MAIN.setView( this, listLength, listHight, bgPos[2]), viewIndex++);
                else
                    layoutFrame.addView( KG_ACPC.setView( this, listLength, listHight, bgPos[2]), viewIndex++);
                break;

            case SET_CODE:
                layoutFrame.addView( KG_Code.setView( this, listLength, listHight, bgPos[2], lcdFont ), viewIndex++);
                break;

            case PRIVACY_PAGE:
                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView( listTitleView, viewIndex++);
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText(getResources().getString(R.string.PRIVACY_STR));
                layoutFrame.addView( Privacy.setView( this, listLength, listHight, bgPos[2], lebelH), viewIndex++);
                break;

            case CALENDAR_PAGE:
                setCalendarView(R.layout.list_title_weekday);
                break;

            // Day history: a pager whose pages come from MatHistoryDay, sized from the display.
            case HISTORY_DAY:
                historyPage = new MatHistoryDay(this);
                LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                AbsoluteLayout.LayoutParams vpLp;
                // Portrait is full width at 67.5% height, so 1080 x 1920 gives 1080 x 1296.
                // Landscape is 77.5% width and 80% height offset by 11.2%, so 1920 x 1080 gives
                // 1488 x 864 at x 215.
                if(isPortrait){
                    vpLp = new AbsoluteLayout.LayoutParams(
                            dm.widthPixels,
                            (int)(dm.heightPixels * 0.675),
                            0,
                            bgPos[2][1]);
                }else{
                    vpLp = new AbsoluteLayout.LayoutParams(
                            (int)(dm.widthPixels * 0.775),
                            (int)(dm.heightPixels *0.8),
                            (int)(dm.widthPixels * 0.112),
                            bgPos[2][1]);

                }

                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);
                historyVp = (ViewPager) linearLayout.findViewById(R.id.view_pager);
                historyVp.setId(R.id.view_pager);

                final ArrayList<View> matViewList =  ( (MatHistoryDay) historyPage ).getListView(this, vpLp);
                // The pages are the prebuilt views themselves, so each view is its own key.
                historyVp.setAdapter(new PagerAdapter() {

                    @Override
                    public int getCount() {
                        return matViewList.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view = matViewList.get(position);
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        return arg1 == arg0;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        container.removeView(matViewList.get(position));
                    }

                });

                DisplayMetrics dm1 = getResources().getDisplayMetrics();
                layoutFrame.addView(linearLayout, viewIndex++, vpLp);
                break;
        }

        // Page data and list setup run through DataBaseInit, after this rebuild has returned.
        new DataBaseInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }
	/**
	 * Loads data for the current screen's page; each group of ordinals shares a page or helper.
	 */
	@Override
	public void initData() {
		// cases are SCREEN_TYPE ordinals
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 11:
			case 37:
				deletePage.initData();
				break;
			case 4:
				Language.initData(this);
				break;
			case 3:
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					KP_Who.initData(this);
					break;
				default:
					break;
				}
				break;
			
			case 8:
			case 31:
				System.out.println("savePage.initData ");
				// Without a save page a rebuild is requested instead.
				if (savePage != null)
					savePage.initData(scaleX);
				else
					ProductRef.refashScreen = true;
				break;
			case 16:
			case 17:
			case 38:
			case 39:
			case 40:
				// Trend data is loaded first, then KD and KE add their controls over the list
				// area.
				trendPage.initData(this);
				// The chart area is the list area at bgPos[2], listLength by listHight.
				listViewLP = new AbsoluteLayout.LayoutParams(listLength,
						listHight,
						bgPos[2][0],
						bgPos[2][1]);
				switch (PID.values()[ProductRef.select_type]){
					case KD:
						Log.v(TAG, "KdRef.MODE "+KdRef.SelectMode+",  PRODUCT "+KdRef.getProduct().toString());
						// KD mode switch: none in ambient mode, only for CBT in basal mode, always
						// in other modes.
						switch(KdRef.MODE.values()[KdRef.SelectMode]){
							case AMBIENT:
								break;
							case BASAL:
								if(KdRef.getProduct() == KdRef.PRODUCT.CBT){
									Log.d(TAG, "KdRef.MODE drawTrendModeSwitch");
									drawTrendModeSwitch();
								}
								break;
							default:
								drawTrendModeSwitch();
								break;
						}
						break;
					case KE:
						String[] lineType = trendPage.lineType;
						// KE draws a combined chart from the trend page's dataset, renderer and
						// line types, then the mode switch and the mode icon in the typePOS box.
						mChartView = ChartFactory.getCombinedXYChartView(this,
								trendPage.getBarChartDataset(),
								trendPage.getRenderer(), 
								lineType);
						
						layoutFrame.addView(mChartView, viewIndex++, listViewLP);
						drawTrendModeSwitch();//MODE switch button
						ImageView iv = new ImageView(this);
						iv.setImageResource(KeRef.itemResid[KeRef.SelectMode]);
						listViewLP = new AbsoluteLayout.LayoutParams(trendPage.typePOS[2],
								trendPage.typePOS[3], trendPage.typePOS[0],trendPage.typePOS[1]
								);
						layoutFrame.addView(iv, viewIndex++, listViewLP);
						break;
					default:
						break;
				}
				
				break;
			case 2:
			case 29:
			case 30:
			case 32:
			case 35:
			case 36:
			case 47:
				// A null history page loads nothing.
				if(historyPage != null)historyPage.initData();
				break;
			case 23:
				Language_Other.initData(this);
				break;
			case 7:
			case 18:
			case 21:
				UserId.initData(this);
				break;
			case 5:
			case 34:
			case 44:
			case 45:
				transferPage.initData(this, scaleX);
				break;
			case 25:
				registerPage.initData(this);
				break;
			case 9:
			case 15:
				Email.initData(this);
				break;
			case 10:
			case 14:
				SMS.initData(this);
				break;
			case 48:
				Log.d("rob","initData: WECHAT");
				WECHAT.initData(this);
				break;
			case 42:
				Log.d("rob","initData: LINE");
				LINE.initData(this);
				break;
			case 46:
				Notification.initData(this);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Screen ordinals route the touch to KP, KB or KI measurement controls, the product page,
	 * result toggles or the average mode. Button actions fire on ACTION_UP, value 1, and the event
	 * always goes on to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xPosi, yPosi;
		xPosi = (int) event.getX();
		yPosi = (int) event.getY();
		// cases are SCREEN_TYPE ordinals
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
		case 1:
			break;
		case 6:
			switch (PID.values()[ProductRef.select_type]) {
			case KP:
				// KP stop button: an NFC-V read stops through nfcCmdStatus, NFC or BLE also queues
				// the stop command, and wired use stops the BPM command.
				if (1 == event.getAction() && stopRcct != null)
					if (stopRcct.contains(xPosi, yPosi)) {
						if(ProductRef.isReadNFCV){
							System.out.println("nfc V start");
							ProductRef.nfcCmdStatus =  NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
						}else if (ProductRef.isNFC || ProductRef.isBLE) {
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							ProductRef.nfcCmdStatus =  NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
							// curPID is kept only for BLE with a Gen2 module; otherwise it is
							// cleared.
							if(!ProductRef.isBLE || !ProductRef.isGen2BTModule){
								ProductRef.curPID = PID.NULL;
							}
						} else {
							ProductRef.curPID = PID.NULL;
							ProductRef.cmd_status = CMD_STATUS.STOP_BPM;
						}
						// Every stop path ends the wave loop.
						WaveMoveTask.waveLoop = false;
					}
				break;
			case KB:
				// KB passes the lift to its measure page.
				if (1 == event.getAction() && measurePage != null)
					measurePage.onTouchEvent(event);
				break;
			case KI:
				// KI start: a lift on the stop button while not measuring starts a measurement,
				// only with a headset plugged in, after stopping the voice and clearing the
				// previous result.
				if (1 == event.getAction() && stopRcct != null && stopRcct.contains(xPosi, yPosi)
						&& !KiFunc.isMeasure) {
					if (ProductRef.headsetPlugged) {
						try {
							mServiceMessenger.send(Message.obtain(null,
									STATUS.VOICE_STOP.ordinal()));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						KiFunc.isMeasure = true;
						KiFunc.isSetting = false;
						KiFunc.isMemory = false;
						ProductRef.GET_TEMPER = false;
						ProductRef.value_pressure = 0;
						ProductRef.RESULT_ID = 0;
						ProductRef.INFO = 0;
						ProductRef.cmdWait = 0;
						ProductRef.lowBettary = false;
						KiFunc.testCont = 0;
						// The measurement begins with the offset command.
						ProductRef.cmd_status = CMD_STATUS.KI_OFFSET;
						KiFunc.tempRam[0] = 0;
						KiFunc.tempRam[1] = 0;
					}
				} else if (1 == event.getAction() && modeRcct != null && modeRcct.contains(xPosi, yPosi)
						&& (!KiFunc.isMeasure || 0 != KiFunc.tempRam[0] || 0 != KiFunc.tempRam[1])) {
					// The mode button works while idle or once a reading is held; it swaps OBJECT
					// and FOREHEAD and saves the choice.
					KiFunc.isMeasure = false;
					ProductRef.GET_TEMPER = false;
					ProductRef.RESULT_ID = 0;
					KiFunc.tempRam[0] = 0;
					KiFunc.tempRam[1] = 0;

					switch (KiRef.MODE.values()[KiRef.SelectMode]) {
					case OBJECT:
						KiRef.SelectMode = KiRef.MODE.FOREHEAD
								.ordinal();
						break;
					case FOREHEAD:
						KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
						break;
					default:
						break;
					}
					SharedPrefsUtil.putValue(getApplicationContext(),
							"temper_view_mode", KiRef.SelectMode);
					ProductRef.refashScreen = true;
				} else if (1 == event.getAction() && smsRcct != null && smsRcct.contains(xPosi, yPosi)
						&& ProductRef.GET_TEMPER) {
					// SMS and email send only after a temperature has been read.
					sendResultBySms();
				} else if (1 == event.getAction() && emailRcct != null && emailRcct.contains(xPosi, yPosi)
						&& ProductRef.GET_TEMPER) {
					sendResultByEmail(0);
				}
				break;
			default:
				break;
			}
			break;
		case 0:
			drawThread.setProcessTime(5);
			Evvavik.onTouchEvent(this, event);
			break;
		case 12:
		case 13:
			// cases are PID ordinals
			switch (PID.values()[ProductRef.select_type].ordinal()) {
			case 9:
				if (1 == event.getAction() && result_Bt3 != null && result_Bt3.contains(xPosi, yPosi)) {
					// ACPC toggles between 0 and 1: (0+1)%2 is 1 and (1+1)%2 is 0.
					ProductRef.ACPC = (ProductRef.ACPC + 1) % 2;
				}
				break;
			case 8:
				// This product ordinal falls through to the KD handling only when KwRef reports
				// KD.
				if (PID.KD != KwRef.getCurPid())
					break;
			case 1:
				// BBT results: two buttons toggle flag bits in INFO and save them for the record.
				if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
					if (1 == event.getAction() && result_Bt1 != null && result_Bt1.contains(xPosi, yPosi)) {
						// Toggles bit 0x10: INFO 0x18 becomes 0x08 and 0x08 becomes 0x18.
						ProductRef.INFO = (ProductRef.INFO & 0x10) == 0x10 ? ProductRef.INFO & 0xEF
								: ProductRef.INFO | 0x10;
						new DataEdit(getApplicationContext())
								.changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
					}
					// Toggles bit 0x08 the same way: 0x18 becomes 0x10 and 0x10 becomes 0x18.
					if (1 == event.getAction() && result_Bt2 != null && result_Bt2.contains(xPosi, yPosi)) {
						ProductRef.INFO = (ProductRef.INFO & 0x08) == 0x08 ? ProductRef.INFO & 0xF7
								: ProductRef.INFO | 0x08;
						new DataEdit(getApplicationContext())
								.changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
					}
				}
				break;
			default:
				break;
			}
			break;
		case 27:
			if (PID.values()[ProductRef.select_type] == PID.KD && 1 == event.getAction() && avgRcct != null
					&& avgRcct.contains(xPosi, yPosi)) {
				// Average mode cycles 0, 1, 2, then back to 0.
				ProductRef.kd_Avg_mode = (ProductRef.kd_Avg_mode + 1) % 3;
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Back stops the voice and goes back, consuming the key; volume keys are consumed while a
	 * command runs; every other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// app 按鍵處理
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
				isSpeaking = false;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			backFunction();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// While idle the volume keys fall into default.
			if (ProductRef.cmd_status != CMD_STATUS.IDEL){
				return true;
			}

		default:
			return super.onKeyDown(keyCode, keyEvent);

		}

		return true;
	}

	/**
	 * Device status from the service, ignored while NFC is in use or an initialised NFC-V read
	 * runs. Otherwise it goes to the measure or history page by screen, or to the product's Func
	 * class.
	 */
	@Override
	public void handsetDetectFunction(Messenger mService, Message theCMD) throws RemoteException {
		// 裝置狀態處理
		if (!ProductRef.isNFC && !(ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			// cases are SCREEN_TYPE ordinals
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 6:
				if (measurePage != null)
					measurePage.handsetDetectFunction(this, mService, theCMD);
				break;
			case 0:
				break;
			case 2:
			case 29:
			case 30:
			case 35:
			case 36:
				if (historyPage != null)
					historyPage.handsetDetectFunction(mService, theCMD);
				break;
			default:
				// cases are PID ordinals
				switch (PID.values()[ProductRef.select_type].ordinal()) {
				case 0:
					KpFunc.HandsetFunction(this, mService, theCMD);
					break;
				case 4:
					KiFunc.HandsetFunction(this, mService, theCMD);
					break;
				case 2:
					KgFunc.HandsetFunction(this, mService, theCMD);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Measurement data from the service, after the DTT time-sync check in readTime. It is routed
	 * like handsetDetectFunction, plus a settings reply and the start of a history memory read.
	 */
	@Override
	public synchronized void dataEncoderFunction(Messenger mService, Message theCMD) throws RemoteException {
		// 量測資料處理
		if (!ProductRef.isNFC & !(ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			// recData holds the raw values of this message.
			int con[] = theCMD.getData().getIntArray("recData");
			readTime();
			// cases are SCREEN_TYPE ordinals
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 6:
				if (measurePage != null)
					measurePage.dataEncoderFunction(this, mService, theCMD);
				break;
			case 1:
				break;
			case 0:
				Evvavik.dataEncoderFunction(this, mService, theCMD);
				break;
			case 5:
				// A settings command is pending: the progress dialog opens once, with a 5 s
				// timeout that closes it if no reply has cleared CF.
				if (SharedPrefsUtil.CF == 1) {
					if (SharedPrefsUtil.DialogOpen == 1) {
						errDialog(POP.PROGRESS_BAR1.ordinal());
						 MyDialog.setProgressPercent("Setting...");
						SharedPrefsUtil.DialogOpen = 0;
						handler2.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (SharedPrefsUtil.CF == 1) {
									SharedPrefsUtil.CF = 0;
									MyDialog.cancel();
								}
							}
						}, 5 * 1000);// 5 sec.
					}
					// A reply whose first value is 0x54 and fourth is 0 ends the setting as
					// successful.
					if (con[0] == 0x54 && con[3] == 0) {
						SharedPrefsUtil.CF = 0;
						makeTextAndShow(this, "Successfully!!", 1000);
						 MyDialog.cancel();
					}
				}
				break;
			case 2:
			case 29:
			case 30:
			case 35:
			case 36:
				// An open read dialog starts the memory read once; DialogOpen is cleared so later
				// messages skip this.
				if (SharedPrefsUtil.DialogOpen == 1) {
					SharedPrefsUtil.DialogOpen = 0;
					close = 0;
					// Resends the read-memory command until READDTT turns nonzero, up to 20 sends;
					// each pass first waits up to 2 s for FIRST50.
					int sends = 0;
					while (SharedPrefsUtil.READDTT == 0 && sends++ < 20) {
						SharedPrefsUtil.WAIT50 = 1;
						long endTime_ = System.currentTimeMillis() + 2 * 1000;// 2 sec.
						while (SharedPrefsUtil.FIRST50 == 0 && System.currentTimeMillis() <= endTime_) {
							if (SharedPrefsUtil.FIRST50 == 1)
								break;
						}

						SharedPrefsUtil.FIRST50 = 0;
						ProductRef.cmd_status = CMD_STATUS.READMEMORY;
						COMMAND theCMD1 = COMMAND.READMEMORY;

						AudioManager am_aud;
						am_aud = (AudioManager) getSystemService(AUDIO_SERVICE);
						mAudioCmdTaskGrad = new AudioCmdTaskGrad(this, getResources(), 
								am_aud, theCMD1);
						mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR);
					}

					long TTEnd = System.currentTimeMillis();
					long TTFirst = System.currentTimeMillis();
					// Once READDTT is nonzero, resaving is reset and the update runnable starts
					// after 100 ms.
					if (SharedPrefsUtil.READDTT != 0) {
						SharedPrefsUtil.RESAVE = 0;
						handler2.removeCallbacks(update);
						handler2.postDelayed(update, 100);
					}
				}
				// The history page also gets every message for these screens.
				if (historyPage != null)
					historyPage.dataEncoderFunction(mService, theCMD);
				break;
			default:
				// cases are PID ordinals
				switch (PID.values()[ProductRef.select_type].ordinal()) {
				case 0:
					KpFunc.DCodeFunc(this, mService, theCMD);
					break;
				case 4:
					KiFunc.DCodeFunc(this, mService, theCMD);
					break;
				case 2:
					KgFunc.DCodeFunc(this, mService, theCMD);
					break;
				case 1:
					KdFunc.DCodeFunc(this, mService, theCMD);
					break;
				default:
					break;
				}
				break;
			}
		}
	}
	/**
	 * Idle callback from the service: passes the tick to the current page, handles KP NFC
	 * timeouts, exits when asked, and keeps BLE scanning and auto-connect going.
	 */
	@Override
	public void busIdelFunction(Messenger ServiceMessenger, Message msg) throws RemoteException {
		super.busIdelFunction(ServiceMessenger, msg);
		if (ProductRef.isReadNFCV && ProductRef.isInitFinished) {
			// nothing to do while an NFC-V read is running
		}else{
			// cases are SCREEN_TYPE ordinals
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
				case 0: 
					Evvavik.busIdelFunction(this, ServiceMessenger, msg);
					break;
				case 6:
					if (measurePage != null) {
						measurePage.busIdelFunction(this, ServiceMessenger, msg);
					}
					switch (PID.values()[ProductRef.select_type]) {
						case KP:
							if (ProductRef.isNFC) {
								if (nfc_value_pressure != ProductRef.value_pressure || ProductRef.value_pressure == 170) {// 壓力改變或是170持續做
									ProductRef.noDataTime = 0;
								}
								nfc_value_pressure = ProductRef.value_pressure;
								// With no pressure the measurement stops after noDataTime passes
								// 10; with pressure, after 3. Stopping queues the stop command
								// three times 300 ms apart, ends the wave loop, and returns to
								// MAIN.
								if(ProductRef.value_pressure==0) {
									if(ProductRef.noDataTime > 10){
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										WaveMoveTask.waveLoop = false;
										ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
									}
								}else{
									if(ProductRef.noDataTime > 3 ) {
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										NFC_CMD_BUFFER = STOP_NFC_BMP;
										SystemClock.sleep(300);
										WaveMoveTask.waveLoop = false;
										ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
									}
								}
							}
							break;
						case KD:
							KdFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
						default:
							break;
					}
					break;
				case 5:
					if (transferPage != null) {
						switch (PID.values()[ProductRef.select_type]) {
							case KI:
								// KI transfer waits 500 ms before handling the tick; other
								// products do nothing here.
								SystemClock.sleep(500);
								transferPage.busIdelFunction(this, ServiceMessenger, msg);
								break;
						}
					}
					break;
	
				case 2:
				case 29:
				case 30:
				case 35:
				case 36:
					if (historyPage != null) {
						historyPage.busIdelFunction(ServiceMessenger, msg);
						// KP over NFC queues the stop command on history screens.
						if (ProductRef.isNFC && ProductRef.select_type == PID.KP.ordinal()) {
							NFC_CMD_BUFFER = STOP_NFC_BMP;
						}
					}
					break;
				default:
					// cases are PID ordinals
					switch (PID.values()[ProductRef.select_type].ordinal()) {
						case 0:
							KpFunc.busIdelFunction(this, ServiceMessenger, msg);
							// KP over NFC queues the stop command on the result screen.
							if (ProductRef.isNFC && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
								NFC_CMD_BUFFER = STOP_NFC_BMP;
							}
							break;
						case 1:
							KdFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
						case 2:
							KgFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
						case 4:
							KiFunc.busIdelFunction(this, ServiceMessenger, msg);
							break;
					}
					break;
			}

		}

		// Exit request: restores the stream volume, stops both services and ends the process.
		if (ProductRef.exitApp) {
			APP.RestoreStreamVolume(this);
			if (ProductRef.BLEsupport) {
				bleServiceIntent = new Intent(this, MyServiceWithBle.class);
			} else {
				bleServiceIntent = new Intent(this, MyService.class);
			}
			stopService(bleServiceIntent);
			stopService(networkConnectChangedIntent);
			System.exit(0);

		} else {
			try {
				// Scanning runs only with the adapter on and no NFC read in progress; a realtime
				// task stops the scan, otherwise it is started on each tick.
				if (ProductRef.BLEsupport && MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
					if (!ProductRef.isReadNFCV && !ProductRef.isReadNFCA) {
						if (ProductRef.RealtimeTaskRun) {
							ServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_STOP.ordinal()));
						} else {
							ServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_START.ordinal()));
						}
						String[] devices_arr = {};
						// Accepted device names: ouwatch_mode overrides the product choice except
						// in HOSPITAL, and the PRODUCT screen accepts all names.
						if (SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false) && ProductRef.select_type != PID.HOSPITAL.ordinal()) {
							devices_arr = getResources().getStringArray(R.array.ouwatch_device_name);
						} else {
							switch (PID.values()[ProductRef.select_type]) {
								case HOSPITAL:
									devices_arr = getResources().getStringArray(R.array.ddc_device_name);
									break;
								case KP:
									devices_arr = getResources().getStringArray(R.array.kp_device_name);
									break;
								case KI:
									devices_arr = getResources().getStringArray(R.array.ki_device_name);
									break;
								case KB:
									devices_arr = getResources().getStringArray(R.array.kb_device_name);
									break;
								case KD:
									switch (KdRef.getProduct()) {
										case DTT:
											devices_arr = getResources().getStringArray(R.array.kd_dtt_device_name);
											break;
										default:
											devices_arr = getResources().getStringArray(R.array.kd_device_name);
									}
									break;
								case OUWATCH:
									devices_arr = getResources().getStringArray(R.array.ouwatch_device_name);
									break;
								default:
									// Products with no name list return here, which also skips the
									// restTime decrement.
									return;

							}
						}

						if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
							devices_arr = getResources().getStringArray(R.array.all_device_name);
						}
						List<String> connectDeviceList = Arrays.asList(devices_arr);
						// Connection is tried only with no realtime task, holding the lock on
						// mLeDevices while the list is walked.
						if (MyServiceWithBle.mBluetoothAdapter.isEnabled() && !ProductRef.RealtimeTaskRun) {
							synchronized (MyServiceWithBle.mLeDevices) {
								connectAvaiableDevice(connectDeviceList);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// restTime drops by one per idle tick.
		ProductRef.restTime--;
	}

	@Override
	protected void audioErrFunction(Messenger ServiceMessenger, Message msg) {
		super.audioErrFunction(ServiceMessenger, msg);
		// Only the measure screen forwards audio errors, to measurePage.
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case MEASURE:
				if (measurePage != null) {
					measurePage.audioErrFunction(this, ServiceMessenger, msg);
				}
				break;
		}
	}

	/**
	 * Walks the scanned devices from last to first and connects to the first unbonded one whose
	 * name is accepted, unless a link is already up; at most one connection starts per call.
	 */
	private void connectAvaiableDevice(List<String> connectDeviceList) {
		for (int index = MyServiceWithBle.mLeDevices.size() - 1; index >= 0; index--) {
			BluetoothDevice device = MyServiceWithBle.mLeDevices.get(index);
			String deviceAddress = device.getAddress();
			String deviceName = device.getName();
			int deviceStatus = device.getBondState();
			// In HOSPITAL, once a DDC device is remembered, only that address is considered.
			if ((PID.HOSPITAL.ordinal() == ProductRef.select_type) && (mPreviousDdcDeviceAddress != null)
					&& (!mPreviousDdcDeviceAddress.equals(deviceAddress))) {
				Log.i(TAG, "Not preivous 7800 device " + deviceName + " : " + deviceAddress);
				continue;
			}
			if (connectDeviceList.contains(deviceName) && deviceStatus == BluetoothDevice.BOND_NONE) {
				Log.i(TAG, "Try to connect " + deviceName);
				Log.i(TAG, "ProductRef.bleConnected "+ProductRef.bleConnected);
				// connect ble device
				if(!ProductRef.bleConnected){
					connect2GattSever(device);
				return;
				}
			}
		}
	}

	/**
	 * Passes the POP ordinal to DialogSwitch.info.
	 */
	@Override
	public void errDialog(int err) {
		DialogSwitch.info(this, err);
	}

	/**
	 * Routes list taps by screen ordinal to the current page, or opens the matching settings
	 * dialog.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		// cases are SCREEN_TYPE ordinals
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
		case 46:
			ProductRef.pos = pos;
			break;
		case 2:
		case 29:
		case 30:
		case 35:
		case 36:
			historyPage.onListItemClick(l, v, pos, id);
			break;
		case 8:
		case 31:
			System.out.println("savePage.onListItemClick ");
			if (savePage != null) {
				savePage.onListItemClick(l, v, pos, id);
			}
			
			break;
		case 11:
		case 37:
			deletePage.onListItemClick(l, v, pos, id);
			break;
		case 4: {
			// Language list: online, the five built-in languages open the download dialog when pos
			// is below tatal_lang, and OTHER fetches the language index; offline, an error shows
			// only when no network info exists.
			ProductRef.select_other_language = pos;
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				switch (LANGUAGE.values()[pos]) {
					case ENIGISH:
					case CHINESE:
					case DEUTSCH:
					case FRANCE:
					case SPANISH:
						// Entry pos of the country URI, name and id arrays describes the language.
						if (Language.tatal_lang > pos) {
							String[] arr1 = getResources().getStringArray(R.array.CONTRTY_URI);
							String[] arr2 = getResources().getStringArray(R.array.CONTRTY_NAME);
							int[] arr3 = getResources().getIntArray(R.array.CONTRTY_ID);
							itemLanguage.setLanguage(arr2[pos]);
							itemLanguage.setUrl(arr1[pos]);
							itemLanguage.setLangType(arr3[pos]);
							errDialog(POP.DOWNLOAD_LANG.ordinal());
						}
						break;
					case OTHER:
						// Falls into default after starting the index download.
						new LangIndexDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
					default:

						break;
				}
			} else if (networkInfo == null) {
				DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
			}
		}

			break;
		case 5:
		case 34:
		case 44:
		case 45:
			transferPage.onListItemClick(l, v, pos, id);
			break;
		case 22:
			ProductSelectorPage.onListItemClick(l, v, pos, id);
			break;
		case 25:
			registerPage.onListItemClick(l, v, pos, id);
			break;
		case 9:
		case 15: {
			ProductRef.pos = pos;
			errDialog(POP.EMAIL_SETTING.ordinal());
		}
			break;
		case 10:
		case 14: {
			ProductRef.pos = pos;
			errDialog(POP.SMS_SETTING.ordinal());
		}
			break;
		case 48:
			Log.d("rob", "onListItemClick: WECHAT");
			ProductRef.pos = pos;

			// These items switch to WEB_WECHAT and WEB_LINE.
			ProductRef.screen_type = SCREEN_TYPE.WEB_WECHAT.ordinal();


			break;
		case 42:
			Log.d("rob", "onListItemClick: LINE");
			ProductRef.pos = pos;

			ProductRef.screen_type = SCREEN_TYPE.WEB_LINE.ordinal();

			break;
		case 7:
		case 18:
		case 21: {
			ProductRef.pos = pos;
			// The user ID dialog is not offered in hospital mode.
			if (!ProductRef.hospitalMode) {
				errDialog(POP.USERID_SETTING.ordinal());
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a BLE connection: an 8-second timeout is posted first, bleConnected is set at once so
	 * no second attempt starts, scanning stops, and the device goes to the service with the
	 * connect message.
	 */
	private void connect2GattSever(BluetoothDevice device) {
		mHandler.postDelayed(mConnectTimeout, TimeUnit.SECONDS.toMillis(8));
		ProductRef.bleConnected = true;
		ProductRef.bleDevice = device;
		ProductRef.connectbleDevice = ProductRef.bleDevice;
		try {
			mServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_STOP.ordinal()));
			mServiceMessenger.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(),ProductRef.bleDevice));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The analytics event, device name and product chosen from the name follow.
		bleTracker(this, device.getName());
		ProductRef.deviceName = device.getName();
		bleConnectRotate();
		// Waits 500 ms on the calling thread before returning.
		SystemClock.sleep(500);
	}

	/**
	 * Chooses the product from the device name: two letters, one skipped character, then the
	 * model, so prefix "KD" with model "2280" selects KD and the DTT product.
	 */
	private void bleConnectRotate() {
		Log.i("rob", "ProductRef.deviceName:" + ProductRef.deviceName);
		Log.i("rob", "product:" + ProductRef.deviceName.substring(0, 2) + "   " + ProductRef.deviceName.substring(3));
		// Names whose model is "7800" leave the product unchanged.
		if (!ProductRef.deviceName.substring(3).equals("7800")) {
			Log.i("rob", "not 7800");

			// first two characters of the device name give the product family
			switch (ProductRef.deviceName.substring(0, 2)) {
				case "KP":
					strID = R.string.kp;
					resID = R.drawable.main_kp;
					ProductRef.select_type = PID.KP.ordinal();
					break;
				case "KD":
					ProductRef.select_type = PID.KD.ordinal();
					// model number follows the family prefix
					switch (ProductRef.deviceName.substring(3)) {
						case "2070":
						case "2202":
						case "2203":
							strID = R.string.kd_cbt;
							resID = R.drawable.main_kd122;
							Log.i("rob", "resid:" + resID);
							KdRef.setProduct(KdRef.PRODUCT.CBT);
							break;
						case "2072":
						case "2161":
							strID = R.string.kd_bbt;
							resID = R.drawable.main_kd;
							KdRef.setProduct(KdRef.PRODUCT.BBT);
							break;
						case "2280":
							strID = R.string.dtt;
							resID = R.drawable.main_dtt;
							KdRef.setProduct(KdRef.PRODUCT.DTT);
							break;
					}
					break;
				// KS, KF and VS prefixes change nothing, so setRotate gets the previous resID.
				case "KS":

					break;
				case "KI":
					strID = R.string.ki;
					resID = R.drawable.main_ki;
					ProductRef.select_type = PID.KI.ordinal();
					break;
				case "KF":

					break;
				case "VS":

					break;

			}

			Evvavik.setRotate(this, resID);
			Log.i("rob", "ProductRef.select_type:" + ProductRef.select_type + " resID:" + resID);
		}
	}

	/**
	 * Switches to the measure screen when a BLE link is up and the adapter is on; when KPCID2 is
	 * "lichi" it first asks for the relax voice in the user's language.
	 */
	public static void MATAutomaticallyMeasuring() {
		if(ProductRef.screen_type  != SCREEN_TYPE.MEASURE.ordinal()){		
			if(ProductRef.bleConnected &&  MyServiceWithBle.mBluetoothAdapter.isEnabled()){
				MyDialog.cancel();
				sharedPreferences = activity.getSharedPreferences("data", MODE_PRIVATE);
				
				try {
					if(SharedPrefsUtil.KPCID2.equals("lichi")){
						// The user's saved language, ENIGISH when unset, goes as arg1, with the
						// ENIGISH ordinal as arg2.
						LANGUAGE mlanguage=LANGUAGE.values()[SharedPrefsUtil.getValue(activity,"language"+ProductRef.userId,LANGUAGE.ENIGISH.ordinal())];
						mServiceMessenger.send(Message.obtain(null,STATUS.VOICE_RELAX.ordinal(),mlanguage.ordinal(),LANGUAGE.ENIGISH.ordinal()));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				ProductRef.screen_type=SCREEN_TYPE.MEASURE.ordinal();
			}
		}
	}

	/**
	 * Sends a screen view named from the product and screen names joined by an underscore.
	 */
	public void initTracker(Activity activity, String prtType, String screenName) {
		Tracker t = ((DataDevice) activity.getApplication()).getTracker(
				DataDevice.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true); // google AD
		t.setScreenName(prtType + "_" + screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
		t.enableAdvertisingIdCollection(true); // google AD
		Log.v(TAG, "GA screen: " + screenName);
	}
	   /**
	    * Logs a BLE connect event labelled with the device name.
	    */
	   public static void bleTracker(Activity activity,String name) {
	        Tracker t = ((DataDevice) activity.getApplication()).getTracker(DataDevice.TrackerName.APP_TRACKER);
	        t.send(new HitBuilders.EventBuilder().setCategory("BLE").setAction("connect").setLabel(name).build());
		 Log.i(TAG,"GA ble connect device name:"+name);
	    }

	/**
	 * Captures the window's drawing cache and crops the status bar: with a 1920-pixel display
	 * height and a 63-pixel bar, the result is 1857 high starting at y 63.
	 */
	public static Bitmap takeScreenShot(Activity activity){
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		
		// 获取状态栏高度
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.d("jiangqq", "狀態欄的高度為:" + statusBarHeight);
		
		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
		
		return b;
	}
	
	/**
	 * Writes b as PNG, which is lossless, so the quality 90 has no effect. Returns true on
	 * success, false when opening or writing fails.
	 */
	private static boolean savePic(Bitmap b, String strFileName) {
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			b.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
    /**
     * Posts a what-1 message every second, starting after one second, so the usage counter runs on
     * the main thread.
     */
    private void setTimerTask() {
        matTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                matSendTimeHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }
    /**
     * Captures act and saves it, returning savePic's result.
     */
    public static boolean shoot(Activity act) {
        return savePic(takeScreenShot(act), "sdcard/EvvaVik.png");
    }
    /**
     * Reuses the one toast; the context from the first call stays with it.
     */
    private static void makeTextAndShow(Context context, String s, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, s, duration);
        } else {
            toast.setText(s);
            toast.setDuration(duration);
        }
        toast.show();
    }
    /**
     * DTT time sync: when both reply flags are set, the sync command is sent up to 20 times. delay
     * is called with 0, 100, up to 1900 before each send, and the loop stops once FIRST54 is set.
     */
    public void readTime() {
        if (SharedPrefsUtil.FIRST50 == 1 && KdRef.getProduct()== KdRef.PRODUCT.DTT&&SharedPrefsUtil.FIND58==1) {
            SharedPrefsUtil.FIRST50 = 0;
            SharedPrefsUtil.FIND58 = 0;
            ProductRef.cmd_status = CMD_STATUS.SYNCHRONIZEDTIME;
            COMMAND command = COMMAND.SYNCHRONIZEDTIME;

            for (int a = 0; a < 20; a++) {
                delay(a * 100);
                // FIRST54 nonzero means the device answered.
                if (SharedPrefsUtil.FIRST54 != 0)
                    break;
                try {
                    mAudioCmdTaskGrad = new AudioCmdTaskGrad(EvvaVikActivity.this, getResources(), (AudioManager) getSystemService(Context.AUDIO_SERVICE), command);
                    mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR);
                } catch (Exception e2) {
                    mAudioCmdTaskGrad.cancel(true);
                }

            }

                // Cleared so the next sync waits for a new answer.
                SharedPrefsUtil.FIRST54 = 0;

            return;
        }
    }


    /**
     * When the file for language 1 is missing, selects language 1 and offers its download if
     * online; with no network info it shows the internet error.
     */
    public void getSDPath(){

        if (!new File("/sdcard/Android/data/com.evvavik.EvvaVik/files/raw/1").exists()){
            // Language 1 is selected even when no download can start.
            ProductRef.select_other_language = 1;

            ConnectivityManager manager = (ConnectivityManager)   getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String[] CONTRTY_URI = getResources().getStringArray(R.array.CONTRTY_URI);
                String[] CONTRTY_NAME = getResources().getStringArray(R.array.CONTRTY_NAME);
                int[] CONTRTY_ID = getResources().getIntArray(R.array.CONTRTY_ID);
                itemLanguage.setLanguage(CONTRTY_NAME[1]);
                itemLanguage.setUrl(CONTRTY_URI[1]);
                itemLanguage.setLangType(CONTRTY_ID[1]);
                errDialog(POP.DOWNLOAD_TW.ordinal());
            } else {
                if (null==networkInfo) {
                    DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
                    return;
                }
            }
        }else{
            System.out.println("已有下載華語");
        }
    }
    /**
     * Vibrates and plays an alarm unless the app is in the background on a screen other than
     * MEASURE; typ chooses the sound and which flag keeps it looping.
     */
    public void isPlayMusic(String typ) {
        Log.d(TAG, "isPlayMusic: " + typ);
        if (!SharedPrefsUtil.isBackground || SharedPrefsUtil.isBackground && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {

            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1500);
                // Marked playing before the player starts, so the completion listeners can loop
                // it.
                SharedPrefsUtil.isMATAlarmPlaying = true;
                // Each call replaces the mediaPlayer field with a new player; the previous one is
                // released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // Plays on the notification stream.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // UNPLUG uses one packaged sound; others use the saved ringtone path, or another
                // packaged sound when none is saved.
                if (typ.equals("UNPLUG")) {
                    Log.d(TAG, "isPlayMusic: setDataResource");
                    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/2131492866"));
                } else if (!sharedPreferences.getString("MAT_RINGTONE", "").equals("")){
                    Uri uri = Uri.parse("file://" + sharedPreferences.getString("MAT_RINGTONE", ""));
                    mediaPlayer.setDataSource(context, uri);
                } else {
                    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/2131492865"));
                }
                switch (typ) {
                    case "AFH":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        // AFH, AFM and AFT play only while their flag is on, and replay on
                        // completion while the flag stays on and the alarm is still marked
                        // playing.
                        if (SharedPrefsUtil.AFH_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFH_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "AFM":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFM_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFM_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "AFT":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFT_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "UNPLUG":
                            // UNPLUG always plays and replays while the alarm is marked playing;
                            // prepare and start repeat until the player reports playing.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    if (SharedPrefsUtil.isMATAlarmPlaying) {
                                        Log.d(TAG, "onCompletion: isPlaying -- start");
                                        EvvaVikActivity.this.mediaPlayer.start();
                                    } else {
                                        Log.d(TAG, "onCompletion: isNotPlaying -- stop");
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        EvvaVikActivity.this.mediaPlayer.stop();
                                    }
                                }
                            });
                            Log.d(TAG, "isPlayMusic: Start isPlaying = " + mediaPlayer.isPlaying());
                            do {
                                Log.d(TAG, "isPlayMusic: Middle isPlaying = " + mediaPlayer.isPlaying());
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } while (!mediaPlayer.isPlaying());
                            Log.d(TAG, "isPlayMusic: Final isPlaying = " + mediaPlayer.isPlaying());
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets the default ringtone as the data source of the current player, ignoring errors.
     */
    private void Default() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer.setDataSource(context, notification);
        } catch (Exception e) {
        }
    }
    /**
     * Sends the alarm to each paired slot when online, or stores it for later when offline.
     */
    public void sendNotifiMsg() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int i;
            // Checks slots 0 to 4 for the current user; a saved name marks a paired slot, and each
            // gets its own send task.
            for (i = 0; i < 5; i++) {
                if (sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null) != null) {
                    new sendMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
                }
            }
        } else {
            // Offline: keep the alarm to send it later
            if (SharedPrefsUtil.UNNET<100) {
                // Up to 100 offline alarms are kept, each dated as yyyy-MM-dd HH:mm:ss.
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET] = dateFormat.format(date);
                // Later checks overwrite earlier ones, so with LOWBAT and AFM both set the stored
                // message is the movement one; with none set the entry keeps its earlier value.
                if (SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
                    SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Bluetooth reconnecting failed";

                }
                if (SharedPrefsUtil.LOWBAT) {
                    SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Low Battery";

                }
                if (SharedPrefsUtil.AFM_ON) {
                    SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Movement is too small.";

                }
                if (SharedPrefsUtil.AFT_ON) {
                    if (SharedPrefsUtil.AFT_H_ON) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too high.";

                    } else if (SharedPrefsUtil.AFT_L_ON) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too low.";

                    }
                }

                // The counter moves only after the entry is filled, so UNNET equals the number of
                // stored alarms.
                SharedPrefsUtil.UNNET++;
                System.out.println("*****************  "+SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET-1]+"   "+SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET-1]);
            }
        }
    }
    /**
     * With notifications on, sends the alarm and, unless BLE reconnecting failed, shows the mat
     * error dialog and clears the repeat-music flags.
     */
    public void Notify(){
        if(ProductRef.NOTIFY) {
            sendNotifiMsg();
            if (!SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
                // Removing before posting keeps one pending dialog.
                handler_matd.removeCallbacks(matDialog);
                handler_matd.post(matDialog);
                SharedPrefsUtil.AFT_REMUSIC=false;
                SharedPrefsUtil.AFM_REMUSIC=false;
                SharedPrefsUtil.AFH_REMUSIC=false;
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // No request code is handled, including the Bluetooth enable request 1 from onResume.
        switch (requestCode) {
            default:
                break;
        }
    }
    /**
     * Sends the alarm for slot strings[0] with that slot's stored ID and secret for the current
     * user; errors are only printed.
     */
    private class sendMsg extends AsyncTask<String,Integer,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {

                String id = strings[0];
                System.out.println("============== 1 "+ sharedPreferences.getString("NOTIFI_ID" + id+ProductRef.userId, ""));
                ConnectServerN.sendMsg(sharedPreferences.getString("NOTIFI_ID" + id+ ProductRef.userId, ""), sharedPreferences.getString("NOTIFI_SECRET" + id+ ProductRef.userId, ""),false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Sends every stored offline alarm for slot strings[0], in stored order, each with its date.
     */
    public static class sendUnNetworkMsg extends AsyncTask<String,Integer,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String id =  strings[0];
            try {

                for (int i = 0; i < SharedPrefsUtil.UNNET; i++) {
                    System.out.println(id+"  =============   UP  UP "+SharedPrefsUtil.MAT_DATE[i]);
                    ConnectServerN.sendUnNetworkMsg(sharedPreferences.getString("NOTIFI_ID" + id+ ProductRef.userId, ""), sharedPreferences.getString("NOTIFI_SECRET" + id+ ProductRef.userId, ""), SharedPrefsUtil.MAT_MSG[i],SharedPrefsUtil.MAT_DATE[i]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when a send throws, so failed entries are not retried. MAT_MSG and
            // MAT_DATE are emptied so sendNotifiMsg can store another offline alarm.
            Arrays.fill(SharedPrefsUtil.MAT_MSG, null);
            Arrays.fill(SharedPrefsUtil.MAT_DATE, null);
            SharedPrefsUtil.UNNET = 0;
            return null;
        }

    }

    /**
     * Publishing progress from the worker moves initData and the list setup onto the main thread,
     * after the current rebuild has finished.
     */
    private class DataBaseInit extends AsyncTask<String,Integer,Void>{
        @Override
        protected Void doInBackground(String... strings) {
            publishProgress(0);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

                EvvaVikActivity.this.initData();
                // Cases are SCREEN_TYPE ordinals
                int screen = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
                // Each group of ordinals gets the list view with its own top offset and
                // visibility.
                switch (screen) {
                    case 4:
                    case 7:
                    case 9:
                    case 10:
                    case 14:
                    case 15:
                    case 18:
                    case 21:
                    case 23:
                    case 42:
                    case 46:
                    case 48:
                        Log.d("rob", "new SparseBooleanArray");
                        // Selection is reset for this group before the list is shown.
                        ProductRef.isSelected = new SparseBooleanArray();
                        setListView(0);
                        langList.setVisibility(View.VISIBLE);
                        break;

                    // These ordinals, the ones initData sends to trend pages or KP_Who, keep the
                    // list hidden.
                    case 3:
                    case 16:
                    case 17:
                    case 38:
                    case 39:
                    case 40:
                        setListView(0);
                        langList.setVisibility(View.INVISIBLE);
                        break;
                    // The ordinals that initData routes to the history, delete and register pages
                    // get lebelH as the list offset.
                    case 2:
                    case 11:
                    case 25:
                    case 29:
                    case 30:
                    case 32:
                    case 35:
                    case 36:
                    case 37:
                        setListView(lebelH);
                        langList.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                    case 34:
                    case 44:
                    case 45:

                        PID.values()[ProductRef.select_type].ordinal();
                        setListView(0);
                        langList.setVisibility(View.VISIBLE);
                        break;

                    // Save screens are offset by half of lebelH in portrait and not at all in
                    // landscape.
                    case 8:
                    case 31:
                        System.out.println("setListView ");
                        if (isPortrait) {
                            setListView(lebelH / 2);
                        } else {
                            setListView(0);
                        }
                        langList.setVisibility(View.VISIBLE);
                        break;
                    case 22:
                        setListView(0);
                        langList.setVisibility(View.VISIBLE);
                        break;
                    // This ordinal shows the camera view instead of a list.
                    case 26:
                        System.out.println("SCAN_QR_CODE");
                        setCameraView();
                        break;

                }



        }
    }

    /**
     * Fragment showing an image from ProductRef.IMAGE_URL that opens ProductRef.LINK when tapped.
     */
    public static class AdDialog extends Fragment{

        public static final String TAG = "EvvaVikActivity$AdDialog";
        private ImageView adImage;
        private int background;

        public static AdDialog newInstance() {
            AdDialog adDialog = new AdDialog();
            return adDialog;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ad_dialog_layout, container, false);
            adImage = (ImageView) view.findViewById(R.id.adImage);
            // Taps on the image open the link.
            adImage.setOnClickListener(adLink);
            return view;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The request starts on attach and Volley delivers the reply on the main thread. Width
            // and height 0 mean no downscaling, and a failure hides the image.
            RequestQueue queue = Volley.newRequestQueue(activity);
            ImageRequest imageRequest = new ImageRequest(ProductRef.IMAGE_URL,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            adImage.setImageBitmap(bitmap);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            adImage.setVisibility(View.INVISIBLE);
                        }
                    });
            queue.add(imageRequest);
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        /**
         * Opens ProductRef.LINK with ACTION_VIEW.
         */
        protected View.OnClickListener adLink = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager manager = (ConnectivityManager) AdDialog.this.getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProductRef.LINK));
                startActivity(intent);
            }
        };
    }
}
