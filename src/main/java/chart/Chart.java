/*
 * Holds a chart's title, axis labels, named point datasets, reference lines, legend items,
 * function drawers and an Appearance, and picks a drawer singleton from the appearance's exact
 * class. Charts persist as gzip-compressed Java serialization through write and the static read.
 * Because the drawer field is transient, readObject reruns setupDrawer after the default fields
 * come back, just as the constructor does. Datasets enter through addDataset, which rejects empty
 * sets and names already present; the min and max methods scan every point of every set, and
 * export turns the sets into per-set and per-color column pairs of a text table.
 */
package chart;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import math.Dataset;
import math.XYpoint;

import mlib.MString;
import mlib.MTextDataTable;

import evnovia.StdColor;

import utilt.Utility;

public class Chart implements Serializable
{	
	private String iTitle = "";
	private String iXLabel = "";
	private String iYLabel = "";
	/**
	 * Each dataset is held as a Dataset.List; addDataset refuses a name that getDataset already
	 * finds, and that lookup ignores case.
	 */
	private LinkedList<Dataset.List<XYpoint.Float>> iSets = new LinkedList<Dataset.List<XYpoint.Float>>();
	private LinkedList<HorzLine> iHorzLines = new LinkedList<HorzLine>();
	private LinkedList<VertLine> iVertLines = new LinkedList<VertLine>();
	private LinkedList<LegendItem> iLegendItems = new LinkedList<LegendItem>();
	private LinkedList<ChartPanel.FuncDrawer> iFuncs = new LinkedList<ChartPanel.FuncDrawer>();
	private Appearance iAppearance = null;
	/**
	 * Transient, so write never stores it; the constructor and readObject both fill it through
	 * setupDrawer, so it is set on every chart built or read this way.
	 */
	private transient ChartPanel.Drawer iDrawer = null;
	
	public static final String FILEEXT = ".cht";
	public static final String APPEXT = ".cap";
	/**
	 * Uncertainty given to lines built without one, such as by the four-argument HorzLine
	 * constructor.
	 */
	public static final float NOUNCER = -1.0f;
	private static final long serialVersionUID = 6984814297663672441L;
	
	/**
	 * Reads chart from file.
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static Chart read(String path) throws Exception
	{
		// The file must hold what write produces: a gzip stream wrapping one serialized Chart.
		Chart chart = null;
		
		// GZIPInputStream reads the gzip header in its constructor, so a file in another format
		// fails here with an IOException before any object is read.
		GZIPInputStream zipin = new GZIPInputStream(new FileInputStream(path));
		
		ObjectInputStream in = new ObjectInputStream(zipin);
		// The filter must be installed before the first readObject call; ObjectInputStream rejects
		// setting it once reading has begun.
		in.setObjectInputFilter(Utility.OWNCLASSES);
		
		// Deserialization runs the private readObject hook below, so the returned chart already
		// has its drawer; a stream whose top object is not a Chart ends in a ClassCastException.
		chart = (Chart)in.readObject();
		
		// Closing the object stream also closes the gzip and file streams it wraps.
		in.close();
		
		return chart;
	}
	
	/**
	 * Immutable description of a horizontal reference line at a y value, with color, label, width
	 * and an uncertainty that defaults to NOUNCER.
	 */
	public static class HorzLine implements Serializable
	{
		private float iYpos = 0;
		private StdColor iColor = null;
		private String iLabel = null;
		private float iUncer = NOUNCER;
		private int iWidth = 0;
		
		private static final long serialVersionUID = -8681199722559793856L;
		
		/**
		 * Creates a horizontal line to show on plot.
		 * @param y
		 * @param color
		 * @param label
		 * @param width
		 * @param uncer
		 */
		public HorzLine(float y, StdColor color, String label, int width, float uncer)
		{
			iYpos = y;
			iColor = color;
			iLabel = label;
			iUncer = uncer;
			iWidth = width;
		}
		
		/**
		 * Creates a horizontal line to show on plot, using the boundary width of the appearance.
		 * @param y
		 * @param color
		 * @param label
		 * @param app
		 */
		public HorzLine(float y, StdColor color, String label, Appearance app)
		{
			// Leaves iUncer at NOUNCER and takes the width from the appearance's boundary width,
			// which is unboxed from an Integer here.
			iYpos = y;
			iColor = color;
			iLabel = label;
			iWidth = app.boundaryWidth();
		}
		
		/**
		 * Y position of line.
		 * @return
		 */
		public float yPos()
		{
			return iYpos;
		}
		
		/**
		 * Color of line.
		 * @return
		 */
		public StdColor color()
		{
			return iColor;
		}
		
		/**
		 * Label to display on line.
		 * @return
		 */
		public String label()
		{
			return iLabel;
		}
		
		/**
		 * Value of uncertainty.
		 * @return
		 */
		public float uncer()
		{
			return iUncer;
		}

		/**
		 * Width of line.
		 * @return
		 */
		public int width()
		{
			return iWidth;
		}
	}
	
	/**
	 * Vertical counterpart of HorzLine; it has only the constructor that takes width and
	 * uncertainty directly.
	 */
	public static class VertLine implements Serializable
	{
		private float iXpos = 0;
		private StdColor iColor = null;
		private String iLabel = null;
		private float iUncer = NOUNCER;
		private int iWidth = 0;
		
		private static final long serialVersionUID = 6251151774371000453L;
		
		/**
		 * Create a vertical line to show on plot.
		 * @param x
		 * @param color
		 * @param label
		 * @param width
		 * @param uncer
		 */
		public VertLine(float x, StdColor color, String label, int width, float uncer)
		{
			iXpos = x;
			iColor = color;
			iLabel = label;
			iUncer = uncer;
			iWidth = width;
		}
		
		/**
		 * X position of line.
		 */
		public float xPos()
		{
			return iXpos;
		}
		
		/**
		 * Color of line.
		 * @return
		 */
		public StdColor color()
		{
			return iColor;
		}
		
		/**
		 * Label to display on line.
		 * @return
		 */
		public String label()
		{
			return iLabel;
		}
		
		/**
		 * Value of uncertainty.
		 * @return
		 */
		public float uncer()
		{
			return iUncer;
		}

		/**
		 * Width of line.
		 * @return
		 */
		public int width()
		{
			return iWidth;
		}
	}
	
	/**
	 * Text and color pair stored by addLegend and listed by legendItems.
	 */
	public static class LegendItem implements Serializable
	{
		private String iText = null;
		private StdColor iColor = null;
		
		private static final long serialVersionUID = -8126244469105394056L;

		public LegendItem(String text, StdColor color)
		{
			iText = text;
			iColor = color;
		}
		
		public String text()
		{
			return iText;
		}
		
		public StdColor color()
		{
			return iColor;
		}
	}

	
	/**
	 * Shared settings for every chart kind; which concrete subclass is passed to the Chart
	 * constructor decides the drawer.
	 */
	public static abstract class Appearance implements Serializable
	{
		private StdColor iPageColor = StdColor.WHITE;
		private StdColor iChartColor = StdColor.PALEYELLOW;
		private StdColor iAxesColor = StdColor.BLACK;
		private StdColor iDefaultItemColor = StdColor.SLATEBLUE;
		private Integer iBoundaryWidth = 1;
		private Integer iEmphasisLineWidth = 3;
		private Integer iTickWidth = 1;
		private Font iTitleFont = null;
		private StdColor iTitleColor = StdColor.BLUE;
		private Font iLabelsFont = null;
		private StdColor iLabelsColor = StdColor.BLUE;
		private Font iScalesFont = null;
		private StdColor iScalesColor = StdColor.BLUE;
		private StdColor iTicksColor = StdColor.GRAY;
		private String iXScalesFormat = "0";
		private String iYScalesFormat = "0";
		private Integer iNumXTicks = 4;
		private Integer iNumYTicks = 4;
		private Boolean iShowXScales = true;
		private Boolean iShowYScales = true;
		private Boolean iExtendTicks = false;
		private Boolean iShowXTicks = true;
		private Boolean iShowYTicks = true;
		private Boolean iShowLegend = true;
		private Integer iLeftMargin = 75;
		private Integer iRightMargin = 75;
		private Integer iVertMargin = 50;
		/**
		 * All four axis limits start from the same value -99999f, and their setters accept any
		 * Float, null included.
		 */
		private Float iMinX = -99999f;
		private Float iMaxX = -99999f;
		private Float iMinY = -99999f;
		private Float iMaxY = -99999f;
		
		private static final long serialVersionUID = 2725872628058956085L;
		
		public Appearance()
		{
			// Both fonts derive from one size: with a standard size of 13, labels and scales get
			// 13 and the title gets (int)19.5, which is 19.
			int fontSize = Utility.stdFontSize();
			iLabelsFont = new Font("Dialog", Font.BOLD, fontSize);
			// Scales and labels start with the same Font object; Font is immutable, so this
			// sharing is harmless until setScalesFont replaces one of them.
			iScalesFont = iLabelsFont;
			iTitleFont = new Font("Dialog", Font.BOLD, (int)(1.5 * fontSize));
		}
		
		public StdColor pageColor()
		{
			return iPageColor;
		}
		/**
		 * Accepts null, unlike setChartColor and most other color setters, which keep the old
		 * color when given null.
		 */
		public void setPageColor(StdColor pageColor)
		{
			iPageColor = pageColor;
		}
		public StdColor chartColor()
		{
			return iChartColor;
		}
		public void setChartColor(StdColor color)
		{
			if(color != null)
				iChartColor = color;
		}
		public StdColor defaultItemColor()
		{
			return iDefaultItemColor;
		}
		public void setDefaultItemColor(StdColor color)
		{
			if(color != null)
				iDefaultItemColor = color;
		}
		public Font titleFont()
		{
			return iTitleFont;
		}
		public void setTitleFont(Font font)
		{
			if(font != null)
				iTitleFont = font;
		}
		public StdColor titleColor()
		{
			return iTitleColor;
		}
		public void setTitleColor(StdColor color)
		{
			if(color != null)
				iTitleColor = color;
		}

		public StdColor labelsColor()
		{
			return iLabelsColor;
		}
		public void setLabelsColor(StdColor color)
		{
			if(color != null)
				iLabelsColor = color;
		}
		public Font labelsFont()
		{
			return iLabelsFont;
		}
		public void setLabelsFont(Font font)
		{
			if(font != null)
				iLabelsFont = font;
		}
		public Font scalesFont()
		{
			return iScalesFont;
		}
		/**
		 * Stores null as given; callers of scalesFont must handle that case.
		 */
		public void setScalesFont(Font scalesFont)
		{
			iScalesFont = scalesFont;
		}
		public StdColor scalesColor()
		{
			return iScalesColor;
		}
		public void setScalesColor(StdColor scalesColor)
		{
			iScalesColor = scalesColor;
		}
		public StdColor axesColor()
		{
			return iAxesColor;
		}
		public void setAxesColor(StdColor color)
		{
			if(color != null)
				iAxesColor = color;
		}
		/**
		 * Margins, widths and tick counts are held as Integer wrappers and unboxed when their int
		 * setters are used.
		 */
		public Integer leftMargin()
		{
			return iLeftMargin;
		}
		public void setLeftMargin(int margin)
		{
			iLeftMargin = margin;
		}
		public Integer rightMargin()
		{
			return iRightMargin;
		}
		public void setRightMargin(int margin)
		{
			iRightMargin = margin;
		}
		public Integer vertMargin()
		{
			return iVertMargin;
		}
		public void setVertMargin(int margin)
		{
			iVertMargin = margin;
		}
		public Integer boundaryWidth()
		{
			return iBoundaryWidth;
		}
		public void setBoundaryWidth(int width)
		{
			iBoundaryWidth = width;
		}
		public Integer emphasisLineWidth()
		{
			return iEmphasisLineWidth;
		}
		public void setEmphasisLineWidth(int width)
		{
			iEmphasisLineWidth = width;
		}
		public Integer tickWidth()
		{
			return iTickWidth;
		}
		/**
		 * Takes an Integer, so null can be stored and tickWidth will then return null.
		 */
		public void setTickWidth(Integer width)
		{
			iTickWidth = width;
		}
		public Integer numYTicks()
		{
			return iNumYTicks;
		}
		public void setNumYTicks(int num)
		{
			iNumYTicks = num;
		}
		public Integer numXTicks()
		{
			return iNumXTicks;
		}
		public void setNumXTicks(int num)
		{
			iNumXTicks = num;
		}
		public Boolean isExtendTicks()
		{
			return iExtendTicks;
		}
		public void setExtendTicks(boolean extendTicks)
		{
			iExtendTicks = extendTicks;
		}
		public StdColor ticksColor()
		{
			return iTicksColor;
		}
		public void setTicksColor(StdColor ticksColor)
		{
			iTicksColor = ticksColor;
		}
		public void setShowYScales(boolean show)
		{
			iShowYScales = show;
		}
		public Boolean isShowYScales()
		{
			return iShowYScales;
		}
		public String xScalesFormat()
		{
			return iXScalesFormat;
		}
		public void setXScalesFormat(String format)
		{
			iXScalesFormat = format;
		}
		public String yScalesFormat()
		{
			return iYScalesFormat;
		}
		public void setYScalesFormat(String format)
		{
			iYScalesFormat = format;
		}
		public Boolean isShowXTicks()
		{
			return iShowXTicks;
		}
		public void setShowXTicks(boolean showXTicks)
		{
			iShowXTicks = showXTicks;
		}
		public Boolean isShowYTicks()
		{
			return iShowYTicks;
		}
		public void setShowYTicks(boolean showYTicks)
		{
			iShowYTicks = showYTicks;
		}
		public void setShowXScales(boolean show)
		{
			iShowXScales = show;
		}
		public Boolean isShowXScales()
		{
			return iShowXScales;
		}
		public Boolean isShowLegend()
		{
			return iShowLegend;
		}
		/**
		 * Takes a Boolean, so isShowLegend can return null after this call.
		 */
		public void setShowLegend(Boolean showLegend)
		{
			iShowLegend = showLegend;
		}
		public Float minX()
		{
			return iMinX;
		}
		public void setMinX(Float minX)
		{
			iMinX = minX;
		}
		public Float maxX()
		{
			return iMaxX;
		}
		public void setMaxX(Float maxX)
		{
			iMaxX = maxX;
		}
		public Float minY()
		{
			return iMinY;
		}
		public void setMinY(Float minY)
		{
			iMinY = minY;
		}
		public Float maxY()
		{
			return iMaxY;
		}
		public void setMaxY(Float maxY)
		{
			iMaxY = maxY;
		}
	}
	
	/**
	 * Scatter settings: marker shape, a center dot flag and a minimum point size that is kept
	 * even.
	 */
	public static class ScatterAppearance extends Appearance
	{
		/**
		 * Closed set of named marker shapes; the constructor is private, so the public constants
		 * are the only instances made in code.
		 */
		public static class Type implements Comparable<Type>, Serializable
		{
			private String iName = null;
			public static final Type SOLIDSQUARE = new Type("SolidSquare");
			public static final Type OPENSQUARE = new Type("OpenSquare");
			public static final Type SOLIDCIRCLE = new Type("SolidCircle");
			public static final Type OPENCIRCLE = new Type("OpenCircle");
			/**
			 * Declared after the constants so they are already built when the array is filled; its
			 * order is the order names() returns.
			 */
			private static Type[] Types = {SOLIDSQUARE, OPENSQUARE, SOLIDCIRCLE, OPENCIRCLE};
			
			private static final long serialVersionUID = 5560850726403860734L;
			
			public static String[] names()
			{
				String[] names = new String[Types.length];
				
				int i = 0;
				for(Type type : Types)
					names[i++] = type.name();
				
				return names;
			}
			
			/**
			 * Matches the exact, case-sensitive name and returns the first hit, or null when
			 * nothing matches.
			 */
			public static Type forName(String name)
			{
				Type type = null;
				for(int i = 0; i < Types.length && type == null; i++)
					if(Types[i].iName.equals(name))
						type = Types[i];
					
				return type;
			}
			
			/**
			 * Compares through equals, so a deserialized copy still maps to its name; a null
			 * argument finds no match and returns null.
			 */
			public static String nameForType(Type type)
			{
				String name = null;
				
				for(int i = 0; i < Types.length && name == null; i++)
					if(Types[i].equals(type))
						name = Types[i].iName;
				
				return name;
			}
			
			public String name()
			{
				return iName;
			}
			
			@Override
			public int compareTo(Type type)
			{
				int result = 0;
				
				if(type != this)
				{
					result = -1;
					if(type != null)
						result = iName.compareTo(type.iName);
				}
				
				return result;
			}
			
			@Override
			public boolean equals(Object obj)
			{
				if(compareTo((Type)obj) == 0)
					return true;
				return false;
			}
			
			@Override
			public int hashCode()
			{
				// Hashes the lowercased name, so names that are equal also hash equally, keeping
				// hashCode consistent with equals.
				return iName.toLowerCase().hashCode();
			}
			
			private Type(String name)
			{
				iName = name;
			}
		}
		
		private Type iType = Type.OPENCIRCLE;
		private Boolean iShowCenterDot = false;
		private Integer iMinPointSize = 0;
		
		private static final long serialVersionUID = 6984814297663672441L;

		public Integer getMinPointSize()
		{
			return iMinPointSize;
		}
		public void setMinPointSize(int size)
		{
			// Rounds an odd size up to the next even one: 5 becomes 6 while 4 stays 4. For
			// negative odd sizes the remainder is -1, so -3 is stored unchanged.
			int rem = size % 2;
			if(rem > 0)
				size++;
			iMinPointSize = size;
		}
		
		public Type type()
		{
			return iType;
		}
		public void setType(Type type)
		{
			iType = type;
		}

		public Boolean isShowCenterDot()
		{
			return iShowCenterDot;
		}
		public void setShowCenterDot(Boolean show)
		{
			iShowCenterDot = show;
		}
	}
	
	/**
	 * Vertical-bar settings: stacking mode, bar and dataset spacing, and the colors used to draw
	 * uncertainty.
	 */
	public static class VertBarAppearance extends Appearance
	{
		public static class Type implements Comparable<Type>, Serializable
		{
			private String iName = null;
			public static final Type NOTSTACKED = new Type("NotStacked");
			public static final Type STACKED = new Type("Stacked");
			public static final Type STACKEDWITHUNCER = new Type("StackedWithUncer");
			
			
			private static final long serialVersionUID = -6807060042488567444L;
			/**
			 * Textually after the three constants, so static initialization has built them first;
			 * placed above them the array would hold nulls.
			 */
			private static Type[] Types = {NOTSTACKED, STACKED, STACKEDWITHUNCER};
			
			public static String[] names()
			{
				String[] names = new String[Types.length];
				
				int i = 0;
				for(Type type : Types)
					names[i++] = type.name();
				
				return names;
			}
			
			/**
			 * Case-sensitive lookup by name; an unknown name yields null.
			 */
			public static Type forName(String name)
			{
				Type type = null;
				for(int i = 0; i < Types.length && type == null; i++)
					if(Types[i].iName.equals(name))
						type = Types[i];
					
				return type;
			}
			
			public static String nameForType(Type type)
			{
				String name = null;
				
				for(int i = 0; i < Types.length && name == null; i++)
					if(Types[i].equals(type))
						name = Types[i].iName;
				
				return name;
			}
			
			public String name()
			{
				return iName;
			}
			
			@Override
			public int compareTo(Type type)
			{
				int result = 0;
				
				// Identity first, then null, then name order: the same rules as the scatter Type.
				if(type != this)
				{
					result = -1;
					if(type != null)
						result = iName.compareTo(type.iName);
				}
				
				return result;
			}
			
			@Override
			public boolean equals(Object obj)
			{
				if(compareTo((Type)obj) == 0)
					return true;
				return false;
			}
			
			@Override
			public int hashCode()
			{
				// Consistent with equals, since equal names give equal lowercased hashes.
				return iName.toLowerCase().hashCode();
			}

			
			private Type(String name)
			{
				iName = name;
			}
		}
		
		private Type iType = Type.NOTSTACKED;
		private Integer iBarSpacing = 5;
		private Integer iDatasetSpacing = 25;
		private StdColor iUncerColor = StdColor.LIGHTGRAY;
		private StdColor iUncerLineColor = StdColor.BLACK;
		
		private static final long serialVersionUID = 7981987642468935744L;
		
		public Integer barSpacing()
		{
			return iBarSpacing;
		}
		public void setBarSpacing(int spacing)
		{
			iBarSpacing = spacing;
		}
		public Integer datasetSpacing()
		{
			return iDatasetSpacing;
		}
		public void setDatasetSpacing(int spacing)
		{
			iDatasetSpacing = spacing;
		}
		public Type type()
		{
			return iType;
		}
		public void setType(Type type)
		{
			iType = type;
		}
		public StdColor uncerLineColor()
		{
			return iUncerLineColor;
		}
		public void setUncerLineColor(StdColor color)
		{
			if(color != null)
				iUncerLineColor = color;
		}
		public StdColor uncerColor()
		{
			return iUncerColor;
		}
		/**
		 * Unlike setUncerLineColor, stores null when given it.
		 */
		public void setUncerColor(StdColor color)
		{
			iUncerColor = color;
		}
	}
	
	/**
	 * Adds no settings of its own; setupDrawer gives the horizontal overlap drawer to every
	 * appearance class that is not exactly one of the other two.
	 */
	public static class HorzOverlapAppearance extends Appearance
	{
		
	}

	/**
	 * Chart constructor.
	 * @param xLabel
	 * @param yLabel
	 * @param title
	 * @param appearance
	 */
	public Chart(String xLabel, String yLabel, String title, Appearance appearance)
	{
		iXLabel = xLabel;
		iYLabel = yLabel;
		iTitle = title;
		iAppearance = appearance;
		
		// Needs a non-null appearance, since setupDrawer calls getClass on it.
		setupDrawer();
	}
	
	public String xLabel()
	{
		return iXLabel;
	}
	
	public void setXLabel(String xLabel)
	{
		iXLabel = xLabel;
	}
	
	public String yLabel()
	{
		return iYLabel;
	}
	
	public void setYLabel(String yLabel)
	{
		iYLabel = yLabel;
	}
	
	public String title()
	{
		return iTitle;
	}
	
	public void setTitle(String title)
	{
		iTitle = title;
	}
	
	public ChartPanel.Drawer drawer()
	{
		return iDrawer;
	}
	
	public Appearance appearance()
	{
		return iAppearance;
	}
	
	public void addLegend(LegendItem item)
	{
		iLegendItems.add(item);
	}
	
	/**
	 * Returns the live list, so changes made through it change what the chart holds; horzLines,
	 * vertLines, funcs and sets do the same.
	 */
	public Collection<LegendItem> legendItems()
	{
		return iLegendItems;
	}
	
	public void addHorzLine(HorzLine line)
	{
		iHorzLines.add(line);
	}
	
	public Collection<HorzLine> horzLines()
	{
		return iHorzLines;
	}
	
	public void addVertLine(VertLine line)
	{
		iVertLines.add(line);
	}
	
	public Collection<VertLine> vertLines()
	{
		return iVertLines;
	}
	
	public void addDrawer(ChartPanel.FuncDrawer func)
	{
		iFuncs.add(func);
	}
	
	public Collection<ChartPanel.FuncDrawer> funcs()
	{
		return iFuncs;
	}
	
	/**
	 * Copies the points into a new Dataset.List with the same name, so the chart owns the list
	 * while the point objects stay shared with the source set.
	 */
	public void addDataset(Dataset.Set<XYpoint.Float> dataset) throws Exception
	{
		// An empty set is refused through Utility.throwError before any name check.
		if(dataset.size() == 0)
			Utility.throwError("dataset must not be empty");
		else
		{	
			// Duplicate check ignores case, so "Run" is refused when "run" is already present.
			if(getDataset(dataset.name()) == null)
			{
				Dataset.List<XYpoint.Float> list = new Dataset.List<XYpoint.Float>(dataset.name());
				Iterator<XYpoint.Float> iter = dataset.iterator();
				while(iter.hasNext())
					list.add(iter.next());
					
				iSets.add(list);
			}
			else
				Utility.throwError("dataset already exists: " + dataset.name());
		}
	}
	
	/**
	 * Stores the given list itself, not a copy, so later edits to that list show up in the chart.
	 */
	public void addDataset(Dataset.List<XYpoint.Float> dataset) throws Exception
	{
		if(dataset.size() == 0)
			Utility.throwError("dataset must not be empty");
		else if(getDataset(dataset.name()) != null)
			Utility.throwError("dataset already exists: " + dataset.name());
		else
			iSets.add(dataset);
	}
	
	public Dataset.List<XYpoint.Float> getDataset(String name)
	{
		// Scans every set without stopping early, so it returns the last name match; with no sets
		// or a null name the result is null.
		Dataset.List<XYpoint.Float> theSet = null;
		
		Iterator<Dataset.List<XYpoint.Float>> iter = iSets.iterator();
		while(iter.hasNext())
		{
			Dataset.List<XYpoint.Float> set = iter.next();
			
			if(set.name().equalsIgnoreCase(name))
				theSet = set;
		}
		
		return theSet;
	}
	
	public Collection<Dataset.List<XYpoint.Float>> sets()
	{
		return iSets;
	}
	
	public float minX()
	{
		// With no datasets the start value comes back unchanged, so callers get Float.MAX_VALUE;
		// maxX and maxY likewise return -Float.MAX_VALUE.
		float min = Float.MAX_VALUE;
		
		float value;
		for(Dataset.List<XYpoint.Float> set : iSets)
		{
			Iterator<XYpoint.Float> iter = set.iterator();
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				value = (float)point.x();
				if(value < min)
					min = value;
			}
		}
		return min;
	}
	
	public float maxX()
	{
		// Starts at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float and
		// would break all-negative data.
		float max = -Float.MAX_VALUE;
		
		float value;
		for(Dataset.List<XYpoint.Float> set : iSets)
		{
			Iterator<XYpoint.Float> iter = set.iterator();
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				value = (float)point.x();
				if(value > max)
					max = value;
			}
		}
		return max;
	}
	
	public float minY()
	{
		float min = Float.MAX_VALUE;
		
		float value;
		for(Dataset.List<XYpoint.Float> set : iSets)
		{
			Iterator<XYpoint.Float> iter = set.iterator();
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				value = (float)point.y();
				if(value < min)
					min = value;
			}
		}
		return min;
	}
	
	public float maxY()
	{
		float max = -Float.MAX_VALUE;
		
		float value;
		for(Dataset.List<XYpoint.Float> set : iSets)
		{
			Iterator<XYpoint.Float> iter = set.iterator();
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				value = (float)point.y();
				if(value > max)
					max = value;
			}
		}
		return max;
	}
	
	public String defaultFileName()
	{
		// The extension is appended before the text changes, so it goes through the same
		// replacements and lowercasing as the title.
		MString name = new MString(title() + FILEEXT);
		name.replaceRepetition(' ');
		name.replace(' ', '-');
		name.toLowerCase();
		return name.toString();
	}
	
	public void write(String path) throws Exception
	{
		// Writes the same gzip-wrapped serialization that read expects; every reachable object,
		// including appearance, points and function drawers, must be serializable or writeObject
		// fails.
		GZIPOutputStream zipout = new GZIPOutputStream(new FileOutputStream(path));
		
		ObjectOutputStream out = new ObjectOutputStream(zipout);
		
		out.writeObject(this);
		
		// Closing finishes the gzip stream and writes its trailer; a file left unclosed could not
		// be read back.
		out.close();
	}
	
	public MTextDataTable export() throws Exception
	{
		// Columns start at 1: with two sets, x-set1 and y-set1 take columns 1 and 2, x-set2 and
		// y-set2 take 3 and 4, and the per-color columns follow from 5.
		MTextDataTable table = new MTextDataTable(title());
		
		int nextCol = 1;
		
		nextCol = exportFullSets(table, nextCol);
		
		nextCol = exportColorSets(table, nextCol);
	
		return table;
	}

	private void setupDrawer()
	{
		// Compares exact classes, so a subclass of ScatterAppearance or VertBarAppearance falls
		// through to the horizontal overlap drawer.
		if(iAppearance.getClass() == ScatterAppearance.class)
			iDrawer = ScatterDrawer.singleton();
		else if(iAppearance.getClass() == VertBarAppearance.class)
			iDrawer = VertBarDrawer.singleton();
		else
			iDrawer = HorzOverlapDrawer.singleton();
	}
	
	private int exportFullSets(MTextDataTable table, int col) throws Exception
	{
		int count = 0;
		
		// Uses a fixed three-decimal format, not the appearance's scale formats that
		// exportColorSets applies; 1.5 is written as "1.500".
		DecimalFormat format = new DecimalFormat("0.000");
		
		for(Dataset.List<XYpoint.Float> set : iSets)
		{
			count++;
			
			// Columns are named by position in the chart from 1, not by dataset name.
			String xColName = new String("x-set" + count);
			table.add(new MTextDataTable.Field(xColName, col));
			String yColName = new String("y-set" + count);
			table.add(new MTextDataTable.Field(yColName, col + 1));
			
			// Array lengths come from size(), so the iterator is expected to yield exactly that
			// many points.
			String[] xValues = new String[set.size()];
			String[] yValues = new String[set.size()];
			
			Iterator<XYpoint.Float> iter = set.iterator();
			int num = 0;
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				
				xValues[num] = format.format(point.x());
				yValues[num] = format.format(point.y());
				
				num++;
			}
			
			table.putColumn(xColName, xValues);
			table.putColumn(yColName, yValues);
			
			col += 2;
		}
	
		return col;
	}
	
	private int exportColorSets(MTextDataTable table, int col) throws Exception
	{
		// TreeSet sorts colors by their natural order and drops duplicates, so each color gets one
		// column pair however many points use it.
		TreeSet<StdColor> colors = new TreeSet<StdColor>();
		
		for(Dataset.List<XYpoint.Float> set : iSets)
		{
			Iterator<XYpoint.Float> iter = set.iterator();
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				
				// Points without a color are left out of the per-color columns altogether.
				if(point.stdColor() != null)
					colors.add(point.stdColor());
			}
		}
		
		for(StdColor color : colors)
		{
			String xColName = new String("x-" + color.name());
			table.add(new MTextDataTable.Field(xColName, col));
			String yColName = new String("y-" + color.name());
			table.add(new MTextDataTable.Field(yColName, col + 1));
			
			LinkedList<XYpoint.Float> points = new LinkedList<XYpoint.Float>();
			
			// Gathers points of this color across all sets, so one pair of columns can mix points
			// from different datasets.
			for(Dataset.List<XYpoint.Float> set : iSets)
			{
				Iterator<XYpoint.Float> iter = set.iterator();
				while(iter.hasNext())
				{
					XYpoint.Float point = iter.next();
					
					// Called on the non-null color, so points with a null color simply do not
					// match.
					if(color.equals(point.stdColor()))
						points.add(point);
				}
			}
			
			// Uses the appearance's scale patterns; with the default "0", an x of 2.6 is written
			// as "3".
			DecimalFormat xFormat = new DecimalFormat(appearance().xScalesFormat());
			DecimalFormat yFormat = new DecimalFormat(appearance().yScalesFormat());
			
			String[] xValues = new String[points.size()];
			String[] yValues = new String[points.size()];
			
			int num = 0;
			Iterator<XYpoint.Float> iter = points.iterator();
			while(iter.hasNext())
			{
				XYpoint.Float point = iter.next();
				
				xValues[num] = xFormat.format(point.x());
				yValues[num] = yFormat.format(point.y());
				
				num++;
			}
			
			table.putColumn(xColName, xValues);
			table.putColumn(yColName, yValues);
			
			col += 2;
		}
	
		return col;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Restores the serialized fields first; the appearance must be back before setupDrawer can
		// choose a drawer.
		in.defaultReadObject();
		
		// The drawer is transient and arrives null, so it is chosen again here just as in the
		// constructor.
		setupDrawer();
	}
}
