/*
 * Deletes an album, and optionally its photos, after a confirmation the user gives in a non-modal
 * dialog. The inner panel holds a No/Yes radio pair that accept reads to decide whether photos go
 * too. While holding the Database singleton's lock, accept removes the photos from the database,
 * thumbnail view and picture view, then deletes the album's query and its web-data entry, drops
 * its popup item and reports the result. Any exception becomes a status message, and the wait
 * cursor is reset in every case.
 */
package garlelia.albumsgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import mlib.MAppMsg;

import garlelia.albumgui.PicturePanel;
import garlelia.albumgui.ThumbnailPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import popup.PopupObject;
import popup.PopupPanel;

import swing.PanelLabel;
import swing.StatusBox;

/**
 * Dialog for deletion of an existing album.
 */
public class AlbumDeleteDialog extends CenteredDialog
{
    private Panel iPanel = new Panel();
    private Query iQuery = null;
    private PopupObject iPopupObj = null;
    private PopupPanel iPopupPanel = null;

    //
    // Return horizontal and vertical fractions of window size
    //
    public static float horzFrac()
    {
        return(0.45f);
    }
    /**
     * Height is twice the menu font size plus 105 pixels, as a share of screen height; for
     * example, a 12-point font gives 129 pixels, about 0.119 of a 1080-pixel screen, with no upper
     * cap.
     */
    public static float vertFrac()
    {
        int pixSize = 2 * ProgPreferences.singleton().menuFont().getSize() + 105;
        Toolkit tKit = Toolkit.getDefaultToolkit();
        Dimension screen = tKit.getScreenSize();
        float vertFrac = ((float)pixSize / screen.height);
        return(vertFrac);
    }

    private class Panel extends JPanel {
        private PanelLabel jLabel = null;
        private JRadioButton jNoButton = new JRadioButton();
        private JRadioButton jYesButton = new JRadioButton();

        public Panel()
        {
            setBackground(ProgPreferences.singleton().dialogColor());
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            add(Box.createHorizontalStrut(10));
            ImageIcon icon = Main.singleton().iconMgr().icon("confirmation");
            add(new JLabel(icon));
            add(Box.createHorizontalStrut(10));

            jLabel = new PanelLabel("Delete album photos also?");
            add(jLabel,null);
            add(new PanelLabel("No"));
            add(jNoButton);
            add(new PanelLabel("Yes"));
            add(jYesButton);

            ButtonGroup group = new ButtonGroup();
            group.add(jNoButton);
            group.add(jYesButton);

            jNoButton.setBackground(getBackground());
            jYesButton.setBackground(getBackground());
            // Photos are kept unless the user picks Yes.
            jNoButton.setSelected(true);
        }

        public boolean deletePics()
        {
            return(jYesButton.isSelected());
        }
    }

    public AlbumDeleteDialog(Frame owner, Query query, PopupPanel panel, PopupObject obj)
    {
        super(owner);
        setModal(false);
        iQuery = query;
        iPopupPanel = panel;
        iPopupObj = obj;

        addClientPanel(iPanel);
    }

    public void accept(DialogEvent event)
    {
        // The dialog closes before the work starts, and the name is read outside the try so the
        // failure message can still include it.
        dispose();
        String albumName = iQuery.name();
        try {
            AlbumsPanel.singleton().setCursor
                        (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Database db = Database.singleton();
            // Code that also synchronizes on this database object cannot run its changes in
            // between these deletions.
            synchronized (db) {
                int numPics = 0;
                if (iPanel.deletePics()) {
                    // The photos are selected through the album's query before that query is
                    // deleted below.
                    Collection<PicInfo> pics = db.selectPicInfos
                                               (iQuery);
                    db.deletePics(pics, true);
                    ThumbnailPanel.singleton().deletePics(pics);
                    PicturePanel.singleton().clear(pics);
                    // When photos are kept, numPics stays 0 and the message reports zero photos.
                    numPics = pics.size();
                }
                db.deleteQuery(iQuery.id(), true);
                // The web data is removed by album name, not by id.
                db.webDb().delete(albumName);
                iPopupPanel.remove(iPopupObj);
                iPopupPanel.showItems();
                MAppMsg msg = BpmMsgs.get("deleted_album");
                StatusBox.singleton().showMsg
                      (msg.format(albumName,Integer.toString(numPics)),msg.isError());
                DbInfoLabel.singleton().show();
            }
        } catch (Exception xcp) {
            MAppMsg msg = BpmMsgs.get("unable_delete_album");
            StatusBox.singleton().queueShowMsg(msg.format(albumName),msg.isError());
        } finally {
            // Runs on success and on failure, so the albums panel never keeps the wait cursor.
            AlbumsPanel.singleton().setCursor(Cursor.getDefaultCursor());
        }
    }

    public void cancel(DialogEvent event)
    {
        dispose();
    }

    public void custom(int index, DialogEvent event)
    {
    }
}
