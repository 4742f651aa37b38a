package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.elements.properties.ConstraintHistory;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Constraint history with the following additional ingrained properties:
 * 
 * 1.	Attention Counter
 * 	Integer type
 * 	Incremented at most once per session
 * 2.	Justification
 * 	Long String type
 * 	Documents the reasoning for the construction of the constraint
 * 3.	Constraint Category
 * 	Enumeration:  Quality; Safety; Physical; Tooling; Efficiency
 * 
 */
public class BoeingConstraintHistory extends ConstraintHistory
{
//================ constant data ============================================================

	/** The name of the attention counter property. */
	public static final String ATTENTION_COUNTER = "attention counter";
	/** The name of the justification property. */
	public static final String JUSTIFICATION = "justification";
	/** The name of the type property. */
	public static final String BOEING_CONSTRAINT_CATEGORY = "constraint category";

	/** The type of the type property. */
	public static final String TYPE_ENUMERATION = "Enumeration[Quality;Safety;Physical;Tooling;Efficiency]";
	
	/**
	 * Changing this value makes previously serialized streams fail Java's class version check on
	 * read.
	 */
	private static final long serialVersionUID = 6178629561916727405L;
	
//================ member data ==============================================================

	/** How much attention has been paid to this constraint? */
	protected int _attentionCounter = 0;
	/** The justification for the constraint as a string. */
	protected String _justification;
	/** How is this constraint categorized? */
	protected String _type;
	
	/** Has the attention counter already been incremented in this session? */
	protected transient boolean _hasUpdatedAttentionCounterForSession = false;
	
//================ query methods ============================================================
	
	/**
	 * Gets a new instance of the same type as this one to which properties can be
	 * copied.
	 */
	@Override
	protected ConstraintHistory newInstance()
	{
		// This override lets copies made through the base class be of this type, so copyInto can
		// fill in the extra fields.
		return new BoeingConstraintHistory();
	}

	/**
	 * Is that the name of one of its ingrained properties?
	 */
	@Override
	public boolean isIngrainedProperty(String propName)
	{
		// Names match exactly and are case-sensitive. Any other name falls through to the base
		// class list.
		if ((ATTENTION_COUNTER.equals(propName)) ||
			(JUSTIFICATION.equals(propName)) ||
			(BOEING_CONSTRAINT_CATEGORY.equals(propName)))
		{
			return true;
		}
		return super.isIngrainedProperty(propName);
	}

	/**
	 * Gets its ingrained property type.
	 * @param propName property Name
	 * @return Ingrained property type
	 */
	@Override
	protected String getPropType(String propName)
	{
		// propType stays null for names not handled here, which sends them to the superclass.
		String propType = null;
		if (ATTENTION_COUNTER.equals(propName))
		{
			propType = "Integer";
		}
		if (JUSTIFICATION.equals(propName))
		{
			return "LongString";
		}
		if (BOEING_CONSTRAINT_CATEGORY.equals(propName))
		{
			propType = TYPE_ENUMERATION;
		}
		if (propType != null)
			return propType;
		return super.getPropType(propName);
	}	

	/**
	 * Sets the value of an ingrained property of this element.
	 * @param propName property Name
	 * @param value Value
	 * @return true if it works
	 */
	@Override
	public boolean setIngrainedPropertyValue(String propName, Object value)
	{
		// The casts expect the types getPropType reports: an Integer for the counter and Strings
		// for the others. A wrong type throws ClassCastException, and a null counter value throws
		// NullPointerException when unboxed to int.
		if (ATTENTION_COUNTER.equals(propName))
		{
			setAttentionCounter((Integer)value);
			return true;
		}
		if (JUSTIFICATION.equals(propName))
		{
			setJustification((String)value);
			return true;
		}
		if (BOEING_CONSTRAINT_CATEGORY.equals(propName))
		{
			setType((String)value);
			return true;
		}
		return super.setIngrainedPropertyValue(propName, value);		
	}

	/**
	 * @return the attentionCounter
	 */
	public int getAttentionCounter()
	{
		return _attentionCounter;
	}

	/**
	 * @param attentionCounter the attentionCounter to set
	 */
	public void setAttentionCounter(int attentionCounter)
	{
		_attentionCounter = attentionCounter;
	}

	/**
	 * Increment the attention counter if it is not already done for this instance
	 */
	public void incrementAttentionCounterIfAppropriate()
	{
		// The flag is transient, so it starts false on every new or deserialized instance. Each
		// load therefore adds at most one. copyInto does not carry the flag over.
		if (_hasUpdatedAttentionCounterForSession)
			return;
		_attentionCounter++;
		_hasUpdatedAttentionCounterForSession = true;
	}	
	
	/**
	 * @return the justification
	 */
	public String getJustification()
	{
		return _justification;
	}

	/**
	 * @param justification the justification to set
	 */
	public void setJustification(String justification)
	{
		_justification = justification;
	}

	/**
	 * @return the type
	 */
	public String getType()
	{
		return _type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type)
	{
		_type = type;
	}
	
	/**
	 * Gets the indicated property value if it is ingrained.
	 * @param propName property Name of an ingrained property
	 * @return the value, or the superclass's value if the property is not one of these.
	 */
	@Override
	protected Object getValue(String propName)
	{
		if (ATTENTION_COUNTER.equals(propName))
		{
			// The int is autoboxed to an Integer for the generic value path.
			return _attentionCounter;
		}
		if (JUSTIFICATION.equals(propName))
		{
			return _justification;
		}
		if (BOEING_CONSTRAINT_CATEGORY.equals(propName))
		{
			return _type;
		}
		return super.getValue(propName);
	}

	/**
	 * Copies this instance's content into another.
	 * @param copy instance to receive the copy
	 */
	@Override
	protected void copyInto(ConstraintHistory copy)
	{
		// Base fields are copied first. The extra fields are copied only when the target is of
		// this type, so a plain ConstraintHistory target gets base fields only.
		super.copyInto(copy);
		if (copy instanceof BoeingConstraintHistory)
		{
			final BoeingConstraintHistory bCopy = (BoeingConstraintHistory)copy;
			bCopy._attentionCounter = _attentionCounter;
			bCopy._justification = _justification;
			bCopy._type = _type;
		}
	}

	/**
	 * testing; set the fields to arbitrary values other than the normal
	 * ones above.
	 */
	@Override
	public void setTestValues()
	{
		super.setTestValues();
		// These differ from the defaults (a counter of 0 and null strings), so a round trip shows
		// any field that fails to copy or persist.
		_attentionCounter = 8;
		_justification = "I said so";
		_type = "test";
	}
	
//================ file I/O =================================================================

	@Override
	public void writeExternal(ObjectOutput out)
	throws IOException
	{
		super.writeExternal(out);
		// The order is super, counter, justification, type, then three null reserved slots.
		// readExternal must follow exactly this order.
		out.writeInt(_attentionCounter);
		out.writeObject(_justification);
		out.writeObject(_type);
		// reserved slots, written as nulls
		out.writeObject(null);
		out.writeObject(null);
		out.writeObject(null);
	}

	@Override
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		// This mirrors writeExternal. The three reserved reads keep the stream aligned for
		// whatever is written after this object.
		_attentionCounter = in.readInt();
		_justification = (String)in.readObject();
		_type = (String)in.readObject();
		// reserved slots, read and discarded
		in.readObject();
		in.readObject();
		in.readObject();
	}

}
