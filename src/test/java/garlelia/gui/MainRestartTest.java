/*
 * Covers starts after a first one. BeforeAll makes the installation once in its own JVM, and each
 * test then runs Main or the command console in a fresh JVM in the same working folder. The tests
 * share that folder, so the record's counter, log.txt and version.dat carry over between runs. The
 * version check is served by a local HttpServer that the child JVM reaches through a hosts file.
 */
package garlelia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import garlelia.db.ProgInstallation;

import testutil.Fixture;

/** Later starts of the photo manager, each in its own JVM, after a first start made the installation. */
class MainRestartTest {
	private static final String HOST = "www.ridgeview-software.example"; // Main.WEBSITEURL's host

	@BeforeAll
	static void firstStart() throws Exception {
		Fixture.freshInstall();
		MainRun.runUntil(MainRun.logHas("Found 10 photos"), new String[0]);
	}

	/**
	 * Reads the installation record from disk, so it shows what the ended JVM wrote.
	 */
	private static int counter() {
		return ProgInstallation.read().counter();
	}

	@Test
	void secondStartOpensTheDatabase() throws Exception {
		String log = MainRun.runUntil(MainRun.logHas("Found 1 albums"), new String[0]);
		assertTrue(log.contains("Db: Opened " + Fixture.work() + "/, 10 photos, 1 albums"), log);
		assertFalse(log.contains("Doing installation"), log);
	}

	@Test
	void closingWritesRecordRemovesMarkerAndLogs() throws Exception {
		// Each run that ends normally raises the counter by one, removes the active marker and
		// ends its log with the database shutdown.
		int before = counter();
		String log = MainRun.runUntil(MainRun.logHas("Found 1 albums"), new String[0]);
		assertEquals(before + 1, counter());
		assertFalse(new File(Fixture.work(), "active").exists());
		assertTrue(log.trim().endsWith("Db: Shutdown"), log);
	}

	@Test
	void invalidArgumentsKeepTheRecord() throws Exception {
		// The condition never holds, so the run lasts until Main ends by itself. The extdb
		// argument has no comma and no photos folder, and the test expects it to be rejected with
		// the record file still in place.
		String log = MainRun.runUntil(() -> false, new String[0], "extdb-" + Fixture.work());
		assertTrue(log.contains("invalid startup arguments"), log);
		assertTrue(new File(System.getProperty("user.home"), ProgInstallation.REGISTERFILEPATH).isFile(),
				"the installation record is kept");
	}

	@Test
	void laterStartChecksTheSiteForANewVersion() throws Exception {
		File hosts = new File(Fixture.work(), "hosts");
		// The jdk.net.hosts.file property makes the child JVM resolve the site's host to the local
		// machine, where the server below listens on port 80.
		Files.write(hosts.toPath(), ("127.0.0.1 " + HOST + "\n").getBytes());
		String[] jvmArgs = {"-Djdk.net.hosts.file=" + hosts};
		String update = "A new version of BPM is available";
		AtomicInteger served = new AtomicInteger();
		AtomicLong servedAt = new AtomicLong();
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		// Serves the working folder's version.dat as written by the console at that moment, and
		// records when and how many times it was served.
		server.createContext("/bpm/version.dat", exchange -> {
			byte[] data = Files.readAllBytes(new File(Fixture.work(), "version.dat").toPath());
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
			servedAt.set(System.currentTimeMillis());
			served.incrementAndGet();
		});
		server.start();
		try {
			// The console writes a version file, and the next start logs the update message.
			Fixture.runJava(60, "write versionfile:01-Feb-2026\n$end\n", "cmdproc.ClpConsole");
			assertTrue(MainRun.runUntil(MainRun.logHas(update), jvmArgs).contains(update));
			// After a second write with another date, the wait ends once the file has been served
			// twice in all and a second has passed. By then any message would have been logged,
			// and the test expects none.
			Fixture.runJava(60, "write versionfile:14-Jan-2026\n$end\n", "cmdproc.ClpConsole");
			// the same date: once served, a second for a message to show
			String log = MainRun.runUntil(
					() -> served.get() == 2 && System.currentTimeMillis() - servedAt.get() > 1000, jvmArgs);
			assertEquals(2, served.get());
			assertFalse(log.contains(update), log);
		} finally {
			server.stop(0);
		}
		// With the server stopped, reading the version file fails and is logged, and no update
		// message appears.
		String log = MainRun.runUntil(MainRun.logHas("Unable to read version file"), jvmArgs);
		assertTrue(log.contains("Unable to read version file"), log);
		assertFalse(log.contains(update), log);
	}

	@Test
	void consoleListsAlbumsAndEnds() throws Exception {
		// The console's list command prints each album with its photo count; "$end" ends it, and
		// the database is shut down.
		String out = Fixture.runJava(60, "list albums\n$end\n", "cmdproc.ClpConsole");
		assertTrue(out.contains("Sample Album,10:"), out);
		assertTrue(out.contains("Db: Shutdown"), out);
	}
}
