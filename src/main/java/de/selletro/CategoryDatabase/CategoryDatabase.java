package de.selletro.CategoryDatabase;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the category list in memory and mirrors it to one XML file. Each change rewrites the whole
 * file as root/category/name+colorCode, sorted by name. Only name elements are read back, so
 * colour codes are not restored by load.
 */
public class CategoryDatabase {
	private String lastErrorMessage;
	private Boolean accessible;
	private String xmlFolder;
	private String xmlFileName;
	private String completeFileName;
	private List<Category> categoryList = new ArrayList<Category>();
	
	File dir;
	File file;
	/**
	 * Create a new CategoryDatabase based on an XML file
	 * @param c Application context e.g. getApplicationContext()
	 * @param xmlFolder XML folder. THIS SHOULD BE THE EXTERNAL STORAGE. e.g. /mnt/sdcard/MYFOLDER
	 * @param xmlFileName XML file name
	 */
	public CategoryDatabase(Context c, String xmlFolder, String xmlFileName) {
		this.setLastErrorMessage("");
		// The folder keeps a trailing slash, and the full name adds its own: "/mnt/sdcard/X" and
		// "c.xml" give "/mnt/sdcard/X/" and "/mnt/sdcard/X/c.xml".
		this.setXmlFolder(xmlFolder+"/");
		this.setXmlFileName(xmlFileName);
		this.setCompleteFileName(xmlFolder + "/" + xmlFileName);
		this.dir = new File(this.getXmlFolder());
		this.file = new File(this.getCompleteFileName());
		// Check if file can be accessed. if not exists create the file
		this.setFileAccessible(checkPath());
	}
	
	private void setXmlFolder(String xmlFolder) {
		this.xmlFolder = xmlFolder;
	}
	
	/**
	 * Returns the live list, not a copy. Changes made through it are not saved, and save reorders
	 * it.
	 */
	public List<Category> getCompleteCategoryList() {
		return this.categoryList;
	}
	
	public List<String> getCategoryNameList() {
		List<String>nameList = new ArrayList<String>();
		for(Category c: this.getCompleteCategoryList()) {
			nameList.add(c.getName());
		}
		return nameList;
	}
	
	public String getXmlFolder() {
		return this.xmlFolder;
	}
	
	private void setXmlFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}
	
	public String getXmlFileName() {
		return this.xmlFileName;
	}
	
	private void setCompleteFileName(String completeFileName) {
		this.completeFileName = completeFileName;
	}
	
	public String getCompleteFileName() {
		return this.completeFileName;
	}

	/**
	 * Tells whether the file could be loaded or created. An existing file in an existing folder is
	 * parsed. If mkdirs fails, an existing file counts as accessible without being loaded.
	 */
	private boolean checkPath() {
			
		if(dir.exists()) {
			if(file.exists()) {
				return load();
			} else {
				return createFile();
			}
		} else {
			if(createFolder()) {
				if(createFile()) {
					return true;
				} else {
					return false;
				}
			} else {
				if(!file.exists()) {
					return createFile();
				} else {
					return true;
				}
			}
		}
	}

	private boolean createFolder() {
		if((dir.mkdirs())) {
			return true;
		}else{
			this.setLastErrorMessage("CategoryDatabase->Can't create folder");
			return false;
		}
	}

	/**
	 * createNewFile returns false when the file already exists, and that returns false with no
	 * error message. With an empty list, save writes an empty root element.
	 */
	private boolean createFile() {
		try {
			if(file.createNewFile()) {
				return save();

			} else {
				return false;
			}
		} catch (IOException e) {
			this.setLastErrorMessage("CategoryDatabase->createFile: " + e.getMessage());
			return false;
		}
	}

	private void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}
	
	public String getLastErrorMessage() {
		return this.lastErrorMessage;
	}
	
	private void setFileAccessible(Boolean b) {
		this.accessible = b;
	}
	
	public boolean getFileAccessible() {
		return this.accessible;
	}
	
	/**
	 * Get number of categories in internal category list
	 * @return Number of categories
	 */
	public int size() {
		return this.categoryList.size();
	}
	/**
	 * Add category by name to database and save database
	 * @param category
	 */
	public void addCategory(String category) {
		Category cat = new Category();
		cat.setName(category.trim());
		this.addCategory(cat);
	}
	/**
	 * Add the Category object to database and save database
	 * @param category
	 */
	public void addCategory(Category category) {
		// Matching is exact and case-sensitive against stored names. The argument is trimmed only
		// for the comparison, not when stored. The file is saved only when something was added.
		if(!this.exists(category.getName())) {
			this.categoryList.add(category);
			save();
		}
	}
	
	/**
	 * Rename a category. If the category was not found nothing happens.
	 * @param oldName Old name
	 * @param newName New name
	 */
	public void renameCategroy(String oldName, String newName) {
		oldName = oldName.trim();
		for(int i=0;i<this.categoryList.size(); i++) {
			if(oldName.equals(this.categoryList.get(i).getName())) {
				this.categoryList.get(i).setName(newName.trim());
			}
		}
		save();		
	}
	
	/**
	 * Load categories from XML
	 * @return true if successful, false if not
	 */
	public boolean load() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		
		// Cleared before parsing, so a failed parse leaves the list empty.
		categoryList.clear();
		
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			this.setLastErrorMessage(e.getMessage());
			return false;
		}
		Document doc;
		try {
			doc = db.parse(new File(this.getCompleteFileName()));
		} catch (SAXException e2) {
			this.setLastErrorMessage(e2.getMessage());
			return false;
		} catch (IOException e2) {
			this.setLastErrorMessage(e2.getMessage());
			return false;
		}
		
		NodeList n = doc.getElementsByTagName("name");
		if(n==null) {
			return true; // this should be a /root element only so thats okay
		} else {
			for(int i = 0; i < n.getLength();i++) {
				Category c = new Category();
				c.setName(n.item(i).getTextContent());
				// Going through addCategory drops duplicate names in the file and rewrites the
				// sorted file after every added entry.
				addCategory(c);
			}
		}

		return true;
	}
	
	/**
	 * Check if the category's name exists in the category list
	 * @param category Category name
	 * @return true if exists, false if not
	 */
	public boolean exists(String category) {
		for(int i=0;i<this.categoryList.size(); i++) {
			// A null name throws NullPointerException.
			if(category.trim().equals(this.categoryList.get(i).getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 *  Delete category from database and save database.
	 * @param category
	 */
	
	public void delete(String category) {
		category = category.trim();
		for(int i=0;i<this.categoryList.size(); i++) {
			if(this.categoryList.get(i).getName().equals(category)) {
				this.categoryList.remove(i);
			}
		}
		save();
	}
	
	/**
	 *  Delete category from database and save database.
	 * @param category
	 */
	public void delete(Category category) {
		try {
			delete(category.getName());
		} catch (Exception e) {
			Log.e("CleverList", "delete category: " + e.getMessage());
		}
	}

	/**
	 * Saves the list internal category list to xml
	 * @return true if successful, false if not
	 */
	private boolean save() {
		
		// An empty list is written as well, so removed categories don't come back on the next load.
		if(this.categoryList.size() == 0) {
			Log.e("CleverList", "category list is empty -> saving an empty list");
		}
		// before saving sort list
		Collections.sort(this.categoryList, new CustomCategoryComparator());
		
		FileOutputStream fos;
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try {
			// Opening the stream truncates the file before anything is written.
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("CleverList", "Category DB: can't create FileOutputStream: " + e.getMessage());
			this.setLastErrorMessage("can't create FileOutputStream");
			return false;
		}
		try {
			xmlSerializer.setOutput(fos, "UTF-8");
			xmlSerializer.startDocument(null, true);
			xmlSerializer.startTag(null, "root");
			
			for(int i = 0; i < this.categoryList.size(); i++) {
				xmlSerializer.startTag(null, "category");
				xmlSerializer.startTag(null, "name");
				xmlSerializer.text(this.categoryList.get(i).getName());
				xmlSerializer.endTag(null, "name");
				xmlSerializer.startTag(null, "colorCode");
				xmlSerializer.text(this.categoryList.get(i).getColorCode());
				xmlSerializer.endTag(null, "colorCode");			
				xmlSerializer.endTag(null, "category");
			}
			xmlSerializer.endTag(null, "root");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			Log.e("CleverList", "can't parse category details: " + e.getMessage());
			this.setLastErrorMessage(e.getMessage());
			return false;
		}
	}
	
	public void clear() {
		this.categoryList.clear();
		this.save();
	}
}
