/*
 * Gives header combo boxes the header background and panel foreground colours from the saved
 * preferences. Each box built is added to a static list, so the static put methods can restyle
 * every box at once when the colours or the font change.
 */
package garlelia.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedList;

import garlelia.db.ProgPreferences;

import swing.WheelComboBox;

/**
 * Header panel combo box.
 *
 */
public class HeaderComboBox extends WheelComboBox {
   /**
    * Holds every box built so far, in the order they were built; the three static put methods walk
    * this list.
    */
   private static LinkedList<HeaderComboBox> Instances = new LinkedList<>();

   /**
    * Constructor.
    */
   public HeaderComboBox() {
      super();
      setBackground(ProgPreferences.singleton().headerBackColor());
      setForeground(ProgPreferences.singleton().panelForeColor());
      Instances.add(this);
   }

   /**
    * Applies the same background colour to each box in the list, for example after the header
    * colour preference changes.
    */
   public static void putBackColorAll(Color back) {
      for (HeaderComboBox box : Instances) {
         box.setBackground(back);
      }
   }

   public static void putForeColorAll(Color fore) {
      for (HeaderComboBox box : Instances) {
         box.setForeground(fore);
      }
   }

   public static void putFontAll(Font font) {
      for (HeaderComboBox box : Instances) {
         box.setFont(font);
      }
   }
}
