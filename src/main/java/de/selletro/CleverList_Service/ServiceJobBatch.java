/*
 * Runs a job batch, loaded from an XML file in the application folder, on a repeating schedule
 * while the service lives. onCreate builds the settings and the JobBatch, then a Timer fires
 * CheckTask after 30 seconds and then every 60 seconds. On each tick, unless the settings flag
 * marks the service as stopped, an AsyncTask reloads the batch and runs it off the timer thread.
 * onDestroy cancels the timer and sets that flag.
 */
package de.selletro.CleverList_Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.CleverList_free.R;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceJobBatch extends Service {

	Timer timer;

	TimerTask checkTask;

	JobBatch jobBatch;

	CleverListSettings settings;

	/**
	 * Returning null gives binding clients no IBinder, so the LocalBinder class below is not
	 * handed out from here.
	 */
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		return true;
	}

	/**
	 * The batch is reloaded from XML before every run, so changes written to the file between
	 * ticks are used on the next run.
	 */
	private class RunJobBatchInBackground extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... arg0)
		{
			Log.d("CleverList", "RunJobBatchInBackground");
			jobBatch.loadFromXml(true);
			jobBatch.run();
			return null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new CleverListSettings(this);
		jobBatch = new JobBatch(this, settings.getApplicationFolder(),
				"openSyncJobs.xml");
		timer = new Timer();
		checkTask = new CheckTask();
		// first run after 1/2 min, then every minute
		timer.schedule(checkTask, (1000 * 30), (1000 * 60));

	}

	class CheckTask extends TimerTask {
		@Override
		public void run() {
			Log.d("CleverList", "run TimerTast");
			// The flag is read on every tick, so setting it stops new runs without cancelling the
			// timer.
			if (!settings.isJobBatchServiceStoped()) {
				new RunJobBatchInBackground().execute();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future ticks only; an AsyncTask already started can still finish its
		// run.
		timer.cancel();
		settings.setIsJobBatchServiceStoped(true);
		stopSelf();
	}

	public class LocalBinder extends Binder {
		ServiceJobBatch getService() {
			return ServiceJobBatch.this;
		}
	}

	private void showNotification() {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Service läuft ...");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The same id 12345678 is used in deleteNotification, so that cancel removes this
		// notification.
		notificationManager.notify(12345678, mBuilder.build());
	}

	private void deleteNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(12345678);
		// The broadcast carries only the action string and no extras.
		sendStateBroadcast("SERVICE_STOPPED");
	}

	private void sendStateBroadcast(final String broadcastAction) {
		Intent intent = new Intent();
		intent.setAction(broadcastAction);
		sendBroadcast(intent);
	}

}
