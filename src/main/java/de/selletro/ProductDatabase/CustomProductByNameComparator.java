/*
 * Orders products by name, ignoring case: both names are lowercased with the default locale before
 * comparing, so "apple" sorts before "Banana".
 */
package de.selletro.ProductDatabase;

import de.selletro.Product.Product;

import java.util.Comparator;
import java.util.Locale;

public class CustomProductByNameComparator implements Comparator<Product> {
    @Override
    public int compare(Product lhs, Product rhs) {
        return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
    }
}
