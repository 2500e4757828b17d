package math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Histogram bins: counting into given bins, binning a dataset, merging sparse bins. */
public class DataBinTest {
	private static int[] counts(DataBin.Dataset set) {
		DataBin[] bins = set.bins();
		int[] counts = new int[bins.length];
		for (int i = 0; i < bins.length; i++)
			counts[i] = bins[i].count();
		return counts;
	}

	@Test
	public void givenBinsCountHalfOpenRangesAndLastTakesItsMax() {
		// as the resolution report does: the bins are put into the array after the dataset is made
		DataBin[] bins = new DataBin[3];
		DataBin.Dataset set = new DataBin.Dataset(bins, "res");
		bins[0] = new DataBin(0f, 5f);
		bins[1] = new DataBin(5f, 10f);
		bins[2] = new DataBin(10f, 20f);
		// Ranges are half-open: 5 counts in [5,10) and 10 in [10,20). The last bin also takes its
		// max 20. 25 and -1 fall outside, so the total is 6 of 8.
		for (float y : new float[] {0f, 4.9f, 5f, 9.99f, 10f, 20f, 25f, -1f})
			set.add(new XYpoint.Float(0f, y));
		assertArrayEquals(new int[] {2, 2, 2}, counts(set));
		assertEquals(6, set.total());
	}

	@Test
	public void binPointsSpansTheRangeAndCombineMergesSparseNeighbours() {
		Dataset.List<XYpoint.Float> points = new Dataset.List<XYpoint.Float>("p");
		// x = 100 - i and y = i. y from 0 to 9 in 5 bins is a width of 1.8, two points each.
		for (int i = 0; i < 10; i++)
			points.add(new XYpoint.Float(100f - i, i));
		points.add(new XYpoint.Float());                 // no value: not binned
		DataBin.Dataset set = DataBin.Dataset.binPoints(points, 5, false);
		assertArrayEquals(new int[] {2, 2, 2, 2, 2}, counts(set));
		assertEquals(0f, set.bins()[0].min());
		assertEquals(9f, set.bins()[4].max());
		// Binned by x from 91 to 100. The point with no value is left out, so the total is 10.
		DataBin.Dataset byX = DataBin.Dataset.binPoints(points, 3, true);
		assertEquals(91f, byX.bins()[0].min());
		assertEquals(10, byX.total());

		// pairs reach 3; the short last bin joins the pair before it while that stays within 3 bins
		DataBin.Dataset merged = set.combine(3, 3);
		assertArrayEquals(new int[] {4, 6}, counts(merged));
		// The second merged bin starts at bin 2: 0 + 2 * 1.8 = 3.6.
		assertEquals(3.6f, merged.bins()[1].min(), 1e-5);
		assertEquals(9f, merged.bins()[1].max());
		// no more than 2 bins joined: the short last bin stays alone
		assertArrayEquals(new int[] {4, 4, 2}, counts(set.combine(3, 2)));
		// Combining returns new bins and leaves the source counts unchanged.
		assertArrayEquals(new int[] {2, 2, 2, 2, 2}, counts(set));
	}
}
