package swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

/**
 * A panel showing one image, centered and reduced to fit the panel. A zoomable image can be
 * enlarged and reduced with the mouse wheel (about the mouse position) and moved by dragging.
 * <p>
 * Every photo gets the class-wide copyright message drawn over it; a photo shown with useMark, and
 * any photo shown larger than the maximum unmarked size, gets the copy protection mark as well.
 */
public class ZoomableImagePanel extends JPanel {
	private Image iImage = null;
	private boolean iUseMark = false;
	private boolean iZoomable = false;
	private double iZoom = 1.0; // times the fitted size
	private double iCenterX = 0.5; // image point shown at the panel center, as width fraction
	private double iCenterY = 0.5; // same, as height fraction
	private Point iDragPoint = null;

	/**
	 * These settings are static, so they apply to every panel at once.
	 */
	private static CopyProtectMark MarkType = null;
	private static String CopyrightMsg = null;
	private static int MaxNomarkSize = Integer.MAX_VALUE;

	private static final double ZOOMSTEP = 1.25;
	private static final double MAXZOOM = 16.0;
	private static final Color MARKCOLOR = new Color(255, 255, 255);
	private static final float MARKALPHA = 0.5f;
	private static final int MSGMARGIN = 6;

	/** Zooms with the wheel and moves the image by dragging, for zoomable images. */
	private class MouseHandler extends MouseAdapter {
		public void mouseWheelMoved(MouseWheelEvent event) {
			if (iZoomable && iImage != null) {
				double[] rect = imageRect();
				if (rect == null) {
					return;
				}
				// image point under the mouse, as fractions of the image size
				double fx = (event.getX() - rect[0]) / rect[2];
				double fy = (event.getY() - rect[1]) / rect[3];
				// Each wheel notch scales by ZOOMSTEP, and a negative rotation zooms in. For
				// example, two notches of +1 from zoom 2.0 give 2.0 / 1.5625 = 1.28.
				double zoom = iZoom * Math.pow(ZOOMSTEP, -event.getWheelRotation());
				// Zoom 1 is the fitted size, so the image is never reduced below it.
				zoom = Math.max(1.0, Math.min(MAXZOOM, zoom));
				// rect already includes the old zoom, so only the ratio of new to old zoom is
				// applied.
				double width = rect[2] * zoom / iZoom;
				double height = rect[3] * zoom / iZoom;
				iZoom = zoom;
				// keep that image point under the mouse
				iCenterX = fx + (centerX() - event.getX()) / width;
				iCenterY = fy + (centerY() - event.getY()) / height;
				// The center may have left the range place() can show, so it is taken back from
				// the shown position. Otherwise later drags would first have to undo the
				// overshoot.
				settleCenter();
				repaint();
			}
		}

		public void mousePressed(MouseEvent event) {
			iDragPoint = event.getPoint();
		}

		public void mouseReleased(MouseEvent event) {
			iDragPoint = null;
		}

		public void mouseDragged(MouseEvent event) {
			if (iZoomable && iImage != null && iDragPoint != null) {
				double[] rect = imageRect();
				if (rect != null) {
					// Dragging right shows more of the left side, so the center fraction drops by
					// the distance over the shown width.
					iCenterX -= (event.getX() - iDragPoint.x) / rect[2];
					iCenterY -= (event.getY() - iDragPoint.y) / rect[3];
					settleCenter();
					repaint();
				}
				// This is updated even when rect is null, so the next move counts only from here.
				iDragPoint = event.getPoint();
			}
		}
	}

	/** Empty panel. */
	public ZoomableImagePanel() {
		MouseHandler handler = new MouseHandler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
		addMouseWheelListener(handler);
	}

	/**
	 * Shows an image, fitted to the panel.
	 * @param useMark true to draw the copy protection mark over it
	 * @param zoomable true to let the user zoom and move the image
	 */
	public void showPic(Image image, boolean useMark, boolean zoomable) {
		iImage = image;
		iUseMark = useMark;
		iZoomable = zoomable;
		iZoom = 1.0;
		iCenterX = 0.5;
		iCenterY = 0.5;
		repaint();
	}

	/** Sets the copy protection mark drawn over marked photos; null for none. */
	public static void putImageMarkType(CopyProtectMark mark) {
		MarkType = mark;
	}

	/** Sets the copyright message drawn over the photos; null for none. */
	public static void putCopyrightMsg(String msg) {
		CopyrightMsg = msg;
	}

	/** Sets the largest width or height, in pixels, at which a photo is shown without the mark. */
	public static void putMaxNomarkSize(int size) {
		MaxNomarkSize = size;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		double[] rect = imageRect();
		if (rect == null) {
			return;
		}
		// The mark and message are drawn on a copy, so the hints, clips and composite do not reach
		// the caller's Graphics. The copy is disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int x = (int) Math.round(rect[0]);
			int y = (int) Math.round(rect[1]);
			int width = (int) Math.round(rect[2]);
			int height = (int) Math.round(rect[3]);
			g2.drawImage(iImage, x, y, width, height, this);

			Insets in = getInsets();
			g2.clipRect(in.left, in.top, getWidth() - in.left - in.right,
					getHeight() - in.top - in.bottom);
			// The clip is the visible part of the image, so the mark and message never cover the
			// border or an empty panel area.
			g2.clipRect(x, y, width, height);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, MARKALPHA));
			// width and height are the shown sizes, so zooming past MaxNomarkSize adds the mark
			// even without useMark. With the default Integer.MAX_VALUE, size alone never adds it.
			if (MarkType != null && (iUseMark || Math.max(width, height) > MaxNomarkSize)) {
				g2.setPaint(MARKCOLOR);
				MarkType.draw(g2, this);
			}
			if (CopyrightMsg != null && CopyrightMsg.length() > 0) {
				// The message sits at the image's bottom left corner, but it is kept inside the
				// insets when the zoomed image extends past them.
				drawMsg(g2, Math.max(x, in.left), Math.min(y + height, getHeight() - in.bottom));
			}
		} finally {
			g2.dispose();
		}
	}

	/** Draws the copyright message above the bottom left corner (left, bottom). */
	private void drawMsg(Graphics2D g2, int left, int bottom) {
		// The font grows with the panel: 600 pixels high gives 15 points, and it is never under
		// 12.
		g2.setFont(new Font("Dialog", Font.BOLD, Math.max(12, getHeight() / 40)));
		FontMetrics metrics = g2.getFontMetrics();
		int tx = left + MSGMARGIN;
		int ty = bottom - MSGMARGIN - metrics.getDescent();
		g2.setPaint(Color.black);
		// A black copy one pixel down and right acts as a shadow, so the text stays readable on
		// light parts.
		g2.drawString(CopyrightMsg, tx + 1, ty + 1);
		g2.setPaint(MARKCOLOR);
		g2.drawString(CopyrightMsg, tx, ty);
	}

	/**
	 * @return the image's place on the panel as {x, y, width, height}, or null while there is no
	 *         image or its size is not known yet
	 */
	private double[] imageRect() {
		if (iImage == null) {
			return null;
		}
		// The size is -1 until it is known; passing this as observer makes the panel repaint once
		// it is.
		int imgWidth = iImage.getWidth(this);
		int imgHeight = iImage.getHeight(this);
		Insets in = getInsets();
		double areaWidth = getWidth() - in.left - in.right;
		double areaHeight = getHeight() - in.top - in.bottom;
		if (imgWidth <= 0 || imgHeight <= 0 || areaWidth <= 0 || areaHeight <= 0) {
			return null;
		}
		// reduce to fit, never enlarge beyond the natural size unless zoomed
		double scale = Math.min(1.0, Math.min(areaWidth / imgWidth, areaHeight / imgHeight)) * iZoom;
		double width = imgWidth * scale;
		double height = imgHeight * scale;
		return new double[] {place(in.left, areaWidth, width, iCenterX),
				place(in.top, areaHeight, height, iCenterY), width, height};
	}

	/**
	 * @return the start of an image extent size within an area, centered when it fits, otherwise
	 *         showing the image point at fraction center in the middle without leaving a gap
	 */
	private static double place(double areaStart, double areaSize, double size, double center) {
		if (size <= areaSize) {
			return areaStart + (areaSize - size) / 2;
		}
		double start = areaStart + areaSize / 2 - center * size;
		// The start is kept between right-edge-flush and left-edge-flush. For example, area
		// 0..800, size 1600 and center 0.1 give 400 - 160 = 240, which is clamped to 0.
		return Math.max(areaStart + areaSize - size, Math.min(areaStart, start));
	}

	/** Sets the center to what is shown after keeping the image against the panel edges. */
	private void settleCenter() {
		double[] rect = imageRect();
		if (rect != null) {
			// This is the inverse of place() for an image larger than the area.
			iCenterX = (centerX() - rect[0]) / rect[2];
			iCenterY = (centerY() - rect[1]) / rect[3];
		}
	}

	private double centerX() {
		Insets in = getInsets();
		return in.left + (getWidth() - in.left - in.right) / 2.0;
	}

	private double centerY() {
		Insets in = getInsets();
		return in.top + (getHeight() - in.top - in.bottom) / 2.0;
	}
}
