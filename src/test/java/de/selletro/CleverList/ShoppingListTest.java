/*
 * Checks ShoppingList against real files in a lists folder under the app's files directory. Lists
 * and products written by one instance are read back by a fresh one. Switching the active list
 * with load must keep each list's products apart. Renaming and a failing save are also covered.
 * Total prices are worked out from prices held per shop in a ShopDatabase.
 */
package de.selletro.CleverList;

import static de.selletro.CleverList.AppDriver.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import de.selletro.Product.Product;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingList.ShoppingList;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String folder = new File(context.getFilesDir(), "lists").getPath();
	/**
	 * Used by every test here as the price source passed to each ShoppingList.
	 */
	private final ShopDatabase shops = new ShopDatabase(context, folder, "shopDatabase.xml");

	@Test
	public void listsSurviveTheFileAndSwitchingKeepsEachListsProducts() {
		ShoppingList list = new ShoppingList(folder, "shoppingList.xml", "", "", "", shops, context);
		list.addShoppingList("A", "Aldi", new ArrayList<Product>());
		// The comment contains XML-special characters, to check that they survive writing and
		// reading back unchanged. Quantity 0.5, unit of weight 1 and saveAndLearn false must
		// round-trip as well.
		list.addProduct("Cheese", 0.5, 1, "old <& \"dutch\">", false);
		list.addShoppingList("B", "", new ArrayList<Product>());
		list.addProduct("Milk");

		// No save() is called, so the fresh reader sees only what adding already wrote. Given a
		// list name that matches no list, it opens A, the first list added.
		ShoppingList read = new ShoppingList(folder, "shoppingList.xml", "", "", "unknown", shops, context);
		assertEquals(Arrays.asList("A", "B"), read.getAllShoppingListNames());
		assertEquals("A", read.getShoppingListName());
		assertEquals("Aldi", read.getConnectedShop());
		assertEquals(1, read.size());
		Product cheese = read.getProductByName("Cheese");
		assertEquals(0.5, cheese.getQuantity(), 0);
		assertEquals(1, cheese.getUnitOfWeight());
		assertEquals("old <& \"dutch\">", cheese.getComment());
		assertFalse(cheese.isSaveAndLearn());

		read.addShoppingList("C", "", new ArrayList<Product>());
		// Loading B after C was added must bring Milk back. A product added now goes to B only, as
		// the later loads of C and A show.
		assertTrue(read.load("B"));
		read.addProduct("Eggs");
		assertEquals(Arrays.asList("Milk", "Eggs"), names(read.getShoppingList()));
		assertTrue(read.load("C"));
		assertEquals(0, read.size());
		assertTrue(read.load("A"));
		assertEquals(Arrays.asList("Cheese"), names(read.getShoppingList()));
		// Loading a list that does not exist returns false and leaves the active list empty.
		assertFalse(read.load("D"));
		assertEquals(0, read.size());
	}

	@Test
	public void renamingAListThatIsNotActiveKeepsEachListsProducts() {
		ShoppingList list = new ShoppingList(folder, "shoppingList.xml", "", "", "", shops, context);
		list.addShoppingList("A", "", new ArrayList<Product>());
		list.addProduct("Cheese");
		list.addShoppingList("B", "", new ArrayList<Product>());
		list.addProduct("Milk");
		// A is renamed while B is the active list. The reader opens A2 by its new name and must
		// find Cheese, while B keeps Milk.
		list.renameShoppingList("A", "A2");

		ShoppingList read = new ShoppingList(folder, "shoppingList.xml", "", "", "A2", shops, context);
		assertEquals(Arrays.asList("Cheese"), names(read.getShoppingList()));
		assertTrue(read.load("B"));
		assertEquals(Arrays.asList("Milk"), names(read.getShoppingList()));
	}

	@Test
	public void saveReportsAListItCouldNotWrite() {
		ShoppingList list = new ShoppingList(folder, "shoppingList.xml", "", "", "", shops, context);
		// A null connected shop is enough to make save() return false.
		list.addShoppingList("A", null, new ArrayList<Product>());
		assertFalse(list.save());
	}

	@Test
	public void totalPriceTakesTheShopPriceElseTheAverageAndCountsKnownPrices() {
		shops.addShop("A");
		shops.addShop("B");
		price("A", "Milk", 1.0, false);
		price("B", "Milk", 3.0, false);
		price("B", "Bread", 2.5, false);
		price("A", "Ham", 0.02, true);
		price("A", "Ham2", 0.01, true);
		ShoppingList list = new ShoppingList(folder, "shoppingList.xml", "", "", "", shops, context);
		list.addShoppingList("L", "", new ArrayList<Product>());
		// Unit of weight -1 marks a count of pieces, priced per item as for Milk and Bread.
		list.addProduct("Milk", 2, -1, "", true);
		list.addProduct("Bread", 1, -1, "", true);
		list.addProduct("Ham", 0.25, 1, "", true);
		list.addProduct("Ham2", 200, 0, "", true);
		list.addProduct("Salt");

		// Milk 2 * 1.0 (shop) + Bread 1 * 2.5 (average) + Ham 0.25 kg * 0.02 * 1000 + Ham2 200 g * 0.01
		assertEquals(2 + 2.5 + 5 + 2, list.getTotalPrice(shops, "A"), 1e-9);
		// no shop prices there: all averages, Milk (1 + 3) / 2
		assertEquals(2 * 2 + 2.5 + 5 + 2, list.getTotalAveragePrice(shops), 1e-9);
		// Milk, Bread, Ham and Ham2 have prices somewhere. Salt has none, so it adds nothing to
		// this count or to the totals.
		assertEquals(4, list.getNumberOfKnownPrices(shops));
	}

	/**
	 * Registers the product with the shop before setting its price. forWeight marks a per-weight
	 * price, as used for Ham in kilograms and Ham2 in grams.
	 */
	private void price(String shop, String product, double price, boolean forWeight) {
		shops.addProduct(shop, new Product(product));
		shops.setProductPrice(shop, product, price, forWeight);
	}
}
