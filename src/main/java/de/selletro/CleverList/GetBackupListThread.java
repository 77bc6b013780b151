/*
 * Fetches the timestamps of the user's backups from the server on a background thread and reports
 * the outcome to FragmentBackup's loadListDoneHandler as a number. It posts the user name and
 * password hash, reads the reply into one string, then parses it as a JSON array whose objects
 * each give a "timestamp" that is appended to fragmentBackup.backupList. Each run sends exactly
 * one message: 1 no connection, 2 access denied, 3 reply could not be read, 4 reply is not valid
 * JSON or lacks a field, 5 any other error, 0 success.
 */
package de.selletro.CleverList;

import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetBackupListThread extends Thread {

	InputStream is = null;
	FragmentBackup fragmentBackup;
	/**
	 * Holds the code last sent to the handler; it is written on this worker thread and read
	 * through getTransferResult.
	 */
	int returnValue;
	String result;
	JSONObject json_data;
	CleverListSettings cleverListSettings;
	
	/** Constructor */
	GetBackupListThread(FragmentBackup fragmentBackup) {
		this.fragmentBackup = fragmentBackup;
		// The settings are built from the fragment's activity at construction, on the thread that
		// creates this object.
		this.cleverListSettings = new CleverListSettings(this.fragmentBackup.getActivity());
	}
	
	public int getTransferResult() {
		return returnValue;
	}
	
	public void run() {

		 ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      
		 try{         
			 HttpClient httpclient = new DefaultHttpClient();           	        
			 // add the user name	
			 
			 
			 nameValuePairs.add(new BasicNameValuePair("username",cleverListSettings.getUserName()));						
			 // The password is sent only as its Common.md5 hash, next to the plain user name.
			 nameValuePairs.add(new BasicNameValuePair("password",Common.md5(cleverListSettings.getPassword())));				  
						
			 HttpPost httppost = new HttpPost(CleverListSettings.serverUrl("http://cleverlist-server.example/cleverlist/getBackupList.php"));         	      
			 // The form body is encoded as UTF-8.
			 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)); 
						
			 HttpResponse response = httpclient.execute(httppost);            
			 HttpEntity entity = response.getEntity();
        
			 //Get our response as a String.
			 is = entity.getContent();
			
			} catch(Exception e) {
				// no server connection
				returnValue = 1;
				fragmentBackup.loadListDoneHandler.sendEmptyMessage(returnValue);
				return;
			}
			//convert response to string			
			try{
				// Each line read gets "\n" appended, so the result string ends with a newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);					
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				while ((line = reader.readLine()) != null) 
					{
						sb.append(line + "\n");
					}
				
				is.close();
				result=sb.toString();				
				
				//the secret word at phps side
				//if this word appears access is denied				
				if (result.indexOf("ACCESS_DENIED")>-1)
				{
					// A reply containing ACCESS_DENIED anywhere yields code 2 before any JSON
					// parsing is tried.
					returnValue = 2;
					fragmentBackup.loadListDoneHandler.sendEmptyMessage(returnValue);
					return;
				}
			}catch(Exception e){				
				try {
					is.close();
				} catch (Exception e2) {
				}
				// decoding failed
				returnValue = 3;
				fragmentBackup.loadListDoneHandler.sendEmptyMessage(returnValue);
				return;
			}

		 try{
			 	// backupList is cleared before parsing, so after code 4 or 5 it holds only the
			 	// entries read before the error.
			 	fragmentBackup.backupList.clear();
			 	JSONArray jArray = new JSONArray(result);
			 	for(int i=0;i<jArray.length();i++){					
			 		json_data = jArray.getJSONObject(i);						
			 		fragmentBackup.backupList.add(json_data.get("timestamp").toString());
			 	}             
			 	
			 } catch(JSONException e){
			 // no data found
			 returnValue = 4;
			 fragmentBackup.loadListDoneHandler.sendEmptyMessage(returnValue);
			 return;
			 } catch (Exception e) {
				 Log.d("CleverList", "Error: "+e.toString());
				 // unknown error
				 returnValue = 5;
				 fragmentBackup.loadListDoneHandler.sendEmptyMessage(returnValue);
				 return;
				}

		 // Reached only when every array element had a timestamp.
		 returnValue = 0;
		 fragmentBackup.loadListDoneHandler.sendEmptyMessage(returnValue);		 
	}
}
