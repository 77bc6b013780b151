package de.selletro.ShoppingList;

import de.selletro.Product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Name, connected shop and products of one shopping list.
 */
public class ShoppingListBasicData {
	private String shoppingListName = "";
	private String connectedShop = "";
	private List<Product> productList = new ArrayList<Product>();

	public String getShoppingListName() {
		return shoppingListName;
	}

	public void setShoppingListName(String shoppingListName) {
		this.shoppingListName = shoppingListName;
	}

	public String getConnectedShop() {
		return connectedShop;
	}

	public void setConnectedShop(String connectedShop) {
		this.connectedShop = connectedShop;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	public void addProduct(Product p) {
		productList.add(p);
	}

	public int size() {
		return productList.size();
	}

	/**
	 * A new object with the same name and shop; the product list is shared, not copied.
	 */
	public ShoppingListBasicData getShoppingListBasicData() {
		ShoppingListBasicData data = new ShoppingListBasicData();
		data.setShoppingListName(shoppingListName);
		data.setConnectedShop(connectedShop);
		data.setProductList(productList);
		return data;
	}
}
