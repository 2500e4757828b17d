/*
 * Keeps websites in memory keyed by album name and stores each one as a serialized object in a
 * site.dat file, inside a subfolder named by its album number. Either create or open must run
 * first to set the root folder, and open rebuilds the map by scanning the subfolders. The lookup
 * and update methods are synchronized on the instance and write their changes through to disk.
 */
package garlelia.db;

import files.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeMap;

import mlib.MAppMsg;

import garlelia.gui.BpmMsgs;
import garlelia.website.WebImg;

import utilt.Utility;

public class WebDb {

   /**
    * Null until create or open sets it, so path and every disk method depend on one of them having
    * run.
    */
   private File iDir = null;
   /**
    * Sorted by album name, so websites and write iterate in name order, while the folders on disk
    * are named by album number.
    */
   private TreeMap<String, Website> iSites = new TreeMap<String, Website>();
   private static final String SITEFILENAME = "site";

   public void create(final FileInfo dir) throws Exception {
      if (! dir.isDir()) {
         Utility.throwError("Not a folder: " + dir.path());
      }
      else if (! dir.exists()) {
         Utility.throwError("Folder not found: " + dir.path());
      }
      else {
         iDir = new File(dir.path());
         iDir.mkdir();
      }
   }

   public void open(final FileInfo dir) throws Exception {
      if (! dir.isDir()) {
         Utility.throwError("Not a folder: " + dir.path());
      }
      else if (! dir.exists()) {
         Utility.throwError("Folder not found: " + dir.path());
      }
      else {
         iDir = new File(dir.path());
         try {
            // Only entries that contain a site.dat are loaded, and plain files are skipped. When
            // two sites share an album name, the last one read wins. Any failure, including a
            // failed cast, is rethrown as one read error.
            File[] dirs = iDir.listFiles();
            for (int i = 0; i < dirs.length; i++) {
               File siteFile = new File(dirs[i].getAbsolutePath()
                  + '/' + SITEFILENAME + ".dat");
               if (siteFile.exists()) {
                  ObjectInputStream in =
                     new ObjectInputStream(new FileInputStream(siteFile));
                  Website asite = (Website)in.readObject();
                  in.close();
                  String name = asite.def().albumName();
                  iSites.put(name, asite);
               }
            }
         }
         catch (Exception xcp) {
            MAppMsg msg = BpmMsgs.get("unable_read_website");
            Utility.throwError(msg.format(Utility.xcpMsg(xcp)));
         }
      }
   }

   public String path() {
      return iDir.getAbsolutePath();
   }

   /**
    * The file is written before the map changes, so a failed write leaves the map as it was. If
    * the album name changed without going through rename, the old key still points to this site.
    */
   public synchronized void put(Website site) throws Exception {
      int albumNum = site.def().albumNum();
      File siteDir = new File(iDir.getAbsolutePath() + '/' + albumNum);
      siteDir.mkdir();
      File siteFile = new File(siteDir.getAbsolutePath()
         + '/' + SITEFILENAME + ".dat");
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(siteFile));
      out.writeObject(site);
      out.close();

      iSites.put(site.def().albumName(), site);
   }

   public synchronized Website find(final String albumName) {
      return iSites.get(albumName);
   }

   /**
    * Empties the site's contents and rewrites its file; an unknown name does nothing.
    */
   public synchronized void clear(final String albumName) throws Exception {
      Website site = find(albumName);
      if (site != null) {
         site.clear();
         put(site);
      }
   }

   /**
    * Returns true only when the album was found; in that case its whole folder is deleted and its
    * map entry is dropped.
    */
   public synchronized boolean delete(final String albumName) throws Exception {
      Website site = find(albumName);
      if (site != null) {
         site.clear();
         int albumNum = site.def().albumNum();
         File siteDir = new File(iDir.getAbsolutePath() + '/' + albumNum);
         Utility.deleteDir(siteDir.getAbsolutePath());
         iSites.remove(albumName);
      }
      if (site != null) {
         return true;
      }
      return false;
   }

   /**
    * The folder stays the same because it is named by album number; only the stored object and the
    * map key change. A site already held under the new name is replaced in the map.
    */
   public synchronized boolean rename(final String curAlbumName, final String newAlbumName)
      throws Exception {
      Website site = find(curAlbumName);
      if (site != null) {
         site.def().setAlbumName(newAlbumName);
         File siteDir = new File(iDir.getAbsolutePath() + '/' + site.def().albumNum());
         File siteFile = new File(siteDir.getAbsolutePath()
            + '/' + SITEFILENAME + ".dat");
         ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(siteFile));
         out.writeObject(site);
         out.close();

         iSites.remove(curAlbumName);
         iSites.put(site.def().albumName(), site);
      }
      if (site != null) {
         return true;
      }
      return false;
   }

   /**
    * Deletes the files one level inside each entry of the root folder, then the entry itself, and
    * empties the map; the root folder remains.
    */
   public synchronized void clear() throws Exception {
      File[] dirs = iDir.listFiles();
      for (int i = 0; i < dirs.length; i++) {
         File[] files = dirs[i].listFiles();
         if (files != null) {
            for (File file : files) {
               file.delete();
            }
         }
         dirs[i].delete();
      }
      iSites.clear();
   }

   /**
    * Rewrites every site file from memory through put.
    */
   public synchronized void write() throws Exception {
      for (Website site : iSites.values()) {
         put(site);
      }
   }

   public synchronized Collection<WebImg> webImgs() throws Exception {
      LinkedList<WebImg> imgs = new LinkedList<WebImg>();
      for (Website site : iSites.values()) {
         imgs.addAll(site.webImgs());
      }
      return imgs;
   }

   /**
    * Returns the TreeMap's live values view rather than a copy, so it reflects later puts and
    * removals.
    */
   public synchronized Collection<Website> websites() throws Exception {
      return iSites.values();
   }
}
