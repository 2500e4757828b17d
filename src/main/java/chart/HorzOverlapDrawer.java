package chart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

import math.Dataset;
import math.DistStats;
import math.XYpoint;

import evnovia.StdColor;

import utilt.Utility;

/**
   Draws horizontal bars, one below the other, which usually overlap each
   other significantly along the x axis.
   
   The XYpoint objects must have the following data set:
      x   is the left end of the bar, required
      y   is the width of the bar, required and must be >= 2
      stdColor  used as the fill color for the bar, defaults to the
                appearance's item color
      persistObject or object   optional.  Will be used if the object is a
                DistStats (see below).

   If an object is given and is a DistStats, the distribution is highlighted
   by drawing a thick black line at the mean and two thin lines at two
   standard deviations of the mean.
*/
public class HorzOverlapDrawer extends ChartPanel.Drawer
{  public static HorzOverlapDrawer singleton()  {return Singleton;}
   
   ///////////////////// private stuff ////////////////////
   private static HorzOverlapDrawer Singleton = new HorzOverlapDrawer();
   
   /**
    * Bar count and x range of the chart last asked for, counted again by setup() for each chart.
    */
   private int       iNumBars = 0;
   private float     iMinX    = Float.MAX_VALUE;
   private float     iMaxX    = -Float.MAX_VALUE;

   /**
    * Checked against both the pixel height of a bar and the y data value that gives a bar's width.
    */
   private static final int MINPIX = 2;  // min size of a bar in pixels
   private static final int BARGAP = 25; // space between bars in pixels
   
   /**
    * Lines are drawn at avg plus and minus this many sigmaOfAvg, so 2 gives avg +/- 2*sigmaOfAvg.
    */
   private static final int CONFIDENCELEVEL = 2; // how many sigmas to lines

      ///////////////////////////////////////////////////////////
     ////////// public methods (inherited) /////////////////////
    ///////////////////////////////////////////////////////////   

    public void draw (Chart chart, ChartPanel panel, Graphics2D g2) 
               throws Exception
    {  Chart.HorzOverlapAppearance app = (Chart.HorzOverlapAppearance) chart.appearance();
       Collection<Dataset.List<XYpoint.Float>> sets  = chart.sets();
       // Throws before anything is drawn, so a bad point never leaves a half-drawn chart.
       checkData(sets);
       float panelHeight = panel.innerBoundary().getHeight();
       // 5% of the height is reserved, half above the first bar and half below the last.
       float spacing     = 0.05f*panelHeight;
       // Example: height 400, 3 bars gives 400 - 20 - 2*25 = 330 px, so each bar is 110 px tall.
       setup(chart);
       float avail       = panelHeight - spacing - (iNumBars-1)*BARGAP;
       float barHeight   = avail/iNumBars;
       // With many bars the 25 px gaps use up the height, so the drawer refuses to draw rather
       // than produce bars under 2 px.
       if (barHeight < MINPIX)
          Utility.throwError("HorzOverlapDrawer: not enough space for bars");
       float yTop = panel.innerBoundary().getY() + 0.5f*spacing; 
       
       // draw the bars
       for (Dataset.List<XYpoint.Float> set : sets) {
          Iterator<XYpoint.Float> iter=set.iterator();
          while (iter.hasNext()) {
             XYpoint.Float point = iter.next();
             XYpoint.Float xLeft  = new XYpoint.Float((float)point.x(),0f);
             // The right end is x + y, because y holds the bar's width in data units and not a y
             // coordinate.
             XYpoint.Float xRight = new XYpoint.Float((float)(point.x()+point.y()),0f);
             float width = panel.xPos(xRight) - panel.xPos(xLeft);
             // Only x matters here. The y of this point is not mapped; the pixel top yTop is used
             // directly.
             XYpoint.Float barPoint = new XYpoint.Float((float)xLeft.x(),yTop);
             Rectangle2D bar = new Rectangle2D.Float(panel.xPos(barPoint),yTop,width,barHeight);
             StdColor color = point.stdColor();
             if (color == null) color = app.defaultItemColor();
             g2.setPaint(color.color());
             g2.fill(bar);
             // draw contrasting group stats if available
             Object obj  = point.persistObject();
             if (obj == null) obj = point.object();
             // The class must match exactly, so a subclass of DistStats gets no stats lines.
             if (obj != null && obj.getClass() == DistStats.class) {
                DistStats stats = (DistStats) obj;
                drawDistStats(chart,panel,bar,stats,g2);
             }
             // Every point in every set gets its own row, in iteration order, moving down the
             // panel.
             yTop += barHeight+BARGAP; // next bar location
          }
       }
    }

    
    private static void drawDistStats(Chart chart, ChartPanel panel, Rectangle2D bar, 
               DistStats stats, Graphics2D g2) {
       Chart.HorzOverlapAppearance app = (Chart.HorzOverlapAppearance) chart.appearance();
       // Truncated to a whole pixel width before it is used as a float stroke.
       float stroke    = app.emphasisLineWidth().intValue();
       float halfStroke = 0.5f*stroke;
       float x = (float) stats.avg();
       XYpoint.Float xLine = new XYpoint.Float(x,0f);
       float xPos = panel.xPos(xLine);
       // The ends are pulled in by half the stroke, so a thick line's caps stay inside the bar
       // vertically.
       Point2D top    = new Point2D.Float(xPos,(float)(bar.getY()+halfStroke));
       Point2D bottom = new Point2D.Float(xPos,(float)(bar.getY()+bar.getHeight()-halfStroke));
       Line2D line    = new Line2D.Float(top,bottom);
       g2.setPaint(StdColor.BLACK.color());
       g2.setStroke(new BasicStroke(stroke));
       g2.draw(line);
       // The two sigma lines use the thinner boundary width, while the mean line stays thick. The
       // same halfStroke inset is kept for them.
       g2.setStroke(new BasicStroke(app.boundaryWidth().intValue()));
       x = (float) (stats.avg() - CONFIDENCELEVEL*stats.sigmaOfAvg());
       xLine = new XYpoint.Float(x,0f);
       xPos = panel.xPos(xLine);
       top    = new Point2D.Float(xPos,(float)(bar.getY()+halfStroke));
       bottom = new Point2D.Float(xPos,(float)(bar.getY()+bar.getHeight()-halfStroke));
       line   = new Line2D.Float(top,bottom);
       g2.draw(line);
       x = (float) (stats.avg() + CONFIDENCELEVEL*stats.sigmaOfAvg());
       xLine = new XYpoint.Float(x,0f);
       xPos = panel.xPos(xLine);
       top    = new Point2D.Float(xPos,(float)(bar.getY()+halfStroke));
       bottom = new Point2D.Float(xPos,(float)(bar.getY()+bar.getHeight()-halfStroke));
       line   = new Line2D.Float(top,bottom);
       g2.draw(line);
    }
    
    
    private static void checkData(Collection<Dataset.List<XYpoint.Float>> sets) throws Exception {
       for (Dataset.List<XYpoint.Float> set : sets) {
          Iterator<XYpoint.Float> iter=set.iterator();
          while (iter.hasNext()) {
             XYpoint.Float point = iter.next();
             // -99999.0 marks a value that was never set. The x of a point is required.
             if (point.x() == -99999.0) 
                Utility.throwError("HorzOverlapDrawer: x required");
             if (point.y() == -99999.0) {
                Utility.throwError("HorzOverlapDrawer: y (bar width) required");
                // Only reached if throwError returns. The continue skips the width test on the
                // marker value.
                continue;
             }
             if (point.y() < MINPIX) {
                Utility.throwError("HorzOverlapDrawer: y (bar width) must be >= 2");
             }
          }
       }
    }
    
    /**
     * Rows are laid out from 0 up to the bar count, so the y axis need not start at zero.
     */
    public boolean yMinAlwaysZero()                  {return false;}
    
    public float minX(Chart chart)                   {setup(chart); return iMinX;} 
    
    public float maxX(Chart chart)                   {setup(chart); return iMaxX;} 
    
    public float minY(Chart chart)                   {setup(chart); return 0f;} 
    
    /**
     * The y range is one unit per bar: 0 to iNumBars.
     */
    public float maxY(Chart chart)                   {setup(chart); return iNumBars;} 
    
    private void setup(Chart chart) {
       // Counted from this chart's own bars each time, since one drawer serves every chart.
       iNumBars = 0;
       iMinX    = Float.MAX_VALUE;
       iMaxX    = -Float.MAX_VALUE;
       Collection<Dataset.List<XYpoint.Float>> sets = chart.sets();
       for (Dataset.List<XYpoint.Float> set : sets) {
          Iterator<XYpoint.Float> iter=set.iterator();
          while (iter.hasNext()) {
             XYpoint.Float point = iter.next();
             ++iNumBars;
             float min = (float)point.x();
             if (min < iMinX) iMinX = min;
             // The far edge of a bar is x + width, so the x range covers every whole bar.
             float max = (float)(point.x()+point.y());
             if (max > iMaxX) iMaxX = max;
          }
       }  
    }
    
    
    private HorzOverlapDrawer() {
    }
}
