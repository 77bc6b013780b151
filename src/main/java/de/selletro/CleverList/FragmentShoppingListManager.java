/*
 * Shows the user's shopping lists in a single-choice list and lets them add, edit, delete or pick
 * the current one. The current list's name is kept in CleverListSettings, and every read and write
 * of it goes through there. onCreateView builds the ShopDatabase and ShoppingList over the
 * application folder and then fills the list view. Each change (a tap, a deletion, a return from
 * the edit screen) first writes the current name and then calls loadListViewShoppingLists, which
 * reloads ShoppingList and rebuilds the adapter. When server sync is on, onResume starts a
 * background fetch of shared list names, and its handler is given this fragment.
 */
package de.selletro.CleverList;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.selletro.CleverList_EditShoppingListActivity.EditShoppingListActivity;
import de.selletro.CleverList_SQL.GetShoppingListNamesDoneHandler;
import de.selletro.CleverList_SQL.GetShoppingListNamesThread;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.ShoppingList.ShoppingListBasicData;
import de.selletro.common.Common;

public class FragmentShoppingListManager extends Fragment{
	private View rootView;
	private ListView listViewShoppingLists;
	private ShoppingList shoppingList;
	private ShopDatabase shopDatabase;	
	private Button buttonAddShoppingList, buttonEditShoppingList,
			buttonDeleteShoppingList;
	/**
	 * Used for both the add and the edit launch, so onActivityResult reloads the list after either
	 * screen returns.
	 */
	private static final int REQUEST_CODE_ADDSHOPPINGLIST = 1235;
	/**
	 * Replaced with a new handler each time getSharedLists runs.
	 */
	private GetShoppingListNamesDoneHandler getShoppingListNamesDoneHandler;
	private CleverListSettings cleverListSettings;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentShoppingListManager newInstance(int sectionNumber) {		
		// The fragment gets an empty arguments bundle.
		FragmentShoppingListManager fragment = new FragmentShoppingListManager();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	public FragmentShoppingListManager() {	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);			
		rootView = inflater.inflate(R.layout.fragmentshoppinglistmanager,
				container, false);
		
		// Settings are created before anything else reads the current list name, because
		// getCurrentShoppingList depends on this field.
		cleverListSettings = new CleverListSettings(rootView.getContext());
		
		listViewShoppingLists = (ListView) rootView
				.findViewById(R.id.listViewShoppingLists);
		listViewShoppingLists.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
		buttonAddShoppingList = (Button) rootView
				.findViewById(R.id.buttonAddShoppingList);
		buttonEditShoppingList = (Button) rootView
				.findViewById(R.id.buttonEditShoppingList);
		buttonDeleteShoppingList = (Button) rootView
				.findViewById(R.id.buttonDeleteShoppingList);

		listViewShoppingLists.setOnItemClickListener(new ListViewShoppingListsClicker());		
		
		String username = cleverListSettings.getUserName();
		String password = cleverListSettings.getPassword();
		
		// Both stores are XML files in the settings' application folder; ShoppingList also
		// receives the shop database and the saved current list name, so the settings must already
		// exist here.
		shopDatabase = new ShopDatabase(
				rootView.getContext(),
				cleverListSettings.getApplicationFolder(),
				"shopDatabase.xml");

		shoppingList = new ShoppingList(
				cleverListSettings.getApplicationFolder(),
				"shoppingList.xml", username, password,
				getCurrentShoppingList(), shopDatabase, rootView.getContext());

		// If storage holds no lists, this first load also creates the default one.
		loadListViewShoppingLists();

		buttonDeleteShoppingList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// show a dialog window
				AlertDialog.Builder builder = new AlertDialog.Builder(
						rootView.getContext());
				builder.setMessage(getString(R.string.delete_list_really))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										String default_name = getString(R.string.my_list);
										// With sync on, removal of the list's products on the
										// server is queued on the application-wide job batch; it
										// runs before the local deletion, while
										// getCurrentShoppingList still names the list being
										// deleted.
										if (cleverListSettings.isServerSync()) {
											// delete all products of this list
											// from SQL
											((CleverListApplication) getActivity()
													.getApplication())
													.getGlobalJobBatch()
													.deleteAllProductsOfShoppingListFromSql(
															shoppingList,
															getCurrentShoppingList());
										}

										// The deletion uses the current name, so it must run
										// before the current name is changed below.
										shoppingList
												.deleteShoppingList(getCurrentShoppingList());

										try {										
											// The first remaining name becomes current, for
											// example deleting A from lists A and B makes B
											// current. If no lists remain, the default name is
											// set, and the reload then creates that list because
											// the adapter is empty.
											if (shoppingList.getAllShoppingListNames().size() > 0)
												{
												String newFirstName = shoppingList.getAllShoppingListNames().get(0);
												setCurrentShoppingList(newFirstName);
												}
											else {												
												setCurrentShoppingList(getString(R.string.my_list));
											}
											loadListViewShoppingLists();
											
										} catch (Exception ignored) {}
									}
								})
						.setNegativeButton(getString(R.string.No),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});		
		
		
		buttonEditShoppingList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Context myContext = rootView.getContext();
				// The activity instance only supplies its class for the explicit intent.
				EditShoppingListActivity editShoppingListaActivityBase = new EditShoppingListActivity();				
				Intent i = new Intent(myContext, editShoppingListaActivityBase.getClass());
				// The "shoppingListToEdit" extra carries the current name; the add button launches
				// the same screen without it.
				i.putExtra("shoppingListToEdit", getCurrentShoppingList());
				startActivityForResult(i, REQUEST_CODE_ADDSHOPPINGLIST);
			}
		});

		buttonAddShoppingList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Context myContext = rootView.getContext();
				EditShoppingListActivity editShoppingListaActivityBase = new EditShoppingListActivity();				
				Intent i = new Intent(myContext, editShoppingListaActivityBase.getClass());				
				startActivityForResult(i, REQUEST_CODE_ADDSHOPPINGLIST);
			}
		});		
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Shared lists are fetched on every resume, but only when server sync is enabled.
		if (cleverListSettings.isServerSync())
		{
		// get new data from server
		getSharedLists();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {			
	      super.onActivityResult(requestCode, resultCode, data);	    	    
	      
	      // Any result code, including a cancelled screen, triggers a reload.
	      if (requestCode == REQUEST_CODE_ADDSHOPPINGLIST) {
	    	// reload listViewShoppingLists
	  		loadListViewShoppingLists();
	      }
	}
	
	/**
	 * Read through the settings on each call, so the value persists and is seen by everything else
	 * using CleverListSettings.
	 */
	public String getCurrentShoppingList() {
		return cleverListSettings.getCurrentShoppingList();
	}

	public void setCurrentShoppingList(String currentShoppingList) {
		cleverListSettings.setCurrentShoppingList(currentShoppingList);
	}
	
	public void loadListViewShoppingLists() {

		// Returns early with a log entry if onCreateView has not yet built shoppingList.
		if (shoppingList == null) {
			Log.e("CleverList",
					"loadListViewShoppingLists(): shoppingList is null, can't load");
			return;
		}

		// Re-reading storage makes changes from the edit screen or the sync handler appear.
		shoppingList.reload();

		// A new adapter is built and set on every call instead of updating the old one.
		ShoppingListManagerEntryAdapter fileListEntryAdapter = new ShoppingListManagerEntryAdapter(
				this, R.layout.new_shopping_list_manager_item);
	
		listViewShoppingLists.setAdapter(fileListEntryAdapter);
		
		// Entries are added in the order ShoppingList returns them.
		for (ShoppingListBasicData currentShoppingList : shoppingList.getAllShoppingListBasicData()) {
			fileListEntryAdapter.add(currentShoppingList);
		}
		
		// if there is no list create one
		if (fileListEntryAdapter.getCount() == 0)
		{
			ShoppingListBasicData shoppingListBasicData = new ShoppingListBasicData();
			shoppingListBasicData.setShoppingListName(getString(R.string.my_list));
			shoppingList.addShoppingList(shoppingListBasicData);
			setCurrentShoppingList(shoppingListBasicData.getShoppingListName());
			fileListEntryAdapter.add(shoppingListBasicData);
		}
		
		
		ShoppingListManagerEntryAdapter adapter = (ShoppingListManagerEntryAdapter) listViewShoppingLists.getAdapter();
		// When the adapter reports nothing selected, setLastListSelected is asked to pick one.
		if (!adapter.isSomethingSelected())
		{
			adapter.setLastListSelected();
		}
	}

	private void getSharedLists() {		
		// The done handler gets shoppingList and this fragment; the thread runs with the activity
		// and reports back through that handler.
		getShoppingListNamesDoneHandler = new GetShoppingListNamesDoneHandler(
				shoppingList, this, true, Common.MessageType.ERRORS);
		new GetShoppingListNamesThread(getShoppingListNamesDoneHandler,
				getActivity()).start();
	}
	
	class ListViewShoppingListsClicker implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View listViewItem,
				int position, long id) {
						
			// The tapped item's name becomes current, and the whole list is rebuilt so the adapter
			// reflects the new choice.
			ShoppingListBasicData shoppingListBasicData = (ShoppingListBasicData) listViewShoppingLists.getAdapter().getItem(position);			
			
			setCurrentShoppingList(shoppingListBasicData.getShoppingListName());
			loadListViewShoppingLists();
		}
	}		
}
