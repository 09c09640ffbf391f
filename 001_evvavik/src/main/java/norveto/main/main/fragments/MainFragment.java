/*
 * Assembles the main screen from four id-tagged FrameLayout regions inside a RelativeLayout and
 * fills three of them with the nav, action and measurement child fragments. onCreate queues the
 * child fragments for the navLayout, actionLayout and contentLayout ids, and onCreateView creates
 * the containers that carry those ids. The tabLayout region is created but gets no fragment here.
 * Every size comes from the screen percentages in OUFragment: in portrait the regions stack top to
 * bottom, and in landscape the action and tab regions become side columns with nav and content
 * between them.
 */
package norveto.main.main.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evvavik.dev.R;

import norveto.main.dcc.fragments.contents.DccMeasureFragment;

public class MainFragment extends OUFragment {

    public static final String TAG = "MainFragment";

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    public MainFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children are added only on a fresh start, because after recreation the child
        // FragmentManager restores the earlier children itself, and adding them again would stack
        // duplicates in the same containers.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.navLayout, NavFragment.newInstance(), NavFragment.TAG);
            transaction.add(R.id.actionLayout, ActionFragment.newInstance(), ActionFragment.TAG);
            transaction.add(R.id.contentLayout, DccMeasureFragment.newInstance(), DccMeasureFragment.TAG);
            // The commit is asynchronous, and the children are attached into the containers that
            // onCreateView creates with these ids.
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setBackgroundResource(isPortrait ? R.drawable.background_port : R.drawable.background_land);
        // The order of addView does not affect placement, because RelativeLayout resolves BELOW,
        // RIGHT_OF and LEFT_OF by id at layout time, including ids of siblings added later.
        addNavLayout(layout);
        addActionLayout(layout);
        addContentLayout(layout);
        addTabLayout(layout);
        return layout;
    }


    private void addNavLayout(ViewGroup container) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.navLayout);
        RelativeLayout.LayoutParams rootLayoutParams;
        // Portrait heights are 10.5, 11, 67.75 and 10.75 percent for nav, action, content and tab,
        // which add up to 100. On a 1920 px tall screen that gives 201, 211, 1300 and 206 px after
        // truncation. Nav has no rule, so it sits at the top.
        if (isPortrait) {
            rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (yPercentage * 10.5f));
            rootLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            // In landscape the nav bar is 15% of the height and spans only the gap between the
            // action and tab columns.
            rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (yPercentage * 15));
            rootLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.actionLayout);
            rootLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tabLayout);
        }
        container.addView(root, rootLayoutParams);
    }

    private void addActionLayout(ViewGroup container) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.actionLayout);
        RelativeLayout.LayoutParams rootLayoutParams;
        if (isPortrait) {
            rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (yPercentage * 11));
            rootLayoutParams.addRule(RelativeLayout.BELOW, R.id.navLayout);
        } else {
            // The landscape action column has no alignment rule, so it sits at the parent's left
            // edge. It is 11.25% of the width, the same as the tab column on the right, leaving
            // 77.5% for nav and content.
            rootLayoutParams = new RelativeLayout.LayoutParams((int) (xPercentage * 11.25f), RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        container.addView(root, rootLayoutParams);
    }

    private void addContentLayout(ViewGroup container) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.contentLayout);
        RelativeLayout.LayoutParams rootLayoutParams;
        if (isPortrait) {
            // 67.75% is the same figure OUFragment stores as the portrait contentHeight.
            rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (yPercentage * 67.75f));
            rootLayoutParams.addRule(RelativeLayout.BELOW, R.id.actionLayout);
        } else {
            // MATCH_PARENT is bounded by the rules: below nav, between the two columns and down to
            // the bottom, which is 85% of the height in landscape.
            rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayoutParams.addRule(RelativeLayout.BELOW, R.id.navLayout);
            rootLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.actionLayout);
            rootLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tabLayout);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        container.addView(root, rootLayoutParams);
    }


    private void addTabLayout(ViewGroup container) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(R.id.tabLayout);
        RelativeLayout.LayoutParams rootLayoutParams;
        if (isPortrait) {
            rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (yPercentage * 10.75f));
            // Placed below content, the tab region ends at 100% of the height in portrait.
            rootLayoutParams.addRule(RelativeLayout.BELOW, R.id.contentLayout);
        } else {
            rootLayoutParams = new RelativeLayout.LayoutParams((int) (xPercentage * 11.25f), RelativeLayout.LayoutParams.MATCH_PARENT);
            // Aligned to the right edge, this column is the anchor for the LEFT_OF rules of nav
            // and content.
            rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        container.addView(root, rootLayoutParams);

    }
}
