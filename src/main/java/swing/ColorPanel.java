package swing;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel in the program's panel colors. New panels take the class-wide colors and font set by
 * the put*All methods, which also restyle the panels that already exist.
 */
public class ColorPanel extends JPanel {
	/**
	 * Weak keys let dropped panels be collected. The put*All methods hold the set's lock while
	 * iterating.
	 */
	private static final Set<ColorPanel> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ColorPanel, Boolean>()));
	private static Color AllBack = null;
	private static Color AllFore = null;
	private static Font AllFont = null;

	/** Panel with a FlowLayout, in the class-wide colors. */
	public ColorPanel() {
		// Without class-wide values the panel keeps the look-and-feel defaults.
		if (AllBack != null) {
			setBackground(AllBack);
		}
		if (AllFore != null) {
			setForeground(AllFore);
		}
		if (AllFont != null) {
			setFont(AllFont);
		}
		Instances.add(this);
	}

	/** Sets the background color of all panels, existing and new. */
	public static void putBackColorAll(Color back) {
		AllBack = back;
		synchronized (Instances) {
			for (ColorPanel panel : Instances) {
				// Existing panels get back even when null, while new panels then keep the default.
				panel.setBackground(back);
			}
		}
	}

	/** Sets the foreground color of all panels, existing and new. */
	public static void putForeColorAll(Color fore) {
		AllFore = fore;
		synchronized (Instances) {
			for (ColorPanel panel : Instances) {
				panel.setForeground(fore);
			}
		}
	}

	/** Sets the font of all panels, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		synchronized (Instances) {
			for (ColorPanel panel : Instances) {
				panel.setFont(font);
			}
		}
	}

	/** @return the background color panels take. */
	public static Color backColorAll() {
		// Falls back to the look-and-feel panel background when no class-wide color is set.
		return AllBack != null ? AllBack : UIManager.getColor("Panel.background");
	}

	/** @return the foreground color panels take. */
	public static Color foreColorAll() {
		return AllFore != null ? AllFore : UIManager.getColor("Panel.foreground");
	}
}
