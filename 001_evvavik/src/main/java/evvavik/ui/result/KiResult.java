package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Draws the KI result screen from the shared ProductRef, KiRef and KwRef state. POSInit turns
 * per-language layout tables into pixel positions, paintInit builds the paints from those sizes,
 * and doDraw paints the background, mode icon, reading, date, time, flag icons, unit and gauge.
 * All three work through inherited position fields, so POSInit has to run before paintInit and
 * doDraw.
 */
public class KiResult extends ResultPage {

    public KiResult(ListActivity context) {
        super(context);
    }

    static final int[][] SPEAKPos = {
        {	/*Left*/		410, 620, 60, 55	},
        {	/*Right*/		630, 370, 60, 55 },
    };
    /**
     * These paints are static, so every KiResult instance shares them and the last paintInit call
     * decides how all of them draw.
     */
    private static Paint paintLCD = new Paint();
    private static Paint paintLCD2 = new Paint();
    private static Paint paintSmallLCD = new Paint();
    private static Paint paintIcon = new Paint();
    private static Paint paintDatatime = new Paint();
    private static Paint paintBG1 = new Paint();
    private static Paint paintBG2 = new Paint();
    private static Paint paintBG3 = new Paint();
    private static Paint paint = new Paint();
    private static Paint paintUnit = new Paint();
    private static Paint paintUnit2 = new Paint();

    /**
     * Each value is a table entry from the row at index language, multiplied by x_width for x and
     * widths and by y_width for y and heights. language must be a valid row index of every table
     * read here. device_language is not read.
     */
    @Override
    public void POSInit(int language, float x_width, float y_width, int device_language) {
        // the smaller of the two scale factors
        float x_pow_y;
        if (x_width < y_width) {
            // For example, x_width 1.5 and y_width 0.64 give 0.64, which then sizes the gauge and
            // the text scale.
            x_pow_y = x_width;
        } else {
            x_pow_y = y_width;
        }
        // The square root makes text grow more slowly than the layout: a factor of 0.64 gives 0.8,
        // so the 23-unit date text becomes 18.4.
        text_Scale = (float) Math.sqrt(x_pow_y);
        mainMeasurePOS[2] = (int) (mainMeasurPos[language][2] * (x_pow_y));//Gauge width
        mainMeasurePOS[3] = (int) (mainMeasurPos[language][3] * (x_pow_y));//Gauge height
        // The table holds the gauge centre, so subtracting half the scaled size gives the top-left
        // corner. For example, centre x 100 with x_width 2 and scaled width 60 gives 200 - 30 =
        // 170.
        mainMeasurePOS[0] = (int) (mainMeasurPos[language][0] * x_width) - (mainMeasurePOS[2] / 2);//Gauge left
        mainMeasurePOS[1] = (int) (mainMeasurPos[language][1] * y_width) - (mainMeasurePOS[3] / 2);
        //Kit
        if (language == 0) {
            // Row 0 pulls the reading in by 0.8 and 0.85, while other rows use 0.9 and 0.7.
            // Because paintLCD is right-aligned, this x is the right edge of the number.
            resutlPOS[0] = (int) (resutlPos[language][0] * x_width * 0.8f);
            resutlPOS[1] = (int) (resutlPos[language][1] * y_width * 0.85f);

        } else {
            resutlPOS[0] = (int) (resutlPos[language][0] * x_width * 0.9f);
            resutlPOS[1] = (int) (resutlPos[language][1] * y_width * 0.7f);
        }
        /*Secondly*/
        if (language == 0) {
            // resutlPOS2 comes from the same resutlPos entry and differs from resutlPOS only in x
            // for rows other than 0, where x is not shrunk. doDraw here does not read it.
            resutlPOS2[0] = (int) (resutlPos[language][0] * x_width * 0.8f);
            resutlPOS2[1] = (int) (resutlPos[language][1] * y_width * 0.85f);

        } else {
            resutlPOS2[0] = (int) (resutlPos[language][0] * x_width);
            resutlPOS2[1] = (int) (resutlPos[language][1] * y_width * 0.7f);
        }
        //Unit
        resutlUnitPOS[0] = (int) (resutlUnitPos[language][0] * x_width);
        resutlUnitPOS[1] = (int) (resutlUnitPos[language][1] * y_width);

        // The reading size depends on x_width only: at x_width 1 it is 175, and paintLCD later
        // draws at 0.8 of that, which is 140.
        resutlTextSize = (int) ((250 * x_width) * 0.7f);
        resutlSmTextSize = (int) (30 * x_width);
        //Main Icon
        typeIconPOS[0] = (int) (typeIconPos[language][0] * x_width);
        typeIconPOS[1] = (int) (typeIconPos[language][1] * y_width);
        //icon width  height
        typeIconPOS[2] = (int) (typeIconPos[language][2] * x_width);
        typeIconPOS[3] = (int) (typeIconPos[language][3] * y_width);

        // This is shifted right by half the scaled icon width, so it relies on typeIconPOS being
        // computed just above.
        resutlSmPOS[0] = (int) (resutlSmPos[language][0] * x_width) + (typeIconPOS[2] / 2);
        resutlSmPOS[1] = (int) (resutlSmPos[language][1] * y_width);
        //bg1
        resultBg1[0] = (int) (resultBg1_default[language][0] * x_width);
        resultBg1[1] = (int) (resultBg1_default[language][1] * y_width);
        //bg2
        resultBg2[0] = (int) (resultBg2_default[language][0] * x_width);
        resultBg2[1] = (int) (resultBg2_default[language][1] * y_width);

        //last line
        line[0] = (int) (line_default[language][0] * x_width);
        // doDraw uses line[1] as the height of the second background band, not as an absolute y.
        line[1] = (int) (line_default[language][1] * y_width);
        //time
        timePOS[0] = (int) (timePos[language][0] * x_width);
        timePOS[1] = (int) (timePos[language][1] * y_width);
        //date
        datePOS[0] = (int) (datePos[language][0] * x_width);
        datePOS[1] = (int) (datePos[language][1] * y_width);
        /*Info Icon*/
        for (int i = 0; i < 2; i++) {
            // Each table packs x, y, width and height. The pass with i = 0 scales the position and
            // i = 1 scales the size, which doDraw passes as the bitmap's target dimensions.
            heartPOS[i * 2] = (int) (heartPos[language][i * 2] * x_width);
            heartPOS[(i * 2) + 1] = (int) (heartPos[language][(i * 2) + 1] * y_width);
            emailIconPOS[i * 2] = (int) (emailIconPos[language][i * 2] * x_width);
            emailIconPOS[(i * 2) + 1] = (int) (emailIconPos[language][(i * 2) + 1] * y_width);
            smsIconPOS[i * 2] = (int) (smsIconPos[language][i * 2] * x_width);
            smsIconPOS[(i * 2) + 1] = (int) (smsIconPos[language][(i * 2) + 1] * y_width);
            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[language][i * 2] * x_width);
            gaugeHgPOS[(i * 2) + 1] = (int) (gaugeHgPos[language][(i * 2) + 1] * y_width);
        }
    }

    /**
     * This reads resutlTextSize, resutlSmTextSize and text_Scale as set by POSInit; called first,
     * it would size text from whatever those fields held before. paintLCD, paintSmallLCD,
     * paintIcon and paintDatatime are replaced with new objects. The other paints are changed in
     * place and keep any setting not overwritten here.
     */
    @Override
    public void paintInit(Typeface assetsFont) {

        /*Kit*/
        paintLCD = new Paint();
        paintLCD.setColor(Color.argb(0xff, 104, 77, 0));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(assetsFont);
        // Right alignment makes resutlPOS[0] the right edge of the reading, so readings of
        // different widths end at the same x.
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setTextSize(resutlTextSize * 0.8f);
        paintLCD2.setColor(Color.argb(0xff, 77, 77, 77));
        paintLCD2.setAntiAlias(true);
        paintLCD2.setTypeface(assetsFont);
        paintLCD2.setTextAlign(Paint.Align.RIGHT);
        paintLCD2.setTextSize(resutlTextSize * 0.5f);
        paintSmallLCD = new Paint();
        paintSmallLCD.setColor(Color.argb(0xff, 104, 77, 0));
        paintSmallLCD.setAntiAlias(true);
        paintSmallLCD.setTypeface(assetsFont);
        paintSmallLCD.setTextAlign(Paint.Align.CENTER);
        paintSmallLCD.setTextSize(resutlSmTextSize);
        paintIcon = new Paint();

        /* Date */
        paintDatatime = new Paint();
        paintDatatime.setTextAlign(Paint.Align.RIGHT);
        paintDatatime.setTextSize(resutlSmTextSize);
        paintDatatime.setAntiAlias(true);
        paintBG1.setColor(Color.argb(0xff, 202, 227, 185));
        paintBG1.setAntiAlias(true);
        paintBG2.setColor(Color.argb(0xff, 239, 247, 231));
        paintBG2.setAntiAlias(true);
        paintBG3.setColor(Color.argb(0xff, 176, 216, 153));
        paintBG3.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        paint.setTextSize(23 * text_Scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // Alpha 0xCD makes the unit text slightly see-through over the background band.
        paintUnit.setColor(Color.argb(0xCD, 104, 77, 0));
        paintUnit.setTextSize(50 * text_Scale);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);

        paintUnit2.setColor(Color.argb(0xff, 77, 77, 77));
        paintUnit2.setTextSize(35 * text_Scale);
        paintUnit2.setAntiAlias(true);
        paintUnit2.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Draws back to front. mTwoTemp only adds a second background band; it does not change where
     * or how the reading is drawn.
     */
    @Override
    public void doDraw(Canvas canvas, boolean mTwoTemp) {
        String tmptemp = "";
        //bg BK
        if (mTwoTemp) {
            // The first rectangle uses resultBg1 and resultBg2 as opposite corners. The second
            // starts at the first one's bottom edge and is line[1] tall.
            canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
            canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1] + line[1], paintBG2);
        } else {
            canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
        }

 		/* Right Icon */
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KiRef.itemResid[KiRef.SelectMode], heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);

        // KiRef.SelectMode indexes both KiRef.itemResid for the icon above and MODE.values() here.
        // It must be a valid index for both, or the draw throws ArrayIndexOutOfBoundsException.
        // This line prints on every redraw.
        System.out.println("read data----------- " + KiRef.MODE.values()[KiRef.SelectMode]);

        // Only FOREHEAD, OBJECT and EAR draw a reading. Other modes leave the reading area empty
        // but still draw everything below.
        switch (KiRef.MODE.values()[KiRef.SelectMode]) {
            case FOREHEAD: {
                // A value is shown only when Systolic is positive and either check says the
                // product is KI; otherwise "--.-" is drawn. Scale picks the field: true formats
                // Systolic and false formats Diastolic, each divided by ten, so 365 gives "36.5".
                if (ProductRef.Systolic > 0 && (ProductRef.select_type == PID.KI.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.KI)) {
                    // In the first case the isShowDataFromKi8271 flag is off, the screen is RESULT
                    // and Systolic is outside 322 to 433. The value is then replaced by " L/ "
                    // below the range or " H/ " above it. With Scale off, the Diastolic limits 899
                    // and 1099 decide instead. For example, Systolic 300 with Scale on gives " L/
                    // ".
                    if (SharedPrefsUtil.isShowDataFromKi8271 == false && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()// result
                            && (ProductRef.Systolic < 322 || ProductRef.Systolic > 433)) {
                        if (ProductRef.Scale) {
                            if (ProductRef.Systolic < 322)
                                tmptemp = " L/ ";
                            else if (ProductRef.Systolic > 433)
                                tmptemp = " H/ ";
                            else tmptemp = String.format("%3.1f", ProductRef.Systolic / 10.);
                        } else {
                            if (ProductRef.Diastolic < 899)
                                tmptemp = " L/ ";
                            else if (ProductRef.Diastolic > 1099)
                                tmptemp = " H/ ";
                            else tmptemp = String.format("%4.1f", ProductRef.Diastolic / 10.);
                        }
                    } else if ((!SharedPrefsUtil.isShowDataFromKi8271 && ProductRef.screen_type != SCREEN_TYPE.HISTORY_TO_RESULT.ordinal()) ||
                            (ProductRef.Systolic >= 220 && ProductRef.Systolic <= 433)) {// History or not in H/L message
                        // This second case draws the number directly and leaves tmptemp empty, so
                        // the draw after the if chain adds nothing visible. It runs when the flag
                        // is off outside HISTORY_TO_RESULT, or when Systolic lies in 220 to 433.
                        String str = "";
                        if (ProductRef.Scale) str = String.format("%3.1f", ProductRef.Systolic / 10.);
                        else str = String.format("%4.1f", ProductRef.Diastolic / 10.);
                        canvas.drawText(str, resutlPOS[0], resutlPOS[1], paintLCD);
                    } else {
                        if (ProductRef.Scale) {
                            if (ProductRef.Systolic < 220)
                                tmptemp = " L/ ";
                            else if (ProductRef.Systolic > 433)
                                tmptemp = " H/ ";
                            else tmptemp = String.format("%3.1f", (ProductRef.Systolic / 10.));
                        } else {
                            if (ProductRef.Diastolic < 716)
                                tmptemp = " L/ ";
                            else if (ProductRef.Diastolic > 1099)
                                tmptemp = " H/ ";
                            else tmptemp = String.format("%4.1f", (ProductRef.Diastolic / 10.));
                        }
                    }

                    canvas.drawText(tmptemp, resutlPOS[0], resutlPOS[1], paintLCD);
                } else {
                    if (ProductRef.Scale) {
                        canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                    } else {
                        canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                    }
                }
                break;
            }

            case OBJECT:
            case EAR:
                // A String switch throws NullPointerException when ndefName is null. The listed
                // names and the default draw the same way: the number when a KI reading exists,
                // otherwise "--.-", with no L/H check.
                switch (ProductRef.ndefName) {
                    case "KI-8190":
                    case "KI-8192":
                    case "KI-8280":
                    case "KI-8270":
                    case "KI-8271":
                    case "KI-8130":
                        if (ProductRef.Systolic > 0 && (ProductRef.select_type == PID.KI.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.KI)) {
                            String str = "";
                            if (ProductRef.Scale) {
                                str = String.format("%3.1f", ProductRef.Systolic / 10.);
                                canvas.drawText(str, resutlPOS[0], resutlPOS[1], paintLCD);
                            } else {
                                str = String.format("%4.1f", ProductRef.Diastolic / 10.);
                                canvas.drawText(str, resutlPOS[0], resutlPOS[1], paintLCD);
                            }
                        } else {
                            if (ProductRef.Scale) {
                                canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                            } else {
                                canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                            }
                        }
                        break;

                    default:
                        if (ProductRef.Systolic > 0 && (ProductRef.select_type == PID.KI.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.KI)) {
                            String str = "";
                            if (ProductRef.Scale) {
                                str = String.format("%3.1f", ProductRef.Systolic / 10.);
                                canvas.drawText(str, resutlPOS[0], resutlPOS[1], paintLCD);
                            } else {
                                str = String.format("%4.1f", ProductRef.Diastolic / 10.);
                                canvas.drawText(str, resutlPOS[0], resutlPOS[1], paintLCD);
                            }
                        } else {
                            if (ProductRef.Scale) {
                                canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                            } else {
                                canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                            }
                        }
                        break;
                }
                break;

            default:
                break;

        }


        // Date and time are drawn centred on their scaled positions with the black paint, whatever
        // mode or reading state applies above.
        canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
        canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);

        // SMS flag
        if ((ProductRef.INFO & 4) == 4) {
            // INFO is read as bit flags: bit value 4 shows the SMS icon and bit value 2 shows the
            // e-mail icon, so both can appear at once. The icon is drawn at twice its scaled x
            // position.
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]), smsIconPOS[0] * 2, smsIconPOS[1], paintIcon);
        }
        // e-mail flag
        if ((ProductRef.INFO & 2) == 2) {
            // The e-mail icon follows the same rule: its size comes from slots 2 and 3, and it is
            // drawn at twice the scaled x.
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]), emailIconPOS[0] * 2, emailIconPOS[1], paintIcon);
        }

        /* Unit Text */


        if (mTwoTemp) {
            // The unit depends only on Scale, ℃ when true and ℉ when false, drawn at 0.75 of the
            // scaled unit y. Both mTwoTemp branches do the same, and the gauge bitmap drawn after
            // this sits on top of everything else.
            if (ProductRef.Scale) {
                canvas.drawText("℃", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            } else {
                canvas.drawText("℉", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            }
        } else {
            if (ProductRef.Scale) {
                canvas.drawText("℃", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            } else {
                canvas.drawText("℉", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            }
        }
        /* Gauge Head */
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, gaugeHgPOS[2], gaugeHgPOS[3]), gaugeHgPOS[0], gaugeHgPOS[1], paintIcon);
    }
}
