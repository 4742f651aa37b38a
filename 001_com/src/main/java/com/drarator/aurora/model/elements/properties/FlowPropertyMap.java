/*
 * Property map for flow elements. It reports the FLOW type and creates FlowPropertyMap instances
 * when copied, but adds no fields of its own, so copying and externalization leave all the work to
 * TaskPropertyMap. The constructor registers the class with BooleanPropertyManager.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FlowPropertyMap extends TaskPropertyMap
{
	public FlowPropertyMap()
	{ 
		super();
		BooleanPropertyManager.addKnownClass(FlowPropertyMap.class);
	}
	
	@Override public String getElementType(){return ElementTypes.FLOW;}
	
	//copying protocol
	@Override protected PropertyMap createPropertyMap(){return new FlowPropertyMap();}
	
	/**
	 * There is nothing flow-specific to transfer, so the superclass performs the whole copy
	 * whatever the type of copy.
	 */
	@Override protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
	{
		if(copy instanceof FlowPropertyMap)
		{
			FlowPropertyMap meCopy = (FlowPropertyMap) copy;
		}
		//else
		super.transferIngrainedProperties(copy, deepCopy);
	}
	
	//serializable protocol
	private static final long serialVersionUID = -801870974131812409L;

	/**
	 * Writes nothing beyond the superclass data, so the stream layout is the same as
	 * TaskPropertyMap's.
	 */
	@Override public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
	}

	@Override public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}
	
	//non-inherited members
	//built-in boolean members: flagset protocol and static data
	//boolean properties/flags
	public static final String BOOL_PROP_NAMES[] =
		{
			
		};
	public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = FlowPropertyMap.BOOL_PROP_NAMES.length;

    public static final int NUM_BOOLEANS_FLEX_INTERNAL = 3;
    public static final int NUM_BOOLEANS_USER_AVAIL = 5;
    /**
     * There are no embedded flag names, so 5 user-available slots plus 0 plus 3 flex-internal
     * slots gives 8.
     */
    public static final int NUM_BOOLEANS_ACTIVE = FlowPropertyMap.NUM_BOOLEANS_USER_AVAIL + NUM_BOOLEANS_EMBEDDED_ACTIVE + NUM_BOOLEANS_FLEX_INTERNAL;
    public static final int NUM_BOOLEANS_RESERVED = 2;

}
