package garlelia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import garlelia.albumgui.AlbumBar;
import garlelia.albumgui.ThumbnailPanel;

import filedialog.FileChooser;
import filedialog.FilePopupObject;

import popup.PopupPanel;

import swing.StatusBox;

import testutil.Fixture;

/**
 * Drives the photo manager's window as a user does: finds components by walking the windows'
 * container trees, presses buttons, chooses popup commands through PopupPanel's own menus.
 * Actions are queued on the event thread (a modal dialog they open does not block the test), and
 * the wait methods poll for what they should bring about.
 */
public class WindowDriver {
	/** Does the first start (FirstStart.start) and waits until the sample album is fully shown. */
	public static Main start() throws Exception {
		// The first start only waits for ten thumbnails; this also waits for the album filler to
		// finish.
		Main main = FirstStart.start();
		waitAlbumShown();
		return main;
	}

	/** A condition to wait for. */
	public interface Cond {
		boolean holds() throws Exception;
	}

	/** Waits (max 30 s) until cond holds, checking it on the event thread. */
	public static void waitFor(String what, Cond cond) throws Exception {
		// Polls every 50 ms for up to 30 s; on timeout the error carries the latest status and the
		// log.
		long end = System.currentTimeMillis() + 30000;
		while (!onEdt(() -> cond.holds())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what + "\nstatus: " + status()
						+ "\nlog:\n" + Fixture.read(new File(Fixture.work(), "log.txt")));
			}
			Thread.sleep(50);
		}
		Fixture.settle(50);
	}

	/** Runs call on the event thread and gives its result. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		// invokeAndWait throws if called from the event thread, so there the call runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Exceptions from call are carried back and rethrown in this thread as they are.
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception xcp) {
				error.set(xcp);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** All components of class type, in all showing windows, that pass test. */
	public static <T> List<T> findAll(Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		// getWindows also returns hidden and disposed windows; only showing ones are searched.
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				collect(window, type, test, found);
			}
		}
		return found;
	}

	/**
	 * Depth first, parent before children, so the list is in tree order and find takes the first
	 * match.
	 */
	private static <T> void collect(Component comp, Class<T> type, Predicate<T> test, List<T> found) {
		if (type.isInstance(comp) && test.test(type.cast(comp))) {
			found.add(type.cast(comp));
		}
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				collect(child, type, test, found);
			}
		}
	}

	/** The one showing component of class type that passes test; waits for it. */
	public static <T> T find(Class<T> type, Predicate<T> test) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor("a " + type.getSimpleName(), () -> {
			List<T> all = findAll(type, test);
			found.set(all.isEmpty() ? null : all.get(0));
			return found.get() != null;
		});
		return found.get();
	}

	/** The showing window of class type; waits for it. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor("window " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows()) {
				// If several such windows show, the last one in getWindows order is taken.
				if (type.isInstance(window) && window.isShowing()) {
					found.set(type.cast(window));
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** The showing dialog of this title (e.g. Java's own print dialog); waits for it. */
	public static javax.swing.JDialog dialog(String title) throws Exception {
		AtomicReference<javax.swing.JDialog> found = new AtomicReference<javax.swing.JDialog>();
		waitFor("dialog " + title, () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof javax.swing.JDialog && window.isShowing()
						&& title.equals(((javax.swing.JDialog) window).getTitle())) {
					found.set((javax.swing.JDialog) window);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** Waits until no window of class type is showing. */
	public static void closed(Class<? extends Window> type) throws Exception {
		waitFor(type.getSimpleName() + " closed", () -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The showing button whose tool tip or text is name. */
	public static AbstractButton button(String name) throws Exception {
		// findAll only checks that the window shows, so hidden buttons in a showing window are
		// filtered out here.
		return find(AbstractButton.class,
				b -> b.isShowing() && (name.equals(b.getToolTipText()) || name.equals(b.getText().trim())));
	}

	/** The button of root (a window or panel) whose tool tip or text is name. */
	public static AbstractButton button(Container root, String name) throws Exception {
		// Unlike button(name), this neither waits nor asks that the button show; with no match it
		// fails at once.
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		onEdt(() -> {
			collect(root, AbstractButton.class,
					b -> name.equals(b.getToolTipText()) || name.equals(b.getText().trim()), found);
			return null;
		});
		if (found.isEmpty()) {
			throw new AssertionError("no button " + name + " in " + root.getClass().getSimpleName());
		}
		return found.get(0);
	}

	/** Presses the button (queued on the event thread). */
	public static void click(AbstractButton button) throws Exception {
		// doClick on a disabled button fires nothing, so a disabled button fails here instead of
		// passing silently.
		if (!onEdt(() -> button.isEnabled())) {
			throw new AssertionError("button disabled: " + button.getToolTipText() + button.getText());
		}
		// invokeLater, not invokeAndWait: a modal dialog the click opens would block this thread
		// until it closed.
		EventQueue.invokeLater(() -> button.doClick(0));
		Fixture.settle(50);
	}

	/** Presses the showing button of that tool tip or text. */
	public static void click(String name) throws Exception {
		click(button(name));
	}

	/** Presses a button of a window: OK, Cancel or a custom one. */
	public static void click(Container root, String name) throws Exception {
		click(button(root, name));
	}

	/** The tile of panel labelled label (the index-th of those so labelled). */
	public static JLabel tile(PopupPanel panel, String label, int index) throws Exception {
		List<JLabel> tiles = new ArrayList<JLabel>();
		// A tile with an empty label shows a single space.
		String text = label.isEmpty() ? " " : label;
		waitFor("tile " + label, () -> {
			tiles.clear();
			// Only labels nested in tiles count, not those placed on the panel itself; the list is
			// cleared so index counts only the current tiles.
			collect(panel, JLabel.class, l -> l.getParent() != panel && text.equals(l.getText()), tiles);
			return tiles.size() > index;
		});
		return tiles.get(index);
	}

	/**
	 * Right-clicks the tile (as PopupPanel's mouse handling sees it) and chooses the command of
	 * the menu that shows.
	 */
	public static void popup(PopupPanel panel, String label, int index, String command) throws Exception {
		JLabel tile = tile(panel, label, index);
		JMenuItem item = onEdt(() -> {
			// A button-3 press marked as popup trigger, 5 pixels into the tile; the menu must be
			// open right after dispatch, as the search below looks for it at once.
			MouseEvent press = new MouseEvent(tile, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3);
			tile.dispatchEvent(press);
			// The open popup is taken from MenuSelectionManager's selected path; every item in it
			// is taken to be a JMenuItem.
			for (MenuElement menu : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()) {
				if (menu instanceof JPopupMenu) {
					for (MenuElement sub : menu.getSubElements()) {
						JMenuItem mItem = (JMenuItem) sub.getComponent();
						if (command.equals(mItem.getActionCommand())) {
							return mItem;
						}
					}
				}
			}
			return null;
		});
		if (item == null) {
			throw new AssertionError("no popup command " + command + " on " + label);
		}
		if (!onEdt(() -> item.isEnabled())) {
			// The menu is closed before failing so it does not stay open for later tests.
			onEdt(() -> {
				javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
				return null;
			});
			throw new AssertionError("popup command disabled: " + command);
		}
		EventQueue.invokeLater(() -> {
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath(); // closes as on a real click
			item.doClick(0);
		});
		Fixture.settle(50);
	}

	/** Double-clicks the tile with the left button. */
	public static void doubleClick(PopupPanel panel, String label, int index) throws Exception {
		JLabel tile = tile(panel, label, index);
		EventQueue.invokeLater(() -> {
			// A double click is two press, release and click series, with click counts 1 and 2.
			for (int count = 1; count <= 2; count++) {
				long when = System.currentTimeMillis();
				tile.dispatchEvent(new MouseEvent(tile, MouseEvent.MOUSE_PRESSED, when,
						InputEvent.BUTTON1_DOWN_MASK, 5, 5, count, false, MouseEvent.BUTTON1));
				tile.dispatchEvent(new MouseEvent(tile, MouseEvent.MOUSE_RELEASED, when, 0, 5, 5, count,
						false, MouseEvent.BUTTON1));
				tile.dispatchEvent(new MouseEvent(tile, MouseEvent.MOUSE_CLICKED, when, 0, 5, 5, count,
						false, MouseEvent.BUTTON1));
			}
		});
		Fixture.settle(50);
	}

	/**
	 * In the showing file chooser, types dir into its path field (Enter), selects the entries
	 * named (none: the folder itself is chosen) and presses OK.
	 */
	public static void choose(File dir, String... names) throws Exception {
		FileChooser chooser = window(FileChooser.class);
		JTextField path = find(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) == chooser);
		onEdt(() -> {
			path.setText(dir.getPath());
			// postActionEvent acts as Enter, so the chooser moves to dir and lists its entries.
			path.postActionEvent();
			return null;
		});
		if (names.length > 0) {
			@SuppressWarnings("unchecked")
			JList<FilePopupObject> list = find(JList.class, l -> SwingUtilities.getWindowAncestor(l) == chooser);
			onEdt(() -> {
				List<Integer> indices = new ArrayList<Integer>();
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (Arrays.asList(names).contains(list.getModel().getElementAt(i).file().getName())) {
						indices.add(i);
					}
				}
				// Every name must be listed, or the selection would choose fewer files than asked.
				if (indices.size() != names.length) {
					throw new AssertionError("not all of " + Arrays.toString(names) + " listed in " + dir);
				}
				list.setSelectedIndices(indices.stream().mapToInt(i -> i).toArray());
				return null;
			});
		}
		click(chooser, "OK");
	}

	/** The latest status message. */
	public static String status() {
		// The selected item of the status box is the latest message; with none this gives "".
		Object item = StatusBox.singleton().getSelectedItem();
		return item == null ? "" : item.toString();
	}

	/** Whether a status message containing text was shown. */
	public static boolean statusSeen(String text) {
		StatusBox box = StatusBox.singleton();
		for (int i = 0; i < box.getItemCount(); i++) {
			if (box.getItemAt(i).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until a status message containing text was shown. */
	public static void waitStatus(String text) throws Exception {
		waitFor("status " + text, () -> statusSeen(text));
	}

	/** Waits until the album filler has filled the album (its Add photos button is on again). */
	public static void waitAlbumShown() throws Exception {
		// The pause lets the filler start and turn Add photos off, so the wait does not pass
		// before filling begins.
		Fixture.settle(200);
		waitFor("album filled", () -> button0("Add photos").isEnabled());
	}

	/**
	 * Neither waits nor asks that the button show; throws when AlbumBar has no button of that tool
	 * tip.
	 */
	private static AbstractButton button0(String tip) {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		collect(AlbumBar.singleton(), AbstractButton.class, b -> tip.equals(b.getToolTipText()), found);
		return found.get(0);
	}

	/** The thumbnails panel's tiles count. */
	public static int thumbs() throws Exception {
		return onEdt(() -> ThumbnailPanel.singleton().numItems());
	}

}
