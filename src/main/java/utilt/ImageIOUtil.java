package utilt;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

/**
 * Reading, resizing and writing of photo images with ImageIO.
 */
public class ImageIOUtil {
	/** Extensions, lower case with the leading dot, of the image files the programs read. */
	public static final String[] IMAGEEXTS = {".jpg", ".jpeg", ".gif", ".tif", ".tiff", ".bmp", ".png"};

	private ImageIOUtil() {
	}

	/**
	 * Reads an image file.
	 * @return The image, or null when the file does not exist or is not an image ImageIO can read.
	 */
	public static BufferedImage load(String path) throws Exception {
		File file = new File(path);
		if (!file.isFile())
			return null;
		// ImageIO.read gives null when no installed reader accepts the file.
		return ImageIO.read(file);
	}

	/**
	 * Shrinks the image so that neither side is larger than maxSize, keeping its proportions.
	 * An image already within maxSize, or a maxSize below 1, gives the image itself.
	 */
	public static BufferedImage resize(BufferedImage image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		// A maxSize below 1 means no limit rather than an empty image.
		if (maxSize < 1 || (width <= maxSize && height <= maxSize))
			return image;
		// The longer side sets the scale: 4000x3000 with maxSize 800 gives 0.2, so 800x600.
		double scale = (double)maxSize / Math.max(width, height);
		// Max with 1 keeps a very thin image from rounding to a zero side, which BufferedImage
		// rejects.
		int toWidth = Math.max(1, (int)Math.round(width * scale));
		int toHeight = Math.max(1, (int)Math.round(height * scale));
		// Halve first while more than twice the size: one bicubic step from far larger loses detail.
		BufferedImage result = image;
		// For 4000x3000 to 800x600 this halves to 2000x1500 and 1000x750, then one last step gives
		// 800x600.
		while (width / 2 >= toWidth && height / 2 >= toHeight) {
			width /= 2;
			height /= 2;
			result = scaled(result, width, height);
		}
		return scaled(result, toWidth, toHeight);
	}

	/**
	 * Writes the image as a JPEG file.
	 * @param quality 0 to 100.
	 */
	public static void writeJpeg(BufferedImage image, String path, int quality) throws Exception {
		// JPEG has no alpha channel; redrawing into an RGB image on white drops it.
		if (image.getColorModel().hasAlpha())
			image = scaled(image, image.getWidth(), image.getHeight());
		Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");
		ImageWriter writer = iter.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Quality 85 becomes 0.85, the 0 to 1 range ImageWriteParam takes.
		param.setCompressionQuality(quality / 100f);
		File file = new File(path);
		// FileImageOutputStream writes over a file without shortening it, so a longer old file
		// would keep its tail bytes.
		file.delete();
		FileImageOutputStream output = new FileImageOutputStream(file);
		try {
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
			output.close();
		}
	}

	/** True when the file name ends with one of IMAGEEXTS (any case). */
	public static boolean isValidImage(String filename) {
		String name = filename.toLowerCase();
		for (String ext : IMAGEEXTS) {
			if (name.endsWith(ext))
				return true;
		}
		return false;
	}

	/** True when the path ends with .jpg or .jpeg (any case). */
	public static boolean isJpeg(String path) {
		String name = path.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg");
	}

	/** The image drawn, with bicubic interpolation, into a new RGB image of the size. */
	private static BufferedImage scaled(BufferedImage image, int width, int height) {
		// TYPE_INT_RGB: every result is opaque.
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = result.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// Transparent pixels come out white.
		g2.drawImage(image, 0, 0, width, height, java.awt.Color.WHITE, null);
		g2.dispose();
		return result;
	}
}
