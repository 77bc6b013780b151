/*
 * Shows the active shopping list and the running basket total, and lets the user pick a shop and
 * change or remove entries through dialogs and child activities. Items live in application-wide
 * objects from CleverListApplication (shopping list, basket, learner, job batch); database changes
 * are queued on the job batch and run right away. onCreate must run before onCreateView, because
 * onCreateView relies on the activity and settings fields set there. onCreateView creates the
 * license handler that onResume uses. Child activities report back through onActivityResult under
 * request codes 1233 (quantity), 1234 (presort) and 1238 (confirmation).
 */
package de.selletro.CleverList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.selletro.CleverList_PreSortActitvity.PreSortActivity;
import de.selletro.CleverList_SQL.GetShoppingListNamesDoneHandler;
import de.selletro.CleverList_SQL.GetShoppingListNamesThread;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShoppingBasket.ActivityShoppingBasket;
import de.selletro.common.Common;
import de.qualeTia.ToolTip;
import de.selletro_licensehandling.LicenseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentShoppingList extends Fragment{
	

	private View rootView;
	/**
	 * Hosting activity, cast in onCreate. It supplies shopDatabase and productDatabase and serves
	 * as the Context for adapters, dialogs and intents.
	 */
	public CleverListActivity cleverListActivity;
	public ListView listViewShopping; 
	public Spinner spinnerShopSelection;
	public TextView textViewShoppingExplanation;
	public TextView textViewTotalPrice;
	public TextView textViewRunningTotal;
	public ToggleButton toggleButtonShowNewOnly;
	private CleverListSettings cleverListSettings;
	/**
	 * First visible row of the list, kept current by the scroll listener. onResume and the
	 * confirmation result use it to scroll back after the list is rebuilt.
	 */
	private int lastListViewPosition;
	private LinearLayout linearLayoutTotal;
	/**
	 * Created in initializeAdView during onCreateView and used in onResume together with the ad
	 * view, so onResume must not run before onCreateView.
	 */
	private LicenseHandler licenseHandler;

	private AdView adView;

	/**
	 * Replaced each time checkSharedLists runs and handed to the background thread it starts.
	 */
	private GetShoppingListNamesDoneHandler getShoppingListNamesDoneHandler;
	
	
	/**
	 * Binds the views, wires every listener, then fills the totals and the shop spinner. It reads
	 * cleverListActivity and cleverListSettings, which onCreate assigned earlier.
	 */
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		rootView =  inflater.inflate(R.layout.fragmentshoppinglist, container, false);
	    
	    // Google Ads
	    adView=(AdView)rootView.findViewById(R.id.adViewGoogle);
	    // adView must be assigned first, because initializeAdView works on the field rather than
	    // on its parameter.
	    initializeAdView(rootView);
	    
		this.listViewShopping = (ListView)rootView.findViewById(R.id.listViewShopping);
		this.spinnerShopSelection = (Spinner)rootView.findViewById(R.id.spinnerShopSelection);
		this.textViewShoppingExplanation = (TextView)rootView.findViewById(R.id.textViewShoppingExplanation);
		this.textViewTotalPrice = (TextView)rootView.findViewById(R.id.textViewTotalPrice);
		this.toggleButtonShowNewOnly = (ToggleButton)rootView.findViewById(R.id.toggleButtonShownUnlearnedOnly);
		this.textViewRunningTotal =(TextView) rootView.findViewById(R.id.textViewRunningTotal);
		this.linearLayoutTotal = (LinearLayout)rootView.findViewById(R.id.linearLayoutTotal);
		
		// Listener for scrolling ListView
		listViewShopping.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// get the ListViews position for later on the activity result
				lastListViewPosition = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		this.toggleButtonShowNewOnly.setOnClickListener(
				new ToggleButtonShowNewOnlyClicker());
		
		this.listViewShopping.setOnItemClickListener(
				new ListViewShoppingClicker());
		
		this.linearLayoutTotal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ActivityShoppingBasket.class);
				startActivity(intent);
				
			}
		});
		
		// Long presses on rows then open the menu built in onCreateContextMenu and handled in
		// onContextItemSelected.
		registerForContextMenu(this.listViewShopping);
	
		// The spinner has no adapter yet at this point. The explanation logic treats a null
		// selection as "select a shop".
		setValueDisplays();
		loadShopSelectionSpinner("onCreateView()");
		
		// Attached after the adapter is set. The listener ignores any selection that equals the
		// stored shop, so selection events carrying the current shop do not reset the trip.
		this.spinnerShopSelection.setOnItemSelectedListener(
				new OnItemSelectedListenerSpinner());
		
		return rootView;
	}
	
	
	/**
	 * Builds a fresh done-handler bound to the global shopping list and reporting only errors,
	 * then starts a background thread that fetches list names and reports to that handler.
	 */
	private void checkSharedLists(){
		this.getShoppingListNamesDoneHandler = new GetShoppingListNamesDoneHandler(
				((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList(), getActivity(),false,Common.MessageType.ERRORS);			
		new GetShoppingListNamesThread( this.getShoppingListNamesDoneHandler, getActivity()).start();	

	}
	
	/**
	 * Rebuilds the whole list on each tap. loadShoppingListView reads the toggle's checked state
	 * to choose between all products and new ones only.
	 */
	class ToggleButtonShowNewOnlyClicker implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			loadShoppingListView("on filter new article only");

		}
		
	}

	
	
	/**
	 * Switches shops only when the picked entry differs from the stored shop, so repeating a
	 * selection changes nothing.
	 */
	class OnItemSelectedListenerSpinner implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			Object value = parent.getItemAtPosition(position);
			// Order matters here. learnNewProductList still receives the old shop, because
			// setCurrentShop runs only on the next line. Then the trip state (sold-out list,
			// learner, basket) is cleared for the new shop.
			if(getCurrentShop().equals(value.toString()) == false){
				((CleverListApplication)cleverListActivity.getApplication()).getGlobalBrain().learnNewProductList(getCurrentShop());
				setCurrentShop(value.toString(), "onItemSelected");
				((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().clearSoldOutProductList();
				((CleverListApplication)cleverListActivity.getApplication()).getGlobalBrain().reset();
				((CleverListApplication)cleverListActivity.getApplication()).getGlobalShoppingBasket().clear();
				// The basket was just cleared, so this shows its value after clearing, with two
				// decimals.
				textViewRunningTotal.setText(String.format("%.2f", ((CleverListApplication)cleverListActivity.getApplication()).getGlobalShoppingBasket().getValue()));
				loadShoppingList(getCurrentShoppingList(), "changeShopSelectionSpinner");
			}
			 
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	
	/**
	 * A tap removes an item. With a shop selected, the confirmation activity runs so the price can
	 * be learned. Without one, a yes/no dialog deletes the item without learning.
	 */
	class ListViewShoppingClicker implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			// Reads from the adapter currently attached, so position matches the filtered list
			// that is shown, not the full shopping list.
			final Product selectedProduct = (Product)listViewShopping.getAdapter().getItem(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					cleverListActivity);
			// isWeightPrice is true for any unitOfWeight above -1. For example, 0 (grams) gives
			// true and -1 gives false. changePriceOnly is false because this is a real purchase.
			if(	spinnerShopSelection.getSelectedItem().toString().equals(getString(R.string.no_shop_selected)) == false){
				// If there is a known shop --> Start ActivityConfirmation
				// to set shop prices
				showConfirmationWindow(getCurrentShop(), selectedProduct.getName(), selectedProduct.getQuantity(), (selectedProduct.getUnitOfWeight()>-1)?true:false,false);
			}
			else{
				// If there is no shop, simply delete (without learning)
				builder.setMessage(
						selectedProduct.getName() + " " + getString(R.string.RemoveWithoutLearning))
						.setPositiveButton(getString(R.string.Yes), new DialogListener(cleverListActivity,selectedProduct))
						.setNegativeButton(getString(R.string.No), new DialogListener(cleverListActivity,selectedProduct))
						.show();
			}

		}
		
		/**
		 * The same instance type serves both buttons. Only the positive button acts, so "No" just
		 * closes the dialog.
		 */
		class DialogListener implements DialogInterface.OnClickListener{

			CleverListActivity content;
			Product selectedProduct;
			
			/***
			 * Provides a simple listener to the positive and negative button in a dialog
			 * that just deletes clicked items from the shopping list
			 * @param cleverListActivity
			 * @param selectedProduct
			 */
			public DialogListener(CleverListActivity cleverListActivity,
					Product selectedProduct){
				// Keeps the activity, not the fragment, so it can reach the application and the
				// product database.
				this.content = cleverListActivity;
				this.selectedProduct = selectedProduct;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				    // If Yes: Delete product
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Delete Shopping list entry
						((CleverListApplication)content.getApplication()).getGlobalShoppingList().deleteProduct(selectedProduct.getName());
						((CleverListApplication)content.getApplication()).getGlobalJobBatch().deleteProductFromDatabase(selectedProduct, ((CleverListApplication)content.getApplication()).getGlobalShoppingList().getShoppingListName());
						((CleverListApplication)content.getApplication()).getGlobalJobBatch().run();
						// The product is added to the product database only if saveAndLearn is set
						// and the name is not already stored, so a name is never added twice.
						if(selectedProduct.isSaveAndLearn() && content.productDatabase.exists(selectedProduct.getName()) == false){
							content.productDatabase.addProduct(selectedProduct);
						}
						
						// Rebuilds the list so the deleted row disappears and the totals are
						// recalculated.
						loadShoppingListView("ListViewShoppingClicker");
					}
					
					// If no: Just do nothing and close the dialog	
			}			
		}
	}
	

	/**
	 * Sorts the global list for the current shop, attaches a new adapter and fills it from either
	 * all products or only new ones. Every product on the sold-out list is skipped in both cases.
	 */
	public void loadShoppingListView(String from){
		String currentShop = this.getCurrentShop();
		// Returns while the fragment has no activity, since the application objects are reached
		// only through it.
		if(this.getActivity() == null) return;
		
		((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().sort(currentShop);
		
		// A new adapter each time drops the old rows, so repeated calls never duplicate entries.
		ShoppingListEntryAdapter shoppingListDataAdapter = new ShoppingListEntryAdapter(cleverListActivity, this,R.layout.shopping_list_item);
		
		this.listViewShopping.setAdapter(shoppingListDataAdapter);
		
		// "New" products are chosen by the global list against shopDatabase for the current shop.
		if(this.toggleButtonShowNewOnly.isChecked() == true){
			for(Product product : ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getOnlyNewProductsOfShoppingList(cleverListActivity.shopDatabase,this.getCurrentShop())){
				if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().isProductOnSoldOutProductList(product.getName()) == false){
					shoppingListDataAdapter.add(product);
				}
			}
		}
		else{
			for(Product product : ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingList()){
				if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().isProductOnSoldOutProductList(product.getName()) == false){
					shoppingListDataAdapter.add(product);
				}
			}
		}
		
		// Recomputed after each rebuild, because both the explanation and the total depend on list
		// size and the selected shop.
		this.setTextViewShoppingExplanation();
		this.showTotalPrice();
	}
	
	
	/**
	 * Reloads shop names from storage, sorts them and puts the "no shop" entry first. For example,
	 * stored names B and A give the entries: placeholder, A, B.
	 */
	private void loadShopSelectionSpinner(String from) {
		
		cleverListActivity.shopDatabase.load();
		List<String> shopNameList = this.cleverListActivity.shopDatabase.getShopNameList();
		
		// Sorting happens before the insert, so the placeholder stays at index 0.
		// setShopSelectionSpinner falls back to that index.
		Collections.sort(shopNameList);
		shopNameList.add(0,getResources().getString(R.string.no_shop_selected));
		
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(cleverListActivity, 
                 android.R.layout.simple_spinner_dropdown_item, shopNameList);

        // setShopSelectionSpinner later casts the spinner's adapter back to ArrayAdapter<String>,
        // so it must stay this type.
        spinnerShopSelection.setAdapter(adapter);
        
        // Called again because the spinner's selection now exists and may change which hint is
        // shown.
        setTextViewShoppingExplanation();
	 }
	
	
	/**
	 * Handles the results of the quantity, product database and
	 * confirmation activities
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {      
      // Dispatches by request code: 1233 from showQuantityWindow, 1234 from the presort menu
      // entry, 1238 from showConfirmationWindow.
      super.onActivityResult(requestCode, resultCode, data); 
      
      switch(requestCode) { 
        // Returning data from product quantity activity   
        case (1233) : {
          // Quantity result. Missing extras fall back to quantity 0, unitOfWeight -1 (no weight
          // unit), saveAndLearn true and not favorite.
          if (resultCode == Activity.RESULT_OK) {
        	  double quantity = data.getDoubleExtra("returnValue", 0);
        	  String productName = data.getStringExtra("productName");
        	  String comment = data.getStringExtra("comment");
        	  int unitOfWeight = data.getIntExtra("unitOfWeight",-1);
        	  boolean favoriteMark = data.getBooleanExtra("markAsFavorite", false);
        	  boolean saveAndLearn = data.getBooleanExtra("saveAndLearn",true);
        	  // A quantity of zero or less, including the missing-extra default of 0, adds
        	  // nothing.
        	  if(quantity > 0){
        		  Product product = new Product();
        		  product.setQuantity(quantity);
        		  product.setName(productName);
        		  product.setComment(comment);
        		  product.setSaveAndLearn(saveAndLearn);
        		  product.setUnitOfWeight(unitOfWeight);
        		  product.setFavorite(favoriteMark);
        		  ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().addProduct(product);
        		  ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().addProductToDatabase(product,((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
        		  ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run();
        		  // Rebuilds the list only after the product is in the global list and its
        		  // database job has run.
        		  loadShoppingListView("on back from quantity activity");
        	  }
          }
          break;
        }
      	case (1234) : {
          // Presort result: both databases are reloaded from storage so later reads see what the
          // presort screen wrote.
          this.cleverListActivity.productDatabase.load();
          this.cleverListActivity.shopDatabase.load();
          break;
        }     
        
        // Returning from confirmation activity
        case(1238):{
      	  // Confirmation result: the price or basket may have changed, so the total, the list, the
      	  // scroll position and the running total are all refreshed.
      	  this.showTotalPrice();
  		  loadShoppingListView("on changed price");
  		  // Must come after loadShoppingListView, which attaches a new adapter and so loses the
  		  // scroll position.
  		  listViewShopping.setSelection(lastListViewPosition);
  		  
  		  this.textViewRunningTotal.setText(String.format("%.2f", ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingBasket().getValue()));
        }
      } 
    }
	
	/**
	 * Identifies the chosen entry by comparing its title with string resources, not by menu id.
	 * info.id is used as the adapter position to fetch the product.
	 */
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Product selectedProduct = 
				(Product)listViewShopping.getAdapter().getItem((int)info.id);
		
		// Values are copied before any dialog opens. The rename branch later changes the product's
		// name.
		double quantity = selectedProduct.getQuantity();
		String comment = selectedProduct.getComment();
		int unitOfWeight = selectedProduct.getUnitOfWeight();
		boolean saveAndLearn = selectedProduct.isSaveAndLearn();
		
		// DELETE Item
		if(item.getTitle().toString().equals(getString(R.string.Delete))){
			class DialogListener implements DialogInterface.OnClickListener{

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button deletes. The job batch receives a new Product
					// carrying just the name.
					if(which == DialogInterface.BUTTON_POSITIVE){
						((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().deleteProduct(selectedProduct.getName());
						((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().deleteProductFromDatabase(new Product(selectedProduct.getName()), ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
						((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run();
						loadShoppingListView("onPress context delete button");
					}
					
				}
				
			}
			DialogListener listener = new DialogListener();
			// Builds a yes/no dialog. The same listener serves both buttons, and the negative
			// button does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.Delete_from_shopping_list))
			.setPositiveButton(getString(R.string.Yes), listener)
			.setNegativeButton(getString(R.string.No), listener)
			.show();
			

		}
		// RENAME ITEM
		else if(item.getTitle().toString().equals(getString(R.string.Rename))){
			
			// Rename dialog, prefilled with the current name.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.Rename));
			builder.setMessage(getString(R.string.Old_name)+": "+selectedProduct.getName()+"\n\n"+getString(R.string.New_name)+":");	
			final EditText input = new EditText(getActivity());
			input.setText(selectedProduct.getName());
			input.setSingleLine();
			builder.setView(input);
			
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				 public void onClick(DialogInterface dialog, int whichButton) 
				 {
					 String newName = input.getText().toString();
					 // An empty name only shows a toast. Nothing is renamed.
					 if(newName.equals("")){
			  		  	Toast.makeText(cleverListActivity,getString(R.string.name_should_not_be_empty) , Toast.LENGTH_SHORT).show();
			  		  	return;
					 }
					 else if(cleverListActivity.productDatabase.exists(newName) == false){
						 // Runs only if the new name is not yet in the product database, so two
						 // products never share a name. The old name is rewritten everywhere:
						 // product database, server jobs, global list and shop database.
						 cleverListActivity.productDatabase.renameProduct(selectedProduct.getName(), newName);
						 // Delete current product from SQL server with old name
						 Product product = new Product(selectedProduct.getName());
						 product.setQuantity(selectedProduct.getQuantity());
						 product.setUnitOfWeight(selectedProduct.getUnitOfWeight());
						 product.setComment(selectedProduct.getComment());
						 // From here on, selectedProduct carries the new name and product keeps
						 // the old one. The following renames go from product.getName() to
						 // newName.
						 selectedProduct.setName(newName);
						 ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().deleteProductFromDatabase(product,((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
						 // Add product to SQL Server with new name
						 ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().addProductToDatabase(selectedProduct,((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
						 ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run();
						 ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().renameProduct(product.getName(), newName);
						 // Moves the shop database's data for this product to the new name as
						 // well.
						 cleverListActivity.shopDatabase.renameProduct(product.getName(), newName);
						 loadShoppingListView("onPress context rename button");   
					 }
					 else{
			  		  	Toast.makeText(cleverListActivity,getString(R.string.new_name_already_exists) , Toast.LENGTH_SHORT).show();
					 }
					 
					 // Closes the keyboard opened for the EditText, whether or not the rename
					 // succeeded.
					 InputMethodManager lInputMethodManager=(InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE);
					lInputMethodManager.hideSoftInputFromWindow( input.getWindowToken(), 0);					 
				 }
			});
			
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				 public void onClick(DialogInterface dialog, int whichButton) 
				 {
					 InputMethodManager lInputMethodManager=(InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE);
					lInputMethodManager.hideSoftInputFromWindow( input.getWindowToken(), 0);
				}
			});
			builder.show();
			
		}
		// CHANGE PRICE
		else if(item.getTitle().toString().equals(getString(R.string.ChangePrice))){
			// changePriceOnly is true, so the confirmation activity is asked only for a price
			// change on this item.
			showConfirmationWindow(this.getCurrentShop(),
										selectedProduct.getName(),
										quantity,
										(unitOfWeight>-1)?true:false,
										true);

		}
		
		// CHANGE QUANTITY OR UNIT
		else if(item.getTitle().toString().equals(getString(R.string.editEntry))){
			// Opens the quantity screen prefilled. Its result returns through request code 1233
			// and goes to addProduct on the global list.
			showQuantityWindow(selectedProduct.getName(), quantity,unitOfWeight,comment,saveAndLearn);
		}
		
		// CHANGE FAVORITE MARK
		else if(item.getTitle().toString().equals(getString(R.string.UnmarkAsFavorite))){
			// Clears the favorite flag in the product database only. The list entry stays.
			this.cleverListActivity.productDatabase.unmarkFavorite(selectedProduct.getName());
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Sends the current values under the keys the quantity screen reads. The favorite flag comes
	 * from the product database at the time the screen opens, not from the list entry.
	 */
	private void showQuantityWindow(String productName, double quantity, int unitOfWeight,String comment, boolean saveAndLearn){

		Intent intent = new Intent(cleverListActivity, ActivityQuantity.class);
	    intent.putExtra("productName", productName);
	    intent.putExtra("quantity", quantity);
	    intent.putExtra("unitOfWeight", unitOfWeight);
	    intent.putExtra("comment",comment);
	    intent.putExtra("saveAndLearn",saveAndLearn);
	    intent.putExtra("markAsFavorite",this.cleverListActivity.productDatabase.isFavorite(productName));            
	    
        
        // The result is handled under case 1233 in onActivityResult, which reads "returnValue" as
        // the new quantity.
        startActivityForResult(intent, 1233);

	}
	
    /**
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu. The activity and settings
     * captured here are needed by onCreateView, which runs later.
     */
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	this.setHasOptionsMenu(true);
    	this.cleverListActivity = (CleverListActivity)this.getActivity();
    	this.cleverListSettings = new CleverListSettings( this.cleverListActivity );

    	
      }  
    
    
    /**
     * Menu entries depend on state. Change price is hidden when no shop is selected, the spinner
     * is not visible or price learning is off. Change quantity is hidden when quantities are
     * disabled. Set category is always hidden.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){ 
        super.onCreateContextMenu(menu, v, menuInfo); 
        // Get MenuInflator from Activity!
        this.getActivity().getMenuInflater().inflate(R.menu.contextmenu, menu);
        // Check, if existing ItemsPrice is supposed tic be shown    	
    	// If not, hide the menu to change the price
    	if((this.getCurrentShop().equals(getString(R.string.no_shop_selected)) == true) 
    		|| this.spinnerShopSelection.getVisibility() != View.VISIBLE
    		||	this.cleverListSettings.isLearnPrices() == false){
    		menu.findItem(R.id.changePrice).setVisible(false);
    	}
    	
    	if(this.cleverListSettings.isQuantityEnabled()== false){
    		menu.findItem(R.id.changeQuant).setVisible(false);
    	}
    	menu.findItem(R.id.setCategory).setVisible(false);
    	
    	
      }  
	
    public void onCreateOptionsMenu (Menu menu,
            MenuInflater inflater){
		// Item ids 4 (share), 2 (add favorites), 3 (empty list) and 7 (presort) must match the
		// cases in onOptionsItemSelected.
		menu.add(1, 4, 0, getString(R.string.SendVia)).setIcon(android.R.drawable.ic_menu_share);
		menu.add(1, 2, 0, getString(R.string.AddFavorites)).setIcon(android.R.drawable.ic_input_add);
    	menu.add(0, 3, 0, getString(R.string.empty_list)).setIcon(android.R.drawable.ic_menu_delete);
    	// Presort appears only when isMyPhone holds. Any exception from that check is swallowed,
    	// so the menu is still built without presort.
    	try{
    		if(cleverListSettings.isMyPhone())
    		menu.add(0, 7, 0, getString(R.string.Presort)).setIcon(android.R.drawable.ic_menu_sort_by_size);
    	}
    	catch(Exception e){
    		;
    	}
    	
    	
	}
    
    
    
    public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		// Collects favorites from the product database and adds only those whose names are not yet
		// on the list. One job is queued for each addition, and the batch runs once at the end.
		case 2: {
			ArrayList<Product> favoriteProductList = new ArrayList<Product>();
			for(Product product : 
				this.cleverListActivity.productDatabase.getCompleteProductList()){
				if(product.isFavorite()){
					favoriteProductList.add(product);
				}
			}
			
			for(Product favoriteProduct : favoriteProductList){
				if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().productExists(favoriteProduct.getName()) == false){
					((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().addProduct(favoriteProduct);
					((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().addProductToDatabase(favoriteProduct,((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
				}
			}
 			((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run();
 			// Rebuilds the list after all favorites are added and their jobs have run.
 			loadShoppingListView("on ADD Favorites");

		}
			return true;
		// Asks before emptying the list. The dialog cannot be dismissed without a choice.
		case 3: {
			AlertDialog.Builder builder = new AlertDialog.Builder(cleverListActivity);
			builder.setMessage(getString(R.string.delete_list_really))
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Delete transmits all products over the
			        	   // internet and maybe takes some time!
			        	   // Deletion from SQLite is done by shoppingList.clear()
			        	   if(cleverListSettings.isServerSync()){
			        		   ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().deleteAllProductsOfShoppingListFromSql(
			        				((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList());
			        	   }
			        	   ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().clear();
			        	   loadShoppingListView("on delete complete list");
			           }
			       })
			       .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			
		}
			return true;
		case 7: {
			Intent preSortIntent = new Intent(this.cleverListActivity,PreSortActivity.class);
			// Returns through request code 1234, which reloads both databases.
			startActivityForResult(preSortIntent, 1234);
		}
		return true;			
		case 4:
			// Share the shopping list as plain text
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            String productList = "";
            for(Product product : ((CleverListApplication)this.getActivity().getApplication()).getGlobalShoppingList().getShoppingList()){
            	switch (product.getUnitOfWeight()) {
            	
            	case 1: productList += product.getQuantity()+" "+getString(R.string.kg)+"   "+product.getName()+"\n";
				 		break;
            	case 0: productList += product.getQuantity()+" "+getString(R.string.g)+"   "+product.getName()+"\n";
				 		break;
            	// Covers -1 and every other unit value. The int cast drops the fraction, so 2.7
            	// becomes "2 x   name".
            	default: productList += (int)(product.getQuantity())+" x   "+product.getName() + "\n";
            	
            	}			
			}

            intent.putExtra(android.content.Intent.EXTRA_TEXT, productList);
            startActivity(Intent.createChooser(intent, this.getActivity().getString(R.string.SendVia)));

			
			return true;	
		}

		return super.onOptionsItemSelected(item);
}
    
    
    

    
	/**
	 * Runs after every return to the screen, in this order: license check, list reload, scroll
	 * restore, optional spinner reset, shop-confirmation dialog, hint, running total, server sync.
	 */
	public void onResume(){
    	super.onResume();
    	// licenseHandler exists only after onCreateView has run initializeAdView.
    	licenseHandler.checkLicense(adView);
 		
 		// loadShoppingList falls back to another list or a new one if the stored name no longer
 		// loads.
 		loadShoppingList (this.getCurrentShoppingList(), "onResume Fragment");
 		
 		listViewShopping.setSelection(lastListViewPosition);
		
		// When the activity reports last fragment 2, the spinner is rebuilt and the shop taken
		// from the list's connected shop, with "" meaning no shop. The marker is then set to -1,
		// so this branch runs once per such return.
		if(cleverListActivity.getLastFragment() == 2){
			loadShopSelectionSpinner("onResume()");
			if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getConnectedShop() == ""){
				setCurrentShop(getString(R.string.no_shop_selected),"onResume()02");
			}
			else{
				setCurrentShop(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getConnectedShop(),"onResume()03");
			}
			cleverListActivity.setLastFragment(-1);
		}
    	// Shop Check if necessary
		// Checks if 5 min since last activity: Shop confirmation!
		if( this.cleverListSettings.getCurrentTimestamp() 
				- this.cleverListSettings.getTimestampLastStop() 
				> 300000 && 
				this.cleverListSettings.getCurrentShop().equals("") == false){
			// Shown when the gap between now and the time stored in onStop exceeds 300000 and a
			// shop is stored. Yes keeps the shop. No resets the trip like a shop change, but
			// without learning.
			AlertDialog.Builder builder = new AlertDialog.Builder(cleverListActivity);
			builder.setMessage(getString(R.string.shop_confirmation))
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           		 dialog.cancel();
			           }
			       })
			       .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			           // Clears the sold-out list, the learner and the basket, then selects no
			           // shop and redraws the list, the total and the hint.
			           public void onClick(DialogInterface dialog, int id) {
				        	  ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().clearSoldOutProductList();
				        	  ((CleverListApplication)cleverListActivity.getApplication()).getGlobalBrain().reset();
				        	  ((CleverListApplication)cleverListActivity.getApplication()).getGlobalShoppingBasket().clear();
				        	  setCurrentShop(getString(R.string.no_shop_selected),"onResume()04");
				        	  loadShoppingListView("shop confirmation NO blog");
				        	  textViewRunningTotal.setText(String.format("%.2f", ((CleverListApplication)cleverListActivity.getApplication()).getGlobalShoppingBasket().getValue()));
				        	  setTextViewShoppingExplanation();
				        	  dialog.cancel();						 
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();

		}
		
    	    	
    	// The long-press hint is offered only when the list has at least one item.
    	if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size() > 0){
	    	ToolTip longPressOnShoppingListItemToolTip = new ToolTip(
	    			getString(R.string.hint), 
	    			getString(R.string.longPressOnShoppingListItemHint), 
	    			cleverListActivity);
	    	longPressOnShoppingListItemToolTip.setSettingName("longPressOnShoppingListItem");
	    	longPressOnShoppingListItemToolTip.show();
    	}
    	// Running total shown with two decimals from the shared basket.
    	double totalShoppingBasketPrice = ((CleverListApplication)this.cleverListActivity.getApplication()).getGlobalShoppingBasket().getValue();
    	this.textViewRunningTotal.setText(String.format("%.2f",totalShoppingBasketPrice));
    		
 		
 		// With server sync on, the list is pulled from the server and shared lists are checked,
 		// but only while the job batch has no queued jobs.
 		if(this.cleverListSettings.isServerSync()){
		 
		 if(((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().isEmpty()){
			 ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().loadMysql(this, false,Common.MessageType.ERRORS);
			 checkSharedLists();
		 }
		 
    	}
    }
	
	/**
	 * Logs each ad-load failure by error code, requests an ad, and creates the license handler
	 * that onResume uses.
	 */
	private void initializeAdView(View view){
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int errorCode){
				switch(errorCode){
					case(AdRequest.ERROR_CODE_INTERNAL_ERROR):{
						Log.e("CleverList","AdRequest.ERROR_CODE_INTERNAL_ERROR");
						break;
					}
					case(AdRequest.ERROR_CODE_INVALID_REQUEST):{
						Log.e("CleverList","AdRequest.ERROR_CODE_INVALID_REQUEST");
						break;
					}
					case(AdRequest.ERROR_CODE_NETWORK_ERROR):{
						Log.e("CleverList","AdRequest.ERROR_CODE_NETWORK_ERROR");
						break;
					}
					case(AdRequest.ERROR_CODE_NO_FILL):{
						// Last case in the switch, so no break is needed.
						Log.e("CleverList","AdRequest.ERROR_CODE_NO_FILL");
					}
				}
			}
			
			public void onAdLoaded() {
			}
		});


		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		licenseHandler = new LicenseHandler(this.cleverListActivity);
	}
    
    
    
    /**
     * Maps an empty stored shop to the placeholder text. Callers compare against that placeholder,
     * never against "".
     */
    private String getCurrentShop(){
    	String s = this.cleverListSettings.getCurrentShop();

    	if(s.equals("")){
    		s = getString(R.string.no_shop_selected);
    	}
    	return s;
    }
    
    private String getCurrentShoppingList(){
    	return this.cleverListSettings.getCurrentShoppingList();
    }
    
    /**
     * For example, if "X" fails to load and names A and B exist, A is loaded and the title ends in
     * "- A". If no list exists, an empty list named with the my_list string is created.
     */
    private void loadShoppingList(String shoppingListName,String from){
    	// This function sets the ShoppingList to the inputed name.
    	// If it can not be found (i.e. because it has been deleted),
    	// the next best is taken, or a new default list is
    	// created.
    	
		if(!((CleverListApplication) getActivity().getApplication()).getGlobalShoppingList().load(shoppingListName)){
			if(((CleverListApplication) getActivity().getApplication()).getGlobalShoppingList().getAllShoppingListNames().size() > 0){
				shoppingListName = ((CleverListApplication) getActivity().getApplication()).getGlobalShoppingList().getAllShoppingListNames().get(0);
				((CleverListApplication) getActivity().getApplication()).getGlobalShoppingList().load(shoppingListName);
			}
			else{
				shoppingListName = getString(R.string.my_list);
				((CleverListApplication) getActivity().getApplication()).getGlobalShoppingList().addShoppingList(shoppingListName,"",new ArrayList<Product>());
			}
		}
    	
    	// The title uses the name actually chosen, which may differ from the requested one.
    	getActivity().setTitle(getString(R.string.LIST) + " - " + shoppingListName);
		this.loadShoppingListView("loadShoppingList");
       		
    }
    
    /**
     * Stores the shop, then updates the displays and the spinner. The spinner's selection event
     * then finds the shop already stored, so the listener does not reset the trip again.
     */
    private void setCurrentShop(String shop, String from){
    	if(shop.equals("")){
    		shop = getString(R.string.no_shop_selected);
    	}
    	this.cleverListSettings.setCurrentShop(shop);
    	this.setValueDisplays();
    	this.setShopSelectionSpinner();
    }
    
    private void setShopSelectionSpinner(){
        ArrayAdapter<String> adapter = (ArrayAdapter<String>)this.spinnerShopSelection.getAdapter(); //cast to an ArrayAdapter

        try{
        	// getPosition gives -1 for a name not in the adapter. Math.max turns that into 0, the
        	// placeholder entry.
        	int spinnerPosition = adapter.getPosition(this.getCurrentShop());
			this.spinnerShopSelection.setSelection(Math.max(spinnerPosition, 0));
        }
        catch(Exception e){
        	// Any failure while looking up the position also falls back to the placeholder.
        	Log.e("CleverList","setSelection() Set spinner to item 0 error: " +e.getMessage());
        	this.spinnerShopSelection.setSelection(0);
        }
    }
    
    /**
     * Hints are checked in priority order: empty list, no shops known, no shop selected (null
     * counts), otherwise the hint is hidden. The new-only toggle is visible only in the last case.
     */
    private void setTextViewShoppingExplanation(){
    	if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size() == 0){
    		this.textViewShoppingExplanation.setVisibility(View.VISIBLE);
    		this.textViewShoppingExplanation.setText(getString(R.string.Your_shopping_list_is_empty));
			this.toggleButtonShowNewOnly.setVisibility(View.GONE);
    	}
    	else if(this.cleverListActivity.shopDatabase.size() == 0){
    		this.toggleButtonShowNewOnly.setVisibility(View.GONE);
    		this.textViewShoppingExplanation.setVisibility(View.VISIBLE);
        	this.textViewShoppingExplanation.setText(getString(R.string.Add_shop_names_to_your_shop_list));
    	}
    	else if(this.spinnerShopSelection.getSelectedItem() == null || this.spinnerShopSelection.getSelectedItem().toString().equals(this.cleverListActivity.getString(R.string.no_shop_selected))){
    		this.textViewShoppingExplanation.setVisibility(View.VISIBLE);
    		this.textViewShoppingExplanation.setText(getString(R.string.Select_a_shop));
			this.toggleButtonShowNewOnly.setVisibility(View.GONE);
    		
    	}
    	else{
    		this.textViewShoppingExplanation.setVisibility(View.GONE);
			this.toggleButtonShowNewOnly.setVisibility(View.VISIBLE);
    		if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size()> 0){
    			this.textViewShoppingExplanation.setText(getString(R.string.Select_the_articles));
    		}
    	}
    }
    
    private void setValueDisplays(){
		// Totals appear only when both price learning and quantities are enabled. Turning off
		// either one hides them.
		if(this.cleverListSettings.isLearnPrices() == true && this.cleverListSettings.isQuantityEnabled() == true){
			this.textViewTotalPrice.setVisibility(View.VISIBLE);
			this.linearLayoutTotal.setVisibility(View.VISIBLE);
		}
		else{
			this.textViewTotalPrice.setVisibility(View.GONE);
			this.linearLayoutTotal.setVisibility(View.GONE);
		}
		setTextViewShoppingExplanation();
    }
    
/**
 * Saves the shop (the placeholder when none is set), the scroll position and the stop time.
 * onResume compares that time with now to decide whether to ask about the shop.
 */
public void onStop(){
    	super.onStop();
    	// Save the current shop in storage as setting
    	this.cleverListSettings.setCurrentShop( this.getCurrentShop() );
    	
    	this.cleverListSettings.setLastListViewShoppingListPosition(this.listViewShopping.getFirstVisiblePosition());
    	
    	this.cleverListSettings.setTimestampLastStop();

    	}
    
    
    
	/**
	 * Shows the list total with two decimals plus the share of items with a known price. With no
	 * shop selected it uses the average-price total, otherwise the total for the selected shop.
	 */
	private void showTotalPrice(){
    	String totalPrice = "";
    	int numberOfKnownPrices = ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getNumberOfKnownPrices(this.cleverListActivity.shopDatabase);
    	double percent = 0;
    	if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size() == 0){
    		percent = 0;
    	}else{
    		// For example, 2 known prices out of 3 items give 66.67%. An empty list is handled
    		// above to avoid dividing by zero.
    		percent = (numberOfKnownPrices*100.0)/((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size();
    	}
    	if(this.getCurrentShop().equals(this.getString(R.string.no_shop_selected))){
    		double averagePriceListTotal = ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getTotalAveragePrice(this.cleverListActivity.shopDatabase);
    		totalPrice = getString(R.string.Total_price)+": "+String.format("%.2f",averagePriceListTotal)+" ("+String.format("%.2f",percent)+"% "+ getString(R.string.known_prices)+")"; 
    	}else{
    		double priceListTotal = ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getTotalPrice(this.cleverListActivity.shopDatabase,this.getCurrentShop());
    		totalPrice = getString(R.string.Total_price)+": "+String.format("%.2f",priceListTotal)+" ("+String.format("%.2f",percent)+"% "+ getString(R.string.known_prices)+")";    		
    	}
    	this.textViewTotalPrice.setText(totalPrice);
    }
	/**
	 * Starts the confirmation window
	 * @param shopName
	 * @param selectedItem
	 * @param quantity
	 * @param isWeightPrice
	 * @param changePriceOnly
	 */
	private void showConfirmationWindow(String shopName,
			String selectedItem, 
			double quantity, 
			boolean isWeightPrice, 
			boolean changePriceOnly) {
	      // Sends the shop, the item, the price kind and the quantity to the confirmation screen.
	      // Its result returns under 1238 and refreshes the list and the totals.
	      Intent intent = new Intent(cleverListActivity, ActivityConfirmation.class);
	      intent.putExtra("shopName", shopName);
	      intent.putExtra("selectedItem", selectedItem);
	      intent.putExtra("isWeightPrice", isWeightPrice);
	      intent.putExtra("changePriceOnly", changePriceOnly);
	      intent.putExtra("quantity", quantity);
	      
	      startActivityForResult(intent, 1238);

	  }

}
