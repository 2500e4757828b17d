package dialog;

/**
 * Receives the presses of the buttons of a DialogButtons bar.
 */
public interface DialogListener {
	/** Called when the accept ("OK") button is pressed. */
	public void accept(DialogEvent event);

	/** Called when the cancel button is pressed. */
	public void cancel(DialogEvent event);

	/**
	 * Called when a custom button is pressed.
	 * @param buttonID the ID that addCustomButton returned for the button
	 */
	public void custom(int buttonID, DialogEvent event);
}
