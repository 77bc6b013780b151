/*
 * Logging is switched on and off by typing the commands "enable logging" and "disable logging" as
 * a new shop name in the shop manager. While logging is enabled, lines are appended to
 * CleverList.log in the application folder. Each line is a timestamp, a tab and the message,
 * followed by a newline.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.selletro.logging.LogFile;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

	@Test
	public void enableLoggingAppendsTheAppsLinesToTheLogFileUntilDisabled() throws Exception {
		CleverListActivity activity = AppDriver.start().get();
		File log = new File(new CleverListSettings(activity).getApplicationFolder(), "CleverList.log");
		command(activity, "enable logging");
		AppDriver.open(activity, 5);
		String lines = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// Only the first line is matched exactly. The (?s) flag lets .* span any further lines.
		assertTrue(lines.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\tFragmentSettings onCreateView\\(\\)\n(?s).*"));

		command(activity, "disable logging");
		// The file length after disabling is the baseline. Opening the settings screen again must
		// not make the file any longer.
		long length = log.length();
		AppDriver.open(activity, 5);
		assertEquals(length, log.length());
	}

	@Test
	public void theFirstEntryCreatesTheMissingDataFolder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CleverListSettings settings = new CleverListSettings(context);
		File folder = new File(context.getExternalFilesDir(null), "CleverList");
		// Points the settings at a folder that does not exist yet, so the first append must create
		// it before writing the line.
		settings.setApplicationFolder(folder.getPath());
		settings.setLoggingEnabled(true);
		LogFile.append(context, "first");
		assertTrue(new String(Files.readAllBytes(new File(folder, "CleverList.log").toPath()), "UTF-8").endsWith("\tfirst\n"));
	}

	/** Types a command into the shop manager's new-shop field and taps add. */
	private static void command(CleverListActivity activity, String command) {
		AppDriver.open(activity, 3);
		FragmentShopManager shops = (FragmentShopManager) activity.getFragmentManager()
				.findFragmentById(de.selletro.CleverList_free.R.id.container);
		shops.editTextNewShopName.setText(command);
		shops.buttonAddShop.performClick();
	}
}
