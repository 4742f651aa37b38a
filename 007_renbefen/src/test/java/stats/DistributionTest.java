/*
 * Checks the standard normal quantile against known values, and the mean and variance of a uniform
 * law. On [1, 3] these are (1 + 3) / 2 = 2 and (3 − 1)² / 12 = 1/3.
 */
package stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistributionTest {

	@Test
	public void normalQuantiles() {
		assertEquals(1.959964, Distribution.normalQuantile(0.975), 1e-5);
		assertEquals(1.281552, Distribution.normalQuantile(0.9), 1e-5);
		assertEquals(0.0, Distribution.normalQuantile(0.5), 1e-6);
	}

	@Test
	public void uniformMoments() {
		Distribution d = Distribution.uniform(1, 3);
		assertEquals(2.0, d.mean(), 1e-12);
		assertEquals(1.0 / 3, d.variance(), 1e-12);
	}
}
