package de.selletro.ShopDatabase;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import de.selletro.Product.Product;
import de.selletro.Shop.Shop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the shops, each with its products in learned order, in memory and mirrors them to one XML
 * file as root/shop/shopName+product(name, position, price, weightPrice). Every change rewrites
 * the whole file. A product's position is its index in its shop. Names are matched exactly.
 */
public class ShopDatabase {
	private static final int DATABASE_VERSION = 1;
	private String xmlFolder;
	private String xmlFileName;
	private String completeFileName;
	private Boolean accessible;
	private List<Shop> shopList = new ArrayList<Shop>();
	File dir;
	File file;

	public ShopDatabase(Context c, String xmlFolder, String xmlFileName) {
		this.xmlFolder = xmlFolder + "/";
		this.xmlFileName = xmlFileName;
		this.completeFileName = xmlFolder + "/" + xmlFileName;
		this.dir = new File(this.xmlFolder);
		this.file = new File(this.completeFileName);
		this.accessible = checkPath();
	}

	/**
	 * Loads an existing file, otherwise creates the folder if needed and an empty file.
	 */
	private boolean checkPath() {
		if (file.exists())
			return load();
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		try {
			return file.createNewFile() && save();
		} catch (IOException e) {
			return false;
		}
	}

	public boolean getFileAccessible() {
		return accessible;
	}

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	/**
	 * Replaces the shops in memory by those in the file. A failed load leaves the list empty.
	 */
	public boolean load() {
		shopList.clear();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			//feature not supported by this parser
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			NodeList shopNodes = doc.getElementsByTagName("shop");
			for (int i = 0; i < shopNodes.getLength(); i++) {
				Element shopElement = (Element) shopNodes.item(i);
				Shop shop = new Shop();
				shop.setShopName(shopElement.getElementsByTagName("shopName").item(0).getTextContent());
				NodeList productNodes = shopElement.getElementsByTagName("product");
				for (int j = 0; j < productNodes.getLength(); j++) {
					Element e = (Element) productNodes.item(j);
					Product p = new Product(e.getElementsByTagName("name").item(0).getTextContent());
					p.setPosition(Integer.valueOf(e.getElementsByTagName("position").item(0).getTextContent()));
					p.setPrice(Double.valueOf(e.getElementsByTagName("price").item(0).getTextContent()), false);
					p.setPrice(Double.valueOf(e.getElementsByTagName("weightPrice").item(0).getTextContent()), true);
					shop.getProductList().add(p);
				}
				shopList.add(shop);
			}
		} catch (Exception e) {
			// SAXException and IOException for an unreadable file, other exceptions for a
			// missing or unparsable element.
			Log.e("CleverList", "can't load shop database: " + e.getMessage());
			shopList.clear();
			return false;
		}
		return true;
	}

	private boolean save() {
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("CleverList", "Shop DB: can't create FileOutputStream: " + e.getMessage());
			return false;
		}
		try {
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument(null, true);
			serializer.startTag(null, "root");
			for (Shop shop : shopList) {
				serializer.startTag(null, "shop");
				serializer.startTag(null, "shopName");
				serializer.text(shop.getShopName());
				serializer.endTag(null, "shopName");
				for (Product p : shop.getProductList()) {
					serializer.startTag(null, "product");
					serializer.startTag(null, "name");
					serializer.text(p.getName());
					serializer.endTag(null, "name");
					serializer.startTag(null, "position");
					serializer.text(String.valueOf(p.getPosition()));
					serializer.endTag(null, "position");
					serializer.startTag(null, "price");
					serializer.text(String.valueOf(p.getPrice(false)));
					serializer.endTag(null, "price");
					serializer.startTag(null, "weightPrice");
					serializer.text(String.valueOf(p.getPrice(true)));
					serializer.endTag(null, "weightPrice");
					serializer.endTag(null, "product");
				}
				serializer.endTag(null, "shop");
			}
			serializer.endTag(null, "root");
			serializer.endDocument();
			serializer.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			Log.e("CleverList", "can't write shop database: " + e.getMessage());
			return false;
		}
	}

	private Shop getShop(String shopName) {
		for (Shop shop : shopList) {
			if (shop.getShopName().equals(shopName))
				return shop;
		}
		return null;
	}

	private void renumber(List<Product> productList) {
		for (int i = 0; i < productList.size(); i++)
			productList.get(i).setPosition(i);
	}

	/**
	 * Returns a new list, so callers may sort or extend it.
	 */
	public List<String> getShopNameList() {
		List<String> names = new ArrayList<String>();
		for (Shop shop : shopList)
			names.add(shop.getShopName());
		return names;
	}

	/**
	 * Returns the live list of shops.
	 */
	public List<Shop> getCompleteShopList() {
		return shopList;
	}

	public boolean shopExists(String shopName) {
		return getShop(shopName) != null;
	}

	public int size() {
		return shopList.size();
	}

	public void addShop(String shopName) {
		if (shopExists(shopName))
			return;
		Shop shop = new Shop();
		shop.setShopName(shopName);
		shopList.add(shop);
		save();
	}

	public void deleteShop(String shopName) {
		shopList.remove(getShop(shopName));
		save();
	}

	public void renameShop(String oldName, String newName) {
		Shop shop = getShop(oldName);
		if (shop != null) {
			shop.setShopName(newName);
			save();
		}
	}

	public void clear() {
		shopList.clear();
		save();
	}

	/**
	 * Stores a copy (name, position and both prices) of the product in the shop, creating the shop
	 * if needed. A product of that name is replaced. The copy goes to the product's position, or
	 * last for -1 or a position past the end; then all positions are renumbered and the final
	 * position is written back into the given product.
	 */
	public void addProduct(String shopName, Product product) {
		Shop shop = getShop(shopName);
		if (shop == null) {
			shop = new Shop();
			shop.setShopName(shopName);
			shopList.add(shop);
		}
		List<Product> productList = shop.getProductList();
		Product old = getProduct(shopName, product.getName());
		if (old != null)
			productList.remove(old);
		Product p = new Product(product.getName());
		p.setPrice(product.getPrice(false), false);
		p.setPrice(product.getPrice(true), true);
		int position = product.getPosition();
		if (position < 0 || position >= productList.size())
			productList.add(p);
		else
			productList.add(position, p);
		renumber(productList);
		product.setPosition(p.getPosition());
		save();
	}

	/**
	 * Returns the stored product itself, or null when the shop or product is unknown.
	 */
	public Product getProduct(String shopName, String productName) {
		Shop shop = getShop(shopName);
		if (shop == null)
			return null;
		for (Product p : shop.getProductList()) {
			if (p.getName().equals(productName))
				return p;
		}
		return null;
	}

	public int getPositionId(String shopName, String productName) {
		Shop shop = getShop(shopName);
		Product p = getProduct(shopName, productName);
		if (p == null)
			return -1;
		return shop.getProductList().indexOf(p);
	}

	public boolean isLearned(String shopName, String productName) {
		return getPositionId(shopName, productName) > -1;
	}

	public boolean productExists(String shopName, String productName) {
		return getProduct(shopName, productName) != null;
	}

	/**
	 * Only changes a product already stored in that shop.
	 */
	public void setProductPrice(String shopName, String productName, double price, boolean forWeight) {
		Product p = getProduct(shopName, productName);
		if (p != null) {
			p.setPrice(price, forWeight);
			save();
		}
	}

	public double getPrice(String shopName, String productName, boolean forWeight) {
		Product p = getProduct(shopName, productName);
		if (p == null)
			return 0;
		return p.getPrice(forWeight);
	}

	/**
	 * Mean of the product's price over the shops where it is above 0, or 0 if there is none.
	 */
	public double getAveragePrice(String productName, boolean forWeight) {
		double sum = 0;
		int count = 0;
		for (Shop shop : shopList) {
			double price = getPrice(shop.getShopName(), productName, forWeight);
			if (price > 0) {
				sum += price;
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}

	public void renameProduct(String oldName, String newName) {
		for (Shop shop : shopList) {
			for (Product p : shop.getProductList()) {
				if (p.getName().equals(oldName))
					p.setName(newName);
			}
		}
		save();
	}

	public void deleteProductFromAllShops(String productName) {
		for (Shop shop : shopList) {
			Product p = getProduct(shop.getShopName(), productName);
			if (p != null) {
				shop.getProductList().remove(p);
				renumber(shop.getProductList());
			}
		}
		save();
	}

	/**
	 * The product names of one shop in learned order, as a new list; empty for an unknown shop.
	 */
	public List<String> getProductNameList(String shopName) {
		List<String> names = new ArrayList<String>();
		for (Product p : getProductList(shopName))
			names.add(p.getName());
		return names;
	}

	/**
	 * The live product list of one shop in learned order; a new empty list for an unknown shop.
	 */
	public List<Product> getProductList(String shopName) {
		Shop shop = getShop(shopName);
		if (shop == null)
			return new ArrayList<Product>();
		return shop.getProductList();
	}

	/**
	 * Every product name of every shop, each once.
	 */
	public List<String> getAllProductNames() {
		List<String> names = new ArrayList<String>();
		for (Shop shop : shopList) {
			for (Product p : shop.getProductList()) {
				if (!names.contains(p.getName()))
					names.add(p.getName());
			}
		}
		return names;
	}

	/**
	 * True when in every shop each position equals its index and no name occurs twice.
	 */
	public boolean isDatabaseOk() {
		for (Shop shop : shopList) {
			List<String> names = new ArrayList<String>();
			List<Product> productList = shop.getProductList();
			for (int i = 0; i < productList.size(); i++) {
				if (productList.get(i).getPosition() != i || names.contains(productList.get(i).getName()))
					return false;
				names.add(productList.get(i).getName());
			}
		}
		return true;
	}
}
