/*
 * Keeps the app's catalogue of known products in memory and mirrors it to an XML file in a given
 * folder. The constructor resolves the folder and file, then checkPath either loads the existing
 * file or creates it and writes the current list. If the list is still empty after that, default
 * products from string resources are put in memory. Callers query and edit productList through
 * name lookups, most of them exact and case-sensitive, and call save to sort the list by name and
 * rewrite the whole file. Only name, category, favourite flag, quantity and unit of weight are
 * written and read back.
 */
package de.selletro.ProductDatabase;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShopDatabase.ShopDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ProductDatabase {
    private String xmlFileName;
    private String xmlFolder;
    private String completeFileName;
    private String lastErrorMessage;
    private List<Product> productList; 
    /**
     * Holds the outcome of checkPath from the constructor; it is assigned there and not changed
     * afterwards.
     */
    private Boolean accessible;
    /**
     * Both handles are built once in the constructor from the folder and full path; load, save and
     * createFile all work on this one file.
     */
    File file;
    File dir;
    private Context context;

    /**
     * The order matters: the path strings must be set before dir and file are built, and checkPath
     * must run before the size check so the defaults only fill an empty result. A failed load also
     * counts, because load clears the list first. A freshly created file is written empty, and the
     * defaults then exist only in memory until save is called.
     */
    public ProductDatabase(Context pContext, String aFolder, String aFileName){
    	context = pContext;
        productList = new ArrayList<>();
    	setLastErrorMessage("");
    	setXmlFolder(aFolder+"/");
    	setXmlFileName(aFileName);
    	setCompleteFileName(aFolder+"/"+aFileName);
    	dir = new File(getXmlFolder());
    	file = new File(getCompleteFileName());
    	setFileAccessible(checkPath());
        if (size() == 0)
            fillDefaultProducts();
    }

    private void setXmlFolder(String pFolder){
        xmlFolder = pFolder;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this database, and a
     * later save reorders what they hold.
     */
    public List<Product> getCompleteProductList(){
        return productList;
    }

    public List<String> getProductNameList(){
        List<String> list = new ArrayList<>();
        for(Product x : productList){
            list.add(x.getName());
        }
        return list;
    }

    public String getXmlFolder(){
        return xmlFolder;
    }

    private void setXmlFileName(String pFileName){
        xmlFileName = pFileName;
    }

    /**
     * Matches names exactly and case-sensitively, and sets the category on every match, not only
     * the first.
     */
    public void setCategory(String pProductName, String pCategory){
        for(int x = 0; x < productList.size(); x++){
            if(pProductName.equals(productList.get(x).getName()))
                productList.get(x).setCategory(pCategory);
        }
    }

    /**
     * Each name is split on single spaces and one is subtracted, so the result is the largest
     * number of spaces found. For example, "olive oil" gives 2 pieces and counts 1, and "Water"
     * counts 0. An empty list returns 0.
     */
    public int getProductMostWordCount(){
        String sTestName;
        int iWordCount = 0;
        int iMaxWordCount = 0;
        for(int x = 0; x < productList.size(); x++){
            sTestName = productList.get(x).getName();
            sTestName.replaceAll("[^a-zA-Z]", "");
            iWordCount = sTestName.split(" ").length - 1;
            if(iWordCount > iMaxWordCount)
                iMaxWordCount = iWordCount;
        }
        return iMaxWordCount;
    }

    public String getXmlFileName(){
        return xmlFileName;
    }

    private void setCompleteFileName(String pFileName){
        this.completeFileName = pFileName;
    }

    public String getCompleteFileName(){
        return completeFileName;
    }

    /**
     * If the folder exists, the file is loaded when present and created otherwise. If the folder
     * is missing and can be made, the file is created. If it cannot be made, the file is still
     * created when absent. True is returned unchanged only when the folder is missing, cannot be
     * made and the file already exists.
     */
    private boolean checkPath(){
      //check existance of path and file
        if(dir.exists()){
            if(file.exists()){
                return load();
            }
            else{
                return createFile();
            }
        }
        else if(createFolder()){
            return createFile();
        }
        else if(!file.exists()){
            return createFile();
        }
        return true;
    }

    /**
     * mkdir creates only the last folder level, so this fails when a parent folder is missing.
     */
    private boolean createFolder(){
        if(dir.mkdir()){
            return true;
        }
        else{
            setLastErrorMessage("ProductDatabase->Can't create folder");
        }
        return false;
    }

    /**
     * createNewFile returns false when the file already exists, and this method then returns false
     * without writing. On success the current list is saved at once, giving the file a valid empty
     * root element when the list is empty.
     */
    private boolean createFile(){
    	try{
            if (file.createNewFile()){
                return(save());
            }
        } 
        catch (IOException e) {
        	setLastErrorMessage("ProductDatabase->createFile: " + e.getMessage());
            return false;
        }
		return false;
    }

    private void setLastErrorMessage(String pMessage){
        lastErrorMessage = pMessage;
    }

    public String getLastErrorMessage(){
        return lastErrorMessage;
    }

    private void setFileAccessible(Boolean pyes){
        accessible = pyes;
    }

    public boolean getFileAccessible(){
        return accessible;
    }

    public int size(){
        return productList.size();
    }

    /**
     * Names that are empty or already present (exact, case-sensitive match) are ignored; a new
     * entry gets the Product defaults.
     */
    public void addProduct(String aName) {
        //check validity
        if(!productNameValid(aName))
            return;
        //check existence of this name in list
        if(!this.exists(aName))
            productList.add(new Product(aName));
    }

    /**
     * Unlike the name-only overload, this replaces an existing entry: the first product with the
     * same exact name is removed and the given object is appended.
     */
    public void addProduct(Product pProduct){
        //check validity
        if(!productNameValid(pProduct.getName()))
            return;
        //remove exising product to avoid duplicates
        delete(pProduct.getName());
        //add product
        productList.add(pProduct);
    }

    /**
     * Old names are matched case-insensitively and every match is renamed, so "milk" renames both
     * "Milk" and "MILK".
     */
    public void renameProduct(String sOldName, String sNewName){
        String compareName = sOldName.toLowerCase(Locale.getDefault());
        for(int x = 0; x < productList.size(); x++){
            if(compareName.equals(productList.get(x).getName().toLowerCase(Locale.getDefault()))){
                productList.get(x).setName(sNewName);
            }
        }
    }

    /**
     * The list is cleared before parsing, so any failure below leaves the database empty rather
     * than keeping the old entries.
     */
    public boolean load() {
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        //reject DTDs so that no external entities get resolved
        try {
            // Not every parser supports this feature, so the exception is ignored and parsing goes
            // on.
            dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            //feature not supported by this parser
        }
        productList.clear();
        DocumentBuilder docbuilder;
        try {
            docbuilder = dbfactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            setLastErrorMessage(e.getMessage());
            return false;
        }

        Document docContent;
        try {
            docContent = docbuilder.parse(new File(getCompleteFileName()));
        } catch (SAXException e) {
            setLastErrorMessage(e.getMessage());
            Log.e("CleverList", e.getMessage());
            return false;
        } catch (IOException e) {
            setLastErrorMessage(e.getMessage());
            Log.e("CleverList", e.getMessage());
            return false;
        }
        catch (Exception e){
        	Toast.makeText(context, "Error while loading", Toast.LENGTH_LONG).show();
        	return false;
        }

        // Collects every product element at any depth, not only the direct children of root.
        NodeList nodeList = docContent.getElementsByTagName("product");
        if(nodeList == null)
            return true;

        for (int x = 0; x < nodeList.getLength(); x++) {
            Product item = new Product();

            Node node = nodeList.item(x);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) node;
                // Entries without a name element are skipped entirely; the other fields below fall
                // back to defaults when missing or unparsable.
                try{
                    item.setName(e.getElementsByTagName("name").item(0).getTextContent());
                }
                catch(Exception ex){
                    continue;
                }
                try{
                    item.setFavorite(Boolean.valueOf(e.getElementsByTagName("isFavorite").item(0).getTextContent()));
                }
                catch (Exception ex){
                    item.setFavorite(false);
                }
                try{
                    item.setUnitOfWeight(Integer.valueOf(e.getElementsByTagName("unitOfWeight").item(0).getTextContent()));
                }
                catch(Exception ex){
                    item.setUnitOfWeight(-1);
                }
                // A missing or unparsable quantity becomes 1.0 rather than the 0 from reset;
                // negative values are stored as 0 by setQuantity.
                try{
                    item.setQuantity(Double.valueOf(e.getElementsByTagName("quantity").item(0).getTextContent()));
                }
                catch (Exception ex){
                    item.setQuantity(1.0);
                }
                try{
                    item.setCategory(e.getElementsByTagName("category").item(0).getTextContent());
                }
                catch (Exception ex){
                    item.setCategory("");
                }
            }
            // Goes through addProduct, so a later entry with the same name replaces an earlier
            // one, and an empty name is dropped.
            addProduct(item);
        }
        return true;
    }

    /**
     * Exact, case-sensitive match: "milk" does not find "Milk".
     */
    public boolean exists(String pProductName){
    	for (int x = 0; x < productList.size(); x++) {
            if (pProductName.equals(productList.get(x).getName())) {
                    return true;
            }
        }
    	return false;
    }
    
    /**
     * Returns the stored spelling of a case-insensitive match, so "milk" finds "Milk" and returns
     * "Milk"; it returns "" when nothing matches.
     */
    public String getExistingProductName(String pProductName){
        
        String productName = pProductName.toLowerCase(Locale.getDefault());
        
    	for (int x = 0; x < productList.size(); x++) {
            if (productName.equals(productList.get(x).getName().toLowerCase(Locale.getDefault()))) {
                    return productList.get(x).getName();
            }
        }
    	return "";
    }
    
    /**
     * Case-sensitive substring match on the whole name; an empty query matches every product.
     */
    public List<String> getProductsSimilarTo(String pProductName){
    	List<String> list = new ArrayList<String>();
    	for (int x = 0; x < productList.size(); x++) {
            if (productList.get(x).getName().indexOf(pProductName, 0) >= 0) {
                list.add(productList.get(x).getName());
            }
    	}
    	return list;
    }
    
    /**
     * Case-insensitive substring match: "APP" finds "Apples" and "Pineapple".
     */
    public List<String> getProductWithWordInside(String word){
    	List<String> list = new ArrayList<String>();
    	int x;
    	String compareName;
        
        String compareString = word.toLowerCase(Locale.getDefault());
        for(x = 0; x < productList.size(); x++){
            compareName = productList.get(x).getName();
            if(compareName.toLowerCase(Locale.getDefault()).contains(compareString))
                list.add(compareName);
        }

    	return list;
    }

    /**
     * Removes only the first exact, case-sensitive match and logs whether anything was removed.
     */
    public void delete(String pProductName){
        int y = -1;
        for(int x = 0; x < productList.size(); x++){
            if(productList.get(x).getName().equals(pProductName)){
                y = x;
                break;
            }
        }
        if (y >= 0){
            productList.remove(y);
            Log.d("CleverList", "product deleted: " + pProductName);
        }
        else
            Log.d("CleverList", "Didn't find " + pProductName + " for deleting");
    }

    /**
     * Sorts productList in place before writing, so the file and the live list both end up in name
     * order.
     */
    public boolean save(){
        Toast.makeText(context, "Save Product Database", Toast.LENGTH_LONG);
    	Collections.sort(productList, new CustomProductByNameComparator());
        XmlSerializer serializer = Xml.newSerializer();

        FileOutputStream fileos = null;
        try{
            // Opening the stream truncates the existing file, so a failure during writing leaves
            // it partly written.
            fileos = new FileOutputStream(file);
        }catch (FileNotFoundException e) {
            Log.e("CleverList", "can't create FileOutputStream: " +  e.getMessage());
            setLastErrorMessage("can't create FileOutputStream");
            Toast.makeText(context, "Product DB: can't create FileOutputStream", Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            // UTF-8 output with a standalone declaration; each product is written as child
            // elements under one root element.
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.startTag(null, "root");

            for (int x = 0; x < productList.size(); x++) {
                serializer.startTag(null, "product");
                    serializer.startTag(null, "name");
                        serializer.text(productList.get(x).getName());    
                    serializer.endTag(null, "name");
                    serializer.startTag(null, "category");
                        serializer.text(productList.get(x).getCategory());
                    serializer.endTag(null, "category");
                    serializer.startTag(null, "isFavorite");
                        serializer.text(String.valueOf(productList.get(x).isFavorite()));
                    serializer.endTag(null, "isFavorite");
    		        serializer.startTag(null, "quantity");
                        serializer.text(String.valueOf(productList.get(x).getQuantity()));
                    serializer.endTag(null, "quantity");
    		        serializer.startTag(null, "unitOfWeight");
    		            serializer.text(String.valueOf(productList.get(x).getUnitOfWeight()));
    		        serializer.endTag(null, "unitOfWeight");
                serializer.endTag(null, "product");
            }

            serializer.endTag(null, "root");
            serializer.endDocument();
            serializer.flush();
            fileos.close();
        } 
        catch (Exception e) {
            Log.e("CleverList", "can't parse product details: " + e.getMessage());
            Toast.makeText(context, "can't parse product details", Toast.LENGTH_LONG).show();
            setLastErrorMessage(e.getMessage());
            // The stream is closed on failure as well, so the file handle is not left open.
            try { fileos.close(); } catch (IOException e2) {}
            return false;
        }
        return true;
    }

    /**
     * Empties only the in-memory list; the file keeps its content until the next save.
     */
    public void clear(){
    	productList.clear();
    }

    /**
     * Replaces the list with 27 default products named from string resources. It does not save
     * them to the file.
     */
    public void fillDefaultProducts(){
        productList.clear();
        productList.add(new Product(context.getString(R.string.WATER)));
        productList.add(new Product(context.getString(R.string.BREAD)));
        productList.add(new Product(context.getString(R.string.BUTTER)));
        productList.add(new Product(context.getString(R.string.COLA)));
        productList.add(new Product(context.getString(R.string.SALT)));
        productList.add(new Product(context.getString(R.string.POTATOES)));
        productList.add(new Product(context.getString(R.string.EGGS)));
        productList.add(new Product(context.getString(R.string.CHEESE)));
        productList.add(new Product(context.getString(R.string.PEPPER)));
        productList.add(new Product(context.getString(R.string.COFFEE)));
        productList.add(new Product(context.getString(R.string.SOAP)));
        productList.add(new Product(context.getString(R.string.YOGHURT)));
        productList.add(new Product(context.getString(R.string.APPLES)));
        productList.add(new Product(context.getString(R.string.HONEY)));
        productList.add(new Product(context.getString(R.string.BACON)));
        productList.add(new Product(context.getString(R.string.TEA)));
        productList.add(new Product(context.getString(R.string.CARROTS)));
        productList.add(new Product(context.getString(R.string.SALAD)));
        productList.add(new Product(context.getString(R.string.BELL_PEPPER)));
        productList.add(new Product(context.getString(R.string.TOAST)));
        productList.add(new Product(context.getString(R.string.TOOTHPASTE)));
        productList.add(new Product(context.getString(R.string.FISH)));
        productList.add(new Product(context.getString(R.string.FLOUR)));
        productList.add(new Product(context.getString(R.string.OIL)));
        productList.add(new Product(context.getString(R.string.TOMATOES)));
        productList.add(new Product(context.getString(R.string.ONIONS)));
        productList.add(new Product(context.getString(R.string.LEMONS)));
    }

    /**
     * Adds every shop product name that is not already present under the same exact name; added
     * entries get default values.
     */
    public void fillMissingProductsFromShopDatabase(ShopDatabase pSDB){
        for(String s : pSDB.getAllProductNames()){
            if(this.exists(s))
                continue;
            this.addProduct(s);
        }
    }

    /**
     * Uses the first product whose name matches exactly, and returns false when there is no such
     * product.
     */
    public boolean isFavorite(String pProductName){
        for(Product product : productList){
            if(product.getName().compareTo(pProductName) == 0){
                return product.isFavorite();
            }
        }
        return false;
    }

    /**
     * Sets the favourite flag, quantity and unit of weight on the first exact match only. Nothing
     * changes if the name is not found.
     */
    public void markFavorite(String pProductName, double pQuantity, int pUnitOfWeight){
        for(Product product : productList){
            if(product.getName().compareTo(pProductName) == 0) {
                product.setFavorite(true);
                product.setQuantity(pQuantity);
                product.setUnitOfWeight(pUnitOfWeight);
                break;
            }
        }
    }

    /**
     * Clears the favourite and puts quantity and unit of weight back to their reset values, 0 and
     * -1.
     */
    public void unmarkFavorite(String pProductName){
        for(Product product : productList){
            if(product.getName().compareTo(pProductName) == 0) {
                product.setFavorite(false);
                product.setQuantity(0);
                product.setUnitOfWeight(-1);
                break;
            }
        }
    }

    /**
     * Returns the live object, so changes to it affect the database; it returns null when no name
     * matches exactly.
     */
    public Product getProduct(String pProductName){
        for(Product product : productList){
            if(product.getName().compareTo(pProductName) == 0) {
                return product;
            }
        }
        return null;
    }

    /**
     * Only the empty string is rejected.
     */
    private boolean productNameValid(String pProductName){
        if(!"".equals(pProductName))
            return true;
        return false;
    }
}
