/*
 * Base class for Hibernate setters. It passes the database value through the subclass's convert
 * and then calls the entity's setter by reflection with the converted value. Subclasses supply
 * convert and the expected value type used in messages. set turns each failure, including a failed
 * cast inside convert, into a PropertyAccessException for the class and property, and logs extra
 * detail when the argument type does not match.
 */
package com.drarator.aurora.database.accessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.hibernate.HibernateException;
import org.hibernate.PropertyAccessException;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.property.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultAuroraSetter implements Setter
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAuroraSetter.class);
	
	protected Class _clazz;
	/**
	 * Transient, so the method is not written when the setter is serialized.
	 */
	protected final transient Method _method;
	protected final String _propertyName;
	
	public DefaultAuroraSetter(Class clazz, Method method, String propertyName)
	{
		_clazz = clazz;
		_method = method;
		_propertyName = propertyName;
	}
	
	protected abstract Object convert(Object value);
	
	public abstract String toString();
	
	protected abstract String getExpectedValueType();
	
	public void set(Object target, Object value, SessionFactoryImplementor factory) throws HibernateException
	{
		try
		{
			// convert is called inside the try, so its failures are also caught below.
			_method.invoke(target, convert(value));
		}
		catch (NullPointerException npe)
		{
			// The primitive check tests the raw value and the setter's first parameter type, so a
			// null for an int setter gets the specific message and any other NullPointerException
			// gets the general one.
			if (value == null && _method.getParameterTypes()[0].isPrimitive())
			{
				throw new PropertyAccessException( npe, "Null value was assigned to a property of primitive type", true, _clazz, _propertyName );
			}
			else
			{
				throw new PropertyAccessException( npe, "NullPointerException occurred while calling", true, _clazz, _propertyName );
			}
		}
		catch (InvocationTargetException ite)
		{
			throw new PropertyAccessException( ite, "Exception occurred inside", true, _clazz, _propertyName );
		}
		catch (IllegalAccessException iae)
		{
			throw new PropertyAccessException( iae, "IllegalAccessException occurred while calling", true, _clazz, _propertyName );
		}
		catch (IllegalArgumentException iae)
		{
			// Reflection reports a null for a primitive parameter as IllegalArgumentException, so
			// the same check is repeated here. Other mismatches log the expected parameter type
			// and the actual value's class, or null, before throwing.
			if (value == null && _method.getParameterTypes()[0].isPrimitive())
			{
				throw new PropertyAccessException( iae, "Null value was assigned to a property of primitive type", true, _clazz, _propertyName );
			}
			
			String msg1 = String.format("IllegalArgumentException in class: %s, setter method of property: %s", _clazz.getName(), _propertyName);
			String msg2 = String.format("expected type: %s, actual type: %s", _method.getParameterTypes()[0].getName(), value ==null ? null : value.getClass().getName());
			LOGGER.error(msg1);
			LOGGER.error(msg2);
			throw new PropertyAccessException( iae, "IllegalArgumentException occurred while calling", true, _clazz, _propertyName );
		}
		catch (ClassCastException cce)
		{
			String message = String.format("The value passed in is not %s", getExpectedValueType());
			throw new PropertyAccessException(cce, message, true, _clazz, _propertyName);
		}
	}
	
	public Method getMethod()
	{
		return _method;
	}
	
	public String getMethodName()
	{
		return _method.getName();
	}
}
