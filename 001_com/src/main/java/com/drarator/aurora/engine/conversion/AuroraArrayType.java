/*
 * Reads an array type from a type spec and turns values into Object[] arrays whose elements are
 * converted by the parsed element type. parse stores the element type built by
 * AuroraType.parseType, and convertToType hands each element to it, so parse must run before any
 * conversion. When the element type is AttributeValue and a ClassVerifier is given, a separate
 * path builds the array from a PropertyMap, a plain Map or a collection. On that path it keeps
 * only the properties the verifier accepts.
 */
package com.drarator.aurora.engine.conversion;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.AttributeValue;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuroraArrayType extends AuroraType
{
	/**
	 * Element type read after the '::' separator; it converts every element and decides whether
	 * the AttributeValue path is taken.
	 */
	private AuroraType _arrayType;
	
	/**
	 *  Parse an Array type from specification.
	 */
	@Override
	public void parse(StreamTokenizer st)
		throws EngineException,
			   IOException
	{
		_type = TYPE_ARRAY;
		
		//eat 'Array' identifier
		st.nextToken();
		// Requires the two ':' tokens after the name, leaving the element type's name as the
		// current token for parseType.
		eatColonSeparator(st);
		
		// parseType recurses, so nested specs such as an Array of Array work, and it leaves the
		// tokenizer on the token after the element type.
		_arrayType = AuroraType.parseType(st);
	}
	
	/**
	 *  Convert an object to the appropriate array type
	 */
	@Override
	public Object convertToType(Object objToConvert, ClassVerifier verifier)
		throws EngineException
	{
		Object[] convertedArray = null;
		
		if(objToConvert == null)
		{
			return(null);
		}
			
		// A Map of AttributeValue elements is expected only together with a verifier; without one,
		// a Map is neither a Collection nor an Object[] and so is rejected at the end.
		assert verifier != null || _arrayType.getType() != AuroraType.TYPE_ATTRIBUTEVALUE || !(objToConvert instanceof Map);
		
		// special behavior to handle AttributeValue arrays
		if(_arrayType.getType() == AuroraType.TYPE_ATTRIBUTEVALUE && verifier != null)
		{	
			// the properties are verified using the verifier so they are type-matched
			Collection properties = null;
			boolean isElemProp = false;
			boolean isMap = false;
			// Only names that the verifier knows and the object holds are kept, in the verifier's
			// name order; every other property is dropped before conversion.
			if(objToConvert instanceof PropertyMap)
			{
				properties = new ArrayList();
				
				Collection<String> validProperties = verifier.getPropertyNames();
				Set<String> propertyNames = ((PropertyMap)objToConvert).getPropertySet();
				
				// collect the names of the properties
				// that are valid for the given type
				for(String validProperty : validProperties)
				{
					if(propertyNames.contains(validProperty))
					{						
						properties.add(validProperty);
					}
				}
				// Marks that properties holds names rather than AttributeValue objects, so the
				// loop below looks each one up in objToConvert.
				isElemProp = true;
			}
			else if(objToConvert instanceof Map)
			{
				properties = new ArrayList();
				
				Collection<String> validProperties = verifier.getPropertyNames();
				
				// collect the names of the map keys
				// that are valid for the given type
				for(String validProperty : validProperties)
				{
					if(((Map)objToConvert).containsKey(validProperty))
					{						
						properties.add(validProperty);
					}
				}
				isElemProp = true;
				// Map values are fetched by name and cast to ElementProperty, so every matching
				// value must be of that class.
				isMap = true;
			}
			else if(objToConvert instanceof Collection)
	        {
				// A collection is used as it is; the loop casts each element, so each must already
				// be an AttributeValue.
				properties = (Collection)objToConvert;
	        }
			else
	        {
		        throw new EngineException("Unable to convert '" + objToConvert.getClass() + "' to Array::AttributeValue");
	        }
	        List<AttributeValue> verifiedPropList = new ArrayList<AttributeValue>();
	        Iterator iter = properties.iterator();
	        while(iter.hasNext())
	        {
	        	AttributeValue property = null;
	        	if(isElemProp)
	        	{
	        		String propName = (String)iter.next();
	        		ElementProperty elemProp = null;
	        		if(isMap)
	        			elemProp = (ElementProperty)((Map)objToConvert).get(propName);
	        		else
	        			elemProp = ((PropertyMap)objToConvert).get(propName);
	        		// Name, value and flags are copied into an AttributeValue, so the verifier
	        		// sees the same shape as in the collection case.
	        		property = new AttributeValue(elemProp.getName(), elemProp.getValue(), elemProp.getFlags());
	        	}
	        	else
	        		property = (AttributeValue)iter.next();
	        		
	        	// The verifier returns null for a property it rejects, and that property is left
	        	// out; e.g. three names with one rejected give a two-element array.
	        	property = (AttributeValue)verifier.ensureValidProperty(property);
		        if(property != null)
		        {
		        	verifiedPropList.add(property);
		        }
	        }
	        convertedArray = verifiedPropList.toArray();
	        return(convertedArray);
        }
		
		if((objToConvert instanceof Collection) ||
		   (objToConvert instanceof Object[]))
		{
                if(objToConvert instanceof Collection)
                {
                        // toArray gives a new array in iteration order, so writing converted
                        // elements into it leaves the collection unchanged.
                        convertedArray = ((Collection)objToConvert).toArray();
                }
                else
                {
                        // Copied into a new Object[], as a Collection is, so converted elements of
                        // another class fit and the caller's array is left as it was.
                        convertedArray = Arrays.copyOf((Object[])objToConvert, ((Object[])objToConvert).length, Object[].class);
                }

                // Each element is replaced by its converted form; what a null element becomes
                // depends on the element type, e.g. null for a scalar type and an empty map for a
                // HashTable type.
                for(int i = 0; i < convertedArray.length; i++)
                {
                        convertedArray[i] = _arrayType.convertToType(convertedArray[i], verifier);
                }

                return(convertedArray);
		}
		
		// A single scalar value is rejected here rather than wrapped into a one-element array.
		throw new EngineException("Unable to convert '" + objToConvert.getClass() + "' to an Object[]");
	}
}
