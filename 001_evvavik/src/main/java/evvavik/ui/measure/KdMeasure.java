/*
 * Draws the measurement screen for a two-mode reading: a mode icon, the reading or an
 * H/L/placeholder in large LCD-style text, and a blinking unit symbol. ProductRef.Scale picks the
 * source value (Systolic or Diastolic), the valid range and the symbol. POSInit must run before
 * paintInit, because the paints take their text sizes from it, and both must run before doDraw.
 * Positions, sizes and paints are static, so all instances share them. Bus-idle messages are
 * passed on to KdFunc, while the other two message hooks do nothing.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KdMeasure extends MeasurePage{
	
	private static int resutlTextSize;
	private static int resutlSmTextSize;
	private static final int txtSize = 250;
	private static final int txtSmSize = 120;
	/**
	 * Each table has one row per device_type (0 or 1), in unscaled pixels.
	 */
	private final static int[][] resutlPos = {{470, 520},{590, 460}};
	private final static int[][] resutlUnitPos = {{470, 700},{690, 460}};
	private final static int[][] typeIconPos = {{16, 192, 125, 113},{108, 88, 123, 113}};
	private final static int[][] mainMeasurPos = {{240, 440, 184, 160},{400, 280, 184, 160}};
	private final static int[][] resutlSmPos = {{470, 700},{690, 460}};
	private static int[] mainMeasurePOS = new int[4];
	private static int[] resutlPOS = new int[2];
	private static int[] resutlUnitPOS = new int[2];	
	private static int[] typeIconPOS = new int[4];
	private static int[] resutlSmPOS = new int[2];
	private static int[] SMSPOS = new int[4];
	private static int[] EMAILPOS = new int[4];
	private static int[] BETTARYPOS = new int[4];
	
	private static int[][] EMAILPos = {{296, 200, 72, 63},{108, 321, 72, 63}};
	private static int[][] SMSPos = {{388, 200, 72, 63},{108, 399, 72, 63}};
	private static int[][] bettaryPos = {{270, 500, 300, 150},{500, 250, 300, 150}};
	
	// Paint
	private static Paint paintLCD = new Paint();
	private static Paint paintSmallLCD = new Paint();
	private static Paint paintIcon = new Paint();
	
	public KdMeasure(Context context) {
		super(context);
	}
	
	/**
	 * Overwritten at the start of every doDraw with the reading chosen by ProductRef.Scale.
	 */
	public static int value_pressure = 0;
	@Override
	public void POSInit(int device_type, float rateX, float rateY, int iTxt_top_size, int iTxt_cont_size){
		// The smaller rate scales the main image so it keeps its aspect ratio, and the stored
		// centre is turned into a top-left corner. With rateX 1.5, rateY 1.2 and device 1, the
		// size is 220x192 and the corner is 600-110=490, 336-96=240.
		float rate = rateX < rateY ? rateX : rateY;
		// for main measur image
		mainMeasurePOS[2] = (int)( mainMeasurPos[device_type][2]*rate );
		mainMeasurePOS[3] = (int)( mainMeasurPos[device_type][3]*rate );
		mainMeasurePOS[0] = (int)( mainMeasurPos[device_type][0]*rateX ) - mainMeasurePOS[2]/2;
		mainMeasurePOS[1] = (int)( mainMeasurPos[device_type][1]*rateY ) - mainMeasurePOS[3]/2;
		
		// for result
		resutlPOS[0] = (int)( resutlPos[device_type][0]*rateX );
		resutlPOS[1] = (int)( resutlPos[device_type][1]*rateY );
		
		// for result unit
		resutlUnitPOS[0] = (int)( resutlUnitPos[device_type][0]*rateX );
		resutlUnitPOS[1] = (int)( resutlUnitPos[device_type][1]*rateY );
		
		// for result font
		resutlTextSize = (int)( txtSize*rateX );	
		
		// for result small font
		resutlSmTextSize = (int)( txtSmSize*rateX );	
		
		// for typeIcon
		typeIconPOS[0] = (int)( typeIconPos[device_type][0]*rateX );
		typeIconPOS[1] = (int)( typeIconPos[device_type][1]*rateY );
		typeIconPOS[2] = (int)( typeIconPos[device_type][2]*rateX );
		typeIconPOS[3] = (int)( typeIconPos[device_type][3]*rateY );

		//for result small
		resutlSmPOS[0] = (int)( resutlSmPos[device_type][0]*rateX );
		resutlSmPOS[1] = (int)( resutlSmPos[device_type][1]*rateY );
		

		SMSPOS[0] = (int)( SMSPos[device_type][0]*rateX );
		SMSPOS[1] = (int)( SMSPos[device_type][1]*rateY );
		// The SMS and email boxes gain 10 px in width and height after scaling.
		SMSPOS[2] = (int)( SMSPos[device_type][2]*rateX )+10;//magic num
		SMSPOS[3] = (int)( SMSPos[device_type][3]*rateY )+10;//magic num

		EMAILPOS[0] = (int)( EMAILPos[device_type][0]*rateX );
		EMAILPOS[1] = (int)( EMAILPos[device_type][1]*rateY );
		EMAILPOS[2] = (int)( EMAILPos[device_type][2]*rateX )+10;//magic num
		EMAILPOS[3] = (int)( EMAILPos[device_type][3]*rateY )+10;//magic num

		
		BETTARYPOS[0] = (int)( bettaryPos[device_type][0]*rateX );
		BETTARYPOS[1] = (int)( bettaryPos[device_type][1]*rateY );
		BETTARYPOS[2] = (int)( bettaryPos[device_type][2]*rateX );
		BETTARYPOS[3] = (int)( bettaryPos[device_type][3]*rateY );
	}
	
	@Override
	public void paintInit(Typeface typeface){
		// paintLCD
		paintLCD = new Paint();
		// Both LCD paints are rebuilt here with the given typeface and right alignment, so text x
		// positions mark the right edge. Their sizes come from POSInit and scale with rateX alone,
		// for example 250*1.5=375 and 120*1.5=180.
		paintLCD.setColor(Color.argb(255, 104, 77, 0));	
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(typeface);
		paintLCD.setTextAlign(Paint.Align.RIGHT);	
		paintLCD.setTextSize(resutlTextSize);
		
		// pain Small LCD
		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));	
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(typeface);
		paintSmallLCD.setTextAlign(Paint.Align.RIGHT);	
		paintSmallLCD.setTextSize(resutlSmTextSize);
		
		// paintIcon
		paintIcon = new Paint();
	}
	/**
	 * Frame counter shared by all instances; its parity drives the unit blink.
	 */
	private static int count = 0;
	@Override
	public void  doDraw(Activity activity, Canvas canvas){
		// Resetting to 0 at Integer.MAX_VALUE keeps the increment from overflowing into negatives,
		// which would break the parity test because -1 % 2 is -1.
		if(count >= Integer.MAX_VALUE )
			count = 0;
		else
			count++;
		
		// Values are in tenths, and a zero reading shows the "--.-" placeholder.
		if(ProductRef.Scale)
			value_pressure=ProductRef.Systolic;
		else
			value_pressure=ProductRef.Diastolic;
		
		//Icon
		Bitmap typeIcon = AsyncBitmapLoader.loadZoomDrawable(activity, KdRef.getIconResId(), typeIconPOS[2], typeIconPOS[3]);
		canvas.drawBitmap(typeIcon, typeIconPOS[0], typeIconPOS[1], paintIcon);	

		String s_value_pressure = "--.-";
		if(value_pressure==0)
		{
			canvas.drawText(s_value_pressure, resutlPOS[0], resutlPOS[1], paintLCD);
		}
		else
		{
			// With Scale set, readings above 439 show "H", readings below 320 show "L", and 365
			// prints "36.5". Otherwise the bounds are 1220 and 900, and 985 prints "98.5".
			if(ProductRef.Scale){
				if(value_pressure>439){
					canvas.drawText("H", resutlPOS[0], resutlPOS[1], paintLCD);	
				}else if(value_pressure<320){
					canvas.drawText("L", resutlPOS[0], resutlPOS[1], paintLCD);	
				}else{
					s_value_pressure = String.format("%3.1f",(double)value_pressure/10);	
					canvas.drawText(s_value_pressure, resutlPOS[0], resutlPOS[1], paintLCD);
				}
			}else{
				if(value_pressure>1220){
					canvas.drawText("H", resutlPOS[0], resutlPOS[1], paintLCD);	
				}else if(value_pressure<900){
					canvas.drawText("L", resutlPOS[0], resutlPOS[1], paintLCD);	
				}else{
					s_value_pressure = String.format("%3.1f",(double)value_pressure/10);	
					canvas.drawText(s_value_pressure, resutlPOS[0], resutlPOS[1], paintLCD);
				}
			}
		}	
		
		// blinking unit symbol, drawn on every other frame
		if(count%2 == 1 ){
			Log.i("try","cont3:"+count);
			canvas.drawText(ProductRef.Scale?"#":"$", resutlUnitPOS[0], resutlUnitPOS[1], paintLCD);
		}
	}

	/**
	 * Bus-idle handling for this page is delegated entirely to KdFunc with the same arguments.
	 */
	@Override
	public void busIdelFunction(EvvaVikActivity activity, Messenger messenger,
			Message message) throws RemoteException {
		KdFunc.busIdelFunction(activity, messenger, message);
	}

	/**
	 * Handset-detect messages produce no action on this page.
	 */
	@Override
	public void handsetDetectFunction(EvvaVikActivity activity,
			Messenger messenger, Message message) throws RemoteException {
	
	}

	/**
	 * Data-encoder messages produce no action on this page.
	 */
	@Override
	public void dataEncoderFunction(EvvaVikActivity activity,
			Messenger messenger, Message message) throws RemoteException {
		
	}
}
