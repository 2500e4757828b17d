package cmdproc;

import clp.ClpCmd;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import math.DataBin;
import math.XYpoint;

import mlib.MAppMsg;
import mlib.MLogger;
import mlib.MReport;
import mlib.MString;

import garlelia.db.Database;
import garlelia.db.ExifTags;
import garlelia.db.PicInfo;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;

import utilt.BinnedDb;
import utilt.Utility;

public class ListCmds
{
  /*****************************************************************************************
  *
  * Handle all "list ..." commands.  Output list of information to the logger and a report file.
  *
  ******************************************************************************************/
  
  private ListCmds() { }

  
  /*****************************************************************************************
  *
  * Class for handling "list albums" [..] command.
  *
  ******************************************************************************************/
  
  public static class AlbumsCmd extends ClpCmd
  { 
    /**
     * Wraps one query together with the number of photos it selects, so the report can sort and
     * print albums by name.
     */
    private static class Album implements Comparable<Album>
    {
      private Query    iQuery   = null;
      private int      iNumPics = 0;
      
      public Album(Query query, Database db)
      { iQuery = query;
        // The count is fixed when the album is built, and the selection runs once for each album
        // inside the caller's lock on the database.
        TreeSet<PicInfo> infos = db.selectPicInfos(query);
        iNumPics = infos.size();
      }
      
      /**
       * Comparing an album with itself returns 0 without reading its name; any other album is
       * ordered purely by query name.
       */
      public int compareTo(Album album)
      { int result = 0;
        if (album != this)
        { 
          result = -1;
          result = iQuery.name().compareTo(album.iQuery.name());
        }
        return result;
      }

      /**
       * The hash is taken from the query name alone, the same key compareTo uses.
       */
      public int hashCode()
      { return iQuery.name().hashCode();
      }
      
      /**
       * Builds one line of the form "name,count: fields" and then appends year, uncer, month and
       * person only when they are set; -1 means unset.
       */
      public String toString()
      { PicInfo info = iQuery.picInfo();
        String str = iQuery.name() + "," + iNumPics + ": ";
        str += info.comboFieldsStr();
        if (info.year() != -1) str += ", year:" + Integer.toString(info.year());
        if (info.uncer() != -1) str += ", uncer:" + Integer.toString(info.uncer());
        if (info.month() != -1) str += ", month:" + Integer.toString(info.month());
        // The person part is added only when the group's name is not empty.
        if (iQuery.personGroup().getName().length() > 0) str += ", person:" + iQuery.personGroup().getName(); 
        return str;
      }
    }
    
    public AlbumsCmd() throws Exception
    { super("list albums by name");
      add(new Arg("list", false));     // require arg
      add(new Arg("albums", false));
      add(new BpmClp.DbOpened());      // require db opened before executing command
    }

    //-------- Override execute method ------------
    
    public void execute() throws Exception
    { //---- Create report ------
      MReport report = new MReport("Albums Report");
      
      //---- Sync on database ------
      Database db = Database.singleton();
      report.addLine(db.toString());
      synchronized(db)
      { TreeSet<Query> queries = db.queriesByCat("*");  // get all queries
        // Albums sort by query name through compareTo, so queries that share a name fold into one
        // line and only the first one added is kept.
        TreeSet<Album> albums = new TreeSet<Album>();
        for (Query query : queries)
        { albums.add(new Album(query, db));
        }
        for (Album album : albums)
          report.addLine(album.toString());        
      } // end synchronized
      
      //---- Write list out to logger and report file ------
      report.writeTo(clp().logger());
      MLogger rptLogger = BpmClp.reportLogger(this, report);
      report.writeTo(rptLogger);
      MAppMsg appMsg = BpmMsgs.get("saved");
      clp().logger().writeln(appMsg.format(report.title()));
    }
  } // end class AlbumsCmd
  
 
  /*****************************************************************************************
  *
  * Private method for creating a list as text lines of how many photos of the query have
  * each display value of the named combo field, followed by the total.
  *
  ******************************************************************************************/
  
  private static void doComboField(String name, Query query, Database db, MReport report) 
      throws Exception
  { TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
    // Counts each display value of the field over the query's photos; the TreeMap prints the
    // values in sorted order.
    TreeSet<PicInfo> infos = db.selectPicInfos(query);
    for (PicInfo info : infos)
    { MString value = info.comboField(name).webDisplayValue();
      // Photos with a null or empty display value are left out of both the per-value counts and
      // the total.
      if (value != null && value.length() > 0)
      { Integer count = counts.get(value.toString());
        if (count == null) count = 1; 
        else count += 1;
        counts.put(value.toString(), count);
      }
    }
    Set<Map.Entry<String,Integer>> mappings = counts.entrySet();
    int total = 0;
    for (Map.Entry<String,Integer> entry : mappings)
    { String str = entry.getKey() + ": " + entry.getValue();
      report.addLine(str);
      // The total is the sum of the counts shown, so skipped empty values are not in it. For
      // example, a:3 and b:2 give total: 5.
      total += entry.getValue();
    }
    report.addLine("total: " + total); 
  } // end doComboField
  

  /*****************************************************************************************
  *
  * Private method for adding a binned distribution of the photo resolutions (in
  * megapixels) of the query to the report.
  *
  ******************************************************************************************/
  
  private static void doResolution(Query query, Database db, MReport report) 
  { DataBin[] bins = new DataBin[8];
    // The dataset keeps the array itself, so bins filled in after this line are still the ones it
    // uses.
    DataBin.Dataset dataset = new DataBin.Dataset(bins, "resolution");
    // Bins run in megapixels, 5 wide up to 30, then 30 to 50 and 50 to 100.
    bins[0] = new DataBin(0f, 5f);
    bins[1] = new DataBin(5f, 10f);
    bins[2] = new DataBin(10f, 15f);
    bins[3] = new DataBin(15f, 20f);
    bins[4] = new DataBin(20f, 25f);
    bins[5] = new DataBin(25f, 30f);
    bins[6] = new DataBin(30f, 50f);
    bins[7] = new DataBin(50f, 100f);
    TreeSet<PicInfo> infos = db.selectPicInfos(query);
    for (PicInfo info : infos)
    { XYpoint.Float res = new XYpoint.Float(0f, info.resMp());
      dataset.add(res);
    }
    dataset.append(report);
  } // end doResolution
   
  
  /*****************************************************************************************
  *
  * Class for handling "list album field ..." command.  Output list of information to 
  * the logger and a report file.
  *
  ******************************************************************************************/
  
  public static class AlbumFieldDistCmd extends ClpCmd
  { 
    public AlbumFieldDistCmd() throws Exception
    { super("list field distribution for album");
      add(new Arg("list", false));      // require arg
      add(new Arg("album", false));
      Arg arg = arg("album");
      arg.add(new Option("*album name"));
      add(new Arg("field", false));      // require arg
      arg = arg("field");
      arg.add(new Option("*field name"));
      add(new BpmClp.DbOpened());       // require db opened before executing command
    }

    //-------- Override execute method ------------
    
    public void execute() throws Exception
    { //---- Create report ------
      MReport report = new MReport("Album Field Report");
      
      //---- Sync on database ------
      Database db = Database.singleton();
      report.addLine(db.toString());
      // The query lookup and the counting both run while holding the database lock, so the photo
      // set does not change between steps.
      synchronized(db)
      { Query query = null;
        String albumName = arg("album").firstOptionValue();
        // "*" means every photo: a new Query is used here instead of looking up an album by that
        // name.
        if (albumName.equals("*")) query = new Query();
        else query = db.query(albumName, true);
        String parm = arg("field").firstOptionValue();
        report.addLine("Album: " + albumName + ", parameter: " + parm);
        // "resolution" is matched ignoring case and is handled apart from combo fields, because it
        // is binned by size rather than counted by value.
        if (parm.equalsIgnoreCase("resolution")) 
          doResolution(query, db, report);
        else
        { PicInfo info = query.picInfo();
          PicInfo.ComboField field = info.comboField(parm);
          // An unknown field name adds one line to the report rather than throwing, so the report
          // is still written and saved.
          if (field == null) 
            report.addLine("ComboField not found: " + parm);
          else
            doComboField(field.name(), query, db, report);   
        } // end else
      } // end synchronized
      
      //---- Write list out to logger and report file ------
      report.writeTo(clp().logger());
      MLogger rptLogger = BpmClp.reportLogger(this, report);
      report.writeTo(rptLogger);
      MAppMsg appMsg = BpmMsgs.get("saved");
      clp().logger().writeln(appMsg.format(report.title()));
    }
    
  } // end class AlbumFieldDistCmd
  
  
  /*****************************************************************************************
  *
  * Class for handling "list PicInfos" command.  Output list of information to 
  * the logger and a report file.
  *
  ******************************************************************************************/
  
  public static class PicInfosCmd extends ClpCmd
  { 
    public PicInfosCmd() throws Exception
    { super("list PicInfos");
      add(new Arg("list", false));     // require arg
      add(new Arg("picinfos", false));
      add(new BpmClp.DbOpened());      // require db opened before executing command
    }

    //-------- Override execute method ------------
    
    public void execute() throws Exception
    { //---- Create report ------
      MReport report = new MReport("PicInfos Report");
      
      //---- Sync on database ------
      Database db = Database.singleton();
      report.addLine(db.toString());
      synchronized(db)
      { TreeSet<BinnedDb.Binnable> infos = db.infosDb().objsById();  // get all PicInfos
        report.addLine(infos.size() + " PicInfos:");
        int count = 0;
        for (BinnedDb.Binnable obj : infos)
        { PicInfo info = (PicInfo)obj;
          report.addLine("   " + count++ + "> " + info.toString());
        }
      } // end synchronized
      
      //---- Write list out to logger and report file ------
      report.writeTo(clp().logger());
      MLogger rptLogger = BpmClp.reportLogger(this, report);
      report.writeTo(rptLogger);
      MAppMsg appMsg = BpmMsgs.get("saved");
      clp().logger().writeln(appMsg.format(report.title()));
    }
  } // end class PicInfosCmd
  
  
  /*****************************************************************************************
  *
  * Class for handling "list PicInfos XML" command.  Output photos XML to 
  * the logger and a report file.
  *
  ******************************************************************************************/
  
  public static class PicInfosXmlCmd extends ClpCmd
  { 
    public PicInfosXmlCmd() throws Exception
    { super("list PicInfos XML");
      add(new Arg("list", false));     // require arg
      add(new Arg("picinfos", false));
      add(new Arg("xml", false));
      add(new BpmClp.DbOpened());      // require db opened before executing command
    }

    //-------- Override execute method ------------
    
    public void execute() throws Exception
    { //---- Create report ------
      MReport report = new MReport("PicInfos XML Report");
      
      //---- Sync on database ------
      Database db = Database.singleton();
      report.addLine(db.toString());
      synchronized(db)
      { report.addLine("<?xml version=\"1.0\"?>");  // header line
        writeDTD(db, report);
        report.addLine("<photos>");
        TreeMap<String, PicInfo> infos = db.picInfosByPathname();  // get all PicInfos by pathname
        // Each photo writes its XML into an in-memory list, and the lines are added to the report
        // together afterwards.
        MLogger list = new MLogger.List();
        for (PicInfo info : infos.values())
        { info.writeXML(list, true);
        }
        report.addAll(list.lines());
        report.addLine("</photos>");
      } // end synchronized
      
      //---- Write list out to logger and report file ------
      report.writeTo(clp().logger());
      MLogger rptLogger = BpmClp.reportLogger(this, report);
      report.writeTo(rptLogger);
      MAppMsg appMsg = BpmMsgs.get("saved");
      clp().logger().writeln(appMsg.format(report.title()));
    }
    
    private static void writeDTD(Database db, MReport report) throws Exception
    { String indent = "\t";
      report.addLine("<!DOCTYPE photos [");
      // The DTD file is read from the bpm path of the database's parameters; a failed read throws
      // and no report is written.
      String pathName = db.parms().bpmPath().path() + "photos.dtd";
      LinkedList<String> dtd = Utility.readTextFile(pathName);
      Iterator<String> lines = dtd.iterator();
      while (lines.hasNext())
      { String line = indent + lines.next();
        report.addLine(line);
      }
      report.addLine("]>");
    }

  } // end class PicInfosXmlCmd
  
  
  /*****************************************************************************************
  *
  * Class for handling "list PicInfos EXIF" command.  Output list of information to 
  * the logger and a report file.
  *
  ******************************************************************************************/
  
  public static class PicInfosExifCmd extends ClpCmd
  { 
    //-------- Constructor ---------
    
    public PicInfosExifCmd() throws Exception
    { super("list PicInfo BPM EXIF");
      add(new Arg("list", false));      // require arg
      add(new Arg("picinfos", false));  // require arg
      add(new Arg("exif", false));      // require arg
      add(new Arg("reread", true));     // optional arg
      add(new BpmClp.DbOpened());       // require db opened before executing command
    }

    //-------- Override execute method ------------
    
    public void execute() throws Exception
    { //---- Create report ------
      MReport report = new MReport("PicInfosExif Report");
      
      //---- Sync on database ------
      Database db = Database.singleton();
      // With "reread", the EXIF tags are read again and stored back on each PicInfo, and the
      // database is saved at the end.
      boolean reread = supplied("reread");
      report.addLine(db.toString());
      synchronized(db)
      { TreeMap<String, PicInfo> infos = db.picInfosByPathname();
        report.addLine(infos.size() + " PicInfos:");
        int count = 0;
        for (PicInfo info : infos.values())
        { try
          { ExifTags tags = ExifTags.read(info, reread);
            if (reread) info.setExifTags(tags);
            ExifTags.Pair bpm = tags.getTag("Unknown tag (0x84e0)");
            if (bpm != null)
            { report.addLine(count + "> " + info.picPathname() + " has " + bpm);
            }
            else report.addLine(count + " No BPM EXIF: " + 
                                info.picPathname());
          }

          catch (Exception e) { };
          count++;
          // A progress number is written every 100 photos, but only when rereading.
          if (reread && (count % 100) == 0)
            report.addLine(String.valueOf(count));
        }
      } // end synchronized
      
      //---- Write list out to logger and report file ------
      report.writeTo(clp().logger());
      MLogger rptLogger = BpmClp.reportLogger(this, report);
      report.writeTo(rptLogger);
      MAppMsg appMsg = BpmMsgs.get("saved");
      clp().logger().writeln(appMsg.format(report.title()));
      // The save runs after the report is written and outside the lock, and only when tags were
      // reread.
      if (reread) db.save();
    }
  } // end class PicInfosExifCmd
  
  
} // end ListCmds
