/*
 * Draws a copy-protection label: text inside a rectangle, with an optional black copy offset below
 * and to the right. parse reads six child elements in a fixed order, and defaultMark keeps the
 * field defaults. draw sizes the font from the panel height. It places the box at fractional panel
 * coordinates, or centres it when either coordinate is not positive.
 */
package bpv;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

import swing.CopyProtectMark;

public class LabelMark implements CopyProtectMark, Serializable {
   private String iText = "Copyrighted";
   private int iStroke = 3;
   /**
    * Fraction of the panel height used as the font size.
    */
   private float iFontSize = 0.1f;
   private int iCount = 2;
   /**
    * iX and iY are fractions of the panel width and height for the box's top-left corner.
    */
   private double iX = 0.0;
   private double iY = 0.0;
   private static final int BOUNDARYSPACE = 5;
   /**
    * The baseline is placed at this fraction of the text bounds height below the box top.
    */
   private static final double BASELINEOFFSET = 0.8;
   private static final int MINFONTSIZE = 12;
   private static final Font BASEFONT = new Font("Dialog", Font.BOLD, 18);

   static final long serialVersionUID = 1994712298439622605L;
   
   
   /**
    * Children in order: text, stroke, font size, count, x, y. There can be no text nodes between
    * them, because each is cast straight to Element.
    */
   public static LabelMark parse(Element markEle) throws Exception {
      LabelMark mark = new LabelMark();
      
      Element label =(Element)markEle.getFirstChild();
      Text text = (Text)label.getFirstChild();
      mark.iText = text.getData().trim();
      
      Element stroke =(Element)label.getNextSibling();
      text = (Text)stroke.getFirstChild();
      mark.iStroke = Integer.parseInt(text.getData().trim());
      
      Element fontSize =(Element)stroke.getNextSibling();
      text = (Text)fontSize.getFirstChild();
      mark.iFontSize = Float.parseFloat(text.getData().trim());
      
      Element count =(Element)fontSize.getNextSibling();
      text = (Text)count.getFirstChild();
      mark.iCount = Integer.parseInt(text.getData().trim());
      
      Element xPos =(Element)count.getNextSibling();
      text = (Text)xPos.getFirstChild();
      mark.iX = Double.parseDouble(text.getData().trim());
      
      Element yPos =(Element)xPos.getNextSibling();
      text = (Text)yPos.getFirstChild();
      mark.iY = Double.parseDouble(text.getData().trim());
      
      return(mark);
   }
   
   
   public static LabelMark defaultMark() {
      return(new LabelMark());
   }
   
   
   private LabelMark() {
      
   }
   
   
   @Override
   public void draw(Graphics2D g2, JPanel panel) {
      g2.setStroke(new BasicStroke(iStroke));
      // Example: a panel 300 high gives 30; a panel 80 high gives 8, which is raised to the
      // 12-point minimum.
      float fontSize = panel.getSize().height*iFontSize;
      if(fontSize < MINFONTSIZE) fontSize = MINFONTSIZE;
      Font font = BASEFONT.deriveFont(fontSize);
      g2.setFont(font);
      FontRenderContext context = g2.getFontRenderContext();
      Rectangle2D bounds = font.getStringBounds(iText, context);
      
      // The box is as wide as the text plus 5 pixels on each side, and as high as the text. It
      // sits at the origin until it is moved below.
      Rectangle2D boundary = new Rectangle2D.Double(0, 0, bounds.getWidth()+(BOUNDARYSPACE*2), bounds.getHeight());
      
      double x = panel.getSize().width*iX;
      double y = panel.getSize().height*iY;
      float offset = 0.0f;
      // The copy is offset by 15% of the font size, so 30 points gives 4.5 pixels.
      if(iCount > 1) offset = fontSize*.15f;

      // Centres the box, then shifts it up and left by half the offset so the box and its copy are
      // centred together. Example: a 400-wide panel with a 200-wide box gives x = 100 - 2.25 =
      // 97.75.
      if(iX <= 0 || iY <= 0) {
         x = (panel.getSize().width - boundary.getWidth())*0.5;
         x -= offset*0.5;
         y = (panel.getSize().height - boundary.getHeight())*0.5;
         y -= offset*0.5;
      }
      
      boundary.setRect(x, y, boundary.getWidth(), boundary.getHeight());
      g2.draw(boundary);
      x += BOUNDARYSPACE;
      double baseline = y+bounds.getHeight()*BASELINEOFFSET;
      g2.drawString(iText, (int)x, (int)baseline);
      if(iCount > 1) {
         // The first string uses whatever paint the caller set. The copy is black, and g2 stays
         // set to black after draw.
         g2.setPaint(Color.black);
         g2.drawString(iText, (int)(x+offset), (int)(baseline+offset));
      }
   }
}
