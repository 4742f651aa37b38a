/*
 * Recognizes the second Monday of October. Observance is the same test, because the date is always
 * a Monday. The class keeps no instance state, so externalization and the config panel methods are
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
 * US federal holiday celebrated on the second 
 * Monday in October in honor of Christopher Columbus. 
 * 
 *
 */

public class ColumbusDay implements RoutineException
{
	public static final String NAME = "Columbus Day";

	public static final long serialVersionUID = 1651508598424203792L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.OCTOBER)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)		
		{
			return false;
		}
		int day = date.get(Calendar.DAY_OF_MONTH);
		// A month's second Monday always falls on day 8 to 14, since its first Monday is one of
		// days 1 to 7. For example, a Monday the 8th passes, while a Monday the 15th is the third
		// Monday and fails.
		if(day < 8
				|| day > 14)		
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

	// - - - - - - V V V - Serialization Methods - V V V - - - - - - - 

	@Override
	public void readExternal(ObjectInput in) 
			throws IOException, ClassNotFoundException 
	{ }
	@Override
	public void writeExternal(ObjectOutput out) 
			throws IOException
	{ }
}
