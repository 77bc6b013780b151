/*
 * Holds a category name and colour code, both empty until set; only the name has a setter.
 */
package de.selletro.CategoryDatabase;

public class Category {
	private String name = "";
	private String colorCode = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColorCode() {
		return colorCode;
	}
}
