package swing;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * A main program window which can size itself to a fraction of the screen and center itself.
 */
public class MainFrame extends JFrame {
	/** Frame of default size and position. */
	public MainFrame() {
		super();
	}

	/**
	 * Frame sized to the given fractions of the screen and centered on it.
	 * @param vertFrac fraction of the screen height to use
	 * @param horzFrac fraction of the screen width to use
	 */
	public MainFrame(double vertFrac, double horzFrac) {
		super();
		centerRel(vertFrac, horzFrac);
	}

	/**
	 * Sizes the frame to the given fractions of the screen and centers it on the screen.
	 * @param vertFrac fraction of the screen height to use
	 * @param horzFrac fraction of the screen width to use
	 */
	public void centerRel(double vertFrac, double horzFrac) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Adding 0.5 rounds to the nearest pixel. For example, 0.5 of a 1920 wide screen gives
		// 960, placed at x 480. Note that the height fraction comes first.
		int width = (int) (horzFrac * screen.width + 0.5);
		int height = (int) (vertFrac * screen.height + 0.5);
		setSize(width, height);
		// Fractions above 1 make the frame larger than the screen and give a negative location.
		setLocation((screen.width - width) / 2, (screen.height - height) / 2);
	}
}
