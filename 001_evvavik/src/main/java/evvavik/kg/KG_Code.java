/*
 * Builds the code-setting panel, where three numeric wheels show the hundreds, tens and units
 * digits of the shared KgFunc.preWheelValue. One change listener rewrites the digit of whichever
 * wheel moved and clamps the value to 801..928. It then calls wheel_draw, which rebuilds all three
 * adapters so each wheel's range fits the other digits. setView must run before any listener fires
 * or wheel_draw is called, because it fills the static activity and wheel fields they read.
 */
package evvavik.kg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.AbstractWheelTextAdapter;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.OnWheelChangedListener;
import evvavik.com.wheel.WheelView;

public class KG_Code {

	private static WheelView wheel1;
	private static WheelView wheel2;
	private static WheelView wheel3;
	private static ImageView lockImageView;
	private static TextView  rangeTextView;

	/**
	 * Upper and lower clamp bounds for the code. The hundreds and tens wheels enforce them, and
	 * the units wheel's ranges keep 80x and 92x inside them.
	 */
	private static final int maxWheelValue=928;
	private static final int minWheelValue=801;
	private static Activity curActivity;
	public static View setView(Activity activity, int sx, int sy, int[] pos,
			Typeface tf) {
		curActivity=activity;
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(sx,
				sy, pos[0], pos[1]);

		LayoutInflater inflater = LayoutInflater.from(curActivity);

		View view = inflater.inflate(R.layout.code_setting, null);
		

			// Assigned before wheel_draw creates the first adapters.
			AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE = ProductRef.wheelTextSize;
			wheel1 = (WheelView) view.findViewById(R.id.date1);
			wheel2 = (WheelView) view.findViewById(R.id.date2);
			wheel3 = (WheelView) view.findViewById(R.id.date3);
			wheel_draw();
		

		rangeTextView = (TextView) view.findViewById(R.id.textViewRange);
		rangeTextView.setTypeface(tf);
		rangeTextView.setTextSize(55);
		rangeTextView.setTextColor(Color.argb(0XFF, 0X68, 0X4D, 0X00));
		
		lockImageView = (ImageView) view.findViewById(R.id.imageViewLock);
		TableRow.LayoutParams tlp = new TableRow.LayoutParams(
				ProductRef.titleImg[0], ProductRef.titleImg[1]);
		tlp.gravity = Gravity.CENTER;
		lockImageView.setLayoutParams(tlp);
		view.setLayoutParams(lp);

		// A single listener serves all three wheels and branches on the view id.
		OnWheelChangedListener whlChg = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (wheel.getId()) {
				case R.id.date1:
					// Replaces the hundreds digit, where item 0 or 1 means 8 or 9. For example,
					// 825 with item 1 gives 25+900 = 925, and 899 with item 1 gives 999, which is
					// capped to 928.
					KgFunc.preWheelValue=KgFunc.preWheelValue%100+(wheel1.getCurrentItem()+8)*100;
					KgFunc.preWheelValue=KgFunc.preWheelValue>=minWheelValue?KgFunc.preWheelValue:minWheelValue;
					KgFunc.preWheelValue=KgFunc.preWheelValue<=maxWheelValue?KgFunc.preWheelValue:maxWheelValue;
					
					break;
				case R.id.date2:
					// Replaces the tens digit and keeps the hundreds and units. For example, 812
					// with item 0 gives 800+2 = 802, and 810 with item 0 gives 800, which the
					// lower clamp raises to 801.
					KgFunc.preWheelValue=KgFunc.preWheelValue/100*100+KgFunc.preWheelValue%10+wheel2.getCurrentItem()*10;
					KgFunc.preWheelValue=KgFunc.preWheelValue<=maxWheelValue?KgFunc.preWheelValue:maxWheelValue;
					KgFunc.preWheelValue=KgFunc.preWheelValue>=minWheelValue?KgFunc.preWheelValue:minWheelValue;
					break;
				case R.id.date3:
					// codes 800 is not allowed, so the last digit starts at 1 for 80x
					if(KgFunc.preWheelValue/10==80){
						// In this case wheel3 lists 1 to 9, so item k means digit k+1. For
						// example, item 0 gives 801.
						KgFunc.preWheelValue=KgFunc.preWheelValue/10*10+wheel3.getCurrentItem()+1;
					}else{
						// No clamp is needed here because wheel_draw limits 92x to units 0..8.
						KgFunc.preWheelValue=KgFunc.preWheelValue/10*10+wheel3.getCurrentItem();
					}
					break;
				default:
					break;
				}
				
				wheel_draw();
			}
		};

		wheel1.addChangingListener(whlChg);
		wheel2.addChangingListener(whlChg);
		wheel3.addChangingListener(whlChg);

		return view;
	}
	/**
	 * Builds fresh adapters from the current value so the ranges follow the other digits: a
	 * hundreds 9 limits tens to 0..2, tens 80 limits units to 1..9, and 92 limits units to 0..8.
	 */
	private static void wheel_draw() {
		wheel1.setViewAdapter(new NumericWheelAdapter(curActivity, 8, 9));
		// The item is the digit minus 8 because wheel1 lists only 8 and 9.
		wheel1.setCurrentItem(KgFunc.preWheelValue / 100 - 8);
	if(KgFunc.preWheelValue / 100==9){
			wheel2.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 2));
		}else{
			wheel2.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 9));
		}
		wheel2.setCurrentItem(KgFunc.preWheelValue /10% 10);
		
		if(KgFunc.preWheelValue /10 ==80){
			wheel3.setViewAdapter(new NumericWheelAdapter(curActivity, 1, 9));
			// Subtracts 1 for the range that starts at 1, so 803 selects item 2.
			wheel3.setCurrentItem(KgFunc.preWheelValue%10- 1);
		}else if(KgFunc.preWheelValue /10 ==92){
			wheel3.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 8));
			wheel3.setCurrentItem(KgFunc.preWheelValue %10);
		}else{
			wheel3.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 9));
			wheel3.setCurrentItem(KgFunc.preWheelValue %10);
		}
	}
	
}
