/*
 * Console program that removes the installed program. When ProgInstallation.read() finds a record,
 * it deletes the recorded install directory and the .bpm folder in the user's home; otherwise it
 * reports that nothing is installed.
 */
package misc;

import java.io.File;

import mlib.MConsoleApp;

import garlelia.db.ProgInstallation;

import utilt.Utility;

//**************************************************************************************

public class Uninstaller extends MConsoleApp {
//Uninstalls BPM

//Interface

  public static void main(String[] pArgs) {
    try {
      Uninstaller program = new Uninstaller();
      // process runs only when parseArgs returns true, and any exception is printed.
      if (program.parseArgs(pArgs)) program.process();
    }
    catch(Exception xcp) {System.out.println(xcp);}
  }

  public Uninstaller() throws Exception {
    super(PROGTITLE);
    this.progArgs().removeAllArgs();
  }

//Implementation

  private static final String PROGNAME = "BPM Uninstaller";
  private static final String VERSION = "24-Feb-2014";
  private static final String PROGTITLE = PROGNAME + " version " + VERSION;

  protected void process() throws Exception {
    super.process();
    ProgInstallation install = ProgInstallation.read();
    // A non-null result from read marks the program as installed; the directory is then taken from
    // the singleton.
    boolean installed = install != null;
    if (installed) {
      install = ProgInstallation.singleton();
      Utility.deleteDir(install.dir());
      String path = System.getProperty("user.home") + File.separator + ".bpm";
      Utility.deleteDir(path);
      System.out.println("Program removed");
    }
    else {
      System.out.println("BPM is not installed");
    }
  }

}
