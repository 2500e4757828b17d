package utilt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;

import files.FileInfo;
import mlib.MLogging;

/**
 * A store of objects keyed by integer id, kept in memory and saved with Java serialization into
 * a fixed number of bins, so that a save rewrites only the bins whose contents changed.
 *
 * <p>Layout of the folder:
 * <pre>
 *   binneddb.properties   number of bins and the next free id
 *   bin0/ ... binN-1/     one folder per bin: objects.dat (the bin's objects) and the files
 *                         stored under the ids of the bin, named id + extension (e.g. 123.jpg)
 * </pre>
 * An id goes into bin (id mod number of bins).
 */
public class BinnedDb implements Serializable {
	static final long serialVersionUID = 4471936185046102113L;

	/** An object that can be stored in a BinnedDb. */
	public interface Binnable {
		/** The id under which the object is stored. */
		public Integer id();

		public void setId(Integer id);

		/** A name for the object, for messages. */
		public String name();
	}

	/** Match test used by find. */
	public interface Comparer {
		/**
		 * @param template The object given to find.
		 * @param obj A stored object.
		 * @return True if obj matches the template.
		 */
		public boolean matches(Binnable template, Binnable obj);
	}

	/** The path of a file stored in a bin under an id. */
	public static class Path implements Serializable {
		static final long serialVersionUID = -2254066941385237750L;
		private String iPath;

		Path(String path) {
			iPath = path;
		}

		/** The full pathname. */
		public String path() {
			return iPath;
		}

		@Override
		public String toString() {
			return iPath;
		}
	}

	private static final String HEADERFILE = "binneddb.properties";
	private static final String BINSPROP = "bins";
	private static final String NEXTIDPROP = "nextId";
	private static final String BINPREFIX = "bin";
	private static final String OBJSFILE = "objects.dat";

	/** Folder path, ending with a separator. */
	private String iPath;
	private int iNumBins;
	private int iNextId = 0;
	private TreeMap<Integer, Binnable> iObjs = new TreeMap<Integer, Binnable>();
	/** CRC of each bin's objects as last read or written; null when not known. */
	private transient long[] iBinCrcs = null;

	/**
	 * Creates an empty database in the folder, which must exist: the bin folders and the header
	 * file are made at once; the objects are written by save.
	 */
	public BinnedDb(FileInfo dir, int numBins) throws Exception {
		// The private constructor rejects fewer than one bin before any folder is made.
		this(dirPath(dir), numBins);
		for (int bin = 0; bin < iNumBins; bin++)
			new File(binPath(bin)).mkdirs();
		// The header holds nextId 0 until the first save rewrites it.
		writeHeader();
	}

	/**
	 * Opens the database saved in the folder.
	 * @param logger Logger for bins found missing; or null.
	 */
	public static BinnedDb open(FileInfo dir, MLogging logger) throws Exception {
		String path = dirPath(dir);
		File header = new File(path + HEADERFILE);
		// Only the header marks a folder as a database; missing bin folders are recreated below.
		if (!header.isFile())
			Utility.throwError("Not a binned database: " + path);
		Properties props = new Properties();
		InputStream in = new FileInputStream(header);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		// A header without the bins property fails here.
		BinnedDb db = new BinnedDb(path, Integer.parseInt(props.getProperty(BINSPROP).trim()));
		// Only a lower bound: store below raises nextId past every stored id, so a stale header
		// never gives out a used id again.
		db.iNextId = Integer.parseInt(props.getProperty(NEXTIDPROP, "0").trim());
		db.iBinCrcs = new long[db.iNumBins];
		for (int bin = 0; bin < db.iNumBins; bin++) {
			File binDir = new File(db.binPath(bin));
			binDir.mkdirs();
			File file = new File(binDir, OBJSFILE);
			if (!file.isFile()) {
				// A CRC32 value is never negative, so -1 never matches and the bin is written at
				// the next save, even when empty.
				db.iBinCrcs[bin] = -1;
				if (logger != null)
					logger.writeln("BinnedDb: no objects file in " + binDir.getPath(), true);
				continue;
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			db.iBinCrcs[bin] = crc(bytes);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// The file must hold one ArrayList, as save writes it; any other content fails with a
			// ClassCastException.
			ArrayList<?> objs = (ArrayList<?>)ois.readObject();
			ois.close();
			// Objects are regrouped by id at save, so one found in another bin's file moves to its
			// own bin then.
			for (Object obj : objs)
				db.store((Binnable)obj);
		}
		return db;
	}

	/** True for the base name of a file stored under an id (all digits, e.g. "123"). */
	public static boolean isBinnedFileName(String baseName) {
		if (baseName.length() == 0)
			return false;
		for (int i = 0; i < baseName.length(); i++) {
			if (!Character.isDigit(baseName.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Writes the objects to disk. Objects changed in place since the last save are written too.
	 * @param all True to write every bin; false to write only the bins whose contents changed.
	 */
	public synchronized void save(boolean all) throws Exception {
		// Written first, so nextId is saved even when no bin changed.
		writeHeader();
		if (iBinCrcs == null)
			iBinCrcs = new long[iNumBins];
		ArrayList<ArrayList<Binnable>> bins = new ArrayList<ArrayList<Binnable>>();
		for (int bin = 0; bin < iNumBins; bin++)
			bins.add(new ArrayList<Binnable>());
		// iObjs is in id order, so each bin's list, and so its bytes and CRC, depend only on its
		// objects' contents.
		for (Binnable obj : iObjs.values())
			bins.get(bin(obj.id())).add(obj);
		for (int bin = 0; bin < iNumBins; bin++) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(buf);
			oos.writeObject(bins.get(bin));
			oos.close();
			byte[] bytes = buf.toByteArray();
			long crc = crc(bytes);
			// Equal CRC is taken as unchanged contents; objects changed in place serialize
			// differently and are caught here.
			if (all || crc != iBinCrcs[bin]) {
				File binDir = new File(binPath(bin));
				binDir.mkdirs();
				writeFile(new File(binDir, OBJSFILE), bytes);
				// Updated only after the write succeeded, so a bin that failed to write is tried
				// again next save.
				iBinCrcs[bin] = crc;
			}
		}
	}

	/** Saves the changes; the objects stay available. */
	public synchronized void close() throws Exception {
		save(false);
	}

	/**
	 * Removes all the objects (saved by the next save). Files stored under ids are left on disk;
	 * the ids are not given out again.
	 */
	public synchronized void clear() {
		iObjs.clear();
	}

	/** The number of objects. */
	public synchronized int numObjs() {
		return iObjs.size();
	}

	/** A new id, different on every call and from the ids of all the stored objects. */
	public synchronized Integer nextId() {
		// Post-increment: the value returned is the one before the step, e.g. 5 is returned and
		// the next call gives 6.
		return iNextId++;
	}

	/**
	 * Stores the object under its id, replacing any object with that id. An object without an id
	 * is first given nextId.
	 * @param save True to save the database after.
	 * @return True if the id was new, false if an object was replaced.
	 */
	public synchronized boolean put(Binnable obj, boolean save) throws Exception {
		// The object itself is changed: it keeps the id it was given.
		if (obj.id() == null)
			obj.setId(nextId());
		// Tested before store, which would make every id look present.
		boolean added = !iObjs.containsKey(obj.id());
		store(obj);
		if (save)
			save(false);
		return added;
	}

	/**
	 * Removes the object with the id of obj.
	 * @return True if there was one.
	 */
	public synchronized boolean remove(Binnable obj, boolean save) throws Exception {
		return remove(obj.id(), save);
	}

	/**
	 * Removes the object with the id.
	 * @return True if there was one.
	 */
	public synchronized boolean remove(Integer id, boolean save) throws Exception {
		boolean removed = iObjs.remove(id) != null;
		if (save)
			save(false);
		return removed;
	}

	/** The object with the id, or null. */
	public synchronized Binnable obj(Integer id) {
		return iObjs.get(id);
	}

	/** The stored objects that match the template, in id order. */
	public synchronized LinkedList<Binnable> find(Binnable template, Comparer comparer) {
		LinkedList<Binnable> found = new LinkedList<Binnable>();
		for (Binnable obj : iObjs.values()) {
			if (comparer.matches(template, obj))
				found.add(obj);
		}
		return found;
	}

	/** All the objects, in id order (a new collection, the objects themselves). */
	public synchronized Collection<Binnable> retrieveAll() {
		return new LinkedList<Binnable>(iObjs.values());
	}

	/** All the objects in a set sorted by id. */
	public synchronized TreeSet<Binnable> objsById() {
		// Ids are unique map keys, so the comparator never drops an object as a duplicate.
		TreeSet<Binnable> set = new TreeSet<Binnable>(new IdComparator());
		set.addAll(iObjs.values());
		return set;
	}

	/** The path of the file stored under the id with the extension (e.g. ".jpg"). */
	public Path filePath(Integer id, String ext) {
		// For example id 123 with 10 bins and ".jpg" gives the folder path + "bin3" + separator +
		// "123.jpg".
		return new Path(binPath(bin(id)) + id + ext);
	}

	/** The bin of the id. */
	public int bin(Integer id) {
		// floorMod keeps negative ids within 0..numBins-1: with 10 bins, id -3 goes to bin 7,
		// where % would give -3.
		return Math.floorMod(id.intValue(), iNumBins);
	}

	/** The folder path of the bin, ending with a separator. */
	public String binPath(int bin) {
		return iPath + BINPREFIX + bin + File.separator;
	}

	@Override
	public synchronized String toString() {
		return "BinnedDb " + iPath + ", " + iObjs.size() + " objects in " + iNumBins + " bins";
	}

	//----- private

	private static class IdComparator implements Comparator<Binnable>, Serializable {
		static final long serialVersionUID = 6120859370425541183L;

		@Override
		public int compare(Binnable obj1, Binnable obj2) {
			return obj1.id().compareTo(obj2.id());
		}
	}

	private BinnedDb(String path, int numBins) throws Exception {
		// Zero bins would make every bin call divide by zero.
		if (numBins < 1)
			Utility.throwError("Invalid number of bins: " + numBins);
		iPath = path;
		iNumBins = numBins;
	}

	private static String dirPath(FileInfo dir) {
		String path = dir.path();
		// A path already ending in '/' is accepted as is, on Windows too.
		if (!path.endsWith("/") && !path.endsWith(File.separator))
			path += File.separator;
		return path;
	}

	/** Puts the object in the map, keeping nextId beyond every stored id. */
	private void store(Binnable obj) {
		iObjs.put(obj.id(), obj);
		// Keeps nextId unique even for ids set by callers or read from disk.
		if (obj.id().intValue() >= iNextId)
			iNextId = obj.id().intValue() + 1;
	}

	private void writeHeader() throws Exception {
		Properties props = new Properties();
		props.setProperty(BINSPROP, Integer.toString(iNumBins));
		props.setProperty(NEXTIDPROP, Integer.toString(iNextId));
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		props.store(buf, "BinnedDb");
		writeFile(new File(iPath + HEADERFILE), buf.toByteArray());
	}

	/** Writes through a temporary file, so a failed write leaves the old file whole. */
	private static void writeFile(File file, byte[] bytes) throws Exception {
		// A write that fails partway leaves this .tmp file behind and the old file untouched.
		File temp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(temp);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		// The old file is replaced only after the new bytes are fully written and closed.
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static long crc(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return crc.getValue();
	}
}
