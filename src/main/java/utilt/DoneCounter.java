package utilt;

/**
 * Counts the items done out of a known total, for progress bars.
 */
public class DoneCounter {
	private int iTotal;
	private int iDone = 0;

	/** A counter for total items, none done yet. */
	public DoneCounter(int total) {
		iTotal = total;
	}

	/** Adds count items to those done. */
	public void add(int count) {
		iDone += count;
	}

	/** The number of items done. */
	public int done() {
		return iDone;
	}

	/** Percent done, 0 to 100; 100 when the total is 0. */
	public int percent() {
		// A zero or negative total counts as complete rather than dividing by zero.
		if (iTotal <= 0)
			return 100;
		// 100L makes the product long so large counts do not overflow; 3 of 8 gives 37, rounded
		// down.
		return (int)(100L * iDone / iTotal);
	}
}
