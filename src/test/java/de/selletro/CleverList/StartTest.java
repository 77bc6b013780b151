package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsTheListScreenWithTheDefaultProducts() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.selletro.CleverList_free");
		CleverListActivity activity = (CleverListActivity) Robolectric
				.buildActivity(CleverListActivity.class, launch).setup().get();

		assertTrue(activity.getApplication() instanceof CleverListApplication);
		assertEquals(activity.getString(R.string.LIST) + " - " + activity.getString(R.string.my_list),
				activity.getTitle().toString());
		assertEquals(27, activity.productDatabase.size());
	}
}
