package swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A flat button in the class-wide background color and font; its border shows while the mouse is
 * over it, or always after setShowBorder(true). The put*All methods set what new buttons take
 * and restyle the buttons that already exist.
 */
public class ColorButton extends JButton {
	private boolean iShowBorder = false;

	/**
	 * Weak keys let dropped buttons be collected. The put*All methods hold the set's lock while
	 * iterating.
	 */
	private static final Set<ColorButton> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ColorButton, Boolean>()));
	private static Color AllBack = null;
	private static Font AllFont = null;

	/** Shows the border while the mouse is over the button. */
	private class RolloverHandler extends MouseAdapter {
		public void mouseEntered(MouseEvent event) {
			setBorderPainted(true);
		}

		public void mouseExited(MouseEvent event) {
			// Exiting restores the setShowBorder state rather than hiding the border, so an
			// always-shown border survives a rollover.
			setBorderPainted(iShowBorder);
		}
	}

	/** Button without text. */
	public ColorButton() {
		this(null);
	}

	/** Button showing text. */
	public ColorButton(String text) {
		super(text);
		// The border starts hidden and appears only on mouse entry, unless setShowBorder(true) is
		// called.
		setBorderPainted(false);
		setFocusPainted(false);
		// Without class-wide values the button keeps the look-and-feel defaults.
		if (AllBack != null) {
			setBackground(AllBack);
		}
		if (AllFont != null) {
			setFont(AllFont);
		}
		addMouseListener(new RolloverHandler());
		Instances.add(this);
	}

	/** Shows the border always (true) or only while the mouse is over the button (false). */
	public void setShowBorder(boolean show) {
		iShowBorder = show;
		setBorderPainted(show);
	}

	/** Sets the background color of all buttons, existing and new. */
	public static void putBackColorAll(Color back) {
		AllBack = back;
		synchronized (Instances) {
			for (ColorButton button : Instances) {
				// Existing buttons get back even when null; new buttons then keep the
				// look-and-feel background.
				button.setBackground(back);
			}
		}
	}

	/** Sets the font of all buttons, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		synchronized (Instances) {
			for (ColorButton button : Instances) {
				button.setFont(font);
			}
		}
	}

	/** @return the font buttons take. */
	public static Font fontAll() {
		// Falls back to the look-and-feel button font when no class-wide font is set.
		return AllFont != null ? AllFont : UIManager.getFont("Button.font");
	}
}
