/*
 * Base class for Hibernate getters. It calls the entity's getter by reflection and passes the
 * result through the subclass's convert before Hibernate sees it. Subclasses supply convert, the
 * reported return type and the wording for error messages. get wraps each reflection failure, and
 * a failed cast inside convert, in a PropertyAccessException naming the class and property.
 */
package com.drarator.aurora.database.accessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.PropertyAccessException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultAuroraGetter implements Getter
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAuroraGetter.class);
	
	protected Class _clazz;
	/**
	 * Transient, so the method is not written when the getter is serialized.
	 */
	protected final transient Method _method;
	protected final String _propertyName;
	
	public DefaultAuroraGetter(Class clazz, Method method, String propertyName)
	{
		_clazz = clazz;
		_method = method;
		_propertyName = propertyName;
	}
	
	public Object get(Object target) throws HibernateException
	{
		try
		{
			// convert runs inside the try, so a ClassCastException from a subclass's cast of the
			// returned value is reported through getExpectedReturnType.
			return convert(_method.invoke( target ));
		}
		catch (InvocationTargetException ite)
		{
			throw new PropertyAccessException( ite, "Exception occurred inside", false, _clazz, _propertyName );
		}
		catch (IllegalAccessException iae)
		{
			throw new PropertyAccessException( iae, "IllegalAccessException occurred while calling", false, _clazz, _propertyName );
		}
		catch (IllegalArgumentException iae)
		{
			// Only this case logs before throwing, naming the class and the property.
			String message = String.format("IllegalArgumentException in class: %s, getter method of property: %s", _clazz.getName(), _propertyName);
			LOGGER.error(message);

			throw new PropertyAccessException( iae, "IllegalArgumentException occurred calling", false, _clazz, _propertyName );
		}
		catch (ClassCastException cce)
		{
			String message = String.format("The given method did not return %s", getExpectedReturnType());
			throw new PropertyAccessException(cce, message, true, _clazz, _propertyName);
		}
	}
	
	protected abstract String getExpectedReturnType();
	
	protected abstract Object convert(Object value);
	
	/**
	 * Inserts read the property exactly as any other access does; mergeMap and session are
	 * ignored.
	 */
	public Object getForInsert(Object target, Map mergeMap, SessionImplementor session)
	{
		return get(target);
	}
	
	public Method getMethod()
	{
		return _method;
	}
	
	public String getMethodName()
	{
		return _method.getName();
	}

	public abstract Class getReturnType();
	
	public abstract String toString();
}
