/*
 * When a calendar is destroyed, clears the "display calendar" back-links on the affected
 * schedulables in addition to what the base rule handles.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;

public class DestroyCalendar extends com.drarator.aurora.model.rules.DestroyCalendar
{

	@Override
	protected void manageBackLinks(SchedulingRuleActionHandler srah,
			Identifier calendar, Set<Identifier> schedulables)
			throws DomainException
	{
		super.manageBackLinks(srah, calendar, schedulables);
		
		// Runs after the base cleanup, through the base class's overload that takes a property
		// name.
		manageBackLinks(srah,calendar, "display calendar", schedulables,null);
	}
}
