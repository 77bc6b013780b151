/*
 * Lets a user register an account on a server. The create button checks that the name and password
 * are not empty and that the password matches its confirmation. It then shows a progress dialog
 * and runs createAccount on a background thread. createAccount posts the user name and the value
 * Common.md5 returns for the password as form fields, then maps marker text in the reply to a
 * numeric status. The thread sends that status to CreationDoneHandler, which shows the matching
 * toast, and a successful creation also stores the entered credentials in the settings.
 */
package de.selletro.CleverList_CreateAccountActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * Activity for creation of user account
 */
public class CreateAccountActivity extends Activity {

	// settings
	private CleverListSettings cleverListSettings;
	
	// graphical controls
	private EditText editTextUserName;
	private EditText editTextPassword;
	private EditText editTextPasswordConfirmation;
	private Button buttonCreate;

	/** progress dialog */
	private ProgressDialog waitDialog;
	
	/** creation done handler for communication with thread */
	public CreationDoneHandler creationDoneHandler;

	/**
	 * Called when activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// do general initialization work
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.createaccountactivity);

		// Used by save() to keep the credentials once the server confirms the new account.
		cleverListSettings = new CleverListSettings(this);
		
		editTextUserName=(EditText) findViewById(R.id.editTextUserName);
		editTextPassword=(EditText) findViewById(R.id.editTextPassword);
		editTextPasswordConfirmation=(EditText) findViewById(R.id.editTextPasswordConfírmation);
		buttonCreate=(Button) findViewById(R.id.buttonCreate);
		buttonCreate.setOnClickListener( new ButtonCreateClicker());
		// Created here on the UI thread, so the handler's default constructor binds it to the main
		// looper and handleMessage runs where toasts can be shown. The background thread only
		// sends status codes to it.
		creationDoneHandler = new CreationDoneHandler(this);
	}

	/*
	 * save entered user name and password and set them in application
	 */
	public void save() {
		// copy values to classes user name and password
		cleverListSettings.setUserName(editTextUserName.getText().toString());
		// save() reads the text fields again rather than taking the values passed to
		// createAccount. It is reached from the background thread only after a success reply.
		cleverListSettings.setPassword(editTextPassword.getText().toString());
		
	}
	
	/**
	 * Creates a new account on the server
	 * @param userName
	 * @param password
	 * @return status code (0) -> sucess (1) -> connection error (3) -> decoding error (6) -> user already exists 
	 */
	public int createAccount(String userName,String password) {
	    ArrayList<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
		
		InputStream is = null;
	    // Two try blocks split the work: failures while connecting give status 1, and failures
	    // while reading the reply give status 3.
	    try {
	    	
	        HttpClient httpclient = new DefaultHttpClient();
	        
	        // add parameters
	        nameValuePairs.add(new BasicNameValuePair("username", userName));
	        // The password is not sent as typed; only the result of Common.md5 goes into the form.
	        nameValuePairs.add(new BasicNameValuePair("password", Common.md5(password)));

            HttpPost httppost = new HttpPost(CleverListSettings.serverUrl("http://www.account-server.example/cleverlist/createUser.php"));
	        // The fields are sent as a URL-encoded form body in UTF-8.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            
	        
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is = entity.getContent();
	    } catch(Exception e){
	        // Any exception while building the request, sending it or getting the content ends
	        // here with status 1, before anything is read.
	        return(1);
	    }

	    try{

	        // Each line is re-joined with a newline so the whole reply can be searched as one
	        // string; 8 is the reader's buffer size in characters.
	        BufferedReader reader =  new BufferedReader(new InputStreamReader(is,"utf-8"),8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	        is.close();
	        String serverResult = sb.toString();
	        // Markers may appear anywhere in the reply. Success is checked first, so a reply that
	        // contains both markers counts as created (0), not as existing (6).
	        if (serverResult.indexOf("CREATED_SUCCESSFULLY")>-1) {
	        	// account was created successfully
	        	// save settings on device
	        	save();
	        	return(0);
	        } 
	        if (serverResult.indexOf("USER_EXISTS")>-1) {
	        	return(6);
	        }
	        // any other result counts as connection error
	        return(1);
	    }
	    catch(Exception e){
            // A read failure returns 3 after a best-effort close, and any error from that close is
            // ignored.
            Log.e("CleverList", "DECODING_ERROR "+e.getMessage());
	        try {
	            is.close();
	        } catch (Exception e2) {
	        }
	        // unknown problems when decoding
	        return(3);
	    }

	}


	/* -------------------------------------------------------------- */
	/* Button event handlers start                                    */
	/* -------------------------------------------------------------- */

	/**
	 * Button create clicked
	 *
	 */
	class ButtonCreateClicker implements View.OnClickListener{
		public void onClick(View v) {
			
			// Checks run in order (name, password, confirmation), and the first one that fails
			// shows its toast and sends nothing. The name is not trimmed, so a name of only spaces
			// passes.
			if (editTextUserName.getText().toString().length() > 0) {
				
				if (editTextPassword.getText().length() > 0) {
					if (editTextPassword.getText().toString().equals(editTextPasswordConfirmation.getText().toString())) {
						// The dialog is kept in a field so that the background thread can close it
						// when the request ends.
						waitDialog = ProgressDialog.show(CreateAccountActivity.this, "", getString(R.string.One_moment_please), true);

						// Create account inside thread (in the background!)
						new Thread() {
							@Override
							public void run() {
								// The status starts at 3, so if createAccount throws, the handler
								// still receives the decoding-error status.
								int result=3;
								try {
									// obtain user name and password
									String userName = editTextUserName.getText().toString();
									String password = editTextPassword.getText().toString();

									// create account
									result=createAccount(userName, password);			
								}
								catch (Exception e) {
								}
								// report result to handler
								creationDoneHandler.sendEmptyMessage(result);
								// The dialog is closed only after the status message has been
								// queued.
								waitDialog.dismiss();
							}
						}.start();				
						
					} else {
					    Toast.makeText(CreateAccountActivity.this, getString(R.string.password_confirmation_not_correct), Toast.LENGTH_LONG).show();
					}
				} else {
				    Toast.makeText(CreateAccountActivity.this, getString(R.string.password_should_not_be_empty), Toast.LENGTH_LONG).show();
				}
				
			} else {
			    Toast.makeText(CreateAccountActivity.this, getString(R.string.name_should_not_be_empty), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	/**
	 * Handler showing the result of the account creation
	 */
	static class CreationDoneHandler extends Handler {

		/**
		 * This is the activity that the handler uses both to create toasts and to look up strings.
		 */
		private CreateAccountActivity content;

		public CreationDoneHandler(CreateAccountActivity content) {
			super();
			this.content=content;
		}

		@Override
		public void handleMessage(Message msg) {
			// The cases match the codes createAccount returns (0, 1, 3, 6); for example 6 shows
			// user_already_exists. Any other value shows nothing.
			switch (msg.what) {
				case 0: 
					Toast.makeText(content, content.getString(R.string.account_successfully_created), Toast.LENGTH_LONG).show();
					break;
				case 1: Toast.makeText(content, content.getString(R.string.No_server_connection), Toast.LENGTH_LONG).show();
					break;
				case 3: Toast.makeText(content, content.getString(R.string.decoding_error), Toast.LENGTH_LONG).show();
					break;
				case 6: Toast.makeText(content, content.getString(R.string.user_already_exists), Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

}
