/*
 * Keeps one shared installation record, either created from the working directory or loaded from a
 * serialized file under the user's home directory. It can also write that file or remove it.
 * create and read both set the shared instance that singleton returns, so one of them must run
 * before singleton gives a non-null value.
 */
package garlelia.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import minstall.Installation;

/**
 *  Class to hold program installation information.
 */
 
public class ProgInstallation extends Installation
{
    //
    // public functions
    //
    
  public static void main(String [] args)
  {
    // Prints the stored record, or the exception if loading or printing fails.
    try
    {
      read();
      System.out.println(ProgInstallation.singleton().toString());
    }
    catch (Exception xcp)
    { System.out.println(xcp); }
  }

  public static void create()
  {
    // Does nothing when an instance already exists, whether it was made here or loaded by read.
    if (Singleton == null)
    {
      Singleton = new ProgInstallation();
      String curDir = System.getProperty("user.dir");
      Singleton.setDir(curDir);
    }
  }
  
  public static ProgInstallation singleton()
  { return(Singleton); }
    
  /**
   * Any failure, such as a missing or unreadable file, is swallowed and leaves the shared instance
   * as it was, possibly null.
   */
  public static ProgInstallation read()
  {
    boolean exists = false;
    ObjectInputStream in = null;
    try
    {
      String pathName = System.getProperty("user.home") + File.separator + REGISTERFILEPATH;
      in = new ObjectInputStream(new FileInputStream(pathName));
      Singleton = (ProgInstallation) in.readObject();
      in.close();
      exists = true;
    }
    catch ( Exception ex) 
    { }
    
    return(Singleton);
  }
  
  public void write() throws IOException
  {
    ObjectOutputStream out = null;
    String pathName = System.getProperty("user.home") + File.separator + REGISTERDIRNAME;
    File file = new File(pathName);
    // The folder is created first so the file inside it can be opened; mkdir simply returns false
    // when the folder already exists.
    file.mkdir();
    pathName = System.getProperty("user.home") + File.separator + REGISTERFILEPATH;
    out = new ObjectOutputStream(new FileOutputStream(pathName));
    out.writeObject(this);
    out.close();
  }
  
  public void delete()
  {
    String pathName = System.getProperty("user.home") + File.separator + REGISTERFILEPATH;
    File file = new File(pathName);
    file.delete();

    pathName = System.getProperty("user.home") + File.separator + REGISTERDIRNAME;
    File dir = new File(pathName);
    // The folder is removed after its file, because File.delete does not remove a folder that
    // still has entries.
    dir.delete();
  }
  
    //
    // private constructor
    //
    
  private ProgInstallation()
  { }

    //
    // data
    //
   
  private static ProgInstallation Singleton = null;
  
  public static final String REGISTERDIRNAME = ".bpm";
  public static final String REGISTERFILENAME = "ief17qtz.ovl";
  public static final String REGISTERFILEPATH = REGISTERDIRNAME + File.separator + REGISTERFILENAME;

  static final long serialVersionUID = -4344384885531463598L;
}
