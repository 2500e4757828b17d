/*
 * Drives the album bar's buttons in the running application. It toggles the three side panels,
 * steps through photos, changes the zoom, switches tags, and moves the album box between a new
 * album of generated JPEGs and the sample album. The buttons act on the event thread and the
 * window updates later, so every step waits on a visible condition. The steps build on one
 * another, starting from the sample album with the selected thumbnail matching the shown photo.
 */
package garlelia.albumgui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dialog.ConfirmDialog;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.gui.Main;
import garlelia.gui.Photos;
import garlelia.picinfogui.PicInfoPanel;

import testutil.Fixture;

/** The album bar's jobs, on the sample album and on an album of the user's JPEGs. */
class AlbumBarTest {
	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	/** The picture annotation's label that ends as given (file name, zoom "%"). */
	static String annotation(String end) throws Exception {
		// The search runs on the event thread and get(0) throws when no label matches, so callers
		// must wait until the annotation is shown.
		return onEdt(() -> findAll(JLabel.class, l -> SwingUtilities.isDescendingFrom(l, PictureAnnotation.singleton())
				&& l.getText() != null && l.getText().trim().endsWith(end)).get(0).getText().trim());
	}

	/** The file name of the selected thumbnail. */
	static String selected() {
		// The id of the first selected thumbnail is the file name that the annotation is compared
		// with.
		return ThumbnailPanel.singleton().selections().getFirst().id();
	}

	@Test
	void panelsPhotosZoomTagsAndAlbumBox() throws Exception {
		// Each panel button toggles: the first click hides the panel and the second shows it
		// again, leaving the layout as it began.
		click("Display albums panel");
		waitFor("albums hidden", () -> !AlbumsPanel.singleton().isShowing());
		click("Display albums panel");
		waitFor("albums shown", () -> AlbumsPanel.singleton().isShowing());
		click("Display thumbnails panel");
		waitFor("thumbnails hidden", () -> !ThumbsPanel.singleton().isShowing());
		click("Display thumbnails panel");
		waitFor("thumbnails shown", () -> ThumbsPanel.singleton().isShowing());
		click("Display photo information panel");
		waitFor("info hidden", () -> !PicInfoPanel.singleton().isShowing());
		click("Display photo information panel");
		waitFor("info shown", () -> PicInfoPanel.singleton().isShowing());

		String first = annotation(".jpg");
		assertEquals(first, selected());
		click("Next photo");
		waitFor("second photo", () -> !annotation(".jpg").equals(first) && annotation(".jpg").equals(selected()));
		click("Previous photo");
		waitFor("first photo", () -> annotation(".jpg").equals(first) && annotation(".jpg").equals(selected()));
		// after the bar's Next the focus is the picture's: space shows the photo after it
		click("Next photo");
		waitFor("second photo again", () -> !annotation(".jpg").equals(first) && annotation(".jpg").equals(selected()));
		String second = annotation(".jpg");
		// The pause lets focus reach the picture before the focus owner is read.
		Fixture.settle(200);
		Component focus = onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
		// The space is dispatched straight to whatever component holds focus after Next, so it
		// tests where focus went, not a chosen component.
		EventQueue.invokeLater(() -> focus.dispatchEvent(new KeyEvent(focus, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ')));
		waitFor("space shows the third photo", () -> !annotation(".jpg").equals(first)
				&& !annotation(".jpg").equals(second) && annotation(".jpg").equals(selected()));

		// The photo starts at 100. One zoom in gives 125, and a zoom out from there gives 94, not
		// 100, so the two steps are not inverses. Resize returns to 100.
		assertTrue(annotation("%").startsWith("100("), annotation("%"));
		click("Zoom image in");
		waitFor("zoomed in", () -> annotation("%").startsWith("125("));
		click("Zoom image out");
		waitFor("zoomed out", () -> annotation("%").startsWith("94("));
		click("Resize image");
		waitFor("resized", () -> annotation("%").startsWith("100("));

		javax.swing.AbstractButton tags = button("Display photo tags");
		click(tags);
		// The button's state is read from its icon; the identity check needs the icon manager to
		// return one instance per name.
		waitFor("tags on", () -> tags.getIcon() == Main.singleton().iconMgr().icon("tagon"));
		click(tags);
		waitFor("tags off", () -> tags.getIcon() == Main.singleton().iconMgr().icon("tagoff"));

		// an album of the user's own JPEGs, chosen in the album box, photos added through the chooser
		File dir = Photos.write("a.jpg=640x480", "b.jpg=480x640", "c.jpg=500x500");
		Photos.album("Mine", "Mine");
		// Selecting by name in the album box makes that album current, and the test then waits for
		// its thumbnails.
		onEdt(() -> { AlbumSelectionBox.singleton().setSelectedItem("Mine"); return null; });
		waitFor("Mine current", () -> AlbumSelectionBox.singleton().getCurAlbum().name().equals("Mine"));
		waitAlbumShown();
		// The new album starts with no photos.
		assertEquals(0, thumbs());
		click("Add photos");
		choose(dir, "a.jpg", "b.jpg", "c.jpg");
		// Adding photos asks for confirmation before they are added.
		click(window(ConfirmDialog.class), "OK");
		waitAlbumShown();
		assertEquals(3, thumbs());
		// The database now holds 13 photos: the sample album's 10 plus the three added.
		assertEquals(13, Database.singleton().numPics());
		assertEquals(3, Database.singleton().selectPicInfos(Database.singleton().query("Mine", true)).size());
		waitFor("first added shown", () -> annotation(".jpg").equals("a.jpg"));
		click("Next photo");
		waitFor("b shown", () -> annotation(".jpg").equals("b.jpg"));

		onEdt(() -> { AlbumSelectionBox.singleton().setSelectedItem("Sample Album"); return null; });
		waitAlbumShown();
		// Switching back shows the sample album's 10 thumbnails again.
		assertEquals(10, thumbs());
	}
}
