/*
 * Setter base class for collection properties: set does nothing unless DbLoadHelper.DO_CONVERSIONS
 * is on, and when it is on the value is converted and set as in DefaultAuroraSetter.
 */
package com.drarator.aurora.database.accessor;

import com.drarator.aurora.database.loading.DbLoadHelper;

import java.lang.reflect.Method;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionFactoryImplementor;

public abstract class DefaultCollectionSetter extends DefaultAuroraSetter
{
	private static final long serialVersionUID = 1L;

	public DefaultCollectionSetter(Class clazz, Method method, String propertyName)
	{
		super(clazz, method, propertyName);
	}
	
	public void set(Object target, Object value, SessionFactoryImplementor factory) throws HibernateException
	{
		// The flag is read on each call, so loads made while it is off leave these properties
		// untouched.
		if (DbLoadHelper.DO_CONVERSIONS)
			super.set(target, value, factory);
	}
}
