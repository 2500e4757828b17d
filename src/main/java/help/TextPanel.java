package help;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
  Display a help text file.

 **/

public class TextPanel
   extends JPanel
   implements
     TaggedTextView

{
   private HelpPrefs iPrefs        = null ;

   private String[]  iText         = null ;
   private int       iX            = MARGIN ;
   private int       iY            = MARGIN ;
   private int       iTextHeight   = 0 ;
   private int       iNextNumber   = 0 ;
   private int       iNextNumIndent= 0 ;
   private String    iCurTag       = null ;
   private boolean   iBullet       = false ;
   private boolean   iEmphasize    = false ;
   private String[]  iFoundText    = null ;
   private int       iFoundTextEle = 0 ;
   private Color     iCustomColor  = null ;

   private InfoPanel iInfoPanel    = null ;
   private Font      iEmphasisFont = null ;

   private static final int MARGIN     = 5;
   private static final int INDENT     = 25;
   private static final int BULLETSIZE = 6;
   /**
    * Bullet lines wrap past the bullet: 25 + 6 + 12 = 43 pixels.
    */
   private static final int BULLETINDENT = INDENT + BULLETSIZE + 12;

   /**
     Construct a standalone text panel.

    **/

   public TextPanel( HelpPrefs prefs )
   {
     this( null, prefs );
   }

   /**
     Install the help node text.

    **/

   public void putText( TaggedText ttext )
   {
     iText = ttext.tokens();
   }

   /**
     Paint text region.

    **/

   public void paintComponent( Graphics g )
   {
     super.paintComponent(g);

     if ( iText != null )
     {
       // Per-paint state is reset because painting can happen any number of times.
       iFoundTextEle = 0 ;  // reset index for find text
       iEmphasize = false ; // sometimes a tag can be left open

       Graphics2D g2 = (Graphics2D)g;
       g2.setPaint( iPrefs.textColor() );
       boolean firstLine = true ;

       // initialize paint

       initPaint(g2);
       FontRenderContext context = g2.getFontRenderContext();

       String centered = null ; // centering buffer

       for ( int i = 0 ; i < iText.length; ++i )
       {
         String token = iText[i];

         if ( token.equals(COLORTAG) )
         {
           // handle centered text before changing font

           centered = paintCentered( g2, context, centered );

           // use next token to color subsequent sections

           ++i ;
           // The token after the color tag is the color name; a color tag as the last token would
           // run past the array.
           setCustomColor( iText[i], g2 );
         }
         else if ( token.equals(TITLETAG) )
         {
           // handle centered text before changing font

           centered = paintCentered( g2, context, centered );
           if ( ! firstLine )
           {
             addSpaceAfter();
           }
           iCurTag = TITLETAG ;
           addSpaceBefore();
           g2.setFont( iPrefs.titleFont() );

           // mark line as centered
           centered = "" ;
         }
         else if ( token.equals(SUBTITLETAG) )
         {
           // handle centered text before changing font

           centered = paintCentered( g2, context, centered );
           if ( ! firstLine )
           {
             addSpaceAfter();
           }
           iCurTag = SUBTITLETAG ;
           addSpaceBefore();
           g2.setFont( iPrefs.headerFont() );

           // mark line as centered
           centered = "" ;
         }
         else if ( token.equals(HEADERTAG) )
         {
           // handle centered text before changing font

           centered = paintCentered( g2, context, centered );
           if ( ! firstLine )
           {
             addSpaceAfter();
           }
           iCurTag = HEADERTAG ;
           addSpaceBefore();
           g2.setFont( iPrefs.headerFont() );
           g2.setPaint( iPrefs.headerColor() );
         }
         else if ( token.equals(PARATAG) ||
                   token.equals(INDENTTAG) ||
                   token.equals(BULLETTAG) )
         {
           // handle centered text before changing font

           centered = paintCentered( g2, context, centered );
           if ( ! firstLine )
           {
             addSpaceAfter();
           }
           if ( token.equals(PARATAG) )
           {
             iCurTag = PARATAG ;
           }
           else if ( token.equals(INDENTTAG) )
           {
             iCurTag = INDENTTAG ;
           }
           else
           {
             iCurTag = BULLETTAG ;
             iBullet = true ;
           }
           addSpaceBefore();
           g2.setFont( iPrefs.textFont() );
           g2.setPaint( iPrefs.textColor() );
         }
         else if ( token.equals(EMPHASISTAG) )
         {
           iEmphasize = ! iEmphasize ;
         }
         else if ( token.equals(NUMBEREDTAG) )
         {
           if ( iNextNumber == 0 )
           {
             // start the numbering at 1
             iNextNumber = 1 ;
           }
           else
           {
             // disable the numbering
             iNextNumber = 0 ;
           }
         }
         else
         {
           if ( token.equals(COPYRIGHTTAG) )
           {
             token = "\u00a9 " ;
           }
           if ( centered != null )
           {
             centered += token ;
           }
           else
           {
             paintWord( g2, context, token, i);
           }
         }
         firstLine = false ;
       } // end process all text in Node

       // flush centering buffer
       centered = paintCentered( g2, context, centered );

       Dimension size = getParent().getSize();
       // Preferred height follows the laid out text, so the scroll pane can fit it; the parent
       // must already exist.
       size.height = iY + MARGIN + iTextHeight/2 ;
       setPreferredSize(size);

       // Only a changed height asks the info panel to relayout, avoiding repeat layout on every
       // paint.
       if ( (iInfoPanel != null) && (getSize().height != size.height) )
         iInfoPanel.updateSize() ;
     }
   } // end paintComponent

   /**
     Construct a text panel for an InfoPanel.

    **/

   TextPanel( InfoPanel infoPanel, HelpPrefs prefs )
   {
     iInfoPanel = infoPanel ;
     iPrefs = prefs ;
     setFont( iPrefs.textFont() );


     // Italic, plus bold when the text font is bold, since PLAIN is zero and BOLD is one.
     int style = Font.PLAIN + Font.ITALIC ;
     if ( iPrefs.textFont().isBold() )
       ++style ;
     iEmphasisFont = iPrefs.textFont().deriveFont(style) ;
   }

   /**
     Install the text to highlight as found.

    **/

   void putFoundText( TaggedText ttext )
   {
     if ( ttext == null )
       iFoundText = null ;
     else
       iFoundText = ttext.tokens();
     repaint();
   }

   /**
     Add space for a string after a tag.

    **/
   private void addSpaceAfter()
   {
     if ( iCurTag != null )
     {
       int space = iTextHeight/2 ;
       // Tags are compared by reference; this works because iCurTag is only ever assigned these
       // constants.
       if ( iCurTag != PARATAG && iCurTag != TITLETAG &&
            iCurTag != SUBTITLETAG && iCurTag != HEADERTAG )
       {
          if ( iCurTag == INDENTTAG || iCurTag == BULLETTAG )
          {
            iX = INDENT ;
            iY += space ;
          }
       }
       else
       {
         iX = MARGIN ;
         iY += space ;
       }
     }
   } // end method add SpaceAfter

   /**
     Add space for a string before a tag.

    **/
   private void addSpaceBefore()
   {
     if ( iCurTag != null )
     {
       if ( iCurTag != PARATAG && iCurTag != TITLETAG &&
            iCurTag != SUBTITLETAG && iCurTag != HEADERTAG )
       {
          if ( iCurTag == INDENTTAG || iCurTag == BULLETTAG )
          {
            iX = INDENT ;
            iY += iTextHeight ;
          }
       }
       else
       {
         iX = MARGIN ;
         iY += iTextHeight ;
       }
     }
   } // end method add SpaceBefore

   /**
     Performs initialization for text paint.

    **/

   private void initPaint( Graphics2D g2 )
   {
     iX = iY = 0 ;

     FontRenderContext context = g2.getFontRenderContext();

     // initialize the running text height

     Rectangle2D bounds = iPrefs.textFont().getStringBounds("test", context );
     // Height of a sample string rounded, used as the line spacing for all tags.
     iTextHeight = (int)(bounds.getHeight()+0.5);
   }

   /**
     Set the custom Color to the specified value.

    **/

   private void setCustomColor( String color, Graphics2D g2 )
   {
     // Names carry the trailing token space; unknown names leave the color unchanged.
     if ( color.equalsIgnoreCase( "default "))
     {
       g2.setPaint( iPrefs.textColor() );
       iCustomColor = null ;
     }
     else if ( color.equalsIgnoreCase( "red "))
     {
       g2.setPaint( Color.red );
       iCustomColor = Color.red ;
     }
     else if ( color.equalsIgnoreCase( "blue "))
     {
       g2.setPaint( Color.blue );
       iCustomColor = Color.blue ;
     }
     else if ( color.equalsIgnoreCase( "black "))
     {
       g2.setPaint( Color.black );
       iCustomColor = Color.black ;
     }
     else if ( color.equalsIgnoreCase( "gray "))
     {
       g2.setPaint( Color.gray );
       iCustomColor = Color.gray ;
     }
   }

   /**
     Paint a centered centered block of text.

    **/

   private String paintCentered( Graphics2D g2,
                                 FontRenderContext context,
                                 String text )
   {
     if ( text != null )
     {
       if ( iEmphasize )
       {
         Font font = null ;
         if ( iCurTag == TITLETAG )
         {
           font = iPrefs.titleFont() ;
         }
         else
           // emphasize headers when emphasized
           font = iPrefs.headerFont() ;

         g2.setFont( font  );
       }
       Rectangle2D bounds = g2.getFont().getStringBounds( text, context );

       int len = (int)(bounds.getWidth()+0.5) + 2*MARGIN;

       // Text wider than the parent, margins included, starts at the left margin instead of being
       // centered.
       if ( len >= getParent().getWidth() )
       {
         iX = MARGIN ;   // text is too wide to center .. de-indent
       }
       else
       {
         // center the text
         double x = 0.5 * (getParent().getWidth()-len);
         iX = (int)x ;
       }
       g2.drawString( text, iX, iY );
     }
     // Always null, so callers end centering mode by assigning the result.
     return null ;   // the null value for centered text means don't center
   }

   /**
     Paint a word.

    **/

   private void paintWord( Graphics2D g2,
                           FontRenderContext context,
                           String  word,
                           int wordEle )
   {
     // measure the size of the word

     Rectangle2D bounds = g2.getFont().getStringBounds( word, context );
     int len = (int)(bounds.getWidth()+0.5) + MARGIN;

     // check for the right hand margin

     if ( (iX + len) >= getParent().getWidth() )
     {
       addSpaceBefore();
       if ( iCurTag == PARATAG )
       {
         iX = MARGIN ;
       }
       else if ( iCurTag == INDENTTAG )
       {
         iX = INDENT ;
       }
       else if ( iCurTag == BULLETTAG )
       {
         iX = BULLETINDENT ;
         // Numbered items wrap to just past the number, not to the bullet indent.
         if ( iNextNumber > 0 )
           iX = iNextNumIndent;   // simply indent additional lines for a bullet.

       }
     }

     // check for point or number

     if ( iBullet )
     {
       // draw a square bullet or the number

       if ( iNextNumber <= 0 )
       {
         int offset = iTextHeight/2 ;
         Rectangle2D bullet = new Rectangle2D.Double( iX, iY-offset, BULLETSIZE, BULLETSIZE );
         g2.fill(bullet);

         // advance the horizontal flag past the bullet

         iX += (BULLETINDENT - INDENT) ;
       }
       else
       {
         // paint a number and advance the horizontal flag past the number

         String text = Integer.toString(iNextNumber) + ")  ";
         Font   save = g2.getFont();
         g2.setFont( iEmphasisFont );
         g2.drawString( text, iX, iY );
         g2.setFont( save );

         bounds = g2.getFont().getStringBounds( text, context );
         iX += (int)(bounds.getWidth()+0.5);

         // The number advances per item and keeps its value until a numbered tag turns it off.
         ++iNextNumber ;
         iNextNumIndent = iX ;
       }
       iBullet = false ;
     }

     // set up the coloring for the find text

     if ( iFoundText != null )
       setupColor( g2, word, wordEle );

     // Reference compare on the font: only body text gets the emphasis font; headers and titles
     // are left as they are.
     if ( iEmphasize && (g2.getFont() == iPrefs.textFont()) )
     {
       // change the font for emphasis if a basic tag

       g2.setFont( iEmphasisFont );
       g2.drawString( word, iX, iY );
       g2.setFont( iPrefs.textFont() );
     }
     else
     {
       // just draw the word

       g2.drawString( word, iX, iY );
     }
     iX += len ;
   } // end method paintWord

   /**
     Set the coloring for the find operation.

    **/

   private void setupColor( Graphics2D g2,
                            String  word,
                            int     wordEle )
   {
     boolean set = false ; // that color was set
     // The whole search phrase must match starting at this word before it is colored.
     if ( TaggedText.tokensMatch( iFoundText[iFoundTextEle], word) )
     {
       // drill  down to find the full tag

       int i = iFoundTextEle+1 ;
       int j = 1 ;
       while ( i < iFoundText.length &&
               wordEle+j < iText.length &&
               TaggedText.tokensMatch( iFoundText[i], iText[wordEle+j]) )
       {
         ++j ;
         ++i ;
       }
       if ( i == iFoundText.length )
       {
         g2.setPaint( iPrefs.foundColor() );
         // The index advances after a full match and wraps to zero past the end.
         ++iFoundTextEle;    // step to the next entry for next match
         if ( iFoundTextEle >= iFoundText.length )
           iFoundTextEle = 0 ;

         set = true ;
       }
     }
     if ( ! set )
     {
       // reset index for find

       iFoundTextEle = 0 ;

       // set the normal color

       if ( iCurTag == TITLETAG )
       {
         g2.setFont( iPrefs.titleFont() );
         if ( iCustomColor == null)
           g2.setPaint( iPrefs.textColor() );
         else
           g2.setPaint( iCustomColor );
       }
       else if ( iCurTag == HEADERTAG )
       {
         // set the header color

         g2.setFont( iPrefs.headerFont() );
         if ( iCustomColor == null)
           g2.setPaint( iPrefs.headerColor() );
         else
           g2.setPaint( iCustomColor );
       }
       else if ( iCustomColor == null )
       {
         // set the normal color

         g2.setFont( iPrefs.textFont() );
         g2.setPaint( iPrefs.textColor() );
       }
       else
         g2.setPaint( iCustomColor );
     }
   } // end setupColor method
} // end class TextPanel
