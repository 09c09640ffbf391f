/*
 * Lays out and draws one measurement screen on an Android Canvas, and forwards device messages to
 * KiFunc. POSInit scales fixed layout tables into static position arrays, and paintInit then
 * builds the text paints from the sizes it computed, so POSInit must run first. doDraw reads KiRef
 * mode, KiFunc state and ProductRef flags each frame. It draws either the idle view (start button
 * plus a small reading) or the measuring view (a large reading). The Rect getters return touch
 * areas from the same arrays the drawing uses. All layout and paint state is static, so every
 * instance shares it.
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

import com.evvavik.dev.R;

import evvavik.CMD_STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KiMeasure extends MeasurePage{
	public KiMeasure(Context context) {
		super(context);
	}
	
	/**
	 * Scaled measure button as x, y, width, height; x and y are the top-left corner, worked out
	 * from a centre point in the table.
	 */
	private static int[] mainMeasurePOS = new int[4];

	/**
	 * Text sizes for the large and small readouts, set by POSInit from txtSize and txtSmSize.
	 */
	private static int resutlTextSize,resutlSmTextSize;
	
	private static int[] resutlPOS = new int[2];
	
	private static int[] resutlUnitPOS = new int[2];
	
	private static int[] typeIconPOS = new int[4];
	
	private static int[] resutlSmPOS = new int[2];

	private static int[] SMSPOS = new int[4];

	private static int[] EMAILPOS = new int[4];

	private static int[] SPEAKPOS = new int[4];

	private static int[] BETTARYPOS = new int[4];
	
	/**
	 * Each table has two rows chosen by the lCD argument of POSInit, holding unscaled x, y, width,
	 * height.
	 */
	private static int[][] EMAILPos = {{296,200,72,63},{108,321,72,63}};

	private static int[][] SMSPos = {{388,200,72,63},{108,399,72,63}};
	
	private static int[][] bettaryPos = {{270,500,300,150},{500,250,300,150}};
	
	private static int[][] speakPos = {{20,640,72,63},{620,90,72,63}};

	/**
	 * Unscaled x, y pairs; because the text paints are right-aligned, x is where the text ends.
	 */
	private static final int[][] resutlPos = {{470,520},{590,460}};

	private static final int[][] resutlUnitPos = {{470,700},{690,460}};

	private static final int[][] typeIconPos = {{16,192,125,113},{108,88,123,113}};
	
	private static final int[][] mainMeasurPos = {{240,440,184,160},{400,280,184,160}};

	private static final int[][] resutlSmPos = {{470,700},{690,460}};
	
	private static Paint paintLCD = new Paint(); 
	
	private static Paint paintSmallLCD = new Paint(); 
	
	private static Paint paintIcon = new Paint(); 
	
	private static Paint paintMeasure = new Paint(); 
	
	private static final int txtSize = 250;
	
	private static final int txtSmSize = 120;
	
	/**
	 * Advanced once per doDraw; the placeholder is drawn only on odd counts, so it appears on
	 * every other frame.
	 */
	private static int count = 0;
	
	@Override
	public void POSInit(int lCD,float TEMPERFontSizeRatio,float TEMPERIconRatio,
			int height,int width) {
		// The button uses the smaller of the two ratios for both sides so it keeps its shape; with
		// ratios 1.5 and 1.0, r is 1.0 and the lCD 0 button stays 184 by 160.
		float r = (TEMPERFontSizeRatio < TEMPERIconRatio)?TEMPERFontSizeRatio:TEMPERIconRatio;
		
		mainMeasurePOS[2] = (int)(mainMeasurPos[lCD][2] * r);
		mainMeasurePOS[3] = (int)(mainMeasurPos[lCD][3] * r);
		// The table holds the centre, so half the scaled size is subtracted; with lCD 0, ratios
		// 1.5 and 1.0: x = 240*1.5 - 92 = 268, y = 440 - 80 = 360.
		mainMeasurePOS[0] = (int)(mainMeasurPos[lCD][0] * TEMPERFontSizeRatio) - mainMeasurePOS[2]/2;//填主介面圖片的圓心
		mainMeasurePOS[1] = (int)(mainMeasurPos[lCD][1] * TEMPERIconRatio) - mainMeasurePOS[3]/2;//填主介面圖片的圓心
		
		resutlPOS[0] = (int)(resutlPos[lCD][0] * TEMPERFontSizeRatio);
		resutlPOS[1] = (int)(resutlPos[lCD][1] * TEMPERIconRatio);
		
		resutlUnitPOS[0] = (int)(resutlUnitPos[lCD][0] * TEMPERFontSizeRatio);
		resutlUnitPOS[1] = (int)(resutlUnitPos[lCD][1] * TEMPERIconRatio);

		// Text sizes follow only the font ratio, for example 250 * 1.5 = 375.
		resutlTextSize = (int)(txtSize * TEMPERFontSizeRatio);
		resutlSmTextSize = (int)(txtSmSize * TEMPERFontSizeRatio);
		
		typeIconPOS[0] = (int)(typeIconPos[lCD][0] * TEMPERFontSizeRatio);
		typeIconPOS[1] = (int)(typeIconPos[lCD][1] * TEMPERIconRatio);
		typeIconPOS[2] = (int)(typeIconPos[lCD][2] * TEMPERFontSizeRatio);
		typeIconPOS[3] = (int)(typeIconPos[lCD][3] * TEMPERIconRatio);
		
		resutlSmPOS[0] = (int)(resutlSmPos[lCD][0] * TEMPERFontSizeRatio);
		resutlSmPOS[1] = (int)(resutlSmPos[lCD][1] * TEMPERIconRatio);

		SMSPOS[0] = (int)(SMSPos[lCD][0] * TEMPERFontSizeRatio);
		SMSPOS[1] = (int)(SMSPos[lCD][1] * TEMPERIconRatio);
		// Ten pixels are added after scaling, and both the drawn bitmap and smsBtnRccts use the
		// enlarged size.
		SMSPOS[2] = (int)(SMSPos[lCD][2] * TEMPERFontSizeRatio) + 10;
		SMSPOS[3] = (int)(SMSPos[lCD][3] * TEMPERIconRatio) + 10;

		EMAILPOS[0] = (int)(EMAILPos[lCD][0] * TEMPERFontSizeRatio);
		EMAILPOS[1] = (int)(EMAILPos[lCD][1] * TEMPERIconRatio);
		EMAILPOS[2] = (int)(EMAILPos[lCD][2] * TEMPERFontSizeRatio) + 10;
		EMAILPOS[3] = (int)(EMAILPos[lCD][3] * TEMPERIconRatio) + 10;

		BETTARYPOS[0] = (int)(bettaryPos[lCD][0] * TEMPERFontSizeRatio);
		BETTARYPOS[1] = (int)(bettaryPos[lCD][1] * TEMPERIconRatio);
		BETTARYPOS[2] = (int)(bettaryPos[lCD][2] * TEMPERFontSizeRatio);
		BETTARYPOS[3] = (int)(bettaryPos[lCD][3] * TEMPERIconRatio);
		
		SPEAKPOS[0] = (int)(speakPos[lCD][0] * TEMPERFontSizeRatio);
		SPEAKPOS[1] = (int)(speakPos[lCD][1] * TEMPERIconRatio);
		SPEAKPOS[2] = (int)(speakPos[lCD][2] * TEMPERFontSizeRatio);
		SPEAKPOS[3] = (int)(speakPos[lCD][3] * TEMPERIconRatio);
	}

	@Override
	public void paintInit(Typeface textTypeFace) {

		// Reads resutlTextSize, which stays 0 unless POSInit has already run.
		paintLCD = new Paint();
		paintLCD.setColor(Color.argb(255, 104, 77, 0));
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(textTypeFace);
		// Right alignment makes the x in resutlPOS the right edge of the number.
		paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setTextSize(resutlTextSize);
        
		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(textTypeFace);
		paintSmallLCD.setTextAlign(Paint.Align.RIGHT);
        paintSmallLCD.setTextSize(resutlSmTextSize);

        paintIcon = new Paint();
        paintMeasure = new Paint();
	};

	@Override
	public void doDraw(Activity c, Canvas canvas){
        // Copies the live value into value_pressure: tempRam[1] for FOREHEAD, tempRam[0] for
        // OBJECT, and any other mode keeps the previous value; a SelectMode outside the enum range
        // throws here.
        switch (KiRef.MODE.values()[KiRef.SelectMode]) {
			case FOREHEAD:
				ProductRef.value_pressure = KiFunc.tempRam[1];
				break;
			case OBJECT:
				ProductRef.value_pressure = KiFunc.tempRam[0];
				break;
			default:
				break;
		}
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(c,
				KiRef.itemResid[KiRef.SelectMode],typeIconPOS[2],typeIconPOS[3]), typeIconPOS[0], typeIconPOS[1], paintIcon);
        
    	// Not measuring: shows the start button and a small readout; otherwise the large readout
    	// is shown.
    	if(!KiFunc.isMeasure){
            // Without a plugged headset the button is drawn at alpha 100, so it looks faded.
            if (ProductRef.headsetPlugged) {
                paintMeasure.setAlpha(255);
            }
            else{
                paintMeasure.setAlpha(100);
            }
    		
    		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(c,
    				R.drawable.view_measure,mainMeasurePOS[2],mainMeasurePOS[3]), mainMeasurePOS[0], mainMeasurePOS[1], paintMeasure);	
    		switch (KiRef.MODE.values()[KiRef.SelectMode]) {
    		case FOREHEAD:
    			// In FOREHEAD mode, a nonzero value below 322 shows " L" and one above 433 shows "
    			// H". Anything else is shown as value/10 with one decimal, so 365 becomes "36.5/#"
    			// when Scale is true, and 0 shows dashes.
    			if (ProductRef.value_pressure < 322 && ProductRef.value_pressure !=0) {
    				if(ProductRef.Scale)
    					canvas.drawText(" L #", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    				else
    					canvas.drawText(" L $", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    			}
    			else if (ProductRef.value_pressure > 433) {
    				if(ProductRef.Scale)
    					canvas.drawText(" H #", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    				else
    					canvas.drawText(" H $", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    			}
    			else {
    				if(ProductRef.Scale){
    					if (ProductRef.value_pressure != 0)
    						canvas.drawText((String.format("%3.1f", (double) ProductRef.value_pressure / 10.0))+"/#",
    								resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    					else
    						canvas.drawText("--.-/#", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    				}
    				else{
    					// When Scale is false, the value is first passed through KiFunc.TempC2F,
    					// then divided by 10.
    					if (ProductRef.value_pressure != 0)
    						canvas.drawText((String.format("%3.1f", (double)KiFunc.TempC2F(ProductRef.value_pressure) / 10.0))+"/$",
    								resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    					else
    						canvas.drawText("--.-/$", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    				}
    			}
    			break;
    		// OBJECT mode has no L/H limits; any nonzero value is formatted.
    		case OBJECT:
    			if(ProductRef.Scale){
    				if (ProductRef.value_pressure != 0)
						canvas.drawText((String.format("%3.1f", (double) ProductRef.value_pressure / 10.0))+"/#",
								resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    				else
						canvas.drawText("--.-/#", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    			}
    			else{
    				if (ProductRef.value_pressure != 0)
						canvas.drawText((String.format("%3.1f", (double) KiFunc.TempC2F(ProductRef.value_pressure) / 10.0))+"/$",
								resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    				else
						canvas.drawText("--.-/$", resutlSmPOS[0], resutlSmPOS[1], paintSmallLCD);
    			}
    			break;
    		default:
    			break;
    		}
		}
		else{
			// A zero value means no reading yet: during START_MEASURE the dashes appear only on
			// odd frames, and in any other state they stay on.
			if (ProductRef.value_pressure == 0) {
				if (ProductRef.cmd_status == CMD_STATUS.START_MEASURE) {
					// blink the placeholder while a measurement is running
					if(count %2 == 1)
						canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
				}
				else
					canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
			}
			else{
	    		switch (KiRef.MODE.values()[KiRef.SelectMode]) {
	    		case FOREHEAD:
	    			// Zero was handled above, so here only real values below 322 give " L/// ".
	    			if (ProductRef.value_pressure < 322) 
						canvas.drawText(" L/// ", resutlPOS[0], resutlPOS[1], paintLCD);
	    			else if (ProductRef.value_pressure > 433)
						canvas.drawText(" H/// ", resutlPOS[0], resutlPOS[1], paintLCD);
	    			else{
	    				// Scale true uses width 3 and false uses width 4, leaving room for the
	    				// larger converted number.
	    				if(ProductRef.Scale){
							canvas.drawText(String.format("%3.1f", (double) ProductRef.value_pressure / 10.0),resutlPOS[0], resutlPOS[1], paintLCD);
	    				}
	    				else{
							canvas.drawText(String.format("%4.1f", (double)KiFunc.TempC2F(ProductRef.value_pressure) / 10.0),resutlPOS[0], resutlPOS[1], paintLCD);
	    				}
	    				if(ProductRef.Scale){
							canvas.drawText("#", resutlUnitPOS[0], resutlUnitPOS[1], paintLCD);
	    				}
	    				else{
							canvas.drawText("$", resutlUnitPOS[0], resutlUnitPOS[1], paintLCD);
	    				}
	    			}
	    			break;
	    		case OBJECT:
	    			if(ProductRef.Scale){
	    				canvas.drawText(String.format("%3.1f", (double) ProductRef.value_pressure / 10.0),
	    						resutlPOS[0], resutlPOS[1], paintLCD);
	    			}
	    			else{
	    				canvas.drawText(String.format("%4.1f", (double) KiFunc.TempC2F(ProductRef.value_pressure) / 10.0),
	    						resutlPOS[0], resutlPOS[1], paintLCD);
	    			}
	    			break;
	    		default:
	    			break;
	    		}
			}
    		// The unit glyph is drawn on every measuring frame, including the placeholder and L/H
    		// cases.
    		if(ProductRef.Scale){
				canvas.drawText("#", resutlUnitPOS[0], resutlUnitPOS[1], paintLCD);
    		}
    		else{
				canvas.drawText("$", resutlUnitPOS[0], resutlUnitPOS[1], paintLCD);
    		}
    	}
		//sms and email button
		if(ProductRef.GET_TEMPER){
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(c,
					R.drawable.function_sms_send,SMSPOS[2],SMSPOS[3]), SMSPOS[0], SMSPOS[1], paintSmallLCD);	
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(c,
					R.drawable.function_email_send,EMAILPOS[2],EMAILPOS[3]), EMAILPOS[0], EMAILPOS[1], paintSmallLCD);	
		}
		
		// Incremented after drawing, so the next frame flips the placeholder's visibility.
		count++;
	}
	
	@Override
	public void handsetDetectFunction(EvvaVikActivity c, Messenger mMessenger,
			Message msg) throws RemoteException {
		// The work is done in KiFunc.HandsetFunction.
		KiFunc.HandsetFunction(c,mMessenger, msg);		
	}
	
	@Override
	public void busIdelFunction(EvvaVikActivity c, Messenger mMessenger,
			Message msg) throws RemoteException {
		// After KiFunc's handling, testCont counts idle callbacks while a nonzero reading is
		// shown. Call one moves it from 0 to 1. Call two sees 1, stops measuring, clears the value
		// and resets it to 0. This holds unless KiFunc.busIdelFunction changes testCont.
		KiFunc.busIdelFunction(c, mMessenger, msg);
		if(KiFunc.testCont==1){
			KiFunc.isMeasure = false;
			ProductRef.value_pressure = 0;
		}
		if(KiFunc.isMeasure && ProductRef.value_pressure !=0){
			KiFunc.testCont++;
		}
		else
			KiFunc.testCont=0;
	}
	
	@Override
	public void dataEncoderFunction(EvvaVikActivity c, Messenger mMessenger,
			Message msg) throws RemoteException {
		// Decoding is left entirely to KiFunc.DCodeFunc.
		KiFunc.DCodeFunc(c, mMessenger, msg);
	}
	
	@Override
	public Rect startStopBtnRccts() {
		// Converts x, y, width, height into left, top, right, bottom using the last POSInit
		// values; all zeros before POSInit.
		return new Rect(
				mainMeasurePOS[0],
				mainMeasurePOS[1],
				mainMeasurePOS[0] + mainMeasurePOS[2],
				mainMeasurePOS[1] + mainMeasurePOS[3]
		);
	}
	
	@Override
	public Rect modeBtnRccts() {
		// Matches the area where doDraw places the mode icon.
		return new Rect(
				typeIconPOS[0],
				typeIconPOS[1],
				typeIconPOS[0] + typeIconPOS[2],
				typeIconPOS[1] + typeIconPOS[3]
		);
	}

	@Override
	public Rect smsBtnRccts() {
		// Includes the 10-pixel enlargement added in POSInit.
		return new Rect(
				SMSPOS[0],
				SMSPOS[1],
				SMSPOS[0] + SMSPOS[2],
				SMSPOS[1] + SMSPOS[3]
		);
	}

	@Override
	public Rect emailBtnRccts() {
		return new Rect(
				EMAILPOS[0],
				EMAILPOS[1],
				EMAILPOS[0] + EMAILPOS[2],
				EMAILPOS[1] + EMAILPOS[3]
		);
	}
	
	@Override
	public Rect speakBtnRccts() {
		// No speaker bitmap is drawn in doDraw, but this area is still scaled from speakPos.
		return new Rect(
				SPEAKPOS[0],
				SPEAKPOS[1],
				SPEAKPOS[0] + SPEAKPOS[2],
				SPEAKPOS[1] + SPEAKPOS[3]
		);
	}
}
