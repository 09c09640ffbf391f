/*
 * Shows the top bar, with the user text and icon at the left, a logo in the centre and a clock at
 * the right, and updates the action strip to match the user. While the fragment is started, a
 * one-second daemon Timer posts through a main-thread Handler to rewrite the two-line date and
 * time. setUserName switches between two states. With no user, the action strip gets a
 * barcode-scan icon that opens BarcodeScanFragment. With a user, the stored name is looked up in
 * SharedPreferences and UserEditorDialogFragment opens when none is found. Both the scanner and
 * the dialogs target this fragment with the same request code.
 */
package norveto.main.main.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import norveto.main.main.fragments.dialogs.BarcodeScanFragment;
import norveto.main.main.fragments.dialogs.UserEditorDialogFragment;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class NavFragment extends OUFragment {

    public static final String TAG = "NavFragment";

    private static final int SCAN_ROC_ID_REQUEST_CODE = 0;
    private static final String USER_NAME_FORMAT = "(%d)%s";


    /**
     * This field is assigned in onStart, so the non-empty branch of setUserName needs the fragment
     * to have started first.
     */
    SharedPreferences sharedPreferences;
    /**
     * A new Timer is made in each onStart because a cancelled Timer cannot schedule tasks again.
     */
    private Timer mUpdateDateTimer;
    private ImageView mUserIconImageView;
    private TextView mUserNameTextView;

    /**
     * The Handler is created in onCreate on the main thread, so runnables posted from the timer
     * thread run on the UI thread.
     */
    private Handler mHandler;

    Integer mBreathTimes;
    public static NavFragment newInstance() {
        NavFragment fragment = new NavFragment();
        return fragment;
    }

    public NavFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        addUserInfoView(layout);
        addLogoView(layout);
        addDateView(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        sharedPreferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        mUpdateDateTimer = new Timer(TAG + " Update Date", true);
        // The first tick runs at once and later ticks every 1000 ms; the Timer thread is a daemon,
        // so it does not keep the process alive.
        mUpdateDateTimer.schedule(getUpdateDateTimerTask(), 0, TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void onStop() {
        super.onStop();
        // This stops further ticks while the fragment is stopped, but runnables already posted to
        // the Handler can still run, which is why the task checks getActivity.
        mUpdateDateTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void addUserInfoView(ViewGroup container) {
        LinearLayout userInfoView = new LinearLayout(getActivity());
        userInfoView.setOrientation(LinearLayout.HORIZONTAL);
        userInfoView.setGravity(Gravity.CENTER_VERTICAL);
        userInfoView.setOnLongClickListener(null);
        // The shared listener dims the whole user area to 40% alpha while it is pressed.
        userInfoView.setOnTouchListener(mOnTouchListener);

        RelativeLayout.LayoutParams userInfoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The user area is held between the left edge and the centred logo, so a long name cannot
        // run under the logo.
        userInfoViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        userInfoViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.logoTextView);
        userInfoViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(userInfoView, userInfoViewLayoutParams);

        mUserIconImageView = new ImageView(getActivity());
        mUserIconImageView.setImageResource(R.drawable.ic_user_empty);
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on every tap but shown only when user text is set, so with
                // no user the tap does nothing.
                UserEditorDialogFragment fragment = UserEditorDialogFragment.newInstance(getRocId());

                if (getRocId() != null && !getRocId().isEmpty()) {
                    // The target fragment and request code let the dialog deliver its result back
                    // to this fragment.
                    fragment.setTargetFragment(NavFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                    fragment.show(getFragmentManager(), "");
                    Log.d(TAG, "getRocId" + getRocId());
                }
            }
        });
        mUserIconImageView.setAdjustViewBounds(true);
        // Portrait uses 5 and landscape 4 times minPercentage above and below the icon, and
        // adjustViewBounds keeps the scaled icon's aspect ratio.
        if (isPortrait) {
            mUserIconImageView.setPadding((int) (minPercentage * 1), (int) (minPercentage * 5), (int) (minPercentage * 1), (int) (minPercentage * 5));
        } else {
            mUserIconImageView.setPadding((int) (minPercentage * 1), (int) (minPercentage * 4), (int) (minPercentage * 1), (int) (minPercentage * 4));
        }
        LinearLayout.LayoutParams userImageViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userInfoView.addView(mUserIconImageView, userImageViewLayoutParams);

        mUserNameTextView = new TextView(getActivity());
        // smallTextSize is already in sp, the unit that setTextSize(float) expects.
        mUserNameTextView.setTextSize(smallTextSize);
        mUserNameTextView.setTextColor(Color.rgb(0, 0, 0));
        LinearLayout.LayoutParams userNameTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userInfoView.addView(mUserNameTextView, userNameTextViewLayoutParams);
    }

    private void addLogoView(ViewGroup container) {
        TextView logoTextView = new TextView(getActivity());
        logoTextView.setText(R.string.evvavik);
        logoTextView.setId(R.id.logoTextView);
        // Unlike the sp sizes used elsewhere, this size is in pixels: 13 times minPercentage, e.g.
        // about 140 px when minPercentage is 10.8.
        logoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minPercentage * 13);
        logoTextView.setTextColor(getResources().getColor(R.color.logo));
        logoTextView.setTypeface(ouFont);
        RelativeLayout.LayoutParams userNameTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The logo's id is the anchor for the user area's LEFT_OF rule.
        userNameTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(logoTextView, userNameTextViewLayoutParams);
    }

    private void addDateView(ViewGroup container) {
        TextView dateTextView = new TextView(getActivity());
        dateTextView.setTextColor(Color.rgb(0, 0, 0));
        // The timer task finds this view through the activity by this id.
        dateTextView.setId(R.id.dateTextView);
        dateTextView.setTextSize(normalTextSize);
        dateTextView.setGravity(Gravity.END);
        RelativeLayout.LayoutParams dateTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dateTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(dateTextView, dateTextViewLayoutParams);
    }

    /**
     * Resets or fills the user area and rebuilds the action strip. The ActionFragment is looked up
     * in this fragment's FragmentManager by its container id actionLayout, which is where
     * MainFragment places it.
     */
    public void setUserName(String username) {
        ActionFragment actionFragment = (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
        // With no user, the strip is trimmed to back and info, then three icons are added in
        // order: a blank placeholder with no handlers, the server icon disabled, and the barcode
        // icon, which opens the scanner in child layer 1.
        if (username == null || username.isEmpty()) {
            mUserIconImageView.setImageResource(R.drawable.ic_user_empty);
            mUserNameTextView.setText("");
            actionFragment.initActionIcon();
            actionFragment.addActionIcon(R.drawable.button_empty, null, null);
            actionFragment.addDisabledActionIcon(R.drawable.function_server);
            actionFragment.addActionIcon(R.drawable.barcodereaduser, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment scanFragment = BarcodeScanFragment.newInstance();
                    scanFragment.setTargetFragment(NavFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                    changeChildFragment(scanFragment, BarcodeScanFragment.TAG, 1);
                }
            }, null);
        } else {
            // Names are stored per user under a key built from the username, e.g. 123 reads key
            // Dcc123Username; the empty default is returned when nothing is stored.
            String savedName = sharedPreferences.getString("Dcc" + username + "Username", "");
            Log.d(TAG, "username" + savedName);
            mUserIconImageView.setImageResource(R.drawable.ic_user);
            // This branch leaves the action strip as it was.
            mUserNameTextView.setText(username);
            // No name stored for this id yet: ask the user to enter one
            if (savedName == null || savedName.isEmpty()) {
                // The dialog gets the username and reports back with the same request code that
                // the scanner uses.
                UserEditorDialogFragment fragment = UserEditorDialogFragment.newInstance(username);
                fragment.setTargetFragment(NavFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                fragment.show(getFragmentManager(), "");

            }


        }
    }

    /**
     * Returns the text shown beside the user icon: the value last passed to setUserName, or an
     * empty string before any call or after a reset.
     */
    public String getRocId() {
        return mUserNameTextView.getText().toString();
    }

    private TimerTask getUpdateDateTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // run() executes on the Timer's thread, so the view update is posted to the
                // main-thread Handler, since views may only be touched there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Date d = new Date();
                        // A posted tick can arrive after the fragment has left its activity, and
                        // this check skips it.
                        if (getActivity() != null) {
                            TextView dateTextView = (TextView) getActivity().findViewById(R.id.dateTextView);
                            // The date goes on the first line and the time on the second, where kk
                            // counts hours 1 to 24, e.g. 13:05:09.
                            dateTextView.setText(DateFormat.format(TWO_ROW_DATETIME_FORMAT, d));
                        }
                    }
                });
            }
        };
    }
}
