package unoofc;

import com.sun.star.drawing.XShape;
import com.sun.star.text.XText;
import com.sun.star.uno.UnoRuntime;

/**
* A drawing shape of an office document.
*/
public abstract class OShape
{
	/**
	 * Kept for the shape's whole life; xShape gives it to code in this package.
	 */
	protected OShape(XShape shape)
	{
		iShape = shape;
	}


	/**
	* Replaces the shape's text. The shape must have been added to a page first.
	*/
	public void setText(String text)
	{
		// queryInterface gives null for a shape without text, so such a shape fails here with a
		// NullPointerException.
		UnoRuntime.queryInterface(XText.class, iShape).setString(text);
	}


	XShape xShape()
	{
		return iShape;
	}


	private final XShape iShape;
}
