/*
 * Sets up the add-user screen when its view is created. It resets the shared action bar to three
 * icons and marks the add-user tab as pressed. The third icon is a next button, which steps
 * through three pages of icon sets via changeActionFragment. None of the other icons has a click
 * listener, and the view itself comes from super.onCreateView.
 */
package norveto.main.main.fragments.contents;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.dev.R;

import norveto.main.main.fragments.ActionFragment;
import norveto.main.main.fragments.OUFragment;
import norveto.main.main.fragments.TabFragment;

public class AddUserFragment extends OUFragment {

	public static final String TAG = "AddUserFragment";

	/**
	 * Index of the icon page on show, 0 to 2. It is reset to 0 on each onCreateView to match the
	 * page-0 icons added there.
	 */
	private int page;
	private ActionFragment actionFragment;
	public static AddUserFragment newInstance() {
		AddUserFragment fragment = new AddUserFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		page = 0;

		// Looked up by container id in the fragment manager. If it is missing, an error is logged
		// and no icons are added, so the next button never exists.
		actionFragment = (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
		if(actionFragment != null) {
			actionFragment.initActionIcon();
			actionFragment.addActionIcon(R.drawable.blereaduser, null, null);
			actionFragment.addActionIcon(R.drawable.nfcreaduser, null, null);
			actionFragment.addActionIcon(R.drawable.function_next, nextButton, null);
		} else {
			Log.e(TAG, getString(R.string.error_action_fragment_not_found));
		}

		TabFragment tabFragment = (TabFragment) getFragmentManager().findFragmentById(R.id.tabLayout);
		if(tabFragment != null) {
			tabFragment.changeStatus(TabFragment.STATUS_ADDUSER);
		} else {
			Log.e(TAG, getString(R.string.error_tab_fragment_not_found));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Reachable only through the icon added when actionFragment was found, so actionFragment is
	 * set here. From page 2 the increment gives 3, which wraps to 0.
	 */
	View.OnClickListener nextButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// cycle through the three pages of read-user actions
			page++;
			if(page == 3)
				page = 0;
			changeActionFragment(page);
		}
	};

	/**
	 * Clears the bar before adding, so each page shows exactly three icons. A page outside 0 to 2
	 * would leave the bar empty.
	 */
	private void changeActionFragment(int page) {
		actionFragment.initActionIcon();
		switch(page) {
			case 0:
				actionFragment.addActionIcon(R.drawable.blereaduser, null, null);
				actionFragment.addActionIcon(R.drawable.nfcreaduser, null, null);
				actionFragment.addActionIcon(R.drawable.function_next, nextButton, null);
				break;
			case 1:
				actionFragment.addActionIcon(R.drawable.camerareaduser, null, null);
				actionFragment.addActionIcon(R.drawable.barcodereaduser, null, null);
				actionFragment.addActionIcon(R.drawable.function_next, nextButton, null);
				break;
			case 2:
				actionFragment.addActionIcon(R.drawable.button_empty, null, null);
				actionFragment.addActionIcon(R.drawable.healthidreaduser, null, null);
				actionFragment.addActionIcon(R.drawable.function_next, nextButton, null);
				break;
		}
	}




}
