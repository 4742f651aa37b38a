/*
 * Handles the GUI request to create a work assignment, which is an activity placed under a shared
 * "Work Assignments" flow. fire picks or creates a calendar, finds or creates the flow, and
 * creates the activity through the CreateActivityInFlow rule message. It then announces the new
 * identifier with a domain insert message. The helpers are protected, so a subclass can change the
 * calendar, the flow lookup or the late-end offset.
 */
package com.drarator.boeing.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CreateWorkAssignment extends SchedulingMessageRule
{
	private static final String WORK_ASSIGNMENT_FLOW_NAME = "Work Assignments";
	
	public static final String DEFAULT_NAME = "Unnamed Work Assignment";
	public static final String USE_ROOT_CALENDAR = "Use Root Calendar";

	public CreateWorkAssignment()
	{
		super("GuiCreateWorkAssignment");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		Identifier calId;
		// When the flag is false, a fresh calendar is created for each work assignment; when it is
		// true, the global root calendar is reused.
		if (!((Boolean)msg.getBooleanField(USE_ROOT_CALENDAR))) calId =createWorkAssignmentCalendar(srah);
		else calId = (Identifier)srah.getGlobal("rootCalendarId");
				
		Identifier flowId = findOrCreateFlow(srah);
		Identifier workAssnId = createWorkAssignment(srah, flowId,
				calId);

		// An absent field gives an empty suffix, so the message name is then plain
		// DomainInsertWorkAssignment; otherwise the value is appended directly, with no separator.
		String sharepointId = msg.hasField("SharepointId") ? (String)msg.getField("SharepointId") : "";
		
		AuroraMessage newMsg = new AuroraMessage(
				"DomainInsertWorkAssignment"+sharepointId)
				.setFields("uniqueName", workAssnId);
		
		srah.sendAuroraMessage(newMsg);
	}

	protected Identifier createWorkAssignment(SchedulingRuleActionHandler srah,
			Identifier flowId, Identifier calendar) throws DomainException
	{

		// Initial slots: name and IP Number both get the default text, the work assignment flag is
		// set, the three durations are -1.0 and the chosen calendar is attached. The list must be
		// mutable because date slots may be appended below.
		List<AttributeValue> slotsChanged = Lists.newArrayList(
				Arrays.asList(new AttributeValue("name",
						DEFAULT_NAME), new AttributeValue(
						"IP Number", DEFAULT_NAME),
						new AttributeValue("work assignment",
								Boolean.TRUE),
						new AttributeValue("days duration",
								-1.0), new AttributeValue(
								"safe duration", -1.0),
						new AttributeValue(
								"aggressive duration", -1.0),
						new AttributeValue("calendar", calendar)));

		ShaiCalendar flowEarlyStart = (ShaiCalendar) srah
				.getPropertyValueSingle(flowId,
						"early start date");
		// The flow's early start only decides whether this block runs. The dates themselves come
		// from today, rounded, with late end set getLateEndOffset days later (365 by default).
		if (flowEarlyStart != null) {
			ShaiCalendar earlyStartDate = ShaiCalendar.getRoundedCalendar(new ShaiCalendar());
			ShaiCalendar lateEndDate = earlyStartDate
					.getRelativeDay(getLateEndOffset(), true);

			// The baseline is stored in seconds; re-baselining expects hours
			Long dayBaseline = (Long) srah
					.getGlobal("calendarBaseline");
			// Skipped when the global is missing or zero. Example: a baseline of 7200 gives 7200 /
			// 60 / 60 = 2.0 hours, passed to reBaselineDate for both dates.
			if (dayBaseline != null && dayBaseline != 0) {
				ShaiCalendar baselinedStart = earlyStartDate == null ? null
						: SchedulingCalendar.reBaselineDate(earlyStartDate,
								dayBaseline / 60.0 / 60.0, false);
				ShaiCalendar baselinedEnd = lateEndDate == null ? null
						: SchedulingCalendar.reBaselineDate(lateEndDate,
								dayBaseline / 60.0 / 60.0, false);

				earlyStartDate = baselinedStart;
				lateEndDate = baselinedEnd;
			}

			slotsChanged.add(new AttributeValue(
					"early start date",
					earlyStartDate));
			slotsChanged.add(new AttributeValue(
					"late end date",
					lateEndDate));

		}
		List<Object> results = srah.sendRuleMessage(
				"CreateActivityInFlow",
				new AttributeValue("activity",
						srah.getGlobal("rootActivityId")),
				new AttributeValue("flow", flowId),
				new AttributeValue("isChild", Boolean.TRUE),
				new AttributeValue(
						"slotsChangedArray",
						slotsChanged));

		// The first result of the rule message is taken as the new activity's identifier.
		return (Identifier) results.get(0);
	}

	protected int getLateEndOffset()
	{
		return 365;
	}

	protected Identifier createWorkAssignmentCalendar(
			SchedulingRuleActionHandler srah) throws DomainException
	{
		List<Object> results = srah.sendRuleMessage(
				"CreateCalendar",
				new AttributeValue("name",
						"Unnamed Work Assignment Calendar"), new AttributeValue(
						"description",
						"Auto-generated calendar representing a work assignment"));
		// Same convention as above: the first result is the new calendar's identifier.
		return (Identifier) results.get(0);
	}

	protected Identifier findOrCreateFlow(SchedulingRuleActionHandler srah)
			throws DomainException
	{
		Iterator iterator = srah.getFlowInstances().iterator();
		// Linear scan. If several flows share that name, the first one the iterator yields is
		// used.
		while (iterator.hasNext()) {
			Identifier flowId = (Identifier) iterator.next();
			if (WORK_ASSIGNMENT_FLOW_NAME.equals(srah.getPropertyValueSingle(
					flowId, "name"))) return flowId;
		}

		// When nothing matches, a new flow instance named "Work Assignments" is created under the
		// global root flow, so later calls find it.
		List<Object> results = srah.sendRuleMessage(
				"CreateFlow",
				new AttributeValue("parent", srah
						.getGlobal("rootFlowId")),
				new AttributeValue("isInstance", Boolean.TRUE),
				new AttributeValue(
						"slotsChangedArray",
						Arrays.asList(new AttributeValue(
								"name",
								WORK_ASSIGNMENT_FLOW_NAME))));

		return (Identifier) results.get(0);
	}

}
