package garlelia.albumgui;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

import mlib.MAppMsg;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.PicTag;
import garlelia.db.ProgPreferences;
import garlelia.gui.BpmMsgs;

import swing.StatusBox;

import utilt.Utility;

/**
 * Dialog for creating a new tag at a position.
 */

public class TagDialog extends CenteredDialog
{
  private TagPanel iTagPanel = null;
  private ImagePanel iImagePanel = null;
  private Point2D iPicPoint = null;

  /**
   * Return the horizontal frac of screen.
   */
  public static float horzFrac()
  {
    return 0.5f;
  }

  /**
   * Return the vertical frac of screen.
   */
  public static float vertFrac()
  {
    // The dialog height is four menu-font lines plus 50 pixels. For example, a 12-point font gives
    // 98 pixels, about 0.09 of a 1080-pixel screen.
    int pixSize = 4*ProgPreferences.singleton().menuFont().getSize() +
      50;
    Toolkit tKit = Toolkit.getDefaultToolkit();
    Dimension screen = tKit.getScreenSize();
    float vertFrac = (float)pixSize/screen.height;
    return vertFrac;
  }

  /**
   * Constructor.
   */
  public TagDialog(Frame owner, TagPanel tagPanel, ImagePanel imagePanel,
    Point2D picPoint)
  {
    super(owner);
    iTagPanel = tagPanel;
    iImagePanel = imagePanel;
    iPicPoint = picPoint;
    this.setModal(false);
    this.addClientPanel(tagPanel);
    this.setFont(ProgPreferences.singleton().menuFont());
    this.setFocusComp(tagPanel.obtainFocusComp());
  }

  /**
   * Called when dialog is accepted.
   *
   * @param  event     dialog event; source is button num
   */
  public void accept(DialogEvent event)
  {
    // An empty tag is refused and the dialog stays open.
    if(iTagPanel.obtainText().length() == 0)
    {
      MAppMsg msg = BpmMsgs.get("tag_empty");
      StatusBox.singleton().showMsg(msg.format(), msg.isError());
    }
    else
    {
      // The point is truncated to whole pixel coordinates.
      PicTag tag = new PicTag(iTagPanel.obtainText(), (int)iPicPoint.getX(),
        (int)iPicPoint.getY());
      PicInfo info = PicturePanel.singleton().picDisplay().info();
      // The tag is added in memory before saving, so it stays in the list even if putPic fails.
      // The dialog then closes either way.
      info.tags().add(tag);
      try
      {
        Database.singleton().putPic(info, true);
        MAppMsg msg = BpmMsgs.get("tag_added");
        StatusBox.singleton().showMsg(msg.format(), msg.isError());
      }
      catch(Exception xcp)
      {
        MAppMsg msg = BpmMsgs.get("unable_add_tag");
        StatusBox.singleton().showMsg(msg.format(
          Utility.xcpMsg(xcp)), msg.isError());
      }
      this.dispose();
      iImagePanel.repaint();
    }
  }

  /**
   * Called when dialog is cancelled.
   *
   * @param  event     dialog event
   */
  public void cancel(DialogEvent event)
  {
    this.dispose();
    MAppMsg msg = BpmMsgs.get("edit_cancelled");
    StatusBox.singleton().showMsg(msg.format(), msg.isError());
  }

  /**
   * Custom dialog options.
   *
   * @param  buttonNumber  Button number option was selected for
   * @param  event         Dialog event; source is item
   */
  public void custom(int buttonNumber, DialogEvent event)
  {
    // No custom options for this dialog.
  }
}
