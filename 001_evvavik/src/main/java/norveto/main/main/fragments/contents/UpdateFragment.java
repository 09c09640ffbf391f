/*
 * Sets up the upload screen when its view is created. It clears the shared action bar without
 * adding icons and marks the upload tab as pressed. If either fragment is missing, an error is
 * logged and setup carries on; the view itself comes from super.onCreateView.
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

public class UpdateFragment extends OUFragment {
	public static final String TAG = "UpdateFragment";
	/**
	 * A public no-argument constructor lets Android re-create the fragment by reflection after the
	 * activity is rebuilt.
	 */
	public UpdateFragment() {

	}

	public static UpdateFragment newInstance() {
		UpdateFragment fragment = new UpdateFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ActionFragment actionFragment = (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
		if(actionFragment != null) {
			// Only clears, so no action icons remain from the previous screen.
			actionFragment.initActionIcon();
		} else {
			Log.e(TAG, getString(R.string.error_action_fragment_not_found));
		}

		TabFragment tabFragment = (TabFragment) getFragmentManager().findFragmentById(R.id.tabLayout);
		if(tabFragment != null) {
			// Resets every tab icon, then darkens the upload icon.
			tabFragment.changeStatus(TabFragment.STATUS_UPDATEDATA);
		} else {
			Log.e(TAG, getString(R.string.error_tab_fragment_not_found));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
