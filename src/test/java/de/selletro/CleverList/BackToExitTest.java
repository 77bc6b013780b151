/*
 * Checks the back button from a drawer screen: it first returns to the shopping list; once a
 * product is picked there, it asks whether to exit. No keeps the app running with nothing learned,
 * and Yes learns the pick for the shop and finishes.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;

@RunWith(RobolectricTestRunner.class)
public class BackToExitTest {

	@Test
	public void backReturnsToTheListThereAsksAndYesTeachesThePickedProductsAndFinishes() {
		CleverListActivity activity = AppDriver.start().get();
		// The shop must exist before the list screen can offer it for selection.
		activity.shopDatabase.addShop("Aldi");
		((CleverListApplication) activity.getApplication()).getGlobalShoppingList().addProduct("Milk");
		((CleverListApplication) activity.getApplication()).getGlobalShoppingList().addProduct("Bread");
		// Drawer position 3 is the shops screen.
		AppDriver.open(activity, 3);
		activity.onBackPressed();
		// Lets the posted fragment change run before the fragment is looked up.
		AppDriver.idle();
		FragmentShoppingList list = (FragmentShoppingList) activity.getFragmentManager().findFragmentByTag("FragmentShoppingList");
		assertTrue(list.isVisible());

		list.spinnerShopSelection.setSelection(1);
		AppDriver.idle();
		ListView items = list.listViewShopping;
		String picked = ((Product) items.getItemAtPosition(1)).getName();
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// A click may start several activities, so started intents are skipped until the
		// confirmation screen.
		while (!intent.getComponent().getClassName().equals(ActivityConfirmation.class.getName()))
			intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric does not launch started activities itself, so the confirmation screen is
		// built from the intent.
		Robolectric.buildActivity(ActivityConfirmation.class, intent).setup().get()
				.findViewById(R.id.buttonConfirmationOk).performClick();

		activity.onBackPressed();
		AppDriver.idle();
		assertEquals(activity.getString(R.string.DoYouWantToExit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppDriver.answerDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		// After No, the pick must still be unlearned.
		assertFalse(activity.shopDatabase.isLearned("Aldi", picked));
		activity.onBackPressed();
		AppDriver.idle();
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.shopDatabase.isLearned("Aldi", picked));
		assertTrue(activity.isFinishing());
	}
}
