/*
 * Builds the command-line processor for the picture database. It defines the argument words that
 * commands declare, the helper that decides where a command's text report is written, and a
 * precondition that fails when no database is open. The constructor registers every command from
 * OtherCmds, ListCmds and CleanCmds. A command typically fills an MReport, writes it to the
 * processor's logger, then writes it again to the file logger returned by reportLogger.
 */
package cmdproc;

import clp.Clp;
import clp.ClpCmd;

import java.io.File;

import mlib.MLogger;
import mlib.MReport;

import garlelia.db.Database;

public class BpmClp extends Clp {
   public static final String VERSION = "11-Jan-2026";

  //
  // Command arguments:
  //
  public static final String ALBUMARG = "album";
  /**
   * Each constant is the literal word a command declares through ClpCmd.Arg; for example,
   * CleanCmds pairs CLEANARG with PICINFOSARG, COMBOBOXESARG, PICSARG or FILEINFOSARG, and
   * optionally SAVEARG.
   */
  public static final String ALBUMSARG = "albums";
  public static final String CATEGORYARG = "category";
  public static final String CHECKARG = "check";
  public static final String CLEANARG = "clean";
  public static final String CLEARARG = "clear";
  public static final String COMBOBOXESARG = "comboboxes";
  public static final String COMBODBSARG = "combodbs";
  public static final String COPYARG = "copy";
  public static final String CREATEARG = "create";
  public static final String DBARG = "db";
  public static final String DELETEARG = "delete";
  public static final String EDITARG = "edit";
  public static final String EXIFARG = "exif";
  public static final String EXTRACTARG = "extract";
  public static final String BUILDARG = "build";
  public static final String WEBSITESARG = "websites";
  public static final String FIELDARG = "field";
  public static final String FIELDSARG = "fields";
  public static final String FILEINFOSARG = "fileinfos";
  public static final String FOLDERARG = "folder";
  public static final String FORMATARG = "format";
  public static final String FROMARG = "from";
  public static final String LISTARG = "list";
  public static final String SAVEARG = "save";
  public static final String OPENARG = "open";
  public static final String PICINFOSARG = "picinfos";
  public static final String PICSARG = "pics";
  public static final String REPORTARG = "report";
  public static final String REREADARG = "reread";
  public static final String RULESARG = "rules";
  public static final String RUNNABLEARG = "runnable";
  public static final String SETARG = "set";
  public static final String TOARG = "to";
  public static final String UPLOADARG = "upload";
  public static final String WEBSITEARG = "website";
  public static final String XMLARG = "xml";
  
  // subcommands
  public static final String REBUILDARG = "rebuild";
  public static final String THUMBNAILSARG = "thumbnails";
  public static final String RENAMEARG = "rename";
  public static final String PHOTOFILEARG = "photofile";
  public static final String OLDNAMEARG = "oldname";
  public static final String NEWNAMEARG = "newname";
  public static final String LISTONLYARG = "listonly";
  public static final String ASSLIDESARG = "ASSLIDES";
  public static final String SLIDESDIRARG = "slidesdir";
  public static final String TEMPLATEARG = "template";
  public static final String CHARSIZEARG = "charsize";
  public static final String ANNOTFIELDSARG = "annotfields";
  public static final String WRITEARG = "write";
  
  public static final String VERSIONFILEARG = "versionfile";
  
  //
  // Parameters:
  //
  public static final String RESOLUTIONPARM = "resolution";
  public static final String PROGRESSBARPARM = "progressbar";
  public static final String RESULTPARM = "result";

  /**
   * Returns a file logger for the report. The folder is the REPORTARG value when that argument is
   * supplied, otherwise a "reports" folder under the database's bpm path. The file name comes from
   * the report title. It reads Database.singleton(), so it needs an opened database.
   */
  static public MLogger reportLogger(ClpCmd cmd, MReport report) throws Exception {
    String dir = Database.singleton().parms().bpmPath().path();
    
    //
    // Where to write report?
    //
    if (cmd.supplied(REPORTARG)) {
      // Only the first option value is used; a separator is appended so the file name can be
      // concatenated directly.
      dir = cmd.arg(REPORTARG).firstOptionValue();
      if (!dir.endsWith(File.separator)) {
        dir = dir + File.separator;
      }
    } else {
      // The folder is created on first use; getAbsolutePath then yields a full path ending with a
      // separator.
      File reportDir = new File(dir + "reports");
      if (!reportDir.exists()) {
        reportDir.mkdir();
      }
      dir = reportDir.getAbsolutePath() + File.separator;
    }
    
    //
    // Build default filename from report's title
    //
    String filename = report.title().toLowerCase();
    // Example: the title "Clean PicInfos Report" becomes "clean-picinfos-report.txt" in the chosen
    // folder.
    filename = filename.replace(' ', '-');
    dir += filename + ".txt";
    
    MLogger logger = new MLogger.File(dir, false);
    return logger;
  }
  
  //
  // Public classes
  //
  
  //
  // Pre Condition that checks if the database is opened...
  //
  public static class DbOpened extends ClpCmd.PreCondition {
    /**
     * Returns null when a Database singleton exists; otherwise it returns the toString text as the
     * failure description.
     */
    @Override
    public String result() throws Exception {
      String result = null;
      if (Database.singleton() == null) {
        result = this.toString();
      }
      return result;
    }
    @Override
    public String toString() {
      return "database must be opened";
    }
  }
  
  /**
   * Stores the state of the BpmClp.
   *
   */
  public static class State extends Clp.State {}
  
  //
  // Public interface
  //
  public BpmClp(Clp.State state, boolean logStart) throws Exception {
    // The base state and logging are set up first; each command is then registered with addCmd in
    // this order.
    super(state, logStart);
    
    //
    // Add the commands
    //
    addCmd(new OtherCmds.OpenDbCmd());
    addCmd(new OtherCmds.ExtractImagesCmd());
    addCmd(new OtherCmds.BuildSlidesCmd());
    addCmd(new OtherCmds.UploadWebsiteCmd());
    addCmd(new OtherCmds.CheckFieldsCmd());
    addCmd(new OtherCmds.BuildComboDbsCmd());
    addCmd(new OtherCmds.SetAlbumIdsCmd());
    addCmd(new OtherCmds.EditPicInfoFieldsCmd());
    addCmd(new OtherCmds.RebuildThumbsCmd());
    addCmd(new OtherCmds.RebuildExifCmd());
    addCmd(new OtherCmds.RenameFileCmd());
    addCmd(new OtherCmds.CopyDbCmd());
    addCmd(new OtherCmds.WriteVersionFileCmd());
    
    addCmd(new ListCmds.PicInfosCmd());
    addCmd(new ListCmds.PicInfosExifCmd());
    addCmd(new ListCmds.PicInfosXmlCmd());
    addCmd(new ListCmds.AlbumsCmd());
    addCmd(new ListCmds.AlbumFieldDistCmd());
    
    addCmd(new CleanCmds.PicInfosCmd());
    addCmd(new CleanCmds.ComboBoxesCmd());
    addCmd(new CleanCmds.PicsCmd());
    addCmd(new CleanCmds.FileInfosCmd());
  }
}
