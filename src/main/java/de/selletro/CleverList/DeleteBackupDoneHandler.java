/*
 * Runs on the looper of the thread that constructed it, and turns the integer result code from the
 * backup delete thread into either a backup list reload or a short toast.
 */
package de.selletro.CleverList;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.selletro.CleverList_free.R;

// Handler that receives the result of the delete backup thread
class DeleteBackupDoneHandler extends Handler {
	FragmentBackup fragmentBackup;
	boolean updateListView;

	public DeleteBackupDoneHandler(FragmentBackup fragmentBackup,
			boolean updateListView) {
		this.fragmentBackup = fragmentBackup;
		this.updateListView = updateListView;
	}

	@Override
	public void handleMessage(Message msg) {
		// the screen was left meanwhile: it loads its list again when shown
		if (fragmentBackup.getActivity() == null)
			return;
		// Codes match DeleteBackupThread's returnValue: 0 success, 1 unknown host, 2 the server
		// answered ACCESS_DENIED, 3 reading the reply failed, 5 any other exception. Codes without
		// a case are ignored.
		switch (msg.what) {
		case 0:
			// Bulk deletes from FragmentBackup.cleanBackups pass false, so each single deletion
			// does not trigger its own reload.
			if (updateListView)
				fragmentBackup.updateBackupList();
			break;
		case 1:
			Toast.makeText(
					fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(
							R.string.No_server_connection), Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			Toast.makeText(
					fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(
							R.string.access_denied), Toast.LENGTH_SHORT)
					.show();
			break;
		case 3:
			Toast.makeText(
					fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(
							R.string.decoding_error), Toast.LENGTH_SHORT)
					.show();
			break;
		case 4:
			Toast.makeText(
					fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(
							R.string.no_data_found), Toast.LENGTH_SHORT)
					.show();
			break;
		case 5:
			Toast.makeText(
					fragmentBackup.getActivity(),
					fragmentBackup.getActivity().getString(
							R.string.unknown_error), Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
