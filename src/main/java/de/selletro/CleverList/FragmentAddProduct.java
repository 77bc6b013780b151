/*
 * Lets the user put products on the shared shopping list in three ways: typing a name, tapping an
 * entry in the learned product list, or speaking. The product list is sorted case-insensitively
 * and can be filtered by shop through a dialog, while a side list of first letters jumps to the
 * first name with that letter. When quantities are off, a product goes straight into the
 * application's shopping list and job batch. Otherwise ActivityQuantity is started under request
 * code 1233, and onActivityResult builds the product from its result. Speech results arrive under
 * 1235 and are matched against the product database. The shop filter, font size and scroll
 * position live in CleverListSettings, and onCreateView must bind the views before loadProductList
 * or onResume can run.
 */
package de.selletro.CleverList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.selletro.CleverList_CategoryListManagerActivity.CategoryListManagerActivity;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro_licensehandling.LicenseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentAddProduct extends Fragment
{   
	public EditText editTextNewProductName;
	public ListView listViewProductDatabase;
	private ListView listViewLetters;
	public TextView textViewTotalPrice;
	/**
	 * Kept current by the scroll listener so the list can jump back to where the user was once the
	 * quantity screen returns (request 1233).
	 */
	private int lastListViewPosition;	
	public ImageButton buttonAddProduct;
	public ImageButton buttonSpeechToText;
	public ImageButton buttonFilterShop;
	private AdView adViewGoogle;
	/**
	 * Created in initializeAdView during onCreateView, so onResume depends on the view having been
	 * built first.
	 */
	private LicenseHandler licenseHandler;
	/**
	 * Product names gathered from one speech result; cleared for each new result, then filled in
	 * order by findProductsInString.
	 */
	private List<String> voiceRecognitionResults;
	/**
	 * Font size at the last list load; onResume compares it with the stored setting to decide
	 * whether the list must be rebuilt.
	 */
	private int currentFontSize;
	private CleverListSettings cleverListSettings;
	private CleverListActivity cleverListActivity;
		 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The cast requires the host activity to be a CleverListActivity; any other host throws
		// ClassCastException here.
		cleverListActivity = (CleverListActivity) getActivity();
		
		cleverListSettings = new CleverListSettings(cleverListActivity);
		
		currentFontSize = cleverListSettings.getFontSize();
		
		voiceRecognitionResults = new ArrayList<String>();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View view = inflater.inflate(R.layout.fragmentaddproduct, container, false);
    	textViewTotalPrice = (TextView) view.findViewById(R.id.textViewTotalPrice);
    	
    	//*****************list view letter 
    	listViewLetters = (ListView) view.findViewById(R.id.listViewLetter);
		// Scans the product adapter in order and selects the first name whose upper-cased first
		// character equals the tapped letter. Because loadProductList sorts case-insensitively,
		// that is the start of the letter's group: with "apple, banana, Bread", tapping "B"
		// selects index 1. listViewProductDatabase is assigned a few lines below, before any click
		// can arrive.
		listViewLetters.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{		
				String selectedLetter = listViewLetters.getItemAtPosition(arg2).toString();
				for(int i=0; i<listViewProductDatabase.getAdapter().getCount(); i++)
				{
					// Assumes every name has at least one character, since substring(0, 1) throws
					// on an empty string.
					String value = listViewProductDatabase.getAdapter().getItem(i).toString().toUpperCase().substring(0, 1);
					if (value.equals(selectedLetter))
					{
						listViewProductDatabase.setSelection(i);
						break;
					}				
				}
			}
		});
		
	//********************** listview product db
    	listViewProductDatabase = (ListView) view.findViewById(R.id.listViewProductDatabase);
    	listViewProductDatabase.setOnScrollListener(new OnScrollListener() 
    	{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{	
				// Only the first visible row matters; it is what onActivityResult restores after a
				// quantity entry.
				lastListViewPosition = firstVisibleItem;
			}}
		);	
    	
    //*****************add product button
    	buttonAddProduct = (ImageButton)view.findViewById(R.id.buttonAddProduct);
    	editTextNewProductName = (EditText) view.findViewById(R.id.editTextNewProductName);
    	// Every keystroke filters the product list to the typed text (see ProductNameTextWatcher).
    	editTextNewProductName.addTextChangedListener(new ProductNameTextWatcher());
		editTextNewProductName.setFocusableInTouchMode(true); 
		editTextNewProductName.setOnEditorActionListener(new OnEditorActionListener() 
		{			
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		    	// A null key event is ignored unless the action is Done. The product is added by
		    	// Done or the Enter key.
		    	if(event == null && actionId != EditorInfo.IME_ACTION_DONE) 
		    		return false;
		        else if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
		            addProduct();
		    	return false;
		    }
		});
		
    //****************** speech to text
    	buttonSpeechToText = (ImageButton) view.findViewById(R.id.buttonSpeechToText);
    	buttonSpeechToText.setBackgroundResource(android.R.drawable.ic_btn_speak_now);
    //****************** filter shop
    	buttonFilterShop = (ImageButton) view.findViewById(R.id.buttonFilterShop);
		buttonFilterShop.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{
                // The shop filter dialog lists every shop, with the localized "unfiltered" label
                // inserted at index 0 as the way to clear the filter.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.customdialog);
                final ListView lv = (ListView) dialog.findViewById(R.id.lv);
                List<String> shops = ((CleverListApplication)getActivity().getApplication()).getGlobalShopDatabase().getShopNameList(); 
                shops.add(0, getString(R.string.unfiltered));
                SimpleProductListEntryAdapter adapter = new SimpleProductListEntryAdapter(getActivity(),
                		 R.layout.simple_list_item, shops, false);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new OnItemClickListener() 
                {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) 
                    {
                        String selectedItem = (String) lv.getItemAtPosition(position);
                        // Matching is by the localized label, so a shop whose name equals that
                        // label is treated as "no filter". An empty filter string means unfiltered
                        // everywhere in this class.
                        if (selectedItem.equals(getString(R.string.unfiltered)))
                        	cleverListSettings.setShopFilter("");
                        else
                        	cleverListSettings.setShopFilter(selectedItem);
                                         
                        // Reloading swaps the adapter and the filter icon to match the new filter
                        // before the dialog closes.
                        loadProductList();
                        
                        dialog.dismiss();
                    }
                });
                // The title names the active shop, so reopening the dialog shows what is currently
                // applied.
                if (cleverListSettings.getShopFilter().equals(""))
                	dialog.setTitle(getString(R.string.Filter));
                else
                	dialog.setTitle(getString(R.string.Filter) + " - " + cleverListSettings.getShopFilter());
 
                dialog.show();
			}
		});
    	//*********************************speech to text startup and click event handling    	
		PackageManager packageManager = getActivity().getPackageManager();
		// If no installed activity answers the speech recognition intent, the button is disabled;
		// whether it is shown at all is decided separately from the settings, here and again in
		// onResume.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0)
			buttonSpeechToText.setEnabled(false);
		
		if(!cleverListSettings.isVoiceRecognitionEnabled())
			buttonSpeechToText.setVisibility(View.GONE);
		
		//*****************event handling    		   		  
    	buttonAddProduct.setOnClickListener(new ButtonAddProductClicker());
    	buttonSpeechToText.setOnClickListener(new SpeechToTextClicker());
    	listViewProductDatabase.setOnItemClickListener(new ListViewProductDatabaseClicker());
    	// Long-pressing a product opens the menu built in onCreateContextMenu.
    	this.registerForContextMenu(listViewProductDatabase);
    	
    	//***************** initialization code
    	loadProductList();
    	
    	//*****************initialize advertisment display for admob 
		initializeAdView(view);
    	
		return view;
    }

    
    @Override
	public void onStop() 
    {
		super.onStop();
		//remember (save) last list view position for later re-creation
		cleverListSettings.setLastListViewProductDatabasePosition(listViewProductDatabase.getFirstVisiblePosition());
	}
    
    /**
     * Builds the distinct upper-case first letters of the current product names, sorted: "apple,
     * Avocado, bread" gives "A", "B". It is called only after a non-empty adapter is set, and
     * contains() makes each insert a linear search.
     */
    private void fillLetterList()
    {
    	List<String> letters = new ArrayList<String>();
    	
		for(int i=0; i<listViewProductDatabase.getAdapter().getCount(); i++)
		{
			String value = listViewProductDatabase.getAdapter().getItem(i).toString().substring(0, 1).toUpperCase();
			if ((!letters.contains(value)))
		    	letters.add(value);
		}
		
		Collections.sort(letters, String.CASE_INSENSITIVE_ORDER);
		SimpleCustomListEntryAdapter adapter = new SimpleCustomListEntryAdapter(cleverListActivity,
				R.layout.simple_list_item_small_font, letters, false);
		listViewLetters.setAdapter(adapter);
    }
    
    @Override
	public void onResume() 
    {
    	super.onResume();
    	// The license check receives the ad banner, which it uses in the ad-handling role set up
    	// in initializeAdView.
    	licenseHandler.checkLicense(adViewGoogle);
    	    	
    	//*********************change font size and reload list
    	if (currentFontSize != cleverListSettings.getFontSize()) //if font size was changed
    	{
    		// Updates the snapshot before reloading, so the reload happens only once per change.
    		currentFontSize = cleverListSettings.getFontSize();
    		loadProductList();
	    }
    	
    	//*******************if price mode is activated, show price cat
    	if (cleverListSettings.isLearnPrices() == true && cleverListSettings.isQuantityEnabled())
    	{
			textViewTotalPrice.setVisibility(View.VISIBLE);
			showTotalPrice();
		}
    	else 
    		textViewTotalPrice.setVisibility(View.GONE);
    	
    	if(!cleverListSettings.isVoiceRecognitionEnabled())
			buttonSpeechToText.setVisibility(View.GONE);
    	else 
    		buttonSpeechToText.setVisibility(View.VISIBLE);
    	
    	// Runs after any reload above, so the saved position is applied to the adapter that is
    	// current now.
    	listViewProductDatabase.setSelection(cleverListSettings.getLastListViewProductDatabasePosition());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 1234 reloads the product and shop databases and the list, 1235 carries speech results,
        // and 1233 is the quantity screen.
        switch (requestCode) 
        {
        case 1234:
        	cleverListActivity.productDatabase.load();
        	cleverListActivity.shopDatabase.load();
        	loadProductList();
        	break;
        	
        case 1235: 
        	//speech to text
        	if (resultCode == CleverListActivity.RESULT_OK)
	        {
	            // EXTRA_RESULTS holds the recognizer's candidate texts; each is passed with its
	            // index so only the first one can add unmatched words.
	            ArrayList<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	                    
	            voiceRecognitionResults.clear();
            	
            	for (int i = 0; i < spokenText.size(); i++)
            	{
                	findProductsInString(spokenText.get(i), i);
            	}
            	
            	// Starts one quantity screen per result, from last to first. The screen started
            	// last ends up on top, so the user confirms them in list order.
            	for (int i = voiceRecognitionResults.size()-1; i >= 0; i--)
            	{
            		String s = voiceRecognitionResults.get(i);
            		Intent intent = new Intent(getActivity(), ActivityQuantity.class);
            		// Single-word results get normalized capitals, for example "MILK" becomes
            		// "Milk"; multi-word results are kept as spoken.
            		if (!s.contains(" "))
            		{
	            		StringBuilder sb = new StringBuilder(s.toLowerCase());
	      			  	sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
	      			  	s = sb.toString();
            		}
            		intent.putExtra("productName", s);
            		startActivityForResult(intent, 1233);
            	}
            	
            	// Clears any typed filter text so the full list shows again after the speech
            	// input.
            	editTextNewProductName.setText("");
	        }
        	break;	
        case 1233:
        	if (resultCode == CleverListActivity.RESULT_OK)
	        {
        		// Missing extras fall back to quantity 0, saveAndLearn true, unit -1 and not
        		// favorite; with quantity 0 nothing is added.
        		double quantity = data.getDoubleExtra("returnValue", 0);
        		String productName = data.getStringExtra("productName");
        		String comment = data.getStringExtra("comment");
        		boolean saveAndLearn = data.getBooleanExtra("saveAndLearn", true);
        		int unitOfWeight = data.getIntExtra("unitOfWeight", -1);
        		boolean markAsFavorite = data.getBooleanExtra("markAsFavorite", false);
            	// A product is built only for a positive quantity; a cancel or zero amount still
            	// reaches the scroll restore below.
            	if(quantity > 0.0d)
            	{
            		
            		Product product = new Product();
            		product.setName(productName);
            		product.setQuantity(quantity);
            		product.setComment(comment);
            		product.setSaveAndLearn(saveAndLearn);
            		product.setUnitOfWeight(unitOfWeight);
            		product.setFavorite(markAsFavorite);
            		
            		((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().addProduct(product);
    				((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().addProductToDatabase(product, ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
            		((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run(); 
            		
            		editTextNewProductName.setText("");
            		
            		// Learned products are also put into the global product database, and the list
            		// is reloaded so the new name appears.
            		if (saveAndLearn)
					{
            			((CleverListApplication)cleverListActivity.getApplication()).getGlobalProductDatabase().addProduct(product);            			
            			loadProductList();
					}
            	}
			}
        	
        	// Applies to every 1233 return, whatever the result code, because the list may have
        	// moved while the quantity screen was open.
        	listViewProductDatabase.setSelection(lastListViewPosition);
            break;
        }
    }
    
    //**************************load to listview product db
    public void loadProductList()
    {
    	// cleverListActivity is set in onCreate, so calls before then return without touching the
    	// views.
    	if (cleverListActivity == null)
    		return;
    	
    	String selectedShop = cleverListSettings.getShopFilter();
        List <String> productDbList;
        // An empty filter lists the whole product database. A named shop reloads the shop database
        // first and lists only that shop's products, and the filter icon turns yellow while a
        // filter is active.
        if (selectedShop.equals(""))
        {
	        buttonFilterShop.setImageResource(R.drawable.ic_filter);
	        productDbList = ((CleverListApplication)getActivity().getApplication()).getGlobalProductDatabase().getProductNameList();
        }
        else
        {
        	buttonFilterShop.setImageResource(R.drawable.ic_filter_yellow);
        	cleverListActivity.shopDatabase.load();
        	productDbList = cleverListActivity.shopDatabase.getProductNameList(selectedShop);
        }
        
        // An empty result clears both lists, so the letter index never shows letters from a
        // previous list.
        if(productDbList.size() > 0)
        {
	        Collections.sort(productDbList, String.CASE_INSENSITIVE_ORDER);
	        SimpleProductListEntryAdapter adapter = new SimpleProductListEntryAdapter(cleverListActivity,
	        		R.layout.simple_list_item, productDbList, false);
	        listViewProductDatabase.setAdapter(adapter);
	        	
	        fillLetterList();
        }
        else
        {
        	listViewProductDatabase.setAdapter(null);
        	listViewLetters.setAdapter(null);
        } 	
    }
        
    //*********************************initialize the advertisement banner
    private void initializeAdView(View view)
    {
		// Find the AdView as defined in the layout
		adViewGoogle = (AdView) view.findViewById(R.id.adViewGoogle);
		//create an add request for ad view
		AdRequest adRequest = new AdRequest.Builder().build();
		//load search view to admob class and handle the license for auto-hide
		adViewGoogle.loadAd(adRequest);
		// Created after loadAd so the handler is available for the license check in onResume.
		licenseHandler = new LicenseHandler(cleverListActivity);
    }
    
  //********************************calculate and show the total shopping list price with explanation string
    private void showTotalPrice()
    {
		// Share of list items with a known price: 3 known out of 4 items gives 75.00. An empty
		// list gives 0, which avoids dividing by zero.
		int productsKnown = ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getNumberOfKnownPrices(cleverListActivity.shopDatabase);
		double knownPercent = 0;
		if (((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size() != 0)
			knownPercent = productsKnown*100.0 / ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().size();
		else 
			knownPercent = 0;
		
		// Produces text like "Total price: 12.50 (75.00% known prices)" with localized labels.
		// String.format uses the default locale, so the decimal separator can be a comma.
		String summary = getString(R.string.Total_price) + ": " + String.format("%.2f",((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getTotalAveragePrice(cleverListActivity.shopDatabase)) + 
				" (" + String.format("%.2f", knownPercent) + "% " + getString(R.string.known_prices) + ")";		  
		textViewTotalPrice.setText(summary);
    }
    
    private void closeKeyPad() 
    {
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// Uses the product name field's window token, which works because the fragment's view is
    	// attached to that window.
    	imm.hideSoftInputFromWindow(editTextNewProductName.getWindowToken(), 0);
    }
    
    //*************************voice recognition
    /**
     * Fire an intent to start the voice recognition activity.
     */
    private void startVoiceRecognitionActivity() 
    {
        // Free-form model with a localized prompt; the result comes back to onActivityResult under
        // 1235.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voiceRecognitionInfo));
        startActivityForResult(intent, 1235);
    }
    
    /**
     * Passes the current favorite state so the quantity screen starts with it, and the edited
     * values return under 1233.
     */
    private void showQuantityWindow(String productName, double quantity, String comment, boolean saveAndLearn)
    {
		Intent intent = new Intent(cleverListActivity, ActivityQuantity.class);
		intent.putExtra("productName", productName);
		intent.putExtra("quantity", quantity);
		intent.putExtra("comment", comment);
		intent.putExtra("saveAndLearn", saveAndLearn);
		intent.putExtra("markAsFavorite", cleverListActivity.productDatabase.isFavorite(productName));
		startActivityForResult(intent, 1233);
    }
    
    private void findProductsInString(String strContainingProducts, int index)
    {
    	// Each whitespace-separated word is first looked up as an exact product name; a found name
    	// is added once. Otherwise every name containing the word is added, skipping duplicates.
    	// Words that match nothing are kept as free text only for candidate 0. Example: "milk
    	// bread xyz", where "milk" resolves to "Milk" and only "Whole bread" contains "bread",
    	// gives Milk, Whole bread, xyz.
    	String[] splitted = strContainingProducts.split("\\s+");
    	List<String> nonProducts = new ArrayList<String>();
    	
    	for(int i = 0; i < splitted.length; i++)
    	{
    		splitted[i] = splitted[i].trim();
    		String exactMatch = cleverListActivity.productDatabase.getExistingProductName(splitted[i]);
    		if (exactMatch != "")
    		{
    			if(voiceRecognitionResults.indexOf(exactMatch) < 0)
    				voiceRecognitionResults.add(exactMatch);
    		}
    		else
    		{
    			List<String> matchingProducts = cleverListActivity.productDatabase.getProductWithWordInside(splitted[i]);    			    			
    			boolean hadHit = false;
    			
    			for(String product : matchingProducts)
    			{
    				if(!voiceRecognitionResults.contains(product))
    					voiceRecognitionResults.add(product);
    				// Counts as a hit even when every match was already collected, so the word is
    				// not also kept as free text.
    				hadHit = true;
    			}
    			
				if (index == 0)
				{	
    				if (hadHit == false)
    					nonProducts.add(splitted[i]);
				}
    		}
    		
    		
    	}
    	
    	// Unmatched words are appended after all matched names, without a duplicate check.
    	for (String npString : nonProducts)
    		voiceRecognitionResults.add(npString);
    }
     
    //*********************************Context menu handling    
    @Override  
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) 
    {  
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.contextmenu, menu);
		ListView list = (ListView) v;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		String selected = list.getItemAtPosition(info.position).toString();
		// Price and quantity editing come from the shared menu resource but do not apply to
		// database entries here.
		menu.findItem(R.id.changePrice).setVisible(false);
		menu.findItem(R.id.changeQuant).setVisible(false);
				
		// Category editing is shown only when isMyPhone is true, and "unmark favorite" only for
		// favorites. Any exception during these checks hides the category item.
		try {
			if (cleverListSettings.isMyPhone() == false)
				menu.findItem(R.id.setCategory).setVisible(false);
			if (cleverListActivity.productDatabase.isFavorite(selected)==false)
				menu.findItem(R.id.UnmarkAsFavorite).setVisible(false);

		} catch (Exception e) {
			menu.findItem(R.id.setCategory).setVisible(false);
		}
    }  
    
    @Override  
    public boolean onContextItemSelected(MenuItem item) 
    {  	
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		// The product name is read before the switch so every case and the dialog listeners below
		// work on the same entry.
		final String selectedItem = (String) listViewProductDatabase.getItemAtPosition((int) info.id); 
		switch (item.getItemId()) 
		{
		  
		case R.id.UnmarkAsFavorite:
				cleverListActivity.productDatabase.unmarkFavorite(selectedItem);
				return true; 
		
		case R.id.deleteItem:
			// One listener serves both buttons and acts only on the positive one. It removes the
			// product from the product database, every shop and the shopping list, queues the
			// database deletion in the job batch and runs it, then reloads the list.
			class DialogListener implements DialogInterface.OnClickListener
			{
				String selectedItem;
				public DialogListener(String selectedItem)
				{
					this.selectedItem = selectedItem;
				}
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					if (arg1==DialogInterface.BUTTON_POSITIVE)
					{
						cleverListActivity.productDatabase.delete(selectedItem);
						cleverListActivity.shopDatabase.deleteProductFromAllShops(selectedItem);
						((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().deleteProduct(selectedItem);
						((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().deleteProductFromDatabase(new Product(selectedItem), ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
			            ((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run(); 
						loadProductList();
					}				
				}
			}
			
			DialogListener listener = new DialogListener(selectedItem);
			new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.Delete_from_database))
					.setPositiveButton(getString(R.string.Yes), listener)
				    .setNegativeButton(getString(R.string.No), listener)
					.show();
			return true; 
  
		
		case R.id.renameItem:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.Rename));
			builder.setMessage(getString(R.string.Old_name) + ": " + selectedItem + "\n\n" + getString(R.string.New_name) + ":");
					
			final EditText input = new EditText(getActivity());
			input.setText(selectedItem);
			input.setSingleLine();
			builder.setView(input);
			
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					String newName = input.getText().toString();
					// An empty name shows a message and changes nothing; the dialog still closes,
					// because AlertDialog buttons dismiss it.
					if(newName.equals(""))
					{
						Toast.makeText(cleverListActivity, getString(R.string.name_should_not_be_empty), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The rename goes ahead only if no product already has the new name. It is
					// applied to the product database, the shopping list and the shop database,
					// and then the list is reloaded.
					if(cleverListActivity.productDatabase.exists(newName) == false)
					{
						cleverListActivity.productDatabase.renameProduct(selectedItem, newName);
						((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().renameProduct(selectedItem, newName);
						cleverListActivity.shopDatabase.renameProduct(selectedItem, newName);
						loadProductList();
					}
					else
						Toast.makeText(cleverListActivity, getString(R.string.new_name_already_exists), Toast.LENGTH_SHORT).show();
						
					closeKeyPad();
				}
			});
			
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					closeKeyPad();
				}
			});
			
			builder.show();
			return true;
		    	
		case R.id.setCategory:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(cleverListActivity);
			builder3.setTitle(getString(R.string.Category));
			builder3.setMessage(getString(R.string.Category_for) + " " + selectedItem );
			
			final AutoCompleteTextView inputCategory = new AutoCompleteTextView(cleverListActivity);			
			
			List<String> categoryList = cleverListActivity.categoryDatabase.getCategoryNameList();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(cleverListActivity,android.R.layout.simple_dropdown_item_1line,cleverListActivity.categoryDatabase.getCategoryNameList());
			// Suggestions from the category database start appearing after one typed character.
			inputCategory.setThreshold(1);//will start working from first character
			inputCategory.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
			
			builder3.setView(inputCategory);
			
			builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{  
			    public void onClick(DialogInterface dialog, int which) 
			    {  
			    	// The entered category is added to the category database before being set on
			    	// the product, so new categories are created on the fly.
			    	String category = inputCategory.getText().toString();
			    	cleverListActivity.categoryDatabase.addCategory(category);
					cleverListActivity.productDatabase.setCategory(selectedItem, category);
					
					closeKeyPad();
			    }  
			});  
			builder3.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{  
				} 
			});
			builder3.show();
			return true;
		    	
		default:
			return super.onOptionsItemSelected(item);
		}
    }
    
    //************************add product manually to shopping list
    private void addProduct()
    {
    	//get text
    	String newProductName = editTextNewProductName.getText().toString().trim();
    	
    	// Whitespace-only input counts as empty and only closes the keyboard.
    	if(newProductName.length() > 0)
    	{	
    		editTextNewProductName.setText("");
    		closeKeyPad();
    		
    		// Without quantities the product is added at once with the same defaults
    		// onActivityResult uses: empty comment, learning on, unit -1. With quantities only the
    		// name is sent, and the product is built when the 1233 result comes back.
    		if(cleverListSettings.isQuantityEnabled() == false)
    		{
    			
    			Product product = new Product();
        		product.setName(newProductName);
        		product.setComment("");
        		product.setSaveAndLearn(true);
        		product.setUnitOfWeight(-1);        		
            	((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().addProduct(product);
            	((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().addProductToDatabase(product, ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
            	((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run();
            	
	    		Toast.makeText(cleverListActivity, newProductName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
    		}
    		else 
    		{
    			Intent intent = new Intent(cleverListActivity, ActivityQuantity.class);
        		intent.putExtra("productName", newProductName);
        		startActivityForResult(intent, 1233);
    		}   		
    	}
    	else
    		closeKeyPad();
    }
    
  //******************create menu
    @Override  
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {  
    	// The ids 5 and 1 are the values onOptionsItemSelected switches on.
    	menu.add(0, 5, 0, getString(R.string.empty_list)).setIcon(android.R.drawable.ic_menu_delete);
        
        try 
        {
        	// An exception from isMyPhone is swallowed, which leaves the categories item out.
        	if (cleverListSettings.isMyPhone())
        		menu.add(0, 1, 0, getString(R.string.Categories)).setIcon(android.R.drawable.ic_menu_agenda);
        }
        catch (Exception e) 
        {
        }
    }  
  
    //***********************handle menu commands
    @Override  
    public boolean onOptionsItemSelected(MenuItem item)
    {  
	    	switch (item.getItemId()) 
	    	{  	    		
	    	case 1:
	    		Intent intent = new Intent(cleverListActivity, CategoryListManagerActivity.class);
	    		startActivity(intent);	    		
	    		return true;
	    	case 5:
				AlertDialog.Builder builder = new AlertDialog.Builder(cleverListActivity);
	    		builder.setMessage(getString
	    				(R.string.delete_product_database_really))
	    				.setCancelable(false)
	    				.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int id) 
	    					{
	    						// Shop entries are removed per product before clear() runs,
	    						// because after clearing the name list would be empty.
	    						for(String product : cleverListActivity.productDatabase.getProductNameList())
	  	  	    					  cleverListActivity.shopDatabase.deleteProductFromAllShops(product);
	    						cleverListActivity.productDatabase.clear();
	    						loadProductList();
	    					}
	    				})
	    				.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int id) 
	    					{
	    						// Because the dialog is not cancelable, these buttons are its only
	    						// ways to close.
	    						dialog.cancel();
	    					}
	    				});
	    		AlertDialog alertDialog = builder.create();
	    		alertDialog.show();
	    		return true;
	    	default:
	    		return super.onOptionsItemSelected(item);
	    	}
  
    }
    
  //****************event handlers
    //add to shopping list
    class ListViewProductDatabaseClicker implements OnItemClickListener
    {
		public void onItemClick(AdapterView<?> listView, View v, int position, long id) 
		{
			// Tapping an entry adds it to the shopping list; a product already on the list only
			// triggers a hint, and it is still added.
			String newProductName = (String) listViewProductDatabase.getItemAtPosition(position);
			newProductName.trim();
			
			//hint if the product is already on the shopping list
			if(((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().productExists(newProductName) == true)
					Toast.makeText(cleverListActivity, getString(R.string.existing_artice_hint), Toast.LENGTH_LONG).show();
			
			// Same two paths as addProduct, except that with quantities the screen starts at
			// quantity 1, an empty comment and learning on.
			if(cleverListSettings.isQuantityEnabled() == false)
    		{
    			
    			Product product = new Product();
        		product.setName(newProductName);
        		product.setComment("");
        		product.setSaveAndLearn(true);
        		product.setUnitOfWeight(-1);        		
            	((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().addProduct(product);
            	((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().addProductToDatabase(product, ((CleverListApplication)getActivity().getApplication()).getGlobalShoppingList().getShoppingListName());
            	((CleverListApplication)getActivity().getApplication()).getGlobalJobBatch().run();
            	
            	Toast.makeText(cleverListActivity, newProductName + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
    		}
    		else 
    			showQuantityWindow(newProductName, 1, "", true);
			
			// Clearing the field also removes any active text filter from the product list.
			editTextNewProductName.setText("");
			
			closeKeyPad();
		}
    }
    
    class SpeechToTextClicker implements OnClickListener
	{
		public void onClick(View v) 
		{
            startVoiceRecognitionActivity();
		}
    }
    
    class ButtonAddProductClicker implements OnClickListener
    {
		public void onClick(View v) 
		{
			addProduct();			
		}
    }
    
    class ProductNameTextWatcher implements TextWatcher
    {
    	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// The cast expects an ArrayAdapter-based adapter. When the list is empty the adapter
			// is null, and the resulting exception is swallowed by the catch below.
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) listViewProductDatabase.getAdapter();
	        try
	        {
	        	adapter.getFilter().filter(s);
	        }catch(Exception e){}
			
		}
		public void afterTextChanged(Editable s) {}
    }
}
