/*
 * Drives the FTP client wrapper against a real FTP server started on the local machine for each
 * test. The first test connects, makes folders, uploads a file and a folder tree, checks
 * existence, downloads, deletes and disconnects. The second restarts the server under a connected
 * client. Local files live under a fresh install folder, and the server is stopped in finally so
 * the fixed port is free for the next one.
 */
package files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import mlib.MLogger;
import testutil.Fixture;

public class ApacheFtpServerTest {

	/**
	 * Missing parent folders are made first, so nested paths such as survey/sub/r.txt can be
	 * written in one call.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/** The sequence a web-site upload and the installer's download make, against a real server. */
	@Test
	public void connectUploadDownloadDelete() throws Exception {
		File work = Fixture.freshInstall();
		File root = new File(work, "ftproot");
		File local = new File(work, "local");
		write(new File(local, "a.html"), "page");
		write(new File(local, "survey/q.txt"), "q");
		write(new File(local, "survey/sub/r.txt"), "r");
		// The FTP user's home is ftproot, so the remote path site/a.html lands at
		// ftproot/site/a.html, which the asserts read straight from disk.
		LocalFtp ftp = LocalFtp.start(root, "webuser", "pass1234x");
		try {
			ApacheFtpServer server = new ApacheFtpServer(new MLogger.Empty());
			server.setHoldCount(FtpServer.defaultHoldCount());
			server.setParms(new FtpServer.Parms(LocalFtp.HOST, "webuser", "pass1234x", ""));
			server.connect();
			assertTrue(server.isConnected());

			server.mkdir("site");
			// Calling mkdir on a folder that already exists must not throw.
			server.mkdir("site"); // already there: not an error
			server.uploadFile("site/a.html", new File(local, "a.html").getPath());
			assertEquals("page", Fixture.read(new File(root, "site/a.html")));
			// The survey tree holds q.txt and sub/r.txt, so the returned 2 counts every file
			// uploaded, including the nested one.
			assertEquals(2, server.uploadFolder("site/survey", new File(local, "survey").getPath()));
			assertEquals("r", Fixture.read(new File(root, "site/survey/sub/r.txt")));

			// fileExists returns null for a missing path; otherwise it returns an entry whose
			// isDir tells a folder from a file.
			assertNull(server.fileExists("site/b.html"));
			assertFalse(server.fileExists("site/a.html").isDir());
			assertTrue(server.fileExists("site/survey").isDir());

			File copy = new File(local, "copy.html");
			server.downloadFile("site/a.html", copy.getPath());
			assertEquals("page", Fixture.read(copy));

			server.deleteFile("site/a.html");
			assertNull(server.fileExists("site/a.html"));
			server.deleteFolder("site/survey");
			assertFalse(new File(root, "site/survey").exists());
			assertTrue(server.isConnected()); // held across the operations

			server.disconnect();
			assertFalse(server.isConnected());
		} finally {
			ftp.stop();
		}
	}

	/** A held connection the host has dropped (idle timeout) is made anew on the next operation. */
	@Test
	public void heldConnectionDroppedByHost() throws Exception {
		File root = new File(Fixture.freshInstall(), "ftproot");
		File file = new File(root, "a.txt");
		write(file, "a");
		LocalFtp ftp = LocalFtp.start(root, "webuser", "pw");
		ApacheFtpServer server = new ApacheFtpServer(new MLogger.Empty());
		server.setHoldCount(FtpServer.defaultHoldCount());
		server.setParms(new FtpServer.Parms(LocalFtp.HOST, "webuser", "pw", ""));
		server.connect();
		// Stopping and restarting the server drops the connection opened by connect, and the
		// client is not told.
		ftp.stop();
		ftp = LocalFtp.start(root, "webuser", "pw");
		try {
			// deleteFile must notice the dead connection, connect again and still delete; the
			// assert checks that the file is gone on disk.
			server.deleteFile("a.txt");
			assertFalse(file.exists());
		} finally {
			server.disconnect();
			ftp.stop();
		}
	}
}
