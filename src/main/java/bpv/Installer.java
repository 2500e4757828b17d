/*
 * Entry point for the installer. main sets up the base installer with the program name, the
 * abbreviation and a list of files installed once, then shows its window and runs process with the
 * version string. writeInstallFile records the install directory and update date in a registration
 * file under a fixed directory name.
 */
package bpv;

import java.util.Date;

import minstall.Installation;

import utilt.Utility;

class Installer extends minstall.Installer {
   static final String PROGNAME = "Ridgeview Photo Viewer Installer";
   public static final String VERSION = "15-Jan-2026";
   static final String PROGABBREV = "bpv";
   static final String REGISTERDIRNAME = ".bpv";
   static final String REGISTERFILENAME = "a52gg8lpk.ins";
   
   public static void main(String[] args) {
      Installer installer = null;
      
      installer = new Installer();
      String[] installOnce = { "pref.ini" };
      installer.setup(PROGNAME, PROGABBREV, installOnce);
      installer.setTitle(PROGNAME);
      installer.setVisible(true);
      boolean success = installer.process(VERSION);
      // The run hint is logged only when process reports success.
      if(success) installer.logger().writeln("To run BPV, double-click on file bpv.jar");
   }
   
   
   @Override
   public boolean writeInstallFile(Date latestVer) {
      // read reports whether a registration record already exists. A new record is written only
      // when it is absent. The method returns true if a record existed or was written, and false
      // if writing failed; in that case the error is printed to standard output.
      boolean exists = Installation.read(REGISTERDIRNAME, REGISTERFILENAME);
      if(!exists) {
         try {
            Installation install = Installation.singleton();
            // user.dir is the JVM's working directory, so the installation is recorded wherever
            // the installer was launched.
            String curDir = System.getProperty("user.dir");
            install.setDir(curDir);
            install.setUpdated(latestVer);

            install.write(REGISTERDIRNAME, REGISTERFILENAME);
            exists = true;
         }
         catch(Exception xcp) {
            System.out.println(Utility.xcpMsg(xcp));
         }
      }
      
      return(exists);
   }
}
