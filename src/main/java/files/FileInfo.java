package files;

import java.io.File;

/**
 * A file or folder within a Filesystem. The plain class describes an entry as
 * seen in a listing (e.g. on an FTP host); FileInfo.Local is backed by a file on
 * the local disk and always reflects its current state.
 * <p>
 * path() is the full path on the filesystem; a folder's path ends with a
 * separator, pathNoTerm() never does. fileSysPath() is the path relative to the
 * filesystem's root folder.
 */
public class FileInfo {

	private Filesystem iFileSys = null;
	private String iFileSysPath = "";
	private String iPath = "";
	private boolean iIsDir = false;
	private boolean iExists = false;
	private long iTimestamp = 0;

	/** Separator of remote (FTP) paths. */
	public static final char REMOTESEP = '/';

	/**
	 * An entry found on a (remote) filesystem.
	 *
	 * @param fs Filesystem holding it, or null if unknown.
	 * @param path Full path, without a terminating separator.
	 * @param fileSysPath Path relative to the filesystem root.
	 * @param isDir True for a folder.
	 * @param timestamp Last modification, ms since the epoch.
	 */
	FileInfo(Filesystem fs, String path, String fileSysPath, boolean isDir, long timestamp) {
		iFileSys = fs;
		iPath = path;
		iFileSysPath = fileSysPath;
		iIsDir = isDir;
		// An entry made from a listing exists by construction.
		iExists = true;
		iTimestamp = timestamp;
	}

	/** For subclasses that keep their own state. */
	protected FileInfo(Filesystem fs, String fileSysPath) {
		// The path stays "" and exists stays false. Subclasses must override the accessors that
		// use them.
		iFileSys = fs;
		iFileSysPath = fileSysPath;
	}

	/**
	 * A file on the local disk.
	 */
	public static class Local extends FileInfo {

		private File iFile = null;

		/**
		 * @param fs Filesystem whose root folder relPath is relative to.
		 * @param relPath Relative path; "" is the root folder itself.
		 */
		public Local(Filesystem fs, String relPath) {
			super(fs, relPath);
			File root = new File(fs.rootDir().pathNoTerm());
			// An empty relPath gives the root folder itself.
			iFile = relPath.length() == 0 ? root : new File(root, relPath);
		}

		/**
		 * A file on its own: its filesystem is a writable one rooted at its
		 * parent folder.
		 */
		public Local(File file) {
			super(null, "");
			iFile = file.getAbsoluteFile();
			File parent = iFile.getParentFile();
			// A root such as "/" has no parent, so it becomes its own filesystem with relative
			// path "".
			if (parent == null) {
				setFileSys(new Filesystem.Local(iFile.getPath(), true), "");
			} else {
				setFileSys(new Filesystem.Local(parent.getPath(), true), iFile.getName());
			}
		}

		/**
		 * A file within fs; its relative path is what follows the root
		 * folder's path (the full path if it lies outside the root). If fs is
		 * not local, file is its path on that filesystem.
		 */
		public Local(Filesystem fs, File file) {
			super(fs, "");
			// Only a local path is made absolute. A remote path is kept as given.
			iFile = fs.isLocal() ? file.getAbsoluteFile() : file;
			String path = iFile.getPath();
			String root = fs.rootDir().path();
			String rel = path;
			// The root's path() ends with a separator, so a sibling like "/database" does not
			// match root "/data/". For "/data/a/b" the result is "a/b".
			if (path.startsWith(root)) {
				rel = path.substring(root.length());
			} else if (path.equals(fs.rootDir().pathNoTerm())) {
				rel = "";
			}
			setFileSys(fs, rel);
		}

		/** A filesystem's root folder. */
		Local(Filesystem fs, File file, String relPath) {
			super(fs, relPath);
			iFile = file.getAbsoluteFile();
		}

		@Override
		public String pathNoTerm() {
			return iFile.getPath();
		}

		@Override
		public boolean exists() {
			return iFile.exists();
		}

		@Override
		public boolean isDir() {
			return iFile.isDirectory();
		}

		@Override
		public String name() {
			return iFile.getName();
		}

		@Override
		public long timestamp() {
			return iFile.lastModified();
		}

		@Override
		public void setTimestamp(long ms) throws Exception {
			// With no filesystem, the file is treated as local.
			if (fileSys() != null && !fileSys().isLocal()) {
				super.setTimestamp(ms);
			} else if (!iFile.setLastModified(ms)) {
				throw new Exception("Unable to set the time of " + path());
			}
		}

		@Override
		protected char separator() {
			return File.separatorChar;
		}

		/** The local file. */
		public File file() {
			return iFile;
		}
	}

	void setFileSys(Filesystem fs, String fileSysPath) {
		iFileSys = fs;
		iFileSysPath = fileSysPath;
	}

	protected char separator() {
		return REMOTESEP;
	}

	/**
	 * Full path; a folder's path ends with a separator.
	 */
	public String path() {
		String path = pathNoTerm();
		char sep = separator();
		// A separator is added only if missing, so "/" stays "/" and an empty path stays empty.
		if (isDir() && path.length() > 0 && path.charAt(path.length() - 1) != sep) {
			path += sep;
		}
		return path;
	}

	/**
	 * Full path without a terminating separator.
	 */
	public String pathNoTerm() {
		return iPath;
	}

	public boolean exists() {
		return iExists;
	}

	public boolean isDir() {
		return iIsDir;
	}

	/**
	 * Last part of the path, e.g. "a.jpg" for "x/y/a.jpg".
	 */
	public String name() {
		String path = pathNoTerm();
		// Both separators are checked so that '/' paths also split on Windows. For example,
		// "x/y/a.jpg" gives "a.jpg".
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf(separator()));
		return path.substring(pos + 1);
	}

	/**
	 * Extension of the name including its dot, e.g. ".jpg"; "" if none.
	 */
	public String extension() {
		String name = name();
		int pos = name.lastIndexOf('.');
		// A leading dot counts, so ".bashrc" gives ".bashrc". "a.tar.gz" gives ".gz".
		return pos < 0 ? "" : name.substring(pos);
	}

	public Filesystem fileSys() {
		return iFileSys;
	}

	/**
	 * Path relative to the filesystem's root folder ("" for the root), without
	 * a terminating separator.
	 */
	public String fileSysPath() {
		return iFileSysPath;
	}

	/**
	 * Last modification, ms since the epoch.
	 */
	public long timestamp() {
		return iTimestamp;
	}

	/**
	 * Sets the last modification time of the file on its filesystem.
	 */
	public void setTimestamp(long ms) throws Exception {
		if (iFileSys != null) {
			// The filesystem is updated first. If that throws, the stored time is unchanged.
			iFileSys.setTimestamp(this, ms);
		}
		iTimestamp = ms;
	}

	@Override
	public String toString() {
		return path();
	}
}
