package garlelia.albumgui;

import static garlelia.gui.WindowDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.gui.Photos;

import popup.PopupPanel;

/**
 * Printing through Java's PrinterJob to the default printer, a CUPS PDF printer (see the README):
 * each printed photo becomes a PDF file in ~/PDF of the user running the test.
 */
class ImagePrinterTest {
	private static final File PDFS = new File(System.getenv("HOME"), "PDF");

	@BeforeAll
	static void start() throws Exception {
		garlelia.gui.WindowDriver.start();
	}

	/**
	 * Counts the files in ~/PDF. It is 0 when the folder does not exist, because list() then
	 * returns null.
	 */
	private static int pdfs() {
		String[] names = PDFS.list();
		return names == null ? 0 : names.length;
	}

	@Test
	void printPhotoAndAlbum() throws Exception {
		// Counts are taken relative to this one, because the folder keeps PDFs from earlier runs.
		int before = pdfs();
		popup(ThumbnailPanel.singleton(), "1943", 0, "Print");
		JDialog print = dialog("Print");
		click(print, "Print");
		waitStatus("Printed 1 of 1 photos");
		waitFor("one PDF", () -> pdfs() == before + 1);

		popup(ThumbnailPanel.singleton(), "1943", 0, "Print");
		click(dialog("Print"), "Cancel");
		// Cancel shows nothing to wait for, so a fixed pause gives a print job time to appear if
		// one were made.
		Thread.sleep(1500);
		assertEquals(before + 1, pdfs(), "nothing printed after Cancel");

		Photos.albumOf("Mine", "a.jpg=640x480", "b.jpg=300x900");
		PopupPanel albums = findAll(PopupPanel.class, p -> p.getParent() == AlbumsPanel.singleton()).get(0);
		popup(albums, "Mine", 0, "Print");
		click(dialog("Print"), "Print");
		waitStatus("Printed 2 of 2 photos");
		// One PDF per photo: the two-photo album adds 2 to the earlier 1.
		waitFor("two more PDFs", () -> pdfs() == before + 3);
	}
}
