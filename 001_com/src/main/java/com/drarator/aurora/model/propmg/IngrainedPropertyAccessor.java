/*
 * Reads and writes one named property of an object by reflection, through either a getter/setter
 * pair or a single field. Both variants wrap any reflective failure in a RuntimeException, and
 * both intern String values before writing them.
 */
package com.drarator.aurora.model.propmg;

import com.google.common.base.Preconditions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IngrainedPropertyAccessor
{
	private static final Logger LOGGER = LoggerFactory.getLogger(IngrainedPropertyAccessor.class);
	
	/**
	 * Sets the value of the property on the specified object.
	 * String values are interned before being set.
	 */
	public abstract void set(Object obj, Object value);
	
	/**
	 * Returns the value of the property from the specified object.
	 */
	public abstract Object get(Object obj);

	public static class MethodBased extends IngrainedPropertyAccessor
	{
		private final Method _getter;
		private final Method _setter;
		
		public MethodBased(Method getter, Method setter)
		{
			_getter = getter;
			_setter = setter;
		}

		@Override
		public void set(Object obj, Object value)
		{
			try
			{
				// A property registered with only a getter has no setter, so this check throws
				// inside the try and the caller gets a RuntimeException after the message below is
				// printed.
				Preconditions.checkNotNull(_setter);
				
				if (value instanceof String)
				{
					value = ((String)value).intern();
				}
				
				_setter.invoke(obj, value);
			}
			catch(Exception e)
			{
				System.out.println("Could not use " + _setter + " with " + obj + " and " + value);
				throw new RuntimeException(e);
			}
		}

		@Override
		public Object get(Object obj)
		{
			try
			{
				return _getter.invoke(obj);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		
	}

	public static class FieldBased extends IngrainedPropertyAccessor
	{
		private final Field _field;
		
		public FieldBased(Field field)
		{
			_field = field;
		}

		@Override
		public void set(Object obj, Object value)
		{
			try
			{
				// The five listed primitive types are written with their typed setters, and a null
				// value becomes zero or false. For example, setting null on an int field stores 0,
				// where plain Field.set would throw.
				if (_field.getType().equals(Integer.TYPE))
				{
					_field.setInt(obj, value == null ? 0 : (Integer)value);
				}
				else if (_field.getType().equals(Double.TYPE))
				{
					_field.setDouble(obj, value == null ? 0d : (Double)value);
				}
				else if (_field.getType().equals(Float.TYPE))
				{
					_field.setFloat(obj, value == null ? 0f : (Float)value);
				}
				else if (_field.getType().equals(Long.TYPE))
				{
					_field.setLong(obj, value == null ? 0L : (Long)value);
				}
				else if (_field.getType().equals(Boolean.TYPE))
				{
					_field.setBoolean(obj, value == null ? false : (Boolean)value);
				}
				else
				{
					// Other primitives, such as short, byte or char, reach Field.set after this
					// warning, which may then throw for the given value.
					if (_field.getType().isPrimitive())
					{
						LOGGER.warn("Attempting to set unknown primitive type {}", _field.getType());
					}
					else if (value instanceof String)
					{
						value = ((String)value).intern();
					}
					
					_field.set(obj, value);
				}
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		public Object get(Object obj)
		{
			try
			{
				return _field.get(obj);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		
	}
}
