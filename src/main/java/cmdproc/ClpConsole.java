/*
 * Console entry point for the command processor. main builds a BpmClp with a fresh state and hands
 * it to the console. If parseArgs accepts the arguments, setup and then process run. Any exception
 * is printed with a "***" prefix.
 */
package cmdproc;

import clp.AbstractClpConsole;
import clp.Clp;

import files.FileInfo;
import files.Filesystem;

import garlelia.db.Database;
import garlelia.db.ProgInstallation;
import garlelia.db.ProgPreferences;

import utilt.Utility;

/**
 * The console mode of command line processing for albums images
 *
 */
public class ClpConsole extends AbstractClpConsole {
   private static final String PROGNAME = "BPM Clp";
   private static final String PROGTITLE = PROGNAME + " version " + BpmClp.VERSION;

   /**
    * On JVM exit, this shuts down the database if one was opened, ignoring any failure.
    */
   private class Shutdown extends Thread {
      public void run() {
         try {
            if (Database.singleton() != null) {
               Database.singleton().shutdown();
            }
         } catch(Exception xcp) {}
      }
   }

   public static void main(String[] args) {
      try {
         Clp bpmClp = new BpmClp(new BpmClp.State(), true);
         ClpConsole console = new ClpConsole(PROGTITLE, bpmClp);
         if (console.parseArgs(args)) {
            console.setup();
            console.process();
         }
      } catch(Exception xcp) {
         System.out.println("*** " + Utility.xcpMsg(xcp));
      }
   }

   /**
    * Opens the Database.
    */
   @Override
   public void setup() throws Exception {
      ProgInstallation install = ProgInstallation.read();
      ProgPreferences.read(install);
      Filesystem.Local fs = new Filesystem.Local(ProgInstallation.singleton().dir(), true);
      FileInfo.Local bpmDir = new FileInfo.Local(fs, "");

      Database.Parms parms = new Database.Parms(bpmDir, null);
      Database.open(parms, true, this.clp().logger());
      // The hook is added only after the database has opened successfully.
      Runtime.getRuntime().addShutdownHook(new Shutdown());
   }

   protected ClpConsole(String progName, Clp clp) throws Exception {
      super(progName,clp);
   }
}
