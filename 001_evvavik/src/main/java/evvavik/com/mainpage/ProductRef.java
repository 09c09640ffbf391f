package evvavik.com.mainpage;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.nfc.Tag;
import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.kd.KdRef;
import evvavik.pub.User;
import evvavik.ui.measure.MatMeasure;

/**
 * Process-wide mutable state. Every field is static, so any screen or task that writes one changes
 * it for all readers, and nothing here synchronizes access.
 */
public class ProductRef {
    private static final String TAG = "ProductRef";

    /**
     * for DB storing information
     */
    //D10  pressure ,spo2 static value
    public static int Systolic;
    public static int Diastolic, Pulse, Temperature;

    //D15 static value
    public static int Height, Bmi, Fat, Water, Muscle, Visfat, Bmr, ACPC;
    /**
     * Weight and Bone are doubles while the other body values are ints, so fractional weights are
     * kept.
     */
    public static double Weight, Bone;
    public static int SayWeight;
    public static int value_pressureBmi;
    public static int value_pressureBmi_result;
    public static boolean isLiteVersion = true, getUARTData, testUARTBus = true;

    //D11 value
    public static int Blood_data;

    // for Email recode
    public static String emailAdr, email_message = "";
    public static boolean RealtimeTaskRun;
    /**
     * SimpleDateFormat patterns. With DATE_FORMAT and TIME_FORMAT, 9 Mar 2020 14:05 formats as
     * "2020-03-09" and "14:05".
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String TIME_FORMAT = "HH:mm";
    /**
     * The Z zone suffix adds an RFC 822 offset, for example "14:05:09+0800".
     */
    public static String TIMEZONE_FORMAT = "HH:mm:ssZ";
    /**
     * These fields are null until assigned. SimpleDateFormat instances are not thread-safe, so
     * sharing them across threads needs care.
     */
    public static SimpleDateFormat myFmtDate, myFmtTime;
    public static String rawFileDir;
    public static boolean exitApp, EXTERN_RAW, IPD = true;

    public static int modeShow = 0;
    public static String resultDate, resultTime;

    /**
     * modelName starts with a space, so code that compares or trims it must allow for that.
     */
    public static String modelName = " Welcome", AutoTestStatus = "搜尋中";
    public static String modelName_str[];
    public static boolean isProductRot = false;
    public static boolean autoSwitchScreen = false;
    public static boolean deviceWithNFC = false;
    public static boolean backgroundInit = false;
    public static int temperatureF, temperatureC, keyType;
    public static boolean haveTemp = true;
    public static boolean isTransfer = false;
    public static boolean isResumed;
    public static boolean m_keep_running;
    public static boolean refashScreen = false;
    public static boolean screenReflashed = false;
    public static boolean writeTempID;
    public static boolean stopDelete = false;
    public static boolean gotoWalgreensMode;
    public static int kd_Avg_mode;
    public static boolean stillReading;
    public static BaseAdapter resultDataAdpter;
    public static boolean lowBettary = false;
    public static boolean isActRunning = false;
    public static int wheelTextSize = 18;
    /*  ProductRef.iWeiUnitShow= vale ref to WeiUnit[] index of value;  */
    public static int iWeiUnitShow, iChatType = 0;
    public static int vscaleStatus;
    /**
     * iWeiUnitShow is an index into WeiUnit, so valid values are 0 to 2 ("Kg", "lb", "st").
     */
    public static int mintmp, maxtmp, defaultTmp;    //use to UI weight & Fat - Index
    // Weight unit
    public static String WeiUnit[] = {"Kg", "lb", "st"};
    public static boolean isMenual;
    public static BluetoothDevice connectbleDevice;
    public static int bmi_history_switch, select_other_language, noDataTime;
    public static int preCmd = 100, cmd2Lock, pre_cmd2Lock;
    public static boolean bleTEST, bleScan = true;
    public static int nfcCmdStatus;
    public static int stopNfcCount;
    public static int value_pressure;
    public static boolean BLEsupport, download_lang, tryConnect, had_show_server_errmsg;
    public static boolean basal_mode;
    public static boolean check_turn_on_nfc = true, cmdTaskisAlive;
    public static boolean keepRunCmdTask;
    public static boolean saveKBdata, getRegAcount, getRegDataFromServer;
    public static boolean isEvvaVikBLE;
    public static boolean RegAgree;
    // A BLE reply is handed from the GATT callback thread to the task polling for it: volatile, so
    // the polling loops see it (bleRecData is written before bleCmdFinished is raised).
    public static volatile byte[] bleRecData;
    public static volatile boolean bleCmdFinished;
    public static boolean bleConnected, BLEDeviceInit, bleStatus;
    public static BluetoothDevice bleDevice;
    public static int bleInterface;
    /**
     * password_menual defaults to "" and userIdstr to "123". The other strings on this line start
     * as null.
     */
    public static String password_menual = "", strFromBarcode, userName, phoneNumber, password, userIdstr = "123";
    public static int userId;
    public static String key_serial, uidInDevice;
    public static int serverPerfixCount = 0;
    public static String CardID, CardName;
    /**
     * These are boxed Booleans, so a null assignment makes later unboxing throw.
     */
    public static Boolean is24Hour = false, is12Hour = false, showFilterResult = false;
    public static int screen_type = 0;
    public static boolean link_googlePlay = true;
    public static int link_googlePlay_status;
    public static int pre_screen_type = -1;
    public static int prorcol_id = -1;
    public static boolean VoiceTaskStop = true, voiceStatus = true;
    public static boolean voiceMode = true;
    public static Boolean errMessage = false;
    public static int errCode = 0;
    public static ArrayList<String> img_linkText;
    public static ArrayList<String> arr_linkText, code, mode, name_Text;
    public static boolean show_buy_app;
    public static boolean is8260 = false;
    public static boolean is_mmHg = true, startAutoTest = true;
    public static boolean Scale = true;
    public static int INFO = 0;
    /**
     * Both arrays hold exactly two entries. Index 2 or above throws.
     */
    public static int[] titleImg = new int[2];
    public static int[] userImg = new int[2];
    public static int dialogWidth = 0;

    public static ListActivity cur_activity;
    // The card being made: filled by the card info dialog, written by the BLE task, renewed when made.
    public static MakeCardFormat cardinfo = new MakeCardFormat();

    // set text size
    public static float listTeatSize = 18, litTitleSize = 15;
    /**
     * There is no trailing slash, so an appended path must supply its own leading "/".
     */
    public static String URL_PREFIX = System.getProperty("evvavik.cloud.url", "https://health-api.vendor.example");
    public static boolean isHandsetIn = false;
    public static boolean isCardMode;
    public static String Privacy_Path;
    public static User editingUser;
    public static MatMeasure.DISPLAY_TYPE pre_ks_type;

    /**
     * Product-line constants that APP takes in by implementing this interface. iconItem_1 holds the
     * carousel icons in func.id order.
     */
    public interface OU8001AN {
        int[] iconItem_1 = {R.drawable.main_kp, R.drawable.main_kd, R.drawable.main_ki, R.drawable.main_kg,
                R.drawable.main_kn, R.drawable.main_dtt, R.drawable.main_kd122, R.drawable.main_ki_8160,
                R.drawable.ouwatch, R.drawable.icon_ks4310_green_oled};
        KdRef.PRODUCT KD_DEFAULT_PRODUCT = KdRef.PRODUCT.CBT;
    }

    /**
     * Carousel functions; the ordinal indexes OU8001AN.iconItem_1.
     */
    public static class func {
        public enum id {
            KP, BBT, KI, KG, KN, DTT, CBT, KI_8160, OUWATCH, MAT
        }
    }

    // Navigation: select_type is a PID ordinal, screen_type (above) a SCREEN_TYPE ordinal.
    public static int select_type;
    public static int back_screen_type;
    public static PID curPID = PID.NULL, prePID = PID.NULL;

    // Audio-jack command exchange.
    public static CMD_STATUS cmd_status = CMD_STATUS.IDEL;
    public static int cmdWait, restTime, publicCount;
    public static boolean headsetPlugged, GET_TEMPER, pumpOver;
    public static int MediaVolume;

    // NFC, BLE and USB reading; nfcCmdStatus (above) is an NFC_STATUS ordinal.
    public static boolean isNFC, isReadNFCV, isReadNFCA, isReadISODEP, isUsbReadMode, isInitFinished, isIC16;
    // Both are "" until an NFC-V tag gives them (Evvavik.switchPage and LastMemFormat read them).
    public static String ndef = "", ndefName = "";
    public static Tag mTag;
    public static boolean ndefClearData;

    // BLE.
    public static boolean isBLE, isGen2BTModule;
    public static int tempSecond;

    // Device memory records and clock/alarm settings.
    public static int YEAR, MONTH, DAY, HOURS, MINS;
    public static int YEAR_S, MONTH_S, DAY_S, HOURS_S, MINS_S;
    public static int ALARM_HR, ALARM_MIN, ALARM1_HR, ALARM1_MIN, ALARM2_HR, ALARM2_MIN,
            ALARM3_HR, ALARM3_MIN, ALARM4_HR, ALARM4_MIN, ALARM6_MIN;
    public static int ALARM_ON_OFF, ALARM_ON_OFF_KD;
    public static boolean SYSTEM_DATE, SYSTEM_TIME, KGUNIT;
    public static String deviceName;
    public static boolean isDtt;

    // Manual entry (Save pages).
    public static int EDIT_SYS, EDIT_DIA, EDIT_PULSE, EDIT_TEMP, EDIT_MG, EDIT_MMOL;
    public static boolean EDIT_IPD, EDIT_ACPC;
    public static int WEIGHT_EDIT, BMI_EDIT, FAT_EDIT, VISFAT_EDIT, BONE_EDIT, WATER_EDIT, MUSCLE_EDIT, BMR_EDIT;
    public static int Glucose_Mg, Glucose_MMOL;

    // Stored results and history.
    public static long RESULT_ID;
    public static String resultDbName;
    public static int Humidity;
    public static SparseBooleanArray isSelected = new SparseBooleanArray();
    public static Calendar calendar, startCalendar, endCalendar;

    // KD RFC thermometer.
    public static int KdRfcType;
    public static String KdRfcDialogSwitchRequest;
    public static boolean AlarmBeep8s, KdRFCAlarmEnable;
    public static int NFC_BATH_MODE;
    public static String kd_uid;

    // Hospital (DCC) mode; ddc_mode[0] is the main reading, 1 to 3 the tiles below it.
    public static boolean hospitalMode;
    public static PID[] ddc_mode = {PID.KP, PID.KI, PID.KG, PID.KB};
    public static String NHIStr, SexStr, BirthStr;

    // Mat (KS): matT2 is -100 while no temperature is known.
    public static float matT2 = -100;
    public static int matUseTimeSec, matUseTimeMin, matUseTimeHr, bat, check_ksType;

    // Users, sharing, settings, ads.
    public static int editingUserId;
    public static int pos;
    public static ArrayList<String> smsAdress;
    public static String backupId, backupPassword;
    public static boolean NOTIFY, SET_RINGTONE, UPLOAD_ONOFF;
    public static boolean isPortrait, isImperialUnits;
    public static String IMAGE_URL, LINK;

    public static void setScreenType(SCREEN_TYPE type) {
        screen_type = type.ordinal();
    }

    /**
     * Weight in the unit chosen by iWeiUnitShow (0 kg, 1 lb, 2 st) from a value in kg; the scale of
     * the value is kept, so tenths of a kg give tenths of the unit.
     */
    public static double getWeight(double kg) {
        switch (iWeiUnitShow) {
            case 1:
                return kg * KG_TO_LB;
            case 2:
                return kg * KG_TO_LB / LB_PER_STONE;
            default:
                return kg;
        }
    }

    public static float getWeight(float kg) {
        return (float) getWeight((double) kg);
    }

    public static int getWeight(int kg) {
        return (int) Math.round(getWeight((double) kg));
    }

    /**
     * Inverse of getWeight: a value in the unit chosen by iWeiUnitShow back to kg.
     */
    public static double getWeightKg(double weight) {
        switch (iWeiUnitShow) {
            case 1:
                return weight / KG_TO_LB;
            case 2:
                return weight * LB_PER_STONE / KG_TO_LB;
            default:
                return weight;
        }
    }

    private static final double KG_TO_LB = 2.20462262;
    private static final double LB_PER_STONE = 14.0;
}
