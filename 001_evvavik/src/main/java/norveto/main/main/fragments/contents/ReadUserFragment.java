/*
 * Sets up the read-user screen when its view is created. It resets the shared action bar to three
 * icons, none of which has a click or long-click listener, and marks the read-user tab as pressed.
 * If either fragment is missing, an error is logged and setup carries on; the view itself comes
 * from super.onCreateView.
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

public class ReadUserFragment extends OUFragment {
	public static final String TAG = "ReadUserFragment";
	/**
	 * A public no-argument constructor lets Android re-create the fragment by reflection after the
	 * activity is rebuilt.
	 */
	public ReadUserFragment() {

	}

	public static ReadUserFragment newInstance() {
		ReadUserFragment fragment = new ReadUserFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ActionFragment actionFragment = (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
		if(actionFragment != null) {
			// Clears the icons left by the previous screen before adding this screen's three;
			// without it, icons would pile up each time the screen is shown.
			actionFragment.initActionIcon();
			actionFragment.addActionIcon(R.drawable.blereaduser, null, null);
			actionFragment.addActionIcon(R.drawable.nfcreaduser, null, null);
			actionFragment.addActionIcon(R.drawable.healthidreaduser, null, null);
		} else {
			Log.e(TAG, getString(R.string.error_action_fragment_not_found));
		}

		TabFragment tabFragment = (TabFragment) getFragmentManager().findFragmentById(R.id.tabLayout);
		if(tabFragment != null) {
			// Resets every tab icon, then darkens the read-user icon.
			tabFragment.changeStatus(TabFragment.STATUS_READUSER);
		} else {
			Log.e(TAG, getString(R.string.error_tab_fragment_not_found));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
