/*
 * Lists the user's server backups and lets them create, restore or delete one. Each network step
 * runs on its own worker thread, which reports to a handler this fragment assigns just before
 * start(). The list is reloaded on every resume. The long-press context menu stores the pressed
 * entry in selectedBackupItem, which restore and delete read after the user confirms in a dialog.
 * Creating a backup first trims the shown list, so that the new upload brings the count back to
 * NUMBER_OF_BACKUPS, and then uploads the activity's shop and product databases.
 */
package de.selletro.CleverList;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.selletro.CleverList_SharingSettingsActivity.SharingSettingsActivity;
import de.selletro.CleverList_free.R;
import de.selletro.common.Common;

import java.util.ArrayList;

public class FragmentBackup extends Fragment {

	/**
	 * Limit used by isNumberOfBackupsOk and cleanBackups: with 5, a cleanup runs before a new
	 * backup only once 5 or more entries are shown.
	 */
	private static int NUMBER_OF_BACKUPS = 5;
	private View rootView;
	public ListView listViewBackupList;
	public SimpleCustomListEntryAdapter myListAdapter;
	public LoadBackupDoneHandler loadBackupDoneHandler;
	public UploadDoneHandler uploadDoneHandler;
	public DeleteBackupDoneHandler deleteBackupDoneHandler;
	public LoadListDoneHandler loadListDoneHandler;
	public CleverListActivity cleverListActivity;
	public String selectedBackupItem;  //This is the last selected item in the list
	public ProgressDialog waitDialog;
	public ArrayList<String> backupList;
	public LinearLayout linearLayOutHint;
	public Button buttonCreateBackup;
	public Button buttonSharingSettings;
	public String tmpMessage;

	public static FragmentBackup newInstance(int sectionNumber) {
		// sectionNumber is not stored; the arguments bundle stays empty.
		FragmentBackup fragmentbackup = new FragmentBackup();
		Bundle args = new Bundle();
		fragmentbackup.setArguments(args);
		return fragmentbackup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The hosting activity must be a CleverListActivity, because its databases are read when a
		// backup is created.
		cleverListActivity = (CleverListActivity) getActivity();

		setHasOptionsMenu(true);

		backupList = new ArrayList<String>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.fragmentbackup, container, false);
		setHasOptionsMenu(true);
		
		buttonSharingSettings = (Button) rootView.findViewById(R.id.buttonSharingSettings);
		buttonSharingSettings.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
					 	Intent intent = new Intent(rootView.getContext(), SharingSettingsActivity.class);
			        	startActivity(intent);
					}
				});
		
		linearLayOutHint = (LinearLayout) rootView.findViewById(R.id.linearLayoutBackupHint);

		listViewBackupList = (ListView) rootView
				.findViewById(R.id.listViewBackups);
		registerForContextMenu(listViewBackupList);
		
		
		buttonCreateBackup = (Button) rootView.findViewById(R.id.buttonCreateBackup);
		buttonCreateBackup.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						 createBackupToDatabase(); 
		            }
				});

		registerForContextMenu(listViewBackupList);

		return rootView;
	}

	@Override
	public void onResume() {
		// This method is called every time CleverListFragmentBackup comes
		// in foreground
		super.onResume();
		updateBackupList();
	}

	public String getSelectedBackupItem() {
		return selectedBackupItem;
	}

	public void setSelectedBackupItem(String selectedBackupItem) {
		this.selectedBackupItem = selectedBackupItem;
	}

	public void updateBackupList() {
		loadListDoneHandler = new LoadListDoneHandler(this);
		Thread getListThread = new GetBackupListThread(this);
		getListThread.start();
	}

	public void deleteBackup(boolean updateListView) {
		// The field is replaced before the thread starts, so any earlier delete still running
		// reports to this newer handler and uses its updateListView flag.
		deleteBackupDoneHandler = new DeleteBackupDoneHandler(this,
				updateListView);
		Thread deleteBackupThread = new DeleteBackupThread(this,
				getSelectedBackupItem());
		deleteBackupThread.start();
	}

	public void deleteBackup(String selectedBackupItem, boolean updateListView) {
		setSelectedBackupItem(selectedBackupItem);
		deleteBackup(updateListView);
	}

	public void restoreBackup() {
		// Without a connection, only a toast is shown; no thread or wait dialog is started.
		if (!Common.isOnline(getActivity())) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.SlowInternet),
					Toast.LENGTH_LONG).show();
		} else {
			waitDialog = ProgressDialog.show(cleverListActivity, "",
					cleverListActivity.getString(R.string.One_moment_please),
					true);
			loadBackupDoneHandler = new LoadBackupDoneHandler(this);
			Thread downloadBackupThread = new LoadBackupThread(this,
					getSelectedBackupItem());
			downloadBackupThread.start();
		}
	}

	public void createBackupToDatabase() {

		if (!Common.isOnline(getActivity())) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.SlowInternet),
					Toast.LENGTH_LONG).show();
		} else {
			// Cleanup runs only when the shown list already holds NUMBER_OF_BACKUPS or more
			// entries. The upload then starts without waiting for the delete threads.
			if(!isNumberOfBackupsOk()){
				cleanBackups();
			}
			waitDialog = ProgressDialog.show(cleverListActivity, "",
					cleverListActivity.getString(R.string.One_moment_please),
					true);
			uploadDoneHandler = new UploadDoneHandler(this);
			Thread writeToDatabaseThread = new SaveToDatabaseThread(
					cleverListActivity.shopDatabase,
					cleverListActivity.productDatabase, this);
			writeToDatabaseThread.start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.contextmenubackup, menu);

		// The long-pressed entry is remembered here, before any menu item is chosen, because the
		// confirm dialogs' callbacks act on selectedBackupItem later.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		String item =  (String) listViewBackupList.getItemAtPosition(info.position);
		setSelectedBackupItem(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AlertDialog.Builder dlgAlert;
		dlgAlert = new AlertDialog.Builder(getActivity());

		// Restore and delete act only after the user confirms with Yes; No just cancels the
		// dialog.
		switch (item.getItemId()) {
		case R.id.restoreBackup:
			dlgAlert.setTitle(getString(R.string.Restore));
			dlgAlert.setMessage(getString(R.string.want_to_restore_backup));
			dlgAlert.setPositiveButton(getString(R.string.Yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							restoreBackup();
						}
					});
			dlgAlert.setNegativeButton(getString(R.string.No),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dlgAlert.show();
			return true;
		case R.id.deleteBackup:
			dlgAlert.setTitle(getString(R.string.Delete));
			dlgAlert.setMessage(getString(R.string.want_to_delete_backup));
			dlgAlert.setPositiveButton(getString(R.string.Yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// true makes the done handler reload the list after this single
							// deletion.
							deleteBackup(true);
						}
					});
			dlgAlert.setNegativeButton(getString(R.string.No),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dlgAlert.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	private boolean isNumberOfBackupsOk(){
		// A missing adapter counts as below the limit. Any exception while reading the adapter is
		// reported as false, which makes createBackupToDatabase attempt a cleanup.
		try{
			// no list loaded yet: nothing shown to clean
			return (listViewBackupList.getAdapter() == null || listViewBackupList.getAdapter().getCount() < NUMBER_OF_BACKUPS);
		}catch(Exception e)	{	return false;	}
		
	}
	
	private void cleanBackups(){
		// Deletes from the last index down to NUMBER_OF_BACKUPS - 1, leaving the first four
		// entries: with 7 entries shown, indices 6, 5 and 4 are deleted; with 5, only index 4.
		for (int i = listViewBackupList.getAdapter().getCount() - 1; i > NUMBER_OF_BACKUPS -2; i--) {

			// Each call starts its own delete thread with updateListView false, so the threads do
			// not each reload the list.
			deleteBackup(listViewBackupList.getAdapter().getItem(i).toString(), false);
		}
		// The reload thread starts right away and is not ordered after the delete threads above.
		updateBackupList();
	}


}
