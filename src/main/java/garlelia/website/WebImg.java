package garlelia.website;

import bpv.Album;

import files.FtpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import evnovia.ThumbnailImage;

import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Website;
import garlelia.db.WebsiteDef;

import utilt.ImageIOUtil;
import utilt.Utility;

public class WebImg
  implements Serializable, Cloneable, Comparable<WebImg> {
  //...............................................................................................
  // Sortamajigs.
  //...............................................................................................

  static public class DateComparator implements Comparator<WebImg> {
    private PicInfo.DateComparator iComparer = new PicInfo.DateComparator();

    /**
     * If either image is null the result is -1, so null never compares equal, even to another
     * null; otherwise the PicInfo date comparator decides.
     */
    @Override public int compare(WebImg img1, WebImg img2) {
      int result = -1;
      if ((img1 != null) && (img2 != null))
        result = iComparer.compare(img1.picInfo(), img2.picInfo());
      return result;
    }
  }

  static public class GroupComparator implements Comparator<WebImg> {
    private PicInfo.GroupComparator iComparer = new PicInfo.GroupComparator();

    /**
     * Same null rule as DateComparator: -1 if either side is null, otherwise the PicInfo group
     * order.
     */
    @Override public int compare(WebImg img1, WebImg img2) {
      int result = -1;
      if ((img1 != null) && (img2 != null))
        result = iComparer.compare(img1.picInfo(), img2.picInfo());
      return result;
    }
  }

  static public class IdComparator implements Comparator<WebImg> {
    private PicInfo.IdComparator iComparer = new PicInfo.IdComparator();

    /**
     * Same null rule: -1 if either side is null, otherwise the PicInfo id order.
     */
    @Override public int compare(WebImg img1, WebImg img2) {
      int result = -1;
      if ((img1 != null) && (img2 != null))
        result = iComparer.compare(img1.picInfo(), img2.picInfo());
      return result;
    }
  }

  static public class NumPixComparator implements Comparator<WebImg> {
    private PicInfo.NumPixComparator iComparer = new PicInfo.NumPixComparator();

    /**
     * Same null rule: -1 if either side is null, otherwise the PicInfo pixel-count order.
     */
    @Override public int compare(WebImg img1, WebImg img2) {
      int result = -1;
      if ((img1 != null) && (img2 != null))
        result = iComparer.compare(img1.picInfo(), img2.picInfo());
      return result;
    }
  }

  static public class RegionComparator implements Comparator<WebImg> {
    private PicInfo.RegionComparator iComparer = new PicInfo.RegionComparator();

    /**
     * Same null rule: -1 if either side is null, otherwise the PicInfo region order.
     */
    @Override public int compare(WebImg img1, WebImg img2) {
      int result = -1;
      if ((img1 != null) && (img2 != null))
        result = iComparer.compare(img1.picInfo(), img2.picInfo());
      return result;
    }
  }

  //...............................................................................................

  private PicInfo iPicInfo = null;
  private String iFilename = null;
  private int iMaxSize = 0;
  private int iThumbSize = 0;
  private String iLabel = "";
  private boolean iPortrait = false;
  private Date iUploadDate = null;
  /**
   * These transient fields are not serialized, and their initializers do not run on
   * deserialization, so a read-back object has an empty folder, a null album and iUseMark false.
   */
  private transient String iServerFolder = "";
  private transient Album iAlbum = null;
  private transient boolean iUseMark = true;
  private Image iImage = null;

  private final static String THUMBSUFFIX = "t";
  private final static Font COPYFONT = new Font("Dialog", Font.BOLD, 12);
  private final static int OFFSET = 10;
  private final static int TEXTJPEGQUAL = 90;
  static final long serialVersionUID = 7023937401543170326L;

  private static void writeCopyright(Website site, String imagePath, int jpegQuality)
    throws Exception {
    //
    // Get image.
    //
    File file = new File(imagePath);
    BufferedImage image = ImageIO.read(file);
    Graphics2D g2 = (Graphics2D) image.getGraphics();
    //
    // Get font size. The size can optionally be added to the copyright string
    // with a comma before.
    //
    StringTokenizer tken = new StringTokenizer(site.def().copyright(), ",");
    String copyRight = tken.nextToken();
    Font font = COPYFONT;
    if (tken.hasMoreTokens()) {
      try {
        int fontSize = Integer.parseInt(tken.nextToken().trim());
        font = COPYFONT.deriveFont((float) fontSize);
      }
      catch (Exception xcp) {// keep the default font size
      }
    }
    //
    // Get size of text.
    //
    g2.setFont(font);
    g2.setPaint(Color.magenta);
    FontRenderContext context = g2.getFontRenderContext();
    Rectangle2D bounds = font.getStringBounds(copyRight, context);
    //
    // Write copyright text.
    //
    int x = (int) (image.getWidth() - bounds.getWidth() - OFFSET);
    // The baseline sits 10 pixels above the bottom, so descenders stay inside the image.
    int baseline = image.getHeight() - OFFSET;
    g2.drawString(copyRight, x, baseline);
    //
    // Write image.
    //
    Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");
    // Uses the first JPEG writer ImageIO offers.
    ImageWriter writer = iter.next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // Converts the percent setting to ImageIO's 0..1 scale, for example 90 becomes 0.9.
    float quality = (float) jpegQuality / (float) 100;
    param.setCompressionQuality(quality);
    file = new File(imagePath);
    FileImageOutputStream output = null;
    try {
      output = new FileImageOutputStream(file);
      writer.setOutput(output);
      IIOImage iioimage = new IIOImage(image, null, null);
      writer.write(null, iioimage, param);
      writer.dispose();
    }
    finally {
      if (output != null)
        output.close();
    }
  }

  /**
   * imgPath is the source file and img the already decoded picture; both are needed because
   * unresized output is a byte copy of imgPath while resizing and the thumbnail work from img.
   */
  public WebImg(String imgPath, BufferedImage img, PicInfo info, Website site)
    throws Exception {
    iPicInfo = info;
    //
    // Determine JPG quality.
    //
    WebsiteDef def = site.def();
    ProgPreferences pref = ProgPreferences.singleton();
    int qual = Integer.parseInt(pref.webJpegQual());
    if (def.copyright() != null && def.copyright().length() > 0 && qual
        < TEXTJPEGQUAL)
      qual = TEXTJPEGQUAL;
    //
    // If folder does not exist, create it.
    //
    iFilename = info.id() + ".jpg";
    File imageDir = new File(site.imagePath());
    // mkdir creates only the last directory level of the image path.
    if (!imageDir.exists())
      imageDir.mkdir();
    //
    // Write full size picture.
    //
    String savePath = site.imagePath() + '/' + iFilename;
    iMaxSize = site.def().maxPicSize();
    String rating = info.comboField("rating").value().toString().toLowerCase();
    // Any rating containing "asis" in any case, such as "AsIs", copies the source unchanged, as
    // does a negative maximum size.
    boolean makeAsis = rating.indexOf("asis") >= 0;
    if (makeAsis || (iMaxSize < 0))
      Utility.copyFile(imgPath, savePath);
    else {
      Icon icon = new ImageIcon(img);
      double height = icon.getIconHeight();
      double width = icon.getIconWidth();
      // Only pictures larger than the limit on some side are scaled: with a limit of 1024, a
      // 3000x2000 image is resized and re-encoded, while an 800x600 one is copied byte for byte.
      if ((height > iMaxSize) || (width > iMaxSize)) {
        img = ImageIOUtil.resize(img, iMaxSize);
        ImageIOUtil.writeJpeg(img, savePath, qual);
      }
      else
        Utility.copyFile(imgPath, savePath);
    }
    //
    // If copyright is required write it.
    //
    if (site.def().copyright() != null && site.def().copyright().length() > 0)
      writeCopyright(site, savePath, qual);
    //
    // Write thumbnail picture.
    //
    savePath = site.imagePath() + '/' + thumbFilename();
    ThumbnailImage thumb = new ThumbnailImage();
    iThumbSize = site.def().thumbSize();
    // img here is the resized picture when resizing happened, otherwise the original.
    thumb.setup(img, iThumbSize);
    thumb.write(savePath);
    Icon icon = new ImageIcon(img);
    double height = icon.getIconHeight();
    double width = icon.getIconWidth();
    // Portrait means height exceeds width by more than 10%: 1000 tall by 900 wide (1.11) is
    // portrait, 1050 by 1000 (1.05) is not.
    iPortrait = height / width > 1.1;
  }

  /**
   * Checks run in order and stop at the first reason to rebuild. They are: a changed maximum
   * picture size, a thumbnail that cannot be read, a thumbnail size off by more than a pixel, a
   * site never built, and a source picture changed at or after the last build.
   */
  public boolean needsBuild(Website site, PicInfo info) throws Exception {
    boolean needs = iMaxSize != site.def().maxPicSize();
    if (!needs) {
      //
      // Check if thumbnail size and params are OK.
      //
      ThumbnailImage thumb = new ThumbnailImage();
      String savePath = site.imagePath() + '/' + thumbFilename();
      needs = !thumb.read(savePath);
      if (!needs) {
        int max = Math.max(thumb.getIconHeight(), thumb.getIconWidth());
        // Allows one pixel of rounding: a 151-pixel thumbnail passes for a setting of 150, a
        // 148-pixel one does not.
        needs = Math.abs(max - site.def().thumbSize()) > 1;
      }
      if (!needs) {
        //
        // Check if image modified after last build.
        //
        Date lastBuild = site.lastBuild();
        if (lastBuild == null)
          needs = true;
        else {
          long buildDate = lastBuild.getTime();
          String pathname = info.picPathname();
          File file = new File(pathname);
          // A missing source file leaves needs false, so it triggers no rebuild.
          if (file.exists())
            needs = buildDate <= file.lastModified();
        }
      }
    }
    return needs;
  }

  /**
   * Upload is needed if this image was never uploaded, if the server reports no file at hostPath,
   * or if the locally built file is newer than the recorded upload date. The null check on
   * iUploadDate comes first so getTime below is never called on null.
   */
  public boolean needsUpload(Website site, FtpServer server, String hostPath) throws Exception {
    boolean needed = iUploadDate == null;
    //
    // If not on host yet, or
    //
    if (!needed)
      needed = server.fileExists(hostPath) == null;
    //
    // If image modified after last upload, upload it.
    //
    if (!needed) {
      String path = site.imagePath() + '/' + iFilename;
      File file = new File(path);
      needed = file.lastModified() > iUploadDate.getTime();
    }
    return needed;
  }

  public boolean isPortrait() {
    return iPortrait;
  }

  //...............................................................................................
  // Getters and setters.
  //...............................................................................................

  public int maxSize() {
    return iMaxSize;
  }

  public String filename() {
    return iFilename;
  }

  public int thumbSize() {
    return iThumbSize;
  }

  public String label() {
    return iLabel;
  }

  public void setLabel(String label) {
    iLabel = label;
  }

  public PicInfo picInfo() {
    return iPicInfo;
  }

  public void setPicInfo(PicInfo info) {
    iPicInfo = info;
  }

  public Date uploadDate() {
    return iUploadDate;
  }

  public void setUploadDate(Date uploadDate) {
    iUploadDate = uploadDate;
  }

  /**
   * Inserts the thumbnail suffix before the first dot: "42.jpg" becomes "42t.jpg"; it relies on
   * iFilename having been set by the constructor.
   */
  public String thumbFilename() {
    int index = iFilename.indexOf('.');
    String name = iFilename.substring(0, index);
    String thumbName = name + THUMBSUFFIX + ".jpg";
    return thumbName;
  }

  //...............................................................................................
  // Overrides.
  //...............................................................................................

  @Override public Object clone() {
    WebImg clone = null;
    try {
      // Object.clone makes a shallow copy, so the clone shares its PicInfo, Image and Album with
      // this object.
      clone = (WebImg) super.clone();
    }
    catch (CloneNotSupportedException xcp) {}
    return clone;
  }

  @Override public int compareTo(WebImg img) {
    int result = 0;
    if (img != this) {
      // Compares the argument's pathname with this one's, so natural order is descending by
      // pathname; null sorts as -1 and only the same instance short-circuits to 0.
      result = -1;
      if (img != null)
        result = img.picInfo().picPathname().compareTo(picInfo()
            .picPathname());
    }
    return result;
  }

  @Override public boolean equals(Object obj) {
    if (compareTo((WebImg) obj) == 0)
      return true;
    else
      return false;
  }

  @Override public int hashCode() {
    return picInfo().id();
  }

  @Override public String toString() {
    return iPicInfo.picPathname();
  }

  public String serverFolder() {
    return iServerFolder;
  }

  public Album album() {
    return iAlbum;
  }

  public void setAlbum(Album album) {
    iAlbum = album;
  }

  public void setServerFolder(String folder) {
    iServerFolder = folder;
  }

  public boolean isUseMark() {
    return iUseMark;
  }

  public void setUseMark(boolean useMark) {
    iUseMark = useMark;
  }

  public Image image() {
    return iImage;
  }

  public void setImage(Image image) {
    iImage = image;
  }
}
