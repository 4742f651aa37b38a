package com.drarator.aurora.functions.multirun;

import com.drarator.aurora.model.SchedulingDomainModel;

/**
 * This class provides method hooks in order to implement any 
 * functionality that is to be performed between runs.
 * </br>
 * For example, a stochastic simulation may use this
 * to generate a new set of duration estimates to
 * analyze. 
 */
public abstract class RunPreparationStep {

	
	protected SchedulingDomainModel _dataModel;
	
	
	public RunPreparationStep(SchedulingDomainModel dataModel) {
		
		_dataModel = dataModel;
	}
	
	
	
	/**
	 * Called before every iteration's reschedule request, after the conflict reset and before the
	 * progress update.
	 */
	public abstract void prepareForRun();
}
