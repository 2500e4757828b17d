package evnovia;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import utilt.ImageIOUtil;

/**
 * A thumbnail icon of a picture: built from the picture scaled so its longer side is the thumbnail
 * size, and kept in a JPEG file.
 */
public class ThumbnailImage extends ImageIcon
{
	/** JPEG quality of written thumbnails. */
	private static final int QUALITY = 85;

	/**
	 * Not serialized; after deserialization write draws the image from the icon instead.
	 */
	private transient BufferedImage iImage = null;
	private String iImagePath = null;

	/** An empty thumbnail; see read and setup. */
	public ThumbnailImage()
	{
		super();
	}

	/** A thumbnail showing the icon's image (e.g. a placeholder). */
	public ThumbnailImage(ImageIcon icon)
	{
		super();
		if (icon != null && icon.getImage() != null)
			setImage(icon.getImage());
	}

	/** Records the path of the picture this is the thumbnail of. */
	public void setImagePath(String path)
	{
		iImagePath = path;
	}

	/**
	 * Reads the thumbnail from an image file.
	 * @return false if the file is missing or not a readable image.
	 */
	public boolean read(String path)
	{
		try
		{
			File file = new File(path);
			if (!file.isFile())
				return false;
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read gives null when no installed reader knows the format.
			if (image == null)
				return false;
			iImage = image;
			setImage(image);
			return true;
		}
		catch (Exception xcp)
		{
			return false;
		}
	}

	/** Makes the thumbnail from image, scaled so that its longer side is size pixels. */
	public void setup(BufferedImage image, int size)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		BufferedImage thumb;
		// Only smaller pictures are enlarged here, e.g. 40x20 with size 100: scale 2.5, giving
		// 100x50.
		if (Math.max(width, height) >= size)
			thumb = ImageIOUtil.resize(image, size);
		else
		{
			double scale = (double)size / Math.max(width, height);
			// At least one pixel each way, since a very thin picture could round to zero.
			thumb = scaled(image, Math.max(1, (int)Math.round(width * scale)),
				Math.max(1, (int)Math.round(height * scale)));
		}
		iImage = thumb;
		setImage(thumb);
	}

	/** Writes the thumbnail as a JPEG file. */
	public void write(String path) throws Exception
	{
		BufferedImage image = iImage;
		if (image == null)
		{
			Image img = getImage();
			if (img == null)
				throw new Exception("No thumbnail image to write to " + path);
			// Redrawn at the icon's size because only a BufferedImage is written.
			image = scaled(img, getIconWidth(), getIconHeight());
		}
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		ImageIOUtil.writeJpeg(image, path, QUALITY);
	}

	/** The thumbnail size: the longer side in pixels (0 if empty). */
	public int iconSize()
	{
		// getIconWidth is -1 without an image, hence the floor of 0.
		return Math.max(0, Math.max(getIconWidth(), getIconHeight()));
	}

	private static BufferedImage scaled(Image image, int width, int height)
	{
		// No alpha channel: transparent areas end up black.
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return result;
	}
}
