/*
 * Creates a new shopping list or renames an existing one. The intent extra "shoppingListToEdit"
 * picks the mode: if it is missing or empty a list is created, otherwise that list is loaded and
 * its name is filled in. OK trims the entered name, rejects it if it is empty, and in create mode
 * also rejects a name already in use. It then adds or renames the list, makes the name the current
 * list in settings, hides the keyboard and finishes. Cancel finishes without changing anything.
 */
package de.selletro.CleverList_EditShoppingListActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.ShoppingList.ShoppingListBasicData;

public class EditShoppingListActivity extends Activity {
	private ShoppingList shoppingList;
	private CleverListSettings cleverListSettings;
	
	// GUI components
	private EditText editTextShoppingListName;
    private Button buttonOk;
	private Button buttonCancel;

	/**
	 * An empty string here means create mode; any other value names the list being renamed.
	 */
	private String shoppingListToEdit;

	private ShopDatabase shopDatabase;

	/**
	 * Set to true only when a list name arrived with the intent. The OK handler uses it to choose
	 * between adding and renaming.
	 */
	private boolean editExistingList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.editshoppinglistactivity);
	
		editExistingList=false;
		cleverListSettings = new CleverListSettings(EditShoppingListActivity.this);
		// Both a null extra and an exception are turned into "", so the later equals check never
		// meets null.
		try {
			shoppingListToEdit = getIntent().getStringExtra("shoppingListToEdit");
			if (shoppingListToEdit==null) {
				shoppingListToEdit="";
			}
		}
		catch (Exception e){
			shoppingListToEdit="";
		}
		
		// open shop database and shopping list
		shopDatabase = new ShopDatabase(this, cleverListSettings.getApplicationFolder(), "shopDatabase.xml");
	    // The list is opened with the stored user name and password and the shop database, and
	    // shoppingListToEdit is passed as its list name.
	    shoppingList = new ShoppingList(cleverListSettings.getApplicationFolder(), "shoppingList.xml", cleverListSettings.getUserName(), cleverListSettings.getPassword(),shoppingListToEdit,shopDatabase,this);

		// refer to GUI elements
	    editTextShoppingListName = (EditText) this.findViewById(R.id.EditTextShoppingListName);
		buttonOk = (Button) this.findViewById(R.id.OkShoppingList);
		buttonCancel = (Button) this.findViewById(R.id.CancelShoppingList);

		if (!(shoppingListToEdit.equals(""))) {
			editExistingList=true;
			// The list is loaded before the field is filled, so the field shows the stored name of
			// that list.
			shoppingList.load(shoppingListToEdit);
			editTextShoppingListName.setText(shoppingList.getShoppingListName());
		}
		
		
		// define handler for OK button
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes "  Food " become "Food", and a name of only spaces becomes "",
				// which is rejected.
				String listname = editTextShoppingListName.getText().toString().trim();
			
				if (listname.equals("")) {
					Toast.makeText(EditShoppingListActivity.this, getString(R.string.name_should_not_be_empty), Toast.LENGTH_SHORT).show();
				} else {
					if (!editExistingList){
						// add a new shopping list
						if (!(shoppingList.existsShoppingName(listname))) {
							ShoppingListBasicData shoppingListData = new ShoppingListBasicData();
							shoppingListData.setShoppingListName(listname);
							shoppingList.addShoppingList(shoppingListData);
						} else {
							Toast.makeText(EditShoppingListActivity.this, getString(R.string.list_already_exists), Toast.LENGTH_SHORT).show();
							return;
						}
						
					} else {
						// rename shopping list
						shoppingList.renameShoppingList(shoppingListToEdit, listname);
						// check connected shops
						shoppingList.changeConnectedShop(listname, "");
					}
                    // Both modes store the final name as the current shopping list.
                    setCurrentShoppingList(listname);
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editTextShoppingListName.getWindowToken(), 0);
					finish();
				}
				
			}

			
		});
		
		// define handler for Cancel button
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel does not touch the list file or the settings.
				finish();
			}
		});
		
	}

	/**
	 * Stores the name of the current shopping list in user settings
	 * @param currentShoppingList name of the shopping list
	 */
	private void setCurrentShoppingList(String currentShoppingList) {
		cleverListSettings.setCurrentShoppingList(currentShoppingList);
	}

}
