package de.selletro_licensehandling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * The app counts as licensed only while the licence app (the one FragmentGetLicense links to) is
 * installed.
 */
public class LicenseHandler {
	private static final String LICENSE_PACKAGE = "de.selletro.CleverListLicense";
	private Context context;

	public LicenseHandler(Context context) {
		this.context = context;
	}

	public boolean isLicensed() {
		try {
			context.getPackageManager().getPackageInfo(LICENSE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hides the ad when licensed and shows it otherwise.
	 */
	public void checkLicense(AdView adView) {
		adView.setVisibility(isLicensed() ? View.GONE : View.VISIBLE);
	}
}
