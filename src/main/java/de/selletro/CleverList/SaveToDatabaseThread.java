/*
 * Serializes the user name, the password passed through Common.md5, a time stamp, the shop
 * database version and every shop with its products into one JSON object, posts it to the backup
 * server and turns the outcome into an integer code. The code is stored in returnValue and also
 * sent as an empty message to the backup fragment's uploadDoneHandler: 0 for success, 1 when the
 * host cannot be resolved, 2 when the reply contains ACCESS_DENIED and 5 for any other failure.
 * Each path through run sends exactly one message and then ends.
 */
package de.selletro.CleverList;

import android.util.Log;

import de.selletro.Product.Product;
import de.selletro.ProductDatabase.ProductDatabase;
import de.selletro.Shop.Shop;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

class SaveToDatabaseThread extends Thread {

	FragmentBackup fragmentBackup;

	private ShopDatabase shopDatabase;
	private ProductDatabase productDatabase;
	/**
	 * Captured once in the constructor, so the timeStamp sent matches what getTimeStamp returns
	 * before and after the upload.
	 */
	private String timeStamp;
	/**
	 * Carries the response stream from the request block to the reading block; the paths that
	 * leave it null return before reading.
	 */
	InputStream is = null;
	String result;
	/**
	 * Keeps its default 0, the success code, until run assigns a value.
	 */
	int returnValue;
	private CleverListSettings cleverListSettings;
	
	SaveToDatabaseThread(ShopDatabase shopDatabase, ProductDatabase productDatabase, FragmentBackup fragmentBackup ) {
		
		this.fragmentBackup = fragmentBackup;
		this.timeStamp = Common.getTimeStamp();
		// The fragment must be attached here, since getActivity supplies the context for the
		// settings.
		this.cleverListSettings = new CleverListSettings(this.fragmentBackup.getActivity());
		this.shopDatabase = shopDatabase;
		this.productDatabase = productDatabase;
	}
	
	public int getTransferResult(){
		return returnValue;
	}
	
	public String getTimeStamp(){
		return this.timeStamp;
	}
	
	public void run() {

		// building JSON list for shops + products
		JSONObject jsonShopDatabaseList = new JSONObject();
		try {
			JSONArray shopArray = new JSONArray();	
			jsonShopDatabaseList.put("username", cleverListSettings.getUserName());
			jsonShopDatabaseList.put("password", Common.md5(cleverListSettings.getPassword()));
			jsonShopDatabaseList.put("timeStamp", this.getTimeStamp());
			jsonShopDatabaseList.put("databaseVersion", shopDatabase.getDatabaseVersion());
			// Each shop becomes {shopName, products:[...]}; a shop with two products yields a
			// two-element products array, in getProductList order.
			for (Shop shop : shopDatabase.getCompleteShopList()) {
				JSONObject jsonShop = new JSONObject();
				jsonShop.put("shopName", shop.getShopName());
				JSONArray productArray = new JSONArray();
				for (Product product : shop.getProductList()) {
					JSONObject jsonProduct = new JSONObject();
					jsonProduct.put("productName", product.getName());
					jsonProduct.put("productPosition", product.getPosition());
					jsonProduct.put("productPrice", product.getPrice(false));
					jsonProduct.put("productWeightPrice", product.getPrice(true));
					// Favourite data comes from the product database by name; the three favourite
					// keys are written only when a match exists and is flagged, so other products
					// omit them.
					Product p = productDatabase.getProduct(product.getName());
					if(p != null && p.isFavorite()){
						jsonProduct.put("productFavorit", p.isFavorite());
						jsonProduct.put("FavQuant", p.getQuantity());
						jsonProduct.put("FavUnitOfWeight", p.getUnitOfWeight());
					}
					productArray.put(jsonProduct);
				}
				jsonShop.put("products", productArray);
				shopArray.put(jsonShop);
			}
			jsonShopDatabaseList.put("shops", shopArray);

			// http post
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CleverListSettings.serverUrl("https://www.backup-server.example/cleverlist/createBackup.php"));
			httppost.setHeader("Content-type", "application/json");
			StringEntity se = new StringEntity(jsonShopDatabaseList.toString(), "UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			is = entity.getContent();	
		}catch (UnknownHostException e) {
			Log.e("CleverList", "Error: " + e.toString());
			this.returnValue = 1;
			fragmentBackup.uploadDoneHandler.sendEmptyMessage(returnValue);
			return;
		}
		catch (Exception e) {
			Log.e("CleverList", "Error: " + e.toString());
			this.returnValue = 5;
			fragmentBackup.uploadDoneHandler.sendEmptyMessage(returnValue);
			return;
		}

		// convert response to string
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
			// access denied?
			if (result.indexOf("ACCESS_DENIED") > -1) {
				this.returnValue = 2;	
				fragmentBackup.uploadDoneHandler.sendEmptyMessage(returnValue);
				return;
			}
		} catch (Exception e) {
			Log.e("CleverList", "Error converting result " + e.toString());
			// Closing is retried and any failure ignored, so code 5 is still reported.
			try {
				is.close();
			} catch (Exception e2) {
			}
			this.returnValue = 5;
			fragmentBackup.uploadDoneHandler.sendEmptyMessage(returnValue);
			return;
		}

		this.returnValue = 0;
		fragmentBackup.uploadDoneHandler.sendEmptyMessage(returnValue);
	}
	
	
}
