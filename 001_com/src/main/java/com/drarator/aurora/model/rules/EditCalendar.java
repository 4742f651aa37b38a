/*
 * Handles calendar edits. Legacy-format messages go to a separate helper, and every other message
 * is forced to be non-inherited before the generic schedulable edit runs. Daily routine edits are
 * taken out of the generic path. Such an edit replaces one day of the calendar's first routine,
 * stores the routine list again and sends it to the domain.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class EditCalendar extends EditSchedulable
{
	public static final String GUI_EDIT_CALENDAR_MSG = "GuiEditCalendar";

	public static final String DAILY_ROUTINE_PROPERTY = "daily routine";

	/**
	 * Created in initialize, so fire must not run before initialize.
	 */
	protected EditCalendar_Legacy _legacyHelper;

	public EditCalendar()
	{
		super( GUI_EDIT_CALENDAR_MSG);
	}

	@Override
	public void initialize( SchedulingRuleActionHandler srah, ConfigObject hpconfig)
			throws DomainException
	{
		// The superclass is set up first; the legacy helper is then created and initialised with
		// the same handler and configuration.
		super.initialize( srah, hpconfig);
		_legacyHelper = new EditCalendar_Legacy();
		_legacyHelper.initialize( srah, hpconfig);
	}
	
	@Override
	protected String getInheritRuleName()
	{
		return EditCalendar.class.getSimpleName();
	}

	@Override
	public void fire( SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		if( _legacyHelper.isLegacyEdit( msg))
		{
			_legacyHelper.fire( srah, msg);
			return;
		}

		// Calendar edits are always treated as not inherited.
		Boolean inherit = false;
		// Writing the field into the message makes the superclass read inherit as false whatever
		// the sender supplied.
		msg.setField( "inherit", inherit);
		super.fire( srah, msg);
	}

	@Override
	protected void processProperty( SchedulingRuleActionHandler srah,
			                        Identifier name, AttributeValue prop, List<Object> old,
					                boolean isInherited, boolean isNotInherited, String editContext)
			   throws DomainException
	{
		if( DAILY_ROUTINE_PROPERTY.equals( prop.getAttribute()))
		{
			// Value carries the day index first and the replacement DailyRoutine second; the cast
			// is unchecked, so any other value type fails here.
			final Pair<Integer, DailyRoutine> editInfo = (Pair<Integer, DailyRoutine>) prop.getValue();
			processDailyRoutineEdit( srah, name, editInfo.first, editInfo.second);
			return;
		}

		super.processProperty( srah, name, prop, old, isInherited, isNotInherited, editContext);
	}

	/**
	 * Replace the daily routine at the given day index in the calendar's first routine,
	 * store the updated routines and notify the domain.
	 */
	protected void processDailyRoutineEdit( SchedulingRuleActionHandler srah,
			                                Identifier calId, Integer dayIndex, DailyRoutine newRoutine)
			   throws DomainException
	{
		// Reads the calendar's routines, clones them so that setProperty receives a new list
		// instead of the stored one being modified in place, and edits only the first routine.
		List<Routine> routines = srah.getPropertyValueMultiple( calId, "routines", false);
		
		// Work on a copy of the stored routines.
		routines = MasterCloner.clone( routines);
		// A calendar without routines gets one spanning all time, as a new calendar has.
		if( routines.isEmpty())
		{
			routines.add( new Routine( (ShaiCalendar) srah.getGlobal( "start_of_time"), (ShaiCalendar) srah.getGlobal( "end_of_time")));
		}
		
		// Only the first routine is edited.
		final Routine targetRoutine = routines.get( 0);
		
		// The day index is passed as given, and its range is checked only inside Routine.
		targetRoutine.setDailyRoutineForIndex( dayIndex, newRoutine);
		srah.setProperty( calId, "routines", routines);

		// The domain gets the full updated routines list, not just the changed day.
		srah.sendDomainSetValue( calId, new AttributeValue( "routines", routines), null);
	}
}
