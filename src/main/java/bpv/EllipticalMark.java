/*
 * Draws a copy-protection overlay of concentric ellipses centred on a panel. parse builds an
 * instance from three child elements of an XML element, and draw uses the resulting fields on each
 * repaint. Type "A" (any case) starts at 95% of the panel size and shrinks each ellipse by 5%; any
 * other type starts at 10% and grows each one by 40%.
 */
package bpv;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.io.Serializable;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

import swing.CopyProtectMark;

public class EllipticalMark implements CopyProtectMark, Serializable {
   private String iType = "A"; // "A" => shrinking ellipses, otherwise growing
   private int iCount = 5;
   private int iStroke = 3;
   
   
   /**
    * The element's first child must be the type element, with the count and stroke elements as its
    * next siblings. There can be no text nodes between them, because each node is cast straight to
    * Element and its first child to Text.
    */
   public static EllipticalMark parse(Element markEle) throws Exception {
      EllipticalMark mark = new EllipticalMark();
      
      Element number =(Element)markEle.getFirstChild();
      Text text = (Text)number.getFirstChild();
      mark.iType = text.getData().trim();
      
      Element count =(Element)number.getNextSibling();
      text = (Text)count.getFirstChild();
      mark.iCount = Integer.parseInt(text.getData().trim());
      
      Element stroke =(Element)count.getNextSibling();
      text = (Text)stroke.getFirstChild();
      mark.iStroke = Integer.parseInt(text.getData().trim());
      
      return(mark);
   }
   
   
   /**
    * Private, so instances come only from parse.
    */
   private EllipticalMark() {
      
   }
   
   
   @Override
   public void draw(Graphics2D g2, JPanel panel) {
      // Every ellipse uses the same stroke width, in pixels.
      g2.setStroke(new BasicStroke(iStroke));
      
      if(iType.equalsIgnoreCase("a")) {
         double width = panel.getSize().width*0.95;
         double height = panel.getSize().height*0.95;

         // Example for a 200x100 panel: the first ellipse is 190x95 at (5, 2.5), and the second is
         // 180.5x90.25. The left and top edges are recomputed on every pass so each ellipse stays
         // centred.
         for(int i = 0; i < iCount; i++) {
            double left = (panel.getSize().width-width)*0.5;
            double top = (panel.getSize().height-height)*0.5;
            
            Ellipse2D ellipse = new Ellipse2D.Double(left, top, width, height);
            g2.draw(ellipse);
            width *= 0.95;
            height *= 0.95;
         }
      }
      else {
         double width = panel.getSize().width*0.1;
         double height = panel.getSize().height*0.1;

         // Example for a 200-wide panel with count 5: widths are 20, 28, 39.2, 54.88 and 76.832,
         // so higher counts soon spill past the panel edges.
         for(int i = 0; i < iCount; i++) {
            double left = (panel.getSize().width-width)*0.5;
            double top = (panel.getSize().height-height)*0.5;
            
            Ellipse2D ellipse = new Ellipse2D.Double(left, top, width, height);
            g2.draw(ellipse);
            width *= 1.4;
            height *= 1.4;
         }
      }
   }
}
