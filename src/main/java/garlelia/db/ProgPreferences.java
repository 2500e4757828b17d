package garlelia.db;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;

import minstall.Installation;

import mlib.MAppMsg;

import evnovia.Preferences;

import garlelia.gui.BpmMsgs;
import garlelia.prefgui.OtherFields;

import utilt.Utility;

/** Program preferences. */
public class ProgPreferences extends Preferences
{
	/** Marker color. */
	private Color iTagMarkerColor = Color.red;
	/** Marker background color. */
	private Color iTagBackColor = Color.lightGray;
	/** Marker size. */
	private int iTagMarkerSize = 8;
	/** Thumbnail size. */
	private int iThumbnailSize = 96;
	/** Default Thumbnail size in album. */
	private int iAlbumThumbnailSize = 64;
	/** External editor program name. */
	private String iEditorProg = "";
	/** The picture file types to add (comma separated). */
	private String iAddPicExt = "All";
	/** The last category. */
	private String iLastCat = "*";
	/** Slideshow interval in seconds. */
	private int iSlideInterval = 10;
	/** Slide size percentage of total screen. */
	private int iSlideSizePc = 70;
	/** Image zoom step size. */
	private int iZoomStepSize = 25;

	/** Layout alternatives for the album bar: Grid or Flow. */
	private String iAlbumBarLayout = "Grid";

	/** The limit for a large album. Means different things for possibly limiting
	activities, resource warnings and debugging warnings.
	*/
	private int iLargeAlbumThreshold = 1000;

	/** The jpeg quality for image resizing for the web. */
	private String iWebJpegQual = OtherFields.JPEGOPTIONS[3];
	/** The jpeg quality for other image resizing. */
	private String iOtherJpegQual = OtherFields.JPEGOPTIONS[2];
	/** Margin around image (only inner margin on left hand side). */
	private int iImageMargin = 5;
	/** Info size percentage allowed on the right side of a printed image. */
	private int iPrintInfoSizePc = 35;
	/** Whether the sample album was built. */
	private boolean iBuiltSampleAlbum = false;
	/** Whether the image extraction should rename to ascending numbers. */
	private String iExtractRename = "No";
	/** Image size limit for extraction (&lt;0 means none) */
	private int iExtractMaxSize = 1500;
	/** The selected tag fields to display (not serialized). */
	private transient LinkedList<String> iDispFields = new LinkedList<String>();
	/** The fields for updating with EXIF in the unlikely case of such an update
	(comma separated). */
	private String iWriteExif = "";
	/** The fields for resetting to the tag value of a linked photo
	(comma separated). */
	private String iResetFields = "";

	/** Constant for no size limit. */
	public static final int NOIMAGESIZELIMIT = -1;
	/** Constant for all extensions. */
	public static final String ALL = "all";
	/** Grid album bar layout. */
	public static final String GRIDLAYOUT = "Grid";
	/** Flow album bar layout. */
	public static final String FLOWLAYOUT = "Flow";

	/**
	Thumbnail colors by file extension.
	*/
	private static HashMap<String, Color> ThumbColors = new HashMap<String, Color>();
	/**
	 * HashMap keys are case sensitive, so each extension is listed in lower and upper case. A
	 * mixed-case extension such as ".Jpg" gets no entry and the lookup returns null.
	 */
	static
	{
		// JPEG files get white thumbnails, GIF files yellow and PNG files orange.
		final Color color1 = Color.white;
		ThumbColors.put(".jpg", color1);
		ThumbColors.put(".JPG", color1);
		ThumbColors.put(".jpeg", color1);
		ThumbColors.put(".JPEG", color1);
		final Color color2 = Color.yellow;
		ThumbColors.put(".gif", color2);
		ThumbColors.put(".GIF", color2);
		final Color color3 = Color.orange;
		ThumbColors.put(".png", color3);
		ThumbColors.put(".PNG", color3);
	}

	/** Current preferences. */
	private static ProgPreferences Singleton = new ProgPreferences();

	/**
	Gets the current preferences.
	@return Current preferences.
	*/
	public static ProgPreferences singleton()
	{
		// Every caller gets the same mutable object, so changes through its setters are seen
		// everywhere.
		return Singleton;
	}

	/**
	Reads the preferences.
	@param install The installation.
	@return Preferences.
	*/
	public static ProgPreferences read(Installation install) throws Exception
	{
		ObjectInputStream in = null;
		try
		{
			String installDir = install.dir();
			// The file is the installation directory plus a separator plus "pref.dat".
			String pathName = installDir + File.separator + "pref" + ".dat";
			in = new ObjectInputStream(new FileInputStream(pathName));
			// This replaces the shared instance only on a successful read. On any failure the
			// previous Singleton stays in place, and callers of singleton() keep seeing it.
			Singleton = (ProgPreferences)in.readObject();
		}
		catch (Exception xcp) //file may not exist
		{
			MAppMsg msg = BpmMsgs.get("unable_read_prefs");
			String xcpText = Utility.xcpMsg(xcp);
			String text = msg.format(xcpText);
			System.out.println(text);
			// The message is printed and the same exception is rethrown, so the caller decides
			// whether a missing or unreadable file is fatal.
			throw xcp;
		}
		finally
		{
			// A failure while closing is swallowed so it cannot hide the outcome of the read or
			// the exception already propagating.
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception xcp)
			{
				//not much to do
			}
		}
		return Singleton;
	}
	/**
	 * Stored preference files are read back with Java serialization. Changing this value makes
	 * existing files fail to deserialize and routes startup into the read failure path.
	 */
	static final long serialVersionUID = 6304382179060138597L;

	/** Program preferences. */
	public ProgPreferences()
	{
		// The panel background is set to gray (204, 204, 204) before the thumbnail size is chosen.
		final Color backColor = new Color(204, 204, 204);
		setPanelBackColor(backColor);

		// The menu font size is used as a screen size hint. Below 20 points the thumbnail is 64,
		// otherwise it is 96, which overrides the field default.
		if (menuFont().getSize() < 20) //not so large screen
		{
			iThumbnailSize = 64;
		}
		else
		{
			iThumbnailSize = 96;
		}
	}

	/**
	Assigns pref.
	@param pref Preferences to copy.
	*/
	public void assign(ProgPreferences pref)
	{
		// Base preferences are copied first, then the fields of this class listed below. Fields
		// not listed keep their current values in this object.
		super.assign(pref);
		iTagMarkerColor = pref.iTagMarkerColor;
		iTagBackColor = pref.iTagBackColor;
		iTagMarkerSize = pref.iTagMarkerSize;
		iThumbnailSize = pref.iThumbnailSize;
		iAlbumThumbnailSize = pref.iAlbumThumbnailSize;
		iEditorProg = pref.iEditorProg;
		iAddPicExt = pref.iAddPicExt;
		iLastCat = pref.iLastCat;
		iSlideInterval = pref.iSlideInterval;
		iSlideSizePc = pref.iSlideSizePc;
		iZoomStepSize = pref.iZoomStepSize;
		iImageMargin = pref.iImageMargin;
		iPrintInfoSizePc = pref.iPrintInfoSizePc;
		iBuiltSampleAlbum = pref.iBuiltSampleAlbum;
		iWebJpegQual = pref.iWebJpegQual;
		iOtherJpegQual = pref.iOtherJpegQual;
		iLargeAlbumThreshold = pref.iLargeAlbumThreshold;
		iWriteExif = pref.iWriteExif;
		iAlbumBarLayout = pref.iAlbumBarLayout;
		iExtractRename = pref.iExtractRename;
		iExtractMaxSize = pref.iExtractMaxSize;
		iResetFields = pref.iResetFields;
	}

	/**
	The marker color.
	@return color.
	*/
	public Color tagMarkerColor()
	{
		return iTagMarkerColor;
	}

	/**
	The marker size.
	@return Size.
	*/
	public int tagMarkerSize()
	{
		return iTagMarkerSize;
	}

	/**
	The thumbnail size.
	@return Size.
	*/
	public int thumbnailSize()
	{
		return iThumbnailSize;
	}

	/**
	The zoom step size for the image panel.
	@return Zoom step size.
	*/
	public int zoomStepSize()
	{
		return iZoomStepSize;
	}

	/**
	Last category.
	@return last cat.
	*/
	public String lastCat()
	{
		return iLastCat;
	}

	/**
	Assigns last category.
	@param lastCat Category.
	*/
	public void setLastCat(String lastCat)
	{
		// The default category is "*".
		iLastCat = lastCat;
	}

	/**
	Assigns the marker color.
	@param color Marker color.
	*/
	public void setTagMarkerColor(Color color)
	{
		iTagMarkerColor = color;
	}

	/**
	Assigns the marker size.
	@param size Marker size.
	*/
	public void setTagMarkerSize(int size)
	{
		iTagMarkerSize = size;
	}

	/**
	Assigns the thumbnail size.
	@param size Size.
	*/
	public void setThumbnailSize(int size)
	{
		iThumbnailSize = size;
	}

	/**
	Assigns the zoom step size of the image panel.
	@param size Size.
	*/
	public void setZoomStepSize(int size)
	{
		iZoomStepSize = size;
	}

	/**
	The marker background color.
	@return color.
	*/
	public Color tagBackColor()
	{
		return iTagBackColor;
	}

	/**
	Assigns the marker background color.
	@param color Marker back color.
	*/
	public void setTagBackColor(Color color)
	{
		iTagBackColor = color;
	}

	/**
	Returns the margin around images.
	@return The margin.
	*/
	public int imageMargin()
	{
		return iImageMargin;
	}

	/**
	Assigns the margin around images.
	@param margin The margin.
	*/
	public void setImageMargin(int margin)
	{
		// The margin applies on all sides except the left, where only the inner margin is used.
		// The default is 5.
		iImageMargin = margin;
	}

	/**
	Returns the external editor program.
	@return The program.
	*/
	public String editorProg()
	{
		return iEditorProg;
	}

	/**
	Assigns the external editor program.
	@param prog The program.
	*/
	public void setEditorProg(String prog)
	{
		iEditorProg = prog;
	}

	/**
	Returns the slideshow interval in seconds.
	@return The interval.
	*/
	public int slideInterval()
	{
		return iSlideInterval;
	}

	/**
	Assigns the slideshow interval in seconds.
	@param interval The interval.
	*/
	public void setSlideInterval(int interval)
	{
		// The interval is in seconds. The default is 10 and the value is stored unchecked.
		iSlideInterval = interval;
	}

	/**
	Whether the start sample album was built.
	@return Whether built.
	*/
	public boolean isBuiltSampleAlbum()
	{
		return iBuiltSampleAlbum;
	}

	/**
	Assigns whether the sample album was built.
	@param built Whether built.
	*/
	public void setBuiltSampleAlbum(boolean built)
	{
		iBuiltSampleAlbum = built;
	}

	/**
	Returns the slide size percentage.
	@return The percentage.
	*/
	public int slideSizePc()
	{
		return iSlideSizePc;
	}

	/**
	Assigns the slide size percentage.
	@param sizePc The percentage.
	*/
	public void setSlideSizePc(int sizePc)
	{
		// The slide takes this percentage of the total screen. The default is 70.
		iSlideSizePc = sizePc;
	}

	/**
	Gets the default album thumbnail size.
	@return The size.
	*/
	public int albumThumbnailSize()
	{
		return iAlbumThumbnailSize;
	}

	/**
	Assigns the default album thumbnail size.
	@param size The size.
	*/
	public void setAlbumThumbnailSize(int size)
	{
		iAlbumThumbnailSize = size;
	}

	/**
	Returns the picture types to add.
	@return The comma separated list.
	*/
	public String addPicExt()
	{
		return iAddPicExt;
	}

	/**
	Assigns the picture types to add.
	@param ext The comma separated list.
	*/
	public void setAddPicExt(String ext)
	{
		// The value is stored as given. The default is "All", while the constant ALL is lowercase
		// "all".
		iAddPicExt = ext;
	}

	/**
	Returns the max percentage for info in a print.
	@return Max percentage.
	*/
	public int printInfoSizePc()
	{
		return iPrintInfoSizePc;
	}

	/**
	Assigns the max percentage for info in a print.
	@param pc Percentage.
	*/
	public void setPrintInfoSizePc(int pc)
	{
		// This caps the share of a printed page's width given to info on the right. The default is
		// 35.
		iPrintInfoSizePc = pc;
	}

	/**
	Returns the jpeg quality for images taken to the web.
	@return The quality.
	*/
	public String webJpegQual()
	{
		return iWebJpegQual;
	}

	/**
	Assigns the jpeg quality for images taken to the web.
	@param qual The quality.
	*/
	public void setWebJpegQual(String qual)
	{
		// The default is OtherFields.JPEGOPTIONS[3], and the default for other images is
		// JPEGOPTIONS[2].
		iWebJpegQual = qual;
	}

	/**
	Returns the jpeg quality for other than web images.
	@return The quality.
	*/
	public String otherJpegQual()
	{
		return iOtherJpegQual;
	}

	/**
	Assigns the jpeg quality for other than web images.
	@param qual The quality.
	*/
	public void setOtherJpegQual(String qual)
	{
		iOtherJpegQual = qual;
	}

	/**
	Returns the limit for number of images extracted before activity is
	questioned.
	@return The limit.
	*/
	public int largeAlbumThreshold()
	{
		return iLargeAlbumThreshold;
	}

	/**
	Assigns the limit for number of images extracted before activity is
	questioned.
	@param threshold The limit.
	*/
	public void setLargeAlbumThreshold(int threshold)
	{
		iLargeAlbumThreshold = threshold;
	}

	/**
	Whether the image should be renamed ascendingly on extraction.
	@return Whether.
	*/
	public String extractRename()
	{
		// The setting is a string, not a boolean. The default is "No".
		return iExtractRename;
	}

	/**
	Assigns whether the image should be renamed ascendingly on extraction.
	@param rename The rename setting.
	*/
	public void setExtractRename(String rename)
	{
		iExtractRename = rename;
	}

	/**
	Returns the max size for image extraction.
	@return Size (&lt;0 means no limit).
	*/
	public int extractMaxSize()
	{
		// A negative value, such as NOIMAGESIZELIMIT (-1), means extraction has no size limit. The
		// default is 1500.
		return iExtractMaxSize;
	}

	/**
	Assigns the max size for image extraction.
	@param maxSize Size (&lt;0 means no limit).
	*/
	public void setExtractMaxSize(int maxSize)
	{
		iExtractMaxSize = maxSize;
	}

	/**
	Returns the selected tag fields to display.
	@return The tag fields.
	*/
	public LinkedList<String> dispFields()
	{
		// The live list is returned, not a copy, so callers that edit it change the shared
		// preferences directly. It is not serialized and starts empty after each read.
		return iDispFields;
	}

	/**
	Returns the layout for the album bar in the image panel.
	@return The layout.
	*/
	public String albumBarLayout()
	{
		// The expected values are GRIDLAYOUT or FLOWLAYOUT. The setter accepts any string
		// unchecked.
		return iAlbumBarLayout;
	}

	/**
	Assigns the layout for the album bar in the image panel.
	@param layout The layout.
	*/
	public void setAlbumBarLayout(String layout)
	{
		iAlbumBarLayout = layout;
	}

	/**
	Returns the EXIF values to overwrite with database values.
	@return The fields.
	*/
	public String writeExif()
	{
		return iWriteExif;
	}

	/**
	Assigns the EXIF values to overwrite with database values.
	@param writeExif The fields.
	*/
	public void setWriteExif(String writeExif)
	{
		iWriteExif = writeExif;
	}

	/**
	Returns the EXIF values to overwrite with tag values.
	@return The fields.
	*/
	public String resetFields()
	{
		return iResetFields;
	}

	/**
	Assigns the EXIF values to overwrite with tag values.
	@param resetFields The fields.
	*/
	public void setResetFields(String resetFields)
	{
		iResetFields = resetFields;
	}

	/**
	Writes program preferences.
	@param install Current installation.
	@param create Create if missing.
	*/
	public void write(ProgInstallation install, boolean create) throws IOException
	{
		String pathName = install.dir() + "pref" + ".dat";
		File file = new File(pathName);
		// A missing file is written only when create is true. Otherwise a missing file is left
		// missing and nothing happens.
		if (file.exists() || create)
		{
			ObjectOutputStream out = null;
			try
			{
				out = new ObjectOutputStream(new FileOutputStream(file));
				// The shared instance is written, not necessarily this object, so calling write on
				// another instance still saves the current singleton.
				out.writeObject(Singleton);
				// The stream is closed here on success. The catch below closes it only when
				// writing failed.
				out.close();
			}
			catch (IOException xcp)
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
				}
				catch (IOException xcp2) //closing failed too: escalate the original error
				{
					throw xcp;
				}
				throw xcp;
			}
		}
	}

	/**
	Ensures proper initialization of the tag fields.
	@param in The input stream.
	*/
	private void readObject(ObjectInputStream in) throws
		IOException, ClassNotFoundException
	{
		// Field initializers do not run on deserialization, so the transient iDispFields arrives
		// null and must be recreated after the default fields are restored.
		in.defaultReadObject();
		// Any other path leaves the list as the constructor built it, so this check matters only
		// when the object comes from a stream.
		if (iDispFields == null)
		{
			iDispFields = new LinkedList<String>();
		}
	}
}
