/*
 * Edits an existing album or saves a copy as a new one, in a non-modal dialog. Call setQuery
 * first, because accept, cancel and custom all work on the query it stores, and it also keeps a
 * clone for undo. Accept validates the panel, rejects duplicate names, stores the query and, on a
 * rename, updates the album selector and web data. The Display button copies the panel's values
 * into the live query and redraws it without saving; cancel restores the clone, which undoes any
 * such preview.
 */
package garlelia.albumsgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import mlib.MAppMsg;

import garlelia.albumgui.AlbumPanel;
import garlelia.albumgui.AlbumSelectionBox;
import garlelia.albumgui.PicturePanel;
import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.db.WebDb;
import garlelia.gui.BpmMsgs;

import swing.DatePanel;
import swing.EntryField;
import swing.StatusBox;
import swing.StdScrollPane;

import utilt.Utility;

/**
 * Win to manage albums.
 */
public class AlbumDialog extends CenteredDialog
{
    /**
     * Live album object shown elsewhere; Display and accept write into it, and cancel restores it
     * from iQuerySave.
     */
    private Query iQuery = null;
    private Query iQuerySave = null;

    private QueryPanel iQueryPanel = new QueryPanel();
    /**
     * Index of the Display button, -1 until the constructor adds it.
     */
    private int iDisplayButton = -1;

    public static float horzFrac()
    {
        return(0.5f);
    }
    public static float vertFrac()
    {
        ProgPreferences pref = ProgPreferences.singleton();
        // Two rows are counted beyond the display fields.
        int numFields = pref.dispFields().size() + 2;
        // For example, 5 display fields and a 12-point font give 7 * 32 + 150 = 374 pixels, about
        // 0.346 of a 1080-pixel screen; the result is capped at 0.95.
        int pixSize = numFields * (pref.menuFont().getSize() + 20) + 150;
        Toolkit tKit = Toolkit.getDefaultToolkit();
        Dimension screen = tKit.getScreenSize();
        float vertFrac = ((float)pixSize / screen.height);
        if (vertFrac > 0.95f)
            vertFrac = 0.95f;
        return(vertFrac);
    }

    private class WindowHandler extends WindowAdapter
    {
        public void windowClosed(WindowEvent event)
        {
            // Runs after dispose, so every way of closing the dialog re-enables adding albums.
            AlbumsBar.singleton().enableAddAlbum(true);
            PicturePanel.singleton().requestFocus();
        }
        public void windowOpened(WindowEvent event)
        {
            iQueryPanel.focusComp().requestFocus();
        }
    }

    /**
     * Construct default album dialog.
     */
    public AlbumDialog(Frame owner)
    {
        super(owner);
        setModal(false);

        addClientPanel(new StdScrollPane(iQueryPanel));
        iDisplayButton = addCustomButton(" Display ", 'D', null, null);
        // Stays disabled unless setQuery finds the album is the one currently shown.
        enableCustomButton(iDisplayButton, false);

        setFont(ProgPreferences.singleton().menuFont());
        EntryField.putBackColorAll(ProgPreferences.singleton().entryBackColor());
        DatePanel.putBackColorAll(ProgPreferences.singleton().entryBackColor());
        addWindowListener(new AlbumDialog.WindowHandler());
    }

    /**
     * Perform accept processing.
     */
    public void accept(DialogEvent event)
    {
        // Get & check all data input fields.
        //
        String result = iQueryPanel.testIfValid();
        if (result != null) {
            StatusBox.singleton().showMsg(result,true);
            return;
        }

        // Save album
        //
        try {
            Query query = iQueryPanel.query();
            // An empty previous name marks a query not yet stored, so it is saved as a new album.
            boolean isCopy = (query.prevName().length() == 0);
            if (isCopy) {
                // Save copy as new album (duplicate not allowed)
                //
                Query existing = Database.singleton().query(query.name(), false);
                // Any stored album with this name counts as a duplicate; returning leaves the
                // dialog open so the name can be changed.
                boolean error = (existing != null);
                if (error) {
                    MAppMsg msg = BpmMsgs.get("duplicate_album");
                    StatusBox.singleton()
                        .showMsg(msg.format(query.name()),msg.isError());
                    return;
                } else {
                    Database.singleton().putQuery(query, true);
                    // The dialog is disposed only after the save succeeds.
                    dispose();
                    AlbumsPanel.singleton().showAlbums(true);
                    DbInfoLabel.singleton().show();
                    CategorySelectionBox.singleton().addItem(query.category());
                    MAppMsg msg = BpmMsgs.get("album_added");
                    StatusBox.singleton()
                        .showMsg(msg.format(query.name()),msg.isError());
                }
            } else {
                // Save edited album
                //
                // The panel edits the stored album itself, so only another album of that name
                // is a duplicate.
                Query other = Database.singleton().query(query.name(), false);
                if (other != null && !other.id().equals(query.id())) {
                    MAppMsg msg = BpmMsgs.get("duplicate_album");
                    StatusBox.singleton()
                        .showMsg(msg.format(query.name()),msg.isError());
                    return;
                }
                // The live object is updated first, so the reshow below shows the saved values.
                iQuery.assign(query);
                Database.singleton().putQuery(query, true);
                // A rename occurs when the previous name differs from the new one; the album is
                // stored under its id with the new name, so the old name is only replaced in the
                // album selector (the selected one stays selected).
                boolean isRename = (query.prevName().length() >= 0
                                    && !query.prevName().equals(query.name()));
                if (isRename) {
                    // Album name has changed. Rename in album selector and webdata
                    //
                    AlbumSelectionBox box = AlbumSelectionBox.singleton();
                    if (query.prevName().equals(box.getSelectedItem()))
                        box.addAlbum(query.name());
                    else
                        box.addItem(query.name());
                    box.removeItem(query.prevName());
                    WebDb webDb = Database.singleton().webDb();
                    // Web data is kept under the album name, so it must follow the rename.
                    webDb.rename(query.prevName(), query.name());
                }
                CategorySelectionBox.singleton().addItem(query.category());
                dispose();
                AlbumPanel.singleton().reshowAlbumIfCurrent(iQuery);
                MAppMsg msg = BpmMsgs.get("album_saved");
                StatusBox.singleton()
                    .showMsg(msg.format(query.name()),msg.isError());
            }
        } catch (Exception xcp) {
            // On failure the dialog stays open, and the message includes the exception's text.
            MAppMsg msg = BpmMsgs.get("unable_save_album");
            StatusBox.singleton().showMsg(msg.format(Utility.xcpMsg(xcp)),msg.isError());
        }
    }

    /**
     * Perform cancel processing.
     */
    public void cancel(DialogEvent event)
    {
        dispose();
        MAppMsg msg = BpmMsgs.get("edit_cancelled");
        StatusBox.singleton().showMsg(msg.format(),msg.isError());
        // Undoes changes that Display previews wrote into the live query, then redraws it if it is
        // shown.
        iQuery.assign(iQuerySave);
        AlbumPanel.singleton().reshowAlbumIfCurrent(iQuery);
    }

    /**
     * Set the query the dialog is operating on.
     *
     * @param query     The query the dialog is operating on.
     */
    public void setQuery(Query query)
    {
        iQuery = query;
        // The clone is taken before the panel starts editing, so it holds the values from before
        // the edit.
        iQuerySave = (Query)iQuery.clone();
        iQueryPanel.putQuery(true, iQuery);
        setFocusComp(iQueryPanel.focusComp());

        // The preview only makes sense for the album already shown in the album panel.
        if (AlbumPanel.singleton().isCurAlbum(iQuery.name()))
            enableCustomButton(iDisplayButton, true);
    }

    /**
     * Perform custom processing.
     */
    public void custom(int index, DialogEvent event)
    {
        // Get & check all data input fields.
        //
        String msg = iQueryPanel.testIfValid();
        if (msg != null) {
            StatusBox.singleton().showMsg(msg,true);
            return;
        }

        // Update and display album
        //
        iQuery.assign(iQueryPanel.query());
        AlbumPanel.singleton().reshowAlbumIfCurrent(iQuery);
    }
}
