/*
 * Sets up an earlier install whose XML databases sit in a CleverList folder at the root of
 * external storage. It then starts the app and expects all three files to be moved into CleverList
 * under the app-specific external files folder, with that folder stored as the application folder.
 * The product, shop and category data must then be read from the moved files.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataFolderTest {

	@Test
	public void filesOfAnEarlierInstallAreMovedIntoTheAppFolderAndUsedFromThere() throws Exception {
		File old = new File(Environment.getExternalStorageDirectory(), "CleverList");
		old.mkdirs();
		write(new File(old, "productDatabase.xml"), "<root><product><name>Quark</name></product></root>");
		write(new File(old, "shopDatabase.xml"), "<root><shop><shopName>Aldi</shopName><product><name>Quark</name>"
				+ "<position>0</position><price>1.5</price><weightPrice>0.0</weightPrice></product></shop></root>");
		write(new File(old, "categoryDatabase.xml"), "<root><category><name>Dairy</name></category></root>");

		CleverListActivity activity = AppDriver.start().get();
		File folder = new File(new CleverListSettings(activity).getApplicationFolder());
		assertEquals(new File(activity.getExternalFilesDir(null), "CleverList"), folder);
		for (String name : new String[] {"productDatabase.xml", "shopDatabase.xml", "categoryDatabase.xml"}) {
			assertFalse(new File(old, name).exists());
			assertTrue(new File(folder, name).exists());
		}
		assertEquals("[Quark]", activity.productDatabase.getProductNameList().toString());
		// The third argument false reads the plain price rather than the weight price, matching
		// the price element 1.5 written above. A delta of 0 demands an exact match.
		assertEquals(1.5, activity.shopDatabase.getPrice("Aldi", "Quark", false), 0);
		assertEquals("[Dairy]", activity.categoryDatabase.getCategoryNameList().toString());
	}

	private static void write(File file, String xml) throws Exception {
		// Puts an XML declaration in front of each body so the file is a complete UTF-8 document.
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>" + xml).getBytes("UTF-8"));
	}
}
