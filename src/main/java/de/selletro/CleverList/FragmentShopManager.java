/*
 * Manages the list of shop names: shows them sorted, adds new ones from a text field, and renames
 * or deletes them through a long-press context menu. All reads and writes go through the hosting
 * CleverListActivity's shopDatabase, and after each change loadShopNameList rebuilds the list
 * adapter from a fresh query. The add field doubles as a command line, where a few fixed phrases
 * toggle hidden settings instead of creating a shop.
 */
package de.selletro.CleverList;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.selletro.CleverList_free.R;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation") public class FragmentShopManager extends Fragment {

	public Button buttonAddShop;
	public EditText editTextNewShopName;
	public ListView listViewShopNames;
	/**
	 * Set in onCreate by casting the host activity, so this fragment works only inside a
	 * CleverListActivity; any other host throws a ClassCastException.
	 */
	private CleverListActivity cleverListActivity;
	private CleverListSettings cleverListSettings;
	/**
	 * Font size read at creation and refreshed in onResume when the stored value has changed.
	 */
	private int currentFontSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers for options menu callbacks, though onCreateOptionsMenu adds no items.
		setHasOptionsMenu(true);

		cleverListActivity = (CleverListActivity) getActivity();
		cleverListSettings = new CleverListSettings(cleverListActivity);
		currentFontSize = cleverListSettings.getFontSize();
	}

	class ButtonAddShopClicker implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Input is trimmed first, so blank or whitespace-only text adds nothing, but the
			// keyboard is still hidden below.
			if (editTextNewShopName.getText().toString().trim().length() > 0) {
				String shopname = editTextNewShopName.getText().toString().trim();
				// special inputs toggle hidden settings instead of adding a shop
				if (shopname.equals("enable my phone")) {
					cleverListSettings.setMyPhone(true);
					editTextNewShopName.setText("");
					Toast.makeText(cleverListActivity, "my phone mode enabled (need restart)", Toast.LENGTH_LONG).show();
				} else if (shopname.equals("disable my phone")) {
					cleverListSettings.setMyPhone(false);
					editTextNewShopName.setText("");
					Toast.makeText(cleverListActivity, "my phone mode disabled (need restart)", Toast.LENGTH_LONG).show();
				} else if (shopname.equals("enable logging")) {
					cleverListSettings.setLoggingEnabled(true);
					editTextNewShopName.setText("");
					Toast.makeText(cleverListActivity, "logging successfully enabled", Toast.LENGTH_LONG).show();
				} else if (shopname.equals("disable logging")) {
					cleverListSettings.setLoggingEnabled(false);
					editTextNewShopName.setText("");
					Toast.makeText(cleverListActivity, "logging successfully disabled", Toast.LENGTH_LONG).show();
				} else {
					// Any other text becomes a new shop, and the reload shows it in its sorted
					// position.
					cleverListActivity.shopDatabase.addShop(shopname);
					loadShopNameList();
					editTextNewShopName.setText("");
				}
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextNewShopName.getWindowToken(), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are bound before loadShopNameList runs, because it sets the adapter on
		// listViewShopNames.
		View rootView = inflater.inflate(R.layout.fragmentshoplist, container, false);
		listViewShopNames = (ListView) rootView.findViewById(R.id.listViewShopNames);
		buttonAddShop = (Button) rootView.findViewById(R.id.buttonAddShop);
		editTextNewShopName = (EditText) rootView.findViewById(R.id.editTextNewShopName);

		buttonAddShop.setOnClickListener(new ButtonAddShopClicker());

		loadShopNameList();
		// Long presses on a shop open the menu built in onCreateContextMenu.
		registerForContextMenu(listViewShopNames);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 1234 reloads both the product and the shop databases; any other request
		// code is ignored.
		if (requestCode == 1234) {
			cleverListActivity.productDatabase.load();
			cleverListActivity.shopDatabase.load();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentFontSize != cleverListSettings.getFontSize()) {
			currentFontSize = cleverListSettings.getFontSize();
		}
		// Reloading on every resume picks up shops that changed while this fragment was not
		// visible.
		loadShopNameList();
	}

	/**
	 * Queries the names, sorts them in natural String order, which is case-sensitive so uppercase
	 * names come before lowercase ones, and replaces the list's adapter with a new one.
	 */
	private void loadShopNameList() {
		List<String> shopList = cleverListActivity.shopDatabase.getShopNameList();
		Collections.sort(shopList);
		SimpleCustomListEntryAdapter adapter = new SimpleCustomListEntryAdapter(cleverListActivity, R.layout.simple_list_item,
		        shopList, false);
		listViewShopNames.setAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		// The shared context menu also carries price, quantity and category items, which do not
		// apply to shops and are hidden here.
		inflater.inflate(R.menu.contextmenu, menu);
		(menu.findItem(R.id.changePrice)).setVisible(false);
		(menu.findItem(R.id.changeQuant)).setVisible(false);
		(menu.findItem(R.id.setCategory)).setVisible(false);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The chosen name is held in a final variable so the dialog listeners below can still use
		// it after this method returns.
		final String selectedItem = (String) listViewShopNames.getItemAtPosition((int) info.id);

		final EditText input;

		switch (item.getItemId()) {
		case R.id.renameItem:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			builder1.setTitle(getString(R.string.Rename));
			builder1.setMessage(getString(R.string.Old_name) + ": " + selectedItem + "\n\n" + getString(R.string.New_name)
			        + ":");
			input = new EditText(getActivity());
			input.setText(selectedItem);
			input.setSingleLine();
			builder1.setView(input);
			builder1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String newName = input.getText().toString();

					// Only an exactly empty name is rejected; a name for which shopExists returns
					// true shows a toast and leaves the old name in place.
					if (newName.equals("")) {
						Toast
						        .makeText(cleverListActivity, getString(R.string.name_should_not_be_empty),
						                Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (!cleverListActivity.shopDatabase.shopExists(newName)) {
							cleverListActivity.shopDatabase.renameShop(selectedItem, newName);
							loadShopNameList();
						} else {
							Toast.makeText(cleverListActivity, getString(R.string.new_name_already_exists),
							        Toast.LENGTH_SHORT).show();
						}
					}
					InputMethodManager imm = (InputMethodManager) cleverListActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			});
			builder1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					InputMethodManager imm = (InputMethodManager) cleverListActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			});
			builder1.show();
			return true;

		case R.id.deleteItem:
			// Holds the name to delete so one listener can serve both buttons: Yes deletes the
			// shop and reloads the list, No does nothing.
			class DialogListener implements DialogInterface.OnClickListener {
				String selectedItem;

				public DialogListener(String selectedItem) {
					this.selectedItem = selectedItem;
				}

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						cleverListActivity.shopDatabase.deleteShop(selectedItem);
						loadShopNameList();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			}
			DialogListener dialogListener = new DialogListener(selectedItem);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.Delete_shop))
			        .setPositiveButton(getString(R.string.Yes), dialogListener)
			        .setNegativeButton(getString(R.string.No), dialogListener);
			builder.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
