package swing;

import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A copy protection mark drawn over a photo shown by ZoomableImagePanel.
 */
public interface CopyProtectMark {
	/**
	 * Draws the mark.
	 * @param g2 graphics of the panel, with the mark's color set
	 * @param panel the panel showing the photo; the mark is sized from its size
	 */
	public void draw(Graphics2D g2, JPanel panel);
}
