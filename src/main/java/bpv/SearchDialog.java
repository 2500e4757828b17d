package bpv;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import mlib.MString;

import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.website.WebImg;

import swing.ColorPanel;
import swing.DatePanel;
import swing.PanelLabel;
import swing.StatusBox;
import swing.WheelComboBox;

/** Search dialog. */
class SearchDialog extends CenteredDialog {

  // Data members
  private DatePanel     jDatePanel = new DatePanel (false, true);
  private SearchFields  iFields = null;

  /** Combo boxes for the search fields, shared by all instances; null until loaded. */
  private static WheelComboBox[] ComboBoxes = null;

  // =======
  // Methods
  // =======

  /** Loads combo boxes from images already in memory. */
  private static void setupComboBoxes() {
    // Index i always pairs with Main.SearchFields[i]; the prompt labels, field panel and query
    // builder all rely on this order.
    ComboBoxes = new WheelComboBox [Main.SearchFields.length];
    for (int i = 0; i < Main.SearchFields.length; i ++) {
      WheelComboBox box = new WheelComboBox();
      box.setEditable (true);
      box.setEnabled (true);
      box.setWheelEnabled (true);
      box.setKeepOrder (true);
      ComboBoxes [i] = box;
    }
    for (WebImg img: Main.singleton().allImages()) {
      PicInfo info = img.picInfo();
      for (int i = 0; i < Main.SearchFields.length; i ++) {
        PicInfo.ComboField field = info.comboField (Main.SearchFields[i]);
        String val = field.value().toString();
        // Images with an empty value for a field add nothing to its box.
        if (val.length() > 0) {
          ComboBoxes[i].addItem (val);
        }
      }
    }
  }

  // Instance methods 
  // ----------------

  /** Constructor. */
  SearchDialog () {

    // Lazily built on the first construction only.
    if (ComboBoxes == null) 
      setupComboBoxes();
    iFields = new SearchFields();

    this.setModal (true);
    this.center (0.4, 0.35);
    this.setTitle ("Search");

    // Setup client panel
    ColorPanel panel = new ColorPanel();
    ColorPanel prompts = new SearchPrompts();
    prompts.setBackground (new Color (235, 235, 235));
    panel.setLayout (new BorderLayout());
    panel.add (prompts, BorderLayout.WEST);
    panel.add (iFields, BorderLayout.CENTER);
    panel.add (jDatePanel, BorderLayout.SOUTH);
    this.addClientPanel (panel);
  }

  /** Overrides, returns true. */
  @Override
  public boolean isFocusable() {
    return true;
  }

  /** Overrides for handling of custom buttons */
  @Override
  public void custom (int index, DialogEvent event) {
    // Do deliberately nothing
  }

  /** Overrides to start the search. */
  @Override
  public void accept (DialogEvent event) {
    // A null result means the date entry is valid; otherwise it holds the message shown to the
    // user.
    String msg = jDatePanel.testIfValid();
    if (msg == null) {
      // Selection controls are disabled before the search runs.
      SelectionPanel.singleton().enableControls (false);
      Query query = iFields.query (jDatePanel);
      String orderBy = SelectionPanel.singleton().orderBy();
      DisplayFiller filler = new DisplayFiller (true);
      filler.doSearch (query, orderBy);
      // The dialog closes only on a valid date; an invalid one leaves it open with the message in
      // the status box.
      this.dispose();
    } else {
      StatusBox.singleton().queueShowMsg (msg, true);
    }
  }

  // Inner classes
  // -------------

  /** Inner class - search field prompt labels. */
  private class SearchPrompts extends ColorPanel {
    // ===========================
    // Inner class SearchPrompts
    // ===========================
    /** Constructor, loads all labels. */
    SearchPrompts () {
      this.setLayout (new GridLayout (0, 1));
      for (int i = 0; i < Main.SearchFields.length; i ++) {
        MString label = new MString (Main.SearchFields[i]);
        label.capFirstChar();
        this.add (new PanelLabel (label.toString(), ':'));
      }
    }
  }

  /** Inner class - search fields combo boxes. */
  class SearchFields extends ColorPanel {
    // ===========================
    // Inner class SearchFields
    // ===========================
 
    // Data members
    private Query iQuery = new Query();

    /** Constructor, installs all combo boxes. */
    SearchFields () {
      this.setLayout (new GridLayout (0, 1));
      for (int i = 0; i < Main.SearchFields.length; i ++) {
        // The shared static boxes are added here; a Swing component has only one parent, so a new
        // SearchFields takes them from any earlier one.
        this.add (ComboBoxes[i]);
      }
      // Same text as the first item of the order box in SelectionPanel.
      iQuery.setOrdering ("By date");
    }

    /** Returns query built from the search fields and the date panel. */
    Query query (DatePanel datePanel) {
      // iQuery is reused across searches, so a field whose box has no selection keeps the value
      // from the last search.
      PicInfo info = iQuery.picInfo();
      for (int i = 0; i < Main.SearchFields.length; i ++) {
        PicInfo.ComboField field = info.comboField (Main.SearchFields[i]);
        String val = (String) ComboBoxes[i].getSelectedItem();
        if (val != null) {
          field.setValue (val.trim());
        }
      }

      // Set up date
      info.setYear (datePanel.obtainYear());
      info.setUncer (datePanel.obtainUncer());
      info.setMonth (datePanel.obtainMonth());
      info.setDay (datePanel.obtainDay());

      // Called after every field and the date are set.
      iQuery.resetMatching();
      return iQuery;
    }
  }

} // end SearchDialog
