/*
 * Runs five mlib demo mains with System.out captured and checks what they print. The checks cover
 * stack and queue order, splitting a command line into names and values, an argument that is
 * required, and reading an ini file from the working folder.
 */
package mlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import testutil.Output;

/** The demo mains of mlib, as the README starts them. */
public class MlibMainsTest {
	@Test
	public void stackPopsLastInFirstAndReportsEmpty() throws Exception {
		String out = Output.of(() -> MCharColl.Stack.main(new String[0]));
		// Nine pops print 9 down to 1, then five more print 5 down to 1; the output must also
		// include "empty collection".
		assertTrue(out.startsWith("9\n8\n7\n6\n5\n4\n3\n2\n1\n5\n4\n3\n2\n1\n"), out);
		assertTrue(out.contains("empty collection"), out);
	}

	@Test
	public void queuePopsFirstInFirst() throws Exception {
		String out = Output.of(() -> MCharColl.Queue.main(new String[0]));
		// Values come back in push order, 1 to 9, then "true", then a second run with a blank
		// entry between 3 and 4.
		assertTrue(out.startsWith("1\n2\n3\n4\n5\n6\n7\n8\n9\ntrue\n1\n2\n3\n \n4\n5\n"), out);
	}

	@Test
	public void cmdParserSplitsNamesAndValues() throws Exception {
		String out = Output.of(() -> MCmdParser.main(new String[0]));
		assertEquals("name=aaa name=bbb,values=one name=ccc,values=two,three name=ddd "
				+ "name=eee,values=four to five name=z,values=10", out.trim());
	}

	@Test
	public void progArgsTakesValuesAndReportsMissingArgument() throws Exception {
		// "f-x.txt" gives option f the value x.txt and "e" sets a flag, printed as "true x.txt";
		// without the f argument the main reports it as required.
		String out = Output.of(() -> MProgArgs.main(new String[] {"f-x.txt", "e"}));
		assertTrue(out.endsWith("true x.txt\n"), out);
		out = Output.of(() -> MProgArgs.main(new String[] {"e"}));
		assertTrue(out.contains("Argument f required"), out);
	}

	@Test
	public void iniPropsReadsSectionsFromWorkingFolder() throws Exception {
		File ini = new File("initest.ini");
		// The file must be in the working folder before main runs; the expected output ends with
		// "abc", then 3 for "a,b,c" and 2 for "x,y".
		Files.write(ini.toPath(), "[Section 1]\nprop1=abc\nprop2=a,b,c\n[Section 2]\nprop1=x,y\n".getBytes());
		String out = Output.of(() -> MIniProps.main(new String[0]));
		// Deleted before the assertion, so a failing check still leaves no file behind.
		ini.delete();
		assertTrue(out.endsWith("abc\n3\n2\n"), out);
	}
}
