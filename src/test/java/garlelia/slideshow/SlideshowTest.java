/*
 * Runs slideshows of the sample album in the live window and watches the dialog's photo-number
 * selector and the picture panel. The first test starts from the Slideshow button with a
 * one-second interval, pauses and resumes, turns tags on, jumps to photo 9 and lets the show run
 * to its end. It then starts a show from the album's popup and stops it with End. The second test
 * makes an album of three photos of different shapes and checks after each repaint that the image
 * panel draws each in its own width-to-height ratio. Order annotations set the order of the two
 * tests.
 */
package garlelia.slideshow;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import garlelia.albumgui.ImagePanel;
import garlelia.albumgui.PicturePanel;
import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.ImageFileInfo;
import garlelia.gui.Main;
import garlelia.gui.Photos;

import popup.PopupPanel;

import swing.Selector;

import testutil.Fixture;

/** A slideshow of the sample album, started from the album bar and from the album popup. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SlideshowTest {
	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	private static Selector selector(SlideshowDialog dialog, String firstOption) {
		// Tells the dialog's selectors apart by their first item: " 1" marks the photo-number
		// selector and "1 sec" the interval selector.
		return findAll(Selector.class, s -> SwingUtilities.isDescendingFrom(s, dialog)
				&& s.getItemCount() > 0 && s.getItemAt(0).equals(firstOption)).get(0);
	}

	private static String shown() throws Exception {
		// Null while the picture panel has no display; otherwise the shown photo's file name.
		return onEdt(() -> PicturePanel.singleton().picDisplay() == null ? null
				: PicturePanel.singleton().picDisplay().info().fileName());
	}

	@Test
	@Order(1)
	void runPauseJumpTagsAndEnd() throws Exception {
		click("Slideshow");
		SlideshowDialog dialog = window(SlideshowDialog.class);
		Selector number = selector(dialog, " 1");
		// Sets a one-second interval so the waits for the next photo pass quickly.
		onEdt(() -> { selector(dialog, "1 sec").setSelectedItem("1 sec"); return null; });
		waitFor("second photo", () -> " 2".equals(number.getSelection()));
		String second = shown();

		click(dialog, "Pause/resume");
		// 2.5 seconds spans more than two one-second intervals, so a show that was still running
		// would have left photo 2.
		Thread.sleep(2500);
		assertEquals(" 2", onEdt(() -> number.getSelection()), "paused");
		assertEquals(second, shown());
		click(dialog, "Pause/resume");
		waitFor("resumed", () -> !" 2".equals(number.getSelection()));

		AbstractButton tags = button(dialog, "Show tags");
		click(tags);
		// Checks icon identity: the toggle now carries the shared tagon icon.
		assertSame(Main.singleton().iconMgr().icon("tagon"), tags.getIcon());

		// Jumping to photo 9 leaves one photo; the show reaches 10, then ends and disables End.
		onEdt(() -> { number.setSelectedItem(" 9"); return null; });
		waitFor("photo 9", () -> " 9".equals(number.getSelection()));
		waitFor("photo 10", () -> " 10".equals(number.getSelection()));
		waitStatus("Slideshow ended");
		assertFalse(button(dialog, "End").isEnabled());
		// Closes through a window-closing event, as the close box would, and then waits until no
		// slideshow dialog remains.
		onEdt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
		closed(SlideshowDialog.class);

		// from the album's popup, ended with End
		PopupPanel albums = findAll(PopupPanel.class, p -> p.getParent() == AlbumsPanel.singleton()).get(0);
		popup(albums, "Sample Album", 0, "Slideshow");
		SlideshowDialog again = window(SlideshowDialog.class);
		Selector number2 = selector(again, " 1");
		// Also waits for a shown photo, because shown() is null until the picture panel has a
		// display.
		waitFor("first photo", () -> " 1".equals(number2.getSelection()) && shown() != null);
		click(again, "End");
		waitFor("ended", () -> !button(again, "End").isEnabled());
		String last = onEdt(() -> number2.getSelection());
		// Waits 1.5 seconds; an unchanged number afterwards shows that End stopped the advance.
		Thread.sleep(1500);
		assertEquals(last, onEdt(() -> number2.getSelection()), "no more photos after End");
		onEdt(() -> { again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)); return null; });
		closed(SlideshowDialog.class);
		// Once the dialog is closed, the main window's Slideshow button is showing again.
		assertTrue(button("Slideshow").isShowing());
	}

	@Test
	@Order(2)
	void photosOfOtherSizesAreDrawnInTheirOwnSizeOnRepaint() throws Exception {
		// Sizes are width x height: a landscape 640x480 (ratio 1.33), a portrait 300x900 (0.33)
		// and a square (1.0), so each photo's shape differs from the one before.
		Photos.albumOf("Mine", "a.jpg=640x480", "b.jpg=300x900", "c.jpg=400x400");
		click("Slideshow");
		SlideshowDialog dialog = window(SlideshowDialog.class);
		Selector number = selector(dialog, " 1");
		ImagePanel panel = findAll(ImagePanel.class, p -> SwingUtilities.isDescendingFrom(p, dialog)).get(0);
		// The drawn size is held in private fields of the image panel, read here by reflection.
		Field width = ImagePanel.class.getDeclaredField("iPicWidth");
		Field height = ImagePanel.class.getDeclaredField("iPicHeight");
		width.setAccessible(true);
		height.setAccessible(true);
		onEdt(() -> { selector(dialog, "1 sec").setSelectedItem("1 sec"); return null; });
		for (String num : new String[] { " 2", " 3" }) {
			waitFor("photo" + num, () -> num.equals(number.getSelection()));
			onEdt(() -> { dialog.getContentPane().repaint(); return null; }); // e.g. the window uncovered
			// Gives the repaint 100 ms to run before the fields are read.
			Fixture.settle(100);
			ImageFileInfo file = onEdt(() -> PicturePanel.singleton().picDisplay().info().getFileInfo());
			// Worked case: for the 300x900 photo the expected ratio is 300/900 = 0.33, and the
			// drawn width over height must come within 0.01 of it.
			double drawn = (double) width.get(panel) / (double) height.get(panel);
			assertEquals((double) file.getNumCols() / file.getNumRows(), drawn, 0.01, "drawn in its own shape");
		}
		click(dialog, "End");
		onEdt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
		closed(SlideshowDialog.class);
	}
}
