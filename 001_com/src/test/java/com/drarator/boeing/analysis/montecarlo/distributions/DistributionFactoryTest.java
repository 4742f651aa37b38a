/*
 * Writes a distribution config for a Uniform type into a temporary distributions folder and loads
 * it through the factory. Both the configured Uniform and the built-in Triangular are then primed
 * with a basis duration and sampled 5000 times. Each draw must stay within its bounds, and the
 * triangular mean must be near the expected value.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.util.ConfigObject;

/**
 * The Monte Carlo analysis draws activity durations from the distributions of the factory: the
 * built-in triangular one and those configured in distributions/probability_distributions.txt.
 */
public class DistributionFactoryTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void configuredAndTriangularDistributionsRollWithinTheirBounds() throws Exception {
		File folder = dir.newFolder("distributions");
		Files.write(new File(folder, DistributionFactory.DISTRIBUTION_CONFIG_FILE).toPath(), Arrays.asList(
				"# durations in hours", "Name = Uniform", "Description = between min and max",
				"Parameter = min", "Default = 0", "Parameter = max", "Default = ActiveDuration"));
		ConfigObject config = new ConfigObject();
		// The factory looks for the distributions folder under RuntimeConfigDir, so this points it
		// at the temporary root.
		config.setParam("RuntimeConfigDir", dir.getRoot().getPath());
		DistributionFactory factory = new DistributionFactory();
		factory.loadConfiguredDistributions(config);
		// The parameters keep the order of their Parameter lines in the file.
		assertEquals(Arrays.asList("min", "max"), factory.getDistribution("Uniform").getOrderedParams());

		ProbabilityDistribution uniform = factory.getDistributionByType("Uniform");
		// The max of the Uniform type defaults to ActiveDuration, so priming with 8 gives the 0 to
		// 8 range checked below.
		assertTrue(uniform.primeBasisDuration(8, false));
		TriangularDistribution triangular = (TriangularDistribution) factory.getDistributionByType("Triangular");
		triangular.setMin(2.0);
		triangular.setMax(10.0);
		// The basis 3 acts as the mode between the min of 2 and the max of 10.
		assertTrue(triangular.primeBasisDuration(3, false));
		double sum = 0;
		for (int i = 0; i < 5000; i++) {
			double u = uniform.rollDice();
			assertTrue(String.valueOf(u), u >= 0 && u <= 8);
			double t = triangular.rollDice();
			assertTrue(String.valueOf(t), t >= 2 && t <= 10);
			sum += t;
		}
		// A triangular mean is (min + mode + max) / 3 = (2 + 3 + 10) / 3 = 5. The variance is 57 /
		// 18, about 3.17, so the standard error over 5000 draws is about 0.025, well inside the
		// 0.2 tolerance.
		assertEquals((2 + 3 + 10) / 3.0, sum / 5000, 0.2);
	}
}
