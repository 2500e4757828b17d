/*
 * Starts the photo manager and shuts it down. main builds the singleton frame, reads or creates
 * the installation record and refuses to run if the active marker file shows another instance. It
 * then attaches the file logger, parses arguments and calls startup: command parser, splash,
 * database (doDb), preferences, album fields (setup), then the GUI (startGui). The iDbExists and
 * iDidInstall flags that doDb sets later steer startGui and the shutdown hook. Closing the window
 * ends in System.exit, which runs the hook: it saves the installation record, cleans up, shuts the
 * database down, backs up the registration file and deletes the marker file.
 */
package garlelia.gui;

import clp.Clp;

import cmdproc.BpmClp;

import files.FileInfo;
import files.Filesystem;

import help.HelpTree;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.LinkedList;

import misc.SampleAlbum;

import mlib.MAppMsg;
import mlib.MLogger;

import garlelia.albumgui.AlbumFiller;
import garlelia.albumgui.AlbumPanel;
import garlelia.albumgui.PictureAdder;
import garlelia.albumgui.PicturePanel;
import garlelia.albumsgui.AlbumPopupObject;
import garlelia.albumsgui.AlbumsPanel;
import garlelia.albumsgui.CategorySelectionBox;
import garlelia.albumsgui.DbInfoLabel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgInstallation;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.db.StructureUpdates;

import swing.DatePanel;
import swing.EntryField;
import swing.SplashScreen;
import swing.StatusBox;
import swing.VersionedProgram;

import utilt.Utility;

/**
 * Main program.
 *
 */
public class Main extends VersionedProgram {
   /**
    * Get singleton instance.
    */
   public static Main singleton() {
      return Singleton;
   }

   private static Main  Singleton   = null;
   /**
    * Application help tree.
    */
   public static HelpTree TheHelpTree = null;

   private Clp           iClp;
   /**
    * Set by doDb once a database is found or created. The shutdown hook only runs the full
    * save-and-shutdown path when it is true.
    */
   private boolean       iDbExists  = false;
   /**
    * True only when this run created the database; startGui then shows the sample album instead of
    * checking for a newer version.
    */
   private boolean       iDidInstall = false;
   public static final String PROGNAME          = "Ridgeview Photo Manager";
   public static final String ALBUMFIELDSFILE   = "album-fields.txt"; // name of fields file
   private static final String VERSION          = "14-Jan-2026";      // version string
   private static final String WEBSITEURL       = "http://www.ridgeview-software.example/bpm/";
   private static final String PROGTITLE        = PROGNAME + " version " + VERSION;
   private static final String EXTERNDBARG      = "extdb";
   /**
    * Marker file in the installation directory. It exists while an instance runs and is deleted in
    * the hook's finally block.
    */
   private static final String ACTIVEFILE       = "active";
   private static SplashScreen Splash           = null;

   /**
    * Shutdown handler.
    */
   private class Shutdown extends Thread {
      @Override
      public void run() {
         try {
            ProgInstallation install = ProgInstallation.singleton();
            // If startup never opened the database, the installation record is deleted only when
            // no database exists yet; otherwise it is saved.
            if (!iDbExists) {
               FileInfo.Local bpmDir = new FileInfo.Local(new Filesystem.Local(install.dir(), true), "");
               if (Database.exists(bpmDir)) {
                  install.write();
               } else {
                  ProgInstallation.singleton().delete();
               }
            } else {
               install.incCounter();
               install.write();
               // Runs after the usage counter is saved and before the database is shut down.
               cleanup();
               Database.singleton().shutdown();
               backupInstallFile(install);
            }
         } catch (Exception xcp) { // don't let exceptions stop the progress of shutdown!
            MAppMsg msg = BpmMsgs.get("shutdown-error");
            logger().writeln(msg.format(Utility.xcpMsg(xcp)));
         } finally {
            // Runs even when the save steps above failed. The null check leaves the log open and
            // the marker in place if no installation record was ever set up.
            ProgInstallation install = ProgInstallation.singleton();
            if (install != null) {
               logger().close();
               // Joins the directory string straight onto the file name, as checkRunning does, so
               // both name the same marker file.
               File active = new File(install.dir() + ACTIVEFILE);
               active.delete();
            }
         }
      }
   }

   /**
    * Window event handler.
    */
   private class WindowHandler extends WindowAdapter {
      @Override
      public void windowClosing(WindowEvent event) {
         // Stops the background album and picture loaders before exit, so they are not still
         // adding pictures while the shutdown hook tears things down.
         AlbumFiller.halt();
         PictureAdder.halt();
         // The wait cursor stays up while System.exit runs the shutdown hook.
         Main.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         System.exit(0);
      }

      @Override
      public void windowOpened(WindowEvent event) {
         // Waits until the window is open, because the album panel sizes itself from the realized
         // window.
         AlbumPanel.singleton().setupSizes();
         Singleton.requestFocus();
      }
   }

   /**
    * Main method.
    */
   public static void main(String[] args) {
      // The singleton is created first because the constructor registers the shutdown hook, and
      // the steps below log through this instance.
      Singleton = new Main();
      try {
         ProgInstallation install = ProgInstallation.read();
         // On a first run no record exists yet, so one is created and written at once before the
         // marker check uses its directory.
         if (install == null) {
            ProgInstallation.create();
            install = ProgInstallation.singleton();
            install.write();
         }
         // Runs before the logger is attached, so a second instance quits without writing to the
         // running instance's log.
         checkRunning(install);
         Singleton.setLogger(install.fileLogger());
         MAppMsg msg = BpmMsgs.get("startup");
         Singleton.logger().writeln(msg.format(install.toString()), msg.isError());
         // If the arguments are invalid, startup is skipped and iDbExists stays false. On exit the
         // hook then only saves or deletes the installation record.
         boolean valid = Singleton.parseArgs(args);
         if (valid) {
            Singleton.startup();
         } else {
            msg = BpmMsgs.get("startup");
            Singleton.logger().writeln(msg.format("invalid startup arguments"), msg.isError());
         }
      } catch (Exception xcp) {
         MAppMsg msg = BpmMsgs.get("startup");
         Singleton.logger().writeln(msg.format(Utility.xcpMsg(xcp)), msg.isError());
         // The splash exists only if startup got far enough to show it. It must be disposed here
         // because startGui never reached its own dispose.
         if (Splash != null) {
            Splash.dispose();
         }
      }
   }

   /**
    * Show an album.
    */
   public void showAlbum(Query query) {
      // Stops the current loader before clearing the panel, so pictures from the previous album
      // cannot land in the new one. A fresh loader then fills the panel for the query.
      AlbumFiller.halt();
      AlbumPanel panel = AlbumPanel.singleton();
      panel.clear();
      panel.addAlbumSelection(query.name());
      AlbumFiller.startNew(query);
   }

   /**
    * Get command line parser.
    */
   public Clp clp() {
      return iClp;
   }

   /**
    * Constructor.
    */
   private Main() {
      super(PROGTITLE);
      setTitle(PROGNAME);
      addWindowListener(new WindowHandler());
      setExtendedState(Frame.MAXIMIZED_BOTH);
      try {
         // Registers the extdb option with two values. doDb reads value 0 as the database
         // directory and value 1 as the pictures directory.
         progArgs().addArg(EXTERNDBARG, "External database to use", null, false, 2, 2);
      } catch (Exception xcp) {
      }
      setIconImage(iconMgr().icon("bpm").getImage());
      // The hook runs on every exit, including System.exit from the window handler, but not on
      // checkRunning's halt.
      Runtime.getRuntime().addShutdownHook(new Shutdown());
   }

   /**
    * Startup image browser.
    */
   private void startup() throws Exception {
      // The command parser writes to its own log file, separate from the program log. cleanup uses
      // the same parser at shutdown.
      iClp = new BpmClp(new BpmClp.State(), false);
      iClp.setLogger(new MLogger.File("clplog.txt", false));
      URL url = Main.class.getResource("splash.gif");
      Splash = new SplashScreen(url);
      Splash.splash();
      // The database step comes before reading preferences, because a fresh install writes default
      // preferences inside doDb.
      doDb();
      ProgInstallation install = ProgInstallation.singleton();
      ProgPreferences pref = ProgPreferences.read(install);
      setup(pref, install);
      startGui(pref);
   }

   /**
    * Start up graphical part.
    */
   private void startGui(final ProgPreferences pref) throws Exception {
      // Sets the entry highlight colour to the entry background colour, so entry fields show no
      // separate highlight colour.
      pref.setEntryHilightColor(pref.entryBackColor()); // tweakage
      setupGui(pref);
      // help.dat is resolved relative to the working directory, not the installation directory.
      TheHelpTree = HelpTree.readZip(new File("help.dat"));
      StatusBox.singleton().setLogger(logger());
      DatePanel.putBackColorAll(pref.dialogColor());
      EntryField.putBackColorAll(pref.dialogColor());
      MainPanel panel = MainPanel.singleton();
      getContentPane().add(panel, BorderLayout.CENTER);
      setIconImage(iconMgr().icon("bpm").getImage());
      AlbumsPanel.singleton().setup();
      AlbumPopupObject.setup();
      String javaVer = System.getProperty("java.version");
      StatusBox.singleton().queueShowMsg("Java version " + javaVer, false);
      StatusBox.singleton().queueShowMsg(PROGTITLE, false);
      // The splash is removed just before the frame is made visible, after all panels are built
      // and added.
      Splash.dispose();
      setVisible(true);
      PicturePanel.singleton().requestFocus();
      DbInfoLabel.singleton().show();
      CategorySelectionBox.singleton().setBackground(pref.headerBackColor());
      CategorySelectionBox.singleton().setFont(pref.menuFont());
      // Adds "*" as an item and selects it, so the category box starts on that entry.
      CategorySelectionBox.singleton().addItem("*");
      CategorySelectionBox.singleton().setSelectedItem("*");
      // A fresh install opens the sample album it just created. The online version check happens
      // only on later runs.
      if (iDidInstall) {
         Query sample = Database.singleton().query("Sample Album", true);
         singleton().showAlbum(sample);
      } else {
         checkVersion();
      }
   }

   /**
    * Setup database.
    */
   private void doDb() throws Exception {
      // set up default db directory
      Filesystem.Local fs = new Filesystem.Local(ProgInstallation.singleton().dir(), true);
      FileInfo.Local bpmDir = new FileInfo.Local(fs, "");
      Database.Parms parms = new Database.Parms(bpmDir, null);
      // Whether a database already exists in the installation directory decides between opening it
      // and doing a full install.
      iDbExists = Database.exists(bpmDir);
      if (iDbExists) {
         // using external database?
         if (Singleton.progArgs().argSupplied(EXTERNDBARG)) {
            // yes: make database info object for external db object
            String path = progArgs().argValue(EXTERNDBARG, 0);
            fs = new Filesystem.Local(path, true);
            FileInfo.Local extDir = new FileInfo.Local(fs, "");
            // picture directory
            path = progArgs().argValue(EXTERNDBARG, 1);
            // Only the pictures path has backslashes turned into forward slashes; the database
            // path is used as given.
            path = path.replace('\\', '/');
            fs = new Filesystem.Local(path, true);
            FileInfo.Local picsDir = new FileInfo.Local(fs, "");
            parms = new Database.Parms(extDir, picsDir);
            MAppMsg msg = BpmMsgs.get("startup");
            logger().writeln(msg.format("Using external " + parms.toString()));
            msg = BpmMsgs.get("extdb");
            StatusBox.singleton().queueShowMsg(msg.format(extDir.path()), false);
         }
         Database.open(parms, true, logger());
         // Copies the category box items into a string list for the database's category check. The
         // cast assumes every item is a String.
         LinkedList<Object> cats = CategorySelectionBox.singleton().items();
         LinkedList<String> strs = new LinkedList<String>();
         for (Object obj : cats) {
            strs.add((String)obj);
         }
         Database.singleton().checkCategories(strs);
      } else { // doing an install
         // Install order: create the database, add the sample album, write default preferences,
         // then open the database as the other branch does.
         iDidInstall = true;
         MAppMsg msg = BpmMsgs.get("startup");
         logger().writeln(msg.format("Doing installation..."));
         Database.create(parms, logger());
         msg = BpmMsgs.get("startup");
         logger().writeln(msg.format("Created database"));
         SampleAlbum.create();
         msg = BpmMsgs.get("startup");
         logger().writeln(msg.format("Create sample album"));
         ProgPreferences.singleton().write(ProgInstallation.singleton(), true);
         Database.open(parms, true, logger());
         // Setting the flag here lets the shutdown hook treat the new install like a normal run.
         iDbExists = true;
      }
   }

   /**
    * Set up.
    */
   private void setup(ProgPreferences pref, ProgInstallation install) throws Exception {
      // read photo fields to display
      String dirPath = install.dir();
      LinkedList<String> fieldNames;
      // Reads album-fields.txt from the installation directory, one field name per line.
      fieldNames = Utility.readTextFile(dirPath + File.separator + ALBUMFIELDSFILE);
      for (String name : fieldNames) {
         // Blank lines and lines starting with "//" are skipped. For example, the lines "//
         // fields", "" and "Title" leave only "Title" to check. Names PicInfo does not know
         // (negative position) are logged as errors. The rest are appended to the display fields
         // in file order.
         if (name.length() > 0 && !name.startsWith("//")) {
            int pos = PicInfo.comboFieldPos(name);
            if (pos < 0) {
               logger().writeln("Photo field not found: " + name, true);
            } else {
               pref.dispFields().addLast(name);
            }
         }
      }
      // These structure updates run on every startup, after the database is open.
      StructureUpdates.addFilmFormatField();
      StructureUpdates.changeToWheelPanels();
   }

   /**
    * Clean up.
    */
   private void cleanup() {
      try {
         // Clears the parser's "result" state, then runs a "clean comboboxes" command through it.
         // Any error is logged and not thrown, so the shutdown hook goes on to the database
         // shutdown.
         iClp.state().removeParm("result");
         Clp.DynamicCmd dynamCmd = new Clp.DynamicCmd(clp(), "clean combo boxes");
         dynamCmd.addArg("clean", null, false);
         dynamCmd.addArg("comboboxes", null, false);
         dynamCmd.execute();
      } catch (Exception xcp) {
         logger().writeln("Cleanup error: " + xcp, true);
      }
   }

   /**
    * Check to see if running the latest version.
    */
   private void checkVersion() {
      try {
         boolean avail = newVersionAvail(WEBSITEURL, VERSION);
         if (avail) {
            MAppMsg msg = BpmMsgs.get("update-available");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
         }
      } catch (Exception xcp) {
         MAppMsg msg = BpmMsgs.get("unable-read-version");
         logger().writeln(msg.format(Utility.xcpMsg(xcp)));
      }
   }

   /**
    * Check to see if another instance of the program is running and abort if necessary.
    */
   private static void checkRunning(ProgInstallation install) {
      // check to see if active file exists
      File active = new File(install.dir() + ACTIVEFILE);
      // A leftover marker counts as another running instance, even if an earlier run ended without
      // the hook deleting it. If creating the marker fails, the error is only printed and startup
      // continues.
      if (active.exists()) {
         System.out.println("BPM already running");
         Runtime.getRuntime().halt(1); // no hook: it would delete the running one's record and marker
      } else {
         try {
            active.createNewFile();
         } catch (Exception xcp) {
            System.out.println(xcp);
         }
      }
   }

   /**
    * Backup install registration file to database directory.
    */
   private static void backupInstallFile(ProgInstallation install) {
      try {
         // Copies the registration file from the user's home directory into the installation
         // directory; any failure is silently ignored.
         String fromPath = System.getProperty("user.home") + File.separator +
                           ProgInstallation.REGISTERFILEPATH;
         String toPath = install.dir() + "ief17qtz.ovl";
         Utility.copyFile(fromPath, toPath);
      } catch (Exception xcp) {
      }
   }
}
