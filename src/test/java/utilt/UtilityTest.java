/*
 * Checks Utility's string splitting and a ZipHandler round trip. A zip is written from paths
 * relative to the working folder, then extracted over a folder that already holds both files. The
 * file named in the keep list keeps its old content and the other file is overwritten.
 */
package utilt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

public class UtilityTest {
	@Test
	public void delimitedStringsSplit() throws Exception {
		// parseDelimStr trims its fields and drops the empty one from ",,", while strTokens keeps
		// the empty field between two colons.
		assertArrayEquals(new String[] {"a", "b c", "d"}, Utility.parseDelimStr(" a, b c ,,d", ","));
		assertArrayEquals(new String[] {"a", "", "b"}, Utility.strTokens("a::b", ':'));
	}

	@Test
	public void zipExtractKeepsInstallOnceFiles() throws Exception {
		// paths are relative to the working folder, as HelpTree.writeZip gives them
		Files.write(new File("pref.ini").toPath(), "new prefs".getBytes());
		Files.write(new File("bpv.jar").toPath(), "new jar".getBytes());
		LinkedList<String> paths = new LinkedList<String>();
		paths.add("pref.ini");
		paths.add("bpv.jar");
		File zip = new File("x.zip");
		ZipHandler.write(zip, paths);

		File to = Files.createTempDirectory("zipto").toFile();
		Files.write(new File(to, "pref.ini").toPath(), "user prefs".getBytes());
		Files.write(new File(to, "bpv.jar").toPath(), "old jar".getBytes());
		ZipFile zipFile = new ZipFile(zip);
		// "pref.ini" is in the keep list, so the existing copy survives while bpv.jar takes the
		// zip's "new jar".
		ZipHandler.extract(zipFile, to, new String[] {"pref.ini"}, null);
		zipFile.close();
		assertEquals("user prefs", new String(Files.readAllBytes(new File(to, "pref.ini").toPath())));
		assertEquals("new jar", new String(Files.readAllBytes(new File(to, "bpv.jar").toPath())));
	}
}
