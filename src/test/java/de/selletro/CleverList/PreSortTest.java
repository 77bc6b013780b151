/*
 * Checks the pre-sort screen that orders a shop's products. Products are put into shop Aldi
 * through the shop database and the shop is picked in the screen's spinner. A row click picks a
 * product, and the up and down buttons move it. The new order is read back after
 * shopDatabase.load, or on the list screen, which is expected to follow it after the main activity
 * pauses and resumes.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import de.selletro.CleverList_PreSortActitvity.PreSortActivity;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;

@RunWith(RobolectricTestRunner.class)
public class PreSortTest {

	@Test
	public void upMovesTheProductInTheShopOrderAndTheListSortsByIt() {
		ActivityController<CleverListActivity> controller = AppDriver.start();
		CleverListActivity activity = controller.get();
		new CleverListSettings(activity).setMyPhone(true);
		CleverListApplication app = (CleverListApplication) activity.getApplication();
		for (String name : new String[] {"Bread", "Eggs", "Milk"}) {
			activity.shopDatabase.addProduct("Aldi", new Product(name));
			app.getGlobalShoppingList().addProduct(name);
		}
		AppDriver.open(activity, 3);
		AppDriver.open(activity, 0);
		FragmentShoppingList list = (FragmentShoppingList) activity.getFragmentManager()
				.findFragmentByTag("FragmentShoppingList");
		// Chooses spinner position 1 so the list screen follows a shop's order rather than none.
		list.spinnerShopSelection.setSelection(1);
		AppDriver.idle();

		// Menu item 7 leads to PreSortActivity; any activities started before it are skipped by
		// the loop.
		list.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(7));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(PreSortActivity.class.getName()))
			intent = shadowOf(activity).getNextStartedActivity();
		PreSortActivity preSort = Robolectric.buildActivity(PreSortActivity.class, intent).setup().get();
		((Spinner) preSort.findViewById(R.id.spinnerShopSelectionForPreSort)).setSelection(1);
		AppDriver.idle();
		ListView products = (ListView) preSort.findViewById(R.id.listViewShopDatabaseProducts);
		// Picks row 2 (Milk); Up then moves it to position 1, between Bread and Eggs.
		products.performItemClick(products.getAdapter().getView(2, null, products), 2, 2);
		preSort.findViewById(R.id.buttonUp).performClick();
		assertEquals("Milk", products.getItemAtPosition(1));
		preSort.finish();

		// A cancelled result is delivered for the pre-sort intent, and the list order is checked
		// only after a pause and resume of the main activity.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		controller.pause().resume();
		assertEquals("Milk", ((Product) list.listViewShopping.getItemAtPosition(1)).getName());
		assertEquals("Eggs", ((Product) list.listViewShopping.getItemAtPosition(2)).getName());
	}

	@Test
	public void upAndDownStopAtTheEndsAndNeedAPickedProduct() {
		CleverListActivity activity = AppDriver.start().get();
		for (String name : new String[] {"Bread", "Eggs", "Milk"})
			activity.shopDatabase.addProduct("Aldi", new Product(name));
		PreSortActivity preSort = Robolectric.buildActivity(PreSortActivity.class).setup().get();
		((Spinner) preSort.findViewById(R.id.spinnerShopSelectionForPreSort)).setSelection(1);
		AppDriver.idle();
		ListView products = (ListView) preSort.findViewById(R.id.listViewShopDatabaseProducts);
		// Each step is a row to pick (-1 for no new pick) followed by a button. Up with nothing
		// picked, Up on row 0 and Down on row 2 must change nothing. Up on row 1 then moves Eggs
		// above Bread, and a final Up with no new pick must change nothing either, so the stored
		// order is Eggs, Bread, Milk.
		int[][] pickAndButton = {{-1, R.id.buttonUp}, {0, R.id.buttonUp}, {2, R.id.buttonDown}, {1, R.id.buttonUp},
				{-1, R.id.buttonUp}};
		for (int[] step : pickAndButton) {
			if (step[0] >= 0)
				products.performItemClick(products.getAdapter().getView(step[0], null, products), step[0], step[0]);
			preSort.findViewById(step[1]).performClick();
			AppDriver.idle();
		}
		activity.shopDatabase.load();
		assertEquals("[Eggs, Bread, Milk]", activity.shopDatabase.getProductNameList("Aldi").toString());
	}

	@Test
	public void anotherShopDropsThePickAndAScrolledPickIsMarked() {
		CleverListActivity activity = AppDriver.start().get();
		for (int i = 10; i < 40; i++) {
			activity.shopDatabase.addProduct("Aldi", new Product("P" + i));
			activity.shopDatabase.addProduct("Lidl", new Product("P" + i));
		}
		PreSortActivity preSort = Robolectric.buildActivity(PreSortActivity.class).setup().get();
		Spinner shops = (Spinner) preSort.findViewById(R.id.spinnerShopSelectionForPreSort);
		shops.setSelection(1);
		AppDriver.idle();
		ListView products = (ListView) preSort.findViewById(R.id.listViewShopDatabaseProducts);
		products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
		// Switching to Lidl after picking P10 in Aldi must drop the pick, so Down does nothing and
		// Lidl still starts with P10.
		shops.setSelection(2);
		AppDriver.idle();
		preSort.findViewById(R.id.buttonDown).performClick();
		activity.shopDatabase.load();
		assertEquals("P10", activity.shopDatabase.getProductNameList("Lidl").get(0));

		products.setSelection(10);
		// Idles the main looper for 100 ms so the list lays out after setSelection before its
		// first visible position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(10, products.getFirstVisiblePosition());
		// With position 10 as the first visible row, child 2 is adapter position 12. Clicking it
		// must turn that view gray while child 0 stays black.
		View row = products.getChildAt(2);
		products.performItemClick(row, 12, 12);
		assertEquals(Color.GRAY, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) products.getChildAt(0).getBackground()).getColor());
	}
}
