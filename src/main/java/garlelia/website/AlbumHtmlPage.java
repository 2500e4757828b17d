/*
 * Writes one page of a photo album website as an HTML file. The head holds CSS generated from the
 * site definition. The body lays the site's images out in rows, each a row of label cells over a
 * row of thumbnail cells, followed by optional page links, custom HTML fragments and a footer.
 * write runs writeHeader and then writeBody, and copies the background image next to the page
 * after the file is closed. In the thumbnail-with-info layout each thumbnail also gets its own
 * sub-page, built from a shared template that is read once. The sub-page names go into a static
 * list that is cleared when the page at start position 0 is written, so later pages add to it.
 */
package garlelia.website;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import mlib.MLogger;
import mlib.MLogging;
import mlib.MString;

import garlelia.db.Database;
import garlelia.db.PersonGroup;
import garlelia.db.PicInfo;
import garlelia.db.ProgInstallation;
import garlelia.db.Website;
import garlelia.db.WebsiteDef;

import utilt.Utility;

public class AlbumHtmlPage {

	/**
	 * Returns the live static list of sub-page file names gathered by writeImageRow, not a copy.
	 */
	public  static LinkedList<String> subPages () {return SubPages;}

	/**
	 * Parsed template cached for the life of the class; it is read on the first template() call.
	 */
	private static SubPageTemplate SubpageTemplate = null;

	/**
	 * Upper bound on the numbered person tokens a sub-page can fill, from $$person01 to
	 * $$person15.
	 */
	private static final int MAXPERSONS = 15;

	private Website iSite = null;
	private String iFileName = null;
	/**
	 * Custom fragment caches held per page object. An empty list means the file has not been read
	 * yet, so a file that reads as empty is read again on each use.
	 */
	private Collection<String> StartHtml = new LinkedList<String>();
	private Collection<String> EndHtml = new LinkedList<String>();
	private Collection<String> FirstPageHtml = new LinkedList<String>();
	private static LinkedList<String> SubPages = new LinkedList<String>();
	private static final char LINEBREAK = '\136';
	private static final String Indent = "\t";
	/**
	 * CSS column widths indexed by the column count, e.g. 4 columns gives "25%"; the count must
	 * lie between 0 and 10 or writeLabelRow throws.
	 */
	private static final String[] WIDTHS = new String[] {
		"100%", "100%", "50%", "33%", "25%", "20%", "17%", "14%", "12%", "11%", "10%"};

	/**
	 * Each caller gets a clone, so its token replacements never change the cached template that
	 * later sub-pages start from.
	 */
	public static SubPageTemplate template() throws Exception {
		if (SubpageTemplate == null) {
			ProgInstallation install = ProgInstallation.singleton();
			String path = install.dir() + "subpage-template.html";
			SubpageTemplate = SubPageTemplate.read(path);
		}
		return (SubPageTemplate)SubpageTemplate.clone();
	}

	/**
	 * Emits the panel's links, then a 1-based position line, e.g. curLink 2 of 5 prints "Page 3 of
	 * 5".
	 */
	private static void writeLinkPanel (MLogging out, LinkPanel panel) {
		out.writeln("<center>");
		Collection<String> links = panel.html();
		for (String link: links)
			out.writeln(link);
		out.writeln("<br>Page " + (panel.curLink() + 1) + " of " + panel.numLinks());
		out.writeln("</center>");
	}
	
	/**
	 * Starts from every combo field plus notes, link, persons and date, and strikes out those
	 * named in the site's comma-separated, lowercased photo field list. Whatever remains is
	 * removed from the template, e.g. a list "Date,Notes" keeps date and notes and drops the rest.
	 */
	private static void removeFields (WebsiteDef def, SubPageTemplate temp) throws Exception {
		LinkedList<String> fields = new LinkedList<String>();
		for (String name: PicInfo.COMBOBOXFLDS)
			fields.add(name);
		fields.add("notes");
		fields.add("link");
		fields.add("persons");
		fields.add("date");	
		String include = def.photoFields().toLowerCase();
		String[] websiteFields = Utility.parseDelimStr(include, ",");
		for (String name: websiteFields)
			fields.remove(name);
		temp.removeFields(fields);
	}

	/**
	 * Finds fontSize in the option table and returns the entry offset places away, or the same
	 * entry when that would fall off either end; a size not in the table yields null. E.g. a match
	 * at index 2 with offset 1 returns index 3, but a match at the last index returns itself.
	 */
	private static String neighborFontSize (String fontSize, int offset) {
		String size = null;
		for (int i = 0; size == null && i < WebStructFields.FONTSIZEOPTIONS.length; i++) {
			if (fontSize.equals(WebStructFields.FONTSIZEOPTIONS[i])) {
				int index = i + offset;
				if (index >= 0 && index < WebStructFields.FONTSIZEOPTIONS.length)
					size = WebStructFields.FONTSIZEOPTIONS[index];
				else
					size = WebStructFields.FONTSIZEOPTIONS[i];
			}
		}
		return size;
	}
	
	/**
	 * A spacer row spanning all columns, with a horizontal rule when row lines are on.
	 */
	private static void writeEmptyRow (MLogging out, String colSpan, boolean line) {
		out.writeln("<tr>");
		String row = "<td " + colSpan + " class=text>";
		if (line)
			row += "<hr class=hr>";
		out.writeln(row);
		out.writeln ("</td>" + "</tr>");
	}
	
	/**
	 * Footer text uses '^' as its line separator and empty pieces are skipped; the build time and
	 * an optional contact line follow it.
	 */
	private void writeFooter (MLogging out, String footer) {
		out.writeln("<center>");
		out.writeln("<p>");
		StringTokenizer st = new StringTokenizer(footer, "^");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			if (line.length() > 0)
				out.writeln(line + "<br>");
		}
		Date curDate = new Date();
		out.writeln("Last updated: " + curDate + "<br>");
		String contact = site().def().contact();
		if (contact.length() > 0)
			out.writeln("Contact: " + contact);
		out.writeln("</p>");
		out.writeln("</center>");
	}

	/**
	 * CSS functional notation, e.g. red 255, green 0, blue 16 gives "rgb(255,0,16)".
	 */
	private static String colorToHtml (Color color) {
		String result = "rgb(";
		result += Integer.toString(color.getRed());
		result += "," + Integer.toString(color.getGreen());
		result += "," + Integer.toString(color.getBlue()) + ")";
		return result;
	}
	
	public AlbumHtmlPage (Website site) {
		iSite = site;
	}

	public Website site () {
		return iSite;
	}
	
	public String fileName () {
		return iFileName;
	}
	
	/**
	 * The file name is stored first because buildSubPage, which runs during writeBody, uses it for
	 * each sub-page's link back to this page.
	 */
	public void write (int startImgPos, int endImgPos, String fileName, LinkPanel panel) throws Exception {
		iFileName = fileName;
		String filePath = iSite.path() + '/' + fileName;
		MLogger out = new MLogger.File(filePath, false);
		// Only the first page carries the generator comment.
		if (startImgPos == 0)
			out.writeln("<!-- built by the Photo Album program, www.photoalbum.example/album -->");
		out.writeln("<!DOCTYPE html>");
		out.writeln ("<html>");
		writeHeader(out);
		writeBody(out, startImgPos, endImgPos, panel);
		out.writeln("</html>");
        out.close();
        copyBackground();
	}

	public void writeHeader (MLogging out) {
		out.writeln ("<head>");
		// Header contents are indented one step deeper, and the previous prefix is restored before
		// the head closes.
		String prefix = out.prefix();
		out.setPrefix(prefix + Indent);

		WebsiteDef def = iSite.def();
		out.writeln("<meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\"/>");
		out.writeln("<meta name=\"robots\" content=\"follow, index, max-snippet:-1, max-video-preview:-1, max-image-preview:large\"/>");
		out.writeln("<title>" + def.title() + "</title>");

		// Only the "Serif" style maps to Times New Roman; every other style falls back to Arial.
		String fontStyle = "Arial";
		if (def.fontStyle().equals("Serif"))
			fontStyle = "Times New Roman";
		String textSize = def.textFontSize();
		String headerSize = def.headerFontSize();
		String subtitleSize = def.subtitleFontSize();
		writeStyles (out, fontStyle, textSize, headerSize, subtitleSize);
		
		out.setPrefix(prefix);
		out.writeln ("</head>");
	}
	
	public void writeBody (MLogging out, int startImgPos, int endImgPos, LinkPanel panel) throws Exception {
		// The sub-page list is cleared only on the first page, so pages must be written from
		// position 0 onward for the list to cover the whole album.
		if (startImgPos == 0)
			SubPages.clear();
		WebsiteDef def = site().def();
		if (def.backImg().equals("None"))
			out.writeln ("<body class=colors>");
		else
			out.writeln ("<body background=" + def.backImg() + " class=colors>");
		String colSpan = "colspan=" + Integer.toString(def.numCols());

		// A custom start fragment, when present and non-empty, takes the place of the generated
		// titles.
		boolean wroteCustom = writeCustom ("start.html", out);
		Color newPicColor = def.newWebPicColor();
		// Hex colour for new-status labels, e.g. red 255, green 0, blue 16 gives "#ff0010".
		String colorStr = String.format("#%02x%02x%02x", newPicColor.getRed(), newPicColor.getGreen(), newPicColor.getBlue());
		
		if (!wroteCustom)
			writeTitles (out);
		
		String prefix1 = out.prefix();
		out.setPrefix(prefix1 + Indent);
		out.writeln ("<table border=0 cellspacing=15 cellpadding=0 class=base>");

		out.writeln ("<tbody>");
		String prefix2 = out.prefix();
		out.setPrefix(prefix2 + Indent);
		Collection<WebImg> imageColl;
		imageColl = site().imagesByOrderRange(startImgPos, endImgPos);
		Iterator<WebImg> images = imageColl.iterator();
		// Each pass takes up to numCols images for one table row, so the last row may be shorter.
		while (images.hasNext()) {
			LinkedList<WebImg> rowImages = new LinkedList<WebImg>();
			LinkedList<String> rowLabels = new LinkedList<String>();
			for (int i = 0; i < def.numCols() && images.hasNext(); i++) {
				WebImg img = images.next();
				rowImages.add(img);
				String label = img.picInfo().webLabel(def.annot(), 64);
				// The plain label is stored on the image before any colour or link markup is
				// added.
				img.setLabel(label);
				MString status = img.picInfo().comboField("status").compareValue();
				if (status.equalsIgnoreCase("new"))
					label = "<font color=\"" + colorStr + "\"> " + label + "</font>";
				String imageName = img.filename();
				// Extension including the dot, e.g. "img01.jpg" gives ".jpg"; the file name must
				// contain a dot or substring throws.
				int index = imageName.indexOf('\56'); // '.'
				String ext = imageName.substring(index);
				String imageDir = site().def().imageDir();	
				if (imageDir.length() > 0)
					imageDir += "/";
				// Only the label-only layout leaves labels unlinked. In the info layout the link
				// target's extension becomes ".html", so the label opens the sub-page rather than
				// the photo.
				if (!def.type().equals("Thumbnail and label")) {
					label = "<a href=\"" + imageDir + imageName + "\">" + label + "</a>";
					if (def.type().equals("Thumbnail, label, photo, info"))
						label = label.replace(ext, ".html");
				}
				rowLabels.add(label);
			}
			// Each image row is preceded by a spacer, and one more spacer closes the table after
			// the last row.
			writeEmptyRow (out, colSpan, def.isRowLines());
			writeLabelRow (out, rowLabels);
			writeImageRow (out, rowImages);
		}
		writeEmptyRow (out, colSpan, def.isRowLines());
		out.setPrefix(prefix2);
		out.writeln ("</tbody>");
		out.writeln ("</table>");
		// Page links appear only when there is more than one page.
		if (panel != null && panel.numLinks() > 1)
			writeLinkPanel(out, panel);
		// Survey HTML comes from the survey subfolder and appears only on the first page of a
		// survey site.
		if (startImgPos == 0 && site().isSurvey()) {
			String dir = "survey" + File.separator;
			writeCustom(dir + "survey.html", out);
		}
		writeCustom ("end.html", out);
		if (startImgPos == 0)
			writeCustom ("firstend.html", out);
		out.writeln ("</body>");
		writeFooter (out, def.footer());
	}

	public void writeTitles (MLogging out) {
		WebsiteDef def = site().def();
		out.writeln ("<center>");
		if (def.title().length() > 0)
			out.writeln("<h1 class=h1>" + def.title() + "</h1>");
		if (def.subTitle().length() > 0)
			out.writeln("<h2 class=h2>" + def.subTitle() + "</h2>");
		out.writeln ("</center>");
	}

	private void copyBackground() throws Exception {
		
		// Copies the chosen background from the bgnds folder under the database's bpm path into
		// the site folder, where the page's relative reference points.
		if (!iSite.def().backImg().equals("None")) {
			String filename = iSite.def().backImg();
			StringBuilder fromBuf = new StringBuilder(Database.singleton().parms().bpmPath().path());
			fromBuf.append("bgnds").append('/').append(filename);
			String from = fromBuf.toString();

			StringBuilder toBuf = new StringBuilder(iSite.path());
			toBuf.append('/').append(filename);
			String to = toBuf.toString();
			
			Utility.copyFile(from, to);
		}
	}

	private void writeStyles (MLogging out, String fontStyle, String textSize, String headerSize, String subtitleSize) {
		WebsiteDef def = iSite.def();
		out.writeln("<style>");

		out.writeln("body.colors {color: " + colorToHtml(def.imgTextColor()) + 
			"; background-color: " + colorToHtml(def.imgBackColor()) + ";}");

		// Without a background image the headers get a solid background colour; with one they keep
		// only the text colour, so the image shows through.
		if (def.backImg().equals("None")) {
			out.writeln("h1 {font-family: " + fontStyle + "; font-style: plain; font-size: " + headerSize + 
					"; text-align: center; background-color: " + colorToHtml(def.headerBackColor()) + 
					"; color: " + colorToHtml(def.headerTextColor()) + "; margin: 0}");
			out.writeln("h2 {font-family: " + fontStyle + "; font-style: plain; font-size: " + subtitleSize + 
					"; text-align: center; background-color: " + colorToHtml(def.headerBackColor()) + 
					"; color: " + colorToHtml(def.headerTextColor()) + "; margin: 0}");
		}
		else {
			out.writeln("h1 {font-family: " + fontStyle + "; font-style: plain; font-size: " + headerSize + 
					"; text-align: center; color: " + colorToHtml(def.headerTextColor()) + "; margin: 0}");
			out.writeln("h2 {font-family: " + fontStyle + "; font-style: plain; font-size: " + subtitleSize + 
					"; text-align: center; color: " + colorToHtml(def.headerTextColor()) + "; margin: 0}");
		}

		out.writeln("td.text {font-family: " + fontStyle + "; font-style: plain; font-size: " + 
			textSize + "; text-align: center; color: " + colorToHtml(def.imgTextColor()) + ";}");
		
		out.writeln("table.base {width: 100%; text-align: left; margin-left: auto; margin-right: auto;}");
		out.writeln("img {border: " + Integer.toString(def.imgBorderWidth()) + 
			"px" + " solid " + colorToHtml(def.imgBorderColor()) + ";}");
		out.writeln("hr {width: 100%; height: 2px;}");
		out.writeln("</style>");
	}

	private void writeLabelRow (MLogging out, LinkedList<String> labels) {
		WebsiteDef def = site().def();
		out.writeln("<tr>");

		String width = WIDTHS[def.numCols()];
		for (Iterator<String> iter = labels.iterator(); iter.hasNext(); ) {
			out.writeln("<td width=" + width + "; class=text>");
			String label = iter.next();
			out.writeln (label);
			out.writeln("</td>");
		}
		out.writeln ("</tr>");
	}

	/**
	 * Looks for the fragment in the site folder first, then in the web database folder. Returns
	 * true only when the file exists and has at least one line; blank lines are not written.
	 */
	private boolean writeCustom (String filename, MLogging out) throws Exception {	
		
		boolean wrote = false;
		String path = site().path() + '/' + filename;
		File custom = new File(path);
		boolean exists = custom.exists();
		if (!exists) {
			path = Database.singleton().webDb().path() + '/' + filename;
			custom = new File(path);
			exists = custom.exists();
		}

		if (exists) {
			Collection<String> html = null; 
			// The start, end and firstend fragments are read once per page object and reused; any
			// other name is read on every call.
			if (filename.equals("start.html")) {
				if (StartHtml.size() == 0)
					StartHtml = Utility.readTextFile(path);
				html = StartHtml;
			}
			else if (filename.equals("end.html")) {
				if (EndHtml.size() == 0)
					EndHtml = Utility.readTextFile(path);
				html = EndHtml;
			}
			else if (filename.equals("firstend.html")) {
				if (FirstPageHtml.size() == 0)
					FirstPageHtml = Utility.readTextFile(path);
				html = FirstPageHtml;
			}
			else
				html = Utility.readTextFile(path);
			if (html != null && html.size() > 0) {
				out.writeln("<!--start custom html-->");
				for (Iterator<String> iter = html.iterator(); iter.hasNext(); ) {
					String line = iter.next();;
					if (line.length() > 0)
						out.writeln(line);
				}
				out.writeln("<!--end custom html-->");
				wrote = true;
			}
		}

		return wrote;
	}

	private void writeImageRow (MLogging out, LinkedList<WebImg> images) throws Exception {
		WebsiteDef def = site().def();
		out.writeln("<tr>");

		for (Iterator<WebImg> iter = images.iterator(); iter.hasNext(); ) {
			out.writeln("<td style=\"vertical-align: " + def.imgAlign() + ";\" class=text>");
			WebImg img = iter.next();
			String imageName = img.filename();
			String imageDir = site().def().imageDir();
			if (imageDir.length() > 0)
				imageDir += "/";
			// The anchor depends on the layout. Label-only gives a tooltip naming the film type
			// and no link, the photo layout links to the full image, and the info layout builds a
			// sub-page and links to it.
			String tag = "<a";
			if (def.type().equals("Thumbnail and label")) {
				PicInfo info = img.picInfo();
				MString film = info.comboField("film type").webLabelValue();
				if (film.length() > 0)
					tag += " title=\"" + film.toString() + " film\"" + " ";
			}
			else if (def.type().equals("Thumbnail, label, photo")) {
				tag += " title=\"click to enlarge\" ";
				tag += " href=\"" + imageDir + imageName + "\"";
 			} 
			else if (def.type().equals("Thumbnail, label, photo, info")) {
				
				tag += " title=\"click to enlarge\" ";
				String subPage = buildSubPage(def, img);
				// Every sub-page written is recorded in the shared list read through subPages().
				SubPages.add(subPage);
				tag += " href=\"" + imageDir + subPage + "\"";
			}
			tag += ">";
			tag += "<img class=\"img\" alt=\"" + imageName + "\" src=\"" + 
				imageDir + img.thumbFilename() + "\"></a>";
			out.writeln (tag);
			out.writeln("</td>");
		}
		out.writeln ("</tr>");
	}

	/**
	 * Prefix for page-level template tokens; photo field tokens use "$$" instead.
	 */
	public static final String PAGEFIELDPREFIX = "##";
	
	/**
	 * Fills a fresh template copy for one image and writes it into the image folder, named with
	 * the picture id plus ".html", then returns that name. Tokens whose value is empty are left in
	 * place for removeEmptyFields to strip.
	 */
	private String buildSubPage (WebsiteDef def, WebImg img) throws Exception {
		
		boolean useBack = !def.backImg().equals("None");

		SubPageTemplate temp = template();
		// with an image folder the sub-page sits one folder below the album pages and background
		String up = def.imageDir().length() > 0 ? "../" : "";
		if (useBack)
			temp.replace(PAGEFIELDPREFIX + "background", "background=" + up + def.backImg());
		else
			temp.replace(PAGEFIELDPREFIX + "background", "");
		removeFields(def, temp);

		String fontFamily = "Arial";
		if (def.fontStyle().equals("Serif"))
			fontFamily = "Times New Roman";
		String page = "<a href=" + up + fileName() + ">Page</a>";
		temp.replace(PAGEFIELDPREFIX + "page", page);
		temp.replace(PAGEFIELDPREFIX + "fontfamily", fontFamily);
		temp.replace(PAGEFIELDPREFIX + "textfontsize", def.textFontSize());
		// The sub-page header uses the font size option one step after the text size.
		String fontSize = neighborFontSize(def.textFontSize(), 1);
		temp.replace(PAGEFIELDPREFIX + "headerfontsize", fontSize);
		String name = img.picInfo().id() + ".jpg";
		temp.replace(PAGEFIELDPREFIX + "file", name);
		PicInfo info = img.picInfo();
		// Portrait images get a narrower width value than landscape ones.
		if (img.isPortrait())
			temp.replace(PAGEFIELDPREFIX + "width", "45");
		else
			temp.replace(PAGEFIELDPREFIX + "width", "73");
		temp.replace(PAGEFIELDPREFIX + "title", def.title());

		MString work;
		int index;

		PicInfo.ComboField[] fields = info.comboFields();
		int pos = PicInfo.comboFieldPos("town");
		// The description is always "town,region", even when either part is empty.
		MString town = fields[pos].compareValue();
		pos = PicInfo.comboFieldPos("region");
		MString region = fields[pos].compareValue();
		String desc = town + "," + region;
		temp.replace(PAGEFIELDPREFIX + "desc", desc);
		// Fields are matched by position against COMBOBOXFLDS; each non-empty display value fills
		// the token "$$" plus the field's name.
		for (int i = 0; i < PicInfo.COMBOBOXFLDS.length; i++) {
			MString value = fields[i].webDisplayValue();
			if (value.length() > 0) {
				String fieldTemplate = "$$" + fields[i].name();
				temp.replace(fieldTemplate, value.toString());
			}
		}

		work = new MString(info.notes()).trimWhitespace();
		// A '#' marks where the published note ends; at position 0 nothing is published.
		index = work.indexOf('#');
		if (index == 0)
			work.clear();
		else if (index >= 1)
			work = work.substring(0, index-1);
		if (work.length() > 0)
			temp.replace("$$notes", work.toString());

		work = new MString(info.link()).trimWhitespace();
		index = work.indexOf('#');
		if (index == 0)
			work.clear();
		else if (index >= 1)
			work = work.substring(0, index-1);
		MString link = new MString("<a href=\"" + work + "\"> More information </a>");
		if (work.length() > 0)
			temp.replace("$$link", link.toString());

		work = new MString(info.dateStr()).trimWhitespace();;
		if (work.length() > 0)
			temp.replace("$$date", work.toString());

		// Names are numbered as they are filled, zero-padded to two digits. Names that are blank
		// or start with '#' use no number, so the third published name fills $$person03 whatever
		// came between; filling stops after MAXPERSONS.
		Iterator<PersonGroup> persons = info.persons().iterator();
		for (int count = 1; persons.hasNext() && count <= MAXPERSONS; ) {
			PersonGroup person = persons.next();
			if (person.getName().length() > 0) {
				String num = Integer.toString(count);
				if (num.length() == 1)
					num = "0" + num;
				String token = "$$person" + num;
				if (person.getName().charAt(0) != '#') {
					work = new MString(person.getName()).trimWhitespace();
					if (work.length() > 0) {
						temp.replace(token, work.toString());
						count++;
					}
				}
			}
		}
		
		temp.removeEmptyFields();

		// Turns a name such as "42.jpg" into "42.html".
		index = name.lastIndexOf('.');
		name = name.substring(0, index) + ".html";
		String path = site().imagePath() + '/' + name;
		temp.write(path);
		return name;
	}

}
