/*
 * Builds, uploads and deletes album websites through the live window. Each test opens an album's
 * website dialog from the albums popup, fills its fields, presses buttons and reads the log lines
 * added meanwhile to see how each action ended. Results are checked on disk: the site folder under
 * the web database, the images.dat list, the links in the generated pages, and the folders a local
 * FTP server writes under FtpRoot. The tests run in a set order and share state: the upload uses
 * the site built first, and the last test deletes it. A second album, Garden, is made at start for
 * the console upload.
 */
package garlelia.website;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import cmdproc.ConsoleSupport;
import files.LocalFtp;
import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.db.WebsiteDef;
import garlelia.gui.WindowDriver;
import popup.PopupPanel;
import testutil.Fixture;

/**
 * Album websites: built from the album's "Create website" dialog, uploaded to an FTP server on
 * this machine from the dialog and from the console, deleted from the dialog.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WebsiteTest {
	private static final String SAMPLE = "Sample Album";
	private static final String USER = "web";
	private static final String PASSWORD = "secret";
	private static final String GARDEN = "Garden";
	/**
	 * Root folder of the local FTP server; each site's FTP directory, album or garden, becomes a
	 * subfolder of it.
	 */
	private static File FtpRoot;

	@BeforeAll
	static void start() throws Exception {
		WindowDriver.start();
		// Adds a Garden album of three generated JPEGs, then queues a refresh of the albums panel
		// so the album can be reached from its popup.
		ConsoleSupport.addAlbum(GARDEN, ConsoleSupport.makeJpegs(new File(Fixture.work(), "garden"), 3));
		AlbumsPanel.singleton().queueShowAlbums(false);
		FtpRoot = new File(Fixture.work(), "ftp");
	}

	@AfterEach
	void closeDialog() throws Exception {
		// Closes a dialog left open, for example by a failed assert, so the next test opens a
		// fresh one from the popup.
		if (WebDefDialog.isDisplayed()) {
			close(WindowDriver.window(WebDefDialog.class));
		}
	}

	/** Opens the album's website dialog from its popup menu in the albums panel. */
	private static WebDefDialog dialog(String album) throws Exception {
		// Uses the first popup panel found under the albums panel.
		PopupPanel albums = WindowDriver.findAll(PopupPanel.class,
				p -> AlbumsPanel.singleton().isAncestorOf(p)).get(0);
		WindowDriver.popup(albums, album, 0, "Create website");
		return WindowDriver.window(WebDefDialog.class);
	}

	private static void fill(String ftpDir, String password, String imageDir, String type, int cols,
			int rows, String background) throws Exception {
		WindowDriver.onEdt(() -> {
			// Fields are reached by position: components 5 to 9 take host, FTP folder, user,
			// password and image folder; structure components 0, 1, 2 and 12 take page type,
			// columns, rows and background.
			WebIdFields id = WindowDriver.findAll(WebIdFields.class, f -> true).get(0);
			((JTextField) id.getComponent(5)).setText(LocalFtp.HOST);
			((JTextField) id.getComponent(6)).setText(ftpDir);
			((JTextField) id.getComponent(7)).setText(USER);
			((JTextField) id.getComponent(8)).setText(password);
			((JTextField) id.getComponent(9)).setText(imageDir);
			WebStructFields struct = WindowDriver.findAll(WebStructFields.class, f -> true).get(0);
			((JComboBox<?>) struct.getComponent(0)).setSelectedItem(type);
			((JComboBox<?>) struct.getComponent(1)).setSelectedItem(Integer.toString(cols));
			((JComboBox<?>) struct.getComponent(2)).setSelectedItem(Integer.toString(rows));
			((JComboBox<?>) struct.getComponent(12)).setSelectedItem(background);
			return null;
		});
	}

	/**
	 * Presses a button of the dialog, waits until the website thread has finished and gives the
	 * messages logged meanwhile.
	 */
	private static String press(WebDefDialog dialog, String button) throws Exception {
		// Notes the log length before the click, so the substring returned at the end holds only
		// lines this press added.
		File log = new File(Fixture.work(), "log.txt");
		int logged = Fixture.read(log).length();
		AbstractButton close = WindowDriver.button(dialog, "Close");
		WindowDriver.click(dialog, button);
		// Done means Close is enabled again and neither a build thread nor an upload thread is
		// running.
		WindowDriver.waitFor(button + " done", () -> close.isEnabled()
				&& !WebMgr.buildActive() && !WebMgr.uploadActive());
		// A short pause so the last lines are in the log file before it is read.
		Fixture.settle(200);
		return Fixture.read(log).substring(logged);
	}

	private static void close(WebDefDialog dialog) throws Exception {
		WindowDriver.click(dialog, "Close");
		WindowDriver.closed(WebDefDialog.class);
	}

	/** Every file below dir, by path relative to dir, with its size. */
	private static TreeMap<String, Long> files(File dir) throws IOException {
		TreeMap<String, Long> files = new TreeMap<String, Long>();
		if (dir.isDirectory()) {
			// A missing dir gives an empty map, so a deleted server folder compares as empty. Keys
			// use forward slashes on every platform, so they match names like photos/x.jpg.
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.filter(Files::isRegularFile).forEach(path -> files.put(
						dir.toPath().relativize(path).toString().replace('\\', '/'), path.toFile().length()));
			}
		}
		return files;
	}

	/** The site's files as uploaded: all but the site record. */
	private static TreeMap<String, Long> uploadable(String album) throws Exception {
		TreeMap<String, Long> files = files(siteDir(album));
		// site.dat stays local; all other files must match the server folder by name and size.
		files.remove("site.dat");
		return files;
	}

	/**
	 * Captures the value of an href, src or background attribute, quoted or not, up to a quote,
	 * space or >.
	 */
	private static final Pattern LINK = Pattern.compile("(?:href|src|background)=\"?([^\" >]+)");

	/** The pages' links and images that do not resolve to a file below dir. */
	private static TreeSet<String> broken(File dir) throws Exception {
		TreeSet<String> broken = new TreeSet<String>();
		for (String rel : files(dir).keySet()) {
			if (rel.endsWith(".html")) {
				File page = new File(dir, rel);
				Matcher m = LINK.matcher(Fixture.read(page));
				while (m.find()) {
					String link = m.group(1);
					// Links with a colon, such as http: ones, are skipped; others resolve against
					// the page's own folder, so a page under photos/ linking ../page1.html is
					// checked against the site root.
					if (!link.contains(":") && !new File(page.getParentFile(), link).exists()) {
						broken.add(rel + " -> " + link);
					}
				}
			}
		}
		return broken;
	}

	@SuppressWarnings("unchecked")
	private static Collection<WebImg> viewerFile(File siteDir) throws Exception {
		// images.dat holds a single serialized collection of WebImg, read back as it was written.
		File file = new File(siteDir, "images.dat");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (Collection<WebImg>) in.readObject();
		}
	}

	private static File siteDir(String album) throws Exception {
		// A site's folder is named by the album query's id, under the web database path.
		return new File(Database.singleton().webDb().path(),
				Integer.toString(Database.singleton().query(album, true).id()));
	}

	@Test
	@Order(1)
	void buildWithImageFolder() throws Exception {
		WebDefDialog dialog = dialog(SAMPLE);
		// With image folder photos, each photo's file, thumbnail and info page must land under
		// photos/, as the loop below checks.
		fill("album", PASSWORD, "photos", WebsiteDef.THUMBLABELPHOTOINFO, 4, 1, "blank.jpg");
		String msgs = press(dialog, "Build");
		close(dialog);
		assertTrue(msgs.contains("Built Website " + SAMPLE), msgs);

		File site = siteDir(SAMPLE);
		TreeMap<String, Long> files = files(site);
		assertTrue(files.keySet().containsAll(Arrays.asList("bpm.html", "page1.html", "page2.html",
				"images.dat", "blank.jpg")), files.toString());
		Collection<WebImg> imgs = viewerFile(site);
		// One entry per photo of the sample album.
		assertEquals(10, imgs.size());
		for (WebImg img : imgs) {
			for (String name : new String[] { img.filename(), img.thumbFilename(),
					img.picInfo().id() + ".html" }) {
				assertTrue(files.containsKey("photos/" + name), name);
			}
		}
		// An empty set means every relative link and image on every page resolves.
		assertEquals("[]", broken(site).toString());
	}

	@Test
	@Order(2)
	void uploadSendsChangedPhotosAgainOnly() throws Exception {
		// The server accepts only USER and PASSWORD; the fourth test gives a wrong password to
		// make the connection fail.
		LocalFtp ftp = LocalFtp.start(FtpRoot, USER, PASSWORD);
		try {
			File host = new File(FtpRoot, "album");
			// a custom image (bpm- prefix) in the image folder goes up with the photos
			Fixture.copyTree(new File(Fixture.work(), "bgnds/blank.jpg"),
					new File(siteDir(SAMPLE), "photos/bpm-logo.jpg"));
			// No fields are filled here; the upload uses the definition built by the first test.
			WebDefDialog dialog = dialog(SAMPLE);
			String msgs = press(dialog, "Upload");
			assertTrue(msgs.contains("Uploaded Website " + SAMPLE), msgs);
			// The server folder must equal the local site minus site.dat, by name and size.
			assertEquals(uploadable(SAMPLE), files(host));
			assertTrue(Fixture.read(new File(host, "index.html")).contains("<title>" + SAMPLE + "</title>"));

			// one photo changes; all on the server look older than this
			WebImg changed = viewerFile(siteDir(SAMPLE)).iterator().next();
			// A blank 300x200 image overwrites the first listed photo, so its content changes.
			BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
			ImageIO.write(image, "jpg", new File(changed.picInfo().picPathname()));
			// Back-dates every server file by one hour; any file the next upload writes gets a
			// newer time, which the loop below uses to tell what was sent.
			long old = System.currentTimeMillis() - 3600000;
			for (String rel : files(host).keySet()) {
				new File(host, rel).setLastModified(old);
			}
			// Builds again before uploading, so the site reflects the changed photo.
			press(dialog, "Build");
			msgs = press(dialog, "Upload");
			close(dialog);
			assertTrue(msgs.contains("Uploaded Website " + SAMPLE), msgs);
			assertEquals(uploadable(SAMPLE), files(host));
			TreeSet<String> sent = new TreeSet<String>();
			for (String rel : files(host).keySet()) {
				if (rel.endsWith(".jpg") && new File(host, rel).lastModified() > old) {
					sent.add(rel);
				}
			}
			// Only jpg files are counted: the changed photo and its thumbnail are sent along with
			// blank.jpg and the bpm- image, and no other photo may be sent again.
			assertEquals(new TreeSet<String>(Arrays.asList("blank.jpg", "photos/bpm-logo.jpg",
					"photos/" + changed.filename(), "photos/" + changed.thumbFilename())), sent);
		} finally {
			// Stops the server even when an assert fails, so the next test can start its own.
			ftp.stop();
		}
	}

	@Test
	@Order(3)
	void consoleUploadsOwnPhotosSite() throws Exception {
		WebDefDialog dialog = dialog(GARDEN);
		// Photo pages without info, two columns by one row, with no background and an empty image
		// folder.
		fill("garden", PASSWORD, "", WebsiteDef.THUMBLABELPHOTO, 2, 1, "None");
		String msgs = press(dialog, "Build");
		close(dialog);
		assertTrue(msgs.contains("Built Website " + GARDEN), msgs);
		assertEquals("[]", broken(siteDir(GARDEN)).toString());
		// no background: the headings keep the chosen font; the thumbnail tag is well formed
		String page = Fixture.read(new File(siteDir(GARDEN), "page1.html"));
		// (?s) lets .* cross line breaks; the alt text must be a name of digits followed by .jpg.
		assertTrue(page.contains("h1 {font-family: Arial;") && page.contains("h2 {font-family: Arial;")
				&& page.matches("(?s).*<img class=\"img\" alt=\"\\d+\\.jpg\" src=.*"), page);
		assertEquals(3, viewerFile(siteDir(GARDEN)).size());

		LocalFtp ftp = LocalFtp.start(FtpRoot, USER, PASSWORD);
		try {
			// Runs cmdproc.ClpConsole through Fixture.runJava, feeding an upload command and then
			// $end as input lines, and reads back its output.
			String out = Fixture.runJava(60, "upload website:" + GARDEN + "\n$end\n",
					"cmdproc.ClpConsole");
			assertTrue(out.contains("Uploaded Website " + GARDEN), out);
			assertEquals(uploadable(GARDEN), files(new File(FtpRoot, "garden")));
		} finally {
			ftp.stop();
		}
	}

	@Test
	@Order(4)
	void deleteRemovesFtpFolderAndSite() throws Exception {
		File host = new File(FtpRoot, "album");
		File site = siteDir(SAMPLE);
		LocalFtp ftp = LocalFtp.start(FtpRoot, USER, PASSWORD);
		try {
			WebDefDialog dialog = dialog(SAMPLE);
			// Wrong password: the upload cannot connect and the delete fails too, leaving both the
			// server folder and the local site in place.
			fill("album", "wrong", "photos", WebsiteDef.THUMBLABELPHOTOINFO, 4, 1, "blank.jpg");
			press(dialog, "Build");
			String msgs = press(dialog, "Upload");
			assertTrue(msgs.contains("Unable to connect to FTP server"), msgs);
			msgs = press(dialog, "Delete");
			assertTrue(msgs.contains("Unable to delete Website"), msgs);
			assertTrue(host.isDirectory() && site.isDirectory());

			// a build without photo pages removes those of the last build
			fill("album", PASSWORD, "photos", WebsiteDef.THUMBLABEL, 4, 1, "blank.jpg");
			press(dialog, "Build");
			assertFalse(files(site).keySet().stream()
					.anyMatch(rel -> rel.startsWith("photos/") && rel.endsWith(".html")));
			// With the right password, delete removes the server folder, the local site and the
			// web database entry.
			msgs = press(dialog, "Delete");
			close(dialog);
			assertTrue(msgs.contains("Deleted Website " + SAMPLE), msgs);
			assertFalse(host.exists());
			assertFalse(site.exists());
			assertNull(Database.singleton().webDb().find(SAMPLE));
		} finally {
			ftp.stop();
		}
	}
}
