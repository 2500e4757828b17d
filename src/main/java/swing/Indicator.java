package swing;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small square lamp which is lit (colored) while some work is in progress. It may also carry a
 * short text and be recolored with setBackground.
 */
public class Indicator extends JLabel {
	private Color iOffColor = null;

	/** Color of the lit lamp. */
	public static final Color ONCOLOR = Color.red;
	private static final int SIZE = 16;

	/** Unlit indicator. */
	public Indicator() {
		super("", SwingConstants.CENTER);
		setOpaque(true);
		setBorder(BorderFactory.createEtchedBorder());
	}

	/** @return a square at least SIZE pixels wide, large enough for the text. */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// For example, text 30 by 18 pixels gives a 30 by 30 square, and no text gives 16 by 16.
		int side = Math.max(SIZE, Math.max(size.width, size.height));
		return new Dimension(side, side);
	}

	/** @return the preferred size, so layouts do not stretch the lamp. */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/** Lights the indicator (true) or turns it off (false). */
	public void putOn(boolean on) {
		if (on) {
			// The off color is saved only on the first putOn(true), so repeated calls do not store
			// the lit color as the off color.
			if (iOffColor == null) {
				iOffColor = getBackground();
			}
			super.setBackground(ONCOLOR);
		} else if (iOffColor != null) {
			// A color set with setBackground while lit is replaced by the saved color here.
			super.setBackground(iOffColor);
			iOffColor = null;
		}
		repaint();
	}
}
