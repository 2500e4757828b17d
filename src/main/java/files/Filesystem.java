package files;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.TreeMap;

import mlib.MWildcard;

/**
 * A tree of files below a root folder, either on the local disk (Local) or on an
 * FTP host (ApacheFtp). A filesystem that is not "write to" is only read, e.g.
 * by FilesystemCopier, which then just reports what it would change.
 */
abstract public class Filesystem {

	private boolean iWriteTo = false;
	private int iNumFiles = 0;

	protected Filesystem(boolean writeTo) {
		iWriteTo = writeTo;
	}

	/**
	 * A folder on the local disk.
	 */
	public static class Local extends Filesystem {

		private FileInfo.Local iRoot = null;

		/**
		 * @param path Root folder.
		 * @param writeTo True if files may be written to it.
		 */
		public Local(String path, boolean writeTo) {
			super(writeTo);
			// The root has relative path "".
			iRoot = new FileInfo.Local(this, new File(path), "");
		}

		/**
		 * @param dir Root folder.
		 * @param writeTo True if files may be written to it.
		 */
		public Local(FileInfo.Local dir, boolean writeTo) {
			this(dir.pathNoTerm(), writeTo);
		}

		@Override
		public FileInfo rootDir() {
			return iRoot;
		}

		@Override
		public boolean isLocal() {
			return true;
		}

		/**
		 * Makes the folder, with any missing parent folders.
		 */
		@Override
		public void mkdir(String path) throws Exception {
			File dir = new File(path);
			// mkdirs() returns false for an existing folder, so isDirectory() is checked first.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new Exception("Unable to create folder " + path);
			}
		}

		@Override
		public void put(FileInfo from, String toPath) throws Exception {
			// path() is used as given. For a folder it ends with a separator.
			Files.copy(new File(from.path()).toPath(), new File(toPath).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}

		@Override
		public void get(FileInfo from, FileInfo.Local to) throws Exception {
			Files.copy(new File(from.path()).toPath(), to.file().toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}

		@Override
		protected LinkedList<FileInfo> files(LinkedList<MWildcard> excludes) throws Exception {
			LinkedList<FileInfo> list = new LinkedList<FileInfo>();
			addFiles(iRoot.file(), excludes, list);
			return list;
		}

		/** Nothing to hold for the local disk. */
		@Override
		public void setHoldCount(int count) throws Exception {
		}

		@Override
		void setTimestamp(FileInfo info, long ms) throws Exception {
			if (!new File(info.pathNoTerm()).setLastModified(ms)) {
				throw new Exception("Unable to set the time of " + info.path());
			}
		}

		private void addFiles(File dir, LinkedList<MWildcard> excludes, LinkedList<FileInfo> list) {
			File[] files = dir.listFiles();
			// An unreadable folder yields null and is skipped without error.
			if (files == null) {
				return;
			}
			for (File file : files) {
				// An excluded folder's contents are never listed.
				if (!isExcluded(file.getName(), excludes)) {
					list.add(new FileInfo.Local(this, file));
					if (file.isDirectory()) {
						addFiles(file, excludes, list);
					}
				}
			}
		}
	}

	/**
	 * A folder on an FTP host, reached through an ApacheFtpServer.
	 */
	public static class ApacheFtp extends Filesystem {

		private ApacheFtpServer iServer = null;
		private FileInfo iRoot = null;

		/**
		 * @param server Server to use; it connects as needed.
		 * @param path Root folder on the host ("" for the login folder).
		 * @param writeTo True if files may be written to it.
		 */
		public ApacheFtp(ApacheFtpServer server, String path, boolean writeTo) {
			super(writeTo);
			iServer = server;
			// Trailing slashes are stripped but "/" is kept. "" stays the login folder.
			while (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			// The root is taken to be an existing folder with time 0.
			iRoot = new FileInfo(this, path, "", true, 0);
		}

		public ApacheFtpServer server() {
			return iServer;
		}

		@Override
		public FileInfo rootDir() {
			return iRoot;
		}

		@Override
		public boolean isLocal() {
			return false;
		}

		@Override
		public void mkdir(String path) throws Exception {
			iServer.mkdir(noTerm(path));
		}

		@Override
		public void put(FileInfo from, String toPath) throws Exception {
			// uploadFile takes the host path first, then the local path.
			iServer.uploadFile(toPath, from.path());
		}

		@Override
		public void get(FileInfo from, FileInfo.Local to) throws Exception {
			iServer.downloadFile(from.path(), to.path());
		}

		@Override
		protected LinkedList<FileInfo> files(LinkedList<MWildcard> excludes) throws Exception {
			return iServer.files(this, iRoot.pathNoTerm(), excludes);
		}

		@Override
		public void setHoldCount(int count) throws Exception {
			iServer.setHoldCount(count);
		}

		@Override
		void setTimestamp(FileInfo info, long ms) throws Exception {
			// Local separators become '/' before the path goes to the host.
			iServer.setTimestamp(info.pathNoTerm().replace(File.separatorChar, '/'), ms);
		}

		@Override
		public String toString() {
			return iServer.parms().hostName() + ":" + super.toString();
		}

		private static String noTerm(String path) {
			while (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			return path;
		}
	}

	/**
	 * The root folder.
	 */
	public abstract FileInfo rootDir();

	public boolean isWriteTo() {
		return iWriteTo;
	}

	public abstract boolean isLocal();

	/**
	 * Makes a folder; an existing folder is left as it is.
	 *
	 * @param path Full path of the folder on this filesystem.
	 */
	public abstract void mkdir(String path) throws Exception;

	public void mkdir(FileInfo dir) throws Exception {
		// pathNoTerm() is used so that the folder path has no trailing separator.
		mkdir(dir.pathNoTerm());
	}

	/**
	 * Copies a local file onto this filesystem, replacing any existing file.
	 *
	 * @param from Local file.
	 * @param toPath Full path on this filesystem.
	 */
	public abstract void put(FileInfo from, String toPath) throws Exception;

	public void put(FileInfo from, FileInfo to) throws Exception {
		// pathNoTerm() is used so that the target path has no trailing separator.
		put(from, to.pathNoTerm());
	}

	/**
	 * Copies a file of this filesystem to a local file.
	 */
	public abstract void get(FileInfo from, FileInfo.Local to) throws Exception;

	/**
	 * Maps every file and folder below the root, by its path relative to the
	 * root (with '/' separators). Entries whose name matches any of excludes
	 * are left out, and so is everything inside an excluded folder. Parent
	 * folders sort before their contents.
	 */
	public TreeMap<String, FileInfo> filesMap(LinkedList<MWildcard> excludes) throws Exception {
		TreeMap<String, FileInfo> map = new TreeMap<String, FileInfo>();
		// Reset on each call, so the count reflects only the latest listing.
		iNumFiles = 0;
		for (FileInfo info : files(excludes)) {
			// Keys always use '/', so local and remote trees can be matched by key. A folder sorts
			// before its contents because a prefix sorts first.
			map.put(info.fileSysPath().replace(File.separatorChar, '/'), info);
			if (!info.isDir()) {
				iNumFiles++;
			}
		}
		return map;
	}

	/**
	 * Number of files (not folders) found by the last filesMap.
	 */
	public int numFiles() {
		return iNumFiles;
	}

	/**
	 * Keeps a connection open across the next transfers (count > 0) or releases
	 * it (0).
	 */
	public abstract void setHoldCount(int count) throws Exception;

	@Override
	public String toString() {
		return rootDir().path();
	}

	/** Every file and folder below the root, excludes left out. */
	protected abstract LinkedList<FileInfo> files(LinkedList<MWildcard> excludes) throws Exception;

	/** Sets the modification time of a file of this filesystem. */
	abstract void setTimestamp(FileInfo info, long ms) throws Exception;

	/**
	 * True if name matches any of excludes (which may be null).
	 */
	static boolean isExcluded(String name, LinkedList<MWildcard> excludes) {
		if (excludes != null) {
			for (MWildcard wc : excludes) {
				// One match is enough to exclude the name.
				if (wc.matchesAny(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
