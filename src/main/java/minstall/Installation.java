/*
 * Keeps one shared installation record in the public static Singleton: install directory, creation
 * and update dates, a demo flag, a counter and a list of update strings. It saves and loads that
 * record with Java serialization in a file under the user's home directory. read replaces
 * Singleton with the loaded object and remembers the directory and file names in transient fields,
 * and write then accepts only those same names for a loaded record. The directory is stored only
 * in encoded form: setDir encodes it, dir decodes it, and fileLogger builds its log path from
 * dir().
 */
package minstall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

import mlib.MLogger;
import mlib.MLogging;
import mlib.MString;

import utilt.Utility;

//**************************************************************************************

public class Installation implements Serializable {
//Maintains information about the local installation of the program

//Interface

  public static Installation singleton() {return Singleton;}

  /**
   * Prints the record; if read fails, Singleton keeps its current value, so the default record
   * created at class load is printed instead.
   */
  public static void main(String[] pArgs)
  {
    try {
      read(".bpv","a52gg8lpk.ins");
      Installation install = Singleton;
      System.out.println(install.toString());
    }
    catch(Exception xcp) {System.out.println(xcp);}
  }

  public static boolean read(String pRegisterDirName, String pRegisterFileName)
  {
    boolean result = false;

    ObjectInputStream in = null;
    try {
      String pathName = System.getProperty("user.home") + File.separator + pRegisterDirName + File.separator + pRegisterFileName;
      in = new ObjectInputStream(new FileInputStream(pathName));
      // Deserialization does not run the Installation constructor, so Singleton must be reassigned
      // here; any failure, such as a missing file or a wrong class, is swallowed and leaves both
      // Singleton and the false result unchanged.
      Installation.Singleton = (Installation)in.readObject();
      // Transient fields come back null, so the names are set after loading; write compares
      // against them.
      Installation.Singleton.iRegisterDirName = pRegisterDirName;
      Installation.Singleton.iRegisterFileName = pRegisterFileName;
      result = true;
    }
    catch(Exception xcp) {}
    finally {
      try {if (in != null) in.close();} catch(Exception xcp) {}
    }

    return result;
  }

  public String dir() {
    MString work = (MString)iDir.clone();
    // Decodes a clone of iDir with the same OFFSET that setDir encodes with.
    return work.decode(Installation.OFFSET).toString();
  }

  public void setDir(String pUserInstallDir) {
    // A trailing separator lets callers append a file name, e.g. "/opt/app" becomes "/opt/app/"
    // and fileLogger then logs to "/opt/app/log.txt".
    if (!pUserInstallDir.endsWith(File.separator))
      pUserInstallDir += File.separatorChar;
    MString work = new MString(pUserInstallDir);
    iDir = work.encode(Installation.OFFSET);
  }

  public Date date() {
    return iDate;
  }

  public Date updated() {
    // When no update date is stored, the first call sets it to now, and later calls return that
    // same date until setUpdated changes it.
    if (iUpdated == null) iUpdated = new Date();
    return iUpdated;
  }

  public void setUpdated(Date pDate) {iUpdated = pDate;}

  public LinkedList<String> updates() {return iUpdates;}

  public int counter() {return iCounter;}

  public void incCounter() {iCounter++;}

  public boolean isDemo() {return iDemo;}

  public void setDemo(boolean pDemo) {iDemo = pDemo;}

  public MLogging fileLogger() throws Exception {
    String logFileName = this.dir() + LOGFILENAME;
    MLogging logger = new MLogger.File(logFileName,false);
    logger.setIncludeTime(true);
    return logger;
  }

  public void write(String pRegisterDirName, String pRegisterFileName) throws IOException {
    boolean write = true;
    // Only a record loaded by read has register names, and it may be written back only to that
    // same directory and file; a new record may be written anywhere.
    if (iRegisterDirName != null) {
      write = pRegisterDirName.equals(Installation.Singleton.iRegisterDirName) 
              && pRegisterFileName.equals(Installation.Singleton.iRegisterFileName);
    }
    if (!write) throw new IOException("Installation file can be written to only one file location");

    String pathName = System.getProperty("user.home") + File.separator + pRegisterDirName;
    File file = new File(pathName);
    // mkdir creates just the last directory level and its result is ignored; if the directory
    // still does not exist, opening the stream throws.
    file.mkdir();
    pathName += File.separator + pRegisterFileName;
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(pathName));
    out.writeObject(this);
    out.close();
  }

  public String toString() {
    // Produces e.g. "Installation: <date>,<dir>,false,3,upd1,upd2", with the date formatted by
    // Utility.DMY and the directory part left out while none is set.
    String str = "Installation: " + Utility.DMY.format(iDate);
    if (iDir != null && this.dir() != null) str += DELIM + this.dir();
    str += DELIM + iDemo + DELIM + iCounter;
    if (iUpdates != null) {
      for (String update:iUpdates) str += DELIM + update;
    }
    return str;
  }

//Implementation

  private Date iDate = new Date();
  private Date iUpdated = null;
  private MString iDir = null;
  private boolean iDemo = false;
  private int iCounter = 0;
  private LinkedList<String> iUpdates = new LinkedList<String>();

  /**
   * Not stored in the file; read sets them on each load.
   */
  private transient String iRegisterDirName = null;
  private transient String iRegisterFileName = null;

  /**
   * Passed to both MString.encode in setDir and MString.decode in dir.
   */
  private static final int OFFSET = 9;
  protected static final String DELIM = ",";

  /**
   * Fixed so that files written earlier still deserialize after the class is recompiled with
   * compatible changes.
   */
  static final long serialVersionUID = 8412434244678079177L;
  public static final String LOGFILENAME = "log.txt";

  /**
   * Each new instance becomes the shared Singleton.
   */
  protected Installation() {Installation.Singleton = this;}

  private void readObject(ObjectInputStream pIn) throws IOException,ClassNotFoundException {
    pIn.defaultReadObject();
    // Field initializers do not run during deserialization, so a list absent from the stream stays
    // null; an empty list keeps updates() and toString from ever getting null.
    if (iUpdates == null) iUpdates = new LinkedList<String>();
  }

  /**
   * Created at class load, so singleton() returns a default record before any read.
   */
  public static Installation Singleton = new Installation();

}
