package swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A borderless window showing an image in the middle of the screen while a program starts;
 * dispose() removes it.
 */
public class SplashScreen extends JWindow {
	/** Blank size used when there is no image. */
	private static final int BLANKSIZE = 200;

	/** Splash window for the image at url; a null url gives a blank window. */
	public SplashScreen(URL url) {
		JLabel label = (url != null) ? new JLabel(new ImageIcon(url)) : new JLabel();
		if (url == null) {
			// An empty label has no size, so a blank window gets a fixed square.
			label.setPreferredSize(new Dimension(BLANKSIZE, BLANKSIZE));
		}
		label.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(label, BorderLayout.CENTER);
		// Packing here sizes the window to the image, so splash() can center it from getWidth and
		// getHeight.
		pack();
	}

	/** Shows the window centered on the screen, in front of other windows. */
	public void splash() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		setVisible(true);
		// Brings the window to the front of other windows even if it was already visible.
		toFront();
	}
}
