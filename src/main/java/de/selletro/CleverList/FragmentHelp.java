/*
 * Shows a static help screen: the fragment only inflates the help layout and returns it, with no
 * listeners and no state beyond the inflated view.
 */
package de.selletro.CleverList;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.selletro.CleverList_free.R;

@SuppressWarnings("deprecation") public class FragmentHelp extends Fragment {

	private View rootView;
	public String description;

	public static FragmentHelp newInstance(int position) {
		FragmentHelp menuFragment = new FragmentHelp();
		Bundle bundle = new Bundle();
		menuFragment.setArguments(bundle);
		return menuFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated without attaching it to container, because the fragment framework
		// adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragmenthelp, container, false);

		return rootView;
	}
}
