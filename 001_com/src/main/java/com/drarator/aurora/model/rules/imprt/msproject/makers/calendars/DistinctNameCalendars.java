/*
 * Wraps another calendar maker so that each calendar name maps to only one Aurora calendar.
 * prepare loads the names and ids of the calendars already present. makeCalendar then returns the
 * known id for a name, and only calls the delegate for names it has not seen, remembering the
 * result.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.calendars;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

import net.sf.mpxj.ProjectCalendar;

/**
 * Takes a I_CalendarMaker and prevents creation of calendars with duplicate names.
 * This does not guarantee functional duplicates (e.g. if two differently named cals
 * actually are the same).
 */
public class DistinctNameCalendars implements I_CalendarMaker
{
	protected I_CalendarMaker maker;
	protected SchedulingRuleActionHandler srah;

	/**
	 * Filled by prepare, then grown by makeCalendar.
	 */
	protected Map<String, Identifier> calsByName;

	public DistinctNameCalendars(SchedulingRuleActionHandler srah, I_CalendarMaker maker)
	{
		this.srah = srah;
		this.maker = maker;
		calsByName = new HashMap<String, Identifier>();
	}

	@Override
	public void prepare()
	{
		calsByName.clear();
		try
		{
			for (Identifier calId : srah.getCalendars())
			{
				String calName = (String) srah.getPropertyValueSingle(calId, "name");
				// If existing calendars share a name, the one read last is kept.
				calsByName.put(calName, calId);
			}
		}
		catch (DomainException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Identifier makeCalendar(ProjectCalendar cal,
		Map<Integer, CalendarInfo> baseInfoMap) throws DomainException
	{
		// A calendar whose name is known is not passed to the delegate, so nothing is added to
		// baseInfoMap for it.
		Identifier existingCalId = calsByName.get(cal.getName());
		if (existingCalId == null)
		{
			Identifier newId = maker.makeCalendar(cal, baseInfoMap);
			calsByName.put(cal.getName(), newId);
			return newId;
		}
		return existingCalId;
	}
}
