package garlelia.albumsgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import garlelia.albumgui.PicturePanel;
import garlelia.db.Query;

/**
 * Dialog for query thread task.
 */
abstract public class QueryThreadDialog extends CenteredDialog {

	//======> Protected/Private Types

	/**
	 * Listen for when window closes.
	 */
	private class WindowHandler extends WindowAdapter {

		@Override
		public void windowClosed(WindowEvent event) {
			// Focus goes back to the picture panel once the dialog has closed.
			PicturePanel.singleton().requestFocus();
			
			// If we are here the dialog has been dismissed so let
			// the next instance obtain the singleton.
			Singleton = null;
		}
	}
	
	
	//======> Private Instance Variables

	/** Current selected virtual album query, null for none. */
	private Query iQuery = null;

	/** Directory path from which album is to be restored. */
	private String iDirPath = null;
	
	/** Progress bar */
	private JProgressBar jProgress = new JProgressBar();
	
	/** This singleton. */
	private static QueryThreadDialog Singleton = null;

	
	//======> Public Methods

	/**
	 * Maximum horizontal size as a fraction of screen size.
	 * <p>
	 * @return Horizontal fraction between 0 and 1.
	 */
	public static float horzFrac() {
		// Forty percent of screen width.
		return (float) 0.40;
	}

	/**
	 * Maximum vertical size as a fraction of screen size.
	 * <p>
	 * @return Vertical fraction between 0 and 1.
	 */
	public static float vertFrac() {
		// Fourteen percent of screen height, enough for the single progress bar row.
		return (float) 0.14;
	}
	
	/**
	 * Return singleton.
	 * <p>
	 * @return Singleton or <code>null</code> for none.
	 */
	public static QueryThreadDialog singleton() {
		return Singleton;
	}
		
	
	//==> Abstract Interface Methods <==
	
	/**
	 * This method supports the use of more buttons customized
	 * for an application.  Each button presented
	 * to the application has its own code
	 * which is the order the buttons were created, numbered from zero.
	 * Custom handlers are only invoked for explicitly created
	 * and added buttons, even if they have the same function as one
	 * of the pre-defined buttons.
	 * @param button code for the button pressed.
	 */
	@Override
	public void custom(int button, DialogEvent event) {
		// Subclass implements as needed.
	}
	
	
	
	//======> Public Methods
	
	/**
	 * Constructor.
	 * <p>
	 * @param owner The dialog's owner; may be <code>null</code>.
	 * @param query Current Virtual album query, null for none.
	 * @param dirPath Directory path.
	 */
	public QueryThreadDialog(Frame owner, Query query, String dirPath) {
		super(owner);
		iQuery = query;
		iDirPath = dirPath;
		// Modal, so the owner window cannot be used while the task runs.
		setModal(true);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(0, 1));
		panel.add(jProgress);
		addClientPanel(panel);
		addWindowListener(new WindowHandler());
		// There is no accept button; cancel is the only way to dismiss the dialog before the task
		// finishes.
		removeAcceptButton();
		
		// Set last so singleton() returns only a constructed dialog; a new dialog replaces the
		// previous reference.
		Singleton = this;
	}
	
	/**
	 * Return virtual album query.
	 * <p>
	 * @return Query, null for none.
	 */
	public Query query() {
		return iQuery;
	}

	/**
	 * Return directory path.
	 * <p>
	 * @return Directory path, null for none.
	 */
	public String dirPath() {
		return iDirPath;
	}
	
	/**
	 * Return progress bar.
	 * <p>
	 * @return Progress bar.
	 */
	public JProgressBar progressBar() {
		return jProgress;
	}
}
