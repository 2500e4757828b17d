package swing;

import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A panel of check boxes, which it shows in the class-wide font set by putFontAll; putFontAll
 * also restyles the check boxes of the panels that already exist.
 */
public class CheckboxPanel extends JPanel {
	/**
	 * Weak keys let dropped panels be collected. putFontAll holds the set's lock while iterating.
	 */
	private static final Set<CheckboxPanel> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<CheckboxPanel, Boolean>()));
	private static Font AllFont = null;

	/** Empty panel with a FlowLayout. */
	public CheckboxPanel() {
		Instances.add(this);
	}

	/** Gives an added check box the class-wide font. */
	protected void addImpl(Component comp, Object constraints, int index) {
		// Every add overload ends here, so each check box added directly gets the class-wide font.
		// Check boxes inside nested containers do not.
		if (comp instanceof JCheckBox && AllFont != null) {
			comp.setFont(AllFont);
		}
		super.addImpl(comp, constraints, index);
	}

	/** Sets the font of the check boxes of all panels, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		synchronized (Instances) {
			for (CheckboxPanel panel : Instances) {
				// Only direct children are restyled, matching what addImpl styles.
				for (Component comp : panel.getComponents()) {
					if (comp instanceof JCheckBox) {
						comp.setFont(font);
					}
				}
			}
		}
	}
}
