/*
 * Periodically starts a background check of the shopping list against the server while the service
 * lives. onCreate builds the settings, the shop database and shopping list from XML files and
 * stored credentials, and a handler wrapping the list. A Timer then fires CheckTask after one
 * minute and then every ten minutes. Each tick starts an UpdateCheckThread with that handler, but
 * only when the service is not flagged as stopped, the notification icon is not visible and the
 * device is online. onDestroy cancels the timer, clears notification 1 and sets the stopped flag.
 */
package de.selletro.CleverList_Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_SQL.UpdateCheckDoneHandler;
import de.selletro.CleverList_SQL.UpdateCheckThread;
import de.selletro.CleverList_free.R;
import de.selletro.ShopDatabase.ShopDatabase;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.common.Common;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceNotification extends Service {

	ShopDatabase shopDatabase;

	ShoppingList shoppingList;

	UpdateCheckDoneHandler updateCheckDoneHandler;

	Timer timer;

	TimerTask checkTask;

	CleverListSettings settings;

	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new CleverListSettings(this);
		shopDatabase = new ShopDatabase(this, settings.getApplicationFolder(),
				"shopDatabase.xml");
		shoppingList = new ShoppingList(settings.getApplicationFolder(),
				"shoppingList.xml", settings.getUserName(),
				settings.getPassword(), settings.getLastShoppingList(),
				shopDatabase, this);

		// If the handler constructor throws, the error is only logged, startup continues and the
		// field stays null.
		try {
			updateCheckDoneHandler = new UpdateCheckDoneHandler(shoppingList,
					this);
		} catch (Exception e) {
			Log.e("CleverList", "updateCheckDoneHandler Error: "
					+ e.getMessage());
		}

		timer = new Timer();
		checkTask = new CheckTask();
		// first check after 1 min, then every 10 min
		timer.schedule(checkTask, (1000 * 60), (10 * 1000 * 60));

	}

	class CheckTask extends TimerTask {
		@Override
		public void run() {
			// Both flags are re-read on every tick, so a check is skipped while the notification
			// icon is shown.
			if (!settings.isNotificationServiceStoped() &&
					!settings.isNotificationIconVisisble()) {
				// When offline, the tick only logs and waits for the next ten-minute interval.
				if (Common.isOnline(ServiceNotification.this)) {
					Log.d("CleverList", "run checkTask");
					new UpdateCheckThread(updateCheckDoneHandler, ServiceNotification.this)
							.start();
				} else {
					Log.d("CleverList", getString(R.string.SlowInternet));
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops later ticks, but an UpdateCheckThread already started keeps
		// running.
		timer.cancel();
		cancelNotification();
		settings.setIsNotificationServiceStoped(true);
		stopSelf();
	}

	public void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification ids are scoped to this app, so this removes the notification this app
		// posted with id 1.
		mNotificationManager.cancel(1);
	}

	public class LocalBinder extends Binder {
		ServiceNotification getService() {
			return ServiceNotification.this;
		}
	}

}
