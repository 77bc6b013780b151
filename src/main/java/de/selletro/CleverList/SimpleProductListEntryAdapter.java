/*
 * Shows a fixed set of product names, painting in yellow those that already exist in the
 * application's global shopping list and, when enabled, highlighting the row at selectedIndex.
 * Each position reports its own view type, so the list hands back only a recycled view that was
 * last used for the same position.
 */
package de.selletro.CleverList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;

import java.util.Collection;
import java.util.Iterator;

public final class SimpleProductListEntryAdapter extends ArrayAdapter<String> {

	private Context content;
	private CleverListSettings cleverListSettings;
	private CleverListApplication cleverListApplication;
	/**
	 * Static and shared by all instances of this class, separate from
	 * SimpleCustomListEntryAdapter's selection.
	 */
	private static int selectedIndex;
	private final int itemLayoutResource;
	private boolean enableItemHighlighting;

	public SimpleProductListEntryAdapter(Context context,
			int itemLayoutResource, Collection<String> items,
			boolean enableItemHighlighting) {

		super(context, 0);
		this.content = context;
		// The application object, read through the static getContext and cast, supplies the global
		// shopping list.
		this.cleverListApplication = (CleverListApplication) CleverListApplication
				.getContext();
		this.enableItemHighlighting = enableItemHighlighting;
		this.cleverListSettings = new CleverListSettings(content);

		this.itemLayoutResource = itemLayoutResource;

		Iterator<String> it = items.iterator();
		while (it.hasNext()) {
			this.add(it.next());
		}

	}

	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(view);

		String entry = getItem(position);
		viewHolder.item.setText(entry);

		// Yellow is set but never reset here; a recycled view always comes from the same position.
		if (this.cleverListApplication.getGlobalShoppingList().productExists(
				entry)) {
			viewHolder.item.setTextColor(Color.YELLOW);
		}

		// Highlighting is applied only to recycled views; a freshly inflated row keeps its layout
		// background until it is drawn again.
		if (convertView != null && enableItemHighlighting) {

			if (position == selectedIndex)
				convertView.setBackgroundColor(Color.DKGRAY);
			else
				convertView.setBackgroundColor(Color.BLACK);
		}

		return view;
	}

	public void setSelectedIndex(int selectedIndex) {

		// Past the end becomes -1, and negative values are stored as given.
		if (selectedIndex > (this.getCount() - 1)) {
			SimpleProductListEntryAdapter.selectedIndex = -1;
		} else {
			SimpleProductListEntryAdapter.selectedIndex = selectedIndex;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private View getWorkingView(View convertView) {

		View workingView = null;

		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			workingView = mInflater.inflate(itemLayoutResource, null);

		} else {
			workingView = convertView;
		}

		return workingView;
	}

	@Override
	public int getViewTypeCount() {
		// One type per row, with at least 1 so an empty adapter still reports a positive count.
		return Math.max(1, getCount());
	}

	private ViewHolder getViewHolder(View workingView) {

		Object tag = workingView.getTag();
		ViewHolder viewHolder = null;

		if (null == tag || !(tag instanceof ViewHolder)) {

			viewHolder = new ViewHolder();
			viewHolder.item = ((TextView) workingView
					.findViewById(R.id.TextViewItem));
			float FactorFontSize = 10f * cleverListSettings.getFontSize();
			viewHolder.item
					.setTextSize((18f * (100f + FactorFontSize)) / 100f);
			workingView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) tag;
		}

		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// Using the position as the type binds each recycled view to its own row.
		return position;
	}

	private class ViewHolder {
		public TextView item;
	}

}
