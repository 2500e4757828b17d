package mlib;

import java.util.Collection;

/**
 * An interface for logging messages to some output device.
 * The output device can be anything; file, list, terminal. etc.
 */
public interface MLogging {
	/**
	 * The boolean variants mark the text as an error; the single-argument forms treat it as a
	 * non-error.
	 */
	public void writeln(String text, boolean error);
	public void write(String text, boolean error);
	public void writeln(String text);
	public void write(String text);
	public void setEnabled(boolean enabled);
	public boolean isEnabled();
	public void setPrefix(String prefix);
	public String prefix();
	public void setIncludeTime(boolean include);
	public boolean isIncludeTime();
	public void setLinked(MLogging linked);
	public MLogging linked();
	/**
	 * Caps the number of writeln lines a logger will accept; plain write is not limited.
	 */
	public void setMaxLines(int maxLines);
	public int maxLines();
	public void clear();
	public void close();
	public Collection<String> lines();
}
