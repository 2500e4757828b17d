/*
 * Accumulates weighted running sums of values, weights and their squares, and derives from them
 * the weighted mean, the standard deviation, the standard error of the mean, and a count, minimum
 * and maximum. Values enter one at a time, with a repeat count, from the y coordinates of a point
 * list, or by merging another instance's sums. The results depend only on the sums, so the order
 * of adds does not matter. toString and abbrevString format the mean with 99% intervals using the
 * factor 2.58.
 */
package math;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Iterator;

import mlib.MString;

import utilt.Utility;

public class DistStats implements Serializable, Cloneable {
    private String iName = "";
    private double iSumWts = 0.0;
    private double iSumWtsSqd = 0.0;
    private double iSumWtedValues = 0.0;
    private double iSumWtedValuesSqd = 0.0;
    /**
     * These are sentinels that the first value replaces; if no values are added, they are returned
     * unchanged.
     */
    private double iMaxValue = -Double.MAX_VALUE;
    private double iMinValue = Double.MAX_VALUE;
    private int iNumValues = 0;
    private Object iObject = null;

    private final static DecimalFormat FORMAT = new DecimalFormat("0.0");
    private static final long serialVersionUID = -345762717854512977L;

    public static void main(String[] args) {
        DistStats stats = new DistStats("test");
        for (int i = 1; i <= 5; i++)
            stats.add((double)i, 1.0);
        System.out.println(stats);
    }

    public DistStats(String name) {
        iName = name;
    }

    public String getName() { return iName; }
    public void setName(String name) { iName = name; }
    public void add(double value, double weight) {
        double factor = value * weight;
        iSumWtedValues += factor;
        // factor * value equals weight times value squared, which feeds the variance numerator.
        iSumWtedValuesSqd += factor * value;
        iSumWts += weight;
        iSumWtsSqd += weight * weight;
        iNumValues++;
        if (value > iMaxValue) iMaxValue = value;
        if (value < iMinValue) iMinValue = value;
    }
    public void add(double value, double weight, int numTimes) {
        double factor = value * weight;
        iSumWtedValues += factor * numTimes;
        iSumWtedValuesSqd += factor * value * numTimes;
        iSumWts += weight * numTimes;
        iSumWtsSqd += (weight * weight) * numTimes;
        iNumValues += numTimes;
    }

    public void add(Dataset.List<XYpoint.Float> points) {
        Iterator<XYpoint.Float> iter = points.iterator();
        while (iter.hasNext()) {
            XYpoint.Float point = iter.next();
            this.add(point.y(), 1.0);
        }
    }
    /**
     * Merging by summing is exact: merging two instances gives the same avg() and sigma() as
     * adding all their values to one instance.
     */
    public void add(DistStats stats) {
        iSumWtedValues += stats.iSumWtedValues;
        iSumWtedValuesSqd += stats.iSumWtedValuesSqd;
        iSumWts += stats.iSumWts;
        iSumWtsSqd += stats.iSumWtsSqd;
        iNumValues += stats.iNumValues;
        if (stats.iMaxValue > iMaxValue) iMaxValue = stats.iMaxValue;
        if (stats.iMinValue < iMinValue) iMinValue = stats.iMinValue;
    }

    public int numValues() { return iNumValues; }
    public double maxValue() { return iMaxValue; }
    public double minValue() { return iMinValue; }
    public double sumWtedValues() { return iSumWtedValues; }
    /**
     * Computes the weighted mean sum(w*v)/sum(w), or NaN when nothing was added.
     */
    public double avg() {
        double avg = Double.NaN;
        if (iNumValues > 0)
            avg = iSumWtedValues / iSumWts;
        return avg;
    }
    /**
     * With W as the sum of weights, computes W*sum(w*v^2) - (sum(w*v))^2 over W^2 - sum(w^2),
     * which for unit weights is the sample variance with n - 1. For the values 1 to 5 in main this
     * is (5*55 - 225)/(25 - 5) = 2.5, so sigma is about 1.581.
     */
    public double sigma() {
        double sigma = Double.NaN;
        if (iNumValues > 1) {
            double numer = (iSumWtedValuesSqd * iSumWts) -
                    (iSumWtedValues * iSumWtedValues);
            double denom = (iSumWts * iSumWts) - iSumWtsSqd;
            sigma = Math.sqrt(numer / denom);
        }
        return sigma;
    }
    public double sigmaOfAvg() {
        double sigma = Double.NaN;
        if (iNumValues > 1) {
            // Divides by the square root of the value count, not of the weights: for 1 to 5 this
            // is 1.581/sqrt(5), about 0.707.
            sigma = sigma() / Math.sqrt((double) iNumValues);
        }
        return sigma;
    }
    public double sumWtdValues() { return iSumWtedValues; }
    public double sumWtedValuesSqd() { return iSumWtedValuesSqd; }
    public Object object() { return iObject; }
    public void setObject(Object obj) { iObject = obj; }

    public Object clone() {
        DistStats copy = null;
        try {
            // Object.clone makes a shallow copy: the sums are copied, but iObject is the same
            // reference in both instances.
            copy = (DistStats) super.clone();
        } catch (CloneNotSupportedException xcp) {
            ; // never
        }
        return copy;
    }

    public String toString() {
        MString str = new MString(Utility.objPrefix(this));
        if (this.getName().length() > 0)
            str.concat(this.getName() + "(" + iNumValues + "): ");
        if (iNumValues == 0)
            str.concat("empty");
        else {
            // 99% confidence interval factor
            double range = 2.58f * sigmaOfAvg();
            double avg = avg();
            double ciMin = avg - range;
            double ciMax = avg + range;

            // The first bracket is the 99% interval of the mean, the second spans 2.58 standard
            // deviations around it, and the third is the observed range. For 1 to 5 this gives 3.0
            // [1.2,4.8] [-1.1,7.1] [1.0 >< 5.0].
            str.concat(FORMAT.format(avg) + " [" + FORMAT.format(ciMin) +
                    "," + FORMAT.format(ciMax) + "]");
            range = 2.58f * sigma();
            ciMin = avg - range;
            ciMax = avg + range;
            str.concat(" [" + FORMAT.format(ciMin) + "," + FORMAT.format(ciMax) + "]");
            str.concat(" [" + FORMAT.format(iMinValue) + " >< " + FORMAT.format(iMaxValue) + "]");
        }
        if (iObject != null)
            str.concat(",obj=" + iObject);
        return str.toString();
    }

    public String abbrevString() {
        MString str = new MString();
        if (this.getName().length() > 0) {
            str.concat(this.getName());
            // Appends the separator only if the text so far, which is just the name, does not
            // already contain it.
            if (str.indexOf(": ") < 0) str.concat(": ");
        }
        if (iNumValues == 0)
            str.concat("empty");
        else {
            double range = 2.58f * sigmaOfAvg();
            str.concat(FORMAT.format(avg()));
            str.concat(" +/- " + FORMAT.format(range) + " 99%CI");
        }
        return str.toString();
    }
}
