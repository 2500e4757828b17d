/*
 * Runs the main methods of PicInfo and ProgInstallation and checks what they print. Standard
 * output is captured in memory while each main runs.
 */
package garlelia.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import testutil.Fixture;

/** The driver mains of PicInfo and ProgInstallation. */
class DriverMainsTest {
	/**
	 * Restores System.out in finally even if main throws. Removing "\r" lets the asserts use "\n"
	 * on any platform.
	 */
	private static String output(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString().replace("\r", "");
	}

	@Test
	void picInfoMainPrintsRecordXmlAndCompareValues() {
		String out = output(() -> PicInfo.main(new String[0]));
		assertTrue(out.startsWith("[\t<picture>\n, \t</picture>\n]\n"), out);
		assertTrue(out.contains("compare:\nabc\nabc\ndef#abc\n"), out);
	}

	@Test
	void progInstallationMainPrintsTheRecord() throws Exception {
		// A fresh installation's record gets its counter raised once and is written.
		// ProgInstallation.main then reads it back from disk, so the printed line ends with the
		// working folder plus "/", false and a counter of 1.
		Fixture.freshInstall();
		ProgInstallation.create();
		ProgInstallation install = ProgInstallation.singleton();
		install.incCounter();
		install.write();
		String out = output(() -> ProgInstallation.main(new String[0]));
		assertEquals(install.toString() + "\n", out);
		assertTrue(out.contains("," + Fixture.work() + "/,false,1"), out);
	}
}
