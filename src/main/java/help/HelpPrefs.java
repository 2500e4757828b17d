/*
 * Colors, fonts and tree icons for the help panel, with defaults set at construction and plain
 * getters and setters. The header and title fonts are derived from the default text font only
 * once, when the object is made, so a later setTextFont does not change them. The leaf and parent
 * icons are looked up by name through GifIconMgr, relative to this class.
 */
package help;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.Serializable;

import javax.swing.ImageIcon;

import utilt.GifIconMgr;
import utilt.Utility;

// Help panel preferences ( colors, fonts etc)
public class HelpPrefs implements Serializable {

   private Color iTextColor = SystemColor.windowText;
   private Color iBackColor = Color.white;
   private Color iHeaderColor = Color.blue;
   private Color iFoundColor = Color.magenta;
   /**
    * Light gray default, 225 in each RGB channel.
    */
   private Color iSelectionColor = new Color(225, 225, 225);
   private Font iTextFont = new Font("SansSerif", Font.BOLD, Utility.stdFontSize());
   /**
    * Bold italic at the text size. The title font adds 10 points, so 12-point text gives a
    * 22-point title.
    */
   private Font iHeaderFont = iTextFont.deriveFont(Font.BOLD | Font.ITALIC, iTextFont.getSize());
   private Font iTitleFont = iTextFont.deriveFont(Font.BOLD | Font.ITALIC, iTextFont.getSize() + 10);
   private ImageIcon iLeafIcon = null;
   private ImageIcon iParentIcon = null;

   public HelpPrefs() {
      GifIconMgr mgr = new GifIconMgr( HelpPrefs.class, "");
      iLeafIcon = mgr.icon("infoleaf");
      iParentIcon = mgr.icon("infoparent");
   }

   public Color textColor() {
      return iTextColor;
   }

   public Color backColor() {
      return iBackColor;
   }

   public Color headerColor() {
      return iHeaderColor;
   }

   public Color foundColor() {
      return iFoundColor;
   }

   public Color selectionColor() {
      return iSelectionColor;
   }

   public Font textFont() {
      return iTextFont;
   }

   public Font headerFont() {
      return iHeaderFont;
   }

   public Font titleFont() {
      return iTitleFont;
   }

   public ImageIcon leafIcon() {
      return iLeafIcon;
   }

   public ImageIcon parentIcon() {
      return iParentIcon;
   }

   public void setTextColor(Color textColor) {
      iTextColor = textColor;
   }

   public void setBackColor(Color backColor) {
      iBackColor = backColor;
   }

   public void setHeaderColor(Color headerColor) {
      iHeaderColor = headerColor;
   }

   public void setFoundColor(Color foundColor) {
      iFoundColor = foundColor;
   }

   public void setSelectionColor(Color selectionColor) {
      iSelectionColor = selectionColor;
   }

   public void setTextFont(Font textFont) {
      iTextFont = textFont;
   }

   public void setHeaderFont(Font headerFont) {
      iHeaderFont = headerFont;
   }

   public void setTitleFont(Font titleFont) {
      this.iTitleFont = titleFont;
   }

   public void setLeafIcon(ImageIcon leafIcon) {
      this.iLeafIcon = leafIcon;
   }

   public void setParentIcon(ImageIcon parentIcon) {
      this.iParentIcon = parentIcon;
   }
}
