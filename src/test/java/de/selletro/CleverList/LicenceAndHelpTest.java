/*
 * Checks the free version's licence behaviour. The ad view must be visible on the main screen and
 * on the add-product screen, and the get-licence button on drawer entry 6 must open the store page
 * of the licence app. The interstitial test writes the start counter into the CleverListSettings
 * preferences before each start and searches the CleverList log tag for the setup message. The
 * help entry must show FragmentHelp.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndHelpTest {

	@Test
	public void unlicensedShowsAdsAndTheGetLicenceButtonOpensTheStorePage() {
		CleverListActivity activity = AppDriver.start().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewGoogle).getVisibility());
		AppDriver.open(activity, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewGoogle).getVisibility());

		AppDriver.open(activity, 6);
		View button = activity.findViewById(R.id.buttonGetLicense);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Drains every activity started so far, so the next started activity read after the click
		// can only be the store intent.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		button.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=de.selletro.CleverListLicense",
				store.getDataString());
	}

	@Test
	public void interstitialIsSetUpOnlyOnceThreeEarlierStartsAreCounted() {
		int[] earlierStarts = {2, 3};
		for (int starts : earlierStarts) {
			RuntimeEnvironment.getApplication().getSharedPreferences("CleverListSettings", Context.MODE_PRIVATE)
					.edit().putInt("startCounter", starts).commit();
			ShadowLog.clear();
			AppDriver.start();
			boolean setUp = ShadowLog.getLogsForTag("CleverList").stream()
					.anyMatch(log -> log.msg.equals("Free Version!!!"));
			// With 2 earlier starts no setup message is expected, and with 3 it is. The log is
			// cleared before each start so a message from the previous iteration cannot count.
			assertEquals(starts >= 3, setUp);
		}
	}

	@Test
	public void drawerHelpEntryShowsTheHelpScreen() {
		CleverListActivity activity = AppDriver.start().get();
		AppDriver.open(activity, 7);
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
		assertTrue(shown instanceof FragmentHelp);
		assertTrue(shown.isVisible());
	}
}
