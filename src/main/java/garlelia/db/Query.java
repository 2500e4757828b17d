package garlelia.db;

import files.FileInfo;
import files.Filesystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JProgressBar;

import mlib.MAppMsg;
import mlib.MLogging;
import mlib.MString;
import mlib.MWildcard;

import evnovia.ThumbnailImage;

import garlelia.albumgui.Thumbnail;
import garlelia.albumsgui.AlbumsPanel;
import garlelia.albumsgui.DbInfoLabel;
import garlelia.gui.BpmMsgs;

import swing.DatePanel;
import swing.StatusBox;

import utilt.BinnedDb;
import utilt.DoneCounter;
import utilt.ImageIOUtil;
import utilt.Utility;

/** 
 This is kind of a mishmash class -- it is used as a query to search
 {@link garlelia.db.Database} for pictures that match a query, and then
 collect the associated pictures together as an album.
 */
public class Query
  implements Comparable<Query>, Serializable, Cloneable, BinnedDb.Binnable {
  public static class NameComparator implements Comparator<Query> {
    /** Returns a negative value if first is before second in order, a positive
     value if it is after, 0 if they are the same (ignoring case) */
    @Override
    public int compare(Query first, Query second) {
      int result = -1;
      result = first.name().compareToIgnoreCase(second.name());
      return result;
    } // compare
  }

  /** Object num is a unique Id used in the persistent db. */
  private Integer iObjNum = -1;
  private String iName = "";
  private String iDesc = "";
  /** Exif tags are encoded like this "Model=Kodak". The code logic is
   sensitive to the fact that the equals sign and key is always present
   if an Exif query is pending (see matchesExif()). */
  private String iExif = "";
  /** The category name or ALLCATEGORYNAME (the default) */
  private String iCategory = ALLCATEGORYNAME;
  /** PicInfo is kind of overkill in that we only use a few of the fields; mainly,
   the fields of PicInfo.comboFields(), the date fields and uncer */
  private PicInfo iPicInfo = new PicInfo();
  private PersonGroup iPerson = new PersonGroup();
  private String iOrdering = BYDATE;
  private String iAspect = ANYASPECT;
  /** Can be built lazily, so is never stored across execs. */
  private transient ThumbnailImage iThumbnail = null;
  private transient String iExifTagName = null;
  private transient MWildcard iExifTagValue = null;
  private transient boolean iNegateExif = false;
  /** Name that was in place before the user edits started. */
  private transient String iPrevName = "";
  /** For performance, constructed lazily when matching each field. Indexed
   by the num of the field in the PicInfo combofields array. */
  private transient MWildcard iTokensToMatch[] =
    new MWildcard[PicInfo.COMBOBOXFLDS.length];
  /** A string constant for ordering by date of picture */
  public static final String BYDATE = "By date";
  /** A string constant for ordering by region. */
  public static final String BYREGION = "By region";
  /** A string constant for ordering by number of pixels. */
  public static final String BYNUMPIXELS = "By pixels";
  /** A string constant for ordering by picture id. */
  public static final String BYID = "By id";
  /** A string constant for ordering by PersonGroup. */
  public static final String BYGROUP = "By group";
  /** A string constant for ordering by picture number. */
  public static final String BYPICNUM = "By number";
  /** Indicates that a query uses a portrait aspect */
  public static final String PORTRAIT = "Portrait";
  /** Indicates that a query uses a landscape aspect */
  public static final String LANDSCAPE = "Landscape";
  /** Indicates that a query uses a square aspect */
  public static final String SQUARE = "Square";
  /** Indicates that a query is any aspect */
  public static final String ANYASPECT = "Any";
  /** Signifies the all category */
  public static final String ALLCATEGORYNAME = "*";
  /** Used to signify, in a regular text field, that matching should be done
    on pictures with one or more character */
  private static final String ANYNOTBLANK = "$";
  /** Causes text field matches to be restricted to all values. */
  private static final char ALLPREFIX = '[';
  /** Causes text field matches to be restricted to all values. */
  private static final char ALLSUFFIX = ']';
  /** The exif tag name whose query value is a lower bound. */
  private static final String EXIFIMAGEWIDTH = "Image Width";
  /** Causes id match against pic id. */
  private static final String PHOTOIDPREFIX = "--";
  /** Tolerance in picture aspect comparison (e.g., considered to be square). */
  private static final double ASPECTTOLERANCE = .05;
  /** Query file name used to write and read query file during backup. */
  private static final String QUERYFILENAME = "query.dat";
  /**
   * Must stay in step with the '_' that restore maps back to a blank.
   */
  private static final char NOWHITESPACE = '_';
  /**
   * Changing this makes every query.dat written by earlier backups fail to deserialize with
   * InvalidClassException.
   */
  static final long serialVersionUID = 3789858407513089146L;

  /** Defines the function to be used so that the database
    can find queries by name. */
  public static class BinnedNameComparer implements BinnedDb.Comparer
  {
    /**
      Compares two queries by name.

      @param query1 The first Binnable.
      @param query2 The second Binnable.
      @return true if the query1 and query2 are the same name
      (case insensitive), false if not.
      @throws ClassCastException if either element is not a Query.
    */
    @Override
    public boolean matches(BinnedDb.Binnable query1, BinnedDb.Binnable query2)
    {
      Query infoQry1 = (Query)query1;
      Query infoQry2 = (Query)query2;
      return infoQry1.name().equalsIgnoreCase(infoQry2.name());
    }
  } // BinnedNameComparer

  /** Matches by category, with the "modification" that the "*"
      category matches any other category. */
  public static class BinnedCategoryComparer implements BinnedDb.Comparer
  {
    /**
      Compares two queries by category.

      @param query1 The first Binnable.
      @param query2 The second Binnable.
      @return true if the query1 category matches query2 category.
      A "*" category in query1 matches any other category.
      "*" is the "All" category.
      Otherwise, the categories must be the same, ignoring case.
      @throws ClassCastException if either element is not a Query.
    */
    @Override
    public boolean matches(BinnedDb.Binnable query1, BinnedDb.Binnable query2)
    {
      Query infoQry1 = (Query)query1;
      Query infoQry2 = (Query)query2;
      // Asymmetric: only a "*" category on the first argument matches everything.
      boolean matches = infoQry1.category().equals(Query.ALLCATEGORYNAME);
      matches |=
        infoQry1.category().equalsIgnoreCase(infoQry2.category());
      return matches;
    }
  } // BinnedCategoryComparer

  /** Creates an empty Query. */
  public Query() {
    // Only this constructor sets the default thumbnail.
    iThumbnail = Thumbnail.DefaultThumbnail;
  }
  /** Construct with an obj num. */
  public Query(Integer objNum) {
    iObjNum = objNum;
  }
  /** Sets the object num. */
  @Override
  public void setId(Integer objNum) {
    iObjNum = objNum;
  }
  /** Returns the object num. */
  @Override
  public Integer id() {
    return iObjNum;
  }
  /** Returns the aspect. */
  public String aspect() {
    return iAspect;
  }
  /** Sets the aspect. */
  public void setAspect(String aspect)  {
    iAspect = aspect;
  }
  /** Returns the sort ordering of the query. */
  public String ordering() {
    return iOrdering;
  }
  /** Sets the sort ordering of the query */
  public void setOrdering(String order) {
    iOrdering = order;
  }
  /** Removes any cached wildcard tokens. */
  public void resetMatching() {
    for (int ii = 0; ii < iTokensToMatch.length; ii++) {
      iTokensToMatch[ii] = null;
    }
  }
  /** Returns the thumbnail for the query. Note that this is not
  * serialized with the query.
   */
  public ThumbnailImage thumb() {
    return iThumbnail;
  }

  /** Sets up the representative thumb for the query. */
  public void setupThumb(PicInfo curPicInfo)
  {
    if (curPicInfo == null) {
      iThumbnail = Thumbnail.DefaultThumbnail;
    } else {
      try {
        boolean build = thumbBuildNeeded(curPicInfo);
        if (build) {
          BufferedImage image = ImageIOUtil.load(curPicInfo.picPathname());
          if (image == null) {
            iThumbnail = Thumbnail.DefaultThumbnail;
            MAppMsg amsg = BpmMsgs.get("unable_read_photo");
            StatusBox.singleton().queueShowMsg(amsg.format(curPicInfo.picPathname()), true);
          }
          else
          {
            iThumbnail = new ThumbnailImage();
            iThumbnail.setImagePath(curPicInfo.picPathname());
            ProgPreferences pref = ProgPreferences.singleton();
            int thumbSize = pref.albumThumbnailSize();
            BinnedDb.Path path = Database.singleton().albumsDb().filePath(iObjNum, ".jpg");
            iThumbnail.setup(image, thumbSize);
            // The thumb file is written under the album id before the query is stored and a save
            // flagged.
            iThumbnail.write(path.path());

            Database.singleton().putQuery(this, false);
            Database.singleton().setSaveNeeded();
            MAppMsg amsg = BpmMsgs.get("built_album_thumbnail");
            String albumName = amsg.format(iName);
            StatusBox.singleton().queueShowMsg(albumName, false);
            // Recording the source picture id lets thumbBuildNeeded skip the rebuild next time.
            iPicInfo.setId(curPicInfo.id());
          }
        }
      }
      catch (Exception xcp)
      {
        iThumbnail = Thumbnail.DefaultThumbnail;
        // Setting -1 makes the next call see a different picture and try again.
        iPicInfo.setId(-1);
        MAppMsg amsg = BpmMsgs.get("unable_build_albumthumb");
        String albumName = amsg.format(iName);
        StatusBox.singleton().queueShowMsg(albumName, true);
      }
    } //else not null pic info
  } // setupThumb

  /** Assignment operator */
  public void assign(Query src) {
    iObjNum = src.iObjNum;
    iName = src.iName;
    iDesc = src.iDesc;
    iExif = src.iExif;
    // Clearing the tag name makes matchesExif re-parse the name, value and negation together.
    iExifTagName = null; // force re-computation
    iCategory = src.iCategory;
    iPerson = (PersonGroup )src.iPerson.clone();
    iPicInfo.assignFromQuery(src.picInfo());
    // The token cache was built from the old field values. Ordering, aspect, thumbnail and prev
    // name are not copied.
    resetMatching();
  }

  /** Flatten pic paths to a pic info that has all the query's default
   * info.
   @param paths A collection of Strings.
   @return A collection of PicInfos. */
  public Collection<PicInfo> buildPicInfos(Collection<String> paths) {
    LinkedList<PicInfo> result = new LinkedList<PicInfo>();
    Iterator iter = paths.iterator();
    while (iter.hasNext()) {
      // Each path gets a fresh infos id. The exif tag step runs after the query defaults are
      // copied in.
      PicInfo picInfo = new PicInfo(Database.singleton().infosDb().nextId());
      picInfo.setPicPathname((String )iter.next());
      picInfo.assignFromQuery(iPicInfo);
      picInfo.assignFromBpmExifTag();
      picInfo.setupForAdd();
      result.add(picInfo);
    }
    return result;
  }
  /** Returns a clone of this object. */
  @Override
  public Object clone() {
    Query result = null;
    try {
      result = (Query )super.clone();
      result.iPicInfo = (PicInfo )this.iPicInfo.clone();
      result.iPerson = (PersonGroup )this.iPerson.clone();
      // The clone gets its own token cache. super.clone would otherwise share the array, and edits
      // to one query would corrupt the other's matching.
      result.iTokensToMatch = new MWildcard[PicInfo.COMBOBOXFLDS.length];
    } catch (CloneNotSupportedException xcp) {}
    return result;
  }
  /** Orders based on name order, ignoring case. */
  @Override
  public int compareTo(Query info1) {
    int result = 0;
    // The same instance gives 0 and null gives -1. Otherwise names compare ignoring case.
    if (info1 != this) {
      result = -1;
      if (info1 != null) {
        result = name().compareToIgnoreCase(info1.name());
      }
    }
    return result;
  }
  /** Equal when the names match, ignoring case. */
  @Override
  public boolean equals(Object obj) {
    // A non-Query argument throws ClassCastException. null gives false.
    if (compareTo((Query )obj) == 0) {
      return true;
    }
    return false;
  }
  /** Consistent with equals. */
  @Override
  public int hashCode() {
    // Lowercasing keeps equal names (ignoring case) in the same hash.
    return name().toLowerCase().hashCode();
  }
  /** Returns the query name. */
  @Override
  public String name() {
    return iName;
  }
  /** Sets the query name. */
  public void setName(String name) {
    iName = name;
  }
  /** @return The person group for the query -- the list of persons that
   * when a not blank name, causes a PicInfo to match. */
  public PersonGroup personGroup() {
    return iPerson;
  }
  /** Return the picinfo object used as the query template. */
  public PicInfo picInfo() {
    return iPicInfo;
  }
  /** Returns the prev name. */
  public String prevName() {
    return iPrevName;
  }
  /** Sets the prev name. */
  public void setPrevName(String name) {
    iPrevName = name;
  }
  /** Returns the category name. */
  public String category() {
    return iCategory;
  }
  /** Sets the category name for the query. Note that the category should
   exist or else the query will be unselectable once edits are canceled
   or applied, but the application won't prevent you from saving a query
   with a bogus category. */
  public void setCategory(String name) {
    iCategory = name;
  }
  /** Sets the person group. */
  public void setPerson(PersonGroup name) {
    iPerson = name;
  }
  /** Returns the description. */
  public String desc() {
    return iDesc;
  }
  /** Sets the description. */
  public void setDesc(String desc) {
    iDesc = desc;
  }
  /** Returns the exif matching string. */
  public String exif() {
    return iExif;
  }
  /** Sets the exif matching string. */
  public void setExif(String exif) {
    iExif = exif;
    iExifTagName = null; // force re-computation
  }
  /** Returns the query name. */
  @Override
  public String toString() {
    return iName;
  }
  /** Clears the pic info, the cached matching, the category and the thumbnail. */
  public void clear() {
    iPicInfo.clear();
    resetMatching();
    // The category becomes blank, not ALLCATEGORYNAME.
    setCategory("");
    iThumbnail = Thumbnail.DefaultThumbnail;
    iPicInfo.setId(-1);
  }

  /** Backup this query to a backup directory, including all the pictures that
   match the query.
   @param parentDir The parent directory, which already must exist.
   @param progBar A progress bar associated with the backup, or null if none is
   to be updated.
   @param logger The logger to use for logging backup messages.
   @return The number of pictures backed up.
   @throws Exception
   */
  public int backup(FileInfo parentDir, JProgressBar progBar,
                    MLogging logger)
    throws Exception
  {
    int numBackedUp = 0;
    Filesystem.Local fSys = (Filesystem.Local )parentDir.fileSys();
    // All additions go into a sub dir, whose name is the name of the album in lower case,
    // with blanks replaced by underscores
    MString queryDirPathname = new MString(iName).toLowerCase();
    queryDirPathname = queryDirPathname.replace(' ', NOWHITESPACE);
    FileInfo queryDirInfo = new FileInfo.Local(fSys, queryDirPathname.toString());
    BinnedDb toBinnedDb = null;

    // Backup and restore both lock the Database singleton, so they never run together or alongside
    // other code holding that lock.
    synchronized (Database.singleton()) {
      // An existing backup dir is reopened and cleared, so a repeated backup replaces its contents
      // rather than adding to them.
      if (! queryDirInfo.exists()) {
        parentDir.fileSys().mkdir(queryDirInfo);
        toBinnedDb = new BinnedDb(queryDirInfo, 11);
      } else {
        toBinnedDb = BinnedDb.open(queryDirInfo, null);
        toBinnedDb.clear();
      }
      // Write query to the backup dir, using java serialization.
      String queryFilePath = queryDirInfo.path() + QUERYFILENAME;
      ObjectOutputStream os =
        new ObjectOutputStream(new FileOutputStream(queryFilePath));
      // Transient fields (thumbnail, exif cache, prev name, token cache) are not written.
      os.writeObject(this);
      os.close();

      if (progBar != null) {
        progBar.setValue(0);
      } // if progress

      boolean keepGoing = true;
      Collection<PicInfo> picInfos = Database.singleton().selectPicInfos(this);
      DoneCounter doneCounter = new DoneCounter(picInfos.size());
      Iterator<PicInfo> iter = picInfos.iterator();
      while (keepGoing && iter.hasNext()) {
        // Thread.interrupted clears the flag. The loop then ends, but the pictures copied so far
        // are still saved below.
        if (Thread.interrupted()) {
          keepGoing = false;
          continue;
        }
        PicInfo picInfo = (PicInfo )iter.next().clone();
        String fromPath = picInfo.picPathname();
        File fromFile = new File(picInfo.picPathname());
        // Files whose names fail isValidImage are skipped and not counted, so the progress bar may
        // stop short of 100.
        if (ImageIOUtil.isValidImage(fromFile.getName())) {
          // Each copy gets a new id in the backup db. The orig path set below is what restore uses
          // to find the destination and the extension.
          picInfo.setId(toBinnedDb.nextId());
          FileInfo fromFileInfo = new FileInfo.Local(fromFile);
          BinnedDb.Path picPath = toBinnedDb.filePath(picInfo.id(), fromFileInfo.extension());
          File copyFrom = new File(fromPath);
          File copyTo = new File(picPath.path());
          Utility.copyFile(copyFrom, copyTo);
          picInfo.setOrigPath(fromPath);

          ++numBackedUp;
          logger.writeln("Backup: " + copyFrom.getPath(), false);

          // The original path is kept so that a restore can go back to it.
          toBinnedDb.put(picInfo, false);
          doneCounter.add(1);
          if (progBar != null) {
            progBar.setValue(doneCounter.percent());
          } // if progress
        } // if isImageFile
      } // while
      toBinnedDb.save(true);
    } // synchronized
    logger.writeln("Backed up "
                   + numBackedUp
                   + " pictures for album "
                   + iName,
                   false);
    return numBackedUp;
  } // backup

  /** Restores query, deletes existing pics for query, and restores pics from backup to this query.
   @param backUpFileInfo The parent directory that contains the pictures to recover from backup.
   @param progBar A progress bar associated with the restore, or null if none is
   to be updated.
   @param logger A logger to use.
   @return The query read from the backup, or null if no query file was found.
   @throws Exception
  */
  public Query restore(FileInfo backUpFileInfo, JProgressBar progBar,
                       MLogging logger)
    throws Exception
  {
    Query restoreInfo = null;
    int numRestored = 0;
    Database db = Database.singleton();
    synchronized (db) {
      // First read the query, and if it matches, proceed with restore.
      String backUpDirName = backUpFileInfo.name().toLowerCase();
      // This undoes the dir naming of backup, which lowercases and turns blanks into NOWHITESPACE.
      // The name check below ignores case.
      backUpDirName = backUpDirName.replace('_', ' ');
      File queryFile = new File(backUpFileInfo.path() + QUERYFILENAME);
      if (! queryFile.exists()) {
        MAppMsg amsg = BpmMsgs.get("album_not_found");
        StatusBox.singleton().queueShowMsg(amsg.format(name()), false);
      } else {
        ObjectInputStream is =
          new ObjectInputStream(new FileInputStream(queryFile)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
              throws IOException, ClassNotFoundException
            {
              // Only classes that pass isRestorableClass are resolved. Any other class in the
              // stream throws InvalidClassException from readObject, before any existing picture
              // is deleted.
              if (! isRestorableClass(desc.getName())) {
                throw new InvalidClassException(desc.getName(),
                                                "Class not allowed in album file");
              }
              return super.resolveClass(desc);
            }
          };
        restoreInfo = (Query )is.readObject();
        is.close();
        if (! restoreInfo.name().equalsIgnoreCase(backUpDirName)) {
          MAppMsg amsg = BpmMsgs.get("album_not_found");
          StatusBox.singleton().queueShowMsg(amsg.format(backUpDirName), false);
        } else {
          // Delete all existing Pics in this query.
          Collection<PicInfo> delInfos = db.selectPicInfos(restoreInfo);
          // Existing pictures of the album are deleted before any copy is tried. They stay deleted
          // even if nothing is restored.
          db.deletePics(delInfos, true);
          MAppMsg amsg = BpmMsgs.get("deleted_album_photos");
          logger.writeln(amsg.format(backUpDirName));
          BinnedDb fromDb =
            BinnedDb.open(backUpFileInfo, null);
          logger.writeln("Opened " + fromDb.toString(), false);
          DoneCounter doneCounter = new DoneCounter(fromDb.numObjs());
          BinnedDb toDb = Database.singleton().infosDb();

          boolean keepGoing = true;
          Iterator<BinnedDb.Binnable> orgPicItr = fromDb.retrieveAll().iterator();
          // Proceed with restore.
          while (keepGoing && orgPicItr.hasNext()) {
            if (Thread.interrupted()) {
              keepGoing = false;
              continue;
            }
            File destFile = null;
            try {
              PicInfo fromInfo = (PicInfo )orgPicItr.next();
              // The backup file name is rebuilt as old id plus the extension of the orig path,
              // e.g. id 42 and "/p/a.jpg" give "42.jpg". This matches how backup named it. A path
              // without a dot makes substring throw, and the catch below skips that photo.
              int lastDotPos = fromInfo.origPath().lastIndexOf('.');
              String filePathFragment =
                fromInfo.origPath().substring(lastDotPos);
              String backUpPathName =
                fromInfo.id() + filePathFragment;
              String backUpPathFromPathname = fromDb.binPath(fromDb.bin(fromInfo.id())) + backUpPathName;
              // The new id must be taken only after the backup path above is built, because that
              // path depends on the old id.
              fromInfo.setId(toDb.nextId());
              destFile = new File(fromInfo.origPath());
              // If the original pathname exists, copy over it; otherwise put the
              // file into the pictures db under the new id.
              if (destFile.exists()) {
                Utility.copyFile(new File(backUpPathFromPathname), destFile);
              } else {
                // Recomputed with the new id, so the copy lands in the pictures db bin for that
                // id.
                backUpPathName = fromInfo.id() + filePathFragment;
                destFile = new File(toDb.binPath(toDb.bin(fromInfo.id())) + backUpPathName);
                Utility.copyFile(new File(backUpPathFromPathname), destFile);
                // Record the fact that our local copy has this pathname
                fromInfo.setPicPathname(destFile.getAbsolutePath());
              }

              fromInfo.setThumbId(toDb.nextId());
              fromInfo.resetThumb();
              fromInfo.setup();
              db.putPic(fromInfo, false); // need this for new picinfos
              ++numRestored;
              doneCounter.add(1);
              if (progBar != null) {
                progBar.setValue(doneCounter.percent());
              } // if progress
            } catch (Exception xcp) {
              amsg = BpmMsgs.get("unable_restore_photo");
              StatusBox.singleton().queueShowMsg(amsg.format(destFile.getName()), false);
            }
          }
          // Replace query with the restored one.
          if (numRestored > 0) {
            db.deleteQuery(restoreInfo.name(), false);
            db.setSaveNeeded();
            restoreInfo.iThumbnail = Thumbnail.DefaultThumbnail;
            restoreInfo.setId(db.albumsDb().nextId());
            db.putQuery(restoreInfo, false);
            db.save();
          }
          // Refresh the albums and db info displays.
          AlbumsPanel.singleton().showAlbums(true);
          DbInfoLabel.singleton().show();
          logger.writeln("Restored " + numRestored + " pictures for album " + iName,
                         false);
        } // if restore.name
      } // if queryFile.exists
    } // synchronized
    return restoreInfo;
  } // restore


  /** Reads the thumbnail from its file in the albums db. If that fails,
  * the default thumbnail is used.
   */
  public void initThumb(MLogging logger) throws Exception {
    ThumbnailImage thumbImage = new ThumbnailImage();
    // Nothing is read while the template pic info has no id.
    if (iPicInfo.id() != null) {
      try {
        // Uses the same album id key that setupThumb writes to. When the read fails and logger is
        // null, the current thumbnail is kept.
        BinnedDb.Path path = Database.singleton().albumsDb().filePath(id(), ".jpg");
        boolean read = thumbImage.read(path.path());
        if (read) {
          iThumbnail = thumbImage;
        } else if (logger != null) {
          iThumbnail = Thumbnail.DefaultThumbnail;
          logger.writeln("Unable to read thumbnail: " + path.toString(),
                         true);
        } // if read
      }
      catch (Exception xcp)
      {
        iThumbnail = Thumbnail.DefaultThumbnail;
        MAppMsg amsg = BpmMsgs.get("unable_read_albumthumb");
        StatusBox.singleton().showMsg(amsg.format(Utility.xcpMsg(xcp)), amsg.isError());
      }
    } // if picinfo.id
  } // initThumb

  /** Test for whether the pic matches the query. The uncertainty
   * is honored -- the check is that a query matches a picture when
   * the picture's date range overlaps the query date range.
   @param curInfo The PicInfo to match against.
   @return true if it matches, false if it does not. */
  public boolean matches(PicInfo curInfo)
  {
    boolean matches = false;
    // An album named "hidden" in any case matches only hidden pictures and skips every other test.
    // Every other query never matches a hidden picture.
    if (iName.equalsIgnoreCase("hidden"))
      matches = curInfo.isHidden();
    else if (! curInfo.isHidden())
    {
      matches = matchesCombos(curInfo);
      if (matches)
        matches = matchesAspect(curInfo);
      if (matches)
        matches = matchesDate(curInfo);
      // Exif is parsed and tested only when an exif expression is set.
      if (matches && iExif.length() > 0)
        matches = matchesExif(curInfo);
    }
    return matches;
  } //matches

  /** Returns true if the pic matches all the non-blank
    fields of the query. <br>
    Each field in the picinfo query is stored as a tokenized
    mstring -- the tokens are separated by comma. If any of the tokens
    in one field matches the other, then the fields match. */
  private boolean matchesCombos(PicInfo curInfo)
  {
    PicInfo.ComboField[] infoFlds = curInfo.comboFields();
    PicInfo.ComboField[] queryFlds = iPicInfo.comboFields();
    // The most used field is tested first, so most non-matching pictures are rejected before the
    // full loop.
    boolean matches =
      matchesField(PicInfo.MOSTUSEDFIELDNUM,
                   queryFlds[PicInfo.MOSTUSEDFIELDNUM].compareValue(),
                   infoFlds[PicInfo.MOSTUSEDFIELDNUM].compareValue());
    if (matches)
    {
      for (int ii = 0; matches && ii < infoFlds.length; ++ii)
        matches = matches & matchesField(ii,
          queryFlds[ii].compareValue(), infoFlds[ii].compareValue());
      if (matches && personGroup().getName() != null && personGroup().getName().length() > 0)
      {
        // Names in the person group are comma-separated alternatives. A picture with no persons
        // never matches a non-blank group.
        MString work = new MString(personGroup().getName());
        work.replace(',', '|');
        MWildcard perWc = new MWildcard(work);
        matches = false;
        Collection<PersonGroup> persons = curInfo.persons();
        Iterator iter = persons.iterator();
        PersonGroup curGroup;
        while (! matches && iter.hasNext())
        {
          curGroup = (PersonGroup )iter.next();
          matches = perWc.matchesAny(curGroup.getName());
        } //while
      } //done checking person
    } //if others match
    
    // Fallback when the other tests fail. An id field such as "--123" matches the picture with id
    // 123. Text after the prefix that isn't numeric is ignored.
    if (! matches)
    {
      // just check id below if other tests don't match
      MString queryInfo = queryFlds[PicInfo.IDFIELDNUM].compareValue();
      if (queryInfo.startsWith(PHOTOIDPREFIX))
      {
        queryInfo.remove(PHOTOIDPREFIX, 1, 0);
        try
        {
          int queryId = Integer.parseInt(queryInfo.toString());
          matches = queryId == curInfo.id().intValue();
        } catch (Exception xcp) {} //wasn't numeric
      } //check id too
    } // may be id too

    return matches;
  } //matchesCombos

  /** Test whether the query and pic info match for a given field.
   * @param fldNum The number of the field, as an array index.
   * @param query The query value.
   * @param pic The picture info value. */
  private boolean matchesField(int fldNum, MString query,
    MString pic)
  {
    int queryLen = query.length();
    // A blank query field matches any picture value.
    boolean matches = queryLen == 0;
    if (! matches)
    {
      int picLen = pic.length();
      matches = matches && picLen == 0;
      if (! matches)
      {
        boolean negate = query.startsWith('!');
        // '!' is stripped before the wildcard is built, so the cached wildcard holds the
        // un-negated pattern.
        if (negate) query.trimHead('!');
        // "$" matches any non-blank picture value. "!$" matches only blank ones.
        if (query.equalsIgnoreCase(ANYNOTBLANK))
        {
          matches = picLen > 0;
          if (negate) matches = ! matches;
        } // if any not blank
        else
        {
          // this query value must only match
          // pictures that have all these values
          boolean matchAll =
            query.startsWith(ALLPREFIX) && query.endsWith(ALLSUFFIX);
          // create the wildcard lazily
          MWildcard token = iTokensToMatch[fldNum];
          // The cache is keyed only by field number. Whenever query values change, resetMatching
          // must be called, as assign and clear do, or a stale wildcard is used.
          if (token == null)
          {
            token = new MWildcard();
            MString work = (MString )query.clone();
            work.replace(',', '|');
            if (matchAll)
            {
              work.trimHead(ALLPREFIX);
              work.trimTail(ALLSUFFIX);
            } //if match all
            token = new MWildcard(work);
            iTokensToMatch[fldNum] = token;
          } //if token is null

          MString target = (MString )pic.clone();
          if (matchAll)
            matches = iTokensToMatch[fldNum].matchesAll(target.toString());
          else
            matches = iTokensToMatch[fldNum].matchesAny(target.toString());
          if (negate)
            matches = ! matches;
        } //else not check not blank
      }  //else not both blank
    } //else query is blank
    return matches;
  } //matchesField

  /** returns true if the picture is within (or matches on) the date range
   * specified by the query.<br>
   * Note that equality on the boundary is considered a hit. */
  private boolean matchesDate(PicInfo curInfo)
  {
    boolean matches = true;
    if (iPicInfo.year() != -1) // only do check if year is set
    {
      matches = curInfo.year() != -1;
      if (matches)
      {
        // An unset uncertainty (-1) counts as 0. A match needs the year ranges to overlap, ends
        // included. For example, pic 1990±2 (1988..1992) and query 1993±1 (1992..1994) meet at
        // 1992.
        int picIncr = 0;
        if (curInfo.uncer() != -1) picIncr = curInfo.uncer();
        int minYear = curInfo.year() - picIncr;
        int maxYear = curInfo.year() + picIncr;
        int queryIncr = 0;
        if (iPicInfo.uncer() != -1) queryIncr = iPicInfo.uncer();
        int minQryYear = iPicInfo.year() - queryIncr;
        int maxQryYear = iPicInfo.year() + queryIncr;
        matches = maxQryYear >= minYear && minQryYear <= maxYear;
        // if we have a match, and there is a single month, then the
        // pic must also match. Likewise for day.
        if (matches && iPicInfo.month() != -1)
        {
          // Once the query has a month, a picture without one fails. The day must then be equal.
          matches = curInfo.month() != -1 &&
            DatePanel.monthsMatch(curInfo.month(),
              iPicInfo.month());
          if (matches)
          {
            if (iPicInfo.day() != -1)
            {
              matches = curInfo.day() != -1 &&
                iPicInfo.day() == curInfo.day();
            } //day is set
          } //month matches
        } //month is set
      } //else year is set
    } //year set by user
    return matches;
  } //matchesDate

  /** Returns true if the pic exif tags match the exif expression stored in
   * the query. Assumes the exif expression is set, so it uses a single '='
   * and expects the exif name and value strings.
   * The string can also be "negated", that is, start with the '!' character.
   * The value part can be a comma separated list of alternative values.
   * Special handling is done for the exif tag named EXIFIMAGEWIDTH -- the
   * value string is expected to be the lower bound, e.g., "Image Width=1000".
   * Pictures without any exif tags always match.
   @param curInfo
   @return true if the pic's exif contains the desired match, false if not.
   */
  private boolean matchesExif(PicInfo curInfo)
  {
    boolean matches = false;
    ExifTags exifInfo = curInfo.exifTags();
    matches = exifInfo.count() == 0;
    if (! matches)
    {
      if (iExifTagName == null)
      {
        // Parsed once and cached until iExifTagName is reset. "!Model=Kodak,Canon" gives name
        // "Model", negated, and value "Kodak|Canon". iExif must have text on both sides of '=', or
        // nextToken throws NoSuchElementException.
        StringTokenizer tokens = new StringTokenizer(iExif, "=");
        iExifTagName = tokens.nextToken();

        iNegateExif = iExifTagName.charAt(0) == '!';
        if (iNegateExif)
          iExifTagName = iExifTagName.substring(1);

        MString tagVal = new MString(tokens.nextToken());
        tagVal.replace(',', '|');
        iExifTagValue = new MWildcard(tagVal);
      } //if match string is null
      ExifTags.Pair exifValue = exifInfo.getTag(iExifTagName);
      if (exifValue != null)
      {
        String picTagValue = exifValue.getValue();
        // special handling for EXIFIMAGEWIDTH key
        if (iExifTagName.equals(EXIFIMAGEWIDTH) || iExifTagName.equals(EXIFIMAGEWIDTH))
        {

          // The picture value must have a space after the number. For example, "Image Width=1000"
          // against "1200 pixels" compares 1200 >= 1000 and matches.
          int minVal = Integer.parseInt(iExifTagValue.toString());
          int index = picTagValue.indexOf(" ");
          picTagValue = picTagValue.substring(0, index);
          int tagVal = Integer.parseInt(picTagValue);
          matches = tagVal >= minVal;
        }
        else
        {
          matches = iExifTagValue.matchesAll(picTagValue);
        } // else not min value test
      } //if we have the expected tag
      // Pictures with no exif tags at all already returned true above, so negation never applies
      // to them. A picture lacking the named tag fails, and negation turns that into a match.
      if (iNegateExif)
        matches = ! matches;
    } //if pic info has exiftags
    return matches;
  } //matchesExif


  /** Returns true if the pic matches the query aspect. */
  private boolean matchesAspect(PicInfo curInfo)
  {
    boolean matches = iAspect.equals(ANYASPECT);
    if (! matches)
    {
      double aspect = curInfo.getFileInfo().aspectRatio();
      // With tolerance .05, aspects from 0.95 to 1.05 count as square, e.g. 1.5 is landscape and
      // 0.67 portrait. Any aspect string other than SQUARE or PORTRAIT is tested as landscape.
      boolean isSquare =
        aspect >= (1.0 - ASPECTTOLERANCE) &&
        aspect <= (1.0 + ASPECTTOLERANCE);
      if (iAspect.equals(SQUARE)) matches = isSquare;
      else if (iAspect.equals(PORTRAIT)) matches = ! isSquare && aspect < 1;
      else matches = ! isSquare && aspect > 1; //landscape
    } //aspect not any
    return matches;
  } //matchesAspect

  /** Returns true if thumb needs rebuilding. */
  private boolean thumbBuildNeeded(PicInfo curPicInfo) throws Exception
  {
    boolean result = true;
    // A rebuild is needed when there is no built thumbnail, when it is the default, or when it
    // came from a different picture.
    result = iThumbnail == null ||
      iThumbnail == Thumbnail.DefaultThumbnail ||
      ! curPicInfo.id().equals(iPicInfo.id());
    if (! result)
    {
      BinnedDb.Path path = Database.singleton().albumsDb().filePath(id(), ".jpg");
      File thumbFile = new File(path.path());
      File curFile = new File(curPicInfo.picPathname());
      // The picture must be more than 5000 ms newer than the thumb file to count as changed.
      // lastModified gives 0 for a missing thumb file, so a missing file means a rebuild.
      result = curFile.lastModified() > thumbFile.lastModified() + 5000;
      if (! result)
      {
        ProgPreferences pref = ProgPreferences.singleton();
        int iconSize = pref.albumThumbnailSize();
        // A changed size preference also forces a rebuild.
        result = iconSize != iThumbnail.iconSize();
      } //thumb file is current
    } //same picture
    return result;
  } //thumbBuildNeeded

  /** Returns true if the named class, or the element class of the named
   array class, belongs to the platform or to the program's own packages. */
  private static boolean isRestorableClass(String className)
  {
    String name = className;
    // Array class names are unwrapped to their element type, e.g. "[[Ljava.lang.String;" becomes
    // "java.lang.String". Primitive element arrays such as "[I" are always accepted.
    boolean isArray = name.startsWith("[");
    while (name.startsWith("[")) name = name.substring(1);
    if (isArray)
    {
      if (name.startsWith("L") && name.endsWith(";"))
        name = name.substring(1, name.length() - 1);
      else
        return true; // primitive element type
    }
    String[] packages =
      {"java.", "garlelia.", "mlib.", "evnovia.", "utilt.", "files.", "swing."};
    for (String pkg : packages)
    {
      if (name.startsWith(pkg)) return true;
    }
    return false;
  } //isRestorableClass

  /** Overridden for upgrade purposes. */
  private void readObject(ObjectInputStream in) throws
    IOException, ClassNotFoundException
  {
    // defaultReadObject leaves transient fields at their defaults, so the token cache must be
    // reallocated here or matchesField would index a null array. Fields missing from older streams
    // come back null, hence the defaults for iExif and iAspect.
    in.defaultReadObject();
    iTokensToMatch = new MWildcard[PicInfo.COMBOBOXFLDS.length];
    if (iExif == null) iExif = "";
    if (iAspect == null) iAspect = ANYASPECT;
    // Any case variant of "by date" is replaced by the BYDATE constant, so later equals checks
    // against it succeed.
    if (iOrdering.equalsIgnoreCase(BYDATE.toLowerCase())) iOrdering = BYDATE;
    iPrevName = "";
  } //readObject

} //class Query
