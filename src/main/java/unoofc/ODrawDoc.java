package unoofc;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XLayer;
import com.sun.star.drawing.XLayerManager;
import com.sun.star.drawing.XLayerSupplier;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XStorable;
import com.sun.star.graphic.GraphicProvider;
import com.sun.star.graphic.XGraphic;
import com.sun.star.graphic.XGraphicProvider;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;

/**
* An office drawing document (Draw or Impress) opened in LibreOffice.
*/
public class ODrawDoc
{
	/**
	* Opens a new, hidden document created from the template at templateUrl.
	*/
	protected ODrawDoc(String templateUrl)
		throws Exception
	{
		// Loaded as a template, so the document is an untitled copy of the template file.
		iComponent = OOffice.singleton().load(templateUrl, true);
		// Shapes must be created by the factory of the document they will be placed in.
		iFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, iComponent);
	}


	XComponent component()
	{
		return iComponent;
	}


	/** Creates a shape service of this document. */
	XShape createShape(String service, ODrawArea area)
		throws Exception
	{
		XShape shape = UnoRuntime.queryInterface(XShape.class, iFactory.createInstance(service));
		shape.setPosition(area.position());
		shape.setSize(area.size());
		return shape;
	}


	/** Stores a copy of the document at url with the given filter, replacing an existing file. */
	void store(String url, OFileFilter filter)
		throws Exception
	{
		XStorable storable = UnoRuntime.queryInterface(XStorable.class, iComponent);
		// storeToURL writes a copy; the open document keeps no location and stays untitled.
		storable.storeToURL(url, OUtil.props("FilterName", filter.filterName(), "Overwrite", true));
	}


	/**
	* A layer of one page: shapes added go onto the page and are attached to the layer.
	*/
	public static class PageLayer
	{
		PageLayer(ODrawDoc doc, XDrawPage page, String layerName)
			throws Exception
		{
			iPage = page;
			XLayerSupplier supplier = UnoRuntime.queryInterface(XLayerSupplier.class, doc.component());
			XNameAccess layers = supplier.getLayerManager();
			iManager = UnoRuntime.queryInterface(XLayerManager.class, layers);
			// getByName throws NoSuchElementException when the document has no layer of that name.
			iLayer = UnoRuntime.queryInterface(XLayer.class, layers.getByName(layerName));
		}


		/** Adds shape on top of the page's shapes, on this layer. */
		public void add(OShape shape)
		{
			iPage.add(shape.xShape());
			iManager.attachShapeToLayer(shape.xShape(), iLayer);
		}


		private final XDrawPage iPage;
		private final XLayerManager iManager;
		private final XLayer iLayer;
	}


	/**
	* A picture from an image file, scaled to fit an area with its aspect ratio kept and centred in it.
	*/
	public static class BitmapShape
		extends OShape
	{
		/**
		* @param link true to link the image file, false to embed a copy in the document
		* @param url URL of the image file
		*/
		public BitmapShape(ODrawDoc doc, ODrawArea area, boolean link, String url)
			throws Exception
		{
			// The shape first gets the whole area; the fitted position and size below replace it.
			super(doc.createShape("com.sun.star.drawing.GraphicObjectShape", area));
			XGraphicProvider provider = GraphicProvider.create(OOffice.singleton().context());
			// A graphic loaded as link keeps its URL and is stored as a link to the file.
			XGraphic graphic = provider.queryGraphic(OUtil.props("URL", url, "LoadAsLink", link));
			if (graphic == null)
				throw new Exception("LibreOffice could not read image " + url);

			// Fit into the area
			XPropertySet graphicProps = UnoRuntime.queryInterface(XPropertySet.class, graphic);
			Size pixels = (Size)graphicProps.getPropertyValue("SizePixel");
			// area.size() is a new Size, so narrowing it leaves the area unchanged.
			Size size = area.size();
			// When the pixel size is not known (not positive), the picture fills the whole area,
			// stretched.
			if (pixels.Width > 0 && pixels.Height > 0)
				{
				// The aspect ratios are compared by cross-multiplying in long to avoid int
				// overflow and rounding. For example, pixels 4000x3000 in area 20000x20000 give
				// height 15000, and pos.Y moves down by 2500.
				if ((long)pixels.Width * size.Height > (long)pixels.Height * size.Width)
					size.Height = (int)(((long)size.Width * pixels.Height) / pixels.Width);
				else
					size.Width = (int)(((long)size.Height * pixels.Width) / pixels.Height);
				}
			Point pos = area.position();
			pos.X += (area.width() - size.Width) / 2;
			pos.Y += (area.height() - size.Height) / 2;
			xShape().setPosition(pos);
			xShape().setSize(size);

			UnoRuntime.queryInterface(XPropertySet.class, xShape()).setPropertyValue("Graphic", graphic);
		}
	}


	/**
	* A text box filling an area.
	*/
	public static class TextShape
		extends OShape
	{
		public TextShape(ODrawDoc doc, ODrawArea area)
			throws Exception
		{
			super(doc.createShape("com.sun.star.drawing.TextShape", area));
		}
	}


	private final XComponent iComponent;
	private final XMultiServiceFactory iFactory;
}
