/*
 * Shows status messages in a single shared non-editable FIFO combo box, and can write them to a
 * logger. showMsg capitalizes the text and marks errors with a "***" prefix before storing them.
 * When at least one stored entry is an error, it may append a count of those entries, then
 * repaints at once. MsgRenderer removes the prefix and colors each entry. The last non-error text
 * is kept so clearError can bring it back. queueShowMsg posts a StatusUpdate to the event queue so
 * the update runs on the event thread.
 */
package swing;

import combo.FifoComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import mlib.MLogging;
import mlib.MString;

//Singleton class
public class StatusBox extends FifoComboBox {
	// instance variables
	private Color iBackColor = SystemColor.control;
	private Color iForeColor = Color.blue;
	private Color iErrorColor = Color.red;
	private ImageIcon iIcon = null;
	private String iPrevMsg = "";
	private String iLastNoErrorMsg = null;
	private boolean iLastWasError = false;
	private boolean iShowHadPrevError = true;
	private MLogging iLogger = null;

	private static final String ERRORPREFIX = "***";
	/**
	 * Created eagerly when the class loads; the constructor also assigns this field, so
	 * singleton() builds a new box only if the field has become null.
	 */
	private static StatusBox Singleton = new StatusBox();

	// draws error messages in the error color without their prefix
	private class MsgRenderer extends JLabel implements ListCellRenderer<Object> {
		/**
		 * Sets the list's fixed cell height on every render, so all rows share the height of the
		 * current font or icon.
		 */
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			if (value != null) {
				setOpaque(true);
				super.setBackground(iBackColor);
				String msg = (String) value;
				// The prefix is replaced by one space, matching the leading space that showMsg
				// gives non-error messages, so both kinds line up.
				if (msg.startsWith(ERRORPREFIX)) {
					msg = new StringBuilder(" ").append(msg.substring(ERRORPREFIX.length()))
							.toString();
					setText(msg);
					super.setForeground(iErrorColor);
				} else {
					setText(msg);
					super.setForeground(iForeColor);
				}

				// set height
				int height = getFont().getSize() + 4;
				// With a 12-point font the height is 16; a 20-pixel-high icon raises it to 20.
				if (iIcon != null) {
					setIcon(iIcon);
					if (iIcon.getIconHeight() > height) {
						height = iIcon.getIconHeight();
					}
				}
				list.setFixedCellHeight(height);
			}
			return this;
		}
	}

	/**
	 * Used only as a Runnable passed to EventQueue.invokeLater, so run executes on the event
	 * dispatch thread rather than on a new thread.
	 */
	private class StatusUpdate extends Thread {
		private String iMsg = null;
		private boolean iError = false;

		StatusUpdate(String msg, boolean error) {
			iMsg = msg;
			iError = error;
		}

		public void run() {
			showMsg(iMsg, iError);
		}
	}

	public static StatusBox singleton() {
		if (Singleton == null) {
			Singleton = new StatusBox();
		}
		return Singleton;
	}

	private StatusBox() {
		setEditable(false);
		setRenderer(new MsgRenderer());
		setToolTipText("Messages Display");
		super.setBackground(SystemColor.control);
		super.setForeground(SystemColor.controlText);
		Singleton = this;
	}

	public void setLogger(MLogging logger) {
		iLogger = logger;
	}

	public synchronized void showMsg(String text, boolean error) {
		if (error) {
			showMsg(text, error, iErrorColor);
			if (iLogger != null) {
				iLogger.writeln(text, true);
			}
		} else {
			showMsg(text, error, iForeColor);
		}
	}

	/**
	 * Null text is ignored entirely; otherwise the text is capitalized, prefixed with "***" or a
	 * space, and stored, and state and logging are updated even when the entry is a repeat.
	 */
	public synchronized void showMsg(String text, boolean error, Color foreColor) {
		if (text != null) {
			MString work = new MString(text);
			work.capFirstChar();
			text = work.toString();

			// set defaults
			super.setBackground(iBackColor);

			// create message
			String msg = "";
			if (error) {
				msg = new StringBuilder(msg).append(ERRORPREFIX).toString();
				super.setForeground(iErrorColor);
			} else {
				msg = new StringBuilder(msg).append(" ").toString();
			}
			// This call sets the box's final foreground to foreColor.
			super.setForeground(foreColor);
			msg = new StringBuilder(msg).append(text).toString();

			// only add if different
			if (!msg.equals(iPrevMsg)) {
				// Error entries are counted before the new one is added. With two stored errors,
				// the message "saved" becomes " Saved (2 errors)".
				int count = fifoErrorMsgs();
				if (iShowHadPrevError) {
					if (count == 1) {
						msg = new StringBuilder(msg).append(" (").append(count).append(" error)")
								.toString();
					} else if (count > 1) {
						msg = new StringBuilder(msg).append(" (").append(count).append(" errors)")
								.toString();
					}
				}
				putItem(msg, true, false);
				iPrevMsg = msg;

				// repaint
				Rectangle rec = new Rectangle();
				computeVisibleRect(rec);
				// Paints synchronously, so the message appears even while the caller keeps the
				// thread busy.
				paintImmediately(rec);
			}

			// save for updating later
			iLastWasError = error;
			if (!error) {
				iLastNoErrorMsg = text;
			}

			// save into log file
			if (iLogger != null) {
				iLogger.writeln(text, error);
			}
		}
	}

	public synchronized void queueShowMsg(String text, boolean error) {
		StatusUpdate update = new StatusUpdate(text, error);
		EventQueue.invokeLater(update);
	}

	public synchronized void queueShowMsg(String text, boolean error, MLogging logger) {
		StatusUpdate update = new StatusUpdate(text, error);
		EventQueue.invokeLater(update);
		// The logger writes right away on the calling thread, before the queued display update
		// runs.
		logger.writeln(text, error);
	}

	public void setIcon(ImageIcon icon) {
		iIcon = icon;
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		iBackColor = color;
	}

	public Color getForegroundColor() {
		return iForeColor;
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		iForeColor = color;
	}

	public void setErrorColor(Color color) {
		iErrorColor = color;
	}

	public Color getErrorColor() {
		return iErrorColor;
	}

	public void setShowHadPrevError(boolean show) {
		iShowHadPrevError = show;
	}

	/**
	 * Does nothing unless the last message was an error; otherwise it shows the last non-error
	 * text again, or an empty message if there was none.
	 */
	public void clearError() {
		if (iLastWasError) {
			if (iLastNoErrorMsg != null) {
				showMsg(iLastNoErrorMsg, false);
			} else {
				showMsg("", false);
			}
			iLastWasError = false;
		}
	}

	private int fifoErrorMsgs() {
		int count = 0;

		// Scans all getMaxItems() slots and skips null entries; any entry containing "***"
		// anywhere counts as an error.
		for (int i = 0; i < getMaxItems(); i++) {
			String msg = getItemAt(i);
			if (msg != null) {
				if (msg.indexOf(ERRORPREFIX) >= 0) {
					count++;
				}
			}
		}
		return count;
	}
}
