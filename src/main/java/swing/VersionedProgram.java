/*
 * Tells whether a newer program version exists by fetching a version object from a website and
 * comparing its text with the given version.
 */
package swing;

import java.net.URL;
import java.net.URLConnection;

import mlib.MEncStr;

import utilt.Utility;

public class VersionedProgram extends SwingProgram {
	public static final String VERSIONFILE = "version.dat";

	public VersionedProgram(String title) {
		super(title);
	}

	// checks to see if new version is available on website
	public boolean newVersionAvail(String websiteUrl, String version) throws Exception {
		// The file name is joined to websiteUrl with no separator, so the URL must end with a
		// slash; any text difference counts as a new version.
		URL url = new URL(new StringBuilder(String.valueOf(websiteUrl)).append(VERSIONFILE).toString());
		URLConnection conn = url.openConnection();

		MEncStr webVersion = (MEncStr) Utility.getHttpObject(conn);
		return (!webVersion.toString().equals(version));
	}
}
