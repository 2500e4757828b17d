/*
 * Holds the settings for building an album website: page text, FTP upload details, grid size,
 * colours, fonts, layout type and the photo fields to show. A new instance starts from the
 * defaults in the field initialisers. init then fills the title, subtitle and album number from
 * the Database entry for the named album, and callers change the rest through the setters. Most
 * String setters trim their input and so throw NullPointerException on null, but setAnnot and
 * setPhotoFields store the value as given.
 */
package garlelia.db;

import java.awt.Color;
import java.io.Serializable;

import utilt.Utility;

public class WebsiteDef implements Cloneable, Serializable {
	private String iAlbumName = "";
	private int iAlbumNum = 0;
	private String iTitle = "";
	private String iSubTitle = "";
	private String iFooter = "";
	private String iCopyright = "";
	private String iFtpHost = "";
	private String iFtpDir = "";
	private String iFtpUserid = "";
	private String iFtpPassword = "";
	private String iImageDir = "";

	private int iNumCols = 4;
	private int iNumRows = 5;
	private Color iImgBackColor = Color.white;
	private Color iImgTextColor = Color.black;
	private Color iHeaderBackColor = new Color(50, 50, 255);
	private Color iHeaderTextColor = Color.white;
	private Color iImgBorderColor = new Color(85, 85, 85);
	private Color iNewWebPicColor = new Color(204,51, 0);
	private int iImgBorderWidth = 3;
	private int iThumbSize = 96;
	private boolean iRowLines = true;
	private String iFontStyle = "Sanserif";
	private String iTextFontSize = "Medium";
	private String iHeaderFontSize = "X-Large";
	private String iSubtitleFontSize = "Large";
	private String iImgAlign = "Center";
	/**
	 * Starts as THUMBLABEL, one of the three layout constants below, but setType stores any
	 * trimmed string without checking it against them.
	 */
	private String iType = THUMBLABEL;
	/**
	 * Static fields are initialised before any instance exists, so THUMBLABEL and
	 * DefaultAnnotFields already hold their values here even though they are declared further
	 * down.
	 */
	private String iAnnot = DefaultAnnotFields;
	private String iBackImg = "None";
	private String iImageOrder = "By date";
	private String iContact = "";
	/**
	 * Starts with the same list as iAnnot, but the two fields are set independently after that.
	 */
	private String iFields = DefaultAnnotFields;
	private int iMaxPicSize = 800;
	
	public static final String THUMBLABEL = "Thumbnail and label";
	public static final String THUMBLABELPHOTO = "Thumbnail, label, photo";
	public static final String THUMBLABELPHOTOINFO = "Thumbnail, label, photo, info";
	public static final String CENTER = "Center";
	public static final String TOP = "Top";

	/**
	 * Each of the five field names goes through Utility.capFirstChar, and the results are joined
	 * with commas and no spaces. The field is static but not final, so every instance takes
	 * whatever value it holds when that instance is created.
	 */
	private static String DefaultAnnotFields = Utility.capFirstChar("place") + "," + Utility.capFirstChar("town") + "," + Utility.capFirstChar("region") + "," 
		+ Utility.capFirstChar("notes") + "," + Utility.capFirstChar("date");

	
    /**
     * A fixed serialVersionUID lets instances stored under this id still deserialize after
     * compatible changes to the class.
     */
    static final long serialVersionUID = 3035348746411255197L;

	/**
	 * Database.singleton() is called before the album name is used, so a null albumName fails in
	 * setAlbumName only after the database is reached. Exceptions from the query propagate to the
	 * caller. If the query returns null, the subtitle and album number keep their earlier values.
	 */
	public void init(String albumName) throws Exception {
		Database db = Database.singleton();
		this.setAlbumName(albumName);
		// The title takes the raw albumName, while the album name is stored trimmed, so a name
		// such as " Trip " gives the title " Trip " and the album name "Trip".
		iTitle = albumName;
		Query query = db.query(albumName, true);
		if (query != null) {
			iSubTitle = query.desc();
			this.setAlbumNum(query.id());
		}
	}

	/**
	 * super.clone copies every field, and the copy shares the same String and Color objects as
	 * this instance. Because the class implements Cloneable, Object.clone does not throw here, so
	 * the null fallback is not reached.
	 */
	public Object clone() {
		WebsiteDef clone = null;
		try {
			clone = (WebsiteDef) super.clone();
		} catch (CloneNotSupportedException e) {
			// How can it fail to clone me??
		}
		return clone;
	}
	public String albumName() {
		return iAlbumName;
	}
	public void setAlbumName(String albumName) {
		iAlbumName = albumName.trim();
	}

	public int albumNum() {
		return iAlbumNum;
	}
	public void setAlbumNum(int albumNum) {
		iAlbumNum = albumNum;
	}

	public String copyright() {
		return iCopyright;
	}
	public void setCopyright(String copyright) {
		iCopyright = copyright.trim();
	}

	public String footer() {
		return iFooter;
	}
	public void setFooter(String footer) {
		iFooter = footer.trim();
	}
	
	public Color headerBackColor() {
		return iHeaderBackColor;
	}
	public void setHeaderBackColor(Color color) {
		iHeaderBackColor = color;
	}

	public Color headerTextColor() {
		return iHeaderTextColor;
	}
	public void setHeaderTextColor(Color color) {
		iHeaderTextColor = color;
	}
	
	public Color newWebPicColor() {
		return iNewWebPicColor;
	}
	public void setNewWebPicColor(Color color) {
		iNewWebPicColor = color;
	}

	public int maxPicSize() {
		return iMaxPicSize;
	}
	public void setMaxPicSize(int maxPicSize) {
		iMaxPicSize = maxPicSize;
	}
	
	public int numCols() {
		return iNumCols;
	}
	public void setNumCols(int numCols) {
		iNumCols = numCols;
	}

	public int numRows() {
		return iNumRows;
	}
	public void setNumRows(int numRows) {
		iNumRows = numRows;
	}
	
	public String imgAlign() {
		return iImgAlign;
	}
	public void setImgAlign(String imgAlign) {
		iImgAlign = imgAlign.trim();
	}
	
	public boolean isRowLines() {
		return iRowLines;
	}
	public void setRowLines(boolean rowLines) {
		iRowLines = rowLines;
	}
	
	public Color imgTextColor() {
		return iImgTextColor;
	}
	public void setImgTextColor(Color color) {
		iImgTextColor = color;
	}
	
	public String subTitle() {
		return iSubTitle;
	}
	public void setSubTitle(String subTitle) {
		iSubTitle = subTitle.trim();
	}

	public int thumbSize() {
		return iThumbSize;
	}
	public void setThumbSize(int thumbSize) {
		iThumbSize = thumbSize;
	}
	public String title() {
		return iTitle;
	}
	public void setTitle(String title) {
		iTitle = title.trim();
	}
	
	public Color imgBackColor() {
		return iImgBackColor;
	}
	public void setImgBackColor(Color color) {
		iImgBackColor = color;
	}

	public Color imgBorderColor() {
		return iImgBorderColor;
	}
	public void setImgBorderColor(Color color) {
		iImgBorderColor = color;
	}

	public int imgBorderWidth() {
		return iImgBorderWidth;
	}
	public void setImgBorderWidth(int width) {
		iImgBorderWidth = width;
	}

	public String textFontSize() {
		return iTextFontSize;
	}
	public void setTextFontSize(String fontSize) {
		iTextFontSize = fontSize.trim();
	}

	public String headerFontSize() {
		return iHeaderFontSize;
	}
	public void setHeaderFontSize(String size) {
		iHeaderFontSize = size.trim();
	}
	
	public String subtitleFontSize() {
		return iSubtitleFontSize;
	}
	public void setSubtitleFontSize(String size) {
		iSubtitleFontSize = size.trim();
	}
	
	public String fontStyle() {
		return iFontStyle;
	}
	public void setFontStyle(String fontStyle) {
		iFontStyle = fontStyle.trim();
	}
	
	public String ftpPassword() {
		return iFtpPassword;
	}
	public void setFtpPassword(String ftpPassword) {
		iFtpPassword = ftpPassword.trim();
	}

	public String ftpHost() {
		return iFtpHost;
	}
	public void setFtpHost(String host) {
		iFtpHost = host.trim();
	}
	
	public String ftpDir() {
		return iFtpDir;
	}
	public void setFtpDir(String ftpDir) {
		iFtpDir = ftpDir.trim();
	}

	public String ftpUserid() {
		return iFtpUserid;
	}
	public void setFtpUserid(String ftpUserid) {
		iFtpUserid = ftpUserid.trim();
	}
	
	public String type() {
		return iType;
	}
	public void setType(String type) {
		iType = type.trim();
	}
	
	public String backImg() {
		return iBackImg;
	}
	public void setBackImg(String backImg) {
		iBackImg = backImg.trim();
	}

	public String contact() {
		return iContact;
	}
	public void setContact(String contact) {
		iContact = contact.trim();
	}

	public String annot() {
		return iAnnot;
	}
	/**
	 * This setter does not trim, unlike most String setters here, so null and surrounding spaces
	 * are stored as given.
	 */
	public void setAnnot(String annot) {
		iAnnot = annot;
	}
	public String photoFields() {
		return iFields;
	}
	/**
	 * Like setAnnot, this stores the value without trimming.
	 */
	public void setPhotoFields(String fields) {
		iFields = fields;
	}
	
	public String imageDir() {
		return iImageDir;
	}
	public void setImageDir(String imageDir) {
		iImageDir = imageDir.trim();
	}
	
	public String imageOrder() {
		return iImageOrder;
	}
	public void setImageOrder(String imageOrder) {
		iImageOrder = imageOrder.trim();
	}
	
	/**
	 * Returns true only when host, userid and password are all non-empty; ftpDir is not checked.
	 * Because those setters trim, a password set to "   " becomes "" and this returns false.
	 */
	public boolean hasFtpParms() {
		boolean has = ftpHost().length() > 0 && ftpUserid().length() > 0 && ftpPassword().length() > 0;
		return has;
	}

}
