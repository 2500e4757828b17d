/*
 * Edits program preferences in a modal dialog whose panel reads and writes the shared preferences
 * object. A copy taken when the dialog opens lets cancel roll back any change, including a reset
 * to defaults. Accept stores the panel values, applies colours and fonts to several shared
 * components, writes the preferences to the installation and reports the outcome in the status
 * box. Closing re-enables the preferences action and returns focus to the picture panel.
 */
package garlelia.albumsgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import mlib.MAppMsg;

import garlelia.albumgui.AlbumBar;
import garlelia.albumgui.PictureAnnotation;
import garlelia.albumgui.PicturePanel;
import garlelia.db.ProgInstallation;
import garlelia.db.ProgPreferences;
import garlelia.gui.BpmMsgs;
import garlelia.picinfogui.PicInfoPanel;
import garlelia.prefgui.PrefPanel;

import swing.StatusBox;

import utilt.Utility;

public class PrefDialog extends CenteredDialog
{
   //================================================================================
   //=== Member data
   //================================================================================

   private PrefPanel iPrefPanel= new PrefPanel();
   /**
    * Snapshot of the preferences as they stood when the dialog opened; cancel copies it back into
    * the shared object.
    */
   private ProgPreferences iPref= null;

   //================================================================================
   //=== Constructors
   //================================================================================

   public static float horzFrac()
   {
      return 0.5f;
   }


   /**
    * Returns 0.55, or 0.6 when Utility.widescreen() is true; horzFrac always returns 0.5.
    */
   public static float vertFrac()
   {
      float frac= 0.55f;
      if (Utility.widescreen()) frac= 0.6f;
      return frac;
   }


   /**
    * Pushes header and panel colours from the preferences onto each of these shared components.
    */
   private static void setupColors()
   {
      ProgPreferences pref= ProgPreferences.singleton();
      PictureAnnotation.singleton().putForeground( pref.panelForeColor() );
      PictureAnnotation.singleton().putBackground( pref.headerBackColor() );
      AlbumBar.singleton().setBackground( pref.headerBackColor() );
      AlbumBar.singleton().setForeground( pref.panelForeColor() );
      AlbumsBar.singleton().setBackground( pref.headerBackColor() );
      AlbumsBar.singleton().setForeground( pref.panelForeColor() );
      DbInfoLabel.singleton().setForeground( pref.panelForeColor() );
      DbInfoLabel.singleton().setBackground( pref.headerBackColor() );
      PicInfoPanel.singleton().setBackground( pref.panelBackColor() );
   }


   private static void setupFonts()
   {
      ProgPreferences pref= ProgPreferences.singleton();
      DbInfoLabel.singleton().setFont( pref.menuFont() );
      PictureAnnotation.singleton().putFont( pref.menuFont() );
   }


   private class WindowHandler extends WindowAdapter
   {
      @Override
      public void windowClosed( WindowEvent event )
      {
         AlbumsBar.singleton().enablePreferences( true );
         PicturePanel.singleton().requestFocus();
      }
   }


   public PrefDialog( Frame owner )
   {
      super( owner );
      setModal( true );
      addClientPanel( iPrefPanel );
      iPref= (ProgPreferences )ProgPreferences.singleton().clone();
      // The only custom button; its presses reach custom below.
      addCustomButton( " Reset defaults ", 'R', null, null );
      addWindowListener( new WindowHandler() );
      iPrefPanel.showPrefs();
   }

   //================================================================================
   //=== Other methods
   //================================================================================

   @Override
   public void accept( DialogEvent event )
   {
      ProgInstallation install= ProgInstallation.singleton();
      // Closing comes first; colors and fonts are applied after savePrefs, so they use the values
      // just saved.
      dispose();
      iPrefPanel.savePrefs();
      setupColors();
      setupFonts();
      try
      {
         // A write failure is only reported in the status box; the new values stay applied in
         // memory.
         ProgPreferences.singleton().write( install, true );
         MAppMsg msg= BpmMsgs.get( "saved_prefs" );
         StatusBox.singleton().showMsg( msg.format(), false );
      }
      catch( IOException xcp )
      {
         MAppMsg msg= BpmMsgs.get( "unable_save_prefs" );
         StatusBox.singleton().showMsg( msg.format(Utility.xcpMsg(xcp)), msg.isError() );
      }
      PicturePanel.singleton().repaint();
   }


   @Override
   public void cancel( DialogEvent event )
   {
      // Copies the snapshot back. This also undoes a Reset defaults made earlier in this dialog,
      // since that writes straight into the shared preferences.
      ProgPreferences.singleton().assign( iPref );
      dispose();
      MAppMsg msg= BpmMsgs.get( "edit_cancelled" );
      StatusBox.singleton().showMsg( msg.format(), msg.isError() );
   }


   @Override
   public void custom( int button, DialogEvent event )
   {
      // Puts the default values into the shared preferences at once and redisplays them; nothing
      // is written to disk unless accept follows.
      ProgPreferences.singleton().assign( new ProgPreferences() );
      iPrefPanel.showPrefs();
   }
}
