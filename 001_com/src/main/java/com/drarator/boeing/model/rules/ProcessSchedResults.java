package com.drarator.boeing.model.rules;

import com.google.common.base.Joiner;
import com.drarator.aurora.engine.rules.AurDoneScheduling;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.engine.rules.BoeingAuroraPropertyManipulator;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * This rule calculates secondary schedule result data, such as flow times, for the
 * activities of the domain.
 * 
 */
public class ProcessSchedResults extends com.drarator.aurora.model.rules.ProcessSchedResults {

	// to save time for performance testing if we don't need to look at flow start/end
	// times
	public static final boolean SKIP_FLOW_TIME_CALC = false;

	// lazy load
	EditActivity _editActHelper;

	/**
	 * This message handler calculates secondary result data, such as flow times, for the
	 * activities of the model. It is called after the scheduling engine has completed
	 * its run.
	 * 
	 * @param srah the interface this rule should use for carrying out the execution
	 * @throws DomainException
	 */
	@Override
	protected void handleSchedResults(SchedulingRuleActionHandler srah)
			throws DomainException {
		// The superclass results must exist before the secondary values below are derived from
		// them; the steps that follow run in this order, with part offsets read from each job's
		// scheduled start date.
		super.handleSchedResults(srah);

		// calculate flow times
		calculateFlowTimes(srah);

		// calculate part offsets
		calculatePartOffsets(srah);

		// calculate flow start/end dates
		calculateFlowStartEndDates(srah);

		// check whether we need to fill in or update 'current behind schedule' flags
		updateCurrentBehindScheduleStatus(srah);

		// check on the completeness of the schedule results and notify user as needed
		checkScheduleCompletion(srah);

		// the schedule is current again
		SetGlobalValue.IS_SCHEDULE_STALE = false;
	}

	/**
	 * Reports jobs that are instances, not fully actualized and not canceled, yet still lack a
	 * start or end date; nothing is sent when every such job is scheduled.
	 */
	protected void checkScheduleCompletion(SchedulingRuleActionHandler srah)
			throws DomainException {
		List<ModelElement> allActs = srah.getElementsOfType("activity");
		List<String> unscheduledActs = new ArrayList<String>();
		int numInstances = 0; // count the number of pending jobs for a user-friendly total
		for (ModelElement el : allActs) {
			// A missing isInstance value counts as not an instance, so templates are skipped.
			Boolean isInstance = (Boolean) el.getPropertyValue("isInstance");
			if (isInstance != null && isInstance) {
				ShaiCalendar actualStart = (ShaiCalendar) el.getPropertyValue("actual start");
				ShaiCalendar actualEnd = (ShaiCalendar) el.getPropertyValue("actual end");
				if (actualStart != null && actualEnd != null) {
					continue;// jobs with both actual start and end don't need scheduling
				}

				// cancelled jobs can't be 'unscheduled'
				String jobStatus = (String) el.getPropertyValue("job status");
				if ("Canceled".equals(jobStatus)) {
					continue;
				}

				// now we're looking at 'pending' jobs, the ones we could expect this
				// scheduler push to schedule
				numInstances++;

				ShaiCalendar start = (ShaiCalendar) el.getPropertyValue("start date");
				ShaiCalendar end = (ShaiCalendar) el.getPropertyValue("end date");
				if (start != null && end != null) {
					continue;// activity scheduled
				}

				// The IP Number is what the user sees in the list, so a null entry is possible if
				// that property is unset.
				unscheduledActs.add((String) el.getPropertyValue("IP Number"));
			}
		}// for each activity element
		if (unscheduledActs.size() > 0) {
			String lineBreak = "\n";
			String message = null;
			// if this is after early stop
			if (AurDoneScheduling._userStoppedScheduling) {
				// After a user stop the count alone is shown, e.g. "3 jobs remain unscheduled out
				// of 10 pending jobs."
				message = unscheduledActs.size() + (unscheduledActs.size() == 1 ? " job" : " jobs")
						+ " remain unscheduled out of " + numInstances + " pending " + (numInstances == 1 ? "job"
						: "jobs") + ".";
			} else {
				message = "Not all of your jobs scheduled successfully. Please review the list below."
						+ lineBreak
						+ "The most common cause of this is a very complex 'knot' (jobs with concurrent or exact constraints) where a functional schedule could not be found in a reasonable length of time."
						+ lineBreak
						+ "Please send your model to Aurora technical support for troubleshooting, and see whether you can simplify your model to avoid the problem."
						+ lineBreak
						+ lineBreak
						+ Joiner.on(lineBreak).join(unscheduledActs);
			}

			AuroraMessage errorMsg = new AuroraMessage("ShowMessage");
			errorMsg.setField("message", message);
			errorMsg.setField("title", "Scheduling Failure");
			srah.sendAuroraMessage(errorMsg);
		}
	}

	/**
	 * Sets a flow's start and end dates to the earliest start and latest end of its activities,
	 * but only for flows that contain at least one container activity.
	 */
	protected void calculateFlowStartEndDates(SchedulingRuleActionHandler srah)
			throws DomainException {
		List<Flow> allFlows = srah.getElementsOfType("flow", true);
		for (Flow flow : allFlows) {
			// the flow spans from the earliest start to the latest end of its activities
			List<Identifier> actIds = flow.getActivities();

			ShaiCalendar earliestStart = null;
			ShaiCalendar latestEnd = null;
			boolean hasContainers = false;

			for (Identifier actId : actIds) {

				Boolean isContainer = (Boolean) srah.getPropertyValueSingle(actId, "is intermediate layer representative");
				// Unboxing throws if the property is absent, so every activity of a flow is
				// assumed to carry it; the same holds for "to schedule" below.
				if (isContainer == true) {
					hasContainers = true;
					// non-scheduled containers aren't worth processing
					Boolean isMarkedToSchedule = (Boolean) srah.getPropertyValueSingle(actId, "to schedule");
					if (isMarkedToSchedule == false) {
						continue;
					}
				}

				ShaiCalendar start = (ShaiCalendar) srah.getPropertyValueSingle(actId, "start date");
				ShaiCalendar end = (ShaiCalendar) srah.getPropertyValueSingle(actId, "end date");
				if (start != null && (earliestStart == null || start.before(earliestStart))) {
					earliestStart = start;
				}
				if (end != null && (latestEnd == null || end.after(latestEnd))) {
					latestEnd = end;
				}
			}

			// only flows with containers and a complete date range are updated
			if (!hasContainers || earliestStart == null || latestEnd == null) {
				continue;
			}

			EditUtilities.editFlow(srah,
								   flow.getId(),
								   Arrays.asList(new AttributeValue("start date", earliestStart),
												 new AttributeValue("end date", latestEnd)));
		}

	}

	/**
	 * Flow times are measured from midnight of the earliest flow start with the calendar baseline
	 * removed, so every flow and activity shares one origin.
	 */
	protected void calculateFlowTimes(SchedulingRuleActionHandler srah)
			throws DomainException {
		System.out.print("Calculating flow result times");
		ShaiCalendar earliestFlowStart = getEarliestFlowStart(srah);
		if (earliestFlowStart == null) {
			System.out
					.println("\nWARNING: Could not calculate flow times; no flow start dates found");
			return;
		}

		Long dayBaselineSecs = (Long) srah.getGlobal("calendarBaseline");
		// when no calendar baseline, assume it's 0, or 00:00:00 of each flow start date
		double dayBaselineHours = (dayBaselineSecs == null) ? 0.0 : ((dayBaselineSecs / 60.0) / 60.0);
		// remove the calendar baseline from the earliest flow start date
		ShaiCalendar baselineAgnosticEarliestStart = SchedulingCalendar.deBaselineDate(earliestFlowStart,
																					   dayBaselineHours, false);
		// standardize the start to midnight
		ShaiCalendar standardizedStart = standardizeStart(baselineAgnosticEarliestStart);
		System.out.println(" based on standardized earliest flow start "
				+ standardizedStart.format("MM/dd/yyyy HH:mm"));

		ShaiCalendar latestEnd = getLatestFlowEnd(srah);
		// don't do calculations if the span of data is simply too great
		if (latestEnd != null && latestEnd.getDayDifference(earliestFlowStart) > 365 * 10) {
			System.out.println("Too great a span between flow start " + earliestFlowStart.format("MM/dd/yyyy HH:mm")
					+ " and " + latestEnd.format("MM/dd/yyyy HH:mm") + "; skipping flow calculations");
			return;
		}

		MarkTracker.markStart("Flow Times");

		calculateFlowTimesForFlows(srah, standardizedStart, dayBaselineHours);
		if (!SKIP_FLOW_TIME_CALC) {
			calculateFlowTimesForActivities(srah, standardizedStart, dayBaselineHours);
		}
		MarkTracker.markEnd("Flow Times", "calculating flow times", true);
	}

	/**
	 * Flows with no start date are ignored unless the first flow seen has none; in that case null
	 * is held until a later dated flow replaces it.
	 */
	protected ShaiCalendar getEarliestFlowStart(SchedulingRuleActionHandler srah) {
		ShaiCalendar earliestStart = null;
		List<ModelElement> flows = srah.getElementsOfType("flow");
		for (ModelElement flowEl : flows) {
			if (!(flowEl instanceof Flow)) {
				continue;
			}
			ShaiCalendar startDate = ((Flow) flowEl).getStartDate();
			if (earliestStart == null || (startDate != null && startDate.before(earliestStart))) {
				earliestStart = startDate;
			}
		}

		return earliestStart;
	}

	/**
	 * Same rule as getEarliestFlowStart, for end dates and the latest value.
	 */
	protected ShaiCalendar getLatestFlowEnd(SchedulingRuleActionHandler srah) {
		ShaiCalendar latestEnd = null;
		List<ModelElement> flows = srah.getElementsOfType("flow");
		for (ModelElement flowEl : flows) {
			if (!(flowEl instanceof Flow)) {
				continue;
			}
			ShaiCalendar endDate = ((Flow) flowEl).getEndDate();
			if (latestEnd == null || (endDate != null && endDate.after(latestEnd))) {
				latestEnd = endDate;
			}
		}

		return latestEnd;
	}

	/**
	 * Keeps year, month and day only, dropping the time of day.
	 */
	protected ShaiCalendar standardizeStart(ShaiCalendar earliestStart) {
		return new ShaiCalendar(earliestStart.get(Calendar.YEAR),
								earliestStart.get(Calendar.MONTH),
								earliestStart.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Only flow instances get times; both dates are set before the flow itself is updated.
	 */
	protected void calculateFlowTimesForFlows(SchedulingRuleActionHandler srah,
											  ShaiCalendar earliestFlowStart,
											  double baselineModifierHours) throws DomainException {
		EditFlow.FlowHelper flowSettingHelper = new EditFlow.FlowHelper();

		List<ModelElement> flows = srah.getElementsOfType("flow");
		for (ModelElement flowEl : flows) {
			if (!(flowEl instanceof Flow)) {
				continue;
			}
			Flow flow = (Flow) flowEl;
			if (!flow.getIsInstance()) {
				continue;
			}
			Identifier name = flow.getId();
			flowSettingHelper.trySetFlowTimes(srah, name, "start date", earliestFlowStart, baselineModifierHours);
			flowSettingHelper.trySetFlowTimes(srah, name, "end date", earliestFlowStart, baselineModifierHours);
			flowSettingHelper.trySetFlow(srah, name);
		}
	}

	protected void calculateFlowTimesForActivities(SchedulingRuleActionHandler srah,
												   ShaiCalendar earliestFlowStart,
												   double baselineModifierHours) throws DomainException {
		TaskHelper actSettingHelper = new TaskHelper("EditActivity");

		List<ModelElement> activities = srah.getElementsOfType("activity");
		for (ModelElement actEl : activities) {
			if (!(actEl instanceof Activity)) {
				continue;
			}
			Activity activity = (Activity) actEl;
			if (!activity.getIsInstance()) {
				continue;
			}
			Identifier name = activity.getId();
			processFlowTimeForAct(srah,
								  actSettingHelper,
								  baselineModifierHours,
								  name,
								  earliestFlowStart);
		}
	}

	protected void processFlowTimeForAct(SchedulingRuleActionHandler srah,
										 TaskHelper actSettingHelper,
										 double baselineModifierHours,
										 Identifier name,
										 ShaiCalendar earliestFlowStart) throws DomainException {
		actSettingHelper.trySetFlowTimes(srah, name, "start date", earliestFlowStart, baselineModifierHours);
		actSettingHelper.trySetFlowTimes(srah, name, "end date", earliestFlowStart, baselineModifierHours);
	}

	/**
	 * Calculates the 'part offset' property for all scheduled job instances: the number
	 * of days between the scheduled start and the latest end of the included parts
	 * delays, or 0 if none of them ends after the scheduled start.
	 * 
	 * @param srah
	 */
	protected void calculatePartOffsets(SchedulingRuleActionHandler srah)
			throws DomainException {
		// just calculate the latest parts-related delay on each activity and note it
		List<ModelElement> activities = srah.getElementsOfType("activity");
		for (ModelElement actEl : activities) {
			if (!(actEl instanceof BoeingJob)) {
				continue;
			}
			Activity activity = (Activity) actEl;
			if (!activity.getIsInstance()) {
				continue;
			}
			ShaiCalendar schedStart = activity.getStartDate();
			if (schedStart == null) {
				// not scheduled
				continue;
			}
			List<DelayInformation> delays = srah.getPropertyValueMultiple(actEl.getId(),
																		  "delays",
																		  false);
			List<DelayInformation> partData = new ArrayList<DelayInformation>();
			if (delays != null) {
				for (DelayInformation delay : delays) {
					// call a utility method that encapsulates the logic, used in multiple
					// places
					if (BoeingAuroraPropertyManipulator.shouldIncludeDelay(delay) && "parts delay".equals(delay.getDelayType())) {
						partData.add(delay);
					}
				}

			}
			calculateOffset(srah, activity.getId(), partData, schedStart);
		}
	}

	protected void calculateOffset(SchedulingRuleActionHandler srah,
								   Identifier actId,
								   List<DelayInformation> partData,
								   ShaiCalendar schedStart) throws DomainException {
		ShaiCalendar latestPartDate = schedStart;
		if (partData != null) {
			for (DelayInformation data : partData) {
				ShaiCalendar currPartDate = data.getEndDate();
				if (currPartDate != null && (currPartDate.after(latestPartDate))) {
					latestPartDate = currPartDate;
				}
			}
		}

		// With no part delays ending after the start, latestPartDate stays at schedStart and the
		// offset is 0.
		double offset = latestPartDate.getDayDifference(schedStart);
		EditUtilities.editActivity(srah, actId, "part offset", offset);
	}

	/**
	 * Updates the 'current behind schedule' flag of each job instance: a job whose
	 * baseline end date is not after the current time, that has no actual end and is not
	 * canceled, is behind schedule; otherwise a set flag is cleared.
	 * 
	 * @param srah
	 * @throws DomainException
	 */
	protected void updateCurrentBehindScheduleStatus(SchedulingRuleActionHandler srah)
			throws DomainException {

		// for checking activity 'canceled' status
		if (_editActHelper == null) {
			// Fetched once and kept for later runs of this rule.
			_editActHelper = (EditActivity) srah.getRule("EditActivity");
		}

		// The current time is taken once so every job is compared against the same instant.
		ShaiCalendar timeNow = new ShaiCalendar(true, true);

		List<ModelElement> activities = srah.getElementsOfType("activity");
		for (ModelElement actEl : activities) {
			if (!(actEl instanceof BoeingJob)) {
				continue;
			}
			Activity activity = (Activity) actEl;

			if (!activity.getIsInstance()) {
				continue;
			}

			ShaiCalendar baselineEndDate = (ShaiCalendar) activity.getPropertyValue("baseline end date");
			ShaiCalendar actualEndDate = (ShaiCalendar) activity.getPropertyValue("actual end");

			// if there's a baseline end date but the job is late or due and it's not
			// complete, it's behind schedule
			if ((baselineEndDate != null && !baselineEndDate.after(timeNow))
					&& (actualEndDate == null)
					&& !_editActHelper.isCanceled(srah, activity.getId())) {
				EditUtilities.editActivity(srah, actEl.getId(), "current behind schedule", Boolean.TRUE);
			} else {
				// if it's on time or complete, it's not behind schedule
				Boolean currBehind = (Boolean) activity.getPropertyValue("current behind schedule");
				// An unset flag counts as not behind; the flag is only rewritten when it is
				// currently true.
				if (currBehind != null && currBehind) {
					EditUtilities.editActivity(srah,
											   actEl.getId(),
											   "current behind schedule",
											   Boolean.FALSE);
				}
			}
		}
	}
}
