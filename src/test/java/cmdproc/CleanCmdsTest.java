/*
 * Covers the clean picinfos, pics, fileinfos and comboboxes commands on one console built once for
 * the class. Each test first breaks a file or a record. It runs the command without "save" to see
 * what would change and that nothing did, then with "save" to apply it and to check its report.
 * Where a saved change touches the database, "open" follows so that the checks read the reloaded
 * records.
 */
package cmdproc;

import static cmdproc.ConsoleSupport.report;
import static cmdproc.ConsoleSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import clp.Clp;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import testutil.Fixture;

/**
 * The console's "clean ..." commands. Each test leaves the database consistent with the disk,
 * so the tests do not depend on their order.
 */
public class CleanCmdsTest {
	/**
	 * Shared by all tests; built once in start, so every test works on the same database and
	 * folders.
	 */
	static Clp clp;
	static File garden;

	@BeforeAll
	static void start() throws Exception {
		clp = ConsoleSupport.start();
		garden = new File(Fixture.work(), "garden");
	}

	static PicInfo info(String name) {
		return ConsoleSupport.gardenInfo(name);
	}

	@Test
	void cleanPicInfos() throws Exception {
		File rose3 = new File(garden, "rose3.jpg");
		// The file is gone but its record stays, which is the case clean picinfos looks for.
		assertTrue(rose3.delete());
		String out = run(clp, "clean picinfos");
		assertTrue(out.contains("Would delete PicInfo for " + rose3.getPath() + "\n> Found 1 to clean"), out);
		// Without "save" the record must survive.
		assertTrue(info("rose3.jpg") != null);
		// "open" reloads the database, so info reads the saved state rather than the records held
		// before.
		out = run(clp, "clean picinfos save", "open");
		assertTrue(out.contains("Deleted " + rose3.getPath()), out);
		assertNull(info("rose3.jpg"));
		assertTrue(report("clean-picinfos-report").contains("Deleted " + rose3.getPath()));
	}

	@Test
	void cleanPics() throws Exception {
		File stray = new File(garden, "stray.jpg");
		// A photo on disk that no record points to.
		Files.copy(new File(garden, "rose1.jpg").toPath(), stray.toPath());
		String out = run(clp, "clean pics");
		assertTrue(out.contains("would be deleted:\n> " + stray.getPath() + "\n> 1 files"), out);
		assertTrue(stray.exists());
		out = run(clp, "clean pics save");
		assertTrue(out.contains("Files deleted:\n> " + stray.getPath()), out);
		assertFalse(stray.exists());
		// The copy's source has a record, so it must not be deleted.
		assertTrue(new File(garden, "rose1.jpg").exists());
		assertTrue(report("clean-pictures-report").contains(stray.getPath()));
		// a folder of photos that is gone is reported, and the other folders are still listed
		File samples = new File(Fixture.work(), "samples");
		File away = new File(Fixture.work(), "samples-away");
		// The folder is moved away to make listing fail, and it is moved back in the finally block
		// so later tests still find the sample photos.
		assertTrue(samples.renameTo(away));
		try {
			out = run(clp, "clean pics");
		} finally {
			away.renameTo(samples);
		}
		// The stray file was deleted above, so no folder that can still be listed yields a file to
		// delete.
		assertTrue(out.contains("Unable to list " + samples.getPath()) && out.contains("0 files"), out);
	}

	@Test
	void cleanFileInfos() throws Exception {
		// rose2 is replaced by a larger photo: its stored size no longer holds.
		File rose2 = new File(garden, "rose2.jpg");
		// 320 by 200 replaces a stored size of 240 by 160.
		File bigger = ConsoleSupport.makeJpeg(new File(Fixture.work(), "bigger"), 320, 200);
		Files.copy(bigger.toPath(), rose2.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String out = run(clp, "clean fileinfos");
		assertTrue(out.contains("Would update ImageFileInfo for " + rose2.getPath()), out);
		assertTrue(out.contains("Would update 1 ImageFileInfos"), out);
		// The dry run leaves the stored width at its old 240.
		assertEquals(240, info("rose2.jpg").getFileInfo().getNumCols());
		out = run(clp, "clean fileinfos save", "open");
		assertTrue(out.contains("Updated 1 ImageFileInfos"), out);
		assertEquals(320, info("rose2.jpg").getFileInfo().getNumCols());
		assertEquals(200, info("rose2.jpg").getFileInfo().getNumRows());
		assertTrue(report("clean-fileinfos-report").contains("Updating ImageFileInfo for " + rose2.getPath()));
	}

	@Test
	void cleanComboBoxes() throws Exception {
		PicInfo rose1 = info("rose1.jpg");
		// A messy value, to be tidied by the command: "*wide!" must come out as "Wide".
		rose1.comboField("lens").setValue("*wide!");
		String out = run(clp, "clean comboboxes");
		assertTrue(out.contains("category has "), out);
		// No "open" here: the check reads the same in-memory record that was edited above.
		assertEquals("Wide", rose1.comboField("lens").value().toString());
		assertTrue(Database.singleton().comboDb("lens").items().contains("Wide"));
		assertTrue(Database.singleton().comboDb("category").items().contains("Nature"));
		assertTrue(report("clean-comboboxes-report").contains("lens has 2 values"));
	}
}
