/*
 * Decodes one fixed-layout record into fields. Byte 0 must match the expected command code, and
 * bytes 1-5 give year past 2000, month, day, hour and minute. Byte 6 packs four small fields, and
 * bytes 7-8 hold the temperature in tenths of a degree. Every field is filled through its setter,
 * so each valid parse also runs setTemperature's write to ProductRef.Systolic, and the date
 * getters format measuredAt with the default locale.
 */
package norveto.main.main.st;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import evvavik.com.mainpage.ProductRef;

/**
 * Parses a thermometer record read from the tag.
 */
public class KiFormat implements Serializable{
    private static final String TAG = KiFormat.class.getSimpleName();
    public static final int CMD_NFC = 0x00;
    public static final int CMD_BLE = 0x02;

    private int unit; // 1 bit
    private int type; // 4 bits
    private int digit;
    private int dataFormat;

    private int temperature;
    private long measuredAt; // in milliseconds
    private boolean isValided;

    public KiFormat(byte[] raw) {
        this(raw, CMD_NFC);
    }

    public KiFormat(byte[] raw, int cmdType) {
        // A null array or a wrong first byte leaves the record invalid with all fields zero; a
        // matching header still needs at least nine bytes, or the reads below throw
        // ArrayIndexOutOfBoundsException.
        if (raw != null && raw[0] == cmdType) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            int[] data = new int[raw.length];
            String hex = "";
            for (int i = 0; i < raw.length; ++i) {
                // Masking gives 0-255, so the checks against 255 below can see an 0xFF byte, which
                // as a signed byte would be -1.
                data[i] = raw[i] & 0xff;
                hex += String.format("%02x ", raw[i]);
            }

            Log.v(TAG, "read data " + hex);

            // GregorianCalendar months are zero-based, so a stored 1 becomes 0, January; the
            // calendar is built even from 0xFF fields but only used when all five pass the check.
            GregorianCalendar gc = new GregorianCalendar(data[1] + 2000, data[2] - 1, data[3],
                    data[4], data[5]);

            Log.v(TAG, sdf.format(gc.getTime()));
            // 0xFF in any date field means no stored time
            if (data[1] != 255 && data[2] != 255 && data[3] != 255 && data[4] != 255 && data[5] != 255)
                setMeasuredAt(gc.getTimeInMillis());
            else setMeasuredAt(System.currentTimeMillis());

            setValided(true);
            // Bit 7 is the unit, bits 6-5 the data format (0-3), bit 4 the digit flag and bits 3-0
            // the type; 0xA3 gives unit 1, format 1, digit 0, type 3.
            setUnit((data[6] & 0x80) >>> 7);
            setDataFormat((data[6] & 0x60) >>> 5);
            setDigit((data[6] & 0x10) >>> 4);
            setType(data[6] & 0xf);
            // High byte first and unsigned: 0x01, 0x6D gives 256 + 109 = 365.
            setTemperature((data[7] << 8) + data[8]);
        } else
            setValided(false);
    }

    public String getDateString() {
        return getDateFormat("yyyy-MM-dd");
    }

    public String getTimeString() {
        return getDateFormat("HH:mm");
    }

    public String getDateTimeString() {
        return getDateFormat("yyyy-MM-dd HH:mm");
    }

    public String getDateFormat(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(getMeasuredAt());
    }

    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean isValided) {
        this.isValided = isValided;
    }

    public long getMeasuredAt() {
        return measuredAt;
    }

    public void setMeasuredAt(long measuredAt) {
        this.measuredAt = measuredAt;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDigit() {
        return digit;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Stores the value in tenths of a degree, and writes it divided by ten, truncated, to the
     * shared ProductRef.Systolic; 365 becomes 36 there.
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
        ProductRef.Systolic = temperature/10;
    }

    /**
     * Integer arithmetic, left to right: 365 gives 365*9 = 3285, /5 = 657, +320 = 977.
     */
    public int getFahrenheit(){
        return (getTemperature() * 9/5 + 320);
    }

    @Override
    public String toString() {
        // Float division keeps the tenth, so 365 is shown as 36.5.
        return "\u6eab\u5ea6" + (getTemperature()/10f);
    }
}
