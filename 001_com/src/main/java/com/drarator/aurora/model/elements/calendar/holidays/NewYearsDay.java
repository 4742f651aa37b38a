/*
 * Recognizes January 1 as New Year's Day. For observance, a weekend date moves to the nearest
 * weekday, and for a Saturday that lands on December 31 of the preceding year. The class keeps no
 * instance state, so externalization and the config panel methods are empty.
 */
package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

import javax.swing.JComponent;

public class NewYearsDay implements RoutineException
{
	public static final String NAME = "New Year's Day";

	public static final long serialVersionUID = 1651560598424203792L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.JANUARY)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_MONTH) != 1)		
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean isObservedOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) == Calendar.JANUARY)		
		{
			switch(date.get(Calendar.DAY_OF_MONTH))
			{
				case 1:
					// Every day of the week is covered and returns, so control never falls through
					// from here into the default branch.
					switch(date.get(Calendar.DAY_OF_WEEK))
					{
					case Calendar.SUNDAY: case Calendar.SATURDAY:
						return false;
					case Calendar.MONDAY: case Calendar.TUESDAY: case Calendar.WEDNESDAY: case Calendar.THURSDAY: case Calendar.FRIDAY:
						return true;
					}
				// January 2 counts only when it is a Monday, which happens when January 1 is a
				// Sunday.
				default:
					if(date.get(Calendar.DAY_OF_MONTH) != 2)		
					{
						return false;
					}
					if(date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
						return true;
					return false;
			}
		}
		else if(date.get(Calendar.MONTH) == Calendar.DECEMBER)
		{
			if(date.get(Calendar.DAY_OF_MONTH) != 31)		
			{
				return false;
			}
			// December 31 is a Friday exactly when the following January 1 is a Saturday.
			if(date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
				return true;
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
