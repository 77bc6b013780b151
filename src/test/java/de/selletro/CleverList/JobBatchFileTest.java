/*
 * Checks that a JobBatch kept in openSyncJobs.xml survives a reload. With server sync off, an
 * added job is not queued at all. With sync on but no active network, run cannot send anything, so
 * both jobs stay queued and are written to the file. Each new JobBatch built on the same folder
 * and file name reads that file, so its size shows what was persisted after deleteJobFromBatch and
 * clean.
 */
package de.selletro.CleverList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import de.selletro.CleverList_JobBatch.JobBatch;
import de.selletro.Product.Product;

@RunWith(RobolectricTestRunner.class)
public class JobBatchFileTest {

	@Test
	public void offlineJobsStayInTheFileAndComeBackOnReload() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing the active network info makes the device look offline for every later run in
		// this test.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String folder = context.getFilesDir().getPath();
		File file = new File(folder, "openSyncJobs.xml");
		JobBatch batch = new JobBatch(context, folder, "openSyncJobs.xml");
		batch.addProductToDatabase(new Product("Salt"), "L");
		assertTrue(batch.isEmpty());

		new CleverListSettings(context).setServerSync(true);
		Product cheese = new Product("Cheese");
		cheese.setQuantity(0.5);
		cheese.setUnitOfWeight(1);
		// The comment holds < and > and the list name below holds an ampersand. Rewriting a
		// reloaded batch must still give the same file text, so these characters must round-trip
		// through saving and loading.
		cheese.setComment("old <dutch>");
		cheese.setSaveAndLearn(false);
		batch.addProductToDatabase(cheese, "L");
		batch.deleteProductFromDatabase(new Product("Milk"), "M & N");
		batch.run();
		AppDriver.idle();
		assertEquals(2, batch.getSize());
		String saved = jobs(file);

		// reloaded jobs are written back unchanged: same types, list names and products (ids are renumbered)
		JobBatch reloaded = new JobBatch(context, folder, "openSyncJobs.xml");
		assertEquals(2, reloaded.getSize());
		reloaded.saveToXml();
		assertEquals(saved, jobs(file));

		reloaded.deleteJobFromBatch(1);
		assertEquals(1, new JobBatch(context, folder, "openSyncJobs.xml").getSize());
		reloaded.clean();
		assertTrue(new JobBatch(context, folder, "openSyncJobs.xml").isEmpty());
	}

	private static String jobs(File file) throws Exception {
		// Strips every id attribute before comparing. A job written as id="3" and the same job
		// renumbered to id="1" then compare equal.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8").replaceAll(" id=\"\\d+\"", "");
	}
}
