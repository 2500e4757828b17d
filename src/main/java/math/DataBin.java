package math;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;

import mlib.MReport;

/**
 * One histogram bin covering [min, max) and counting the values that fall in it.
 */
public class DataBin implements Serializable
{
	private float iMin   = 0f;
	private float iMax   = 0f;
	private int   iCount = 0;

	private static final long serialVersionUID = -2310874921577301520L;

	public DataBin(float min, float max)
	{
		iMin = min;
		iMax = max;
	}

	public float min() {return iMin;}

	public float max() {return iMax;}

	public int count() {return iCount;}

	/** @return the middle of the bin. */
	public double center() {return (iMin + iMax) / 2.0;}

	/** @return true if min <= value < max. */
	public boolean contains(double value)
	{
		// Half-open bounds mean a value on a shared edge is counted once, in the upper bin.
		return (value >= iMin && value < iMax);
	}

	/** Counts one more value in the bin. */
	public void add() {iCount++;}

	/** Counts num more values in the bin. */
	public void add(int num) {iCount += num;}

	/**
	 * A named set of bins (a histogram). The bins are taken as given, in ascending order,
	 * and the array itself is kept, so bins set into it later are used. The last bin also
	 * takes values equal to its max; values outside every bin are counted apart.
	 */
	public static class Dataset implements Serializable
	{
		private DataBin[] iBins    = null;
		private String    iName    = "";
		private int       iOutside = 0;

		private static final DecimalFormat FORMAT = new DecimalFormat("0.###");
		private static final long serialVersionUID = 5219861070264815312L;

		public Dataset(DataBin[] bins, String name)
		{
			iBins = bins;
			iName = name;
		}

		public String name() {return iName;}

		public DataBin[] bins() {return iBins;}

		/** @return the number of values counted in the bins. */
		public int total()
		{
			int total = 0;
			for (DataBin bin : iBins)
				if (bin != null) total += bin.count();
			return total;
		}

		/** Counts the point's value (Y, or X if it filters by X) in its bin. */
		public void add(XYpoint.Float point)
		{
			add(point.value());
		}

		/** Counts value in the bin that holds it. */
		public void add(double value)
		{
			for (int i = 0; i < iBins.length; i++)
			{
				DataBin bin = iBins[i];
				if (bin == null) continue;
				boolean last = (i == iBins.length - 1);
				// The last bin is closed at its max so that the largest data value is not left
				// outside.
				if (bin.contains(value) || (last && value == bin.max()))
				{
					bin.add();
					return;
				}
			}
			// Outside values are not part of total().
			iOutside++;
		}

		/** Appends one line per bin ("min - max: count") and a total line to the report. */
		public void append(MReport report)
		{
			report.addLine(iName + ":");
			for (DataBin bin : iBins)
			{
				if (bin == null) continue;
				report.addLine(FORMAT.format(bin.min()) + " - " + FORMAT.format(bin.max()) + ": " + bin.count());
			}
			if (iOutside > 0)
				report.addLine("outside: " + iOutside);
			// The printed total includes outside values.
			report.addLine("total: " + (total() + iOutside));
		}

		/**
		 * Default number of bins for numPoints values (Sturges' rule: 1 + log2 n), at least 1.
		 */
		public static int defNumBins(int numPoints)
		{
			int num = 1;
			if (numPoints > 1)
				num = 1 + (int)Math.ceil(Math.log(numPoints) / Math.log(2.0));
			return num;
		}

		/**
		 * Bins the points into numBins equal bins spanning their range.
		 * @param byX bin the X values instead of the Y values.
		 * @return the binned dataset, with no bins if there are no points with values.
		 */
		public static Dataset binPoints(math.Dataset.List<XYpoint.Float> points, int numBins, boolean byX)
		{
			LinkedList<Double> values = new LinkedList<Double>();
			double min = Double.MAX_VALUE;
			// Double.MIN_VALUE is the smallest positive double, so the negated maximum is the
			// lowest start.
			double max = -Double.MAX_VALUE;
			for (XYpoint.Float point : points.objects())
			{
				if (!point.hasValue()) continue;
				double value = (byX ? point.x() : point.y());
				values.add(value);
				if (value < min) min = value;
				if (value > max) max = value;
			}
			if (values.isEmpty() || numBins < 1)
				return new Dataset(new DataBin[0], points.name());

			// a single distinct value still gets bins of unit width around it
			if (max <= min)
			{
				// If every value is 3, the bins span [2.5, 3.5].
				min -= 0.5;
				max += 0.5;
			}
			double width = (max - min) / numBins;
			DataBin[] bins = new DataBin[numBins];
			for (int i = 0; i < numBins; i++)
			{
				float lo = (float)(min + i * width);
				// The last edge is set exactly to max so that rounding cannot leave it short.
				float hi = (i == numBins - 1) ? (float)max : (float)(min + (i + 1) * width);
				bins[i] = new DataBin(lo, hi);
			}
			Dataset dataset = new Dataset(bins, points.name());
			for (double value : values)
			{
				// The index is computed rather than found by contains(). The value max gives
				// numBins and is clamped into the last bin.
				int index = (int)((value - min) / width);
				if (index >= numBins) index = numBins - 1;
				if (index < 0) index = 0;
				bins[index].add();
			}
			return dataset;
		}

		/**
		 * Merges neighbouring bins so each holds at least minCount values, joining no more
		 * than maxCombine bins into one. A last group that stays short is merged into the
		 * group before it if that keeps within maxCombine.
		 * @return a new dataset; this one is unchanged.
		 */
		public Dataset combine(int minCount, int maxCombine)
		{
			LinkedList<DataBin> merged = new LinkedList<DataBin>();
			LinkedList<Integer> sizes = new LinkedList<Integer>();
			DataBin group = null;
			int size = 0;
			for (DataBin bin : iBins)
			{
				if (bin == null) continue;
				if (group == null)
				{
					group = new DataBin(bin.min(), bin.max());
					size = 0;
				}
				// Extends the group's upper edge to this bin's.
				group.iMax = bin.max();
				group.add(bin.count());
				size++;
				// If maxCombine is below 1, every bin closes on its own.
				if (group.count() >= minCount || size >= maxCombine)
				{
					merged.add(group);
					sizes.add(size);
					group = null;
				}
			}
			if (group != null)
			{
				// With minCount 5, maxCombine 3 and counts 6,1,1, the group [6] closes and the
				// short pair (size 2) joins it, since 1+2 ≤ 3, giving one bin of 8.
				if (!merged.isEmpty() && sizes.getLast() + size <= maxCombine)
				{
					// Groups are new bins, so changing prev leaves this dataset's bins untouched.
					DataBin prev = merged.getLast();
					prev.iMax = group.max();
					prev.add(group.count());
				}
				else
					merged.add(group);
			}
			Dataset dataset = new Dataset(merged.toArray(new DataBin[merged.size()]), iName);
			// Values outside every bin are carried over unchanged.
			dataset.iOutside = iOutside;
			return dataset;
		}

		@Override
		public String toString()
		{
			StringBuilder str = new StringBuilder(iName + ":");
			for (DataBin bin : iBins)
				if (bin != null) str.append(" ").append(bin);
			return str.toString();
		}
	}

	@Override
	public String toString()
	{
		return "[" + iMin + "," + iMax + "):" + iCount;
	}
}
