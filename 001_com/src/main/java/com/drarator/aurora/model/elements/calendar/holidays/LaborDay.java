/*
 * Recognizes the first Monday of September as Labor Day. Observance needs no weekend shift, so it
 * simply repeats isOn. The class keeps no instance state, so externalization and the config panel
 * methods are empty.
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
 * US federal holiday celebrated on the first Monday of each September
 * 
 *
 */
public class LaborDay implements RoutineException
{
	public static final String NAME = "Labor Day";

	public static final long serialVersionUID = 8862550606059420465L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.SEPTEMBER)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)		
		{
			return false;
		}
		int day = date.get(Calendar.DAY_OF_MONTH);
		// The first Monday of any month is one of days 1 to 7. The lower bound can never fail,
		// because day of month starts at 1.
		if(day < 1
				|| day > 7)		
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
