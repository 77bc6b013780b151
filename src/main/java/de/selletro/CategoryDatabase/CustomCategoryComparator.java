/*
 * Orders categories by their names using String.compareTo, so sorting is case-sensitive and
 * lexicographic.
 */
package de.selletro.CategoryDatabase;

import java.util.Comparator;

public class CustomCategoryComparator implements Comparator<Category> {

	@Override
	public int compare(Category category, Category otherCategory) {
		return category.getName().compareTo(otherCategory.getName());
	}

}
