package garlelia.albumgui;

import java.awt.Image;

import evnovia.ThumbnailImage;

import garlelia.db.PicInfo;
import garlelia.gui.Main;

import utilt.ImageIOUtil;

/**
 * Wraps a picInfo that we can display
*/
public class PicDisplay
{
    private PicInfo iInfo  = null;
    private int     iPicNum = -1;               // is in order displayed
    private Image   iImage = null;
    /**
     * Fallback shown when a picture has no thumbnail. It is loaded once per class, so the icon
     * manager must already exist when PicDisplay is first used.
     */
    private static ThumbnailImage DefaultThumbnail = null;

    static
    {                                                             // load default thumbnail to be on the safe side that it won't ever be null
        DefaultThumbnail = new ThumbnailImage(Main.singleton().iconMgr().icon("missing"));
    }

    public PicDisplay(PicInfo info)
    {
        iInfo = info;
    }

    public PicDisplay(PicInfo info, int picNum)
    {
        iInfo = info;
        iPicNum = picNum;
    }

    /**
     * Loads the full image on first use and caches it until clean(); a null result from the load
     * is not cached, so it is retried on the next call.
     */
    public Image image()
    throws Exception
    {
        if (iImage == null)
            iImage = ImageIOUtil.load(iInfo.picPathname());

        return(iImage);
    }

    public PicInfo info()
    {
        return iInfo;
    }

    public ThumbnailImage thumb()
    {
        ThumbnailImage thumb = iInfo.thumbnail();

        if (thumb == null)                                        // if no thumb put alt
            thumb = DefaultThumbnail;

        return thumb;
    }

    public int picNum()
    {
        return iPicNum;
    }

    public void setPicNum(int picNum)
    {
        iPicNum = picNum;
    }

    public void clean()
    {
        iImage = null;                                    // gc will delete
    }
}
