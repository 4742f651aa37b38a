/*
 * Base type descriptor for the conversion engine. parseType reads a type name from a
 * StreamTokenizer and builds the matching subclass for Array, Pair, HashTable and TypedValue, or a
 * plain AuroraType for scalar names, then calls parse on it. parse records one of the TYPE_
 * constants in _type and moves past the tokens it used, so the caller can read the next part of
 * the spec straight away. convertToType then coerces a runtime value into the recorded type;
 * subclasses override both methods and reuse parseType for nested types.
 */
package com.drarator.aurora.engine.conversion;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.messaging.AuroraResultContainer;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Collection;
import java.util.GregorianCalendar;

public class AuroraType
{
	/**
	 * Numeric codes kept in _type; error messages from convertToType show these numbers, not
	 * names.
	 */
	public final static int TYPE_STRING = 0;
	public final static int TYPE_DATE = 1;
	public final static int TYPE_INTEGER = 2;
	public final static int TYPE_BOOLEAN = 3;
	public final static int TYPE_DOUBLE = 4;
	public final static int TYPE_LONG = 5;
	public final static int TYPE_IDENTIFIER = 6;
	public final static int TYPE_ATTRIBUTEVALUE = 7;
	public final static int TYPE_RESULTCONTAINER = 8;
	public final static int TYPE_HASHTABLE = 9;
	public final static int TYPE_ARRAY = 10;
	public final static int TYPE_TYPEDVALUE = 11;
	public final static int TYPE_NULL = 12;
	public final static int TYPE_PAIR = 13;
	
	/**
	 * Set by parse; on a plain AuroraType it stays 0, which equals TYPE_STRING, until parse runs.
	 */
	protected int _type;
	
	AuroraType()
	{
	}
	
	/**
	 * The tokenizer must be on the type name as a word token, because sval is compared directly.
	 */
	public static AuroraType parseType(StreamTokenizer st)
		throws EngineException,
			   IOException
	{
		AuroraType type = null;
		if(st.sval.equals("Array"))
		{
			type = new AuroraArrayType();
		}
		else if(st.sval.equals("Pair"))
		{
			type = new AuroraPairType();
		}
		else if(st.sval.equals("HashTable"))
		{
			type = new AuroraHashType();
		}
		else if(st.sval.equals("TypedValue"))
		{
			type = new AuroraTypedValueType();
		}
		else
		{
			type = new AuroraType();
		}
		
		// Each parse consumes its own tokens, name included, so on return the tokenizer sits on
		// the token after this type.
		type.parse(st);
		
		return(type);
	}
	
	public void parse(StreamTokenizer st)
		throws EngineException,
			   IOException
	{
		if(st.sval.equals("String"))
		{
			_type = TYPE_STRING;
		}
		else if(st.sval.toLowerCase().contains("enum"))
		{
			_type = TYPE_STRING;
		}
		else if(st.sval.equals("Date"))
		{
			_type = TYPE_DATE;
		}
		else if(st.sval.equals("Integer"))
		{
			_type = TYPE_INTEGER;
		}
		else if(st.sval.equals("Boolean"))
		{
			_type = TYPE_BOOLEAN;
		}
		else if(st.sval.equals("Double"))
		{
			_type = TYPE_DOUBLE;
		}
		else if(st.sval.equals("Long"))
		{
			_type = TYPE_LONG;
		}
		else if(st.sval.equals("Identifier"))
		{
			_type = TYPE_IDENTIFIER;
		}
		else if(st.sval.equals("AttributeValue"))
		{
			_type = TYPE_ATTRIBUTEVALUE;				
		}
		else if(st.sval.equals("ResultContainer"))
		{
			_type = TYPE_RESULTCONTAINER;				
		}
		else if(st.sval.equals("Null"))
		{
			_type = TYPE_NULL;				
		}
		else
		{
			throw new EngineException("Unknown field type " + st.sval);
		}
		
		// Moves past the scalar name so the caller sees the following token.
		st.nextToken();
	}
	
	public int getType()
	{
		return(_type);
	}

	public Object convertToType(Object objToConvert, ClassVerifier verifier)
		throws EngineException
	{
		if(objToConvert == null)
		{
			return(null);
		}
		
		// When converting to a non-array type, special process if Object[]
		if(objToConvert instanceof Object[])
		{
			Object[] array = (Object[])objToConvert;
			if(array.length == 1)
			{
				objToConvert = array[0];
			}
			else if(array.length == 0)
			{
				return(null);
			}
			else
			{
				// The message shows the numeric code, e.g. '2' for Integer.
				throw new EngineException("Expected '" + _type + "', found Object[] instead");
			}
		}
		// When converting to a non-array type, special process if Collection
		else if(objToConvert instanceof Collection)
		{
			Collection coll =	(Collection<?>)objToConvert;
			if(coll.size() == 1)
			{
				objToConvert = coll.iterator().next();
			}
			else if(coll.size() == 0)
			{
				return(null);
			}
			else
			{
				throw new EngineException("Expected '" + _type + "', found Collection instead");
			}
		}

		switch(_type)
		{
			case TYPE_STRING:
				// Any object is accepted and turned into its toString text.
				return(objToConvert.toString());

			case TYPE_DATE:
				// Dates are only checked to be GregorianCalendar, never converted.
				if(!(objToConvert instanceof GregorianCalendar))
				{
					throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'GregorianCalendar'");
				}
				break;

			case TYPE_INTEGER:
				if(!(objToConvert instanceof Integer))
				{
					if(objToConvert instanceof Number)
					{
						// intValue truncates, so 3.9 becomes 3, and a Long outside int range
						// wraps.
						objToConvert = ((Number)objToConvert).intValue();
					}
					else if(objToConvert instanceof String &&
							AuroraUtil.isInteger((String)objToConvert))
					{
						objToConvert = Integer.valueOf((String)objToConvert);
					}
					else if(objToConvert instanceof Enum)
					{
						// An enum constant becomes its ordinal, e.g. the first constant gives 0.
						objToConvert = ((Enum)objToConvert).ordinal();
					}
					else if(objToConvert instanceof Duration)
					{
						// A Duration becomes its length in seconds, rounded by Math.round and then
						// cast to int.
						objToConvert = (int)Math.round(((Duration)objToConvert).toSeconds());
					}
					else
					{
						throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'Integer'");
					}
				}

				break;

			case TYPE_BOOLEAN:
				if(!(objToConvert instanceof Boolean))
				{			
					if(objToConvert instanceof Number)
					{
						// The number is truncated to int before the zero test, so 0.5 gives false
						// and 2 gives true.
						objToConvert = ((Number)objToConvert).intValue() != 0;
					}
					else if(objToConvert instanceof String)
					{
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// string, e.g. "yes", gives false rather than an error.
						objToConvert = Boolean.valueOf((String)objToConvert);
					}
					else
					{
						throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'Boolean'");
					}
				}

				break;

			case TYPE_DOUBLE:
				if(!(objToConvert instanceof Double))
				{
					if(objToConvert instanceof Number)
					{
						objToConvert = new Double(((Number)objToConvert).doubleValue());
					}
					else if(objToConvert instanceof String)
					{
						// Text that is not a number makes Double.valueOf throw
						// NumberFormatException, which is not wrapped in EngineException;
						// Long.valueOf below behaves the same way.
						objToConvert = Double.valueOf((String)objToConvert);
					}
					else
					{
						throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'Double'");
					}
				}

				break;

			case TYPE_LONG:
				if(!(objToConvert instanceof Long))
				{
					if(objToConvert instanceof Number)
					{
						objToConvert = ((Number)objToConvert).longValue();
					}
					else if(objToConvert instanceof String)
					{
						objToConvert = Long.valueOf((String)objToConvert);
					}
					else
					{
						throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'Long'");
					}
				}

				break;
				
			case TYPE_IDENTIFIER:
				if(!(objToConvert instanceof Identifier))
				{
					throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'Identifier'");
				}

				break;
			
			case TYPE_ATTRIBUTEVALUE:
				if(!(objToConvert instanceof AttributeValue))
				{
					if(objToConvert instanceof ElementProperty)
					{
						objToConvert = new AttributeValue( ((ElementProperty)objToConvert).getName(),
													((ElementProperty)objToConvert).getValue(),
													((ElementProperty) objToConvert).getFlags());
					}
					else
					{
						throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'AttributeValue'");
					}
				}

				// Verify the attribute value
				if(verifier != null)
				{
					// The verifier returns null for a property it does not accept, so this case
					// can yield null.
					objToConvert = verifier.ensureValidProperty((AttributeValue) objToConvert);
				}

				break;

			case TYPE_RESULTCONTAINER:
				if(!(objToConvert instanceof AuroraResultContainer))
				{
					throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'OgmaResultContainer'");
				}

				break;

			case TYPE_TYPEDVALUE:
				if(!(objToConvert instanceof TypedValue))
				{
					throw new EngineException("Unable to convert field of type '" + objToConvert.getClass() + "' to type 'TypedObject'");
				}

				break;

			case TYPE_NULL:
				// Any value that got past the unwrapping step is discarded.
				return(null);

			default:
				throw new EngineException("Unknown type " + _type);
		}
		
		return(objToConvert);
	}

	/**
	 * Consumes exactly two ':' tokens, each one read as its own token; it is called after the
	 * Array name and after each HashTable entry name.
	 */
	protected void eatColonSeparator(StreamTokenizer st)
		throws EngineException,
			   IOException
	{
		for(int i = 0; i < 2; i++)
		{
			if(st.ttype != ':')
			{
				throw new EngineException("'::' required after property name for HashTable types, line " + st.lineno());
			}
			
			st.nextToken();
		}
	}
}
