/*
 * Shows a fixed set of strings, one per row, with text scaled by the font-size setting and, when
 * highlighting is enabled, the row at selectedIndex painted dark grey and every other row black.
 * The items are copied into the adapter once, in the constructor.
 */
package de.selletro.CleverList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.selletro.CleverList_free.R;

import java.util.Collection;
import java.util.Iterator;

public final class SimpleCustomListEntryAdapter extends ArrayAdapter<String> {

	private Context content;
	private CleverListSettings cleverListSettings;
	/**
	 * Static, so all instances of this adapter share one selection; it starts at 0, so the first
	 * row is highlighted before any call.
	 */
	private static int selectedIndex;
	private final int itemLayoutResource;
	private boolean enableItemHighlighting;

	public SimpleCustomListEntryAdapter(Context context,
			int itemLayoutResource, Collection<String> items,
			boolean enableItemHighlighting) {

		super(context, 0);
		this.content = context;
		this.enableItemHighlighting = enableItemHighlighting;
		this.cleverListSettings = new CleverListSettings(content);

		this.itemLayoutResource = itemLayoutResource;

		// Items are added in the collection's iteration order; later changes to the collection do
		// not reach the adapter.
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

		// With highlighting off, the background stays as the layout or an earlier use left it.
		if (enableItemHighlighting) {

			if (position == selectedIndex)
				view.setBackgroundColor(Color.DKGRAY);
			else
				view.setBackgroundColor(Color.BLACK);
		}

		return view;
	}

	public void setSelectedIndex(int selectedIndex) {

		// An index past the end becomes -1, matching no row: with 5 items, 5 gives -1 and 4 stays
		// 4. Negative values are stored as given.
		if (selectedIndex > (this.getCount() - 1)) {
			SimpleCustomListEntryAdapter.selectedIndex = -1;
		} else {
			SimpleCustomListEntryAdapter.selectedIndex = selectedIndex;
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

	private ViewHolder getViewHolder(View workingView) {

		Object tag = workingView.getTag();
		ViewHolder viewHolder = null;

		if (null == tag || !(tag instanceof ViewHolder)) {

			viewHolder = new ViewHolder();
			viewHolder.item = ((TextView) workingView
					.findViewById(R.id.TextViewItem));
			// Same scaling as the other adapters: 18 sp plus 10 percent per font-size step.
			float FactorFontSize = 10f * cleverListSettings.getFontSize();
			viewHolder.item
					.setTextSize((18f * (100f + FactorFontSize)) / 100f);
			workingView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) tag;
		}

		return viewHolder;
	}

	private static class ViewHolder {
		public TextView item;
	}

}
