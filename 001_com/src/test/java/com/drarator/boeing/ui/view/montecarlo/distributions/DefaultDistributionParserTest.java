/*
 * Checks that the text parser for duration distributions rejects a distribution name it does not
 * know and accepts a space before the colon.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

import com.drarator.boeing.analysis.montecarlo.distributions.TriangularDistribution;

/**
 * A duration distribution typed as text is parsed by its name and parameters.
 */
public class DefaultDistributionParserTest {

	@Test
	public void misspelledNameIsAParseErrorAndSpaceBeforeColonIsAccepted() throws Exception {
		DefaultDistributionParser parser = new DefaultDistributionParser();
		try {
			// The parse must throw ParseException. The empty catch below is the passing path, and
			// fail only runs if no exception was thrown.
			parser.parse("Triangulr: min=1.0, max=3.0", null);
			fail("a misspelled distribution name must not parse");
		} catch (ParseException expected) {
		}
		// The same text, with the name spelled right and a space before the colon, parses; the
		// cast shows that a TriangularDistribution is returned for this name. The second argument
		// is null here too.
		TriangularDistribution dist = (TriangularDistribution) parser.parse("Triangular : min=1.0, max=3.0", null);
		assertEquals(1.0, dist.getMin(), 0);
		assertEquals(3.0, dist.getMax(), 0);
	}
}
