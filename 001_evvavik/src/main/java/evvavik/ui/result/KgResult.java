package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Result page of the glucose meter. It draws the reading held in ProductRef: Systolic is the value
 * times 10 in the unit of KGUNIT (as the history page, the voice and the SMS text use it), ACPC the
 * meal mark (0 AC, 1 PC), and INFO's SMS/e-mail bits.
 */
public class KgResult extends ResultPage {

    public KgResult(ListActivity context) {
        super(context);
    }

    private static Paint paintLCD = new Paint();
    private static Paint paintIcon = new Paint();
    private static Paint paintBG1 = new Paint();
    private static Paint paint = new Paint();
    private static Paint paintUnit = new Paint();

    @Override
    public void POSInit(int language, float x_width, float y_width, int device_language) {
        text_Scale = (float) Math.sqrt(Math.min(x_width, y_width));
        resutlPOS[0] = (int) (resutlPos[language][0] * x_width * 0.9f);
        resutlPOS[1] = (int) (resutlPos[language][1] * y_width * 0.7f);
        resutlUnitPOS[0] = (int) (resutlUnitPos[language][0] * x_width);
        resutlUnitPOS[1] = (int) (resutlUnitPos[language][1] * y_width);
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
        for (int i = 0; i < 2; i++) {
            heartPOS[i * 2] = (int) (heartPos[language][i * 2] * x_width);
            heartPOS[i * 2 + 1] = (int) (heartPos[language][i * 2 + 1] * y_width);
            emailIconPOS[i * 2] = (int) (emailIconPos[language][i * 2] * x_width);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[language][i * 2 + 1] * y_width);
            smsIconPOS[i * 2] = (int) (smsIconPos[language][i * 2] * x_width);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[language][i * 2 + 1] * y_width);
        }
    }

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
        paintUnit.setColor(Color.argb(0xCD, 104, 77, 0));
        paintUnit.setTextSize(50 * text_Scale);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void doDraw(Canvas canvas, boolean drawIconOnly) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);

        // 1234 draws "123" mg/dL, 56 draws "5.6" mmol/L; no reading draws dashes.
        String value;
        if (ProductRef.Systolic <= 0)
            value = ProductRef.KGUNIT ? "---" : "--.-";
        else if (ProductRef.KGUNIT)
            value = String.valueOf(ProductRef.Systolic / 10);
        else
            value = String.format("%4.1f", ProductRef.Systolic / 10.0);
        canvas.drawText(value, resutlPOS[0], resutlPOS[1], paintLCD);
        canvas.drawText(ProductRef.KGUNIT ? "mg/dL" : "mmol/L", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);

        // Meal mark: the AC/PC icon with its text beside it.
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_acpc,
                heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
        canvas.drawText(ProductRef.ACPC == 0 ? "AC" : "PC", heartPOS[0] + heartPOS[2] * 2, heartPOS[1] + heartPOS[3], paint);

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
}
