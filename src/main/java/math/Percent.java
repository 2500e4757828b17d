/*
 * Wraps a float percentage with arithmetic and ordering: plus, minus and divideBy return new
 * instances, while add and round change this one. Ordering and equality compare values only, and
 * hashCode truncates the value so equal values hash alike. toString prints one decimal place, or
 * none after rounding.
 */
package math;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

public class Percent implements Serializable, Comparable<Percent> {
    /**
     * Never returns 0 and treats equal or null entries as smaller, so a sorted collection using
     * this comparator keeps equal percentages as separate entries.
     */
    public static class DuplicatesOrderer implements Comparator<Percent> {
        public int compare(Percent pc1, Percent pc2) {
            int result = -1;
            if ((pc1 == null) || (pc2 == null))
                result = -1;
            else {
                result = pc1.compareTo(pc2);
                if (result == 0) result = -1; // don't allow dups
            }
            return result;
        }
    }

    private float iValue = NOVALUE;
    private boolean iRounded = false;

    public final static DecimalFormat FORMAT  = new DecimalFormat("0.0");
    private final static DecimalFormat ROUNDED = new DecimalFormat("0");
    private final static float NOVALUE = -999.0f;

    private static final long serialVersionUID = -4254511954121967823L;

    public Percent(float value) { iValue = value; }
    public Percent(double value) { iValue = (float)value; }

    public void add(Percent pc) { iValue += pc.iValue; }
    public boolean hasValue() { 
        Float f = Float.valueOf(iValue);
        boolean has = (!f.isInfinite() && !f.isNaN()); return has; }
    public float value() { return iValue; }
    /**
     * Adds 0.5 and truncates toward zero, so 12.5 becomes 13 but -2.7 becomes -2.
     */
    public void round() { iValue = (int)(iValue + 0.5); iRounded = true; }
    public Percent rounded() {
        Percent pc = new Percent(iValue);
        pc.round();
        return pc;
    }
    public Percent plus(Percent pc) {
        return (new Percent(iValue + pc.iValue));
    }
    public Percent minus(Percent pc) {
        Percent p = new Percent(iValue - pc.iValue);
        return p;
    }
    public Percent divideBy(float value) {
        return (new Percent(iValue / value));
    }
    public int compareTo(Percent pc) {
        int result = 0;
        if (pc == this) result = 0;
        else {
            result = -1; // don't consider null as less than
            // A null argument compares as -1, so this instance sorts before null.
            if (pc == null) result = -1;
            else if (iValue > pc.iValue) result = 1;
            else if (iValue < pc.iValue) result = -1;
            else result = 0;
        }
        return result;
    }
    public boolean equals(Object obj) {
        // Casts the argument, so equality depends only on compareTo of the values and ignores
        // iRounded.
        int comp = compareTo((Percent)obj);
        if (comp == 0) return true;
        else return false;
    }
    public int hashCode() { return (int)iValue; }
    public String toString() {
        DecimalFormat format = Percent.FORMAT;
        if (iRounded) format = Percent.ROUNDED;
        return format.format(iValue) + "%";
    }
};
