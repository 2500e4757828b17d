/*
 * Builds a serialized album group from the command line. main opens the picture database named by
 * the first argument, then build parses the XML group file named by the second, gives each album a
 * query from the database and website records, and writes the group into the website database
 * folder. verify has to run before writeGroupFile, because it attaches to each ViewerAlbum the
 * cloned query whose description is enciphered with a key taken from the group's serialized
 * creation date. build and its helpers use Database.singleton(), which main prepares by calling
 * Database.open first.
 */
package bpv;

import files.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import mlib.MEncrypter;
import mlib.MLogger;
import mlib.MLogging;
import mlib.MString;

import garlelia.db.Database;
import garlelia.db.ProgInstallation;
import garlelia.db.Query;
import garlelia.db.Website;

import utilt.Utility;

/**
 * Creates an AlbumGroup object and serializes it into a file.
 */
public class AlbumGroupBuilder {
  /**
   * Separator token between web site title and web album list.
   */
  public static final String SUBTITLEDELIM = ", ";
  
  /**
   * File extension of the serialized AlbumGroup file.
   */
  public static final String GROUPFILEEXT = ".grp";
  
  
  public static void main(String[] args) {
    try {
      MLogging logger = new MLogger.System();
      ProgInstallation.read();
      // The first argument is the database file and the second is the XML group file; if either is
      // missing, the resulting exception is caught below.
      File file = new File(args[0]);
      Database.Parms parms = new Database.Parms(new FileInfo.Local(file), null);
      Database.open(parms, true, logger);
      File xmlFile = new File(args[1]);
      AlbumGroup group = build(xmlFile, logger);
      logger.writeln(group.toString());
    }
    catch (Exception xcp) {
      // Any failure, whether missing arguments, XML errors or database lookups, is printed to
      // standard output and main returns without rethrowing.
      System.out.println(xcp);
    }
  }
  
  /**
   * Look up website information from the local web site database and
   * fill information. Website folders are also encrypted.
   */
  private static void verify(AlbumGroup group, MLogging logger) 
  throws Exception {
    // The encryption key is derived from the group creation date.
    MEncrypter encrypter = new MEncrypter(group.date() + 1001);
    // Sums the image counts of the matched websites for the summary line at the end.
    int numImgs = 0;
    LinkedList<AlbumGroup.ViewerAlbum> vAlbums = group.albums();
    
    for (AlbumGroup.ViewerAlbum vAlbum : vAlbums) {
      String albumName = vAlbum.name().trim();
      Query query = Database.singleton().query(albumName, true);
      
      if (query == null) {
        Utility.throwError("Album not found: " + albumName);
        continue;
      }
      
      Website site = Database.singleton().webDb().find(albumName);
      
      if (site == null) {
        Utility.throwError("Website not found: " + albumName);
        continue;
      }
      
      vAlbum.setAnnot(site.def().annot());
      
      if (site.def().ftpDir().length() <= 0 ) {
        Utility.throwError("No FTP folder: " + site.def().title());
      }
      
      numImgs += site.numImgs();
      // Working on a clone keeps setOrdering and setDesc from altering the query object held by
      // the database.
      Query clone = (Query) query.clone();
      clone.setOrdering(site.def().imageOrder());
      String dateStr = Utility.DMY.format(site.lastBuild());
      MString title = new MString(site.def().title());
      // The plain description is ftpDir#title#date, which Album's constructor splits on '#' after
      // deciphering: the first token becomes the server folder, the second the title, and a
      // trailing " Photos" is dropped, so "pics/rome#Rome Photos#dateStr" yields folder
      // "pics/rome" and title "Rome".
      MString folder = new MString(site.def().ftpDir() + '#' + title + 
        '#' + dateStr);
      // Logged before ciphering, so the log shows the readable folder and title.
      logger.writeln("Build viewer album: " + folder.toString());
      folder.cipher(encrypter);
      String desc = folder.toString();
      clone.setDesc(desc);
      vAlbum.setQuery(clone);
    }
    
    logger.writeln(vAlbums.size() + " albums and " + numImgs + " photos");
  }
  
  
  private static void writeGroupFile(AlbumGroup group, MLogging logger)
  throws Exception {
    // A group named "family" is written as family.grp in the website database folder.
    String fileName = group.name() + GROUPFILEEXT;
    String groupPath = Database.singleton().webDb().path() + 
      File.separatorChar + fileName;
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(groupPath));
    out.writeObject(group);
    out.close();
    logger.writeln("Wrote AlbumGroup file: " + groupPath, false);
  }
  
  /**
   * The returned group already carries the queries set by verify, matching what was written to the
   * file.
   */
  public static AlbumGroup build(File xml, MLogging logger) throws Exception {
    AlbumGroup group = AlbumGroup.parse(xml);
    logger.writeln("Parsed AlbumGroup: " + group.name(), false);
    verify(group, logger);
    writeGroupFile(group, logger);
    return group;
  }
  
  /**
   * Only static members are used, so no instance is created.
   */
  private AlbumGroupBuilder() {}
  
} // AlbumGroupBuilder
