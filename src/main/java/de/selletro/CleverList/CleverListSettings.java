/*
 * Stores the app's user preferences in the private SharedPreferences file "CleverListSettings",
 * with one getter and setter pair per key. Every instance opened with any Context reads and writes
 * that same file, so separate instances see each other's committed values; each backup thread, for
 * example, creates its own. Each setter calls commit(), which writes synchronously on the calling
 * thread and whose boolean result is discarded. Each getter supplies its own default when a key is
 * missing. The static serverUrl helper builds its own instance from the application context, so it
 * can be called without a Context at hand.
 */
package de.selletro.CleverList;

import android.content.Context;
import android.content.SharedPreferences;

import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;

public class CleverListSettings {
	/**
	 * Codes for the ratingSetting key. These are instance fields rather than static constants, and
	 * the stored default of 0 matches RATE_LATER.
	 */
	public int RATE_LATER 	= 0;
	public int RATE_NEVER	= -1;
	public int RATED_ALREADY = 1;

	private SharedPreferences settings;
	private Context content;
	boolean loggingEnabled;

	public CleverListSettings(Context content) {
		this.content = content;
		// MODE_PRIVATE keeps the file readable only by this app. The file name must stay the same,
		// or all stored settings read back as their defaults.
		settings = content.getSharedPreferences("CleverListSettings", Context.MODE_PRIVATE);
	}

	public int getLastListViewProductDatabasePosition() {
		return settings.getInt("lastListViewProductDatabasePosition", 0);
	}

	public void setLastListViewProductDatabasePosition(int i) {
		settings.edit().putInt("lastListViewProductDatabasePosition", i)
				.commit();
	}

	public int getLastListViewShoppingListPosition() {
		return settings.getInt("lastListViewShoppingListPosition", 0);
	}

	public void setLastListViewShoppingListPosition(int i) {
		settings.edit().putInt("lastListViewShoppingListPosition", i).commit();
	}

	public boolean isLoggingEnabled() {
		return settings.getBoolean("loggingEnabled", false);
	}
	
	public boolean isScreenDimmerEnabled() {
		return settings.getBoolean("screenDimmerEnabled", false);
	}
	
	public void setScreenDimmer(boolean b){
		settings.edit().putBoolean("screenDimmerEnabled", b).commit();
	}
	
	public void setLoggingEnabled(boolean b) {
		settings.edit().putBoolean("loggingEnabled", b).commit();
	}
	
	public Long getCurrentTimestamp(){
		return System.currentTimeMillis();
	}
	
	public Long getTimestampLastStop(){
		// The key is spelled "timestampLastSop" in both getter and setter, and the two must stay
		// matched. When nothing has been stored yet, the default is the current time, so the time
		// since the last stop computes as roughly zero.
		return settings.getLong("timestampLastSop", getCurrentTimestamp());
	}
	
	public void setTimestampLastStop(){
		settings.edit().putLong("timestampLastSop", getCurrentTimestamp()).commit();
	}

	public boolean isQuantityEnabled() {
		return settings.getBoolean("quantityEnabled", true);
	}

	public void setQuantityEnabled(boolean b) {
		settings.edit().putBoolean("quantityEnabled", b).commit();
	}

	public boolean isVoiceRecognitionEnabled() {
		return settings.getBoolean("voiceRecognitionEnabled", true);
	}

	public void setVoiceRecognitionEnabled(boolean b) {
		settings.edit().putBoolean("voiceRecognitionEnabled", b).commit();
	}

	public boolean isLearnPrices() {
		return settings.getBoolean("learnPrices", true);
	}

	public void setLearnPrices(boolean b) {
		settings.edit().putBoolean("learnPrices", b).commit();
	}
	
	public boolean isStartWithListManager() {
		return settings.getBoolean("startWithListManager", false);
	}

	public void setStartWithListManager(boolean b) {
		settings.edit().putBoolean("startWithListManager", b).commit();
	}

	public int getFontSize() {
		return settings.getInt("fontSize", 0);
	}

	public void setFontSize(int fontSize) {
		settings.edit().putInt("fontSize", fontSize).commit();
	}

	public String getUserName() {
		return settings.getString("username", "");
	}

	public void setUserName(String username) {
		settings.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return settings.getString("password", "");
	}

	public void setPassword(String password) {
		settings.edit().putString("password", password).commit();
	}

	public boolean isServerSync() {
		return settings.getBoolean("serverSync", false);
	}

	public void setServerSync(boolean serverSync) {
		settings.edit().putBoolean("serverSync", serverSync).commit();
	}

	public boolean isMyPhone() {
		return settings.getBoolean("myPhone", false);
	}

	public void setMyPhone(boolean b) {
		settings.edit().putBoolean("myPhone", b).commit();
	}
	
	public int getStartCounter() {
		return settings.getInt("startCounter", 0);
	}

	/**
	 * Reads, adds one and writes back: starting from an empty file, the first call stores 1.
	 */
	public void increateStartCounter() {
		setStartCounter(getStartCounter()+1);
	}
	
	private void setStartCounter(int i) {
		settings.edit().putInt("startCounter", i).commit();
	}
	
	public int getRatingSetting() {
		return settings.getInt("ratingSetting", 0);
	}

	public void setRatingSetting(int i) {
		settings.edit().putInt("ratingSetting", i).commit();
	}

	public boolean isHowToSeen() {
		return settings.getBoolean("howToSeen", true);
	}

	public void setHowToSeen(boolean b) {
		settings.edit().putBoolean("howToSeen", b).commit();
	}
	
	public String getLastShoppingList() {
		return settings.getString("lastShoppingList", "");
	}

	public void setLastShoppingList(String fileName) {
		settings.edit().putString("lastShoppingList", fileName).commit();
	}
	
	/**
	 * Maps the localized "no shop selected" label to an empty string, so callers see "" for no
	 * shop whether the key is missing or holds that label.
	 */
	public String getCurrentShop() {
		String tmpString = settings.getString("currentShop", "");
		if (tmpString.equals(content.getString(R.string.no_shop_selected)))
			return "";
		else
			return tmpString;
			}
	
	/**
	 * The comparison is called on the resource string, so a null shopName does not throw here. The
	 * label is stored as "", so the stored value matches what getCurrentShop returns.
	 */
	public void setCurrentShop(String shopName) {
		if (content.getString(R.string.no_shop_selected).equals(shopName))
			shopName = "";
			
		settings.edit().putString("currentShop", shopName).commit();
	}
	
	public String getShopFilter() {
		return settings.getString("shopFilter", "");
	}
	
	public void setShopFilter(String shopName) {
		settings.edit().putString("shopFilter", shopName).commit();
	}
	
	
	public boolean isDisableAutorotation() {
		return settings.getBoolean("disableAutorotation", true);
	}

	public void setDisableAutorotation(boolean b) {
		settings.edit().putBoolean("disableAutorotation", b).commit();
	}

	public String getCurrentShoppingList() {
		// Unlike the other string keys, this default is the localized "my list" resource text
		// rather than an empty string.
		return settings.getString("currentShoppingList", content.getString(R.string.my_list));
	}
	
	public void setCurrentShoppingList(String shoppingListName) {
		settings.edit().putString("currentShoppingList", shoppingListName).commit();
	}

	public void setIsNotificationServiceStoped(boolean isServiceStoped) {
		settings.edit().putBoolean("isServiceStoped", isServiceStoped).commit();
	}

	/**
	 * Both service flags, this one and isJobBatchServiceStoped, default to true, so on a fresh
	 * install the services read as stopped until false is stored.
	 */
	public boolean isNotificationServiceStoped() {
		return settings.getBoolean("isServiceStoped", true);
	}
	
	public void setIsNotificationIconVisisble(boolean isNotificationIconVisisble) {
		settings.edit().putBoolean("isNotificationIconVisisble", isNotificationIconVisisble).commit();
	}

	public boolean isNotificationIconVisisble() {
		return settings.getBoolean("isNotificationIconVisisble", false);
	}	
	
	public void setIsJobBatchServiceStoped(boolean isServiceStoped) {
		settings.edit().putBoolean("isJobBatchServiceStoped", isServiceStoped).commit();
	}

	public boolean isJobBatchServiceStoped() {
		return settings.getBoolean("isJobBatchServiceStoped", true);
	}
	
	public String getServerUrl() {
		return settings.getString("serverUrl", "");
	}

	public void setServerUrl(String serverUrl) {
		settings.edit().putString("serverUrl", serverUrl).commit();
	}

	/**
	 * A server URL as the code names it, with scheme and host replaced by the server setting
	 * (e.g. http://127.0.0.1:8080) when that is set; the path stays.
	 */
	public static String serverUrl(String url) {
		// A new settings instance on the application context lets code with no Fragment or
		// Activity reference call this statically.
		String server = new CleverListSettings(CleverListApplication.getContext()).getServerUrl();
		return "".equals(server) ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	public String getApplicationFolder() {
		return settings.getString("applicationfolder", "");
	}

	public void setApplicationFolder(String folderPath) {
		settings.edit().putString("applicationfolder", folderPath).commit();
	}


	
}
