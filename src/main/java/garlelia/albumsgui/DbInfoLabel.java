/*
 * Shows the database size as one line of header text, e.g. " 12 albums and 340 photos  " for 12
 * queries and 340 pictures. Callers use the public show, which queues a Displayer on the event
 * queue. When it runs, the Displayer reads both counts and passes them to the private show, which
 * builds and sets the text.
 */
package garlelia.albumsgui;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import garlelia.db.Database;
import garlelia.db.ProgPreferences;

import swing.ColorPanel;
import swing.PanelLabel;

public class DbInfoLabel extends ColorPanel
{
   //================================================================================
   //=== Member data
   //================================================================================

   private PanelLabel iLabel= new PanelLabel();

   private static DbInfoLabel Singleton= null;

   //================================================================================
   //=== Constructors
   //================================================================================

   public static DbInfoLabel singleton()
   {
      if (Singleton == null) Singleton= new DbInfoLabel();
      return Singleton;
   }


   /**
    * Run on the event dispatch thread through invokeLater, not started as a thread. It writes
    * through the static instance, which exists because only singleton() can construct this class.
    */
   private class Displayer extends Thread
   {
      @Override
      public void run()
      {
         Database db= Database.singleton();
         Singleton.show( db.numQueries(), db.numPics() );
      }
   }


   public void show()
   {
      Displayer thread= new Displayer();
      EventQueue.invokeLater( thread );
   }


   private DbInfoLabel()
   {
      setLayout( new BorderLayout() );
      ProgPreferences pref= ProgPreferences.singleton();
      setBackground( pref.headerBackColor() );
      iLabel.setBackground( pref.headerBackColor() );
      iLabel.setForeground( pref.panelForeColor() );
      iLabel.setFont( pref.menuFont() );
      add( iLabel );
      setToolTipText(" Database size");
   }

   //================================================================================
   //=== Other methods
   //================================================================================

   private void show( int numAlbums, int numPics )
   {
      StringBuilder buf= new StringBuilder();
      buf.append( " " );
      buf.append( numAlbums );
      buf.append( " albums and " );
      buf.append( numPics );
      buf.append( " photos  " );
      String text= buf.toString();
      iLabel.setText( text );
   }
}
