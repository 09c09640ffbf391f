/*
 * Shows a title-less confirmation dialog whose body is an exit icon and whose two buttons either
 * ask the host activity to close the app or just close the dialog. The host activity is captured
 * as the listener in onAttach and dropped in onDetach, so the OK button reaches it only while the
 * fragment is attached. The two click listeners are fields, handed to DialogView.Builder when the
 * view is built.
 */
package norveto.main.main.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import norveto.main.main.fragments.OUFragment;
import norveto.main.main.ui.DialogView;

public class AskForExitDialogFragment
        extends DialogFragment {

    public static final String TAG = "AskForExitDialogFragment";

    private OnFragmentInteractionListener mListener;

    /**
     * Takes no arguments, so there is nothing to restore on recreation; the caller shows it
     * through a fragment manager, optionally under TAG.
     */
    public static AskForExitDialogFragment newInstance() {

        AskForExitDialogFragment frag = new AskForExitDialogFragment();

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Comes first in onCreateView so the window feature is requested before any content is
        // set, leaving the dialog without a title strip.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        float minPercentage = OUFragment.minPercentage;

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.ic_exit);
        imageView.setAdjustViewBounds(true);
        // Sizes scale with OUFragment.minPercentage; at 10, for example, the icon box is 720 by
        // 500 pixels with 120 pixels of padding above and below.
        int topPadding = (int) ((12 * minPercentage));
        imageView.setPadding(0, topPadding, 0, topPadding);
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (72 * minPercentage), (int) (50 * minPercentage)));

        return new DialogView.Builder(getActivity())
                .setBodyView(imageView)
                .setButtonTextSize(OUFragment.largeTextSize)
                .setButtonTypeface(OUFragment.ouFont)
                .setPositiveButtonText(R.string.ok,
                        positiveBtnOcl)
                .setCancelButtonTextId(R.string.cancel,
                        cancelBtnOcl)
                .build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clearer message when the host does not implement the
            // listener, instead of failing on the first OK tap.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach finds no listener, and exitApp then does
        // nothing.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void exitApp();
    }

    private View.OnClickListener positiveBtnOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Calls the host first and only then closes the dialog; the cancel button only closes
            // it.
            exitApp();
            dismiss();
        }
    };

    private View.OnClickListener cancelBtnOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private void exitApp() {
        if (mListener != null) {
            mListener.exitApp();
        }
    }
}
