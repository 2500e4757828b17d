/*
 * Loads the pictures of one album query into the album view on a background thread, with one
 * filler tracked at a time through a static reference. startNew launches a filler only when none
 * is tracked. run then takes the database lock and calls setup to select the pictures, asking for
 * confirmation on large albums. It adds a thumbnail for each picture while it updates the percent
 * indicator, and calls cleanup at the end to restore the controls. halt sets a flag that the
 * picture loop checks, then waits until run reports that it has finished.
 */
package garlelia.albumgui;

import dialog.ConfirmDialog;

import java.awt.Cursor;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;

import misc.BackThreadGroup;

import mlib.MAppMsg;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;
import garlelia.picinfogui.InfoPanelTop;

import swing.StatusBox;

import utilt.Utility;

public class AlbumFiller extends Thread {
    
    
/*****************************************************************************/
/*                                                                           */
/*                              starting and stopping                        */
/*                                                                           */
/*****************************************************************************/


private Query iCurQuery = null;
/**
 * Set by halt from another thread; run checks it before and after taking each picture, so a fill
 * stops only between pictures.
 */
private boolean iHalt = false;
/**
 * Set at the very end of run, after cleanup; halt polls it to learn that the thread has finished.
 */
private boolean iDone = false;

/**
 * The filler currently tracked, or null; cleared both by run when it ends and by halt.
 */
private static AlbumFiller Singleton = null;

    
/**
 * Returns true only when a new filler was started. When one is already tracked, it logs the
 * collision and halts that one instead, returning false without starting the given query, so the
 * caller must call again to fill it.
 */
public static synchronized boolean startNew(Query query) {
    boolean started = false;

    if (Singleton == null) {
        Singleton = new AlbumFiller(query);
        Singleton.start();
        started = true;
        }
    else {
        try {
            MAppMsg msg = BpmMsgs.get("synch");
            Main.singleton().logger().writeln(msg.format("startNew"));
            halt();
            }
        catch (Exception xcp) { }
        }

    return started;
    }


/**
 * Blocks the caller, polling every 100 ms, until the running filler sets iDone; because the method
 * is synchronized on the class, startNew cannot run in the meantime. An interrupt ends the wait
 * early, but the reference is still cleared.
 */
public static synchronized void halt() {

    if (Singleton != null) {

        // give a signal to halt...

        Singleton.iHalt = true;

        // now we have to wait for it to halt...

        try {
            // Singleton is checked again on each pass because run sets it to null itself when it
            // finishes.
            while (Singleton != null && !Singleton.iDone) {
                Thread.sleep(100);
                }
            }
        catch (InterruptedException ie) { }

        Singleton = null;
        }
        
    }


/*****************************************************************************/
/*                                                                           */
/*                               utility routines                            */
/*                                                                           */
/*****************************************************************************/


private static boolean queryProceed(Collection<PicInfo> pics) throws Exception {
    // Shows a modal confirmation that states the number of pictures, and returns the user's
    // answer; setup calls it only for albums at or above the large-album threshold.
    ProgPreferences pref = ProgPreferences.singleton();
    
    ImageIcon icon = Main.singleton().iconMgr().icon("confirmation");
    MAppMsg msg = BpmMsgs.get("album_display");
    ConfirmDialog dialog = new ConfirmDialog(Main.singleton(), 
                "Album Display Confirmation",  msg.format(pics.size()), icon);
    dialog.setFont(pref.menuFont());
    dialog.center(0.5, 0.2);
    return dialog.display();
    }


/**
 * Sums file sizes in KB and rounds to whole MB at 1000 KB per MB: for 2600 KB, 0.001 * 2600 = 2.6,
 * and (int)(0.5 + 2.6) = 3, giving "3 MB"; an empty collection gives "0 MB".
 */
private static String albumSize(Collection<PicInfo> picInfos) {
    int sizeKB = 0;
    
    for (PicInfo info : picInfos) {
        sizeKB += info.getFileInfo().getSizeKB();
        }
        
    float sizeMB = 0.001f*sizeKB;
    String size = (int) (0.5 + sizeMB) + " MB";
    return size;
    }

    
/*****************************************************************************/
/*                                                                           */
/*                              constructor                                  */
/*                                                                           */
/*****************************************************************************/


private AlbumFiller(Query query) {
    // Runs in the shared background thread group under a fixed name; startNew, not the
    // constructor, starts the thread.
    super(BackThreadGroup.group(), "AlbumFiller");
    iCurQuery = query;
    Singleton = this;
    iHalt = false;
    }
    

/*****************************************************************************/
/*                                                                           */
/*                                main                                       */
/*                                                                           */
/*****************************************************************************/


public void run() {

    // Holds the database lock for the whole fill, so other code synchronized on the database waits
    // until the album is loaded or halted.
    synchronized (Database.singleton()) {
        boolean dispCanceled = false;
        AlbumPanel aPanel = AlbumPanel.singleton();
        // Clears the picture, thumbnails and progress before anything is selected, so a declined
        // or failed fill leaves an empty view.
        aPanel.clear();

        int dispCount = 0;
        int errCount = 0;

        try {
            aPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Collection<PicInfo> pics = setup();
            // setup returns null only when the user declines a large album; an empty album comes
            // back as an empty collection, so the found message still shows and the loop below
            // does not run.
            if (pics != null) {
                aPanel.setAddingPics(true);
                MAppMsg msg = BpmMsgs.get("photos_found");
                String size = pics.size() + " photos (" + albumSize(pics) + ")";
                StatusBox.singleton().queueShowMsg(msg.format(size, 
                                iCurQuery.name()), msg.isError());
                ThumbsPanel.singleton().putPercentDone(0);
                ThumbsPanel.singleton().putIndicatorOn(true);

                int numPics = pics.size();
                int picNum = 0;

                Iterator<PicInfo> iter = pics.iterator();
                while (iter.hasNext() && !iHalt) {
                    picNum++;
                    // Percent done after this picture, rounded: for picture 2 of 3, 100.0 * 2 / 3
                    // = 66.67, plus 0.5, truncates to 67. numPics is at least 1 inside the loop,
                    // so the division is safe from zero.
                    int percent = (int) (100.0 * picNum/numPics + 0.5);

                    PicInfo info = iter.next();
                    // This second check lets a halt requested while the iterator advanced skip the
                    // setup of this picture.
                    if (!iHalt) {
                        try {
                            info.setup();
                            dispCount++;
                            PicDisplay disp = new PicDisplay(info, dispCount);
                            ThumbnailPanel.singleton().addPic(disp);
                            }
                        catch (Exception xcp) {
                            errCount++;
                            }
                        ThumbsPanel.singleton().putPercentDone(percent);
                        }
                    }
                }
            }
        catch (Exception xcp) {
            // Failures in setup or in the messages end the fill and are reported, but the finally
            // block still runs cleanup.
            StatusBox.singleton().queueShowMsg(Utility.xcpMsg(xcp), true);
            }
        finally {
            try {
                // Exceptions from cleanup are swallowed so that iDone is always set; without it
                // halt would keep polling.
                cleanup(dispCount, errCount, dispCanceled);
                }
            catch (Exception xcp) { }
        
            iDone = true;
            // Cleared here as well as in halt, so startNew can launch a new filler after a normal
            // finish.
            Singleton = null;
            }
        }
    }


/*****************************************************************************/
/*                                                                           */
/*                                setup                                      */
/*                                                                           */
/*****************************************************************************/


private Collection<PicInfo> setup() throws Exception {
    // Disables editing and the album bar controls, clears the thumbnails, then selects the
    // pictures of the current query. Returns the pictures to show, an empty collection for an
    // empty album, or null when the user declines a large album.
    AlbumPanel aPanel = AlbumPanel.singleton();
  
    aPanel.enableEdit(false);
    AlbumBar.singleton().enableAddPics(false); // caller must re-enable

    AlbumBar.singleton().enableNextPrevPic(false);
    AlbumBar.singleton().enableZoom(false);
    AlbumBar.singleton().enableSlideshow(false);

    ThumbnailPanel thumbPanel = ThumbnailPanel.singleton();
    thumbPanel.clear();
    thumbPanel.enablePopupMenus(false);

    aPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    MAppMsg msg = BpmMsgs.get("selecting_photos");
    StatusBox.singleton().queueShowMsg(msg.format(), msg.isError());

    Collection<PicInfo> pics = 
                Database.singleton().selectPicInfos(iCurQuery);

    if (pics.size() == 0) {
        msg = BpmMsgs.get("album_empty");
        StatusBox.singleton().queueShowMsg(
                            msg.format(iCurQuery.name()), msg.isError());
        }
    else {
        ProgPreferences pref = ProgPreferences.singleton();

        // Albums strictly below the threshold load without asking; at or above it the user must
        // confirm.
        boolean proceed = pics.size() < pref.largeAlbumThreshold();
        if (!proceed)
            proceed = queryProceed(pics);

        if (proceed) {
            // The combo boxes are refreshed only when the preference is exactly "Yes".
            if (pref.resetFields().equals("Yes"))
                InfoPanelTop.singleton().updateComboBoxes(pics);

            Iterator<PicInfo> iter = pics.iterator();
            // The query thumbnail is set up from the first picture; pics is non-empty in this
            // branch, so next() has an element.
            iCurQuery.setupThumb(iter.next());
            }
        else
            pics = null;
        }

    return pics;
    }

    
/*****************************************************************************/
/*                                                                           */
/*                                cleanup                                    */
/*                                                                           */
/*****************************************************************************/


private void cleanup(int dispCount, int errCount, 
                    boolean dispCanceled) throws Exception {
    // Undoes what setup disabled. When pictures were shown, it reveals the thumbnails and opens
    // the first picture unless that picture has the shared default thumbnail; otherwise it clears
    // the query thumbnail. It reports the count of failed pictures, then restores add-pictures,
    // album selection, popups, cursor and progress in every case.
    AlbumPanel aPanel = AlbumPanel.singleton();

    ThumbsPanel.singleton().putIndicatorOn(false);

    if (!dispCanceled) {
        if (dispCount > 0) {
            ThumbnailPanel thumbPanel = ThumbnailPanel.singleton();
            thumbPanel.showThumbs(true);
            Thumbnail tnail = thumbPanel.firstThumb();
            PicDisplay picDisp = tnail.picDisp();
            // A reference comparison with the shared default thumbnail, so only a picture with a
            // thumbnail of its own is opened.
            if (picDisp.info().thumbnail() != Thumbnail.DefaultThumbnail)
                PicturePanel.singleton().showPic(picDisp, 1.0);
            }
        else
            iCurQuery.setupThumb(null); // no pictures were displayed
        
        if (errCount > 0) {
            MAppMsg msg = BpmMsgs.get("unable_display_photos");
            StatusBox.singleton().queueShowMsg(msg.format(
                        Integer.toString(errCount)), msg.isError());
            }
        }

    AlbumsPanel.singleton().queueShowAlbums(false);
    // This is the re-enable that the comment in setup calls for.
    AlbumBar.singleton().enableAddPics(true);
    
    aPanel.setAddingPics(false);
    aPanel.enableAlbumSelection(true);
    aPanel.setCursor(Cursor.getDefaultCursor());
    ThumbnailPanel.singleton().enablePopupMenus(true);
    ThumbsPanel.singleton().putPercentDone(0);
    }
    

}
