package cmdproc;

import clp.ClpCmd;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;

import files.FileInfo;
import files.Filesystem;
import files.FilesystemCopier;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JProgressBar;

import mlib.MAppMsg;
import mlib.MEncStr;
import mlib.MLogger;
import mlib.MLogging;
import mlib.MReport;
import mlib.MString;
import mlib.MWildcard;

import evnovia.ThumbnailImage;
import evnovia.WheelComboBoxDb;

import garlelia.db.BpmExifTag;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgInstallation;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.db.Website;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;
import garlelia.website.WebMgr;

import swing.StatusBox;
import unoofc.ODrawArea;
import unoofc.ODrawDoc;
import unoofc.OFileFilter;
import unoofc.OImpressDoc;
import unoofc.OShape;
import unoofc.OUtil;

import utilt.BinnedDb;
import utilt.DoneCounter;
import utilt.ImageIOUtil;
import utilt.Utility;

/**
* Various commands.
*/
public class OtherCmds
{
private OtherCmds()
{
    // Disallow construction
}


/**
* Open a database command.
*/
static public class OpenDbCmd
    extends ClpCmd
{
	public OpenDbCmd()
    throws Exception
    {
    super("open database");
    
    add(new Arg("open", false));
    }


    // Interface
	@Override
    public void execute()
	throws Exception
	{
	// Get logger
	MLogging logger = clp().logger();
	
	// Open the database
	ProgInstallation.read();
	Filesystem.Local fs = new Filesystem.Local(ProgInstallation.singleton().dir(), true);
	FileInfo.Local bpmDir = new FileInfo.Local(fs, "");
	Database.Parms parms = new Database.Parms(bpmDir, null);
	Database.open(parms, true, logger);
	}
}


/**
* Extract photos in an album to folder command.
*/
static public class ExtractImagesCmd
	extends ClpCmd
{
	// Interface
	public ExtractImagesCmd()
    throws Exception
    {
    // Superclass constructor
    super("extract album images to folder");

	// Syntax: "extract" "album" <album> "folder" <folder>
	add(new Arg("extract", false));
	add(new Arg("album", false));
	Arg arg = arg("album");
	arg.add(new Option("*album"));
	add(new Arg("folder", false));
	arg = arg("folder");
	arg.add(new Option("*folder"));

	// Must the DB be opened?
	add(new BpmClp.DbOpened());
    }
	
	
	// Interface
	@Override
    public void execute()
	throws Exception
	{
	// Get a logger
	MLogging logger = clp().logger();
	
	// Create the output folder if necessary
	String dirName = arg("folder").firstOptionValue();
	// A trailing separator is added so that later string joins form valid paths.
	if (!dirName.endsWith(File.separator)) dirName += File.separatorChar;
	File dir = new File(dirName);
	if (!dir.exists()) dir.mkdir();
	
	// Get and reset progress bar
	JProgressBar bar = (JProgressBar)clp().state().parm("progressbar");
	if (bar != null) bar.setValue(0);
	
	// Get pixel size to extract to
	ProgPreferences pref = ProgPreferences.singleton();
	int maxSize = pref.extractMaxSize();
	
	// Synchronize DB access
	synchronized (Database.singleton())
		{
		// Select the PicInfos to extract
		Query query = Database.singleton().query(arg("album").firstOptionValue(), true);
		Collection<PicInfo> pics = Database.singleton().selectPicInfos(query);
		Integer count = pics.size();
		DoneCounter counter = new DoneCounter(pics.size());
		
		// For each PicInfo
		boolean more = true;
		// An interrupt ends the loop without an exception; the reported count is still the full
		// selection size.
		for (Iterator<PicInfo> iter = pics.iterator(); more && iter.hasNext();)
			{
			// If we're interrupted, stop
			if (Thread.interrupted())
				{
				more = false;
				continue;
				}
			
			// Get next PicInfo; synchronize, since its picPathname could change
			PicInfo info = iter.next();
			synchronized (Database.singleton())
				{
				// Extract it
				String source = info.picPathname();
				File file = new File(source);
				if (file.exists())
					{
					// Copies always keep the source file name unless renaming is set to "Yes", so
					// photos with the same name in different folders overwrite each other.
					String target = dir.getAbsolutePath()+'/'+file.getName();
					if (pref.extractRename().equals("Yes"))
						{
						// Extract and rename to "bpmXXXX.jpg"
	                    String number = String.format("%04d", (counter.done()+1));
	                    target = dir.getAbsolutePath()+'/'+"bpm"+number+".jpg";
						}
					// An extractMaxSize of -1 means copy unchanged. Any other value resizes only
					// images whose width or height is larger than it.
					if (maxSize == -1)
						{
						// Copy
						Utility.copyFile(source, target);
						}
					else
						{
						// Load, check size, and write as JPEG only if necessary
						BufferedImage bufImage = ImageIOUtil.load(source);
						if (bufImage == null)
							{
							// Report that we can't read it, and go on with the next photo
							MAppMsg msg = BpmMsgs.get("unable_read_photo");
							logger.writeln(msg.format(source));
							continue;
							}
						double height = bufImage.getHeight();
						double width = bufImage.getWidth();
						if (height > maxSize || width > maxSize)
							{
							// Write resized, with specified JPEG quality
							bufImage = ImageIOUtil.resize(bufImage, maxSize);
							String quality = ProgPreferences.singleton().otherJpegQual();
							ImageIOUtil.writeJpeg(bufImage, target, Integer.parseInt(quality));
							}
						else
							{
							// Copy only
							Utility.copyFile(source, target);
							}
						}
					counter.add(1);
					}
				
				// Update progress bar
				if (bar != null) bar.setValue(counter.percent());
				}
			}
		
		// Return results
		clp().state().putParm("result", count);
		MAppMsg msg = BpmMsgs.get("extracted_album");
		String text = msg.format(count.toString());
		logger.writeln(text, false);
		}
	}
}


/**
* Upload website command.
*/
static public class UploadWebsiteCmd
    extends ClpCmd
{
    // Interface
    public UploadWebsiteCmd()
    throws Exception
    {
    super("upload website");
    
    add(new Arg("upload", false));
    add(new Arg("website", false));
	Arg arg = arg("website");
	arg.add(new Option("*website"));
    
	// Must the DB be opened?
	add(new BpmClp.DbOpened());
    }


    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Get a logger
    MLogging logger = clp().logger();
    
    // Get Website
    String siteName = arg("website").firstOptionValue();
    Website site = Database.singleton().webDb().find(siteName);
    if (site != null)
		{
		// Without the photo manager's window the upload's status messages go to the console.
		if (Main.singleton() == null)
			StatusBox.singleton().setLogger(logger);
		// Upload
	    WebMgr mgr = new WebMgr(site, false);
	    mgr.start();
	    mgr.join();
	    // the status messages it queued are shown before the next command
	    EventQueue.invokeAndWait(() -> {});
		}
	else
		{
		// Website does not exist
		MAppMsg msg = BpmMsgs.get("website_not_found");
		logger.writeln(msg.format(siteName));
		}
    }
}


/**
* Check PicInfo ComboFields compliance with "rules.txt".
*/
static public class CheckFieldsCmd
    extends ClpCmd
{
	private class Rule
	{
		// Interface
		Rule(String line)
		{
		// The rule is stored in lowercase, so field names and values are matched in lowercase.
		iLine = line.toLowerCase();
		}
		
		void parse()
		throws Exception
		{
		// Parse the line
		int index = iLine.indexOf(RULE);
		// A '>' is required after at least one character. The rule has the form "field1:value1 >
		// field2:value2", with values that may be comma-separated alternatives.
		if (index <= 0)
			Utility.throwError(NoParse.format(iLine));
		else
			{
			String leftSide = iLine.substring(0, index).trim();
			// This index comes from the full line but is used on leftSide. That works only because
			// leftSide starts at the same offset, since the line was already trimmed when it was
			// read.
			index = iLine.indexOf(TERM);
			iField1Name = leftSide.substring(0, index).trim();
			if (iField1Name.length() == 0)
				Utility.throwError(NoParse.format(iLine));
			else
				{
				int fieldPos = PicInfo.comboFieldPos(iField1Name);
				if (fieldPos < 0)
					{
					//e.g. "catagory: lepidoptera > photo path: xx"
					Utility.throwError(NoField.format(iField1Name));
					}
				else 
					{
					iField1Value = leftSide.substring(index+1);
					if (iField1Value.length() == 0)
						Utility.throwError(NoParse.format(iLine));
					else
						{
						index = iLine.indexOf(RULE);
						// index+1 skips the '>' itself; the right side keeps its own ':' for the
						// next split.
						String rightSide = iLine.substring(index+1).trim();
						index = rightSide.indexOf(TERM);
						iField2Name = rightSide.substring(0, index).trim();
						if (iField2Name.length() == 0)
							Utility.throwError(NoParse.format(iLine));
						else
							{
							fieldPos = PicInfo.comboFieldPos(iField2Name);
							if (fieldPos < 0)
								{
								//e.g. "category: lepidoptera > picture path: xx"
								Utility.throwError(NoField.format(iField2Name));
								}
							else
								{
								iField2Value = rightSide.substring(index+1);
								if (iField2Value.length() == 0)
									Utility.throwError(NoParse.format(iLine));
								else
									{
									// Commas become '|' so that "a,b" compiles into a wildcard
									// matching any of the alternatives.
									iField2Value = iField2Value.replace(',', '|');
									iField2Wc =  new MWildcard(iField2Value);
									}
								}
							}
						}
					}
				}
			}
		}
		
		boolean check(PicInfo info)
		throws Exception
		{
		boolean result = true;
		
		// Get fields' values
		PicInfo.ComboField field1 = info.comboField(iField1Name);
		String infoValue1 = field1.compareValue().toString();
		PicInfo.ComboField field2 = info.comboField(iField2Name);
		String infoValue2 = field2.compareValue().toString();
		
		// We'll now check the expression "if infoValue1 == iField1Value, then infoValue2 should match iField2Value".
		// So if infoValue1 == iField1Value and infoValue2 doesn't match iField2Value, we've broken the rule.
		if (infoValue1.equalsIgnoreCase(iField1Value)
			&& !iField2Wc.matchesAny(infoValue2))
			{
			result = false;
			if (supplied("save"))
				{
				// Add the special TAG to the "identifier" field
				PicInfo.ComboField identifier = info.comboField("identifier");
				// TAG is appended with no separator; execute removes it again before the next run.
				String newValue = identifier.value().toString()+CheckFieldsCmd.TAG;
				identifier.setValue(newValue);
				}
			}
		
		// Return test result
		return result;
		}
		
		
		// Overrides Object
		@Override
        public String toString()
		{
		return iLine;
		}

		
		// Attributes
		private String iLine = null; //always lowercase
		private String iField1Name = null;
		private String iField1Value = null;
		private String iField2Name = null;
		private String iField2Value = null;
		private MWildcard iField2Wc = null; //compiled form of iField2Value, which can include ','
	}
	
	
	public CheckFieldsCmd()
    throws Exception
    {
    super("check PicInfo fields consistency");
    
    add(new Arg("check", false));
    add(new Arg("field", false));
    add(new Arg("rules", false));
    add(new Arg("save", true));	// If set, tag all PicInfos failing test by adding TAG to their identifiers

    // Must the DB be opened?
    add(new BpmClp.DbOpened());
    }
    
    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Get a logger
    MLogging logger = clp().logger();
    
    // Get database
    Database db = Database.singleton();
	MAppMsg msg = BpmMsgs.get("database");
	logger.writeln(msg.format(db.toString()));
	
	// Synchronize DB access
	synchronized (db)
		{
		// Remove TAG if present
		int count = 0;
		String dirPath = ProgInstallation.singleton().dir();
		Collection<PicInfo> allPics = db.picInfosByPathname().values();
		for (PicInfo info: allPics)
			{
			PicInfo.ComboField identifier = info.comboField("identifier");
			MString idValue = identifier.mValue();
			// Old TAG markers from an earlier run are removed first so that tags never pile up.
			// The count limit of 99 bounds how many occurrences are removed.
			int num = idValue.remove(TAG, 99, 0);
			if (num > 0)
				{
				// Remove remaining whitespace and reset value
				identifier.setValue(idValue.trimWhitespace().toString());
				}
			}

		// Read rules
		LinkedList<String> lines = Utility.readTextFile(dirPath+File.separator+RULESFILE);
				
		// For each Rule
		for (String line: lines)
			{
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("//"))	// Allow "//" to comment out lines
				{
				// Create Rule object
				msg = BpmMsgs.get("rule");
				Rule rule = new Rule(line);
				logger.writeln(msg.format(rule.toString()));
				rule.parse();
				
				// Check Rule for every PicInfo
				int errors = 0;
				for (PicInfo info: allPics)
					{
					// Check
					boolean result = rule.check(info);
					
					// If broken, count
					if (!result) errors++;
					}
				logger.writeln(Violations.format("   "+errors));
				count += errors;
				}
			}
		
		// Report total count of errors
		logger.writeln(Violations.format("   "+count));
		
		// If option set, save tagged PicInfos
		if (supplied("save")) db.save();
		}
    }


    // Constants
    private static final String TAG = "+rule"; // Added to values of the identifier field to indicate PicInfo does not comply with RULESFILE
	private static final char TERM = ':';			// left & right side terminator
	private static final char RULE = '>';			// divides rule into two parts

    
    // Normal messages
    final MAppMsg NoParse = BpmMsgs.get("unable_parse_rule");
	final MAppMsg NoField = BpmMsgs.get("no_field");
	final MAppMsg PhotoPath = BpmMsgs.get("photo_path");
	final MAppMsg Violations = BpmMsgs.get("violations");
	
	private static final String RULESFILE = "rules.txt";	// File with validation rules
}


/**
* Build ComboDbs from PicInfo values command.
*/
static public class BuildComboDbsCmd
	extends ClpCmd
{
    // Interface
	public BuildComboDbsCmd()
    throws Exception
    {
    // Superclass constructor
    super("Build ComboDbs from PicInfos");

	add(new Arg("build", false));
	add(new Arg("combodbs", false));
	
    // Must the DB be opened?
    add(new BpmClp.DbOpened());
	}
	
	
	// Interface
	@Override
    public void execute()
	throws Exception
	{
	// Get a logger
	MLogging logger = clp().logger();
	
	// Get database
	Database db = Database.singleton();
	MAppMsg msg = BpmMsgs.get("database");
	logger.writeln(msg.format(db.toString()));
	
	// Synchronize DB access
	synchronized (db)
		{
		// Do PicInfos
		doPicInfos(db, logger);
		
		// Do Categories
		doCategories(db, logger);
		}
	}

	
	// Utilities
	private static void doPicInfos(Database db, MLogging logger)
	throws Exception
	{
	// Get all PicInfos
	Collection<PicInfo> picInfos = db.picInfosByPathname().values();

	// For each ComboField
	for (String name: PicInfo.COMBOBOXFLDS)
		{
		// Get new ComboDb
		WheelComboBoxDb boxDb = db.comboDb(name);
		boxDb.clear(null);

		// For each PicInfo
		for (PicInfo picInfo: picInfos)
			{
			// Get value and add to ComboDb
			PicInfo.ComboField field = picInfo.comboField(name);
			boxDb.addItem(field.value().toString(),null);
			}

		// Update in Database
		boxDb.save();
		MAppMsg msg = BpmMsgs.get("database");
		logger.writeln(msg.format(boxDb.toString()));
		}
	}
	
	private static void doCategories(Database db, MLogging logger)
	throws Exception
	{
    // Get new ComboDb
    WheelComboBoxDb comboDb = db.comboDb("category");
    comboDb.clear(null);

	// For each Category
	Collection<BinnedDb.Binnable> albums = db.albumsDb().retrieveAll();
	for (BinnedDb.Binnable binnable: albums)
		{
		Query album = (Query)binnable;
		comboDb.addItem(album.category(), null);
		}

	// Update in Database
	comboDb.save();
	MAppMsg msg = BpmMsgs.get("database");
	logger.writeln(msg.format(comboDb.toString()));
	}
}


/**
* Set sequential identifiers for all PicInfos in an album command.
*/
static public class SetAlbumIdsCmd
	extends ClpCmd
{
	// Interface
	public SetAlbumIdsCmd()
    throws Exception
    {
    // Superclass constructor
    super("Set sequential identifiers for all pictures in an album");

	// Syntax: set album <name> format <DecimalFormat> [clear]
	add(new Arg("set", false));
	add(new Arg("album", false));
	Arg arg = arg("album");
	arg.add(new Option("*album"));
	add(new Arg("format", false));
	arg = arg("format");
	arg.add(new Option("*DecimalFormat"));
	add(new Arg("clear", true));
	
    // Must the DB be opened?
    add(new BpmClp.DbOpened());
	}
	
	
	// Interface
	@Override
    public void execute()
	throws Exception
	{
	// Get a logger
	MLogging logger = clp().logger();
	
	// Get DecimalFormat
	DecimalFormat format = new DecimalFormat(arg("format").firstOptionValue());
	
	// Get the album whose identifiers are set
	int id = 1;
	Database db = Database.singleton();
	synchronized(db)
		{
		// Select the PicInfos
		Query query = db.query(arg("album").firstOptionValue(), true);
		Collection<PicInfo> pics = Database.singleton().selectPicInfos(query);
		for (PicInfo info: pics)
			{
			// Set or clear identifier
			PicInfo.ComboField field = info.comboField("identifier");
			// With "clear", identifiers are emptied and the PicInfo is not put back. Without it
			// they are numbered 1, 2, 3 in selection order through the DecimalFormat; for example
			// "000" gives 001.
			if (supplied("clear"))
				{
				field.setValue("");
				}
			else
				{
				String number = format.format(id);
				field.setValue(number);
				db.putPic(info, false);
				id++;
				}
			}
		
		// Save changes
		db.save();
		MAppMsg msg = BpmMsgs.get("database");
		logger.writeln(msg.format(pics.size()));
		}
	}
}


/**
* Edit the value of one or all ComboFields in an album command.
*/
static public class EditPicInfoFieldsCmd
	extends ClpCmd
{
	// Interface
	public EditPicInfoFieldsCmd()
    throws Exception
    {
    // Superclass constructor
    super("Change the value of one or all ComboFields in an album");

	// Syntax: edit picinfos album <name|*> field <name|all> from <string> to <string>
	add(new Arg("edit", false));
	add(new Arg("picinfos", false));
	add(new Arg("album", false));
	Arg arg = arg("album");
	arg.add(new Option("*album"));
	add(new Arg("field", false));
	arg = arg("field");
	arg.add(new Option("*field"));
	arg.add(new Option(">all"));	//>: a global option
	add(new Arg("from", false));
	arg = arg("from");
	arg.add(new Option("*from"));
	add(new Arg("to", false));
	arg = arg("to");
	arg.add(new Option("*to"));
	}
	
	
	// Interface
	@Override
    public void execute()
	throws Exception
	{
	// Get a logger
	MLogging logger = clp().logger();
	
	// Synchronize the DB
	Database db = Database.singleton();
	synchronized (db)
		{
		// Get the Queries
		TreeSet<Query> queries = null;
		String queryName = arg("album").firstOptionValue();
		if (queryName.equals("*"))
			{
			// An album name of "*" selects the queries of every category.
			queries = db.queriesByCat("*");	// Get all Queries
			}
		else
			{
			Query query = db.query(arg("album").firstOptionValue(), true);
			queries = new TreeSet<Query>();
			queries.add(query);
			}
		
		// Get the fields to edit
		String[] fieldNames = null;
		String fieldName = arg("field").firstOptionValue();
		if (fieldName.equals("all"))
			fieldNames = PicInfo.COMBOBOXFLDS;
		else
			{
			fieldNames = new String[1];
			fieldNames[0] = fieldName;
			}
		
		// Get the target strings
		String from = arg("from").firstOptionValue();
		String to = arg("to").firstOptionValue();
		
		// Pull out and edit the PicInfos
		int albumCount = 0;	// Number of albums edited
		int fieldCount = 0;	// Number of PicInfo fields edited
		for (Query query: queries)
			{
			// For each PicInfo in this album
			int startFieldCount = fieldCount;
			for (Iterator<PicInfo> pics = db.selectPicInfos(query).iterator(); pics.hasNext();)
				{
				PicInfo picInfo = pics.next();
				
				// For each field to edit
				for (String name: fieldNames)
					{
					// Get the field
					PicInfo.ComboField field = picInfo.comboField(name);
					if (field == null)
						{
						MAppMsg msg = BpmMsgs.get("no_field");
						Utility.throwError(msg.format(fieldName));
						}
					else
						{
						// Is "from" in it?
						MString value = field.mValue();
						// A field is counted once when it contains "from", however many
						// occurrences are replaced.
						int index = value.indexOf(from);
						if (index >= 0)
							{
							// Substitute "to" for "from"
							value.replace(from, to);
							field.setValue(value.toString());
							fieldCount++;
							}
						}
					}
				}
			
			// This album affected?
			if (fieldCount > startFieldCount)
				{
				albumCount++;
				}
			}
		// The infos database is written only when at least one field changed.
		if (fieldCount > 0)
			db. infosDb().save(true);
			
		// Display report-- "Edited XXX PicInFos in YYY albums"
		MAppMsg msg = BpmMsgs.get("edited_fields");
		logger.writeln(msg.format(fieldCount, albumCount));
		}
	}
}


/**
* Rebuild thumbnails command.
*/
static public class RebuildThumbsCmd
    extends ClpCmd
{
    // Interface
    public RebuildThumbsCmd()
    throws Exception
    {
    super("rebuild thumbnails as required");
    
    add(new Arg("rebuild", false));
    add(new Arg("thumbnails", false));
    add(new Arg("save", true));			// If set, save else report
    }
    
    
    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Get logger
    MLogging logger = clp().logger();
    
    // Open database
    Database db = Database.singleton();
    synchronized (db)
		{
		// For each PicInfo
		int count = 0;
		Collection<PicInfo> allPics = db.picInfosByPathname().values();
		for (PicInfo info: allPics)
			{
			// Has the photo file been modified more recently than the thumbnail?
			String imagePath = info.picPathname();
			try
				{
				BinnedDb.Path path = db.infosDb().filePath(info.thumbObjNum(), ".jpg");
				long thumbDate = new File(path.path()).lastModified();
				long picDate = new File(imagePath).lastModified();
				// lastModified returns 0 for a missing file, so a missing thumbnail always counts
				// as older than an existing photo.
				if (picDate > thumbDate)
					{
					// Yes
					if (!supplied("save"))
						{
						// Report only
						MAppMsg msg = BpmMsgs.get("would_rebuild_thumb");
						logger.writeln(msg.format(imagePath));
						}
					else
						{
						// Rebuild thumbnail
						BufferedImage image = ImageIOUtil.load(imagePath);
						if (image == null)
							{
							// Report that we can't read it
							MAppMsg msg = BpmMsgs.get("unable_read_photo");
							logger.writeln(msg.format(imagePath));
							}
						else
							{
							// Create ThumbnailImage
							ThumbnailImage thumb = new ThumbnailImage();
							ProgPreferences pref = ProgPreferences.singleton();
							int thumbSize = pref.thumbnailSize();
							thumb.setup(image, thumbSize);
							thumb.write(path.path());
							
							// Write to report-- "Built thumbnail for XXX"
							MAppMsg msg = BpmMsgs.get("built_thumbnail");
							logger.writeln(msg.format(imagePath));
							}
						}
					}
				}
			catch (Exception xcp)
				{
				logger.writeln(Utility.xcpMsg(xcp), true);
				}
			
			// Report counts -- every hundred objects
			if (++count % 100 == 0)
				{
				clp().logger().writeln(""+count);
				}
			}
		}
    }
}


/**
* Rebuild EXIF tags command.
*/
static public class RebuildExifCmd
    extends ClpCmd
{
    // Interface
    public RebuildExifCmd()
    throws Exception
    {
    super("rebuild exif tags");
    
    add(new Arg("rebuild", false));
    add(new Arg("exif", false));
    add(new Arg("save", true));			// If set, save
    }
    
    
    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Create Report
    MReport report = new MReport("Rebuild EXIF Report");
    
    // Open database
    Database db = Database.singleton();
    report.addLine(db.toString());

	// Synchronize database
	synchronized(db)
		{
		// For each PicInfo
		if (!supplied("save"))
			{
			// Report only
			report.addLine("EXIFs that would be rebuilt:");
			}
		else
			{
			report.addLine("EXIFs rebuilt:");
			}
		int count = 0;
		Collection<PicInfo> allPics = db.picInfosByPathname().values();
		// EXIF writing sends its messages to an empty logger; failures are reported only through
		// the report lines.
		MLogger logger = new MLogger.Empty();
		for (PicInfo info: allPics)
			{
			// Does it need EXIF update?
			if (info.needsExifUpdate())
				{
				// Yes
				count++;
				if (!supplied("save"))
					{
					// Report only
					report.addLine("Would rebuild "+info.picPathname());
					}
				else
					{
					// Rebuild
					try
						{
						BpmExifTag tag = new BpmExifTag(info, false);
						tag.write(logger);
						report.addLine("Rebuilt "+info.picPathname());
						}
					catch(Exception xcp)
						{
						// Report that we can't write it
						MAppMsg msg = BpmMsgs.get("unable_write_exif");
						report.addLine(msg.format(info.picPathname()));
						}
					}
				}
				
			// Report counts -- every hundred objects
			if (count % 100 == 0)
				{
				clp().logger().writeln(""+count);
				}
			}
		report.addLine(count+" files");

		// Write to screen
		report.writeTo(clp().logger());

		// Write to disk
		MLogger rptLogger = BpmClp.reportLogger(this, report);
		report.writeTo(rptLogger);
		MAppMsg appMsg = BpmMsgs.get("saved");
		clp().logger().writeln(appMsg.format(report.title()));
		}
    }
}


/**
* Rename photo file command.
*/
static public class RenameFileCmd
    extends ClpCmd
{
    // Interface
    public RenameFileCmd()
    throws Exception
    {
    super("rename photo file");
    
    add(new Arg("rename", false));
    add(new Arg("photofile", false));
    add(new Arg("oldname", false));
	Arg arg = arg("oldname");
	arg.add(new Option("*oldname"));
    add(new Arg("newname", false));
	arg = arg("newname");
	arg.add(new Option("*newname"));
    }
    
    
    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Get logger
    MLogging logger = clp().logger();
    
    // Synchronize database
    Database db = Database.singleton();
    synchronized(db)
		{
		// For each PicInfo
		String oldName = arg("oldname").firstOptionValue();
		String newName = arg("newname").firstOptionValue();
		boolean done = false;
		// The done flag never becomes true, so every PicInfo whose pathname contains oldName is
		// processed, but for one already renamed with another's file (no longer under its key).
		Map<String, PicInfo> byPath = db.picInfosByPathname();
		for (Iterator<PicInfo> iter = byPath.values().iterator(); !done && iter.hasNext();)
			{
			// Is this the PicInfo we want?
			PicInfo info = iter.next();
			MString oldPath = new MString(info.picPathname());
			if (oldPath.indexOf(oldName) < 0 || byPath.get(info.picPathname()) != info)
				{
				// No
				continue;
				}
			
			// Yes; find matching files (which may not be the file that is pointed to by info)
			MAppMsg msg = BpmMsgs.get("renamed_file");
			File picFile = new File(info.picPathname());
			if (picFile.exists())
				{
				// For each file in same folder as picFile
				MString newPath = (MString)oldPath.clone();
				newPath.replace(oldName, newName);
				File dir= new File(picFile.getParent());
				// Every file in the same folder whose full path contains oldName is renamed, not
				// only the file the PicInfo points to, and so is the record of each.
				for (File file: dir.listFiles())
					{
					// Does this file name need to be changed?
					String path = file.getAbsolutePath();
					if (path.indexOf(oldName) >= 0)
						{
						// Yes
						newPath = new MString(path);
						newPath.replace(oldName, newName);
						File newFile = new File(newPath.toString());
						file.renameTo(newFile);
						// A file without a record, such as a sidecar, is renamed on disk only.
						PicInfo fileInfo = byPath.get(path.replace('\\','/'));
						if (fileInfo != null)
							fileInfo.setPicPathname(newPath.toString());
						logger.writeln(msg.format(file.getName(), newFile.getName()));
						}
					}
				}
			else
				{
				msg = BpmMsgs.get("photo_not_found");
				logger.writeln(msg.format(oldName));
				}
			}
		// The infos database is saved even when nothing was renamed.
		db.infosDb().save(true);
		}
    }
}


/**
* Build Libre Office slide presentation from album command.
*/
static public class BuildSlidesCmd
    extends ClpCmd
{
    // Interface
    public BuildSlidesCmd()
    throws Exception
    {
    super("build libreoffice slide presentation from album");
    
    add(new Arg("build", false));
    add(new Arg("album", false));
	Arg arg = arg("album");
	arg.add(new Option("*album"));
	add(new Arg("ASSLIDES", false));
    add(new Arg("template", false));
	arg = arg("template");
	arg.add(new Option("*template path"));
    add(new Arg("charsize", false));
	arg = arg("charsize");
	arg.add(new Option("#annotation char height"));
    add(new Arg("annotfields", false));
	arg = arg("annotfields");
	arg.add(new Option("*annot field tags in order"));
    add(new Arg("slidesdir", false));
	arg = arg("slidesdir");
	arg.add(new Option("*slides folder"));
    	
	// Must the DB be opened?
	add(new BpmClp.DbOpened());
    }


    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Get a logger
    MLogging logger = clp().logger();
    
    // Get template
    String url = OUtil.urlFromPath(ProgInstallation.singleton().dir()+"slides-template.otp");
    // The template is read from the installation folder. The folder path is joined directly to the
    // file name, so it is expected to end with a separator.
    iDoc = new OImpressDoc(url);
    
    // Make sure output folder ends with File.separatorChar
	String slidesDir = arg("slidesdir").firstOptionValue();
	if (!slidesDir.endsWith(File.separator)) slidesDir += File.separatorChar;
    
	// Synchronize DB access
	synchronized (Database.singleton())
		{
		// Select the PicInfos to use for each Slide
		Query query = Database.singleton().query(arg("album").firstOptionValue(), true);
		Collection<PicInfo> pics = Database.singleton().selectPicInfos(query);
		Integer count = pics.size();
		int num = 0;
		for (Iterator<PicInfo> iter = pics.iterator(); iter.hasNext();)
			{
			PicInfo info = iter.next();
			// Slide numbers go up by one for every PicInfo, even when addSlide skips a missing
			// file.
			addSlide(num++, info, slidesDir);
			}
		
		// Remove initial blank slide
		iDoc.removeSlide(0);
		
		// Write slides as ODF Presentation File
		String name = arg("album").firstOptionValue();
		name = name.replace(' ','-');
		String path = slidesDir+name+OFileFilter.ODP.extension();
		url = OUtil.urlFromPath(path);
		iDoc.writeOdp(url);
		
		// Return results
		clp().state().putParm("result", count);
		MAppMsg msg = BpmMsgs.get("built_slides");
		String text = msg.format(count.toString());
		logger.writeln(text, false);
		}
    }


    // Utilities
    private void addSlide(int number, PicInfo picInfo, String slidesDir)
    throws Exception
    {
	// Determine JPEG quality
	String quality = ProgPreferences.singleton().otherJpegQual();

	// Check that the file exists
	File file = new File(picInfo.picPathname());
	if (file.exists())
		{
		// Load and resize
		BufferedImage bufImage = ImageIOUtil.load(file.getAbsolutePath());
		int maxSize = ProgPreferences.singleton().extractMaxSize();
		bufImage = ImageIOUtil.resize(bufImage, maxSize);
	
		// Write
		String path = slidesDir+picInfo.id()+".jpg";
		// The resized copy is named after the PicInfo id and written into slidesDir; the slide
		// links to that copy.
		ImageIOUtil.writeJpeg(bufImage, path, Integer.parseInt(quality));
		String url = OUtil.urlFromPath(path);
		
		// Insert slide with blank layout
		OImpressDoc.Slide slide = iDoc.insertSlide(number, OImpressDoc.SlideLayout.BLANK);

		// Get master slide area
		ArrayList<OImpressDoc.Slide> masters = iDoc.masterSlides();
		OImpressDoc.Slide master = masters.get(0);
		ODrawArea masterArea = master.area();
		
		// Resize the area to use for the photo
		ODrawArea bitmapArea = (ODrawArea)masterArea.clone();
		// The photo area is shrunk from the master slide area by the factors 0.95 and 0.90.
		bitmapArea.reshape(0.95f, 0.90f);
		int yPos = bitmapArea.yPos();
		// This moves the area up by two thirds of its own y offset. For example, yPos 300 becomes
		// 100.
		bitmapArea.changeY((-1 * ((2 * yPos) / 3)));
		
		// Paste a Bitmap into the Slide
		ODrawDoc.PageLayer layer = slide.backgroundLayer();
		OShape shape = new ODrawDoc.BitmapShape(iDoc, bitmapArea, true, url);
		layer.add(shape);
		
		// Add TextBox for WebLabel annotation to Slide
		int charSize = Integer.parseInt(arg("charsize").firstOptionValue());
		int annotHeight = (2 * charSize);
		Size size = new Size(bitmapArea.width(), (2 * annotHeight));
		Point annotPos = bitmapArea.position();
		// The text box sits below the bitmap with a gap of one box height; size.Height is 4 *
		// charSize. For example, charsize 12 gives a 48-unit box that starts 48 units below the
		// photo.
		annotPos.Y = bitmapArea.yPos() + bitmapArea.height() + size.Height;	// Put last on slide
		ODrawArea annotArea = new ODrawArea(annotPos, size);
		shape = new ODrawDoc.TextShape(iDoc, annotArea);
		layer.add(shape);
		shape.setText(picInfo.webLabel(arg("annotfields").firstOptionValue(), 999));
		}
    }
    
    
    // Attributes
    private OImpressDoc iDoc = null;
}


/**
* Copy database except for TIFs to specified destination folder command.
*/
static public class CopyDbCmd
    extends ClpCmd
{
    // Interface
    public CopyDbCmd()
    throws Exception
    {
    super("copy database except TIFs");
    
    add(new Arg("copy", false));
    add(new Arg("db", false));
    add(new Arg("from", false));
	Arg arg = arg("from");
	arg.add(new Option("*from folder path"));
    add(new Arg("to", false));
	arg = arg("to");
	arg.add(new Option("*to folder path"));
    add(new Arg("delete", false));
    }
    
    
    // Interface
    @Override
    public void execute()
    throws Exception
    {
    // Get a logger
    MLogging logger = clp().logger();
    
    // Open database
    synchronized(Database.singleton())
		{
		// Delete any same-named folder if requested
		String fromPath = arg("from").firstOptionValue();
		String toPath = arg("to").firstOptionValue();
		// With "delete", the whole destination folder is removed before copying.
		if (supplied("delete")) Utility.deleteFile(toPath);
		
		// Create new destination folders
		File file = new File(toPath);
		file.mkdir();
		
		// Copy all except TIFs
		copyDb(fromPath, toPath, logger);

		// Delete any same-named picture folder if requested
        String picPath = (toPath+File.separator+PICTURESDIR);
		if (supplied("delete")) Utility.deleteFile(picPath);
		
		// Create new destination folder
		file = new File(picPath);
		file.mkdir();
		
		// Get common root of all PicInfo folders
		String photosRootPath = photosRoot(toPath, logger);

		// Copy photo files to new location
		copyPics(photosRootPath, picPath, logger);
		
		// Reset photo links
		resetPhotoLinks(toPath, photosRootPath, logger);
		}
    }

	
	// Utilities
	private static void resetPhotoLinks(String toPath, String photosRootPath, MLogging logger)
	throws Exception
	{
	// Open InfosDb in new Database
	Filesystem.Local fs = new Filesystem.Local(toPath, false);
	FileInfo.Local infosInfo = new FileInfo.Local(fs, "infosdb");
	BinnedDb infosDb = BinnedDb.open(infosInfo, logger);
	Collection<BinnedDb.Binnable> infos = infosDb.retrieveAll();
	
	// For each PicInfo: replace photosRootPath with toDirpath
	toPath = (toPath.replace('\\','/')+'/'+PICTURESDIR);
	photosRootPath = photosRootPath.replace('\\','/');
	for (BinnedDb.Binnable obj: infos)
		{
		PicInfo info = (PicInfo)obj;
		MString path = new MString(info.picPathname());
		// Only the common root prefix is rewritten; the rest of each pathname is kept under the
		// new pictures folder.
		path.replace(photosRootPath, toPath);
		info.setPicPathname(path.toString());
		}
		
	// Update all PicInfos in the InfosDb and close
	infosDb.save(true);
	logger.writeln("Reset "+infos.size()+" photo links");
	}
    
    private static void copyDb(String fromPath, String toPath, MLogging logger)
    throws Exception
    {
	Filesystem.Local dbFs = new Filesystem.Local(fromPath, false);
	Filesystem.Local toFs = new Filesystem.Local(toPath, true);
	FilesystemCopier copier = new FilesystemCopier(dbFs, toFs, logger);
	LinkedList<MWildcard> excludes = new LinkedList<MWildcard>();
	// HTML files and names ending in "t.jpg" are left out of the database copy.
	excludes.add(new MWildcard("*.html"));
	excludes.add(new MWildcard("*t.jpg"));
	copier.copy(excludes, false, 0);
    }
    
    private static void copyPics(String fromPath, String toPath, MLogging logger)
    throws Exception
    {
	Filesystem.Local dbFs = new Filesystem.Local(fromPath, false);
	Filesystem.Local toFs = new Filesystem.Local(toPath, true);
	FilesystemCopier copier = new FilesystemCopier(dbFs, toFs, logger);
	LinkedList<MWildcard> excludes = new LinkedList<MWildcard>();
	// TIF files are left out of the photo copy, as the command name says.
	excludes.add(new MWildcard("*.tif"));
	copier.copy(excludes, false, 0);
    }
    
    private static String photosRoot(String toPath, MLogging logger)
    throws Exception
    {
	// Open InfosDb in new Database
	Filesystem.Local fs = new Filesystem.Local(toPath, false);
	FileInfo.Local infosInfo = new FileInfo.Local(fs, "infosdb");
	BinnedDb infosDb = BinnedDb.open(infosInfo, logger);
	Collection<BinnedDb.Binnable> infos = infosDb.retrieveAll();
	LinkedList<PicInfo> picInfos = new LinkedList<PicInfo>();
	for (BinnedDb.Binnable obj: infos)
		picInfos.add((PicInfo)obj);
	
	// For each PicInfo: build map of unique pathname components
	TreeMap<String,Integer> counters = new TreeMap<String,Integer>();
	for (PicInfo info: picInfos)
		{
		// Break path into components
		MString picPath = new MString(info.picPathname());
		// Components are split on '/' only, so picPathname values are expected to use forward
		// slashes here.
		LinkedList<MString> tokens = picPath.tokenize("/", false);
		
		// Add each unique component (plus component number) to map and count duplicates
		int position = 0;
		for (MString aToken: tokens)
			{
			position++;
			// Keys are prefixed with the component's position so that the same folder name at
			// different depths is counted separately. The TreeMap orders keys as strings, so
			// "10-x" sorts before "2-y" once paths have ten or more components.
			String key = position+"-"+aToken.toString();
			Integer count = counters.get(key);
			if (count == null)
				{
				// Add new
				counters.put(key, 1);
				}
			else
				{
				// Add to count
				counters.put(key, count+1);
				}
			}
		}
	
	// Search map for common root
	// The tokens leave out the leading '/' of Unix pathnames, so the root starts with it.
	String root = (picInfos.size() > 0 && picInfos.getFirst().picPathname().startsWith("/")) ? "/" : "";
	int maxValue = 0;
	// The folder components of the first PicInfo join the root, in order, while every PicInfo
	// has the same component at that position; the file name never joins. If not even the first
	// component is shared, the photos have no common root and the copy stops here.
	LinkedList<MString> firstTokens = picInfos.isEmpty() ? new LinkedList<MString>()
		: new MString(picInfos.getFirst().picPathname()).tokenize("/", false);
	for (int position = 1; position < firstTokens.size(); position++)
		{
		String token = firstTokens.get(position-1).toString();
		Integer count = counters.get(position+"-"+token);
		if (count == null || count.intValue() != picInfos.size()) break;
		root += (maxValue == 0) ? token : (File.separatorChar+token);
		maxValue = count.intValue();
		}
	if (maxValue == 0 && !picInfos.isEmpty()) Utility.throwError("Common root folder for photos does not exist");
	return root;
	}
    
    // Constants
    private static String PICTURESDIR = "pictures";	// Name of the photos subfolder in the copy
}


/**
* Write version file command.
*/
static public class WriteVersionFileCmd
    extends ClpCmd
{
    // Interface
    public WriteVersionFileCmd()
    throws Exception
    {
    super("write version file");
    
    add(new Arg("write", false));
    add(new Arg("versionfile", false));
	Arg arg = arg("versionfile");
	arg.add(new Option("*version date dd/month/yyy"));
    }


    // Interface
    @Override
    public void execute()
    throws Exception
	{
	// Get a logger
	MLogging logger = clp().logger();

	// Write file
	String date = arg("versionfile").firstOptionValue();
	MEncStr version = new MEncStr(date);
	// version.dat is written in the current working directory, not in the installation folder.
	ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("version.dat"));
	out.writeObject(version);
	out.close();
	logger.writeln("Wrote version file: "+version.toString());
	}
}}
