/*
 * Checks which entries a file chooser filter admits for a given extension list and two flags. It
 * uses a temp folder holding an upper-case chart file and a text file.
 */
package filedialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** What the file chooser lists: folders, and files by extension. */
public class FileChooserFilterTest {
	@Test
	public void acceptsFoldersAndFilesByExtensionIgnoringCase() throws Exception {
		File dir = Files.createTempDirectory("filter").toFile();
		File chart = new File(dir, "A.CHT");
		File other = new File(dir, "notes.txt");
		chart.createNewFile();
		other.createNewFile();

		// The ".cht" entry matches "A.CHT" despite the case difference, and with the third
		// argument true the folder is admitted as well.
		FileChooserFilter charts = new FileChooserFilter(new String[] {".cht"}, false, true, "chart files");
		assertTrue(charts.accept(chart) && charts.accept(dir));
		assertFalse(charts.accept(other));
		// Same extensions with the third argument false: the folder is refused.
		FileChooserFilter filesOnly = new FileChooserFilter(new String[] {".cht"}, false, false, "charts");
		assertFalse(filesOnly.accept(dir));
		// A null extension list admits any file, whatever its extension.
		FileChooserFilter all = new FileChooserFilter(null, false, true, "files");
		assertTrue(all.accept(other));
		// With a null list, the second argument true and the third false, the folder passes and
		// even the chart file is refused.
		FileChooserFilter folders = new FileChooserFilter(null, true, false, "folders");
		assertTrue(folders.accept(dir));
		assertFalse(folders.accept(chart));
	}
}
