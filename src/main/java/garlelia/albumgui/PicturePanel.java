package garlelia.albumgui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import mlib.MAppMsg;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.gui.BpmMsgs;
import garlelia.picinfogui.PicInfoPanel;

import swing.ColorPanel;
import swing.DatePanel;
import swing.NestedSplitPanel;
import swing.StatusBox;
import swing.WheelComboBox;

/**
 * Picture Panel.
 */

public class PicturePanel extends ColorPanel
{
  private PicDisplay iPicDisp = null;
  private Image iImage = null;
  private JPanel iViewPanel = new ColorPanel();  // Panel with scrollbars
  private ImagePanel iImagePanel = null;  // Panel for image
  private JScrollBar iHorzBar = new JScrollBar(JScrollBar.HORIZONTAL);
  private JScrollBar iVertBar = new JScrollBar(JScrollBar.VERTICAL);
  private ScrollHandler iHandler = new ScrollHandler();
  private boolean iAddedHorzBar = false;
  private boolean iAddedVertBar = false;
  private boolean iHasHorzBar = false;
  private boolean iHasVertBar = false;
  private boolean iIgnoreBarAdjust = false;
  private double iZoom = 1.0;
  private double iImageFitScale = 0.0;  // Scale for pic to fit viewing area
  private double iScale = 0.0;  // Scale of pic is product of
                                               // image fit scale and zoom.
  private double iImageX = 0.0;  // Pixel position of first col of pic in image panel
  private double iImageY = 0.0;  // Pixel position of first row of pic in image panel
  private double iCenteredImageX = 0.0;  // Position of pic column if centered in x dim
  private double iCenteredImageY = 0.0;  // Position of pic row if centered in y dim
  private double iPicWidth = 0.0;  // Width of displayed pic part (pixels)
  private double iPicHeight = 0.0;  // Height of displayed pic part (pixels)
  private double iImageWidth = 0.0;  // Natural width of image (pixels)
  private double iImageHeight = 0.0;  // Natural height of image (pixels)
  private double iViewPanelWidth = 0.0;  // Width of view panel (pixels)
  private double iViewPanelHeight = 0.0;  // Height of view panel (pixels)
    // Note: the widths and heights are doubles to prevent integer roundoffs.
  private double iZoomCenterXFrac = 0.0;  // Image x frac which should be centered
  private double iZoomCenterYFrac = 0.0;  // Image y frac which should be centered
  private double iMaxZoomCenterXFrac = 0.0;
  private double iMinZoomCenterXFrac = 0.0;
  private double iMaxZoomCenterYFrac = 0.0;
  private double iMinZoomCenterYFrac = 0.0;
  private double iImageXMin = 0.0;
  private double iImageXMax = 0.0;
  private double iImageYMin = 0.0;
  private double iImageYMax = 0.0;
  private boolean iTagsEnabled = false;  // Allow showing of tags?
  private boolean iShowTags = false;  // Currently showing tags?
  private static final int SCROLLRANGE = 10000;  // Range of scrollbar values
  private static final double ROUND = 0.5;  // for rounding
  private static final double MINZOOM = 0.05;  // zoom should be within limits
  private static final double MAXZOOM = 10.0;
  private static final double ZOOMADJUST = 0.002;  // Adj for roundoff of min
                                                 // and max zoom center fracs.
  private static PicturePanel Singleton = null;

  /**
   * Return the single instance of class.
   */
  static public PicturePanel singleton()
  {
    if(Singleton == null)
      Singleton = new PicturePanel();
    return Singleton;
  }

  /**
   * Listener for component size changes.
   * Used to update picinfo.
   */
  public class SizeListener extends ComponentAdapter
  {
    /**
     * Called when component resized.
     */
    public void componentResized(ComponentEvent event)
    {
      if(iPicDisp != null)
        PicInfoSummary.singleton().put(iPicDisp.info());
    }
  }

  /**
   * Picture displayer.
   */
  private class PicDisplayer
  {
    private String iPicPath = null;

    /**
     * Constructor.
     */
    public PicDisplayer(String picPath)
    {
      iPicPath = picPath;
    }

    /**
     * Display the picture.
     */
    public void run()
    {
      // Display runs while holding the database lock. Any failure clears the panel and queues a
      // message naming the path.
      synchronized(Database.singleton())
      {
        try
        {
          PictureAnnotation.singleton().putIndicatorOn(true);
          DatePanel.putBackColorAll(
            ProgPreferences.singleton().entryBackColor());
          WheelComboBox.putBackColorAll(
            ProgPreferences.singleton().entryBackColor());
          PicInfoPanel picInfoPanel = PicInfoPanel.singleton();
          ThumbnailPanel thumbPanel = ThumbnailPanel.singleton();
          PicInfo picInfo = iPicDisp.info();
          PictureAnnotation annot = PictureAnnotation.singleton();
          annot.put(picInfo);
          annot.putNumTags(picInfo.tags().size());
          PicInfoSummary.singleton().put(picInfo);
          picInfoPanel.setPicInfo(picInfo);
          setupImageSizePos();
          iImagePanel.draw(iScale, iZoom, iImageX, iImageY, iPicWidth,
            iPicHeight);
          iImagePanel.requestFocus();
          MAppMsg msg = BpmMsgs.get("displayed_photo");
          StatusBox.singleton().showMsg(
            msg.format(iPicDisp.picNum(), thumbPanel.numThumbs()),
            msg.isError());
          // Zoom and scale are reported as rounded percentages.
          int scale = (int)(iScale*100.0 + ROUND);
          annot.putZoom((int)(iZoom*100.0 + ROUND), scale);
          AlbumBar.singleton().enableAddPics(true);
          AlbumPanel.singleton().enablePics(true);
          NestedSplitPanel panel = NestedSplitPanel.singleton();
          if(panel.getShowedLeft())
            thumbPanel.requestFocus();
          PictureAnnotation.singleton().putIndicatorOn(false);
        }
        catch(Exception xcp)
        {
          clear();
          MAppMsg msg = BpmMsgs.get("unable_display_photo");
          StatusBox.singleton().queueShowMsg(
            msg.format(iPicPath), msg.isError());
        }
      }
    }
  }

  /**
   * Handles scroll adjustments.
   */
  private class ScrollHandler implements AdjustmentListener
  {
    /**
     * Handle scroll adjustments.
     */
    public void adjustmentValueChanged(AdjustmentEvent event)
    {
      if(!iIgnoreBarAdjust)
      {
        if(iHasHorzBar)
        {
          iImageX = calcScrollX();
          // This inverts calcFOV's iImageX = iCenteredImageX - iPicWidth*(frac - 0.5), so a later
          // zoom keeps the scrolled-to spot centered.
          iZoomCenterXFrac =
            (iCenteredImageX - iImageX)/iPicWidth + ROUND;
        }
        if(iHasVertBar)
        {
          iImageY = calcScrollY();
          iZoomCenterYFrac =
            (iCenteredImageY - iImageY)/iPicHeight + ROUND;
        }
        iImagePanel.draw(iImageFitScale*iZoom, iZoom, iImageX, iImageY,
          iPicWidth, iPicHeight);
      }
    }
  }

  /**
   * Move the zoom center along one axis and reposition its scrollbar.
   * Returns whether the zoom center actually moved.
   *
   * @param  horz      horizontal bar needs to be aligned
   * @param  factor    unitfactor relative to unit increase
   */
  public boolean alignScrollers(boolean horz, double factor)
  {
    boolean scroll = false;
    if(horz && iHasHorzBar)
    {
      double orig = iZoomCenterXFrac;
      // The factor is in pixels, so dividing by pic width turns it into a frac step.
      iZoomCenterXFrac += factor/iPicWidth;
      if(iZoomCenterXFrac < iMinZoomCenterXFrac)
        iZoomCenterXFrac = iMinZoomCenterXFrac;
      else if(iZoomCenterXFrac > iMaxZoomCenterXFrac)
        iZoomCenterXFrac = iMaxZoomCenterXFrac;
      calcFOV();
      posHorzScroller();
      // A change below 0.001 counts as no movement, so callers can tell when an edge was reached.
      scroll = Math.abs(orig - iZoomCenterXFrac) > 0.001;
    }
    else if(!horz && iHasVertBar)
    {
      double orig = iZoomCenterYFrac;
      // The vertical step is subtracted, so a positive factor moves the view in the opposite sense
      // to the horizontal one.
      iZoomCenterYFrac -= factor/iPicHeight;
      if(iZoomCenterYFrac < iMinZoomCenterYFrac)
        iZoomCenterYFrac = iMinZoomCenterYFrac;
      else if(iZoomCenterYFrac > iMaxZoomCenterYFrac)
        iZoomCenterYFrac = iMaxZoomCenterYFrac;
      calcFOV();
      posVertScroller();
      scroll = Math.abs(orig - iZoomCenterYFrac) > 0.001;
    }
    return scroll;
  }

  /**
   * Calculate scale of image so it fits in viewing area.
   * Assumes iImage is non-null.
   *
   * @return           scale
   */
  public double calcFitScale()
  {
    double fitScale = 1.0;
    int margin = ProgPreferences.singleton().imageMargin();
    iImageWidth = iImage.getWidth(null);
    double imageWidth = iImageWidth + margin;
    iImageHeight = iImage.getHeight(null);
    double imageHeight = iImageHeight + margin;
    iViewPanelWidth = iViewPanel.getSize().width;
    iViewPanelHeight = iViewPanel.getSize().height;
    // The margin is added to both dimensions before fitting. Height is fitted first, and the
    // reduced width is then checked against the panel width, so the smaller of the two factors
    // applies overall.
    if(imageHeight > iViewPanelHeight)
    {
      double factor = iViewPanelHeight/imageHeight;
      imageWidth *= factor;
      fitScale *= factor;
    }
    if(imageWidth > iViewPanelWidth)
    {
      double factor = iViewPanelWidth/imageWidth;
      fitScale *= factor;
    }
    return fitScale;
  }

  /**
   * Zoom in.
   *
   * @param  factor    multiplication factor for 1 zoom step
   */
  public void zoomIn(double factor)
  {
    double newZoom = iZoom*
      (1.0 + 0.01*ProgPreferences.singleton().zoomStepSize()*factor);
    // The zoom is only changed while it stays strictly below MAXZOOM; at the limit, the zoom-in
    // button is disabled instead.
    if(newZoom < MAXZOOM)
    {
      iZoom = newZoom;
      zoom();
      AlbumBar.singleton().enableZoomOut(true);
    }
    else
      AlbumBar.singleton().enableZoomIn(false);
  }

  /**
   * Zoom out.
   *
   * @param  factor    multiplication factor for 1 zoom step
   */
  public void zoomOut(double factor)
  {
    double newZoom = iZoom*
      (1.0 - 0.01*ProgPreferences.singleton().zoomStepSize()*factor);
    if(newZoom > MINZOOM)
    {
      iZoom = newZoom;
      zoom();
      AlbumBar.singleton().enableZoomIn(true);
    }
    else
      AlbumBar.singleton().enableZoomOut(false);
  }

  /**
   * Resize image.
   */
  public void resize()
  {
    // Assume image already read.
    iZoom = 1.0;
    if(iPicDisp != null && iPicDisp.info().hasThumbnail())
    {
      zoom();
    }
    AlbumBar.singleton().enableTags(true);
    AlbumBar.singleton().enableZoom(true);
  }

  /**
   * Redraw.
   *
   * @param  g         graphics context
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if(iPicDisp != null && iPicDisp.info().hasThumbnail())
    {
      setupImageSizePos();
      iImagePanel.draw(iScale, iZoom, iImageX, iImageY, iPicWidth, iPicHeight);
    }
  }

  /**
   * Clear the displayed picture and its information.
   */
  public void clear()
  {
    PicInfoPanel.singleton().setPicInfo(new PicInfo());
    PicInfoPanel.singleton().setEnabled(false);
    iPicDisp = null;
    iViewPanel.remove(iHorzBar);
    iViewPanel.remove(iVertBar);
    this.validate();
    iImagePanel.clear();
    this.repaint();
    PictureAnnotation.singleton().clear();
    PicInfoSummary.singleton().clear();
    PictureAnnotation.singleton().putIndicatorOn(false);
  }

  /**
   * Return a picdisplay.
   *
   * @return           picdisplay
   */
  public PicDisplay picDisplay()
  {
    return iPicDisp;
  }

  /**
   * Put a picdisplay.
   *
   * @param  picDisp    picdisplay
   */
  public void setPicDisplay(PicDisplay picDisp)
  {
    iPicDisp = picDisp;
  }

  /**
   * Clear the displayed picture if it is among the given infos.
   */
  public void clear(Collection<PicInfo> picInfos)
  {
    if(iPicDisp != null)
    {
      Iterator<PicInfo> infos = picInfos.iterator();
      boolean cleared = false;
      while(!cleared && infos.hasNext())
      {
        PicInfo info = infos.next();
        // Matching is by identity, not equals. The reference is nulled only when an info matched.
        if(iPicDisp.info() == info)
        {
          clear();
          cleared = true;
        }
      }
      if(cleared)
        iPicDisp = null;
    }
  }

  /**
   * Enable tags.
   *
   * @param  enable    enable tags?
   */
  public void enableTags(boolean enable)
  {
    iTagsEnabled = enable;
    setTagFlag();
    iImagePanel.repaint();
  }

  /**
   * Display picture.
   *
   * @param  disp      picture displayer
   * @param  zoom      starting zoom
   * @exception        if unable to show picture
   */
  public void showPic(PicDisplay disp, double zoom)
    throws Exception
  {
    // The previous display is cleaned before being replaced. If image() throws, iImage is set to
    // null.
    if(iPicDisp != null)
      iPicDisp.clean();
    iPicDisp = disp;
    try
    {
      iImage = disp.image();
    }
    catch(Exception x) { iImage = null; }
    if(iImage == null)
    {
      MAppMsg msg = BpmMsgs.get("photo_not_found");
      StatusBox.singleton().showMsg(
        msg.format(disp.info().picPathname()), true);
      this.clear();
    }
    else
    {
      String devPath = iPicDisp.info().picPathname();
      File file = new File(devPath);
      if(file.exists())
      {
        iZoom = zoom;
        PicDisplayer displayer = new PicDisplayer(devPath);
        displayer.run();
      }
      else
      {
        MAppMsg msg = BpmMsgs.get("photo_not_found");
        StatusBox.singleton().showMsg(msg.format(file.getName()), true);
        this.clear();
      }
    }
  }

  /**
   * Constructor.
   */
  private PicturePanel()
  {
    this.setLayout(new BorderLayout());
    this.setBackground(ProgPreferences.singleton().panelBackColor());
    ColorPanel bottom = new ColorPanel();
    bottom.setLayout(new BorderLayout());
    bottom.add(PicInfoSummary.singleton(), BorderLayout.NORTH);
    bottom.add(PictureAnnotation.singleton(), BorderLayout.SOUTH);
    this.add(bottom, BorderLayout.SOUTH);
    iImagePanel = new ImagePanel();
    iImagePanel.setPicPanel(this);
    iViewPanel.setLayout(new BorderLayout());
    iViewPanel.add(iImagePanel, BorderLayout.CENTER);
    this.add(iViewPanel, BorderLayout.CENTER);
    iHorzBar.setMaximum(SCROLLRANGE);
    iVertBar.setMaximum(SCROLLRANGE);
    iHorzBar.setUnitIncrement(200);
    iVertBar.setUnitIncrement(200);
    Toolkit tKit = Toolkit.getDefaultToolkit();
    Dimension screen = tKit.getScreenSize();
    this.setMinimumSize(new Dimension((int)(screen.width*0.1), 10));
    this.addComponentListener(new SizeListener());
    // This also assigns the static instance here, so a constructor call made outside singleton()
    // still becomes the shared instance.
    Singleton = this;
  }

  /**
   * Hands the focus on to the image panel, which holds the key handler.
   */
  @Override
  public void requestFocus()
  {
    iImagePanel.requestFocus();
  }

  /**
   * Calculates the x position of an image within the view panel, based
   * on the scrollbar position. The scrollbar min will place the image
   * at iImageXMax, and max at iImageXMin.
   *
   * @return           image x position
   */
  private double calcScrollX()
  {
    int horzVisible = iHorzBar.getVisibleAmount();
    // The bar value is normalized to 0..1 over the range left after the visible amount. Value 0
    // maps to iImageXMax, the pic's left edge in view.
    double scrollX =
      (double)iHorzBar.getValue()/(SCROLLRANGE - horzVisible);
    double scrollImageX = iImageXMax - scrollX*(iImageXMax - iImageXMin);
    return scrollImageX;
  }

  /**
   * Calculates the y position of an image within the view panel, based
   * on the scrollbar position. The scrollbar min will place the image
   * at iImageYMax, and max at iImageYMin.
   *
   * @return           image y position
   */
  private double calcScrollY()
  {
    int vertVisible = iVertBar.getVisibleAmount();
    double scrollY =
      (double)iVertBar.getValue()/(SCROLLRANGE - vertVisible);
    double scrollImageY = iImageYMax - scrollY*(iImageYMax - iImageYMin);
    return scrollImageY;
  }

  /**
   * Calculates the scale to be used to display the picture.
   * This can change depending on whether scrollers appear or disappear.
   */
  private void calcScaling()
  {
    // The listeners are detached while bars are added and removed. setupScrollers reattaches them
    // only for bars newly added.
    iHorzBar.removeAdjustmentListener(iHandler);
    iVertBar.removeAdjustmentListener(iHandler);
    iImageFitScale = calcFitScale();
    iScale = iImageFitScale*iZoom;
    iPicWidth = iImageWidth*iScale;
    iPicHeight = iImageHeight*iScale;
      // Note: it can happen that a tallskinny or widethin image will satisfy
      // both scroll direction conditions, making it necessary to cycle them.
    addScrollers();  // Check the current scrollers
    // Adding a scroller shrinks the view panel, so the fit scale is recomputed. A second pass of
    // addScrollers catches a bar that becomes needed only after the other one appears.
    iImageFitScale = calcFitScale();  // Recalc scale based on what's left
    iScale = iImageFitScale*iZoom;
    iPicWidth = iImageWidth*iScale;
    iPicHeight = iImageHeight*iScale;
    addScrollers();  // Check the current scrollers again
  }

  /**
   * Add required scrollers based on picture size.
   * Called when picture resized.
   * Sets iAddedHorzBar and iAddedVertBar for each scroller added.
   */
  private void addScrollers()
  {
    iAddedHorzBar = false;
    iAddedVertBar = false;
    iViewPanel.removeAll();
    iViewPanel.add(iImagePanel, BorderLayout.CENTER);
    // A 1-pixel tolerance keeps roundoff from adding a scrollbar to a pic that fits.
    if(iPicWidth - iViewPanelWidth > 1.0)
    {
      iViewPanel.add(iHorzBar, BorderLayout.SOUTH);
      if(iZoom <= 1.0)
        iZoomCenterXFrac = 0.5;
      iAddedHorzBar = true;
      iHasHorzBar = true;
    }
    else
    {
      iHasHorzBar = false;
      iZoomCenterXFrac = 0.5;
    }
    if(iPicHeight - iViewPanelHeight > 1.0)
    {
      iViewPanel.add(iVertBar, BorderLayout.EAST);
      if(iZoom <= 1.0)
        iZoomCenterYFrac = 0.5;
      iAddedVertBar = true;
      iHasVertBar = true;
    }
    else
    {
      iHasVertBar = false;
      iZoomCenterYFrac = 0.5;
    }
    if(iAddedHorzBar || iAddedVertBar)
      iViewPanel.validate();
  }

  /**
   * Setup image size, position, and scrollbars.
   */
  private void setupImageSizePos()
  {
    calcScaling();
    calcFOV();
    // Scrollers are only positioned when zoomed in. At zoom 1.0 or less, calcFOV centers the pic.
    if(iZoom > 1.0)
    {
      setupScrollers();
      posHorzScroller();
      posVertScroller();
    }
  }

  /**
   * Calculate the field of view.
   * Assumes image width and heights are already computed.
   * (i.e. calcFitScale has been called.)
   * Fractions, not pixels, are used for iZoomCenterX/YFrac, so they don't
   * change when scroll bars appear/disappear.
   */
  private void calcFOV()
  {
    // The centered position is negative when the pic is larger than the view panel. For example, a
    // 2000-pixel pic in an 800-pixel panel gives -600.
    iCenteredImageX = 0.5*(iViewPanelWidth - iPicWidth);
    iCenteredImageY = 0.5*(iViewPanelHeight - iPicHeight);
    if(iZoom <= 1.0)  // Not zoomed in, so pic is centered.
    {
      iZoomCenterXFrac = 0.5;
      iZoomCenterYFrac = 0.5;
      iImageX = iCenteredImageX;
      iImageY = iCenteredImageY;
    }
    else
    {
      double offsetX = iPicWidth*(iZoomCenterXFrac - 0.5);
      iImageX = iCenteredImageX - offsetX;
      // The largest zoom center frac puts the pic's right edge at the panel's right edge. For
      // example, a 2000-pixel pic in an 800-pixel panel gives (2000 - 400)/2000 = 0.8, and the
      // smallest frac is 400/2000 = 0.2.
      iMaxZoomCenterXFrac = (iPicWidth - 0.5*iViewPanelWidth)/iPicWidth;
        // This should force based on frac of width, not pixels.
      iMaxZoomCenterXFrac *= (1.0 + ZOOMADJUST);
        // above line widens the limit slightly so that a roundoff error
        // doesn't cause the shift-zoom-in-center code to get called.
      offsetX = iPicWidth*(iMaxZoomCenterXFrac - 0.5);
      // The largest center frac gives the leftmost image position, which is why iImageXMin is
      // paired with iMaxZoomCenterXFrac and iImageXMax with iMinZoomCenterXFrac.
      iImageXMin = iCenteredImageX - offsetX;
      iMinZoomCenterXFrac = 0.5*iViewPanelWidth/iPicWidth;
      iMinZoomCenterXFrac *= (1 - ZOOMADJUST);  // See above.
      offsetX = iPicWidth*(iMinZoomCenterXFrac - 0.5);
      iImageXMax = iCenteredImageX - offsetX;
      double offsetY = iPicHeight*(iZoomCenterYFrac - 0.5);
      iImageY = iCenteredImageY - offsetY;
      iMaxZoomCenterYFrac = (iPicHeight - 0.5*iViewPanelHeight)/iPicHeight;
      iMaxZoomCenterYFrac *= (1.0 + ZOOMADJUST);
      offsetY = iPicHeight*(iMaxZoomCenterYFrac - 0.5);
      iImageYMin = iCenteredImageY - offsetY;
      iMinZoomCenterYFrac = 0.5*iViewPanelHeight/iPicHeight;
      iMinZoomCenterYFrac *= (1 - ZOOMADJUST);
      offsetY = iPicHeight*(iMinZoomCenterYFrac - 0.5);
      iImageYMax = iCenteredImageY - offsetY;
      // This may recurse into calcFOV once per clamped axis. Each clamp moves the frac inside its
      // range, so the next pass finds nothing more to clamp.
      shiftZoomInCenter();
    }
  }

  /**
   * Clamp the zoom center to its valid range and recalculate the field
   * of view. The max and min zoom center fracs must be valid for this to work.
   */
  private void shiftZoomInCenter()
  {
    // The limits only form a valid range when the pic is wider than half the panel on both sides,
    // so a clamp is skipped when min is not below max.
    if(iMinZoomCenterXFrac < iMaxZoomCenterXFrac &&
      iZoomCenterXFrac < iMinZoomCenterXFrac)
    {
      iZoomCenterXFrac = iMinZoomCenterXFrac;
      calcFOV();
    }
    else if(iMinZoomCenterXFrac < iMaxZoomCenterXFrac &&
      iZoomCenterXFrac > iMaxZoomCenterXFrac)
    {
      iZoomCenterXFrac = iMaxZoomCenterXFrac;
      calcFOV();
    }
    else if(iMinZoomCenterYFrac < iMaxZoomCenterYFrac &&
      iZoomCenterYFrac < iMinZoomCenterYFrac)
    {
      iZoomCenterYFrac = iMinZoomCenterYFrac;
      calcFOV();
    }
    else if(iMinZoomCenterYFrac < iMaxZoomCenterYFrac &&
      iZoomCenterYFrac > iMaxZoomCenterYFrac)
    {
      iZoomCenterYFrac = iMaxZoomCenterYFrac;
      calcFOV();
    }
  }

  /**
   * Setup initial scroller settings.
   */
  private void setupScrollers()
  {
    if(iAddedVertBar)
    {
      posVertScroller();
      iVertBar.addAdjustmentListener(iHandler);
      iAddedVertBar = false;
    }
    if(iAddedHorzBar)
    {
      posHorzScroller();
      iHorzBar.addAdjustmentListener(iHandler);
      iAddedHorzBar = false;
    }
  }

  /**
   * Scroller's value is its offset in the range of the scrollbar's value.
   * The offset represents the left-side value of the visible portion of the
   * scrollbar. The visibleAmount is the amount of total range that is visible
   * in the scroller.
   * For example, if the range of the scroller is 0-1000 and the visibleAmount
   * is 100, then there is 100 values that are visible on the picture, and
   * the offset can range from 0-900.
   */
  private void posHorzScroller()
  {
    // Setting the bar value fires adjustment events, so the handler is told to ignore them.
    // Otherwise it would recompute the zoom center from a half-updated bar.
    iIgnoreBarAdjust = true;
    // Resetting to 0 first keeps the old value from being clamped against the new visible amount
    // before the real value is set.
    iHorzBar.setValue(0);
    // The visible amount is the fraction of the pic in view scaled to the bar range. For example,
    // 800/2000*10000 gives 4000, so values run 0 to 6000.
    int horzVisible = (int)(iViewPanelWidth/iPicWidth*SCROLLRANGE + ROUND);
    if(horzVisible > SCROLLRANGE)
      horzVisible = SCROLLRANGE;
    iHorzBar.setVisibleAmount(horzVisible);
    // This maps the zoom center from [min frac, max frac] onto [0, 1]. If max equals min, the
    // division yields NaN or infinity, and the cast to int turns that into 0 or an extreme value.
    double centerFactor = (iZoomCenterXFrac - iMinZoomCenterXFrac)/
      (iMaxZoomCenterXFrac - iMinZoomCenterXFrac);
    int barValue = (int)(centerFactor*(SCROLLRANGE - horzVisible));
    iHorzBar.setValue(barValue);
    iIgnoreBarAdjust = false;
  }

  /**
   * Scroller's value is its offset in the range of the scrollbar's value.
   * The offset represents the top-side value of the visible portion of the
   * scrollbar. The visibleAmount is the amount of total range that is visible
   * in the scroller.
   * For example, if the range of the scroller is 0-1000 and the visibleAmount
   * is 100, then there is 100 values that are visible on the picture, and
   * the offset can range from 0-900.
   */
  private void posVertScroller()
  {
    iIgnoreBarAdjust = true;
    iVertBar.setValue(0);
    int vertVisible = (int)(iViewPanelHeight/iPicHeight*SCROLLRANGE + ROUND);
    if(vertVisible > SCROLLRANGE)
      vertVisible = SCROLLRANGE;
    iVertBar.setVisibleAmount(vertVisible);
    double centerFactor = (iZoomCenterYFrac - iMinZoomCenterYFrac)/
      (iMaxZoomCenterYFrac - iMinZoomCenterYFrac);
    int barValue = (int)(centerFactor*(SCROLLRANGE - vertVisible));
    iVertBar.setValue(barValue);
    iIgnoreBarAdjust = false;
  }

  /**
   * Handler for zoom operations.
   * Called after iZoom is changed.
   */
  private void zoom()
  {
    setupImageSizePos();
    int zoom = (int)(iZoom*100.0 + ROUND);
    int scale = (int)(iScale*100.0 + ROUND);
    PictureAnnotation.singleton().putZoom(zoom, scale);
    setTagFlag();
    iImagePanel.draw(iScale, iZoom, iImageX, iImageY, iPicWidth, iPicHeight);
  }

  /**
   * Set the flag denoting whether to show tags.
   * Tags show only when enabled and at 100% zoom.
   */
  private void setTagFlag()
  {
    // The small addend absorbs floating drift from repeated zoom steps, so a zoom that should read
    // 1.0 still truncates to 100 rather than 99.
    int zoom = (int)(iZoom*100.0 + 0.0001);  // adj for roundoff
    iShowTags = iTagsEnabled && zoom == 100;
    AlbumBar.singleton().permitTags(iShowTags);
    iImagePanel.setShowTags(iShowTags);
  }

}
