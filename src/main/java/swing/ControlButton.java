package swing;

import java.awt.Insets;

import javax.swing.ImageIcon;

/**
 * A small tool-bar button showing an icon, with a tool tip and a keyboard mnemonic.
 */
public class ControlButton extends ColorButton {
	/** Button without icon; the caller sets text or icon later. */
	public ControlButton() {
		super();
	}

	/**
	 * Icon button.
	 * @param tooltip text shown while the mouse rests on the button
	 * @param icon image shown on the button
	 * @param mnemonic key which with Alt presses the button
	 */
	public ControlButton(String tooltip, ImageIcon icon, char mnemonic) {
		// Going through ColorButton applies the class-wide color and font and the rollover border.
		super();
		setIcon(icon);
		setToolTipText(tooltip);
		setMnemonic(mnemonic);
		// A 2-pixel margin on every side keeps the icon button small.
		setMargin(new Insets(2, 2, 2, 2));
	}
}
