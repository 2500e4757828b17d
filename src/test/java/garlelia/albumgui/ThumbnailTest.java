/*
 * Works through the thumbnail popup's commands in turn: open by double click and by Open, Show
 * Info., Show EXIF, Move, Edit with an external program, and Delete. The later steps act on a new
 * album of generated JPEGs. The label of its first thumbnail, a.jpg, is read once and reused for
 * every popup after that, including after the move.
 */
package garlelia.albumgui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dialog.ConfirmDialog;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.gui.Photos;

import swing.PanelLabel;

import testutil.Fixture;

/** The thumbnail popup's commands, on the sample album and on an album of the user's JPEGs. */
class ThumbnailTest {
	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	private static ThumbnailPanel thumbs() {
		return ThumbnailPanel.singleton();
	}

	private static String shown() throws Exception {
		// The file name of the photo in the picture panel, read on the event thread.
		return onEdt(() -> PicturePanel.singleton().picDisplay().info().fileName());
	}

	@Test
	void openInfoExifMoveEditAndDelete() throws Exception {
		// Thumbnails are addressed by label text and index; this is the first one labelled 1943.
		doubleClick(thumbs(), "1943", 0);
		waitFor("1943 photo shown", () -> shown().equals("1a34807u.jpg"));
		popup(thumbs(), "1941", 0, "Open");
		// Open selects the thumbnail, so its id is the name expected in the picture panel, and it
		// must differ from the photo shown before.
		String opened = onEdt(() -> thumbs().selections().getFirst().id());
		waitFor("1941 photo shown", () -> shown().equals(opened) && !opened.equals("1a34807u.jpg"));

		popup(thumbs(), "1941", 0, "Show Info.");
		ThumbInfoDialog info = window(ThumbInfoDialog.class);
		// The info dialog must hold a label that mentions the opened file name.
		assertFalse(findAll(JLabel.class, l -> SwingUtilities.isDescendingFrom(l, info)
				&& l.getText() != null && l.getText().contains(opened)).isEmpty());
		click(info, "Close");
		closed(ThumbInfoDialog.class);

		// the user's own JPEGs
		File dir = Photos.albumOf("Mine", "a.jpg=640x480", "b.jpg=480x640");
		// The label of the new album's first thumbnail, used to address a.jpg in the popups below.
		String label = onEdt(() -> thumbs().firstThumb().label());

		popup(thumbs(), label, 0, "Show EXIF");
		ExifInfoDialog exif = window(ExifInfoDialog.class);
		assertFalse(findAll(PanelLabel.class, l -> SwingUtilities.isDescendingFrom(l, exif)).isEmpty());
		click(exif, "Close");
		closed(ExifInfoDialog.class);

		File moved = new File(Fixture.work(), "moved");
		moved.mkdirs();
		popup(thumbs(), label, 0, "Move");
		choose(moved);
		waitStatus("Moved");
		assertTrue(new File(moved, "a.jpg").isFile());
		assertFalse(new File(dir, "a.jpg").exists());
		// Photos are looked up by absolute path, so the moved photo must be found under its new
		// path.
		PicInfo movedInfo = Database.singleton().picInfosByPathname().get(new File(moved, "a.jpg").getAbsolutePath());
		assertNotNull(movedInfo, "the database has the new path");
		popup(thumbs(), label, 0, "Move");
		choose(moved); // the folder it is in already
		// The pause gives the move into the same folder time to finish before the check.
		Fixture.settle(500);
		assertTrue(new File(moved, "a.jpg").isFile(), "moving into its own folder keeps the photo");

		File editor = new File(Fixture.work(), "photo editor.sh");
		File edited = new File(Fixture.work(), "edited.txt");
		// The configured editor is a shell script that writes its first argument into edited.txt,
		// so the test can see which path it was given.
		Files.writeString(editor.toPath(), "#!/bin/sh\necho \"$1\" > " + edited.getAbsolutePath() + "\n");
		editor.setExecutable(true);
		ProgPreferences.singleton().setEditorProg(editor.getAbsolutePath());
		popup(thumbs(), label, 0, "Edit");
		waitFor("editor ran", () -> edited.isFile() && Fixture.read(edited).contains("a.jpg"));
		// The path handed to the editor is the photo's new location.
		assertTrue(Fixture.read(edited).trim().endsWith("moved/a.jpg"));

		popup(thumbs(), label, 0, "Delete");
		click(window(ConfirmDialog.class), "OK");
		// Delete removes the photo from the album and the database, leaving one thumbnail and 11
		// photos (the sample's 10 plus b.jpg), while the file stays on disk.
		waitFor("photo deleted", () -> thumbs().numItems() == 1);
		assertEquals(11, Database.singleton().numPics());
		assertTrue(new File(moved, "a.jpg").isFile(), "the file stays");
	}
}
