/*
 * Specialises the activity property map for buffers without adding fields, and each override
 * delegates to BoeingActivityPropertyMap. Copying and the serialized layout are therefore the
 * parent's. The constructor registers this class after the parent constructor has registered its
 * own. The static boolean counts hide the parent constants of the same names.
 */
package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BoeingBufferPropertyMap extends BoeingActivityPropertyMap
{
	public BoeingBufferPropertyMap()
	{
		BooleanPropertyManager.addKnownClass(BoeingBufferPropertyMap.class);
	}

	/**
	 * Returns a buffer map so that copies keep this class.
	 */
	@Override
	protected PropertyMap createPropertyMap()
	{	return new BoeingBufferPropertyMap();	}
	
	@Override
	protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) 
	{
		if (copy instanceof BoeingBufferPropertyMap)
		{
			BoeingBufferPropertyMap meCopy = (BoeingBufferPropertyMap)copy;
			
			
		}
		super.transferIngrainedProperties(copy, deepCopy);
	}
	
	private static final long serialVersionUID = -1001591391270787485L;

	@Override
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
	}
	
	@Override
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}

	/**
	 * There are no buffer-only flag names, so NUM_BOOLEANS_ACTIVE here is 0 + 0 + 0 = 0. Reading
	 * the counts through BoeingActivityPropertyMap gives that class's 28.
	 */
	public static final String[] BOOL_PROP_NAMES =
	{
		
	};
	
	
	public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = BOOL_PROP_NAMES.length;
	
	
	public static final int NUM_BOOLEANS_FLEX_INTERNAL = 0;
	
	public static final int NUM_BOOLEANS_USER_AVAIL = 0;
	public static final int NUM_BOOLEANS_ACTIVE =
		NUM_BOOLEANS_USER_AVAIL + NUM_BOOLEANS_EMBEDDED_ACTIVE + NUM_BOOLEANS_FLEX_INTERNAL;

	public static final int NUM_BOOLEANS_RESERVED = 2;
}
