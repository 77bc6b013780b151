/*
 * Restores one backup, chosen by its timestamp, from the server into the activity's shop and
 * product databases on a background thread, then reports a code to
 * fragmentBackup.loadBackupDoneHandler. It posts the credentials and timestamp, reads the reply
 * into a string and parses it as a JSON array with one product row per element. Every row is
 * parsed into local lists first; only then are shopDatabase and productDatabase cleared and
 * refilled, so an error on any row leaves the old data untouched. Missing products are then filled
 * from the new shop database, and favorites are marked again. Codes match GetBackupListThread: 0
 * success, 1 connection, 2 denied, 3 read, 4 JSON, 5 other.
 */
package de.selletro.CleverList;

import android.util.Log;

import de.selletro.Product.Product;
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

class LoadBackupThread extends Thread {
	
	InputStream is = null;
	CleverListSettings cleverListSettings;
	FragmentBackup fragmentBackup;
	int returnValue;
	String result;
	JSONObject json_data;
	String timeStamp;

	/** Konstruktor */
	LoadBackupThread(FragmentBackup fragmentBackup, String timeStamp) {		 
		// Settings come from the fragment's activity at construction, on the creating thread.
		this.cleverListSettings = new CleverListSettings(fragmentBackup.getActivity());
		this.fragmentBackup = fragmentBackup;
		this.timeStamp = timeStamp;
	}

	public int getTransferResult() {
		return returnValue;
	}
		
	public String getTimeStamp() {
		return timeStamp;
	}

	public void run() {
		
		ArrayList<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		
		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// add the user name			
			nameValuePairs.add(new BasicNameValuePair("username",
					cleverListSettings.getUserName()));
			nameValuePairs.add(new BasicNameValuePair("password",
					Common.md5(cleverListSettings.getPassword())));
			// The timestamp passed to the constructor selects which backup the server returns.
			nameValuePairs.add(new BasicNameValuePair("timestamp",
					getTimeStamp()));
			
			HttpPost httppost = new HttpPost(
					CleverListSettings.serverUrl("http://cleverlist-server.example/cleverlist/restoreBackup.php"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			// Get our response as a String.
			is = entity.getContent();
			
			} catch (Exception e) {
				Log.e("CleverList",
					"Fehler bei der http Verbindung " + e.toString());
				// no server connection
				returnValue = 1;
				fragmentBackup.loadBackupDoneHandler
					.sendEmptyMessage(returnValue);
				return;
			}
			
			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "utf-8"), 8);
					
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				
				is.close();
				result = sb.toString();				
				// the secret word at phps side
				// if this word appears access is denied
				if (result.indexOf("ACCESS_DENIED") > -1) {
					// Any occurrence of ACCESS_DENIED in the reply yields code 2 before parsing.
					returnValue = 2;
					fragmentBackup.loadBackupDoneHandler
							.sendEmptyMessage(returnValue);
					return;
				}
			} catch (Exception e) {
				Log.e("CleverList",
						"Error converting result " + e.toString());
				try {
					is.close();
				} catch (Exception e2) {
				}
				// decoding failed
				returnValue = 3;
				fragmentBackup.loadBackupDoneHandler.sendEmptyMessage(returnValue);
				return;
			}

			// Parse the JSON result
			try {
				JSONArray jArray = new JSONArray(result);
				// the whole reply is read before the local data is replaced
				List<String> shopNames = new ArrayList<String>();
				List<Product> products = new ArrayList<Product>();
				
				// temporary list of products which are marked as favorite,
				// used to mark them again after the product database is refilled
				List<Product>favorites = new ArrayList<Product>();

				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					Product product = new Product();
					
					product.setName(json_data.get("productName").toString());					
					// A missing key throws JSONException (code 4), while a non-numeric value makes
					// Integer.valueOf or Double.valueOf throw NumberFormatException, reported as
					// code 5.
					product.setPosition(Integer.valueOf(json_data.get("productPosition").toString()));					
					// setPrice is called twice, once with false for productPrice and once with
					// true for productWeightPrice.
					product.setPrice(Double.valueOf(json_data.get("productPrice").toString()),false);
					product.setPrice(Double.valueOf(json_data.get("productWeightPrice").toString()),true);					
					
		 			// A row counts as a favorite only when isFavorit parses to exactly 1.
		 			if (1 == Integer.valueOf(json_data.get("isFavorit").toString())) 
		 			{
		 				// add the favorite only ones 
		 				boolean known = false;
		 				// Matching is by name with a linear scan. For example, two "Milk" favorite
		 				// rows with FavQuant 2 and 3 keep only quantity 2; the second Milk product
		 				// is still added, but not flagged as a favorite.
		 				for (Product favorite : favorites)
		 					known = known || favorite.getName().equals(product.getName());
		 				if (!known)
		 				{
		 					product.setFavorite(true);
		 					product.setQuantity(Double.valueOf(json_data.get("FavQuant").toString()));
		 					product.setUnitOfWeight(Integer.valueOf(json_data.get("FavUnitOfWeight").toString()));
		 					favorites.add(product);
		 				}		 					
		 			}
					
					// Every row adds one product, favorite or not, so both lists always have the
					// same length.
					shopNames.add(json_data.get("shopName").toString());
					products.add(product);
				}
				// Clearing waits until the whole array has parsed; from here on an error leaves
				// the databases partly refilled and is reported as code 5.
				fragmentBackup.cleverListActivity.shopDatabase.clear();
				fragmentBackup.cleverListActivity.productDatabase.clear();
				// add the products to the database
				for (int i = 0; i < products.size(); i++)
					fragmentBackup.cleverListActivity.shopDatabase.addProduct(shopNames.get(i), products.get(i));
				// now complete the data table product table by using the new shopDatabase
				fragmentBackup.cleverListActivity.productDatabase.fillMissingProductsFromShopDatabase(fragmentBackup.cleverListActivity.shopDatabase);
				
				// and mark the favorites
				for (Product currentProduct:favorites)
				{
					// Favorites are marked last, after the product database has been refilled,
					// using each one's name, quantity and unit.
					fragmentBackup.cleverListActivity.productDatabase.markFavorite(currentProduct.getName(),currentProduct.getQuantity(), currentProduct.getUnitOfWeight());
				}

				} catch (JSONException e) {
					// no data found
					returnValue = 4;
					fragmentBackup.loadBackupDoneHandler
							.sendEmptyMessage(returnValue);					
					return;
				} catch (Exception e) {
					Log.d("CleverList", "Error: "+e.toString());
					// unknown error
					returnValue = 5;
					fragmentBackup.loadBackupDoneHandler
							.sendEmptyMessage(returnValue);
					return;
					}
		
			returnValue = 0;
			fragmentBackup.loadBackupDoneHandler.sendEmptyMessage(returnValue);
			return;
	}
}
