/*
 * Runs the console's list commands against one processor that is started before all tests. Each
 * test checks both the text that run returns and the saved report fetched by name with report.
 * Several tests first change records in the shared Database singleton, so their assertions depend
 * on those edits made just before the command.
 */
package cmdproc;

import static cmdproc.ConsoleSupport.report;
import static cmdproc.ConsoleSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import clp.Clp;
import garlelia.db.BpmExifTag;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import mlib.MLogger;
import testutil.Fixture;

/** The console's "list ..." commands on the sample album and the Garden album. */
public class ListCmdsTest {
	/**
	 * Static and shared by every test in the class, and set only once in start.
	 */
	static Clp clp;
	static String garden;

	@BeforeAll
	static void start() throws Exception {
		clp = ConsoleSupport.start();
		garden = new File(Fixture.work(), "garden").getPath();
	}

	@Test
	void listAlbums() throws Exception {
		// Gives the Garden album a month, so its listing line must end with month:5 after the
		// topic.
		Database.singleton().query(ConsoleSupport.GARDEN, true).picInfo().setMonth(5);
		String out = run(clp, "list albums");
		assertTrue(out.contains("Garden,3: topic:\"Garden\", month:5\n"), out);
		assertTrue(out.contains("Sample Album,10: country:\"U.S.A.\""), out);
		assertTrue(out.contains("Saved Albums Report"), out);
		assertTrue(report("albums-report").contains("Garden,3:"));
	}

	@Test
	void listAlbumField() throws Exception {
		String out = run(clp, "list album:Garden field:camera");
		assertTrue(out.contains("Model 2: 1") && out.contains("total: 3"), out);
		assertTrue(report("album-field-report").contains("Album: Garden, parameter: camera"));
		// Runs two commands in one call. The field and album order is swapped to show that either
		// order is accepted, and colour must be reported as not found.
		out = run(clp, "list field:resolution album:\"Sample Album\"", "list album:Garden field:colour");
		assertTrue(out.contains("0 - 5: 10") && out.contains("total: 10"), out);
		assertTrue(out.contains("ComboField not found: colour"), out);
	}

	@Test
	void listPicInfos() throws Exception {
		String out = run(clp, "list picinfos");
		assertTrue(out.contains("13 PicInfos:"), out);
		assertTrue(out.contains(garden + "/rose1.jpg has Date:01-May-2021, camera:\"Model 1\""), out);
		assertTrue(report("picinfos-report").contains("samples/1a35360u.jpg has Date:1942"));
	}

	@Test
	void listPicInfosXml() throws Exception {
		PicInfo rose3 = Database.singleton().picInfosByPathname().get(garden + "/rose3.jpg");
		// Notes and place get markup characters, so the XML report must escape the ampersand and
		// the angle brackets, as the last two assertions check.
		rose3.setNotes("Roses & <b>tulips</b>");
		rose3.comboField("place").setValue("Smith & Sons");
		String out = run(clp, "list picinfos xml");
		assertTrue(out.contains("<imagepath> " + garden + "/rose3.jpg </imagepath>"), out);
		String text = report("picinfos-xml-report");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validates against the document's declared DTD. Errors and fatal errors are collected
		// while warnings are ignored, and the collected text must stay empty.
		factory.setValidating(true);
		StringBuilder errors = new StringBuilder();
		javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) { }
			public void error(SAXParseException e) { errors.append(e.getMessage()).append('\n'); }
			public void fatalError(SAXParseException e) { errors.append(e.getMessage()).append('\n'); }
		});
		Document doc = builder.parse(new ByteArrayInputStream(
				text.substring(text.indexOf("<?xml")).getBytes("UTF-8")));
		assertEquals("", errors.toString());
		// The 13 picture elements match the 13 PicInfos that the plain listing reports.
		assertEquals(13, doc.getElementsByTagName("picture").getLength());
		assertTrue(text.contains("<notes> Roses &amp; &lt;b&gt;tulips&lt;/b&gt; </notes>"), text);
		assertTrue(text.contains("<place> Smith &amp; Sons </place>"), text);
	}

	@Test
	void listPicInfosExifAndReread() throws Exception {
		String rose1 = garden + "/rose1.jpg";
		String out = run(clp, "list picinfos exif");
		assertTrue(out.contains("No BPM EXIF: " + rose1), out);
		// The program's record is written into the file behind the console's back.
		PicInfo info = Database.singleton().picInfosByPathname().get(rose1);
		// Stores the record in the image file's EXIF; the write must return true before the reread
		// command is tried.
		assertTrue(new BpmExifTag(info, false).write(new MLogger.Empty()));
		// With reread the tag is read back from the file, so rose1 now shows the stored tag with
		// its topic and camera fields.
		out = run(clp, "list picinfos exif reread");
		assertTrue(out.contains(rose1 + " has Unknown tag (0x84e0)="), out);
		assertTrue(out.contains("<topic> Garden </topic>   <camera> Model 1 </camera>"), out);
		assertTrue(report("picinfosexif-report").contains(rose1 + " has "));
	}
}
