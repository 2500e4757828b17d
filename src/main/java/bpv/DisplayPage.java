package bpv;

import java.awt.GridLayout;
import java.awt.Image;

import mlib.MAppMsg;

import garlelia.website.WebImg;

import swing.ColorPanel;

import utilt.Utility;

/**
 * Page of images to be displayed. Each page is a tab of the main tabbed panel
 * and each tab is laid out as a grid for a fixed number of columns.
 */
class DisplayPage extends ColorPanel {
  private Album iAlbum = null;
  private WebImg[] iWebImgs = null;
  
  DisplayPage(Album album, WebImg[] webImgs) {
    iAlbum = album;
    iWebImgs = webImgs;
    int numCols = Main.singleton().numCols();
    // Zero rows lets the grid grow downward with a fixed number of columns.
    setLayout(new GridLayout(0, numCols));
  }
  
  /** @return The album the page's photos belong to. */
  Album album() {
    return iAlbum;
  }
  
  /**
   * Fill the thumbnail page with photos.
   * 
   * @param firstPic The first photo index within the image array.
   * @param lastPic The last thumbnail index within the image array.
   * @param prev The preceding thumbnail on the previous page in order to connect.
   * @return The last thumbnail.
   */
  Thumbnail fill(int firstPic, int lastPic, Thumbnail prev) {
    Thumbnail thumb = null;
    int count = 0;
    int i = firstPic;
    ImageLoader loader = null;
    
    while (i <= lastPic) {
      if (loader == null) {
        // Thread to load the next image
        WebImg cur = iWebImgs[i];
        Image image = cur.image();
        
        // When an image must be loaded, i is not advanced; the next pass joins the loader. An
        // image that loading yields null for is skipped (the loader shows its failure).
        if (image == null) {
          loader = new ImageLoader(cur, true);
          
          loader.start();
        }
        else {
          thumb = new Thumbnail(i + 1, cur, image, prev);
          add(thumb);
          
          if (prev != null)
            prev.setNext(thumb);
          
          prev = thumb;
          ++count;
          ++i;
        }
      }
      else {
        try {
          loader.join();
          Image image = loader.image();
          
          if (image != null) {
            loader.webImg().setImage(image);
            thumb = new Thumbnail(i + 1, loader.webImg(), image, prev);
            add(thumb);
            
            if (prev != null)
              prev.setNext(thumb);
            
            prev = thumb;
            ++count;
          }
          
          ++i;
          loader = null;
        }
        catch (Exception xcp) {
          MAppMsg msg = BpvMsgs.get(BpvMsgs.RUNTIME_ERROR);
          Main.singleton().logger().writeln(msg.format("ThumbNail",
            Utility.xcpMsg(xcp)));
        }
      }
    }
    
    // Fill grid with loose cells ... 
    if (lastPic + 1 == iWebImgs.length) {
      if (count % Main.singleton().numCols() != 0) {
        int left = Main.singleton().numCols() - count %
          Main.singleton().numCols();
        
        while (left > 0) {
          ColorPanel panel = new ColorPanel();
          add(panel);
          --left;
        }
      }
    }
    
    return thumb;
  }
  
}
