package bpv;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import garlelia.db.Query;

import swing.CopyProtectMark;

/**
 * A group of photo albums that can be displayed by BPV, together with the
 * database path, the server root and the display settings.
 */
public class AlbumGroup implements java.io.Serializable {
  private String iName = "";
  private long iDate = 0;
  private double iMaxViewFactor = 0.75;
  private int iMaxViewPixels = 1000;
  private String iCopyrightMsg = "";
  private CopyProtectMark iMark = LabelMark.defaultMark();
  private LinkedList<ViewerAlbum> iAlbums = new LinkedList<ViewerAlbum>();
  // The following fields are transient, that is they are not serialized
  // with the AlbumGroup.
  private transient String iDbPath = null;
  private transient String iServerRoot = null;
  static final long serialVersionUID = 5557291299739977703L;
  
  //
  // SAXErrorHandler
  //
  private static class SAXErrorHandler implements ErrorHandler {
    /**
     * Warnings and fatal errors are routed here as well, so any validation message aborts the
     * parse.
     */
    public void error(SAXParseException xcp) throws SAXParseException {
      System.out.println("Error at line " + xcp.getLineNumber());
      throw xcp;
    }
    
    public void fatalError(SAXParseException xcp) throws SAXParseException {
      error(xcp);
    }
    
    public void warning(SAXParseException xcp) throws SAXParseException {
      error(xcp);
    }
  } // SAXErrorHandler
  
  
  /**
   * Inner class representing one photo album.
   */
  public static class ViewerAlbum implements Serializable {
    private String iName = null;
    private Query iQuery = null;
    private boolean iUseMark = true;
    private boolean iZoomable = true;
    private String iAnnot = null;
    static final long serialVersionUID = 1343225182473172833L;
    
    /**
     * Children are read by position: name, useMark, zoomable, in that order. With whitespace
     * dropped by the parser, a missing or reordered child gives a ClassCastException or
     * NullPointerException. Any text other than "true" (ignoring case) yields false.
     */
    public static ViewerAlbum parse(Element albumEle) throws Exception {
      ViewerAlbum album = new ViewerAlbum();
      Element name = (Element) albumEle.getFirstChild();
      Text text = (Text) name.getFirstChild();
      album.iName = text.getData().trim();
      
      Element useMark = (Element) name.getNextSibling();
      text = (Text) useMark.getFirstChild();
      Boolean bool = Boolean.valueOf(text.getData().trim());
      album.iUseMark = bool.booleanValue();
      
      Element zoomable = (Element) useMark.getNextSibling();
      text = (Text) zoomable.getFirstChild();
      bool = Boolean.valueOf(text.getData().trim());
      album.iZoomable = bool.booleanValue();
      
      return album;
    }
    
    private ViewerAlbum() {}
    
    public String name() {
      return iName;
    }
    
    public boolean isZoomable() {
      return iZoomable;
    }
    
    public boolean isUseMark() {
      return iUseMark;
    }
    
    public void setQuery(Query query) {
      iQuery = query;
    }
    
    public Query query() {
      return iQuery;
    }
    
    public String annot() {
      return iAnnot;
    }
    
    public void setAnnot(String annot) {
      iAnnot = annot;
    }
    
  } // ViewerAlbum
  
  /**
   * Read the AlbumGroup from the input file and create an AlbumGroup object
   * with this method.
   * 
   * @param xml The input XML file.
   * @return The AlbumGroup instance.
   * @throws Exception
   */
  public static AlbumGroup parse(File xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Validation is required; setIgnoringElementContentWhitespace only drops whitespace nodes when
    // a DTD is validated. Without it, the getFirstChild and getNextSibling casts below would hit
    // Text nodes.
    factory.setValidating(true);
    factory.setIgnoringElementContentWhitespace(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setErrorHandler(new SAXErrorHandler());
    Document document = builder.parse(xml);
    Element root = document.getDocumentElement();
    AlbumGroup group = parseGroup(root);
    return group;
  }
  
  /**
   * The first three children must be name, dbPath and serverRoot in that order. The optional
   * settings and albums that follow may come in any order, and unknown tags are skipped.
   */
  private static AlbumGroup parseGroup(Element listEle) throws Exception {
    AlbumGroup list = new AlbumGroup();
    Element name = (Element) listEle.getFirstChild();
    Text text = (Text) name.getFirstChild();
    list.iName = text.getData().trim();
    
    Element dbpath = (Element) name.getNextSibling();
    text = (Text) dbpath.getFirstChild();
    list.iDbPath = text.getData().trim();
    
    Element serverRoot = (Element) dbpath.getNextSibling();
    text = (Text) serverRoot.getFirstChild();
    list.iServerRoot = text.getData().trim();
    
    for (Element sibling = (Element) serverRoot.getNextSibling(); 
    sibling != null; 
    sibling = (Element) sibling.getNextSibling()) {
      
      if (sibling.getTagName().equals("maxViewFactor")) {
        text = (Text) sibling.getFirstChild();
        list.iMaxViewFactor = Double.parseDouble(text.getData().trim());
      }
      else if (sibling.getTagName().equals("maxViewPixels")) {
        text = (Text) sibling.getFirstChild();
        list.iMaxViewPixels = Integer.parseInt(text.getData().trim());
      }
      else if (sibling.getTagName().equals("copyrightMsg")) {
        text = (Text) sibling.getFirstChild();
        list.iCopyrightMsg = text.getData().trim();
      }
      else if (sibling.getTagName().equals("copyProtectMark")) {
        Element mark = (Element) sibling.getFirstChild();
        
        // An unrecognised mark tag leaves the default LabelMark in place.
        if (mark.getTagName().equals("geometricalMark"))
          list.iMark = EllipticalMark.parse(mark);
        else if (mark.getTagName().equals("labelMark"))
          list.iMark = LabelMark.parse(mark);
      }
      else if (sibling.getTagName().equals("album")) {
        ViewerAlbum album = ViewerAlbum.parse(sibling);
        list.iAlbums.add(album);
      }
    }
    
    return list;
  }
  
  private AlbumGroup() {
    // The creation time also seeds the key that AlbumGroupBuilder.verify uses to encrypt the album
    // descriptions, so this value must survive serialization unchanged.
    iDate = (new Date()).getTime();
  }
  
  /**
   * @return The list of albums in the group.
   */
  public LinkedList<ViewerAlbum> albums() {
    return iAlbums;
  }
  
  /**
   * @return The date the AlbumGroup object was created.
   */
  public long date() {
    return iDate;
  }
  
  /**
   * @return The maximum single photo magnification factor.
   */
  public double maxViewFactor() {
    return iMaxViewFactor;
  }
  
  /**
   * @return The absolute maximum photo magnification size.
   */
  public int maxViewPixels() {
    return iMaxViewPixels;
  }
  
  /**
   * @return The copyright message.
   */
  public String copyrightMsg() {
    return iCopyrightMsg;
  }
  
  /**
   * @return Returns the copy protection mark.
   */
  public CopyProtectMark mark() {
    return iMark;
  }
  
  public String name() {
    return iName;
  }
  
  /**
   * This file path is a transient setting, it is not serialized.
   * 
   * @return The local picture database path.
   */
  public String dbPath() {
    return iDbPath;
  }
  
  /**
   * This server root value is a transient setting, it is not serialized.
   * 
   * @return The server root.
   */
  public String serverRoot() {
    return iServerRoot;
  }
  
  public String toString() {
    String text = "AlbumGroup " + name() + ":";
    int count = 0;
    
    for (ViewerAlbum album : iAlbums) {
      if (count > 0)
        text = text + ",";
      
      text = text + " " + album.name();
      ++count;
    }
    
    return text;
  }
}
