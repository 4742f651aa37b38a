/*
 * Holds the results of a set of Monte Carlo runs, creating a MonteCarloRunResult for each run
 * number and describing itself by run count, for example "(12 runs)" for twelve stored results.
 */
package com.drarator.aurora.functions.multirun.montecarlo;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;

public class MonteCarloMultirunResults extends DefaultMultirunResults<MonteCarloRunResult>{

	private static final long serialVersionUID = 1192495651872605532L;

	   // =================================================================================================================
		// CONSTRUCTORS
		// =================================================================================================================
	public MonteCarloMultirunResults() { super(); }
	/**
	 * numRuns is forwarded to the superclass; MonteCarloMultirun passes its iterations remaining
	 * when it creates each line's results.
	 */
	public MonteCarloMultirunResults(int numRuns) { super(numRuns); }


	
	// =================================================================================================================
	@Override
    public String getContext() { return "(" + _results.size() + " runs)";}


    // =================================================================================================================
    @Override
    protected MonteCarloRunResult createRunResult(int runNumber) {
        return new MonteCarloRunResult(runNumber);
    }

	
}
