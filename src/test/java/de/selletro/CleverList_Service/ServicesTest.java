/*
 * Checks the two background services under Robolectric. A boot broadcast starts
 * ServiceNotification and then ServiceJobBatch. The batch service's check task keeps a queued job
 * while there is no network. The main activity starts the batch service on resume and stops it on
 * pause only while no job is waiting, and records the stop in CleverListSettings. services()
 * drains Robolectric's queue of started or stopped services, so each call sees only what happened
 * since the previous one.
 */
package de.selletro.CleverList_Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import de.selletro.CleverList.AppDriver;
import de.selletro.CleverList.CleverListActivity;
import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.CleverListApplication;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void bootStartsBothServicesAndTheTimerRunsTheStoredJobBatch() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		AppDriver.start();
		queueJobOffline();
		// Drops the service starts from the activity's launch, so the next check sees only the
		// boot broadcast's.
		services(true);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idle();
		assertEquals(Arrays.asList(ServiceNotification.class.getName(), ServiceJobBatch.class.getName()), services(true));

		ServiceController<ServiceJobBatch> controller = Robolectric.buildService(ServiceJobBatch.class).create();
		ServiceJobBatch service = controller.get();
		ShadowLog.clear();
		// Runs the timer's task at once instead of waiting for the timer.
		service.checkTask.run();
		String offline = app.getString(R.string.SlowInternet);
		// The job gives its result on another thread; this polls up to 100 times, 100 ms apart
		// (about 10 s), for the slow-internet log line.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("CleverList").stream().noneMatch(l -> l.msg.equals(offline)); i++) {
			Thread.sleep(100);
			AppDriver.idle();
		}
		// Without a network, the job stays in the batch.
		assertEquals(1, service.jobBatch.getSize());
		assertTrue(ShadowLog.getLogsForTag("CleverList").stream().anyMatch(l -> l.msg.equals(offline)));
		controller.destroy();
	}

	@Test
	public void activityStartsTheJobBatchServiceOnResumeAndStopsItOnPauseWhenNoJobIsLeft() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<CleverListActivity> controller = AppDriver.start();
		CleverListSettings settings = new CleverListSettings(app);
		assertTrue(services(true).contains(ServiceJobBatch.class.getName()));
		assertFalse(settings.isJobBatchServiceStoped());
		// Drops the stops recorded so far, so the pause check sees only its own.
		services(false);

		controller.pause();
		assertEquals(Arrays.asList(ServiceJobBatch.class.getName()), services(false));
		// With no job waiting, pause stops the service and records it as stopped.
		assertTrue(settings.isJobBatchServiceStoped());

		controller.resume();
		queueJobOffline();
		services(false);
		controller.pause();
		// A queued job keeps the service running through pause, and the stopped flag stays false.
		assertEquals(Arrays.asList(), services(false));
		assertFalse(settings.isJobBatchServiceStoped());
	}

	/** With sync on and no network, one ADD job stays in the app's job batch and its openSyncJobs.xml. */
	private static void queueJobOffline() {
		Application app = RuntimeEnvironment.getApplication();
		new CleverListSettings(app).setServerSync(true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((CleverListApplication) app).getGlobalJobBatch().addProductToDatabase(new Product("Milk"), "my list");
	}

	/** Takes the service starts (or stops) recorded so far, as class names. */
	private static List<String> services(boolean started) {
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = started ? shadow.getNextStartedService() : shadow.getNextStoppedService()) != null; )
			names.add(i.getComponent().getClassName());
		return names;
	}
}
