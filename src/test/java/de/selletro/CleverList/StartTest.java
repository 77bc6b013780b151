/*
 * Checks the app's start under Robolectric: the main title and the 27 seeded products, each drawer
 * screen with its title, and the warning after a denied permission request.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsTheListScreenWithTheDefaultProducts() {
		CleverListActivity activity = AppDriver.start().get();

		assertTrue(activity.getApplication() instanceof CleverListApplication);
		// The title is the list screen's label, a dash, then the current list's name.
		assertEquals(activity.getString(R.string.LIST) + " - " + activity.getString(R.string.my_list),
				activity.getTitle().toString());
		assertEquals(27, activity.productDatabase.size());
	}

	@Test
	public void drawerOpensEachScreenWithItsTitle() {
		CleverListActivity activity = AppDriver.start().get();
		// Pairs each drawer position with its expected title; getLastFragment must report the
		// position just opened.
		int[] positions = {1, 2, 3, 5, 6, 7, 4};
		int[] titles = {R.string.Create_List_Tab_Label, R.string.LIST_MANAGER, R.string.Shops_Tab_Label,
				R.string.settings, R.string.GetLicense, R.string.Help, R.string.Backup};
		for (int i = 0; i < positions.length; i++) {
			AppDriver.open(activity, positions[i]);
			assertEquals(activity.getString(titles[i]), activity.getActionBar().getTitle().toString());
			assertEquals(positions[i], activity.getLastFragment());
		}
	}

	@Test
	public void deniedStorageRequestShowsTheWarning() {
		CleverListActivity activity = AppDriver.start().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Answers the permission request the activity made at start with a denial for every
		// permission asked.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.PermissionWarning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
