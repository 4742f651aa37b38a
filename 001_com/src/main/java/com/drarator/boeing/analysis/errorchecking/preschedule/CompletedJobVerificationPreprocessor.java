/*
 * Warns about jobs whose status is "Complete" but which have no actual end. Each warning row lists
 * the job's IP number, name and actual start, and the start may be null. Only BoeingJob activities
 * are inspected, and every activity passes, because this step only adds warnings and creates no
 * error results. The nested results class fixes the three-column row layout.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.ActivityInstanceVerificationStep;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.List;

public class CompletedJobVerificationPreprocessor extends
		ActivityInstanceVerificationStep 
{
	
	public CompletedJobVerificationPreprocessor(SchedulingPreprocessor preprocessor) 
	{
		super(preprocessor);
	}

	@Override
	protected boolean activityIsValidForScheduling(Activity activity) 
	{
		// Other activity types pass without inspection.
		if (activity instanceof BoeingJob)
		{
			checkActuals((BoeingJob) activity);
		}
		return true; //because scheduling warnings do not preclude scheduling
	}

	protected void checkActuals(BoeingJob job) 
	{
		String status = job.getJobStatus();
		// Exact, case-sensitive match against "Complete"; a null status counts as not complete.
		if (!"Complete".equals(status))
		{
			return; //job is not marked complete.  This is OK.
		}
		
		ShaiCalendar actualEnd = job.getActualEnd();
		ShaiCalendar actualStart = job.getActualStart();
		// An actual end clears the warning, whatever the actual start holds.
		if (actualEnd != null)
		{
			return;
		}
		else
		{
			// actualStart is passed as found, so the date cell is empty when neither actual is
			// set.
			this.getWarningAnalysisResults().addResult(job.getId(), job.getIpNumber(), job.getName(), actualStart);
			return;
		}
		
		
	}

	@Override
	public CompletedJobVerificationResults getWarningAnalysisResults() 
	{
		// The cast holds because createWarningAnalysisResults builds this type.
		return (CompletedJobVerificationResults) super.getWarningAnalysisResults();
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults()
	{
		return null;
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() 
	{
		return new CompletedJobVerificationResults();
	}

	@Override
	public String getName() 
	{
		return "Completed Job Checker";
	}
	
	protected static class CompletedJobVerificationResults extends AnalysisResults
	{
		private static final long serialVersionUID = -4907843511441085543L;
		
		public CompletedJobVerificationResults()
		{
			
		}

		@Override
		public boolean isError() 
		{
			return false;
		}

		@Override
		public String getResultName() 
		{
			return "Missing Actual End Warning";
		}

		@Override
		public String getDescription() 
		{
			return "<html>Listed job(s) are marked as complete but do not have actual end dates." +
					"<br>The actual start, if any, is listed." +
					"<br>Fill in missing actuals, or change status to Canceled.</html>";
		}
		
		/**
		 * Add an AnalysisResult to the list.
		 */
		protected void addResult(Identifier id, String ipNumber, String name, ShaiCalendar actualStartDate)
		{
			List<Object> properties = new ArrayList<Object>();
			// The order must match getResultColumnNames and getResultColumnClasses: IP number,
			// name, actual start.
			properties.add(ipNumber);
			properties.add(name);
			properties.add(actualStartDate);
			
			BasicAnalysisResult result = new BasicAnalysisResult(id, properties.toArray());
			this.addResult(result);
		}

		@Override
		public Class<?>[] getResultColumnClasses() 
		{
			List<Class<?>> classes = new ArrayList<Class<?>>();
			classes.add(String.class);
			classes.add(String.class);
			classes.add(ShaiCalendar.class); 
			return classes.toArray(new Class<?>[0]);
		}

		@Override
		public String[] getResultColumnNames() 
		{
			List<String> columns = new ArrayList<String>();
			columns.add("IP Number");
			columns.add("Name");
			columns.add("Actual Start Date");
			return columns.toArray(new String[0]);
		}
		
	}

}
