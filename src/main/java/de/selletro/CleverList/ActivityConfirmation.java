/*
 * Confirms taking one shopping-list item in a given shop, records its quantity and price, or marks
 * it sold out. onCreate reads the shop name, item name, weight-price flag, price-only flag and
 * starting quantity from the launching Intent, wires three buttons and prefills the price field
 * from the shop database. Weight prices are entered and shown per 100 grams but stored divided by
 * 100. In price-only mode, OK only updates prices. Otherwise the item moves from the list to the
 * basket, the queued database jobs run, and the brain and product database learn from it.
 */
package de.selletro.CleverList;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.common.Common;

public class ActivityConfirmation extends Activity {
	TextView textViewTitle;
	TextView textViewMessage;
	Button buttonCancel;
	Button buttonOK;
	Button buttonSoldOut;
	EditText editTextQuantity;
	EditText editTextPrice;
	// The shop from where the user came from
	String shopName;
	String selectedItem;
	/**
	 * Starting quantity from the Intent; it is 1.0 when the extra is missing.
	 */
	double quantity;
	// We need to know if the user wants to change the price only
	boolean changePriceOnly;
	private CleverListSettings settings;
	boolean isWeightPrice;
	private ShopDatabase shopDatabase;
	TextView textViewLabelPrice;
	TextView textViewLabelQuantitiy;
	LinearLayout linearLayoutQuantity;
	LinearLayout linearLayoutPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityconfirmation);

		// Settings and shop database are shared application-wide objects, so any change made here
		// is visible to other screens.
		this.settings = ((CleverListApplication) this.getApplication())
				.getGlobalSettings();
		this.shopDatabase = ((CleverListApplication) this.getApplication())
				.getGlobalShopDatabase();
		this.shopName = getIntent().getStringExtra("shopName");
		this.selectedItem = getIntent().getStringExtra("selectedItem");
		this.isWeightPrice = getIntent().getBooleanExtra("isWeightPrice",
				false);
		this.changePriceOnly = getIntent().getBooleanExtra("changePriceOnly",
				false);
		this.quantity = getIntent().getDoubleExtra("quantity", 1.0);

		// Get e/d/tv/b
		this.editTextPrice = (EditText) findViewById(R.id.editTextConfirmationPrice);
		this.editTextQuantity = (EditText) findViewById(R.id.editTextConfirmationQuantitiy);
		this.editTextQuantity.setText(String.valueOf(this.quantity));

		this.textViewLabelPrice = (TextView) findViewById(R.id.textViewConfirmationPrice);
		this.textViewLabelQuantitiy = (TextView) findViewById(R.id.textViewConfirmationQuantity);

		this.linearLayoutQuantity = (LinearLayout) findViewById(R.id.linearLayoutQuantity);
		this.linearLayoutPrice = (LinearLayout) findViewById(R.id.linearLayoutPrice);

		// Hiding the quantity row does not clear it, so OK still stores the quantity passed in the
		// Intent.
		if (!this.settings.isQuantityEnabled()) {
			this.linearLayoutQuantity.setVisibility(View.GONE);
		}

		if (!this.settings.isLearnPrices()) {
			this.linearLayoutPrice.setVisibility(View.GONE);
		}

		buttonCancel = (Button) findViewById(R.id.buttonConfirmationCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityConfirmation.this.finish();

			}
		});

		this.buttonOK = (Button) findViewById(R.id.buttonConfirmationOk);
		this.buttonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Product p = ((CleverListApplication) getApplication())
						.getGlobalShoppingList().getProductByName(
								selectedItem);
				// The price is read before the product lookup, so it is parsed even when OK ends
				// up doing nothing.
				double price = Common.stringToDouble(editTextPrice.getText()
						.toString());
				// get price and convert to base/single price, if it is weight
				// price
				if (ActivityConfirmation.this.isWeightPrice) {
					// Example: 250 typed as the price for 100 grams is stored as 2.5.
					price = price / 100.00;
				}

				// The item is no longer on the shopping list, so nothing is saved and the screen
				// stays open.
				if (p == null) {
					return;
				}
				// Now add the price and quantity of the Product p from shopping
				// list
				try {
					// An empty or non-numeric field makes Double.valueOf throw, e.g. after a touch
					// cleared it, and the quantity falls back to 1.0.
					p.setQuantity(Double.valueOf(editTextQuantity.getText()
							.toString()));
				} catch (Exception e) {
					p.setQuantity(1.0);
				}
				// The price is set on the list product before the price-only branch, so price-only
				// mode also changes the product held by the shopping list.
				p.setPrice(price);
				// If this product is saveAndLearn enabeled in brain update in
				// shopDatabase
				// We don't want to store just single articles in shopDatabase
				if (p.isSaveAndLearn()) {
					// Only saveAndLearn products get a per-shop price, so one-off articles don't
					// fill the shop database.
					ActivityConfirmation.this.shopDatabase.setProductPrice(
							ActivityConfirmation.this.shopName,
							ActivityConfirmation.this.selectedItem, price,
							ActivityConfirmation.this.isWeightPrice);
				}

				if (changePriceOnly) {
					// The warning is shown when the shop still has no entry for the item after the
					// price update; the screen closes either way.
					if (!shopDatabase.productExists(shopName, selectedItem)) {
						Toast.makeText(
								ActivityConfirmation.this,
								ActivityConfirmation.this
										.getString(R.string.cant_change_price),
								Toast.LENGTH_LONG).show();
					}
					ActivityConfirmation.this.finish();
					return;
				}

				// Add article to basket
				((CleverListApplication) getApplication())
						.getGlobalShoppingBasket().addArticle(p);
				// Delete products from list
				((CleverListApplication) getApplication())
						.getGlobalShoppingList().deleteProduct(selectedItem);
				((CleverListApplication) getApplication()).getGlobalJobBatch()
						.deleteProductFromDatabase(new Product(selectedItem),
								((CleverListApplication) getApplication())
										.getGlobalShoppingList()
										.getShoppingListName());
				// Run the queued jobs immediately
				((CleverListApplication) getApplication()).getGlobalJobBatch()
						.run();
				// Learning runs after the item was removed from the list and the queued jobs ran.
				if (p.isSaveAndLearn()) {
					((CleverListApplication) getApplication()).getGlobalBrain()
							.learn(ActivityConfirmation.this.shopName, p);
				}
				// If product is not in global product list and if it is saveAndLearn
				if (!((CleverListApplication) getApplication()).getGlobalProductDatabase()
						.exists(selectedItem) && p.isSaveAndLearn()) {
					((CleverListApplication) getApplication()).getGlobalProductDatabase()
							.addProduct(p);
				}

				// The list size is checked after this item's deletion, so taking the last item
				// resets the brain.
				if (((CleverListApplication) getApplication())
						.getGlobalShoppingList().size() == 0) {
					((CleverListApplication) getApplication()).getGlobalBrain()
							.reset();
				}

				ActivityConfirmation.this.finish();
			}
		});
		this.buttonSoldOut = (Button) findViewById(R.id.buttonConfirmationSoldOut);
		this.buttonSoldOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CleverListApplication) getApplication())
						.getGlobalShoppingList()
						.addProductToSoldOutProductList(selectedItem);
				// Sold out only hides the item on the list; price, quantity and basket stay
				// untouched.
				Toast.makeText(ActivityConfirmation.this,
						getString(R.string.article_hidden), Toast.LENGTH_LONG)
						.show();
				ActivityConfirmation.this.finish();
			}
		});

		// Set label
		this.textViewMessage = (TextView) findViewById(R.id.textViewConfirmationMessage);
		// Price-only mode hides the quantity row even when quantities are enabled in the settings.
		if (this.changePriceOnly) {
			this.setTitle(getString(R.string.ChangePrice) + " - "
					+ this.selectedItem);
			this.linearLayoutQuantity.setVisibility(View.GONE);
			this.textViewMessage.setText(getString(R.string.Change_Price_for_shop)
					+ ": " + this.shopName);
			// Set price label
			if (this.isWeightPrice) {
				textViewLabelPrice
						.setText(getString(R.string.price_for_100_gramm));
			} else {
				textViewLabelPrice.setText(getString(R.string.Single_unit_price));
			}
		} else {
			this.setTitle(this.selectedItem);
			this.textViewMessage.setText(getString(R.string.RemoveAndLearn));
			if (this.settings.isLearnPrices()) {
				this.textViewMessage.setText(getString(R.string.RemoveAndLearn));

				// For weight prices the quantity label reads as an amount and the price label as
				// per 100 grams.
				if (this.isWeightPrice) {
					textViewLabelQuantitiy.setText(getString(R.string.amount));
					this.textViewLabelPrice
							.setText(getString(R.string.price_for_100_gramm));
				}
			}
		}

		// Set the EditText to this products base price in this store
		// price exist for this shop
		if (this.shopDatabase.getPrice(this.shopName, this.selectedItem,
				this.isWeightPrice) > 0) {
			// The stored weight price is multiplied by 100 before Common.round, the inverse of the
			// division in the OK handler; e.g. 0.025 becomes 2.5.
			if (this.isWeightPrice) {
				editTextPrice.setText(String.valueOf(Common
						.round(this.shopDatabase.getPrice(this.shopName,
								this.selectedItem, this.isWeightPrice) * 100.0)));
			} else {
				editTextPrice.setText(String.valueOf(Common
						.round(this.shopDatabase.getPrice(this.shopName,
								this.selectedItem, this.isWeightPrice))));
			}
		} else { // No price exists for this shop --> just use
									// average price instead
			double price = this.shopDatabase.getAveragePrice(this.selectedItem,
					this.isWeightPrice);
			// Without a price for this shop the average price is used instead, scaled the same way
			// for weight prices.
			if (this.isWeightPrice) {
				price = price * 100.0;
			}
			// When the average is 0 or less the field is left empty.
			if (price > 0) {
				editTextPrice.setText(String.valueOf(Common.round(price)));
			}
		}

		// Clear the quantity field when user clicks inside
		this.editTextQuantity.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event clears the field, not only the first one; returning false lets
				// the EditText still handle the touch for focus and cursor.
				ActivityConfirmation.this.editTextQuantity.setText("");

				return false;
			}
		});

		// Clear the price field when user clicks inside
		this.editTextPrice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityConfirmation.this.editTextPrice.setText("");

				return false;
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches are empty, so only the superclass handles the configuration change.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {

		}

	}

}
