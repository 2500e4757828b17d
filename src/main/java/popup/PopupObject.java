package popup;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * An item shown as an icon tile in a PopupPanel: its thumb() above its label(), with its own
 * popup menu. The panel calls handleEvent for a double click and for each command chosen from
 * menu().
 */
public interface PopupObject
{
	/**
	 * Handles a double click (doubleClicked true, menuCmd "") or the action command of an item
	 * chosen from menu() (doubleClicked false).
	 */
	void handleEvent(PopupPanel panel, boolean doubleClicked, String menuCmd);

	/** The icon shown in the tile; may be null. */
	Icon thumb();

	/** The text shown under the icon. */
	String label();

	/** A name identifying the object. */
	String id();

	/** The popup menu for this object, or null for none. */
	JPopupMenu menu();

	/** Order of the objects in a panel using the default comparator. */
	int compareTo(PopupObject obj);

	/** True if obj stands for the same item. */
	boolean equalTo(Object obj);
}
