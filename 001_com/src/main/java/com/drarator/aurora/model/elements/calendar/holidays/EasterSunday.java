package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

import javax.swing.JComponent;

/**
 * Easter Sunday of the Gregorian calendar (western churches), between March 22nd and April 25th.
 */
public class EasterSunday implements RoutineException
{
	public static final String NAME = "Easter Sunday";
	public static final long serialVersionUID = 9059158937033091114L;

	@Override
	public boolean isOn(ShaiCalendar date)
	{
		// Easter is always a Sunday, so the cheap weekday test rules out six days in seven before
		// the computus runs.
		if (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
		{
			return false;
		}
		int[] monthAndDay = getEasterDate(date.get(Calendar.YEAR));
		return date.get(Calendar.MONTH) == monthAndDay[0] && date.get(Calendar.DAY_OF_MONTH) == monthAndDay[1];
	}

	/**
	 * Easter always falls on a Sunday, so it is observed on the day itself.
	 */
	@Override
	public boolean isObservedOn(ShaiCalendar date)
	{
		return isOn(date);
	}

	/**
	 * @return the month (a Calendar month constant) and the day of the month of Easter Sunday in
	 * the year, by the Gregorian computus: the first Sunday after the ecclesiastical full moon on
	 * or after March 21st
	 */
	public static int[] getEasterDate(int year)
	{
		// Worked example for 2024: golden 10, century 20, epact 4, weekday 5 and correction 0 give
		// 4 + 5 + 114 = 123. That yields month 123 / 31 = 3 and day 123 % 31 + 1 = 31, so March
		// 31st.
		int golden = year % 19;
		int century = year / 100;
		int yearInCentury = year % 100;
		int leapCenturies = century / 4;
		int centuryRemainder = century % 4;
		int moonCorrection = (century + 8) / 25;
		int solarCorrection = (century - moonCorrection + 1) / 3;
		int epact = (19 * golden + century - leapCenturies - solarCorrection + 15) % 30;
		int leapYears = yearInCentury / 4;
		int yearRemainder = yearInCentury % 4;
		// This is never negative: epact is at most 29 and yearRemainder at most 3, so the sum is
		// at least 0 before % 7.
		int weekday = (32 + 2 * centuryRemainder + 2 * leapYears - epact - yearRemainder) % 7;
		int correction = (golden + 11 * epact + 22 * weekday) / 451;
		int monthNumber = (epact + weekday - 7 * correction + 114) / 31;
		int day = ((epact + weekday - 7 * correction + 114) % 31) + 1;
		// Calendar months count from 0, so the month number 3 or 4 must be mapped to the constant
		// and not used directly.
		return new int[] { monthNumber == 3 ? Calendar.MARCH : Calendar.APRIL, day };
	}

	@Override
	public String getName() { return NAME; }

	/**
	 * @return no configuration panel
	 */
	public JComponent getConfigPanel() {
		return null;
	}

	/** There is nothing to configure. */
	public void applyConfigPanelChanges()
	{ }

	/** Nothing is stored: the date follows from the year. */
	@Override
	public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
	{ }

	/** Nothing is stored: the date follows from the year. */
	@Override
	public void writeExternal(ObjectOutput out)
			throws IOException
	{ }
}
