/*
 * Checks, for each activity handed to the verification step, whether one resource gets both a
 * relative ("is delta") and an absolute capacity change constraint across the activities seen so
 * far. Each clash is recorded as an error row. Two maps, reset in preprocess, remember the first
 * activity seen with each kind of constraint per resource. activityIsValidForScheduling both reads
 * and fills these maps, so which activity is reported depends on the order activities arrive.
 * Activities with no flow, or with both actual start and actual end set, pass without checks.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.ActivityInstanceVerificationStep;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapacityChangeConstraintChecker extends ActivityInstanceVerificationStep 
{
	
	/**
	 * Keyed by the resource id from a constraint's "second" property. Holds only the first
	 * activity found with a relative constraint on that resource; later ones are never stored.
	 */
	Map<Identifier,Activity> _activityWithDeltaOnResource = new HashMap<Identifier, Activity>();
	/**
	 * Same as the map above, for absolute constraints. Together the two maps let an activity be
	 * compared against an earlier one of the opposite kind.
	 */
	Map<Identifier,Activity> _activityWithAbsoluteOnResource = new HashMap<Identifier, Activity>();
	
	public CapacityChangeConstraintChecker(SchedulingPreprocessor preprocessor) 
	{
		super(preprocessor);
	}
	
	@Override
	public String getName() 
	{
		return "Capacity Change Constraint Check";
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() 
	{
		// The preprocessor's flag decides whether rows carry the leading primary identifier
		// column.
		return new CapacityChangeConstraintAnalysisResults(getPreprocessor().usePrimaryIdentifierProperty());
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() 
	{
		return null;
	}

	@Override
	public CapacityChangeConstraintAnalysisResults getErrorAnalysisResults() 
	{
		// The cast holds because createErrorAnalysisResults builds this type. It gives callers the
		// addResult overload with the conflict columns.
		return (CapacityChangeConstraintAnalysisResults) _errorResults;
	}
	
	@Override
	public boolean preprocess()
	{
		// Fresh maps for each run, so records from an earlier preprocess call cannot cause
		// conflicts in this one.
		_activityWithDeltaOnResource = new HashMap<Identifier, Activity>();
		_activityWithAbsoluteOnResource = new HashMap<Identifier, Activity>();
		return super.preprocess();
	}

	@Override
	protected boolean activityIsValidForScheduling(Activity activity) 
	{
		boolean passed = true;
		Flow flow = (Flow) getDomainModel().getModelElement(activity.getFlow());
		if (flow == null)
		{
			// With no flow element there is nothing to report, and the activity passes.
			return true;
		}
		
		if (activityIsComplete(activity))
		{
			// Activities with both actuals set are treated as done and skipped.
			return true;
		}
		
		List<Identifier> constraintIds = (List<Identifier>)activity.getPropertyValue("constraints");
		for (Identifier id : constraintIds)
		{
			ModelElement constraintEl = getDomainModel().getModelElement(id);
			String constraintType = (String) constraintEl.getPropertyValue("type");
			// Only constraints of this type take part; every other constraint is skipped.
			if (!"capacityChangeConstraintType".equals(constraintType))
			{
				continue;
			}
			Identifier constraintResourceId = (Identifier) constraintEl.getPropertyValue("second");
			boolean isDeltaConstraint = (Boolean) constraintEl.getPropertyValue("is delta"); //if so, the constraint is relative
			
			boolean hasDeltaAlready = _activityWithDeltaOnResource.get(constraintResourceId) != null;
			boolean hasAbsoluteAlready = _activityWithAbsoluteOnResource.get(constraintResourceId) != null;
			
			//See if there's an incompatibility
			Activity conflictingActivity = null;
			// A conflict needs the opposite kind already recorded for the same resource. Example:
			// activity X with a delta constraint on resource R is stored first. Activity Y with an
			// absolute constraint on R then finds X here and is reported with X as the second
			// activity. If one activity has two constraints of different kinds on R, it clashes
			// with itself.
			if (hasDeltaAlready && !isDeltaConstraint)
			{
				conflictingActivity = _activityWithDeltaOnResource.get(constraintResourceId);//a relative constraint has been found, now found an absolute constraint
			}
			else if (hasAbsoluteAlready && isDeltaConstraint)
			{
				conflictingActivity = _activityWithAbsoluteOnResource.get(constraintResourceId);//an absolute has been found, now found a relative.
			}
			
			//If really an incompatibility, report it
			if (conflictingActivity != null) //if there is a conflict...
			{
				ModelElement resourceEl = getDomainModel().getModelElement(constraintResourceId);
				getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(),
						conflictingActivity.getName(), flow.getName(), "resource " + resourceEl.getName() 
						+ " has both a relative and an absolute capacity change constraint.");
				passed = false;
			}
			
			// Records only when no entry of this kind exists yet, so the first activity stays the
			// reference for the resource even after a conflict is reported.
			if (isDeltaConstraint && !hasDeltaAlready)
			{
				_activityWithDeltaOnResource.put(constraintResourceId, activity);
			}
			else if (!isDeltaConstraint && !hasAbsoluteAlready)
			{
				_activityWithAbsoluteOnResource.put(constraintResourceId, activity);
			}
		}
		// False if at least one constraint on this activity conflicted. All of its constraints are
		// still processed and recorded.
		return passed;
		
	}
	
	protected boolean activityIsComplete(Activity activity)
	{
		// Complete means both actuals are present; a missing one leaves the activity open to
		// checking.
		ShaiCalendar actualStart = (ShaiCalendar) activity.getPropertyValue("actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) activity.getPropertyValue("actual end");
		if (actualStart == null || actualEnd == null)
		{
			return false;
		}
		return true;
	}

	protected void checkForWarnings(Activity activity, Double duration) 
	{
		
	}
	
	/**
	 * The primary id column is present only when _useIdentifier is set, in rows, column classes
	 * and column names alike.
	 */
	protected static class CapacityChangeConstraintAnalysisResults extends AnalysisResults
	{
		private static final long serialVersionUID = 5550245977517808111L;
		private boolean _useIdentifier;

		public CapacityChangeConstraintAnalysisResults()
		{
			
		}
		
		public CapacityChangeConstraintAnalysisResults(boolean useIdentifier)
		{
			_useIdentifier = useIdentifier;
		}

		@Override
		public boolean isError() 
		{
			return true;
		}

		@Override
		public String getResultName() 
		{
			return "Capacity Change Constraints Incompatibility Error";
		}

		@Override
		public String getDescription() 
		{
			return "Resource(s) cannot have both a relative capacity change constraint (\"Increase/Decrease\") and an absolute constraint (\"Set to\")";
		}
		
		/**
		 * Add an AnalysisResult to the list.
		 */
		protected void addResult(Identifier id, String ipNumber, String activity1, String activity2, String flowName,String problem)
		{
			List<Object> properties = new ArrayList<Object>();
			// The value order must match getResultColumnNames: optional id, current activity,
			// earlier conflicting activity, flow name, message.
			if (_useIdentifier)
			{
				properties.add(ipNumber);
			}
			properties.add(activity1);
			properties.add(activity2);
			properties.add(flowName);
			properties.add(problem);
			
			BasicAnalysisResult result = new BasicAnalysisResult(id, properties.toArray());
			this.addResult(result);
		}

		@Override
		public Class<?>[] getResultColumnClasses() 
		{
			List<Class<?>> classes = new ArrayList<Class<?>>();
			if (_useIdentifier)
			{
				classes.add(String.class);
			}
			classes.add(String.class);
			classes.add(String.class);
			classes.add(String.class);
			classes.add(String.class); 
			// Four string columns, plus a leading fifth when the id column is on, matching the
			// rows addResult builds.
			return classes.toArray(new Class<?>[0]);
		}

		@Override
		public String[] getResultColumnNames() 
		{
			List<String> columns = new ArrayList<String>();
			if (_useIdentifier)
			{
				columns.add(this.getPrimaryIdColumn());
			}
			columns.add("Activity 1");
			columns.add("Activity 2");
			columns.add("Project");
			columns.add("Problem");
			return columns.toArray(new String[0]);
		}
	}

}
