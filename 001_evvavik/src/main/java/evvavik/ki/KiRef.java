/*
 * Holds the thermometer's shared settings and limits as static fields read and written by KiFunc:
 * preference and storage keys, valid temperature ranges, the selected mode and calibration
 * offsets. rotateMode is the only method; it flips the mode and saves it.
 */
package evvavik.ki;

import android.content.Context;

import com.evvavik.dev.R;

import evvavik.ou21010518.SharedPrefsUtil;

public class KiRef {

    public static final String SAVETRMPER = "ki_save_temper";
    public static final String SAVETRMPER_F = "ki_save_temper_f";
    public final static String VIEWMODE = "temper_view_mode";
    public static final String DATA_DB = "ki_result_data_db_";
    public static final String INFO = "ipd";
    public static final String Fahrenheit = "diastonic";
    public static final String Temperture = "systonic";
    /**
     * Limits are in tenths of a degree, the scale TempC2F uses; KiFunc accepts a forehead reading
     * only between MIN_TEMP_C and MAX_TEMP_C inclusive. TempC2F(433) gives rint(779.4) + 320 =
     * 1099, which matches MAX_TEMP_F.
     */
    public static final int MAX_TEMP_C = 433;
    public static final int MIN_TEMP_C = 322;
    public static final int MIN_TEMP_C_8271 = 220;

    public static final int MAX_TEMP_F = 1099;
    public static final int MIN_TEMP_F = 899;
    public static final int MIN_TEMP_F_8271 = 716;

    public enum MODE {
        FOREHEAD,
        OBJECT,
        EAR
    }

    public enum MODE_Name {
        Forehead,
        Object,
        ear
    }

    public static final int[] itemResid = {
            R.drawable.view_forhead,
            R.drawable.view_home,
            R.drawable.view_ear,
    };


    static final int DEFAULT_RSET_TIME = 5;
    static final int MAX_RSET_TIME = 12;

    /**
     * Stores a MODE ordinal rather than the enum. KiFunc compares it with ordinal() and rotateMode
     * indexes MODE.values() with it, so it must stay between 0 and 2.
     */
    public static int SelectMode = MODE.FOREHEAD.ordinal();

    /**
     * KiFunc adds Offset_c to each forehead reading before the range check.
     */
    public static int Offset_c = 0;
    public static int Offset_f = 0;
    public static int alarm_c = 0;
    public static int alarm_f = 0;


    /**
     * Toggles between FOREHEAD and OBJECT; EAR also moves to OBJECT, so this never selects EAR.
     * The new ordinal is saved under VIEWMODE.
     */
    static public void rotateMode(Context context) {
        switch (MODE.values()[SelectMode]) {

            case FOREHEAD:
                SelectMode = MODE.OBJECT.ordinal();
                break;
            case OBJECT:
                SelectMode = MODE.FOREHEAD.ordinal();
                break;

            default:
                SelectMode = MODE.OBJECT.ordinal();
                break;
        }

        SharedPrefsUtil.putValue(context, VIEWMODE, SelectMode);
    }


}
