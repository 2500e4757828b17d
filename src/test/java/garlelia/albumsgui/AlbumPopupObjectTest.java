/*
 * Exercises the album popup in the albums panel against the live database. The tests run in a
 * fixed order: extract, backup and restore run first. Then copy, rename, preview with cancel,
 * display, and delete with and without photos. Each step checks the albums list, the album box,
 * the thumbnail count or the database counts, so each depends on the state the previous step
 * leaves.
 */
package garlelia.albumsgui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import garlelia.albumgui.AlbumSelectionBox;
import garlelia.albumgui.ThumbnailPanel;
import garlelia.db.Database;

import popup.PopupPanel;

import swing.EntryField;
import swing.WheelComboBox;

import testutil.Fixture;

/** The album popup's commands, chosen from an album's menu in the albums panel. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AlbumPopupObjectTest {
	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	private static PopupPanel albums() {
		// The album list is the first popup panel whose parent is the albums panel.
		return findAll(PopupPanel.class, p -> p.getParent() == AlbumsPanel.singleton()).get(0);
	}

	/** Fills the album dialog's name and, if not null, its "taken by" box. */
	private static void fill(AlbumDialog dialog, String name, String takenBy) throws Exception {
		onEdt(() -> {
			// Field 0 is the album name; the "taken by" box is the seventh combo box in the
			// dialog, so this depends on the dialog's layout order.
			List<EntryField> fields = findAll(EntryField.class, f -> SwingUtilities.isDescendingFrom(f, dialog));
			fields.get(0).setText(name);
			if (takenBy != null) {
				List<WheelComboBox> boxes = findAll(WheelComboBox.class,
						b -> SwingUtilities.isDescendingFrom(b, dialog));
				boxes.get(6).setSelectedItem(takenBy);
			}
			return null;
		});
	}

	private static String current() throws Exception {
		return onEdt(() -> AlbumSelectionBox.singleton().getCurAlbum().name());
	}

	@Test
	@Order(2)
	void copyEditDisplayAndDelete() throws Exception {
		popup(albums(), "Sample Album", 0, "Copy");
		AlbumDialog dialog = window(AlbumDialog.class);
		fill(dialog, "Copied", null);
		click(dialog, "OK");
		closed(AlbumDialog.class);
		// The list now holds the sample album and its copy.
		waitFor("copy listed", () -> albums().numItems() == 2);

		popup(albums(), "Copied", 0, "Edit");
		dialog = window(AlbumDialog.class);
		fill(dialog, "Renamed", null);
		click(dialog, "OK");
		closed(AlbumDialog.class);
		waitFor("renamed listed", () -> albums().numItems() == 2 && albums().firstItemLabel().equals("Renamed"));
		// Renaming replaces the stored album under the new name: the old name finds nothing, and
		// the count stays at two.
		assertNull(Database.singleton().query("Copied", false));
		assertEquals(2, Database.singleton().numQueries());
		assertEquals(List.of("Renamed", "Sample Album"), onEdt(() -> AlbumSelectionBox.singleton().items()),
				"the album box follows the rename");

		popup(albums(), "Renamed", 0, "Edit");
		dialog = window(AlbumDialog.class);
		fill(dialog, "Sample Album", null);
		click(dialog, "OK");
		// A rename onto an existing name is refused with a status message and the dialog stays
		// open, so Cancel closes it with nothing changed.
		waitStatus("Album already exists: Sample Album");
		click(dialog, "Cancel");
		closed(AlbumDialog.class);
		assertEquals(2, Database.singleton().numQueries());
		assertEquals("Renamed", Database.singleton().query("Renamed", true).name());

		popup(albums(), "Renamed", 0, "Display");
		waitFor("Renamed shown", () -> current().equals("Renamed"));
		waitAlbumShown();
		// The copy shows the same 10 photos as the sample album.
		assertEquals(10, thumbs());

		// Edit's Display previews the changed album; Cancel brings the stored one back
		popup(albums(), "Renamed", 0, "Edit");
		dialog = window(AlbumDialog.class);
		// Limiting "taken by" to one photographer narrows the album to 3 photos, which the preview
		// shows before anything is stored.
		fill(dialog, "Renamed", "Jack Delano");
		AbstractButton display = button(dialog, "Display");
		EventQueue.invokeLater(() -> {
			display.doClick(0); // pressed twice in a row: the second reshow must not just halt the first
			display.doClick(0);
		});
		waitFor("preview", () -> thumbs() == 3);
		waitAlbumShown();
		assertEquals(3, thumbs());
		click(dialog, "Cancel");
		closed(AlbumDialog.class);
		// After the preview, Cancel brings back the stored 10-photo album.
		waitFor("back to the stored album", () -> thumbs() == 10);
		assertTrue(button("Add album").isEnabled());

		popup(albums(), "Renamed", 0, "Edit");
		dialog = window(AlbumDialog.class);
		fill(dialog, "Renamed", "Jack Delano");
		click(dialog, "OK");
		closed(AlbumDialog.class);
		waitFor("edited album shown", () -> thumbs() == 3);

		// Double-clicking an album in the list displays it.
		doubleClick(albums(), "Sample Album", 0);
		waitFor("Sample shown", () -> current().equals("Sample Album"));
		waitAlbumShown();
		ThumbnailPanel thumbs = ThumbnailPanel.singleton();
		// Index 1 picks the second thumbnail labelled 1942; its id is the photo that must stay
		// selected after the delete below.
		doubleClick(thumbs, "1942", 1);
		String shown = onEdt(() -> thumbs.selections().getFirst().id());

		popup(albums(), "Renamed", 0, "Delete");
		AlbumDeleteDialog delete = window(AlbumDeleteDialog.class);
		onEdt(() -> {
			// The second radio button deletes the album's photos too: the 3 photos in Renamed are
			// removed, leaving 7 of the sample's 10.
			findAll(JRadioButton.class, b -> SwingUtilities.isDescendingFrom(b, delete)).get(1).setSelected(true);
			return null;
		});
		click(delete, "OK");
		waitFor("album and its photos deleted", () -> albums().numItems() == 1 && thumbs() == 7);
		assertEquals(7, Database.singleton().numPics());
		assertEquals(shown, onEdt(() -> thumbs.selections().getFirst().id()), "the shown photo stays selected");

		// Deleting with the default choice removes only the album, so the photo count stays at 7.
		popup(albums(), "Sample Album", 0, "Delete");
		click(window(AlbumDeleteDialog.class), "OK");
		waitFor("album deleted", () -> albums().numItems() == 0);
		assertEquals(7, Database.singleton().numPics(), "photos kept");
	}

	@Test
	@Order(1)
	void extractBackupAndRestore() throws Exception {
		// Extract copies the album's 10 photo files into the chosen folder.
		File out = new File(Fixture.work(), "extracted");
		out.mkdirs();
		popup(albums(), "Sample Album", 0, "Extract");
		choose(out);
		waitStatus("Extracted album (10 photos)");
		closed(ExtractDialog.class);
		assertEquals(10, out.list().length);

		File backups = new File(Fixture.work(), "backups");
		backups.mkdirs();
		popup(albums(), "Sample Album", 0, "Backup");
		choose(backups);
		waitFor("backup done", () -> !BackupDialog.inProgress());
		closed(BackupDialog.class);
		// Backup writes into a subfolder named after the album, here sample_album.
		File backup = new File(backups, "sample_album");
		assertTrue(backup.isDirectory());

		// a folder that holds no backup of the album: reported, nothing restored
		popup(albums(), "Sample Album", 0, "Restore");
		click(window(dialog.ConfirmDialog.class), "OK");
		choose(backups);
		closed(RestoreDialog.class);
		waitStatus("Album not found: Sample Album");
		assertFalse(statusSeen("Unable to restore"));

		// One photo file is deleted so the restore has something to bring back; afterwards the
		// album shows 10 photos again.
		File photo = new File(Fixture.work(), "samples/1a33853u.jpg");
		photo.delete();
		popup(albums(), "Sample Album", 0, "Restore");
		dialog.ConfirmDialog confirm = window(dialog.ConfirmDialog.class);
		click(confirm, "OK");
		choose(backups, "sample_album");
		waitStatus("Restored album Sample Album");
		closed(RestoreDialog.class);
		waitAlbumShown();
		assertEquals(10, thumbs());
		assertEquals(10, Database.singleton().numPics());
	}
}
