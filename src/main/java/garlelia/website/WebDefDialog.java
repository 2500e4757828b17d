/*
 * A modal dialog that edits one website definition and starts its build, upload or removal.
 * setSite hands the dialog a clone of the site, which the panel fills in. Build saves the clone to
 * the database and starts a WebMgr in build mode. Upload starts one in upload mode once the FTP
 * host, user id and password are set. Delete removes the uploaded folder and the database entry.
 * The constructor stores the dialog in a static field that windowClosed clears; the static enable,
 * put and query methods act on that instance and do nothing while it is null, so other code can
 * drive the buttons and progress without holding a reference.
 */
package garlelia.website;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import files.ApacheFtpServer;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import mlib.MAppMsg;

import garlelia.albumgui.PicturePanel;
import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Website;
import garlelia.db.WebsiteDef;
import garlelia.gui.BpmMsgs;

import swing.StatusBox;

import utilt.Utility;

/**
 * A singleton class to put up the modal dialog box for
 * creating and changing website definitions.
 */
public class WebDefDialog extends CenteredDialog
{
    private Website iSite = null;
    private WebDefPanel iWebDefPanel = null;
    /**
     * Indexes returned by addCustomButton; custom and enableCustomButton identify these buttons by
     * them.
     */
    private int iUploadButton = -1;
    private int iDeleteButton = -1;

    /**
     * Static so that the close and cancel paths can tell whether a manager was ever started.
     */
    private static WebMgr Mgr = null;
    private static WebDefDialog Singleton = null;
    
    //------------------------------------------------------------------------
    //
    // Inner class to handle events.

    private class WindowHandler extends WindowAdapter
    {
        @Override
        public void windowClosed(WindowEvent event)
        {
            if (Mgr != null)
            {
                // halt is static, so it acts without going through the instance held in Mgr.
                WebMgr.halt();
            }
            PicturePanel.singleton().requestFocus();
            // From this point the static methods do nothing until another dialog is built.
            Singleton = null; // Only good while gui shows
        }
    }

    private static class DateUpdater extends Thread
    {
        private Date iLastBuild = null;
        private Date iLastUpload = null;

        public DateUpdater(Date lastBuild, Date lastUpload)
        {
            iLastBuild = lastBuild;
            iLastUpload = lastUpload;
        }

        @Override
        public void run()
        {
            try
            {
                // Reads Singleton when the updater runs on the event thread, not when the updater
                // was created.
                Singleton.iWebDefPanel.
                    putDates(Singleton.iSite, iLastBuild, iLastUpload);
            }
            catch (Exception e)
            {
                // Can't occur
            }
        }
    }

    //------------------------------------------------------------------------
    //
    // Other own methods
    
    public static void enableBuild(boolean enable)
    {
        if (Singleton != null)
        {
            Singleton.enableAcceptButton(enable);
        }
    }

    public static void enableUpload(boolean enable)
    {
        // This block runs one at a time with any other code that locks the database object.
        synchronized (Database.singleton())
        {
            if (Singleton != null)
            {
                Singleton.enableCustomButton(Singleton.iUploadButton, enable);
            }
        }
    }

    public static void enableDelete(boolean enable)
    {
        if (Singleton != null)
        {
            Singleton.enableCustomButton(Singleton.iDeleteButton, enable);
        }
    }
 
    public static void enableCancel(boolean enable)
    {
        synchronized (Database.singleton())
        {
            if (Singleton != null)
            {
                Singleton.enableCancelButton(enable);
            }
        }
    }

    public static void putPercent(int percent)
    {
        if (Singleton != null)
        {
            Singleton.iWebDefPanel.putPercent(percent);
        }        
    }

    public static void putDates(Date lastBuild, Date lastUpload)
    {
        if (Singleton != null)
        {
            // Callers must be off the event dispatch thread, since invokeAndWait refuses to run
            // from that thread.
            DateUpdater updater = new DateUpdater(lastBuild, lastUpload);
            try
            {
                // This makes sure we only update the GUI in its own thread.
                EventQueue.invokeAndWait(updater);
            }
            catch (Exception e)
            {
                // Can't occur
            }
        }
    }

    public static void enableInput(boolean enable)
    {
        if (Singleton != null)
        {
            Singleton.iWebDefPanel.setEnabled(enable);
        }
    }

    public static boolean isDisplayed()
    {
        if (Singleton != null)
        {
            return true;
        }
        return false;
    }

    public static float calcHorzFrac()
    {
        return 0.6F;
    }

    /**
     * The height is 17 rows of the menu font size plus 25 pixels, plus 75 pixels, taken as a
     * fraction of screen height; a 12-point font gives 17*37+75 = 704 pixels, about 0.65 of a
     * 1080-pixel screen.
     */
    public static float calcVertFrac()
    {
        int pixSize = 17 *
                (ProgPreferences.singleton().menuFont().getSize() + 25) +
                75;

        Toolkit tKit = Toolkit.getDefaultToolkit();
        Dimension screen = tKit.getScreenSize();
        float vertFrac = (float)pixSize / screen.height;

        return vertFrac;
    }

    //------------------------------------------------------------------------
    //
    // Constructor and methods

    /**
     * Constructor method.
     * 
     * @param parent parent of this dialog box.
     */
    public WebDefDialog(Frame parent)
    {
        super(parent);
        iWebDefPanel = new WebDefPanel();
        setModal(true);

        addClientPanel(iWebDefPanel);
        putAcceptLabel(" Build ", 'B');
        // Upload starts disabled; setSite enables it only when the site has a last build date.
        iUploadButton = addCustomButton("Upload", 'U', null, null);
        iDeleteButton = addCustomButton("Delete", 'U', null, null);
        putCancelLabel("Close", 'C');

        enableCustomButton(iUploadButton, false);

        setFont(ProgPreferences.singleton().menuFont());
        setFocusComp(iWebDefPanel.obtainFocusComp());

        // Set before the listener is added, so static calls reach this dialog from here until it
        // closes.
        Singleton = this;
        addWindowListener(new WindowHandler());
    }

    public void removeAlbumName()
    {
        iWebDefPanel.removeAlbumName();
    }

    @Override
    public void accept(DialogEvent event)
    {
        boolean result = true;
        // setSite must have been called first, since the panel fills iSite.
        iWebDefPanel.fill(iSite);
        if (result)
        {
            result = saveInfo();
            if (result)
            {
                // While the manager runs only Close stays usable; the static enable methods are
                // how the other controls come back.
                enableAcceptButton(false);
                enableUpload(false);
                enableCancelButton(true);
                enableCustomButton(iDeleteButton, false);
                enableInput(false);

                Mgr = new WebMgr(iSite, true);
                Mgr.start();
            }
        }
    }

    @Override
    public void cancel(DialogEvent event)
    {
        // dispose also fires windowClosed, which halts the manager and clears Singleton.
        if (Mgr != null)
        {
            WebMgr.halt();
        }
        dispose();
    }

    public void setSite(Website site)
    {
        // Edits go into the object returned by site.clone(), which is what saveInfo stores.
        iSite = (Website)site.clone();
        iWebDefPanel.put(iSite);

        if (iSite.lastBuild() != null)
        {
            enableCustomButton(iUploadButton, true);    
        }
    }

    @Override
    public void custom(int index, DialogEvent event)
    {
        if (index == iUploadButton)
        {
            iWebDefPanel.fill(iSite);
            // doUpload checks the three FTP fields again on its own.
            if (iSite.def().hasFtpParms())
            {
                doUpload();
            }
            else
            {
                MAppMsg msg = BpmMsgs.get("ftp_info_reqd");
                StatusBox.singleton().showMsg(msg.format(), msg.isError());
            }
        }
        else if (index == iDeleteButton)
        {
            doDelete();
        }
    }

    /**
     * Attempts to save website information to the database.
     *
     * @return true if successfully saved
     */
    private boolean saveInfo()
    {
        boolean result = false;

        try
        {
            // A failure is reported here, and accept then does not start the build.
            Database.singleton().webDb().put(iSite);
            MAppMsg msg = BpmMsgs.get("saved_website_info");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
            result = true;
        }
        catch (Exception xcp)
        {
            MAppMsg msg = BpmMsgs.get("unable_save_website");
            StatusBox.singleton().showMsg(
                msg.format(Utility.xcpMsg(xcp)), msg.isError());
        }

        return result;
    }

    /**
     * Method to delete the uploaded website.
     * Displays exception messages if there is a failure.
     */
    private void doDelete()
    {
        try
        {
            Date lastUpload = iSite.lastUpload();            
            String albumName = iSite.def().albumName();
            
            // Only a site that has been uploaded has a remote folder to delete; the database entry
            // is removed in either case.
            if (lastUpload != null)
            {
                MAppMsg msg = BpmMsgs.get("deleting_website");
                StatusBox.singleton().showMsg(msg.format(albumName),
                                              msg.isError());                
                ApacheFtpServer server = WebMgr.connectToServer(iSite);
                server.deleteFolder(iSite.def().ftpDir());
            }

            // The database entry is keyed by album name.
            Database.singleton().webDb().delete(albumName);
            
            iSite.setLastBuild(null);
            iSite.setLastUpload(null);
            // setSite clones the site again and shows the cleared dates, but it never disables
            // Upload, hence the explicit call below.
            setSite(iSite);
            MAppMsg msg = BpmMsgs.get("deleted_website");
            StatusBox.singleton().showMsg(msg.format(albumName), msg.isError());

            enableUpload(false);
        }
        catch (Exception xcp)
        {
            MAppMsg msg = BpmMsgs.get("unable_delete_website");
            StatusBox.singleton().showMsg(
                msg.format(Utility.xcpMsg(xcp)), msg.isError());
        }
    }

    private void doUpload()
    {
        iWebDefPanel.fill(iSite);

        WebsiteDef def = iSite.def();
        // Host, user id and password must each be non-empty; if any is missing the user is told
        // and nothing starts.
        if ((def.ftpHost().length() > 0) &&
            (def.ftpUserid().length() > 0) &&
            (def.ftpPassword().length() > 0))
        {
            enableAcceptButton(false);
            enableUpload(false);
            enableCancelButton(true);
            enableCustomButton(iDeleteButton, false);
            enableInput(false);

            Mgr = new WebMgr(iSite, false);
            Mgr.start();
        }
        else
        {
            MAppMsg msg = BpmMsgs.get("ftp_info_reqd");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
        }
    }
}
