package chart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import math.Dataset;
import math.XYpoint;

import evnovia.StdColor;

import utilt.Utility;

/**
   Draws vertical bars for a bar chart.  Can also draw stacked bars, or a
   single set of bars with uncertainties, where each bar is stacked from a
   value part and an uncertainty part with a key line drawn across it.
   
   Bars are grouped by dataset, with spacing between bars and between
   datasets.
   
   XYpoint input:
     y > actual value on y axis
     yUncer > uncertainty on y value (on one side), used by the
              uncertainty type
     label > used in the hover text
     hover > displayed over the bar, optional
     stdColor > fill color for the bar, defaults to the appearance's
                item color
  Each set must have the same number of points.
*/
public class VertBarDrawer extends ChartPanel.Drawer
{
  
   public static VertBarDrawer singleton(){  return Singleton;}

   ///////////////////////private stuff ////////////////////
   private static VertBarDrawer Singleton = new VertBarDrawer();
   

   /** 
     If not stacked, the chart's own maxY is used.
   
     If stacked with uncertainties, the max of value plus uncertainty of the
     single set is used.
     
     Otherwise the max of the sums over all sets at each bar position is used.
   */                       
   public float maxY(Chart chart) {
      // 0 is returned unchanged only if type matches none of the branches.
      float max = 0; // no negatives
      Chart.VertBarAppearance app = (Chart.VertBarAppearance) chart.appearance();
      Chart.VertBarAppearance.Type type = app.type();
      if (type.equals(Chart.VertBarAppearance.Type.NOTSTACKED)) {
         max = chart.maxY();
      } else if (type.equals(Chart.VertBarAppearance.Type.STACKEDWITHUNCER)) {
         max = -Float.MAX_VALUE;
         Iterator<Dataset.List<XYpoint.Float>> iter = chart.sets().iterator();
         // Only the first set counts, since checkStackedUncer allows exactly one set for this
         // type.
         Dataset.List<XYpoint.Float> set = iter.next();
         Iterator<XYpoint.Float> points=set.iterator();
         while (points.hasNext()) {
            XYpoint.Float point = points.next();
            // The top of an uncertainty bar is y + yUncer. This matches the stack split in
            // drawStackedUncer.
            float y = (float)(point.y() + point.yUncer());
            if (y > max) max = y;
         }
      }  else { // sum of stacked values
         max = -Float.MAX_VALUE;
         int size = -1;
         LinkedList<XYpoint.Float[]> arrays = new LinkedList<XYpoint.Float[]>();
         for (Dataset.List<XYpoint.Float> set : chart.sets()) {
            XYpoint.Float[] points = new XYpoint.Float[set.size()];
            Iterator<XYpoint.Float> iter= set.iterator();
            int i=0;
            while (iter.hasNext()) points[i++] = iter.next();
            arrays.add(points);
            // Assumes all sets have the same length. If a later set is shorter, the summing below
            // goes out of bounds.
            size = points.length;  // same for all sets
         }
         float[] sums = new float[size];  
         Iterator<XYpoint.Float[]> iter = arrays.iterator();
         while (iter.hasNext()) {
            XYpoint.Float[] array = iter.next();
            for (int i = 0; i < sums.length; ++i) {
               // Example: set A y = {2, 5} and set B y = {3, 1} give sums {5, 6}, so max = 6.
               sums[i] += array[i].y();
            }
         }
         for (float y : sums) {
            if (y > max) max = y;
         }
      }
      return max;
   }
   
   ///////////////////////  inherited methods //////////////////
   public boolean yMinAlwaysZero()             {return true;}
    
   public float minY(Chart chart)              {return 0f;}

   public void draw (Chart chart, ChartPanel panel, Graphics2D g2) 
      throws Exception
   {
      Chart.VertBarAppearance app = (Chart.VertBarAppearance) chart.appearance();
      Chart.VertBarAppearance.Type type = app.type();
      Collection<Dataset.List<XYpoint.Float>> sets = chart.sets();
      float barWidth = barWidth(app,sets,panel);
      if (type.equals(Chart.VertBarAppearance.Type.NOTSTACKED)) {
         drawNotStacked(chart,app,panel,barWidth,g2);
         
      } else if (type.equals(Chart.VertBarAppearance.Type.STACKED)) {
         drawStacked(app,panel,barWidth,sets,g2);
      } else {
         drawStackedUncer(chart,app,panel,barWidth,g2);
      }
   }

   
   ///////////////////////// private methods //////////////////////
   private static void drawNotStacked(Chart chart, Chart.VertBarAppearance app, 
         ChartPanel panel, float barWidth, Graphics2D g2) {
      Collection<Dataset.List<XYpoint.Float>> sets = chart.sets();
      DecimalFormat yFormat = new DecimalFormat(app.yScalesFormat());
      ChartPanel.Rectangle boundary = panel.innerBoundary();
      
      // position of first bar
      float x = boundary.getX() + 0.33f*barWidth;  
       
      // common bottom of all the bars
      XYpoint.Float aPoint = new XYpoint.Float(0f);
      // The pixel row for y = 0. Every bar hangs down to this line.
      float barsBottom = panel.yPos(aPoint); 

       // draw the bars
       for (Dataset.List<XYpoint.Float> set : sets) {
          Iterator<XYpoint.Float> iter=set.iterator();
          while (iter.hasNext()) {
             XYpoint.Float point = iter.next();
             float top = panel.yPos(point);
             // The bar's top comes from the data. The rectangle itself is anchored to the boundary
             // bottom, which matches barsBottom only when y = 0 sits at the bottom edge, as
             // yMinAlwaysZero requires.
             float barHeight = barsBottom - top;
             float y = boundary.getY() +
                       boundary.getHeight() - barHeight;
             Rectangle2D bar = new Rectangle2D.Float(x,y,barWidth,barHeight);
             StdColor color = point.stdColor();
             if (color == null) color = app.defaultItemColor();
             g2.setPaint(color.color());
             g2.fill(bar);
             if (point.getHover() == null)
                point.setHover(point.label()+": "+yFormat.format(point.y()));
             panel.hoverMgr().add(set.name(),point.getHover(),bar);
             // The x position keeps advancing across sets, so each dataset's bars follow the
             // previous group.
             x += barWidth + app.barSpacing().intValue(); // next bar location in group
          }
          x += app.datasetSpacing().intValue();   // next dataset has some more space
       }
   }

   
   private static void drawStacked(Chart.VertBarAppearance app,
          ChartPanel panel, float barWidth,  
          Collection<Dataset.List<XYpoint.Float>> sets, Graphics2D g2) {
      DecimalFormat yFormat = new DecimalFormat(app.yScalesFormat());
      ChartPanel.Rectangle boundary = panel.innerBoundary();
      
      XYpoint.Float aPoint = new XYpoint.Float(0f);
      float bottom = panel.yPos(aPoint);
      float[] barTops     = null;
      // Sized from the first set. Later sets must have at least as many points.
      float[] barBottoms  = new float[0];

      int setNum = 0;
      // draw stacked bars: each dataset is treated in order
      for (Dataset.List<XYpoint.Float> set : sets) {
         ++setNum;
         XYpoint.Float[] points = new XYpoint.Float[set.size()];
         int i = 0;
         Iterator<XYpoint.Float> iter = set.iterator();
         while (iter.hasNext()) {
            points[i++] = iter.next();
         }
         // Reset for each set, so every set stacks onto the same column positions.
         float x = boundary.getX() + 0.5f*barWidth;  // position of bar
         // on first set
         if (barTops == null) {
            barTops    = new float[points.length];
            barBottoms = new float[points.length];
            for (i = 0; i < barTops.length; ++i) {
               barTops[i]    = 0f;
               barBottoms[i] = bottom;
            }
         }
         for (i = 0; i < points.length; ++i) {
            // After the first set, each segment sits on the top left by the previous set. A stored
            // top of exactly 0 px is treated as not stacked.
            if (barTops[i] > 0f) barBottoms[i] = barTops[i];  // stack
            XYpoint.Float point = points[i];
            // The segment's height is that of the point's own y, measured from zero, and not its
            // cumulative value.
            float barHeight = bottom - panel.yPos(point);
            float y = barBottoms[i] - barHeight;
            Rectangle2D bar = new Rectangle2D.Float(x,y,barWidth,barHeight);
            StdColor color = point.stdColor();
            if (color == null) color = app.defaultItemColor();
            g2.setPaint(color.color());
            g2.fill(bar);
            // sets above the first get an emphasized key line
            if (app.type().equals(Chart.VertBarAppearance.Type.STACKEDWITHUNCER) && setNum > 1) {
               g2.setPaint(app.uncerLineColor().color());
               g2.setStroke(new BasicStroke(app.boundaryWidth().intValue()));
               Point2D left,right;
               if (point.weight() > 0) {  // center of bar gets a line
                  left = new Point2D.Float(x,y+barHeight/2);
                  right = new Point2D.Float(x+barWidth,y+barHeight/2);
                  Line2D line = new Line2D.Float(left,right);
                  g2.draw(line);
               } else {
                  left = new Point2D.Float(x,y+barHeight); // lower edge of bar gets line
                  right = new Point2D.Float(x+barWidth,y+barHeight);
                  Line2D line = new Line2D.Float(left,right);
                  g2.draw(line);
               }
            }
            if (point.getHover() == null)
               point.setHover(point.label()+": "+yFormat.format(point.y()));
            
            panel.hoverMgr().add(set.name(),point.getHover(),bar);
            x += barWidth + app.barSpacing().intValue(); // next bar location in group
            // Records this segment's top pixel so the next set stacks above it.
            barTops[i] = y;
         }
      }   
   }
   
   /*
    We change the set into two sets, one for values, another for uncertainties.
    These two sets are drawn stacked, and a key line is drawn across each bar
    of the upper (uncertainty) set.
   */
   private static void drawStackedUncer(Chart chart, Chart.VertBarAppearance app,
          ChartPanel panel, float barWidth, Graphics2D g2) throws Exception {
      checkStackedUncer(chart);
      DecimalFormat yFormat = new DecimalFormat(app.yScalesFormat());
      Iterator<Dataset.List<XYpoint.Float>> sets = chart.sets().iterator();
      Dataset.List<XYpoint.Float> set = sets.next(); // should only be one set anyway
      Dataset.List<XYpoint.Float> baseValues = new Dataset.List<XYpoint.Float>("values");
      Dataset.List<XYpoint.Float> uncers     = new Dataset.List<XYpoint.Float>("uncertainties");
      // want extra format digit
      DecimalFormat moreFormat = (DecimalFormat) yFormat.clone();
      moreFormat.setMaximumFractionDigits(yFormat.getMaximumFractionDigits()+1);
      Iterator<XYpoint.Float> points=set.iterator();
      while (points.hasNext()) { // make new sets
         XYpoint.Float point = points.next();
         XYpoint.Float baseValue = (XYpoint.Float) point.clone();
         XYpoint.Float uncer     = (XYpoint.Float) point.clone();
         String valueStr = moreFormat.format(point.y());
         String uncerStr = moreFormat.format(point.yUncer());
         String hover    = point.label() + ": " + valueStr + " +/- " + uncerStr;
         baseValue.setHover(hover);
         uncer.setHover(hover);
         /*
          uncer weight flags whether the key line goes at the center of the
          uncertainty bar (1) or at its lower edge (0).
         */
         float base = (float)(point.y() - point.yUncer());
         // Example: y = 10 and yUncer = 2 gives a base of 8 with an uncertainty segment of 4,
         // spanning 8 to 12 with the key line at 10.
         if (base > 0f) { // normal case
            baseValue.setY(base);
            baseValues.add(baseValue);
            uncer.setY((float)(2*point.yUncer()));
            uncer.setColor(app.uncerColor());
            uncer.setWeight(1);
            uncers.add(uncer);
         } else { // uncertainty would reach below zero: keep full value, stack uncer on top
            baseValues.add(baseValue);
            uncer.setY((float)(point.yUncer()));
            uncer.setColor(app.uncerColor());
            uncer.setWeight(0);
            uncers.add(uncer);
         }
      }
      Collection<Dataset.List<XYpoint.Float>> splitSets = new LinkedList<Dataset.List<XYpoint.Float>>();
      splitSets.add(baseValues);
      splitSets.add(uncers);
      Chart.VertBarAppearance.Type type = app.type();
      // drawStacked reads the type from app to decide on key lines. It is set here and restored
      // afterwards, but it is not restored if drawStacked throws.
      app.setType(Chart.VertBarAppearance.Type.STACKEDWITHUNCER);
      drawStacked(app, panel, barWidth, splitSets, g2);
      app.setType(type); // restore
   }
   
   /* Compute the width for a bar given the number of bars, other spacings,
      etc. This will depend on whether it is stacked or not.  Possibly
      adjust spaces to give a bar at least 1 px wide.
   */
   private static float barWidth(Chart.VertBarAppearance app, 
            Collection<Dataset.List<XYpoint.Float>> sets, ChartPanel panel) {
      float width    = 0;  // the width of one bar on screen
      Iterator<Dataset.List<XYpoint.Float>> iter = sets.iterator();
      // Throws NoSuchElementException when there are no sets, so the null check below does not
      // cover an empty chart.
      Dataset.List<XYpoint.Float> firstSet = iter.next();
      if (firstSet != null) {
         int numBars    = firstSet.size();
         boolean stacked  =!app.type().equals(Chart.VertBarAppearance.Type.NOTSTACKED);
         // Unstacked bars stand side by side, so every point of every set needs a column.
         if (!stacked)  numBars *= sets.size();
         float barSpaces = numBars*app.barSpacing().intValue();  // total space between bars
         // spacings between set groups
         float setSpaces = app.datasetSpacing().intValue();
         if (!stacked)   
            setSpaces = sets.size()*app.datasetSpacing().intValue()+app.datasetSpacing().intValue()/2;
         float panelWidth = panel.innerBoundary().getWidth();
         // Example: 600 px, 10 bars, spacing 5 and set spacing 20 gives (600 - 50 - 20)/10 = 53.
         width = (panelWidth - barSpaces - setSpaces)/numBars; 
         
         /* If bars would be narrower than 1 px, the bar spacing is set to 0.
          Otherwise the bars are cut back a little to leave some visible
          background.
         */
         if (width < 1) {
            // Changes the shared appearance permanently, so later draws also get zero bar spacing.
            app.setBarSpacing(0);
            width = (panelWidth - setSpaces - numBars*app.barSpacing().intValue())/numBars;
         } else {
            // Takes half a bar's width from the total, so bars shrink slightly, e.g. 53 becomes
            // (530 - 26.5)/10 = 50.35.
            width = (panel.innerBoundary().getWidth() -
               barSpaces - setSpaces - width/2)/numBars;
         }
      }
      return width;
   }

   
   private static void checkStackedUncer(Chart chart) throws Exception {
      Collection<Dataset.List<XYpoint.Float>> sets = chart.sets();
      if (sets.size() == 1) {
         int size = -1;
         for (Dataset.List<XYpoint.Float> set : sets) {
            // With exactly one set required, this size comparison never fails.
            if(size < 0)  size = set.size();
            else if (set.size() != size)  
               Utility.throwError("VertBarDrawer: sets must be same size");
            Iterator<XYpoint.Float> iter = set.iterator();
            while (iter.hasNext()) {
               XYpoint.Float point = iter.next();
               // Negative values are rejected because the stack is measured upward from zero.
               if (point.y() < 0 || point.x() < 0) 
                  Utility.throwError("VertBarDrawer: all x and y values must be positive");
            }
         }
      } else 
         Utility.throwError("VertBarDrawer: type StackedWithUncer must have exactly 1 set");
   }
   
   
    private VertBarDrawer() {
    }
}
