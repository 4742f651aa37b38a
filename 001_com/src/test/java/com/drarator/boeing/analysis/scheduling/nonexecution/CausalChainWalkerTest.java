/*
 * Builds jobs whose explanation is START_EXPLN_PREFIX followed by the identifiers of the jobs that
 * drove them, then walks the causal chain from job 1. The walk must end on meeting a job already
 * on the chain rather than follow the loop. The global domain model is saved before the test and
 * put back in finally, replacing whatever the test leaves in CoreFacade.
 */
package com.drarator.boeing.analysis.scheduling.nonexecution;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

/**
 * The causal chain of a job follows the jobs that the scheduler's start-date explanations name as
 * its drivers, back to a job that nothing drove.
 */
public class CausalChainWalkerTest {

	/**
	 * The timeout fails the test if the loop in the explanations makes the walk run on.
	 */
	@Test(timeout = 60000)
	public void endsTheChainWhereTheExplanationsTurnBackToAJobOnIt() {
		// job 1 was driven by jobs 2 and 3, and job 2, by job 1 again and job 4 (a loop of explanations)
		DomainModel before = CoreFacade.getDomainModel();
		try {
			SchedulingDomainModel model = new SchedulingDomainModel();
			model.setObjectModel(new ObjectModel());
			job(model, 1, "<id2>, <id3>");
			job(model, 2, "<id1>, <id4>");
			job(model, 3, null);
			job(model, 4, null);
			// The expected chain is job 2 then job 1. Jobs 3 and 4, which nothing drove, do not
			// appear: the walk stops on reaching job 1 again instead of going on to job 4.
			assertEquals(Arrays.asList(new Identifier(2), new Identifier(1)),
					new CausalChainWalker().findCausalChain(new Identifier(1)));
		} finally {
			CoreFacade.setDomainModel(before);
		}
	}

	private static void job(SchedulingDomainModel model, int id, String drivers) {
		BoeingJob job = new BoeingJob(new Identifier(id));
		job.setProperty("work assignment", Boolean.FALSE);
		// A job with no drivers gets a null explanation instead of an empty list.
		job.setExplanation(drivers == null ? null
				: Collections.singletonList(CausalChainWalker.START_EXPLN_PREFIX + " " + drivers));
		model.insertElement(job);
	}
}
