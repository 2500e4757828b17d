package unoofc;

import java.util.ArrayList;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.XPropertySet;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.drawing.XMasterPagesSupplier;
import com.sun.star.uno.UnoRuntime;

/**
* An Impress presentation opened in LibreOffice.
*/
public class OImpressDoc
	extends ODrawDoc
{
	/** Slide layouts (values of com.sun.star.presentation.AutoLayout). */
	public enum SlideLayout
	{
		/** No placeholders. */
		BLANK((short)20);


		private SlideLayout(short code)
		{
			iCode = code;
		}


		private final short iCode;
	}


	/**
	* Opens a new, hidden presentation created from the template at templateUrl.
	*/
	public OImpressDoc(String templateUrl)
		throws Exception
	{
		super(templateUrl);
	}


	/**
	* Inserts a new slide after the slide at index (after the last one when index is beyond it)
	* and gives it the layout.
	*/
	public Slide insertSlide(int index, SlideLayout layout)
		throws Exception
	{
		XDrawPages pages = slides();
		// The index is clamped to 0..count-1 and the slide is inserted after it. With 3 slides,
		// index 10 gives 2 and the new slide becomes the fourth; a negative index puts it after
		// the first slide.
		index = Math.max(0, Math.min(index, pages.getCount() - 1));
		XDrawPage page = pages.insertNewByIndex(index);
		// The Layout property takes the AutoLayout value as a short.
		UnoRuntime.queryInterface(XPropertySet.class, page).setPropertyValue("Layout", layout.iCode);
		return new Slide(page);
	}


	/** Removes the slide at index. */
	public void removeSlide(int index)
		throws Exception
	{
		XDrawPages pages = slides();
		// getByIndex throws IndexOutOfBoundsException for an index outside the slides.
		pages.remove(UnoRuntime.queryInterface(XDrawPage.class, pages.getByIndex(index)));
	}


	/** The master slides, in order. */
	public ArrayList<Slide> masterSlides()
		throws Exception
	{
		XMasterPagesSupplier supplier = UnoRuntime.queryInterface(XMasterPagesSupplier.class, component());
		XDrawPages masters = supplier.getMasterPages();
		ArrayList<Slide> list = new ArrayList<>();
		for (int i = 0; i < masters.getCount(); i++)
			list.add(new Slide(UnoRuntime.queryInterface(XDrawPage.class, masters.getByIndex(i))));
		return list;
	}


	/** Writes the presentation as an ODF presentation file (.odp) at url. */
	public void writeOdp(String url)
		throws Exception
	{
		store(url, OFileFilter.ODP);
	}


	private XDrawPages slides()
	{
		return UnoRuntime.queryInterface(XDrawPagesSupplier.class, component()).getDrawPages();
	}


	/**
	* A slide (or master slide) of this presentation.
	*/
	public class Slide
	{
		Slide(XDrawPage page)
		{
			iPage = page;
		}


		/** The slide's area inside its borders. */
		public ODrawArea area()
			throws Exception
		{
			XPropertySet props = UnoRuntime.queryInterface(XPropertySet.class, iPage);
			// All values are in 1/100 mm.
			int left = intProp(props, "BorderLeft");
			int top = intProp(props, "BorderTop");
			// For example, a page 28000 wide with borders of 1000 on each side gives 26000.
			int width = intProp(props, "Width") - left - intProp(props, "BorderRight");
			int height = intProp(props, "Height") - top - intProp(props, "BorderBottom");
			return new ODrawArea(new Point(left, top), new Size(width, height));
		}


		/** The slide's background layer, for shapes of the slide's content. */
		public ODrawDoc.PageLayer backgroundLayer()
			throws Exception
		{
			return new ODrawDoc.PageLayer(OImpressDoc.this, iPage, "background");
		}


		private int intProp(XPropertySet props, String name)
			throws Exception
		{
			// The values are read through Number, so any numeric type from the office is accepted.
			return ((Number)props.getPropertyValue(name)).intValue();
		}


		private final XDrawPage iPage;
	}
}
