/*
 * Compares each activity's duration with its calendar's longest shift or day, but only when the
 * activity is marked as unable to break across it. The duration in days is converted to seconds,
 * and each violation adds a row giving the identifier, name, duration in hours and the longest
 * shift or day. The calendar cache is cleared at the start of every round. Only error results
 * exist, because the warning factory returns null.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.boeing.model.elements.BoeingBuffer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous check that activities which may not break across shifts or days
 * fit into the longest shift or day of their calendar.
 */
public class BreakAcrossFeasibilityVerifier extends ActivityInstanceVerificationStep {
	
	public BreakAcrossFeasibilityVerifier(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}
	
	@Override
	public void prepareForAnalysisRound() {
	  // Clears the cached calendars before running the step.
	  CoreFacade.getAuroraCalcSupport().clearCalendarCache();
	  super.prepareForAnalysisRound();
	}
	
	@Override
	protected boolean activityIsValidForScheduling(Activity activity) {
	  // Buffers skip these checks; they may span over unavailability as needed

	  // This assumes only boolean capabilities are present
	  if (activity instanceof BoeingBuffer) {
	    return true;
	  }
	  // Only an explicit false starts a check; a null or true property skips it.
	  Boolean breakAcrossShifts = (Boolean)activity.getPropertyValue("can break across shifts");
    Boolean breakAcrossDays = (Boolean)activity.getPropertyValue("can break across days");
    boolean success = true;
    if (breakAcrossShifts != null && Boolean.FALSE.equals(breakAcrossShifts)) {
      // The && short-circuits, so once the shift check fails the day check never runs, and an
      // activity gets at most one row.
      success = success && checkBreakAcross(activity, true);
    }
    if (breakAcrossDays != null && Boolean.FALSE.equals(breakAcrossDays)) {
      success = success && checkBreakAcross(activity, false);
    }
    return success;
    
	}
	
	private boolean checkBreakAcross(Activity activity, boolean shift) {
	  // A null duration passes without any calendar lookup.
	  Double daysDuration = activity.getDaysDuration();
	  if (daysDuration != null) {
      // Example: 0.5 days gives 43200 seconds, so against a longest shift of 28800 seconds the
      // activity fails. The int cast drops any fraction of a second.
      int secsDuration = (int)(daysDuration * 24 * 60 * 60);
      int longest = shift ?
          CoreFacade.getAuroraCalcSupport().getLongestCalendarShift(activity.getId())
          : CoreFacade.getAuroraCalcSupport().getLongestCalendarDay(activity.getId());
          // A duration equal to the longest span passes; only a strictly longer one fails.
          if (secsDuration > longest) {
            getErrorAnalysisResults().addResults(activity, longest, shift);
            return false;
          }
	  }
    return true;
	}
	
	@Override
	public String getName() {
		return "Break Across Feasibility Check";
	}
	
	@Override
	public BreakAcrossAnalysisResults getErrorAnalysisResults() {
		return (BreakAcrossAnalysisResults) super.getErrorAnalysisResults();
	}
	
	@Override
	public BreakAcrossAnalysisResults getWarningAnalysisResults() {
		return (BreakAcrossAnalysisResults) super.getWarningAnalysisResults();
	}
	
	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new BreakAcrossAnalysisResults();
	}
	
	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		return null;
	}
	
	protected static class BreakAcrossAnalysisResults extends AnalysisResults {
		private static final long serialVersionUID = 7463216048897591230L;
		
		/**
		 * A single formatter shared by all instances, using the default locale and at most two
		 * decimals.
		 */
		static NumberFormat hoursFormat = NumberFormat.getInstance();
		static {
			hoursFormat.setMaximumFractionDigits(2);
		}
		
		public void addResults(Activity activity, int longest, boolean shift) {
			List<String> properties = new ArrayList<String>();
			properties.add(activity.getPrimaryIdentifier());
			properties.add(activity.getName());
			// Example: 0.5 days prints "12 hours", and a longest shift of 30000 seconds prints
			// "longest shift: 8.33". The duration is non-null here because checkBreakAcross only
			// calls this when it has one.
			properties.add(String.format("%s hours", hoursFormat.format(activity.getDaysDuration() * 24)));
			properties.add(String.format("longest %s: %s", shift ? "shift" : "day", hoursFormat.format(longest/60.0/60.0)));
			// Every value is a String, matching the four String column classes.
			BasicAnalysisResult result = new BasicAnalysisResult(activity.getId(), properties.toArray(new String[0]));
			addResult(result);
		}
		
		@Override
		public Class<?>[] getResultColumnClasses() {
			return new Class[]{String.class, String.class, String.class, String.class};
		}
		
		@Override
		public String[] getResultColumnNames() {
			// The identifier header follows the terminology lookup in getPrimaryIdColumn.
			return new String[]{getPrimaryIdColumn(), "Job Name", "Duration","Conflict"};
		}
		
		@Override
		public String getResultName() {
			return "Infeasible Unbreakable Jobs";
		}
		
		@Override
		public boolean isError() {
			return true;
		}
	}
}
