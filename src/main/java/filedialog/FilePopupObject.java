package filedialog;

import java.io.File;

/**
 * One entry (file or folder) listed or selected in a FileChooser.
 */
public class FilePopupObject implements Comparable<FilePopupObject>
{
	/** getType() of a folder. */
	public static final int FOLDER = 0;
	/** getType() of a file. */
	public static final int FILE = 1;

	private File iFile = null;
	private int  iType = FILE;

	public FilePopupObject(File file)
	{
		// Kept absolute so that equals and hashCode compare full paths however the file was given.
		// The type is fixed here and is not updated if the file changes later.
		iFile = file.getAbsoluteFile();
		iType = (iFile.isDirectory() ? FOLDER : FILE);
	}

	/** @return the full pathname. */
	public String getName() {return iFile.getPath();}

	/** @return FILE or FOLDER. */
	public int getType() {return iType;}

	/** @return the file. */
	public File file() {return iFile;}

	/** Folders before files, then by name ignoring case. */
	@Override
	public int compareTo(FilePopupObject obj)
	{
		if (iType != obj.iType)
			return (iType == FOLDER ? -1 : 1);
		int res = iFile.getName().compareToIgnoreCase(obj.iFile.getName());
		// Names that differ only in case are tied by an exact comparison, so two of them never
		// compare as 0.
		return (res != 0 ? res : iFile.getName().compareTo(obj.iFile.getName()));
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof FilePopupObject) && iFile.equals(((FilePopupObject)obj).iFile);
	}

	@Override
	public int hashCode() {return iFile.hashCode();}

	/** @return the short name, as listed; a root (e.g. "C:\") shows its path. */
	@Override
	public String toString()
	{
		String name = iFile.getName();
		// A root has an empty getName(), so its path is shown instead.
		return (name.length() > 0 ? name : iFile.getPath());
	}
}
