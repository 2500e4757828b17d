package bpv;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.Timer;

import mlib.MAppMsg;

import garlelia.albumgui.PicInfoSummary;

import swing.ColorPanel;
import swing.PanelLabel;
import swing.StatusBox;
import swing.SwingProgram;
import swing.WheelComboBox;
import swing.ZoomableImagePanel;

/** Dialog for displaying our pictures.
  */
class PicDialog extends CenteredDialog {

  // Data members
  private ZoomableImagePanel iImgPanel = new ZoomableImagePanel(); // Image
  /**
   * Image panel shared across all pictures shown in this dialog; only its content changes.
   */
  private Thumbnail          iThumb    = null;  // Current thumbnail
  private Image              iImage    = null;  // Current image
  private ImageLoader        iNextLoader = null; // Next image loader
  private boolean            iSlides   = false; // true if in slideshow
  private boolean            iPaused   = false; // true iff slideshow paused
  private int                iSlideInterval = 5; // Slideshow interval, secs
  private int                iTimerCount = 0;   // # of seconds since last slide
  private Timer              iTimer    = null;  // Timer for slides
  private SlideshowHandler   iShowHandler = new SlideshowHandler(); 
    // Handler for timer action
  private WheelComboBox      jIntervalBox = null;
  /**
   * Custom button indexes stay -1 until setupButtons assigns them, which the constructor does
   * before any image is shown.
   */
  private int                iPrevButton = -1;
  private int                iNextButton = -1;
  private int                iSlideshowButton = -1;
  private int                iPauseButton = -1;

  /** Default interval between slides, in secs */
  private static final int DEFAULTINTERVAL = 5;

  private static final String PAUSE = "Pause";
  private static final String SLIDESHOW = "Slideshow";

  /** Upper limit for MaxViewFactor. */
  private static final double MAXVIEWFACTOR = 0.95;

  /** Maximum fraction of screen width or height that our window can occupy. */
  private static double MaxViewFactor = 0.80;

  /** Maximum number of pixels window can occupy, width or height. */
  private static int MaxViewPixels = 800;

  /** True iff we can maximize window. */
  private static boolean CanMaximize = true;

  /** True iff images are zoomable. */
  private static boolean Zoomable = false;

  // =========
  // Functions
  // =========

  /** Sets maximum view factor, limited to MAXVIEWFACTOR. */
  static void putMaxViewFactor (double factor) {
    // Only values above the limit are clamped, so 0.99 becomes 0.95 while 0.5 is kept as given.
    if (factor > MAXVIEWFACTOR) 
      factor = MAXVIEWFACTOR;
    MaxViewFactor = factor;
  }

  /** Sets maximum view size in pixels. */
  static void putMaxViewPixels (int pixels) {
    MaxViewPixels = pixels;
  }

  /** Sets whether images are zoomable. */
  static void putZoomable (boolean zoomable) {
    Zoomable = zoomable;
  }

  /** Overrides, returns true. */
  @Override
  public boolean isFocusable() {
    return true;
  }

  /** Constructs dialog for given thumbnail. */
  PicDialog (Thumbnail tnail) throws Exception {
    iThumb = tnail;

    setModal (true);
    Toolkit tKit = Toolkit.getDefaultToolkit();
    Dimension screen = tKit.getScreenSize();
    int maxHeight = (int) (screen.height * MaxViewFactor);
    // On a 1080-pixel-high screen with the default factor 0.80 this passes 864.
    ZoomableImagePanel.putMaxNomarkSize (maxHeight);

    // Set up buttons
    setupButtons();

    // Setup for resizable/maximizable
    setResizable (CanMaximize);

    // Set up image panel
    iImgPanel.setBorder (SwingProgram.STDBORDER);

    // Define client component
    ColorPanel panel = new ColorPanel();
    panel.setLayout(new BorderLayout());
    panel.add (garlelia.albumgui.PicInfoSummary.singleton(), BorderLayout.NORTH);
    panel.add (iImgPanel, BorderLayout.CENTER);

    // Install component
    addClientPanel (panel);

    // Load and display initial image
    showPic();

    // Registered after the first image is shown, so closing ends any running slideshow.
    addWindowListener (new WindowHandler());

    // Preload next image
    fetchNext();
  }

  // Inner classes
  // -------------

  /** Window close handler, terminates slide show if in progress. */
  private class WindowHandler extends WindowAdapter {
    @Override
    public void windowClosing (WindowEvent event)
    { endSlideshow(); }
  }


  /** Slideshow handler, processes slideshow timer's action events. */
  private class SlideshowHandler implements ActionListener {
    @Override
    public void actionPerformed (ActionEvent event) {
      // The timer ticks once a second, so this counts seconds; an interval change takes effect on
      // the next tick without restarting the timer.
      iTimerCount ++;
      // If time to show next photo in slide show...
      if (iTimerCount >= iSlideInterval) {
        iTimerCount = 0;
        // At the last thumbnail the show stops instead of wrapping around.
        if (iThumb.next() != null) {
          iThumb = iThumb.next();
          showPic();
          fetchNext();
        } else {
          // Reached end of slide show.
          endSlideshow();
          iSlides = false;
        }
      }
    }
  }

  /** Interval ComboBox handler, processes interval changes. */
  private class IntervalHandler implements WheelComboBox.Listener {
    @Override
    public boolean selected (EventObject event) {    
      String interval = ((String) jIntervalBox.getSelectedItem()).trim();
      // Safe to parse because the box is not editable and every item is a whole number.
      iSlideInterval = Integer.parseInt (interval);
      return true;
    }
  }

  // Instance methods
  // ----------------

  /** Overrides for handling of custom buttons */
  @Override
  public void custom (int index, DialogEvent event) {

    // If previous...
    if (index == iPrevButton) {
      // Moving back starts no prefetch; the button is disabled at the first thumbnail anyway.
      if (iThumb.prev() != null) {
        iThumb = iThumb.prev();
        showPic();
      }

    // Else if next...
    } else if (index == iNextButton) {
      if (iThumb.next() != null) {
        iThumb = iThumb.next();
        showPic();
        fetchNext();
      }

    // Else if slideshow...
    } else if (index == iSlideshowButton) {
      if (iSlides) {
        endSlideshow();
      } else {
        // Start slideshow.
        this.putCustomLabel (SLIDESHOW, SLIDESHOW);
        // Puts the pause button back to PAUSE in case an earlier show ended while paused.
        this.putCustomLabel ("Resume", PAUSE);
        this.enableCustomButton (iPauseButton, true);
        // Previous and Next stay disabled for the whole show; showPic leaves them alone while
        // iSlides is true.
        enableCustomButton (iPrevButton, false);
        enableCustomButton (iNextButton, false);
        iTimerCount = 0;
        iTimer = new Timer (1000, iShowHandler); // miliseconds
        iTimer.setRepeats (true);
        // With no initial delay the first tick comes at once, so with a 5-second interval the
        // first change follows after 5 ticks.
        iTimer.setInitialDelay (0);
        iTimer.start();
        MAppMsg msg = BpvMsgs.get ("slideshow_started");
        StatusBox.singleton().showMsg (msg.format(), msg.isError());
      }
      // Flipped after either branch, so iSlides tells which branch the next press takes.
      iSlides = !iSlides;

    // Else if pause
    } else if (index == iPauseButton) {
      if (iPaused) {
        this.putCustomLabel ("Resume", PAUSE);
        // iTimerCount is not reset, so a resumed show keeps the seconds counted before the pause.
        iTimer.start();
      } else {
        this.putCustomLabel (PAUSE, "Resume");
        iTimer.stop();
      }
      iPaused = !iPaused;

    }

    // Request focus so that key events, esc, etc are caught.
    this.requestFocus();

  } // end custom

  /** End slideshow. */
  private void endSlideshow() {
    // iTimer is null until a show has been started, so closing without one does nothing here.
    if (iTimer != null) {
      iTimer.stop();
      iPaused = false;
      enableCustomButton (iPauseButton, false);
      enableCustomButton (iPrevButton, true);
      enableCustomButton (iNextButton, true);
      this.putCustomLabel (SLIDESHOW, SLIDESHOW);
      MAppMsg msg = BpvMsgs.get ("slideshow_ended");
      StatusBox.singleton().showMsg (msg.format(), msg.isError());
    }
  }

  /** Start up background thread for fetching next photo. */
  private void fetchNext () {
    Thumbnail nextThumb = iThumb.next();
    if (nextThumb != null) {
      // Waits for any earlier prefetch first, so at most one background load runs at a time; join
      // failures are ignored.
      if (iNextLoader != null) {
        try {
          iNextLoader.join();
        } catch (Exception xcp) {
        }
      }
      // If next is different from current...
      if ( ! nextThumb.webImg().equals (iThumb.webImg())) {
        iNextLoader = new ImageLoader (nextThumb.webImg(), false);
        iNextLoader.start();
      }
    }
  }

  /** Loads and displays image associated with current Thumbnail. */
  private void showPic() {

    // Load image
    // ----------

    this.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

    // Discard current photo
    iImage = null;

    // if we're waiting on next image loader, wait for it
    if (iNextLoader != null) {
      try {
        // Blocks until the prefetch ends so its image can be checked below.
        iNextLoader.join();
      } catch (Exception xcp) {
      }
    }

    // If ready image is for current, use it; else, get current
    boolean haveNext = 
      iNextLoader != null 
      && iNextLoader.image() != null
      && iNextLoader.webImg().equals (iThumb.webImg());
    // The prefetched image is used only if it loaded and belongs to the current web image;
    // otherwise the current one loads synchronously on this thread.
    if (haveNext) {
      iImage = iNextLoader.image(); // We have prefetched image
    } else {
      iNextLoader = new ImageLoader (iThumb.webImg(), false);
      iNextLoader.start();
      try {
        iNextLoader.join();
        iImage = iNextLoader.image();
      } catch (Exception xcp) {
        System.out.println (xcp);
      }
    }
    // On failure the previous picture stays on the panel and nothing below runs.
    if (iImage == null) {
      MAppMsg msg = BpvMsgs.get ("unable_load_photo");
      StatusBox.singleton().showMsg (msg.format ("unknown"), msg.isError());

    } else {

      // Show photo
      // ----------

      boolean zoomable = 
         iThumb.webImg().album().isZoomable() || Zoomable;
      iImgPanel.showPic (iImage, iThumb.webImg().isUseMark(), zoomable);
      PicInfoSummary.singleton().put (iThumb.webImg().picInfo());
      MAppMsg msg = BpvMsgs.get ("displayed_photo");
      int numImgs = DisplayFiller.numDisplayImgs();
      StatusBox.singleton().showMsg 
        (msg.format (iThumb.num(), numImgs), msg.isError());
      this.validate();
      this.repaint();

      // Resizes and recenters the window for every image shown.
      maximize();
      this.setCursor (Cursor.getDefaultCursor());

      // Compute image height and width
      int height = iImage.getHeight (null);
      int width = iImage.getWidth (null);

      // Assemble window title reflecting image number and size
      String albumTitle = iThumb.webImg().album().title();
      // Keeps only the text before the first ", ": album "Trip, Summer", photo 3 at 800 x 600
      // gives "Trip,  photo 3 (800 x 600)".
      int start = albumTitle.indexOf (", ");
      if (start >= 0) 
        albumTitle = albumTitle.substring (0, start);
      String title = 
             albumTitle + ", " 
           + " photo " + iThumb.num()
           + " (" + width + " x " + height + ")";
      this.setTitle (title);

      // Request focus so that key events, esc, etc are caught.
      this.requestFocus();

      // Enable buttons
      if ( ! iSlides) {
        boolean enable = iThumb.prev() != null;
        enableCustomButton (iPrevButton, enable);
        enable = iThumb.next() != null;
        enableCustomButton (iNextButton, enable);
      }
    }
  } // end showPic

  /** Setup from buttons. */
  private void setupButtons() {

    // Setup buttons
    // -------------

    // Slideshow button
    iSlideshowButton = addCustomButton (SLIDESHOW, 's', null, SLIDESHOW);

    // Slideshow delay stuff
    this.addComp (new PanelLabel ("Interval:"));
    this.addComp (intervalBox());

    // Pause button
    iPauseButton = addCustomButton (PAUSE, 's', null, null);
    enableCustomButton (iPauseButton, false);

    // Previous button
    iPrevButton = addCustomButton ("Previous", 'p', null, null);

    // Next button
    iNextButton = addCustomButton ("Next", 'n', null, null);

    // Disable unneeded buttons
    removeAcceptButton();
    removeCancelButton();
  }

  /** Maximize window. */
  private void maximize() {
    // Get screen size
    Toolkit tKit = Toolkit.getDefaultToolkit();
    Dimension screen = tKit.getScreenSize();
    // With a 1920 x 1080 screen and factor 0.80 this gives 1536 x 864, which the pixel cap of 800
    // turns into an 800 x 800 window.
    int width = (int) (1.0 * screen.width * MaxViewFactor);
    if (width > MaxViewPixels)
      width = MaxViewPixels;
    int height = (int) (1.0 * screen.height * MaxViewFactor);
    if (height > MaxViewPixels)
      height = MaxViewPixels;
    this.center (width, height);
  } 

  /** Returns combo box for slideshow interval. Creates if necessary. */
  private WheelComboBox intervalBox() {
    if (jIntervalBox == null) {
      jIntervalBox = new WheelComboBox();
      // All items are whole numbers of seconds, as IntervalHandler requires.
      String[] options = {"2", "3", "4", "5", "10", "15", "30"};
      jIntervalBox.setItems (options);
      jIntervalBox.setEditable (false);
      jIntervalBox.setEnabled (true);
      jIntervalBox.setKeepOrder (true);
      jIntervalBox.setBackground (SystemColor.control);
      jIntervalBox.setForeground (SystemColor.controlText);
      jIntervalBox.addListener (new IntervalHandler());
      jIntervalBox.setToolTipText ("Order photos");
      // Matches the initial iSlideInterval of 5 so the box and the timer agree.
      jIntervalBox.setSelectedItem (new Integer (DEFAULTINTERVAL).toString());
    }
    return jIntervalBox;
  }

} // end PicDialog
