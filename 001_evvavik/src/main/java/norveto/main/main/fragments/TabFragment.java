/*
 * Builds a strip of five tab icons in code rather than from a layout file: a row in portrait, and
 * a bottom-aligned column otherwise. Each icon's click either clears the child content (the first
 * icon) or swaps in a content fragment through changeChildFragment. Each icon's long click runs
 * the listener returned by getToastOLCL for its label. Content fragments call changeStatus from
 * their own onCreateView to hide the icons or darken the one for the screen they show. The icon
 * fields are assigned only in onCreateView, so changeStatus relies on that having run first.
 */
package norveto.main.main.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import norveto.main.main.fragments.contents.AddUserFragment;
import norveto.main.main.fragments.contents.ReadBackFragment;
import norveto.main.main.fragments.contents.ReadUserFragment;
import norveto.main.main.fragments.contents.UpdateFragment;

public class TabFragment extends OUFragment {
	public static final String TAG = "TabFragment";
	/**
	 * Only changeStatus reads these values; an unrecognised string leaves every icon in its reset
	 * state, the same as STATUS_MEASURE.
	 */
	public static final String STATUS_HIDE = "TAB.STATUS.HIDE";
	public static final String STATUS_MEASURE = "TAB.STATUS.MEASURE";
	public static final String STATUS_READUSER = "TAB.STATUS.READUSER";
	public static final String STATUS_ADDUSER = "TAB.STATUS.ADDUSER";
	public static final String STATUS_READDATA = "TAB.STATUS.READDATA";
	public static final String STATUS_UPDATEDATA = "TAB.STATUS.UPDATEDATA";

	private LinearLayout mMainLinearLayout;
	private ImageView mMeasureImageView;
	private ImageView mAddUserImageView;
	private ImageView mReadBackDataImageView;
	private ImageView mReadBackUser;
	private ImageView mDataUpload;

	public static TabFragment newInstance() {
		TabFragment fragment = new TabFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root must exist before any addTabIcon call, because addTabIcon appends each new icon
		// to mMainLinearLayout.
		mMainLinearLayout = new LinearLayout(getActivity());
		if(isPortrait) {
			mMainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			mMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
			mMainLinearLayout.setGravity(Gravity.BOTTOM);
		}


		// The order of the addTabIcon calls sets the on-screen order: measure, add user, read
		// user, upload, read back.
		mMeasureImageView = addTabIcon(R.drawable.view_measure, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The measure tab adds no fragment; it only pops every child fragment so the base
				// content shows again.
				popAllChildFragment();
			}
		}, getToastOLCL("Start"));

		mAddUserImageView = addTabIcon(R.drawable.adduser, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeChildFragment(AddUserFragment.newInstance(), AddUserFragment.TAG, 1);
			}
		}, getToastOLCL("DCC"));

		mReadBackUser = addTabIcon(R.drawable.readuser, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeChildFragment(ReadUserFragment.newInstance(), ReadUserFragment.TAG, 1);
			}
		}, getToastOLCL("DCC"));

		mDataUpload = addTabIcon(R.drawable.updatetocloud, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeChildFragment(UpdateFragment.newInstance(), UpdateFragment.TAG, 1);
			}
		}, getToastOLCL("Upload"));

		mReadBackDataImageView = addTabIcon(R.drawable.readback, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeChildFragment(ReadBackFragment.newInstance(), ReadBackFragment.TAG, 1);
			}
		}, getToastOLCL("Read back"));

		return mMainLinearLayout;
	}


	/**
	 * Creates an icon, wires its click, long-click and shared touch listeners, and appends it to
	 * the root layout. In portrait it has a fixed width of xPercentage*20 and a height that
	 * matches the strip; otherwise it has a fixed height of yPercentage*17 and a width that
	 * matches. The padding is minPercentage*2 on the two sides along the strip's length. For
	 * example, in portrait with xPercentage 10 and minPercentage 5, the icon is 200 wide with 10
	 * of padding above and below.
	 */
	public ImageView addTabIcon(int diskId, View.OnClickListener action, View.OnLongClickListener olc) {
		ImageView ret = new ImageView(getActivity());
		LinearLayout.LayoutParams panelParam;
		ret.setImageResource(diskId);
		ret.setOnClickListener(action);
		ret.setOnLongClickListener(olc);
		ret.setOnTouchListener(mOnTouchListener);
		if(isPortrait) {
			int padding = (int)((float)minPercentage*2);
			int param = (int)((float)xPercentage*20);
			ret.setPadding(0, padding, 0, padding);
			panelParam = new LinearLayout.LayoutParams(param, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			int padding = (int)((float)minPercentage*2);
			int param = (int)((float)yPercentage*17);
			ret.setPadding(padding, 0, padding, 0);
			panelParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, param);
		}
		mMainLinearLayout.addView(ret, panelParam);
		return ret;
	}

	/**
	 * Undoes both effects changeStatus can apply (hiding and the pressed tint) and re-enables the
	 * icon.
	 */
	private void initIcon(ImageView icon) {
		icon.setVisibility(View.VISIBLE);
		icon.setEnabled(true);
		icon.clearColorFilter();
	}

	private void pressedIcon(ImageView icon) {
		// MULTIPLY with the darker_filter colour darkens the icon's pixels, marking the active
		// tab.
		icon.setColorFilter(getResources().getColor(R.color.darker_filter), PorterDuff.Mode.MULTIPLY);
	}

	private void initStatus() {
		initIcon(mMeasureImageView);
		initIcon(mAddUserImageView);
		initIcon(mReadBackDataImageView);
		initIcon(mDataUpload);
		initIcon(mReadBackUser);
	}

	/**
	 * Resets all five icons first, so only the most recent status is ever shown and no earlier
	 * pressed tint lingers. A null status throws NullPointerException at the string switch.
	 */
	public void changeStatus(String status) {
		initStatus();
		switch(status) {
			case STATUS_HIDE:
				// INVISIBLE rather than GONE keeps each icon's space, so the strip keeps its size
				// while hidden.
				mMeasureImageView.setVisibility(View.INVISIBLE);
				mReadBackUser.setVisibility(View.INVISIBLE);
				mReadBackDataImageView.setVisibility(View.INVISIBLE);
				mDataUpload.setVisibility(View.INVISIBLE);
				mAddUserImageView.setVisibility(View.INVISIBLE);
				break;
			case STATUS_MEASURE:
				break;
			case STATUS_READUSER:
				pressedIcon(mReadBackUser);
				break;
			case STATUS_ADDUSER:
				pressedIcon(mAddUserImageView);
				break;
			case STATUS_READDATA:
				pressedIcon(mReadBackDataImageView);
				break;
			case STATUS_UPDATEDATA:
				pressedIcon(mDataUpload);
				break;
		}

	}
}
