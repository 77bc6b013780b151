package de.selletro.CleverList;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
