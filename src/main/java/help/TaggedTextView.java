/*
 * Holds the tag tokens and the delimiter that TextPanel compares against tokens of help text to
 * switch layout, font and colour.
 */
package help;

/**
  Define tag identifiers to drive TextPanel.

 **/

interface TaggedTextView
{
    /**
     * Each tag ends with a space because TaggedText.tokens appends one to every token, so equals
     * comparisons succeed.
     */
    public static final String TITLETAG      = ".t " ;
    public static final String SUBTITLETAG   = ".s " ;
    public static final String HEADERTAG     = ".h " ;
    public static final String PARATAG       = ".p " ;
    public static final String INDENTTAG     = ".i " ;
    public static final String BULLETTAG     = ".b " ;
    public static final String EMPHASISTAG   = ".e " ;
    public static final String NUMBEREDTAG   = ".n " ;
    public static final String COLORTAG      = ".c " ;
    public static final String COPYRIGHTTAG  = ".@ " ;

    public static final char DELIM = '|' ;
    public static final String DELIMS = ""+DELIM ;
}
