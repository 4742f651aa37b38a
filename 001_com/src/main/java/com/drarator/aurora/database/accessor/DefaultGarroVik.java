package com.drarator.aurora.database.accessor;

import java.lang.reflect.Method;

import org.hibernate.PropertyNotFoundException;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

/**
 * Base of the application's Hibernate property accessors: it finds the property's get (or is)
 * method and set method on the mapped class or its superclasses, and leaves it to the subclass to
 * wrap them in a getter and setter that convert the value between its model and its stored form.
 */
public abstract class DefaultGarroVik implements PropertyAccessor
{
	public Getter getGetter(Class theClass, String propertyName) throws PropertyNotFoundException
	{
		String capitalized = capitalize(propertyName);
		// A get method wins over an is method of the same property.
		Method method = findMethod(theClass, "get" + capitalized, 0);
		if (method == null)
			method = findMethod(theClass, "is" + capitalized, 0);
		if (method == null)
			throw new PropertyNotFoundException("Could not find a getter for " + propertyName + " in class " + theClass.getName());
		// The class passed on is the mapped class, not necessarily the one declaring the method.
		return makeGetter(theClass, method, propertyName);
	}

	public Setter getSetter(Class theClass, String propertyName) throws PropertyNotFoundException
	{
		Method method = findMethod(theClass, "set" + capitalize(propertyName), 1);
		if (method == null)
			throw new PropertyNotFoundException("Could not find a setter for " + propertyName + " in class " + theClass.getName());
		return makeSetter(theClass, method, propertyName);
	}

	protected abstract Getter makeGetter(Class theClass, Method method, String propertyName);

	protected abstract Setter makeSetter(Class theClass, Method method, String propertyName);

	/**
	 * @return the method of the name with the number of parameters, declared by the class or the
	 * nearest superclass that has one (made accessible), or null
	 */
	protected Method findMethod(Class theClass, String name, int parameterCount)
	{
		// Object is never searched, so getClass is not taken as a property named class.
		for (Class current = theClass; current != null && current != Object.class; current = current.getSuperclass())
		{
			for (Method method : current.getDeclaredMethods())
			{
				// Bridge methods are skipped so a generic or covariant override resolves to the
				// method the class declares.
				if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount && !method.isBridge())
				{
					// Made accessible so private and protected accessors can be called.
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}

	private static String capitalize(String propertyName)
	{
		// An empty property name throws StringIndexOutOfBoundsException. For example, "name" gives
		// "Name".
		return Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
	}
}
