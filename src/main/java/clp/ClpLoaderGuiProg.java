package clp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.StringTokenizer;

import mlib.MIniProps;
import mlib.MLogger;

import swing.ColorButton;
import swing.ColorPanel;
import swing.EntryField;
import swing.PanelLabel;
import swing.StatusBox;
import swing.SwingProgram;

import utilt.Utility;

public class ClpLoaderGuiProg extends SwingProgram {
   private Clp iClp = null;
   private EntryField jConfigField = new EntryField();
   private ColorButton jRunButton = null;
   private ColorButton jClearButton = null;
   private EntryLogger jEntryLogger = new EntryLogger();
   private RunHandler iRunHandler = new RunHandler();

   public static final String PROGNAME = "ClpLoaderGui";
   public static final String VERSION = "22-Jul-2025";
   private static final String PROGTITLE = PROGNAME + " version " + VERSION;

   public static final String CONFIGARG = "f";

   private static final String SECTION = "config";   // section
   private static final String CLPPROP = "clp";      // [config]clp
   private static final String STATEPROP = "state";  // [config]state
   private static final String ROOTPROP = "root";    // [config]root
   private static final String STARTPROP = "start";  // [config]start

   private class RunHandler implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent event) {
         try {
            jEntryLogger.clear();
            //
            // Read the configuration file
            //
            File file = new File(jConfigField.getText().trim());
            MIniProps props = MIniProps.read(file);
            String prop[] = props.propValue(SECTION, CLPPROP);
            if (prop == null)
               MIniProps.throwNotFound(CLPPROP);
            // Loads the CLP class named in [config]clp. That class must have a public constructor
            // taking a Clp.State and a log-start flag. A placeholder state is passed in and then
            // replaced by the configured one below.
            Class<?> clpClass = Class.forName(prop[0]);
            Class<?>[] parms = { Clp.State.class, boolean.class };
            Constructor<?> con = clpClass.getConstructor(parms);
            iClp = (Clp)con.newInstance(new Clp.State(), false);
            jEntryLogger.setClp(iClp);
            iClp.setLogger(jEntryLogger);
            //
            // Specify a file for logging as well.
            //
            jEntryLogger.setLinked(new MLogger.File("clplog.txt", false));
            prop = props.propValue(SECTION, STATEPROP);
            if (prop == null)
               MIniProps.throwNotFound(STATEPROP);
            Class<?> stateClass = Class.forName(prop[0]);
            con = stateClass.getConstructor();
            Clp.State state = (Clp.State)con.newInstance();
            iClp.setState(state);
            jEntryLogger.writeln("Loaded CLP " + iClp.name(), false);
            //
            // CLP configuration
            //
            prop = props.propValue(SECTION, ROOTPROP);
            if (prop == null)
               MIniProps.throwNotFound(ROOTPROP);
            // Setting the scripts root is required before any start file is run, so the root
            // property must come before [config]start is read.
            iClp.setScriptsRoot(new File(prop[0]));
            jEntryLogger.writeln(iClp.toString(), false);
            //
            // If there's a starting file name specified, hand it off then.
            //
            prop = props.propValue(SECTION, STARTPROP);
            // The start property is optional. Without it the CLP loads but runs nothing.
            if (prop != null)
               iClp.execFile(prop[0]);
            jEntryLogger.requestFocus();
         } catch (Exception xcp) {
            StatusBox.singleton().showMsg(Utility.xcpMsg(xcp), true);
         }
         return;
      }   // actionPerformed()
   }      // class RunHandler

   private class ClearHandler implements ActionListener {
      // Implement ActionListener interface
      @Override
      public void actionPerformed(ActionEvent event) {
         jEntryLogger.clear();
         return;
      }   // actionPerformed()
   }      // class ClearHandler

   private class WindowHandler extends WindowAdapter {
      @Override
      public void windowClosing(WindowEvent event) {
         // Closing the window ends the JVM at once, whatever any CLP is doing.
         System.exit(0);
      }
   }

   //
   // Main entry point
   //
   public static void main(String[] args) {
      try {
         ClpLoaderGuiProg gui = new ClpLoaderGuiProg();
         if (gui.parseArgs(args)) {
            gui.startup();
         }
      } catch (Exception xcp) {
         System.out.println(xcp);
      }
      return;
   }   // main()

   public ClpLoaderGuiProg() throws Exception {
      super(PROGTITLE);
      // The args to this program
      progArgs().addArg(CONFIGARG, "configuration ini file", null, false, 0, 1);
      addWindowListener(new WindowHandler());
      //
      // Construct the top level layout.
      //
      ColorPanel prompts = new ColorPanel();
      prompts.setLayout(new GridLayout(0, 1));
      PanelLabel classLabel = new PanelLabel(" CLP configuration file: ");
      classLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      prompts.add(classLabel);
      ColorPanel values = new ColorPanel();
      values.setLayout(new GridLayout(0, 1));
      values.add(jConfigField);
      ColorPanel top = new ColorPanel();
      top.setLayout(new BorderLayout());
      top.add(StatusBox.singleton(), BorderLayout.CENTER);
      ColorPanel buttons = new ColorPanel();
      buttons.setLayout(new GridLayout(1, 0));
      buttons.add(getRunButton());
      buttons.add(getClearButton());
      top.add(buttons, BorderLayout.EAST);
      ColorPanel entry = new ColorPanel();
      entry.setLayout(new BorderLayout());
      entry.add(top, BorderLayout.NORTH);
      entry.add(prompts, BorderLayout.WEST);
      entry.add(values, BorderLayout.CENTER);
      ColorPanel main = new ColorPanel();
      main.setLayout(new BorderLayout());
      main.add(entry, BorderLayout.NORTH);
      jEntryLogger.setEnabled(true);
      main.add(jEntryLogger, BorderLayout.CENTER);
      setContentPane(main);
      setTitle(PROGNAME);
      //
      // Set up event capture & handling.
      //
      // Run button and config file entry field --> Run execution
      // Clear button --> clear the log screen
      //
      getRunButton().addActionListener(iRunHandler);
      // Pressing Enter in the config field runs the same loader as the Run button.
      jConfigField.addActionListener(iRunHandler);
      getClearButton().addActionListener(new ClearHandler());
      String javaVer = System.getProperty("java.version");
      StatusBox.singleton().showMsg("Java version " + javaVer, false);
      StatusBox.singleton().showMsg(PROGTITLE, false);
   }   // constructor

   // Show the window and, if a configuration file was given, run it.
   private void startup() throws Exception {
      setExtendedState(Frame.MAXIMIZED_BOTH);
      setVisible(true);
      showClasspath();
      jConfigField.requestFocus();
      //
      // If an argument was supplied, put it into the config file location field 
      // and do the run operation.
      //
      if (progArgs().argSupplied(CONFIGARG)) {
         String path = progArgs().argValue(CONFIGARG, 0);
         jConfigField.setText(path);
         // The run handler is called directly on the startup thread, not through the event queue.
         // The ActionEvent is a dummy that the handler ignores.
         iRunHandler.actionPerformed(new ActionEvent(this, 0, ""));
      }
   }   // startup()

   //
   // Write the classpath to the log screen
   // This printout is separated at the path delimiters.
   //
   private void showClasspath() {
      jEntryLogger.writeln("Classpath:", false);
      String classPath = System.getProperty("java.class.path");
      // Splits the classpath on ';' unless the utility reports a Unix filesystem, in which case it
      // splits on ':'.
      String delim = ";";
      if (Utility.isUnixFilesystem())
         delim = ":";
      StringTokenizer tken = new StringTokenizer(classPath, delim);
      while(tken.hasMoreTokens()) {
         String token = tken.nextToken();
         jEntryLogger.writeln(token, false);
      }
      return;
   }   // showClasspath()

   private ColorButton getRunButton() {
      if (jRunButton == null) {
         jRunButton = new ColorButton("Run CLP");
         jRunButton.setEnabled(true);
      }
      return jRunButton;
   }   // getRunButton()

   private ColorButton getClearButton() {
      if (jClearButton == null) {
         jClearButton = new ColorButton("Clear screen");
         jClearButton.setEnabled(true);
      }
      return jClearButton;
   }   // getClearButton()
}      // class ClpLoaderGuiProg
