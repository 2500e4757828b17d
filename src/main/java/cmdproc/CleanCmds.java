/*
 * Maintenance commands that bring the picture database back in line with the files on disk.
 * PicInfosCmd drops records whose image file is gone. ComboBoxesCmd rebuilds the combo-box value
 * lists from the records. PicsCmd deletes image files that no record points to. FileInfosCmd
 * refreshes stored image dimensions from JPEG headers. Each execute takes the Database singleton,
 * holds its lock for the whole run, and builds an MReport. It writes the report to the processor
 * logger and to BpmClp.reportLogger, then logs the "saved" message. Except for ComboBoxesCmd,
 * nothing changes unless SAVEARG is supplied.
 */
package cmdproc;

import clp.ClpCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

import mlib.MAppMsg;
import mlib.MReport;
import mlib.MString;

import evnovia.WheelComboBoxDb;

import garlelia.db.Database;
import garlelia.db.ImageFileInfo;
import garlelia.db.PersonGroup;
import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;

import utilt.BinnedDb;
import utilt.ImageIOUtil;
import utilt.Utility;

/**
 * There are two major things that can be cleaned:  the ComboBoxes and the PicInfo collection.
 * 
 *
 */
public class CleanCmds {
  /**
   * Only static helpers and nested command classes live here, so no instance is ever created.
   */
  private CleanCmds() {
  }
  
  /**
   * Removes '!' and '*'
   * @param db
   * @param report
   */
  private static void cleanOthers(Database db, MReport report) throws Exception {
    //
    // step through all the ComboDb's
    // (except 'persons', 'category' and 'album', which are handled separately)
    //
    Collection<PicInfo> infos = db.picInfosByPathname().values();
    // Every combo database except "persons", "category" and "album" is rebuilt purely from the
    // current PicInfo values of the matching field. The name comparison ignores case.
    Collection<String> dbNames = db.comboDbNames();
    for (String dbName : dbNames) {
      if (!dbName.equalsIgnoreCase("persons")
          && !dbName.equalsIgnoreCase("category")
          && !dbName.equalsIgnoreCase("album")) {

        WheelComboBoxDb comboDb = db.comboDb(dbName);
        // The list is emptied first so that values no longer used by any picture disappear.
        comboDb.clear(null);
        
        int count = 0;
        for (PicInfo info : infos) {
          PicInfo.ComboField field = info.comboField(PicInfo.ComboField.dbNameToName(dbName));
          //
          // Strip '!' and '*', first char of the value should be uppercase
          //
          MString value = field.mValue();
          // Example: "!beach*" loses both marks and becomes "Beach", shrinking from 7 to 5
          // characters.
          value.remove('!', 99, 0);
          value.remove('*', 99, 0);
          value.capFirstChar();
          // A changed length means a mark was removed, so the record's value and previous value
          // are rewritten and the record is put back. A value that only gained a capital letter
          // keeps the same length, so its record is left untouched, though the capitalised form is
          // still added to the list.
          if (value.length() != field.value().length()) {
            field.setValue(value.toString());
            field.setPrevValue(value.toString());
            db.putPic(info, false);
          }
          // The count includes only the values that addItem reports as added.
          boolean added = comboDb.addItem(value.toString(), null);
          if (added) {
            ++count;
          }
        }
        //
        // An empty string is always present in ComboDb's
        //
        comboDb.addItem("", null);
        
        // The empty string is added after counting, so it is not reflected in this number.
        String msg = dbName + " has " + count + " values";
        report.addLine(msg);
      }
    }
  }
  
  /**
   * Rebuilds the persons list from every PersonGroup of every picture. A name is skipped when,
   * once trimmed, it is empty or starts with '!'. The check uses getName, but the entry added is
   * the group's toString.
   */
  private static void cleanPersons(Database db, MReport report) throws Exception {
    Collection<PicInfo> infos = db.picInfosByPathname().values();
    
    int count = 0;
    String name = "persons";
    WheelComboBoxDb comboDb = db.comboDb(name);
    comboDb.clear(null);
    for (PicInfo info : infos) {
      LinkedList<PersonGroup> persons = info.persons();
      for (PersonGroup p : persons) {
        String personName = p.getName().trim();
        // The length test comes first, so charAt(0) is never reached on an empty name.
        if (personName.length() > 0  &&  personName.charAt(0) != '!') {
          boolean added = comboDb.addItem(p.toString(), null);
          if (added) {
            ++count;
          }
        }
      }
    }
    String msg = name + " has " + count + " values";
    report.addLine(msg);
  }
  
  /**
   * Adds the category of each query returned by queriesByCat("*") to the category combo database,
   * without clearing it first.
   */
  private static void cleanCategories(Database db, MReport report) throws Exception {
    int count = 0;
    WheelComboBoxDb comboDb = db.comboDb("category");
    Collection<Query> queries = db.queriesByCat("*");
    for (Query q : queries) {
      // category's in the wheelcomboboxdb should be caps capital first letter
      MString cat = new MString(q.category());
      cat.capFirstChar();
      boolean added = comboDb.addItem(cat.toString(), null);
      if (added) {
        ++count;
      }
    }
    String msg = "category has " + count + " values";
    report.addLine(msg);
    
  }
  /**
   * Collects the distinct folders of all picture pathnames into a sorted set and lists them in the
   * report. For example, "/photos/2020/a.jpg" and "/photos/2020/b.jpg" both yield "/photos/2020".
   * Pathnames are split on '/', which PicsCmd relies on when it rebuilds keys.
   */
  private static TreeSet<String> imageFolders(Database db, MReport report) {
    String msg = "Image file folders:";
    report.addLine(msg);
    
    //
    // collect the folders of all pictures
    //
    TreeSet<String> dirs = new TreeSet<String>();
    Collection<PicInfo> infos = db.picInfosByPathname().values();
    for (PicInfo info : infos) {
      String path = info.picPathname();
      int index = path.lastIndexOf('/');
      path = path.substring(0, index);
      dirs.add(path);
    }
    
    for (String dir : dirs) {
      msg = "   " + dir;
      report.addLine(msg);
    }
    return dirs;
  }
  
  /**
   * PicInfo for which the picture is no longer found on the hard drive
   * will be deleted....
   */
  public static class PicInfosCmd  extends ClpCmd {
    /**
     * SAVEARG is tested with supplied(); its presence switches the command from listing to
     * deleting.
     */
    public PicInfosCmd() throws Exception { 
      super("clean PicInfos");
      add(new ClpCmd.Arg(BpmClp.CLEANARG, false));
      add(new ClpCmd.Arg(BpmClp.PICINFOSARG, false));
      add(new ClpCmd.Arg(BpmClp.SAVEARG, true));
      add(new BpmClp.DbOpened());
    }
    
    public void execute() throws Exception {
      // In list-only mode, each candidate is reported and the database is left untouched.
      boolean listOnly = ! supplied(BpmClp.SAVEARG);
      
      MReport report = new MReport("Clean PicInfos Report");
      
      Database db = Database.singleton();
      report.addLine(db.toString());
      
      // Holding the database lock keeps the scan and the deletions consistent while other threads
      // use the same singleton.
      synchronized(db) {
        Collection<PicInfo> infos = db.picInfosByPathname().values();
        
        //
        // The infos may tagged for delete if the pictures are no longer on the harddrive
        //
        LinkedList<PicInfo> toDelete = new LinkedList<PicInfo>();
        for (PicInfo info : infos) {
          File jpeg = new File(info.picPathname());
          // A record is removed when its image file is missing, or when infosDb has no object
          // under its id.
          if (!jpeg.exists() || (db.infosDb().obj(info.id()) == null)) {
            if (listOnly) {
              String msg = "Would delete PicInfo for " + jpeg.getPath();
              report.addLine(msg);
            }
            // Deletions are gathered first and applied after the loop, so deletePic never runs
            // while the values view is being iterated.
            toDelete.add(info);
          }
        }
        
        String msg = "Found " + toDelete.size() + " to clean";
        report.addLine(msg);
        
        if (!listOnly) {
          if (toDelete.size() > 0) {
            for (PicInfo info : toDelete) {
              db.deletePic(info, false);
              msg = "Deleted " + info.picPathname();
              report.addLine(msg);
            }
            // The database is saved once, and only when at least one record was deleted.
            db.save();
          }
        }
        
        report.writeTo(clp().logger());
        // The report is written only after the deletions, so its file also contains the "Deleted"
        // lines.
        report.writeTo(BpmClp.reportLogger(this, report));
        
        MAppMsg appMsg = BpmMsgs.get("saved");
        clp().logger().writeln(appMsg.format(report.title()));
      }
    }
  }
  
  /**
   * cleans ComboBoxes
   */
  public static class ComboBoxesCmd extends ClpCmd {
    public ComboBoxesCmd() throws Exception {
      super("clean ComboBoxes");
      add(new ClpCmd.Arg(BpmClp.CLEANARG, false));
      add(new ClpCmd.Arg(BpmClp.COMBOBOXESARG, false));
      add(new BpmClp.DbOpened());
    }
    public void execute() throws Exception {
      MReport report = new MReport("Clean ComboBoxes Report");
      
      Database db = Database.singleton();
      report.addLine(db.toString());
      
      // Persons, then categories, then the other fields are rebuilt; the save is unconditional,
      // even when nothing changed.
      synchronized(db) {
        //
        // Persons group
        //
        cleanPersons(db, report);
        
        //
        // Categories group
        //
        cleanCategories(db, report);
        
        //
        // Other props 
        //
        cleanOthers(db, report);
        
        //
        // Save
        //
        db.save();
        
        //
        // Done
        //
        report.writeTo(clp().logger());
        report.writeTo(BpmClp.reportLogger(this, report));
        
        MAppMsg appMsg = BpmMsgs.get("saved");
        clp().logger().writeln(appMsg.format(report.title()));
      }
    }
  }
  
  /**
   * cleans picture files:
   * picture files in the image folders that have no PicInfo
   * 
   *
   */
  public static class PicsCmd extends ClpCmd {
    public PicsCmd() throws Exception {
      super("clean picture files");
      add(new ClpCmd.Arg(BpmClp.CLEANARG, false));
      add(new ClpCmd.Arg(BpmClp.PICSARG, false));
      add(new ClpCmd.Arg(BpmClp.SAVEARG, true));
      add(new BpmClp.DbOpened());
    }
    /**
     * Finds image files in the folders of known pictures for which no PicInfo exists, and reports
     * them. With SAVEARG supplied, it also deletes them.
     */
    public void execute() throws Exception {
      //
      // report...
      //
      MReport report = new MReport("Clean Pictures Report");
      
      Database db = Database.singleton();
      report.addLine(db.toString());
      
      synchronized(db) {
        int count = 0;
        // Keys of this map are pathnames written with '/'; file paths found on disk are converted
        // to the same form before lookup.
        TreeMap<String, PicInfo> picInfos = db.picInfosByPathname();
        // Only folders that already hold at least one recorded picture are scanned, so a folder
        // with no records is never visited.
        TreeSet<String> dirs = imageFolders(db, report);
        
        //
        // list files in each folders, deleting files not in PicInfos
        // skip binned files, latest version file
        //
        if (!supplied(BpmClp.SAVEARG)) {
          report.addLine("Files that would be deleted:");
        } else {
          report.addLine("Files deleted:");
        }
        for (String dirPath : dirs) {
          File dir = new File(dirPath);
          File[] files = dir.listFiles();
          // listFiles returns null when the folder is missing or cannot be read; such a folder is
          // reported and skipped.
          if (files == null) {
            report.addLine("*** Unable to list " + dirPath);
            continue;
          }
          for (File jpeg : files) {
            String filename = jpeg.getName();
            // Files that are not valid images are ignored. The base name is the part before the
            // last dot, for example "img01" from "img01.jpg".
            if (ImageIOUtil.isValidImage(filename)) {
              int index = filename.lastIndexOf('.');
              String basename = filename.substring(0, index);
              
              //
              // Skip binned files, skip most-recent version files
              //
              if (!BinnedDb.isBinnedFileName(basename)) {
                // Binned files and base names ending in '$' are never candidates, even if no
                // PicInfo refers to them.
                if (!basename.endsWith("$")) {
                  String path = jpeg.getAbsolutePath();
                  // Backslashes are turned into '/' so that a Windows path matches the pathname
                  // keys.
                  path = path.replace('\\', '/');
                  PicInfo pic = picInfos.get(path);
                  if (pic == null) {
                    
                    //
                    // "delete" jpeg file...
                    //
                    if (!supplied(BpmClp.SAVEARG)) {
                      report.addLine("   " + jpeg.getAbsolutePath());
                    } else {
                      // The return value of delete is not checked, so the file is listed and
                      // counted even if removal failed.
                      jpeg.delete();
                      report.addLine("   " + jpeg.getAbsolutePath());
                    }
                    // The count is kept in both modes, so the final line gives either files
                    // deleted or files that would be deleted.
                    ++count;
                  }
                }
              }
            }
          }
        }
        report.addLine(count + " files");
        
        //
        // Write the Report
        //
        report.writeTo(clp().logger());
        report.writeTo(BpmClp.reportLogger(this, report));
        
        MAppMsg appMsg = BpmMsgs.get("saved");
        clp().logger().writeln(appMsg.format(report.title()));
      }
    }
  }
  
  /**
   * Re-reads the header of each JPEG to compare its column and row counts with the stored
   * ImageFileInfo. Files that cannot be found are queued for removal from the records.
   */
  public static class FileInfosCmd extends ClpCmd {
    public FileInfosCmd() throws Exception {
      super("clean FileInfos");
      add(new ClpCmd.Arg(BpmClp.CLEANARG, false));
      add(new ClpCmd.Arg(BpmClp.FILEINFOSARG, false));
      add(new ClpCmd.Arg(BpmClp.SAVEARG, true));
      add(new BpmClp.DbOpened());
    }
    public void execute() throws Exception {
      // Without SAVEARG, differences and missing files are only reported.
      boolean listOnly = ! supplied(BpmClp.SAVEARG);
      
      MReport report = new MReport("Clean FileInfos Report");
      
      Database db = Database.singleton();
      report.addLine(db.toString());
      
      String msg = null;
      // This list is filled whenever FileNotFoundException occurs, in either mode; records are
      // actually removed only in save mode.
      LinkedList<PicInfo> infosToDel = new LinkedList<PicInfo>();
      
      synchronized(db) {
        //
        // Set the numRows,numCols in the ImageFileInfo
        // If a picfile not found then the PicInfo will be deleted
        //
        int count = 0;
        int updated = 0;
        
        Collection<PicInfo> infos = db.picInfosByPathname().values();
        
        for (PicInfo info : infos) {
          ImageFileInfo current = info.getFileInfo();
          // A fresh ImageFileInfo receives the header values, so the stored one is compared
          // without being touched.
          ImageFileInfo work = new ImageFileInfo();
          
          // Non-JPEG pictures are skipped here but still counted for progress.
          if (ImageIOUtil.isJpeg(info.picPathname())) {
            try {
              boolean update = false;
              File jpegFile = new File(info.picPathname());
              work.readJpegHeader(jpegFile);
              
              // Columns are compared first; rows are checked only when the columns match. One
              // mismatch is enough to update both values in the stored info.
              update = (current.getNumCols() != work.getNumCols());
              if (!update) {
                update = (current.getNumRows() != work.getNumRows());
              }
              if (update) {
                updated++;
                if (listOnly) {
                  msg = "Would update ImageFileInfo for " + info.picPathname();
                } else {
                  current.setNumCols(work.getNumCols());
                  current.setNumRows(work.getNumRows());
                  msg = "Updating ImageFileInfo for " + info.picPathname();
                }
                report.addLine(msg);
              }
              
            } catch(FileNotFoundException xcp) {
              // The "Would delete" wording is used in both modes; the save-mode summary later
              // reports the actual deletions.
              infosToDel.add(info);
              msg = "Would delete PicInfo, file not found: " + info.picPathname();
              report.addLine(msg);
            }
            catch(Exception xcp) {
              // Any other read failure is reported, and the record is neither updated nor deleted.
              msg = "*** Unable to read " + info.picPathname() + ": " + Utility.xcpMsg(xcp);
              report.addLine(msg);
            }
          }
          // A progress number is logged every 100 records, for example 100, 200, 300.
          ++count;
          if (count % 100 == 0) {
            clp().logger().writeln(String.valueOf(count));
          }
        }
        
        if (!listOnly) {
          //
          // Do the updates and/or deletes
          //
          BinnedDb infosDb = db.infosDb();
          // Records are removed through infosDb.remove after the scan, not while iterating the
          // values view.
          for (PicInfo info : infosToDel) {
            infosDb.remove(info, false);
            msg = "Deleted PicInfo: " + info.picPathname();
            report.addLine(msg);
          }
          // The database is saved only when at least one dimension was updated or one record was
          // deleted.
          if ((updated + infosToDel.size()) > 0) {
            db.save();
          }
            
          msg = "Updated " + updated + " ImageFileInfos";
          report.addLine(msg);
            
          msg = "Deleted " + infosToDel.size() + " PicInfos";
          report.addLine(msg);
        } else {
          msg = "Would update " + updated + " ImageFileInfos";
          report.addLine(msg);
            
          msg = "Would delete " + infosToDel.size() + " PicInfos";
          report.addLine(msg);
        }
            
        //
        // Write the Report
        //
        report.writeTo(clp().logger());
        report.writeTo(BpmClp.reportLogger(this, report));
            
        MAppMsg appMsg = BpmMsgs.get("saved");
        clp().logger().writeln(appMsg.format(report.title()));
      }
    }
  }
}
