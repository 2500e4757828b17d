package math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import testutil.Output;

/** The regression demo main, as the README starts it. */
public class LinearRegressionTest {
	@Test
	public void mainPrintsLeastSquaresFitWithIntervalsFAndFittedValues() throws Exception {
		String out = Output.of(() -> LinearRegression.main(new String[0]));
		String[] lines = out.trim().split("\n");
		// One summary line, then one fitted value per x.
		assertEquals(6, lines.length, out);
		// the main's data: x = 11, 20, 30, 40, 50, y = 10, 12, 13, 15, 16; closed-form least squares
		double slope = 146.8 / 960.8;
		double inter = 13.2 - slope * 30.2;
		// Captures each estimate and its interval bounds: the intercept first, then the slope.
		Matcher coef = Pattern.compile("(-?[0-9.]+)\\(99%CI \\[(-?[0-9.]+),(-?[0-9.]+)\\]\\)").matcher(lines[0]);
		double[] expected = {inter, slope};
		for (double b : expected) {
			assertTrue(coef.find(), lines[0]);
			assertEquals(b, Double.parseDouble(coef.group(1)), 0.0005);
			assertTrue(Double.parseDouble(coef.group(2)) < b && b < Double.parseDouble(coef.group(3)), lines[0]);
		}
		// residual df n-p = 3 (p counts the intercept column), regression df p-1 = 1, two-sided t quantile
		assertTrue(lines[0].contains("[6.385,10.786]") && lines[0].contains("[0.087,0.219]"), lines[0]);
		assertTrue(lines[0].endsWith("mse = 0.351, R2 = 0.984, F(1,3) = 181.603 p = 0.001"), lines[0]);
		double[] x = {11, 20, 30, 40, 50};
		for (int i = 0; i < x.length; i++)
			assertEquals(inter + slope * x[i], Double.parseDouble(lines[i + 1]), 1e-9);
	}
}
