/*
 * Exercises the shop manager screen through its widgets. Names typed into the new-shop field
 * become shops, and the list shows them sorted. Renames and deletes go through the row context
 * menu and its dialog, and the shop database is checked after each change. Certain typed phrases
 * act as commands that switch settings instead of adding shops.
 */
package de.selletro.CleverList;

import static de.selletro.CleverList.AppDriver.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {

	@Test
	public void shopsAreAddedRenamedAndDeletedAndTypedCommandsSetTheirSettings() {
		CleverListActivity activity = AppDriver.start().get();
		AppDriver.open(activity, 3);
		FragmentShopManager shops = (FragmentShopManager) activity.getFragmentManager().findFragmentById(R.id.container);
		for (String name : new String[] {"Bakery", "Aldi"}) {
			shops.editTextNewShopName.setText(name);
			shops.buttonAddShop.performClick();
		}
		// Added as Bakery then Aldi, but listed alphabetically.
		assertEquals(Arrays.asList("Aldi", "Bakery"), names(shops.listViewShopNames));

		String[] refused = {"", "Bakery"};
		int[] toasts = {R.string.name_should_not_be_empty, R.string.new_name_already_exists};
		// Each refused name is paired by index with the toast it must raise: first an empty name,
		// then a name that already exists. The list must stay unchanged after both.
		for (int i = 0; i < refused.length; i++) {
			rename(shops.listViewShopNames, 0, refused[i]);
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(Arrays.asList("Aldi", "Bakery"), names(shops.listViewShopNames));
		}
		rename(shops.listViewShopNames, 0, "Lidl");
		// Renaming Aldi to Lidl moves it behind Bakery in the sorted list.
		assertEquals(Arrays.asList("Bakery", "Lidl"), names(shops.listViewShopNames));
		assertTrue(activity.shopDatabase.shopExists("Lidl"));

		// Position 1 is Lidl, and the delete only happens after the dialog's positive button is
		// pressed.
		AppDriver.contextMenu(shops.listViewShopNames, 1, R.id.deleteItem);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Bakery"), names(shops.listViewShopNames));
		assertFalse(activity.shopDatabase.shopExists("Lidl"));

		CleverListSettings settings = new CleverListSettings(activity);
		for (String command : new String[] {"enable my phone", "enable logging"}) {
			shops.editTextNewShopName.setText(command);
			shops.buttonAddShop.performClick();
		}
		// The settings object was created before the commands ran, so its getters must read the
		// stored values on each call rather than keep a snapshot.
		assertTrue(settings.isMyPhone() && settings.isLoggingEnabled());
		for (String command : new String[] {"disable my phone", "disable logging"}) {
			shops.editTextNewShopName.setText(command);
			shops.buttonAddShop.performClick();
		}
		assertFalse(settings.isMyPhone() || settings.isLoggingEnabled());
		// None of the command phrases was added as a shop.
		assertEquals(Arrays.asList("Bakery"), names(shops.listViewShopNames));
	}

	private static void rename(ListView list, int position, String newName) {
		AppDriver.contextMenu(list, position, R.id.renameItem);
		AppDriver.typeInDialog(newName);
	}

}
