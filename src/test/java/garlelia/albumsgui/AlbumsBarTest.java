/*
 * Drives the albums bar of one photo manager started once for the whole class (BeforeAll), as a
 * user does through WindowDriver. The helpers find the albums panel's popup panel and the database
 * info label, and read pref.dat back from disk, so the asserts check what was saved as well as
 * what is shown. Every test works on the same running program and database. Counts are therefore
 * taken from Database at the time of the assert rather than fixed. The tests cover preferences OK,
 * Cancel and Reset; albums added through the dialog, with the category filter; the orphan
 * analysis; and the Help button.
 */
package garlelia.albumsgui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import garlelia.albumgui.PictureAnnotation;
import garlelia.albumgui.ThumbnailPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.gui.Photos;
import garlelia.prefgui.DisplayFields;

import help.HelpWindow;

import popup.PopupPanel;

import swing.EntryField;
import swing.PanelLabel;
import swing.WheelComboBox;

import testutil.Fixture;

/** The albums bar's jobs, from the main window of a first start. */
class AlbumsBarTest {
	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	/**
	 * Takes the first PopupPanel whose direct parent is the albums panel; get(0) throws
	 * IndexOutOfBoundsException if none is showing.
	 */
	private static PopupPanel albums() {
		return findAll(PopupPanel.class, p -> p.getParent() == AlbumsPanel.singleton()).get(0);
	}

	private static String infoLabel() {
		// The text of the first PanelLabel anywhere inside the database info label, which holds
		// the album and photo counts.
		return findAll(PanelLabel.class, l -> SwingUtilities.isDescendingFrom(l, DbInfoLabel.singleton())).get(0).getText();
	}

	/**
	 * Opens and deserializes pref.dat again on each call, so every assert on its result sees the
	 * file as last written, not the in-memory singleton.
	 */
	private static ProgPreferences saved() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(
				new FileInputStream(new File(Fixture.work(), "pref.dat")))) {
			return (ProgPreferences) in.readObject();
		}
	}

	/** The font size box of the showing preferences dialog. */
	private static WheelComboBox fontSize() throws Exception {
		// find waits up to 30 s for the box; it is the WheelComboBox whose parent is a
		// DisplayFields panel.
		return find(WheelComboBox.class, b -> b.getParent() instanceof DisplayFields);
	}

	/**
	 * Adds an album through Add album and its dialog. values: name, category, topic, taken by,
	 * year, EXIF, aspect, order ("" leaves a field as it is).
	 */
	private static void addAlbum(String... values) throws Exception {
		click("Add album");
		AlbumDialog dialog = window(AlbumDialog.class);
		// The Add album button stays disabled while the dialog is open, and the last line checks
		// it is enabled again after the dialog closes.
		assertFalse(button("Add album").isEnabled());
		// All field changes run in one call on the event thread, so the dialog's Swing state is
		// touched only there.
		onEdt(() -> {
			List<EntryField> fields = findAll(EntryField.class, f -> SwingUtilities.isDescendingFrom(f, dialog));
			List<WheelComboBox> boxes = findAll(WheelComboBox.class, b -> SwingUtilities.isDescendingFrom(b, dialog));
			fields.get(0).setText(values[0]);
			// category, then the display fields topic place town region country taken by
			boxes.get(0).setSelectedItem(values[1]);
			boxes.get(1).setSelectedItem(values[2]);
			// Box 6 is taken by: box 0 is the category, and boxes 1 to 5 are the five display
			// fields before it.
			boxes.get(6).setSelectedItem(values[3]);
			// Year is a plain JTextField, not an EntryField, so it is found by its tool tip within
			// the dialog.
			findAll(JTextField.class, f -> "Year".equals(f.getToolTipText())
					&& SwingUtilities.isDescendingFrom(f, dialog)).get(0).setText(values[4]);
			fields.get(2).setText(values[5]);
			// The aspect and order boxes are found by their first item across all showing windows;
			// "" skips the box, so its default stays.
			if (!values[6].isEmpty()) {
				findAll(WheelComboBox.class, b -> "Any".equals(b.getItemAt(0))).get(0).setSelectedItem(values[6]);
			}
			if (!values[7].isEmpty()) {
				findAll(WheelComboBox.class, b -> "By date".equals(b.getItemAt(0))).get(0).setSelectedItem(values[7]);
			}
			return null;
		});
		// The OK click is only queued, so closed() is what waits until the dialog has really gone.
		click(dialog, "OK");
		closed(AlbumDialog.class);
		assertTrue(button("Add album").isEnabled());
	}

	@Test
	void preferencesOkSavesAndAppliesCancelAndResetUndo() throws Exception {
		click("Set preferences");
		PrefDialog dialog = window(PrefDialog.class);
		WheelComboBox size = fontSize();
		onEdt(() -> { size.setSelectedItem("18"); return null; });
		// The header color button opens a JColorChooser in its own dialog. Its OK must be pressed
		// in that dialog, found as the chooser's window ancestor, before PrefDialog's OK.
		click(dialog, "Header background color");
		JColorChooser chooser = find(JColorChooser.class, c -> true);
		JDialog chooserDialog = (JDialog) SwingUtilities.getWindowAncestor(chooser);
		onEdt(() -> { chooser.setColor(new Color(10, 120, 30)); return null; });
		click(chooserDialog, "OK");
		click(dialog, "OK");
		closed(PrefDialog.class);

		// After OK, both values are in pref.dat and are already applied: the albums bar takes the
		// header color, and the annotation's file-name label takes the font.
		assertEquals(18, saved().menuFont().getSize());
		assertEquals(new Color(10, 120, 30), saved().headerBackColor());
		assertEquals(new Color(10, 120, 30), AlbumsBar.singleton().getBackground());
		JLabel fileName = find(JLabel.class, l -> SwingUtilities.isDescendingFrom(l, PictureAnnotation.singleton())
				&& l.getText() != null && l.getText().contains(".jpg"));
		assertEquals(18, fileName.getFont().getSize(), "the window takes the new font");
		assertTrue(button("Set preferences").isEnabled());

		click("Set preferences");
		dialog = window(PrefDialog.class);
		// Reopening the dialog shows the saved size 18.
		assertEquals("18", fontSize().getSelectedItem());
		click(dialog, "Reset defaults");
		click(dialog, "Cancel");
		closed(PrefDialog.class);
		// Reset defaults followed by Cancel leaves the singleton's font at 18.
		assertEquals(18, ProgPreferences.singleton().menuFont().getSize(), "cancel undoes the reset");

		// extractMaxSize is changed directly on the singleton, outside the dialog, so the test can
		// show that Reset plus OK restores it to a fresh ProgPreferences' value too.
		ProgPreferences.singleton().setExtractMaxSize(800);
		click("Set preferences");
		dialog = window(PrefDialog.class);
		click(dialog, "Reset defaults");
		click(dialog, "OK");
		closed(PrefDialog.class);
		assertEquals(12, saved().menuFont().getSize(), "the offered size nearest the default 13");
		assertEquals(new ProgPreferences().extractMaxSize(), saved().extractMaxSize());
		assertEquals(new ProgPreferences().headerBackColor(), saved().headerBackColor());
	}

	@Test
	void addAlbumListsAndShowsItsPhotosAndCategoryFilters() throws Exception {
		// An album of category People, with a taken-by name and the year 1941; topic, EXIF, aspect
		// and order stay as the dialog offers them.
		addAlbum("Delano 1941", "People", "", "Jack Delano", "1941", "", "", "");
		// The expected text is built from the database's own counts at each poll, so it holds
		// however many albums earlier tests added.
		waitFor("albums counted", () -> infoLabel().contains(
				Database.singleton().numQueries() + " albums and " + Database.singleton().numPics() + " photos"));
		doubleClick(albums(), "Delano 1941", 0);
		waitAlbumShown();
		assertEquals(List.of("1a33894u.jpg"), onEdt(() -> List.of(ThumbnailPanel.singleton().firstThumb().id())));
		assertEquals(1, thumbs());

		// Choosing People in the category box leaves only this album listed, and "*" lists every
		// stored query again.
		onEdt(() -> { CategorySelectionBox.singleton().setSelectedItem("People"); return null; });
		assertEquals(1, onEdt(() -> albums().numItems()));
		assertEquals("Delano 1941", albums().firstItemLabel());
		onEdt(() -> { CategorySelectionBox.singleton().setSelectedItem("*"); return null; });
		assertEquals(Database.singleton().numQueries(), onEdt(() -> albums().numItems()));

		// the user's own JPEGs: at least 400 pixels wide (EXIF) and landscape, fewest pixels first
		Photos.albumOf("Mine", "a.jpg=640x480", "b.jpg=300x900", "c.jpg=400x400", "d.jpg=800x500");
		// Worked through the four photos. a 640x480 passes (width 640 >= 400, landscape). b
		// 300x900 fails width and aspect. c 400x400 is square, so it is left out. d 800x500
		// passes. That gives 2 thumbnails, with a (307200 pixels) before d (400000 pixels).
		addAlbum("Wide", "*", "Mine", "", "", "Image Width=400", "Landscape", "By pixels");
		doubleClick(albums(), "Wide", 0);
		waitAlbumShown();
		assertEquals(2, thumbs());
		assertEquals("a.jpg", onEdt(() -> ThumbnailPanel.singleton().firstThumb().id()), "by pixels, not as added");
	}

	@Test
	void analyzeBuildsOrphansAlbumAndHelpOpens() throws Exception {
		// The first photo of Sample Album gets a country and is stored. The test then expects it
		// to be the only photo in the Orphans album.
		PicInfo pic = Database.singleton().selectPicInfos(Database.singleton().query("Sample Album", true)).first();
		pic.comboField("country").setValue("Mexico");
		Database.singleton().putPic(pic, true);

		click("Analyze for orphan photos");
		// Waits both for the panel to list as many albums as the database holds and for the
		// Orphans query to exist.
		waitFor("Orphans album", () -> albums().numItems() == Database.singleton().numQueries()
				&& Database.singleton().query("Orphans", false) != null);
		waitAlbumShown();
		assertEquals(1, thumbs());
		assertEquals(pic.fileName(), ThumbnailPanel.singleton().firstThumb().id());

		click("Help");
		HelpWindow help = window(HelpWindow.class);
		javax.swing.AbstractButton helpButton = button(AlbumsBar.singleton(), "Help");
		// Help stays disabled while the help window is open.
		assertFalse(helpButton.isEnabled());
		// A WINDOW_CLOSING event is dispatched on the event thread to close the window as its
		// close box does, then the test polls until Help is enabled again.
		onEdt(() -> { help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING)); return null; });
		waitFor("help enabled again", () -> helpButton.isEnabled());
	}
}
