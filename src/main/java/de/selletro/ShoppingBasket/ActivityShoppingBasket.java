/*
 * Reads the application-wide basket once in onCreate and turns each article into a text row, so
 * the screen does not follow later basket changes.
 */
package de.selletro.ShoppingBasket;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.common.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the articles of the global shopping basket, each as quantity, name and value, and the
 * basket's total value.
 */
public class ActivityShoppingBasket extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityshoppingbasket);

		CleverListShoppingBasket basket = ((CleverListApplication) getApplication()).getGlobalShoppingBasket();
		List<String> lines = new ArrayList<String>();
		for (Product p : basket.getArticleList()) {
			String quantity;
			// A unit of 0 or above marks a weighed article (0 g, 1 kg), so its quantity gets the
			// unit name appended.
			if (p.getUnitOfWeight() >= 0)
				quantity = p.getQuantity() + " " + Common.UnitOfWeight.getString(this, p.getUnitOfWeight());
			else
				quantity = String.valueOf((int) p.getQuantity());
			// The value comes from the basket's own per-article rule and is formatted in the
			// default locale, so the decimal separator may be a comma.
			lines.add(quantity + " " + p.getName() + ": " + String.format("%.2f", basket.getArticleValue(p)));
		}
		ListView listViewBasket = (ListView) findViewById(R.id.listViewBasket);
		listViewBasket.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));

		TextView textViewBasketValue = (TextView) findViewById(R.id.textViewBasketValue);
		// The total sums the same per-article values, so the rows add up to it apart from
		// rounding.
		textViewBasketValue.setText(getString(R.string.Total_price) + ": " + String.format("%.2f", basket.getValue()));
	}
}
