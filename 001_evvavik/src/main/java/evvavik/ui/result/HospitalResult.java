/*
 * Lays out and paints a result screen on a caller-supplied Canvas, showing one main health reading
 * and up to three smaller readings in columns below it. POSInit scales per-orientation design
 * coordinates into pixel positions and text sizes held in static fields. paintInit then builds the
 * Paint objects from those sizes, and doDraw reads the current readings and item modes from
 * ProductRef to draw them. The three Btn*Rccts methods return the same column rectangles that
 * doDraw fills, so tap areas and drawn columns line up. All layout and paint state is static and
 * shared by every instance, and POSInit must run before paintInit and doDraw.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.evvavik.dev.R;

import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;

public class HospitalResult extends ResultPage {
    /**
     * The paints are static and are configured in paintInit. The paintLCD family draws the digit
     * readouts in one shared colour at different sizes, while paintBG1 and paintBG2 fill the panel
     * and its dividers.
     */
    private static Paint paintLCD = new Paint();
    private static Paint paintLCD_B = new Paint();
    private static Paint paintLCD_S = new Paint();
    private static Paint paintLCD_SS = new Paint();
    private static Paint paintBG1 = new Paint();
    private static Paint paintBG2 = new Paint();
    private static TextPaint paintType = new TextPaint();
    private static TextPaint paintItem = new TextPaint();
    private static Paint paint = new Paint();
    private static Paint paintUnit = new Paint();

    /**
     * Text sizes in pixels, set by POSInit from min_wh or scale_w and read by paintInit, which is
     * why paintInit must run after POSInit.
     */
    private static int pressureTextSize, tempertureTextSize, pluseTextsize, itemTextsize;
    /**
     * item_width and item_high are the size of one of three equal columns inside the lower panel.
     * sub_item_icon_WH is the square icon size, and sub_item_unit_offset is the gap between a unit
     * label and its column's right edge.
     */
    private static int item_width, item_high;
    private static int sub_item_icon_WH, sub_item_unit_offset;
    private static float text_Scale;

    /**
     * Each design table has two rows indexed by screen_orientation, in unscaled coordinates;
     * POSInit multiplies x-like entries by scale_w and y-like entries by scale_h. In
     * resultBg1_default and resultBg2_default, each row holds the top-left and bottom-right
     * corners of the lower panel.
     */
    private static final int[][] resultBg1_default = new int[][]{{0, 495}, {90, 312}};
    private static final int[][] resultBg2_default = new int[][]{{480, 713}, {710, 474}};
    /**
     * Four-element rows such as these are read as x, y, width and height of a bitmap.
     */
    private static final int[][] main_item = new int[][]{{340, 200, 120, 120}, {550, 90, 120, 120}};
    private static final int[][] line_default = new int[][]{{383, 6}, {433, 6}};
    /**
     * POSInit adds the viewPOS offset to the digit positions in these four tables, while the other
     * points are used as absolute positions.
     */
    private static final int[][] sysDigtalPos = new int[][]{{240, 100}, {200, 110}};
    private static final int[][] diaDigtalPos = new int[][]{{240, 210}, {430, 110}};
    private static final int[][] pluseDigtalPos = new int[][]{{240, 300}, {300, 225}};
    private static final int[][] temperDigtalPos = new int[][]{{320, 210}, {420, 190}};
    private static final int[][] datePos = new int[][]{{130, 595}, {235, 345}};
    private static final int[][] timePos = new int[][]{{130, 620}, {235, 370}};
    private static final int[][] heartPos = new int[][]{{80, 650, 53, 46}, {195, 395, 53, 46}};
    private static final int[][] ipdPos = new int[][]{{360, 400, 77, 56}, {570, 250, 77, 56}};
    private static final int[][] acpcPos = new int[][]{{325, 640, 55, 40}, {510, 420, 55, 40}};
    /**
     * The spacing calculation in POSInit reads this as left, top, right and bottom, and whoWH
     * gives the size of one element in that area.
     */
    private static final int[][] whoPos = new int[][]{{4, 172, 53, 712}, {99, 72, 151, 476}};
    private static final int[][] whoWH_default = new int[][]{{40, 80}, {42, 61}};
    private static final int[][] sysUnitPos = new int[][]{{290, 270}, {280, 210}};
    private static final int[][] diaUnitPos = new int[][]{{290, 375}, {510, 210}};
    private static final int[][] temperUnitPos = new int[][]{{330, 380}, {520, 260}};
    private static final int[][] temperLebelPos = new int[][]{{400, 330}, {610, 220}};
    private static final int[][] sysLebelPos = new int[][]{{20, 210}, {125, 210}};
    private static final int[][] diaLebelPos = new int[][]{{20, 320}, {355, 210}};
    private static final int[][] pluseLebelPos = new int[][]{{20, 425}, {415, 290}};
    private static final int[][] emailIconPos = new int[][]{{150, 630, 45, 40}, {270, 380, 45, 40}};
    private static final int[][] smsIconPos = new int[][]{{150, 670, 45, 40}, {270, 425, 45, 40}};
    private static final int[][] cardInfoPos = new int[][]{{465, 580}, {695, 335}};


    /**
     * Scaled working copies of the design tables, rewritten on every POSInit call.
     */
    private static int[] resultBg1 = new int[2];
    private static int[] resultBg2 = new int[2];
    private static int[] mainItemicon = new int[4];
    private static int[] temperDigtalPOS = new int[2];
    private static int[] line = new int[2];
    private static int[] viewPOS = new int[2];
    private static int[] sysDigtalPOS = new int[2];
    private static int[] diaDigtalPOS = new int[2];
    private static int[] pluseDigtalPOS = new int[2];

    private static int[] datePOS = new int[2];
    private static int[] timePOS = new int[2];
    private static int[] heartPOS = new int[4];
    private static int[] ipdPOS = new int[4];
    private static int[] acpcPOS = new int[4];
    private static int[] whoPOS = new int[4];
    private static int[] whoWH = new int[2];
    private static int[] whoBarIntVer = new int[2];
    private static int[] sysUnitPOS = new int[2];
    private static int[] diaUnitPOS = new int[2];
    private static int[] temperUnitPOS = new int[2];
    private static int[] sysLebelPOS = new int[2];
    private static int[] diaLebelPOS = new int[2];
    private static int[] temperLebelPOS = new int[2];
    private static int[] pluseLebelPOS = new int[2];
    private static int[] emailIconPOS = new int[4];
    private static int[] smsIconPOS = new int[4];
    private static int[] cardIDPOS = new int[2];
    /**
     * subitem holds references to subitem1POS, subitem2POS and subitem3POS rather than copies,
     * each as left, top, right and bottom of a column, so doDraw and the button rectangles read
     * the same numbers.
     */
    private static int[][] subitem = new int[3][4];
    private static int[] subitem1POS = new int[4];
    private static int[] subitem2POS = new int[4];
    private static int[] subitem3POS = new int[4];

    public HospitalResult(ListActivity context) {
        super(context);
    }

    /**
     * Scales every design table for the given orientation and derives the column geometry and text
     * sizes, with min_wh as the base for the digit text. screen_orientation is used directly as
     * the row index, so only 0 and 1 are valid.
     */
    @Override
    public void POSInit(int screen_orientation, final float scale_w, final float scale_h, final int min_wh) {
        // Two passes fill each four-element array: i = 0 writes x and y, and i = 1 writes width
        // and height, with even indexes scaled by scale_w and odd ones by scale_h. Example:
        // heartPos row 0 at scale 0.5 by 0.5 gives {40, 325, 26, 23}, since 26.5 is truncated.
        for (int i = 0; i < 2; i++) {
            heartPOS[i * 2] = (int) (heartPos[screen_orientation][i * 2] * scale_w);
            heartPOS[i * 2 + 1] = (int) (heartPos[screen_orientation][i * 2 + 1] * scale_h);

            ipdPOS[i * 2] = (int) (ipdPos[screen_orientation][i * 2] * scale_w);
            ipdPOS[i * 2 + 1] = (int) (ipdPos[screen_orientation][i * 2 + 1] * scale_h);


            acpcPOS[i * 2] = (int) (acpcPos[screen_orientation][i * 2] * scale_w);
            acpcPOS[i * 2 + 1] = (int) (acpcPos[screen_orientation][i * 2 + 1] * scale_h);

            whoPOS[i * 2] = (int) (whoPos[screen_orientation][i * 2] * scale_w);
            whoPOS[i * 2 + 1] = (int) (whoPos[screen_orientation][i * 2 + 1] * scale_h);

            emailIconPOS[i * 2] = (int) (emailIconPos[screen_orientation][i * 2] * scale_w);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[screen_orientation][i * 2 + 1] * scale_h);

            smsIconPOS[i * 2] = (int) (smsIconPos[screen_orientation][i * 2] * scale_w);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[screen_orientation][i * 2 + 1] * scale_h);

            mainItemicon[i * 2] = (int) (main_item[screen_orientation][i * 2] * scale_w);
            mainItemicon[i * 2 + 1] = (int) (main_item[screen_orientation][i * 2 + 1] * scale_h);

        }
        resultBg1[0] = (int) (resultBg1_default[screen_orientation][0] * scale_w);
        resultBg1[1] = (int) (resultBg1_default[screen_orientation][1] * scale_h);
        resultBg2[0] = (int) (resultBg2_default[screen_orientation][0] * scale_w);
        resultBg2[1] = (int) (resultBg2_default[screen_orientation][1] * scale_h);

        // Integer division splits the panel into three equal columns and can lose up to two pixels
        // at the right edge. In orientation 1 at scale 1, (710 - 90) / 3 = 206, so the columns end
        // at 708 rather than 710, and item_high is 474 - 312 = 162.
        item_width = (resultBg2[0] - resultBg1[0]) / 3;
        item_high = resultBg2[1] - resultBg1[1];

        // In orientation 0 the first line value follows scale_h, otherwise scale_w. The second
        // value, always scaled by scale_h, is the height of the top strip that doDraw paints.
        if (screen_orientation == 0) line[0] = (int) (line_default[screen_orientation][0] * scale_h);
        else line[0] = (int) (line_default[screen_orientation][0] * scale_w);
        line[1] = (int) (line_default[screen_orientation][1] * scale_h);


        // The third BackGroundWH entry for this orientation is scaled into an origin that is added
        // only to the four digit positions below.
        viewPOS[0] = (int) (FrameRef.BackGroundWH[screen_orientation][2][0] * scale_w);
        viewPOS[1] = (int) (FrameRef.BackGroundWH[screen_orientation][2][1] * scale_h);

        sysDigtalPOS[0] = (int) (sysDigtalPos[screen_orientation][0] * scale_w) + viewPOS[0];
        sysDigtalPOS[1] = (int) (sysDigtalPos[screen_orientation][1] * scale_h) + viewPOS[1];

        diaDigtalPOS[0] = (int) (diaDigtalPos[screen_orientation][0] * scale_w) + viewPOS[0];
        diaDigtalPOS[1] = (int) (diaDigtalPos[screen_orientation][1] * scale_h) + viewPOS[1];

        pluseDigtalPOS[0] = (int) (pluseDigtalPos[screen_orientation][0] * scale_w) + viewPOS[0];
        pluseDigtalPOS[1] = (int) (pluseDigtalPos[screen_orientation][1] * scale_h) + viewPOS[1];

        temperDigtalPOS[0] = (int) (temperDigtalPos[screen_orientation][0] * scale_w) + viewPOS[0];
        temperDigtalPOS[1] = (int) (temperDigtalPos[screen_orientation][1] * scale_h) + viewPOS[1];

        timePOS[0] = (int) (timePos[screen_orientation][0] * scale_w);
        timePOS[1] = (int) (timePos[screen_orientation][1] * scale_h);

        datePOS[0] = (int) (datePos[screen_orientation][0] * scale_w);
        datePOS[1] = (int) (datePos[screen_orientation][1] * scale_h);

        whoWH[0] = (int) (whoWH_default[screen_orientation][0] * scale_w);
        whoWH[1] = (int) (whoWH_default[screen_orientation][1] * scale_h);

        sysUnitPOS[0] = (int) (sysUnitPos[screen_orientation][0] * scale_w);
        sysUnitPOS[1] = (int) (sysUnitPos[screen_orientation][1] * scale_h);

        diaUnitPOS[0] = (int) (diaUnitPos[screen_orientation][0] * scale_w);
        diaUnitPOS[1] = (int) (diaUnitPos[screen_orientation][1] * scale_h);

        temperUnitPOS[0] = (int) (temperUnitPos[screen_orientation][0] * scale_w);
        temperUnitPOS[1] = (int) (temperUnitPos[screen_orientation][1] * scale_h);

        sysLebelPOS[0] = (int) (sysLebelPos[screen_orientation][0] * scale_w);
        sysLebelPOS[1] = (int) (sysLebelPos[screen_orientation][1] * scale_h);

        diaLebelPOS[0] = (int) (diaLebelPos[screen_orientation][0] * scale_w);
        diaLebelPOS[1] = (int) (diaLebelPos[screen_orientation][1] * scale_h);

        pluseLebelPOS[0] = (int) (pluseLebelPos[screen_orientation][0] * scale_w);
        pluseLebelPOS[1] = (int) (pluseLebelPos[screen_orientation][1] * scale_h);

        temperLebelPOS[0] = (int) (temperLebelPos[screen_orientation][0] * scale_w);
        temperLebelPOS[1] = (int) (temperLebelPos[screen_orientation][1] * scale_h);

        cardIDPOS[0] = (int) (cardInfoPos[screen_orientation][0] * scale_w);
        cardIDPOS[1] = (int) (cardInfoPos[screen_orientation][1] * scale_h);

        // The columns sit side by side from the panel's left edge: each starts where the previous
        // one ends, and all share the panel's top and height.
        subitem1POS[0] = resultBg1[0];
        subitem1POS[1] = resultBg1[1];
        subitem1POS[2] = resultBg1[0] + item_width;
        subitem1POS[3] = resultBg1[1] + item_high;

        subitem2POS[0] = subitem1POS[2];
        subitem2POS[1] = resultBg1[1];
        subitem2POS[2] = subitem2POS[0] + item_width;
        subitem2POS[3] = resultBg1[1] + item_high;

        subitem3POS[0] = subitem2POS[2];
        subitem3POS[1] = resultBg1[1];
        subitem3POS[2] = subitem3POS[0] + item_width;
        subitem3POS[3] = resultBg1[1] + item_high;

        subitem[0] = subitem1POS;
        subitem[1] = subitem2POS;
        subitem[2] = subitem3POS;

        // The sub item icon size and the unit gap follow scale_w only, keeping them in proportion
        // with the column width.
        sub_item_icon_WH = (int) (50 * scale_w);
        sub_item_unit_offset = (int) (10 * scale_w);


        // DOUBLECHICK_W and DOUBLECHICK_H start as the top-left corner of the middle column, and
        // doDraw moves them to any column that holds a KB item.
        SharedPrefsUtil.DOUBLECHICK_W = subitem[1][0];
        SharedPrefsUtil.DOUBLECHICK_H = subitem[1][1];


        // The square root makes label text change less than the layout does. For example, scale_w
        // 0.5 and scale_h 0.64 give sqrt(0.5), about 0.707, so size 23 becomes about 16.3.
        text_Scale = (float) Math.sqrt(scale_w < scale_h ? scale_w : scale_h);

        // Both branches compute the same spacing and differ only in the pressure and pulse text
        // sizes: 0.25 and 0.20 of min_wh versus 0.22 and 0.18. With min_wh 400, pressure text is
        // 100 in orientation 0 and 88 otherwise.
        if (screen_orientation == 0) {
            // Gives the vertical gap for six elements of height whoWH[1] with seven equal gaps
            // across the whoPOS span, plus a horizontal margin that centres one element. In
            // orientation 0 at scale 1, (712 - 172 - 480) / 7 = 8 and (53 - 4 - 40) / 2 = 4.
            whoBarIntVer[1] = (whoPOS[3] - whoPOS[1] - whoWH[1] * 6) / 7;
            whoBarIntVer[0] = (whoPOS[2] - whoPOS[0] - whoWH[0]) / 2;

            pressureTextSize = (int) (min_wh * 0.25);
            tempertureTextSize = (int) (min_wh * 0.35);
            pluseTextsize = (int) (min_wh * 0.20);
            itemTextsize = (int) (30 * scale_w);
        } else {
            whoBarIntVer[1] = (whoPOS[3] - whoPOS[1] - whoWH[1] * 6) / 7;
            whoBarIntVer[0] = (whoPOS[2] - whoPOS[0] - whoWH[0]) / 2;

            pressureTextSize = (int) (min_wh * 0.22);
            tempertureTextSize = (int) (min_wh * 0.35);
            pluseTextsize = (int) (min_wh * 0.18);
            itemTextsize = (int) (30 * scale_w);
        }
    }

    /**
     * Configures the static paints from the sizes POSInit computed. The passed typeface goes only
     * to the four digit paints, while the label paints use the default bold typeface.
     */
    @Override
    public void paintInit(Typeface typeface) {
        // The three LCD paints are right-aligned, so each digit string ends at its position, and
        // "%3d" padding keeps numbers of different widths flush on the right.
        paintLCD_B.setColor(Color.argb(255, 104, 77, 0));
        paintLCD_B.setTypeface(typeface);
        paintLCD_B.setTextSize(tempertureTextSize);
        paintLCD_B.setAntiAlias(true);
        paintLCD_B.setTextAlign(Paint.Align.RIGHT);

        paintLCD.setColor(Color.argb(255, 104, 77, 0));
        paintLCD.setTypeface(typeface);
        paintLCD.setTextSize(pressureTextSize);
        paintLCD.setAntiAlias(true);
        paintLCD.setTextAlign(Paint.Align.RIGHT);

        paintLCD_S.setColor(Color.argb(255, 104, 77, 0));
        paintLCD_S.setTypeface(typeface);
        paintLCD_S.setTextSize(pluseTextsize);
        paintLCD_S.setAntiAlias(true);
        paintLCD_S.setTextAlign(Paint.Align.RIGHT);

        // Sub item values use 60% of the pulse size in a different colour and are centred on the
        // column middle.
        paintLCD_SS.setColor(Color.argb(255, 78, 76, 75));
        paintLCD_SS.setTypeface(typeface);
        paintLCD_SS.setTextSize((float) (pluseTextsize * 0.6));
        paintLCD_SS.setAntiAlias(true);
        paintLCD_SS.setTextAlign(Paint.Align.CENTER);

        paintBG1.setColor(Color.argb(255, 202, 227, 185));
        paintBG1.setAntiAlias(true);

        // Alpha 125 lets the panel colour partly show through the dividers and the top strip.
        paintBG2.setColor(Color.argb(125, 239, 247, 231));
        paintBG2.setAntiAlias(true);

        // The later setTextAlign call wins, so text drawn with paintItem is left-aligned from its
        // x position.
        paintItem.setTypeface(Typeface.DEFAULT_BOLD);
        paintItem.setTextAlign(Paint.Align.RIGHT);
        paintItem.setTextSize((float) (itemTextsize * 0.6));
        paintItem.setAntiAlias(true);
        paintItem.setTextAlign(Paint.Align.LEFT);

        paintType.setTypeface(Typeface.DEFAULT_BOLD);
        paintType.setTextSize((float) (itemTextsize * 0.6));
        paintType.setAntiAlias(true);
        paintType.setTextAlign(Paint.Align.CENTER);

        paint.setColor(Color.BLACK);
        paint.setTextSize(23 * text_Scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);

        // paintUnit starts right-aligned here, but doDraw resets its alignment on every call.
        paintUnit.setColor(Color.BLACK);
        paintUnit.setTextSize(23 * text_Scale);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Align.RIGHT);
    }

    /**
     * Draws in a fixed order so later layers sit on top: the panel, two 5-pixel dividers at the
     * column boundaries, a strip of height line[1] along the panel top, then the main item chosen
     * by ddc_mode[0], then columns for ddc_mode[1] to ddc_mode[3]. Readings and modes are read
     * fresh on every call.
     */
    @Override
    public void doDraw(Canvas canvas, boolean drawText) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
        canvas.drawRect(resultBg1[0] + item_width, resultBg1[1], resultBg1[0] + item_width + 5, resultBg2[1], paintBG2);
        canvas.drawRect(resultBg1[0] + item_width * 2, resultBg1[1], resultBg1[0] + item_width * 2 + 5, resultBg2[1], paintBG2);

        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg1[1] + line[1], paintBG2);

        // Main item units are left-aligned at their position, except in the KP case, which
        // switches to right alignment before drawing "mmHg".
        paintUnit.setTextAlign(Align.LEFT);
        // A mode outside these four cases draws no main item, leaving only the panel, dividers and
        // strip.
        switch (ProductRef.ddc_mode[0]) {
            case KP:
                paintUnit.setTextAlign(Align.RIGHT);
                canvas.drawText(context.getString(R.string.label_sys), sysLebelPOS[0], sysLebelPOS[1], paintItem);
                canvas.drawText(context.getString(R.string.label_dia), diaLebelPOS[0], diaLebelPOS[1], paintItem);
                canvas.drawText(context.getString(R.string.label_pulse), pluseLebelPOS[0], pluseLebelPOS[1], paintItem);
                canvas.drawText(context.getString(R.string.blood_pressure), temperLebelPOS[0], temperLebelPOS[1], paintType);


                canvas.drawText("mmHg", sysUnitPOS[0], sysUnitPOS[1], paintUnit);
                canvas.drawText("mmHg", diaUnitPOS[0], diaUnitPOS[1], paintUnit);

                // The main icon is scaled to the width and height in mainItemicon and drawn at its
                // top-left corner.
                canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_kp, mainItemicon[2], mainItemicon[3]), mainItemicon[0], mainItemicon[1], paint);

                // Each reading maps 0 to dashes, values below the low bound to "L" and values
                // above the high bound to "H"; any other value prints as a padded number, so
                // Systolic 85 prints " 85". Systolic and diastolic use bounds 20 and 300, and
                // pulse uses 40 and 200.
                if (ProductRef.Systolic == 0) canvas.drawText("---", sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);
                else if (ProductRef.Systolic < 20)
                    canvas.drawText("  L ", sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);
                else if (ProductRef.Systolic > 300)
                    canvas.drawText("  H ", sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);
                else canvas.drawText(String.format("%3d", ProductRef.Systolic), sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

                if (ProductRef.Diastolic == 0) canvas.drawText("---", diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
                else if (ProductRef.Diastolic < 20)
                    canvas.drawText("  L ", diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
                else if (ProductRef.Diastolic > 300)
                    canvas.drawText("  H ", diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
                else canvas.drawText(String.format("%3d", ProductRef.Diastolic), diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);

                if (ProductRef.Pulse == 0) canvas.drawText("---", pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
                else if (ProductRef.Pulse < 40)
                    canvas.drawText("  L ", pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
                else if (ProductRef.Pulse > 200)
                    canvas.drawText("  H ", pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
                else canvas.drawText(String.format("%3d", ProductRef.Pulse), pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);

                // The IPD marker appears only when all three readings are nonzero and
                // ProductRef.IPD is set.
                if (ProductRef.Systolic != 0 && ProductRef.Diastolic != 0 && ProductRef.Pulse != 0 && ProductRef.IPD)
                    canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_ipd, ipdPOS[2], ipdPOS[3]), ipdPOS[0], ipdPOS[1], paint);
                break;
            case KI:
                canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_ki, mainItemicon[2], mainItemicon[3]), mainItemicon[0], mainItemicon[1], paint);
                canvas.drawText(context.getString(R.string.body_temperature), temperLebelPOS[0], temperLebelPOS[1], paintType);
                canvas.drawText("\u2103", temperUnitPOS[0], temperUnitPOS[1], paintUnit);

                // Temperature is held in tenths of a degree, so 365 prints "36.5". Values under
                // 322 or over 433 (32.2 or 43.3 degrees) show "L" or "H".
                if (ProductRef.Temperature == 0) canvas.drawText("---.-", temperDigtalPOS[0], temperDigtalPOS[1], paintLCD_B);
                else if (ProductRef.Temperature < 322)
                    canvas.drawText("  L ", temperDigtalPOS[0], temperDigtalPOS[1], paintLCD_B);
                else if (ProductRef.Temperature > 433)
                    canvas.drawText("  H ", temperDigtalPOS[0], temperDigtalPOS[1], paintLCD_B);
                else canvas.drawText(String.format("%4.1f", (double) (ProductRef.Temperature) / 10), temperDigtalPOS[0], temperDigtalPOS[1], paintLCD_B);
                break;
            // The KG and KB main views show only a label, a unit and a dash placeholder at the
            // pulse digit position; no stored reading is drawn in these cases.
            case KG:
                canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_kg, mainItemicon[2], mainItemicon[3]), mainItemicon[0], mainItemicon[1], paint);
                canvas.drawText(context.getString(R.string.blood_glucose), temperLebelPOS[0], temperLebelPOS[1], paintType);
                canvas.drawText("mg/dL", temperUnitPOS[0], temperUnitPOS[1], paintUnit);
                canvas.drawText("---", pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
                break;
            case KB:
                canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_ks, mainItemicon[2], mainItemicon[3]), mainItemicon[0], mainItemicon[1], paint);
                canvas.drawText(context.getString(R.string.weight), temperLebelPOS[0], temperLebelPOS[1], paintType);
                canvas.drawText("kg", temperUnitPOS[0], temperUnitPOS[1], paintUnit);
                canvas.drawText("---.-", pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
                break;
        }


        // Right alignment makes each column's unit end sub_item_unit_offset to the left of that
        // column's right edge.
        paintUnit.setTextAlign(Align.RIGHT);
        // Slots 1 to 3 of ddc_mode map to columns 0 to 2, hence subitem[i - 1].
        for (int i = 1; i < 4; i++) {
            switch (ProductRef.ddc_mode[i]) {
                case KP: {
                    // The blood pressure column shows only its icon and a label two icon widths
                    // from the column's left edge, with no reading.
                    Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_kp, sub_item_icon_WH, sub_item_icon_WH);
                    canvas.drawBitmap(bitmap, subitem[i - 1][0], subitem[i - 1][1], paint);
                    canvas.drawText(context.getString(R.string.blood_pressure), subitem[i - 1][0] + sub_item_icon_WH * 2, subitem[i - 1][1] + sub_item_icon_WH * 2 / 3, paintItem);
                }
                break;
                case KI: {
                    Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_ki, sub_item_icon_WH, sub_item_icon_WH);
                    canvas.drawBitmap(bitmap, subitem[i - 1][0], subitem[i - 1][1], paint);
                    // Labels may span several lines split on "\n", and each further line moves
                    // down by descent minus ascent, the line height of paintItem.
                    int itemname_X = subitem[i - 1][0] + sub_item_icon_WH + 10, itemname_Y = subitem[i - 1][1] + sub_item_icon_WH * 2 / 3;
                    for (String mTemString : context.getString(R.string.body_temperature).split("\n")) {
                        canvas.drawText(mTemString, itemname_X, itemname_Y, paintItem);
                        itemname_Y += (paintItem.descent() - paintItem.ascent());
                    }

                    // Values are centred on the column middle at two thirds of its height. In
                    // orientation 0 at scale 1, column 0 gives x = (0 + 160) / 2 = 80 and y = 495
                    // + 218 * 2 / 3 = 640.
                    if (ProductRef.Temperature == 0)
                        canvas.drawText("---.-", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else if (ProductRef.Temperature < 322)
                        canvas.drawText("  L ", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else if (ProductRef.Temperature > 433)
                        canvas.drawText("  H ", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else
                        canvas.drawText(String.format("%4.1f", (double) (ProductRef.Temperature) / 10), (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);


                    // The degree Celsius sign sits at four fifths of the column height: 495 + 218
                    // * 4 / 5 = 669 in the same example.
                    canvas.drawText("\u2103", subitem[i - 1][2] - sub_item_unit_offset, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 4 / 5, paintUnit);
                }
                break;
                case KG: {
                    Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_kg, sub_item_icon_WH, sub_item_icon_WH);
                    canvas.drawBitmap(bitmap, subitem[i - 1][0], subitem[i - 1][1], paint);
                    int itemname_X = subitem[i - 1][0] + sub_item_icon_WH + 10, itemname_Y = subitem[i - 1][1] + sub_item_icon_WH * 2 / 3;
                    for (String mTemString : context.getString(R.string.blood_glucose).split("\n")) {
                        canvas.drawText(mTemString, itemname_X, itemname_Y, paintItem);
                        itemname_Y += (paintItem.descent() - paintItem.ascent());
                    }
                    // Glucose prints as a whole number, with 0 meaning no reading and bounds of 20
                    // and 600 for "L" and "H".
                    if (ProductRef.Blood_data == 0)
                        canvas.drawText("---", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else if (ProductRef.Blood_data < 20)
                        canvas.drawText(" L ", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else if (ProductRef.Blood_data > 600)
                        canvas.drawText(" H ", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else {
                        canvas.drawText(String.format("%3d", ProductRef.Blood_data), (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                        // The ACPC marker is drawn only with an in-range glucose value and ACPC
                        // equal to 1, and it goes at the fixed acpcPOS position rather than inside
                        // the column.
                        if (ProductRef.ACPC == 1)
                            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_acpc, acpcPOS[2], acpcPOS[3]), acpcPOS[0], acpcPOS[1], paint);
                    }

                    canvas.drawText("mg/dL", subitem[i - 1][2] - sub_item_unit_offset, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 4 / 5, paintUnit);
                }
                break;

                case KB: {
                    Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.ddc_ks, sub_item_icon_WH, sub_item_icon_WH);
                    canvas.drawBitmap(bitmap, subitem[i - 1][0], subitem[i - 1][1], paint);

                    // Moves the DOUBLECHICK coordinates to this column's top-left corner. If no
                    // column holds KB, they keep whatever value was last set.
                    SharedPrefsUtil.DOUBLECHICK_W = subitem[i - 1][0];
                    SharedPrefsUtil.DOUBLECHICK_H = subitem[i - 1][1];

                    canvas.drawText(context.getString(R.string.weight), subitem[i - 1][0] + sub_item_icon_WH + 10, subitem[i - 1][1] + sub_item_icon_WH * 2 / 3, paintItem);
                    // Weight is held in tenths of a kilogram, so 725 prints "72.5". Negative
                    // values show "L" and values over 1800 (180.0 kg) show "H".
                    if (ProductRef.Weight == 0)
                        canvas.drawText("---.-", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else if (ProductRef.Weight < 0)
                        canvas.drawText("  L ", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else if (ProductRef.Weight > 1800)
                        canvas.drawText("  H ", (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);
                    else
                        canvas.drawText(String.format("%4.1f", (double) ProductRef.Weight / 10), (subitem[i - 1][0] + subitem[i - 1][2]) / 2, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 2 / 3, paintLCD_SS);

                    canvas.drawText("kg", subitem[i - 1][2] - sub_item_unit_offset, subitem[i - 1][1] + (subitem[i - 1][3] - subitem[i - 1][1]) * 4 / 5, paintUnit);
                }
                break;
            }
        }

    }

    /**
     * Returns a new Rect for column 0 on each call, built from the arrays POSInit filled, so it
     * matches where doDraw draws the slot 1 item. Before POSInit has run, every coordinate is
     * zero.
     */
    @Override
    public Rect Btn1Rccts() {
        return new Rect(subitem1POS[0], subitem1POS[1], subitem1POS[2], subitem1POS[3]);
    }

    /**
     * Column 1, matching the slot 2 item that doDraw draws.
     */
    @Override
    public Rect Btn2Rccts() {
        return new Rect(subitem2POS[0], subitem2POS[1], subitem2POS[2], subitem2POS[3]);
    }

    /**
     * Column 2, matching the slot 3 item. Its right edge can fall short of the panel edge because
     * of the integer division in POSInit.
     */
    @Override
    public Rect Btn3Rccts() {
        return new Rect(subitem3POS[0], subitem3POS[1], subitem3POS[2], subitem3POS[3]);
    }

}
