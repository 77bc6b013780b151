/*
 * A settings screen where the user enters the sharing account's user name and password, checks
 * them against a server, or opens the create-account and change-password screens. The fields are
 * filled from CleverListSettings on create and on resume. They are written back on stop and after
 * a successful check. The check button shows a progress dialog and runs checkAccessData on a new
 * thread, which POSTs the credentials and returns a code from 0 to 3. TestDoneHandler receives
 * that code as message.what, shows a matching toast, and turns server sync off for code 2.
 */
package de.selletro.CleverList_SharingSettingsActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_ChangePasswordActivity.ChangePasswordActivity;
import de.selletro.CleverList_CreateAccountActivity.CreateAccountActivity;
import de.selletro.CleverList_free.R;
import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SharingSettingsActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult when picking a phone-number contact.
	 */
	private static final int PICK_CONTACT = 1236;

	private EditText editTextUserName;

	private EditText editTextPassword;

	private Button buttonCheck;

	private Button buttonCreateAccount;

	private Button buttonChangePassword;

	private CleverListSettings cleverListSettings;

	private ProgressDialog waitDialog;

	public TestDoneHandler testDoneHandler;

	/**
	 * Both fields are passed because either one may hold the focus that owns the keyboard.
	 */
	private void closeKeyPad()
	{
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editTextUserName.getWindowToken(), 0);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activitysharingsettings);

		cleverListSettings = new CleverListSettings(this);
		// Keeps the keyboard closed when the screen opens, even though an EditText may get focus.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);

		buttonCheck = (Button) findViewById(R.id.buttonCheck);
		buttonCheck.setOnClickListener(new ButtonCheckClicker());

		buttonCreateAccount = (Button) findViewById(R.id.buttonCreateAccount);
		buttonCreateAccount
				.setOnClickListener(new ButtonCreateAccountClicker());

		buttonChangePassword = (Button) findViewById(R.id.buttonChangePassword);
		buttonChangePassword
				.setOnClickListener(new ButtonChangePasswordClicker());

		// The Handler is created on the main thread here, so messages posted to it from the check
		// thread are handled on that thread, where toasts can be shown.
		testDoneHandler = new TestDoneHandler(this);
		load();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Saving on stop keeps edited credentials even when the user never presses the check
		// button.
		save();
	}

	class ButtonBrowseContactsClicker implements OnClickListener
	{
		public void onClick(final View v)
		{
			// The result comes back under PICK_CONTACT, restricted to items of the phone-number
			// content type.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(Phone.CONTENT_ITEM_TYPE);
			startActivityForResult(intent, PICK_CONTACT);
		}
	}

	class ButtonCreateAccountClicker implements OnClickListener
	{
		public void onClick(final View v)
		{
			Intent myIntent = new Intent(SharingSettingsActivity.this,
					CreateAccountActivity.class);
			startActivity(myIntent);
			closeKeyPad();
		}
	}

	class ButtonChangePasswordClicker implements OnClickListener
	{
		public void onClick(final View v)
		{
			Intent myIntent = new Intent(SharingSettingsActivity.this,
					ChangePasswordActivity.class);
			startActivity(myIntent);
		}
	}

	class ButtonCheckClicker implements OnClickListener
	{
		public void onClick(final View v)
		{
			// The dialog is indeterminate and is dismissed by the worker thread after it posts the
			// result code.
			waitDialog = ProgressDialog.show(SharingSettingsActivity.this, "",
					getString(R.string.One_moment_please), true);

			new Thread()
			{
				@Override
				public void run()
				{
					// Starts at 3 so that an exception thrown before checkAccessData returns, for
					// example while reading the fields, is reported as an unknown error.
					int answer = 3;
					try
					{
						String sUserName = editTextUserName.getText().toString()
								.trim();
						String sPassword = editTextPassword.getText().toString();
						answer = checkAccessData(sUserName, sPassword);
					} catch (Exception e)
					{
						// answer stays 3 (unknown error)
					}
					// The code travels as the message's what field, for example 2 when the server
					// answer lacks the valid marker.
					testDoneHandler.sendEmptyMessage(answer);
					waitDialog.dismiss();
				}
			}.start();
		}
	}

	/**
	 * Maps result codes to toasts: 0 valid, 1 no server connection, 2 invalid, 3 unknown error.
	 * Any other code shows nothing.
	 */
	static class TestDoneHandler extends Handler
	{
		private SharingSettingsActivity content;

		public TestDoneHandler(final SharingSettingsActivity content)
		{
			this.content = content;
		}

		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Toast.makeText(
							content,
							content.getString(R.string.user_valid),
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(
							content,
							content.getString(R.string.No_server_connection),
							Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(
							content,
							content.getString(R.string.user_not_valid),
							Toast.LENGTH_LONG).show();
					// A fresh settings instance is enough here because the handler holds only the
					// activity, not its settings field.
					CleverListSettings cleverListSettings = new CleverListSettings(
							content);
					cleverListSettings.setServerSync(false);
					break;
				case 3:
					Toast.makeText(
							content,
							content.getString(R.string.unknown_error),
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * Returns 0 when the response contains "USER_VALID", after saving the fields. It returns 1 if
	 * building, sending or opening the response fails, 2 if the body was read but lacks the
	 * marker, and 3 if reading the body fails. The user name is trimmed by the caller, matching
	 * save.
	 */
	public int checkAccessData(final String userName, final String password)
	{
		closeKeyPad();
		InputStream is;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try
		{
			// http post
			HttpClient httpclient = new DefaultHttpClient();
			nameValuePairs.add(new BasicNameValuePair("username", userName));
			// The password goes through Common.md5 before sending, while save stores the raw field
			// text.
			nameValuePairs.add(new BasicNameValuePair("password", Common
					.md5(password)));
			HttpPost httppost = new HttpPost(
					CleverListSettings.serverUrl("https://www.listserver.example/cleverlist/userValid.php"));
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				httppost.setEntity(entity);
			}
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (final Exception e)
		{
			// Any failure before a response stream exists, such as no network, is reported as no
			// server connection.
			return 1;
		}

		// convert response to string
		try
		{
			// The body is read line by line with an 8-character buffer, and a newline is appended
			// after each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{

				sb.append(line + "\n");
			}
			is.close();
			String result = sb.toString();
			// This is a substring test, so a body like "OK USER_VALID" also counts as valid and
			// yields 0.
			if (result.indexOf("USER_VALID") > -1)
			{
				// Stored credentials are updated here only when the server accepts them; onStop
				// saves them regardless.
				save();
				return 0;
			} else
			{
				return 2;
			}
		} catch (final Exception e)
		{
			// Closing again is attempted because the failure may have happened before the close in
			// the try block.
			try
			{
				is.close();
			} catch (Exception e2)
			{
			}
			return 3;
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onStop has already saved the fields, so reloading here shows any values stored while the
		// screen was hidden without losing the user's edits.
		load();
	}

	public void save()
	{
		// The user name is trimmed to match what checkAccessData sends; the password is kept
		// exactly as typed.
		cleverListSettings.setUserName(editTextUserName.getText().toString()
				.trim());
		cleverListSettings.setPassword(editTextPassword.getText().toString());
	}

	public void load()
	{
		editTextUserName.setText(cleverListSettings
				.getUserName());
		editTextPassword.setText(cleverListSettings
				.getPassword());
	}

}
