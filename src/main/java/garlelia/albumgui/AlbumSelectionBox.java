/*
 * Offers album names in a mouse-wheel combo box backed by the database's "album" list, and tracks
 * the chosen album as a Query. Choosing a name looks the album up in the database, selects it in
 * the albums panel, disables the box and asks the album bar to fill pictures, which leads through
 * AlbumPanel to AlbumFiller. Database events keep the names current. A new album is added without
 * starting a fill, and a deleted one is removed, with the album view cleared first when it was the
 * current album.
 */
package garlelia.albumgui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import mlib.MAppMsg;

import evnovia.WheelComboBoxDb;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;
import swing.SwingProgram;
import swing.WheelComboBox;

public class AlbumSelectionBox extends WheelComboBox {
    
    
/*****************************************************************************/
/*                                                                           */
/*                                db handler                                 */
/*                                                                           */
/*****************************************************************************/


private class DbHandler implements Database.Listener {

    public void picAdded(Database.Event event) {
        }


    public void picDeleted(Database.Event event) {
        }


    public void queryAdded(Database.Event event) {
        addAlbum(event.getParm());
        }


    /**
     * The view is cleared, before the name is removed, only when the deleted album is the current
     * one.
     */
    public void queryDeleted(Database.Event event) {
        if (iCurAlbum != null && 
                event.getParm().equals(iCurAlbum.name()))
            AlbumPanel.singleton().clear();

        removeItem(event.getParm());
        }
    }


/*****************************************************************************/
/*                                                                           */
/*                              renderer class                               */
/*                                                                           */
/*****************************************************************************/


private class Renderer implements ListCellRenderer<Object> {
    
    /**
     * Builds a new label for each cell, so values must be Strings; the colors come from
     * preferences whatever isSelected or cellHasFocus are.
     */
    public Component getListCellRendererComponent(JList<?> list, Object value, 
                    int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = new JLabel((String) value);
        label.setOpaque(true);
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setIcon(iAlbumIcon);        

        ProgPreferences pref = ProgPreferences.singleton();
        label.setFont(pref.menuFont());
        label.setBackground(pref.panelBackColor());
        label.setForeground(pref.panelForeColor());

        return label;
        }

    }


/*****************************************************************************/
/*                                                                           */
/*                               Action Handler                              */
/*                                                                           */
/*****************************************************************************/


private class ActionHandler implements ActionListener {
    
    public void actionPerformed(ActionEvent event) {
        // Null means nothing is selected, and the event is then ignored.
        String selection = (String) getSelectedItem();
        if (selection != null) {
            try {
                // If the lookup fails, the catch below removes the name and reports that the album
                // was not found.
                iCurAlbum = Database.singleton().query(selection, true);

                AlbumSelectionBox.this.addItem(iCurAlbum.name());

                // False while addAlbum selects a name itself, so those selections update the
                // current album without starting a fill.
                if (iFillPics) {
                    AlbumsPanel.singleton().selectAlbum(iCurAlbum.name());
                
                    // we don't want them to do anything while they are
                    // waiting
                
                    setEnabled(false);
                    AlbumBar.singleton().fireFillPics();
                    }
                }
            catch (Exception xcp) {
                removeItem(selection);
                MAppMsg msg = BpmMsgs.get("album_not_found");
                StatusBox.singleton().showMsg(msg.format(selection), 
                                    msg.isError());
                }
            }
        // otherwise, no selections
        }
        
    }
    

/*****************************************************************************/
/*                                                                           */
/*                                constructor                                */
/*                                                                           */
/*****************************************************************************/


private Query iCurAlbum = null;
private boolean iFillPics = true; // enable query based pic filling

private ActionHandler iHandler = new ActionHandler();
private ImageIcon iAlbumIcon = null;
private static AlbumSelectionBox Singleton = null;
    

/**
 * Creates the box on first call; the header background set here replaces the entry background that
 * the constructor chose.
 */
public static AlbumSelectionBox singleton() {
    if (Singleton == null) {
        Singleton = new AlbumSelectionBox();
        Singleton.removeFromList();
        Singleton.setBackground(ProgPreferences.singleton().headerBackColor());
        }

    return Singleton;
    }
    
    

private AlbumSelectionBox() {
    setEnabled(true);
    setAcceptEmpty(false);

    addActionListener(iHandler);
    iAlbumIcon = Main.singleton().iconMgr().icon("album");
    setRenderer(new Renderer());
    setBorder(SwingProgram.STDBORDER);

    // Assigned before setDb and the database listener are set up, so a singleton() call made while
    // they run returns this instance instead of building another.
    Singleton = this;
    WheelComboBoxDb db = Database.singleton().comboDb("album");
    setDb(db, false);
    Database.singleton().addListener(new DbHandler());
    setBackground(ProgPreferences.singleton().entryBackColor());
    setEnabled(true);
    setToolTipText("Album Selector");
    ProgPreferences pref = ProgPreferences.singleton();
    setFont(pref.menuFont());
    }

    
/*****************************************************************************/
/*                                                                           */
/*                            interface routines                             */
/*                                                                           */
/*****************************************************************************/


public boolean addAlbum(String name) {
    // Clears iFillPics around addItem and setSelectedItem so any action events they fire only
    // update the current album without filling pictures, then enables the box again.
    boolean added = false;
    iFillPics = false;
    addItem(name);
    setSelectedItem(name);
    setEnabled(true);
    iFillPics = true;
 
    return added;
    }
    
    
public Query getCurAlbum() { return iCurAlbum; }


}
