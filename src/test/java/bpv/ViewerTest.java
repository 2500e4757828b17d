/*
 * Shared state carries these tests in order: one upload made before all of them, and a group file
 * built by test 1. Later tests use the HTTP server and the running viewer that test 2 starts, and
 * the filters left by earlier tests. Each step changes the viewer's controls on the event thread
 * and then waits in filled for the display to refill. The shown photos are then read back from the
 * thumbnails. Running a test alone, or out of order, finds none of this in place.
 */
package bpv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import garlelia.gui.WindowDriver;
import garlelia.website.WebImg;
import help.HelpWindow;
import minstall.Installation;
import mlib.MEncrypter;
import swing.EntryField;
import swing.WheelComboBox;
import swing.ZoomableImagePanel;
import testutil.Fixture;
import testutil.Output;

/**
 * The album-group builder on a database whose two albums were uploaded as web sites, then the
 * viewer showing that upload over HTTP.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ViewerTest {
	/**
	 * Started in test 2 and stopped after all the tests. It stays null if test 2 fails before
	 * starting it.
	 */
	private static HttpServer Http;

	@BeforeAll
	static void upload() throws Exception {
		Fixture.freshInstall();
		// makeUpload throws when wartime/images.dat is missing, so no test runs against a failed
		// upload.
		BpvSupport.makeUpload();
	}

	@AfterAll
	static void stop() {
		if (Http != null) {
			Http.stop(0);
		}
	}

	private static File groupXml(String name, String albums) throws Exception {
		File xml = new File(Fixture.work(), name + ".xml");
		// The DOCTYPE names albumgroup.dtd, so the builder can check the file against it. The
		// "bad" case below relies on that check.
		Files.write(xml.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE albumGroup SYSTEM \"albumgroup.dtd\">\n"
				+ "<albumGroup><name>" + name + "</name><dbPath>.</dbPath><serverRoot>/</serverRoot>"
				+ "<maxViewFactor>0.95</maxViewFactor><copyrightMsg>Copyright us</copyrightMsg>"
				+ "<copyProtectMark><geometricalMark><type>a</type><count>3</count><stroke>2</stroke>"
				+ "</geometricalMark></copyProtectMark>" + albums + "</albumGroup>\n").getBytes());
		return xml;
	}

	private static String album(String name, boolean useMark) {
		return "<album><name>" + name + "</name><useMark>" + useMark + "</useMark>"
				+ "<zoomable>true</zoomable></album>";
	}

	private static String build(File xml) throws Exception {
		// The builder gets the work folder and the XML file's bare name.
		return Fixture.runJava(60, null, "bpv.AlbumGroupBuilder", Fixture.work().getPath(), xml.getName());
	}

	@Test
	@Order(1)
	void builderWritesTheGroupOfUploadedAlbums() throws Exception {
		String out = build(groupXml("family",
				album(BpvSupport.SAMPLE, false) + album(BpvSupport.WARTIME, true)));
		File grp = new File(Fixture.work(), "websites/family.grp");
		assertTrue(out.contains("Wrote AlbumGroup file: " + grp), out);
		AlbumGroup group;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(grp))) {
			group = (AlbumGroup) in.readObject();
		}
		assertEquals("Copyright us", group.copyrightMsg());
		assertTrue(group.mark() instanceof EllipticalMark);
		// Index 1 is the second album of the XML, Wartime Photos.
		AlbumGroup.ViewerAlbum wartime = group.albums().get(1);
		Album album = new Album(wartime.query(), new MEncrypter(group.date() + 1001), wartime.isUseMark(),
				wartime.isZoomable());
		assertEquals("wartime", album.serverFolder());
		assertEquals("Wartime", album.title());

		// an album the database lacks, and a file its DTD rejects (zoomable missing)
		out = build(groupXml("lost", album("Holidays", true)));
		// The builder's output names the album the database lacks.
		assertTrue(out.contains("Holidays"), out);
		out = build(groupXml("bad", "<album><name>x</name><useMark>true</useMark></album>"));
		assertTrue(out.contains("SAXParseException"), out);
		// Neither failed run may leave a group file behind.
		assertFalse(new File(Fixture.work(), "websites/lost.grp").exists());
		assertFalse(new File(Fixture.work(), "websites/bad.grp").exists());
	}

	// ---- the viewer ----

	private static SelectionPanel Panel;

	private static WheelComboBox box(int index) throws Exception {
		// Component positions in the selection panel are fixed here: 1 is the album box, 3 the
		// order box and 5 the select field. A layout change breaks these tests.
		return WindowDriver.onEdt(() -> (WheelComboBox) Panel.getComponent(index));
	}

	/** Waits until the display filler is done (the controls are enabled again). */
	private static void filled() throws Exception {
		// The short settle comes first so that the wait does not pass on the controls as they were
		// before the filler disabled them.
		Fixture.settle(100);
		WheelComboBox albums = box(1);
		WindowDriver.waitFor("photos shown", () -> albums.isEnabled());
	}

	/** The thumbnails shown, page by page. */
	private static List<Thumbnail> thumbs() throws Exception {
		return WindowDriver.onEdt(() -> {
			List<Thumbnail> thumbs = new ArrayList<Thumbnail>();
			collect(Main.singleton().tabsPanel(), thumbs);
			return thumbs;
		});
	}

	/**
	 * Recursion stops at a Thumbnail and does not look inside it.
	 */
	private static void collect(Component comp, List<Thumbnail> thumbs) {
		if (comp instanceof Thumbnail) {
			thumbs.add((Thumbnail) comp);
		} else if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				collect(child, thumbs);
			}
		}
	}

	/** The regions of the photos shown, in order. */
	private static List<String> shown() throws Exception {
		List<String> regions = new ArrayList<String>();
		for (Thumbnail thumb : thumbs()) {
			regions.add(thumb.webImg().picInfo().comboField("region").value().toString());
		}
		return regions;
	}

	private static void select(WheelComboBox box, String item) throws Exception {
		WindowDriver.onEdt(() -> {
			box.setSelectedItem(item);
			return null;
		});
		filled();
	}

	@Test
	@Order(2)
	@SuppressWarnings("unchecked")
	void viewerShowsTheAlbumsAndSwitchesBetweenThem() throws Exception {
		File work = Fixture.work();
		File bpvDir = new File(BpvSupport.ftpRoot(), "bpv");
		bpvDir.mkdirs();
		// The group file built by test 1 is put where the viewer fetches it over HTTP.
		Files.copy(new File(work, "websites/family.grp").toPath(), new File(bpvDir, "family.grp").toPath());
		File repo = new File(System.getProperty("install.src")).getParentFile();
		Files.copy(new File(repo, "viewer/pref.ini").toPath(), new File(work, "pref.ini").toPath());
		// the thumbnail of Wartime's last photo is missing on the server
		Collection<WebImg> wartime;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				new File(BpvSupport.ftpRoot(), "wartime/images.dat")))) {
			wartime = (Collection<WebImg>) in.readObject();
		}
		// DateComparator makes max the latest-dated Wartime photo, whose thumbnail is then
		// deleted.
		String missing = "wartime/" + Collections.max(wartime, new WebImg.DateComparator()).thumbFilename();
		assertTrue(new File(BpvSupport.ftpRoot(), missing).delete());
		Http = BpvSupport.serve(BpvSupport.ftpRoot());
		// The "u-" argument gives the server address with its free port, and the "a-" argument
		// gives the group file.
		String[] args = { "u-http://127.0.0.1:" + Http.getAddress().getPort(), "a-family.grp" };
		String out = Output.of(() -> Main.main(args));
		// With no installation record, the first run only prints this message.
		assertTrue(out.contains("BPV is not installed"), out);
		Installation.singleton().setDir(work.getPath());
		// Writing the record lets the second run start the viewer.
		Installation.singleton().write(".bpv", "a52gg8lpk.ins");

		Main.main(args);
		Panel = SelectionPanel.singleton();
		filled();
		WheelComboBox albums = box(1);
		assertEquals("[Sample Album, Wartime]", WindowDriver.onEdt(() -> albums.items().toString()));
		// Wartime holds the 1942 photos, 5 in all; with one thumbnail missing, 4 are shown.
		assertEquals(10, shown().size());
		select(albums, "Wartime");
		assertEquals(4, shown().size(), WindowDriver.status());
		long asked = BpvSupport.NotFound.stream().filter(path -> path.endsWith(missing)).count();
		// The viewer must ask for the missing thumbnail, but not more than 3 times.
		assertTrue(asked >= 1 && asked <= 3, asked + " requests");
	}

	@Test
	@Order(3)
	void orderBoxReorders() throws Exception {
		select(box(1), BpvSupport.SAMPLE);
		select(box(3), "By region");
		List<String> regions = shown();
		List<String> sorted = new ArrayList<String>(regions);
		// A null comparator sorts by natural order, so regions must already be in that order.
		sorted.sort(null);
		assertEquals(sorted, regions);
		assertEquals(10, regions.size());
	}

	@Test
	@Order(4)
	void selectFieldKeepsTheMatchingPhotos() throws Exception {
		EntryField field = WindowDriver.onEdt(() -> (EntryField) Panel.getComponent(5));
		// The empty text comes last and restores all 10 Sample Album photos, the album test 3 left
		// selected.
		for (String select : new String[] { "georgia", "1942", "nowhere", "" }) {
			WindowDriver.onEdt(() -> {
				field.setText(select);
				// postActionEvent acts as if Enter were pressed in the field.
				field.postActionEvent();
				return null;
			});
			filled();
			if (select.equals("nowhere")) {
				// the status counts the missing thumbnail's error of test 2
				assertEquals("No matching photos found (1 error)", WindowDriver.status().trim());
			} else {
				// Worked counts: "georgia" matches 1 photo and "1942" matches 5.
				int expected = select.equals("georgia") ? 1 : select.equals("1942") ? 5 : 10;
				assertEquals(expected, shown().size(), select + ": " + shown());
			}
		}
	}

	@Test
	@Order(5)
	void searchShowsTheMatches() throws Exception {
		WindowDriver.click(Panel, "Search");
		SearchDialog dialog = WindowDriver.window(SearchDialog.class);
		List<WheelComboBox> fields = WindowDriver.findAll(WheelComboBox.class, b -> dialog.isAncestorOf(b));
		WindowDriver.onEdt(() -> {
			// The fourth combo box of the dialog is the region field.
			fields.get(3).setSelectedItem("Texas"); // region
			return null;
		});
		WindowDriver.click(dialog, "OK");
		WindowDriver.closed(SearchDialog.class);
		filled();
		assertEquals("[Texas]", shown().toString());
		// A search result belongs to no album, so the album box shows None.
		assertEquals(SelectionPanel.None, WindowDriver.onEdt(() -> box(1).getSelectedItem()));
	}

	@Test
	@Order(6)
	void helpOpensTheHelpWindow() throws Exception {
		WindowDriver.click(Panel, "Help");
		HelpWindow help = WindowDriver.window(HelpWindow.class);
		WindowDriver.onEdt(() -> {
			help.dispose();
			return null;
		});
	}

	/** Double-clicks the index-th thumbnail shown and gives the photo dialog that opens. */
	private static PicDialog open(int index) throws Exception {
		// Component 1 of a thumbnail is its clickable image. The double click (click count 2) is
		// posted with invokeLater, so the test thread goes on to look for the dialog.
		Component icon = WindowDriver.onEdt(() -> thumbs().get(index).getComponent(1));
		EventQueue.invokeLater(() -> icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
		PicDialog dialog = WindowDriver.window(PicDialog.class);
		// The title gains " photo " once the photo is shown.
		WindowDriver.waitFor("photo shown", () -> dialog.getTitle().contains(" photo "));
		return dialog;
	}

	private static void close(PicDialog dialog) throws Exception {
		// This acts like the window's close button.
		EventQueue.invokeLater(
				() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		WindowDriver.closed(PicDialog.class);
	}

	@Test
	@Order(7)
	void photoDialogStepsAndShowsSlides() throws Exception {
		select(box(1), BpvSupport.SAMPLE);
		PicDialog dialog = open(0);
		try {
			steps(dialog);
		} finally {
			close(dialog);
		}
	}

	private static void steps(PicDialog dialog) throws Exception {
		// The title has two spaces after the album name's comma.
		assertTrue(dialog.getTitle().startsWith("Sample Album,  photo 1 ("), dialog.getTitle());
		WindowDriver.click(dialog, "Next");
		assertTrue(dialog.getTitle().contains(" photo 2 ("), dialog.getTitle());
		WindowDriver.click(dialog, "Previous");
		assertTrue(dialog.getTitle().contains(" photo 1 ("), dialog.getTitle());

		WheelComboBox interval = WindowDriver.findAll(WheelComboBox.class, b -> dialog.isAncestorOf(b)).get(0);
		WindowDriver.onEdt(() -> {
			interval.setSelectedItem("2");
			return null;
		});
		WindowDriver.click(dialog, "Slideshow");
		WindowDriver.waitFor("next slide", () -> dialog.getTitle().contains(" photo 2 ("));
		WindowDriver.click(dialog, "Pause");
		String paused = dialog.getTitle();
		// The title must stay the same for 2.5 s while the show is paused.
		Thread.sleep(2500);
		assertEquals(paused, dialog.getTitle());
		WindowDriver.click(dialog, "Resume");
		WindowDriver.waitFor("slides resumed", () -> !dialog.getTitle().equals(paused));
		WindowDriver.click(dialog, "Pause");
		// Pressing Slideshow while paused ends that show, so the next press starts a new one.
		WindowDriver.click(dialog, "Slideshow"); // ends the paused show
		WindowDriver.click(dialog, "Slideshow");
		WindowDriver.click(dialog, "Pause");
		String pausedAgain = dialog.getTitle();
		Thread.sleep(2500);
		assertEquals(pausedAgain, dialog.getTitle(), "a new show pauses at the first press");
	}

	/** The photo panel of a dialog, painted. */
	private static int[] painted(PicDialog dialog) throws Exception {
		ZoomableImagePanel panel = WindowDriver.findAll(ZoomableImagePanel.class, p -> dialog.isAncestorOf(p))
				.get(0);
		return WindowDriver.onEdt(() -> {
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			// The panel is painted off screen at its own size, and its pixels are returned row by
			// row.
			panel.paint(image.getGraphics());
			return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		});
	}

	@Test
	@Order(8)
	void markIsDrawnForTheAlbumsThatUseIt() throws Exception {
		// the same photo (the first of 1942) in an album without and one with the mark
		select(box(1), BpvSupport.SAMPLE); // by date
		// In Sample Album, ordered by date, index 4 is the first 1942 photo; in Wartime it is
		// index 0.
		PicDialog dialog = open(4);
		int[] plain = painted(dialog);
		close(dialog);
		select(box(1), "Wartime");
		dialog = open(0);
		int[] marked = painted(dialog);
		close(dialog);
		// Equal lengths show the two panels had the same size, so the pixel difference comes from
		// the mark.
		assertEquals(plain.length, marked.length);
		assertFalse(Arrays.equals(plain, marked));
	}
}
