/*
 * Draws a scaled logo bitmap over whatever the MainPage parent draws, placing it relative to a
 * background region chosen by device type. POSInit must run before doDraw, because it fills the
 * static position and size arrays that doDraw reads. All instances share these arrays and paints.
 */
package evvavik.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.frame.FrameRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KdMain extends MainPage{

	/**
	 * Rows are indexed by device_type, so only 0 and 1 are valid. Values are unscaled pixels,
	 * later multiplied by rateX and rateY.
	 */
	private final static int[][] temperaturePos = {{140, 50},{170, 50}};
	private final static int[][] tempWH_default = {{40, 80},{42,61}};
	
	private static int[] tempPOS = new int[2];
	private static int[] viewPOS = new int[2];
	private static int[] tempWH = new int[2];
	
	private static Paint paintUnit = new Paint();
	private static Paint paint = new Paint();
	

	public KdMain(Context context) {
		super(context);
	}
	
	@Override
	public void POSInit(int device_type, float rateX, float rateY, int iTxt_top_size, int iTxt_cont_size){
		super.POSInit(device_type, rateX, rateY, iTxt_top_size, iTxt_cont_size);

		viewPOS[0] = (int)( FrameRef.BackGroundWH[device_type][2][0]*rateX);
		viewPOS[1] = (int)( FrameRef.BackGroundWH[device_type][2][1]*rateY);
		
		// The logo origin is the scaled offset plus the scaled background origin. For device_type
		// 1 and rateX 1.5, the x offset is (int)(170*1.5)=255, plus viewPOS[0].
		tempPOS[0] = (int)( temperaturePos[device_type][0]*rateX)+viewPOS[0];
		tempPOS[1] = (int)( temperaturePos[device_type][1]*rateY)+viewPOS[1];
		
		tempWH[0] = (int)( tempWH_default[device_type][0]*rateX);
		tempWH[1] = (int)( tempWH_default[device_type][1]*rateY);
	}
	
	@Override	
	public void paintInit(Typeface typeface){
		super.paintInit(typeface);

		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize(10);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);
	}
	
	@Override	
	public void doDraw(Activity activity, Canvas canvas){
		super.doDraw(activity, canvas);

		// The bitmap is sized from tempWH, so it stays zero-sized until POSInit has run.
		Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(mContext, R.drawable.urban_logo, tempWH[0], tempWH[1]);
		canvas.drawBitmap(bitmap,tempPOS[0],tempPOS[1],paint);
	}
	
}
