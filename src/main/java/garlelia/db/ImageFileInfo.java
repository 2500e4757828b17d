package garlelia.db;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
* Class to hold information about a picture and provide some method to get that information.
*/

public class ImageFileInfo implements Serializable, Cloneable
{
    //
    // member data
    //

  private int iSizeKb = -1;
  private short iNumRows = UNKNOWN;
  private short iNumCols = UNKNOWN;
  private short iNumComps = UNKNOWN;
  private short iBitsPerPixel = UNKNOWN;
  private boolean iIsJpeg = false;
  
    //
    // member functions (public)
    //
  
  public Object clone()
  {
    ImageFileInfo copy = null;
    try { copy = (ImageFileInfo)super.clone(); }
    catch (CloneNotSupportedException xcp) { }
    
    return(copy);
  }
  
  public short getBitsPerPixel()
  { return(iBitsPerPixel); }
  
  public short getNumCols()
  { return(iNumCols); }
  
  public short getNumComps()
  { return(iNumComps); }
  
  public short getNumRows()
  { return(iNumRows); }
  
  public int numPixels()
  {
    // Widened to int before multiplying so large dimensions do not overflow a short. Unknown
    // dimensions (-1 each) give 1.
    int num = iNumRows;
    num *= iNumCols;
    return (num);
  }

  /**
   * Width over height; gives a negative or infinite value while dimensions are unknown or rows are
   * 0.
   */
  public double aspectRatio()
  { return(getNumCols() / (double)getNumRows()); }
  
  public int getSizeKB()
  { return(iSizeKb); }
  
  public boolean isJpeg()
  { return(iIsJpeg); }
  
  public void readJpegHeader(File file) throws IOException
  {
    DataInputStream in = null;

    try
    {
      in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

      // find SOITAG (start of image tag)

      byte marker = 0;
      // Reads until the start-of-image marker; a file without one ends in an EOFException.
      while ((marker = findNextMarker(in)) != SOIMARKER) { }

      // search for SOF0 (start of frame 0)

      while (true)
      {
        marker = findNextMarker(in);

        // if SOF found, than found info we need

        if (marker == SOFMARKER)
        {
          in.readByte(); // length word (high)
          in.readByte(); // length word (low)
          // Baseline frame header order: length, precision, height, width, components.
          iBitsPerPixel = in.readByte();
          // readChar reads an unsigned 16-bit value; the cast to short turns sizes above 32767
          // negative.
          iNumRows = (short) in.readChar();
          iNumCols = (short) in.readChar();
          iNumComps = in.readByte();
          break;
        }
        else
        {
          // else, skip this header

          int length = in.readChar();
          // The segment length includes its own two bytes, which have already been read.
          int bytesToSkip = length - 2;  // minus this word

          // skip until reach end of marker

          for (; (bytesToSkip > 0); bytesToSkip--)
            in.readByte();
        }
      }
    }
    finally
    {
      if (in != null)
        in.close();
    }
  }
  
  public void setIsJpeg(boolean newIsJpeg)
  { iIsJpeg = newIsJpeg; }
  
  public void setNumCols(short numCols)
  { iNumCols = numCols; }
  
  public void setNumRows(short numRows)
  { iNumRows = numRows; }
  
  public void setSizeKB(int newSizeKb)
  { iSizeKb = newSizeKb; }
  
  //
  // member functions (private)
  //
  
  private static byte findNextMarker(DataInputStream in) throws IOException
  {
    // Any byte value after 0xFF is returned as the marker, including padding 0xFF or stuffed 0x00.
    while (in.readByte() != (byte)0xFF) { }
    return(in.readByte());
  }
  
  //
  // constants
  //
  
  private static final byte SOIMARKER = (byte)0xD8; // start of image
  private static final byte SOFMARKER = (byte)0xC0; // start of baseline DCT

  public static final short UNKNOWN = -1;
  
  static final long serialVersionUID = -1223665778734299750L;
}
