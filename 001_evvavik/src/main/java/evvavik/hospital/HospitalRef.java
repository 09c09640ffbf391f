/*
 * Holds process-wide static state for the hospital flow: the version and card type written by
 * DccBleFunction, a measure-mode flag, and a Handler created by init(). setVersion moves the
 * hospital product from the initial settings screen to the result screen when the version is 1,
 * and requests a screen refresh on any change. When measure mode is on, the last two methods pack
 * a DdcRecord into a result Intent for the calling Activity and finish it after a delay.
 */
package evvavik.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;

public class HospitalRef {
    /**
     * Delay in milliseconds before finishAfterDccMeasureDone stops reading and finishes the
     * activity.
     */
    public static final int FINISH_DELAY = 2000;

    private static boolean dccMeasureMode;

    private static int version = 1;
    private static int dataVersion = 1;
    private static int cardType;
    private static Handler mHandler;

    /**
     * Must run before finishAfterDccMeasureDone, which posts to mHandler; the no-argument Handler
     * binds to the calling thread's Looper.
     */
    public static void init() {
        mHandler = new Handler();
    }

    public static int getVersion() {
        return version;
    }

    public static void setVersion(int version) {
        int pre = HospitalRef.version;

        HospitalRef.version = version;

        // The switch to the result screen happens on every call that sets version 1 while these
        // screen conditions hold, not only when the version changes.
        if (HospitalRef.version == 1 && PID.HOSPITAL.ordinal() == ProductRef.select_type && SCREEN_TYPE.INIT_SETTING.ordinal() == ProductRef.screen_type) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        }

        if (pre != HospitalRef.version) {
            ProductRef.refashScreen = true;
        }
    }

    /**
     * Version 2 and every unlisted version share the same address; only version 1 selects a
     * different one.
     */
    public static void switchHospitalVersion(int ddcVersion) {
        switch (ddcVersion) {
            case 1:
                APP.HOSPITAL_URL = "https://tw-health.example";
                break;
            case 2:
                APP.HOSPITAL_URL = "https://health.example";
                break;
            default:
                APP.HOSPITAL_URL = "https://health.example";
                break;
        }
    }


    public static int getDataVersion() {
        return dataVersion;
    }

    public static void setDataVersion(int dataVersion) {
        HospitalRef.dataVersion = dataVersion;
    }

    public static int getCardType() {
        return cardType;
    }

    public static void setCardType(int cardType) {
        HospitalRef.cardType = cardType;
    }

    public static boolean isDccMeasureMode() {
        return dccMeasureMode;
    }

    public static void setDccMeasureMode(boolean dccMeasureMode) {
        HospitalRef.dccMeasureMode = dccMeasureMode;
    }

    public static void finishAfterDccMeasureDone(final Activity activity) {
        if (!isDccMeasureMode()) {
            return;
        }

        // Clearing stillReading ends the polling loop in DccBleFunction.run() when the activity
        // finishes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProductRef.stillReading = false;
                activity.finish();
            }
        }, FINISH_DELAY);
    }

    /**
     * Card-specific extras are added only for card types 1 and 2; any other type gets just the
     * shared measurement extras. The card from getCard is cast to the class matching getCardType,
     * which readDccData sets from HospitalRef.
     */
    public static void setResultToDccMeasureCaller(Activity activity, DdcRecord record) {
        if (!isDccMeasureMode()) {
            return;
        }

        {
            Intent intent = new Intent();

            intent.putExtra("MEASURE_AT", record.getMeasuredAt());
            intent.putExtra("CARD_TYPE", record.getCardType());

            switch (record.getCardType()) {
                case 1: {
                    InsuranceCard card = (InsuranceCard) record.getCard(activity);
                    intent.putExtra("NAME", card.getName());
                    intent.putExtra("ROC_ID", card.getRocId());
                    intent.putExtra("CARD_ID", card.getCardId());
                    intent.putExtra("BIRTHDAY", card.getBirthday());
                }
                break;
                case 2: {
                    HealthCard card = (HealthCard) record.getCard(activity);
                    intent.putExtra("FIRST_NAME", card.getFirstName());
                    intent.putExtra("LAST_NAME", card.getLastName());
                    intent.putExtra("GENDER", card.getGender());
                    intent.putExtra("HEIGHT", card.getHeight());
                    intent.putExtra("CARD_ID", card.getCardId());
                    intent.putExtra("BIRTHDAY", card.getBirthday());
                }
                break;
            }

            intent.putExtra("BPM_MEASURE_AT", record.getMeasuredAtBpm());
            intent.putExtra("SYSTOLIC", record.getSysP());
            intent.putExtra("DIASTOLIC", record.getDiaP());
            intent.putExtra("PULSE", record.getPulse());
            intent.putExtra("IPD", record.getIpd());

            intent.putExtra("TMM_MEASURE_AT", record.getMeasuredAtTmm());
            intent.putExtra("BODY_TEMPERATURE", record.getTemp());

            intent.putExtra("BMI_MEASURE_AT", record.getMeasuredAtBmi());
            intent.putExtra("WEIGHT", record.getWeight());

            intent.putExtra("GLU_MEASURE_AT", record.getMeasuredAtGlu());
            intent.putExtra("BLOOD_GLUCOSE", record.getGlucose());
            intent.putExtra("ACPC", record.getAcpc());

            activity.setResult(Activity.RESULT_OK, intent);
        }

    }
}
