/*
 * Maps a property holding a list of Identifiers to and from a list of Integers: the getter turns
 * each Identifier into its int value, and the setter wraps each stored Integer in a new
 * Identifier. As a collection setter, the setter acts only when DbLoadHelper.DO_CONVERSIONS is on,
 * and it sends an empty result through returnEmpty so a subclass can decide what an empty list
 * becomes.
 */
package com.drarator.aurora.database.accessor;

import com.drarator.aurora.util.identifiers.Identifier;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

public class IdentifierListAccessor extends DefaultGarroVik
{
	public static class IdentifierListSetter extends DefaultCollectionSetter
	{
		private static final long serialVersionUID = -4696173479887109147L;

		protected IdentifierListSetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}
		
		@Override
		public String toString()
		{
			return "IdentifierListSetter";
		}

		@Override
		@SuppressWarnings("unchecked")
		protected Object convert(Object value)
		{
			// Null and an empty list both end in returnEmpty; for [3, 7] the entity receives
			// [Identifier(3), Identifier(7)].
			List<Identifier> ids = new ArrayList<>();
			if (value != null)
			{
				List<Integer> ints = (List<Integer>) value;
				for (Integer i : ints)
					ids.add(new Identifier(i.intValue()));
			}
			if (ids.size() == 0)
				return returnEmpty(ids);
			
			return ids;
		}
		
		/**
		 * Hook for the empty case; here the new empty list made by convert is itself what gets
		 * set.
		 */
		protected Object returnEmpty(List<?> list)
		{
			return list;
		}

		@Override
		protected String getExpectedValueType()
		{
			return "a List of Integers";
		}
	}
	
	public static final class IdentifierListGetter extends DefaultAuroraGetter
	{		
		private static final long serialVersionUID = 7100244143894890229L;

		protected IdentifierListGetter(Class clazz, Method method, String propertyName)
		{
			super(clazz, method, propertyName);
		}
		
		public Class getReturnType()
		{
			return new ArrayList<Integer>().getClass();
		}
		
		@Override
		public String toString()
		{
			return "IdentifierListGetter";
		}
		
		@Override
		protected String getExpectedReturnType()
		{
			return "a List of Identifiers";
		}

		@Override
		@SuppressWarnings("unchecked")
		protected Object convert(Object value)
		{
			// A null list gives an empty Integer list, so this getter never hands Hibernate null.
			List<Identifier> ids = (List<Identifier>) value;
			List<Integer> ints = new ArrayList<Integer>();
			if (ids != null)
			{
				for (Identifier id : ids)
					ints.add(Integer.valueOf(id.getValue()));

				return ints;
			}

			return ints;
		}		
	}
	
	protected Getter makeGetter(Class theClass, Method method, String propertyName)
	{
		return new IdentifierListGetter(theClass, method, propertyName);
	}
	
	@Override
	protected Setter makeSetter(Class theClass, Method method, String propertyName)
	{		
		return new IdentifierListSetter(theClass, method, propertyName);
	}
}
