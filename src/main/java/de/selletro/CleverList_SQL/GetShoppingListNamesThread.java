/*
 * Fetches the user's list names from the server on a worker thread and reports to
 * GetShoppingListNamesDoneHandler with an empty message. The message's what is the result code,
 * which is also kept in returnValue. Codes: 1 when offline or the request fails, 2 for access
 * denied, 3 when reading fails, 4 for invalid JSON, 5 for any other parse error, 0 for success.
 * The names are handed over through setListShoppingListNames just before code 0 is sent.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.util.Log;

import de.selletro.CleverList.CleverListSettings;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShoppingListNamesThread extends Thread{
	int returnValue;
	Context content;
	CleverListSettings settings;
	JSONObject json_data;
	String result;
	InputStream is = null;
	GetShoppingListNamesDoneHandler getShoppingListNamesDoneHandler;

	public GetShoppingListNamesThread(
			GetShoppingListNamesDoneHandler getShoppingListNamesDoneHandler,
			Context content) {
		this.content = content;
		settings = new CleverListSettings(this.content);
		this.getShoppingListNamesDoneHandler = getShoppingListNamesDoneHandler;
	}

	public int getTransferResult() {
		return returnValue;
	}

	public void run() {
		// Checks connectivity first so no request is attempted offline, and reports the same code
		// 1 as a failed request.
		if (!Common.isOnline(content)) {
			returnValue = 1;
			getShoppingListNamesDoneHandler.sendEmptyMessage(1);
			return;
		}
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		List<String> listShoppingListNames = new ArrayList<String>();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			nameValuePairs.add(new BasicNameValuePair("username", settings
					.getUserName()));
			nameValuePairs.add(new BasicNameValuePair("password", Common
					.md5(settings.getPassword())));

			HttpPost httppost = new HttpPost(
					CleverListSettings.serverUrl("http://www.listsync.example/cleverlist/getShoppingListNames.php"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The HTTP status is not checked, so an error page reaches the parse step and, not
			// being a JSON array, ends as code 4.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("CleverList", "Fehler bei der http Verbindung "
					+ e.toString());
			returnValue = 1;
			getShoppingListNamesDoneHandler.sendEmptyMessage(1);
			return;
		}

		// convert reponse to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			// Checked before parsing, so an access-denied reply gives 2 rather than a JSON error.
			if (result.indexOf("ACCESS_DENIED") > -1) {
				returnValue = 2;
				getShoppingListNamesDoneHandler.sendEmptyMessage(2);
				return;
			}
		} catch (Exception e) {
			Log.e("CleverList", "Error converting result " + e.toString());
			try {
				is.close();
			} catch (Exception e2) {
			}
			returnValue = 3;
			getShoppingListNamesDoneHandler.sendEmptyMessage(3);
			return;
		}

		// parse json data
		try {
			// Expects text such as [{"listname":"Weekly"}]. A missing listname key or a non-object
			// element raises JSONException and gives code 4.
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				json_data = jArray.getJSONObject(i);
				listShoppingListNames.add(json_data.get("listname").toString());
			}
			// Runs before the code 0 message is sent, so the handler already holds the names when
			// it processes success.
			getShoppingListNamesDoneHandler
					.setListShoppingListNames(listShoppingListNames);
		} catch (JSONException e1) {
			returnValue = 4;
			getShoppingListNamesDoneHandler.sendEmptyMessage(4);
			return;
		} catch (Exception e2) {
			// Non-JSON exceptions during parsing give code 5, and no names are handed over.
			Log.e("CleverList", "Error: " + e2.toString());
			returnValue = 5;
			getShoppingListNamesDoneHandler.sendEmptyMessage(5);
			return;
		}
		returnValue = 0;
		getShoppingListNamesDoneHandler.sendEmptyMessage(0);
		return;
	}

}
