/*
 * Property map for a global-information element with no fields or flag names of its own. Copying
 * and externalization pass straight to ModelElementPropertyMap, and the constructor registers the
 * class with BooleanPropertyManager.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GlobalInfoElementPropertyMap extends ModelElementPropertyMap
{
	public GlobalInfoElementPropertyMap()
	{
		super();
		BooleanPropertyManager.addKnownClass(GlobalInfoElementPropertyMap.class);
	}

	/**
	 * The type tag "Global" is a literal rather than an ElementTypes constant, so it does not
	 * appear in ElementTypes.ALL.
	 */
	@Override public String getElementType(){return "Global";}

	//copying protocol
	@Override protected PropertyMap createPropertyMap(){return new GlobalInfoElementPropertyMap();}

	/**
	 * Adds nothing to the copy; the superclass transfer does all of it.
	 */
	@Override protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
	{
		if(copy instanceof GlobalInfoElementPropertyMap)
		{
			GlobalInfoElementPropertyMap meCopy = (GlobalInfoElementPropertyMap) copy;
		}
		//else
		super.transferIngrainedProperties(copy, deepCopy);
	}


	private static final long serialVersionUID = -7621315096771244680L;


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
	/**
	 * The name list is empty, so this is 0, while one slot is still reserved.
	 */
	public static final int NUM_BOOLEANS_ACTIVE = GlobalInfoElementPropertyMap.BOOL_PROP_NAMES.length;
	public static final int NUM_BOOLEANS_RESERVED = 1;



}
