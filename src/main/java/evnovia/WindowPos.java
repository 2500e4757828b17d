package evnovia;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * A window's position and size, saved to a file so the next session can restore the window as the
 * user left it. The file holds one line: x y width height.
 */
public class WindowPos {
	private Rectangle iBounds = null;

	/** Records the current position and size of window. */
	public WindowPos(Window window) {
		// getBounds returns a new Rectangle, so later moves of the window don't change it.
		iBounds = window.getBounds();
	}

	/** Writes the recorded position and size to the file at path. */
	public void write(String path) throws IOException {
		try (PrintWriter out = new PrintWriter(new FileWriter(path))) {
			out.println(iBounds.x + " " + iBounds.y + " " + iBounds.width + " " + iBounds.height);
		}
	}

	/**
	 * Sets window to the position and size written to the file at path.
	 * @return false, leaving the window alone, when there is no such file or the saved bounds would
	 *         put the window off the screen
	 * @throws Exception if the file cannot be read or parsed
	 */
	public static boolean restore(String path, Window window) throws Exception {
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		String line;
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			// Only the first line is read.
			line = in.readLine();
		}
		if (line == null) {
			return false;
		}
		StringTokenizer tokens = new StringTokenizer(line);
		// Fewer than four numbers throw NoSuchElementException, a non-number
		// NumberFormatException.
		Rectangle bounds = new Rectangle(Integer.parseInt(tokens.nextToken()),
				Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()),
				Integer.parseInt(tokens.nextToken()));
		// Usable screen area, excluding task bars and menu bars.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Any overlap is enough, so a window mostly off the screen is still restored; a zero size
		// never is.
		if (bounds.width <= 0 || bounds.height <= 0 || !screen.intersects(bounds)) {
			return false;
		}
		window.setBounds(bounds);
		return true;
	}
}
