package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.util.ConfigObject;

/**
 * The preprocessor for the steps to check models before running temporal scheduling. 
 *
 */
public class TemporalPreprocessor extends SchedulingPreprocessor
{

	/**
	 * Primary constructor for all purposes.
	 * 
	 * @param config
	 */
	public TemporalPreprocessor( ConfigObject config )
	{
		super( config );
	}
	
	/**
	 * Initialize the list of preprocessing steps.
	 * @precondition none
	 * 
	 * @effects adds steps to the list of preprocessing steps
	 */
	@Override
	protected void initializePreprocessingSteps(){

		// The base steps, including supplemental and trial checks, come before the temporal
		// checks.
		super.initializePreprocessingSteps();
		
		DependencyCycleCheckPreprocessingStep dependencyCycleCheck = new DependencyCycleCheckPreprocessingStep( this );
		addStep( dependencyCycleCheck );

		ResourceRequirementVerifier resourceRequirementVerifier = new ResourceRequirementVerifier( this );
		addStep( resourceRequirementVerifier );
		
		ConcurrentActivityVerifier concurrentActivityVerifier = new ConcurrentActivityVerifier( this );
		addStep( concurrentActivityVerifier );

		ExactConstrainedConcurrentActivityVerifier constraintConsistVerifier = new ExactConstrainedConcurrentActivityVerifier(this);
		addStep( constraintConsistVerifier );		

		ExactConstraintFeasibilityVerifier constraintFeasibilityVerifier = new ExactConstraintFeasibilityVerifier( this );
		// Passing false means the feasibility check is skipped once any earlier step has failed.
		addStep( constraintFeasibilityVerifier, false );
	}

}
