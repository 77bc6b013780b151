/*
 * Lets the user pick a shop and move one of its products a place up or down in that shop's order.
 * onCreate builds the ShopDatabase from the application folder, wires the listeners and fills the
 * spinner with the shop names, headed by a "no shop" entry. Selecting a shop clears currentProduct
 * and lists that shop's product names. Tapping a row looks up the product by shop and name and
 * stores it in currentProduct. The up and down buttons change its position, hand it back through
 * addProduct and rebuild the list.
 */
package de.selletro.CleverList_PreSortActitvity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShopDatabase.ShopDatabase;

import java.util.ArrayList;
import java.util.List;

public class PreSortActivity extends Activity
{
	public ShopDatabase shopDatabase;
	private Spinner spinnerShopSelection;  
	private ListView listViewProducts; 
	private Button buttonUp;
	private Button buttonDown;
	/**
	 * The product picked in the list. It is null until a row is tapped and is reset on every shop
	 * change, and both buttons return early while it is null.
	 */
	private Product currentProduct;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presortactivity);
        // Must run before loadShopSelectionSpinner, which reads both shopDatabase and
        // spinnerShopSelection.
        initializeVariables();
		loadShopSelectionSpinner();
    }
    private void initializeVariables()
    {
        //Config
        shopDatabase=new ShopDatabase(this,new CleverListSettings(this).getApplicationFolder(),"shopDatabase.xml");

        //Spinner Shopselection
        spinnerShopSelection=(Spinner)findViewById(R.id.spinnerShopSelectionForPreSort);
        spinnerShopSelection.setOnItemSelectedListener(new OnItemSelectedListenerSpinner());
         
        //ListView
     	listViewProducts=(ListView)findViewById(R.id.listViewShopDatabaseProducts);
     	listViewProducts.setOnItemClickListener(new ListViewProductsClicker());
     	

        //Buttons
     	buttonUp=(Button)findViewById(R.id.buttonUp);
     	buttonUp.setOnClickListener(new ButtonUpClicker());
     	buttonDown=(Button)findViewById(R.id.buttonDown);
     	buttonDown.setOnClickListener(new ButtonDownClicker());
    }
    private void prepareListView(String shopName)
    {
        // Names are added in the order getProductList returns them, so row i of the ListView
        // stands for entry i of the shop's product list.
        ArrayList<String> arrArrayListAllProducts = new ArrayList<String>(shopDatabase.getProductList(shopName).size());
        for (int i = 0; i < shopDatabase.getProductList(shopName).size(); i++)
        	arrArrayListAllProducts.add(shopDatabase.getProductList(shopName).get(i).getName());
            
    	// The adapter holds plain Strings, so getItemAtPosition returns product names, which the
    	// click listener and setBackGrounds compare against.
    	ArrayAdapter<String> arrayadapterAllproducts = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrArrayListAllProducts);
       	listViewProducts.setAdapter(arrayadapterAllproducts);	
    }       
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {	
        return super.onKeyDown(keyCode, event);
    }
    
	public void loadShopSelectionSpinner()
	{
		List <String> listShopNames;
		listShopNames = shopDatabase.getShopNameList();
    	// The placeholder sits at index 0, so the spinner starts with no shop chosen, and choosing
    	// it empties the product list.
    	listShopNames.add(0,getString(R.string.no_shop_selected));
    	ArrayAdapter<String> arraydapterShopList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listShopNames);
    	spinnerShopSelection.setAdapter(arraydapterShopList);
 	}
    class OnItemSelectedListenerSpinner implements AdapterView.OnItemSelectedListener 
    { 
        
  	  public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
  	  { 
  		 Object selectedShopName=parent.getItemAtPosition(pos);
  		 // Drops the earlier pick so that a product from the previous shop cannot be moved under
  		 // the newly selected shop name.
  		 currentProduct=null;
  		 // The entry is matched by its text, so the placeholder clears the list rather than being
  		 // looked up as a shop.
  		 if (!selectedShopName.toString().equals(getString(R.string.no_shop_selected))) 
  		 	{
  			 	prepareListView(selectedShopName.toString());
  		 	}
  		 	else
  		 	{
  		 		listViewProducts.setAdapter(null);
  		 	}
  	  }

		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	
    }
    class ButtonUpClicker implements View.OnClickListener
    {
		public void onClick(View v) 
		{
			String shopName=spinnerShopSelection.getSelectedItem().toString();
			//nothing to move until a product has been picked
			if (currentProduct==null)
				return;
			// Moves only from positions 1 to size-1, since 0 is already at the top. For example,
			// with 5 products, position 3 becomes 2.
			if (currentProduct.getPosition()>0 && currentProduct.getPosition()<shopDatabase.getProductList(shopName).size())
			{
				currentProduct.setPosition(currentProduct.getPosition()-1);
				// Writes the product back under the shop name with its new position.
				// prepareListView then rebuilds the rows from getProductList, so the new order
				// shows.
				shopDatabase.addProduct(shopName,currentProduct);
				prepareListView(shopName);
				// Scrolls so the row just above the moved product is first. For example, new
				// position 2 gives setSelection(1).
				listViewProducts.setSelection(currentProduct.getPosition()-1);
			}
		}

    }
    class ButtonDownClicker implements View.OnClickListener
    {
		public void onClick(View v) 
		{
			String shopName=spinnerShopSelection.getSelectedItem().toString();
			//nothing to move until a product has been picked
			if (currentProduct==null)
				return;
			// Moves unless the product is already at the last index. With 5 products, position 4
			// stays put and position 2 becomes 3.
			if (currentProduct.getPosition()!=shopDatabase.getProductList(shopName).size()-1)
			{
				currentProduct.setPosition(currentProduct.getPosition()+1);
				shopDatabase.addProduct(shopName,currentProduct);
				prepareListView(shopName);
				// Uses the same scroll rule as the up button: new position 3 puts row 2 at the
				// top.
				listViewProducts.setSelection(currentProduct.getPosition()-1);
			}
		}

    }            
    class ListViewProductsClicker implements AdapterView.OnItemClickListener
    {
		
		public void onItemClick(AdapterView<?> parent, View viewClicked, int positioninList, long id) 
		{
			// The row text is the product name, which together with the selected shop name is the
			// lookup key.
			String productName = (String)listViewProducts.getItemAtPosition(positioninList);
			String shopName=spinnerShopSelection.getSelectedItem().toString();
			currentProduct = shopDatabase.getProduct(shopName,productName);
			// The tapped view turns grey at once, even when getProduct finds nothing and
			// currentProduct becomes null.
			viewClicked.setBackgroundColor(Color.GRAY);
			if (currentProduct!=null)
				setBackGrounds(currentProduct.getName());
		}
    }
    /**
     * Walks every adapter position and maps it to a child view by subtracting the first visible
     * position, because the ListView only holds views for rows on screen. For example, if the
     * first visible row is 3, position 5 is child 2. getChildAt gives null for off-screen rows,
     * and those are skipped. Every row whose text equals markedViewText turns grey and every other
     * visible row turns black.
     */
    public void setBackGrounds(String markedViewText)
    {
    	// the views on screen start at the first visible row
    	int firstVisible = listViewProducts.getFirstVisiblePosition();
    	for (int positioninList = 0; positioninList < listViewProducts.getCount(); positioninList++)
    		if (listViewProducts.getItemAtPosition(positioninList).toString().equals(markedViewText))
    		{
        		if (listViewProducts.getChildAt(positioninList-firstVisible)!=null)           			
        			{
        				listViewProducts.getChildAt(positioninList-firstVisible).setBackgroundColor(Color.GRAY);
        			}
    		}
    		else//Product did not match markedViewText -> set backgroundcolor to BLACK
    		{
        		if (listViewProducts.getChildAt(positioninList-firstVisible)!=null)
        			listViewProducts.getChildAt(positioninList-firstVisible).setBackgroundColor(Color.BLACK);
    		}
    }



}
