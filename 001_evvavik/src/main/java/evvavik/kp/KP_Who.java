/*
 * Draws a blood pressure classification chart on a Canvas: six nested coloured rectangles anchored
 * at the chart's lower-left corner, axis labels in mmHg or kPa, two axis titles, and one flag
 * bitmap for each stored reading, placed by its systolic (x) and diastolic (y) value. All state is
 * static. POSInit scales the per-density tables into pixel positions and rectangles, paintInit
 * builds Paints from the text sizes POSInit computed, and initData loads the readings from the
 * user's SQLite database. doDraw reads all three results, so those calls must come first; until
 * then paintBG and resultData are still null.
 */
package evvavik.kp;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;

public class KP_Who {
    /**
     * DateBase items declaration
     */
    static SQLiteDatabase db;
    /**
     * Readings loaded by initData, newest first; doDraw places one flag for each entry.
     */
    static Vector<DataBank> resultData;
    /**
     * Diastolic range of the vertical axis; drawAnalyticsFlag clamps readings outside 70..115 to
     * the chart edge.
     */
    private static final float diaStart = 70;
    private static final float diaEnd = 115;

    private static final int SHADOW_W = 6;
    /**
     * Systolic range of the horizontal axis, 95..185, so the chart spans 90 units across.
     */
    private static final float sysStart = 95;
    private static final float sysEnd = 185;
    /**
     * Fill colours matched to rect by index: six band colours for rect 0..5, then white for the
     * two edge strips, rect 6 and 7.
     */
    private static final int[][] rgb = new int[][]{{222, 69, 49},
            {231, 105, 41}, {247, 142, 41}, {239, 195, 49}, {140, 199, 66},
            {99, 182, 66}, {255, 255, 255}, {255, 255, 255}};
    /**
     * Each row is {left, top, right, bottom} in pixels, filled by POSInit.
     */
    private static int[][] rect = new int[8][4];

    /**
     * Table postion, size declaration
     */
    private static final int[][] WHO_LEBLE = {{185, 115}, {180, 110},
            {160, 100}, {140, 90}, {130, 85}, {120, 80}};
    /**
     * The per-density tables below are indexed by MyDPI (0 or 1) and hold unscaled pixel values;
     * POSInit multiplies x values by W_Per and y values by H_Per.
     */
    private static final int[][] tableWH = {{410, 300}, {530, 300}};
    private static final int[][] WHO_TABLE_START = {{60, 580}, {162, 402}};
    private static final int[][] SysTitlePos = {{265, 632}, {428, 460}};
    private static final int[][] DiaTitlePos = {{-440, 20}, {-267, 117}};
    private static final int[][] hLebelPos = {{173, 604}, {308, 426}};
    private static final int[][] vLebelPos = {{50, 512}, {150, 336}};
    private static final int[][] lebelInterv = {{45, 33}, {60, 33}};
    /**
     * Unscaled flag bitmap width and height; POSInit scales them by the smaller factor times 1.5.
     */
    private static final int[] FLAG = {7, 15};
    private static int[] tableSize = new int[2];
    private static int[] flagStartPOS = new int[2];
    private static float[] flagPerPos_POS = new float[2];
    private static int[] viewPOS = new int[2];
    private static float[] SysTitlePOS = new float[2];
    private static float[] DiaTitlePOS = new float[2];
    private static float[] hLebelPOS = new float[2];
    private static float[] vLebelPOS = new float[2];
    private static float[] lebelINTERV = new float[2];
    private static float[] flag = new float[2];

    static ListActivity cur_activity;

    /**
     * Component declaration
     */
    private static int shadowWidth;
    private static float lebleTextSize, titleTextSize;
    private static Paint paintFlag, paintBG, paintLebelH, paintLebelV,
            paintCharTitle;

    /**
     * Use some size,position to initial this page
     *
     * @param MyDPI        ->Use to classify the hdpi,mdpi,ldpi in the content page
     * @param W_Per        horizontal scale factor
     * @param H_Per        vertical scale factor
     * @param background_w unused
     * @param background_h unused
     */
    public static void POSInit(int MyDPI, float W_Per, float H_Per,
                               int background_w, int background_h) {
        // The flag size and offset use the smaller scale so the bitmap keeps its aspect ratio;
        // with both factors at 1 the bitmap is 10x22 after the int cast and is shifted 3 px left
        // and 22 px up.
        float minPer = Math.min(W_Per, H_Per);
        lebleTextSize = (15 * W_Per);
        titleTextSize = (18 * W_Per);
        flag[0] = ((FLAG[0] * minPer) * 1.5f);
        flag[1] = ((FLAG[1] * minPer) * 1.5f);
        flagPosX = (int) ((2 * minPer) * 1.5f);
        flagPosY = (int) ((15 * minPer) * 1.5f);
        tableSize[0] = (int) (tableWH[MyDPI][0] * W_Per);
        tableSize[1] = (int) (tableWH[MyDPI][1] * H_Per);

        flagStartPOS[0] = (int) (WHO_TABLE_START[MyDPI][0] * W_Per);
        flagStartPOS[1] = (int) (WHO_TABLE_START[MyDPI][1] * H_Per);
        // Pixels per unit: systolic spans 90 mmHg, diastolic spans 45 mmHg
        flagPerPos_POS[0] = (float) tableSize[0] / (float) 90;
        flagPerPos_POS[1] = (float) tableSize[1] / (float) 45;
        viewPOS[0] = (int) (FrameRef.BackGroundWH[MyDPI][2][0] * W_Per);
        viewPOS[1] = (int) (FrameRef.BackGroundWH[MyDPI][2][1] * H_Per);
        shadowWidth = (int) (SHADOW_W * W_Per);
        SysTitlePOS[0] = (SysTitlePos[MyDPI][0] * W_Per);
        SysTitlePOS[1] = (SysTitlePos[MyDPI][1] * H_Per);
        DiaTitlePOS[0] = (DiaTitlePos[MyDPI][0] * W_Per);
        DiaTitlePOS[1] = (DiaTitlePos[MyDPI][1] * H_Per);
        hLebelPOS[0] = (hLebelPos[MyDPI][0] * W_Per);
        hLebelPOS[1] = (hLebelPos[MyDPI][1] * H_Per);
        vLebelPOS[0] = (vLebelPos[MyDPI][0] * W_Per);
        vLebelPOS[1] = (vLebelPos[MyDPI][1] * H_Per);
        lebelINTERV[0] = (lebelInterv[MyDPI][0] * W_Per);
        lebelINTERV[1] = (lebelInterv[MyDPI][1] * H_Per);

        // Each WHO_LEBLE pair {systolic, diastolic} becomes a rectangle from the chart origin
        // (flagStartPOS, the lower-left corner) out to that reading's point. At MyDPI 0 and scale
        // 1, pair 0 {185, 115} gives right = 60 + 90 * 410/90 = 470 and top = 580 - 45 * 300/45 =
        // 280, the whole table; pair 5 {120, 80} gives right = 173 and top = 513.
        for (int i = 0; i < 6; ++i) {
            rect[i][2] = (int) (flagStartPOS[0] + (WHO_LEBLE[i][0] - sysStart)
                    * flagPerPos_POS[0]);
            rect[i][1] = (int) (flagStartPOS[1] - ((WHO_LEBLE[i][1] - diaStart) * flagPerPos_POS[1]));
            rect[i][0] = flagStartPOS[0];
            rect[i][3] = flagStartPOS[1];
        }
        // rect 6 is a strip shadowWidth wide left of the table, and rect 7 is a strip below it
        // that reaches shadowWidth past the right edge; doDraw fills both in white without a
        // shadow, over the shadow that rect 0 casts on those sides.
        rect[7][0] = rect[6][0] = rect[0][0] - shadowWidth;
        rect[6][1] = rect[0][1] - shadowWidth;
        rect[6][2] = flagStartPOS[0];
        rect[7][1] = rect[6][3] = flagStartPOS[1];
        rect[7][2] = rect[0][2] + shadowWidth;
        rect[7][3] = rect[0][3] + shadowWidth;
        txtsize = (int) (13 * W_Per);
        // Text position is offset by viewPOS, the scaled background origin taken from FrameRef.
        txtPosX = (int) ((65 * W_Per) + viewPOS[0]);
        txtPosY = (int) ((395 * H_Per) + viewPOS[1]);
        txtsize = (int) (13 * W_Per);
        penWidth = (int) (8 * W_Per);
    }

    /**
     * Paint type declaration for the Who chart paintFlag   -> WHO_TABLE_START ;paintBG   -> rect ;paintLebelH -> hLebelPOS( Source and paint use ) +
     * lebelINTERV ;paintLebelV -> vLebelPOS( Source and paint use ) -
     * lebelINTERV ;paintCharTitle -> SysTitlePOS  & DiaTitlePOS ;
     *
     * @param mTF unused
     */
    public static void paintInit(Typeface mTF) {
        // paintFlag and paintBG get no settings here; doDraw sets paintBG's colour and shadow for
        // each rectangle. The text sizes come from POSInit, so calling this before POSInit leaves
        // them at 0.
        paintFlag = new Paint();
        paintBG = new Paint();
        paintLebelH = new Paint();
        paintLebelH.setColor(Color.rgb(57, 56, 49));
        paintLebelH.setAntiAlias(true);
        paintLebelH.setTextAlign(Paint.Align.CENTER);
        paintLebelH.setTextSize(lebleTextSize);
        paintLebelV = new Paint();
        paintLebelV.setColor(Color.rgb(57, 56, 49));
        paintLebelV.setAntiAlias(true);
        paintLebelV.setTextAlign(Paint.Align.RIGHT);
        paintLebelV.setTextSize(lebleTextSize);
        paintCharTitle = new Paint();
        paintCharTitle.setTypeface(Typeface.DEFAULT_BOLD);
        paintCharTitle.setTextAlign(Paint.Align.CENTER);
        paintCharTitle.setTextSize(titleTextSize);
        paintCharTitle.setAntiAlias(true);
    }

    /**
     * Loads the current user's stored measurements, newest first, into resultData.
     *
     * @param own
     */
    public static void initData(ListActivity own) {
        KP_Who.cur_activity = own;
        // Each user has a separate database, named by the userid stored in shared preferences
        // (default 0).
        String tableName = "result_data_db_"
                + SharedPrefsUtil.getValue(own, "userid", 0);
        db = new DBConnection(own, tableName).getReadableDatabase();
        Cursor cur = db.query("resultdata", null, null, null, null, null,
                "mydatetime DESC");
        resultData = new Vector<DataBank>();
        int[] resultIntData = new int[5];
        String[] resultStrData = new String[2];
        // Each row yields a date string and a time string, both formatted from mydatetime, plus
        // id, systonic, diastonic, heartrate and ipd in that order in resultIntData.
        while (cur.moveToNext()) {
            resultStrData[0] = DBConnection.getDateTimeFormat(cur.getString(cur
                    .getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
            resultStrData[1] = DBConnection.getDateTimeFormat(cur.getString(cur
                    .getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
            resultIntData[0] = cur.getInt(cur.getColumnIndex("id"));
            resultIntData[1] = cur.getInt(cur.getColumnIndex("systonic"));
            resultIntData[2] = cur.getInt(cur.getColumnIndex("diastonic"));
            resultIntData[3] = cur.getInt(cur.getColumnIndex("heartrate"));
            resultIntData[4] = cur.getInt(cur.getColumnIndex("ipd"));
            resultData.add(new DataBank(resultStrData, resultIntData,
                    DataBank.TYPE.DEFAULT));
        }
        cur.close();
        db.close();
    }

    public static void doDraw(Activity own, Canvas mCanvas) {

        // Set again on every call because the loop below clears it at index 6, so rect 0..5 cast a
        // shadow and the white strips 6 and 7 do not.
        paintBG.setShadowLayer(shadowWidth, 0, 0, 0xaf1f1f1f);
        // Rectangles go from largest to smallest, so each smaller band is painted over the larger
        // one and only the outer L-shaped part of each band stays visible.
        for (int x = 0; x < 8; x++) {
            paintBG.setColor(Color.rgb(rgb[x][0], rgb[x][1], rgb[x][2]));
            if (x == 6)
                paintBG.setShadowLayer(0, 0, 0, 0xaf1f1f1f);
            mCanvas.drawRect(rect[x][0], rect[x][1], rect[x][2], rect[x][3],
                    paintBG);
        }

        // Seven ticks per axis: systolic 120..180 in steps of 10 and diastolic 80..110 in steps of
        // 5. In kPa mode the mmHg value is divided by 7.5, so 120 prints as 16.0 and 80 as 10.7.
        for (int x = 0; x < 7; x++) {
            if (ProductRef.is_mmHg) {
                mCanvas.drawText("" + ((x * 10) + 120), hLebelPOS[0]
                        + (lebelINTERV[0] * x), hLebelPOS[1], paintLebelH);
                mCanvas.drawText("" + ((x * 5) + 80), vLebelPOS[0], vLebelPOS[1]
                        - (x * lebelINTERV[1]), paintLebelV);
            } else {
                mCanvas.drawText(String.format("%3.1f", ((x * 10) + 120)
                        / 7.5), hLebelPOS[0] + (lebelINTERV[0] * x),
                        hLebelPOS[1], paintLebelH);
                mCanvas.drawText(String.format("%3.1f", ((x * 5) + 80) / 7.5),
                        vLebelPOS[0], vLebelPOS[1] - (x * lebelINTERV[1]),
                        paintLebelV);
            }
        }
        if (ProductRef.is_mmHg) {
            mCanvas.drawText("Systolic (mmHg)",
                    SysTitlePOS[0], SysTitlePOS[1], paintCharTitle);
        } else {
            mCanvas.drawText("Systolic (kPa)",
                    SysTitlePOS[0], SysTitlePOS[1], paintCharTitle);
        }
        for (int x = 0; x < resultData.size(); x++) {
            drawAnalyticsFlag(own, mCanvas, paintFlag,
                    resultData.get(x).getSystonic(), resultData.get(x)
                            .getDiastonic());
        }
        // The diastolic title is drawn on a canvas rotated by -90 degrees, so DiaTitlePOS is in
        // rotated coordinates, which is why its x values are negative; the rotation is still in
        // effect when the method returns.
        mCanvas.rotate(-90);
        if (ProductRef.is_mmHg) {
            mCanvas.drawText("Diastolic (mmHg)",
                    DiaTitlePOS[0], DiaTitlePOS[1], paintCharTitle);
        } else {
            mCanvas.drawText("Diastolic (kPa)",
                    DiaTitlePOS[0], DiaTitlePOS[1], paintCharTitle);
        }
    }

    static int txtsize;
    static int txtPosX;
    static int txtPosY;
    static int penWidth;
    private static int flagPosX, flagPosY;

    public static void drawAnalyticsFlag(Activity own, Canvas mCanvas,
                                         Paint mPaint, int systonic, int diastolic) {
        // At MyDPI 0 and scale 1, systolic 140 with diastolic 90 gives x = (int)(60 + 4.556 * 45 -
        // 3) = 262 and y = (int)(580 - 6.667 * 20) - 22 = 424. A reading of 200/60 is first
        // clamped to 185/70, which is the chart's lower-right corner.
        int tmpsys = systonic, tmpdia = diastolic;
        // Clamp the reading to the chart range
        if (tmpsys < sysStart)
            tmpsys = (int) sysStart;
        else if (tmpsys > sysEnd)
            tmpsys = (int) sysEnd;

        if (tmpdia < diaStart)
            tmpdia = (int) diaStart;
        else if (tmpdia > diaEnd)
            tmpdia = (int) diaEnd;
        // The bitmap is loaded at the scaled flag size on every call, so once per reading;
        // flagPosX and flagPosY shift it left and up from the computed point.
        mCanvas.drawBitmap(
                AsyncBitmapLoader.loadZoomDrawable(own, R.drawable.view_flag, (int) flag[0],
                        (int) flag[1]),
                (int) (flagStartPOS[0] + flagPerPos_POS[0] * (tmpsys - sysStart) - flagPosX),
                (int) (flagStartPOS[1] - flagPerPos_POS[1] * (tmpdia - diaStart))
                        - flagPosY, mPaint);
    }
}
