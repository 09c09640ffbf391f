/*
 * On-screen number pad that builds a value of up to three digits in a TextView, with delete and
 * enter keys. Enter parses the digits and passes the result straight to the target fragment's
 * onActivityResult, with RESULT_OK and the value under NUMBER, then goes back. An empty enter just
 * goes back. Before enter is pressed with digits, the caller must set a target fragment and
 * request code, because ocl calls getTargetFragment and getTargetRequestCode without checking
 * them.
 */
package norveto.main.main.fragments.contents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

import norveto.main.main.fragments.OUFragment;

public class IntegerKeyboardFragment extends OUFragment {
	/**
	 * Key of the int extra in the result Intent sent to the target fragment.
	 */
	public static final String NUMBER = "number";
	public static final String TAG = "IntegerKeyboardFragment";

	private TextView mNumberTv;
	private AnimationDrawable mBreathAnimationDrawable;
	public static Fragment newInstance() {
		Fragment fragment = new IntegerKeyboardFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_integer_keyboard, container, false);
		// The text of this view is the only record of the typed digits; ocl reads it and writes it
		// back on each press.
		mNumberTv = (TextView)rootView.findViewById(R.id.tv_number);
		mNumberTv.setTypeface(ouFont);

		// All twelve keys share ocl, which tells them apart by view id.
		rootView.findViewById(R.id.btn_number_0).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_1).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_2).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_3).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_4).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_5).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_6).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_7).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_8).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_number_9).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_del).setOnClickListener(ocl);
		rootView.findViewById(R.id.btn_enter).setOnClickListener(ocl);

		ImageView breathAni = (ImageView)rootView.findViewById(R.id.iv_breath);

		return rootView;
	}

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String valueStr=mNumberTv.getText().toString();
			switch (v.getId()){
				case R.id.btn_number_0:
				case R.id.btn_number_1:
				case R.id.btn_number_2:
				case R.id.btn_number_3:
				case R.id.btn_number_4:
				case R.id.btn_number_5:
				case R.id.btn_number_6:
				case R.id.btn_number_7:
				case R.id.btn_number_8:
				case R.id.btn_number_9:
					// at most three digits
					if(valueStr.length()>=3)
						return;
					// The digit comes from the button's label, so the number keys must be Buttons.
					// For example, "12" plus the 7 key gives "127"; any further digit is then
					// ignored.
					valueStr=valueStr+((Button)v).getText().toString();
					mNumberTv.setText(valueStr);
					break;
				case R.id.btn_del:
					if(valueStr.isEmpty())
						return;
					// Drops the last character, so "127" becomes "12".
					valueStr=valueStr.substring(0, valueStr.length()-1);
					mNumberTv.setText(valueStr);
					break;
				case R.id.btn_enter:
					// With nothing typed, enter leaves without sending a result to the target.
					if(valueStr.isEmpty()) {
						getActivity().onBackPressed();
						return;
					}
					Intent intent= new Intent();
					// With at most three digits the value lies between 0 and 999, so parseInt
					// cannot overflow; leading zeros fall away, as in "007" giving 7.
					intent.putExtra(NUMBER, Integer.parseInt(valueStr, 10));
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
					// The result is delivered before going back, so the target has the value by
					// the time this screen is popped.
					getActivity().onBackPressed();
					break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
