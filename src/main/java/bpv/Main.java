/*
 * Starts a Swing photo viewer. main checks the installation record, builds the single Main frame,
 * parses its arguments and, after a splash screen, runs process. process reads preferences,
 * downloads a serialized AlbumGroup, then each album's serialized image list, and fills the album
 * map and image list that other classes read through the package accessors. Only after loading
 * does it lay out the tabs, status bar and selection panel, show the window, select the first
 * album and check for a newer version. Loading failures propagate to main, which prints a startup
 * error.
 */
package bpv;

import help.HelpTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import minstall.Installation;

import mlib.MAppMsg;
import mlib.MEncrypter;
import mlib.MIniProps;

import garlelia.gui.BpmMsgs;
import garlelia.website.WebImg;

import swing.ColorPanel;
import swing.PanelLabel;
import swing.SplashScreen;
import swing.StatusBox;
import swing.VersionedProgram;
import swing.ZoomableImagePanel;

import utilt.Utility;

public class Main extends VersionedProgram {
   private String iBaseUrl = "";
   private String iListFile = "";
   private AlbumGroup iGroup = null;
   /**
    * Images of every album together; filled in one step only after all albums have loaded.
    */
   private LinkedList<WebImg> iAllWebImgs = new LinkedList<>();
   /**
    * Albums keyed by title, so they are sorted by title; an album with a repeated title replaces
    * the earlier one here, but its images are still added to the image list.
    */
   private TreeMap<String, Album> iAlbums = new TreeMap<>();
   private StatusPanel iStatusPanel = new StatusPanel();
   private JTabbedPane iTabsPanel = new JTabbedPane();
   /**
    * Becomes 4 in the constructor when the screen is wider than 1400 pixels, e.g. 1920; a
    * 1366-pixel screen keeps 3.
    */
   private int iNumCols = 3;
   
   static final String PROGNAME = "Ridgeview Photo Viewer";
   private final static String VERSION = "14-Jan-2026";
   private final static String WEBSITEURL = "http://www.photoviewer.example/bpv/";
   private final static String PROGTITLE = PROGNAME+" version "+VERSION;
   
   
   public final static String IMAGESFILENAME = "images.dat";
   static final char DELIM = '#';
   /**
    * Added to the album group's date to seed the one encrypter shared by every album.
    */
   static final int KEYOFFSET = 1001;
   static final String[] SearchFields = { "place", "location", "town", "region", "country" };

   private static final String BASEURLARG = "u";
   private static final String ALBUMGROUPARG = "a";
   private static final String PREFFILE = "pref.ini";
   
   private static SplashScreen Splash = null;

   
   static Main singleton() { return(Singleton); }
   /**
    * Set in main and again at the end of the constructor, so singleton() returns this frame once
    * construction succeeds.
    */
   static Main Singleton = null;
   
   static HelpTree TheHelpTree = null;
   
   
   private class WindowHandler extends WindowAdapter {
      @Override
      public void windowClosing(WindowEvent event) { System.exit(0); }
   }

   
   private class StatusPanel extends ColorPanel {
      private PanelLabel iInfo = new PanelLabel();
      
      private StatusPanel() {
         iInfo.setHorizontalAlignment(SwingConstants.CENTER);
         setLayout(new GridLayout());
         add(iInfo);
         // The no-argument GridLayout puts both components in one row of equal cells: summary text
         // on the left, the shared status box on the right.
         add(StatusBox.singleton());
      }
      
      
      private void setInfo(String info) {
         iInfo.setText(info);
      }
   }
   
   
   
   /**
    * If the installation record is missing, only a message is printed and no window is built; if
    * parseArgs returns false, nothing further runs.
    */
   public static void main(String[] args) {
      try {
         boolean installed = Installation.read(Installer.REGISTERDIRNAME, Installer.REGISTERFILENAME);
         if(!installed) {
            MAppMsg msg = BpvMsgs.get("not_installed");
            System.out.println(msg.format());
         }
         else {
            Singleton = new Main();
            if(Singleton.parseArgs(args)) {
               URL url = Main.class.getResource("splash.gif");
               Splash = new SplashScreen(url);
               Splash.splash();
               Singleton.process();
            }
         }
      }
      catch(Exception xcp) {
         MAppMsg msg = BpvMsgs.get("startup_error");
         System.out.println(msg.format(Utility.xcpMsg(xcp)));
      }
      // Runs on success and failure; Splash stays null when startup fails before the splash is
      // created.
      if(Splash != null) Splash.dispose();
   }

   
   Album findAlbum(String title) {
      return(iAlbums.get(title));
   }
   
   
   int numCols() {
      return(iNumCols);
   }
   
   
   String baseUrl() {
      return(iBaseUrl);
   }
   
   
   JTabbedPane tabsPanel() { return(iTabsPanel); }
   
   
   LinkedList<WebImg> allImages() { return(iAllWebImgs); }
   
   
   private Main() throws Exception {
      super(PROGTITLE);
      // Both arguments are registered here so that parseArgs in main can read them before process
      // uses them.
      progArgs().addArg(BASEURLARG, "Base URL", "http://www.photoviewer.example", true, 1, 1);
      progArgs().addArg(ALBUMGROUPARG, "AlbumGroup file", "bpv.grp", true, 1, 1);
      setExtendedState(JFrame.MAXIMIZED_BOTH);
      addWindowListener(new WindowHandler());
      Toolkit tKit = Toolkit.getDefaultToolkit();
      Dimension screen = tKit.getScreenSize();
      if(screen.width > 1400) iNumCols = 4;
      setIconImage(iconMgr().icon("bpm").getImage());
      Singleton = this;
   }
   

   private void process() throws Exception {
      // Logging goes to the installation's file logger before any loading step writes to it.
      setLogger(Installation.singleton().fileLogger());
      TheHelpTree = HelpTree.readZip(new File("help.dat"));
      StatusBox.singleton().showMsg(PROGTITLE, false);
      // Preferences come first so the font and colours are set before panels are built; the group
      // must load before the albums because loadAlbums needs its date and album list.
      setupPrefs();
      loadAlbumGroup();
      loadAlbums();
      
      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(iTabsPanel, BorderLayout.CENTER);
      contentPane.add(iStatusPanel, BorderLayout.SOUTH);

      SelectionPanel panel = new SelectionPanel(iAlbums);
      getContentPane().add(panel, BorderLayout.NORTH);
      setTitle(PROGNAME);
      
      String info = new StringBuilder("Total: ").append(iAlbums.size()).append(" albums and ").append(iAllWebImgs.size()).append(" photos").toString();
      iStatusPanel.setInfo(info);
      MAppMsg msg = BpvMsgs.get("found_albums");
      Singleton.logger().writeln(msg.format(iAlbums.size(), iAllWebImgs.size()));
      validate();
      repaint();
      Splash.dispose();
      setVisible(true);
      // The first album is selected only after the frame is visible.
      panel.selectFirstAlbum();
      
      checkVersion();
   }
   
   
   private void loadAlbumGroup() throws Exception {
      iBaseUrl = progArgs().argValue(BASEURLARG, 0).trim();
      if(!iBaseUrl.endsWith("/")) iBaseUrl = iBaseUrl+"/";
      iListFile = progArgs().argValue(ALBUMGROUPARG, 0).trim();

      String urlStr = iBaseUrl+Installer.PROGABBREV+"/"+iListFile;
      URL url = new URL(urlStr);
      ObjectInputStream in = new ObjectInputStream(url.openStream());
      // readObject then accepts only the classes this filter allows; anything else makes it throw,
      // and the error reaches main.
      in.setObjectInputFilter(Utility.OWNCLASSES);
    
      iGroup = (AlbumGroup)in.readObject();
      in.close();
      logger().writeln(new StringBuilder("Loaded Album Group: ").append(iGroup).toString());
      PicDialog.putMaxViewFactor(iGroup.maxViewFactor());
      PicDialog.putMaxViewPixels(iGroup.maxViewPixels());
      ZoomableImagePanel.putImageMarkType(iGroup.mark());
      ZoomableImagePanel.putCopyrightMsg(iGroup.copyrightMsg());
   }

   
   private void loadAlbums() throws Exception {
      LinkedList<WebImg> imgs = new LinkedList<>();
      MEncrypter encrypter = new MEncrypter(iGroup.date()+(long)KEYOFFSET);
      
      LinkedList<AlbumGroup.ViewerAlbum> vAlbums = iGroup.albums();
      for(AlbumGroup.ViewerAlbum vAlbum : vAlbums) {
         // The album takes its query, the shared encrypter and its mark and zoom flags from the
         // group entry.
         Album album = new Album(vAlbum.query(), encrypter, vAlbum.isUseMark(), vAlbum.isZoomable());
         // Each album's list is read from its own folder, e.g. base URL + server folder +
         // "/images.dat".
         String urlStr = iBaseUrl+album.serverFolder()+"/"+IMAGESFILENAME;
         URL url = new URL(urlStr);
         ObjectInputStream in = new ObjectInputStream(url.openStream());
         in.setObjectInputFilter(Utility.OWNCLASSES);

         LinkedList<WebImg> webImgs = (LinkedList<WebImg>)in.readObject();
         in.close();
         // Each image is given its album, the album's folder and the album's mark flag, since the
         // stored list carries none of these.
         for(WebImg webImg : webImgs) {
            webImg.setAlbum(album);
            webImg.setServerFolder(album.serverFolder());
            webImg.setUseMark(album.isUseMark());
         }
         // Images go to a local list first; if a later album fails, the exception leaves
         // iAllWebImgs empty while iAlbums already holds the albums added before it.
         imgs.addAll(webImgs);
         iAlbums.put(album.title(), album);
         logger().writeln(new StringBuilder("Added Album: ").append(album.title()).toString());
      }
      iAllWebImgs.addAll(imgs);
      MAppMsg msg = BpvMsgs.get("found_albums");
      StatusBox.singleton().showMsg(msg.format(iAlbums.size(), iAllWebImgs.size()), msg.isError());
   }

   
   /**
    * Any missing key or bad number is caught and logged. Settings applied before the failure stay,
    * and setupGui is skipped.
    */
   private void setupPrefs() {
      try {
         MIniProps props = MIniProps.read(new File(PREFFILE));
         String[] fontProp = props.propValue(Installer.PROGABBREV, "font");
         int fontSize = Utility.stdFontSize();
         // "*" keeps the standard size; otherwise the first value is the point size, and an
         // optional second value "bold" (any case) picks a bold font.
         if(!fontProp[0].equals("*")) fontSize = Integer.parseInt(fontProp[0]);
         int type = Font.PLAIN;
         if(fontProp.length > 1 && fontProp[1].equalsIgnoreCase("bold")) type = Font.BOLD;
         Font font = new Font(pref().fontName(), type, fontSize);
         pref().setMenuFont(font);
         fontProp = props.propValue(Installer.PROGABBREV, "backcolor");
         // Each colour needs three integers; a component outside 0–255 makes Color throw, which
         // the catch handles.
         Color backColor = new Color(Integer.parseInt(fontProp[0]), Integer.parseInt(fontProp[1]), Integer.parseInt(fontProp[2]));
         pref().setPanelBackColor(backColor);
         fontProp = props.propValue(Installer.PROGABBREV, "forecolor");
         Color foreColor = new Color(Integer.parseInt(fontProp[0]), Integer.parseInt(fontProp[1]), Integer.parseInt(fontProp[2]));
         pref().setPanelForeColor(foreColor);
         fontProp = props.propValue(Installer.PROGABBREV, "entrycolor");
         Color entryColor = new Color(Integer.parseInt(fontProp[0]), Integer.parseInt(fontProp[1]), Integer.parseInt(fontProp[2]));
         pref().setEntryBackColor(entryColor);
         setupGui(pref());
      }
      catch(Exception xcp) {
         MAppMsg msg = BpvMsgs.get("no_pref");
         logger().writeln(msg.format(Utility.xcpMsg(xcp)));
      }
   }
   
   
   private void checkVersion() {
      try {
         // Failure to reach the site is only logged, so startup is not affected.
         boolean avail = newVersionAvail(WEBSITEURL, VERSION);
         if(avail) {
            MAppMsg msg = BpmMsgs.get("update-available");
            StatusBox.singleton().showMsg(msg.format(), msg.isError());
         }
      }
      catch(Exception xcp) {
         MAppMsg msg = BpmMsgs.get("unable-read-version");
         logger().writeln(msg.format(Utility.xcpMsg(xcp)));
      }
   }
}
