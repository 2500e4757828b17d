/*
 * Gathers the pictures that findOrphanPics reports into an album named "Orphans", replacing any
 * earlier one, on its own thread. It holds the database lock throughout, shows a wait cursor on
 * the album panel and reports how many it found. When orphans exist, each is tagged with topic
 * "Orphan" and saved. An album query with the same topic is then created, selected in the album
 * panel and filled.
 */
package garlelia.albumsgui;

import java.awt.Cursor;
import java.util.Collection;
import java.util.Iterator;

import mlib.MAppMsg;

import garlelia.albumgui.AlbumFiller;
import garlelia.albumgui.AlbumPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;

import swing.StatusBox;

import utilt.Utility;

public class OrphanAnalyzer extends Thread
{
   public void run()
   {
      Database db= Database.singleton();
      synchronized (db)
      {
         try
         {
            MAppMsg msg= BpmMsgs.get( "finding_orphans" );
            StatusBox.singleton().queueShowMsg( msg.format(), msg.isError() );
            AlbumPanel.singleton().setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
            // Removes the album with the fixed id 9999, the id createAlbum below reuses, so each
            // run starts from none and the list is redrawn without it.
            db.deleteQuery( 9999, true );
            AlbumsPanel.singleton().showAlbums( false );
            Collection<PicInfo> orphans= Database.singleton().findOrphanPics();
            // With zero orphans no album is recreated, so the earlier one stays deleted and only
            // the count message shows.
            if (orphans.size() > 0)
            {
               Iterator<PicInfo> iter= orphans.iterator();
               while (iter.hasNext())
               {
                  PicInfo picInfo= iter.next();
                  picInfo.comboField("topic").setValue("Orphan");
                  db.putPic( picInfo, true );
               }
               Query query= createAlbum( db );
               AlbumPanel panel= AlbumPanel.singleton();
               panel.addAlbumSelection( query.name() );
               AlbumFiller.startNew( query );
               AlbumsPanel.singleton().showAlbums( false );
               DbInfoLabel.singleton().show();
            }
            msg= BpmMsgs.get( "found_orphans" );
            StatusBox.singleton().queueShowMsg( msg.format(""+orphans.size()), msg.isError() );
         }
         catch( Exception xcp )
         {
            MAppMsg msg= BpmMsgs.get( "unable_create_orphans" );
            StatusBox.singleton().queueShowMsg( msg.format(Utility.xcpMsg(xcp)), msg.isError() );
         }
         finally
         {
            // Runs on success and failure alike, so the wait cursor is always reset.
            AlbumPanel.singleton().setCursor( Cursor.getDefaultCursor() );
         }
      }
   }

   private static Query createAlbum( Database db )
   throws Exception
   {
      Query query= new Query( 9999 );
      query.setName( "Orphans" );
      PicInfo picInfo= query.picInfo();
      picInfo.comboField("topic").setValue("Orphan");
      db.putQuery( query, true );
      return query;
   }
}
