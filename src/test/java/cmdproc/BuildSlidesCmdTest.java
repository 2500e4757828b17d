/*
 * Builds slides for the sample album with one photo file deleted, then opens the .odp as a zip and
 * counts pages and images in its content.xml. The album still counts ten photos in the message and
 * the result parameter, but only nine slides are written. A second run with an unknown album
 * checks the error text.
 */
package cmdproc;

import static cmdproc.ConsoleSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import clp.Clp;
import testutil.Fixture;

/**
 * The console's "build album:... asslides" command, which needs LibreOffice Impress (soffice on
 * the PATH).
 */
public class BuildSlidesCmdTest {
	@TempDir
	Path temp;

	@Test
	void buildSlides() throws Exception {
		Clp clp = ConsoleSupport.start();
		// A photo whose file is gone gets no slide.
		assertTrue(new File(Fixture.work(), "samples/1a34096u.jpg").delete());
		// The folder name holds a space, so it is quoted in the command line.
		File dir = temp.resolve("album slides").toFile();
		dir.mkdirs();
		String out = run(clp, "build album:\"Sample Album\" asslides template:x charsize:10"
				+ " annotfields:\"topic,town\" slidesdir:\"" + dir + "\"");
		assertTrue(out.contains("Built album slides (10 photos)"), out);
		// The result parameter holds the photo count of the album, ten, not the nine slides
		// written.
		assertEquals(10, clp.state().parm("result"));

		String content;
		// An .odp file is a zip archive, and its slide markup sits in the entry content.xml.
		try (ZipFile odp = new ZipFile(new File(dir, "Sample-Album.odp"))) {
			content = new String(odp.getInputStream(odp.getEntry("content.xml")).readAllBytes(),
					StandardCharsets.UTF_8);
		}
		// Splitting on a tag yields one more piece than there are tags: nine pages give ten
		// pieces, hence the minus one.
		assertEquals(9, content.split("<draw:page ").length - 1);
		assertEquals(9, content.split("<draw:image ").length - 1);
		// The two annotation fields, topic then town, are joined with a comma and a space into one
		// paragraph.
		assertTrue(content.contains("<text:p>FSA-OWI samples, Brockton</text:p>"), content);
		assertFalse(content.contains("Pie Town"));
		// Each slide links to its resized photo, written beside the presentation.
		assertTrue(content.contains("xlink:href=\"../0.jpg\""), content);
		assertTrue(new File(dir, "0.jpg").isFile());

		out = run(clp, "build album:Nope asslides template:x charsize:10 annotfields:topic"
				+ " slidesdir:" + temp);
		assertTrue(out.contains("Album not found: Nope"), out);
	}
}
