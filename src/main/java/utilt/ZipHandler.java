package utilt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import mlib.MLogging;

/**
 * Extracts zip files into folders and writes files into a zip.
 */
public class ZipHandler {
	private ZipHandler() {
	}

	/**
	 * Extracts every entry of the zip into toFolder, creating folders as needed and replacing
	 * existing files, except that a file named in installOnce is left as it is when it already
	 * exists.
	 * @param installOnce Names (entry name or file name) installed only once; or null.
	 * @param logger Logger for the files extracted and kept; or null.
	 */
	public static void extract(ZipFile zip, File toFolder, String[] installOnce, MLogging logger)
			throws Exception {
		// Canonical paths resolve ".." and links, so the check below compares real locations.
		String folderPath = toFolder.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/a/target2" from passing as inside
		// "/a/target".
		String base = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File file = new File(toFolder, entry.getName());
			String filePath = file.getCanonicalPath();
			// An entry like "../x" lands outside and stops the extraction; entries extracted
			// before it stay.
			if (!filePath.equals(folderPath) && !filePath.startsWith(base))
				throw new Exception("Entry is outside the target folder: " + entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else if (file.exists() && isInstallOnce(entry, file, installOnce)) {
				if (logger != null)
					logger.writeln("Kept " + entry.getName());
			} else {
				File parent = file.getParentFile();
				// A zip need not list folder entries before the files in them, so the parents are
				// made here.
				if (parent != null)
					parent.mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					copy(in, file);
				} finally {
					in.close();
				}
				if (logger != null)
					logger.writeln("Extracted " + entry.getName());
			}
		}
	}

	/**
	 * Writes the files into a new zip, each under the path given for it (relative paths are
	 * read from the working folder).
	 */
	public static void write(File zip, LinkedList<String> paths) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			byte[] buf = new byte[8192];
			for (String path : paths) {
				// Backslashes become '/', as zip entry names use; the path is otherwise kept as
				// given.
				out.putNextEntry(new ZipEntry(path.replace('\\', '/')));
				InputStream in = new FileInputStream(path);
				try {
					int num;
					while ((num = in.read(buf)) > 0)
						out.write(buf, 0, num);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	private static boolean isInstallOnce(ZipEntry entry, File file, String[] installOnce) {
		if (installOnce != null) {
			for (String name : installOnce) {
				// The bare file name also matches, so "pref.ini" keeps "conf/pref.ini" too.
				if (name.equals(entry.getName()) || name.equals(file.getName()))
					return true;
			}
		}
		return false;
	}

	private static void copy(InputStream in, File file) throws Exception {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int num;
			while ((num = in.read(buf)) > 0)
				out.write(buf, 0, num);
		} finally {
			out.close();
		}
	}
}
