/*
 * Extracts an album's images into a folder on a background thread that the dialog's constructor
 * starts. It does this by running the command-line processor's "extract images" command with album
 * and folder arguments. The progress bar reaches the command through the processor's shared
 * parameter state, and the image count comes back under the "result" parameter. A static reference
 * marks an extraction as running until run ends; then the dialog's buttons are reset and the
 * dialog is closed.
 */
package garlelia.albumsgui;

import clp.Clp;

import dialog.DialogEvent;

import java.awt.Frame;

import mlib.MAppMsg;

import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;

import utilt.Utility;

public class ExtractDialog extends QueryThreadDialog
{
   /**
    * Volatile because the extract thread writes it while inProgress and cancel read it from other
    * threads.
    */
   private static volatile Extracter TheExtract= null;


   public static boolean inProgress()
   {
      if (TheExtract != null) return true;
      return false;
   }


   private class Extracter extends Thread
   {
      public void run()
      {
         Clp clp= Main.singleton().clp();
         try
         {
            // Cleared first so the count read after execute comes from this run rather than an
            // earlier one.
            clp.state().removeParm( "result" );
            String text= "Extracting album " + query().name() + " to " + dirPath() + "...";
            StatusBox.singleton().queueShowMsg( text, false );
            Clp.DynamicCmd dcmd= new Clp.DynamicCmd( clp, "extract images" );
            dcmd.addArg( "extract", null, false );
            dcmd.addArg( "album", query().name(), true );
            dcmd.addArg( "folder", dirPath(), true );
            clp.state().putParm( "progressbar", progressBar() );
            dcmd.execute();
            Integer count= (Integer )clp.state().parm( "result" );
            // A non-negative count reports success and refreshes the album list; a negative one
            // reports that the extract stopped.
            if (count >= 0)
            {
               MAppMsg msg= BpmMsgs.get( "extracted_album" );
               text= msg.format( count.toString() );
               StatusBox.singleton().queueShowMsg( text, false );
               AlbumsPanel.singleton().showAlbums( false );
            }
            else
            {
               text= "Extract stopped";
               StatusBox.singleton().queueShowMsg( text, false );
            }
         }
         catch( Exception xcp )
         {
            MAppMsg msg= BpmMsgs.get( "unable_extract_album" );
            StatusBox.singleton().queueShowMsg( msg.format(Utility.xcpMsg(xcp)), true );
         }
         // Cleared on every outcome, so inProgress turns false once run ends.
         TheExtract= null;
         if (ExtractDialog.singleton() != null)
         {
            ExtractDialog.singleton().enableAcceptButton( true );
            ExtractDialog.singleton().enableCancelButton( false );
            ExtractDialog.singleton().dispose();
         }
      }
   }


   public ExtractDialog( Frame owner, Query query, String dirPath )
   {
      super( owner, query, dirPath );
      TheExtract= new Extracter();
      TheExtract.setName( "Extracter" );
      TheExtract.start();
   }


   public void cancel( DialogEvent event )
   {
      // Interrupting only asks the thread to stop; the dialog closes without waiting for it.
      if (TheExtract != null)
         TheExtract.interrupt();
      dispose();
   }
}
