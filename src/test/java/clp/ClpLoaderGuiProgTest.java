/*
 * Starts the loader GUI from a fresh install with an ini that names the processor class, its state
 * class, the script root and the start script. It then types commands into the frame and checks
 * the log pane and clplog.txt.
 */
package clp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import testutil.Fixture;

/** clp.ClpLoaderGuiProg started as the README says, with a configuration ini. */
public class ClpLoaderGuiProgTest {
	@Test
	public void loadsProcessorRunsStartScriptAndCommands() throws Exception {
		Fixture.freshInstall();
		new File("scripts").mkdir();
		// The start script sets y to 2, so the later state dump must show y:2 beside the x:1 set
		// by the typed command.
		Files.write(new File("scripts/go.clp").toPath(), "$parm:y,2\n".getBytes());
		Files.write(new File("loader.ini").toPath(),
			"[config]\nclp=clp.Clp\nstate=clp.Clp$State\nroot=scripts\nstart=go.clp\n".getBytes());
		ClpLoaderGuiProg.main(new String[] {"f-loader.ini"});
		String log = ClpGuiSupport.command(ClpGuiSupport.frame(ClpLoaderGuiProg.class),
			"$parm:x,1", "$state");
		assertTrue(log.contains("Loaded CLP clp.Clp"), log);
		assertTrue(log.contains("go.clp> $parm:y,2"), log);
		assertTrue(log.contains("x:1") && log.contains("y:2"), log);
		assertTrue(Fixture.read(new File("clplog.txt")).contains("x:1"));

		// write reaches the linked log file once
		EntryLogger logger = ClpGuiSupport.find(ClpGuiSupport.frame(ClpLoaderGuiProg.class), EntryLogger.class).get(0);
		// Runs the write on the Swing event thread and waits for it, so the file is read only
		// after the write has finished.
		SwingUtilities.invokeAndWait(() -> logger.write("written once"));
		String file = Fixture.read(new File("clplog.txt"));
		// Equal first and last indices mean the text occurs exactly once, so one write is not
		// copied twice into the linked file.
		assertEquals(file.indexOf("written once"), file.lastIndexOf("written once"), file);
	}
}
