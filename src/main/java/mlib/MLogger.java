/*
 * Sends log text to one of several sinks. Each nested subclass implements write(text, error): it
 * checks the global switch and its own enabled flag, runs the text through format, and passes the
 * result to standard output, a file, a string buffer, a list or a Swing text area. Empty drops the
 * text. In the base class, writeln adds the line ending, counts lines against the limit, and then
 * repeats the finished line on the linked logger, so loggers can be chained. Prefix and line limit
 * are pushed down that chain; the enabled and time flags are not.
 */
package mlib;

import java.io.FileWriter;
import java.util.Collection;
import java.util.LinkedList;

/**
 * A generic message logger class that has methods for:<BR>
 * - enabling and disabling logging<BR>
 * - Writing lines to the log<BR>
 * - writing strings to the log<BR>
 * - setting prefixes<BR>
 * <BR>
 * See MLogging for details<BR>
 * @see MLogging
 */
public abstract class MLogger implements MLogging {
	/**
	 * Discards all text. The base writeln still counts lines and forwards to the linked logger, so
	 * an Empty with a link acts as a pass-through.
	 */
	public static class Empty extends MLogger {
		@Override
		public void write(String text, boolean error) { }
		@Override
		public void write(String text) { write(text, false); }
	}
	public static class System extends MLogger {
		@Override
		public void write(String text, boolean error) {
			if (MLogger.AllEnabled && isEnabled()) {
					text = format(text, error);
					java.lang.System.out.print(text);
			}
		}
		@Override
		public void write(String text) { write(text, false); }
	}
	public static class File extends MLogger {
		private java.io.PrintWriter iOut = null;
		
		public File(final String path, boolean append) throws Exception {
			iOut = new java.io.PrintWriter(new java.io.BufferedWriter(new FileWriter(path, append)));
		}
		
		@Override
		public void write(String text, boolean error) {
			if (MLogger.AllEnabled && isEnabled()) {
					text = format(text, error);
					// Flushing after each print puts every entry in the file as soon as write
					// returns, even before close is called.
					iOut.print(text);
					iOut.flush();
			}
		}
		@Override
		public void write(String text) { write(text, false); }
		
		@Override
		public void close() {
			iOut.close();
		}
	}
	public static class MString extends MLogger {
		private mlib.MString iString = new mlib.MString();
		@Override
		public void write(String text, boolean error) {
			if (MLogger.AllEnabled && isEnabled()) {
					text = format(text, error);
					iString.concat(text);
			}
		}
		@Override
		public void write(String text) { write(text, false); }
		public String string() { return iString.toString(); }
		@Override
		public void clear() {
			iString.clear();
		}
	}
	public static class List extends MLogger {
		private LinkedList<String> iLines = new LinkedList<String>();
		
		@Override
		public void write(String text, boolean error) {
			if (MLogger.AllEnabled && isEnabled()) {
					text = format(text, error);
					iLines.add(text);
			}
		}
		@Override
		public void write(String text) { write(text, false); }
		/**
		 * Returns the live internal list, so later writes appear in a collection the caller
		 * already holds.
		 */
		@Override
		public Collection<String> lines() { return iLines; }
	}
	public static class TextArea extends MLogger {
		private javax.swing.JTextArea iTextArea = null;
		
		public TextArea(javax.swing.JTextArea textArea) {
			iTextArea = textArea;
		}
		
		@Override
		public void write(String text, boolean error) {
			if (MLogger.AllEnabled && isEnabled()) {
					text = format(text, error);
					iTextArea.append(text);
			}
		}
		@Override
		public void write(String text) { write(text, false); }
	}

	private boolean iEnabled = true;
	private boolean iIncludeTime = false;
	private String iPrefix = "";
	private MLogging iLinked = null;
	private int iNumLines = 0;
	private int iMaxLines = Integer.MAX_VALUE;

	public final static char SPACE = ' ';
	public final static char TAB = '\t';
	public final static char CR = '\r';
	public final static char LF = '\n';
	public final static String ERROR = "*** ";
	public final static String INDENT = "   ";
	public final static String DOUBLEINDENT = "      ";
	public final static String NEWLINE = "\r\n";
	public final static String TWONEWLINES = "\r\n\r\n";
	public final static String PAUSE = "...";
	public final static String OK = "OK";
	
	final private static java.text.SimpleDateFormat DAYTIME =
		new java.text.SimpleDateFormat("yyyy-MM-dd'@'HH:mm:ss");
	/**
	 * Static, so EnableAll silences every logger instance at once; every write and writeln checks
	 * it along with the instance flag.
	 */
	private static boolean AllEnabled = true;
	
	/**
	 * Enable or disable all message loggers at once.
	 * @param enable True/False.
	 */
	public static void EnableAll(boolean enable) {
		AllEnabled = enable;
	}
	
	@Override
	public boolean isEnabled() { return iEnabled; }
	
	@Override
	public void setEnabled(boolean enabled) { iEnabled = enabled; }
	
	@Override
	public boolean isIncludeTime() { return iIncludeTime; }
	
	@Override
	public void setIncludeTime(boolean include) {
		iIncludeTime = include;
	}
	@Override
	public void setPrefix(String prefix) { 
		iPrefix = prefix;
		if (iLinked != null)
			iLinked.setPrefix(prefix); 
	}

	@Override
	public String prefix() { return iPrefix; }

	@Override
	public MLogging linked() { return iLinked; }

	@Override
	public void setLinked(MLogging linked) {
		// Only writeln forwards to the link; plain write calls stay on this logger.
		iLinked = linked;
	}

	@Override
	public int maxLines() { return iMaxLines; }
	
	@Override
	public void setMaxLines(int maxLines) {
		iMaxLines = maxLines;
		if (iLinked != null)
			iLinked.setMaxLines(maxLines);
	}
	@Override
	public void writeln(String text, boolean error) {
		// Lines are counted only here, so plain write calls bypass the limit. Once iNumLines
		// reaches iMaxLines, later lines are dropped and are not forwarded to the linked logger
		// either.
		if (AllEnabled && isEnabled() && (iNumLines < iMaxLines)) {
			// The linked logger receives the already extended text, so its own writeln does not
			// add a second CR LF.
			if (!text.endsWith(MLogger.NEWLINE)) 
				text = new StringBuilder(text).append(MLogger.NEWLINE).toString();
			write(text, error);
			iNumLines++;
			if (linked() != null)
				linked().writeln(text, error);
		}
	}
	
	@Override
	public void writeln(String text) { writeln(text, false); }
	
	@Override
	public void clear() {
		// Child classes override this
	}

	@Override
	public void close() {
		// Child classes override this
	}
	
	@Override
	public Collection<String> lines() {
		// Child classes override this
		return new LinkedList<String>();
	}
	
	protected MLogger() { }
	
	/**
	 * Each piece is inserted at position 0, so the last one added ends up first. The result reads:
	 * error marker, timestamp, space, prefix, then text. For example, with prefix "db: ", time off
	 * and error true, "done" becomes "*** db: done".
	 */
	protected String format(String text, boolean error) {
		mlib.MString out = new mlib.MString(text);
	
		// Any exception in these steps is swallowed, and out is returned as far as it had been
		// built.
		try {
			// Trim spaces
			out.trim(SPACE);
			
			// Add prefix
			if (out.charAt(0) == MLogger.CR) {	// CR at front?
				// Leading carriage returns are removed before the prefix goes in, so they never
				// sit between the prefix and the text.
				out.trimHead(MLogger.CR);		// yes; trim off all leading CR's
				out.insert(iPrefix, 0);			// insert prefix AFTER trimming cr's
			}
			else
				out.insert(iPrefix, 0);			// no cr; insert prefix
			
			// Add date/time
			boolean isOk = text.startsWith(MLogger.OK);
			// The OK test uses the raw text before trimming, so "  OK" with leading spaces still
			// gets a timestamp.
			if (this.isIncludeTime() && !isOk) // Don't show date/time on "OK" lines
			{
				java.util.Date date = new java.util.Date();
				out.insert(SPACE, 0);
				out.insert(DAYTIME.format(date), 0);
			}
			
			// Add error
			if (error == true) {
				out.insert(ERROR, 0);
			}
		}
		catch (Exception xcp) {
		}
		return out.toString();
	}
}
