package math;

import chart.Chart;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

import mlib.MEncStr;

import evnovia.StdColor;

/** The core XY data structure.
 * The filterByX flag makes filtering work on X instead of Y.
 *  WARNING !!! : may make compareTo not stable for mixed conditions.
 */
public interface XYpoint extends Filterable
{
    double x();

    double y();

    /**
     * In Float.toString this is a symmetric half-width, printed as the interval from y minus it to
     * y plus it.
     */
    double yUncer();

    void setYUncer(double yUncer);

    double weight();

    String label();

    StdColor stdColor();

    void setColor(StdColor color);

    void setHover(String hover);

    String getHover();

    /**
     * Both classes keep this object in a transient field, so default serialization drops it. The
     * persist object is a normal field, so it is written along with the point.
     */
    void setObject(Object obj);

    Object persistObject();

    void setPersistObject(Object obj);

    Object object();

    /**
     * Both classes return only the label, a comma and Y in the given format; X and the uncertainty
     * are left out.
     */
    String toString(DecimalFormat format);

    void setChartType(Chart.ScatterAppearance.Type type);

    /**
     * Both classes switch value, setValue and isZero to X when true. Only Float's compareTo also
     * follows it.
     */
    void setFilterByX(boolean byX);

    Chart.ScatterAppearance.Type getChartType();

    boolean isZero();

    /** Optimized to use float, leading to ~ 7 useful digits precision
     *
     *
     */
    class Float implements XYpoint, Comparable<Float>, Serializable, Cloneable
    {
        /**
         * Orders by label ignoring case. If either point is null the result is -1 without
         * comparing labels.
         */
        public static class NameOrderer implements Comparator<Float>
        {
            @Override
            public int compare(Float point1, Float point2)
            {
                int result = -1;

                if (point1 != null && point2 != null)
                {
                    result = point1.label().compareToIgnoreCase(point2.label());
                }

                return result;
            }
        }

        /**
         * Sorts by descending Y and never returns 0. With Y values 2 and 5 as point1 and point2 it
         * returns 1, so 2 sorts after 5. Equal Y values give -1 in both directions.
         */
        public static class ReverseYOrderer implements Comparator<XYpoint.Float>
        {
            @Override
            public int compare(XYpoint.Float point1, XYpoint.Float point2)
            {
               int result = -1;

               if (point1 != null && point2 != null)
               {
                   if (point2.y() > point1.y())
                   {
                	      result = 1;
                   }
               }

               return result;
            }
        }

        /**
         * -99999 marks an unset number. hasValue checks Y against this marker, so a real Y of
         * -99999 counts as missing.
         */
        private float   iX         = -99999.0f;
        private float   iY         = -99999.0f;
        private float   iYUncer    = -99999.0f;
        private float   iResidual  = -99999.0f;
        private float   iWeight    = -99999.0f;
        /**
         * The label starts as an empty MEncStr, so label() and hashCode work before any label is
         * set. The hover stays null until setHover.
         */
        private MEncStr iLabel     = new MEncStr();
        private MEncStr iHover     = null;
        /**
         * Float points default to blue; Double points default to a null colour.
         */
        private StdColor iColor     = StdColor.BLUE;
        private boolean iFilterByX = false;
        private Chart.ScatterAppearance.Type iChartType = null;

        private transient Object iObject  = null;
        private Object iPersistObject     = null;

        /**
         * Both Float and Double declare the same serial version UID.
         */
        private static final long serialVersionUID = 5700842342350298229L;

        // ----------------------- Constructors ----------------------------
        //
        /** Constructor.
         *
         */
        public Float()
        {
            // Both coordinates start at the unset marker, so hasValue is false for a point built
            // this way.
            this(-99999.0f,-99999.0f);
        }

        /** Constructor.
         *
         */
        public Float(float inY)
        {
            // Only Y is given; X stays at the unset marker.
            this(-99999.0f,inY);
        }

        /** Constructor.
         *
         */
        public Float(float inX,float inY)
        {
            iX = inX;
            iY = inY;
        }

        /**
         * Constructor.
         */
        public Float(float inY, String inLabel)
        {
            this(-99999.0f,inY);
            // Runs after the chained constructor, replacing the empty default label.
            iLabel = new MEncStr(inLabel);
        }

        /**
         * Constructor.
         */
        public Float(float inX,float inY, String inLabel)
        {
            this(inX,inY);
            iLabel = new MEncStr(inLabel);
        }

        /**
         * Constructor.
         */
        public Float(float inX,float inY,float inUncer, String inLabel)
        {
            this(inX,inY,inLabel);
            // The uncertainty is set last, after X, Y and the label come from the chained
            // constructors.
            iYUncer = inUncer;
        }

        // ----------------------- Public Methods ----------------------------

       /** Orders by X when filtering by X, otherwise by Y; returns 0 only for the same instance. */
       @Override
       public int compareTo(Float point)
       {
          // Equal coordinates never give 0: with a.iY == b.iY == 3, both a.compareTo(b) and
          // b.compareTo(a) return -1. A null argument also gives -1.
          int res = 0;

          if (point != this)
          {
             res = -1;
             if (point != null)
             {
                if (iFilterByX)
                {
                   if (iX > point.iX) {res =  1;} else {res = -1;}
                }
                else
                {
                   if (iY > point.iY) {res =  1;} else {res = -1;}
                }
             }
          }

          return res;
       }

       @Override
       public boolean equals(Object obj)
       {
          // Because compareTo returns 0 only for the same instance, equality is identity; two
          // points with identical fields are never equal. Any other object, including null,
          // gives false.
          if (obj == this)
          {
          	return true;
          }

          return false;
       }

       @Override
       public int hashCode()
       {
      	 // Two points with the same label share a hash code, but each is equal only to itself.
      	 return iLabel.hashCode();
       }

      @Override
      public double x()
      {
        return iX;
      }

      public void setX(float x)
      {
    	iX = x;
      }

      public void setY(float value)
      {
    	iY = value;
      }

      @Override
      public double y()
      {
        return iY;
      }

      @Override
      public double yUncer()
      {
        return iYUncer;
      }

      @Override
      public void setYUncer(double yUncer)
      {
    	 // The narrowing cast keeps about 7 significant digits, as for every double stored in this
    	 // class.
    	 iYUncer = (float) yUncer;
      }

      @Override
      public double residual()
      {
    	return iResidual;
      }

      @Override
      public void setResidual(double residual)
      {
    	iResidual = (float) residual;
      }

      @Override
      public String label()
      {
        return iLabel.toString();
      }

      public void setLabel(String label)
      {
    	iLabel = new MEncStr(label);
      }

      @Override
      public String getHover()
      {
    	  // Returns null when setHover has never been called.
    	  String hover = null;

    	  if (iHover != null)
    	  {
    		  hover = iHover.toString();
    	  }

    	  return hover;
      }

      @Override
      public void setHover(String hover)
      {
    	// Each call wraps the text in a new MEncStr and replaces the previous hover.
    	iHover = new MEncStr(hover);
      }

      @Override
      public double weight()
      {
    	return iWeight;
      }

      @Override
      public void setWeight(double weight)
      {
    	  iWeight = (float) weight;
      }

      @Override
      public boolean hasValue()
      {
         // Boxing gives access to isInfinite. Y fails on infinity, on the -99999 marker or on NaN.
         // For example, new Float(3f) has Y 3 and passes, while new Float() keeps Y at -99999 and
         // fails.
         java.lang.Float value = iY;

         boolean has = (!value.isInfinite() && (iY != -99999.0f) && !java.lang.Float.isNaN(value.floatValue()));

         return has;
      }

      @Override
      public boolean isZero()
      {
        // The float is widened to double before the test. Float.MIN_VALUE is the smallest positive
        // float and every nonzero float is at least that large, so only +0 and -0 pass.
        double value = iY;

        if (iFilterByX)
        {
           value = iX;
        }

        boolean isZero = (Math.abs(value) < java.lang.Float.MIN_VALUE);

        return isZero;
      }

      @Override
      public boolean isFilterByX()
      {
        return iFilterByX;
      }

      @Override
      public void setFilterByX(boolean byX)
      {
        iFilterByX = byX;
      }

      @Override
      public double value()
      {
       // Same field choice as isZero and setValue: X when filtering by X, otherwise Y.
       double value = iY;

       if (iFilterByX)
       {
          value = iX;
       }

       return value;
      }

      @Override
      public void setValue(double value)
      {
         // Writes the same coordinate that value() reads, narrowing the double to float.
         if (iFilterByX)
         {
            iX = (float) value;
         }
         else
         {
           iY = (float) value;
         }
      }

      @Override
      public StdColor stdColor()
      {
        return iColor;
      }

      @Override
      public void setColor(StdColor color)
      {
        iColor = color;
      }

      @Override
      public void setObject(Object obj)
      {
        iObject = obj;
      }

      @Override
      public Object object()
      {
        return iObject;
      }

      @Override
      public void setPersistObject(Object obj)
      {
    	  iPersistObject = obj;
      }

      @Override
      public Object persistObject()
      {
    	return iPersistObject;
      }

      @Override
      public void setChartType(Chart.ScatterAppearance.Type type)
      {
        iChartType = type;
      }

      @Override
      public Chart.ScatterAppearance.Type getChartType()
      {
        return iChartType;
      }

      /** Copies all fields, including the transient object, into a new Double point. */
      public Double toDouble()
      {
        // Each float is widened to double. The nested classes share private access, so the fields
        // are set directly. Label, hover, colour and both objects are copied as references, not
        // duplicated.
        Double point = new Double(x(),y());
        point.iYUncer     = iYUncer;
        point.iResidual   = iResidual;
        point.iWeight     = iWeight;
        point.iLabel      = iLabel;
        point.iHover      = iHover;
        point.iColor      = iColor;
        point.iFilterByX  = iFilterByX;
        point.iChartType  = iChartType;
        point.iObject     = iObject;
        point.iPersistObject = iPersistObject;

        return point;
      }

      @Override
      public Object clone()
      {
        Float copy = null;

        try
        {
          // Shallow copy from Object.clone: MEncStr, colour and attached objects are shared with
          // the original.
          copy = (Float) super.clone();
        } catch (CloneNotSupportedException ex)
        {
          // can't happen
        }

        return copy;
      }

      @Override
      public String toString()
      {
        // Bounds are y minus and plus the uncertainty. With y=10 and uncertainty 2 the output
        // shows [8.0,12.0]. An unset uncertainty of -99999 makes the lower bound larger than the
        // upper.
        float lLimit = iY - iYUncer;
        float uLimit = iY + iYUncer;
        String str = iLabel.toString() + ": x=" + iX + ", y=" + iY + ", [" + lLimit + "," + uLimit + "]";
        // The persist object is appended through its own toString only when one is set.
        if (iPersistObject != null) str += (":" + iPersistObject);

        return str;
      }

      @Override
      public String toString(DecimalFormat format)
      {
        // Only Y is formatted; the label is written as stored.
        String str = iLabel.toString() + "," + format.format(iY);
        return str;
      }
   }

    /**
     * Double-precision counterpart of Float with the same marker values and accessors. Its
     * compareTo ignores the filter flag, its default colour is null and it has no conversion
     * method.
     */
    class Double implements XYpoint, Comparable<Double>, Serializable, Cloneable
    {
        /**
         * All three comparators nested in Double take XYpoint.Float arguments, as written. This
         * one orders by label ignoring case and gives -1 when either point is null.
         */
        public static class NameOrderer implements Comparator<Float>
        {
            @Override
            public int compare(Float point1, Float point2)
            {
                int result = -1;

                if (point1 != null && point2 != null)
                {
                    result = point1.label().compareToIgnoreCase(point2.label());
                }

                return result;
            }
        }

        /**
         * Sorts by ascending X and never returns 0. Equal X values and null arguments give -1.
         */
        public static class XOrderer implements Comparator<Float>
        {
            @Override
            public int compare(Float point1, Float point2)
            {
               int result = -1;

               if (point1 != null && point2 != null)
               {
                   if (point1.x() > point2.x())
                   {
                	   result = 1;
                   }
               }

               return result;
            }
        }

        /**
         * Sorts by descending Y. When point2 has the larger Y it returns 1, otherwise -1.
         */
        public static class ReverseYOrderer implements Comparator<Float>
        {
            @Override
            public int compare(Float point1, Float point2)
            {
               int result = -1;

               if (point1 != null && point2 != null)
               {
                   if (point2.y() > point1.y())
                   {
                	      result = 1;
                   }
               }

               return result;
            }
        }

        /**
         * The same -99999 unset marker as Float, held at double precision.
         */
        private double   iX         = -99999.0;
        private double   iY         = -99999.0;
        private double   iYUncer    = -99999.0;
        private double   iResidual  = -99999.0;
        private double   iWeight    = -99999.0;
        private MEncStr  iLabel     = new MEncStr();
        private MEncStr  iHover     = null;
        private StdColor iColor     = null;
        private boolean  iFilterByX = false;
        private Chart.ScatterAppearance.Type iChartType = null;

        private transient Object iObject  = null;
        private Object iPersistObject     = null;

        private static final long serialVersionUID = 5700842342350298229L;

        // ----------------------- Constructors ----------------------------
        //
        /** Constructor.
         *
         */
        public Double()
        {
            this(-99999.0, -99999.0);
        }

        /** Constructor.
         *
         */
        public Double(double inY)
        {
            this(-99999.0, inY);
        }

        /** Constructor.
         *
         */
        public Double(double inX, double inY)
        {
            iX = inX;
            iY = inY;
        }

        /**
         * Constructor.
         */
        public Double(double inY, String inLabel)
        {
            // The float literal widens exactly to -99999.0, so X gets the same unset marker as the
            // other constructors.
            this(-99999.0f, inY);
            iLabel = new MEncStr(inLabel);
        }

        /**
         * Constructor.
         */
        public Double(double inX, double inY, String inLabel)
        {
            this(inX, inY);
            iLabel = new MEncStr(inLabel);
        }

        /**
         * Constructor.
         */
        public Double(double inX, double inY, double inUncer, String inLabel)
        {
            this(inX, inY, inLabel);
            iYUncer = inUncer;
        }

        // ----------------------- Public Methods ----------------------------

       /** Orders by Y; returns 0 only for the same instance. */
       @Override
       public int compareTo(Double point)
       {
          // Always compares Y, even when iFilterByX is set. Equal Y gives -1 in both directions,
          // and 0 only for the same instance.
          int res = 0;

          if (point != this)
          {
             res = -1;
             if (point != null)
             {
                if (iY > point.iY)
                {
                	res = 1;
                }
                else
                {
                	res = -1;
                }
             }
          }

          return res;
       }

       @Override
       public boolean equals(Object obj)
       {
          // Identity equality as in Float; any other object gives false.
          if (obj == this)
          {
          	return true;
          }

          return false;
       }

       @Override
       public int hashCode()
       {
      	 return iLabel.hashCode();
       }

      @Override
      public double x()
      {
        return iX;
      }

      public void setX(double x)
      {
    	iX = x;
      }

      public void setY(double value)
      {
    	iY = value;
      }

      @Override
      public double y()
      {
        return iY;
      }

      @Override
      public double yUncer()
      {
        return iYUncer;
      }

      @Override
      public void setYUncer(double yUncer)
      {
    	 iYUncer = yUncer;
      }

      @Override
      public double residual()
      {
    	return iResidual;
      }

      @Override
      public void setResidual(double residual)
      {
    	iResidual = residual;
      }

      @Override
      public String label()
      {
        return iLabel.toString();
      }

      public void setLabel(String label)
      {
    	iLabel = new MEncStr(label);
      }

      @Override
      public String getHover()
      {
    	  String hover = null;

    	  if (iHover != null)
    	  {
    		  hover = iHover.toString();
    	  }

    	  return hover;
      }

      @Override
      public void setHover(String hover)
      {
    	iHover = new MEncStr(hover);
      }

      @Override
      public double weight()
      {
    	return iWeight;
      }

      @Override
      public void setWeight(double weight)
      {
    	  iWeight = weight;
      }

      @Override
      public boolean hasValue()
      {
         java.lang.Double value = iY;

         // The same three checks as Float: finite, not the -99999 marker, and not NaN.
         boolean has = (!value.isInfinite()
        		         && (iY != -99999.0)
        		         && !java.lang.Double.isNaN(value.doubleValue()));

         return has;
      }

      @Override
      public boolean isZero()
      {
        double value = iY;

        if (iFilterByX)
        {
           value = iX;
        }

        // Double.MIN_VALUE is the smallest positive double, so only +0 and -0 count as zero.
        boolean isZero = (Math.abs(value) < java.lang.Double.MIN_VALUE);

        return isZero;
      }

      @Override
      public boolean isFilterByX()
      {
        return iFilterByX;
      }

      @Override
      public void setFilterByX(boolean byX)
      {
        iFilterByX = byX;
      }

      @Override
      public double value()
      {
        double value = iY;

        if (iFilterByX)
        {
            value = iX;
        }

        return value;
      }

      @Override
      public void setValue(double value)
      {
         // Stores into X or Y according to the filter flag, with no narrowing.
         if (iFilterByX)
         {
            iX = value;
         }
         else
         {
           iY = value;
         }
      }

      @Override
      public StdColor stdColor()
      {
        return iColor;
      }

      @Override
      public void setColor(StdColor color)
      {
        iColor = color;
      }

      @Override
      public void setObject(Object obj)
      {
        iObject = obj;
      }

      @Override
      public Object object()
      {
        return iObject;
      }

      @Override
      public void setPersistObject(Object obj)
      {
    	iPersistObject = obj;
      }

      @Override
      public Object persistObject()
      {
    	return iPersistObject;
      }

      @Override
      public void setChartType(Chart.ScatterAppearance.Type type)
      {
        iChartType = type;
      }

      @Override
      public Chart.ScatterAppearance.Type getChartType()
      {
        return iChartType;
      }

      @Override
      public Object clone()
      {
        Double copy = null;

        try
        {
          // Shallow copy, as in Float; referenced fields are shared.
          copy = (Double) super.clone();
        } catch (CloneNotSupportedException ex)
        {
          // can't happen
        }

        return copy;
      }

      @Override
      public String toString()
      {
        // Unlike Float, prints the raw uncertainty instead of lower and upper bounds.
        String str = iLabel.toString() + ": x=" + iX + ", y=" + iY + ", unc=" + iYUncer;
        if (iPersistObject != null) str += (":" + iPersistObject);

        return str;
      }

      @Override
      public String toString(DecimalFormat format)
      {
        String str = iLabel.toString() + "," + format.format(iY);
        return str;
      }
   }
}
