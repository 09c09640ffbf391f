/*
 * Draws a results screen of eight body measurements in a four-by-two grid, plus the measurement
 * date and time and optional status icons. POSInit turns design-unit tables, its own and those
 * from ResultInterface, into pixel positions by multiplying x values by w and y values by h, and
 * stores them in shared static arrays. paintInit then builds the paints from the text sizes
 * POSInit computed, and doDraw reads current values from ProductRef and paints them. The calls
 * must come in that order: doDraw before POSInit fails on the null icDatePos, and paintInit before
 * POSInit uses stale or zero sizes.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KsResult extends ResultPage 
{
    /**
     * Top-left corner of the grid background in design units per layout; this class field hides
     * the interface table of the same name, so POSInit scales these values rather than {55,172} or
     * {162,72}.
     */
    static final int[][] resultBg1_default = {
        { 0, 172 },
        { 90, 72 }
    };
    /**
     * Margin between a cell's corner and its icon, in pixels; POSInit sets it to 5 times w. It is
     * static, so every instance shares it.
     */
    static int  iconPendding;
    final int   iconOffset=5;
    /**
     * Layout index, 0 or 1, used to pick a row from each two-row position table; any other value
     * runs past the end of those tables.
     */
    int         orientation=0;

    /**
     * Grid origin and cell size in pixels, filled by POSInit and read by doDraw to place each
     * cell.
     */
    int startX;
    int startY;
    int offsetX;
    int offsetY;

    /**
     * Icon for each grid cell; the order must match the result array built in doDraw and the unit
     * array below.
     */
    int[] resultIcon = {
            R.drawable.view_weight,
            R.drawable.view_bmi,
            R.drawable.view_fat,
            R.drawable.view_visfat,
            R.drawable.view_bone,
            R.drawable.view_water,
            R.drawable.view_muscle,
            R.drawable.view_bmr
    };

    /**
     * Unit label per cell; POSInit replaces entries 0 and 4 with the selected weight unit.
     */
    String[] unit = {
            "Kg",
            "Kg/m2",
            "%",
            "%",
            "Kg",
            "%",
            "%",
            "Kcal"
    };

    final static   int[][] SPEAKPos = {
            {410,620,60,55},
            {630,370,60,55}
    };

    //-------------------------------------------------------
    //                   Init Position info
    //-------------------------------------------------------
    private static int[][]  IC_DATE_POS = {
            {65,  575, 45, 34},
            {175,  325, 45, 34}
    };
    /**
     * Clock icon box as x, y, width, height per layout; scalePos turns it into icTimePos, as
     * IC_DATE_POS becomes icDatePos.
     */
    private static int[][]  IC_TIME_POS = {
            {65,  610, 45, 34},
            {175,  360, 45, 34}
    };


    //-------------------------------------------------------
    //                   Init  font  info
    //-------------------------------------------------------
    private static Paint paintLCD       = new Paint();
    /**
     * paintBG1, paintBG2, paint and paintUnit are only reconfigured by paintInit and never
     * replaced, so all instances draw with the same objects; the other four paints are recreated
     * on each paintInit call.
     */
    private static Paint paintSmallLCD = new Paint();
    private static Paint paintIcon      = new Paint();
    private static Paint paintDatatime   = new Paint();
    private static Paint paintBG1       = new Paint();
    private static Paint paintBG2      = new Paint();
    private static Paint paint = new Paint();
    private static Paint paintUnit = new Paint();

    /**
     * Scaled icon boxes, null until POSInit runs.
     */
    private int[] icDatePos;
    private int[] icTimePos;

    //-------------------------------------------------------
    //                   Init Screen info
    //-------------------------------------------------------
    public KsResult(ListActivity v)
    {
        super(v);
    }

    /**
     * Converts one layout's design tables into pixels; w and h are the horizontal and vertical
     * scale factors, and mode is not read here. Results go into static arrays shared through
     * ResultInterface, so the last call sets positions for every page.
     */
    public void POSInit(int orientation, float w, float h, int mode)
    {
        float min = (w < h) ? w:h;

        this.orientation = orientation ;

        // Text grows with the square root of the smaller factor, so it grows more slowly than
        // positions: for w=4 and h=2, text_Scale is about 1.41.
        text_Scale = (float) Math.sqrt(min);


        // Width and height scale by the smaller factor to keep their shape; x and y are then moved
        // back by half the size so the table point becomes the box centre. For layout 0 with
        // w=h=2, the size is 368 by 320, x is 480-184=296 and y is 880-160=720.
        mainMeasurePOS[2] = (int) (mainMeasurPos[orientation][2] * min);
        mainMeasurePOS[3] = (int) (mainMeasurPos[orientation][3] * min);

        mainMeasurePOS[0] = (int) (mainMeasurPos[orientation][0] * w) - mainMeasurePOS[2]/2;
        mainMeasurePOS[1] = (int) (mainMeasurPos[orientation][1] * h) - mainMeasurePOS[3]/2;


        resutlPOS[0]     =      (int) ( resutlPos[orientation][0] * w );
        resutlPOS[1]     =      (int) ( resutlPos[orientation][1] * h );




        resutlUnitPOS[0] = (int) ( resutlUnitPos[orientation][0] * w );
        resutlUnitPOS[1] = (int) ( resutlUnitPos[orientation][1] * h );


        // Layout 0 uses a larger value font; in both layouts the size follows w only.
        if (orientation==0) {
            resutlTextSize = (int) (70 * w);
        } else {
            resutlTextSize = (int) (60 * w);
        }


        resutlSmTextSize = (int) (30 * w);

        typeIconPOS[0] = (int) (typeIconPos[orientation][0] * w);
        typeIconPOS[1] = (int) (typeIconPos[orientation][1] * h);
        typeIconPOS[2] = (int) (typeIconPos[orientation][2] * w);
        typeIconPOS[3] = (int) (typeIconPos[orientation][3] * h);

        // The x value is moved right by half the scaled type icon width, so typeIconPOS must be
        // filled first.
        resutlSmPOS[0] = (int) ( resutlSmPos[orientation][0] * w )+ typeIconPOS[2]/2;
        resutlSmPOS[1] = (int) ( resutlSmPos[orientation][1] * h );


        resultBg1[0]  = (int) ( resultBg1_default[orientation][0] * w );
        resultBg1[1]  = (int) ( resultBg1_default[orientation][1] * h );
        resultBg2[0]  = (int) ( resultBg2_default[orientation][0] * w );
        resultBg2[1]  = (int) ( resultBg2_default[orientation][1] * h );

        line[0]       = (int) ( line_default[orientation][0] * w );
        line[1]       = (int) ( line_default[orientation][1] * h );

        timePOS[0]    = (int) ( timePos[orientation][0] * w );
        timePOS[1]    = (int) ( timePos[orientation][1] * h );
        datePOS[0]    = (int) ( datePos[orientation][0] * w );
        datePOS[1]    = (int) ( datePos[orientation][1] * h );


        // Each four-value box holds two pairs: i=0 scales x and y, and i=1 scales width and
        // height.
        for(int i=0;i<2;i++) {
            heartPOS[i * 2] = (int) (heartPos[orientation][i * 2] * w);
            heartPOS[i * 2 + 1] = (int) (heartPos[orientation][i * 2 + 1] * h);

            emailIconPOS[i * 2] = (int) (emailIconPos[orientation][i * 2] * w);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[orientation][i * 2 + 1] * h);

            smsIconPOS[i * 2] = (int) (smsIconPos[orientation][i * 2] * w);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[orientation][i * 2 + 1] * h);

            gaugeHgPOS[i*2  ] = (int) (gaugeHgPos[orientation][i*2  ] * w);
            gaugeHgPOS[i*2+1] = (int) (gaugeHgPos[orientation][i*2+1] * h);

        }


        icDatePos = scalePos(IC_DATE_POS, orientation, w, h);
        icTimePos = scalePos(IC_TIME_POS, orientation, w, h);


        //----------------------------------------------------------------
        // 4 x 2 grid of result cells inside the background
        startX = resultBg1[0];
        startY = resultBg1[1];
        // For layout 0 with w=h=1, startX is 0, startY is 172, offsetX is 480/4=120 and offsetY is
        // (558-172)/2=193; integer division drops any remainder.
        offsetX = (resultBg2[0]-resultBg1[0])/4;
        offsetY = (resultBg2[1]-resultBg1[1])/2;
        iconPendding = (int)(w*iconOffset);

        //----------------------------------------------------------------
        unit[0] = ProductRef.WeiUnit[ProductRef.iWeiUnitShow];
        unit[4] = ProductRef.WeiUnit[ProductRef.iWeiUnitShow];
    }





    /**
     * Builds the paints from resutlTextSize, resutlSmTextSize, text_Scale and orientation, so it
     * must follow POSInit.
     */
    public void paintInit(Typeface tf)
    {
        paintLCD    = new Paint();
        paintLCD.setColor(Color.argb(0xFF, 0x68, 0x4d, 0x00));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(tf);
        // Centred text in layout 0 and right-aligned text in layout 1 match doDraw, which puts
        // values at the cell middle in layout 0 and at the cell's right edge in layout 1.
        if (orientation==0) {
            paintLCD.setTextAlign(Paint.Align.CENTER);
        }
        else {
            paintLCD.setTextAlign(Paint.Align.RIGHT);
        }

        paintLCD.setTextSize(resutlTextSize);

        paintSmallLCD = new Paint();
        paintSmallLCD.setColor(Color.argb(0xFF, 0x68, 0x4d, 0x00));
        paintSmallLCD.setAntiAlias(true);
        paintSmallLCD.setTypeface(tf);
        paintSmallLCD.setTextAlign(Paint.Align.CENTER);
        paintSmallLCD.setTextSize(resutlSmTextSize);

        paintIcon = new Paint();


        paintDatatime = new Paint();
        paintDatatime.setTextAlign(Paint.Align.RIGHT);
        paintDatatime.setTextSize(resutlSmTextSize);
        paintDatatime.setAntiAlias(true);

        paintBG1.setColor(Color.argb(0xFF, 0xCA, 0xE3, 0xB9));
        paintBG1.setAntiAlias(true);

        paintBG2.setColor(Color.argb(0xFF, 0xEF, 0xF7, 0xE7));
        paintBG2.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        paint.setTextSize(text_Scale*23);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);


        paintUnit.setColor(Color.BLACK);
        paintUnit.setTextSize(text_Scale*25);
        paintUnit.setAntiAlias(true);
        paintUnit.setTypeface(Typeface.DEFAULT_BOLD);
        paintUnit.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Paints the background, the eight cells, the date and time, and any status icons, reading
     * ProductRef afresh on each call. Weight and bone pass through ProductRef.getWeight and are
     * rounded. Each bitmap is requested from AsyncBitmapLoader.loadZoomDrawable at the size it is
     * drawn.
     */
    public void doDraw (Canvas canvas,boolean drawIconOnly)
    {
        // values are held in tenths
        int[] result = {
                (int)Math.round(ProductRef.getWeight(ProductRef.Weight)),
                ProductRef.Bmi,
                ProductRef.Fat,
                ProductRef.Visfat,
                (int)Math.round(ProductRef.getWeight(ProductRef.Bone)),
                ProductRef.Water,
                ProductRef.Muscle,
                ProductRef.Bmr
        };

        {

            // Fills the grid area with paintBG1, then a strip line[1] pixels tall directly below
            // it with paintBG2.
            canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
            canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1]+line[1], paintBG2);

            // The heart box is used as x, y, width, height.
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.main_kn, heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);

            // Cell i sits at column i%4 and row i/4, so i=5 is column 1, row 1. Grid icons take
            // the SMS icon size, shrunk to 80 percent in layout 1.
            for(int i=0;i<8;i++){
            // A value of 0 counts as missing and shows as ---, while the cell's icon and unit are
            // still drawn.
            if( result[i] != 0) {
                if (orientation==0) {
                    canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,  resultIcon[i], smsIconPOS[2], smsIconPOS[3]), (startX + offsetX * (i % 4))+iconPendding, (startY + offsetY * (i / 4))+iconPendding, paintIcon);
                    // Cell 7 prints a whole number by integer division, dropping the tenth, so
                    // 15236 shows as 1523; the other cells keep one decimal, so 653 shows as 65.3.
                    if(i == 7) {
                        canvas.drawText(String.format("%d", (int) (result[i]/10)), (startX + offsetX * (i%4)+offsetX/2), (startY + offsetY * (i/4)+offsetY*2/3), paintLCD);
                    } else {
                        canvas.drawText(String.format("%4.1f", (result[i]/10.0)), (startX + offsetX * (i%4)+offsetX/2), (startY + offsetY * (i/4)+offsetY*2/3), paintLCD);
                    }
                }
                else {
                    // Layout 1 doubles the horizontal icon margin to make room beside the
                    // right-aligned value.
                    canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, resultIcon[i], (int)(smsIconPOS[2]*0.8), (int)(smsIconPOS[3]*0.8)), (startX + offsetX * (i % 4))+iconPendding*2, (startY + offsetY * (i / 4))+iconPendding, paintIcon);
                    if(i == 7) {
                        canvas.drawText(String.format("%d", (int) (result[i]/10)), (startX + offsetX * (i%4)+offsetX), (startY + offsetY * (i/4)+offsetY*1/2), paintLCD);
                    } else {
                        canvas.drawText(String.format("%4.1f", (result[i]/10.0)), (startX + offsetX * (i%4)+offsetX), (startY + offsetY * (i/4)+offsetY*1/2), paintLCD);
                    }
                }
            }
            else {
                if (orientation==0) {
                    canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, resultIcon[i], smsIconPOS[2], smsIconPOS[3]), (startX + offsetX * (i % 4))+iconPendding, (startY + offsetY * (i / 4))+iconPendding, paintIcon);
                    canvas.drawText("---", (startX + offsetX * (i%4)+offsetX/2), (startY + offsetY * (i/4)+offsetY*2/3), paintLCD);
                }
                else {
                    canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, resultIcon[i], (int)(smsIconPOS[2]*0.8), (int)(smsIconPOS[3]*0.8)), (startX + offsetX * (i % 4))+iconPendding*2, (startY + offsetY * (i / 4))+iconPendding, paintIcon);
                    canvas.drawText("---", (startX + offsetX * (i%4)+offsetX), (startY + offsetY * (i/4)+offsetY*1/2), paintLCD);
                }
            }
            // The unit is right-aligned at the cell's right edge less the margin, four fifths of
            // the way down the cell, whether or not a value exists.
            canvas.drawText(unit[i], (startX + offsetX * (i%4)+offsetX-iconPendding), (startY + offsetY * (i/4)+offsetY*4/5), paintUnit);
            }
        }    
        {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_date, icDatePos[2], icDatePos[3]), icDatePos[0], icDatePos[1], paintIcon);
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_clock, icTimePos[2], icTimePos[3]), icTimePos[0], icTimePos[1], paintIcon);
            // The date and time text are skipped while null, but their icons above are always
            // drawn.
            if (ProductRef.resultDate != null) {
                canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
            }
            if (ProductRef.resultTime != null) {
                canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);
            }
        }

        // Bit 0x4 of ProductRef.INFO shows the SMS icon and bit 0x2 shows the email icon; each bit
        // is checked separately.
        if ( ((ProductRef.INFO&0x4)==0x4) ) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]), smsIconPOS[0], smsIconPOS[1], paintIcon);
        }

        if ( ((ProductRef.INFO&0x2)==0x2) ) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1], paintIcon);
        }


    }
}
