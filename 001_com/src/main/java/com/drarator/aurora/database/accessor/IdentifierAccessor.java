/*
 * Converts between an entity's Identifier property and the Integer that Hibernate stores. The
 * getter unwraps Identifier.getValue() into an Integer, the setter wraps the stored Integer in a
 * new Identifier, and null maps to null both ways. A value of the wrong type fails the cast inside
 * convert and is reported as a PropertyAccessException naming the expected type.
 */
package com.drarator.aurora.database.accessor;

import com.drarator.aurora.util.identifiers.Identifier;

import java.lang.reflect.Method;

import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

public class IdentifierAccessor extends DefaultGarroVik
{
	public static final class IdentifierSetter extends DefaultAuroraSetter
	{
		private static final long serialVersionUID = 1L;

		private IdentifierSetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}
		
		@Override
		protected Object convert(Object value)
		{
			Identifier id = null;
			// Example: a stored 42 becomes new Identifier(42); each load makes a new Identifier
			// object.
			if (value != null)
				id = new Identifier(((Integer)value).intValue());
			
			return id;
		}
		
		public String toString()
		{
			return "IdentifierSetter";
		}
		@Override
		protected String getExpectedValueType()
		{
			return "an Integer";
		}
	}
	
	public static final class IdentifierGetter extends DefaultAuroraGetter
	{
		private static final long serialVersionUID = 1L;

		private IdentifierGetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}
		
		public Class getReturnType()
		{
			// Hibernate is told the type is Integer, not Identifier, which matches what convert
			// returns.
			return Integer.class;
		}
		
		public String toString()
		{
			return "IdentifierGetter";
		}
		
		@Override
		protected String getExpectedReturnType()
		{
			return "an Identifier";
		}
		
		@Override
		protected Object convert(Object value)
		{
			Identifier id = (Identifier) value;
			if (id == null)
				return null;
			
			return Integer.valueOf(id.getValue());
		}
	}
	
	protected Getter makeGetter(Class theClass, Method method, String propertyName)
	{
		return new IdentifierGetter(theClass, method, propertyName);
	}
	
	protected Setter makeSetter(Class theClass, Method method, String propertyName)
	{		
		return new IdentifierSetter(theClass, method, propertyName);
	}

}
