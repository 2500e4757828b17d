/*
 * Holds a text label placed at a pixel position in a picture, and finds a stored label lying
 * within a tolerance of a given point.
 */
package garlelia.db;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Class to hold tag in a picure, holds text and location.
 */
 
public class PicTag implements Serializable, Cloneable
{
  private int iX = -1;
  private int iY = -1;
  private String iText = "";
  
    //
    // constructor
    //
  
  public PicTag(String text, int x, int y)
  {
    iText = text;
    iX = x;
    iY = y;
  }
    
    //
    // member functions (public)
    //
  
  public Object clone()
  {
    PicTag copy = null;
    try 
    { 
      copy = (PicTag)super.clone(); 
    }
    catch (CloneNotSupportedException xcp) 
    { 
    }
    
    return(copy);
  }

  public static PicTag find(LinkedList<PicTag> tags, int xPos, int yPos)
  {
    PicTag tag = null;
    // A tag matches when both its x and its y distance are at most twice the preference marker
    // size. With a size of 5, a point 10 pixels right and 3 below still matches. The first match
    // in list order wins, and null is returned when none is close enough.
    int tolerance = ProgPreferences.singleton().tagMarkerSize() * 2;

    Iterator<PicTag> iter = tags.iterator();
    while (iter.hasNext())
    {
      PicTag aTag = iter.next();
      int xDiff = xPos - aTag.iX;
      if (xDiff < 0)
        xDiff *= -1;
      int yDiff = yPos - aTag.iY;
      if (yDiff < 0)
        yDiff *= -1;

      if ((xDiff <= tolerance) && (yDiff <= tolerance))
      {
        tag = aTag;
        break;
      }
    }

    return(tag);
  }
  
  public String getText()
  { return(iText); }
  
  public int getX()
  { return(iX); }
  
  public int getY()
  { return(iY); }
  
  public void setText(String newText)
  { iText = newText; }
  
  public void setX(int newX)
  { iX = newX; }
  
  public void setY(int newY)
  { iY = newY; }
}
