package com.drarator.boeing.model.rules;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.drarator.aurora.util.Duration;

/**
 * A duration known at a flow's steady state ship set is scaled to the flow's line by the learning rate.
 */
public class UpdateDurationsBasedOnLearningCurveTest {

	@Test
	public void aSteadyStateShipSetOfZeroCountsTheLinesFromOne() {
		// line 3 from baseline 0 is line 4 from baseline 1: two doublings, 60 * 0.9 * 0.9
		Duration scaled = UpdateDurationsBasedOnLearningCurve.calculateDuration(Duration.minutes(60), 3, 0, 0.9);
		assertEquals(48.6, scaled.toMinutes(), 1e-6);
	}
}
