package garlelia.db;

import files.FileInfo;
import files.Filesystem;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

import mlib.MAppMsg;
import mlib.MLogger;
import mlib.MLogging;
import mlib.MString;

import evnovia.WheelComboBoxDb;

import garlelia.gui.BpmMsgs;

import utilt.BinnedDb;
import utilt.Utility;

/**
 * Maintains the picture information and query (album) database system.
 */
@SuppressWarnings("serial")
public class Database implements Serializable {
  /**
   * Orders album names ignoring case, so "Beach" and "beach" compare equal. A sorted collection
   * using this comparator keeps only one of them.
   */
  private static class AlbumComparator
      implements Comparator<String>, Serializable {
    static final long serialVersionUID = -5214407800339398553L;

    @Override
    public int compare(String obj1, String obj2) {
      int result = -1;
      result = obj1.compareToIgnoreCase(obj2);
      return result;
    }
  }

  private BinnedDb iInfosDb = null;
  private BinnedDb iAlbumsDb = null;
  /**
   * The transient fields are rebuilt by open or create rather than restored from serialized state.
   * Only the two BinnedDb references are part of the serialized form.
   */
  private transient Parms iParms = null;
  private transient boolean iSaveNeeded = false;
  private transient MLogging iLogger = new MLogger.Empty();
  private transient WebDb iWebDb = new WebDb();
  private transient FileInfo iPics = null;
  private transient LinkedList<Listener> iLis =
      new LinkedList<Listener>();
  private transient TreeMap<String, WheelComboBoxDb> iComboDbs =
      new TreeMap<String, WheelComboBoxDb>();
  public static final String DATAFILEEXT = ".dat";
  public static final String BGNDSDIR = "bgnds";
  public static final String ALBUMSELECTDBNAME = "album";
  public static final String CATEGORYDBNAME = "category";
  public static final String ORPHAN = "Orphan";
  public static final String ORPHANS = "Orphans";
  public static final int ORPHANID = 9999;
  public static final String ARCHIVE = "$";
  private static final int MAXCOMBOITEMS = 50;
  private static final int NUMPICBINS = 15;
  private static final int NUMALBUMBINS = 5;
  private static final String ALBUMSDBDIR = "albumsdb";
  private static final String INFOSDBDIR = "infosdb";
  private static final String WEBSITESDIR = "websites";
  private static final String COMBODBEXT = ".cdb";
  private static final String MSGPREFIX = "Db: ";
  private static final String SELECTIONDBSDIR = "selections";
  /**
   * Set by create, and by open only when makeSingleton is true.
   */
  private static Database Singleton = null;

  /**
   * Notification event based on an EventObject.
   */
  public static class Event extends EventObject {
    private String iParm = "";

    /**
     * Default constructor.
     * 
     * @param source Event source.
     */
    public Event(Object source) { super(source); }

    /**
     * Returns the event parameter.
     * 
     * @return Parameter.
     */
    public String getParm() { return iParm; }

    /**
     * Sets the event parameter.
     * 
     * @param parm Parameter.
     */
    public void setParm(String parm) { iParm = parm; }
  }

  /**
   * Listener interface for receiving notification message such as a photo or an
   * album in the database has changed.
   */
  public interface Listener extends EventListener {
    /**
     * Notification that a query (album) was added.
     * 
     * @param e Event.
     */
    public void queryAdded(Event e);

    /**
     * Notification that a query (album) was deleted.
     * 
     * @param e Event.
     */
    public void queryDeleted(Event e);

    /**
     * Notification that a photo was added.
     * 
     * @param e Event.
     */
    public void picAdded(Event e);

    /**
     * Notification that a photo was deleted.
     * 
     * @param e Event.
     */
    public void picDeleted(Event e);
  }

  /**
   * Defines the path parameters to the picture database system.
   */
  public static class Parms {
    private FileInfo.Local iBpmPath = null;
    private FileInfo.Local iPicsPath = null;
    private String iOrigPicRoot = null;

    /**
     * Constructor.
     * 
     * @param bpmPath Database path.
     * @param picsPath Photos path.
     * @throws Exception If error.
     */
    public Parms(FileInfo.Local bpmPath, FileInfo.Local picsPath)
        throws Exception {
      iBpmPath = bpmPath;
      iPicsPath = picsPath;
    }

    /**
     * Gets database path.
     * 
     * @return Info.
     */
    public FileInfo.Local bpmPath() { return iBpmPath; }

    /**
     * Gets photos path.
     * 
     * @return Info.
     */
    public FileInfo.Local picsPath() { return iPicsPath; }

    /**
     * Returns original picture root.
     * 
     * @return Root.
     */
    public String origPicRoot() { return iOrigPicRoot; }

    /**
     * Sets original picture root.
     * 
     * @param root Root.
     */
    public void setOrigPicRoot(String root) { iOrigPicRoot = root; }

    @Override
    public String toString() {
      String str = iBpmPath.path();
      if (iPicsPath != null)
        str += ", " + iPicsPath.path();
      return str;
    }
  }

  /**
   * Gets the singleton instance of the database.
   * 
   * @return Singleton.
   */
  public static Database singleton() { return Singleton; }

  /**
   * Creates a database file structure to be later opened.
   * 
   * @param parms Open params.
   * @param logger Optional information logger.
   * @throws Exception If error.
   */
  public static void create(Parms parms, MLogging logger)
      throws Exception {
    // create rejects a bpmPath that is not a directory before anything under it is touched.
    if (!parms.bpmPath().isDir()) {
      Utility.throwError("Not a folder: " + parms.bpmPath().path());
    }
    // The singleton is replaced before setupCreate runs. If setup throws, it already points at the
    // partly built database.
    Singleton = new Database(logger);
    Singleton.iParms = parms;
    Singleton.setupCreate();
    Singleton.iLogger.writeln(MSGPREFIX + "Created " + Singleton.toString(),
        false);
  }

  /**
   * Opens a database after creating it.
   * 
   * @param parms Open params.
   * @param makeSingleton True to make the singleton.
   * @param logger Optional information logger.
   * @return Database.
   * @throws Exception If error.
   */
  public static Database open(Parms parms, boolean makeSingleton,
      MLogging logger) throws Exception {
    if (!parms.bpmPath().isDir()) {
      Utility.throwError("Not a folder: " + parms.bpmPath().path());
    }
    Database db = new Database(logger);
    db.iParms = parms;
    // The singleton is assigned before doOpen, so code that reads singleton() during opening sees
    // this instance. If doOpen throws, the singleton still refers to the half-opened database.
    if (makeSingleton)
      Singleton = db;
    db.doOpen(parms);
    db.iLogger.writeln(MSGPREFIX + "Opened " + db.toString(), false);
    return db;
  }

  /**
   * Indicates if the database, or part of it, exists.
   * 
   * @param dir Path to database.
   * @return True if database exists.
   * @throws Exception If error.
   */
  public static boolean exists(FileInfo.Local dir) throws Exception {
    // Returns true if any one of the infos, albums or websites directories is present, so a
    // partial structure still counts as existing.
    Filesystem.Local fs = new Filesystem.Local(dir, true);
    FileInfo.Local infosdb = new FileInfo.Local(fs, Database.INFOSDBDIR);
    boolean exists = infosdb.exists();
    FileInfo.Local albumsdb = new FileInfo.Local(fs, Database.ALBUMSDBDIR);
    exists |= albumsdb.exists();
    FileInfo.Local websites = new FileInfo.Local(fs, Database.WEBSITESDIR);
    exists |= websites.exists();
    return exists;
  }

  /**
   * Gets the BinnedDb for photo infos.
   * 
   * @return The database.
   */
  public BinnedDb infosDb() { return iInfosDb; }

  /**
   * Gets the BinnedDb for queries (albums).
   * 
   * @return The database.
   */
  public BinnedDb albumsDb() { return iAlbumsDb; }

  /**
   * Gets the web sites database.
   * 
   * @return Database.
   */
  public WebDb webDb() { return iWebDb; }

  /**
   * Gets the database open parameters.
   * 
   * @return Parms.
   */
  public Parms parms() { return iParms; }

  /**
   * Gets the base directory containing the photo files.
   * 
   * @return Photo directory.
   */
  public FileInfo picsDir() { return iPics; }

  /**
   * Gets the selection box databases directory.
   * 
   * @return The path.
   * @throws Exception If error.
   */
  public FileInfo selectionDbsDir() throws Exception {
    Filesystem.Local fs = new Filesystem.Local(iParms.bpmPath(), false);
    FileInfo.Local dir = new FileInfo.Local(fs, SELECTIONDBSDIR);
    return dir;
  }

  /**
   * Sets DB was modified flag.
   */
  public void setSaveNeeded() { iSaveNeeded = true; }

  /**
   * Gets the named ComboBoxDb object.
   * 
   * @param name Name.
   * @return WheelComboBoxDb object.
   */
  public WheelComboBoxDb comboDb(String name) { return iComboDbs.get(name); }

  /**
   * Gets the names of all the ComboBoxDbs.
   * 
   * @return Names.
   */
  public Collection<String> comboDbNames() { return iComboDbs.keySet(); }

  /**
   * Saves the current database information. If the database was opened with
   * a photos path, the pathnames of all the photos are first changed back from
   * that photos path to the original photo root.
   * 
   * @throws Exception If error.
   */
  public synchronized void save() throws Exception {
    // Restore the photo pathnames to the original photo root.
    boolean external = iParms != null && iParms.picsPath() != null;
    String picsPath = external ? iParms.picsPath().pathNoTerm().replace('\\', '/') + '/' : null;
    if (external) {
      Collection<BinnedDb.Binnable> infos = infosDb().retrieveAll();
      if (infos.size() > 0) {
        Iterator<BinnedDb.Binnable> iter = infos.iterator();
        while (iter.hasNext()) {
          PicInfo info = (PicInfo) iter.next();
          String pathName = info.picPathname();
          // Plain text replacement: every occurrence of the picsPath string in the pathname is
          // replaced, not only a leading one.
          pathName = pathName.replace(picsPath, iParms.origPicRoot());
          info.setPicPathname(pathName);
        }
        iLogger.writeln(MSGPREFIX + "Restored to photo root " +
            iParms.origPicRoot(), false);
      }
    }
    // Save.
    iInfosDb.save(false);
    iAlbumsDb.save(false);
    saveComboBoxDbs();
    // Change the photo pathnames back to the photos path for the rest of the session.
    if (external) {
      for (BinnedDb.Binnable obj : infosDb().retrieveAll()) {
        PicInfo info = (PicInfo) obj;
        info.setPicPathname(
            info.picPathname().replace(iParms.origPicRoot(), picsPath));
      }
    }
    // Logs through this database's own logger.
    iLogger.writeln(MSGPREFIX + "Saved " + toString(),
        false);
  }

  /**
   * Saves the current DB states and shuts it down.
   * 
   * @throws Exception If error.
   */
  public synchronized void close() throws Exception {
    iInfosDb.close();
    iAlbumsDb.close();
    saveComboBoxDbs();
    iLogger.writeln(MSGPREFIX + "Closed " + toString(),
        false);
  }

  /**
   * Gets the number of queries in the db.
   * 
   * @return Count.
   */
  public synchronized int numQueries() { return iAlbumsDb.numObjs(); }

  /**
   * Gets the number of pictures in the db.
   * 
   * @return Count.
   */
  public synchronized int numPics() { return iInfosDb.numObjs(); }

  /**
   * Gets the next available object ID.
   * 
   * @return Next.
   */
  public synchronized Integer nextObjNum() { return iInfosDb.nextId(); }

  /**
   * Stores a query in the database. Overwrites an existing one.
   * 
   * @param album Album.
   * @param save Save the DB?
   * @return True if the album was added.
   * @throws Exception If error.
   */
  public synchronized boolean putQuery(Query album, boolean save)
      throws Exception {
    // The listener is notified only when put reports a new album. Overwriting an existing album is
    // logged but fires no event.
    boolean added = iAlbumsDb.put(album, save);
    if (added)
      fireQueryAdded(album.name());
    iLogger.writeln(MSGPREFIX + "Put query " + album.name(), false);
    return added;
  }

  /**
   * Gets the first query (album) with the given name.
   * 
   * @param name Name.
   * @param mustExist True if album must exist in database.
   * @return Query or null.
   * @throws Exception If error.
   */
  public synchronized Query query(String name, boolean mustExist)
      throws Exception {
    Query query = new Query();
    query.setName(name);
    // The lookup is by name only, and when several albums share the name the first one found is
    // returned.
    LinkedList<BinnedDb.Binnable> result =
        iAlbumsDb.find(query, new Query.BinnedNameComparer());
    if (result.size() == 0) {
      query = null;
      if (mustExist) {
        MAppMsg msg = BpmMsgs.get("album_not_found");
        Utility.throwError(msg.format(name));
      }
    } else
      query = (Query) result.getFirst();
    return query;
  }

  /**
   * Deletes a query by ID.
   * 
   * @param objNum Object ID.
   * @param save Save the DB?
   * @throws Exception If error.
   */
  public synchronized void deleteQuery(int objNum, boolean save)
      throws Exception {
    // An ID with no stored album raises an error, except ORPHANID, which is silently ignored.
    Query query = (Query) iAlbumsDb.obj(objNum);
    if (query != null) {
      boolean result = iAlbumsDb.remove(objNum, save);
      if (result)
        iLogger.writeln(MSGPREFIX + "Deleted query " + query.name(), false);
      else
        iLogger.writeln(MSGPREFIX + "Object id " + objNum +
            " not found in InfosDb", true);
      // The deletion event fires whenever the album existed, even if remove returned false.
      fireQueryDeleted(query.name());
    } else if (objNum != ORPHANID) {
      MAppMsg msg = BpmMsgs.get("unable_delete_album");
      String text = msg.format(ORPHAN);
      Utility.throwError(text);
    }
  }

  /**
   * Deletes a query by name.
   * 
   * @param name Name.
   * @param save Save the DB?
   * @throws Exception If error.
   */
  public synchronized void deleteQuery(String name, boolean save)
      throws Exception {
    // An unknown name is not an error; nothing is deleted.
    Query query = query(name, false);
    if (query != null)
      deleteQuery(query.id().intValue(), save);
  }

  /**
   * Gets a sorted set of all the queries (albums) with the specified category.
   * 
   * @param catName Category.
   * @return Sorted set.
   */
  public synchronized TreeSet<Query> queriesByCat(String catName) {
    Query query = new Query();
    query.setCategory(catName);
    LinkedList<BinnedDb.Binnable> found =
        iAlbumsDb.find(query, new Query.BinnedCategoryComparer());
    // Results are ordered by name through a TreeSet. Albums that the NameComparator treats as
    // equal collapse to a single entry.
    TreeSet<Query> queries = new TreeSet<Query>(new Query.NameComparator());
    for (BinnedDb.Binnable binnable : found)
      queries.add((Query) binnable);
    return queries;
  }

  /**
   * Selects the picture information objects for the given query (album). The
   * pictures are ordered according to the order in the query.
   * 
   * @param query Query.
   * @return Selected or empty set.
   */
  public synchronized TreeSet<PicInfo> selectPicInfos(Query query) {
    TreeSet<PicInfo> picInfos = null;
    String order = query.ordering();
    // The ordering text must match exactly, including case. Any other value, including an empty
    // one, falls back to ordering by picture number.
    if (order.equals("By date"))
      picInfos = new TreeSet<PicInfo>(new PicInfo.DateComparator());
    else if (order.equals("By region"))
      picInfos = new TreeSet<PicInfo>(new PicInfo.RegionComparator());
    else if (order.equals("By id"))
      picInfos = new TreeSet<PicInfo>(new PicInfo.IdComparator());
    else if (order.equals("By group"))
      picInfos = new TreeSet<PicInfo>(new PicInfo.GroupComparator());
    else if (order.equals("By pixels"))
      picInfos = new TreeSet<PicInfo>(new PicInfo.NumPixComparator());
    else
      picInfos = new TreeSet<PicInfo>(new PicInfo.PicNumComparator());
    // Every stored picture is tested against the query, so the cost grows with the whole picture
    // count. A TreeSet drops pictures that its comparator ranks equal to one already added.
    Collection<BinnedDb.Binnable> infos = iInfosDb.retrieveAll();
    for (BinnedDb.Binnable obj : infos) {
      PicInfo info = (PicInfo) obj;
      if (query.matches(info))
        picInfos.add(info);
    }
    return picInfos;
  }

  /**
   * Gets the picture information objects as a tree map ordered by pathname.
   * 
   * @return Tree map.
   */
  public synchronized TreeMap<String, PicInfo> picInfosByPathname() {
    Collection<BinnedDb.Binnable> infos = iInfosDb.retrieveAll();
    TreeMap<String, PicInfo> byPath = new TreeMap<String, PicInfo>();
    for (BinnedDb.Binnable obj : infos) {
      PicInfo info = (PicInfo) obj;
      // Keyed by pathname, so if two infos share a pathname, the later one replaces the earlier in
      // the map.
      byPath.put(info.picPathname(), info);
    }
    return byPath;
  }

  /**
   * Stores a picture infos in the database. Overwrites an existing one.
   * 
   * @param picInfo Picture info.
   * @param save Save the DB?
   * @throws Exception If error.
   */
  public synchronized void putPic(PicInfo picInfo, boolean save)
      throws Exception {
    // The update date is stamped before the put, so the stored copy carries the new date.
    picInfo.setUpdateDate(new GregorianCalendar());
    iInfosDb.put(picInfo, save);
    firePicAdded(picInfo);
    iSaveNeeded = true;
    iLogger.writeln(MSGPREFIX + "Put photo " + picInfo.picPathname(), false);
    ProgPreferences pref = ProgPreferences.singleton();
    String writeExif = pref.writeExif();
    // The EXIF tag is written only when the preference is exactly "Yes". A write failure is logged
    // and swallowed, so the database put still stands. For any other preference value, the picture
    // is flagged so that its EXIF can be updated later.
    if (writeExif.equals("Yes")) {
      try {
        BpmExifTag tag = new BpmExifTag(picInfo, false);
        tag.write(iLogger);
        MAppMsg msg = BpmMsgs.get("wrote_exif");
        iLogger.writeln(MSGPREFIX + msg.format(picInfo.picPathname()), true);
      } catch (Exception xcp) {
        MAppMsg msg = BpmMsgs.get("unable_write_exif");
        iLogger.writeln(MSGPREFIX + msg.format(picInfo.picPathname()), true);
      }
    } else
      picInfo.setNeedsExifUpdate();
  }

  /**
   * Deletes a pictue by object (and delete its thumbnail).
   * 
   * @param info Photo information object.
   * @param save Save the DB?
   * @throws Exception If error.
   */
  public synchronized void deletePic(PicInfo info, boolean save)
      throws Exception {
    iInfosDb.remove(info, save);
    // A thumbObjNum of -1 means there is no thumbnail file. The result of the file delete is
    // ignored, so a missing thumbnail does not stop the deletion.
    if (info.thumbObjNum().intValue() != -1) {
      BinnedDb.Path path = iInfosDb.filePath(info.thumbObjNum(), ".jpg");
      File file = new File(path.path());
      file.delete();
    }
    firePicDeleted(info);
    iSaveNeeded = !save;
    iLogger.writeln(MSGPREFIX + "Deleted photo " + info.picPathname(), false);
  }

  /**
   * Deletes a list of pictues by object.
   * 
   * @param picInfos Photo information objects.
   * @param save Save the DB?
   * @throws Exception If error.
   */
  public synchronized void deletePics(Collection<PicInfo> picInfos, boolean save)
      throws Exception {
    for (PicInfo info : picInfos) {
      // Each picture is removed without saving, and the infos database is saved once at the end
      // when save is true.
      deletePic(info, false);
    }
    if (save)
      iInfosDb.save(false);
  }

  /**
   * Gets a collection of all the orphan photos and their category fields are
   * made blank.
   * 
   * @return Photos or empty set.
   */
  public synchronized Collection<PicInfo> findOrphanPics() {
    // Keyed by picture ID, so that a picture returned by several albums is removed by the same key
    // each time.
    TreeMap<Integer, PicInfo> orphans = new TreeMap<Integer, PicInfo>();
    Collection<PicInfo> allPics = picInfosByPathname().values();
    // First add all the non-hidden pics, so that each pic in a query merely
    // removes its own entry. Any pic using the orphan topic gets it blanked.
    for (PicInfo info : allPics) {
      MString topic = info.comboField("topic").compareValue();
      if (topic != null && topic.equals(Database.ORPHAN))
        info.comboField("topic").clear();
      if (!info.isHidden())
        orphans.put(info.id(), info);
    }
    // This relies on "*" in queriesByCat selecting every album. Any picture that at least one
    // album matches is then taken out of the orphan set.
    TreeSet<Query> queries = queriesByCat("*");
    for (Query query : queries) {
      Iterator<PicInfo> pics = selectPicInfos(query).iterator();
      while (pics.hasNext()) {
        PicInfo picInfo = pics.next();
        orphans.remove(picInfo.id());
      }
    }
    iLogger.writeln(MSGPREFIX + "Found " + orphans.size() + " orphans", false);
    // Returns the values view of a local map. Hidden pictures are never reported as orphans.
    return orphans.values();
  }

  /**
   * Checks the collection of category names and for each query whose category
   * is not in the list, sets its category to be for non-categorization.
   * 
   * @param catNames Category names.
   */
  public synchronized void checkCategories(Collection<String> catNames) {
    TreeSet<Query> queries = queriesByCat("*");
    for (Query query : queries) {
      // Every album whose category is not in catNames, including a null category, is moved to the
      // non-categorized "*" category.
      if (!catNames.contains(query.category()))
        query.setCategory("*");
    }
  }

  /**
   * Adds a database Listener.
   * 
   * @param lis Listener.
   */
  public synchronized void addListener(Listener lis) {
    // A null listener is treated as already present, so it is never added. Duplicates are detected
    // by identity, not by equals.
    boolean exists = (lis == null);
    for (Listener li : iLis) {
      if (li == lis) {
        exists = true;
        break;
      }
    }
    if (!exists)
      iLis.add(lis);
  }

  /**
   * Shuts down the database system, saving any changes.
   */
  public synchronized void shutdown() {
    // Errors are logged and not rethrown, so shutdown never fails its caller. The combo box
    // databases are saved even when no database save is needed.
    try {
      iLogger.writeln(MSGPREFIX + "Shutting down...", false);
      saveComboBoxDbs();
      if (iSaveNeeded)
        save();
    } catch (Exception xcp) {
      iLogger.writeln(MSGPREFIX + xcp.toString(), true);
    } finally {
      try {
        iLogger.writeln(MSGPREFIX + "Shutdown", false);
      } catch (Exception xcp) {
        iLogger.writeln(MSGPREFIX + xcp.toString(), true);
      }
    }
  }

  /**
   * Deletes all the database items, but keeps the parameters.
   * 
   * @throws Exception If error.
   */
  public synchronized void clear() throws Exception {
    iInfosDb.clear();
    iAlbumsDb.clear();
  }

  @Override
  public String toString() {
    String str = iParms.bpmPath().path() + ", " + iInfosDb.numObjs() +
        " photos, " + iAlbumsDb.numObjs() + " albums";
    return str;
  }

  private Database() {
  }

  private Database(MLogging logger) {
    iLogger = logger;
  }

  /**
   * Any existing infos, albums, selections or websites directory is deleted and recreated empty.
   * Calling create on an existing database discards its contents.
   */
  private void setupCreate() throws Exception {
    Filesystem.Local fs = new Filesystem.Local(iParms.bpmPath(), true);
    FileInfo.Local dir = new FileInfo.Local(fs, INFOSDBDIR);
    if (dir.exists())
      Utility.deleteDir(dir.path());
    fs.mkdir(dir);
    iInfosDb = new BinnedDb(dir, NUMPICBINS);
    // Both databases are saved right away so that their files exist on disk for a later open.
    iInfosDb.save(true);
    dir = new FileInfo.Local(fs, ALBUMSDBDIR);
    if (dir.exists())
      Utility.deleteDir(dir.path());
    fs.mkdir(dir);
    iAlbumsDb = new BinnedDb(dir, NUMALBUMBINS);
    iAlbumsDb.save(true);
    dir = new FileInfo.Local(fs, SELECTIONDBSDIR);
    if (dir.exists())
      Utility.deleteDir(dir.path());
    fs.mkdir(dir);
    dir = new FileInfo.Local(fs, WEBSITESDIR);
    if (dir.exists())
      Utility.deleteDir(dir.path());
    fs.mkdir(dir);
    // Read the CBFs and set their values according to the persistent state.
    readComboBoxDbs();
  }

  private void doOpen(Parms parms) throws Exception {
    // Open the two DB files
    iParms = parms;
    Filesystem.Local fs = new Filesystem.Local(iParms.bpmPath(), false);
    FileInfo.Local dir = new FileInfo.Local(fs, INFOSDBDIR);
    iInfosDb = BinnedDb.open(dir, iLogger);
    dir = new FileInfo.Local(fs, ALBUMSDBDIR);
    iAlbumsDb = BinnedDb.open(dir, iLogger);
    // Get the items to save a second getting later if needed, particularly
    // if we're changing paths.
    Collection<BinnedDb.Binnable> allPics = iInfosDb.retrieveAll();
    // Get the albums and initialize their thumbnails.
    Collection<BinnedDb.Binnable> allQueries = iAlbumsDb.retrieveAll();
    for (BinnedDb.Binnable binnable : allQueries) {
      Query query = (Query) binnable;
      query.initThumb(iLogger);
    }
    // Read the selection combo box DBs and set their values according to the
    // persistent state.
    readComboBoxDbs();
    // Open the web sites DB
    dir = new FileInfo.Local(fs, WEBSITESDIR);
    iWebDb.open(dir);
    // With a pictures path, the root of every picture's original path is replaced by picsPath. The
    // root is taken from the first picture only and is assumed to hold for all pictures. For
    // example, if "C:\Photos\2001\a.jpg" tokenizes to "C:", "Photos", ..., then the root is
    // "C:/Photos". With picsPath "D:\Pics", the path becomes "D:/Pics/2001/a.jpg".
    if (parms.picsPath() != null) {
      // Pictures path: need to change all of the pathnames
      MString toReplace = new MString();
      if (allPics.size() > 0) {
        Iterator<BinnedDb.Binnable> iter = allPics.iterator();
        // Figure out the old photo root from the first item
        while (iter.hasNext()) {
          PicInfo info = (PicInfo) iter.next();
          MString pathName = new MString(info.origPath());
          if (toReplace.length() == 0) {
            // Got the first. Get the old path root as everything back to
            // the second directory level.
            MString temp = (MString) pathName.clone();
            LinkedList<MString> tokens = temp.tokenize("/\\", false);
            Iterator<MString> iter1 = tokens.iterator();
            // Two tokens are read without checking that they exist, so the first original path
            // needs at least two path components.
            toReplace.concat(iter1.next());
            toReplace.concat('/');
            toReplace.concat(iter1.next());
          }
          // origPicRoot is the root plus a trailing "/", and save later restores paths to it.
          parms.setOrigPicRoot(toReplace.toString() + '/');
          String picsPath = parms.picsPath().pathNoTerm();
          // Backslashes become forward slashes to match the "/" used when building the root.
          picsPath = picsPath.replace('\\', '/');
          pathName.replace(toReplace.toString(), picsPath);
          info.setPicPathname(pathName.toString());
        }
        iLogger.writeln(MSGPREFIX + "Changed to external " + parms.bpmPath().path(),
            false);
      }
    }
  }

  private void readComboBoxDb(String name) throws Exception {
    // Spaces become hyphens in the file name. For example, the name "my field" maps to
    // "my-field.cdb" in the selections directory.
    String pathName = name.replace(' ', '-');
    String path = selectionDbsDir().path() + pathName + COMBODBEXT;
    WheelComboBoxDb db = null;
    try {
      db = WheelComboBoxDb.read(path);
    } catch (Exception xcp) {
      db = new WheelComboBoxDb(path, MAXCOMBOITEMS);
      db.setPath(path);
      iLogger.writeln(MSGPREFIX + "Recreated empty ComboBoxDb " + name, false);
    }
    iComboDbs.put(name, db);
  }

  private void readComboBoxDbs() throws Exception {
    // Beyond the PicInfo combo fields, the persons, album and category selection databases are
    // always loaded, so comboDb can return them by those names.
    for (String fldName : PicInfo.COMBOBOXFLDS) {
      readComboBoxDb(fldName);
    }
    readComboBoxDb("persons");
    readComboBoxDb(Database.ALBUMSELECTDBNAME);
    readComboBoxDb(Database.CATEGORYDBNAME);
  }

  private void saveComboBoxDbs() throws Exception {
    Collection<WheelComboBoxDb> dbs = iComboDbs.values();
    for (WheelComboBoxDb db : dbs)
      db.save();
  }

  private void fireQueryAdded(String name) {
    Event event = new Event(this);
    event.setParm(name);
    // Listeners are called in the order they were added, on the caller's thread, while the
    // database lock is held.
    Iterator<Listener> iter = iLis.iterator();
    while (iter.hasNext()) {
      Listener lis = iter.next();
      lis.queryAdded(event);
    }
  }

  private void fireQueryDeleted(String name) {
    Event event = new Event(this);
    event.setParm(name);
    Iterator<Listener> iter = iLis.iterator();
    while (iter.hasNext()) {
      Listener lis = iter.next();
      lis.queryDeleted(event);
    }
  }

  private void firePicDeleted(PicInfo info) {
    Event event = new Event(this);
    event.setParm(info.picPathname());
    Iterator<Listener> iter = iLis.iterator();
    while (iter.hasNext()) {
      Listener lis = iter.next();
      lis.picDeleted(event);
    }
  }

  private void firePicAdded(PicInfo info) {
    Event event = new Event(this);
    event.setParm(info.picPathname());
    Iterator<Listener> iter = iLis.iterator();
    while (iter.hasNext()) {
      Listener lis = iter.next();
      lis.picAdded(event);
    }
  }
}
