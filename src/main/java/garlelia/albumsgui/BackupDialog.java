/*
 * Runs an album backup on a background thread that the dialog's constructor starts, reporting
 * progress through the dialog's progress bar and results through the status box. A static
 * reference marks a backup as running until the thread finishes, whatever the outcome. After that
 * the dialog's buttons are reset and the dialog is closed.
 */
package garlelia.albumsgui;

import dialog.DialogEvent;

import files.FileInfo;
import files.Filesystem;

import java.awt.Frame;

import mlib.MAppMsg;

import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;

import utilt.Utility;

public class BackupDialog extends QueryThreadDialog
{
   /**
    * Volatile because the backup thread writes it while inProgress and cancel read it from other
    * threads.
    */
   private static volatile Backup TheBackup= null;


   public static boolean inProgress()
   {
      if (TheBackup != null) return true;
      return false;
   }


   private class Backup extends Thread
   {
      public void run()
      {
         try
         {
            MAppMsg msg= BpmMsgs.get( "backingup_album" );
            StatusBox.singleton().queueShowMsg( msg.format(query().name()), false );
            Filesystem.Local fs = new Filesystem.Local( dirPath(), true );
            FileInfo.Local parentDir= new FileInfo.Local( fs, "" );
            int count= query().backup( parentDir, progressBar(), Main.singleton().logger() );
            msg= BpmMsgs.get( "backedup_album" );
            StatusBox.singleton().queueShowMsg( msg.format(Integer.toString(count)), false );
            // Only a non-negative count refreshes the album list; the count message is shown
            // either way.
            if (count >= 0)
               AlbumsPanel.singleton().showAlbums( false );
         }
         catch( Exception xcp )
         {
            MAppMsg msg= BpmMsgs.get( "unable_backup_album" );
            StatusBox.singleton().queueShowMsg( msg.format(Utility.xcpMsg(xcp)), true );
         }
         // Cleared after success and failure alike, so inProgress turns false once run ends.
         TheBackup= null;
         if (BackupDialog.singleton() != null)
         {
            BackupDialog.singleton().enableAcceptButton( true );
            BackupDialog.singleton().enableCancelButton( false );
            BackupDialog.singleton().dispose();
         }
      }
   }


   public BackupDialog( Frame owner, Query query, String dirPath )
   {
      super( owner, query, dirPath );
      TheBackup= new Backup();
      TheBackup.setName( "Backup" );
      TheBackup.start();
   }


   public void cancel( DialogEvent event )
   {
      // Interrupting only asks the thread to stop; the dialog closes at once without waiting for
      // it.
      if (TheBackup != null)
         TheBackup.interrupt();
      dispose();
   }
}
