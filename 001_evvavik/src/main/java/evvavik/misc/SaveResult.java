/*
 * Turns decoded device readings into ContentValues rows and writes them through DBConnection into
 * per-product result tables, while publishing the latest result into static fields of ProductRef
 * and SharedPrefsUtil. Each Data overload takes one format object, derives the stored columns
 * (often scaled integers such as Celsius and Fahrenheit in tenths), applies a plausibility range
 * where it has one, and saves, leaving the save's return value in ProductRef.RESULT_ID. The Kp7800
 * overloads instead upsert a card and a DdcRecord through their model classes. withDate builds its
 * row from values already held in ProductRef, chosen by ProductRef.select_type, so callers must
 * fill those statics before calling it. Several range checks also read ProductRef.Systolic rather
 * than the passed data, so that static must be set before those calls.
 */
package evvavik.misc;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import evvavik.PID;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.data.fromat.Kd1290Format;
import evvavik.data.fromat.Kd1471Format;
import evvavik.data.fromat.Kd168Format;
import evvavik.data.fromat.Kd2280Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.KfFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.Ki8186Format;
import evvavik.data.fromat.Ki8271Format;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.KpFormat_uart;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.KsFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.kb.VscaleFormat;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DBConnection4User;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

/**
 * Bundles every save path behind overloaded methods; the instance holds only the Context, and
 * almost all other state it reads or writes is static on ProductRef, KdRef, KiRef, KeRef and
 * SharedPrefsUtil.
 */
public class SaveResult {
    /**
     * Used for the "data" preferences, every DBConnection save, the model-class lookups and the
     * connectivity service.
     */
    Context context;
    /**
     * Stays null until Data(KpFormat_uart) or withDate assigns it from the "data" preferences
     * file.
     */
    SharedPreferences sharedPreferences;

    public SaveResult(Context context) {
        this.context = context;
    }

    /**
     * Saves a blood-pressure row tagged with the current cid; returns true only when the reading
     * passes the plausibility check and is written.
     */
    public boolean Data(KpFormat_uart data) {

        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A KPCID2 other than a single space is persisted first, so the read below returns that
        // same id; when it is a single space the id stored earlier is reloaded instead, or the
        // space is kept if none was stored.
        if (!SharedPrefsUtil.KPCID2.equals(" "))
            sharedPreferences.edit().putString("KPCID", SharedPrefsUtil.KPCID2).apply();

        SharedPrefsUtil.KPCID2 = sharedPreferences.getString("KPCID", SharedPrefsUtil.KPCID2);
        // Stores seconds, unlike the minute-precision format used by most temperature overloads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(data.getDate()));
        // resultTime and resultDate are set before the plausibility check, so a rejected reading
        // still changes the published time.
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(data.getDate());
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(data.getDate());
        cv.put("systonic", data.getSystolic());
        cv.put("diastonic", data.getDiastolic());
        cv.put("heartrate", data.getPulse());
        cv.put("temperature", data.getTemperature());
        cv.put("haveTemperature", data.isHaveTemp());
        cv.put("cid", SharedPrefsUtil.KPCID2);

        System.out.println("------------ " + SharedPrefsUtil.KPCID2);
        if (data.isIPD()) {
            cv.put("ipd", 1);
        } else {
            cv.put("ipd", 0);
        }
        // Systolic must exceed 40 and be above diastolic: 120/80 is saved, 35/20 and 80/90 are
        // rejected with false and RESULT_ID is left unchanged.
        if (data.getSystolic() > 40 && data.getSystolic() > data.getDiastolic()) {
            ProductRef.RESULT_ID = DBConnection.queryDbThenSave(context, cv, "result_data_db_");
            return true;
        }
        return false;
    }

    /**
     * Upserts the InsuranceCard keyed by ROC id (reusing the found card's id, or passing null when
     * none exists), then saves one DdcRecord of kind 1 holding only the measurements present in
     * the packet, and returns the saved record.
     */
    public DdcRecord Data(Kp7800Format kp) {
        {
            InsuranceCard insuranceCard = InsuranceCard.findByRocId(context, kp.getRocId());
            Long id = insuranceCard == null ? null : insuranceCard.getId();
            insuranceCard = new InsuranceCard(id, kp.getRocId(), kp.getName(),
                    kp.getCardId(), kp.getBirthdayStr()).save(context);
            DdcRecord ddcRecord = new DdcRecord(insuranceCard.getId(), 1,
                    kp.getDccSn(), kp.getDate());
            // A zero value marks a measurement as absent, so each block is attached only when its
            // raw field is nonzero; temperature and weight come in tenths, e.g. kd_data 365
            // becomes 36.5f.
            if (kp.getKp_dia() != 0)
                ddcRecord.setBpm(kp.getKpMday(), kp.getKp_sys(), kp.getKp_dia(),
                        kp.getKp_pulse(), kp.getKp_ipd() == 1 ? true : false);
            if (kp.getKd_data() != 0)
                ddcRecord.setTmm(kp.getKdMday(), kp.getKd_data() / 10f);
            if (kp.getKs_data() != 0)
                ddcRecord.setBmi(kp.getKsMday(), kp.getKs_data() / 10f);
            // The ACPC flag is shifted by one before it is stored on the record, so a raw 0
            // becomes 1.
            if (kp.getKg_data() != 0)
                ddcRecord.setGlu(kp.getKgMday(), kp.getKg_data(), kp.getKgACPC() + 1);
            return ddcRecord.save(context);
        }
    }

    /**
     * Same flow as the Kp7800Format overload, but the card is a HealthCard found by card id and
     * the record kind is 2.
     */
    public DdcRecord Data(Kp7800FormatV2 kp) {
        {
            HealthCard healthCard = HealthCard.findByCardId(context, kp.getCardId());
            Long id = healthCard == null ? null : healthCard.getId();
            healthCard = new HealthCard(id, kp.getFirstName(), kp.getLastName(), kp.getCardId(),
                    kp.getSex(), kp.getHeigh(), kp.getBirthdayStr()).save(context);
            DdcRecord ddcRecord = new DdcRecord(healthCard.getId(), 2,
                    kp.getDccSn(), kp.getDate());
            if (kp.getKp_dia() != 0)
                ddcRecord.setBpm(kp.getKpMday(), kp.getKp_sys(), kp.getKp_dia(),
                        kp.getKp_pulse(), kp.getKp_ipd() == 1 ? true : false);
            if (kp.getKd_data() != 0)
                ddcRecord.setTmm(kp.getKdMday(), kp.getKd_data() / 10f);
            if (kp.getKs_data() != 0)
                ddcRecord.setBmi(kp.getKsMday(), kp.getKs_data() / 10f);
            if (kp.getKg_data() != 0)
                ddcRecord.setGlu(kp.getKgMday(), kp.getKg_data(), kp.getKgACPC() + 1);
            return ddcRecord.save(context);
        }
    }


    /**
     * Saves a temperature row for the mode given by data.getType(); there is no range check and
     * the result is always true.
     */
    public boolean Data(TptFormat data) {
        // An invalid device date is replaced by the current time, so the row always has a
        // timestamp.
        Date date = data.isValidedDate() ? data.getDate() : new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);
        cv.put("systonic", data.getTemperature());
        cv.put("diastonic", KiFunc.TempC2F(data.getTemperature()));
        ProductRef.INFO = 0;
        // data.getType() must be a valid KeRef.MODE ordinal, because the table name is built from
        // KeRef.MODE.values()[type] and an out-of-range index throws.
        ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "ke_result_data_db_" + KeRef.MODE.values()[data.getType()].toString());
        return true;
    }

    /**
     * Converts a temperature according to its data format and the selected product or mode,
     * validates it, and saves into the KD table for data.getType(); it returns true on every path,
     * including rejected readings.
     */
    public boolean Data(KdFormat data) {
        Date date = data.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);
        // 128 marks a reading that came without its own date; 0 otherwise.
        cv.put("ipd", data.isWithoutDate() ? 128 : 0);
        boolean condition;

        switch (data.getDataFormat()) {
            case 0:
                boolean exception;
                // Format 0 branches on the product picked by ProductRef.select_type: KI converts
                // and saves right here, KD converts according to ProductRef.ndefName, and any
                // other product skips validation.
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        System.out.println("************   00000 ");
                        // The raw value is in hundredths of a degree: 3650 gives a = 36.5 and b =
                        // (3650*9/5+3200)/100 = 97.7, and after rounding to one decimal and
                        // multiplying by ten they are stored as tenths, 365 and 977.
                        Double a = Math.rint((double) (data.getTemperature())) / 100;
                        Double b = (Math.rint((double) (data.getTemperature())) * 9 / 5 + 3200) / 100;
                        a = new BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10;
                        b = new BigDecimal(b).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10;
                        cv.put("systonic", a.intValue());
                        cv.put("diastonic", b.intValue());
                        System.out.println("************   00000 " + a + " " + b);
                        // The KI branch saves straight into the KI table for KiRef.SelectMode; the
                        // KD save further down can then run for the same reading.
                        ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString());
                        exception = true;
                        break;

                    case KD:
                        // The model name decides the scaling: KD-2092 and KD-1782 store the raw
                        // value, the KD-22xx group adds 5 before dividing by ten, and others
                        // divide by ten.
                        switch (ProductRef.ndefName) {
                            case "KD-2092":
                            case "KD-1782":
                                System.out.println("下下");
                                cv.put("systonic", data.getTemperature());
                                cv.put("diastonic", KiFunc.TempC2F2(data.getTemperature()));

                                // An ndef of "225" widens the accepted window for temperature/10
                                // to 279..491 (exclusive) from 319..440, so a value of 300 passes
                                // only under "225".
                                if (ProductRef.ndef.equals("225")) {
                                    exception = (((data.getTemperature() / 10) > 279) && ((data.getTemperature() / 10) < 491));
                                } else {
                                    exception = (((data.getTemperature() / 10) > 319) && ((data.getTemperature() / 10) < 440));
                                }
                                break;
                            case "KD-2207":
                            case "KD-2208":
                            case "KD-2202":
                            case "KD-2270":
                            case "KD-2230":
                            case "KD-2250":
                            case "KD-2280":
                                cv.put("systonic", (data.getTemperature() + 5) / 10);
                                cv.put("diastonic", (KiFunc.TempC2F2(data.getTemperature()) + 5) / 10);

                                if (ProductRef.ndef.equals("225")) {
                                    exception = (((data.getTemperature() / 10) > 279) && ((data.getTemperature() / 10) < 491));
                                } else {
                                    exception = (((data.getTemperature() / 10) > 319) && ((data.getTemperature() / 10) < 440));
                                }
                                break;
                            default:
                                cv.put("systonic", data.getTemperature() / 10);
                                cv.put("diastonic", KiFunc.TempC2F2(data.getTemperature()) / 10);
                                if (ProductRef.ndef.equals("225")) {
                                    exception = (((data.getTemperature() / 10) > 279) && ((data.getTemperature() / 10) < 491));
                                } else {
                                    exception = (((data.getTemperature() / 10) > 319) && ((data.getTemperature() / 10) < 440));
                                }
                                break;
                        }
                        break;
                    default:
                        exception = true;
                        break;
                }
                condition = exception;
                System.out.println("C == " + (int)Math.rint(data.getTemperature()) + "; F == " + KiFunc.TempC2F((int)Math.rint(data.getTemperature())));
                break;

            case 1:
                // The conversion follows KdRef.SelectMode as it was before this call; SelectMode
                // is only updated from data.getType() further down.
                switch (KdRef.MODE.values()[KdRef.SelectMode]) {
                    case BASAL:
                        System.out.println("KdFormat: ************   basal ");
                        // The value is a Fahrenheit offset from 32 in hundredths: 6570 gives
                        // systonic rint(6570*5/9) = 3650 and diastonic 6570 + 3200 = 9770, and it
                        // passes the 5760..7910 (exclusive) window.
                        cv.put("systonic", (int) Math.rint((double) (data.getTemperature() * 5) / 9));
                        cv.put("diastonic", (int) (data.getTemperature() + 3200));
                        System.out.println(" -- " + data.getTemperature());
                        condition = ((data.getTemperature() > 5760) && (data.getTemperature() < 7910)) ? true : false;
                        break;

                    case ORAL:
                        System.out.println("KdFormat: ************   oral ");
                        // Digital readings are stored one decimal coarser: the same 6570 becomes
                        // 365.0 and rint(9770/10) = 977.
                        if (data.isDigtal()) {
                            cv.put("systonic", (double) (int) Math.rint((data.getTemperature() * 5) / 9) / 10);
                            cv.put("diastonic", (int) Math.rint((double) (data.getTemperature() + 3200) / 10));
                        } else {
                            cv.put("systonic", (int) Math.rint((double) (data.getTemperature() * 5) / 9));
                            cv.put("diastonic", (int) (data.getTemperature() + 3200));
                        }
                        condition = ((data.getTemperature() > 5760) && (data.getTemperature() < 7910)) ? true : false;
                        break;

                    default:
                        System.out.println("KdFormat: ************   default");
                        if (data.isDigtal()) {
                            cv.put("systonic", (double) (int) Math.rint((double) (data.getTemperature() * 5) / 9) / 10);
                            cv.put("diastonic", (int) Math.rint((double) (data.getTemperature() + 3200) / 10));
                        } else {
                            cv.put("systonic", (int) Math.rint((double) (data.getTemperature() * 5) / 9));
                            cv.put("diastonic", (int) (data.getTemperature() + 3200));
                        }
                        // Modes other than BASAL and ORAL are always accepted.
                        condition = true;
                        break;
                }
                break;

            default:
                condition = true;
                break;
        }

        Log.i("rob", "VET type: "+data.getType() + " mode length: "+KdRef.MODE.values().length);
        // A type past the end of KdRef.MODE returns before SelectMode is changed or any row is
        // saved, which also keeps the values()[type] lookup below in range.
        if(data.getType() >= KdRef.MODE.values().length){
            return true;
        }
        ProductRef.INFO = 0;
        KdRef.SelectMode = data.getType();
        // The chosen mode is persisted under "kd_type" whether or not the reading is then saved.
        SharedPrefsUtil.putValue(context, "kd_type", KdRef.SelectMode);
        // Out-of-range readings are skipped silently; the method still returns true, so callers
        // cannot detect the rejection from the result.
        if (condition) {
            Log.i("rob", "VET date: "+cv.get("mydatetime"));
            ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, KdRef.getDatabaseName(KdRef.MODE.values()[data.getType()]));
        }
        return true;
    }

    /**
     * Both scales arrive in hundredths and are stored in tenths; only Celsius values strictly
     * between 3200 and 4390 are saved, but SelectMode and "kd_type" are updated either way and the
     * result is always true.
     */
    public boolean Data(Kd168Format data) {
        Date date = data.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);
        cv.put("systonic", data.getTemperature_c() / 10);
        cv.put("diastonic", data.getTemperature_f() / 10);
        ProductRef.INFO = 0;
        KdRef.SelectMode = data.getType();
        SharedPrefsUtil.putValue(context, "kd_type", KdRef.SelectMode);
        if ((data.getTemperature_c() > 3200) && (data.getTemperature_c() < 4390))
            ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, KdRef.getDatabaseName(KdRef.MODE.values()[data.getType()]));
        return true;
    }

    /**
     * Validates by unit before building anything: unit 1 is treated as Celsius and needs
     * temperature/10 strictly inside 320..439, unit 0 as Fahrenheit inside 896..1110, and any
     * other unit skips the check and stores no temperature columns.
     */
    public boolean Data(Kd1471Format data) {
        boolean range = true;
        if (1 == data.getUnit())
            range = (data.getTemperature() / 10 > 320) && (data.getTemperature() / 10 < 439);
        else if (0 == data.getUnit())
            range = (data.getTemperature() / 10 > 896) && (data.getTemperature() / 10 < 1110);
        if (!range)
            return false;
        ContentValues cv = new ContentValues();
        // Uses the device's own date string and does not update ProductRef.resultTime or
        // resultDate.
        cv.put("mydatetime", data.getDateTimeStr());
        cv.put("ipd", 0);
        if (1 == data.getUnit()) {
            cv.put("systonic", (int) Math.rint(data.getTemperature() / 10));
            // The missing scale is derived from the rounded value, e.g. Celsius tenths 365 are
            // passed to KiFunc.TempC2F for the diastonic column.
            cv.put("diastonic", KiFunc.TempC2F((int) Math.rint(data.getTemperature() / 10)));
        } else if (0 == data.getUnit()) {
            cv.put("systonic", KiFunc.TempF2C((int) Math.rint(data.getTemperature() / 10)));
            cv.put("diastonic", (int) Math.rint(data.getTemperature() / 10));
        }
        ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, KdRef.getDatabaseName());
        return true;
    }

    /**
     * Stamps the row with the current time instead of a device time, stores five temperatures and
     * mirrors them into the ProductRef statics, and returns whether the row was saved.
     */
    public boolean Data(Kd1290Format data) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT, Locale.getDefault()).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT, Locale.getDefault()).format(date);

        // saved when any of the three temperatures is in range
        boolean range = (data.getLowTemp() >= 50000 && data.getLowTemp() <= 122000);
        if (data.getHighTemp() >= 50000 && data.getHighTemp() <= 122000)
            range = true;
        if (data.getRealTemp() >= 50000 && data.getRealTemp() <= 122000)
            range = true;

        cv.put("systonic", data.getLowTemp());
        cv.put("diastonic", data.getHighTemp());
        cv.put("heartrate", data.getRealTemp());
        cv.put("year", data.getHistoryLowTemp());
        cv.put("month", data.getHistoryHighTemp());

        // The statics are updated even when no value is in range, so screens reading ProductRef
        // see the latest packet regardless of the result.
        ProductRef.Systolic = data.getLowTemp();
        ProductRef.Diastolic = data.getHighTemp();
        ProductRef.Pulse = data.getRealTemp();
        ProductRef.YEAR = data.getHistoryLowTemp();
        ProductRef.MONTH = data.getHistoryHighTemp();

        if (range) {
            ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, KdRef.getDatabaseName());
        }
        return range;
    }

    /**
     * Stores both scales as tenths and rejects Celsius outside 35.0..42.0; e.g. 36.54 rounds to
     * Systolic 365 and is saved, while 34.9 gives 349 and returns false.
     */
    public boolean Data(Kd2280Format data) {
        Date date = data.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT, Locale.getDefault()).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT, Locale.getDefault()).format(date);
        // ProductRef.Systolic and Diastolic are overwritten before the range check, so a rejected
        // reading still replaces them.
        ProductRef.Systolic = (int) Math.round(10 * data.getTemperature());
        ProductRef.Diastolic = (int) Math.round(10 * data.getTemperatureOfF());
        cv.put("systonic", ProductRef.Systolic);
        cv.put("diastonic", ProductRef.Diastolic);

        if (ProductRef.Systolic < 350 || ProductRef.Systolic > 420) {
            return false;
        }

        ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, KdRef.getDatabaseName());
        return true;
    }

    /**
     * Maps the measurement state onto the 8-second alarm flag and stops on H, ERR and L; the saved
     * temperatures come from ProductRef.Systolic and Diastolic, which the caller must have set for
     * this reading.
     */
    public boolean Data(KdFormatRFC data) {
        Log.d("BLE4STRealtimeTask1", "data.getMeasurementState(): " + data.getMeasurementState().toString());

        switch (data.getMeasurementState()) {
            case NORMAL:
                ProductRef.AlarmBeep8s = false;
                break;
            case ALARM:
                ProductRef.AlarmBeep8s = true;
                break;
            // H raises the alarm but is not stored; ERR and L clear it and are not stored either,
            // and both return false.
            case H:
                ProductRef.AlarmBeep8s = true;
                return false;
            case ERR:
            case L:
                ProductRef.AlarmBeep8s = false;
                return false;
            default:
                break;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(data.getDate()));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT, Locale.getDefault()).format(data.getDate());
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT, Locale.getDefault()).format(data.getDate());
        cv.put("systonic", ProductRef.Systolic);
        cv.put("diastonic", ProductRef.Diastolic);
        // The state's ordinal goes in the ipd column and the mode type in heartrate, so these
        // columns carry state and mode rather than blood-pressure values for this table.
        cv.put("ipd", data.getMeasurementState().ordinal());
        cv.put("heartrate", data.getType());
        // Humidity is stored only for the ANIMMAL mode, reusing the temperature column.
        if (data.getType() == KdRef.MODE.ANIMMAL.ordinal()) {
            cv.put("temperature", data.getHumidity());
        }
        ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, KdRef.getDatabaseName());
        return true;
    }

    /**
     * Same blood-pressure check as the uart overload, but without a cid and with minute precision.
     */
    public boolean Data(KpFromat data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(data.getDate()));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(data.getDate());
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(data.getDate());
        cv.put("systonic", data.getSystolic());
        cv.put("diastonic", data.getDiastolic());
        cv.put("heartrate", data.getPulse());
        // Temperatures of 31 or below are taken as absent: temperature and haveTemperature are
        // then left out of the row and temperatureF keeps its old value.
        if (data.getTemperature() > 31) {
            ProductRef.temperatureF = data.getTemperature();
            cv.put("temperature", data.getTemperature());
            cv.put("haveTemperature", 1);
        }
        if (data.isIPD()) {
            cv.put("ipd", 1);
        } else {
            cv.put("ipd", 0);
        }
        if (data.getSystolic() > 40 && data.getSystolic() > data.getDiastolic()) {
            ProductRef.RESULT_ID = DBConnection.queryDbThenSave(context, cv, "result_data_db_");
            return true;
        }
        return false;
    }

    /**
     * Stores glucose in mg/dL times ten and an mmol/L figure from dividing by 18, e.g. 90 gives
     * 900 and 50; there is no range check and the result is always true.
     */
    public boolean Data(KgFormat data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(data.getDate()));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(data.getDate());
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(data.getDate());
        cv.put("systonic", data.getCLUCOSE() * 10);
        cv.put("diastonic", (int) Math.rint(data.getCLUCOSE() * 10 / 18));
        cv.put("ipd", 0);
        cv.put("heartrate", data.getACPC());
        ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "kg_result_data_db_");
        return true;
    }

    /**
     * The KI save is gated on ProductRef.Systolic strictly between 322 and 433, not on the passed
     * data, and the KD save after it runs unconditionally, so RESULT_ID ends up holding the KD
     * save's result.
     */
    public boolean Data(KiFormat data) {
        ProductRef.resultDate = data.getDateString();
        ProductRef.resultTime = data.getTimeString();

        ContentValues cv = new ContentValues();
        cv.put("mydatetime", data.getDateTimeString());
        cv.put("systonic", data.getTemperature());
        cv.put("diastonic", data.getFahrenheit());

        ProductRef.INFO = 0;

        System.out.println("read data******* " + KiRef.MODE.values()[KiRef.SelectMode].toString());
        if (ProductRef.Systolic < 433 && ProductRef.Systolic > 322) {
            ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString());
        }
        // data.getType() must be a valid KdRef.MODE ordinal or the table lookup throws.
        ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, KdRef.getDatabaseName(KdRef.MODE.values()[data.getType()]));
        return true;
    }

    /**
     * Converts hundredths to tenths, rounding only for KI-8190, and saves into the KI table for
     * KiRef.SelectMode when ProductRef.Systolic is in range; the result is always true.
     */
    public boolean Data(Ki8271Format data) {
        ProductRef.resultDate = data.getDateString();
        ProductRef.resultTime = data.getTimeString();
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", data.getDateTimeString());

        boolean cond;
        switch (ProductRef.ndefName) {
            case "KI-8190":
                cond = false;
                break;
            default:
                cond = true;
                break;
        }

        // Without the +5 the division truncates; with it, it rounds: 3650 gives 365 and
        // (3650*9/5+3200)/10 = 977 either way.
        if (cond) {
            cv.put("systonic", (data.getTemperature()) / 10);
            cv.put("diastonic", (data.getTemperature() * 9 / 5 + 3200) / 10);
        } else {
            cv.put("systonic", (data.getTemperature() + 5) / 10);
            cv.put("diastonic", (data.getTemperature() * 9 / 5 + 3200 + 5) / 10);
        }
        ProductRef.INFO = 0;

        // KI-8270 and KI-8271 accept a lower minimum (above 220) than other models (above 322);
        // both checks read ProductRef.Systolic, which the caller sets.
        switch (ProductRef.ndefName) {
            case "KI-8270":
            case "KI-8271":
                if ((ProductRef.Systolic < 433) && (ProductRef.Systolic > 220))
                    ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString());
                break;
            default:
                if ((ProductRef.Systolic < 433) && (ProductRef.Systolic > 322))
                    ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString());
                break;
        }

        return true;
    }

    /**
     * Picks the KI table from the measurement type (0 is forehead, 2 is ear, any other type falls
     * back to forehead), rebuilds the device time, and saves when ProductRef.Systolic is strictly
     * between 322 and 433.
     */
    public boolean Data(Ki8186Format data) {
        String mode = KiRef.MODE.FOREHEAD.toString();
        switch (data.getType()) {
            case 0:
                mode = KiRef.MODE.FOREHEAD.toString();
                break;
            case 2:
                mode = KiRef.MODE.EAR.toString();
                break;
        }

        Date date = new Date();
        // Setting the day to 1 first stops the month change from overflowing, e.g. a current day
        // of 31 with month set to a shorter month would roll into the next month.
        date.setDate(1);
        // Date.setYear takes years since 1900, so a two-digit device year 24 becomes 124, which is
        // 2024; the month is passed unchanged as Date's zero-based month.
        date.setYear(data.getYear() + 100);
        date.setMonth(data.getMonth());
        date.setDate(data.getDay());
        date.setHours(data.getHour());
        date.setMinutes(data.getMinute());
        date.setSeconds(data.getSecond());
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        cv.put("systonic", data.getTemperatureC());
        cv.put("diastonic", data.getTemperatureF());
        if ((ProductRef.Systolic < 433) && (ProductRef.Systolic > 322))
            ProductRef.RESULT_ID = DBConnection.queryKdDbThenSave(context, cv, "ki_result_data_db_" + mode);
        return true;
    }

    /**
     * Stores weight in the "year" column and saves only values from 0 to 1800 inclusive, yet
     * returns true either way.
     */
    public boolean Data(KsFormat data) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", data.getDateTimeString());
        cv.put("year", data.getWeight());
        if ((data.getWeight() >= 0) && (data.getWeight() <= 1800)) {
            ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "kb_result_data_db_");
        }
        return true;
    }

    /**
     * Inserts a user row holding only the name into "userinfo" and keeps the save's return value
     * in RESULT_ID.
     */
    public boolean User(String username) {
        ContentValues cv = new ContentValues();
        cv.put("UserName", username);
        ProductRef.RESULT_ID = DBConnection4User.saveDb(context, cv, "userinfo");
        System.out.println("ProductRef.RESULT_ID " + ProductRef.RESULT_ID);

        return true;
    }

    /**
     * Saves a result built from the current ProductRef statics for the product chosen by
     * ProductRef.select_type; it returns false only for KD values out of range, and any product
     * without a case saves nothing and returns true.
     */
    public boolean withDate(Date date) {

        // Same cid persist-and-reload step as in Data(KpFormat_uart), so the cid column matches
        // the stored preference.
        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (!SharedPrefsUtil.KPCID2.equals(" "))
            sharedPreferences.edit().putString("KPCID", SharedPrefsUtil.KPCID2).apply();

        SharedPrefsUtil.KPCID2 = sharedPreferences.getString("KPCID", SharedPrefsUtil.KPCID2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);


        switch (PID.values()[ProductRef.select_type]) {
            case KP:
                cv.put("systonic", ProductRef.Systolic);
                cv.put("diastonic", ProductRef.Diastolic);
                cv.put("heartrate", ProductRef.Pulse);
                cv.put("temperature", ProductRef.temperatureF);
                cv.put("haveTemperature", ProductRef.haveTemp ? 1 : 0);
                cv.put("cid", SharedPrefsUtil.KPCID2);


                // The cloud upload runs only for one specific cid, with the upload switch on
                // (defaulting to ProductRef.UPLOAD_ONOFF) and a ten-character card id; without a
                // connected network a long toast is shown instead.
                if (SharedPrefsUtil.KPCID2.equals("Acmecare")) {
                    if (sharedPreferences.getBoolean("UPLOAD_ONOFF", ProductRef.UPLOAD_ONOFF)) {
                        if (SharedPrefsUtil.CARDID.length() == 10) {
                            ConnectivityManager cm =
                                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnected();
                            if (isConnected) {
                                List<DdcRecord> records = new ArrayList();
                                // The record is looked up by RESULT_ID before the save below
                                // reassigns it, so the upload uses the id left by the previous
                                // save, and DDCToCloudTask runs on the shared thread pool.
                                records.add(DdcRecord.findById(ProductRef.cur_activity, ProductRef.RESULT_ID));
                                new DDCToCloudTask(ProductRef.cur_activity, records)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                                Toast.makeText(context, "請確認網路狀況", Toast.LENGTH_LONG).show();
                        }
                    }
                }


                if (ProductRef.IPD) {
                    cv.put("ipd", 1);
                } else {
                    cv.put("ipd", 0);
                }
                ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "result_data_db_");
                break;
            case KE:
                cv.put("systonic", ProductRef.Systolic);
                cv.put("diastonic", ProductRef.Diastolic);
                ProductRef.INFO = 0;
                ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString());
                break;
            case KI:
                cv.put("systonic", ProductRef.Systolic);
                cv.put("diastonic", ProductRef.Diastolic);
                ProductRef.INFO = 0;
                ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString());
                break;
            case KG:
                cv.put("systonic", ProductRef.Glucose_Mg);
                cv.put("diastonic", ProductRef.Glucose_MMOL);
                cv.put("ipd", 0);
                if (ProductRef.EDIT_ACPC)
                    cv.put("heartrate", 0);
                else
                    cv.put("heartrate", 1);
                ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "kg_result_data_db_");
                break;
            case KB:
                // Each body-composition value is stored in tenths (weight and bone are first
                // converted through getWeightKg) and spread over the date-named columns of the KB
                // table.
                cv.put("year", ProductRef.getWeightKg(ProductRef.WEIGHT_EDIT) * 10.0);
                cv.put("month", ProductRef.BMI_EDIT * 10.0);
                cv.put("day", ProductRef.FAT_EDIT * 10.0);
                cv.put("hour", ProductRef.VISFAT_EDIT * 10.0);
                cv.put("minute", ProductRef.getWeightKg(ProductRef.BONE_EDIT) * 10.0);
                cv.put("second", ProductRef.WATER_EDIT * 10.0);
                cv.put("systonic", ProductRef.MUSCLE_EDIT * 10.0);
                cv.put("diastonic", ProductRef.BMR_EDIT * 10.0);
                ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "kb_result_data_db_");
                break;
            case KD:

                // Every break here leaves only this inner switch, so an in-range value continues
                // to the save below, while an out-of-range value returns false without saving.
                switch (KdRef.getProduct()) {
                    case DTT:
                        // DTT checks Celsius tenths 350..420 when ProductRef.Scale is set,
                        // otherwise Fahrenheit tenths 950..1076.
                        if (ProductRef.Scale) {
                            if (ProductRef.Systolic >= 350 && ProductRef.Systolic <= 420)
                                break;
                            else
                                return false;
                        } else if (ProductRef.Diastolic >= 95 * 10 && ProductRef.Diastolic <= 1076)
                            break;
                        else
                            return false;
                    default:
                        // BBT values carry one more decimal, so the bounds are multiplied by ten:
                        // Celsius 3200..4390 instead of 320..439.
                        int constant = KdRef.PRODUCT.BBT == KdRef.getProduct() ? 10 : 1;
                        if (ProductRef.Scale) {
                            if (ProductRef.Systolic >= 320 * constant && ProductRef.Systolic <= 439 * constant)
                                break;
                            else
                                return false;
                        } else if (ProductRef.Diastolic >= 896 * constant && ProductRef.Diastolic <= 1110 * constant)
                            break;
                        else
                            return false;
                }
                cv.put("systonic", ProductRef.Systolic);
                cv.put("diastonic", ProductRef.Diastolic);
                // The pending INFO flag is stored with the row and then cleared, so it applies to
                // one save only.
                cv.put("ipd", ProductRef.INFO);
                ProductRef.INFO = 0;
                ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, KdRef.getDatabaseName());
                break;
        }
        return true;
    }

    /**
     * Saves the current message text and Firebase id, stamped with the given date, into the
     * "history" table; the result is always true.
     */
    public boolean messagerWithDate(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);

        cv.put("msg", SharedPrefsUtil.messagerMsg);
        cv.put("Fid", SharedPrefsUtil.messagerFirebaseId);
        ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "history", "history");

        return true;
    }

    /**
     * Saves weight and BMI for every reading, but the body-composition fields only when the user
     * loaded by ProductRef.userId exists and is aged 5 to 90 inclusive.
     */
    public boolean KbData(Date date, KfFormat data) {
        User user = User.load(context, ProductRef.userId);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);

        // Weight is truncated to an int both in the row and in ProductRef.Weight; visceral fat and
        // BMR are stored times ten, while the other fields are stored as given.
        cv.put("year", (int) data.getWeight());
        cv.put("month", data.getBmi());

        ProductRef.Weight = (int) data.getWeight();
        ProductRef.Bmi = data.getBmi();

        if (user != null) {
            if (user.getAge() >= 5 && user.getAge() <= 90) {
                cv.put("day", data.getFat());
                cv.put("hour", data.getVisfat() * 10);
                cv.put("minute", data.getBone());
                cv.put("second", data.getWater());
                cv.put("systonic", data.getMuscle());
                cv.put("diastonic", data.getBmr() * 10);

                // The ProductRef copies are updated only inside the age check, so outside it they
                // keep the previous reading's values.
                ProductRef.Fat = data.getFat();
                ProductRef.Visfat = data.getVisfat();
                ProductRef.Bone = data.getBone();
                ProductRef.Water = data.getWater();
                ProductRef.Muscle = data.getMuscle();
                ProductRef.Bmr = data.getBmr();
            }
        }

        ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "kb_result_data_db_");
        return true;
    }

    /**
     * Same flow as the KfFormat overload: weight and BMI always, body composition only for a
     * loaded user aged 5 to 90, all saved into the KB table.
     */
    public boolean KbData(Date date, VscaleFormat data) {
        User user = User.load(context, ProductRef.userId);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", sdf.format(date));
        ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date);
        ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date);

        cv.put("year", (int) data.getWeight());
        cv.put("month", data.getBmi());

        ProductRef.Weight = (int) data.getWeight();
        ProductRef.Bmi = data.getBmi();

        if (user != null) {
            if (user.getAge() >= 5 && user.getAge() <= 90) {
                cv.put("day", data.getFat());
                cv.put("hour", data.getVisfat() * 10);
                cv.put("minute", data.getBone());
                cv.put("second", data.getWater());
                cv.put("systonic", data.getMuscle());
                cv.put("diastonic", data.getBmr() * 10);

                ProductRef.Fat = data.getFat();
                ProductRef.Visfat = data.getVisfat();
                ProductRef.Bone = data.getBone();
                ProductRef.Water = data.getWater();
                ProductRef.Muscle = data.getMuscle();
                ProductRef.Bmr = data.getBmr();
            }
        }

        ProductRef.RESULT_ID = DBConnection.saveDb(context, cv, "kb_result_data_db_");
        return true;
    }

    /**
     * Saves the messaging source name and Firebase id into the "user" table; unlike the other
     * saves it leaves RESULT_ID unchanged, and it always returns true.
     */
    public boolean MessagerUserDate(Date date) {


        ContentValues cv = new ContentValues();
        cv.put("name", SharedPrefsUtil.messagerSourceName);
        cv.put("Fid", SharedPrefsUtil.messagerFirebaseId);
        Log.d("Firebase", "MessagerUserDate: name = " + SharedPrefsUtil.messagerSourceName + ", Fid = " + SharedPrefsUtil.messagerFirebaseId);

        DBConnection.saveDb(context, cv, "user", "user");

        return true;
    }
}
