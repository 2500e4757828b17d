/*
 * Shows the current picture scaled and offset by an affine transform, draws its tags as round
 * markers with text labels, and lets the user move, add and delete tags and zoom or scroll. draw()
 * stores the scale, offsets and displayed picture size; paintComponent then uses them to draw the
 * image and to rebuild the list of label rectangles. The mouse handlers hit-test clicks against
 * those rectangles and convert between panel and image coordinates with the same scale and
 * offsets. A tag is lifted by one single click and dropped by the next, and each change to a tag
 * is saved by writing the whole PicInfo back to the database. Zoom and scroll requests go to the
 * PicturePanel set by setPicPanel, which must be set before wheel, double-click or zoom menu
 * events arrive.
 */
package garlelia.albumgui;

import dialog.ConfirmDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import mlib.MAppMsg;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.PicTag;
import garlelia.db.ProgPreferences;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import popup.PopupObject;
import popup.PopupPanel;

import swing.ColorPanel;
import swing.StatusBox;

import utilt.Utility;

/**
 * The Swing display panel.
 */
public class ImagePanel extends ColorPanel {
  //
  // Private attributes of this class
  //
  private PopupHandler iPopupHandler = new PopupHandler(); 
  /**
   * Last click or menu-opening position in panel coordinates; the add and delete menu actions read
   * it after the menu closes.
   */
  private Point2D iMousePoint = null;

  /**
   * Label rectangles from the most recent paint, in panel coordinates, each linked to the PicTag
   * it labels; used for hit-testing clicks.
   */
  private LinkedList<TagRect> iTagRects = new LinkedList<TagRect>();

  /**
   * Receives zoom, resize and scroll requests; stays null until setPicPanel is called.
   */
  private PicturePanel iPicPanel = null;
    
  /**
   * Tag lifted by a single click and waiting to be dropped; null when no move is in progress.
   */
  private PicTag iMovingTag = null;

  /**
   * iScale and the offsets iX/iY map image pixels to panel pixels as panel = iScale * image +
   * offset; iScale stays 0.0 until draw() runs.
   */
  private double iScale = 0.0;
  /**
   * Only read to decide, as a rounded percentage, whether the tag menu items are offered.
   */
  private double iZoom = 0.0;
  private double iX = 0.0;
  private double iY = 0.0;
  private double iPicWidth = 0.0;
  private double iPicHeight = 0.0;

  /**
   * Displayed picture area centred in the panel; label positions are computed relative to its
   * top-left corner.
   */
  private Rectangle2D iImageRect = null;
  /**
   * The picture area shrunk by TAGSMARGIN on every side; a tag can only be dropped, and the tag
   * items are only set up, inside it.
   */
  private Rectangle2D iTagsRect = null;

  /**
   * Translate-then-scale transform built by draw() and used by paintComponent to draw the image.
   */
  private AffineTransform iTransform = null;

  private JPopupMenu iImageMenu = null;
  /**
   * Tags are drawn, and the add/delete items offered, only while this is true.
   */
  private boolean iShowTags = false;

  private JMenuItem iAddTagItem = new JMenuItem("Add tag");
  private JMenuItem iDeleteTagItem = new JMenuItem("Delete tag");
  private JMenuItem iResizeItem = new JMenuItem("Resize");
  private JMenuItem iZoominItem = new JMenuItem("Zoom in");
  private JMenuItem iZoomoutItem = new JMenuItem("Zoom out");
   
  /**
   * Number of dots appended to a shortened label; also scales the distance from the picture bottom
   * at which labels flip above their marker.
   */
  private static final int NUMTEXTELLIPSES = 3;
  private static final int TAGSMARGIN = 10;
  /**
   * A tag background colour whose red, green and blue all equal this value means no background box
   * or border is drawn.
   */
  private static final int NOBACKRGBVALUE = 1;
  /**
   * Zoom step for one wheel notch; double clicks and the zoom menu items use 1.0.
   */
  private static final double WHEELZOOMFACTOR = 0.5;
  private static final double REFSCROLLFACTOR = 30.0; // scroll step for a panel as wide as the screen
   
  //
  // Private classes
  //
  private class WheelHandler implements MouseWheelListener {
    /**
     * Shift scrolls vertically and Ctrl horizontally, with Shift checked first so Shift+Ctrl
     * scrolls vertically; an unmodified wheel zooms in on upward rotation (negative) and out
     * otherwise.
     */
    public void mouseWheelMoved(MouseWheelEvent event) {
      if(PicturePanel.singleton().picDisplay() != null) {
        Toolkit tKit = Toolkit.getDefaultToolkit();
        Dimension screen = tKit.getScreenSize();
        // Scroll step scales with panel width: a 960-pixel panel on a 1920-pixel screen gives 0.5
        // * 30 = 15 pixels per notch.
        double pFactor = 1.0 * getSize().width / screen.width;
        double scrollFactor = pFactor * REFSCROLLFACTOR;
        if((event.getModifiers() & MouseWheelEvent.SHIFT_MASK) > 0)
          scrollVert(event, scrollFactor);
        else if((event.getModifiers() & MouseWheelEvent.CTRL_MASK) > 0)
          scrollHorz(event, scrollFactor);
        else if(event.getWheelRotation() < 0)
          iPicPanel.zoomIn(WHEELZOOMFACTOR); 
        else
          iPicPanel.zoomOut(WHEELZOOMFACTOR); 
      }
    }
      
    /**
     * Moves the horizontal offset by one step, then keeps it and redraws only if the PicturePanel
     * accepts the change; otherwise the old offset is restored.
     */
    private void scrollHorz(MouseWheelEvent event, double factor) {
      double origX = iX;
      if(event.getWheelRotation() < 0)
        iX -= factor;
      else
        iX += factor;
      // Passed as origX - iX, so an upward notch with a 15-pixel step gives +15, matching the sign
      // scrollVert passes for the same rotation.
      double change = origX - iX;
      if(iPicPanel.alignScrollers(true, change))
        draw(iScale, iZoom, iX, iY, iPicWidth, iPicHeight);
      else
        iX = origX;
    }

    /**
     * Same scheme as scrollHorz, but an upward notch raises iY and the change is computed as iY -
     * origY, again +factor on upward rotation.
     */
    private void scrollVert(MouseWheelEvent event, double factor) {
      double origY = iY;
      if(event.getWheelRotation() < 0)
        iY += factor;
      else
        iY -= factor;
      double change = iY - origY;
      if(iPicPanel.alignScrollers(false, change))
        draw(iScale, iZoom, iX, iY, iPicWidth, iPicHeight);
      else
        iY = origY;
    }
  } // WheelHandler
    
  private class PopupHandler extends MouseAdapter {
    /**
     * Popup-trigger releases open the menu, multi-click releases zoom, and any other release lifts
     * or drops a tag; nothing happens while no picture is displayed.
     */
    public void mouseReleased(MouseEvent event) {
      if(PicturePanel.singleton().picDisplay() != null) {
        int mods = event.getModifiers();
        if((mods & PopupPanel.obtainPopupButtonMask()) > 0) {
          if(iMovingTag != null)
            clearMove();
          setupTagMenu(event);
          iImageMenu.show(ImagePanel.this, event.getX(), event.getY());
        } else if(event.getClickCount() > 1) { 
          if(iMovingTag != null)
            clearMove();
          // Ctrl with button 1 zooms out, button 1 alone zooms in; other buttons do nothing on a
          // double click.
          if((mods & InputEvent.BUTTON1_MASK) > 0 &&
              (mods & InputEvent.CTRL_MASK) > 0)
            iPicPanel.zoomOut(1.0);
          else if((mods & InputEvent.BUTTON1_MASK) > 0)
            iPicPanel.zoomIn(1.0);
        } else { // ----------------------------------- single click
          handleTagMove(event); // lift a pic tag or drop the one being held
        }
      }
    }

    /**
     * Abandons a pending tag move without saving and restores the normal cursor.
     */
    public void clearMove() {
      iMovingTag = null;
      setCursor(Cursor.getDefaultCursor());
    }
      
    /**
     * First call: if the click hits a label rectangle, that label's PicTag is held and the move
     * cursor shown. Next call: the held tag is moved to the click point and saved, or left in
     * place if the click is outside iTagsRect; either way the hold ends.
     */
    public void handleTagMove(MouseEvent event)
    {
      iMousePoint = new Point2D.Float(event.getX(), event.getY());
      if(iMovingTag == null) { // try to find clicked tag rectangle
        // Round-trips the point through image coordinates with the current scale and offsets
        // before hit-testing the label rectangles.
        Point2D mouseImagePoint = convertMouseToImagePoint(iMousePoint);
        Point2D mouseDispPoint = convertImageToMousePoint(mouseImagePoint);
        TagRect rect = clickedTagRect(mouseDispPoint);
        if(rect != null) {
          iMovingTag = rect.getPicTag(); // lift tag
          setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        } 
      } else {
        setCursor(Cursor.getDefaultCursor());
        if(!iTagsRect.contains(iMousePoint)) {
          MAppMsg msg = BpmMsgs.get("tag_pos_reqd");
          StatusBox.singleton().showMsg(msg.format(), msg.isError());
        } else {
          // Tag coordinates are stored as truncated image pixels; with iScale 0.5 and iX 100, a
          // click at x 301 becomes (301 - 100) / 0.5 = 402.
          Point2D tagPoint = convertMouseToImagePoint(iMousePoint);
          iMovingTag.setX((int)tagPoint.getX());
          iMovingTag.setY((int)tagPoint.getY());
          try {
            // The held tag is the same object as the entry in the displayed PicInfo's tag list
            // (set in drawTag), so saving that PicInfo saves the new position; the repaint runs
            // only if the save succeeds.
            Database.singleton().putPic(
                PicturePanel.singleton().picDisplay().info(), true);
            MAppMsg msg = BpmMsgs.get("tag_moved");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
            repaint();
          } catch(Exception xcp) {
            MAppMsg msg = BpmMsgs.get("unable_move_tag");
            StatusBox.singleton().showMsg(
                msg.format(Utility.xcpMsg(xcp)), msg.isError());
          }
        }
        // Reached on both the success and the rejected-drop paths, so a drop outside the allowed
        // area also releases the tag.
        iMovingTag = null;
      }
    }
  } // PopupHandler

  /**
   * Opens the tag dialog for the image point under the click position recorded when the menu
   * opened.
   */
  private class AddTagHandler implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      iPopupHandler.clearMove();
      Point2D tagPoint = convertMouseToImagePoint(iMousePoint);
      TagDialog dialog = 
          new TagDialog(Main.singleton(), new TagPanel(),
              ImagePanel.this, tagPoint);
      dialog.setTitle("Add Tag"); 
      dialog.center(TagDialog.horzFrac(), TagDialog.vertFrac());
      dialog.setVisible(true);
    }
  } 

  /**
   * Finds the tag under the menu-opening click, asks for confirmation, then removes it from both
   * the label list and the picture's tag list and saves the picture.
   */
  private class DeleteTagHandler implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      iPopupHandler.clearMove();
      PicInfo info = PicturePanel.singleton().picDisplay().info();
      Point2D mouseImagePoint = convertMouseToImagePoint(iMousePoint);
      Point2D mouseDispPoint = convertImageToMousePoint(mouseImagePoint);
      PicTag tag = null;
      
      // Note: clicked rect trumps looking for contains point - clicked rect is
      //       closer to mouse position
      TagRect clickedRect = clickedTagRect(mouseDispPoint);
      if(clickedRect != null) {
        tag = clickedRect.getPicTag();
      } else {
        tag = PicTag.find(info.tags(), 
            (int)mouseImagePoint.getX(), (int)mouseImagePoint.getY());
      }
      if(tag == null) {
        MAppMsg msg = BpmMsgs.get("unable_delete_tag");
        StatusBox.singleton().showMsg(msg.format("tag not found"),
            msg.isError());
      } else {
        MAppMsg msg = BpmMsgs.get("delete_tag?");
        ProgPreferences pref = ProgPreferences.singleton();
        ImageIcon icon = Main.singleton().iconMgr().icon("confirmation");
        ConfirmDialog dialog = new ConfirmDialog(Main.singleton(),
            "Delete Confirmation", msg.format(tag.getText()), icon);
        dialog.setFont(pref.menuFont());
        // The dialog is disposed and the panel repainted only when the user confirms.
        if(dialog.display()) {
          // Removing the rectangle now keeps hit-testing consistent until the next paint rebuilds
          // the list from info.tags().
          removePicTag(tag);
          info.tags().remove(tag);
          try {
            Database.singleton().putPic(info, true);
          } catch(Exception xcp) {
            msg = BpmMsgs.get("unable_delete_tag");
            StatusBox.singleton().showMsg(msg.format(Utility.xcpMsg(xcp)),
                msg.isError());
          }
          dialog.dispose();
          repaint();
        }
      }
    }

    /**
     * Removes the first rectangle whose tag is the same object (identity, not equality) and stops
     * there.
     */
    public void removePicTag(PicTag tag) {
      boolean done = false;
      Iterator<TagRect> iter = iTagRects.iterator();
      while(!done && iter.hasNext()) {
        TagRect aRect = iter.next();
        if(aRect.getPicTag() == tag) {
          iter.remove();
          done = true;
        }
      }
    }
  } // DeleteTagHandler

  private class ZoomHandler implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      // Dispatches on the menu item that fired; any source other than resize or zoom in is treated
      // as zoom out.
      if(event.getSource() == iResizeItem)
        iPicPanel.resize();
      else if(event.getSource() == iZoominItem)
        iPicPanel.zoomIn(1.0);
      else
        iPicPanel.zoomOut(1.0);
    }
  }

  private class KeyHandler extends KeyAdapter {
    public void keyPressed(KeyEvent event) {
      // Space advances the thumbnail selection and opens the first selected thumbnail, stepping
      // through the album from this panel.
      if(event.getKeyCode() == KeyEvent.VK_SPACE) {
        ThumbnailPanel.singleton().selectNextItem(true);
        LinkedList<PopupObject>
        selections = ThumbnailPanel.singleton().selections();
        Thumbnail thumb = (Thumbnail)selections.peekFirst();
        if(thumb != null)
          thumb.handleOpen();
      }
    }
  }

  //
  // Members of this class that are available to outside objects.
  //
  // Description:  Constructor
  public ImagePanel() {
    // Menu order is resize, zoom in, zoom out, add tag, delete tag; setupTagMenu later removes the
    // two tag items and re-appends them at the end when they apply.
    iImageMenu = new JPopupMenu();
    setBackground(ProgPreferences.singleton().panelBackColor());
    AddTagHandler addTagHandler = new AddTagHandler();
    DeleteTagHandler deleteTagHandler = new DeleteTagHandler();
    ZoomHandler zoomHandler = new ZoomHandler();
    iResizeItem.addActionListener(zoomHandler);
    iImageMenu.add(iResizeItem);
    iZoominItem.addActionListener(zoomHandler);
    iImageMenu.add(iZoominItem);
    iZoomoutItem.addActionListener(zoomHandler);
    iImageMenu.add(iZoomoutItem);
    iImageMenu.add(iAddTagItem);
    iAddTagItem.addActionListener(addTagHandler);
    iImageMenu.add(iDeleteTagItem);
    iDeleteTagItem.addActionListener(deleteTagHandler);
    // Runs after all five items are added so each gets the system colours and menu font; the tag
    // items keep this styling when they are removed and re-added.
    setupMenuItems();
    addMouseListener(iPopupHandler);
    addMouseWheelListener(new WheelHandler());
    addKeyListener(new KeyHandler());
  }

  //
  // Helper Members
  //  
  private TagRect calcTagRect(FontRenderContext context, Point2D tagMousePoint,
                              String text, int tagSize) {
    // Places a label for a marker whose top-left is tagMousePoint: below the marker unless the
    // marker lies within three label heights of the picture bottom, in which case the label goes
    // above it. Horizontally it is centred on the marker when it fits within the picture, else
    // pushed against the nearer picture edge.
    double tagRectX = 0.0;
    double tagRectY = 0.0;
    Rectangle2D bounds = ProgPreferences.singleton().menuFont().
                                             getStringBounds(text, context);
    double tagRectHeight = bounds.getHeight()+4;
    double tagRectWidth = bounds.getWidth();
    // With a 400-pixel picture and a 20-pixel label height, markers lower than y 340 (relative to
    // the picture) get their label above.
    double lowestTagBelow = iPicHeight-(int)(tagRectHeight*NUMTEXTELLIPSES);
        
    // Works in coordinates relative to iImageRect so 0 and iPicWidth are the picture edges.
    Point2D tagRectPoint = convertMouseToRectPoint(tagMousePoint);
    if(tagRectPoint.getY() > lowestTagBelow) {
      tagRectY = tagRectPoint.getY()-tagRectHeight;
    } else {
      tagRectY = tagRectPoint.getY()+tagSize;
    }
        
    // The side is chosen by comparing the marker with the panel centre, which is also the centre
    // of the centred picture area.
    double picCenter = (getSize().width/2);
    if(tagMousePoint.getX() > picCenter) {
      // Room to centre on the right is twice the distance to the right edge: with width 400,
      // marker x 380 and label width 60, 40 < 60, so the label is right-aligned at x 340.
      double maxCentered = ((iPicWidth-tagRectPoint.getX())*2);
      if(maxCentered >= tagRectWidth) {
        tagRectX = tagRectPoint.getX()-(tagRectWidth/2);
      } else {
        tagRectX = iPicWidth-tagRectWidth;
        if(tagRectX < 0.0) tagRectX = 0.0;
      }
    } else {
      double maxCentered = tagRectPoint.getX()*2;
      if(maxCentered >= tagRectWidth) {
        tagRectX = tagRectPoint.getX()-(tagRectWidth/2);
      } else {
        tagRectX = 0.0;
      }
    }
    // convert tag rect position from rect to mouse coordinate system
    Point2D tagPoint = convertRectToMousePoint(new Point2D.Double(tagRectX,tagRectY));

    // Rectangle is in panel coordinates, ready for hit-testing against mouse positions.
    TagRect tagRect = new TagRect(tagPoint.getX(), tagPoint.getY(),
                                  tagRectWidth, tagRectHeight);
    return tagRect;
  }

  /**
   * Drops the label rectangles and repaints.
   */
  public void clear() {
    iTagRects.clear();
    repaint();
  }

  /**
   * Lets the panel take keyboard focus so the space key handler receives events.
   */
  public boolean isFocusable() { return true; }
  
  /**
   * Returns the first rectangle containing the point, in the order tags were painted, or null.
   */
  private TagRect clickedTagRect(Point2D mousePoint) {
    TagRect rect = null;
    Iterator<TagRect> iter = iTagRects.iterator();
    while(iter.hasNext()) {
      TagRect aRect = iter.next();
      if(aRect.contains(mousePoint.getX(), mousePoint.getY())) {
        rect = aRect;
        break;
      }
    }
    return rect;
  }

  /**
   * Inverse of convertMouseToImagePoint: with iScale 0.5 and iX 100, image x 400 maps to 0.5 * 400
   * + 100 = 300.
   */
  private Point2D convertImageToMousePoint(Point2D image) {
    double dispX = (iScale * image.getX()) + iX;
    double dispY = (iScale * image.getY()) + iY;
    return new Point2D.Double(dispX, dispY);
  }

  /**
   * Expects draw() to have set a non-zero iScale; with the initial 0.0 the division gives infinite
   * or NaN coordinates.
   */
  private Point2D convertMouseToImagePoint(Point2D mouse) {
    double imageX = (mouse.getX() - iX) / iScale;
    double imageY = (mouse.getY() - iY) / iScale;
    return new Point2D.Double(imageX, imageY);
  }

  /**
   * Makes a panel point relative to the top-left of the displayed picture area.
   */
  private Point2D convertMouseToRectPoint(Point2D mouse) {
    return new Point2D.Double(mouse.getX() - iImageRect.getX(),
        mouse.getY() - iImageRect.getY());
  }

  /**
   * Inverse of convertMouseToRectPoint.
   */
  private Point2D convertRectToMousePoint(Point2D mouse) {
    return new Point2D.Double(mouse.getX() + iImageRect.getX(),
        mouse.getY() + iImageRect.getY());
  }

  /**
   * Must run before a picture is painted or tags are edited: it sets the scale, offsets and
   * picture size, rebuilds the transform and the picture and tag-drop rectangles, and abandons any
   * tag move because the old coordinates no longer apply.
   */
  public void draw(double scale,  double zoom,
      double x,      double y,
      double picWidth,
      double picHeight)
  {
    iScale = scale;
    iZoom = zoom;
    iX = x;
    iY = y;
    iPicWidth = picWidth;
    iPicHeight = picHeight;

    iTagRects.clear();
    // Translate then scale, so an image point p is drawn at iScale * p + (iX, iY), the same
    // mapping as convertImageToMousePoint.
    iTransform = AffineTransform.getTranslateInstance(iX, iY);
    AffineTransform scaleTrans = AffineTransform.getScaleInstance(iScale, iScale);
    iTransform.concatenate(scaleTrans);

    // Truncation can make the area one pixel wider than the picture: panel width 801 and picture
    // width 400 give left 200 and right 601.
    int picLeft = (int)((getSize().width - iPicWidth) * 0.5);
    int picTop = (int)((getSize().height - iPicHeight) * 0.5);
    int picRight = getSize().width - picLeft;
    int picBottom = getSize().height - picTop;
    iImageRect = new Rectangle2D.Double(picLeft, picTop,
        picRight-picLeft, picBottom - picTop);
    // Insets the picture area by TAGSMARGIN on each side, so its width and height are each 20
    // pixels smaller.
    iTagsRect = new Rectangle2D.Double(picLeft+TAGSMARGIN, picTop+TAGSMARGIN,
        picRight - TAGSMARGIN - picLeft - TAGSMARGIN, picBottom - TAGSMARGIN - picTop - TAGSMARGIN);

    iMovingTag = null;
    setCursor(Cursor.getDefaultCursor());
    repaint();
  }

  /**
   * Rebuilds iTagRects from scratch on each paint, one rectangle per tag, in the order of
   * info.tags().
   */
  public void drawPicTags(Graphics g, PicInfo info) {
    iTagRects.clear();
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(ProgPreferences.singleton().tagMarkerColor());
    g2.setFont(ProgPreferences.singleton().menuFont());
    FontRenderContext context = g2.getFontRenderContext();

    LinkedList<PicTag> tags = info.tags();
    Iterator<PicTag> iter = tags.iterator();
    while(iter.hasNext()) {
      PicTag tag = iter.next();
      drawTag(g2, context, tag);
    }
  }

  private void drawTag(Graphics2D g2, FontRenderContext context,
                       PicTag tag)
  {
    ProgPreferences pref = ProgPreferences.singleton();
    int tagSize = pref.tagMarkerSize();
    // The marker is centred on the tag point using integer halving, so a size of 7 shifts it by 3;
    // its diameter stays tagSize panel pixels at every scale.
    Point2D tagImagePoint = new Point2D.Double(tag.getX() - (tagSize / 2),
                                               tag.getY() - (tagSize / 2));
    Point2D tagMousePoint = convertImageToMousePoint(tagImagePoint);
    Ellipse2D ellipse = 
        new Ellipse2D.Double(tagMousePoint.getX(), tagMousePoint.getY(),
                             tagSize, tagSize);
    g2.setPaint(pref.tagMarkerColor());
    g2.fill(ellipse);
    String text = obtainTagText(g2, context, tag);

    TagRect tagRect = calcTagRect(context, tagMousePoint, text, tagSize);

    tagRect.setPicTag(tag);
    iTagRects.add(tagRect);

    // The box and its outline are skipped only when all three colour components equal
    // NOBACKRGBVALUE.
    Color back = pref.tagBackColor();
    if(back.getRed() != NOBACKRGBVALUE ||
       back.getGreen() != NOBACKRGBVALUE ||
       back.getBlue() != NOBACKRGBVALUE) {
      g2.setPaint(pref.tagBackColor());
      g2.fill(tagRect);
      g2.setPaint(SystemColor.controlText);
      g2.draw(tagRect);
    }
    g2.setPaint(pref.tagMarkerColor());
    // Text baseline is placed three quarters of the way down the label rectangle.
    int baseline = (int)(tagRect.getY()+(tagRect.getHeight()*0.75));
    g2.drawString(text, (int)tagRect.getX(), baseline);
  }

  /**
   * Pads the tag text with a space on each side and, if it is as wide as the picture or wider,
   * shortens it and ends it with dots so it fits.
   */
  private String obtainTagText(Graphics2D g2, FontRenderContext context, PicTag tag) {
    String text = new StringBuilder(" ").append(tag.getText()).append(" ").toString();
    boolean truncated = false;
    int endIndex = tag.getText().length();
    double maxWidth = iPicWidth;
    // Text is shortened one character at a time until its padded width fits within the picture
    // width; a tag text of length 0 or 1 never enters the loop, so it is returned padded and unshortened.
    while(endIndex > 1) { // must have non-zero length!
      text = new StringBuilder(" ").append(tag.getText().substring(0,endIndex)).append(" ").toString();
      Rectangle2D bounds = g2.getFont().getStringBounds(text, context);
      double width = bounds.getWidth();
      if(width < maxWidth)
        break;
      else {
        endIndex--;
        truncated = true;
      }
    } // while chopping down text to size
    // After shortening, e.g. to " abcdef " (8 characters), the trailing space and three more
    // characters are cut to " abc" and "..." plus a space appended, giving " abc... " of the same
    // length.
    if(truncated && text != null) {
      endIndex = text.length()-1;
      text = text.substring(0,endIndex-NUMTEXTELLIPSES);
      for(int i = 0; i < NUMTEXTELLIPSES; i++) 
        text += '.';
      text += ' ';
    } 
    return text;
  }

  /**
   * Paints the picture through iTransform with bicubic interpolation and then the tags on top;
   * with no picture the whole panel is filled with the background colour.
   */
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    super.paintComponent(g2);
    PicDisplay picDisp = PicturePanel.singleton().picDisplay();
    try {
      if(picDisp != null && picDisp.image() != null) {
        Image image = picDisp.image();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.drawImage(image, iTransform, null);
        if(iShowTags)
          drawPicTags(g, picDisp.info());
      } else {
        Dimension size = getSize();
        Rectangle2D rect = new Rectangle2D.Double(0, 0,
            size.width, size.height);
        g2.setPaint(getBackground());
        g2.fill(rect);
      }
    } catch(Exception xcp) {
      // Any exception while painting is reported through the status box queue instead of
      // propagating out of the paint.
      MAppMsg msg = BpmMsgs.get("unable_display_photo");
      StatusBox.singleton().queueShowMsg(msg.format(Utility.xcpMsg(xcp)),
          msg.isError());
    }
  }

  /**
   * Must be set before wheel, double-click or zoom menu events, which call through this reference.
   */
  public void setPicPanel(PicturePanel newPicPanel) {
    iPicPanel = newPicPanel;
  }

  /**
   * Takes effect on the next paint and the next menu opening.
   */
  public void setShowTags(boolean show) {
    iShowTags = show;
  }

  /**
   * Applies system colours and the menu font to every JMenuItem currently in the popup menu.
   */
  private void setupMenuItems() {
    MenuElement[] eles = iImageMenu.getSubElements();
    for(int i=0; i<eles.length; i++) {
      if(eles[i] instanceof JMenuItem) {
        JMenuItem item = (JMenuItem)eles[i];
        item.setBackground(SystemColor.control);
        item.setForeground(SystemColor.controlText);
        item.setFont(ProgPreferences.singleton().menuFont());
      }
    }
  }

  /**
   * Removes the add and delete items and re-adds them only when the zoom rounds to 100% and tags
   * are shown, so tags are edited only at full size.
   */
  private void setupTagMenu(MouseEvent event) {
    iImageMenu.remove(iAddTagItem);
    iImageMenu.remove(iDeleteTagItem);

    // Rounds to a whole percent: iZoom 0.996 gives 100 and the items appear, 0.994 gives 99 and
    // they do not.
    int zoom = (int)((iZoom * 100.0)+0.5);
    if(zoom == 100 && iShowTags) {
      iAddTagItem.setEnabled(true);
      iImageMenu.add(iAddTagItem);
      iDeleteTagItem.setEnabled(true);
      iImageMenu.add(iDeleteTagItem);
      // Records the click point here so the add and delete actions use the position where the menu
      // was opened.
      iMousePoint = new Point2D.Float(event.getX(), event.getY());
      if(iTagsRect.contains(iMousePoint)) {
        PicInfo info = PicturePanel.singleton().picDisplay().info();
        Point2D mouseImagePoint = convertMouseToImagePoint(iMousePoint);
        // A tag counts as present if the click hits its label rectangle or, failing that, if
        // PicTag.find locates one at the image coordinates.
        boolean deleteOnly = clickedTagRect(iMousePoint) != null;
        if(!deleteOnly) {
          PicTag tag = PicTag.find(info.tags(),
              (int)mouseImagePoint.getX(), (int)mouseImagePoint.getY());
          deleteOnly = (tag != null);
        }
        if(deleteOnly)
          iDeleteTagItem.setEnabled(true);
        else
          iAddTagItem.setEnabled(true);
      }
    }
  }

} // ImagePanel
