/*
 * Holds the catalogue record for one picture and turns it into sort keys, display labels and XML.
 * Twenty-two standard metadata values live in ComboField objects in a per-instance map keyed by
 * field name, and each field carries a screen position. The date is kept as year, month, day, hour
 * and an uncertainty value; each date setter calls setupDate, which rebuilds the display string
 * and the sort strings that compareTo and the comparators read. The comparators build keys by
 * joining fixed-width sortValue strings and date strings. setup and setupThumb fill in image size
 * and a thumbnail, which is read from or written to the thumbnail store under the thumbnail
 * number. writeXML and toXML export the record as indented XML lines.
 */
package garlelia.db;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import mlib.MAppMsg;
import mlib.MLogger;
import mlib.MLogging;
import mlib.MString;

import evnovia.ThumbnailImage;

import garlelia.albumgui.Thumbnail;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.DatePanel;
import swing.StatusBox;

import utilt.BinnedDb;
import utilt.ImageIOUtil;
import utilt.Utility;
import utilt.XmlAble;

/**
 * The derived date strings and the thumbnail are transient, so after deserialization readObject
 * rebuilds the date strings and the thumbnail stays null until setupThumb runs. compareTo orders
 * by the date sort string, while hashCode uses the pathname.
 */
public class PicInfo  implements Serializable, Cloneable, Comparable<PicInfo>,
													BinnedDb.Binnable, XmlAble {
	/**
	* Data for a field that uses a ComboBox. 
	*/
	public static class ComboField  implements Serializable, Cloneable, Comparable<ComboField> {
		/**
		* Converts a name as stored in the db (words joined with '-') to a field name.
		*/
		public static String dbNameToName(String dbName) {
			// FILLER is '-', so the stored name "film-type" becomes "film type"; fileName() does
			// the reverse.
			String name = dbName.replace(FILLER, ' ');
			return name;
		}
		
		/**
		* Creates a combo field.
		* @param screenPos Where in the list to go. First should be 1 and they need not be consecutive (and
		* should not be 0).
		*/
		public ComboField(String name, int screenPos) {
			// The position drives the ordering in compareTo, the TreeSet order in setupComboFields
			// and the array slot pos - 1 in comboFields(). The standard fields use positions 1 to
			// 22.
			iPos = screenPos;
			iName = name;
		}
		
		/** Returns name of the field. */
		public String name() {
			return iName;
		}
		
		/** Returns name of the field with its first character capitalized. */
		public String capName() {
			MString name = new MString(iName);
			return name.capFirstChar().toString();
		}
		
		/** Returns file version of name. */
		public String fileName() {
			// For example, "film roll" becomes "film-roll". asXML uses this as the element name,
			// so element names carry no spaces.
			return iName.replace(' ', FILLER);
		}
		
		/**
		 * The previous value is whatever setValue last replaced. updateComboFields compares
		 * against it before copying edits to another image.
		 */
		public String prevValue() {return iPrevValue;}
		public void setPrevValue(String value) {iPrevValue = value;}
		
		public int pos() {return iPos;}
		
		/**
		 * Only positions count; names and values are ignored. The same object gives 0 and null
		 * gives -1. Otherwise the result is the difference of positions, so place (2) against town
		 * (4) gives -2.
		 */
		public int compareTo(ComboField field) {
			int result = 0;
			if (field != this) {
				result = -1;
				if (field != null) {
					result = iPos - field.iPos;
				}
			}
			return result;
		}
		
		/**
		 * Because this goes through compareTo, two fields with the same position are equal
		 * whatever their values; use equalInValue to compare contents.
		 */
		public boolean equals(Object obj) {
			if (compareTo((ComboField)obj) == 0) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * A null field gives false. Both sides go through compareValue, so a '#' prefix and any
		 * text from '^' on are ignored in the comparison.
		 */
		public boolean equalInValue(ComboField field) {
			boolean result = false;
			if (field != null) {
				result = field.compareValue().equals(compareValue());
			}
			return result;
		}
		
		/**
		 * The hash uses the name while equality uses the position. Each standard name has its own
		 * position, so the two agree for the standard fields.
		 */
		public int hashCode()
		{
			return iName.hashCode();
		}
		
		/**
		 * Produces nothing for an empty value, and writeXML then skips the line. The text is the
		 * compareValue, with XML's reserved characters escaped by xmlText.
		 */
		public String asXML() {
			String xml = "";
			if (iValue != null) {
				if (iValue.length() > 0) {
					MString value = compareValue();
					xml = "<" + fileName() + "> " + xmlText(value.toString()) + " </" + fileName() + ">";
				}
			}
			return xml;
		}
		
		public Object clone ()
		{
			// The copy is shallow, but every member is an int or an immutable String, so it shares
			// nothing that can change.
			ComboField clone = null;
			try {
				clone = (ComboField) super.clone();
			} catch (CloneNotSupportedException xcp) {
			}
			return clone;
		}
		
		public void clear() {
			// The previous value is cleared too, so a cleared field offers nothing for
			// updateComboFields to match against.
			iValue = "";
			iPrevValue = "";
		}
		
		public void setValue(final String value)
		{
			// Stores the old value before it is replaced, which gives updateComboFields its
			// previous value. value must not be null, because length() is called on it.
			iPrevValue = iValue;
			if (value.length() <= 0) {
				iValue = "";
			} else {
				iValue = value.trim();
			}
		}
		
		/** Returns the value. */
		public String value() {
			return iValue;
		}
		
		public MString mValue() {
			return new MString(iValue);
		}
		
		/**
		 * A value equal to NOSTRVALUE is only trimmed. Otherwise, if a '^' appears after the first
		 * character, the value is cut at index - 1. A leading '#' is then trimmed, so any '#'
		 * later in the text is kept.
		 */
		public MString compareValue() {
			MString value = mValue();
			if (!value.equals(NOSTRVALUE)) {
				// remove anything after ^
				int index = value.indexOf('^');
				if (index > 0) {
					try {
						value = value.substring(0, index - 1);
					} catch (Exception xcp) { }
				}
				// charAt(0) is reached only after the NOSTRVALUE check.
				if (value.charAt(0) == '#') {
					value.trimHead('#');
				}
			}
			return value.trimWhitespace();
		}
		
		/** Returns a value to sort an image by. */
		public MString sortValue() {
			// Unlike compareValue, the '#' is removed before the cut, and a '^' at index 0 also
			// triggers the cut. If the substring call throws, the exception is swallowed and the
			// value is kept whole.
			MString value = mValue();
			if (!value.equals(NOSTRVALUE)) {
				if (value.charAt(0) == '#') {
					value.trimHead('#');
				}
				int index = value.indexOf('^');
				if (index >= 0) {
					try {
						value = value.substring(0, index - 1);
					} catch (Exception xcp) { }
				}
			}
			value.trimWhitespace();
			// Every value is padded with '-' or compressed to exactly 30 characters and then
			// lowercased. Keys joined by the comparators therefore line up field by field: "Paris"
			// becomes "paris" followed by 25 '-', and a shorter town never shifts the location
			// that follows it.
			while (value.length() < SORTVALUELEN) {
				value.concat(FILLER);
			}
			if (value.length() > SORTVALUELEN) {
				value.compress(SORTVALUELEN);
			}
			return value.toLowerCase();
		}
		
		/** 
		* Returns the value to display. If the value is designated unimportant (preceded by #) returns nothing.
		*/
		public MString webDisplayValue() {
			// A '#' value yields an empty result, which hides unimportant values on the web. Other
			// values are passed to MString.remove with '^'.
			MString value = mValue();
			if (!value.equals(NOSTRVALUE)) {
				if (value.charAt(0) == '#') {
					value.clear();
				} else {
					value.remove('^', 1, 0);
				}
			}
			return value.trimWhitespace();
		}
		
		/** 
		* Returns the value to display. If the value is designated unimportant (preceded by #) returns nothing.
		*/
		public MString webLabelValue() {
			// The value is first cut at the first ','. Only after that does '#' clear it, and
			// otherwise it is cut at '^'. So "Paris, France" keeps only the text before the comma.
			MString value = mValue();
			int index = value.indexOf(',');
			if (index >= 0) {
				try {
					value = value.substring(0, index - 1);
				} catch (Exception xcp) { }
			}
			if (!value.equals(NOSTRVALUE)) {
				if (value.charAt(0) == '#') {
					value.clear();
				} else {
					index = value.indexOf('^');
					if (index >= 0) {
						try {
							value = value.substring(0, index - 1);
						} catch (Exception xcp) { }
					}
				}
			}
			return value.trimWhitespace();
		}
		
		/** Returns the value to print. */
		public MString printValue() {
			return compareValue();
		}
	
		public String toString()
		{
			// Joins name, position, value and previous value with commas.
			String str = iName + "," + iPos + "," + iValue + "," + iPrevValue;
			
			return str;
		}
		
		void setPos(int pos) {iPos = pos;}
		
		/**
		 * resetFieldNames calls this to bring the name back in line with the map key.
		 */
		void setName(String name) {iName = name;}
		
		private int iPos = -1;
		private String iName = "";
		private String iValue = "";
		private String iPrevValue = "";
		/**
		 * The same filler serves as the word joiner in stored names and as the padding in
		 * sortValue.
		 */
		private static final char FILLER = '-';
		private static final int SORTVALUELEN = 30;
		static final long serialVersionUID = -8221905483471874467L;
	};
	
	/** Sorts pictures by date. */
	public static class DateComparator implements Comparator<PicInfo> {
		/** Creates a comparator that sorts with oldest first. */
		public DateComparator() { }
		
		/** Creates a comparator either sorting with oldest or latest first. */
		public DateComparator(boolean reverse) {
			// With reverse set, the arguments are swapped in the comparison, so the latest
			// pictures come first.
			iReverse = reverse;
		}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			// The key is the date sort string followed by the 30-character town and location
			// values, so pictures from the same moment order by town and then by location. A null
			// argument gives -1. dateSortStr must already have been built by setupDate.
			int result = -1;
			
			if (info1 != null && info2 != null) {
				MString str1 = new MString(SORTSIZE);
				str1.concat(info1.dateSortStr());
				str1.concat(info1.comboField("town").sortValue());
				str1.concat(info1.comboField("location").sortValue());
				MString str2 = new MString(SORTSIZE);
				str2.concat(info2.dateSortStr());
				str2.concat(info2.comboField("town").sortValue());
				str2.concat(info2.comboField("location").sortValue());
				if (iReverse) {
					result = str2.compareTo(str1);
				} else {
					result = str1.compareTo(str2);
				}
				// Pictures with the same sort key are ordered by id and then pathname, so sorted
				// sets keep them apart and the order stays consistent both ways.
				if (result == 0) {
					result = info1.id().compareTo(info2.id());
				}
				if (result == 0) {
					result = info1.picPathname().compareTo(info2.picPathname());
				}
			}
			return result;
		}
		
		private boolean iReverse = false;
		static final long serialVersionUID = -2187191358190056221L;
	}
	
	/** 
	* Sorts pictures by group. 
	*/
	public static class GroupComparator implements java.util.Comparator<PicInfo>
	{
		public GroupComparator(){}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			int result = -1;
			if (info1 != null && info2 != null) {
				MString str1 = new MString(SORTSIZE);
				// The group value comes first and is always 30 characters wide, so the dates of
				// pictures in the same group are compared at the same offset.
				str1.concat(info1.comboField(GROUPFLDNAME).sortValue());
				str1.concat(info1.dateSortStr());
				MString str2 = new MString(SORTSIZE);
				str2.concat(info2.comboField(GROUPFLDNAME).sortValue());
				str2.concat(info2.dateSortStr());
				result = str1.compareTo(str2);
				if (result == 0) {
					result = -1;
				}
			}
			return result;
		}
		
		
	}
	
	public static class IdComparator implements java.util.Comparator<PicInfo>, java.io.Serializable
	{
		public IdComparator(){}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			int result = -1;
			
			if (info1 != null && info2 != null) {
				// Only the identifier's 30-character lowercase sort value is compared.
				MString str1 = info1.comboField(IDENTIFIERFLDNAME).sortValue();
				MString str2 = info2.comboField(IDENTIFIERFLDNAME).sortValue();
				result = str1.compareTo(str2);
				if (result == 0) {
					result = -1;
				}
			}
			return result;
		}
		
	}
	
	/** 
	* Sorts pictures by image. 
	*/
	public static class ImageComparator 
				  implements java.util.Comparator<PicInfo>, java.io.Serializable
	{
		public ImageComparator(){}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			int result = -1;
			
			if (info1 != null && info2 != null) {
				// A plain, case-sensitive String comparison of the '/'-separated pathnames.
				String str1 = info1.picPathname();
				String str2 = info2.picPathname();
				result = str1.compareTo(str2);
			}
			return result;
		}
		
		static final long serialVersionUID = 3637430348648163640L;
	}	
	
	public static class NumPixComparator implements java.util.Comparator<PicInfo>, java.io.Serializable
	{
		public NumPixComparator(){}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			int result = -1;
			
			if (info1 != null && info2 != null) {
				// Subtracting the pixel counts puts the picture with the fewest pixels first.
				result = info1.getFileInfo().numPixels() - 
						 info2.getFileInfo().numPixels();
				if (result == 0) {
					result = -1;
				}
			}
			return result;
		}
		
		
	}
	
	public static class PicNumComparator implements java.util.Comparator<PicInfo>
	{
		public PicNumComparator(){}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			int result = -1;
			if (info1 != null && info2 != null) {
				// Subtracting the ids puts the lowest id first; ids 5 and 12 give -7.
				result = info1.id().intValue() - info2.id().intValue();
				if (result == 0) {
					result = -1;
				}
			}
			return result;
		}
	}
	
	/** 
	* Sorts pictures by region, country etc. 
	*/
	public static class RegionComparator 
							implements java.util.Comparator<PicInfo>
	{
		public RegionComparator(){}
		
		public int compare(PicInfo info1, PicInfo info2)
		{
			int result = -1;
			if (info1 != null && info2 != null) {
				MString str1 = new MString(SORTSIZE);
				// The key runs from the broadest to the narrowest place: country, region, town,
				// location, place, then the date and the identifier. Each field adds exactly 30
				// characters.
				str1.concat(info1.comboField(COUNTRYFLDNAME).sortValue());
				str1.concat(info1.comboField(REGIONFLDNAME).sortValue());
				str1.concat(info1.comboField(TOWNFLDNAME).sortValue());
				str1.concat(info1.comboField(LOCATIONFLDNAME).sortValue());
				str1.concat(info1.comboField(PLACEFLDNAME).sortValue());
				str1.concat(info1.dateSortStr());
				str1.concat(info1.comboField(IDENTIFIERFLDNAME).sortValue());
	
				MString str2 = new MString(SORTSIZE);
				str2.concat(info2.comboField(COUNTRYFLDNAME).sortValue());
				str2.concat(info2.comboField(REGIONFLDNAME).sortValue());
				str2.concat(info2.comboField(TOWNFLDNAME).sortValue());
				str2.concat(info2.comboField(LOCATIONFLDNAME).sortValue());
				str2.concat(info2.comboField(PLACEFLDNAME).sortValue());
				str2.concat(info2.dateSortStr());
				str2.concat(info2.comboField(IDENTIFIERFLDNAME).sortValue());
				result = str1.compareTo(str2);
				if (result == 0) {
					result = -1;
				}
			}
			return result;
		}
		
		static final long serialVersionUID = 3381305470392450097L;
	}
	
	public static void main(String[] argv)
	{
		try {
			// Prints the XML of a picture with only an id. It then shows how each value form
			// treats three inputs: a plain value with a '^' part, the same value with a leading
			// '#', and a value with '#' in the middle, which is not treated as a marker.
			PicInfo info = new PicInfo(new Integer(123));
			Collection<String> xml = info.toXML("");
			System.out.println(xml);
			
			ComboField field = info.comboField(TOWNFLDNAME);
			System.out.println("compare:");
			field.setValue("abc ^xyz");
			System.out.println(field.compareValue());
			field.setValue("#abc ^xyz");
			System.out.println(field.compareValue());
			field.setValue("def#abc ^xyz");
			System.out.println(field.compareValue());
			
			System.out.println();
			System.out.println("sort");
			field.setValue("abc ^xyz");
			System.out.println(field.sortValue());
			field.setValue("#abc ^xyz");
			System.out.println(field.sortValue());
			field.setValue("def#abc ^xyz");
			System.out.println(field.sortValue());
			
			System.out.println("web display:");
			field.setValue("abc ^xyz");
			System.out.println(field.webDisplayValue());
			field.setValue("#abc ^xyz");
			System.out.println(field.webDisplayValue());
			field.setValue("def#abc ^xyz");
			System.out.println(field.webDisplayValue());
			
			System.out.println("web label:");
			field.setValue("abc ^xyz");
			System.out.println(field.webLabelValue());
			field.setValue("#abc ^xyz");
			System.out.println(field.webLabelValue());
			field.setValue("def#abc ^xyz");
			System.out.println(field.webLabelValue());
		}catch(Exception xcp) {
			System.out.println(xcp);
		}
	}
	
	public static ComboField[] comboFieldsByPos() {
		// Returns the static array itself, so a caller that changes an entry changes it for every
		// caller.
		return FieldsByPos;
	}
	
	/**
	 * The result is the 0-based index in FieldsByPos, and the name match ignores case. The
	 * standard positions run from 1 to 22 without gaps, so the index is the position minus 1:
	 * "Topic" (position 7) gives 6. An unknown name gives -1.
	 */
	public static int comboFieldPos(String name) {
		int pos = -1;
		for (int i = 0; i < FieldsByPos.length && pos < 0; i++) {
			if (FieldsByPos[i].name().equalsIgnoreCase(name)) {
				pos = i;
			}
		}
		return pos;
	}
	
	public PicInfo()
	{
		// Each picture gets its own field objects, separate from the static FieldsByPos set.
		iFieldsByName = createComboFields();
	}
	
	public PicInfo(Integer objNum) {
		// All three numbers start equal. No date setter runs here, so the date sort strings stay
		// null until setupDate is called.
		this();
		setId(objNum);
		iOrigObjNum = objNum;
	}
	
	public void setId(Integer num) {
		iObjNum = num;
		// The thumbnail number follows the id. Call setThumbId afterwards to keep an earlier
		// thumbnail.
		iThumbObjNum = num;
	}
	
	public Integer id() {
		return iObjNum;
	}
	
	public String name() {return iPicPathname;}
	public String dateSortStr()
	{
		return iDateSortStr;
	}
	
	public String monthSortStr()
	{
		return iMonthSortStr;
	}
	
	public ThumbnailImage thumbnail() {
		return iThumbnail;
	}
	
	/** Return true if the image has a thumbnail other than the default one. */
	public boolean hasThumbnail() {
		// An identity check against the shared default thumbnail.
		if (iThumbnail != Thumbnail.DefaultThumbnail) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setThumbId(int id) {
		iThumbObjNum = id;
	}
	
	public Integer thumbObjNum() {
		return iThumbObjNum;
	}
	
	public Integer origObjNum() {
		return iOrigObjNum;
	}
	
	public ComboField[] comboFields() 
	{
		ComboField[] fields = new ComboField[iFieldsByName.size()];
		Collection<ComboField> combo = iFieldsByName.values();
		Iterator<ComboField> iter = combo.iterator();
		while (iter.hasNext()) {
			ComboField field = iter.next();
			// Each field lands at index pos - 1, so every position must lie between 1 and the
			// number of fields. The standard set fills indexes 0 to 21 exactly.
			fields[field.pos() - 1] = field;
		}
		
		return fields;
	}
	
	public ComboField comboField(final String name)
	{
		// The lookup is exact and case-sensitive on the lowercase names, and an unknown name gives
		// null.
		return iFieldsByName.get(name);
	}
	
	/** Returns names and values of the combo fields that have value assigned separated with ','. */
	public String comboFieldsStr()
	{
		// The TreeMap returns the fields in alphabetical order of name. The values go through
		// compareValue, and (char)34 is a double quote, so the result looks like country:"France",
		// town:"Paris".
		MString str = new MString();
		
		Collection<ComboField> combo = iFieldsByName.values();
		Iterator<ComboField> iter = combo.iterator();
		while (iter.hasNext()) {
			ComboField field = iter.next();
			MString value = field.compareValue();
			if (value != null && value.length() > 0) {
				if (str.length() > 0) {
					str.concat(SEP);
				}
				str.concat(field.name() + ":");
				str.concat((char)34 + value.toString() + (char)34);
			}
		}
		
		return str.toString();
	}
	
	public void addPerson(PersonGroup perGroup)
	{
		// A clone is stored, so later changes to the caller's object do not reach this picture.
		iPersons.add((PersonGroup)perGroup.clone());
	}
	
	public void replacePerson(PersonGroup from, PersonGroup to)
	{
		// Every entry that equals from is changed in place through assign, not replaced with to
		// itself.
		LinkedList<PersonGroup> persons = iPersons;
		Iterator<PersonGroup> iter = persons.iterator();
		while (iter.hasNext()) {
			PersonGroup pg = iter.next();
			if (pg != null) {
				if (pg.equals(from)) {
					pg.assign(to);
				}
			}
		}
	}
	
	/** Assigns values from another PicInfo. */
	public void assign(final PicInfo info) {
		assignFromQuery(info);
		setNotes(info.iNotes);
		setLink(info.iLink);
		iObjNum = info.iObjNum;
		iPicPathname = info.iPicPathname;
		iOrigPath = info.iOrigPath;
		// A fresh list is made before setPersons clears and fills it, so a list handed out earlier
		// by persons() keeps its contents. The tags list is new, but it holds the same PicTag
		// objects. Thumbnail number, original number, file info, exif tags and update date are not
		// copied.
		iPersons = new LinkedList<PersonGroup>();
		setPersons(info.iPersons);
		iTags = new LinkedList<PicTag>();
		iTags.addAll(info.iTags);
	}
	
	/** Assigns all but ids, and pathname. */
	public void assignFromQuery(final PicInfo info) {
		assignComboFields(info);
		assignDate(info);
	}
	
	/** ONLY assigns to empty combo fields. */
	public void assignFromBpmExifTag() {
		File file = new File(iPicPathname);
		// Only files ending in .jpg, in any case, are read; all other files are left as they are.
		if (file.getName().toLowerCase().endsWith(".jpg")) {
			try {
				ExifTags tags = ExifTags.read(this, false);
				// bpmExifTag reads the same tag name.
				ExifTags.Pair tag = tags.getTag("Unknown tag (0x84e0)");
				if (tag != null) {
					BpmExifTag bpmTag = new BpmExifTag(this, tag);
					for	(ComboField field: iFieldsByName.values()) {
						// A field is filled only when its compareValue is empty, so values already
						// in the database win over the tag.
						if (field.compareValue().length() == 0) {
							MString value = bpmTag.getElement(field.name());
							if (value != null) {
								field.setValue(value.toString());
							}
						}
					}
					// -1 is NOINTVALUE, meaning the date part is unset.
					if (year() == -1) {
						MString value = bpmTag.getElement("year");
						if (value != null) {
							setYear(Integer.parseInt(value.toString()));
						}
					}
					if (month() == -1) {
						MString value = bpmTag.getElement("month");
						if (value != null) {
							setMonth(Integer.parseInt(value.toString()));
						}
					}
					if (day() == -1) {
						MString value = bpmTag.getElement("day");
						if (value != null) {
							setDay(Integer.parseInt(value.toString()));
						}
					}
					if (uncer() == -1) {
						MString value = bpmTag.getElement("uncer");
						if (value != null) {
							setUncer(Integer.parseInt(value.toString()));
						}
					}
					if (notes().length() == 0) {
						MString value = bpmTag.getElement("notes");
						if (value != null) {
							setNotes(value.toString());
						}
					}
					if (link().length() == 0) {
						MString value = bpmTag.getElement("link");
						if (value != null) {
							setLink(value.toString());
						}
					}
					if (iPersons.size() == 0) {
						MString value = bpmTag.getElement("persons");
						if (value != null) {
							// The persons list is filled only when it is empty, with one new
							// PersonGroup per comma-separated name.
							String[] persons = Utility.parseDelimStr(value.toString(), ",");
							iPersons.clear();
							for (String person: persons) {
								iPersons.add(new PersonGroup(person));
							}
						}
					}
				}
			} catch (Exception xcp) {
				// Any failure, including a NumberFormatException from parseInt, is logged and not
				// thrown. Values assigned before the failure remain.
				MAppMsg msg = BpmMsgs.get("unable_assign_exif");
				Main.singleton().logger().writeln(msg.format(Utility.xcpMsg(xcp)));
			}
		}
	}
	
	/** Assigns date. */
	public void assignDate(final PicInfo info) {
		// setUncer does not rebuild the date strings. Setting it first lets the setupDate calls
		// made by the four setters that follow include the '?' marker. The state after setHour is
		// the final one.
		setUncer(info.iUncer);
		setYear(info.iYear);
		setMonth(info.iMonth);
		setDay(info.iDay);
		setHour(info.iHour);
	}
	
	/** Assigns only the combo fields. */
	public void assignComboFields(final PicInfo info) {
		for (ComboField field : iFieldsByName.values()) {
			// The other picture must have a field for every name in this map, or get returns null
			// and mValue fails.
			MString value = info.iFieldsByName.get(field.name()).mValue();
			if (value.isEmpty()) {
				value.assign(NOSTRVALUE);
			}
			field.setValue(value.toString());
		}
	}
	
	public void setupForAdd() {
		for (ComboField field : iFieldsByName.values()) {
			MString value = field.mValue();
			// Each value goes through MString.remove with "*" and then back through setValue,
			// which trims it and records the pre-call value as the previous value.
			value.remove("*", 999, 0);
			field.setValue(value.toString());
		}
		iNotes = "";
		iLink = "";
	}
	
	public Object clone ()
	{
		PicInfo clone = null;
		try {
			// super.clone shares the thumbnail, the exif tags and the immutable strings. The code
			// below gives the clone its own update date, persons, tags and file info.
			clone = (PicInfo) super.clone();
			// iUpdateDate may be null
			if (iUpdateDate != null) {
				clone.iUpdateDate = (Calendar) iUpdateDate.clone();
			}
			
			clone.iPersons = new LinkedList<PersonGroup>();
			for (PersonGroup person : iPersons) {
				clone.iPersons.add((PersonGroup)person.clone());
			}
			
			clone.iTags = new LinkedList<PicTag>();
			for (PicTag tag : iTags) {
				clone.iTags.add((PicTag)tag.clone());
			}
			
			clone.iFileInfo = (ImageFileInfo) iFileInfo.clone();
			// The clone gets new combo field objects and copies only the values, so editing the
			// clone's fields does not change this object. User fields added with addField are
			// copied as well.
			clone.iFieldsByName = createComboFields();
			
			for (ComboField field : iFieldsByName.values()) {
				ComboField copy = clone.iFieldsByName.get(field.name());
				if (copy == null) {
					copy = (ComboField) field.clone();
					clone.iFieldsByName.put(field.name(), copy);
				}
				// A standard field's copy is fresh, so setValue records its empty value as the
				// previous one; previous values are not carried over. For a field added with
				// addField, the cloned field's previous value becomes its current value.
				copy.setValue(iFieldsByName.get(field.name()).value().toString());
			}
			
		} catch (CloneNotSupportedException xcp) {
		}
		
		return clone; 
	}
	
	/** Returns date string without leading 0 in day; ready for display. */
	public String dateStr()
	{
		String str = iDateStr;
		// Turns '-' into spaces and replaces a leading '0' with a space, so a string beginning
		// "05-" begins " 5 ". NODATE does not start with '0' and passes through unchanged.
		str = str.replace('-', ' ');
		if (str.charAt(0) == '0') {
			str = " " + str.substring(1);
		}
		return str;
	}
	
	public int day() {return iDay;}
	
	public ImageFileInfo getFileInfo() {return iFileInfo;} 
	
	public int month() {return iMonth;}
	
	public String notes() {return iNotes;}
	
	public void setNotes(String notes)
	{
		// Leading and trailing whitespace is trimmed; notes must not be null.
		iNotes = notes.trim();
	}
	
	public String notesWebValue() {
		String notes = notes();
		if (notes.length() > 0) {
			// A leading '#' hides the notes on the web.
			if (notes.charAt(0) == '#') {
				notes = "";
			}
		}
		return notes;
	}
	
	public String link() {return iLink;}
	
	public void setLink(String link)
	{
		iLink = link;
	}
	
	public LinkedList<PersonGroup> persons() { return iPersons; }
	
	public String picPathname() {return iPicPathname;}
	
	public LinkedList<PicTag> tags() {return iTags;}
	
	public void setFileInfo(ImageFileInfo info)
	{
		iFileInfo = info;
	}
	
	public int uncer() {return iUncer;}
	
	public int year() { return iYear; }
	
	public void setDay(int newDay)
	{
		iDay = newDay;
		setupDate();
	}
	
	public void setHour(int hour) {
		iHour = hour;
		setupDate();
	}
	
	public int hour() {
		return iHour;
	}
	
	public void setMonth(int newMonth)
	{
		iMonth = newMonth;
		setupDate();
	}
	
	public void setPersons(LinkedList<PersonGroup> newPersons)
	{
		iPersons.clear();
		Iterator<PersonGroup> iter = newPersons.iterator();
		while (iter.hasNext()) {
			PersonGroup pGroup = iter.next();
			iPersons.add((PersonGroup)pGroup.clone());
		}
	}
	
	public ExifTags exifTags() {return jExifTags;}
	
	public String bpmExifTag() {
		ExifTags tags = exifTags();
		String value = null;
		ExifTags.Pair tag = tags.getTag("Unknown tag (0x84e0)");
		if (tag != null) {
			value = tag.getValue();
		}
		return value;
	}
	
	public void setExifTags(ExifTags tags) {jExifTags = tags;}
	
	public void setPicPathname(final String pathname)
	{
		// Backslashes become '/', so "C:\pics\a.jpg" is stored as "C:/pics/a.jpg". This keeps
		// fileName() and the pathname hash independent of the separator used.
		iPicPathname = pathname.replace('\\','/');
		if (iPicPathname == null) {
			iPicPathname = pathname;
		}
	}
	
	public Calendar updateDate() {
		return iUpdateDate;
	}
	
	public void setUpdateDate(Calendar date) {
		iUpdateDate = date;
	}
	
	public String fileName()
	{
		String name = iPicPathname;
		// Takes the text after the last '/', for example "a.jpg".
		int index = name.lastIndexOf('/');
		if (index >= 0) {
			name = name.substring(index + 1);
		}
		return name;
	}
	
	/** Returns true if the exif tag of this image needs updating. */
	public boolean needsExifUpdate() {
		return iUpdateExif;
	}
	
	public void setNeedsExifUpdate() {
		iUpdateExif = true;
	}
	
	public void setTags(LinkedList<PicTag> newTags)
	{
		// The list is stored as given, not copied.
		iTags = newTags;
	}
	
	public void setUncer(int newUncer)
	{
		iUncer = newUncer;
	}
	
	public void setupDate()
	{
		// A fresh NODATE display string is set first, so a picture with no year shows "no date".
		iDateStr = NODATE;
		MString sortStr = new MString();
		MString monthStr = null;
		// The sort key is year, month, day and hour, with each missing part written as "00". For
		// example, year 2001, month 3, day 7 and hour 9 with no uncertainty gives "2001030709>".
		if (iYear == NOINTVALUE) {
			//no date (i.e. 00000000)
			sortStr.concat(NODATEPART);
			sortStr.addHead('0', DATESTRLEN);
		} else {
			iDateStr = DatePanel.dateString(iYear, iMonth, iDay);
			sortStr.concat(Integer.toString(iYear));
			if (iMonth != NOINTVALUE) {
				monthStr = new MString(Integer.toString(iMonth));
				monthStr.addHead('0', 2);
				sortStr.concat(monthStr);
			} else {
				sortStr.concat(NODATEPART);
			}
			if (iDay != NOINTVALUE) {
				MString dayStr = new MString(Integer.toString(iDay));
				dayStr.addHead('0', 2);
				sortStr.concat(dayStr);
			} else {
				sortStr.concat(NODATEPART);
			}
		}
		// The month key is built before the hour is appended. When the month is known it is placed
		// in front, so month 3 of 2001 day 7 gives "0320010307", and pictures then group by month
		// across years.
		iMonthSortStr = sortStr.toString();
		if (monthStr != null) {
			iMonthSortStr = monthStr.toString() + sortStr;
		}
		String hourStr = NODATEPART;
		if (iHour != NOINTVALUE) {
			hourStr = Integer.toString(iHour);
		}
		// Hours 0 to 9 get a leading '0' so the key keeps a fixed width.
		if (hourStr.length() == 1) hourStr = "0" + hourStr;
		sortStr.concat(hourStr);
		iDateSortStr = sortStr.toString();
		// '?' (0x3F) sorts after '>' (0x3E), so an uncertain date sorts after a certain one with
		// the same digits. The display string gets the '?' as well.
		if (iUncer > 0) {
			iDateStr += '?';
			iDateSortStr += '?';
		} else {
			iDateSortStr += '>';
		}
	}
	
	public void setYear(int newYear)
	{
		iYear = newYear;
		setupDate();
	}
	
	/** Returns a label for the image to show on the web formatted with the fields separated by ','s. */
	public String webLabel(String fieldsStr, int maxNotesLength) {
		MString label = new MString();
		String[] fields = null;
		try {
			// fieldsStr is lowercased so that its names match the lowercase map keys. Every name
			// must be town, location, date, notes or a combo field name.
			fields = Utility.parseDelimStr(fieldsStr.toLowerCase(), ",");
		} catch (Exception xcp) { }
		for (String field: fields) {
			if (field.equals("town")) {
				MString value = comboField("town").mValue(); 
				if (!value.isEmpty()) {
					// remove anything after ^
					int index = value.indexOf('^');
					if (index >= 0) {
						try {
							value = value.substring(0, index - 1);
						} catch (Exception xcp) { }
					}
					// A leading '#' on the town becomes "near ", so a town marked unimportant
					// still appears, qualified. On location the same marker hides the value.
					if (value.charAt(0) == '#') {
						value.replace("#", "near ");
					}
					if (!value.isEmpty()) {
						label.concat(", " + value.trimWhitespace());
					}  
				}
			} else if (field.equals("location")) {
				MString value = comboField("location").mValue(); 
				if (!value.isEmpty()) {
					if (value.charAt(0) == '#') {
						value.clear();
					} else {
						// remove anything after ^
						int index = value.indexOf('^');
						if (index >= 0) {
							try {
								value = value.substring(0, index - 1);
							} catch (Exception xcp) { }
						}
					}
					if (!value.isEmpty()) {
						label.concat(", " + value.trimWhitespace());
					} 
				}
			} else if (field.equals("date")) {
				if (!dateStr().equals(NODATE)) {
					label.concat(", " + new MString(dateStr()));
				}
			} else if (field.equals(NOTESFLDNAME)) {
				// Words are added while word length plus the current notes length stays below
				// maxNotesLength, then "..." ends the text. With a limit of 12, "a long walk home"
				// gives "a long walk ..." because "home" would make 4 + 12 = 16.
				MString work = new MString(notes()).trimWhitespaceTail();
				if (work.length() > 0) {
					MString notes = new MString();
					if (work.charAt(0) != '#') {
						LinkedList<MString> words = work.tokenize(" ", false);
						Iterator<MString> wtr = words.iterator();
						boolean done = false;
						while (!done && wtr.hasNext()) {
							MString word = wtr.next();
							if (word.length() + notes.length() < maxNotesLength) {
								notes.concat(word + " ");
							} else {
								notes.concat("...");
								done = true;
						  }
						}
					}
					notes.trimWhitespace();
					label.concat(", " + notes);
				}
			} else {
				MString value = comboField(field).webLabelValue().trimWhitespace();
				if (!value.isEmpty()) {
					label.concat(", " + value);
				}
			}
		}
    // Each part is added as ", " plus its text, so the label starts with a separator that remove
    // is called on here.
    label.remove(", ", 1, 0);
		return label.toString();
	}
	
	public int compareTo(PicInfo info)
	{
		int result = 0;
		if (info != this) {
			result = -1;
			if (info != null) {
				// Ordering uses the date sort string alone, so iDateSortStr must have been built
				// by setupDate.
				result = iDateSortStr.compareTo(info.iDateSortStr);
			}
			if (result == 0) {
				result = -1;
			}
		}
		return result;
	}
	
	public boolean equals(Object obj)
	{
		if (compareTo((PicInfo)obj) == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public int hashCode()
	{
		// The hash depends only on the pathname.
		return iPicPathname.hashCode();
	}
	
	public boolean equalInValue(PicInfo info)
	{
		boolean equal = false;
		if (info != null) {
			// The date sort strings must match, then every field's compareValue must match. If a
			// field is missing on the other side, equalInValue receives null and the result is
			// false; checking stops at the first mismatch.
			equal = info.dateSortStr().equals(dateSortStr());
			if (equal) {
				Iterator<ComboField> iter = iFieldsByName.values().iterator();
				while (equal && iter.hasNext()) {
					ComboField field1 = iter.next();
					ComboField field2 = info.iFieldsByName.get(field1.name());
					equal = field1.equalInValue(field2);
				}
			}
		}
		return equal;
	}
	
	/** Returns the names of the combo fields whose values differ from those of another image. */
	public Collection<String> diffComboFields(PicInfo otherInfo) {
		LinkedList<String> diffs = new LinkedList<String>();
		Collection<ComboField> fields = iFieldsByName.values();
		for (ComboField field: fields) {
			ComboField other = otherInfo.iFieldsByName.get(field.name());
			// Raw values are compared, so "#Paris" and "Paris" count as different here although
			// equalInValue treats them as equal. The other picture must have every field name this
			// one has.
			if (!field.value().equals(other.value())) {
				diffs.add(field.name());
			}
		}
		return diffs;
	}
	
	/** Update only the indicated fields from the source image. */
	public boolean updateComboFields(Collection<String> fieldNames, PicInfo sourceInfo) {
		boolean update = true;
		for (String name: fieldNames) {
			ComboField field = iFieldsByName.get(name);
			ComboField sourceField = sourceInfo.iFieldsByName.get(name);
			// Checks before changing anything: each named field here must still hold the source's
			// previous value, meaning this picture had what the source had before it was edited.
			// If town went from "Paris" to "Lyon" in the source, a picture with "Paris" gets
			// "Lyon", while one with "Nice" is left alone and the method returns false. An empty
			// name list returns true.
			update &= field.value().equals(sourceField.prevValue());
		}
		// only update if ok
		if (update) {
			for (String name: fieldNames) {
				ComboField field = iFieldsByName.get(name);
				String curValue = field.value();
				String newValue = sourceInfo.iFieldsByName.get(name).value();
				field.setPrevValue(curValue);
				field.setValue(newValue);
			}
		}
		return update;
	}
	
	/* Sets up the file info (if not known yet) and the thumbnail. */
	public void setup() throws Exception {

		BufferedImage image = null;
		ImageFileInfo fileInfo = getFileInfo();
		// -1 rows means the file info is still unknown. Only then is the image loaded, and it is
		// passed on to setupThumb so the file is not read twice.
		if (fileInfo.getNumRows() == -1) {
			image = ImageIOUtil.load(picPathname());
			if (image == null) {
				Exception xcp = new Exception("Unable to read image");
				throw xcp;
			}
			fileInfo.setNumRows((short) image.getHeight(null));
			fileInfo.setNumCols((short) image.getWidth(null));
			File file = new File(picPathname());
			// The size uses 1000-byte kilobytes, rounded: 1,234,567 bytes gives 1234.567 and then
			// 1235.
			float size = file.length() * 0.001F;
			fileInfo.setSizeKB((int)(size + 0.5));
		}
		setupThumb(image);
	}
	
	public boolean isHidden() {
		ComboField rating = iFieldsByName.get(RATINGFLDNAME);
		// True when the lowercase rating value contains "hidden" anywhere, for example "Hidden, 3
		// stars".
		String value = rating.value().toString().toLowerCase();
		boolean hidden = value.indexOf(HIDDEN) >= 0;
		return hidden;
	}
	
	public void clearComboFields() {
		for (ComboField field : iFieldsByName.values()) {
			field.clear();
		}
	}
	
	public void clear() {
		// Ids, date, notes and persons are not reset; the tags and file info become null.
		clearComboFields();
		iPicPathname = "";
		iTags = null;
		iFileInfo = null;
	}
	
	public void resetThumb() {
		iThumbnail = Thumbnail.DefaultThumbnail;
	}
	
	/** Returns resolution in mega pixels. */
	public float resMp() {
		// The multiplication is done in int before the float division: 4000 columns by 3000 rows
		// gives 12.0.
		float mp = (iFileInfo.getNumCols() * iFileInfo.getNumRows()) / 1000000f;
		return mp;
	}
	
	public void writeXML(final MLogging logger, boolean includePicPath) {
		// The indentation is fixed at one tab for the picture element and two for its children.
		// Combo fields appear in alphabetical name order, followed by notes, year, month, day,
		// uncertainty, persons and tags. Unset numbers and empty text produce no element.
		String indent = "\t";
		logger.writeln(indent + "<picture>", false);
		indent += "\t";
		if (includePicPath) {
			writeXMLText(logger, "imagepath", iPicPathname, indent);
		}
		Collection<ComboField> combo = iFieldsByName.values();
		Iterator<ComboField> iter = combo.iterator();
		while (iter.hasNext()) {
			ComboField field = iter.next();
			String xml = field.asXML();
			if (xml.length() > 0) {
				logger.writeln(indent + xml, false);
			}
		}
		writeXMLText(logger, "notes", iNotes, indent);
		writeXMLInt(logger, "year", iYear, indent);
		writeXMLInt(logger, "month", iMonth, indent);
		writeXMLInt(logger, "day", iDay, indent);
		writeXMLInt(logger, "uncer", iUncer, indent);
		Iterator<PersonGroup> persons = iPersons.iterator();
		while (persons.hasNext()) {
			PersonGroup pg = persons.next();
			String name = pg.getName();
			// Persons without a name are left out.
			if (name != null) {
				writeXMLText(logger, "person", name, indent);
			}
		}
		Iterator<PicTag> tags = iTags.iterator();
		while (tags.hasNext()) {
			PicTag tag = tags.next();
			writeXMLText(logger, "tag", tag.getText(), indent);
		}
		indent = "\t";
		logger.writeln(indent + "</picture>", false);
	}
	
	@Override
	public Collection<String> toXML(final String curIndent) {
		// curIndent is not used; the collected lines carry writeXML's own tabs, and the picture
		// path is always included.
		MLogger.List logger = new MLogger.List();
		writeXML(logger, true);
		return logger.lines();
	}
	
	public void setOrigPath(String path) {
		iOrigPath = path;
	}
	
	public String origPath() {
		// On first call with no original path recorded, the current pathname becomes the original
		// and stays so even if the pathname later changes.
		if (iOrigPath == null) {
			iOrigPath = iPicPathname;
		}
		return iOrigPath;
	}
	
	/** 
	* Converts to a string that can be used for debugging but is not optimized
	* and has no particular format. 
	*/
	public String toString() 
	{
		// Prints the three numbers, the path, the date, the combo field string, the notes and the
		// person names, for debugging.
		String	str = iObjNum + "," + iOrigObjNum + "," + iThumbObjNum + "," + iPicPathname + " has Date:" + iDateStr + ", ";
		str += comboFieldsStr();
		str += ", notes:" + notes();
		str += ", persons:";
		
		Iterator<PersonGroup> iter = iPersons.iterator();
		while (iter.hasNext()) {
			PersonGroup pg = iter.next();
			str += "," + pg.getName();
		}
		
		return str;
	}
	
	/** 
	* Called to add a field that is not standard (e.g. user defined). 
	* Do NOT call this for standard fields (they are already added by default).
	*/
	public void addField(ComboField field) {
		// A field with the same name as an existing one replaces it in the map.
		iFieldsByName.put(field.name(), field);
	}
	
	public void resetFieldNames() {
		Set<Map.Entry<String,ComboField>> mappings = iFieldsByName.entrySet();
		for (Map.Entry<String,ComboField> entry: mappings) {
			// Lookups here and in other pictures go by the map key, while asXML and the
			// cross-picture loops use name(). Resetting keeps the two the same.
			ComboField field = entry.getValue();
			field.setName(entry.getKey());
		}
	}
	
	/** Reads the stored thumbnail or, failing that, builds it from the image. */
	private void setupThumb(BufferedImage image) throws Exception {
		// Work happens only when there is no real thumbnail yet. The stored JPEG under the
		// thumbnail number is tried first. Otherwise the image is built from the picture, and a
		// failure falls back to the default thumbnail with a status message instead of an
		// exception.
		if (iThumbnail == null || iThumbnail == Thumbnail.DefaultThumbnail) {
			ThumbnailImage thumb = new ThumbnailImage();
			thumb.setImagePath(picPathname());
			BinnedDb.Path thumbPath = Database.singleton().infosDb().filePath(iThumbObjNum, ".jpg");
			boolean read = thumb.read(thumbPath.path());
			if (read) {
				iThumbnail = thumb;
			} else {
				try {
					if (image == null) {
						image = ImageIOUtil.load(picPathname());
					}
					buildThumb(thumb, image);
				} catch (Exception xcp) {
					iThumbnail = Thumbnail.DefaultThumbnail;
					MAppMsg msg = BpmMsgs.get("unable_build_thumb");
					StatusBox.singleton().showMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
				}
			}
		}
	}
	
	/** Builds the thumbnail from the image and writes it to the db. */
	private void buildThumb(ThumbnailImage thumb, BufferedImage image) throws Exception {
		ProgPreferences prefs = ProgPreferences.singleton();
		int size = prefs.thumbnailSize();
		// The thumbnail is written to the same store path that setupThumb reads, so the next setup
		// finds it without rebuilding.
		thumb.setup(image, size);
		iThumbnail = thumb;
		BinnedDb.Path thumbPath = Database.singleton().infosDb().filePath(iThumbObjNum, ".jpg");
		iThumbnail.write(thumbPath.path());
	}
	
	private static void writeXMLText(MLogging logger, String name, String value, String indent) {
		if (value != null) {
			MString str = new MString(value);
			// Whitespace is removed only for the emptiness test; the escaped original value is
			// what gets written.
			str.removeWhitespace();
			if (str.length() > 0) {
				String ele = indent + "<" + name + "> " + xmlText(value) + " </" + name + ">";
				logger.writeln(ele, false);
			}
		}
	}
	
	/** The text with the characters XML reserves written as entities. */
	private static String xmlText(String text) {
		// '&' is replaced first so the entities made for '<' and '>' are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	private static void writeXMLInt(MLogging logger, String name, int value, String indent) {
		String str = "";
		// NOINTVALUE turns into an empty string, which writeXMLText then skips.
		if (value != NOINTVALUE) {
			str = Integer.toString(value);
		}
		writeXMLText(logger, name, str, indent);
	}
/**
 * Create and return a new combo field list. 
 */
	private static TreeMap<String, ComboField> createComboFields() {
		// The TreeMap keeps the fields in alphabetical order of name. The second argument sets the
		// screen order, from subject at 1 to storage at 22.
		TreeMap<String, ComboField> fields = new TreeMap<String, ComboField>();
		fields.put(PLACEFLDNAME, new ComboField(PLACEFLDNAME, 2));
		fields.put(TOWNFLDNAME, new ComboField(TOWNFLDNAME, 4));
		fields.put(REGIONFLDNAME, new ComboField(REGIONFLDNAME, 5));
		fields.put(COUNTRYFLDNAME, new ComboField(COUNTRYFLDNAME, 6));
		fields.put(TOPICFLDNAME, new ComboField(TOPICFLDNAME, 7));
		fields.put(SOURCEFLDNAME, new ComboField(SOURCEFLDNAME, 8));
		fields.put(TAKENBYFLDNAME, new ComboField(TAKENBYFLDNAME, 9));
		fields.put(CAMERAFLDNAME, new ComboField(CAMERAFLDNAME, 10));
		fields.put(FILMTYPEFLDNAME, new ComboField(FILMTYPEFLDNAME, 11));
		fields.put(LENSFLDNAME, new ComboField(LENSFLDNAME, 13));
		fields.put(TECHNIQUEFLDNAME, new ComboField(TECHNIQUEFLDNAME, 14));
		fields.put(DEVELOPERFLDNAME, new ComboField(DEVELOPERFLDNAME, 15));
		fields.put(SCANNERFLDNAME, new ComboField(SCANNERFLDNAME, 16));
		fields.put(RATINGFLDNAME, new ComboField(RATINGFLDNAME, 18));
		fields.put(IDENTIFIERFLDNAME, new ComboField(IDENTIFIERFLDNAME, 19));
		fields.put(FILMROLLFLDNAME, new ComboField(FILMROLLFLDNAME, 20));
		fields.put(STATUSFLDNAME, new ComboField(STATUSFLDNAME, 21));
		fields.put(STORAGEFLDNAME, new ComboField(STORAGEFLDNAME, 22));
		fields.put(LOCATIONFLDNAME, new ComboField(LOCATIONFLDNAME, 3));
		fields.put(SUBJECTFLDNAME, new ComboField(SUBJECTFLDNAME, 1));
		fields.put(GROUPFLDNAME, new ComboField(GROUPFLDNAME, 17));
		fields.put(FILMFORMATFLDNAME, new ComboField(FILMFORMATFLDNAME, 12));
		return fields;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Rebuilds the transient date sort strings, which the comparators and compareTo need.
		in.defaultReadObject();
		setupDate();
	}
	
	/**
	* Sets up the list of combo fields ordered by their position, so the combo fields
	* can be accessed by position.
	*/
	private static void setupComboFields() {
		TreeMap<String, ComboField> fields = createComboFields();
		// The TreeSet sorts by ComboField.compareTo, which is by position, so FieldsByPos[i] holds
		// the field at position i + 1. This sets MOSTUSEDFIELDNUM to 6 and IDFIELDNUM to 18.
		TreeSet<ComboField> sortedFields = new TreeSet<ComboField>();
		for (ComboField field : fields.values()) {
			sortedFields.add(field);
		}
		FieldsByPos = sortedFields.toArray(new ComboField[0]);
		// set all my other constants
		MOSTUSEDFIELDNUM = comboFieldPos(TOPICFLDNAME);
		IDFIELDNUM = comboFieldPos(IDENTIFIERFLDNAME);
	}

// Constants
	public static final String CAMERAFLDNAME = "camera";
	public static final String COUNTRYFLDNAME = "country";
	public static final String FILMTYPEFLDNAME = "film type";
	public static final String PLACEFLDNAME = "place";
	public static final String RATINGFLDNAME = "rating";
	public static final String REGIONFLDNAME = "region";
	public static final String TOPICFLDNAME = "topic";
	public static final String TOWNFLDNAME = "town";
	public static final String TAKENBYFLDNAME = "taken by";
	public static final String SOURCEFLDNAME = "source";
	public static final String IDENTIFIERFLDNAME = "identifier";
	public static final String TECHNIQUEFLDNAME = "technique";
	public static final String LENSFLDNAME = "lens";
	public static final String DEVELOPERFLDNAME = "developer";
	public static final String SCANNERFLDNAME = "scanner";
	public static final String FILMROLLFLDNAME = "film roll";
	public static final String STORAGEFLDNAME = "storage";
	public static final String STATUSFLDNAME = "status";
	public static final String LOCATIONFLDNAME = "location";
	public static final String SUBJECTFLDNAME = "subject";
	public static final String GROUPFLDNAME = "group";
	public static final String FILMFORMATFLDNAME = "film format";
	/**
	 * The same 22 names as createComboFields, listed in a different order from their screen
	 * positions.
	 */
	public static final String[] COMBOBOXFLDS = {CAMERAFLDNAME
											   , COUNTRYFLDNAME
											   , FILMTYPEFLDNAME
											   , PLACEFLDNAME
											   , RATINGFLDNAME
											   , REGIONFLDNAME
											   , TOPICFLDNAME
											   , TOWNFLDNAME
											   , TAKENBYFLDNAME
											   , SOURCEFLDNAME
											   , IDENTIFIERFLDNAME
											   , TECHNIQUEFLDNAME
											   , LENSFLDNAME
											   , DEVELOPERFLDNAME
											   , SCANNERFLDNAME
											   , FILMROLLFLDNAME
											   , STORAGEFLDNAME
											   , STATUSFLDNAME
											   , LOCATIONFLDNAME
											   , SUBJECTFLDNAME
											   , GROUPFLDNAME
											   , FILMFORMATFLDNAME
											   };
	public static final String NOTESFLDNAME = "notes";
	public static final String LINKFLDNAME = "link";
	public static final String PERSONSFLDNAME = "persons";
	public static final String DATEFLDNAME = "date";
	public static final String STATUSNEW = "new";
	
	// Used to represent no value for integer.
	public static final int NOINTVALUE = -1;
	public static final String NODATE = "no date"; //date string when there is no date
	public static final String HIDDEN = "hidden";
	
	/**
	 * Not read by any code shown in this class.
	 */
	public static final int THUMBREBUILDTHRESHOLD = 5000;
	/**
	 * Set in setupComboFields to the field's 0-based index in FieldsByPos, not its screen
	 * position.
	 */
	public static int MOSTUSEDFIELDNUM = -1;  // position of the topic field
	public static int IDFIELDNUM = -1;  // identifier

	private TreeMap<String, ComboField> iFieldsByName;
	/**
	 * Null after deserialization until setupThumb runs.
	 */
	private transient ThumbnailImage iThumbnail;
	private Integer iObjNum = NOINTVALUE;
	
	private String iNotes = NOSTRVALUE;
	private String iLink = NOSTRVALUE;
	private int iYear = NOINTVALUE;
	private int iMonth = NOINTVALUE;
	private int iDay = NOINTVALUE;
	/**
	 * A value above 0 marks the date as uncertain and adds '?' to the date strings.
	 */
	private int iUncer = NOINTVALUE;
	private int iHour = NOINTVALUE;
	private LinkedList<PersonGroup> iPersons = new LinkedList<PersonGroup>();
	private LinkedList<PicTag> iTags = new LinkedList<PicTag>();
	private String iPicPathname = NOSTRVALUE;
	private ImageFileInfo iFileInfo = new ImageFileInfo();
	private ExifTags jExifTags = null; 
	private String iDateStr = NODATE;
	private Calendar iUpdateDate = null;
	private Integer iThumbObjNum = NOINTVALUE; //the number the thumbnail is placed under in the db, usually the same as 
									 		//iObjNum
	private Integer iOrigObjNum = NOINTVALUE; //the original number assigned to the image
	private String iOrigPath = null; //original path of the picture
	private boolean iUpdateExif = false; //whether the exif tag of the picture needs updating

	private static final String NOSTRVALUE = "";
	private static final String SEP = ", ";
	private static final int SORTSIZE = 100;
	private static final int DATESTRLEN = 8;
	private static final String NODATEPART = "00";
	//derived - recomputed by setupDate when read back
	private transient String iDateSortStr = null;
	private transient String iMonthSortStr = null;
	
	static final long serialVersionUID = -4790980857775648971L;

	/**
	 * Filled once by the static block with the standard fields in position order.
	 */
	private static ComboField[] FieldsByPos = null;

	// must come after the static fields above so they are not reset after setup
	static {
		setupComboFields();
	}
}
