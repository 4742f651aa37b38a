/*
 * Holds global information as a model element, backed by a GlobalInfoElementPropertyMap; when its
 * properties are added, it is hidden and named "Global Info".
 */
package com.drarator.aurora.model;

import com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

public class GlobalInfoElement extends ModelElement
{
	static final long serialVersionUID = -8169080811095538115L;

	public GlobalInfoElement()
	{
		super();
	}

	@Override
	protected PropertyMap createPropertyMap()
	{
		return new GlobalInfoElementPropertyMap();
	}

	@Override
	protected boolean isCorrectType(PropertyMap propertyMap)
	{
		// Only maps of the global-info subclass count as the right type; any other PropertyMap
		// fails this check.
		return propertyMap instanceof GlobalInfoElementPropertyMap;
	}
	@Override
	protected void addProperties()
	{
		super.addProperties();
		setIsVisible(false);
		setName("Global Info");
	}
	
	public GlobalInfoElement(boolean createProperties)
	{
		super(createProperties);
	}
	
	public GlobalInfoElement(Identifier identifier, ObjectModel objectModel)
	{
		super(identifier, objectModel);
	}

	public void reset()
	{
		
	}

}
