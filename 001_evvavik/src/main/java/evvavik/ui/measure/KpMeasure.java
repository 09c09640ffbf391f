/*
 * Draws a blood-pressure measuring screen and decodes the measurement frames a service sends back.
 * POSInit scales fixed layout tables into shared static arrays, choosing a table row by its
 * portrait argument, and paintInit then styles the static paints. doDraw uses both on each frame
 * to draw the pressure readout, a gauge, a column bitmap whose height follows the pressure, a
 * brand logo and the stop button. The message handlers share state through ProductRef:
 * dataEncoderFunction builds pressure, systolic, diastolic and pulse from typed frames, checks a
 * checksum and switches to the result screen, while busIdelFunction counts idle ticks and resends
 * commands.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.evvavik.dev.R;

import java.util.Arrays;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpRef;
import evvavik.kp.WaveMoveTask;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.Command;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Nearly all layout and decoding fields are static, so every instance shares them, and a new
 * instance continues with whatever readings and flags the previous one left.
 */
public class KpMeasure extends MeasurePage {

    /**
     * Base grid cell size in layout pixels; POSInit scales it into gridWigth with the height or
     * width ratio, depending on the layout row.
     */
    private static final int GRID_W_H = 30;
    final static String TAG = "KP_Measure";
    private static int digtalTextSize;
    private static int gridWigth;

    /**
     * Index 0 is the scaled column width and index 1 is the full column height in pixels, passed
     * in by POSInit.
     */
    private static float[] hgwh = new float[2];
    /**
     * Index 0 is the column's x offset inside the view; index 1 is pixels per mmHg over a 300 mmHg
     * span, e.g. a 600 px column gives 2.0.
     */
    private static float[] perHgPOS = new float[2];
    private static int[] gridStart = new int[2];
    private static int[] gridEnd = new int[2];
    private static int[] gridScreen = new int[2];
    private static int[] lcdPOS = new int[2];
    /**
     * Holds x, y, width and height in screen pixels; doDraw and startStopBtnRccts both read it, so
     * drawing and hit area stay the same.
     */
    private static int[] stopBtnPOS = new int[4];
    private static int[] viewPOS = new int[2];
    private static int[] gaugeHgPOS = new int[4];

    private static Paint paintGrid = new Paint();
    private static Paint paintLCD = new Paint();
    private static Paint paintBMP = new Paint();
    private static Paint paintWave = new Paint();
    /**
     * Each table has two rows picked by the portrait argument of POSInit; values are in base
     * layout pixels before scaling.
     */
    private static final int gaugeHgPos[][] = {{28, 172, 51, 542}, {137, 72, 54, 404}};

    private static final int gridStart_default[][] = {{0, 172}, {90, 72}};
    private static final int gridEnd_default[][] = {{0, 714}, {90, 475}};
    private static final int gridScreen_default[][] = {{480, 541}, {620, 408}};
    private static final int lcdPos[][] = {{84, 685}, {209, 456}};
    private static final int stopBtnPos[][] = {{320, 653, 122, 122}, {644, 340, 122, 122}};

    private static final int hgWidth[] = {12, 10};
    /**
     * Average of the last pressure readings kept in KpRef.receviveList, recomputed on each DATA_0
     * frame.
     */
    private static double sum = 0;

    /**
     * Running maximum of the decoded pressure, raised on DATA_0 frames only.
     */
    private static int max_value_pressure = 0;
    private static int value_systonic = 0;
    private static int value_diastonic = 0;
    private static int value_heartrate = 0;
    /**
     * Each check flag becomes true once the same value above its threshold arrives twice in a row,
     * so it marks a stable reading.
     */
    private static Boolean systonic_ckeck = false;
    private static Boolean diastonic_ckeck = false;
    private static Boolean heartrate_ckeck = false;
    private static int pre_systonic = 0;
    private static int pre_diastonic = 0;
    private static int pre_heartrate = 0;
    /**
     * Holds 0, 0x0F or 0x24 from ERROR frames; it is added into the checksum and decides
     * ProductRef.IPD.
     */
    private static int pre_ipd = 0;

    int PhoneH;
    int PhoneW;

    private Paint paint;// 畫筆
    private Paint paint2;
    private Paint paint3;
    private Paint paint4;
    /**
     * Vertical spacing unit derived from the phone height in POSInit.
     */
    private float tempLine;// 每2個點之間的距離
    private float[] startX = new float[100];// 點的x坐標
    private float[] startYT = new float[100];
    private float[] startYT2 = new float[100];
    private float[] startY2 = new float[100];
    private float[] startY3 = new float[100];
    private int j = 0;
    boolean lineChange = false;
    /**
     * Cycles 1 to 5 in POSInit to shape the startY2 offsets.
     */
    private int sina = 1;
    float shrinkDown = 1;
    private int redraw = 0;
    private int x = 0;
    private int change = 0;
    int treeH;
    private int lineLong = 0;
    private int wide_padding = 0;
    private int high_padding = 0;
    private int[] dotted_line = new int[100];
    private int[] dotted_line2 = new int[100];
    int view_logo;

    public KpMeasure(Context pCtx) {
        super(pCtx);
    }

    /**
     * Must run before paintInit, since it sets digtalTextSize, which paintInit copies into the LCD
     * paint.
     */
    @Override
    public void POSInit(int portrait,
                        float widthRatio,
                        float heightRatio,
                        int hg_width,
                        int hg_height) {

        // The smaller ratio scales only the stop button size so it keeps its square shape, e.g.
        // ratios 1.5 and 1.2 turn 122 into 146.
        float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
        // With i=0 this writes x and y; with i=1 it writes width from the width ratio and height
        // from the height ratio.
        for (int i = 0; i < 2; i++) {
            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[portrait][i * 2] * widthRatio);
            gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[portrait][i * 2 + 1] * heightRatio);
        }

        treeH = 85;
        treeH = (int) (treeH * heightRatio);
        hgwh[1] = hg_height;
        hgwh[0] = hgWidth[portrait] * widthRatio;
        lcdPOS[0] = (int) (lcdPos[portrait][0] * widthRatio);
        lcdPOS[1] = (int) (lcdPos[portrait][1] * heightRatio);
        gridStart[0] = (int) (gridStart_default[portrait][0] * widthRatio);
        gridStart[1] = (int) (gridStart_default[portrait][1] * heightRatio);
        gridScreen[0] = (int) (gridScreen_default[portrait][0] * widthRatio);
        gridScreen[1] = (int) (gridScreen_default[portrait][1] * heightRatio);
        gridEnd[0] = (int) (gridEnd_default[portrait][0] * widthRatio);
        gridEnd[1] = (int) (gridEnd_default[portrait][1] * heightRatio);
        stopBtnPOS[0] = (int) (stopBtnPos[portrait][0] * widthRatio);
        stopBtnPOS[1] = (int) (stopBtnPos[portrait][1] * heightRatio);
        stopBtnPOS[2] = (int) (stopBtnPos[portrait][2] * ratio);
        stopBtnPOS[3] = (int) (stopBtnPos[portrait][3] * ratio);

        viewPOS[0] = (int) (FrameRef.BackGroundWH[portrait][2][0] * widthRatio);
        viewPOS[1] = (int) (FrameRef.BackGroundWH[portrait][2][1] * heightRatio);

        if (portrait == 0) {
            gridWigth = (int) (GRID_W_H * heightRatio);
            // Column x offset as a fraction of the column width, e.g. hg_width 260 gives 27.0.
            perHgPOS[0] = (float) (2.7 * hg_width / 26.0);
            perHgPOS[1] = (float) (hg_height / 300d);
            digtalTextSize = (int) (hg_width * 0.4);
        } else {
            gridWigth = (int) (GRID_W_H * widthRatio);
            // The product and division here are integer arithmetic, so the offset is truncated
            // before becoming a float, e.g. 260 gives 30.
            perHgPOS[0] = hg_width * 3 / 26;
            perHgPOS[1] = (float) (hg_height / 300d);
            digtalTextSize = (int) (hg_width * 0.36);
        }
        PhoneH = SharedPrefsUtil.PHONE_HIGH;
        PhoneW = SharedPrefsUtil.PHONE_WIHGT;
        // Only the landscape layout gets padding, e.g. a 1920 px wide, 1080 px high phone gives
        // 210 and 43.
        if (!ProductRef.isPortrait) {
            wide_padding = (PhoneW / 8) - 30;
            high_padding = (PhoneH / 25);
        } else {
            wide_padding = 0;
        }
        paint = new Paint();// 實例化一支畫筆
        pen(paint, 5, Color.RED);
        paint2 = new Paint();// 實例化一支畫筆
        pen(paint2, 5, Color.BLUE);
        paint3 = new Paint();// 實例化一支畫筆
        pen(paint3, 8, Color.BLACK);
        paint4 = new Paint();// 實例化一支畫筆
        pen(paint4, 5, Color.YELLOW);

        // All terms are int, so the spacing is truncated before it is stored, e.g. PhoneH 1920
        // gives (1000 - 480) / 8 = 65.
        tempLine = (((PhoneH / 2 + 40) - (PhoneH / 4)) / 8);
        startYT[0] = ((PhoneH / 4) + tempLine * 4) - high_padding;
        startYT2[0] = startYT[0];
        startY2[0] = (PhoneH / 4) - 50 + (PhoneH / 3) + (PhoneH / 6) + 30 + high_padding;
        startY3[0] = startY2[0];
        // Fills the 99 remaining points: startY2 sits above or below its base in groups of five by
        // i % 10, with offsets from sina 1 to 5 of 121, 109, 89, 61 and 25 pixels.
        for (int i = 0; i < 99; i++) {
            startYT[i + 1] = startYT[0];
            if (i % 10 < 5) {
                startY2[i + 1] = startY2[0] + 125 - (sina * sina * 4);
            }
            if (i % 10 >= 5) {
                startY2[i + 1] = startY2[0] - 125 + (sina * sina * 4);
            }
            sina++;
            if (sina >= 6)
                sina = 1;
        }
        // Every dotted_line entry starts at 30.
        Arrays.fill(dotted_line, 30);


    }

    /**
     * The grid and LCD paints are shared statics, so each call restyles them for all instances,
     * while paintWave gets a new object each time.
     */
    @Override
    public void paintInit(Typeface myTypeface) {
        paintGrid.setStrokeWidth(3);
        paintGrid.setColor(Color.argb(60, 238, 243, 250));

        paintLCD.setColor(Color.argb(255, 255, 255, 255));
        paintLCD.setTypeface(myTypeface);
        paintLCD.setTextSize(digtalTextSize);
        paintLCD.setAntiAlias(true);
        paintLCD.setAntiAlias(true);

        paintWave = new Paint();
        paintWave.setColor(Color.BLUE);
        paintWave.setStrokeWidth(3);
        paintWave.setAntiAlias(true);
    }

    /**
     * ProductRef.publicCount grows by one on each call and drives the fade-in of the logos and
     * stop button below.
     */
    @Override
    public void doDraw(Activity pActivity,
                       Canvas pCanvas) {
        ProductRef.publicCount++;
        //draw value
        if (ProductRef.is_mmHg) {
            pCanvas.drawText(String.format("%1$3d", ProductRef.value_pressure), lcdPOS[0], lcdPOS[1], paintLCD);
        } else {
            // Converts mmHg to kPa by dividing by 7.5, e.g. 150 shows as 20.0.
            pCanvas.drawText(String.format("%1$4.1f", (float) (ProductRef.value_pressure / 7.5)), lcdPOS[0], lcdPOS[1], paintLCD);
        }

        paintBMP.setAlpha(255);
        //draw gauge
        pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(pActivity,
                                                              R.drawable.view_measure_gauge,
                                                              gaugeHgPOS[2],
                                                              gaugeHgPOS[3]),
                           gaugeHgPOS[0],
                           gaugeHgPOS[1],
                           paintBMP);//draw mmHg
        // The column height is pixels per mmHg times pressure plus one, and its top is lowered by
        // the same height so the bottom stays fixed, e.g. 149 mmHg at 2 px gives 300 px.
        pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(pActivity,
                                                              R.drawable.view_measure_hg,
                                                              (int) hgwh[0],
                                                              (int) (perHgPOS[1] * (ProductRef.value_pressure + 1))),//Adjust image size
                           (int) (perHgPOS[0] + viewPOS[0]),
                           (int) (hgwh[1] - perHgPOS[1] * (ProductRef.value_pressure + 1) + viewPOS[1]),
                           paintBMP);


        Log.i("measure_dbg", "count:" + ProductRef.publicCount);
        // The stop button and logos use alpha 100 for the first 25 frames and full opacity after.
        if (ProductRef.publicCount > 25) {
            paintBMP.setAlpha(255);
        } else {
            paintBMP.setAlpha(100);
        }
        // view_logo is only set for these two brands; the second switch reads it only for the same
        // two.
        switch (SharedPrefsUtil.KPCID2) {
            case "beauty":
                view_logo = R.drawable.beauty;
                break;
            case "lichi":
                view_logo = R.drawable.fukma;
                break;
        }

        switch (SharedPrefsUtil.KPCID2) {
            case "tree":
                if (ProductRef.isPortrait) {
                    pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(pActivity, R.drawable.big_tree_logo, (int) SharedPrefsUtil.PHONE_WIHGT, treeH),
                                       0,
                                       treeH,
                                       paintLCD);
                } else {
                    pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(pActivity, R.drawable.tree_logo_scape, (int) SharedPrefsUtil.PHONE_WIHGT / 9, (int) SharedPrefsUtil.PHONE_HIGH),
                                       0,
                                       0,
                                       paintLCD);
                } 
                break;
            case "lichi":
            case "beauty":
                if (ProductRef.isPortrait) {
                    // The logo is drawn 100 px wider than the stop button at two thirds of the
                    // screen width.
                    pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(pActivity, view_logo, stopBtnPOS[2] + 100, stopBtnPOS[3]),
                                       ((int) SharedPrefsUtil.PHONE_WIHGT / 3) * 2,
                                       (int) SharedPrefsUtil.PHONE_HIGH / 4,
                                       paintLCD);
                } else {
                    pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(pActivity, view_logo, stopBtnPOS[2] + 100, stopBtnPOS[3]),
                                       ((int) SharedPrefsUtil.PHONE_WIHGT / 3) * 2,
                                       (int) (SharedPrefsUtil.PHONE_HIGH / 7) + 20,
                                       paintLCD);
                } 
                break;
        }


        pCanvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(pActivity,
                                                                     R.drawable.out_stop,
                                                                     stopBtnPOS[2],
                                                                     stopBtnPOS[3]),
                           stopBtnPOS[0],
                           stopBtnPOS[1],
                           paintBMP);
        // Returns the shared bitmap paint to full opacity for later draws.
        paintBMP.setAlpha(255);
    }

    /**
     * Gives the touch area of the stop button, matching where doDraw places it.
     */
    @Override
    public Rect startStopBtnRccts() {
        return new Rect(stopBtnPOS[0],
                        stopBtnPOS[1],
                        stopBtnPOS[0] + stopBtnPOS[2],
                        stopBtnPOS[1] + stopBtnPOS[3]);
    }

    /**
     * The message object is a Boolean; false clears the current product ID and opens the unplug
     * dialog.
     */
    @Override
    public void handsetDetectFunction(EvvaVikActivity pActivity,
                                      Messenger pServiceMessenger,
                                      Message pMessage) throws RemoteException {
        if (!(boolean) pMessage.obj) {
            ProductRef.curPID = PID.NULL;
            POP popData = POP.UNPLUG;
            DialogSwitch.info(pActivity, popData.ordinal());
        }
    }

    /**
     * noDataTime counts idle ticks and dataEncoderFunction sets it back to 0 on each frame.
     */
    @Override
    public void busIdelFunction(EvvaVikActivity pActivity,
                                Messenger pServiceMessenger,
                                Message pMessage) throws RemoteException {
        // After more than 10 idle ticks with the wave loop running and a command timeout, waveLoop
        // is cleared so the unplug dialog opens only once.
        if (ProductRef.noDataTime > 10 && WaveMoveTask.waveLoop && Command.timeOut) {
            WaveMoveTask.waveLoop = false;
            POP popData = POP.UNPLUG;
            DialogSwitch.info(pActivity, popData.ordinal());
        }
        ProductRef.noDataTime++;
        // When the message object is true, the command for the current status is sent again with
        // arg2 of 2.
        if ((boolean) pMessage.obj) {
            switch (ProductRef.cmd_status) {
                case STOP_BPM:
                    pServiceMessenger.send(Message.obtain(null,
                                                          STATUS.SEND_COMMAND.ordinal(),
                                                          COMMAND.STOP.ordinal(),
                                                          2));
                    break;
                case CHECK_LINK:
                    pServiceMessenger.send(Message.obtain(null,
                                                          STATUS.SEND_COMMAND.ordinal(),
                                                          COMMAND.LINK.ordinal(),
                                                          2));
                    break;
            }
        }
    }

    /**
     * arg1 holds a DTYPE ordinal and arg2 the frame value; any frame counts as activity.
     */
    @Override
    public void dataEncoderFunction(EvvaVikActivity pActivity,
                                    Messenger pServiceMessenger,
                                    Message pMessage) throws RemoteException {
        ProductRef.noDataTime = 0;

        switch (DTYPE.values()[pMessage.arg1]) {
            case DATA_0: {
                // The first frame after START_BPM stops command resending and moves the status to
                // RECEVICE_DATA.
                if (ProductRef.cmd_status == CMD_STATUS.START_BPM) {
                    pServiceMessenger.send(Message.obtain(null, STATUS.STOP_COMMAND.ordinal()));
                    ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
                }

                // Values above 255 leave the frame without storing anything.
                if (pMessage.arg2 > 255)
                    break;
                ProductRef.value_pressure = pMessage.arg2;
                // An empty list leaves sum at 0, and one element is its own average.
                sum = 0;
                for (Double i : KpRef.receviveList) {
                    sum += i;
                }
                if (KpRef.receviveList.size() > 1) {
                    sum = sum / (KpRef.receviveList.size());
                }
                // a low reading after a high average means the pressure byte wrapped past 255
                if (sum > 200 && ProductRef.value_pressure < 60)
                {
                    // Adds 255 and caps at 300, e.g. an average of 250 followed by a reading of 10
                    // gives 265.
                    ProductRef.value_pressure += 0x00FF;
                    ProductRef.value_pressure = ProductRef.value_pressure <= 300 ? ProductRef.value_pressure : 300;
                }
                KpRef.receviveList.add((double) ProductRef.value_pressure);

                // Keeps only the last three readings for the wrap check.
                if (KpRef.receviveList.size() > 3) {
                    KpRef.receviveList.remove(0);
                }
                // pumpOver is only set here, once the pressure passes 160.
                if (ProductRef.value_pressure > 160) {
                    ProductRef.pumpOver = true;
                }
                if (ProductRef.pumpOver) {
                    int value_pressure = ProductRef.value_pressure;
                }
                max_value_pressure = ProductRef.value_pressure > max_value_pressure ? ProductRef.value_pressure : max_value_pressure;
                // Each pressure frame clears the result values and flags, so only result frames
                // after the last pressure frame count.
                value_systonic = value_diastonic = value_heartrate = 0;
                heartrate_ckeck = diastonic_ckeck = systonic_ckeck = false;
                break;
            }
            // A systolic value above 70 is stored first; an equal value on the next frame sets the
            // check, e.g. 120 then 120.
            case DATA_1: {
                value_systonic = pMessage.arg2;
                if (systonic_ckeck == false && pMessage.arg2 > 70) {
                    if (pre_systonic != value_systonic && value_systonic != 0) {
                        pre_systonic = value_systonic;
                    } else
                        systonic_ckeck = true;
                }

                break;
            }
            // Same stability rule as systolic, with a threshold of 50.
            case DATA_2: {
                value_diastonic = pMessage.arg2;
                if (diastonic_ckeck == false && pMessage.arg2 > 50) {
                    if (pre_diastonic != value_diastonic && value_diastonic != 0) {
                        pre_diastonic = value_diastonic;
                    } else {
                        diastonic_ckeck = true;
                    }
                }
                break;
            }
            // Same stability rule, with a threshold of 30 for the pulse.
            case DATA_3: {
                value_heartrate = pMessage.arg2;
                if (heartrate_ckeck == false && pMessage.arg2 > 30) {
                    value_heartrate = pMessage.arg2;
                    if (pre_heartrate != value_heartrate && value_heartrate != 0) {
                        pre_heartrate = value_heartrate;
                    } else {
                        heartrate_ckeck = true;
                    }
                }
                break;
            }
            // The checksum is the two's complement of the low byte of the three values plus
            // pre_ipd, e.g. 120 + 80 + 70 + 0 = 270, low byte 14, expected 242.
            case CHECKSUM: {
                ProductRef.value_pressure = 0;
                // On a mismatch all result values, flags and pre_ipd are cleared so the next round
                // starts fresh.
                if ((256 - ((value_systonic + value_diastonic + value_heartrate + pre_ipd) & 0xFF) & 0xFF) != pMessage.arg2) {
                    pre_ipd = 0;
                    value_heartrate = value_diastonic = 0;
                    value_systonic = 0;
                    heartrate_ckeck = diastonic_ckeck = systonic_ckeck = false;
                } else {
                    // Systolic values 0x13 and 0x14 are handled as device codes that open a dialog
                    // instead of a result.
                    switch (value_systonic) {
                        case 0x13: {
                            DialogSwitch.info(pActivity, POP.HI_ERR.ordinal());
                            return;
                        }
                        case 0x14: {
                            DialogSwitch.info(pActivity, POP.LOW_BETTERY.ordinal());
                            return;
                        }
                        default: {
                            ProductRef.Systolic = value_systonic;
                            ProductRef.Diastolic = value_diastonic;
                            ProductRef.Pulse = value_heartrate;
                            ProductRef.IPD = (pre_ipd == 0x0F ? true : false);
                            // A result is shown only if systolic is at least 15 above diastolic,
                            // diastolic is above 20 and pulse is at least 20, e.g. 120/80/70
                            // passes and 90/80 does not.
                            if (ProductRef.Systolic >= ProductRef.Diastolic + 15 && ProductRef.Diastolic > 20 && ProductRef.Pulse >= 20) {
                                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                ProductRef.restTime = 10;
                                ProductRef.curPID = PID.NULL;
                                pActivity.resultSpeaker(STATUS.VOICE_RESULT);
                            }
                            return;
                        }
                    }
                }
                break;
            }
            case ERROR: {
                // A zero code, or an error already handled in this round, is ignored.
                if (pMessage.arg2 == 0 || ProductRef.errMessage) break;
                switch (pMessage.arg2) {
                    case 0x14:// 低電
                    case 0x01:// P_OverTime
                    case 0x02:// 超過110mmhg未升壓
                    case 0x03:// 壓力不足未升壓
                    case 0x04: {// 過量壓力未排除
                        // These codes clear the patient strings, reset the rest time, tell the
                        // service to idle audio and open the matching dialog.
                        ProductRef.NHIStr = ProductRef.SexStr = ProductRef.BirthStr = null;
                        ProductRef.restTime = 0;
                        pServiceMessenger.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 0, 0));

                        POP popData = POP.RR_ERR;
                        switch (pMessage.arg2) {
                            case 0x01:
                                popData = POP.LL_ERR;
                                break;
                            case 0x02:
                                popData = POP.UU_ERR;
                                break;
                            case 0x03:
                                popData = POP.P_ERR;
                                break;
                            case 0x04:
                                popData = POP.RR_ERR;
                                break;
                            case 0x14:
                                popData = POP.LOW_BETTERY;
                                break;
                        }
                        DialogSwitch.info(pActivity, popData.ordinal());
                        return;
                    }
                    // These two codes go on to the IPD handling below; all other codes leave the
                    // method.
                    case 0x0F:
                    case 0x24:// 沒壓到測量門檻就執行放壓
                        break;
                    default:
                        return;
                }

                // A new code is first stored as pre_ipd (0x24 above 0x18, else 0x0F) and the frame
                // ends; only a repeat of that code reaches the result check.
                if (ProductRef.errMessage == false) {
                    if (pre_ipd != pMessage.arg2) {
                        pre_ipd = pMessage.arg2 > 0x18 ? 0x24 : 0x0F;
                        break;
                    }
                }
                // Shows the result once all three values are stable; setting errMessage then
                // blocks later ERROR frames at the top of this case.
                if (diastonic_ckeck && systonic_ckeck && heartrate_ckeck && !ProductRef.errMessage) {
                    ProductRef.errMessage = true;
                    ProductRef.Systolic = value_systonic;
                    ProductRef.Diastolic = value_diastonic;
                    ProductRef.Pulse = value_heartrate;
                    ProductRef.IPD = (pre_ipd == 0x0F ? true : false);
                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                    ProductRef.restTime = 10;
                    ProductRef.curPID = PID.NULL;
                    pActivity.resultSpeaker(STATUS.VOICE_RESULT);
                }
                break;
            }
        }
    }

    /**
     * Sets stroke width and colour on the given paint.
     */
    private void pen(Paint pen,
                     int width,
                     int color) {
        pen.setStrokeWidth(width);
        pen.setColor(color);
    }
}
