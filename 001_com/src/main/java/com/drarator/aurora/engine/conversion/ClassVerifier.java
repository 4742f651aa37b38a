/*
 * Checks AttributeValue properties against a table that maps property names to their AuroraType,
 * converting each known value to its declared type. Unknown properties are either dropped or
 * passed through. The table is the map given to the constructor, held by reference.
 */
package com.drarator.aurora.engine.conversion;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.util.AttributeValue;

import java.util.Collection;
import java.util.Map;

public class ClassVerifier
{
	private final Map<String, AuroraType> _properties;

	public ClassVerifier(Map<String, AuroraType> classProps)
	{
		_properties = classProps;
	}

	public Collection<String> getPropertyNames()
	{
		// Returns the map's key view, so names come back in the map's iteration order.
		return(_properties.keySet());
	}

	public Object ensureValidProperty(AttributeValue prop)
		throws EngineException
	{
		AuroraType propType = _properties.get(prop.getAttribute());
		
		Object validatedValue;
		if(propType == null)
		{
			// unknown properties are kept only when flagged as custom
			if(prop.getFlag(7))
			{
				validatedValue = convertCustomProp(prop.getValue());
			}
			else
			{
				return(null);
			}
		}
		else
		{
			// Nested conversion runs without a verifier, so AttributeValues inside this value are
			// not checked again.
			validatedValue = propType.convertToType(prop.getValue(), null);
		}
		
		// The result is built from name and value only; the input's flags are not passed to this
		// constructor.
		return(new AttributeValue(prop.getAttribute(), validatedValue));
	}
	
	/**
	 * A collection becomes an Object[] in iteration order; any other value, null included, is
	 * returned unchanged.
	 */
	public Object convertCustomProp(Object objToConvert)
	{
		if(objToConvert instanceof Collection)
		{
			Object convertedArray = ((Collection)objToConvert).toArray();
	        return(convertedArray);
		}
		else
			return objToConvert;
	}

	@Override
    public String toString()
    {
    	return _properties.toString();
    }
}
