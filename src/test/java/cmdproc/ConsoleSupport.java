package cmdproc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

import clp.Clp;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.gui.FirstStart;
import testutil.Fixture;
import testutil.Output;

/**
 * The console's database: the photo manager's first start (sample album) plus a second album
 * "Garden" of three small JPEGs with EXIF, then a BpmClp joined the way ClpConsole joins it.
 */
public class ConsoleSupport {
	/**
	 * Album name, and also its topic value.
	 */
	public static final String GARDEN = "Garden";

	/** First start, the Garden album, then the console's own setup; returns its command processor. */
	public static Clp start() throws Exception {
		makeDatabase();
		// Joined to a ClpConsole as the console program does, so commands behave as they do when
		// typed.
		Clp clp = new BpmClp(new BpmClp.State(), true);
		new ClpConsole("BPM Clp", clp).setup();
		return clp;
	}

	/** The Garden album's photo of this file name, as the database holds it. */
	public static PicInfo gardenInfo(String name) {
		// Keys are the full path with "/" before the file name, matching the absolute paths
		// makeJpegs gives to the album.
		return Database.singleton().picInfosByPathname()
				.get(new File(Fixture.work(), "garden").getPath() + "/" + name);
	}

	/** First start and the Garden album, saved as the photo manager does when it closes. */
	public static void makeDatabase() throws Exception {
		FirstStart.start();
		// Three photos: rose1.jpg to rose3.jpg.
		addAlbum(GARDEN, makeJpegs(new File(Fixture.work(), "garden"), 3));
		// Saved so that "open" and a console in another JVM both see the Garden album.
		Database.singleton().save();
	}

	/**
	 * Small 240x160 JPEGs rose1.jpg, rose2.jpg ... with camera make, model "Model i" and date taken
	 * 2021-05-0i in their EXIF.
	 */
	public static List<String> makeJpegs(File dir, int count) throws Exception {
		List<String> paths = new LinkedList<String>();
		// The day is written as "0" + i, so count must stay at or below 9. For example, i = 3
		// gives "2021:05:03 10:20:30".
		for (int i = 1; i <= count; i++) {
			// Every call writes the same new.jpg; it is copied with EXIF below and then deleted
			// before the next pass.
			File file = makeJpeg(dir, 240, 160);
			TiffOutputSet exif = new TiffOutputSet();
			exif.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_MAKE, "TestCam");
			exif.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_MODEL, "Model " + i);
			exif.getOrCreateExifDirectory().add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL,
					"2021:05:0" + i + " 10:20:30");
			File rose = new File(dir, "rose" + i + ".jpg");
			try (OutputStream out = new FileOutputStream(rose)) {
				// Adds the EXIF without re-encoding, so the photo keeps its 240x160 size.
				new ExifRewriter().updateExifMetadataLossless(file, out, exif);
			}
			file.delete();
			paths.add(rose.getAbsolutePath());
		}
		return paths;
	}

	/** A plain green JPEG of the size, new.jpg in dir. */
	public static File makeJpeg(File dir, int width, int height) throws Exception {
		// The folder may not exist yet.
		dir.mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(60, 160, 80));
		g.fillRect(0, 0, width, height);
		g.dispose();
		// Always the same name, so a caller must copy or move the file before calling again.
		File file = new File(dir, "new.jpg");
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/**
	 * Stores an album whose topic is its name, as the album dialog does, and adds the photos with
	 * the calls PictureAdder makes.
	 */
	public static Query addAlbum(String name, List<String> paths) throws Exception {
		Database db = Database.singleton();
		Query album = new Query(db.nextObjNum());
		album.setName(name);
		album.setCategory("Nature");
		album.picInfo().comboField("topic").setValue(name);
		db.putQuery(album, true);
		for (PicInfo info : album.buildPicInfos(paths)) {
			// setup() runs before putPic, in the same order PictureAdder uses.
			info.setup();
			db.putPic(info, true);
		}
		return album;
	}

	/** Runs the lines as typed at the console's prompt; gives what the console printed. */
	public static String run(Clp clp, String... lines) throws Exception {
		// Every line runs inside one capture, so the result holds the output of all of them in
		// order.
		return Output.of(() -> {
			for (String line : lines) {
				clp.execLine(line);
			}
		});
	}

	/**
	 * The report a command wrote, read from reports/<title>.txt in the work folder.
	 */
	public static String report(String title) throws Exception {
		return Fixture.read(new File(Fixture.work(), "reports/" + title + ".txt"));
	}
}
