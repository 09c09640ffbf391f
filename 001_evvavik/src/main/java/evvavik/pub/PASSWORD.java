/*
 * Builds the password-setting view: it inflates password_setting, places it with AbsoluteLayout
 * parameters, binds six wheels, and hides the range text and lock image. The wheels, text view,
 * image and activity are static, so only the view from the latest setView call is referenced.
 * wheel_draw depends on setView having set curActivity and the wheels first. Any wheel change
 * reruns wheel_draw, which gives all six wheels fresh adapters with bounds 0 and 99.
 */
package evvavik.pub;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.AbstractWheelTextAdapter;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.OnWheelChangedListener;
import evvavik.com.wheel.WheelView;

public class PASSWORD {

    /**
     * These hold the views of the most recent setView call only.
     */
    private static WheelView wheel1, wheel2, wheel3, wheel4, wheel5, wheel6;
    private static TextView rangeTextView;
    private static ImageView lockImageView;
    private static Activity curActivity;

    /**
     * position[0] and position[1] are the x and y offsets inside the parent AbsoluteLayout; width
     * and height size the whole view.
     */
    public static View setView(Activity mContext, int width, int height, int[] position, Typeface typeFace) {

	AbsoluteLayout.LayoutParams params;

	curActivity = mContext;

	params = new AbsoluteLayout.LayoutParams(width, height, position[0], position[1]);

	LayoutInflater inflater = LayoutInflater.from(mContext);
	View passwordSetView = inflater.inflate(R.layout.password_setting, null);

	// This static size is assigned before wheel_draw creates any adapter here.
	AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE = ProductRef.wheelTextSize;

	wheel1 = (WheelView) passwordSetView.findViewById(R.id.date1);
	wheel2 = (WheelView) passwordSetView.findViewById(R.id.date2);
	wheel3 = (WheelView) passwordSetView.findViewById(R.id.date3);
	wheel4 = (WheelView) passwordSetView.findViewById(R.id.date4);
	wheel5 = (WheelView) passwordSetView.findViewById(R.id.date5);
	wheel6 = (WheelView) passwordSetView.findViewById(R.id.date6);
	wheel_draw();

	rangeTextView = (TextView) passwordSetView.findViewById(R.id.textViewRange);
	rangeTextView.setTypeface(typeFace);
	// setTextSize with a single float uses scaled pixels, so the size is 55 sp.
	rangeTextView.setTextSize(55);
	rangeTextView.setTextColor(Color.argb(255, 104, 77, 0));

	lockImageView = (ImageView) passwordSetView.findViewById(R.id.imageViewLock);

	rangeTextView.setVisibility(View.INVISIBLE);
	lockImageView.setVisibility(View.INVISIBLE);

	// LayoutParams here is the TableRow class; the lock image is sized from ProductRef.titleImg
	// width and height and centered.
	LayoutParams params1 = new LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
	params1.gravity = Gravity.CENTER;
	lockImageView.setLayoutParams(params1);

	passwordSetView.setLayoutParams(params);

	// One listener instance is shared by all six wheels.
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
	    @Override
	    public void onChanged(WheelView wheel, int oldValue, int newValue) {
		wheel_draw();
	    }
	};

	wheel1.addChangingListener(wheelListener);
	wheel2.addChangingListener(wheelListener);
	wheel3.addChangingListener(wheelListener);
	wheel4.addChangingListener(wheelListener);
	wheel5.addChangingListener(wheelListener);
	wheel6.addChangingListener(wheelListener);

	return passwordSetView;
    }

    /**
     * Creates new NumericWheelAdapter objects on every call, each with bounds 0 and 99, using the
     * activity saved by setView.
     */
    private static void wheel_draw() {
	wheel1.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 99));
	wheel2.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 99));
	wheel3.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 99));
	wheel4.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 99));
	wheel5.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 99));
	wheel6.setViewAdapter(new NumericWheelAdapter(curActivity, 0, 99));
    }
}
