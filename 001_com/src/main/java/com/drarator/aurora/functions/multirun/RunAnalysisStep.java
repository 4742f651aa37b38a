package com.drarator.aurora.functions.multirun;

import com.drarator.aurora.model.SchedulingDomainModel;

/**
 * This class provides method hooks in order to implement any 
 * functionality that is to be performed between runs.
 * </br>
 * For example, a tardy count may be tracked as well
 * as calculation scheduled completion times for a
 * set of iterations.   
 * 
 * @param T the type of results to be analyzed.
 */
public abstract class RunAnalysisStep<T> {


	protected SchedulingDomainModel _dataModel;
	
	
	public RunAnalysisStep(SchedulingDomainModel dataModel) {
		
		_dataModel = dataModel;
	}
	

	
	
	/*
	 * Generic entry point.  Perform whatever analysis we 
	 * need and then tack on any extra post-analysis
	 * unique to the case that cannot be captured
	 * in the basic analysis.
	 */
	public void analyzeResults(T results, Object context) {
		
		// Subclass analysis always runs first, then the optional completion hook on the same
		// results and context.
		analyzeResultsInternal(results,context);
		
		completeAnalysis(results,context);
	}

	
	/*
	 * Note that this may be for either metrics or
	 *  synchronizing with a client.
	 */
	public abstract void analyzeResultsInternal(T results, Object context);
	


	/*
	 * In case any extra calculations should
	 * be done post-analysis.
	 */
	public void completeAnalysis(T results, Object context) {
		
		// Noop here.
	}
}
