package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

import javax.swing.JComponent;

/**
 * Celebrated year round in the US on July 4th.
 * 
 *
 */
public class IndependenceDay implements RoutineException
{
	public static final String NAME = "Independence Day";
	
	public static final long serialVersionUID = 7167741411256176741L;

	/**
	 * Shared static switch: changing it affects every instance's observed dates.
	 */
	public static boolean STRICT_FORMULATION = false;
	
	/**
	 * Activate or deactivate the strict formulation. In the strict formulation,
	 * a set number of dates are listed as holidays each year, even if they are
	 * on a weekend. For example, July 4th is a holiday even if it falls on
	 * a Sunday
	 * @param strictFormulation
	 */
	public static void setStrictFormulation(boolean strictFormulation) 
	{
		STRICT_FORMULATION = strictFormulation;
	}
	
	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.JULY)		
		{
			return false;
		}
		if(date.get(Calendar.DAY_OF_MONTH) != 4)		
		{
			return false;
		}
		return true;
	}

	/**
	 * Strict mode: only July 4 is observed, even on a weekend. Otherwise Saturday moves to Friday
	 * the 3rd and Sunday to Monday the 5th.
	 */
	@Override
	public boolean isObservedOn(ShaiCalendar date) 
	{
		if(date.get(Calendar.MONTH) != Calendar.JULY)		
		{
			return false;
		}
		switch(date.get(Calendar.DAY_OF_MONTH))
		{
		case 3:
			if(STRICT_FORMULATION)
				return false;
			if(date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
					return true;
			return false;
			
		case 4:
			if(STRICT_FORMULATION)
				return true;
			switch(date.get(Calendar.DAY_OF_WEEK))
			{
			case Calendar.SUNDAY: case Calendar.SATURDAY:
				return false;
			case Calendar.MONDAY: case Calendar.TUESDAY: case Calendar.WEDNESDAY: case Calendar.THURSDAY: case Calendar.FRIDAY:
				return true;
			}
			// Unreached, since every weekday returns above.
			break;
		case 5:
			if(STRICT_FORMULATION)
				return false;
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
