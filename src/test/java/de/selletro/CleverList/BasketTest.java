/*
 * Drives a whole purchase. A shop is added through the shop manager, a product goes onto the
 * global list, and tapping that row on the list screen with a shop chosen starts a confirmation
 * screen. The confirmation screen is built on its own, so its result code and intent are handed
 * back to the main activity through receiveResult. The looper is then idled before the running
 * total is read. The same basket is expected again on the basket screen started from the total
 * bar.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.ShoppingBasket.ActivityShoppingBasket;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	@Test
	public void runningTotalShowsTheBasketAndOpensTheBasketScreen() {
		CleverListActivity activity = AppDriver.start().get();
		AppDriver.open(activity, 3);
		((EditText) activity.findViewById(R.id.editTextNewShopName)).setText("A");
		activity.findViewById(R.id.buttonAddShop).performClick();
		((CleverListApplication) activity.getApplication()).getGlobalShoppingList().addProduct("Bread");
		AppDriver.open(activity, 0);
		FragmentShoppingList list = (FragmentShoppingList) activity.getFragmentManager().findFragmentByTag("FragmentShoppingList");
		list.spinnerShopSelection.setSelection(1);
		AppDriver.idle();

		list.listViewShopping.performItemClick(null, 0, 0);
		Intent request = shadowOf(activity).getNextStartedActivity();
		ActivityConfirmation confirmation = Robolectric.buildActivity(ActivityConfirmation.class, request).setup().get();
		((EditText) confirmation.findViewById(R.id.editTextConfirmationQuantitiy)).setText("2");
		((EditText) confirmation.findViewById(R.id.editTextConfirmationPrice)).setText("1.25");
		confirmation.findViewById(R.id.buttonConfirmationOk).performClick();
		shadowOf(activity).receiveResult(request, shadowOf(confirmation).getResultCode(), shadowOf(confirmation).getResultIntent());
		AppDriver.idle();
		// Quantity 2 at price 1.25 gives 2.5. The expected text is built with String.format so it
		// uses the same default-locale decimal separator that %.2f produces.
		assertEquals(String.format("%.2f", 2.5), list.textViewRunningTotal.getText().toString());

		activity.findViewById(R.id.linearLayoutTotal).performClick();
		ActivityShoppingBasket basket = Robolectric.buildActivity(ActivityShoppingBasket.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView articles = (ListView) basket.findViewById(R.id.listViewBasket);
		assertEquals(1, articles.getCount());
		// Each row shows quantity, name and line price. Here 2 Bread at 1.25 each gives "2 Bread:
		// 2.50" in a locale that uses a dot.
		assertEquals("2 Bread: " + String.format("%.2f", 2.5), articles.getItemAtPosition(0));
		assertEquals(basket.getString(R.string.Total_price) + ": " + String.format("%.2f", 2.5),
				((TextView) basket.findViewById(R.id.textViewBasketValue)).getText().toString());
	}
}
