/*
 * Shows a title-less dialog with a number wheel over a given range and reports the chosen number
 * to its target fragment. The range and starting value travel from newInstance to onCreate in the
 * arguments Bundle. The wheel counts items from zero, so values are shifted by the minimum on the
 * way in and on the way out. Both buttons call the target fragment's onActivityResult directly, so
 * a target must be set before the dialog is shown.
 */
package norveto.main.main.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import norveto.main.main.fragments.OUFragment;
import norveto.main.main.ui.DialogView;

import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.WheelView;

public class IntegerWheelDialogFragment extends DialogFragment {

    private static final String ARG_DEFAULT_VALUE = "defaultValue";
    private static final String ARG_MIN_VALUE = "minValue";
    private static final String ARG_MAX_VALUE = "maxValue";
    private int mDefaultValue;
    private int mMinValue;
    private int mMaxValue;
    /**
     * Extra key under which the OK button returns the chosen value.
     */
    public static final String NUMBER = "number";

    WheelView mWheelView;

    public static IntegerWheelDialogFragment newInstance(int defaultValue,
                                                         int minValue,
                                                         int maxValue) {
        IntegerWheelDialogFragment fragment = new IntegerWheelDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEFAULT_VALUE, defaultValue);
        args.putInt(ARG_MIN_VALUE, minValue);
        args.putInt(ARG_MAX_VALUE, maxValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all three values stay 0.
        if (getArguments() != null) {
            mDefaultValue = getArguments().getInt(ARG_DEFAULT_VALUE);
            mMinValue = getArguments().getInt(ARG_MIN_VALUE);
            mMaxValue = getArguments().getInt(ARG_MAX_VALUE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back presses and outside taps cannot close the dialog, so the target always hears back
        // through one of the two buttons.
        setCancelable(false);

        float minPercentage = OUFragment.minPercentage;

        LinearLayout bodyLayout = new LinearLayout(getActivity());
        mWheelView = new WheelView(getActivity());
        NumericWheelAdapter adapter = new NumericWheelAdapter(getActivity(),
                                                              mMinValue,
                                                              mMaxValue);
        adapter.setTextSize(50);
        mWheelView.setViewAdapter(adapter);
        // Converts value to index: with min 1, max 10 and default 5, the wheel starts at item 4.
        mWheelView.setCurrentItem(mDefaultValue - mMinValue);
        // The width scales with minPercentage, while the 30-pixel margins are fixed raw pixels.
        LinearLayout.LayoutParams bodyLayoutLp = new LinearLayout.LayoutParams((int) (80 * minPercentage),
                                                     LinearLayout.LayoutParams.MATCH_PARENT);
        bodyLayoutLp.setMargins(30, 30, 30, 30);
        bodyLayout.addView(mWheelView, bodyLayoutLp);

        return new DialogView.Builder(getActivity())
                .setBodyView(bodyLayout)
                .setHeaderIconId(R.drawable.animation_breath)
                .setHeaderIconHeight((int) (12 * minPercentage))
                .setButtonTextSize(OUFragment.largeTextSize)
                .setButtonTypeface(OUFragment.ouFont)
                .setPositiveButtonText(R.string.ok,
                        positiveBtnOcl)
                .setCancelButtonTextId(R.string.cancel,
                        cancelBtnOcl)
                .build();
    }

    private View.OnClickListener positiveBtnOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent returnIntent = new Intent();
            // Converts index back to value: item 4 with min 1 returns 5.
            returnIntent.putExtra(NUMBER, mWheelView.getCurrentItem() + mMinValue);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
            dismiss();
        }
    };

    private View.OnClickListener cancelBtnOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent returnIntent = new Intent();
            // Cancel still calls back, with RESULT_CANCELED and an empty intent, so the target can
            // tell the two outcomes apart.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, returnIntent);
            dismiss();
        }
    };
}
