/*
 * Checks three storage rules directly against the app's classes under Robolectric. ShopDatabase
 * keeps a per-shop product order and two prices per product, and its changes reach
 * shopDatabase.xml without a save call. CleverListBrain learns a shop's order from the order
 * products are bought in. ProductDatabase keeps one product per exact name and writes
 * productDatabase.xml on save(). Each database test checks what was stored by building a second
 * instance on the same file. The brain test uses the started app's global list and brain, and
 * replays the confirmation screen's OK through buy().
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ProductDatabase.ProductDatabase;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingList.ShoppingList;

/** The rules the shopping screens rest on: shop order and prices, learning the order, the product database. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String folder = context.getFilesDir().getAbsolutePath();

	@Test
	public void shopDatabaseKeepsOrderPricesAndNamesAndReloadsThemFromItsFile() {
		ShopDatabase db = new ShopDatabase(context, folder, "shopDatabase.xml");
		assertTrue(db.getFileAccessible());
		for (String name : new String[] {"Bread", "Eggs", "Milk"})
			db.addProduct("A", new Product(name));
		// Position 1 inserts Cheese at index 1 and pushes Eggs and Milk back, so positions are
		// zero-based list indexes; Milk ends at 3.
		Product cheese = new Product("Cheese");
		cheese.setPosition(1);
		db.addProduct("A", cheese);
		assertEquals(Arrays.asList("Bread", "Cheese", "Eggs", "Milk"), db.getProductNameList("A"));
		assertEquals(3, db.getPositionId("A", "Milk"));
		// Adding a name the shop already has moves it instead of duplicating it: Bread leaves
		// index 0, leaving Cheese, Eggs, Milk, and is inserted at 2.
		Product bread = new Product("Bread");
		bread.setPrice(2.0, false);
		bread.setPosition(2);
		db.addProduct("A", bread);
		assertEquals(Arrays.asList("Cheese", "Eggs", "Bread", "Milk"), db.getProductNameList("A"));
		assertEquals(2, bread.getPosition());
		assertTrue(db.isDatabaseOk());

		db.addProduct("B", bread);
		db.setProductPrice("B", "Bread", 3.0, false);
		db.setProductPrice("B", "Bread", 0.5, true);
		db.setProductPrice("B", "Tea", 1.0, false);
		db.addShop("C");
		db.addProduct("C", new Product("Bread"));
		// The shared Bread object was at 2 before the calls on the empty shop B, so those calls
		// rewrote its position to 0.
		assertEquals(0, bread.getPosition());
		// Prices are kept per shop, so B's 3.0 leaves A's 2.0 unchanged.
		assertEquals(2.0, db.getPrice("A", "Bread", false), 0);
		// The average counts only shops with a price, (2.0 + 3.0) / 2 = 2.5; C's unpriced Bread
		// would give 5.0 / 3 if it were counted.
		assertEquals(2.5, db.getAveragePrice("Bread", false), 0);
		// The true-flag price is a separate slot: only B has one, so the average is 0.5, and 3.0
		// in B is not overwritten by it.
		assertEquals(0.5, db.getAveragePrice("Bread", true), 0);
		// Setting a price for a product the shop lacks does not add it.
		assertFalse(db.productExists("B", "Tea"));

		db.renameProduct("Bread", "Toast");
		db.deleteProductFromAllShops("Cheese");
		ShopDatabase again = new ShopDatabase(context, folder, "shopDatabase.xml");
		assertEquals(Arrays.asList("A", "B", "C"), again.getShopNameList());
		// Toast keeps Bread's slot in A, and Cheese is gone from every shop, so rename and delete
		// reached the file.
		assertEquals(Arrays.asList("Eggs", "Toast", "Milk"), again.getProductNameList("A"));
		assertEquals(Arrays.asList("Toast"), again.getProductNameList("B"));
		assertEquals(3.0, again.getPrice("B", "Toast", false), 0);
		assertEquals(0.5, again.getPrice("B", "Toast", true), 0);
		assertTrue(again.isDatabaseOk());
	}

	@Test
	public void brainPutsBoughtProductsInTheOrderTheyWereBought() {
		CleverListActivity a = AppDriver.start().get();
		CleverListApplication app = (CleverListApplication) a.getApplication();
		ShoppingList list = app.getGlobalShoppingList();
		CleverListBrain brain = app.getGlobalBrain();
		for (String name : new String[] {"Bread", "Eggs", "Milk"})
			a.shopDatabase.addProduct("A", new Product(name));
		for (String name : new String[] {"Apples", "Bread", "Cheese", "Milk", "Eggs", "Salt", "Tea"})
			list.addProduct(name);

		// Buying in A reorders A to the buy order and adds Apples and Cheese, which A did not
		// have.
		buy(list, brain, "A", "Apples", "Bread", "Cheese", "Milk", "Eggs");
		assertEquals(Arrays.asList("Apples", "Bread", "Cheese", "Milk", "Eggs"), a.shopDatabase.getProductNameList("A"));

		// reset() starts a new trip, so the next purchases are not ordered after this trip's.
		brain.reset();
		buy(list, brain, "B", "Salt");
		// Learning under the "no shop selected" label does not create a shop; only a real shop
		// name stores the trip as a new shop.
		brain.learnNewProductList(a.getString(R.string.no_shop_selected));
		assertFalse(a.shopDatabase.shopExists("B"));
		brain.learnNewProductList("B");
		assertEquals(Arrays.asList("Salt"), a.shopDatabase.getProductNameList("B"));
		brain.reset();
		// A trip that buys only Tea appends it and leaves A's learned order as it was.
		buy(list, brain, "A", "Tea");
		assertEquals(Arrays.asList("Apples", "Bread", "Cheese", "Milk", "Eggs", "Tea"), a.shopDatabase.getProductNameList("A"));
	}

	@Test
	public void productDatabaseReplacesByNameRenamesIgnoringCaseAndReloadsItsFile() {
		ProductDatabase db = new ProductDatabase(context, folder, "productDatabase.xml");
		// clear() empties whatever the file already held, so the size below counts only these
		// adds.
		db.clear();
		db.addProduct("Milk");
		Product milk = new Product("Milk");
		milk.setCategory("Dairy");
		// A Product with an existing name replaces the stored one; the later string add of "Milk"
		// keeps this object, as the identity check shows.
		db.addProduct(milk);
		db.addProduct("Milk");
		db.addProduct("Oat milk");
		// An empty name is not stored, so the size is 2: Milk and Oat milk.
		db.addProduct("");
		assertEquals(2, db.size());
		assertTrue(db.getProduct("Milk") == milk);
		// exists() matches case exactly, while renameProduct finds "oat MILK" ignoring case.
		assertFalse(db.exists("milk"));
		db.renameProduct("oat MILK", "Soy milk");
		// Marks Milk as a favourite with quantity 2 and unit 1, which the reloaded product must
		// still carry.
		db.markFavorite("Milk", 2, 1);
		db.save();

		ProductDatabase again = new ProductDatabase(context, folder, "productDatabase.xml");
		assertEquals(Arrays.asList("Milk", "Soy milk"), again.getProductNameList());
		Product loaded = again.getProduct("Milk");
		assertTrue(loaded.isFavorite());
		assertEquals(2.0, loaded.getQuantity(), 0);
		assertEquals(1, loaded.getUnitOfWeight());
		assertEquals("Dairy", loaded.getCategory());
	}

	/** What ActivityConfirmation's OK does with a bought product: off the list, then learned. */
	private static void buy(ShoppingList list, CleverListBrain brain, String shop, String... names) {
		for (String name : names) {
			// The product is fetched before deleteProduct so that learn() still gets it after it
			// leaves the list.
			Product p = list.getProductByName(name);
			list.deleteProduct(name);
			brain.learn(shop, p);
		}
	}
}
