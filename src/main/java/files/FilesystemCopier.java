/*
 * Mirrors files from one Filesystem to another, or only reports differences when the destination
 * is not writable. copy maps both trees with the same exclude patterns and hands the two maps to
 * transfer. transfer first creates every source directory on the destination, then walks the
 * source files in map order. Missing files are staged through a shared temp file and put; existing
 * files are recopied when their timestamps differ by more than THRESHOLDSEC or dates are ignored.
 * Each written file gets the source timestamp, so a rerun sees it as current.
 */
package files;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mlib.MLogging;
import mlib.MWildcard;

public class FilesystemCopier {

   private Filesystem iFromFs = null;
   private Filesystem iToFs = null;
   private MLogging iLogger = null;
   /**
    * Timestamp differences of up to this many seconds count as equal, so 30 s of clock skew
    * between filesystems triggers no copy.
    */
   private final static int THRESHOLDSEC = 30;
   /**
    * Shared staging file in the system temp directory; every copy that needs staging writes
    * through it. If building it throws, it stays null.
    */
   private static FileInfo.Local TMPPATH = null;  static {
      try {
         Filesystem.Local fs = new Filesystem.Local(System.getProperty("java.io.tmpdir"), true);
         TMPPATH = new FileInfo.Local(fs, "sync.dat");
      } catch (Exception e) {
      }
   };
   private final static long MILLISEC = 1000;

   public FilesystemCopier(Filesystem fromFs, Filesystem toFs, MLogging logger) {
      iFromFs = fromFs;
      iToFs = toFs;
      iLogger = logger;
   }

   /**
    * holdCount reaches both filesystems before any transfer starts. The final log line reports how
    * many files were actually written, which is zero in compare mode.
    */
   public void copy(LinkedList<MWildcard> excludes, boolean ignoreDates, int holdCount) throws Exception {
      String type = "Syncing ";
      if (!iToFs.isWriteTo())
         type = "Comparing ";
      String msg = type + iFromFs + " to " + iToFs;

      iLogger.writeln(msg, false);
      iLogger.write("Mapping " + iFromFs.toString() + "...", false);
      TreeMap<String, FileInfo> fromMap = iFromFs.filesMap(excludes);
      iLogger.writeln("Found " + iFromFs.numFiles() + " files", false);
      iLogger.write("Mapping " + iToFs.toString() + "...", false);
      TreeMap<String, FileInfo> toMap = iToFs.filesMap(excludes);
      iLogger.writeln("Found " + iToFs.numFiles() + " files", false);

      int count = transfer(fromMap, toMap, ignoreDates, holdCount);
      iLogger.writeln("Copied " + count + " files", false);
   }

   /**
    * Returns the number of files created or updated. count starts at 1 so each "OK" log line shows
    * the running number of the file just written, hence the minus one on return.
    */
   private int transfer(TreeMap<String, FileInfo> fromMap, TreeMap<String, FileInfo> toMap, boolean ignoreDates, int holdCount) throws Exception {
      iFromFs.setHoldCount(holdCount);
      iToFs.setHoldCount(holdCount);
      boolean update;
      // Directories are made before any file is put, so later puts land in folders that exist.
      if (iToFs.isWriteTo()) {
         createDirs(fromMap);
      }

      int count = 1;
      Set<Map.Entry<String, FileInfo>> mappings = fromMap.entrySet();
      for (Map.Entry<String, FileInfo> entry : mappings) {
         FileInfo fromInfo = entry.getValue();
         if (!fromInfo.isDir()) {
            FileInfo toInfo = toMap.get(entry.getKey());
            if (toInfo == null) {
               if (iToFs.isWriteTo()) {
                  // The destination path is the destination root joined with the file's path
                  // relative to its own filesystem.
                  String toPath = iToFs.rootDir().path() + fromInfo.fileSysPath();
                  iLogger.write("   Creating " + toPath + "...", false);
                  // The source is fetched into TMPPATH first and uploaded from there, whatever
                  // kind of filesystem the source is.
                  iFromFs.get(fromInfo, TMPPATH);
                  iToFs.put(TMPPATH, toPath);
                  String msg = "OK, " + count;
                  iLogger.writeln(msg, false);
                  toInfo = new FileInfo.Local(iToFs, new File(toPath));
                  toInfo.setTimestamp(fromInfo.timestamp());
                  count++;
               } else {
                  String toCreate = fromInfo.path();
                  // Only builds the message: the source root prefix in the full path is swapped
                  // for the destination root.
                  toCreate = toCreate.replace(iFromFs.rootDir().path(), iToFs.rootDir().path());
                  iLogger.writeln("   Would create " + toCreate, false);
               }
            } else {
               // Timestamps are in milliseconds. For example, files 95000 ms apart give diffSec
               // 95, shown as "(1 min)", and 95 > 30 marks the file for update.
               long diffSec = Math.abs(fromInfo.timestamp() - toInfo.timestamp()) / MILLISEC;
               String diffStr =  " (" + (diffSec / 60) + " min) ";
               // With ignoreDates every existing file is rewritten on a writable target. A compare
               // run logs "Would update" only when the dates really differ by more than the
               // threshold.
               update = ignoreDates | diffSec > THRESHOLDSEC;
               if (update && toInfo.fileSys().isWriteTo()) {
                  iLogger.write("   Updating " + toInfo.path() + diffStr + "...", false);
                  copyFile(fromInfo, toInfo);
                  String msg = "OK, " + count;
                  iLogger.writeln(msg, false);
                  count++;
               } else if (diffSec > THRESHOLDSEC)
                  iLogger.writeln("   Would update " + toInfo.path() + diffStr, false);
            }
         }
      }
      return count - 1;
   }

   /**
    * Local sources are put straight from their FileInfo; other sources are first downloaded into
    * TMPPATH. Either way the destination timestamp is then set to the source's, which keeps the
    * next diff at zero.
    */
   private void copyFile(FileInfo fromInfo, FileInfo toInfo) throws Exception {
      if (!iFromFs.isLocal()) {
         // source is not local: stage it through the temp file
         iFromFs.get(fromInfo, TMPPATH);
         toInfo.fileSys().put(TMPPATH, toInfo);
      } else {
         toInfo.fileSys().put(fromInfo, toInfo);
      }
      toInfo.setTimestamp(fromInfo.timestamp());
   }

   /**
    * Existence is checked through java.io.File on the built path, so folders that already exist
    * are left alone and only missing ones go to mkdir.
    */
   private void createDirs(TreeMap<String, FileInfo> fromMap) throws Exception {
      Collection<FileInfo> values = fromMap.values();
      for (FileInfo fromInfo : values) {
         if (fromInfo.isDir()) {
            String path = iToFs.rootDir().path() + fromInfo.fileSysPath();
            File file = new File(path);
            // may already exist
            if (!file.exists())
               iToFs.mkdir(path);
         }
      }
   }
}
