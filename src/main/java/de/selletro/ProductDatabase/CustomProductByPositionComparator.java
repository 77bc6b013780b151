/*
 * Orders products by ascending list position. Products with position -1 (none) go after all
 * positioned ones, and unpositioned products are ordered among themselves by case-insensitive
 * name.
 */
package de.selletro.ProductDatabase;

import de.selletro.Product.Product;

import java.util.Comparator;
import java.util.Locale;

public class CustomProductByPositionComparator implements Comparator<Product>{
    @Override
    public int compare(Product lhs, Product rhs) {
        //both without position: sort by name
    	if(rhs.getPosition() == -1 && lhs.getPosition() == -1 )
            return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
        //products without position come last
        if(rhs.getPosition() == -1)
            return -1;
        if(lhs.getPosition() == -1)
            return 1;
        // Example: positions 2 and 5 give -3, so the product at position 2 comes first.
        return lhs.getPosition() - rhs.getPosition();
    }
}
