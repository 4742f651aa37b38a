/*
 * Computes a task's flow time measured from a reference start and sends it as a rule message that
 * edits the task's flow start or flow end slot. trySetFlowTimes maps a changed start date or end
 * date property to the matching flow slot. It reads the task's date and flow, gets the value from
 * getFlowTime, and hands it to setFlowTime, which packs the task id and a one-element changed-slot
 * list into a message for the rule named at construction. getFlowTime resolves the flow's display
 * calendar, falling back to the rootCalendarId global, and returns -1 when the date, flow,
 * reference start or calendar element is missing.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskHelper
{
	/**
	 * Name of the rule that setFlowTime addresses its edit message to; fixed at construction.
	 */
	protected String _targetRule;

	public TaskHelper(String targetRule)
	{
		super();
		_targetRule = targetRule;
	}


	/**
	 * Sets the flow start or flow end time of a task after its start or end date changed.
	 * 
	 * @param name the name of the task.
	 * @param prop the property that was changed (start date or end date)
	 * @param refStart a reference start date for the flow time calculation
	 * @return true if a flow time was set
	 * @throws DomainException
	 */
	public boolean trySetFlowTimes(SchedulingRuleActionHandler srah,
																Identifier name, String prop, ShaiCalendar refStart, double baselineModifierHours)
		throws DomainException
	{
		String targetProp = null;
		String setTarget = null;
		// Only the two date properties map to a flow slot; any other property leaves targetProp
		// null, so the method returns false without sending anything.
		if (prop.equals("start date"))
		{
			targetProp = "start date";
			setTarget = "flow start";
		}
		else if (prop.equals("end date"))
		{
			targetProp = "end date";
			setTarget = "flow end";
		}
		// The task must already carry the flow slot; the value from getFlowTime, including -1, is
		// sent as is.
		if (targetProp != null && srah.hasProperty(name, setTarget))
		{
			int flowTime = getFlowTime(srah, name, targetProp, refStart, baselineModifierHours);
			setFlowTime(srah, name, setTarget, flowTime);
			return true;
		}
		return false;		
	}


	protected void setFlowTime(SchedulingRuleActionHandler srah,												
												Identifier name, String setTarget, Integer flowTime)
		throws DomainException
	{
		AttributeValue flowTimeAtt = new AttributeValue(setTarget, flowTime);
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		slotsChanged.add(flowTimeAtt);
		// The message carries the task identifier under the edit rule's id property and the
		// changed slots as a list, here a single pair such as flow start with its integer value.
		AttributeValue af[] = new AttributeValue[] {
			new AttributeValue(EditSchedulable.ID_PROP, name),
			new AttributeValue("slotsChangedArray", slotsChanged)
		};
		srah.sendRuleMessage(_targetRule, af);
	}


	/**
	 * Reads the task's start or end date and its flow, then delegates to the identifier-based
	 * overload below.
	 */
	protected int getFlowTime(SchedulingRuleActionHandler srah,
											Identifier name, String targetDate, ShaiCalendar refStart, double baselineModifierHours)
		throws DomainException
	{
		ShaiCalendar date = (ShaiCalendar) srah.getPropertyValueSingle(name, targetDate);
		Identifier flowId = getFlow(srah, name);
		return getFlowTime(srah, flowId, refStart, date, baselineModifierHours);
	}

 	/**
 	 * Returns the calendar's flow time from refStart to date, or -1 when the date is null or later
 	 * than year 2050, the flow is null, or no calendar can be found.
 	 */
 	public int getFlowTime(SchedulingRuleActionHandler srah, Identifier flowId, ShaiCalendar refStart, ShaiCalendar date, double baselineModifierHours)
 		throws DomainException
	{
		// safeguard
		if (date == null || date.get(Calendar.YEAR) > 2050)
			return -1;

		if (flowId == null)
			return -1;

		Identifier flowCalendarId = (Identifier) srah.getPropertyValueSingle(flowId, "display calendar");
		if (flowCalendarId == null)
			flowCalendarId = getDefaultCalendar(srah);

		ShaiCalendar flowStart = refStart;
		// A null reference start, a missing calendar id, or an id with no matching element all
		// fall through to -1.
		if (flowStart != null && flowCalendarId != null && srah.hasElement(flowCalendarId))
		{
			SchedulingCalendar flowCalendar = (SchedulingCalendar) srah.getElement(flowCalendarId);
			// The date is passed through deBaselineDate with the modifier hours before the
			// calendar measures from flowStart to it; the same modifier also goes to the
			// calendar's getFlowTime.
			ShaiCalendar baselineAgnosticDate = SchedulingCalendar.deBaselineDate(date, baselineModifierHours, false);
			int flowTime = flowCalendar.getFlowTime(flowStart, baselineAgnosticDate, baselineModifierHours, true, false);
			return flowTime;
		}

		return -1;
	}

	protected Identifier getDefaultCalendar(SchedulingRuleActionHandler srah)
	{
		try
		{
			// Any exception while reading the global is printed and swallowed, giving null, which
			// makes getFlowTime return -1.
			return (Identifier) srah.getGlobal("rootCalendarId");
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		return null;
	}

	protected Identifier getFlow(SchedulingRuleActionHandler srah, Identifier name)
		throws DomainException
	{
		Identifier flowId = (Identifier) srah.getPropertyValueSingle(name, "flow");
		return flowId;
	}

}
