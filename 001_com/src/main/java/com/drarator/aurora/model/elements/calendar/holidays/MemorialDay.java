/*
 * Recognizes the last Monday of May. Observance repeats isOn, because the date is always a Monday.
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
 * US federal holiday celebrated on the last Monday in May
 * 
 *
 */
public class MemorialDay implements RoutineException
{
	public static final String NAME = "Memorial Day";
	
	public static final long serialVersionUID = 8809676047360040884L;
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.MAY)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)		
		{
			return false;
		}
		int day = date.get(Calendar.DAY_OF_MONTH);
		// May has 31 days, so its last Monday is one of the final seven, days 25 to 31. A Monday
		// the 24th fails because another Monday follows on the 31st.
		if(day < 25
				|| day > 31)		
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
