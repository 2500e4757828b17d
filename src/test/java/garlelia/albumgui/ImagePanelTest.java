/*
 * Drives the picture area by sending mouse, wheel and key events to the image panel on the event
 * thread, then waits for the zoom shown in the annotation, or for photo and tag state, to change.
 * The tests run in a fixed order. The tag test runs first and clicks Resize, so the zoom test
 * starts from 100. Tag positions are read by reflection from the panel's private list of drawn tag
 * rectangles.
 */
package garlelia.albumgui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dialog.ConfirmDialog;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.PicTag;

import testutil.Fixture;

/** The picture area's mouse and key handling, on the sample album's first photo. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImagePanelTest {
	/**
	 * Found once in start and shared by both tests.
	 */
	private static ImagePanel panel;

	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
		// The predicate accepts any panel, so this is the first ImagePanel found.
		panel = find(ImagePanel.class, p -> true);
	}

	private static String zoom() throws Exception {
		return AlbumBarTest.annotation("%");
	}

	/**
	 * For each count from 1 up to clicks, a press, a release and a click carrying that count are
	 * sent. Two clicks therefore end with a click of count 2, which the panel handles as a double
	 * click.
	 */
	private static void mouse(int x, int y, int clicks, int mods, int button) throws Exception {
		EventQueue.invokeLater(() -> {
			for (int count = 1; count <= clicks; count++) {
				long when = System.currentTimeMillis();
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, when, mods, x, y, count, false, button));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, when, mods, x, y, count, false, button));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, when, mods, x, y, count, false, button));
			}
		});
		// The pause gives the queued events time to be handled before the caller checks the
		// result.
		Fixture.settle(50);
	}

	private static void wheel(int rotation, int mods) throws Exception {
		// The wheel event is at (50,50) as a unit scroll of 3; a negative rotation (wheel up)
		// zooms in, as the test checks.
		EventQueue.invokeLater(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), mods, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
		Fixture.settle(50);
	}

	/** Right-clicks at x,y and chooses the menu item (asserting it is offered and enabled). */
	private static void menu(int x, int y, String item) throws Exception {
		mouse(x, y, 1, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		JMenuItem found = onEdt(() -> {
			// The right-click opens a popup whose path the menu manager records, and each
			// element's items are searched by text; the cast requires every sub element to be a
			// menu item.
			for (MenuElement menu : MenuSelectionManager.defaultManager().getSelectedPath()) {
				for (MenuElement sub : menu.getSubElements()) {
					if (((JMenuItem) sub.getComponent()).getText().equals(item)) {
						return (JMenuItem) sub.getComponent();
					}
				}
			}
			return null;
		});
		assertNotNull(found, "menu item " + item);
		assertTrue(found.isEnabled(), item + " enabled");
		EventQueue.invokeLater(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath(); // the menu closes as on a real click
			found.doClick(0);
		});
		Fixture.settle(50);
	}

	/** Where the tag's label is drawn (null if not drawn). */
	@SuppressWarnings("unchecked")
	private static Rectangle2D tagRect(PicTag tag) throws Exception {
		// Reads the panel's private list of drawn tag rectangles and matches the tag by identity,
		// not by equality.
		java.lang.reflect.Field field = ImagePanel.class.getDeclaredField("iTagRects");
		field.setAccessible(true);
		return onEdt(() -> {
			for (TagRect rect : (LinkedList<TagRect>) field.get(panel)) {
				if (rect.getPicTag() == tag) {
					return rect;
				}
			}
			return null;
		});
	}

	private static PicInfo info() throws Exception {
		return onEdt(() -> PicturePanel.singleton().picDisplay().info());
	}

	@Test
	@Order(2)
	void zoomScrollNextPhotoAndMenu() throws Exception {
		// The panel's centre is used as the point for clicks and menus.
		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;
		assertTrue(zoom().startsWith("100("));
		wheel(-1, 0);
		// Wheel up from 100 gives 113, and wheel down from there gives 98, so the wheel steps are
		// not symmetric either.
		waitFor("wheel zoom in", () -> zoom().startsWith("113("));
		wheel(1, 0);
		waitFor("wheel zoom out", () -> zoom().startsWith("98("));

		menu(cx, cy, "Resize");
		waitFor("resized", () -> zoom().startsWith("100("));
		// Each double click zooms in one step: 100 to 125, then 125 to 156.
		mouse(cx, cy, 2, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		waitFor("double click zooms in", () -> zoom().startsWith("125("));
		mouse(cx, cy, 2, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		waitFor("again", () -> zoom().startsWith("156("));
		JScrollBar vert = find(JScrollBar.class, b -> b.getOrientation() == JScrollBar.VERTICAL
				&& SwingUtilities.isDescendingFrom(b, PicturePanel.singleton()));
		int before = vert.getValue();
		// With Shift, the wheel scrolls the view instead of zooming; at 156 the image overflows
		// the panel, so the vertical bar can move.
		wheel(1, InputEvent.SHIFT_DOWN_MASK);
		waitFor("shift wheel scrolls", () -> vert.getValue() != before);

		// Ctrl with a double click zooms out, from 156 to 117.
		mouse(cx, cy, 2, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		waitFor("ctrl double click zooms out", () -> zoom().startsWith("117("));

		menu(cx, cy, "Zoom out");
		// The menu's Zoom out takes 117 to 88, and Zoom in then takes 88 to 110.
		waitFor("menu zoom out", () -> zoom().startsWith("88("));
		menu(cx, cy, "Zoom in");
		waitFor("menu zoom in", () -> zoom().startsWith("110("));

		String first = info().fileName();
		// A space sent straight to the panel advances to the next photo, which also becomes the
		// selected thumbnail.
		EventQueue.invokeLater(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ')));
		waitFor("space shows the next photo", () -> !info().fileName().equals(first)
				&& info().fileName().equals(ThumbnailPanel.singleton().selections().getFirst().id()));
	}

	@Test
	@Order(1)
	void addMoveAndDeleteTag() throws Exception {
		click("Resize image");
		// Tags are shown so the new tag gets a drawn rectangle that can be clicked.
		click("Display photo tags");
		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;
		PicInfo info = info();
		// The tag count before adding; the test expects one more after OK and the same count again
		// after the delete.
		int tags = info.tags().size();
		menu(cx, cy, "Add tag");
		TagDialog dialog = window(TagDialog.class);
		onEdt(() -> {
			// The first text field in the tag dialog takes the tag's text.
			findAll(JTextField.class, f -> SwingUtilities.isDescendingFrom(f, dialog)).get(0).setText("Lamp");
			return null;
		});
		click(dialog, "OK");
		closed(TagDialog.class);
		assertEquals(tags + 1, info.tags().size());
		// A new tag is appended at the end of the photo's tag list.
		PicTag tag = info.tags().getLast();
		assertEquals("Lamp", tag.getText());
		waitFor("tag drawn", () -> tagRect(tag) != null);

		Rectangle2D rect = tagRect(tag);
		int x = tag.getX();
		// One click on the tag's label lifts the tag, and a later click elsewhere drops it there.
		mouse((int) rect.getCenterX(), (int) rect.getCenterY(), 1, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		// a repaint between lifting and dropping keeps the lifted tag
		onEdt(() -> { panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()); return null; });
		// The drop point is 60 px left of and 40 px above the centre, so the tag's x must fall.
		mouse(cx - 60, cy - 40, 1, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		waitStatus("moved");
		assertTrue(tag.getX() < x, "tag dropped left of where it was");
		// The copy stored in the database has the same new x, so the move was saved, not only
		// drawn.
		assertEquals(tag.getX(), ((PicInfo) Database.singleton().infosDb().obj(info.id())).tags().getLast().getX());

		waitFor("tag drawn again", () -> tagRect(tag) != null);
		rect = tagRect(tag);
		// A right-click on the tag's label offers Delete tag, which asks for confirmation before
		// removing it.
		menu((int) rect.getCenterX(), (int) rect.getCenterY(), "Delete tag");
		click(window(ConfirmDialog.class), "OK");
		waitFor("tag deleted", () -> info.tags().size() == tags);
	}
}
