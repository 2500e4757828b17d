/*
 * Fits ordinary least squares y = X b, where every column of the design matrix is a predictor and
 * an intercept must come as a caller-supplied column of ones, as in main. The constructor does all
 * the matrix work at once and stores the coefficients, fitted values, coefficient covariance, and
 * the residual, total and regression sums of squares. Later calls only read these values and apply
 * Commons Math t and F distributions with n - p residual degrees of freedom. Residuals can also be
 * summarized as a DistStats or binned and scored against a Gaussian model.
 */
package math;

import Jama.Matrix;

import java.text.DecimalFormat;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;

import utilt.Utility;

public class LinearRegression {
    private Matrix iX = null;
    private Matrix iY = null;
    private int iNumY;
    private int iNumX;
    private Matrix iB = null;
    private Matrix iFit = null;
    private Matrix iCovariance = null;
    private double iResidualSS;
    private double iTotalSS;
    private double iRegressionSS;
    private TDistribution iTdist = null;

    private static final DecimalFormat FORMAT = new DecimalFormat( "0.000" );

    public static void main(String[] args) {
        double[][] x = { {1.0,11.0},{1.0,20.0},{1.0,30.0},{1.0,40.0},{1.0,50.0} };
        double[] y = {10.0,12.0,13.0,15.0,16.0};
        try {
            LinearRegression regression = new LinearRegression(x,y);
            System.out.println(regression);
            double[] fit = regression.fit();
            for (double value: fit)
                System.out.println(value);
        }
        catch (Exception xcp) { System.out.println(xcp); }
    }

    /**
     * Requires more rows n than columns p and an invertible X'X, with rows of x lined up with
     * entries of y.
     */
    public LinearRegression(double[][] x, double[] y)
            throws Exception {
        if (x.length != y.length)
            Utility.throwError("Invalid dimensions");
        iNumY = y.length;
        iNumX = x[0].length;
        iX = new Matrix(x);
        iY = new Matrix(y,iNumY);
        Matrix xT = iX.transpose();
        // (X'X)^-1 X' is computed once and reused both for the coefficients and for the hat matrix
        // X (X'X)^-1 X', whose product with y gives the fitted values.
        Matrix xTxxT = xT.times(iX).inverse().times(xT);
        iB = xTxxT.times(iY);
        Matrix projection = iX.times(xTxxT);
        iFit = projection.times(iY);
        Matrix resid = iY.minus(iFit);
        iResidualSS = resid.transpose().times(resid).trace();
        // Residual degrees of freedom are n - p, where p counts every column of x, including an
        // intercept column.
        double variance = iResidualSS / (iNumY-iNumX);
        // The coefficient covariance is the residual variance times (X'X)^-1, and each diagonal
        // entry is one coefficient's variance.
        iCovariance = xT.times(iX).inverse().times(variance);

        double sum = 0.0;
        for (int i = 0 ; i < iNumY ; i++)
            sum += y[i];
        double avg = sum / (double)iNumY;
        double[] work = new double [iNumY];
        for (int i = 0 ; i < iNumY ; i++)
            work[i] = avg;
        Matrix mean = new Matrix(work,iNumY);
        Matrix diff = iY.minus(mean);
        // diff is an n-by-1 column, so the trace of diff times its transpose is the sum of squared
        // deviations from the mean of y.
        iTotalSS = diff.times(diff.transpose()).trace();

        diff = iFit.minus(mean);
        iRegressionSS = diff.times(diff.transpose()).trace();

        iTdist = new TDistribution(iNumY-iNumX);
    }

    public double b(int j) {
        return iB.get(j,0);
    }
    public double bVar(int j) {
        return iCovariance.get(j,j);
    }
    /**
     * Gives the two-sided p-value for b(j) = 0, comparing t = |b / standard error| against the t
     * distribution with n - p degrees of freedom.
     */
    public double pb(int j) {
        double t = Math.abs(b(j) / Math.sqrt(bVar(j)));
        double p = 2.0 * (1.0 - (iTdist.cumulativeProbability(t)));
        return p;
    }
    /**
     * Two-sided interval: 99 uses the 0.995 point of t.
     */
    public Covariance.CI bCI(int j, int levelPc) {
        double factor = iTdist.inverseCumulativeProbability(
                (1.0 + (double)levelPc / 100.0) / 2.0);
        double sigma = Math.sqrt(this.bVar(j));
        double max = this.b(j) + sigma*factor;
        double min = this.b(j) - sigma*factor;
        Covariance.CI ci = new Covariance.CI(levelPc, (float)min, (float)max);
        return ci;
    }
    /**
     * Returns the residual standard error, the square root of RSS/(n - p).
     */
    public double mse() {
        double sigma = Math.sqrt(iResidualSS / (iNumY - iNumX));
        return sigma;
    }
    public double R2() {
        return iRegressionSS / iTotalSS;
    }
    public double adjR2() {
        // Adjusted R2 = 1 - (1 - R2)(n - 1)/(n - p), p counting the intercept column.
        double r2 = 1.0 - (1.0-R2())*(iNumY-1)/(iNumY-iNumX);
        return r2;
    }
    /**
     * Divides the regression mean square by the residual mean square, with p - 1 and n - p degrees
     * of freedom, so main's data give F(1,3). With a single column, p - 1 is zero and the division
     * gives infinity or NaN.
     */
    public double F() {
        double F = (iRegressionSS/(double)(iNumX-1)) /
                (iResidualSS/(iNumY-iNumX));
        return F;
    }
    public double pF() {
        FDistribution fDist = new FDistribution(iNumX-1, iNumY-iNumX);
        double p = 1.0 - fDist.cumulativeProbability(F());
        return p;
    }
    /**
     * Recomputes X b instead of returning the stored hat-matrix fit; both equal the fitted values
     * up to rounding.
     */
    public double[] fit() {
        Matrix fit = iX.times(iB);
        double[][] array = fit.getArray();
        double[] values = new double [iNumY];
        for (int i = 0 ; i < values.length ; i++) {
            values[i] = array[i][0];
        }
        return values;
    }
    /**
     * Returns the last fitted value minus the first, so the row order defines the span. For main's
     * data this is the slope, about 0.1528, times 50 - 11, which is about 5.96.
     */
    public double change() {
        double[] fit = fit();
        double change = fit[fit.length-1] - fit[0];
        return change;
    }
    public double[] residuals() {
        Matrix residuals = iY.minus(iX.times(iB));
        double[][] array = residuals.getArray();
        double[] values = new double [iNumY];
        for (int i = 0 ; i < values.length ; i++) {
            values[i] = array[i][0];
        }
        return values;
    }
    public Matrix covariance() { return iCovariance; }
    public Matrix betas() {
        double[] bs = new double [iNumX];
        for (int i = 0 ; i < bs.length ; i++)
            bs[i] = b(i);
        Matrix betas = new Matrix(bs,1);
        return betas;
    }
    public DistStats residualStats() {
        double[] residuals = residuals();
        DistStats stats = new DistStats("residuals");
        for (double resid: residuals)
            stats.add(resid, 1.0);
        return stats;
    }

    /**
     * Wraps each residual in a point and bins the points using a bin count chosen from how many
     * there are. Bins are merged only when minCount and maxCombine are both positive. A
     * GaussianModel is then fitted, and the result is its unit chi-square on those same bins.
     */
    public float residualsGaussianUcs(int minCount, int maxCombine)
            throws Exception {
        Dataset.List<XYpoint.Float> points = new Dataset.List<XYpoint.Float>("");
        double[] residuals = this.residuals();
        for (double residual: residuals)
            points.add(new XYpoint.Float((float)residual));

        int numBins = DataBin.Dataset.defNumBins(points.size());
        DataBin.Dataset bins = DataBin.Dataset.binPoints(
            points, numBins, false);
        if ((minCount > 0) && (maxCombine > 0))
            bins = bins.combine(minCount, maxCombine);
        // -999 marks a missing fit
        float ucs = -999.0f;
        GaussianModel model = GaussianModel.fit(bins);
        if (model != null)
            ucs = (float)model.unitChiSquare(bins);
        return ucs;
    }

    public String toString() {
        String str = Utility.objPrefix(this);
        for (int i = 0 ; i < iNumX ; i++) {
            str += FORMAT.format(b(i))+"(" + this.bCI(i,99) + "), ";
        }
        str += "mse = "+FORMAT.format(mse())+", ";
        str += "R2 = "+FORMAT.format(R2())+", ";
        str += "F(" + (iNumX-1) + "," + (iNumY-iNumX) + ") = " +
                FORMAT.format(F()) + " ";
        // pF() builds an F distribution with p - 1 numerator degrees of freedom, which Commons
        // Math rejects when that is zero. Catching the exception leaves the p-value out instead of
        // failing the whole string.
        try {
            str += "p = " + FORMAT.format(pF());
        }
        catch (Exception xcp) { }
        return str;
    }
}
