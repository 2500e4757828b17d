/*
 * Drives the live album window through the photo info panel on the sample album and checks what
 * reaches the database. One test edits display fields, date, notes, link and a person, saves with
 * Update current photo and reads the stored record back. It then undoes an unsaved edit with
 * Cancel, applies a "taken by" change to the whole album, and copies fields onto the next photo.
 * The steps share the window's state, so each relies on the one before: Cancel must bring back the
 * town saved first, and the paste must carry that same town.
 */
package garlelia.picinfogui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import garlelia.albumgui.PicturePanel;
import garlelia.albumgui.ThumbnailPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;

import swing.EntryField;
import swing.WheelComboBox;

/** The photo info panel's edits, Save, Album, Cancel, Copy and Paste on the sample album. */
class PicInfoPanelTest {
	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	/** The display field boxes: topic, place, town, region, country, taken by. */
	private static List<WheelComboBox> fields() {
		// Keeps only boxes whose grandparent is the top info panel; index 2 is read back as the
		// town and 5 as "taken by" in the test below.
		return findAll(WheelComboBox.class, b -> b.getParent().getParent() == InfoPanelTop.singleton());
	}

	private static <T extends JComponent> T tip(Class<T> type, String tip) throws Exception {
		// Finds the first component of the type under the top info panel whose tooltip equals tip;
		// get(0) throws when none matches. Runs on the event thread because it reads Swing state.
		return onEdt(() -> findAll(type, c -> tip.equals(c.getToolTipText())
				&& SwingUtilities.isDescendingFrom(c, InfoPanelTop.singleton())).get(0));
	}

	private static PicInfo shown() throws Exception {
		return onEdt(() -> PicturePanel.singleton().picDisplay().info());
	}

	private static PicInfo stored(PicInfo info) {
		// Reads the record from the database by id rather than using the shown object, so the
		// asserts see what was saved.
		return (PicInfo) Database.singleton().infosDb().obj(info.id());
	}

	@Test
	void saveAlbumCancelCopyAndPaste() throws Exception {
		PicInfo first = shown();
		onEdt(() -> {
			fields().get(2).setSelectedItem("Stoughton");
			tip(JTextField.class, "Year").setText("1939");
			// Selected index 5 is expected back as month 5 in the stored record.
			tip(JComboBox.class, "Month").setSelectedIndex(5);
			// Entry fields in panel order: the asserts below read the first back as notes and the
			// second as the link.
			List<EntryField> entries = findAll(EntryField.class, f -> SwingUtilities.isDescendingFrom(f, InfoPanelTop.singleton()));
			entries.get(0).setText("Shoe factory");
			entries.get(1).setText("http://example.org/1");
			findAll(WheelComboBox.class, b -> b.getParent() == PersonsPanel.singleton()).get(0).setSelectedItem("Ann Smith");
			return null;
		});
		click("Update current photo");
		waitStatus("Updated photo");
		PicInfo saved = stored(first);
		assertEquals("Stoughton", saved.comboField("town").value().toString());
		assertEquals(1939, saved.year());
		assertEquals(5, saved.month());
		assertEquals("Shoe factory", saved.notes());
		assertEquals("http://example.org/1", saved.link());
		assertEquals("Ann Smith", saved.persons().getFirst().getName());

		// Cancel brings back the saved values
		onEdt(() -> { fields().get(2).setSelectedItem("Boston"); return null; });
		click("Cancel update");
		// Cancel must restore Stoughton, the saved value, not the unsaved Boston.
		waitFor("cancelled", () -> "Stoughton".equals(fields().get(2).getSelectedItem()));

		// Album: the change goes to every photo of the album that had the same value
		onEdt(() -> { fields().get(5).setSelectedItem("J. Delano"); return null; });
		click("Update current album");
		// The count in the status must match the photos counted below as J. Delano, and none may
		// still read Jack Delano.
		waitStatus("Updated 3 photo(s)");
		int delano = 0;
		// Loops over every photo of the sample album as stored, not as shown.
		for (PicInfo info : Database.singleton().selectPicInfos(Database.singleton().query("Sample Album", true))) {
			String takenBy = info.comboField("taken by").value().toString();
			assertNotEquals("Jack Delano", takenBy);
			delano += takenBy.equals("J. Delano") ? 1 : 0;
		}
		assertEquals(3, delano);

		// Copy this photo's fields, paste them onto the next photo
		click("Copy fields for pasting");
		click("Next photo");
		// Compares references: a different PicInfo object means the display has moved to another
		// photo.
		waitFor("next photo", () -> shown() != first);
		PicInfo second = shown();
		click("Paste copied fields");
		waitFor("pasted", () -> "Stoughton".equals(fields().get(2).getSelectedItem()));
		click("Update current photo");
		// Polls the stored record, since the status line is not checked for this save.
		waitFor("second saved", () -> "Stoughton".equals(stored(second).comboField("town").value().toString()));
		assertEquals(1939, stored(second).year());
		// The thumbnail selection follows the displayed photo: its first selected id is the second
		// photo's file name.
		assertEquals(second.fileName(), ThumbnailPanel.singleton().selections().getFirst().id());
	}
}
