/*
 * Draws the KE thermometer's result panel onto a Canvas from the shared ProductRef fields. POSInit
 * turns the layout tables of ResultPage into pixel positions for the given scale factors.
 * paintInit then builds the paints from the sizes POSInit stored. doDraw paints the background,
 * the reading, the date and time and the sent flags, in that order. The paints are static and
 * package-visible, so KgResult, which only replaces drawReading, draws with the same ones; every
 * instance shares them, and the last paintInit call sets them.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Result page of the KE thermometer. It draws the reading held in ProductRef in tenths of a
 * degree (Systolic in ℃, Diastolic in ℉, chosen by Scale), the icon of the KE mode, and INFO's
 * SMS/e-mail bits. The glucose meter's page (KgResult) lays out and draws the same, but for the
 * reading.
 */
public class KeResult extends ResultPage {

    public KeResult(ListActivity context) {
        super(context);
    }

    /**
     * Created here so that doDraw never meets null before paintInit runs; each paintInit call then
     * replaces or reconfigures them for all instances.
     */
    static Paint paintLCD = new Paint();
    static Paint paintIcon = new Paint();
    private static Paint paintBG1 = new Paint();
    static Paint paint = new Paint();
    static Paint paintUnit = new Paint();

    /**
     * language selects the row of each layout table, and x_width and y_width are the horizontal
     * and vertical scale factors. The text scale is the square root of the smaller factor, so 0.64
     * and 1.0 give 0.8.
     */
    @Override
    public void POSInit(int language, float x_width, float y_width, int device_language) {
        text_Scale = (float) Math.sqrt(Math.min(x_width, y_width));
        // The reading's anchor is pulled in to 0.9 of the scaled x and 0.7 of the scaled y.
        resutlPOS[0] = (int) (resutlPos[language][0] * x_width * 0.9f);
        resutlPOS[1] = (int) (resutlPos[language][1] * y_width * 0.7f);
        resutlUnitPOS[0] = (int) (resutlUnitPos[language][0] * x_width);
        resutlUnitPOS[1] = (int) (resutlUnitPos[language][1] * y_width);
        // With x_width 1.0 this is 175 pixels; paintInit draws the reading at 0.8 of that, 140.
        resutlTextSize = (int) ((250 * x_width) * 0.7f);
        resutlSmTextSize = (int) (30 * x_width);
        resultBg1[0] = (int) (resultBg1_default[language][0] * x_width);
        resultBg1[1] = (int) (resultBg1_default[language][1] * y_width);
        resultBg2[0] = (int) (resultBg2_default[language][0] * x_width);
        resultBg2[1] = (int) (resultBg2_default[language][1] * y_width);
        timePOS[0] = (int) (timePos[language][0] * x_width);
        timePOS[1] = (int) (timePos[language][1] * y_width);
        datePOS[0] = (int) (datePos[language][0] * x_width);
        datePOS[1] = (int) (datePos[language][1] * y_width);
        // Each icon table row is {x, y, w, h}: even indexes scale with x_width and odd ones with
        // y_width.
        for (int i = 0; i < 2; i++) {
            heartPOS[i * 2] = (int) (heartPos[language][i * 2] * x_width);
            heartPOS[i * 2 + 1] = (int) (heartPos[language][i * 2 + 1] * y_width);
            emailIconPOS[i * 2] = (int) (emailIconPos[language][i * 2] * x_width);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[language][i * 2 + 1] * y_width);
            smsIconPOS[i * 2] = (int) (smsIconPos[language][i * 2] * x_width);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[language][i * 2 + 1] * y_width);
        }
    }

    /**
     * Must run after POSInit, because the text sizes come from resutlTextSize and text_Scale.
     */
    @Override
    public void paintInit(Typeface assetsFont) {
        paintLCD = new Paint();
        paintLCD.setColor(Color.argb(0xff, 104, 77, 0));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(assetsFont);
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setTextSize(resutlTextSize * 0.8f);
        paintIcon = new Paint();
        paintBG1.setColor(Color.argb(0xff, 202, 227, 185));
        paintBG1.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(23 * text_Scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The unit uses the same brown as the reading but with alpha 0xCD, so it is slightly
        // translucent.
        paintUnit.setColor(Color.argb(0xCD, 104, 77, 0));
        paintUnit.setTextSize(50 * text_Scale);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Later draws cover earlier ones, so the background rectangle goes first. drawReading is the
     * one step subclasses replace.
     */
    @Override
    public void doDraw(Canvas canvas, boolean drawIconOnly) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);

        drawReading(canvas);

        canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
        canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);

        // SMS flag
        if ((ProductRef.INFO & 4) == 4) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]), smsIconPOS[0] * 2, smsIconPOS[1], paintIcon);
        }
        // e-mail flag
        if ((ProductRef.INFO & 2) == 2) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]), emailIconPOS[0] * 2, emailIconPOS[1], paintIcon);
        }
    }

    /** The reading, its unit and the icon beside it (here the KE mode's). */
    protected void drawReading(Canvas canvas) {
        // 365 draws "36.5"; no reading draws dashes.
        int value = ProductRef.Scale ? ProductRef.Systolic : ProductRef.Diastolic;
        // Whether a reading exists is judged on Systolic even when Fahrenheit is shown, so
        // Systolic 0 shows dashes whatever Diastolic holds.
        canvas.drawText(ProductRef.Systolic > 0 ? String.format("%4.1f", value / 10.0) : "--.-",
                resutlPOS[0], resutlPOS[1], paintLCD);
        canvas.drawText(ProductRef.Scale ? "℃" : "℉", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);

        // KeRef.SelectMode indexes KeRef.itemResid, so it must lie within that table.
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KeRef.itemResid[KeRef.SelectMode],
                heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
    }
}
