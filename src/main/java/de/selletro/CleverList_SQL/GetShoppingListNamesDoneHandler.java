/*
 * Runs on the UI thread once GetShoppingListNamesThread finishes, having received the server's
 * list names through setListShoppingListNames. On code 0 it counts names not yet in shoppingList.
 * With createLocalLists, each new name becomes a local list and is loaded from the server when the
 * global job batch is empty. Without it, a tooltip announces the new lists. Code 2 switches sync
 * off, and other codes only close the wait dialog in VERBOSE mode.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList.FragmentShoppingListManager;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.ShoppingList.ShoppingListBasicData;
import de.selletro.common.Common;
import de.qualeTia.ToolTip;

import java.util.ArrayList;
import java.util.List;

public class GetShoppingListNamesDoneHandler extends Handler {
	private Common.MessageType messageType;
	private FragmentShoppingListManager fragmentShoppingListManager;
	private ShoppingList shoppingList;
	private Context content;
	/**
	 * Starts empty, so a code 0 without any names set counts nothing as new.
	 */
	private List<String> listShoppingListNames;
	private boolean createLocalLists;

	public GetShoppingListNamesDoneHandler(
			ShoppingList shoppingList,
			Context content,
			boolean createLocalLists,
			Common.MessageType messageType) {
		this.messageType = messageType;
		this.fragmentShoppingListManager = null;
		this.shoppingList = shoppingList;
		this.content = content;
		this.createLocalLists = createLocalLists;
		listShoppingListNames = new ArrayList<String>();
	}

	public GetShoppingListNamesDoneHandler(
			ShoppingList shoppingList,
			FragmentShoppingListManager fragmentShoppingListManager,
			boolean createLocalLists,
			Common.MessageType messageType) {
		this.messageType = messageType;
		this.fragmentShoppingListManager = fragmentShoppingListManager;
		this.shoppingList = shoppingList;
		// Context is taken from the fragment's activity at construction, so the fragment must be
		// attached by then.
		this.content = fragmentShoppingListManager.getActivity();
		this.createLocalLists = createLocalLists;
		listShoppingListNames = new ArrayList<String>();
	}

	/**
	 * The thread calls this before it sends code 0, so the names are in place when handleMessage
	 * runs.
	 */
	public void setListShoppingListNames(List<String> listShoppingListNames) {
		this.listShoppingListNames = listShoppingListNames;
	}

	public void handleMessage(Message msg) {
		// In VERBOSE mode the wait dialog is closed for every result code, before the switch.
		if (messageType == Common.MessageType.VERBOSE)
			shoppingList.waitDialog.dismiss();
		int errorcode = msg.what;
		switch (errorcode) {
		case 0: {
			int numberOfNewShoppingLists = 0;
			for (String currentShoppingList : listShoppingListNames) {
				if (!shoppingList.existsShoppingName(currentShoppingList)) {
					numberOfNewShoppingLists++;
					if (createLocalLists) {
						Log.d("CleverList",
								"create local list automaticly: "
										+ currentShoppingList);
						ShoppingListBasicData newShoppingListBasicData = new ShoppingListBasicData();
						newShoppingListBasicData
								.setShoppingListName(currentShoppingList);

						shoppingList.addShoppingList(newShoppingListBasicData);
						// The new list's contents are downloaded only when no jobs are queued in
						// the global batch. Otherwise the list is just created locally here.
						if (((CleverListApplication) content
								.getApplicationContext()).getGlobalJobBatch()
								.isEmpty()) {
							// Picks the loadMysql overload by what this handler was built with:
							// the manager fragment if present, else the plain Context, with
							// error-only messages.
							if (fragmentShoppingListManager != null)
								shoppingList.loadMysql(fragmentShoppingListManager,
										currentShoppingList,
										Common.MessageType.ERRORS);
							else
								shoppingList.loadMysql(content,
										currentShoppingList,
										Common.MessageType.ERRORS);
						}
					}
				}
			}
			// For example, 2 unknown names with createLocalLists false give a tooltip and no new
			// local lists.
			if (numberOfNewShoppingLists > 0 && !createLocalLists) {
				ToolTip toolTip = new ToolTip(content);

				toolTip.setTitle(content.getString(R.string.NewLists));
				toolTip.setText(content.getString(R.string.OneOrMoreListsFound));
				toolTip.show();
			}

			// The manager's list view is reloaded only when at least one new name was found.
			if (fragmentShoppingListManager != null && numberOfNewShoppingLists > 0)
				fragmentShoppingListManager.loadListViewShoppingLists();

			if (messageType == Common.MessageType.VERBOSE) {
				Toast.makeText(content,
						content.getString(R.string.Successfully_updated), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		case 2: {
			CleverListSettings settings = new CleverListSettings(content);
			settings.setServerSync(false);
			break;
		}
		}
	}
}
