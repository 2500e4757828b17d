package dialog;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.UIResource;

/**
 * The button bar along the bottom of a CenteredDialog: custom buttons and components on the left
 * in the order added, then the accept ("OK") and cancel buttons. Presses are passed to the
 * registered DialogListeners.
 */
public class DialogButtons extends JPanel {
	private JButton iAccept = new JButton("OK");
	private JButton iCancel = new JButton("Cancel");
	/**
	 * Kept in insertion order, which is also the order of the custom components at the start of
	 * the panel.
	 */
	private Map<Integer, Component> iCustom = new LinkedHashMap<Integer, Component>();
	/**
	 * IDs only grow, so an ID is never reused after removeCustomButton.
	 */
	private int iNextID = 0;
	private LinkedList<DialogListener> iListeners = new LinkedList<DialogListener>();

	/** Passes a button press on to the listeners. */
	private class ButtonHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			DialogEvent dEvent = new DialogEvent(DialogButtons.this);
			Object source = event.getSource();
			// a copy, since a listener may dispose the dialog and change the list
			for (DialogListener lis : new LinkedList<DialogListener>(iListeners)) {
				if (source == iAccept) {
					lis.accept(dEvent);
				} else if (source == iCancel) {
					lis.cancel(dEvent);
				} else {
					// Matched by identity; a component from addComp does not have this handler, so
					// it never reaches here.
					for (Map.Entry<Integer, Component> entry : iCustom.entrySet()) {
						if (entry.getValue() == source) {
							lis.custom(entry.getKey(), dEvent);
						}
					}
				}
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists when the buttons
	 * register it.
	 */
	private ActionListener iHandler = new ButtonHandler();

	/**
	 * Button bar.
	 * @param accept true to show the accept button
	 * @param cancel true to show the cancel button
	 */
	public DialogButtons(boolean accept, boolean cancel) {
		super(new FlowLayout(FlowLayout.RIGHT));
		iAccept.setMnemonic('O');
		iCancel.setMnemonic('C');
		iAccept.setBackground(CenteredDialog.buttonColor());
		iCancel.setBackground(CenteredDialog.buttonColor());
		iAccept.addActionListener(iHandler);
		iCancel.addActionListener(iHandler);
		if (accept) {
			add(iAccept);
		}
		if (cancel) {
			add(iCancel);
		}
	}

	/** Registers a listener for the button presses. */
	public void addButtonListener(DialogListener lis) {
		iListeners.add(lis);
	}

	/**
	 * Adds a custom button after the custom buttons and components already added.
	 * @param icon icon shown on the button, or null
	 * @param tip tool tip text, or null
	 * @return the button's ID, passed to DialogListener.custom when it is pressed
	 */
	public int addCustomButton(String label, char mnemonic, ImageIcon icon, String tip) {
		JButton button = new JButton(label, icon);
		button.setMnemonic(mnemonic);
		button.setToolTipText(tip);
		button.setBackground(CenteredDialog.buttonColor());
		button.addActionListener(iHandler);
		return addComp(button);
	}

	/**
	 * Adds a component after the custom buttons and components already added.
	 * @return the component's ID
	 */
	public int addComp(Component comp) {
		// A UIResource font is the look-and-feel default; only a font set on the bar is copied, so
		// look-and-feel changes still reach the component.
		if (!(getFont() instanceof UIResource)) {
			comp.setFont(getFont());
		}
		int id = iNextID++;
		iCustom.put(id, comp);
		// Index size-1 puts it after the earlier custom components and before accept and cancel.
		add(comp, iCustom.size() - 1);
		revalidate();
		return id;
	}

	/** Enables or disables the custom button or component with the given ID. */
	public void enableCustomButton(int id, boolean enable) {
		Component comp = iCustom.get(id);
		if (comp != null) {
			comp.setEnabled(enable);
		}
	}

	/** Removes the custom button or component with the given ID. */
	public void removeCustomButton(int id) {
		Component comp = iCustom.remove(id);
		if (comp != null) {
			remove(comp);
			revalidate();
			repaint();
		}
	}

	/** Changes the label of the custom button labelled btnLabel to newLabel. */
	public void putCustomLabel(String btnLabel, String newLabel) {
		for (Component comp : iCustom.values()) {
			// Only the first button with that label changes.
			if (comp instanceof AbstractButton && btnLabel.equals(((AbstractButton) comp).getText())) {
				((AbstractButton) comp).setText(newLabel);
				return;
			}
		}
	}

	/** Enables or disables all buttons and components of the bar. */
	public void enableButtons(boolean enable) {
		// Covers only what is currently in the bar; a removed accept or cancel button is
		// untouched.
		for (Component comp : getComponents()) {
			comp.setEnabled(enable);
		}
	}

	/** Enables or disables the accept button. */
	public void enableAcceptButton(boolean enable) {
		iAccept.setEnabled(enable);
	}

	/** Enables or disables the cancel button. */
	public void enableCancelButton(boolean enable) {
		iCancel.setEnabled(enable);
	}

	/** Sets the label and mnemonic of the accept button. */
	public void putAcceptLabel(String label, char mnemonic) {
		iAccept.setText(label);
		iAccept.setMnemonic(mnemonic);
	}

	/** Sets the label and mnemonic of the cancel button. */
	public void putCancelLabel(String label, char mnemonic) {
		iCancel.setText(label);
		iCancel.setMnemonic(mnemonic);
	}

	/** Removes the accept button. */
	public void removeAcceptButton() {
		remove(iAccept);
		revalidate();
		repaint();
	}

	/** Removes the cancel button. */
	public void removeCancelButton() {
		remove(iCancel);
		revalidate();
		repaint();
	}

	/** Sets the font of the bar and of all its buttons and components. */
	public void setFont(Font font) {
		super.setFont(font);
		// Also runs from the JPanel constructor, when the bar has no components yet.
		for (Component comp : getComponents()) {
			comp.setFont(font);
		}
	}
}
