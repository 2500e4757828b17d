/*
 * Runs the user database's main in a JVM of its own. It then reads back the file it wrote and
 * checks that the database holds no users and no viewings.
 */
package bpv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.jupiter.api.Test;

import testutil.Fixture;

/** The viewer's user database main. */
public class UserDataTest {
	@Test
	void databaseMainWritesAnEmptyDatabase() throws Exception {
		Fixture.freshInstall();
		// The main must print nothing at all; any output fails the test.
		assertEquals("", Fixture.runJava(30, null, "bpv.UserData$Database"));
		File file = new File(Fixture.home(), "bpv.dat");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			assertEquals("0 users, 0 viewings", in.readObject().toString());
		}
	}
}
