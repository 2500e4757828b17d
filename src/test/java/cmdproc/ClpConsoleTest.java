/*
 * Runs ClpConsole in a child JVM, feeding typed lines on standard input, on a database and scripts
 * folder built once. The first test checks that the init script and then the start script run,
 * each line echoed after its script's name, that help is listed, and that parameters from the
 * script and from typed lines both show in $state. It also checks that lines after $end are
 * ignored. The second test checks that end of input alone ends the session.
 */
package cmdproc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Fixture;

/** The console program itself, started in its own JVM on the photo manager's database. */
public class ClpConsoleTest {
	static String scripts;

	@BeforeAll
	static void start() throws Exception {
		ConsoleSupport.makeDatabase();
		File dir = new File(Fixture.work(), "scripts");
		dir.mkdirs();
		Files.write(new File(dir, "clpinit.clp").toPath(), "[ run first ]\n$parm:greeting,hello\n".getBytes());
		Files.write(new File(dir, "start.clp").toPath(), "list albums\n".getBytes());
		scripts = dir.getPath();
	}

	@Test
	void runsInitScriptStartScriptThenTypedLinesUntilEnd() throws Exception {
		// "list picinfos" comes after $end, so it must not run; the check for its report title
		// below proves this.
		String out = Fixture.runJava(60,
				"$state\n$parm:x,y\n$state\n$version\n$date\nlist album:Nope field:topic\n$end\nlist picinfos\n",
				"cmdproc.ClpConsole", "rootdir-" + scripts, "startfile-start", "showhelp");
		assertTrue(out.contains("clpinit.clp> $parm:greeting,hello"), out);
		assertTrue(out.contains("start> Garden,3: topic:\"Garden\""), out);
		assertTrue(out.contains("   list albums --> list albums by name"), out);
		assertTrue(out.contains("greeting:hello") && out.contains("x:y"), out);
		assertTrue(out.contains("> CLP version 14-Jan-2026"), out);
		assertTrue(Pattern.compile("> \\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d .* \\d{4}").matcher(out).find(), out);
		// An unknown album is reported as a runtime error and the session goes on to the next
		// line.
		assertTrue(out.contains("> Runtime error: Album not found: Nope"), out);
		assertFalse(out.contains("PicInfos Report"), out);
		assertTrue(out.trim().endsWith("Db: Shutdown"), out);
		// Listing albums also writes a report file.
		assertTrue(Fixture.read(new File(Fixture.work(), "reports/albums-report.txt")).contains("Garden,3:"));
	}

	@Test
	void endOfInputEndsTheSession() throws Exception {
		String out = Fixture.runJava(20, "$version\n", "cmdproc.ClpConsole");
		assertTrue(out.contains("> CLP version 14-Jan-2026"), out);
		// The length cap makes sure the console stops at end of input rather than printing prompts
		// on and on.
		assertTrue(out.length() < 20000 && out.trim().endsWith("Db: Shutdown"), out.substring(0, 2000));
	}
}
