/*
 * Runs the shopping-list manager (drawer entry 2) through add, rename, select and delete. Adding
 * and renaming go through EditShoppingListActivity, which is built on its own from the started
 * intent. giveBack hands its result back to the main activity and idles the looper before rows are
 * read. rows reads each row as its name plus its size text, and assertList checks the list
 * screen's title and products to tell which list is current.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.selletro.CleverList_EditShoppingListActivity.EditShoppingListActivity;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;

@RunWith(RobolectricTestRunner.class)
public class ListManagerTest {

	@Test
	public void listsAreAddedRenamedSelectedAndDeleted() {
		CleverListActivity activity = AppDriver.start().get();
		((CleverListApplication) activity.getApplication()).getGlobalShoppingList().addProduct("Bread");
		String myList = activity.getString(R.string.my_list);
		AppDriver.open(activity, 2);
		// A single row is expected: the default list, whose size text counts the one Bread added
		// through the global shopping list.
		assertEquals(Arrays.asList(myList + " (1)"), rows(activity));

		// add: an empty or existing name is refused, a new one is added and becomes the current list
		activity.findViewById(R.id.buttonAddShoppingList).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		EditShoppingListActivity edit = Robolectric.buildActivity(EditShoppingListActivity.class, request).setup().get();
		type(edit, "");
		assertEquals(activity.getString(R.string.name_should_not_be_empty), ShadowToast.getTextOfLatestToast());
		// The existing name wrapped in spaces is still refused as existing, so the name is trimmed
		// before the check.
		type(edit, " " + myList + " ");
		assertEquals(activity.getString(R.string.list_already_exists), ShadowToast.getTextOfLatestToast());
		// A refused name keeps the edit screen open, so the same instance takes the next attempt.
		assertFalse(edit.isFinishing());
		type(edit, "Party");
		giveBack(activity, request, edit);
		assertEquals(Arrays.asList(myList + " (1)", "Party (0)"), rows(activity));
		ListView lists = (ListView) activity.findViewById(R.id.listViewShoppingLists);
		// The row view built for the current list (Party) is passed in as the view to reuse for
		// row 0. Its radio button must come back unchecked, so the adapter sets the check state on
		// reused views instead of keeping the old one.
		View current = lists.getAdapter().getView(1, null, lists);
		View reused = lists.getAdapter().getView(0, current, lists);
		assertFalse(((RadioButton) reused.findViewById(R.id.RadioListEnabled)).isChecked());

		activity.findViewById(R.id.buttonEditShoppingList).performClick();
		request = shadowOf(activity).getNextStartedActivity();
		edit = Robolectric.buildActivity(EditShoppingListActivity.class, request).setup().get();
		type(edit, "Garden");
		giveBack(activity, request, edit);
		assertEquals(Arrays.asList(myList + " (1)", "Garden (0)"), rows(activity));
		assertList(activity, "Garden");

		// Tapping row 0 makes the default list current again, after which the list screen shows
		// its title and Bread.
		AppDriver.open(activity, 2);
		((ListView) activity.findViewById(R.id.listViewShoppingLists)).performItemClick(null, 0, 0);
		assertList(activity, myList, "Bread");

		AppDriver.open(activity, 2);
		activity.findViewById(R.id.buttonDeleteShoppingList).performClick();
		// Delete acts on the current list, which is the default list after the tap above. It is
		// removed from the global shopping list as well, and Garden becomes current.
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Garden (0)"), rows(activity));
		assertList(activity, "Garden");
		assertFalse(((CleverListApplication) activity.getApplication()).getGlobalShoppingList().existsShoppingName(myList));
	}

	/**
	 * Fills the name field and taps OK. A refused name shows a toast and the screen stays open for
	 * another try.
	 */
	private static void type(EditShoppingListActivity edit, String name) {
		((EditText) edit.findViewById(R.id.EditTextShoppingListName)).setText(name);
		edit.findViewById(R.id.OkShoppingList).performClick();
	}

	/**
	 * Requires the edit screen to be finishing, then passes its result code and intent to the main
	 * activity as the answer to request. It idles the looper so the list manager redraws before
	 * the next check.
	 */
	private static void giveBack(CleverListActivity activity, Intent request, EditShoppingListActivity edit) {
		assertTrue(edit.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppDriver.idle();
	}

	/** Opens the list screen and checks its title and products. */
	private static void assertList(CleverListActivity activity, String name, String... products) {
		AppDriver.open(activity, 0);
		assertEquals(activity.getString(R.string.LIST) + " - " + name, activity.getTitle().toString());
		ListView list = (ListView) activity.findViewById(R.id.listViewShopping);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(((Product) list.getItemAtPosition(i)).getName());
		assertEquals(Arrays.asList(products), shown);
	}

	/**
	 * Builds each row through the adapter with no view to reuse and joins the name and size texts
	 * with a space, giving for example "Party (0)".
	 */
	private static List<String> rows(CleverListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewShoppingLists);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.ListViewItemShoppingListName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.ListViewItemShoppingListSize)).getText());
		}
		return rows;
	}
}
