/*
 * Describes a HashTable type. parse reads a parenthesised list of name::type entries into
 * _properties. convertToType uses that table to convert a Map entry by entry and keeps only the
 * keys that were declared.
 */
package com.drarator.aurora.engine.conversion;

import com.drarator.aurora.engine.EngineException;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Map;

public class AuroraHashType extends AuroraType
{
	/**
	 * Declared entry types by name; if a name is repeated in the spec, put keeps the type given
	 * last.
	 */
	private final Map<String, AuroraType> _properties;
	
	AuroraHashType()
	{
		_properties = new HashMap<String, AuroraType>();
	}
	
	@Override
	public void parse(StreamTokenizer st)
		throws EngineException,
			   IOException
	{
		_type = TYPE_HASHTABLE;
		
		//eat 'HashTable' identifier
		st.nextToken();
		
		if(st.ttype != '(')
		{
			throw new EngineException("Left parenthesis required after 'HashTable', line " + st.lineno());
		}
		st.nextToken();
		
		// Commas between entries are optional; after each type the loop skips a ',' if one is
		// present and then expects the next name or ')'.
		while(st.ttype != ')')
		{
			// The entry name comes from sval, so it must be a word token.
			String propName = st.sval;
			st.nextToken();
			
			eatColonSeparator(st);
			
			AuroraType propType = AuroraType.parseType(st);
			
			_properties.put(propName, propType);
			
			if(st.ttype == ',')
			{
				st.nextToken();
			}
		}
		
		if(st.ttype != ')')
		{
			throw new EngineException("Right parenthesis required after HashTable property list, line " + st.lineno());
		}
		
		st.nextToken();
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public Object convertToType(Object objToConvert, ClassVerifier verifier)
		throws EngineException
	{
		// Null passes this check and yields an empty map rather than null, unlike the scalar
		// types.
		if(objToConvert != null &&
		   !(objToConvert instanceof Map))
		{
			throw new EngineException("Unable to convert '" + objToConvert.getClass() + "' to Map");
		}
			
		Map<String, ?> mapToConvert = (Map)objToConvert;
		Map<String, Object> convertedMap = new HashMap<String, Object>();
		
		if(objToConvert == null)
		{
			return(convertedMap);
		}
		
		// Undeclared keys are dropped; e.g. spec (a::Integer) with input {a: 5L, b: 1} gives {a:
		// 5}.
		for(Map.Entry<String, ?> hashProp : mapToConvert.entrySet())
		{
			AuroraType propType = _properties.get(hashProp.getKey());
			if(propType != null)
			{
				convertedMap.put(hashProp.getKey(), propType.convertToType(hashProp.getValue(), verifier));
			}
		}
		
		return(convertedMap);
	}
}
