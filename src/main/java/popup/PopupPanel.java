package popup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A scrollable panel of icon tiles, one per PopupObject: its thumb() above its label(), laid out
 * in rows of equal cells. A click selects a tile (ctrl-click adds to or removes from the
 * selection), a double click and each command of the object's menu() go to the object's
 * handleEvent, and the commands of panelMenu() (shown on the empty area) go to handleMenu.
 * Objects are added with add() and shown by showItems().
 */
public abstract class PopupPanel extends JPanel
{
	/** One shown object. */
	private static class Item
	{
		PopupObject iObj;
		boolean iEnabled;
		boolean iSelected;
		Color iLabelColor;
		/**
		 * Created by the first showItems() and kept, so later shows reuse the tile and its
		 * listener.
		 */
		Tile iTile = null;

		Item(PopupObject obj, boolean enabled, boolean selected, Color labelColor)
		{
			iObj = obj;
			iEnabled = enabled;
			iSelected = selected;
			iLabelColor = labelColor;
		}
	}

	/** The component of an item. */
	private class Tile extends JLabel
	{
		Item iItem;

		Tile(Item item)
		{
			iItem = item;
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			addMouseListener(new MouseHandler(item));
		}

		void refresh()
		{
			setIcon(iItem.iObj.thumb());
			String label = iItem.iObj.label();
			// A single space keeps a text line, so tiles without a label get the same height as
			// the others.
			setText((label == null || label.length() == 0) ? " " : label);
			setFont(iLabelFont);
			setBackground(iItem.iSelected ? iSelectColor : iItemBack);
			setForeground(iItem.iLabelColor != null ? iItem.iLabelColor : iItemFore);
			Border pad = BorderFactory.createEmptyBorder(3, 3, 3, 3);
			// The padding sits inside the item border.
			setBorder(iItemBorder == null ? pad : BorderFactory.createCompoundBorder(iItemBorder, pad));
			setEnabled(iItem.iEnabled);
		}
	}

	/** Mouse handling of a tile (item not null) or of the empty area (item null). */
	private class MouseHandler extends MouseAdapter
	{
		private Item iItem;

		MouseHandler(Item item)
		{
			iItem = item;
		}

		@Override
		public void mousePressed(MouseEvent event)
		{
			// The popup trigger comes on press on some platforms and on release on others, so both
			// are checked.
			if (event.isPopupTrigger())
				popup(iItem, event);
			else if (SwingUtilities.isLeftMouseButton(event))
				click(iItem, event.isControlDown());
		}

		@Override
		public void mouseReleased(MouseEvent event)
		{
			if (event.isPopupTrigger())
				popup(iItem, event);
		}

		@Override
		public void mouseClicked(MouseEvent event)
		{
			// Only enabled tiles take double clicks. The first click of the pair has already
			// selected the tile on press.
			if (iItem != null && iItem.iEnabled && SwingUtilities.isLeftMouseButton(event)
				&& event.getClickCount() == 2)
				iItem.iObj.handleEvent(PopupPanel.this, true, "");
		}
	}

	/**
	 * Sends the commands of the menus shown by any panel to the object (or panel) the menu was
	 * last shown for; menus may be shared by many objects.
	 */
	private static class MenuDispatcher implements ActionListener
	{
		/**
		 * Shared by all panels and set just before a menu is shown. A command goes to the panel
		 * and object set last.
		 */
		PopupPanel iPanel = null;
		PopupObject iObj = null;

		public void actionPerformed(ActionEvent event)
		{
			// No menu has been shown yet.
			if (iPanel == null)
				return;
			String cmd = event.getActionCommand();
			if (iObj != null)
				iObj.handleEvent(iPanel, false, cmd);
			else
				iPanel.handleMenu(cmd);
		}

		void attach(Component comp)
		{
			if (comp instanceof JMenu)
			{
				// Goes down into submenus, since their items fire the commands.
				for (Component sub : ((JMenu)comp).getMenuComponents())
					attach(sub);
			}
			else if (comp instanceof JMenuItem)
			{
				JMenuItem item = (JMenuItem)comp;
				// Menus can be shown many times. Without this check an item would gain the
				// dispatcher again and fire each command more than once.
				if (!Arrays.asList(item.getActionListeners()).contains(this))
					item.addActionListener(this);
			}
		}
	}

	/** The area holding the tiles; follows the width of the scroll pane. */
	private class TilesPanel extends JPanel implements Scrollable
	{
		TilesPanel()
		{
			super(null);
			setLayout(new TileLayout());
		}

		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
		{
			// Scrolls a quarter of a cell's height per step, at least 10 pixels.
			return Math.max(10, cellSize().height / 4);
		}

		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
		{
			return (orientation == SwingConstants.VERTICAL) ? visible.height : visible.width;
		}

		public boolean getScrollableTracksViewportWidth()
		{
			// Tiles wrap to the viewport width instead of scrolling sideways.
			return true;
		}

		public boolean getScrollableTracksViewportHeight()
		{
			// Fills the viewport height when the tiles are shorter, so clicks below the last row
			// still reach the empty-area handler.
			return getParent() instanceof JViewport
				&& getParent().getHeight() > getPreferredSize().height;
		}
	}

	/** Lays the tiles out in rows of equal cells, as many per row as fit the width. */
	private class TileLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component comp) {}

		public void removeLayoutComponent(Component comp) {}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension cell = cellSize();
			int count = parent.getComponentCount();
			int cols = columns(parent, cell);
			// Rounded up: 7 tiles in 3 columns take 3 rows.
			int rows = (count + cols - 1) / cols;
			Insets in = parent.getInsets();
			// One gap before each cell plus one after the last.
			int width = cols * (cell.width + iHgap) + iHgap + in.left + in.right;
			int height = rows * (cell.height + iVgap) + iVgap + in.top + in.bottom;
			return new Dimension(width, height);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			Dimension cell = cellSize();
			return new Dimension(cell.width + 2 * iHgap, cell.height + 2 * iVgap);
		}

		public void layoutContainer(Container parent)
		{
			Dimension cell = cellSize();
			int cols = columns(parent, cell);
			Insets in = parent.getInsets();
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				// Fills row by row: tile i goes to column i % cols and row i / cols.
				int x = in.left + iHgap + (i % cols) * (cell.width + iHgap);
				int y = in.top + iVgap + (i / cols) * (cell.height + iVgap);
				comps[i].setBounds(x, y, cell.width, cell.height);
			}
		}

		private int columns(Container parent, Dimension cell)
		{
			int width = parent.getWidth();
			// Before the first layout the tiles panel has no width, so the width of its parent,
			// the viewport, is used.
			if (width <= 0 && parent.getParent() != null)
				width = parent.getParent().getWidth();
			Insets in = parent.getInsets();
			width -= in.left + in.right + iHgap;
			// At least one column, even when the width is less than one cell. Example: width 500,
			// gap 10, cell 100 give (500 - 10) / 110 = 4.
			return Math.max(1, width / (cell.width + iHgap));
		}
	}

	// ---- class data ----

	private static final MenuDispatcher Dispatcher = new MenuDispatcher();
	/**
	 * Weak keys, so this set does not keep a discarded panel alive. It is guarded by the
	 * PopupPanel class lock, which instances() and the constructor hold.
	 */
	private static Set<PopupPanel> Instances =
		Collections.newSetFromMap(new WeakHashMap<PopupPanel, Boolean>());
	/**
	 * Set by the put...All methods for panels created later; null keeps a new panel's own default.
	 */
	private static Color DefBack = null;
	private static Color DefFore = null;
	private static Color DefSelect = null;

	// ---- instance data ----

	private ArrayList<Item> iItems = new ArrayList<Item>();
	private TilesPanel iTiles = new TilesPanel();
	private JScrollPane iScroll = new JScrollPane(iTiles);
	/**
	 * The default order is PopupObject.compareTo.
	 */
	private Comparator<PopupObject> iComparator = new Comparator<PopupObject>() {
		public int compare(PopupObject a, PopupObject b)
		{
			return a.compareTo(b);
		}
	};
	private boolean iPopupsEnabled = true;
	private boolean iSelectionEnabled = true;
	private int iHgap = 10;
	private int iVgap = 10;
	private Color iItemBack = Color.white;
	private Color iItemFore = Color.black;
	private Color iSelectColor = new Color(184, 207, 229);
	private Border iItemBorder = null;
	private Font iLabelFont = null;
	private Font iMenuFont = null;

	// ---- statics ----

	/** Sets the background of all panels and their tiles, and of panels created later. */
	public static void putBackColorAll(Color back)
	{
		DefBack = back;
		// Loops over a copy taken under the class lock, so the lock is not held while panels are
		// updated.
		for (PopupPanel panel : instances())
		{
			panel.setPanelBack(back);
			panel.setItemBackColor(back);
		}
	}

	/** Sets the label color of all panels' tiles, and of panels created later. */
	public static void putForeColorAll(Color fore)
	{
		DefFore = fore;
		for (PopupPanel panel : instances())
			panel.setItemForeColor(fore);
	}

	/** Sets the selection color of all panels, and of panels created later. */
	public static void putSelectColorAll(Color select)
	{
		DefSelect = select;
		for (PopupPanel panel : instances())
			panel.setSelectionColor(select);
	}

	/** The modifier mask (MouseEvent.getModifiers) of the button that brings up popup menus. */
	@SuppressWarnings("deprecation")
	public static int obtainPopupButtonMask()
	{
		// The deprecated BUTTON3_MASK matches getModifiers() values, not getModifiersEx() values.
		return InputEvent.BUTTON3_MASK;
	}

	private static synchronized List<PopupPanel> instances()
	{
		return new ArrayList<PopupPanel>(Instances);
	}

	// ---- constructor ----

	public PopupPanel()
	{
		super(new java.awt.BorderLayout());
		iScroll.setBorder(BorderFactory.createEmptyBorder());
		iScroll.getVerticalScrollBar().setUnitIncrement(16);
		// The panel holds only the scroll pane; tiles go into iTiles.
		super.add(iScroll, java.awt.BorderLayout.CENTER);
		// A handler with no item takes clicks and menus on the empty area.
		iTiles.addMouseListener(new MouseHandler(null));
		// The label font starts as the panel's font, so tiles have a font before setLabelFont is
		// called.
		iLabelFont = getFont();
		// After putBackColorAll, a new panel takes that color for both the panel and its tiles.
		if (DefBack != null)
		{
			setPanelBack(DefBack);
			iItemBack = DefBack;
		}
		else
			setPanelBack(iItemBack);
		if (DefFore != null)
			iItemFore = DefFore;
		if (DefSelect != null)
			iSelectColor = DefSelect;
		synchronized (PopupPanel.class)
		{
			// Registers the panel so the put...All methods reach it too.
			Instances.add(this);
		}
	}

	// ---- to be written by subclasses ----

	/** The menu shown on the empty area of the panel, or null for none. */
	public abstract JPopupMenu panelMenu();

	/** Handles a command chosen from panelMenu(). */
	public abstract void handleMenu(String menuCmd);

	// ---- items ----

	/** Adds an object, shown (after showItems) with the panel's label color. */
	public synchronized void add(PopupObject obj, boolean enabled, boolean selected)
	{
		add(obj, enabled, selected, null);
	}

	/**
	 * Adds an object; it is shown by the next showItems().
	 * @param enabled if false the tile is greyed and ignores clicks and menus.
	 * @param selected if true the object starts selected.
	 * @param labelColor color of its label, null for the panel's.
	 */
	public synchronized void add(PopupObject obj, boolean enabled, boolean selected, Color labelColor)
	{
		iItems.add(new Item(obj, enabled, selected, labelColor));
	}

	/** Removes all objects. */
	@Override
	public synchronized void removeAll()
	{
		iItems.clear();
		// Tiles leave the view at once, not at the next showItems().
		iTiles.removeAll();
	}

	/**
	 * Removes the object (the first one comparing equal to it).
	 * @return true if found.
	 */
	public synchronized boolean remove(PopupObject obj)
	{
		for (Item item : iItems)
			if (item.iObj == obj || item.iObj.compareTo(obj) == 0)
			{
				// Removing inside the loop works only because the method returns right after.
				iItems.remove(item);
				// An object added since the last showItems() has no tile yet.
				if (item.iTile != null)
					iTiles.remove(item.iTile);
				return true;
			}
		return false;
	}

	/** Lays out and shows the objects, in the comparator's order. */
	public synchronized void showItems()
	{
		if (iComparator != null)
		{
			final Comparator<PopupObject> comp = iComparator;
			// Collections.sort is stable, so objects that compare equal keep the order they were
			// added in.
			Collections.sort(iItems, new Comparator<Item>() {
				public int compare(Item a, Item b)
				{
					return comp.compare(a.iObj, b.iObj);
				}
			});
		}
		// All tiles are taken out and added back in the new order, because the layout places them
		// by component index.
		iTiles.removeAll();
		for (Item item : iItems)
		{
			if (item.iTile == null)
				item.iTile = new Tile(item);
			item.iTile.refresh();
			iTiles.add(item.iTile);
		}
		iTiles.revalidate();
		iTiles.repaint();
		// Scrolls to the first selected tile.
		scrollToSelection();
	}

	public synchronized int numItems()
	{
		return iItems.size();
	}

	/** The label of the first object shown, or null if none. */
	public synchronized String firstItemLabel()
	{
		return iItems.isEmpty() ? null : iItems.get(0).iObj.label();
	}

	// ---- selection ----

	/** The selected objects, in the order shown. */
	public synchronized LinkedList<PopupObject> selections()
	{
		LinkedList<PopupObject> sels = new LinkedList<PopupObject>();
		for (Item item : iItems)
			if (item.iSelected)
				sels.add(item.iObj);
		return sels;
	}

	/** Selects only the first object whose id() is id (none if no such object). */
	public synchronized void selectItem(String id)
	{
		int index = -1;
		// The index < 0 test stops at the first match. A null id() throws NullPointerException.
		for (int i = 0; index < 0 && i < iItems.size(); i++)
			if (iItems.get(i).iObj.id().equals(id))
				index = i;
		selectOnly(index);
	}

	/** Selects only the first object. */
	public synchronized void selectFirstItem()
	{
		selectOnly(iItems.isEmpty() ? -1 : 0);
	}

	/**
	 * Selects only the object after the (last) selected one; the first if none is selected.
	 * @param wrap if true the first follows the last, otherwise the last stays selected.
	 */
	public synchronized void selectNextItem(boolean wrap)
	{
		int count = iItems.size();
		if (count == 0)
			return;
		int last = -1;
		for (int i = 0; i < count; i++)
			if (iItems.get(i).iSelected)
				last = i;
		// Example, 5 items: with item 4 selected, wrap gives 0 and no wrap keeps 4. With none
		// selected, last is -1, so item 0 is chosen.
		int next = last + 1;
		if (next >= count)
			next = wrap ? 0 : count - 1;
		selectOnly(next);
	}

	/**
	 * Selects only the object before the (first) selected one; the first if none is selected.
	 * @param wrap if true the last precedes the first, otherwise the first stays selected.
	 */
	public synchronized void selectPrevItem(boolean wrap)
	{
		int count = iItems.size();
		if (count == 0)
			return;
		int first = -1;
		for (int i = count - 1; i >= 0; i--)
			if (iItems.get(i).iSelected)
				first = i;
		// Example: with item 0 selected, prev is -1, which becomes the last item with wrap and 0
		// without.
		int prev = (first < 0) ? 0 : first - 1;
		if (prev < 0)
			prev = wrap ? count - 1 : 0;
		selectOnly(prev);
	}

	/** Unselects all objects. */
	public synchronized void clearSelectedItems()
	{
		selectOnly(-1);
	}

	// ---- settings ----

	/** Order of the objects; null keeps the order they were added in. */
	public void setComparator(Comparator<PopupObject> comparator)
	{
		// Takes effect at the next showItems().
		iComparator = comparator;
	}

	/** If false no popup menus are shown. */
	public void enablePopupMenus(boolean enable)
	{
		iPopupsEnabled = enable;
	}

	/** If false clicks do not change the selection. */
	public void enableSelection(boolean enable)
	{
		iSelectionEnabled = enable;
	}

	public void setHgap(int gap)
	{
		iHgap = gap;
		// The layout reads the gaps, so a new layout is all that is needed.
		iTiles.revalidate();
	}

	public void setVgap(int gap)
	{
		iVgap = gap;
		iTiles.revalidate();
	}

	public void setItemBackColor(Color back)
	{
		iItemBack = back;
		refreshTiles();
	}

	public void setItemForeColor(Color fore)
	{
		iItemFore = fore;
		refreshTiles();
	}

	public void setSelectionColor(Color select)
	{
		iSelectColor = select;
		refreshTiles();
	}

	/** Border drawn around each tile. */
	public void setItemBorder(Border border)
	{
		iItemBorder = border;
		refreshTiles();
	}

	public void setLabelFont(Font font)
	{
		iLabelFont = font;
		refreshTiles();
	}

	/** Font of the popup menus shown. */
	public void setMenuFont(Font font)
	{
		iMenuFont = font;
	}

	// ---- private ----

	private void setPanelBack(Color back)
	{
		setBackground(back);
		iTiles.setBackground(back);
		// The viewport shows wherever the tiles panel does not reach.
		iScroll.getViewport().setBackground(back);
	}

	private synchronized void refreshTiles()
	{
		for (Item item : iItems)
			if (item.iTile != null)
				item.iTile.refresh();
		iTiles.revalidate();
		iTiles.repaint();
	}

	/** The size of the largest tile. */
	private Dimension cellSize()
	{
		// At least 16 by 16, so a panel with no tiles still has a nonzero cell to divide the width
		// by.
		int width = 16;
		int height = 16;
		for (Component comp : iTiles.getComponents())
		{
			Dimension size = comp.getPreferredSize();
			width = Math.max(width, size.width);
			height = Math.max(height, size.height);
		}
		return new Dimension(width, height);
	}

	/** Selects only the item at index (none if -1) and shows it. */
	private void selectOnly(int index)
	{
		for (int i = 0; i < iItems.size(); i++)
			setSelected(iItems.get(i), i == index);
		scrollToSelection();
	}

	private void setSelected(Item item, boolean selected)
	{
		// Refreshes only tiles whose state changes.
		if (item.iSelected != selected)
		{
			item.iSelected = selected;
			if (item.iTile != null)
				item.iTile.refresh();
		}
	}

	private void scrollToSelection()
	{
		for (Item item : iItems)
			if (item.iSelected && item.iTile != null && item.iTile.getParent() == iTiles)
			{
				final Tile tile = item.iTile;
				// Deferred so the scroll runs after the pending layout has given the tile its
				// bounds.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						// The rectangle is in the tile's own coordinates.
						tile.scrollRectToVisible(new Rectangle(0, 0, tile.getWidth(), tile.getHeight()));
					}
				});
				return;
			}
	}

	/** A left click on item (null: the empty area). */
	private synchronized void click(Item item, boolean toggle)
	{
		if (!iSelectionEnabled)
			return;
		if (item == null)
		{
			// A plain click on the empty area clears the selection; a ctrl-click there keeps it.
			if (!toggle)
				selectOnly(-1);
		}
		else if (item.iEnabled)
		{
			if (toggle)
				setSelected(item, !item.iSelected);
			else
				selectOnly(iItems.indexOf(item));
		}
	}

	/** Shows the menu of item (null: of the panel). */
	private void popup(Item item, MouseEvent event)
	{
		if (!iPopupsEnabled)
			return;
		JPopupMenu menu = null;
		if (item == null)
			menu = panelMenu();
		else if (item.iEnabled)
		{
			// The lock is held only for the selection change. The menu is built and shown outside
			// it.
			synchronized (this)
			{
				// A menu on an unselected tile first makes that tile the only selection.
				if (iSelectionEnabled && !item.iSelected)
					selectOnly(iItems.indexOf(item));
			}
			menu = item.iObj.menu();
		}
		if (menu == null)
			return;
		if (iMenuFont != null)
		{
			menu.setFont(iMenuFont);
			// Only top-level entries get the font; submenu items keep theirs.
			for (Component comp : menu.getComponents())
				comp.setFont(iMenuFont);
		}
		// Attaches on every show, since the object may return a new or changed menu.
		for (Component comp : menu.getComponents())
			Dispatcher.attach(comp);
		// Set right before showing, so this menu's commands reach this panel and object.
		Dispatcher.iPanel = this;
		// A null object sends the commands to handleMenu.
		Dispatcher.iObj = (item == null) ? null : item.iObj;
		menu.show(event.getComponent(), event.getX(), event.getY());
	}
}
