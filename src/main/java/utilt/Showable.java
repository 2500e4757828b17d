package utilt;

import mlib.MLogging;

/**
 * An object that can show information about itself on a logger, at several levels of detail.
 */
public interface Showable {
	/** Writes a one-line identification. */
	public void showId(MLogging logger) throws Exception;

	/** Writes a summary. */
	public void showSummary(MLogging logger) throws Exception;

	/** Writes all the details. */
	public void showDetails(MLogging logger) throws Exception;

	/** Writes other information selected by parm. */
	public void showOther(String parm, MLogging logger) throws Exception;

	/** Writes the parameters that the show methods accept. */
	public void showHelp(MLogging logger) throws Exception;
}
