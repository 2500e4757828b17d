/*
 * Shows and edits the information of one picture. InfoPanelTop and PersonsPanel sit in a scroll
 * pane beneath the ButtonPanel, and a ButtonHandler turns the five button callbacks into actions
 * on the current PicInfo. setPicInfo loads a picture into the fields. Save copies the edited
 * fields back into that object and writes it to the Database. Album starts a PicsUpdater thread
 * that applies the changed combo fields to every picture in the current album. Both paths write
 * inside synchronized(db) on the Database singleton, so their writes do not interleave. Copy and
 * Paste share a static PicInfo holding the copied values.
 */
package garlelia.picinfogui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.SystemColor;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mlib.MAppMsg;

import garlelia.albumgui.AlbumSelectionBox;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;

import swing.PanelLabel;
import swing.StatusBox;
import swing.StdScrollPane;

import utilt.Utility;

public class PicInfoPanel extends JPanel
{
    /**
     * Runs the album update on its own thread. The snapshot of the shown picture is taken in the
     * constructor, on the calling thread, before the thread starts.
     */
    private class PicsUpdater extends Thread
    {
        private PicInfo iNewInfo = null;
        private Collection<PicInfo> iInfos = null;
        private PicInfo iOldInfo = new PicInfo();
    
        public PicsUpdater(PicInfo newInfo, Collection<PicInfo> infos)
        {
        	super();
        	iNewInfo = newInfo;
        	iInfos = infos;
        	// iOldInfo is a copy of iPicInfo as it was when Album was pressed, and it is the
        	// baseline for deciding which combo fields changed.
        	iOldInfo.assign(iPicInfo);
        }
    
        
        // Save the changed combo fields into each pic.
        public void run() 
        {
            Database db = Database.singleton();
            
            // The Database lock is held for the whole batch and the final save, so a Save on the
            // event thread waits until the album update finishes.
            synchronized(db) 
            {         
                MAppMsg msg = BpmMsgs.get("updating_photos");
                StatusBox.singleton().queueShowMsg(msg.format(), msg.isError());
                PicInfoPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   
                try 
                {           
                    // Only combo fields that differ between the picture shown when the update began
                    // and the edited copy are applied to the album pictures.
                    Collection<String> names = iOldInfo.diffComboFields(iNewInfo);
                    // Example: if only one combo field was edited, names holds just that field.
                    // Each album picture for which updateComboFields reports a change is written
                    // and counted, and the rest are skipped.
                    int count = 0;
                    Iterator<PicInfo> iter = iInfos.iterator();
                    
                    while (iter.hasNext()) 
                    {  
                        PicInfo info = iter.next();
                        boolean updated = info.updateComboFields(names, iNewInfo);

                        if (updated)
                        {
                            // Per-picture writes here pass false, while the single-picture Save
                            // passes true; the infos database is saved once afterwards in finally.
                            db.putPic(info, false);
                            ++count;
                        }
                    }
         
                    msg = BpmMsgs.get("updated_photos");
                    String text = Integer.toString(count);
                    StatusBox.singleton().queueShowMsg(msg.format(text), msg.isError());
                }
                
                catch (Exception xcp)
                {
                    msg = BpmMsgs.get("unable_update_photo");
                    StatusBox.singleton().queueShowMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
                }
                            
                finally
                {
                    // The save runs even when the loop failed, so pictures written before the
                    // failure are still saved. The cursor is reset last in every case.
                    try 
                    {
                        db.infosDb().save(false);
                    }
                    
                    catch (Exception xcp)
                    {
                        msg = BpmMsgs.get("unable_update_photo");
                        StatusBox.singleton().queueShowMsg(msg.format(), msg.isError());
                    }              
                    PicInfoPanel.this.setCursor(Cursor.getDefaultCursor());
                }     
            } // synchronized
        }
    } // PicsUpdater.........................................................................................
    
    
    private class ButtonHandler implements ButtonPanel.Listener
    {   
        public ButtonHandler()
        {
            super();
        }
        
        
        // Update the current pic.
        public void updatePic(ButtonPanel.Event evt)
        {
           // A non-null result is the validation error text; it is shown as an error and nothing
           // is written.
           String msg = InfoPanelTop.singleton().testIfValid();
    
            if (msg == null) 
            {     
                // Edits are copied into the iPicInfo object itself before writing, so a later
                // Cancel redisplays the saved values.
                iPicInfo.assign(buildNewPicInfo());
                Database db = Database.singleton();
                
                synchronized(db) 
                {
                    try 
                    {
                        db.putPic(iPicInfo, true);
                        MAppMsg appMsg = BpmMsgs.get("updated_photo");
                        StatusBox.singleton().queueShowMsg(appMsg.format(), appMsg.isError());
                    } 
            
                    catch (Exception xcp) 
                    {
                        MAppMsg appMsg = BpmMsgs.get("unable_update_photo");
                        StatusBox.singleton().queueShowMsg(appMsg.format(Utility.xcpMsg(xcp)), appMsg.isError());
                    }
                } // synchronized 
            } 

            else 
            {
                StatusBox.singleton().showMsg(msg, true);
            }
        }
    

        // Update current album.
        public void updateAlbum(ButtonPanel.Event evt)
        {
            Collection<PicInfo> picInfos; // All pic info objects in the query.

            String result;
            result = InfoPanelTop.singleton().testIfValid();
            
            if (result == null) 
            {
                try 
                {
                    // newPicInfo is not assigned to iPicInfo, so the panel's current picture keeps
                    // its pre-edit values while the album is updated.
                    PicInfo newPicInfo = buildNewPicInfo();
                    Query curAlbum = AlbumSelectionBox.singleton().getCurAlbum();
                    picInfos = Database.singleton().selectPicInfos(curAlbum);
                    // The updater is built here, on the event thread, so its iOldInfo snapshot
                    // reflects iPicInfo before any later change.
                    PicsUpdater updater = new PicsUpdater(newPicInfo, picInfos);
                    updater.start();
                } 
                
                catch (Exception xcp) 
                {
                    MAppMsg msg = BpmMsgs.get("unable_update_album");
                    StatusBox.singleton().showMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
                }
            }
        }

     
        // Cancel edits. Put out the original pic so all edits will be undone.
        public void cancel(ButtonPanel.Event evt)
        {
            // Redisplays iPicInfo, which changes only on Save or Paste, so field edits made since
            // then are dropped.
            setPicInfo(iPicInfo);
            MAppMsg msg = BpmMsgs.get("edit_cancelled");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
        }

    
        // Copy the info from this pic to the copied info object.
        public void copy(ButtonPanel.Event evt)
        {
            // The copy lands in a static object, so the copied values stay available while other
            // pictures are loaded.
            iCopiedInfo.assign(iPicInfo);
            MAppMsg msg = BpmMsgs.get("copied_info");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
        }
 

        // Paste the copied combo fields and date onto this pic.
        public void paste(ButtonPanel.Event evt)
        {
            // Pasting changes iPicInfo itself and redisplays it. The values reach the database
            // only when Save is pressed, and a Cancel after Paste keeps them because iPicInfo
            // already holds them.
            iPicInfo.assignComboFields(iCopiedInfo);
            iPicInfo.assignDate(iCopiedInfo);
            setPicInfo(iPicInfo);
        }
    }
    
    
    // The currently shown PicInfo object
    private PicInfo iPicInfo = null;
    
    private JPanel jScrollPanel = null;
    private JScrollPane jJScrollPane = null;
    private PanelLabel jPersonsLabel = null;

    // Info to be copied & pasted into other pictures.
    private static PicInfo iCopiedInfo = new PicInfo();
    
    // Singleton
    private static PicInfoPanel Singleton = null;

    
    public static PicInfoPanel singleton()
    {
        if (Singleton == null) 
        {
            Singleton = new PicInfoPanel();		  
        }

        return Singleton;
    }

    
    // Enables or disables all edit fields and buttons.
    public void enableEdit(boolean enable)
    {
        ButtonPanel.singleton().setEnabled(enable);
        setEnabled(enable);
    }
    
    
    // Enables or disables all fields.
    public void setEnabled(boolean enable)
    {
        // ButtonPanel, InfoPanelTop and PersonsPanel are all singletons, so this switches the one
        // shared set of controls.
        ButtonPanel.singleton().setEnabled(enable);
    	InfoPanelTop.singleton().setEnabled(enable);
    	getPersonsPanel().setEnabled(enable);
    }


    // Place the given pic info into focus.
    public void setPicInfo(PicInfo picInfo)
    {
        // setEnabled(true) runs both before and after the fields are loaded, leaving every field
        // and button enabled once a picture is shown.
        setEnabled(true);
    	// The reference is stored, not copied, so Save and Paste later modify the caller's object.
    	iPicInfo = picInfo;
    	InfoPanelTop.singleton().put(iPicInfo);
        getPersonsPanel().put(iPicInfo);
        setEnabled(true);
    }

    
    // Build a new PicInfo object using the data entered in. The id etc. is copied from current PicInfo.
    private PicInfo buildNewPicInfo()
    {
        PicInfo info = new PicInfo();
        // Starting from a copy of iPicInfo keeps values the panels do not edit, such as the id.
        // The two panels then overwrite the values they show.
        info.assign(iPicInfo);

        InfoPanelTop.singleton().fill(info);
        getPersonsPanel().fill(info);

        return info;
    }

    
    // Constructor: button panel on top, scrollable info and persons panels below.
    private PicInfoPanel()
    {
        super();
        setBackground(ProgPreferences.singleton().dialogColor());
        setLayout(new BorderLayout());
        // This colour replaces the preference colour set two lines above.
        setBackground(SystemColor.info);
        add(ButtonPanel.singleton(), BorderLayout.NORTH);
        add(getJScrollPane(), BorderLayout.CENTER);
        // Everything starts disabled until a picture is set through setPicInfo.
        setEnabled(false);
        // The handler is registered once, on the shared ButtonPanel, when this panel is built.
        ButtonPanel.singleton().addListener(new ButtonHandler());
        Singleton = this;
    }
    

    /**
     * This method initializes panelToScroll
     *  
     * @return javax.swing.JPanel
     */
    private JPanel getPanelToScroll()
    {
        if (jScrollPanel == null) 
        {
            jScrollPanel = new JPanel();
            jScrollPanel.setBackground(ProgPreferences.singleton().dialogColor());
            jScrollPanel.setLayout(new BoxLayout(jScrollPanel, BoxLayout.Y_AXIS));
            // Components stack top to bottom in the vertical BoxLayout: the entry fields, then the
            // Persons label, then the person boxes.
            jScrollPanel.add(InfoPanelTop.singleton());
            jScrollPanel.add(getPersonsLabel());
            jScrollPanel.add(getPersonsPanel());
        }
       
        return jScrollPanel;
    }

    
    /**
     * This method initializes jScrollPane
     *  
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane()
    {
        if (jJScrollPane == null) 
        {
            jJScrollPane = new StdScrollPane();
            // jJScrollPane is assigned just above, so this nested getJScrollPane() call returns it
            // instead of recursing.
            getJScrollPane().setViewportView(getPanelToScroll());
        }
        
        return jJScrollPane;
    }


    /**
     * This method initializes personsPanel
     *  
     * @return PersonsPanel
     */
    private PersonsPanel getPersonsPanel()
    {
        // The alignment is reapplied on every call, and the same singleton is returned each time.
        PersonsPanel.singleton().setAlignmentX(Component.CENTER_ALIGNMENT);
        return PersonsPanel.singleton();
    }

    
    private PanelLabel getPersonsLabel() 
    {
        if (jPersonsLabel == null) 
        {
            jPersonsLabel = new PanelLabel("Persons", ':');
        }
        
        return jPersonsLabel;
    }
}
