package garlelia.gui;

import java.io.File;

import garlelia.albumgui.ThumbnailPanel;

import testutil.Fixture;

/**
 * A test installation made by the photo manager's first start, in this JVM.
 */
public class FirstStart {
	/**
	 * Makes the working folder a fresh copy of the installation folder with an empty user.home
	 * (Fixture.freshInstall), runs Main.main with no arguments and waits until the window shows
	 * the sample album's ten thumbnails. Returns the main window.
	 */
	public static Main start() throws Exception {
		Fixture.freshInstall();
		Main.main(new String[0]);
		Main main = Main.singleton();
		// The first start installs and builds the sample database before thumbnails show; on
		// timeout the log goes into the error.
		long end = System.currentTimeMillis() + 60000;
		while (!main.isShowing() || ThumbnailPanel.singleton().numItems() < 10) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("first start did not show the sample album:\n"
						+ Fixture.read(new File(Fixture.work(), "log.txt")));
			}
			Thread.sleep(100);
		}
		// A pause so work still queued behind the tenth thumbnail can finish before the test acts.
		Fixture.settle(100);
		return main;
	}
}
