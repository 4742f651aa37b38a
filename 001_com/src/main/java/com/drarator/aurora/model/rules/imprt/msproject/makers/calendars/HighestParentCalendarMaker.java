/*
 * Wraps another calendar maker so that a child calendar is replaced by its topmost ancestor. It
 * follows getParent to the root, reuses the value calData already holds for that root's unique ID,
 * and otherwise has the delegate build the root. The child's own hours and exceptions are not
 * used. prepare is simply forwarded to the delegate.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.calendars;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

import net.sf.mpxj.ProjectCalendar;

/**
 * I_CalendarMaker which wraps a delegate I_CalendarMaker, and will always pass the highest
 * parent calendar to the delegate.
 */
public class HighestParentCalendarMaker implements I_CalendarMaker
{
	protected SchedulingRuleActionHandler srah;
	protected CalendarData calData;
	protected I_CalendarMaker maker;

	public HighestParentCalendarMaker(SchedulingRuleActionHandler srah, CalendarData calData, I_CalendarMaker maker)
	{
		this.srah = srah;
		this.calData = calData;
		this.maker = maker;
	}

	@Override
	public void prepare()
	{
		maker.prepare();
	}

	@Override
	public Identifier makeCalendar(ProjectCalendar cal,
		Map<Integer, CalendarInfo> baseInfoMap) throws DomainException
	{
		if (cal.getParent() == null)
			return maker.makeCalendar(cal, baseInfoMap);
		ProjectCalendar highestParent = cal;
		// For a chain such as child to mid to root, this loop ends at root, because root's
		// getParent is null.
		while (highestParent.getParent() != null)
			highestParent = highestParent.getParent();
		if (calData.containsKey(highestParent.getUniqueID()))
		{
			return calData.get(highestParent.getUniqueID());
		}
		// The new id is returned but not stored in calData here.
		Identifier newId = maker.makeCalendar(highestParent, baseInfoMap);
		return newId;
	}
}
