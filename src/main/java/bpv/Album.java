package bpv;

import java.util.StringTokenizer;

import mlib.MEncrypter;
import mlib.MString;

import garlelia.db.Query;

/**
 * A photo album, identified by its title. The album settings and the server
 * folder are taken from the encrypted description of the album query.
 */
public class Album implements Comparable<Album> {
  private Query iQuery = null;
  private boolean iUseMark = true;
  private boolean iZoomable = true;
  private String iTitle = "";
  private int iPageSize = 0;
  private String iServerFolder = null;
  private static final String PHOTOS = " Photos";
  
  /**
   * @param query   The album query; its description holds the encrypted
   * server folder and album title, separated by '#'.
   * @param encrypter Used to decipher the query description.
   * @param useMark True if a copy protection mark is added to the photo.
   * @param zoomable True if the photos of the album may be zoomed.
   */
  public Album(Query query, MEncrypter encrypter, 
  boolean useMark, boolean zoomable) {
    iQuery = query;
    iUseMark = useMark;
    iZoomable = zoomable;
    // The description must decipher to at least two '#'-separated tokens, folder first and title
    // second; fewer makes nextToken throw. Any further tokens, such as the build date, are
    // ignored.
    MString desc = new MString(iQuery.desc());
    desc.cipher(encrypter);
    String delim = "#";
    StringTokenizer tken = new StringTokenizer(desc.toString(), delim);
    iServerFolder = tken.nextToken();
    iTitle = tken.nextToken().trim();
    MString title = new MString(iTitle);
    
    // A title such as "Lake Trip Photos" is shown as "Lake Trip"; only a trailing " Photos" is
    // cut.
    if (title.endsWith(PHOTOS)) {
      int index = title.lastIndexOf(PHOTOS);
      
      try {
        iTitle = iTitle.substring(0, index);
      }
      catch (Exception ignore) {
      }
    }
  }
  
  /**
   * Constructor for an album with a query and a title only, all other
   * settings keep their defaults.
   * 
   * @param query
   * @param title
   */
  public Album(Query query, String title) {
    iQuery = query;
    iTitle = title;
  }
  
  /** @return The Query object. */
  public Query query() {
    return iQuery;
  }
  
  /** @return True if a copy protection mark is inserted in the photo. */
  public boolean isUseMark() {
    return iUseMark;
  }
  
  /** @return True if the album supports image zooming. */
  public boolean isZoomable() {
    return iZoomable;
  }
  
  /** @return The album folder on the server. */
  public String serverFolder() {
    return iServerFolder;
  }
  
  /** @return Number of images per page. */
  public int pageSize() {
    return iPageSize;
  }
  
  /**
   * @return The album title.
   */
  public String title() {
    return iTitle;
  }
  
  /**
   * Compare album titles, ignore case. This comparison is/must be consistent
   * with equals().
   */
  public int compareTo(Album album) {
    // Two albums whose titles differ only in case compare as 0, so they collide in sorted sets and
    // maps. A null argument sorts after this album instead of throwing.
    int result = 0;
    
    if (album != this) {
      result = -1;
      
      if (album != null)
        result = title().compareToIgnoreCase(album.title());
    }
    
    return result;
  }
  
  /** This equality test is consistent with compareTo. */
  public boolean equals(Album obj) {
    if (compareTo(obj) == 0)
      return true;
    
    return false;
  }
  
  /** This equality test is consistent with compareTo. */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof Album && equals((Album) obj);
  }
  
  /**
   * The hash code is the hash code of the lower case album title.
   */
  public int hashCode() {
    // Lower-casing keeps equal hash codes for titles that compareToIgnoreCase treats as equal.
    return title().toLowerCase().hashCode();
  }
}
