/*
 * Builds the strip of action icons: a back icon and an info icon come first, followed by icons
 * that other fragments add and remove at run time. onCreateView lays the strip out horizontally in
 * portrait and vertically, bottom-aligned, in landscape. Every icon passes through
 * addActionIcon(ImageView), which sizes it from the shared screen percentages in OUFragment.
 * initActionIcon trims the strip back to the two fixed icons before a caller adds a new set.
 */
package norveto.main.main.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import evvavik.ou21010518.SharedPrefsUtil;

public class ActionFragment extends OUFragment {

    public static final String TAG = "ActionFragment";

    private static final String URL_EVVAVIK = "http://www.device-maker.example/";
    private LinearLayout mMainLinearLayout;

    public static ActionFragment newInstance() {
        ActionFragment fragment = new ActionFragment();
        return fragment;
    }

    public ActionFragment() {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {

        mMainLinearLayout = new LinearLayout(getActivity());
        if (isPortrait) {
            mMainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            mMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mMainLinearLayout.setGravity(Gravity.BOTTOM);
        }

        addActionIcon(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, it is cleared and the locale held in tempLocale is written
                // back into the resource configuration before going back, so the previous screen
                // shows in that locale.
                if (SharedPrefsUtil.isOrderFromDCC) {
                    SharedPrefsUtil.isOrderFromDCC = false;
                    Resources resources = getResources();
                    Configuration config = resources.getConfiguration();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    config.locale = SharedPrefsUtil.tempLocale;
                    resources.updateConfiguration(config, dm);
                }
                getActivity().onBackPressed();
            }
        }, getToastOLCL(R.string.tooltip_back_previous_page));

        addActionIcon(R.drawable.btn_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fixed website address with ACTION_VIEW; a long press shows the tooltip
                // string instead.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(URL_EVVAVIK));
                startActivity(i);
            }
        }, getToastOLCL(R.string.tooltip_open_evvavik_website));

        // The layout was just created with only the two fixed icons, so this call removes nothing
        // here; it matters when callers trim the strip later.
        initActionIcon();

        return mMainLinearLayout;
    }

    /**
     * Passing null handlers leaves the icon with no click or long-click behaviour, but the shared
     * touch listener still dims it while pressed.
     */
    public void addActionIcon(@DrawableRes int resid,
                              View.OnClickListener clickHandler,
                              View.OnLongClickListener longClickHandler) {
        ImageView actionImageView = new ImageView(getActivity());
        actionImageView.setImageResource(resid);
        actionImageView.setOnClickListener(clickHandler);
        actionImageView.setOnLongClickListener(longClickHandler);
        actionImageView.setOnTouchListener(mOnTouchListener);
        addActionIcon(actionImageView);
    }

    /**
     * The icon is darkened with a multiply colour filter and disabled so it takes no clicks, and
     * no touch listener is set, so it does not dim when pressed.
     */
    public void addDisabledActionIcon(@DrawableRes int resid) {
        ImageView actionImageView = new ImageView(getActivity());
        actionImageView.setImageResource(resid);
        actionImageView.setColorFilter(getResources().getColor(R.color.darker_filter), PorterDuff.Mode.MULTIPLY);
        actionImageView.setEnabled(false);
        addActionIcon(actionImageView);
    }

    public void addActionIcon(ImageView iconImageView) {
        LinearLayout.LayoutParams layoutParams;
        // Padding is twice minPercentage on the two sides across the strip. In portrait each icon
        // is 20% of the screen width and fills the strip's height, e.g. 216 px on a 1080 px wide
        // screen, so five icons fill the row. In landscape each icon is 17% of the screen height
        // and fills the strip's width.
        if (isPortrait) {
            iconImageView.setPadding(0, (int) (minPercentage * 2), 0, (int) (minPercentage * 2));
            layoutParams = new LinearLayout.LayoutParams((int) (xPercentage * 20), LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            iconImageView.setPadding((int) (minPercentage * 2), 0, (int) (minPercentage * 2), 0);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (yPercentage * 17));
        }
        mMainLinearLayout.addView(iconImageView, layoutParams);
    }

    // Keeps the two fixed icons (back, info) and removes any added after them
    public void initActionIcon() {
        if (mMainLinearLayout.getChildCount() > 2)
            mMainLinearLayout.removeViews(2, mMainLinearLayout.getChildCount() - 2);
    }
}
