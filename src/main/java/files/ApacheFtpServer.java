/*
 * Implements the FtpServer operations over FTP with the commons-net FTPClient. Each public
 * operation passes a lambda to perform, which calls connect, runs the lambda on the shared iClient
 * and, on an IOException, disconnects and tries again. connect logs in, sets passive binary mode,
 * enters the Parms folder and checks for MLST/MLSD, which decides how list reads folders. The
 * recursive folder operations (download, upload, delete, listing) all go through list and child.
 * Serialized objects can be gzipped, and are read back through the Utility.OWNCLASSES filter.
 */
package files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import mlib.MLogging;
import mlib.MWildcard;

import utilt.Utility;

/**
 * An FtpServer using the commons-net FTPClient: binary transfers in passive
 * mode. Every operation connects if needed and, unless the connection is held
 * (hold count > 0), disconnects afterwards. An operation that fails with an I/O
 * error is retried on a new connection up to numTries() times.
 * <p>
 * Host paths are relative to the login folder, or to the Parms folder if one is
 * given, unless they start with '/'.
 */
public class ApacheFtpServer extends FtpServer {

	/**
	 * The live connection. Only a connect that succeeds at every step sets it, and disconnect
	 * clears it; perform hands it to each Op right after connect, so it is non-null while an Op
	 * runs.
	 */
	private FTPClient iClient = null;
	/**
	 * Chooses MLSD (mlistDir) over LIST in list; it is worked out again on each connect from the
	 * server's feature reply.
	 */
	private boolean iMlsd = false;

	/** An operation run on a connected client. */
	private interface Op<T> {
		/**
		 * Work done with the connected client. An IOException makes perform reconnect and call run
		 * again from the start, so one operation may run more than once.
		 */
		T run(FTPClient client) throws Exception;
	}

	/**
	 * Only the logger is set here; host, user, password and folder are read from parms() each time
	 * connect runs.
	 */
	public ApacheFtpServer(MLogging logger) {
		setLogger(logger);
	}

	/**
	 * Connects and logs in with the Parms host, user and password, then changes
	 * to the Parms folder if there is one. Does nothing if already connected.
	 */
	@Override
	public synchronized void connect() throws Exception {
		// connect returns early when already connected, which perform relies on, since it calls
		// connect before every try.
		if (isConnected()) {
			return;
		}
		Parms parms = parms();
		// A new client for each connection. iClient is replaced only after every step below
		// succeeds, so a failed connect leaves the server disconnected.
		FTPClient client = new FTPClient();
		client.setConnectTimeout(TIMEOUTMS);
		client.setDefaultTimeout(TIMEOUTMS);
		try {
			try {
				client.connect(parms.hostName());
			} catch (IOException xcp) {
				// The host name is added to the message, and the error stays an IOException, so
				// perform still retries it.
				throw new IOException(NOCONN + " " + parms.hostName() + ": " + xcp.getMessage(), xcp);
			}
			// A socket can open while the server's greeting reply still refuses the session.
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw new IOException(NOCONN + " " + parms.hostName() + ": " + client.getReplyString().trim());
			}
			client.setSoTimeout(TIMEOUTMS);
			if (!client.login(parms.userName(), parms.password())) {
				// A plain Exception, not an IOException, so perform does not retry a refused
				// login.
				throw new Exception("Unable to log in to " + parms.hostName() + " as " + parms.userName());
			}
			client.enterLocalPassiveMode();
			// Binary type, so file bytes and serialized objects cross unchanged.
			if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
				throw new Exception("Unable to set binary mode: " + client.getReplyString().trim());
			}
			String folder = parms.folder();
			// Relative host paths in later commands resolve against this folder.
			if (folder != null && folder.length() > 0 && !client.changeWorkingDirectory(folder)) {
				throw new Exception("Folder not found on " + parms.hostName() + ": " + folder);
			}
			// MLST support implies MLSD (RFC 3659), which gives exact times
			iMlsd = client.hasFeature("MLST") || client.hasFeature("MLSD");
		} catch (Exception xcp) {
			// Closes the half-set-up client so its socket is released before the error reaches
			// perform.
			close(client);
			throw xcp;
		}
		iClient = client;
		setConnected(true);
		logger().writeln("Connected to " + parms.hostName(), false);
		// Listeners hear of the connection only once it is fully usable.
		for (Listener lis : iListeners) {
			lis.connected();
		}
	}

	@Override
	public synchronized void disconnect() {
		if (iClient != null) {
			close(iClient);
			iClient = null;
		}
		// Listeners and the log are told only when the connected flag was set, so a second
		// disconnect call notifies no one.
		if (isConnected()) {
			setConnected(false);
			logger().writeln("Disconnected from " + parms().hostName(), false);
			for (Listener lis : iListeners) {
				lis.disconnected();
			}
		}
	}

	@Override
	public Object readObj(String path, boolean compressed) throws Exception {
		// Each try fills a new buffer, so a retry never appends to a partial download.
		// Deserializing happens after perform returns.
		byte[] bytes = perform(client -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			check(client.retrieveFile(path, out), client, "Unable to read " + path);
			return out.toByteArray();
		});
		return readObject(new ByteArrayInputStream(bytes), compressed);
	}

	/**
	 * Reads a gzipped serialized object from a web address.
	 */
	@Override
	public Object readGzipObjHttp(String url) throws Exception {
		// Goes over HTTP rather than the FTP connection, so there is no perform wrapping and no
		// retry.
		URLConnection conn = URI.create(url).toURL().openConnection();
		conn.setConnectTimeout(TIMEOUTMS);
		conn.setReadTimeout(TIMEOUTMS);
		return readObject(conn.getInputStream(), true);
	}

	@Override
	public void uploadObj(String path, Object obj, boolean compressed) throws Exception {
		// The object is serialized, and gzipped if asked, before perform, so every retry sends the
		// same bytes. Closing objOut finishes the gzip data before toByteArray reads it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = compressed ? new GZIPOutputStream(bytes) : bytes;
		ObjectOutputStream objOut = new ObjectOutputStream(out);
		objOut.writeObject(obj);
		objOut.close();
		byte[] data = bytes.toByteArray();
		perform(client -> {
			// A new input stream on each try, so a retry uploads from the first byte again.
			check(client.storeFile(path, new ByteArrayInputStream(data)), client, "Unable to write " + path);
			return null;
		});
	}

	@Override
	public void downloadFile(String hostPath, String localPath) throws Exception {
		perform(client -> {
			retrieve(client, hostPath, localPath);
			return null;
		});
	}

	@Override
	public int downloadFolder(String hostPath, String localPath) throws Exception {
		return perform(client -> {
			return retrieveFolder(client, hostPath, localPath);
		});
	}

	@Override
	public void uploadFile(String hostPath, String localPath) throws Exception {
		perform(client -> {
			store(client, hostPath, localPath);
			return null;
		});
	}

	@Override
	public int uploadFolder(String hostPath, String localPath) throws Exception {
		return perform(client -> {
			return storeFolder(client, hostPath, localPath);
		});
	}

	/**
	 * Returns null if file does not exist
	 */
	@Override
	public FileInfo fileExists(String path) throws Exception {
		return perform(client -> {
			// The path is split at its last '/'. For example "/a/b/" becomes "/a/b", with parent
			// "/a" and name "b"; "/x" gives parent "/"; "x" gives parent "", meaning the current
			// folder.
			String full = noTerm(path);
			int pos = full.lastIndexOf('/');
			String parent = pos < 0 ? "" : (pos == 0 ? "/" : full.substring(0, pos));
			String name = full.substring(pos + 1);
			// Matching a name in the parent's listing works for folders as well as files, and it
			// also yields the modification time.
			for (FTPFile file : list(client, parent)) {
				if (file.getName().equals(name)) {
					return new FileInfo(null, full, full, file.isDirectory(), time(file));
				}
			}
			// A missing entry gives null instead of an exception.
			return null;
		});
	}

	/**
	 * Every file and folder below folder, entries whose name matches any of
	 * excludes (and the contents of such folders) left out. Their fileSysPath is
	 * relative to folder.
	 */
	@Override
	public LinkedList<FileInfo> files(Filesystem.ApacheFtp fs, String folder,
			LinkedList<MWildcard> excludes) throws Exception {
		return perform(client -> {
			LinkedList<FileInfo> result = new LinkedList<FileInfo>();
			// The relative path starts empty, so top-level entries get just their names as
			// fileSysPath.
			addFiles(client, fs, noTerm(folder), "", excludes, result);
			return result;
		});
	}

	/**
	 * Makes a folder; an existing folder is not an error.
	 */
	@Override
	public void mkdir(String path) throws Exception {
		perform(client -> {
			makeDir(client, noTerm(path));
			return null;
		});
	}

	@Override
	public void renameFile(String oldName, String newName) throws Exception {
		perform(client -> {
			check(client.rename(oldName, newName), client, "Unable to rename " + oldName + " to " + newName);
			return null;
		});
	}

	@Override
	public void deleteFile(String path) throws Exception {
		perform(client -> {
			check(client.deleteFile(path), client, "Unable to delete " + path);
			return null;
		});
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	@Override
	public void deleteFolder(String path) throws Exception {
		perform(client -> {
			removeFolder(client, noTerm(path));
			return null;
		});
	}

	@Override
	public long fileSize(String path) throws Exception {
		return perform(client -> {
			// The SIZE reply; null means the server refused it, and that becomes an Exception that
			// perform does not retry.
			String size = client.getSize(path);
			if (size == null) {
				throw new Exception("Unable to get the size of " + path + ": " + client.getReplyString().trim());
			}
			// A reply that is not a number throws NumberFormatException, which is also not
			// retried.
			return Long.parseLong(size.trim());
		});
	}

	/**
	 * Sets a file's modification time on the host (MFMT); a host that does not
	 * support it is logged, not an error.
	 */
	public void setTimestamp(String path, long ms) throws Exception {
		perform(client -> {
			// MFMT expects the time in UTC as yyyyMMddHHmmss, whatever the local zone.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			if (!client.setModificationTime(path, fmt.format(new Date(ms)))) {
				logger().writeln("Unable to set the time of " + path + ": " + client.getReplyString().trim(), true);
			}
			return null;
		});
	}

	/**
	 * Runs op on a connection, retrying on I/O errors, and disconnects
	 * afterwards unless held.
	 */
	private synchronized <T> T perform(Op<T> op) throws Exception {
		// tries starts at 1, so if numTries() is 3 the op runs at most three times and the third
		// IOException is rethrown. connect, disconnect and perform are all synchronized on this
		// object, so only one op uses iClient at a time.
		for (int tries = 1;; tries++) {
			try {
				connect();
				return op.run(iClient);
			} catch (FileNotFoundException xcp) { // a local file: retrying will not help
				throw xcp;
			} catch (IOException xcp) {
				// Dropping the connection makes the next connect build a new one instead of
				// returning early.
				disconnect();
				if (tries >= numTries()) {
					throw xcp;
				}
				logger().writeln("FTP error, retrying: " + xcp.getMessage(), true);
			} finally {
				// Runs after success, after a rethrow, and before each retry.
				disconnectIfNotHeld();
			}
		}
	}

	/**
	 * The server's last reply is appended so the error says why the command failed.
	 */
	private static void check(boolean ok, FTPClient client, String msg) throws Exception {
		if (!ok) {
			throw new Exception(msg + ": " + client.getReplyString().trim());
		}
	}

	private static void close(FTPClient client) {
		// Errors are ignored: logout may fail on a broken connection, and disconnect must still
		// run to free the socket.
		try {
			if (client.isConnected()) {
				client.logout();
			}
		} catch (IOException xcp) {
		}
		try {
			client.disconnect();
		} catch (IOException xcp) {
		}
	}

	private static Object readObject(InputStream in, boolean compressed) throws Exception {
		if (compressed) {
			in = new GZIPInputStream(in);
		}
		ObjectInputStream objIn = new ObjectInputStream(in);
		// Set before readObject, so a class outside OWNCLASSES is refused before any instance is
		// built. Closing objIn also closes the gzip or HTTP stream beneath it.
		objIn.setObjectInputFilter(Utility.OWNCLASSES);
		try {
			return objIn.readObject();
		} finally {
			objIn.close();
		}
	}

	private static String noTerm(String path) {
		// Trailing slashes are removed but a lone "/" is kept, so the root stays valid: "a//"
		// gives "a" and "/" stays "/".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private static String child(String dir, String name) {
		// "" stands for the current folder, so the child is just the name; "/" with "x" gives
		// "/x", and "a" with "x" gives "a/x".
		if (dir.length() == 0) {
			return name;
		}
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	private static long time(FTPFile file) {
		// 0 when the listing gives no time.
		return file.getTimestamp() == null ? 0 : file.getTimestamp().getTimeInMillis();
	}

	/** Entries of a folder ("" for the current one), without "." and "..". */
	private LinkedList<FTPFile> list(FTPClient client, String dir) throws IOException {
		FTPFile[] files;
		if (iMlsd) {
			// The no-argument forms list the current working folder.
			files = dir.length() == 0 ? client.mlistDir() : client.mlistDir(dir);
		} else {
			files = dir.length() == 0 ? client.listFiles() : client.listFiles(dir);
		}
		LinkedList<FTPFile> result = new LinkedList<FTPFile>();
		for (FTPFile file : files) {
			// Dropping "." and ".." keeps the recursive walks from looping into the same folder or
			// its parent.
			if (file != null && !file.getName().equals(".") && !file.getName().equals("..")) {
				result.add(file);
			}
		}
		return result;
	}

	private void retrieve(FTPClient client, String hostPath, String localPath) throws Exception {
		boolean ok;
		// Opening the local file creates or truncates it. If it cannot be opened,
		// FileNotFoundException reaches perform, which does not retry it.
		OutputStream out = new FileOutputStream(localPath);
		try {
			ok = client.retrieveFile(hostPath, out);
		} finally {
			out.close();
		}
		if (!ok) {
			// On a refused transfer the local file is deleted, and then the error is raised
			// through check.
			new File(localPath).delete();
			check(false, client, "Unable to download " + hostPath);
		}
	}

	private void store(FTPClient client, String hostPath, String localPath) throws Exception {
		boolean ok;
		// A missing local file throws FileNotFoundException, which is not retried.
		InputStream in = new FileInputStream(localPath);
		try {
			ok = client.storeFile(hostPath, in);
		} finally {
			in.close();
		}
		check(ok, client, "Unable to upload " + localPath + " to " + hostPath);
	}

	private void makeDir(FTPClient client, String path) throws Exception {
		if (!client.makeDirectory(path)) {
			// Saved first, because the commands below replace the reply string.
			String reply = client.getReplyString().trim();
			// already there?
			String cwd = client.printWorkingDirectory();
			// MKD also fails when the folder already exists. Changing into the path tells the two
			// cases apart, and changing back afterwards keeps the base for relative paths.
			boolean exists = client.changeWorkingDirectory(path);
			if (exists && cwd != null) {
				client.changeWorkingDirectory(cwd);
			}
			if (!exists) {
				throw new Exception("Unable to create folder " + path + ": " + reply);
			}
		}
	}

	private int retrieveFolder(FTPClient client, String hostPath, String localPath) throws Exception {
		File dir = new File(localPath);
		// Local folders are created as needed, parents included.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new Exception("Unable to create folder " + localPath);
		}
		int count = 0;
		for (FTPFile file : list(client, hostPath)) {
			String from = child(hostPath, file.getName());
			String to = new File(dir, file.getName()).getPath();
			if (file.isDirectory()) {
				count += retrieveFolder(client, from, to);
			} else {
				// A transfer the server refuses (a plain Exception from check) is logged and not
				// counted, and the walk goes on. An IOException ends the whole folder, so perform
				// can redo it from the top.
				try {
					retrieve(client, from, to);
					count++;
				} catch (IOException xcp) {
					throw xcp;
				} catch (Exception xcp) {
					logger().writeln(xcp.getMessage(), true);
				}
			}
		}
		return count;
	}

	private int storeFolder(FTPClient client, String hostPath, String localPath) throws Exception {
		// The host folder is made first; if it already exists, that is accepted.
		makeDir(client, noTerm(hostPath));
		File[] files = new File(localPath).listFiles();
		// listFiles gives null when localPath is not a readable folder.
		if (files == null) {
			throw new Exception("Folder not found: " + localPath);
		}
		int count = 0;
		for (File file : files) {
			String to = child(hostPath, file.getName());
			if (file.isDirectory()) {
				count += storeFolder(client, to, file.getPath());
			} else {
				try {
					store(client, to, file.getPath());
					count++;
				} catch (IOException xcp) {
					throw xcp;
				} catch (Exception xcp) {
					logger().writeln(xcp.getMessage(), true);
				}
			}
		}
		return count;
	}

	private void removeFolder(FTPClient client, String path) throws Exception {
		// Depth first: the contents are removed before the folder itself.
		for (FTPFile file : list(client, path)) {
			String sub = child(path, file.getName());
			if (file.isDirectory()) {
				removeFolder(client, sub);
			} else {
				check(client.deleteFile(sub), client, "Unable to delete " + sub);
			}
		}
		check(client.removeDirectory(path), client, "Unable to delete folder " + path);
	}

	private void addFiles(FTPClient client, Filesystem.ApacheFtp fs, String dir, String relDir,
			LinkedList<MWildcard> excludes, LinkedList<FileInfo> result) throws Exception {
		for (FTPFile file : list(client, dir)) {
			String name = file.getName();
			// An excluded folder is skipped together with everything below it.
			if (Filesystem.isExcluded(name, excludes)) {
				continue;
			}
			String path = child(dir, name);
			String rel = child(relDir, name);
			// Each folder's entry is added before its contents, in listing order.
			result.add(new FileInfo(fs, path, rel, file.isDirectory(), time(file)));
			if (file.isDirectory()) {
				addFiles(client, fs, path, rel, excludes, result);
			}
		}
	}
}
