/*
 * Lets the user set how much of a product to add, either as a whole-number count or as a typed
 * weight, plus a comment and two checkbox flags, and hands everything back to the caller as result
 * extras. onCreate reads the incoming extras, wires the views, and uses the toggle button to
 * switch between the up/down count layout and the weight layout. The field unitOfWeight carries
 * the mode: -1 means count mode, any other value is the chosen spinner position and means weight
 * mode. Ok and the settings check both end in finishActivityAndTransferData, while Cancel finishes
 * without setting a result.
 */
package de.selletro.CleverList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.selletro.CleverList_free.R;

public class ActivityQuantity extends Activity {

	private double quantity;
	private String productName;
	private String comment;
	private CheckBox checkBoxSaveAndLearn;
	private CheckBox checkBoxMarkAsFavorite;
	private Spinner spinnerUnitOfWeight;
	private boolean saveArticle;
	private boolean markAsFavorite;
	private EditText editTextComment;
	private EditText editTextWeight;
	private boolean isInit;
	private LinearLayout linearLayoutWeight;
	private LinearLayout linearLayoutNumericUpDown;

	private ToggleButton toggleWeight;

	private Button buttonOk;

	private Button buttonCancel;

	private Button buttonUp;

	private Button buttonDown;

	private TextView textViewQuantity;

	private CleverListSettings cleverListSettings;

	private TextView textViewQuantityLabel;

	/**
	 * Last spinner position, updated even in count mode, so that switching to weight mode can
	 * adopt it as the unit.
	 */
	private int currentSpinnerPosition = 0;

	/**
	 * -1 selects count mode; any other value is a spinner index and selects weight mode.
	 */
	private int unitOfWeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cleverListSettings = new CleverListSettings(this);
		// Stays true while onCreate runs, so the toggle listener fired at the end of setup
		// prefills the weight field instead of clearing it.
		isInit = true;
		setContentView(R.layout.activityquantity);
		productName = getIntent().getStringExtra("productName");
		// A missing extra gives -1, which starts the screen in count mode.
		unitOfWeight = getIntent().getIntExtra("unitOfWeight", -1);
		comment = getIntent().getStringExtra("comment");
		setQuantity(getIntent().getDoubleExtra("quantity", 1.0d));
		saveArticle = getIntent().getBooleanExtra("saveAndLearn", true);
		markAsFavorite = getIntent().getBooleanExtra("markAsFavorite", false);

		// Ok button
		buttonOk = (Button) findViewById(R.id.buttonQuantityOk);
		// Unit of weight spinner

		spinnerUnitOfWeight = (Spinner) findViewById(R.id.spinnerUnit);
		spinnerUnitOfWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				setCurrentSpinnerPosition(position);
				// Only in weight mode does a spinner change become the unit; in count mode the
				// position is only remembered, so the mode does not flip.
				if (getUnitOfWeight() > -1) {
					setUnitOfWeight(position);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The stored unit is used directly as the spinner index.
		if (getUnitOfWeight() > -1) {
			spinnerUnitOfWeight.setSelection(getUnitOfWeight());
		}
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonUp = (Button) findViewById(R.id.buttonUp);
		buttonDown = (Button) findViewById(R.id.buttonDown);
		textViewQuantity = (TextView) findViewById(R.id.textViewQuantity);
		// Shown truncated to an int, e.g. a quantity of 2.5 displays "2", while the stored double
		// stays 2.5 until a button changes it.
		textViewQuantity.setText(String.valueOf(((int) getQuantity())));

		textViewQuantityLabel = (TextView) findViewById(R.id.textViewQuantityLabel);

		editTextComment = (EditText) findViewById(R.id.editTextComment);
		editTextComment.setText(comment);

		buttonOk.setOnClickListener(new ButtonOkClicker(this));
		buttonCancel.setOnClickListener(new ButtonCancelClicker());
		buttonUp.setOnClickListener(new ButtonUpClicker(this));
		buttonDown.setOnClickListener(new ButtonDownClicker(this));

		checkBoxSaveAndLearn = (CheckBox) findViewById(R.id.checkBoxSaveAndLearn);
		checkBoxSaveAndLearn.setChecked(saveArticle);

		checkBoxMarkAsFavorite = (CheckBox) findViewById(R.id.checkBoxMarkAsFavorite);
		checkBoxMarkAsFavorite.setChecked(markAsFavorite);

		textViewQuantityLabel.setText(getString(R.string.quantity) + " " + productName);

		editTextWeight = (EditText) findViewById(R.id.editTextWeight);

		linearLayoutWeight = (LinearLayout) findViewById(R.id.linearLayoutWeight);

		linearLayoutNumericUpDown = (LinearLayout) findViewById(R.id.linearLayoutNumericUpDown);

		toggleWeight = (ToggleButton) findViewById(R.id.toggleWeight);
		toggleWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// toggle button is checked show weight layout and hide
					// normal layout
					linearLayoutWeight.setVisibility(View.VISIBLE);
					linearLayoutNumericUpDown.setVisibility(View.GONE);
					// During setup the incoming quantity is shown, e.g. 0.5 gives "0.5"; when the
					// user switches to weight later, the field starts empty.
					if (isInit) {
						editTextWeight.setText(String.valueOf(getQuantity()));
						Log.d("CleverList", "quant after: " + editTextWeight.getText() + " org: " + getQuantity());
					} else {
						editTextWeight.setText("");
					}
					// The keyboard is forced visible only if the weight field actually took focus.
					if (editTextWeight.requestFocus()) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
					// Entering weight mode takes the last remembered spinner position as the unit.
					setUnitOfWeight(getCurrentSpinnerPosition());

				} else {
					// toggle button is unchecked show normal layout and hide
					// weight layout
					linearLayoutWeight.setVisibility(View.GONE);
					linearLayoutNumericUpDown.setVisibility(View.VISIBLE);
					// Leaving weight mode resets the count to 1 and the unit to -1, so any typed
					// weight is discarded.
					textViewQuantity.setText("1");
					setQuantity(1.0d);
					setUnitOfWeight(-1);
				}

			}
		});
		// CompoundButton calls the listener only when the checked state changes, so in count mode
		// (unit -1) this fires nothing and the initial visibility comes from the layout resource.
		toggleWeight.setChecked(getUnitOfWeight() > -1 ? true : false);
		isInit = false;
		// With quantity entry disabled in the settings, the incoming values are returned at once
		// without user input.
		if (!cleverListSettings.isQuantityEnabled()) {
			finishActivityAndTransferData();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			}
		}
	}

	/**
	 * @return the unitOfWeight
	 */
	public int getUnitOfWeight() {
		return unitOfWeight;
	}

	/**
	 * @param unitOfWeight
	 *            the unitOfWeight to set
	 */
	public void setUnitOfWeight(int unitOfWeight) {
		this.unitOfWeight = unitOfWeight;
	}

	/**
	 * @return the currentSpinnerPosition
	 */
	public int getCurrentSpinnerPosition() {
		return currentSpinnerPosition;
	}

	/**
	 * @param currentSpinnerPosition
	 *            the currentSpinnerPosition to set
	 */
	public void setCurrentSpinnerPosition(int currentSpinnerPosition) {
		this.currentSpinnerPosition = currentSpinnerPosition;
	}

	/**
	 * @return the quantity
	 */
	public double getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	class ButtonUpClicker implements View.OnClickListener {
		ActivityQuantity content;

		/**
		 * constructor of class
		 */
		public ButtonUpClicker(ActivityQuantity content) {
			this.content = content;
		}

		@Override
		public void onClick(View view) {
			double value = content.getQuantity();
			// Increments by one with no upper limit.
			value++;
			content.setQuantity(value);
			content.textViewQuantity.setText(String.valueOf(((int) value)));
		}
	}

	class ButtonDownClicker implements View.OnClickListener {
		ActivityQuantity content;

		/**
		 * constructor of class
		 */
		public ButtonDownClicker(ActivityQuantity content) {
			this.content = content;
		}

		@Override
		public void onClick(View view) {
			double value = content.getQuantity();
			value--;
			// Clamps the result to 1..99, e.g. 1 becomes 0 and is raised back to 1, and 150
			// becomes 149 and is lowered to 99.
			if (value < 1) {
				value = 1;
			} else {
				if (value > 99) {
					value = 99;
				}
			}
			content.setQuantity(value);
			content.textViewQuantity.setText(String.valueOf(((int) value)));
		}
	}

	class ButtonCancelClicker implements View.OnClickListener {
		/**
		 * constructor of class
		 */
		public ButtonCancelClicker() {
		}

		@Override
		public void onClick(View view) {
			// No result intent is set, so the caller receives no extras from this screen.
			finish();
		}
	}

	class ButtonOkClicker implements View.OnClickListener {
		ActivityQuantity content;

		/**
		 * constructor of class
		 */
		public ButtonOkClicker(ActivityQuantity content) {
			this.content = content;
		}

		@Override
		public void onClick(View view) {
			finishActivityAndTransferData();
		}
	}

	private void finishActivityAndTransferData() {
		// Return value
		Intent result = new Intent();
		// Weight mode reads the text field; count mode returns the stored quantity unchanged.
		if (getUnitOfWeight() > -1) {
			if ("".equals(editTextWeight.getText().toString())) {
				// user hasn't typed in a weight set it to 0
				result.putExtra("returnValue", 0d);
			} else {
				// Double.valueOf accepts only dot-decimal text, e.g. "1,5" throws, which shows a
				// toast and returns 0.
				try {
					result.putExtra("returnValue", Double.valueOf(editTextWeight.getText()
							.toString()));
				} catch (Exception e) {
					Toast.makeText(this, "Problem to parse value: " + editTextWeight.getText().toString(), Toast.LENGTH_LONG).show();
					result.putExtra("returnValue", 0d);
				}
			}
		} else {
			result.putExtra("returnValue", getQuantity());
		}
		// Sent in both modes, so a caller sees -1 for a plain count.
		result.putExtra("unitOfWeight", getUnitOfWeight());
		result.putExtra("productName", productName);
		result.putExtra("comment", editTextComment.getText().toString());
		result.putExtra("saveAndLearn", checkBoxSaveAndLearn.isChecked());
		result.putExtra("markAsFavorite", checkBoxMarkAsFavorite.isChecked());
		setResult(RESULT_OK, result);

		// Hides the keyboard that weight mode may have forced visible before the activity closes.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(textViewQuantity.getWindowToken(), 0);

		finish();
	}

}
