package norveto.main.main;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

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
    public static byte[] bleRecData;
    public static boolean bleConnected, BLEDeviceInit, bleStatus, bleCmdFinished;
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

    // set text size
    public static float listTeatSize = 18, litTitleSize = 15;
    /**
     * There is no trailing slash, so an appended path must supply its own leading "/".
     */
    public static String URL_PREFIX = System.getProperty("evvavik.cloud.url", "https://health-api.vendor.example");
    public static boolean isHandsetIn = false;
    public static boolean isCardMode;
    public static String Privacy_Path;


}
