/*
 * Runs the uninstaller main twice in one fresh working folder. First there is no installation
 * record, so it only reports that none exists. Then a copy of the installation tree is made in a
 * subfolder and a record pointing at it is written, so the second run removes both that folder and
 * the .bpm folder.
 */
package misc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import garlelia.db.ProgInstallation;
import testutil.Fixture;
import testutil.Output;

/** The uninstaller, without and with a photo manager installation. */
public class UninstallerTest {
	@Test
	void removesTheInstallationOrSaysThereIsNone() throws Exception {
		Fixture.freshInstall();
		String out = Output.of(() -> Uninstaller.main(new String[0]));
		assertTrue(out.contains("BPM is not installed"), out);

		File dir = new File(Fixture.work(), "bpm");
		Fixture.copyTree(new File(System.getProperty("install.src")), dir);
		// The record is created, pointed at the copied tree and written before the second run,
		// which finds the tree through it.
		ProgInstallation.create();
		ProgInstallation.singleton().setDir(dir.getPath());
		ProgInstallation.singleton().write();
		out = Output.of(() -> Uninstaller.main(new String[0]));
		assertTrue(out.contains("Program removed"), out);
		assertFalse(dir.exists());
		// The .bpm folder lies under Fixture.home(), which freshInstall made user.home.
		assertFalse(new File(Fixture.home(), ".bpm").exists());
	}
}
