/*
 * Runs the viewer's installer in a JVM of its own against an FTP server on this machine. It checks
 * that the installer writes its installation record, replaces the viewer jar and removes its
 * download files, and leaves the existing preferences untouched.
 */
package bpv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;

import files.FtpServer;
import files.LocalFtp;
import minstall.Installation;
import testutil.Fixture;

/** The viewer's installer, downloading from an FTP server on this machine. */
public class InstallerTest {
	@Test
	void installsTheLatestViewerKeepingThePreferences() throws Exception {
		Fixture.freshInstall();
		File work = Fixture.work();
		Files.write(new File(work, "pref.ini").toPath(), "[bpv]\nfont=20\n".getBytes());
		// This is not a jar, so opening bpv.jar as a JarFile below only works if the installer
		// replaced it.
		Files.write(new File(work, "bpv.jar").toPath(), "old".getBytes());
		FtpServer.Parms parms = FtpServer.Parms.instrParms();
		File root = new File(work, "ftp");
		// The zip is put where the installer looks on the server: the instructions' folder, then
		// bpv, below the FTP root.
		File dir = new File(root, parms.folder() + "/bpv");
		dir.mkdirs();
		BpvSupport.viewerZip(new File(dir, "bpv-latest.zip"));

		File record = new File(Fixture.home(), ".bpv/a52gg8lpk.ins");
		File zip = new File(work, "bpv-latest.zip");
		LocalFtp ftp = LocalFtp.start(root, parms.userName(), parms.password());
		String out;
		try {
			// The hosts option makes the instructions' host name resolve to 127.0.0.1. The run
			// ends once the record exists and the downloaded zip has been removed.
			out = Fixture.runUntil(() -> record.exists() && !zip.exists(), 60, null,
					new String[] { BpvSupport.hostsOption(parms.hostName()) }, "bpv.Installer");
		} finally {
			ftp.stop();
		}
		assertTrue(Installation.read(".bpv", "a52gg8lpk.ins"), out);
		// The installation folder is stored with a trailing separator.
		assertEquals(work + File.separator, Installation.singleton().dir());
		try (JarFile jar = new JarFile(new File(work, "bpv.jar"))) {
			assertEquals("bpv.Main", jar.getManifest().getMainAttributes().getValue("Main-Class"));
		}
		assertFalse(new File(work, "bpv-latest.jar").exists());
		assertFalse(zip.exists());
		assertEquals("[bpv]\nfont=20\n", Fixture.read(new File(work, "pref.ini")));
	}
}
