package swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * An integer spinner whose text field uses the class-wide entry colors and font; while the field
 * has the focus its background is the highlight color. The values are Integers.
 */
public class NumberSpinner extends JSpinner {
	private static final Set<NumberSpinner> Instances =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<NumberSpinner, Boolean>()));
	private static Color AllBack = null;
	private static Color AllFore = null;
	private static Color AllHilight = null;
	private static Font AllFont = null;

	/** Shows the highlight color while the text field has the focus. */
	private class FocusHandler implements FocusListener {
		public void focusGained(FocusEvent event) {
			// Class-wide colors are read when the event comes, so putHilightColorAll takes effect
			// at each spinner's next focus gain.
			if (AllHilight != null) {
				field().setBackground(AllHilight);
			}
		}

		public void focusLost(FocusEvent event) {
			if (AllBack != null) {
				field().setBackground(AllBack);
			}
		}
	}

	/**
	 * Spinner from min to max, in steps of 1.
	 * @param value initial value
	 */
	public NumberSpinner(int value, int min, int max) {
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max.
		super(new SpinnerNumberModel(value, min, max, 1));
		if (AllBack != null) {
			field().setBackground(AllBack);
		}
		if (AllFore != null) {
			field().setForeground(AllFore);
		}
		if (AllFont != null) {
			setFont(AllFont);
		}
		// field() assumes the editor is a JSpinner.DefaultEditor. The editor made for a
		// SpinnerNumberModel is one.
		field().addFocusListener(new FocusHandler());
		// The weak set lets spinners nobody refers to be collected. Iteration must hold its lock.
		Instances.add(this);
	}

	/** Sets the font of the spinner and its text field. */
	public void setFont(Font font) {
		super.setFont(font);
		// The editor may be null or another kind; then only the spinner's own font changes.
		JComponent editor = getEditor();
		if (editor instanceof JSpinner.DefaultEditor) {
			((JSpinner.DefaultEditor) editor).getTextField().setFont(font);
		}
	}

	/** Sets the text field background of all spinners, existing and new. */
	public static void putBackColorAll(Color back) {
		AllBack = back;
		synchronized (Instances) {
			for (NumberSpinner spinner : Instances) {
				// The color goes to the text field, not the spinner, because the field paints over
				// the spinner.
				spinner.field().setBackground(back);
			}
		}
	}

	/** Sets the text color of all spinners, existing and new. */
	public static void putForeColorAll(Color fore) {
		AllFore = fore;
		synchronized (Instances) {
			for (NumberSpinner spinner : Instances) {
				spinner.field().setForeground(fore);
			}
		}
	}

	/** Sets the text field background of the spinner that has the focus. */
	public static void putHilightColorAll(Color hilight) {
		// There is no loop over existing spinners: FocusHandler reads the new color at the next
		// focus gain.
		AllHilight = hilight;
	}

	/** Sets the font of all spinners, existing and new. */
	public static void putFontAll(Font font) {
		AllFont = font;
		synchronized (Instances) {
			for (NumberSpinner spinner : Instances) {
				spinner.setFont(font);
			}
		}
	}

	private JFormattedTextField field() {
		return ((JSpinner.DefaultEditor) getEditor()).getTextField();
	}
}
