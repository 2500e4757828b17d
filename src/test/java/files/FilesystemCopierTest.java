/*
 * Checks one-way copying between two local folders. A first pass, with the target built with
 * false, only logs what it would create or update. A second pass, with the target built with true,
 * copies files that are missing or older, keeps newer ones and skips names matching the wildcard
 * excludes. All file times are set explicitly, so the timestamp comparison has known inputs.
 */
package files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import mlib.MLogger;
import mlib.MWildcard;
import testutil.Fixture;

public class FilesystemCopierTest {

	/**
	 * The modification time is set after writing; otherwise the write would leave the current time
	 * on the file.
	 */
	private static File write(File file, String text, long time) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		file.setLastModified(time);
		return file;
	}

	/** As the database copy command calls it: new and out-of-date files copied, excludes not. */
	@Test
	public void copiesNewAndOutOfDateFiles() throws Exception {
		File work = Fixture.freshInstall();
		File from = new File(work, "from");
		File to = new File(work, "to");
		// Base time for every source file; the target copies below are offset from it to be older
		// or newer.
		long time = System.currentTimeMillis() - 3600000;
		write(new File(from, "new.db"), "new", time);
		write(new File(from, "sub/deep.db"), "deep", time);
		write(new File(from, "old.db"), "fresh", time);
		write(new File(from, "same.db"), "source", time);
		write(new File(from, "page.html"), "page", time);
		write(new File(from, "pict.jpg"), "thumb", time);
		// This copy is two minutes older than the source, well past the threshold, so old.db
		// counts as out of date.
		write(new File(to, "old.db"), "stale", time - 120000);
		write(new File(to, "same.db"), "target", time + 10000); // within the 30 s threshold
		LinkedList<MWildcard> excludes = new LinkedList<MWildcard>();
		// *.html excludes page.html, and *t.jpg excludes pict.jpg because its stem ends in t.
		excludes.add(new MWildcard("*.html"));
		excludes.add(new MWildcard("*t.jpg"));

		// a target that is not written to only gets a report
		MLogger.MString log = new MLogger.MString();
		new FilesystemCopier(new Filesystem.Local(from.getPath(), false),
				new Filesystem.Local(to.getPath(), false), log).copy(excludes, false, 0);
		assertFalse(new File(to, "new.db").exists());
		assertEquals("stale", Fixture.read(new File(to, "old.db")));
		assertTrue(log.string().contains("Would create " + new File(to, "new.db").getPath()), log.string());
		assertTrue(log.string().contains("Would update " + new File(to, "old.db").getPath()), log.string());
		// In the report-only pass no file is copied.
		assertTrue(log.string().contains("Copied 0 files"), log.string());

		log = new MLogger.MString();
		new FilesystemCopier(new Filesystem.Local(from.getPath(), false),
				new Filesystem.Local(to.getPath(), true), log).copy(excludes, false, 0);
		assertEquals("new", Fixture.read(new File(to, "new.db")));
		assertEquals("deep", Fixture.read(new File(to, "sub/deep.db")));
		// old.db now holds the source's content and the source's time, compared in whole seconds.
		assertEquals("fresh", Fixture.read(new File(to, "old.db")));
		assertEquals(time / 1000, new File(to, "old.db").lastModified() / 1000);
		// The target same.db is only 10 s newer, yet it is left untouched rather than overwritten.
		assertEquals("target", Fixture.read(new File(to, "same.db")));
		assertFalse(new File(to, "page.html").exists());
		assertFalse(new File(to, "pict.jpg").exists());
		// new.db, sub/deep.db and old.db make three; same.db and the two excluded files are not
		// counted.
		assertTrue(log.string().contains("Copied 3 files"), log.string());
	}
}
