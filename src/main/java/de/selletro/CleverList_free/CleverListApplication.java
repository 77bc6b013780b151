/*
 * Application object that acts as a shared holder for the app's main model objects, so that
 * components reaching the Application share one instance of each. Nothing here creates those
 * objects: each getter returns null until other code has called the matching setter, and a later
 * set replaces the instance for every caller. onCreate stores the application itself in a static
 * field, so code that has no Context can get one through getContext.
 */
package de.selletro.CleverList_free;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.android.billingclient.api.BillingClient;

import de.selletro.CleverList.CleverListBrain;
import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.ProductDatabase.ProductDatabase;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingBasket.CleverListShoppingBasket;
import de.selletro.ShoppingList.ShoppingList;

public class CleverListApplication extends MultiDexApplication {

	private static Context mContext;
    private ShoppingList shoppingList;
    private ProductDatabase productDatabase;
	private CleverListBrain brain; 
	private CleverListShoppingBasket shoppingBasket;
	private CleverListSettings settings;
	private ShopDatabase shopDatabase;
    private JobBatch jobBatch;

    private BillingClient mBillingClient;
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // mContext is only assigned here, so getContext returns null if it is called before
	    // onCreate has run.
	    mContext = this;
	}

	public static Context getContext(){
		return mContext;
	}

	public CleverListBrain getGlobalBrain(){
		return brain;
	}

	public void setGlobalBrain(CleverListBrain b){
		brain = b;
	}

	public CleverListShoppingBasket getGlobalShoppingBasket(){
		return shoppingBasket;
	}

	public void setGlobalShoppingBasket(CleverListShoppingBasket sb){
		shoppingBasket = sb;
	}

	public void setGlobalShoppingList(ShoppingList sl){ shoppingList = sl; }

    public ShoppingList getGlobalShoppingList(){ return shoppingList; }

    public void setGlobalSettings(CleverListSettings s){
		settings = s;
	}

	public CleverListSettings getGlobalSettings(){
		return settings;
	}

	public void setGlobalShopDatabase(ShopDatabase sd){
		shopDatabase = sd;
	}

	public ShopDatabase getGlobalShopDatabase(){
		return shopDatabase;
	}

	public void setGlobalProductDatabase(ProductDatabase pd){
		productDatabase = pd;
	}

	public ProductDatabase getGlobalProductDatabase(){
	    return productDatabase;
    }

    public void setGlobalJobBatch(JobBatch jb){
        jobBatch = jb;
    }

    public JobBatch getGlobalJobBatch(){
        return jobBatch;
    }
}
