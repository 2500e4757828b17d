package dialog;

import java.util.EventObject;

/**
 * Event passed to a DialogListener when a button of a dialog's button bar is pressed; the source
 * is the DialogButtons bar.
 */
public class DialogEvent extends EventObject {
	/** Event from source. */
	public DialogEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
