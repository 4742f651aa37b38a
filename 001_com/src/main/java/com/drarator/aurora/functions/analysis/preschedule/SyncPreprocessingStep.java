package com.drarator.aurora.functions.analysis.preschedule;

public abstract class SyncPreprocessingStep extends PreprocessingStep
{

	public SyncPreprocessingStep( SchedulingPreprocessor preprocessor )
	{
		super( preprocessor );
	}
	
	@Override
	public void preprocess0()
	{
		// The run order is prepare, check, then completeStep with the result, so each step
		// finishes within this call.
		prepareForAnalysisRound();
		
		boolean success = preprocess();
		
		completeStep( success );
	}

	/**
	 * Executes the current preprocessing step.
	 * @return Returns true if the step successfully completes; false if the scheduling process should be cancelled.
	 * <br><i>postcondition If true is returned, callback(true)<br>
	 *  If false is returned, callback(false)</i>
	 */
	protected abstract boolean preprocess();

}
