/*
 * Shows a single image resource in a non-cancelable, untitled dialog and dismisses it
 * automatically after a timeout, two seconds unless the caller passes another. The timer is posted
 * from onCreate. If it fires while the fragment isn't resumed, the dismiss is parked, and onResume
 * reposts it one second later, so dismiss only runs on a resumed fragment.
 */
package evvavik.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evvavik.dev.R;

import java.util.concurrent.TimeUnit;

public class CmdResultDialogFragment extends DialogFragment {

	public static final String TAG = "CmdResultDialogFragment";
	private static final String ARG_RES_ID = "resId";
	private static final String ARG_AUTO_DISMISS_TIMEOUT = "autoDismissTimeout";
	private static final long MESSAGE_DELAYED_HIDE = TimeUnit.SECONDS.toMillis(1);
	private Handler mHandler;
	private int mResId;
	private long mAutoDismissTimeout = TimeUnit.SECONDS.toMillis(2);
	private Runnable mResumedRunnable;

	/**
	 * A null timeout leaves the key out of the arguments, so onCreate keeps the two-second
	 * default.
	 */
	public static CmdResultDialogFragment newInstance(int resId, Long autoDisMissTimeout) {
		CmdResultDialogFragment frag = new CmdResultDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_RES_ID, resId);
		if (autoDisMissTimeout != null) {
			args.putLong(ARG_AUTO_DISMISS_TIMEOUT, autoDisMissTimeout);
		}
		frag.setArguments(args);
		return frag;
	}

	public CmdResultDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			mResId = getArguments().getInt(ARG_RES_ID);
			if (getArguments().containsKey(ARG_AUTO_DISMISS_TIMEOUT)) {
				mAutoDismissTimeout = (getArguments().getLong(ARG_AUTO_DISMISS_TIMEOUT));
			}
		}
		// The Handler binds to the thread calling onCreate, the main thread in the fragment
		// lifecycle, so the dismiss runs there.
		mHandler = new Handler();
		// Posted before the view exists, so the timeout counts from creation, not from when the
		// image appears.
		mHandler.postDelayed(mDismissRunnable, mAutoDismissTimeout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.imageDialogStyle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so back presses and outside touches don't close it; only the timer does.
		getDialog().setCancelable(false);

		ImageView image = new ImageView(getActivity());
		image.setImageResource(mResId);
		return image;
	}

	// dismisses now if resumed, otherwise defers the dismiss until onResume
	private Runnable mDismissRunnable = new Runnable() {

		@Override
		public void run() {
			if (isResumed()) {
				dismiss();
			} else {
				mResumedRunnable = mDismissRunnable;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (mResumedRunnable != null) {
			// Reposted with a one-second delay so the image stays briefly visible after returning;
			// it is then cleared so it is posted only once.
			mHandler.postDelayed(mResumedRunnable, MESSAGE_DELAYED_HIDE);
			mResumedRunnable = null;
		}
	}
}
