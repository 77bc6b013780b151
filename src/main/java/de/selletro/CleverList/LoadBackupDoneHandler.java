/*
 * Receives LoadBackupThread's result code on the main thread, closes the fragment's wait dialog
 * and shows a short toast for the outcome. Codes 0 to 5 map to success, no connection, access
 * denied, decoding error, no data and unknown error; any other code is ignored.
 */
package de.selletro.CleverList;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.selletro.CleverList_free.R;

class LoadBackupDoneHandler extends Handler {
	
	FragmentBackup fragmentBackup;

	public LoadBackupDoneHandler(FragmentBackup fragmentBackup) {		
		this.fragmentBackup = fragmentBackup;
	}
	
	@Override
	public void handleMessage(Message msg) {  
				
		// The dialog is dismissed before the attach check, so it closes even if the fragment has
		// left its activity.
		fragmentBackup.waitDialog.dismiss();
		// the screen was left meanwhile: no one to tell
		if (fragmentBackup.getActivity() == null)
			return;
				
			// result codes as sent by LoadBackupThread
			switch (msg.what) {
			// Each case only shows a toast; the restored data was already written by the thread.
			case 0:
				Toast.makeText(fragmentBackup.getActivity(),
						fragmentBackup.getActivity().getString(
								R.string.Successfully_updated),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(
						fragmentBackup.getActivity(),
						fragmentBackup.getActivity().getString(
								R.string.No_server_connection),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(
						fragmentBackup.getActivity(),
						fragmentBackup.getActivity().getString(
								R.string.access_denied),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(
						fragmentBackup.getActivity(),
						fragmentBackup.getActivity().getString(
								R.string.decoding_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(
						fragmentBackup.getActivity(),
						fragmentBackup.getActivity().getString(
								R.string.no_data_found),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(
						fragmentBackup.getActivity(),
						fragmentBackup.getActivity().getString(
								R.string.unknown_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

}
