/*
 * Checks that a NOT_JOB_TYPE exclusivity on "Assembly" is formatted as "inverse(job
 * type:Assembly)" when format gets null as its second argument.
 */
package com.drarator.boeing.ui.logic.stringparser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

/**
 * An exclusivity is shown as text by its relation and target.
 */
public class ExclusivityParserTest {

	@Test
	public void aNotJobTypeExclusivityIsShownAsTheInverseOfItsJobType() {
		Exclusivity exclusivity = new Exclusivity(ExclusivityRelationType.NOT_JOB_TYPE, "Assembly");
		assertEquals("inverse(job type:Assembly)", new ExclusivityParser().format(exclusivity, null));
	}
}
