/*
 * Checks the first start in this JVM, and then a start while that one runs. The order annotations
 * are needed because test 2 relies on the program that test 1 left running. It also relies on the
 * record file and the active marker that this program created.
 */
package garlelia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import garlelia.albumgui.ThumbnailPanel;
import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.db.ProgInstallation;

import testutil.Fixture;

/** The photo manager's first start in this JVM, then a second start while it runs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainFirstStartTest {
	@Test
	@Order(1)
	void firstStartMakesRecordDatabaseAndShowsSampleAlbum() throws Exception {
		Main main = FirstStart.start();
		// The installation record lies under the fresh user.home.
		assertTrue(new File(Fixture.home(), ".bpm/ief17qtz.ovl").exists());
		// The record stores the working folder with a trailing separator.
		assertEquals(Fixture.work().getPath() + File.separator, ProgInstallation.singleton().dir());
		assertTrue(new File(Fixture.work(), "pref.dat").exists());
		assertEquals(10, Database.singleton().numPics());
		assertTrue(main.isShowing() && AlbumsPanel.singleton().isShowing());
		assertEquals("Sample Album", AlbumsPanel.singleton().firstAlbumName());
		assertEquals(10, ThumbnailPanel.singleton().numItems());
	}

	@Test
	@Order(2)
	void startWhileRunningEndsAndLeavesTheRunningOneAlone() throws Exception {
		// A second Main runs in another JVM for up to 60 s with no input. It prints that BPM is
		// already running, and the first run's record and active marker stay.
		String out = Fixture.runJava(60, null, Main.class.getName());
		assertTrue(out.contains("BPM already running"), out);
		assertTrue(new File(Fixture.home(), ".bpm/ief17qtz.ovl").exists());
		assertTrue(new File(Fixture.work(), "active").exists());
	}
}
