/*
 * Runs Preferences.main after a fresh install, then reads pref.dat back with Java object
 * deserialization. It checks that the look and feel is Metal and that the menu font equals that of
 * a new Preferences.
 */
package evnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.jupiter.api.Test;

import testutil.Fixture;

/** evnovia.Preferences run as the README says: writes the default preferences. */
public class PreferencesTest {
	@Test
	public void writesDefaultPreferencesFile() throws Exception {
		Fixture.freshInstall();
		Preferences.main(new String[0]);
		// pref.dat is read from the working directory, where main wrote it.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File("pref.dat")))) {
			Preferences pref = (Preferences)in.readObject();
			assertEquals("Metal", pref.lookAndFeel());
			assertEquals(new Preferences().menuFont(), pref.menuFont());
		}
	}
}
