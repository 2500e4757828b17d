/*
 * Runs the console's other commands: open, combo rebuild, field rules, album format, field edit,
 * thumbnail and EXIF rebuild, file rename, album extract, database copy and version file. All run
 * on one console built once for the class. Commands that save are followed by "open", so the
 * checks read records reloaded from disk. Tests that break a file or change shared names put them
 * back, some in finally blocks.
 */
package cmdproc;

import static cmdproc.ConsoleSupport.report;
import static cmdproc.ConsoleSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import clp.Clp;
import files.FileInfo;
import files.Filesystem;
import garlelia.db.Database;
import garlelia.db.ExifTags;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.Main;
import testutil.Fixture;
import utilt.BinnedDb;

/**
 * The console's other commands on the sample album and the Garden album. Each test works on its
 * own photo or field, so the tests do not depend on their order.
 */
public class OtherCmdsTest {
	/**
	 * Shared by all tests, built once in start.
	 */
	static Clp clp;
	static File garden;

	/**
	 * A fresh folder for each test, removed after it.
	 */
	@TempDir
	Path temp;

	@BeforeAll
	static void start() throws Exception {
		clp = ConsoleSupport.start();
		garden = new File(Fixture.work(), "garden");
	}

	static PicInfo info(String name) {
		return ConsoleSupport.gardenInfo(name);
	}

	/**
	 * The combo field's value as text, read from the current database, which "open" replaces.
	 */
	static String field(String name, String field) {
		return info(name).comboField(field).value().toString();
	}

	@Test
	void open() throws Exception {
		Database before = Database.singleton();
		String out = run(clp, "open");
		// Thirteen photos are the ten of the sample album plus the three of Garden.
		assertTrue(out.contains("Db: Opened " + Fixture.work() + "/, 13 photos, 2 albums"), out);
		// "open" puts a new Database in place, so any Database held from before holds old records.
		assertNotSame(before, Database.singleton());
	}

	@Test
	void buildComboDbs() throws Exception {
		// With the camera list emptied, its items can only come from the rebuild.
		Database.singleton().comboDb("camera").clear(null);
		String out = run(clp, "build combodbs");
		assertTrue(out.contains("Database: camera.cdb: 4 items (max 50)"), out);
		List<String> cameras = Database.singleton().comboDb("camera").items();
		assertTrue(cameras.contains(field("rose1.jpg", "camera")), cameras.toString());
		assertTrue(Database.singleton().comboDb("category").items().contains("Nature"));
		assertTrue(Fixture.read(new File(Fixture.work(), "selections/camera.cdb"))
				.contains(field("rose3.jpg", "camera")));
	}

	@Test
	void checkFieldRules() throws Exception {
		File rules = new File(Fixture.work(), "rules.txt");
		String shipped = Fixture.read(rules);
		// The shipped rules plus one that the three Garden photos break, since their topic is
		// garden and they have no such country.
		Files.write(rules.toPath(), (shipped + "\ntopic:garden > country:france,italy\n").getBytes());
		String out = run(clp, "check field rules save");
		assertTrue(out.contains("Rule: topic:garden > country:france,italy\n> 3 rule violations"), out);
		// With "save", each photo that breaks a rule gets "+rule" at the end of its identifier.
		assertTrue(field("rose1.jpg", "identifier").endsWith("+rule"));
		// The shipped rules come back so later tests and runs see them.
		Files.write(rules.toPath(), shipped.getBytes());
		out = run(clp, "check field rules");
		assertTrue(out.contains("Rule: topic:fsa-owi samples > country:u.s.a.\n> 0 rule violations"), out);
		assertFalse(field("rose1.jpg", "identifier").contains("+rule"));
	}

	@Test
	void setAlbumFormat() throws Exception {
		run(clp, "set album:Garden format:000");
		// Format 000 numbers the photos in three digits, so the third photo gets 003.
		assertEquals("003", field("rose3.jpg", "identifier"));
		run(clp, "set album:Garden format:000 clear", "open");
		assertEquals("", field("rose3.jpg", "identifier"));
	}

	@Test
	void editPicInfos() throws Exception {
		// No source value holds "Shop" yet, so nothing is edited.
		String out = run(clp, "edit picinfos album:Garden field:source from:Shop to:\"Garden centre\"");
		assertTrue(out.contains("Edited 0 values in 0 albums"), out);
		info("rose1.jpg").comboField("source").setValue("Flower Shop");
		// Options may come in any order; only the matched part changes, so "Flower Shop" becomes
		// "Flower Nursery".
		out = run(clp, "edit picinfos to:Nursery from:Shop field:source album:Garden", "open");
		assertTrue(out.contains("Edited 1 values in 1 albums"), out);
		assertEquals("Flower Nursery", field("rose1.jpg", "source"));
	}

	@Test
	void rebuildThumbnails() throws Exception {
		File rose1 = new File(garden, "rose1.jpg");
		File thumb = new File(Database.singleton().infosDb()
				.filePath(info("rose1.jpg").thumbObjNum(), ".jpg").path());
		// The thumbnail is made a minute older than its photo, so it counts as out of date.
		assertTrue(thumb.setLastModified(rose1.lastModified() - 60000));
		String out = run(clp, "rebuild thumbnails");
		assertTrue(out.contains("Would rebuild thumbnail: " + rose1.getPath()), out);
		out = run(clp, "rebuild thumbnails save");
		assertTrue(out.contains("Built thumbnail for " + rose1.getPath()), out);
		assertTrue(thumb.lastModified() >= rose1.lastModified());
		// A thumbnail that was just rebuilt is no longer listed.
		assertFalse(run(clp, "rebuild thumbnails").contains(rose1.getPath()));
	}

	@Test
	void rebuildExif() throws Exception {
		String rose3 = garden.getPath() + "/rose3.jpg";
		String out = run(clp, "rebuild exif");
		assertTrue(out.contains("Would rebuild " + rose3), out);
		assertTrue(ExifTags.read(info("rose3.jpg"), true).getTag("Unknown tag (0x84e0)") == null);
		out = run(clp, "rebuild exif save");
		assertTrue(out.contains("Rebuilt " + rose3), out);
		assertTrue(report("rebuild-exif-report").contains("Rebuilt " + rose3));
		// The record read back from the file fills a new photo's fields, as adding it again does.
		PicInfo again = new Query().buildPicInfos(Arrays.asList(rose3)).iterator().next();
		assertEquals("Garden", again.comboField("topic").value().toString());
		assertEquals("Model 3", again.comboField("camera").value().toString());
		assertEquals(2021, again.year());
	}

	@Test
	void renamePhotoFile() throws Exception {
		// Old and new names are given without the extension; the record moves with the file and
		// keeps its fields.
		String out = run(clp, "rename photofile oldname:rose2 newname:tulip2", "open");
		assertTrue(out.contains("Renamed file rose2.jpg to tulip2.jpg"), out);
		assertFalse(new File(garden, "rose2.jpg").exists());
		assertTrue(new File(garden, "tulip2.jpg").exists());
		assertEquals("Model 2", field("tulip2.jpg", "camera"));
	}

	@Test
	void renamePhotoFileOfManyPhotosKeepsEveryRecord() throws Exception {
		// all ten sample photos hold 1a3 in their names; a sidecar without a record lies beside them
		File samples = new File(Fixture.work(), "samples");
		File sidecar = new File(samples, "1a3.txt");
		Files.writeString(sidecar.toPath(), "notes");
		String out = run(clp, "rename photofile oldname:1a3 newname:lc-1a3", "open");
		assertFalse(out.contains("not found"), out);
		// The sidecar was renamed too even though it has no record, and deleting it here keeps the
		// folder as it was.
		assertTrue(new File(samples, "lc-1a3.txt").delete());
		List<String> renamed = Database.singleton().picInfosByPathname().keySet().stream()
				.filter(path -> path.contains("/lc-1a3") && new File(path).isFile()).toList();
		assertEquals(10, renamed.size(), Database.singleton().picInfosByPathname().keySet().toString());
		// The old names are restored for other tests, which use the sample photos' file names.
		run(clp, "rename photofile oldname:lc-1a3 newname:1a3", "open");
	}

	@Test
	void extractAlbum() throws Exception {
		// The longer side is scaled to 100, so a 240 by 160 photo comes out 100 wide; with
		// renaming on, the files are numbered bpm0001.jpg and up.
		ProgPreferences.singleton().setExtractMaxSize(100);
		ProgPreferences.singleton().setExtractRename("Yes");
		File folder = temp.resolve("extracted").toFile();
		String out = run(clp, "extract album:Garden folder:" + folder);
		assertTrue(out.contains("Extracted album (3 photos)"), out);
		for (String name : new String[] {"bpm0001.jpg", "bpm0002.jpg", "bpm0003.jpg"}) {
			BufferedImage image = ImageIO.read(new File(folder, name));
			assertEquals(100, Math.max(image.getWidth(), image.getHeight()), name);
		}
		// a photo that cannot be read is reported, and the others are extracted still
		File rose = new File(garden, "rose1.jpg");
		byte[] jpeg = Files.readAllBytes(rose.toPath());
		// Three bytes are no JPEG, so this photo cannot be read; its bytes are put back in the
		// finally block.
		Files.write(rose.toPath(), new byte[] {1, 2, 3});
		try {
			out = run(clp, "extract album:Garden folder:" + temp.resolve("again"));
		} finally {
			Files.write(rose.toPath(), jpeg);
		}
		// The second photo is still written as bpm0002.jpg after the first one fails.
		assertTrue(out.contains("Extracted album") && new File(temp.toFile(), "again/bpm0002.jpg").isFile(), out);
	}

	@Test
	void copyDb() throws Exception {
		File copy = temp.resolve("copy").toFile();
		// With "delete", the photos are moved into the copy, and the record of each of the 13
		// photos is pointed at its new place.
		String out = run(clp, "copy db from:" + Fixture.work() + " to:" + copy + " delete");
		assertTrue(out.contains("Reset 13 photo links"), out);
		assertTrue(new File(copy, "pictures/garden/rose1.jpg").isFile());
		assertTrue(new File(copy, "pictures/samples/1a33853u.jpg").isFile());
		BinnedDb infos = BinnedDb.open(new FileInfo.Local(new Filesystem.Local(copy.getPath(), false),
				"infosdb"), null);
		// Every record stored in the copy must name a file under the copy's pictures folder that
		// exists.
		for (BinnedDb.Binnable obj : infos.retrieveAll()) {
			String path = ((PicInfo)obj).picPathname();
			assertTrue(path.startsWith(copy + "/pictures/") && new File(path).isFile(), path);
		}
	}

	@Test
	void writeVersionFile() throws Exception {
		String out = run(clp, "write versionfile:14-Jan-2026");
		assertTrue(out.contains("Wrote version file: 14-Jan-2026"), out);
		// The photo manager reads the file from its web site to tell of a newer version.
		String site = new File(Fixture.work(), "version.dat").getParentFile().toURI().toString();
		// The work folder stands for the web site; a version date the same as the file's is not
		// newer, and a later date is.
		assertFalse(Main.singleton().newVersionAvail(site, "14-Jan-2026"));
		assertTrue(Main.singleton().newVersionAvail(site, "01-Feb-2026"));
	}
}
