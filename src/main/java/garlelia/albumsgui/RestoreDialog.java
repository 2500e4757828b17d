package garlelia.albumsgui;

import dialog.DialogEvent;

import files.FileInfo;
import files.Filesystem;

import java.awt.Frame;

import mlib.MAppMsg;

import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;

import utilt.Utility;

/**
 * Dialog for restore task.
 *
 */
public class RestoreDialog extends QueryThreadDialog {

	//======> Private

	/**
	 * Thread for restoring album.
	 */
	private class Restorer extends Thread {

		//======> Public Methods
		
		@Override
		public void run() {
			// Catch any problems, show error, and continue.
			try {
				MAppMsg msg = BpmMsgs.get("restoring_album");
				StatusBox.singleton().queueShowMsg(msg.format(query().name()), false);
				Filesystem.Local fs = new Filesystem.Local(dirPath(), true);
				FileInfo.Local backupDir = new FileInfo.Local(fs, "");
				// Restore reports through the shared progress bar and returns the restored query,
				// which is then shown; null when the folder holds no backup of the album (already
				// reported).
				Query query = query().restore(backupDir, progressBar(), Main.singleton().logger());
				if (query != null) {
					msg = BpmMsgs.get("restored_album");
					StatusBox.singleton().queueShowMsg(msg.format(query.name()), false);
					Main.singleton().showAlbum(query);
				}
			} catch (Exception xcp) {
				MAppMsg msg = BpmMsgs.get("unable_restore_album");
				StatusBox.singleton().queueShowMsg(msg.format(Utility.xcpMsg(xcp)), true);
			}
			// Cleared before the dialog is closed so inProgress() is false as soon as the work
			// ends, success or failure.
			TheRestore = null;
			// The dialog may already be gone after a cancel, in which case the singleton is null
			// and nothing is closed.
			if (RestoreDialog.singleton() != null) {
				RestoreDialog.singleton().enableAcceptButton(true);
				RestoreDialog.singleton().enableCancelButton(false);
				RestoreDialog.singleton().dispose();
			}
		}
	}
	
	/**
	 * Volatile because it is written by the worker thread and read from the user interface thread.
	 */
	private static volatile Restorer TheRestore = null;
	
	//======> Public Methods

	/**
	 * Test if album is being restored.
	 * <p>
	 * @return true if in progress, false if done.
	 */
	public static boolean inProgress() {
		if (TheRestore != null)
			return true;
		return false;
	}
	
	/**
	 * Constructor.
	 * <p>
	 * @param owner The dialog's owner; may be <code>null</code>.
	 * @param query Current Virtual album query, null for none.
	 * @param dirPath Directory path from which album is to be restored.
	 */
	public RestoreDialog(Frame owner, Query query, String dirPath) {
		super(owner, query, dirPath);
		// The restore starts as soon as the dialog is built, before it is shown.
		TheRestore = new Restorer();
		TheRestore.setName("Restorer");
		TheRestore.start();
	}

	
	@Override
	public void cancel(DialogEvent event) {
		// Interrupt only asks the worker to stop; the dialog closes at once without waiting for
		// it.
		if (TheRestore != null)
			TheRestore.interrupt();
		dispose();
	}
	
}
