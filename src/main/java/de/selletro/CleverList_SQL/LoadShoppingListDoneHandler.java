/*
 * Handles, on the UI thread, the result code of a shopping list download carried in msg.what. The
 * constructor used decides which view gets refreshed: a single list fragment, the list manager
 * fragment, or none when only a Context is given. Code 0 sorts by the saved current shop, if set,
 * and refreshes. Code 2 switches sync off. Code 4 clears the list, sorts and refreshes, but only
 * while sync is on. In VERBOSE mode the wait dialog is closed for every code.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList.FragmentShoppingList;
import de.selletro.CleverList.FragmentShoppingListManager;
import de.selletro.CleverList_free.R;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.common.Common;

public class LoadShoppingListDoneHandler extends Handler {
	private Common.MessageType messageType;
	private ShoppingList shoppingList;
	private Context content;
	private FragmentShoppingList fragmentShoppingList;
	private FragmentShoppingListManager fragmentShoppingListManager;
	/**
	 * Built once per handler, while getCurrentShop and isServerSync are read each time a message
	 * arrives.
	 */
	private CleverListSettings cleverListSettings;

	public LoadShoppingListDoneHandler(
			ShoppingList shoppingList,
			FragmentShoppingList fragmentShoppingList,
			Common.MessageType messageType) {
		this.messageType = messageType;
		this.shoppingList = shoppingList;
		this.fragmentShoppingListManager = null;
		this.fragmentShoppingList = fragmentShoppingList;
		this.content = fragmentShoppingList.getActivity();
		cleverListSettings = new CleverListSettings(content);
	}

	public LoadShoppingListDoneHandler(
			FragmentShoppingListManager fragmentShoppingListManager,
			ShoppingList shoppingList, 
			Common.MessageType messageType) {
		this.messageType = messageType;
		this.shoppingList = shoppingList;
		this.fragmentShoppingList = null;
		this.content = fragmentShoppingListManager.getActivity();
		this.fragmentShoppingListManager = fragmentShoppingListManager;
		cleverListSettings = new CleverListSettings(content);
	}
	
	public LoadShoppingListDoneHandler(
			Context content,
			ShoppingList shoppingList, 
			Common.MessageType messageType) {
		this.messageType = messageType;
		this.shoppingList = shoppingList;
		this.content = content;
		this.fragmentShoppingList = null;
		this.fragmentShoppingListManager = null;
		cleverListSettings = new CleverListSettings(content);
	}

	
	
	public void handleMessage(Message msg) {
    	if (messageType==Common.MessageType.VERBOSE)
			shoppingList.waitDialog.dismiss();
    	int errorcode=msg.what;
 		switch (errorcode)
 		{
 		case 0:
 		{
			String currentShop=cleverListSettings.getCurrentShop();
			// An empty shop name means no shop is selected, so the list keeps its current order.
			if (!"".equals(currentShop)){//sort by shop if one is selected
				shoppingList.sort(currentShop);
			}
 			try
 			{
 				// At most one fragment is set by any constructor. The Context-only constructor
 				// leaves both null, so nothing is refreshed.
 				if (fragmentShoppingList!=null)
 					fragmentShoppingList.loadShoppingListView("shoppingList itself after download");
 				else if (fragmentShoppingListManager!=null)
 					fragmentShoppingListManager.loadListViewShoppingLists();
			}
 			catch (Exception ex)
 			{
 				// Refresh errors are only logged, so the success toast below still appears.
 				Log.e("CleverList","handleMessage: "+ex.getMessage());
 			}
			if (messageType==Common.MessageType.VERBOSE)
				Toast.makeText(content, content.getString(R.string.Successfully_updated), Toast.LENGTH_SHORT).show();
 			break;
 		
 		}
		case 2:
		{
 			CleverListSettings settings=new CleverListSettings(content);
			// After access is denied, sync is switched off in the stored settings.
			settings.setServerSync(false);
 			break;
		}
		// Code 4 shows no toast, unlike code 0.
		case 4:
		{
 			// While sync is off the local list is left untouched; with sync on it is emptied,
 			// sorted and redrawn.
 			if (cleverListSettings.isServerSync())
 				{
 					shoppingList.clear();
					String currentShop=cleverListSettings.getCurrentShop();
					if (!"".equals(currentShop)){//sort by shop if one is selected
						shoppingList.sort(currentShop);
					}
	 				try{
	 					if (fragmentShoppingList!=null)
	 						fragmentShoppingList.loadShoppingListView("shoppingList itself after download");
	 					else if (fragmentShoppingListManager!=null)
	 						fragmentShoppingListManager.loadListViewShoppingLists();
	 				}
	 				catch (Exception ex)
	 				{
	 					Log.e("CleverList", "handleMessage: "+ex.getMessage());
	 				}
 				}
 		}
 		}
    }
	
}
