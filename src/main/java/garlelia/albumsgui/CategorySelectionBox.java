/*
 * Provides the single category chooser whose selection decides which albums AlbumsPanel lists. Its
 * items come from the database's "category" combo store, and at construction any category without
 * queries is dropped. Choosing a different category while enabled redraws the album list and
 * stores the choice as the last category in preferences. The "*" entry stays permanent: removeAll
 * puts it back and remove never takes it out.
 */
package garlelia.albumsgui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import evnovia.WheelComboBoxDb;

import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.Main;

import swing.SwingProgram;
import swing.WheelComboBox;

public class CategorySelectionBox extends WheelComboBox
{
   //================================================================================
   //=== Member data
   //================================================================================

   private boolean iEnabled = true;
   /**
    * Loaded once in the constructor and drawn beside every entry by Renderer.
    */
   private ImageIcon iCategoryIcon= null;

   private static CategorySelectionBox Singleton= null;

   //================================================================================
   //=== Constructors
   //================================================================================

   private class Renderer implements ListCellRenderer<Object>
   {
      @Override
      public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         // A fresh label per call, coloured and fonted from the current preferences, so preference
         // changes show on the next repaint; selection and focus leave its look unchanged.
         JLabel label= new JLabel( (String )value );
         label.setOpaque( true );
         label.setHorizontalTextPosition( SwingConstants.RIGHT );
         label.setIcon( iCategoryIcon );
         ProgPreferences pref= ProgPreferences.singleton();
         label.setFont( pref.menuFont() );
         label.setBackground( pref.panelBackColor() );
         label.setForeground( pref.panelForeColor() );

         return label;
      }
   }


   private class ActionHandler implements ActionListener
   {
      /**
       * Starts empty so the first non-null selection always counts as a change.
       */
      private String iLastCatDisplayed= "";

      @Override
      public void actionPerformed( ActionEvent event )
      {
         String cat= (String )getSelectedItem();
         // Repeated events for the same category, or any event while disabled, do nothing. A
         // choice made while disabled is not recorded, so selecting it again once enabled still
         // redraws.
         if (iEnabled && cat != null)
            if (!iLastCatDisplayed.equals(cat))
            {
               AlbumsPanel.singleton().showAlbums( true );
               ProgPreferences pref = ProgPreferences.singleton();
               pref.setLastCat( cat );
               iLastCatDisplayed= cat;
            }
      }
   }


   public static CategorySelectionBox singleton()
   {
      if (Singleton == null)
      {
         Singleton= new CategorySelectionBox();
         Singleton.removeFromList();
      }
      return Singleton;
   }


   private CategorySelectionBox()
   {
      setAcceptEmpty( false );
      setRenderer( new Renderer() );
      iCategoryIcon= Main.singleton().iconMgr().icon("category");
      setBorder( SwingProgram.STDBORDER );
      setEditable( false );
      WheelComboBoxDb db= Database.singleton().comboDb( "category" );
      setDb( db, false );
      removeEmpty();
      addActionListener( new ActionHandler() );
   }

   //================================================================================
   //=== Other methods
   //================================================================================

   @Override
   public void removeAll()
   {
      // Clears every item, then restores "*" and selects it, so the box is never left without an
      // entry.
      super.removeAllItems();
      addItem( "*" );
      setSelectedItem( "*" );
   }

   public void remove( String catName )
   {
      if (!catName.equals("*"))
         this.removeItem( catName );
   }

   public void enabled( boolean enabled )
   {
      iEnabled= enabled;
   }


   /**
    * Drops each category for which queriesByCat returns an empty set, so the box starts with only
    * categories holding at least one album.
    */
   private void removeEmpty()
   {
      for (Object object : items())
      {
         String catName= (String )object;
         TreeSet<Query> queries= Database.singleton().queriesByCat( catName );
         if (queries.size() == 0)
            removeItem( catName );
      }
   }
}
