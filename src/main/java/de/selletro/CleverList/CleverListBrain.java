package de.selletro.CleverList;

import android.content.Context;
import android.util.Log;

import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingList.ShoppingList;

import java.util.ArrayList;
import java.util.List;

public class CleverListBrain {

	public CleverListBrain(ShoppingList shoppingList, ShopDatabase shopDatabase, Context content){
		this.content = content;
		this.shopDatabase = shopDatabase;
		this.shoppingList = shoppingList;
		newProductList = new ArrayList<Product>();
		setPositonOfPreviousProduct(-1);
	}
	
	Context content;
	ShopDatabase shopDatabase;
    ShoppingList shoppingList;
	List<Product> newProductList;
	int positonOfPreviousProduct;
	
	private int getPositonOfPreviousProduct(){
		return positonOfPreviousProduct;
	}
	
	private void setPositonOfPreviousProduct(int positionOfProduct){
		this.positonOfPreviousProduct = positionOfProduct;
	}
	
	public void reset(){
		setPositonOfPreviousProduct(-1);	//reset to -1
		newProductList.clear();
	}
	
	public void learnNewProductList(String shopName){
		// Do we have a database?
		if(shopName.equals(content.getString(R.string.no_shop_selected)))
			return;
		//learn the products in the correct order
		for(Product newProduct : newProductList){		
			newProduct.setPosition(getPositonOfPreviousProduct());	//put the products under the former product
			shopDatabase.addProduct(shopName, newProduct);
			setPositonOfPreviousProduct(newProduct.getPosition()+1);
		}
		//clear for new products
		newProductList.clear();
	}
	
	public void learn(String shopName, Product product){
		boolean learnedNewProductList = false;
		
		//try to read price from database
		Product tmpProduct = shopDatabase.getProduct(shopName, product.getName());
		if (tmpProduct != null){
			if ( product.getUnitOfWeight() > -1){
				product.setPrice(tmpProduct.getPrice(false),false);
			}
			else{
				product.setPrice(tmpProduct.getPrice(true),true);
			}
		}
		//read the stored position of the product, -1 if it is unknown
	    product.setPosition( shopDatabase.getPositionId(shopName, product.getName()) );
	    
	    //learn the product
	    if (getPositonOfPreviousProduct() == -1){
	    	// first product in a list
		    if( product.getPosition() == -1){
		    	//this is unknown so put it in the list
		    	newProductList.add(product);
		        } 
		    else {
		    	// this product is on the database, so we can just use the previous id
		    	setPositonOfPreviousProduct(product.getPosition());
		    	}
	    
	    }
	    else{
	    	//there was at least one previous product
	    	if( product.getPosition() == -1){
	            //this is unknown so put it behind the previous product
	            product.setPosition(getPositonOfPreviousProduct()+1);
	            }
	    	if( product.getPosition() < getPositonOfPreviousProduct()){
	        	//this is already on the list but before the previous product, so move it behind the previous product
	        	product.setPosition(getPositonOfPreviousProduct());
	        	}
	    	//this product is on its place so commit it.
	    	shopDatabase.addProduct(shopName, product);
	    	    	
	    }
	    
	    if (getPositonOfPreviousProduct() != -1 && newProductList.size() > 0){
	    	// handle the private list of new products
	    	learnNewProductList(shopName);
	    	learnedNewProductList = true;
	        }
	        if(shoppingList.size() == 0){
	        	//no more lines to open, so commit all orphans
	        	if(newProductList.size() > 0)
	        		for (Product orphan : newProductList){
	        			shopDatabase.addProduct(shopName, orphan);
	        	}
	        reset();
	        }
	        else{
	        	if (learnedNewProductList == false)
	        		setPositonOfPreviousProduct(product.getPosition());
	        }

		// Check Db consistency
	    if ( shopDatabase.isDatabaseOk() == false){
	    	Log.d("CleverList", "WARNING: shop database incossistent!");
	    	}
	    }
	    
	}
