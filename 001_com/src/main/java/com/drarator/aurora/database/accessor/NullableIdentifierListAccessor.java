/*
 * Same mapping as IdentifierListAccessor, except that the setter's returnEmpty gives null, so a
 * null or empty list from the database leaves the entity's property null. The getter is inherited
 * unchanged, and the setter still acts only when DbLoadHelper.DO_CONVERSIONS is on.
 */
package com.drarator.aurora.database.accessor;

import java.lang.reflect.Method;
import java.util.List;

import org.hibernate.property.Setter;

// Just like its superclass, but an empty list is set as null
public class NullableIdentifierListAccessor extends IdentifierListAccessor
{
	public static class NullableIdentifierListSetter extends IdentifierListAccessor.IdentifierListSetter
	{
		private static final long serialVersionUID = 2686928190735813852L;

		protected NullableIdentifierListSetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}
		
		@Override
		protected Object returnEmpty(List<?> list)
		{
			return null;
		}
	}
	
	@Override
	protected Setter makeSetter(Class theClass, Method method, String propertyName)
	{		
		return new NullableIdentifierListSetter(theClass, method, propertyName);
	}
}
