package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Result page of the KD thermometers other than BBT and the NFC bath (CBT and RFC, DTT, NFC body),
 * also used for a KD reading on the OUWATCH card. The reading is ProductRef.Systolic (℃) or
 * Diastolic (℉) in tenths, chosen by ProductRef.Scale; on an RFC build ProductRef.KdRfcType is the
 * mode of the reading, and in ANIMMAL mode ProductRef.Humidity (tenths of a percent) is shown
 * instead. A reading outside the range of its mode shows " L/ " or " H/ ", one that raised the
 * alarm (ProductRef.AlarmBeep8s) is drawn in red.
 */
public class KdResult extends ResultPage {

    private static Paint paintLCD = new Paint();
    private static Paint paintAlarm = new Paint();
    private static Paint paintIcon = new Paint();
    private static Paint paintBG1 = new Paint();
    private static Paint paintBG2 = new Paint();
    private static Paint paint = new Paint();
    private static Paint paintUnit = new Paint();
    private static int drawCount = 0;

    public KdResult(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int orientation, float wScale, float hScale, int textSize) {
        float min_scale = (wScale < hScale) ? wScale : hScale;
        text_Scale = (float) Math.sqrt(min_scale);
        mainMeasurePOS[2] = (int) (mainMeasurPos[orientation][2] * min_scale);
        mainMeasurePOS[3] = (int) (mainMeasurPos[orientation][3] * min_scale);
        mainMeasurePOS[0] = (int) (mainMeasurPos[orientation][0] * wScale) - mainMeasurePOS[2] / 2;
        mainMeasurePOS[1] = (int) (mainMeasurPos[orientation][1] * hScale) - mainMeasurePOS[3] / 2;

        resutlPOS[0] = (int) (resutlPos[orientation][0] * wScale);
        // as KiResult: the baseline raised into the panel (the landscape row lies below it)
        resutlPOS[1] = (int) (resutlPos[orientation][1] * hScale * (orientation == 0 ? 0.85f : 0.7f));
        resutlUnitPOS[0] = (int) (resutlUnitPos[orientation][0] * wScale);
        resutlUnitPOS[1] = (int) (resutlUnitPos[orientation][1] * hScale);
        resutlTextSize = (int) ((250 * wScale) * 0.7f);
        resutlSmTextSize = (int) (30 * wScale);

        resultBg1[0] = (int) (resultBg1_default[orientation][0] * wScale);
        resultBg1[1] = (int) (resultBg1_default[orientation][1] * hScale);
        resultBg2[0] = (int) (resultBg2_default[orientation][0] * wScale);
        resultBg2[1] = (int) (resultBg2_default[orientation][1] * hScale);
        line[0] = (int) (line_default[orientation][0] * wScale);
        line[1] = (int) (line_default[orientation][1] * hScale);
        timePOS[0] = (int) (timePos[orientation][0] * wScale);
        timePOS[1] = (int) (timePos[orientation][1] * hScale);
        datePOS[0] = (int) (datePos[orientation][0] * wScale);
        datePOS[1] = (int) (datePos[orientation][1] * hScale);
        uidPOS[0] = (int) (uidPos[orientation][0] * wScale);
        uidPOS[1] = (int) (uidPos[orientation][1] * hScale);
        // {x, y, w, h} tables: x and w scale with wScale, y and h with hScale.
        for (int i = 0; i < 2; i++) {
            heartPOS[i * 2] = (int) (heartPos[orientation][i * 2] * wScale);
            heartPOS[i * 2 + 1] = (int) (heartPos[orientation][i * 2 + 1] * hScale);
            emailIconPOS[i * 2] = (int) (emailIconPos[orientation][i * 2] * wScale);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[orientation][i * 2 + 1] * hScale);
            smsIconPOS[i * 2] = (int) (smsIconPos[orientation][i * 2] * wScale);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[orientation][i * 2 + 1] * hScale);
            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[orientation][i * 2] * wScale);
            gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[orientation][i * 2 + 1] * hScale);
            typeIconPOS[i * 2] = (int) (typeIconPos[orientation][i * 2] * wScale);
            typeIconPOS[i * 2 + 1] = (int) (typeIconPos[orientation][i * 2 + 1] * hScale);
        }
    }

    @Override
    public void paintInit(Typeface face) {
        paintLCD = new Paint();
        paintLCD.setColor(Color.argb(0xFF, 0x68, 0x4D, 0x00));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(face);
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setTextSize(resutlTextSize * 0.8f);

        paintAlarm = new Paint(paintLCD);
        paintAlarm.setColor(Color.RED);

        paintIcon = new Paint();

        paintBG1.setColor(Color.argb(0xFF, 0xCA, 0xE3, 0xB9));
        paintBG1.setAntiAlias(true);
        paintBG2.setColor(Color.argb(0xFF, 0xEF, 0xF7, 0xE7));
        paintBG2.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        paint.setTextSize(23 * text_Scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        paintUnit.setColor(Color.argb(0xFF, 0x68, 0x4D, 0x00));
        paintUnit.setTextSize(50 * text_Scale);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * The mode of a CBT (RFC) reading (KdRfcType above 0), else null.
     */
    static KdRef.MODE rfcMode() {
        if (KdRef.getProduct() == KdRef.PRODUCT.CBT && ProductRef.KdRfcType > 0
                && ProductRef.KdRfcType < KdRef.MODE.values().length)
            return KdRef.MODE.values()[ProductRef.KdRfcType];
        return null;
    }

    /**
     * The reading as shown: tenths to one decimal in the unit of ProductRef.Scale, or " L/ " / " H/ "
     * outside the range of the mode: liquid 10.0 to 80.0 ℃ (50.0 to 176.0 ℉), DTT 35.0 to 42.0 ℃
     * (95.0 to 107.6 ℉), otherwise 32.0 to 43.9 ℃ (89.6 to 111.0 ℉). 366 in ℃ gives "36.6".
     */
    static String valueText(int celsius, int fahrenheit) {
        int min, max, value;
        boolean liquid = rfcMode() == KdRef.MODE.LIQUID;
        boolean dtt = KdRef.getProduct() == KdRef.PRODUCT.DTT;
        if (ProductRef.Scale) {
            value = celsius;
            min = liquid ? KdRef.MIN_LIQUID_C : dtt ? KdRef.MIN_DDT_TEMP_C : KdRef.MIN_TEMP_C;
            max = liquid ? KdRef.MAX_LIQUID_C : dtt ? KdRef.MAX_DDT_TEMP_C : KdRef.MAX_TEMP_C;
        } else {
            value = fahrenheit;
            min = liquid ? KdRef.MIN_LIQUID_C * 9 / 5 + 320 : dtt ? KdRef.MIN_DDT_TEMP_F : KdRef.MIN_TEMP_F;
            max = liquid ? KdRef.MAX_LIQUID_C * 9 / 5 + 320 : dtt ? KdRef.MAX_DDT_TEMP_F : KdRef.MAX_TEMP_F;
        }
        if (value < min)
            return " L/ ";
        if (value > max)
            return " H/ ";
        return String.format("%4.1f", value / 10.0);
    }

    @Override
    public void doDraw(Canvas canvas, boolean isHi) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
        canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1] + line[1], paintBG2);

        KdRef.MODE mode = rfcMode();
        // The mode's picture, or the product's for a mode that has none (0).
        int icon = mode != null ? KdRef.getKdRfcTypeDrawableRes(false) : 0;
        if (icon == 0)
            icon = KdRef.getIconResId();
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, icon, heartPOS[2], heartPOS[3]),
                heartPOS[0], heartPOS[1], paintIcon);

        // A value is drawn for a reading of a KD, or of a KD read from the OUWATCH card.
        boolean kd = ProductRef.select_type == PID.KD.ordinal() || KwRef.getCurPid() == PID.KD;
        if (ProductRef.Systolic >= 0 && kd) {
            if (mode == KdRef.MODE.ANIMMAL) {
                // Animal mode measures humidity: its level icon and the value in percent.
                canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                        KdRef.getHumidityDrawableRes(ProductRef.Humidity), typeIconPOS[2], typeIconPOS[3]),
                        typeIconPOS[0], typeIconPOS[1], paintIcon);
                canvas.drawText(String.format("%4.1f", ProductRef.Humidity / 10.0), resutlPOS[0], resutlPOS[1],
                        ProductRef.AlarmBeep8s ? paintAlarm : paintLCD);
                canvas.drawText("%", resutlUnitPOS[0], resutlUnitPOS[1] * .75f, paintUnit);
            } else {
                canvas.drawText(valueText(ProductRef.Systolic, ProductRef.Diastolic), resutlPOS[0], resutlPOS[1],
                        ProductRef.AlarmBeep8s ? paintAlarm : paintLCD);
                canvas.drawText(ProductRef.Scale ? "\u2103" : "\u2109", resutlUnitPOS[0], resutlUnitPOS[1] * .75f,
                        paintUnit);
            }
        } else if (!ProductRef.isReadNFCV && !ProductRef.isReadISODEP || drawCount % 4 >= 2) {
            // the placeholder blinks while a tag is being read
            canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
        }

        if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
            canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
            canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);
        }
        if (ProductRef.uidInDevice != null && ProductRef.uidInDevice.length() > 0)
            canvas.drawText(ProductRef.uidInDevice, uidPOS[0], uidPOS[1], paint);

        // INFO bit 4 marks a reading sent by SMS, bit 2 one sent by e-mail.
        if ((ProductRef.INFO & 4) == 4)
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2],
                    smsIconPOS[3]), smsIconPOS[0], smsIconPOS[1], paintIcon);
        if ((ProductRef.INFO & 2) == 2)
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2],
                    emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1], paintIcon);

        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, gaugeHgPOS[2],
                gaugeHgPOS[3]), gaugeHgPOS[0], gaugeHgPOS[1], paintIcon);
        drawCount++;
    }
}
