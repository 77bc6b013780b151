/*
 * Covers categories from two sides. A category typed into the set-category dialog of the
 * add-product screen is stored on the product and in the category database. The category manager
 * activity then lists, adds and deletes categories. The second test works straight on the category
 * database, renaming a category before the manager is built, and expects the manager to show the
 * stored new name.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.selletro.CategoryDatabase.Category;
import de.selletro.CleverList_CategoryListManagerActivity.CategoryListManagerActivity;
import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void setCategoryStoresItAndTheCategoryManagerListsAddsAndDeletes() {
		CleverListActivity activity = AppDriver.start().get();
		new CleverListSettings(activity).setMyPhone(true);
		AppDriver.open(activity, 1);
		FragmentAddProduct addProduct = (FragmentAddProduct) activity.getFragmentManager().findFragmentById(R.id.container);
		ListView products = addProduct.listViewProductDatabase;
		// Rows of the product database list are plain String names, and this one is used below to
		// look the product up again.
		String product = (String) products.getItemAtPosition(0);

		AppDriver.contextMenu(products, 0, R.id.setCategory);
		AppDriver.typeInDialog("Dairy");
		assertEquals("Dairy", activity.productDatabase.getProduct(product).getCategory());
		assertEquals("[Dairy]", activity.categoryDatabase.getCategoryNameList().toString());

		// Selecting menu item 1 may start more than one activity, so the loop skips started
		// intents until it reaches the one for the category manager.
		addProduct.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(CategoryListManagerActivity.class.getName()))
			intent = shadowOf(activity).getNextStartedActivity();
		CategoryListManagerActivity manager = Robolectric.buildActivity(CategoryListManagerActivity.class, intent).setup().get();
		ListView categories = (ListView) manager.findViewById(R.id.listViewCategoryLists);
		assertEquals("Dairy", ((Category) categories.getItemAtPosition(0)).getName());

		manager.findViewById(R.id.buttonAddCategoryList).performClick();
		AppDriver.typeInDialog("Bakery");
		// Bakery is added after Dairy but is expected at position 0, so the manager's list is not
		// kept in insertion order.
		assertEquals("Bakery", ((Category) categories.getItemAtPosition(0)).getName());
		assertEquals(2, categories.getCount());

		// Picks row 0 (Bakery) with a row view built through the adapter, then deletes it and
		// confirms with the positive button, which should leave only Dairy.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		manager.findViewById(R.id.buttonDeleteCategoryList).performClick();
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, categories.getCount());
		assertEquals("Dairy", ((Category) categories.getItemAtPosition(0)).getName());
	}

	@Test
	public void renameFindsTheStoredNameAndDeletingTheLastCategoryEmptiesTheManager() {
		CleverListActivity activity = AppDriver.start().get();
		activity.categoryDatabase.addCategory("Dairy");
		// The method name renameCategroy is used exactly as the category database declares it. The
		// manager built afterwards must show the new name.
		activity.categoryDatabase.renameCategroy("Dairy", "Milk products");

		CategoryListManagerActivity manager = Robolectric.buildActivity(CategoryListManagerActivity.class).setup().get();
		ListView categories = (ListView) manager.findViewById(R.id.listViewCategoryLists);
		assertEquals("Milk products", ((Category) categories.getItemAtPosition(0)).getName());
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		manager.findViewById(R.id.buttonDeleteCategoryList).performClick();
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		// Deleting the only category must leave the manager's list with a count of 0.
		assertEquals(0, categories.getCount());
	}
}
