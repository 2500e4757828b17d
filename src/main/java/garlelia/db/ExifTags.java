/*
 * Reads a picture file's metadata tags into a map keyed by tag name, caches them on the PicInfo,
 * and fills some PicInfo fields from selected tags. read walks each directory and tag that the
 * metadata library returns. It drops list-like and over-long descriptions and stores the rest as
 * trimmed name/value Pairs. It then calls setup, which derives a technique summary, the capture
 * date and hour, and the camera name. Lookups use exact tag names, so a later tag with the same
 * name replaces an earlier one.
 */
package garlelia.db;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import mlib.MString;

import swing.DatePanel;

public class ExifTags implements Serializable, Cloneable
{
  //
  // inner classes
  //

  public static class Pair implements Comparable<Pair>, Serializable, Cloneable
  {
    private String iName = null;
    private String iValue = null;

    /**
     * Both arguments must be non-null, because trim is called on each; stripping surrounding
     * whitespace lets comparisons see the bare text.
     */
    public Pair(String name, String value)
    {
      iName = name.trim();
      iValue = value.trim();
    }

    public String getName()
    { return iName; }

    public String getValue()
    { return iValue; }

    /**
     * Orders by name and then by value, both ignoring case, so "iso"/"100" and "ISO"/"100" compare
     * equal; a null argument returns -1.
     */
    public int compareTo(Pair tag)
    {
      int result = 0;
      if (tag != this)
      {
        result = -1;
        if (tag != null)
        {
          result = iName.compareToIgnoreCase(tag.iName);
          if (result == 0)
            result = iValue.compareToIgnoreCase(tag.iValue);
        }
      }

      return result;
    }

    public boolean equals(Object obj)
    {
      if (compareTo((Pair) obj) == 0)
        return true;
      else
        return false;
    }

    public int hashCode()
    { return new String(iName + iValue).hashCode(); }

    public Object clone()
    {
      Pair clone = null;
      try
      {
        clone = (Pair) super.clone();
      }
      catch (CloneNotSupportedException xcp) { }

      return clone;
    }

    public String toString()
    { return iName + "=" + iValue; }

    private static final long serialVersionUID = 5129276073254961488L;
  }

  //
  // member data
  //

  private TreeMap<String, Pair> iTags = new TreeMap<String, Pair>();

  //
  // member functions
  //

  public static ExifTags read(PicInfo info, boolean reread) throws Exception
  {
    // The file is parsed again only when asked to, or when nothing is cached yet; otherwise the
    // cached tags are returned as they are.
    if ((reread) || (info.exifTags() == null))
    {
      ExifTags tags = new ExifTags();
      try
      {
        File file = new File(info.picPathname());

        Metadata metadata = ImageMetadataReader.readMetadata(file);
        Iterable<Directory> dirs = metadata.getDirectories();
        for (Directory dir : dirs)
        {
          Iterable<Tag> theTags = dir.getTags();
          for (Tag tag : theTags)
          {
            // Descriptions ending in "values]" are dropped. So are descriptions longer than
            // MAXEXIFLEN characters, unless they contain "<picture>"; a 600-character description
            // is kept only with that marker.
            boolean skip = (tag.getDescription().endsWith("values]")) ? true : false;
            if (!skip)
            {
              String desc = tag.getDescription();
              int index = desc.indexOf("<picture>");
              skip = ((tag.getDescription().length() > MAXEXIFLEN) && (index < 0)) ? true : false;
            }
            if (!skip)
            {
              MString desc = new MString(tag.getDescription());
              if (desc.endsWith(" sec"))
                desc.replace(" sec", "s");
              else if (desc.endsWith(" mm"))
                desc.replace(" mm", "mm");
              Pair exifTag = new Pair(tag.getTagName(), tag.getDescription());
              // Keyed by the trimmed tag name, so a second directory holding the same name
              // overwrites the first entry.
              tags.iTags.put(exifTag.getName(), exifTag);
            }
          }
        }

        tags.setup(info);
        info.setExifTags(tags);
      }
      catch (Exception xcp)
      {
        // An empty set is cached before rethrowing, so the caller still sees the exception, while
        // a later call without reread returns the empty set instead of parsing again.
        info.setExifTags(new ExifTags());
        throw(xcp);
      }
    }

    return info.exifTags();
  }

  /**
   * Rounds an "hh:mm" string to the nearest hour: "14:29:10" gives 14 and "14:45:10" gives 15.
   * Fewer than two colon-separated parts gives -1.
   */
  private static int timeToHour(String time)
  {
    int hour = -1;
    StringTokenizer tken = new StringTokenizer(time, ":");
    if (tken.countTokens() >= 2)
    {
      hour = Integer.parseInt(tken.nextToken());
      int min = Integer.parseInt(tken.nextToken());
      if (min >= 30)
        hour++;
    }

    return hour;
  }

  /**
   * Expects a "year:month:day" date part, then a space and a time part. Each field is set only
   * after the one before it parsed as positive, so a zero year stops before month, day or hour are
   * touched.
   */
  private static void doDateTime(Pair dateTimeTag, PicInfo info)
  {
    StringTokenizer tken = new StringTokenizer(dateTimeTag.getValue(), " ");
    if (tken.hasMoreTokens())
    {
      String date = tken.nextToken();
      StringTokenizer tken1 = new StringTokenizer(date, ":");
      String str = tken1.nextToken();
      if (str != null)
      {
        int year = Integer.parseInt(str);
        if (year > 0)
        {
          info.setYear(year);
          str = tken1.nextToken();
          if (str != null)
          {
            // The numeric month becomes a short name through MONTHS, whose empty first entry lines
            // indexes up with month numbers, and then the value DatePanel uses.
            String month = MONTHS[Integer.parseInt(str)];
            int monthVal = DatePanel.month(month);
            if (monthVal > 0)
            {
              info.setMonth(monthVal);
              str = tken1.nextToken();
              if (str != null)
              {
                int day = Integer.parseInt(str);
                if (day > 0)
                {
                  info.setDay(day);
                  if (tken.hasMoreTokens())
                  {
                    String time = tken.nextToken();
                    if (time != null)
                      info.setHour(timeToHour(time));
                  }
                }
              }
            }
          }
        }
      }
    }

    return;
  }

  public int count()
  { return iTags.values().size(); }

  public Collection<Pair> allTags()
  { return iTags.values(); }

  public Pair getTag(String name)
  { return iTags.get(name); }

  public void addTag(Pair pair)
  { iTags.put(pair.getName(), pair); }

  /**
   * The copy gets its own map of cloned pairs, so adding or replacing tags on either object leaves
   * the other unaffected.
   */
  public Object clone()
  {
    ExifTags clone = null;
    try
    {
      clone = (ExifTags) super.clone();
      clone.iTags = new TreeMap<>();

      Set<Map.Entry<String, Pair>> mappings = iTags.entrySet();
      Iterator<Map.Entry<String, Pair>> iter = mappings.iterator();
      while (iter.hasNext())
      {
        Map.Entry<String, Pair> entry = iter.next();
        Pair pair = entry.getValue();
        clone.iTags.put(entry.getKey(), (Pair) pair.clone());
      }
    }
    catch (CloneNotSupportedException xcp) { }

    return clone;
  }

  /**
   * Joins pairs in name order as name=value, each followed by a bar; an empty set gives an empty
   * string.
   */
  public String toString()
  {
    String str = "";
    Iterator<Pair> iter = iTags.values().iterator();
    while (iter.hasNext())
    {
      Pair tag = iter.next();
      str += tag.toString() + "|";
    }

    return str;
  }

  /**
   * Runs only when at least one tag was read, so a file without metadata leaves the technique,
   * date and camera fields of info as they were.
   */
  private void setup(PicInfo info)
  {
    //
    // pull out the technique
    //

    if (count() > 0)
    {
      doTechnique(info);

      Pair tag = iTags.get(DATETIME);
      if (tag != null)
        doDateTime(tag, info);

      tag = iTags.get(MODEL);
      if (tag != null)
      {
        Pair makeTag = iTags.get(MAKE);
        if (makeTag == null)
          info.comboField("camera").setValue(tag.getValue());
        else
        {
          // Model goes into the camera field when there is no Make tag, or when Make matches
          // neither of the two listed makers, ignoring case.
          boolean skip = (makeTag.getValue().equalsIgnoreCase("PIE") || makeTag.getValue().equalsIgnoreCase("Epson")) ? true : false;
          if (!skip)
            info.comboField("camera").setValue(tag.getValue());
        }
      }
    }
  }

  /**
   * Joins f-number, shutter speed, flash, ISO and focal length with commas, in that order,
   * skipping missing or empty tags. For example, values f/2.8, 1/60, "Flash did not fire", 200 and
   * 35 mm give "f/2.8, 1/60, no flash, ISO200, 35 mm". The field is still set, to an empty string,
   * when all of these tags are missing.
   */
  private void doTechnique(PicInfo info)
  {
    String tech = "";
    Pair tag = iTags.get(FNUMBER);
    if (tag != null)
    {
      if (tag.getValue().length() > 0)
        tech += tag.getValue();
    }

    tag = iTags.get(SHUTTER);
    if (tag != null)
    {
      if (tag.getValue().length() > 0)
      {
        if (tech.length() > 0)
          tech += DELIM;
        tech += tag.getValue();
      }
    }

    tag = iTags.get(FLASH);
    if (tag != null)
    {
      if (tag.getValue().length() > 0)
      {
        if (tech.length() > 0)
          tech += DELIM;
        // A flash description starting with "No" or saying the flash did not fire counts as no flash.
        if (tag.getValue().startsWith("No") || (tag.getValue().indexOf("not fire") >= 0))
          tech += "no flash";
        else
          tech += "flash";
      }
    }

    tag = iTags.get(ISO);
    if (tag != null)
    {
      if (tag.getValue().length() > 0)
      {
        if (tech.length() > 0)
          tech += DELIM;
        tech += "ISO" + tag.getValue();
      }
    }

    tag = iTags.get(FOCALLEN);
    if (tag != null)
    {
      if (tag.getValue().length() > 0)
      {
        if (tech.length() > 0)
          tech += DELIM;
        tech += tag.getValue();
      }
    }

    info.comboField("technique").setValue(tech);
  }

  private ExifTags()
  { }

  //
  // static data
  //

  public static final String BPMEXIFTAG = "Unknown tag (0x84e0)";
  private static final String MODEL = "Model";
  private static final String FNUMBER = "F-Number";
  private static final String DATETIME = "Date/Time Original";
  private static final String SHUTTER = "Shutter Speed Value";
  private static final String FLASH = "Flash";
  private static final String FOCALLEN = "Focal Length";
  private static final String ISO = "ISO Speed Ratings";
  private static final String MAKE = "Make";
  private static final String DELIM = ", ";
  private static final int MAXEXIFLEN = 500;
  private static final String[] MONTHS = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

  private static final long serialVersionUID = -4650455153510479609L;
}
