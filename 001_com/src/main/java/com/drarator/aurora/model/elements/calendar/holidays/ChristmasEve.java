/*
 * Recognizes December 24 as Christmas Eve, observed on the 24th itself when that day is a weekday.
 * The class keeps no instance state, so externalization and the config panel methods are empty.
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
 * Celebrated in the US each year on Dec. 24
 * 
 *
 */
public class ChristmasEve implements RoutineException
{
	public static final String NAME = "Christmas Eve";

	public static final long serialVersionUID = 7509909992940047710L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.DECEMBER)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_MONTH) != 24)		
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
		// Only the 24th and the 26th can return true; every other December day falls through to
		// false.
		switch(date.get(Calendar.DAY_OF_MONTH))
		{
		case 24:
			switch(date.get(Calendar.DAY_OF_WEEK))
			{
			case Calendar.SUNDAY: case Calendar.SATURDAY:
				return false;
			case Calendar.MONDAY: case Calendar.TUESDAY: case Calendar.WEDNESDAY: case Calendar.THURSDAY: case Calendar.FRIDAY:
				return true;
			}
			break;
		// A Monday 26th means the 24th fell on a Saturday, so observance moves to that Monday. A
		// Sunday 24th has no matching case here and is observed on no day.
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
