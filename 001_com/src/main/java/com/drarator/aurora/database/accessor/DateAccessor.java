/*
 * Hibernate property access for Date properties. DateGetter gives Hibernate a java.sql.Timestamp
 * built from the entity's Date, and DateSetter passes the entity's setter a new java.util.Date
 * with the same milliseconds. makeGetter and makeSetter supply these two to the DefaultGarroVik
 * subclass.
 */
package com.drarator.aurora.database.accessor;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

public class DateAccessor extends DefaultGarroVik
{
	public static final class DateSetter extends DefaultAuroraSetter
	{
		private static final long serialVersionUID = 1L;

		private DateSetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}
		
		public String toString()
		{
			return "DateSetter";
		}
		
		@Override
		protected Object convert(Object value)
		{
			// A Timestamp from the database reaches the entity as a plain Date, and null stays
			// null. A value that is not a Date fails the cast, and set reports this using
			// getExpectedValueType.
			Date cal = null;
			if (value != null)
				cal = new Date(((Date) value).getTime());
			
			return cal;
		}
		
		@Override
		protected String getExpectedValueType()
		{
			return "a Date";
		}
	}
	
	public static final class DateGetter extends DefaultAuroraGetter
	{
		private static final long serialVersionUID = 1L;

		private DateGetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}

		public Class getReturnType()
		{
			return Date.class;
		}

		public String toString()
		{
			return "DateGetter";
		}
		
		@Override
		protected String getExpectedReturnType()
		{
			return "a Date";
		}
		
		@Override
		protected Object convert(Object value)
		{
			// A return value that is not a Date fails this cast, and get turns that into a
			// PropertyAccessException naming getExpectedReturnType.
			Date cal = (Date) value;
			
			if (cal == null)
				return null;
			
			return new Timestamp(cal.getTime());
		}

	}	
	protected Getter makeGetter(Class theClass, Method method, String propertyName)
	{
		
		return new DateGetter(theClass, method, propertyName);
	}
	
	
	protected Setter makeSetter(Class theClass, Method method, String propertyName)
	{		
		return new DateSetter(theClass, method, propertyName);
	}

}
