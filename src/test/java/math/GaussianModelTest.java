/*
 * Fits a Gaussian model to seeded random values binned as a histogram. Normal values around 50
 * with sigma 5 must give those parameters within 0.5 and a unit chi-square below 3. Uniform values
 * must fit poorly, and two points give no model.
 */
package math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Gaussian fit of binned data, as the regression's residual check uses it. */
public class GaussianModelTest {
	private static DataBin.Dataset bin(boolean normal) {
		// Seed 5 makes the values, and so the fitted numbers, the same on every run.
		Random random = new Random(5);
		Dataset.List<XYpoint.Float> points = new Dataset.List<XYpoint.Float>("values");
		for (int i = 0; i < 2000; i++) {
			// The uniform case spans 35 to 65: the same center as the normal case, but flat.
			double y = normal ? 50 + 5 * random.nextGaussian() : 35 + 30 * random.nextDouble();
			points.add(new XYpoint.Float((float) y));
		}
		return DataBin.Dataset.binPoints(points, DataBin.Dataset.defNumBins(points.size()), false);
	}

	@Test
	public void fitFindsMeanAndSigmaOfNormalDataAndRejectsOthers() {
		DataBin.Dataset normal = bin(true);
		GaussianModel model = GaussianModel.fit(normal);
		assertNotNull(model);
		// Parameters are read from toString, so this pattern relies on its "mean=..., sigma=..."
		// form.
		Matcher m = Pattern.compile("mean=([-0-9.E]+), sigma=([-0-9.E]+)").matcher(model.toString());
		assertTrue(m.find(), model.toString());
		assertEquals(50, Double.parseDouble(m.group(1)), 0.5);
		assertEquals(5, Double.parseDouble(m.group(2)), 0.5);
		assertTrue(model.unitChiSquare(normal) < 3, "" + model.unitChiSquare(normal));

		DataBin.Dataset flat = bin(false);
		assertTrue(GaussianModel.fit(flat).unitChiSquare(flat) > 10);

		// fewer than 3 bins with values can't support a fit
		Dataset.List<XYpoint.Float> two = new Dataset.List<XYpoint.Float>("two");
		two.add(new XYpoint.Float(1f));
		two.add(new XYpoint.Float(2f));
		assertNull(GaussianModel.fit(DataBin.Dataset.binPoints(two, 3, false)));
	}
}
