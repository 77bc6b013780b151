/*
 * Drives the running activity through its settings screen: flips each checkbox, sets the font size
 * slider and leaves the screen. It then checks that three things agree: the stored
 * CleverListSettings, the text size of a shopping-list row, and the widgets when the screen is
 * opened again.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsAreStoredOnPauseShownAgainAndSizeTheListRows() {
		CleverListActivity activity = AppDriver.start().get();
		((CleverListApplication) activity.getApplication()).getGlobalShoppingList().addProduct("Bread");
		AppDriver.open(activity, 5);
		CheckBox quantity = (CheckBox) activity.findViewById(R.id.checkBoxQuantityEnabled);
		CheckBox learnPrices = (CheckBox) activity.findViewById(R.id.checkBoxLearnPrices);
		// Quantity starts unchecked, and turning it on must show the quantity_needed hint.
		quantity.performClick();
		assertTrue(quantity.isChecked());
		assertEquals(activity.getString(R.string.quantity_needed), ShadowToast.getTextOfLatestToast());

		// The second click on quantity turns it off again. The later assertions imply that learn
		// prices and voice recognition start checked, since a single click leaves them false.
		learnPrices.performClick();
		quantity.performClick();
		((CheckBox) activity.findViewById(R.id.checkBoxVoiceRecognition)).performClick();
		((CheckBox) activity.findViewById(R.id.checkBoxEnableScreenDimmer)).performClick();
		((SeekBar) activity.findViewById(R.id.seekBarFontSize)).setProgress(3);
		// The test switches to another section before reading CleverListSettings, so the values
		// must already be stored by the time the settings screen is left.
		AppDriver.open(activity, 0);
		CleverListSettings settings = new CleverListSettings(activity);
		assertFalse(settings.isLearnPrices() || settings.isQuantityEnabled() || settings.isVoiceRecognitionEnabled());
		assertTrue(settings.isScreenDimmerEnabled());
		assertEquals(3, settings.getFontSize());
		TextView name = (TextView) ((ListView) activity.findViewById(R.id.listViewShopping)).getAdapter()
				.getView(0, null, null).findViewById(R.id.ListViewItemProductName);
		// Progress 3 scales the 18 sp base row text by 1.3; the result is compared in pixels with
		// a 0.01 tolerance.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f * 1.3f, activity.getResources().getDisplayMetrics()),
				name.getTextSize(), 0.01f);

		// Reopening the screen must restore each widget from the stored values, and the slider
		// label must show 130 % for progress 3.
		AppDriver.open(activity, 5);
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxQuantityEnabled)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxLearnPrices)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxVoiceRecognition)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxEnableScreenDimmer)).isChecked());
		assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBarFontSize)).getProgress());
		assertEquals(activity.getString(R.string.Font_Size) + " - 130 %",
				((TextView) activity.findViewById(R.id.textViewFontSize)).getText().toString());
	}
}
