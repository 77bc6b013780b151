/*
 * Drives the real screens under Robolectric: the add-product fragment, ActivityQuantity, the
 * shopping-list fragment, ActivityConfirmation and the shop manager. start() launches the main
 * activity and keeps its controller in main. AppDriver.open picks a drawer entry: 0 is the list, 1
 * adds products and 3 manages shops. Robolectric does not run the activities the app starts, so
 * next() builds the one started last and stops the main activity. back() restarts the main
 * activity and hands over the result, and a screen only reacts to a quantity or confirmation after
 * back(). next() and back() use main, so a test must call start() first.
 */
package de.selletro.CleverList;

import static de.selletro.CleverList.AppDriver.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShoppingList.ShoppingList;

/** Jobs 1-4: add-product screen, quantity screen, shopping-list screen, confirmation and learning. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingScreensTest {

	/**
	 * Lifecycle controller of the activity from the latest start(); next() pauses and stops it,
	 * back() restarts and resumes it.
	 */
	private ActivityController<CleverListActivity> main;

	@Test
	public void addProductScreenFiltersJumpsAndPutsProductsOnTheList() {
		CleverListActivity a = start();
		AppDriver.open(a, 1);
		FragmentAddProduct f = (FragmentAddProduct) screen(a);
		ListView products = f.listViewProductDatabase;
		// The add-product screen lists the 27 products the app seeds its product database with.
		assertEquals(27, products.getCount());
		// The filter ignores case ("to" matches Toast), and idle() lets the filtered list settle
		// before it is read.
		f.editTextNewProductName.setText("to");
		AppDriver.idle();
		assertEquals(Arrays.asList("Toast", "Tomatoes", "Toothpaste"), names(products));
		f.editTextNewProductName.setText("");
		AppDriver.idle();
		ListView letters = (ListView) f.getView().findViewById(R.id.listViewLetter);
		int p = names(letters).indexOf("P");
		// Tapping letter P scrolls the product list so the first P product is at the top.
		letters.performItemClick(null, p, p);
		AppDriver.idle();
		assertEquals("Pepper", products.getItemAtPosition(products.getFirstVisiblePosition()));

		typeAndAdd(a, 2, "Milk");
		f.editTextNewProductName.setText("Gift");
		f.buttonAddProduct.performClick();
		// With save-and-learn unchecked, Gift goes on the list but not into the product database.
		ActivityQuantity q = next(a, ActivityQuantity.class);
		((CheckBox) q.findViewById(R.id.checkBoxSaveAndLearn)).setChecked(false);
		q.findViewById(R.id.buttonQuantityOk).performClick();
		back(a, q);
		products.performItemClick(null, 0, 0);
		q = next(a, ActivityQuantity.class);
		assertEquals("Apples", q.getIntent().getStringExtra("productName"));
		q.findViewById(R.id.buttonQuantityOk).performClick();
		back(a, q);
		ShoppingList list = app(a).getGlobalShoppingList();
		// The shopping list keeps the order products were added in.
		assertEquals(Arrays.asList("Milk", "Gift", "Apples"), names(list.getShoppingList()));
		assertEquals(2.0, list.getProductByName("Milk").getQuantity(), 0);
		assertTrue(a.productDatabase.exists("Milk"));
		assertFalse(a.productDatabase.exists("Gift"));
		// 27 + 1 = 28: the one new entry is Milk, since Gift was not saved and Apples was already
		// listed.
		assertEquals(28, products.getCount());

		// With quantities turned off, a row tap (Bacon) and the add button put products on the
		// list directly, start no quantity screen and show a toast.
		new CleverListSettings(a).setQuantityEnabled(false);
		products.performItemClick(null, 1, 1);
		f.editTextNewProductName.setText("Rice");
		f.buttonAddProduct.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(list.productExists("Bacon") && list.productExists("Rice"));
		assertEquals("Rice " + a.getString(R.string.added), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keyboardDoneAddsTheTypedProductAndAnEmptyProductListCanBeShown() {
		CleverListActivity a = start();
		AppDriver.open(a, 1);
		FragmentAddProduct f = (FragmentAddProduct) screen(a);
		f.editTextNewProductName.setText("Kiwi");
		// The keyboard's Done action works like the add button and opens the quantity screen for
		// the typed name.
		f.editTextNewProductName.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Kiwi", next(a, ActivityQuantity.class).getIntent().getStringExtra("productName"));

		ListView empty = new ListView(a);
		// An adapter over an empty name list gives a list with no rows.
		empty.setAdapter(new SimpleProductListEntryAdapter(a, R.layout.simple_list_item, new ArrayList<String>(), false));
		assertEquals(0, empty.getCount());
	}

	@Test
	public void addProductScreenFiltersByShopDeletesRenamesAndEmptiesTheDatabase() {
		CleverListActivity a = start();
		addShop(a, "A");
		// Shop A holds Eggs before Bread.
		a.shopDatabase.addProduct("A", new Product("Eggs"));
		a.shopDatabase.addProduct("A", new Product("Bread"));
		AppDriver.open(a, 1);
		FragmentAddProduct f = (FragmentAddProduct) screen(a);
		ListView products = f.listViewProductDatabase;
		typeAndAdd(a, 1, "Bread", "Eggs");

		pickFilter(f, "A");
		// The shop filter shows A's products in alphabetical order, not in A's shop order.
		assertEquals(Arrays.asList("Bread", "Eggs"), names(products));
		AppDriver.contextMenu(products, 0, R.id.deleteItem);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Eggs"), names(products));
		// Deleting from the add-product screen removes the product from the product database and
		// from the shopping list.
		assertFalse(a.productDatabase.exists("Bread") || app(a).getGlobalShoppingList().productExists("Bread"));

		// The three renames in turn: an empty name is refused with a toast, "Cola" is refused
		// because that product exists, and "Duck eggs" succeeds.
		for (String name : new String[] {"", "Cola", "Duck eggs"}) {
			AppDriver.contextMenu(products, 0, R.id.renameItem);
			AppDriver.typeInDialog(name);
		}
		assertTrue(ShadowToast.showedToast(a.getString(R.string.name_should_not_be_empty)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.new_name_already_exists)));
		assertEquals(Arrays.asList("Duck eggs"), names(products));
		// The rename also reaches shop A and the shopping list, and the refused target Cola is
		// left in the database.
		assertEquals(Arrays.asList("Duck eggs"), a.shopDatabase.getProductNameList("A"));
		assertTrue(a.productDatabase.exists("Duck eggs") && a.productDatabase.exists("Cola"));
		assertTrue(app(a).getGlobalShoppingList().productExists("Duck eggs"));

		pickFilter(f, a.getString(R.string.unfiltered));
		// 27 seeded products minus the deleted Bread gives 26, so Bread and Eggs were already
		// among them.
		assertEquals(26, products.getCount());
		// Options item 5 empties the product database after a yes, and shop A loses its products
		// with it.
		f.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(5));
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, a.productDatabase.size());
		assertEquals(0, products.getCount());
		assertEquals(0, a.shopDatabase.getProductNameList("A").size());
	}

	@Test
	public void voiceInputOffersTheProductsOfEveryAlternative() {
		ComponentName recognizer = new ComponentName("speech.recognizer", "speech.recognizer.Recognizer");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers an activity that answers the speech-recognition intent, so the speech button
		// is enabled.
		packages.addActivityIfNotPresent(recognizer);
		packages.addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		CleverListActivity a = start();
		AppDriver.open(a, 1);
		FragmentAddProduct f = (FragmentAddProduct) screen(a);
		assertTrue(f.buttonSpeechToText.isEnabled());
		f.buttonSpeechToText.performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("coffee and lemons", "coffee and lemons honey"))));
		List<String> offered = new ArrayList<String>();
		// Drains every started activity: one quantity screen for each product offered.
		for (Intent q; (q = shadowOf(a).getNextStartedActivity()) != null;)
			offered.add(q.getStringExtra("productName"));
		// Each word of every alternative becomes a capitalised product, offered once even when it
		// is in both alternatives; "and" is offered as well.
		assertEquals(Arrays.asList("Coffee", "Lemons", "And", "Honey"), offered);
	}

	@Test
	public void quantityScreenReturnsCountWeightCommentAndBoxesOrNothing() {
		CleverListActivity a = start();
		AppDriver.open(a, 1);
		ActivityQuantity q = tapForQuantity(a, 0);
		TextView count = (TextView) q.findViewById(R.id.textViewQuantity);
		// The count does not go below 1, and with two taps up it shows 3.
		q.findViewById(R.id.buttonDown).performClick();
		assertEquals("1", count.getText().toString());
		q.findViewById(R.id.buttonUp).performClick();
		q.findViewById(R.id.buttonUp).performClick();
		assertEquals("3", count.getText().toString());
		((EditText) q.findViewById(R.id.editTextComment)).setText("green");
		((CheckBox) q.findViewById(R.id.checkBoxSaveAndLearn)).setChecked(false);
		((CheckBox) q.findViewById(R.id.checkBoxMarkAsFavorite)).setChecked(true);
		Intent r = ok(a, q);
		assertEquals("Apples", r.getStringExtra("productName"));
		assertEquals(3.0, r.getDoubleExtra("returnValue", 0), 0);
		// A count comes back with unitOfWeight -1; a weight comes back with the selected unit's
		// position.
		assertEquals(-1, r.getIntExtra("unitOfWeight", 0));
		assertEquals("green", r.getStringExtra("comment"));
		assertFalse(r.getBooleanExtra("saveAndLearn", true));
		assertTrue(r.getBooleanExtra("markAsFavorite", false));

		q = tapForQuantity(a, 1);
		EditText weight = (EditText) q.findViewById(R.id.editTextWeight);
		// Switching to weight shows an empty weight field.
		q.findViewById(R.id.toggleWeight).performClick();
		assertEquals("", weight.getText().toString());
		((Spinner) q.findViewById(R.id.spinnerUnit)).setSelection(1);
		AppDriver.idle();
		weight.setText("0.5");
		r = ok(a, q);
		assertEquals(0.5, r.getDoubleExtra("returnValue", 0), 0);
		assertEquals(1, r.getIntExtra("unitOfWeight", -1));

		q = tapForQuantity(a, 2);
		q.findViewById(R.id.buttonCancel).performClick();
		// Cancel returns RESULT_CANCELED with no data, but back() is still needed to restart the
		// main activity.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
		assertNull(shadowOf(q).getResultIntent());
		back(a, q);

		q = tapForQuantity(a, 3);
		q.findViewById(R.id.toggleWeight).performClick();
		((EditText) q.findViewById(R.id.editTextWeight)).setText("abc");
		// An unparsable weight returns 0.0, with a toast naming the text.
		assertEquals(0.0, ok(a, q).getDoubleExtra("returnValue", -1), 0);
		assertEquals("Problem to parse value: abc", ShadowToast.getTextOfLatestToast());
		// Only Apples and Bacon reached the list: Apples although save-and-learn was off, while
		// the cancelled row 2 and the unparsable row 3 were not added.
		assertEquals(Arrays.asList("Apples", "Bacon"), names(app(a).getGlobalShoppingList().getShoppingList()));
	}

	@Test
	public void listScreenSortsByShopAndHandlesTapsMenusToggleAndTotal() {
		CleverListActivity a = start();
		addShop(a, "A");
		Product bread = new Product("Bread");
		bread.setPrice(2.0, false);
		a.shopDatabase.addProduct("A", new Product("Milk"));
		a.shopDatabase.addProduct("A", bread);
		a.shopDatabase.setProductPrice("A", "Milk", 1.0, false);
		// Favourite Honey with quantity 2 and unit -1, which the favourites menu item loads later.
		a.productDatabase.markFavorite("Honey", 2, -1);
		AppDriver.open(a, 1);
		typeAndAdd(a, 2, "Milk");
		typeAndAdd(a, 1, "Tea", "Eggs", "Bread");
		AppDriver.open(a, 0);
		FragmentShoppingList f = (FragmentShoppingList) screen(a);
		ListView rows = f.listViewShopping;
		// With no shop selected, the rows are alphabetical.
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk", "Tea"), names(rows));
		// Tapping a row with no shop selected opens a dialog, and yes removes Tea from the list
		// without learning it into A.
		rows.performItemClick(null, 3, 3);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), names(rows));
		assertFalse(a.shopDatabase.productExists("A", "Tea"));

		selectShop(f, "A");
		// Shop A's order comes first (Milk, Bread), and Eggs, which A lacks, comes last.
		assertEquals(Arrays.asList("Milk", "Bread", "Eggs"), names(rows));
		// Milk 2 × 1.0 + Bread 1 × 2.0 = 4.00, and 2 of the 3 products have a known price, which
		// gives 66.67%.
		assertEquals("Total price: 4.00 (66.67% known prices)", f.textViewTotalPrice.getText().toString());
		f.toggleButtonShowNewOnly.performClick();
		// The toggle shows only products the selected shop does not have.
		assertEquals(Arrays.asList("Eggs"), names(rows));
		f.toggleButtonShowNewOnly.performClick();

		AppDriver.contextMenu(rows, 0, R.id.changeQuant);
		ActivityQuantity q = next(a, ActivityQuantity.class);
		q.findViewById(R.id.buttonUp).performClick();
		q.findViewById(R.id.buttonQuantityOk).performClick();
		back(a, q);
		assertEquals(3.0, app(a).getGlobalShoppingList().getProductByName("Milk").getQuantity(), 0);
		for (String name : new String[] {"Bread", "Duck eggs"}) {
			// Row 2 is Eggs: renaming it to Bread is refused because Bread exists, then Duck eggs
			// succeeds.
			AppDriver.contextMenu(rows, 2, R.id.renameItem);
			AppDriver.typeInDialog(name);
		}
		AppDriver.contextMenu(rows, 1, R.id.deleteItem);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Milk", "Duck eggs"), names(rows));

		f.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(4));
		// Item 4 starts a chooser, and the send intent is inside it as EXTRA_INTENT; quantities
		// appear as whole numbers.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("3 x   Milk\n1 x   Duck eggs\n", send.getStringExtra(Intent.EXTRA_TEXT));
		f.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(3));
		// Item 3 empties the list after a yes, and item 2 then loads the favourites.
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows.getCount());
		f.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(2));
		assertEquals(Arrays.asList("Honey"), names(rows));
	}

	@Test
	public void confirmationBuysLearnsTheShopOrderHidesSoldOutAndChangesPrices() {
		CleverListActivity a = start();
		addShop(a, "A");
		AppDriver.open(a, 1);
		typeAndAdd(a, 1, "Bread", "Eggs", "Milk");
		AppDriver.open(a, 0);
		FragmentShoppingList f = (FragmentShoppingList) screen(a);
		ListView rows = f.listViewShopping;
		selectShop(f, "A");
		// The rows follow shop A, so row 0 is the next unbought product each time; "1,20" is read
		// as 1.2.
		for (String price : new String[] {"2.50", "1,20", "0.90"}) {
			rows.performItemClick(null, 0, 0);
			ActivityConfirmation c = next(a, ActivityConfirmation.class);
			((EditText) c.findViewById(R.id.editTextConfirmationPrice)).setText(price);
			c.findViewById(R.id.buttonConfirmationOk).performClick();
			back(a, c);
		}
		assertEquals(0, rows.getCount());
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), names(app(a).getGlobalShoppingBasket().getArticleList()));
		// 2.50 + 1.20 + 0.90 = 4.60.
		assertEquals("4.60", f.textViewRunningTotal.getText().toString());
		// The empty shop A learned the buy order Bread, Eggs, Milk.
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), a.shopDatabase.getProductNameList("A"));
		assertEquals(1.2, a.shopDatabase.getPrice("A", "Eggs", false), 0);

		AppDriver.open(a, 1);
		typeAndAdd(a, 1, "Milk", "Eggs", "Bread", "Tea");
		AppDriver.open(a, 0);
		rows = f.listViewShopping;
		// The selected shop is kept after switching screens, and the new products follow A's
		// learned order, with the unknown Tea last.
		assertEquals("A", f.spinnerShopSelection.getSelectedItem());
		assertEquals(Arrays.asList("Bread", "Eggs", "Milk", "Tea"), names(rows));
		rows.performItemClick(null, 1, 1);
		ActivityConfirmation c = next(a, ActivityConfirmation.class);
		// Sold out hides Eggs from the list and shows a toast.
		c.findViewById(R.id.buttonConfirmationSoldOut).performClick();
		back(a, c);
		assertEquals(Arrays.asList("Bread", "Milk", "Tea"), names(rows));
		assertEquals(a.getString(R.string.article_hidden), ShadowToast.getTextOfLatestToast());

		for (int row : new int[] {0, 2}) {
			AppDriver.contextMenu(rows, row, R.id.changePrice);
			c = next(a, ActivityConfirmation.class);
			EditText price = (EditText) c.findViewById(R.id.editTextConfirmationPrice);
			// Bread shows its stored 2.50 as "2.5"; Tea has no price in A, so its field is empty
			// and the change is refused with a toast.
			assertEquals(row == 0 ? "2.5" : "", price.getText().toString());
			price.setText("3");
			c.findViewById(R.id.buttonConfirmationOk).performClick();
			back(a, c);
		}
		assertEquals(3.0, a.shopDatabase.getPrice("A", "Bread", false), 0);
		assertEquals(a.getString(R.string.cant_change_price), ShadowToast.getTextOfLatestToast());
		assertFalse(a.shopDatabase.productExists("A", "Tea"));
		assertEquals(Arrays.asList("Bread", "Milk", "Tea"), names(rows));
		// Changing prices does not buy: the basket still holds the three products from the first
		// trip.
		assertEquals(3, app(a).getGlobalShoppingBasket().getArticleList().size());
	}

	private static void selectShop(FragmentShoppingList f, String shop) {
		Spinner shops = f.spinnerShopSelection;
		shops.setSelection(names(shops).indexOf(shop));
		// Lets the spinner's selection listener run before the rows are read.
		AppDriver.idle();
	}

	private ActivityQuantity tapForQuantity(CleverListActivity a, int position) {
		((FragmentAddProduct) screen(a)).listViewProductDatabase.performItemClick(null, position, position);
		return next(a, ActivityQuantity.class);
	}

	private Intent ok(CleverListActivity a, Activity q) {
		q.findViewById(R.id.buttonQuantityOk).performClick();
		// The result code is checked before back() passes the result to the main activity.
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		back(a, q);
		return shadowOf(q).getResultIntent();
	}

	/** Types each name on the add-product screen and confirms the quantity screen with this count. */
	private void typeAndAdd(CleverListActivity a, int count, String... names) {
		FragmentAddProduct f = (FragmentAddProduct) screen(a);
		for (String name : names) {
			f.editTextNewProductName.setText(name);
			f.buttonAddProduct.performClick();
			ActivityQuantity q = next(a, ActivityQuantity.class);
			assertEquals(name, q.getIntent().getStringExtra("productName"));
			// The quantity screen starts at 1, so a count of n takes n - 1 taps up.
			for (int i = 1; i < count; i++)
				q.findViewById(R.id.buttonUp).performClick();
			q.findViewById(R.id.buttonQuantityOk).performClick();
			back(a, q);
		}
	}

	private static void pickFilter(FragmentAddProduct f, String entry) {
		f.buttonFilterShop.performClick();
		// The filter button opens a dialog whose list holds the shop names.
		ListView shops = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		int i = names(shops).indexOf(entry);
		shops.performItemClick(null, i, i);
		AppDriver.idle();
	}

	/** Starts the app; the permission request it starts is left aside. */
	private CleverListActivity start() {
		main = AppDriver.start();
		CleverListActivity a = main.get();
		// Empties the queue of started activities, so next() sees only activities started by the
		// test's own taps.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		return a;
	}

	private static Fragment screen(CleverListActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.container);
	}

	private static CleverListApplication app(Activity a) {
		return (CleverListApplication) a.getApplication();
	}

	private static void addShop(CleverListActivity a, String name) {
		AppDriver.open(a, 3);
		FragmentShopManager f = (FragmentShopManager) screen(a);
		f.editTextNewShopName.setText(name);
		f.buttonAddShop.performClick();
	}

	/** Starts the activity the app started last, as Android would: the app's own activity stops. */
	private <T extends Activity> T next(CleverListActivity a, Class<T> cls) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Pauses and stops the main activity, as Android does when another activity covers it.
		main.pause().stop();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished activity's result to the screen that started it, as Android does. */
	private void back(CleverListActivity a, Activity done) {
		assertTrue(done.isFinishing());
		// Restarts the main activity and delivers the result before resume, the order Android
		// uses; idle() then runs the posted updates.
		main.restart();
		shadowOf(a).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		main.resume();
		AppDriver.idle();
	}

}
