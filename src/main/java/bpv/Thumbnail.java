package bpv;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import mlib.MAppMsg;
import mlib.MString;

import garlelia.website.WebImg;

import swing.ColorPanel;
import swing.PanelLabel;
import swing.StatusBox;
import swing.SwingProgram;

import utilt.Utility;

/** Thumbnail panel for one photo. */
class Thumbnail extends ColorPanel {

  // This class includes an image label and the actual thumbnail photo,
  // with a border around the photo.
  
  private int        iNum     = -1;   // Image number
  private WebImg     iWebImg  = null;  // The photo
  /**
   * Thumbnails form a doubly linked list: prev is fixed at construction, next is set later through
   * setNext, and null ends the list in either direction.
   */
  private Thumbnail  iPrev    = null; // Previous Thumbnail
  private Thumbnail  iNext    = null; // Next Thumbnail

  private static final int MAXLABELLEN = 32;

  private static String label (WebImg webImg) {
    String rslt;
    // Use this opportunity to shorten label as necessary.
    // Max length given by MAXLABELLEN
    rslt = webImg.label();
    // Whole comma-separated tokens are kept greedily while the running length plus the token stays
    // under 32; a token that does not fit is skipped but later shorter ones may still be added.
    if (rslt.length() > MAXLABELLEN) {
      try {
        MString work = new MString();
        String[] tokens = Utility.parseDelimStr (rslt, ",");
        boolean done = false;
        for (int i = 0; i < tokens.length && ! done; i ++) {
          // If adding this token results in not exceeding max len...
          if (work.length() + tokens [i].length() < MAXLABELLEN) {
            if (work.length() > 0)
              work.concat (", ");
            work.concat (tokens[i]);
          } 
        }
        rslt = work.toString();
      } catch (Exception xcp) {
        // On failure the full, unshortened label is returned.
        System.out.println (xcp);
      }
    }
    return rslt;
  }
      
  // ===========================
  // Inner class MouseHandler
  // ===========================
  /** Mouse handler, processes clicks on and off icon to give active effect. */
  private class MouseHandler extends MouseAdapter {

    /**
     * Click handler, processes mouse-up on component. Double-click opens up picture
     * dialog window.
     */
    @Override
    public void mouseClicked (MouseEvent event) {
      // Only a double click opens the picture; single clicks are ignored.
      if (event.getClickCount() > 1) {
        try {
          setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
          PicDialog dialog = new PicDialog (Thumbnail.this);
          // setVisible on a modal dialog blocks until it closes, so the wait cursor covers the
          // image load and stays on until then.
          dialog.setVisible (true);
          setCursor (Cursor.getDefaultCursor());
          dialog.requestFocus();
        } catch (Exception xcp) {
          // Errors from the dialog constructor, including a failed first load, go to the status
          // box.
          MAppMsg msg = BpvMsgs.get ("unable_load_photo");
          StatusBox.singleton().queueShowMsg (msg.format (xcp), msg.isError());
        }
      }
    }

    /** Enter handler, processes mouse-enter on component. */
    @Override
    public void mouseEntered (MouseEvent event) {
      // Hover highlight; the listener sits on the icon, so the text label does not react.
      setBorder(BorderFactory.createEtchedBorder (Color.red, Color.gray));
    }

    /** Exit handler, processes mouse-exit from component. */
    @Override
    public void mouseExited (MouseEvent event) {
      setBorder (SwingProgram.STDBORDER);
    }
  }

  /** Constructor. */
  Thumbnail (int num, WebImg webImg, Image image, Thumbnail prev) {
    iWebImg = webImg;
    iPrev = prev;
    iNum = num;
    this.setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));

    // Setup and install photo label
    this.setLayout(new BoxLayout (this, BoxLayout.Y_AXIS));
    PanelLabel icon = new PanelLabel (new ImageIcon (image));
    icon.setAlignmentX (Component.CENTER_ALIGNMENT);
    icon.setHorizontalAlignment (SwingConstants.CENTER);
    icon.setBorder (BorderFactory.createEtchedBorder());
    String imgLabel = label (webImg);
    PanelLabel label = new PanelLabel (imgLabel.toString());
    label.setVerticalTextPosition (SwingConstants.TOP);
    this.add (label);
    this.add (icon);
    this.setBorder (SwingProgram.STDBORDER);

    // Install mouse handler
    MouseHandler mouseHandler = new MouseHandler();
    // Only the icon gets the mouse handler; clicks on the label do nothing.
    icon.addMouseListener (mouseHandler);
  }

  /** Installs next Thumbnail in line. */
  void setNext (Thumbnail tnail) {
    iNext = tnail;
  }

  /** Returns web image. */
  WebImg webImg() {
    return iWebImg;
  }

  /** Returns image previous to self. */
  Thumbnail prev() {
    return iPrev;
  }

  /** Returns image next to self. */
  Thumbnail next() {
    return iNext;
  }

  /** Returns image number. */
  int num () {
    return iNum;
  }

} // end Thumbnail
