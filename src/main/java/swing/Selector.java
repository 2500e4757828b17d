package swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A drop-down list for choosing one of a set of text options. Listeners are told when the user
 * picks an option. New selectors take the class-wide colors set by the put*All methods, which also
 * restyle the selectors that already exist; the highlight color marks the option under the mouse
 * in the open list.
 */
public class Selector extends JComboBox<String> {
	private LinkedList<Listener> iListeners = new LinkedList<Listener>();
	/**
	 * JComboBox fires action events on program changes such as setSelectedItem and addItem.
	 * ActionHandler ignores them while this is true.
	 */
	private boolean iQuiet = false; // true while the program changes the selection

	private static final Set<Selector> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Selector, Boolean>()));
	private static Color AllBack = null;
	private static Color AllFore = null;
	private static Color AllHilight = null;

	/** Receives the selections of a Selector. */
	public interface Listener {
		/** Called when an option has been selected; the event source is the Selector. */
		public void selected(Event event);
	}

	/** A selection. */
	public static class Event extends EventObject {
		private String iSelection = null;
		private int iIndex = 0;

		/**
		 * @param selection the selected option
		 * @param index the option's position among the options
		 */
		public Event(Object source, String selection, int index) {
			super(source);
			iSelection = selection;
			iIndex = index;
		}

		/** @return the selected option. */
		public String getSelection() {
			return iSelection;
		}

		/** @return the selected option's position among the options. */
		public int getIndex() {
			return iIndex;
		}
	}

	/** A selector of the standard colors (evnovia.StdColor), by name. */
	public static class StdColor extends Selector {
		/** @param listener listener to register, or null */
		public StdColor(Listener listener) {
			super(listener, evnovia.StdColor.names());
		}

		/** Selects a color; notify true tells the listeners. */
		public void setSelection(evnovia.StdColor color, boolean notify) {
			setSelection(color.name(), notify);
		}

		/** @return the selected color. */
		public evnovia.StdColor selected() {
			return evnovia.StdColor.forName(getSelection());
		}
	}

	/** A selector of "true" or "false". */
	public static class TrueFalse extends Selector {
		/**
		 * Boolean.valueOf gives true only for "true" (ignoring case). A null selection reads as
		 * false.
		 */
		private static final String[] OPTIONS = {Boolean.TRUE.toString(), Boolean.FALSE.toString()};

		/** @param listener listener to register, or null */
		public TrueFalse(Listener listener) {
			super(listener, OPTIONS);
		}

		/** @return the selected value. */
		public Boolean selected() {
			return Boolean.valueOf(getSelection());
		}
	}

	/** Tells the listeners of a selection made by the user. */
	private class ActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (!iQuiet) {
				fireSelected();
			}
		}
	}

	/** Draws the option under the mouse in the highlight color. */
	private class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// The super call sets the look-and-feel colors. With no highlight color, a selected
			// row keeps the look-and-feel selection colors.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (isSelected && AllHilight != null) {
				setBackground(AllHilight);
				setForeground(Selector.this.getForeground());
			} else if (!isSelected) {
				setBackground(Selector.this.getBackground());
				setForeground(Selector.this.getForeground());
			}
			return this;
		}
	}

	/**
	 * Selector of options; the first option is selected.
	 * @param listener listener to register, or null
	 */
	public Selector(Listener listener, String[] options) {
		// The action handler is added after the items, so the initial selection of the first
		// option tells no one.
		super(options);
		if (listener != null) {
			iListeners.add(listener);
		}
		setEditable(false);
		setRenderer(new Renderer());
		if (AllBack != null) {
			setBackground(AllBack);
		}
		if (AllFore != null) {
			setForeground(AllFore);
		}
		addActionListener(new ActionHandler());
		Instances.add(this);
	}

	/** Registers a listener for selections. */
	public void addListener(Listener listener) {
		// There is no null or duplicate check here. A null listener makes fireSelected throw, and
		// a duplicate is told twice.
		iListeners.add(listener);
	}

	/** Replaces the options; the first one becomes selected, without telling the listeners. */
	public void setOptions(String[] options) {
		// Adding the first item to an empty box selects it. Empty options leave no selection.
		iQuiet = true;
		try {
			removeAllItems();
			for (String option : options) {
				addItem(option);
			}
		} finally {
			// The finally block resets the flag even if adding throws, so user selections are
			// heard again.
			iQuiet = false;
		}
	}

	/**
	 * Selects an option; one that is not among the options leaves the selection unchanged.
	 * @param notify true to tell the listeners
	 */
	public void setSelection(String selection, boolean notify) {
		iQuiet = true;
		try {
			// Silenced so the listeners are told at most once, by the notify below.
			setSelectedItem(selection);
		} finally {
			iQuiet = false;
		}
		if (notify) {
			// The listeners are told even when the selection did not change, with whatever is now
			// selected.
			fireSelected();
		}
	}

	/** @return the selected option, or null if there is none. */
	public String getSelection() {
		return (String) getSelectedItem();
	}

	/** Sets the background color of all selectors, existing and new. */
	public static void putBackColorAll(Color back) {
		AllBack = back;
		synchronized (Instances) {
			for (Selector selector : Instances) {
				selector.setBackground(back);
			}
		}
	}

	/** Sets the text color of all selectors, existing and new. */
	public static void putForeColorAll(Color fore) {
		AllFore = fore;
		synchronized (Instances) {
			for (Selector selector : Instances) {
				selector.setForeground(fore);
			}
		}
	}

	/** Sets the color of the option under the mouse in the open list of all selectors. */
	public static void putHilightColorAll(Color hilight) {
		// There is no loop: the Renderer reads this each time a list row is painted.
		AllHilight = hilight;
	}

	private void fireSelected() {
		// With no selection, the event carries null and index -1.
		Event event = new Event(this, getSelection(), getSelectedIndex());
		// A copy, so a listener may add listeners while being told without a
		// ConcurrentModificationException.
		for (Listener listener : new LinkedList<Listener>(iListeners)) {
			listener.selected(event);
		}
	}
}
