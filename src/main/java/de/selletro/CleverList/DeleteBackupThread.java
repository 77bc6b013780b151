/*
 * Deletes one server backup on a worker thread. It posts the user name, the MD5 of the stored
 * password and the backup's name as a form to the delete endpoint, then reads the reply. Each exit
 * path sets returnValue and sends it as an empty message to the fragment's
 * deleteBackupDoneHandler, which the fragment assigns before start(). The handler is read from the
 * fragment field at send time, so if another delete replaces that field in the meantime, the
 * message goes to the newer handler.
 */
package de.selletro.CleverList;

import android.util.Log;

import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DeleteBackupThread extends Thread {
	String result;
	

	FragmentBackup fragmentBackup;

	String backupNameToDelete;
	CleverListSettings cleverListSettings;

	int returnValue;
	InputStream is = null;

	DeleteBackupThread(FragmentBackup fragmentBackup, String backupNameToDelete) {
		super();
		this.fragmentBackup = fragmentBackup;
		// Settings are opened from the fragment's activity, so the thread has to be built while
		// the fragment is attached.
		this.cleverListSettings = new CleverListSettings(this.fragmentBackup.getActivity()); 
		this.backupNameToDelete = backupNameToDelete;
	}

	public int getTransferResult() {
		return returnValue;
	}

	@Override
	public void run() {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// http post
		try {
			
			final HttpParams httpParams = new BasicHttpParams();
			// Connecting may take up to 3000 ms and each socket read up to 5000 ms; a timeout
			// surfaces as an exception that leads to code 5.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			final HttpClient httpClient = new DefaultHttpClient(httpParams);
			
			nameValuePairs.add(new BasicNameValuePair("username", cleverListSettings.getUserName()));
			nameValuePairs.add(new BasicNameValuePair("password", Common.md5(cleverListSettings.getPassword())));
			// The list entry's text is sent under the field name timestamp.
			nameValuePairs.add(new BasicNameValuePair("timestamp", backupNameToDelete));
			HttpPost httppost = new HttpPost(CleverListSettings.serverUrl("https://backup.example/cleverlist/deleteBackup.php"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
 			HttpResponse response = httpClient.execute(httppost);
		    HttpEntity entity = response.getEntity();

			is = entity.getContent();
		} catch (UnknownHostException e) {
			Log.e("CleverList", "Error: " + e.toString());
			returnValue = 1;
			fragmentBackup.deleteBackupDoneHandler.sendEmptyMessage(returnValue);
			return;
		} catch (Exception e) {
			Log.e("CleverList", "Error: " + e.toString());
			returnValue = 5;
			fragmentBackup.deleteBackupDoneHandler.sendEmptyMessage(returnValue);
			return;
		}
		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			// Only the marker ACCESS_DENIED counts as failure. Any other reply text, including an
			// empty one, falls through to code 0.
			if (result.indexOf("ACCESS_DENIED") > -1) {
				returnValue = 2;
				fragmentBackup.deleteBackupDoneHandler.sendEmptyMessage(returnValue);
				return;
			}
		} catch (Exception e) {
			Log.e("CleverList",
					"Error converting result " + e.toString());
			try {
				is.close();
			} catch (Exception e2) {
			}
			returnValue = 3;
			fragmentBackup.deleteBackupDoneHandler.sendEmptyMessage(returnValue);
			return;
		}

		// All done
		returnValue =0;
		fragmentBackup.deleteBackupDoneHandler.sendEmptyMessage(returnValue);
	}
}
