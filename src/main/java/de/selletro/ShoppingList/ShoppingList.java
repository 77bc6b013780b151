/*
 * Keeps a user's shopping lists in one XML file on the device and works on one active list through
 * the inherited name, connected shop and product list. The constructor makes sure the folder and
 * file exist, then loads a list. Every change to products or lists ends in save(), which rewrites
 * the whole file from allShoppingLists, taking the active list's entry from the inherited fields.
 * load() rebuilds allShoppingLists from the file and copies the chosen entry into the active
 * fields. Prices come from a ShopDatabase, and uploads to MySQL and reloads from it run on
 * background threads.
 */
package de.selletro.ShoppingList;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import de.selletro.CleverList.FragmentShoppingList;
import de.selletro.CleverList.FragmentShoppingListManager;
import de.selletro.CleverList_SQL.LoadShoppingListDoneHandler;
import de.selletro.CleverList_SQL.LoadShoppingListThread;
import de.selletro.CleverList_SQL.SaveProductThread;
import de.selletro.CleverList_SQL.SaveShoppingListDoneHandler;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ProductDatabase.CustomProductByNameComparator;
import de.selletro.ProductDatabase.CustomProductByPositionComparator;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.common.Common;
import de.selletro.logging.LogFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ShoppingList extends ShoppingListBasicData {

	/**
	 * Always ends with "/" because the constructor appends it to the folder it is given.
	 */
	private String xmlFolder;		//e.g. listFolder
	private String userName;
	private String password;
	private String xmlFileName;		//e.g. sometShoppingList.xml
	/**
	 * Result of checkPath() in the constructor: whether the folder and file existed or could be
	 * created.
	 */
	private Boolean accessible;
	private String completeFileName;
	private ShopDatabase shopDatabase;
	/**
	 * Every list read from or written to the XML file; names are compared exactly, so "Food" and
	 * "food" are two lists.
	 */
	private List<ShoppingListBasicData> allShoppingLists;
	/**
	 * Kept in memory only; save() does not write it, so it starts empty for each new instance.
	 */
	private List<String> soldOutProductList;

	File file;
	File dir;
	
	public ProgressDialog waitDialog;
	public LoadShoppingListDoneHandler loadDoneHandler;
	public SaveShoppingListDoneHandler uploadDoneHandler;
	/**
	 * Reset to zero by saveToMysql before the per-product uploads start.
	 */
	public int counterSavedToMySql;
	
	/**
	 * Context used for toasts, string resources, progress dialogs and reaching the application
	 * object.
	 */
	public Context content;
	
	/**
	 * Order matters: the file paths must be set before checkPath() and load() use them. If the
	 * requested list is not found, load() has still refilled allShoppingLists, so the first stored
	 * name can be tried next; with no lists at all, load("") leaves an empty active list with an
	 * empty name.
	 */
	public ShoppingList(String folder, String fileName, String username, String passw, String shoppingListName, ShopDatabase sd, Context context){
		content=context;
		shopDatabase=sd;
		uploadDoneHandler = new SaveShoppingListDoneHandler(this, content);
		soldOutProductList = new ArrayList<String>();
		//initials common for all shooppingLists of one user
		setDatabaseUserName(username);
		setDatabasePassword(passw);
		setXmlFolder(folder+"/");
		setXmlFileName(fileName);
		setCompleteFileName(folder+"/"+fileName);
		dir=new File(getXmlFolder());
		file=new File(getCompleteFileName());
		allShoppingLists=new ArrayList<ShoppingListBasicData>();
		setFileAccessible(checkPath());
		if (!load(shoppingListName)){
			//just take the first list and load it.
			if (getAllShoppingListNames().size()>0){
				load(getAllShoppingListNames().get(0));
			}
			else{
				load("");
			}
		}
	}
	
	@Override
	public synchronized void addProduct(Product p){
		// Only the empty string is rejected here, so names made of spaces still pass.
		if (!productNameValid(p.getName())) return;
		// The match ignores case, so adding "milk" replaces an existing "Milk" instead of adding a
		// second entry; deleteProduct already saves, and the save below writes the file again.
		if (!productExists(p.getName())){
			getProductList().add(p);
			
		}
		else{
			deleteProduct(p.getName());
			getProductList().add(p);
			
		}
		save();
	}

	public void addProduct(String productName){
		Product p = new Product();
		p.setName(productName);
		p.setQuantity(1.0);
		addProduct(p);
	}
	
	/**
	 * Works on a stored list that may not be the active one; both the list name and the product
	 * name must be valid, otherwise only a debug log is written.
	 */
	public synchronized void addProduct(Product p, String shoppingListName, boolean addToDb){
		if (!productNameValid(p.getName())) {
			Log.d("CleverList", "productName not valid: " + p.getName());
			return;
		}
		if (!existsShoppingName(shoppingListName)){
			Log.d("CleverList", "Can't add product "+p.getName()+" because shop does not exists: "+shoppingListName);
			return;
		}
		if (productExists(p.getName(), shoppingListName)){
			deleteProduct(p.getName(), shoppingListName);
		}
		// Every entry with that exact name gets the product; for the active list, save() writes
		// the inherited product list instead of the entry's.
		for (ShoppingListBasicData sl : allShoppingLists){
			if (sl.getShoppingListName().equals(shoppingListName)){
				sl.addProduct(p);
			}
		}
		save();
	}
	
	public void addProduct(String productName, double quantity, int uow, String comment, boolean addToDb){
		Product p = new Product();
		p.setName(productName);
		p.setComment(comment);
		p.setSaveAndLearn(addToDb);
		p.setUnitOfWeight(uow);
		// A quantity of zero is stored as 1, so calling with 0 still adds one unit.
		p.setQuantity(quantity == 0 ? 1 : quantity);
		addProduct(p);
	}
	
	public void addProductToSoldOutProductList(String productName){
		// Duplicates are skipped; the comparison here is exact, unlike the case-insensitive
		// product checks.
		if (soldOutProductList.indexOf(productName)<0){
			soldOutProductList.add(productName);
		}
	}
	
	public void addShoppingList(ShoppingListBasicData sl){
		addShoppingList(sl.getShoppingListName(), sl.getConnectedShop(), sl.getProductList());
	}
	

	/**
	 * On success the new list also becomes the active list, because the inherited name, shop and
	 * products are overwritten before it is stored. Returns false with a toast when the name is
	 * taken.
	 */
	public boolean addShoppingList(String shoppingListName, String connectedShop, List<Product> plist){
		//cancle if new name already exists
		if (existsShoppingName(shoppingListName)){
			Toast.makeText(content, content.getString(R.string.new_name_already_exists), Toast.LENGTH_LONG).show();
			return false;
		}
		//initials specific for this shoppinglist
		setShoppingListName(shoppingListName);
		setConnectedShop(connectedShop);
		setProductList(plist);
		ShoppingListBasicData sl = new ShoppingListBasicData();
		sl.setShoppingListName(shoppingListName);
		sl.setConnectedShop(connectedShop);
		sl.setProductList(plist);
		
		allShoppingLists.add(sl);
		save();
		return true;
	}
	
	public void changeConnectedShop(String shlistName, String shopName){
		
		// The active fields are updated first, because save() writes the active list's shop from
		// them rather than from the stored entry.
		if (shlistName.equals(getShoppingListName())){
			setConnectedShop(shopName);
		}
		for (ShoppingListBasicData sl : allShoppingLists){
			if (sl.getShoppingListName().equals(shlistName)){
				sl.setConnectedShop(shopName);
				save();
				break;
			}
		}
	}
	
	/**
	 * Returns true when the file already exists or could be created. When mkdir fails, the file is
	 * still checked, so an existing file counts as accessible.
	 */
	private boolean checkPath() {
		if (dir.exists()){
			if (file.exists()){
				return true;
			}
			else{
				return createFile();
			}
			
		}
		if (createFolder()){
			return createFile();
		}
		else{
			if (!file.exists()){
				return createFile();
			}
			else{
				return true;
			}
		}
	}
	
	public void clear(){
		getProductList().clear();
		save();
	}
	
	public void clearSoldOutProductList(){
		soldOutProductList.clear();
	}
	
	/**
	 * createNewFile returns false when the file already exists, so this only succeeds for a new
	 * file that save() could then fill with an empty root element.
	 */
	private boolean createFile(){

		try {
			if (file.createNewFile()){
				if (save()){
					return true;
				}
			}
		} catch (IOException e) {

			Log.e("CleverList","shopping list->createFile: "+e.getMessage());
		}
		return false;
	}
	
	private boolean createFolder() {
		if (dir.mkdir()){
			return true;
		}
		Log.e("CleverList","ShoppingList->Can't create folder");
		return false;
	}
	
	/**
	 * Removes only the first case-insensitive match and saves only when something was removed; an
	 * unknown name changes nothing.
	 */
	public synchronized void deleteProduct(String productName){
		String product;
		productName=productName.toLowerCase(Locale.getDefault());
		for (int i=0; i<getProductList().size(); i++){
			product=getProductList().get(i).getName().toLowerCase(Locale.getDefault());
			if (product.equals(productName)){
				getProductList().remove(i);
				save();
				return;
			}
		}
	}
	
	/**
	 * An unknown list name gives a fresh empty list from getShoppingList, so the loop does not
	 * run.
	 */
	public void deleteProduct(String productName, String shoppingListName){
		String product;
		productName=productName.toLowerCase(Locale.getDefault());
		for (int i=0; i<getShoppingList(shoppingListName).size(); i++){
			product=getShoppingList(shoppingListName).get(i).getName().toLowerCase(Locale.getDefault());
			if (product.equals(productName)){
				getShoppingList(shoppingListName).remove(i);
				save();
				return;
			}
		}
	}
	
	/**
	 * Clearing the active products does not change the active name; the file is written only when
	 * a stored entry with that name is found and removed.
	 */
	public void deleteShoppingList(String slName){
		if (slName.equals(getShoppingListName())){
			getProductList().clear();
		}
		for (int i=0; i<allShoppingLists.size();i++){
			ShoppingListBasicData sl = allShoppingLists.get(i);
			if (sl.getShoppingListName().equals(slName)){
				allShoppingLists.remove(i);
				save();
				break;
			}
		}
	}
	
	/**
	 * Exact, case-sensitive comparison against the stored list names.
	 */
	public boolean existsShoppingName(String shoppingListName){
		List<String> l = getAllShoppingListNames();
		for (String e : l){
			if (e.equals(shoppingListName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a new list from each entry's getShoppingListBasicData(), so adding to or removing
	 * from the result does not change allShoppingLists.
	 */
	public List<ShoppingListBasicData> getAllShoppingListBasicData(){
		List<ShoppingListBasicData> l = new ArrayList<ShoppingListBasicData>();
		for (ShoppingListBasicData sl : allShoppingLists){
			l.add(sl.getShoppingListBasicData());
		}
		return l;
	}
	
	public List<String> getAllShoppingListNames(){
		List<String> l = new ArrayList<String>();
		for (ShoppingListBasicData sl : allShoppingLists){
			l.add(sl.getShoppingListName());
		}
		return l;
	}

	public String getCompleteFileName() {
		return completeFileName;
	}
	
	/**
	 * Sorts the active list in place as a side effect, then formats each line as quantity and
	 * name; a quantity of 2 and "Milk" gives "2.0 Milk", since a double is appended.
	 */
	public List<String> getCompleteShoppingListSortedByPostion(String shopName){
		sort(shopName);
		List<String> li = new ArrayList<String>();
		for (int i=0; i< getProductList().size(); i++){
			li.add(getProductList().get(i).getQuantity()+" "+getProductList().get(i).getName());
		}
		return li;
	}
	
	public String getDatabasePassword(){
		return password;
	}
	
	public String getDatabaseUserName(){
		return userName;
	}
	
	public boolean getFileAccessible() {
		return accessible;
	}
	
	/**
	 * The second argument to getAveragePrice is true for any unit of weight above -1, and -1 is
	 * the value load() uses when the attribute is missing.
	 */
	public int getNumberOfKnownPrices(ShopDatabase db){
		int r=0;
		for (int i=0; i< size(); i++){
			Product p = getProductById(i);
			if (db.getAveragePrice(p.getName(), p.getUnitOfWeight() > -1) > 0){
				r++;
			}
		}
		return r;
	}
		
	/**
	 * returns the list of product of the list that have not learned before for a specific shop.
	 * @param db the shopDatabase
	 * @param shopName the name of a shop to check
	 */
	public List<Product> getOnlyNewProductsOfShoppingList(ShopDatabase db, String shopName){
		List<Product> l = new ArrayList<Product>();
		for (Product p : getProductList()){
			if (!db.isLearned(shopName, p.getName()))
				l.add(p);
		}
		return l;
	}
	
	/**
	 * An index outside 0..size()-1 gives a new empty Product rather than null or an exception.
	 */
	public Product getProductById(int id){
		if (id>=0 && id < size()){
			return getProductList().get(id);
		}
		return new Product();
	}
	
	/**
	 * Exact, case-sensitive match, unlike productExists; returns null when nothing matches.
	 */
	public Product getProductByName(String name){
		for (int i=0; i<getProductList().size();i++){
			if (getProductList().get(i).getName().equals(name)){
				return getProductList().get(i);
			}
		}
		return null;
	}
	
	/**
	 * No range check here, so a bad index throws IndexOutOfBoundsException from the list.
	 */
	public double getQuantity(int id){
		return getProductList().get(id).getQuantity();
	}
	
	public double getQuantity(String productName){
		for (int i=0; i<getProductList().size(); i++){
			if (getProductList().get(i).getName().equals(productName)){
				return getProductList().get(i).getQuantity();
			}
		}
		return 0;
	}
	
	public List<Product> getShoppingList(){
		return getProductList();
	}
	
	/**
	 * Returns what the matching entry's getProductList() gives; with no match a new empty list
	 * comes back, so changes to it reach no stored list.
	 */
	public List<Product> getShoppingList(String shoppingListName){
		List<Product> l = new ArrayList<Product>();
		for (int i=0; i<allShoppingLists.size();i++){
			ShoppingListBasicData sl = allShoppingLists.get(i);
			if (sl.getShoppingListName().equals(shoppingListName)){
				return sl.getProductList();
			}
		}
		return l;
	}
	
	public int getSizeOfAllShoppingLists(){
		int size=0;
		for (String name : getAllShoppingListNames()){
			size =size + getShoppingList(name).size();
		}
		return size;
	}
	
	/**
	 * For a unit of weight of 1 the product's total is quantity × average price × 1000; otherwise
	 * quantity × average price. For example, quantity 2 at an average of 1.5 adds 3.0. The sum is
	 * passed through Common.round.
	 */
	public double getTotalAveragePrice(ShopDatabase db){
		double totalPrice=0;
		for (int i=0; i< size(); i++){
			double price;
			double quantity;
			Product p = getProductById(i);
			if (p.getUnitOfWeight()==1){
				quantity = p.getQuantity() * db.getAveragePrice(p.getName(), p.getUnitOfWeight() > -1);
				price = 1000;
			}
			else{
				quantity=p.getQuantity();
				price=db.getAveragePrice(p.getName(), p.getUnitOfWeight() > -1);
			}
			totalPrice=totalPrice+quantity*price;
		}
		
		return Common.round(totalPrice);
	}
	
	/**
	 * Uses the shop's own price, and when that gives a total of zero or less it falls back to
	 * quantity × average price. Any exception for a product is swallowed, so that product adds
	 * nothing. Unlike getTotalAveragePrice, the result is not rounded.
	 */
	public double getTotalPrice(ShopDatabase db, String shopName){
		double totalPrice=0;
		for (int i=0; i< size(); i++){
			double price;
			double quantity = 0.0;
			Product p = getProductById(i);
			try{
				// For a unit of weight of 1, quantity 0.5 and shop price 2 give quantity = 1 and
				// price = 1000, so 1000 is added.
				if (p.getUnitOfWeight()==1){
					quantity = p.getQuantity()*db.getPrice(shopName, p.getName(), p.getUnitOfWeight() > -1);
					price=1000;
				}
				else{
					quantity=p.getQuantity();
					price=db.getPrice(shopName, p.getName(), p.getUnitOfWeight() > -1);
				}
				double t = quantity*price;
				if (t>0){ 
					totalPrice=totalPrice+t;
				}
				else{
					totalPrice=totalPrice+p.getQuantity()*db.getAveragePrice(p.getName(), p.getUnitOfWeight() > -1);
				}
			}catch(Exception e){};
		}
		return totalPrice;

	}
	
	public String getXmlFileName() {
		return xmlFileName;
	}

	public String getXmlFolder(){
		return xmlFolder;
	}
	
	public boolean isProductOnSoldOutProductList(String productName){
		if (soldOutProductList.indexOf(productName)>=0){
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the active products and all stored lists before parsing, so a parse failure leaves
	 * both empty, or partly filled after the outer catch. With an empty name it returns true once
	 * parsing succeeds; otherwise it returns true only if a list of that exact name was found.
	 */
	public synchronized boolean load(String shoppingListName){
		setShoppingListName(shoppingListName);
		getProductList().clear();
		allShoppingLists.clear();
		//parse
		Document doc;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Product p; 
        ShoppingListBasicData sl;
		String name;
		String comment;
		double quantity;
		boolean saveAndLearn;
		int uow;
		Node nItem;
		NodeList nList;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			
			Log.e("CleverList", "ParserConfigurationException while loading xml file: "+e.getMessage());
			return false;
		}
		
        try {
			// Any exception, not only parser and I/O errors, turns into a false return with a log
			// entry; the active name has already been set.
			doc = db.parse(new File(getCompleteFileName()));
		} catch (SAXException e) {

			Log.e("CleverList", "SAXException while loading xml file: "+e.getMessage());
			return false;
		} catch (IOException e) {

			Log.e("CleverList", "error while loading xml file: "+e.getMessage());
			return false;
		}catch (Exception e){
			Log.e("CleverList", "Error while loading: "+e.getMessage());
			return false;
		};
		nList=doc.getElementsByTagName("shoppingList");
		try {
			shoppingLists:
			for (int i=0;i<nList.getLength(); i++){
				sl = new ShoppingListBasicData();
				// A shoppingList element without a name attribute throws here and reaches the
				// outer catch, which stops loading the rest of the file.
				sl.setShoppingListName(nList.item(i).getAttributes().getNamedItem("name").getTextContent());
				// A missing connectedToShop attribute falls back to an empty shop name.
				try{	sl.setConnectedShop(nList.item(i).getAttributes().getNamedItem("connectedToShop").getTextContent());
				}catch(Exception e1){
					try{
						sl.setConnectedShop("");
					}catch(Exception e){
						throw e;
					}
				}
				List<Product> productList = new ArrayList<Product>();
				nItem=nList.item(i);
				NodeList nl=nItem.getChildNodes();
				for (int j=0; j<nl.getLength(); j++){
					p = new Product();
					nItem=nl.item(j);
					try {
						// Missing optional attributes get defaults: comment "", unitOfWeight -1
						// and saveAndLearn true; a missing name goes to the catch below.
						name=nItem.getAttributes().getNamedItem("name").getTextContent();
						p.setName(name);
						try {
							comment=nItem.getAttributes().getNamedItem("comment").getTextContent();
							p.setComment(comment);
						} catch (Exception e) {
							try{
								p.setComment("");
							}catch(Exception e2){
								throw e2;
							}
						}
						try {
							uow=Integer.valueOf(nItem.getAttributes().getNamedItem("unitOfWeight").getTextContent());
							p.setUnitOfWeight(uow);
						} catch (Exception e) {
							try{
								p.setUnitOfWeight(-1);
							}
							catch(Exception e2){
								throw e2;
							}
						}
						try {
							// The quantity is the element's text, so empty or non-numeric text
							// throws and drops the list the product belongs to.
							quantity = Double.valueOf(nItem.getTextContent());
							p.setQuantity(quantity);
						} catch (Exception e){
							throw e;
						}
						try {
							// Boolean.valueOf gives false for any text other than "true", ignoring
							// case.
							saveAndLearn = Boolean.valueOf(nItem.getAttributes().getNamedItem("saveAndLearn").getTextContent());
							p.setSaveAndLearn(saveAndLearn);
						} catch (Exception e) {
							try{
								p.setSaveAndLearn(true);
							}
							catch(Exception e2){
								throw e2;
							}
						}
						productList.add(p);
					} catch (Exception e) {
						Toast.makeText(content, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
						//a faulty product drops the whole shopping list
						continue shoppingLists;
					}
					
				}
				sl.setProductList(productList);
				allShoppingLists.add(sl);
			}
			boolean returnVal=true;
			//Take information about productList and connected shop from the desired shoppinglist
			if (!shoppingListName.equals("")){
				returnVal=false;
				for (ShoppingListBasicData shBD : allShoppingLists){
					if (shBD.getShoppingListName().equals(getShoppingListName())){
						setProductList(shBD.getProductList());
						setConnectedShop(shBD.getConnectedShop());
						returnVal=true;
					}
				}
			}
			return returnVal;
		} catch (Exception e) {
			Toast.makeText(content, "Parsing Error", Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Starts a reload only when the application's global job batch is empty and the device is
	 * online; otherwise nothing happens. Always returns 0. With VERBOSE the progress dialog is
	 * kept in waitDialog.
	 */
	public int loadMysql(Context context, String databaseName, Common.MessageType msgType){
		
		if (((CleverListApplication) context.getApplicationContext()).getGlobalJobBatch().isEmpty()){
			if (Common.isOnline(content)){

				loadDoneHandler = new LoadShoppingListDoneHandler(context, this, msgType);
				if (msgType==Common.MessageType.VERBOSE){
					waitDialog = ProgressDialog.show(content, "", content.getString(R.string.One_moment_please),true);
				}
				LogFile.append(content,"list reaload");
				new LoadShoppingListThread(this, loadDoneHandler, databaseName, content).start();
			}
		}
		return 0;
	}
	
	/**
	 * @param type : MessageType. VERBOSE: shows a loading message while loading the list.
	 */
	public int loadMysql(FragmentShoppingList slv, boolean useProgressDialog, Common.MessageType type){
		if (((CleverListApplication) content.getApplicationContext()).getGlobalJobBatch().isEmpty()){
			if (Common.isOnline(content)){

				loadDoneHandler = new LoadShoppingListDoneHandler(this, slv, type);
				if (type==Common.MessageType.VERBOSE){
					waitDialog = ProgressDialog.show(content, "", content.getString(R.string.One_moment_please),true);
				}
				LogFile.append(content,"list reaload");
				new LoadShoppingListThread(this, loadDoneHandler, content, useProgressDialog).start();
			}
		}
		return 0;
	}
	
	/**
	 * Same as the context overload except that the done handler is built for the list-manager
	 * fragment.
	 */
	public int loadMysql(FragmentShoppingListManager slmf, String databaseName, Common.MessageType msgType){
		
		if (((CleverListApplication) content.getApplicationContext()).getGlobalJobBatch().isEmpty()){
			if (Common.isOnline(content)){
				loadDoneHandler = new LoadShoppingListDoneHandler(slmf, this, msgType);
				if (msgType==Common.MessageType.VERBOSE){
					waitDialog = ProgressDialog.show(content, "", content.getString(R.string.One_moment_please),true);
				}
				LogFile.append(content,"list reaload");
				new LoadShoppingListThread(this, loadDoneHandler, databaseName, content).start();
			}
		}
		return 0;
	}
	
	public void printShoppingListToLogCat(String text){
		if (text == null) return;
		Log.d("CleverList", text);
		for (Product p : getProductList()){
			Log.d("CleverList","----> article: "+p.getName());
		}
	}
	
	/**
	 * Compares lower-cased names using the default locale, so "MILK" and "milk" count as the same
	 * product.
	 */
	public boolean productExists(String productName){
		String product;
		productName=productName.toLowerCase(Locale.getDefault());
		for (int i=0; i<getProductList().size(); i++){
			product=getProductList().get(i).getName().toLowerCase(Locale.getDefault());
			if (product.equals(productName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false with a debug log when the list name is unknown, before comparing any products.
	 */
	public boolean productExists(String productName, String shoppingListName){
		if (!existsShoppingName(shoppingListName)){
			Log.d("CleverList", "productExists() Shop does not exists: "+shoppingListName);
			return false;
		}
		String product;
		productName=productName.toLowerCase(Locale.getDefault());
		for (int i=0; i<getShoppingList(shoppingListName).size(); i++){
			product=getShoppingList(shoppingListName).get(i).getName().toLowerCase(Locale.getDefault());
			if (product.equals(productName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * returns true if the given product is contained in any of the stored shopping lists.
	 */
	public boolean productExistsSomewhereInShoppingLists(Product p){
		
		for (String curName : getAllShoppingListNames()){
			for (int i=0; i<getShoppingList(curName).size(); i++){
				// Equality here is whatever Product.compare reports as 0, not the name comparison
				// used elsewhere.
				if (getShoppingList(curName).get(i).compare(p)==0){
					return true;
				}
			}
		}
		return false;
	}

	public void reload(){
		// Reloads the file under the current active name, replacing all in-memory lists, including
		// unsaved changes.
		load(getShoppingListName());
	}

	/**
	 * Renames every case-insensitive match, not only the first, and saves even when nothing
	 * matched.
	 */
	public void renameProduct(String productName, String newName){
		String product;
		productName=productName.toLowerCase(Locale.getDefault());
		for (int i=0; i<getProductList().size(); i++){
			product=getProductList().get(i).getName().toLowerCase(Locale.getDefault());
			if (productName.equals(product)){
				getProductList().get(i).setName(newName);
			}
		}
		save();
	}
	
	/**
	 * The renamed list becomes the active list: its connected shop and products are taken over.
	 */
	public void renameShoppingList(String oldName, String newName){
		// Only the first entry with the old name is renamed; the new name is not checked against
		// existing ones.
		for (ShoppingListBasicData sl : allShoppingLists){
			if (sl.getShoppingListName().equals(oldName)){
				sl.setShoppingListName(newName);
				setShoppingListName(newName);
				setConnectedShop(sl.getConnectedShop());
				setProductList(sl.getProductList());
				save();
				break;
			}
		}
	}
	
	

	/**
	 * Overwrites the file from the start each time. For the entry whose name equals the active
	 * name, the shop and products come from the inherited fields, so changes made only to the
	 * active fields are written. Returns false with a toast when the file cannot be opened or
	 * writing fails.
	 */
	public boolean save() {
		
		  XmlSerializer serializer = Xml.newSerializer();
		  FileOutputStream fos;
		  try {
			  fos = new FileOutputStream(file);
		  } catch (FileNotFoundException e2) {
			  Log.e("CleverList", "ShoppingList->can't create FileOutputStream");
			  Toast.makeText(content, "ShoppingList: can't create FileOutputStream", Toast.LENGTH_LONG).show();
			  return false;
		  }
		  
		  try {
			  serializer.setOutput(fos, "UTF-8");
			  serializer.startDocument(null, true);
			  serializer.startTag(null, "root");
			  
			  for (ShoppingListBasicData sl : allShoppingLists){
				  //the connected shop may be null
				  if (sl.getConnectedShop()==null){
					  // Changes the stored entry itself, so a null shop becomes "" in memory as
					  // well as in the file.
					  sl.setConnectedShop("");
				  }
				  
				  serializer.startTag(null, "shoppingList");
				  serializer.attribute(null, "name", sl.getShoppingListName());
				  try {
					  List<Product> productList;
					  if (sl.getShoppingListName().equals(getShoppingListName())){
						  serializer.attribute(null, "connectedToShop", getConnectedShop());
						  productList = getProductList();
					  }
					  else{
						  serializer.attribute(null, "connectedToShop", sl.getConnectedShop());
						  productList = sl.getProductList();
					  }
					  
					  for (Product pr : productList){
						  serializer.startTag(null, "product");
						  serializer.attribute(null, "name", pr.getName());
						  serializer.attribute(null, "unitOfWeight", String.valueOf(pr.getUnitOfWeight()));
						  serializer.attribute(null, "comment", pr.getComment());
						  serializer.attribute(null, "saveAndLearn", String.valueOf(pr.isSaveAndLearn()));
						  // The quantity is written as element text, which is where load() reads
						  // it back.
						  serializer.text(String.valueOf(pr.getQuantity()));
						  serializer.endTag(null, "product");
					  }
				  } catch (Exception e) {
					  Log.e("CleverList", "error while saving: "+e.getMessage());
					  // Rethrown so the outer catch shows the toast and closes the stream instead
					  // of going on with a half-written list.
					  throw e;
				  }
				  serializer.endTag(null, "shoppingList");
			  }
			  
			  serializer.endTag(null, "root");
			  serializer.endDocument();
			  serializer.flush();
			  fos.close();
			  return true;
		  } catch (Exception e) {
			  Log.e("CleverList", "ShoppingList->save: "+e.getMessage());
			  Toast.makeText(content, "error while saving", Toast.LENGTH_LONG).show();
			  try { fos.close(); } catch (IOException e2) {}
		  }
		return false;
		
	}

	/**
	 * Online, the product is uploaded on a new thread under the active list name. Offline, it is
	 * queued in the global job batch under the global shopping list's name and the batch is run.
	 * Always returns 0.
	 */
	private int saveProductToMysql(Product p) {
		if (Common.isOnline(content)){
			LogFile.append(content,"product upload");
			new SaveProductThread(p, getShoppingListName(), uploadDoneHandler, content).start();
		}
		else{
			((CleverListApplication) content.getApplicationContext()).getGlobalJobBatch().addProductToDatabase(p, ((CleverListApplication) content.getApplicationContext()).getGlobalShoppingList().getShoppingListName());
			((CleverListApplication) content.getApplicationContext()).getGlobalJobBatch().run();
		}
		return 0;
	}
	
	/**
	 * The dialog is shown only when there is something to upload and the device is online; each
	 * product is then handed to saveProductToMysql in list order.
	 */
	public void saveToMysql(){
		counterSavedToMySql = 0;
		if (size() > 0 && Common.isOnline(content))
			waitDialog = ProgressDialog.show(content, "", content.getString(R.string.One_moment_please), true);
		for (int i=0; i<size(); i++){
			saveProductToMysql(getProductList().get(i));
		}
		
	}
	
	private void setCompleteFileName(String completeFileName) {
		this.completeFileName = completeFileName;
	}

	public void setDatabasePassword(String password) {
		this.password = password;
	}
	
	public void setDatabaseUserName(String userName) {
		this.userName = userName;
	}
	
	private void setFileAccessible(Boolean accessible) {
		this.accessible = accessible;
	}
	
	private void setXmlFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}
	
	private void setXmlFolder(String xmlFolder) {
		this.xmlFolder = xmlFolder;
	}
	
	/**
	 * For a known shop, each product first gets its position from the shop database, and then the
	 * list is sorted by position; for an unknown shop the list is sorted by name. The sort changes
	 * the active list itself.
	 */
	public void sort(String shopName){
		if (shopDatabase.shopExists(shopName)){
			for (int i=0; i<getProductList().size(); i++){
				int pos = shopDatabase.getPositionId(shopName, getProductList().get(i).getName());	
				getProductList().get(i).setPosition(pos);
			}
		  	Collections.sort(getProductList(), new CustomProductByPositionComparator());
		}
		else{
			//sort by name
			Collections.sort(getProductList(), new CustomProductByNameComparator());
		}
	}
	
	/**
	 * Only the empty string is rejected.
	 */
	private boolean productNameValid(String productName) {
		if (!"".equals(productName))
			return true;
		return false;
	}


}
