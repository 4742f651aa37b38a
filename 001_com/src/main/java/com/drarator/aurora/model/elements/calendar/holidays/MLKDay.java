/*
 * Recognizes the third Monday of January. Observance equals isOn, because the day is always a
 * Monday. The class keeps no instance state, so externalization and the config panel methods are
 * empty.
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
 * US federal holiday celebrated on the 3rd Monday of January in honor
 * of Martin Luther King Jr.
 * 
 *
 */
public class MLKDay implements RoutineException
{
	public static final String NAME = "Martin Luther King Jr. Day";

	public static final long serialVersionUID = 1651500599425203792L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.JANUARY)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)		
		{
			return false;
		}
		int day = date.get(Calendar.DAY_OF_MONTH);
		// The third Monday lies in days 15 to 21, two weeks after a first Monday on day 1 to 7. A
		// Monday the 14th is the second Monday and fails, and a Monday the 22nd is the fourth and
		// fails.
		if(day < 15
				|| day > 21)		
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean isObservedOn(ShaiCalendar date) 
	{
		return isOn(date);
	}

	@Override
	public String getName() 
	{
		return NAME;
	}
	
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
