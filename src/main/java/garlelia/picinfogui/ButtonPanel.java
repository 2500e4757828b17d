/*
 * Holds one shared row of five edit buttons (Save, Album, Cancel, Copy, Paste) and turns their
 * clicks into calls on registered listeners. A single ActionHandler is attached to every button.
 * It finds the clicked button by object identity and calls the matching Listener method on each
 * listener in registration order, passing an Event whose source is this panel. The getters build
 * the buttons lazily and create them disabled; they stay disabled until setEnabled(true) is
 * called. The constructor is private, so singleton() is the only way to obtain the panel.
 */
package garlelia.picinfogui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JPanel;

import swing.ColorButton;
import swing.ControlButton;

public class ButtonPanel extends JPanel 
{
    // Listener interface
    public static interface Listener extends EventListener
    {
        /**
         * There is one callback per button, so an implementation must provide all five even if it
         * acts on only some.
         */
        public void cancel(Event evt);
        public void copy(Event evt);
        public void paste(Event evt);
        public void updateAlbum(Event evt);
        public void updatePic(Event evt);
    }
   
    
    /**
     * Carries only the source, which the handler always sets to the ButtonPanel instance.
     * Listeners therefore tell buttons apart by which method was called, not by the event.
     */
    public class Event extends EventObject
    {
        public Event(Object source)
        {
            super(source);
        }
    }

    
    // Listeners for this event
    private LinkedList<Listener> iLis = new LinkedList<Listener>();

 
    private JButton jCancelButton = null;
    private JButton jUpdatePicButton = null;
    private ColorButton jUpdateAlbumButton = null;
    private ColorButton jCopyButton = null;
    private ColorButton jPasteButton = null;

    // Singleton
    private static ButtonPanel Singleton = null;

    
    /**
     * Creates the one panel on the first call and returns that same instance afterwards; the null
     * check is not synchronized.
     */
    public static ButtonPanel singleton()
    {
    	if (Singleton == null) 
        {
            Singleton = new ButtonPanel();	
    	}

    	return Singleton;
    }
    
    
    private class ActionHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // One Event object is shared by every listener notified for this click.
            Event bEvent = new Event(ButtonPanel.this);
            Listener lis;
            Iterator<Listener> iter = iLis.iterator();
         
            // Buttons are matched by reference against the fields. The getters return the existing
            // instances here because the constructor already built them.
            if (event.getSource() == getUpdatePicButton())
            {    
                while (iter.hasNext())
                {
                    lis = iter.next();
                    lis.updatePic(bEvent);
                }
            } 

            else if (event.getSource() == getUpdateAlbumButton())
            {    
                while (iter.hasNext())
                {
                    lis = iter.next();
                    lis.updateAlbum(bEvent);
                }
            } 

            else if (event.getSource() == getCancelButton())
            {    
                while (iter.hasNext())
                {
                    lis = iter.next();
                    lis.cancel(bEvent);
                }
            } 

            else if (event.getSource() == getCopyButton())
            {    
                while (iter.hasNext())
                {
                    lis = iter.next();
                    lis.copy(bEvent);
                }
            } 

            else // Paste button
            {    
                // Any source not matched above lands here. Only the five buttons register this
                // handler, so this branch serves the Paste button.
                while (iter.hasNext())
                {
                    lis = iter.next();
                    lis.paste(bEvent);
                }
            } 
        }
    }

    
    public synchronized void addListener(ButtonPanel.Listener lis) 
    {
        // A null listener starts out as "exists", so it is never added. Example: adding listener A
        // twice leaves the list as [A], because the loop finds A by identity and skips the add.
        boolean exists = (lis == null);
        Iterator<Listener> iter = iLis.iterator();
        
        for (; !exists && iter.hasNext();) 
        {
            exists = iter.next() == lis;
        }
        
        if (!exists) 
        {
            iLis.add(lis);	
        }
    }
    
    
    public synchronized void removeListener(ButtonPanel.Listener lis) 
    {
        // Removes the first equal entry; if there is no match, the list is unchanged.
        iLis.remove(lis);
    }

    
    // Enable or disable all the buttons.
    public void setEnabled(boolean enable)
    {
        // Overrides JPanel.setEnabled without calling super, so only the five buttons change
        // state, not the panel itself.
        getUpdatePicButton().setEnabled(enable);
        getUpdateAlbumButton().setEnabled(enable);
        getCancelButton().setEnabled(enable);
        getCopyButton().setEnabled(enable);
        getPasteButton().setEnabled(enable);
    }

    
    private ButtonPanel()
    {
        super();
        
        // A no-argument GridLayout places all components in a single row of equal-width cells, so
        // the five buttons split the panel width evenly.
        setLayout(new GridLayout());
        add(getUpdatePicButton(), getUpdatePicButton().getName());
        add(getUpdateAlbumButton(), null);
        add(getCancelButton(), getCancelButton().getName());
        add(getCopyButton(), getCopyButton().getName());
        add(getPasteButton(), getPasteButton().getName());

        // Make event listener, and add it as the listener for each of our buttons. 
        ActionListener alis = new ActionHandler();
        // One handler serves all five buttons. A new button must be registered here and given its
        // own branch in ActionHandler, or its clicks fall into the Paste branch.
        getUpdatePicButton().addActionListener(alis);
        getUpdateAlbumButton().addActionListener(alis);
        getCancelButton().addActionListener(alis);
        getCopyButton().addActionListener(alis);
        getPasteButton().addActionListener(alis);
    }
    
    
    // Cancel button 
    private JButton getCancelButton()
    {
        if (jCancelButton == null) 
        {
            jCancelButton = new ControlButton();
            jCancelButton.setText("Cancel");
            // Created disabled, like every button here; PicInfoPanel.setPicInfo enables them once
            // a picture is shown.
            jCancelButton.setEnabled(false);
            jCancelButton.setToolTipText("Cancel update");       
        }
        return jCancelButton;
    }
    
    
    // UpdatePic button 
    private JButton getUpdatePicButton()
    {
        if (jUpdatePicButton == null) 
        {
            jUpdatePicButton = new ControlButton();
            jUpdatePicButton.setText("Save");
            jUpdatePicButton.setEnabled(false);
            jUpdatePicButton.setToolTipText("Update current photo");       
        }
        return jUpdatePicButton;
    }
    
    
    // UpdateAlbum button 
    private ColorButton getUpdateAlbumButton()
    {
        if (jUpdateAlbumButton == null) 
        {
            // ControlButton is assignable to both the ColorButton and JButton fields, so every
            // button is the same kind whatever its field's declared type.
            jUpdateAlbumButton = new ControlButton();
            jUpdateAlbumButton.setText("Album");
            jUpdateAlbumButton.setEnabled(false);
            jUpdateAlbumButton.setToolTipText("Update current album");
        }
        return jUpdateAlbumButton;
    }
    
    
    // Copy button 
    private JButton getCopyButton()
    {
        if (jCopyButton == null) 
        {
            jCopyButton = new ControlButton();
            jCopyButton.setText("Copy");
            jCopyButton.setEnabled(false);
            jCopyButton.setToolTipText("Copy fields for pasting");
        }
        
        return jCopyButton;
    }
    
    
    // Paste button 
    private JButton getPasteButton()
    {
        if (jPasteButton == null) 
        {
            jPasteButton = new ControlButton();
            jPasteButton.setText("Paste");
            jPasteButton.setEnabled(false);
            jPasteButton.setToolTipText("Paste copied fields");  
        }
        
        return jPasteButton;
    }
}
