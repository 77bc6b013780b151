/*
 * Main screen of the list app. On creation it picks a data folder, moving older database files
 * into the app's external files directory when it can, then builds the job batch, product, shop,
 * category and shopping-list stores plus the brain and basket, and registers most of them on the
 * application object for other components. A navigation drawer and the action bar swap fragments
 * into one container, and the stored position decides which menu is inflated and whether the title
 * is set. Resume stops the notification service and starts the job batch service; pause saves the
 * product database and reverses the services. Unlicensed installs load an interstitial ad for the
 * add-product screen, and the install referrer is read once and logged.
 */
package de.selletro.CleverList;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.selletro.CategoryDatabase.CategoryDatabase;
import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.CleverList_RatingActivity.RatingActivity;
import de.selletro.CleverList_Service.ServiceJobBatch;
import de.selletro.CleverList_Service.ServiceNotification;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.ProductDatabase.ProductDatabase;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingBasket.CleverListShoppingBasket;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.common.Common;
import de.selletro.logging.LogFile;
import de.qualeTia.ToolTip;
import de.selletro_licensehandling.LicenseHandler;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives drawer selections through FragmentNavigationDrawer's callback and install referrer
 * connection results through InstallReferrerStateListener, both with this activity as the
 * listener.
 */
public class CleverListActivity extends Activity
		implements FragmentNavigationDrawer.NavigationDrawerCallbacks, InstallReferrerStateListener {

	/**
	 * Index of the drawer entry last chosen through onNavigationDrawerItemSelected (0 to 7). The
	 * options menu and back button change screens without updating it.
	 */
	private int lastFragment = 0;

	/**
	 * Set once the interstitial has been shown, so it appears at most once per activity instance.
	 */
	private boolean addAlreadyShown = false;
	/**
	 * Counts calls to showFullScreenAdd. The ad is only considered from the second call onward.
	 */
	private int addProductFragmentStartCounter = 0;

	/**
	 * Drawer fragment found in the layout during onCreate. onCreateOptionsMenu asks it whether the
	 * drawer is open.
	 */
	private FragmentNavigationDrawer mNavigationDrawerFragment;
	public ProductDatabase productDatabase;
	public ShopDatabase shopDatabase;
	public CategoryDatabase categoryDatabase;

	private CleverListShoppingBasket shoppingBasket;

	private FragmentShoppingList fragmentShoppingList;
	private FragmentAddProduct fragmentAddProduct;
	private FragmentBackup fragmentBackup;
	private FragmentSettings fragmentSettings;
	private FragmentHelp fragmentHelp;
	private FragmentGetLicense fragmentGetLicense;
	private FragmentShopManager fragmentShopManager;
	private FragmentShoppingListManager fragmentShoppingListManager;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	// Settings
	private CleverListSettings cleverListSettings;

	/**
	 * Built in initalizeFiles from the global shopping list and the shop database, then also
	 * stored on the application object.
	 */
	private CleverListBrain brain;

	/**
	 * Always constructed in onCreate, but it gets an ad unit and a load request only for
	 * unlicensed installs past the start threshold. showFullScreenAdd checks isLoaded() before
	 * showing it.
	 */
	private InterstitialAd mInterstitialAd;

	private LicenseHandler licenseHandler;

	/**
	 * Legacy data folder named "CleverList" on the shared external storage root. It is only read
	 * when older database files are looked for.
	 */
	File externalStorage;

	public ListView menueListView;

	/**
	 * First menu passed to onCreateOptionsMenu. Later navigation inflates extra items into this
	 * same menu object.
	 */
	private Menu currentMenu;
	/**
	 * Drawer or menu position of the screen on display. 0 means the shopping list, which gets the
	 * menu with the add-product button.
	 */
	private int currentPostion;

	/**
	 * Lets restoreActionBar skip setting the title only on its first call made while on the
	 * shopping list.
	 */
	private boolean isFirstActionBarRestore = true;

	/**
	 * Built and connected in onCreate. The connection is ended only after a successful read in
	 * onInstallReferrerSetupFinished.
	 */
	private InstallReferrerClient mReferrerClient;

	/**
	 * Explicit intents reused by the start and stop helpers, so each stopService call targets the
	 * same service class that was started.
	 */
	Intent myServiceIntent;
	Intent myJobBatchServiceIntent;

	Resources resources;

	int currentTabId;


	/**
	 * Called by the referrer client after startConnection. Only the OK case reads data. The other
	 * codes return without ending the connection.
	 */
	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				// Connection established.
				try {
					// A RemoteException here is printed. endConnection below still runs because
					// the exception is caught inside the case.
					getReferralUser();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mReferrerClient.endConnection();
				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				// API not available on the current Play Store app.
				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				// Connection couldn't be established.
				break;
		}
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {

	}


	/**
	 * Reads the referrer string and parses it as a query string into a map, then logs utm_medium
	 * and utm_term; nothing is stored. For example, "utm_medium=mail&utm_term=list" gives
	 * {utm_medium=mail, utm_term=list}.
	 */
	private void getReferralUser() throws RemoteException {
		ReferrerDetails response = mReferrerClient.getInstallReferrer();
		String referrerUrl = response.getInstallReferrer();

		Log.e("TAG", "Install referrer:" + response.getInstallReferrer());

		HashMap<String, String> utm = new HashMap<>();
		String utm_medium = "utm_medium";
		String utm_term = "utm_term";

		// A null referrer skips parsing entirely.
		if(referrerUrl != null) {
			try{
				// Each pair is split on "=", and only the first two fields are used. A pair
				// without "=" throws on fields[1], and the empty catch below ends parsing silently
				// after the pairs already added.
				String[] parts = referrerUrl.split("&");
				for(String part : parts) {
					String[] fields = part.split("=");
					utm.put(URLDecoder.decode(fields[0], "UTF-8"), URLDecoder.decode(fields[1], "UTF-8"));
				}

				Log.e("TAG", "UTM medium:" +  utm.get(utm_medium));
				Log.e("TAG", "UTM term:" +  utm.get(utm_term));

			} catch(Exception e) {}
		}
	}


	/**
	 * Order matters here: settings must exist before the license check and initalizeFiles, and the
	 * drawer set-up needs the layout set first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mReferrerClient = InstallReferrerClient.newBuilder(this).build();
		mReferrerClient.startConnection(this);

		((CleverListApplication) getApplication()).setGlobalSettings(new CleverListSettings(this));
		// Settings are put on the application object and read back from there, so this activity
		// and other components share one instance.
		cleverListSettings = ((CleverListApplication) getApplication()).getGlobalSettings();

		licenseHandler = new LicenseHandler(CleverListActivity.this);
		mInterstitialAd = new InterstitialAd(CleverListActivity.this);

		if (!licenseHandler.isLicensed()) {
			// The start counter is increased later in this method, so this check sees the count
			// from before the current launch. On a launch where the stored value is still 2, no ad
			// is prepared.
			if (cleverListSettings.getStartCounter() >= 3) {
				Log.d("CleverList", "Free Version!!!");
				mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// After the ad closes, a toast asks the user to buy a license, unless
						// Common.isAmazonDevice() returns true.
						if (!Common.isAmazonDevice()) {
							Toast.makeText(CleverListActivity.this, getString(R.string.BuyTheLicense), Toast.LENGTH_LONG).show();
						}
					}
				});
				requestNewInterstitial();
			}
		} else {
			Log.d("CleverList", "Licensed Version!!!");
		}



		myServiceIntent = new Intent(this, ServiceNotification.class);
		myJobBatchServiceIntent = new Intent(this, ServiceJobBatch.class);

		// Must run before anything that reads the global databases, because it creates them and
		// chooses the folder they live in.
		initalizeFiles();

		resources = getResources();

		mNavigationDrawerFragment = (FragmentNavigationDrawer)
				getFragmentManager().findFragmentById(R.id.navigation_drawer);

		mTitle = getTitle();

		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.linearLayoutMain));

		// Only a fresh start counts as a launch. A recreation with saved state skips the counter,
		// the how-to, the rating prompt and the list position reset.
		if(savedInstanceState == null){
			cleverListSettings.increateStartCounter();

			showHowTo();
			ratingCheck();

			cleverListSettings.setLastListViewProductDatabasePosition(0);
			cleverListSettings.setLastListViewShoppingListPosition(0);
		}


		checkPermissions();
	}

	/**
	 * The request marks the emulator as a test device. The ad is loaded once and is never reloaded
	 * after being shown.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mInterstitialAd.loadAd(adRequest);
	}

	// Permission
	private void checkPermissions() {
		// On Android O and newer both read and write storage are requested with code 112. Older
		// versions request only write, with code 1239. Both codes are handled by the same branch
		// in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(!(hasReadPermissionsOreo() && hasWritePermissionsOreo())) {
				ActivityCompat.requestPermissions(
						this,
						new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						112
				);
			}
		} else {
			int hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			List<String> permissionList = new ArrayList<String>();
			if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (!permissionList.isEmpty()) {
				requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1239);
			}

		}
	}
	private boolean hasReadPermissionsOreo() {
		return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}
	private boolean hasWritePermissionsOreo() {
		return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Only the first grant result is checked. If it is granted, the process is restarted so
	 * initalizeFiles runs again with storage access. A cancelled request (empty results) or a
	 * denial shows a warning tooltip.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 112:
			case 1239: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted
					// --> reload application
					restart();

				} else {
					ToolTip warning = new ToolTip(this);
					warning.setTitle(getString(R.string.Warning));
					warning.setText(getString(R.string.PermissionWarning));
					warning.show();
				}
				return;
			}
		}
	}

	/**
	 * Schedules a relaunch of this activity 100 ms from now through AlarmManager, then ends the
	 * process. FLAG_CANCEL_CURRENT replaces any pending relaunch that used the same request id.
	 */
	private void restart() {
		Intent intent = new Intent(this, CleverListActivity.class);
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}

	@Override
	public void onBackPressed() {

		// The shopping list screen is detected by its fragment tag. Only there does back ask to
		// exit. On Yes, the brain learns the product list for the current shop before the activity
		// finishes.
		if (isFragmentShoppingList()) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.DoYouWantToExit))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							((CleverListApplication) getApplication()).getGlobalBrain().learnNewProductList(cleverListSettings.getCurrentShop());
							finish();
						}

					})
					.setNegativeButton(getString(R.string.No), null)
					.show();
		} else {
			// On any other screen, back returns to the cached shopping list fragment instead of
			// leaving, and sets position 0 to match.
			FragmentManager fragmentManager = getFragmentManager();

			mTitle = getString(R.string.LIST) + " - " + cleverListSettings.getCurrentShoppingList();
			fragmentManager.beginTransaction()
					.replace(R.id.container, fragmentShoppingList, "FragmentShoppingList")
					.commit();

			setCurrentPostion(0);
			// Inflates into currentMenu, which is null if onCreateOptionsMenu has not run yet.
			getMenuInflater().inflate(R.menu.global_with_add_product_button, currentMenu);
		}
	}

	/**
	 * Runs on every return to the foreground. It pushes the stored credentials into the shared
	 * shopping list so it uses the current settings.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((CleverListApplication) getApplication()).getGlobalShoppingList().setDatabaseUserName(cleverListSettings.getUserName());
		((CleverListApplication) getApplication()).getGlobalShoppingList().setDatabasePassword(cleverListSettings.getPassword());

		// The screen is kept on only while the dimmer setting is disabled. The flag is cleared
		// otherwise, so changing the setting takes effect on the next resume.
		if (!cleverListSettings.isScreenDimmerEnabled()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (isFragmentShoppingList()) {
			mTitle = getString(R.string.LIST) + " - " + cleverListSettings.getCurrentShoppingList();
		}

		// The notification service runs only while the activity is in the background. The job
		// batch service runs while it is in the foreground and is stopped on pause only when no
		// jobs remain.
		stopNotificationService();
		startJobBatchService();
	}

	@Override
	public void onDestroy() {
		// Clears the current shop before the process is ended right after.
		super.onDestroy();
		cleverListSettings.setCurrentShop("");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onPause() {
		// Saves product data each time the activity leaves the foreground, since the process may
		// be ended while it is paused.
		super.onPause();
		// Save product database
		((CleverListApplication) getApplication()).getGlobalProductDatabase().save();

		// Set lastStop timestamp
		cleverListSettings.setTimestampLastStop();

		// With zero queued jobs the job batch service has nothing to do and is stopped. Otherwise
		// it keeps running in the background.
		if (((CleverListApplication)getApplication()).getGlobalJobBatch().getSize() == 0) {
			stopJobBatchService();
		}
		startNotificationService();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
		}
	}

	/*
	 * 	RateApp
	 */
	private void ratingCheck() {
		// The rating screen is only considered while the user chose rate-later and after more than
		// 10 starts. It then opens on every eighth start: 16, 24, 32 and so on; 12 or 20 does not.
		if (!Common.isAmazonDevice()) {
			if (cleverListSettings.getRatingSetting() == cleverListSettings.RATE_LATER &&
					cleverListSettings.getStartCounter() > 10) {
				int c = cleverListSettings.getStartCounter();
				if (c > 0 && c % 8 == 0) {
					startActivity(new Intent(this, RatingActivity.class));
				}
			}
		}
    }

	/**
	 * Opens FragmentHelp as an activity at most once, because the seen flag is saved right after
	 * starting it.
	 */
	private void showHowTo() {
		if (!cleverListSettings.isHowToSeen()) {
			Intent myIntent = new Intent(this, FragmentHelp.class);
			startActivity(myIntent);

			cleverListSettings.setHowToSeen(true);
		}
	}

	/**
	 * Chooses the data folder: if an older productDatabase.xml is found in the shared-storage
	 * folder (when storage is writable) or in the app's data dir (otherwise), all databases are
	 * moved to the app-specific external folder. If that move fails, the old folder is kept. Then
	 * the stores are built in that folder. Returns false if any of the product, shop or
	 * shopping-list files could not be read.
	 */
	private boolean initalizeFiles() {
		String applicationDirectory = new File(getApplication().getExternalFilesDir(null), "CleverList").getAbsolutePath();
		externalStorage = new File(Environment.getExternalStorageDirectory(), "CleverList");
		String externalApplicationPath = externalStorage.getAbsolutePath();

		if (Environment.getExternalStorageDirectory().exists() && Environment.getExternalStorageDirectory().canWrite()) {
			if (new File(externalApplicationPath + "/productDatabase.xml").exists()) {
				if (moveAllDatabasesRightLocation(externalApplicationPath, applicationDirectory)) {
					cleverListSettings.setApplicationFolder(applicationDirectory);
				} else {
					cleverListSettings.setApplicationFolder(externalApplicationPath);
				}
			}
			else {
				cleverListSettings.setApplicationFolder(applicationDirectory);
			}
		} // sd cart not available or not writable
		else {
			File dataDir = new File(getApplicationInfo().dataDir);
			// A missing, unwritable or empty data dir falls back to the app-specific folder. Note
			// that listFiles() is called only after the directory checks pass.
			if (dataDir.exists() && dataDir.isDirectory() && dataDir.canWrite() && dataDir.listFiles().length > 0) {
				if (new File(dataDir.getAbsolutePath() + "/productDatabase.xml").exists()) {
					if (moveAllDatabasesRightLocation(dataDir.getAbsolutePath(), applicationDirectory)) {
						cleverListSettings.setApplicationFolder(applicationDirectory);
					} else {
						cleverListSettings.setApplicationFolder(getApplicationInfo().dataDir);
					}
				} else {
					cleverListSettings.setApplicationFolder(applicationDirectory);
				}
			}
			else {
				cleverListSettings.setApplicationFolder(applicationDirectory);
			}
		}

		/********* Open Sync Jobs *********/
		// Open sync jobs list, needed also in product database
		((CleverListApplication)getApplication()).setGlobalJobBatch(new JobBatch(this, cleverListSettings.getApplicationFolder(), "openSyncJobs.xml"));

		/********* Produkt Datenbank *********/
		ProductDatabase tempProductDatabase = new ProductDatabase(this, cleverListSettings.getApplicationFolder(), "productDatabase.xml");
		((CleverListApplication) getApplication()).setGlobalProductDatabase(tempProductDatabase);
		// Read back from the application object so the field and the global reference are the same
		// instance.
		productDatabase = ((CleverListApplication) getApplication()).getGlobalProductDatabase();

		/********* Geschäfte hinzufügen *********/
		ShopDatabase tempShopDatabase = new ShopDatabase(this, cleverListSettings.getApplicationFolder(), "shopDatabase.xml");
		((CleverListApplication)getApplication()).setGlobalShopDatabase(tempShopDatabase);
		shopDatabase = ((CleverListApplication)getApplication()).getGlobalShopDatabase();

		/********* Categories *********/
		categoryDatabase = new CategoryDatabase(this, cleverListSettings.getApplicationFolder(), "categoryDatabase.xml");

		/********* Einkaufsliste *********/
		ShoppingList tempList = new ShoppingList(cleverListSettings.getApplicationFolder(), "shoppingList.xml", cleverListSettings.getUserName(), cleverListSettings.getPassword(), cleverListSettings.getLastShoppingList(), shopDatabase, this);
		((CleverListApplication)getApplication()).setGlobalShoppingList(tempList);

		// Must come after the shopping list and shop database are created, because the brain is
		// built from both.
		brain = new CleverListBrain(((CleverListApplication) getApplication()).getGlobalShoppingList(), shopDatabase, this);
		((CleverListApplication) getApplication()).setGlobalBrain(brain);

		shoppingBasket = new CleverListShoppingBasket();
		((CleverListApplication)getApplication()).setGlobalShoppingBasket(shoppingBasket);

		// The category database is not included in this check.
		boolean allFilesAccessible;
		allFilesAccessible = true;
		if ( ! productDatabase.getFileAccessible()) {
			// If no file there, simply import default products
			allFilesAccessible = false;
		}
		if ( ! shopDatabase.getFileAccessible()) {
			allFilesAccessible = false;
		}
		if ( ! ((CleverListApplication)getApplication()).getGlobalShoppingList().getFileAccessible()) {
			allFilesAccessible = false;
		}


		// Default products are offered only when some file could not be read and the product
		// database is empty. Choosing No just closes the dialog and leaves the database empty.
		if((allFilesAccessible == false) && (productDatabase.size() == 0)){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ask_for_default_products)).setCancelable(false).setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					productDatabase.fillDefaultProducts();
				}
			}).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();

			alertDialog.show();
		}

		return allFilesAccessible;
	}

	/**
	 * Check if all database files which are needed by CleverList are in the CleverList files directory.
	 * If not, move them from the old location over to the CleverList directory.
	 *
	 * @param filePathFrom  Old directory of the database files
	 * @param filePathTo    New directory of the database files
	 * @return          True if no existing database file failed to be moved.
	 */
	private boolean moveAllDatabasesRightLocation(String filePathFrom, String filePathTo) {
		// The same five file names that initalizeFiles opens, so a move keeps every store together
		// in one folder.
		List<String> fileList = new ArrayList<String>();
		fileList.add("openSyncJobs.xml");
		fileList.add("productDatabase.xml");
		fileList.add("shopDatabase.xml");
		fileList.add("shoppingList.xml");
		fileList.add("categoryDatabase.xml");

		String fileName;
		boolean allCorrect = true;
		int counter = 0;
		Iterator<String> iterator = fileList.iterator();
		while(iterator.hasNext()) {
			fileName = iterator.next();
			// Files absent from the source are skipped and do not count as failures. If three of
			// the five exist and all three move, counter is 3 and the result is true. One failed
			// move makes it false.
			if (Common.fileExists(filePathFrom, fileName)) {
				if (Common.moveFile(filePathFrom, fileName, filePathTo)) {
					counter++;
				}
				else {
					allCorrect = false;
				}
			}
		}
		Log.i("CleverList", "Database files moved: " + counter);
		return allCorrect;
	}

	/**
	 * All fragments are created lazily on the first selection and reused afterward, so each screen
	 * keeps its instance. Positions outside 0 to 7 only update currentPostion.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		if (fragmentShoppingList == null) {
			fragmentShoppingList = new FragmentShoppingList();
		}

		if (fragmentAddProduct == null) {
			fragmentAddProduct = new FragmentAddProduct();
		}

		if (fragmentBackup == null) {
			fragmentBackup = new FragmentBackup();
		}

		if (fragmentSettings == null) {
			fragmentSettings = new FragmentSettings();
		}

		if (fragmentHelp == null) {
			fragmentHelp = new FragmentHelp();
		}

		if (fragmentGetLicense == null) {
			fragmentGetLicense = new FragmentGetLicense();
		}

		if (fragmentShopManager == null) {
			fragmentShopManager = new FragmentShopManager();
		}

		if (fragmentShoppingListManager == null) {
			fragmentShoppingListManager = new FragmentShoppingListManager();
		}

		// update the main content by replacing fragments
		FragmentManager fragmentManager = getFragmentManager();


		setCurrentPostion(position);

		switch (position) {
			case 0:	// FRAGMENT_SHOPPING_LIST

				// Safety if application crashed and is restarted
				if(cleverListSettings == null){
					cleverListSettings = new CleverListSettings(this);
				}

				mTitle = getString(R.string.LIST) + " - " + cleverListSettings.getCurrentShoppingList();

				setLastFragment(0);
				// Only the shopping list is added with a tag, which is what isFragmentShoppingList
				// looks for.
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentShoppingList, "FragmentShoppingList")
						.commit();
				break;
			case 1:	// FRAGMENT_ADD_PRODUCT
                mTitle = getString(R.string.Create_List_Tab_Label);
				setLastFragment(1);
				// The ad check runs before the add-product fragment is shown, so the interstitial
				// appears over the switch.
				showFullScreenAdd();
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentAddProduct)
						.commit();

				break;
			case 2: // FRAGMENT_SHOPPING_LIST_MANAGER

				mTitle = getString(R.string.LIST_MANAGER);
				setLastFragment(2);
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentShoppingListManager)
						.commit();

				break;
			case 3:	// FRAGMENT_SHOP_MANAGER
                mTitle = getString(R.string.Shops_Tab_Label);
				setLastFragment(3);
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentShopManager)
						.commit();
				break;
			case 4:	// FRAGMENT_BACKUP
				LogFile.append(this, "FRAGMENT_BACKUP selected");
                mTitle = getString(R.string.Backup);
				setLastFragment(4);
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentBackup)
						.commit();
				break;
			case 5:	// FRAGMENT_SETTINGS
				mTitle = getString(R.string.settings);
				setLastFragment(5);

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.container, fragmentSettings);
				transaction.commit();
				break;
			case 6:	// FRAGMENT_GET_LICENSE
				mTitle = getString(R.string.GetLicense);
				setLastFragment(6);
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentGetLicense)
						.commit();
				break;
			case 7:	// FRAGMENT_HELP
				mTitle = getString(R.string.Help);
				setLastFragment(7);
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragmentHelp)
						.commit();
				break;
		}
	}

	/**
	 * The first call only counts. From the second call on, the ad is shown if it has finished
	 * loading. If it has not loaded yet, a later call tries again until the ad has been shown
	 * once.
	 */
	public void showFullScreenAdd() {
		addProductFragmentStartCounter++;
		if (addAlreadyShown) {
			return;
		}

		if (addProductFragmentStartCounter > 1) {
			if (mInterstitialAd.isLoaded()) {
				addAlreadyShown = true;
				mInterstitialAd.show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the first menu instance so other methods can inflate into it later.
		if (currentMenu == null)
			currentMenu = menu;
		// While the drawer is open, no items are inflated and the title is left as it is.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen, if the drawer is not showing. Otherwise, let the drawer decide what to show in the action bar.
			MenuInflater inflater = getMenuInflater();

			if (getCurrentPostion() == 0) {
				inflater.inflate(R.menu.global_with_add_product_button, menu);
			} else {
				inflater.inflate(R.menu.global_empty, menu);
			}
			restoreActionBar();
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		// Skips setting the title on the first restore made while at position 0; every later call
		// applies mTitle.
		if (!((getCurrentPostion() == 0) && isFirstActionBarRestore)) {
			actionBar.setTitle(mTitle);
		}
		isFirstActionBarRestore = false;
	}

	public int getCurrentPostion() {
		return currentPostion;
	}

	public void setCurrentPostion(int currentPostion) {
		this.currentPostion = currentPostion;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		FragmentManager fragmentManager = getFragmentManager();
		MenuInflater inflater = getMenuInflater();

		// Unlike the drawer, these actions create new fragment instances instead of reusing the
		// cached ones, and they do not update lastFragment or trigger the ad check.
		switch (item.getItemId()) {
			case R.id.action_shoppinglist:
				mTitle = getString(R.string.LIST) + " - " + cleverListSettings.getCurrentShoppingList();
				fragmentManager.beginTransaction()
						.replace(R.id.container, new FragmentShoppingList(), "FragmentShoppingList")
						.commit();

				setCurrentPostion(0);
				if (currentMenu != null)
					inflater.inflate(R.menu.global_with_add_product_button, currentMenu);

				return true;
			case R.id.action_addArticle:
                mTitle = getString(R.string.Create_List_Tab_Label);
				fragmentManager.beginTransaction()
						.replace(R.id.container, new FragmentAddProduct())
						.commit();

				setCurrentPostion(1);

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * True whenever a fragment tagged "FragmentShoppingList" is registered with the fragment
	 * manager, whether it was added from the drawer, the back button or the menu.
	 */
	private boolean isFragmentShoppingList() {
		return getFragmentManager().findFragmentByTag("FragmentShoppingList") != null;
	}

	public void setLastFragment(int lastFragment) {
		this.lastFragment = lastFragment;
	}

	public int getLastFragment() {
		return lastFragment;
	}

	public CleverListShoppingBasket getShoppingBasket() {
		return shoppingBasket;
	}

	/**
	 * The stopped flag in settings is cleared before starting, so settings reflect the intended
	 * state even before the service runs.
	 */
	public void startNotificationService() {
		cleverListSettings.setIsNotificationServiceStoped(false);
		startService(myServiceIntent);
	}

	public void stopNotificationService() {
		cleverListSettings.setIsNotificationServiceStoped(true);
		stopService(myServiceIntent);
		cleverListSettings.setIsNotificationIconVisisble(false);    // Set value explicitly, otherwise it could take some time until stopService() is finished and could really set the value to false
	}

	public void startJobBatchService() {
		cleverListSettings.setIsJobBatchServiceStoped(false);
		startService(myJobBatchServiceIntent);
	}

	/**
	 * Marks the service stopped in settings before requesting the stop, as the notification
	 * service helper does.
	 */
	public void stopJobBatchService() {
		cleverListSettings.setIsJobBatchServiceStoped(true);
		stopService(myJobBatchServiceIntent);
	}
}
