/*
 * Supplies the right-click menu and the actions for one album shown in the albums panel. Every
 * instance shares one static popup menu: setup() builds it once, and menu() resets each item's
 * enabled state for the album under the cursor before returning it. handleEvent then sends the
 * chosen command to a private handler. Each handler opens a dialog, a file chooser, a print thread
 * or a slideshow for the Query that putAlbumName loaded, so putAlbumName must run before any other
 * method. Extract, backup and restore go through a file chooser whose listener opens the matching
 * progress dialog on the first chosen directory.
 */
package garlelia.albumsgui;

import dialog.ConfirmDialog;

import filedialog.FileChooser;
import filedialog.FileChooserFilter;
import filedialog.FilePopupObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mlib.MAppMsg;

import evnovia.ThumbnailImage;

import garlelia.albumgui.AlbumPanel;
import garlelia.albumgui.AlbumSelectionBox;
import garlelia.albumgui.ImagePrinter;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.db.Website;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;
import garlelia.picinfogui.PicInfoPanel;
import garlelia.slideshow.SlideshowDialog;
import garlelia.website.WebDefDialog;
import garlelia.website.WebMgr;

import popup.PopupObject;
import popup.PopupPanel;

import swing.StatusBox;

/**
  * Popup object for a query (Album)
  */

public class AlbumPopupObject implements PopupObject {

  // Query
  private Query iQuery = null;
  
  // Commands
  private static final String COPY    = "Copy";
  private static final String DISPLAY = "Display";
  private static final String DELETE  = "Delete";
  private static final String EDIT    = "Edit";
  private static final String PRINT   = "Print";
  private static final String SLIDESHOW = "Slideshow";
  private static final String WEBSITE = "Create website";
  private static final String EXTRACT = "Extract";
  private static final String BACKUP = "Backup";
  private static final String RESTORE = "Restore";

    /**
     * One menu and one set of items are shared by every album object; menu() changes their enabled
     * flags on each call, so the state left from the last album shown does not carry over.
     */
    private static JPopupMenu AlbumMenu    = null;  
    private static JMenuItem DisplayItem   = null;
    private static JMenuItem DeleteItem    = null;
    private static JMenuItem EditItem      = null;
    private static JMenuItem PrintItem     = null;
    private static JMenuItem WebsiteItem   = null;
    private static JMenuItem CopyItem      = null;
    private static JMenuItem SlideshowItem = null; 
    private static JMenuItem ExtractItem   = null;
    private static JMenuItem BackupItem    = null;
    private static JMenuItem RestoreItem   = null;
    
    /**
     * Builds the shared menu only on the first call, so repeat calls are harmless. It must run
     * before menu(), which uses these items without a null check. Each item's action command is
     * its label, and handleEvent matches on that string.
     */
    public static void setup() {
      if (AlbumMenu == null) {
        AlbumMenu = new JPopupMenu();
        
        CopyItem = new JMenuItem(COPY);
        CopyItem.setActionCommand(COPY);
        AlbumMenu.add(CopyItem);
        
        DeleteItem = new JMenuItem(DELETE);
        DeleteItem.setActionCommand(DELETE);
        AlbumMenu.add(DeleteItem);
        
        DisplayItem = new JMenuItem(DISPLAY);
        DisplayItem.setActionCommand(DISPLAY);
        AlbumMenu.add(DisplayItem);
  
        EditItem = new JMenuItem(EDIT);
        EditItem.setActionCommand(EDIT);
        AlbumMenu.add(EditItem);
        
        ExtractItem = new JMenuItem(EXTRACT);
        ExtractItem.setActionCommand(EXTRACT);
        AlbumMenu.add(ExtractItem);
        
        BackupItem = new JMenuItem(BACKUP);
        BackupItem.setActionCommand(BACKUP);
        AlbumMenu.add(BackupItem);
        
        RestoreItem = new JMenuItem(RESTORE);
        RestoreItem.setActionCommand(RESTORE);
        AlbumMenu.add(RestoreItem);
        
        PrintItem = new JMenuItem(PRINT);
        PrintItem.setActionCommand(PRINT);
        AlbumMenu.add(PrintItem);
        
        SlideshowItem = new JMenuItem(SLIDESHOW);
        SlideshowItem.setActionCommand(SLIDESHOW);
        AlbumMenu.add(SlideshowItem);
  
        WebsiteItem = new JMenuItem(WEBSITE);
        WebsiteItem.setActionCommand(WEBSITE);
        AlbumMenu.add(WebsiteItem);
        
      }
    }
   
    /** selected event handler */
    
    private class ExtractHandler implements FileChooser.Listener {
      /**
       * Only the first selected entry is used; with no selection nothing happens. The chosen name
       * and the loaded album go to ExtractDialog, which the frame centres using the fractions
       * QueryThreadDialog supplies.
       */
      public void selected(FileChooser.Event event) {
        LinkedList<FilePopupObject> selections = event.selections();
        if (selections.size() > 0) {
          Iterator<FilePopupObject> iter = selections.iterator();
          FilePopupObject selection = iter.next();
          ExtractDialog dialog = new ExtractDialog(Main.singleton(),iQuery,selection.getName());
          String title = "Extract Album";
          dialog.setTitle(title);
          dialog.center(QueryThreadDialog.horzFrac(), QueryThreadDialog.vertFrac());
          dialog.setVisible(true);
        }
      }
      /**
       * Chooser messages are shown in the status box as non-errors.
       */
      public void message(FileChooser.Event event) {
        StatusBox.singleton().showMsg(event.msg(),false);
      }
    }
     
    private class BackupHandler implements FileChooser.Listener {
      /**
       * Same flow as the extract listener, but the first chosen directory goes to BackupDialog.
       */
      public void selected(FileChooser.Event event) {
        LinkedList<FilePopupObject> selections = event.selections();
        if (selections.size() > 0) {
          Iterator<FilePopupObject> iter = selections.iterator();
          FilePopupObject selection = iter.next();
          BackupDialog dialog = new BackupDialog(Main.singleton(),iQuery,selection.getName());
          String title = "Backup Album";
          dialog.setTitle(title);
          dialog.center(QueryThreadDialog.horzFrac(), QueryThreadDialog.vertFrac());
          dialog.setVisible(true);
        }
      }
      public void message(FileChooser.Event event) {
        StatusBox.singleton().showMsg(event.msg(),false);
      }
    }
    
    private class RestoreHandler implements FileChooser.Listener {
      /**
       * Same flow as the extract listener, but the first chosen directory goes to RestoreDialog;
       * handleRestore has already asked for confirmation before the chooser appears.
       */
      public void selected(FileChooser.Event event) {
        LinkedList<FilePopupObject> selections = event.selections();
        if (selections.size() > 0) {
          Iterator<FilePopupObject> iter = selections.iterator();
          FilePopupObject selection = iter.next();
          RestoreDialog dialog = new RestoreDialog(Main.singleton(),iQuery,selection.getName());
          String title = "Restore Album";
          dialog.setTitle(title);
          dialog.center(QueryThreadDialog.horzFrac(), QueryThreadDialog.vertFrac());
          dialog.setVisible(true);
        }
      }
      public void message(FileChooser.Event event) {
        StatusBox.singleton().showMsg(event.msg(),false);
      }
    }

    /** handle Edit selection */

    private void handleEdit() {
      // Editing is blocked only when pictures are being added and this album, compared by name
      // ignoring case, is the current album; otherwise the edit dialog opens.
      boolean noEdit = false;
      AlbumPanel albumPanel = AlbumPanel.singleton();
      if (albumPanel.isAddingPics()) {
        // disallow editing current album
        Query curAlbum = AlbumSelectionBox.singleton().getCurAlbum();
        noEdit = iQuery.name().equalsIgnoreCase(curAlbum.name());
      }
      if (noEdit) {
        MAppMsg msg = BpmMsgs.get("no_album_edit");
        StatusBox.singleton().showMsg(msg.format(), msg.isError());
      } else {
        AlbumDialog dialog = new AlbumDialog(Main.singleton());
        dialog.setTitle("Edit Album");
        dialog.center(AlbumDialog.horzFrac(), AlbumDialog.vertFrac());
        // The name before editing is recorded as the previous name before the dialog gets the
        // query and can change it.
        iQuery.setPrevName(iQuery.name());
        dialog.setQuery(iQuery);
        dialog.setVisible(true);
        // The add-album button stays disabled while this dialog is open, so only one album dialog
        // runs from here.
        AlbumsBar.singleton().enableAddAlbum(false);
      }
    }

    /** handle Copy selection */

    private void handleCopy() {
      AlbumDialog dialog = new AlbumDialog(Main.singleton());
      dialog.setTitle("Copy Album");
      dialog.center(AlbumDialog.horzFrac(), AlbumDialog.vertFrac());
      try {
        // The album is fetched again from the database by name and then cloned, so the dialog
        // edits a copy and not the stored query.
        Query query = Database.singleton().query(iQuery.name(), true);
        Query copy = (Query) query.clone();
        // The copy gets a fresh object number and a blank name, and its previous name is set to
        // that blank name, so the dialog starts it as an unnamed album.
        copy.setId(Database.singleton().nextObjNum());
        copy.setName("");
        copy.setPrevName(copy.name());
        dialog.setQuery(copy);
        dialog.setVisible(true);
      } catch (Exception xcp) {
        MAppMsg msg = BpmMsgs.get("album_not_found");
        StatusBox.singleton().showMsg(msg.format(iQuery.name()), msg.isError());
      } finally {
        // Runs whether or not the copy loaded, so the add-album button is disabled even after an
        // error.
        AlbumsBar.singleton().enableAddAlbum(false);
      }
    }

    /** handle Delete selection */

    private void handleDelete(PopupPanel panel) {
      // The panel and this object go to the confirmation dialog; this is the only handler that
      // uses the panel.
      AlbumDeleteDialog dialog =
        new AlbumDeleteDialog(Main.singleton(), iQuery, panel, this);
      dialog.setTitle("Delete Confirmation");
      dialog.center(AlbumDeleteDialog.horzFrac(),AlbumDeleteDialog.vertFrac());
      dialog.setVisible(true);
    }

    /** handle Display selection */

    private void handleDisplay() {
      Main.singleton().showAlbum(iQuery);
    }

    /** Handle an event. The panel parameter is only used for deletion */

    public void handleEvent(PopupPanel panel, boolean doubleClicked, String menuCmd) {
        // A double click always displays the album, whatever menuCmd holds. Otherwise the command
        // is matched by exact string, and any command not listed, including the website command,
        // falls to the last branch.
        if (doubleClicked)
          handleDisplay();
        else if (menuCmd.equals(DELETE)) {
          handleDelete(panel);
        } else if (menuCmd.equals(EDIT)) {
          handleEdit();
        } else if (menuCmd.equals(COPY)) {
          handleCopy();
        } else if (menuCmd.equals(DISPLAY)) {
          handleDisplay();
        } else if (menuCmd.equals(PRINT)) {
          handlePrint();
        } else if (menuCmd.equals(SLIDESHOW)) {
          handleSlideshow();
        } else if (menuCmd.equals(EXTRACT)) {
          handleExtract();
        } else if (menuCmd.equals(BACKUP)) {
          handleBackup();
        } else if (menuCmd.equals(RESTORE)) {
          handleRestore();
        } else {
          handleWebsite();
        }
    }
    
    /** handle Extract selection */

    private void handleExtract() {
      // Like backup, print, slideshow and website, this does nothing beyond a status message when
      // the album has no pictures.
      if (!handleEmptyAlbum()) {
        ProgPreferences pref = ProgPreferences.singleton();
        // The filter and the chooser arguments are the same as in backup and restore; only the
        // listener and title differ.
        FileChooserFilter filter = new FileChooserFilter(null, true, 
                                                         true, "SelectDir");
        FileChooser chooser = new FileChooser(pref, filter, true, true, false, Main.singleton(), false);
        chooser.center(0.7,0.7);
        chooser.setFont(pref.menuFont());
        chooser.addListener(new ExtractHandler());
        chooser.setTitle("Extract Photo Files");
        chooser.setVisible(true);
      }
    }
    
    /** handle Backup selection */

    private void handleBackup() {
      if (!handleEmptyAlbum()) {
        ProgPreferences pref = ProgPreferences.singleton();
        FileChooserFilter filter = new FileChooserFilter(null, true, 
                                                         true, "SelectDir");
        FileChooser chooser = new FileChooser(pref, filter, true, true, false, Main.singleton(),false);
        chooser.center(0.7,0.7);
        chooser.setFont(pref.menuFont());
        chooser.addListener(new BackupHandler());
        chooser.setTitle("Backup Album");
        chooser.setVisible(true);
      }
    }

    /** handle Restore selection */

    private void handleRestore() {

      // Restore is allowed on an empty album; the picture count only decides whether to ask before
      // overwriting.
      ProgPreferences pref = ProgPreferences.singleton();
      
      TreeSet<PicInfo> picInfos = Database.singleton().selectPicInfos(iQuery);
      
      // ask for confirmation to restore
      
      boolean proceed = true;
      
      // if record count indicates existing album, warn user first
      
      if (picInfos.size() > 0) {
        MAppMsg msg = BpmMsgs.get("album_restore");
        ImageIcon icon = Main.singleton().iconMgr().icon("confirmation");
        ConfirmDialog dialog = new ConfirmDialog(Main.singleton(), "Album Restore Confirmation", msg.format(iQuery.name()), icon);
        dialog.setFont(pref.menuFont());
        dialog.center(0.5,0.2);
        // display() returns whether the user confirmed; a refusal ends the restore here.
        proceed = dialog.display();
      }
      
      // proceed if confirmed
      
      if (proceed) {
        
        FileChooserFilter filter = new FileChooserFilter(null, true, 
                                                         true, "SelectDir");
        FileChooser chooser = new FileChooser(pref, filter, true, true, false, Main.singleton(),false);
        chooser.center(0.7,0.7);
        chooser.setFont(pref.menuFont());
        chooser.addListener(new RestoreHandler());
        chooser.setTitle("Album Selection");
        chooser.setVisible(true);
      }
    }
    
    /** handle Slideshow selection */

    private void handleSlideshow() {
      if (!handleEmptyAlbum()) {
        // The picture info panel is reset to a blank PicInfo and disabled before the slideshow
        // starts.
        PicInfoPanel.singleton().setPicInfo(new PicInfo());
        PicInfoPanel.singleton().setEnabled(false);
        new SlideshowDialog(iQuery);
      }
    }

    /** handle possibility of empty album */

    private boolean handleEmptyAlbum() {
      // Returns true and posts the album-empty message when the query selects no pictures, so
      // callers act only on false.
      Collection<PicInfo> pics = Database.singleton().selectPicInfos(iQuery);
      boolean empty = pics.size() == 0;
      if (empty) {
        MAppMsg msg = BpmMsgs.get("album_empty");
        StatusBox.singleton().showMsg(msg.format(iQuery.name()), msg.isError());
      }
      return empty;
    }


    /** handle Print selection */

    private void handlePrint() {
      if (!handleEmptyAlbum()) {
        // The pictures are selected again after the emptiness check and handed to a separate
        // printer thread, so printing does not block this call.
        Collection<PicInfo> pics = Database.singleton().selectPicInfos(iQuery);
        ProgPreferences pref = ProgPreferences.singleton();
        ImagePrinter printer = new ImagePrinter(pics, pref.printInfoSizePc());
        printer.setName("BPM Printer");
        printer.start();
      }
    }

    /** handle Website selection */

    private void handleWebsite() {
      if (!handleEmptyAlbum()) {
        WebDefDialog dialog = new WebDefDialog(Main.singleton());
        dialog.setTitle("Create Album Website");
        dialog.center(WebDefDialog.calcHorzFrac(), WebDefDialog.calcVertFrac());
        try {
          // An existing website definition for the album name is reused; otherwise a new one is
          // created and stored before the dialog opens.
          Website site = Database.singleton().webDb().find(iQuery.name());
          if (site == null)
            site = new Website(iQuery.name());
          Database.singleton().webDb().put(site);
          dialog.setSite(site);
          dialog.setVisible(true);
        } catch (Exception xcp) {
          MAppMsg msg = BpmMsgs.get("album_not_found");
          StatusBox.singleton().showMsg(msg.format(iQuery.name()), msg.isError());
        }
      }
    }

    /** handle specific commands for this interface */

    public ThumbnailImage thumb() { return iQuery.thumb(); }

    /** handle specific commands for this interface */

    public String label() { return iQuery.name(); }

    /** handle specific commands for this interface */

    public String id() { return iQuery.name(); }

    /** handle specific commands for this interface */

    public int compareTo(PopupObject obj) {
      // Identical objects give 0. A null or an object of another class gives -1. Two album objects
      // compare their names ignoring case, so "Summer" and "summer" give 0.
      int result = 0;
      if (obj != this) {
        result = -1;
        if (obj != null && getClass() == obj.getClass()) {
          AlbumPopupObject o = (AlbumPopupObject)obj; 
          result = id().compareToIgnoreCase(o.id());
        }
      }
      return result;
    }

    /**
     * Return true iff this object is equal to the object passed as a
     * parameter
     */

    public boolean equalTo(Object obj) {
      // The cast requires obj to be an AlbumPopupObject or null.
      return compareTo((AlbumPopupObject)obj) == 0;
    }

    /** 
     * Identify popup menu for this popup object.
     */

    public JPopupMenu menu() {
      // Reads the current panel and album on each call, because the enabled states depend on the
      // state of the whole application when the menu opens.
      AlbumPanel panel = AlbumPanel.singleton();
      Query curAlbum = AlbumSelectionBox.singleton().getCurAlbum();
      
      // setup menu item rights
      
      EditItem.setEnabled(true);
      CopyItem.setEnabled(true);
      PrintItem.setEnabled(true);
      DisplayItem.setEnabled(true);
      DeleteItem.setEnabled(true);
      WebsiteItem.setEnabled(true);
      SlideshowItem.setEnabled(true);
      ExtractItem.setEnabled(true);
      BackupItem.setEnabled(true);
      RestoreItem.setEnabled(true);
      
      // indicate if this album is currently selected
      
      boolean isCurAlbum = false;
      // With no current album, isCurAlbum stays false, so the current-album limits below never
      // apply.
      if (curAlbum != null)
        isCurAlbum = iQuery.name().equalsIgnoreCase(curAlbum.name());

      // disallow deletion/website creation when WebDefDialog.isDisplayed or WebMgr.buildActive
      
      if (WebDefDialog.isDisplayed()  || WebMgr.buildActive()) {
        WebsiteItem.setEnabled(false);
        DeleteItem.setEnabled(false);
      }

      // disallow edits/copies/prints/websites/backups/restores on orphans
      
      if (iQuery.name().equals("Orphans")) {
        DisplayItem.setEnabled(true);
          DeleteItem.setEnabled(true);
          ExtractItem.setEnabled(true);
          SlideshowItem.setEnabled(true);
  
        EditItem.setEnabled(false);
        CopyItem.setEnabled(false);
        PrintItem.setEnabled(false);
        WebsiteItem.setEnabled(false);
        BackupItem.setEnabled(false);
        RestoreItem.setEnabled(false);
      }
      
      // disallow backup related items and slideshows while an extract,
      // backup or restore is running
      
      boolean inProgress = ExtractDialog.inProgress() || BackupDialog.inProgress() || RestoreDialog.inProgress();
      if (inProgress) {
        ExtractItem.setEnabled(false);
        BackupItem.setEnabled(false);
        RestoreItem.setEnabled(false);
        SlideshowItem.setEnabled(false);
      }
      
      // when selection is disabled, disallow display, and deletion of the current album
      
      if (!panel.isSelectionEnabled()) {
        DisplayItem.setEnabled(false);
        if (isCurAlbum) {
          DeleteItem.setEnabled(false);
          if (panel.isAddingPics()) {
            // disallow editing current album
            EditItem.setEnabled(false);
          }
        }
      }
      
      // return menu
      
      return AlbumMenu;
    }

    /** load the album query for the given name. */

    public void putAlbumName(String name) throws Exception {
      // Loads the query by name from the database; any exception from the lookup reaches the
      // caller and leaves the previous query in place.
      iQuery = Database.singleton().query(name, true);
    }

}
