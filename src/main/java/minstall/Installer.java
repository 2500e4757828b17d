/*
 * Base for a Swing program that updates an installed application. It downloads a zipped latest
 * build by FTP into the working directory, extracts it, replaces the local JAR with the latest
 * one, and asks the subclass to record the new version date. Progress and errors go through a
 * logger that appends to a scrolling text area. setup must be called before process, because every
 * file name used by download, extract and install is derived from the abbreviation it receives.
 */
package minstall;

import files.ApacheFtpServer;
import files.FtpServer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mlib.MLogger;

import swing.ColorPanel;
import swing.SwingProgram;

import utilt.Utility;
import utilt.ZipHandler;

//**************************************************************************************

public abstract class Installer extends SwingProgram {

//Interface

  public Installer() {
    this.setTitle(iProgName);
    this.center(0.5,0.5);
    ColorPanel bg = new ColorPanel();
    bg.setLayout(new BorderLayout());
    JScrollPane textScrollPane = new JScrollPane(iTextArea);
    bg.add(textScrollPane,BorderLayout.CENTER);
    this.getContentPane().add(bg);
    this.addWindowListener(new WindowHandler());
    iTextArea.setFont(Utility.stdFont());
    this.setIconImage(this.iconMgr().icon("bpm").getImage());
    // Log output goes to the window's text area, with each line prefixed by PREFIX.
    this.setLogger(new MLogger.TextArea(iTextArea));
    this.logger().setPrefix(PREFIX);
  }

  public void setup(String pProgName, String pProgAbbrev, String[] pInstallOnceFiles) {
    iProgName = pProgName;
    iProgAbbrev = pProgAbbrev;
    iProgServerDirName = iProgAbbrev;
    // With abbreviation "xyz" the names are xyz/xyz-latest.zip on the server, xyz-latest.jar
    // expected after extraction, xyz.jar locally and xyz-installer.zip.
    iProgLatestZipFileName = iProgAbbrev + "-latest.zip";
    iProgLatestJarFileName = iProgAbbrev + "-latest.jar";
    iProgLocalJarFileName = iProgAbbrev + ".jar";
    iProgInstallerZipFileName = iProgAbbrev + "-installer.zip";
    iInstallOnceFiles = pInstallOnceFiles;
  }

  public boolean process(String pInstallerVersion) {
    boolean success = false;
    this.logger().writeln("Installer version " + pInstallerVersion);
    try {
      //Download new version of program
      Date latestProgVer = this.download();

      //If the download succeeded then update files
      if (latestProgVer != null) {
        // A null date means the download failed, so nothing is extracted or replaced and process
        // returns false.
        this.extract();
        success = this.install(latestProgVer);
      }

      //Delete downloaded files
      String curDir = System.getProperty("user.dir");
      // The downloaded zips are removed whether or not installation succeeded; delete quietly
      // returns false when a file is absent.
      File file = new File(curDir + File.separator + iProgLatestZipFileName);
      file.delete();
      file = new File(curDir + File.separator + iProgInstallerZipFileName);
      file.delete();
    }
    catch(Exception xcp) {this.logger().writeln("*****Installation error: " + Utility.xcpMsg(xcp));}
    // Any exception from extract or install has been logged above and leaves success false.
    return success;
  }

  public void showMsg(String pMsg) {this.logger().writeln(pMsg);}

  /**
   * Hook for subclasses to persist the new version date; returning false makes install report
   * failure, though the new JAR is already in place by then.
   */
  public abstract boolean writeInstallFile(Date pNewProgVer);

//Implementation

  private class WindowHandler extends WindowAdapter {
    /**
     * Closing the window ends the whole JVM.
     */
    public void windowClosing(WindowEvent pEvt) {System.exit(0);}
  }

  private JTextArea iTextArea = new JTextArea();
  private String iProgName = null;
  private String iProgAbbrev = null;
  private String iProgServerDirName = null;
  private String iProgLatestZipFileName = null;
  private String iProgLatestJarFileName = null;
  private String iProgLocalJarFileName = null;
  private String iProgInstallerZipFileName = null;
  /**
   * Handed to ZipHandler.extract together with the archive and the logger.
   */
  private String[] iInstallOnceFiles = null;

  private static final String PREFIX = " > ";

  private Date download() {
    Date date = null;
    try {
      // The FTP client logs to an empty logger, so its own messages stay out of the text area.
      ApacheFtpServer server = new ApacheFtpServer(new MLogger.Empty());
      server.setHoldCount(FtpServer.defaultHoldCount());
      server.setParms(FtpServer.Parms.instrParms());
      this.logger().writeln("Downloading latest version... ");
      try {
        server.connect();
        String fromPath = iProgServerDirName + "/" + iProgLatestZipFileName;
        String toPath = System.getProperty("user.dir") + File.separator + iProgLatestZipFileName;
        server.downloadFile(fromPath,toPath);
        File file = new File(toPath);
        // The version date returned is the modification time of the local downloaded file.
        date = new Date(file.lastModified());
      }
      catch(Exception xcp) {this.logger().writeln("Unable to download from server");}
      finally {
        server.disconnect();
      }
    }
    catch(Exception xcp) {}

    // Errors while creating or configuring the client are swallowed and also yield null.
    return date;
  }
   
  private void extract() throws Exception {
    ZipFile zipFile = null;
    try {
      String curDir = System.getProperty("user.dir");
      File toFolder = new File(curDir);
      zipFile = new ZipFile(curDir + File.separator + iProgLatestZipFileName);
      // Failures are printed to the console and rethrown so process logs them; the archive is
      // closed in finally either way.
      ZipHandler.extract(zipFile,toFolder,iInstallOnceFiles,this.logger());
    }
    catch(Exception xcp) {System.out.println(xcp); throw xcp;}
    finally {if (zipFile != null) zipFile.close();}
  }

  private boolean install(Date pLatestVer) throws Exception {
    boolean success = false;

    //Replace existing JAR file
    String curDir = System.getProperty("user.dir");
    if (!curDir.endsWith(File.separator)) curDir += File.separator;
    File installed = new File(curDir + iProgLocalJarFileName);
    // The old local JAR is deleted before the copy and the downloaded latest JAR after it, so only
    // the local name remains.
    installed.delete();
    File latest = new File(curDir + iProgLatestJarFileName);
    File toRun = new File(curDir + iProgLocalJarFileName);
    Utility.copyFile(latest,toRun);
    latest.delete();

    // Success depends only on writeInstallFile; the JAR swap above has already happened either
    // way.
    if (this.writeInstallFile(pLatestVer)) {
      this.logger().writeln("Installation successful");
      this.logger().writeln("Installation is up-to-date");
      success = true;
    }
    else {
      this.logger().writeln("Unable to write installation file");
      this.logger().writeln("Installation unsuccessful");
    }

    //Get rid of zip file
    File file = new File(curDir + File.separator + iProgInstallerZipFileName);
    file.delete();

    return success;
  }

}
