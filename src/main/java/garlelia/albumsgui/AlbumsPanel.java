/*
 * Shows the database's albums for the chosen category as a popup list under the albums toolbar,
 * one item per query, and keeps toolbar state in step with the database. A single shared instance
 * is built lazily, and setup must run once to register the database listener, set the buttons and
 * draw the first list. Every redraw goes through showAlbums, which reads the category box, clears
 * the popup panel and refills it. queueShowAlbums posts the same work to the event queue.
 */
package garlelia.albumsgui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import mlib.MAppMsg;

import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.db.Website;
import garlelia.gui.BpmMsgs;
import garlelia.gui.CustomPopupPanel;
import garlelia.gui.Main;

import swing.StatusBox;

public class AlbumsPanel extends JPanel
{
   //================================================================================
   //=== Member data
   //================================================================================

   private CustomPopupPanel jAlbumsPopupPanel= new AlbumsPopupPanel();

   /**
    * Item colour for albums whose name matches a website entry in the database; other albums get
    * the panel's default look.
    */
   private static final Color HASWEBSITECOLOR= Color.blue;

   private static AlbumsPanel Singleton= null;

   //================================================================================
   //=== Constructors
   //================================================================================

   public static AlbumsPanel singleton()
   {
      if (Singleton == null) Singleton= new AlbumsPanel();
      return Singleton;
   }


   /**
    * Re-evaluated after each database change. The orphans action in the albums bar is enabled only
    * while the database holds at least one picture, so 0 pictures disables it even if queries
    * exist.
    */
   private static void setupDbButtons()
   {
      int numPics= Database.singleton().numPics();
      boolean enableOrphans= numPics > 0;
      AlbumsBar.singleton().enableOrphans( enableOrphans );
      boolean enable= enableOrphans;
      enable&= Database.singleton().numQueries() > 0;
   }


   private class AlbumsPopupPanel extends CustomPopupPanel
   {
      @Override
      public JPopupMenu panelMenu()
      {
         return null;
      }

      @Override
      public void handleMenu( String menuCmd )
      {
      }
   }


   /**
    * Every add or delete of a query or picture leads to the same button refresh; none of these
    * handlers redraws the album list.
    */
   private class DbHandler implements Database.Listener
   {
      @Override
      public void queryDeleted( Database.Event event )
      {
         setupDbButtons();
      }

      @Override
      public void queryAdded( Database.Event event )
      {
         setupDbButtons();
      }

      @Override
      public void picDeleted( Database.Event event )
      {
         setupDbButtons();
      }

      @Override
      public void picAdded( Database.Event event )
      {
         setupDbButtons();
      }
   }


   /**
    * Although a Thread subclass, it is only handed to EventQueue.invokeLater, so run executes on
    * the event dispatch thread rather than on a thread of its own.
    */
   private class Displayer extends Thread
   {
      private boolean iShowMsg= false;

      Displayer( boolean showMsg )
      {
         iShowMsg= showMsg;
      }

      @Override
      public void run()
      {
         showAlbums( iShowMsg );
      }
   }

   private AlbumsPanel()
   {
      setLayout( new BorderLayout() );
      add( AlbumsBar.singleton(), BorderLayout.NORTH );
      add( jAlbumsPopupPanel, BorderLayout.CENTER );
      ProgPreferences curPref= ProgPreferences.singleton();
      jAlbumsPopupPanel.setMenuFont( curPref.menuFont() );
      jAlbumsPopupPanel.setLabelFont( curPref.menuFont() );
      jAlbumsPopupPanel.setSelectionColor( curPref.selectionColor() );
      Singleton= this;
   }

   //================================================================================
   //=== Other methods
   //================================================================================

   public void setup()
   {
      Database db= Database.singleton();
      db.addListener( new DbHandler() );
      setupDbButtons();
      showAlbums( true );
   }


   public void showAlbums( boolean showMsg )
   {
      // While the main window is hidden nothing is rebuilt and no status message appears.
      if (!Main.singleton().isVisible()) return;
      int count= 0;
      String catName= (String )CategorySelectionBox.singleton().getSelectedItem();
      // With no selection the wildcard "*" is passed to queriesByCat, and it is also the category
      // named in the status message.
      if (catName == null) catName= "*";
      // Items are cleared before refilling so the list holds only the current category's albums;
      // showItems below makes the new items visible.
      jAlbumsPopupPanel.removeAll();
      Database db= Database.singleton();
      TreeSet<Query> queries= Database.singleton().queriesByCat(catName);
      for (Query query : queries)
      {
         AlbumPopupObject obj= new AlbumPopupObject();
         // A failure on one query skips just that album: it is not added or counted, and the loop
         // goes on to the next query.
         try
         {
            obj.putAlbumName( query.name() );
            Website site= db.webDb().find( query.name() );
            if (site != null)
               jAlbumsPopupPanel.add( obj, true, false, HASWEBSITECOLOR );
            else
               jAlbumsPopupPanel.add( obj,true, false );
            ++count;
         }
         catch(Exception xcp) {}
      }
      jAlbumsPopupPanel.showItems();
      if (showMsg)
      {
         MAppMsg msg= BpmMsgs.get( "albums_found" );
         // The message gets the count and the category, e.g. 3 albums under "*" formats with "3"
         // and "*".
         StatusBox.singleton().showMsg( msg.format(Integer.toString(count),catName), msg.isError() );
      }
   }


   /**
    * Posts a Displayer so the rebuild runs later on the event thread; several calls queue several
    * rebuilds.
    */
   public synchronized void queueShowAlbums( boolean showMsg )
   {
      Displayer displayer= new Displayer( showMsg );
      EventQueue.invokeLater( displayer );
   }


   public void selectAlbum( String name )
   {
      jAlbumsPopupPanel.selectItem( name );
   }


   public String firstAlbumName()
   {
      return jAlbumsPopupPanel.firstItemLabel();
   }
}
