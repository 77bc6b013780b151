/*
 * Shows each shopping list's name and entry count with a radio button checked only for the list
 * the manager fragment reports as current. The fragment owns that selection: getView and
 * isSomethingSelected read it, and setLastListSelected writes it. Rows are recycled through a
 * holder cached in each view's tag.
 */
package de.selletro.CleverList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import de.selletro.CleverList_free.R;
import de.selletro.ShoppingList.ShoppingListBasicData;

public final class ShoppingListManagerEntryAdapter extends ArrayAdapter<ShoppingListBasicData> {

	private FragmentShoppingListManager fragmentShoppingListManager;
	private final int shoppingListItemLayoutResource;

	public ShoppingListManagerEntryAdapter(
			FragmentShoppingListManager fragmentShoppingListManager, 
			int shoppingListItemLayoutResource) {
		// The fragment must be attached here, since its activity becomes the adapter's context.
		super(fragmentShoppingListManager.getActivity(), 0);
		this.fragmentShoppingListManager = fragmentShoppingListManager;
		this.shoppingListItemLayoutResource = shoppingListItemLayoutResource;
	}
	
	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getWorkingView(convertView);
		ViewHolder viewHolder = getViewHolder(view);
		ShoppingListBasicData entry = getItem(position);

		viewHolder.shoppingListNameTextView.setText(entry.getShoppingListName());
		// The count is shown in parentheses, e.g. a list of 3 entries shows (3).
		viewHolder.shoppingListSizeTextView.setText("(" + String.valueOf(entry.size()) + ")");
		
		//Radiobutton setzen
		if(this.fragmentShoppingListManager.getCurrentShoppingList().compareTo(entry.getShoppingListName()) == 0){
			viewHolder.radioListEnabled.setChecked(true);
		}else{
			viewHolder.radioListEnabled.setChecked(false);
			view.setSelected(false);
		}
			
		return view;
	}
	
	/**
	 * Scans every item; returns false on an empty adapter or when the current name is absent.
	 */
	public boolean isSomethingSelected(){
		boolean result = false;
		
		//Prüfen ob irgendwas ausgewählt ist -> Maßgebend ist shoppinglistmanager
		String currentShoppingList = this.fragmentShoppingListManager.getCurrentShoppingList();
		
		for(int i=0; i < this.getCount(); i++){
			ShoppingListBasicData entry = getItem(i);
			if(currentShoppingList.equals(entry.getShoppingListName())){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void setLastListSelected(){
		//Wenn es noch eine Liste gibt, das letzte Element in der Liste auswählen
		ShoppingListBasicData newLast;
		// On an empty adapter this requests index -1 and throws; the catch returns with nothing
		// changed.
		try{
			newLast = getItem(getCount() - 1);
			if(newLast == null) return;
		}catch(Exception ex){
			//Nichts machen
			return;
		}
		// Removing and re-adding the last item keeps its position, and by default each change
		// notifies the list, so rows redraw with the new current list set between the two steps.
		remove(getItem(getCount() - 1));
		this.fragmentShoppingListManager.setCurrentShoppingList(newLast.getShoppingListName());
		add(newLast);
	}

	private View getWorkingView(View convertView) {
		View workingView = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			workingView = mInflater.inflate(shoppingListItemLayoutResource, null);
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
			viewHolder.shoppingListNameTextView = (TextView) workingView
					.findViewById(R.id.ListViewItemShoppingListName);
			viewHolder.shoppingListSizeTextView = (TextView) workingView
					.findViewById(R.id.ListViewItemShoppingListSize);
			viewHolder.radioListEnabled = (RadioButton) workingView
					.findViewById(R.id.RadioListEnabled);
			// The radio button ignores taps, so its state changes only through getView.
			viewHolder.radioListEnabled.setClickable(false);
			workingView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}
		return viewHolder;
	}

	private static class ViewHolder {
		public TextView shoppingListNameTextView;
		public TextView shoppingListSizeTextView;
		public RadioButton radioListEnabled;
	}

}
