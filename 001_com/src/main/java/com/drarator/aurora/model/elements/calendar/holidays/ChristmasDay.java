/*
 * Recognizes December 25 as Christmas Day. For observance, a weekend date moves to the nearest
 * weekday: the Friday before when the 25th is a Saturday, and the Monday after when it is a
 * Sunday. The class keeps no instance state, so externalization reads and writes nothing and the
 * config panel methods do nothing.
 */
package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

import javax.swing.JComponent;

/**
 * Celebrated year round in the US on December 25th.
 * 
 *
 */
public class ChristmasDay implements RoutineException
{
	public static final String NAME = "Christmas Day";

	public static final long serialVersionUID = 5375149870620813546L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.DECEMBER)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_MONTH) != 25)		
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean isObservedOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.DECEMBER)		
		{
			return false;
		}
		switch(date.get(Calendar.DAY_OF_MONTH))
		{
		// The 24th is a Friday exactly when the 25th is a Saturday, and the 26th is a Monday
		// exactly when the 25th is a Sunday.
		case 24:
			if(date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
					return true;
			return false;
			
		case 25:
			switch(date.get(Calendar.DAY_OF_WEEK))
			{
			case Calendar.SUNDAY: case Calendar.SATURDAY:
				return false;
			case Calendar.MONDAY: case Calendar.TUESDAY: case Calendar.WEDNESDAY: case Calendar.THURSDAY: case Calendar.FRIDAY:
				return true;
			}
			break;
		case 26:
			if(date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
				return true;
			return false;

		}
		return false;
	}

	@Override
	public String getName() { return NAME; }
	
	public JComponent getConfigPanel() {
		return null;
	}

	public void applyConfigPanelChanges()
	{ }

	@Override
	public void readExternal(ObjectInput in) 
			throws IOException, ClassNotFoundException 
	{ }
	
	@Override
	public void writeExternal(ObjectOutput out) 
			throws IOException
	{ }

}
