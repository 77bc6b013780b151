/*
 * Holds a shop name, empty by default, and a product list; getProductList hands out the live list,
 * so callers' changes alter the shop directly.
 */
package de.selletro.Shop;

import de.selletro.Product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop and its products in learned order.
 */
public class Shop {
	private String shopName = "";
	private List<Product> productList = new ArrayList<Product>();

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
}
