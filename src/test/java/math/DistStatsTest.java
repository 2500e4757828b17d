package math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testutil.Output;

/** The statistics demo main, as the README starts it. */
public class DistStatsTest {
	@Test
	public void mainPrintsMeanIntervalsAndRange() throws Exception {
		// values 1..5: mean 3, sigma sqrt(2.5); 99% intervals of the mean and of the values
		String out = Output.of(() -> DistStats.main(new String[0]));
		// The normal 99% quantile is 2.576. 3 ± 2.576*1.58/sqrt(5) gives [1.2,4.8]; 3 ± 2.576*1.58
		// gives [-1.1,7.1].
		assertEquals("DistStats: test(5): 3.0 [1.2,4.8] [-1.1,7.1] [1.0 >< 5.0]", out.trim());
	}
}
