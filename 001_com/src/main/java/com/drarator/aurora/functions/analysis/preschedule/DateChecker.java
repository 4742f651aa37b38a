/*
 * Abstract per-activity date check that subclasses complete by supplying the start and end checks
 * and the error result table. For each activity, activityIsValidForScheduling skips any activity
 * whose flow is missing or that already has both actual dates, calls the cacheUsefulInfo hook, and
 * then runs checkJobStart before checkJobEnd. Only the start check decides whether the activity
 * passes. DateAnalysisResults holds the rows that the checks report, with an optional identifier
 * column in front of the name, flow, problem and two date columns.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public abstract class DateChecker extends ActivityInstanceVerificationStep {
	
	/**
	 * Defaults to false and is changed only through setUseIdentifier.
	 */
	protected boolean _useIdentifier = false;

	public DateChecker(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}
	
	/**
	 * Determines whether to display the "primary identifier" property column or not
	 */
	public void setUseIdentifier(boolean useIdentifier) {
		_useIdentifier = useIdentifier;
	}
	
	@Override
	protected abstract AnalysisResults createErrorAnalysisResults();
	
	/**
	 * Creates the error results lazily and returns them typed as DateAnalysisResults.
	 */
	@Override
	public DateAnalysisResults getErrorAnalysisResults() {
		// _errorResults is the inherited cache, so the results object is created on the first call
		// only and reused after that. The cast requires each subclass's createErrorAnalysisResults
		// to return a DateAnalysisResults.
		if(_errorResults == null)
			_errorResults = createErrorAnalysisResults();
		return (DateAnalysisResults)_errorResults;
	}
	
	@Override
	protected boolean activityIsValidForScheduling(Activity activity) {
		Flow flow = (Flow)getDomainModel().getModelElement(activity.getFlow());
		// An activity whose flow element is not in the domain model is passed, and no date checks
		// run on it.
		if(flow == null)
			return true;
		
		//Can't be wrong because you've already finished. Nothing can be wrong, in fact!
		//We are done here.
		if(activityIsComplete(activity))
			return true;
			
		boolean passed = true;
		
		// Runs before both checks so that a subclass can compute shared values once and read them
		// in checkJobStart and checkJobEnd.
		cacheUsefulInfo(activity);
		
		if(!checkJobStart(activity)) {
			passed = false;
		}			
		
		// The value returned here is not stored. Only checkJobStart can make the method return
		// false, although the end check may still record results.
		checkJobEnd(activity);		
		
		return passed;
	}
	
	protected void cacheUsefulInfo(Activity activity) {		
	}
	
	protected boolean activityIsComplete(Activity activity) {
		ShaiCalendar actualStart = (ShaiCalendar)activity.getPropertyValue("actual start");
		ShaiCalendar actualEnd = (ShaiCalendar)activity.getPropertyValue("actual end");
		
		// Complete means both actual dates are set. An activity with only an actual start still
		// goes through the date checks.
		if(actualStart != null && actualEnd != null)
			return true;
		
		return false;
	}
	
	protected abstract boolean checkJobStart(Activity activity);
	
	protected abstract boolean checkJobEnd(Activity activity);
	
	protected void checkForWarnings(Activity activity, Double duration) {
		
	}
	
	public static class DateAnalysisResults extends AnalysisResults {

		private static final long serialVersionUID = 1L;
		private boolean _useIdentifier;
		protected String _name;
		
		public DateAnalysisResults(String name) {
			this(name, false);
		}
		
		public DateAnalysisResults(String name, boolean useIdentifier) {
			_name = name;
			_useIdentifier = useIdentifier;
		}
		
		@Override
		public boolean isError() {
			return true;
		}
		
		@Override
		public String getResultName() {
			return _name;
		}
		
		
		/**
		 * The values must be given in the same order as getResultColumnNames. ipNumber is dropped
		 * when the identifier column is turned off.
		 */
		public void addResult(Identifier id, String ipNumber, String name, String flow, String problem, ShaiCalendar date1, ShaiCalendar date2) {
			
			List<Object> properties = new ArrayList<Object>();
			
			//1 - IP Number
			if(_useIdentifier)
				properties.add(ipNumber);
			
			
			properties.add(name);
			properties.add(flow);
			properties.add(problem);
			properties.add(date1);
			properties.add(date2);
			
			AnalysisResults.BasicAnalysisResult result = new AnalysisResults.BasicAnalysisResult(id, properties.toArray());
			addResult(result);
		}
		
		protected int getProblemDescriptionIndex() {
			// Gives the column that holds problem. With the identifier column the row is IP, name,
			// flow, problem, so the index is 3. Without it the index is 2.
			return _useIdentifier ? 3 : 2;
		}
		
		public List<String> getProblemsAsText() {
			List<String> textProblems = new ArrayList<String>();
			for(AnalysisResult result : _results) {
				Object val = result.getValAtIndex(getProblemDescriptionIndex());
				// A null cell becomes an empty string, so the list gets exactly one entry for each
				// result.
				textProblems.add(val == null ? "" : val.toString());
			}
			return textProblems;
		}
		
		@Override
		public Class<?>[] getResultColumnClasses() {
			List<Class<?>> classes = new ArrayList<Class<?>>();						
			//1 - IP Number
			if(_useIdentifier)
				classes.add(String.class);
			//2 - Name
			classes.add(String.class);							
			//3 - Flow
			classes.add(String.class);				
			//4 - Problem
			classes.add(String.class);							
			
			classes.add(ShaiCalendar.class);
			classes.add(ShaiCalendar.class);
			
			return classes.toArray(new Class<?>[0]);
		}

		@Override
		public String[] getResultColumnNames() {
			List<String> columns = new ArrayList<String>();
			//1 - IP Number
			if(_useIdentifier)
				columns.add("IP Number");
			
			columns.add("Name");							
			// This header covers the flow value passed to addResult.
			columns.add("Project");				
			columns.add("Problem");							
			
			// The two date headers come from overridable methods, so a subclass can give them
			// meaningful labels.
			columns.add(getDateColumn1());
			columns.add(getDateColumn2());
			
			return columns.toArray(new String[0]);
		}
		
		protected String getDateColumn1() {
			return "Date 1";
		}

		protected String getDateColumn2() {
			return "Date 2";
		}
	}
}
