package de.selletro.ShoppingBasket;

import de.selletro.Product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles taken during the current shop visit.
 */
public class CleverListShoppingBasket {
	private List<Product> articleList = new ArrayList<Product>();

	public void addArticle(Product p) {
		articleList.add(p);
	}

	public void clear() {
		articleList.clear();
	}

	public List<Product> getArticleList() {
		return articleList;
	}

	/**
	 * quantity * unit price, or for a weight quantity * weight price, times 1000 for kg (unit 1),
	 * as ShoppingList.getTotalPrice computes it.
	 */
	public double getArticleValue(Product p) {
		double value = p.getQuantity() * p.getPrice(p.getUnitOfWeight() > -1);
		if (p.getUnitOfWeight() == 1)
			value = value * 1000;
		return value;
	}

	public double getValue() {
		double value = 0;
		for (Product p : articleList)
			value = value + getArticleValue(p);
		return value;
	}
}
