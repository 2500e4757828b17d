/*
 * Builds the toolbar row above the albums display: preferences, add album, orphan analysis and
 * help buttons, a database info label, the category selector and the shared status box. One lazily
 * created instance is used throughout. fill() lays the row out again, reusing lazily built
 * buttons, so their listeners are attached only once. Each button starts its dialog, help window
 * or analyzer thread, and several handlers disable their own button; other code re-enables it
 * through the enable methods.
 */
package garlelia.albumsgui;

import help.HelpEvent;
import help.HelpListener;
import help.HelpPrefs;
import help.HelpWindow;

import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import mlib.MAppMsg;

import garlelia.albumgui.PicturePanel;
import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;
import garlelia.gui.MainPanel;

import swing.ColorPanel;
import swing.ControlButton;
import swing.StatusBox;

import utilt.Utility;

/**
 * Bar component for albums display
 */

public class AlbumsBar extends JPanel {

  // components
  
    private JButton jHelpButton        = null;
    private JButton jPreferencesButton = null;
    private JButton jAddAlbumButton    = null;
    private JButton jAnalyzeButton     = null;
    private CategorySelectionBox jCategoryBox = null;

  // singleton instance
  
    private static AlbumsBar Singleton = null;

    /**
     * Retrieve the singleton instance
     */

    public static AlbumsBar singleton() {
        // Creates the bar on first use; later calls return the same instance.
        if (Singleton == null)
            Singleton = new AlbumsBar();
        return Singleton;
    }

    /**
     * The help action handler class
     */

    private class HelpHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Before the help window opens, a status message is posted, the help listener is
            // attached and MainPanel.enableHelp is called.
            StatusBox.singleton().showMsg("Bluemont Photo Manager help", false);
            HelpPrefs prefs = ProgPreferences.singleton().helpPrefs();
            ImageIcon icon = Main.singleton().iconMgr().icon("bpm");
            HelpWindow dialog = HelpWindow.create(Main.TheHelpTree, icon, prefs);
            dialog.addHelpListener(new HelpDialogHandler());
            MainPanel.enableHelp();
            dialog.setVisible(true);
        }
    }

    /**
     * Handle help window events
     */    

    private class HelpDialogHandler implements HelpListener {
        /**
         * Help loading errors are turned into the no-help status message with the exception's
         * text.
         */
        public void ioError(HelpEvent event, Exception xcp) {
            MAppMsg msg = BpmMsgs.get("no_help");
            StatusBox.singleton().showMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
        }
        public void selected(HelpEvent event) {
        }
        /**
         * Closing the help window calls MainPanel.enableHelp again.
         */
        public void windowClosing(HelpEvent event) {
            MainPanel.enableHelp();
        }
    }

    /**
     * The add album action handler class
     */

    private class AddAlbumHandler implements ActionListener {
        public void actionPerformed(ActionEvent evnt) {
            AlbumDialog dialog = new AlbumDialog(Main.singleton());
            dialog.setTitle("Add Album");
            dialog.center(AlbumDialog.horzFrac(), AlbumDialog.vertFrac());
            // The new album gets a fresh object number and the category currently chosen in the
            // category box.
            Query query = new Query(Database.singleton().nextObjNum());
            query.setCategory((String) CategorySelectionBox.singleton().getSelectedItem());
            dialog.setQuery(query);
            dialog.setVisible(true);
            // The add button stays disabled after the dialog opens; only enableAddAlbum turns it
            // back on.
            AlbumsBar.this.enableAddAlbum(false);
        }
    }

    /**
     * The preferences action handler class
     */

    private class PrefHandler implements ActionListener {
        public void actionPerformed(ActionEvent evnt) {
            // The preferences button is disabled before the dialog opens, which blocks a second
            // preferences dialog until enablePreferences(true) is called.
            AlbumsBar.this.enablePreferences(false);
            PrefDialog dialog = new PrefDialog(Main.singleton());
            dialog.setTitle("Preferences");
            dialog.center(PrefDialog.horzFrac(), PrefDialog.vertFrac());
            dialog.setVisible(true);
        }
    }

    /**
     * The analyze for orphans action handler class
     */

    private class AnalyzeHandler implements ActionListener {
        public void actionPerformed(ActionEvent evnt) {
            // Analysis runs on its own named thread, so the button handler returns at once and
            // focus goes back to the picture panel.
            OrphanAnalyzer analyzer = new OrphanAnalyzer();
            analyzer.setName("Analyzer");
            analyzer.start();
            PicturePanel.singleton().requestFocus();
        }
    }

    /**
     * Construct
     */

    private AlbumsBar() {
        ProgPreferences pref = ProgPreferences.singleton();
        // Zero rows with three columns means cells are filled left to right: the button panel, the
        // category box and, when shown, the status box.
        setLayout(new GridLayout(0, 3));
        setBackground(pref.headerBackColor());
        setForeground(SystemColor.controlText);
        // The shared status box takes its colours and font from preferences here, once, when the
        // bar is built.
        StatusBox box = StatusBox.singleton();
        box.setBackground(pref.headerBackColor());
        box.setForeground(pref.panelForeColor());
        box.setFont(pref.menuFont());
        fill(true);
    }

    /**
     * Fill but optionally do not include status box
     */

    public void fill(boolean showStatus) {

      setBackground(ProgPreferences.singleton().headerBackColor());
      // Removes all components first, so a repeat call replaces the row instead of appending to
      // it.
      removeAll();
      ColorPanel left = new ColorPanel();
      left.setLayout(new BoxLayout(left, BoxLayout.X_AXIS));
      left.add(getPreferencesButton());
      left.add(getAddAlbumButton());
      left.add(getAnalyzeButton());
      left.add(getHelpButton());
      left.add(DbInfoLabel.singleton());
      add(left);

      add(getCategorySelectionBox());

      // add status bar
      
      if (showStatus)
        add(StatusBox.singleton());
    }

    /**
     * Enable or disable the add album button
     */

    public void enableAddAlbum(boolean enable) {
        getAddAlbumButton().setEnabled(enable);
    }

    /**
     * Enable or disable the help button
     */

    public void enableHelp(boolean enable) {
        getHelpButton().setEnabled(enable);
    }

    /**
     * Enable or disable the orphan analysis button
     */

    public void enableOrphans(boolean enable) {
        getAnalyzeButton().setEnabled(enable);
    }

    /**
     * Enable or disable the preferences button
     */

    public void enablePreferences(boolean enable) {
        getPreferencesButton().setEnabled(enable);
    }

    /**
     * Return the add album button component
     */

    private JButton getAddAlbumButton() {
        // Built once with its icon, label and key character, and its listener is attached only at
        // creation.
        if (jAddAlbumButton == null) {
            ImageIcon icon = Main.singleton().iconMgr().icon("plus");
            jAddAlbumButton = new ControlButton("Add album", icon, 'a');
            jAddAlbumButton.addActionListener(new AddAlbumHandler());
            ProgPreferences pref = ProgPreferences.singleton();
            jAddAlbumButton.setBackground(pref.headerBackColor());
        }
        return jAddAlbumButton;
    }

    /**
     * Return the help button component
     */

    private JButton getHelpButton() {
        // Built lazily like the other buttons; the help handler opens the help window when
        // clicked.
        if (jHelpButton == null) {
            ImageIcon icon = Main.singleton().iconMgr().icon("help");
            jHelpButton = new ControlButton("Help", icon, 'h');
            jHelpButton.addActionListener(new HelpHandler());
            ProgPreferences pref = ProgPreferences.singleton();
            jHelpButton.setBackground(pref.headerBackColor());
        }
        return jHelpButton;
    }

    /**
     * Return the analyze button component
     */

    private JButton getAnalyzeButton() {
        // Clicking starts a new OrphanAnalyzer thread each time; nothing here checks whether one
        // is already running.
        if (jAnalyzeButton == null) {
            ImageIcon icon = Main.singleton().iconMgr().icon("analyze");
            jAnalyzeButton = new ControlButton("Analyze for orphan photos", icon, 'z');
            jAnalyzeButton.addActionListener(new AnalyzeHandler());
            ProgPreferences pref = ProgPreferences.singleton();
            jAnalyzeButton.setBackground(pref.headerBackColor());
        }
        return jAnalyzeButton;
    }

    /**
     * Return the preferences button component
     */

    private JButton getPreferencesButton() {
        // Built lazily; its handler disables this button while the preferences dialog is open.
        if (jPreferencesButton == null) {
            ImageIcon icon = Main.singleton().iconMgr().icon("pref");
            jPreferencesButton = new ControlButton("Set preferences", icon, 'f');
            jPreferencesButton.addActionListener(new PrefHandler());
            ProgPreferences pref = ProgPreferences.singleton();
            jPreferencesButton.setBackground(pref.headerBackColor());
        }
        return jPreferencesButton;
    }

    /**
     * Return the category selection box
     */

    private CategorySelectionBox getCategorySelectionBox() {
        // Wraps the shared category box singleton and sets its tooltip only on first use.
        if (jCategoryBox == null) {
            jCategoryBox = CategorySelectionBox.singleton();
            jCategoryBox.setToolTipText("Category Selector");
        }
        return jCategoryBox;
    }
}
