/*
 * Stores the app's product catalogue, its shops with per-product position and prices, and its
 * named shopping lists in one local SQLite database. Each public method opens the database through
 * getWritableDatabase, runs one query or a batch of writes, and maps rows to or from Product, Shop
 * or ShoppingListBasicData objects. Shops reach their product rows only through the shared shop id
 * column. Shopping-list rows repeat the list name in every row, so a list exists only while it has
 * at least one product row. The readers that build grouped results rely on ORDER BY to keep the
 * rows of one shop or list together.
 */
package de.selletro.SQLiteHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.selletro.Product.Product;
import de.selletro.Shop.Shop;
import de.selletro.ShoppingList.ShoppingListBasicData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate the first time the database is opened, and calls onUpgrade when
 * the stored version is lower than the version passed in the constructor.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
 
	
	// all static Strings -- Product
	private static final String PRODUCTDATA_TABLE_NAME = "productdata";
	/**
	 * The id autoincrements, but no method here reads it: products are looked up, deleted and
	 * renamed by name only.
	 */
	private static final String KEY_PRODUCT_ID = "id";
    private static final String KEY_PRODUCT_NAME = "productname";
    /**
     * saveProductList writes only the name, so rows inserted through this class leave this column
     * null.
     */
    private static final String KEY_CATEGORY_ID = "category_id";
 
    // all static Strings -- Shop
    private static final String SHOPLIST_TABLE_NAME = "shoplist";
    /**
     * This shares the column name "name" with the shopping-list table. They do not clash because
     * each query names one table, and the join in getAllShopData qualifies its columns.
     */
    private static final String KEY_SHOP_NAME = "name";
    /**
     * This is the autoincrement primary key of shoplist and a plain integer link in shopdata, and
     * getAllShopData joins the two tables on it.
     */
    private static final String KEY_SHOP_ID = "shop_id";
    
    // all static Strings -- ShoppingList
    private static final String SHOPPINGLIST_TABLE_NAME = "shoppinglist";
    private static final String KEY_SHOPPING_LIST_NAME = "name";
    private static final String KEY_UNIT_OF_WEIGHT = "unitofweight";
    private static final String KEY_COMMENT = "comment";
    /**
     * The value is stored from a boolean and read back with getInt, where any non-zero value means
     * true.
     */
    private static final String KEY_SAVE_AND_LEARN = "saveandlearn";
    
    // all static Strings -- ShopData
 	private static final String SHOPDATA_TABLE_NAME = "shopdata";
 	/**
 	 * The column is declared TEXT, but getAllShopData reads it back with Integer.parseInt, so a
 	 * value that does not parse as an integer throws there.
 	 */
 	private static final String KEY_POSITION = "position";
 	private static final String KEY_PRICE = "price";
     private static final String KEY_WEIGHT_PRICE = "weightprice";
    
 	/**
 	 * Raising this number makes onUpgrade run on an existing database, and onUpgrade discards all
 	 * stored rows.
 	 */
 	private static final int DATABASE_VERSION = 1;
 	private static final String DATABASE_NAME = "cleverlist";
 	
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The four tables declare no foreign keys and no unique constraints, so duplicate names
    	// can occur in every table; each method below decides how it treats them.
    	String CREATE_PRODUCTDATA_TABLE = "CREATE TABLE " + PRODUCTDATA_TABLE_NAME + " ( " + 
                KEY_PRODUCT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_PRODUCT_NAME + " TEXT, " +  
                KEY_CATEGORY_ID + " INTEGER )";
    	db.execSQL(CREATE_PRODUCTDATA_TABLE);
    	Log.d("CleverList", "create table: " + PRODUCTDATA_TABLE_NAME);
    	
        String CREATE_SHOPLIST_TABLE = "CREATE TABLE " + SHOPLIST_TABLE_NAME + " ( "+
        		KEY_SHOP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_SHOP_NAME + " TEXT )";
        db.execSQL(CREATE_SHOPLIST_TABLE);
        Log.d("CleverList", "create table: " + SHOPLIST_TABLE_NAME);
        
        // shopdata has no primary key. A shop's rows are replaced as a set by calling
        // clearShopEntries and then addProducts.
        String CREATE_SHOPDATA_TABLE = "CREATE TABLE " + SHOPDATA_TABLE_NAME + " ( " +
        		KEY_SHOP_ID + " INTEGER, " +
        		KEY_PRODUCT_NAME + " TEXT, " +
        		KEY_POSITION + " TEXT, " +
        		KEY_PRICE + " REAL, " +
        		KEY_WEIGHT_PRICE + " REAL )";
        db.execSQL(CREATE_SHOPDATA_TABLE);
        Log.d("CleverList", "create table: " + SHOPDATA_TABLE_NAME);

        // The column order matters: getAllShoppingLists and getShoppingList read by index (0 list
        // name, 1 product, 2 unit, 3 comment, 4 flag), so adding or moving a column shifts every
        // one of those reads.
        String CREATE_SHOPPINGLIST_TABLE = "CREATE TABLE " + SHOPPINGLIST_TABLE_NAME + " ( "+
        		KEY_SHOPPING_LIST_NAME + " TEXT , " +
        		KEY_PRODUCT_NAME + " TEXT , " +
        		KEY_UNIT_OF_WEIGHT + " INTEGER , " +
        		KEY_COMMENT + " TEXT , " +
        		KEY_SAVE_AND_LEARN + " INTEGER )";
        db.execSQL(CREATE_SHOPPINGLIST_TABLE);
        Log.d("CleverList", "create table: " + SHOPPINGLIST_TABLE_NAME);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    	// Every table is dropped and onCreate rebuilds them empty, whatever the old and new
    	// versions are. IF EXISTS lets this run even when a table is missing.
    	db.execSQL("DROP TABLE IF EXISTS " + PRODUCTDATA_TABLE_NAME);
    	Log.d("CleverList", "delete table: " + PRODUCTDATA_TABLE_NAME);
    	
    	db.execSQL("DROP TABLE IF EXISTS " + SHOPLIST_TABLE_NAME);
    	Log.d("CleverList", "delete table: " + SHOPLIST_TABLE_NAME);
    	
    	db.execSQL("DROP TABLE IF EXISTS " + SHOPDATA_TABLE_NAME);
    	Log.d("CleverList", "delete table: " + SHOPDATA_TABLE_NAME);
    	
    	db.execSQL("DROP TABLE IF EXISTS " + SHOPPINGLIST_TABLE_NAME);
    	Log.d("CleverList", "delete table: " + SHOPPINGLIST_TABLE_NAME);
        
        onCreate(db);
    }

//////////////////////////////////////////////////////////////
    //// Start of section for Product
//////////////////////////////////////////////////////////////
	public List<Product> getAllProducts() {
		List<Product> productList = new LinkedList<Product>();
		
		// Only the name column is selected, so each Product returned carries a name and nothing
		// else. On an empty table moveToFirst is false and the list stays empty.
		String query = "SELECT "+ KEY_PRODUCT_NAME +" FROM " + PRODUCTDATA_TABLE_NAME;
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		Cursor cursor = sqlDB.rawQuery(query, null);
		
		Product product = null;
		
		if (cursor.moveToFirst()) {
		     do {
		    	 product = new Product();
		    	 product.setName(cursor.getString(0));
		    	 productList.add(product);
		     } 
		     while (cursor.moveToNext());
		}
		
		cursor.close();
		// Every method closes the database when it finishes; the next call reopens it through
		// getWritableDatabase.
		sqlDB.close();
		return productList;
	}

	/**
	 * The whole catalogue is replaced: every row is deleted, then one row is inserted per product,
	 * so an empty list leaves the table empty. Reusing one ContentValues works because each put
	 * overwrites the single key before the insert. Duplicate names in the list become duplicate
	 * rows.
	 */
	public void saveProductList(List<Product> productList) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		sqlDB.execSQL("delete from " + PRODUCTDATA_TABLE_NAME);
		
		ContentValues values = new ContentValues();

		for (Product product : productList) {
		values.put(KEY_PRODUCT_NAME, product.getName());
			
		sqlDB.insert(PRODUCTDATA_TABLE_NAME, null, values);
		}
	
		sqlDB.close();
	}

	public void deleteProduct(String productName) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		// This deletes every catalogue row with exactly this name. Shop rows and shopping-list
		// rows with the same product name stay.
		sqlDB.delete(PRODUCTDATA_TABLE_NAME, KEY_PRODUCT_NAME + " = ?", new String[] { productName });
		sqlDB.close();
	}
//////////////////////////////////////////////////////////////
    //// End of section for Product
//////////////////////////////////////////////////////////////
    
    
//////////////////////////////////////////////////////////////
    //// Start of section for Shop
//////////////////////////////////////////////////////////////
    public int getShopId(String shopName) {
		// If no row matches, moveToFirst returns false and getString throws, and the catch turns
		// that into -1; a non-numeric id also gives -1. When several shops share the name, the
		// first row the query yields wins. The finally block closes the cursor after the return
		// value has been computed.
		String query = "SELECT "+ KEY_SHOP_ID +" FROM " + SHOPLIST_TABLE_NAME + " WHERE " + KEY_SHOP_NAME + " = ?";
		SQLiteDatabase database = this.getWritableDatabase();
		// String.valueOf turns a null name into the text "null", so a null argument matches a shop
		// stored under that literal name.
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(shopName) });
		
		if (cursor != null)
		    cursor.moveToFirst();
		
		try {
			return Integer.parseInt(cursor.getString(0));
		}
		catch(Exception e) {
			return -1;
		}
		finally {
			cursor.close();
		}
	}
	    
	/**
	 * The name is inserted without checking for an existing row, the database is closed, and then
	 * the id is looked up by name through getShopId, which reopens it. If the name already
	 * existed, the id returned can belong to the older row.
	 */
	public int addShopName(String shopName) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_SHOP_NAME, shopName);
		
		sqlDB.insert(SHOPLIST_TABLE_NAME, null, values);
		sqlDB.close();
		
		return getShopId(shopName);
	}
	    
	/**
	 * Only the shop's product rows are removed; its shoplist row stays. getAllShopData then leaves
	 * the shop out, because its inner join needs at least one shopdata row.
	 */
	public void clearShopEntries(int shopID) {
		SQLiteDatabase database = this.getWritableDatabase();
			
		database.delete(SHOPDATA_TABLE_NAME, KEY_SHOP_ID + " = ?", new String[] { String.valueOf(shopID) });
		database.close();
	}
	    
	/**
	 * Rows are appended, not replaced, so calling this twice for one shop without clearShopEntries
	 * in between duplicates its products. getPrice(false) goes to price and getPrice(true) to
	 * weightprice, the same mapping getAllShopData reads back.
	 */
	public void addProducts(int shopID, List<Product> productList) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
			
			for(Product product : productList) {
				ContentValues values = new ContentValues();
				values.put(KEY_SHOP_ID, shopID);
				values.put(KEY_PRODUCT_NAME, product.getName());
				values.put(KEY_POSITION, product.getPosition());
				values.put(KEY_PRICE, product.getPrice(false));
				values.put(KEY_WEIGHT_PRICE, product.getPrice(true));
				
				sqlDB.insert(SHOPDATA_TABLE_NAME, null, values);
			}
			
			sqlDB.close();
	}
	    
	public List<Shop> getAllShopData() {
		List<Shop> listOfShops = new ArrayList<Shop>();
		SQLiteDatabase db = this.getWritableDatabase();
		int lastShopId = -1;
		Shop shop = null;
		Product product = null;
		List<Product> productList = null;
		
		// The column indexes used below follow this select list: 0 is the shop name, then
		// shopdata.* in table order: 1 shop id, 2 product name, 3 position, 4 price, 5 weight
		// price. Ordering by shop id keeps each shop's rows contiguous, which the grouping loop
		// depends on.
		String query = "SELECT " + SHOPLIST_TABLE_NAME+ "." + KEY_SHOP_NAME + "," +
				SHOPDATA_TABLE_NAME + ".*" + " FROM " + SHOPLIST_TABLE_NAME +
				" INNER JOIN " + SHOPDATA_TABLE_NAME +
				" ON " + SHOPLIST_TABLE_NAME+ "." + KEY_SHOP_ID + " = "+ SHOPDATA_TABLE_NAME+ "." + KEY_SHOP_ID +
				" ORDER BY " + SHOPDATA_TABLE_NAME+ "." + KEY_SHOP_ID;
				
	    Cursor cursor = db.rawQuery(query, null);
	    
	    if (cursor.moveToFirst()) {
	    	do{
	    		// A new Shop starts whenever the id differs from the previous row's, and the
	    		// finished Shop receives its product list only at that point. For ids 1, 1, 2, the
	    		// first Shop is completed with two products when the row with id 2 arrives, and
	    		// the second Shop is added after the loop. The starting -1 never equals an
	    		// autoincrement id.
	    		if(lastShopId != Integer.parseInt(cursor.getString(1))) {
	    			lastShopId = Integer.parseInt(cursor.getString(1));
	    			
	    			if(shop != null) {
	    				shop.setProductList(productList);
	    				listOfShops.add(shop);
	    			}
	    			
	    			shop = new Shop();
	    			shop.setShopName(cursor.getString(0));
	    			productList = new ArrayList<Product>();
	    		}
	    		
	    		product = new Product();
	    		product.setName(cursor.getString(2));
	    		product.setPosition(Integer.parseInt(cursor.getString(3)));
	    		// Prices are read as text and parsed, so a null price column makes
	    		// Double.parseDouble throw, and nothing in this method catches it.
	    		product.setPrice(Double.parseDouble(cursor.getString(4)), false);
	    		product.setPrice(Double.parseDouble(cursor.getString(5)), true);
	    		
	    		productList.add(product);
	    	} while (cursor.moveToNext());
	    }
	    
	    // the last shop is not followed by a change of the id
	    if(shop != null) {
	    	shop.setProductList(productList);
	    	listOfShops.add(shop);
	    }
	    
	    cursor.close();
	    db.close();
		return listOfShops;
	}
//////////////////////////////////////////////////////////////
    //// End of section for Shop
//////////////////////////////////////////////////////////////
	    
	    
//////////////////////////////////////////////////////////////
    //// Start of section for ShoppingList
//////////////////////////////////////////////////////////////
	public List<ShoppingListBasicData> getAllShoppingLists() {
		Log.d("CleverList", "***** MySQLiteHelper getAllShoppingLists *****");
		List<ShoppingListBasicData> listOfShoppingLists = new ArrayList<ShoppingListBasicData>();
		SQLiteDatabase db = this.getWritableDatabase();
		String lastShoppingListName = "";
		ShoppingListBasicData shoppingList = null;
		Product product = null;
		List<Product> productList = null;
		
		// Ordering by list name groups each list's rows. Within a list the product order is not
		// specified, unlike getShoppingList, which sorts by product name.
		String query = "SELECT * FROM "	+ SHOPPINGLIST_TABLE_NAME + " ORDER BY " + KEY_SHOPPING_LIST_NAME;
	    Cursor cursor = db.rawQuery(query, null);
	    
	    if (cursor.moveToFirst()) {
	    	do{
	    		// check if shoppingListName has changed. If yes, second list -> save and create a new one.
	    		if(!lastShoppingListName.equals(cursor.getString(0))) {
	    			lastShoppingListName = cursor.getString(0);
	    			
	    			if(shoppingList != null) {
	    				shoppingList.setProductList(productList);
	    				listOfShoppingLists.add(shoppingList);
	    			}
	    			
	    			shoppingList = new ShoppingListBasicData();
	    			shoppingList.setShoppingListName(cursor.getString(0));
	    			productList = new ArrayList<Product>(); 
	    		}
	    		
	    		product = new Product();
	    		product.setName(cursor.getString(1));
	    		// The unit is parsed from text and is not wrapped in a try, so a null or
	    		// non-numeric unit ends the whole load. Failures reading the comment or the flag
	    		// are only logged and leave the Product's own values for those fields.
	    		product.setUnitOfWeight(Integer.parseInt(cursor.getString(2)));
	    		
	    		try {
		    		product.setComment(cursor.getString(3));
	    		} catch(Exception e) {
	    			Log.e("CleverList", "Error load comment from SQLite: " + e.getMessage());
	    		}
	    		
	    		try {
		    		product.setSaveAndLearn(cursor.getInt(4) != 0);
	    		} catch(Exception e) {
	    			Log.e("CleverList", "Error load SaveAndLearn from SQLite: " + e.getMessage());
	    		}
	    		Log.d("CleverList", "---> product: " + product.getName());
	    		
	    		productList.add(product);
	    	} while (cursor.moveToNext());
	    }
	    
	    // the last list is not followed by a change of the name
	    if(shoppingList != null) {
	    	shoppingList.setProductList(productList);
	    	listOfShoppingLists.add(shoppingList);
	    }
	    
	    cursor.close();
	    db.close();
		return listOfShoppingLists;
	}
	    
	/**
	 * One list is replaced: its rows are deleted, then one row is inserted per product. An empty
	 * product list removes the list entirely, because a list exists only through its rows. The
	 * shared ContentValues works because all five keys are overwritten on each pass.
	 */
	public void saveShoppingList(String shoppingListName, List<Product> productList) {
		Log.d("CleverList", "***** MySQLiteHelper saveShoppingList *****");
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		sqlDB.execSQL("delete from " + SHOPPINGLIST_TABLE_NAME + " WHERE " + KEY_SHOPPING_LIST_NAME + " = ?", new Object[] { String.valueOf(shoppingListName) });
		ContentValues values = new ContentValues();
		
		Log.d("CleverList", "save shopping list: " + shoppingListName);
		for(Product product : productList) {
			values.put(KEY_SHOPPING_LIST_NAME, shoppingListName);
			values.put(KEY_PRODUCT_NAME, product.getName());
			values.put(KEY_UNIT_OF_WEIGHT, product.getUnitOfWeight());
			values.put(KEY_COMMENT, product.getComment());
			values.put(KEY_SAVE_AND_LEARN, product.isSaveAndLearn());
			
			sqlDB.insert(SHOPPINGLIST_TABLE_NAME, null, values);
			Log.d("CleverList", "--> product: " + product.getName());
		}
		
		sqlDB.close();
	}
	    
	public List<String> getAllShoppingListNames() {
		List<String> lists = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		// DISTINCT collapses the one-row-per-product layout into one sorted entry per list name.
		String query = "SELECT DISTINCT " + KEY_SHOPPING_LIST_NAME + " FROM "	+ SHOPPINGLIST_TABLE_NAME + " ORDER BY " + KEY_SHOPPING_LIST_NAME;
	    Cursor cursor = db.rawQuery(query, null);
	    
	    if (cursor.moveToFirst()) {
	    	do{
	    		lists.add(cursor.getString(0));
	    	} while (cursor.moveToNext());
	    }
	    
	    cursor.close();
		db.close();
	    return lists;
	}
	    
	public List<Product> getShoppingList(String shoppingListName) {
		List<Product> productList = new ArrayList<Product>();
		
		// The column indexes match those in getAllShoppingLists, but rows are filtered to one list
		// and sorted by product name. An unknown name gives an empty list.
		String query = "SELECT * FROM "	+ SHOPPINGLIST_TABLE_NAME + " WHERE "+ KEY_SHOPPING_LIST_NAME + " = ? ORDER BY " + KEY_PRODUCT_NAME;
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		Cursor cursor = sqlDB.rawQuery(query, new String[] { String.valueOf(shoppingListName) });
		
		Product product = null;
		
		if (cursor.moveToFirst()) {
		     do {
		    	product = new Product();
		    	product.setName(cursor.getString(1));
		    	product.setUnitOfWeight(Integer.parseInt(cursor.getString(2)));
		    	
		    	try {
		    		product.setComment(cursor.getString(3));
	    		} catch(Exception e) {
	    			Log.e("CleverList", "Error load comment from SQLite: " + e.getMessage());
	    		}
		    	
		    	try {
		    		product.setSaveAndLearn(cursor.getInt(4) != 0);
	    		} catch(Exception e) {
	    			Log.e("CleverList", "Error load SaveAndLearn from SQLite: " + e.getMessage());
	    		}
		    	 
		    	Log.d("CleverList", "---> product: " + product.getName());
		    	productList.add(product);
		     } 
		     while (cursor.moveToNext());
		}
		
		cursor.close();
		return productList;
	}
	    
	public boolean existsProductInShoppingList(String productName, String shoppingListName) {
		// COUNT(*) always yields exactly one row, so moveToFirst and getInt(0) succeed even when
		// nothing matches.
		String query = "SELECT COUNT(*) FROM "+ SHOPPINGLIST_TABLE_NAME + " WHERE " + KEY_PRODUCT_NAME + " = ?" + " AND " + KEY_SHOPPING_LIST_NAME + " = ?"; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(productName), String.valueOf(shoppingListName) });
		cursor.moveToFirst();
		int count= cursor.getInt(0);
		cursor.close();
		    
		if(count > 0)
	    	return true;
		else
	        return false;
	}
	    
	public int getSizeOfAllShoppingLists() {
		// This counts product rows across all lists, not the number of lists.
		String query = "SELECT COUNT(*) FROM "+ SHOPPINGLIST_TABLE_NAME; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count= cursor.getInt(0);
		cursor.close();

	    return count;
	}
	    
	  public void deleteProductFromShoppingList(String productName, String shoppingList) {
		Log.d("CleverList", "***** MySQLiteHelper deleteProductFromShoppingList *****");
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "DELETE FROM "	+ SHOPPINGLIST_TABLE_NAME + " WHERE "+ KEY_PRODUCT_NAME + " = ?" + " AND " + KEY_SHOPPING_LIST_NAME + " = ?";
		
		// The statement goes through rawQuery, and a rawQuery cursor runs its SQL only when first
		// accessed, so the moveToFirst call is what actually performs the delete.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(productName), String.valueOf(shoppingList) });
		cursor.moveToFirst();
		cursor.close();
		
		db.close();
	  }
	    
	  public void renameShoppingList(String oldName, String newName) {
		Log.d("CleverList", "***** MySQLiteHelper renameShoppingList *****");
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE "	+ SHOPPINGLIST_TABLE_NAME + " SET " + KEY_SHOPPING_LIST_NAME + " = ?" + " WHERE " + KEY_SHOPPING_LIST_NAME + " = ?";
		
		// Every row of the old list gets the new name. If newName is already used by another list,
		// the rows of both lists merge under that name. As with the delete above, moveToFirst is
		// what executes the update.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(newName), String.valueOf(oldName) });
		cursor.moveToFirst();
		cursor.close();
		
		db.close();
	  }
	  
	  public void clearShoppingList(String shoppingListName) {
			Log.d("CleverList", "***** MySQLiteHelper deleteProductFromShoppingList *****");
			SQLiteDatabase db = this.getWritableDatabase();
			// This removes all rows of the list, so the list disappears. As in
			// deleteProductFromShoppingList, moveToFirst triggers execution of the delete.
			String query = "DELETE FROM "	+ SHOPPINGLIST_TABLE_NAME + " WHERE "+ KEY_SHOPPING_LIST_NAME + " = ?";
			
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(shoppingListName) });
			cursor.moveToFirst();
			
			db.close();
	  }
	    
	  public boolean existsShoppingList(String shoppingListName) {
		// The result is true as soon as at least one product row carries the name.
		String query = "SELECT COUNT(*) FROM "+ SHOPPINGLIST_TABLE_NAME + " WHERE " + KEY_SHOPPING_LIST_NAME + " = ?"; 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(shoppingListName) });
		cursor.moveToFirst();
		int count= cursor.getInt(0);
		cursor.close();
	    	    
		if(count > 0)
			return true;
		else
		    return false;
	}
	    
	  public void addProductToShoppingList(Product selectProduct,	String shoppingListName) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		// Deleting first and then inserting makes this an upsert keyed by product name and list
		// name. Adding a product already in the list replaces its unit, comment and flag instead
		// of creating a second row.
		sqlDB.execSQL("delete from " + SHOPPINGLIST_TABLE_NAME + " WHERE "+ KEY_PRODUCT_NAME + " = ? AND " + KEY_SHOPPING_LIST_NAME + " = ?", new Object[] { String.valueOf(selectProduct.getName()), String.valueOf(shoppingListName) });
		ContentValues values = new ContentValues();
		
		values.put(KEY_SHOPPING_LIST_NAME, shoppingListName);
		values.put(KEY_PRODUCT_NAME, selectProduct.getName());
		values.put(KEY_UNIT_OF_WEIGHT, selectProduct.getUnitOfWeight());
		values.put(KEY_COMMENT, selectProduct.getComment());
		values.put(KEY_SAVE_AND_LEARN, selectProduct.isSaveAndLearn());
		
		sqlDB.insert(SHOPPINGLIST_TABLE_NAME, null, values);
		Log.d("CleverList", "--> product: " + selectProduct.getName());
		
		sqlDB.close();
	}
	  
	/**
	 * Rows are renamed in the shopping-list table and in the catalogue; shopdata rows keep the old
	 * name. If newName already exists, rows of both names become indistinguishable afterwards.
	 */
	public void renameProduct(String oldName, String newName) {
		Log.d("CleverList", "***** MySQLiteHelper renameShoppingList *****");
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put(KEY_PRODUCT_NAME, newName);
		db.update(SHOPPINGLIST_TABLE_NAME, dataToInsert, KEY_PRODUCT_NAME + "=?", new String[] { String.valueOf(oldName) });
		
		dataToInsert = new ContentValues();
		dataToInsert.put(KEY_PRODUCT_NAME, newName);
		db.update(PRODUCTDATA_TABLE_NAME, dataToInsert, KEY_PRODUCT_NAME + "=?", new String[] { String.valueOf(oldName) });
		
		db.close();
	}
	    
//////////////////////////////////////////////////////////////
	//// End of section for ShoppingList
//////////////////////////////////////////////////////////////	    	    
}
