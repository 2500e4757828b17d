/*
 * Exercises a bounded list of recent values. Adding an existing value moves it to the newest end
 * and returns false. Adding past the limit drops the oldest. A save followed by read gives back
 * the same items and the same limit.
 */
package evnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The stored value lists behind the photo fields' combo boxes (selections/*.cdb). */
public class WheelComboBoxDbTest {
	@Test
	void duplicatesBecomeNewestAndTheLimitDropsTheOldest() throws Exception {
		String path = new File("selections/town.cdb").getAbsolutePath();
		WheelComboBoxDb db = new WheelComboBoxDb(path, 3);
		assertTrue(db.addItem("Brockton", null));
		assertTrue(db.addItem("Clinton", null));
		// Brockton is already present, so addItem returns false but still moves it behind Clinton,
		// giving [Clinton, Brockton].
		assertFalse(db.addItem("Brockton", null));
		assertEquals(Arrays.asList("Clinton", "Brockton"), db.items());
		db.addItem("Cascade", null);
		db.addItem("Pie Town", null);
		// With a limit of 3, adding Cascade and Pie Town to [Clinton, Brockton] would make four,
		// so Clinton, the oldest, is dropped.
		assertEquals(Arrays.asList("Brockton", "Cascade", "Pie Town"), db.items());
		db.save();
		WheelComboBoxDb read = WheelComboBoxDb.read(path);
		assertEquals(db.items(), read.items());
		assertEquals("town.cdb: 3 items (max 3)", read.toString());
		// The limit survives the round trip: a fourth item again pushes out the oldest, Brockton.
		read.addItem("Washington", null);
		assertEquals(Arrays.asList("Cascade", "Pie Town", "Washington"), read.items());
	}
}
