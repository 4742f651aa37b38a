/*
 * Records one Monte Carlo run by its run number and stores the context it is given as the run's
 * line number.
 */
package com.drarator.aurora.functions.multirun.montecarlo;

import com.drarator.aurora.functions.multirun.DefaultRunResult;

public class MonteCarloRunResult extends DefaultRunResult{

	private static final long serialVersionUID = 1192495651872605536L;

	   /**
	    * Set only through setContext; a non-Integer context makes that cast throw
	    * ClassCastException, while null is stored as is.
	    */
	   protected Integer _lineNumber;
	   
	   
	// =================================================================================================================
		// CONSTRUCTORS
		// =================================================================================================================
	   public MonteCarloRunResult(int runNum) { super(runNum); }
	
	
	// =================================================================================================================
	@Override
	public void setContext(Object context) { _lineNumber = (Integer)context;}


}
