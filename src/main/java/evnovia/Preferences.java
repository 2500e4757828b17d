/*
 * Holds the user's display settings (entry, panel, header, dialog, selection and error colors, a
 * proportional menu font and a monospaced font, a bold flag, a look-and-feel name and window
 * height and width) and is stored by Java serialization. The constructor sizes both fonts from
 * Utility.stdFontSize, and menuFont and monoFont derive bold versions on demand whenever the bold
 * flag is set. helpPrefs turns these settings into a HelpPrefs. clone gives a shallow copy, and
 * assign overwrites every field of this object from another instance, so both end up sharing the
 * same Color and Font objects.
 */
package evnovia;

import help.HelpPrefs;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import utilt.Utility;

///////////////////////////////////////////////////////////
// User preferences: colors, fonts, look and feel and
// window size.
///////////////////////////////////////////////////////////

public class Preferences implements Serializable, Cloneable {


   //initially set to default, during construction
   private String iFontName = DEFFONTNAME;

   /**
    * Null until the constructor builds it from iFontName and the standard font size; setFontSize
    * later replaces it.
    */
   private Font iMenuFont = null;

   /**
    * Always uses the Monospaced family; setFontSize leaves it at its original size.
    */
   private Font iMonoFont = null;

   // background color for entry fields
   private Color iEntryBackColor = StdColor.PALEYELLOW.color();

   // forecolor for entry fields
   private Color iEntryForeColor = new Color(0,0,255);

   //high light color for entry fields with focus.
   private Color iEntryHilightColor = SystemColor.control; //effectively no highlighting

   //color of selected text
   private Color iSelectionColor = Color.magenta;

   private Color iPanelBackColor = SystemColor.control, //same color as frame
                 iPanelForeColor = Color.black,
                 iHeaderBackColor = SystemColor.control, //same color as frame
                 iDialogColor = Color.white,
                 iErrorMsgColor = Color.red;

   /**
    * Stored only as a name; applying it to the UI happens outside this class.
    */
   private String iLookAndFeel = "Metal";

   private boolean iUseBoldFonts = false;

   /**
    * Both start at 1 and are only stored and returned here.
    */
   private double iWindowHeight = 1,  iWindowWidth = 1;

   /**
    * Transient, so they are not saved and come back null after deserialization; menuFont and
    * monoFont refill them when bold fonts are on.
    */
   private transient Font iBoldMenuFont = null,
          iBoldMonoFont = null;


   /**
    * PREFFILENAME has ".dat" appended and is joined to the working directory when main writes the
    * defaults.
    */
   public static final String DEFFONTNAME = "SansSerif",
          PREFFILENAME = "pref",
          /**
           * Font size options
           */
          LARGESIZE = "Large",
          MEDIUMSIZE = "Medium",
          SMALLSIZE = "Small";
   public static final String YES = "Yes",
          NO = "No";

   /**
    * Fixed so that saved preference files stay readable after recompiling, as long as the fields
    * remain compatible.
    */
   static final long serialVersionUID = 7276221380565834950L;

   public Preferences() {
      // Field initializers have already run here, so iFontName holds DEFFONTNAME when the menu
      // font is built.
      int fontSize = Utility.stdFontSize();
      iMenuFont = new Font(this.iFontName, Font.PLAIN, fontSize);
      iMonoFont = new Font("Monospaced", Font.PLAIN, fontSize);
   }

   public static void main(String[] args) {
      try {
         Preferences pref = new Preferences();
         String pathName = System.getProperty("user.dir") + File.separator
                             + PREFFILENAME + ".dat";
         // Creates or overwrites the file, writing a default Preferences object to it.
         ObjectOutputStream out = new java.io.ObjectOutputStream(new
                                                                     java.io.FileOutputStream(pathName));
         out.writeObject(pref);

         out.close();
         System.out.println("Wrote " + pathName);
      }
      catch (Exception xcp) {
         // Any failure, such as an unwritable directory, is only printed, and nothing is written.
         System.out.println(xcp);
      }
   }


   @Override
public Object clone() {
      Preferences copy = null;
      try {
         // Preferences implements Cloneable, so the catch below is not expected to run; the copy
         // shares its Color and Font references with this object.
         copy = (Preferences) super.clone();
      }
      catch (CloneNotSupportedException ok) {}
      return copy;
   }


   /**
    * Copies all eighteen instance fields, including the transient bold fonts, so the two objects
    * then share the same font and color objects.
    */
   public void assign(Preferences pref) {
      iMenuFont = pref.iMenuFont;
      iMonoFont = pref.iMonoFont;
      iEntryBackColor = pref.iEntryBackColor;
      iEntryForeColor = pref.iEntryForeColor;
      iEntryHilightColor = pref.iEntryHilightColor;
      iErrorMsgColor = pref.iErrorMsgColor;
      iSelectionColor = pref.iSelectionColor;
      iPanelBackColor = pref.iPanelBackColor;
      iPanelForeColor = pref.iPanelForeColor;
      iHeaderBackColor = pref.iHeaderBackColor;
      iDialogColor = pref.iDialogColor;
      iLookAndFeel = pref.iLookAndFeel;
      iUseBoldFonts = pref.iUseBoldFonts;
      iWindowHeight = pref.iWindowHeight;
      iWindowWidth = pref.iWindowWidth;
      iFontName = pref.iFontName;
      iBoldMenuFont = pref.iBoldMenuFont;
      iBoldMonoFont = pref.iBoldMonoFont;
   }

   public Color entryBackColor() {
      return iEntryBackColor;
   }

   public Color entryForeColor() {
      return iEntryForeColor;
   }

   public Color entryHilightColor() {
      return iEntryHilightColor;
   }

   public Color selectionColor() {
      return iSelectionColor;
   }

   public boolean useBoldFonts() {
      return iUseBoldFonts;
   }

   public String fontName() {
      return iFontName;
   }

   public Color panelBackColor() {
      return iPanelBackColor;
   }

   public Color panelForeColor() {
      return iPanelForeColor;
   }

   public Color headerBackColor() {
      return iHeaderBackColor;
   }

   public Color dialogColor() {
      return iDialogColor;
   }

   public Color errorMsgColor() {
      return iErrorMsgColor;
   }

   /**
    * Derives the bold font again on each call from the current iMenuFont, so changes made by
    * setMenuFont or setFontSize show up; for example, plain SansSerif 12 becomes bold SansSerif
    * 12.
    */
   public Font menuFont() {
      Font font = iMenuFont;
      if (iUseBoldFonts) {
         iBoldMenuFont = iMenuFont.deriveFont(Font.BOLD);
         font = iBoldMenuFont;
      }
      return font;
   }

   /**
    * Works like menuFont, but derives from and caches the monospaced font.
    */
   public Font monoFont() {
      Font font = iMonoFont;
      if (iUseBoldFonts) {
         iBoldMonoFont = iMonoFont.deriveFont(Font.BOLD);
         font = iBoldMonoFont;
      }
      return font;
   }

   public double windowHeight() {
      return iWindowHeight;
   }

   /**
    * Name of the look and feel.
    */
   public String lookAndFeel() {
      return iLookAndFeel;
   }

   public void setEntryBackColor(Color color) {
      iEntryBackColor = color;
   }

   public void setEntryForeColor(Color color) {
      iEntryForeColor = color;
   }

   public void setSelectionColor(Color color) {
      iSelectionColor = color;
   }

   public void setUseBoldFonts(boolean newUseBoldFonts) {
      iUseBoldFonts = newUseBoldFonts;
   }

   public void setPanelBackColor(Color color) {
      iPanelBackColor = color;
   }

   public void setPanelForeColor(Color color) {
      iPanelForeColor = color;
   }

   public void setHeaderBackColor(Color color) {
      iHeaderBackColor = color;
   }

   public void setDialogColor(Color color) {
      iDialogColor = color;
   }

   public void setErrorMsgColor(Color color) {
      iErrorMsgColor = color;
   }

   public void setEntryHilightColor(Color color) {
      iEntryHilightColor = color;
   }

   public void setMenuFont(Font font) {
      iMenuFont = font;
   }

   public void setMonoFont(Font monoFont) {
      iMonoFont = monoFont;
   }

   public void setFontName(String fontName) {
      this.iFontName = fontName;
   }

   /**
    * Set the menu font size.
    */
   public void setFontSize(int size) {
      // Uses the current iFontName, so call setFontName first if the family should change;
      // setFontName on its own leaves the existing font unchanged.
      iMenuFont = new Font(iFontName, Font.PLAIN, size);
   }

   public void setWindowHeight(double height) {
      iWindowHeight = height;
   }

   public double windowWidth() {
      return iWindowWidth;
   }

   public void setWindowWidth(double windowWidth) {
      this.iWindowWidth = windowWidth;
   }


   public void setLookAndFeel(String lookAndFeel) {
      this.iLookAndFeel = lookAndFeel;
   }


   /**
    * Builds a new HelpPrefs each call; the selection color also serves as the found-text color.
    */
   public HelpPrefs helpPrefs() {
      HelpPrefs prefs = new HelpPrefs();
      prefs.setSelectionColor(iSelectionColor);
      Font textFont = iMenuFont;
      if (useBoldFonts())
         textFont = iMenuFont.deriveFont(Font.BOLD);
      prefs.setTextFont(textFont);
      Font font = iMenuFont.deriveFont(Font.BOLD | Font.ITALIC, iMenuFont.getSize());
      prefs.setHeaderFont(font);
      // The title is ten points larger than the menu font, so 12 gives 22.
      font = iMenuFont.deriveFont(Font.BOLD | Font.ITALIC, iMenuFont.getSize() + 10);
      prefs.setTitleFont(font);
      prefs.setFoundColor(iSelectionColor);
      return prefs;
   }

   /**
    * Default a missing error message color to red.
    */
   private void readObject(ObjectInputStream in) throws IOException,
      java.lang.ClassNotFoundException {
      // Restores the non-transient fields; the bold fonts stay null until first requested.
      in.defaultReadObject();
      if (iErrorMsgColor == null)
         iErrorMsgColor = Color.red;
   }
}
