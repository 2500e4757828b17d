package swing;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * An opaque label for panels and prompts. New labels take the class-wide background and font set
 * by the put*All methods, which also restyle the labels that already exist.
 */
public class PanelLabel extends JLabel {
	/**
	 * The weak set lets unreferenced labels be collected. Iterating it requires holding its lock.
	 */
	private static final Set<PanelLabel> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<PanelLabel, Boolean>()));
	private static Color AllBack = null;
	private static Font AllFont = null;

	/** Empty label. */
	public PanelLabel() {
		this("");
	}

	/** Label showing text. */
	public PanelLabel(String text) {
		super(text);
		initialize();
	}

	/**
	 * Prompt label: the text followed by the suffix character, padded by a space each side, so
	 * ("Name", ':') shows " Name: ".
	 */
	public PanelLabel(String text, char suffix) {
		this(" " + text + suffix + " ");
	}

	/** Label showing an icon. */
	public PanelLabel(Icon icon) {
		super(icon);
		initialize();
	}

	/** Label showing text, with an etched border around it when bordered is true. */
	public PanelLabel(String text, boolean bordered) {
		// The border is added after initialize, so only bordered labels get it.
		this(text);
		if (bordered) {
			setBorder(BorderFactory.createEtchedBorder());
		}
	}

	/** Sets the background color of all labels, existing and new. */
	public static void putBackColorAll(Color back) {
		// Only labels made after this call, or already existing, are changed. A null color sets
		// null on the existing labels, but new labels keep their look-and-feel color.
		AllBack = back;
		synchronized (Instances) {
			for (PanelLabel label : Instances) {
				label.setBackground(back);
			}
		}
	}

	/** Sets the font of all labels, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		synchronized (Instances) {
			for (PanelLabel label : Instances) {
				label.setFont(font);
			}
		}
	}

	/** @return the background color labels take. */
	public static Color backColorAll() {
		// Without a class-wide color, the look-and-feel default is returned.
		return AllBack != null ? AllBack : UIManager.getColor("Label.background");
	}

	/** @return the foreground color labels take. */
	public static Color foreColorAll() {
		// The foreground is never set class-wide, so it is always the look-and-feel default.
		return UIManager.getColor("Label.foreground");
	}

	/** @return the font labels take. */
	public static Font fontAll() {
		return AllFont != null ? AllFont : UIManager.getFont("Label.font");
	}

	private void initialize() {
		// A JLabel is not opaque by default and would not paint its background color.
		setOpaque(true);
		if (AllBack != null) {
			setBackground(AllBack);
		}
		if (AllFont != null) {
			setFont(AllFont);
		}
		Instances.add(this);
	}
}
