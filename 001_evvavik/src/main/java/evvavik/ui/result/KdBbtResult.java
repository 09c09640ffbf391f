/*
 * Draws the KD/BBT result screen. POSInit scales per-product base coordinates by the screen's
 * width and height factors into shared position arrays. paintInit builds the text and fill paints
 * from the sizes POSInit computed. Each doDraw call then paints the icon, two background bands,
 * the formatted reading or a placeholder, the date, time, flag icons and the unit sign. POSInit
 * must run before paintInit, because the LCD text sizes come from fields POSInit sets. Btn1Rccts
 * and Btn2Rccts turn the scaled heart and blood icon positions into touch rectangles.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KdBbtResult extends ResultPage {
    /**
     * Each row holds one product's base x, y, width and height for the blood icon; POSInit picks
     * the row by Product, so Product must be 0 or 1 here.
     */
    static final int[][] MENSESPos = {
            {410, 640, 35, 55},
            {630, 370, 35, 55},
    };
    /**
     * Scaled copy of the chosen MENSESPos row, filled by POSInit and read by doDraw and Btn2Rccts;
     * being static, it is shared by every instance.
     */
    static int[] mensesPOS = new int[4];
    /**
     * Base x, y, width and height of the heart icon per product, scaled into sexPOS for doDraw and
     * Btn1Rccts.
     */
    static final int[][] SEXPos = {
            {330, 640, 49, 55},
            {550, 370, 49, 55},
    };
    static int[] sexPOS = new int[4];
    /**
     * Base x, y, width and height of the email and SMS icons, one row per product, read only by
     * POSInit.
     */
    static final int[][] emailIconPos = {
            {330, 575, 60, 55},
            {390, 370, 60, 55},
    };
    static final int[][] smsIconPos = {
            {410, 575, 60, 55},
            {470, 370, 60, 55},
    };
    /**
     * Paints are static, so paintInit's settings apply to every instance and doDraw reuses them on
     * each frame.
     */
    private static Paint paintLCD = new Paint();
    private static Paint paintSmallLCD = new Paint();
    private static Paint paintIcon = new Paint();
    private static Paint paintDatatime = new Paint();
    private static Paint paintBG1 = new Paint();
    private static Paint paintBG2 = new Paint();
    private static Paint paint = new Paint();
    private static Paint paintUnit = new Paint();
    /**
     * Frame counter bumped at the end of each doDraw; its value modulo 4 sets the placeholder
     * blink phase.
     */
    private static int drawCount=0;
    /**
     * Placeholder and formatted reading, rewritten on every doDraw from the current mode and
     * reading.
     */
    private static String empty_str=null;
    private static String show_str=null;

    public KdBbtResult(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int Product, float wScale, float hScale, int textSize) {
        // The smaller factor keeps the measure box's shape; e.g. wScale 2 and hScale 1.5 give
        // min_scale 1.5 and text_Scale about 1.22, which paintInit uses for the date, time and
        // unit text.
        float min_scale = (wScale < hScale) ? wScale : hScale;
        text_Scale = (float) Math.sqrt(min_scale);
        mainMeasurePOS[2] = (int) (mainMeasurPos[Product][2] * min_scale);
        mainMeasurePOS[3] = (int) (mainMeasurPos[Product][3] * min_scale);
        // The base point is a center: x is the scaled center minus half the scaled width, so
        // center 100 and width 40 at unit scale start the box at 80.
        mainMeasurePOS[0] = (int) (mainMeasurPos[Product][0] * wScale) - mainMeasurePOS[2] / 2;
        mainMeasurePOS[1] = (int) (mainMeasurPos[Product][1] * hScale) - mainMeasurePOS[3] / 2;

        resutlPOS[0] = (int) (resutlPos[Product][0] * wScale);
        resutlPOS[1] = (int) (resutlPos[Product][1] * hScale);
        resutlUnitPOS[0] = (int) (resutlUnitPos[Product][0] * wScale);
        resutlUnitPOS[1] = (int) (resutlUnitPos[Product][1] * hScale);

        // BASAL gets a 210-unit font and other modes 250, both times wScale; this must be set here
        // because paintInit reads resutlTextSize.
        switch (KdRef.MODE.values()[KdRef.SelectMode]) {
            case BASAL:
                resutlTextSize = (int)(210*wScale);
                break;
            default:
                resutlTextSize = (int)(250*wScale);
                break;
        }
        resutlSmTextSize = (int)(30*wScale);

        typeIconPOS[0] = (int) (typeIconPos[Product][0] * wScale);
        typeIconPOS[1] = (int) (typeIconPos[Product][1] * hScale);
        typeIconPOS[2] = (int) (typeIconPos[Product][2] * wScale);
        typeIconPOS[3] = (int) (typeIconPos[Product][3] * hScale);
        // Shifted right by half the type icon's scaled width, so typeIconPOS must be filled first.
        resutlSmPOS[0] = (int) (resutlSmPos[Product][0] * wScale)+ typeIconPOS[2]/2;
        resutlSmPOS[1] = (int) (resutlSmPos[Product][1] * hScale);
        resultBg1[0]=(int) (resultBg1_default[Product][0] * wScale);
        resultBg1[1]=(int) (resultBg1_default[Product][1] * hScale);
        resultBg2[0]=(int) (resultBg2_default[Product][0] * wScale);
        resultBg2[1]=(int) (resultBg2_default[Product][1] * hScale);
        line[0]=(int) (line_default[Product][0] * wScale);
        line[1]=(int) (line_default[Product][1] * hScale);
        timePOS[0] = (int) (timePos[Product][0] * wScale);
        timePOS[1] = (int) (timePos[Product][1] * hScale);
        datePOS[0] = (int) (datePos[Product][0] * wScale);
        datePOS[1] = (int) (datePos[Product][1] * hScale);
        // Two passes copy x and y into indices 0 and 1 and width and height into 2 and 3; x and
        // width scale by wScale, y and height by hScale.
        for (int i = 0; i < 2; i++) {

            heartPOS[i * 2] = (int) (heartPos[Product][i * 2] * wScale);
            heartPOS[i * 2 + 1] = (int) (heartPos[Product][i * 2 + 1] * hScale);
            emailIconPOS[i * 2] = (int) (emailIconPos[Product][i * 2] * wScale);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[Product][i * 2 + 1] * hScale);
            smsIconPOS[i * 2] = (int) (smsIconPos[Product][i * 2] * wScale);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[Product][i * 2 + 1] * hScale);
            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[Product][i * 2] * wScale);
            gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[Product][i * 2 + 1] * hScale);
            mensesPOS[i * 2] = (int) (MENSESPos[Product][i * 2] * wScale);
            mensesPOS[i * 2 + 1] = (int) (MENSESPos[Product][i * 2 + 1] * hScale);
            sexPOS[i * 2] = (int) (SEXPos[Product][i * 2] * wScale);
            sexPOS[i * 2 + 1] = (int) (SEXPos[Product][i * 2 + 1] * hScale);
        }
    }

    @Override
    public void paintInit(Typeface face) {
        // Right alignment pins the reading's right edge at resutlPOS x, so wider strings grow
        // leftward.
        paintLCD = new Paint();
        paintLCD.setColor(Color.argb(0xFF, 0x68, 0x4D, 0x00));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(face);
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setTextSize(resutlTextSize);

        paintSmallLCD = new Paint();
        paintSmallLCD.setColor(Color.argb(0xFF, 0x68, 0x4D, 0x00));
        paintSmallLCD.setAntiAlias(true);
        paintSmallLCD.setTypeface(face);
        paintSmallLCD.setTextAlign(Paint.Align.CENTER);
        paintSmallLCD.setTextSize(resutlSmTextSize);

        paintIcon = new Paint();

        paintDatatime = new Paint();
        paintDatatime.setTextAlign(Paint.Align.RIGHT);
        paintDatatime.setTextSize(resutlSmTextSize);
        paintDatatime.setAntiAlias(true);

        // These four paints are set up in place rather than recreated, so repeated calls only
        // overwrite the same settings.
        paintBG1.setColor(Color.argb(0xFF, 0xCA, 0xE3, 0xB9));
        paintBG1.setAntiAlias(true);
        paintBG2.setColor(Color.argb(0xFF, 0xEF, 0xF7, 0xE7));
        paintBG2.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // This centered paint draws the date and time in doDraw.
        paint.setTextSize(23*text_Scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paintUnit.setColor(Color.argb(0xFF, 0x68, 0x4D, 0x00));
        paintUnit.setTextSize(50*text_Scale);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void doDraw(Canvas canvas, boolean isHi) {

        // The KdRef icon is scaled to heartPOS width and height and drawn at its x and y.
        Bitmap icon = AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]);
        canvas.drawBitmap(icon, heartPOS[0], heartPOS[1], paintIcon);
        // The first band spans resultBg1 to resultBg2; the second starts at resultBg2's y and is
        // line[1] tall.
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
        canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1]+line[1], paintBG2);
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
        // Raw values are in hundredths in BASAL and tenths otherwise; Scale picks Systolic within
        // 32.00 to 43.90, else Diastolic within 89.60 to 111.10, and values outside show L or H.
        // E.g. BASAL Systolic 3650 gives "36.50", default mode 365 gives "36.5", and 3100 gives "
        // L/ ".
        switch (KdRef.MODE.values()[KdRef.SelectMode]) {
            case BASAL:
                empty_str = "--.--";
                if (ProductRef.Scale) {
                    if(ProductRef.Systolic<3200)
                        show_str=" L/ ";
                    else if(ProductRef.Systolic>4390)
                        show_str=" H/ ";
                    else
                        show_str = (String.format("%4.2f",ProductRef.Systolic/(double)100));
                } else {
                    if (ProductRef.Diastolic < 8960)
                        show_str = " L/ ";
                    else if (ProductRef.Diastolic > 11110)
                        show_str = " H/ ";
                    else
                        show_str = (String.format("%5.2f", ProductRef.Diastolic/(double)100));
                }
                break;
            default:
                empty_str = "--.-";
                if (ProductRef.Scale) {
                    if(ProductRef.Systolic<320)
                        show_str=" L/ ";
                    else if (ProductRef.Systolic>439)
                        show_str=" H/ ";
                    else
                        show_str = (String.format("%3.1f", ProductRef.Systolic/(double) 10));
                } else {
                    if (ProductRef.Diastolic<896)
                        show_str=" L/ ";
                    else if (ProductRef.Diastolic>1111)
                        show_str=" H/ ";
                    else
                        show_str = (String.format("%4.1f", ProductRef.Diastolic/(double) 10));
                }
                break;
        }
        // The reading needs a nonnegative Systolic plus either the KD product or BBT as current
        // product. Otherwise the condition parses as (no NFCV and no ISODEP read) or drawCount%4
        // >= 2: idle, the placeholder stays on; reading, it shows only on frames 2, 3, 6, 7 and so
        // on.
        if(ProductRef.Systolic>=0 &&
                (ProductRef.select_type == PID.KD.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.BBT)) {
            canvas.drawText(show_str, resutlPOS[0], resutlPOS[1], paintLCD);
        } else if (!ProductRef.isReadNFCV && !ProductRef.isReadISODEP || drawCount%4>=2) {
            // the placeholder blinks while a tag is being read
            canvas.drawText(empty_str, resutlPOS[0], resutlPOS[1], paintLCD);
        }
        // Date and time are each drawn only when set.
        if(ProductRef.resultDate != null) {
            canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
        }
        if(ProductRef.resultTime != null) {
            canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);
        }
        // INFO bit 4 shows the SMS icon and bit 2 the email icon; nothing is drawn for a clear
        // bit.
        if((ProductRef.INFO&4)==4)
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]), smsIconPOS[0], smsIconPOS[1], paintIcon);
        if((ProductRef.INFO&2)==2)
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1], paintIcon);
        // The unit sign follows Scale: the degree Celsius sign (U+2103) when set, degree
        // Fahrenheit (U+2109) otherwise, placed at three quarters of the scaled unit y.
        if (ProductRef.Scale)
            canvas.drawText("\u2103", resutlUnitPOS[0],resutlUnitPOS[1]*.75f, paintUnit);
        else
            canvas.drawText("\u2109", resutlUnitPOS[0], resutlUnitPOS[1]*.75f, paintUnit);

        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, gaugeHgPOS[2], gaugeHgPOS[3]), gaugeHgPOS[0], gaugeHgPOS[1], paintIcon);
        // Bits 8 and 0x10 choose filled or empty blood and heart icons, so both slots are drawn on
        // every frame; they are also the Btn2Rccts and Btn1Rccts touch targets.
        if((ProductRef.INFO&8)==8)
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_blood, mensesPOS[2], mensesPOS[3]), mensesPOS[0], mensesPOS[1], paintSmallLCD);
        else
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_blood_empty, mensesPOS[2], mensesPOS[3]), mensesPOS[0], mensesPOS[1], paintSmallLCD);
        if((ProductRef.INFO&0x10)==16)
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_heart, sexPOS[2], sexPOS[3]), sexPOS[0], sexPOS[1], paintSmallLCD);
        else
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_heart_empty, sexPOS[2], sexPOS[3]), sexPOS[0], sexPOS[1], paintSmallLCD);
        // Incremented after drawing so the next frame moves to the next blink phase.
        drawCount++;

    }

    @Override
    public Rect Btn1Rccts() {
        // Converts x, y, width and height into left, top, right and bottom; Product 0 at unit
        // scale gives (330, 640, 379, 695).
        return new Rect(sexPOS[0],sexPOS[1],sexPOS[0]+sexPOS[2],sexPOS[1]+sexPOS[3]);
    }

    @Override
    public Rect Btn2Rccts() {
        // The blood icon gets the same conversion; Product 0 at unit scale gives (410, 640, 445,
        // 695).
        return new Rect(mensesPOS[0],mensesPOS[1],mensesPOS[0]+mensesPOS[2],mensesPOS[1]+mensesPOS[3]);
    }
    /**
     * Maps an ID's first two characters to a letter and keeps characters 2 through 10, so IDNO
     * needs at least 11 characters.
     */
    private String INTCARDSTR(String IDNO){
        // Each of the first two characters must be a single decimal digit, combined as
        // first*16+second; "15" gives 21, which is 'V', and "01234567890" becomes "B234567890".
        byte ALTEFIRST= (byte) (Integer.parseInt(Character.toString(IDNO.charAt(0)))*16+Integer.parseInt(Character.toString(IDNO.charAt(1))));
        char[] alphb={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        // Combined values of 26 or more fall outside alphb and throw
        // ArrayIndexOutOfBoundsException.
        return alphb[ALTEFIRST]+""+IDNO.substring(2,11);
    }
}
