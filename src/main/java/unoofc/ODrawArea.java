package unoofc;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;

/**
* A rectangle on a drawing page, in the office's units (1/100 mm).
*/
public class ODrawArea
	implements Cloneable
{
	public ODrawArea(Point position, Size size)
	{
		iX = position.X;
		iY = position.Y;
		iWidth = size.Width;
		iHeight = size.Height;
	}


	@Override
	public Object clone()
	{
		try
			{
			// All fields are ints, so the shallow copy is fully independent.
			return super.clone();
			}
		catch (CloneNotSupportedException e)
			{
			throw new InternalError(e);
			}
	}


	/**
	* Scales width and height by the given factors, keeping the centre of the area in place.
	*/
	public void reshape(float widthFactor, float heightFactor)
	{
		int width = Math.round(iWidth * widthFactor);
		int height = Math.round(iHeight * heightFactor);
		// The size change is split evenly on both sides. For example, width 1000 times 1.5 gives
		// 1500, and x moves left by 250.
		iX += (iWidth - width) / 2;
		iY += (iHeight - height) / 2;
		iWidth = width;
		iHeight = height;
	}


	/** Moves the area down by dy (up when negative). */
	public void changeY(int dy)
	{
		iY += dy;
	}


	public int yPos()
	{
		return iY;
	}


	public int width()
	{
		return iWidth;
	}


	public int height()
	{
		return iHeight;
	}


	/** A new Point holding the top left corner. */
	public Point position()
	{
		// A new object each time, so callers may change it without moving the area.
		return new Point(iX, iY);
	}


	/** A new Size holding width and height. */
	Size size()
	{
		return new Size(iWidth, iHeight);
	}


	private int iX;
	private int iY;
	private int iWidth;
	private int iHeight;
}
