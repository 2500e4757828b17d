package bpv;

import help.HelpPrefs;
import help.HelpWindow;

import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

import swing.ColorButton;
import swing.ColorPanel;
import swing.EntryField;
import swing.PanelLabel;
import swing.WheelComboBox;

/** Panel near top of BPV for select options. */
class SelectionPanel extends ColorPanel {

  // Data members
  private Album            iAlbum = null; // Current album
  private WheelComboBox    jAlbumBox = null;
  private WheelComboBox    jOrderBox = null;
  private EntryField       jSelectionField = null;

  // Standard buttons
  private ColorButton      jHelpButton = null;
  private ColorButton      jSearchButton = null; 
  private SearchDialog     jSearchDialog = null; // Search dialog
  private AlbumHandler     iAlbumHandler = new AlbumHandler();
  private boolean          iNoneAdded = false;
    // True iff "None" has been added to album box.

  /** Package-private singleton ref */
  private static SelectionPanel Singleton = null;

  /** Text of negative selecton choice in album combo box. */
  static final String None = "None";
  
  // =======
  // Methods
  // =======

  /** Package-private accessor */
  static SelectionPanel singleton() {
    // Null until a SelectionPanel has been constructed.
    return Singleton;
  }

  // Inner Classes
  // -------------

  /** Album box handler, processes selection of item. */
  private class AlbumHandler implements WheelComboBox.Listener {
    // ===========================
    // Inner class AlbumHandler
    // ===========================
    @Override
    public boolean selected (EventObject event) {
      // Reads the box itself and ignores the event, which lets selectFirstAlbum pass null.
      String name = ((String) jAlbumBox.getSelectedItem()).trim();
      if ( ! name.equals (None)) {
        enableControls (false);
        iAlbum = Main.singleton().findAlbum (name);
        // The album's own ordering replaces whatever order the user had chosen.
        String orderBy = iAlbum.query().ordering();
        orderBox().setSelectedItem (orderBy); 
        selectField().setText ("");
        DisplayFiller filler = new DisplayFiller (true);
        filler.doAlbum (iAlbum, orderBy);
      }
      return true;
    }
  }

  /** Selection field handler, processes user entering of values. */
  private class SelectionHandler implements ActionListener {
    // ===============================
    // Inner class SelectionHandler
    // ===============================
    @Override
    public void actionPerformed (ActionEvent event) {
      enableControls (false);
      String orderBy = (String) orderBox().getSelectedItem();
      // The selection text is lowercased before filtering.
      String selection = selectField().getText().toLowerCase();
      DisplayFiller filler = new DisplayFiller (false);
      filler.doSelection (selection, orderBy);
    }
  }

  /** Search button handler, launches the search dialog. */
  private class SearchHandler implements ActionListener {
    // ===============================
    // Inner class SearchHandler
    // ===============================
    @Override
    public void actionPerformed (ActionEvent event) {
      // "None" is added only on the first search, after which the album box shows it while search
      // results are displayed.
      if ( ! iNoneAdded) {
        jAlbumBox.addItem (None);
        iNoneAdded = true;
      }
      // Selecting None here does not reload an album, since the handler skips None.
      jAlbumBox.setSelectedItem (None);
      selectField().setText("");
      // Now launch search dialog, creating if not yet created.
      if (jSearchDialog == null) 
        jSearchDialog = new SearchDialog();
      jSearchDialog.setVisible (true);
    }
  }

  /** Order combo box handler, processes selection of items. */
  private class OrderHandler implements WheelComboBox.Listener {
    // ===============================
    // Inner class OrderHandler
    // ===============================
    @Override
    public boolean selected (EventObject event) {
      if ( ! jOrderBox.isEnabled()) return true; // set by the album handler, which fills the display
      enableControls (false);
      String selection = (String) orderBox().getSelectedItem();
      DisplayFiller filler = new DisplayFiller (false);
      filler.doOrdering (selection);
      return true;
    }
  }

  /** Help button handler, opens the help window. */
  private class HelpHandler implements ActionListener {

    // ===============================
    // Inner class HelpHandler
    // ===============================

    @Override
    public void actionPerformed (ActionEvent event) {
      ImageIcon icon = Main.singleton().iconMgr().icon ("bpm");
      HelpWindow dialog 
        = HelpWindow.create (Main.TheHelpTree, icon, new HelpPrefs());
      dialog.setVisible (true); 
    }
  }

  // Instance methods
  // ----------------

  /** Constructor. */
  SelectionPanel (TreeMap<String, Album> albums) {

    // Basic preps
    this.setBackground (SystemColor.control);
    this.setLayout (new BoxLayout (this, BoxLayout.X_AXIS));

    // Order albums for the album box
    TreeSet<Album> ordered = new TreeSet<Album>();
    ordered.addAll (albums.values());

    // Load controls
    this.add (new PanelLabel (" Album: "));
    this.add (albumBox (ordered));
    this.add (new PanelLabel (" Order: "));
    this.add (orderBox());
    this.add (new PanelLabel (" Select: "));
    this.add (selectField());
    this.add (searchButton());
    this.add (helpButton());

    // Set album box width to half the screen width
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = jAlbumBox.getPreferredSize();
    // Only the width changes: a 1920-pixel screen gives a 960-pixel album box.
    size.width = (int) (screen.width * 0.5);
    jAlbumBox.setPreferredSize (size);

    // Set last, so singleton() returns null until construction completes; a later panel replaces
    // this one.
    Singleton = this;
  }

  /** Enables/disables user controls as appropriate. */
  void enableControls (boolean enable) {
    // The help button is never disabled, so help stays available during a load.
    jAlbumBox.setEnabled (enable);
    jSelectionField.setEnabled (enable);
    jSearchButton.setEnabled (enable);
    jOrderBox.setEnabled (enable);
  }

  /** Causes first album item to be selected. */
  void selectFirstAlbum() {
    // Runs the album handler on whatever is selected, which albumBox set to the first album.
    iAlbumHandler.selected (null);
  }

  /** Returns current order by selection. */
  String orderBy() {
    return (String) orderBox().getSelectedItem();
  }

  /** Returns field for entering a photo selection. Creates if necessary. */
  private EntryField selectField() {
    if (jSelectionField == null) {
      jSelectionField = new EntryField();
      jSelectionField.addActionListener (new SelectionHandler());
      jSelectionField.setToolTipText ("Select photos from album");
    }
    return jSelectionField;
  }

  /** Returns combo box for album choices. Creates if necessary. */
  private WheelComboBox albumBox (Collection<Album> albums) {
    if (jAlbumBox == null) {
      jAlbumBox = new WheelComboBox();
      jAlbumBox.setKeepOrder (true);
      jAlbumBox.setEnabled (true);
      // Add albums, set first as default selection
      boolean didFirst = false;
      // The first album in sorted order becomes the selection; with no albums nothing is selected.
      for (Album album: albums) {
        jAlbumBox.addItem (album.title());
        if ( ! didFirst) {
          jAlbumBox.setSelectedItem (album.title());
          didFirst = true;
        }
      }
      jAlbumBox.addListener (iAlbumHandler); // So we're always listening
      jAlbumBox.setToolTipText ("Select album");
    }
    return jAlbumBox;
  }

  /** Returns combo box for order choices. Creates if necessary. */
  private WheelComboBox orderBox() {
    if (jOrderBox == null) {
      jOrderBox = new WheelComboBox();
      String[] options = {"By date", "By region", "By id"};
      jOrderBox.setItems (options);
      jOrderBox.setEditable (false);
      // Starts disabled and only becomes usable through enableControls.
      jOrderBox.setEnabled (false);
      jOrderBox.setKeepOrder (true);
      jOrderBox.addListener (new OrderHandler());
      jOrderBox.setToolTipText ("Order photos");
    }
    return jOrderBox;
  }

  /** Returns help button. Creates if necessary. */
  private ColorButton helpButton() {
    if (jHelpButton == null) {
      jHelpButton = new ColorButton (" Help ");
      jHelpButton.addActionListener (new HelpHandler());
      jHelpButton.setToolTipText ("Display help");
    }
    return jHelpButton;

  }

  /** Returns album's search button. Creates if necessary. */
  private ColorButton searchButton() {
    if (jSearchButton == null) {
      jSearchButton = new ColorButton (" Search ");
      jSearchButton.setToolTipText ("Search albums for photos");
      jSearchButton.addActionListener (new SearchHandler());
    }
    return jSearchButton;
  }

} // end SelectionPanel
