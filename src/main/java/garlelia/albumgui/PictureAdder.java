package garlelia.albumgui;

import dialog.ConfirmDialog;

import filedialog.FileChooser;
import filedialog.FilePopupObject;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import misc.BackThreadGroup;

import mlib.MAppMsg;

import garlelia.albumsgui.DbInfoLabel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;

import utilt.ImageIOUtil;
import utilt.Utility;

/**
 * Add a list of pictures.  The adding runs in a background thread so that the user
 * can interrupt.
*/
public class PictureAdder
{
    private Query               iCurAlbum = null;
    private FileChooser.Event   iEvent = null;
    private Collection<PicInfo> iPicInfos = null;

    private static AdderThread     adderThread = null;


    /**
     * Blocks the caller, polling every 100 ms, until the running adder finishes its current
     * picture; if interrupted, it stops waiting and clears the reference anyway.
     */
    public static void halt()
    {
        if (adderThread != null) {
            adderThread.iHalt = true;
            try {
                while(!adderThread.iDone)
                    Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
            adderThread = null;
        }
    }


    /**
     * Thread that adds pics to the currently selected album.
    */
    private class AdderThread extends Thread
    {
        /**
         * Set from another thread and polled without synchronization.
         */
        private boolean   iHalt = false;
        private boolean   iDone = false;

        AdderThread()
        {
            super(BackThreadGroup.group(), "PictureAdder");
            adderThread = this;                                   // so we can interrupt later
        }

        public void run()
        {
            // Holds the database lock for the whole batch, so other code synchronizing on the
            // database waits until every picture is added or a halt is seen.
            synchronized(Database.singleton()) {
                AlbumPanel.singleton().setAddingPics(true);
                AlbumBar.singleton().enableAddPics(false);

                ThumbnailPanel thumbPanel = ThumbnailPanel.singleton();
                ThumbsPanel thumbsPanel = ThumbsPanel.singleton();
                thumbPanel.enablePopupMenus(false);

                thumbsPanel.putPercentDone(0);
                thumbsPanel.putIndicatorOn(true);
                thumbPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                int numPics = iPicInfos.size();
                int added = 0;
                Iterator<PicInfo> iter = iPicInfos.iterator();
                while (iter.hasNext() && !iHalt) {
                    PicInfo info = iter.next();
                    try {
                        info.setup();
                        Database.singleton().putPic(info, true);
                        added++;
                        // The rounded percent of pictures handled so far; for example, 2 of 3
                        // gives 67.
                        int percent = (int)(100.0 * (double)added/numPics + .5);

                        PicDisplay disp = new PicDisplay(info);   // add to thumb panels
                        thumbPanel.addPic(disp);
                        ThumbsPanel.singleton().putPercentDone(percent);

                    } catch (Exception xcp) {
                        MAppMsg msg = BpmMsgs.get("unable_add_photo");
                        StatusBox.singleton().queueShowMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
                    }
                }
                DbInfoLabel.singleton().show();
                thumbPanel.showThumbs(false);

                MAppMsg msg = BpmMsgs.get("added_photos");
                StatusBox.singleton().queueShowMsg(msg.format(added, numPics), false);

                AlbumBar.singleton().enableAddPics(true);
                thumbPanel.setCursor(Cursor.getDefaultCursor());
                thumbsPanel.putPercentDone(0);

                AlbumDisplayer displayer = new AlbumDisplayer(iCurAlbum);
                EventQueue.invokeLater(displayer);

                // Set last, still inside the lock; halt() waits on this flag.
                iDone = true;
            }
        }
    }


    // -- Constructors -------------------------------------

    /**
     * Constructor.
    */
    public PictureAdder(Query curAlbum, FileChooser.Event event)
    {
        iCurAlbum = curAlbum;
        iEvent = event;
    }


    /**
     * Constructor.
    */
    public PictureAdder(Query curAlbum, Collection<PicInfo> picInfos)
    {
        iCurAlbum = curAlbum;
        iEvent = null;
        iPicInfos = picInfos;                                     // save info
    }


    // -- Class routines ---------------------------------------------

    /**
     * Display a dialog that asks if he want to add.
     * @return  a collection of PicInfos to be added.  Will be size 0 if he choses not to add any.
    */
    private Collection<PicInfo> confirmAdd()
    {
        LinkedList<PicInfo> picInfos = new LinkedList<PicInfo>();

        if (obtainPicsToAdd(picInfos)) {                          // if we have photos to add
            ProgPreferences pref = ProgPreferences.singleton();
            MAppMsg msg = BpmMsgs.get("add_photos");
            ImageIcon icon = Main.singleton().iconMgr().icon("confirmation");
            ConfirmDialog dialog = new ConfirmDialog(Main.singleton(), "Add Confirmation",
                                                     msg.format(Integer.toString(picInfos.size()), iCurAlbum.name()), icon);
            dialog.setFont(pref.menuFont());
            dialog.center(0.4, 0.15);
            dialog.setResizable(true);

            if (!dialog.display())                                // if not confirmed on what we've got
                picInfos.clear();                                 // dump what we've got
        }

        return picInfos;
    }
  

    /**
     * Obtain the list of pictures to add.
     * @return  true if photos selected
    */
    public boolean obtainPicsToAdd(LinkedList<PicInfo> picInfos)
    {
        boolean result = false;
        LinkedList<String> newFiles = null;
        // Several selections are treated as files only, so directories in them are skipped; a
        // single selection may be a folder.
        if (iEvent.selections().size() > 1)
            newFiles = obtainMultipleFiles();                     // get files selected
        else
            newFiles = obtainFileOrDir();                         // get files or images within dir

        if (newFiles.size() > 0) {
            Collection<PicInfo> infos = iCurAlbum.buildPicInfos(newFiles);
            picInfos.addAll(infos); 
            result = true;
        }
        return result;
    }


    /**
     * He selected more than 1 file so return a list of them.
    */
    private LinkedList<String> obtainMultipleFiles()
    {
        LinkedList<String> result = new LinkedList<String>();
        Iterator<FilePopupObject> files = iEvent.selections().iterator();
        while (files.hasNext()) {
            FilePopupObject file = files.next();
            if (file.getType() == 1)                              // a file, not a directory
                result.add(file.getName());                       // full pathname
        }
        return result;
    }


    /**
     * We have only one file selected so it may be a directory of pics or a non pic.  If a directory,
     * return its pics.
     * @return  a List of picture selected
    */
    private LinkedList<String> obtainFileOrDir()
    {
        LinkedList<String> result = new LinkedList<String>();
        FilePopupObject file = iEvent.selections().getFirst();
        if (file.getType() == 1) {                                // a file, not a directory
            result.add(file.getName());
        } else {                                                  // He selected a directory.  Add all pics in dir.
            File dir = new File(file.getName());
            File[] files = dir.listFiles();
            if (files != null) {
                ProgPreferences pref = ProgPreferences.singleton();
                String[] picExts = ImageIOUtil.IMAGEEXTS;
                // A preference other than "All" narrows the folder scan to that one extension.
                if (!pref.addPicExt().equals("All")) {
                    picExts = new String[1];
                    picExts[0] = "." + pref.addPicExt().toLowerCase();
                }
                ImageChooserFilter filter = new ImageChooserFilter(picExts, false, true, "new image files");
                for (int i = 0; i < files.length; i++) {   // for each file
                    if (filter.accept(files[i]))              // if a pic that is not already in the album
                        result.add(files[i].getAbsolutePath());
                }

                if (result.size() == 0) {
                    MAppMsg msg = BpmMsgs.get("no_new_photos");
                    StatusBox.singleton().showMsg(msg.format(), msg.isError());
                }
            } else {
                MAppMsg msg = BpmMsgs.get("empty_folder");
                StatusBox.singleton().showMsg(msg.format(), msg.isError());
            }
        }
        return result;
   }
                                              

    /**
     * Add current pics to an album and display title window for them.
    */
    public void process()
    {
        AlbumBar.singleton().enableAddPics(false);
        AlbumPanel.singleton().enableAlbumSelection(false);
        AlbumPanel.singleton().enableEdit(false);

        if (iEvent != null)
            iPicInfos = confirmAdd();                             // get pics to add

        if (iPicInfos.size() > 0) {                               // if we have pics to add to an album
            MAppMsg msg = BpmMsgs.get("adding_photos");
            StatusBox.singleton().showMsg(msg.format(iPicInfos.size()), false);

            AdderThread adder = new AdderThread();                // add pics in backgr thread
            adder.setName("PictureAdder");
            adder.start();
        } else {
            AlbumPanel.singleton().enableAlbumSelection(true);
            AlbumBar.singleton().enableAddPics(true);
        }
    }
}
