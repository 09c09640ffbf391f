/*
 * Sets up the read-back screen when its view is created. It clears the shared action bar without
 * adding any icons and marks the read-back tab as pressed. If either fragment is missing, an error
 * is logged and setup carries on; the view itself comes from super.onCreateView.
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

public class ReadBackFragment extends OUFragment {
	/**
	 * Derived from the class name; TabFragment passes it to changeChildFragment with this
	 * fragment.
	 */
	public static final String TAG = ReadBackFragment.class.getSimpleName();
	/**
	 * A public no-argument constructor lets Android re-create the fragment by reflection after the
	 * activity is rebuilt.
	 */
	public ReadBackFragment() {

	}
        
	public static ReadBackFragment newInstance() {
		ReadBackFragment fragment = new ReadBackFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Looked up by container id. Only the clear is done, so the bar stays empty on this
		// screen.
		ActionFragment actionFragment = (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
		if(actionFragment != null) {
			actionFragment.initActionIcon();
		} else {
			Log.e(TAG, getString(R.string.error_action_fragment_not_found));
		}

		TabFragment tabFragment = (TabFragment) getFragmentManager().findFragmentById(R.id.tabLayout);
		if(tabFragment != null) {
			tabFragment.changeStatus(TabFragment.STATUS_READDATA);
		} else {
			Log.e(TAG, getString(R.string.error_tab_fragment_not_found));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
