/*
 * Checks the installation demo main before and after a record is written: a fresh install prints a
 * default record ending in ",false,0", then setting a directory, calling incCounter once and
 * writing makes it print that directory and a count of 1.
 */
package minstall;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import testutil.Fixture;
import testutil.Output;

public class InstallationTest {
	@Test
	public void mainPrintsTheRecordOrTheDefault() throws Exception {
		Fixture.freshInstall();
		String out = Output.of(() -> Installation.main(new String[0]));
		assertTrue(out.startsWith("Installation: ") && out.trim().endsWith(",false,0"), out);

		Installation install = Installation.singleton();
		install.setDir(new File("viewer").getAbsolutePath());
		install.incCounter();
		install.write(".bpv", "a52gg8lpk.ins");
		out = Output.of(() -> Installation.main(new String[0]));
		// The printed directory carries a trailing separator before the ",false,1" fields.
		assertTrue(out.contains(new File("viewer").getAbsolutePath() + File.separator + ",false,1"), out);
	}
}
