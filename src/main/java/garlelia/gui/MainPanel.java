/*
 * Lays out the main window content in one of two modes. One mode is a vertical split pane with the
 * albums list on top and the open album below; the other shows only the album panel. The album
 * panel's listener toggles the mode through showAlbumPanel, which keeps the divider position
 * across switches. enableHelp then turns on help only on the bar that is visible, and only while
 * the help window is closed.
 */
package garlelia.gui;

import help.HelpWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import garlelia.albumgui.AlbumBar;
import garlelia.albumgui.AlbumPanel;
import garlelia.albumsgui.AlbumsBar;
import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;

/**
 * Main control panel.
 *
 */
public class MainPanel extends JPanel {
   /**
    * Starts at a quarter of the screen height (for example, 1080 pixels gives 270). It is saved
    * each time the split view is hidden and restored when the split view is shown again.
    */
   private int iDividerPos = 0;
   private JSplitPane jSplitPane = null;
   /**
    * Starts true to match the constructor, which installs the split pane.
    */
   private boolean iAlbumsDisplayed = true;
   private static MainPanel Singleton = null;

   /**
    * Get singleton instance.
    *
    * @return  instance
    */
   public static MainPanel singleton() {
      if (Singleton == null) {
         Singleton = new MainPanel();
      }
      return Singleton;
   }

   /**
    * Show/hide album panel.
    */
   private class AlbumHandler implements AlbumPanel.Listener {

      @Override
      public void showAlbums(AlbumPanel.Event event) {
         // Each event flips the mode, so repeated events alternate between the split view and the
         // album-only view.
         iAlbumsDisplayed = !iAlbumsDisplayed;
         showAlbumPanel(iAlbumsDisplayed);
      }
   }

   /**
    * Constructor.
    */
   private MainPanel() {
      super();
      setLayout(new GridLayout());
      this.add(getJSplitPane1());
      Toolkit tKit = Toolkit.getDefaultToolkit();
      Dimension screen = tKit.getScreenSize();
      AlbumPanel.singleton().addListener(new AlbumHandler());
      iDividerPos = screen.height / 4;
      getJSplitPane1().setDividerLocation(iDividerPos);
      Singleton = this;
   }

   /**
    * Switch to album/album selection display mode.
    *
    * @param   enable    true to show the album selection panel too, false to show only the album
    */
   public void showAlbumPanel(boolean enable) {
      iAlbumsDisplayed = enable;
      // Rebuilds the layout while holding the database object's lock, so the switch does not
      // overlap other code that synchronizes on the same object.
      synchronized (Database.singleton()) {
         this.removeAll();
         if (iAlbumsDisplayed) {
            AlbumBar.singleton().enableHelp(false);
            // A fresh split pane is built because showing the album panel on its own moved it out
            // of the old pane (a Swing component has only one parent).
            jSplitPane = null;
            this.add(getJSplitPane1(), BorderLayout.CENTER);
            if (iDividerPos > 0) {
               getJSplitPane1().setDividerLocation(iDividerPos);
            }
            AlbumsBar.singleton().fill(true);
            AlbumsPanel.singleton().setup();
         } else {
            // Saves the divider before the album panel leaves the split pane, while the location
            // is still valid.
            iDividerPos = getJSplitPane1().getDividerLocation();
            AlbumBar.singleton().enableHelp(true);
            this.add(AlbumPanel.singleton(), BorderLayout.CENTER);
            AlbumsBar.singleton().fill(false);
            AlbumsPanel.singleton().setup();
         }
         // Help enabling depends on which bar is visible, so it is recomputed after every mode
         // change.
         MainPanel.enableHelp();
         this.validate();
      }
   }

   /**
    * Enable/disable help depending on whether help window is displayed.
    */
   public static void enableHelp() {
      boolean enable = !HelpWindow.isDisplayed();
      // Uses the singleton's mode, so the panel must have been constructed before this is called.
      if (Singleton.iAlbumsDisplayed) {
         AlbumsBar.singleton().enableHelp(enable);
         AlbumBar.singleton().enableHelp(false);
      } else {
         AlbumsBar.singleton().enableHelp(false);
         AlbumBar.singleton().enableHelp(enable);
      }
   }

   /**
    * Get the split pane, creating it if needed.
    *
    * @return javax.swing.JSplitPane 
    */
   private javax.swing.JSplitPane getJSplitPane1() {
      // Created lazily, and again after showAlbumPanel clears the field, with the albums panel on
      // top and the album panel below.
      if (jSplitPane == null) {
         jSplitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);
         getJSplitPane1().add(AlbumsPanel.singleton(), "top");
         getJSplitPane1().add(AlbumPanel.singleton(), "bottom");
      }
      return jSplitPane;
   }
}
