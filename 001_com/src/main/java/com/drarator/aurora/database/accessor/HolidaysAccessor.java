/*
 * Maps a property holding a list of RoutineException holidays to and from a list of RecurringDate
 * rows. On load, each row whose name matches a HolidayLoader holiday is replaced by that holiday
 * and other rows are kept as they are. On save, holidays that are not RecurringDates are written
 * as name-only RecurringDate placeholders, which a later load can swap back by name. The setter
 * acts only when DbLoadHelper.DO_CONVERSIONS is on.
 */
package com.drarator.aurora.database.accessor;

import com.drarator.aurora.model.elements.calendar.HolidayLoader;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

public class HolidaysAccessor extends DefaultGarroVik
{
	public static final class HolidaysSetter extends DefaultCollectionSetter
	{
		/**
		 * A copy of HolidayLoader.getHolidays() taken once when the setter is built; holidays the
		 * loader adds later are not in it.
		 */
		private final RoutineException[] _standardHolidays;
		
		private HolidaysSetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
			List<RoutineException> predefinedHolidays = new ArrayList<>();
			for (RoutineException holiday : HolidayLoader.getHolidays())
				predefinedHolidays.add(holiday);
			
			_standardHolidays = predefinedHolidays.toArray(new RoutineException[0]);
		}
		
		public String toString()
		{
			return "HolidaysSetter";
		}
		
		/**
		 * Linear search by exact, case-sensitive name; the first match wins when names repeat, and
		 * null means the name is not a standard holiday.
		 */
		private RoutineException getStandardHoliday(String name)
		{
			for (RoutineException h : _standardHolidays)
				if (h.getName().equals(name))
					return h;
			
			return null;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		protected Object convert(Object value)
		{
			// A null value gives an empty list, not null, so the entity always receives a list.
			ArrayList<RoutineException> hols = new ArrayList<>();
			if (value == null)
				return hols;
			
			List<RecurringDate> dates = (List<RecurringDate>) value;
			for (RecurringDate rd: dates)
			{
				// Example: with rows named X, a standard holiday, and Y, not one, the result holds
				// the shared standard holiday object for X and the RecurringDate row itself for Y.
				RoutineException possible = getStandardHoliday(rd.getName());
				if (possible != null)
					hols.add(possible);
				else
					hols.add(rd);
			}
			return hols;
		}

		@Override
		protected String getExpectedValueType()
		{
			return "a List of RecurringDates";
		}
	}
	
	public static final class HolidaysGetter extends DefaultAuroraGetter
	{
		private HolidaysGetter(Class theClass, Method method, String propertyName)
		{
			super(theClass, method, propertyName);
		}
		
		public Class getReturnType()
		{
			return new ArrayList<RecurringDate>().getClass();
		}
		
		@Override
		protected String getExpectedReturnType()
		{
			return "a List of Holidays";
		}
		
		@Override
		protected Object convert(Object value)
		{
			List<RecurringDate> ret = new ArrayList<>();
			@SuppressWarnings("unchecked")
			List<RoutineException> hols = (List<RoutineException>) value;
			if (hols == null)
				return ret;
			
			for (RoutineException day : hols)
			{
				// Only RecurringDates are saved as they are. Any other holiday keeps just its
				// name, with null start and end dates, so on load it can be matched back only by
				// that name.
				if (day instanceof RecurringDate)
					ret.add((RecurringDate) day);
				else
				{
					RecurringDate placeHolder = new RecurringDate();
					placeHolder.setName(day.getName());
					placeHolder.setStartDate(null);
					placeHolder.setEndDate(null);
					ret.add(placeHolder);
				}
			}
			
			return ret;
		}

		public String toString()
		{
			return "HolidaysGetter";
		}
	}
	
	protected Getter makeGetter(Class theClass, Method method, String propertyName)
	{
		return new HolidaysGetter(theClass, method, propertyName);
	}
	
	protected Setter makeSetter(Class theClass, Method method, String propertyName)
	{		
		return new HolidaysSetter(theClass, method, propertyName);
	}

}
