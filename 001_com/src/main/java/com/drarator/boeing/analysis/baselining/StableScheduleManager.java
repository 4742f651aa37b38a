package com.drarator.boeing.analysis.baselining;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;

/**
 * Overrides functionality in superclass to have it act on stable data instead of baseline data
 */
public class StableScheduleManager extends BaselineManager {
	public static final String CREATE_STABLE_SCHED_MSG = "CreateStableSched";
	public static final String CLEAR_STABLE_SCHED_MSG = "ClearStableSched";
	

	public StableScheduleManager(Dispatcher dispatcher,	SchedulingDomainModel domainModel) {
		super(dispatcher, domainModel);
	}

	
	/**
	 * @return The name that acts as the target of this manager
	 */
	protected String getTarget() {
		return "Stable Schedule";
	}

	/**
	 * @return The new stable schedule creation message
	 */
	protected String getBaselineCreationMessage() {
		return CREATE_STABLE_SCHED_MSG;
	}

	/**
	 * @return The new stable schedule clearing message
	 */
	protected String getBaselineClearingMessage() {
		return CLEAR_STABLE_SCHED_MSG;
	}
	
	/**
	 * Never edit flows in this class
	 * @return False always
	 */
	protected boolean editFlows(){
		return false;
	}
	
	
	/**
	 * Returns the start slot name corresponding to the correct type plus stable scenario
	 * @param isFlow True if this is for flows, false for activities
	 * @return The start slot name
	 */
	protected String getStartSlot(boolean isFlow) {
		if (isFlow) {
			// A null slot name would only reach an edit message if editFlows were changed to
			// return true.
			return null;//setting stable start for flows not possible
		}
		return "stable start date";
	}

	
	/**
	 * Returns the end slot name corresponding to the correct type plus stable scenario
	 * @param isFlow True if this is for flows, false for activities
	 * @return The end slot name
	 */
	protected String getEndSlot(boolean isFlow) {
		if (isFlow) {
			return null;//setting stable end for flows not possible
		}
		return "stable end date";
	}
}
