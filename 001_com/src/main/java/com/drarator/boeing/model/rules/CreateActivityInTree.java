/*
 * Creates the root activity of an activity tree as a BoeingJob and gives it this domain's root
 * defaults. createRootActivity inserts the job into the object model, fetches it back through the
 * handler and passes it to initRootActivity. That method runs the superclass initialisation first,
 * then sets identifiers, break, duration and scheduling settings, plus flags that apply only to
 * jobs.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingJob;

public class CreateActivityInTree extends
		com.drarator.aurora.model.rules.CreateActivityInTree {
	
	/** Constructor **/
	public CreateActivityInTree() {
		super();
	}

	/**
	 * Creates the root activity.
	 */
	@Override
	protected Identifier createRootActivity(SchedulingRuleActionHandler rah, ConfigObject config) throws DomainException {
		// The job is inserted first so that it has an identifier; initialisation then works on the
		// element the handler returns for that identifier.
		Identifier rootActivityId = rah.getObjectModel().insertElement(new BoeingJob(true));
		initRootActivity((BoeingActivity)rah.getElement(rootActivityId), config, rah);
		return rootActivityId;
	}
	
	/**
	 * Initializes the root activity.
	 */
	protected void initRootActivity(BoeingActivity rootActivity, ConfigObject config, SchedulingRuleActionHandler srah) throws DomainException {
		// The superclass runs first, so any of these values it also sets are overwritten here.
		super.initRootActivity(rootActivity, config, srah);
		rootActivity.setIpNumber("");
		rootActivity.setBoeingId("");
		rootActivity.setFlag(false);
		rootActivity.setBreakAcrossShifts(true);
		rootActivity.setBreakAcrossDays(true);
		rootActivity.setAggressiveDuration(-2.0);
		rootActivity.setSafeDuration(-2.0);
		rootActivity.setScheduleMethod("forward schedule");
		rootActivity.setProperty("requires consistent labor", Boolean.TRUE);
		// createRootActivity always passes a BoeingJob, so this block runs for it; other callers
		// may pass a plain BoeingActivity and skip it.
		if (rootActivity instanceof BoeingJob) {
			BoeingJob rootJob = (BoeingJob)rootActivity;
			rootJob.setProperty("selected for backload", true);
			rootJob.setJobType("In Sequence");
			rootJob.setProperty("send constraints to Velocity", true);
			rootJob.setProperty("send details to Velocity", true);
			rootJob.setProperty("send labor to Velocity", true);
			rootJob.setProperty("send requirements to Velocity", true);
		}
		rootActivity.setMinimumDuration(30.0);
	}
	
}
