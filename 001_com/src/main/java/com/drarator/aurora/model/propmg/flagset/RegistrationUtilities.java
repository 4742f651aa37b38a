/*
 * Reads a named public static int field by reflection, giving NO_SUCH_PROPERTY (-1) when the field
 * is missing or cannot be read.
 */
package com.drarator.aurora.model.propmg.flagset;

import java.lang.reflect.Field;

public class RegistrationUtilities
{
	public static final int NO_SUCH_PROPERTY = -1;
	
	protected static int getIntProp(Class clazz, String targetProp)
	{
		int propVal = -1;
		try
		{
			Field field = clazz.getField(targetProp);
			propVal = field == null ? 0 : (Integer) field.get(null);
		}catch(Exception e)
		{
			e.printStackTrace();
			propVal = NO_SUCH_PROPERTY;
		}
		return propVal;
	}
}
