/*
 * Exercises BinnedDb on an albumsdb folder. Albums are put with ids from nextId, given by the
 * caller or left null, then found, removed and changed in place. Everything is then saved and
 * reopened, and the reopened store must hold the same albums and next id.
 */
package utilt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import files.FileInfo;
import garlelia.db.Query;

/** The id-keyed store under the photo and album databases (infosdb/, albumsdb/). */
public class BinnedDbTest {
	static Query album(Integer id, String name) {
		Query query = new Query(id);
		query.setName(name);
		return query;
	}

	@Test
	void storesFindsRemovesAndReopens() throws Exception {
		File dir = new File("albumsdb");
		dir.mkdirs();
		FileInfo.Local info = new FileInfo.Local(dir);
		BinnedDb db = new BinnedDb(info, 3);
		Query garden = album(db.nextId(), "Garden");
		assertTrue(db.put(garden, false));
		assertTrue(db.put(album(7, "Yard"), false));
		// After id 7 is stored, the next id is one above it: 8.
		assertEquals(8, db.nextId());
		// The put on existing id 7 returns false; the lower-case template below then still finds
		// one album through BinnedNameComparer.
		assertFalse(db.put(album(7, "Yard 2"), true));
		Query template = album(-1, "yard 2");
		assertEquals(1, db.find(template, new Query.BinnedNameComparer()).size());
		assertTrue(db.remove(garden, true));
		// The album is already gone, so a second remove returns false.
		assertFalse(db.remove(garden, false));
		db.put(album(null, "Lake"), true);
		// changed in place after the put: the next save still writes it
		((Query)db.obj(7)).setName("Orchard");
		db.save(false);

		// Reopening reads what save wrote: two albums, garden absent, 7 renamed, Lake at id 9 and
		// a next id of 10.
		BinnedDb reopened = BinnedDb.open(info, null);
		assertEquals(2, reopened.numObjs());
		assertNull(reopened.obj(garden.id()));
		assertEquals("Orchard", ((Query)reopened.obj(7)).name());
		assertEquals("Lake", ((Query)reopened.obj(9)).name());
		assertEquals(10, reopened.nextId());
		// The folder that filePath gives for id 9 exists on disk.
		assertTrue(new File(reopened.filePath(9, ".jpg").path()).getParentFile().isDirectory());
	}

	@Test
	void binnedFileNamesAreAllDigits() {
		assertTrue(BinnedDb.isBinnedFileName("123"));
		// Only digit names count; letters or the empty string fail.
		assertFalse(BinnedDb.isBinnedFileName("rose1") || BinnedDb.isBinnedFileName(""));
	}
}
