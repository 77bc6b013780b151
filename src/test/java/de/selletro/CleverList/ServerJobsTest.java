/*
 * Runs the app's server features against a CleverListServer that is started before each test and
 * stopped after it. The settings point the app at this server, and user anna with password pw is
 * created on it first. Tests drive the screens, then wait with await or awaitToast, idling the
 * main looper until the server's answer has reached the UI. They then check the local settings or
 * databases, and the server's own state read back through post. Passwords are sent to the server
 * as their md5 hash, as createUser and credentials show.
 */
package de.selletro.CleverList;

import static de.selletro.CleverList.AppDriver.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;


import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cleverlistserver.CleverListServer;
import de.selletro.CleverList_ChangePasswordActivity.ChangePasswordActivity;
import de.selletro.CleverList_CreateAccountActivity.CreateAccountActivity;
import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.CleverList_SQL.GetShoppingListNamesDoneHandler;
import de.selletro.CleverList_SQL.GetShoppingListNamesThread;
import de.selletro.CleverList_SQL.LoadShoppingListDoneHandler;
import de.selletro.CleverList_SQL.LoadShoppingListThread;
import de.selletro.CleverList_SQL.UpdateCheckThread;
import de.selletro.CleverList_Service.ServiceNotification;
import de.selletro.CleverList_SharingSettingsActivity.SharingSettingsActivity;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.ShoppingList.ShoppingListBasicData;
import de.selletro.common.Common;

/** The server jobs (accounts, list sync, backups, new-entries notice) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * Started on port 0 so that a free port is picked; getPort gives the port in use, which both
	 * the app's URL and post rely on.
	 */
	private CleverListServer server;
	private CleverListSettings settings;

	@Before
	public void startServer() throws Exception {
		server = CleverListServer.start(0);
		settings = new CleverListSettings(RuntimeEnvironment.getApplication());
		settings.setServerUrl("http://127.0.0.1:" + server.getPort());
		// Because anna exists before every test, signing in and the taken-name check need no setup
		// of their own.
		post("createUser.php", form("username", "anna", "password", Common.md5("pw")));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void createAccountStoresTheUserAndRefusesATakenNameAndBadInput() throws Exception {
		// Bad inputs are tried in turn on the same screen: an empty name, an empty password, then
		// a confirmation that does not match. Each one must produce its own toast.
		CreateAccountActivity create = follow(sharingSettings(), R.id.buttonCreateAccount, CreateAccountActivity.class);
		int[] fields = {R.id.editTextUserName, R.id.editTextPassword, R.id.editTextPasswordConfírmation};

		fill(create, R.id.buttonCreate, fields, "", "x", "x");
		awaitToast(R.string.name_should_not_be_empty);
		fill(create, R.id.buttonCreate, fields, "bob", "", "");
		awaitToast(R.string.password_should_not_be_empty);
		fill(create, R.id.buttonCreate, fields, "bob", "x", "y");
		awaitToast(R.string.password_confirmation_not_correct);
		fill(create, R.id.buttonCreate, fields, "bob", "secret", "secret");
		awaitToast(R.string.account_successfully_created);
		assertEquals("bob", settings.getUserName());
		assertEquals("secret", settings.getPassword());
		// The new account is checked on the server itself, not only in the local settings.
		assertEquals("USER_VALID", post("userValid.php", form("username", "bob", "password", Common.md5("secret"))));

		fill(create, R.id.buttonCreate, fields, "anna", "other", "other");
		awaitToast(R.string.user_already_exists);
		assertEquals("bob", settings.getUserName());
	}

	@Test
	public void checkUserStoresValidDataAndTurnsSyncOffForAWrongPassword() throws Exception {
		SharingSettingsActivity sharing = sharingSettings();
		int[] fields = {R.id.editTextUserName, R.id.editTextPassword};

		fill(sharing, R.id.buttonCheck, fields, "anna", "pw");
		awaitToast(R.string.user_valid);
		assertEquals("anna", settings.getUserName());
		assertEquals("pw", settings.getPassword());

		// Sync is turned on first so the check with a wrong password can be seen turning it off.
		// The stored password keeps the last valid one.
		settings.setServerSync(true);
		fill(sharing, R.id.buttonCheck, fields, "anna", "wrong");
		awaitToast(R.string.user_not_valid);
		assertFalse(settings.isServerSync());
		assertEquals("pw", settings.getPassword());
	}

	@Test
	public void changePasswordStoresTheNewOneAndRefusesAWrongOldOne() throws Exception {
		signIn(false);
		ChangePasswordActivity change = follow(sharingSettings(), R.id.buttonChangePassword, ChangePasswordActivity.class);
		int[] fields = {R.id.editTextOldPassword, R.id.editTextNewPassword, R.id.editTextPasswordConfírmation};

		fill(change, R.id.buttonChange, fields, "pw", "new", "new");
		awaitToast(R.string.password_successfully_changed);
		assertEquals("new", settings.getPassword());
		assertEquals("USER_VALID", post("userValid.php", form("username", "anna", "password", Common.md5("new"))));

		// After the change, pw is no longer the right old password, so the server refuses it with
		// user_not_valid and the stored new password stays.
		fill(change, R.id.buttonChange, fields, "pw", "other", "other");
		awaitToast(R.string.user_not_valid);
		assertEquals("new", settings.getPassword());
	}

	@Test
	public void listScreenSendsAddAndDeleteJobsAndKeepsOfflineJobsForTheNextRun() throws Exception {
		signIn(false);
		CleverListActivity main = AppDriver.start().get();
		settings.setServerSync(true);
		String bread = main.getString(R.string.BREAD);
		// Marks Bread as a favourite with quantity 2, so that adding favourites puts one Bread row
		// on the list.
		main.productDatabase.markFavorite(bread, 2, -1);

		addFavourites(main);
		// Each change must reach the server list, and the global job batch must be empty once the
		// job has been sent.
		await(() -> serverList("My list").contains(bread));
		await(() -> jobs(main).isEmpty());
		deleteFirstRow(main);
		await(() -> !serverList("My list").contains(bread));
		await(() -> jobs(main).isEmpty());

		ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no network, the add job cannot be sent, so it stays in the batch and is written to
		// openSyncJobs.xml. Restoring the network and starting the app again must send it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		addFavourites(main);
		assertEquals(1, jobs(main).getSize());
		assertTrue(new String(Files.readAllBytes(new File(settings.getApplicationFolder(), "openSyncJobs.xml").toPath()), "UTF-8").contains(bread));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		CleverListActivity next = AppDriver.start().get();
		await(() -> serverList("My list").contains(bread));

		// With a wrong password the delete job fails, sync is turned off, and Bread stays on the
		// server.
		settings.setPassword("wrong");
		deleteFirstRow(next);
		await(() -> !settings.isServerSync());
		assertTrue(serverList("My list").contains(bread));
	}

	@Test
	public void listScreenSendsUmlautNamesAsTheyAreWritten() throws Exception {
		signIn(false);
		CleverListActivity main = AppDriver.start().get();
		settings.setServerSync(true);
		main.productDatabase.addProduct("Käse");
		main.productDatabase.markFavorite("Käse", 2, -1);

		addFavourites(main);
		// The name is searched together with its quotes, so the server must hold Käse exactly as
		// written, not in an escaped or re-encoded form.
		await(() -> serverList("My list").contains("\"Käse\""));
		deleteFirstRow(main);
		await(() -> serverList("My list").equals("[]"));

		save("My list", "Brötchen");
		// DeleteProductThread is reached by reflection through its (Product, Context) constructor
		// and run on the test thread. Brötchen, saved straight on the server, must then be gone.
		Constructor<?> delete = Class.forName("de.selletro.CleverList_SQL.DeleteProductThread").getDeclaredConstructor(Product.class, Context.class);
		delete.setAccessible(true);
		((Thread) delete.newInstance(new Product("Brötchen"), main)).run();
		assertEquals("[]", serverList("My list"));
	}

	@Test
	public void aJobWhoseRequestIsUnderWayIsNotSentAgainByTheNextRun() throws Exception {
		signIn(true);
		JobBatch batch = jobs(AppDriver.start().get());
		batch.addProductToDatabase(new Product("Milk"), "My list");
		batch.run();
		// Lets the request run without handling its answer, so the job is still in the batch when
		// the list changes on the server and run is called again.
		finishAsyncTasks();
		// another phone ticks Milk off before this one has handled the answer
		post("deleteShoppingList.php", credentials("productname", "Milk"));
		batch.run();
		finishAsyncTasks();
		// Sending the job a second time would put Milk back after that delete. Once the answers
		// are handled, the batch must be empty.
		assertFalse(serverList("My list").contains("Milk"));
		AppDriver.idle();
		assertTrue(batch.isEmpty());
	}

	@Test
	public void listScreenPullsTheServerListAndTheListManagerCreatesNewLists() throws Exception {
		signIn(true);
		save("My list", "Milk");
		save("Party", "Cake");
		ActivityController<CleverListActivity> app = AppDriver.start();
		CleverListActivity main = app.get();
		// Starting with sync on loads My list from the server onto the list screen, and the
		// server's second list, Party, is offered in a dialog titled NewLists.
		await(() -> shownProducts(main).equals(Arrays.asList("Milk")));
		await(() -> dialogTitled(main.getString(R.string.NewLists)));

		save("My list", "Eggs");
		globalList(main).addProduct("Tea");
		// Tea was added only locally. After pause and resume the screen must show the server's
		// Eggs and Milk without Tea, so the reload replaces the local list.
		app.pause().resume();
		await(() -> shownProducts(main).equals(Arrays.asList("Eggs", "Milk")));

		AppDriver.open(main, 2);
		ListView lists = (ListView) main.findViewById(R.id.listViewShoppingLists);
		// The list manager must hold Party with the single product Cake once the server lists have
		// arrived; returning false keeps the wait going.
		await(() -> {
			for (int i = 0; i < lists.getAdapter().getCount(); i++) {
				ShoppingListBasicData list = (ShoppingListBasicData) lists.getAdapter().getItem(i);
				if (list.getShoppingListName().equals("Party"))
					return list.size() == 1 && list.getProductList().get(0).getName().equals("Cake");
			}
			return false;
		});
	}

	@Test
	public void backupIsCreatedRestoredAndDeleted() throws Exception {
		signIn(false);
		CleverListActivity main = AppDriver.start().get();
		String bread = main.getString(R.string.BREAD);
		main.shopDatabase.addProduct("Aldi", priced("Saffron", 0, 1.5));
		main.shopDatabase.addProduct("Aldi", priced(bread, 1, 2.0));
		main.productDatabase.markFavorite(bread, 3, -1);
		FragmentBackup backup = openBackup(main);
		await(() -> shownBackups(backup) == 0);

		backup.buttonCreateBackup.performClick();
		awaitToast(R.string.Successfully_transfered);
		await(() -> shownBackups(backup) == 1);

		// Local shop data and the favourite are removed, so the restore below must bring back both
		// shop products with their positions and prices, and the favourite with quantity 3.
		main.shopDatabase.clear();
		main.productDatabase.unmarkFavorite(bread);
		AppDriver.contextMenu(backup.listViewBackupList, 0, R.id.restoreBackup);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		awaitToast(R.string.Successfully_updated);
		assertEquals(Arrays.asList("Saffron", bread), main.shopDatabase.getProductNameList("Aldi"));
		assertEquals(2.0, main.shopDatabase.getPrice("Aldi", bread, false), 0.001);
		assertTrue(main.productDatabase.exists("Saffron"));
		assertTrue(main.productDatabase.isFavorite(bread));
		assertEquals(3.0, main.productDatabase.getProduct(bread).getQuantity(), 0.001);

		AppDriver.contextMenu(backup.listViewBackupList, 0, R.id.deleteBackup);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		await(() -> shownBackups(backup) == 0);
		// The server's own backup list must also be empty after the delete.
		assertEquals(0, new JSONArray(post("getBackupList.php", credentials())).length());
	}

	@Test
	public void backupCreatedBeforeTheListHasLoadedIsStored() throws Exception {
		signIn(false);
		CleverListActivity main = AppDriver.start().get();
		FragmentBackup backup;
		// the server answers nothing while the test holds it
		synchronized (server) {
			backup = openBackup(main);
			// The button is tapped while the backup list request is still unanswered, and the
			// backup must still reach the server once the server is released.
			backup.buttonCreateBackup.performClick();
		}
		awaitToast(R.string.Successfully_transfered);
		await(() -> shownBackups(backup) == 1);
	}

	@Test
	public void restoreOfABackupWithABadPriceKeepsTheLocalData() throws Exception {
		signIn(false);
		// An empty productPrice string is the bad value. The restore must fail with unknown_error
		// and leave the local Aldi shop and Saffron untouched.
		JSONObject tea = new JSONObject().put("productName", "Tea").put("productPosition", 0).put("productPrice", "").put("productWeightPrice", 0);
		storeBackup("2020-01-01 10:00:00", new JSONArray().put(new JSONObject().put("shopName", "Lidl").put("products", new JSONArray().put(tea))));
		CleverListActivity main = AppDriver.start().get();
		main.shopDatabase.addProduct("Aldi", priced("Saffron", 0, 1.5));
		main.productDatabase.addProduct("Saffron");
		FragmentBackup backup = openBackup(main);
		await(() -> shownBackups(backup) == 1);

		AppDriver.contextMenu(backup.listViewBackupList, 0, R.id.restoreBackup);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
		awaitToast(R.string.unknown_error);
		assertEquals(Arrays.asList("Saffron"), main.shopDatabase.getProductNameList("Aldi"));
		assertTrue(main.productDatabase.exists("Saffron"));
	}

	@Test
	public void deleteOrRestoreAnsweredAfterTheBackupScreenWasLeftDoesNotCrash() throws Exception {
		signIn(false);
		storeBackup("2020-01-01 10:00:00", new JSONArray());
		ActivityController<CleverListActivity> app = AppDriver.start();
		FragmentBackup backup = openBackup(app.get());
		await(() -> shownBackups(backup) == 1);

		// The wrong password makes the delete fail once the server answers. Because the screen is
		// left while the server is held, that answer arrives after the backup screen is gone.
		settings.setPassword("wrong");
		synchronized (server) {
			AppDriver.contextMenu(backup.listViewBackupList, 0, R.id.deleteBackup);
			AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
			AppDriver.open(app.get(), 0);
		}
		// Waits for the delete thread and handles what it posted; the test fails only if handling
		// that answer throws.
		awaitThreads(DeleteBackupThread.class);

		settings.setPassword("pw");
		openBackup(app.get());
		await(() -> shownBackups(backup) == 1);
		synchronized (server) {
			AppDriver.contextMenu(backup.listViewBackupList, 0, R.id.restoreBackup);
			AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
			// recreate destroys the activity before the restore's answer comes back.
			app.recreate();
		}
		awaitThreads(LoadBackupThread.class);
	}

	@Test
	public void backupsAreListedNewestFirstAndASixthReplacesTheOldest() throws Exception {
		signIn(false);
		for (int day = 1; day <= 5; day++) {
			// Stores five dated backups straight on the server, so the one created next is the
			// sixth.
			storeBackup("2020-01-0" + day + " 10:00:00", new JSONArray());
		}
		FragmentBackup backup = openBackup(AppDriver.start().get());
		await(() -> shownBackups(backup) == 5);
		assertEquals("2020-01-05 10:00:00", backup.listViewBackupList.getAdapter().getItem(0));
		assertEquals("2020-01-01 10:00:00", backup.listViewBackupList.getAdapter().getItem(4));

		backup.buttonCreateBackup.performClick();
		await(() -> {
			JSONArray list = new JSONArray(post("getBackupList.php", credentials()));
			// The new backup must come first with a timestamp outside 2020, the 2020-01-01 backup
			// must be gone, and the count must stay at 5.
			return list.length() == 5 && !list.toString().contains("2020-01-01")
					&& !list.getJSONObject(0).getString("timestamp").startsWith("2020");
		});
	}

	@Test
	public void notificationServiceStartedOnPauseNoticesItemsNoLocalListHas() throws Exception {
		signIn(false);
		save("My list", "Milk");
		ActivityController<CleverListActivity> app = AppDriver.start();
		globalList(app.get()).addProduct("Milk");
		// Pausing the main activity starts ServiceNotification; any other services started on the
		// way are skipped by the loop.
		app.pause();

		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(ServiceNotification.class.getName()));
		ServiceController<ServiceNotification> service = Robolectric.buildService(ServiceNotification.class, started).create();
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Milk on the server is already on the local list, so this check posts no notification.
		// Cake on Party is new, so the next check posts one.
		runCheck(service.get());
		assertEquals(0, shadowOf(notifications).size());

		save("Party", "Cake");
		runCheck(service.get());
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(app.get().getString(R.string.new_shopping_list_entries),
				shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(settings.isNotificationIconVisisble());
		service.destroy();
	}

	@Test
	public void saveToMysqlUploadsTheCurrentList() throws Exception {
		signIn(false);
		ShoppingList list = globalList(AppDriver.start().get());
		list.addProduct("Milk");
		list.addProduct("Eggs");

		list.saveToMysql();
		awaitToast(R.string.Successfully_transfered);
		assertTrue(serverList("My list").contains("Milk"));
		assertTrue(serverList("My list").contains("Eggs"));
	}

	@Test
	public void saveToMysqlLeavesNoWaitDialogWhenNothingIsSent() throws Exception {
		signIn(false);
		CleverListActivity main = AppDriver.start().get();
		// Records the dialog shown after start. Neither an empty list nor an offline device may
		// bring up a new wait dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		globalList(main).saveToMysql();
		assertSame(shown, ShadowDialog.getLatestDialog());

		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		globalList(main).addProduct("Milk");
		globalList(main).saveToMysql();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void anErrorPageFromTheServerCountsAsAFailedTransfer() throws Exception {
		signIn(true);
		save("My list", "Milk");
		ActivityController<CleverListActivity> app = AppDriver.start();
		CleverListActivity main = app.get();
		await(() -> shownProducts(main).equals(Arrays.asList("Milk")));
		// a path the server does not serve: every call answers 404 with an error page
		settings.setServerUrl("http://127.0.0.1:" + server.getPort() + "/moved");

		app.pause().resume();
		// The reload after resume gets the error page. Once its thread ends, the shown list must
		// still hold Milk.
		awaitThreads(LoadShoppingListThread.class);
		assertEquals(Arrays.asList("Milk"), shownProducts(main));

		globalList(main).saveToMysql();
		await(() -> !globalList(main).waitDialog.isShowing());
		// The error page must not count as a success, so the success toast must not be the latest
		// one.
		assertFalse(main.getString(R.string.Successfully_transfered).equals(ShadowToast.getTextOfLatestToast()));

		main.productDatabase.markFavorite(main.getString(R.string.BREAD), 1, -1);
		addFavourites(main);
		finishAsyncTasks();
		AppDriver.idle();
		// The add job and then the delete job both fail against the error page and stay queued, so
		// the batch holds 1 job and then 2.
		assertEquals(1, jobs(main).getSize());
		deleteFirstRow(main);
		finishAsyncTasks();
		AppDriver.idle();
		assertEquals(2, jobs(main).getSize());
	}

	@Test
	public void offlineListThreadsStillAnswerSoTheWaitDialogCloses() {
		CleverListActivity main = AppDriver.start().get();
		ShoppingList list = globalList(main);
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		// A wait dialog is shown by hand before each thread. Run on the test thread with no
		// network, each thread must still send its done message so that its handler closes the
		// dialog.
		list.waitDialog = ProgressDialog.show(main, "", "", true);
		new GetShoppingListNamesThread(new GetShoppingListNamesDoneHandler(list, main, false, Common.MessageType.VERBOSE), main).run();
		AppDriver.idle();
		assertFalse(list.waitDialog.isShowing());

		list.waitDialog = ProgressDialog.show(main, "", "", true);
		new LoadShoppingListThread(list, new LoadShoppingListDoneHandler(main, list, Common.MessageType.VERBOSE), "My list", main).run();
		AppDriver.idle();
		assertFalse(list.waitDialog.isShowing());
	}

	@Test
	public void refusedPasswordTurnsSyncOffAndLocksTheBackupScreen() throws Exception {
		signIn(false);
		// Signs in with a password the server refuses; save below still works because it builds
		// anna's correct credentials itself.
		settings.setPassword("wrong");
		save("My list", "Milk");
		ActivityController<CleverListActivity> app = AppDriver.start();
		settings.setServerSync(true);
		globalList(app.get()).addProduct("Eggs");
		globalList(app.get()).saveToMysql();
		await(() -> !settings.isServerSync());
		assertFalse(serverList("My list").contains("Eggs"));

		settings.setServerSync(true);
		app.pause().resume();
		await(() -> !settings.isServerSync());
		// After the refused reload, the local list keeps Eggs and does not take Milk from the
		// server.
		assertEquals(Arrays.asList("Eggs"), shownProducts(app.get()));

		FragmentBackup backup = openBackup(app.get());
		awaitToast(R.string.access_denied);
		assertFalse(backup.buttonCreateBackup.isEnabled());
	}

	private void signIn(boolean sync) {
		settings.setUserName("anna");
		settings.setPassword("pw");
		settings.setServerSync(sync);
	}

	/**
	 * Sends the body as it is to /cleverlist/ plus the file name and returns the whole answer as
	 * UTF-8 text. setDoOutput makes HttpURLConnection send a POST, and an error status makes
	 * getInputStream throw.
	 */
	private String post(String file, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/cleverlist/" + file).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Joins name/value pairs, URL-encoded, as a=b&c=d. The array must have an even length, or
	 * pairs[i + 1] throws. For example ("username", "anna", "password", "x y") gives
	 * username=anna&password=x+y.
	 */
	private static String form(String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		return body.toString();
	}

	private static String credentials(String... more) throws Exception {
		// Puts anna's credentials first, followed by any extra pairs.
		List<String> pairs = new ArrayList<String>(Arrays.asList("username", "anna", "password", Common.md5("pw")));
		pairs.addAll(Arrays.asList(more));
		return form(pairs.toArray(new String[0]));
	}

	private void save(String list, String product) throws Exception {
		// Stores one product with quantity 1.0 and unitOfWeight -1 on anna's named list, straight
		// on the server.
		post("saveShoppingList.php", credentials("listname", list, "productname", product, "quantity", "1.0", "unitOfWeight", "-1", "comment", ""));
	}

	/** Stores a backup of these shops for anna straight on the server. */
	private void storeBackup(String timeStamp, JSONArray shops) throws Exception {
		post("createBackup.php", new JSONObject().put("username", "anna").put("password", Common.md5("pw"))
				.put("timeStamp", timeStamp).put("databaseVersion", 1).put("shops", shops).toString());
	}

	private String serverList(String list) throws Exception {
		return post("getShoppingList.php", credentials("listname", list, "delete", "false"));
	}

	/** Waits until the AsyncTasks started so far have run, without handling their results on the main looper. */
	private static void finishAsyncTasks() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task completes only
		// after every task queued before it. The main looper is not idled, so onPostExecute
		// handlers stay pending.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
	}

	/** Idles the main looper until the condition holds, failing after 10 s. */
	private static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before each idle and 50 ms sleep, so it can pass at once
		// without any idling.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			AppDriver.idle();
		}
	}

	private static void awaitToast(int text) throws Exception {
		await(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Searches every dialog shown so far, not just the latest one, for an AlertDialog with this
	 * title.
	 */
	private static boolean dialogTitled(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				return true;
		return false;
	}

	/**
	 * Taps the button, checks that the next started activity is the expected class, and builds
	 * that activity through setup from the intent.
	 */
	private static <T extends Activity> T follow(Activity from, int button, Class<T> next) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/**
	 * Opens the settings screen (drawer entry 5) and follows its sharing settings button.
	 */
	private static SharingSettingsActivity sharingSettings() {
		CleverListActivity main = AppDriver.start().get();
		AppDriver.open(main, 5);
		return follow(main, R.id.buttonSharingSettings, SharingSettingsActivity.class);
	}

	/**
	 * Sets each field from the text at the same index, then taps the button; there must be at
	 * least as many texts as fields.
	 */
	private static void fill(Activity activity, int button, int[] fields, String... texts) {
		for (int i = 0; i < fields.length; i++)
			((EditText) activity.findViewById(fields[i])).setText(texts[i]);
		activity.findViewById(button).performClick();
	}

	private static ShoppingList globalList(Activity main) {
		return ((CleverListApplication) main.getApplication()).getGlobalShoppingList();
	}

	private static JobBatch jobs(Activity main) {
		return ((CleverListApplication) main.getApplication()).getGlobalJobBatch();
	}

	private static List<String> shownProducts(CleverListActivity main) {
		return names((ListView) main.findViewById(R.id.listViewShopping));
	}

	/** The list screen's options menu "add favourites". */
	private static void addFavourites(CleverListActivity main) {
		Fragment list = main.getFragmentManager().findFragmentById(R.id.container);
		// The fragment fills a PopupMenu's menu through its own onCreateOptionsMenu, so the item
		// can be selected without the activity's options menu.
		Menu menu = new PopupMenu(main, list.getView()).getMenu();
		list.onCreateOptionsMenu(menu, main.getMenuInflater());
		list.onOptionsItemSelected(menu.findItem(2));
		AppDriver.idle();
	}

	/** Taps the list screen's first row with no shop chosen and answers Yes to deleting it. */
	private static void deleteFirstRow(CleverListActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listViewShopping);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.answerDialog(AlertDialog.BUTTON_POSITIVE);
	}

	private static FragmentBackup openBackup(CleverListActivity main) {
		AppDriver.open(main, 4);
		return (FragmentBackup) main.getFragmentManager().findFragmentById(R.id.container);
	}

	private static int shownBackups(FragmentBackup backup) {
		// Returns -1 while the list has no adapter yet, so waiting for 0 backups passes only once
		// the server's list has actually been shown.
		return backup.listViewBackupList.getAdapter() == null ? -1 : backup.listViewBackupList.getAdapter().getCount();
	}

	/** Waits for the running threads of this kind to end and lets the main looper handle what they sent. */
	private static void awaitThreads(Class<? extends Thread> kind) throws Exception {
		// Joins each live thread of this class, waiting up to 10 s for each, then idles the looper
		// so the messages they posted are handled.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (kind.isInstance(thread))
				thread.join(10000);
		AppDriver.idle();
	}

	private static Product priced(String name, int position, double price) {
		Product product = new Product(name);
		product.setPosition(position);
		product.setPrice(price, false);
		return product;
	}

	/** Runs ServiceNotification's timer check once and waits for its UpdateCheckThread. */
	private static void runCheck(ServiceNotification service) throws Exception {
		// checkTask is read by reflection so the check runs right away instead of waiting for the
		// timer.
		Field task = ServiceNotification.class.getDeclaredField("checkTask");
		task.setAccessible(true);
		((TimerTask) task.get(service)).run();
		awaitThreads(UpdateCheckThread.class);
	}
}
