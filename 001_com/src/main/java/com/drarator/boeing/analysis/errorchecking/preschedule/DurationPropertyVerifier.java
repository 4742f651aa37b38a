/*
 * Reports as errors the activities whose day duration is missing or an invalid negative number. It
 * accepts -1 (UNKNOWN_DURATION) and every non-negative value. A duration of -3.0 is still accepted
 * when the "labor duration" property is positive. Intermediate layer representatives marked not to
 * schedule are exempt. Each failing activity adds a row to the nested results class and fails the
 * step, and checkForWarnings is called for every activity with its duration.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.ActivityInstanceVerificationStep;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class DurationPropertyVerifier extends ActivityInstanceVerificationStep
{
	
	/**
	 * The only negative value activityIsValidForScheduling accepts as set.
	 */
	protected static final double UNKNOWN_DURATION = -1;

	public DurationPropertyVerifier(SchedulingPreprocessor preprocessor) 
	{
		super(preprocessor);
		
	}
	
	@Override
	public String getName()
	{
		return "Duration Set Check";
	}
	
	@Override
	protected AnalysisResults createErrorAnalysisResults()
	{
		return new DurationAnalysisResults(this.getPreprocessor().usePrimaryIdentifierProperty());
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults()
	{
		return null;
	}
	
	@Override
	public DurationAnalysisResults getErrorAnalysisResults() 
	{
		return (DurationAnalysisResults) _errorResults;
	}
	
	@Override
	protected boolean activityIsValidForScheduling(Activity activity) 
	{
		boolean passed = false;
		
		Double duration = activity.getDaysDuration();
		boolean durationNotSet = false;
		
		//Find whether the duration is set or not.  None is not set, < 0 except for -1 is invalid;
		if (duration != null)
		{
			// Written as !(duration >= 0), so NaN also counts as not set. Examples: 2.5 and 0
			// pass, -1 passes, -2 fails.
			durationNotSet = !(duration >= 0) && duration != UNKNOWN_DURATION;
			// -3.0 has already failed the test above. Only a positive labor duration clears it; a
			// null or zero labor duration leaves it failing.
			if (duration == -3.0)
			{
				//Duration is unset but we might still have a labor duration.  If so, we are OK.
				Double laborDur = (Double) activity.getPropertyValue("labor duration");
				if (laborDur != null && laborDur > 0)
				{
					durationNotSet = false;
				}
			}
		}
		else //duration is null
		{
			durationNotSet = true;
		}
		
		//Find whether the duration warning should be suppressed for this activity.
		if (durationNotSet)
		{
			// Suppression applies only to activities that failed; passing activities are
			// unaffected.
			durationNotSet = !suppressDurationWarning(activity);
		}

		passed = !durationNotSet;	//result for this activity is passed if the duration is set
			
		if (!passed)
		{
			// passed is false only when durationNotSet is true, so rows added from here always
			// show "not set" in the duration column.
			getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), duration, durationNotSet);
			System.out.println(activity.getName() + " failed duration check with duration of " + duration);
		}
		
		this.checkForWarnings(activity, duration);
		return passed;
	}

	/**
	 * Returns true only for an intermediate layer representative that is explicitly marked not to
	 * schedule.
	 */
	protected boolean suppressDurationWarning(Activity activity) 
	{
		Boolean isIntermediate = (Boolean) activity.getPropertyValue("is intermediate layer representative");
		// A missing property does not suppress; a null "to schedule" does not suppress.
		if (isIntermediate != null && isIntermediate)
		{
			Boolean toSchedule = (Boolean) activity.getPropertyValue("to schedule");
			if (toSchedule != null && !toSchedule.booleanValue())
			{
				return true;
			}
		}
		return false;
	}

	protected void checkForWarnings(Activity activity, Double duration) 
	{
		
	}
	
	protected static class DurationAnalysisResults extends AnalysisResults
	{
		private static final long serialVersionUID = 1594755294361015043L;
		private boolean _useIdentifier;

		public DurationAnalysisResults()
		{
			
		}
		
		public DurationAnalysisResults(boolean useIdentifier)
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
			return "Duration Error";
		}

		@Override
		public String getDescription() 
		{
			return "Listed job(s) have not had a duration specified";
		}
		
		/**
		 * Add an AnalysisResult to the list.
		 */
		protected void addResult(Identifier id, String ipNumber, String name, Double duration, boolean durationUnknown)
		{
			// The Double's string form, such as "2.5", or "null" for a null duration. It is
			// replaced below when the duration is flagged unknown.
			String durString = duration + "";
			if (durationUnknown)
			{
				durString = "not set";
			}
			
			List<Object> properties = new ArrayList<Object>();
			// The column order matches getResultColumnNames: optional IP number, name, duration
			// text.
			if (_useIdentifier)
			{
				properties.add(ipNumber);
			}
			properties.add(name);
			properties.add(durString);
			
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
			return classes.toArray(new Class<?>[0]);
		}

		@Override
		public String[] getResultColumnNames() 
		{
			List<String> columns = new ArrayList<String>();
			if (_useIdentifier)
			{
				columns.add("IP Number");
			}
			columns.add("Name");
			columns.add("Duration");
			return columns.toArray(new String[0]);
		}
	}
	
}
