package help;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 A simple JPanel that displays an image.<br>
 If the image is too large both x and y dimensions will be reduced by the same amount.
 */
class ImagePanel extends JPanel {

void setImage(Image image) { iImage = image; }

public void paintComponent(Graphics g) {
	super.paintComponent(g);

	// iImage must be set before the first paint, or this line fails.
	float imgHeight = iImage.getHeight(this);
	float imgWidth = iImage.getWidth(this);
	float panelWidth = this.getSize().width;
	float panelHeight = this.getSize().height;
	float height = imgHeight;
	float width = imgWidth;
	float factor = 0;
	// Height is scaled first, then width, so both end up inside the panel while the aspect ratio
	// stays the same. For example, 400x200 in a 200x300 panel: height fits, width factor 0.5 gives
	// 200x100.
	if(height > panelHeight) {
		factor = panelHeight / height;
		height *= factor;
		width  *= factor;
		}
	if(width > panelWidth) {
		factor = panelWidth / width;
		height *= factor;
		width  *= factor;
		}
	int x = 0;
	int y = 0;
	// Any leftover space is split evenly, which centres the image, rounded to the nearest pixel.
	if(height < panelHeight) y = (int)(0.5 * (panelHeight - height) + 0.5);
	if(width  < panelWidth)  x = (int)(0.5 * (panelWidth  - width)  + 0.5);
	g.drawImage(iImage, x, y, (int)(width + 0.5), (int)(height + 0.5), null);
	}

private Image iImage = null;

}
