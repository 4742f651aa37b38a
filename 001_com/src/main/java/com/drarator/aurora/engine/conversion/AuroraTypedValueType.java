/*
 * Handles a TypedValue, whose value carries its own type spec as a string. parse only consumes the
 * name. convertToType parses the value's spec at conversion time, converts the inner value with it
 * and keeps the spec on the result.
 */
package com.drarator.aurora.engine.conversion;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.util.TypedValue;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class AuroraTypedValueType extends AuroraType
{
	@Override
	public void parse(StreamTokenizer st)
		throws IOException
	{
		_type = TYPE_TYPEDVALUE;
		
		//eat 'TypedValue' identifier
		st.nextToken();
	}

	@Override
	public Object convertToType(Object objToConvert, ClassVerifier verifier)
		throws EngineException
	{
		if(objToConvert == null)
		{
			return(null);
		}
			
		// Any non-null input must be a TypedValue, or this cast throws ClassCastException.
		TypedValue tv = (TypedValue)objToConvert;
		
		StreamTokenizer st = new StreamTokenizer(new StringReader(tv.getType()));
		
		try
		{
			// Loads the first token, since parseType reads the current token's sval.
			st.nextToken();
			
			AuroraType containedType = AuroraType.parseType(st);
		
			Object convertedValue = containedType.convertToType(tv.getValue(), verifier);
			
			return(new TypedValue(convertedValue, tv.getType()));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		// Reached only when reading the spec throws IOException; the input is then returned
		// unchanged.
		return(tv);
	}
}
