/*
 * Holds the properties of a resource set. It adds no fields or accessors of its own, so
 * InheritablePropertyMap does all copying and streaming, and the overrides here only pass through
 * to it.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ResourceSetPropertyMap extends InheritablePropertyMap
{
	private static final long serialVersionUID = -6346491561074555240L;

	public ResourceSetPropertyMap()
	{
		super();
       	BooleanPropertyManager.addKnownClass(ResourceSetPropertyMap.class);
	}
	
	public String getElementType() { return "resource_set"; }

	protected PropertyMap createPropertyMap() { return new ResourceSetPropertyMap(); }

	/**
	 * Copying adds nothing at this layer; the superclass call does the whole transfer.
	 */
	protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
		if ( copy instanceof ResourceSetPropertyMap )
		{
			ResourceSetPropertyMap meCopy = (ResourceSetPropertyMap)copy;
		}
		super.transferIngrainedProperties(copy, deepCopy);
	}

	public void writeExternal(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
	}

	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}

	/**
	 * Has no booleans of its own, so NUM_BOOLEANS_ACTIVE is 0.
	 */
	public static final String[] BOOL_PROP_NAMES = new String[0];
	public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;	
	public static final int NUM_BOOLEANS_RESERVED = 1;
	

}
