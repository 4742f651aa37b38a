/*
 * Describes a Pair type that holds one AuroraType for each side. parse reads the two types from a
 * parenthesised spec, and convertToType applies each one to the matching half of an incoming Pair.
 */
package com.drarator.aurora.engine.conversion;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.util.Pair;

import java.io.IOException;
import java.io.StreamTokenizer;

public class AuroraPairType extends AuroraType
{
	private final Pair<AuroraType, AuroraType> _supportedEncoding;
	
	public AuroraPairType()
	{
		_supportedEncoding = new Pair();
	}
	
	@Override
	public void parse(StreamTokenizer st)
		throws EngineException,
			   IOException
	{
		_type = TYPE_PAIR;
		
		//eat 'Pair' identifier
		st.nextToken();
		
		if(st.ttype != '(')
		{
			throw new EngineException("Left parenthesis required after 'Pair', line " + st.lineno());
		}
		st.nextToken();

		AuroraType prop1 = AuroraType.parseType(st);
		_supportedEncoding.setFirst(prop1);
		// The comma between the two types is optional, because parseType leaves the tokenizer on
		// the token after the first type.
		if(st.ttype == ',')
		{
			st.nextToken();
		}
		AuroraType prop2 = AuroraType.parseType(st);
		_supportedEncoding.setSecond(prop2);
		
		if(st.ttype != ')')
		{
			throw new EngineException("Right parenthesis required after HashTable property list, line " + st.lineno());
		}
		
		st.nextToken();
	}
	
	@Override
	public Object convertToType(Object objToConvert, ClassVerifier verifier)
		throws EngineException
	{
		// Null passes this check and is converted to an empty Pair, not to null.
		if(objToConvert != null &&
		   !(objToConvert instanceof Pair))
		{
			throw new EngineException("Unable to convert '" + objToConvert.getClass() + "' to Pair");
		}
			
		Pair<?, ?> pairToConvert = (Pair)objToConvert;
		Pair<Object, Object> convertedPair = new Pair();
		
		if(objToConvert == null)
		{
			return(convertedPair);
		}
		
		// Each half is converted by its own type with the same verifier; a side that has no type
		// stays unset in the result.
		AuroraType firstConverter = _supportedEncoding.getFirst();
		if(firstConverter != null)
		{
			convertedPair.setFirst(firstConverter.convertToType(pairToConvert.getFirst(), verifier));
		}

		AuroraType secondConverter = _supportedEncoding.getSecond();
		if(secondConverter != null)
		{
			convertedPair.setSecond(secondConverter.convertToType(pairToConvert.getSecond(), verifier));
		}

		return(convertedPair);
	}
}
