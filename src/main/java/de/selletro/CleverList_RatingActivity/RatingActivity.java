/*
 * Shows the rating layout and wires three buttons, each saving a different rating choice through
 * CleverListSettings before the screen closes itself.
 */
package de.selletro.CleverList_RatingActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;

/**
 * Asks for a rating. Each button stores the answer and closes; "rate now" also opens the app's
 * store page.
 */
public class RatingActivity extends Activity {
	private CleverListSettings cleverListSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratingactivity);
		// Created before the listeners are set, because every click handler writes through it.
		cleverListSettings = new CleverListSettings(this);

		Button buttonRateNow = (Button) findViewById(R.id.buttonRateNow);
		buttonRateNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The choice is saved before the store page is started, so it is recorded even if
				// that start does not succeed.
				cleverListSettings.setRatingSetting(cleverListSettings.RATED_ALREADY);
				// Open the app in the Play Store
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.selletro.CleverList_free"));
				startActivity(intent);
				// Closes the prompt right after handing off, so back from the store does not
				// return to it.
				finish();
			}
		});

		Button buttonRateLater = (Button) findViewById(R.id.buttonRateLater);
		buttonRateLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cleverListSettings.setRatingSetting(cleverListSettings.RATE_LATER);
				finish();
			}
		});

		Button buttonRateNever = (Button) findViewById(R.id.buttonRateNever);
		buttonRateNever.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cleverListSettings.setRatingSetting(cleverListSettings.RATE_NEVER);
				finish();
			}
		});
	}
}
