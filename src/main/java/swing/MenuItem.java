package swing;

import java.awt.Font;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JMenuItem;

/**
 * A menu item in the class-wide menu font set by putFontAll, which also restyles the items that
 * already exist.
 */
public class MenuItem extends JMenuItem {
	/**
	 * The weak keys let unreferenced items be collected. Iterating a synchronized set needs its
	 * lock, as putFontAll takes.
	 */
	private static final Set<MenuItem> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MenuItem, Boolean>()));
	private static Font AllFont = null;

	/** Menu item showing text. */
	public MenuItem(String text) {
		super(text);
		if (AllFont != null) {
			setFont(AllFont);
		}
		Instances.add(this);
	}

	/** Sets the font of all menu items, existing and new. */
	public static void putFontAll(Font font) {
		// Stored first so items made from now on take the font in their constructor.
		AllFont = font;
		synchronized (Instances) {
			for (MenuItem item : Instances) {
				item.setFont(font);
			}
		}
	}
}
