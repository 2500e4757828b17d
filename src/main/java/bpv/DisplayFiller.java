/*
 * A worker thread that fills the main tabbed panel with pages of thumbnails. Each of doAlbum,
 * doSearch, doSelection and doOrdering sets the mode fields and starts the thread, so each
 * instance serves one request; run gathers images into DisplayImgs, sorts them with the comparator
 * named by orderBy and hands them to showPages, which cuts them into DisplayPage tabs. DisplayImgs
 * and UnselectedDisplayImgs are static and shared by all instances: a filler built with reset
 * false works on what the previous one left, and UnselectedDisplayImgs keeps the album or search
 * result that later selections filter.
 */
package bpv;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import mlib.MAppMsg;
import mlib.MString;

import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.website.WebImg;

import swing.StatusBox;
import swing.StdScrollPane;

import utilt.Utility;

/**
 * In charge of creating {@link DisplayPage}s of images to be displayed
 * and populating these panels with the respective images. This class is also
 * the workhorse for image selection based on the search fields and the
 * date. This thread also performs basic ordering of images.
 */
class DisplayFiller extends Thread {
  /**
   * run checks iAlbum, then iQuery, then iSelect, and acts on the first one that is non-null; if
   * all three are null it only reorders.
   */
  private Album iAlbum = null;
  private Query iQuery = null;
  private String iSelect = null;
  private String iOrderBy = null;
  private static final int DEFAULTROWS = 5;
  private static final int NUMPAGESLIMIT = 18; // once this is exceeded, the
    // number of rows increases
  private static final String SEP = ", ";
  /**
   * Base set for selections: album and search runs add to it, selection runs only read it.
   */
  private static LinkedList<WebImg> UnselectedDisplayImgs =
    new LinkedList<WebImg>();
  private static LinkedList<WebImg> DisplayImgs = 
    new LinkedList<WebImg>();
  
  // Comparators by order name
  private static TreeMap<String,Comparator<WebImg>> Comparators =
    new TreeMap<String,Comparator<WebImg>>();
  
  // Static initializer
  static {
    // orderBy has to be one of these keys for order() to get one of these comparators.
    Comparators.put("By region", new WebImg.RegionComparator());
    Comparators.put("By date", new WebImg.DateComparator());
    Comparators.put("By id", new WebImg.IdComparator());
  }
  
  static int numDisplayImgs() {
    return DisplayImgs.size();
  }
  
  /**
   * Builds a lower-case string ", v1, v2, ..., a,b,c" from the values of Main.SearchFields plus
   * the date, whose '-' becomes ',' so each date part is a separate token when doSelections splits
   * on spaces and commas.
   */
  private static MString tokensForSelect(PicInfo picInfo) {
    MString all = new MString();
    
    for (String name : Main.SearchFields) {
      PicInfo.ComboField field = picInfo.comboField(name);
      all.concat(SEP + field.value());
    }
    
    String date = picInfo.dateStr().replace('-', ',');
    all.concat(SEP + date);
    return all.toLowerCase();
  }
  
  /**
   * Example with 4 columns and 500 images: 500 / 20 gives 25 pages, which exceeds 18, so rows =
   * (int)((0.5 + 25/18) * 5) = (int)9.44 = 9 and the page size is 36.
   */
  private static int pageSize() {
    int numCols = Main.singleton().numCols();
    int numRows = DEFAULTROWS;
    float numPages = (1.0f * DisplayImgs.size()) / (DEFAULTROWS * numCols);
    
    // If too many photos, show more rows per page
    if (numPages > NUMPAGESLIMIT) {
      numRows = (int) ((0.5 + (numPages * 1.0f) / NUMPAGESLIMIT) * numRows);
    }
    
    int pageSize = numRows * numCols;
    return pageSize;
  }
  
  private static void addPage(int pageNum, DisplayPage page) {
    JTabbedPane panel = Main.singleton().tabsPanel();
    JScrollPane spane = new StdScrollPane(page);
    panel.add("Page " + pageNum, spane);
    panel.validate();
    panel.repaint();
  }
  
  /**
   * Constructor used to either clear the picture buffer or retain it for
   * further processing.
   * 
   * @param reset Set to true if the buffers (unselected and selected) should
   * be reset, otherwise false.
   */
  DisplayFiller(boolean reset) {
    setPriority(MIN_PRIORITY);
    
    if (reset) {
      UnselectedDisplayImgs.clear();
      DisplayImgs.clear();
    }
  }
  
  void doAlbum(Album album, String orderBy) {
    iAlbum = album;
    iOrderBy = orderBy;
    iSelect = null;
    iQuery = null;
    start();
  }
  
  void doSearch(Query query, String orderBy) {
    iQuery = query;
    iOrderBy = orderBy;
    iAlbum = null;
    iSelect = null;
    start();
  }
  
  void doSelection(String selection, String orderBy) {
    iSelect = selection;
    iOrderBy = orderBy;
    iQuery = null;
    start();
  }
  
  void doOrdering(String orderBy) {
    iSelect = null;
    iOrderBy = orderBy;
    iQuery = null;
    start();
  }
  
  public void run() {
    try {
      if (iAlbum != null) {
        MAppMsg msg = BpvMsgs.get(BpvMsgs.DISPLAYING);
        Main.singleton().logger().writeln(msg.format("Album: ", iAlbum.title()));
        
        // Album.equals compares titles ignoring case, so images of albums whose titles differ only
        // in case are shown together.
        for (WebImg img : Main.singleton().allImages()) {
          if (img.album().equals(iAlbum))
            DisplayImgs.add(img);
        }
        
        order();
        
        UnselectedDisplayImgs.addAll(DisplayImgs);
        showPages();
      }
      else if (iQuery != null) {
        MAppMsg msg = BpvMsgs.get(BpvMsgs.DISPLAYING);
        Main.singleton().logger().writeln(msg.format("Search", ""));
        doSearch();
        order();
        UnselectedDisplayImgs.addAll(DisplayImgs);
        showPages();
      }
      else if (iSelect != null) {
        MAppMsg msg = BpvMsgs.get(BpvMsgs.DISPLAYING);
        Main.singleton().logger().writeln(msg.format("Selection", ""));
        doSelections();
        order();
        // UnselectedDisplayImgs is left untouched here, so each new selection filters the same
        // album or search result and not the previous selection.
        showPages();
      }
      else {
        MAppMsg msg = BpvMsgs.get(BpvMsgs.DISPLAYING);
        Main.singleton().logger().writeln(msg.format("Ordering", ""));
        // Reorders the current DisplayImgs in place without collecting images again.
        order();
        showPages();
      }
    }
    catch (Exception xcp) {
      MAppMsg msg = BpvMsgs.get(BpvMsgs.RUNTIME_ERROR);
      Main.singleton().logger().writeln(msg.format("DisplayFiller",
        Utility.xcpMsg(xcp)));
    }
  }
  
  private void doSelections() {
    MString select = new MString(iSelect);
    select.remove('*', 999, 0);
    iSelect = select.toString();
    LinkedList<WebImg> selections = new LinkedList<WebImg>();
    
    // An empty selection restores the whole unselected set.
    if (iSelect.length() == 0 || iSelect.equals("*")) {
      selections.addAll(UnselectedDisplayImgs);
    }
    else {
      for (WebImg img : UnselectedDisplayImgs) {
        MString tags = tokensForSelect(img.picInfo());
        StringTokenizer tken =
          new StringTokenizer(tags.toString(), " ,");
        boolean found = false;
        
        // A match needs a whole token equal to the selection ignoring case: "rome" matches the tag
        // "Rome" but not "Romeo", and a selection containing a space or comma never matches.
        while(! found && tken.hasMoreTokens()) {
          String token = tken.nextToken();
          found = token.equalsIgnoreCase(iSelect);
          
          if (found)
            selections.add(img);
        }
      }
    }
    
    DisplayImgs.clear();
    DisplayImgs.addAll(selections);
  }
  
  private void doSearch() {
    for (WebImg img : Main.singleton().allImages()) {
      PicInfo imgInfo = img.picInfo();
      
      // The contains check keeps an image from being added twice when DisplayImgs still holds
      // images from an earlier run made with reset false.
      if (iQuery.matches(imgInfo) && !DisplayImgs.contains(img)) {
        DisplayImgs.add(img);
      }
    }
  }
  
  private void showPages() {
    if (DisplayImgs.size() != 0) {
      // Old tabs are removed only when there is something to show; with no images, the previous
      // pages stay.
      Main.singleton().tabsPanel().removeAll();
      WebImg[] imgs = new WebImg[DisplayImgs.size()];
      int i = 0;
      
      for (WebImg img : DisplayImgs) {
        imgs[i++] = img;
      }
      
      int pageSize = pageSize();
      // Continuing the 500-image example, ceil(500 / 36) gives 14 pages.
      int numPages = (int) Math.ceil(((double) DisplayImgs.size()) / pageSize);
      
      if (numPages < 1)
        numPages = 1;
      
      MAppMsg msg = BpvMsgs.get(BpvMsgs.DISPLAYING_PHOTOS);
      StatusBox.singleton().queueShowMsg(msg.format(DisplayImgs.size(), 
        numPages), msg.isError());
      Thumbnail prevThumb = null;
      
      for (int pageNum = 1; pageNum <= numPages; ++pageNum) {
        // With a page size of 36, page 2 covers indices 36 to 71, and the last page is cut off at
        // size minus 1, for example 468 to 499.
        int firstPic = (pageNum - 1) * pageSize;
        int lastPic = firstPic + pageSize - 1;
        
        if (lastPic >= DisplayImgs.size())
          lastPic = DisplayImgs.size() - 1;
        
        // Fill in pageSize thumbnails
        DisplayPage page = new DisplayPage(iAlbum, imgs);
        // Passing the last thumbnail back in links the last thumbnail of each page to the first of
        // the next page.
        prevThumb = page.fill(firstPic, lastPic, prevThumb);
        addPage(pageNum, page);
      }
      
      SelectionPanel.singleton().enableControls(true);
    }
    else {
      MAppMsg msg = BpvMsgs.get(BpvMsgs.NO_PHOTOS);
      StatusBox.singleton().showMsg(msg.format(), msg.isError());
      // The controls are enabled on both paths, so the selection panel stays usable even when
      // nothing matched.
      SelectionPanel.singleton().enableControls(true);
    }
  }
  
  private void order() {
    Comparator<WebImg> compare = Comparators.get(iOrderBy);
    // A TreeSet keeps only one of several images that the chosen comparator ranks as equal, so
    // such images leave DisplayImgs after ordering.
    TreeSet<WebImg> ordered = new TreeSet<WebImg>(compare);
    
    for (WebImg img : DisplayImgs) {
      ordered.add(img);
    }
    
    // Replace displayables with ordered sequence
    DisplayImgs.clear();
    
    for (WebImg img : ordered) {
      DisplayImgs.add(img);
    }
  }
} // DisplayFiller
