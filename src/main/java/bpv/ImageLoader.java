/*
 * Fetches one JPEG for a web image record on a low-priority background thread and decodes it into
 * an Image. The caller starts the thread and reads image() once run has finished. On any exception
 * the error is shown in the status box instead of being thrown, and image() stays null.
 */
package bpv;

import java.awt.Image;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

import mlib.MAppMsg;

import garlelia.db.PicInfo;
import garlelia.website.WebImg;

import swing.StatusBox;

public class ImageLoader extends Thread {
   private WebImg iWebImg = null;
   private Image iImage = null;
   private boolean iThumb = false;
   
   
   public ImageLoader(WebImg webImg, boolean isThumb) {
      iWebImg = webImg;
      iThumb = isThumb;
      setPriority(Thread.MIN_PRIORITY);
   }
   
   
   @Override
   public void run() {
      PicInfo picInfo = iWebImg.picInfo();
      String fileName = picInfo.id() + ".jpg";
      // A full image is named by the picture id plus ".jpg"; a thumbnail uses the record's own
      // thumbnail file name.
      if(iThumb) fileName = iWebImg.thumbFilename();
      String urlStr = "";
      
      InputStream stream = null;
      
      try {
         // Example: server folder "a" and id 7 give the base URL followed by "a/7.jpg".
         urlStr = Main.singleton().baseUrl()+iWebImg.serverFolder()+'/'+fileName;
         URL url = new URL(urlStr);
         
         // Connect directly, bypassing any proxy
         URLConnection connect = url.openConnection(Proxy.NO_PROXY);
         stream = connect.getInputStream();
         
         // ImageIO.read returns null when no reader can decode the stream, so image() can be null
         // even without an exception.
         iImage = ImageIO.read(stream);
      }
      catch(Exception xcp) {
         MAppMsg msg = BpvMsgs.get("unable_load_photo");
         StatusBox.singleton().queueShowMsg(msg.format(xcp), msg.isError());
      }
      finally {
         // Runs whether or not the read succeeded, and ignores any error while closing.
         try { if(stream != null) stream.close(); } catch(Exception ignore) {}
      }
   }
   
   
   /**
    * Set by run on the loader thread, so read it only after that thread has ended.
    */
   public Image image() {
      return(iImage);
   }
   
   
   public WebImg webImg() {
      return(iWebImg);
   }
}
