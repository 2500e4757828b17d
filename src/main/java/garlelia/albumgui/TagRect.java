package garlelia.albumgui;

import java.awt.geom.Rectangle2D;

import garlelia.db.PicTag;

/**
 * Represents a rectangle used to surround a tag on a thumbnail image.
 */

public class TagRect extends Rectangle2D.Double
{
	/**
	 * Null until setPicTag() is called; callers must allow for a rectangle with no tag.
	 */
	private PicTag iPicTag = null;
	
	/**
	 * Create the rectangle
	 */
	public TagRect(double x, double y, double width, double height)
	{
		super(x, y, width, height);
	}

	/**
	 * Obtain the associated PicTag
	 * @return the PicTag
	 */
	public PicTag getPicTag()
	{
		return iPicTag;
	}

	/**
	 * Set the associated PicTag
	 * @param newPicTag the tag
	 */
	public void setPicTag(PicTag newPicTag)
	{
		iPicTag = newPicTag;
	}
}
