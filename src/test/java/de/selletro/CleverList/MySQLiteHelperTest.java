/*
 * Exercises MySQLiteHelper directly. It covers the product table, shops whose product entries
 * carry position, price and weight price, and named shopping lists. Each test builds a fresh
 * helper on the Robolectric application, and every check reads the data back through the helper's
 * own getters.
 */
package de.selletro.CleverList;

import static de.selletro.CleverList.AppDriver.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.selletro.Product.Product;
import de.selletro.SQLiteHelper.MySQLiteHelper;
import de.selletro.Shop.Shop;
import de.selletro.ShoppingList.ShoppingListBasicData;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {

	@Test
	public void storesAndReadsProductsAndShopsWithPositionsAndPrices() {
		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		db.saveProductList(Arrays.asList(new Product("Milk"), new Product("Bread"), new Product("Eggs")));
		db.deleteProduct("Bread");
		db.renameProduct("Eggs", "Quark");
		// Bread is deleted and Eggs is renamed, leaving Milk then Quark.
		assertEquals("[Milk, Quark]", names(db.getAllProducts()).toString());

		int aldi = db.addShopName("Aldi");
		int lidl = db.addShopName("Lidl");
		assertEquals(aldi, db.getShopId("Aldi"));
		assertEquals(-1, db.getShopId("Rewe"));
		Product milk = product("Milk", 0, 1.25, 0);
		db.addProducts(lidl, Arrays.asList(milk));
		db.addProducts(aldi, Arrays.asList(product("Quark", 0, 0.5, 0), product("Cheese", 1, 0, 1.9)));
		// Clearing Lidl's entries and adding Milk again must leave exactly one Milk entry rather
		// than two.
		db.clearShopEntries(lidl);
		db.addProducts(lidl, Arrays.asList(milk));

		List<Shop> shops = db.getAllShopData();
		assertEquals(2, shops.size());
		// Aldi, the shop added first, is expected first in the shop list.
		assertEquals("Aldi", shops.get(0).getShopName());
		assertEquals("[Quark, Cheese]", names(shops.get(0).getProductList()).toString());
		Product cheese = shops.get(0).getProductList().get(1);
		assertEquals(1, cheese.getPosition());
		// getPrice(true) reads the weight price; Cheese was given 0 as its plain price and 1.9 as
		// its weight price.
		assertEquals(1.9, cheese.getPrice(true), 0);
		assertEquals("Lidl", shops.get(1).getShopName());
		assertEquals(1.25, shops.get(1).getProductList().get(0).getPrice(false), 0);
		assertEquals(1, shops.get(1).getProductList().size());
	}

	@Test
	public void savesReadsRenamesAndClearsShoppingLists() {
		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		Product flour = product("Flour", -1, 0, 0);
		flour.setUnitOfWeight(1);
		flour.setComment("fine");
		flour.setSaveAndLearn(false);
		// Flour, saved after Milk and with position -1, is expected first when the list is read
		// back.
		db.saveShoppingList("Home", Arrays.asList(new Product("Milk"), flour));
		db.addProductToShoppingList(new Product("Eggs"), "Party");
		// Eggs is added to Party twice, yet the total over all lists is 3 (Milk, Flour, Eggs), so
		// the second Eggs is not stored again.
		db.addProductToShoppingList(new Product("Eggs"), "Party");

		assertEquals(Arrays.asList("Home", "Party"), db.getAllShoppingListNames());
		assertEquals(3, db.getSizeOfAllShoppingLists());
		Product read = db.getShoppingList("Home").get(0);
		assertEquals("Flour", read.getName());
		assertEquals(1, read.getUnitOfWeight());
		assertEquals("fine", read.getComment());
		assertFalse(read.isSaveAndLearn());
		assertTrue(db.existsProductInShoppingList("Milk", "Home"));
		assertFalse(db.existsProductInShoppingList("Milk", "Party"));

		db.renameShoppingList("Party", "Weekend");
		db.deleteProductFromShoppingList("Milk", "Home");
		List<ShoppingListBasicData> lists = db.getAllShoppingLists();
		assertEquals("Home", lists.get(0).getShoppingListName());
		assertEquals("[Flour]", names(lists.get(0).getProductList()).toString());
		assertEquals("Weekend", lists.get(1).getShoppingListName());
		assertEquals("[Eggs]", names(lists.get(1).getProductList()).toString());

		// Clearing Home removes the list itself, not just its products.
		db.clearShoppingList("Home");
		assertFalse(db.existsShoppingList("Home"));
		assertTrue(db.existsShoppingList("Weekend"));
	}

	/**
	 * Sets the position, then the plain price (false), then the weight price (true).
	 */
	private static Product product(String name, int position, double price, double weightPrice) {
		Product product = new Product(name);
		product.setPosition(position);
		product.setPrice(price, false);
		product.setPrice(weightPrice, true);
		return product;
	}
}
