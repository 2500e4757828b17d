package garlelia.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import dialog.ConfirmDialog;

import garlelia.albumgui.AlbumSelectionBox;
import garlelia.db.Database;
import garlelia.db.Query;

import testutil.Fixture;

/** The user's own photos: real JPEGs in a folder of the working folder, and an album for them. */
public class Photos {
	/** Writes JPEGs named name=WIDTHxHEIGHT (e.g. "a.jpg=640x480") into folder mypics. */
	public static File write(String... specs) throws Exception {
		File dir = new File(Fixture.work(), "mypics");
		dir.mkdirs();
		// Each photo gets another shade, so the photos differ: 40, 90, 140, 190. At most four
		// specs: a fifth has shade 240 and blue 200 - 240 = -40, which Color rejects.
		int shade = 40;
		for (String spec : specs) {
			// "a.jpg=640x480" splits into a.jpg, 640 and 480, so a file name must hold no 'x' or
			// '='.
			String[] parts = spec.split("[=x]");
			BufferedImage image = new BufferedImage(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(shade, 90, 200 - shade));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.yellow);
			g.fillOval(image.getWidth() / 4, image.getHeight() / 4, image.getWidth() / 2, image.getHeight() / 2);
			g.dispose();
			ImageIO.write(image, "jpg", new File(dir, parts[0]));
			shade += 50;
		}
		return dir;
	}

	/**
	 * Makes an album of the user's own JPEGs (see write) as a user does: the album is chosen in
	 * the album box, the photos added through Add photos and its file chooser.
	 */
	public static File albumOf(String name, String... specs) throws Exception {
		File dir = write(specs);
		// The album must be stored before the album box can select it.
		album(name, name);
		WindowDriver.onEdt(() -> {
			AlbumSelectionBox.singleton().setSelectedItem(name);
			return null;
		});
		WindowDriver.waitAlbumShown();
		WindowDriver.click("Add photos");
		String[] names = new String[specs.length];
		// The chooser selects by file name, the part before '='.
		for (int i = 0; i < specs.length; i++) {
			names[i] = specs[i].substring(0, specs[i].indexOf('='));
		}
		WindowDriver.choose(dir, names);
		WindowDriver.click(WindowDriver.window(ConfirmDialog.class), "OK");
		// Waits for as many thumbnails as photos written, so the album must have been empty
		// before.
		WindowDriver.waitFor("photos added", () -> WindowDriver.thumbs() == specs.length);
		WindowDriver.waitAlbumShown();
		return dir;
	}

	/** Stores an empty album of this name whose photos have this topic. */
	public static void album(String name, String topic) throws Exception {
		Database db = Database.singleton();
		// nextObjNum gives the album an object number not yet in use.
		Query query = new Query(db.nextObjNum());
		query.setName(name);
		query.setCategory("*");
		query.picInfo().comboField("topic").setValue(topic);
		db.putQuery(query, true);
	}
}
