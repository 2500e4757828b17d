package swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import evnovia.WheelComboBoxDb;

/**
 * A combo box of strings whose selection can be stepped with the mouse wheel. Items are kept
 * sorted (ignoring case) unless setKeepOrder(true), and never listed twice. A box may be tied to a
 * WheelComboBoxDb: it then offers the stored items, and items added to it are stored too.
 * Listeners are told each time an item becomes selected.
 */
public class WheelComboBox extends JComboBox<Object>
{
	/** Told when an item of the box becomes selected. */
	public interface Listener
	{
		/** @return true when handled. */
		boolean selected(EventObject event);
	}

	private boolean iKeepOrder = false;
	private boolean iWheelEnabled = false;
	private boolean iAcceptEmpty = true;
	private boolean iRemember = false;
	private boolean iLoading = false;
	private WheelComboBoxDb iDb = null;
	private LinkedList<Listener> iLis = new LinkedList<Listener>();

	/** Boxes restyled by the putXxxAll methods (see removeFromList). */
	private static Set<WheelComboBox> Instances =
		Collections.newSetFromMap(new WeakHashMap<WheelComboBox, Boolean>());
	private static Font DefFont = null;
	private static Color DefFore = null;
	private static Color DefBack = null;

	/** Sets the font of all boxes, and of boxes created later. */
	public static void putFontAll(Font font)
	{
		DefFont = font;
		// The loop runs over a copy taken under the lock, so restyling runs without holding it.
		for (WheelComboBox box : instances())
			box.setFont(font);
	}

	/** Sets the foreground of all boxes, and of boxes created later. */
	public static void putForeColorAll(Color fore)
	{
		DefFore = fore;
		for (WheelComboBox box : instances())
			box.setForeground(fore);
	}

	/** Sets the background of all boxes, and of boxes created later. */
	public static void putBackColorAll(Color back)
	{
		DefBack = back;
		for (WheelComboBox box : instances())
			box.setBackground(back);
	}

	private static synchronized List<WheelComboBox> instances()
	{
		return new ArrayList<WheelComboBox>(Instances);
	}

	public WheelComboBox()
	{
		super();
		if (DefFont != null)
			setFont(DefFont);
		if (DefFore != null)
			setForeground(DefFore);
		if (DefBack != null)
			setBackground(DefBack);
		synchronized (WheelComboBox.class)
		{
			Instances.add(this);
		}

		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event)
			{
				// Only SELECTED events are passed on; DESELECTED events are not. Program changes
				// such as setSelectedItem and wheel steps are passed on too, but model swaps in
				// load are not.
				if (event.getStateChange() == ItemEvent.SELECTED && !iLoading)
					fireSelected();
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				// In an editable box this also runs when typed text is committed.
				rememberSelection();
			}
		});
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent event)
			{
				wheelMoved(event);
			}
		});
	}

	/** Keeps this box out of the putXxxAll restyling. */
	public void removeFromList()
	{
		synchronized (WheelComboBox.class)
		{
			Instances.remove(this);
		}
	}

	public void addListener(Listener lis)
	{
		// Null and repeated listeners are ignored.
		if (lis != null && !iLis.contains(lis))
			iLis.add(lis);
	}

	/** If true, items stay in the order added instead of sorted. */
	public void setKeepOrder(boolean keep)
	{
		// This affects only items added or loaded later; the items already listed are not
		// reordered.
		iKeepOrder = keep;
	}

	/** If true, the mouse wheel steps the selection; otherwise wheel events go to the parent. */
	public void setWheelEnabled(boolean enabled)
	{
		iWheelEnabled = enabled;
	}

	/**
	 * If false, blank items are never listed nor selected; if true (the default) blank entries are
	 * accepted, and a box tied to a db offers one, selected when the items are (re)loaded.
	 */
	public void setAcceptEmpty(boolean accept)
	{
		iAcceptEmpty = accept;
		// items() is a copy, so removing does not disturb the loop.
		if (!accept)
			for (Object item : items())
				if (isBlank(item))
					removeItem(item);
	}

	/** Replaces the items by these (in this order if keepOrder) and selects the first. */
	public void setItems(String[] items)
	{
		// Null entries and duplicates are skipped. Blank entries are kept only while blanks are
		// accepted.
		load(java.util.Arrays.asList(items), false);
	}

	/**
	 * Ties the box to a stored list and offers its items. Items added to the box are added to the
	 * db, and items added to the db by other boxes show up here.
	 * @param remember if true, values the user enters are added to the list (and so to the db).
	 */
	public void setDb(WheelComboBoxDb db, boolean remember)
	{
		// The old db is detached first so it stops sending items to this box.
		if (iDb != null)
			iDb.detach(this);
		iDb = db;
		iRemember = remember;
		if (db != null)
		{
			db.attach(this);
			// The box's current items are replaced by the db's, and the listeners are not told.
			load(db.items(), true);
		}
	}

	/** A copy of the items. */
	public LinkedList<Object> items()
	{
		LinkedList<Object> items = new LinkedList<Object>();
		for (int i = 0; i < getItemCount(); i++)
			items.add(getItemAt(i));
		return items;
	}

	/** Removes all items of this box (not of its db); a db box keeps its blank entry. */
	public void clear()
	{
		load(new ArrayList<String>(), iDb != null);
	}

	/**
	 * Adds the item (as a string) unless already listed, and adds it to the db if any. Unlike
	 * JComboBox, adding to an empty box does not select the item.
	 */
	@Override
	public void addItem(Object item)
	{
		if (item == null)
			return;
		addLocalItem(item);
		// Blanks reach the db only while accepted; addLocalItem has already refused them
		// otherwise.
		if (iDb != null && (iAcceptEmpty || !isBlank(item)))
			iDb.addItem(item.toString(), this);
	}

	/** Adds the item (as a string) to this box only, unless already listed. */
	public void addLocalItem(Object item)
	{
		if (item == null || (!iAcceptEmpty && isBlank(item)))
			return;
		String str = item.toString();
		// The duplicate check is exact and case-sensitive while the sort ignores case, so "abc"
		// and "ABC" are both listed.
		if (indexOf(str) >= 0)
			return;
		// inserted, not appended: adding never changes the selection
		int count = getItemCount();
		int index = count;
		if (!iKeepOrder)
		{
			index = 0;
			// The new item goes after items equal to it ignoring case. For example, adding "b" to
			// [a, B, c] gives [a, B, b, c].
			while (index < count
				&& String.CASE_INSENSITIVE_ORDER.compare(getItemAt(index).toString(), str) <= 0)
				index++;
		}
		// insertItemAt, unlike JComboBox.addItem, does not select the item when the box is empty.
		insertItemAt(str, index);
	}

	/**
	 * Selects the item given as a string. An item missing from a box that is neither editable nor
	 * of fixed order is added to it first.
	 */
	@Override
	public void setSelectedItem(Object item)
	{
		// Converted to a string so it matches the string items.
		String str = (item == null) ? null : item.toString();
		if (str != null && !iAcceptEmpty && isBlank(str))
			return;
		// A fixed-order box is not extended. A non-editable JComboBox then leaves the selection
		// unchanged for a missing item.
		if (str != null && !isEditable() && !iKeepOrder && indexOf(str) < 0)
			addLocalItem(str);
		super.setSelectedItem(str);
	}

	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// An editable box paints its own editor component, which needs the same colors.
		if (getEditor() != null && getEditor().getEditorComponent() != null)
			getEditor().getEditorComponent().setBackground(color);
	}

	@Override
	public void setForeground(Color color)
	{
		super.setForeground(color);
		if (getEditor() != null && getEditor().getEditorComponent() != null)
			getEditor().getEditorComponent().setForeground(color);
	}

	// ---- private ----

	private static boolean isBlank(Object item)
	{
		// Null and whitespace-only items count as blank.
		return item == null || item.toString().trim().length() == 0;
	}

	private int indexOf(String str)
	{
		for (int i = 0; i < getItemCount(); i++)
			if (str.equals(getItemAt(i)))
				return i;
		return -1;
	}

	/**
	 * Replaces the items without telling the listeners. For a db box (dbLoad) accepting blanks a
	 * blank entry is listed first and selected, for a db box not accepting them nothing is
	 * selected; otherwise the first item is selected.
	 */
	private void load(List<String> items, boolean dbLoad)
	{
		Vector<Object> list = new Vector<Object>();
		for (String item : items)
			if (item != null && (iAcceptEmpty || !isBlank(item)) && !list.contains(item))
				list.add(item);
		if (!iKeepOrder)
			Collections.sort(list, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString()));
		Object selected = list.isEmpty() ? null : list.get(0);
		if (dbLoad)
		{
			selected = null;
			if (iAcceptEmpty)
			{
				// Only "" is moved to the front. Whitespace-only entries stay where sorting put
				// them.
				list.remove("");
				list.add(0, "");
				selected = "";
			}
		}
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>(list);
		model.setSelectedItem(selected);
		// Swapping the model raises selection and action events; this flag keeps fireSelected and
		// rememberSelection out of them.
		iLoading = true;
		try
		{
			setModel(model);
		}
		finally
		{
			iLoading = false;
		}
	}

	private void fireSelected()
	{
		EventObject event = new EventObject(this);
		// A copy, so a listener may add listeners while being told. The return value is not used.
		for (Listener lis : new ArrayList<Listener>(iLis))
			lis.selected(event);
	}

	/** Adds a value the user entered to the list when remembering. */
	private void rememberSelection()
	{
		if (iRemember && iDb != null && !iLoading)
		{
			Object sel = getSelectedItem();
			if (!isBlank(sel))
			{
				// The value is trimmed, so " x " is stored as "x". addItem also sends it to the
				// db.
				String str = sel.toString().trim();
				if (indexOf(str) < 0)
					addItem(str);
			}
		}
	}

	/** Steps the selection one item per wheel notch, or hands the event to the parent. */
	private void wheelMoved(MouseWheelEvent event)
	{
		if (iWheelEnabled && isEnabled() && getItemCount() > 0)
		{
			int rotation = event.getWheelRotation();
			if (rotation != 0)
			{
				// Moves one item per event whatever the notch count, clamped to the ends. With no
				// selection, index -1, either direction selects the first item.
				int index = getSelectedIndex() + (rotation > 0 ? 1 : -1);
				index = Math.max(0, Math.min(getItemCount() - 1, index));
				if (index != getSelectedIndex())
					setSelectedIndex(index);
			}
		}
		else
		{
			Container parent = getParent();
			if (parent != null)
				parent.dispatchEvent(SwingUtilities.convertMouseEvent(this, event, (Component) parent));
		}
	}
}
