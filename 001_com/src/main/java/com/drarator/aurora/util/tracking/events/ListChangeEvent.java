/*
 * Change event that carries a property name and one value of a list-valued property. On writing,
 * `toString` appends the name and value as two tab fields after the base fields.
 * `initEventFromFileString` consumes exactly those two tokens, so a value read from a file is
 * always a String.
 */
package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;
import java.util.StringTokenizer;

/** Events for a change in the value of a list of objects.
 */
public class ListChangeEvent extends ChangeEvent
{	
	private static final long serialVersionUID = -1085932282922192358L;

	public static final String LIST_CHANGE_EVENT_NAME = "ListChange";

	protected String _propName;
	protected Object _val;
	
	// empty constructor for instantiation when reading from file
	public ListChangeEvent(){}
	
	public ListChangeEvent(String elType, Identifier element, String elId, Initiator initiator, String propName, Object val, String username)
	{
		super(elType, element, elId, initiator, username);
		_propName = propName;
		_val = val;
	}

	@Override
	public String getEventName()
	{
		return LIST_CHANGE_EVENT_NAME;
	}
	

	public String getPropName() {
		return _propName;
	}

	public Object getVal() {
		return _val;
	}
	
	@Override
	public String toString()
	{
		String base = super.toString();
		// A null or "" value is written as the word "empty", so such an event reads back with
		// `_val` equal to the text "empty".
		String val = _val == null || "".equals(_val) ? "empty" : _val.toString(); 
		return base + "\t" + _propName + "\t" + val;
	}
	
	@Override
	public void initEventFromFileString(StringTokenizer strTok)
	{
		super.initEventFromFileString(strTok);
		_propName = strTok.nextToken();
		// Only the value's text survives the round trip; an object value written via `toString`
		// returns as that String.
		_val = strTok.nextToken();
	}
	
	@Override
	public Set<String> getPropertyTypes()
	{
		Set<String> retSet = super.getPropertyTypes();
		retSet.add("Property Name");
		
		return retSet;
	}
	@Override
	public String getPropertyValue(String type)
	{
		// Only "Property Name" is answered here; every other type, including the base TIME,
		// USER_NAME and ACTION, goes to the superclass.
		if(type.equals("Property Name"))
			return getPropName();
		else
			return super.getPropertyValue(type);
	}
	
}
