/*
 * Keeps a queue of product add and delete requests and sends each one to a remote server as an
 * HTTP POST, saving the queue to an XML file after every change so that pending jobs outlast a
 * restart. The constructor loads that file and, if it found any jobs, calls run() at once. run()
 * passes each job that is not already in flight to an AsyncTask. When the task finishes, its
 * onPostExecute removes the job on success, which rewrites the file, or turns server sync off when
 * the reply contains ACCESS_DENIED. Job ids come from the shared counter nextId, which both
 * loading and the add and delete methods advance.
 */
package de.selletro.CleverList_JobBatch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;
import de.selletro.Product.Product;
import de.selletro.ShoppingList.ShoppingList;
import de.selletro.common.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class JobBatch {
	private List<Job> listJobs;
	private Context content;
	/**
	 * Last id handed out; getNextId pre-increments it, so the first automatic id is 1.
	 */
	private int nextId = 0;
	private String xmlFolder;
	private String xmlFileName;
	/**
	 * Same path that loadFromXml builds again on its own; saveToXml truncates and rewrites this
	 * file.
	 */
	private File file;
	private CleverListSettings settings;

	public JobBatch(Context ctx, String path, String xmlFileName) {
		this.content = ctx;
		this.xmlFileName = xmlFileName;
		this.xmlFolder = path;
		settings = new CleverListSettings(content);
		listJobs = new ArrayList<Job>();
		file = new File(xmlFolder + "/" + xmlFileName);

		// Appends to the empty list just created; if loading fails the list stays empty and the
		// false result is ignored here.
		loadFromXml(false);
		if (listJobs.size() > 0) {
			// Sends jobs left in the file by an earlier session as soon as the batch exists.
			run();
		}

	}

	/**
	 * Also rewrites the file with an empty root element, so cleared jobs do not come back on the
	 * next load.
	 */
	public void clean() {
		listJobs.clear();
		saveToXml();
	}

	public void addProductToDatabase(int id, Product product, String listName) {
		if (!settings.isServerSync()) {
			return;
		}
		// Moves the counter past the given id. For example, queuing with id 5 sets nextId to 6, so
		// the next automatic id is 7.
		if (nextId != id + 1) {
			nextId = id + 1;
		}
		Job job = new Job(id, product, listName, JobType.ADD);
		listJobs.add(job);
		// Persisted before any send is tried; nothing is sent until run() is called.
		saveToXml();
	}

	public void addProductToDatabase(Product product, String listName) {
		addProductToDatabase(getNextId(), product, listName);
	}

	public void deleteProductFromDatabase(int id, Product product,
			String listName) {
		if (!settings.isServerSync()) {
			return;
		}
		if (nextId != id + 1) {
			nextId = id + 1;
		}
		Job job = new Job(id, product, listName, JobType.DELETE);
		listJobs.add(job);
		saveToXml();
	}

	public void deleteProductFromDatabase(Product product, String listName) {
		deleteProductFromDatabase(getNextId(), product, listName);
	}

	public boolean isEmpty() {
		return listJobs.size() == 0;
	}

	/**
	 * Removes only the first job with this id. When none matches it only logs, and the file is not
	 * rewritten.
	 */
	public void deleteJobFromBatch(int id) {
		for (int i = 0; i < listJobs.size(); i++) {
			if (listJobs.get(i).getId() != id) {
				continue;
			}
			listJobs.remove(i);
			saveToXml();
			return;
		}
		Log.d("CleverList", "ID not found for batch job removing: " + id);
	}

	/**
	 * Does nothing while sync is off, the queue is empty, or Common.isOnline reports no
	 * connection; jobs then wait for a later call.
	 */
	public void run() {
		if (!settings.isServerSync()) {
			return;
		}
		if (listJobs.size() == 0) {
			return;
		}
		if (!Common.isOnline(content)) {
			Log.d("CleverList", content.getString(R.string.SlowInternet));
			return;
		}

		Log.d("CleverList", "start batch run");
		for (int i = 0; i < listJobs.size(); i++) {
			Job currentJob = listJobs.get(i);
			// Skips jobs whose request is still under way from an earlier run().
			if (currentJob.sending) {
				continue;
			}

			switch (currentJob.getJobType()) {
			case ADD:
				Log.d("CleverList", "Add to MySQL " + currentJob.product.getName());
				// Marked before execute, so the flag is already set when another run() looks at
				// this job. doInBackground runs on a worker thread and onPostExecute on the main
				// thread.
				currentJob.sending = true;
				new AddInBackground(currentJob).execute();
				break;
			case DELETE:
				Log.d("CleverList", "Delete from MySQL "
						+ currentJob.product.getName());
				currentJob.sending = true;
				new DeleteInBackground(currentJob).execute();
				break;
			// UNKNOWN and CLEAR jobs end up here; they are only logged and stay in the queue.
			default:
				Log.e("CleverList","UNKNOWN TYPE!");
				break;
			}

		}
		Log.d("CleverList", "stop batch run");
	}

	/**
	 * loads the jobs from the XML file
	 * 
	 * @param forceClean
	 *            clears the current job list before loading
	 * @return returns true if loading was ok
	 */
	public boolean loadFromXml(boolean forceClean) {

		// With false, the loaded jobs are appended to whatever is already queued.
		if (forceClean) {
			listJobs.clear();
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.e("CleverList",
					"ParserConfigurationException while loading xml file: "
							+ e.getMessage());
			return false;
		}
		Document doc;
		try {
			// Any failure other than a parse error, for example a file that does not exist yet,
			// returns false without logging.
			doc = db.parse(new File(xmlFolder + "/" + xmlFileName));
		} catch (SAXException e) {
			Log.e("CleverList", "SAXException while loading xml file: "
					+ e.getMessage());
			return false;
		} catch (Exception e) {
			// catch IOException and other exceptions
			return false;
		}

		NodeList jobNodes = doc.getElementsByTagName("job");
		String tmpListName;

		try {
			// The stored id attribute is not read back. Each loaded job gets a fresh id from
			// getNextId, so a new batch that loads three jobs numbers them 1, 2 and 3.
			for (int i = 0; i < jobNodes.getLength(); i++) {

				Product product = new Product();
				JobType jobType = JobType.UNKNOWN;

				try {
					// A missing attribute makes getNamedItem return null, and the exception falls
					// back to UNKNOWN; fromInteger also maps every value except 1 and 2 to
					// UNKNOWN.
					jobType = JobType.fromInteger(Integer
							.valueOf(jobNodes.item(i).getAttributes()
									.getNamedItem("jobType").getTextContent()));
				} catch (Exception e) {
					Log.e("CleverList",
							"Error while loading JobType: " + e.getMessage());
					jobType = JobType.UNKNOWN;
				}
				try {
					tmpListName = jobNodes.item(i).getAttributes()
							.getNamedItem("listname").getTextContent();
				} catch (Exception e) {
					Log.e("CleverList",
							"Error while loading listname: " + e.getMessage());
					tmpListName = "";
				}

				// get product information
				NodeList childNodes = jobNodes.item(i).getChildNodes();
				// The first child is taken as the product element. saveToXml writes it directly
				// inside job with no whitespace between them.
				if (childNodes.getLength() > 0) {
					product = new Product();

					// This read has no catch of its own. A missing name aborts the whole load
					// through the outer catch, and the jobs read so far stay in the list.
					product.setName(childNodes.item(0).getAttributes()
							.getNamedItem("name").getTextContent());

					try {
						product.setComment(childNodes.item(0).getAttributes()
								.getNamedItem("comment").getTextContent());
					} catch (Exception e) {
						Log.e("CleverList",
								"no comment attribut found in XML for this product");
						product.setComment("");
					}

					try {
						product.setUnitOfWeight(Integer.valueOf(childNodes
								.item(0).getAttributes()
								.getNamedItem("unitOfWeight").getTextContent()));
					} catch (Exception e) {
						Log.e("CleverList",
								"no weight unit attribut found in XML for this product");
						product.setUnitOfWeight(-1);
					}

					// The quantity is the element's text content; text that is not a number also
					// aborts the load.
					product.setQuantity(Double.valueOf(childNodes.item(0)
							.getTextContent()));

					try {
						product.setSaveAndLearn(Boolean
								.valueOf(childNodes.item(0).getAttributes()
										.getNamedItem("saveAndLearn")
										.getTextContent()));
					} catch (Exception e) {
						Log.e("CleverList",
								"no save & learn attribut found in XML for this product");
						product.setSaveAndLearn(true);
					}
				}

				// add to job list
				listJobs.add(new Job(getNextId(), product, tmpListName,
						jobType));
			}

		} catch (Exception e) {
			Log.e("CleverList",
					"error while parsing " + xmlFileName + ": " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * serialize list to correspondend XML file
	 * 
	 * @return false if the file could not be opened for writing, otherwise true
	 */
	public boolean saveToXml() {
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream outputStream;
		try {
			// Opening the stream truncates the file; if it cannot be opened, the method returns
			// false and writes nothing.
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("CleverList", "JobBatch->can't create FileOutputStream");
			return false;
		}
		try {
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument(null, true);
			serializer.startTag(null, "root");

			// save jobs with their products
			try {
				// An exception inside the loop is only logged, and the code still tries to close
				// root and finish the document.
				for (Job item : listJobs) {

					serializer.startTag(null, "job");
					serializer.attribute(null, "id",
							String.valueOf(item.getId()));
					serializer.attribute(null, "jobType", String
							.valueOf(item.getJobType().getValue()));
					serializer.attribute(null, "listname", item.getListName());

					serializer.startTag(null, "product");
					serializer.attribute(null, "name", item.getProduct()
							.getName());
					serializer.attribute(null, "unitOfWeight", String
							.valueOf(item.getProduct().getUnitOfWeight()));
					serializer.attribute(null, "comment", item.getProduct()
							.getComment());
					serializer.attribute(null, "saveAndLearn", String
							.valueOf(item.getProduct().isSaveAndLearn()));

					// Written as element text, which loadFromXml reads back with getTextContent.
					serializer.text(String.valueOf(item.getProduct()
							.getQuantity()));
					serializer.endTag(null, "product");
					serializer.endTag(null, "job");

				}
			} catch (Exception e) {
				Log.e("CleverList", "error while saving: " + e.getMessage());
			}
			serializer.endTag(null, "root");
			serializer.endDocument();
			serializer.flush();
			outputStream.close();
		} catch (IllegalArgumentException e) {
			Log.e("CleverList", "IllegalArgumentException: " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.e("CleverList", "IllegalStateException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("CleverList", "IOException: " + e.getMessage());
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}

		// Returns true once the stream opened, even if a later write failed, because those catches
		// only log.
		return true;
	}

	public enum JobType {
		/**
		 * saveToXml stores these numbers in the jobType attribute, and fromInteger turns them back
		 * into constants.
		 */
		UNKNOWN(0), ADD(1), DELETE(2), CLEAR(3);

		private final int value;

		JobType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Only 1 and 2 are recognised; 0, 3 and any other value give UNKNOWN.
		 */
		public static JobType fromInteger(int x) {
			switch (x) {
			case 1:
				return ADD;
			case 2:
				return DELETE;
			}
			return UNKNOWN;
		}

	}

	private int getNextId() {
		return ++nextId;
	}

	public int getSize() {
		return listJobs.size();
	}

	/**
	 * A non-static inner class; the outer class and the background tasks read its fields,
	 * including sending, directly.
	 */
	private class Job {
		private int id;
		private Product product;
		private String listName;
		private JobType jobType;
		// true while its request is under way, so a second run() does not send it again
		private boolean sending;

		public Job(int id, Product product, String listName, JobType jobType) {
			this.id = id;
			setProduct(product);
			setListName(listName);
			setJobType(jobType);
		}

		private void setProduct(Product val) {
			this.product = val;
		}

		public Product getProduct() {
			return product;
		}

		private void setListName(String name) {
			this.listName = name;
		}

		public String getListName() {
			return listName;
		}

		private void setJobType(JobType val) {
			jobType = val;
		}

		public JobType getJobType() {
			return jobType;
		}

		public int getId() {
			return id;
		}

	}

	/**
	 * Queues one job per product, and each one rewrites the file, then sends them all in a single
	 * run(). A list of n products therefore causes n saves before any request starts.
	 */
	public void addAllProductsFromShoppingListToSql(ShoppingList sl) {
		for (Product p : sl.getShoppingList()) {
			addProductToDatabase(p, sl.getShoppingListName());
		}
		run();
	}

	public void deleteAllProductsOfShoppingListFromSql(ShoppingList sl) {
		for (Product p : sl.getShoppingList()) {
			deleteProductFromDatabase(p, sl.getShoppingListName());
		}
		run();
	}

	public void deleteAllProductsOfShoppingListFromSql(ShoppingList sl,
			String listName) {
		// Uses the products returned for the given list name rather than the list's own name.
		for (Product p : sl.getShoppingList(listName)) {
			deleteProductFromDatabase(p, listName);
		}
		run();
	}

	/**
	 * Deletes one product on the server. transferReturnValue is 0 on success, 1 for an unknown
	 * host, 2 for ACCESS_DENIED in the reply, 3 when reading the reply fails, and 5 for any other
	 * request error.
	 */
	private class DeleteInBackground extends AsyncTask<String, Void, Void> {
		int transferReturnValue;
		Job currentJob;

		public DeleteInBackground(Job deleteJob) {
			this.currentJob = deleteJob;
		}

		@Override
		protected Void doInBackground(String... params) {

			String url_Save = CleverListSettings.serverUrl("http://www.listsync.example/app/deleteShoppingList.php");
			InputStream results = null;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Always start with the credentials
				nameValuePairs.add(new BasicNameValuePair("username", settings
						.getUserName()));
				// The password is passed through Common.md5 before it is sent, and the clear value
				// is never posted. Only the product name identifies what to delete.
				nameValuePairs.add(new BasicNameValuePair("password", Common
						.md5(settings.getPassword())));

				// http post
				nameValuePairs.add(new BasicNameValuePair("productname",
						currentJob.product.getName()));
				HttpPost httppost = new HttpPost(url_Save);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				results = entity.getContent();
				// A status other than 200 is turned into an IOException, which the catch below
				// records as code 5, so the job stays queued.
				if (response.getStatusLine().getStatusCode() != 200) {
					results.close();
					throw new IOException(response.getStatusLine().toString());
				}
			} catch (UnknownHostException e) {
				Log.e("CleverList",
						"JobBatch UnknownHostException Error: " + e.toString());
				transferReturnValue = 1;
				return null;
			} catch (Exception e) {
				Log.e("CleverList",
						"JobBatch Exception Error: " + e.toString());
				transferReturnValue = 5;
				return null;
			}

			// convert response to string
			try {
				// The reply is only read to look for the ACCESS_DENIED marker; its content is not
				// parsed.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(results, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				results.close();
				// The marker counts wherever it appears in the reply.
				if (sb.toString().indexOf("ACCESS_DENIED") > -1) {
					Log.e("CleverList", "ACCESS_DENIED");
					// Sync is switched off here on the worker thread, and again in onPostExecute.
					settings.setServerSync(false);
					transferReturnValue = 2;
					return null;
				}

			} catch (Exception e) {
				Log.e("CleverList",
						"Error JobBatch converting result " + e.toString());
				try {
					results.close();
				} catch (IOException e2) {
				}
				transferReturnValue = 3;
				return null;
			}

			transferReturnValue = 0;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared for every outcome, so a failed job is sent again by the next run().
			currentJob.sending = false;
			switch (transferReturnValue) {
			case 0:
				// Only success removes the job, and that removal saves the file.
				deleteJobFromBatch(currentJob.getId());
				break;
			case 2:
				settings.setServerSync(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same request flow as the delete task, but it also posts the list name, quantity, weight unit
	 * and comment. Failures while reading the reply map to 5 instead of 3.
	 */
	private class AddInBackground extends AsyncTask<String, Void, Void> {
		int transferReturnValue;
		Job currentJob;

		public AddInBackground(Job addJob) {
			this.currentJob = addJob;
		}

		@Override
		protected Void doInBackground(String... params) {

			String url_Save = CleverListSettings.serverUrl("http://www.listsync.example/app/saveShoppingList.php");
			InputStream results = null;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Always start with the credentials
				nameValuePairs.add(new BasicNameValuePair("username", settings
						.getUserName()));
				nameValuePairs.add(new BasicNameValuePair("password", Common
						.md5(settings.getPassword())));

				// http post
				nameValuePairs.add(new BasicNameValuePair("listname",
						currentJob.getListName()));
				nameValuePairs.add(new BasicNameValuePair("productname",
						currentJob.product.getName()));
				nameValuePairs.add(new BasicNameValuePair("quantity",
						String.valueOf(currentJob.product.getQuantity())));
				nameValuePairs.add(new BasicNameValuePair("unitOfWeight",
						String.valueOf(currentJob.product.getUnitOfWeight())));
				nameValuePairs.add(new BasicNameValuePair("comment", currentJob
						.getProduct().getComment()));

				HttpPost httppost = new HttpPost(url_Save);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				results = entity.getContent();
				if (response.getStatusLine().getStatusCode() != 200) {
					results.close();
					throw new IOException(response.getStatusLine().toString());
				}
			} catch (UnknownHostException e) {
				Log.e("CleverList", "Error: " + e.toString());
				transferReturnValue = 1;
				return null;
			} catch (Exception e) {
				Log.e("CleverList", "Error: " + e.toString());
				transferReturnValue = 5;
				return null;
			}

			// convert response to string
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(results, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				results.close();
				if (sb.toString().indexOf("ACCESS_DENIED") > -1) {
					// Unlike the delete task, sync is switched off only in onPostExecute.
					transferReturnValue = 2;
					return null;
				}

			} catch (Exception e) {
				Log.e("CleverList",
						"Error converting result " + e.toString());
				try {
					results.close();
				} catch (IOException e2) {
				}
				transferReturnValue = 5;
				return null;
			}

			transferReturnValue = 0;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reset before the outcome is handled, so any failed add can be retried by a later
			// run().
			currentJob.sending = false;
			switch (transferReturnValue) {
			case 0:
				Log.d("CleverList", "successfully transferred");
				// Removing the job rewrites the file, so a delivered add is not sent again after a
				// restart.
				deleteJobFromBatch(currentJob.getId());
				break;
			case 2:
				Log.d("CleverList", "access denied");
				settings.setServerSync(false);
				break;
			default:
				break;
			}
		}
	}
}
