/*
 * Checks, after scheduling, that a job's scheduled start and end line up with its resource
 * assignments. The start must equal the earliest assignment start and the end the latest
 * assignment end. The DateChecker base calls checkJobStart and checkJobEnd for each activity, and
 * each mismatch becomes a row in the results that createErrorAnalysisResults builds.
 * editAssignmentsToMatchStart can shift every assignment so that the earliest one begins at the
 * scheduled start, submitting the change through the domain model's action handler. Jobs with no
 * assignments always pass.
 */
package com.drarator.aurora.functions.analysis.postschedule;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DateChecker;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Title: ResourceAssignmentConsistencyChecker
 * </p>
 * 
 * <p>
 * Description: checks that scheduling results don't break consistency between job start/end dates and resource assignment start/end dates
 * </p>
 * 
 * 
 */
public class ResourceAssignmentConsistencyChecker extends DateChecker {
	public static final boolean REPAIR_ASSIGNMENTS = false;
	public static final boolean REPAIR_DATES = false;

	public ResourceAssignmentConsistencyChecker(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new ResourceAssignmentConsistencyAnalysisResults();
	}

	@Override
	protected boolean checkJobStart(Activity activity) {
		List<ResourceAssignment> assignments = activity.getResourceAssignments();
		if (assignments == null || assignments.size() == 0) {
			return true;
		}
		ShaiCalendar firstAssignmentStart = null;
		// Scans the assignments for the earliest start using before(). A null start date resets
		// the running value instead of being skipped.
		for (ResourceAssignment assignment : assignments) {
			ShaiCalendar assnStart = assignment.getStartDate();
			if (firstAssignmentStart == null || assnStart == null) {
				firstAssignmentStart = assnStart;
				continue;
			}
			if (assnStart.before(firstAssignmentStart)) {
				firstAssignmentStart = assnStart;
			}
		}
		// When no assignment start survives the scan, there is nothing to compare and the job
		// passes.
		if (firstAssignmentStart == null) {
			return true;
		}
		// check to make sure the schedule start date is the same as the first assignment start date
		ShaiCalendar schedStart = activity.getStartDate();
		// Both sides are compared with the null-safe Objects.equal. A null scheduled start against
		// a real assignment start is reported.
		if (!Objects.equal(schedStart, firstAssignmentStart)) {
			Flow flow = (Flow) CoreFacade.getDomainModel().getModelElement(activity.getFlow());
			getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), flow.getName(),
					"job's scheduled start does not match the first resource assignment start", schedStart, firstAssignmentStart);
			return false;
		}
		return true;
	}
	
	/**
	 * Moves all of the activity's assignments by the same number of days, keeping their spacing.
	 * The aim is for the assignment that starts first to begin at schedStart.
	 */
	protected void editAssignmentsToMatchStart(Activity activity, ShaiCalendar schedStart, ShaiCalendar firstAssignmentStart){
		List<ResourceAssignment> assignments = activity.getResourceAssignments();
		List<ResourceAssignment> translatedAssignments = new ArrayList<ResourceAssignment>();
		
		double translation = schedStart.getDayDifference(firstAssignmentStart);
		// The day difference is negated when the scheduled start is the earlier date, so in that
		// case the assignments move earlier. For example, with a scheduled start of the 10th and a
		// first assignment on the 12th, every assignment moves toward the 10th.
		if(schedStart.before(firstAssignmentStart))
			translation = -translation;
		
		for(ResourceAssignment assignment : assignments){
			// Each assignment is copied and the copy shifted, so the activity's live list is not
			// changed in place. The new list replaces the old one only through the edit below.
			ResourceAssignment newa = new ResourceAssignment(assignment);
			translatedAssignments.add(newa);
			newa.setStartDate(assignment.getStartDate().getRelativeDay(translation, true));
			newa.setEndDate(assignment.getEndDate().getRelativeDay(translation, true));
		}
		
		//...and edit all the assignments
		SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) CoreFacade.getDomainModel().getCurator()
				.getActionHandler();
		// A failed edit is passed to the server exception handler and not rethrown, so the caller
		// sees no error.
		try {
			EditUtilities.editActivity(srah, activity.getId(), "resource assignments", translatedAssignments);
		} catch (DomainException e) {
			CentralExceptionHandler.forServer().handleException(e);
		}
	}

	@Override
	protected boolean checkJobEnd(Activity activity) {
		List<ResourceAssignment> assignments = activity.getResourceAssignments();
		if (assignments == null || assignments.size() == 0) {
			return true;
		}
		ShaiCalendar lastAssignmentEnd = null;
		// Mirrors the start scan: the latest end found with after(), where a null end date resets
		// the running value.
		for (ResourceAssignment assignment : assignments) {
			ShaiCalendar assnEnd = assignment.getEndDate();
			if (lastAssignmentEnd == null || assnEnd == null) {
				lastAssignmentEnd = assnEnd;
				continue;
			}
			if (assnEnd.after(lastAssignmentEnd)) {
				lastAssignmentEnd = assnEnd;
			}
		}
		if (lastAssignmentEnd == null) {
			return true;
		}
		// check to make sure the schedule end date is the same as the last assignment end date
		ShaiCalendar schedEnd = activity.getEndDate();
		if (!Objects.equal(schedEnd, lastAssignmentEnd)) {
			Flow flow = (Flow) CoreFacade.getDomainModel().getModelElement(activity.getFlow());
			getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), flow.getName(),
					"job's scheduled end does not match the last resource assignment end", schedEnd,
					lastAssignmentEnd);
			return false;
		}
		return true;
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		return null;
	}

	@Override
	public String getName() {
		return "Assignment/Schedule Date Verifier";
	}

	/**
	 * Labels the second date column "Assignment Date". For a start check it holds the first
	 * assignment start, and for an end check the last assignment end.
	 */
	protected static class ResourceAssignmentConsistencyAnalysisResults extends DateChecker.DateAnalysisResults {

		public ResourceAssignmentConsistencyAnalysisResults() {
			super("Resource Assignments Inconsistent with Dates");
		}

		public ResourceAssignmentConsistencyAnalysisResults(String resultName, boolean useIdentifier) {
			super(resultName, useIdentifier);
		}

		@Override
		protected String getDateColumn1() {
			return "Scheduled Date";
		}

		@Override
		protected String getDateColumn2() {
			return "Assignment Date";

		}
	}
}
