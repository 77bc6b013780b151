/*
 * Turns msg.what, using the same codes SaveToDatabaseThread sends, into user feedback: it
 * dismisses the backup fragment's wait dialog, then shows a toast for codes 0, 1, 2 and 5. Only
 * success also refreshes the backup list, and any other code just dismisses the dialog.
 */
package de.selletro.CleverList;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.selletro.CleverList_free.R;

class UploadDoneHandler extends Handler {

	private FragmentBackup fragmentBackup;

	public UploadDoneHandler(FragmentBackup fragmentBackup) {
		this.fragmentBackup = fragmentBackup;
	}

	@Override
	public void handleMessage(Message msg) {

		// Runs first for every code, so waitDialog must still be set when the message arrives.
		this.fragmentBackup.waitDialog.dismiss();

		switch (msg.what) {
		// case OK
		case 0:
			Toast.makeText(
					this.fragmentBackup.getActivity(),
					this.fragmentBackup.getActivity().getString(
							R.string.Successfully_transfered),
					Toast.LENGTH_SHORT).show();

			// Update backup list
			this.fragmentBackup.updateBackupList();
			break;
		// case error
		case 1:
			Toast.makeText(
					this.fragmentBackup.getActivity(),
					this.fragmentBackup.getActivity().getString(
							R.string.No_server_connection), Toast.LENGTH_SHORT)
					.show();
			break;
		// Code 2 is sent when the server reply contains ACCESS_DENIED.
		case 2:
			Toast.makeText(
					this.fragmentBackup.getActivity(),
					this.fragmentBackup.getActivity().getString(
							R.string.access_denied), Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(
					this.fragmentBackup.getActivity(),
					this.fragmentBackup.getActivity().getString(
							R.string.unknown_error), Toast.LENGTH_SHORT)
					.show();
			break;
		}

	}
}
