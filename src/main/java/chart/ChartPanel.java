package chart;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import math.Dataset;
import math.XYpoint;

import mlib.MString;

import evnovia.StdColor;

import swing.ColorPanel;
import swing.HoverMgr;
import swing.StatusBox;

/**
 * Displays a chart.  The chart is defined within a Chart object, which
 * is passed to the ChartPanel constructor.
 */
public class ChartPanel extends ColorPanel {
	/**
	 * The chart definition drawn by this panel; every paint reads its appearance, data sets,
	 * drawer and lines from it.
	 */
	private Chart iChart = null;
	private int iLeftMargin = 0;
	private int iRightMargin = 0;
	private Rectangle iOuterBoundary = null;
	private Rectangle iInnerBoundary = null;
	/**
	 * -99999 marks a scale bound as not yet determined; scaleX and scaleY compare against this
	 * exact value, and rescale restores it.
	 */
	private float iMinScaleY = -99999;
	private float iMaxScaleY = -99999;
	private float iMinScaleX = -99999;
	private float iMaxScaleX = -99999;
	private HoverMgr iHoverMgr = null;
	
	private static final int TICKLEN = 5;			// length of the individual tick marks
	private static final int UNCERLINEWIDTH = 1; 	// width of the uncertainty lines
	private static final String LINESGROUP = "lines";
	private static final String FUNCSGROUP = "functions";
	
	/**
	 * Returns the gap between a label (e.g., the axis labels) and a scale number (e.g. the x-axis numbers),
	 * which is 1% of the screen width.
	 */
	private static int labelGap() {
		Toolkit tKit = Toolkit.getDefaultToolkit();
        Dimension screen = tKit.getScreenSize();
        int gap = (int)(0.5 + ((double)screen.width * 0.010));
        return gap;
	}
	
	
	/**
	 * Used to determine the range of the x- or y-axis in case one of the values is not explicitly
	 * specified.  Formats the absolute value of the passed float and, if its last digit isn't zero,
	 * sets that digit to zero, optionally carrying a one into the preceding digits.
	 * @param f  the float to be manipulated
	 * @param df  a formatter for the float
	 * @param increase  an indicator that the returned value should correspond with an increase or a decrease in value
	 * @return the adjusted value
	 */
	private static float adjustScale(float f, DecimalFormat df, boolean increase) {
		// Strings of length 1 other than "0" are returned unchanged, as are values whose last
		// formatted digit is already 0.
		float rtnFlt = f;
		boolean carry = false;		
		String valStr = df.format(Math.abs(f));
		MString valMStr = new MString(valStr);
		if (valMStr.equals("0"))
			rtnFlt = 0;
		else if (valMStr.length() > 1) {
			char[] values = valMStr.toCharArray();
	    	char lastVal = values[values.length - 1];
	    	if (lastVal != '0') {
            	int i = values.length - 1;
            	values[i--] = '0';
            	// Negative values are rounded on their absolute value, so carrying moves them away
            	// from zero. For example, f = -12.34 with increase false gives 13.0, which becomes
            	// -13.0 after the sign is restored, so a lower bound moves down.
            	if (increase ^ (f < 0)) {
            		carry = true;
			        // The carry runs right to left, skipping the decimal point. A 9 becomes 0 and
			        // passes the carry on, so "9.9" becomes "0.0" with a carry still pending.
			        while (i >= 0 && carry == true) {
			        	if (values[i] != '.') { 
			                if (values[i] <= '8') {
			                	values[i] += 1;
			                    carry = false;
			                }
			                else if (values[i] == '9') {
			                	values[i] = '0';
			                    carry = true;
			                }
        				}
				        i--;
	                }
				}
				valMStr = new MString(values);
            	// A carry out of the leading digit needs a new leading 1, for example "0.0"
            	// becomes "10.0", so an increased 9.94 becomes 10.0.
            	if (carry == true)
            		try {
            			valMStr.insert('1', 0);
	            	}
					catch (Exception xcp) {
						// can't happen
					}
				rtnFlt = Float.parseFloat(valMStr.toString());
				// The sign is restored only for a result above zero, so a result of 0 stays
				// positive zero.
				if (f < 0 && rtnFlt > Float.MIN_VALUE)
					rtnFlt *= -1;
            }
		}
		return rtnFlt;
    }
	
	
	/**
	 * Abstract class to draw a dataset on the surface of a chart.
	 */
	public abstract static class Drawer {
		public abstract void draw(Chart chart, ChartPanel panel, Graphics2D g2d) throws Exception;
		public float minX(Chart chart) {return chart.minX();}
		public float maxX(Chart chart) {return chart.maxX();}
		public float minY(Chart chart) {return chart.minY();}
		public float maxY(Chart chart) {return chart.maxY();}
		public abstract boolean yMinAlwaysZero();
	}
	
	/**
	 * Simple float rectangle class.
	 */
	public static class Rectangle {
		private Rectangle2D.Float iRect = null;
		
		/**
		 * Constructor.
		 * @param x  the x-coordinate of the upper-left corner of the rectangle
		 * @param y  the y-coordinate of the upper-left corner of the rectangle
		 * @param width  the width of the rectangle
		 * @param height  the height of the rectangle
		 */
		public Rectangle(float x, float y, float width, float height) {
			iRect = new Rectangle2D.Float(x, y, width, height);
		}
		public float getX() {return (float)iRect.getX();}
		public float getY() {return (float)iRect.getY();}
		public float getWidth() {return (float)iRect.getWidth();}
		public float getHeight() {return (float)iRect.getHeight();}
		public Rectangle2D.Float getRect() {return iRect;}
	}
	
	/**
	 * Draws a function on the surface of a ChartPanel.
	 */
	public static abstract class FuncDrawer implements Serializable {
		private int iLineWidth = 3;
		private StdColor iColor = null;
		private String iLabel = null;
		
		private static final long serialVersionUID = 1433480262372468556L;
		
		public FuncDrawer(int lineWidth, StdColor color, String label) {
			iColor = color;
			iLabel = label;
			iLineWidth = lineWidth;
			// An even line width is raised to the next odd value, for example 4 becomes 5, so the
			// stored width is always odd.
			int rem = iLineWidth % 2;
			if (rem == 0)
				iLineWidth++;
		}
		public int lineWidth() {return iLineWidth;}
		public StdColor color() {return iColor;}
		public String label() {return iLabel;}
		public abstract float xInc(ChartPanel panel);
		public abstract void draw(ChartPanel panel, Graphics2D g2d) throws Exception;
		
		/**
		 * Draws the passed list of points, using the passed panel.
		 */
		protected void drawPoints(ChartPanel panel, LinkedList<Point2D.Float> points, Graphics2D g2d) {
			Rectangle innerBoundary = panel.innerBoundary();
			Rectangle rect = new Rectangle(innerBoundary.getX() - iLineWidth, innerBoundary.getY() + iLineWidth,
										   innerBoundary.getWidth() - (2 * iLineWidth), innerBoundary.getHeight() - (2 * iLineWidth));
			// Float.MIN_VALUE means no visible point has been seen yet, so the first visible point
			// starts the path without drawing a segment.
			float lastXPix = Float.MIN_VALUE;
			float lastYPix = Float.MIN_VALUE;
			g2d.setPaint(iColor.color());
			g2d.setStroke(new BasicStroke(iLineWidth));						
			for (Point2D.Float point : points) {
				float xPix = panel.xPos((float)point.getX());
				float yPix = panel.yPos((float)point.getY());
				if (rect.getRect().contains(xPix, yPix)) {
					if (lastXPix != Float.MIN_VALUE)
						g2d.drawLine((int)lastXPix, (int)lastYPix, (int)xPix, (int)yPix);
					lastXPix = xPix;
					lastYPix = yPix;
				}
			}
			Shape shape = new Rectangle2D.Float(lastXPix - iLineWidth, lastYPix - iLineWidth, 2 * iLineWidth, 2 * iLineWidth);
			g2d.fill(shape);
			panel.hoverMgr().add("functions", iLabel, shape);
		}
	}
	
	/**
	 * Draws a line on the surface of a ChartPanel.  This is a "line" in the algebraic sense, not the "line" in the plotting
	 * sense.  A straight line on a ChartPanel surface is y = mx + b, and the class uses that formula.
	 */
	public static class LineDrawer extends FuncDrawer {
		private float iInter = 0.0F;
		private float iSlope = 0.0F;
		
		private static final long serialVersionUID = 1338398450620382286L;
		
		/**
		 * Sole constructor.  This draws the algebraic equation y = iInter + iSlope * x.
		 * @param lineWidth  the width of the line
		 * @param color  the color to use for drawing the line
		 * @param label  the label of the line
		 * @param b  the y-intercept
		 * @param m  the slope of the line
		 */
		public LineDrawer(int lineWidth, StdColor color, String label, float b, float m) throws Exception {
			super(lineWidth, color, label);
			iInter = b;
			iSlope = m;
		}
		
		/**
		 * The value to increment the x value for each successive point on the line; one point per pixel of the
		 * inner boundary's width.
		 */
		public float xInc(ChartPanel panel) {
			float inc = (panel.maxScaleX() - panel.minScaleX()) / panel.innerBoundary().getWidth();
			return inc;
		}
		
		/**
		 * Draws the line on the surface of the given chart panel.
		 */
		public void draw(ChartPanel panel, Graphics2D g2d) {
			LinkedList<Point2D.Float> points = new LinkedList<Point2D.Float>();
			float inc = xInc(panel);
			// The loop stops before maxScaleX, so the right edge point itself isn't added.
			for (float x = panel.minScaleX(); x < panel.maxScaleX(); x += inc) {
				float y = iSlope * x + iInter;
				points.add(new Point2D.Float(x, y));
			}
			drawPoints(panel, points, g2d);
		}
	}
	
	/**
	 * Sole constructor.
	 */
	public ChartPanel(Chart chart) throws Exception {
		iChart = chart;
		iHoverMgr = new HoverMgr(this);
	}

	/**
	 * Returns the chart that's displayed within this panel.
	 */
	public Chart chart() {return iChart;}
	
	/**
	 * Returns the boundary of the area within which the data is drawn.
	 */
	public Rectangle innerBoundary() {return iInnerBoundary;}
	
	/**
	 * Returns the ChartPanel's hover manager.
	 */
	public HoverMgr hoverMgr() {return iHoverMgr;}
	
	/**
	 * Returns the x-position within this panel that corresponds with (x).
	 */
	public float xPos(XYpoint.Float coord) {
		return xPos((float)coord.x());
	}
	
	/**
	 * Returns the y-position within this panel that corresponds with the passed y.
	 */
	public float yPos(XYpoint.Float coord) {
		return yPos((float)coord.y());
	}
	
	/**
	 * Returns the minimum y-value displayed on the y-axis.  If the chart's minY value wasn't specified,
	 * this returns a rounded version of the drawer's minY value.
	 */
	public float minScaleY() {return iMinScaleY;}
	
	/**
	 * Returns the maximum y-value displayed on the y-axis.  If the chart's maxY value wasn't specified,
	 * this returns a rounded version of the drawer's maxY value.
	 */
	public float maxScaleY() {return iMaxScaleY;}
	
	/**
	 * Returns the minimum x-value displayed on the x-axis.  If the chart's minX value wasn't specified,
	 * this returns a rounded version of the drawer's minX value.
	 */
	public float minScaleX() {return iMinScaleX;}
		
	/**
	 * Returns the maximum x-value displayed on the x-axis.  If the chart's maxX value wasn't specified,
	 * this returns a rounded version of the drawer's maxX value.
	 */
	public float maxScaleX() {return iMaxScaleX;}
	
	/**
	 * Resets the chart's x- and y-scales to the unset value.
	 */
	public void rescale() {
		iMinScaleY = -99999;
		iMaxScaleY = -99999;
		iMinScaleX = -99999;
		iMaxScaleX = -99999;
	}
	
	/**
	 * Paints this component on the provided graphics context.
	 */
	public void paintComponent(Graphics g) {
		// The order matters. Scales must be set before drawBoundary, which formats them into the y
		// labels and sizes the margins from them. drawBoundary must run before everything else,
		// because it sets the boundaries that the later steps use.
		Graphics2D g2d = (Graphics2D)g;
		super.paintComponent(g2d);
		Chart.Appearance app = iChart.appearance();
		setBackground(app.pageColor().color());
		// With no data sets only the background is painted; the boundaries and scales keep their
		// previous values.
		if (iChart.sets().size() == 0)
			return;
		scaleX(app);
		scaleY(app);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		drawBoundary(g2d);
		if (iChart.xLabel().length() > 0)
			drawXLabel(g2d);
		if (iChart.yLabel().length() > 0)
			drawYLabel(g2d);
		if (iChart.title().length() > 0)
			drawTitle(g2d);
		if (app.isShowYTicks())
			drawYTicks(g2d);
		if (app.isShowXTicks())
			drawXTicks(g2d);
		if (app.isShowXScales())
			drawXScales(g2d);
		if (app.isShowLegend())
			drawLegend(g2d);	
		// Hover shapes from the previous paint are dropped before redrawing, so stale regions
		// don't stay active after a resize or a data change.
		iHoverMgr.clear(LINESGROUP);
		iHoverMgr.clear(FUNCSGROUP);
		try {
			Collection<FuncDrawer> funcs = iChart.funcs();
			for (FuncDrawer fd : funcs)
				fd.draw(this, g2d);
			Collection<Dataset.List<XYpoint.Float>> sets = iChart.sets();
			for (Dataset.List<XYpoint.Float> set : sets)
				iHoverMgr.clear(set.name());
			iChart.drawer().draw(iChart, this, g2d);
			Collection<Chart.HorzLine> horzLines = iChart.horzLines();
			for (Chart.HorzLine line : horzLines)
				if (line.yPos() > iMinScaleY && line.yPos() < iMaxScaleY)			// make sure the line is within range so it's visible
					drawLine(line, g2d);
			Collection<Chart.VertLine> vertLines = iChart.vertLines();
			for (Chart.VertLine line : vertLines)
				if (line.xPos() > iMinScaleX && line.xPos() < iMaxScaleX)			// make sure the line is within range so it's visible
					drawLine(line, g2d);
		}
		catch (Exception xcp) {
			StatusBox.singleton().showMsg(xcp.toString(), true);
		}
	}
	
	/**
	 * Draws the rectangle surrounding this chart.
	 */
	private void drawBoundary(Graphics2D g2d) {
		// Strokes are centred on their path, so half the boundary width lies on each side. For
		// example, with a width of 2 and a left margin of 50, the outer boundary starts at x 49
		// and the inner boundary at x 51. Data is clipped to and scaled across the inner boundary.
		float width = getSize().width;
		float height = getSize().height;
		DecimalFormat df = new DecimalFormat(iChart.appearance().yScalesFormat());
		String topVertLabel = df.format(iMaxScaleY);		// text of the topmost y-axis label
		String botVertLabel = df.format(iMinScaleY);		// text of the bottom-most y-axis label
		g2d.setPaint(iChart.appearance().axesColor().color());
		float boundaryWidth = iChart.appearance().boundaryWidth();
		float halfBoundary = 0.5F * boundaryWidth;
		int leftMargin = leftMargin(g2d, topVertLabel, botVertLabel);
		iLeftMargin = leftMargin;
		// The margins are stored so that drawLegend can centre items in the right margin.
		iRightMargin = rightMargin(g2d);
		int vertMargin = iChart.appearance().vertMargin();
		width -= leftMargin + iRightMargin;
		height -= 2 * vertMargin;
		Rectangle2D rect = new Rectangle2D.Float((float)leftMargin, (float)vertMargin, width, height);
		g2d.setStroke(new BasicStroke(boundaryWidth));
		g2d.draw(rect);
		iOuterBoundary = new Rectangle(leftMargin - halfBoundary, vertMargin - halfBoundary, 
								   	   width + boundaryWidth, height + boundaryWidth);
		width -= boundaryWidth;
		height -= boundaryWidth;
		iInnerBoundary = new Rectangle(leftMargin + halfBoundary, vertMargin + halfBoundary, 
			   	       width, height);				
		g2d.setPaint(iChart.appearance().chartColor().color());
		g2d.fill(iInnerBoundary.getRect());
		// The y scale labels are drawn here because the label strings are already formatted for
		// the margin calculation.
		if (iChart.appearance().isShowYScales())
			drawYScales(g2d, topVertLabel, botVertLabel);
	}
	
	/**
	 * Returns the left margin: the configured left margin, or more if needed to fit the y-axis scale values.
	 */
	private int leftMargin(Graphics2D g2d, String topVertLabel, String botVertLabel) {
		float boundaryWidth = iChart.appearance().boundaryWidth();
		float halfBoundary = 0.5F * boundaryWidth; 
		int margin = iChart.appearance().leftMargin();
		Font font = iChart.appearance().scalesFont();
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D rect = font.getStringBounds(topVertLabel, context);
		float aMargin = halfBoundary + (float)rect.getWidth() + labelGap();
		if (aMargin > margin)
			margin = (int)(aMargin + 0.5);
		rect = font.getStringBounds(botVertLabel, context);
		aMargin = (float)rect.getWidth() + halfBoundary + labelGap();
		if (aMargin > margin)
			margin = (int)(aMargin + 0.5);
		return margin;
	}
	
	/**
	 * Returns the size of the right margin.
	 */
	private int rightMargin(Graphics2D g2d) {
		Chart.Appearance app = iChart.appearance();
		// The default is half the configured left margin. It is widened to the widest legend text
		// plus a label gap on each side when the legend is shown.
		int margin = app.leftMargin() / 2;
		if (app.isShowLegend()) {
			Collection<Chart.LegendItem> items = iChart.legendItems();
			if (items.size() > 0) {
				float maxSize = 0;
				Font font = app.labelsFont();
				FontRenderContext context = g2d.getFontRenderContext();
				for (Chart.LegendItem item : items) {
					Rectangle2D rect = font.getStringBounds(item.text(), context);
					if ((float)rect.getWidth() > maxSize)
						maxSize = (float)rect.getWidth();
				}
				maxSize += 2 * labelGap();			
				if (maxSize > margin)
					margin = (int)(maxSize + 0.5);
			}
		}
		return margin;
	}
		
	/**
	 * Draws the title on the graphics context surface.
	 */
	private void drawTitle(Graphics2D g2d) {
		Font font = iChart.appearance().titleFont();
		g2d.setFont(font);
		String title = iChart.title();				
		FontRenderContext context = g2d.getFontRenderContext();
		float descent = font.getLineMetrics(title, context).getDescent();
		Rectangle2D rect = font.getStringBounds(title, context);
		// The baseline sits three descents above the outer boundary, and the title is centred over
		// the inner boundary.
		float y = iOuterBoundary.getY() - (3 * descent);
		float x = iInnerBoundary.getX() + ((iInnerBoundary.getWidth() - (float)rect.getWidth()) / 2);
		g2d.setPaint(iChart.appearance().titleColor().color());		
		g2d.drawString(title, (int)x, (int)y);
	}
	
	/**
	 * Draws the y label.
	 */
	private void drawYLabel(Graphics2D g2d) {
		float height = getSize().height;
		Font font = iChart.appearance().labelsFont();
		g2d.setFont(font);
		String label = iChart.yLabel();				
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D rect = font.getStringBounds(label, context);
		// After a -90 degree rotation, the drawing coordinate (x, y) lands at device point (y,
		// -x). So y here is the device column, two label gaps left of the boundary, and a negative
		// x of half the panel height plus half the text width centres the text vertically.
		float y = iOuterBoundary.getX() - (2 * labelGap());
		float x = -1.0F * (height / 2 + ((float)rect.getWidth() / 2));
		AffineTransform at = g2d.getTransform();
		AffineTransform rot = new AffineTransform();
		// The rotation is composed with the current transform, and the saved
		// transform is put back afterwards.
		rot.setToRotation(Math.PI / (-2), 0, 0);
		g2d.transform(rot);
		g2d.setPaint(iChart.appearance().labelsColor().color());
		g2d.drawString(label, (int)x, (int)y);
		g2d.setTransform(at);
	}
	
	/**
	 * Draws the y ticks on the left and right sides of the chart.
	 */
	private void drawYTicks(Graphics2D g2d) {
		Chart.Appearance app = iChart.appearance();
		float tickWidth = app.tickWidth();
		float halfTick = tickWidth / 2.0F;
		g2d.setStroke(new BasicStroke(tickWidth));
		g2d.setPaint(app.ticksColor().color());
    	// numYTicks ticks divide the height into numYTicks + 1 equal gaps. For example, 4 ticks
    	// over 250 pixels are spaced 50 apart, with none on the edges.
    	float yGap = iInnerBoundary.getHeight() / (app.numYTicks() + 1);
    	float y = iInnerBoundary.getY() + yGap;
    	float yMax = iInnerBoundary.getY() + iInnerBoundary.getHeight();
    	while (y < yMax) {
			if (!app.isExtendTicks()) {
        		float x = iInnerBoundary.getX() + halfTick;
	        	Point2D left = new Point2D.Float(x, y);
       			Point2D right = new Point2D.Float(x + TICKLEN, y);
        		Line2D rect = new Line2D.Float(left, right);
				g2d.draw(rect);
        		x = iInnerBoundary.getX() + iInnerBoundary.getWidth() - halfTick;
	        	left = new Point2D.Float(x, y);
        		right = new Point2D.Float(x - TICKLEN, y);
        		rect = new Line2D.Float(left, right);
				g2d.draw(rect);
        	}
        	else {
        		float x = iInnerBoundary.getX() + halfTick;
        		Point2D left = new Point2D.Float(x, y);
        		Point2D right = new Point2D.Float(x + iInnerBoundary.getWidth() - tickWidth, y);
        		Line2D line = new Line2D.Float(left, right);
				g2d.draw(line);
        	}
			y += yGap;
    	}	
	}
	
	/**
	 * Draws the top and bottom y scale values to the left of the boundary.
	 */
	private void drawYScales(Graphics2D g2d, String topVertLabel, String botVertLabel) {
		float halfBoundary = iChart.appearance().boundaryWidth() / 2;
		Font font = iChart.appearance().scalesFont();
		g2d.setFont(font);
		g2d.setPaint(iChart.appearance().scalesColor().color());
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D rect = font.getStringBounds(topVertLabel, context);
		float descent = font.getLineMetrics(topVertLabel, context).getDescent();
		float x = (float)(iOuterBoundary.getX() - rect.getWidth() - labelGap());
		float y = iOuterBoundary.getY() + halfBoundary + descent;
		g2d.drawString(topVertLabel, (int)x, (int)y);
		rect = font.getStringBounds(botVertLabel, context);
		descent = font.getLineMetrics(botVertLabel, context).getDescent();
		x = iOuterBoundary.getX() - (float)rect.getWidth() - labelGap();
		y = iOuterBoundary.getY() + iOuterBoundary.getHeight() - halfBoundary + 
						descent;
		g2d.drawString(botVertLabel, (int)x, (int)y);
	}
	
	/**
	 * Draws the x label at the bottom of the chart.
	 */
	private void drawXLabel(Graphics2D g2d) {
		Font font = iChart.appearance().labelsFont();
		g2d.setFont(font);
		String label = iChart.xLabel();				
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D rect = font.getStringBounds(label, context);
		float x = iInnerBoundary.getX() + ((iInnerBoundary.getWidth() - (float)rect.getWidth()) / 2);
		float y = iOuterBoundary.getY() + iOuterBoundary.getHeight() + (float)rect.getHeight() + labelGap() * 0.5F;
		g2d.setPaint(iChart.appearance().labelsColor().color());
		g2d.drawString(label, (int)x, (int)y);
	}
	
	/**
	 * Draws the x ticks on the top and bottom sides of the chart.
	 */
	private void drawXTicks(Graphics2D g2d) {
		Chart.Appearance app = iChart.appearance();
		float tickWidth = app.tickWidth();
		float halfTick = tickWidth / 2.0F;
		g2d.setStroke(new BasicStroke(app.tickWidth()));
		g2d.setPaint(iChart.appearance().ticksColor().color());
    	// numXTicks ticks divide the width into numXTicks + 1 equal gaps, with none on the left or
    	// right edges.
    	float xGap = iInnerBoundary.getWidth() / (app.numXTicks() + 1);
    	float x = iInnerBoundary.getX() + xGap;
    	float xMax = iInnerBoundary.getX() + iInnerBoundary.getWidth();
    	while (x < xMax) {
			if (!iChart.appearance().isExtendTicks()) {
        		float y = iInnerBoundary.getY() + iInnerBoundary.getHeight() - halfTick;
	        	Point2D bottom = new Point2D.Float(x, y);
        		Point2D top = new Point2D.Float(x, y - TICKLEN);
        		Line2D line = new Line2D.Float(bottom, top);
				g2d.draw(line);
        		y = iInnerBoundary.getY() + halfTick;
	        	top = new Point2D.Float(x, y);
        		bottom = new Point2D.Float(x, y + TICKLEN);
        		line = new Line2D.Float(top, bottom);
				g2d.draw(line);
        	}
        	else {
        		float y = iInnerBoundary.getY() + iInnerBoundary.getHeight() - halfTick;
				g2d.setStroke(new BasicStroke(tickWidth));
        		Point2D bottom = new Point2D.Float(x, y);
        		Point2D top = new Point2D.Float(x, iInnerBoundary.getY() + tickWidth / 2);
        		Line2D line = new Line2D.Float(bottom, top);
				g2d.draw(line);
        	}
			x += xGap;
    	}	
	}
	
	/**
	 * Displays the lower and upper x values below the bottom corners of the chart.
	 */
	private void drawXScales(Graphics2D g2d) {
		float halfBoundary = iChart.appearance().boundaryWidth() / 2;
		DecimalFormat df = new DecimalFormat(iChart.appearance().xScalesFormat());		
		String leftLabel = df.format(iMinScaleX);		// text of the leftmost x-axis label
		String rightLabel = df.format(iMaxScaleX);		// text of the right-most x-axis label
		Font font = iChart.appearance().scalesFont();
		g2d.setFont(font);
		g2d.setPaint(iChart.appearance().scalesColor().color());
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D rect = font.getStringBounds(leftLabel, context);
		// Each x label is centred under its corner of the boundary, half a label gap plus one text
		// height below it.
		float x = iOuterBoundary.getX() - ((float)rect.getWidth() / 2) + halfBoundary;
		float y = iOuterBoundary.getY() + iOuterBoundary.getHeight() + (float)rect.getHeight() +
				  labelGap() / 2;
		g2d.drawString(leftLabel, (int)x, (int)y);
		rect = font.getStringBounds(rightLabel, context);
		x = (float)(iOuterBoundary.getX() + iOuterBoundary.getWidth() - halfBoundary - (rect.getWidth() / 2));
		g2d.drawString(rightLabel, (int)x, (int)y);     
	}
	
	/**
	 * Determines the iMinScale and iMaxScale x-axis values.  If the user has given us a value for the chart's min or max
	 * value, we use that; otherwise we use the drawer's min or max value, adjusted using the chart's x-scales format so
	 * that it isn't printed with too many significant digits.
	 */
	private void scaleX(Chart.Appearance app) {		
		iMinScaleX = app.minX();
		// A bound left at -99999 in the appearance is taken from the drawer, rounded down for the
		// minimum and up for the maximum.
		if (iMinScaleX == -99999.0F && iMinScaleX == -99999.0F) {
			DecimalFormat df = new DecimalFormat(iChart.appearance().xScalesFormat());
			iMinScaleX = adjustScale(iChart.drawer().minX(iChart), df, false);
		}
		iMaxScaleX = app.maxX();
		if (iMaxScaleX == -99999.0F && iMaxScaleX == -99999.0F) {
			DecimalFormat df = new DecimalFormat(iChart.appearance().xScalesFormat());
			iMaxScaleX = adjustScale(iChart.drawer().maxX(iChart), df, true);
		}
	}
	
	/**
	 * Determines the iMinScale and iMaxScale y-axis values.  If the user has given us a value for the chart's min or max
	 * value, we use that; otherwise we use the drawer's min or max value, adjusted using the chart's y-scales format so
	 * that it isn't printed with too many significant digits.
	 */
	private void scaleY(Chart.Appearance app) {		
		iMinScaleY = app.minY();
		// The same rule as for x applies, using the y scale format.
		if (iMinScaleY == -99999.0F && iMinScaleY == -99999.0F) {
			DecimalFormat df = new DecimalFormat(iChart.appearance().yScalesFormat());
			iMinScaleY = adjustScale(iChart.drawer().minY(iChart), df, false);
		}
		iMaxScaleY = app.maxY();
		if (iMaxScaleY == -99999.0F && iMaxScaleY == -99999.0F) {
			DecimalFormat df = new DecimalFormat(iChart.appearance().yScalesFormat());
			iMaxScaleY = adjustScale(iChart.drawer().maxY(iChart), df, true);
		}
	}
	
	/**
	 * Draws this chart's horizontal lines.
	 */
	private void drawLine(Chart.HorzLine line, Graphics2D g2d) {
		float boundaryWidth = iChart.appearance().boundaryWidth();
		float halfBoundary = boundaryWidth / 2f;
		float y = yPos(line.yPos());
		float x = iInnerBoundary.getX() + halfBoundary;
		Point2D left = new Point2D.Float(x, y);
		float xRight = iInnerBoundary.getX() + iInnerBoundary.getWidth() - halfBoundary;
		Point2D right = new Point2D.Float(xRight, y);
		Line2D line2d = new Line2D.Float(left, right);
		g2d.setPaint(line.color().color());
		float width = line.width();
		// Widths of 1 or less are drawn 2 pixels wide.
		if (width <= 1)
			width = 2f;
		g2d.setStroke(new BasicStroke(width));
		g2d.draw(line2d);
		// The hover region is a band as tall as the boundary width along the line.
		Rectangle2D rect = new Rectangle2D.Float(x, y - halfBoundary, iInnerBoundary.getWidth() - halfBoundary,
												 boundaryWidth);
		hoverMgr().add(LINESGROUP, line.label(), rect);
		// An uncertainty of -1 means none. Otherwise thin lines are drawn at the value minus and
		// plus the uncertainty.
		if (line.uncer() != -1.0F) {
			y = yPos(line.yPos() - line.uncer());
			left = new Point2D.Float(x, y);
			right = new Point2D.Float(xRight, y);
			line2d = new Line2D.Float(left, right);
			g2d.setStroke(new BasicStroke(UNCERLINEWIDTH));
			g2d.draw(line2d);
			y = yPos(line.yPos() + line.uncer());
			left = new Point2D.Float(x, y);
			right = new Point2D.Float(xRight, y);
			line2d = new Line2D.Float(left, right);
			g2d.draw(line2d);			
		}
	}
	
	/**
	 * Draws this chart's vertical lines.
	 */
	private void drawLine(Chart.VertLine line, Graphics2D g2d) {
		// halfWidth comes from the configured width before widths of 1 or less are raised to 2, so
		// the line ends are inset by the configured half width.
		float width = line.width();
		float halfWidth = width / 2.0F;
		if (width <= 1)
			width = 2f;
		float boundaryWidth = iChart.appearance().boundaryWidth();
		float halfBoundary = boundaryWidth / 2f;
		float x = xPos(line.xPos());
		float y = iInnerBoundary.getY() + iInnerBoundary.getHeight() - halfWidth;
		g2d.setStroke(new BasicStroke(width));
		g2d.setPaint(line.color().color());			
    	Point2D bottom = new Point2D.Float(x, y);
    	Point2D top = new Point2D.Float(x, iInnerBoundary.getY() + halfWidth);
    	Line2D line2d = new Line2D.Float(bottom, top);
		g2d.draw(line2d);
		Rectangle2D rect = new Rectangle2D.Float(x - halfBoundary, iInnerBoundary.getY(), 
												 boundaryWidth, 
												 iInnerBoundary.getY() + iInnerBoundary.getHeight());
		hoverMgr().add(LINESGROUP, line.label(), rect);
		// An uncertainty of -1 means none. Otherwise thin lines span the full inner height at the
		// value minus and plus the uncertainty.
		if (line.uncer() != -1.0F) {
			float halfUncer = 0;
			x = xPos(line.xPos() - line.uncer());
			y = iInnerBoundary.getY() + iInnerBoundary.getHeight() - halfUncer;
			g2d.setStroke(new BasicStroke(UNCERLINEWIDTH));
	    	bottom = new Point2D.Float(x, y);
	    	top = new Point2D.Float(x, iInnerBoundary.getY() + halfUncer);
	    	line2d = new Line2D.Float(bottom, top);
			g2d.draw(line2d);
			x = xPos(line.xPos() + line.uncer());
	    	bottom = new Point2D.Float(x, y - halfUncer);
	    	top = new Point2D.Float(x, iInnerBoundary.getY() + halfUncer);
	    	line2d = new Line2D.Float(bottom, top);
			g2d.draw(line2d);
		}
	}
	
	/**
	 * Displays this chart's legend centered vertically in the right margin, just outside of the chart.
	 * After every item an empty String is drawn, and the y-value is increased by twice the height of the
	 * item's text bounds.
	 */
	private void drawLegend(Graphics2D g2d) {
		Collection<Chart.LegendItem> items = iChart.legendItems();
		Iterator<Chart.LegendItem> iter;
		Rectangle2D rect;
		if (items.size() > 0) {
			Font font = iChart.appearance().labelsFont();
			g2d.setFont(font);			
			FontRenderContext context = g2d.getFontRenderContext();		
			iter = items.iterator();
			rect = font.getStringBounds(iter.next().text(), context);
			// The block height allows two text heights per item plus one extra, and the block is
			// centred on the outer boundary's height.
			float height = (items.size() + 1) * (float)rect.getHeight() * 2;	// +1 for the intervening blank space
			 																	// and × 2 for the empty string in the drawString call
			float y = iOuterBoundary.getY() + (float)rect.getHeight() + 
						((iOuterBoundary.getHeight() - height) / 2f);
			float xLeft = iOuterBoundary.getX() + iOuterBoundary.getWidth();
			for (Chart.LegendItem item : items) {
				g2d.setPaint(item.color().color());
				rect = font.getStringBounds(item.text(), context);
				// Each item is centred horizontally in the right margin computed by rightMargin.
				float x = xLeft + (((float)iRightMargin - (float)rect.getWidth()) / 2f);
				MString text = new MString(item.text());
				text.capFirstChar();
				g2d.drawString(text.toString(), (int)x, (int)y);
				y += rect.getHeight();									// increment to the next line
				g2d.drawString("", (int)x, (int)y);						// empty string between the items
				y += rect.getHeight();	 								// increment again to the position for the next actual line
			}
		}
	}
	
	/**
	 * Returns the position (as an x-axis value) within this panel that corresponds with the passed x value.
	 */
	private float xPos(float x) {
		double width = iInnerBoundary.getWidth();
		double factor = (x - iMinScaleX) / (iMaxScaleX - iMinScaleX);
		double pos = iInnerBoundary.getX() + (width * factor);
		return (float)pos;
	}
	
	/**
	 * Returns the position (as a y-axis value) within this panel that corresponds with the passed y value.
	 */
	private float yPos(float y) {
		double height = iInnerBoundary.getHeight();
		double factor = (y - iMinScaleY) / (iMaxScaleY - iMinScaleY);
		double pos = iInnerBoundary.getY() + height - (height * factor);
		return (float)pos;
	}
}
