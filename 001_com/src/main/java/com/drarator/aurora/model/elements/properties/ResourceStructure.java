/*
 * Describes resources to be created as a tree of definitions. Each definition holds a name,
 * initial quantity, type, parent and resource set name, and turns these into a list of attribute
 * values. An identifier is attached later with setId.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ResourceStructure  
{
	public static class ResourceDefinition
	{
		String _name;
		double _initQuant;
		boolean _isInstance;
		String _resourceType;
		ResourceDefinition _parent;
		Identifier _id;
		String _resourceSetName;
		List<AttributeValue> _additionalSlots;

		public ResourceDefinition(String name, ResourceDefinition parent, double initQuant, boolean isInstance,
			String resourceType, String resourceSetName)
		{
			_name = name;
			_initQuant = initQuant;
			_isInstance = isInstance;
			_resourceType = resourceType;
			_parent = parent;
			_resourceSetName = resourceSetName;
		}

		/**
		 * Builds a new list on each call. Name and quantity always come first, resource type
		 * follows only when it is not null, and then come any added attributes in the order
		 * addAttribute received them. For a definition named A with quantity 2 and no type or
		 * extras, the result has two entries.
		 */
		public List<AttributeValue> getAttributeList()
		{
			List<AttributeValue> slots = new ArrayList<AttributeValue>();
			slots.add(new AttributeValue("name", _name));
			slots.add(new AttributeValue("quantity", Double.valueOf(_initQuant)));
			if ( _resourceType != null )
				slots.add(new AttributeValue("resource type", _resourceType));
			if ( _additionalSlots != null )
				slots.addAll(_additionalSlots);
			return slots;
		}

		
		/**
		 * Creates the extra list on first use, so a definition with no extras keeps it null.
		 */
		public void addAttribute(String propName,  Object val)
		{
			if ( _additionalSlots == null )
				_additionalSlots = new ArrayList<AttributeValue>();
			_additionalSlots.add( new AttributeValue(propName,val) );
		}
	
		public String getName()
		{
			return _name;
		}
		

		public boolean isInstance()
		{
			return _isInstance;
		}

		/**
		 * Returns null until setId is called, since the constructor does not set it.
		 */
		public Identifier getId()
		{
			return _id;
		}

		public void setId(Identifier id)
		{
			_id = id;
		}

		public ResourceDefinition getParent()
		{
			return _parent;
		}

		public String getResourceSetName()
		{
			return _resourceSetName;
		}
	}

}
