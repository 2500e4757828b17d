/*
 * Keeps one album's generated website: its definition, build and upload dates, and a WebImg for
 * each picture. build queries the database for the album's pictures and builds or reuses web
 * images into an ordering map chosen by the definition. It then writes album pages in batches of
 * columns×rows, links sub pages with Previous/Next, and serializes viewer data to images.dat.
 * upload sends images, thumbnails, prefixed custom files, html pages, the viewer file, an optional
 * survey folder and the home and index pages to an FTP server, reporting progress through
 * PcUpdater on the event queue. iOrderedImgs is transient and only buildImgs assigns it, so
 * imagesByOrderRange and writeBpvFile need a build in the same session.
 */
package garlelia.db;

import bpv.AlbumGroup;

import files.FtpServer;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import mlib.MAppMsg;
import mlib.MLogging;
import mlib.MString;

import garlelia.gui.BpmMsgs;
import garlelia.website.AlbumHtmlPage;
import garlelia.website.LinkPanel;
import garlelia.website.WebDefDialog;
import garlelia.website.WebImg;
import garlelia.website.WebMgr;

import swing.StatusBox;

import utilt.ImageIOUtil;
import utilt.Utility;

/**
 * A Website is a collection of html pages and
 * various images
 */
public class Website implements Cloneable, Serializable
	{
	/** Input params */
	private WebsiteDef		iDef = new WebsiteDef();

	/** State info */
	private Date		iLastBuild = null;
	private Date		iLastUpload = null;
	private String			iLastCopyright = "";

	/** Album group */
	private AlbumGroup		iAlbumGroup = null;

	/** Collection of WebImg objects representing this website */
	private TreeMap<PicInfo,WebImg>  iImgs = new TreeMap<PicInfo,WebImg>(new PicInfo.ImageComparator());
	
	/** For temporary ordering the images */
	private transient TreeMap<PicInfo,WebImg> 	iOrderedImgs = null;

	/** Build date before the last build */
	private transient Date iPrevBuild = null;

	public static final String HTML = ".html";

	// first album page
	public static final String HOMEPAGE = "bpm.html";

	/**
	 * Character limit passed to webLabel when writeBpvFile makes the viewer labels.
	 */
	public static final int MAXNOTESLABELCHARS = 64;
	public static final String DELIM = "/";
	public static final String DEFAULTPAGE = "index.html";
	public static final String STARTHTML = "start.html";
	public static final String ENDHTML = "end.html";
	public static final String FIRSTENDHTML = "firstend.html";
	public static final String SURVEYDIR = "survey";
	public static final String SURVEYHTML = "survey.html";

	/**
	 * uploadCustomImgs uploads image-folder files whose lowercased name starts with this prefix.
	 */
	public static final String UPLOADFILEPREFIX = "bpm-";

	/** Special characters marking links in html text */
	public static final char SPECIALCHAR1 = '#';
	public static final char SPECIALCHAR2 = '^';
	// share of the progress used by the image upload
	private static final float IMGUPLOADPERCENT = 75;

	/**
	 * Read from the program installation folder by setupHomeLinks; each line has $title$ replaced
	 * to produce index.html.
	 */
	private static final String DEFAULTPAGE_TEMPLATE = "index-template.html";
	private static final String MSGPREFIX = "Web: ";
	static final long serialVersionUID = -3700958939276593396L;

	/**
	 * Accepts names ending in ".html"; the test is case-sensitive.
	 */
	private class HtmlFilter implements FilenameFilter
		{
		public boolean accept(File dir2, String name)
			{
			boolean accept = name.endsWith(HTML);
			return accept;
			}
		}
		
	/**
	 * Accepts html files whose name before the first dot parses as an int, e.g. "123.html" but not
	 * "page2.html".
	 */
	private class PicHtmlFilter extends HtmlFilter
		{
		public boolean accept(File dir, String name)
			{
			boolean accept = super.accept(dir, name);
			if(accept)
				{
				accept = false;
				int ii = name.indexOf('.');
				if(ii >= 0)
					name = name.substring(0, ii);
				try
					{
					// Parsed only as a test; a NumberFormatException leaves accept false.
					Integer.parseInt(name);
					accept = true;
					}
				catch(Exception ex) {}
				}
			return accept;
			}
		}

	/** Filename: pageX.html */
	private class PageHtmlFilter extends HtmlFilter
		{
		/**
		 * Accepts "page*.html", e.g. "page3.html"; HOMEPAGE ("bpm.html") does not match, so
		 * removePageHtml leaves it.
		 */
		public boolean accept(File dir, String name)
			{
			boolean accept = super.accept(dir, name);
			if(accept)
				{
				accept = false;
				if(name.startsWith("page"))
					accept = true;
				}
			return accept;
			}
		}

	// passes a progress percent to the website dialog
	private class PcUpdater extends Thread
		{
		private int		iPercent = 0;

		public PcUpdater(int percent)
			{
			iPercent = percent;
			}
		
		/**
		 * Passed to EventQueue.invokeAndWait, so the dialog is updated on the event dispatch
		 * thread; the shown code never starts it as a thread.
		 */
		public void run()
			{
			WebDefDialog.putPercent(iPercent);
			}
		}

	public Website(WebsiteDef def)
		{
		iDef = def;
		}

	/**
	 * Builds a default definition from the album name; build state and images start empty.
	 */
	public Website(String albumName) throws Exception
		{
		iDef.init(albumName);
		}

	/**
	 * Definition and dates are cloned; CloneNotSupportedException cannot occur because the class
	 * implements Cloneable.
	 */
	public Object clone()
		{
		Website clone = null;

		try
			{
			clone = (Website)super.clone();
			clone.iDef = (WebsiteDef)iDef.clone();
			// TreeMap.clone is shallow, so the clone shares PicInfo keys and WebImg values with
			// this website.
			TreeMap<PicInfo,WebImg>  imgs = (TreeMap<PicInfo,WebImg>)iImgs.clone();
			clone.iImgs = imgs;

			if(clone.iLastBuild != null)
				clone.iLastBuild = (Date)iLastBuild.clone();
			if(clone.iLastUpload != null)
				clone.iLastUpload = (Date)iLastUpload.clone();
			}
		catch(CloneNotSupportedException xcp) {}

		return clone;
		}

	public WebsiteDef def()
		{
		return iDef;
		}

	public AlbumGroup albumGroup()
		{
		return iAlbumGroup;
		}

	/**
	 * Web database folder plus album number with backslashes turned into slashes, e.g. "C:\web"
	 * and album 7 give "C:/web/7".
	 */
	public String path()
		{
		String path = Database.singleton().webDb().path();
		path = path + '/' + Integer.toString(iDef.albumNum());
		path = path.replace('\\', '/');
		return path;
		}

	/**
	 * Same as path() when imageDir is empty; otherwise "/" plus the folder name is appended.
	 */
	public String imagePath()
		{
		String ipath = path();
		String imageDirName = iDef.imageDir();
		if(imageDirName.length() > 0)
			imageDirName = '/' + imageDirName;
		ipath += imageDirName;
		return ipath;
		}

	public Date lastBuild()
		{
		return iLastBuild;
		}

	public Date prevBuild()
		{
		return iPrevBuild;
		}

	/**
	 * The old value moves to transient iPrevBuild, so prevBuild is not kept across serialization.
	 */
	public void setLastBuild(Date date)
		{
		iPrevBuild = iLastBuild;
		iLastBuild = date;
		}
	
	public Date lastUpload()
		{
		return iLastUpload;
		}

	public void setLastUpload(Date date)
		{
		iLastUpload = date;
		}

	public int numImgs()
		{
		return iImgs.size();
		}
	
	public Collection<WebImg> webImgs()
		{
		return iImgs.values();
		}

	/**
	 * Leaves iOrderedImgs and iLastCopyright unchanged.
	 */
	public void clear()
		{
		iLastBuild = null;
		iLastUpload = null;
		iPrevBuild = null;
		iImgs.clear();
		}

	/**
	 * A website counts as a survey when a "survey" subfolder exists in its local folder.
	 */
	public boolean isSurvey()
		{
		File file = new File(path() + File.separator + SURVEYDIR);
		return file.exists();
		}

	/**
	 * Copies the ordered images into an array for index access; endPos is clamped to the last
	 * index and startPos is not. For example, with 25 images the range 24..35 returns only image
	 * 24.
	 */
	public Collection<WebImg> imagesByOrderRange(int startPos, int endPos)
		{
		// need this in order to access at desired indices
		WebImg[] images = new WebImg[iOrderedImgs.size()];
		Collection<WebImg> imgs = iOrderedImgs.values();
		int ii = 0;
		for(WebImg img : imgs)
			images[ii++] = img;

		LinkedList<WebImg> selected = new LinkedList<WebImg>();
		if(endPos >= images.length)
			endPos = images.length - 1;
		for(int jj = startPos; jj <= endPos; jj ++)
			{
			selected.add(images[jj]);
			}
		
		return selected;
		}

	/** Returns null if no image */
	public String firstImageFilename()
		{
		String name = null;
		Iterator<WebImg> webImgs = iImgs.values().iterator();
		if(webImgs.hasNext())
			{
			WebImg wi = webImgs.next();
			name = wi.filename();
			}
		return name;
		}

	/**
	 * Generate the web pages and all images on them. No upload
	 */
	public void build(Date curDate, MLogging writer) throws Exception
		{
		boolean completed = false;

		// This page type needs at least one photo field, so an empty field list is reported as an
		// error before any files are touched.
		if(def().type().equals("Thumbnail, label, photo, info"))
			{
			String include = def().photoFields();
			if(include.length() == 0)
				{
				MAppMsg msg = BpmMsgs.get("website_nofields");
				Utility.throwError(msg.format());
				}
			}

		// remove previous pages
		removePageHtml();

		// build images
		MAppMsg msg = BpmMsgs.get("building_website");
		StatusBox.singleton().queueShowMsg(msg.format(def().albumName()), msg.isError());
		EventQueue.invokeAndWait(new PcUpdater(0));
		// false when the album has fewer pictures than columns; the build then ends without
		// recording a build date.
		completed = buildImgs(writer);
		if(!completed)
			return;

		// number of pages
		int imgsPerPage = iDef.numCols() * iDef.numRows();
		int numLoops = iImgs.size() / imgsPerPage;
		if((iImgs.size() % imgsPerPage) > 0)
			numLoops++;
		LinkPanel panel = new LinkPanel(numLoops);
		int startPos = 0;
		int endPos = startPos + imgsPerPage - 1;
		for(int ii = 0; ii < numLoops; ii++)
			{
			panel.setCurLink(ii);
			AlbumHtmlPage page = new AlbumHtmlPage(this);
			// The first batch is always written as HOMEPAGE; later pages take the name LinkPanel
			// gives their index.
			if(startPos == 0)
				// first page
				page.write(startPos, endPos, HOMEPAGE, panel);
			else
				page.write(startPos, endPos, panel.linkPageName(ii), panel);
			startPos += imgsPerPage;
			endPos += imgsPerPage;
			}
		
		// setup prev-next links
		setupPrevNextLinks();

		// remove photo pages
		if(def().type().equals("Thumbnail and label"))
			{
			// The thumbnail-only layout has no per-photo pages, so numeric html files left in the
			// image folder are deleted.
			removePicHtml();
			}

		writeBpvFile();

		EventQueue.invokeAndWait(new PcUpdater(100));

		// success
		if(completed)
			{
			// completed is always true here, because a failed buildImgs returned earlier.
			setLastBuild(curDate);
			msg = BpmMsgs.get("built_website");
			StatusBox.singleton().queueShowMsg(msg.format(def().albumName()), msg.isError());

			iLastCopyright = def().copyright();

			// put the home page path on the clipboard
			String homePath = path() + '/' + HOMEPAGE;
			// The local home page path is put on the system clipboard.
			StringSelection selection = new StringSelection(homePath);
			Toolkit tkit = Toolkit.getDefaultToolkit();
			tkit.getSystemClipboard().setContents(selection, null);
			}
		}

	/**
	 * hostDir is joined directly to file names, so it is expected to end with "/". Images, custom
	 * files and html each run only if the step before completed. The viewer file, survey, home
	 * pages and upload date are handled either way, and the finally block disconnects even after
	 * an exception.
	 */
	public void upload(FtpServer server, String hostDir, Date curDate) 
			throws Exception
		{
		MAppMsg msg = BpmMsgs.get("uploading_website");
		String text = msg.format(iDef.albumName());
		StatusBox.singleton().queueShowMsg(text, msg.isError());

		try
			{
			EventQueue.invokeAndWait(new PcUpdater(0));
			
			boolean completed;
			completed = uploadImgs(server, hostDir, curDate);

			if(completed)
				completed = uploadCustomImgs(server, hostDir);

			if(completed)
				completed &= uploadHtml(server, hostDir);

			uploadViewerFile(server, hostDir);
			
			if(isSurvey())
				{
				// The remote survey folder is created first, then the whole local survey folder is
				// uploaded into it.
				String dir = hostDir + SURVEYDIR;
				server.mkdir(dir);
				dir = path() + '/' + SURVEYDIR;
				server.uploadFolder(hostDir + SURVEYDIR, dir);
				}

			// upload home and index pages
			setupHomeLinks(server, hostDir);

			EventQueue.invokeAndWait(new PcUpdater(100));

			// Set even when an earlier stage stopped early; the WebImg upload dates are saved with
			// this website.
			iLastUpload = curDate;
			Database.singleton().webDb().put(this);

			msg = BpmMsgs.get("uploaded_website");
			text = msg.format(def().albumName());
			StatusBox.singleton().queueShowMsg(text, msg.isError());
			}
		finally
			{
			server.disconnect();
			}
		}
	
	/**
	 * bpm.html is always uploaded. index.html is written and uploaded only when the template
	 * exists in the installation folder. The background image is uploaded only in that case and
	 * when backImg is not "None".
	 */
	private void setupHomeLinks(FtpServer server, String hostDir) 
			throws Exception
		{
		// upload home page for the album
		String localPath = path() + '/' + HOMEPAGE;
		server.uploadFile(hostDir + HOMEPAGE, localPath);

		ProgInstallation pins = ProgInstallation.singleton();
		localPath = pins.dir() + '/' + DEFAULTPAGE_TEMPLATE;
		File file = new File(localPath);
		if(file.exists())
			{
			FileInputStream in = new FileInputStream(localPath);
			LinkedList<String> lines = Utility.readTextFileFromStream(in);
			String indexPath = path() + '/' + DEFAULTPAGE;
			PrintWriter out = new PrintWriter(indexPath);
			for(String line : lines)
				{
				MString work = new MString(line);
				work.replace("$title$", def().title());
				out.println(work.toString());
				}
			in.close();
			out.close();
			
			server.uploadFile(hostDir + DEFAULTPAGE, indexPath);
			
			// have to upload backgrounds 
			if(!def().backImg().equals("None"))
				{
				String filename = def().backImg();
				localPath = path() + '/' + filename;
				server.uploadFile(hostDir + filename, localPath);
				}
			}
		}

	/**
	 * Rewrites each sub page in the image folder, replacing "##previous" and "##next" with links
	 * to its neighbours. For pages a, b, c: a gets only Next→b, b gets both, and c gets only
	 * Previous→b.
	 */
	private void setupPrevNextLinks() throws Exception
		{
		// sub page names
		LinkedList<String> subPages = AlbumHtmlPage.subPages();
		String pages[] = new String[subPages.size()];
		int ii = 0;
		for(String page : subPages)
			pages[ii++] = page;
		ii = 0;

		for(String page : pages)
			{
			String path = imagePath() + File.separator + page;
			MString text = Utility.readFileAsText(path);
			// A single page takes this branch, so both placeholders become empty.
			if(ii == 0)
				{
				text.replace("##previous", "");
				String next = pages.length > 1 ? "<a href=" + pages[ii + 1] + ">Next</a>" : "";
				text.replace("##next", next);
				}
			else if(ii == pages.length - 1)
				{
				String previous = "<a href=" + pages[ii - 1] + ">Previous</a>";
				text.replace("##previous", previous);
				text.replace("##next", "");
				}
			else
				{
				String previous = "<a href=" + pages[ii - 1] + ">Previous</a>";
				text.replace("##previous", previous);
				String next = "<a href=" + pages[ii + 1] + ">Next</a>";
				text.replace("##next", next);
				}

			// The edited text is written back over the same file as bytes.
			LinkedList<byte[]> bytes = new LinkedList<byte[]>();
			bytes.add(text.bytes());
			Utility.writeBinaryFile(path, bytes);

			ii++;
			}
		}

	/**
	 * Deletes page*.html in the site folder so pages from an earlier, larger build do not linger.
	 */
	private void removePageHtml()
		{
		File dir = new File(path());
		File[] pageFiles = dir.listFiles(new PageHtmlFilter());
		for(File file : pageFiles)
			file.delete();
		}
		
	private void removePicHtml()
		{
		File dir = new File(imagePath());
		File[] htmlFiles = dir.listFiles(new PicHtmlFilter());
		for(File file : htmlFiles)
			file.delete();
		}
		
	private boolean buildImgs(MLogging writer) throws Exception
		{
		boolean completed = false;
		Database db = Database.singleton();
		Query query = db.query(def().albumName(), true);
		try
			{
			Collection<PicInfo> pics = db.selectPicInfos(query);
			if(pics.size() >= def().numCols())
				{
				String order = def().imageOrder();
				// Any order value other than the four named ones falls back to NumPixComparator.
				if(order.equals("By date"))
					iOrderedImgs = new TreeMap<PicInfo,WebImg>(new PicInfo.DateComparator());
				else if(order.equals("By region"))
					iOrderedImgs = new TreeMap<PicInfo,WebImg>(new PicInfo.RegionComparator());
				else if(order.equals("By id"))
					iOrderedImgs = new TreeMap<PicInfo,WebImg>(new PicInfo.IdComparator());
				else if(order.equals("By group"))
					iOrderedImgs = new TreeMap<PicInfo,WebImg>(new PicInfo.GroupComparator());
				else
					iOrderedImgs = new TreeMap<PicInfo,WebImg>(new PicInfo.NumPixComparator());
	
				// The +1 keeps this phase below 90: with 9 pictures the last step gives 90*9/10 =
				// 81.
				double total = pics.size() + 1;
				double count = 0;
				Iterator<PicInfo> iter = pics.iterator();
				boolean forceBuild = (iLastCopyright != null) && 
					(!iLastCopyright.equals(def().copyright()));
				// Cancelling stops the loop early; completed is still set, and iImgs then holds
				// only the pictures already processed.
				while(iter.hasNext() && WebMgr.buildActive())
					{
					PicInfo info = iter.next();
					WebImg webImg = iImgs.get(info);
		
					if(webImg == null)
						webImg = buildImg(info, writer);
					else
						{
						if(forceBuild || webImg.needsBuild(this, info))
							webImg = buildImg(info, writer);
						else
							{
							// rebuild if the image file is missing
							String imagePath = imagePath() + '/' + info.id() + ".jpg";
							File file = new File(imagePath);
							if(! file.exists())
								webImg = buildImg(info, writer);
							}
						}

					if(webImg != null)
						{
						webImg.setPicInfo(info);
						iOrderedImgs.put(info, webImg);
						}

					count++;
					// build up to 90
					int done = (int)((90. * count)/total);
					EventQueue.invokeAndWait(new PcUpdater(done));
					}
	
				// put ordered images back into iImgs
				iImgs.clear();
				Collection<WebImg> webImgs = iOrderedImgs.values();
				for(WebImg img : webImgs)
					iImgs.put(img.picInfo(), img);

				completed = true;
				}
			else
				{
				MAppMsg msg = BpmMsgs.get("too_many_columns");
				StatusBox.singleton().showMsg(msg.format(), true);
				}
			}
		finally
			{
			// save the website state
			Database.singleton().webDb().put(this);
			}

		return completed;
		}

	/**
	 * Returns null when the loader returns null or throws; errors go to the status box and the
	 * log, and nothing is thrown.
	 */
	private WebImg buildImg(PicInfo info, MLogging writer)
		{
		WebImg webImg = null;
		String pathname = info.picPathname();

		try
			{
			BufferedImage image = ImageIOUtil.load(pathname);
			if(image == null)
				{
				String msg = BpmMsgs.get("unable_read_file").format(info.fileName());
				StatusBox.singleton().queueShowMsg(msg, true);
				}
			else
				{
				webImg = new WebImg(pathname, image, info, this);
				image = null;
				writer.writeln(MSGPREFIX + "built image " + pathname, false);
				}
			}
		catch(Exception xcp)
			{
			webImg = null;
			String msg = BpmMsgs.get("unable_build_image").format(Utility.xcpMsg(xcp));
			writer.writeln(MSGPREFIX + msg, true);
			msg = BpmMsgs.get("unable_build_image").format(pathname);
			StatusBox.singleton().queueShowMsg(msg, true);
			}

		return webImg;
		}

	/**
	 * Serializes a LinkedList of cloned WebImgs in display order to images.dat. Each clone's label
	 * is set from webLabel with the annotation setting and the 64-character limit, so the label
	 * change is made on the clones, not on the images held in iImgs.
	 */
	private void writeBpvFile() throws Exception
		{
		String localPath = path() + '/' + "images.dat";
		File file = new File(localPath);
		ObjectOutputStream out = 
				new ObjectOutputStream(new FileOutputStream(file));
		Collection<WebImg> webImgs = iOrderedImgs.values();

		Collection<WebImg> viewerImgs = new LinkedList<WebImg>();
		for(WebImg img : webImgs)
			{
			WebImg viewerImg = (WebImg)img.clone();
			String label = img.picInfo().webLabel(def().annot(), MAXNOTESLABELCHARS);
			viewerImg.setLabel(label);
			viewerImgs.add(viewerImg);
			}

		out.writeObject(viewerImgs);
		out.close();
		}

	private void uploadViewerFile(FtpServer server, String hostDir)
			throws Exception
		{
		// Must match the file name written by writeBpvFile.
		String localPath = path() + '/' + "images.dat";

		String hostPath = hostDir + "images.dat";
		// upload the viewer file
		server.uploadFile(hostPath, localPath);
		}

	/**
	 * Progress runs from 75 to 100: with 4 files, ii=2 gives 75+25*2/4 = 87. Local and remote
	 * names are lowercased, and the loop stops once the upload is cancelled.
	 */
	private boolean uploadHtml(FtpServer server, String hostDir) 
			throws Exception
		{
		String imageDir = iDef.imageDir();

		// Photo pages are in the image folder; with one set, the album pages stay in the site folder.
		if(imageDir.length() > 0)
			for(File page : new File(path()).listFiles(new PageHtmlFilter()))
				server.uploadFile(hostDir + page.getName(), page.getPath());
		File dir = new File(imagePath());
		File[] files = dir.listFiles(new HtmlFilter());
		for(int ii=0; ii < files.length && WebMgr.uploadActive(); ii++)
			{
			String fileName = files[ii].getName().toLowerCase();
			String hostPath = hostDir;
			if(imageDir.length() > 0)
				hostPath = hostPath + imageDir + "/";
			hostPath += fileName;
			String localPath = path() + "/" + fileName;
			if(imageDir.length() > 0)
				localPath = path() + "/" + imageDir + "/" + fileName;

			server.uploadFile(hostPath, localPath);

			int done = (int)(IMGUPLOADPERCENT + 
			(100 - IMGUPLOADPERCENT)*ii/files.length);
 			EventQueue.invokeAndWait(new PcUpdater(done));
			}

		return WebMgr.uploadActive();
		}

	/**
	 * Uploads image-folder files whose lowercased name starts with "bpm-". The loop is not checked
	 * for cancellation, but the result reports whether the upload is still active.
	 */
	private boolean uploadCustomImgs(FtpServer server, String hostDir) throws Exception
		{
		String imageDir = iDef.imageDir();

		File dir = new File(imagePath());
		File[] files = dir.listFiles();
		for(int ii=0; ii < files.length; ii++)
			{
			String fileName = files[ii].getName().toLowerCase();
			if(fileName.startsWith(UPLOADFILEPREFIX))
				{
				String hostPath = hostDir;
				if(imageDir.length() > 0)
					hostPath = hostPath + imageDir + "/";
				hostPath += fileName;
				String localPath = path() + "/" + fileName;
				if(imageDir.length() > 0)
					localPath = path() + "/" + imageDir + "/" + fileName;

				server.uploadFile(hostPath, localPath);
				}
			}

		return WebMgr.uploadActive();
		}

	/**
	 * Uploads each image and its thumbnail when needsUpload says so, recording the upload date on
	 * the WebImg. With no images the loop never runs and false is returned, so upload skips custom
	 * images and html.
	 */
	private boolean uploadImgs(FtpServer server, String hostDir, Date curDate) 
			throws Exception
		{
		boolean completed = false;
		int total = iImgs.size() + 1;
		int count = 0;
		Iterator<WebImg> imgs = iImgs.values().iterator();
		// images
		while(imgs.hasNext() && WebMgr.uploadActive())
			{
			// upload images
			while(imgs.hasNext() && WebMgr.uploadActive())
				{
				WebImg img = imgs.next();
				String imageName = img.picInfo().id() + ".jpg";

				String imageDir = iDef.imageDir();
				String hostPath = hostDir + imageDir;
				// With an image folder set, mkdir is issued for it before each image.
				if(imageDir.length() > 0)
					server.mkdir(hostPath);
	
				// image
				if(!hostPath.endsWith("/"))
					hostPath += "/"; 
				hostPath += imageName;
				String localPath = path() + "/" + imageDir + "/" + imageName;

				hostPath = hostDir + imageDir;
				if(!hostPath.endsWith("/"))
					hostPath += "/"; 
				hostPath += imageName;
				localPath = path() + "/" + imageDir + '/' + imageName;
				// Only the image check decides; a thumbnail is uploaded only together with its
				// image.
				if(img.needsUpload(this, server, hostPath))
					{
					server.uploadFile(hostPath, localPath);
	
					// thumbnail
					hostPath = hostDir + imageDir;
					if(!hostPath.endsWith("/"))
						hostPath += "/"; 
					hostPath += img.thumbFilename();
					localPath = path() + "/" + imageDir + '/' + img.thumbFilename();
					server.uploadFile(hostPath, localPath);
	
					img.setUploadDate(curDate);
					}
	
				count++;
				// upload the first IMGUPLOADPERCENT percent
				int done = (int)(IMGUPLOADPERCENT * count/total);
 				EventQueue.invokeAndWait(new PcUpdater(done));
				}

			// completed only if not interrupted
			completed = WebMgr.uploadActive();
			}

		return completed;
		}
	}
