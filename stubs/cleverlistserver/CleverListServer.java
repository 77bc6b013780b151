/*
 * Small in-memory stand-in for the CleverList web server (accounts, list sync, backups),
 * used for local runs and tests. Serves the app's *.php calls under /cleverlist/ and /app/
 * on 127.0.0.1; nothing is written to disk.
 */
package cleverlistserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CleverListServer implements HttpHandler {

	private final HttpServer server;
	// user name -> md5 password
	private final Map<String, String> users = new HashMap<String, String>();
	// user name -> list name -> product name -> {productname, quantity, unitOfWeight, comment}
	private final Map<String, Map<String, Map<String, JSONObject>>> lists = new HashMap<String, Map<String, Map<String, JSONObject>>>();
	// user name -> time stamp -> backup as sent by createBackup
	private final Map<String, TreeMap<String, JSONObject>> backups = new HashMap<String, TreeMap<String, JSONObject>>();

	private CleverListServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cleverlist/", this);
		server.createContext("/app/", this);
	}

	public static CleverListServer start(int port) throws IOException {
		CleverListServer s = new CleverListServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CleverListServer s = start(Integer.parseInt(args[0]));
		System.out.println("CleverList server on http://127.0.0.1:" + s.getPort());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		String answer;
		try {
			if ("createBackup.php".equals(file)) {
				answer = createBackup(new JSONObject(new String(body, StandardCharsets.UTF_8)));
			} else {
				answer = call(file, parseForm(new String(body, StandardCharsets.ISO_8859_1), exchange.getRequestHeaders().getFirst("Content-Type")));
			}
			if (answer == null) {
				status = 404;
				answer = "NOT_FOUND";
			}
		} catch (Exception e) {
			status = 500;
			answer = "ERROR " + e;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	// the form's charset: the one named in Content-Type (the app's HttpClient sends ISO-8859-1 where no charset is given to UrlEncodedFormEntity), else UTF-8
	private static Map<String, String> parseForm(String body, String contentType) throws IOException {
		String charset = "UTF-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.trim().split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
		return form;
	}

	private boolean valid(String user, String password) {
		return user != null && password != null && password.equals(users.get(user));
	}

	private String call(String file, Map<String, String> form) throws Exception {
		String user = form.get("username");
		if ("createUser.php".equals(file)) {
			if (user == null || users.containsKey(user))
				return "USER_EXISTS";
			users.put(user, form.get("password"));
			return "CREATED_SUCCESSFULLY";
		}
		if ("changePassword.php".equals(file)) {
			if (!valid(user, form.get("oldpassword")))
				return "WRONG_USER_DATA";
			users.put(user, form.get("newpassword"));
			return "CHANGED_SUCCESSFULLY";
		}
		if (!valid(user, form.get("password")))
			return "ACCESS_DENIED";
		Map<String, Map<String, JSONObject>> userLists = lists.get(user);
		if (userLists == null) {
			userLists = new LinkedHashMap<String, Map<String, JSONObject>>();
			lists.put(user, userLists);
		}
		TreeMap<String, JSONObject> userBackups = backups.get(user);
		if (userBackups == null) {
			userBackups = new TreeMap<String, JSONObject>();
			backups.put(user, userBackups);
		}
		JSONArray result = new JSONArray();
		switch (file) {
		case "userValid.php":
			return "USER_VALID";
		case "saveShoppingList.php": {
			Map<String, JSONObject> list = userLists.get(form.get("listname"));
			if (list == null) {
				list = new LinkedHashMap<String, JSONObject>();
				userLists.put(form.get("listname"), list);
			}
			JSONObject product = new JSONObject();
			product.put("productname", form.get("productname"));
			product.put("quantity", form.get("quantity"));
			product.put("unitOfWeight", form.get("unitOfWeight"));
			product.put("comment", form.containsKey("comment") ? form.get("comment") : "");
			list.put(form.get("productname"), product);
			return "SAVED";
		}
		case "deleteShoppingList.php":
			for (Map<String, JSONObject> list : userLists.values())
				list.remove(form.get("productname"));
			return "DELETED";
		case "getShoppingList.php": {
			Map<String, JSONObject> list = userLists.get(form.get("listname"));
			if (list != null) {
				for (JSONObject product : list.values())
					result.put(product);
				if ("true".equals(form.get("delete")))
					list.clear();
			}
			return result.toString();
		}
		case "getShoppingListNames.php":
			for (String name : userLists.keySet()) {
				JSONObject entry = new JSONObject();
				entry.put("listname", name);
				result.put(entry);
			}
			return result.toString();
		case "getAllShoppingListItems.php":
			for (Map<String, JSONObject> list : userLists.values())
				for (JSONObject product : list.values())
					result.put(product);
			return result.toString();
		case "getBackupList.php":
			for (String timeStamp : userBackups.descendingKeySet()) {
				JSONObject entry = new JSONObject();
				entry.put("timestamp", timeStamp);
				result.put(entry);
			}
			return result.toString();
		case "restoreBackup.php": {
			JSONObject backup = userBackups.get(form.get("timestamp"));
			if (backup == null)
				return result.toString();
			JSONArray shops = backup.getJSONArray("shops");
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = shops.getJSONObject(i);
				JSONArray products = shop.getJSONArray("products");
				// a shop's rows go out in ascending position, as the app inserts them at their positions
				List<JSONObject> sorted = new ArrayList<JSONObject>();
				for (int j = 0; j < products.length(); j++)
					sorted.add(products.getJSONObject(j));
				sorted.sort(Comparator.comparingInt(p -> p.optInt("productPosition")));
				for (JSONObject p : sorted) {
					String favorit = p.optString("productFavorit");
					JSONObject entry = new JSONObject();
					entry.put("shopName", shop.getString("shopName"));
					entry.put("productName", p.getString("productName"));
					entry.put("productPosition", p.get("productPosition"));
					entry.put("productPrice", p.get("productPrice"));
					entry.put("productWeightPrice", p.get("productWeightPrice"));
					entry.put("isFavorit", "true".equals(favorit) || "1".equals(favorit) ? 1 : 0);
					entry.put("FavQuant", p.has("FavQuant") ? p.get("FavQuant") : 0);
					entry.put("FavUnitOfWeight", p.has("FavUnitOfWeight") ? p.get("FavUnitOfWeight") : 0);
					result.put(entry);
				}
			}
			return result.toString();
		}
		case "deleteBackup.php":
			userBackups.remove(form.get("timestamp"));
			return "DELETED";
		default:
			return null;
		}
	}

	private String createBackup(JSONObject backup) throws Exception {
		String user = backup.optString("username");
		if (!valid(user, backup.optString("password")))
			return "ACCESS_DENIED";
		TreeMap<String, JSONObject> userBackups = backups.get(user);
		if (userBackups == null) {
			userBackups = new TreeMap<String, JSONObject>();
			backups.put(user, userBackups);
		}
		userBackups.put(backup.getString("timeStamp"), backup);
		return "BACKUP_CREATED";
	}
}
