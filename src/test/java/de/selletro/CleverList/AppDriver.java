package de.selletro.CleverList;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;

/** Drives the app as a person does: starts it from the launcher, opens drawer screens, answers dialogs. */
public final class AppDriver {

	private AppDriver() {
	}

	public static ActivityController<CleverListActivity> start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.selletro.CleverList_free");
		return Robolectric.buildActivity(CleverListActivity.class, launch).setup();
	}

	/** Opens the drawer, taps the entry at this position (0 list ... 7 help) and lets the drawer close. */
	public static void open(CleverListActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		((DrawerLayout) activity.findViewById(R.id.linearLayoutMain)).openDrawer(drawer);
		settle(activity);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		settle(activity);
	}

	/** Robolectric moves a DrawerLayout only while it is drawn: draws the window every 16 ms for a second. */
	private static void settle(CleverListActivity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Clicks a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog shown last. */
	public static void answerDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Long-presses a row of the list and picks the context menu entry with this id. */
	public static void contextMenu(ListView list, int position, int itemId) {
		idle();
		assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).showContextMenu());
		ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			if (((MenuItem) entries.getItemAtPosition(i)).getItemId() == itemId) {
				entries.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no menu entry " + itemId);
	}

	/** Types into the text field of the dialog shown last and answers it with OK. */
	public static void typeInDialog(String text) {
		idle();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the rows a list or spinner holds: a product's name, else the row's text. */
	public static List<String> names(AdapterView<?> list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		return names(items);
	}

	public static List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items)
			names.add(item instanceof Product ? ((Product) item).getName() : item.toString());
		return names;
	}
}
