package swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A single decimal digit which the user adjusts with the mouse wheel or the up and down arrow
 * keys; a click selects it, and while selected (focused) its background is the selection color.
 * The put*All methods set the colors new digits take and restyle the digits that already exist.
 */
public class AdjustableDigit extends JLabel {
	private int iDigit = 0;
	/**
	 * Taken after the JLabel constructor has run, so this is the look-and-feel label background.
	 * showColors falls back to it when no class-wide background is set.
	 */
	private final Color iDefaultBack = getBackground();

	/**
	 * Weak keys let digits dropped from the UI be collected. Iterating the synchronized set needs
	 * its lock, which restyleAll takes.
	 */
	private static final Set<AdjustableDigit> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<AdjustableDigit, Boolean>()));
	private static Color AllBack = null;
	private static Color AllFore = null;
	private static Color AllSelection = null;

	/** Changes the digit by wheel or arrow keys, and selects it on a click. */
	private class InputHandler extends MouseAdapter implements FocusListener {
		public void mouseWheelMoved(MouseWheelEvent event) {
			// A wheel rolled up or away reports a negative rotation, so negating it makes rolling
			// up raise the digit.
			step(-event.getWheelRotation());
		}

		public void mousePressed(MouseEvent event) {
			// Focus makes focusGained show the selection color, and lets the arrow keys reach
			// KeyHandler.
			requestFocusInWindow();
		}

		public void focusGained(FocusEvent event) {
			showColors();
		}

		public void focusLost(FocusEvent event) {
			showColors();
		}
	}

	private class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_UP) {
				step(1);
			} else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
				step(-1);
			}
		}
	}

	/** Digit 0. */
	public AdjustableDigit() {
		super("0", SwingConstants.CENTER);
		setOpaque(true);
		setFocusable(true);
		InputHandler handler = new InputHandler();
		addMouseListener(handler);
		addMouseWheelListener(handler);
		addFocusListener(handler);
		addKeyListener(new KeyHandler());
		// A new digit has no focus yet, so it takes the class-wide background or the default.
		showColors();
		Instances.add(this);
	}

	/** @return the digit, 0 to 9. */
	public int digit() {
		return iDigit;
	}

	/** Sets the background color of all digits, existing and new. */
	public static void putBackColorAll(Color back) {
		AllBack = back;
		restyleAll();
	}

	/** Sets the text color of all digits, existing and new. */
	public static void putForeColorAll(Color fore) {
		AllFore = fore;
		restyleAll();
	}

	/** Sets the background color of the selected digit. */
	public static void putSelectionColorAll(Color selection) {
		AllSelection = selection;
		restyleAll();
	}

	private static void restyleAll() {
		synchronized (Instances) {
			for (AdjustableDigit digit : Instances) {
				digit.showColors();
			}
		}
	}

	/** Adds step to the digit, wrapping around from 9 to 0 and from 0 to 9. */
	private void step(int step) {
		// Java's % keeps the sign of the dividend, so +10 and a second %10 wrap negatives. For
		// example 0 - 1 gives -1, then 9, then 9; and 3 + 25 gives 8.
		iDigit = ((iDigit + step) % 10 + 10) % 10;
		setText(Integer.toString(iDigit));
	}

	private void showColors() {
		// The selection color applies only while focused and set. Otherwise the class-wide
		// background is used, then the default.
		Color back = (hasFocus() && AllSelection != null) ? AllSelection : (AllBack != null ? AllBack : iDefaultBack);
		if (back != null) {
			setBackground(back);
		}
		// A null class-wide text color leaves the current foreground unchanged rather than
		// resetting it.
		if (AllFore != null) {
			setForeground(AllFore);
		}
	}
}
