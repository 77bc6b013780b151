/*
 * Shows a button that opens the license app's store listing through an ACTION_VIEW intent. Each
 * time the screen resumes and LicenseHandler reports a license, it replaces the explanation text
 * with an already-licensed message and hides that button.
 */
package de.selletro.CleverList;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.selletro.CleverList_free.R;
import de.selletro_licensehandling.LicenseHandler;

public class FragmentGetLicense  extends Fragment{

	private View rootView;
	private Button buttonGetLicense;
	private LicenseHandler licenseHandler;
	private TextView textViewExplain;
	public String description;
	
	public static FragmentGetLicense newInstance(int sectionNumber) {
		FragmentGetLicense fragmentgetlicense = new FragmentGetLicense();
		Bundle args = new Bundle();
		fragmentgetlicense.setArguments(args);
		return fragmentgetlicense;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragmentgetlicense, container, false);
		
		// onResume uses this handler and the views found below; the fragment lifecycle runs
		// onCreateView before onResume, so they are set by then.
		licenseHandler = new LicenseHandler(getActivity());
		
		buttonGetLicense = (Button) rootView.findViewById(R.id.buttonGetLicense);
		buttonGetLicense.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Open the license app in the Play Store
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.selletro.CleverListLicense"));
			 	startActivity(intent);
			}
		
		});
		
		textViewExplain =  (TextView) rootView.findViewById(R.id.textViewExplain);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//Check if we are licensed and hide the button and explain that there is nothing to get :).
		if (licenseHandler.isLicensed()){
			textViewExplain.setText(getActivity().getString(R.string.AlreadyLicensed));
			buttonGetLicense.setVisibility(View.GONE);
		}
	}
}
