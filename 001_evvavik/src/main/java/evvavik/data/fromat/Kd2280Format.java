/*
 * Turns a two-byte reading into a temperature in hundredths of a degree, stamped with the parse
 * time unless setDate() replaces it. Frames shorter than two bytes are marked invalid and keep
 * 0.0.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvavik.com.nfc.Helper;

public class Kd2280Format {
    private static final String TAG = "Kd2280Format";
    /**
     * One shared formatter, used only for the log line in setDate().
     */
    private static final DateFormat FMT = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault ());

    private boolean valid;
    private Date date;
    private double temperature;

    public Kd2280Format (byte [] data) {
        date = new Date ();
        
        Log.v (TAG, "Data " + Helper.getHexStr (data));
        if (data == null || data.length < 2) {
            setValid (false);
            return;
        }

        setValid (true);
        // Little-endian: data[0] is the low byte, so 0x74, 0x0E give 3700 and 37.00; bytes past
        // index 1 are ignored.
        int temp = ((data [1] & 0xFF) << 8) + (data [0] & 0xFF);
        temperature = temp / 100.0;
    }
    
    public boolean isValid () {
        return valid;
    }

    public void setValid (boolean vailed) {
        this.valid = vailed;
    }

    public Date getDate () {
    	return date;
    }

    public void setDate (Date date) {
        Log.i (TAG, "Set Date " + FMT.format (date));
        this.date = date;
    }

    public double getTemperature () {
    	return temperature;
    }
    
    public double getTemperatureOfF () {
        // Converts the stored value, e.g. 37.0 gives 98.6.
        return temperature * 9 / 5 + 32;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
