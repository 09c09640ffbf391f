/*
 * Draws one measurement screen onto a Canvas each frame: a gauge bitmap with a level bar that
 * wobbles around the current reading, an animated status image, a humidity image in the
 * DISPLAY_TYPE.KS4320 layout, battery icons, a reference line and a 96-slot temperature line
 * graph. The constructor picks displayType, and initData seeds the shared sample lists. POSInit
 * must run before doDraw, because it scales the layout tables by orientation and sX/sY, sets the
 * graph geometry from the display metrics and rebuilds point positions through resetItemPos. Most
 * layout and sample state is static, so every instance sees the same values. The Animation
 * counters advance once per doDraw call, and a Handler runnable steps tempColor every 100 ms.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Arrays;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Fields ending in POS or holding scaled positions are static and are overwritten by each POSInit,
 * so a second instance relays them for the first as well.
 */
public class MatMeasure extends MeasurePage {

    private static final String TAG = "MatMeasure";
    /**
     * With isTwentyMinutes set, calPosY splits the graph height into bands of 0.39, 0.22 and 0.39
     * of lgSideLength, which add up to the full side length.
     */
    private static final float centerRatio = 0.22f;
    private static final float outerRatio = 0.39f;

    private EvvaVikActivity context;
    private Paint paint, paint2, paint3, paint4, paint5, paint6, paintForMatTime;

    /**
     * redHT and blueLT are the end colours of the graph gradient in colorArray.
     */
    final int redHT = Color.rgb(0xED, 0x03, 0x2F);
    final int blueLT = Color.rgb(0x03, 0x74, 0xB6);
    final int grayDL = Color.rgb(0x4D, 0x4A, 0x4A);

    /**
     * POSInit fills startYT with a flat row at startYT[0] and startY2 with a zigzag around
     * startY2[0]; its loop writes indexes 1 to 99, which is why these arrays hold 100 entries.
     */
    private float[] startX = new float[100];
    private float[] startYT = new float[100];
    private float[] startYT2 = new float[100];
    private float[] startY2 = new float[100];
    private float[] startY3 = new float[100];

    private int counter = 0;
    /**
     * Arguments of the last POSInit call, kept so doDraw can replay POSInit after it switches
     * displayType.
     */
    int lastO, lastLL, lastLH;
    float lastSX, lastSY;
    boolean lineChange = false;
    private float tempLine;
    /**
     * sina is never reset at the start of POSInit, so a later call continues the 1 to 5 cycle from
     * where the previous call stopped.
     */
    private int sina = 1;

    float shrinkDown = 1.0f;
    private int redraw = 0;
    private int x = 0;
    private int change = 0;
    private int lineLong = 0;

    int PhoneW, PhoneH;

    /**
     * Indexed as [displayType.ordinal()][O][k]: k 0 and 2 are x and width and get scaled by sX,
     * while k 1 and 3 are y and height and get scaled by sY. Row O 0 is portrait.
     */
    private final int[][][] gaugeHgPos = new int[][][]{
            {{28, 172, 51, 542}, {137, 72, 54, 404}},
            {{5, 172, 51, 542}, {90, 72, 54, 404}},};

    /**
     * hgwh[0] is the drawn width of the gauge level bar, hgWidth[O] scaled by sX.
     */
    private static float[] hgwh = new float[2];
    private static float[] perHgPOS = new float[2];

    private final int[][][] lineStart_firstDefault = new int[][][]{
            {{28, 450}, {137, 280}},
            {{28, 360}, {90, 280}},};
    /**
     * In portrait the first line ends at SharedPrefsUtil.PHONE_WIHGT before scaling by sX.
     */
    private final int[][][] lineEnd_firstDefault = new int[][][]{
            {{SharedPrefsUtil.PHONE_WIHGT, 450}, {710, 280}},
            {{SharedPrefsUtil.PHONE_WIHGT, 360}, {530, 280}},};

    private static int[] lineStartFirst = new int[2];
    private static int[] lineEndFirst = new int[2];

    /**
     * The second line is only drawn in the DISPLAY_TYPE.KS4320 layout.
     */
    private final int[][] lineStart_secondDefault = new int[][]{{28, 540}, {530, 73}};
    private final int[][] lineEnd_secondDefault = new int[][]{{SharedPrefsUtil.PHONE_WIHGT, 540}, {530, 470}};

    private static int[] lineStartSecond = new int[2];
    private static int[] lineEndSecond = new int[2];

    private final int[][] gridScreen_default = new int[][]{{480, 541}, {620, 408}};
    private static int[] gridScreen = new int[2];

    /**
     * Scaled by changeX/changeY rather than sX/sY; lcdPOS is where the status image is drawn.
     */
    private final int[][][] lcdPos = new int[][][]{
            {{160, 220}, {350, 88}},
            {{160, 200}, {190, 120}},};
    private static int[] lcdPOS = new int[2];

    private final int[][] alarmtem = new int[][]{{500, 250}, {400, 150}};
    private static int[] alarmTem = new int[2];

    private final int[][] alarmmove = new int[][]{{500, 550}, {710, 150}};
    private static int[] alarmMove = new int[2];

    /**
     * breatheImg is used as the width and height of the status bitmap, not as a position.
     */
    private final int[][] breatheimg = new int[][]{{313, 226}, {313, 256}};
    private static int[] breatheImg = new int[2];

    /**
     * x, y, width and height; width and height are both scaled by the smaller of sX and sY, so the
     * button stays square.
     */
    private final int[][] stopBtnPos = new int[][]{{320, 653, 122, 122}, {644, 340, 122, 122}};
    private static int[] stopBtnPOS = new int[4];

    private final int[] hgWidth = new int[]{12, 10};

    private final int[][] resutlPos = new int[][]{{380, 532}, {555, 395}};
    private static int[] resutlPOS = new int[2];

    private final int GRID_W_H = 30;
    private static int[] viewPOS = new int[2];
    private static int[] gaugeHgPOS = new int[4];
    /**
     * These paints are static and shared; paintInit configures them.
     */
    private static Paint paintGrid = new Paint(), paintLCD = new Paint(), paintBMP = new Paint(), paintWave = new Paint();
    private static int gridWigth;
    /**
     * Set by the constructor and changed by doDraw; its ordinal selects the first index of the
     * per-type layout tables.
     */
    public static DISPLAY_TYPE displayType;
    /**
     * paintInit reads this when it is called, so the LCD text size follows the most recent
     * POSInit.
     */
    private static int digtalTextSize;
    private float changeX, changeY;
    boolean isPOSInit = false;
    /**
     * Filled from the display metrics in POSInit; resetItemPos chooses multiplier and lineStroke
     * from widthPixels.
     */
    static int widthPixels = 0, heightPixels = 0;
    static float batteryX = 0, batteryY = 0, showBatteryX = 0, showBatteryY = 0;
    static int batteryPower = 0;
    /**
     * The 96 graph slots are the 48 record slots plus the 48 recycle slots.
     */
    public static final int ALL_DATA_NUM = 96;
    public static final int RECORD_ZONE_MAX_NUM = 48;
    public static final int RECYCLE_ZONE_MAX_NUM = 48;
    static float showTimeX = 0, showTimeY = 0;
    static float lgOriginX = 0, lgOriginY, lgOriginStandardY;
    static float lgSideLength;
    static float humidityOriginX = 0, humidityOriginY, humiditySideLength;
    /**
     * Point arrays in drawLines form (x0, y0, x1, y1): lgX is the x axis, lgY is the y axis, and
     * lgStandard is the horizontal reference line.
     */
    static float[] lgX,
            lgY,
            lgStandard;
    /**
     * These three lists run in parallel with ALL_DATA_NUM entries each. A temperature of -100
     * marks an empty slot, and a y of 0 marks a slot the graph skips.
     */
    static ArrayList<Float> itemPosX = new ArrayList<>();
    public static ArrayList<Float> itemPosY = new ArrayList<>();
    public static ArrayList<Integer> itemTemperature = new ArrayList<>();
    public static int recordCount = 0;
    public static int recyclerCount = 0;
    /**
     * -100 means not yet set; the first doDraw sets standardTemp from ProductRef.matT2 and puts
     * maxTemp and minTemp 100 above and below it.
     */
    public static int maxTemp = -100;
    static int sprTemp = -100;
    public static int standardTemp = -100;
    static int smrTemp = -100;
    public static int minTemp = -100;
    public static boolean recyclerIn = false;
    /**
     * Multiplies lgOriginX to place the y-axis bitmap left of the graph origin.
     */
    static float multiplier = 0.92f;
    public static boolean recordIn = false;
    /**
     * -100 forces POSInit to recompute the graph geometry even when the orientation is unchanged.
     */
    static int preOrientation = -100;
    /**
     * mgTemp is the level shown on the gauge; mgCount walks through a 64-frame wobble cycle.
     */
    static int mgTemp = -100;
    static int mgCount = 0;
    int humidityStatus;
    static int lineStroke = 10;
    /**
     * Selects the three-band mapping in calPosY and turns the reference line white instead of
     * yellow.
     */
    public static boolean isTwentyMinutes = false;
    public static final long RECORD_IN_TIME = 60000;

    Handler TempColor = new Handler();
    Boolean changeColor = true;
    /**
     * Bounces between 255 and 155 in steps of 10 under the color runnable.
     */
    int tempColor = 255;
    int mat_black;

    /**
     * The gradient runs top to bottom over the graph height: red for the first quarter, white at
     * the middle and blue over the last quarter.
     */
    final int[] colorArray = {redHT, redHT, Color.WHITE, blueLT, blueLT};
    final float[] colorZone = {0.f, 0.25f, 0.5f, 0.75f, 1.0f};

    /**
     * Resets isPOSInit. Only when arriving from a screen other than MEASURE does it recompute
     * points and fill the sample lists to 96 entries, with y 0 and temperature -100.
     */
    private void initData(EvvaVikActivity context) {
        this.context = context;
        mat_black = context.getResources().getColor(R.color.mat_black);
        isPOSInit = false;
        if (ProductRef.pre_screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
            // lgOriginX is nonzero only after a POSInit, so the geometry already exists for this
            // recompute.
            if (lgOriginX != 0) {
                resetItemPos(true);
            }
            if (itemPosY.size() == 0) {
                for (int index = 0; index < ALL_DATA_NUM; index++)
                    itemPosY.add(0f);
            }
            if (itemTemperature.size() == 0) {
                for (int index = 0; index < ALL_DATA_NUM; index++)
                    itemTemperature.add(-100);
            }
        }
    }

    public MatMeasure(EvvaVikActivity context, String mode) {
        super(context);
        // only "KS-4320" selects the humidity layout; every other model is drawn as KS-4310
        switch (mode) {
            case "KS-4320":
                displayType = DISPLAY_TYPE.KS4320;
                break;
            default:
                displayType = DISPLAY_TYPE.KS4310;
                break;
        }
        // Runs after displayType is set, because resetItemPos switches on displayType.
        initData(context);
    }

    private void pen(Paint paint, int i, int color) {
        paint.setStrokeWidth(i);
        paint.setColor(color);
    }

    /**
     * Frame counters shared by the Animation overloads; each call advances one of them by one.
     */
    int time4Baby = 0;
    int time4Humidity = 0;

    @Override
    public void paintInit(Typeface digital) {
        paintGrid.setStrokeWidth(3);
        paintGrid.setColor(Color.argb(60, 238, 243, 250));

        paintLCD.setTypeface(digital);
        paintLCD.setTextSize(digtalTextSize);
        paintLCD.setAntiAlias(true);
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setColor(Color.argb(255, 104, 77, 0));

        // paintWave is replaced by a new Paint on every call, while the other static paints are
        // reconfigured in place.
        paintWave = new Paint();
        paintWave.setColor(Color.BLUE);
        paintWave.setStrokeWidth(3);
        paintWave.setAntiAlias(true);
    }

    /**
     * Cycles through four frames in 4 × changePic calls. With changePic 4, calls 0 to 3 show t1, 4
     * to 7 show t2, 8 to 11 show t3, 12 to 15 show t4, and at 16 the counter wraps to 0.
     */
    private void Animation(int t1, int t2, int t3, int t4, int changePic) {
        if (time4Baby >= changePic * 4) {
            time4Baby = 0;
        }
        if (time4Baby < changePic) {
            babyStatus = t1;
        } else if (time4Baby >= changePic && time4Baby < changePic * 2) {
            babyStatus = t2;
        } else if (time4Baby >= changePic * 2 && time4Baby < changePic * 3) {
            babyStatus = t3;
        } else {
            babyStatus = t4;
        }
        time4Baby++;
    }

    /**
     * Shares time4Baby with the four-frame overload; if the counter stands at 10 and this runs
     * with changePic 4, 10 ≥ 8 wraps it to 0 first.
     */
    private void Animation(int t1, int t2, int changePic) {
        if (time4Baby >= changePic * 2) {
            time4Baby = 0;
        }
        if (time4Baby < changePic) {
            babyStatus = t1;
        } else {
            babyStatus = t2;
        }
        time4Baby++;
    }

    // alternates between the two frames of the given humidity level, switching every changePic calls
    private void Animation(int humidity, int changePic) {
        int m1 = 0;
        int m2 = 0;
        switch (humidity) {
            case 1:
                m1 = R.drawable.status_humidity_1_1;
                m2 = R.drawable.status_humidity_1_2;
                break;
            case 2:
                m1 = R.drawable.status_humidity_2_1;
                m2 = R.drawable.status_humidity_2_2;
                break;
            case 3:
                m1 = R.drawable.status_humidity_3_1;
                m2 = R.drawable.status_humidity_3_2;
                break;
            case 4:
                m1 = R.drawable.status_humidity_4_1;
                m2 = R.drawable.status_humidity_4_2;
                break;
            case 5:
                m1 = R.drawable.status_humidity_5_1;
                m2 = R.drawable.status_humidity_5_2;
                break;
            default:
                // For levels outside 1 to 5, time4Humidity % 4 also picks the pair. With changePic
                // 4, counters 0 to 7 give 6_5, 6_5, 6_1, 6_1, 6_6, 6_6, 6_2, 6_2.
                if (time4Humidity % 4 < 2) {
                    m1 = R.drawable.status_humidity_6_5;
                    m2 = R.drawable.status_humidity_6_6;
                } else {
                    m1 = R.drawable.status_humidity_6_1;
                    m2 = R.drawable.status_humidity_6_2;
                }
        }
        if (time4Humidity >= changePic * 2) {
            time4Humidity = 0;
        }
        if (time4Humidity < changePic) {
            humidityStatus = m1;
        } else {
            humidityStatus = m2;
        }
        time4Humidity++;
    }

    // maps a temperature to a y coordinate on the line graph
    private float calPosY(int t) {
        float mainPOS = 0;
        // Three stacked bands with screen y growing downward: maxTemp down to sprTemp fills the
        // top 0.39, sprTemp down to smrTemp the middle 0.22, and smrTemp down to minTemp the
        // bottom 0.39. For example, with lgOriginY 1000, side 500, maxTemp 400, sprTemp 320 and t
        // 360, the result is 500 + 40/80 × 195 = 597.5.
        if (isTwentyMinutes) {
            if (t > sprTemp || t < smrTemp) {
                if (t > sprTemp) {
                    mainPOS = (float) (maxTemp - t) / (maxTemp - sprTemp) * (lgSideLength * outerRatio);
                    mainPOS = lgOriginY - lgSideLength + mainPOS;
                } else {
                    mainPOS = (float) (smrTemp - t) / (smrTemp - minTemp) * (lgSideLength * outerRatio);
                    mainPOS = lgOriginY - lgSideLength * outerRatio + mainPOS;
                }
            } else {
                mainPOS = (float) (sprTemp - t) / (sprTemp - smrTemp) * (lgSideLength * centerRatio);
                mainPOS = lgOriginY - lgSideLength * (outerRatio + centerRatio) + mainPOS;
            }
        } else {
            // Without the twenty-minute mode only the middle band is used, split at standardTemp
            // into halves of 0.11 of the side, so standardTemp lands on lgOriginStandardY.
            // Readings outside the band are not clamped.
            float a = sprTemp - standardTemp;
            float c = smrTemp - standardTemp;
            // When sprTemp equals smrTemp, every point is pinned to mid-height, the reference
            // line, which keeps a zero divisor out of the branches below.
            if (a == c) {
                mainPOS = lgSideLength * centerRatio / 2;
                mainPOS = lgOriginY - lgSideLength * (outerRatio + centerRatio) + mainPOS;
            } else {
                if (t >= standardTemp) {
                    mainPOS = (float) (sprTemp - t) / (sprTemp - standardTemp) * (lgSideLength * centerRatio / 2);
                    mainPOS = lgOriginY - lgSideLength * (outerRatio + centerRatio) + mainPOS;
                } else {
                    mainPOS = (float) (standardTemp - t) / (standardTemp - smrTemp) * (lgSideLength * centerRatio / 2);
                    mainPOS = lgOriginY - lgSideLength * (0.5f) + mainPOS;
                }
            }
        }
        return mainPOS;
    }

    // recomputes the graph points; isReset also rebuilds the x positions and the line scaling
    private void resetItemPos(boolean isReset) {
        if (isReset) {
            itemPosX = new ArrayList<>();
            switch (displayType) {
                case KS4310:
                    // The widest class, 2570 pixels and up, only sets lineStroke and keeps
                    // whatever multiplier is already in place.
                    if (widthPixels < 725) {
                        multiplier = 0.886f;
                        lineStroke = 6;
                    } else if (widthPixels < 1084) {
                        multiplier = 0.92f;
                        lineStroke = 8;
                    } else if (widthPixels < 1190) {
                        multiplier = 0.94f;
                        lineStroke = 6;
                    } else if (widthPixels < 1445) {
                        multiplier = 0.95f;
                        lineStroke = 11;
                    } else if (widthPixels < 2570) {
                        multiplier = 0.972f;
                        lineStroke = 11;
                    } else {
                        lineStroke = 10;
                    }
                    break;
                case KS4320:
                    if (widthPixels < 725) {
                        multiplier = 0.9f;
                        lineStroke = 6;
                    } else if (widthPixels < 1084) {
                        multiplier = 0.92f;
                        lineStroke = 8;
                    } else if (widthPixels < 1190) {
                        multiplier = 0.94f;
                        lineStroke = 6;
                    } else if (widthPixels < 1445) {
                        multiplier = 0.95f;
                        lineStroke = 11;
                    } else if (widthPixels < 2570) {
                        multiplier = 0.972f;
                        lineStroke = 11;
                    } else {
                        lineStroke = 10;
                    }
                    break;
            }
        }
        Log.d("DEVT", String.format("lgOX: %s, wP: %s", lgOriginX, widthPixels));
        for (int index = 0; index < ALL_DATA_NUM; index++) {

            if (isReset) {
                // Slot i sits at lgOriginX + 2 × side × i / 94. Slots from recordCount on shift
                // back one step, so slot 95 ends exactly at 2 × side and slot recordCount shares
                // its x with the slot before it. For example, with side 300 and recordCount 48,
                // slots 47 and 48 are both at +300.
                if (index >= recordCount && index != 0 && recordCount > 0) {
                    itemPosX.add(lgOriginX + (lgSideLength * 2) * (index - 1) / (ALL_DATA_NUM - 2));
                } else {
                    itemPosX.add(lgOriginX + (lgSideLength * 2) * index / (ALL_DATA_NUM - 2));
                }
            }
            // Empty slots get y 0, which the draw loop treats as no point.
            itemPosY.set(index, itemTemperature.get(index) == -100 ? 0 : calPosY(itemTemperature.get(index)));
        }
    }
    int babyStatus;

    @Override
    public void POSInit(int O, float sX, float sY, int LL, int LH) {
        lastO = O;
        lastSX = sX;
        lastSY = sY;
        lastLL = LL;
        lastLH = LH;
        // The smaller scale factor, used for the square stop button.
        float tempLL = sX < sY ? sX : sY;
        for (int i = 0; i < 2; i++) {
            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[displayType.ordinal()][O][i * 2] * sX);
            gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[displayType.ordinal()][O][i * 2 + 1] * sY);
        }
        hgwh[1] = LH;
        hgwh[0] = hgWidth[O] * sX;
        lineStartFirst[0] = (int) (lineStart_firstDefault[displayType.ordinal()][O][0] * sX);
        lineStartFirst[1] = (int) (lineStart_firstDefault[displayType.ordinal()][O][1] * sY);
        gridScreen[0] = (int) (gridScreen_default[O][0] * sX);
        gridScreen[1] = (int) (gridScreen_default[O][1] * sY);
        lineEndFirst[0] = (int) (lineEnd_firstDefault[displayType.ordinal()][O][0] * sX);
        lineEndFirst[1] = (int) (lineEnd_firstDefault[displayType.ordinal()][O][1] * sY);
        lineStartSecond[0] = (int) (lineStart_secondDefault[O][0] * sX);
        lineStartSecond[1] = (int) (lineStart_secondDefault[O][1] * sY);
        lineEndSecond[0] = (int) (lineEnd_secondDefault[O][0] * sX);
        lineEndSecond[1] = (int) (lineEnd_secondDefault[O][1] * sY);
        stopBtnPOS[0] = (int) (stopBtnPos[O][0] * sX);
        stopBtnPOS[1] = (int) (stopBtnPos[O][1] * sY);
        stopBtnPOS[2] = (int) (stopBtnPos[O][2] * tempLL);
        stopBtnPOS[3] = (int) (stopBtnPos[O][3] * tempLL);
        viewPOS[0] = (int) (FrameRef.BackGroundWH[O][2][0] * sX);
        viewPOS[1] = (int) (FrameRef.BackGroundWH[O][2][1] * sY);

        // O 0 is portrait; the result, alarm, LCD and status positions use changeX/changeY, which
        // shrink sX and sY by different amounts per orientation.
        if (O == 0) {
            changeX = sX * 0.8f;
            changeY = sY * 0.85f;
            gridWigth = (int) (30 * sY);
            perHgPOS[0] = (float) LL * 1.375f / 26.0f;
            perHgPOS[1] = (float) (LH / 300.0);
            digtalTextSize = (int) (0.3 * LL);
        } else {
            changeX = sX * 0.9f;
            changeY = sY * 0.7f;
            gridWigth = (int) (30 * sX);
            // This is integer arithmetic, so the fraction is lost: LL 100 gives 300 / 26 = 11.
            perHgPOS[0] = LL * 3 / 26;
            perHgPOS[1] = (float) (LH / 300.0);
            digtalTextSize = (int) (0.2 * LL);
        }
        resutlPOS[0] = (int) (resutlPos[O][0] * changeX);
        resutlPOS[1] = (int) (resutlPos[O][1] * changeY);
        lcdPOS[0] = (int) (lcdPos[displayType.ordinal()][O][0] * changeX);
        lcdPOS[1] = (int) (lcdPos[displayType.ordinal()][O][1] * changeY);
        alarmMove[0] = (int) (alarmmove[O][0] * changeX);
        alarmMove[1] = (int) (alarmmove[O][1] * changeY);
        alarmTem[0] = (int) (alarmtem[O][0] * changeX);
        alarmTem[1] = (int) (alarmtem[O][1] * changeY);
        breatheImg[0] = (int) (breatheimg[O][0] * changeX);
        breatheImg[1] = (int) (breatheimg[O][1] * changeY);
        PhoneH = SharedPrefsUtil.PHONE_HIGH;
        PhoneW = SharedPrefsUtil.PHONE_WIHGT;

        // In portrait only wide_padding is cleared; high_padding keeps its last value, starting at
        // 0.
        if (ProductRef.isPortrait == false) {
            wide_padding = PhoneW / 8 - 30;
            high_padding = PhoneH / 25;
        } else {
            wide_padding = 0;
        }
        paint = new Paint();
        pen(paint, 5, Color.RED);
        paint2 = new Paint();
        pen(paint2, 5, Color.BLUE);
        paint3 = new Paint();
        pen(paint3, 8, Color.argb(255, 224, 248, 204));
        paint4 = new Paint();
        pen(paint4, 5, Color.YELLOW);
        paint5 = new Paint();
        // paint5 and paint6 take lineStroke as it stands now; resetItemPos at the end of this
        // method may change lineStroke, and the new width reaches these paints on the next
        // POSInit.
        pen(paint5, lineStroke, Color.argb(255, 255, 70, 48));
        paint6 = new Paint();
        pen(paint6, lineStroke / 2, Color.argb(255, 255, 127, 80));

        paintForMatTime = new Paint();
        paintForMatTime.setTextSize(50);
        pen(paintForMatTime, 10, Color.argb(255, 0, 0, 0));

        // Integer arithmetic: PhoneH 1920 gives (960 + 40 - 480) / 8 = 65.
        tempLine = ((PhoneH / 2) + (40) - (PhoneH / 4)) / 8;
        startYT[0] = PhoneH / 4 + (4 * tempLine) - high_padding;
        startYT2[0] = startYT[0];
        startY2[0] = PhoneH / 4 - 50 + (PhoneH / 3) + (PhoneH / 6) + 30 + high_padding;
        startY3[0] = startY2[0];
        for (int i = 0; i < 99; i++) {
            startYT[i + 1] = startYT[0];
            // Offsets follow 125 - 4 × sina² for sina 1 to 5, which gives 121, 109, 89, 61 and 25;
            // they are added for the first five of every ten points and subtracted for the next
            // five.
            if (i % 10 < 5) {
                startY2[i + 1] = startY2[0] + 125 - (sina * sina * 4);
            }
            if (i % 10 >= 5) {
                startY2[i + 1] = startY2[0] - 125 + (sina * sina * 4);
            }
            sina++;

            if (sina >= 6) {
                sina = 1;
            }
        }

        Arrays.fill(dotted_line, 30);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        heightPixels = dm.heightPixels;
        widthPixels = dm.widthPixels;
        // The graph geometry is rebuilt only on the first call or on an orientation change; doDraw
        // sets preOrientation to -100 to force it.
        if (preOrientation == -100 || preOrientation != O) {
            preOrientation = O;
            boolean isPort = O == 0;
            switch (displayType) {
                case KS4320:
                    // In this case the result is 0.2 of the width in portrait and 0.21 in
                    // landscape.
                    lgOriginX = displayType == DISPLAY_TYPE.KS4310 ? (isPort ? widthPixels * 0.2f : widthPixels * 0.27f)
                            : (isPort ? widthPixels * 0.2f : widthPixels * 0.21f);
                    lgOriginY = isPort ? heightPixels * 0.67f : heightPixels * 0.98f;
                    // The side is taken from the height in portrait and from the width in
                    // landscape.
                    lgSideLength = (isPort ? heightPixels : widthPixels) * 0.21f;
                    // Half a side above the origin, which is where calPosY places standardTemp.
                    lgOriginStandardY = lgOriginY - lgSideLength / 2;

                    humiditySideLength = isPort ? widthPixels * 0.37f : heightPixels * 0.35f;
                    humidityOriginX = isPort ? (widthPixels * 0.53f - humiditySideLength / 2) : widthPixels * 0.675f;
                    humidityOriginY = isPort ? heightPixels * 0.664f : heightPixels * 0.36f;
                    break;
                default:
                    // For example, in portrait at 1080 × 1920 this gives lgOriginX 248.4,
                    // lgOriginY 1593.6, side 378 and a standard line at 1404.6.
                    lgOriginX = isPort ? widthPixels * 0.23f : widthPixels * 0.27f;
                    lgOriginY = isPort ? heightPixels * 0.83f : heightPixels * 0.98f;
                    lgSideLength = isPort ? widthPixels * 0.35f : widthPixels * 0.21f;
                    lgOriginStandardY = lgOriginY - lgSideLength / 2;
                    break;
            }
            lgX = new float[]{lgOriginX, lgOriginY, lgOriginX + lgSideLength, lgOriginY};
            lgY = new float[]{lgOriginX, lgOriginY, lgOriginX, lgOriginY - lgSideLength};
            // The reference line spans two side lengths, the same span as itemPosX.
            lgStandard = new float[]{lgOriginX, lgOriginStandardY, lgOriginX + (lgSideLength * 2), lgOriginStandardY};
            batteryX = !isPort ? widthPixels * 0.24f : widthPixels * 0.16f;
            batteryY = !isPort ? heightPixels * 0.16f : heightPixels * 0.22f;
            showBatteryX = !isPort ? widthPixels * 0.8f : widthPixels * 0.85f;
            showBatteryY = !isPort ? heightPixels * 0.16f : heightPixels * 0.22f;
            switch (displayType) {
                case KS4310:
                    showTimeX = isPort ? widthPixels * 0.25f : widthPixels * 0.80f;
                    showTimeY = isPort ? heightPixels * 0.48f : heightPixels * 0.80f;
                    break;
                case KS4320:
                    showTimeX = isPort ? widthPixels * 0.25f : widthPixels * 0.80f;
                    showTimeY = isPort ? heightPixels * 0.48f : heightPixels * 0.80f;
                    break;
            }
            lineEndFirst[0] = (int) (lineEnd_firstDefault[displayType.ordinal()][O][0] * sX);
            lineEndFirst[1] = (int) (lineEnd_firstDefault[displayType.ordinal()][O][1] * sY);
        }
        // Runs on every call so the x positions follow the current geometry and width class.
        resetItemPos(true);
    }

    @Override
    public void doDraw(Activity activity, Canvas canvas) {
        // pre_ks_type is set to the current type first, so the checks below compare the wanted
        // type against displayType itself.
        ProductRef.pre_ks_type = displayType;

        // check_ksType above 3 forces the DISPLAY_TYPE.KS4310 layout and anything else forces
        // DISPLAY_TYPE.KS4320. A change forces a geometry rebuild by replaying the last POSInit
        // arguments.
        if (ProductRef.check_ksType > 3) {
            if (ProductRef.pre_ks_type != DISPLAY_TYPE.KS4310 && displayType != null) {
                displayType = DISPLAY_TYPE.KS4310;
                preOrientation = -100;
                POSInit(lastO, lastSX, lastSY, lastLL, lastLH);

            }
        } else {
            if (ProductRef.pre_ks_type != DISPLAY_TYPE.KS4320 && displayType != null) {
                displayType = DISPLAY_TYPE.KS4320;
                preOrientation = -100;
                POSInit(lastO, lastSX, lastSY, lastLL, lastLH);
            }
        }
        paintBMP.setAlpha(255);
        // Removing before posting keeps at most one pending tick; each frame moves it to 100 ms
        // after that frame.
        TempColor.removeCallbacks(color);

        TempColor.postDelayed(color, 100);
        canvas.drawLine(lineStartFirst[0], lineStartFirst[1], lineEndFirst[0], lineEndFirst[1], paint3);
        if (displayType == DISPLAY_TYPE.KS4320)
            canvas.drawLine(lineStartSecond[0], lineStartSecond[1], lineEndSecond[0], lineEndSecond[1], paint3);
        Bitmap gaugePic = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.view_measure_gauge, gaugeHgPOS[2], gaugeHgPOS[3]);
        canvas.drawBitmap(gaugePic, gaugeHgPOS[0], gaugeHgPOS[1], paintBMP);

        // the gauge level wobbles around the current temperature
        if ((mgTemp == -100 && mgCount == 0) || ProductRef.matT2 == -100) {
            mgTemp = 0;
        } else if (mgCount <= 8) {
            mgTemp = (int) ProductRef.matT2;
        } else if (mgCount <= 16) {
            mgTemp = (int) ProductRef.matT2 - 10;
        } else if (mgCount <= 24) {
            mgTemp = (int) ProductRef.matT2;
        } else if (mgCount <= 32) {
            mgTemp = (int) ProductRef.matT2 + 10;
        } else if (mgCount <= 40) {
            mgTemp = (int) ProductRef.matT2;
        } else if (mgCount <= 48) {
            mgTemp = (int) ProductRef.matT2 - 10;
        } else if (mgCount <= 56) {
            mgTemp = (int) ProductRef.matT2;
        } else if (mgCount <= 64) {
            mgTemp = (int) ProductRef.matT2 + 10;
        } else
            mgCount = 0;
        mgCount++;
        if (mgTemp != 0) {
            // The bar's top offset is the fraction of the gauge height above the level. For
            // example, maxTemp 400, minTemp 200, mgTemp 350 and height 500 give an offset of 125,
            // so the bar is 375 tall.
            int hgMgTemp = maxTemp != minTemp ? (int) (((float) (maxTemp - mgTemp) / (maxTemp - minTemp)) * gaugeHgPOS[3]) : (int) (gaugeHgPOS[3] * 0.5f);
            // The bar is drawn only when mgTemp is above minTemp; otherwise the bitmap height
            // would be zero or negative.
            if (hgMgTemp < gaugeHgPOS[3]) {
                Bitmap bmphg = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.view_measure_hg, (int) hgwh[0], gaugeHgPOS[3] - hgMgTemp);
                canvas.drawBitmap(bmphg, (gaugeHgPOS[0] + gaugeHgPOS[2] / 2) - hgwh[0] / 2.0f, gaugeHgPOS[1] + hgMgTemp, paintBMP);
            }
        }
        // Temperature alarm takes priority over movement alarm, which takes priority over the
        // normal four-frame cycle.
        if (SharedPrefsUtil.isTempAbnormal) {
            Animation(R.drawable.status_abnormal_temp_1, R.drawable.status_abnormal_temp_2, 4);
        } else if (SharedPrefsUtil.isMoveAbnormal) {
            Animation(R.drawable.status_abnormal_move_1, R.drawable.status_abnormal_move_2, 4);
        } else {
            Animation(R.drawable.status_normal_1, R.drawable.status_normal_2, R.drawable.status_normal_3, R.drawable.status_normal_4, 4);
        }
        Bitmap bm = AsyncBitmapLoader.loadZoomDrawableByCatch(activity, babyStatus, breatheImg[0], breatheImg[1]);
        canvas.drawBitmap(bm, lcdPOS[0], lcdPOS[1], paintBMP);

        if (displayType == DISPLAY_TYPE.KS4320) {
            Animation(SharedPrefsUtil.humidityLevel, 4);
            bm = AsyncBitmapLoader.loadZoomDrawable(activity, humidityStatus, (int) (humiditySideLength), (int) (humiditySideLength));
            canvas.drawBitmap(bm, humidityOriginX, humidityOriginY, paintBMP);
        }

        // This local Paint shadows the paint field; it draws the bitmaps, the reference line and
        // the stub below.
        Paint paint = new Paint();
        paint.setTextSize(48);
        bm = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.mat_line_graph_y, (int) (lgSideLength * 0.06f), (int) lgSideLength);
        // The y-axis bitmap is 6% of a side wide and one side tall, drawn from the top of lgY.
        canvas.drawBitmap(bm, (int) (lgY[0] * multiplier), (int) lgY[3], paint);
        if (SharedPrefsUtil.LOWBAT) {
            bm = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.view_battery, 133, 80);
            canvas.drawBitmap(bm, (int) batteryX, (int) batteryY, paint);
        }
        // A bat of 0 or below draws no level icon. A bat of 60 picks view_battery_two.
        if (ProductRef.bat > 0) {
            if (ProductRef.bat >= 100) {
                batteryPower = R.drawable.view_battery_four;
            } else if (ProductRef.bat >= 75) {
                batteryPower = R.drawable.view_battery_three;
            } else if (ProductRef.bat >= 50) {
                batteryPower = R.drawable.view_battery_two;
            } else if (ProductRef.bat >= 25) {
                batteryPower = R.drawable.view_battery_one;
            } else {
                batteryPower = R.drawable.view_battery_empty;
            }
            bm = AsyncBitmapLoader.loadZoomDrawable(activity, batteryPower, 133, 80);
            canvas.drawBitmap(bm, (int) showBatteryX, (int) showBatteryY, paint);
        }
        Log.d("timer", "ProductRef.momisureUseTime: " + ProductRef.matUseTimeSec);
        Log.d("\u6642\u9593\u4f4d\u7f6e", "widthPixels: " + widthPixels + " heightPixels" + heightPixels);
        Log.d("\u6642\u9593\u4f4d\u7f6e", "showTimeX: " + showTimeX + " showTimeY" + showTimeY);

        // update the reference band around the standard temperature
        if (SharedPrefsUtil.AFT_TIME >= 21) {
            sprTemp = standardTemp + SharedPrefsUtil.sensitivity;
            smrTemp = standardTemp - SharedPrefsUtil.sensitivity;
        } else {
            if (standardTemp == -100) {
                standardTemp = (int) ProductRef.matT2;
                maxTemp = (int) (standardTemp + 100);
                sprTemp = standardTemp + SharedPrefsUtil.sensitivity;
                smrTemp = standardTemp - SharedPrefsUtil.sensitivity;
                minTemp = (int) (standardTemp - 100);
            } else if (ProductRef.matT2 > sprTemp || ProductRef.matT2 < smrTemp) {
                boolean isOverMax = ProductRef.matT2 > sprTemp,
                        isOverMin = ProductRef.matT2 < smrTemp;
                if (isOverMax) {
                    sprTemp = (int) ProductRef.matT2;
                } else if (isOverMin) {
                    smrTemp = (int) ProductRef.matT2;
                }
                resetItemPos(false);
            }
        }
        paint.setStrokeWidth(1);
        paint.setColor(isTwentyMinutes ? Color.WHITE : Color.YELLOW);
        canvas.drawLines(lgStandard, paint);
        // After a recycle step, points are recomputed once the slot before (recordCount +
        // recyclerCount) % 96 holds a temperature. For example, 48 + 10 checks slot 57. A sum that
        // is a multiple of 96 skips the check.
        if (recyclerIn && recordCount + recyclerCount != 0) {
            if ((recordCount + recyclerCount) % ALL_DATA_NUM > 0 && itemTemperature.get((recordCount + recyclerCount) % ALL_DATA_NUM - 1) != -100) {
                Log.v(TAG, " itemTemperature.get(recordCount + recyclerCount - 1) != -100s " + recyclerCount);
                recyclerIn = false;
                resetItemPos(false);
            }
        } else if (itemPosY.get(recordCount) == 0 && itemTemperature.get(recordCount) != -100) {
            Log.v(TAG, " itemTemperature.get(recordCount + recyclerCount - 1) != -100s " + recyclerCount);
            resetItemPos(false);
        }

        paint.setStrokeWidth(1);
        paint.setColor(isTwentyMinutes ? Color.WHITE : Color.YELLOW);
        canvas.drawLines(lgStandard, paint);
        paint.setStrokeWidth(lineStroke);   // line thickness of the graph
        // The shader is set on the local paint only; paint5 and paint6 draw the segments without
        // it.
        paint.setShader(new LinearGradient(lgOriginX, lgOriginY - lgSideLength, lgOriginX, lgOriginY, colorArray, colorZone, Shader.TileMode.CLAMP));
        // The very first recycled sample has no neighbour, so a short stub of side / 70 marks slot
        // 0.
        if (recordCount == 0 && recyclerCount == 1) {
            resetItemPos(false);
        }

        // Each segment runs from slot i to i + 1. It is skipped when the next slot is empty, when
        // both slots share an x at the record boundary, or when slot i is the newest, which keeps
        // the newest point unjoined to the slot after it.
        for (int i = 1; i < ALL_DATA_NUM - 1; i++) {
            if (recordCount == 0 && recyclerCount == 1) {
                canvas.drawLine(itemPosX.get(0), itemPosY.get(0), itemPosX.get(0) + lgSideLength / 7 * 0.1f, itemPosY.get(0), paint);
            }
            if (itemPosY.get(i + 1) != 0 &&
                    itemPosX.get(i).floatValue() != itemPosX.get(i + 1).floatValue() &&
                    i != (recordCount + recyclerCount) % ALL_DATA_NUM - 1) {
                // Record-zone segments use the full-width paint5; later slots use paint6 at half
                // width in a lighter colour.
                if (i < recordCount) {
                    canvas.drawLine(itemPosX.get(i) - 3, itemPosY.get(i),
                            itemPosX.get(i + 1), itemPosY.get(i + 1),
                            paint5);
                } else {
                    canvas.drawLine(itemPosX.get(i) - 3, itemPosY.get(i),
                            itemPosX.get(i + 1), itemPosY.get(i + 1),
                            paint6);
                }
            }
        }
    }

    private int wide_padding, high_padding;

    /**
     * The interval shrinks as records fill. For example, recordCount 48 gives 60000 / 48 = 1250.
     * recordCount must stay below 96, since long division by zero throws ArithmeticException.
     */
    public static long getRecyclerInTime() {
        return RECORD_IN_TIME / (ALL_DATA_NUM - recordCount);
    }

    private int[] dotted_line = new int[100], dotted_line2 = new int[100];

    private Runnable color = new Runnable() {
        @Override
        public void run() {
            // Steps of 10 from 255 hit 155 exactly after ten ticks, which is what lets these
            // equality checks reverse the direction.
            if (tempColor == 255) {
                changeColor = true;
            }
            if (tempColor == 155) {
                changeColor = false;
            }
            if (changeColor) {
                tempColor -= 10;
            } else {
                tempColor += 10;
            }
            // Reposts itself every 100 ms while the measure screen is shown; once it is left the
            // tick ends, and doDraw posts it again when the screen is drawn.
            TempColor.removeCallbacks(color);
            if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
                TempColor.postDelayed(color, 100);
        }
    };

    @Override
    public Rect startStopBtnRccts() {
        // Valid only after POSInit has filled stopBtnPOS with x, y, width and height.
        return new Rect(stopBtnPOS[0], stopBtnPOS[1], stopBtnPOS[0] + stopBtnPOS[2], stopBtnPOS[1] + stopBtnPOS[3]);
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger rosMS, Message msg) throws RemoteException {
        // msg.obj must be a Boolean; any other type throws ClassCastException and null fails on
        // unboxing. True does nothing, and false clears curPID and shows the unplug dialog.
        boolean pdRet = (boolean) msg.obj;

        if (pdRet == false) {
            ProductRef.curPID = PID.NULL;
            DialogSwitch.info(activity, POP.UNPLUG.ordinal());
        }

    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger rosMS, Message msg) throws RemoteException {

    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger rosMS, Message msg) throws RemoteException {

    }

    /**
     * The ordinal selects the first index of gaugeHgPos, lineStart_firstDefault,
     * lineEnd_firstDefault and lcdPos, so the constant order must match the row order of those
     * tables.
     */
    public enum DISPLAY_TYPE {
        KS4310,
        KS4320;
    }
}
