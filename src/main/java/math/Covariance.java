package math;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Holder for covariance related results.
 */
public class Covariance
{
	/**
	 * A confidence interval [min, max] at a confidence level given in percent.
	 */
	public static class CI implements Serializable
	{
		private int   iLevelPc = 0;
		private float iMin     = 0f;
		private float iMax     = 0f;

		private static final DecimalFormat FORMAT = new DecimalFormat("0.000");
		/**
		 * Changing this stops previously serialized intervals from being read.
		 */
		private static final long serialVersionUID = 3150716460893627401L;

		public CI(int levelPc, float min, float max)
		{
			iLevelPc = levelPc;
			iMin = min;
			iMax = max;
		}

		/** e.g. "99%CI [0.125,0.310]". */
		@Override
		public String toString()
		{
			// Level 95, min 0.1 and max 0.25 give "95%CI [0.100,0.250]".
			return iLevelPc + "%CI [" + FORMAT.format(iMin) + "," + FORMAT.format(iMax) + "]";
		}
	}
}
