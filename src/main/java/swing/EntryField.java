package swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * A text entry field in the class-wide entry colors and font. While it has the keyboard focus its
 * background is the highlight color. Entries recorded with addHistory are recalled with the up and
 * down arrow keys.
 */
public class EntryField extends JTextField {
	// no initializer: JTextField's constructor already sets it through setBackground
	private Color iBack;
	/**
	 * Oldest entry first; consecutive duplicates are never stored.
	 */
	private ArrayList<String> iHistory = new ArrayList<String>();
	/**
	 * Ranges from 0 to the history size; the size means one past the newest entry, shown as an
	 * empty line.
	 */
	private int iHistoryPos = 0;

	private static final Set<EntryField> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<EntryField, Boolean>()));
	private static Color AllBack = null;
	private static Color AllFore = null;
	private static Color AllHilight = null;
	private static Font AllFont = null;

	/** Shows the highlight color while the field has the focus. */
	private class FocusHandler implements FocusListener {
		public void focusGained(FocusEvent event) {
			if (AllHilight != null) {
				// Calls JTextField's setBackground directly so iBack keeps the unfocused color.
				EntryField.super.setBackground(AllHilight);
			}
		}

		public void focusLost(FocusEvent event) {
			// Restores the color last passed to setBackground, including one set while focused.
			EntryField.super.setBackground(iBack);
		}
	}

	/** Moves through the history: step -1 is the previous entry, +1 the next. */
	private class HistoryAction extends AbstractAction {
		private int iStep = 0;

		HistoryAction(int step) {
			iStep = step;
		}

		public void actionPerformed(ActionEvent event) {
			int pos = iHistoryPos + iStep;
			// At either end the key does nothing, so the text stays on the oldest entry or the
			// empty line.
			if (pos >= 0 && pos <= iHistory.size()) {
				iHistoryPos = pos;
				// one step past the newest entry is an empty line
				setText(pos < iHistory.size() ? iHistory.get(pos) : "");
			}
		}
	}

	/** Field of default width. */
	public EntryField() {
		// Zero columns lets JTextField size the field from its text.
		this(0);
	}

	/** Field wide enough for cols characters. */
	public EntryField(int cols) {
		super(cols);
		if (AllBack != null) {
			setBackground(AllBack);
		}
		if (AllFore != null) {
			setForeground(AllFore);
			// The caret takes the text color so it shows on a custom background.
			setCaretColor(AllFore);
		}
		if (AllFont != null) {
			setFont(AllFont);
		}
		addFocusListener(new FocusHandler());
		// Bound in the focused map, so the arrows recall history only in the field being typed in.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("UP"), "historyPrev");
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DOWN"), "historyNext");
		getActionMap().put("historyPrev", new HistoryAction(-1));
		getActionMap().put("historyNext", new HistoryAction(1));
		Instances.add(this);
	}

	/** Sets the background shown while the field does not have the focus. */
	public void setBackground(Color back) {
		// Always recorded, so focusLost restores it. While focused and highlighted, the highlight
		// stays on screen.
		iBack = back;
		if (!hasFocus() || AllHilight == null) {
			super.setBackground(back);
		}
	}

	/**
	 * Records an entry for recall with the arrow keys; an entry equal to the newest one is not
	 * recorded again. The recall position goes back to just after the newest entry.
	 */
	public void addHistory(String entry) {
		// Only a repeat of the newest entry is skipped, so "a", "b", "a" records all three.
		if (iHistory.isEmpty() || !iHistory.get(iHistory.size() - 1).equals(entry)) {
			iHistory.add(entry);
		}
		// The next up arrow recalls the newest entry.
		iHistoryPos = iHistory.size();
	}

	/** Sets the background color of all fields, existing and new. */
	public static void putBackColorAll(Color back) {
		AllBack = back;
		synchronized (Instances) {
			for (EntryField field : Instances) {
				field.setBackground(back);
			}
		}
	}

	/** Sets the text color of all fields, existing and new. */
	public static void putForeColorAll(Color fore) {
		AllFore = fore;
		synchronized (Instances) {
			for (EntryField field : Instances) {
				field.setForeground(fore);
				field.setCaretColor(fore);
			}
		}
	}

	/** Sets the background color of the field that has the focus. */
	public static void putHilightColorAll(Color hilight) {
		// No restyle happens here; a field that already has the focus keeps its background until
		// the focus moves.
		AllHilight = hilight;
	}

	/** Sets the font of all fields, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		synchronized (Instances) {
			for (EntryField field : Instances) {
				field.setFont(font);
			}
		}
	}

	/** @return the background color fields take. */
	public static Color backColorAll() {
		// Falls back to the look-and-feel text field background when no class-wide color is set.
		return AllBack != null ? AllBack : UIManager.getColor("TextField.background");
	}
}
