/*
 * Handles on the main thread the code GetBackupListThread sends, updating FragmentBackup's backup
 * list view, its hint layout and its create-backup button. Success (0) and no data (4) both set a
 * new adapter over backupList. No connection (1) and access denied (2) show the hint and disable
 * creating backups, while 3 and 5 only show a toast and keep the button enabled. Any other code
 * does nothing.
 */
package de.selletro.CleverList;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.selletro.CleverList_free.R;

class LoadListDoneHandler extends Handler {
	/** just remeber the activity */
	private FragmentBackup fragmentBackup;
	
	public LoadListDoneHandler(FragmentBackup fragmentBackup) {
		this.fragmentBackup = fragmentBackup;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// result codes as sent by GetBackupListThread
		switch (msg.what) {
		case 0:
			try {
				// The adapter wraps the same backupList that the thread filled, so its entries are
				// the timestamps received.
				fragmentBackup.myListAdapter = new SimpleCustomListEntryAdapter(fragmentBackup.getActivity(),
						R.layout.simple_list_item, fragmentBackup.backupList, false);
				// set the adapter
				fragmentBackup.listViewBackupList.setAdapter(fragmentBackup.myListAdapter);
				// update the layouts
				fragmentBackup.linearLayOutHint.setVisibility(LinearLayout.GONE);
				fragmentBackup.buttonCreateBackup.setEnabled(true);
			} catch (Exception ignored) {
			}
			break;
		case 2:
			Toast.makeText(fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(R.string.access_denied),Toast.LENGTH_SHORT).show();
			// Codes 1 and 2 show the hint layout and disable the create-backup button.
			fragmentBackup.linearLayOutHint.setVisibility(LinearLayout.VISIBLE);
			fragmentBackup.buttonCreateBackup.setEnabled(false);
			break;
		case 1:
			Toast.makeText(fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(R.string.No_server_connection),Toast.LENGTH_SHORT).show();
			fragmentBackup.linearLayOutHint.setVisibility(LinearLayout.VISIBLE);
			fragmentBackup.buttonCreateBackup.setEnabled(false);
			break;
		case 3:
			Toast.makeText(fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(R.string.decoding_error),Toast.LENGTH_SHORT).show();
			fragmentBackup.linearLayOutHint.setVisibility(LinearLayout.GONE);
			fragmentBackup.buttonCreateBackup.setEnabled(true);
			break;
		case 4:
			Toast.makeText(fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();						
			// Code 4 still sets an adapter. The thread cleared backupList before parsing, so the
			// list shows only rows read before the error, possibly none.
			fragmentBackup.myListAdapter = new SimpleCustomListEntryAdapter(fragmentBackup.getActivity(),
					R.layout.simple_list_item, fragmentBackup.backupList, false);
			fragmentBackup.listViewBackupList.setAdapter(fragmentBackup.myListAdapter);
			// update the layouts
			fragmentBackup.linearLayOutHint.setVisibility(LinearLayout.GONE);	
			fragmentBackup.buttonCreateBackup.setEnabled(true);
			break;			
		case 5:
			Toast.makeText(fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			// Unknown errors hide the hint and leave backup creation available, the same as a
			// decoding error.
			fragmentBackup.linearLayOutHint.setVisibility(LinearLayout.GONE);
			fragmentBackup.buttonCreateBackup.setEnabled(true);
			break;
		default: 			
		}
	}
}
