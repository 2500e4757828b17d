/*
 * Starts BasicClpGuiProg in this JVM with a scripts root and a start file, types commands into its
 * window and checks the log. A second test runs ClpGuiSupport in child JVMs to check that bounds
 * set before a close return on the next start. Each test begins with Fixture.freshInstall.
 */
package clp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Year;

import org.junit.jupiter.api.Test;

import testutil.Fixture;

/** clp.BasicClpGuiProg started as the README says. */
public class BasicClpGuiProgTest {
	@Test
	public void runsInitAndStartScriptsAndCommands() throws Exception {
		Fixture.freshInstall();
		// Relative to the working directory, so it is the folder that the argument
		// "rootdir-scripts" names.
		new File("scripts").mkdir();
		// The init script sets z and the start script sets y; the $state check below needs both,
		// which proves that both scripts ran.
		Files.write(new File("scripts/clpinit.clp").toPath(), "$parm:z,3\n".getBytes());
		Files.write(new File("scripts/go.clp").toPath(), "$parm:y,2\n".getBytes());
		BasicClpGuiProg.main(new String[] {"rootdir-scripts", "startfile-go"});
		// ClpGuiSupport.frame returns only a visible frame, so the window must be showing before
		// the lookup or it gives null.
		Fixture.settle(100);
		String log = ClpGuiSupport.command(ClpGuiSupport.frame(BasicClpGuiProg.class),
			"$help", "$date", "$parm:x,1", "$state");
		assertTrue(log.contains("$button name:* script:* [hover:*] --> define control button"), log);
		assertTrue(log.contains("$version --> show CLP version"), log);
		// The echoed command must be followed directly by a prompted output line, the date.
		assertTrue(log.contains("> $date\r\n> " ), log);
		assertTrue(log.contains(Year.now().toString()), log);
		// x comes from the typed line, y from go.clp and z from clpinit.clp.
		assertTrue(log.contains("x:1") && log.contains("y:2") && log.contains("z:3"), log);
	}

	@Test
	public void closingSavesWindowPositionForNextStart() throws Exception {
		Fixture.freshInstall();
		// The child JVM opens the window, moves it to x 100, y 120, 500 by 400 and closes it as a
		// user would; that close writes win.pos.
		String out = Fixture.runJava(60, null, "clp.ClpGuiSupport", "100", "120", "500", "400");
		assertTrue(out.contains("bounds "), out);
		assertEquals("100 120 500 400", Fixture.read(new File("win.pos")).trim());
		// With no arguments the child only prints the bounds it started with, which must be those
		// saved by the first run.
		out = Fixture.runJava(60, null, "clp.ClpGuiSupport");
		assertTrue(out.contains("bounds 100 120 500 400"), out);
	}
}
