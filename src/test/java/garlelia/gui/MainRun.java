package garlelia.gui;

import java.io.File;
import java.util.function.BooleanSupplier;

import testutil.Fixture;

/**
 * Runs the photo manager in its own JVM in the working folder, ending it as closing its window
 * does (the SIGTERM of Process.destroy runs Main's shutdown hook, like System.exit).
 */
public class MainRun {
	/**
	 * Starts garlelia.gui.Main with this user.home, waits (max 60 s) until the condition holds or
	 * the program ends by itself, ends it and returns the text of its log.txt.
	 */
	public static String runUntil(BooleanSupplier until, String[] jvmArgs, String... args) throws Exception {
		File log = new File(Fixture.work(), "log.txt");
		// Deleting the old log makes the conditions and the returned text see only this run.
		log.delete();
		Fixture.runUntil(until, 60, null, jvmArgs, Main.class.getName(), args);
		// Empty when the program wrote no log.
		return log.exists() ? Fixture.read(log) : "";
	}

	/** A condition: the working folder's log.txt holds the text. */
	public static BooleanSupplier logHas(String text) {
		return () -> {
			try {
				File log = new File(Fixture.work(), "log.txt");
				return log.exists() && Fixture.read(log).contains(text);
			} catch (Exception xcp) {
				return false;
			}
		};
	}
}
