package filedialog;

import java.io.File;
import java.io.FileFilter;

/**
 * Decides which entries a FileChooser lists. Folders pass if acceptDirs (they must, for the
 * user to navigate); files pass unless dirsOnly, and then only if their name ends with one of
 * the extensions (e.g. ".jpg", compared ignoring case), or always if exts is null.
 * Subclasses may override accept to narrow it further.
 */
public class FileChooserFilter implements FileFilter
{
	private String[] iExts       = null;
	private boolean  iDirsOnly   = false;
	private boolean  iAcceptDirs = true;
	private String   iDesc       = "";

	/**
	 * @param exts file name endings to accept (e.g. ".cht"), or null for all files
	 * @param dirsOnly list and select folders only
	 * @param acceptDirs list folders
	 * @param desc description shown in the chooser
	 */
	public FileChooserFilter(String[] exts, boolean dirsOnly, boolean acceptDirs, String desc)
	{
		iExts = exts;
		iDirsOnly = dirsOnly;
		iAcceptDirs = acceptDirs;
		// So getDescription never returns null.
		iDesc = (desc == null ? "" : desc);
	}

	@Override
	public boolean accept(File file)
	{
		if (file.isDirectory())
			return (iAcceptDirs || iDirsOnly);
		if (iDirsOnly)
			return false;
		// null exts accepts every file; dirsOnly has already excluded files above.
		if (iExts == null)
			return true;
		// Both sides lowercased: ".JPG" matches ".jpg".
		String name = file.getName().toLowerCase();
		for (String ext : iExts)
			if (ext != null && name.endsWith(ext.toLowerCase()))
				return true;
		return false;
	}

	/** @return true if only folders are to be chosen. */
	public boolean isDirsOnly() {return iDirsOnly;}

	public String getDescription() {return iDesc;}
}
