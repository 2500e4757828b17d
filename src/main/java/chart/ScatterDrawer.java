package chart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;

import math.Dataset;
import math.XYpoint;

import evnovia.StdColor;

/**
   Draws a scatter chart of XYpoint objects, one shape per point, with a
   vertical line for the y uncertainty where one is given.
*/
public class ScatterDrawer extends ChartPanel.Drawer
{
   
   public static ScatterDrawer singleton(){return Singleton;}
   
   ///////////////////////// private stuff ////////////////
   private static ScatterDrawer Singleton = new ScatterDrawer();
   /**
    * Public, while the minimum stays private.
    */
   public static final int MAXPOINTSIZE = 30;
   private static final int MINPOINTSIZE = 3;
    
  /**
     Return the suitable size of the points for the width of
    the screen, assuming there are not too many
  */
   private static int pointSize(Chart chart, ChartPanel panel, 
            Collection<Dataset.List<XYpoint.Float>> sets) {
      Chart.ScatterAppearance app = (Chart.ScatterAppearance) chart.appearance();
      // A nonzero configured size overrides the automatic one. It is returned as it stands,
      // without clamping or evening.
      int size = app.getMinPointSize();
      if (size == 0) {
         int width = panel.getWidth();
         int count = 0;
         for (Dataset.List<XYpoint.Float> set : sets) {
            count += set.size();
         }
         // Allows two pixels per point across the panel width, e.g. 600 px and 100 points gives
         // 12. With no points nothing is drawn, so the largest size is used.
         size = count > 0 ? 2*width/count : MAXPOINTSIZE;
         if (size < MINPOINTSIZE) {
            size = MINPOINTSIZE;
         } else if (size > MAXPOINTSIZE) {
            size = MAXPOINTSIZE;
         }
         // make sure it is even
         int rem = size % 2;  
         // An even size lets pointOffset = size/2 center the shape exactly on the data position.
         if (rem > 0) {
            ++size;
         }
         return size;
      }
      return size;
   }
   
   //////////////// methods to inherit from Drawer //////////////
   public boolean yMinAlwaysZero()                {return false;}
   
   public void draw (Chart chart, ChartPanel panel, Graphics2D g2) 
         throws Exception
   {
      // Set once for the whole draw, so it applies to open-shape outlines and uncertainty lines.
      g2.setStroke(new BasicStroke(1.0f));  // thin lines
      Chart.ScatterAppearance app = (Chart.ScatterAppearance) chart.appearance();
      DecimalFormat xFormat = new DecimalFormat(app.xScalesFormat());
      DecimalFormat yFormat = new DecimalFormat(app.yScalesFormat());
      Collection<Dataset.List<XYpoint.Float>> sets = chart.sets();
      int     pointSize = pointSize(chart,panel,sets);
      int     pointOffset = pointSize/2;
      boolean showDot = app.isShowCenterDot();
      for (Dataset.List<XYpoint.Float> set : sets) {
         Iterator<XYpoint.Float> iter=set.iterator();
         while (iter.hasNext()) {
            XYpoint.Float point = iter.next();
            StdColor color = point.stdColor();
            if (color == null) color = app.defaultItemColor();
            g2.setPaint(color.color());
            // Shifts the top-left corner so the shape is centered on the point.
            float drawX = panel.xPos(point)-pointOffset;
            float drawY = panel.yPos(point)-pointOffset;
            Chart.ScatterAppearance.Type type = point.getChartType();
            if (type == null) type = app.type();
            // A point's own chart type overrides the appearance type. The earlier null check
            // already does this.
            if (point.getChartType() != null) 
               type = point.getChartType();
            Shape fullShape = null;
            if (type.equals(Chart.ScatterAppearance.Type.SOLIDSQUARE)) {
               fullShape = 
                  new Rectangle2D.Float(drawX,drawY,pointSize,pointSize);
               g2.fill(fullShape);
               // Switches to the chart color so the center dot shows against the solid fill. Open
               // shapes keep the point's color for their dot.
               g2.setPaint(app.chartColor().color());
               if (showDot) {
                  Shape dot = 
                     new Rectangle2D.Float(drawX+pointOffset,drawY+pointOffset,1,1);
                  g2.draw(dot);
               }
            } else if (type.equals(Chart.ScatterAppearance.Type.OPENSQUARE)) {
               fullShape = 
                  new Rectangle2D.Float(drawX,drawY,pointSize,pointSize);
               g2.draw(fullShape);
               if (showDot) {
                  Shape dot = 
                     new Rectangle2D.Float(drawX+pointOffset,drawY+pointOffset,1,1);
                  g2.draw(dot);
               }
            } else if (type.equals(Chart.ScatterAppearance.Type.SOLIDCIRCLE)) {
               fullShape = 
                  new Ellipse2D.Float(drawX,drawY,pointSize,pointSize);
               g2.fill(fullShape);
                  g2.setPaint(chart.appearance().chartColor().color());
               if (showDot) {
                  Shape dot = 
                     new Rectangle2D.Float(drawX+pointOffset,drawY+pointOffset,1,1);
                  g2.draw(dot);
               }
            } else { // open circle
               fullShape = 
                  new Ellipse2D.Float(drawX,drawY,pointSize,pointSize);
               g2.draw(fullShape);
               if (showDot) {
                  Shape dot = 
                     new Rectangle2D.Float(drawX+pointOffset,drawY+pointOffset,1,1);
                  g2.draw(dot);
               }
            }
            // Hover text, with its "±" part when y has an uncertainty, is stored on the point and
            // kept, so a later redraw will not rebuild it from new formats.
            if (point.getHover() == null)
               point.setHover(point.label()+": "+xFormat.format(point.x())+
                     " , "+yFormat.format(point.y())+(point.yUncer() > 0.0 ?
                     "\u00B1"+yFormat.format(point.yUncer()) : ""));
            if (point.yUncer() > 0.0) {  // uncertainties for y
               // Moves drawX and drawY back to the point's center, so the error bar runs through
               // the middle of the shape.
               drawX += pointOffset;
               drawY += pointOffset;
               XYpoint.Float diff = new XYpoint.Float((float)point.x(),
                     (float)point.y()+(float)point.yUncer(), null);
               // The pixel length of one yUncer above the point; the line is drawn the same length
               // below it.
               float uncerHeight = Math.abs(drawY - panel.yPos(diff));
               g2.drawLine((int)drawX,(((int)drawY)+(int)uncerHeight),
                     (int)drawX,(int)(drawY-uncerHeight));
            }
            // The hover region is the whole shape. The error bar is not part of it.
            panel.hoverMgr().add(set.name(),point.getHover(),fullShape);
         }
      }
   }
 
   //////////////////////private methods /////////////////
   private ScatterDrawer() {
   }
}
