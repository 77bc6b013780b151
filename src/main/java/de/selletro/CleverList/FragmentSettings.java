/*
 * Edits the app's user preferences on one settings screen. onCreateView inflates the layout, loads
 * stored values into the controls through initializeFragment, then wires the listeners, and
 * onPause writes every control back through save, so one CleverListSettings instance is both the
 * source and the sink. A shared click rule keeps price learning dependent on quantity entry, the
 * sync checkbox persists and acts at once, and a seek bar picks a font size shown as a percentage.
 */
package de.selletro.CleverList;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.selletro.CleverList_SharingSettingsActivity.SharingSettingsActivity;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.logging.LogFile;

@SuppressWarnings("deprecation") public class FragmentSettings extends Fragment {

	private View rootView;
	/**
	 * Bound in onCreateView; the click rule, save and initializeFragment all read these, so none
	 * of them may run before the view is created.
	 */
	private CheckBox checkBoxQuantityEnabled, checkBoxDisableAutorotation, checkBoxVoiceRecognition, checkBoxLearnPrices,
	        checkBoxSync, checkBoxEnableScreenDimmer;
	private Button buttonSharingSettings;
	private CleverListSettings cleverListSettings;
	private SeekBar seekBarFontSize;
	private TextView textViewFontSize, textViewDataDirectory, textViewDataDirectoryDescription;

	public static FragmentSettings newInstance(int position) {
		FragmentSettings menuFragment = new FragmentSettings();
		Bundle bundle = new Bundle();
		menuFragment.setArguments(bundle);
		return menuFragment;
	}

	/**
	 * Shared by several checkboxes so the same rule runs whatever was clicked: if learn prices is
	 * checked while quantity is not, quantity is re-checked and a toast explains why. For example,
	 * unchecking quantity while learn prices is on snaps quantity back on.
	 */
	class CheckBoxClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkBoxLearnPrices.isChecked() && !checkBoxQuantityEnabled.isChecked()) {
				Toast.makeText(rootView.getContext(), getString(R.string.quantity_needed), Toast.LENGTH_LONG).show();
				checkBoxQuantityEnabled.setChecked(true);
			}
		}
	}

	/**
	 * Opens the sharing settings activity with startActivity, so no result comes back to this
	 * fragment.
	 */
	class ButtonSharingSettingsClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(rootView.getContext(), SharingSettingsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.fragmentsettings, container, false);

		LogFile.append(getActivity(), "FragmentSettings onCreateView()");
		cleverListSettings = new CleverListSettings(rootView.getContext());

		checkBoxQuantityEnabled = (CheckBox) rootView.findViewById(R.id.checkBoxQuantityEnabled);
		checkBoxDisableAutorotation = (CheckBox) rootView.findViewById(R.id.checkBoxDisableAutorotation);
		checkBoxVoiceRecognition = (CheckBox) rootView.findViewById(R.id.checkBoxVoiceRecognition);
		checkBoxLearnPrices = (CheckBox) rootView.findViewById(R.id.checkBoxLearnPrices);
		checkBoxSync = (CheckBox) rootView.findViewById(R.id.checkBoxLiveSync);
		checkBoxEnableScreenDimmer = (CheckBox) rootView.findViewById(R.id.checkBoxEnableScreenDimmer);
		seekBarFontSize = (SeekBar) rootView.findViewById(R.id.seekBarFontSize);
		textViewFontSize = (TextView) rootView.findViewById(R.id.textViewFontSize);

		textViewDataDirectory = (TextView) rootView.findViewById(R.id.textViewDataDirectory);
		textViewDataDirectoryDescription = (TextView) rootView.findViewById(R.id.textViewDataDirectoryDescription);

		// The data directory path is shown only in my-phone mode; otherwise both the path and its
		// label are hidden.
		if (cleverListSettings.isMyPhone()) {
			textViewDataDirectory.setText(cleverListSettings.getApplicationFolder());
		} else {
			textViewDataDirectory.setVisibility(View.GONE);
			textViewDataDirectoryDescription.setVisibility(View.GONE);
		}

		// Stored values are loaded before the listeners below are attached, so checking the sync
		// box here does not fire its change listener and queue products again.
		initializeFragment();

		checkBoxQuantityEnabled.setOnClickListener(new CheckBoxClicker());
		checkBoxDisableAutorotation.setOnClickListener(new CheckBoxClicker());
		checkBoxVoiceRecognition.setOnClickListener(new CheckBoxClicker());
		checkBoxLearnPrices.setOnClickListener(new CheckBoxClicker());

		// Unlike the other checkboxes, sync is persisted as soon as it changes: turning it on
		// queues every product of the global shopping list into the global job batch, turning it
		// off empties that batch.
		checkBoxSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cleverListSettings.setServerSync(isChecked);
				if (isChecked) {
					((CleverListApplication) getActivity().getApplication()).getGlobalJobBatch()
					        .addAllProductsFromShoppingListToSql(
					                ((CleverListApplication) getActivity().getApplication()).getGlobalShoppingList());
				} else {
					((CleverListApplication) getActivity().getApplication()).getGlobalJobBatch().clean();
				}
			}
		});

		buttonSharingSettings = (Button) rootView.findViewById(R.id.buttonSharingSettings);
		buttonSharingSettings.setOnClickListener(new ButtonSharingSettingsClicker());

		checkBoxEnableScreenDimmer.setOnClickListener(new CheckBoxClicker());

		seekBarFontSize.setMax(10);
		seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int stepSize = 1;

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With stepSize 1 the snapped value equals progress, e.g. 4 / 1 = 4, times 1 = 4,
				// so the same value is set and the label is refreshed.
				seekBar.setProgress(Math.round((progress / stepSize)) * stepSize);
				setTextViewFontSizeText();
			}
		});
		// Sets the label for the seek bar's current progress; if the stored size restored below
		// differs, setProgress fires the listener, which updates the label again.
		setTextViewFontSizeText();

		// Autorotation is forced on and hidden, so the user cannot change it and save stores it as
		// checked.
		checkBoxDisableAutorotation.setChecked(true);
		checkBoxDisableAutorotation.setVisibility(View.GONE);
		seekBarFontSize.setProgress(cleverListSettings.getFontSize());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each pause writes the current control states back, so leaving the screen commits the
	 * settings; sync is written here as well, repeating what its listener already stored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		save();
	}

	/**
	 * Progress 0 shows the normal-size text; otherwise the label is the font size string plus 100
	 * + progress × 10 percent, e.g. progress 3 gives 130 % and the maximum of 10 gives 200 %.
	 */
	private void setTextViewFontSizeText() {
		if (seekBarFontSize.getProgress() == 0) {
			textViewFontSize.setText(getString(R.string.Font_Size_normal));
		} else {
			textViewFontSize.setText(getString(R.string.Font_Size) + " - "
			        + (100 + (seekBarFontSize.getProgress() * 10)) + " %");
		}
	}

	/**
	 * Copies each control's state into cleverListSettings and logs most of them; font size is
	 * stored as the raw progress step from 0 to 10, not as the percentage.
	 */
	public void save() {
		LogFile.append(getActivity(), "FragmentSettings save()");
		cleverListSettings.setQuantityEnabled(checkBoxQuantityEnabled.isChecked());
		LogFile.append(getActivity(), "   >>>> isQuantityEnable: " + checkBoxQuantityEnabled.isChecked());
		cleverListSettings.setVoiceRecognitionEnabled(checkBoxVoiceRecognition.isChecked());
		LogFile.append(getActivity(), "   >>>> isVoiceRecognitionEnabled: " + checkBoxVoiceRecognition.isChecked());
		cleverListSettings.setLearnPrices(checkBoxLearnPrices.isChecked());
		LogFile.append(getActivity(), "   >>>> cisLearnPricess: " + checkBoxLearnPrices.isChecked());
		cleverListSettings.setServerSync(checkBoxSync.isChecked());
		LogFile.append(getActivity(), "   >>>> isServerSyn: " + checkBoxSync.isChecked());
		cleverListSettings.setFontSize(seekBarFontSize.getProgress());
		cleverListSettings.setDisableAutorotation(checkBoxDisableAutorotation.isChecked());
		cleverListSettings.setScreenDimmer(checkBoxEnableScreenDimmer.isChecked());
		LogFile.append(getActivity(), "   >>>> isScreenDimmerEnabled: " + checkBoxEnableScreenDimmer.isChecked());
	}

	/**
	 * Loads five checkboxes from the stored settings; font size and autorotation are set
	 * separately in onCreateView.
	 */
	public void initializeFragment() {
		LogFile.append(getActivity(), "FragmentSettings initializeFragment()");
		checkBoxQuantityEnabled.setChecked(cleverListSettings.isQuantityEnabled());
		LogFile.append(getActivity(), "   ---> isQuantityEnabled: " + cleverListSettings.isQuantityEnabled());
		checkBoxVoiceRecognition.setChecked(cleverListSettings.isVoiceRecognitionEnabled());
		LogFile.append(getActivity(), "   ---> isVoiceRecognitionEnabled: " + cleverListSettings.isVoiceRecognitionEnabled());
		checkBoxLearnPrices.setChecked(cleverListSettings.isLearnPrices());
		LogFile.append(getActivity(), "   ---> isLearnPrices: " + cleverListSettings.isLearnPrices());
		checkBoxSync.setChecked(cleverListSettings.isServerSync());
		LogFile.append(getActivity(), "   ---> isServerSync: " + cleverListSettings.isServerSync());
		checkBoxEnableScreenDimmer.setChecked(cleverListSettings.isScreenDimmerEnabled());
		LogFile.append(getActivity(), "   ---> isScreenDimmerEnabled: " + cleverListSettings.isScreenDimmerEnabled());
	}
}
