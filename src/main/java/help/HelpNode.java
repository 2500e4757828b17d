/*
 * Content of one help topic: a title, text parsed into TaggedText from a string or a file, and an
 * optional image with a size percent, a placement and a zoom flag. setImage records only the image
 * file name; loadImage or loadImageResource turns it into an Image later. The Image field is
 * transient, so after deserialization image returns null until a loader or putImage runs again.
 * Equality rests on the title alone.
 */
package help;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import utilt.Utility;

/**
 * Information in the HelpNode
 *
 */
public class HelpNode implements Serializable {

   private String iTitle = "";
   // name to load
   private String iTextFileName = null;
   private String iImageFileName = null;
   /**
    * Default image size percent, used when setImage is never called.
    */
   private int iImagePercent = 33;
   private boolean iImageAbove = true;
   private boolean iImageZoomable = false;
   private TaggedText iText = null;
   // never saved to disk
   private transient Image iImage = null;
   public static final String LICENSE = "License";
   private static final String ERRMSG = "File must be in current directory: ";
   private static final long serialVersionUID = 1285719273898405876L;

   /**
    * The title stays the empty string here, so all nodes built this way compare equal to one
    * another.
    */
   public HelpNode( String text) {

      iText = TaggedText.parseText( text);
   }

   public HelpNode(String title, String textFileName) throws Exception {

      iTitle = title;
      iTextFileName = textFileName;
      if( textFileName != null) {
         iText = TaggedText.parseFile(textFileName);
      }
   }

   public void setImage(String imgFileName, int imgPercent, boolean imgAbove, boolean zoomable) throws Exception {

      // Rejects any name containing the platform path separator before any field is set, so the
      // image must be a plain file name.
      int index = imgFileName.indexOf( File.separator);
      if( index >= 0) {
         Utility.throwError(ERRMSG + imgFileName);
      }

      iImageFileName = imgFileName;
      iImagePercent = imgPercent;
      iImageAbove = imgAbove;
      iImageZoomable = zoomable;
   }

   /**
    * Two nodes are equal when they have the same runtime class and the same title; text and image
    * are ignored.
    */
   public boolean equals(Object obj) {

      boolean equals = (obj == this);
      if (!equals && obj != null) {
         equals = getClass() == obj.getClass();
         if (equals) {
            HelpNode node = (HelpNode) obj;
            equals = iTitle.equals(node.iTitle);
         }
      }
      return equals;
   }

   public String textFileName() {
      return iTextFileName;
   }

   public String imageFileName() {
      return iImageFileName;
   }

   public int imagePercent() {
      return iImagePercent;
   }

   public TaggedText text() {
      return iText;
   }

   public String title() {
      return iTitle;
   }

   public boolean isImageAbove() {
      return iImageAbove;
   }

   public boolean isImageZoomable() {
      return iImageZoomable;
   }

   public void putImage(Image image) {
      iImage = image;
   }

   public Image image() {
      return iImage;
   }

   /**
    * Opens the stored name as a path relative to the working directory and decodes it with
    * ImageIO. The stream is closed even when reading fails, and nothing happens when no image is
    * set.
    */
   public synchronized void loadImage() throws IOException {

      if (iImageFileName != null) {
         InputStream is = null;
         try {
            is = new BufferedInputStream(new FileInputStream(iImageFileName));
            iImage = ImageIO.read(is);
         } finally {
            if (is != null) {
               is.close();
            }
         }
      }
   }

   public synchronized void loadImageResource() throws Exception {

      if (iImageFileName != null) {
         // The name is resolved against HelpPanel's class location, so the image comes from the
         // same package resources as the help classes.
         URL url = HelpPanel.class.getResource(iImageFileName);

         iImage = Toolkit.getDefaultToolkit().getImage( url);
         // The ImageIcon constructor waits for the Toolkit image to finish loading, so iImage is
         // fully loaded when this returns; the icon itself is discarded.
         new ImageIcon(iImage);
      }
   }

   /**
    * Gives the title, the text token count and the image name, for example "Intro, 12, none" for a
    * title with 12 tokens and no image.
    */
   public String toString() {

      int numTokens = 0;
      if (iText != null) {
         numTokens = iText.length();
      }
      String str = iTitle.trim() + ", " + numTokens + ", ";
      if (iImageFileName == null) {
         str = str + "none";
      } else {
         str = str + iImageFileName;
      }
      return str;
   }
}
