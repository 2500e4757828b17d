package math;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * A Gaussian (normal) model of a binned distribution: the expected count of a bin is
 * total * (P(x < max) - P(x < min)) for a normal distribution of the fitted mean and sigma,
 * the first and last bins also taking the tails.
 */
public class GaussianModel
{
	private double iMean  = 0.0;
	private double iSigma = 1.0;
	private NormalDistribution iDist = null;

	/** Number of parameters fitted (total, mean, sigma). */
	private static final int NUMPARAMS = 3;

	private GaussianModel(double mean, double sigma)
	{
		iMean = mean;
		iSigma = sigma;
		// No random generator is given; the distribution is only used for cumulative
		// probabilities. NormalDistribution rejects a sigma that is not positive.
		iDist = new NormalDistribution(null, mean, sigma);
	}

	/**
	 * Fits a Gaussian to the bin counts: starting from the mean and sigma of the binned values,
	 * the mean and sigma that minimize the chi-square of the counts are searched (Nelder-Mead).
	 * @return the model, or null when the bins cannot support a fit (fewer than 3 bins with
	 * values, fewer than 2 values, zero spread) or the search fails.
	 */
	public static GaussianModel fit(final DataBin.Dataset bins)
	{
		double total = 0.0;
		double sum = 0.0;
		double sumSq = 0.0;
		int used = 0;
		for (DataBin bin : bins.bins())
		{
			if (bin == null) continue;
			double x = bin.center();
			total += bin.count();
			sum += bin.count() * x;
			sumSq += bin.count() * x * x;
			if (bin.count() > 0) used++;
		}
		// A fit needs at least as many filled bins as fitted parameters, and at least 2 counts for
		// the n - 1 variance below.
		if (used < NUMPARAMS || total < 2.0)
			return null;

		double mean = sum / total;
		// Sample variance from the moments. Example: counts 1, 2, 1 at centres 0, 1, 2 give total
		// 4, mean 1, var (6 - 4) / 3 = 0.667.
		double var = (sumSq - total * mean * mean) / (total - 1.0);
		// The negated test also rejects NaN. A zero spread would give the simplex zero-sized
		// steps.
		if (!(var > 0.0))
			return null;
		double sigma = Math.sqrt(var);

		GaussianModel model = null;
		try
		{
			MultivariateFunction chiSquare = new MultivariateFunction()
			{
				public double value(double[] params)
				{
					// Keeps the search away from sigma <= 0, which the NormalDistribution
					// constructor rejects.
					if (!(params[1] > 0.0))
						return Double.MAX_VALUE;
					// Only mean and sigma are searched; the total comes from the bins.
					return new GaussianModel(params[0], params[1]).chiSquare(bins)[0];
				}
			};
			// Stops when successive values differ by less than 1e-10 relative or 1e-12 absolute.
			SimplexOptimizer optimizer = new SimplexOptimizer(1e-10, 1e-12);
			PointValuePair best = optimizer.optimize(new MaxEval(10000), new ObjectiveFunction(chiSquare),
					GoalType.MINIMIZE, new InitialGuess(new double[] {mean, sigma}),
					new NelderMeadSimplex(new double[] {sigma / 10.0, sigma / 10.0}));
			double[] params = best.getPoint();
			// Builds no model from a result with sigma <= 0 or a mean that is not finite.
			if (params[1] > 0.0 && !Double.isInfinite(params[0]) && !Double.isNaN(params[0]))
				model = new GaussianModel(params[0], params[1]);
		}
		catch (RuntimeException xcp)
		{
			model = null;        // no convergence
		}
		return model;
	}

	/**
	 * Chi-square of the bin counts against this model, divided by its degrees of freedom
	 * (bins used - 3, at least 1). Bins with no expected count are skipped. Values near 1
	 * mean the counts are consistent with a Gaussian.
	 */
	public double unitChiSquare(DataBin.Dataset bins)
	{
		double[] chiSq = chiSquare(bins);
		// Example: 10 bins used give 7 degrees of freedom; 3 or fewer give 1.
		int dof = Math.max(1, (int)chiSq[1] - NUMPARAMS);
		return chiSq[0] / dof;
	}

	/** @return {chi-square, number of bins used}. */
	private double[] chiSquare(DataBin.Dataset bins)
	{
		double total = bins.total();
		double chiSq = 0.0;
		int used = 0;
		DataBin[] all = bins.bins();
		for (int i = 0; i < all.length; i++)
		{
			DataBin bin = all[i];
			if (bin == null) continue;
			// the end bins take the tails, so the expected counts add up to the total
			double lower = (i == 0 ? 0.0 : iDist.cumulativeProbability(bin.min()));
			double upper = (i == all.length - 1 ? 1.0 : iDist.cumulativeProbability(bin.max()));
			double expected = total * (upper - lower);
			// Far in the tails the expected count can be 0. Skipping it avoids dividing by zero.
			if (expected <= 0.0) continue;
			double diff = bin.count() - expected;
			chiSq += diff * diff / expected;
			used++;
		}
		return new double[] {chiSq, used};
	}

	@Override
	public String toString()
	{
		return "Gaussian(mean=" + iMean + ", sigma=" + iSigma + ")";
	}
}
