package de.selletro.CleverList;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.selletro.CleverList_free.R;

/** Drives the app as a person does: starts it from the launcher, opens drawer screens, answers dialogs. */
public final class AppDriver {

	private AppDriver() {
	}

	public static ActivityController<CleverListActivity> start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.selletro.CleverList_free");
		return Robolectric.buildActivity(CleverListActivity.class, launch).setup();
	}

	/** Taps the drawer entry at this position (0 list ... 7 help). */
	public static void open(CleverListActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		idle();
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
}
