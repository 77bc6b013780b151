/*
 * Renders each Product of the shopping list as a row with its name, quantity and unit, a price for
 * the current shop, a marker for prices not yet learned, and its comment, each shown or hidden by
 * CleverListSettings. Prices come from the activity's shopDatabase, keyed by the current shop
 * name, with an average price as fallback. Rows are recycled: getWorkingView reuses or inflates a
 * view, and getViewHolder caches its child views in the view's tag, so lookups and font sizing run
 * once per view.
 */
package de.selletro.CleverList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.common.Common;

public final class ShoppingListEntryAdapter extends ArrayAdapter<Product> {

	private CleverListSettings cleverListSettings;

	private FragmentShoppingList fragmentShoppingList;
	/**
	 * Holds the item of the row being drawn; every getView call overwrites it, so it is meaningful
	 * only during that call.
	 */
	private Product entry;
	private final int productItemLayoutResource;

	public ShoppingListEntryAdapter(Context context,
			FragmentShoppingList fragmentShoppingList,
			int productItemLayoutResource) {
		super(context, 0);
		this.fragmentShoppingList = fragmentShoppingList;
		this.cleverListSettings = new CleverListSettings(context);
		this.productItemLayoutResource = productItemLayoutResource;
	}

	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(view);

		entry = this.getItem(position);
		viewHolder.productNameTextView.setText(entry.getName());

		// A disabled quantity uses INVISIBLE, which keeps its space, while the other parts use
		// GONE.
		if (!cleverListSettings.isQuantityEnabled()) {
			viewHolder.quantityTextView.setVisibility(TextView.INVISIBLE);
		} else {
			// A negative unit means a plain count shown as an int, e.g. 2.7 shows as 2; otherwise
			// the quantity is followed by the unit's text.
			if (entry.getUnitOfWeight() >= 0) {
				viewHolder.quantityTextView.setText(
						String.valueOf(entry.getQuantity()) + " "
								+ Common.UnitOfWeight.getString(getContext(),
										entry.getUnitOfWeight()));
			} else {
				viewHolder.quantityTextView.setText(String
						.valueOf((int) entry.getQuantity()));
			}
		}

		double Price;
		if (!cleverListSettings.isLearnPrices()) {
			viewHolder.priceTextView.setVisibility(TextView.GONE);
			viewHolder.newProductImageView.setVisibility(TextView.GONE);
		} else {
			viewHolder.priceTextView.setVisibility(TextView.VISIBLE);
			// The last argument requests the weight price whenever a unit is set. Unit 1 is scaled
			// by 1000, e.g. quantity 0.5 at 0.004 gives 0.5 * 0.004 * 1000 = 2.00.
			if (entry.getUnitOfWeight() != 1) {
				Price = entry.getQuantity()
						* this.fragmentShoppingList.cleverListActivity.shopDatabase
								.getPrice(getCurrentShop(), entry.getName(),
										entry.getUnitOfWeight() > -1);
			} else {
				Price = entry.getQuantity()
						* this.fragmentShoppingList.cleverListActivity.shopDatabase
								.getPrice(getCurrentShop(), entry.getName(),
										entry.getUnitOfWeight() > -1) * 1000;
			}

			// A zero shop price falls back to quantity times the average price, with no 1000
			// factor.
			if (Price == 0) {
				Price = entry.getQuantity()
						* this.fragmentShoppingList.cleverListActivity.shopDatabase
								.getAveragePrice(entry.getName(),
										entry.getUnitOfWeight() > -1);
			}
			// Two decimals in the default locale, so the decimal separator follows the device.
			viewHolder.priceTextView.setText(String.format("%.2f", Price));
		}

		// The marker shows only when learning is on and the current shop has not learned this
		// product.
		if (!cleverListSettings.isLearnPrices() || this.fragmentShoppingList.cleverListActivity.shopDatabase
				.isLearned(getCurrentShop(), entry.getName())) {
			viewHolder.newProductImageView.setVisibility(TextView.GONE);
		} else {
			viewHolder.newProductImageView.setVisibility(TextView.VISIBLE);

			// if there is no shop selected ...
			if (getCurrentShop().equals(
					this.fragmentShoppingList
							.getString(R.string.no_shop_selected))) {
				viewHolder.priceTextView.setVisibility(TextView.GONE);
				viewHolder.newProductImageView.setVisibility(TextView.GONE);
			}
		}

		// getComment must not return null; an empty comment hides the line.
		if (entry.getComment().equals("")) {
			viewHolder.commentView.setVisibility(TextView.GONE);
		} else {
			viewHolder.commentView.setVisibility(TextView.VISIBLE);
			viewHolder.commentView.setText(entry.getComment());
		}

		return view;
	}

	private View getWorkingView(View convertView) {

		View workingView = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			workingView = mInflater.inflate(productItemLayoutResource, null);
		} else {
			workingView = convertView;
		}

		return workingView;
	}

	private ViewHolder getViewHolder(View workingView) {

		Object tag = workingView.getTag();
		ViewHolder viewHolder = null;

		// A holder is built once per view, so font sizes are applied only when it is created.
		if (null == tag || !(tag instanceof ViewHolder)) {

			viewHolder = new ViewHolder();

			viewHolder.productNameTextView = (TextView) workingView
					.findViewById(R.id.ListViewItemProductName);
			viewHolder.priceTextView = (TextView) workingView
					.findViewById(R.id.ListViewItemProductPrice);
			viewHolder.commentView = (TextView) workingView
					.findViewById(R.id.ListViewItemComment);
			viewHolder.quantityTextView = (TextView) workingView
					.findViewById(R.id.ListViewItemProductQuantity);
			viewHolder.newProductImageView = (ImageView) workingView
					.findViewById(R.id.newProductNotificationImage);

			// Each font-size step adds 10 percent to 18 sp: setting 2 gives factor 20 and 18 * 120
			// / 100 = 21.6.
			float FactorFontSize = 10f * cleverListSettings.getFontSize();
			viewHolder.productNameTextView
					.setTextSize((18f * (100f + FactorFontSize)) / 100f);
			viewHolder.priceTextView
					.setTextSize((18f * (100f + FactorFontSize)) / 100f);
			viewHolder.commentView
					.setTextSize((18f * (100f + FactorFontSize)) / 100f);
			viewHolder.quantityTextView
					.setTextSize((18f * (100f + FactorFontSize)) / 100f);

			workingView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) tag;
		}

		return viewHolder;
	}

	private static class ViewHolder {
		public TextView productNameTextView;
		public TextView priceTextView;
		public TextView commentView;
		public TextView quantityTextView;
		public ImageView newProductImageView;
	}

	/**
	 * An empty setting becomes the localized no-shop label, so price lookups and the no-shop check
	 * use that label.
	 */
	private String getCurrentShop() {
		String currentShop = cleverListSettings.getCurrentShop();
		if ("".equals(currentShop))
			currentShop = this.getContext().getString(R.string.no_shop_selected);
		return currentShop;
	}

}
