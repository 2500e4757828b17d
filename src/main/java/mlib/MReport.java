package mlib;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A titled list of text lines that is filled in first and then written out to one or more
 * loggers.
 */
public class MReport {
	private String iTitle;
	/**
	 * Lines keep the order they were added in, and writeTo writes them in that order.
	 */
	private LinkedList<String> iLines = new LinkedList<String>();

	public MReport(String title) {
		iTitle = title;
	}

	public String title() {
		return iTitle;
	}

	public void addLine(String line) {
		iLines.add(line);
	}

	public void addAll(Collection<String> lines) {
		// Appends the lines in the collection's iteration order.
		iLines.addAll(lines);
	}

	/** Writes the title and then every line, one writeln each. */
	public void writeTo(MLogging logger) {
		logger.writeln(iTitle);
		for (String line : iLines)
			logger.writeln(line);
	}
}
