/*
 * Builds the horizontal control bar above the picture view: a left panel of icon buttons, then the
 * album selection box. It is a lazily created singleton; each button is also created lazily by its
 * getter and wired to a private handler. Most handlers build an Event carrying the album currently
 * picked in AlbumSelectionBox, pass it to every registered Listener in registration order, then
 * give focus back to PicturePanel. The enable methods let other code switch button groups on and
 * off and get back the previous state. Adding photos runs a file chooser whose ChooserHandler
 * re-enables the add button when a selection arrives.
 */
package garlelia.albumgui;

import filedialog.FileChooser;
import filedialog.FilePopupObject;

import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.Main;
import garlelia.slideshow.SlideshowDialog;

import swing.ColorPanel;
import swing.ControlButton;
import swing.StatusBox;

import utilt.ImageIOUtil;

public class AlbumBar extends ColorPanel {

  private JButton jShowThumbnailsButton = null;  /*  @jve:decl-index=0:visual-constraint="539,10" */
  private JButton jAddPicButton = null;
  private JButton jNextPicButton = null;
  private JButton jPrevPicButton = null;
  private JButton jShowPicInfoButton = null;
  private JButton jShowAlbumsButton = null;
  private JButton jHelpButton = null;

  /**
   * Callbacks fired by the bar's buttons. Each receives a fresh Event built for that click.
   * addPics is the exception: it receives the chooser's own event, so listeners read the chosen
   * files from it.
   */
  public static interface Listener extends EventListener {
    public void showThumbnails(Event eve);
    public void addPics(FileChooser.Event eve);
    public void showAlbums(Event eve);  
    public void showPicInfo(Event eve);
    public void showNextPic(Event eve);
    public void showPrevPic(Event eve);
    public void zoomIn(Event eve);
    public void zoomOut(Event eve);
    public void fillPics(Event eve);
    public void resize(Event eve);

    public void showTags(Event eve);
    public void help(Event eve);
  }

  /**
   * Plain holder passed to listeners. Its fields start as null, null and false; handlers fill in
   * only the current album, and the tags handler also sets the tags flag.
   */
  public static class Event extends EventObject {
    private String iSelection = null;
    private Query iCurAlbum = null;
    private boolean iUserEnabledTags = false;

    public Event(Object source) {
      super(source);
    }

    public Query getCurAlbum() {
      return iCurAlbum;
    }

    public String getSelection() {
      return iSelection;
    }

    public boolean isUserEnabledTags() {
      return iUserEnabledTags;
    }

    public void setCurAlbum(Query query) {
      iCurAlbum = query;
    }

    public void setSelection(String newSelection) {
      iSelection = newSelection;
    }

    public void setUserEnabledTags(boolean enabled) {
      iUserEnabledTags = enabled;
    }
  }

  private JButton jZoomInButton = null;
  private JButton jZoomOutButton = null;
  /**
   * Registered listeners, kept unique by identity through addListener.
   */
  private LinkedList<Listener> iLis = new LinkedList<Listener> ();
  private FileChooser iChooser = null;
  /**
   * Tags toggle state flipped by ShowTagsHandler; permitTags reads it to pick the tag icon.
   */
  private boolean iUserEnabledTags = false;
  private JButton jResizeButton = null;
  private JButton jShowTagsButton = null;
  /**
   * Holds the buttons; it is rebuilt by fill, and enableHelp inserts into it by index.
   */
  private ColorPanel iLeftPanel = null;

  private static AlbumBar Singleton = null;
  /**
   * Lazily creates the single instance on first call and returns the same object afterwards.
   */
  public static AlbumBar singleton() {
    if (Singleton == null) Singleton = new AlbumBar();
    return Singleton;
  }

  private AlbumBar() {
    ProgPreferences pref = ProgPreferences.singleton();

    // "Grid" gives a GridLayout with any number of rows and three columns. Any other value lays
    // the children out in a single horizontal row.
    if (pref.albumBarLayout().equals("Grid")) {
      setLayout (new GridLayout(0, 3));
    }
    else {
      setLayout (new BoxLayout(this, BoxLayout.X_AXIS));
    }
    setBackground(pref.headerBackColor());
    setForeground(SystemColor.controlText);

    AlbumSelectionBox.singleton().setFont(pref.menuFont());
    // Passing false leaves the status box out of the bar.
    fill(false);
  }

  private void fill(boolean showStatus) {
    // Clears the previous children so that repeated calls do not add duplicates. The getters
    // return the already-created buttons, so handlers and enabled states survive a refill.
    removeAll();

    iLeftPanel = new ColorPanel();
    iLeftPanel.setLayout(new BoxLayout(iLeftPanel, BoxLayout.X_AXIS));
    // The order here fixes the indices 0 to 10 of the eleven buttons; enableHelp relies on it to
    // place the help button at index 11, after the slideshow button and before the strut.
    iLeftPanel.add(getShowAlbumsButton());
    iLeftPanel.add(getShowThumbnailsButton());
    iLeftPanel.add(getShowPicInfoButton());
    iLeftPanel.add(getAddPicButton());
    iLeftPanel.add(getPrevPicButton());
    iLeftPanel.add(getNextPicButton());
    iLeftPanel.add(getZoomOutButton());
    iLeftPanel.add(getZoomInButton());
    iLeftPanel.add(getResizeButton());
    iLeftPanel.add(getShowTagsButton());
    iLeftPanel.add(getSlideshowButton());
    // Leaves a 5-pixel gap between the buttons and the album selection box.
    iLeftPanel.add(Box.createHorizontalStrut(5));  
    add(iLeftPanel);
    add(AlbumSelectionBox.singleton());
    if (showStatus)
      add(StatusBox.singleton());
  }

  /**
   * Ignores a null listener and any listener already registered. The check uses identity (==), not
   * equals, so a distinct but equal listener is still added.
   */
  public synchronized void addListener(Listener lis) {
    boolean exists = lis == null;
    Iterator<Listener> iter = iLis.iterator();
    while (!exists && iter.hasNext())
      exists = (iter.next() == lis);
    if (!exists)
      iLis.add(lis);
  }

  public boolean addAlbumSelection(String albumName) {
    return AlbumSelectionBox.singleton().addAlbum(albumName);
  }

  /**
   * Returns the button's enabled state from before the change, so a caller can restore it
   * afterwards. The other enable methods follow the same pattern.
   */
  public boolean enableAddPics(boolean enable) {
    boolean was = getAddPicButton().isEnabled();
    getAddPicButton().setEnabled(enable);
    return was;
  }

  public boolean enableAlbumSelection(boolean enable) {
    boolean was = AlbumSelectionBox.singleton().isEnabled();
    AlbumSelectionBox.singleton().setEnabled(enable);
    return was;
  }

  /**
   * Besides enabling the help button, this inserts it into the panel or removes it, and swaps the
   * albums button icon between "down" and "up". validate() is needed so the added or removed
   * component is laid out again.
   */
  public boolean enableHelp(boolean enable) {
    boolean was = getHelpButton().isEnabled();
    getHelpButton().setEnabled(enable);
    if (enable) {
      iLeftPanel.add(getHelpButton(), 11);
      getShowAlbumsButton().setIcon(Main.singleton().iconMgr().icon("down"));
    }
    else {
      iLeftPanel.remove(getHelpButton());
      getShowAlbumsButton().setIcon(Main.singleton().iconMgr().icon("up"));
    }
    validate();
    return was;
  }

  /**
   * Both buttons are set together, but only the next button's earlier state is reported.
   */
  public boolean enableNextPrevPic(boolean enable) {
    boolean was = getNextPicButton().isEnabled();
    getNextPicButton().setEnabled(enable);
    getPrevPicButton().setEnabled(enable);
    return was;
  }

  public boolean enableTags(boolean enable) {
    boolean was = getShowTagsButton().isEnabled();
    getShowTagsButton().setEnabled(enable);
    return was;
  }

  /**
   * Zoom in, zoom out and resize switch together. The returned value reflects only the zoom-in
   * button.
   */
  public boolean enableZoom(boolean enable) {
    boolean was = getZoomInButton().isEnabled();
    getZoomInButton().setEnabled(enable);
    getZoomOutButton().setEnabled(enable);
    getResizeButton().setEnabled(enable);
    return was;
  }

  public boolean enableZoomIn(boolean enable) {
    boolean was = getZoomInButton().isEnabled();
    getZoomInButton().setEnabled(enable);
    return was;
  }

  public boolean enableZoomOut(boolean enable) {
    boolean was = getZoomOutButton().isEnabled();
    getZoomOutButton().setEnabled(enable);
    return was;
  }

  /**
   * The slideshow button changes only while the next-photo button is enabled; otherwise the call
   * has no effect. It still returns the slideshow button's earlier state.
   */
  public boolean enableSlideshow(boolean enable) {
    boolean was = getSlideshowButton().isEnabled();
    if (getNextPicButton().isEnabled())
      getSlideshowButton().setEnabled(enable);
    return was;
  }

  /**
   * Sends fillPics to every listener with the current album.
   */
  public void fireFillPics() {
    Event event = new Event(this);
    event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
    for (Listener lis : iLis) lis.fillPics(event);
  }

  /**
   * The permit argument only sets whether the button is enabled. The icon follows the user's
   * toggle state instead, so a disabled button can still show "tagon".
   */
  public void permitTags(boolean permit) {
    getShowTagsButton().setEnabled(permit);
    if (iUserEnabledTags)
      getShowTagsButton().setIcon(Main.singleton().iconMgr().icon("tagon"));
    else
      getShowTagsButton().setIcon(Main.singleton().iconMgr().icon("tagoff"));
  }

  public synchronized void removeAlbumPanelControlsListener(Listener lis) {
    iLis.remove(lis);
  }

  private class SlideshowHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      PicturePanel.singleton().requestFocus();
      Query query = AlbumSelectionBox.singleton().getCurAlbum();
      // The button is disabled before the dialog is built from the current album's query.
      enableSlideshow(false);
      new SlideshowDialog(query);
    }
  }

  private class ShowAlbumsHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.showAlbums(event);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ShowThumbnailsHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.showThumbnails(event);
      // The icon is chosen after the listeners have run and reads AlbumPanel's state, so it shows
      // the result of the toggle rather than the state before it.
      if (AlbumPanel.singleton().isThumbDisplayed())
        getShowThumbnailsButton().setIcon(Main.singleton().iconMgr().icon("thumbson"));
      else
        getShowThumbnailsButton().setIcon(Main.singleton().iconMgr().icon("thumbsoff"));
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ShowInfoHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.showPicInfo(event);
      // Like the thumbnails button, the icon reflects the info panel state after the listeners
      // have run.
      if (AlbumPanel.singleton().isInfoDisplayed())
        getShowPicInfoButton().setIcon(Main.singleton().iconMgr().icon("infoon"));
      else
        getShowPicInfoButton().setIcon(Main.singleton().iconMgr().icon("infooff"));
      PicturePanel.singleton().requestFocus();
    }
  }

  private class AddPicHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      PicInfo picInfo = null;
      Collection<PicInfo> pics = null;
      ProgPreferences pref = ProgPreferences.singleton();

      // Disabled for as long as the chooser is open; ChooserHandler.selected turns it back on.
      enableAddPics(false);
      String[] picExts = ImageIOUtil.IMAGEEXTS;
      // "All" keeps the full list of image extensions. Any other value becomes a single dotted
      // extension, for example "jpg" gives ".jpg".
      if (!pref.addPicExt().equals("All")) {
        picExts = new String[1];
        picExts[0] = new StringBuilder(".").append(pref.addPicExt()).
          toString();
      }
      Query query = AlbumSelectionBox.singleton().getCurAlbum();
      pics = Database.singleton().selectPicInfos(query);
      ImageChooserFilter filter = new ImageChooserFilter(picExts, false,
                                                         true,
                                                         "new image files");
      // A new chooser is created on every click and stored in iChooser, replacing the previous
      // one.
      iChooser = new FileChooser(ProgPreferences.singleton(),
                                 filter,
                                 true, false,
                                 true,
                                 Main.singleton(), true);

      // Start the chooser in a directory shared by two consecutive album photos,
      // otherwise in the directory of the first one.
      boolean found = false;
      Iterator<PicInfo> iter = pics.iterator();
      // With exactly one photo, picInfo is set but the start directory is not changed. With none,
      // neither happens.
      if (pics.size() == 1) picInfo = iter.next();
      else if (pics.size() > 1) {
        PicInfo pic1 = iter.next();
        // Walks adjacent pairs and stops at the first pair whose parent directories match. For
        // example, a/x.jpg, b/y.jpg, b/z.jpg compares a against b, moves on, then b against b and
        // leaves pic1 = b/y.jpg.
        do {
          PicInfo pic2 = iter.next();
          File file1 = new File(pic1.picPathname());
          File file2 = new File(pic2.picPathname());
          found = file1.getParent().equals(file2.getParent());
          if (!found) {
            pic1 = pic2;
          }
        } while (!found && iter.hasNext());

        if (found) {
          picInfo = pic1;
        }
        else {
          // No matching pair was found, so the iteration restarts to take the first photo.
          iter = pics.iterator();
          picInfo = iter.next();
        }
        String dirPath = picInfo.picPathname();
        // The stored pathname is cut at its last '/', then converted to the platform separator.
        // For example, "/photos/trip/a.jpg" becomes "/photos/trip", or "\photos\trip" on Windows.
        int index = dirPath.lastIndexOf('/');
        dirPath = dirPath.substring(0, index);
        dirPath = dirPath.replace('/', File.separatorChar);
        iChooser.setCurDir(dirPath);
      }

      iChooser.center(0.7d, 0.7d);
      iChooser.setFont(pref.menuFont());
      // The new handler receives this chooser's selections and messages.
      iChooser.addListener(new ChooserHandler());
      iChooser.setTitle("Add Photos");
      iChooser.setThumbSize(ProgPreferences.singleton().thumbnailSize());
      iChooser.setVisible(true);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class NextPicHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.showNextPic(event);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class PrevPicHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.showPrevPic(event);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ZoomInHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.zoomIn(event);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ZoomOutHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.zoomOut(event);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class HelpHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.help(event);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ResizeHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      for (Listener lis : iLis) lis.resize(event);
      // After a resize the tags button is enabled regardless of its previous state.
      enableTags(true);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ShowTagsHandler implements ActionListener {
    public void actionPerformed(ActionEvent evnt) {
      // The flag is flipped before the event is built, so listeners receive the new state.
      // permitTags(true) then enables the button and refreshes its icon to match.
      iUserEnabledTags = !iUserEnabledTags;
      Event event = new Event(AlbumBar.this);
      event.setCurAlbum(AlbumSelectionBox.singleton().getCurAlbum());
      event.setUserEnabledTags(iUserEnabledTags);
      for (Listener lis : iLis) lis.showTags(event);
      permitTags(true);
      PicturePanel.singleton().requestFocus();
    }
  }

  private class ChooserHandler implements FileChooser.Listener {

    public void selected(FileChooser.Event event) {
      LinkedList<FilePopupObject> selections = event.selections();
      // Listeners are told only when at least one file was chosen. The add button is re-enabled
      // either way.
      if (selections.size() > 0) {
        for (Listener lis : iLis) {
          lis.addPics(event);
        }
      }
      enableAddPics(true);
    }

    public void message(FileChooser.Event event) {
      // Chooser messages are shown in the status box, passing false as the flag.
      StatusBox.singleton().showMsg(event.msg(), false);
    }
  }

  /**
   * Created disabled. Like the other button getters, it builds the button once with an icon, a
   * tooltip text, a key character and the header background, and returns the same instance on
   * later calls.
   */
  private JButton getAddPicButton() {
    if (jAddPicButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("plus");
      jAddPicButton = new ControlButton("Add photos", icon, 'c');
      jAddPicButton.setEnabled(false);
      jAddPicButton.addActionListener (new AddPicHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jAddPicButton.setBackground (pref.headerBackColor());
    }
    return jAddPicButton;
  }

  /**
   * The help button is created here but only placed in the panel by enableHelp.
   */
  private JButton getHelpButton() {
    if (jHelpButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("help");
      jHelpButton = new ControlButton("Help", icon, 'h');
      jHelpButton.setEnabled(false);
      jHelpButton.addActionListener (new HelpHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jHelpButton.setBackground (pref.headerBackColor());
    }
    return jHelpButton;
  }

  private JButton getNextPicButton() {
    if (jNextPicButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("next");
      jNextPicButton = new ControlButton("Next photo", icon, 'n');
      jNextPicButton.setEnabled(false);
      jNextPicButton.addActionListener (new NextPicHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jNextPicButton.setBackground (pref.headerBackColor());
    }
    return jNextPicButton;
  }

  private JButton getPrevPicButton() {
    if (jPrevPicButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("prev");
      jPrevPicButton = new ControlButton("Previous photo", icon, 'p');
      jPrevPicButton.setEnabled(false);
      jPrevPicButton.addActionListener (new PrevPicHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jPrevPicButton.setBackground (pref.headerBackColor());
    }
    return jPrevPicButton;
  }

  private JButton getResizeButton() {
    if (jResizeButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("resize");
      jResizeButton = new ControlButton("Resize image", icon, 'r');
      jResizeButton.setEnabled(false);
      jResizeButton.addActionListener (new ResizeHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jResizeButton.setBackground (pref.headerBackColor());
    }
    return jResizeButton;
  }

  /**
   * Unlike most of the buttons, the albums, thumbnails and info buttons start enabled.
   */
  private JButton getShowAlbumsButton() {
    if (jShowAlbumsButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("up");
      jShowAlbumsButton = new ControlButton("Display albums panel", icon, 
                                            'u');
      jShowAlbumsButton.addActionListener (new ShowAlbumsHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jShowAlbumsButton.setBackground (pref.headerBackColor());
    }
    return jShowAlbumsButton;
  }

  private JButton getShowPicInfoButton() {
    if (jShowPicInfoButton == null) {
      // Starts with the "on" icon, matching the thumbnails button, which starts with "thumbson".
      ImageIcon icon = Main.singleton().iconMgr().icon("infoon");
      jShowPicInfoButton = new ControlButton("Display photo information panel", 
                                             icon, 'i');
      jShowPicInfoButton.addActionListener (new ShowInfoHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jShowPicInfoButton.setBackground (pref.headerBackColor());
    }
    return jShowPicInfoButton;
  }

  private JButton getShowTagsButton() {
    if (jShowTagsButton == null) {
      // Starts with "tagoff", in line with iUserEnabledTags starting as false.
      ImageIcon icon = Main.singleton().iconMgr().icon("tagoff");
      jShowTagsButton = new ControlButton("Display photo tags", icon, 'g');
      jShowTagsButton.setEnabled(false);
      jShowTagsButton.addActionListener (new ShowTagsHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jShowTagsButton.setBackground (pref.headerBackColor());
    }
    return jShowTagsButton;
  }

  private JButton getShowThumbnailsButton() {
    if (jShowThumbnailsButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("thumbson");
      jShowThumbnailsButton = 
        new ControlButton("Display thumbnails panel", icon, 't');
      jShowThumbnailsButton.addActionListener (new ShowThumbnailsHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jShowThumbnailsButton.setBackground (pref.headerBackColor());
    }
    return jShowThumbnailsButton;
  }

  private JButton getZoomInButton() {
    if (jZoomInButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("zoomin");
      jZoomInButton = new ControlButton("Zoom image in", icon, 'z');
      jZoomInButton.setEnabled(false);
      jZoomInButton.addActionListener (new ZoomInHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jZoomInButton.setBackground (pref.headerBackColor());
    }
    return jZoomInButton;
  }

  private JButton getZoomOutButton() {
    if (jZoomOutButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("zoomout");
      jZoomOutButton = new ControlButton("Zoom image out", icon, 'o');
      jZoomOutButton.setEnabled(false);
      jZoomOutButton.addActionListener (new ZoomOutHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jZoomOutButton.setBackground (pref.headerBackColor());
    }
    return jZoomOutButton;
  }

  private JButton jSlideshowButton=null;
  private JButton getSlideshowButton() {
    if (jSlideshowButton == null) {
      ImageIcon icon = Main.singleton().iconMgr().icon("slideshow");
      jSlideshowButton = new ControlButton("Slideshow", icon, 's');
      jSlideshowButton.setEnabled(false);
      jSlideshowButton.addActionListener (new SlideshowHandler ());
      ProgPreferences pref = ProgPreferences.singleton();
      jSlideshowButton.setBackground (pref.headerBackColor());
    }
    return jSlideshowButton;
  }
} //  @jve:decl-index=0:visual-constraint="11,32"
