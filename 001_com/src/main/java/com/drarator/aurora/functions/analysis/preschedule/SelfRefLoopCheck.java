/*
 * Finds activities that have a constraint linking the activity to itself and records each one in
 * an error table. For every constraint id of an activity, the step looks up the constraint in the
 * domain model and compares its first and second elements. It stops at the first match, so an
 * activity gives at most one row per check. Rows go into a SelfReferentialResults table, and the
 * step produces no warning table.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A preprocessing step that checks that no job has a constraint with itself.
 */
public class SelfRefLoopCheck extends ActivityInstanceVerificationStep {

	public SelfRefLoopCheck( SchedulingPreprocessor preprocessor ) {
		super( preprocessor );
	}

	@Override
	public void prepareForAnalysisRound() {

		CoreFacade.getAuroraCalcSupport().clearCalendarCache();
		
		super.prepareForAnalysisRound();
	}
	
	
	@Override
	protected boolean activityIsValidForScheduling( Activity activity ) {
		
		List<Identifier> constraints = activity.getConstraints();
		for( Identifier constraintId : constraints ) {
			
			// Ids that resolve to no element are skipped. The cast assumes that each id in the
			// activity's constraint list names a Constraint.
			Constraint constraint = (Constraint) getDomainModel().getCoreElement( constraintId );
			
			if( constraint == null ) {
				continue; // Shouldn't happen
			}
			
			
			// Returning false at the first self-referential constraint means the activity's later
			// constraints are not examined.
			if( constraint.getFirstElement().equals( constraint.getSecondElement() ) ) {
			
				// The constraint is self-referential
				getErrorAnalysisResults().addResults( activity );
				
				return false;
			}
		}
		
		// No issues found
		return true;
	}
	
	@Override
	public String getName() {
		return "Self Referential Constraint Check";
	}


	@Override
	public SelfReferentialResults getErrorAnalysisResults() {

		// The cast matches the type that createErrorAnalysisResults below builds.
		return (SelfReferentialResults)super.getErrorAnalysisResults();
		
	}
	
	@Override
	public SelfReferentialResults getWarningAnalysisResults() {

		return (SelfReferentialResults)super.getWarningAnalysisResults();
		
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults()
	{
		return new SelfReferentialResults();
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		// No warnings
		return null;
	}

	
	protected static class SelfReferentialResults extends AnalysisResults {
	
		private static final long serialVersionUID = -7757443971547494779L;
	
		/**
		 * The row holds the primary identifier and then the name, in the same order as
		 * getResultColumnNames.
		 */
		public void addResults( Activity activity ) {
			List<String> properties = new ArrayList<>();
			properties.add(activity.getPrimaryIdentifier());
			properties.add(activity.getName());
			BasicAnalysisResult result = new BasicAnalysisResult( activity.getId(), properties.toArray(new String[]{}) );
			addResult( result );
		}
		
		@Override
		public Class<?>[] getResultColumnClasses() {
			return new Class[] { String.class, String.class };
		}
	
		@Override
		public String[] getResultColumnNames() {
			return new String[] {
					getPrimaryIdColumn(),
					"Job Name"
					};
		}
	
		@Override
		public String getDescription() {
			return "Included job(s) has constraint(s) with itself";
		}
	
		@Override
		public String getResultName() {
			return "Self-Referential Constraint";
		}
	
		@Override
		public boolean isError() {
			return true;
		}
		
	}

}
