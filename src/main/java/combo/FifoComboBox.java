package combo;

import java.awt.Font;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComboBox;

/**
 * A combo box holding a limited number of items, newest first: when a new item would exceed the
 * limit, the oldest item is dropped. New boxes take the class-wide font set by putFontAll, which
 * also restyles the boxes that already exist.
 */
public class FifoComboBox extends JComboBox<String> {
	private int iMaxItems = MAXITEMS;

	/** Default number of items kept. */
	public static final int MAXITEMS = 25;

	/**
	 * Weak keys let a box that is no longer referenced drop out, so this set never keeps a box
	 * alive.
	 */
	private static final Set<FifoComboBox> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<FifoComboBox, Boolean>()));
	/**
	 * Null until putFontAll is first called; until then new boxes keep their look-and-feel font.
	 */
	private static Font AllFont = null;

	/** Empty box keeping at most MAXITEMS items. */
	public FifoComboBox() {
		if (AllFont != null) {
			setFont(AllFont);
		}
		Instances.add(this);
	}

	/**
	 * Puts an item at the top of the list, dropping the oldest items beyond the maximum.
	 * @param select true to make the new item the selected (shown) one
	 * @param unique true to remove an equal item already in the list first
	 */
	public void putItem(String item, boolean select, boolean unique) {
		if (unique) {
			// Removed first so an equal item doesn't count twice toward the limit.
			removeItem(item);
		}
		insertItemAt(item, 0);
		while (getItemCount() > iMaxItems) {
			removeItemAt(getItemCount() - 1);
		}
		if (select) {
			setSelectedIndex(0);
		}
	}

	/** @return the maximum number of items kept. */
	public int getMaxItems() {
		return iMaxItems;
	}

	/** Sets the font of all boxes, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		// Iterating a synchronized set needs its lock held by hand.
		synchronized (Instances) {
			for (FifoComboBox box : Instances) {
				box.setFont(font);
			}
		}
	}
}
