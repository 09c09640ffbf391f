/*
 * Holds the screen metrics, typeface and helpers shared by the fragments that extend this class.
 * init, which must run with a Context before any subclass builds views, records orientation,
 * derives percentage units and text sizes from the display metrics, and loads ouFont, all into
 * static fields. Each attached instance keeps its activity as an OnFragmentInteractionListener,
 * and the changeMainFragment, changeChildFragment and popAllChildFragment helpers forward to it
 * only while a listener is set. A shared touch listener dims pressed views, and getToastOLCL
 * builds long-press tooltips.
 */
package norveto.main.main.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class OUFragment extends Fragment {

    private static final String TAG = "OUFragment";

    protected static final String DATE_FORMAT = "yyyy-MM-dd";
    protected static final String TIME_FORMAT = "kk:mm:ss";
    protected static final String HM_FORMAT = "kk:mm";
    protected static final String TWO_ROW_DATETIME_FORMAT = "yyyy-MM-dd\nkk:mm:ss";

    /**
     * These fields are static and shared by all fragments, and only init and detectScreenSize set
     * them, so they keep their values until init runs again.
     */
    public static boolean isPortrait;
    protected static float contentWidth;
    protected static float contentHeight;
    public static float xPercentage;
    public static float yPercentage;
    public static float minPercentage;
    public static float normalTextSize;
    public static float largeTextSize;
    public static float smallTextSize;
    public static Typeface ouFont;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any activity that does not implement the interface, and the
            // exception is rethrown with the activity named in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, the forwarding helpers below do nothing after detach.
        mListener = null;
    }

    public static void init(Context context) {
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        detectScreenSize(context.getResources().getDisplayMetrics());
        ouFont = Typeface.createFromAsset(context.getAssets(), "ouFont.ttf");
    }

    public static void detectScreenSize(DisplayMetrics dm) {
        // One unit is 1% of the screen dimension in pixels. The min unit is the smaller of the two
        // units, capped at 60% of the larger. For 1080x1920 the units are 10.8 and 19.2, and min
        // is 10.8. For 1000x1200 they are 10 and 12, and 12 times 0.6 gives 7.2, which wins.
        xPercentage = (float) dm.widthPixels / 100f;
        yPercentage = (float) dm.heightPixels / 100f;
        minPercentage = Math.min(Math.min(xPercentage, yPercentage), Math.max(xPercentage, yPercentage) * 0.6f);

        // Dividing by scaledDensity turns pixel sizes into sp for setTextSize(float). With min
        // 10.8 and scaledDensity 3, normal is 18 sp, large 21.6 sp and small 14.4 sp.
        normalTextSize = minPercentage * 5f / dm.scaledDensity;
        largeTextSize = minPercentage * 6f / dm.scaledDensity;
        smallTextSize = minPercentage * 4f / dm.scaledDensity;

        // The content area matches MainFragment's content region. In portrait it is the full width
        // by 67.75% of the height. In landscape the width is 100 minus two 11.25% columns, giving
        // 77.5%, and the height is 100 minus the 15% nav, giving 85%.
        if (isPortrait) {
            contentWidth = xPercentage * 100f;
            contentHeight = yPercentage * 67.75f;
        } else {
            contentWidth = xPercentage * 77.5f;
            contentHeight = yPercentage * 85f;
        }
    }

    public static void lockScreenOrientation(Activity activity) {
        // Only rotations 0, 90 and 270 are mapped; for 180 no orientation is requested and the
        // current request stays in place.
        int rotation = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Then we set the orienation to current orientation
        if (rotation == Surface.ROTATION_0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (Surface.ROTATION_90 == rotation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Surface.ROTATION_270 == rotation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    public static void unlockScreenOrientation(Activity activity) {
        // Hands the orientation back to the sensor, undoing lockScreenOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void changeMainFragment(Fragment fragment, String fragmentTag, boolean addToBackStack) {
        if (mListener != null) {
            mListener.changeMainFragment(fragment, fragmentTag, addToBackStack);
        }
    }

    public void changeChildFragment(Fragment fragment, String fragmentTag, int layer) {
        if (mListener != null) {
            mListener.changeChildFragment(fragment, fragmentTag, layer);
        }
    }

    public void popAllChildFragment() {
        if (mListener != null) {
            mListener.popAllChildFragment();
        }
    }

    public interface OnFragmentInteractionListener {
        void changeMainFragment(Fragment fragment, String fragmentTag, Boolean addToBackStack);

        void changeChildFragment(Fragment fragment, String fragmentTag, int layer);

        void popAllChildFragment();
    }

    /**
     * A single static instance is shared by every view it is set on; it keeps no per-view state
     * and only changes the touched view's alpha.
     */
    protected static View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.v("mOnTouchListener", "ACTION_DOWN");
                    v.setAlpha(0.4f);
                    break;
                // CANCEL shares the UP branch, so a press that is dragged off the view is not left
                // dimmed.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Log.v("mOnTouchListener", "ACTION_UP");
                    v.setAlpha(1f);
                    break;
            }
            // Returning false leaves the event to the view, so click and long-click handlers still
            // fire.
            return false;
        }
    };

    protected View.OnLongClickListener getToastOLCL(final String text) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };
    }

    protected View.OnLongClickListener getToastOLCL(@StringRes final int resId) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same as the text variant, but the string is resolved from the resource id each
                // time the tooltip shows.
                Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
                return true;
            }
        };
    }
}
