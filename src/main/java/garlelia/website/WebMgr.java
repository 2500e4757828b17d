/*
 * Runs one website build or upload on a background thread, selected by the constructor flag.
 * Static flags shared by all instances record whether a build or upload is in progress. Errors go
 * to the status box, and when run finishes it always re-enables the website dialog's controls.
 * halt only clears the flags; stopping depends on code that reads them.
 */
package garlelia.website;

import files.ApacheFtpServer;
import files.FtpServer;

import java.util.Date;

import mlib.MAppMsg;
import mlib.MLogger;
import mlib.MLogging;

import garlelia.db.Database;
import garlelia.db.Website;
import garlelia.db.WebsiteDef;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;

import utilt.Utility;

public class WebMgr
  extends Thread {
  private Website iSite = null;
  private boolean iBuild = true;

  private static boolean BuildActive = false;
  private static boolean UploadActive = false;

  public static boolean buildActive() {
    return BuildActive;
  }

  public static boolean uploadActive() {
    return UploadActive;
  }

  /**
   * Creates and configures an FTP client for the site and tries to connect; a connection failure
   * is shown in the status box and the server is still returned without an exception.
   */
  public static ApacheFtpServer connectToServer(Website site) throws Exception {
    //
    // Connect to FTP server.
    //
    // The console runs without the photo manager's window; its FTP log goes to standard output.
    MLogging logger = Main.singleton() != null ? Main.singleton().logger() : new MLogger.System();
    ApacheFtpServer server = new ApacheFtpServer(logger);
    server.setHoldCount(FtpServer.defaultHoldCount());
    WebsiteDef def = site.def();
    FtpServer.Parms parms = new FtpServer.Parms(def.ftpHost(), def.ftpUserid(), def.ftpPassword(), "");
    server.setParms(parms);
    try {
      server.connect();
    }
    catch (Exception xcp) {
      MAppMsg msg = BpmMsgs.get("unable_connect_server");
      String text = Utility.xcpMsg(xcp);
      StatusBox.singleton().queueShowMsg(msg.format(text), msg.isError());
    }
    return server;
  }

  /**
   * Clears both activity flags if either is set.
   */
  public static void halt() {
    if (BuildActive) {
      BuildActive = false;
      UploadActive = false;
    }
    else if (UploadActive) {
      BuildActive = false;
      UploadActive = false;
    }
  }

  /**
   * Constructing a manager resets both static flags, even while another instance is running.
   */
  public WebMgr(Website site, boolean build) {
    iSite = site;
    iBuild = build;
    BuildActive = false;
    UploadActive = false;
  }

  @Override public void run() {
    Date lastBuild = iSite.lastBuild();
    Date lastUpload = iSite.lastUpload();
    Date curDate = new Date();
    try {
      if (iBuild) {
        if (doBuild(curDate))
          lastBuild = curDate;
      }
      else {
        // Uploading is skipped when the last build is not after the last upload: built 10:00 and
        // uploaded 11:00 reports up to date, a rebuild at 12:00 allows upload.
        if ((lastUpload != null) && (!lastBuild.after(lastUpload))) {
          MAppMsg msg = BpmMsgs.get("website_uptodate");
          String text = msg.format(iSite.def().albumName());
          StatusBox.singleton().queueShowMsg(text, false);
        }
        else if (doUpload(curDate))
          lastUpload = curDate;
      }
      // Dates that were not updated are passed back unchanged.
      WebDefDialog.putDates(lastBuild, lastUpload);
    }
    catch (Exception xcp) {
      String msg = Utility.xcpMsg(xcp);
      StatusBox.singleton().queueShowMsg(msg, true);
    }
    //
    // Reenable gui.
    //
    WebDefDialog.enableBuild(true);
    // Upload is offered again only if the site has been built at least once.
    WebDefDialog.enableUpload(iSite.lastBuild() != null);
    WebDefDialog.enableCancel(true);
    WebDefDialog.enableDelete(true);
    WebDefDialog.enableInput(true);
  }


  /**
   * Holds BuildActive for the duration and returns true only when both the build and the database
   * save succeed.
   */
  private boolean doBuild(Date curDate) {
    boolean result = false;
    BuildActive = true;
    try {
      iSite.build(curDate, Main.singleton().logger());
      Database.singleton().webDb().put(iSite);
      WebDefDialog.enableUpload(true);
      WebDefDialog.enableDelete(true);
      result = true;
    }
    catch (Exception xcp) {
      String text = Utility.xcpMsg(xcp);
      StatusBox.singleton().queueShowMsg(text, true);
    }
    BuildActive = false;
    return result;
  }

  private boolean doUpload(Date curDate) {
    boolean result = false;
    UploadActive = true;
    Database db = Database.singleton();
    FtpServer server = null;
    try {
      server = connectToServer(iSite);
      //
      // Upload files with updated info.
      //
      String hostDir = "";
      // A configured folder such as "photos" is created if possible (an existing one makes mkdir
      // fail harmlessly) and becomes the prefix "photos/"; with none, paths passed to upload have
      // no prefix.
      if (iSite.def().ftpDir().length() > 0) {
        hostDir += iSite.def().ftpDir();
        try {
          server.mkdir(hostDir);
        }
        catch (Exception xcp) {// in case it already exists
        }
        hostDir += "/";
      }
      iSite.upload(server, hostDir, curDate);
      iSite.setLastUpload(curDate);
      WebDefDialog.enableUpload(true);
      WebDefDialog.enableDelete(true);
      result = true;
    }
    catch (Exception xcp) {
      //
      // Error. Report message.
      //
      StatusBox.singleton().queueShowMsg(Utility.xcpMsg(xcp), true);
      WebDefDialog.enableUpload(iSite.lastBuild() != null);
    }
    finally {
      try {
        // The site is stored whether or not the upload succeeded, and any error while storing or
        // disconnecting is ignored.
        db.webDb().put(iSite);
        server.disconnect();
      }
      catch (Exception xcp) {}
    }
    // UploadActive is cleared only after the finally block has saved and disconnected.
    UploadActive = false;
    return result;
  }
}
