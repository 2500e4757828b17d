/*
 * Builds the album view: the album bar on top, and below it a three-way split of thumbnails,
 * picture information and the picture itself, reached through a lazily created singleton. Button
 * presses on the album bar go to ControlsHandler, which toggles panes, steps through thumbnails,
 * zooms, opens help, adds files through PictureAdder or starts an AlbumFiller for the chosen
 * album. The panel also offers the clear and enable routines that AlbumFiller and the selection
 * box call around a fill. It holds the iAddingPics flag that the filler sets while pictures load,
 * and passes show-albums requests on to registered listeners.
 */
package garlelia.albumgui;

import filedialog.FileChooser;

import help.HelpEvent;
import help.HelpListener;
import help.HelpPrefs;
import help.HelpWindow;

import java.awt.BorderLayout;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import mlib.MAppMsg;

import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;
import garlelia.gui.MainPanel;
import garlelia.picinfogui.PicInfoPanel;

import popup.PopupObject;

import swing.ColorPanel;
import swing.NestedSplitPanel;
import swing.StatusBox;

import utilt.Utility;

public class AlbumPanel extends ColorPanel {

    
/*****************************************************************************/
/*                                                                           */
/*                                 Listener                                  */
/*                                                                           */
/*****************************************************************************/


public interface Listener extends EventListener {
    /**
     * Called by fireShowAlbums when the album bar asks for the albums list.
     */
    void showAlbums(Event event);
    }

    
/*****************************************************************************/
/*                                                                           */
/*                                  Event                                    */
/*                                                                           */
/*****************************************************************************/


public static class Event extends EventObject {

    /**
     * Package-private, so only this package creates events, with the panel as their source.
     */
    Event(Object source) { super(source); }
    }


/*****************************************************************************/
/*                                                                           */
/*                              control handler                              */
/*                                                                           */
/*****************************************************************************/


private class ControlsHandler implements AlbumBar.Listener {

    /**
     * Passes the album bar's request on to this panel's own listeners.
     */
    public void showAlbums(AlbumBar.Event event) {
        fireShowAlbums();
        }

    
    public void showTags(AlbumBar.Event event) {
        PicturePanel.singleton().enableTags(event.isUserEnabledTags());
        }
        
    
    /**
     * Flips the information pane and lays out the split again with the thumbnail flag unchanged;
     * showThumbnails does the same for the thumbnail pane.
     */
    public void showPicInfo(AlbumBar.Event event) {
        boolean displayed = iInfoDisplayed;
        iInfoDisplayed = !displayed;
        iNestedPanel.showComps(iThumbDisplayed, iInfoDisplayed);
        }
        
    
    public void showThumbnails(AlbumBar.Event event) {
        boolean displayed = iThumbDisplayed;
        iThumbDisplayed = !displayed;
        iNestedPanel.showComps(iThumbDisplayed, iInfoDisplayed);
        }
        
    
    /**
     * Add-pictures is disabled before PictureAdder processes the chosen files, so a second add
     * cannot begin meanwhile; it is turned back on outside this method.
     */
    public void addPics(FileChooser.Event event) {
        Query curAlbum = AlbumSelectionBox.singleton().getCurAlbum();
        
        PictureAdder adder = new PictureAdder(curAlbum, event);
        AlbumBar.singleton().enableAddPics(false);
        adder.process();
        }


    /**
     * Add-pictures stays disabled until the filler's cleanup turns it back on. If a fill is
     * already running, startNew halts it and does not start this album, so this request leaves the
     * view unfilled.
     */
    public void fillPics(AlbumBar.Event event) {
        AlbumBar.singleton().enableAddPics(false);
        AlbumFiller.startNew(event.getCurAlbum());
        }
        

    /**
     * Moves the selection back one thumbnail, then opens the first entry of the selection list;
     * showNextPic takes the same steps in the other direction.
     */
    public void showPrevPic(AlbumBar.Event event) {
        ThumbnailPanel.singleton().selectPrevItem(true);
        LinkedList<PopupObject> selections = 
                    ThumbnailPanel.singleton().selections();
        Thumbnail thumb = (Thumbnail) selections.getFirst();
        
        if (thumb != null)
            thumb.handleOpen(); // open picture
        }
        

    public void showNextPic(AlbumBar.Event event) {
        ThumbnailPanel.singleton().selectNextItem(true);
        LinkedList<PopupObject> selections = 
                        ThumbnailPanel.singleton().selections();
        Thumbnail thumb = (Thumbnail) selections.getFirst();

        if (thumb != null)
            thumb.handleOpen(); // open picture
        }
        

    public void zoomIn(AlbumBar.Event event) {
        PicturePanel.singleton().zoomIn(1.0);
        }
        

    public void zoomOut(AlbumBar.Event event) {
        PicturePanel.singleton().zoomOut(1.0);
        }
        

    public void resize(AlbumBar.Event event) {
        PicturePanel.singleton().resize();
        }
        

    /**
     * Creates a new help window on every request, with a handler that reports load errors and
     * calls MainPanel.enableHelp again when the window closes.
     */
    public void help(AlbumBar.Event event) {
        HelpPrefs prefs = ProgPreferences.singleton().helpPrefs();
        
        ImageIcon icon = Main.singleton().iconMgr().icon("bpm");
        HelpWindow dialog = HelpWindow.create(Main.TheHelpTree, icon, prefs);
        dialog.addHelpListener(new HelpHandler());
        MainPanel.enableHelp();
        dialog.setVisible(true);        
        }


    }


private class HelpHandler implements HelpListener {

    /**
     * Uses showMsg directly rather than the queued form that AlbumFiller uses.
     */
    public void ioError(HelpEvent event, Exception xcp) {
        MAppMsg msg = BpmMsgs.get("no_help");
        StatusBox.singleton().showMsg(msg.format(Utility.xcpMsg(xcp)), 
                                    msg.isError());
        }


    /**
     * A selection in the help window needs no action here.
     */
    public void selected(HelpEvent event) {
        }
        
        
    public void windowClosing(HelpEvent event) {
        MainPanel.enableHelp();
        }
    }


/*****************************************************************************/
/*                                                                           */
/*                                constructor                                */
/*                                                                           */
/*****************************************************************************/


private LinkedList<Listener> iLis = new LinkedList<Listener>();

/**
 * Holds the thumbnail, information and picture panes; the flags below record which of the first
 * two show, and showComps must be called again after either changes.
 */
private NestedSplitPanel iNestedPanel = new NestedSplitPanel();

private boolean iInfoDisplayed = true;
private boolean iThumbDisplayed = true;
private boolean iSelectionEnabled = true;
/**
 * AlbumFiller sets this true before adding thumbnails and false in its cleanup.
 */
private boolean iAddingPics = false; // true if pictures being added/refilled

private static AlbumPanel Singleton = null;


/**
 * Creates the panel on first call; the constructor also assigns Singleton, so both paths yield the
 * same instance.
 */
public static AlbumPanel singleton() {
    if (Singleton == null)
        Singleton = new AlbumPanel();
    
    return Singleton;
    }


/**
 * Builds the layout from the other singletons and listens to the album bar; the information panel
 * starts disabled until a picture is set. Both the thumbnail and information panes start visible,
 * matching the flag defaults.
 */
private AlbumPanel() {
    setLayout(new BorderLayout());
    add(AlbumBar.singleton(), BorderLayout.NORTH);
    add(iNestedPanel, BorderLayout.CENTER);

    PicInfoPanel.singleton().setEnabled(false);
    AlbumBar.singleton().addListener(new ControlsHandler());

    iNestedPanel.setLeftComp(ThumbsPanel.singleton());
    iNestedPanel.setCenterComp(PicInfoPanel.singleton());
    iNestedPanel.setRightComp(PicturePanel.singleton());

    iNestedPanel.showComps(true, true);
    Singleton = this;
    }


    
/*****************************************************************************/
/*                                                                           */
/*                            interface routines                             */
/*                                                                           */
/*****************************************************************************/


public synchronized void addListener(Listener lis) {
    // A null listener counts as already present, so it is never added, and an instance already in
    // the list, compared by identity, is not added twice.
    boolean exists = (lis == null);
    
    Iterator<Listener> iter = iLis.iterator();
    while (!exists && iter.hasNext()) {
        exists = (iter.next() == lis);
        }

    if (!exists)
        iLis.add(lis);
    }
        
    
/**
is a function as opposed to a query since the caller may wish to select the
item in the ListBox if it was added to the Db
*/    
public boolean addAlbumSelection(String albumName) {
    return AlbumBar.singleton().addAlbumSelection(albumName);
    }
        
    

/**
 * Refills only when the album's name matches the selected album.
 */
public void reshowAlbumIfCurrent(Query album) {
    if (isCurAlbum(album.name())) {
        // A filler still running is halted first; startNew alone would only halt it.
        AlbumFiller.halt();
        AlbumFiller.startNew(album);
        }
    }


/**
 * False when no album is selected; otherwise an exact, case-sensitive comparison of names.
 */
public boolean isCurAlbum(String name) {
    boolean isCur = false;
    
    Query curAlbum = AlbumSelectionBox.singleton().getCurAlbum();
    if (curAlbum != null)
        isCur = curAlbum.name().equals(name);
        
    return isCur;
    }


public boolean isAddingPics() { return iAddingPics; }


public boolean isSelectionEnabled() { return iSelectionEnabled; }


/**
can be called when the size changes so as to try to keep the relationships
between components fairly constant
*/    
public void setupSizes() {
    iNestedPanel.setupSizes();
    }

    
/*****************************************************************************/
/*                                                                           */
/*                           component control routines                      */
/*                                                                           */
/*****************************************************************************/


public void clear() {
    // Empties the picture and thumbnails, resets progress and disables add-pictures; AlbumFiller
    // calls this at the start of every fill, and its cleanup enables adding again.
    clearPic();
    ThumbnailPanel.singleton().clear();
    ThumbsPanel.singleton().putIndicatorOn(false);
    ThumbsPanel.singleton().putPercentDone(0);
    AlbumBar.singleton().enableAddPics(false);
    }


/**
 * Sets the information pane's visibility rather than toggling it.
 */
void showPicInfoPanel(boolean show) {
    iInfoDisplayed = show;
    iNestedPanel.showComps(iThumbDisplayed, iInfoDisplayed);
    }
    

/**
 * Resets the information panel to a blank PicInfo and disables it, and turns off the picture
 * controls through enablePics.
 */
void clearPic() {
    PicturePanel.singleton().clear();

    enablePics(false);
    PicInfoPanel.singleton().setPicInfo(new PicInfo());
    PicInfoPanel.singleton().setEnabled(false);
    AlbumBar.singleton().enableTags(false);
    }
    

/**
 * Returns the album bar's previous selection state and records the new one for isSelectionEnabled.
 */
boolean enableAlbumSelection(boolean enable) {
    boolean was = AlbumBar.singleton().enableAlbumSelection(enable);
    iSelectionEnabled = enable;
    return was;
    }
    

void enableEdit(boolean enable) {
    PicInfoPanel.singleton().enableEdit(enable);
    }
    

/**
 * Tags are permitted and enabled together, so disabling also withdraws the permission.
 */
void enablePics(boolean enable) {
    AlbumBar.singleton().enableNextPrevPic(enable);
    AlbumBar.singleton().enableZoom(enable);
    AlbumBar.singleton().permitTags(enable);
    AlbumBar.singleton().enableTags(enable);
    AlbumBar.singleton().enableSlideshow(enable);
    }
    

/*****************************************************************************/
/*                                                                           */
/*                               event handling                              */
/*                                                                           */
/*****************************************************************************/


private void fireShowAlbums() {
    // One event instance goes to every listener, in registration order.
    Event event = new Event(this);
    
    Iterator<Listener> iter = iLis.iterator();
    while (iter.hasNext()) {
        Listener lis = iter.next();
        lis.showAlbums(event);
        }
    }


/*****************************************************************************/
/*                                                                           */
/*                               utility routines                            */
/*                                                                           */
/*****************************************************************************/


boolean isInfoDisplayed() { return iInfoDisplayed; }


boolean isThumbDisplayed() { return iThumbDisplayed; }
    
    
void removeListener(Listener lis) {
    iLis.remove(lis);
    }
        
    
/**
 * The previous picture is cleared first, then the information panel gets this picture's info
 * before the picture is drawn with the same 1.0 argument that AlbumFiller.cleanup uses.
 */
void putPic(PicDisplay disp) throws Exception {
    PicturePanel.singleton().clear();
    PicInfoPanel.singleton().setPicInfo(disp.info());
    PicturePanel.singleton().showPic(disp, 1.0);
    }


void setAddingPics(boolean addingPics) {
    iAddingPics = addingPics;
    }
    

}
