/*
 * Keeps the app's saved settings and a large pool of shared runtime state. The putValue, getValue
 * and clearValue overloads each open the one private preferences file named by SETTING and read or
 * write a single key, and most string constants here are the keys handed to them. The remaining
 * public static fields are never saved: they last only as long as the process, and any class can
 * read or change them, so all callers share one copy.
 */
package evvavik.ou21010518;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import java.util.Locale;

public class SharedPrefsUtil {


    public static final String BLE_RECONNECTING_FAILED_MSG = "Bluetooth reconnecting failed"; //BLE reconnecting failed

    public static final String AFT_H_ON_MSG = "Temperature variation is too high.";
    public static final String AFT_L_ON_MSG = "Temperature variation is too low."; //when abnormal temperature
    public static final String AFH_ON_MSG = "You should renew the diaper."; //when diaper wets
    public static final String AFM_ON_MSG = "Movement is too small.";

    public static final String LOWBAT_MSG = "Low Battery"; //Lowbattery

    /**
     * Ten ints, all zero until written; valid indexes are 0 to 9.
     */
    public static int[] LOSTMEMORY = new int[10];


    /**
     * Name of the preferences file used by every helper below; changing it would leave values
     * already saved under the old name unreachable.
     */
    public static final String SETTING = "Setting";


    /**
     * The string values from here on are the keys as saved on the device, so renaming a value
     * orphans whatever was stored under the old key.
     */
    public static final String SET_WRITE_INIT = "write_init";
    public static final String SET_CLEAR_MEM = "clear_mem";
    public static final String SET_READ_MEM = "read_mem";

    public static final String ALARM_ON_OFF = "alarm_status";
    public static final String ALARM_SWITCH = "kd_alarm_status";
    public static final String ALARM1_MIN = "al1m";
    public static final String ALARM1_HR = "al1h";
    public static final String ALARM2_MIN = "al2m";
    public static final String ALARM2_HR = "al2h";
    public static final String ALARM3_MIN = "al3m";
    public static final String ALARM3_HR = "al3h";
    public static final String ALARM4_MIN = "al4m";
    public static final String ALARM4_HR = "al4h";
    public static final String ALARM_MIN = "alm";
    public static final String ALARM_HR = "alh";
    public static final String MUTE = "voice_status";
    public static final String AMBIENT_ON_OFF = "ambient_status";
    public static final String ALARM_ON_OFF_KD = "alarm_status_kd";
    public static final String ROTATE_ON_OFF = "rotate_status";
    public static final String TEMP_SWITCH = "temp_switch";
    public static final String FEVER = "fever_alarm";
    public static final String MILK = "hot_warm_1";
    public static final String WATER = "hot_warm_2";
    public static final String FEVER_F = "fever_alarm_f";
    public static final String MILK_F = "hot_warm_1_f";
    public static final String WATER_F = "hot_warm_2_f";
    public static final String SAVETYPE = "save_type";
    public static final String LANGUAGE = "language";
    public static final String VIEWMODE = "temper_view_mode";
    public static final String URL = "url_perfix";
    public static final String CID = "client_id";
    public static final String USERID = "userid";
    public static final String KDBALANCE = "kdbalance";
    public static final String CLASS_NAME = "currentName";
    public static final String OUWATCHMODE = "ouwatch_mode";

    /**
     * Several keys declared on one line; each is a separate entry, and ki_parms below collects
     * these together with IVMAXL and IVMINH.
     */
    public static final String IMNBC = "imnbc", IMPBC = "impbc", IPH = "iph", IPF = "ipf", IPR = "ipr";
    public static final String OTHER_LANG = "other_language";
    public static final String OTHER_LANG_NAME = "other_language_name";
    public static final String IVMAXL = "ivmaxl", IVMINH = "ivminh";
    public static final String KIMODE = "ki_mode";
    public static final String KIRAM1 = "ki_ram1", KIRAM2 = "ki_ram2";
    public static final String KIOFFSET_C = "ki_offset_c", KIOFFSET_F = "ki_offset_f", KIALARM_C = "ki_alarm_c", KIALARM_F = "ki_alarm_f";
    public static final String KD_RFC_ALARM = "kd_rfc_alarm";
    public static final String KDUNIT = "kdunit";
    public static final String KPUNIT = "kpunit";
    public static final String KGUNIT = "kgunit";
    public static final String KEUNIT = "keunit";
    public static final String KIUNIT = "ki_unit";
    public static final String HOSPITAL_LANGUAGE = "hospital_language";
    public static final String AMPM = "am_pm_time";

    /**
     * Runtime flags, not keys; this class never saves them to preferences.
     */
    public static boolean KPM_ON = false;
    public static boolean DCCNFC = false;

    public static final String HOSPITAL = "hospital";
    public static final String HOSPITAL_USERID = "hostital_userid";
    public static final String DEVICE_CODE = "kg_code";
    public static final String IS_BASIC_VESSION = "Basic";

    public static final String MAX_USER = "max_user";
    public static final String DOWNLOAD_LANG_MODE = "download_language";
    public static final String SET_LEFT = "left_hamd";
    public static final String SET_ACPC = "acpc_set";
    public static final String SET_BLE = "ble_set";
    public static final String SET_WEIGHT_UNIT = "wei_unit";   //weight unit
    public static final String SET_UID = "user_identification";   // USER setting
    public static final String RESTART = "restart";
    public static final String DEVICEUSERID = "duserid";
    public static final String KETYPE = "ke_type";
    public static final String KDTYPE = "kd_type";

    public static final String UID_KD = "kd_uid_Doe";
    public static final String LOCK_STATUS ="lock_set";
    public static final String RESET_LOCK_STATUS ="lock_reset";
    public final static String AUDIO_SHIFTBIT = "shift_bit";
     public final static String COUNTRYPHONE ="country_prefix_phone";
    /**
     * These keys and the REG_ keys below are static but not final, so reassigning one at run time
     * changes which saved entry later reads and writes use.
     */
    static public String USER_COUNT = "user_count", USER_TYPE = "user_type", USERNAME = "user", UID = "uid";
    static public String SEX = "sex", DOB = "dob", HEIGHT = "height";
    static public int DEFAULT_USER_COUNT = 9;

    /**
     * MAXSMS matches the five entries in each key array below; if it is raised without growing the
     * arrays, indexing past 4 throws ArrayIndexOutOfBoundsException.
     */
    public static int MAXSMS = 5;
    public final static String SMSID = "smsid";

    /**
     * Each array holds five keys ending in the digits 0 to 4, so slot i of one group lines up by
     * suffix with slot i of the other groups.
     */
    public static String[] sms_items = new String[]{"sms0", "sms1", "sms2", "sms3", "sms4"};
    public static String[] email_items = new String[]{"email0", "email1", "email2", "email3", "email4"};
    public static String[] email_names = new String[]{"emailname0", "emailname1", "emailname2", "emailname3", "emailname4"};
    public static String[] email_select = new String[]{"emailselect0", "emailselect1", "emailselect2", "emailselect3", "emailselect4"};
    public static String[] sms_select = new String[]{"smselect0", "smselect1", "smselect2", "smselect3", "smselect4"};
    public static String[] sms_names = new String[]{"smsname0", "smsname1", "smsname2", "smsname3", "smsname4"};
    public static String[] server_items = new String[]{"server0", "server1", "server2", "server3", "server4"};
    public static String[] server_select = new String[]{"serverelect0", "serverelect1", "serverelect2", "serverelect3", "serverelect4"};
    public static String[] server_names = new String[]{"servername0", "servername1", "servername2", "servername3", "servername4"};
    public static String[] line_select = new String[]{"linelect0", "linelect1", "linelect2", "linelect3", "linelect4"};
    public static String[] line_names = new String[]{"linename0", "linename1", "linename2", "linename3", "linename4"};
    public static String[] wechat_select = new String[]{"wechatlect0", "wechatlect1", "wechatlect2", "wechatlect3", "wechatlect4"};
    public static String[] wechat_names = new String[]{"wechatname0", "wechatname1", "wechatname2", "wechatname3", "wechatname4"};
    /**
     * These two arrays hold exactly the same keys as line_select and line_names, so a value saved
     * through either pair is read back through the other.
     */
    public static String[] notifi_select = new String[]{"linelect0", "linelect1", "linelect2", "linelect3", "linelect4"};
    public static String[] notifi_names = new String[]{"linename0", "linename1", "linename2", "linename3", "linename4"};
    // user profile
    public static String REG_EMAIL = "email", REG_EMAIL_CONFIRED = "email-confirmed", REG_BIRTH = "year-of-birth", REG_GANDER_BOOL = "gender", REG_COUNTRY = "country";
    public static String REG_FIRST_NAME = "first-name", REG_LAST_NAME = "family-name";
    // product
    public static String REG_PRODUCT_MODEL = "device-model-number", REG_PRODUCT_SN = "device-serial-number", REG_PURCHASE = "purchase-date";
    // Mobile

    public static String REG_MAC_ADR = "mobile-mac-address", REG_SOFTWARE = "app-software-name";
    public static String REG_PRIVACY = "tos-rev", REG_MOBILE_DEVICE = "mobile-device-name", REG_MOBILE_PLATFORM = "mobile-platform-name",REG_BIRTH_BE_SET="email-setted";
    /**
     * Built once at class load from the seven constants above, in this order; changing one of
     * those constants changes the matching entry here.
     */
    public static String[] ki_parms = new String[]{IMNBC, IMPBC, IPH, IPF, IPR, IVMAXL, IVMINH};


    /**
     * Mode 0 is Context.MODE_PRIVATE. commit() writes to disk on the calling thread before
     * returning, so calling this from the UI thread blocks it for the write; the boolean result is
     * not checked, so the caller gets no signal if the write fails.
     */
    public static void putValue(Context context, String key_name, int key_value) {
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key_name, key_value);
        editor.commit();
    }
    /**
     * Writing a key that already holds another type replaces it with a boolean; a later int or
     * String read of that key then throws ClassCastException.
     */
    public static void putValue(Context context, String key_name, boolean key_value) {
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key_name, key_value);
        editor.commit();
    }
    /**
     * A null key_value removes the key, the same as clearValue, after which getValue returns the
     * caller's default.
     */
    public static void putValue(Context context, String key_name, String key_value) {
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key_name, key_value);
        editor.commit();
    }

    // get values
    public static int getValue(Context context, String key_name, int dft_value) {
        // Returns dft_value when the key is absent. If the key was saved with another type, getInt
        // throws ClassCastException instead of falling back: after putValue(ctx, MUTE, true),
        // getValue(ctx, MUTE, 0) throws.
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        return settings.getInt(key_name, dft_value);
    }

    public static boolean getValue(Context context, String key_name, boolean dft_value) {
        // Same lookup rules as the int overload: an absent key gives dft_value, and a non-boolean
        // entry throws ClassCastException.
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        return settings.getBoolean(key_name, dft_value);
    }

    public static String getValue(Context context, String key_name, String dft_value) {
        // dft_value may be null, in which case an absent key yields null and callers must check
        // before using the result.
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        return settings.getString(key_name, dft_value);
    }


    public static void clearValue(Context context, String key_name) {
        // Removing a key that was never saved has no effect; afterwards every getValue overload
        // returns its default for that key.
        SharedPreferences settings = context.getSharedPreferences(SETTING, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key_name);
        editor.commit();
    }


    /**
     * The counters and flags from here to the end are plain static fields with no locking or
     * volatile, so a change made on one thread is only guaranteed visible on another if the code
     * using them synchronizes on its own.
     */
    public static int MEMORYRANGE3 = 4;
    public static int MEMORYFILELENGHT = 4;
    public static int MEMORYSSILELENGHT = 4;
    public static int MEMORYRANGE =10;
    public static int CF =0;
    public static int DialogOpen = 0;
    public static int Threshold=1500;
    public static int READBACKLOST=0;
    public static String PHONENAME ="";
    public static String CARDID="";
    public static String KPCID2 =" ";
    /**
     * Five slots, each null until assigned.
     */
    public static String[] download_date = new String[5];
    public static int FIND58=0;
    public static int SMN = 0;
    public static int RESAVE=1;
    public static int CON=0;
    public static int HISTORYCOUNT=0;
    /**
     * Null until some class assigns an array; indexing any of these before then throws
     * NullPointerException.
     */
    public static String[] TIME;
    public static int Language;
    public static String[] KPCID;
    public static String[] MATDATE_TREND;
    public static int READDTT;
    public static int PHONE_WIHGT =0;
    public static int PHONE_HIGH =0;
    public static String BIRTHDAY = "2000-01-01";
    public static int FIRST50;
    public static int FIRST54;
    public static int WAIT50 = 0;
    public static int ALLMEMORY = 0;
    public static final String MODE = "mode";
    public static Locale tempLocale;



    //Diaper trend
    public static int MAX_TEMP = -100;
    /**
     * Null until assigned, like TIME and KPCID above.
     */
    public static int[] DIA,IPD,Pulse,SYS;
    public static String[] Date;
    public static int sensitivity = 0;

    public static boolean AFT_ON = false;
    public static boolean AFT_REMUSIC = false;
    public static boolean AFT_H_ON = false;
    public static boolean AFT_L_ON = false;
    public static boolean AFM_ON = false;
    public static boolean AFM_REMUSIC = false;
    public static boolean AFH_ON = false;
    public static boolean AFH_REMUSIC = false;



    public static boolean BLE_RECONNECTING_FAILED = false;
    public static int humidityLevel = 1;
    public static int diaperWettingLevel = 0;
    public static int AFT_TIME = 0;
    /**
     * All running totals and counts start at zero; any average formed by dividing by MatCount or
     * MatHumidityCount needs that count above zero first, because int division by zero throws
     * ArithmeticException.
     */
    public static int MatT1Sum = 0, MatT2Sum = 0, MatT3Sum = 0, MatTASum = 0, MatTHSum = 0, MatHumiditySum = 0, MatCount = 0,  MatHumidityCount = 0;
    public static String LINE_NAME="";





    /**
     * Five empty strings rather than nulls, so string methods on any slot work before anything is
     * written.
     */
    public static String[] MATPreviousMsg = new String[]{"", "", "", "", ""};
    public static boolean isTouchingViewMeasureIcon = false;
    public static int CSV_XYZ = 0; //CSV output format
    public static String languageOther = "";
    public static float KP_7800_KG_MANUAL =0;
    public static int DOUBLECHICK_W = 0;
    public static int DOUBLECHICK_H = 0;
    public static String KIDENY_RID = null;


    public static boolean ONLY_MEASURE_UPDLOAD = false;


    public static boolean PID=false;
    public static int BATTERY = 0;

    public static boolean errMessage = false;
    public static String ID ="";
    /**
     * Boolean objects, not primitives; assigning null and then testing them in an if throws
     * NullPointerException on unboxing.
     */
    public static Boolean READY = true;
    public static Boolean NETWORK = false;

    public static String T= "";

    public static int UNNET = 0;
    public static boolean NTF_SETTING = false;
    /**
     * One hundred slots each; entries start null and valid indexes are 0 to 99.
     */
    public static String[] MAT_MSG = new String[100];
    public static String[] MAT_DATE = new String[100];
    public static int DIALOG_MSG = 0;
    public static int EMAIL_SENT_IMG = 0;
    public static boolean WATEREBACK = false;
    public static boolean LOWBAT = false;
    public static boolean status404 =false;
    public static boolean FIVEMIN =false;
    public static boolean FIVTYSEC =false;
    public static boolean THREESEC =false;
    public static boolean RECYCLER_IN=false;
    public static boolean FIFTYMIN =false;


    public static String MAT_HISTRY_ID = "";
    public static String matHistoryDate = "";
    public static boolean isMoveAbnormal = false;
    public static boolean isTempAbnormal = false;
    public static int abnormal_move =0;
    public static int TREND_POS=0;

    public static String device = "";
    public static String model ="";
    public static String sourceName= "";

    public static String secret = "";
    public static boolean isMATAlarmPlaying = false;
    public static boolean isOrderFromDCC = false;


    public static String fbToken = "";
    public static int notifyId = 1;





    public static String messagerDeviceId = "";
    public static String messagerFirebaseId ="";
    public static String messagerSecret ="";
    public static String messagerSourceName = "";
    public static String messagerSourceModel = "";
    public static String messagerMsg = "";
    public static String messagerTime = "";
    /**
     * Starts at zero while the history arrays below are still null.
     */
    public static int messagerHistoryCount = 0;
    /**
     * Null until assigned; nothing here sizes them by messagerHistoryCount, so the count and the
     * arrays stay in step only if the code that fills them keeps them so.
     */
    public static String[] messagerHistoryMsg;
    public static String[] messagerHistoryFrom;
    public static String[] messagerHistoryTime;
    public static String[] messagerHistoryDate;
    public static String[] messagerHistorSPK_ID;
    public static String messagerCODE = "";
    public static String lineToken = "";
    /**
     * Null until created; once created, a SparseBooleanArray reports false for any position never
     * set.
     */
    public static SparseBooleanArray messagerIsSelected;
    public static boolean messagerIsDeleting = false;
    public static boolean isBackground = true;
    public static boolean isInMessenger = false;
    public static boolean isDialogShowing = false;
    public static boolean isStackableDialogShowing = false;
    public static boolean isNoDataFromKi8271 = false;
    public static boolean isShowDataFromKi8271 = false;

}
