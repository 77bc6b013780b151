/*
 * Checks when the rating prompt opens and what each of its buttons stores. ratingPromptOnStart
 * writes the start counter into the CleverListSettings preferences, starts the main activity and
 * searches the activities it started for RatingActivity. With 14 earlier starts no prompt opens;
 * with 15, and the setting at RATE_LATER, one does.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.selletro.CleverList_RatingActivity.RatingActivity;
import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	@Test
	public void ratingPromptOpensOnPickedStartsAndEachAnswerStoresItsSetting() {
		CleverListSettings settings = new CleverListSettings(RuntimeEnvironment.getApplication());
		int[] buttons = {R.id.buttonRateLater, R.id.buttonRateNow, R.id.buttonRateNever};
		int[] stored = {settings.RATE_LATER, settings.RATED_ALREADY, settings.RATE_NEVER};
		assertNull(ratingPromptOnStart(14));
		for (int i = 0; i < buttons.length; i++) {
			// Resets the setting to RATE_LATER before each round so the prompt opens again at 15
			// earlier starts.
			settings.setRatingSetting(settings.RATE_LATER);
			RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, ratingPromptOnStart(15)).setup().get();
			rating.findViewById(buttons[i]).performClick();
			assertEquals(stored[i], settings.getRatingSetting());
			// Only Later keeps the prompt coming back; after Now or Never, a start with 15 earlier
			// starts opens no prompt.
			assertEquals(stored[i] == settings.RATE_LATER, ratingPromptOnStart(15) != null);
		}
	}

	/** Starts the app after this many earlier starts and returns the rating prompt it opened, or null. */
	private static Intent ratingPromptOnStart(int earlierStarts) {
		RuntimeEnvironment.getApplication().getSharedPreferences("CleverListSettings", Context.MODE_PRIVATE)
				.edit().putInt("startCounter", earlierStarts).commit();
		CleverListActivity activity = AppDriver.start().get();
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			// Started intents with no component are skipped before their class name is compared.
			if (started.getComponent() != null && started.getComponent().getClassName().equals(RatingActivity.class.getName()))
				return started;
		}
		return null;
	}
}
