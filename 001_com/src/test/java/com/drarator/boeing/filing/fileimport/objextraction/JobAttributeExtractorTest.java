/*
 * Gives a job only a safe duration of 720 minutes and checks the attributes that addDurationProps
 * adds. 720 / 60 = 12 hours is the safe duration, and also the aggressive duration when none is
 * given. 12 / 24 = 0.5 is the days duration.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;

/** Durations of a CMAD job, given in minutes, become the job's duration attributes. */
public class JobAttributeExtractorTest {

	@Test
	public void jobWithOnlySafeDurationGetsItAsAggressiveDuration() {
		CmadJob job = new CmadJob();
		job.setSafeDuration(720);
		List<AttributeValue> attributes = new ArrayList<AttributeValue>();
		new JobAttributeExtractor(new HashMap<Integer, Identifier>()).addDurationProps(job, attributes);
		assertEquals(0.5, value(attributes, "days duration"), 0.0);
		assertEquals(12.0, value(attributes, "safe duration"), 0.0);
		assertEquals(12.0, value(attributes, "aggressive duration"), 0.0);
	}

	/**
	 * Returns the value of the first attribute with the name, cast to Double. A missing name fails
	 * the test with an AssertionError that names it.
	 */
	private static double value(List<AttributeValue> attributes, String name) {
		for (AttributeValue attribute : attributes)
			if (name.equals(attribute.getName()))
				return (Double) attribute.getValue();
		throw new AssertionError("no " + name);
	}
}
