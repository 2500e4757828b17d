/*
 * Defines a fixed, named palette of twenty-five colors, each pairing an AWT Color with a
 * lowercase-initial name. The constructors are private, so callers reach colors through the public
 * constants or through lookups by name. names, forName and nameForStdColor each scan the StdColors
 * array in order. Ordering, equality and hashing all depend on the name alone, not on the RGB
 * value.
 */
package evnovia;

import java.awt.Color;
import java.io.Serializable;

/**
 * Provides a set of standard colors in case the potential set of 17
 * million is more than one wants.  With names.
 */

public class StdColor implements Comparable<StdColor>,  java.io.Serializable {

   private Color iColor = null;
   private String iName = null;


   public static final StdColor BLACK = new StdColor(Color.black, "black"),
         BLUE = new StdColor(Color.blue, "blue"),
         CYAN = new StdColor(Color.cyan, "cyan"),
         DARKGRAY = new StdColor(Color.darkGray, "darkGray"),
         DARKERGRAY = new StdColor(new Color(100, 100, 100), "darkerGray"),
         GRAY = new StdColor(Color.gray, "gray"),
         LIGHTGRAY = new StdColor(Color.lightGray, "lightGray"),
         PALEGRAY = new StdColor(new Color(170, 170, 170), "paleGray"),
         GREEN = new StdColor(Color.green, "green"),
         MAGENTA = new StdColor(Color.magenta, "magenta"),
         ORANGE = new StdColor(Color.orange, "orange"),
         PINK = new StdColor(Color.pink, "pink"),
         RED = new StdColor(Color.red, "red"),
         WHITE = new StdColor(Color.white, "white"),
         YELLOW = new StdColor(Color.yellow, "yellow"),
         PALEYELLOW = new StdColor(new Color(255, 255, 200), "paleYellow"),
         SLATEBLUE = new StdColor(new Color(100, 130, 180), "slateBlue"),
         PERIWINKLE = new StdColor(new Color(204, 204, 255), "periwinkle"),

         SADDLEBROWN = new StdColor(139,69,19, "brown"),
         GOLDENROD = new StdColor(218,165,32, "goldenrod"),
         CHOCOLATE = new StdColor(210,105,30, "chocolate"),
         OLIVEDRAB = new StdColor(128,128,0, "olivedrab"),
         MEDIUMSLATEBLUE = new StdColor(123,104,238, "mediumslateblue"),
         FORESTGREEN = new StdColor(34,139,34, "forestgreen"),
         LIGHTBLUE = new StdColor(50,120,180, "lightblue");


   /**
    * Array order decides the order returned by names and which entry a lookup meets first;
    * DARKERGRAY is listed here after PERIWINKLE, although it is declared earlier.
    */
   private static StdColor[] StdColors =
         {
         BLACK, BLUE, CYAN, DARKGRAY, GRAY, LIGHTGRAY, PALEGRAY,
         GREEN, MAGENTA, ORANGE, PINK, RED,
         WHITE, YELLOW, PALEYELLOW, SLATEBLUE, PERIWINKLE,
         DARKERGRAY, SADDLEBROWN, GOLDENROD, CHOCOLATE, OLIVEDRAB, MEDIUMSLATEBLUE,
         FORESTGREEN, LIGHTBLUE
   };

   private static final long serialVersionUID = 6193086967322049490L;


   /**
    * Returns a new array each call, in StdColors order, so "black" comes first and "lightblue"
    * last.
    */
   public static String[] names() {
      String[] names = new String[StdColors.length];
      int i = 0;
      for (StdColor stdColor : StdColors) {
         names[i++] = stdColor.name();
      }
      return names;
   }


   /**
    * Matching is exact and case-sensitive, so "paleYellow" returns PALEYELLOW while "paleyellow"
    * or null returns null; note that SADDLEBROWN is found under "brown".
    */
   public static StdColor forName(String name) {
      StdColor stdColor = null;
      for (int i = 0; i < StdColors.length && stdColor == null; i++) {
         if (StdColors[i].iName.equals(name))
            stdColor = StdColors[i];
      }
      return stdColor;
   }


   /**
    * Compares through equals, so any StdColor with a matching name finds the palette entry;
    * returns null when none matches.
    */
   public static String nameForStdColor(StdColor stdColor) {
      String name = null;
      for (int i = 0; i < StdColors.length && name == null; i++) {
         if (StdColors[i].equals(stdColor))
            name = StdColors[i].iName;
      }
      return name;
   }


   public String name() {
      return iName;
   }


   public Color color() {
      return iColor;
   }


   /**
    * Returns 0 for the same instance and -1 for null; otherwise it compares names as strings, so
    * "black" sorts before "blue" because 'a' precedes 'u'.
    */
   @Override
public int compareTo(StdColor stdColor) {
      int result = 0;
      if (stdColor != this) {
         result = -1;
         if (stdColor != null)
            result = iName.compareTo(stdColor.iName);
      }
      return result;
   }


   /**
    * Equality is defined by compareTo, so two StdColors are equal exactly when their names are
    * equal.
    */
   public boolean equals(Object obj) {
      if (compareTo((StdColor) obj) == 0)
         return true;
      return false;
   }


   /**
    * Hashes the lowercased name.
    */
   public int hashCode() {
      return iName.toLowerCase().hashCode();
   }


   public String toString() {
      return iName;
   }


   private StdColor(Color color, String name) {
      iColor = color;
      iName = name;
   }


   /**
    * Each component must lie between 0 and 255, or the Color constructor throws
    * IllegalArgumentException.
    */
   private StdColor(int red, int green, int blue, String name) {
      iColor = new Color(red, green, blue);
      iName = name;
   }
}
