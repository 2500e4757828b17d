package clp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import swing.EntryField;
import testutil.Fixture;

/** Drives the command windows of the clp programs. */
public class ClpGuiSupport {
	/**
	 * Starts BasicClpGuiProg with no arguments and prints its window bounds; with an argument
	 * "x y w h" it then moves the window there and closes it as the user would.
	 */
	public static void main(String[] args) throws Exception {
		// With no arguments, the program starts on the position saved in win.pos.
		BasicClpGuiProg.main(new String[0]);
		Fixture.settle(200);
		Frame frame = frame(BasicClpGuiProg.class);
		System.out.println("bounds " + frame.getX() + " " + frame.getY() + " " + frame.getWidth() + " "
			+ frame.getHeight());
		// Only exactly four arguments move and close the window; any other count just prints the
		// bounds.
		if (args.length == 4) {
			SwingUtilities.invokeAndWait(() -> {
				// A non-numeric argument throws NumberFormatException here.
				frame.setBounds(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
					Integer.parseInt(args[2]), Integer.parseInt(args[3]));
				// A closing event rather than dispose, so the program's own close handling saves
				// the position.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			});
		}
		// An explicit exit, because the open window would otherwise keep the JVM running.
		System.exit(0);
	}

	public static Frame frame(Class<?> type) {
		for (Frame frame : Frame.getFrames()) {
			// Gives the first visible frame of the type, or null when there is none.
			if (type.isInstance(frame) && frame.isVisible()) return frame;
		}
		return null;
	}

	/** Runs lines through the command field of the window's EntryLogger; gives its log text. */
	public static String command(Frame frame, String... lines) throws Exception {
		// Throws IndexOutOfBoundsException if the frame has no EntryLogger.
		EntryLogger logger = find(frame, EntryLogger.class).get(0);
		EntryField field = find(logger, EntryField.class).get(0);
		for (String line : lines) {
			// Each line is handled on the event thread before the next one is posted, so commands
			// run in order.
			SwingUtilities.invokeAndWait(() -> {
				field.setText(line);
				field.postActionEvent();
			});
		}
		Fixture.settle(100);
		return find(logger, JTextArea.class).get(0).getText();
	}

	/**
	 * Searches only the descendants of parent, not parent itself.
	 */
	public static <T> List<T> find(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component comp : parent.getComponents()) {
			if (type.isInstance(comp)) found.add(type.cast(comp));
			if (comp instanceof Container) found.addAll(find((Container)comp, type));
		}
		return found;
	}
}
