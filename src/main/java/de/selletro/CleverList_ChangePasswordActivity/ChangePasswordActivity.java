/*
 * Lets the user change the account password on a server. A tap on the change button checks that
 * the new password is non-empty and equals the confirmation, shows a progress dialog, and runs
 * changePassword on a new thread. changePassword posts the user name and MD5 hashes of the old and
 * new passwords as a UTF-8 form, reads the whole reply and maps it to a TYPE_ result code. On
 * success it also saves the user name and new password in CleverListSettings. The worker thread
 * sends that code to ChangesDoneHandler, which shows the matching toast.
 */
package de.selletro.CleverList_ChangePasswordActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;
import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * This class provide an activity in which the user can change his password.
 * The UI  elements are holds by this class.
 * This class also sends the request to the server.
 */
public class ChangePasswordActivity extends Activity {

	private CleverListSettings cleverListSettings;
	private EditText editTextUserName;
	private EditText editTextOldPassword;
	private EditText editTextNewPassword;
	private EditText editTextConfirmationPassword;
	private Button buttonChangePassword;
	private ProgressDialog waitDialog;
	private ChangesDoneHandler changesDoneHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepasswordactivity);
		cleverListSettings = new CleverListSettings(this);
		editTextUserName = (EditText)findViewById(R.id.editTextUserName);
		editTextOldPassword = (EditText)findViewById(R.id.editTextOldPassword);
		editTextNewPassword = (EditText)findViewById(R.id.editTextNewPassword);
		editTextConfirmationPassword = (EditText)findViewById(R.id.editTextPasswordConfírmation);
		buttonChangePassword = (Button)findViewById(R.id.buttonChange);

		buttonChangePassword.setOnClickListener(new ButtonChangePasswordClicker());
		// Created on the main thread in onCreate, so its messages are handled on the UI thread.
		changesDoneHandler  = new ChangesDoneHandler(this);
		
		// show saved user name for convenience
		editTextUserName.setText(cleverListSettings.getUserName());
	}
	
	/**
	 * Stores the entered user name and new password in CleverListSettings; changePassword calls it
	 * from the worker thread only after the server reports success.
	 */
	public void save(){
		cleverListSettings.setUserName(editTextUserName.getText().toString());
		cleverListSettings.setPassword(editTextNewPassword.getText().toString());				
	}


	
	/**
	 * Result codes of changePassword, also used as Message.what values that ChangesDoneHandler
	 * switches on.
	 */
	public static final int TYPE_PASSWORD_CHANGING_SUCCESSFUL = 0; 
	public static final int TYPE_PASSWORD_CHANGING_FAILED = 1;
	public static final int TYPE_NO_SERVER_CONNECTION = 2;
	public static final int TYPE_UNKNOWN_ERROR = 3;
	public static final int TYPE_WRONG_USER_DATA = 4;
	/**
	 * This method sent the request to the server for changing a password.
	 * @return one of the TYPE_ result codes
	 */
	public int changePassword(String eMailAdress, String oldPassword, String newPassword) {
		// Stays null if the request fails before the content is obtained; that path returns before
		// inputStream is used.
		InputStream inputStream = null;
		ArrayList<NameValuePair> nameValuePairs;
		try {
			// create HTTP client and ad data
			HttpClient httpClient = new DefaultHttpClient();
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", eMailAdress));
			nameValuePairs.add(new BasicNameValuePair("oldpassword", Common.md5(oldPassword)));
			nameValuePairs.add(new BasicNameValuePair("newpassword", Common.md5(newPassword)));
			// create HTTP request
			HttpPost httpPost = new HttpPost(CleverListSettings.serverUrl("http://www.app-server.example/cleverlist/changePassword.php"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// retrieve content of response
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();
		} catch (Exception e) {
			// Any failure while building, sending or reading the response entity is reported as
			// TYPE_NO_SERVER_CONNECTION.
			return TYPE_NO_SERVER_CONNECTION;
		}
		
		String serverResult = null;
		try
		{
			// parsing result
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				stringBuilder.append(line + "\n");
			}
			inputStream.close();
			serverResult = stringBuilder.toString();
			
			// Substring checks are made in this order, so a reply containing both markers counts
			// as success and triggers save.
			if(serverResult.indexOf("CHANGED_SUCCESSFULLY") > -1){
				save();
				return TYPE_PASSWORD_CHANGING_SUCCESSFUL;
			}
			
			if(serverResult.indexOf("WRONG_USER_DATA") > -1){
				return TYPE_WRONG_USER_DATA;
			}
			
		}catch (Exception e)
		{
			try
			{
				// Errors while closing are ignored so the method still returns TYPE_UNKNOWN_ERROR.
				inputStream.close();
			} catch (Exception e2)
			{
			}
			return TYPE_UNKNOWN_ERROR;
		}
		
		// A reply with neither marker, including an empty reply, counts as a failed change.
		return TYPE_PASSWORD_CHANGING_FAILED;
	}

	class ButtonChangePasswordClicker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// if password not empty and confirmation passord is correct
			if (editTextNewPassword.getText().toString().length() > 0) {
				if (editTextNewPassword.getText().toString().equals(editTextConfirmationPassword.getText().toString())) {
					waitDialog = ProgressDialog
					.show(ChangePasswordActivity.this, "", getString(R.string.One_moment_please), true);
					
					// change password
					new Thread() {
						@Override
						public void run() {
							// Stays TYPE_UNKNOWN_ERROR if changePassword throws, so the user still
							// gets a toast.
							int result = TYPE_UNKNOWN_ERROR;

							String oldPassword = editTextOldPassword.getText().toString();
							String newPassword = editTextNewPassword.getText().toString();
							try {
								result = changePassword(editTextUserName.getText().toString(), oldPassword, newPassword);
								
							} catch (Exception e) {
							}
							// The code goes to the handler bound to the main thread, which shows
							// the toast there; the progress dialog is dismissed afterwards.
							changesDoneHandler.sendEmptyMessage(result);
							waitDialog.dismiss();
						}
					}.start();
				}else{
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.password_confirmation_not_correct), Toast.LENGTH_LONG).show();					
				}
			} else {
				Toast.makeText(ChangePasswordActivity.this, getString(R.string.password_should_not_be_empty),
							Toast.LENGTH_LONG).show();
			}

		}
		
	}
	
	/**
	 * Static handler holding an explicit reference to the activity whose strings and context it
	 * uses for toasts.
	 */
	static class ChangesDoneHandler extends Handler {
		private ChangePasswordActivity content;
		
		public ChangesDoneHandler(ChangePasswordActivity passwordActivity) {
			content = passwordActivity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			// Codes outside the five TYPE_ values fall to default and show nothing.
			switch (msg.what) {
			case TYPE_PASSWORD_CHANGING_SUCCESSFUL:
				Toast.makeText(content,content.getString(R.string.password_successfully_changed), Toast.LENGTH_LONG).show();
				break;
			case TYPE_PASSWORD_CHANGING_FAILED:
				Toast.makeText(content, content.getString(R.string.password_changing_failed), Toast.LENGTH_LONG).show();
				break;
			case TYPE_NO_SERVER_CONNECTION:
				Toast.makeText(content, content.getString(R.string.No_server_connection), Toast.LENGTH_LONG).show();
				break;
			case TYPE_UNKNOWN_ERROR:
				Toast.makeText(content, content.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
				break;
			case TYPE_WRONG_USER_DATA:
				Toast.makeText(content, content.getString(R.string.user_not_valid), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

}
