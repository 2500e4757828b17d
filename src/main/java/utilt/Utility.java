package utilt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import javax.swing.JTree;

import mlib.MLogging;
import mlib.MString;
import mlib.MWildcard;

/**
 * Static helpers used throughout the programs: errors, text and binary files, folders,
 * string splitting, and a few screen and font settings.
 */
public class Utility {
	/** Day/month/year date format, e.g. 25/12/2024. */
	public static final SimpleDateFormat DMY = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Accepts only the classes of the objects the programs serialize themselves; set on each
	 * stream that reads an object from a server or from a file chosen by the user.
	 */
	public static final ObjectInputFilter OWNCLASSES = ObjectInputFilter.Config.createFilter(
			"bpv.*;chart.*;garlelia.**;math.*;mlib.*;evnovia.StdColor;java.lang.*;java.util.*;"
			+ "sun.util.calendar.ZoneInfo;java.awt.Color;java.awt.Font;java.awt.font.TextAttribute;"
			+ "java.text.AttributedCharacterIterator$Attribute;!*");

	private static final int BASEFONTSIZE = 12;
	private static final int BASEDPI = 96;

	private Utility() {
	}

	//----- errors

	/** Throws an Exception with the message. */
	public static void throwError(String msg) throws Exception {
		throw new Exception(msg);
	}

	/**
	 * Writes the message (and the cause, if any) to the logger, if any, and throws an Exception
	 * with the message and the cause.
	 */
	public static void throwError(String msg, Exception cause, MLogging logger) throws Exception {
		if (logger != null) {
			String text = msg;
			if (cause != null)
				text += ": " + xcpMsg(cause);
			logger.writeln(text, true);
		}
		throw new Exception(msg, cause);
	}

	/** Text of an exception for showing to the user: its message, or its class name when it has none. */
	public static String xcpMsg(Throwable xcp) {
		if (xcp == null)
			return "";
		String msg = xcp.getMessage();
		if (msg == null || msg.length() == 0)
			msg = xcp.getClass().getName();
		return msg;
	}

	/** Prefix for an object's text form: its simple class name and ": ". */
	public static String objPrefix(Object obj) {
		return obj.getClass().getSimpleName() + ": ";
	}

	//----- files

	/** Reads a text file as lines (without line terminators). */
	public static LinkedList<String> readTextFile(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			return readTextFileFromStream(in);
		} finally {
			in.close();
		}
	}

	/** Reads all the lines of a text stream; the stream is left open for the caller to close. */
	public static LinkedList<String> readTextFileFromStream(InputStream stream) throws Exception {
		LinkedList<String> lines = new LinkedList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line;
		while ((line = reader.readLine()) != null)
			lines.add(line);
		return lines;
	}

	/** Reads a whole text file, line terminators included, into an MString. */
	public static MString readFileAsText(String path) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		return new MString(new String(bytes));
	}

	/** Writes the byte blocks, in order, to a file, replacing any existing file. */
	public static void writeBinaryFile(String path, LinkedList<byte[]> bytes) throws Exception {
		OutputStream out = new FileOutputStream(path);
		try {
			for (byte[] block : bytes)
				out.write(block);
		} finally {
			out.close();
		}
	}

	/** Copies a file, replacing the target; the last-modified time is kept. */
	public static void copyFile(String fromPath, String toPath) throws Exception {
		copyFile(new File(fromPath), new File(toPath));
	}

	/** Copies a file, replacing the target; the last-modified time is kept. */
	public static void copyFile(File from, File to) throws Exception {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
			StandardCopyOption.COPY_ATTRIBUTES);
	}

	/** Deletes a folder with everything in it. A missing folder is ignored. */
	public static void deleteDir(String path) {
		delete(new File(path));
	}

	/** Deletes a file, or a folder with everything in it. A missing path is ignored. */
	public static void deleteFile(String path) {
		delete(new File(path));
	}

	/**
	 * Adds to files the files in dir whose names match the wildcard, and with recurse those of
	 * all the folders below dir too.
	 */
	public static void obtainFiles(LinkedList<File> files, MWildcard wildcard, File dir,
			boolean recurse) throws Exception {
		File[] entries = dir.listFiles();
		if (entries == null)
			return;
		for (File entry : entries) {
			if (entry.isDirectory()) {
				if (recurse)
					obtainFiles(files, wildcard, entry, recurse);
			} else if (wildcard.matchesAny(entry.getName())) {
				files.add(entry);
			}
		}
	}

	/** True when file paths use '/' as separator (Unix, Linux, macOS). */
	public static boolean isUnixFilesystem() {
		return File.separatorChar == '/';
	}

	//----- strings

	/**
	 * Splits str at each occurrence of delim. The tokens are trimmed and empty tokens are
	 * dropped, so "a, b,,c" gives "a", "b", "c" and "" gives none.
	 */
	public static String[] parseDelimStr(String str, String delim) throws Exception {
		LinkedList<String> tokens = new LinkedList<String>();
		int start = 0;
		while (start <= str.length()) {
			int end = str.indexOf(delim, start);
			if (end < 0)
				end = str.length();
			String token = str.substring(start, end).trim();
			if (token.length() > 0)
				tokens.add(token);
			start = end + delim.length();
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Splits str at each delim character. Tokens are kept as they are, empty ones included:
	 * "a,,b" gives "a", "", "b".
	 */
	public static String[] strTokens(String str, char delim) {
		LinkedList<String> tokens = new LinkedList<String>();
		int start = 0;
		int end;
		while ((end = str.indexOf(delim, start)) >= 0) {
			tokens.add(str.substring(start, end));
			start = end + 1;
		}
		tokens.add(str.substring(start));
		return tokens.toArray(new String[tokens.size()]);
	}

	/** The string with its first character in upper case. */
	public static String capFirstChar(String str) {
		if (str == null || str.length() == 0)
			return str;
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	//----- web

	/** Reads one serialized object from the connection's input. */
	public static Object getHttpObject(URLConnection conn) throws Exception {
		conn.setUseCaches(false);
		ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
		in.setObjectInputFilter(OWNCLASSES);
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	//----- screen

	/** The standard font: plain sans serif of stdFontSize. */
	public static Font stdFont() {
		return new Font("SansSerif", Font.PLAIN, stdFontSize());
	}

	/** The standard font size: 12 points at 96 dpi, larger on screens of higher resolution. */
	public static int stdFontSize() {
		int size = BASEFONTSIZE;
		if (!GraphicsEnvironment.isHeadless()) {
			int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
			if (dpi > BASEDPI)
				size = (BASEFONTSIZE * dpi + BASEDPI / 2) / BASEDPI;
		}
		return size;
	}

	/** True when the screen is wider than 3:2 (16:10, 16:9 ...). */
	public static boolean widescreen() {
		if (GraphicsEnvironment.isHeadless())
			return false;
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		return size.width > 1.5 * size.height;
	}

	/** Expands all the nodes of the tree, or collapses them all. */
	public static void expandOrCollapse(JTree tree, boolean expand) {
		if (expand) {
			// Rows are added below as nodes open, so the count is read again each time.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
		} else {
			for (int row = tree.getRowCount() - 1; row >= 0; row--)
				tree.collapseRow(row);
		}
	}

	/** One line describing the Java runtime and the operating system. */
	public static String javaEnv() {
		return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor")
			+ "), " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
			+ System.getProperty("os.arch");
	}

	//----- private

	private static void delete(File file) {
		// A link to a folder is removed itself; what it points at is left alone.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		file.delete();
	}
}
