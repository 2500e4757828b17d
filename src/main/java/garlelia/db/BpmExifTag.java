package garlelia.db;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import mlib.MLogging;
import mlib.MString;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

import utilt.Utility;

public class BpmExifTag {
	
	private PicInfo 	iInfo = null;
	private MString 	iTag  = new MString();
	
	private static final String SEP    = " ";
	public  static final String TEMPJPG = "temp.jpg";
	
	/**
	 * Constructor for creating tag.  After constructing then
	 * action must be write, 
	 * @param pInfo
	 */
	public BpmExifTag(PicInfo pInfo, boolean includePicPath) {
		iInfo = pInfo;
		
		// The id prefix sits outside <picture>; the reading constructor replaces it with the
		// current id.
		iTag.concat( Long.toString((iInfo.id().intValue())) +" ");

		iTag.concat("<picture> ");
		
		if(includePicPath) addText("imagepath", pInfo.picPathname());
			
		// example: <gallery> contest </gallery>
		PicInfo.ComboField[] flds = pInfo.comboFields();
		for(int i = 0; i < PicInfo.COMBOBOXFLDS.length; ++i) {
			String xml = flds[i].asXML();
			if(xml!=null) iTag.concat(xml+" ");
		}
		
		// example: <year> 1935 </year>
		addInt("year",iInfo.year());
		
		// example: <month> 2 </month>
		addInt("month",iInfo.month());
		
		// example: <day> 3 </day>
		addInt("day",iInfo.day());
		
		// example: <uncer> 4 </uncer>
		addInt("uncer", iInfo.uncer());
		
		// example: <notes> this is a description of something </notes>
		addText("notes", iInfo.notes());
		
		MString persons = new MString();
		for(PersonGroup pg : iInfo.persons()) { 
			String name = pg.getName();
			// Empty names are skipped. Every name, including the last, is followed by "," and SEP,
			// so the list ends with ", ".
			if(name.length() > 0 ) persons.concat( name+","+SEP);
		}
		/*
		 * any attribute that has a list such as persons, tags separates tokens with "," followed by SEP, such as "Joe, Mary, Tom"
		 */
		
		addText("persons", persons.toString());
		
		if(iInfo.tags().size()>0) {
			// The persons buffer is reused, so it must be cleared first or the tags element would
			// repeat the names.
			persons.clear();
			for(PicTag pic: iInfo.tags()) { 
				String name = pic.getText();
				persons.concat( name+","+SEP);
			}
			addText("tags", persons.toString());
		}
		
		iTag.concat("</picture>");
		
		// add to the picture's exif tags
		ExifTags.Pair pair = new ExifTags.Pair("Unknown tag (0x84e0)", iTag.toString());
		iInfo.exifTags().addTag(pair);
	}
	
	/**
	 * Constructor for reading existing tag
	 * @param pInfo
	 * @param pPair
	 */
	public BpmExifTag(PicInfo pInfo, ExifTags.Pair pPair)  {
		iInfo = pInfo;
		String tagStr = pPair.getValue();
		// Everything before the first '<' (the id prefix written by the other constructor) is
		// dropped, then the current picture's id is put back in front.
		int i = tagStr.indexOf("<");
		tagStr = tagStr.substring(i);
		tagStr = Long.toString(pInfo.id().intValue()) + " " + tagStr;
		iTag = new MString(tagStr);		
	}
	
	public MString getElement(String tagName) throws Exception {
		
		MString val = new MString();
		// The first match of "name>" is the opening tag, because the opening tag comes before the
		// closing one. The value runs up to the next '<' and is trimmed, so "<year> 1935 </year>"
		// gives "1935".
		int i = iTag.indexOf(tagName+">");
		if(i>=0) {
			i += tagName.length()+1;
			while(i < iTag.length()) {
			
				char c = iTag.charAt(i);
				if(c == '<')
					i = iTag.length();
				else
					val.concat(c);
				i++;
			}
			val.trimWhitespace();
			return val;
		}
		// Null means the element is not in the tag; an empty MString means it was present but
		// blank.
		return null;
	}
	
	/**
	 * Write this tag to pict
	 * @param pLogger - or null, if none.
	 * @return true if the tag was written
	 * @throws Exception
	 */
	public boolean write(MLogging pLogger) throws Exception {

		/**
		 * Create jpeg metadata.
		 */
		File srcJpegImageFile = new File(iInfo.picPathname());

		
		// don't write if empty, nor for the FSA-OWI topic
		boolean result = (iInfo.exifTags().count() > 0);
		boolean fsaowi = iInfo.comboField("topic").compareValue().equalsIgnoreCase("FSA-OWI");
		// Nothing is written when there are no exif tags or when the topic is FSA-OWI.
		result &= (! fsaowi);

		
		if(result) {
			result = false;
			
			JpegImageMetadata 		jpegMetadata = null;
			TiffImageMetadata		 exif = null;

			ImageMetadata metadata = Imaging.getMetadata(srcJpegImageFile);
			jpegMetadata = (JpegImageMetadata) metadata;
			if (null == jpegMetadata) {
				Utility.throwError("Unable to write exif: "+iInfo.picPathname(), null, pLogger);
				
			} else {
				exif = jpegMetadata.getExif();
				if (null != exif) {
					TiffOutputSet 			outputSet = null;
					
					outputSet = exif.getOutputSet();
					if (null == outputSet) {
						outputSet = new TiffOutputSet();
					}

					TiffOutputDirectory 	exifDirectory = outputSet.getRootDirectory();
					// The old field is removed before adding, so the directory keeps a single site
					// value.
					exifDirectory.removeField(ExifTagConstants.EXIF_TAG_SITE);
					exifDirectory.add(ExifTagConstants.EXIF_TAG_SITE, iTag.toString());

					// set and write
					ExifRewriter 			exifRewriter = null;
					FileOutputStream 		out = null;
					
					exifRewriter = new ExifRewriter();
					// The rewrite goes to temp.jpg in the working directory and is then copied
					// over the original.
					out = new FileOutputStream(TEMPJPG);
					exifRewriter.updateExifMetadataLossless(srcJpegImageFile, out, outputSet);
					out.close();
					
				// copy temp file back to original
					Utility.copyFile(TEMPJPG, iInfo.picPathname());
					
					// This is true only when the image already had exif; a JPEG without exif
					// returns false.
					result = true;
				}

			}
		}
		return result;
	}
	
	private void addText(String pName, String pTxt) {
		if(pTxt == null) return;
		MString str = new MString(pTxt);
		// Blankness is tested on a copy with whitespace removed, but the untouched pTxt is what
		// gets written.
		str.removeWhitespace();
		 // only add values that are not blank
		if(str.length()>0) {
			// pTxt is not XML-encoded
			String ele = "<"+pName+"> "+pTxt+" </"+pName+">"+" ";
			iTag.concat(ele);
		}		
	}
	private void addInt(String pName, int pInt) {
		String iv = "";
		// -1 marks an unset number; it becomes "", which addText then drops.
		if(pInt != -1) iv = Integer.toString(pInt);
		addText(pName, iv);
	}

	
}
