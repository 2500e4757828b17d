/*
 * Checks the extdb start argument. A first start in its own JVM builds a database. Its four data
 * folders are then copied to an ext folder, and the sample photos are moved under a pics folder.
 * Main then starts in this JVM on that copy, and the test checks that every photo path resolves
 * under pics, before and after a save.
 */
package garlelia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;

import testutil.Fixture;

import utilt.BinnedDb;

/** A start with extdb: another database, whose photos lie in another folder. */
class MainExtDbTest {
	@Test
	void extdbOpensAnotherDatabaseWithPhotosInAnotherFolder() throws Exception {
		File work = Fixture.freshInstall();
		// A first start in a separate JVM, run until its log reports the ten sample photos.
		MainRun.runUntil(MainRun.logHas("Found 10 photos"), new String[0]);
		File ext = new File(work, "ext");
		for (String dir : new String[] {"albumsdb", "infosdb", "selections", "websites"}) {
			Fixture.copyTree(new File(work, dir), new File(ext, dir));
		}
		// the photos folder takes the place of the first two levels of the photos' paths
		Path rest = work.toPath().subpath(2, work.toPath().getNameCount()).resolve("samples");
		File pics = new File(work, "pics");
		Fixture.copyTree(new File(work, "samples"), pics.toPath().resolve(rest).toFile());
		// With samples deleted, the photos can only be found through the pics folder.
		Fixture.deleteTree(new File(work, "samples"));

		Main.main(new String[] {"extdb-" + ext + "," + pics});
		// Waits up to 30 s without failing on timeout; the asserts that follow report any failure.
		long end = System.currentTimeMillis() + 30000;
		while (!Main.singleton().isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		Fixture.settle(200);
		assertTrue(Database.singleton().toString().startsWith(ext + "/"), Database.singleton().toString());
		assertEquals("Sample Album", AlbumsPanel.singleton().firstAlbumName());
		assertEquals(10, Database.singleton().numPics());
		for (BinnedDb.Binnable obj : Database.singleton().infosDb().retrieveAll()) {
			File photo = new File(((PicInfo) obj).picPathname());
			assertTrue(photo.isFile() && photo.getCanonicalPath().startsWith(pics.getCanonicalPath()), photo.getPath());
		}
		Database.singleton().save(); // the photos are still found after a save in the session
		for (BinnedDb.Binnable obj : Database.singleton().infosDb().retrieveAll()) {
			assertTrue(new File(((PicInfo) obj).picPathname()).isFile(), ((PicInfo) obj).picPathname());
		}
	}
}
