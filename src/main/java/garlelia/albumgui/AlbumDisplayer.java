/*
 * Background thread that finishes showing an album once its thumbnails are in place. It turns the
 * busy indicator off, re-enables popup menus, album selection and photo adding, then displays the
 * first thumbnail's picture at scale 1.0 and selects it. The album's thumbnail is set from the
 * first picture its query returns, and the albums panel is hidden. Any exception is turned into a
 * queued status message.
 */
package garlelia.albumgui;

import java.util.Collection;
import java.util.Iterator;

import mlib.MAppMsg;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.picinfogui.PicInfoPanel;

import swing.StatusBox;

import utilt.Utility;

public class AlbumDisplayer extends Thread {
  private Query iQuery = null;

  public AlbumDisplayer(Query query) {
    iQuery = query;
  }

  @Override
  public void run() {
    try {
      ThumbsPanel.singleton().putIndicatorOn(false);
      ThumbnailPanel.singleton().enablePopupMenus(true);
      AlbumPanel.singleton().enableAlbumSelection(true);
      AlbumBar.singleton().enableAddPics(true);
      AlbumPanel.singleton().setAddingPics(false);

      Thumbnail tnail = ThumbnailPanel.singleton().firstThumb();
      if (tnail != null) {
        PicturePanel.singleton().showPic(tnail.picDisp(), 1.0);
        ThumbnailPanel.singleton().selectFirstItem();
        if (PicturePanel.singleton().picDisplay() != null)
          PicInfoPanel.singleton().setEnabled(true);
        Collection<PicInfo> pics = 
          Database.singleton().selectPicInfos(iQuery);
        Iterator<PicInfo> iter = pics.iterator();
        // The first picture returned by the database for this query becomes the album's thumbnail.
        iQuery.setupThumb(iter.next());
      }
      AlbumsPanel.singleton().showAlbums(false);
    } catch (Exception xcp) {
      MAppMsg msg = BpmMsgs.get("unable_update_album");
      StatusBox.singleton().
        queueShowMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
    }
  }
}
