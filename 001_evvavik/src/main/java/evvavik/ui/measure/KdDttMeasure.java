/*
 * Drives a measurement page for a thermometer device: it decodes integer packets arriving in
 * Android Messages, moves a shared mode through the Mode states, and draws the page for the
 * current mode on each doDraw call. Mode, the displayed text mLcdStr, the low-battery flag and the
 * timeout Handler are static, so they outlive any single instance and a newly built page resumes
 * the last state. dataEncoderFunction is the entry for device data: it re-arms a 5-second timeout,
 * picks a mode from the packet's first value, stores decoded readings in ProductRef and shows
 * error dialogs. POSInit must run before drawing so the scaled positions exist, and paintInit sets
 * the text paints the draw methods use.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.evvavik.dev.R;

import java.util.Arrays;
import java.util.Date;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.POP;

public class KdDttMeasure extends MeasurePage
{
    private static String TAG = KdDttMeasure.class.getSimpleName();

    /**
     * Delay in milliseconds for postDelayed of mTimeoutRunnable; each incoming packet or audio
     * error pushes the timeout back by this amount.
     */
    private static long TIMEOUT_PERIOD = 5000;

    /**
     * Page origin and size per row; every other position table below is an offset added to pos[0]
     * and pos[1] at draw time, and four-entry tables give width and height in entries 2 and 3.
     */
    private static final int[][] POS = { { 0, 172, 480, 542 }, { 90, 72, 620, 408 } };

    private static final int[][] IC_HOURGLASS_POS = { { 109, 50, 263, 443 },
            { 211, 38, 198, 333 } };

    private static final int[][] IC_TEMPLE_POS = { { 50, 171, 228, 200 },
            { 100, 104, 228, 200 } };

    private static final int[][] IC_ARROW_POS = { { 250, 180, 96, 80 },
            { 300, 110, 96, 80 } };

    private static final int[][] IC_SMALL_TEMPLE_POS = { { 16, 10, 114, 100 },
            { 18, 16, 114, 100 } };


    /**
     * Two-entry tables are text anchor points, also offset from the page origin.
     */
    private static final int[][] VALUE_POS = { { 470, 348 }, { 500, 388 }};

    private static final int[][] UNIT_POS = { { 470, 528 }, { 600, 388 }};
    
    private static final int[][] BG_DIALOG_POS = { { 15, 100, 450, 342 }, { 85, 33, 450, 342 } };

	private static final int[][] DIALOG_MSG_POS = { { 240, 240 }, { 310, 170 } };
	
	private static final int[][] DIALOG_OK_POS = { { 240, 420 }, { 310, 350 } };

	//battery
    private static final int[][]  IC_BATTERY_POS ={{397,34,67,42},{535,37,67,42}};

    /**
     * Scaled copies that start as zeros until POSInit replaces them with scalePos results.
     */
    private int[] pos = new int[4];

    private int[] icHourglassPos = new int[4];
    private int[] icTemplePos = new int[4];
    private int[] icArrowPos = new int[4];

    private int[] valuePos = new int[2];
    private int[] unitPos = new int[2];

    private int[] icSmallTemplePos = new int[4];

    private int[] bgDialogPos = new int[4];

    private int[] dialogMsgPos = new int[2];

    private int[] dialogOkPos = new int[2];

    private int[] icBatteryPos = new int[4];

    private static Paint paint = new Paint();

    private static TextPaint valuePaint = new TextPaint();

    private static TextPaint dialogMsgPaint = new TextPaint();

    private static TextPaint dialogOkPaint = new TextPaint();

    private float mTextSize;
    /**
     * Frame counter advanced once per doDraw; animations pick frames with mCount % 8 or mCount %
     * 2, so the rate of doDraw calls sets the animation speed.
     */
    private static int mCount = 0;

    /**
     * Static, so the mode persists across page instances; setMode is its only writer.
     */
    private static Mode mMode = Mode.DTT_NULL;

    private static boolean isLowBattery;

    private static boolean isOverMode;

    /**
     * In DTT_WAIT and DTT_OVER a null value means the placeholder or the reading kept in
     * ProductRef is drawn; a non-null value is drawn in place of the reading.
     */
    private static String mLcdStr;

    /**
     * Set true by every packet with data and false once a result is stored.
     */
    private static boolean DttisRunning = false;
 
    public enum Mode {
        DTT_NULL, DTT_CLOSE, DTT_WAIT, DTT_IDLE, DTT_RUNNING, DTT_OVER
    }
 

    /**
     * Changes the shared mode, then updates the derived flag and, when doFunc is true, queues the
     * function-button refresh for the new mode.
     */
    public static void setMode(Mode mode, boolean doFunc) {
    	Log.v(TAG, "setMode " + mode);
    	mMode = mode;
        setParam();
        if (doFunc)
            setFuncBtn();
    }

    /**
     * isOverMode is true only in DTT_OVER; DTT_WAIT falls to default and leaves the flag at its
     * previous value.
     */
    public static void setParam() {
        switch (getMode()) {
        case DTT_NULL:
            isOverMode = false;
            break;
        case DTT_OVER:
            isOverMode = true;
            break;
        case DTT_CLOSE:
        case DTT_IDLE:
        case DTT_RUNNING:
            isOverMode = false;
            break;
        default:
            break;
        }
    }

    /**
     * Status 1 is sent only in DTT_OVER with mLcdStr null, which dataEncoderFunction sets after
     * storing a valid reading; error paths set mLcdStr to "" or "--.-" and so keep status 0.
     */
    public static void setFuncBtn() {
        // the function buttons are only enabled once a result is shown
        switch (getMode()) {
        case DTT_NULL:
        default:
            setFuncBtn(0);
            break;
        case DTT_CLOSE:
        case DTT_WAIT:
        case DTT_IDLE:
        case DTT_RUNNING:
            setFuncBtn(0);
            break;
        case DTT_OVER:
            setFuncBtn((mLcdStr == null) ? 1 : 0);
            break;
        }
    }
    
    public static Mode getMode() {
        return mMode;
    }

    /**
     * Cancels the timeout queued by an earlier page on the shared static handler before replacing
     * it, so the earlier chain stops; the new Handler binds to the looper of the constructing
     * thread.
     */
    public KdDttMeasure(Context context)
    {
        super(context);
        this.context = context;
        if (mHandler != null)
            mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler = new Handler();
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_PERIOD);
    }

    @Override
    public void POSInit(int deviceIndex, float hRatio, float vRatio, int left,
            int top)
    {
        // Base text size of 25 sp converted to pixels for this display; paintInit multiplies it by
        // 6 for the reading.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) (25), mContext.getResources().getDisplayMetrics());

        // Each table has two rows; scalePos receives deviceIndex plus the horizontal and vertical
        // ratios and returns the scaled row used at draw time.
        pos = scalePos(POS, deviceIndex, hRatio, vRatio);
        icHourglassPos = scalePos(IC_HOURGLASS_POS, deviceIndex, hRatio,
                vRatio);
        icTemplePos = scalePos(IC_TEMPLE_POS, deviceIndex, hRatio, vRatio);
        icArrowPos = scalePos(IC_ARROW_POS, deviceIndex, hRatio, vRatio);

        valuePos = scalePos(VALUE_POS, deviceIndex, hRatio, vRatio);
        unitPos = scalePos(UNIT_POS, deviceIndex, hRatio, vRatio);

        icSmallTemplePos = scalePos(IC_SMALL_TEMPLE_POS, deviceIndex, hRatio,
                vRatio);

        bgDialogPos = scalePos(BG_DIALOG_POS, deviceIndex, hRatio, vRatio);

        dialogMsgPos = scalePos(DIALOG_MSG_POS, deviceIndex, hRatio, vRatio);

        dialogOkPos = scalePos(DIALOG_OK_POS, deviceIndex, hRatio, vRatio);
        
        icBatteryPos = scalePos(IC_BATTERY_POS, deviceIndex, hRatio, vRatio);
        // Re-applies the button status and flag for the static mode, which an earlier page may
        // have set.
        setFuncBtn();
        setParam();

    }

    @Override
    public void paintInit(Typeface typeface)
    {
        // Right alignment makes the reading end at the valuePos x coordinate, so readings of
        // different widths keep the same right edge.
        valuePaint.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
        valuePaint.setAntiAlias(true);
        valuePaint.setTypeface(typeface);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        valuePaint.setTextSize(6 * mTextSize);

        // A new TextPaint replaces the static one on each call, so earlier settings on it are
        // dropped; this paint keeps the default typeface.
        dialogMsgPaint = new TextPaint();
        dialogMsgPaint.setAntiAlias(true);
        dialogMsgPaint.setTextAlign(Paint.Align.CENTER);
        dialogMsgPaint.setTextSize(mTextSize);

        dialogOkPaint = new TextPaint();
        dialogOkPaint.setAntiAlias(true);
        dialogOkPaint.setTextAlign(Paint.Align.CENTER);
        dialogOkPaint.setTextSize(mTextSize);
        dialogOkPaint.setTypeface(typeface);
    }

    @Override
    public void doDraw(Activity activity, Canvas canvas)
    {
        // The battery icon is drawn before the mode content, so later drawing can overlap it.
        if (isLowBattery)
        {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity,
                    R.drawable.view_battery, icBatteryPos[2], icBatteryPos[3]),
                    pos[0] + icBatteryPos[0], pos[1] + icBatteryPos[1], paint);
        }
        switch (getMode())
        {
        case DTT_NULL:
            break;
        case DTT_CLOSE:
            doDrawClose(activity, canvas);
            break;
        case DTT_WAIT:
            doDrawHourglass(activity, canvas);
            break;
        case DTT_IDLE:
            doDrawIdle(activity, canvas);
            break;
        case DTT_RUNNING:
            doDrawRunning(activity, canvas);
            break;
        case DTT_OVER:
            doDrawOver(activity, canvas);
            break;
        }
        // Wraps to 0 instead of overflowing to a negative value, which would make mCount % 8
        // negative and hit the default return in the animation switches.
        mCount = (mCount < Integer.MAX_VALUE) ? mCount + 1 : 0;

    }
 
    public void doDrawClose(Activity activity, Canvas canvas)
    {
        canvas.drawBitmap(
                AsyncBitmapLoader.loadZoomDrawable(activity,
                        R.drawable.bg_dialog, bgDialogPos[2], bgDialogPos[3]),
                pos[0] + bgDialogPos[0], pos[1] + bgDialogPos[1], paint);

        canvas.drawText("<", pos[0] + dialogOkPos[0], pos[1] + dialogOkPos[1],
                dialogOkPaint);
        // Wraps the message inside a width of bgDialogPos[3] pixels with single line spacing.
        StaticLayout sl = new StaticLayout(
                "Please turn on the temple thermometer.", dialogMsgPaint,
                bgDialogPos[3], Layout.Alignment.ALIGN_NORMAL, (float) 1.00000000, 0,
                false);
        // StaticLayout draws at the canvas origin, so the canvas is moved to the message anchor
        // first.
        canvas.translate(pos[0] + dialogMsgPos[0], pos[1] + dialogMsgPos[1]);
        sl.draw(canvas);
    }

    public void doDrawHourglass(Activity activity, Canvas canvas)
    {

        int drawableId;
        // Eight-frame hourglass cycle starting at frame a4; with mCount 13, 13 % 8 = 5 selects
        // ic_hourglass_a1.
        switch (mCount % 8)
        {
        case 0:
            drawableId = R.drawable.ic_hourglass_a4;
            break;
        case 1:
            drawableId = R.drawable.ic_hourglass_a5;
            break;
        case 2:
            drawableId = R.drawable.ic_hourglass_a6;
            break;
        case 3:
            drawableId = R.drawable.ic_hourglass_a7;
            break;
        case 4:
            drawableId = R.drawable.ic_hourglass_a;
            break;
        case 5:
            drawableId = R.drawable.ic_hourglass_a1;
            break;
        case 6:
            drawableId = R.drawable.ic_hourglass_a2;
            break;
        case 7:
            drawableId = R.drawable.ic_hourglass_a3;
            break;
        default:
            return;
        }
        // Drawn at the small icon position but 1.5 times as tall, e.g. a scaled height of 100
        // gives 150.
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity,
                drawableId, icSmallTemplePos[2], icSmallTemplePos[3] * 3 / 2),
                pos[0] + icSmallTemplePos[0], pos[1] + icSmallTemplePos[1],
                paint);
        if (mLcdStr == null)
        {
            canvas.drawText("--.-", pos[0] + valuePos[0],
                    pos[1] + valuePos[1], valuePaint);
            // The unit symbol follows ProductRef.Scale, which switchScaleOcl toggles.
            canvas.drawText(ProductRef.Scale ? "#" : "$"
                    , pos[0] + unitPos[0], pos[1] + unitPos[1],
                    valuePaint);
        }
        else
        {
            canvas.drawText(mLcdStr, pos[0] + valuePos[0], pos[1]
                    + valuePos[1], valuePaint);
        }
    }

    public void doDrawIdle(Activity activity, Canvas canvas)
    {
        int drawableId;

        canvas.drawBitmap(
                AsyncBitmapLoader.loadZoomDrawable(activity,
                        R.drawable.ic_temple, icSmallTemplePos[2],
                        icSmallTemplePos[3]), pos[0] + icSmallTemplePos[0],
                pos[1] + icSmallTemplePos[1], paint);
        
        canvas.drawText("--.-", pos[0] + valuePos[0], pos[1]
                + valuePos[1], valuePaint);
        canvas.drawText(ProductRef.Scale ? "#" : "$", pos[0] + unitPos[0],
                pos[1] + unitPos[1], valuePaint);

        // Rotates the canvas 180 degrees about a point near the arrow, so the arrow bitmap below
        // appears flipped.
        canvas.rotate(180, pos[0] + icArrowPos[0] - icArrowPos[2] / 4, pos[1]
                + icArrowPos[1] / 4);

        // Even frames draw the arrow half its width further left than odd frames, so it appears to
        // step back and forth; it is drawn at two thirds size, e.g. a scaled width of 96 gives 64.
        switch (mCount % 2)
        {
        case 0:
            drawableId = R.drawable.function_next;
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity,
                    drawableId, icArrowPos[2] / 3 * 2, icArrowPos[3] / 3 * 2),
                    pos[0] + icArrowPos[0] - icArrowPos[2] / 2, pos[1], paint);
            break;
        case 1:
            drawableId = R.drawable.function_next;
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity,
                    drawableId, icArrowPos[2] / 3 * 2, icArrowPos[3] / 3 * 2),
                    pos[0] + icArrowPos[0], pos[1], paint);
            break;
        default:
            return;
        }
    }

    public void doDrawRunning(Activity activity, Canvas canvas)
    {
        canvas.drawBitmap(
                AsyncBitmapLoader.loadZoomDrawable(activity,
                        R.drawable.ic_temple, icSmallTemplePos[2],
                        icSmallTemplePos[3]), pos[0] + icSmallTemplePos[0],
                pos[1] + icSmallTemplePos[1], paint);
        // The placeholder shows only on odd frames, so it blinks while running.
        if (mCount % 2 == 1)
            canvas.drawText("--.-", pos[0] + valuePos[0], pos[1]
                    + valuePos[1], valuePaint);
        // Shows the contact error once after the ErrMessage deadline set by a 0x53 packet has
        // passed with no reading text; clearing showErr stops it repeating on later frames.
        if ((mLcdStr == null & (System.currentTimeMillis() >= ErrMessage) & (showErr==1)))
        {
        	showErr=0;
        	showErrDialog("Error Message", "There seems to be bad contact,please re-connect.");
        }
        canvas.drawText(ProductRef.Scale ? "#" : "$", pos[0] + unitPos[0],
                pos[1] + unitPos[1], valuePaint);
    }

    public void doDrawOver(Activity activity, Canvas canvas)
    {
        int drawableId;
        switch (mCount % 8)
        {
        case 0:
            drawableId = R.drawable.ic_hourglass_a4;
            break;
        case 1:
            drawableId = R.drawable.ic_hourglass_a5;
            break;
        case 2:
            drawableId = R.drawable.ic_hourglass_a6;
            break;
        case 3:
            drawableId = R.drawable.ic_hourglass_a7;
            break;
        case 4:
            drawableId = R.drawable.ic_hourglass_a;
            break;
        case 5:
            drawableId = R.drawable.ic_hourglass_a1;
            break;
        case 6:
            drawableId = R.drawable.ic_hourglass_a2;
            break;
        case 7:
            drawableId = R.drawable.ic_hourglass_a3;
            break;
        default:
            return;
        }
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity,
                drawableId, icSmallTemplePos[2], icSmallTemplePos[3] * 3 / 2),
                pos[0] + icSmallTemplePos[0], pos[1] + icSmallTemplePos[1],
                paint);
        if (mLcdStr == null)
        {
            String s = "";
            // With Scale set the value in ProductRef.Systolic is shown, else ProductRef.Diastolic;
            // both hold tenths, e.g. 365 prints as "36.5" and 977 as "97.7", and values outside
            // 350..420 or 950..1076 print " L/ " or " H/ ".
            if (ProductRef.Scale)
            {
                if (ProductRef.Systolic < 350)
                    s = " L/ ";
                else if (ProductRef.Systolic > 420)
                    s = " H/ ";
                else
                    s = String.format("%3.1f",
                            (double) ProductRef.Systolic / 10);
            }
            else
            {
                if (ProductRef.Diastolic < 950)
                    s = " L/ ";
                else if (ProductRef.Diastolic > 1076)
                    s = " H/ ";
                else
                    s = String.format("%4.1f",
                            (double) ProductRef.Diastolic / 10);
            }
            canvas.drawText(s, pos[0] + valuePos[0], pos[1] + valuePos[1],
                    valuePaint);
            canvas.drawText(ProductRef.Scale ? "#" : "$", pos[0]
                    + unitPos[0], pos[1] + unitPos[1], valuePaint);
        }
        else
            canvas.drawText(mLcdStr, pos[0] + valuePos[0], pos[1]
                    + valuePos[1], valuePaint);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity,
            Messenger messenger, Message msg) throws RemoteException
    {
        int[] recData;
        String s;
        int p;
        int Value;
        // Returns before re-arming the timeout, so messages without data do not count as activity.
        if (msg.getData() == null)
        {
            System.out.println("msg.getData() == null");
            return;
        }
        recData = msg.getData().getIntArray("recData");
        if (recData == null)
        {
            System.out.println("recData == null || recData.length != 9");
            return;
        }
        System.out.println("rob recData:" + Arrays.toString(recData));

        // Any packet with data restarts the 5-second timeout.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_PERIOD);

        // Every packet first passes through DTT_RUNNING to DTT_IDLE, each with a button refresh,
        // so a packet matching no later branch leaves the page idle.
        DttisRunning = true;
        setMode(Mode.DTT_RUNNING, true);
        setMode(Mode.DTT_IDLE, true);
        
        // 0x55 packets carry an error code in recData[3]; codes 1 to 4 show a dialog, set mLcdStr
        // to "" so no reading is drawn and buttons stay at status 0, and return before the battery
        // flag is updated. Other codes fall through to the checks below.
        if (recData[0] == 0x55)// error
        {
            if (recData[3] == 0x01)											//(Er.1)
            {       
	            mLcdStr="";													                       
	            showErrDialog("Error Message(Er.1)","The room temperature was outside the operating range.\n Keep it at room temperature for 30 minutes before using.");
                setMode(Mode.DTT_OVER, true);
                return;
            }
	        if (recData[3] == 0x02)											//(Er.2)
	        {   
	            mLcdStr="";
	            showErrDialog("Error Message(Er.2)","Poor contact, please measure again.");														
	            setMode(Mode.DTT_OVER, true);
	            return;
	        }
	        if (recData[3] == 0x03)											//(Er.3)
	        {   
	            mLcdStr="";
	            showErrDialog("Error Message(Er.3)","The thermometer is no function, please contact distributor.");
	            setMode(Mode.DTT_OVER, true);
	            return;
	        }
	        if (recData[3] == 0x04)											//(Er.4)
	        {   
	            mLcdStr="";
	            showLowBetteryDialog();
	            setMode(Mode.DTT_OVER, true);
	            return;
	        }
        }
        // 0x52 packets carry a reading in recData[3] as the high byte and recData[2] as the low
        // byte; a zero high byte is ignored.
        if (recData[0] == 0x52)// result
        {
            if (recData[3] != 0)
            {
                s = "";
                s += Integer.toHexString(recData[3]);
                s += Integer.toHexString(recData[2]);
                // Hex text of the two bytes is parsed back as one number, with the low byte padded
                // to two digits when below 0x10. E.g. 0x0E and 0x42 give "e42" = 3650, while 0x0E
                // and 0x05 give "e05" = 3589 rather than "e5" = 229.
                Value = Integer.parseInt(recData[2] < 0x10 ? Integer
                        .toHexString(recData[3]) + "0"
                        + Integer.toHexString(recData[2])
                        : s, 16);
                int r, th, h, t;
                // t, h and th become the thousands, hundreds and tens digits of Value, rounded on
                // its ones digit, and p is r = Value * 9 / 5 + 3200 rounded to a tenth of its
                // size. E.g. Value 3650 gives digits 3, 6, 5 and r = 9770, so p = 977.
                if (ProductRef.Scale)
                {
                    r = Value * 9 / 5 + 320 * 10;
                    p = r % 10 >= 5 ? r / 10 + 1 : r / 10;
                    t = Value / 1000;
                    h = Value % 1000 / 100;
                    th = Value % 100 / 10;
                    // Rounding carry, e.g. Value 3696 gives digits 3, 6, 9; the 9 rolls over to 0
                    // and h becomes 7, giving 3, 7, 0.
                    if (Value % 10 >= 5)
                    {
                        th++;
                        if (th == 10)
                        {
                            th = 0;
                            h++;
                            if (h == 10)
                            {
                                h = 0;
                                t++;
                            }
                        }
                    }
                }
                else
                {
                    // The roles swap: p is Value rounded to a tenth of its size and the digits
                    // come from r. E.g. Value 3650 gives p = 365, and r = 9770 gives digits 9, 7,
                    // 7.
                    p = Value % 10 >= 5 ? Value / 10 + 1 : Value / 10;
                    r = Value * 9 / 5 + 320 * 10;
                    t = r / 1000;
                    h = r % 1000 / 100;
                    th = r % 100 / 10;
                    if (r % 10 >= 5)
                    {
                        th++;
                        if (th == 10)
                        {
                            th = 0;
                            h++;
                            if (h == 10)
                            {
                                h = 0;
                                t++;
                            }
                        }
                    }
                }
                // The fourth argument 20 matches no case in lcdCharTable and adds nothing, so s
                // holds the three digits, e.g. "365"; a carry that lifts t to 10 yields "10" and
                // still passes the digit check.
                s = getLcdStr(t, h, th, 20);
                // Only an all-digit string is stored; "^\\d+$" rejects an empty s.
                if (s.matches("^\\d+$"))
                {
                    SharedPrefsUtil.putValue(ProductRef.cur_activity, "kdunit",
                            ProductRef.Scale);
                    // The digit string goes into the field matching the current Scale and p into
                    // the other, e.g. Scale true with Value 3650 stores Systolic 365 and Diastolic
                    // 977.
                    if (ProductRef.Scale)
                    {
                        ProductRef.Systolic = Integer.valueOf(s);
                        ProductRef.Diastolic = p;
                    }
                    else
                    {
                        ProductRef.Diastolic = Integer.valueOf(s);
                        ProductRef.Systolic = p;
                    }
                    // Clearing mLcdStr makes doDrawOver show the stored values and lets setFuncBtn
                    // pass status 1.
                    mLcdStr = null;
                    new SaveResult(activity).withDate(new Date());
                    try
                    {
                        System.out.println("語音");
                        new SpeakVoice(activity).send(messenger,
                                STATUS.VOICE_RESULT);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    DttisRunning = false;
                    setMode(Mode.DTT_OVER, true);
                }
            }
        }
        // These checks run after the result branch, and each later match overrides the mode set
        // before it.
        if (recData[0] == 0x50)
        {
        	setMode(Mode.DTT_IDLE, true);
        }
        if (recData[0] == 0x51)
        {
        	setMode(Mode.DTT_WAIT, true);
        }
        // A 0x53 packet with recData[1] zero arms the running-state error dialog with a deadline 8
        // seconds ahead.
        if (recData[0] == 0x53)
        {
            if (recData[1] == 0)
            {
                ErrMessage = System.currentTimeMillis() + 8000;
                showErr = 1;
                mLcdStr = null;
                setMode(Mode.DTT_RUNNING, true);
            }
        }
        // Runs after all packet branches, so an unplugged headset overrides any mode chosen above
        // with DTT_OVER and the "--.-" text.
        if (ProductRef.headsetPlugged == false | recData[0] == 0x5F)
        {
            MyDialog.cancel();
            mLcdStr = "--.-";
	    	showErrDialog(" ", "Please turn on the temple thermometer.");
            setMode(Mode.DTT_OVER, true);
        }
        // Low battery when the low two bits of recData[6] are 1 or 2, e.g. 0x05 gives 1 and sets
        // the flag, while 0x03 gives 3 and clears it.
        isLowBattery = (recData[6] & 0x3) == 0x01
                || (recData[6] & 0x3) == 0x02;
    }
    private int lcdCheck1, lcdCheck2, lcdCheck3, lcdCheck4;
	private Handler handler = new Handler();
	/**
	 * Wall-clock time in milliseconds after which doDrawRunning may show its contact error.
	 */
	long ErrMessage = 0;
	/**
	 * 1 arms that error dialog and 0 disarms it.
	 */
	int showErr = 0;
	private int hideHourglassCount = 0;
	private int enterWaitCount = 0;
    private Runnable ErrM = new Runnable() {
		@Override
		public void run() {
	}
    };
    
	
	/**
	 * Set in the constructor; the dialog helpers cast it to EvvaVikActivity.
	 */
	Context context;
    @Override
    public void audioErrFunction(EvvaVikActivity activity, Messenger messenger, Message msg)
    {
    	// Audio errors also restart the timeout, like incoming packets.
    	super.audioErrFunction(activity, messenger, msg);
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_PERIOD);
    	
    }
    
    /**
     * Joins the table text of four codes; codes outside 0 to 19 give "", so e.g. (3, 6, 5, 20)
     * gives "365".
     */
    public String getLcdStr(int i1, int i2, int i3, int i4)
    {
        return lcdCharTable(i1) + lcdCharTable(i2) + lcdCharTable(i3)
                + lcdCharTable(i4);
    }

    /**
     * Codes 0 to 9 map to their digit, 10 maps to the two-character "10", 11 to 19 map to single
     * letters, and any other code returns the empty string.
     */
    public String lcdCharTable(int ch)
    {
        String r = "";
        switch (ch)
        {
        case 0:
            r = "0";
            break;
        case 1:
            r = "1";
            break;
        case 2:
            r = "2";
            break;
        case 3:
            r = "3";
            break;
        case 4:
            r = "4";
            break;
        case 5:
            r = "5";
            break;
        case 6:
            r = "6";
            break;
        case 7:
            r = "7";
            break;
        case 8:
            r = "8";
            break;
        case 9:
            r = "9";
            break;
        case 10:
            r = "10";
            break;
        case 11:
            r = "C";
            break;
        case 12:
            r = "d";
            break;
        case 13:
            r = "E";
            break;
        case 14:
            r = "F";
            break;
        case 15:
            r = "H";
            break;
        case 16:
            r = "L";
            break;
        case 17:
            r = "n";
            break;
        case 18:
            r = "o";
            break;
        case 19:
            r = "r";
            break;
        }
        return r;
    }

    /**
     * Shared by all instances; each constructor replaces it and setFuncBtn posts button changes to
     * it, so button updates made before the first page is built are dropped.
     */
    private static Handler mHandler;
    private static Handler mHandlerErrMessage;

    /**
     * Steps the mode one state forward in enum order on each click, wrapping from DTT_OVER back to
     * DTT_NULL.
     */
    private static View.OnClickListener debug = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (getMode()) {
            case DTT_NULL:
                setMode(Mode.DTT_CLOSE, true);
                break;
            case DTT_CLOSE:
                setMode(Mode.DTT_WAIT, true);
                break;
            case DTT_WAIT:
                setMode(Mode.DTT_IDLE, true);
                break;
            case DTT_IDLE:
                setMode(Mode.DTT_RUNNING, true);
                break;
            case DTT_RUNNING:
                setMode(Mode.DTT_OVER, true);
                break;
            case DTT_OVER:
                setMode(Mode.DTT_NULL, true);
                break;
            }
        }
    };

    /**
     * Runs 5 seconds after the last packet or audio error. It does nothing off the measure screen
     * or while not resumed; with the headset unplugged in DTT_OVER and a stored result it reposts
     * itself every 5 seconds; in any other case it ends without reposting, so the chain waits for
     * the next packet.
     */
    private static Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            if (SCREEN_TYPE.MEASURE.ordinal() != ProductRef.screen_type
                    || !ProductRef.isResumed) {
    			return;
    		}
            if (!ProductRef.headsetPlugged && Mode.DTT_OVER == getMode() && mLcdStr == null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
                mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_PERIOD);
                return;
            }
            if (!ProductRef.VoiceTaskStop)
                return;
        }
    };

    /**
     * Posts to mHandler so the three buttons change on the handler's thread; button 2 also gets
     * the unit-switch listener, while buttons 3 and 4 get only the status.
     */
    private static void setFuncBtn(final int funcStatus) {
        if (mHandler == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FuncBtnHandler.setBtn(2,
                        R.drawable.function_scale, funcStatus, switchScaleOcl);
                FuncBtnHandler.setBtn(3,
                        R.drawable.function_email_send, funcStatus);
                FuncBtnHandler.setBtn(4,
                        R.drawable.function_sms_send, funcStatus);
            }
        });
    }

    private static View.OnClickListener switchScaleOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the unit flag and saves it under "kdunit", the same key written when a result
            // is stored; the draw methods pick up the new symbol on the next frame.
            ProductRef.Scale = !ProductRef.Scale;
            SharedPrefsUtil.putValue(ProductRef.cur_activity, "kdunit",
                    ProductRef.Scale);					
        }
    };
    
    /**
     * Cancels any open dialog first so that only one dialog shows. context must be an
     * EvvaVikActivity.
     */
    private void showErrDialog(String title , String msg) {
    	MyDialog.cancel();
        DialogSwitch.info((EvvaVikActivity) context, POP.INTERNET_ERR.ordinal());
	    MyDialog.typeTxt.setText(title);
	    MyDialog.msgTxt.setText(msg);
    }
    /**
     * Closes any open dialog, then shows the low-battery popup; used for error code 4.
     */
    private void showLowBetteryDialog() {
    	MyDialog.cancel();
        DialogSwitch.info((EvvaVikActivity) context, POP.LOW_BETTERY.ordinal());
    }
}
