package help;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import mlib.MString;

import utilt.Utility;

/**

  Stores the tokenized text of a help file.

**/

public class TaggedText
  implements
    Serializable

{
  private MString iTokens = new MString();
  /**
   * Rebuilt lazily from the encoded buffer, so it is not serialized.
   */
  private transient String[] iTokensArray = null ;

  private static final char SPACE = ' ' ;
  private static final int  ENCODE = 765123;


  /**
    Parse a text string.

   **/

  public static TaggedText parseText( String text )
  {
    TaggedText tText = new TaggedText();
    StringTokenizer tken = new StringTokenizer( text, " " );

    while ( tken.hasMoreTokens() )
    {
      String token = tken.nextToken().trim();
      if ( token.length() > 0 )
      {
        // Each token is stored with one trailing space, and lookups rely on that separator.
        tText.iTokens.concat(token+SPACE);
      }
    }
    // The buffer is kept encoded; tokens() decodes it with the same key before splitting.
    tText.iTokens.encode( ENCODE );
    return tText ;
  }

  /**
    Parse a help text file.

   **/

  public static TaggedText parseFile( String textFile ) throws Exception
  {
    LinkedList<String> lines = Utility.readTextFile( textFile );
    TaggedText tText = new TaggedText();

    for (String line : lines )
    {
      TaggedText aText = parseText( line );
      // Each line is parsed separately and appended, so line breaks become ordinary token gaps.
      tText.add( aText );
    }
    return tText;
  }

  /**
    Test to determine is two tokens match.

   **/

  public static boolean tokensMatch( String toFind, String aToken )
  {
    // Lengths may differ by one, which allows for a trailing space or one punctuation mark before
    // the compare.
    int diff = Math.abs( toFind.length() - aToken.length() );
    boolean match = diff<=1 ;    // allow a length difference of one character

    if ( match )
    {
      MString tempToFind = new MString( toFind );
      tempToFind.trimTail(SPACE);
      MString tempToken = new MString( aToken );

      tempToken.trimTail(SPACE);
      tempToken.trim('.');
      tempToken.trim(',');
      tempToken.trim(';');
      match = tempToFind.equalsIgnoreCase( tempToken);
    }
    return match ;
  }


  /**
    Add a TaggedText object to the current object.

   **/

  public void add( TaggedText tText )
  {
    // The appended buffer must use the same encoding as this one for a later decode to read it.
    iTokens.concat( tText.iTokens );
  }

  /**
    Return length.

   **/

  public int length()
  {
    int len = 0 ;
    if ( iTokens != null )
    {
      len = iTokens.length();
    }
    return len ;
  }

  /**
    See if text is contained in this taggedText.

   **/

  public boolean contains( TaggedText ttext )
  {
    String[] toFind = ttext.tokens();
    String[] tokens = tokens();
    boolean   found = false ;

    if ( toFind != null )
    {
      // step through each token checking to see if toFind is in the tokens array

      for( int i=0; i<tokens.length; ++i)
      {
        // try to find the matching string starting at i

        int j = 0 ;

        // Matches a run of consecutive tokens starting at i; with empty search text j is zero and
        // every position counts as found.
        while ( j <toFind.length && i+j < tokens.length && tokensMatch( toFind[j], tokens[i+j]) )
        {
          ++j ;
        }
        if ( j == toFind.length )
        {
          found = true;
        }
      }
    }
    return found ;
  }

  /**
    Return strings in tokens array.

   **/

  public String[] tokens()
  {
    if ( iTokensArray == null )
    {
      // The buffer is decoded in place once, and the array is cached, so later calls skip
      // decoding.
      iTokens.decode( ENCODE );
      StringTokenizer tken = new StringTokenizer( iTokens.toString(), " " );

      iTokensArray = new String[tken.countTokens()];

      int index = 0 ;
      while ( tken.hasMoreTokens() )
      {
        String token = tken.nextToken();
        iTokensArray[index++] = token+SPACE;
      }
    }
    return iTokensArray;
  }

  /**
    Return a string representation.

   **/

  public String toString()
  {
    return ""+iTokens.length() + " characters" ;
  }

  static final long serialVersionUID = -4608594067699397511L ;
}
